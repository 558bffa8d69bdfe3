package com.selsavia.arch.util;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.i18n.TextMessageKey;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ConstantTranslator, Class to translate constant values
 * to their string representation
 */
public class ConstantTranslator {

    private static final Log LOG = LogFactory.getLog(ConstantTranslator.class);
    /** Family groups counterpart */
    public static final int DICTIONARY_TYPE_FAMILY_GROUP = 0;
    /** Day parts counterpart */
    public static final int DICTIONARY_TYPE_DAY_PART = 1;
    /** Order kinds counterpart */
    public static final int DICTIONARY_TYPE_ORDER_KIND = 2;

    /** POD Type counterpart */
    public static final int DICTIONARY_TYPE_POD_TYPE = 4;
    /** Network Status counterpart */
    public static final int DICTIONARY_TYPE_NETWORK_STATUS = 5;
    /** POS Status counterpart */
    public static final int DICTIONARY_TYPE_POS_STATUS = 6;
    /** POD Type short name counterpart */
    public static final int DICTIONARY_TYPE_POD_TYPE_SHORT_NAME = 7;
    /** Shutdown code counterpart */
    public static final int DICTIONARY_TYPE_SHUTDOWN_CODE = 8; 

    /**
     * private constructor to avoid instantiation
     */
    private ConstantTranslator() {
        super();
    }

    /**
     * Get translation of node constant values
     * 
     * @param type translation type
     * @param code node constant value
     * @return the translated value
     */
    public static final String getTranslation(int type, int code) {

        String translation = null;
        switch (type) {
        case DICTIONARY_TYPE_FAMILY_GROUP:
            translation = translateFamilyGroup(code);
            break;
        case DICTIONARY_TYPE_DAY_PART:
            translation = translateDayPart(code);
            break;
        case DICTIONARY_TYPE_ORDER_KIND:
            translation = translateOrderKind(code);
            break;

        case DICTIONARY_TYPE_POD_TYPE:
            translation = translatePOD(code);
            break;

        case DICTIONARY_TYPE_POD_TYPE_SHORT_NAME:
            translation = translatePODShortName(code);
            break;

        case DICTIONARY_TYPE_NETWORK_STATUS:
            translation = translateNetworkStatus(code);
            break;

        case DICTIONARY_TYPE_POS_STATUS:
            translation = translatePOSStatus(code);
            break;

        case DICTIONARY_TYPE_SHUTDOWN_CODE:
            translation = translateShutdownCode(code);
            break;
        default:
            break;
        }

        // If there's no translation for the current code return the default text
        if (translation == null) {
        	translation = strings[16];
        }

        return translation;
    }

    /**
     * Get pos status translation
     *
     * @param code the pos status code
     * @return the pos status
     */
    private static String translatePOSStatus(int code) {
        String status = null;

        switch (code) {
        case 0:
            status = strings[32];
            break;
        case 1:
            status = strings[33];
            break;
        case 2:
            status = strings[34];
            break;
        case 3:
            status = strings[29];
            break;
        case 4:
            status = strings[31];
            break;
        case 5:
            status = strings[30];
            break;
        default:
            status = null;
        }

        return status;
    }

    /**
     * Get network status translation
     *
     * @param code the network status code
     * @return the network status
     */
    private static String translateNetworkStatus(int code) {
        String status = null;

        switch (code) {
        case 0:
            status = strings[27];
            break;
        case 1:
            status = strings[28];
            break;
        default:
            status = null;
        }

        return status;
    }

    /**
     * Get pod type description translation
     * @param code the pod type code
     * @return the pod description
     */
    private static String translatePOD(int code) {
        return StoreType.getPodName(code);
    }

    /**
     * Get pod type short name description translation
     * @param code the pod type code
     * @return the pod short translation
     */
    private static String translatePODShortName(int code) {
        return StoreType.getPodShortName(code);
    }

