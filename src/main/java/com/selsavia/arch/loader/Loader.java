/*
 * Boots and shuts down a service-based point-of-sale runtime. `main` reads the command line,
 * configures logging, starts a parent-process watcher and hands control to `initialize`.
 * `initialize` shows a splash screen, checks the required XML files, loads the store database and
 * applies locale and font settings. It then creates every start-on-load service, connects
 * messaging and launches each service through a `ServiceRunner`. The single shared `LOADER`
 * instance holds the service table, a pending-service counter and the error flags.
 * `setServiceStatus` counts that pending value down and notifies `handleUIInitialization`, which
 * shows the user interface only when every service has reported and no loader error was recorded.
 */
package com.selsavia.arch.loader;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.modulemanager.AdaptorManager;
import com.selsavia.arch.config.wrappers.NameTable;
import com.selsavia.arch.config.wrappers.Queue;
import com.selsavia.arch.config.wrappers.services.Adaptors;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.datatypes.ICommandLineRequest;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.UnrecoverableException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.licenseRegister.PosLicenseHandler;
import com.selsavia.arch.licenseRegister.Registry;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.product.NamesDb;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.Performance;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.factory.ObjectFactory;
import com.selsavia.arch.util.logger.LogFormatter;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.singleton.DestroyableSingletonManager;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.thread.ThreadManager;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.ui.DefaultUIFontManager;
import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.RootLightXmlHandler;
import com.selsavia.drivers.natives.util.NativeUtil;
import com.selsavia.newprod.core.RapidTurnoverArea;
import com.selsavia.newprod.core.RapidTurnoverStagingArea;
import com.selsavia.pos.core.data.Screens;
import com.selsavia.pos.presentation.view.shared.UiKeyEventDispatcher;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Only one instance exists: the constructor is private and the static initializer stores it in
 * `LOADER`. Every static helper that reads `quitOnFail`, `pendingServices` or `hasLoaderError`
 * goes through that instance.
 */
public class Loader
{
    /**
     * Process exit codes. `reStart(int)` hands its argument straight to `System.exit`, so the
     * value a caller passes becomes the JVM's exit status.
     */
    public static final int POS_RESTART = 91;
    public static final int POS_EXIT = 92;
    public static final int COMPUTER_RESTART = 93;
    public static final int COMPUTER_TURN_OFF = 94;
    public static final int POS_RESTART_EX = 101;
    private static String[] userCommandsRequests;
    private static final String BLANK_SPACE = " ";
    private static final Log LOG;
    /**
     * When true, several paths change. The license handler is skipped, and on non-Windows systems
     * the database is cached in files. `handleUIInitialization` closes the splash instead of
     * waiting for services, and `stopAll` throws instead of exiting.
     */
    private static boolean testVersion;
    /**
     * Cleared by `initialize` after the first database load, so later test runs reuse the loaded
     * singletons. The same condition decides whether `stop()` replaces the database singletons
     * with empty ones.
     */
    private static boolean testVersionShouldLoadDb;
    /**
     * Names of started services that have not yet called `setServiceStatus`. `startServices` fills
     * it, each status report removes one name, and `logServicesWithoutStatus` prints whatever
     * remains.
     */
    private static Set listOfServicesThatHaveNotNotifiedItsStatus;
    private static ICommandLineRequest cmdLnRequest;

    /**
     * Maps the service key to its `AbstractService` instance. `requestServices` and `stop()`
     * synchronize on this table while iterating it.
     */
    private Hashtable loadedServices = null;
    /**
     * Set by every `addLoaderError(String, String)` call. `handleUIInitialization` reads it after
     * the wait to decide between showing the UI and enabling the splash buttons.
     */
    private boolean hasLoaderError = false;
    /**
     * Selects the splash Quit button over the OK button and stops `canStartServices`. In `stopAll`
     * it also triggers the marker-file exit in `exitIfQuitOnFail`.
     */
    private boolean quitOnFail = false;
    /**
     * Stays at -1 until `startServices` sets it to the number of loaded services.
     * `hasLoadedAllServices` is true only when this is exactly 0, so it reads false before
     * services are started.
     */
    private int pendingServices = -1;
    /**
     * Guards `reStart` against a second call while a restart is already in progress.
     */
    private static boolean restarting;

    private String databasePath;

    /**
     * Static, so `isRtmConfigured` gives the same answer for any caller once `setupRapidTurnover`
     * has found a rapid-turnover service.
     */
    private static boolean rtmConfigured;

    private static final Loader LOADER;

    /**
     * Each entry is built once at class initialization by running its literal through
     * `decodeChars`, then `decodeString`. Code uses the entries only by index. This declaration
     * must stay textually above the static block, because that block already reads `STR[63]`.
     */
    private static final String[] STR = {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")),
            decodeString(decodeChars(""))};
    
