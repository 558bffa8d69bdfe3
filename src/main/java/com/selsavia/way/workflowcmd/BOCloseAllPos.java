package com.selsavia.way.workflowcmd;

import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.report.SimpleReportProcessor;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.workflowctl.CommonParameterHelper;
import com.selsavia.way.command.PosOpenCloseAllPosCommand;
import com.selsavia.way.command.PosStatustSWCloseDayCommand;
import com.selsavia.way.command.PrintCommand;
import com.selsavia.way.core.WayController;
import com.selsavia.way.presentation.UiConnector;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Business Object sends the necessary <i>PosOpenCloseAllPosCommand</i> to close all POS machines
 * for the business day to close. Stores the ids of the successfully closed POS in the session. <br>
 * This BO accepts the following parameters: <br>
 * [0] = <i>boolean</i> that specifies whether or not to force the POS closing. <br>
 * [1] = <i>String</i> name of the report to print. <br>
 * [2] = <i>String</i> name of the workflow to be executed on <i>perform</i> the close day. If this
 * parameter is not present, it is set as " " <br>
 * [3] = <i>String</i> name of the workflow to be executed on <i>verify</i> the close day. If this
 * parameter is not present, it is set as " "<br>
 * 
 */
public class BOCloseAllPos implements IBusinessObject {
	//
	//> attributes _________________________________________________________________________________
	//
	private String wfNamePerform = null;
	private String wfNameVerify = null;
	private String pendingFile = null;
	private StringBuffer reportResult = null;
	private boolean storeReport = false;
	//
	//> parameters constants _______________________________________________________________________
	private static final int PARAM_FORCE_POS_CLOSING = 0;
	private static final int PARAM_NPS_REPORT_RESULT_FILE_NAME = 1;
	private static final int PARAM_WF_NAME_PERFORM = 2;
	private static final int PARAM_WF_NAME_VERIFY = 3;

	private static final Log LOG = LogFactory.getLog( classForName(decodeString(decodeChars("") )) );
	
	//
	//> constants _________________________________________________________________________________
	//
	private static String[] keys = {
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
		decodeString(decodeChars("") ),
	};
	
	//
	//> methods ___________________________________________________________________________________
	public boolean execute( final String[] incomingParameters ) throws RecoverableException {
		boolean result = false;		
		LOG.debug( keys[11] );
		
		pendingFile = null;
		reportResult = null;
		storeReport = false;
		wfNamePerform = null;
		wfNameVerify = null;
		SessionContext.getInstance().remove( keys[7] );
		
		CommonParameterHelper.validateMinimumIncomingParameters(incomingParameters, 2);
		wfNamePerform = incomingParameters.length >= 3 ? 
				CommonParameterHelper.parseToString(incomingParameters, PARAM_WF_NAME_PERFORM): " ";
		
		wfNameVerify = incomingParameters.length >= 4 ? 
				CommonParameterHelper.parseToString(incomingParameters, PARAM_WF_NAME_VERIFY): " ";
		
		boolean forcePosClosing = CommonParameterHelper.parseToBoolean( incomingParameters, PARAM_FORCE_POS_CLOSING );
		String reportFileName = CommonParameterHelper.parseToString( incomingParameters, PARAM_NPS_REPORT_RESULT_FILE_NAME );
		String storeId = WayController.getCurrentWayName();
		String executor = (String) SessionContext.getInstance().remove( keys[10] );
		String recoveryDayId = (String) SessionContext.getInstance().get( keys[8] );
		String action = "";
		
		String businessDay = (String) SessionContext.getInstance().remove(keys[16]);
		if (businessDay == null) {
			//get the ID for next business day to close:
			businessDay = BusinessObjectHelper.getBusinessDayToClose();
		}
		
		if (businessDay.length() == 0 ) {
			//Could not retrieve the next day to close
			return false;
		}

		if (recoveryDayId != null) {
			executor = executor;
			storeReport = true;
		} else {
			executor = SystemHelper.getWayRegister().getManager().getId();
			storeReport = false;
		}
		
		UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(keys[14] ));
		
		//close all POS for the business day to close
		PosOpenCloseAllPosCommand cmd = new PosOpenCloseAllPosCommand(
				recoveryDayId, storeId, keys[6], forcePosClosing, 
				String.valueOf(executor), wfNamePerform, wfNameVerify, businessDay);
		cmd.process();
		UiConnector.clearMessage();
		result = false;
		if (forcePosClosing) {
			result = processRecoverResults(cmd, reportFileName);
		} else {
			processResults(cmd, reportFileName);
			if (cmd.getSucceededList().size() > 0
					&& cmd.getFailedList().size() == 0
					&& cmd.getUnavailableList().size() == 0) {
				result = true;
			}
		}
		
		
		
		if (storeReport) {
			try {
				boolean recoverStatusSaved = new PosStatustSWCloseDayCommand(
					recoveryDayId, reportResult, pendingFile, cmd.getSummaryMsg(true)).process();
				if (!recoverStatusSaved) {
					LOG.error(keys[15] + recoveryDayId + keys[9]);
				}
			} catch (Throwable t) {
				LOG.error(keys[12] + recoveryDayId + keys[13], t);
			}
		}
		
