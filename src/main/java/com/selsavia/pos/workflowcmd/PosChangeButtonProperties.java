/*
 * Applies property changes to one or more UI buttons. Parameter 0 holds button numbers split by
 * separator. Each later parameter is a name/value pair split by the same separator, applied
 * through XMLEnhancedHelper.setValue to a fresh IButtonProperties for each button. That object is
 * then passed to changeButtonProperties. At least two parameters are required.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IButtonProperties;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.XMLEnhancedHelper;

import java.util.StringTokenizer;

public class PosChangeButtonProperties implements IBusinessObject {

	private static String separator = decode(prepare(""));

	
	public boolean execute(String[] inputData) throws RecoverableException {

		int parametersIndex = 0;
		int buttonIdIndex = 0;
		
		ParameterAssertionHelper.validateMinimumIncomingParameters(inputData, 2);
		
		StringTokenizer buttonsId = new StringTokenizer(inputData[buttonIdIndex], separator);
		
		while (buttonsId.hasMoreElements()) {
			// A token that is not a number makes parseInt throw. Buttons handled before it have
			// already been changed, and later ones are not.
			int buttonNumber = Integer.parseInt((String) buttonsId.nextElement());
			IButtonProperties buttonProperties = BusinessObjectHelper.getAsynchronousUi().createButtonProperties();
			buttonProperties.setNumber(buttonNumber);

			// The index resets for each button, so every button gets all of the pairs.
			parametersIndex = 1;

			while (parametersIndex < inputData.length) {
				// check if it's a valid parameter and change them...
				if ((inputData[parametersIndex] != null) && (!(inputData[parametersIndex]).equals(""))) {
					// Only the first two pieces are used. A parameter without the separator, such
					// as "text", sets property "text" to an empty value.
					String[] valuesArray = inputData[parametersIndex].split(separator);				
					
					String name = valuesArray[0];
					String value = "";
					
					if (valuesArray.length > 1) {
					    value = valuesArray[1]; 
					}

					XMLEnhancedHelper.setValue(buttonProperties, name, value);
				}
				parametersIndex++;
			}
			BusinessObjectHelper.getAsynchronousUi().changeButtonProperties(buttonProperties);
		}
		return true;
	}

	public boolean open() {
		return true;
	}

	public void close() {
	}

	public int getProperties() {
		return 1;
	}

	/** {@inheritDoc} */
	public String getAuthorization(String type) {
		return BusinessObjectHelper.getAuthorization(this, type);	
	}

	// Decoding of the protected string constants
	private static char[] prepare(String s) {
		// Only a one-character input is XORed with 0x4e before decode.
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x4e;
		}
		return chars;
	}

	private static String decode(char[] chars) {
		// Each character is XORed with a key picked by index mod 5 from 56, 28, 127, 92 and 78.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 56;
					break;
				case 1:
					key = 28;
					break;
				case 2:
					key = 127;
					break;
				case 3:
					key = 92;
					break;
				default:
					key = 78;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

}
