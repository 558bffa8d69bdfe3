/*
 * Drives failover of the register server between production services. It refreshes the messaging
 * layer's alive-member data with a repeated multicast, lists alive service ids per group in sorted
 * order, and reads each service's production properties to see which services hold the primary
 * flags. The automatic and PST paths reach the switch through switchAll, and the manual path calls
 * switchToPrimary directly. Each switch runs SwitchToPrimaryCommand, commits a transaction record
 * on success and reports to the operator through the synchronous or asynchronous UI. Message keys,
 * group names and property names come from the static strings table, which must be built before
 * the logger and helperClass are set up.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.MultiCastMessage;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.command.GetProductionPropertiesCommand;
import com.selsavia.pos.core.command.SwitchToPrimaryCommand;
import com.selsavia.pos.core.eventlog.TlogText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no instance state; every member is static, and the only mutable shared field is the cached
 * helperClass.
 */
final class FailoverHelper {

    /**
     * Final, but assigned in the static block below, after the strings table exists.
     */
    private static final Log LOG;

  
    /**
     * Refreshes the alive data first, then returns true when the ResourceLocator knows at least
     * one resource in group strings[11], the same group used by canSwitchToPST and switchToPST.
     */
    public static boolean isPSTLocallyHosted() {
        // refresh the messaging cache so the alive members are known
        sendAliveCmdToProductionsMembers();
        return ResourceLocator.getInstance()
                .getResourcesByGroup(strings[11]).size() > 0;
    }

    
    /**
     * Shows a warning at day open only when getDateOfPSTSwitch finds a date; a null result shows
     * nothing.
     */
    public static void showDayOpenWarning() {
        try {
            // refresh the messaging cache so the alive members are known
            sendAliveCmdToProductionsMembers();

            Date date = getDateOfPSTSwitch();
            if (date != null) {
                // The single message argument is the date formatted by the system mask and the
                // time formatted with pattern strings[7], joined by a space.
                BusinessObjectHelper.getAsynchronousUi().showMessageText(
                        I18nMessage.getInstance().getTextMessage(strings[5],
                                new String[]{DateWrapper.formatDateBySystemMask(date) 
                                 + " " + DateWrapper.formatTime(strings[7], date)}));
            }
        } catch (Throwable e) {
            //prevent exception on day open
            LOG.error(strings[6], e);
        }
    }

    /**
     * Returns a random interval which can be used to send command to the production layer.
     *
     * @param maxTimeout The value used to seed and scale the calculated interval
     * @return an interval in milliseconds
     */
    private static long getInterval(long maxTimeout) {
        // The seed is the clock times maxTimeout, so a maxTimeout of 0 gives seed 0 and the same
        // random sequence on every call.
        int counter = 0;
        int cuttingCounter = 100;
        Random r = new Random(System.currentTimeMillis() * maxTimeout);

        try {
            // Zero becomes 999; values below 1000 are scaled by a random factor from 1 to 1332, or
            // by 1333 when the draw is 0, so 5 becomes at most 6665.
            if (maxTimeout == 0) {
                maxTimeout = 999;
            } else if (maxTimeout < 1000) {
                int rndM = r.nextInt(1333);
                maxTimeout = maxTimeout * (rndM == 0 ? 1333 : rndM);
            }

            // Squaring spreads the value: 999 becomes 998001, which then enters the shrinking
            // loop.
            long firstTimeout = (long) java.lang.Math.pow(maxTimeout, 2);

            // Both loops share counter, so together they run at most 101 passes. The first divides
            // by a random divisor (2.3 when the draw is 0) while the value is at least 3260; the
            // second multiplies while it is at most 1000.
            while (firstTimeout >= 3260 && counter++ <= cuttingCounter) {
                int m = r.nextInt(Math.abs((int) firstTimeout / 3));
                firstTimeout = Math.abs((long) (firstTimeout / (m <= 0 ? 2.3 : m)));
            }
            while (firstTimeout <= 1000 && counter++ <= cuttingCounter) {
                // A value of 0 here makes nextInt(0) throw, and the catch then returns a draw
                // below 1500.
                int m = r.nextInt(Math.abs((int) firstTimeout * 3));
                firstTimeout = Math.abs((long) (firstTimeout * (m <= 0 ? 2.7 : m)));
            }
            // Final clamp: anything above 2000 is replaced by a draw under 3000, and anything
            // under 150 is tripled, e.g. 40 gives 120.
            if (firstTimeout > 2000) {
                return r.nextInt(3000);
            }
            if (firstTimeout < 150) {
                return Math.abs(firstTimeout * 3);
            }

            return firstTimeout;
        } catch (Throwable t) {
            return r.nextInt(1500);
        }
    }

