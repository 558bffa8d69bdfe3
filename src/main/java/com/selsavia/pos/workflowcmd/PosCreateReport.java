package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IRegisterDataTypes;
import com.selsavia.arch.datatypes.IReportCode;
import com.selsavia.arch.datatypes.IReportFlags;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.DataRequestException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.report.ReportRequest;
import com.selsavia.arch.util.ReportHistory;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.pos.core.PosDataRequestor;
import com.selsavia.pos.core.command.PrintCommand;
import com.selsavia.pos.core.command.PrinterFlowControl;
import com.selsavia.pos.core.report.PosReportProcessor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prepares a report and send to a printer
 *
 * @see PosReportProcessor
 */
public final class PosCreateReport implements IBusinessObject, IReportCode, IReportFlags {

	/** Logger instance */
	private static final Log LOG;

	/* Order index of parameters received on "execute" */
	/** Index of parameter containing data to be included in the report */
	private static final int PARAM_DATA_TYPES = 0;
	/** Index of parameter containing the NPS used to create the report */
	private static final int PARAM_RPT_NPS = 1;
	/** Index of parameter containing the report flags */
	private static final int PARAM_RPT_FLAGS = 2;
	/** Index of parameter containing custom data */
	private static final int PARAM_RPT_CUSTOM = 3;
	/** Index of parameter containing delimited pod types to process */
	private static final int PARAM_RPT_POD = 4;
	/**
	 * Index of parameter containing delimited services (pos/hpi) to
	 * retrieve data from
	 */
	private static final int PARAM_RPT_SERVICE_LIST = 5;
	/** Index of parameter containing file prefix, if any */
	private static final int PARAM_FILE_PREFIX = 6;

	/** Key (on session context) for data from the last printed report */
	public static final String KEY_LAST_PRINTING_DATA = decode(prepare(""));
	/** Key (on session context) for printing job id of last printed report */
	public static final String KEY_LAST_PRINTING_JOB_ID = decode(prepare(""));
	/** Key (on session context) for printing service of last printed report */
	public static final String KEY_LAST_PRINTING_SERVICE = decode(prepare(""));

	/** Format used for the input date */
	private String dateFormat;
	/** Business day provided by the user */
	private String businessDate;
	/** Business hour provided by the user */
	private String businessHour;
	/** Pod types provided... if any */
	private Integer[] podTypes;

	/** @return <code>true</code> */
	public boolean open() {
		return true;
	}

	/**
	 * Executes the command
	 *
	 * @param params String[] with the list of parameters in the order presented above.
	 * 
	 * @return true if succeed, otherwise, false.
	 */
	public boolean execute(String[] params) throws RecoverableException {
		// There must be at least the NPS file name and the data types
		ParameterAssertionHelper
			.validateMinimumIncomingParameters(params, 2);

		// Extracting useful data from parameters
		String dataTypesStr = ParameterAssertionHelper.parseToString(params, PARAM_DATA_TYPES);
		String reportScript = ParameterAssertionHelper.parseToString(params, PARAM_RPT_NPS, null);
		String reportFlagsStr = ParameterAssertionHelper.parseToString(params, PARAM_RPT_FLAGS, "");
		String customData = ParameterAssertionHelper.parseToString(params, PARAM_RPT_CUSTOM, null);
		String prefix = ParameterAssertionHelper.parseToString(params, PARAM_FILE_PREFIX, "");
		String serviceListPar = ParameterAssertionHelper.parseToString(params, PARAM_RPT_SERVICE_LIST, null);

		dateFormat = null;
		businessDate = null;
		businessHour = null;
		podTypes = null;

		if (!loadPodTypes(params)) {
			return false;
		}

		int reportFlags = parseReportFlags(reportFlagsStr);
		int dataTypes = parseDataTypes(dataTypesStr);
		boolean scriptDependent = (reportFlags & 2) == 0;
		String[] serviceList = parseServiceList(serviceListPar);
		String register = ServiceKey.getSequenceString(SystemHelper.getRegister().getPosId());
		String storePrefix = new StringBuffer().append(prefix).append(register).toString();

		dateFormat = DateWrapper.removeMaskSeparators(
				StoreDB.getInstance()
					.getStoreProfile()
					.getLocalization()
					.getDateFormat());

		if (scriptDependent) {
			if (reportScript == null || reportScript.indexOf('@') == -1) {
				LOG.error(new StringBuffer()
					.append(strings[0])
					.append(reportScript)
					.append(strings[6])
					.toString());
				UiSyncConnector
					.getInstance()
					.showMessageDialog(I18nMessage
						.getInstance()
						.getTextMessage(strings[2]));
				return false;
			}
		}

		if (checkRequirements(reportFlags)) {
			if (promptDateAndHour(reportFlags)) {
				try {
					saveDataHistory(dataTypes, reportFlags, serviceList, storePrefix);

					StringBuffer lastDataPrinting =
						buildReport(
							dataTypes,
							reportFlags,
							customData,
							reportScript,
							serviceList);

					if (lastDataPrinting.length() <= 0) {
						return true;
					}

					if ((reportFlags & 0x80) != 0) {
						ReportHistory.save(lastDataPrinting, storePrefix);
					}

					LOG.info(new StringBuffer()
						.append(strings[4])
						.append(reportScript)
						.append(strings[5])
						.append(dataTypesStr)
						.toString());

					return printReport(reportFlags, lastDataPrinting);
				} catch (MessagingException e) {
					LOG.warn(strings[3], e);
					return false;
				} catch (DataRequestException e) {
					LOG.warn(strings[1], e);
					return false;
				}
			}
		}
		return false;
	}

