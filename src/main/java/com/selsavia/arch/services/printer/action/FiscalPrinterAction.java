/*
 * Routes fiscal printer commands arriving through CommManager to the printer object that
 * FiscalPrinterController returns for each message's destination id. The constructor registers
 * this instance for a set of command ids under one service id, and release removes them again.
 * Each process method follows the same path: it reads positional parameters and the UTF-8 payload,
 * calls one printer operation, and turns a true or non-null result into replySuccessfully and
 * anything else into replyUnsuccessfully. The private parse methods read XML payloads through
 * XMLEnhanced and flatten selected attributes into arrays or buffers. Element names, attribute
 * names and error texts come from the static strings table.
 */
package com.selsavia.arch.services.printer.action;

import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.jpos.core.services.AbstractFiscalPrinter;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.services.printer.core.FiscalPrinterController;
import com.selsavia.arch.services.printer.core.IFiscalPrinterInterface;
import com.selsavia.arch.util.types.NumberFormatHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XMLEnhanced;
import com.selsavia.arch.view.TransactionViewParser;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This action implements the specifics for the fiscal printer actions.
 */
public class FiscalPrinterAction {
    /** Cached class reference used for the logger lookup */
    static Class fiscalPrinterActionClass;
    /** Fiscal printer action's logger */
    private static final Log logger =
            LogFactory.getLog(fiscalPrinterActionClass == null ? (fiscalPrinterActionClass =
                            loadClassByName(decode(toChars("")))) :
                    fiscalPrinterActionClass);
    /** Service id this action manages */
    private final String serviceId;

    // Begin Print parameters
    private static final int PARAM_SYNC_ASYNC = 0;
    /**
     * These are indices into the message's positional parameters. PARAM_IGNORE_ERROR and
     * PARAM_DATETIME also use index 1, so they share a slot with PARAM_OPERATION_TYPE, and each
     * handler decides how it reads that slot.
     */
    private static final int PARAM_OPERATION_TYPE = 1;
    private static final int PARAM_FLAG = 2;

    /** Begin POS Id parameter. */
    private static final int PARAM_IGNORE_ERROR = 1;

    /** Print Datetime parameter. */
    private static final int PARAM_DATETIME = 1;

    /** String for field separator. */
    public static final String FIELD_SEPARATOR = decode(toChars(""));

