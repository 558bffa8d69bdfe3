package com.selsavia.newprod.persistence;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.SplashController;
import com.selsavia.arch.loader._0;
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
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.hsqldb.Server;

/**
 * <p><b>Title:</b> <i>HsqlPersistenceNode</i></p>
 * <p><b>Description:</b> <i>Default persistence node implementation based on HSQL</i></p>
 */
public class HsqlPersistenceNode extends _0 implements IPersistenceNode {
	static final Log LOG;

	static final String DB_NAME;

	// on open and on close manual maintenance values:
	private static final String ONOPEN;
	private static final String ONCLOSE;

	public static final String PARAM_NOTIFY_LOADER;
	public static final String PARAM_IS_FAILOVER;
	public static final String PARAM_DB_PATH;
	public static final String PARAM_SEPARATE_DEFRAG;
	public static final String PARAM_CHECKPOINT_SIZE;
	public static final String PARAM_WRITE_DELAY;
	public static final String PARAM_DEFRAG_SIZE;
	public static final String PARAM_MANUAL_MAINTENANCE;
	public static final String PARAM_AUTO_CLEARTIME_FOE;
	public static final String PARAM_SWITCH_COMMANDS;
	public static final String PARAM_NPS_RESOURCE;
	public static final String PARAM_RUN_INITIAL_CHECKPOINT;
	public static final String PARAM_ENABLE_CHECKPOINT;

	private Service _2_2;
	private String _3_2;
	private String _4_2;
	private String _5_2;

	private Server _6_2;
	private Server _7_2;

	private Connection _8_2;
	private Connection _9_2;

	private Statement _10_2;
	private Statement _11_2;

	private boolean _12_2;
	private boolean _13_2;
	private boolean _14_2;
	private boolean _15_2 = true;
	private boolean _16_2 = true;

	private String _17_2;

	private int _18 = -1;
	
	private boolean _20 = false;
	
	private boolean _21 = false;
	
	private boolean _22 = true;

	private String _23 = null;
	private String _24 = null;
	private String _25 = null;
	private String _26 = null;

	// flag to be used when we are involved in a seamless update process
	private boolean _27 = false;
	
	// flag for pending primary switch
	private boolean _28 = false;
	
	private HsqlFailoverSynchronizer _31;
	private HsqlFailoverSynchronizer _32;

	// commands and resource used for the primary switch
	private String _167;
	private String _168;

	interface PerformanceMonitor {
		void start();
		void stop();
	}

	private PerformanceMonitorManager _169 = 
		new PerformanceMonitorManager();
	private long _171 = 0L;
	private long _172;
	private boolean _175 = true;

	private int _176;

	private boolean _177 = false;
	
	//Interval has been adjusted to a minimum
	private boolean _178 = false;

	private static String[] z;
	

