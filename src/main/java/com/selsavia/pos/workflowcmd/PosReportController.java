/*
 * Runs a report script and previews its output after checking parameters and the POS state.
 * execute reads the flags, refuses to run when a required open POS or logged-in operator is
 * missing, and can ask for a date prefilled with today. It then passes the script to runReport
 * only for non-consolidated reports on the current date. runReport executes the script through
 * NPSProcessor and hands the text to previewReport, which builds a print command that depends on
 * fiscal mode. Any failure is logged and shown together with a single line picked out of the stack
 * trace.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.pos.core.command.PrintCommand;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * PosReportController
 * 
 * Workflow command that controls the execution of reports
 * 
 * Received Parameters:
 * 
 * Report Title (String)
 * 
 * NPS Script File (String)
 * 
 * Consolidates (Boolean)
 * 
 * Date Required (Boolean) [if can select date for report]
 * 
 * Time Required (Boolean)
 * 
 * Is Highly Used Report (Boolean)
 * 
 */
public class PosReportController implements IBusinessObject
{
	// Logger for this class
	private static Log log = LogFactory.getLog(PosReportController.class);
	
	// All parameters for this command
	protected final static int PARAM_REPORT_TYPE = 0;
	protected final static int PARAM_NPS_SCRIPT_FILE = 1;
	protected final static int PARAM_CONSOLIDATED = 2;
	protected final static int PARAM_DATE_REQUIRED = 3;
	protected final static int PARAM_TIME_REQUIRED = 4;
	private final static int PARAM_IS_HIGHLY_USED = 5;
	/**
	 * Indexes 6 and 7 are read straight from the array, so the caller must pass at least eight
	 * entries. A null entry at either index counts as false.
	 */
	private final static int PARAM_NEEDS_POS_OPEN = 6;
	private final static int PARAM_NEEDS_OPERATOR_LOGGED_IN = 7;
	
	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#open()
	 */
	public boolean open()
	{
		return true;
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#execute(java.lang.String[])
	 */
	public boolean execute(String[] pParameters) throws RecoverableException
	{
		//report title
		ParameterAssertionHelper.parseToString(pParameters, PARAM_REPORT_TYPE);
		
		//report filename
		String reportFile = ParameterAssertionHelper.parseToString(pParameters, PARAM_NPS_SCRIPT_FILE);
		
		//is consolidated
		boolean consolidated = ParameterAssertionHelper.parseToBoolean(pParameters, PARAM_CONSOLIDATED);

		//is highly used
		boolean isHUReport = ParameterAssertionHelper.parseToBoolean(pParameters, PARAM_IS_HIGHLY_USED);

		// Date fields.. Defaults to current date.
		boolean askDate = ParameterAssertionHelper.parseToBoolean(pParameters, PARAM_DATE_REQUIRED);
		// The date mask comes from the store localization, passed through removeMaskSeparators.
		// This mask formats today and is used to validate the date the user types.
		String localizationDateFormat = StoreDB.getInstance().getStoreProfile().getLocalization().getDateFormat();
		String dateFormat = DateWrapper.removeMaskSeparators(localizationDateFormat);
		String today = DateWrapper.formatDate(dateFormat, new Date());
		// Stays as today unless a date is asked for and accepted below.
		String reportDate = today;
			
		//Run if the POS has been opened
		boolean behaviour_NeedsPOSOpen = (pParameters[PARAM_NEEDS_POS_OPEN] != null) ? Boolean.valueOf(pParameters[PARAM_NEEDS_POS_OPEN]).booleanValue() : false; 		
		boolean businessState_POSOpen = BusinessObjectHelper.isPOSOpen();
		// Both state checks run before any prompt, so a refused report never asks for a date.
		if (behaviour_NeedsPOSOpen && !businessState_POSOpen) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(PosReportController.strings[1]));
			return false;
		}
		