    /**
     * Static initializers run in textual order, and the order inside this block matters. `LOADER`
     * is constructed after the service-status set is assigned null, so the constructor's `HashSet`
     * replaces that null. Swapping those two lines would leave the set null.
     */
    static
    {
        // Both system properties are set before `LOG` is created. `classForName` turns a missing
        // class into `NoClassDefFoundError`, which fails class initialization of `Loader` itself.
        System.setProperty(decodeString(decodeChars("")), classForName(decodeString(decodeChars(""))).getName());
        System.setProperty(decodeString(decodeChars("")), decodeString(decodeChars("")));

        LOG = LogFactory.getLog(classForName(STR[63]));
      testVersion = false;
      testVersionShouldLoadDb = true;
      listOfServicesThatHaveNotNotifiedItsStatus = null;
      splashOpen = true;
      LOADER = new Loader();
      isAuditEnabled = null;
      rtmConfigured = false;
	}
/**
 * Runs once, from the static block. It replaces the service-status set, which is static, so every
 * code path sees this one `HashSet`.
 */
private Loader()
    {
        loadedServices = new Hashtable();
        listOfServicesThatHaveNotNotifiedItsStatus = new HashSet();
    }
 /**
  * Entry point. An invalid command line only prints help. Any `Throwable` from startup is logged
  * as fatal and re-enables the splash buttons, so the user can dismiss the failed start.
  */
 public static void main(String[] inputParameters)
    {
try
       {
          userCommandsRequests = inputParameters;
          cmdLnRequest = new CommandLineRequest(userCommandsRequests);
              if (cmdLnRequest.isValid())
    {
      // A log properties file named on the command line takes priority. Without one, the value
      // from `ResourceLocator.getResourceLocation()` is used.
      String logPropertyFileName = cmdLnRequest.getCommand(STR[49]);
                if(logPropertyFileName == null)
                {
                    logPropertyFileName = com.selsavia.arch.loader.ResourceLocator.getResourceLocation();
                }
                LogFormatter.setLoggerPropertiesFile(logPropertyFileName);
              // The watcher is started before `initialize`, so a dead parent process ends this JVM
              // even during a long startup.
              new ParentProcessWatcher().start();
                LOADER.initialize(cmdLnRequest);
                // Called only after `initialize` returns normally.
                System.gc();
    }
            else
            {
                cmdLnRequest.showHelp();
            }
}
        catch (Throwable exception)
        {
            LOG.fatal(STR[50], exception);
            Loader.enableSplashButtons();
        }
    }
 public static void reStart()
    {
        reStart(POS_RESTART);
    }
 /**
  * Stops all services, then exits the JVM with `restartReason` as its status code. A second call
  * while `restarting` is set only logs and returns.
  */
 public static void reStart(int restartReason)
    {
        if (restarting)
        {
            LOG.info(STR[22]);
            return;
        }

try
       {
          restarting = true;
            LOG.info(STR[15]+restartReason);
            LOG.info(STR[21]);

            try
          {
              // A failure while stopping is logged but does not prevent the exit below.
              LOADER.stop();
              LOG.info(STR[16]);
          }
            catch (Throwable exception)
          {
              LOG.fatal(STR[17], exception);
          }

            LOG.info(STR[20] + restartReason);
          // A successful `System.exit` never returns, so the `finally` block below runs only if
          // something in this `try` throws before the JVM ends.
          System.exit(restartReason);
          }
        catch (Throwable exception)
       {
		   exception.printStackTrace(System.out);
            LOG.fatal(STR[18], exception);
            Loader.enableSplashButtons();
         }
        finally
        {
            // Reached only when the exit did not happen, so `reStart` can be tried again.
            restarting = false;
            LOG.info(STR[19]);
        }
    }

    private static Boolean isAuditEnabled;
    /**
     * Computed once and cached in `isAuditEnabled`; later changes to the command line or system
     * property are not seen. The command option is compared ignoring case, while the system
     * property fallback must equal `STR[8]` exactly.
     */
    public static boolean isOnAccountAuditMode()
    {
        if (isAuditEnabled == null)
        {
            boolean enabled = ((cmdLnRequest != null && cmdLnRequest.getCommand(STR[76]) != null && cmdLnRequest.getCommand(STR[76]).equalsIgnoreCase(STR[8])));
            if (!enabled)
            {
                enabled = STR[8].equals(System.getProperty(STR[75]));
            }
            isAuditEnabled = enabled ? Boolean.TRUE : Boolean.FALSE;
        }

        return isAuditEnabled;
    }

  public static boolean isRunningOnWindowsOS()
  {
    // A missing `os.name`-style property yields false instead of throwing.
    String osName = System.getProperty(STR[60]);
      return ((osName != null) && (osName.toLowerCase().startsWith(STR[59])));
  }

  /**
   * In test mode on a non-Windows system, the first run performs a full load with argument 127 and
   * serializes the store, product and names singletons to three files. Later runs restore those
   * singletons from the files and call `load` with 124. Every other configuration simply loads
   * with 127.
   */
  private void loadDatabase(DatabaseLoader dbLoader)
  {
      if ((isTestVersion()) && (!isRunningOnWindowsOS()))
      {
          String storeFile = STR[34];
          String productFile = STR[32];
          String namesFile = STR[31];

          if (!new File(storeFile).exists())
          {
              try
              {
                  dbLoader.load(127);
                  // The three singletons are saved in this order, so a failure part way through
                  // leaves the later files unwritten; the exception is only logged.
                  ObjectFactory.save(StoreDB.getInstance(), storeFile);
                  ObjectFactory.save(ProductDb.getInstance(), productFile);
                  ObjectFactory.save(NamesDb.getInstance(), namesFile);
              }
              catch (Exception exception)
              {
                  LOG.fatal(STR[30], exception);
              }
          }
          else
          {
              try
              {
                  // Each restored object replaces its singleton before `load(124)` runs on top of
                  // it.
                  StoreDB.setInstance((StoreDB)ObjectFactory.open(storeFile));
                  ProductDb.setInstance((ProductDb)ObjectFactory.open(productFile));
                  NamesDb.setInstance((NamesDb)ObjectFactory.open(namesFile));
                  dbLoader.load(124);
              }
              catch (Exception exception)
              {
                  LOG.fatal(STR[33], exception);
              }
          }
      }
      else
      {
          LOG.debug(STR[29]);
          dbLoader.load(127);
      }

      // Reached even when loading threw, because the exceptions above are only logged. The store
      // is marked loaded in every case.
      StoreDB.getInstance().setLoaded(true);
  }

    /**
     * Wraps the service in a `ServiceRunner`. It runs that runner on a new named thread when the
     * service asks for one, and otherwise inline on the caller's thread.
     */
    public void runService(AbstractService service)
  {
      LOG.debug(STR[109] + service.getServiceName() + "");

      ServiceRunner sr = new ServiceRunner(service);

      if (service.runOnNewThread())
      {
          Thread t = new Thread(sr, STR[108] + service.getServiceName());

          // Priority depends on a substring of the service name. Because the test is `> 0`, only a
          // match that begins after the first character counts. The first matching branch wins,
          // giving 8 or 6; otherwise the thread keeps the default priority inherited from its
          // creator.
          if (service.getServiceName().indexOf(STR[110]) > 0) {
              t.setPriority(8);
          }
          else if (service.getServiceName().indexOf(STR[107]) > 0) {
              t.setPriority(6);
          }
          else if (service.getServiceName().indexOf(STR[91]) > 0) {
              t.setPriority(6);
          }
          t.start();
      }
      else
      {
          // Inline services block here until `runService` returns, so a long-running inline
          // service delays starting the remaining services.
          sr.run();
      }
  }

  /**
   * Must run after `loadStartupServices` has filled `loadedServices`. It sets `pendingServices` to
   * the full count before any service starts, so each status report counts down toward zero
   * without first passing through it.
   */
  private void startServices()
    {
      Iterator iter = loadedServices.values().iterator();
      
      listOfServicesThatHaveNotNotifiedItsStatus.clear();
      // For example, with three loaded services `pendingServices` becomes 3, and the third
      // `setServiceStatus` call brings it to 0 and wakes the UI wait.
      pendingServices = loadedServices.values().size();

      while (iter.hasNext()) {
          AbstractService service = (AbstractService)iter.next();
            listOfServicesThatHaveNotNotifiedItsStatus.add(service.getServiceName());

            runService(service);
      }
    }