	public boolean onInitialize(Service service) {
		try {
			Class.forName(z[58]);
		} catch (Throwable e) {
			Loader.getInstance().addLoaderError(getServiceName(), I18nMessage.getInstance().getTextMessage(z[64]));
			return false;
		}

		if (service.getConfiguration() == null) {
			service.setConfiguration(new Configuration());
		}

		// refresh fields
		this._2_2 = service;
		this._3_2 = service.getKey();
		this._12_2 = z[60].equals(service.getConfiguration().getParameter(z[50], PARAM_IS_FAILOVER, z[57]));
		this._21 = z[60].equals(service.getConfiguration().getParameter(z[50], PARAM_SEPARATE_DEFRAG, z[57]));
		this._23 = service.getConfiguration().getParameter(z[50], PARAM_CHECKPOINT_SIZE, z[68]);
		this._24 = service.getConfiguration().getParameter(z[50], PARAM_DEFRAG_SIZE, z[71]);
		this._176 = service.getConfiguration().getParameterAsInt(z[50], PARAM_WRITE_DELAY, 5);
		this._25 = 
			service.getConfiguration().getParameter(z[50], PARAM_MANUAL_MAINTENANCE, "");
		this._25.toLowerCase();
		
		_0_2(this._2_2.getConfiguration());

		// Every node starts out working as failover, whatever its configured role; the ping loop
		// in _5_2 is where a primary gets promoted.
		_13_2 = true;
		_14_2 = true;
		
		this._20 = z[60].equals(StoreDB.getInstance().getConfig().getParameter(z[34], z[65], z[57]));
		this._26 = StoreDB.getInstance().getStoreDBSeqNumber();

		SplashController.addMessage(I18nMessage.getInstance().getTextMessage(z[59]));

		_167 = service.getConfiguration().getParameter(z[62], PARAM_SWITCH_COMMANDS, z[57]);
		_168 = service.getConfiguration().getParameter(z[62], PARAM_NPS_RESOURCE);

		// The initial checkpoint in runService is skipped only when this parameter equals z[57]. A
		// missing parameter defaults to z[60], which keeps it.
		if (service.getConfiguration().getParameter(z[50], PARAM_RUN_INITIAL_CHECKPOINT, z[60]).equals(z[57])) {
			_175 = false;
		}

		_177 = z[60].equals(service.getConfiguration().getParameter(z[50], PARAM_ENABLE_CHECKPOINT, z[57]));

		// A trailing separator is needed because data file paths are built as _5_2 + DB_NAME +
		// suffix; "db" becomes "db/", while "db/" and "db\" are kept as they are.
		String parameter = service.getConfiguration().getParameter(z[50], PARAM_DB_PATH, z[66]);
		// Append slash if dbPath did not end with '/' or '\'
		if (!parameter.endsWith("/") && !parameter.endsWith("\\")) {
			parameter += "/";
		}
		this._5_2 = parameter;

// Start up and initialize databases
		try {
			LOG.debug(z[67]);
			_0_3();

			LOG.debug(z[61]);

			_15_2();

			// The pending switch flag is removed as soon as it is read, so it takes effect at most
			// once and is not repeated after a restart.
			String retrieveConfig = retrieveConfig(null, z[63]);
			removeConfig(null, z[63]);
			this._28 = z[60].equals(retrieveConfig);


		} catch (Exception e) {
			LOG.fatal(z[70], e);
			return false;
		}

		// A missing or non-positive value falls back to 1800000 ms (30 minutes). The raw value is
		// kept only when QueueInfo._0_2 is non-zero.
		int parameterAsInt = StoreDB.getInstance().getConfig().getParameterAsInt(z[34], z[69], -1);
		if (parameterAsInt <= 0) {
			_172 = 1800000L;
			
			if (QueueInfo._0_2 != 0) {
				_172 = parameterAsInt;
			}
		} else {
			_172 = parameterAsInt;
		}

		// check if checkInterval is too small
		long cleanUpInterval = ProductionProcessor.getInstance().getCleanUpInterval();
		if (_172 < cleanUpInterval) {
			_172 = cleanUpInterval;
			_178 = true;
		} else {
			if (_172 == cleanUpInterval) {
				_178 = true;
			}
		}
		
		return true;
	}
	/**
	 * A null config or a missing parameter (-1) leaves _18 without a clamp. Otherwise it is kept
	 * within 900..10800, so 300 becomes 900 and 20000 becomes 10800.
	 */
	private void _0_2(Configuration config) {
		if (config == null) {
			return;
		}
		_18 = config.getParameterAsInt(z[50], PARAM_AUTO_CLEARTIME_FOE, -1);
		if (_18 == -1) {
			return;
		}
		if (_18 < 900) {
			_18 = 900;
		} else if (_18 > 10800) {
			_18 = 10800;
		}
	}

	private void _0_3() throws SQLException, RecoverableException {
		_17_2();
		_11_2();
		_10_2();
		_21();
	}

