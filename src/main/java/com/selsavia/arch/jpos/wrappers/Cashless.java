/*
 * Drives a cashless payment terminal through the DSLInterface singleton, addressing the driver by
 * the configured logical name. start or onInitialize reads settings, loads the driver with this
 * adapter and claims it; end or onFinalize unloads it. Most operations send one numbered command
 * with execCmd and return its code or its UTF-8 payload. authorizePayment, checkCard and the timed
 * openDay/closeDay overloads go through execAndWait or execAndPoll. These reset eventCode to -1,
 * send the command, may show a closeable dialog, then block on monitor until event() records a
 * code and calls notifyAll. eventCode and eventResult are the state shared between event() and
 * these waiting methods.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.wrappers.services.Adaptor;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.ui.UiConnector;
import com.selsavia.arch.util.ui.UiSyncConnector;
import com.selsavia.arch.util.utf.UTF8Converter;

import java.math.BigDecimal;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Adapter holding one terminal's configuration and the last event reported to it; a single
 * instance serves one operation at a time because all waiting methods share eventCode.
 */
public class Cashless extends AbstractDSLAdapter {
    private static final Log LOG;
    private String logicalName;
    private String tenderId;
    private String hwType;
    private int initialWaitMs;
    /**
     * Last event code, -1 meaning none yet; event() writes it while waiting methods read it in
     * loops, and volatile makes those writes visible to the waiting thread without holding
     * monitor.
     */
    private volatile int eventCode;
    /**
     * Written in event() before the volatile write of eventCode, so a thread that reads eventCode
     * 6 also sees the matching result.
     */
    private int eventResult;
    /**
     * Private lock used only to pair waitForEvent's wait with event()'s notifyAll.
     */
    private final Object monitor;
    /**
     * Seconds between status queries in execAndPoll.
     */
    private int pollIntervalSec;
    /**
     * Operation timeout in seconds used by the openDay and closeDay overloads that take no timeout
     * argument.
     */
    private int timeoutSec;
    private static final int TIMEOUT_ADDITION = 5000;
    /**
     * Cached Class used to name the logger, filled once in the static initializer.
     */
    static Class cashlessClass;
    /**
     * Texts built at class load by decode and referenced by index: configuration keys and
     * defaults, log message prefixes and, at index 0, the default dialog text key.
     */
    private static String[] strings = { decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")),
            decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")), decode(decodeChars("")) };

    /**
     * Every int field starts at -1, so an adapter that has not been configured skips the initial
     * wait in execAndWait and reports no event.
     */
    public Cashless() {
        this.initialWaitMs = -1;
        this.eventCode = -1;
        this.eventResult = -1;
        this.monitor = new Object();
    }

    /**
     * Returns true only if configure both loaded and claimed the driver.
     */
    public boolean start(final Adaptor config) {
        return this.configure(config.getMainSection().getParameter());
    }

    /**
     * Reads identity and timing settings, then loads and claims the driver. Integer.parseInt
     * throws NumberFormatException if a timing value is not a whole number. The claim is attempted
     * even when loading failed, and the two results are ANDed.
     */
    private boolean configure(final Map parameter) {
        boolean p1 = false;
        boolean p2 = false;
        this.logicalName = this.getParameter(parameter, Cashless.strings[13]);
        this.tenderId = this.getParameter(parameter, Cashless.strings[11]);
        this.hwType = this.getParameter(parameter, Cashless.strings[10], Cashless.strings[12]);
        this.initialWaitMs = Integer
                .parseInt(this.getParameter(parameter, Cashless.strings[6], Cashless.strings[7]));
        this.pollIntervalSec = Integer.parseInt(
                this.getParameter(parameter, Cashless.strings[15], Cashless.strings[14]));
        this.timeoutSec = Integer
                .parseInt(this.getParameter(parameter, Cashless.strings[5], Cashless.strings[16]));
        // A load result of 0 means success; the adapter passes itself to the driver along with the
        // logical name.
        p1 = (0 == DSLInterface.getInstance().loadDriver(this.logicalName, this));
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().claim(this.logicalName, 0);
        p2 = (resp.getCode() == 0);
        // A failed claim is logged with the driver's payload text as the reason; a failed load is
        // only reflected in the return value.
        if (!p2) {
            final String reason = UTF8Converter.utf8ToString(resp.getPayload());
            Cashless.LOG.warn(String.valueOf(new StringBuffer().append(Cashless.strings[9])
                    .append(this.logicalName).append(Cashless.strings[8]).append(reason)));
        }
        return p1 && p2;
    }

    /**
     * Claims the device again without reloading the driver, logging the reason on failure just as
     * configure does.
     */
    public boolean prepare() {
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().claim(this.logicalName, 0);
        final boolean p2 = resp.getCode() == 0;
        if (!p2) {
            final String reason = UTF8Converter.utf8ToString(resp.getPayload());
            Cashless.LOG.warn(String.valueOf(new StringBuffer().append(Cashless.strings[9])
                    .append(this.logicalName).append(Cashless.strings[26]).append(reason)));
        }
        return p2;
    }

    public boolean end() {
        return 0 == DSLInterface.getInstance().unloadDriver(this.logicalName, this);
    }

    /**
     * The boolean from configure is dropped, so a failed load or claim does not raise
     * RecoverableException here.
     */
    public void onInitialize(final Map parameter) throws RecoverableException {
        this.configure(parameter);
    }

    public void onFinalize() throws RecoverableException {
        this.end();
    }

    /**
     * Records an event and wakes any thread blocked in waitForEvent. Code 6 carries a numeric
     * result in option, for example the bytes "42" give eventResult 42, and non-numeric text gives
     * -1.
     */
    public void event(final int code, final byte[] option) {
        if (code == 6) {
            // Uses the platform default charset, unlike the payload conversions elsewhere that go
            // through UTF8Converter.
            final String result = new String(option);
            Cashless.LOG.info(String.valueOf(new StringBuffer()
                    .append(Cashless.strings[18]).append(result)));
            try {
                this.eventResult = Integer.parseInt(result);
            }
            catch (final NumberFormatException e) {
                Cashless.LOG.warn(String.valueOf(new StringBuffer()
                        .append(Cashless.strings[19]).append(result)), e);
                this.eventResult = -1;
            }
        }
        // Set after eventResult so a reader seeing code 6 finds the result already stored.
        this.eventCode = code;
        // Closes the dialog that execAndWait or execAndPoll may have opened, so the user prompt
        // ends together with the operation.
        UiConnector.getInstance().closeDialog();
        // No wakeup is lost: waitForEvent checks eventCode and waits under this same lock, so this
        // notify either finds the waiter already waiting or the waiter sees the new code and does
        // not wait.
        synchronized (this.monitor) {
            this.monitor.notifyAll();
        }
        Cashless.LOG.info(String.valueOf(new StringBuffer().append(Cashless.strings[17])
                .append(this.eventCode)));
    }

    public String getLogicalName() {
        return this.logicalName;
    }

    /**
     * Sends command 14 with no parameters and returns the payload decoded as UTF-8; the response
     * code is ignored, so a failure shows only as whatever payload came back.
     */
    public String accessDaylyLog() {
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                14, null);
        return UTF8Converter.utf8ToString(resp.getPayload());
    }

