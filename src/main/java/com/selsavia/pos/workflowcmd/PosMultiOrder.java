/*
 * Switches a multi-order flag kept as the text "true" or "false" in the SessionContext under
 * strings[4]. With an argument, the target state is entering when args[0] equals strings[2]
 * ignoring case. Without one, the stored flag is toggled. The change is refused with a message
 * when the POS is not in sale mode, when a transaction is in progress, or when entering while the
 * register has no last transaction.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;

public class PosMultiOrder implements IBusinessObject {
   
    private static String[] strings = {
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))   
    };    
    
    @Override
    public boolean execute(String[] args) throws RecoverableException {
        boolean isEntering = false;
        if(args.length > 0) {
            // Any other value of args[0] means leaving; further arguments are ignored.
            isEntering = args[0].equalsIgnoreCase(strings[2]);
        } else {
            String sCurrentState = (String) SessionContext.getInstance().get(strings[4]);
            // Boolean.valueOf gives false for null or any text other than "true" ignoring case, so
            // a missing flag toggles to entering (null → false → isEntering true).
            isEntering = !(Boolean.valueOf(sCurrentState));
        }
        
        // These checks run after the target state is decided but before anything is stored, so a
        // refused call leaves the flag unchanged.
        if(!BusinessObjectHelper.isPOSInSaleMode()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(strings[3]));
            return false;
        }
        if(BusinessObjectHelper.isCurrentTransactionInProgress()) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(strings[1]));
            return false;
        }
        // Leaving needs no last transaction; only entering does.
        if(isEntering && BusinessObjectHelper.getRegister().getLastTransaction()==null) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(strings[0]));
            return false;         
        }   
        // Stored as text so the no-argument branch above can parse it back with Boolean.valueOf.
        SessionContext.getInstance().set(strings[4], Boolean.toString( isEntering ));
        return true;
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
     * A one-character input is XORed with the value decode uses at positions 4, 9, …; any other
     * length is unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x57;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // The key is chosen by the char index modulo 5. The array is changed in place and the
        // String is interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 91;
                    break;
                case 1:
                    key = 23;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 87;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