  /**
   * Only services flagged start-on-load are created. The progress bar advances by one per such
   * service, whether or not `loadService` succeeded.
   */
  private void loadStartupServices() {
      for (Service serv : (Collection<Service>)StoreDB.getInstance().getServices().getService().values())
      {
          if (!serv.getStartonload())
              continue;

          loadService(serv);
          SplashController.increaseProgressValue(1);
      }

      // Runs after every start-on-load service is loaded, because it scans `loadedServices` for a
      // rapid-turnover area.
      setupRapidTurnover();

      LOG.trace(STR[28]); 
  }

  /**
   * For the first loaded service that is a `RapidTurnoverArea`, it creates and initializes a
   * staging area and registers it under the `STR[6]` key. That staging area is then started and
   * counted like any other service.
   */
  private void setupRapidTurnover()
  {
      for (AbstractService loaderService : (Collection<AbstractService>)loadedServices.values())
      {
          if (!(loaderService instanceof RapidTurnoverArea))
              continue;
          RapidTurnoverStagingArea rapidStagingArea = new RapidTurnoverStagingArea();
          rapidStagingArea.onInitialize(null);
          // Set before `put`, so `isRtmConfigured` is true even if registration later fails.
          rtmConfigured = true;
          loadedServices.put(STR[6], rapidStagingArea);
          // Required: the table was just changed inside this loop, and `Hashtable`'s value
          // iterator is fail-fast, so continuing would throw `ConcurrentModificationException`.
          break;
      }
  }

  public boolean isRtmConfigured()
  {
      return rtmConfigured;
  }