    /**
     * Same pattern as accessDaylyLog, using command 12; the next two methods use commands 13 and
     * 22.
     */
    public String accessLastAuthorizationLog() {
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                12, null);
        return UTF8Converter.utf8ToString(resp.getPayload());
    }

    public String accessLastSaleLog() {
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                13, null);
        return UTF8Converter.utf8ToString(resp.getPayload());
    }

    public String accessLastDataLog() {
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                22, null);
        return UTF8Converter.utf8ToString(resp.getPayload());
    }

    /**
     * Uses the default text key from the string table.
     */
    public int authorizePayment(final int timeout, final BigDecimal value, final BigDecimal cashBack,
            final int installments, final String text) {
        return this.authorizePayment(timeout, value, cashBack, installments, text,
                Cashless.strings[0]);
    }

    /**
     * Sends command 5 and maps the resulting event to a return code. String.valueOf turns a null
     * amount into the text "null" instead of throwing.
     */
    public int authorizePayment(final int timeout, final BigDecimal value, final BigDecimal cashBack,
            final int installments, final String text, final String textKey) {
        // The shared enabled flag is read once, so the mapping below does not change if it flips
        // mid-operation.
        boolean flag = AbstractDSLAdapter.enabled;
        final String[] parameter = { String.valueOf(timeout), String.valueOf(value),
                String.valueOf(cashBack), String.valueOf(installments) };
        // authorizePayment alone passes initialWaitMs, letting a quick event arrive before any
        // dialog is shown.
        final int execCode = this.execAndWait(5, parameter, timeout, text, textKey,
                this.initialWaitMs);
        // A nonzero code means the driver rejected the command; no event is awaited.
        if (execCode != 0) {
            return execCode;
        }
        // If no event came within the wait, command 10, the same one cancelOperation sends, is
        // issued and the method waits up to timeout seconds more. timeout * 1000 overflows int
        // beyond 2,147,483 seconds.
        if (this.eventCode == -1) {
            DSLInterface.getInstance().execCmd(this.logicalName, 10, null);
            Cashless.LOG.debug(Cashless.strings[21]);
            this.waitForEvent(timeout * 1000);
        }
        int n;
        // With enabled false, event codes map to result codes: 1 gives 0, 2 gives 101, 3 gives
        // 102, 4 gives 3, 5 gives 112, 6 gives eventResult, 7 gives 117, 9 gives 119, and 10 gives
        // 120. Any other code, including -1 when no event arrived, is returned unchanged.
        switch (this.eventCode) {
        case 1: {
            // With enabled true, event 1 falls into the case 2 branch, logs the message and then
            // returns the raw code because of the override below.
            if (!flag) {
                return 0;
            }
            // fall through
        }
        case 2: {
            Cashless.LOG.debug(String.valueOf(new StringBuffer().append(Cashless.strings[22])
                    .append(text).append(Cashless.strings[23])));
            n = 101;
            break;
        }
        case 3: {
            n = 102;
            break;
        }
        case 4: {
            n = 3;
            break;
        }
        case 5: {
            n = 112;
            break;
        }
        case 6: {
            n = this.eventResult;
            break;
        }
        case 7: {
            n = 117;
            break;
        }
        case 9: {
            n = 119;
            break;
        }
        case 10: {
            n = 120;
            break;
        }
        default: {
            return this.eventCode;
        }
        }
        // With enabled true the mapped value is discarded, so event 3 returns 3 here instead of
        // 102.
        if (flag) {
            n = this.eventCode;
        }
        return n;
    }

    /**
     * Fire-and-return command 7 with no event wait; toString throws NullPointerException on a null
     * amount.
     */
    public int authorizePrePayment(final int timeout, final BigDecimal value, final BigDecimal cashBack) {
        final String[] parameter = { String.valueOf(timeout), value.toString(),
                cashBack.toString() };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                7, parameter);
        return resp.getCode();
    }

    /**
     * Command 8 with the timeout and authorization number; returns the driver code directly.
     */
    public int authorizePreVoid(final int timeout, final int auth) {
        final String[] parameter = { String.valueOf(timeout), String.valueOf(auth) };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                8, parameter);
        return resp.getCode();
    }

    /**
     * Command 9; id is passed as given, before the amounts.
     */
    public int authorizeRefund(final int timeout, final String id, final BigDecimal value,
            final BigDecimal cashBack) {
        final String[] parameter = { String.valueOf(timeout), id, value.toString(),
                cashBack.toString() };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                9, parameter);
        return resp.getCode();
    }

    /**
     * Command 6; the long authorization number is sent as its decimal text.
     */
    public int authorizeVoid(final int timeout, final long authorization) {
        final String[] parameter = { String.valueOf(timeout), String.valueOf(authorization) };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                6, parameter);
        return resp.getCode();
    }

    /**
     * Command 10, also sent internally by authorizePayment and checkCard when their first wait
     * ends without an event.
     */
    public int cancelOperation() {
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                10, null);
        return resp.getCode();
    }

    /**
     * Command 11 with timeout, amounts and modality in that order.
     */
    public int cashDeposit(final int timeout, final BigDecimal value, final BigDecimal cashBack,
            final int modality) {
        final String[] parameter = { String.valueOf(timeout), value.toString(),
                cashBack.toString(), String.valueOf(modality) };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                11, parameter);
        return resp.getCode();
    }

    /**
     * Uses the default text key from the string table.
     */
    public int checkCard(final int timeout, final String text) {
        return this.checkCard(timeout, text, Cashless.strings[0]);
    }

    /**
     * Sends command 16 and waits with no initial delay, then maps the event. With enabled false: 8
     * gives 0, 6 gives eventResult, 14 gives 3, 2 gives 101, and 9 gives 119; others come back
     * raw. With enabled true, events 8, 6, 14 and 2 all fall through to the logging branch and the
     * raw code is returned, for example 14 returns 14.
     */
    public int checkCard(final int timeout, final String text, final String textKey) {
        boolean flag = AbstractDSLAdapter.enabled;
        final String[] parameter = { String.valueOf(timeout) };
        final int execCode = this.execAndWait(16, parameter, timeout, text, textKey, 0);
        if (execCode != 0) {
            return execCode;
        }
        if (this.eventCode == -1) {
            DSLInterface.getInstance().execCmd(this.logicalName, 10, null);
            Cashless.LOG.debug(Cashless.strings[21]);
            this.waitForEvent(timeout * 1000);
        }
        int n;
        switch (this.eventCode) {
        case 8: {
            if (!flag) {
                return 0;
            }
            // fall through
        }
        case 6: {
            if (!flag) {
                return this.eventResult;
            }
            // fall through
        }
        case 14: {
            if (!flag) {
                return 3;
            }
            // fall through
        }
        case 2: {
            Cashless.LOG.debug(String.valueOf(new StringBuffer().append(Cashless.strings[22])
                    .append(text).append(Cashless.strings[25])));
            n = 101;
            break;
        }
        case 9: {
            n = 119;
            break;
        }
        default: {
            return this.eventCode;
        }
        }
        if (flag) {
            n = this.eventCode;
        }
        return n;
    }

    /**
     * Command 2 sent without waiting for an event.
     */
    public int closeDay() {
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                2, null);
        return resp.getCode();
    }

    /**
     * Command 26 through execAndWait. Event 11 counts as success and returns 0. Any other code is
     * returned as is, -1 when nothing arrived in timeout seconds plus five.
     */
    public int closeDay(final int timeout, final String text) {
        final String[] parameter = { String.valueOf(timeout) };
        final int execCode = this.execAndWait(26, parameter, timeout, text, Cashless.strings[0], 0);
        if (execCode != 0) {
            return execCode;
        }
        if (this.eventCode == 11) {
            return 0;
        }
        return this.eventCode;
    }

    /**
     * Same command 26, but it uses the configured timeoutSec and polls queryStatus every
     * pollIntervalSec seconds instead of only waiting.
     */
    public int closeDay(final String text) {
        Cashless.LOG.info(String.valueOf(new StringBuffer().append(Cashless.strings[2])
                .append(this.timeoutSec).append(Cashless.strings[1]).append(this.pollIntervalSec)));
        final String[] parameter = { String.valueOf(this.timeoutSec) };
        return this.execAndPoll(26, parameter, text, Cashless.strings[0], 0);
    }

    /**
     * Command 4 with the text as its sole parameter; startSale is the matching command 3.
     */
    public int endSale(final String text) {
        final String[] parameter = { text };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                4, parameter);
        return resp.getCode();
    }

    /**
     * Command 18; returns the payload as UTF-8 text whatever the response code.
     */
    public String getData(final String key) {
        final String[] parameter = { key };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                18, parameter);
        return UTF8Converter.utf8ToString(resp.getPayload());
    }

    /**
     * Command 20; unlockTerminal is the matching command 21.
     */
    public int lockTerminal() {
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                20, null);
        return resp.getCode();
    }

    /**
     * Command 1 sent without waiting; parameters go in the order server, user, password.
     */
    public int openDay(final String server, final String user, final String password) {
        final String[] parameter = { server, user, password };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                1, parameter);
        return resp.getCode();
    }

    /**
     * Command 25 with the timeout prepended to the credentials; event 11 means success as in the
     * timed closeDay.
     */
    public int openDay(final String server, final String user, final String password, final int timeout,
            final String text) {
        final String[] parameter = { String.valueOf(timeout), server, user, password };
        final int execCode = this.execAndWait(25, parameter, timeout, text, Cashless.strings[0], 0);
        if (execCode != 0) {
            return execCode;
        }
        if (this.eventCode == 11) {
            return 0;
        }
        return this.eventCode;
    }

    /**
     * Polling variant of command 25 driven by timeoutSec and pollIntervalSec.
     */
    public int openDay(final String server, final String user, final String password,
            final String text) {
        Cashless.LOG.info(String.valueOf(new StringBuffer().append(Cashless.strings[20])
                .append(this.timeoutSec).append(Cashless.strings[1]).append(this.pollIntervalSec)));
        final String[] parameter = { String.valueOf(this.timeoutSec), server, user, password };
        return this.execAndPoll(25, parameter, text, Cashless.strings[0], 0);
    }

    /**
     * Command 15; a zero code means the payload holds a status number, parsed with the default
     * charset. Non-numeric payload throws NumberFormatException, and a failed command yields -1.
     */
    public int queryStatus() {
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                15, null);
        if (resp.getCode() == 0) {
            return Integer.parseInt(new String(resp.getPayload()));
        }
        return -1;
    }

    /**
     * Command 19 with the modality as text.
     */
    public int reset(final int modality) {
        final String[] parameter = { String.valueOf(modality) };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                19, parameter);
        return resp.getCode();
    }

    /**
     * Command 17 with key then data; setParams and getParams use commands 23 and 24.
     */
    public int setData(final String key, final String data) {
        final String[] parameter = { key, data };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                17, parameter);
        return resp.getCode();
    }

    public int setParams(final String params) {
        final String[] parameter = { params };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                23, parameter);
        return resp.getCode();
    }

    public String getParams(final String key) {
        final String[] parameter = { key };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                24, parameter);
        return UTF8Converter.utf8ToString(resp.getPayload());
    }

    public int startSale(final String text) {
        final String[] parameter = { text };
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                3, parameter);
        return resp.getCode();
    }

    public int unlockTerminal() {
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                21, null);
        return resp.getCode();
    }

    /**
     * Resets to no event without notifying, so a later waitForEvent will block again.
     */
    public void clearEvent() {
        this.eventCode = -1;
    }

    public String getTenderId() {
        return this.tenderId;
    }

    /**
     * Returns false until a tender id has been configured; otherwise compares exactly and
     * case-sensitively.
     */
    public boolean hasTender(final String tenderId) {
        if (this.tenderId == null) {
            return false;
        }
        return this.tenderId.equals(tenderId);
    }

    public String getHwType() {
        return this.hwType;
    }

    /**
     * Returns the driver code if the command is rejected, otherwise 0; the outcome of the
     * operation is left in eventCode for the caller.
     */
    private int execAndWait(final int command, final String[] parameter, final int timeout, final String text,
            final String textKey, final int waitTime) {
        // Cleared before sending, so an event that arrives while execCmd is still running is kept
        // and no earlier code is mistaken for this one.
        this.eventCode = -1;
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                command, parameter);
        final int code = resp.getCode();
        if (code != 0) {
            return code;
        }
        // A timeout of 0 stays 0, and Object.wait(0) then waits until notified with no limit;
        // otherwise five seconds are added, so 30 s becomes 35000 ms.
        final int dialogTimeoutMs = (timeout == 0) ? timeout : (timeout * 1000 + 5000);
        if (this.eventCode == -1) {
            // With null text no dialog is shown and the method goes straight to the final wait.
            if (text != null) {
                String[] textArgs = null;
                // A non-empty key is resolved to a localized message passed as the dialog's single
                // argument; otherwise the dialog gets no arguments.
                if (textKey != null && !textKey.equals("")) {
                    final String resourceMessage = I18nMessage.getInstance()
                            .getResourceMessage(textKey);
                    textArgs = new String[] { resourceMessage };
                }
                else {
                    textArgs = new String[0];
                }
                // Only a positive waitTime delays the dialog; the -1 and 0 defaults skip it.
                if (waitTime > 0) {
                    this.waitForEvent((long) waitTime);
                }
                // An event during the initial delay means the dialog is not needed.
                if (this.eventCode != -1) {
                    return 0;
                }
                UiSyncConnector.getInstance().showCloseableDialog(text, textArgs, dialogTimeoutMs);
                // With enabled false the method returns right after the dialog without waiting,
                // leaving callers to inspect whatever eventCode holds.
                if (!AbstractDSLAdapter.enabled) {
                    return 0;
                }
            }
        }
        // Waits up to the dialog timeout unless an event already arrived.
        if (this.eventCode == -1) {
            this.waitForEvent((long) dialogTimeoutMs);
        }
        return 0;
    }

    // Runs the command, then polls the terminal status until the event arrives or the timeout expires.
    private int execAndPoll(final int command, final String[] parameter, final String text,
            final String textKey, final int waitTime) {
        // Cleared before sending for the same reason as in execAndWait.
        this.eventCode = -1;
        final DSLInterface.DriverResponse resp = DSLInterface.getInstance().execCmd(this.logicalName,
                command, parameter);
        final int code = resp.getCode();
        if (code != 0) {
            return code;
        }
        // With timeoutSec 0 this is 0, so the loop condition is false at once and no polling
        // happens; 60 s gives a 65000 ms window.
        final int dialogTimeoutMs = (this.timeoutSec == 0) ? this.timeoutSec
                : (this.timeoutSec * 1000 + 5000);
        if (this.eventCode == -1) {
            if (text != null) {
                String[] textArgs = null;
                if (textKey != null && !textKey.equals("")) {
                    final String resourceMessage = I18nMessage.getInstance()
                            .getResourceMessage(textKey);
                    textArgs = new String[] { resourceMessage };
                }
                else {
                    textArgs = new String[0];
                }
                if (this.eventCode == -1) {
                    UiSyncConnector.getInstance().showCloseableDialog(text, textArgs,
                            dialogTimeoutMs);
                }
            }
        }
        // Polls until event 11 arrives or the window since this point elapses.
        if (this.eventCode == -1) {
            final long now = System.currentTimeMillis();
            int cnt = 0;
            while (this.eventCode != 11
                    && System.currentTimeMillis() - now < dialogTimeoutMs) {
                // Each pass waits up to one poll interval, returning early if an event is already
                // recorded; pollIntervalSec 0 means waiting until notified.
                this.waitForEvent((long) (this.pollIntervalSec * 1000));
                if (this.eventCode != 11
                        && System.currentTimeMillis() - now < dialogTimeoutMs) {
                    Cashless.LOG.info(String.valueOf(new StringBuffer()
                            .append(Cashless.strings[24]).append(++cnt)));
                    // The status decides the result. For command 26, 1 means done and 4 means keep
                    // polling. For command 25, 2 means done and 3 means keep polling. Any other
                    // status returns -1. Only these two commands reach this method.
                    final int status = this.queryStatus();
                    switch (command) {
                    case 26: {
                        if (status == 1) {
                            return 0;
                        }
                        if (status != 4) {
                            return -1;
                        }
                        break;
                    }
                    case 25: {
                        if (status == 2) {
                            return 0;
                        }
                        if (status != 3) {
                            return -1;
                        }
                        break;
                    }
                    }
                    // With enabled true, the loop stops after the first status check that neither
                    // finished nor failed.
                    if (AbstractDSLAdapter.enabled) {
                        break;
                    }
                    continue;
                }
            }
            // On timeout or a code other than 11, the raw code is returned, -1 if no event
            // arrived.
            if (this.eventCode != 11) {
                return this.eventCode;
            }
        }
        return 0;
    }

    /**
     * The check and the wait happen under one lock, so an event recorded before the call makes it
     * return at once. An interrupt is logged and treated as an ordinary return.
     */
    private void waitForEvent(final long timeout) {
        synchronized (this.monitor) {
            if (this.eventCode == -1) {
                try {
                    Cashless.LOG.info(
                            String.valueOf(new StringBuffer().append(Cashless.strings[4]).append(timeout)));
                    this.monitor.wait(timeout);
                }
                catch (InterruptedException e) {
                    Cashless.LOG.warn(Cashless.strings[3]);
                }
            }
        }
    }

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError so it can be used in a
     * static initializer.
     */
    static Class classForName(final String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        // Resolves the class once, caches it in cashlessClass and names the logger after it.
        LOG = LogFactory.getLog((Cashless.cashlessClass == null) ? (Cashless.cashlessClass = classForName(
                decode(decodeChars("")))) : Cashless.cashlessClass);
    }

    /**
     * Splits the text into a char array, first XORing a one-character text with a fixed character.
     */
    private static char[] decodeChars(String s) {
        char[] cipher = s.toCharArray();

        if (cipher.length == 1) {
            cipher[0] ^= 't';
        }

        return cipher;
    }

    // XORs the characters with a repeating five-character key
    private static String decode(char[] s) {
        // Works in place on the given array, and intern returns the canonical String so equal
        // texts share one instance.
        char[] cipher = s;
        int keylen = cipher.length;

        for (int i = 0; keylen > i; ++i) {
            cipher[i] ^= ((i % 5 == 0) ? ':' : ((i % 5 == 1) ? '\u0010'
                    : ((i % 5 == 2) ? 'k' : ((i % 5 == 3) ? ';' : 't'))));
        }

        return new String(cipher).intern();
    }
}
