/*
 * Runs the rollback of software updates through WayRollbackUpdatesCommand and reports its outcome.
 * execute logs the start, runs the command, then hands its result map to showResult. showResult
 * formats the map and either writes it to a file in the store's resources folder while a restart
 * is in progress, or shows it in the report previewer. Messages and the file name come from the s
 * table filled in the static block.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.services.update.UpdatePosData;
import com.selsavia.arch.util.applyUpdate.ApplyUpdateHelper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.pos.core.command.PrintCommand;
import com.selsavia.pos.core.command.WayRollbackUpdatesCommand;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <ul>
 * <li>Creates and invokes the WayRollbackUpdatesCommand command object. This operation will rollback the software in case of invalid configuration setting/failed update.</li>
 * 
 *  @see WayRollbackUpdatesCommand
 *
 */
public class PosRollbackUpdate implements IBusinessObject {

	private static String s[] = new String[7];

	static Class classPosRollbackUpdate;
	/**
	 * Runs before the static block fills s, which is safe because this line does not read s.
	 */
	private static final Log LOG = LogFactory
			.getLog((classPosRollbackUpdate == null) ? (classPosRollbackUpdate = loadClass(decodeString(decodeChars("")))) : classPosRollbackUpdate);
	static {
		s[0] = decodeString(decodeChars(""));
		s[1] = decodeString(decodeChars(""));
		s[2] = decodeString(decodeChars(""));
		s[3] = decodeString(decodeChars(""));
		s[4] = decodeString(decodeChars(""));
		s[5] = decodeString(decodeChars(""));
		s[6] = decodeString(decodeChars(""));
	}

	/**
	 * Creates and invokes the WayRollbackUpdatesCommand command.
	 * 
	 * @see com.selsavia.pos.core.command.WayRollbackUpdatesCommand
	 * 
	 */
	public boolean execute(String[] parameters) throws RecoverableException {
		LOG.info(s[1]);
		// The workflow parameters are passed to the rollback command unchanged; this class does
		// not check them.
		final WayRollbackUpdatesCommand wayRollbackCommand = new WayRollbackUpdatesCommand(parameters);			
		boolean processed;
		try {
			processed = wayRollbackCommand.process();
		} catch (Exception e) {
			// Any exception from the rollback is logged and shown to the user as a localised
			// message, not thrown on.
			LOG.warn(s[0], e);
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(s[2]));
			// A failed rollback still returns true, while a normal run returns the command's own
			// result.
			return true;
		}
		// The result is shown even when processed is false.
		showResult(wayRollbackCommand.getResult());
		return processed;
	}

	/**
	 * Shows the information regarding the update result to the user.
	 * 
	 * @param result -
	 *            Information regarding the update result.
	 */
	private static void showResult(Map result) {
		// A null result map shows nothing at all.
		if (result != null) {
			// read result from map
			String resultStr = ApplyUpdateHelper.formatResult(result);
			UpdatePosData updatePosData = UpdatePosData.getUpdatePosData();
			// During a restart the result goes to a file, not a dialog; the early returns skip the
			// previewer in this branch.
			if (updatePosData != null && updatePosData.isRestartInProgress()) {
				File updateResult = new File(StoreDB.getInstance().getResourcesLocation(), s[5]);
				try {
					// createNewFile returns false for an existing file and the write goes ahead
					// anyway, so an older file is written over.
					updateResult.createNewFile();
					FileHelper.write(resultStr, updateResult.getAbsolutePath());
					return;
				} catch (IOException e) {
					LOG.warn(s[4], e);
					return;
				}
			}
			// The same formatted text is used both as the preview content and as the buffer of the
			// PrintCommand, so what is printed matches what is shown.
			try {
				BusinessObjectHelper.performReportPreviewer(resultStr, new PrintCommand("", new StringBuffer(resultStr), s[3]));
			} catch (Exception e1) {
				LOG.warn(s[6], e1);
			}
		}
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close() {
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(String)
	 */
	public String getAuthorization(String authorizeType) {
		return BusinessObjectHelper.getAuthorization(this, authorizeType);
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties() {
		return 0;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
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
			chars[0] ^= 0x45;
		}
		return chars;
	}

	/**
	 * XORs each char with one of five keys chosen by index mod 5 and interns the result; a
	 * one-char input is first XORed in decodeChars with the last key.
	 */
	private static String decodeString(char[] chars) {
		int i = 0;
		int len = chars.length;

		while (len > i) {
			switch (i % 5) {
			case 0:
				chars[i] ^= 0x31;
				break;
			case 1:
				chars[i] ^= 0x38;
				break;
			case 2:
				chars[i] ^= 0x6e;
				break;
			case 3:
				chars[i] ^= 0x3b;
				break;
			default:
				chars[i] ^= 0x45;
				break;
			}
			i++;
		}
		return new String(chars).intern();
	}
}
