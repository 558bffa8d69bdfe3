package com.selsavia.arch.util.logger;

import java.util.HashMap;
import java.util.logging.Level;

/**
 * This class contains logic to translate custom log levels 
 * to respective objects in java.util.logging library
 */
public class PosLogLevelsConfigurator {
    
    private static HashMap knownValues = new HashMap();
    static {
        // Custom levels that Level.parse does not know
        knownValues.put(decode(toChars("")), new PosLogLevel(decode(toChars("")), 1200));
        knownValues.put(decode(toChars("")), new PosLogLevel(decode(toChars("")), 510));
    }
    
    /**
     * Map the object representation of a custom log level to standard one
     * from java.util.logging library.
     * @param theLevelArg
     * @return mapped value of a custom log level
     */
    public static synchronized Level parseLevel(final String theLevelArg) {
        if (knownValues.containsKey(theLevelArg)) {
            return (Level) knownValues.get(theLevelArg);
        }
        return Level.parse(theLevelArg);
    }

    // Single characters are additionally XORed with the last key.
    private static char[] toChars(final String text) {
        char[] buf = text.toCharArray();
        if (buf.length == 1) {
            buf[0] = (char) (buf[0] ^ 0x04);
        }
        return buf;
    };

    // XOR-decodes the characters with a repeating five-key pattern.
    private static String decode(final char[] cyphertext) {
        char[] decodedBuffer = cyphertext;
        int len = decodedBuffer.length;
        for (int i = 0; i < len; i++) {

            char c = decodedBuffer[i];
            switch (i % 5) {
            case 0:
                c = (char) (c ^ 0x77);
                break;
            case 1:
                c = (char) (c ^ 0x02);
                break;
            case 2:
                c = (char) (c ^ 0x20);
                break;
            case 3:
                c = (char) (c ^ 0x7A);
                break;
            default:
                c = (char) (c ^ 0x04);
                break;
            }

            decodedBuffer[i] = c;

        }
        return new String(decodedBuffer).intern();
    }
}