  public String getDatabasePath()
  {
      return databasePath;
  }

/**
 * Runs the startup sequence in order. Each later step depends on the earlier ones: the XML files
 * must exist before the database loads, and the database supplies the service list, locale and
 * font. Services are loaded before messaging is connected and started only when `canStartServices`
 * allows. It always returns true; failures are either thrown or recorded through `quitOnFail` and
 * the splash messages.
 */
private boolean initialize(ICommandLineRequest cmdLnRequest)
                        throws Exception {

        quitOnFail = false;
        hasLoaderError = false;

        LOG.info(STR[101]);
        // The banner is logged at fatal level, so it appears under any logging threshold that lets
        // fatal messages through.
        LOG.fatal((new StringBuffer(STR[100]))
                .append(VersionInfo.getVersionNumber()).append(STR[98]).toString());
        LOG.info(STR[101]);

        // `maxMemory()` is in bytes, so dividing by 1024 logs kilobytes: for example, 268435456
        // bytes is logged as 262144.
        LOG.fatal((new StringBuffer(STR[94])).append(System.getProperty(STR[92]))
        .append(STR[87]).append(Runtime.getRuntime().maxMemory()/1024)
        .append(STR[103]).append(Runtime.getRuntime().availableProcessors())
        .toString());

        disableSerializationIfRequested(cmdLnRequest);

        // Outside test mode the license handler must be initialized before its registry is read
        // for the splash lines below.
        if (!isTestVersion())
        {
         PosLicenseHandler.getInstance().initialize();

         beginSplash();

         Registry registry = PosLicenseHandler.getInstance().getCurrentRegistry();
         SplashController.addMessage(STR[96]);
            SplashController.addMessage(STR[86] +
                                       registry.getStoreName());
            SplashController.addMessage(STR[104] +
                                       registry.getStoreId());
            SplashController.addMessage(STR[93] +
                                       registry.getContact());            
            SplashController.addMessage(STR[89] +
                                       registry.getInstalationDate());
            if (PosLicenseHandler.getInstance().isLabVersion())
            {
               SplashController.addMessage(STR[105] +
                                          registry.getExpiration());       
         }            
            SplashController.addMessage(STR[106]);
            SplashController.addMessage(STR[99]);
      }
      else
      {
         beginSplash();
}

        LibChecker.warnMissingLibs();

        UiKeyEventDispatcher.getInstance().registerOnJVM();
            
        // The resources path is captured before any loading, so `getDatabasePath` is valid even if
        // a later step fails.
        DatabaseLoader dbLoader = new DatabaseLoader(cmdLnRequest);
        databasePath = dbLoader.getResourcesPath();
        
        try
        {
            // `checkXmlFiles` either returns normally or throws. On a throw the error is recorded
            // first, so the splash shows it, and is then rethrown to `main`.
            SplashController.addMessage(checkXmlFiles(cmdLnRequest.getCommand(STR[84])));
        }
        catch (XMLException e)
        {
            addLoaderError(STR[90], e);
            throw e;
        }

        // A provisional maximum, replaced below once the number of start-on-load services is
        // known.
        SplashController.setMaximumProgress(20);

        // In test mode the database is loaded only once, because the flag is cleared before
        // loading. Outside test mode it is loaded on every call.
        if (!testVersion || testVersionShouldLoadDb)
        {
            testVersionShouldLoadDb = false;
            loadDatabase(dbLoader);
        }
        applyVersionFromXml();

        int progress = 0;
        String simFile = null;
        // Counts 2 progress steps per start-on-load service. It also picks the simulator file from
        // a service whose type equals `STR[91]`; when several match, the last one in iteration
        // order wins.
        for (Service service : (Collection<Service>)StoreDB.getInstance().getServices().getService().values())
    {
        if (!service.getStartonload())
            {
                continue;
    }

        if (service.getType().equals(STR[91]))
            {
                simFile = service.getConfiguration().getParameter(STR[83], STR[97], null);
            }

            progress += 2;
            }

        // For example, three start-on-load services with the bar at 0 give a maximum of 8. Each
        // service adds 1 when loaded and 1 when its `ServiceRunner` succeeds, and the final
        // increment of 2 below accounts for the rest.
        SplashController.setMaximumProgress(SplashController.getProgressValue() + progress + 2);

        // The JVM default locale is set from the store profile before the UI font and the
        // scripting processor start, so both see the store's locale.
        Locale.setDefault(StoreDB.getInstance().getStoreProfile().getLocalization().getLocale());

        String language = StoreDB.getInstance().getStoreProfile().getLocalization().getLocale().getLanguage();
        String country = StoreDB.getInstance().getStoreProfile().getLocalization().getLocale().getCountry();
        if (language != null)
            {
            System.setProperty(STR[88], language);
}
        if (country != null)
{
            System.setProperty(STR[85], country);
}
        applyDefaultFont();

        NPSProcessor.startUp();

        storeNameTableSessionValues();

        logTimeZone();

        // When simulator static mode is on, it is reset with the file chosen above; that value
        // stays null when no matching service was found.
        if (SimulatorHelper.getInstance().getStaticMode().isEnabled())
        {
            SimulatorHelper.getInstance().getStaticMode().makeMeVirginAgain(simFile);
}

        loadStartupServices();

        Performance.printLow(STR[102]);

        // A connection or request failure does not throw out of `initialize`. It sets
        // `quitOnFail`, which makes `canStartServices` refuse and show the Quit button.
        try
        {
            CommManager.connect();
            requestServices();
        }
        catch (Throwable e)
        {
            LOG.fatal(STR[95], e);

            SplashController.addErrorMessage(e.getMessage());

            quitOnFail = true;
        }

        SplashController.increaseProgressValue(2);

        // Services are started and the UI wait entered only when messaging succeeded and at least
        // one service loaded.
        if (canStartServices())
        {
            startServices();

            handleUIInitialization();
        }

        return true;
    }

/**
 * Logs the default time zone's ID and whether it observes daylight saving time.
 */
private void logTimeZone()
    {
TimeZone tz =      TimeZone.getDefault();

      LOG.info((new StringBuffer(STR[57])).append(tz.getID()).append(STR[58]).append(tz.useDaylightTime()).toString());
    }
/**
 * Looks for an optional XML file in the resource location. When one parsed element yields
 * non-blank text, that text is appended to the version number after the `STR[46]` separator. A
 * missing file leaves the version unchanged, and any failure is only logged as a warning.
 */
private void applyVersionFromXml()
    {
        try
         {
File file = new File(com.selsavia.arch.loader.ResourceLocator.getResourceLocation(), STR[45]);
        if (file.exists())
        {

          DefaultLightXmlHandler defaultLightXmlHandler =
                        new DefaultLightXmlHandler() {
                        // This array shadows the outer `STR` inside the anonymous handler. Its two
                        // entries are built by the handler's own `decodeString` and `decodeChars`
                        // below, not the outer ones.
                        private final String[] STR = {decodeString(decodeChars("")), decodeString(decodeChars(""))};
                        private String parsedValue;

                        // Claims only the element named by `STR[1]`; returning null lets the
                        // parser skip every other element.
                        public LightXmlHandler handlerFor(String rc) {
                            if (STR[1].equals(rc)) {
                                return this;
                            }

                            return null;
                        }

                        public void value(String aQName,
                                            LightXmlParser.Attributes atts, char[] data,
                                            int offset, int length) {
                            if (STR[0].equals(aQName)) {
                                // Keeps the text of the `STR[0]` element. If that element appears
                                // several times, the last value wins.
                                parsedValue = valueOrNull(data, offset, length);
                            }
                        }

                        // The parsed text, or null when the element was absent, becomes the return
                        // value of `LightXmlParser.parse` below.
                        public Object end(String aQName) {
                            return parsedValue;
                        }

                        // Restores an obfuscated string constant of this handler.
                        private char[] decodeChars(String src) {
                            // Works on a copy of the literal's characters. A one-character input
                            // gets an extra XOR with 0x21 before `decodeString` applies its own
                            // key.
                            char[] cc = src.toCharArray();
                            if (cc.length == 1) {
                                cc[0] ^= 0x21;
                            }
                            return cc;
                        }

                        private String decodeString(char[] cc) {
                            // Each character is XORed with a key chosen by its index modulo 5. For
                            // example, index 6 gives 6 % 5 = 1 and uses key 64. The result is
                            // interned, so equal entries share one `String` instance.
                            for (int i = 0; i < cc.length; i++) {
                                int key;
                                switch (i % 5) {
                                    case 0:
                                        key = 46;
                                        break;
                                    case 1:
                                        key = 64;
                                        break;
                                    case 2:
                                        key = 12;
                                        break;
                                    case 3:
                                        key = 95;
                                        break;
                                    default:
                                        key = 33;
                                        break;
                                }
                                cc[i] = (char) (cc[i] ^ key);
                            }
                            return new String(cc).intern();
                        }
                    };

            RootLightXmlHandler rootLightXmlHandler =
                        new RootLightXmlHandler(STR[44], defaultLightXmlHandler);

                    String customContext = (String)LightXmlParser.parse(file,
                                rootLightXmlHandler);

                    // Blank or whitespace-only text is ignored, so the version number changes only
                    // when there is real content.
                    if (customContext != null && customContext.trim().length() > 0)
                    {
                        VersionInfo.updateVersionNumber(new StringBuffer("")
                                .append(VersionInfo.getVersionNumber())
                                .append(STR[46]).append(customContext).toString());
                    }
                }
            }
         catch (Throwable exception)
        {
           LOG.warn(STR[47], exception);
            }
        }
/**
 * Groups the production name table's queues by type and stores one session value per type under
 * `STR[67]` plus the type. Returns early when there is no production section or no name table.
 */
private void storeNameTableSessionValues()
    {
NameTable nameTable = null;
        if (StoreDB.getInstance().getProduction() == null ||
                (nameTable = StoreDB.getInstance().getProduction().getNameTable()) == null)
        {
          return;
      }

        // A linear list of {type, ids} pairs, checked in full for each queue. For example, queues
        // typed A, B, A yield two session keys, for A and B, with A's value built from both its
        // ids in encounter order.
        List nameList = new LinkedList();
        for (Queue queue : (ArrayList<Queue>)nameTable.getQueue())
        {
            boolean hit = false;
            for (String[] arr : (List<String[]>)nameList)
            {
                if (queue.getType().equals(arr[0]))
                {
                    arr[1] = arr[1] + "" + queue.getId();

                    hit = true;
                  break;
                }
            }

            if (!hit)
            {
                nameList.add(new String[] {queue.getType(), queue.getId()});
            }
        }

        for (String[] arr : (List<String[]>)nameList)
        {
            SessionContext.getInstance().set(STR[67] + arr[0], arr[1]);
        }
    }
/**
 * Changes the default JVM font only when a font name is configured. A missing size is passed as 0,
 * and a size that is not a number throws `NumberFormatException` out of `initialize`.
 */
private void applyDefaultFont()
    {
        String name = StoreDB.getInstance().getConfig().getParameter(STR[25], STR[27]);
        String size = StoreDB.getInstance().getConfig().getParameter(STR[25], STR[26]);

    if (name != null)
    {
            DefaultUIFontManager.changeDefaultJVMFont(name, (size != null) ? Integer.parseInt(size) : 0);
    }
   }
/**
 * The option must be present and equal `STR[8]` ignoring case; otherwise database serialization
 * stays enabled.
 */
private void disableSerializationIfRequested(ICommandLineRequest cmdLnRequest)
    {
        if ((cmdLnRequest != null) && (cmdLnRequest.getCommand(STR[7]) != null) &&
             cmdLnRequest.getCommand(STR[7]).equalsIgnoreCase(STR[8]))
    {
            DatabaseLoader.disableSerialization();
    }
    }
    /**
     * Compares each service's own name rather than its table key, with a linear scan over all
     * loaded services.
     */
    public boolean hasLoaded(String name)
    {
      for (AbstractService service : (Collection<AbstractService>)loadedServices.values())
    {
            if (service.getServiceName().equals(name))
        {
            return true;
        }
    }

    return false;
    }
/**
 * Asks the resource locator to query each messaging-enabled service. The table is locked for the
 * whole loop, so no service can be added or removed meanwhile. A failure for one service is
 * ignored so the rest are still queried.
 */
public void requestServices()
{
synchronized (loadedServices)
    {
for (AbstractService service : (Collection<AbstractService>)loadedServices.values())
    {
if (!service.IsMessagingEnabled())
    {
continue;
}

try
        {
           ResourceLocator.getInstance().forceQueryResource(service.getServiceName(), 1);
        }
        catch (Throwable exception)
        {
        }

        }
    }
}
private static void beginSplash()
{
      SplashController.open();
  }
/**
 * Synchronized on the same instance as `setServiceStatus`, so the check and the `wait` cannot miss
 * the final `notify`. If every service reported before this point, the wait is skipped entirely.
 */
private synchronized void handleUIInitialization()
    {
        if (!testVersion)
        {
        try
       {
            if (!hasLoadedAllServices())
            {
                LOG.info(STR[71]);
// Released by the `notify` in `setServiceStatus` when `pendingServices` reaches 0. An interrupt is
// logged and falls through to the error check.
wait();
            }
        }
        catch (InterruptedException e)
       {
            LOG.fatal(STR[72], e);
        }

        // Any recorded loader error keeps the UI hidden; the splash buttons let the user quit or
        // acknowledge instead.
        if (LOADER.hasLoaderError)
        {
         LOG.fatal(STR[68]);
         enableSplashButtons();
         return;
        }

        LOG.info(STR[69]);

        // The splash bar is set to 99 just before the frames are shown and the splash closes.
        SplashController.setProgressValue(99);

        showAllUserInterfaces();
        }
        else
        {
         // Test mode never waits for services; it closes the splash and clears the frame
         // repository.
         LOG.fatal(STR[70]);
         SplashController.close();
         FrameRepository.clear();
    }
}

