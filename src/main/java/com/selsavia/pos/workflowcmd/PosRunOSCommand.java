/*
 * Runs an operating-system command taken from the workflow parameters. By default it returns as
 * soon as the process has started. When the second parameter equals strings[2], ignoring case, it
 * waits and succeeds only on exit code 0. Any failure is logged, shown to the user and reported as
 * false.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosRunOSCommand implements IBusinessObject {

	static Class classPosRunOSCommand;
	private static final Log LOG = LogFactory
			.getLog((classPosRunOSCommand == null) ? (classPosRunOSCommand = loadClass(decodeString(decodeChars("")))) : classPosRunOSCommand);

	private static final int PARAM_OS_COMMAND = 0;
	private static final int PARAM_WAIT_FINISH = 1;

	private static final String strings[] = new String[4];
	static {

		strings[0] = decodeString(decodeChars(""));
		strings[1] = decodeString(decodeChars(""));
		strings[2] = decodeString(decodeChars(""));
		strings[3] = decodeString(decodeChars(""));
	}

	@Override
	public boolean execute(String[] parameters) throws RecoverableException {
		ParameterAssertionHelper.validateMinimumIncomingParameters(parameters,
				1);

		final String osCommand = ParameterAssertionHelper.parseToString(
				parameters, PARAM_OS_COMMAND);
		// A missing second parameter means "do not wait"; any value other than strings[2] also
		// means "do not wait".
		boolean run = (parameters.length > 1) ? strings[2]
				.equalsIgnoreCase(parameters[PARAM_WAIT_FINISH]) : false;

		boolean executed = true;
		try {
			// Runtime.exec(String) splits the command on whitespace and starts it directly,
			// without a shell, so shell syntax such as pipes is not interpreted.
			Process process = Runtime.getRuntime().exec(osCommand);
			if (run) {
				// waitFor blocks the calling thread until the process ends; an exit code of 3, for
				// example, makes the result false.
				int i = process.waitFor();
				executed = i == 0;
			}
		} catch (Throwable e) {
			LOG.fatal(strings[1] + parameters[0] + strings[3], e);
			executed = false;
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance()
					.getTextMessage(strings[0], new Object[] { parameters[0] }));
		}

		// Without waiting, true only means that the process started, not that it succeeded.
		return executed;
	}

	@Override
	public void close() {
	}

	@Override
	public String getAuthorization(String authorizeType) {
		return BusinessObjectHelper.getAuthorization(this, authorizeType);
	}

	@Override
	public int getProperties() {
		return 1;
	}

	@Override
	public boolean open() {
		return true;
	}

	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static char[] decodeChars(String str) {
		char[] chars = str.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0x75;
		}
		return chars;
	}

	private static String decodeString(char[] chars) {
		int i = 0;
		int len = chars.length;

		while (len > i) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x19;
				break;
			case 1:
				chars[i] ^= 0x48;
				break;
			case 2:
				chars[i] ^= 0x5f;
				break;
			case 3:
				chars[i] ^= 0x62;
				break;
			default:
				chars[i] ^= 0x75;
				break;
			}
			i++;
		}
		return new String(chars).intern();
	}
}
