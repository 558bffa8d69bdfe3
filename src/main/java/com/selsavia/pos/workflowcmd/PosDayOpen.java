/*
 * Opens a point-of-sale business day. One mode only checks whether a day may be opened, and the
 * other records the opening. execute picks the mode, canOpen runs the checks in a fixed order,
 * getBusinessDay works out the date to open, and executeBeginOfDay writes the begin-of-day log,
 * copies session values and trims old invoice history and event files. All state is static and
 * shared by every caller: a pre-set business day, a remote-mode flag that turns dialogs into log
 * lines and collected warnings, and the last message produced. Callers set remote mode and any
 * pre-set day before calling execute.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.licenseRegister.PosLicenseHandler;
import com.selsavia.arch.loader.PanicHandler;
import com.selsavia.arch.util.InvoiceHistory;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.NumberFormatHelper;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.TlogFiscal;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PosDayOpen implements IBusinessObject {
    private static final Log LOG = LogFactory.getLog(PosDayOpen.class);
    /**
     * Lookup table of 56 texts filled once by the static initializer and used by index as log
     * text, message keys, session keys and date masks.
     */
    private static String strings[];

    private static String requiredBD = null; // BusinessDay value set by setBusinessDay(...)
    private static final int PARAM_MODE = 0; // index of "mode" execution parameter
    /**
     * The mode value that execute compares against to run only the canOpen checks; EXECUTE below
     * is the value that runs the opening itself.
     */
    private static final String VERIFY = decode(toChars(""));
    private static final String EXECUTE = decode(toChars(""));

    /**
     * When true, dialogs are logged instead of shown, warnings are collected in WARNINGS, and the
     * local confirmation and fiscal steps of executeBeginOfDay are skipped.
     */
    private static boolean isRemoteMode = false;
    /**
     * Each entry is a three-element String array holding id, field and decoded description, kept
     * unique by id by addWarningEntry.
     */
    private static final List WARNINGS = new LinkedList();
    /**
     * Text of the most recent message or error, read back through getLastDialogMessage after a
     * remote run.
     */
    private static String lastDialogMessage = null;

    static {
        // Every entry is built through toChars and decode, in the same way as VERIFY and EXECUTE,
        // and is assigned to the static field only once the whole array is filled.
        String[] l_strings = new String[56];
        l_strings[0] = decode(toChars(""));
        l_strings[1] = decode(toChars(""));
        l_strings[2] = decode(toChars(""));
        l_strings[3] = decode(toChars(""));
        l_strings[4] = decode(toChars(""));
        l_strings[5] = decode(toChars(""));
        l_strings[6] = decode(toChars(""));
        l_strings[7] = decode(toChars(""));
        l_strings[8] = decode(toChars(""));
        l_strings[9] = decode(toChars(""));
        l_strings[10] = decode(toChars(""));
        l_strings[11] = decode(toChars(""));
        l_strings[12] = decode(toChars(""));
        l_strings[13] = decode(toChars(""));
        l_strings[14] = decode(toChars(""));
        l_strings[15] = decode(toChars(""));
        l_strings[16] = decode(toChars(""));
        l_strings[17] = decode(toChars(""));
        l_strings[18] = decode(toChars(""));
        l_strings[19] = decode(toChars(""));
        l_strings[20] = decode(toChars(""));
        l_strings[21] = decode(toChars(""));
        l_strings[22] = decode(toChars(""));
        l_strings[23] = decode(toChars(""));
        l_strings[24] = decode(toChars(""));
        l_strings[25] = decode(toChars(""));
        l_strings[26] = decode(toChars(""));
        l_strings[27] = decode(toChars(""));
        l_strings[28] = decode(toChars(""));
        l_strings[29] = decode(toChars(""));
        l_strings[30] = decode(toChars(""));
        l_strings[31] = decode(toChars(""));
        l_strings[32] = decode(toChars(""));
        l_strings[33] = decode(toChars(""));
        l_strings[34] = decode(toChars(""));
        l_strings[35] = decode(toChars(""));
        l_strings[36] = decode(toChars(""));
        l_strings[37] = decode(toChars(""));
        l_strings[38] = decode(toChars(""));
        l_strings[39] = decode(toChars(""));
        l_strings[40] = decode(toChars(""));
        l_strings[41] = decode(toChars(""));
        l_strings[42] = decode(toChars(""));
        l_strings[43] = decode(toChars(""));
        l_strings[44] = decode(toChars(""));
        l_strings[45] = decode(toChars(""));
        l_strings[46] = decode(toChars(""));
        l_strings[47] = decode(toChars(""));
        l_strings[48] = decode(toChars(""));
        l_strings[49] = decode(toChars(""));
        l_strings[50] = decode(toChars(""));
        l_strings[51] = decode(toChars(""));
        l_strings[52] = decode(toChars(""));
        l_strings[53] = decode(toChars(""));
        l_strings[54] = decode(toChars(""));
        l_strings[55] = decode(toChars(""));
        strings = l_strings;
    }

    public PosDayOpen() {
    }

    /**
     * @see com.selsavia.arch.datatypes.IBusinessObject#execute(String[])
     */
    public boolean execute(String[] pParameters) throws RecoverableException {
        boolean l_value = false;
        try {
            // Requires exactly one incoming parameter before the mode is read from index
            // PARAM_MODE.
            ParameterAssertionHelper.validateTotalOfIncomingParameters(pParameters, 1);

            // Get execution mode from the first parameter
            String l_mode = ParameterAssertionHelper.parseToString(pParameters, PARAM_MODE);
            LOG.debug(strings[41] + l_mode);
            
            // Resets this session value to an empty string at the start of each run; it is reset
            // again on each path below that does not throw.
            SessionContext.getInstance().set(strings[39], "");

            // check license expiration date
            if (!PosLicenseHandler.getInstance().assertExpirationDate(PosLicenseHandler.getInstance()
                    .getCurrentRegistry())) {

                lastDialogMessage = strings[42];
                PanicHandler.displayPanicMessage(strings[42]);
                return false;
            }

            // Check if it's "Verify" mode...
            if (l_mode.equals(VERIFY)) {
                // A mode that matches neither value leaves l_value false, so execute reports
                // failure without doing anything.
                l_value = canOpen();
            }

            // Check if it's "Execute" mode...
            if (l_mode.equals(EXECUTE)) {
                if (!isRemoteMode) {
                    // The second check passes 10 as an extra argument; when it fails, only a
                    // dialog is shown and the opening continues. Remote mode skips this check.
                    if (!PosLicenseHandler.getInstance().assertExpirationDate(PosLicenseHandler.getInstance()
                            .getCurrentRegistry(), 10)) {
                        UiSyncConnector.getInstance().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[40]));
                    }
                }
                BusinessObjectHelper.getAsynchronousUi().showMessageText(
                        I18nMessage.getInstance().getTextMessage(strings[38]));
                // The manager id of the register is passed as the user who opens the day;
                // executeBeginOfDay returns false if the user declines or a step of the opening
                // fails.
                if (executeBeginOfDay(BusinessObjectHelper.getRegister().getManager().getId())) {
                    lastDialogMessage = I18nMessage.getInstance().getTextMessage(strings[30]);
                    BusinessObjectHelper.getAsynchronousUi().showMessageText(lastDialogMessage);
                    // The UI is updated only after a successful opening, with the business day now
                    // stored on the register.
                    UiConnector.getInstance().setBusinessDay(BusinessObjectHelper.getRegister().getBusinessDay());
                    UiConnector.getInstance().showIcon(1);
                    l_value = true;
                } else {
                    l_value = false;
                }
            }

            if (l_value) {
                SessionContext.getInstance().set(strings[39], "");
                // The verify mode returns here, so the failover warning appears only after a real
                // opening.
                if (!l_mode.equals(EXECUTE)) {
                    return l_value;
                }
                
                // Show the day-open failover warning
                NewFailoverHelper.showDayOpenWarning();
                return l_value;
            }

            SessionContext.getInstance().set(strings[39], "");

            return l_value;
        } catch (Throwable e) {
            // Any failure in either mode is logged and turned into a false result, and its message
            // is kept for getLastDialogMessage.
            LOG.error(strings[21], e);
            lastDialogMessage = e.getMessage();
            return false;
        }
    }

    public static boolean canOpen() {
        LOG.debug(strings[7]);
        try {
            IRegister l_stubRegister = BusinessObjectHelper.getRegister();

            // A stored transaction-log check result blocks opening outright and becomes the
            // message that getLastDialogMessage returns.
            String l_checkTransactionLogResult = (String) SessionContext.getInstance().get(strings[19]);
            if (l_checkTransactionLogResult != null) {
                lastDialogMessage = l_checkTransactionLogResult;
                LOG.info(strings[17] + l_checkTransactionLogResult);
                return false;
            }

            // Check that the day is not already open and the POS status allows opening
            if (l_stubRegister.getBusinessDay() != null && l_stubRegister.getClosedDate() == null
                    || (l_stubRegister.getPosStatus() != 5 && l_stubRegister.getPosStatus() != 0 && l_stubRegister
                            .getPosStatus() != 4)) {

                showDialogTextMessage(strings[12], (String[]) null);
                LOG.info(strings[16]);
                return false;
            }

            // Check for a transaction in progress
            if (BusinessObjectHelper.isCurrentTransactionInProgress()) {
                showDialogTextMessage(strings[8], (String[]) null);
                BusinessObjectHelper.getAsynchronousUi().clearMessageText();
                LOG.info(strings[20]);
                return false;
            }

            // check Manager
            if (!hasManagerAuthorization()) {
                showDialogTextMessage(strings[5], (String[]) null);
                BusinessObjectHelper.getAsynchronousUi().clearMessageText();
                LOG.info(strings[10]);
                return false;
            }

            // The proposed day comes from getBusinessDay, which also syncs the clock in remote
            // mode; the configured limit is passed as the single message parameter.
            if (!checkFutureLimit(getBusinessDay())) {
                showDialogTextMessage(strings[4], new String[] { StoreDB.getInstance().getStoreProfile()
                        .getBusinessLimits().getFutureDayOpenLimit()
                        + "" });
                BusinessObjectHelper.getAsynchronousUi().clearMessageText();
                LOG.info(strings[11]);
                return false;
            }

            // Reaching here with no closed date is only possible when the register has no business
            // day, since an open day was refused above, so there is no previous day to compare
            // with.
            if (BusinessObjectHelper.getRegister().getClosedDate() == null
                    || BusinessObjectHelper.getRegister().getBusinessDay() == null) {
                return true;
            }

            // Both days are compared as text in the strings[9] format: an equal text means that
            // day was already used, and a text that sorts lower is rejected as earlier than the
            // register's last day.
            String l_proposedBusinessDay = DateWrapper.formatDate(strings[9], getBusinessDay());
            if (l_proposedBusinessDay.equals(BusinessObjectHelper.getRegister().getBusinessDay())) {
                showDialogTextMessage(strings[6], (String[]) null);
                BusinessObjectHelper.getAsynchronousUi().clearMessageText();
                LOG.info(strings[18]);
                return false;
            } else if (l_proposedBusinessDay.compareTo(BusinessObjectHelper.getRegister().getBusinessDay()) < 0) {
                LOG.info(strings[13] + l_proposedBusinessDay + strings[15]
                        + BusinessObjectHelper.getRegister().getBusinessDay());
                // The two dates are re-parsed and formatted with the system mask only for display;
                // the comparison above uses the raw text.
                showDialogTextMessage(strings[14], new String[] { DateWrapper.formatDateBySystemMask(DateWrapper
                        .createDate(l_proposedBusinessDay)),
                        DateWrapper.formatDateBySystemMask(DateWrapper.createDate(BusinessObjectHelper.getRegister()
                                .getBusinessDay())) });
                BusinessObjectHelper.getAsynchronousUi().clearMessageText();
                return false;
            } else {
                return true;
            }

        } catch (Throwable l_exception) {
            LOG.error(strings[21], l_exception);
            lastDialogMessage = l_exception.getMessage();
            return false;
        }
    }

    /**
     * Check if opening the day on the given date is still within the store's future day-open limit.
     * 
     * @param pDate
     *            - date to be verified
     * @return <code>true</code> if the pDate limit still allows opening
     */
    public static boolean checkFutureLimit(Date pDate) {

        // A negative limit turns the check off; a limit of 0 allows opening only today or an
        // earlier day.
        int l_limit = StoreDB.getInstance().getStoreProfile().getBusinessLimits().getFutureDayOpenLimit();
        if (l_limit < 0) {
            return true;
        }
        long l_millis = -1;
        if (l_millis == -1) {
            l_millis = System.currentTimeMillis();
        }
        // For example, with a limit of 2 a day two calendar days ahead gives an offset of 2 and is
        // allowed, while three days ahead gives 3 and is refused.
        return calculateDayOffset(l_millis, pDate.getTime()) <= l_limit;
    }

    /**
     * Returns whole calendar days between the two instants. Both are cut to midnight first, so for
     * 23:00 today and 01:00 tomorrow the result is 1, not 0. A past date gives a negative value.
     */
    private static int calculateDayOffset(long pNow, long pFuture) {
        Calendar l_calendar = Calendar.getInstance();
        // remove the hour,minutes,seconds and millis fields
        long l_now = removeTime(pNow, l_calendar);
        long l_future = removeTime(pFuture, l_calendar);

        // 86400000 is the number of milliseconds in a day; the integer division truncates toward
        // zero.
        return (int) ((l_future - l_now) / 86400000L);
    }

    /**
     * Mutates the passed Calendar and returns the time of midnight of the same day in the default
     * time zone; the caller may reuse one Calendar for several calls.
     */
    private static long removeTime(long pDate, Calendar pCalendar) {
        pCalendar.setTimeInMillis(pDate);
        pCalendar.set(Calendar.MILLISECOND, 0);
        pCalendar.set(Calendar.SECOND, 0);
        pCalendar.set(Calendar.MINUTE, 0);
        // Both hour fields are cleared so the result is midnight whichever hour field the Calendar
        // resolves from.
        pCalendar.set(Calendar.HOUR, 0);
        pCalendar.set(Calendar.HOUR_OF_DAY, 0);
        return pCalendar.getTimeInMillis();
    }

    private static void syncDateTime2WS() {
        // Only in remote mode; a failed sync is logged and the caller goes on with the local
        // clock.
        if (isRemoteMode) {
            if (BusinessObjectHelper.synchronizeDateTimeWithWayStation()) {
                LOG.debug(strings[2]);
            } else {
                LOG.error(strings[3]);
            }
        }
    }

    public static Date getNextBusinessDay() {
        return BusinessObjectHelper.getNextBusinessDay();
    }

    /**
     * With no pre-set day it uses the helper's next business day. A pre-set day equal to today
     * keeps the current time of day. Any other pre-set day uses the store's block time, or the
     * date alone when no block time is set.
     */
    private static Date getBusinessDay() {
        // Runs before the clock is read below, so in remote mode the date and time come from the
        // synced clock.
        syncDateTime2WS();

        if (requiredBD == null) {
            return getNextBusinessDay();
        }
        Date l_current = new Date();
        if (DateWrapper.formatDate(strings[9], l_current).equals(requiredBD)) {
            String l_time = DateWrapper.formatDate(strings[25], l_current);
            // Pre-set day text and current time text are joined and parsed with the combined mask
            // strings[55].
            return DateWrapper.createDateByMask(strings[55], requiredBD + l_time);
        } else {
            String l_limitTime = StoreDB.getInstance().getStoreProfile().getBusinessLimits().getBlockTime();
            if (l_limitTime == null) {
                return DateWrapper.createDateByMask(strings[9], requiredBD);
            } else {
                return DateWrapper.createDateByMask(strings[54], requiredBD
                        + l_limitTime);
            }
        }
    }

    protected boolean executeBeginOfDay(String pUserId) throws RecoverableException {
        // Computed once so that the confirmation, the begin-of-day log and the invoice-history
        // cleanup all use the same instant.
        final Date l_proposedBusinessDay = getBusinessDay();
        boolean l_executeSO = true;

        // Remote runs skip the future-day confirmation and the fiscal X-reading steps.
        if (!isRemoteMode) {

            if (!confirmFutureOpening(l_proposedBusinessDay)) {
                BusinessObjectHelper.getAsynchronousUi().showMessageText("");
                return false;
            }

            // in fiscal mode, record the fiscal counters and print an X reading before opening the day
            if (BusinessObjectHelper.getRegister().isFiscalMode()) {
                BusinessObjectHelper.getAsynchronousUi().showMessageText(
                        I18nMessage.getInstance().getTextMessage(strings[26]));
                // Records the fiscal printer's receipt number and grand total before the day
                // opens. The total's text has its separators removed and is parsed as a long, so a
                // value that still does not parse throws out to execute's catch.
                TlogFiscal l_tlogFiscal = (TlogFiscal) TELogHandler.create(90);
                l_tlogFiscal.setTlogPOS(BusinessObjectHelper.getRegister().getPosIdNumber());
                l_tlogFiscal.setTlogFPNumber1(PrintingHelper.getInstance().getFiscalReceiptNumber());
                l_tlogFiscal.setTlogFPNumber2(Long.parseLong(NumberFormatHelper.removeSeparator(PrintingHelper
                        .getInstance().getCurrentGrandTotal().toString())));

                CoreEntityHelper.write(l_tlogFiscal);
                // Marks these counter values as recorded, so this step must follow the write
                // above.
                PrintingHelper.getInstance().recordTlogFPCurrentValuesIdentifier(true);

                BusinessObjectHelper.getAsynchronousUi().showMessageText(
                        I18nMessage.getInstance().getTextMessage(strings[24]));

                // The result of print command 20016 decides whether the begin-of-day step runs at
                // all.
                l_executeSO = PrintingHelper.getInstance().printCommand(
                        20016, null, null, "");

                BusinessObjectHelper.getAsynchronousUi().showMessageText("");
            }
        }
        if (l_executeSO){
            //Executar a SO_beginOfDay			
            BusinessObjectHelper.getAsynchronousUi().showMessageText(
                    I18nMessage.getInstance().getTextMessage(strings[26]));
            // The begin-of-day log carries the user id plus the date and time of the proposed day,
            // formatted with the strings[9] and strings[25] masks.
            l_executeSO = BusinessObjectHelper.handleBeginOfDay(TELogHandler.createTlogBeginOfDay(pUserId,
                    DateWrapper.formatDate(strings[9],l_proposedBusinessDay),
                    DateWrapper.formatDate(strings[25],l_proposedBusinessDay)));
            
            // Seven session values are copied into session properties with the flag set to true,
            // each only when present. This runs even when handleBeginOfDay returned false.
            String l_paramCopy = (String) SessionContext.getInstance().get(strings[34]);
            if (l_paramCopy != null) {
                BusinessObjectHelper.setSessionProperty(strings[34], l_paramCopy, true);
            }
            
            l_paramCopy = (String) SessionContext.getInstance().get(strings[27]);
            if (l_paramCopy != null) {
                BusinessObjectHelper.setSessionProperty(strings[27], l_paramCopy, true);
            }
            
            l_paramCopy = (String) SessionContext.getInstance().get(strings[33]);
            if (l_paramCopy != null) {
                BusinessObjectHelper.setSessionProperty(strings[33], l_paramCopy, true);
            }
            
            l_paramCopy = (String) SessionContext.getInstance().get(strings[36]);
            if (l_paramCopy != null) {
                BusinessObjectHelper.setSessionProperty(strings[36], l_paramCopy, true);
            }
            
            l_paramCopy = (String) SessionContext.getInstance().get(strings[29]);
            if (l_paramCopy != null) {
                BusinessObjectHelper.setSessionProperty(strings[29], l_paramCopy, true);
            }
            
            l_paramCopy = (String) SessionContext.getInstance().get(strings[28]);
            if (l_paramCopy != null) {
                BusinessObjectHelper.setSessionProperty(strings[28], l_paramCopy, true);
            }
            
            l_paramCopy = (String) SessionContext.getInstance().get(strings[37]);
            if (l_paramCopy != null) {
                BusinessObjectHelper.setSessionProperty(strings[37], l_paramCopy, true);
            }

            // When the configured value equals strings[23] (the same value enableRemoteMode
            // stores), only history older than the 24-hour window before the proposed day is
            // removed; otherwise all invoice history is deleted.
            if (strings[23].equals(StoreDB.getInstance()
                    .getConfig().getParameter(strings[32], strings[35], strings[31]))) {
                InvoiceHistory.delete24h(l_proposedBusinessDay);
            } else {
                InvoiceHistory.delete();
            }
            
            trimOldEventFiles();

            BusinessObjectHelper.getAsynchronousUi().showMessageText(
                    I18nMessage.getInstance().getTextMessage(strings[30]));
        }

        // to allow the message to be viewed
        ThreadHandler.sleep(getClass(), 500);
        Thread.yield();
        return l_executeSO;
    }

    /**
     * @param pProposedBusinessDay
     *            date to be checked
     * @return true dates accepted, false dates rejected
     */
    static boolean confirmFutureOpening(Date pProposedBusinessDay) {
        // Only a day after today in calendar terms needs a yes/no answer; today or an earlier day
        // is accepted without a dialog.
        if (calculateDayOffset(System.currentTimeMillis(), pProposedBusinessDay.getTime()) > 0) {
            return BusinessObjectHelper.getSynchronousUi().showYesNoDialog(
                    I18nMessage.getInstance().getTextMessage(strings[53]));
        }
        return true;
    }
    
    private void trimOldEventFiles() {
        try {
            // The retention period is read in months from configuration. A value that does not
            // parse throws to the outer catch, which only logs, so no files are removed.
            final int MAX_MONTHS_BACKUP = Integer.parseInt(StoreDB.getInstance().getConfig()
                    .getParameter(
                            strings[44],
                            strings[50],
                            "")); //$NON-NLS-1$

            if (MAX_MONTHS_BACKUP <= 0) {
                return;
            }
            
            // Months become days at a fixed 30 days each, for example 3 months give a 90-day
            // window.
            final int MAX_DAYS_BACKUP = MAX_MONTHS_BACKUP * 30; // using hardcoded day-per-month value
            final long NOW_MILLIS = removeTime(System.currentTimeMillis(), Calendar.getInstance());
            
            File l_fileLog = new File(PosDB.getInstance().getEventRecorder().getPath());
            
            // listFiles returns null when the path is not a readable directory; the loop condition
            // then ends at once.
            File[] l_list = l_fileLog.listFiles();
            for (int i = 0; l_list != null && i < l_list.length; i++) {
                if (!l_list[i].isFile() || !l_list[i].getPath().endsWith(strings[51])) {
                    continue;
                }
                String l_fileName = l_list[i].getName();
                // The file name up to its first dot is parsed as a date. A name with no dot or a
                // part that does not parse throws into the inner catch, which logs it and moves on
                // to the next file.
                String l_event = l_fileName.substring(0, l_fileName.indexOf('.'));
                try {
                    long l_diff = NOW_MILLIS - DateWrapper.createDate(l_event).getTime();
                    l_diff /= 86400000L;
                    // With a 90-day window, a file dated 91 days before today's midnight is
                    // deleted and the delete result is logged; one dated exactly 90 days ago is
                    // kept.
                    if (l_diff > MAX_DAYS_BACKUP) {
                        LOG.info(strings[52] + l_fileName + strings[46] 
                                + MAX_MONTHS_BACKUP + strings[49] + l_list[i].delete());
                    }
                } catch (Throwable e) {
                    LOG.info(strings[45] + l_fileName + strings[47], e);
                }
            }
            
        } catch (Throwable e) {
            LOG.error(strings[48], e);
        }
    }

    public boolean open() {
        return true;
    }

    public void close() {
    }

    public int getProperties() {
        // No property bits are set for this command.
        return 0x00000000;
    }

    public String getAuthorization(String pCommandName) {
        return BusinessObjectHelper.getAuthorization(this, pCommandName);
    }

    /**
     * Only checks that a manager is assigned to the register; no role or permission is read.
     */
    private static boolean hasManagerAuthorization() {
        return BusinessObjectHelper.getRegister().getManager() != null;
    }

    /**
     * Display a message dialog, or only log it in remote mode.
     * 
     * @param pKey
     *            - message i18n key
     * @param pParams
     *            - params to fill positional tokens of the message
     */
    public static void showDialogTextMessage(String pKey, String[] pParams) {
        // A null parameter array selects the lookup without positional substitution.
        if (pParams == null) {
            lastDialogMessage = I18nMessage.getInstance().getTextMessage(pKey);
        } else {
            lastDialogMessage = I18nMessage.getInstance().getTextMessage(pKey, pParams);
        }
        // The resolved text is kept as the last message in both modes; remote mode logs the key
        // and parameters instead of blocking on a dialog.
        if (!isRemoteMode) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(lastDialogMessage);
        } else {
            LOG.debug(strings[0] + pKey
                    + strings[1] + (pParams == null ? null : Arrays.asList(pParams)));
        }
    }

    /**
     * Display a warning dialog, or in remote mode log it and record it in the warnings list,
     * replacing an entry with the same id.
     * 
     * @param pId
     *            - id to identify the entry
     * @param pField
     *            - value stored with the entry
     * @param pTextMessage
     *            - text message to be decoded
     */
    public static void addWarningEntry(String pId, String pField, String pTextMessage) {
        String l_fieldDescription = I18nMessage.getInstance().decode(pTextMessage);
        // In local mode the warning is only shown and is not recorded in WARNINGS.
        if (!isRemoteMode) {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(l_fieldDescription);
            return;
        } else {
            LOG.debug(l_fieldDescription);
        }
        boolean l_entryFound = false;
        // Linear search by id: an existing entry is updated in place, so a repeated id keeps its
        // original position in the list.
        for (Iterator i = WARNINGS.iterator(); i.hasNext();) {
            String[] entry = (String[]) i.next();
            if (entry[0].equals(pId)) {
                entry[1] = pField;
                entry[2] = l_fieldDescription;
                l_entryFound = true;
                break;
            }
        }
        if (!l_entryFound) {
            WARNINGS.add(new String[] { pId, pField, l_fieldDescription });
        }
    }

    /**
     * Returns the shared list itself, so callers see later additions and the clearing done by
     * enableRemoteMode.
     */
    public static List getWarnings() {
        return WARNINGS;
    }

    public static String getLastDialogMessage() {
        // A stored transaction-log check result takes priority over any other message; strings[43]
        // is the fallback when nothing was recorded.
        String l_checkTransactionLogResult = (String) SessionContext.getInstance().get(strings[19]);
        if (l_checkTransactionLogResult != null) {
            lastDialogMessage = l_checkTransactionLogResult;
        }
        return lastDialogMessage == null ? strings[43] : lastDialogMessage;
    }

    /**
     * Pre-define the business day to be opened.
     * 
     * @param pBusinessDay
     */
    public static void setBusinessDay(String pBusinessDay) {
        // The value is read by getBusinessDay and compared with today's date as text in the
        // strings[9] format, so it must use that format; it stays set until resetBusinessDay.
        requiredBD = pBusinessDay;
    }

    
    /**
     * reset the pre-defined businessDay
     */
    public static void resetBusinessDay() {
        requiredBD = null;
    }

    /**
     * <p>
     * Turn on the remote execution mode. In remote execution mode dialogs are logged instead of shown and warnings
     * are collected.
     * </p>
     */
    public static void enableRemoteMode() {
        // Starts each remote session with no stored check result, no last message and an empty
        // warning list, then stores the session marker that disableRemoteMode removes.
        SessionContext.getInstance().remove(strings[19]);
        lastDialogMessage = null;
        isRemoteMode = true;
        WARNINGS.clear();
        SessionContext.getInstance().set(strings[22],
                strings[23]);
    }

    /**
     * <p>
     * Turn off the remote execution mode. In local execution mode dialogs are shown at the POS.
     * </p>
     */
    public static void disableRemoteMode() {
        // Leaves WARNINGS as they are, so the warnings collected remotely can still be read after
        // switching back.
        lastDialogMessage = null;
        isRemoteMode = false;
        SessionContext.getInstance().remove(strings[22]);
    }
    
    /**
     * Only a one-character input is changed, by XOR with 89; longer inputs pass through to decode
     * unchanged.
     */
    private static char []toChars(String s){
        char []ca =s.toCharArray();
        if (ca.length == 1) ca[0]^=89;
        return ca;
    }
    
    /**
     * Each character is XORed in place with one of five key characters chosen by its index modulo
     * 5, for example index 7 uses the third key character. The result is interned so equal texts
     * share one instance.
     */
    private static String decode(char[] ca) {
        int l = ca.length;
        do {
            char [] x = ca;
            int i1 = x.length;
            int n = x.length;
            int i = 0;
            l = n;
            while (l > i) {
                x[i] = (char)(x[i]^(i%5 == 0? 't' : i%5 == 1? '$' : i%5 == 2? 'P' : i%5 == 3? '>' : 'Y'));
                i++;
                l = i1;
            }
        } while (false);
        return new String(ca).intern();
   }
}
