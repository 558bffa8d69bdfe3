package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.wrappers.services.Adaptor;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.CustomerDisplayException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.wrappers.dsl.ICustomerDisplay;
import com.selsavia.arch.jpos.wrappers.dsl.LocalCustomerDisplay;
import com.selsavia.arch.jpos.wrappers.dsl.RemoteCustomerDisplay;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.pos.core.SessionFinder;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Class CustomerDisplay
 */
public class CustomerDisplay extends AbstractDSLAdapter implements ICustomerDisplay {

    /** The Constant VLD_LINES. */
    public static final int VLD_LINES = 2;

    /** The Constant VLD_COLUMNS. */
    public static final int VLD_COLUMNS = 20;

    /** The Constant LOG. */
    private static final Log LOG = LogFactory.getLog(CustomerDisplay.class);

    /** Flag indicating if the display is opened or closed */
    private boolean open = false;

    /** The Constant MARQUEE_REFRESH_SPEED. */
    private static final int MARQUEE_REFRESH_SPEED = 500;

    /** The Constant MARQUEE_INACTIVITY_TIME. */
    private static final int MARQUEE_INACTIVITY_TIME = 5000;

    /** The Constant MARQUEE_LOOP_WAIT_TIME. */
    private static final int MARQUEE_LOOP_WAIT_TIME = 8000;

    /** The last activity. */
    private Date lastActivity = new Date();

    /** The past date. */
    private Date pastDate = new Date(lastActivity.getTime() - 100000 * 10);

    /** The last display. */
    private Date lastDisplay = new Date(lastActivity.getTime() - 10);

    /** The marquee. */
    private MarqueeMng marquee = new MarqueeMng(this);

    /** The closing text. */
    private String closingText = null;

    /** The initial bytes. */
    private String initialBytes = null;

    /** The welcome text. */
    private String welcomeText = null;

    /**
     * The logical name from JPOS.xml which maps to the display
     */
    private String logicalName = null;

    /**
     * The service name from JPOS.xml which maps to the display
     */
    private String serviceName = null;

    /** The display. */
    private ICustomerDisplay display;

    /**
     * Gets the logical name which maps to the display
     *
     * @return the logical name
     */
    public String getLogicalName() {
        return logicalName;
    }

    /**
     * Gets the service name which maps to the display
     *
     * @return the service name
     */
    public String getServiceName() {
        return serviceName;
    }

    /**
     * Checks if is opened for business.
     *
     * @return true, if is opened for business.
     */
    public boolean isOpenedForBusiness() {
        return open;
    }

    /**
     * The marquee display.
     */
    private static class MarqueeMng extends AbstractPosThread {

        /** The last required msg. */
        private String lastRequiredMsg;

        /** The scroll pos. */
        private int scrollPos;

        /** The messages. */
        private Map messages;

        /** The running. */
        private boolean running;

        /** The owner. */
        private final CustomerDisplay owner;

        /**
         * Creates the marquee display.
         *
         * @param owner
         *            the owner.
         */
        private MarqueeMng(CustomerDisplay owner) {
            super(strings[1], true);
            this.owner = owner;
            lastRequiredMsg = null;
            scrollPos = 0;
            messages = new HashMap();
            running = true;
        }

        /**
         * Sets the message.
         *
         * @param logicalDevice
         *            The logical name of the terminal
         * @param msg
         *            the msg
         */
        public void setMessage(String logicalDevice, String msg) {
            if (!messages.containsKey(logicalDevice)) {
                messages.put(logicalDevice, msg);
            }
        }

        /**
         * Run.
         *
         */
        public void run() {
            try {
                setPriority(Thread.MIN_PRIORITY);
                while (running) {
                    scrollPos = 0;
                    owner.markDisplay();
                    while (SessionFinder.getInstance().getCurrent().getRegister().getCurrentTransaction() == null
                            && owner.open && running && owner.idleMillis() > MARQUEE_INACTIVITY_TIME) {
                        synchronized (owner.display) {
                            owner.display.displayText(scrollText(owner.getLogicalName()));
                        }
                        try {
                            sleep(MARQUEE_REFRESH_SPEED);
                        } catch (InterruptedException e) {
                        }
                    }
                    if (running && getLastRequiredBOMsg() != null) {
                        owner.display.displayText(getLastRequiredBOMsg());
                    }
                    sleep(MARQUEE_LOOP_WAIT_TIME);
                }
            } catch (InterruptedException ex) {
            } catch (Exception e) {
                LOG.fatal(strings[0], e); //$NON-NLS-1$
            }
        }

        /**
         * Stop the thread.
         */
        public void stopThread() {
            running = false;
        }

