/*
 * Checks whether a manager may authorize a workflow step. It reads the required security level
 * from the store configuration, using the first parameter as the key. It then asks for a manager
 * identifier and a password and compares the manager's security level with that requirement. A
 * static flag makes the audit-mode notice appear once per class load.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.pos.core.crew.CrewMember;
import com.selsavia.way.presentation.UiConnector;

public class BOGetAuthorization implements IBusinessObject {

    /**
     * Shared by all instances and set on the first execute call, whatever the audit mode is.
     */
    private static boolean hasAdvisedAuditMode = false;

	/**
	 * Entry 3 is the configuration section and entries 0, 1, 2 and 4 are message keys; entry 5 is
	 * shown as it stands.
	 */
	private static final String[] messages = new String[] {
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars("")),
		decode(toChars(""))
    };

	/* (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
	 */
	public boolean execute(String[] parameters)
		throws RecoverableException {
        warnAuditModeOnce();
		String levelParam =
			StoreDB.getInstance().getConfig().getParameter(
				messages[3],
				parameters[0]);
		String managerTill =
			UiConnector.askUserInput(
				"",
				I18nMessage.getInstance().getTextMessage(
					messages[1],
					new String[] { "" }),
				"");
		// An empty answer means the operator cancelled, so the step fails without creating a
		// manager.
		if (managerTill.equals(""))
			return false;
		CrewMember x = CrewMember.createManager(managerTill);
		// The register receives whatever createManager returned, including null, before the null
		// check below.
		SystemHelper.getWayRegister().setManager(x);
		if (x != null) {
			String passw =
				UiConnector.askUserPassword(
					I18nMessage
						.getInstance()
						.getTextMessage(messages[4]),
					I18nMessage
						.getInstance()
						.getTextMessage(
							messages[0],
							new String[] { "" }));
			if (passw.equals(""))
				return false;
			else if (x.login(passw)) {
				// A manager at level 5 against a configured 3 passes; a configured value that is
				// not a number makes Integer.parseInt throw NumberFormatException.
				return (x.getSecurityLevel() >= Integer.parseInt(levelParam));
			} else {
				UiConnector.showMessageDialog(
					I18nMessage.getInstance().getTextMessage(
						messages[2]),
					true);
				return false;
			}
		} else
			return false;
	}
	/**
	 * Parses the given value, returning -696969 if it is not a number.
	 */
	private int parseIntOrDefault(String levelParam) {
		int retInt = -696969;
		try {
			// Catching Exception also covers a null argument, which Integer.parseInt rejects with
			// NumberFormatException.
			retInt = Integer.parseInt(levelParam);
		} catch (Exception e) {
		}
		return retInt;
	}
    /**
     * Shows the account audit mode notice only once.
     */
    private void warnAuditModeOnce() {
        if (!hasAdvisedAuditMode) {
            hasAdvisedAuditMode = true;
            if (Loader.isOnAccountAuditMode()) UiConnector
                    .showMessageDialog(messages[5], true);
        }
    }

	public boolean open() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close() {
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(java.lang.String)
	 */
	public String getAuthorization(String command) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties() {
		return 1;
	}


	/**
	 * Converts an encoded string to its characters.
	 */
	private static char[] toChars(String o) {
		char[] s = o.toCharArray();
		if (s.length == 1) s[0]^=78;
		return s;
	}

	/**
	 * Decodes the given characters with a rotating XOR key.
	 */
	private static String decode(char[] s) {
		int n = s.length;
		for (int i = 0;n>i;i++) {
			// The key repeats every five characters, so index 7 uses 116; a one-character input
			// was first XORed with 78 by toChars.
			s[i] = (char) (s[i] ^ (new int[]{32, 5, 116, 18, 78})[i % 5]);
		}
		return new String(s).intern();
	}

}
