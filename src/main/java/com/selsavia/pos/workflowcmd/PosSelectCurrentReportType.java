/*
 * Sets the report point type used for the session and shows it on a workflow button. With an
 * explicit type argument it selects that type, or the all-types value. With no argument it cycles
 * on each call: all types first, then each point bit set in the store type's BitSet in ascending
 * order, then back to all types. The choice is kept in SessionContext under strings[2] between
 * calls. It is then turned into a resource message and written to the button as a bitmap or a
 * title.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IButtonProperties;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;

import java.util.BitSet;

public class PosSelectCurrentReportType implements IBusinessObject {

    private static final String ALL_TYPES_STR = decode(toChars(""));
    /**
     * Equals 2^23 − 1, the value with the low 23 bits set. Single types are stored as 2^index
     * instead, so this value never equals a one-bit selection.
     */
    private static final Long ALL_TYPES_NUM = new Long(8388607);
    
    /**
     * Index 0 is compared with the button type, index 1 is the prefix of the message key, and
     * index 2 is the SessionContext key holding the current selection.
     */
    private static String[] strings = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };
    
    public PosSelectCurrentReportType() {
    }

    /** {@inheritDoc} */
    public boolean open() {
        return true;
    }

    /** {@inheritDoc} */
    public boolean execute(final String[] params) throws RecoverableException {
        // Arguments are the button number, the button type and an optional type name. A blank type
        // name counts as absent.
        int btnNum = ParameterAssertionHelper.parseToInteger(params, 0);
        String btnType = ParameterAssertionHelper.parseToString(params, 1);
        String typeArg = null;
        if (params.length > 2) {
            typeArg = params[2];
        }

        
        Long pointType = null;
        String pointTypeStr = null;
        String pointTypeMsg = null;
        
        Long pointTypeBeforeSelection = null;
        pointTypeBeforeSelection = (Long) SessionContext.getInstance().get(
                PosSelectCurrentReportType.strings[2]);
        
        // An explicit argument bypasses the cycle. An unknown type name returns false before the
        // session or the button is changed.
        if (typeArg != null && !typeArg.trim().equals("")) {
            if (typeArg.equals(PosSelectCurrentReportType.ALL_TYPES_STR)) {
            	// all types case
                pointType = ALL_TYPES_NUM;
                pointTypeStr = PosSelectCurrentReportType.ALL_TYPES_STR;
            } else {
            	// store type case
                pointType = findPointType(typeArg);
                if (pointType == null) {return false;}
                pointTypeStr = typeArg;
            }
        } else {
        	// Example of the cycle with store bits {1, 4}: null becomes all types, all types
        	// becomes 2 (bit 1), 2 becomes 16 (bit 4), and 16 becomes all types again.
        	if (pointTypeBeforeSelection == null) {
        		//initialize: all types
                pointType = ALL_TYPES_NUM;
                pointTypeStr = PosSelectCurrentReportType.ALL_TYPES_STR;
            }else if (!pointTypeBeforeSelection.equals(ALL_TYPES_NUM)){
                BitSet bs = StoreDB.getInstance().getStoreProfile().getStoreDetails().
                    getStoreType().getPoint();
                int selBit = -1;
                selBit = bs.nextSetBit(0);
                while (selBit >= 0){
                    // A stored value that matches none of the set bits leaves pointType null. That
                    // null is saved, so the next call without an argument starts again at all
                    // types.
                    if (pointTypeBeforeSelection.longValue() == (long) Math.pow(2, selBit)){
                        //Set pointType to next bit set in bitmask
                        selBit = bs.nextSetBit(selBit + 1);
                        if (selBit != -1){
                            pointType = new Long((long) Math.pow(2, selBit));
                            pointTypeStr = IStoreType.POINT[selBit];
                        }else{
                            //Set pointType back to all types
                            pointType = ALL_TYPES_NUM;
                            pointTypeStr = PosSelectCurrentReportType.ALL_TYPES_STR;
                        }
                        break;
                    }
                    selBit = bs.nextSetBit(selBit + 1);
                }
            }else{
                /* restart back to the first report type */
                BitSet bs = StoreDB.getInstance().getStoreProfile().getStoreDetails().
                    getStoreType().getPoint();
                int selBit = -1;
                selBit = bs.nextSetBit(0);
                // If the store type has no point bits set, pointType stays null, and the next call
                // falls back to all types.
                if (selBit != -1){
                    pointType = new Long((long) Math.pow(2, selBit));
                    pointTypeStr = IStoreType.POINT[selBit];
                }    
            }
        }    
        
        // The value is stored even when null, overwriting the previous selection.
        SessionContext.getInstance().set(PosSelectCurrentReportType.strings[2], pointType);
        // The message key is the strings[1] prefix followed by the type name, and it is resolved
        // through getResourceMessage.
        pointTypeMsg = PosSelectCurrentReportType.strings[1] + pointTypeStr;
        pointTypeMsg = I18nMessage.getInstance().getResourceMessage(pointTypeMsg);
        
        updateButton(btnNum, btnType, pointTypeMsg);

        return true;
    }

    /**
     * Maps a name to 2^index of its position in IStoreType.POINT; for example, index 3 gives 8. It
     * returns null when no entry matches.
     */
    private Long findPointType(final String pointTypeStr) {

        for (int i = 0; i < IStoreType.POINT.length; i++) {
            if (IStoreType.POINT[i].equals(pointTypeStr)) { return new Long((long) Math.pow(2, i)); }
        }
        return null;

    }

    /**
     * Builds fresh button properties for the given button number and applies them asynchronously.
     */
    public void updateButton(final int btnNum, final String btnType, final String msg) {

        IButtonProperties props = BusinessObjectHelper.getAsynchronousUi().createButtonProperties();
        props.setNumber(btnNum);
        // When the lowercased type equals strings[0], the message serves as both the up and down
        // bitmaps; otherwise it becomes the button title.
        if (btnType.toLowerCase().equals(PosSelectCurrentReportType.strings[0])) {
            props.setBitmap(msg);
            props.setBitmapdn(msg);
        } else {
            props.setTitle(msg);
        }
        BusinessObjectHelper.getAsynchronousUi().changeButtonProperties(props);
    }


    /** {@inheritDoc} */
    public void close() {
    }

    /** {@inheritDoc} */
    public int getProperties() {
        return 1;
    }

    /** {@inheritDoc} */
    public String getAuthorization(final String control) {
        return BusinessObjectHelper.getAuthorization(this, control);
    }

    // Prepares an obfuscated string constant for decoding.
    private static char[] toChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] ^= 0x43;
        }
        return cs;
    }

    // Decodes an obfuscated string constant.
    private static String decode(char[] cs) {
        // XORs each character with a key chosen by index modulo 5 and interns the resulting
        // String.
        for (int i = 0; i < cs.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 81;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 67;
                    break;
            }
            cs[i] = (char) (cs[i] ^ key);
        }
        return new String(cs).intern();
    }
}
