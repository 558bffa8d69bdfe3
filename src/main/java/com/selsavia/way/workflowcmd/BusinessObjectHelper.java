/*
 * Static helpers for POS workflow commands. performReportPrint shows a print preview (forced while
 * the current service is in simulation) and then saves the text, runs the print command or accepts
 * a cancel, reporting progress through UiConnector. The business-day helpers scan the controlled
 * POS nodes, pick the smallest business day and ask the user when the nodes disagree. before and
 * after build script function names from the business object's class name and run them through
 * NPSProcessor, treating one error key as "no script". The public controlFlag changes the flow of
 * several methods by skipping early returns, so later steps also run.
 */
package com.selsavia.way.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.recoverable.ScriptException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.messaging.ActionCommandInterface;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.ui.UiRequest;
import com.selsavia.way.command.PrintCommand;
import com.selsavia.way.core.NodeInformation;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class BusinessObjectHelper {
	static Class boOpenAllPosClass;
	/**
	 * Return type passed to every script call; it is loaded from msg[13] on the first script call
	 * and then reused.
	 */
	static Class booleanClass;
	private static final Log LOG;
	/**
	 * Public and mutable; performReportPrint, getBusinessDayToClose and after each branch on it,
	 * as described at those methods.
	 */
	public static boolean controlFlag = false;
	/**
	 * Suffix appended to every script function name built by before and afterEvent.
	 */
	private static final String BEFORE_LAST_SCRIPT;
	private static String msg[] = new String[18];
	static {
		BEFORE_LAST_SCRIPT = decode(toChars(""));
		msg[0] = decode(toChars(""));
		msg[1] = decode(toChars(""));
		msg[2] = decode(toChars(""));
		msg[3] = decode(toChars(""));
		msg[4] = decode(toChars(""));
		msg[5] = decode(toChars(""));
		msg[6] = decode(toChars(""));
		msg[7] = decode(toChars(""));
		msg[8] = decode(toChars(""));
		msg[9] = decode(toChars(""));
		msg[10] = decode(toChars(""));
		msg[11] = decode(toChars(""));
		msg[12] = decode(toChars(""));
		msg[13] = decode(toChars(""));
		msg[14] = decode(toChars(""));
		msg[15] = decode(toChars(""));
		msg[16] = decode(toChars(""));
		msg[17] = decode(toChars(""));
		LOG = LogFactory.getLog(
				boOpenAllPosClass == null ? boOpenAllPosClass = loadClass(decode(toChars("")))
						: boOpenAllPosClass);
	}
	/**
	 * Set to zero by the last static block.
	 */
	public static final BigDecimal ZERO;

	public static boolean performReportPreviewer(String text, ActionCommandInterface command) {
		return performReportPrint(text, command, true);
	}
	public static boolean performReportPrint(
		String text,
		ActionCommandInterface command,
		boolean previewPrint,
		boolean errorPrint) {
		// Snapshot of controlFlag for this call: when it is true, the early returns below are
		// skipped, so the later steps of the chosen branch and the checks after it also run.
		boolean isCode = controlFlag;

		boolean success = false;
		String[] result = null;
		// In simulation mode for the current service, the preview is always shown, even when the
		// caller asked to print directly.
		if (!previewPrint) {
			if (SimulatorHelper.getInstance().getDynamicMode().isOnSimulation(
				WayController.getInstance().getServiceName())) {
					previewPrint = true;
			}
		}
		if (previewPrint) {
			// Printer control characters are removed only for display; saving and printing use the
			// original text.
			result = UiConnector.showPrintPreview(NPSProcessor.cleanPrinterControlChar(text));
		} else {
			// Without a preview, a synthetic "print" choice sends the flow straight into the print
			// branch.
			result = new String[] { UiRequest.PREVIEW_PRINT, null };
		}
		if (result[0].equals(UiRequest.PREVIEW_SAVE)) { //save scenario.
			String outputFileName = result[1];
			try {
				UiConnector.showMessage(
					I18nMessage.getInstance().getTextMessage(msg[0]));
				FileHelper.write(text, outputFileName);
				success = true;
			} catch (Throwable e) {
				LOG.error(msg[4], e);
				if (errorPrint)
					UiConnector.showMessageDialog(
						I18nMessage.getInstance().getTextMessage(
							msg[1],
							new Object[] { outputFileName, e.getMessage()}),
							true);
				// A failed save returns false at this point unless controlFlag is set.
				if (!isCode) return success;
			}
		}

		if (result[0].equals(UiRequest.PREVIEW_PRINT)) { //print scenario.
			// A PrintCommand is told to force the job before it is processed.
			if (command instanceof PrintCommand) { //force print job.
				((PrintCommand) command).setForcePrint(true);
			}
			UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(msg[5]));
			try {
				// Any exception from process counts as failure and is not logged here.
				success = command.process();
			} catch (Exception e) {
				success = false;
			}
			if (success) {
				if (command instanceof PrintCommand) {
					UiConnector.showMessage(
						I18nMessage.getInstance().getTextMessage(
							msg[2],
							new String[] { ((PrintCommand) command).getPrinterName()}));
					if (!isCode) return success;
				}
				UiConnector.showMessage("");
				if (!isCode) return success;
			}
			// Failure reporting: the status message is cleared, a dialog is shown if errorPrint is
			// set, and otherwise the message is logged.
			UiConnector.clearMessage();
			if (errorPrint) {
				UiConnector.showMessageDialog(
					I18nMessage.getInstance().getTextMessage(msg[3]),
					true);
				if (!isCode) return success;
			}
			LOG.error(I18nMessage.getInstance().getTextMessage(msg[3]));
			if (!isCode) return success;
		}
		// A cancelled preview counts as success.
		if (result[0].equals(UiRequest.PREVIEW_CANCEL)) {
			success = true;
			UiConnector.showMessage("");
		}
		return success;
	}
	/**
	 * True if any controlled node has a status other than 5 and -1; with no nodes the result is
	 * false.
	 */
	public static boolean isThereAnyOpenedNode() {
		Iterator it = WayController.getInstance().getAllControlledPOS();
		while(it.hasNext()){
			NodeInformation n = (NodeInformation) it.next();
			if (n.getPosCurrentStatus() != 5 && n.getPosCurrentStatus() != -1)
				return true;
	
		}
		return false;
		
	}
	public static boolean performReportPrint(
		String text,
		ActionCommandInterface command,
		boolean previewPrint) {
		// This overload always shows error dialogs.
		return performReportPrint(text, command, previewPrint, true);
	}
	public static String askBusinessDay() {
		return askBusinessDay(new Date());
	}
	/**
	 * The prompt is prefilled with date in the store's format without separators. The method
	 * returns "" on empty input, on input longer than that format, on an invalid date or on any
	 * exception; otherwise it returns the date reformatted with the msg[7] mask.
	 */
	public static String askBusinessDay(Date date) {
		String businessDay = "";
		try {
			String format =
				DateWrapper.removeMaskSeparators(
					StoreDB
						.getInstance()
						.getStoreProfile()
						.getLocalization()
						.getDateFormat());
			String input =
				UiConnector.askUserInput(
					"",
					I18nMessage.getInstance().getTextMessage(msg[6]),
					DateWrapper.formatDate(format, date));
			if (input.length() == 0)
				return businessDay;
			if (input.length() > format.length())
				return businessDay;
			if (DateWrapper.isValidDate(input, format))
				businessDay = DateWrapper.format(input, format, msg[7]);
		} catch (Exception e) {
		}
		return businessDay;
	}

	/**
	 * Considers nodes whose status is not 5 and is at least 1; when controlFlag is set, any status
	 * other than 5 qualifies, but only the first such node is read.
	 */
	public static String getBusinessDayToClose() {
		boolean z = controlFlag;
		Iterator it = WayController.getInstance().getAllControlledPOS();
		String businessDay = null;
		String previousBusinessDay = null;
		boolean differentDays = false;
		for (;it.hasNext();) {
			NodeInformation node =
				(NodeInformation) it.next();
			if (node.getPosCurrentStatus() != 5
				&& (node.getPosCurrentStatus()
					>= 1
					|| z)) {
				// Only consecutive qualifying nodes are compared, and a null day after a non-null
				// one also counts as a difference.
				if (previousBusinessDay != null
					&& !previousBusinessDay.equals(node.getBusinessDay())) {
					differentDays = true;
				}
				// Example: days "B" then "A" give businessDay "A" with differentDays true, so the
				// user is asked, with "A" as the suggested answer.
				if (node.getBusinessDay() != null
					&& (businessDay == null
						|| node.getBusinessDay().compareTo(
							businessDay)
							< 0)) {
					businessDay = node.getBusinessDay();
				}
				previousBusinessDay = node.getBusinessDay();
				if (z)
					break;
			}
		}

		if (businessDay == null) {
			businessDay = "";
		} else if (differentDays) {
			businessDay = BusinessObjectHelper.askBusinessDay(
				DateWrapper.createDateByMask(msg[7], businessDay));
		}
		return businessDay;
	}
	/**
	 * On success the msg[16] script runs and the method returns, unless controlFlag is set, in
	 * which case the msg[17] script runs too; on failure only the msg[17] script runs. success is
	 * returned unchanged.
	 */
	protected static boolean after(
		boolean success,
		IBusinessObject businessObject,
		String params[]) {
		if (success) {
			afterEvent(businessObject, msg[16], params);
			if (!controlFlag)
				return success;
		}
		afterEvent(businessObject, msg[17], params);
		return success;
	}
	protected static boolean after(
		boolean success,
		IBusinessObject businessObject) {
		return after(success, businessObject, new String[0]);
	}
	/**
	 * Script errors are logged and never thrown; the msg[12] error key means the script is absent
	 * and is logged only at debug level.
	 */
	private static void afterEvent(
		IBusinessObject businessObject,
		String prefix,
		String params[]) {
		String functionName = businessObject.getClass().getName();
		int nameStart = functionName.lastIndexOf("") + 1;
		functionName = prefix + functionName.substring(nameStart, functionName.length()) + "" + BEFORE_LAST_SCRIPT;
		try {
			NPSProcessor.executeFunction(
				functionName,
				params,
				booleanClass == null
					? booleanClass = loadClass(msg[13])
					: booleanClass,
					false);
			LOG.debug(
				new StringBuffer().append(msg[9]).append(functionName).append(msg[8])
					.toString());
		} catch (ScriptException e) {
			if (e.getMessageKey().equals(msg[12])) {
				LOG.debug(
					new StringBuffer().append(msg[11]).append(functionName).append(
						msg[14])
						.toString());
				return;
			}
			LOG.error(
				new StringBuffer().append(msg[15]).append(functionName).append(msg[8])
					.toString(),
				e);
		}
	}
	/**
	 * Returns true when the script ran or is absent (error key msg[12]) and false on any other
	 * ScriptException; other exceptions propagate to the caller.
	 */
	protected static boolean before(
		IBusinessObject businessObject,
		String params[]) {
		String functionName = businessObject.getClass().getName();
		int nameStart = functionName.lastIndexOf("") + 1;
		functionName =
			new StringBuffer().append(msg[10]).append(functionName.substring(nameStart, functionName.length())).append("").append(
				BEFORE_LAST_SCRIPT)
			.toString();
		try {
			NPSProcessor.executeFunction(
				functionName,
				params,
				booleanClass == null
					? booleanClass = loadClass(msg[13])
					: booleanClass,
					false);
			LOG.debug(
				new StringBuffer().append(msg[9]).append(functionName).append(msg[8])
					.toString());
			return true;
		} catch (ScriptException e) {
			if (e.getMessageKey().equals(msg[12])) {
				LOG.debug(
					new StringBuffer().append(msg[11]).append(functionName).append(msg[14])
						.toString());
				return true;
			}
			LOG.error(
				new StringBuffer().append(msg[15]).append(functionName).append(msg[8])
					.toString(),
				e);
			return false;
		}
	}
	public static boolean before(IBusinessObject businessObject) {
		return before(businessObject, new String[0]);
	}

	/**
	 * Same pattern as UpdateServer.classForName: a missing class becomes a NoClassDefFoundError.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	// First step of decoding a masked message string.
	private static char[] toChars(String s) {
		char[] chars = s.toCharArray();
		// Only one-character inputs are changed at this step.
		if (chars.length == 1) {
			chars[0] ^= 0x4b;
		}
		return chars;
	}

	// Second step of decoding: XOR with a repeating five-value key.
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			// Example: index 7 gives 7 % 5 = 2, so that character is XORed with 121.
			switch (i % 5) {
			case 0:
				key = 8;
				break;
			case 1:
				key = 46;
				break;
			case 2:
				key = 121;
				break;
			case 3:
				key = 47;
				break;
			default:
				key = 75;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	static {
		ZERO = new BigDecimal(0.0);
	}
}
