/*
 * Runs a register-side service: onInitialize loads the database, takes its id from the service
 * key, reads its configuration section, builds the client list, loads or creates a persisted UID
 * and attaches telog listeners before the rebuilder starts. runService then waits for the splash
 * to close, may loop on manager authorization, and polls in a loop that pings, tries register
 * insertion and passes waystation changes to the POS state until running is cleared or the stop
 * flag is set. onFinalize clears running and notifies this object's monitor, which wakes any wait
 * in runService so the loop can end. The offline flag, set when insertion fails, is shared by
 * registerInsert and the loop; while it is set the loop treats its own ping as successful without
 * sending one. verifyPosEnabled uses a short-lived nested listener and its mutex to receive the
 * answer to a multicast request.
 */
package com.selsavia.rps;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.PanicHandler;
import com.selsavia.arch.loader.SimulatorHelper;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.loader.AbstractService;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.IMulticastListener;
import com.selsavia.arch.messaging.MultiCastMessage;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.factory.ObjectFactory;
import com.selsavia.arch.util.posuid.PosUID;
import com.selsavia.arch.util.regins.RegisterInsertHelper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.view.TransactionViewParser;
import com.selsavia.arch.workflowctl.BusinessObjectRepository;
import com.selsavia.arch.workflowctl.WflQueueMgr;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.Rebuilder;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.accounting.ProductMix;
import com.selsavia.pos.core.action.PosAction;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.TlogOperator;
import com.selsavia.pos.core.eventlog.listeners.ITelogListener;
import com.selsavia.pos.core.newtransaction.TransactionTelogHelper;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;
import com.selsavia.pos.workflowcmd.TELogHandler;
import com.selsavia.rps.core.command.RpsQueryQueueCommand;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RpsService
    extends AbstractService
    implements IMulticastListener {

  /**
   * Static so getService can hand the configured Service to other code; replaced by each
   * onInitialize.
   */
  private static Service theService;
  /**
   * onInitialize sets this from the service key, so getHostAddress falls back to InetAddress only
   * while it is still null.
   */
  private String hostAddress;
  private static final Log LOG = LogFactory.getLog(classForName(decodeString(decodeChars(""))));
  /**
   * Set by registerInsert when verification fails or the stop flag is up; afterwards the loop
   * skips registerInsert and counts its own ping as successful.
   */
  private boolean offline = false;
  /**
   * Cleared by onFinalize; the loop re-checks it after each step so a finalize that lands during a
   * wait ends the loop once notify wakes it.
   */
  private boolean running;
  private PosUID posUid;
  private RpsTimer timer;
  private String[] clientListItems;
  private Hashtable parameters;
  private static final String UID_FILE = decodeString(decodeChars(""));

  private static final String UID_FLG = decodeString(decodeChars(""));

  private static final String MAIN_SECTION = decodeString(decodeChars(""
      ));

  private static final String CLIENT_LIST = decodeString(decodeChars
                                                             (""
      ));

  /**
   * Static and shared through getClientslists; rebuilt on every onInitialize.
   */
  private static ClientsList clientsLists;

  /**
   * Resolves the local address lazily and caches it; a lookup failure becomes a
   * TransactionException.
   */
  private String getHostAddress() {
    if (hostAddress == null) {
      try {
        hostAddress = InetAddress.getLocalHost().
            getHostAddress();
      }
      catch (UnknownHostException ex) {
        throw new TransactionException(strings[26],
                                             ex.getMessage());
      }
    }
    return hostAddress;
  }

  /**
   * Step order matters: load must run before the event recorder is used, and hostAddress must be
   * set before loadPosUid reads it. Any Throwable, including the TransactionException thrown when
   * the rebuilder fails or the stop flag is set, is logged as fatal and turns into false.
   */
  public boolean onInitialize(Service service) {
    theService = service;
    ServiceKey ref = ServiceKey.getRef(strings[10]);
    try {
      SplashController.addMessage(I18nMessage.getInstance().
                                      getTextMessage(strings[7]));
      PosDB.getRpsInstance().load(theService);
      // Assigning the field directly means the getHostAddress call on the next line returns this
      // id instead of resolving the machine address.
      hostAddress = ref.getId(ref.getKey(theService.getName()));
      SessionFinder.getRpsInstance().setSessionId(getHostAddress());
      // The numeric part of the id, narrowed to int, becomes the RPS id used by the telog helper.
      TransactionTelogHelper.setRpsIdNumber( (int) ServiceKey.getIdNumber(
          hostAddress));
      parameters = ( (Section) theService.getConfiguration().getSection().get(
          strings[8])).getParameter();
      PosDB.getRpsInstance().getEventRecorder().onInitialize(parameters);
      clientListItems = PosDB.getRpsInstance().getParameter(MAIN_SECTION,
          CLIENT_LIST, null).split("");
      clientsLists = new ClientsList(clientListItems, createLoginOperator(),
                                     parameters);
      // Reads the event recorder path and hostAddress, so it has to follow the database load and
      // id assignment above.
      loadPosUid();
      ProductMix.loadConfiguration();
      // True is returned only when the rebuilder initializes and the stop flag is unset; every
      // other path reaches the throw below, which the catch turns into false.
      if (initializeRebuilder()) {
        SplashController.addMessage(I18nMessage.getInstance().
                                        getTextMessage(strings[6],
            new String[] {
                         getHostAddress()}));
        if (!ClientProperties.stopFlag) {
          // Subscription and multicast registration happen only while not offline; the result is
          // true either way.
          if (!offline) {
            CommManager.subscribeResource(theService.getType(),
                                          Integer.parseInt(theService.getName(), 10),
                                          theService.getUsedServices());
            ResourceLocator.getInstance().addMulticastListener(this);
          }
          return true;
        }
      }
      throw new TransactionException(strings[9]);
    }
    catch (Throwable ex) {
      LOG.fatal(strings[11], ex);
      return false;
    }
  }

  /**
   * Runs for the service's lifetime: startup notifications, the query timer, a wait for the
   * splash, an optional authorization loop, then the polling loop that ends when running is false
   * or the stop flag is set.
   */
  public void runService() throws Exception {
    LOG.debug(strings[27]);
    running = true;
    SplashController.addMessage(I18nMessage.getInstance().getTextMessage(
        strings[32], new String[] {getHostAddress()}));
    WflQueueMgr.getInstance(0).notifyThread();
    SplashController.addMessage(I18nMessage.getInstance().getTextMessage(
        strings[30], new String[] {getHostAddress()}));
    BusinessObjectRepository.getInstance().initialize(0);
    ready();
    timer = new RpsTimer(new RpsQueryQueueCommand(strings[29]), 2);
    timer.start();
    // Sleeps in 500 ms slices on this monitor until the splash closes; a notify from onFinalize
    // ends a slice early.
    while (Loader.isSplashOpen()) {
      Thread.yield();
      synchronized (this) {
        wait(500);
      }
    }
    CoreEntityHelper.commit(true, TELogHandler.createTlogActivate());
    checkBlockTime();
    boolean startupPasswordRequired = false;
    // Test versions skip authorization; otherwise, when the configured value parses as true, the
    // loop repeats until a manager authorizes or the stop flag is raised.
    if (!Loader.isTestVersion()) {
      String prop = StoreDB.getInstance().getConfiguration().getParameter(strings[37], strings[34]);
      startupPasswordRequired = Boolean.valueOf(prop).booleanValue();
      if (prop != null && startupPasswordRequired) {
        boolean hasManagerAuth = false;
        while (!hasManagerAuth) {
          hasManagerAuth = BusinessObjectHelper.getManagerAuthorization("", strings[35]);
          if (hasManagerAuth) {
            break;
          } else {
            Thread.yield();
            if (ClientProperties.stopFlag) {
              RecoverableException.counter++;
              break;
            }
          }
        }
      }
    }

    TransactionViewParser.preIntializeClasses();
    // The configured value is in seconds and becomes milliseconds for waitFor, e.g. "30" gives
    // 30000; strings[33] is the default, and a non-numeric value throws NumberFormatException out
    // of runService.
    long time = 1000
        * Long.parseLong(StoreDB.getInstance().getConfiguration().getParameter(
        strings[28], strings[36], RpsService.strings[33]));
    boolean networkError = false;
    boolean cableConnected = false;
    boolean modified = false;
    // Captured once before the loop; a null register leaves waystation null and sends no update.
    IRegister register = SessionFinder.getRpsInstance().getCurrent().getRegister();
    String waystation = null;
    boolean ping;
    while (running) {
      // While offline the ping counts as successful without a network call.
      ping = offline ? true : CommManager.ping(getServiceName(), getServiceName());
      if (ping) {
        if (CommManager.isNetworkCableConnected() && !cableConnected) {
          networkError = false;
        }
        if (!networkError) {
          cableConnected = CommManager.isNetworkCableConnected();
          ResourceLocator.getInstance().sendLocalMembersAliveMessage();
          if (ClientProperties.stopFlag) {
            networkError = false;
          }
        }
      }
      else {
        networkError = false;
      }
      if (running) {
        if (register != null) {
          // With no waystation known yet, registerInsert is tried while online; if it flips
          // offline, alive messages are disabled and the communication state is cleared before the
          // pause.
          if (register.getWayStationName() == null) {
            if (!offline) {
              registerInsert();
              if (offline) {
                LOG.warn(strings[31]);
                ResourceLocator.getInstance().setAliveDisabled(true);
                CommManager.setShouldEnableAliveMessages(false);
                CommManager.clearAll();
              }
            }
            ResourceLocator.getInstance().sendLocalMembersAliveMessage();
            // A 300 ms pause gives the waystation name a chance to be set before it is read again.
            waitFor(300);
          }
          // modified becomes true when the waystation changes: a known name disappears, a
          // reachable name differs from the last one, or the name cannot be pinged. Example: last
          // "A", now "B" and reachable gives true and stores "B"; the next pass with "B" gives
          // false.
          if (register.getWayStationName() == null) {
            modified = waystation != null;
            waystation = null;
          }
          else {
            ping = CommManager.ping(getServiceName(), register.getWayStationName());
            if (ping) {
              modified = !ping || (waystation == null ||
                                   !waystation.equals(register.
                  getWayStationName()));
              waystation = register.getWayStationName();
              if (ClientProperties.stopFlag) {
                modified = true;
                waystation = null;
              }
            }
            else {
              // An unreachable waystation sets modified on every pass it stays unreachable, so the
              // update below repeats.
              modified = true;
              waystation = null;
            }
          }
        }
        else {
          waystation = null;
        }
      }

      if (running && modified) {
        // An empty string is passed when no waystation is current; modified is reset so the same
        // state is not sent twice.
        PosAction.createActionToUpdatePosState(waystation == null ? "" : waystation);
        modified = false;
      }
      if (running) {
        // onFinalize's notify can end this wait early so shutdown does not wait for the full
        // interval.
        waitFor(time);
      }
      if (running)
      { if (ClientProperties.stopFlag) {
          break;
        }
      }
    }
  }

  /**
   * Waiting on this object's monitor lets onFinalize's notify cut the wait short; an interrupt is
   * logged and the method returns without rethrowing.
   */
  private void waitFor(long time) {
    synchronized (this) {
      try {
        wait(time);
      }
      catch (InterruptedException ex) {
        LOG.error(strings[5], ex);
      }
    }
  }

  /**
   * Does nothing when register insertion is disabled, so offline keeps its value. Otherwise alive
   * messages are paused and the connection is opened; the POS stays online only if verification
   * answers true and the stop flag is unset, and every other case sets offline.
   */
  private void registerInsert() throws MessagingException, InterruptedException {
    if (SystemHelper.isRegisterInsertEnabled()) {
      ResourceLocator.getInstance().setAliveDisabled(true);
      CommManager.connect();
      if (verifyPosEnabled()) {
        CommManager.setShouldEnableAliveMessages(true);
        if (!ClientProperties.stopFlag) {
          return;
        }
      }
      offline = true;
    }
  }

  /**
   * Sends the verify request up to n times, waiting up to 1000 ms after each for the listener's
   * answer, and returns that answer. With no answer after n tries, or when the stop flag is set,
   * it returns true. Example n=5: at most five sends over about five seconds, with splash text on
   * tries 0, 2 and 4. The listener is removed in finally on every exit.
   */
  private boolean verifyPosEnabled() throws MessagingException,
      InterruptedException {
    RegisterInsertMulticastListener listener = new
        RegisterInsertMulticastListener(
            posUid.getPosUID());
    ResourceLocator.getInstance().addMulticastListener(listener);
    try {
      // command 20: register insert request
      MultiCastMessage message = SystemHelper.createSimpleMulticastMessage(
          MultiCastMessage.COMMAND_VERIFY_POS_ENABLED,
          posUid.getPosUID().getBytes());
      int i = 0;
      int n = RegisterInsertHelper.getConfigVerificationTimeout();
      LOG.debug(strings[1] + n + strings[0] +
                message);
      while (i < n) {
        CommManager.send(message);
        // The listener assigns verified before it takes the mutex to notify, so testing for null
        // while holding the lock means a wakeup cannot arrive between the test and the wait.
        synchronized (listener.verifyPosEnabledMutex) {
          if (listener.verified == null) {
            listener.verifyPosEnabledMutex.wait(1000);
          }
        }
        if (listener.verified != null) {
          return listener.verified.booleanValue();
        }
        if ( (i) % 2 == 0) {
          SplashController.addMessage(I18nMessage.getInstance().
                                          getTextMessage(strings[2]));
        }
        i++;
        if (ClientProperties.stopFlag) {
          break;
        }
      }
      // no answer within the timeout: the POS is treated as enabled
      return true;
    }
    finally {
      ResourceLocator.getInstance().removeMulticastListener(listener);
    }
  }

  /**
   * Clears running and notifies first so a sleeping runService loop wakes and exits, then releases
   * the subscriptions and repository state.
   */
  public void onFinalize() throws Exception {
    LOG.info(strings[38]);
    running = false;
    synchronized (this) {
      notify();
    }
    // theService is null if onInitialize never ran, and then there is nothing to unsubscribe.
    if (theService != null) {
      CommManager.unsubscribeResource(theService.getKey());
      ResourceLocator.getInstance().removeMulticastListener(this);
    }
    SystemHelper.getRegister().getTlogListener().
        deattachAll();
    BusinessObjectRepository.getInstance().logStatistics();
    BusinessObjectRepository.getInstance().reset();
    // A failure in the event recorder is logged without its exception and does not stop the rest
    // of the shutdown.
    try {
      PosDB.getRpsInstance().getEventRecorder().onFinalize();
    }
    catch (Throwable ex) {
      LOG.error(strings[40]);
    }
    LOG.trace(strings[39]);
  }

  /**
   * Listeners are attached first so they are already in place when Rebuilder.initialize runs on
   * the current register.
   */
  private boolean initializeRebuilder() {
    attachTelogListeners();
    return Rebuilder.initialize(SessionFinder.getRpsInstance().getCurrent().
                                getRegister());
  }

  /**
   * Reads a comma-separated list of listener names, e.g. "A, B", trims each and prefixes
   * LISTENERS_PACKAGE before creating it by name. A listener that fails to build or attach is
   * logged and skipped, and the stop flag ends the loop early.
   */
  private void attachTelogListeners() {
    String desired = getService().getConfiguration().getParameter(strings[8],
        strings[13]);
    if (desired != null && desired.length() > 0) {
      String[] desiredListeners = StringHelper.splitOnChar(desired, ',');
      int i = 0;
      while (i<desiredListeners.length) {
        String key = ITelogListener.LISTENERS_PACKAGE +
            desiredListeners[i].trim();
        try {
          ITelogListener newListener = (ITelogListener)
              ObjectFactory.createInstance(key);
          // The RPS flag is set on the register before each listener is attached to it.
          SystemHelper.getRpsRegister().setRps(true);
          SystemHelper.getRpsRegister().getTlogListener().attach(newListener, true);
        }
        catch (Throwable ex) {
          LOG.error(strings[12] +
                    desiredListeners[i] + "", ex);
        }
        i++;
        if (ClientProperties.stopFlag) {
          break;
        }
      }
    }
  }

  public static Service getService() {
    return theService;
  }

  /**
   * The service registers itself as a multicast listener but ignores every callback.
   */
  public void resourceLocatorUpdated(MultiCastMessage updateMessage) {
  }

  public void panicWarning(MultiCastMessage updateMessage) {

  }

  public void unknownCommandReceived(MultiCastMessage command) {

  }

  private void checkBlockTime() {
    SessionFinder.getRpsInstance().getCurrent().getRegister().checkBlockTime(
        true);
  }

  /**
   * Keeps the POS UID stable across restarts using a UID file and a flag file in the event
   * recorder folder. When neither exists, a new UID is built from the pos and store numbers,
   * written, and the flag is created. Otherwise a missing flag is recreated, a missing UID file is
   * fatal, and outside simulation the stored pos and store numbers must equal the current ones.
   * Example: a stored pos 3 with current pos 4 fails. Failures show a panic message, close the
   * splash and throw an Error, which onInitialize catches.
   */
  private void loadPosUid() throws IOException {
    String folder = PosDB.getRpsInstance().getEventRecorder().getPath();
    File uidFile = new File(folder, UID_FILE);
    File uidFlag = new File(folder, UID_FLG);
    int posNumber = (int) ServiceKey.getIdNumber(hostAddress);
    // The store id must parse as a long; this runs outside the try, so a bad value propagates
    // straight to onInitialize.
    long storeNumber = Long.parseLong(StoreDB.getInstance().getStoreProfile().
                                      getStoreDetails().getStoreId());
    boolean isUidFlagCreated = uidFlag.exists();
    boolean isUidFileCreated = uidFile.exists();
    if (!isUidFlagCreated && !isUidFileCreated) {
      posUid = new PosUID(posNumber, storeNumber);
      FileHelper.writeBytes(posUid.getPosUID().getBytes(), uidFile);
      uidFlag.createNewFile();
      LOG.info(strings[22] + posUid.getPosUID());
    }
    else {
      try {
        if (!isUidFlagCreated) {
          uidFlag.createNewFile();
        }
        if (!isUidFileCreated) {
          throw new Error(strings[24]);
        }
        posUid = new PosUID(FileHelper.read(uidFile));
        if (!SimulatorHelper.getInstance().getDynamicMode().isOnSimulation(
            hostAddress)) {
          if (posUid.getPosNumber() != posNumber) {
            throw new Error(strings[15] +
                            posUid.getPosNumber() +
                            strings[18] +
                            posNumber +
                            strings[17]);
          }
          else if (posUid.getStoreNumber() != storeNumber) {
            throw new Error(strings[19] +
                            posUid.getStoreNumber() +
                            strings[18] +
                            storeNumber +
                            strings[17]);
          }
          LOG.info(strings[16] + posUid.getPosUID());
        }
        else {
          LOG.info(strings[25] + posUid.getPosUID());
        }
      }
      catch (Throwable ex) {
        LOG.fatal(strings[20], ex);
        PanicHandler.displayPanicMessage(ex.getMessage() + strings[21],
                                               92);
        SplashController.close();
        throw new
            Error(strings[23]);
      }
    }
    // The UID is put in the session context only after it is created or validated.
    SessionContext.getInstance().set(strings[14],
                                           posUid.getPosUID());
  }

  public static ClientsList getClientslists() {
    return clientsLists;
  }

  /**
   * Builds a login operator with every amount set to zero, which ClientsList receives.
   */
  private TlogOperator createLoginOperator() {
    return TELogHandler.
        createTlogLoginOperator("", strings[4],
                                new BigDecimal(0), new BigDecimal(0),
                                "", new BigDecimal(0),
                                new BigDecimal(0), strings[3],
                                new BigDecimal(0), 0L);
  }

  /**
   * Loads a class by name, reporting a missing class as NoClassDefFoundError.
   * @param className String
   * @return Class
   */
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * Only a one-character input gets an extra XOR with a fixed value; longer inputs come back as
   * their plain char array.
   */
  private static char[] decodeChars(String data) {
    char[] s = data.toCharArray();
    if (s.length == 1) {
      s[0] ^= 56;
    }
    return s;
  }

  /**
   * XORs each character with one of five values chosen by its index mod 5, e.g. index 7 gives 7 %
   * 5 = 2 and uses 109. It writes into the array it is given, then returns the interned result.
   */
  private static String decodeString(char[] a) {
    char[] s1 = a;

    for (int i1 = 0,l = a.length; i1 < l; i1++) {
      char c = s1[i1];
      int c1;
      switch (i1 % 5) {
        case 0:
          c1 = 77;
          break;
        case 1:
          c1 = 44;
          break;
        case 2:
          c1 = 109;
          break;
        case 3:
          c1 = 52;
          break;
        default:
          c1 = 56;
      }
      s1[i1] = (char) (c ^ c1);
    }
    return new String(s1).intern();
  }

  /**
   * Waits for the answer to one verify request and keeps only replies whose UID matches the UID it
   * was built with.
   */
  private final static class RegisterInsertMulticastListener implements
      IMulticastListener {
    /**
     * verifyPosEnabled waits on this monitor, and a matching reply wakes it.
     */
    private final Object verifyPosEnabledMutex = new Object();
    private final String posUID;
    /**
     * Null means no answer has arrived yet; once set, later replies are ignored.
     */
    private Boolean verified = null;
    private final static String text = decodeString(decodeChars(
        ""));

    public RegisterInsertMulticastListener(String posUID) {
      this.posUID = posUID;
    }

    public void resourceLocatorUpdated(MultiCastMessage updateMessage) {
    }

    public void panicWarning(MultiCastMessage message) {

    }

    /**
     * Expects a body shaped "uid|flag" and compares the first field with this POS's UID. The
     * second field goes through Boolean.valueOf, so only "true" in any case counts as enabled.
     * Example: "X|true" for UID X sets TRUE and wakes the waiter.
     */
    public void unknownCommandReceived(MultiCastMessage command) {
      // command 21: register insert verification answer
      if (command.getCommand() == MultiCastMessage.COMMAND_RESPONSE_POS_ENABLED) {
        if (verified == null) {
          String[] args = StringHelper.splitOnChar(new String(command.
              getMessageBody()), '|');
          String rnUID = args[0];
          if (posUID.equals(rnUID)) {
            LOG.debug(text + command);
            verified = Boolean.valueOf(args[1]);
            synchronized (verifyPosEnabledMutex) {
              verifyPosEnabledMutex.notifyAll();
            }
          }
        }
      }
    }

    /**
     * Same scheme as the outer decodeChars, with its own value for one-character input.
     */
    private static char[] decodeChars(String data) {
      char[] s = data.toCharArray();
      if (s.length == 1) {
        s[0] ^= 82;
      }
      return s;
    }

    /**
     * Same cycling XOR as the outer decodeString, with its own five values.
     */
    private static String decodeString(char[] a) {
      char[] s1 = a;

      for (int i1 = 0,l = a.length; i1 < l; i1++) {
        char c = s1[i1];
        int c1;
        switch (i1 % 5) {
          case 0:
            c1 = 89;
            break;
          case 1:
            c1 = 6;
            break;
          case 2:
            c1 = 111;
            break;
          case 3:
            c1 = 8;
            break;
          default:
            c1 = 82;
        }
        s1[i1] = (char) (c ^ c1);
      }
      return new String(s1).intern();
    }
  }

  /**
   * Filled once by the static initializer and indexed throughout the class for messages and
   * configuration keys.
   */
  private static final String[] strings;

  static {
    // The array is built in a local and assigned at the end; it holds 41 entries, indices 0 to 40.
    String[] str = new String[41];
    str[0] = decodeString(decodeChars(""));
    str[1] = decodeString(decodeChars(""));
    str[2] = decodeString(decodeChars(""));
    str[3] = decodeString(decodeChars(""));
    str[4] = decodeString(decodeChars(""));
    str[5] = decodeString(decodeChars(""));
    str[6] = decodeString(decodeChars(""));
    str[7] = decodeString(decodeChars(""));
    str[8] = decodeString(decodeChars(""));
    str[9] = decodeString(decodeChars(""));
    str[10] = decodeString(decodeChars(""));
    str[11] = decodeString(decodeChars(""));
    str[12] = decodeString(decodeChars(""));
    str[13] = decodeString(decodeChars(""));
    str[14] = decodeString(decodeChars(""));
    str[15] = decodeString(decodeChars(""));
    str[16] = decodeString(decodeChars(""));
    str[17] = decodeString(decodeChars(""));
    str[18] = decodeString(decodeChars(""));
    str[19] = decodeString(decodeChars(""));
    str[20] = decodeString(decodeChars(""));
    str[21] = decodeString(decodeChars(""));
    str[22] = decodeString(decodeChars(""));
    str[23] = decodeString(decodeChars(""));
    str[24] = decodeString(decodeChars(""));
    str[25] = decodeString(decodeChars(""));
    str[26] = decodeString(decodeChars(""));
    str[27] = decodeString(decodeChars(""));
    str[28] = decodeString(decodeChars(""));
    str[29] = decodeString(decodeChars(""));
    str[30] = decodeString(decodeChars(""));
    str[31] = decodeString(decodeChars(""));
    str[32] = decodeString(decodeChars(""));
    str[33] = decodeString(decodeChars(""));
    str[34] = decodeString(decodeChars(""));
    str[35] = decodeString(decodeChars(""));
    str[36] = decodeString(decodeChars(""));
    str[37] = decodeString(decodeChars(""));
    str[38] = decodeString(decodeChars(""));
    str[39] = decodeString(decodeChars(""));
    str[40] = decodeString(decodeChars(""));

    strings=str;
  }
}
