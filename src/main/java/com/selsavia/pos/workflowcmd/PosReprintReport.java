/*
 * Checks the parameters of a reprint request and answers with a boolean. At least one parameter is
 * required. The first one, the kind, is compared with two values decoded at class load, and two
 * cases are rejected. Every other request returns true.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Imprime una copia de un reporte guardado con anterioridad.
 */
public class PosReprintReport implements IBusinessObject {
	private static final Log LOG = LogFactory.getLog(PosReprintReport.class);

	private static String[] strings = { 
		PosReprintReport.decode(toChars("")),
		PosReprintReport.decode(toChars("")) 
	};

	/**
	 * 
	 * Parametros:
	 * The report kind, optionally followed by a second parameter.  <br>
	 * @param pParameters kind[ second parameter]<br>
	 * @throws RecoverableException
	 */
	public boolean execute(String[] pParameters) throws RecoverableException {
		ParameterAssertionHelper.validateMinimumIncomingParameters(pParameters,1);
		String sKind = ParameterAssertionHelper.parseToString(pParameters,	0);
		String sAltEvent = null;
		// Rejected cases are a kind equal to strings[0] with any number of parameters, or a kind
		// equal to strings[1] with only one parameter. For example, strings[1] followed by a
		// second value passes.
		if (sKind.equals(strings[0]) || (sKind.equals(strings[1]) && pParameters.length < 2))
			return false;
		if (pParameters.length >= 2)
			sAltEvent = ParameterAssertionHelper.parseToString(pParameters, 1);
		return true;
	}

	public void close() {
	}

	public int getProperties() {
		return (1);
	}
	
	public String getAuthorization(String pParameters) {
		return BusinessObjectHelper.getAuthorization(this, pParameters);
	}

	public boolean open() {
		return true;
	}
	
	private static char[] toChars(String str) {
		char[] blob = str.toCharArray(); 
		if(blob.length == 1) 
			blob[0] ^= '\u001B';
		return blob;
}

	private static String decode(char[] blob) {
		int len = blob.length;
		for(int i=0; i<len; i++) {
			switch (i%5) {
			case 0: blob[i] ^= 0x5D; break;
			case 1: blob[i] ^= 0x44; break;
			case 2: blob[i] ^= 0x51; break;
			case 3: blob[i] ^= 0x73; break;
			default: blob[i] ^= '\u001B';
			}
		}
		return (new String(blob)).intern();
	}

}
