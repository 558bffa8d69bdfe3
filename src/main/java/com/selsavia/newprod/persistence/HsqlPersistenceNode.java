/*
 * Keeps production data in two embedded HSQLDB databases, a main one on connection and an aux one
 * on connectionSoS, and offers them to peers through HSQLDB servers. onInitialize reads the
 * settings and calls startDatabases, which opens both connections, creates or upgrades tables,
 * prepares the cached statements and starts the servers. runService then registers message
 * handlers and stays in runPingLoop, promoting or demoting this node and pulling a peer's zipped
 * data files when needed. The save, retrieve and remove methods share the prepared statements and
 * call notifyHasChanges so the failover synchronizers copy changes to the peer; onFinalize stops
 * the loop and closes everything.
 */
package com.selsavia.newprod.persistence;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.loader.AbstractService;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hsqldb.Server;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.MsgException;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.newprod.core.ProductionProcessor;
import java.io.File;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import com.selsavia.newprod.rtm.RtmStoredComponents;
import com.selsavia.arch.exception.recoverable.PersistenceException;
import com.selsavia.arch.product.Product;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.SosProcessor;
import com.selsavia.newprod.rtm.RtmMainComponent;
import com.selsavia.newprod.rtm.RtmRoutedOrder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.LinkedList;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.statistic.GlobalSegment;
import com.selsavia.newprod.statistic.Segment;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.sql.DriverManager;
import java.util.Enumeration;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import org.hsqldb.persist.HsqlProperties;
import com.selsavia.arch.loader.VersionInfo;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.drivers.natives.util.NativeUtil;
import com.selsavia.way.exchange.data.WayDataRequestor;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;


