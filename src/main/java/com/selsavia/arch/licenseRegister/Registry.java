/*
 * Holds one license record as plain string fields plus a Features list, filled either by the XML
 * handler or by createSimulatorLicense. toBigString concatenates every field except the signature
 * in a fixed order, and createSimulatorLicense turns that text into UTF-8 bytes, encodes them and
 * stores a digest of the result as the signature, so a signature stays tied to exactly that field
 * order. The public static sequence counter is shared with PosLicenseHandler and
 * RegistryXmlHandler, whose loops and branches read it. A table of strings built in the static
 * initializer supplies the simulator's fixed values.
 */
package com.selsavia.arch.licenseRegister;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * Every field starts null and is set only through its setter; nothing validates values, so any
 * field may be null or empty when read.
 */
public class Registry implements IXMLalizable {

    private String version;
    private String fileVersion;
    private String storeName;
    private String storeInitials;
    private String storeId;
    private String legalNumber;
    private String city;
    private String country;
    private String contact;
    private String contactEmail;
    private String instalationDate;
    private String owner;
    private String storeType;
    private String hardwareBrand;
    private String expiration;
    private String region;
    private String upgrade;
    private String correctionReason;
    /**
     * Set by the signing step in createSimulatorLicense or read from XML; toBigString leaves it
     * out, since it is derived from that text.
     */
    private String signature;
    private Features features;
    /**
     * Five texts from the static initializer, read by index in createSimulatorLicense as store
     * name, installation date pattern, version, contact and store initials.
     */
    private static String[] strings;

    /**
     * Both IXMLalizable hooks return null here: the record declares no parameters and no tag
     * attributes.
     */
    public String[] retrieveParameters() {
        return null;
    }

    public String[] retrieveTagAttributes() {
        return null;
    }

    public String getCity() {
        return city;
    }

