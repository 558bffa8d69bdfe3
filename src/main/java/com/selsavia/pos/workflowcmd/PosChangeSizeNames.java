/*
 * Takes one argument holding size names separated by '|' and, only when the POS is open, stores
 * them in the session under strings[1]. It then reads the current size index from strings[2]. If
 * that index is not -1, the matching name is shown on the size indicator.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.types.StringHelper;

public class PosChangeSizeNames implements IBusinessObject {
	
	//Static Strings Block
	private static String[] strings;
    static {
    	// strings[0] keys the POS-closed message; strings[1] and strings[2] are the session keys
    	// for the name array and the selected size index.
    	String[] cyphered = {"","",""};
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
	public boolean execute(final String[] args) throws RecoverableException {
		ParameterAssertionHelper.validateTotalOfIncomingParameters(args, 1);
		// The argument is parsed before the open check, so the count check applies even when the
		// POS is closed.
		String valueListParam = ParameterAssertionHelper.parseToString(args, 0);
		if (!BusinessObjectHelper.isPOSOpen()) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(
					I18nMessage.getInstance().getTextMessage(strings[0]));
			return false;
		}
		// Store the '|' separated size names and refresh the indicator for the currently selected size
		String[] sizeNames = StringHelper.splitOnChar(valueListParam, '|');
		SessionContext.getInstance().set(strings[1], sizeNames);
		// The selected size must be stored as an Integer and be below the number of names; for
		// example "S|M|L" with index 1 selects M.
		int currentSelectedSize = ((Integer)SessionContext.getInstance().get(strings[2])).intValue();
		if (currentSelectedSize != -1) {
			// The name is passed through the message lookup, so the indicator shows its translated
			// text rather than the raw name.
			String shortSizeName = ((String[])SessionContext.getInstance().get(strings[1]))[currentSelectedSize];
			BusinessObjectHelper.getAsynchronousUi().setSizeIndicator(I18nMessage.getInstance().getTextMessage(shortSizeName));
		}
		return true;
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
		return 0;
	}
	
	public String getAuthorization(String authCode) {
		return BusinessObjectHelper.getAuthorization(this, authCode);
	}
	
	private static char[] toXorChars(String s) {
        char data[] = s.toCharArray();
        if (data.length == 1) data[0] ^= ':';
        return data;
    }


	private static String fromXorChars(char[] data) {
        char key[] = { 'L', 'y', '9', '7', ':' };
        for (int i = 0, size = data.length; i<size; ++i) 
            data[i] ^= key[i%5];
        return new String(data).intern();
    }

}