	/**
	 * Both servers are stopped first. Each connection then runs z[128] through its paired
	 * statement, and the statement is closed before its connection. _10_2 and _11_2 belong to _8_2
	 * and _9_2.
	 */
	private void _1_2() throws SQLException {
		if (_6_2 != null)
			_6_2.stop();

		if (_7_2 != null)
			_7_2.stop();

		if (_8_2 != null) {
			_10_2.execute(z[128]);
			_10_2.close();
			_8_2.close();
		}

		if (_9_2 != null) {
			_11_2.execute(z[128]);
			_11_2.close();
			_9_2.close();
		}
	}

	private void _2_2() throws SQLException {
		if (_6_2 != null)
			_6_2.stop();

		if (_8_2 != null) {
			_10_2.execute(z[128]);
			_10_2.close();
			_8_2.close();
		}
	}

	private void _3_2() throws SQLException {
		if (_7_2 != null)
			_7_2.stop();

		if (_9_2 != null) {
			_11_2.execute(z[128]);
			_11_2.close();
			_9_2.close();
		}
	}

	/**
	 * When the notify parameter equals z[60] (its default), this method stays in the _5_2 loop
	 * until onFinalize or QueueInfo._0_2 ends it.
	 */
	public void runService() throws Exception {
		if (_175) {
			performCheckpoint();
		}

		// Subscribe this service to its resource type and name
		CommManager.subscribeResource(_2_2.getType(), Integer.parseInt(_2_2.getName()), _2_2.getUsedServices());

		CommManager.addMessageHandler(_3_2, 1019, this, z[565]);
		CommManager.addMessageHandler(_3_2, 15004, this, z[561]);
		CommManager.addMessageHandler(_3_2, 15043, this, z[560]);
		CommManager.addMessageHandler(_3_2, 15006, this, z[563]);
		CommManager.addMessageHandler(_3_2, 15019, this, z[564]);
		CommManager.addMessageHandler(_3_2, 21002, this, z[566]);
		CommManager.addMessageHandler(_3_2, 15047, this, z[562]);

		// Sets _4_2 and both synchronizers, so it must run before the node is handed to
		// ProductionProcessor and before the loop reads _4_2.
		_9_2();

		ProductionProcessor.getInstance().setPersistenceNode(this);

		if (z[60].equals(_2_2.getConfiguration().getParameter(z[50], PARAM_NOTIFY_LOADER, z[60]))) {
			ready();
			_5_2();
		}
	}
	
	/**
	 * Reason 44 checkpoints only in ONOPEN mode, and 45 only in ONCLOSE mode. An empty or null
	 * mode does nothing.
	 */
	public void manualMaintenance(int aReason) {
		if (_25 == null || _25.length() == 0) {
			return;
		}

		if (aReason == 44) {
			if (_25.equals(ONOPEN)) {
				performCheckpoint();
			}
		}

		if (aReason == 45) {
			if (_25.equals(ONCLOSE)) {
				performCheckpoint();
			}
		}
	}

	/**
	 * Synchronized so that checkpoints from runService and manualMaintenance do not overlap. File
	 * sizes are logged before the checkpoint runs.
	 */
	private synchronized void performCheckpoint() {
		PerformanceMonitor monitor = _169.getMonitor(z[345]);
		monitor.start();

		try {
			_4_2();

			LOG.debug(z[341]);
			_10_2.execute(z[343]);
			LOG.debug(z[342]);

			monitor.stop();
		} catch (SQLException e) {
			LOG.error(z[344], e);
		}		
	}

	private void _4_2() {
		File dataFile = new File(_5_2 + DB_NAME + z[23]);
		LOG.debug(z[483] + _0_14(dataFile.length()));

		dataFile = new File(_5_2 + DB_NAME + z[30]);
		LOG.debug(z[484] + _0_14(dataFile.length()));
	}

