package com.selsavia.arch.util;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.IRegisterDataTypes;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.way.core.dataTypes.INodeStatus;

import java.util.Date;

/**
 * DataResponseHelper
 */
public final class DataResponseHelper {

    public static void startResponseTag(XMLString data, int dataType,
            String[] deliveryForms, Integer[] podIds, String podOrigin,
            String dayPart) {
        startResponseTag(data, dataType, deliveryForms, podIds, podOrigin,
                dayPart, null);
    }

    /**
     * Writes the common start tag of an XML response
     * @param data the XMLString object where the response will be added
     * @param dataType the data type ID
     * @param deliveryForms a list of delivery forms
     * @param podIds the pod IDs in which this request was processed, if null no IDs will be added to response
     * @param podOrigin the pod origin value for the entire request
     * @param dayPart the day part value, if any
     * @param storePosId the store POS id, if any
     */
    public static void startResponseTag(XMLString data, int dataType,
                                        String[] deliveryForms, Integer[] podIds, String podOrigin, String dayPart, String storePosId) {
        String storePodIdsAttr = "";
        //Creating the start tag
        data.addTagDontClose(strings[20]);

        //Adding data type
        data.addAttribute(strings[18],
                IRegisterDataTypes.DATA_TYPES_STR[dataType]);

        //Adding delivery forms if exists
        if (deliveryForms != null) {
            data.addAttribute(strings[26], listToString(deliveryForms));
        }

        //Adding POD Ids if exists
        if (podIds != null) {
            for (int i = 0; i < podIds.length; i++) {
                storePodIdsAttr +=
                    IStoreType.SHORT_POINT[podIds[i].intValue()];
                if (i < podIds.length - 1) {
                    storePodIdsAttr += "";
                }
            }
            // If a pod id was stored in the sessionContext it takes precedence
            String podId = (String)SessionContext.getInstance().remove(strings[17]);
            if(podId == null) {
                podId = storePodIdsAttr;
            }
            data.addAttribute(strings[17], podId);
            //Adding all the pod ids involved in the request
            data.addAttribute(strings[21], storePodIdsAttr);
        }

        //Adding timestamp
        data.addAttribute(strings[28], DateWrapper.formatDate(
                strings[4], new Date()));
        //Adding POD origin if exists
        if (podOrigin != null && podOrigin.length() > 0) {
            data.addAttribute(strings[22], podOrigin);
        }
        //Adding POS ID if it exists
        if (storePosId != null && !storePosId.trim().equals("")) {
            data.addAttribute(strings[16], storePosId);
        }
        //Adding Day Part if exists
        if (dayPart != null && dayPart.length() > 0) {
            data.addAttribute(strings[23], dayPart);
        }

        //Adding store id
        data.addAttribute(strings[19], StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId());
        //Adding STORE LID
        data.addAttribute(strings[25], StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreLegacyId());
        //Adding Legal name
        data.addAttribute(strings[14], StoreDB.getInstance().getStoreProfile().getTaxDefinition().getLegalName());
         //Adding source attribute
        data.addAttribute(strings[24], strings[27]);
        //Adding node version
        data.addAttribute(strings[15], VersionInfo.getVersionNumber());
    }    

    /**
     * Generates the common start tag for all POS related tags
     * @param data the XMLString object where the response will be added
     * @param pos the IRegister object
     * @param podId the pod Id calculated previously from the POD string value
     */
    public static void startPosTag(XMLString data, IRegister pos, int podId) {
        //Creating the start tag
        data.addTagDontClose(strings[10]);
        //Adding pos id data
        data.addAttribute(strings[6], pos.getPosIdNumber());
        //Adding pod id data
        data.addAttribute(strings[8], (pos.getPodId() == -1 ? strings[1] : IStoreType.SHORT_POINT[podId]));
        //Adding pos status
        data.addAttribute(strings[2], IRegister.STATUS[pos.getPosStatus()]);
        //Adding network status
        data.addAttribute(strings[3],
                INodeStatus.NETWORK_STATUS[pos.getNetworkStatus()]);
        //Adding business Day
        data.addAttribute(strings[13], pos.getBusinessDay());        
        if (pos.getCashFlow() != null && pos.getCashFlow().getOpenedDate() != null) {
            //Adding cflow opened date
            data.addAttribute(strings[11], DateWrapper.formatDate(strings[4], 
                    pos.getCashFlow().getOpenedDate()));
        }
        //Adding initial ETGT
        data.addAttribute(strings[0], pos.getCashFlow().getInitialEternalGT());
        //Adding current GT
        data.addAttribute(strings[9], pos.getCashFlow().getCurrentGT());        
        //Adding initial coupon number
        data.addAttribute(strings[12], pos.getCashFlow().getInitialCouponNumber());
        //Adding current coupon number
        data.addAttribute(strings[5], pos.getCashFlow().getCurrentCouponNumber());
        //Adding expected cash
        data.addAttribute(strings[7], pos.getExpectedCash());
    }
    
    /**
     * Convert a string array to a pipe delimited string
     * 
     * @param arr a String array
     * @return String a string composed by each item in the list delimited by pipes
     */
    private static String listToString(String[] arr) {
        if (arr.length == 1) {
            return arr[0];
        } else {
            StringBuffer sbuff = new StringBuffer();
            for (int i = 0; i < arr.length; i++) {
                if (arr[i] != null) {
                    sbuff.append(arr[i]);
                    if (i < arr.length - 1 && arr[i + 1] != null) {
                        sbuff.append('|');
                    }
                }
            }
            return sbuff.toString();
        }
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
            ch[0] ^= 0x3A;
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
                case 0: ch[i] ^= 0x1A;
                    break;
                case 1: ch[i] ^= 0x23;
                    break;
                case 2: ch[i] ^= 0x64;
                    break;
                case 3: ch[i] ^= 0x01;
                    break;
                default: ch[i] ^= 0x3A;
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
            decode(encodeChars(""))
    };
}
