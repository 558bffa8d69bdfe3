/*
 * Issues a skim warning through BusinessObjectHelper and takes no parameters, as enforced by the
 * count check. It returns true only when the POS is in sale mode. Otherwise it shows the message
 * for MESSAGE_KEY in a modal dialog and returns false, without performing any warning.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosDoSkimWarning implements IBusinessObject {

// encoded message key, decoded at class load
private static final String MESSAGE_KEY = decode(toChars(""));

private final static Log log = LogFactory.getLog(PosDoSkimWarning.class);

public boolean open() {
	return true;
}

public boolean execute(final String[] parameters) throws RecoverableException {
	ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 0);
	
	if (BusinessObjectHelper.isPOSInSaleMode()) {
		BusinessObjectHelper.performSkimWarning();
		return true;
	} else {
		BusinessObjectHelper.getSynchronousUi().showMessageDialog(
			I18nMessage.getInstance().getTextMessage(MESSAGE_KEY));
		return false;
	}
}

public void close() {
}

public int getProperties() {
	return 1;
}

public String getAuthorization(final String professionCode){
	return BusinessObjectHelper.getAuthorization(this, professionCode );
}

/**
 * A one-character string has its single character XORed with a constant before decode applies the
 * positional keys.
 */
private static char[] toChars(final String s) {
	final char[] cs = s.toCharArray();
	if (cs.length == 1) {
		cs[0] ^= 8;
	}
	return cs;
}

/**
 * Each character is XORed with the key for its position modulo 5, and the result is interned.
 */
private static String decode(final char[] cs) {
	for (int i = 0; i < cs.length; i++) {
		int key;
		switch (i % 5) {
			case 0:
				key = 18;
				break;
			case 1:
				key = 108;
				break;
			case 2:
				key = 55;
				break;
			case 3:
				key = 69;
				break;
			default:
				key = 8;
				break;
		}
		cs[i] = (char) (cs[i] ^ key);
	}
	return new String(cs).intern();
}
}