	public void logDatabaseSituation() {
		try {
			long currentTime = System.currentTimeMillis();

			// Runs at most once per 60000 ms. _171 starts at 0, so the first call always runs. It
			// is updated only on success, so after an SQLException the next call tries again.
			if (currentTime > _171 + 60000L) {
				PerformanceMonitor monitor = _169.getMonitor(z[26]);
				String prefix = z[25];
				String[] tableNames = { z[29], z[27] };
				monitor.start();

				for (int i = 0; i < tableNames.length; i++) {
					ResultSet result = _10_2.executeQuery(
								new StringBuffer(z[24])
								.append(tableNames[i]).toString());
					result.next();
					// The z[3] separator is added only between entries, never before the first
					// one.
					prefix = new StringBuffer(prefix)
								.append(i == 0 ? "" : z[3])
								.append(tableNames[i])
								.append(z[31])
								.append(result.getLong(1)).toString();

					if (QueueInfo._0_2 != 0) {
						break;
					}
				}

				monitor.stop();

				prefix = new StringBuffer(prefix).append(z[22])
								.append(new File(_5_2 + DB_NAME + z[23]).length()).toString();

				prefix += new StringBuffer(z[32]).append(new File(_5_2 + DB_NAME + z[30]).length()).toString();

				LOG.debug(prefix);

				_171 = currentTime;
			}
		} catch (SQLException e) {
			LOG.error(z[28], e);
		}		
	}

	private void _5_2() {
		boolean resourceStarted = false;
		boolean switching = false; 

		while (_16_2) {
			// The self-ping is tried up to three times, stopping at the first answer, so that one
			// lost ping does not demote the node.
			boolean myPeerHealth = CommManager.ping(_3_2, _3_2);
			myPeerHealth = myPeerHealth || CommManager.ping(_3_2, _3_2);
			myPeerHealth = myPeerHealth || CommManager.ping(_3_2, _3_2);

			// If another service reports itself available while this node is a configured and
			// working primary, control goes to _2_7 with the peer key.
			if (CommManager.ping(_3_2, _4_2) && !_3_2.equals(_4_2)) {
				String availableService = _2_8(switching);

				if (null != availableService && !availableService.equals(_3_2) && isPrimary() && isWorkingAsPrimary()) {
					LOG.warn(z[151]);
					_2_7(_4_2);
				}
			}

			// first time the ping was answered
			if (!resourceStarted && myPeerHealth) {
				LOG.info(z[150]);
				
				// check for pending primary switch
				if (_28) {
					_6_2();
				}
				
				if (isPrimary()) {
					String availableService = _2_8(switching);

					if (availableService == null) {
						promote();
						// _22 makes routing info reset only on the first promotion in this node's
						// lifetime.
						if (_22) {
							ProductionProcessor.getInstance().resetRoutingInfo();
							_22 = false;
						}
						switching = false;
					} else if (!availableService.equals(getServiceId())) {
						LOG.info(new StringBuffer(z[149]).append(availableService).toString());
					}
				} else {
					LOG.info(z[148]);
				}
			}

			// ping no longer answered: step down
			if (resourceStarted && !myPeerHealth) {
				LOG.info(z[147]);
				dePromote();
				switching = true;
			}

			// resourceStarted holds last round's health. Promotion therefore happens only on a
			// false-to-true change, and demotion only on a true-to-false change.
			resourceStarted = myPeerHealth;

			// A heartbeat is sent to the peer each round, but only while healthy, working as
			// primary and with a known peer.
			if (myPeerHealth && isWorkingAsPrimary() && _4_2 != null) {
				_8_2();
			}
			
			// Once a seamless update has started, the sequence check is skipped, so a second
			// update thread is never launched.
			if (!_27) {
				_7_2();
			}

			// ping our peer every 10 seconds, if it's up; 5 secs otherwise
			long sleepTime = myPeerHealth ?  10000L : 5000L;
			ThreadHandler.sleep(getClass(), sleepTime);
			
			if (QueueInfo._0_2 != 0) {
				break;
			}
		}
	}

