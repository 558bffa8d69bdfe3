/*
 * Turns a license XML document into a Registry during a callback-driven parse. The root handler
 * from newRootHandler is bound to the root tag strings[20]; start makes a fresh Registry, value
 * copies each recognised leaf element's text into the matching setter, and the features element is
 * handed to a nested FeaturesHandler whose end result reaches child and becomes the record's
 * Features. end then returns the built Registry to the parser. Tag names are matched with equals
 * against the strings table, and unrecognised tags are ignored.
 */
package com.selsavia.arch.licenseRegister;

import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.RootLightXmlHandler;

import java.util.ArrayList;

/**
 * Keeps its Registry in a field, so one instance handles one document at a time, and start must
 * run before value or child, which would otherwise meet a null registry.
 */
public final class RegistryXmlHandler extends DefaultLightXmlHandler {

    private Registry registry;
    /**
     * Twenty-one tag names; index 0 is the features element, 20 the root, and each other index
     * maps to one Registry setter in value.
     */
    private static String[] strings;

    /**
     * Each call makes a new handler, so separate parses do not share a Registry.
     */
    public static LightXmlHandler newRootHandler() {
        return new RootLightXmlHandler(strings[20], new RegistryXmlHandler());
    }

    /**
     * Replaces any earlier record, so a second start on the same handler drops what was parsed
     * before.
     */
    public void start(String tagName, LightXmlParser.Attributes attributes) {
        registry = new Registry();
    }

    /**
     * Only the features tag gets a sub-handler; returning null leaves every other tag to value.
     */
    public LightXmlHandler handlerFor(String tagName) {
        if (strings[0].equals(tagName)) {
            return new FeaturesHandler();
        }
        return null;
    }

    /**
     * Receives what FeaturesHandler.end returned for the features tag; the cast relies on that
     * handler returning a Features.
     */
    public void child(String tagName, Object childValue) {
        if (strings[0].equals(tagName)) {
            registry.setFeatures((Features) childValue);
        }
    }

    /**
     * Returns the same object start created, filled in place by value and child.
     */
    public Object end(String tagName) {
        return registry;
    }

    public void value(String tagName, LightXmlParser.Attributes attributes, char[] chars, int start, int length) {
        // While Registry.sequence is 0 the method returns after the first matching tag; otherwise
        // it goes on comparing the tag with the rest of the table. Each text goes through the
        // inherited valueOrNull.
        int guard = Registry.sequence;
        if (strings[5].equals(tagName)) {
            // The signature is stored as read from the file and not recomputed here.
            registry.setSignature(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[17].equals(tagName)) {
            registry.setCountry(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        // Expiration is stored as read, with no format check here; PosLicenseHandler parses it
        // later.
        if (strings[11].equals(tagName)) {
            registry.setExpiration(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[3].equals(tagName)) {
            registry.setOwner(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[16].equals(tagName)) {
            registry.setCity(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[10].equals(tagName)) {
            registry.setContact(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[12].equals(tagName)) {
            registry.setContactEmail(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[2].equals(tagName)) {
            registry.setCorrectionReason(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[15].equals(tagName)) {
            registry.setFileVersion(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[19].equals(tagName)) {
            registry.setHardwareBrand(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[9].equals(tagName)) {
            registry.setInstalationDate(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[8].equals(tagName)) {
            registry.setLegalNumber(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[4].equals(tagName)) {
            registry.setRegion(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[18].equals(tagName)) {
            registry.setStoreId(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[6].equals(tagName)) {
            registry.setStoreInitials(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[13].equals(tagName)) {
            registry.setStoreName(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[1].equals(tagName)) {
            registry.setStoreType(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        if (strings[14].equals(tagName)) {
            registry.setUpgrade(valueOrNull(chars, start, length));
            if (guard == 0) {
                return;
            }
        }
        // The last branch has no early return since nothing follows it.
        if (strings[7].equals(tagName)) {
            registry.setVersion(valueOrNull(chars, start, length));
        }
    }

    /**
     * Collects the features element's children into one Features object; like the outer handler it
     * keeps its state in a field, so start must come first.
     */
    private static final class FeaturesHandler extends DefaultLightXmlHandler {

        private Features features;
        /**
         * Two names: index 1 is the feature child tag, index 0 the attribute that carries its id.
         */
        private static String[] strings;

        public void start(String tagName, LightXmlParser.Attributes attributes) {
            features = new Features();
            // 20 is only the starting capacity; the list grows for longer feature lists.
            features.setFeature(new ArrayList(20));
        }

        public void value(String tagName, LightXmlParser.Attributes attributes, char[] chars, int start, int length) {
            // A feature's id comes from the attribute, not from the element text; a child with
            // another tag name adds nothing.
            if (strings[1].equals(tagName)) {
                Feature feature = new Feature(attributes.getValue(strings[0]));
                features.getFeature().add(feature);
            }
        }

        /**
         * Handed to RegistryXmlHandler.child, which casts it to Features.
         */
        public Object end(String tagName) {
            return features;
        }

        /**
         * Returns the chars; a one-character input is first XORed with 42.
         */
        private static char[] encodeChars(String s) {
            char chars[] = s.toCharArray();
            if (chars.length == 1) {
                chars[0] = (char) (chars[0] ^ 42);
            }
            return chars;
        }

        // Decodifica a string com uma chave XOR de cinco posições.
        private static String decodeString(char chars[]) {
            // Same scheme as the outer class with its own five keys, e.g. index 3 uses 44; the
            // array is changed in place before interning.
            int i = 0;
            for (int length = chars.length; length > i; i++) {
                char current = chars[i];
                char decodeKey;
                switch (i % 5) {
                    case 0:
                        decodeKey = 93;
                        break;
                    case 1:
                        decodeKey = 51;
                        break;
                    case 2:
                        decodeKey = 3;
                        break;
                    case 3:
                        decodeKey = 44;
                        break;
                    default:
                        decodeKey = 42;
                        break;
                }
                chars[i] = (char) (current ^ decodeKey);
            }
            return (new String(chars)).intern();
        }

        static {
            // FeaturesHandler.value reads these two entries by index, so their order is fixed.
            strings = new String[] {
                decodeString(encodeChars("")), decodeString(encodeChars("")),
            };
        }
    }

    /**
     * Returns the chars; a one-character input is first XORed with 76.
     */
    private static char[] encodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 76);
        }
        return chars;
    }

    // Decodifica a string com uma chave XOR de cinco posições.
    private static String decodeString(char chars[]) {
        // Key by index mod 5: index 5 wraps to position 0 and key 93; applying the same XOR twice
        // restores a char, and the result is interned so equal tag names share one String.
        int i = 0;
        for (int length = chars.length; length > i; i++) {
            char current = chars[i];
            char decodeKey;
            switch (i % 5) {
                case 0:
                    decodeKey = 93;
                    break;
                case 1:
                    decodeKey = 107;
                    break;
                case 2:
                    decodeKey = 67;
                    break;
                case 3:
                    decodeKey = 65;
                    break;
                default:
                    decodeKey = 76;
                    break;
            }
            chars[i] = (char) (current ^ decodeKey);
        }
        return (new String(chars)).intern();
    }

    static {
        // Entries are read by fixed index in newRootHandler, handlerFor, child and value, so
        // inserting one would shift every tag mapping.
        strings = new String[] {
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars("")),

        };
    }
}
