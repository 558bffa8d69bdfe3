/*
 * Reads the current value of a field addressed by a path, optionally from a named attribute, and
 * offers it as the starting value of a calculator dialog. It then stores the old value, the
 * entered amount and the located wrapper in the SessionContext. execute expects three arguments,
 * with the path at index 1 and the attribute at index 2; index 0 is not read. When the POS is not
 * open, a message dialog is shown and false is returned instead. Message and session keys come
 * from the strings table built at class load.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.xml.SearchTree;

public class PosLoadNumericValue implements IBusinessObject {

    /** First parameter: XPATH to a field containing numeric value */
    private static final int PARAM_PATH = 1;
    
    /** Second parameter: XML attribute from container field */
    private static final int PARAM_ATTRIBUTE = 2;    
    
    private static String[] strings = {
            decode(toChars("")), 
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars("")),
            decode(toChars(""))
    };      
    
    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#open()
     */
    public boolean open() {
        return true;
    }
    
    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
     */
    public boolean execute(String[] args) throws RecoverableException {
        
        // Runs before args[1] and args[2] are read below.
        ParameterAssertionHelper.validateTotalOfIncomingParameters(args, 3);
        
        String path = ParameterAssertionHelper.parseToString(args, PARAM_PATH);
        String attribute = null;
        // A null attribute argument leaves attribute null, which later selects the path's target
        // tag instead of an attribute name.
        if(args[PARAM_ATTRIBUTE]!=null) {
            attribute = ParameterAssertionHelper.parseToString(args, PARAM_ATTRIBUTE);
        }
        
        if(BusinessObjectHelper.isPOSOpen()) {
            // The same SearchTree both locates the wrapper and, when no attribute is given,
            // supplies the tag whose value is read.
            SearchTree searchTree = new SearchTree(path);
            Object wrapper = WrapperHelper.getWrapper(searchTree);
            String previousValue = null;
            if (attribute == null){
                previousValue = WrapperHelper.getWrapperValue(wrapper, searchTree.getTargetTag());
            } else {
                previousValue = WrapperHelper.getWrapperValue(wrapper, attribute);
            }
            
            // With no current value there is nothing to edit, so false is returned before the
            // calculator opens or the session is touched.
            if(previousValue == null){
            	return false;
            }
            
            // The resource message becomes the single substitution argument of the calculator's
            // title message strings[1].
            String menuText = 
                I18nMessage.getInstance().getResourceMessage(strings[2]);

            // The previous value is the calculator's starting value, and its return is stored
            // as-is under strings[3].
            String amount = BusinessObjectHelper.getSynchronousUi().
                showCalculator(1,
                        I18nMessage.getInstance().getTextMessage(strings[1], 
                                new String[] { menuText }),
                            previousValue, false, -1);
        
            // Three session keys are written together: strings[0] holds the old value, strings[3]
            // the entered amount and strings[4] the wrapper object.
            SessionContext sessionContext = SessionContext.getInstance();
            sessionContext.set(strings[0], previousValue);
            sessionContext.set(strings[3], amount);
            sessionContext.set(strings[4], wrapper);
            return true;    
        }
        // Reached only when the POS is not open.
        BusinessObjectHelper.getSynchronousUi()
            .showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[5]));
        return false;
    }

    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#close()
     */
    public void close() {
        // Nothing to do
    }
    
    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
     */
    public int getProperties() {
        // Returns 0, whereas the other commands in this package return 1.
        return 0;
    }
    
    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(java.lang.String)
     */
    public String getAuthorization(String serviceName) {
        return BusinessObjectHelper.getAuthorization(this, serviceName);
    }    

    /**
     * A one-character input is pre-XORed with the same value decode applies at positions 4, 9, …;
     * any other length is returned unchanged.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 6;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // The key cycles with period 5 over the char index. The array is modified in place before
        // being turned into an interned String.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 40;
                    break;
                case 3:
                    key = 73;
                    break;
                default:
                    key = 6;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
