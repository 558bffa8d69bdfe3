/*
 * Timed worker that cleans up stored RTM data. Each schedule call removes stored RTM components
 * older than thirty minutes. For each non-fixed RTM order older than that, it sends a command
 * through ProductionProcessor built from a placeholder order holding only the RTM id, with header
 * value 102 and the order's recorded destination. Any exception logs a warning and ends that run.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.exception.UnrecoverableException;
import com.selsavia.arch.util.thread.WorkerTimedChannel;
import com.selsavia.newprod.rtm.RtmRoutedOrder;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RtmCleanupService implements WorkerTimedChannel.IWorkerTimer {

    /**
     * The logger's class is resolved on first use and cached in cleanupServiceClass.
     */
    private static final Log LOG =
        LogFactory.getLog((RtmCleanupService.cleanupServiceClass == null) ? (RtmCleanupService.cleanupServiceClass = RtmCleanupService.classForName(decodeString(decodeChars("")))) : RtmCleanupService.cleanupServiceClass);

    static Class cleanupServiceClass;
    /**
     * Age limit in minutes, subtracted from the current time to build the cleanup threshold.
     */
    private static final int CLEANUP_THRESHOLD = 30;

    /**
     * Log text by position: [3] run start, [4] order-count suffix, [1] per-order prefix, [0] run
     * end, [2] failure warning.
     */
    private static String[] strings = {
        RtmCleanupService.decodeString(RtmCleanupService.decodeChars("")),
        RtmCleanupService.decodeString(RtmCleanupService.decodeChars("")),
        RtmCleanupService.decodeString(RtmCleanupService.decodeChars("")),
        RtmCleanupService.decodeString(RtmCleanupService.decodeChars("")),
        RtmCleanupService.decodeString(RtmCleanupService.decodeChars("")) };

    /**
     * Has no body, so commands passed to the timed channel have no effect here.
     */
    public void work(Object command) {
    }

    public void schedule(long timeBonus) {
        try {
            LOG.debug(RtmCleanupService.strings[3]);
            Calendar cal = Calendar.getInstance();
            // At 12:00 the threshold is 11:30, and rows older than that are removed or selected.
            cal.add(Calendar.MINUTE, -RtmCleanupService.CLEANUP_THRESHOLD);
            Timestamp threshold = new Timestamp(cal.getTime().getTime());
            ProductionProcessor.getInstance().getPersistenceWriter().removeRtmStoredComponentsOlderThan(threshold);
            List orderIds = ProductionProcessor.getInstance().getPersistenceWriter().getNonFixedRtmOrderIdsOlderThan(threshold);
            LOG.debug(orderIds.size() + RtmCleanupService.strings[4]);
            Iterator i = orderIds.iterator();
            while (i.hasNext()) {
                RtmRoutedOrder rro = (RtmRoutedOrder) i.next();
                LOG.debug(RtmCleanupService.strings[1] + rro);
                // Only the RTM id is meaningful here; the other numeric fields are -1, and the
                // flag and objects are false and null.
                Order order = new Order( -1, -1, -1, -1, rro.getId(), -1,
                            -1, -1, false, null, null, -1);
                ProductionCmd.Header header = new ProductionCmd.Header(-1, 102, null, rro.getDestination(), null, -1, null);
                ProductionCmd procCmd = new ProductionCmd(header, order, null);
                // Commands are processed one at a time; an exception from any of them skips the
                // remaining orders and the end-of-run log.
                ProductionProcessor.getInstance().processCmd(procCmd, false);
            }
            LOG.debug(RtmCleanupService.strings[0]);
        } catch (UnrecoverableException e) {
            // Both catch branches log the same warning with the exception, so callers never see a
            // failure.
            LOG.warn(RtmCleanupService.strings[2], e);
        } catch (Exception e) {
            LOG.warn(RtmCleanupService.strings[2], e);
        }
    }

    /**
     * Turns the checked ClassNotFoundException into a NoClassDefFoundError for use in the static
     * logger field.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Returns the characters of s; a one-character string first has its character XORed with a
     * fixed key.
     */
    private static char[] decodeChars(String s) {
        char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char)(cs[0] ^ 0x38);
        }
        return cs;
    }

    // reverses the XOR masking applied to the string constants
    private static String decodeString(char[] cs) {
        // The key repeats every five positions, the array is changed in place, and the result is
        // interned.
        for (int i = 0, len = cs.length; i < len; ++i) {
            switch (i % 5) {
                case 0:
                    cs[i] = (char)(cs[i] ^ 0x21);
                break;
                case 1:
                    cs[i] = (char)(cs[i] ^ 0x12);
                break;
                case 2:
                    cs[i] = (char)(cs[i] ^ 0x4F);
                break;
                case 3:
                    cs[i] = (char)(cs[i] ^ 0x76);
                break;
                default:
                    cs[i] = (char)(cs[i] ^ 0x38);
                break;
            }
        }
        return (new String(cs)).intern();
    }
}