	private void _6_2() {
		 try	{
			 // The flag is cleared before switching, so a failure here is not retried on the next
			 // loop round.
			 _28 = false;
			 LOG.info(z[436]);
			 processSwitchToPrimary(new CommMessage(getServiceId(), getServiceId(), 15004, new String[] {z[78]}));
			 LOG.info(z[435]);
			 // The peer is told only after the local switch. If the peer refuses, the failure is
			 // logged and the local switch is not reversed.
			 CommMessage message = CommManager.send(new CommMessage(getServiceId(), _4_2, 21002, new String[] {z[439]}));
			 if (!message.hasSucceeded())	{
				 LOG.warn(new StringBuffer(z[438]).append(message.toString()).toString());
				 LOG.warn(new StringBuffer(z[437]).append(UTF8Converter.utf8ToString(message.getPayload())).toString());
				 return;
			 }
			 LOG.info(z[440]);
		 } catch (RecoverableException e)	 	{
			 // not much we can do about this, just log it
			 LOG.error(z[442], e);
		 } catch (MsgException e) {
			 // not much we can do about this, just log it
			 LOG.error(z[441], e);
		 }
	}

	private void _7_2() {
		String storeDBSeqNumberCheck = null;
		boolean flag = false;

		try {
			String text = FileHelper.read(
						new StringBuffer().append(StoreDB.getInstance().getResourcesLocation())
						.append("/")
						.append(z[549]).toString());

			int index = text.indexOf(z[550]);

			if (index == -1) {
				LOG.error(z[547]);
				// not much we can do here, just return
				return;
			}

			int endIndex = text.indexOf(z[556], index);

			// The value begins 18 characters after the start of the z[550] match and ends at the
			// next z[556].
			storeDBSeqNumberCheck = text.substring(index + 18, endIndex).trim();
		} catch (IOException e) {
			// not much we can do here, just log the error and return
			LOG.error(z[555], e);
			return;
		}

		if (storeDBSeqNumberCheck.equals(_26)) {
			// all is good
			return;
		}

		LOG.info(new StringBuffer(z[554])
			.append(_26)
			.append(z[553])
			.append(storeDBSeqNumberCheck)
			.append(z[559])
			.toString());

		// the update thread is not started while working as failover
		if (isWorkingAsFailover()) {
			LOG.warn(new StringBuffer(z[558])
				.append(getServiceId())
				.append(z[548]).toString());
			long switchTime = System.currentTimeMillis();
			long elapsedTime = System.currentTimeMillis() - switchTime;

			// A failover node cannot run the update itself. It keeps asking an available service
			// for up to 60000 ms; if no request succeeds, the loader restarts with code 91.
			while (elapsedTime < 60000L) {
				CommMessage CommMessage = null;

				String availableService = _2_8(false);

				if (availableService != null) {
					try {
						CommMessage = CommManager.send(new CommMessage(
							getServiceId(), availableService,
							15043,
							new String[] {z[551]}));
					} catch (MsgException e) {
						LOG.error(new StringBuffer(z[546])
							.append(_3_2).toString(), e);
					} catch (MessagingException e) {
						LOG.error(new StringBuffer(z[546])
							.append(_3_2).toString(), e);
					}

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
				LOG.warn(z[552]);

				Loader.reStart(91);
			}
			return;
		}

		// _27 is set before the thread starts, so the loop stops calling _7_2 right away.
		_27 = true;
		new Thread(new SeamlessUpdate(storeDBSeqNumberCheck), z[557]).start();
	}

	private void _8_2() {
		try {
			String currentDate = DateWrapper.formatDate(z[19], new Date());
			// A failed heartbeat send is ignored, so the ping loop keeps running.
			CommManager.send(CommManager.createMessage(getServiceId(), _4_2, 15019, UTF8Converter
							.stringToUTF8(currentDate)));
		} catch (MessagingException e) {
		}
	}

	private void _9_2() throws SQLException {
		if (_2_2.getUsedServices() != null) {
			UsedService usedService = _2_2.getUsedServices()
							.getUsedService(z[122]);
			Member member;

			if (usedService != null && usedService.getMember() != null && usedService.getMember().size() > 0) {
				// Only the first member of z[122] is used as the peer. Without one, _4_2 stays
				// null and no synchronizers are created.
				member = (Member) usedService.getMember().get(0);

				String remoteServiceKey = member.getKey(z[122]);
				this._4_2 = remoteServiceKey;

				HsqlFailoverSynchronizer.TableSyncData[] tablePairs = {
						new HsqlFailoverSynchronizer.TableSyncData(z[27], z[153], 
									z[152], z[12], 0, 2, 2),
						new HsqlFailoverSynchronizer.TableSyncData(z[29], z[153], 
									z[152], z[156], 1, 1),
						new HsqlFailoverSynchronizer.TableSyncData(z[157], z[163], 
									z[152], z[12], 2,0, 2),
						new HsqlFailoverSynchronizer.TableSyncData(z[166], z[153], 
									z[152], z[12], 3, 3, 2),
						new HsqlFailoverSynchronizer.TableSyncData(z[154], z[153], 
									z[152], z[12], 4, 4),
						new HsqlFailoverSynchronizer.TableSyncData(z[164], z[153],
									z[152], z[12], 7, 7, 3),
						new HsqlFailoverSynchronizer.TableSyncData(z[161], z[153],
									z[152], z[12], 6, 6, 2),
						new HsqlFailoverSynchronizer.TableSyncData(z[159], z[153],
									z[152], z[12], 7, 7, 2),
						new HsqlFailoverSynchronizer.TableSyncData(z[167], z[153],
									z[152], z[12], 8, 8),
						new HsqlFailoverSynchronizer.TableSyncData(z[155], z[153],
									z[152], z[12], 9, 9, 2),
						new HsqlFailoverSynchronizer.TableSyncData(z[162], z[153],
									z[152], z[12], 10, 10, 2),
						new HsqlFailoverSynchronizer.TableSyncData(z[165], z[153],
									z[152], z[12], 11, 11, 2)
					};
				
				_31 = new HsqlFailoverSynchronizer(this,
							remoteServiceKey, tablePairs);

				HsqlFailoverSynchronizer.TableSyncData[] auxTablePairs = {
						new HsqlFailoverSynchronizer.TableSyncData(z[18], z[153],
									z[152], z[12], 0, 1),
						new HsqlFailoverSynchronizer.TableSyncData(z[158], z[153],
									z[152], z[12], 1, 1)
				};

				_32 = new HsqlFailoverSynchronizer(this,
							remoteServiceKey, auxTablePairs);

				LOG.info(new StringBuffer(z[160]).append(remoteServiceKey).toString());
			}
		}
	}

	public void onFinalize() throws Exception {
		// Clearing _16_2 first lets the ping loop exit after its current sleep. Handlers are
		// removed before the databases close, so no message reaches a closed connection. Close
		// errors are logged and not rethrown.
		this._16_2 = false;
		ProductionProcessor.getInstance().stop();
		CommManager.removeMessageHandler(_3_2);

		try {
			LOG.debug(z[102]);
			_1_2();
			LOG.debug(z[100]);
		} catch (Exception e) {
			LOG.error(z[101], e);
			return;
		}
	}

	// **************************************
	// Getters & Setters
	// **************************************

	public boolean isFailover() {
		return this._12_2;
	}

	/**
	 * This is the configured role. isWorkingAsPrimary reports the current role, which is kept in
	 * _13_2.
	 */
	public boolean isPrimary() {
		return !this._12_2;
	}

	public boolean isWorkingAsFailover() {
		return this._13_2;
	}

	public boolean isWorkingAsPrimary() {
		return !this._13_2;
	}

	public String getServiceId() {
		return _3_2;
	}

}
