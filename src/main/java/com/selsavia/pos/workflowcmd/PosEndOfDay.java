/*
 * Runs the end-of-day close of a register in two calls of execute. A VERIFY call checks the
 * register status and any open sale, and in local fiscal mode it asks the user to confirm. An
 * EXECUTE call closes the fiscal day on the printer when fiscal mode is on, writes the end-of-day
 * records and clears the sale panels. Messages for the user go through the static
 * lastDialogMessage and session context entries, so a remote caller can read them with
 * getLastDialogMessage and getWarnings. enableRemoteMode and disableRemoteMode switch the shared
 * static flag that decides whether messages are shown as dialogs or only kept.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.ParameterAssertionException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.NumberFormatHelper;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.eventlog.TlogFiscal;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Business object performing the End of Day operation.
 */
public class PosEndOfDay implements IBusinessObject {

    /**
     * Message and session keys used by every method, looked up by position. The static block below
     * builds the array once, so every index used elsewhere (0 to 27) must stay inside its 28
     * entries.
     */
    private static String[] strings;

    static {
        // Each entry passes through toChars and then toText. The array is assigned to strings only
        // after all 28 entries are filled.
        String[] s = new String[28];
        s[0] = toText(toChars(""));
        s[1] = toText(toChars(""));
        s[2] = toText(toChars(""));
        s[3] = toText(toChars(""));
        s[4] = toText(toChars(""));
        s[5] = toText(toChars(""));
        s[6] = toText(toChars(""));
        s[7] = toText(toChars(""));
        s[8] = toText(toChars(""));
        s[9] = toText(toChars(""));
        s[10] = toText(toChars(""));
        s[11] = toText(toChars(""));
        s[12] = toText(toChars(""));
        s[13] = toText(toChars(""));
        s[14] = toText(toChars(""));
        s[15] = toText(toChars(""));
        s[16] = toText(toChars(""));
        s[17] = toText(toChars(""));
        s[18] = toText(toChars(""));
        s[19] = toText(toChars(""));
        s[20] = toText(toChars(""));
        s[21] = toText(toChars(""));
        s[22] = toText(toChars(""));
        s[23] = toText(toChars(""));
        s[24] = toText(toChars(""));
        s[25] = toText(toChars(""));
        s[26] = toText(toChars(""));
        s[27] = toText(toChars(""));
        strings = s;
    }

    private static final Log LOG = LogFactory.getLog(PosEndOfDay.class);

    /**
     * Index of the mode in execute's params. If the value there equals neither VERIFY nor EXECUTE,
     * neither branch runs and execute ends on the failure path.
     */
    private static final int PARAM_MODE = 0;
    private static final String VERIFY = toText(toChars(""));
    private static final String EXECUTE = toText(toChars(""));

    private static final int PARAM_NPS_FILE_NAME_CASH_FLOW_FORMATTER = 1;
    private static final int PARAM_SAVE = 2;

    // operation to execute: VERIFY | EXECUTE
    private String operation = null;
    /**
     * Static, so it is shared by every instance and helper. When true, showDialogTextMessage and
     * addWarningEntry keep messages instead of showing dialogs, and VERIFY skips the fiscal
     * confirmation.
     */
    private static boolean isRemoteMode = false;
    /**
     * Set by showDialogTextMessage, by both catch blocks and by a successful EXECUTE. It is reset
     * to null only by enableRemoteMode and disableRemoteMode.
     */
    private static String lastDialogMessage = null;
    // warnings collected while in remote mode
    private static final List WARNINGS = new LinkedList();

    /** {@inheritDoc } */
    public int getProperties() {
        return 0;
    }

    /** {@inheritDoc } */
    public boolean open() {
        return true;
    }