    /**
     * Shows the frames before closing the splash, then centers and shows the simulator UI if
     * static mode is on. `isSplashOpen` reports false only after this has run.
     */
    protected static void showAllUserInterfaces()
    {
       FrameRepository.showAllFrames();

       SplashController.close();

        if (SimulatorHelper.getInstance().getStaticMode().isEnabled())
       {
          SimulatorHelper.getInstance().getStaticMode().center();
            SimulatorHelper.getInstance().getStaticMode().showUI();
       }

       splashOpen = false;
    }
    /**
     * Shows Quit when the failure is configured as fatal (`quitOnFail`) and OK otherwise.
     */
    private static void enableSplashButtons()
    {
        if (LOADER.quitOnFail)
        {
         SplashController.activeQuitButton();
        }
        else
   {
      SplashController.activeOkButton();
      }
   }
/**
 * Returns false when messaging failed or no service loaded. Each case leaves a visible splash
 * action: the Quit button or a localized message.
 */
private boolean canStartServices()
    {
      if (quitOnFail)
       {
         SplashController.activeQuitButton();
         return false;
      }

      if (loadedServices.size() <= 0)
       {
         SplashController.addMessage(I18nMessage.getInstance().getTextMessage(STR[48]));
         return false;
}

       return true;
   }
  /**
   * Numbers each unreported service from 1; with services X and Y outstanding, it logs two lines,
   * for counts 1 and 2.
   */
  public static void logServicesWithoutStatus()
  {
      Iterator iter = listOfServicesThatHaveNotNotifiedItsStatus.iterator();
      int count = 0;

      while (iter.hasNext())
    {
          LOG.fatal(STR[23] + (++count) + STR[24] + iter.next() + "");
    }
}