	/**
	 * Prints the given report
	 * 
	 * @param reportFlags report flags 
	 * @param lastPrintingData report's text
	 * @return true if succeed, otherwise, false.
	 */
	private boolean printReport(int reportFlags, StringBuffer lastPrintingData)
			throws RecoverableException, MessagingException {
		boolean useITL = (reportFlags & 0x800) != 0;
		String jobName = useITL ? "" : "";
		String dataToPrint = lastPrintingData.toString();
		PrintCommand print =
			new PrintCommand(jobName, 
				lastPrintingData, 
				strings[15], 
				PrinterFlowControl.getPreferredPrinterName());

		// already verified if nps is valid
		boolean printingResult = BusinessObjectHelper.performReportPrint(
			NPSProcessor.cleanPrinterControlChar(dataToPrint),
			print,
			reportFlags);

		SessionContext session = SessionContext.getInstance();

		if (printingResult && useITL && print.getData() != null) {
			session.set(KEY_LAST_PRINTING_DATA, dataToPrint);
			session.set(
				KEY_LAST_PRINTING_JOB_ID,
				new StringBuffer()
					.append(print.getPrintingJobId())
					.append("")
					.toString());
			session.set(KEY_LAST_PRINTING_SERVICE, print.getPrinterName());
		} else {
			session.remove(KEY_LAST_PRINTING_DATA);
			session.remove(KEY_LAST_PRINTING_JOB_ID);
			session.remove(KEY_LAST_PRINTING_SERVICE);
		}
		return printingResult;
	}

	/**
	 * Parses the service list string and retrieves the list as sequences 
	 * 
	 * @param parameter String
	 * @return String[] with the pos/hpi sequences
	 */
	private String[] parseServiceList(String parameter) {
		if (parameter != null) {
			return StringHelper.splitOnChar(parameter, '|');
		}
		return new String[] { BusinessObjectHelper.getRegister().getPosId() };
	}

	/**
	 * Save the provided data to history
	 * @param dataTypes the data types to save
	 * @param reportFlags report flags 
	 * @param serviceList list of pos/hpi sequences
	 * @param storePrefix store prefix
	 * @throws RecoverableException
	 */
	private void saveDataHistory(
			int dataTypes,
			int reportFlags,
			String[] serviceList,
			String storePrefix)
			throws RecoverableException {
		if ((reportFlags & 0x100) != 0) {
			StringBuffer lastDataBuf = new StringBuffer(1024);
			for (int i = 0; i < IRegisterDataTypes.DATA_TYPE_MASKS.length; i++) {
				if ((dataTypes & IRegisterDataTypes.DATA_TYPE_MASKS[i]) != 0) {
					int dataType = IRegisterDataTypes.DATA_TYPES[i];
					lastDataBuf.append(
							PosDataRequestor.getInstance()
								.requestData(
										dataType,
										serviceList,
										podTypes,
										businessDate,
										businessHour));
					lastDataBuf.append('\n');
				}
			}
			ReportHistory.save(lastDataBuf, storePrefix);
		}
	}

