/*
 * Runs a background loop that, about every 500 ms, refreshes the utility panel clocks and the sale
 * panel timers, auto-serves expired orders and refreshes the sale header, then shows a configured
 * screen once the recorded activity time is older than the configured timeout. The constructor
 * takes the model from the UI controller once. stopThread clears the flag that keeps run looping.
 * The strings given to the superclass, the session lookup and the log calls come from a table
 * built at class load by the two character helpers at the bottom.
 */
package com.selsavia.pos.presentation.view.swing;

import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.pos.presentation.controller.UIController;
import com.selsavia.pos.presentation.model.SystemModel;
import com.selsavia.pos.presentation.view.shared.PosUiConfiguration;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

final class SharedUiThread extends AbstractPosThread {
    private static final Log LOG;
    /**
     * Checked at the top of each pass; once stopThread clears it, the loop exits after the pass in
     * progress.
     */
    private boolean running;
    private final UtilPanelArea utilPanelArea;
    private final SalePanelArea salePanelArea;
    private PosUiConfiguration configuration;
    private SystemModel model;
    static Class sharedUiThreadClass;
    private static String[] strings = {fromXorChars(toXorChars("")),
            fromXorChars(toXorChars("")), fromXorChars(toXorChars("")),
            fromXorChars(toXorChars(""))};

    static {
        // The class field is null on first load, so loadClass resolves the class by name and
        // caches it in the field before the logger is created.
        LOG = LogFactory.getLog(
                sharedUiThreadClass == null
                ? (sharedUiThreadClass = loadClass(fromXorChars(toXorChars(""))))
                : sharedUiThreadClass);
    }

    public SharedUiThread(UtilPanelArea utilPanelArea,
                          SalePanelArea salePanelArea,
                          PosUiConfiguration configuration) {
        super(strings[2], true);
        running = true;
        this.utilPanelArea = utilPanelArea;
        this.salePanelArea = salePanelArea;
        this.configuration = configuration;
        model = UIController.getInstance().getModel();
    }

    /**
     * The steps run in a fixed order on each pass. Any Throwable from them is logged, and the loop
     * then goes on unless SalePanel.loopGuard is set, in which case it breaks and run returns.
     */
    public void run() {
        while (running) {
            try {
                utilPanelArea.updateClocks();
                salePanelArea.updateTimers();
                salePanelArea.autoServeExpiredOrders();
                salePanelArea.updateMainSalePanelHeader();
                showScreenIfIdle();
                ThreadHandler.sleep(((Object) this).getClass(), 500L);
                continue;
            } catch (Throwable throwable) {
                LOG.error(strings[3], throwable);
                if (!SalePanel.loopGuard) {
                    continue;
                }
            }
            break;
        }
    }

    private void showScreenIfIdle() {
        try {
            // Idle handling is skipped when the model has the screen timeout off or holds a zero
            // recorded time.
            if (!model.getScreenTimeout()) { return; }
            long inactiveTimeInMilliSeconds = model.getScreenTime();
            if (inactiveTimeInMilliSeconds == 0L) { return; }
            long screenTimeoutInMilliSeconds = configuration.getScreenTimeout();
            // Example: recorded time 10,000 ms, now 16,000 ms, timeout 5,000 ms gives 6,000 >
            // 5,000, so a screen is shown. At exactly 5,000 ms elapsed nothing happens, because
            // the test is strict.
            if (System.currentTimeMillis() - inactiveTimeInMilliSeconds > screenTimeoutInMilliSeconds) {
                String returnScreenNumber =
                        (String) SessionContext.getInstance().get(strings[1]);
                // If the session holds no screen number, the configured main screen number is
                // used, unless SalePanel.loopGuard is set, in which case null goes to showScreen.
                if (returnScreenNumber == null) {
                    returnScreenNumber = Integer.toString(configuration.getMainScreenNumber());
                    if (SalePanel.loopGuard) {
                        returnScreenNumber = null;
                    }
                }
                BusinessObjectHelper.showScreen(returnScreenNumber);
            }
        } catch (Throwable throwable) {
            LOG.error(strings[0], throwable);
        }
    }

    public void stopThread() {
        running = false;
    }

    /**
     * Wraps a missing class in NoClassDefFoundError, an unchecked Error, so the static initializer
     * can call this without handling a checked exception.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Only a one-character array is changed, by XOR with a fixed value; empty or longer input
     * comes back unchanged.
     */
    private static char[] toXorChars(String value) {
        char chars[] = value.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 108;
        }
        return chars;
    }

    /**
     * XORs each character in place with a key picked by its position modulo 5, so the keys repeat
     * every five characters, then returns the interned string.
     */
    private static String fromXorChars(char chars[]) {
        int len = chars.length;
        char chars1[] = chars;
        for (int i = 0; len > i; i++) {
            char c = chars1[i];
            int xor_pattern = 0;
            switch (i % 5) {
                case 0:
                    xor_pattern = 24;
                    break;

                case 1:
                    xor_pattern = 30;
                    break;

                case 2:
                    xor_pattern = 43;
                    break;

                case 3:
                    xor_pattern = 19;
                    break;

                default:
                    xor_pattern = 108;
                    break;
            }
            chars1[i] = (char) (c ^ xor_pattern);
        }
        return (new String(chars1)).intern();
    }
}