    /**
     * Checks if the primary register server is in standby mode.
     *
     * @return true if a queue reports both primary properties as set
     */
    public static boolean isThereAnyQUEInStandbyMode() {
        boolean result = false;
        // Scans the alive services of group strings[2] in sorted order and stops at the first
        // whose property slots 0 and 2 both equal strings[3]. A failing service is logged and
        // skipped, so false means no readable match was found.
        String[] queues = getAliveServices(strings[2]);

        for (int i = 0; i < queues.length; i++) {
            try {
                GetProductionPropertiesCommand cmd = new GetProductionPropertiesCommand(queues[i]);
                // A service whose command returns false is skipped without logging; only
                // exceptions are logged.
                if (cmd.process()) {
                    String primaryFuture =
                            cmd.getProperty(0, strings[0]);
                    String primaryPresent =
                            cmd.getProperty(2, strings[0]);
                    if (primaryFuture.equals(strings[3])
                            && primaryPresent.equals(strings[3])) {
                        result = true;
                        break;
                    }
                }
            } catch (Throwable t) {
                LOG.error(strings[1] + queues[i] + strings[4], t);
            }
        }
        return result;
    }

    /**
     * Returns the date of switching to PST or null if the switch has not already accured.
     *
     * @return The date of the last PST switch or null if the switch has not already accured.
     */
    public static Date getDateOfPSTSwitch() {
        String queues[] = getAliveServices(strings[2]);
        for (int i = 0; i < queues.length; i++) {
            try {
                GetProductionPropertiesCommand cmd = new GetProductionPropertiesCommand(queues[i]);
                if (cmd.process()) {
                    String primaryFuture =
                            cmd.getProperty(0, strings[0]);
                    String primaryPresent =
                            cmd.getProperty(2, strings[0]);
                    if (primaryFuture.equals(strings[3])
                            && primaryPresent.equals(strings[3])) {
                        // Slot 1 is parsed as epoch milliseconds. A value of 0 or below lets the
                        // scan go on to the next queue. A non-numeric value throws
                        // NumberFormatException, which is logged like any other failure.
                        String pstSwitch =
                                cmd.getProperty(1, strings[21]);
                        long date = Long.parseLong(pstSwitch);
                        if (date > 0L) {
                            return new Date(date);
                        }
                    }
                }
            } catch (Throwable t) {
                LOG.error(strings[1] + queues[i] + strings[4], t);
            }
        }
        return null;
    }

    /**
     * Checks if the PST connection is alive.
     *
     * @return True if the PST connection is alive.
     */
    public static boolean canSwitchToPST() {
        // Uses group strings[11], the same group that switchToPST switches.
        return isAlive(strings[11]);
    }

    /**
     * Checks if the connection to the peer is alive.
     *
     * @param peerGroup The group of the peer.
     * @return True if the connection is alive.
     */
    public static boolean isAlive(String peerGroup) {
        // refresh the messaging cache so the alive members are known
        sendAliveCmdToProductionsMembers();
        // Asks CommManager for the ids alive in peerGroup as seen from this register's POS id; any
        // non-empty result counts as alive.
        return CommManager.getAliveServiceIds(
                BusinessObjectHelper.getRegister().getPosId(), peerGroup).length > 0;
    }

    /**
     * Switches to the PST terminal.
     *
     * @return The result from switching to PST.
     */
    public static boolean switchToPST() {
        // Takes the alive list without sending the alive command first; an empty list makes
        // switchAll return false with no dialog.
        return switchAll(getAliveServices(strings[11]), false);
    }

