/*
 * Lets the operator pick one of the live services found under a fixed key, then stores that
 * service's reference in the session variable named by the first parameter. Each live id is
 * queried with KvsQueryInfoCommand. When the query succeeds, the id is rewritten into a display
 * label that includes the service's reported name. The labels are sorted by their numeric part and
 * offered in the synchronous chooser. The chosen label is split back into a ServiceKey prefix and
 * number to find the reference, and the second parameter decides whether the label is also shown
 * as an asynchronous message.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.command.KvsQueryInfoCommand;

import java.util.Arrays;
import java.util.Comparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosChooseKVS implements IBusinessObject {

    private static final Log LOG = LogFactory.getLog(PosChooseKVS.class);


    public boolean execute(String[] parameters) throws RecoverableException {
        ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 2);
        final String varName = ParameterAssertionHelper.parseToString(parameters, PARAM_VARIABLE);
        boolean showMessage = ParameterAssertionHelper.parseToBoolean(parameters, PARAM_SHOW_MESSAGE);
        final String str =
            BusinessObjectHelper.getRegister().getPosId();
        // Obtiene todos los servicios KVS que pueden responder
        final String[] aliveServicesIds =
            CommManager.getAliveServiceIds(str, strings[1], 250);

        String posId = SystemHelper.getRegister().getPosId();
        KvsQueryInfoCommand queryInfoCommand = null;
        // MOSTRAR LISTA
        // buscar info de cada kvs
        for (int a = 0; a < aliveServicesIds.length; a++) {
            queryInfoCommand =
                new KvsQueryInfoCommand(posId, aliveServicesIds[a]);
            if (queryInfoCommand.process()) {
                // incluye el nombre
                final String[] info = queryInfoCommand.getInfo();
                // The label keeps the first three characters, then a space, then the rest parsed
                // as an integer, which drops leading zeros, then strings[3] and the second info
                // field. An id with prefix ABC and digits 007 becomes ABC 7 followed by the name.
                // The rest must be numeric or parseInt throws.
                aliveServicesIds[a] = aliveServicesIds[a].substring(0, 3) + " " + Integer.parseInt(aliveServicesIds[a].substring(3)) + strings[3] + info[1];
            } else {
                // A failed query leaves that id unchanged in the array, so the chooser still lists
                // it, without a name.
                LOG.warn(strings[0] + aliveServicesIds[a]);
            }

            if (BusinessObjectHelper.debugFlag) {
                break;
            }
        }
        // Sorts the same array that goes to the chooser, in place, by the integer the comparator
        // reads after the three-character prefix.
        Arrays.sort(aliveServicesIds, new ServiceComparator());
        final String kvsServiceId = BusinessObjectHelper.getSynchronousUi().showElementChooser(I18nMessage.getInstance().getTextMessage(strings[2]), aliveServicesIds);

        if (kvsServiceId == null) {
            // A null choice returns false and leaves the session variable untouched.
            return false;
        }


       final ServiceKey keyRef = ServiceKey.getRef(kvsServiceId.substring(0, 3));
       String i = kvsServiceId.substring(3, kvsServiceId.indexOf(""));
       // The label's first three characters pick the ServiceKey, and the trimmed number picks
       // which of its services is stored as the reference.
       final String ref = keyRef.getService(Integer.parseInt(i.trim()));
       SessionContext.getInstance().set(varName, ref);
       if (showMessage) {
           // The operator sees the full label, including the name, not the stored reference.
           BusinessObjectHelper.getAsynchronousUi().showMessageText(kvsServiceId);
       }

        return true;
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

	/**
	 * Orders labels by the number after the three-character prefix, subtracting one value from the
	 * other.
	 */
	private final class ServiceComparator implements Comparator {
		public int compare(Object p_a, Object p_b) {
			String a = (String) p_a;
			String b = (String) p_b;
			int num1 = Integer.parseInt(a.substring(3, a.indexOf("")).trim());
			int num2 = Integer.parseInt(b.substring(3, b.indexOf("")).trim());
			return num1 - num2;
		}
	}

    // Reverses the XOR encoding of the string constants.
    private static char[] decodeChars(String s) {
        // Only a one-character input gets the extra XOR with 0x2d. decodeString then XORs each
        // character with five keys that cycle by index modulo 5, and interns the result.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x2d;
        }
        return chars;
    }

    private static String decodeString(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 116;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 101;
                    break;
                default:
                    key = 45;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private static final int PARAM_VARIABLE = 0;
    private static final int PARAM_SHOW_MESSAGE = 1;
    /**
     * Index 0 starts the failed-query warning, 1 is the service key searched, 2 is the chooser
     * title key and 3 is the separator placed before the service name.
     */
    private static String[] strings = new String[]{
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars(""))};

}
