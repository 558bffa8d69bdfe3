/*
 * Adapts the JavaPOS fiscal printer service calls to a native NCR fiscal printer library reached
 * through FiscalPrinterNCRNativeDriverHandler. Most JavaPOS calls become one or more native calls,
 * and a false return or a NativeDriverException becomes a JposException with a localized message.
 * open reads device settings from the JavaPOS entry registry, loads the store's tax and tender
 * tables into the native layer, opens the device and starts a background thread that polls the
 * cash drawer and fires status update events through the supplied callbacks. Receipt calls keep a
 * running saleTotal in step with the printer, and getPrinterState refreshes dayOpened, which gates
 * the configuration setters.
 */
package com.selsavia.drivers.printer.ncr;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TaxType;
import com.selsavia.arch.config.wrappers.TenderChange;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.exception.recoverable.NativeDriverException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.services.AbstractFiscalPrinter;
import com.selsavia.arch.util.io.EncodingUtility;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.NumberFormatHelper;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.arch.util.xml.XMLEnhanced;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceLoader;
import jpos.services.EventCallbacks;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.NodeList;

/**
 * Driver for NCR fiscal printers.
 */
public class FiscalPrinterNCRDriver extends AbstractFiscalPrinter {
    /**
     * Class-wide logger, assigned in the static block below and also used by CashDrawerVerifier
     * for its interrupt warning.
     */
    private static Log log;
    /**
     * Native bridge created by open and set to null by close; most printer operations go through
     * it, so they need a successful open first.
     */
    private FiscalPrinterNCRNativeDriverHandler nativeHandler;
    /**
     * Callbacks passed to open; verifyCashDrawerStatus fires drawer status events through them.
     */
    private EventCallbacks eventCallbacks = null;
    /**
     * Raw error text from the native layer, refreshed by getLastError; getErrorOutID,
     * getErrorLevel and getErrorString slice fixed columns out of it.
     */
    private String lastError;
    /**
     * Accent-stripped header and trailer texts, passed to ecfBeginOfSale and ecfEndOfSale; their
     * setters refuse changes while the day is open.
     */
    private String headerLine;
    private String trailerLine;
    /**
     * POS and operator identity filled by setPOSID and passed to the sale, operator shift and skim
     * calls.
     */
    private int posId;
    private int operatorId;
    private String operatorName;
    private int operatorGroup;
    private String operatorPassword;
    /**
     * Running receipt total, zeroed when a receipt begins or ends successfully, raised by
     * printRecItem, lowered by the void calls, and compared with the total given to printRecTotal.
     */
    private long saleTotal;
    /**
     * Copy of the printer's open-day state, changed only by getPrinterState; open skips its setup
     * while it is true, and the header, trailer, VAT and store ID setters refuse changes while it
     * is true.
     */
    private boolean dayOpened;
    /**
     * Stored and returned by the async mode accessors; no other method reads it.
     */
    private boolean asyncMode;
    /**
     * Set once ecfStartFiscalReadout has succeeded, so later readout items in getData do not start
     * the readout again; getData item 5013 clears it.
     */
    private boolean readoutStarted;
    /**
     * Argument to ecfCashDrawerStatus; updateCashDrawerFlag clears it for cashDrawerMode 1 and
     * sets it for mode 2 when a drawer open is requested.
     */
    private boolean cashDrawerFlag;
    /**
     * Parsed from a registry parameter in open; only the values 1 and 2 change cashDrawerFlag.
     */
    private int cashDrawerMode;
    /**
     * Last drawer status seen by verifyCashDrawerStatus. open and close set it to -1, so the next
     * successful read counts as a change and fires an event.
     */
    private int cashDrawerStatus;
    private String logicalName;
    /**
     * Polling thread started by open after ecfOpen succeeds and stopped by close.
     */
    private FiscalPrinterNCRDriver.CashDrawerVerifier cashDrawerVerifier;
    /**
     * Cached Class object for the logger name, filled on first use in the static block.
     */
    static Class driverClass;
    /**
     * Positional table of message keys and fixed texts used throughout the class. Methods refer to
     * entries by index, so entries keep their positions. Each entry is built at class load by
     * decodeChars followed by decodeString.
     */
    private static String[] strings = {decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};

    static {
        // The logger is named after the class that classForName resolves; the result is cached in
        // driverClass.
        log = LogFactory.getLog(driverClass == null
                ? (driverClass = classForName(decodeString(decodeChars("")))) : driverClass);
    }

    /**
     * Updates the cash drawer flag according to the configured cash drawer mode.
     *
     * @param isClosing when true the flag is left unchanged
     */
    private void updateCashDrawerFlag(boolean isClosing) {
        // Mode 1 clears the flag before a drawer open. When isClosing is true, as in open, neither
        // branch runs and the flag keeps its value. Modes other than 1 and 2 also leave the flag
        // unchanged.
        if (cashDrawerMode == 1
                && !isClosing) {
            cashDrawerFlag = false;

            // When legacyMode is 0 the method ends here. Otherwise the mode 2 test below still
            // runs, but it cannot match because cashDrawerMode is 1.
            if (FiscalPrinterNCRNativeDriverHandler.legacyMode == 0) {
                return;
            }
        }

        if (cashDrawerMode == 2
                && !isClosing) {
            cashDrawerFlag = true;
        }
    }

    /**
     * Returns the named attribute of the first element with the given tag, or null when no such
     * element exists. A matching element without that attribute makes getNamedItem return null,
     * and reading its value then throws NullPointerException.
     */
    private String findAttributeValue(XMLEnhanced xml, String node, String attributeName) {
        NodeList data = xml.getDocument().getElementsByTagName(node);

        if (data != null && data.getLength() > 0) {
            return data.item(0).getAttributes().getNamedItem(attributeName).getNodeValue();
        } else {
            return null;
        }
    }

    /**
     * Reads the drawer status and fires a StatusUpdateEvent only when a valid read differs from
     * cashDrawerStatus. For example, going from 0 to 1 fires once, and repeated reads of 1 fire
     * nothing more. The method is synchronized because both the polling thread and directIO call
     * it. Any failure, including a -1 read, is logged and returned as -1, and cashDrawerStatus is
     * left unchanged.
     */
    private synchronized int verifyCashDrawerStatus() {
        int status = -1;

        try {
            status = nativeHandler.ecfCashDrawerStatus(cashDrawerFlag);

            boolean statusChanged = (status != -1 && status != cashDrawerStatus);
            boolean errorReading = (status == -1);

            if (statusChanged) {
                cashDrawerStatus = status;
                eventCallbacks.fireStatusUpdateEvent(new StatusUpdateEvent(logicalName, status));

                // When legacyMode is 0 a changed status returns straight away. Otherwise control
                // reaches the errorReading test, which is false for any changed status.
                if (FiscalPrinterNCRNativeDriverHandler.legacyMode == 0) {
                    return status;
                }
            }

            if (errorReading) {
                // The catch below turns this into a logged -1, so callers see a single failure
                // value.
                throw new Exception(strings[21]);
            }
        } catch (Throwable e) {
            log.error(strings[20], e);
            status = -1;
        }
        return status;
    }

