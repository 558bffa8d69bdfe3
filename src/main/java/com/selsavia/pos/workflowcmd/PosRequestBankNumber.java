/*
 * Stores a bank number in the session under the key strings[0]. It takes exactly one boolean
 * parameter. When that parameter is false, it prompts with a calculator prefilled with the current
 * session value, or with the default bank when the session holds none. When it is true, it stores
 * the default bank from PrintingHelper without asking.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;

/**
 * PosRequestBankNumber pide el banco como numero y lo guarda en la sesion.
 */
public class PosRequestBankNumber implements IBusinessObject {
	private final static int PARAM_NO_PRINTING = 0;
	private static String[] strings = { 
		PosRequestBankNumber.decode(toChars(""))
		,PosRequestBankNumber.decode(toChars(""))
		,PosRequestBankNumber.decode(toChars("")) 
		,PosRequestBankNumber.decode(toChars(""))		
	};
	
	public boolean execute(String[] pParameters) throws RecoverableException {
		PrintingHelper printhelp = PrintingHelper.getInstance();
		boolean nor = false;
		// A missing, empty or null first parameter shows the strings[3] message and returns false.
		if(pParameters == null || pParameters.length == 0 || pParameters[0] == null) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[3]));
			return false;
		}
		// More than one parameter is refused with the same message, so exactly one is accepted.
		if(pParameters.length <= 1) {	//Requerido
			nor = ParameterAssertionHelper.parseToBoolean(pParameters, 0);
		} else {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[3]));
			return false;			
		}
		if(!nor) {
			// A null or blank session value falls back to PrintingHelper's default bank id as the
			// prefilled value.
			String id_banco = (String) SessionContext.getInstance().get(strings[0]);
			if(id_banco == null || id_banco.trim().equals(""))
				id_banco = printhelp.getDefaultBankID();
			String bcknum = BusinessObjectHelper.getSynchronousUi().showCalculator(0, I18nMessage.getInstance().getTextMessage(strings[2]), id_banco, false, 10);
			if (bcknum == null || bcknum.trim().equals("")) {
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
				return false;			
			}
			try {
				// The entry must parse as a nonzero int. "0" is rejected, "-5" passes, and an
				// entry with surrounding spaces such as " 12" fails to parse, as does any number
				// beyond int range. Every rejection shows strings[1] and returns false.
				int niban = Integer.parseInt(bcknum);	//presumiblemente verifica que sea numero
				if(niban == 0)				//El banco 0 no es valido
					throw new NumberFormatException(); 
			} catch(NumberFormatException nfe) {
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[1]));
				return false;			
			}			
			// The text is stored exactly as typed, not the parsed number, so "007" is saved as
			// "007".
			SessionContext.getInstance().set(strings[0], bcknum);
		} else {
			// The default bank id is stored as is, with none of the checks applied to typed input.
			SessionContext.getInstance().set(strings[0], printhelp.getDefaultBankID());
		}

		return true;
	}
	
	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close() {
	}
	
	public String getAuthorization(String pParameters) {
		return BusinessObjectHelper.getAuthorization(this, pParameters);
	}
	
	public int getProperties() {
		return 1;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	public boolean open() {
		return true;
	}
	
	private static char[] toChars(String str) {
		char[] blob = str.toCharArray(); 
		if(blob.length == 1) 
			blob[0] ^= '\u0025';
		return blob;
	}

	private static String decode(char[] blob) {
		int len = blob.length;
		for(int i=0; i<len; i++) {
			switch (i%5) {
			case 0: blob[i] ^= 0x6A; break;
			case 1: blob[i] ^= 0x14; break;
			case 2: blob[i] ^= 0x47; break;
			case 3: blob[i] ^= 0x10; break;
			default: blob[i] ^= '\u0025';
			}
		}
		return (new String(blob)).intern();
	}

}
