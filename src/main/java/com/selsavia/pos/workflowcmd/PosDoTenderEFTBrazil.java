/*
 * Applies an electronic funds transfer tender to the current transaction. It checks the POS state
 * and asks the EFT driver to run an operation for the due total. It then maps the two-character
 * status at the start of the driver's response to a tender code and to one of three tender types:
 * the two parameter ids or the id kept in the session. For some statuses it reads extra text from
 * the driver, stores it in the session context and writes it to a file. Finally it applies the
 * tender through the transaction's tender manager and returns true only when the manager reports
 * end of sale.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.FileNotFoundException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.drivers.eft.EFTBrazilDriver;
import com.selsavia.drivers.eft.EFTBrazilDriverInterface;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.newtransaction.Transaction;

import java.io.File;
import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosDoTenderEFTBrazil extends PosDoTender {
	/**
	 * workflowClassCache is still null while the class initializes, so classForName runs here and
	 * its result is kept in the cache for the logger.
	 */
	private static final Log LOG = LogFactory.getLog(PosDoTenderEFTBrazil.workflowClassCache == null
			? (PosDoTenderEFTBrazil.workflowClassCache = classForName(decodeString(decodeChars(""))))
			: PosDoTenderEFTBrazil.workflowClassCache);

	private static final int PARAM_TENDER_ID_CREDIT_CARD = 1;

	/**
	 * Null until getEftDriver or setEFTDriver sets it; after that the same driver is reused.
	 */
	private EFTBrazilDriverInterface eftDriver;

	static Class workflowClassCache;

	public boolean execute(String[] parameters) throws RecoverableException {
		// Stays 0 when passed to applyTender and becomes 1 only when the tender manager reports
		// end of sale.
		int i = 0;
		ParameterAssertionHelper.validateTotalOfIncomingParameters(parameters, 2);

		if (!checkPosStatus())
			return false;

		// A missing session value becomes an empty id, so the tender type lookup below gets a
		// string.
		String tenderIdFromItemList = (String) SessionContext.getInstance().get(strings[16]);
		if (tenderIdFromItemList == null) {
			tenderIdFromItemList = "";
		}

		TenderType tenderTypeParam1 = StoreDB.getInstance().getTenderTypes().getTenderType(parameters[0]);
		TenderType tenderTypeParam2 = StoreDB.getInstance().getTenderTypes().getTenderType(parameters[1]);
		// Used only for the status whose amount is read back from the driver.
		TenderType tenderTypeFromItemList = StoreDB.getInstance().getTenderTypes().getTenderType(tenderIdFromItemList);

		TenderType tenderType = tenderTypeParam1;

		Transaction transaction = BusinessObjectHelper.getRegister().getCurrentTransaction();
		BigDecimal amount = transaction.getDueTotalAmount();
		// The default is overwritten below: the flag is 0 when the configuration parameter is
		// missing or matches strings[17] ignoring case, and 1 otherwise.
		int eftOperation = 1; // default
		NewPOS.getInstance();
		Section section = (Section) NewPOS.getService().getConfiguration().getSection().get(strings[22]);
		String autoBait = section.getParameter(strings[12]);

		if (autoBait == null || autoBait.equalsIgnoreCase(strings[17])) {
			// Disable auto-bait
			eftOperation = 0;
		} else {
			// Enable auto-bait
			eftOperation = 1;
		}

		String cupomFiscal = PrintingHelper.getInstance().getFiscalReceiptNumber() + "";
		LOG.debug(strings[11] + cupomFiscal);
		String chaveVenda = EFTBrazilDriver.getPosId();
		// Operation 1 is requested for the due total, with the fiscal receipt number and operator
		// id passed as strings.
		String response = getEftDriver().doOperation(1, amount, cupomFiscal,
				BusinessObjectHelper.getRegister().getOperator().getId() + "", chaveVenda, eftOperation);

		LOG.debug(strings[15] + response);

		// With no response, the driver transaction is ended with 0 and no tender is applied.
		if (response == null) {
			BusinessObjectHelper.getSynchronousUi()
					.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[7]));
			getEftDriver().endTransaction(0);
			return false;
		}

		// The first two characters are the status and the rest is kept as valor; substring(0, 2)
		// throws for a response shorter than two characters.
		String status = response.substring(0, 2);
		if (status.startsWith(""))
			return false;

		String valor = response.substring(2, response.length());
		int tenderCode;

		// Status to tender code: strings[4] gives 1, strings[23] and strings[14] give 4,
		// strings[20] gives 5 with the second parameter's tender type, strings[21] gives 6 with
		// the amount and tender type replaced, and strings[6] gives 0. Any other status ends the
		// driver transaction and returns false.
		if (status.equals(strings[4])) {
			tenderCode = 1;
		} else if (status.equals(strings[23])) {
			tenderCode = 4;
		} else if (status.equals(strings[20])) {
			tenderCode = 5;
			tenderType = tenderTypeParam2;
		} else if (status.equals(strings[14])) {
			tenderCode = 4;
		} else if (status.equals(strings[21])) {
			tenderCode = 6;
			String backstring = eftDriver.retrieveInformation(6).replaceAll("", "");
			// new BigDecimal throws NumberFormatException when the driver text is not a number.
			amount = new BigDecimal(backstring);
			tenderType = tenderTypeFromItemList;
		} else if (!status.equals(strings[6])) {
			getEftDriver().endTransaction(0);
			BusinessObjectHelper.getSynchronousUi()
					.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[2]));
			return false;
		} else {
			tenderCode = 0;
		}

		String textToPrint = valor + "" + tenderCode;

		// For codes 4 and 5, the second text is used only when it is longer than 5 characters;
		// otherwise the first is repeated. For example, a 3-character second text gives first +
		// separator + first.
		if (status.equals(strings[23]) || status.equals(strings[20]) || status.equals(strings[14])) {
			String vias = getEftDriver().retrieveInformation(1)
					.replaceAll(strings[8], strings[9]);
			String viasAdicionais = getEftDriver().retrieveInformation(2);
			if (viasAdicionais != null && viasAdicionais.length() > 5) {
				viasAdicionais = viasAdicionais.replaceAll(strings[8], strings[9]);
			} else {
				viasAdicionais = vias;
			}
			vias += strings[24] + viasAdicionais;
			// STORE VIAS
			SessionContext.getInstance().set(strings[19], vias);

			// Store the tender fiscal index
			SessionContext.getInstance().set(strings[3], tenderType.getTenderFiscalIndex());

			// The extra text is shown and appended only for the two statuses mapped to code 4.
			if (status.equals(strings[23]) || status.equals(strings[14])) {
				String chequeSpool = getEftDriver().retrieveInformation(4);
				if (chequeSpool != null && chequeSpool.length() > 0) {
					BusinessObjectHelper.getSynchronousUi()
							.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0],
									new Object[] { chequeSpool }));
					textToPrint = textToPrint + chequeSpool + "";
				}
			}

			// Any write failure is logged and rethrown as FileNotFoundException, whatever its
			// cause.
			File file = new File(strings[10]);
			try {
				FileHelper.writeBytes(UTF8Converter.stringToUTF8(vias), file);
			} catch (Exception ex) {
				LOG.error(strings[5] + file.getAbsolutePath() + strings[25]);
				throw new FileNotFoundException(strings[1], file.getAbsolutePath());
			}
		} else if (status.equals(strings[4])) {
			// For code 1, the driver's third piece of information is appended to the print text
			// and shown to the operator.
			String information = getEftDriver().retrieveInformation(3);
			textToPrint = textToPrint + "" + information + "";
			BusinessObjectHelper.getSynchronousUi()
					.showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[13],
							new Object[] { information }));
		}

		// The external authorization comes from the same session key that this method sets at its
		// end, so it carries what an earlier run stored.
		transaction.getTenderManager().applyTender(tenderType, amount, null, i)
				.setExtAuth((String) SessionContext.getInstance().get(strings[18]));
		if (transaction.getTenderManager().isEndOfSale()) {
			i = 1;
		}

		// The update event is sent whether or not the sale has ended.
		BusinessObjectHelper.transactionUpdated(13);
		boolean endOfSale = false;
		if (i == 1) {
			endOfSale = true;
		}
		SessionContext.getInstance().set(strings[18], textToPrint);
		return endOfSale;
	}

	/**
	 * Gets the driver from EFTBrazilDriver on the first call and reuses it after that.
	 */
	private EFTBrazilDriverInterface getEftDriver() {
		if (eftDriver != null) {
			return eftDriver;
		}

		eftDriver = EFTBrazilDriver.getInstance();
		return eftDriver;
	}

	/**
	 * Replaces the cached driver; getEftDriver returns this one from then on.
	 */
	protected void setEFTDriver(EFTBrazilDriverInterface driver) {
		this.eftDriver = driver;
	}

	public String getAuthorization(String parameters) {
		return BusinessObjectHelper.getAuthorization(this, parameters);
	}
	
	/**
	 * A missing class is rethrown as NoClassDefFoundError with the same message.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
	
	/**
	 * Decoded once at class initialization; execute reads the entries by index.
	 */
	private static String[] strings = { 
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
			decodeString(decodeChars("")),
			decodeString(decodeChars("")) };

	/**
	 * Only a one-character input is XORed with '&'; longer input is passed on unchanged.
	 * toCharArray gives a fresh array that decodeString may change in place.
	 */
	private static char[] decodeChars(String input) {
		char[] inputAsChars = input.toCharArray();
		if (inputAsChars.length == 1)
			inputAsChars[0] = (char) (inputAsChars[0] ^ '&');
		return inputAsChars;
	}

	/**
	 * XORs each char in place with a key picked by i % 5. For example, index 7 gives 2, so the key
	 * is 111, and index 4 gives 38. The result is interned.
	 */
	private static String decodeString(char[] inputAsChars) {
		for (int i = 0, length = inputAsChars.length; i < length; i++) {
			int decoder = 0;
			switch (i % 5) {
			case 0:
				decoder = 39;
				break;
			case 1:
				decoder = 41;
				break;
			case 2:
				decoder = 111;
				break;
			case 3:
				decoder = 30;
				break;
			default:
				decoder = 38;
			}
			inputAsChars[i] = (char) (inputAsChars[i] ^ decoder);
		}
		return new String(inputAsChars).intern();
	}
}