    /**
     * Get order kind translation
     * @param code the order kind code
     * @return the order kind
     */
    private static String translateOrderKind(int code) {

        String orderKind = null;

        switch (code) {
        case 0:
            orderKind = strings[3];
            break;
        case 1:
            orderKind = strings[6];
            break;
        case 2:
            orderKind = strings[4];
            break;
        case 3:
            orderKind = strings[8];
            break;
        case 4:
            orderKind = strings[7];
            break;
        case 5:
            orderKind = strings[5];
            break;
        default:
            orderKind = null;
        }

        return orderKind;
    }

    /**
     * Get day part translation
     * @param code the day part code
     * @return the day part
     */
    private static String translateDayPart(int code) {

        String dayPart = null;

        switch (code) {
        case 0:
            dayPart = strings[0];
            break;
        case 1:
            dayPart = strings[2];
            break;
        case 2:
            dayPart = strings[1];
            break;
        default:
            dayPart = null;
        }

        return dayPart;
    }

    /**
     * Get Family Group translation
     *
     * @param code the family group code
     * @return the family group
     */
    private static String translateFamilyGroup(int code) {

        String familyGroup = null;

        switch (code) {
        case 0:
            familyGroup = strings[18];
            break;
        case 1:
            familyGroup = strings[20];
            break;
        case 2:
            familyGroup = strings[17];
            break;
        case 3:
            familyGroup = strings[25];
            break;
        case 4:
            familyGroup = strings[21];
            break;
        case 5:
            familyGroup = strings[19];
            break;
        case 6:
            familyGroup = strings[22];
            break;
        case 7:
            familyGroup = strings[26];
            break;
        case 8:
            familyGroup = strings[24];
            break;
        case 9:
            familyGroup = strings[23];
            break;
        default:
            familyGroup = null;
        }

        return familyGroup;
    }

    private static String translateShutdownCode(int code) {
        String shutdownCode = null;

        switch (code) {
        case 91:
            	shutdownCode = strings[13];
        	break;
        case 92:
            	shutdownCode = strings[12];
        	break;
        case 93:
            	shutdownCode = strings[10];
        	break;
        case 94:
            	shutdownCode = strings[9];
        	break;
        default:
        	//Unknown codes are returned with a prefix followed by the code itself
            shutdownCode = strings[11] + code;
            }

        return shutdownCode;
    }

    /**
     * Get sale types short name
     * @param saleType the sale type code
     * @return the sale type
     */
    public static String getSaleTypeShortName(int saleType) {

        String shortName = "";
        try {
            shortName = TextMessageKey.SHORT_SALE_TYPE[saleType];
            shortName = (I18nMessage.getInstance()).getResourceMessage(shortName);

        } catch (ArrayIndexOutOfBoundsException e) {
            LOG.error(strings[14]+ saleType + strings[15]);
            shortName = String.valueOf(saleType);
        }
        return shortName;
    }

    /**
     * Applies the extra mask used for strings shorter than two characters;
     * longer strings are returned unchanged.
     *
     * @param str the encoded string
     *
     * @return the characters of the string
     **/
    private static char[] encodeChars(String str) {
        char[] ch = str.toCharArray();

        if (ch.length == 1) {
            ch[0] ^= 0x1C;
        }

        return ch;
    }

    /**
     * Decode an array of characters with the rotating key.
     *
     * @param ch an encoded character array
     * @return the interned decoded string
     **/
    private static String decode(char[] ch) {
        // decode the array.

        for (int i = 0; i < ch.length; i++) {
            switch (i % 5) {
                case 0: ch[i] ^= 0x4F;
                    break;
                case 1: ch[i] ^= 0x7B;
                    break;
                case 2: ch[i] ^= 0x12;
                    break;
                case 3: ch[i] ^= 0x3E;
                    break;
                default: ch[i] ^= 0x1C;
            }
        }

        return (new String(ch)).intern();
    }

    //Encoded Strings
    private static String[] strings = {
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars("")),
            decode(encodeChars(""))
    };
    
}