    /**
     * Called once per started service, and synchronized with `handleUIInitialization`. The
     * decrement, removal from the unreported set and `notify` happen together, so the waiting
     * thread sees a consistent count.
     */
    synchronized
    public void setServiceStatus(AbstractService service, boolean status)
    {
      --pendingServices;

      // A true status takes the error branch: the service is finalized, dropped from the table if
      // finalizing throws, and recorded as a loader error. A false status is only logged.
      if (status)
   {
         LOG.warn(STR[5] + service.getServiceName() + STR[0]);
         try {
             service.onFinalize();
         }
         catch (Exception e) {
            LOG.warn(STR[5] + service.getServiceName() + STR[4]);
            loadedServices.remove(service.getServiceName());
}
         String error = I18nMessage.getInstance().getTextMessage(STR[2]);
         addLoaderError(service.getServiceName(), error + " " + service.getServiceName());
      }
        else
   {
         LOG.info(STR[5] + service.getServiceName() + STR[1]);
      }
      listOfServicesThatHaveNotNotifiedItsStatus.remove(service.getServiceName());
    if (pendingServices == 0)
       {
          LOG.info(STR[3]);
          // Wakes the thread blocked in `handleUIInitialization`. That thread still needs this
          // monitor, so it resumes only after this method returns.
          notify();
         }
    }
    /**
     * Every call marks the load as failed and puts the message on the splash.
     */
    synchronized
    public void addLoaderError(String serviceName, String error)
    {
         hasLoaderError = true;
          
         if (serviceName != null)
          {
            Service service = (Service) StoreDB.getInstance().getServices().getService().get(serviceName);
            // An unknown service name, or a service configured to quit on failure, makes the
            // failure fatal. A null `serviceName` records the error without changing `quitOnFail`.
            if (service == null || service.getQuitOnFail())
                    quitOnFail = true;
         }

            SplashController.addErrorMessage(error);
      }
    /**
     * Finalizes and removes every loaded service while holding the table lock. It then shuts down
     * threads, singletons, system helpers and messaging in that order, and resets the simulator if
     * static mode is on.
     */
    public void stop()
         throws Exception
    {
         synchronized (loadedServices)
         {         
            for (Iterator iter = loadedServices.values().iterator(); iter.hasNext();)
          {
              AbstractService service = (AbstractService)iter.next();
                LOG.trace(STR[65] + service.toString());

            try
            {
                 service.onFinalize();
            }
catch (Throwable e)
         {
                    LOG.error(STR[66] + service.toString(), e);
          }
      finally
      {
                    // Removal happens in `finally`, so the table is empty afterwards even when a
                    // service's `onFinalize` throws.
                    iter.remove();
        }
        }
        ThreadManager.stopAllDestroyableThreads();

        DestroyableSingletonManager.destroyAllSingletons();
            SystemHelper.close();
            CommManager.disconnect();
    if (SimulatorHelper.getInstance().getStaticMode().isEnabled())
            SimulatorHelper.getInstance().getStaticMode().makeMeVirginAgain(true);
            // Outside test mode, or when a test asks for a reload, the database and screen
            // singletons are replaced with empty instances so the next `initialize` starts fresh.
            if (!testVersion || testVersionShouldLoadDb)
            {
                StoreDB.setInstance(new StoreDB());
                ProductDb.setInstance(new ProductDb());
                NamesDb.setInstance(new NamesDb());
            Screens.setInstance(new Screens());
            }
                        System.gc();
         }
    }

/**
 * Stops everything, with failures only logged. It then throws in test mode, may exit through
 * `exitIfQuitOnFail` and otherwise exits with `POS_EXIT`.
 */
public void stopAll()
    {        
         try
         {
            stop();
    }
    catch (Throwable e)
   {
            LOG.error(STR[37], e);
   }

        // Throwing instead of exiting keeps a test JVM alive; callers in test mode must expect
        // this `RuntimeException`.
        if (isTestVersion())
        {
            throw new RuntimeException(STR[36]);
        }
         exitIfQuitOnFail();
		 System.exit(POS_EXIT);
      }  private void exitIfQuitOnFail()
   {
              // Only when `quitOnFail` is set: it reads the `STR[81]` file, takes the text before
              // the first '|' as a directory name under `STR[78]`, and creates the `STR[82]`
              // marker file there. It then exits with `POS_RESTART`. When the file or directory is
              // missing it returns, and `stopAll` exits with `POS_EXIT`.
              if (quitOnFail)
   {
     try
     {
        if (new File(STR[81]).isFile())
        {
           String [] arrParent = StringHelper.splitOnChar(FileHelper.read(STR[81]),'|');
                    File processControlDir = new File(STR[78], arrParent[0]);
           if (processControlDir.isDirectory())
           {
              File pidExit = new File(processControlDir, STR[82]);
              // Logs whether `createNewFile` created the marker; the exit below happens either
              // way.
              LOG.info(STR[79] + pidExit + STR[73] + pidExit.createNewFile());
                       LOG.info(STR[80]);
                       System.exit(POS_RESTART);
           }
        }        
      }
                catch(Exception e)
      {
                 LOG.fatal(STR[77], e);
      }
   }    
   }
    /**
     * Starts one configured service at runtime. It creates a new instance from the configured
     * class, initializes it, stores it under `serviceName` (replacing any existing entry) and runs
     * it. Returns false for an unknown name, a failed initialization or any exception.
     */
    public boolean start(String serviceName)
    {
         Service service = (Service) StoreDB.getInstance().getServices().getService().get(serviceName);
         if (service == null)
          return false;
        
         getService(serviceName);
        
      try
       {
          AbstractService newServerice = (AbstractService)ObjectFactory.createInstance(service.getClassname());
          newServerice.setServiceName(serviceName);
          
            if (!newServerice.onInitialize(service))
         {
              return false;
            }
          
          // The service is added only after `onInitialize` succeeded, so a failed start leaves the
          // table unchanged.
          loadedServices.put(serviceName, newServerice);
          runService(newServerice);
       }
      catch (Throwable e)
      {
          LOG.error(STR[74] + serviceName + STR[73], e);
          return false;
       }       
       return true;
}
    /**
     * Finalizes the named service and removes it from the table even when `onFinalize` throws. An
     * unknown name only logs a warning.
     */
    public void stop(String serviceName)
   {      
         LOG.trace(STR[40] + serviceName + STR[38]);

         AbstractService service = (AbstractService)loadedServices.get(serviceName);
         if (service != null)
   {
            try
      {
                 service.onFinalize();
            }
   catch (Throwable e)
    {
               LOG.error(STR[39] + serviceName + STR[43], e);
       }
       loadedServices.remove(serviceName);     
         service = null;
      }
      else
      {
         LOG.warn(STR[42] + serviceName + STR[41]);
       }
   }
    /**
     * Creates and initializes one configured service and adds it to the table only when
     * `onInitialize` returns true. Every failure is reported through `addLoaderError` under the
     * service key instead of being thrown.
     */
    public void loadService(Service serv)
    {
       AbstractService service = null;

        // Outside test mode the license handler checks the service type before any instance is
        // created.
        if (!isTestVersion())
      {
         PosLicenseHandler.getInstance().checkService(serv.getType());
      }

         try
    {
            service = (AbstractService) ObjectFactory.createInstance(serv.getClassname());
        }
    catch (ExceptionInInitializerError exception)
       {
            // A failing static initializer in the service class is treated as final, and no
            // fallback is tried.
            String error = I18nMessage.getInstance().getTextMessage(STR[9]);

            LOG.fatal(error + " " + serv.getKey(), exception);

            LOADER.addLoaderError(serv.getKey(), error + " " + serv.getKey());

            return;
       }
    catch (Throwable exception)
   {
            try
      {
               // For any other creation failure it tries `ObjectFactory.getInstance` instead. When
               // that also fails, the first exception is the one logged.
               service = (AbstractService)ObjectFactory.getInstance(serv.getClassname());
            }
   catch (Throwable e)
   {
         String error =
               I18nMessage.getInstance().getTextMessage(STR[11]);

             LOG.fatal(error + serv.getClassname() + "" +

               serv.getKey(), exception);

             LOADER.addLoaderError(serv.getKey(), error +

               serv.getClassname() + "" + serv.getKey());

               return;
       }

      }

        Throwable initError = null;
        try
    {
            LOG.trace(STR[10] + serv.getKey());

            service.setServiceName(serv.getKey());

                // The service is added to the table only on a true result. A false result
                // finalizes it and records an error, so it is never started.
                if (service.onInitialize(serv))
         {
                    loadedServices.put(serv.getKey(), service);
          }
         else
          {
                    service.onFinalize();

               String error =
                  I18nMessage.getInstance().getTextMessage(STR[14]);

                LOG.fatal(error + " " + serv.getKey());

                LOADER.addLoaderError(serv.getKey(), error + " " +
                  serv.getKey());
         }
      }
    catch (Throwable exception)
   {
           try
           {
               // Finalizing after an initialization exception is attempted once. If that throws,
               // the key is removed from the table, though it would only be there if added
               // earlier.
               service.onFinalize();
}
            catch (Exception e)
            {
               loadedServices.remove(serv.getKey());
            }

            String error =
               I18nMessage.getInstance().getTextMessage(STR[14]);

            LOG.fatal(error+" "+serv.getKey(), exception);

            initError = exception;

            // For recoverable and unrecoverable exceptions, the event from `getEvent()` is
            // included in the message; any other exception contributes only its message text.
            if (initError instanceof RecoverableException)
              {
                LOADER.addLoaderError(serv.getKey(), error + " " + serv.getKey()+STR[13] +
                  ((RecoverableException)initError).getEvent()+STR[12]+ initError.getMessage());
           }
         else if (initError instanceof UnrecoverableException)
        {
              LOADER.addLoaderError(serv.getKey(), error + " " + serv.getKey()+STR[13] +
                 ((UnrecoverableException)initError).getEvent()+STR[12]+ initError.getMessage());
     }
            else
       {
              LOADER.addLoaderError(serv.getKey(), error + " " + serv.getKey()+STR[13] +
                initError.getMessage());
   }
}
    } 
public AdaptorManager loadAdaptors(Adaptors adaptors)
    {
        AdaptorManager adaptorManager = new AdaptorManager();
        // Each call builds a new manager, so adaptors are not shared between callers.
        adaptorManager.loadAdaptors(adaptors);
    return adaptorManager;
    }

