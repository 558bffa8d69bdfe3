/*
 * Runs a standalone process that loads device drivers listed in an XML config and serves driver
 * commands that arrive over the messaging layer. main checks the arguments and sets up logging,
 * then calls start. start reads the config file into the shared LOADED_DRIVERS map, binds command
 * IDs to this manager, connects, takes a per-service lock file and launches ParentProcessWatcher.
 * Request handlers look entries up by logical name and lock each NPDriverInfo while they call its
 * driver. Driver events go back through DefaultEventHandler as command 20007 messages to the
 * callback service. The watcher ends the process once the callback service's lock file can be
 * locked or a shutdown is requested, and it releases every driver first.
 */
package com.selsavia.drivers;

import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.MsgException;
import com.selsavia.arch.messaging.MsgManager;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.InvalidParameterException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.LogManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * main creates one instance per process. driverServiceID is the resource this process subscribes
 * to and the sender of events. callBackServiceID is both the destination of event messages and the
 * base name of the lock file the watcher polls.
 */
public class NewPOSDriverMgr {
    /**
     * These codes go first in the string arrays of failure replies. processExecDriverCmd also puts
     * ERR_DRIVER_NOT_LOADED first in its success replies, so the reply's own success status, not
     * this entry, carries the outcome.
     */
    public static final String ERR_DRIVER_NOT_FOUND = "";

    public static final String ERR_DRIVER_NOT_LOADED = "";

    public static final String ERR_INVALID_SERVICE_CLASS = "";

    public static final String ERR_REQUIRED_CONFIG = "";

    public static final String ERR_UNEXPECTED_DRIVER_EXCEPTION = "";

    public static final String ERR_INTERNAL_DRIVER_ERROR = "";

    /**
     * Maps a logical driver name to its NPDriverInfo. It is filled by DriverInfoXMLParser.end and
     * emptied by releaseAll. Most access synchronizes on the map itself.
     */
    private static final Map LOADED_DRIVERS = new HashMap();

    /**
     * Each driver that is loaded successfully is registered with this one listener, which turns
     * driver events into outgoing messages.
     */
    private final NewPOSDriver.DriverEventListener eventHandler = new DefaultEventHandler();

    /**
     * main sets this before start runs. loadConfigFile dereferences it without a null check.
     */
    private static File configFile = null;

    private final String driverServiceID;

    private final String callBackServiceID;

    private static Arguments args = null;

