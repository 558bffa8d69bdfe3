package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.workflowctl.CommonParameterHelper;
import com.selsavia.pos.workflowcmd.ParameterAssertionHelper;

/**
 * Checks the value of a property in the session by comparing it to an predefined value. If this 
 * value matchs with one of the predefines values, BO returns true, else, returns false. If the param
 * value is null it is consired that the session property value <b>should not</b> exists in the session. 
 */
public class BOCheckSessionProperty implements IBusinessObject {
	//
	//> attributes ________________________________________________________________________________
	//
	private static final int PROPERTY_KEY = 0;
	private static final int PROPERTY_VALUE = 1;

	//
	//> constants ___________________________________________________________________________________
	//
	private static String defaultValue = decodeString(decodeChars(""));

	//
	//> methods ___________________________________________________________________________________
	public boolean execute(final String[] incomingParameters ) throws RecoverableException {
		CommonParameterHelper.validateTotalOfIncomingParameters(incomingParameters, 2);
		final String propertyKey = CommonParameterHelper.parseToString( incomingParameters, PROPERTY_KEY );
		final String currentPropertyValue = (String) SessionContext.getInstance().get(propertyKey);
		
		final String[] predefinedValues = ParameterAssertionHelper.parseToStringArray(incomingParameters, PROPERTY_VALUE, true);

		if ((predefinedValues != null && 
				(predefinedValues.length != 1 || !defaultValue.equals(predefinedValues[0]))) ||
				currentPropertyValue != null) {
			
			if (predefinedValues == null || currentPropertyValue == null) {
				return false;
			} else {
				for (int i=0; i<predefinedValues.length; i++) {
					if (currentPropertyValue.equalsIgnoreCase(predefinedValues[i])) {
						return true;						
					}
				}
			}
		} else {
			return true;
		}
		
		return false;
	}
	
	public boolean open() {
		return true;
	}
	
	public void close() {
	}
	
	public int getProperties() {
		return 1;
	}
	
	public String getAuthorization(String key) {
		return null;
	}
	

	//
	//> encoded literals ___________________________________________________________________________
	//

	private static char[] decodeChars(String encodedString) {
		char[] decoded = encodedString.toCharArray();
		if (decoded.length == 1) {
			decoded[0] ^= 0x2A;
		}
		return decoded;
	}

	private static String decodeString(char[] decodedChars) {
		char[] decoded = decodedChars;
		int key;

		for (int i = 0; i < decoded.length; i++) {
			switch ((i % 5)) {
			default:
				key = 0x2A;
				break;
			case 0:
				key = 0x13;
				break;
			case 1:
				key = 0x08;
				break;
			case 2:
				key = 0x0A;
				break;
			case 3:
				key = 0x08;
				break;
			}
			decoded[i] ^= key;
		}
		return new String(decoded).intern();
	}
}