    /**
     * Does its setup only while dayOpened is false; otherwise it just records logicalName. Every
     * failure becomes a JposException. An UnsatisfiedLinkError, raised when the native library
     * cannot be linked, gets the strings[8] message, and everything else gets the strings[0]
     * message.
     */
    public void open(String logicalName, EventCallbacks callbacks) throws JposException {
        String demoMode = null;
        String printerRegistry = null;
        String printerModel = null;
        JposEntryRegistry jposEntryReg = JposServiceLoader.getManager().getEntryRegistry();
        String fpDevice = null;

        this.logicalName = logicalName;

        try {
            if (!dayOpened) {
                asyncMode = false;
                eventCallbacks = callbacks;

                //atualiza informacoes de acordo com a entry registry:
                JposEntry jposEntry = jposEntryReg.getJposEntry(logicalName);

                if (jposEntry != null) {
                    // Device settings are a map of Parameter objects stored under the strings[9]
                    // property. The parameters read into demoMode, printerRegistry, port, address
                    // and cashDrawerModeStr are looked up without a null check, while speed is
                    // optional.
                    Map devices = (Map) jposEntry.getPropertyValue(strings[9]);

                    demoMode = ((Parameter) devices.get(strings[2])).getValue();
                    printerRegistry = ((Parameter) devices.get(strings[4])).getValue();

                    if (printerRegistry == null) {
                        printerRegistry = "";
                    }
                    printerRegistry = printerRegistry.toUpperCase();

                    // The model is the text after the strings[3] marker plus three characters. If
                    // the marker is absent, indexOf gives -1 and only the first two characters are
                    // dropped, so "ABCDEF" becomes "CDEF".
                    if (printerRegistry.startsWith(strings[15])) {
                        printerModel = "";

                        if (FiscalPrinterNCRNativeDriverHandler.legacyMode != 0) {
                            printerModel = printerModel.substring(printerModel.indexOf(strings[3]) + 3);
                        }
                    } else {
                        printerModel = printerRegistry.substring(printerRegistry.indexOf(strings[3]) + 3);
                    }
                    // fpDevice is built as strings[7] plus the model, then strings[17] plus the
                    // port, an optional strings[5] plus the speed, and strings[11] plus the
                    // address. Accents are removed before the handler receives it.
                    fpDevice = new StringBuffer().append(strings[7]).append(printerModel).append("").toString();

                    Parameter port = (Parameter) devices.get(strings[14]);
                    fpDevice = new StringBuffer().append(fpDevice).append(strings[17]).append(port.getValue()).append("")
                            .toString();

                    Parameter speed = (Parameter) devices.get(strings[13]);

                    if (speed != null) {
                        fpDevice = new StringBuffer().append(fpDevice).append(strings[5]).append(speed.getValue()).append("")
                                .toString();
                    }

                    Parameter address = (Parameter) devices.get(strings[12]);
                    fpDevice = new StringBuffer().append(fpDevice).append(strings[11]).append(address.getValue()).append("")
                            .toString();

                    String cashDrawerModeStr = ((Parameter) devices.get(strings[10])).getValue();

                    if (cashDrawerModeStr == null || cashDrawerModeStr.trim().equals("")) { //$NON-NLS-1$
                        cashDrawerModeStr = ""; //$NON-NLS-1$
                    }
                    // A value that is not an integer throws NumberFormatException here, which the
                    // Throwable handler reports with the strings[0] message.
                    cashDrawerMode = Integer.parseInt(cashDrawerModeStr);

                    // Called with isClosing true, so the flag does not change here; directIO item
                    // 5012 applies the mode when the drawer is opened.
                    updateCashDrawerFlag(true);
                }
                // This also runs when the registry has no entry for logicalName, in which case
                // demoMode and fpDevice are still null.
                nativeHandler = new FiscalPrinterNCRNativeDriverHandler(demoMode, EncodingUtility.removeAccents(fpDevice));

                String[] taxesParams = buildTaxTypeEntries();
                String[] tendersParams = buildTenderTypeEntries();

                // The tax and tender tables are handed to the native layer before ecfOpen is
                // called.
                nativeHandler.ecfLoadXmlDbIo(taxesParams, tendersParams);

                if (nativeHandler.ecfOpen()) {
                    if (log.isDebugEnabled()) {
                        log.debug(strings[6]);
                    }
                    // The header and trailer setters receive null here. The drawer status is set
                    // to -1 so that the verifier's first good read fires an event.
                    setHeaderLine(0, null, false);
                    setTrailerLine(0, null, false);
                    cashDrawerStatus = -1;
                    cashDrawerVerifier = new FiscalPrinterNCRDriver.CashDrawerVerifier(this);
                    cashDrawerVerifier.start();
                } else {
                    // The Throwable handler below also catches this JposException and rethrows it
                    // with the strings[0] message.
                    throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[16]));
                }
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        } catch (UnsatisfiedLinkError ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[8]));
        } catch (Throwable ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * Builds one native parameter string per tax type, ordered by numeric tax ID. Each string
     * joins the tax ID, the code from taxRoundingCode, the rate set to six decimal places, and the
     * status code.
     */
    private String[] buildTaxTypeEntries() {
        Collection taxTypeValues = StoreDB.getInstance().getTaxTable().getTaxType().values();
        List taxTypes = new ArrayList(taxTypeValues);

        // The comparator subtracts the parsed IDs; for example, IDs 3 and 10 compare as -7, so 3
        // comes first. An ID that is not an integer makes the sort throw NumberFormatException.
        Collections.sort(taxTypes, new Comparator() {
            public int compare(Object o1, Object o2) {
                return Integer.parseInt(((TaxType) o1).getTaxId()) - Integer.parseInt(((TaxType) o2).getTaxId());
            }
        });

        int index = 0;
        // The array is sized from the original collection, which has as many entries as the sorted
        // list.
        String[] params = new String[taxTypeValues.size()];
        TaxType taxType;
        StringBuffer buffer;

        for (Iterator it = taxTypes.iterator(); it.hasNext();) {
            buffer = new StringBuffer();
            taxType = (TaxType) it.next();

            buffer.append(taxType.getTaxId()).append("");
            buffer.append(taxRoundingCode(taxType)).append("");
            buffer.append(taxType.getTaxRate().setScale(6).toString()).append("");
            buffer.append(taxType.getStatusCode()).append("");

            params[index++] = buffer.toString();

            // When legacyMode is nonzero only the first tax type is filled, and the remaining
            // slots stay null.
            if (FiscalPrinterNCRNativeDriverHandler.legacyMode != 0) {
                break;
            }
        }
        return params;
    }

    /**
     * Builds one parameter string per tender type, in table order: fiscal index, name, change
     * tender ID, hex flags from buildTenderFlags, and status code.
     */
    private String[] buildTenderTypeEntries() {
        List tenderTypeList = StoreDB.getInstance().getTenderTypes().getTenderType();
        String[] tendersParams = new String[tenderTypeList.size()];
        int index = 0;

        for (Iterator it = tenderTypeList.iterator(); it.hasNext();) {
            StringBuffer tenderParam = new StringBuffer();
            TenderType tenderType = (TenderType) it.next();
            TenderChange tenderChange = null;
            // The change tender's ID is sent only when its maximum allowed change is above zero.
            // For example, a maximum of 0 sends strings[24] instead.
            String changeId = (tenderChange = tenderType.getTenderChange()).getMaxAllowed().doubleValue() > 0
                    ? tenderChange.getId() : strings[24];

            tenderParam.append(tenderType.getTenderFiscalIndex()).append("");
            tenderParam.append(tenderType.getTenderName()).append("");
            tenderParam.append(changeId).append("");
            tenderParam.append(buildTenderFlags(tenderType)).append("");
            tenderParam.append(tenderType.getStatusCode()).append("");

            tendersParams[index++] = tenderParam.toString();

            // When legacyMode is nonzero only the first tender is filled, and the other slots stay
            // null.
            if (FiscalPrinterNCRNativeDriverHandler.legacyMode != 0) {
                break;
            }
        }
        return tendersParams;
    }

    /**
     * Packs tender properties into a bit mask: 2 for flag 0, 1 for category 6, and 0xc for
     * categories 4 or 5. The mask is written in hex, padded to eight characters by
     * NumberHelper.setZerosOnLeft, after strings[19]. For example, flag 0 set with category 5
     * gives 2 | 0xc = 0xe.
     */
    private String buildTenderFlags(TenderType tenderType) {
        int tenderFlags = 0;

        if (tenderType.hasFlag(0)) {
            tenderFlags |= 2;
        }

        int category = tenderType.getTenderCategory();

        if (category == 6) {
            tenderFlags |= 1;
        }

        if (category == 5 || category == 4) {
            tenderFlags |= 0xc;
        }

        return new StringBuffer().append(strings[19]).append(
                NumberHelper.setZerosOnLeft(Integer.toHexString(tenderFlags), 8)).toString();
    }

    /**
     * Groups the rounding setting into four branches: 0, 2 and 4; 1, 3 and 5; 6 and 7; and any
     * other value.
     */
    private String taxRoundingCode(TaxType taxType) {

        switch (taxType.getRounding()) {
        case 0:
        case 2:
        case 4:
            return "";

        case 1:
        case 3:
        case 5:
            return "";

        case 6:
        case 7:
            return "";
        default:
            return "";
        }
    }

    /**
     * Closes the native device, stops the polling thread and resets the sale total and drawer
     * status. Afterwards the handler is null and open has to run again. If ecfClose returns false,
     * the exception is thrown before the thread is stopped, so the other fields keep their values.
     */
    public void close() throws JposException {
        try {
            if ((nativeHandler != null) && !nativeHandler.ecfClose()) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[55]));
            }
            cashDrawerVerifier.stop();
            saleTotal = 0;
            cashDrawerStatus = -1;
            nativeHandler = null;
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * Returns the printer's date and time in date[0], so the caller supplies an array with at
     * least one slot. A null answer from the handler is reported as an error.
     */
    public void getDate(String[] date) throws JposException {
        try {
            date[0] = nativeHandler.ecfGetDateTime();

            if (date[0] == null) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[67]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * arg0 is not used. The current printer date is read through getDate, converted by DateWrapper
     * from the strings[60] mask to the strings[59] format, and written back with ecfSetDateTime.
     */
    public void setDate(String arg0) throws JposException {
        String[] date = new String[1];

        try {
            getDate(date);
            date[0] = DateWrapper.formatDate(strings[59],
                    DateWrapper.createDateByMask(strings[60], date[0]));

            if (!nativeHandler.ecfSetDateTime(date[0])) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[58]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    public void resetPrinter() throws JposException {
        try {
            // saleTotal is cleared before the reset is attempted, so it is zero even when ecfReset
            // fails.
            saleTotal = 0;

            if (!nativeHandler.ecfReset()) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[23]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * Both error number getters refresh lastError first. The out ID is the first four characters
     * and the level is the fifth. For example, error text starting with 01023 gives out ID 102 and
     * level 3.
     */
    public int getErrorLevel() throws JposException {
        int errorLevel;

        getLastError();
        errorLevel = Integer.parseInt(lastError.substring(4, 5));

        return errorLevel;
    }

    /**
     * Error text shorter than five characters, or a null lastError after a failed read, makes
     * these getters throw a runtime exception instead of a JposException.
     */
    public int getErrorOutID() throws JposException {
        int errorOutId;

        getLastError();
        errorOutId = Integer.parseInt(lastError.substring(0, 4));

        return errorOutId;
    }

    /**
     * Reports the same value as getErrorOutID.
     */
    public int getErrorState() throws JposException {
        return getErrorOutID();
    }

    public String getErrorString() throws JposException {
        String errorString;

        getLastError();

        // Unless lastError starts with strings[56], the message is characters 5 to 84, so the
        // error text needs at least 85 characters.
        if (!lastError.startsWith(strings[56])) {
            errorString = EncodingUtility.removeAccents((lastError.substring(5, 85)));
        } else {
            errorString = "";
        }
        return errorString;
    }

    /**
     * The three fiscal document calls only refresh the printer state, which also updates
     * dayOpened; nothing is printed.
     */
    public void beginFiscalDocument(int documentAmountAdj) throws JposException {
        getPrinterState();
    }

    public void endFiscalDocument() throws JposException {
        getPrinterState();
    }

    public void printFiscalDocumentLine(String documentLine) throws JposException {
        getPrinterState();
    }

    /**
     * Non-fiscal printing is bracketed by ecfBeginNFPrint and ecfEndNFPrint, with printNormal
     * sending lines in between.
     */
    public void beginNonFiscal() throws JposException {
        try {
            if (!nativeHandler.ecfBeginNFPrint()) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[22]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    public void endNonFiscal() throws JposException {
        try {
            if (!nativeHandler.ecfEndNFPrint()) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[63]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * station is ignored. The text is accent-stripped and split at the characters returned by
     * ReportFormatter.getCRLF(). StringTokenizer drops empty tokens, so blank lines are not sent.
     * Lines go out one at a time, and the first failure stops the rest.
     */
    public void printNormal(int station, String text) throws JposException {
        StringTokenizer tokens = null;

        try {
            String data = EncodingUtility.removeAccents(text);

            tokens = new StringTokenizer(data, ReportFormatter.getCRLF());

            while (tokens.hasMoreTokens()) {
                if (!nativeHandler.ecfNFPrint(tokens.nextToken())) {
                    throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[26]));
                }
                // Yields between lines so other threads, such as the drawer poller, get a chance
                // to run during long prints.
                Thread.yield();

                // When legacyMode is nonzero only the first line is printed.
                if (FiscalPrinterNCRNativeDriverHandler.legacyMode != 0) {
                    return;
                }
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * description holds three tokens in order: PLU number, description text and a weighted item
     * flag. A missing token throws NoSuchElementException. unitName is not used.
     */
    public void printRecItem(String description, long price, int quantity, int vatInfo, long unitPrice,
            String unitName) throws JposException {
        StringTokenizer tokens = null;
        String pluNumber = null;
        String shortDesc = null;
        String longDesc = null;
        int weightedItem = 1;

        try {
            tokens = new StringTokenizer(description, "");
            pluNumber = tokens.nextToken();
            shortDesc = tokens.nextToken();
            weightedItem = Integer.parseInt(tokens.nextToken());
            longDesc = shortDesc;

            // The description is cut to 20 characters, and the same text fills both description
            // arguments of ecfSale.
            if (longDesc != null && longDesc.length() > 20) {
                longDesc = longDesc.substring(0, 20);
            }

            // The native call receives the receipt total including this item. For example,
            // saleTotal 1000 and price 250 pass 1250. saleTotal is raised only after the call
            // succeeds, so a rejected item leaves it unchanged.
            if (!nativeHandler.ecfSale(Long.parseLong(pluNumber), EncodingUtility.removeAccents(longDesc),
                    EncodingUtility.removeAccents(longDesc), quantity, 0, unitPrice, 0,
                    price, saleTotal + price, vatInfo, weightedItem, 0)) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[18]));
            }
            saleTotal += price;
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * Item adjustments, messages, not-paid lines and refunds are accepted without any printer
     * call.
     */
    public void printRecItemAdjustment(int adjustmentType, String arg1, long arg2, int arg3) throws JposException {

    }

    public void printRecMessage(String arg0) throws JposException {

    }

    public void printRecNotPaid(String arg0, long arg1) throws JposException {

    }

    public void printRecRefund(String arg0, long arg1, int arg2) throws JposException {

    }

    /**
     * Sends arg0, not saleTotal, as the subtotal, together with the operator group and the same
     * fixed -1 and 0 arguments as printRecSubtotalAdjustment.
     */
    public void printRecSubtotal(long arg0) throws JposException {
        try {
            if (!nativeHandler.ecfTotalSale(arg0, 0, -1, -1, 0, operatorGroup, 0)) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[18]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * Applies the adjustment amount arg2 to the tracked saleTotal; the adjustment type arg0 and
     * the text arg1 are not sent.
     */
    public void printRecSubtotalAdjustment(int arg0, String arg1, long arg2) throws JposException {
        try {
            if (!nativeHandler.ecfTotalSale(saleTotal, arg2, -1, -1, 0, operatorGroup, 0)) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[18]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * Rejects the payment unless total equals the tracked saleTotal. For example, saleTotal 1250
     * with total 1200 fails before anything reaches the printer. description then supplies six
     * tokens, read in order as integer, integer, text, long, text and long, with payment placed
     * after the first text in the ecfTendering call.
     */
    public void printRecTotal(long total, long payment, String description) throws JposException {
        StringTokenizer tokens = null;

        try {
            tokens = new StringTokenizer(description, "");

            if (saleTotal != total) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[62]));
            }

            if (!nativeHandler.ecfTendering(Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()),
                    EncodingUtility.removeAccents(tokens.nextToken()), payment, Long.parseLong(tokens.nextToken()),
                    EncodingUtility.removeAccents(tokens.nextToken()), Long.parseLong(tokens.nextToken()))) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[62]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * description carries four tokens: a marker compared with a fixed text to set cancelTotal,
     * then the void number, item index and amount. The void goes ahead when cancelTotal is set or
     * ecfGetInfo(21) returns 1; otherwise it is rejected.
     */
    public void printRecVoid(String description) throws JposException {
        StringTokenizer tokens = null;
        boolean cancelTotal;
        long voidNumber = 0;
        long voidIndex = 0;
        long voidTotal = 0;

        try {
            tokens = new StringTokenizer(description, ""); //$NON-NLS-1$
            cancelTotal = tokens.nextToken().equals(""); //$NON-NLS-1$
            voidNumber = Long.parseLong(tokens.nextToken());
            voidIndex = Long.parseLong(tokens.nextToken());
            voidTotal = Long.parseLong(tokens.nextToken());

            if (cancelTotal || (nativeHandler.ecfGetInfo(21) == 1)) {
                if (!nativeHandler.ecfCancelCoupon(cancelTotal, voidNumber, voidIndex, voidTotal)) {
                    throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[62]));
                }
                // After a successful cancel with cancelTotal, voidTotal is subtracted (1250 minus
                // 250 leaves 1000) and the method returns when legacyMode is 0. Other successful
                // voids set saleTotal to zero.
                if (cancelTotal) {
                    saleTotal -= voidTotal;

                    if (FiscalPrinterNCRNativeDriverHandler.legacyMode == 0) {
                        return;
                    }
                }
                saleTotal = 0;
            } else {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[62]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * Reverses an item using the same three-token description as printRecItem. The native call
     * gets the total after removal, saleTotal - price. saleTotal is lowered by price only on
     * success, so 1250 and 250 give 1000.
     */
    public void printRecVoidItem(String description, long price, int quantity, int vatInfo, long unitPrice,
            int unitName) throws JposException {
        StringTokenizer tokens = null;
        String pluNumber = null;
        String longDesc = null;
        long total = 0;
        int weightedItem = 1;

        try {
            tokens = new StringTokenizer(description, "");
            pluNumber = tokens.nextToken();
            longDesc = tokens.nextToken();
            weightedItem = Integer.parseInt(tokens.nextToken());

            total = price;

            if (longDesc != null && longDesc.length() > 20) {
                longDesc = longDesc.substring(0, 20);
            }

            if (!nativeHandler.ecfCancelLastItem(Long.parseLong(pluNumber), EncodingUtility.removeAccents(longDesc),
                    EncodingUtility.removeAccents(longDesc), quantity, 0, unitPrice, 0,
                    price, saleTotal - price, unitName, weightedItem, 0)) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[18]));
            }
            saleTotal -= total;
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * Looks up VAT entry arg0, which has to be 0 to 15; arg1 is not used. The value from getData
     * item 5004 goes to arg2[0]. When arg2 has a second slot, the value from item 5003 goes to
     * arg2[1]. An empty read leaves that slot unchanged. Any failure, including the range check,
     * becomes a JposException with the strings[33] message.
     */
    public void getVatEntry(int arg0, int arg1, int[] arg2) throws JposException {
        String[] value = new String[1];
        int[] vatId = new int[1];

        try {
            if (arg0 < 0 || arg0 > 15) {
                throw new Exception(strings[61]);
            }
            vatId[0] = arg0;
            getData(5004, vatId, value);

            if (value[0] != null && value[0].length() > 0) {
                arg2[0] = Integer.parseInt(value[0]);
            }

            if (arg2.length > 1) {
                value[0] = null;
                getData(5003, vatId, value);

                if (value[0] != null && value[0].length() > 0) {
                    arg2[1] = Integer.parseInt(value[0]);

                    // With legacyMode nonzero, a successful second read still ends in the
                    // exception below.
                    if (FiscalPrinterNCRNativeDriverHandler.legacyMode == 0) {
                        return;
                    }
                    throw new Exception(strings[61]);
                }
            }

        } catch (Throwable ex) {
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[33]));
        }
    }

    /**
     * VAT table, VAT value and store fiscal ID changes are refused while the day is open;
     * otherwise they are accepted without any printer call.
     */
    public void setVatTable() throws JposException {
        if (dayOpened) {
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[25]));
        }
    }

    public void setVatValue(int arg0, String arg1) throws JposException {
        if (dayOpened) {
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[25]));
        }
    }

    public void printXReport() throws JposException {
        try {
            // The X report has no open-day check, unlike printZReport.
            if (!nativeHandler.ecfXReport()) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[57]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    public void printZReport() throws JposException {
        try {
            // The state is read first so dayOpened is current, and a closed day is refused. After
            // ecfEndOfDay the state is read again, so dayOpened reflects the closing.
            getPrinterState();

            if (dayOpened) {
                if (!nativeHandler.ecfEndOfDay()) {
                    throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[52]));
                }
                getPrinterState();
            } else {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[53]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * Stores the native last-error text in lastError. A native failure is logged and leaves
     * lastError null instead of throwing.
     */
    public void getLastError() throws JposException {
        try {
            lastError = nativeHandler.ecfGetLastError();
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            lastError = null;
        }
    }

    /**
     * Report type 2 passes the first eight characters of each argument, so both need at least
     * eight. Other types left-pad each argument to four characters with the start of strings[64];
     * for example, "7" gets three characters of strings[64] in front of it. An argument longer
     * than four characters makes the substring length negative and throws
     * StringIndexOutOfBoundsException.
     */
    public void printReport(int reportType, String arg1, String arg2) throws JposException {
        String reportNumber1 = null;
        String reportNumber2 = null;

        try {
            if (reportType == 2) {
                reportNumber1 = arg1.substring(0, 8);
                reportNumber2 = arg2.substring(0, 8);
            } else {
                reportNumber1 = new StringBuffer().append(strings[64]
                        .substring(0, 4 - arg1.length())).append(arg1).toString();
                reportNumber2 = new StringBuffer().append(strings[64]
                        .substring(0, 4 - arg2.length())).append(arg2).toString();
            }

            if (!nativeHandler.ecfDmpMem(reportType, reportNumber1, reportNumber2)) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[65]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * Only arg1 is used. While the day is closed, the accent-stripped text is stored, and a null
     * result becomes a blank header. With legacyMode nonzero, the null case falls through to the
     * refusal below.
     */
    public void setHeaderLine(int arg0, String arg1, boolean arg2) throws JposException {
        if (!dayOpened) {
            headerLine = EncodingUtility.removeAccents(arg1);

            if (headerLine != null) {
                return;
            }
            headerLine = "";

            if (FiscalPrinterNCRNativeDriverHandler.legacyMode == 0) {
                return;
            }
        }

        throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[25]));
    }

    /**
     * arg0 is the numeric POS ID, and arg1 holds four tokens in order: operator ID, name, group
     * and password. Name and password are accent-stripped, and a null result becomes a blank.
     * Unlike the other setters, this one is accepted while the day is open.
     */
    public void setPOSID(String arg0, String arg1) throws JposException {
        StringTokenizer tkn = new StringTokenizer(arg1, ""); //$NON-NLS-1$

        posId = Integer.parseInt(arg0);
        operatorId = Integer.parseInt(tkn.nextToken());
        operatorName = EncodingUtility.removeAccents(tkn.nextToken());
        operatorName = operatorName == null ? "" : operatorName;
        operatorGroup = Integer.parseInt(tkn.nextToken());
        operatorPassword = EncodingUtility.removeAccents(tkn.nextToken());
        operatorPassword = operatorPassword == null ? "" : operatorPassword;
    }

    public void setStoreFiscalID(String arg0) throws JposException {
        if (dayOpened) {
            throw new JposException(0, I18nMessage.getInstance()
                    .getErrorMessage(strings[25]));
        }
    }

    public void setTrailerLine(int arg0, String arg1, boolean arg2) throws JposException {
        // Refused while the day is open; a null accent-stripped text becomes a blank trailer.
        if (dayOpened) {
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[25]));
        }
        trailerLine = EncodingUtility.removeAccents(arg1);

        if (trailerLine == null) {
            trailerLine = "";
        }
    }

    // Runs the printer specific command selected by arg0.
    public void directIO(int arg0, int[] arg1, Object arg2) throws JposException {
        // hardwareRead is true when legacyMode is nonzero. It turns the breaks at the end of cases
        // 6, 5012, 9 and 10 into fall-throughs: 6 continues into 5011, and 5012 continues through
        // 9 and 10 to default, which marks the call as failed. Cases that fail set status false
        // and pick msgId, and the single check after the switch throws.
        boolean hardwareRead = FiscalPrinterNCRNativeDriverHandler.legacyMode != 0;
        StringTokenizer tkn = null;
        boolean status = true;
        String msgId = null;
        String[] args = {""};

        try {
            switch (arg0) {
            case 1: {
                // Bank check print. arg2 holds the bank ID, amount, payee, city, date and an
                // optional message, and the text fields are accent-stripped.
                tkn = new StringTokenizer((String) arg2, "");

                String bankId = tkn.nextToken();
                String checkAmount = tkn.nextToken();
                String payee = EncodingUtility.removeAccents(tkn.nextToken());
                String city = EncodingUtility.removeAccents(tkn.nextToken());
                String checkDate = tkn.nextToken();
                String message = EncodingUtility.removeAccents(tkn.hasMoreTokens() ? tkn.nextToken() : "");

                status = nativeHandler.ecfBankCheckPrint(Integer.parseInt(bankId), checkAmount, payee, city,
                        checkDate, message);

                if (!status) {
                    msgId = strings[37];
                }
                break;
            }

            case 2: {
                // Passes arg2 straight to the printer. Only a null response counts as failure, and
                // the response is not returned to the caller.
                String response = nativeHandler.ecfDirect((String) arg2);

                if (response == null) {
                    status = false;
                    msgId = strings[47];
                }
                break;
            }

            case 3: {
                status = nativeHandler.ecfBeginOfDay();

                if (!status) {
                    msgId = strings[49];
                }
                break;
            }

            case 4: {
                status = nativeHandler.ecfEndOfDay();

                if (!status) {
                    msgId = strings[51];
                }
                break;
            }

            case 5: {
                // arg2 holds a new operator ID and an amount text whose separators are removed
                // before it is parsed as a long. Three native calls run in sequence, each only if
                // the previous one succeeded. The locals shadow the fields: the first call sends
                // the field operatorId, and the shift sends the local ID with the field
                // operatorName.
                tkn = new StringTokenizer((String) arg2, ""); //$NON-NLS-1$

                int operatorId = Integer.parseInt(tkn.nextToken());
                String operatorName = tkn.nextToken();

                operatorName = NumberFormatHelper.removeSeparator(operatorName);

                status = nativeHandler.ecfOperationEx(1, 0,
                        String.valueOf(this.operatorId), operatorName, strings[42], "");

                if (status) {
                    status = nativeHandler.ecfOperatorShift(operatorId, this.operatorName, operatorGroup,
                            Long.parseLong(operatorName), operatorPassword);
                }

                if (status) {
                    status = nativeHandler.ecfOperationEx(1, 1, "", "", "", "");
                }

                if (!status) {
                    msgId = strings[39];
                }
                break;
            }

            case 7: {
                String intParam = String.valueOf(arg1[0]);
                String textParam = (String) arg2;

                status = nativeHandler.ecfOperationEx(23, 0, "", "", "", "");

                if (status) {
                    // The result of this middle step is ignored; success depends on the opening
                    // and closing code 23 calls.
                    nativeHandler.ecfOperationEx(23, 1, textParam, intParam, "", "");
                    status = nativeHandler.ecfOperationEx(23, 2, "", "", "", "");
                }

                if (!status) {
                    msgId = strings[39];
                }
                break;
            }

            case 8: {
                // arg2 is XML. Three attribute values are read with findAttributeValue, with
                // separators removed from the second, and sent in a two-step code 2 operation.
                XMLEnhanced xml = new XMLEnhanced(new StringBuffer((String) arg2));

                status = nativeHandler.ecfOperationEx(2, 0,
                        findAttributeValue(xml, strings[41], strings[40]),
                        NumberFormatHelper.removeSeparator(findAttributeValue(xml, strings[45], strings[50])),
                        findAttributeValue(xml, strings[38], strings[46]), "");

                if (status) {
                    status = nativeHandler.ecfOperationEx(2, 1, "", "", "", "");
                }

                if (!status) {
                    msgId = strings[39];
                }
                break;
            }

            case 6: {
                // arg2 is a signed amount. 500 calls printRecCash(-500) and -300 calls
                // printRecCash(-300), so both skim the absolute amount, while 0 reaches the shift
                // path of printRecCash. With hardwareRead, a non-negative amount also calls
                // printRecCash(amount) afterwards.
                long amount = Long.parseLong((String) arg2);

                if (amount >= 0) {
                    printRecCash(amount * -1);

                    if (hardwareRead) {
                        printRecCash(amount);
                    }
                } else {
                    printRecCash(amount);
                }
                status = true;

                if (!hardwareRead) {
                    break;
                }
                // falls through when hardwareRead
            }

            case 5011: {
                // Returns the drawer status in arg1[0]; -1 means the read failed and is reported
                // as an error.
                arg1[0] = verifyCashDrawerStatus();
                status = true;

                if (arg1[0] == -1) {
                    status = false;
                    msgId = strings[44];
                }
                break;
            }

            case 5012: {
                // Applies cashDrawerMode to the flag before opening, then reads the status at once
                // so a change is announced without waiting for the poller.
                updateCashDrawerFlag(false);
                status = nativeHandler.ecfCashDrawerOpen();

                if (!status) {
                    msgId = strings[48];
                    break;
                }
                verifyCashDrawerStatus();

                if (!hardwareRead) {
                    break;
                }
                // falls through when hardwareRead
            }

            case 9: {
                // A date read that throws nothing sets arg1[0] to 1, and any failure sets 0; this
                // item does not fail the call.
                try {
                    nativeHandler.ecfGetDateTime();
                    arg1[0] = 1;
                    break;
                } catch (Throwable ex) {
                    arg1[0] = 0;

                    if (!hardwareRead) {
                        break;
                    }
                }
                // falls through when hardwareRead
            }

            case 10: {
                boolean dayLightOnOff = false;

                try {
                    // arg2 equal to the fixed text passes true to ecfSetDayligthSavings, and any
                    // other value passes false. arg1[0] reports 1 on success and 0 on failure.
                    dayLightOnOff = "".equals(arg2);
                    nativeHandler.ecfSetDayligthSavings(dayLightOnOff);
                    arg1[0] = 1;
                    break;
                } catch (Throwable ex) {
                    arg1[0] = 0;

                    if (!hardwareRead) {
                        break;
                    }
                }
                // falls through when hardwareRead
            }

            default: {
                // Unknown codes fail, and the code is passed as the message argument.
                status = false;
                msgId = strings[43];
                args[0] = String.valueOf(arg0);
            }
            }

            if (!status) {
                throw new JposException(0, I18nMessage.getInstance().getErrorMessage(msgId, args));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        } catch (XMLException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance().getErrorMessage(strings[0]));
        }
    }

    /**
     * Maps a JavaPOS data item to a native command and returns the value as text in arg2[0]. Items
     * that set intReadError are read through the fiscal readout and parsed as a long; a blank
     * reply gives 0 and -1 fails. Other items go to ecfGetInfo, where -99999999 fails. Unmapped
     * items, and items 5009 and 5013 when legacyMode is 0, return strings[24]. A
     * NativeDriverException is logged and not rethrown.
     */
    public void getData(int arg0, int[] arg1, String[] arg2) throws JposException {
        boolean hardwareRead = FiscalPrinterNCRNativeDriverHandler.legacyMode != 0;
        long value = 0;
        String ret = null;
        String cmd = null;
        boolean intReadError = false;

        try {
            switch (arg0) {
            case 1: {
                cmd = String.valueOf(1);
                break;
            }
            case 5: {
                cmd = String.valueOf(2);
                break;
            }
            case 6: {
                intReadError = true;
                cmd = String.valueOf(strings[36]);
                break;
            }
            case 7: {
                intReadError = true;
                cmd = String.valueOf(strings[32]);
                break;
            }
            case 8: {
                cmd = String.valueOf(3);
                break;
            }
            case 9: {
                cmd = String.valueOf(7);
                break;
            }
            case 21: {
                intReadError = true;
                cmd = String.valueOf(strings[34]);
                break;
            }
            case 22: {
                cmd = String.valueOf(4);
                break;
            }
            case 5000: {
                cmd = String.valueOf(0);
                break;
            }
            case 5002: {
                cmd = String.valueOf(15);
                break;
            }
            case 5003: {
                intReadError = true;
                cmd = String.valueOf(strings[35]);
                break;
            }
            case 5004: {
                intReadError = true;
                cmd = String.valueOf(strings[31]);
                break;
            }
            case 5005: {
                cmd = String.valueOf(5005);
                break;
            }
            case 5006: {
                cmd = String.valueOf(5006);
                break;
            }
            case 5007: {
                intReadError = true;
                cmd = String.valueOf(strings[30]);
                break;
            }
            case 5008: {
                cmd = String.valueOf(0);
                break;
            }
            case 5009: {
                intReadError = true;
                // The String.valueOf result is discarded; cmd stays null unless hardwareRead is
                // true.
                String.valueOf(strings[29]);
                cmd = null;

                if (hardwareRead) {
                    cmd = String.valueOf(3);
                }
                break;
            }
            case 5010: {
                cmd = String.valueOf(20);
                break;
            }
            case 5013: {
                // Clears readoutStarted so the next readout item starts the readout again.
                readoutStarted = false;
                cmd = null;

                if (hardwareRead) {
                    cmd = String.valueOf(7);
                }

                break;
            }
            case 5015: {
                cmd = String.valueOf(5007);
                break;
            }

            default: {
                break;
            }
            }

            if (cmd != null) {
                if (intReadError) {
                    // The start is skipped once readoutStarted is set, and a failed start throws
                    // before the flag is set.
                    if (!readoutStarted) {
                        if (!nativeHandler.ecfStartFiscalReadout()) {
                            throw new JposException(0, I18nMessage.getInstance()
                                    .getErrorMessage(strings[33]));
                        }
                    }
                    if (!readoutStarted) {
                        readoutStarted = true;
                    }

                    // VAT readouts append the VAT index from arg1[0] as two characters,
                    // left-padded from strings[28]. For example, index 3 adds one character of
                    // strings[28] and then 3, while index 12 needs no padding.
                    if (cmd.equals(strings[31])
                            || cmd.equals(strings[35])) {
                        ret = new StringBuffer().append(cmd).append("").append(
                                strings[28].substring(0, 2 - String.valueOf(arg1[0]).length())).append(
                                String.valueOf(arg1[0])).toString();
                        ret = nativeHandler.ecfFiscalReadout(ret);
                    } else {
                        ret = nativeHandler.ecfFiscalReadout(cmd);
                    }

                    if (ret == null) {
                        throw new JposException(0, I18nMessage.getInstance()
                                .getErrorMessage(strings[33]));
                    }
                    value = ret.trim().length() > 0
                            ? Long.parseLong(ret.trim()) : 0;

                    if (value == -1) {
                        throw new JposException(0, I18nMessage.getInstance()
                                .getErrorMessage(strings[27]));
                    }
                } else {
                    value = nativeHandler.ecfGetInfo(Integer.parseInt(cmd));

                    if (value == -99999999) {
                        throw new JposException(0, I18nMessage.getInstance()
                                .getErrorMessage(strings[33]));
                    }
                }
                // The numeric value is turned back into text before it is returned.
                arg2[0] = EncodingUtility.removeAccents(String.valueOf(value));
            } else {
                arg2[0] = strings[24];
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            arg2[0] = new String("");
        }
    }

    /**
     * Refreshes the printer state and restarts the running total before opening the sale with the
     * stored header, POS and operator, passing -1 for the six trailing arguments.
     */
    public void beginFiscalReceipt(boolean printHeader) throws JposException {
        try {
            getPrinterState();
            saleTotal = 0;

            if (!nativeHandler.ecfBeginOfSale(headerLine, posId, operatorId, operatorName, -1, -1, -1, -1, -1, -1)) {
                throw new JposException(0, I18nMessage.getInstance()
                        .getErrorMessage(strings[54]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance()
                    .getErrorMessage(strings[0]));
        }
    }

    public void endFiscalReceipt(boolean printHeader) throws JposException {
        try {
            // saleTotal is cleared and the state refreshed only when ecfEndOfSale succeeds; on
            // failure both are left as they were.
            if (nativeHandler.ecfEndOfSale(trailerLine)) {
                saleTotal = 0;
                getPrinterState();
            } else {
                throw new JposException(0, I18nMessage.getInstance()
                        .getErrorMessage(strings[66]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance()
                    .getErrorMessage(strings[0]));
        }
    }

    /**
     * Non-negative amounts, including 0, go to ecfOperatorShift. Negative amounts go to ecfSkim
     * with the absolute value, so -300 skims 300.
     */
    public void printRecCash(long depositAmount) throws JposException {
        try {
            if (depositAmount >= 0) {
                if (!nativeHandler.ecfOperatorShift(operatorId, operatorName,
                        operatorGroup, depositAmount, operatorPassword)) {
                    throw new JposException(0, I18nMessage.getInstance()
                            .getErrorMessage(strings[68]));
                }
            }

            if (depositAmount < 0) {
                if (!nativeHandler.ecfSkim(operatorId, operatorName,
                        operatorGroup, Math.abs(depositAmount), operatorPassword, 0)) {
                    throw new JposException(0, I18nMessage.getInstance()
                            .getErrorMessage(strings[69]));
                }
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance()
                    .getErrorMessage(strings[0]));
        }
    }

    /**
     * Builds a bit mask from the first three status characters: 1 and 2 for the first two markers,
     * and 4 for the third, which also sets dayOpened when legacyMode is 0. Without the third
     * marker, dayOpened is cleared. For example, the first and third markers give 5. A null status
     * throws, a blank status returns 0 without touching dayOpened, and a non-blank status with no
     * marker returns getErrorOutID().
     */
    public int getPrinterState() throws JposException {
        int state = 0;
        String status = null;

        try {
            status = nativeHandler.ecfStatusRead();

            if (status != null) {
                if (!status.trim().equals("")) {
                    if (status.substring(0, 1).equals("")) {
                        state++;
                    }

                    if (status.substring(1, 2).equals("")) {
                        state += 2;
                    }

                    if (status.substring(2, 3).equals("")) {
                        state += 4;
                        dayOpened = true;

                        if (FiscalPrinterNCRNativeDriverHandler.legacyMode != 0) {
                            dayOpened = false;
                        }
                    } else {
                        dayOpened = false;
                    }

                    if (state == 0) {
                        state = getErrorOutID();
                    }
                }
            } else {
                throw new JposException(0, I18nMessage.getInstance()
                        .getErrorMessage(strings[27]));
            }
        } catch (NativeDriverException ex) {
            if (log.isErrorEnabled()) {
                log.error(strings[1], ex);
            }
            throw new JposException(0, I18nMessage.getInstance()
                    .getErrorMessage(strings[0]));
        }
        return state;
    }

    /**
     * Fixed capability answers: POS ID, non-fiscal mode, VAT table, check total, receipt type and
     * X report are reported as supported, and the rest are not.
     */
    public boolean getCapSetPOSID() throws JposException {
        return true;
    }

    public boolean getCapSetStoreFiscalID() throws JposException {
        return false;
    }

    public boolean getCapSetVatTable() throws JposException {
        return false;
    }

    public boolean getCapNonFiscalMode() throws JposException {
        return true;
    }

    public boolean getCapReceiptNotPaid() throws JposException {
        return false;
    }

    public boolean getCapHasVatTable() throws JposException {
        return true;
    }

    public boolean getCapAdditionalLines() throws JposException {
        return false;
    }

    public boolean getCapCheckTotal() throws JposException {
        return true;
    }

    public boolean getCapSubAmountAdjustment() throws JposException {
        return false;
    }

    public boolean getCapSubPercentAdjustment() throws JposException {
        return false;
    }

    public boolean getCapOnlyVoidLastItem() throws JposException {
        return false;
    }

    public boolean getCapFiscalReceiptType() throws JposException {
        return true;
    }

    /**
     * The receipt type is accepted without being stored.
     */
    public void setFiscalReceiptType(int receiptType) throws JposException {
    }

    public boolean getCapXReport() throws JposException {
        return true;
    }

    public boolean getDayOpened() throws JposException {
        return dayOpened;
    }

    public boolean getAsyncMode() throws JposException {
        return asyncMode;
    }

    public void setAsyncMode(boolean arg0) throws JposException {
        asyncMode = arg0;
    }

    // Inner class to check on cash drawer status and fire status update event if
    // the cash drawer status changed from previous check.
    private static class CashDrawerVerifier extends AbstractPosThread {
        /**
         * Loop condition of run; stopThread clears it, and the loop ends at its next check after
         * the current wait.
         */
        private boolean running;
        /**
         * Driver whose verifyCashDrawerStatus and cashDrawerStatus the loop uses.
         */
        private final FiscalPrinterNCRDriver driver;

        /**
         * Texts for the constructor and the interrupt warning, built by this class's own
         * decodeChars and decodeString.
         */
        private static String[] strings = {decodeString(decodeChars("")),
                decodeString(decodeChars(""))};

        /**
         * Passes strings[1] and true to AbstractPosThread. running starts true, so the loop runs
         * once the thread is started.
         */
        public CashDrawerVerifier(FiscalPrinterNCRDriver driver) {
            super(strings[1], true);
            this.driver = driver;
            running = true;
        }

        public void stopThread() {
            running = false;
        }

        /**
         * Polls the drawer until running is cleared. It waits 5000 ms after a read while the
         * status is 0 and 1000 ms otherwise, and a notify on this object ends the wait early. An
         * interrupt is logged; polling then continues when legacyMode is 0, and otherwise the loop
         * exits.
         */
        public void run() {
            while (running) {
                try {
                    driver.verifyCashDrawerStatus();

                    // poll less often while the status is 0.
                    long waitTime = driver.cashDrawerStatus == 0 ? 5000 : 1000;

                    synchronized (this) {
                        this.wait(waitTime);
                        continue;
                    }
                } catch (InterruptedException ex) {
                    log.warn(strings[0]);

                    if (FiscalPrinterNCRNativeDriverHandler.legacyMode == 0) {
                        continue;
                    }
                }
                break;
            }
        }

        /**
         * A single-character input is first XORed with 0x06; longer inputs pass through unchanged
         * to decodeString.
         */
        private static char[] decodeChars(String codedString) {
            char[] charArray = codedString.toCharArray();

            if (charArray.length == 1) {
                charArray[0] ^= 0x06;
            }
            return charArray;
        }

        /**
         * XORs each character with one of five constants picked by its index modulo 5, so index 7
         * uses 0x65, and interns the result.
         */
        private static String decodeString(char[] charArray) {
            for (int i = 0, length = charArray.length; i < length; i++) {
                charArray[i] = (char) ((int) (charArray[i]) ^ (i % 5 == 2 ? 0x65
                        : i % 5 == 1 ? 0x25 : i % 5 == 4 ? 0x06 : i % 5 == 3 ? 
                        0x3F : 0x6B));
            }
            return new String(charArray).intern();
        }
    }
    /**
     * Used by the static block. A missing class becomes NoClassDefFoundError, so class
     * initialization fails instead of yielding null.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    /**
     * A single-character input is first XORed with 0x7E; longer inputs pass through unchanged to
     * decodeString.
     */
    private static char[] decodeChars(String codedString) {
        char[] charArray = codedString.toCharArray();

        if (charArray.length == 1) {
            charArray[0] ^= 0x7E;
        }
        return charArray;
    }

    /**
     * XORs each character with one of five constants picked by its index modulo 5, so index 7 uses
     * 0x5F and index 3 uses 0x1B, and interns the result.
     */
    private static String decodeString(char[] charArray) {
        for (int i = 0, length = charArray.length; i < length; i++) {
            charArray[i] = (char) ((int) (charArray[i]) ^ (i % 5 == 2 ? 0x5F
                    : i % 5 == 3 ? 0x1B : i % 5 == 1 ? 0x26 : i % 5 == 4 ? 
                    0x7E : 0x3A));
        }
        return new String(charArray).intern();
    }

}