        /**
         * Scroll text.
         *
         * @param logicalDevice
         *            The logical name of the terminal
         *
         * @return the string
         */
        private String scrollText(String logicalDevice) {
            String s = null;
            s = padText((String) messages.get(logicalDevice));
            scrollPos = scrollPos >= s.length() ? 0 : scrollPos;
            s = s.substring(scrollPos++);
            if (s.length() > VLD_COLUMNS) {
                return s.substring(0, VLD_COLUMNS);
            }
            return s;
        }

        /**
         * Pad text.
         *
         * @param s
         *            the s
         *
         * @return the string
         */
        private String padText(String s) {
            StringBuffer ret = new StringBuffer();
            for (int i = 0; i < VLD_COLUMNS; ++i) {
                ret.append(' ');
            }
            return ret.toString() + s;
        }

        /**
         * Gets the last required bo msg.
         *
         * @return the lastRequiredBOMsg
         */
        public String getLastRequiredBOMsg() {
            return lastRequiredMsg;
        }

        /**
         * Sets the last required bo msg.
         *
         * @param msg
         *            the lastRequiredBOMsg to set
         */
        public void setLastRequiredBOMsg(String msg) {
            this.lastRequiredMsg = msg;
        }

        /** Constants */
        private static String[] strings = {
                decode(decode("")),
                decode(decode(""))

        };

        /**
         * Decodes the strings of this class. The format is
         * decode(decode("encoded string")).
         */
        private static char[] decode(String x) {
            char[] ca = x.toCharArray();
            if (ca.length > 0) ca[0] = ca.length < 2 ? (char) (ca[0] ^ '\4') : ca[0];
            return ca;
        }

        private static String decode(char[] ca) {
            for (int i = 0, len = ca.length; i < len; i++) {
                ca[i] = (char) (ca[i] ^ ((i % 5) == 0 ? '.' : ((i % 5) == 1) ? '`' : ((i % 5) == 2) ? '\3'
                        : ((i % 5) == 3) ? '1' : '\4'));
            }
            return new String(ca).intern();
        }
    }