    /**
     * Each entry passes through encode and then decode at class initialization. Code across the
     * class refers to entries only by index, so inserting or removing an entry shifts every later
     * reference.
     */
    private static String[] strings = {decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")), decode(encode("")), decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")), decode(encode("")), decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")), decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode("")),
            decode(encode(""))};

    /**
     * Lists the six entries that main requires. The first two also supply the driver and callback
     * service IDs, and the next four feed the messaging configuration.
     */
    private static final String[] REQUIRED_ARGS = new String[]{strings[40], strings[50], strings[48], strings[42], strings[43], strings[36]};

    /**
     * Matches REQUIRED_ARGS index for index. The usage printout pairs element i of each array.
     */
    private static final String[] ARGS_SAMPLE = new String[]{decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode(""))};

    /**
     * start and processCommonDriverCmd use the literal numbers rather than these constants, so a
     * changed value here must also be changed there.
     */
    public static final int CMD_LOAD_DRIVER = 20001;

    public static final int CMD_CLAIM = 20002;

    public static final int CMD_CLOSE = 20003;

    public static final int CMD_UNLOAD_DRIVER = 20004;

    public static final int CMD_EXEC_DRIVER = 20005;

    public static final int CMD_SHUTDOWN = 20006;

    /**
     * No handler is registered for this ID. Only DefaultEventHandler uses it, for messages it
     * sends to the callback service.
     */
    public static final int CMD_DISPATCH_EVENT = 20007;

    public static final int CMD_SEND_CONFIG = 20008;

    private static Log log = null;

    private static ParentProcessWatcher parentWatcher = null;

    /**
     * Holds the per-service lock taken in start. Keeping it in a field keeps the lock and its
     * channel reachable for as long as the manager lives.
     */
    private FileLock lock;

    public NewPOSDriverMgr(String driverServiceID, String callBackServiceID) {
        this.driverServiceID = driverServiceID;
        this.callBackServiceID = callBackServiceID;
    }

    /**
     * The order matters. The config is loaded before any handler can look up a driver, and
     * handlers are registered before connect so that no command arrives unbound. Only then is the
     * lock taken and the watcher started. Exit status 97 means the lock was not obtained.
     */
    private void start(Map parameters) throws MsgException, IOException {
        loadConfigFile();
        MsgManager.init(parameters);
        MsgManager.subscribeResource(this.driverServiceID);
        // Claim, close and unload all share one string entry, and processCommonDriverCmd switches
        // on exactly those three IDs.
        MsgManager.addMessageHandler(this.driverServiceID, 20001, this, strings[22]);
        MsgManager.addMessageHandler(this.driverServiceID, 20005, this, strings[21]);
        MsgManager.addMessageHandler(this.driverServiceID, 20002, this, strings[18]);
        MsgManager.addMessageHandler(this.driverServiceID, 20003, this, strings[18]);
        MsgManager.addMessageHandler(this.driverServiceID, 20004, this, strings[18]);
        MsgManager.addMessageHandler(this.driverServiceID, 20006, this, strings[17]);
        MsgManager.addMessageHandler(this.driverServiceID, 20008, this, strings[19]);
        MsgManager.connect();
        RandomAccessFile tmp = new RandomAccessFile(this.driverServiceID + strings[16], strings[20]);
        FileChannel ch = tmp.getChannel();
        int c = 0;
        int t = 10;
        // a lock held by another instance of this service makes it give up after a few tries
        try {
            // The loop sleeps 120 ms after every attempt, including the one that succeeds. Ten
            // failed tries cost about 1.2 s before the exit.
            do {
                this.lock = ch.tryLock();
                ++c;
                Thread.sleep(120L);
            } while ((this.lock == null) && (c < t));
        } catch (InterruptedException e) {
            // An interrupt ends the retry loop early. The null check below still decides whether
            // the process exits.
            log.warn(strings[23]);
        }
        if (this.lock == null) {
            System.exit(97);
        }
        parentWatcher = new ParentProcessWatcher(this);
        parentWatcher.start();
    }

    /**
     * A missing file is skipped without a message. Parse, format and attribute errors are logged
     * as fatal but do not stop startup, and any entries stored before the error stay in the map.
     */
    private void loadConfigFile() {
        synchronized (LOADED_DRIVERS) {
            try {
                if (configFile.exists()) {
                    LightXmlParser.parse(configFile, new DriverInfoXMLParser());
                }
            } catch (IOException e) {
                log.fatal(strings[24], e);
            } catch (LightXmlParser.XMLFormatException e) {
                log.fatal(strings[26], e);
            } catch (InvalidParameterException e) {
                log.fatal(strings[25], e);
            }
        }
    }

    /**
     * params[0] is the logical name. Later parameters are read as key/value pairs that are added
     * to the entry's config before loading. For example, [drv, a, 1, b, 2] adds a=1 and b=2. The
     * overrides stay in the shared config map for later loads. Loader exceptions become
     * ERR_INVALID_SERVICE_CLASS replies that carry the logical name as payload.
     */
    public CommMessage processLoadDriver(CommMessage msg) throws MsgException {
        String[] params = msg.getParameters();
        NPDriverInfo driversInfo = getDriverInfo(params[0]);
        if (driversInfo != null) {
            int i = 1;
            while (i < params.length) {
                driversInfo.config.put(params[i], params[(i + 1)]);
                i += 2;
            }
            try {
                NewPOSDriver driver = NewPOSDriver.loadDriver(driversInfo.logicalName, driversInfo.serviceClass, driversInfo.config);
                // A null driver falls through to the not-loaded reply below, the same path as an
                // unknown name, after the known entries are printed.
                if (driver != null) {
                    driversInfo.driver = driver;
                    driversInfo.driver.registerListner(this.eventHandler);
                    return msg.replySuccessfully();
                }
            } catch (ClassNotFoundException e) {
                return replyLoadFailure(msg, driversInfo, e);
            } catch (InstantiationException e) {
                return replyLoadFailure(msg, driversInfo, e);
            } catch (IllegalAccessException e) {
                return replyLoadFailure(msg, driversInfo, e);
            } catch (InvalidParameterException e) {
                log.error(strings[1] + driversInfo.logicalName, e);
                return msg.replyUnsuccessfully(new String[]{ERR_INVALID_SERVICE_CLASS, e.getMessage()}, driversInfo.logicalName.getBytes());
            } catch (Throwable t) {
                log.error(strings[0] + driversInfo.logicalName + strings[2] + driversInfo.serviceClass, t);
                return msg.replyUnsuccessfully(new String[]{ERR_INVALID_SERVICE_CLASS, driversInfo.serviceClass}, driversInfo.logicalName.getBytes());
            }
        }
        printLoadedDrivers();
        return msg.replyUnsuccessfully(new String[]{ERR_DRIVER_NOT_LOADED}, params[0].getBytes());
    }

    /**
     * params[1] is read as an integer command and passed to the driver together with the full
     * parameter array. Code 0 replies successfully with the driver payload. Any other code replies
     * unsuccessfully with that code as a string. A thrown exception replies with vendor, version
     * and the UTF-8 stack trace as payload.
     */
    public CommMessage processExecDriverCmd(CommMessage msg) throws MsgException {
        String[] params = msg.getParameters();
        NPDriverInfo driversInfo = getDriverInfo(params[0]);
        if (driversInfo != null) {
            // Locking the entry serializes execution with claim, close, unload and releaseAll on
            // the same driver. The map lock is already released by getDriverInfo at this point, so
            // locks are never nested in the opposite order from releaseAll.
            synchronized (driversInfo) {
                try {
                    if ((driversInfo != null) && (driversInfo.isActive())) {
                        NewPOSDriver.DriverResponse response = driversInfo.driver.execCmd(msg.getParameterAsInt(1), params);
                        if (response.getCode() == 0) {
                            byte[] payload = response.getPayload();
                            // A null payload adds an extra marker string, so the caller can tell
                            // it apart from an empty payload.
                            if (payload == null) {
                                return msg.replySuccessfully(new String[]{ERR_DRIVER_NOT_LOADED, strings[62]}, payload);
                            }
                            return msg.replySuccessfully(new String[]{ERR_DRIVER_NOT_LOADED}, payload);
                        }

                        return msg.replyUnsuccessfully(new String[]{ERR_DRIVER_NOT_LOADED, String.valueOf(response.getCode())}, response.getPayload());
                    }
                } catch (Throwable e) {
                    return msg.replyUnsuccessfully(new String[]{ERR_DRIVER_NOT_LOADED, driversInfo.vendor, driversInfo.version}, UTF8Converter.stringToUTF8(StringHelper.getStackTrace(e)));
                }
            }
        }

        return msg.replyUnsuccessfully(new String[]{ERR_DRIVER_NOT_LOADED}, params[0].getBytes());
    }

    /**
     * The ID selects the action: 20002 claims with the integer in parameter 1, 20003 closes and
     * 20004 releases. Any other ID does nothing but still replies successfully while the driver is
     * active. An unknown or inactive name gets the not-loaded reply.
     */
    public CommMessage processCommonDriverCmd(CommMessage msg) throws MsgException {
        String driverName = msg.getParameterAsString(0);
        NPDriverInfo driversInfo = getDriverInfo(driverName);
        if (driversInfo != null) {
            synchronized (driversInfo) {
                if (driversInfo.isActive()) {
                    int t;
                    switch (msg.getCommandId()) {
                        default:
                            break;
                        case 20002:
                            t = msg.getParameterAsInt(1);
                            driversInfo.driver.claim(t);
                            break;
                        case 20003:
                            driversInfo.driver.close();
                            break;
                        case 20004:
                            // The entry stays active, and can be unloaded again, when release
                            // returns false.
                            if (driversInfo.driver.release()) {
                                driversInfo.driver = null;
                            }
                            break;
                    }

                    return msg.replySuccessfully();
                }
            }
        }
        return msg.replyUnsuccessfully(new String[]{ERR_DRIVER_NOT_LOADED}, driverName.getBytes());
    }

    /**
     * Only signals the watcher. Within about 500 ms its loop ends with exit status 100 after
     * releaseAll. Without a watcher the reply is sent and nothing else happens.
     */
    public CommMessage processShutDown(CommMessage msg) throws MsgException {
        if (parentWatcher != null) {
            parentWatcher.requestStop();
            log.debug(strings[57]);
        }
        return msg.replySuccessfully();
    }

    /**
     * The payload is parsed in non-strict mode. Each driver element replaces any stored entry with
     * the same logical name. The replacement has no driver, so that name reads as not loaded until
     * it is loaded again.
     */
    public CommMessage processSendConfig(CommMessage msg) throws MsgException {
        byte[] payload = msg.getPayload();
        try {
            LightXmlParser.parse(UTF8Converter.utf8ToString(payload), new DriverInfoXMLParser(false));
        } catch (LightXmlParser.XMLFormatException e) {
            String message = strings[56];
            log.error(message, e);
            return msg.replyUnsuccessfully(message, e);
        } catch (IOException e) {
            String message = strings[55];
            log.error(message, e);
            return msg.replyUnsuccessfully(message, e);
        }
        return msg.replySuccessfully();
    }

    private CommMessage replyLoadFailure(CommMessage msg, NPDriverInfo driversInfo, Throwable t) {
        log.error(strings[54] + driversInfo.logicalName + strings[2] + driversInfo.serviceClass, t);
        return msg.replyUnsuccessfully(new String[]{ERR_INVALID_SERVICE_CLASS, driversInfo.serviceClass}, driversInfo.logicalName.getBytes());
    }

    /**
     * Prints to standard output, not to the log. It is called only when a load request finds no
     * usable driver.
     */
    private void printLoadedDrivers() {
        synchronized (LOADED_DRIVERS) {
            Iterator i = LOADED_DRIVERS.values().iterator();
            System.out.println(strings[59]);
            while (i.hasNext()) {
                NPDriverInfo driversInfo = (NPDriverInfo) i.next();
                System.out.println(driversInfo.logicalName + strings[58] + driversInfo.category + strings[58] + driversInfo.serviceClass);
            }
        }
    }

    /**
     * Returns null for an unknown name. The map lock is held only for the lookup, so callers lock
     * the returned entry afterwards.
     */
    private static NPDriverInfo getDriverInfo(String name) {
        synchronized (LOADED_DRIVERS) {
            return (NPDriverInfo) LOADED_DRIVERS.get(name);
        }
    }

    /**
     * Exit statuses used by this process: 99 for missing arguments, 97 for startup failures and
     * lock problems, 96 when the watcher takes the callback lock, 100 after a requested stop, and
     * 1 for any other startup error.
     */
    public static void main(String[] _args) {
        args = new Arguments(_args);
        // Must run before any logging, because log stays null until configureLogger sets it. An
        // error thrown here is outside the try below and escapes main.
        configureLogger(args.get(strings[32], strings[31]));
        log.info(strings[52]);
        log.info(strings[33]);
        log.info(strings[41] + StringHelper.join(_args, ','));
        log.info(strings[52]);
        if (!args.hasArguments(REQUIRED_ARGS)) {
            log.fatal(strings[44]);
            System.out.println(strings[46] + getManager().getName() + strings[27]);
            System.out.println(strings[47]);
            for (int i = 0; i < REQUIRED_ARGS.length; ++i) {
                // Pads each name to column 30 with setOnRight so the sample values line up.
                System.out.println(REQUIRED_ARGS[i] + StringHelper.setOnRight(" ", 30 - REQUIRED_ARGS[i].length()) + ""
                        + REQUIRED_ARGS[i] + "" + ARGS_SAMPLE[i]);
            }

            System.exit(99);
            return;
        }
        // The directory comes from an optional argument with a default, and the file name is
        // fixed. This must be set before start, which reads it.
        configFile = new File(args.get(strings[30], strings[37]), strings[45]);
        Map config = new TreeMap();
        config.put(strings[29], args.get(strings[48]));
        config.put(strings[39], args.get(strings[42]));
        config.put(strings[28], args.get(strings[43]));
        config.put(strings[34], args.get(strings[36]));
        // One messaging setting is passed on only when its optional argument is present.
        if (args.hasArgument(strings[53])) {
            config.put(strings[38], args.get(strings[53]));
        }
        try {
            NewPOSDriverMgr mgr = new NewPOSDriverMgr(args.get(strings[40]), args.get(strings[50]));
            mgr.start(config);
        } catch (MsgException e) {
            log.fatal(strings[51], e);
            System.exit(97);
        } catch (IOException e) {
            log.fatal(strings[35], e);
            System.exit(97);
        } catch (Throwable t) {
            log.fatal(strings[49], t);
            System.exit(1);
        }
    }

    /**
     * The logging setup runs only when the system property is unset. It points the property at the
     * log factory class and feeds java.util.logging a configuration string built from the prefix.
     * A failed read is printed to standard error and startup continues. The Log instance is
     * created once, keyed by the manager class.
     */
    private static void configureLogger(String prefix) {
        if (System.getProperty(strings[6]) == null) {
            System.setProperty(strings[6], getLogFactory().getName());
            String configuration = strings[5] + prefix + strings[3] + strings[14] + strings[9] + strings[10]
                    + strings[4] + strings[8] + strings[15] + strings[13] + "";
            try {
                LogManager.getLogManager().readConfiguration(new ByteArrayInputStream(UTF8Converter.stringToUTF8(configuration)));
            } catch (IOException e) {
                System.err.println(strings[12]);
                e.printStackTrace();
            }
        }

        if (log == null) {
            log = LogFactory.getLog(getManager());
        }
    }

    /**
     * Resolves the class lazily and caches it in mgrClass. A missing class surfaces as
     * NoClassDefFoundError from classForName.
     */
    private static Class getManager() {
        return mgrClass == null ? (mgrClass = classForName(strings[11]))
                : mgrClass;
    }

    private static Class getLogFactory() {
        return posLogClass == null ? (posLogClass = classForName(strings[7]))
                : posLogClass;
    }

    /**
     * Runs on the watcher thread just before System.exit. It takes the map lock and then each
     * entry lock, closes and releases every active driver while ignoring release's result, and
     * clears the map so later lookups find nothing.
     */
    private static void releaseAll() {
        log.info(strings[60]);
        synchronized (LOADED_DRIVERS) {

            for (NPDriverInfo drvInfo : (Collection<NPDriverInfo>) LOADED_DRIVERS.values()) {
                synchronized (drvInfo) {
                    if (drvInfo.driver != null) {
                        drvInfo.driver.close();
                        drvInfo.driver.release();
                    }
                }
            }
            LOADED_DRIVERS.clear();
        }
        log.info(strings[61]);
    }

    static Class mgrClass = null;

    static Class posLogClass = null;

    /**
     * Turns the checked ClassNotFoundException into an Error, so the lazy getters need no throws
     * clause.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
    }

    /**
     * Alters only single-character input, by XOR on its one character. Longer or empty strings
     * come back as an unchanged fresh array from toCharArray.
     */
    private static char[] encode(String comp) {
        char[] comp1 = comp.toCharArray();
        if (comp1.length == 1) {
            int x = 0;
            comp1[x] ^= 107;
        }
        return comp1;
    }

    /**
     * XORs each character in place with one of five values chosen by index mod 5. For example,
     * index 7 gives 7 % 5 = 2 and takes the third value. The result is interned, so identical
     * entries share one String instance.
     */
    private static String decode(char[] comp) {
        int len = comp.length;
        int i = 0;
        char[] comp1 = comp;
        for (; len > i; ++i) {
            comp1[i] ^= (char) (i % 5) == 0 ? 44
                    : (char) (i % 5) == 1 ? 6
                    : (char) (i % 5) == 2 ? 111
                    : (char) (i % 5) == 3 ? 122
                    : 107;
        }
        return new String(comp1).intern();
    }

    /**
     * Holds what the XML config declares for one driver. driver is null until a successful load
     * and is set back to null by an unload whose release succeeds. Handlers lock the instance
     * itself around driver calls.
     */
    static class NPDriverInfo {
        private final String logicalName;

        private final String category;

        private final String version;

        private final String serviceClass;

        private final String vendor;

        private NewPOSDriver driver;

        /**
         * Filled from the config elements of the XML and then by the key/value parameters of load
         * requests. TreeMap keeps the keys sorted.
         */
        private final Map config = new TreeMap();

        private NPDriverInfo(String logicalName, String category, String version, String serviceClass, String vendor) {
            this.logicalName = logicalName;
            this.category = category;
            this.version = version;
            this.serviceClass = serviceClass;
            this.vendor = vendor;
        }

        private boolean isActive() {
            return this.driver != null;
        }

    }

    // Acquiring the callback service's lock file means the parent process is gone.
    private static final class ParentProcessWatcher extends Thread {
        /**
         * Set false either by requestStop on a message-handling thread or by run itself once the
         * lock is taken.
         */
        private boolean running;

        private final NewPOSDriverMgr manager;

        /**
         * Uses this class's own encode and decode pair, which shadow the outer methods of the same
         * names.
         */
        private static String[] strings = {decode(encode("")),
                decode(encode("")), decode(encode("")),
                decode(encode("")),
                decode(encode("")),
                decode(encode("")),
                decode(encode("")), decode(encode("")),
                decode(encode("")),
                decode(encode("")), decode(encode("")),
                decode(encode(""))};

        public ParentProcessWatcher(NewPOSDriverMgr manager) {
            super(strings[1]);
            this.manager = manager;
            this.running = true;
            // Priority 1 is Thread.MIN_PRIORITY. As a daemon thread it cannot keep the JVM alive
            // by itself.
            setPriority(1);
            setDaemon(true);
        }

        private void requestStop() {
            this.running = false;
            System.out.println(strings[0] + this.running);
        }

        /**
         * Polls the callback service's lock file every 500 ms. Getting the lock gives status 96. A
         * stop request ends the loop with the initial 100. Lock or file errors and interrupts give
         * 97. Every path except one goes on to releaseAll and System.exit with that status.
         */
        public void run() {
            FileLock lock = null;
            int exitStatus = 100;
            String lockFile = this.manager.callBackServiceID + strings[2];
            try {
                RandomAccessFile tmp = new RandomAccessFile(lockFile, strings[7]);
                FileChannel ch = tmp.getChannel();
                do {
                    lock = ch.tryLock();
                    if (lock != null) {
                        NewPOSDriverMgr.log.info(strings[11]);
                        NewPOSDriverMgr.log.info(strings[8]);
                        NewPOSDriverMgr.log.info(strings[11]);
                        this.running = false;
                        exitStatus = 96;
                        break;
                    }

                    Thread.sleep(500L);
                } while ((lock == null) && (this.running));
            } catch (OverlappingFileLockException e) {
                // When the property matches the expected value, an overlapping lock, such as both
                // services running in one JVM, ends the thread quietly without releasing drivers
                // or exiting.
                if (strings[9].equals(System.getProperty(strings[10]))) {
                    return;
                }
                NewPOSDriverMgr.log.warn(strings[3], e);
                exitStatus = 97;
            } catch (IOException e) {
                NewPOSDriverMgr.log.warn(strings[3], e);
                exitStatus = 97;
            } catch (InterruptedException e) {
                NewPOSDriverMgr.log.warn(strings[5], e);
                exitStatus = 97;
            }
            NewPOSDriverMgr.log.info(strings[4] + exitStatus);
            NewPOSDriverMgr.releaseAll();
            NewPOSDriverMgr.log.info(strings[6]);
            System.exit(exitStatus);
        }

        private static char[] encode(String comp) {
            char[] comp1 = comp.toCharArray();
            if (comp1.length == 1) {
                int x = 0;
                comp1[x] ^= 107;
            }
            return comp1;
        }

        private static String decode(char[] comp) {
            int len = comp.length;
            int i = 0;
            char[] comp1 = comp;
            for (; len > i; ++i) {
                comp1[i] ^= (char) (i % 5) == 0 ? 90
                        : (char) (i % 5) == 1 ? 44
                        : (char) (i % 5) == 2 ? 7
                        : (char) (i % 5) == 3 ? 86
                        : 107;
            }
            return new String(comp1).intern();
        }

    }

    /**
     * Inner rather than nested static, so it can read the enclosing manager's service IDs when
     * addressing messages.
     */
    private class DefaultEventHandler
            implements NewPOSDriver.DriverEventListener {
        private static String[] strings = {decode(encode("")), decode(encode("")),
                decode(encode("")), decode(encode("")), decode(encode("")),
                decode(encode("")), decode(encode("")), decode(encode("")),
                decode(encode("")), decode(encode("")),
                decode(encode("")), decode(encode("")), decode(encode("")),
                decode(encode("")),
                decode(encode(""))};

        /**
         * Events for unknown or inactive drivers are dropped. The category string picks one of
         * three handlers, and any other category is ignored. Each handler casts the driver to its
         * device class, so a category that does not match the loaded class throws
         * ClassCastException, which these methods do not catch.
         */
        public void event(NewPOSDriver.DriverEventListener.DriverEvent event) {
            NewPOSDriverMgr.NPDriverInfo info = NewPOSDriverMgr.getDriverInfo(event.getLogicalName());
            if ((info == null) || (!(info.isActive()))) {
                return;
            }
            if (info.category.equals(strings[11])) {
                handleCashDrawer(event, info);
            } else if (info.category.equals(strings[12])) {
                handleCashless(event, info);
            } else if (info.category.equals(strings[10])) {
                handleSmartCard(event, info);
            }
        }

        /**
         * Event code 1 carries the drawer's open or closed state as a string payload. Every other
         * code carries a single zero byte. Each message goes from the driver service to the
         * callback service as command 20007 with the logical name and code as parameters.
         */
        private void handleCashDrawer(NewPOSDriver.DriverEventListener.DriverEvent event, NewPOSDriverMgr.NPDriverInfo info) {
            com.selsavia.drivers.CashDrawerDriver devDriver = (com.selsavia.drivers.CashDrawerDriver) info.driver;
            try {
                CommMessage msg;
                switch (event.getCode()) {
                    default:
                        msg = new CommMessage(NewPOSDriverMgr.this.driverServiceID, NewPOSDriverMgr.this.callBackServiceID, 20007, new String[]{event.getLogicalName(), String.valueOf(event.getCode())}, new byte[]{0});

                        break;
                    case 1:
                        String status = devDriver.isOpened() ? strings[2] : strings[1];

                        msg = new CommMessage(NewPOSDriverMgr.this.driverServiceID, NewPOSDriverMgr.this.callBackServiceID, 20007, new String[]{event.getLogicalName(), String.valueOf(event.getCode())}, status.getBytes());
                }

                MsgManager.send(msg);
            } catch (MsgException e) {
                NewPOSDriverMgr.log.warn(strings[0] + event.getCode() + strings[3] + event.getLogicalName(), e);
            }
        }

        /**
         * Event code 6 logs the last authorization error code and message and sends the code in
         * decimal as payload. Other codes are sent without a payload. A failed send logs the first
         * argument of the MsgException and, at debug level, the known resources.
         */
        private void handleCashless(NewPOSDriver.DriverEventListener.DriverEvent event, NewPOSDriverMgr.NPDriverInfo info) {
            CashlessDriver devDriver = (CashlessDriver) info.driver;
            try {
                CommMessage msg;
                switch (event.getCode()) {
                    default:
                        msg = new CommMessage(NewPOSDriverMgr.this.driverServiceID, NewPOSDriverMgr.this.callBackServiceID, 20007, new String[]{event.getLogicalName(), String.valueOf(event.getCode())});

                        break;
                    case 6:
                        int status = devDriver.lastAuthorizationErrorCode();
                        String errorDetails = devDriver.lastAuthorizationErrorMessage();

                        NewPOSDriverMgr.log.warn(strings[4] + devDriver.getLogicalName() + strings[7] + status + strings[5] + errorDetails);

                        msg = new CommMessage(NewPOSDriverMgr.this.driverServiceID, NewPOSDriverMgr.this.callBackServiceID, 20007, new String[]{event.getLogicalName(), String.valueOf(event.getCode())}, String.valueOf(status).getBytes());
                }

                MsgManager.send(msg);
            } catch (MsgException e) {
                NewPOSDriverMgr.log.warn(strings[9] + event.getCode() + strings[3] + event.getLogicalName() + strings[6] + e.getArgs()[0], e);
                NewPOSDriverMgr.log.debug(strings[8] + ResourceLocator.getInstance().getResourcesList());
            }
        }

        /**
         * Codes 7 and 8 both read the driver's last error, log it and send it in decimal as
         * payload. Other codes are sent without a payload.
         */
        private void handleSmartCard(NewPOSDriver.DriverEventListener.DriverEvent event, NewPOSDriverMgr.NPDriverInfo info) {
            SmartCardDriver devDriver = (SmartCardDriver) info.driver;
            try {
                CommMessage msg;
                switch (event.getCode()) {
                    default:
                        msg = new CommMessage(NewPOSDriverMgr.this.driverServiceID, NewPOSDriverMgr.this.callBackServiceID, 20007, new String[]{event.getLogicalName(), String.valueOf(event.getCode())});

                        break;
                    case 7:
                    case 8:
                        int status = devDriver.getLastError();

                        NewPOSDriverMgr.log.warn(strings[14] + devDriver.getLogicalName() + strings[7] + status);

                        msg = new CommMessage(NewPOSDriverMgr.this.driverServiceID, NewPOSDriverMgr.this.callBackServiceID, 20007, new String[]{event.getLogicalName(), String.valueOf(event.getCode())}, String.valueOf(status).getBytes());
                }

                MsgManager.send(msg);
            } catch (MsgException e) {
                NewPOSDriverMgr.log.warn(strings[13] + event.getCode() + strings[3] + event.getLogicalName(), e);
            }
        }

        private static char[] encode(String comp) {
            char[] comp1 = comp.toCharArray();
            if (comp1.length == 1) {
                int x = 0;
                comp1[x] ^= 8;
            }
            return comp1;
        }

        private static String decode(char[] comp) {
            int len = comp.length;
            int i = 0;
            char[] comp1 = comp;
            for (; len > i; ++i) {
                comp1[i] ^= (char) (i % 5) == 0 ? 32
                        : (char) (i % 5) == 1 ? 86
                        : (char) (i % 5) == 2 ? 67
                        : (char) (i % 5) == 3 ? 59
                        : 8;
            }
            return new String(comp1).intern();
        }

    }

    /**
     * Callbacks arrive in this order: start on the driver element reads four attributes, then
     * value on the info element builds current, value on each config element adds a pair, and end
     * stores current under its logical name. Config elements seen before the info element are
     * ignored because current is still null.
     */
    private static class DriverInfoXMLParser extends DefaultLightXmlHandler {
        private NewPOSDriverMgr.NPDriverInfo current;

        private String logicalName;

        private String serviceClass;

        private String version;

        private String category;

        /**
         * True for the local config file and false for configurations sent with command 20008. It
         * is passed to toStr for every attribute except vendor, which is always read with true.
         */
        private boolean strict;

        private static String[] strings = {decode(encode("")),
                decode(encode("")), decode(encode("")),
                decode(encode("")), decode(encode("")),
                decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
                decode(encode("")), decode(encode("")), decode(encode(""))};

        public DriverInfoXMLParser() {
            this.current = null;
            this.logicalName = null;
            this.serviceClass = null;
            this.version = null;
            this.category = null;
            this.strict = true;
        }

        /**
         * Only the strict flag differs from the no-argument constructor.
         */
        public DriverInfoXMLParser(boolean localConfig) {
            this.current = null;
            this.logicalName = null;
            this.serviceClass = null;
            this.version = null;
            this.category = null;
            this.strict = true;
            this.strict = localConfig;
        }

        /**
         * No-op: children are handled through value and end instead.
         */
        public void child(String parent, Object child) {
        }

        public Object end(String element) {
            if (strings[1].equals(element)) {
                if (this.current != null) {
                    NewPOSDriverMgr.LOADED_DRIVERS.put(this.current.logicalName, this.current);
                    this.current = null;
                } else {
                    // Reached when a driver element closes without an info element. The fields
                    // from start are then overwritten by the next driver element.
                    NewPOSDriverMgr.log.warn(strings[0] + this.logicalName + strings[2]);
                }
            }
            return null;
        }

        /**
         * Only the two element names listed here are handled by this parser, and any other element
         * gets no handler.
         */
        public LightXmlHandler handlerFor(String element) {
            if ((strings[1].equals(element)) || (strings[13].equals(element))) {
                return this;
            }
            return null;
        }

        public void start(String element, LightXmlParser.Attributes attributes) {
            try {
                if (strings[1].equals(element)) {
                    this.category = toStr(attributes, strings[8], this.strict);
                    this.logicalName = toStr(attributes, strings[5], this.strict);
                    this.version = toStr(attributes, strings[7], this.strict);
                    this.serviceClass = toStr(attributes, strings[4], this.strict);
                }
            } catch (InvalidParameterException e) {
                NewPOSDriverMgr.log.error(strings[6] + this.logicalName + strings[3]);

                throw e;
            }
        }

        public void value(String element, LightXmlParser.Attributes attributes, char[] val, int start, int len) {
            if (element.equals(strings[12])) {
                this.current = new NewPOSDriverMgr.NPDriverInfo(this.logicalName, this.category, this.version, this.serviceClass, toStr(attributes, strings[9], true));
            } else if ((strings[10].equals(element)) && (this.current != null)) {
                this.current.config.put(toStr(attributes, strings[9], this.strict), toStr(attributes, strings[11], this.strict));
            }
        }

        /**
         * Same scheme as the outer encode, with this class's own value, and it shadows the outer
         * method for this class's table.
         */
        private static char[] encode(String comp) {
            char[] comp1 = comp.toCharArray();
            if (comp1.length == 1) {
                int x = 0;
                comp1[x] ^= 95;
            }
            return comp1;
        }

        /**
         * Same cycling XOR as the outer decode but with this class's five values, so entries must
         * be produced through this pair and not the outer one.
         */
        private static String decode(char[] comp) {
            int len = comp.length;
            int i = 0;
            char[] comp1 = comp;
            for (; len > i; ++i) {
                comp1[i] ^= (char) (i % 5) == 0 ? 50
                        : (char) (i % 5) == 1 ? 23
                        : (char) (i % 5) == 2 ? 52
                        : (char) (i % 5) == 3 ? 24
                        : 95;
            }
            return new String(comp1).intern();
        }

    }

}