    public static Loader getInstance()
    {
      return LOADER;
   }
    public AbstractService getService(String name)
    {
      return (AbstractService)loadedServices.get(name);
   }

    /**
     * Falls back to the cause's message when the throwable has none, and never returns null.
     */
    private String messageOf(Throwable t)
    {
        String message = t.getMessage();
      if (message == null)
      {
          if (t.getCause() != null)
           {
            message = t.getCause().getMessage();
         }
      }

        if (message == null)
      {
          message = "";
      }

        return message;
   }
    /**
     * Puts two warning lines on the splash but sets neither `hasLoaderError` nor `quitOnFail`, so
     * a warning alone never blocks the UI.
     */
    synchronized
    public void addLoaderWarning(String serviceName, Throwable t)
   {
        String serviceMessage = serviceName + STR[35] + messageOf(t);

        String error = I18nMessage.getInstance().getTextMessage(STR[2]);

        SplashController.addWarningMessage(error);
        SplashController.addWarningMessage(serviceMessage);
    }
    /**
     * Builds a message from the service's name and type and delegates to `addLoaderError(String,
     * String)` using `service.getName()` as the key. If no service is configured under that name,
     * the delegated lookup sets `quitOnFail`.
     */
    synchronized
    public void addLoaderError(Service service, Throwable t)
       {
        String serviceMessage = service.getName() + "" + service.getType() +
                                   "" + STR[35] + messageOf(t) + "\n";

        String error = I18nMessage.getInstance().getTextMessage(STR[2]) + "\n" + serviceMessage;

        addLoaderError(service.getName(), error);
      }
    /**
     * Same as the `Service` overload, but keyed directly by the given name.
     */
    synchronized
    public void addLoaderError(String serviceName, Throwable t)
       {
        String serviceMessage = serviceName + STR[35] + messageOf(t);

        String error = I18nMessage.getInstance().getTextMessage(STR[2]) + "\n" + serviceMessage;

        addLoaderError(serviceName, error);
      }
       /**
        * Polls every 500 ms and gives up on the 20th pass, after 19 sleeps, or about 9.5 seconds.
        * Tracing it: `counter` is 1 on the first pass, and the break is taken when its value
        * before incrementing reaches 20. It returns silently either way, so callers must check
        * `hasLoadedAllServices` themselves.
        */
       public static void waitLoadingAllServices() {
           int counter = 1;

           while (!hasLoadedAllServices()) {
               if (counter++ >= 20) {
                   LOG.debug(STR[61] + LOADER.pendingServices);
break;
}

               LOG.debug(counter + STR[62] + LOADER.pendingServices + STR[64]);

               ThreadHandler.sleep(Loader.class, 500L);
            }
        }
    /**
     * False while `pendingServices` is still -1, meaning services have not been started yet.
     */
    public static boolean hasLoadedAllServices() {
           return LOADER.pendingServices == 0;
       }
      /**
       * Checks that the main XML file and three fixed companion files exist under the resource
       * location, using the `STR[51]` default when no name is given. It also records the main file
       * as `localPosDB`. It throws `XMLException` listing every missing path, one per line, and
       * returns only when all four exist.
       */
      public String checkXmlFiles(String posXmlFile)
    throws XMLException
      {
          if (posXmlFile == null)
          {
            posXmlFile = STR[51];
         }

          StringBuffer sb = new StringBuffer();

          String fileName;

        if (isTestVersion())
        {
            // In test mode inside a development environment, the path gains the `STR[53]`
            // directory and a separator.
            fileName = com.selsavia.arch.loader.ResourceLocator.getResourceLocation() + (com.selsavia.arch.loader.ResourceLocator.isDevelopmentEnvironment() ? STR[53] +
                                        File.separator : "");
            }
        else
        {
            fileName = com.selsavia.arch.loader.ResourceLocator.getResourceLocation();
        }

         // Set before the existence checks, so `getLocalPosDB` returns this path even when the
         // check below throws.
         localPosDB = new File(fileName, posXmlFile);

          // Paths here are built by plain string concatenation, while `localPosDB` uses the
          // two-argument `File` constructor.
          appendIfMissing(sb, fileName + posXmlFile);
          appendIfMissing(sb, fileName + STR[52]);
          appendIfMissing(sb, fileName + STR[56]);
          appendIfMissing(sb, fileName + STR[55]);

          if (sb.length() > 0)
        {
            throw new XMLException(STR[54], new String[]
                                       {sb.toString()});
        }

        return sb.toString();
    }
    private void appendIfMissing(StringBuffer sb, String fileName)
    {
        File file = new File(fileName);

        if (!file.exists())
        {
            sb.append(file.getPath() + "\n");
        }
    }
    public static void setTestVersion(boolean testVersion)
    {
      Loader.testVersion = testVersion;
    }
    public static void setTestVersionShouldLoadDb(boolean testVersionShouldLoadDb)
    {
      Loader.testVersionShouldLoadDb = testVersionShouldLoadDb;
   }
    public static boolean isTestVersion()
    {
      return testVersion;
   }

    public static boolean isQuitOnFail()
    {
       return LOADER.quitOnFail;
   }

