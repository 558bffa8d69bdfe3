/*
 * Succeeds only when no transaction is in progress. When one is, it returns false and shows
 * message strings[1] if there are no arguments or args[0] equals strings[0] ignoring case. Any
 * other first argument returns false silently.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;

public class PosNotATransactionInProgress implements IBusinessObject {
    

    private static String[] strings = {
        decode(toChars("")),
        decode(toChars(""))
};
    
    
    @Override
    public boolean execute(String[] args) throws RecoverableException {                               
        if(BusinessObjectHelper.isCurrentTransactionInProgress()) {            
            // The length test comes first, so an empty array never reaches args[0].
            if( args.length == 0 || strings[0].equalsIgnoreCase(args[0]))
            {
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(strings[1]));
            }
            return false;
            
        } else {
            return true;
        }
    }
    
    
    @Override
    public boolean open() {
        return true;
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
     * A one-character input is pre-XORed with the value decode uses at positions 4, 9, …; other
     * lengths are left alone.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // The key cycles over five values by char index. Chars are replaced in place, and the
        // resulting String is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 16;
                    break;
                case 3:
                    key = 91;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