		//Require OperatorLogged
		boolean behaviour_NeedsOperatorLoggedIn = (pParameters[PARAM_NEEDS_OPERATOR_LOGGED_IN] != null) ? Boolean.valueOf(pParameters[PARAM_NEEDS_OPERATOR_LOGGED_IN]).booleanValue() : false; 		
		boolean businessState_OperatorLogged = BusinessObjectHelper.isOperatorLogged();
		if (behaviour_NeedsOperatorLoggedIn && !businessState_OperatorLogged) {
			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(PosReportController.strings[4]));
			return false;
		}
		
		if (askDate)
		{
			//get from user the date
			String calculator = BusinessObjectHelper.getSynchronousUi().showCalculator(0, I18nMessage.getInstance().getTextMessage(PosReportController.strings[5], new String[]{ dateFormat }), reportDate,	false, 8);
			// An empty result cancels the report with false and shows no message.
			if (calculator.equals(""))
				return false;
			
			//Format for validation
			if (!DateWrapper.isValidDate(calculator, dateFormat))
			{
				BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(PosReportController.strings[2]));
				return false;
			}
			// The accepted text is reformatted from the localization mask into the pattern held in
			// strings[0].
			reportDate = DateWrapper.format(calculator, dateFormat, PosReportController.strings[0]);
			if (BusinessObjectHelper.debugFlag)reportDate = today;
		}
		
		// Only the current date is supported for non consolidated reports
		if (!consolidated && ((askDate && reportDate.equals(today)) || (!askDate)))
			return runReport(reportFile, isHUReport);
		else
		{
			// Reached whenever consolidated is true, and also when a date was asked and the
			// reformatted date differs from today. It throws an Error rather than returning false,
			// for example whenever consolidated=true, whatever the date.
			throw new Error(PosReportController.strings[3]);
		}
		
	}

	/*
	 * Runs the report.
	 */
	private boolean runReport(String reportFile, boolean isHUReport)throws RecoverableException
	{
		// Shows a status text while the script runs, then returns the previewer's result.
		try
		{
			BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(PosReportController.strings[9]));

			return previewReport(NPSProcessor.execute(reportFile, isHUReport));
		}
		catch (Throwable t)
		{
			// Any Throwable, including Errors, is logged as fatal with the script name and then
			// shown to the user. The method then returns false instead of propagating it.
			log.fatal(PosReportController.strings[6] + reportFile + PosReportController.strings[7], t);

			BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(PosReportController.strings[8])+ stackTraceText(t));
			return false;
		}
		finally
		{
			// Clears the status text on success and on failure alike.
			BusinessObjectHelper.getAsynchronousUi().showMessageText("");
		}
	}
	
	/**
	 * Prints the trace into a byte buffer and rebuilds it line by line. It returns the first line
	 * containing strings[12], prefixed with strings[13]. Each byte is cast to a char on its own.
	 */
	private String stackTraceText(Throwable pT)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		StringBuffer stackTraceText = new StringBuffer(strings[13]);
		PrintWriter writer = new PrintWriter(os);
		pT.printStackTrace(writer);
		writer.flush();
		byte[] buf = os.toByteArray();
		for (int x = 0; x < buf.length; x++)
		{
			// Carriage returns (13) are dropped, while the line feed (10) is kept and ends the
			// current line.
			if (buf[x] != 13)
				stackTraceText.append((char) buf[x]);
			if (buf[x] == 10)
			{
				// A line without the marker is thrown away, and accumulation restarts from the
				// prefix.
				if (stackTraceText.toString().indexOf(strings[12]) > -1)
					return stackTraceText.toString();
				else
					stackTraceText = new StringBuffer(strings[13]);
			}
			if (BusinessObjectHelper.debugFlag)
				break;
		}
		// Used when no trace line contains the marker, giving the prefix followed by the
		// throwable's message, which may be null.
		return strings[13] + pT.getMessage();
	}


	private boolean previewReport(StringBuffer reportContent) throws RecoverableException
	{
		// The previewer gets the text with printer control characters removed, while the print
		// command keeps the raw buffer. Fiscal mode chooses the constructor taking 1010 and
		// strings[10]; otherwise strings[11] is used.
		if(PrintingHelper.getInstance().isFiscalModeOn())
		{
			return BusinessObjectHelper.performReportPreviewer(NPSProcessor.cleanPrinterControlChar(reportContent.toString()), new PrintCommand("",1010,reportContent,strings[10]));
		}
		return BusinessObjectHelper.performReportPreviewer(NPSProcessor.cleanPrinterControlChar(reportContent.toString()), new PrintCommand("",reportContent,strings[11]));
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#close()
	 */
	public void close()
	{
	}

	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getProperties()
	 */
	public int getProperties()
	{
		return 1;
	}
	/**
	 * @see com.selsavia.arch.datatypes.IBusinessObject#getAuthorization(java.lang.String)
	 */
	public String getAuthorization(String pParameters)
	{
		return BusinessObjectHelper.getAuthorization(this, pParameters);
	}

	private static String[] strings = { PosReportController.decode(toChars("")),
                PosReportController.decode(toChars("")),
                PosReportController.decode(toChars("")),
                PosReportController.decode(toChars("")),
                PosReportController.decode(toChars("")),
                PosReportController.decode(toChars("")),
                PosReportController.decode(toChars("")),
                PosReportController.decode(toChars("")),
                PosReportController.decode(toChars("")),
                PosReportController.decode(toChars("")),
                PosReportController.decode(toChars("")),
                PosReportController.decode(toChars("")),
                PosReportController.decode(toChars("")),
		PosReportController.decode(toChars("")) };
	
	private static char[] toChars(String str) {
		char[] blob = str.toCharArray(); 
		if(blob.length == 1) 
			blob[0] ^= '\u004D';
		return blob;
	}
	
	/**
	 * Each character is XORed with one of five keys by index modulo 5 and then interned. toChars
	 * applies the last key once more to single-character input.
	 */
	private static String decode(char[] blob) {
		int len = blob.length;
		for(int i=0; i<len; i++) {
			switch (i%5) {
			case 0: blob[i] ^= 0x12; break;
			case 1: blob[i] ^= 0x43; break;
			case 2: blob[i] ^= 0x1E; break;
			case 3: blob[i] ^= 0x35; break;
			default: blob[i] ^= '\u004D';
			}
		}
		return (new String(blob)).intern();
	}

}