    /**
     * Sends the alive command to the production members, repeating it
     * with a short wait before the last send.
     */
    private static void sendAliveCmdToProductionsMembers() {
        try {
            // Message type 12 carries this register's POS id bytes.
            MultiCastMessage message = CommManager.createMulticastMessage(
                    12, BusinessObjectHelper.getRegister().getPosId().getBytes());
            CommManager.send(message);
            CommManager.send(message);
            // The 100 ms pause before the third send passes helperClass, loading it on first use.
            ThreadHandler.doWait(helperClass == null ?
                    (helperClass = loadClass(strings[13])) : helperClass, 100);
            // send for the third time
            CommManager.send(message);
        } catch (Throwable e) {
            // Errors are logged and swallowed, so callers still go on to query alive members when
            // the refresh failed.
            LOG.error(strings[25], e);
        }
    }

    /**
     * Gets the services which are alive in the given group.
     *
     * @param group The group.
     * @return A sorted array of the alive service ids.
     */
    private static String[] getAliveServices(String group) {
        String queues[] = CommManager.getAliveServiceIds(
                BusinessObjectHelper.getRegister().getPosId(), group);
        // Sorts in place, so every scan runs in ascending id order and the first match found is
        // the lowest id.
        Arrays.sort(queues);
        return queues;
    }

    /**
     * Checks if the register is working as primary.
     *
     * @param local The service id.
     * @return True if the register is working as primary.
     */
    public static boolean isWorkingAsPrimary(String local) {
        try {
            // Only slot 0 is checked; a failed command or any exception yields false.
            GetProductionPropertiesCommand cmd = new GetProductionPropertiesCommand(local);
            if (cmd.process()) {
                String primaryFuture =
                        cmd.getProperty(0, strings[0]);
                return primaryFuture.equals(strings[3]);
            }
        } catch (Throwable e) {
            LOG.error(strings[40] + local + strings[41], e);
        }
        return false;
    }