	/**
	 * Load pod types
	 * 
	 * @param params parameters
	 * @return true if succeed, otherwise, false.
	 */
	private boolean loadPodTypes(String[] params) {
		if (params.length > 4 && params[4] != null && (params[4].length() > 0)) {
			String par = ParameterAssertionHelper.parseToString(params, 4);
			// Extract pods parameter, it can contains either delimited types
			// or delimited names of the pod types
			String configured = StoreDB.getInstance().getConfiguration().getParameter(strings[8], par);
			String[] podsAsType = StringHelper.splitOnChar(par, '|');
			if (configured != null) {
				podsAsType = StringHelper.splitOnChar(configured, '|');
			}
			int count = 0;
			List proxyList = new ArrayList();

			for (int i = 0; i < IStoreType.SHORT_POINT.length; i++) {
				if (podsAsType[count].equals(IStoreType.SHORT_POINT[i])) {
					proxyList.add(new Integer(i));
					++count;
					i = 0;
				}
				if (count == podsAsType.length) {
					break;
				}
				if (i == IStoreType.SHORT_POINT.length - 1) {
					proxyList = new ArrayList();
					for (int j = 0; j < IStoreType.SHORT_POINT.length; j++) {
						if (par.equals(IStoreType.SHORT_POINT[j])) {
							proxyList.add(new Integer(j));
							break;
						}
					}
					break;
				}
			}

			podTypes = new Integer[proxyList.size()];
			for (int i = 0; i < proxyList.size(); i++) {
				podTypes[i] = (Integer) proxyList.get(i);
			}

			if (podTypes == null) {
				UiSyncConnector
					.getInstance()
					.showMessageDialog(
						I18nMessage
							.getInstance()
							.getTextMessage(
								strings[7],
								new Object[] {
									podsAsType }));
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds the report
	 *
	 * @param dataTypes types of data
	 * @param reportFlags report flags
	 * @param customData custom data
	 * @param reportScript report script
	 * @param serviceList list of services
	 * @return StringBuffer containing the report
	 * @throws RecoverableException
	 */
	private StringBuffer buildReport(
			int dataTypes,
			int reportFlags,
			String customData,
			String reportScript,
			String[] serviceList)
			throws RecoverableException {
		ReportRequest request = new ReportRequest();

		request.setDataTypes(dataTypes);
		request.setReportFlags(reportFlags);
		request.setCustomData(customData);
		request.setReportScript(reportScript);
		request.setDate(businessDate);
		request.setTime(businessHour);

		if ((reportFlags & 1) != 0
				&& dataTypes != 16) {
			request.setPodType(podTypes);
		} else {
			request.setServiceList(serviceList);
		}

		return PosReportProcessor.getInstance().requestReport(request);
	}

	/**
	 * @param dataTypes
	 *            String of |-separated names of the types of data to retrieve,
	 *            whose masks are specified on <code>IRegisterDataTypes</code>.
	 * @return the |'d value of the masks of the given types.
	 */
	private int parseDataTypes(String dataTypes) {
		int result = 0;

		String[] items = StringHelper.splitOnChar(dataTypes, '|');
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < IRegisterDataTypes.DATA_TYPES_STR.length; j++) {
				if (IRegisterDataTypes.DATA_TYPES_STR[j].equalsIgnoreCase(items[i])) {
					result |= IRegisterDataTypes.DATA_TYPE_MASKS[j];
				}
			}
		}
		return result;
	}

	/**
	 * Check for the transaction requirements of the report.
	 * 
	 * @param reportFlags int that composed of the |'d value of the fields representing
	 *            the flags to describe the report.
	 * @return <code>true</code> if all requirements are meet, <code>false</code> otherwise
	 */
	private boolean checkRequirements(int reportFlags) {
		if ((reportFlags & 0x20) != 0) {
			if (!BusinessObjectHelper.isPOSOpen()) {
				UiSyncConnector
					.getInstance()
					.showMessageDialog(I18nMessage
						.getInstance()
						.getTextMessage(strings[17]));
				return false;
			}
		}
		if ((reportFlags & 0x40) != 0) {
			if (!BusinessObjectHelper.isOperatorLogged()) {
				UiSyncConnector
					.getInstance()
					.showMessageDialog(I18nMessage
						.getInstance()
						.getTextMessage(strings[16]));
				return false;
			}
		}
		return true;
	}

	/**
	 * Prompts for the business date and hour
	 * @param reportFlags int that composed of the |'d value of the fields representing
	 *            the flags to describe the report.
	 * @return <code>true</code> if date and hour are valid, otherwise, <code>false</code>.
	 */
	private boolean promptDateAndHour(int reportFlags) {
		if ((reportFlags & 8) != 0) {
			String defaultDate = "";
			if (BusinessObjectHelper.getRegister().getBusinessDay() != null) {
				defaultDate =
					DateWrapper.format(
						BusinessObjectHelper.getRegister().getBusinessDay(),
						strings[10],
						dateFormat);
			} else {
				defaultDate = DateWrapper.formatDate(dateFormat, new Date());
			}

			final String title =
				I18nMessage.getInstance().getTextMessage(strings[12], new String[] { dateFormat });

			businessDate =
				BusinessObjectHelper.getSynchronousUi().showCalculator(
					0,
					title,
					defaultDate,
					false,
					8);

			if (businessDate.length() != 0) {
				if (!DateWrapper.isValidDate(businessDate, dateFormat)) {
					UiSyncConnector
						.getInstance()
						.showMessageDialog(I18nMessage
							.getInstance()
							.getTextMessage(strings[9]));
					return false;
				}
				businessDate =
					DateWrapper.format(businessDate, dateFormat, strings[10]);
			} else {
				return false;
			}
		} else {
			if ((reportFlags & 0x1000) != 0) {
				businessDate =
					(String) SessionContext
						.getInstance()
						.get(strings[13]);
				if (businessDate == null) {
					businessDate = SystemHelper.getRegister().getBusinessDay();
				}
			} else {
				businessDate = null;
			}
		}

		if ((reportFlags & 0x10) != 0) {
			final String title =
				I18nMessage.getInstance().getTextMessage(strings[14]);

			businessHour =
				BusinessObjectHelper.getSynchronousUi().showCalculator(
					0,
					title,
					businessHour,
					false,
					2);

			if (!businessHour.equals("")) {
				int hour = Integer.parseInt(businessHour);
				if (hour < 0 || hour > 23) {
					BusinessObjectHelper
						.getSynchronousUi()
						.showMessageDialog(
							I18nMessage
								.getInstance()
								.getTextMessage(strings[11]));
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * @param reportFlags the report flags marked with a |
	 * @return the mask for the values on IReportFlags.FLAGS[].
	 * @see IReportFlags#FLAGS
	 */
	private int parseReportFlags(String reportFlags) {
		int result = 0;

		String[] items = StringHelper.splitOnChar(reportFlags, '|');
		for (int i = 0; i < items.length; i++) {
			for (int j = 0; j < FLAGS_STR.length; j++) {
				if (FLAGS_STR[j].equalsIgnoreCase(items[i])) {
					result |= FLAGS[j];
				}
			}
		}
		return result;
	}

	public int getProperties() {
		return 1;
	}

	public void close() {
	}

	/**
	 * Retrieve the authorization for this command
	 * 
	 * @param operatorNumber operator's operatorNumber
	 * @return authorization for executing the command
	 */
	public String getAuthorization(String operatorNumber) {
		return BusinessObjectHelper.getAuthorization(this, operatorNumber);
	}

	private static String[] strings = new String[] {
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")),
			decode(prepare("")) };

	static Class posCreateReportClass;

	static {
		LOG = LogFactory.getLog(posCreateReportClass == null
				? (posCreateReportClass = classForName(decode(prepare(""))))
				: posCreateReportClass);
	}

	static Class classForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	private static char[] prepare(String value) {
		char[] chars = value.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 'A';
		}
		return chars;
	}

	private static String decode(char[] chars) {
		for (int i = 0, length = chars.length; i < length; i++) {
			chars[i] ^= "l\u0005\u000b\u001dA".charAt(i % 5);
		}
		return new String(chars).intern();
	}

}
