/*
 * Handles a workflow request to lock, unlock or force-unlock COD on other POS nodes. execute reads
 * the command and an optional target POS id, and processRequest turns these into a list of target
 * nodes. With no target, the list is every member of the used service named strings[2]; one
 * special target value only settles the COD routing session. Each node in the list then gets one
 * core command built from this register's POS id and the node id. Results and any locked POS are
 * kept in SessionContext under keys from the strings table.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.command.CodForcedUnlockCommand;
import com.selsavia.pos.core.command.CodLockCommand;
import com.selsavia.pos.core.command.CodUnlockCommand;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosRequestCodCmd implements IBusinessObject {

	/**
	 * Assigned in the static block, after the strings table is filled, so logging works only once
	 * class initialisation has finished.
	 */
	private static final Log LOG;

	/**
	 * processRequest compares codCommand with each of these in turn using equals, so a command
	 * that matches none of them sends nothing and the result stays false.
	 */
	private final static String COD_LOCK = decodeString(decodeChars(""));
	private final static String COD_UNLOCK = decodeString(decodeChars(""));
	private final static String COD_FORCED_UNLOCK = decodeString(decodeChars(""));

	private final static int PARAM_COD_COMMAND = 0;
	private final static int PARAM_COD_TARGET = 1;
	static Class classPosRequestCodCmd;
	// Encoded message texts, session keys and the service name
	private static String[] strings = new String[8];
	static {
		strings[0] = decodeString(decodeChars(""));
		strings[1] = decodeString(decodeChars(""));
		strings[2] = decodeString(decodeChars(""));
		strings[3] = decodeString(decodeChars(""));
		strings[4] = decodeString(decodeChars(""));
		strings[5] = decodeString(decodeChars(""));
		strings[6] = decodeString(decodeChars(""));
		strings[7] = decodeString(decodeChars(""));
		// The Class object is loaded once through loadClass and kept in classPosRequestCodCmd; a
		// lookup failure surfaces as NoClassDefFoundError and stops class initialisation.
		LOG = LogFactory.getLog((classPosRequestCodCmd == null) ? (classPosRequestCodCmd = loadClass(decodeString(decodeChars("")))) : classPosRequestCodCmd);
	}

	/**
	 * Execute request lock/unlock COD command for the specific POS.
	 *
	 * @param parameters
	 *            [0] COD lock/unlock command
	 * 			  [1] Target POS id
	 */
	@Override
	public boolean execute(String[] parameters)	throws RecoverableException {
		// Only the command is required; the target index is read only when a second parameter is
		// present, so a one-element array means "all service members".
		ParameterAssertionHelper.validateMinimumIncomingParameters(parameters, 1);

		final String codCommand = ParameterAssertionHelper.parseToString(parameters, PARAM_COD_COMMAND);
		String pos = null;
		if (parameters.length > 1) {
			pos = ParameterAssertionHelper.parseToString(parameters, PARAM_COD_TARGET);
		}

		return processRequest(codCommand, pos);
	}

	private boolean processRequest(final String codCommand, String pos) {

		boolean executed = false;
		String posNodes[] = null;
		// A null target fans out to every member of the used service; an empty member list leaves
		// posNodes empty, the loop never runs and the method returns false.
		if (pos == null) {
			final UsedService usedService = NewPOS.getInstance().getService().getUsedServices()
					.getUsedService(strings[2]);
			if (usedService != null && usedService.getMember() != null) {
				posNodes = new String[usedService.getMember().size()];
				final ServiceKey serviceKey = ServiceKey.getRef(strings[2]);
				for (int i = 0; i < usedService.getMember().size(); i++) {
					// Each member name is turned into a service key and then into the POS id that
					// the core commands take.
					String serviceId = serviceKey.getKey(((Member) usedService.getMember().get(i)).getName());
					posNodes[i] = serviceKey.getId(serviceId);
				}
			} else {
				// A missing service or member list cannot be fanned out, so the user is told and
				// nothing is sent.
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(strings[0]);
				return false;
			}
		} else {
			// This target sends no command; it only pushes the stored session value to the COD
			// routing session when no transaction is running, then clears it, and always reports
			// success.
			if (pos.equals(strings[4])) {
				if (SessionContext.getInstance().get(strings[5]) != null
					&& !BusinessObjectHelper.isCurrentTransactionInProgress()) {
					// Update the COD usage session for the POS
					BusinessObjectHelper.updateCODRoutingSession(SessionContext
									.getInstance().get(strings[5])
									+ "");
					BusinessObjectHelper.removeSessionProperty(strings[5], true);
				}
				return true;
			}
			posNodes = new String[] { pos };
		}

		// executed is overwritten on each pass, so the result is that of the last node; for nodes
		// A and B where A succeeds and B fails, false is returned. A node that throws leaves the
		// earlier value unchanged.
		for (int i = 0; i < posNodes.length; i++) {
			try {
				if (codCommand.equals(COD_LOCK)) {
					final CodLockCommand codLockCmd = new CodLockCommand(BusinessObjectHelper.getRegister().getPosId(), posNodes[i]);
					executed = codLockCmd.process();
					if (executed) {
						SessionContext.getInstance().remove(strings[7]);
					} else {
						// A refused lock stores the POS that holds the lock, and a later
						// successful lock clears it again.
						SessionContext.getInstance().set(strings[7], codLockCmd.getLockedPOS());
					}
				}
				if (codCommand.equals(COD_UNLOCK)) {
					final CodUnlockCommand codUnlockCmd = new CodUnlockCommand(BusinessObjectHelper.getRegister().getPosId(), posNodes[i]);
					executed = codUnlockCmd.process();
					// The routing-session update runs after the unlock call for each node,
					// whatever that node's result was.
					if (SessionContext.getInstance().get(strings[5]) != null
						&& !BusinessObjectHelper.isCurrentTransactionInProgress()) {
						// Update the COD usage session for the POS
						BusinessObjectHelper.updateCODRoutingSession(SessionContext
									.getInstance().get(strings[5])
									+ "");
						BusinessObjectHelper.removeSessionProperty(strings[5], true);
					}
				}
				if (codCommand.equals(COD_FORCED_UNLOCK)) {
					final CodForcedUnlockCommand codForcedUnlockCmd = new CodForcedUnlockCommand(BusinessObjectHelper.getRegister().getPosId(), posNodes[i]);
					executed = codForcedUnlockCmd.process();
				}
			} catch (final MessagingException e) {
				LOG.warn(strings[6] + codCommand + strings[3]+ posNodes[i] + "", e);
			} catch (final RecoverableException e) {
				LOG.warn(strings[1] + codCommand + strings[3] + posNodes[i] + "", e);
			}
		}

		return executed;
	}

	@Override
	public void close() {
	}
	public String getAuthorization(String authorizeType) {
		return BusinessObjectHelper.getAuthorization(this, authorizeType);
	}
	public int getProperties() {
		return 1;
	}
	public boolean open() {
		return true;
	}

	 /**
	  * Turns the checked ClassNotFoundException into an Error so that it can be thrown from a
	  * static initialiser.
	  */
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
			chars[0] ^= 0x71;
		}
		return chars;
	}

	/**
	 * Each char is XORed with one of five keys picked by its index mod 5, and the result is
	 * interned; decodeChars first XORs a one-char array with the last key.
	 */
	private static String decodeString(char[] chars) {
		int i = 0;
		int len = chars.length;

		while (len > i) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x24;
				break;
			case 1:
				chars[i] ^= 0x12;
				break;
			case 2:
				chars[i] ^= 0x7;
				break;
			case 3:
				chars[i] ^= 0x4d;
				break;
			default:
				chars[i] ^= 0x71;
				break;
			}
			i++;
		}
		return new String(chars).intern();
	}
}
