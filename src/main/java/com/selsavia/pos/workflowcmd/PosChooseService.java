/*
 * Looks up live services matching a prefix given in the first parameter, lets the operator pick
 * one, and stores the chosen id unchanged in the session variable named by the second parameter.
 * Unlike the KVS chooser, ids are neither queried nor relabelled before they are shown. When the
 * third parameter is true, the choice is echoed on the asynchronous UI as its ServiceKey prefix
 * plus id number.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;

/**
 * Muestra una lista de servicios y pide que el usuario cancele o elija uno.
 * El servicio elegido es asignado a una variable de sesión.
 *[prefijo del servicio] [variable] [booleano para mostrar el servicio seleccionado]
 */
public class PosChooseService  implements IBusinessObject{

	/**
	 * Message key for the chooser title, resolved through I18nMessage on every run.
	 */
	private static String chooserTitle = decodeString(decodeChars(""));

    public boolean execute(String[] parameters) throws RecoverableException {
    	// All three parameters are required before any lookup happens.
    	ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 3);
    	String servicePrefix = ParameterAssertionHelper.parseToString(parameters, PARAM_SERVICE);
		final String varName = ParameterAssertionHelper.parseToString(parameters, PARAM_VARIABLE);
    	boolean showMessage = ParameterAssertionHelper.parseToBoolean(parameters, PARAM_SHOW_MESSAGE);
		// Obtiene todos los servicios disponibles con el prefijo dado

		final String myId = BusinessObjectHelper.getRegister().getPosId();
		final String[] services = CommManager.getAliveServiceIds(myId, servicePrefix, 250);

		final String selected = BusinessObjectHelper.getSynchronousUi().showElementChooser(I18nMessage.getInstance().getTextMessage(chooserTitle), services);
		// A null selection returns false without touching the session.
		if (selected != null) {
			SessionContext.getInstance().set(varName, selected);
			if (showMessage) {
				// The echo reads the first three characters of the stored id to find the
				// ServiceKey, so an id shorter than three characters throws here, after the
				// session value has already been set.
				ServiceKey ref = ServiceKey.getRef(selected.substring(0, 3));
				BusinessObjectHelper.getAsynchronousUi().showMessageText(ref.getPrefix() + " " + ServiceKey.getIdNumber(selected));
			}
			return true;
		}
		return false;
    }

    public boolean open() {
        return true;
    }

    public void close() { }

    public int getProperties() {
        return 1;
    }

    public String getAuthorization(String command) {
        return BusinessObjectHelper.getAuthorization(this, command);
    }

    // Reverses the XOR encoding of the string constants.
    private static char[] decodeChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x7e;
        }
        return chars;
    }

    /**
     * A one-character input has already had the extra XOR with 0x7e. Each character is then XORed
     * with five keys that cycle by index modulo 5, and the result is interned.
     */
    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 126;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Parameter positions: service prefix, session variable name, and show-message flag.
     */
    private static final int PARAM_SERVICE = 0;
    private static final int PARAM_VARIABLE = 1;
    private static final int PARAM_SHOW_MESSAGE = 2;
}
