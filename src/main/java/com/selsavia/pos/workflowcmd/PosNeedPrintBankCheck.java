/*
 * Decides whether a bank check should be printed at the current point of the sale. It takes
 * exactly two non-null boolean texts: the first disables printing, and the second says whether
 * this is the before-end point. It returns true only when printing is not disabled, the second
 * argument matches PrintingHelper's before-end setting, and the change amount in the
 * SessionContext under strings[0] parses as a number above zero.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;

import java.math.BigDecimal;

public class PosNeedPrintBankCheck implements IBusinessObject {
    
    /** No printing */
    private static final int PARAM_NO_PRINTING = 0;
    
    /** Print before end */
    private static final int PARAM_BEFORE_EOS = 1;
    
    private static String[] strings = {
        decode(toChars("")),     
        decode(toChars(""))
    };   
    
    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
     */
    public boolean execute(String[] args) throws RecoverableException {

	    boolean result = false;
        
	    BigDecimal changeAmount;
        
	    // Any argument shape other than two non-null entries shows message strings[1] and returns
	    // false.
	    if(args == null ||
	       args.length < 2 ||
	       args[0] == null ||
	       args[1] == null ||
       	   args.length > 2){
		
	        BusinessObjectHelper.getSynchronousUi().showMessageDialog(
	            I18nMessage.getInstance().getTextMessage(strings[1]));
	        
	        return result;
	    }
        
	    // Example: with the before-end setting true, arguments "false","true" can pass and
	    // "false","false" cannot, so only the call whose second argument equals the setting
	    // proceeds. Text other than "true" (ignoring case) counts as false.
	    if(!Boolean.valueOf(args[PARAM_NO_PRINTING]) &&
	       ((PrintingHelper.getInstance().getPrintBankCheckBeforeEnd() && Boolean.valueOf(args[PARAM_BEFORE_EOS])) || // Before EOS
	        (!PrintingHelper.getInstance().getPrintBankCheckBeforeEnd() && !Boolean.valueOf(args[PARAM_BEFORE_EOS])))) // After EOS
	    {
	        try {
	            // A missing or non-numeric change amount (a null string, a non-String value or bad
	            // digits) throws, lands in the catch and yields false.
	            changeAmount = new BigDecimal((String)SessionContext.getInstance().get(strings[0]));
		    
	            // new BigDecimal(0.0) is exactly zero, so a change of 0.00 gives false and 0.01
	            // gives true.
	            if(changeAmount.compareTo(new BigDecimal(0.0))>0) {
	                result = true;
	            }
	        } catch(Exception ne) {
	            result = false;
	        }
	    }
        
	    return result;
    }
    
    public void close() {
        // This method is intentionally left blank.
    }
    
    
    @Override
    public String getAuthorization(String serviceName) {
        return BusinessObjectHelper.getAuthorization(this, serviceName);
    }
    
    
    @Override
    public int getProperties() {
        return 1;
    }
    
    
    @Override
    public boolean open() {
        return true;
    }

    /**
     * A one-char input is first XORed with the value decode applies at positions 4, 9, …; other
     * inputs pass through.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // XOR-decodes an obfuscated string constant
    private static String decode(char[] chars) {
        // Each char is XORed with the key for its index modulo 5, in place, and the result is
        // interned.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 125;
                    break;
                case 2:
                    key = 100;
                    break;
                case 3:
                    key = 122;
                    break;
                default:
                    key = 65;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
