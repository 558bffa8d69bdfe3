/*
 * Accepts one integer argument and acts only in sale mode. Values 2, 1 and -1 update the
 * register's runtime change mode and return true. Any other value, or any call outside sale mode,
 * shows a message and returns false.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;

// Sets the register's runtime change mode; selecting the active mode again resets it to -1

public class PosChangeQuantityMode implements IBusinessObject {
	
	private static final int PARAM_CHANGE_MODE = 0;
	
	//Static Strings Block
	private static String[] strings;
    static {
    	// Entries are built at class load as in the other commands; strings[1] keys the
    	// not-in-sale-mode message and strings[0] the invalid-mode message.
    	String[] cyphered = {"",""};
    	strings = new String[cyphered.length];
		for (int i=0; i<strings.length; i++) {
			strings[i] = fromXorChars(toXorChars(cyphered[i]));
		}
    }
	
    /**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	public boolean open() {
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(String[])
	 */
	public boolean execute(String[] args) throws RecoverableException {
		
		ParameterAssertionHelper.validateTotalOfIncomingParameters(args, 1);					
		// The sale-mode check runs before the mode argument is parsed, so outside sale mode the
		// value is never read.
		if (!BusinessObjectHelper.isPOSInSaleMode()) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
			return false;
		}
		
		int mode = ParameterAssertionHelper.parseToInteger(args, PARAM_CHANGE_MODE);
		
		// Only these three values are accepted; for example 0 or 3 reaches the invalid-mode
		// dialog.
		if (mode == 2 || 
			mode == 1 || 
			mode == -1) {
			
			// Sending the active mode again toggles it off: with 1 active, a second 1 sets -1 and
			// returns true. A repeated -1 leaves the mode at -1.
			if (mode == BusinessObjectHelper.getRegister().getRuntimeChangeMode()) { 
				BusinessObjectHelper.getRegister().setRuntimeChangeMode(-1);
				if (!BusinessObjectHelper.debugFlag) return true;
			}
			BusinessObjectHelper.getRegister().setRuntimeChangeMode(mode);
			return true;
		}
		
		BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0]));
		return false;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close() {
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties() {
		return 1;
	}
	
	public String getAuthorization(String authCode) {
		return BusinessObjectHelper.getAuthorization(this, authCode);
	}

	/**
	 * Only a one-character string is changed, by XOR with a fixed character; the key loop below
	 * then applies to every entry.
	 */
	private static char[] toXorChars(String s) {
        char data[] = s.toCharArray();
        if (data.length == 1) data[0] ^= '\'';
        return data;
    }


	private static String fromXorChars(char[] data) {
        char key[] = { '\u001c', ' ', '\'', '\u0010', '\'' };
        for (int i = 0, size = data.length; i<size; ++i) 
            data[i] ^= key[i%5];
        return new String(data).intern();
    }

}
