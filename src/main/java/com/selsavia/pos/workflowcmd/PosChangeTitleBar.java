/*
 * Sets one title bar field from two arguments: an ID, given as a number or as one of three names,
 * and a value. When the ID resolves to 1 and the session working mode equals strings[4], the value
 * is replaced by strings[5] followed by StoreType's short working mode for it. The resulting pair
 * is queued to the UI as a UiRequest through UiConnector.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.ui.UiRequest;

public class PosChangeTitleBar implements IBusinessObject {
	
	private static final int PARAM_ID = 0;
	private static final int PARAM_VALUE = 1;
	
	//Static Strings Block
	private static String[] strings;
    static {
    	String[] cyphered = {"","","","","",""};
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
	public boolean execute(final String[] args) throws RecoverableException  {
		
		ParameterAssertionHelper.validateTotalOfIncomingParameters(args, 2);
		// An unknown non-numeric ID becomes -1, and that is still sent to the UI request.
		int id = parseTitleBarId(args[PARAM_ID]);
		String value = args[PARAM_VALUE];

		// The session must hold a String under strings[3] here, since equals is called on it
		// whenever the ID is 1.
		String workingMode = (String)SessionContext.getInstance().get(strings[3]);
		if (id == 1 && workingMode.equals(strings[4])) {
			value = new StringBuffer().append(strings[5]).append(StoreType.getShortWorkingMode(value)).append("").toString();
		}
		UiRequest request = new UiRequest();
		request.setTitleBarValue(id, value);
		UiConnector.getInstance().addRequest(request);
		return true;
	}

	/**
	 * Any integer text is used as given, so "7" yields 7. Otherwise the names map as strings[1] to
	 * 1, strings[0] to 3 and strings[2] to 2, and anything else gives -1.
	 */
	private int parseTitleBarId(String id) {
		int titleBarID = -1;
		try {
			titleBarID = Integer.parseInt(id);
		}
		catch (NumberFormatException nfe) {
			
			if (id.equals(strings[1])) {
				titleBarID = 1;
				if (!BusinessObjectHelper.debugFlag) return titleBarID;
			}
			
			if (id.equals(strings[0])) {
				titleBarID = 3;
				if (!BusinessObjectHelper.debugFlag) return titleBarID;
			}
			
			if (id.equals(strings[2])) {
				titleBarID = 2;
			}
		}
		return titleBarID;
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
        if (data.length == 1) data[0] ^= '2';
        return data;
    }


	private static String fromXorChars(char[] data) {
        char key[] = { 'v', '`', 'Z', 'e', '2' };
        for (int i = 0, size = data.length; i<size; ++i) 
            data[i] ^= key[i%5];
        return new String(data).intern();
    }
}
