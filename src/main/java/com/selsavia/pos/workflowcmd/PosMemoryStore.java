/*
 * Stores the current transaction in the register's memory. In sale mode it asks the register to
 * store the transaction, then handles a memory-store TLOG entry and shows a confirmation message
 * carrying the identifier the register returned. Outside sale mode a message is shown and false is
 * returned. A null identifier also returns false, with no log entry and no dialog.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;

public class PosMemoryStore implements IBusinessObject {
    
    private static String[] strings = {
            decode(toChars("")),
            decode(toChars(""))
    };     
    
    @Override
    public boolean open() {
        return true;
    }
    
    @Override
    public boolean execute(String[] args) throws RecoverableException {        

        // Sale mode is checked before the argument count, so outside sale mode the argument check
        // is never reached.
        if (!BusinessObjectHelper.isPOSInSaleMode()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(strings[0]));
            return false;
        }

        ParameterAssertionHelper.validateTotalOfIncomingParameters(args, 0);
        
        String posIdt = BusinessObjectHelper.getRegister()
                .transactionMemoryStore();
        
        // A non-null identifier is taken as success; only then are the log entry and dialog
        // produced, in that order.
        if (posIdt != null) {
            BusinessObjectHelper.handleMemoryStore(TELogHandler
                    .createTlogMemoryStore());
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(
                            strings[1], new Object[] { posIdt }));
            return true;
        }
        return false;
    }

    
    @Override
    public void close() {
        // This method is intentionally left blank.
    }

    
    @Override
    public int getProperties() {
        return 1;
    }
    
    
    @Override
    public String getAuthorization(String serviceName) {
        return BusinessObjectHelper.getAuthorization(this, serviceName);
    }    

    /**
     * A single-char input is pre-XORed with the key decode uses at positions 4, 9, …; other
     * lengths pass through.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x3b;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // The key repeats every five chars by index. The array is overwritten in place, then
        // converted and interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 110;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