    /**
     * End of Day operation
     * @param params
     *   parameters: <br>
     *   [0] mode to operate: VERIFY|EXECUTE;
     * @return true if operation succeeded
     */
    public boolean execute(String[] params) throws RecoverableException {
        boolean ok = false;
        try {
            // Read before the operation runs. It is written to session context only if the
            // operation succeeds.
            String openedDate = DateWrapper.formatDate(strings[18], BusinessObjectHelper.getCashFlow().getOpenedDate());
            // Cleared at the start, and both exit paths below clear it again.
            SessionContext.getInstance().set(strings[24], "");
            // An empty params array throws here. The catch below turns that into a false result,
            // with the exception message or a default text in lastDialogMessage.
            setOperation(params);
            if (operation.equals(VERIFY)) {
                // canClose and checkTransactionStatus have already set lastDialogMessage, and in
                // local mode shown it, so only the status line is cleared.
                if (!canClose()) {
                    BusinessObjectHelper.getAsynchronousUi().clearMessageText(); // message already prepared
                } else if (!checkTransactionStatus()) {
                    BusinessObjectHelper.getAsynchronousUi().clearMessageText(); // message already displayed to the user
                } else {
                    ok = true;
                    //Fiscal print; only for EOD in local mode
                    if (PrintingHelper.getInstance().isFiscalModeOn() && !isRemoteMode) {
                        String confirmBtn = I18nMessage.getInstance().getResourceMessage(strings[27]);
                        String cancelBtn = I18nMessage.getInstance().getResourceMessage(strings[22]);
                        // The buttons are passed as {cancel, confirm}, so index 0 is cancel. Only
                        // a result of 0 sets ok back to false; any other index, such as 1,
                        // confirms.
                        int button = BusinessObjectHelper.getSynchronousUi().showChoiceDialog(
                                I18nMessage.getInstance().getTextMessage(strings[19]), new String[]{cancelBtn,confirmBtn});
                        ok = (button==0)?false:true;
                        if (!ok){
                            BusinessObjectHelper.getAsynchronousUi().clearMessageText();
                        }
                    }
                }
            } else if (operation.equals(EXECUTE)) { // EOD operation
                BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(strings[17]));
                // The manager id is looked up only when the register's POD short name differs from
                // strings[26]. Otherwise an empty id goes into the end-of-day record.
                String posType = StoreType.getPodShortName(SessionFinder.getInstance().getCurrent().getRegister().getPodId());
                String managerId = "";
                if (!posType.equals(strings[26])) {
                    managerId = BusinessObjectHelper.getRegister().getManager().getId();
                }
                ok = performEndOfDay(managerId);
                if (ok) {
                    // Reached only after performEndOfDay succeeded. The success text is kept in
                    // lastDialogMessage so a remote caller can read it through
                    // getLastDialogMessage.
                    BusinessObjectHelper.handleForeverDataEOD(TELogHandler.createTlogForeverDataEOD());
                    lastDialogMessage = I18nMessage.getInstance().getTextMessage(strings[23]);
                    BusinessObjectHelper.getAsynchronousUi().showMessageText(lastDialogMessage);
                    UiConnector.getInstance().showIcon(5);
                    UiConnector.getInstance().clearAllSalePanels();
                } else {
                    BusinessObjectHelper.getAsynchronousUi().clearMessageText();
                }
            }
            // keep the opened date on success
            if (ok) {
                // On success the opened date read at the start is stored. On failure only the
                // clearing below runs, after a logged warning.
                SessionContext.getInstance().set(strings[24], "");
                SessionContext.getInstance().set(strings[25], openedDate);
                return ok;
            }
            LOG.warn(strings[21]);
            SessionContext.getInstance().set(strings[24], "");
            return ok;
        } catch (Throwable t) {
            // Any error ends here, including one from setOperation or a UI call. A null exception
            // message is replaced by a default text, so this path never leaves lastDialogMessage
            // null.
            LOG.error(strings[15], t);
            lastDialogMessage = (t.getMessage() == null) ? strings[20] : t.getMessage();
            return false;
        }
    }

    /**
     * Only checks that params is non-empty. The mode value itself is compared with VERIFY and
     * EXECUTE later, in execute.
     */
    private void setOperation(String[] params) throws ParameterAssertionException {
        // validate parameters
        if (params.length == 0) {
            throw new ParameterAssertionException(strings[9], new String[]{"", ""});
        }
        operation = ParameterAssertionHelper.parseToString(params, PARAM_MODE);
    }

    /**
     *
     * @return true if given transaction status is valid for EOD procedure
     */
    boolean checkTransactionStatus() {
        // An open sale blocks the close. The message is prepared through showDialogTextMessage,
        // which also shows it in local mode.
        if (BusinessObjectHelper.isCurrentTransactionInProgress()) {
            showDialogTextMessage(strings[2]);
            return false;
        }
        return true;
    }

    /**
     * Check if the End of Day can be performed. Generates and retrieves valid lastDialogMessage messages
     * @return true if it is possible to perform the End of Day operation
     */
    public static boolean canClose() {
        try {
            IRegister r = BusinessObjectHelper.getRegister();
            // A message found in session context under strings[0] takes precedence. It becomes
            // lastDialogMessage and the close is refused before any status check.
            String remote = (String) SessionContext.getInstance().get(strings[0]);
            if (remote != null) {
                lastDialogMessage = remote;
                return false;
            }
            // The status checks run in this order, and the first one that matches picks the
            // message key.
            if (r.getPosStatus() == 5) {
                showDialogTextMessage(strings[14]);
                return false;
            }
            // && binds tighter than ||. So status 0 refuses on its own, while status 4 refuses
            // only when the cash flow has no opened date.
            if (r.getPosStatus() == 0 || r.getPosStatus() == 4 && BusinessObjectHelper.getCashFlow().getOpenedDate() == null) {
                showDialogTextMessage(strings[16]);
                return false;
            }
            // Statuses 2 and 3 block the close only when automatic login is off.
            if (!SystemHelper.isAutomaticLoginOn() && (r.getPosStatus() == 2 || r.getPosStatus() == 3)) {
                showDialogTextMessage(strings[13]);
                return false;
            }
            return true;
        } catch (Throwable t) {
            LOG.error(strings[15], t);
            // Unlike execute's handler, this stores a null exception message as it is.
            // getLastDialogMessage then falls back to its default text.
            lastDialogMessage = t.getMessage();
            return false;

        }
    }

    /**
     * Performs the End of Day: in fiscal mode the fiscal day is closed on the printer first,
     * then, if successful, the end of day is handled
     * @return true if the operation succeeded
     */
    boolean performEndOfDay(String managerId) throws RecoverableException {

        LOG.info(strings[6]);
        boolean success = true;
        SessionContext.getInstance().set(strings[5], strings[7]);
        SessionContext.getInstance().remove(strings[5]);

        // On the fiscal path the printer info is read, a fiscal event is written with the current
        // receipt number and grand total, and then the close command is sent. The command's result
        // decides whether the end-of-day handling below runs.
        if (PrintingHelper.getInstance().isFiscalModeOn()) {
            BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(strings[4]));
            if (PrintingHelper.getInstance().isFiscalModeOn()) {
                // Pauses 300 ms before the printer is queried.
                ThreadHandler.sleep(PosEndOfDay.class, 300);
            }

            //get fiscal info
            PrintingHelper.getInstance().getInfo((false));
            BusinessObjectHelper.getAsynchronousUi().clearMessageText();

            //Tlog for current fiscal receipt and grand total
            PrintingHelper.getInstance().recordTlogFPCurrentValuesIdentifier(false);
            TlogFiscal fEvent = (TlogFiscal) TELogHandler.create(91);
            fEvent.setTlogPOS(BusinessObjectHelper.getRegister().getPosIdNumber());
            fEvent.setTlogFPNumber1(PrintingHelper.getInstance().getFiscalReceiptNumber());
            // The grand total text, after NumberFormatHelper.removeSeparator, must parse as a
            // long. If it doesn't, NumberFormatException reaches execute's catch and the close
            // fails before the print command is sent.
            fEvent.setTlogFPNumber2(Long.parseLong(NumberFormatHelper.removeSeparator(PrintingHelper.getInstance().getCurrentGrandTotal().toString())));
            CoreEntityHelper.write(fEvent);
            
            BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(strings[3]));
            success = PrintingHelper.getInstance().printCommand(20019, null, null, "");

            BusinessObjectHelper.getAsynchronousUi().clearMessageText();
        }

        // Without fiscal mode, success is still true here, so the end-of-day handling always runs.
        if (success) {
            success = BusinessObjectHelper.handleEndOfDay(TELogHandler.createTlogEndOfDay(managerId)) ? true : false;
            // The 500 ms sleep and the yield run only when handleEndOfDay was called, whatever it
            // returned.
            ThreadHandler.sleep(this.getClass(), 500);
            Thread.yield();
        }
        return success;
    }

    /** {@inheritDoc } */
    public String getAuthorization(String operation) {
        return BusinessObjectHelper.getAuthorization(this, operation);
    }

    /** {@inheritDoc } */
    public void close() {
        // NOP
    }

    /**
     * Adds a warning entry, key must be unique
     * @param key entry key
     * @param warning warning numeric code
     * @param msg warning message
     */
    public static void addWarningEntry(String key, String warning, String msg) {
        msg = I18nMessage.getInstance().decode(msg);
        // In local mode the message is shown as a dialog and is not stored.
        if (!isRemoteMode) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(msg);
            return;
        }
        LOG.debug(msg);
        boolean addNew = true;
        // Linear search by key. A repeated key overwrites the code and message in place, so each
        // key appears at most once and keeps its first position. For example, adding key A twice
        // leaves one entry that holds the second message.
        Iterator it = WARNINGS.iterator();
        while (it.hasNext()) {
            String[] pair = (String[]) it.next();
            if (pair[0].equals(key)) {
                pair[1] = warning;
                pair[2] = msg;
                addNew = false;
                break;
            }
        }
        if (addNew) {
            WARNINGS.add(new String[]{key, warning, msg});
        }
    }

    /**
     * Warnings collected while in remote mode
     * @return list of warnings
     */
    public static List getWarnings() {
        // Returns the live list, not a copy. Only enableRemoteMode empties it.
        return WARNINGS;
    }

    /**
     * Prepare message for interactive clients
     * @param key
     */
    public static void showDialogTextMessage(String key) {
        // The message is always stored so it can be fetched later. Only local mode also shows it.
        lastDialogMessage = I18nMessage.getInstance().getTextMessage(key);
        LOG.debug(strings[10] + lastDialogMessage);
        if (!isRemoteMode) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(lastDialogMessage);
        }
    }

    /**
     * Retrieve last dialog message if any closing procedure fails
     * @return any text message
     */
    public static String getLastDialogMessage() {
        String remote = null;
        // A session message under strings[0] overrides the stored message and is also written into
        // lastDialogMessage.
        remote = (String) SessionContext.getInstance().get(strings[0]);
        if (remote != null) {
            lastDialogMessage = remote;
        }
        // no dialog message at all is possible
        return (lastDialogMessage == null) ? strings[1] : lastDialogMessage;
    }

    /**
     * Enables remote mode
     * In remote mode, no dialog based message is shown
     */
    public static void enableRemoteMode() {
        // Clears the session message, the last message and all warnings before the flag is
        // switched, so a remote run starts with nothing left over. strings[11] is set in session
        // context while the mode is on.
        SessionContext.getInstance().remove(strings[0]);
        lastDialogMessage = null;
        WARNINGS.clear();
        isRemoteMode = true;
        SessionContext.getInstance().set(strings[11], strings[12]);
    }

    /**
     * Disables remote mode
     * In non-remote mode, all dialog based messages are sent to interactive clients
     */
    public static void disableRemoteMode() {
        // Warnings are not cleared here, so getWarnings still returns them after remote mode ends.
        lastDialogMessage = null;
        isRemoteMode = false;
        SessionContext.getInstance().remove(strings[11]);
    }

    // decoding of the obfuscated string table
    private static char[] toChars(String s) {
        // A one-character input gets an extra XOR with 0x58 before toText applies its own key.
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x58;
        }
        return chars;
    }

    private static String toText(char[] chars) {
        // Each char is XORed with a key that repeats every five positions (41, 109, 127, 86, 88).
        // A char at index 7, for example, uses the key for 7 % 5 = 2, which is 127. Applying the
        // same XOR twice restores the input.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 41;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 127;
                    break;
                case 3:
                    key = 86;
                    break;
                default:
                    key = 88;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal entries share one String instance.
        return new String(chars).intern();
    }
}