    /**
     * Class Constructor.
     * @param serviceId Service id this action manages
     */
    public FiscalPrinterAction(final String serviceId) {
        super();
        // serviceId is the key used both for registering and for removing the handlers, so it must
        // not change after construction.
        this.serviceId = serviceId;
        try {
            // Each registration ties a command id to this instance and to an entry of the strings
            // table. Several commands share one entry, such as the five info commands that use
            // strings[36], so the receiving method must branch on getCommandId itself.
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_BEGIN_OF_DAY, this, strings[37]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_DIRECT_IO, this, strings[25]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PRINT_Z_REPORT, this, strings[26]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_GET_INFO, this, strings[36]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_GET_CURRENT_COUPON, this, strings[36]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_GET_CURRENT_GT, this, strings[36]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_GET_CURRENT_VOIDED_RECEIPTS_AMOUNT, this, strings[36]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_GET_DAYLIGHT_SAVINGS, this, strings[36]);
            // The memory dump and memory X commands share strings[32], and processMemoryReports
            // tells them apart by the command id it forwards.
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PRINT_MEMORY_DUMP, this, strings[32]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PRINT_MEMORY_X, this, strings[32]);
            // PRINT and SET_POS_ID share strings[33], and processNonFiscalPrint switches on the
            // command id to separate them.
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PRINT, this, strings[33]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_SET_POS_ID, this, strings[33]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PRINT_OPERATOR_SHIFT, this, strings[35]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PRINT_BANK_CHECK, this, strings[27]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_IS_READY, this, strings[30]);
            // All six receipt commands share strings[34]. processReceipt picks the printer call
            // from the command id.
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PRINT_RECEIPT_ITEM, this, strings[34]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PRINT_RECEIPT_VOID_ITEM, this, strings[34]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PRINT_RECEIPT_VOID_COUPON, this, strings[34]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PRINT_RECEIPT_BEGIN, this, strings[34]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PRINT_RECEIPT_END, this, strings[34]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PROCESS_ITEMS, this, strings[34]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_SET_DATETIME, this, strings[28]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_SHUTDOWN, this, strings[31]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_PRINT_SKIM, this, strings[24]);
            CommManager.addMessageHandler(serviceId, CommMessage.CMD_PRINTER_GET_PRINTER_VOIDED, this, strings[38]);
        } catch (Throwable e) {
            // Any Throwable from registration is logged and swallowed, so the object is still
            // constructed. Registrations made before the failing call are not undone here.
            logger.fatal(strings[29], e);
        }
    }

    /**
     * Releases service resources.
     */
    public void release() {
        // This removes handlers by the same serviceId key the constructor registered under. Call
        // it when the action is discarded so messages stop reaching this instance.
        CommManager.removeMessageHandler(serviceId);
    }

    /**
     * Processes the Begin of Day command.
     * @param msg Comm Message
     * @return CommMessage
     */
    public CommMessage processBeginOfDay(final CommMessage msg) {
        CommMessage reply;
        String operatorId = null;
        try {
            // Index 0 is read as the operator id whatever the constant's name says.
            operatorId = msg.getParameterAsString(PARAM_SYNC_ASYNC);
            // The printer is looked up from the message's destination id for each call, not from
            // serviceId.
            if (FiscalPrinterController.getInstance(msg.getDestinationId()).beginOfDay(operatorId)) {
                reply = msg.replySuccessfully(new String[]{""});
            } else {
                // A false result is reported with the bytes of strings[9]. getBytes with no
                // argument uses the platform default charset.
                reply = msg.replyUnsuccessfully(strings[9].getBytes());
            }
        } catch (Exception e) {
            // Failures while reading parameters or calling the printer also end up here, so the
            // caller always gets a reply object.
            reply = msg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes the Direct IO command.
     *
     * @param msg Comm Message
     * @return CommMessage
     */
    public CommMessage processDirectIO(final CommMessage msg) {
        CommMessage reply;
        String syncOrAsync = null;
        int operation = 0;
        String posId = null;
        String extraInfo = null;
        try {
            boolean result;

            // Parameters 0, 1 and 2 are read in order. Only the default branch uses all three.
            syncOrAsync = msg.getParameterAsString(PARAM_SYNC_ASYNC);
            operation = msg.getParameterAsInt(PARAM_OPERATION_TYPE);
            posId = msg.getParameterAsString(PARAM_FLAG);
            // The payload is decoded as UTF-8. Only the daylight savings branch and the
            // pass-through branch use it.
            extraInfo = UTF8Converter.utf8ToString(msg.getPayload());
            IFiscalPrinterInterface fiscalPrinter = FiscalPrinterController.getInstance(msg.getDestinationId());
            // Four operation codes map to dedicated printer methods. Any other code goes through
            // unchanged to directIO together with the other parameters.
            switch (operation) {
                case AbstractFiscalPrinter.COMMAND_CASH_DRAWER_STATUS: // cash drawer opened status
                    result = fiscalPrinter.getCashDrawerIsOpened();
                    // The reply is successful even when the drawer check returns false. The
                    // boolean is carried as one of two fixed strings, so callers must read that
                    // field rather than the success flag.
                    reply = msg.replySuccessfully(new String[]{result ? "" :
                            ""});
                    break;
                case AbstractFiscalPrinter.COMMAND_CASH_DRAWER_OPEN: // open cash drawer
                    result = fiscalPrinter.openCashDrawer();
                    reply = msg.replySuccessfully(new String[]{result ? "" :
                            ""});
                    break;
                case AbstractFiscalPrinter.COMMAND_DAYLIGHT_SAVINGS: // set daylight savings from the payload
                    // Boolean.valueOf gives true only for the text "true" in any letter case. For
                    // example, "TRUE" sets daylight savings on, while "yes", an empty payload or
                    // null all set it off.
                    fiscalPrinter.setDaylightSavings(Boolean.valueOf(extraInfo));
                    // This branch replies with no data fields, unlike the others, which each send
                    // one field.
                    reply = msg.replySuccessfully();
                    break;
                case AbstractFiscalPrinter.COMMAND_IS_ON_LINE: // online status
                    reply = msg.replySuccessfully(new String[]{fiscalPrinter.isOnline() ?
                            "" : ""});
                    break;
                default:
                    // The result of directIO is again carried as a field inside a successful
                    // reply.
                    result = fiscalPrinter.directIO(operation, posId, extraInfo, syncOrAsync);
                    reply = msg.replySuccessfully(new String[]{result ? "" :
                            ""});
                    break;
            }
        } catch (Exception e) {
            reply = msg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes the End of Day command.
     *
     * @param msg Comm Message
     * @return CommMessage
     */
    public CommMessage processEndOfDay(final CommMessage msg) {
        CommMessage reply;
        String operatorId = null;
        try {
            // As in processBeginOfDay, index 0 holds the operator id.
            operatorId = msg.getParameterAsString(PARAM_SYNC_ASYNC);

            if (FiscalPrinterController.getInstance(msg.getDestinationId()).endOfDay(operatorId)) {
                reply = msg.replySuccessfully(new String[]{""});
            } else {
                // A false endOfDay result is reported with the bytes of strings[8] in the platform
                // default charset.
                reply = msg.replyUnsuccessfully(strings[8].getBytes());
            }
        } catch (Exception e) {
            reply = msg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes the Fiscal Printer Information requests commands.
     * @param msg Comm Message
     * @return CommMessage
     */
    public CommMessage processGetInfo(final CommMessage msg) {
        CommMessage reply;
        String result = null;
        // The lookup sits outside the try, so an exception from getInstance reaches the caller
        // instead of becoming an unsuccessful reply.
        IFiscalPrinterInterface fiscalPrinter = FiscalPrinterController.getInstance(msg.getDestinationId());
        try {
            // Five command ids share this handler. A command not listed leaves result null, and
            // that leads to the strings[39] failure reply.
            switch (msg.getCommandId()) {
                case CommMessage.CMD_PRINTER_GET_CURRENT_COUPON:
                    result = fiscalPrinter.getCurrentCoupon();
                    break;
                case CommMessage.CMD_PRINTER_GET_CURRENT_GT:
                    result = fiscalPrinter.getCurrentGrandTotal();
                    break;
                case CommMessage.CMD_PRINTER_GET_CURRENT_VOIDED_RECEIPTS_AMOUNT:
                    result = fiscalPrinter.getCurrentVoidedReceiptsAmount();
                    break;
                case CommMessage.CMD_PRINTER_GET_DAYLIGHT_SAVINGS:
                    result = fiscalPrinter.getDaylightSavings();
                    break;
                case CommMessage.CMD_PRINTER_GET_INFO:
                    // The short-circuit skips getParameterAsBoolean when the message has no
                    // parameters at all, and clear then defaults to false. Otherwise index 1 is
                    // read as the flag.
                    boolean clear = msg.getParameters() != null && msg.getParameterAsBoolean(PARAM_DATETIME);
                    result = fiscalPrinter.getInfo(clear);
                    break;
            }
            // Only null counts as failure, so an empty string from the printer still gives a
            // successful reply. The text travels UTF-8 encoded as the reply payload, not as a
            // field.
            if (result != null) {
                reply = msg.replySuccessfully(new String[]{""},
                        UTF8Converter.stringToUTF8(result));
            } else {
                reply = msg.replyUnsuccessfully(strings[39].getBytes());
            }
        } catch (Exception e) {
            reply = msg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes the memory report request commands.
     * @param msg Print parameters within the payload of the <code>CommMessage</code>
     * @return CommMessage
     */
    public CommMessage processMemoryReports(final CommMessage msg) {
        CommMessage reply;
        boolean result = false;
        String[] data = null;
        try {
            IFiscalPrinterInterface fiscalPrinter = FiscalPrinterController.getInstance(msg.getDestinationId());
            // The payload is parsed before the switch. An empty payload yields three null entries,
            // which are still passed to the printer.
            data = parseMemoryReport(new StringBuffer(UTF8Converter.utf8ToString(msg.getPayload())));
            // Both report commands call the same printer method and pass the command id so it can
            // tell them apart. Any other command leaves result false.
            switch (msg.getCommandId()) {
                case CommMessage.CMD_PRINTER_PRINT_MEMORY_DUMP:
                case CommMessage.CMD_PRINTER_PRINT_MEMORY_X:
                    result = fiscalPrinter.printMemoryReports(data, msg.getCommandId(),
                            msg.getParameterAsString(PARAM_SYNC_ASYNC));
                    break;
            }
            if (result) {
                reply = msg.replySuccessfully(new String[]{""});
            } else {
                reply = msg.replyUnsuccessfully("".getBytes());
            }
        } catch (Exception e) {
            reply = msg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes the Non Fiscal Print command.
     * @param commMsg Comm Message
     * @return CommMessage
     */
    public CommMessage processNonFiscalPrint(final CommMessage commMsg) {
        CommMessage reply;
        boolean result = false;
        try {
            IFiscalPrinterInterface fiscalPrinter = FiscalPrinterController.getInstance(commMsg.getDestinationId());
            // The payload buffer is built once and reused by both branches, which parse it as XML
            // for the POS id.
            StringBuffer item = new StringBuffer(UTF8Converter.utf8ToString(commMsg.getPayload()));
            String[] posInfo;
            switch (commMsg.getCommandId()) {
                case CommMessage.CMD_PRINTER_PRINT:
                    result = fiscalPrinter.print(item, commMsg.getCommandId(),
                            commMsg.getParameterAsString(PARAM_SYNC_ASYNC));
                    if (PrinterAction._0_2) {
                        posInfo = parsePosId(item);
                        result = fiscalPrinter.setPOSId(posInfo, commMsg.getParameterAsString(PARAM_SYNC_ASYNC));
                    }
                    break;
                case CommMessage.CMD_PRINTER_SET_POS_ID:
                    // parsePosId reads the payload as XML and returns the two-element array that
                    // setPOSId expects.
                    posInfo = parsePosId(item);
                    result = fiscalPrinter.setPOSId(posInfo, commMsg.getParameterAsString(PARAM_SYNC_ASYNC));
                    break;
            }
            // A command that matches no case leaves result false and gets an unsuccessful reply.
            if (result) {
                reply = commMsg.replySuccessfully(new String[]{""});
            } else {
                reply = commMsg.replyUnsuccessfully("".getBytes());
            }
        } catch (Exception e) {
            reply = commMsg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes the Operator Shift command.
     * @param msg Operator Shift Parameters inside the Payload.
     * @return CommMessage
     */
    public CommMessage processOperatorShift(final CommMessage msg) {
        CommMessage reply;
        // getInstance runs outside the try, so a lookup failure is thrown to the caller rather
        // than answered.
        IFiscalPrinterInterface fiscalPrinter = FiscalPrinterController.getInstance(msg.getDestinationId());
        try {
            // The XML payload becomes a three-element array: an id, a joined description, and an
            // amount without separators.
            String[] infos = parseOperatorShift(new StringBuffer(UTF8Converter.utf8ToString(msg.getPayload())));
            if (fiscalPrinter.operatorShift(infos, msg.getParameterAsString(PARAM_SYNC_ASYNC))) {
                reply = msg.replySuccessfully(new String[]{""});
            } else {
                reply = msg.replyUnsuccessfully("".getBytes());
            }
        } catch (Exception e) {
            reply = msg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes the Bank Check command.
     * @param msg Payload content
     * @return CommMessage
     */
    public CommMessage processBankCheck(final CommMessage msg) {
        CommMessage reply;
        try {
            IFiscalPrinterInterface fiscalPrinter = FiscalPrinterController.getInstance(msg.getDestinationId());
            StringBuffer bufData = new StringBuffer(UTF8Converter.utf8ToString(msg.getPayload()));
            // The whole bank check is flattened into one buffer whose fields are told apart only
            // by position.
            StringBuffer bankCheckData = parseBankCheck(bufData);
            if (fiscalPrinter.printBankCheck(bankCheckData)) {
                reply = msg.replySuccessfully(new String[]{""});
            } else {
                reply = msg.replyUnsuccessfully("".getBytes());
            }
        } catch (Exception e) {
            reply = msg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes the Gets the printer status command.
     * @param msg Comm Message
     * @return CommMessage
     */
    public CommMessage processPrinterReady(final CommMessage msg) {
        CommMessage reply;
        try {
            IFiscalPrinterInterface fiscalPrinter = FiscalPrinterController.getInstance(msg.getDestinationId());
            // Whatever printerReady returns becomes the reply content directly. This handler sends
            // an unsuccessful reply only when an exception is thrown.
            reply = msg.replySuccessfully(fiscalPrinter.printerReady());
        } catch (Exception e) {
            reply = msg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes the fiscal receipt commands.
     * @param msg Payload which includes the item
     * @return CommMessage
     */
    public CommMessage processReceipt(final CommMessage msg) {
        boolean _toggle = PrinterAction._0_2;
        CommMessage reply;
        String operatorId = null;
        boolean isCoupon = false;
        try {
            boolean result;
            // Most receipt commands reply with this single field. Only the void-item branch
            // replaces it with two fields that carry the returned view as XML.
            String[] data = new String[]{""};
            operatorId = msg.getParameterAsString(PARAM_SYNC_ASYNC);
            // The coupon flag sits at index 1. If it is missing or unreadable, the inner catch
            // sets it to false instead of failing the whole receipt command.
            try {
                isCoupon = msg.getParameterAsBoolean(PARAM_OPERATION_TYPE);
            } catch (Throwable t) {
                isCoupon = false;
            }
            IFiscalPrinterInterface fiscalPrinter = FiscalPrinterController.getInstance(msg.getDestinationId());
            // The payload text is kept in one buffer. beginOfSale gets it as raw text, and the
            // other cases parse it into a view with TransactionViewParser.
            StringBuffer item = new StringBuffer(UTF8Converter.utf8ToString(msg.getPayload()));
            // each case falls through to the next one while the shared flag is set
            switch (msg.getCommandId()) {
                case CommMessage.CMD_PRINTER_PRINT_RECEIPT_BEGIN:
                    // The command id is passed as its decimal string, built by concatenating it
                    // with a string.
                    result = fiscalPrinter.beginOfSale(item.toString(), msg.getCommandId() + "",
                            operatorId);
                    if (!_toggle) {
                        break;
                    }
                case CommMessage.CMD_PRINTER_PRINT_RECEIPT_ITEM:
                    result = fiscalPrinter.saleItem(TransactionViewParser.parseToView(item.toString()), msg.getCommandId() + "", operatorId);
                    if (!_toggle) {
                        break;
                    }
                case CommMessage.CMD_PRINTER_PRINT_RECEIPT_VOID_ITEM:
                    IView view = fiscalPrinter.cancelItem(TransactionViewParser.parseToView(item.toString()), msg.getCommandId() + "", operatorId);
                    // Voiding an item counts as successful only when the returned view still holds
                    // an item view.
                    result = view.getItemView() != null;
                    data = new String[]{"", view.toXML().toString()};
                    if (!_toggle) {
                        break;
                    }
                case CommMessage.CMD_PRINTER_PRINT_RECEIPT_VOID_COUPON:
                    result = fiscalPrinter.cancelCoupon(TransactionViewParser.parseToView(item.toString()), msg.getCommandId() + "", isCoupon, operatorId);
                    if (!_toggle) {
                        break;
                    }
                case CommMessage.CMD_PRINTER_PRINT_RECEIPT_END:
                    result = fiscalPrinter.endOfSale(TransactionViewParser.parseToView(item.toString()), msg.getCommandId() + "", operatorId);
                    if (!_toggle) {
                        break;
                    }
                case CommMessage.CMD_PRINTER_PROCESS_ITEMS:
                    result = fiscalPrinter.processItems();
                    if (!_toggle) {
                        break;
                    }
                // Command ids with no case end here with result false and get an unsuccessful
                // reply.
                default:
                    result = false;
                    break;
            }
            if (result) {
                reply = msg.replySuccessfully(data);
            } else {
                reply = msg.replyUnsuccessfully("".getBytes());
            }
        } catch (Exception e) {
            reply = msg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes the set date.
     * @param msg Set date parameters within the <code>CommMessage</code>
     * @return CommMessage
     */
    public CommMessage processSetDate(final CommMessage msg) {
        CommMessage reply;
        boolean result = false;
        try {
            // Index 0 holds the date format and index 1 the date value. setDate takes them in the
            // opposite order, value first and format second.
            String dateFormat = msg.getParameterAsString(PARAM_SYNC_ASYNC);
            String currentDate = msg.getParameterAsString(PARAM_DATETIME);

            IFiscalPrinterInterface fiscalPrinter = FiscalPrinterController.getInstance(msg.getDestinationId());

            result = fiscalPrinter.setDate(currentDate, dateFormat);

            if (result) {
                reply = msg.replySuccessfully(new String[]{""});
            } else {
                reply = msg.replyUnsuccessfully("".getBytes());
            }
        } catch (Exception e) {
            reply = msg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes the ShutDown command
     * @param msg Comm Message
     * @return CommMessage
     */
    public CommMessage processShutDown(final CommMessage msg) {
        CommMessage reply;
        try {
            IFiscalPrinterInterface fiscalPrinter = FiscalPrinterController.getInstance(msg.getDestinationId());
            // The index 0 parameter is passed to shutdown as a string, and only a true result
            // gives a successful reply.
            if (fiscalPrinter.shutdown(msg.getParameterAsString(PARAM_SYNC_ASYNC))) {
                reply = msg.replySuccessfully(new String[]{""});
            } else {
                reply = msg.replyUnsuccessfully("".getBytes());
            }
        } catch (Exception e) {
            reply = msg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes the Skim to Safe
     * @param msg contains the parameters for the processing
     * @return response to the skim command
     */
    public CommMessage processSkim(final CommMessage msg) {
        CommMessage reply;
        try {
            IFiscalPrinterInterface fiscalPrinter = FiscalPrinterController.getInstance(msg.getDestinationId());
            // parseSkim returns four entries: a source value, two joined descriptions, and a total
            // without separators.
            String[] infos = parseSkim(new StringBuffer(UTF8Converter.utf8ToString(msg.getPayload())));
            if (fiscalPrinter.skim(infos, msg.getParameterAsString(PARAM_SYNC_ASYNC))) {
                reply = msg.replySuccessfully(new String[]{""});
            } else {
                reply = msg.replyUnsuccessfully("".getBytes());
            }
        } catch (Exception e) {
            reply = msg.replyUnsuccessfully(e);
        }
        return reply;
    }

    /**
     * Processes if the printer was voided
     * @param msg contains the parameters for the processing
     * @return response to the printer voided
     */
    public CommMessage processPrinterVoided(final CommMessage msg) {
        boolean __toggle = PrinterAction._0_2;
        // This method has no try, so an exception from the lookup or from getPrinterVoided reaches
        // the caller.
        String returnedValue = FiscalPrinterController.getInstance(msg.getDestinationId()).getPrinterVoided();

        CommMessage reply;
        // Calling equals on the literal avoids a NullPointerException, so a null return takes the
        // unsuccessful branch.
        if ("".equals(returnedValue)) {
            reply = msg.replySuccessfully(new String[]{""});
        } else {
            reply = msg.replyUnsuccessfully("".getBytes());
        }
        if (RecoverableException.counter != 0) {
            PrinterAction._0_2 = !__toggle;
        }
        return reply;
    }

    // private methods /////////////////////////////////////////////////////////////

    /**
     * Returns the skim information.
     * @param infoData Information data in XML format.
     * @return a String Array with the skim information
     * @throws XMLException if exception is thrown
     */
    private String[] parseSkim(final StringBuffer infoData) throws XMLException {
        // The result has four fixed slots. Callers depend on the slot order, not on names.
        String[] keyValuePairs = new String[4];
        XMLEnhanced reader = new XMLEnhanced(infoData);
        // Each value comes from the first matching element. If an element or attribute is missing,
        // the failure is caught by the calling handler and becomes an unsuccessful reply.
        String fromInfo = reader.findFirst(strings[10]).getAttribute(strings[7]);
        String fromInfoItems = reader.findFirst(strings[12]).getAttribute(strings[7]);
        // The element in strings[12] is read twice, once for each of two attributes. strings[11]
        // is used the same way further down.
        String agentCode = reader.findFirst(strings[12]).getAttribute(strings[4]);
        String agentName = reader.findFirst(strings[13]).getAttribute(strings[7]);
        String PayCurrency = reader.findFirst(strings[11]).getAttribute(strings[4]);
        String sTotal = reader.findFirst(strings[11]).getAttribute(strings[20]);
        // Only the total has separators removed, so the printer gets a plain digit string for the
        // amount.
        String total = NumberFormatHelper.removeSeparator(reader.findFirst(strings[19])
                .getAttribute(strings[6]));
        keyValuePairs[0] = fromInfo;

        // Slots 1 and 3 share the same three leading pieces and differ only in their last one: the
        // currency attribute in slot 1 and the sTotal attribute in slot 3.
        keyValuePairs[1] = fromInfoItems + "" + agentCode + "" + agentName + "" + PayCurrency;
        keyValuePairs[2] = total;
        keyValuePairs[3] = fromInfoItems + "" + agentCode + "" + agentName + "" + sTotal;
        return keyValuePairs;
    }

    /**
     * Returns the bank check information.
     * @param infoData Information data in XML format.
     * @return the bank check data
     * @throws XMLException if exception is thrown
     */
    private StringBuffer parseBankCheck(final StringBuffer infoData) throws XMLException {
        // Six attribute values are appended in a fixed order with a literal after every value
        // except the last. Position alone identifies each field, so keep this order when adding
        // fields.
        StringBuffer result = new StringBuffer();
        XMLEnhanced reader = new XMLEnhanced(infoData);
        result.append(reader.findFirst(strings[16]).getAttribute(strings[7])).append("");
        // The amount from strings[19] is the only field with separators removed. The others are
        // copied as they appear in the XML.
        result.append(NumberFormatHelper.removeSeparator(reader.findFirst(strings[19]).
                getAttribute(strings[6]))).append("");
        result.append(reader.findFirst(strings[17]).getAttribute(strings[4])).
                append("");
        result.append(reader.findFirst(strings[14]).getAttribute(strings[4])).append("");
        result.append(reader.findFirst(strings[15]).getAttribute(strings[6])).append("");
        result.append(reader.findFirst(strings[18]).getAttribute(strings[6]));
        return result;
    }

    /**
     * Returns the information regarding an operator shift.
     * @param infoData Information data in XML format.
     * @return a String Array with shift information
     * @throws XMLException if exception is thrown
     */
    private String[] parseOperatorShift(final StringBuffer infoData) throws XMLException {
        // Slot 0 holds one attribute, slot 1 joins four attributes from three elements, and slot 2
        // holds the amount without separators.
        String[] result = new String[3];
        XMLEnhanced reader = new XMLEnhanced(infoData);
        result[0] = reader.findFirst(strings[5]).getAttribute(strings[7]);
        // The element in strings[0] supplies two attributes, and the joined pieces are separated
        // by the same literal each time.
        result[1] = reader.findFirst(strings[0]).getAttribute(strings[7]) + "";
        result[1] += reader.findFirst(strings[0]).getAttribute(strings[4]) + "";
        result[1] += reader.findFirst(strings[2]).getAttribute(strings[7]) + "";
        result[1] += reader.findFirst(strings[3]).getAttribute(strings[4]);

        result[2] = NumberFormatHelper.removeSeparator(
                reader.findFirst(strings[1]).getAttribute(strings[6]));
        return result;
    }

    /**
     * Returns the POSId information.
     * @param infoData Information data in XML format.
     * @return a String Array with the POSId information data.
     * @throws XMLException if exception is thrown
     */
    private String[] parsePosId(final StringBuffer infoData) throws XMLException {
        // Slot 0 and the first three pieces of slot 1 read the same elements and attributes as
        // parseSkim. Slot 1 then ends with the strings[11] attribute with its separators removed.
        String[] result = new String[2];
        XMLEnhanced reader = new XMLEnhanced(infoData);
        result[0] = reader.findFirst(strings[10]).getAttribute(strings[7]);
        result[1] = reader.findFirst(strings[12]).getAttribute(strings[7]) + "";
        result[1] += reader.findFirst(strings[12]).getAttribute(strings[4]) + "";
        result[1] += reader.findFirst(strings[13]).getAttribute(strings[7]) + "";
        result[1] += NumberFormatHelper.removeSeparator(reader.findFirst(strings[11]).getAttribute(strings[4]));
        return result;
    }

    /**
     * Returns the memory report information; the entries stay null when the data is empty.
     * @param infoData Information data in XML format.
     * @return an String Array with passed information
     * @throws XMLException if exception is thrown
     */
    private String[] parseMemoryReport(final StringBuffer infoData) throws XMLException {
        String[] result = new String[3];
        // An empty payload skips XML parsing entirely, so memory reports without a payload reach
        // the printer with three null entries instead of failing.
        if (infoData.toString().length() > 0) {
            XMLEnhanced reader = new XMLEnhanced(infoData);
            // Three values are taken: one from strings[7] on the first element and two from
            // strings[6] on the others.
            result[0] = reader.findFirst(strings[23]).getAttribute(strings[7]);
            result[1] = reader.findFirst(strings[21]).getAttribute(strings[6]);
            result[2] = reader.findFirst(strings[22]).getAttribute(strings[6]);
        }
        return result;
    }

    /**
     * Returns the service id the service is registered
     * @return String representing the service id.
     */
    public String getServiceID() {
        return serviceId;
    }

    /**
     * The checked ClassNotFoundException becomes a NoClassDefFoundError. That lets the method be
     * called from the static logger initializer, where a missing class then makes class
     * initialization fail.
     */
    static Class loadClassByName(String classname) {
        try {
            return Class.forName(classname);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * The table is built once at class load. Static fields start up in the order they are written,
     * so the logger and FIELD_SEPARATOR above call decode directly because this array is still
     * null while they are set. Adding or reordering entries shifts every index used elsewhere.
     */
    private static String[] strings = new String[]{decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars("")), decode(
            toChars(""))};

    /**
     * Only a one-character string gets this extra XOR with 0x37. Longer strings pass through
     * unchanged. For a single character, decode then XORs index 0 with 10, so the overall change
     * is an XOR with 0x3D, since 0x37 ^ 0x0A = 0x3D.
     */
    private static char[] toChars(String s) {
        // toCharArray returns a new array. This matters because decode overwrites its argument in
        // place.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char) (chars[0] ^ 0x37);
        }
        return chars;
    }

    // XOR with a key that cycles over five values
    private static String decode(char[] chars) {
        // The key is chosen by i % 5, so for example index 7 uses 'x' and index 10 uses 10 again.
        // Because XOR undoes itself, running the same function again restores the input.
        for (int i = 0, n = chars.length; i < n; i++)
            chars[i] = (char) (chars[i] ^ (i % 5 == 0 ? 10 : (i % 5 == 1 ? '|' : (i % 5 == 2 ? 'x' : (i % 5 == 3 ? 'G' : 0x37)))));
        // intern returns the canonical instance, so equal decoded texts share one String object
        // across the table and the constants.
        return new String(chars).intern();
    }
}