		cmd.showSummaryMsg();
		return result;
	}
	
	/**
	 * Prints the report of the failed and unavailable POS and, when there is none, stores
	 * which POS were succesfully closed in the session.
	 * @param cmd            An PosOpenCloseAllPosCommand that was already executed.
	 * @param reportFileName Report file name
	 * @return success or failure in processing the results
	 */
	private boolean processResults(PosOpenCloseAllPosCommand cmd,
			String reportFileName) {
		
		//PosOpenCloseAllPosCommand.Result values that will be printed in the report
		Set reportList = new HashSet();
		reportList.addAll(cmd.getUnavailableList());
		reportList.addAll(cmd.getFailedList());
		
		//We can store the result only when no POS failed or was unavailable.
		boolean printResult = false;
		printResult = createAndPrintReport(cmd, reportFileName, reportList, false);
		
		if (reportList.size() == 0) {
			//PosOpenCloseAllPosCommand.Result values that were successfully closed
			Set goodCloseList = cmd.getSucceededList();
			printResult = saveSucceededIds(goodCloseList);
		}
		
		return printResult;
	}
	
	/**
	 * Prints the recovery report of an PosOpenCloseAllPosCommand and stores
	 * which POS were succesfully closed in the session.
	 * @param cmd       An PosOpenCloseAllPosCommand that was already executed.
	 * @param reportFileName  Report file name
	 * @return <code>true</code> if any POS was successfully closed
	 */
	private boolean processRecoverResults(PosOpenCloseAllPosCommand cmd,
			String reportFileName) {

		LOG.debug(keys[17]);
		Set recoveredList = new HashSet();
		recoveredList.addAll(cmd.getUnavailableList());
		recoveredList.addAll(cmd.getFailedList());
		
		boolean printResult = createAndPrintReport(cmd, reportFileName, recoveredList, true);
			
		Set storeList = cmd.getSucceededList();
		boolean noErrors = storeList.size() > 0;
		
		if (noErrors) {
			//store the list of pos that was successfully closed.
			return saveSucceededIds(storeList);
		} else {
			return false;
		}
	}

	/**
	 * Create a xml report using <code>recoveredList</code> 
	 * and <code>wasRecovered</code> to figure out the reason
	 * of the error.
	 * @param cmd            An PosOpenCloseAllPosCommand that was already executed.
	 * @param reportFileName Report file name
	 * @param recoveredList  POS results to report as not closed
	 * @param wasRecovered   whether the report is for a recovery
	 * @return <code>true</code> if the report was created
	 */
	private boolean createAndPrintReport(PosOpenCloseAllPosCommand cmd,
			String reportFileName, Set recoveredList, boolean wasRecovered) {
		LOG.debug( keys[0] );
		//we send to the report only the closing day
		String closingDay = DateWrapper.formatDate(keys[4], cmd.getBusinessDay());
		Iterator itFailCloseList = recoveredList.iterator();
		String xmlForPrint = BOOpenAllPos.createXML(keys[6], closingDay, 
				wasRecovered, itFailCloseList, cmd.getSucceededList().iterator() );
		
		try {
			UiConnector.showMessage(I18nMessage.getInstance().getTextMessage(keys[2]));
			reportResult = SimpleReportProcessor.processSimpleReport(xmlForPrint, 
					5, null, 0, reportFileName);
			UiConnector.clearMessage();			
			if (!storeReport) {
				BusinessObjectHelper.performReportPrint(reportResult.toString(),
					 new PrintCommand( "", reportResult, keys[3] ), false );
			}
			return true;
		} catch (Exception e) {
			LOG.error(keys[5], e);
			String msg = e.getMessage() == null ? reportFileName : e.getMessage();
			if (storeReport) {
				reportResult = new StringBuffer(I18nMessage.getInstance().getTextMessage(keys[1]) + msg);
			} else {
				UiConnector.showMessageDialog(I18nMessage.getInstance().getTextMessage(keys[1]) + msg, true);
			}
			return false;
		}
	}

	/**
	 * Stores the ids of the succeeded POS in the session, separated by '|'.
	 * @param succeedList PosOpenCloseAllPosCommand.Result values that were successfully closed
	 * @return always <code>true</code>
	 */
	private boolean saveSucceededIds(Set succeedList) {
		StringBuffer buffer = new StringBuffer();
		boolean separatorFlag = false;
		Iterator it = succeedList.iterator();
		while (it.hasNext()) {
			if (separatorFlag) {
				buffer.append('|');
			}
			separatorFlag = true;
			PosOpenCloseAllPosCommand.Result result = (PosOpenCloseAllPosCommand.Result) it.next();
			buffer.append( result.getPosId() );
		}
		SessionContext.getInstance().set( keys[7], buffer.toString() );
		
		return true;
	}

	public boolean open() {
		return true;
	}
	
	public void close() {
	}
	
	public int getProperties() {
		return 0;
	}
	
	public String getAuthorization(String incomingActionName) {
		return null;
	}

	//
	//> encoded literals ___________________________________________________________________________
	//

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException cnfe) {
			throw new NoClassDefFoundError(cnfe.getMessage() );
		}
	}
	
	private static char[] decodeChars(String encodedString) {
		char[] decoded = encodedString.toCharArray();
		if (decoded.length == 1) {
			decoded[0] ^= 0x4E;
		}
		return decoded;
	}

	private static String decodeString(char[] decodedChars) {
		char[] decoded = decodedChars;
		int key;

		for (int i = 0; i < decoded.length; i++) {
			switch ((i % 5)) {
			default:
				key = 0x4E;
				break;
			case 0:
				key = 0x19;
				break;
			case 1:
				key = 0x5C;
				break;
			case 2:
				key = 0x74;
				break;
			case 3:
				key = 0x73;
				break;
			}
			decoded[i] ^= key;
		}
		return new String(decoded).intern();
	}
}