    public Hashtable getLoadedServices()
    {
      return loadedServices;
   }

    public static boolean isSplashOpen()
    {
       return splashOpen;
   }
  /**
   * Null until `checkXmlFiles` has run.
   */
  public static File getLocalPosDB()
    {
       return localPosDB;
   }

    private static boolean splashOpen;
  private static File localPosDB;

 /**
  * Converts the checked `ClassNotFoundException` into an `Error`, so it can be called from the
  * static initializer.
  */
 static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException exception) {
            throw new NoClassDefFoundError(exception.getMessage());
        }
   }

    // Restores an obfuscated string constant of this class.
    private static char [] decodeChars(String src)
    {
        // Works on a copy of the literal's characters. A one-character input gets an extra XOR
        // with 0x4b before `decodeString` applies its key.
        char [] cc = src.toCharArray();
        if (cc.length == 1)
        {
            cc[0] ^= 0x4b;
        }
        return cc;
    }

    private static String decodeString(char [] cc)
    {
        // Each character is XORed with a key chosen by its index modulo 5. For example, index 7
        // gives 7 % 5 = 2 and uses key 42. The array is changed in place, and the resulting string
        // is interned.
        for (int i = 0; i < cc.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 56;
                    break;
                case 1:
                    key = 30;
                    break;
                case 2:
                    key = 42;
                    break;
                case 3:
                    key = 53;
                    break;
                default:
                    key = 75;
                    break;
            }
            cc[i] = (char) (cc[i] ^ key);
        }
        return new String(cc).intern();
   }

  /**
   * Daemon thread that ends this JVM when its parent process dies. It first tries to lock a file,
   * and only when another holder owns that lock does it poll the parent once per second.
   */
  private static final class ParentProcessWatcher extends Thread
    {
      private static final String[] STR = {decodeString(decodeChars("")),
              decodeString(decodeChars("")),
              decodeString(decodeChars("")), decodeString(decodeChars("")),
              decodeString(decodeChars("")), decodeString(decodeChars("")),
              decodeString(decodeChars(""))};

      public ParentProcessWatcher()
      {
            super(STR[0]);

            setPriority(Thread.MIN_PRIORITY);
            // Being a daemon thread at minimum priority, it never keeps the JVM alive on its own
            // and yields to startup work.
            setDaemon(true);
      }

        public void run()
      {
         try
         {              
            // A successful `tryLock` means no other process holds the file, so the lock is
            // released and the watcher ends without polling. A missing file throws
            // `FileNotFoundException`, which also ends the thread silently.
            FileLock fileLock = new RandomAccessFile(STR[2], STR[4]).getChannel().tryLock();
            if (fileLock!=null)
          {
                  fileLock.release();
                  return;
              }

            while(true)
            {
               // Checks through the native library; a missing library surfaces as
               // `UnsatisfiedLinkError`, which is logged and ends the watcher.
               if (!NativeUtil.getInstance().isParentProcessAliveJni())
              {
                  LOG.info(STR[3]);
                  LOG.info(STR[6]);
                  LOG.info(STR[3]);
                  System.exit(POS_EXIT);
               }
            // An interrupt during this sleep ends the loop silently, without exiting the JVM.
            Thread.sleep(1000);
         }
         }
         catch(InterruptedException ie)
            {
            }
         catch (FileNotFoundException fnfe)
            {
            }
            catch(IOException exception) {
              LOG.error(STR[1],exception);
            }
         catch (UnsatisfiedLinkError e)
        {
            LOG.error(STR[5], e);
         }
        }

      // Restores an obfuscated string constant of this class.
      private static char[] decodeChars(String src)
      {
          // A one-character input gets an extra XOR with 6 before `decodeString` applies its key.
          char[] cc = src.toCharArray();
          if (cc.length == 1)
          {
              cc[0] ^= 6;
          }
          return cc;
      }

      private static String decodeString(char[] cc)
      {
          // Uses the same index-modulo-5 XOR scheme as the outer class but with this class's own
          // five keys, so its literals cannot be read with the outer helpers.
          for (int i = 0; i < cc.length; i++)
          {
              int key;
              switch (i % 5)
              {
                  case 0:
                      key = 104;
                      break;
                  case 1:
                      key = 25;
                      break;
                  case 2:
                      key = 47;
                      break;
                  case 3:
                      key = 112;
                      break;
                  default:
                      key = 6;
                      break;
              }
              cc[i] = (char) (cc[i] ^ key);
          }
          return new String(cc).intern();
      }
      }

/**
 * Inner, non-static class, so `setServiceStatus` below runs on the `Loader` that created it
 * through `runService`. It runs one service's `runService` and advances the splash progress only
 * on success. On any throwable it records the error and reports a status.
 */
class ServiceRunner implements Runnable  {
    /**
     * Instance field built by this class's own helpers, which shadow the outer static
     * `decodeString` and `decodeChars`.
     */
    private final String[] STR = {decodeString(decodeChars("")),
            decodeString(decodeChars("")), decodeString(decodeChars(""))};
    private AbstractService loaderService;

    ServiceRunner(AbstractService service) {
        loaderService = service;
    }

    public void run() {
        try {
            LOG.trace(STR[2] +
                      loaderService.getClass().getName() + STR[1] +
                      loaderService.getServiceName() + "");

            loaderService.runService();
            // Reached only when `runService` returns normally, which is the step counted in the
            // progress maximum set in `initialize`.
            SplashController.increaseProgressValue(1);
        } catch (Throwable e) {
            String message = I18nMessage.getInstance().getTextMessage(STR[0]);

            LOG.fatal(message + " " + loaderService.getServiceName(), e);
            LOADER.addLoaderError(loaderService.getServiceName(), e);
            // This status report decrements `pendingServices` for the failed service, so the UI
            // wait can still complete. The loader error recorded just before keeps the UI from
            // being shown.
            setServiceStatus(loaderService, false);
        }
    }

    // Restores an obfuscated string constant of this class.
    private char[] decodeChars(String src) {
        // A one-character input gets an extra XOR with 0x40 before `decodeString` applies its key.
        char[] cc = src.toCharArray();
        if (cc.length == 1) {
            cc[0] ^= 0x40;
        }
        return cc;
    }

    private String decodeString(char[] cc) {
        // Each character is XORed with a key chosen by its index modulo 5. For example, index 4
        // falls to the default branch and uses key 64, the same key as index 1.
        for (int i = 0; i < cc.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 109;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 121;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 64;
                    break;
            }
            cc[i] = (char) (cc[i] ^ key);
        }
        return new String(cc).intern();
    }
  }
}
