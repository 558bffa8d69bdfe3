/*
 * Prepares the calculator keypad before it is shown. The keypad height and the optional left and
 * right contexts are stored in the session, the enter action is set on KeyPadButtons, and the
 * asynchronous UI is told to lay out the keypad. Contexts that are not passed are taken from the
 * session, so earlier calls supply the defaults.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.ui.KeyPadButtons;
import com.selsavia.pos.core.newtransaction.Transaction;

public class PosPrepareCalculator implements IBusinessObject {

	
	private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")), 
			decode(toChars("")), decode(toChars("")), decode(toChars(""))};
		
    public boolean execute(String[] aValues) throws RecoverableException {
    	
    	// The first two entries are read unconditionally; entries 2 and 3 are optional and are
    	// checked by length below.
    	final Integer keyPadHeight = ParameterAssertionHelper.parseToInteger(aValues, 0);;
    	final String enterAction = ParameterAssertionHelper.parseToString(aValues, 1);
    	String leftContext;
    	String rightContext;
    	
    	/*
    	 * If there is a 4th parameter, clear any previously stored message.
    	 */
    	if(aValues.length >= 4){
    		// Clearing comes first, so the message stored further down is the only one left when
    		// the tender amount is nonzero.
    		SessionContext.getInstance().remove(strings[5]);
    	}
			
    	SessionContext.getInstance().set(strings[1], keyPadHeight);
    	
    	if( aValues.length > 2 && aValues[2] != null){
    		// For {"4", "OK"} the left context is read from the session; for {"4", "OK", "L"} it
    		// becomes "L" and is saved for later calls.
    		leftContext = aValues[PARAM_CONTEXT_LEFT];
			SessionContext.getInstance().set(strings[3], leftContext);
		}else{
    		leftContext = (String)SessionContext.getInstance().get(strings[3]);
		}
		
		if( aValues.length > 3  && aValues[3] != null){
			rightContext = aValues[PARAM_CONTEXT_RIGHT];
			SessionContext.getInstance().set(strings[4], rightContext);
			// The right context is written under a second key as well.
			SessionContext.getInstance().set(strings[2], rightContext);
		}else{
			rightContext = (String)SessionContext.getInstance().get(strings[4]);
		}
		
		KeyPadButtons.setEnterAction(enterAction);
		
		final Transaction transaction = BusinessObjectHelper.getCurrentTransaction();
		// signum() != 0 catches any tender, positive or negative.
		if(transaction != null && transaction.getTenderAmount().signum() != 0){
			String zellerMessage = I18nMessage.getInstance().getResourceMessage(strings[0]) + " ";
			SessionContext.getInstance().set(strings[5], zellerMessage);
		}
		
		BusinessObjectHelper.getAsynchronousUi().setKeyPad(leftContext, rightContext);
		
		
		
    	return true;
    }

    public boolean open(){return true;}
	public void close(){}
	
	public int getProperties(){return 1;}
	
	public String getAuthorization(String msg){
		return BusinessObjectHelper.getAuthorization(this, msg);
	}
	
	private static final int PARAM_KEYPAD_HEIGHT = 0, PARAM_ENTER_ACTION = 1, PARAM_CONTEXT_LEFT = 2, PARAM_CONTEXT_RIGHT = 3;	
	
	/**
	 * Encoding helper method.
	 */
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1){
			chars[0] = (char)(((int)chars[0]) ^ 38);
		}
		return chars; 
	}
	
	/**
	 * Decoding helper method.
	 */
	private static String decode(char[] data){
		for (int i=0; i<data.length; i++){
			int mod = i % 5;
			data[i] = (char)(((int)data[i]) ^ 
					((mod==0) ? 116 :
						((mod==1) ? 24 : 
							((mod==2) ? 58 : 
								((mod==3) ? 109 : 38)))));
		}
		return new String(data).intern();		
	}			
	
}