    /**
     * Switches the primary register server automatically.
     *
     * @return False if the switch was unsuccessful or TRUE if there is some
     * register server found which has been switched to primary.
     */
    public static boolean switchAutomatically() {
        // strings[2] and strings[11] are used only as fallbacks when no alive service carries a
        // primary flag; strings[14] is the group actually scanned.
        String[] primaryQueues = getAliveServices(FailoverHelper.strings[2]);
        String[] backupQueues = getAliveServices(FailoverHelper.strings[11]);
        String[] alive = getAliveServices(FailoverHelper.strings[14]);

        boolean primaryPresent = false;
        boolean atLeastOnePrimaryFuture = false;
        // primaryFuture collects services with only slot 0 set and also those with neither flag;
        // queues collects only those with neither flag.
        List primaryFuture = new ArrayList();
        List queues = new ArrayList();

        // Counts restarts: counter++ < 4 allows four rescans. After that, a conflicting state is
        // still cleared, but the scan carries on from the next id.
        int counter = 0;
        for (int i = 0; i < alive.length; i++) {
            try {
                GetProductionPropertiesCommand cmd =
                        new GetProductionPropertiesCommand(alive[i]);
                if (cmd.process()) {
                    String primaryFut =
                            cmd.getProperty(0, FailoverHelper.strings[0]);
                    String primaryPres =
                            cmd.getProperty(2, FailoverHelper.strings[0]);
                    if (primaryFut.equals(FailoverHelper.strings[3])
                            && primaryPres.equals(FailoverHelper.strings[3])) {
                        primaryPresent = true;
                    }
                    if (primaryFut.equals(FailoverHelper.strings[3])
                            && !primaryPres.equals(FailoverHelper.strings[3])) {
                        atLeastOnePrimaryFuture = true;
                        primaryFuture.add(alive[i]);
                    }
                    if (!primaryFut.equals(FailoverHelper.strings[3])
                            && !primaryPres.equals(FailoverHelper.strings[3])) {
                        queues.add(alive[i]);
                        primaryFuture.add(alive[i]);
                    }
                }
                // One service with both flags plus another with only slot 0 set is a conflicting
                // state, so the collected results are discarded and the scan starts again.
                if (primaryPresent && atLeastOnePrimaryFuture) {
                    primaryPresent = false;
                    atLeastOnePrimaryFuture = false;
                    primaryFuture.clear();
                    queues.clear();
                    // if we are unsuccessful then just wait 300 ms and scan again
                    // from the first service.

                    if (counter++ < 4) {
                        ThreadHandler.sleep(helperClass == null ?
                                (helperClass = loadClass(FailoverHelper.strings[13])) : helperClass, 300);
                        // Set to -1 because the loop's i++ then restarts the scan at index 0.
                        i = -1;
                    }
                }
            } catch (Throwable e) {
                LOG.error(FailoverHelper.strings[1] + alive[i] + FailoverHelper.strings[4], e);
            }
        }
        String errorMsg = null;
        String[] switchingQueues = (String[]) queues.toArray(new String[queues.size()]);
        String[] booted = (String[]) primaryFuture.toArray(new String[primaryFuture.size()]);
        Arrays.sort(switchingQueues);
        Arrays.sort(booted);
        // Both flags still set gives error strings[15]. A full primary alone switches every id in
        // booted, or gives error strings[16] if booted is empty. Future primaries alone switch the
        // neither-flag services, or give error strings[12]. With no flags at all, group strings[2]
        // is switched, else group strings[11], else false is returned with no dialog.
        if (primaryPresent && atLeastOnePrimaryFuture) {
            errorMsg = FailoverHelper.strings[15];
        } else if (primaryPresent || atLeastOnePrimaryFuture) {
            if (primaryPresent) {
                if (booted.length == 0) {
                    errorMsg = FailoverHelper.strings[16];
                } else {
                    return switchAll(booted, false);
                }
            } else {
                if (switchingQueues.length == 0) {
                    errorMsg = FailoverHelper.strings[12];
                } else {
                    return switchAll(switchingQueues, false);
                }
            }
        } else {
            if (primaryQueues.length > 0) {
                return switchAll(primaryQueues, false);
            } else if (backupQueues.length > 0) {
                return switchAll(backupQueues, false);
            } else {
                return false;
            }
        }
        // Only the three error branches reach this dialog.
        BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                I18nMessage.getInstance().getTextMessage(errorMsg));
        return false;
    }

    /**
     * Switches all passed primary register servers.
     *
     * @param queues    The queues which will be switched.
     * @param quietMode True if the result messages should not be shown to the operator.
     * @return Returns true if all passed register servers have been switched successfully.
     */
    private static boolean switchAll(String[] queues, boolean quietMode) {
        // Every queue is attempted even after a failure, so one bad service does not stop the
        // rest. Each switch runs non-silent, so quietMode governs only the summary dialog.
        if (queues.length > 0) {
            boolean success = true;
            for (int i = 0; i < queues.length; i++) {
                if (!switchToPrimary(queues[i], false)) {
                    success = false;
                }
            }
            if (success) {
                if (!quietMode) {
                    // After full success, strings[9] is shown if no PST switch date is found;
                    // otherwise strings[10] lists the switched ids one per line.
                    if (getDateOfPSTSwitch() == null) {
                        BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                                I18nMessage.getInstance().getTextMessage(strings[9]));
                        return true;
                    }
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                            I18nMessage.getInstance().getTextMessage(
                                    strings[10], new String[]{StringHelper.join(queues, '\n')}));
                }
                return true;
            } else {
                if (!quietMode) {
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                            I18nMessage.getInstance().getTextMessage(
                                    strings[8], new String[]{StringHelper.join(queues, '\n')}));
                }
            }
        }
        // An empty array, or a failure in quiet mode, ends here with false.
        return false;
    }

    /**
     * Switches the primary register server manual.
     *
     * @return The result from switching.
     */
    public static boolean switchByHumanIntervention() {
        String[] alive = getAliveServices(strings[14]);
        if (alive.length > 0) {
            String selected = null;
            // Rewrites the entries of alive in place, appending a status label to each id before
            // the chooser shows them.
            addStatusOnProductions(alive);
            BusinessObjectHelper.getAsynchronousUi().showMessageText(I18nMessage.getInstance().getTextMessage(strings[23]));
            selected = BusinessObjectHelper.getSynchronousUi().showElementChooser(strings[22], alive);
            // Clears the status line once the chooser returns.
            BusinessObjectHelper.getAsynchronousUi().showMessageText("");
            if (selected != null) {
                // The first seven characters are taken as the service id, which strips the
                // appended label; ids must therefore be exactly seven characters long.
                return switchToPrimary(selected.substring(0, 7), false);
            } else {
                return false;
            }
        } else {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(
                    I18nMessage.getInstance().getTextMessage(strings[24]));
        }
        return false;
    }

    /**
     * Adds status text to the production records in order to present it to the operator.
     *
     * @param alive The productions which have been found.
     * @return True if there is a production which is working as primary.
     */
    private static boolean addStatusOnProductions(String[] alive) {
        boolean primaryPresent = false;
        String status = null;
        for (int i = 0; i < alive.length; i++) {
            try {
                // Default label, kept when the command fails or throws.
                status = strings[39];
                GetProductionPropertiesCommand cmd =
                        new GetProductionPropertiesCommand(alive[i]);
                if (cmd.process()) {
                    boolean primaryFuture =
                            cmd.getProperty(0, FailoverHelper.strings[0]).equals(FailoverHelper.strings[3]);
                    boolean primaryPresent1 =
                            cmd.getProperty(2, FailoverHelper.strings[0]).equals(FailoverHelper.strings[3]);
                    // Slots 1 and 3 to 6 are read only for debug logging.
                    String localRecId =
                            cmd.getProperty(1, null);
                    String backupPeerId =
                            cmd.getProperty(3, null);
                    String backupPos =
                            cmd.getProperty(4, null);
                    String backupRegister =
                            cmd.getProperty(5, null);
                    String postLastIndex =
                            cmd.getProperty(6, null);

                    LOG.debug(strings[33]);
                    LOG.debug(alive[i] + strings[28] + primaryFuture);
                    LOG.debug(alive[i] + strings[32] + localRecId);
                    LOG.debug(alive[i] + strings[29] + primaryPresent1);
                    LOG.debug(alive[i] + strings[38] + backupPeerId);
                    LOG.debug(alive[i] + strings[31] + backupPos);
                    LOG.debug(alive[i] + strings[30] + backupRegister);
                    LOG.debug(alive[i] + strings[36] + postLastIndex);

                    // The return value becomes true once any service has slot 0 set, whatever slot
                    // 2 holds.
                    if (primaryFuture) {
                        primaryPresent = true;
                    }
                    // The four combinations of slots 0 and 2 map to keys: both set gives
                    // strings[34], only slot 2 gives strings[35], only slot 0 gives strings[37],
                    // and neither gives strings[26].
                    if (primaryFuture && primaryPresent1) {
                        status = I18nMessage.getInstance().getTextMessage(
                                FailoverHelper.strings[34]);
                    }
                    if (!primaryFuture && primaryPresent1) {
                        status = I18nMessage.getInstance().getTextMessage(
                                FailoverHelper.strings[35]);
                    }
                    if (primaryFuture && !primaryPresent1) {
                        status = I18nMessage.getInstance().getTextMessage(
                                FailoverHelper.strings[37]);
                    }
                    if (!primaryFuture && !primaryPresent1) {
                        status = I18nMessage.getInstance().getTextMessage(
                                FailoverHelper.strings[26]);
                    }
                }
            } catch (Throwable t) {
                LOG.error(FailoverHelper.strings[1] + alive[i] + FailoverHelper.strings[4], t);
            }
            // Runs after the try, so a failed service still gets the default label.
            alive[i] = alive[i] + FailoverHelper.strings[27] + status + "";
        }
        return primaryPresent;
    }

    /**
     * Switches the exact production record given by the serviceId.
     *
     * @param serviceId The service id.
     * @param silent    True if we want to surpass the UI interaction.
     * @return True if the service has been switched successfully.
     */
    private static boolean switchToPrimary(String serviceId, boolean silent) {
        try {
            // The transaction record of type 59 is prepared first, but it is committed only when
            // the switch command succeeds.
            TlogText tlog = (TlogText) TELogHandler.create(59);
            tlog.setTlogText1(FailoverHelper.strings[19]);
            tlog.setTlogText2(FailoverHelper.strings[17] + serviceId + "");
            if (!silent) {
                BusinessObjectHelper.getAsynchronousUi().showMessageText(
                        I18nMessage.getInstance().getTextMessage(
                                FailoverHelper.strings[20], new String[]{serviceId}));
            }
            SwitchToPrimaryCommand cmd = new SwitchToPrimaryCommand(serviceId);
            if (cmd.process()) {
                CoreEntityHelper.commit(tlog);
                if (!silent) {
                    BusinessObjectHelper.getAsynchronousUi().showMessageText(
                            I18nMessage.getInstance().getTextMessage(
                                    FailoverHelper.strings[18]));
                }
                return true;
            } else {
                if (!silent) {
                    // On failure the command's own error text is shown, then the status line is
                    // cleared.
                    BusinessObjectHelper.getSynchronousUi().showMessageDialog(cmd.getErrorMessage());
                    BusinessObjectHelper.getAsynchronousUi().showMessageText("");
                }
            }
        } catch (Throwable t) {
            // An exception without a message produces no dialog; the method returns false either
            // way.
            if (t.getMessage() != null && !silent) {
                BusinessObjectHelper.getSynchronousUi().showMessageDialog(t.getMessage());
            }
        }
        return false;
    }

    /**
     * Filled lazily from loadClass(strings[13]) and shared by the logger setup, the alive wait and
     * the retry sleep.
     */
    static Class helperClass; //cached reference to this class

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so class initialisation fails
     * instead of going on with a null class.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Built during class initialisation before the static block below, which needs strings[13].
     */
    private static final String[] strings = new String[]{
        decode(prepare("")), // 0

        decode(prepare("")), // 1

        decode(prepare("")), // 2

        decode(prepare("")), // 3

        decode(prepare("")), // 4
        decode(prepare("")), // 5
        decode(prepare("")), // 6

        decode(prepare("")), // 7

        decode(prepare("")), // 8
        decode(prepare("")), // 9
        decode(prepare("")), // 10
        decode(prepare("")), // 11
        decode(prepare("")), // 12
        decode(prepare("")), // 13
        decode(prepare("")), // 14

        decode(prepare("")), // 15
        decode(prepare("")), // 16
        decode(prepare("")), // 17

        decode(prepare("")), // 18
        decode(prepare("")), // 19
        decode(prepare("")), // 20
        decode(prepare("")), // 21
        decode(prepare("")), // 22
        decode(prepare("")), // 23
        decode(prepare("")), // 24
        decode(prepare("")), // 25
        decode(prepare("")), // 26
        decode(prepare("")), // 27
        decode(prepare("")), // 28
        decode(prepare("")), // 29
        decode(prepare("")), // 30
        decode(prepare("")), // 31
        decode(prepare("")), // 32
        decode(prepare("")), // 33
        decode(prepare("")), // 34
        decode(prepare("")), // 35
        decode(prepare("")), // 36
        decode(prepare("")), // 37
        decode(prepare("")), // 38
        decode(prepare("")), // 39
        decode(prepare("")), // 40
        decode(prepare("")) // 41
    };

    static {
        // Must stay below the strings table, because static initialisers run in source order;
        // moved above it, the table would still be null.
        LOG = LogFactory.getLog(helperClass == null ?
                (helperClass = loadClass(strings[13])) : helperClass);
    }

    /**
     * Turns the literal into a char array; for a one-character literal, that char is also XORed
     * with 0x10 before decode.
     */
    private static char[] prepare(String s) {
        char[] a = s.toCharArray();

        //1 char workaround
        if (a.length == 1) {
            a[0] = ((char) (((int) a[0]) ^ 0x10));
        }

        return a;
    }

    /**
     * XORs each char in place with one of five fixed values chosen by position modulo 5, then
     * interns the result so that equal strings share one instance.
     */
    private static String decode(char[] a) {
        int l = a.length;
        for (int i = 0; i < l; i++) {
            char b;
            switch (i % 5) {
                case 0:
                    b = 0x1e;
                    break;
                case 1:
                    b = 0x25;
                    break;
                case 2:
                    b = 0x24;
                    break;
                case 3:
                    b = 0x4b;
                    break;
                default:
                    b = 0x10;
            }
            a[i] = ((char) (((int) a[i]) ^ b));
        }

        String s = new String(a);
        return s.intern();
    }

}