public class HsqlPersistenceNode extends AbstractService
    implements IPersistenceNode
{

    static final Log LOG;
    /**
     * Equals the 0x3b9aca00 literal that ensureSchema compares a count against, that is
     * 1,000,000,000.
     */
    private static final int MAX_SEQUENCE = 1000000000;
    /**
     * Base name of the main database: data files are found at dbPath + DB_NAME + a suffix, the
     * JDBC location is type:dbPath + DB_NAME, and startServers publishes the same name for the
     * main server.
     */
    static final String DB_NAME;
    /**
     * ONOPEN and ONCLOSE are compared, ignoring case, with maintenanceMode in manualMaintenance
     * and openConnections; any other mode value matches neither.
     */
    private static final String ONOPEN;
    private static final String ONCLOSE;
    /**
     * These PARAM_ names are keys looked up in the service configuration, most under the
     * strings[50] section; PARAM_SWITCH_COMMANDS and PARAM_NPS_RESOURCE use strings[62].
     * PARAM_IS_FAILOVER is also reused as a property name in processGetProperties and as an
     * attribute in addHeaderProperty.
     */
    public static final String PARAM_NOTIFY_LOADER;
    public static final String PARAM_IS_FAILOVER;
    public static final String PARAM_DB_PATH;
    public static final String PARAM_DB_TYPE;
    public static final String PARAM_SERVER_PORT;
    public static final String PARAM_ENABLE_LOG;
    public static final String PARAM_SEPARATE_DEFRAG;
    public static final String PARAM_CHECKPOINT_SIZE;
    public static final String PARAM_WRITE_DELAY;
    public static final String PARAM_DEFRAG_SIZE;
    public static final String PARAM_MANUAL_MAINTENANCE;
    public static final String PARAM_AUTO_CLEARTIME_FOE;
    /**
     * The bounds are seconds: collectOldInfos multiplies autoClearTimeFoe by 1000, so 900 is 15
     * minutes and 10800 is 3 hours.
     */
    public static final int MIN_AUTO_CLEARTIME_FOE = 900;
    public static final int MAX_AUTO_CLEARTIME_FOE = 10800;
    public static final String BLOCKLIST_REPOSITORY;
    public static final String AUTOGRILL_REPOSITORY;
    public static final String PARAM_SWITCH_COMMANDS;
    public static final String PARAM_NPS_RESOURCE;
    public static final String PARAM_RUN_INITIAL_CHECKPOINT;
    public static final String PARAM_ENABLE_CHECKPOINT;
    /**
     * processSyncTime is the only user; it formats the current time and parses the result with
     * Long.parseLong, so the pattern must yield digits only. That method is synchronized, so this
     * shared formatter is not used by two threads at once.
     */
    private static final SimpleDateFormat FORMATTER;
    private Service service;
    private String serviceId;
    private String remoteServiceKey;
    private String dbPath;
    /**
     * server serves the main database and serverSoS the aux one. Both are null until startServers
     * runs, and server stays null when the configured port is 0 or less, a case
     * processGetProperties and processSwitchToPrimary test for.
     */
    private Server server;
    private Server serverSoS;
    /**
     * connection holds the main tables and most statements; connectionSoS holds the strings[18]
     * and strings[158] tables and the segment statements. Both are replaced when pullData calls
     * startDatabases again.
     */
    private Connection connection;
    private Connection connectionSoS;
    private Statement statement;
    private Statement statementSoS;
    /**
     * The configured role, read once in onInitialize. The role this node is currently playing is
     * kept separately in workingAsFailover.
     */
    private boolean failover;
    /**
     * Starts true in onInitialize; promote clears it and dePromote and nothing else sets it again.
     * processGetProperties reports it under strings[121].
     */
    private boolean workingAsFailover;
    /**
     * Cleared together with workingAsFailover by promote, but set only by processPullSOSData;
     * dePromote leaves it unchanged.
     */
    private boolean workingAsFailoverSoS;
    /**
     * Reported to peers under strings[120]. processSwitchToPrimary sets it at entry and clears it
     * in its finally block, so after the first such call it is true only while a switch is in
     * progress.
     */
    private boolean switchingToPrimary = true;
    /**
     * Cleared by onFinalize; runPingLoop and the polling in findPeerServiceId both stop when it is
     * false.
     */
    private boolean running = true;
    /**
     * Formatted with strings[346] by promote, reset to null by dePromote, and reported as
     * strings[430]; addPropertyIfCan sends a null here as a single space.
     */
    private String promotionTime;
    /**
     * -1 means the parameter is absent; retrieveOldCmdsInfo and removeOldCommands then select by
     * date alone instead of going through collectOldInfos.
     */
    private int autoClearTimeFoe = -1;
    /**
     * The last time string processSyncTime applied; a repeat of the same payload is accepted
     * without touching the clock again.
     */
    private String lastSyncedTime = null;
    /**
     * Set in onInitialize from the store configuration; when true, bussinesDayChanged runs
     * strings[515] even if its own count query did not ask for it.
     */
    private boolean _20 = false;
    private boolean separateDefrag = false;
    /**
     * Keeps resetRoutingInfo to the first promotion made by runPingLoop in this object's lifetime.
     */
    private boolean firstPromotion = true;
    private String checkpointSize = null;
    private String defragSize = null;
    private String maintenanceMode = null;
    /**
     * The sequence number known at start-up; checkStoreDBSeqNumber compares it with the value read
     * from the resources file on each pass of the ping loop.
     */
    private String storeDBSeqNumber = null;
    /**
     * Once true, runPingLoop stops calling checkStoreDBSeqNumber. It is set before a
     * SeamlessUpdate thread starts, or by submitNewPackageInfoFromFailover on a configured
     * primary.
     */
    private boolean seamlessUpdateStarted = false;
    /**
     * Loaded in onInitialize from config key strings[63] and consumed once by runPingLoop on the
     * first answered ping.
     */
    private boolean pendingPrimarySwitch = false;
    private boolean _29 = false;
    private HashMap _30 = new HashMap<>();
    /**
     * Both stay null when no peer is configured; notifyHasChanges and its boolean variant skip
     * null synchronizers, so saves work before runService and without a peer.
     */
    private HsqlFailoverSynchronizer synchronizer;
    private HsqlFailoverSynchronizer synchronizerSoS;
    /**
     * These 124 statements are per instance. A JDBC PreparedStatement belongs
     * to the Connection that prepared it, so they must be prepared again whenever that connection
     * is replaced.
     */
    private PreparedStatement retrieveAccountModeStmt;
    private PreparedStatement retrieveAccountModeByOrderKeyStmt;
    private PreparedStatement checkOrderExistsStmt;
    private PreparedStatement insertCmdStmt;
    private PreparedStatement updateCmdStmt;
    private PreparedStatement insertDelayedStmt;
    private PreparedStatement updateDelayedStmt;
    private PreparedStatement insertGrillErrorStmt;
    private PreparedStatement updateGrillErrorStmt;
    private PreparedStatement retrievePictureByOrderKeyStmt;
    private PreparedStatement removeCmdsOlderThanStmt;
    private PreparedStatement removeDetailsOlderThanStmt;
    private PreparedStatement removeDelayedOrderStmt;
    private PreparedStatement resetDelayedCmdsIdStmt;
    private PreparedStatement removeGrillErrorsOlderThanStmt;
    private PreparedStatement insertParkingLocationStmt;
    private PreparedStatement countCmdStmt;
    private PreparedStatement countDelayedStmt;
    private PreparedStatement countGrillErrorStmt;
    private PreparedStatement retrieveRoutedCmdStmt;
    private PreparedStatement retrieveRoutedCmdsStmt;
    private PreparedStatement retrieveSeqNoForOrderKeyStmt;
    private PreparedStatement retrieveStoredCmdStmt;
    private PreparedStatement retrieveStoredCmdByDayStmt;
    private PreparedStatement retrieveStoredCmdByBoothStmt;
    private PreparedStatement retrieveStoredCmdByOrderKeyStmt;
    private PreparedStatement retrieveDelayedOrderStmt;
    private PreparedStatement retrieveGrillErrorStmt;
    private PreparedStatement retrieveOrderInfoStmt;
    private PreparedStatement retrieveInfoStmt;
    private PreparedStatement retrieveDelayedInfoStmt;
    private PreparedStatement retrieveInfoByStatusStmt;
    private PreparedStatement retrieveInfoExceptMobileAndStatusStmt;
    private PreparedStatement retrieveInfoByMajorStmt;
    private PreparedStatement retrieveInfoByMajorAndQueueStmt;
    private PreparedStatement retrieveInfoByMobileAndQueueStmt;
    private PreparedStatement retrieveInfoByMobileStatusAndLocationAndQueueStmt;
    private PreparedStatement retrieveLastMajorStmt;
    private PreparedStatement retrieveLastMinorStmt;
    private PreparedStatement _72;
    private PreparedStatement _73;
    private PreparedStatement insertSegmentStmt;
    private PreparedStatement updateSegmentStmt;
    private PreparedStatement retrieveSegmentStmt;
    private PreparedStatement retrieveSegmentMinorStmt;
    private PreparedStatement retrieveDaySegmentsStmt;
    private PreparedStatement retrieveSinceDateStmt;
    private PreparedStatement insertSegmentDetailStmt;
    private PreparedStatement updateSegmentDetailStmt;
    private PreparedStatement retrieveSegmentDetailStmt;
    private PreparedStatement retrieveDaySegmentsDetailStmt;
    private PreparedStatement retrieveSegmentDetailMinorStmt;
    private PreparedStatement retrieveRoutedInfoStmt;
    private PreparedStatement insertRepositoryStmt;
    private PreparedStatement updateRepositoryStmt;
    private PreparedStatement retrieveRepositoryStmt;
    private PreparedStatement retrieveInfoByStatusSortedStmt;
    private PreparedStatement selectSeqNoStmt;
    private PreparedStatement insertSeqNoStmt;
    private PreparedStatement updateSeqNoStmt;
    private PreparedStatement resetSeqNoStmt;
    private PreparedStatement retrieveInfoOlderThanStmt;
    private PreparedStatement retrieveRoutedInfoByStatusStmt;
    private PreparedStatement retrieveInfoSortedByTandemStmt;
    private PreparedStatement retrieveInfoSortedByLastTandemStmt;
    private PreparedStatement retrieveRoutedInfoSortedByTandemStmt;
    private PreparedStatement updateParkingLocationStmt;
    private PreparedStatement hasNotProcessedFOEOrdersStmt;
    private PreparedStatement removePictureStmt;
    private PreparedStatement retrievePictureStmt;
    private PreparedStatement _103;
    private PreparedStatement countDelayedMultiOrderStmt;
    private PreparedStatement removePicturesOlderThanStmt;
    private PreparedStatement updateDelayedMultiOrderStmt;
    private PreparedStatement insertDelayedMultiOrderStmt;
    private PreparedStatement retrieveDelayedMultiOrderInfoStmt;
    private PreparedStatement updateHaltedInvoiceStmt;
    private PreparedStatement removeInvoiceStmt;
    private PreparedStatement removeHaltedInvoiceStmt;
    private PreparedStatement retrieveInvoiceStmt;
    private PreparedStatement retrieveHaltedInvoicesStmt;
    private PreparedStatement retrieveDelayedMultiOrderStmt;
    private PreparedStatement removeInvoicesOlderThanStmt;
    private PreparedStatement removeDelayedMultiOrderStmt;
    private PreparedStatement removeCmdBySeqNoStmt;
    private PreparedStatement removeDetailsBySeqNoStmt;
    private PreparedStatement setAccountModeStmt;
    private PreparedStatement removeOldMobileDTStmt;
    private PreparedStatement retrieveSeqNoAndQUEForKeyStmt;
    private PreparedStatement resetDelayedMultiOrderCmdsIdStmt;
    private PreparedStatement removeOldMobileDTCheckStmt;
    private PreparedStatement _124;
    private PreparedStatement _125;
    private PreparedStatement retrieveRoutedCmdByDestinationStmt;
    private PreparedStatement retrieveConfigStmt;
    private PreparedStatement updateConfigStmt;
    private PreparedStatement insertConfigStmt;
    private PreparedStatement removeConfigStmt;
    private PreparedStatement removeConfigLikeStmt;
    private PreparedStatement retrieveLotStmt;
    private PreparedStatement retrieveMultiOrderInfoSortedByTandemStmt;
    private PreparedStatement retrieveSeqNoForMultiOrderKeyStmt;
    private PreparedStatement retrieveDelayedMultiOrderCmdStmt;
    private PreparedStatement retrieveLotRowsStmt;
    private PreparedStatement saveSosStmt;
    private PreparedStatement _138;
    private PreparedStatement removeOldMobileCmdsStmt;
    private PreparedStatement _140;
    private PreparedStatement removeCmdsOlderThanCheckStmt;
    private PreparedStatement removeCollectedCheckStmt;
    private PreparedStatement saveRtmStoredComponentStmt;
    private PreparedStatement updateRtmStoredComponentStmt;
    private PreparedStatement recoverRtmStoredComponentsStmt;
    private PreparedStatement getAvailableMvpRtmOrderStmt;
    private PreparedStatement saveRtmRoutedOrderStmt;
    private PreparedStatement updateRtmRoutedOrderStmt;
    private PreparedStatement getRtmOrdersToRemoveStmt;
    private PreparedStatement getNotServedRtmOrderQuantityStmt;
    private PreparedStatement getRtmOrderByIdStmt;
    private PreparedStatement removeRtmRoutedOrderStmt;
    private PreparedStatement isFixedRtmOrderAvailableStmt;
    private PreparedStatement getRtmOrdersByDestinationStmt;
    private PreparedStatement removeRtmStoredComponentsOlderThanStmt;
    private PreparedStatement getNonFixedRtmOrderIdsOlderThanStmt;
    /**
     * _157 and _158 hold the two update SQL texts cleanUpStaleRows prepares per stale row. It
     * picks _158 when its argument is true and QueueInfo._0_2 is zero, and _157 otherwise.
     */
    private String _157;
    private String _158;
    private String selectStaleRowsSql;
    /**
     * Starts at 0, so the first call to cleanUpStaleRows always runs its pass.
     */
    private long lastStaleRowsCleanUp;
    private String _161;
    private String _162;
    private String _163;
    private String _164;
    /**
     * Used only by deleteSelectedRows during onInitialize: the first selects rows, the second
     * deletes one row by id.
     */
    private String selectRowsToDeleteSql;
    private String deleteRowByIdSql;
    private String publishProductionSwitchCommands;
    private String localNpsResourceName;
    /**
     * Created with the instance, so its threshold system properties are parsed when this node is
     * constructed.
     */
    private PerformanceMonitorManager performanceMonitorManager = new PerformanceMonitorManager();
    private long _170 = 0L;
    private long lastDatabaseSituationLog = 0L;
    /**
     * Milliseconds; onInitialize sets it and cleanUpStaleRows uses now minus this value as the age
     * limit for stale rows.
     */
    private long checkInterval;
    // Both values are read from the store configuration, with defaults 2 and 15.
    private int _173 = StoreDB.getInstance().getConfig()
            .getParameterAsInt(HsqlPersistenceNode.strings[34], HsqlPersistenceNode.strings[36], 2);
    private int _174 = StoreDB.getInstance().getConfig()
            .getParameterAsInt(HsqlPersistenceNode.strings[34], HsqlPersistenceNode.strings[35], 15);
    /**
     * Left true unless the configured value equals strings[57]; see onInitialize.
     */
    private boolean runInitialCheckpoint = true;
    /**
     * Appended to strings[492] on both connections by openConnections; the default is 5.
     */
    private int writeDelay;
    /**
     * When true, openConnections keeps checkpointSize on a primary even with an On Open or On
     * Close maintenance mode.
     */
    private boolean checkpointEnabled = false;
    /**
     * Set in onInitialize when checkInterval ends up equal to the clean-up interval. When true,
     * removeCmdsOlderThan, removeCollected and removeOldMobileDTCmds delete only if their check
     * query returns 1, and the value is passed to cleanUpStaleRows as take.
     */
    private boolean _178 = false;
    /**
     * Must hold at least 37 entries once class initialization ends, because the initializers of
     * orderRetentionDays and auditRetentionDays read strings[34], strings[35] and strings[36] every time an instance is constructed.
     */
    static {
        // decoded string table: one hidden literal per entry
        String[] decoded = new String[571];
        // All 571 entries are filled before strings is assigned; the highest index read in this
        // class is 570, in save(String, String, Map).
        for (int i = 0; i < decoded.length; i++) decoded[i] = decode(prepare(""));
        strings = decoded;
        DB_NAME = decode(prepare(""));
        ONOPEN = decode(prepare(""));
        ONCLOSE = decode(prepare(""));
        PARAM_NOTIFY_LOADER = decode(prepare(""));
        PARAM_IS_FAILOVER = decode(prepare(""));
        PARAM_DB_PATH = decode(prepare(""));
        PARAM_DB_TYPE = decode(prepare(""));
        PARAM_SERVER_PORT = decode(prepare(""));
        PARAM_ENABLE_LOG = decode(prepare(""));
        PARAM_SEPARATE_DEFRAG = decode(prepare(""));
        PARAM_CHECKPOINT_SIZE = decode(prepare(""));
        PARAM_WRITE_DELAY = decode(prepare(""));
        PARAM_DEFRAG_SIZE = decode(prepare(""));
        PARAM_MANUAL_MAINTENANCE = decode(prepare(""));
        PARAM_AUTO_CLEARTIME_FOE = decode(prepare(""));
        BLOCKLIST_REPOSITORY = decode(prepare(""));
        AUTOGRILL_REPOSITORY = decode(prepare(""));
        PARAM_SWITCH_COMMANDS = decode(prepare(""));
        PARAM_NPS_RESOURCE = decode(prepare(""));
        PARAM_RUN_INITIAL_CHECKPOINT = decode(prepare(""));
        PARAM_ENABLE_CHECKPOINT = decode(prepare(""));
        FORMATTER = new SimpleDateFormat(decode(prepare("")));
        // LOG is assigned last, so no earlier step of this block may log.
        LOG = LogFactory.getLog(HsqlPersistenceNode.class);
    }

	/**
	 * QueryPerformanceMonitor is the only implementation shown. getMonitor returns the same
	 * instance for a given name, so every start and stop for one name share a single start time.
	 */
	interface PerformanceMonitor {
		void start();
		void stop();
	}
	

	/**
	 * Returns false when the JDBC driver class strings[58] cannot be loaded (a loader error is
	 * recorded) or when opening the databases fails (logged as fatal). Otherwise it reads every
	 * setting, opens and prepares both databases, consumes the stored pending-switch flag and
	 * derives checkInterval, returning true.
	 */
	public boolean onInitialize(Service service) {
		try {
			// Throwable is caught so that a missing class or a linkage error both end up as a
			// loader error rather than escaping.
			Class.forName(strings[58]);
		} catch (Throwable e) {
			Loader.getInstance().addLoaderError(getServiceName(), I18nMessage.getInstance().getTextMessage(strings[64]));
			return false;
		}

		// Every later getParameter call goes through this object, so an empty Configuration keeps
		// them from failing on null and makes each return its default.
		if (service.getConfiguration() == null) {
			service.setConfiguration(new Configuration());
		}

		// refresh fields
		this.service = service;
		this.serviceId = service.getKey();
		// Boolean settings compare against strings[60] with strings[57] as default, so any value
		// other than strings[60], including a missing one, counts as false.
		this.failover = strings[60].equals(service.getConfiguration().getParameter(strings[50], PARAM_IS_FAILOVER, strings[57]));
		this.separateDefrag = strings[60].equals(service.getConfiguration().getParameter(strings[50], PARAM_SEPARATE_DEFRAG, strings[57]));
		this.checkpointSize = service.getConfiguration().getParameter(strings[50], PARAM_CHECKPOINT_SIZE, strings[68]);
		this.defragSize = service.getConfiguration().getParameter(strings[50], PARAM_DEFRAG_SIZE, strings[71]);
		this.writeDelay = service.getConfiguration().getParameterAsInt(strings[50], PARAM_WRITE_DELAY, 5);
		this.maintenanceMode = 
			service.getConfiguration().getParameter(strings[50], PARAM_MANUAL_MAINTENANCE, "");
		
		// Runs after this.service is set because it reads the configuration through that field.
		readAutoClearTimeFoe(this.service.getConfiguration());

		// Every node starts out working as failover, whatever its configured role; the ping loop
		// in runPingLoop is where a primary gets promoted.
		workingAsFailover = true;
		workingAsFailoverSoS = true;
		
		// Read from the global store configuration, not from this service's own parameters.
		this._20 = strings[60].equals(StoreDB.getInstance().getConfig().getParameter(strings[34], strings[65], strings[57]));
		// Kept as the baseline for checkStoreDBSeqNumber.
		this.storeDBSeqNumber = StoreDB.getInstance().getStoreDBSeqNumber();

		SplashController.addMessage(I18nMessage.getInstance().getTextMessage(strings[59]));

		publishProductionSwitchCommands = service.getConfiguration().getParameter(strings[62], PARAM_SWITCH_COMMANDS, strings[57]);
		localNpsResourceName = service.getConfiguration().getParameter(strings[62], PARAM_NPS_RESOURCE);

		// The initial checkpoint in runService is skipped only when this parameter equals strings[57]. A
		// missing parameter defaults to strings[60], which keeps it.
		if (service.getConfiguration().getParameter(strings[50], PARAM_RUN_INITIAL_CHECKPOINT, strings[60]).equals(strings[57])) {
			runInitialCheckpoint = false;
		}

		checkpointEnabled = strings[60].equals(service.getConfiguration().getParameter(strings[50], PARAM_ENABLE_CHECKPOINT, strings[57]));

		// A trailing separator is needed because data file paths are built as dbPath + DB_NAME +
		// suffix; "db" becomes "db/", while "db/" and "db\" are kept as they are.
		String parameter = service.getConfiguration().getParameter(strings[50], PARAM_DB_PATH, strings[66]);
		// Append slash if dbPath did not end with '/' or '\'
		if (!parameter.endsWith("/") && !parameter.endsWith("\\")) {
			parameter += "/";
		}
		// dbPath must be set before startDatabases, since logDataFileSizes, databaseLocation and
		// the zip and extract methods all build paths from it.
		this.dbPath = parameter;

// Start up and initialize databases
		try {
			LOG.debug(strings[67]);
			// Everything below needs the connections and the SQL fields that startDatabases sets
			// up, so it must come first.
			startDatabases();

			LOG.debug(strings[61]);

			// Runs once per start, after the statements are prepared, because it uses connection
			// and selectRowsToDeleteSql.
			deleteSelectedRows();

			// The flag is read and then deleted, so it acts once: a later restart sees no row,
			// retrieveConfig returns null and pendingPrimarySwitch stays false. Synchronizers do
			// not exist yet at this point, so the removal's notifyHasChanges does nothing.
			String retrieveConfig = retrieveConfig(null, strings[63]);
			removeConfig(null, strings[63]);
			this.pendingPrimarySwitch = strings[60].equals(retrieveConfig);


		} catch (Exception e) {
			LOG.fatal(strings[70], e);
			return false;
		}

		// A missing or non-positive value gives 1,800,000 ms (30 minutes), except that when
		// QueueInfo._0_2 is nonzero the raw value is kept. A positive value is used as given.
		int parameterAsInt = StoreDB.getInstance().getConfig().getParameterAsInt(strings[34], strings[69], -1);
		if (parameterAsInt <= 0) {
			checkInterval = 1800000L;
			
			if (QueueInfo._0_2 != 0) {
				checkInterval = parameterAsInt;
			}
		} else {
			checkInterval = parameterAsInt;
		}

		// check if checkInterval is too small
		long cleanUpInterval = ProductionProcessor.getInstance().getCleanUpInterval();
		// checkInterval never stays below the clean-up interval. Example: 600,000 with a clean-up
		// interval of 900,000 becomes 900,000 and sets _178; 1,800,000 against 900,000 is kept and
		// leaves _178 false.
		if (checkInterval < cleanUpInterval) {
			checkInterval = cleanUpInterval;
			_178 = true;
		} else {
			if (checkInterval == cleanUpInterval) {
				_178 = true;
			}
		}
		
		return true;
	}
	/**
	 * A null config or a missing parameter (-1) leaves autoClearTimeFoe without a clamp. Otherwise it is kept
	 * within 900..10800, so 300 becomes 900 and 20000 becomes 10800.
	 */
	private void readAutoClearTimeFoe(Configuration config) {
		if (config == null) {
			return;
		}
		autoClearTimeFoe = config.getParameterAsInt(strings[50], PARAM_AUTO_CLEARTIME_FOE, -1);
		if (autoClearTimeFoe == -1) {
			return;
		}
		if (autoClearTimeFoe < MIN_AUTO_CLEARTIME_FOE) {
			autoClearTimeFoe = MIN_AUTO_CLEARTIME_FOE;
		} else if (autoClearTimeFoe > MAX_AUTO_CLEARTIME_FOE) {
			autoClearTimeFoe = MAX_AUTO_CLEARTIME_FOE;
		}
	}
	/**
	 * Order matters: openConnections creates the statements ensureSchema uses, tables must exist
	 * before createPreparedStatements prepares statements on them, and servers start last.
	 * pullData calls this again after replacing data files.
	 */
	private void startDatabases() throws SQLException, RecoverableException {
		openConnections();
		ensureSchema();
		createPreparedStatements();
		startServers();
	}
	/**
	 * Both servers are stopped first. Each connection then runs strings[128] through its paired
	 * statement, and the statement is closed before its connection. statement and statementSoS belong to connection
	 * and connectionSoS.
	 */
	private void closeDatabases() throws SQLException {
		if (server != null)
			server.stop();

		if (serverSoS != null)
			serverSoS.stop();

		if (connection != null) {
			statement.execute(strings[128]);
			statement.close();
			connection.close();
		}

		if (connectionSoS != null) {
			statementSoS.execute(strings[128]);
			statementSoS.close();
			connectionSoS.close();
		}
	}
	/**
	 * Closes only the main side; pullData uses it before overwriting the main data files while the
	 * aux side stays open.
	 */
	private void closeDatabase() throws SQLException {
		if (server != null)
			server.stop();

		if (connection != null) {
			statement.execute(strings[128]);
			statement.close();
			connection.close();
		}
	}
	/**
	 * The aux counterpart of closeDatabase, used by pullData before the aux files are replaced.
	 */
	private void closeDatabaseSoS() throws SQLException {
		if (serverSoS != null)
			serverSoS.stop();

		if (connectionSoS != null) {
			statementSoS.execute(strings[128]);
			statementSoS.close();
			connectionSoS.close();
		}
	}
	/**
	 * When the notify parameter equals strings[60] (its default), this method stays in the runPingLoop loop
	 * until onFinalize or QueueInfo._0_2 ends it.
	 */
	public void runService() throws Exception {
		// The checkpoint runs before any handler is registered, so no incoming message competes
		// with it.
		if (runInitialCheckpoint) {
			performCheckpoint();
		}

		// Subscribe this service to its resource type and name
		CommManager.subscribeResource(service.getType(), Integer.parseInt(service.getName()), service.getUsedServices());

		// Binds seven message ids to handler names held in strings[560] to strings[566].
		CommManager.addMessageHandler(serviceId, 1019, this, strings[565]);
		CommManager.addMessageHandler(serviceId, 15004, this, strings[561]);
		CommManager.addMessageHandler(serviceId, 15043, this, strings[560]);
		CommManager.addMessageHandler(serviceId, 15006, this, strings[563]);
		CommManager.addMessageHandler(serviceId, 15019, this, strings[564]);
		CommManager.addMessageHandler(serviceId, 21002, this, strings[566]);
		CommManager.addMessageHandler(serviceId, 15047, this, strings[562]);

		// Sets remoteServiceKey and both synchronizers, so it must run before the node is handed to
		// ProductionProcessor and before the loop reads remoteServiceKey.
		initFailoverSynchronizers();

		// Done after initFailoverSynchronizers so ProductionProcessor never holds a node whose
		// synchronizers are still unset.
		ProductionProcessor.getInstance().setPersistenceNode(this);

		// If the notify parameter is anything other than strings[60], runService returns here
		// without calling ready() or entering the ping loop.
		if (strings[60].equals(service.getConfiguration().getParameter(strings[50], PARAM_NOTIFY_LOADER, strings[60]))) {
			ready();
			runPingLoop();
		}
	}
	
	/**
	 * Reason 44 checkpoints only when maintenanceMode is ONOPEN and 45 only when it is ONCLOSE,
	 * case ignored. A null or empty mode, or any other reason, does nothing.
	 */
	public void manualMaintenance(int aReason) {
		if (maintenanceMode == null || maintenanceMode.length() == 0) {
			return;
		}

		if (aReason == 44) {
			if (maintenanceMode.equalsIgnoreCase(ONOPEN)) {
				performCheckpoint();
			}
		}

		if (aReason == 45) {
			if (maintenanceMode.equalsIgnoreCase(ONCLOSE)) {
				performCheckpoint();
			}
		}
	}
	/**
	 * Synchronized on this, the same lock promote, dePromote and the message handlers take. On an
	 * SQLException the monitor is not stopped, so a failed checkpoint produces no timing log.
	 */
	private synchronized void performCheckpoint() {
		PerformanceMonitor monitor = performanceMonitorManager.getMonitor(strings[345]);
		monitor.start();

		try {
			logDataFileSizes();

			LOG.debug(strings[341]);
			statement.execute(strings[343]);
			LOG.debug(strings[342]);

			monitor.stop();
		} catch (SQLException e) {
			LOG.error(strings[344], e);
		}		
	}
	/**
	 * File.length() returns 0 for a missing file, which formatBytes prints as strings[357].
	 */
	private void logDataFileSizes() {
		File dataFile = new File(dbPath + DB_NAME + strings[23]);
		LOG.debug(strings[483] + formatBytes(dataFile.length()));

		dataFile = new File(dbPath + DB_NAME + strings[30]);
		LOG.debug(strings[484] + formatBytes(dataFile.length()));
	}
	public void logDatabaseSituation() {
		try {
			long currentTime = System.currentTimeMillis();

			// Runs at most once per 60000 ms. lastDatabaseSituationLog starts at 0, so the first call always runs. It
			// is updated only on success, so after an SQLException the next call tries again.
			if (currentTime > lastDatabaseSituationLog + 60000L) {
				PerformanceMonitor monitor = performanceMonitorManager.getMonitor(strings[26]);
				String prefix = strings[25];
				String[] tableNames = { strings[29], strings[27] };
				monitor.start();

				for (int i = 0; i < tableNames.length; i++) {
					// The query text is strings[24] followed directly by the table name, and the
					// count is read from column 1 of the first row.
					ResultSet result = statement.executeQuery(
								new StringBuffer(strings[24])
								.append(tableNames[i]).toString());
					result.next();
					// The strings[3] separator is added only between entries, never before the first
					// one.
					prefix = new StringBuffer(prefix)
								.append(i == 0 ? "" : strings[3])
								.append(tableNames[i])
								.append(strings[31])
								.append(result.getLong(1)).toString();

					if (QueueInfo._0_2 != 0) {
						break;
					}
				}

				monitor.stop();

				// The sizes appended here are raw byte counts, unlike logDataFileSizes, which
				// formats them.
				prefix = new StringBuffer(prefix).append(strings[22])
								.append(new File(dbPath + DB_NAME + strings[23]).length()).toString();

				prefix += new StringBuffer(strings[32]).append(new File(dbPath + DB_NAME + strings[30]).length()).toString();

				LOG.debug(prefix);

				lastDatabaseSituationLog = currentTime;
			}
		} catch (SQLException e) {
			LOG.error(strings[28], e);
		}		
	}
	/**
	 * Each pass pings this service up to three times, stopping at the first answer, then compares
	 * with the previous pass. A rise lets a configured primary with no peer working as primary
	 * promote; a fall demotes. It then sends a heartbeat when primary with a peer, checks the
	 * store sequence number, and sleeps.
	 */
	private void runPingLoop() {
		boolean resourceStarted = false;
		boolean switching = false; 

		while (running) {
			boolean myPeerHealth = CommManager.ping(serviceId, serviceId);
			myPeerHealth = myPeerHealth || CommManager.ping(serviceId, serviceId);
			myPeerHealth = myPeerHealth || CommManager.ping(serviceId, serviceId);

			// If another service reports itself available while this node is a configured and
			// working primary, control goes to pullData with the peer key.
			if (CommManager.ping(serviceId, remoteServiceKey) && !serviceId.equals(remoteServiceKey)) {
				String availableService = findPeerServiceId(switching);

				if (null != availableService && !availableService.equals(serviceId) && isPrimary() && isWorkingAsPrimary()) {
					LOG.warn(strings[151]);
					pullData(remoteServiceKey);
				}
			}

			// first time the ping was answered
			if (!resourceStarted && myPeerHealth) {
				LOG.info(strings[150]);
				
				// check for pending primary switch
				if (pendingPrimarySwitch) {
					// Runs before the role decision below, so a stored switch request is handled
					// first.
					runPendingPrimarySwitch();
				}
				
				if (isPrimary()) {
					// switching is true after a step-down, which makes findPeerServiceId poll up
					// to 220 times instead of 20.
					String availableService = findPeerServiceId(switching);

					if (availableService == null) {
						promote();
						// firstPromotion makes routing info reset only on the first promotion in this node's
						// lifetime.
						if (firstPromotion) {
							ProductionProcessor.getInstance().resetRoutingInfo();
							firstPromotion = false;
						}
						switching = false;
					} else if (!availableService.equals(getServiceId())) {
						LOG.info(new StringBuffer(strings[149]).append(availableService).toString());
					}
				} else {
					LOG.info(strings[148]);
				}
			}

			// ping no longer answered: step down
			if (resourceStarted && !myPeerHealth) {
				LOG.info(strings[147]);
				dePromote();
				// Set so the next rise polls longer before deciding whether another node already
				// took over.
				switching = true;
			}

			resourceStarted = myPeerHealth;

			if (myPeerHealth && isWorkingAsPrimary() && remoteServiceKey != null) {
				sendHeartbeat();
			}
			
			// Skipped once a seamless update has begun, since the thread it started now owns that
			// process.
			if (!seamlessUpdateStarted) {
				checkStoreDBSeqNumber();
			}

			// ping our peer every 10 seconds, if it's up; 5 secs otherwise
			long sleepTime = myPeerHealth ?  10000L : 5000L;
			ThreadHandler.sleep(getClass(), sleepTime);
			
			if (QueueInfo._0_2 != 0) {
				break;
			}
		}
	}
	/**
	 * The flag is cleared first, so this runs at most once even if it fails. The reply from
	 * processSwitchToPrimary is not inspected; the strings[439] message with id 21002 is sent to
	 * remoteServiceKey either way.
	 */
	private void runPendingPrimarySwitch() {
		 try	{
			 pendingPrimarySwitch = false;
			 LOG.info(strings[436]);
			 // Calls the handler directly with this node as both sender and receiver; strings[78]
			 // as the parameter makes processSwitchToPrimary treat it as incremental.
			 processSwitchToPrimary(new CommMessage(getServiceId(), getServiceId(), 15004, new String[] {strings[78]}));
			 LOG.info(strings[435]);
			 CommMessage message = CommManager.send(new CommMessage(getServiceId(), remoteServiceKey, 21002, new String[] {strings[439]}));
			 if (!message.hasSucceeded())	{
				 LOG.warn(new StringBuffer(strings[438]).append(message.toString()).toString());
				 LOG.warn(new StringBuffer(strings[437]).append(UTF8Converter.utf8ToString(message.getPayload())).toString());
				 return;
			 }
			 LOG.info(strings[440]);
		 } catch (RecoverableException e)	 	{
			 // not much we can do about this, just log it
			 LOG.error(strings[442], e);
		 } catch (MsgException e) {
			 // not much we can do about this, just log it
			 LOG.error(strings[441], e);
		 }
	}
	/**
	 * Reads the current sequence number from a resources file and compares it with the start-up
	 * value. If it changed while this node works as failover, it asks a peer for up to 60,000 ms
	 * and restarts the loader with 91 when none accepts; otherwise it starts a SeamlessUpdate
	 * thread.
	 */
	private void checkStoreDBSeqNumber() {
		String storeDBSeqNumberCheck = null;
		boolean flag = false;

		try {
			String text = FileHelper.read(
						new StringBuffer().append(StoreDB.getInstance().getResourcesLocation())
						.append("/")
						.append(strings[549]).toString());

			int index = text.indexOf(strings[550]);

			// With the marker absent it returns without setting seamlessUpdateStarted, so the next
			// ping pass reads the file again.
			if (index == -1) {
				LOG.error(strings[547]);
				// not much we can do here, just return
				return;
			}

			int endIndex = text.indexOf(strings[556], index);

			// The value begins 18 characters after the start of the strings[550] match and ends at the
			// next strings[556].
			storeDBSeqNumberCheck = text.substring(index + 18, endIndex).trim();
		} catch (IOException e) {
			// not much we can do here, just log the error and return
			LOG.error(strings[555], e);
			return;
		}

		if (storeDBSeqNumberCheck.equals(storeDBSeqNumber)) {
			// all is good
			return;
		}

		LOG.info(new StringBuffer(strings[554])
			.append(storeDBSeqNumber)
			.append(strings[553])
			.append(storeDBSeqNumberCheck)
			.append(strings[559])
			.toString());

		// the update thread is not started while working as failover
		if (isWorkingAsFailover()) {
			LOG.warn(new StringBuffer(strings[558])
				.append(getServiceId())
				.append(strings[548]).toString());
			// elapsedTime starts at about 0, so the loop below always runs at least once.
			long switchTime = System.currentTimeMillis();
			long elapsedTime = System.currentTimeMillis() - switchTime;

			while (elapsedTime < 60000L) {
				CommMessage CommMessage = null;

				// The target is whichever peer findPeerServiceId returns, not necessarily
				// remoteServiceKey; with none found this attempt sends nothing.
				String availableService = findPeerServiceId(false);

				if (availableService != null) {
					try {
						CommMessage = CommManager.send(new CommMessage(
							getServiceId(), availableService,
							15043,
							new String[] {strings[551]}));
					} catch (MsgException e) {
						LOG.error(new StringBuffer(strings[546])
							.append(serviceId).toString(), e);
					} catch (MessagingException e) {
						LOG.error(new StringBuffer(strings[546])
							.append(serviceId).toString(), e);
					}

					// Only a reply that has succeeded counts; a send error leaves CommMessage null
					// and the loop tries again.
					if (CommMessage != null && CommMessage.hasSucceeded()) {
						flag = true;

						break;
					}
				}

				elapsedTime = System.currentTimeMillis() - switchTime;

				if (QueueInfo._0_2 != 0) {
					break;
				}
			}

			if (!flag) {
				LOG.warn(strings[552]);

				// Reached when no peer accepted within the minute.
				Loader.reStart(91);
			}
			return;
		}

		// seamlessUpdateStarted is set before the thread starts, so the loop stops calling checkStoreDBSeqNumber right away.
		seamlessUpdateStarted = true;
		new Thread(new SeamlessUpdate(storeDBSeqNumberCheck), strings[557]).start();
	}
	/**
	 * The payload is the current time formatted with strings[19] and encoded as UTF-8. A
	 * MessagingException is swallowed, so a failed heartbeat never stops the ping loop.
	 */
	private void sendHeartbeat() {
		try {
			String currentDate = DateWrapper.formatDate(strings[19], new Date());
			CommManager.send(CommManager.createMessage(getServiceId(), remoteServiceKey, 15019, UTF8Converter
							.stringToUTF8(currentDate)));
		} catch (MessagingException e) {
		}
	}
	/**
	 * Builds two synchronizers for the peer: one over twelve main-database tables and one over the
	 * two aux tables strings[18] and strings[158]. Every main table listed is one ensureSchema
	 * creates on connection, except that strings[461], also created there, is not listed.
	 */
	private void initFailoverSynchronizers() throws SQLException {
		if (service.getUsedServices() != null) {
			UsedService usedService = service.getUsedServices()
							.getUsedService(strings[122]);
			Member member;

			if (usedService != null && usedService.getMember() != null && usedService.getMember().size() > 0) {
				// Only the first member of strings[122] is used as the peer. Without one, remoteServiceKey stays
				// null and no synchronizers are created.
				member = (Member) usedService.getMember().get(0);

				String remoteServiceKey = member.getKey(strings[122]);
				this.remoteServiceKey = remoteServiceKey;

				// The entries differ only in table name, a few column names and the numeric
				// arguments: strings[157] uses strings[163] where the others use strings[153], and
				// strings[29] uses strings[156] where the others use strings[12]. The numbers are
				// passed to TableSyncData as given.
				HsqlFailoverSynchronizer.TableSyncData[] tablePairs = {
						new HsqlFailoverSynchronizer.TableSyncData(strings[27], strings[153], 
									strings[152], strings[12], 0, 2, 2),
						new HsqlFailoverSynchronizer.TableSyncData(strings[29], strings[153], 
									strings[152], strings[156], 1, 1),
						new HsqlFailoverSynchronizer.TableSyncData(strings[157], strings[163], 
									strings[152], strings[12], 2,0, 2),
						new HsqlFailoverSynchronizer.TableSyncData(strings[166], strings[153], 
									strings[152], strings[12], 3, 3, 2),
						new HsqlFailoverSynchronizer.TableSyncData(strings[154], strings[153], 
									strings[152], strings[12], 4, 4),
						new HsqlFailoverSynchronizer.TableSyncData(strings[164], strings[153],
									strings[152], strings[12], 7, 7, 3),
						new HsqlFailoverSynchronizer.TableSyncData(strings[161], strings[153],
									strings[152], strings[12], 6, 6, 2),
						new HsqlFailoverSynchronizer.TableSyncData(strings[159], strings[153],
									strings[152], strings[12], 7, 7, 2),
						new HsqlFailoverSynchronizer.TableSyncData(strings[167], strings[153],
									strings[152], strings[12], 8, 8),
						new HsqlFailoverSynchronizer.TableSyncData(strings[155], strings[153],
									strings[152], strings[12], 9, 9, 2),
						new HsqlFailoverSynchronizer.TableSyncData(strings[162], strings[153],
									strings[152], strings[12], 10, 10, 2),
						new HsqlFailoverSynchronizer.TableSyncData(strings[165], strings[153],
									strings[152], strings[12], 11, 11, 2)
					};
				
				synchronizer = new HsqlFailoverSynchronizer(this,
							remoteServiceKey, tablePairs);

				HsqlFailoverSynchronizer.TableSyncData[] auxTablePairs = {
						new HsqlFailoverSynchronizer.TableSyncData(strings[18], strings[153],
									strings[152], strings[12], 0, 1),
						new HsqlFailoverSynchronizer.TableSyncData(strings[158], strings[153],
									strings[152], strings[12], 1, 1)
				};

				synchronizerSoS = new HsqlFailoverSynchronizer(this,
							remoteServiceKey, auxTablePairs);

				LOG.info(new StringBuffer(strings[160]).append(remoteServiceKey).toString());
			}
		}
	}
	public void onFinalize() throws Exception {
		// Clearing running first lets the ping loop exit after its current sleep. Handlers are
		// removed before the databases close, so no message reaches a closed connection. Close
		// errors are logged and not rethrown.
		this.running = false;
		ProductionProcessor.getInstance().stop();
		CommManager.removeMessageHandler(serviceId);

		try {
			LOG.debug(strings[102]);
			closeDatabases();
			LOG.debug(strings[100]);
		} catch (Exception e) {
			LOG.error(strings[101], e);
			return;
		}
	}
	// **************************************
	// Getters & Setters
	// **************************************

	public boolean isFailover() {
		return this.failover;
	}
	/**
	 * This is the configured role. isWorkingAsPrimary reports the current role, which is kept in
	 * workingAsFailover.
	 */
	public boolean isPrimary() {
		return !this.failover;
	}
	public boolean isWorkingAsFailover() {
		return this.workingAsFailover;
	}
	public boolean isWorkingAsPrimary() {
		return !this.workingAsFailover;
	}
	public String getServiceId() {
		return serviceId;
	}

    private boolean checked;
    private boolean mustRecover;

    /**
     * Assigns the raw SQL fields read later by cleanUpStaleRows and deleteSelectedRows, then
     * prepares the cached statements: most on connection, the segment group on connectionSoS.
     * Running it again after pullData replaces every field with statements on the new connections.
     */
    private void createPreparedStatements()
        throws SQLException
    {
        _157 = strings[221];
        selectStaleRowsSql = strings[282];
        _161 = strings[275];
        _162 = strings[264];
        _163 = strings[192];
        _164 = strings[224];
        selectRowsToDeleteSql = strings[212];
        deleteRowByIdSql = strings[184];
        _158 = strings[304];
        retrieveAccountModeStmt = connection.prepareStatement(strings[205]);
        retrieveAccountModeByOrderKeyStmt = connection.prepareStatement(strings[242]);
        checkOrderExistsStmt = connection.prepareStatement(strings[222]);
        insertCmdStmt = connection.prepareStatement(strings[279]);
        updateCmdStmt = connection.prepareStatement(strings[188]);
        insertDelayedStmt = connection.prepareStatement(strings[249]);
        updateDelayedStmt = connection.prepareStatement(strings[216]);
        insertGrillErrorStmt = connection.prepareStatement(strings[255]);
        updateGrillErrorStmt = connection.prepareStatement(strings[269]);
        retrievePictureByOrderKeyStmt = connection.prepareStatement(strings[211]);
        updateDelayedMultiOrderStmt = connection.prepareStatement(strings[208]);
        removeDelayedOrderStmt = connection.prepareStatement(strings[246]);
        removeGrillErrorsOlderThanStmt = connection.prepareStatement(strings[289]);
        resetDelayedCmdsIdStmt = connection.prepareStatement(strings[276]);
        removeCmdsOlderThanStmt = connection.prepareStatement(strings[252]);
        removeDetailsOlderThanStmt = connection.prepareStatement(strings[193]);
        insertParkingLocationStmt = connection.prepareStatement(strings[247]);
        countCmdStmt = connection.prepareStatement(strings[245]);
        countDelayedStmt = connection.prepareStatement(strings[303]);
        countGrillErrorStmt = connection.prepareStatement(strings[256]);
        retrieveRoutedCmdStmt = connection.prepareStatement(strings[228]);
        retrieveRoutedCmdsStmt = connection.prepareStatement(strings[234]);
        retrieveSeqNoForOrderKeyStmt = connection.prepareStatement(strings[238]);
        retrieveStoredCmdStmt = connection.prepareStatement(strings[290]);
        retrieveStoredCmdByOrderKeyStmt = connection.prepareStatement(strings[283]);
        retrieveStoredCmdByDayStmt = connection.prepareStatement(strings[235]);
        retrieveStoredCmdByBoothStmt = connection.prepareStatement(strings[215]);
        retrieveDelayedOrderStmt = connection.prepareStatement(strings[244]);
        retrieveGrillErrorStmt = connection.prepareStatement(strings[206]);
        retrieveOrderInfoStmt = connection.prepareStatement(strings[272]);
        retrieveInfoStmt = connection.prepareStatement(strings[230]);
        retrieveRoutedInfoStmt = connection.prepareStatement(strings[227]);
        retrieveDelayedInfoStmt = connection.prepareStatement(strings[226]);
        retrieveInfoSortedByTandemStmt = connection.prepareStatement(strings[197]);
        retrieveInfoSortedByLastTandemStmt = connection.prepareStatement(strings[248]);
        retrieveRoutedInfoSortedByTandemStmt = connection.prepareStatement(strings[200]);
        removeOldMobileDTStmt = connection.prepareStatement(strings[308]);
        retrieveSeqNoAndQUEForKeyStmt = connection.prepareStatement(strings[198]);
        resetDelayedMultiOrderCmdsIdStmt = connection.prepareStatement(strings[298]);
        removeOldMobileDTCheckStmt = connection.prepareStatement(strings[302]);
        _124 = connection.prepareStatement(strings[287]);
        retrieveRoutedCmdByDestinationStmt = connection.prepareStatement(strings[267]);
        retrieveInfoByStatusStmt = connection.prepareStatement(strings[273]);
        retrieveRoutedInfoByStatusStmt = connection.prepareStatement(strings[181]);
        retrieveInfoByStatusSortedStmt = connection.prepareStatement(strings[307]);
        retrieveInfoExceptMobileAndStatusStmt = connection.prepareStatement(strings[203]);
        retrieveInfoOlderThanStmt = connection.prepareStatement(strings[219]);
        retrieveInfoByMajorStmt = connection.prepareStatement(strings[294]);
        retrieveInfoByMajorAndQueueStmt = connection.prepareStatement(strings[213]);
        retrieveInfoByMobileAndQueueStmt = connection.prepareStatement(strings[299]);
        retrieveInfoByMobileStatusAndLocationAndQueueStmt = connection.prepareStatement(strings[278]);
        retrieveLastMajorStmt = connection.prepareStatement(strings[301]);
        retrieveLastMinorStmt = connection.prepareStatement(strings[263]);
        _72 = connection.prepareStatement(strings[277]);
        _73 = connection.prepareStatement(strings[182]);
        // These statements use connectionSoS, so they can only run against the aux database.
        // Moving one to connection changes which database it runs against.
        insertSegmentStmt = connectionSoS.prepareStatement(strings[202]);
        updateSegmentStmt = connectionSoS.prepareStatement(strings[300]);
        retrieveSegmentStmt = connectionSoS.prepareStatement(strings[239]);
        retrieveSegmentMinorStmt = connectionSoS.prepareStatement(strings[231]);
        retrieveDaySegmentsStmt = connectionSoS.prepareStatement(strings[229]);
        insertSegmentDetailStmt = connectionSoS.prepareStatement(strings[190]);
        updateSegmentDetailStmt = connectionSoS.prepareStatement(strings[260]);
        retrieveSegmentDetailStmt = connectionSoS.prepareStatement(strings[254]);
        retrieveSegmentDetailMinorStmt = connectionSoS.prepareStatement(strings[280]);
        retrieveDaySegmentsDetailStmt = connectionSoS.prepareStatement(strings[251]);
        retrieveSinceDateStmt = connectionSoS.prepareStatement(strings[286]);
        // From here on every statement is prepared on connection again: the repository, sequence,
        // config, invoice, picture and RTM groups all live in the main database.
        insertRepositoryStmt = connection.prepareStatement(strings[253]);
        updateRepositoryStmt = connection.prepareStatement(strings[207]);
        retrieveRepositoryStmt = connection.prepareStatement(strings[236]);
        selectSeqNoStmt = connection.prepareStatement(strings[261]);
        insertSeqNoStmt = connection.prepareStatement(strings[189]);
        updateSeqNoStmt = connection.prepareStatement(strings[195]);
        resetSeqNoStmt = connection.prepareStatement(strings[191]);
        updateParkingLocationStmt = connection.prepareStatement(strings[186]);
        hasNotProcessedFOEOrdersStmt = connection.prepareStatement(strings[306]);
        removePictureStmt = connection.prepareStatement(strings[233]);
        retrievePictureStmt = connection.prepareStatement(strings[293]);
        _103 = connection.prepareStatement(strings[288]);
        countDelayedMultiOrderStmt = connection.prepareStatement(strings[199]);
        removePicturesOlderThanStmt = connection.prepareStatement(strings[218]);
        insertDelayedMultiOrderStmt = connection.prepareStatement(strings[180]);
        retrieveDelayedMultiOrderInfoStmt = connection.prepareStatement(strings[262]);
        updateHaltedInvoiceStmt = connection.prepareStatement(strings[187]);
        removeInvoiceStmt = connection.prepareStatement(strings[259]);
        removeHaltedInvoiceStmt = connection.prepareStatement(strings[210]);
        retrieveInvoiceStmt = connection.prepareStatement(strings[274]);
        retrieveHaltedInvoicesStmt = connection.prepareStatement(strings[178]);
        retrieveDelayedMultiOrderStmt = connection.prepareStatement(strings[196]);
        removeInvoicesOlderThanStmt = connection.prepareStatement(strings[305]);
        removeCmdBySeqNoStmt = connection.prepareStatement(strings[214]);
        removeDetailsBySeqNoStmt = connection.prepareStatement(strings[241]);
        setAccountModeStmt = connection.prepareStatement(strings[237]);
        _125 = connection.prepareStatement(strings[232]);
        retrieveConfigStmt = connection.prepareStatement(strings[268]);
        updateConfigStmt = connection.prepareStatement(strings[225]);
        insertConfigStmt = connection.prepareStatement(strings[257]);
        removeConfigStmt = connection.prepareStatement(strings[297]);
        removeConfigLikeStmt = connection.prepareStatement(strings[281]);
        retrieveLotStmt = connection.prepareStatement(strings[285]);
        retrieveMultiOrderInfoSortedByTandemStmt = connection.prepareStatement(strings[292]);
        retrieveSeqNoForMultiOrderKeyStmt = connection.prepareStatement(strings[296]);
        retrieveDelayedMultiOrderCmdStmt = connection.prepareStatement(strings[265]);
        removeDelayedMultiOrderStmt = connection.prepareStatement(strings[209]);
        retrieveLotRowsStmt = connection.prepareStatement(strings[201]);
        saveSosStmt = connection.prepareStatement(strings[204]);
        _138 = connection.prepareStatement(strings[177]);
        removeOldMobileCmdsStmt = connection.prepareStatement(strings[194]);
        _140 = connection.prepareStatement(strings[258]);
        removeCmdsOlderThanCheckStmt = connection.prepareStatement(strings[250]);
        removeCollectedCheckStmt = connection.prepareStatement(strings[266]);
        saveRtmStoredComponentStmt = connection.prepareStatement(strings[271]);
        recoverRtmStoredComponentsStmt = connection.prepareStatement(strings[295]);
        updateRtmStoredComponentStmt = connection.prepareStatement(strings[309]);
        getAvailableMvpRtmOrderStmt = connection.prepareStatement(strings[284]);
        updateRtmRoutedOrderStmt = connection.prepareStatement(strings[217]);
        getRtmOrdersToRemoveStmt = connection.prepareStatement(strings[223]);
        saveRtmRoutedOrderStmt = connection.prepareStatement(strings[185]);
        getNotServedRtmOrderQuantityStmt = connection.prepareStatement(strings[243]);
        getRtmOrderByIdStmt = connection.prepareStatement(strings[220]);
        removeRtmRoutedOrderStmt = connection.prepareStatement(strings[270]);
        isFixedRtmOrderAvailableStmt = connection.prepareStatement(strings[291]);
        getRtmOrdersByDestinationStmt = connection.prepareStatement(strings[183]);
        removeRtmStoredComponentsOlderThanStmt = connection.prepareStatement(strings[179]);
        getNonFixedRtmOrderIdsOlderThanStmt = connection.prepareStatement(strings[240]);
    }
    /**
     * A table counts as present when getColumns with a null column pattern returns any row. A
     * missing table is created from its DDL; an existing one is upgraded by its helper, and with
     * QueueInfo._0_2 zero the helpers run only for existing tables. A count check and finishSetup
     * close the sequence.
     */
    private void ensureSchema()
        throws SQLException
    {
        int queueFlag = QueueInfo._0_2;
        // The name is used as a metadata pattern, so it must match the case in which the database
        // stores table names.
        if (!connection.getMetaData().getColumns(null, null, strings[29], null).next())
        {
            statement.executeUpdate(strings[462]);
            if (queueFlag != 0)
            {
                ensureRelTable1(statement);
            }
        } else
        {
            ensureRelTable1(statement);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[27], null).next())
        {
            statement.executeUpdate(strings[455]);
            if (queueFlag != 0)
            {
                migrateOrderStates(statement);
            }
        } else
        {
            migrateOrderStates(statement);
        }
        // The aux tables are checked and created through connectionSoS and statementSoS.
        if (!connectionSoS.getMetaData().getColumns(null, null, strings[18], null).next())
        {
            statementSoS.executeUpdate(strings[465]);
            if (queueFlag != 0)
            {
                ensureIndexAndColumn(statementSoS);
            }
        } else
        {
            ensureIndexAndColumn(statementSoS);
        }
        if (!connectionSoS.getMetaData().getColumns(null, null, strings[158], null).next())
        {
            statementSoS.executeUpdate(strings[452]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[166], null).next())
        {
            statement.executeUpdate(strings[447]);
            if (queueFlag != 0)
            {
                ensureColumn166(statement);
            }
        } else
        {
            ensureColumn166(statement);
        }
        // These tables are only created when missing; no column upgrade runs for them here.
        if (!connection.getMetaData().getColumns(null, null, strings[154], null).next())
        {
            statement.executeUpdate(strings[451]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[167], null).next())
        {
            statement.executeUpdate(strings[463]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[157], null).next())
        {
            statement.executeUpdate(strings[453]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[164], null).next())
        {
            statement.executeUpdate(strings[459]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[161], null).next())
        {
            statement.executeUpdate(strings[457]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[159], null).next())
        {
            statement.executeUpdate(strings[448]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[461], null).next())
        {
            statement.executeUpdate(strings[450]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[155], null).next())
        {
            statement.executeUpdate(strings[464]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[165], null).next())
        {
            statement.executeUpdate(strings[454]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[162], null).next())
        {
            statement.executeUpdate(strings[449]);
        }
        java.sql.ResultSet countDetails = statement.executeQuery(strings[460]);
        // With no row, strings[456] runs and, with QueueInfo._0_2 zero, setup finishes at once, so
        // column 1 is never read from an empty result.
        if (!countDetails.next())
        {
            statement.executeUpdate(strings[456]);
            if (queueFlag == 0)
            {
                finishSetup();
                return;
            }
        }
        // 0x3b9aca00 is 1,000,000,000, the same value as MAX_SEQUENCE; a count at or above it runs
        // strings[458].
        if (countDetails.getInt(1) >= 0x3b9aca00)
        {
            statement.executeUpdate(strings[458]);
        }
        finishSetup();
    }
    /**
     * Hands column 1 of strings[398] from the aux database to HsqlTrigger.setCountDetails, then
     * runs five statements in fixed order: strings[399] on main, then strings[396], strings[400],
     * strings[397] and strings[401] on aux. Failures of strings[396] and strings[397] are ignored,
     * so the next step always runs.
     */
    private void finishSetup()
        throws SQLException
    {
        java.sql.ResultSet maxId = statementSoS.executeQuery(strings[398]);
        maxId.next();
        HsqlTrigger.setCountDetails(maxId.getInt(1));
        statement.executeUpdate(strings[399]);
        try
        {
            statementSoS.executeUpdate(strings[396]);
        }
        catch(Exception ex) { }
        statementSoS.executeUpdate(strings[400]);
        try
        {
            statementSoS.executeUpdate(strings[397]);
        }
        catch(Exception ex) { }
        statementSoS.executeUpdate(strings[401]);
    }
    /**
     * Adds index strings[14] to aux table strings[18] when getIndexInfo lists no index of that
     * name (column 6 of that result is the index name), then runs strings[15] when column
     * strings[17] is of type DATE (column 5 of getColumns is the SQL type). The parameter hides
     * the field of the same name.
     */
    private void ensureIndexAndColumn(Statement statementSoS)
        throws SQLException
    {
        java.sql.ResultSet indexRs = connectionSoS.getMetaData().getIndexInfo(null, null, strings[18], false, false);
        boolean containsIndexId = false;
        while (indexRs.next()) 
        {
            if (strings[14].equals(indexRs.getString(6)))
            {
                containsIndexId = true;
                break;
            }
        }
        indexRs.close();
        if (!containsIndexId)
        {
            statementSoS.executeUpdate(strings[16]);
        }
        // This metadata lookup goes through connectionSoS, where the table is created and altered.
        java.sql.ResultSet typeRs2 = connectionSoS.getMetaData().getColumns(null, null, strings[18], strings[17]);
        if (typeRs2.next())
        {
            if (typeRs2.getInt(5) == java.sql.Types.DATE)
            {
                statementSoS.executeUpdate(strings[15]);
            }
        }
    }
    /**
     * Adds any of eight columns missing from strings[29], each with its own statement, then makes
     * sure the index strings[315] and the unique index strings[328] exist, creating each missing
     * one. Metadata comes from field connection and DDL goes through the parameter, so callers
     * must pass the main statement.
     */
    private void ensureRelTable1(Statement statement)
        throws SQLException
    {
        if (!connection.getMetaData().getColumns(null, null, strings[29], strings[319]).next())
        {
            statement.executeUpdate(strings[313]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[29], strings[317]).next())
        {
            statement.executeUpdate(strings[330]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[29], strings[174]).next())
        {
            statement.executeUpdate(strings[321]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[29], strings[316]).next())
        {
            statement.executeUpdate(strings[324]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[29], strings[323]).next())
        {
            statement.executeUpdate(strings[318]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[29], strings[322]).next())
        {
            statement.executeUpdate(strings[325]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[29], strings[310]).next())
        {
            statement.executeUpdate(strings[320]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[29], strings[314]).next())
        {
            statement.executeUpdate(strings[329]);
        }
        java.sql.ResultSet indexInfo = connection.getMetaData().getIndexInfo(null, null, strings[29], false, false);
        boolean primaryKeySet = false;
        boolean uniqueIndex = false;
        // Finding either index logs a warning too; with QueueInfo._0_2 zero the whole index list
        // is scanned.
        while (indexInfo.next()) 
        {
            if (strings[315].equals(indexInfo.getString(6)))
            {
                LOG.warn(strings[326]);
                primaryKeySet = true;
            }
            if (strings[328].equals(indexInfo.getString(6)))
            {
                LOG.warn(strings[332]);
                uniqueIndex = true;
                if (QueueInfo._0_2 != 0)
                {
                    break;
                }
            }
        }
        indexInfo.close();
        if (!primaryKeySet)
        {
            statement.executeUpdate(strings[327]);
            LOG.warn(strings[331]);
        }
        if (!uniqueIndex)
        {
            statement.executeUpdate(strings[311]);
            LOG.warn(strings[312]);
        }
    }
    /**
     * When strings[27] lacks column strings[529], adds it and fills each row with the order state
     * of the command deserialized from that row. Column strings[176] is filled the same way with
     * the tandem. Then columns strings[319] and strings[174] are added if missing and the index
     * strings[537] is created if absent. Per-row progress goes to System.out, not LOG.
     */
    private void migrateOrderStates(Statement statement)
        throws SQLException
    {
        int queueFlag = QueueInfo._0_2;
        if (!connection.getMetaData().getColumns(null, null, strings[27], strings[529]).next())
        {
            statement.executeUpdate(strings[538]);
            java.sql.PreparedStatement updateOrderStateStmt = connection.prepareStatement(strings[528]);
            java.sql.ResultSet orderRs = statement.executeQuery(strings[541]);
            do
            {
                if (!orderRs.next())
                {
                    break;
                }
                updateOrderStateStmt.setInt(1, readProductionCmd(orderRs).getOrder().getOrderState());
                updateOrderStateStmt.setInt(2, orderRs.getInt(1));
                // A row counts as updated when execute() returns false (an update count, not a
                // result set) and that count is 1; it prints strings[531], any other outcome
                // prints strings[540]. With QueueInfo._0_2 zero every row is visited.
                if (!updateOrderStateStmt.execute() && updateOrderStateStmt.getUpdateCount() == 1)
                {
                    System.out.println(strings[539] + orderRs.getInt(1) + strings[531]);
                    if (queueFlag == 0)
                    {
                        continue;
                    }
                }
                System.out.println(strings[539] + orderRs.getInt(1) + strings[540]);
                if (queueFlag != 0)
                {
                    break;
                }
            } while (true);
            orderRs.close();
            updateOrderStateStmt.close();
        }
        if (!connection.getMetaData().getColumns(null, null, strings[27], strings[319]).next())
        {
            statement.executeUpdate(strings[536]);
        }
        if (!connection.getMetaData().getColumns(null, null, strings[27], strings[176]).next())
        {
            statement.executeUpdate(strings[530]);
            java.sql.PreparedStatement updateTandemStmt = connection.prepareStatement(strings[543]);
            // Same source query as the state migration, read again from the start.
            java.sql.ResultSet orderRs = statement.executeQuery(strings[541]);
            do
            {
                if (!orderRs.next())
                {
                    break;
                }
                try
                {
                    updateTandemStmt.setLong(1, readProductionCmd(orderRs).getOrder().getTandem());
                    updateTandemStmt.setInt(2, orderRs.getInt(1));
                    if (!updateTandemStmt.execute() && updateTandemStmt.getUpdateCount() == 1)
                    {
                        System.out.println(strings[539] + orderRs.getInt(1) + strings[531]);
                        if (queueFlag == 0)
                        {
                            continue;
                        }
                    }
                    System.out.println(strings[539] + orderRs.getInt(1) + strings[540]);
                    continue;
                }
                catch(Exception e)
                {
                    LOG.warn(strings[535]);
                    if (queueFlag == 0)
                    {
                        continue;
                    }
                }
                break;
            } while (true);
            orderRs.close();
            updateTandemStmt.close();
        }
        if (!connection.getMetaData().getColumns(null, null, strings[27], strings[174]).next())
        {
            statement.executeUpdate(strings[533]);
        }
        java.sql.ResultSet indexRs = connection.getMetaData().getIndexInfo(null, null, strings[27], false, false);
        boolean primaryIndexSet = false;
        while (indexRs.next()) 
        {
            if (strings[537].equals(indexRs.getString(6)))
            {
                LOG.warn(strings[542]);
                primaryIndexSet = true;
                break;
            }
        }
        indexRs.close();
        if (!primaryIndexSet)
        {
            statement.executeUpdate(strings[532]);
            LOG.warn(strings[534]);
        }
    }
    /**
     * Single-column upgrade for strings[166], run by ensureSchema.
     */
    private void ensureColumn166(Statement statement)
        throws SQLException
    {
        if (!connection.getMetaData().getColumns(null, null, strings[166], strings[386]).next())
        {
            statement.executeUpdate(strings[385]);
        }
    }
    /**
     * Same check for column strings[12] of strings[159].
     */
    private void ensureColumn159(Statement statement)
        throws SQLException
    {
        if (!connection.getMetaData().getColumns(null, null, strings[159], strings[12]).next())
        {
            statement.executeUpdate(strings[423]);
        }
    }
    /**
     * Size in bytes of the main data file, 0 when the file does not exist.
     */
    private long databaseFileSize()
    {
        File file = new File(dbPath + DB_NAME + strings[23]);
        return file.length();
    }
    /**
     * Stores the whole object in parameter 1 keyed by order key. SQL errors are logged rather than
     * thrown, and notifyHasChanges is not called.
     */
    public void updateRtmStoredComponent(RtmStoredComponents rtmComponents)
    {
        try
        {
            updateRtmStoredComponentStmt.setObject(1, rtmComponents);
            updateRtmStoredComponentStmt.setString(2, rtmComponents.getOrderKey());
            updateRtmStoredComponentStmt.executeUpdate();
        }
        catch(SQLException e)
        {
            LOG.error(strings[425] + rtmComponents.getOrderKey(), e);
        }
    }
    /**
     * Inserts with the key first and the object second, the reverse of the update's parameter
     * order. Errors are only logged.
     */
    public void saveRtmStoredComponent(RtmStoredComponents rtmComponents)
    {
        try
        {
            saveRtmStoredComponentStmt.setString(1, rtmComponents.getOrderKey());
            saveRtmStoredComponentStmt.setObject(2, rtmComponents);
            saveRtmStoredComponentStmt.executeUpdate();
        }
        catch(SQLException e)
        {
            LOG.error(strings[544] + rtmComponents.getOrderKey(), e);
        }
    }
    /**
     * Returns the object in column 1 of the first row, or null when there is no row or the query
     * fails.
     */
    public RtmStoredComponents recoverRtmStoredComponents(String orderKey)
    {
        try
        {
            recoverRtmStoredComponentsStmt.setString(1, orderKey);
            java.sql.ResultSet recoverySet = recoverRtmStoredComponentsStmt.executeQuery();
            if (!recoverySet.next())
            {
                return null;
            } else
            {
                return (RtmStoredComponents)recoverySet.getObject(1);
            }
        }
        catch(SQLException e)
        {
            LOG.error(strings[90] + orderKey, e);
            return null;
        }
    }

    /**
     * Walks rows matching product code, STATUS_INITIATED and the ingredient list text in query
     * order and returns the first whose destination is in filteredDestinations, with its id taken
     * from column 2. Null when none matches or on an SQL error; unlike the other RTM methods it
     * does not lock its statement.
     */
    public RtmRoutedOrder getAvailableMvpRtmOrderToRemove(RtmMainComponent rtmComponent, List filteredDestinations) {
        try {
            selectIndexGuard();
            getAvailableMvpRtmOrderStmt.setInt(1, rtmComponent.getProductCode());
            getAvailableMvpRtmOrderStmt.setInt(2, RtmRoutedOrder.STATUS_INITIATED);
            getAvailableMvpRtmOrderStmt.setString(3, rtmComponent.getIngredientListAsString());
            ResultSet rs = getAvailableMvpRtmOrderStmt.executeQuery();
            while (rs.next()) {
                RtmRoutedOrder rtmOrder = (RtmRoutedOrder) rs.getObject(1);
                rtmOrder.setId(rs.getInt(2));
                if (filteredDestinations.contains(rtmOrder.getDestination()))
                    return rtmOrder;
            }
        } catch (SQLException se) {
            LOG.error(strings[127], se);
        }
        return null;
    }

	/**
	 * Saves the command (insert or update by seqno, originator and destination) with its affected
	 * commands, records the time taken on the command and notifies the synchronizers.
	 */
	public void save(ProductionCmd cmdToSave) throws RecoverableException {
		long start = System.currentTimeMillis();
		try {
			// The lock on countCmdStmt makes the count-then-write of saveCmd, with its recursion,
			// one unit against other callers of save.
			synchronized (countCmdStmt) {
				saveCmd(cmdToSave);
			}
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
		// The measured time includes any wait for the lock.
		cmdToSave.setPpta_persistenceTime(System.currentTimeMillis() - start);
		notifyHasChanges();
	}
	/**
	 * Writes one row per (seqno, originator, destination): zero or no count inserts all seven
	 * columns, otherwise the object, status and tandem are updated. Booth is written only on
	 * insert. Affected commands are then saved depth-first, each with its own count.
	 */
	private void saveCmd(ProductionCmd cmd) throws SQLException {
		int booth;
		Order order = cmd.getOrder();
		ProductionCmd.Header header = cmd.getHeader();
		int seqno = order.getSeqNo();
		String orig = header.getOriginator();
		String dest = header.getDestination();
		int status = order.getOrderState();
		long tandem = order.getTandem();
		countCmdStmt.setInt(1, seqno);
		countCmdStmt.setString(2, orig);
		countCmdStmt.setString(3, dest);
		ResultSet rslt = countCmdStmt.executeQuery();
		if (!rslt.next() || rslt.getInt(1) <= 0) {
			booth = order.getBooth();
			insertCmdStmt.setInt(1, seqno);
			insertCmdStmt.setString(2, orig);
			insertCmdStmt.setString(3, dest);
			insertCmdStmt.setInt(4, status);
			insertCmdStmt.setLong(5, tandem);
			insertCmdStmt.setInt(6, booth);
			insertCmdStmt.setObject(7, cmd);
			insertCmdStmt.executeUpdate();
		} else {
			updateCmdStmt.setObject(1, cmd);
			updateCmdStmt.setInt(2, status);
			updateCmdStmt.setLong(3, tandem);
			updateCmdStmt.setInt(4, seqno);
			updateCmdStmt.setString(5, orig);
			updateCmdStmt.setString(6, dest);
			updateCmdStmt.executeUpdate();
		}
		List affected = cmd.getAffectedCmds();
		if (affected != null) {
			for (Iterator iter = affected.iterator(); iter.hasNext();) {
				ProductionCmd affectedCmd = (ProductionCmd) iter.next();
				saveCmd(affectedCmd);
			}
		}
	}
	/**
	 * Shared pattern of the retrieve methods: fetch the named monitor, lock the cached statement
	 * while binding and executing so concurrent callers do not mix parameters, then read the rows.
	 * Returns the first row's command or null.
	 */
	public ProductionCmd retrieveStoredCmd(int seqno) throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[374]);
			ResultSet rslt;
			synchronized (retrieveStoredCmdStmt) {
				monitor.start();
				retrieveStoredCmdStmt.setInt(1, seqno);
				rslt = retrieveStoredCmdStmt.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				ProductionCmd cmd = readProductionCmd(rslt);
				return cmd;
			} else
				return null;
		} catch (SQLException sqle) {
			throw new PersistenceException(strings[1], sqle);
		}
	}
	/**
	 * Same as retrieveStoredCmd(int), keyed by order key.
	 */
	public ProductionCmd retrieveStoredCmdByOrderKey(String orderKey)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[373]);
			ResultSet rslt;
			synchronized (retrieveStoredCmdByOrderKeyStmt) {
				monitor.start();
				retrieveStoredCmdByOrderKeyStmt.setString(1, orderKey);
				rslt = retrieveStoredCmdByOrderKeyStmt.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				ProductionCmd cmd = readProductionCmd(rslt);
				return cmd;
			} else
				return null;
		} catch (SQLException sqle) {
			throw new PersistenceException(strings[1], sqle);
		}
	}
	/**
	 * Looks up the delayed multi-order command by minor; first row or null.
	 */
	public ProductionCmd retrieveDelayedMultiOrderCmd(int minor)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[395]);
			ResultSet rslt;
			synchronized (retrieveDelayedMultiOrderCmdStmt) {
				monitor.start();
				retrieveDelayedMultiOrderCmdStmt.setInt(1, minor);
				rslt = retrieveDelayedMultiOrderCmdStmt.executeQuery();
				monitor.stop();
			}
			monitor.stop();
			if (rslt.next()) {
				ProductionCmd cmd = readProductionCmd(rslt);
				return cmd;
			} else
				return null;
		} catch (SQLException sqle) {
			throw new PersistenceException(strings[1], sqle);
		}
	}
	/**
	 * businessday is bound as a java.sql.Date built from its milliseconds. A second matching row
	 * is logged with businessday, boothId and seqno, and the first command is still returned.
	 */
	public ProductionCmd retrieveStoredCmd(java.util.Date businessday,
			String boothId, int minor, int seqno) throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[387]);
			ResultSet rslt;
			synchronized (retrieveStoredCmdByDayStmt) {
				monitor.start();
				retrieveStoredCmdByDayStmt
						.setDate(1, new java.sql.Date(businessday.getTime()));
				retrieveStoredCmdByDayStmt.setString(2, boothId);
				retrieveStoredCmdByDayStmt.setInt(3, minor);
				retrieveStoredCmdByDayStmt.setInt(4, seqno);
				rslt = retrieveStoredCmdByDayStmt.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				ProductionCmd cmd = readProductionCmd(rslt);
				if (rslt.next()) {
					// the query matched more than one record
					LOG.error(strings[2]
							+ businessday + strings[3] + boothId + strings[3]
							+ seqno + ")");
				}
				return cmd;
			} else
				return null;
		} catch (SQLException sqle) {
			throw new PersistenceException(strings[1], sqle);
		}
	}
	/**
	 * Same duplicate handling as the four-key lookup, keyed by booth and seqno only.
	 */
	public ProductionCmd retrieveStoredCmd(String boothId, int seqno)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[0]);
			ResultSet rslt;
			synchronized (retrieveStoredCmdByBoothStmt) {
				monitor.start();
				retrieveStoredCmdByBoothStmt.setString(1, boothId);
				retrieveStoredCmdByBoothStmt.setInt(2, seqno);
				rslt = retrieveStoredCmdByBoothStmt.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				ProductionCmd cmd = readProductionCmd(rslt);
				if (rslt.next()) {
					// the query matched more than one record
					LOG.error(strings[2]
							+ boothId + strings[3] + seqno + ")");
				}
				return cmd;
			} else
				return null;
		} catch (SQLException sqle) {
			throw new PersistenceException(strings[1], sqle);
		}
	}
	/**
	 * First routed command for the seqno in that queue, or null.
	 */
	public ProductionCmd retrieveRoutedCmd(int seqno, String queue)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[21]);
			ResultSet rslt;
			synchronized (retrieveRoutedCmdStmt) {
				monitor.start();
				retrieveRoutedCmdStmt.setInt(1, seqno);
				retrieveRoutedCmdStmt.setString(2, queue);
				rslt = retrieveRoutedCmdStmt.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				ProductionCmd cmd = readProductionCmd(rslt);
				return cmd;
			} else
				return null;
		} catch (SQLException sqle) {
			throw new PersistenceException(strings[1], sqle);
		}
	}
	/**
	 * Every routed command for the destination; an empty array when none match.
	 */
	public ProductionCmd[] retrieveRoutedCmdByDestination(String dest)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[337]);
			ResultSet rslt;
			synchronized (retrieveRoutedCmdByDestinationStmt) {
				monitor.start();
				retrieveRoutedCmdByDestinationStmt.setString(1, dest);
				rslt = retrieveRoutedCmdByDestinationStmt.executeQuery();
				monitor.stop();
			}
			List list = new LinkedList();
			while (rslt.next()) {
				ProductionCmd cmd = readProductionCmd(rslt);
				list.add(cmd);
			}
			return (ProductionCmd[]) list.toArray(new ProductionCmd[list
					.size()]);
		} catch (SQLException sqle) {
			throw new PersistenceException(strings[1], sqle);
		}
	}
	/**
	 * Every routed command bound with the given status; an empty array when none.
	 */
	public ProductionCmd[] retrieveRoutedCmds(int status)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[349]);
			ResultSet rslt;
			synchronized (retrieveRoutedCmdsStmt) {
				monitor.start();
				retrieveRoutedCmdsStmt.setInt(1, status);
				rslt = retrieveRoutedCmdsStmt.executeQuery();
				monitor.stop();
			}
			List list = new LinkedList();
			while (rslt.next()) {
				ProductionCmd cmd = readProductionCmd(rslt);
				list.add(cmd);
			}
			return (ProductionCmd[]) list.toArray(new ProductionCmd[list
					.size()]);
		} catch (SQLException sqle) {
			throw new PersistenceException(strings[1], sqle);
		}
	}
	/**
	 * Reads the seqno from column 1; -1 means no row.
	 */
	public int retrieveSeqNoForOrderKey(String orderKey)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[569]);
			ResultSet rslt;
			synchronized (retrieveSeqNoForOrderKeyStmt) {
				monitor.start();
				retrieveSeqNoForOrderKeyStmt.setString(1, orderKey);
				rslt = retrieveSeqNoForOrderKeyStmt.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				return rslt.getInt(1);
			}
			return -1;
		} catch (SQLException sqle) {
			throw new PersistenceException(strings[1], sqle);
		}
	}
	/**
	 * Unlike retrieveSeqNoForOrderKey, the seqno comes from the deserialized command rather than a
	 * column; -1 when no row. The monitor is stopped after the lock is released.
	 */
	public int retrieveSeqNoForMultiOrderKey(String orderKey)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[375]);
			ResultSet rslt;
			synchronized (retrieveSeqNoForMultiOrderKeyStmt) {
				monitor.start();
				retrieveSeqNoForMultiOrderKeyStmt.setString(1, orderKey);
				rslt = retrieveSeqNoForMultiOrderKeyStmt.executeQuery();
			}
			monitor.stop();
			if (rslt.next()) {
				ProductionCmd cmd = readProductionCmd(rslt);
				return cmd.getOrder().getSeqNo();
			}
			return -1;
		} catch (SQLException sqle) {
			throw new PersistenceException(strings[1], sqle);
		}
	}
	/**
	 * status is bound twice, as parameters 2 and 3.
	 */
	public QueueInfo[] retrieveInfoByStatusSorted(String queue, int status)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[522]);
			ResultSet rslt;
			synchronized (retrieveInfoByStatusSortedStmt) {
				monitor.start();
				retrieveInfoByStatusSortedStmt.setString(1, queue);
				retrieveInfoByStatusSortedStmt.setInt(2, status);
				retrieveInfoByStatusSortedStmt.setInt(3, status);
				rslt = retrieveInfoByStatusSortedStmt.executeQuery();
				monitor.stop();
			}
			return readInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	/**
	 * readInfosWithAccountMode needs an eleventh integer column in the result.
	 */
	public QueueInfo[] retrieveInfo(String queue) throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[5]);
			ResultSet rslt;
			synchronized (retrieveInfoStmt) {
				monitor.start();
				retrieveInfoStmt.setString(1, queue);
				rslt = retrieveInfoStmt.executeQuery();
				monitor.stop();
			}
			return readInfosWithAccountMode(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	/**
	 * Single info for the seqno, or null when no row matches.
	 */
	public QueueInfo retrieveOrderInfo(int seqNo) throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[488]);
			ResultSet rslt;
			synchronized (retrieveOrderInfoStmt) {
				monitor.start();
				retrieveOrderInfoStmt.setInt(1, seqNo);
				rslt = retrieveOrderInfoStmt.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				QueueInfo info = readInfo(rslt);
				return info;
			} else
				return null;
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}

	}
	/**
	 * status fills both parameters 2 and 3, as in the sorted variant.
	 */
	public QueueInfo[] retrieveInfoByStatus(String queue, int status)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[96]);
			ResultSet rslt;
			synchronized (retrieveInfoByStatusStmt) {
				monitor.start();
				retrieveInfoByStatusStmt.setString(1, queue);
				retrieveInfoByStatusStmt.setInt(2, status);
				retrieveInfoByStatusStmt.setInt(3, status);
				rslt = retrieveInfoByStatusStmt.executeQuery();
				monitor.stop();
			}
			return readInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	/**
	 * Reuses retrieveInfoByStatusStmt, binding 0 as parameter 3 where retrieveInfoByStatus repeats
	 * the status; the selection then follows strings[273] with those values.
	 */
	public QueueInfo[] retrieveInfoExceptStatus(String queue,
			int statusExcept) throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[339]);
			ResultSet rslt;
			synchronized (retrieveInfoByStatusStmt) {
				monitor.start();
				retrieveInfoByStatusStmt.setString(1, queue);
				retrieveInfoByStatusStmt.setInt(2, statusExcept);
				retrieveInfoByStatusStmt.setInt(3, 0);
				rslt = retrieveInfoByStatusStmt.executeQuery();
				monitor.stop();
			}
			return readInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	/**
	 * The routed counterpart of retrieveInfoExceptStatus, with 0 as parameter 3; rows are read by
	 * column name.
	 */
	public QueueInfo[] retrieveRoutedInfoExceptStatus(
			String queue, int statusExcept) throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[371]);
			ResultSet rslt;
			synchronized (retrieveRoutedInfoByStatusStmt) {
				monitor.start();
				retrieveRoutedInfoByStatusStmt.setString(1, queue);
				retrieveRoutedInfoByStatusStmt.setInt(2, statusExcept);
				retrieveRoutedInfoByStatusStmt.setInt(3, 0);
				rslt = retrieveRoutedInfoByStatusStmt.executeQuery();
				monitor.stop();
			}
			return readRoutedInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	/**
	 * The result must have a twelfth column, which readInfoWithMobileStatus reads.
	 */
	public QueueInfo[] retrieveInfoExceptMobileAndStatus(String queue,
			int statusExcept) throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[409]);
			ResultSet rslt;
			synchronized (retrieveInfoExceptMobileAndStatusStmt) {
				monitor.start();
				retrieveInfoExceptMobileAndStatusStmt.setString(1, queue);
				retrieveInfoExceptMobileAndStatusStmt.setInt(2, statusExcept);
				retrieveInfoExceptMobileAndStatusStmt.setInt(3, 0);
				rslt = retrieveInfoExceptMobileAndStatusStmt.executeQuery();
				monitor.stop();
			}
			return readInfosWithMobileStatus(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	/**
	 * All infos for the major, in whatever order strings[294] returns them.
	 */
	public QueueInfo[] retrieveInfoByMajor(int major)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[411]);
			ResultSet rslt;
			synchronized (retrieveInfoByMajorStmt) {
				monitor.start();
				retrieveInfoByMajorStmt.setInt(1, major);
				rslt = retrieveInfoByMajorStmt.executeQuery();
				monitor.stop();
			}
			return readInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	public QueueInfo[] retrieveInfoByMajorAndQueue(int major, String queue)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[476]);
			ResultSet rslt;
			synchronized (retrieveInfoByMajorAndQueueStmt) {
				monitor.start();
				retrieveInfoByMajorAndQueueStmt.setInt(1, major);
				retrieveInfoByMajorAndQueueStmt.setString(2, queue);
				rslt = retrieveInfoByMajorAndQueueStmt.executeQuery();
				monitor.stop();
			}
			return readInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	public QueueInfo[] retrieveInfoByMobileAndQueue(String mobile, String queue)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[393]);
			ResultSet rslt;
			synchronized (retrieveInfoByMobileAndQueueStmt) {
				monitor.start();
				retrieveInfoByMobileAndQueueStmt.setString(1, mobile);
				retrieveInfoByMobileAndQueueStmt.setString(2, queue);
				rslt = retrieveInfoByMobileAndQueueStmt.executeQuery();
				monitor.stop();
			}
			return readInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	/**
	 * Binds mobile, status and location as strings 1 to 3; no queue value is bound.
	 */
	public QueueInfo[] retrieveInfoByMobileStatusAndLocationAndQueue(
			String mobile, String status, String location)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[139]);
			ResultSet rslt;
			synchronized (retrieveInfoByMobileStatusAndLocationAndQueueStmt) {
				monitor.start();
				retrieveInfoByMobileStatusAndLocationAndQueueStmt.setString(1, mobile);
				retrieveInfoByMobileStatusAndLocationAndQueueStmt.setString(2, status);
				retrieveInfoByMobileStatusAndLocationAndQueueStmt
						.setString(3, location);
				rslt = retrieveInfoByMobileStatusAndLocationAndQueueStmt.executeQuery();
				monitor.stop();
			}
			return readInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	/**
	 * Reads four columns by name into the positions readInfoFromCmd fills with seqno, tandem,
	 * booth and destination; the other fields are null, -1 or 0.
	 */
	private QueueInfo[] readRoutedInfos(ResultSet rslt) throws SQLException {
		List list = new LinkedList();
		while (rslt.next()) {
			QueueInfo info = new QueueInfo(rslt.getInt(strings[173]), null, -1, -1,
					null, null, null, rslt.getLong(strings[176]),
					rslt.getInt(strings[174]), rslt.getString(strings[175]), 0, null);
			list.add(info);
		}
		return (QueueInfo[]) list.toArray(new QueueInfo[list.size()]);
	}
	/**
	 * Empty array when the result has no rows.
	 */
	private QueueInfo[] readInfos(ResultSet rslt) throws SQLException {
		List list = new LinkedList();
		while (rslt.next()) {
			QueueInfo info = readInfo(rslt);
			list.add(info);
		}
		return (QueueInfo[]) list.toArray(new QueueInfo[list.size()]);
	}
	private QueueInfo[] readInfosFromCmds(ResultSet rslt) throws SQLException {
		List list = new LinkedList();
		while (rslt.next()) {
			QueueInfo info = readInfoFromCmd(rslt);
			list.add(info);
		}
		return (QueueInfo[]) list.toArray(new QueueInfo[list.size()]);

	}
	private QueueInfo[] readInfosWithMobileStatus(ResultSet rslt)
			throws SQLException {
		List list = new LinkedList();
		while (rslt.next()) {
			QueueInfo info = readInfoWithMobileStatus(rslt);
			list.add(info);
		}
		return (QueueInfo[]) list.toArray(new QueueInfo[list.size()]);
	}
	/**
	 * Columns are read by position into the same slots readInfoFromCmd fills from the command;
	 * column 2 must not be NULL, since getTime() is called on it directly.
	 */
	private QueueInfo readInfo(ResultSet rslt) throws SQLException {
		QueueInfo info = new QueueInfo(rslt.getInt(1), new java.util.Date(rslt
				.getDate(2).getTime()), rslt.getInt(3), rslt.getInt(4), rslt
				.getString(5), rslt.getString(6), rslt.getString(7), rslt
				.getLong(8), rslt.getInt(9), rslt.getString(10), 0, null);
		return info;
	}
	/**
	 * The info is built from the deserialized command rather than from columns, so any row layout
	 * readProductionCmd accepts works here.
	 */
	private QueueInfo readInfoFromCmd(ResultSet rslt) throws SQLException {
		ProductionCmd cmd = readProductionCmd(rslt);
		Order order = cmd.getOrder();

		QueueInfo info = new QueueInfo(order.getSeqNo(), new java.util.Date(
				cmd.getHeader().getBusinessDay().getTime()), order.getMajor(),
				order.getMinor(), order.getOrderTotalAmount().toString(), order
						.getOrderKey(),
				cmd.getHeader().getOriginator(), order.getTandem(), order
						.getBooth(), cmd.getHeader().getDestination(), 0, null);
		return info;
	}
	/**
	 * This reads the same ten columns as readInfo, skips column 11 (passing 0) and takes column 12 as
	 * the last value.
	 */
	private QueueInfo readInfoWithMobileStatus(ResultSet rslt) throws SQLException {
		QueueInfo info = new QueueInfo(rslt.getInt(1), new java.util.Date(rslt
				.getDate(2).getTime()), rslt.getInt(3), rslt.getInt(4), rslt
				.getString(5), rslt.getString(6), rslt.getString(7), rslt
				.getLong(8), rslt.getInt(9), rslt.getString(10), 0, rslt
				.getString(12));
		return info;
	}
	/**
	 * Unlike readInfo, this reads column 11 into the eleventh argument and leaves the last one null.
	 */
	private QueueInfo[] readInfosWithAccountMode(ResultSet rslt) throws SQLException {
		List list = new LinkedList();
		while (rslt.next()) {
			QueueInfo info = new QueueInfo(rslt.getInt(1), new java.util.Date(rslt
					.getDate(2).getTime()), rslt.getInt(3), rslt.getInt(4), rslt
					.getString(5), rslt.getString(6), rslt.getString(7), rslt
					.getLong(8), rslt.getInt(9), rslt.getString(10), rslt.getInt(11),
					null);
			list.add(info);
		}
		return (QueueInfo[]) list.toArray(new QueueInfo[list.size()]);
	}
	/**
	 * Errors use strings[133] with the queue as argument instead of strings[1].
	 */
	public QueueInfo[] retrieveRoutedInfo(String queue)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[424]);
			ResultSet rslt;
			synchronized (retrieveRoutedInfoStmt) {
				monitor.start();
				retrieveRoutedInfoStmt.setString(1, queue);
				rslt = retrieveRoutedInfoStmt.executeQuery();
				monitor.stop();
			}
			return readRoutedInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[133], e, new String[] { queue });
		}
	}
	/**
	 * The same binding as retrieveRoutedInfoExceptStatus(queue, 1024).
	 */
	public QueueInfo[] retrieveRoutedInfoNonServed(String queue)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[132]);
			ResultSet rslt;
			synchronized (retrieveRoutedInfoByStatusStmt) {
				monitor.start();
				retrieveRoutedInfoByStatusStmt.setString(1, queue);
				retrieveRoutedInfoByStatusStmt.setInt(2, 1024);
				retrieveRoutedInfoByStatusStmt.setInt(3, 0);
				rslt = retrieveRoutedInfoByStatusStmt.executeQuery();
				monitor.stop();
			}
			return readRoutedInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[133], e, new String[] { queue });
		}
	}
	public QueueInfo[] retrieveRoutedInfoByStatus(String queue, int status)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[394]);
			ResultSet rslt;
			synchronized (retrieveRoutedInfoByStatusStmt) {
				monitor.start();
				retrieveRoutedInfoByStatusStmt.setString(1, queue);
				retrieveRoutedInfoByStatusStmt.setInt(2, status);
				retrieveRoutedInfoByStatusStmt.setInt(3, status);
				rslt = retrieveRoutedInfoByStatusStmt.executeQuery();
				monitor.stop();
			}
			return readRoutedInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[133], e, new String[] { queue });
		}
	}
	/**
	 * Binds queue and status only; rows come back in the statement's own order.
	 */
	public QueueInfo[] retrieveRoutedInfoSortedByTandem(String queue,
			int status) throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[372]);
			ResultSet rslt;
			synchronized (retrieveRoutedInfoSortedByTandemStmt) {
				monitor.start();
				retrieveRoutedInfoSortedByTandemStmt.setString(1, queue);
				retrieveRoutedInfoSortedByTandemStmt.setInt(2, status);
				rslt = retrieveRoutedInfoSortedByTandemStmt.executeQuery();
				monitor.stop();
			}
			return readRoutedInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[133], e, new String[] { queue });
		}
	}
	public QueueInfo[] retrieveInfoSortedByTandem(String queue, int status)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[527]);
			ResultSet rslt;
			synchronized (retrieveInfoSortedByTandemStmt) {
				monitor.start();
				retrieveInfoSortedByTandemStmt.setString(1, queue);
				retrieveInfoSortedByTandemStmt.setInt(2, status);
				rslt = retrieveInfoSortedByTandemStmt.executeQuery();
				monitor.stop();
			}
			return readInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[133], e, new String[] { queue });
		}
	}
	/**
	 * Infos are built from the deserialized commands, so every row must carry a readable command
	 * in column strings[140].
	 */
	public QueueInfo[] retrieveMultiOrderInfoSortedByTandem(String queue)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[467]);
			ResultSet rslt;
			synchronized (retrieveMultiOrderInfoSortedByTandemStmt) {
				monitor.start();
				retrieveMultiOrderInfoSortedByTandemStmt.setString(1, queue);
				rslt = retrieveMultiOrderInfoSortedByTandemStmt.executeQuery();
				monitor.stop();
			}
			if (rslt == null)
				return null;
			return readInfosFromCmds(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[133], e, new String[] { queue });
		}
	}
	/**
	 * lastTandem is bound as an int, although readInfo reads tandem as a long.
	 */
	public QueueInfo[] retrieveInfoSortedByTandem(int lastTandem)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[567]);
			ResultSet rslt;
			synchronized (retrieveInfoSortedByLastTandemStmt) {
				monitor.start();
				retrieveInfoSortedByLastTandemStmt.setInt(1, lastTandem);
				rslt = retrieveInfoSortedByLastTandemStmt.executeQuery();
				monitor.stop();
			}
			return readInfos(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(strings[568], e);
		}
	}
	/**
	 * Returns column 1 of the first row, or 0 when the booth has no row; the result is read while
	 * the lock is still held.
	 */
	public int retrieveLastMajor(String boothId) throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[370]);
			synchronized (retrieveLastMajorStmt) {
				monitor.start();
				retrieveLastMajorStmt.setString(1, boothId);
				ResultSet rslt = retrieveLastMajorStmt.executeQuery();
				monitor.stop();
				if (rslt.next())
					return rslt.getInt(1);
			}
			return 0;
		} catch (SQLException sqle) {
			throw new PersistenceException(strings[1], sqle);
		}
	}

    /**
     * Returns -1 when no row exists, unlike retrieveLastMajor's 0.
     */
    public int retrieveLastMinor(String remoteNode, int major)
        throws RecoverableException {
        try {
            PerformanceMonitor monitor =
                performanceMonitorManager.getMonitor(strings[427]);
            synchronized (retrieveLastMinorStmt) {
                monitor.start();
                retrieveLastMinorStmt.setString(1, remoteNode);
                retrieveLastMinorStmt.setInt(2, major);
                ResultSet rs = retrieveLastMinorStmt.executeQuery();
                monitor.stop();
                return (rs.next()) ? rs.getInt(1) : -1;
            }
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /**
     * Runs strings[523] on the shared statement without a lock and calls notifyHasChanges before
     * reading the value from column 1.
     */
    public int createNextSeqNo() throws RecoverableException {
        try {
            ResultSet rs = statement.executeQuery(strings[523]);
            notifyHasChanges();
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /**
     * A per-key counter: the first call for a key inserts 1 and returns 1; later calls return the
     * stored value plus 1 and store it. Example: stored 41 becomes 42 and 42 is returned. The
     * insert and update statements are used only under this lock.
     */
    public int createNextSeqNo(String key) throws RecoverableException {
        try {
            synchronized (selectSeqNoStmt) {
                selectSeqNoStmt.setString(1, key);
                int newValue = 1;
                ResultSet rs = selectSeqNoStmt.executeQuery();
                if (!rs.next()) {
                    insertSeqNoStmt.setString(1, key);
                    insertSeqNoStmt.setInt(2, newValue);
                    insertSeqNoStmt.executeUpdate();
                    if (QueueInfo._0_2 == 0) {
                        notifyHasChanges();
                        return newValue;
                    }
                }
                newValue = rs.getInt(1) + 1;
                updateSeqNoStmt.setInt(1, newValue);
                updateSeqNoStmt.setString(2, key);
                updateSeqNoStmt.executeUpdate();
                notifyHasChanges();
                return newValue;
            }
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /**
     * Always returns true on success; failures are thrown.
     */
    public boolean resetSeqNo() throws RecoverableException {
        try {
            resetSeqNoStmt.executeUpdate();
            notifyHasChanges();
            return true;
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    public int removeCmdsOlderThan(Date cutOff)
        throws RecoverableException {
        try {
            // The cut-off keeps its time of day, because a Timestamp is built from the full
            // millisecond value.
            Timestamp since = new Timestamp(cutOff.getTime());
            int ok = 0;
            // When the check is enabled, delete only if the check query
            // returns 1.
            removeCmdsOlderThanCheckStmt.setTimestamp(1, since);
            // The check query runs every time, but its result matters only when _178 is true.
            ResultSet rs = removeCmdsOlderThanCheckStmt.executeQuery();
            // The stale-row pass below runs whether or not this delete was allowed. notifyHasChanges is called
            // when either step changed rows, with true only when stale rows were updated.
            if (!_178 || (rs.next() && rs.getInt(1) == 1)) {
                removeCmdsOlderThanStmt.setTimestamp(1, since);
                removeDetailsOlderThanStmt.setTimestamp(1, since);
                // The removeDetailsOlderThanStmt delete runs before removeCmdsOlderThanStmt with the same cut-off. Only the removeCmdsOlderThanStmt count is
                // returned; the other count is only logged.
                int numDetails = removeDetailsOlderThanStmt.executeUpdate();
                ok = removeCmdsOlderThanStmt.executeUpdate();
                if (numDetails > 0 || ok > 0) {
                    LOG.debug(strings[88] + ok + strings[85]
                        + numDetails + strings[486]);
                }
            }
            int numStale = cleanUpStaleRows(_178);
            if (ok + numStale > 0) {
                notifyHasChanges(numStale > 0);
            }
            return ok;
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /**
     * The cut-off is now minus getCleanUpInterval() ms; an interval of 3,600,000 selects rows
     * older than one hour. With autoClearTimeFoe unset every older info is returned; otherwise
     * collectOldInfos filters them. RecoverableException is rewrapped with strings[146].
     */
    public QueueInfo[] retrieveOldCmdsInfo() throws RecoverableException {
        long appInterval = ProductionProcessor
            .getInstance().getCleanUpInterval();
        java.sql.Date cutOff =
            new java.sql.Date(System.currentTimeMillis() - appInterval);
        try {
            if (autoClearTimeFoe == -1) {
                return retrieveInfoOlderThan(cutOff);
            }
            List accs = collectOldInfos(cutOff);
            if (accs.size() == 0) {
                return new QueueInfo[0];
            }
            return (QueueInfo[]) accs.toArray(new QueueInfo[accs.size()]);
        } catch (RecoverableException e) {
            throw new PersistenceException(strings[146], e);
        }
    }
    /**
     * Same cut-off as retrieveOldCmdsInfo. With autoClearTimeFoe unset it deletes by date through
     * removeCmdsOlderThan; otherwise it deletes the collected entries by seqno in batches.
     */
    public int removeOldCommands() throws RecoverableException {
        long appInterval = ProductionProcessor
            .getInstance().getCleanUpInterval();
        java.sql.Date cutOff =
            new java.sql.Date(System.currentTimeMillis() - appInterval);
        try {
            if (autoClearTimeFoe == -1) {
                return removeCmdsOlderThan(cutOff);
            }
            List accs = collectOldInfos(cutOff);
            if (accs.size() == 0) {
                return 0;
            }
            // With nothing collected, 0 is returned at once, so the stale-row pass in removeCollected does
            // not run on this path.
            return removeCollected(accs);
        } catch (RecoverableException e) {
            throw new PersistenceException(strings[146], e);
        }
    }
    /**
     * Collect old commands.
     * <ul>
     * <li>Those older than the cut-off whose order key lacks the special
     * prefix</li>
     * <li>Those with the special prefix that are older than the secondary
     * age</li>
     * </ul>
     * 
     * @param cutOff
     *                the cut-off date
     * @return the collected queue infos
     * @throws RecoverableException
     */
    private List collectOldInfos(java.sql.Date cutOff)
        throws RecoverableException {
        int flag = QueueInfo._0_2;
        List accs = new ArrayList();
        QueueInfo[] ones = retrieveInfoOlderThan(cutOff);
        int i = 0;
        while (i < ones.length) {
            // First pass keeps entries whose order key does not start with strings[487] and whose
            // account mode is below 2, or any mode when QueueInfo._0_2 is nonzero; order keys must
            // not be null.
            if (!ones[i].getOrderKey().startsWith(strings[487])
                && ((ones[i].getAccountMode() < 2) || flag != 0)) {
                accs.add(ones[i]);
            }
            i += 1;
            if (flag != 0) {
                break;
            }
        }
        // Second pass uses now minus autoClearTimeFoe seconds, for example 900 gives 900,000 ms,
        // and keeps only prefixed keys with account mode below 2. The prefix tests are opposite,
        // so no entry is collected by both passes.
        ones = retrieveInfoOlderThan(new java.sql.Date(System
            .currentTimeMillis() - (autoClearTimeFoe * 1000L)));
        i = 0;
        while (i < ones.length) {
            if (ones[i].getOrderKey().startsWith(strings[487])
                && ones[i].getAccountMode() < 2) {
                accs.add(ones[i]);
            }
            i += 1;
            if (flag != 0) {
                break;
            }
        }
        return accs;
    }
    /**
     * Remove collected information.
     * 
     * @param accs
     *                the collected queue infos
     * @return the number of removed commands
     * @throws RecoverableException
     */
    private int removeCollected(List accs) throws RecoverableException {
        try {
            int ok = 0;
            // The check query runs with no parameters; as elsewhere, its result gates the deletes
            // only when _178 is true.
            ResultSet rs = removeCollectedCheckStmt.executeQuery();
            if (!_178 || (rs.next() && rs.getInt(1) == 1)) {
                Iterator it = accs.iterator();
                while (it.hasNext()) {
                    QueueInfo qi = (QueueInfo) it.next();
                    int seqno = qi.getSeqNo();
                    // Each sequence number is added to both batches. The removeDetailsBySeqNoStmt batch runs before
                    // removeCmdBySeqNoStmt, and only the removeCmdBySeqNoStmt total is returned.
                    removeDetailsBySeqNoStmt.setInt(1, seqno);
                    removeDetailsBySeqNoStmt.addBatch();
                    removeCmdBySeqNoStmt.setInt(1, seqno);
                    removeCmdBySeqNoStmt.addBatch();
                    if (QueueInfo._0_2 != 0) {
                        break;
                    }
                }
                int numDetails = executeBatchTotal(removeDetailsBySeqNoStmt);
                ok = executeBatchTotal(removeCmdBySeqNoStmt);
                if (numDetails > 0 || ok > 0) {
                    LOG.debug(strings[88] + ok + strings[85]
                        + numDetails + strings[86]);
                }
            }
            int numStale = cleanUpStaleRows(_178);
            if (ok + numStale > 0) {
                notifyHasChanges(numStale > 0);
            }
            return ok;
        } catch (SQLException e) {
            throw new PersistenceException(strings[89] + accs
                + strings[87], e);
        }
    }
    /**
     * Execute the batch (prepared statement) and return the total of this
     * operation.
     * 
     * @param stmt
     *                the statement holding the batch
     * @return the sum of the update counts
     * @throws SQLException
     */
    private int executeBatchTotal(PreparedStatement stmt)
        throws SQLException {
        int acc = 0;
        int[] vals = stmt.executeBatch();
        for (int i = 0; i < vals.length; i++) {
            // Example: a batch reporting {1, 0, 2} gives 3.
            acc += vals[i];
            if (QueueInfo._0_2 != 0) {
                break;
            }
        }
        return acc;
    }
    /**
     * Clean up all the possible stale rows, at most once a minute.
     * 
     * @param take
     *                selects which of the two configured update statements
     *                is used
     * @return the number of updated rows
     * @throws SQLException
     */
    private int cleanUpStaleRows(boolean take) throws SQLException {
        int flag = QueueInfo._0_2;
        int acc = 0;
        long now = System.currentTimeMillis();
        // Runs at most once per 60,000 ms. Math.abs means a clock moved back by a minute or more
        // also triggers a run instead of waiting for the clock to catch up. lastStaleRowsCleanUp is set before the
        // query, so a failing query is not retried for another minute.
        if (Math.abs(now - lastStaleRowsCleanUp) >= 60000L) {
            lastStaleRowsCleanUp = now;
            Statement stmt = connection.createStatement();
            ResultSet rs = stmt
                .executeQuery(selectStaleRowsSql);
            while (rs.next()) {
                // Rows whose column 3 is 1 or less are skipped; column 1 supplies the node and
                // column 2 the major for the update.
                if (rs.getInt(3) <= 1) {
                    continue;
                }
                PerformanceMonitor monitor =
                    performanceMonitorManager.getMonitor(strings[105]);
                String remoteNode = rs.getString(1);
                int major = rs.getInt(2);
                PreparedStatement psmt = null;
                if (take) {
                    // A new statement is prepared and closed for each row; the chosen SQL decides
                    // which rows the update touches.
                    psmt = connection.prepareStatement(_158);
                    if (flag != 0) {
                        psmt = connection.prepareStatement(_157);
                    }
                } else {
                    psmt = connection.prepareStatement(_157);
                }
                monitor.start();
                psmt.setInt(1, major);
                // Rows older than now minus checkInterval ms are updated. For example, checkInterval = 600000
                // selects rows older than ten minutes. The parameter order (major, timestamp,
                // node) must match both _157 and _158.
                psmt.setTimestamp(2, new Timestamp(
                    now - checkInterval));
                psmt.setString(3, remoteNode);
                acc += psmt.executeUpdate();
                psmt.close();
                monitor.stop();
                if (flag != 0) {
                    break;
                }
            }
            stmt.close();
            if (acc > 0) {
                LOG.debug(strings[88] + acc
                    + strings[104]);
            }
        }
        return acc;
    }
    /**
     * Remove a command of a certain order.
     * 
     * @param seqno
     * @param orderKey
     * @throws RecoverableException
     */
    public int removeCmdByOrderSeqNo(int seqno, String orderKey)
        throws RecoverableException {
        try {
            // Prepared per call from strings[481] rather than cached.
            PreparedStatement command = connection
                .prepareStatement(strings[481]);
            command.setInt(1, seqno);
            command.setString(2, orderKey);
            // notifyHasChanges() is called only when at least one row was removed.
            int ok = command.executeUpdate();
            command.close();
            if (ok > 0) {
                notifyHasChanges();
            }
            return ok;
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /**
     * Not locked on its statement. readInfosWithAccountMode consumes the whole result before
     * returning, so collectOldInfos can run this twice in a row.
     */
    public QueueInfo[] retrieveInfoOlderThan(Date date)
        throws RecoverableException {
        try {
            retrieveInfoOlderThanStmt.setTimestamp(1, new Timestamp(date.getTime()));
            return readInfosWithAccountMode(retrieveInfoOlderThanStmt.executeQuery());
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /**
     * Delete, one by one, the rows whose ids are returned by the configured
     * select.
     */
    private void deleteSelectedRows() {
        int acc = 0;
        try {
            // Errors end the scan with a warning and are not thrown, so onInitialize continues
            // even when this fails.
            Statement stmt = connection.createStatement();
            ResultSet rs = stmt
                .executeQuery(selectRowsToDeleteSql);
            while (rs.next()) {
                // The id column is read by name, so the select in selectRowsToDeleteSql must return it under that
                // name.
                int linkId = rs.getInt(strings[12]);
                PreparedStatement command = connection
                    .prepareStatement(deleteRowByIdSql);
                command.setInt(1, linkId);
                acc += command.executeUpdate();
                command.close();
                if (QueueInfo._0_2 != 0) {
                    break;
                }
            }
            stmt.close();
            if (acc > 0) {
                LOG.info(strings[124] + acc
                    + strings[126]);
            }
        } catch (SQLException e) {
            LOG.warn(strings[125], e);
        }
    }
    /**
     * Keeps one row per (node, day, segment key) in the aux database. minor comes from column 1 of
     * strings[231], is 1 when there is no row, and a 0 becomes 1; a stored 4 stays 4. An existing
     * row is updated; otherwise a new row is inserted.
     */
    public void save(String remoteNode, Date date, GlobalSegment segment)
        throws RecoverableException {
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        String segKey = segment.getKey();
        try {
            retrieveSegmentMinorStmt.setString(1, remoteNode);
            retrieveSegmentMinorStmt.setDate(2, currentDate);
            ResultSet rs = retrieveSegmentMinorStmt.executeQuery();
            int minor = 1;
            if (rs.next()) {
                minor = rs.getInt(1);
            }
            if (minor == 0) {
                minor += 1;
            }
            retrieveSegmentStmt.setString(1, remoteNode);
            retrieveSegmentStmt.setDate(2, currentDate);
            retrieveSegmentStmt.setString(3, segKey);
            if (retrieveSegmentStmt.executeQuery().next()) {
                updateSegmentStmt.setObject(1, segment);
                updateSegmentStmt.setInt(2, minor);
                updateSegmentStmt.setString(3, remoteNode);
                updateSegmentStmt.setDate(4, currentDate);
                updateSegmentStmt.setString(5, segKey);
                updateSegmentStmt.executeUpdate();
                if (QueueInfo._0_2 == 0) {
                    notifyHasChanges();
                    return;
                }
            }
            insertSegmentStmt.setString(1, remoteNode);
            insertSegmentStmt.setDate(2, currentDate);
            insertSegmentStmt.setString(3, segKey);
            insertSegmentStmt.setObject(4, segment);
            insertSegmentStmt.setInt(5, minor);
            insertSegmentStmt.executeUpdate();
            notifyHasChanges();
            return;
        } catch (SQLException e) {
            throw new PersistenceException(strings[116],
                e, new String[] {remoteNode, currentDate.toString(),
                String.valueOf(segKey)});
        }
    }
    /**
     * Same minor rule as the segment save, keyed by order key. The Segment is stored as its
     * toString text, which retrieveSegmentDetailForSOS later hands to Segment.parse.
     */
    public void saveDetail(String remoteNode, Date date,
        Segment segment) throws RecoverableException {
        int flag = QueueInfo._0_2;
        String segData = segment.toString();
        java.sql.Date sqlDate = new java.sql.Date(date.getTime());
        String segKey = segment.getKey();
        String orderKey = segment.getOrderKey();
        try {
            retrieveSegmentDetailMinorStmt.setString(1, remoteNode);
            retrieveSegmentDetailMinorStmt.setDate(2, sqlDate);
            ResultSet rs = retrieveSegmentDetailMinorStmt.executeQuery();
            int minor = 1;
            if (rs.next()) {
                minor = rs.getInt(1);
            }
            if (minor == 0) {
                minor += 1;
            }
            retrieveSegmentDetailStmt.setString(1, remoteNode);
            retrieveSegmentDetailStmt.setDate(2, sqlDate);
            retrieveSegmentDetailStmt.setString(3, orderKey);
            boolean found = retrieveSegmentDetailStmt.executeQuery().next();
            if (found) {
                updateSegmentDetailStmt.setString(1, segData);
                updateSegmentDetailStmt.setInt(2, minor);
                updateSegmentDetailStmt.setString(3, remoteNode);
                updateSegmentDetailStmt.setDate(4, sqlDate);
                updateSegmentDetailStmt.setString(5, orderKey);
                updateSegmentDetailStmt.executeUpdate();
            }
            if (!found || flag != 0) {
                insertSegmentDetailStmt.setString(1, remoteNode);
                insertSegmentDetailStmt.setDate(2, sqlDate);
                insertSegmentDetailStmt.setString(3, segKey);
                insertSegmentDetailStmt.setString(4, orderKey);
                insertSegmentDetailStmt.setString(5, segData);
                insertSegmentDetailStmt.setInt(6, minor);
                insertSegmentDetailStmt.executeUpdate();
            }
            notifyHasChanges();
        } catch (SQLException e) {
            throw new PersistenceException(strings[116],
                e, new String[] {remoteNode, sqlDate.toString(),
                String.valueOf(segKey)});
        }
        // When QueueInfo._0_2 is nonzero, it is incremented after each call.
        if (QueueInfo._0_2 != 0) {
            flag++;
            QueueInfo._0_2 = flag;
        }
    }
    /**
     * Save a given object to the pers. storage.
     * 
     * @param key
     * @param subKey
     * @param data
     * @throws RecoverableException
     */
    public void save(String key, String subKey, Map data)
        throws RecoverableException {
        try {
            retrieveRepositoryStmt.setString(1, key);
            retrieveRepositoryStmt.setString(2, subKey);
            ResultSet rs = retrieveRepositoryStmt.executeQuery();
            if (rs.next()) {
                // The stored object must be a Map or this cast fails. Map.equals compares
                // contents, so an unchanged map skips both the update and notifyHasChanges().
                if (((Map) rs.getObject(1)).equals(data)) {
                    return;
                }
                updateRepositoryStmt.setObject(1, data);
                updateRepositoryStmt.setString(2, key);
                updateRepositoryStmt.setString(3, subKey);
                updateRepositoryStmt.executeUpdate();
                if (QueueInfo._0_2 == 0) {
                    notifyHasChanges();
                    return;
                }
            }
            // Reached when no row exists, or after an update when QueueInfo._0_2 is nonzero.
            insertRepositoryStmt.setString(1, key);
            insertRepositoryStmt.setString(2, subKey);
            insertRepositoryStmt.setObject(3, data);
            insertRepositoryStmt.executeUpdate();
            notifyHasChanges();
        } catch (SQLException e) {
            throw new PersistenceException(strings[570],
                e, new String[] {key});
        }
    }
    /**
     * readGlobalSegment also accepts rows stored as a plain Segment. A duplicate row is logged and
     * the first segment returned.
     */
    public GlobalSegment retrieveSegment(String remoteNode, Date date,
        String segmentKey) throws RecoverableException {
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        try {
            retrieveSegmentStmt.setString(1, remoteNode);
            retrieveSegmentStmt.setDate(2, currentDate);
            retrieveSegmentStmt.setString(3, segmentKey);
            ResultSet rs = retrieveSegmentStmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            GlobalSegment segment = readGlobalSegment(rs);
            if (rs.next()) {
                LOG.error(strings[2]
                    + remoteNode + strings[3]
                    + currentDate + strings[3]
                    + segmentKey + ")");
            }
            return segment;
        } catch (SQLException e) {
            throw new PersistenceException(strings[33],
                e, new String[] {remoteNode, currentDate.toString(),
                String.valueOf(segmentKey)});
        }
    }
    /**
     * Returns the raw text of column strings[140], the same column that holds serialized objects
     * in other tables.
     */
    public String retrieveSegmentDetail(String remoteNode, Date date,
        String orderKey) throws RecoverableException {
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        try {
            retrieveSegmentDetailStmt.setString(1, remoteNode);
            retrieveSegmentDetailStmt.setDate(2, currentDate);
            retrieveSegmentDetailStmt.setString(3, orderKey);
            ResultSet rs = retrieveSegmentDetailStmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            String segmentDetail = rs.getString(strings[140]);
            if (rs.next()) {
                LOG.error(strings[2]
                    + remoteNode + strings[3]
                    + currentDate + strings[3]
                    + orderKey + ")");
            }
            return segmentDetail;
        } catch (SQLException e) {
            throw new PersistenceException(strings[33],
                e, new String[] {remoteNode, currentDate.toString(),
                String.valueOf(orderKey)});
        }
    }
    /**
     * Same lookup as retrieveSegmentDetail, but the text is parsed into a new Segment.
     */
    public Segment retrieveSegmentDetailForSOS(String remoteNode, Date date,
        String orderKey) throws RecoverableException {
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        try {
            retrieveSegmentDetailStmt.setString(1, remoteNode);
            retrieveSegmentDetailStmt.setDate(2, currentDate);
            retrieveSegmentDetailStmt.setString(3, orderKey);
            ResultSet rs = retrieveSegmentDetailStmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            String segmentDetail = rs.getString(strings[140]);
            Segment segment = new Segment();
            segment.parse(segmentDetail);
            if (rs.next()) {
                LOG.error(strings[2]
                    + remoteNode + strings[3]
                    + currentDate + strings[3]
                    + orderKey + ")");
            }
            return segment;
        } catch (SQLException e) {
            throw new PersistenceException(strings[33],
                e, new String[] {remoteNode, currentDate.toString(),
                String.valueOf(orderKey)});
        }
    }
    /**
     * Only a key equal to the previous row's is skipped, so this relies on the query returning
     * rows for one key together.
     */
    public List retrieveDaySegments(String remoteNode, Date date)
        throws RecoverableException {
        List ret = new ArrayList();
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        try {
            retrieveDaySegmentsStmt.setString(1, remoteNode);
            retrieveDaySegmentsStmt.setDate(2, currentDate);
            ResultSet rs = retrieveDaySegmentsStmt.executeQuery();
            String itemKey = "";
            while (rs.next()) {
                // In case of duplicates pick up only the first
                GlobalSegment segment = readGlobalSegment(rs);
                String segKey = segment.getKey();
                if (!segKey.equals(itemKey)) {
                    ret.add(segment);
                    itemKey = segKey;
                    if (QueueInfo._0_2 != 0) {
                        return ret;
                    }
                }
            }
            return ret;
        } catch (SQLException e) {
            throw new PersistenceException(strings[33], e, new String[] {remoteNode,
                currentDate.toString(), "*"});
        }
    }
    public XMLString retrieveDaySegmentsDetail(String remoteNode, Date date)
        throws RecoverableException {
        return retrieveDaySegmentsDetail(remoteNode, date, 0);
    }
    /**
     * Joins every detail text after fromSeqNo into one strings[390] element whose strings[391]
     * attribute is the highest seqno seen, or fromSeqNo when no rows come back, so a later call
     * can pass it as fromSeqNo. Example: fromSeqNo 10 and rows 11, 14, 12 give 14.
     */
    public XMLString retrieveDaySegmentsDetail(String remoteNode,
        Date date, int fromSeqNo) throws RecoverableException {
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        StringBuffer acc = new StringBuffer(500);
        try {
            retrieveDaySegmentsDetailStmt.setString(1, remoteNode);
            retrieveDaySegmentsDetailStmt.setDate(2, currentDate);
            retrieveDaySegmentsDetailStmt.setInt(3, fromSeqNo);
            ResultSet rs = retrieveDaySegmentsDetailStmt.executeQuery();
            String segmentDetail;
            int seqNo;
            int retSeq = fromSeqNo;
            while (rs.next()) {
                segmentDetail = rs.getString(strings[140]);
                seqNo = rs.getInt(strings[153]);
                if (seqNo > retSeq) {
                    retSeq = seqNo;
                }
                acc.append(segmentDetail);
                if (QueueInfo._0_2 != 0) {
                    break;
                }
            }
            XMLString ret = new XMLString(20 + acc.length());
            ret.addTagDontClose(strings[390]);
            ret.addAttribute(strings[391], retSeq);
            if (acc.length() > 0) {
                ret.addXML(acc);
            }
            ret.closeTag();
            return ret;
        } catch (SQLException e) {
            throw new PersistenceException(strings[33], e, new String[] {remoteNode,
                currentDate.toString(), "*"});
        }
    }
    /**
     * Null when there is no row or the timestamp column is NULL.
     */
    public Date retrieveSinceDate(String remoteNode, Date date)
        throws RecoverableException {
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        try {
            retrieveSinceDateStmt.setString(1, remoteNode);
            retrieveSinceDateStmt.setDate(2, currentDate);
            ResultSet rs = retrieveSinceDateStmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Timestamp firstDate = rs.getTimestamp(strings[17]);
            if (firstDate == null) {
                return null;
            }
            if (rs.next()) {
                LOG.error(strings[2]
                    + remoteNode + strings[3] + currentDate
                    + ")");
            }
            return new Date(firstDate.getTime());
        } catch (SQLException e) {
            throw new PersistenceException(strings[33], e, new String[] {remoteNode,
                currentDate.toString(), "*"});
        }
    }
    /**
     * Retrieve object from pers. storage.
     * 
     * @param key
     * @param subKey
     * @return the stored map, or null if there is none
     * @throws RecoverableException
     */
    public Map retrieveRepository(String key, String subKey)
        throws RecoverableException {
        try {
            retrieveRepositoryStmt.setString(1, key);
            retrieveRepositoryStmt.setString(2, subKey);
            ResultSet rs = retrieveRepositoryStmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Map ret = readMap(rs);
            if (rs.next()) {
                LOG.error(strings[2]
                    + key + ")");
            }
            return ret;
        } catch (SQLException e) {
            throw new PersistenceException(strings[477],
                e, new String[] {key});
        }
    }
    /**
     * Each node has its own counter under the key remoteNode + strings[426]; the int from
     * createNextSeqNo is widened to long.
     */
    public long retrieveNextTandemSeq(String remoteNode)
        throws RecoverableException {
        String key = remoteNode + strings[426];
        return createNextSeqNo(key);
    }
    /**
     * Separate counter per node under remoteNode + strings[4].
     */
    public int retrieveNextMajor(String remoteNode)
        throws RecoverableException {
        String key = remoteNode + strings[4];
        return createNextSeqNo(key);
    }
    /**
     * One shared counter under strings[521].
     */
    public int retrieveNextRtmSequence() throws RecoverableException {
        String key = strings[521];
        return createNextSeqNo(key);
    }
    /**
     * Bytes of column 1 from the first matching row, or null.
     */
    public byte[] retrievePicture(String recType, String tillProd)
        throws RecoverableException {
        try {
            retrievePictureStmt.setString(1, recType);
            retrievePictureStmt.setString(2, tillProd);
            ResultSet rs = retrievePictureStmt.executeQuery();
            if (!rs.next()) {
                return null;
            }
            return rs.getBytes(1);
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    public boolean removePicture(String recType, String tillProd)
        throws RecoverableException {
        try {
            removePictureStmt.setString(1, recType);
            removePictureStmt.setString(2, tillProd);
            // Returns true only if at least one row was deleted. notifyHasChanges() is not called when
            // nothing changed.
            int deleted = removePictureStmt.executeUpdate();
            if (deleted > 0) {
                notifyHasChanges();
            }
            return deleted > 0;
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /**
     * Returns true and notifies only when a row was deleted.
     */
    public boolean removeInvoice(String tillProd) throws RecoverableException {
        try {
            removeInvoiceStmt.setString(1, tillProd);
            int deleted = removeInvoiceStmt.executeUpdate();
            if (deleted > 0) {
                notifyHasChanges();
            }
            return deleted > 0;
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /**
     * No parameters: whatever strings[210] selects is deleted.
     */
    public boolean removeHaltedInvoice() throws RecoverableException {
        try {
            int deleted = removeHaltedInvoiceStmt.executeUpdate();
            if (deleted > 0) {
                notifyHasChanges();
            }
            return deleted > 0;
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }

   
   /**
    * Column 2 is decoded as UTF-8 and wrapped with the strings[336]/strings[335]/strings[334] pieces. Returns null
    * when no row matches.
    */
   public String retrieveInvoice(String invoiceId) throws RecoverableException {
     try {
       retrieveInvoiceStmt.setString(1,invoiceId);
       ResultSet rs = retrieveInvoiceStmt.executeQuery();

       
       if (rs.next()) {
         byte[] content = rs.getBytes(2);
         String strContent = UTF8Converter.utf8ToString(content);
         return strings[336] + invoiceId + strings[335] + strContent + strings[334];
       } else
         return null;
     } catch (SQLException sqle) {
       throw new PersistenceException(strings[1],sqle);
     }
   }
   
   /**
    * An empty result still returns the strings[525] and strings[524] wrappers. Each row is updated through
    * updateHaltedInvoiceStmt with 1 and its key as soon as it has been appended.
    */
   public String retrieveHaltedInvoices() throws RecoverableException {
     try {
       ResultSet rs = retrieveHaltedInvoicesStmt.executeQuery();

       StringBuffer result = new StringBuffer(strings[525]);

       while(rs.next()){
         byte[] content = rs.getBytes(1);
         String strContent = rs.getString(2);
         result.append(strings[336] + strContent + strings[335] + UTF8Converter.utf8ToString(content) + strings[334]);

         updateHaltedInvoiceStmt.setInt(1, 1);
         updateHaltedInvoiceStmt.setString(2,strContent);
         updateHaltedInvoiceStmt.executeUpdate();
       }

       result.append(strings[524]);

       return result.toString();
     } catch (SQLException sqle) {
       throw new PersistenceException(strings[1],sqle);
     }
   }
   
   /**
    * Passes true to notifyHasChanges, which each synchronizer receives as uploadOnly.
    */
   public int removeInvoicesOlderThan(Date date) throws RecoverableException {
     try {
       removeInvoicesOlderThanStmt.setTimestamp(1,new Timestamp(date.getTime()));
       int result = removeInvoicesOlderThanStmt.executeUpdate();
       
       if (result > 0)
         notifyHasChanges(true);
       
       return result;
     } catch (SQLException sqle) {
       throw new PersistenceException(strings[1],sqle);
     }
   }
   
   /**
    * Same as removeInvoicesOlderThan for pictures.
    */
   public int removePicturesOlderThan(Date date) throws RecoverableException {
     try {
       removePicturesOlderThanStmt.setTimestamp(1,new Timestamp(date.getTime()));
       int result = removePicturesOlderThanStmt.executeUpdate();
       
       if (result > 0)
         notifyHasChanges(true);
       
       return result;
     } catch (SQLException sqle) {
       throw new PersistenceException(strings[1],sqle);
     }
   }
 
   /**
    * Updates the stored object when the order key already has a row, otherwise inserts. SQL errors
    * are logged rather than thrown, and notifyHasChanges is not called.
    */
   public void saveDelayed(ProductionCmd delayed) throws RecoverableException {
     String orderKey = delayed.getOrder().getOrderKey();
     
     try {
       countDelayedStmt.setString(1, orderKey);
       
       ResultSet rs = countDelayedStmt.executeQuery();
       
       if (rs.next() && rs.getInt(1) > 0) {
         // Update
         updateDelayedStmt.setObject(1,delayed);
         updateDelayedStmt.setString(2,orderKey);
         updateDelayedStmt.executeUpdate();
       } else {
         // Insert
         insertDelayedStmt.setString(1,orderKey);
         insertDelayedStmt.setObject(2,delayed);
         insertDelayedStmt.executeUpdate();
       }
     } catch (SQLException sqle) {
       LOG.error(strings[351] + orderKey + strings[352],sqle);
     }
   }
   /**
    * Only the id column strings[12] is read; every other QueueInfo field is null or -1.
    */
   public QueueInfo[] retrieveDelayedInfo() throws RecoverableException {
     try {
       PerformanceMonitor selectMon = performanceMonitorManager.getMonitor(strings[389]);
       
       ResultSet rs;
       
       synchronized(retrieveDelayedInfoStmt) {
         selectMon.start();
         rs = retrieveDelayedInfoStmt.executeQuery();
         selectMon.stop();
       }
       
       List infos = new LinkedList();
       
       int id;
       
       while(rs.next()) {
         id = rs.getInt(strings[12]);
         infos.add(new QueueInfo(id,null,-1,-1,null,null,null,-1,-1,null,0,null));
       }
       
       return (QueueInfo[])infos.toArray(new QueueInfo[infos.size()]);
     } catch (SQLException sqle) {
       throw new PersistenceException(strings[388],sqle);
     }
   }
   
   /**
    * The id is part of the error message built from strings[99] and strings[98].
    */
   public ProductionCmd retrieveDelayedOrder(int id) throws RecoverableException {
     try {
       
       ResultSet rs;
       
       PerformanceMonitor pMon = performanceMonitorManager.getMonitor(strings[103]);
       
       synchronized(retrieveDelayedOrderStmt) {
         pMon.start();
         retrieveDelayedOrderStmt.setInt(1,id);
         rs = retrieveDelayedOrderStmt.executeQuery();
         pMon.stop();
       }
       
       if (rs.next())
         return readProductionCmd(rs);
       else
         return null;
       
     } catch (SQLException sqle) {
       throw new PersistenceException(strings[99] + id + strings[98],sqle);
     }
   }
   /**
    * The monitor is not stopped when the delete fails; errors are only logged.
    */
   public void removeDelayedOrder(int id) throws RecoverableException {
     try {
       PerformanceMonitor pMon = performanceMonitorManager.getMonitor(strings[365]);
       
       pMon.start();
       removeDelayedOrderStmt.setInt(1,id);
       removeDelayedOrderStmt.executeUpdate();
       pMon.stop();
     } catch(SQLException sqle) {
       LOG.error(strings[367]+id+strings[366],sqle);
     }
   }
  /**
   * The reset through resetDelayedCmdsIdStmt runs only when the strings[468] count is zero. Otherwise the method logs a
   * warning and leaves everything unchanged.
   */
  public void resetDelayedCmdsId() throws RecoverableException {
    try {
      PreparedStatement p;
      ResultSet rs;
      
      p = connection.prepareStatement(strings[468]);
      rs = p.executeQuery();
      rs.next();
      
      if (rs.getInt(1) > 0) {
        LOG.warn(strings[469]);
        return;
      }
      
      resetDelayedCmdsIdStmt.executeUpdate();
      
    } catch (SQLException sqle) {
      throw new PersistenceException(strings[470],sqle);
    }
  }
  
   /**
    * False when no row, a count of 0 or less, or an SQL error.
    */
   public boolean checkOrderExists(String orderToCheck) {
     try {
       checkOrderExistsStmt.setString(1, orderToCheck);
       ResultSet rs = checkOrderExistsStmt.executeQuery();
       
       if (!rs.next() || rs.getInt(1) <= 0)
         return false;
       else
         return true;
     } catch (SQLException sqle) {
       LOG.error(strings[333]+orderToCheck, sqle);
       return false;
     } //Ends the try-catch 
   }
 //Ends the method


   public void saveGrillError(String key, String errorDesc, int seconds) {
      // An existing key only gets its seconds updated; errorDesc is written only when the key is
      // new.
      try {
        countGrillErrorStmt.setString(1,key);
        
        ResultSet rs = countGrillErrorStmt.executeQuery();
        
        if (rs.next() && rs.getInt(1) > 0) {
          updateGrillErrorStmt.setInt(1,seconds);
          updateGrillErrorStmt.setString(2,key);
          updateGrillErrorStmt.executeUpdate();
        } else {
          insertGrillErrorStmt.setString(1,key);
          insertGrillErrorStmt.setString(2,errorDesc);
          insertGrillErrorStmt.setInt(3,seconds);
          insertGrillErrorStmt.executeUpdate();
        }
      } catch (SQLException sqle) {
        LOG.error(strings[392] + key, sqle);
      }
    }
    /**
     * Returns the three columns in the order strings[419], strings[420], strings[421], or null when the key has no
     * row.
     */
    public String[] retrieveGrillError(String key) throws RecoverableException {
      try {

        ResultSet rs;
        
        PerformanceMonitor pMon = performanceMonitorManager.getMonitor(strings[422]);
        
        synchronized(retrieveGrillErrorStmt) {
          pMon.start();
          retrieveGrillErrorStmt.setString(1,key);
          rs = retrieveGrillErrorStmt.executeQuery();
          pMon.stop();
        }
        
        if (rs.next()) {
          String[] error = new String[3];
          
          error[0] = rs.getString(strings[419]);
          error[1] = rs.getString(strings[420]);
          error[2] = rs.getString(strings[421]);
          
          return error;
        } else
          return null;
        
      } catch (SQLException sqle) {
        throw new PersistenceException(strings[388],sqle);
      }
    }
    
    /**
     * Returns the delete count; unlike the picture and invoice clean-ups it does not call
     * notifyHasChanges.
     */
    public int removeGrillErrorsOlderThan(java.util.Date date) throws RecoverableException {
      try {
        long timeInMillis = date.getTime();
        Timestamp timestamp = new Timestamp(timeInMillis);
        
        removeGrillErrorsOlderThanStmt.setTimestamp(1,timestamp);
        
        int deleteCount = removeGrillErrorsOlderThanStmt.executeUpdate();
        
        if (deleteCount > 0)
          LOG.debug(strings[88] + deleteCount + strings[482]);
        
        return deleteCount;
        
      } catch (SQLException sqle) {
        throw new PersistenceException(strings[1],sqle);
      }
    }
    // START DETAILED ORDERS QUEUE
   public QueueInfo[] retrieveInfoByAccModeAndStatus(String[] importStatuses,int id) throws RecoverableException {
     try {
       PerformanceMonitor pMon = performanceMonitorManager.getMonitor(strings[94]);
       
       // The SQL is built as text: strings[92], the statuses joined by commas, strings[93], id,
       // then strings[91]. Example: {"3","5"} with 7 gives strings[92] + "3,5" + strings[93] + "7"
       // + strings[91]; an empty array leaves nothing between the first two pieces. psSelect is
       // local, so its lock is never contended.
       StringBuffer query = new StringBuffer(strings[92]);
       
       for (int i = 0;i < importStatuses.length;i++) {
         query.append(importStatuses[i]);
         
         if (i < importStatuses.length - 1)
           query.append(","); 
       }
       
       query.append(strings[93]);
       query.append(id);
       query.append(strings[91]);
       
       PreparedStatement psSelect = connection.prepareStatement(query.toString());
       ResultSet rs;
       
       synchronized(psSelect) {
         pMon.start();
         rs = psSelect.executeQuery();
         pMon.stop();
       }
       
       QueueInfo[] infos = readInfos(rs);
       psSelect.close();
       return infos;
     } catch (SQLException sqle) {
       throw new PersistenceException(strings[1],sqle);
     }
   }
   
   /**
    * Parameters 1 and 3 both carry newAccMode. One batch entry is added per key, so an empty array
    * adds none before executeBatchTotal runs.
    */
   public int setAccountMode(int newAccMode,String[] importKeys) throws RecoverableException {
     try {
       
       for (int i = 0;i < importKeys.length;i++) {
         setAccountModeStmt.setInt(1,newAccMode);
         setAccountModeStmt.setString(2,importKeys[i]);
         setAccountModeStmt.setInt(3,newAccMode);
         
         setAccountModeStmt.addBatch();
       }
       
       return executeBatchTotal(setAccountModeStmt);
       
     } catch (SQLException sqle) {
       throw new PersistenceException(strings[1],sqle);
     }
   }
   
   /**
    * Null synchronizers, before runService or with no peer, are skipped.
    */
   private void notifyHasChanges() {
     if (synchronizer != null)
       synchronizer.notifyHasChanges();
     
     if (synchronizerSoS != null)
       synchronizerSoS.notifyHasChanges();
   }
   
   private void notifyHasChanges(boolean uploadOnly) {
     if (synchronizer != null)
       synchronizer.notifyHasChanges(uploadOnly);
     
     if (synchronizerSoS != null)
       synchronizerSoS.notifyHasChanges(uploadOnly);
   }
   
   /**
    * A row whose object is not a ProductionCmd raises ClassCastException, which the callers'
    * SQLException handlers do not catch.
    */
   private ProductionCmd readProductionCmd(ResultSet rs) throws SQLException {
     ProductionCmd cmd = (ProductionCmd)rs.getObject(strings[140]);
     
     return cmd;
   }
   
   /**
    * Column strings[140] must hold a Map.
    */
   private Map readMap(ResultSet rs) throws SQLException {
     return (Map)rs.getObject(strings[140]);
   }
   
   private GlobalSegment readGlobalSegment(ResultSet rs) throws SQLException {
     GlobalSegment segment;

     try {
       // The fallback in the catch block reads the same column again.
       segment = (GlobalSegment)rs.getObject(strings[140]);
     } catch (ClassCastException cce) {
       LOG.warn(strings[526]);
       
       // This is to support old persistence... Basically for people
       // who already have data saved in an old format.
       Segment oldSegment = (Segment)rs.getObject(strings[140]);
       segment = new GlobalSegment(oldSegment.getKey());
       segment.setSegment(GlobalSegment.ALL,oldSegment);
     }
     
     return segment;
   }
   /**
    * logDataFileSizes runs before any connection is opened. Every setting below is then sent to both
    * connections in the same order, so the two databases are configured alike.
    */
   private void openConnections() throws SQLException,RecoverableException {
     logDataFileSizes();

     connection = openConnection();
     connectionSoS = openConnectionSoS();
     
     statement = connection.createStatement();
     statementSoS = connectionSoS.createStatement();
     
     // writeDelay is appended as text: 5 gives strings[492] + "5".
     statement.execute(strings[492] + writeDelay);
     statementSoS.execute(strings[492] + writeDelay);
     
     // checkpointEnabled set to true keeps checkpointSize even when the trigger is On Open or On Close.
     String autoSync = checkpointSize;
     
     // On the primary, an On Open/On Close trigger switches the sync mode to 0
     // unless the current mode is to be kept
     if (isPrimary() && maintenanceMode != null) {
       if ((maintenanceMode.equalsIgnoreCase(ONOPEN) || maintenanceMode.equalsIgnoreCase(ONCLOSE)) && !checkpointEnabled) {
         autoSync = "0";
         LOG.debug(strings[491]);
       }
     }
     
     statement.execute(strings[497] + autoSync);
     statementSoS.execute(strings[497] + autoSync);
     
     // separateDefrag chooses between the statement carrying defragSize and the fixed strings[493].
     if (separateDefrag) {
       statement.execute(strings[490] + defragSize);
       statementSoS.execute(strings[490] + defragSize);
     } else {
       statement.execute(strings[493]);
       statementSoS.execute(strings[493]);
     }
     
     // Four fixed statements finish the setup on both sides; strings[416] is the same statement
     // processPullData and processPullSOSData run before zipping files.
     statement.execute(strings[494]);
     statementSoS.execute(strings[494]);
     
     statement.execute(strings[495]);
     statementSoS.execute(strings[495]);
     
     statement.execute(strings[496]);
     statementSoS.execute(strings[496]);
     
     statement.execute(strings[416]);
     statementSoS.execute(strings[416]);
   }
   
   /**
    * Only failures whose message contains strings[95] are retried. That gives ten attempts in all with
    * nine one-second pauses, and the tenth such failure is rethrown. An interrupt during a pause
    * returns null instead of a connection.
    */
   private Connection openConnection() throws SQLException {
     // Retries up to ten times while the error message matches
     for (int tries = 0;;) {
       try {
         return DriverManager.getConnection(connectionUrl(service.getConfiguration()),connectProperties());
       } catch (SQLException sqle) {
         if (++tries < 10 && sqle.getMessage() != null && sqle.getMessage().indexOf(strings[95]) != -1) {
           try { Thread.sleep(1000); } catch (InterruptedException ie) { return null; }

           if (tries >= 10)
             return null;
         } else {
           throw sqle;
         }
       }
     }
   }
   
   /**
    * Same retry rule as openConnection, applied to the connection named by connectionUrlSoS.
    */
   private Connection openConnectionSoS() throws SQLException {
     // Retries up to ten times while the error message matches
     for (int tries = 0;;) {
       try {
         return DriverManager.getConnection(connectionUrlSoS(service.getConfiguration()),connectProperties());
       } catch (SQLException sqle) {
         if (++tries < 10 && sqle.getMessage() != null && sqle.getMessage().indexOf(strings[95]) != -1) {
           try { Thread.sleep(1000); } catch (InterruptedException ie) { return null; }

           if (tries >= 10)
             return null;
         } else {
           throw sqle;
         }
       }
     }
   }
   
   /**
    * Boolean.valueOf yields true only for "true", ignoring case. Any other value, including the
    * strings[57] default, sends "0" rather than "2".
    */
   private Properties connectProperties() {
     Properties connectProperties = new Properties();
     
     connectProperties.put(strings[168],strings[170]);
     connectProperties.put(strings[171],"");
     
     connectProperties.put(strings[169],Boolean.valueOf(service.getConfiguration().getParameter(strings[50],PARAM_ENABLE_LOG,strings[57])).booleanValue() ? "2" : "0");
     
     return connectProperties;
   }
   
   /**
    * The main server listens on the configured port, 9001 by default, only when it is positive;
    * the aux server always starts, on port + 1. Example: the default gives 9001 and 9002, while
    * port 0 skips the main server and puts the aux one on 1. A non-numeric port throws
    * NumberFormatException.
    */
   private void startServers() {
     Configuration configuration = service.getConfiguration();

     String serverPortStr = configuration.getParameter(strings[50],PARAM_SERVER_PORT,null);

     int serverPort = (serverPortStr != null ? Integer.parseInt(serverPortStr) : 9001);
     
     if (serverPort > 0) {
       LOG.info(strings[49] + serverPort + ".");
       
       HsqlProperties properties = new HsqlProperties();
       
       properties.setProperty(strings[48],serverPort);
       properties.setProperty(strings[46],databaseLocation(configuration));
       properties.setProperty(strings[51],DB_NAME);
       properties.setProperty(strings[56],true);
       properties.setProperty(strings[55],true);
       properties.setProperty(strings[52],false);
       
       server = new Server();
       server.setProperties(properties);
       server.start();
     }
     
     LOG.debug(strings[53]);
     
     HsqlProperties properties = new HsqlProperties();
     
     LOG.info(strings[54] + (serverPort + 1) + ".");
     properties.setProperty(strings[48],serverPort + 1);
     properties.setProperty(strings[46],databaseLocationSoS(configuration));
     properties.setProperty(strings[51],strings[47]);
     properties.setProperty(strings[56],true);
     properties.setProperty(strings[55],true);
     properties.setProperty(strings[52],false);
     
     serverSoS = new Server();
     serverSoS.setProperties(properties);
     serverSoS.start();
   }
   /**
    * strings[172] followed by the same location the server publishes.
    */
   private String connectionUrl(Configuration configuration) {
     return strings[172] + databaseLocation(configuration);
   }
   
   private String connectionUrlSoS(Configuration configuration) {
     return strings[172] + databaseLocationSoS(configuration);
   }
   
   /**
    * dbPath is joined to the name with no separator added, so it must already end with one for the
    * database to sit inside that directory.
    */
   private String databaseLocation(Configuration configuration) {
     String type = configuration.getParameter(strings[50],PARAM_DB_TYPE,strings[338]);
     
     return type + ":" + dbPath + DB_NAME;
   }
   
   /**
    * Uses the same PARAM_DB_TYPE as the main database, with strings[47] as the name.
    */
   private String databaseLocationSoS(Configuration configuration) {
     String type = configuration.getParameter(strings[50],PARAM_DB_TYPE,strings[338]);

     return type + ":" + dbPath + strings[47];
   }
   /**
    * Returns whatever connection is current; it changes after pullData reopens the databases.
    */
   protected Connection getConnection() {
     return connection;
   }
   
   protected Connection getConnectionSoS() {
     return connectionSoS;
   }
   /*
    * ZIP
    */

   private byte[] zipDataFiles() throws IOException {
     // dbPath must be an existing directory. Each matching file is read fully into memory, and
     // closing zos before toByteArray finishes the archive, so the returned bytes hold the
     // complete zip.
     File dataPath = new File(dbPath);
     File[] files = dataPath.listFiles();
     ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
     ZipOutputStream zos = new ZipOutputStream(baos);
     String fileName;
     
     try {
       for (int i = 0;i < files.length;i++) {
         fileName = files[i].getName();
         
         // Only plain files with the data prefix, skipping the excluded suffix
         if (!files[i].isFile() || !fileName.startsWith(strings[369]) ||
             fileName.endsWith(strings[368]))
           continue;
         
         // Add a zip entry
         zos.putNextEntry(new ZipEntry(fileName));
         
         zos.write(FileHelper.readBytes(files[i]));
       }
     } finally {
       zos.close();
     }
     
     return baos.toByteArray();
   }
   /**
    * Same as zipDataFiles but selects files by the strings[489] prefix.
    */
   private byte[] zipDataFilesSoS() throws IOException {
     File dataPath = new File(dbPath);
     File[] files = dataPath.listFiles();
     ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
     ZipOutputStream zos = new ZipOutputStream(baos);
     String fileName;
     
     try {
       for (int i = 0;i < files.length;i++) {
         fileName = files[i].getName();

         // Only plain files with the secondary prefix, skipping the excluded suffix
         if (!files[i].isFile() || !fileName.startsWith(strings[489]) ||
             fileName.endsWith(strings[368]))
           continue;

         // Add a zip entry
         zos.putNextEntry(new ZipEntry(fileName));

         zos.write(FileHelper.readBytes(files[i]));
       }
     } finally {
       zos.close();
     }

     return baos.toByteArray();
   }
   /**
    * Does nothing but log when already working as primary. Both flags are cleared before
    * productionSwitched is called, and the switch time is recorded before notifyHasChanges runs.
    */
   private synchronized void promote() {
     if (isWorkingAsPrimary()) {
       LOG.fatal(strings[347]);
     } else {
       ProductionProcessor.getInstance().notifySwitchToNpSharp(true);
       
       LOG.info(serviceId + strings[348]);
       
       workingAsFailover = false;
       workingAsFailoverSoS = false;
       
       ProductionProcessor.getInstance().productionSwitched();
       
       promotionTime = DateWrapper.formatDate(strings[346],new Date());

       notifyHasChanges();
     }
   }
   
   /**
    * Unlike promote, there is no guard, so it always sets workingAsFailover and clears the switch time.
    */
   private synchronized void dePromote() {
     ProductionProcessor.getInstance().notifySwitchToNpSharp(false);
     
     LOG.info(serviceId + strings[20]);
     
     workingAsFailover = true;
     
     ProductionProcessor.getInstance().productionSwitched();
     
     promotionTime = null;
     
     notifyHasChanges();
   }
   /**
    * Both pulls write to the same temporary name under dbPath. This works because extractDataFiles deletes the
    * file before the second pull writes it again. The result is true only when both halves
    * succeed, and any exception gives false.
    */
   private boolean pullData(String primaryRemote) {
     try {
       File tempFile;
       boolean primaryOK = false;
       boolean secondaryOK = false;
       
       HsqlPullDataCommand primaryCmd =
         new HsqlPullDataCommand(serviceId, primaryRemote, false);
       
       // Each half is tried on its own: a failed main pull still lets the aux pull run, and the
       // result is false.
       if (primaryCmd.process()) {
         tempFile = new File(dbPath, strings[407]);

         FileHelper.writeBytes(primaryCmd.getPayload(),tempFile);
         primaryCmd.clearPayload();
         
         LOG.info(strings[405]);
         
         closeDatabase();

         primaryOK = extractDataFiles(tempFile);
         
         LOG.info(strings[404]);
       }
       
       HsqlPullDataCommand secondaryCmd =
         new HsqlPullDataCommand(serviceId, primaryRemote, true);
       
       if (secondaryCmd.process()) {
         tempFile = new File(dbPath, strings[407]);

         FileHelper.writeBytes(secondaryCmd.getPayload(),tempFile);
         secondaryCmd.clearPayload();

         LOG.info(strings[403]);
         
         closeDatabaseSoS();

         secondaryOK = extractDataFiles(tempFile);
         
         LOG.info(strings[402]);
       }

       // Reached whichever halves succeeded; it reopens both connections, re-runs the schema
       // checks, prepares every statement again and starts the servers.
       startDatabases();
       
       return primaryOK && secondaryOK;
     } catch (Exception e) {
       LOG.error(strings[406],e);
     }
     
     return false;
   }
   
   /**
    * Writes each archive entry under dbPath after _isWithinDir approves its target. The archive
    * file is deleted afterwards whether or not extraction succeeded.
    */
   private boolean extractDataFiles(File zipFile) {
     ZipFile zis = null;
     
     try {
       zis = new ZipFile(zipFile, ZipFile.OPEN_READ);
       
       Enumeration entries = zis.entries();
       
       while (entries.hasMoreElements()) {
         ZipEntry entry = (ZipEntry)entries.nextElement();

         File target = new File(dbPath,entry.getName());

         // An entry that resolves outside dbPath fails the whole extraction with false, but files
         // already written from earlier entries stay in place.
         if (!_isWithinDir(new File(dbPath,""),target))
           throw new IOException(entry.getName());

         InputStream is = zis.getInputStream(entry);
         
         FileHelper.writeInput(is,target,1024);

         is.close();
       }
       
       return true;
     } catch (Throwable t) {
       LOG.error(strings[434],t);
       return false;
   } finally {
       try { zis.close(); } catch (Exception e) {};
       zipFile.delete();
     }
   }
   
   /**
    * Compares canonical paths, which resolve ".." and links. Appending the separator keeps a
    * sibling such as /data/dbx from matching base /data/db; /data/db/x.script is inside.
    */
   private boolean _isWithinDir(File base, File target) throws IOException {
     String basePath = base.getCanonicalPath();
     String targetPath = target.getCanonicalPath();

     if (!basePath.endsWith(File.separator))
       basePath = basePath + File.separator;

     return targetPath.startsWith(basePath);
   }

	private String pendingValue = null;
	private String pendingName = null;
	/**
	 * Days subtracted from the new business day for the two aux deletes in bussinesDayChanged;
	 * they read the same keys and defaults, 2 and 15, as _173 and _174.
	 */
	private int orderRetentionDays = StoreDB.getInstance().getConfig()
			.getParameterAsInt(HsqlPersistenceNode.strings[34], HsqlPersistenceNode.strings[36], 2);
	private int auditRetentionDays = StoreDB.getInstance().getConfig()
			.getParameterAsInt(HsqlPersistenceNode.strings[34], HsqlPersistenceNode.strings[35], 15);
	/**
	 * Set by the static block at the top; this declaration has no initializer, so class
	 * initialization does not overwrite it. SeamlessUpdate, PerformanceMonitorManager and
	 * QueryPerformanceMonitor each declare their own strings array, which hides this one inside
	 * those classes.
	 */
	private static String[] strings;
	// Returns the first other alive node that reports the queried flag as false, or null.
	// Polling is repeated only while no other node is alive yet.
	private String findPeerServiceId(boolean verbose) {

		String[] aliveServices;
		HsqlGetPropertiesCommand cmd;
		String peerServiceId = null;

		int tries = 0;
		int sleepInterval = 500;
		// maxTries is 20, or 220 when verbose (20 + 10 × 20). Because of tries++ < maxTries, up to
		// maxTries + 1 rounds run: 21 or 221.
		int maxTries = 20;
		if (verbose) {
			maxTries = maxTries + (10 * maxTries);
		}

		do {
			aliveServices = CommManager.getAliveServiceIds(serviceId, strings[122], sleepInterval);

			for (int lcv = 0; lcv < aliveServices.length; lcv++) {

				if (!serviceId.equals(aliveServices[lcv])) {

					try {

						cmd = new HsqlGetPropertiesCommand(serviceId, aliveServices[lcv],
								new String[] { strings[121] });
						// A peer qualifies when its property query succeeds and it reports
						// strings[121] as false; processGetProperties answers strings[121] with
						// its workingAsFailover, so this finds a node working as primary.
						if (cmd.process() && !cmd.getBoolean(strings[121], false)) {
							peerServiceId = aliveServices[lcv];

							return peerServiceId;
						}
					} catch (RecoverableException e) {
						LOG.info(strings[119] + aliveServices[lcv] + strings[363]);

					}

				}

				if (QueueInfo._0_2 != 0) {
					break;
				}
			}

			if (aliveServices.length > 1 && QueueInfo._0_2 == 0) {
				break;
			}

			if (verbose) {
				LOG.info(strings[362] + tries);
			}

		} while ((tries++ < maxTries) && running);

		return peerServiceId;

	}
	/**
	 * Asks the resource locator about remoteServiceKey first, ignoring failures, then asks each
	 * other alive service for its properties. Returns true when any reply has strings[120] true;
	 * processGetProperties answers strings[120] with its switchingToPrimary flag.
	 */
	private boolean isPeerPrimary() {
		String[] aliveServices;
		HsqlGetPropertiesCommand cmd;

		if (remoteServiceKey != null) {
			try {
				ResourceLocator.getInstance().queryResource(remoteServiceKey, 100);
			} catch (MsgException ignoreE) {
			}
		}

		aliveServices = CommManager.getAliveServiceIds(serviceId, strings[122]);
		for (int lcv = 0; lcv < aliveServices.length; lcv++) {

			if (!serviceId.equals(aliveServices[lcv])) {

				try {

					cmd = new HsqlGetPropertiesCommand(serviceId, aliveServices[lcv],
							new String[] { strings[121] });
					if (cmd.process() && cmd.getBoolean(strings[120], false)) {
						return true;
					}

				} catch (RecoverableException e) {
					LOG.info(strings[119] + aliveServices[lcv] + strings[123]);

				}

			}

			if (QueueInfo._0_2 != 0) {
				break;
			}
		}

		return false;
	}
	/**
	 * Appends a name/value pair when all is true or when the property was requested; a requested
	 * name is removed from propertySet so leftovers can be reported. A null value is sent as a
	 * single space.
	 */
	private static void addPropertyIfCan(boolean all, Set propertySet, List values, String property, String value) {
		if (all) {
			values.add(property);
			values.add((value != null) ? value : " ");
		} else {
			if (propertySet.remove(property)) {
				values.add(property);
				values.add((value != null) ? value : " ");
			}
		}
	}
	/**
	 * Builds a header-only command (code 49, this serviceId) and runs it through
	 * ProductionProcessor, then wraps its strings[383] parameter in a strings[378] element with
	 * identity and version attributes. Any Throwable is logged and the property is left out of the
	 * reply.
	 */
	private void addHeaderProperty(boolean all, Set propertySet, List values) {
		if (all || propertySet.remove(strings[384])) {
			ProductionCmd.Header header = new ProductionCmd.Header(-1, 49, serviceId, "", null, -1, null);

			ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);

			XMLString docbuf = new XMLString(false);
			docbuf.addTagDontClose(strings[378]);
			docbuf.addAttribute(strings[382], serviceId);
			docbuf.addAttribute(PARAM_IS_FAILOVER, failover);
			docbuf.addAttribute(strings[379], isPrimary());
			docbuf.addAttribute(strings[377], WayDataRequestor.getInstance().formatVersion(VersionInfo.getVersionNumber()));
			docbuf.addAttribute(strings[380], VersionInfo.getBuildNumber());
			docbuf.addAttribute(strings[376], VersionInfo.getStoreDbSeqNumber());

			try {
				ProductionProcessor.getInstance().processCmd(cmd, true);
				docbuf.addFormattedXML((String) cmd.getParameter(strings[383]));
				docbuf.closeTag();
				values.add(strings[384]);
				values.add(docbuf.toString());
			} catch (Throwable e) {
				LOG.error(strings[381] + e);
			}

		}
	}
	/**
	 * With no parameters every property is returned; otherwise only the requested ones, and names
	 * nobody matched are logged as a warning with the sender. The reply is a flat array of names
	 * and values: a request for strings[121] on a node working as failover gets {strings[121],
	 * "true"}.
	 */
	public synchronized CommMessage processGetProperties(CommMessage request) throws MessagingException {

		String[] params = request.getParameters();
		boolean noParams = params == null || params.length == 0;
		Set requestedParams = new HashSet<>(noParams ? 0 : params.length * 2);

		List respParams = new LinkedList<>();

		if (!noParams) {
			int i = 0;
			do {
				requestedParams.add(params[i]);
				if (QueueInfo._0_2 != 0) {
					QueueInfo._0_2++;
					break;
				}
			} while (++i < params.length);
		}

		String primaryServerCSportNumber;
		if (server != null) {
			primaryServerCSportNumber = server.getPort() + "";
		} else {
			primaryServerCSportNumber = strings[433];
		}

		addPropertyIfCan(noParams, requestedParams, respParams, strings[428], primaryServerCSportNumber);

		addPropertyIfCan(noParams, requestedParams, respParams, strings[431], CommManager.getHostAddress());

		addPropertyIfCan(noParams, requestedParams, respParams, PARAM_IS_FAILOVER, failover + "");

		addPropertyIfCan(noParams, requestedParams, respParams, strings[121], workingAsFailover + "");

		addPropertyIfCan(noParams, requestedParams, respParams, strings[120], switchingToPrimary + "");

		addPropertyIfCan(noParams, requestedParams, respParams, strings[430], promotionTime);

		addHeaderProperty(noParams, requestedParams, respParams);

		if (requestedParams.size() > 0) {
			LOG.warn(strings[429] + request.getSenderId() + strings[432] + requestedParams);
		}

		return request.replySuccessfully((String[]) respParams.toArray(new String[respParams.size()]));
	}
	/**
	 * Refuses while working as failover. Otherwise it steps down and waits for the
	 * ProductionProcessor queue to empty, checking every 100 ms; after 21 sleeps it promotes again
	 * and refuses. It then runs strings[416] and replies with the zipped main files, leaving this
	 * node working as failover.
	 */
	public synchronized CommMessage processPullData(CommMessage request) throws MessagingException {

		if (workingAsFailover) {
			LOG.info(strings[417]);
			return request.replyUnsuccessfully(strings[418].getBytes());
		}

		dePromote();

		int retry = 0;
		while (ProductionProcessor.getInstance().getQueueSize() != 0) {
			if (retry++ > 20) {
				promote();
				LOG.error(strings[412]);
				return request.replyUnsuccessfully(strings[418].getBytes());

			}
			ThreadHandler.sleep(this.getClass(), 100);

			if (QueueInfo._0_2 != 0) {
				break;
			}
		}

		try {
			statement.execute(strings[416]);
		} catch (SQLException sqle) {

			LOG.error(strings[414], sqle);
			return request.replyUnsuccessfully(sqle);
		}

		try {
			byte[] dataDump = zipDataFiles();

			LOG.info(strings[415] + request.getSenderId());

			return request.replySuccessfully(dataDump);

		} catch (IOException e) {
			LOG.error(strings[413], e);
			return request.replyUnsuccessfully(e);
		}

	}
	/**
	 * Uses only workingAsFailoverSoS: it sets that flag, so a second request is refused, and
	 * leaves workingAsFailover alone. There is no wait for the production queue here.
	 */
	public synchronized CommMessage processPullSOSData(CommMessage request) throws MessagingException {

		if (workingAsFailoverSoS) {
			LOG.info(strings[417]);
			return request.replyUnsuccessfully(strings[418].getBytes());
		}

		workingAsFailoverSoS = true;

		try {
			statementSoS.execute(strings[416]);
		} catch (SQLException sqle) {

			LOG.error(strings[414], sqle);
			return request.replyUnsuccessfully(sqle);
		}

		try {
			byte[] dataDump = zipDataFilesSoS();

			LOG.info(strings[415] + request.getSenderId());

			return request.replySuccessfully(dataDump);

		} catch (IOException e) {
			LOG.error(strings[413], e);
			return request.replyUnsuccessfully(e);
		}

	}
	/**
	 * Order of checks: already primary refuses with strings[72]; a peer switching refuses with
	 * strings[75]; no peer found promotes, after restarting both servers when server exists; a
	 * configured failover without the incremental flag refuses with strings[83]. Otherwise it
	 * pulls the peer's data and promotes, or refuses with strings[73] when the pull fails.
	 */
	public synchronized CommMessage processSwitchToPrimary(CommMessage request) throws MessagingException {

		try {
			switchingToPrimary = true;

			String updateNodeState = request.getParameterAsString(0);
			// Incremental only when parameter 0 equals strings[78], which runPendingPrimarySwitch
			// and sendSwitchRequest always send.
			boolean isIncrementalUpdate = updateNodeState == null ? false : updateNodeState.equals(strings[78]);

			if (isWorkingAsPrimary()) {
				LOG.info(strings[82] + serviceId + strings[79]);
				return request.replyUnsuccessfully(strings[72].getBytes());
			}

			if (isPeerPrimary()) {
				LOG.info(strings[84]);
				return request.replyUnsuccessfully(strings[75].getBytes());
			}

			String peerServiceId = findPeerServiceId(false);
			if (peerServiceId == null) {
				if (server == null) {

					promote();
					return request.replySuccessfully();
				} else {


					server.stop();
					serverSoS.stop();

					startServers();
					if (QueueInfo._0_2 == 0) {
						promote();
						return request.replySuccessfully();
					}

				}
			}

			if (failover && !isIncrementalUpdate) {
				LOG.info(strings[76]);
				return request.replyUnsuccessfully(strings[83].getBytes());
			}

			LOG.info(strings[80] + peerServiceId + strings[74] + isIncrementalUpdate);

			if (!pullData(peerServiceId)) {
				return request.replyUnsuccessfully(strings[73].getBytes());
			}

			LOG.info(strings[77] + peerServiceId + strings[81]);
			promote();

			return request.replySuccessfully();

		} finally {
			switchingToPrimary = false;
		}

	}
	/**
	 * On a configured primary this sets seamlessUpdateStarted, which stops runPingLoop from
	 * calling checkStoreDBSeqNumber; the reply is always success.
	 */
	public synchronized CommMessage submitNewPackageInfoFromFailover(CommMessage request) throws MessagingException {

		if (!isFailover()) {
			seamlessUpdateStarted = true;
		}

		return request.replySuccessfully();

	}
	/**
	 * The payload and the FORMATTER output are compared as longs; a difference below 5 is accepted
	 * unchanged, and a payload equal to the last applied one is accepted at once. Otherwise
	 * NativeUtil.setDateTime sets the clock and, on success, the payload is remembered.
	 */
	public synchronized CommMessage processSyncTime(CommMessage request) throws MessagingException {

		String timeString = UTF8Converter.utf8ToString(request.getPayload());
		String currentTimeString = FORMATTER.format(new java.util.Date());

		if (lastSyncedTime != null && lastSyncedTime.equals(timeString)) {
			return request.replySuccessfully();
		}

		long requestedTime = Long.parseLong(timeString);
		long currentTime = Long.parseLong(currentTimeString);

		long diff = Math.abs(requestedTime - currentTime);

		if (diff < 5) {
			return request.replySuccessfully();
		}

		try {

			if (NativeUtil.getInstance().setDateTime(timeString)) {

				lastSyncedTime = timeString;

				return request.replySuccessfully();
			}
			return request.replyUnsuccessfully(UTF8Converter.stringToUTF8(strings[545] + timeString));
		} catch (Exception e) {

			return request.replyUnsuccessfully(strings[545] + timeString, e);

		}

	}
	/**
	 * Replies "0" at once and exits the JVM from a separate thread after seconds × 1000 ms; 3
	 * waits 3000 ms. An interrupt ends the wait early and still exits.
	 */
	public CommMessage processShutdown(CommMessage request) throws MessagingException {

		int seconds = request.getParameterAsInt(0);

		LOG.info(strings[141]);
		LOG.info(strings[144] + request.getSenderId() + strings[145] + seconds + strings[143]);

		new Thread(strings[142]) {
			public void run() {

				try {
					sleep((seconds * 1000));
				} catch (InterruptedException e) {
				}

				System.exit(0);
			}
		}.start();

		return request.replySuccessfully(new String[] { "0" });
	}
	/**
	 * Runs two updates on main, two dated deletes on aux, two count checks, an optional
	 * strings[515] update, an optional sequence reset, the block-list clean-up and a change
	 * notification, in that order. Any SQLException stops the remaining steps and is logged with
	 * both days.
	 */
	public void bussinesDayChanged(Date previousDay, Date currentDay) {

		LOG.debug(strings[505]);

		try {

			PreparedStatement ps = connection.prepareStatement(strings[506]);
			int count = ps.executeUpdate();
			ps.close();
			LOG.debug(count + strings[508]);

			ps = connection.prepareStatement(strings[503]);
			count = ps.executeUpdate();
			ps.close();
			LOG.debug(count + strings[502]);

			Calendar cal = GregorianCalendar.getInstance();

			cal.setTime(currentDay);
			// The cut-off is the new business day minus orderRetentionDays days: with 2 it is two
			// days before currentDay.
			cal.add(Calendar.DATE, -orderRetentionDays);
			ps = connectionSoS.prepareStatement(strings[507]);
			ps.setDate(1, new java.sql.Date(cal.getTime().getTime()));
			count = ps.executeUpdate();
			ps.close();
			LOG.info(strings[500] + count + strings[501] + cal.getTime().toString() + strings[510]);

			cal.setTime(currentDay);
			cal.add(Calendar.DATE, -auditRetentionDays);
			ps = connectionSoS.prepareStatement(strings[498]);
			ps.setDate(1, new java.sql.Date(cal.getTime().getTime()));
			count = ps.executeUpdate();
			ps.close();
			LOG.info(strings[499] + count + strings[501] + cal.getTime().toString() + strings[510]);

			boolean needCheckPoint = false;
			ps = connection.prepareStatement(strings[516]);
			ResultSet l_rs = ps.executeQuery();
			if (l_rs.next()) {
				// A count of 0 from strings[516] asks for the strings[515] update below.
				if (l_rs.getInt(1) == 0) {
					needCheckPoint = true;
				}
			}
			ps.close();

			boolean needCleanup = false;
			ps = connection.prepareStatement(strings[512]);
			l_rs = ps.executeQuery();
			if (l_rs.next()) {
				// A count of 0 from strings[512] makes the method reset the sequence counters.
				if (l_rs.getInt(1) == 0) {
					needCleanup = true;
				}
			}
			ps.close();

			if (needCheckPoint || _20) {
				ps = connection.prepareStatement(strings[515]);
				count = ps.executeUpdate();
				ps.close();
				LOG.info(strings[511] + count + strings[514]);
			}

			if (needCleanup) {

				try {
					resetSeqNo();
					LOG.info(strings[513]);
				} catch (RecoverableException e) {
					// The RecoverableException is rewrapped so the single catch below logs it.
					throw new SQLException(e.getMessage());
				}

			}

			cleanupBlockLists();
			notifyHasChanges();

		} catch (SQLException s) {
			LOG.error(strings[509] + previousDay + strings[504] + currentDay, s);
		}

	}
	/**
	 * For each row of strings[110] (login, ip, a serialized Map), keeps the map entries whose
	 * module id strings[108] returns for that login and whose value is not an empty Map or
	 * Collection. With nothing kept, strings[114] runs for the login and ip; otherwise
	 * strings[111] stores the kept map. Any Throwable is logged.
	 */
	private synchronized void cleanupBlockLists() {

		try {
			PreparedStatement ps = connection.prepareStatement(strings[110]);
			ResultSet l_rs = ps.executeQuery();
			while (l_rs.next()) {
				String login = l_rs.getString(1);
				String ip = l_rs.getString(2);
				Map lastAccessedLoginToDataModules = (Map) l_rs.getObject(3);


				ps = connection.prepareStatement(strings[108]);
				ps.setString(1, login);

				ResultSet loginOpenOrdersToDataModule = ps.executeQuery();
				// A LinkedHashMap keeps the modules in the order strings[108] returns them.
				Map logfinOpenOrdersToDataModuleCollection = new LinkedHashMap<>();

				while (loginOpenOrdersToDataModule.next()) {
					String moduleId = loginOpenOrdersToDataModule.getString(1);
					Object dmData = lastAccessedLoginToDataModules.get(moduleId);

					if (dmData != null) {
						if ((((dmData instanceof Map) && ((Map) dmData).size() == 0)
								|| (dmData instanceof Collection) && ((Collection) dmData).size() == 0)
								&& QueueInfo._0_2 == 0) {
							continue;
						}
						logfinOpenOrdersToDataModuleCollection.put(moduleId, dmData);

						if (QueueInfo._0_2 != 0) {
							break;
						}
					}
				}

				ps.close();
				if (logfinOpenOrdersToDataModuleCollection.isEmpty()) {
					PreparedStatement blockLoginsps = connection.prepareStatement(strings[114]);
					blockLoginsps.setString(1, login);
					blockLoginsps.setString(2, ip);
					blockLoginsps.executeUpdate();
					blockLoginsps.close();
					LOG.info(strings[106] + login + "-" + ip + strings[113]);

					if (QueueInfo._0_2 == 0) {
						continue;
					}
				}

				PreparedStatement blockLoginsps = connection.prepareStatement(strings[111]);
				blockLoginsps.setObject(1, logfinOpenOrdersToDataModuleCollection);
				blockLoginsps.setString(2, login);
				blockLoginsps.setString(3, ip);
				blockLoginsps.executeUpdate();
				blockLoginsps.close();
				LOG.info(logfinOpenOrdersToDataModuleCollection.size() + strings[112] + login + "-" + ip + strings[107]);


				if (QueueInfo._0_2 != 0) {
					break;
				}
			}
			l_rs.getStatement().close();

		} catch (Throwable t) {
			LOG.error(strings[109], t);
		}

	}
	/**
	 * The unit index is floor(log10(bytes) / log10(1024)), that is floor(log base 1024). Example:
	 * 1,536 gives index 1 and 1536 / 1024 = 1.5 formatted with strings[355]. A long stays below
	 * 1024^7, so the index never passes 6, the last unit. Zero or less returns strings[357].
	 */
	private String formatBytes(long bytes) {

		if (bytes <= 0) {
			return strings[357];
		}

		try {
			String[] units = new String[] { "B", strings[356], strings[359], strings[353], strings[361],
					strings[354], strings[360] };

			double unitsExponent = Math.log(bytes) / Math.log(10);
			double resolution = Math.log(1024) / Math.log(10);

			int unitIndex = (int) (unitsExponent / resolution);

			// US symbols keep the decimal separator the same on every locale.
			DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols(Locale.US);

			DecimalFormat formatter = new DecimalFormat(strings[355], decimalSymbols);

			return formatter.format(bytes / Math.pow(1024, unitIndex)) + " " + units[unitIndex];

		} catch (Exception e) {
			return Long.toString(bytes) + strings[358];
		}

	}
	/**
	 * Reads column strings[316] by name; 0 when the key has no row.
	 */
	public int retrieveAccountMode(int username) throws RecoverableException {
		try {
			ResultSet rs;

			PerformanceMonitor queryPerformance = performanceMonitorManager.getMonitor(strings[350]);

			synchronized (retrieveAccountModeStmt) {
				queryPerformance.start();
				retrieveAccountModeStmt.setInt(1, username);
				rs = retrieveAccountModeStmt.executeQuery();
				queryPerformance.stop();
			}

			if (rs.next()) {
				return rs.getInt(strings[316]);
			}
			return 0;
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	/**
	 * Same as retrieveAccountMode, keyed by order key.
	 */
	public int retrieveAccountModeByOrderKey(String orderKey) throws RecoverableException {
		try {
			ResultSet rs;

			PerformanceMonitor queryPerformance = performanceMonitorManager.getMonitor(strings[443]);

			synchronized (retrieveAccountModeByOrderKeyStmt) {
				queryPerformance.start();
				retrieveAccountModeByOrderKeyStmt.setString(1, orderKey);
				rs = retrieveAccountModeByOrderKeyStmt.executeQuery();
				queryPerformance.stop();
			}

			if (rs.next()) {
				return rs.getInt(strings[316]);
			}
			return 0;
		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	/**
	 * First row's column 1 bytes, or null.
	 */
	public byte[] retrievePictureByOrderKey(String orderKey) throws RecoverableException {
		try {
			retrievePictureByOrderKeyStmt.setString(1, orderKey);

			ResultSet rs = retrievePictureByOrderKeyStmt.executeQuery();

			if (rs.next()) {
				return rs.getBytes(1);
			}

			return null;

		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}
	/**
	 * The third parameter is always an empty string. SQLException is thrown unwrapped, and
	 * notifyHasChanges is not called.
	 */
	public void insertParkingLocation(int pdvId, String pNumber) throws SQLException {
		insertParkingLocationStmt.setInt(1, pdvId);
		insertParkingLocationStmt.setString(2, pNumber);
		insertParkingLocationStmt.setString(3, "");
		insertParkingLocationStmt.executeUpdate();
	}
	/**
	 * plate is parameter 1 and pNumber the key in parameter 2.
	 */
	public void updateParkingLocation(String pNumber, String plate) throws SQLException {

		updateParkingLocationStmt.setString(1, plate);
		updateParkingLocationStmt.setString(2, pNumber);
		updateParkingLocationStmt.executeUpdate();

	}
	/**
	 * The cut-off is now minus 30 minutes; true when strings[306] counts more than 0 rows.
	 */
	public boolean hasNotProcessedFOEOrders() throws RecoverableException {

		try {
			Date date = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.MINUTE, -30);
			long time = cal.getTimeInMillis();
			Timestamp ts = new Timestamp(time);

			hasNotProcessedFOEOrdersStmt.setTimestamp(1, ts);

			ResultSet rs = hasNotProcessedFOEOrdersStmt.executeQuery();

			if (rs.next() && rs.getInt(1) > 0) {
				return true;
			}

			return false;

		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}

	}
	/**
	 * Sends the same incremental switch request runPendingPrimarySwitch makes; returns null when
	 * sending fails.
	 */
	private CommMessage sendSwitchRequest(String recepientId) {
		CommMessage resp = null;
		try {
			resp = CommManager.send(new CommMessage(getServiceId(), recepientId, 15004,
					new String[] { strings[78] }));
		} catch (MsgException e) {
			LOG.error(strings[340] + recepientId, e);
		} catch (MessagingException e) {
			LOG.error(strings[340] + recepientId, e);
		}
		return resp;
	}
	public String getPublishProductionSwitchCommands() {
		return publishProductionSwitchCommands;
	}
	public String getLocalNpsResourceName() {
		return localNpsResourceName;
	}


    // ---- IPersistenceNode members no piece held: the cfg, lot, SOS and RTM routed-order
    // statements prepared in createPreparedStatements (their SQL is hidden like every literal)
    public String retrieveConfig(String prodId, String key) throws RecoverableException {
        // First row's column 1, or null when the key has no row.
        try {
            synchronized (retrieveConfigStmt) {
                retrieveConfigStmt.setString(1, prodId);
                retrieveConfigStmt.setString(2, key);
                ResultSet rs = retrieveConfigStmt.executeQuery();
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /**
     * Tries the update first and inserts only when no row changed. Both run under the
     * updateConfigStmt lock, so concurrent saveConfig calls do not interleave their update and
     * insert.
     */
    public void saveConfig(String prodId, String key, String data) throws RecoverableException {
        try {
            synchronized (updateConfigStmt) {
                updateConfigStmt.setString(1, data);
                updateConfigStmt.setString(2, prodId);
                updateConfigStmt.setString(3, key);
                if (updateConfigStmt.executeUpdate() == 0) {
                    insertConfigStmt.setString(1, prodId);
                    insertConfigStmt.setString(2, key);
                    insertConfigStmt.setString(3, data);
                    insertConfigStmt.executeUpdate();
                }
            }
            notifyHasChanges();
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /**
     * notifyHasChanges runs even when no row was deleted.
     */
    public void removeConfig(String prodId, String key) throws RecoverableException {
        try {
            synchronized (removeConfigStmt) {
                removeConfigStmt.setString(1, prodId);
                removeConfigStmt.setString(2, key);
                removeConfigStmt.executeUpdate();
            }
            notifyHasChanges();
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /**
     * Deletes rows matching likeKey as strings[281] applies it.
     */
    public void removeConfig(String likeKey) throws RecoverableException {
        try {
            synchronized (removeConfigLikeStmt) {
                removeConfigLikeStmt.setString(1, likeKey);
                removeConfigLikeStmt.executeUpdate();
            }
            notifyHasChanges();
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /**
     * Every column 1 value for the order key; SQLException is thrown unwrapped.
     */
    public List retrieveLot(String orderKey) throws SQLException {
        List lots = new ArrayList();
        synchronized (retrieveLotStmt) {
            retrieveLotStmt.setString(1, orderKey);
            ResultSet rs = retrieveLotStmt.executeQuery();
            while (rs.next()) lots.add(rs.getString(1));
        }
        return lots;
    }
    /**
     * 0 when strings[201] returns no row.
     */
    public int retrieveLotRows() throws SQLException {
        synchronized (retrieveLotRowsStmt) {
            ResultSet rs = retrieveLotRowsStmt.executeQuery();
            return rs.next() ? rs.getInt(1) : 0;
        }
    }
    /**
     * A command without an order is stored with a null key; changes are sent with uploadOnly true.
     */
    public void saveSos(ProductionCmd cmd) throws RecoverableException {
        try {
            synchronized (saveSosStmt) {
                saveSosStmt.setString(1, cmd.getOrder() == null ? null : cmd.getOrder().getOrderKey());
                saveSosStmt.setObject(2, cmd);
                saveSosStmt.executeUpdate();
            }
            notifyHasChanges(true);
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
    }
    /** Prepares the RTM select again when it was not prepared with the others. */
    private void selectIndexGuard() throws SQLException {
        if (getAvailableMvpRtmOrderStmt == null) getAvailableMvpRtmOrderStmt = connection.prepareStatement(strings[284]);
    }
    /** Reads the routed orders of a result: column 1 the order, column 2 its id. */
    private List readRtmOrders(ResultSet rs) throws SQLException {
        List orders = new ArrayList();
        while (rs.next()) {
            RtmRoutedOrder rtmOrder = (RtmRoutedOrder) rs.getObject(1);
            rtmOrder.setId(rs.getInt(2));
            orders.add(rtmOrder);
        }
        return orders;
    }
    public RtmRoutedOrder getAvailableMvpRtmOrderForUpdate(RtmMainComponent parent, List destinations) {
        // Callers pass the grill destinations: same select and destination filter as ...ToRemove.
        return getAvailableMvpRtmOrderToRemove(parent, destinations);
    }
    /**
     * Errors are only logged, and no change notification is sent.
     */
    public void saveRtmRoutedOrder(RtmRoutedOrder rtmOrder) {
        try {
            synchronized (saveRtmRoutedOrderStmt) {
                saveRtmRoutedOrderStmt.setObject(1, rtmOrder);
                saveRtmRoutedOrderStmt.setInt(2, rtmOrder.getProductCode());
                saveRtmRoutedOrderStmt.setInt(3, rtmOrder.getStatus());
                saveRtmRoutedOrderStmt.setString(4, rtmOrder.getDestination());
                saveRtmRoutedOrderStmt.setBoolean(5, rtmOrder.isFixed());
                saveRtmRoutedOrderStmt.executeUpdate();
            }
        } catch (SQLException se) {
            LOG.error(strings[127], se);
        }
    }
    /**
     * The row is found by the order's id in parameter 4.
     */
    public void updateRtmRoutedOrder(RtmRoutedOrder routedRtmOrder) {
        try {
            synchronized (updateRtmRoutedOrderStmt) {
                updateRtmRoutedOrderStmt.setObject(1, routedRtmOrder);
                updateRtmRoutedOrderStmt.setInt(2, routedRtmOrder.getStatus());
                updateRtmRoutedOrderStmt.setString(3, routedRtmOrder.getDestination());
                updateRtmRoutedOrderStmt.setInt(4, routedRtmOrder.getId());
                updateRtmRoutedOrderStmt.executeUpdate();
            }
        } catch (SQLException se) {
            LOG.error(strings[127], se);
        }
    }
    /**
     * Returns the orders bound with STATUS_SERVED for the transfer area, minus those whose product
     * code equals an entry of excludedOrderIds, each cast to Product. An empty list on an SQL
     * error.
     */
    public List getRtmOrdersToRemove(List excludedOrderIds, String transferAreaProdID) {
        try {
            synchronized (getRtmOrdersToRemoveStmt) {
                getRtmOrdersToRemoveStmt.setString(1, transferAreaProdID);
                getRtmOrdersToRemoveStmt.setInt(2, RtmRoutedOrder.STATUS_SERVED);
                List orders = readRtmOrders(getRtmOrdersToRemoveStmt.executeQuery());
                // The caller's list holds the products still fixed here: their orders stay.
                for (Iterator it = orders.iterator(); it.hasNext();) {
                    String code = String.valueOf(((RtmRoutedOrder) it.next()).getProductCode());
                    for (Object p : excludedOrderIds) if (code.equals(((Product) p).getProductCode())) { it.remove(); break; }
                }
                return orders;
            }
        } catch (SQLException se) {
            LOG.error(strings[127], se);
        }
        return new ArrayList();
    }
    /**
     * 0 when there is no row or on error.
     */
    public int getNotServedRtmOrderQuantity(String transferAreaProdId) {
        try {
            synchronized (getNotServedRtmOrderQuantityStmt) {
                getNotServedRtmOrderQuantityStmt.setString(1, transferAreaProdId);
                getNotServedRtmOrderQuantityStmt.setInt(2, RtmRoutedOrder.STATUS_SERVED);
                ResultSet rs = getNotServedRtmOrderQuantityStmt.executeQuery();
                return rs.next() ? rs.getInt(1) : 0;
            }
        } catch (SQLException se) {
            LOG.error(strings[127], se);
        }
        return 0;
    }
    /**
     * First matching order or null.
     */
    public RtmRoutedOrder getRtmOrderById(int rtmOrderId) {
        try {
            synchronized (getRtmOrderByIdStmt) {
                getRtmOrderByIdStmt.setInt(1, rtmOrderId);
                List orders = readRtmOrders(getRtmOrderByIdStmt.executeQuery());
                return orders.isEmpty() ? null : (RtmRoutedOrder) orders.get(0);
            }
        } catch (SQLException se) {
            LOG.error(strings[127], se);
        }
        return null;
    }
    public void removeRtmRoutedOrder(int rtmOrderId) {
        try {
            synchronized (removeRtmRoutedOrderStmt) {
                removeRtmRoutedOrderStmt.setInt(1, rtmOrderId);
                removeRtmRoutedOrderStmt.executeUpdate();
            }
        } catch (SQLException se) {
            LOG.error(strings[127], se);
        }
    }
    /**
     * Returns the order itself, or null when none matches or on error.
     */
    public RtmRoutedOrder isFixedRtmOrderAvailable(int routedOrderId, String transferArea) {
        try {
            synchronized (isFixedRtmOrderAvailableStmt) {
                isFixedRtmOrderAvailableStmt.setInt(1, routedOrderId);
                isFixedRtmOrderAvailableStmt.setString(2, transferArea);
                List orders = readRtmOrders(isFixedRtmOrderAvailableStmt.executeQuery());
                return orders.isEmpty() ? null : (RtmRoutedOrder) orders.get(0);
            }
        } catch (SQLException se) {
            LOG.error(strings[127], se);
        }
        return null;
    }
    public List getRtmOrdersByDestination(String transferArea) {
        try {
            synchronized (getRtmOrdersByDestinationStmt) {
                getRtmOrdersByDestinationStmt.setString(1, transferArea);
                return readRtmOrders(getRtmOrdersByDestinationStmt.executeQuery());
            }
        } catch (SQLException se) {
            LOG.error(strings[127], se);
        }
        return new ArrayList();
    }
    public void removeRtmStoredComponentsOlderThan(Timestamp timestamp) {
        try {
            synchronized (removeRtmStoredComponentsOlderThanStmt) {
                removeRtmStoredComponentsOlderThanStmt.setTimestamp(1, timestamp);
                removeRtmStoredComponentsOlderThanStmt.executeUpdate();
            }
        } catch (SQLException se) {
            LOG.error(strings[127], se);
        }
    }
    /**
     * On an SQL error the ids read before it are still returned.
     */
    public List getNonFixedRtmOrderIdsOlderThan(Timestamp timestamp) {
        List ids = new ArrayList();
        try {
            synchronized (getNonFixedRtmOrderIdsOlderThanStmt) {
                getNonFixedRtmOrderIdsOlderThanStmt.setTimestamp(1, timestamp);
                ResultSet rs = getNonFixedRtmOrderIdsOlderThanStmt.executeQuery();
                while (rs.next()) ids.add(new Integer(rs.getInt(1)));
            }
        } catch (SQLException se) {
            LOG.error(strings[127], se);
        }
        return ids;
    }

    /** Stops the Loader shortly after and ends the program with the exit code. */
    private static class StopAndExit extends Thread {
        private final int exitCode;
        private static String failureMessage = decode(prepare(""));
        StopAndExit(String threadName, int exitCode) {
            super(threadName);
            this.exitCode = exitCode;
        }
        public void run() {
            // Waits 100 ms before stopping the loader; the finally block exits with exitCode even
            // if stop throws.
            ThreadHandler.sleep(this.getClass(), 100L);
            try {
                Loader.getInstance().stop();
            } catch (Exception e) {
                HsqlPersistenceNode.LOG.fatal(failureMessage, e);
            } finally {
                System.exit(this.exitCode);
            }
        }
    }
	/**
	 * Written by SeamlessUpdate.run: pendingSeqNumber keeps the new number when no update is made,
	 * and storeUpdated stays true once any wait succeeded.
	 */
	private String pendingSeqNumber = null;
	private boolean updatePending = false;
	private boolean storeUpdated = false;
	/**
	 * Runs on its own thread started by checkStoreDBSeqNumber. shouldUpdate asks a patcher whether
	 * to update; if not, the number is kept as pending and the thread ends. If so, it polls for up
	 * to 60,000 ms and restarts the loader with 91, first saving config key strings[2] when some
	 * attempt succeeded.
	 */
	private class SeamlessUpdate implements Runnable {
		private final String newStoreDbSeqNumber;
		/**
		 * 300,000 ms, the limit on shouldUpdate's polling.
		 */
		private static final long FIVE_MIN = 300000L;
		/**
		 * Twenty-five entries made with this class's own prepare and decode; inside this class
		 * strings refers to this array.
		 */
		private static String[] strings = {decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")), decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")), decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")),
				decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare("")), decode(prepare(""))};

		public SeamlessUpdate(String newStoreDbSeqNumber) {
			this.newStoreDbSeqNumber = newStoreDbSeqNumber;
		}
		
		public void run() {
			int i = QueueInfo._0_2;

			if (!shouldUpdate()) {
				pendingSeqNumber = newStoreDbSeqNumber;
				updatePending = false;

				HsqlPersistenceNode.LOG.info(strings[4]
						+ pendingSeqNumber);
				return;
			}

			LOG.info(strings[0]);
			long startTime = System.currentTimeMillis();
			boolean success = false;

			while ((System.currentTimeMillis() - startTime) < 60000L) {
				// Called with the outer storeDBSeqNumber field. With QueueInfo._0_2 zero the loop
				// ends on the first success, otherwise it keeps asking until the minute is over.
				success = awaitUpdateResult(storeDBSeqNumber);
				storeUpdated = storeUpdated || success;

				if (success && storeUpdated
						&& i == 0) {
					break;
				}
				
				if (i != 0) {
					break;
				}
			}

			// The update is given up only when no attempt in the minute succeeded.
			if (!success && !storeUpdated) {
				LOG.warn(strings[1]);
				Loader.reStart(91);
				return;
			}

			LOG.info(strings[3]);
			try {
				saveConfig(null, strings[2],
						strings[6]);
			} catch (RecoverableException e) {
				LOG.error(strings[5], e);
			}
			Loader.reStart(91);
		}
		
		/**
		 * Sends 17132 with no parameters to the first resource of group strings[12], repeating
		 * every 5,000 ms while unresolved and giving up after five minutes. No reply or an empty
		 * payload falls back to the strings[9] setting, true only when it equals strings[6];
		 * otherwise a first payload byte of 1 means update.
		 */
		private boolean shouldUpdate() {
			int i = QueueInfo._0_2;
			long startTime = System.currentTimeMillis();
			CommMessage response = null;
			LOG.info(strings[14]);
			do {
				try {
					List patchers = ResourceLocator.getInstance()
							.getResourcesByGroup(strings[12], true);
					
					if(patchers.size() > 0) {
						String destination = (String) patchers.get(0);
						CommMessage message = new CommMessage(getServiceId(),
								destination,
								17132);
						
						response = CommManager.send(message);
						
						if (i != 0) {
							LOG.warn(strings[16]);
						}
						
					} else {
						LOG.warn(strings[16]);
					}
				} catch (MsgException msge) {
					LOG.error(strings[10], msge);
				} catch (MessagingException msge) {
					LOG.error(strings[10], msge);
				}
		
				if ((System.currentTimeMillis() - startTime) > FIVE_MIN
						&& i == 0) {
					break;
				}
				
				if (isUnresolved(response)) {
					ThreadHandler.doWait(this, 5000L);
				}
			} while (isUnresolved(response));

			if (response == null || response.getPayload().length == 0) {
				String rootDir = StoreDB.getInstance().getConfiguration().getParameter(strings[18],
						strings[9], strings[13]);

				LOG.warn(strings[8] + rootDir);
				return rootDir.equalsIgnoreCase(strings[6]);
			}

			if (response.getPayload().length < 1){
				LOG.warn(strings[15]);
				return false;
			}
			
			byte payloadValue = response.getPayload()[0];
			LOG.warn(strings[17]
					+ (payloadValue == 1 ? strings[11]
							: strings[7]));
			
			return payloadValue == 1;
		}

		/**
		 * A non-null reply decides at once; only a null one, from no patcher or a send error,
		 * leads to up to three more tries 500 ms apart.
		 */
		private boolean awaitUpdateResult(String seqNo) {
			CommMessage response = requestCommMessage(seqNo);

			if (response != null) {
				LOG.warn(strings[24]
						+ isUnresolved(response));
				return !isUnresolved(response);
			}
			// Snooze a while
			int tryCount = 0;
			do {
				ThreadHandler.doWait(this, 500L);
				response = requestCommMessage(seqNo);
				tryCount++;
			} while (isUnresolved(response) && tryCount < 3);
			LOG.warn(strings[24]
					+ (isUnresolved(response) ? strings[22]
							: strings[19])
					+ strings[20]
					+ (tryCount == 60 ? strings[23]
							: strings[21]));
			return !isUnresolved(response);
		}

		/** Asks the first patcher for the result of the update with this store db sequence number. */
		private CommMessage requestCommMessage(String seqNo) {
			try {
				List patchers = ResourceLocator.getInstance().getResourcesByGroup(strings[12], true);
				if (patchers.size() > 0) {
					return CommManager.send(new CommMessage(getServiceId(), (String) patchers.get(0), 17132, new String[] { seqNo }));
				}
			} catch (MsgException msge) {
				LOG.error(strings[10], msge);
			} catch (MessagingException msge) {
				LOG.error(strings[10], msge);
			}
			return null;
		}

		/**
		 * A reply whose command id is 0xFFFF counts as unresolved, like null or a failed reply.
		 */
		private boolean isUnresolved(CommMessage response) {
			return response == null || !response.hasSucceeded()
					|| response.getCommandId() == 0xFFFF;
		}

		/**
		 * Only a one-character input has its char XORed with 0x5e before decode; longer inputs
		 * pass through unchanged.
		 */
		private static char[] prepare(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 0x5e;
			}
			return chars;
		}

		/**
		 * Each char is XORed with a key chosen by index modulo 5 (10, 18, 26, 26, 94); index 6
		 * gives 6 % 5 = 1 and key 18. The result is interned, so equal results share one String
		 * instance.
		 */
		private static String decode(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 10;
						break;
					case 1:
						key = 18;
						break;
					case 2:
						key = 26;
						break;
					case 3:
						key = 26;
						break;
					default:
						key = 94;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}
	}
	/**
	 * The command is marked with strings[445] = strings[57] and strings[446] = strings[60] before
	 * either write, so both the update and the insert store the marked version. Errors reuse
	 * saveDelayed's message pieces and are not thrown.
	 */
	public void saveDelayedMultiOrder(ProductionCmd incomingCmd) throws RecoverableException {
		String orderKey = incomingCmd.getOrder().getOrderKey();
		int major = incomingCmd.getOrder().getMajor();
		int minor = incomingCmd.getOrder().getMinor();
		int seqNo = incomingCmd.getOrder().getSeqNo();
		
		String destination = incomingCmd.getHeader().getDestination();
		
		try {
			countDelayedMultiOrderStmt.setString(1, orderKey);
			ResultSet result = countDelayedMultiOrderStmt.executeQuery();
			
			incomingCmd.setParameter(strings[445], strings[57]);
			incomingCmd.setParameter(strings[446], strings[60]);
			
			if(result.next() && result.getInt(1) > 0) {
				// Just an update
				updateDelayedMultiOrderStmt.setObject(1, incomingCmd);
				updateDelayedMultiOrderStmt.setString(2, orderKey);
				
				updateDelayedMultiOrderStmt.executeUpdate();
				
				if (QueueInfo._0_2 == 0) {
					return;
				}
			}
			
			
			insertDelayedMultiOrderStmt.setInt(1, seqNo);
			insertDelayedMultiOrderStmt.setString(2, orderKey);
			insertDelayedMultiOrderStmt.setInt(3, major);
			insertDelayedMultiOrderStmt.setInt(4, minor);
			insertDelayedMultiOrderStmt.setString(5, destination);
			
			insertDelayedMultiOrderStmt.setObject(6, incomingCmd);
			
			insertDelayedMultiOrderStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(strings[351]
			      		+ orderKey + strings[352], e);		
		}
	}
	/**
	 * Only the strings[12] column is read, from the outer strings array; the other fields are null
	 * or -1.
	 */
	public QueueInfo[] retrieveDelayedMultiOrderInfo() throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[11]);
			ResultSet result = null;

			synchronized (retrieveDelayedMultiOrderInfoStmt) {
				monitor.start();
				result = retrieveDelayedMultiOrderInfoStmt.executeQuery();
				monitor.stop();
			}

			List queueInfos = new LinkedList();

			while (result.next()) {
				QueueInfo queueInfo = new QueueInfo(
						result.getInt(strings[12]), null, -1, -1,
						null, null, null, -1L, -1, null,
						0, null);

				queueInfos.add(queueInfo);
				if (QueueInfo._0_2 != 0) {
					break;
				}
			}

			return (QueueInfo[]) queueInfos
					.toArray(new QueueInfo[queueInfos.size()]);
		} catch (SQLException e) {
			throw new PersistenceException(strings[13], e);
		}
	}
	/**
	 * Returns the first row's command or null.
	 */
	public ProductionCmd retrieveDelayedMultiOrder(int seqNo) throws RecoverableException {
		try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[97]);
			ResultSet result = null;

			synchronized (retrieveDelayedMultiOrderStmt) {
				monitor.start();
				retrieveDelayedMultiOrderStmt.setInt(1, seqNo);
				result = retrieveDelayedMultiOrderStmt.executeQuery();
				monitor.stop();
			}

			// there should only be one
			if (!result.next()) {
				return null;
			}
			return readProductionCmd(result);
		} catch (SQLException e) {
			throw new PersistenceException(strings[99]
					+ seqNo + strings[98], e);
		}
	}
	/**
	 * Errors are logged, not thrown.
	 */
	public void removeDelayedMultiOrder(String orderKey) throws RecoverableException {
        try {
        	removeDelayedMultiOrderStmt.setString(1, orderKey);
			removeDelayedMultiOrderStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(strings[367]
			      		+ orderKey + strings[366], e);
		}
	}
	/**
	 * Same guard as resetDelayedCmdsId, with the count from strings[480].
	 */
	public void resetDelayedMultiOrderCmdsId() throws RecoverableException {
        try {
        	PreparedStatement stmt = connection.prepareStatement(strings[480]);
        	ResultSet result = stmt.executeQuery();
        	result.next();
        	
        	if (result.getInt(1) > 0) {
        		LOG.warn(strings[478]);
        	} else {
        		resetDelayedMultiOrderCmdsIdStmt.executeUpdate();
        	}
        	return;
        } catch (SQLException e) {
            throw new PersistenceException(strings[479], e);
        }
	}
	/**
	 * Both deletes run when _178 is false or the check query returns 1, the command delete first.
	 * Only the removeOldMobileDTStmt count is returned, and the stale-row pass runs either way.
	 */
	public int removeOldMobileDTCmds(Date timestamp) throws RecoverableException {
        try {
        	long timestampInMillis = timestamp.getTime();
        	Timestamp dateTimestamp = new Timestamp(timestampInMillis);
        	
        	int dtCount = 0;
        	
        	ResultSet result = removeOldMobileDTCheckStmt.executeQuery();
        	
        	if (_178 == false
        			|| (result.next() && result.getInt(1) == 1)) {
	        	removeOldMobileCmdsStmt.setTimestamp(1, dateTimestamp);
	        	removeOldMobileDTStmt.setTimestamp(1, dateTimestamp);
	        	
	        	int cmdCount = removeOldMobileCmdsStmt.executeUpdate();
	        	dtCount = removeOldMobileDTStmt.executeUpdate();
	        		        	
	        	if(cmdCount > 0 || dtCount > 0) {
	        		LOG.debug(strings[88] + dtCount 
		        			+ strings[117] + cmdCount + strings[118]);
	        	}
        	}
   
        	int deletedCount = cleanUpStaleRows(_178); 
        	
        	if((dtCount + deletedCount) > 0) {
        		notifyHasChanges(deletedCount > 0);
        	}
        	
        	return dtCount;
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
	}
	/**
	 * The cut-off is now minus getInterimCheckinCleanUpTimeout() ms.
	 */
	public int removeOldMobileDTCommands() throws RecoverableException {
		long interimCheckinCleanUpTimeout = ProductionProcessor.getInstance()
				.getInterimCheckinCleanUpTimeout();
        return removeOldMobileDTCmds(new java.sql.Date(
        		System.currentTimeMillis()
        		- interimCheckinCleanUpTimeout));
	}
	/**
	 * Two strings, columns 1 and 2 of the first row, or an empty list when the key has no row.
	 */
	public List retrieveSeqNoAndQUEForKey(String key)
			throws RecoverableException {
		List seqNoQue = new ArrayList();
		
        try {
			PerformanceMonitor monitor = performanceMonitorManager
					.getMonitor(strings[408]);
            ResultSet result = null;
            
			synchronized (retrieveSeqNoAndQUEForKeyStmt) {
				monitor.start();
				retrieveSeqNoAndQUEForKeyStmt.setString(1, key);
				result = retrieveSeqNoAndQUEForKeyStmt.executeQuery();
				monitor.stop();
			}
            
            
            if (!result.next()) {
            	// we are returning an empty list for no match
            	return seqNoQue;
            }
            seqNoQue.add(result.getString(1));
            seqNoQue.add(result.getString(2));
        } catch (SQLException e) {
        	throw new PersistenceException(strings[1], e);
        }
        return seqNoQue;
	}
	/**
	 * Only one-character inputs are changed, with their char XORed with 0xf.
	 */
	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xf;
		}
		return chars;
	}
	/**
	 * Same scheme as SeamlessUpdate.decode with keys 92, 56, 101, 36, 15; index 3 uses 36.
	 */
	private static String decode(char[] chars) {
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 92;
					break;
				case 1:
					key = 56;
					break;
				case 2:
					key = 101;
					break;
				case 3:
					key = 36;
					break;
				default:
					key = 15;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
	/**
	 * Holds one QueryPerformanceMonitor per query name and two thresholds parsed once from system
	 * properties. Its own four-entry strings array hides the outer one here, and a non-numeric
	 * property value throws NumberFormatException while this node is being constructed.
	 */
	private final class PerformanceMonitorManager {
		private final long queryDebugLoggingThreshold = Long
				.parseLong(System.getProperty(strings[3],
						strings[2]));
		private final long queryWarningLoggingThreshold = Long
				.parseLong(System.getProperty(strings[0],
						strings[1]));
		private final Map monitors = new HashMap();
		private static String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare("")),
				decode(prepare(""))};

		/**
		 * Synchronized on the manager. With QueueInfo._0_2 zero a cached monitor is returned;
		 * otherwise a new one replaces it.
		 */
		public synchronized PerformanceMonitor getMonitor(String queryName) {
			QueryPerformanceMonitor monitor = null;
			if (monitors.containsKey(queryName)) {
				monitor = (QueryPerformanceMonitor) monitors
						.get(queryName);
				if (QueueInfo._0_2 == 0) {
					return monitor;
				}
			}

			monitor = new QueryPerformanceMonitor(queryName);
			monitors.put(queryName, monitor);
			return monitor;
		}

		/**
		 * Only one-character inputs change, XORed with 3.
		 */
		private static char[] prepare(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 3;
			}
			return chars;
		}

		/**
		 * Keys by index modulo 5 are 8, 33, 18, 55 and 3; the result is interned.
		 */
		private static String decode(char[] chars) {
			for (int i = 0; i < chars.length; i++) {
				int key;
				switch (i % 5) {
					case 0:
						key = 8;
						break;
					case 1:
						key = 33;
						break;
					case 2:
						key = 18;
						break;
					case 3:
						key = 55;
						break;
					default:
						key = 3;
						break;
				}
				chars[i] = (char) (chars[i] ^ key);
			}
			return new String(chars).intern();
		}

		/**
		 * start records the wall-clock time; stop compares the elapsed ms with the thresholds.
		 * Example with 500 warning and 100 debug: 700 ms logs a warning only, 300 ms logs at
		 * debug, 50 ms logs nothing.
		 */
		private final class QueryPerformanceMonitor implements
			PerformanceMonitor {

			private long startTime = 0;
			private final String queryName;
			/**
			 * Three entries built with this class's own prepare and decode; it hides both
			 * enclosing arrays.
			 */
			private static String[] strings = {decode(prepare("")), decode(prepare("")), decode(prepare(""))};

			public QueryPerformanceMonitor(String queryName) {
				this.queryName = queryName;
			}
			
			public void start() {
				startTime = System.currentTimeMillis();
			}

			public void stop() {
				long executionTimeMs = (System.currentTimeMillis() - startTime);

				if (executionTimeMs > queryWarningLoggingThreshold) {
					HsqlPersistenceNode.LOG.warn(strings[2]
							+ queryName + strings[0]
							+ executionTimeMs + strings[1]);
					if (QueueInfo._0_2 == 0) {
						return;
					}
				}

				if (executionTimeMs > queryDebugLoggingThreshold) {
					HsqlPersistenceNode.LOG.debug(strings[2]
							+ queryName + strings[0]
							+ executionTimeMs + strings[1]);
				}
			}

			/**
			 * Only one-character inputs change, XORed with 0x13.
			 */
			private static char[] prepare(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x13;
				}
				return chars;
			}

			/**
			 * Keys by index modulo 5 are 110, 82, 66, 92 and 19; the result is interned.
			 */
			private static String decode(char[] chars) {
				for (int i = 0; i < chars.length; i++) {
					int key;
					switch (i % 5) {
						case 0:
							key = 110;
							break;
						case 1:
							key = 82;
							break;
						case 2:
							key = 66;
							break;
						case 3:
							key = 92;
							break;
						default:
							key = 19;
							break;
					}
					chars[i] = (char) (chars[i] ^ key);
				}
				return new String(chars).intern();
			}

		}
	}
}