    /**
     * Pause.
     *
     * @param s
     *            the s
     */
    public void pause(String s) {
        open = false;
        try {
            LOG.debug(strings[15] + s + ""); //$NON-NLS-1$
            if (s != null) {
                s = s.replaceAll(strings[0], "\n"); //$NON-NLS-1$
                display.displayText(s);
                marquee.setLastRequiredBOMsg(s);
            } else {
                marquee.setLastRequiredBOMsg(null);
                display.clearText();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Display text.
     *
     * @param s
     *            the s
     *
     * @throws CustomerDisplayException
     *             the customer display exception
     */
    public void displayText(String s) throws CustomerDisplayException {
        synchronized (display) {
            s = s.replaceAll(strings[0], "\n"); //$NON-NLS-1$
            if (open) {
                if (s != null && s.trim().length() > 0) {
                    markActivity();
                    marquee.setLastRequiredBOMsg(s);
                    display.displayText(s);
                } else {
                    throw new CustomerDisplayException(strings[1]); //$NON-NLS-1$
                }
            }
        }
    }

    /**
     * Close.
     *
     */
    public void close() {
        open = false;
        try {
            display.displayText(closingText);
            marquee.setLastRequiredBOMsg(null);
        } catch (Exception e) {
            // Nothing to do
        }
    }

    /**
     * Open.
     *
     */
    public void open() {
        open = true;
        lastActivity = pastDate;
    }

    /**
     * Clear text.
     *
     * @throws CustomerDisplayException
     *             the customer display exception
     */
    public void clearText() throws CustomerDisplayException {
        if (open) {
            try {
                markActivity();
                marquee.setLastRequiredBOMsg(null);
                display.clearText();
            } catch (Exception e) {
                throw new CustomerDisplayException(strings[16], e); //$NON-NLS-1$
            }
        }
    }

    /**
     * JavaPOS device Cleanup/ Termination
     *
     * @throws RecoverableException
     */
    public void onFinalize() throws RecoverableException {
        try {
            marquee.stopThread();
            ThreadHandler.sleep(this.getClass(), MARQUEE_REFRESH_SPEED);

            displayText(closingText);
            if (display instanceof RemoteCustomerDisplay) {
                end();
            } else {
                ((LocalCustomerDisplay) display).onFinalize();
            }
        } catch (Exception e) {
            throw new CustomerDisplayException(strings[14], e); // $NON-NLS-1$
        } finally {
            JposEntryRegistryHelper.removeRegistryEntry(this.logicalName);
        }
        open = false;
    }

    /**
     * Write some initial bytes (typically used to configure terminal)
     *
     * @throws CustomerDisplayException
     */
    private void displayInitialBytes() throws CustomerDisplayException {
        if (initialBytes != null) {
            StringBuffer buff = new StringBuffer();
            String[] chars = StringHelper.splitOnChar(this.initialBytes, '|');
            for (int i = 0; i < chars.length; i++) {
                buff.append(((byte) Integer.decode(chars[i]).intValue()));
            }
            if (buff.length() > 0) {
                displayText(buff.toString());
            }
        }
    }

    /**
     * Allocate and initialize a LocalCustomerDisplay device
     *
     * @param jposEntryMap
     *            A map with properties from the JPOS.xml entry
     */
    public void onInitialize(Map jposEntryMap) throws RecoverableException {
        try {
            /* Read Parameters */
            readParameters(jposEntryMap);

            /* Initialize terminal */
            display = new LocalCustomerDisplay(this);
            ((LocalCustomerDisplay) display).onInitialize(jposEntryMap);

            /* Display initial bytes and start the Marquee Animation */
            startDisplay();
        } catch (Exception e) {
            LOG.fatal(strings[5] + logicalName + strings[3] + serviceName + strings[2], e);
            throw new CustomerDisplayException(strings[4], e); // $NON-NLS-1$
        }
    }

    /**
     * Marks the time of the last activity
     *
     */
    private void markActivity() {
        lastActivity = new Date();
        lastDisplay = lastActivity;
    }

    /**
     * Mark display.
     */
    private void markDisplay() {
        lastDisplay = new Date();
    }

    /**
     * Idle millis.
     *
     * @return the long
     */
    private long idleMillis() {
        return lastDisplay.getTime() - lastActivity.getTime();
    }

    /**
     * End.
     *
     * @return true, if successful
     */
    public boolean end() {
        return false;
    }

    /**
     * Event.
     *
     * @param type
     *            the type
     * @param data
     *            the data
     */
    public void event(int type, byte[] data) {
        ((RemoteCustomerDisplay) display).event(type, data);
    }

    /**
     * Start.
     *
     * @param adaptor
     *            the adaptor
     *
     * @return true, if successful
     */
    public boolean start(Adaptor adaptor) {
        boolean bOk = true;
        readParameters(adaptor.getMainSection().getParameter());
        this.display = new RemoteCustomerDisplay(this);
        bOk &= ((RemoteCustomerDisplay) this.display).start(adaptor);
        try {
            startDisplay();
        } catch (CustomerDisplayException e) {
            LOG.error(strings[13], e);
            bOk = false;
        }
        return bOk;
    }

    /**
     * Start display and marquee.
     *
     * @throws CustomerDisplayException
     *             the customer display exception
     */
    private void startDisplay() throws CustomerDisplayException {
        displayInitialBytes();
        marquee.start();
        marquee.setMessage(getLogicalName(), welcomeText);
        close();
        lastActivity = pastDate;
    }

    /**
     * Read parameters.
     *
     * @param jposEntryMap
     *            the jpos entry map
     */
    private void readParameters(Map jposEntryMap) {
        this.serviceName = getParameter(jposEntryMap, strings[9]);
        this.logicalName = getParameter(jposEntryMap, strings[10]);
        this.welcomeText = jposEntryMap.containsKey(strings[7])
                ? getParameter(jposEntryMap, strings[7])
                : I18nMessage.getInstance().getTextMessage(strings[8]); // $NON-NLS-1$

        this.closingText = jposEntryMap.containsKey(strings[11])
                ? getParameter(jposEntryMap, strings[11])
                : I18nMessage.getInstance().getTextMessage(strings[6]); // $NON-NLS-1$

        this.initialBytes = getParameter(jposEntryMap, strings[12]);
    }

    public boolean prepare() {
        return true;
    }

    /** Constants */
    private static String[] strings = {
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode("")),
            decode(decode(""))

    };

    /**
     * Decodes the strings of this class. The format is
     * decode(decode("encoded string")).
     */
    private static char[] decode(String x) {
        char[] ca = x.toCharArray();
        if (ca.length > 0) ca[0] = ca.length < 2 ? (char) (ca[0] ^ 0x1a) : ca[0];
        return ca;
    }

    private static String decode(char[] ca) {
        for (int i = 0, len = ca.length; i < len; i++) {
            ca[i] = (char) (ca[i] ^ ((i % 5) == 0 ? 18 : ((i % 5) == 1) ? 16 : ((i % 5) == 2) ? 34
                    : ((i % 5) == 3) ? 1 : 26));
        }
        return new String(ca).intern();
    }
}
