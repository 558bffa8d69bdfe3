/*
 * Answers report-data requests for a point-of-sale register as XML, with each kind of data picked
 * by an integer type. requestData handles one type, and requestMultipleData walks a bitmask; both
 * go through buildData, which either answers from the local register or forwards the request with
 * WayRequestDataCommand. A local answer is built by buildResponse: it opens a response tag, calls
 * one section writer chosen by the type, then closes the tag. Types 15, 16 and 17 read a second
 * register obtained from SessionFinder, which must be reset and released after use.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.ICashFlow;
import com.selsavia.arch.datatypes.IProductMix;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.IRegisterDataTypes;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.datatypes.ITaxType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.DataRequestException;
import com.selsavia.arch.report.CommonDataRequestor;
import com.selsavia.arch.util.DataResponseHelper;
import com.selsavia.arch.util.InvoiceHistory;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.pos.core.accounting.AccountingXmlConverter;
import com.selsavia.pos.core.command.WayRequestDataCommand;
import com.selsavia.pos.core.controller.PosDB;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class PosDataRequestor extends CommonDataRequestor {
	private static final Log LOG;

	private static final SimpleDateFormat BD_FORMATTER = new SimpleDateFormat(decode(decode("")));

	/**
	 * Created eagerly during class initialisation and handed out by getInstance; the constructor
	 * is private and does nothing.
	 */
	private static PosDataRequestor instance = new PosDataRequestor();

	private PosDataRequestor() {
	}

	/**
	 * Returns one StringBuffer per mask in IRegisterDataTypes.DATA_TYPE_MASKS that dataType
	 * matches, in mask order, and passes the mask's index to buildData as the data type.
	 */
	public List requestMultipleData(int dataType, String[] motherPosList, Integer[] podIdList, String businessDay,
			String shiftNo) throws RecoverableException {
		List result = new LinkedList();
		ForeignData foreignData = null;
		try {
			// 0x38000 is 32768 + 65536 + 131072, which is bits 15, 16 and 17, matching the three
			// types that read the foreign register; loading it once here lets every type in the
			// batch share one session.
			if ((dataType & 0x38000) != 0)
				foreignData = loadForeignData();
			for (int i = 0; i < IRegisterDataTypes.DATA_TYPE_MASKS.length; i++) {
				if ((dataType & IRegisterDataTypes.DATA_TYPE_MASKS[i]) != 0) {
					result.add(buildData(i, motherPosList, podIdList, businessDay, shiftNo, foreignData));
				}
			}
		} finally {
			// Runs even if a build throws, so the foreign register is reset and its session
			// released. buildResponse does not release this copy, because it was passed in rather
			// than loaded there.
			if (foreignData != null) {
				foreignData.register.resetAll();
				SessionFinder.getInstance().release(foreignData.sessionKey);
				foreignData = null;
			}
		}
		return result;
	}

	public StringBuffer requestData(int dataType, String[] motherPosList, Integer[] podIdList, String businessDay,
			String shiftNo) throws RecoverableException {
		return buildData(dataType, motherPosList, podIdList, businessDay, shiftNo, null);
	}

	/**
	 * Decides where the data comes from, using the local register's business day, or today
	 * formatted with BD_FORMATTER when the register has none.
	 */
	private StringBuffer buildData(int dataType, String[] motherPosList, Integer[] podIdList, String businessDay,
			String shiftNo, ForeignData foreignData) throws RecoverableException {
		String mothers[] = normalizeServicesList(motherPosList);
		IRegister register = SystemHelper.getRegister();
		String localBd = register.getBusinessDay();
		if (localBd == null)
			localBd = BD_FORMATTER.format(new Date());

		// Only a request naming just this POS is answered locally: a missing or matching business
		// day builds the response here. A day whose integer value is greater than the local one
		// returns getNoData. An earlier day falls through to the remote request.
		if (mothers != null && mothers.length == 1 && mothers[0].equals(register.getPosId())) {
			if (businessDay == null || businessDay.equals(localBd)) {
				return buildResponse(dataType, businessDay == null ? localBd : businessDay, shiftNo, foreignData);
			} else if (localBd != null && Integer.parseInt(businessDay) > Integer.parseInt(localBd)) {
				return getNoData(dataType, businessDay, shiftNo);
			}
		} else if (isLocalRequest(dataType)) {
			return buildResponse(dataType, businessDay == null ? localBd : businessDay, shiftNo, foreignData);
		}

		CoreEntityHelper.synchronizeToWS(5 * 1000L);

		// On failure, cmd.getData() is logged as the reason, and the caller gets a
		// DataRequestException instead of partial data.
		WayRequestDataCommand cmd = new WayRequestDataCommand(dataType, mothers, podIdList, businessDay, shiftNo);
		if (cmd.process()) {
			return cmd.getData();
		} else {
			LOG.warn(strings[10] + cmd.getData());
			throw new DataRequestException(strings[11]);
		}
	}

	// Data types that are always answered from the local register
	private boolean isLocalRequest(int dataType) {
		return dataType == 4 || dataType == 6 || dataType == 7 || dataType == 8;
	}

	private StringBuffer buildResponse(int dataType, String dateNowString, String shiftNo, ForeignData foreignData)
			throws RecoverableException {
		// Set only when this method loads the foreign data itself, so the finally block releases
		// that session and leaves a caller-owned one alone.
		boolean doResetHandler = false;
		try {
			// Types 15, 16 and 17 read the foreign register
			if ((dataType == 15 || dataType == 16 || dataType == 17) && foreignData == null) {
				foreignData = loadForeignData();
				doResetHandler = true;
			}

			XMLString response = new XMLString(2048);
			IRegister register = SystemHelper.getRegister();

			// Every case writes between this opening tag and endResponse, so each section writer
			// must leave its own tags balanced. An unknown type is logged and still yields an
			// empty response element.
			DataResponseHelper.startResponseTag(response, dataType, new String[] { SystemHelper.getRegister().getPosId() },
					null, dateNowString, shiftNo);
			switch (dataType) {
			case 9:
				addNamesDbData(response);
				break;
			case 8:
				addProductDbData(response);
				break;
			case 7:
				addTaxTypes(response);
				addProdsFullData(response);
				break;
			case 6:
				addTaxTypes(response);
				addProdsData(response);
				break;
			case 3:
				addSpeedOfServiceData(response);
				break;
			case 4:
				addSequenceData(response);
				break;
			case 0:
				addCashFlowData(response, register);
				break;
			case 11:
				addCashFlowSummary(response);
				break;
			case 15:
				addCashFlowData(response, foreignData.register);
				break;
			case 1:
				addProductMixData(response, register);
				break;
			case 12:
				addProductMixTable(response);
				break;
			case 17:
				addProductMixData(response, foreignData.register);
				break;
			case 2:
				addHourlySalesData(response);
				break;
			case 13:
				addHourlySummary(response, register);
				break;
			case 16:
				addHourlySummary(response, foreignData.register);
				break;
			default:
				LOG.warn(strings[8] + dataType + strings[7]);
			}
			endResponse(response);
			return new StringBuffer(response.toString());
		} finally {
			if (doResetHandler && foreignData != null) {
				foreignData.register.resetAll();
				SessionFinder.getInstance().release(foreignData.sessionKey);
				foreignData = null;
			}
		}
	}

	/**
	 * The session key joins the local POS id, its business day and a fixed suffix. Foreign
	 * currency lines are rebuilt into the register before it is returned, so callers see the
	 * rebuilt state.
	 */
	private ForeignData loadForeignData() throws RecoverableException {
		IRegister register = SystemHelper.getRegister();
		String localPosId = register.getPosId();
		String businessDay = register.getBusinessDay();
		String sessionKey = localPosId + businessDay + strings[6];
		IRegister foreignRegister = SessionFinder.getInstance().getForeign(sessionKey, localPosId).getRegister();
		rebuildForeignCurrency(foreignRegister, businessDay);
		return new ForeignData(sessionKey, foreignRegister);
	}

	private void endResponse(XMLString response) {
		response.closeTag();
	}

	/**
	 * Writes the presets table and day partitioning, then a section consolidated over every
	 * speed-of-service record, then one POS element per record with that record alone.
	 */
	private void addSpeedOfServiceData(XMLString response) {
		PosSpeedOfService[] allSoS = SystemHelper.getRegister().getAllSoS();

		PosSpeedOfService.addPresetsTableXML(response);
		PosSpeedOfService.addDayPartitioningXML(response, allSoS);
		response.addTagDontClose(strings[5]);
		PosSpeedOfService.addConsolidatedSosXML(response, allSoS, allSoS);
		response.closeTag();
		for (int i = 0; i < allSoS.length; i++) {
			DataResponseHelper.startPosTag(response, SystemHelper.getRegister(), allSoS[i].getPodId());
			PosSpeedOfService.addConsolidatedSosXML(response, allSoS, new PosSpeedOfService[] { allSoS[i] });
			endPosTag(response);
		}
	}

	/**
	 * The session-context command, if any, comes first, followed by the file named by the script
	 * function's result. Script errors are logged and handled as if no file name came back.
	 */
	private void addSequenceData(XMLString response) {
		CharSequence sequenceCommand = (CharSequence) SessionContext.getInstance().get(strings[2]);
		String hashFileName = null;

		try {
			// The class argument is looked up once and kept in stringClass for later calls.
			hashFileName = (String) NPSProcessor.executeFunction(strings[3], new Object[] {},
					stringClass == null ? (stringClass = classForName(strings[1])) : stringClass, true);
		} catch (Exception e) {
			LOG.warn(e);
		}

		if (hashFileName != null) {
			try {
				String commandFromFile = FileHelper.read(InvoiceHistory.getPath() + strings[4] + hashFileName
						+ strings[0]);
				if (sequenceCommand != null) {
					response.addXML(sequenceCommand.toString() + commandFromFile);
					return;
				}
				response.addXML(commandFromFile);
				return;
			} catch (Exception e) {
				if (sequenceCommand != null)
					response.addXML(sequenceCommand.toString());
				return;
			}
		}
		if (sequenceCommand != null)
			response.addXML(sequenceCommand.toString());
	}

	/**
	 * Shared by types 0 and 15, which differ only in the register passed in. After the tax and
	 * tender tables it writes the totals across all cash flows, then one POS element per cash
	 * flow.
	 */
	private void addCashFlowData(XMLString response, IRegister register) {
		addTaxTypes(response);
		addTenderTypeTable(response);
		ICashFlow[] allCashFlows = register.getAllCashFlows();
		AccountingXmlConverter.addCashXml(response, allCashFlows);
		for (int i = 0; i < allCashFlows.length; i++) {
			DataResponseHelper.startPosTag(response, register, allCashFlows[i].getPodId());
			allCashFlows[i].toXML(response);
			endPosTag(response);
		}
	}

	/**
	 * Same as addCashFlowData for the local register, but without the per-POS elements.
	 */
	private void addCashFlowSummary(XMLString response) {
		IRegister register = SystemHelper.getRegister();
		addTaxTypes(response);
		addTenderTypeTable(response);
		ICashFlow[] allCashFlows = register.getAllCashFlows();
		AccountingXmlConverter.addCashXml(response, allCashFlows);
	}

	/**
	 * The empty literal in the concatenation leaves the path unchanged. The rebuilder replays the
	 * available lines of that file into the given register.
	 */
	private void rebuildForeignCurrency(IRegister register, String businessDay) throws RecoverableException {
		String fileName = PosDB.getInstance().getEventRecorder().getPath() + "" + strings[9];
		ForeignCurrencyRebuilder currencyRebuilder = new ForeignCurrencyRebuilder(fileName, register);
		currencyRebuilder.rebuildAllAvailableLines();
	}

	private void addTaxTypes(XMLString response) {
		List lstProductTypes = new LinkedList();
		lstProductTypes.addAll(StoreDB.getInstance().getTaxTable().getTaxType().values());
		// Sorting needs the tax types to be mutually Comparable, otherwise it throws
		// ClassCastException; it also makes the order of the tax elements the same on every
		// request.
		Collections.sort(lstProductTypes);
		Iterator iter = lstProductTypes.iterator();
		response.addTagDontClose(strings[12]);
		while (iter.hasNext()) {
			ITaxType taxType = (ITaxType) iter.next();
			response.addTagDontClose(strings[15]);
			response.addAttribute(strings[14], taxType.getTaxId());
			response.addAttribute(strings[13], taxType.getTaxRate());
			response.closeTag();
		}
		response.closeTag();
	}

	/**
	 * Shared by types 1 and 17. It writes the product table and the product mix summed over every
	 * record, then each record inside its own POS element.
	 */
	private void addProductMixData(XMLString response, IRegister register) {
		IProductMix[] allProductMix = register.getAllProductMix();
		AccountingXmlConverter.addProductTable(response, allProductMix);

		AccountingXmlConverter.addPmixXml(response, allProductMix);
		for (int i = 0; i < allProductMix.length; i++) {
			DataResponseHelper.startPosTag(response, register, allProductMix[i].getPodId());
			allProductMix[i].toXML(response);
			endPosTag(response);
		}
	}

	private void addProductMixTable(XMLString response) {
		IProductMix[] allProductMix = SystemHelper.getRegister().getAllProductMix();
		AccountingXmlConverter.addProductTable(response, allProductMix);

		AccountingXmlConverter.addPmixXml(response, allProductMix);
	}

	/**
	 * The map returned by addDayPartitioningXml is reused in every later call, so the totals,
	 * per-point and per-POS sections all use the same time slots.
	 */
	private void addHourlySalesData(XMLString response) {
		IRegister register = SystemHelper.getRegister();
		IProductMix[] allProductMix = register.getAllProductMix();
		AccountingXmlConverter.addProductTable(response, allProductMix);

		Object mapSalesTime = AccountingXmlConverter.addDayPartitioningXml(response, allProductMix);
		response.addTagDontClose(strings[5]);
		AccountingXmlConverter.addHourlySalesXml(response, allProductMix, mapSalesTime);
		response.closeTag();
		for (int i = 0; i < allProductMix.length; i++) {
			response.addTagDontClose(strings[17]);
			response.addAttribute(strings[14], allProductMix[i].getPodId());
			// The pod id is used directly as an index into IStoreType.SHORT_POINT, so it must fall
			// within that array.
			response.addAttribute(strings[16], IStoreType.SHORT_POINT[allProductMix[i].getPodId()]);
			AccountingXmlConverter.addHourlySalesXml(response, new IProductMix[] { allProductMix[i] }, mapSalesTime);
			response.closeTag();
		}
		for (int i = 0; i < allProductMix.length; i++) {
			DataResponseHelper.startPosTag(response, register, allProductMix[i].getPodId());
			AccountingXmlConverter.addHourlySalesXml(response, new IProductMix[] { allProductMix[i] }, mapSalesTime);
			endPosTag(response);
		}
	}

	/**
	 * Writes the totals only, with no per-point or per-POS sections; it is shared by types 13 and
	 * 16, which pass different registers.
	 */
	private void addHourlySummary(XMLString response, IRegister register) {
		IProductMix[] allProductMix = register.getAllProductMix();
		AccountingXmlConverter.addProductTable(response, allProductMix);

		Object mapSalesTime = AccountingXmlConverter.addDayPartitioningXml(response, allProductMix);
		response.addTagDontClose(strings[5]);
		AccountingXmlConverter.addHourlySalesXml(response, allProductMix, mapSalesTime);
		response.closeTag();
	}

	private void endPosTag(XMLString response) {
		response.closeTag();
	}

	public static PosDataRequestor getInstance() {
		return instance;
	}

	/**
	 * Keeps the session key next to the register so the session can be released by key once the
	 * register has been reset.
	 */
	private static final class ForeignData {
		private final String sessionKey;
		private final IRegister register;

		private ForeignData(String sessionKey, IRegister register) {
			this.sessionKey = sessionKey;
			this.register = register;
		}
	}

	private static Class ownClass;

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the lookup can be
	 * used inside static initialisers and field expressions.
	 */
	private static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * A one-character input is XORed with 0xa here before the five-value key below is applied;
	 * longer inputs pass through unchanged.
	 */
	private static char[] decode(String encoded) {
		char[] chars = encoded.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xa;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key
	private static String decode(char[] chars) {
		// The key cycles with the index modulo 5; for example, index 6 gives 6 % 5 = 1 and is
		// XORed with 111. Applying the same key twice restores the input.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 49;
				break;
			case 1:
				key = 111;
				break;
			case 2:
				key = 7;
				break;
			case 3:
				key = 94;
				break;
			default:
				key = 10;
				break;
			}
			chars[i] ^= key;
		}
		// The array is changed in place before the String is built, and interning returns the
		// canonical instance.
		return new String(chars).intern();
	}

	private static Class stringClass;
	static {
		// Runs after the fields declared above it, including instance, whose empty constructor
		// does not log.
		LOG = LogFactory.getLog((ownClass == null) ? (ownClass = classForName(decode(decode("")))) : ownClass);
	}

	/**
	 * Initialised after LOG in textual order; the entries are only read by instance methods, which
	 * run after class initialisation has finished.
	 */
	private static String[] strings = { decode(decode("")), decode(decode("")), decode(decode("")),
			decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
			decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
			decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))

	};
}