    public String getContact() {
        return contact;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getCorrectionReason() {
        return correctionReason;
    }

    public String getCountry() {
        return country;
    }

    public String getExpiration() {
        return expiration;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public String getHardwareBrand() {
        return hardwareBrand;
    }

    public String getInstalationDate() {
        return instalationDate;
    }

    public String getLegalNumber() {
        return legalNumber;
    }

    public String getOwner() {
        return owner;
    }

    public String getRegion() {
        return region;
    }

    public String getSignature() {
        return signature;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreInitials() {
        return storeInitials;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreType() {
        return storeType;
    }

    public String getUpgrade() {
        return upgrade;
    }

    public String getVersion() {
        return version;
    }

    public void setCity(String string) {
        city = string;
    }

    public void setContact(String string) {
        contact = string;
    }

    public void setContactEmail(String string) {
        contactEmail = string;
    }

    public void setCorrectionReason(String string) {
        correctionReason = string;
    }

    public void setCountry(String string) {
        country = string;
    }

    public void setExpiration(String string) {
        expiration = string;
    }

    public void setFileVersion(String string) {
        fileVersion = string;
    }

    public void setHardwareBrand(String string) {
        hardwareBrand = string;
    }

    public void setInstalationDate(String string) {
        instalationDate = string;
    }

    public void setLegalNumber(String string) {
        legalNumber = string;
    }

    public void setOwner(String string) {
        owner = string;
    }

    public void setRegion(String string) {
        region = string;
    }

    public void setSignature(String string) {
        signature = string;
    }

    public void setStoreId(String string) {
        storeId = string;
    }

    public void setStoreInitials(String string) {
        storeInitials = string;
    }

    public void setStoreName(String string) {
        storeName = string;
    }

    public void setStoreType(String string) {
        storeType = string;
    }

    public void setUpgrade(String string) {
        upgrade = string;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Features getFeatures() {
        return features;
    }

    public void setFeatures(Features features) {
        this.features = features;
    }

    /**
     * Devolve um buffer com todos os campos da licença concatenados, usado
     * no cálculo da assinatura.
     */
    public StringBuffer toBigString() {
        // StringBuffer appends a null field as the four letters "null", so a missing value still
        // changes the text and hence the signature; the 50 is only the starting capacity.
        int guard = sequence;
        StringBuffer stringbuffer = new StringBuffer(50);
        // The append order defines the signed text: reordering, adding or removing a field changes
        // the text for every record, so earlier signatures stop matching it.
        stringbuffer.append(version);
        stringbuffer.append(fileVersion);
        stringbuffer.append(storeName);
        stringbuffer.append(storeInitials);
        stringbuffer.append(storeId);
        stringbuffer.append(legalNumber);
        stringbuffer.append(city);
        stringbuffer.append(country);
        stringbuffer.append(contact);
        stringbuffer.append(contactEmail);
        stringbuffer.append(instalationDate);
        stringbuffer.append(owner);
        stringbuffer.append(storeType);
        stringbuffer.append(hardwareBrand);
        stringbuffer.append(expiration);
        stringbuffer.append(region);
        stringbuffer.append(upgrade);
        stringbuffer.append(correctionReason);
        // Feature ids follow the fields in list order, so the same features in another order give
        // a different text.
        if (features != null && features.getFeature() != null) {
            for (Iterator iterator = features.getFeature().iterator(); iterator.hasNext();) {
                Feature f = (Feature) iterator.next();
                stringbuffer.append(f.getId());
                if (guard != 0) {
                    break;
                }
            }
        }
        // sequence is raised only when RecoverableException.counter is nonzero; from then on the
        // feature loops here and in the other classes stop after their first element.
        if (RecoverableException.counter != 0) {
            sequence = guard + 1;
        }
        return stringbuffer;
    }
    /**
     * Starts at 0 and is read at the start of toBigString, createSimulatorLicense,
     * PosLicenseHandler.initialize and RegistryXmlHandler.value; it is public and unsynchronized,
     * so any class may change it.
     */
    public static int sequence = 0;

    /**
     * Cria uma licença para usar o Simulador do NG-POS.
     *
     */
    public static Registry createSimulatorLicense() {
        // All fields and features have to be in place before the signing step, because toBigString
        // reads every one of them.
        int guard = sequence;
        Registry registry = new Registry();
        registry.setVersion(strings[2]);
        registry.setFileVersion("");
        registry.setStoreName(strings[0]);
        registry.setStoreInitials(strings[4]);
        registry.setStoreId("");
        registry.setLegalNumber("");
        registry.setCity("");
        registry.setCountry("");
        registry.setContact(strings[3]);
        registry.setContactEmail("");
        // Stamped with the current date formatted by the pattern in strings[1], so simulator
        // licenses built on different days get different signatures.
        registry.setInstalationDate(DateWrapper.formatDate(strings[1], new Date()));
        registry.setOwner("");
        registry.setStoreType("");
        registry.setHardwareBrand("");
        registry.setExpiration("");
        registry.setRegion("");
        registry.setUpgrade("");
        registry.setCorrectionReason("");
        ArrayList arraylist = new ArrayList();
        // One Feature per entry of IFeature.LIST_FEATURES, in that order, which is also the order
        // toBigString appends their ids.
        for (int j = 0; j < IFeature.LIST_FEATURES.length; j++) {
            Feature f1 = new Feature();
            f1.setId(IFeature.LIST_FEATURES[j]);


            arraylist.add(f1);
            if (guard != 0) {
                RecoverableException.counter++;
                break;
            }
        }

        Features features1 = new Features();
        features1.setFeature(arraylist);

        registry.setFeatures(features1);


        // Signing runs the text to UTF-8 bytes, encodes those bytes, then passes them to
        // LicenseManager.generateMD5AndBase64; the resulting string goes into the signature field,
        // which toBigString excludes.
        StringBuffer bigString = registry.toBigString();
        String bigString2 = bigString.toString();
        byte[] value = UTF8Converter.stringToUTF8(bigString2);
        byte[] data = LucchesiCrypto.encode(value);


        String assinatura = LicenseManager.generateMD5AndBase64(data);
        registry.setSignature(assinatura);

        return registry;
    }

    /**
     * Returns the text's chars; a one-character input is first XORed with 127.
     */
    private static char[] encodeChars(String s) {
        char chars[] = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 127);
        }
        return chars;
    }

    // Decodifica a string com uma chave XOR de cinco posições.
    private static String decodeString(char chars[]) {
        // XORs each char with a key picked by its index mod 5, e.g. index 9 gives 9 % 5 = 4 and
        // key 127; XOR undoes itself, the array is changed in place, and the text is interned.
        int i = 0;
        for (int length = chars.length; length > i; i++) {
            char current = chars[i];
            char decodeKey;
            switch (i % 5) {
                case 0:
                    decodeKey = 77;
                    break;
                case 1:
                    decodeKey = 42;
                    break;
                case 2:
                    decodeKey = 104;
                    break;
                case 3:
                    decodeKey = 73;
                    break;
                default:
                    decodeKey = 127;
                    break;
            }
            chars[i] = (char) (current ^ decodeKey);
        }
        return (new String(chars)).intern();
    }

    static {
        // createSimulatorLicense reads these five entries by index, so their order is fixed.
        strings = new String[] {
            decodeString(encodeChars("")),
            decodeString(encodeChars("")), decodeString(encodeChars("")), decodeString(encodeChars("")),
            decodeString(encodeChars(""))
        };
    }
}
