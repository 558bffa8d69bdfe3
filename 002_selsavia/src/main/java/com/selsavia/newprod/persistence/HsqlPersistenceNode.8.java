package com.selsavia.newprod.persistence;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.recoverable.PersistenceException;
import com.selsavia.arch.loader._0;
import com.selsavia.arch.loader._3;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.MsgException;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.drivers.natives.util.NativeUtil;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.way.exchange.data.WayDataRequestor;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.hsqldb.Server;

public class HsqlPersistenceNode extends _0 implements IPersistenceNode {

	static final Log LOG;

	public static final String PARAM_IS_FAILOVER;

	private static final SimpleDateFormat FORMATTER;

	private String localServiceId;
	private String resourceName;

	private Server primaryServer;
	private Server secondaryServer;

	private Connection primaryConnection;
	private Connection secondaryConnection;

	private Statement primaryStatement;
	private Statement secondaryStatement;

	private boolean failover;
	private boolean pullLocked;
	private boolean sosPullLocked;

	private boolean switchingToPrimary = true;
	private boolean retryEnabled = true;

	private String nodeState;

	private String lastSyncTime = null;

	private boolean forceCleanup = false;

	private boolean dataDirty = false;

	private boolean enabledFlag = true;

	private String pendingValue = null;
	private String pendingName = null;

	private boolean packageInfoFromFailover = false;

	private PreparedStatement accountModeByOrderKeyQuery;

	private PreparedStatement pictureByOrderKeyQuery;

	private PreparedStatement insertParkingQuery;

	private PreparedStatement updateParkingQuery;

	private String publishProductionSwitchCommands;

	private String localNpsResourceName;

	private PerformanceMonitorManager performanceMonitors = new PerformanceMonitorManager();

	private int orderRetentionDays = StoreDB.getInstance().getConfig()
			.getParameterAsInt(HsqlPersistenceNode.strings[34], HsqlPersistenceNode.strings[36], 2);

	private int auditRetentionDays = StoreDB.getInstance().getConfig()
			.getParameterAsInt(HsqlPersistenceNode.strings[34], HsqlPersistenceNode.strings[35], 15);

	private static String[] strings;

	interface PerformanceMonitor {
		void start();

		void stop();
	}

	// Returns the first other alive node that reports the queried flag as false, or null.
	// Polling is repeated only while no other node is alive yet.
	private String findPeerServiceId(boolean verbose) {

		String[] aliveServices;
		HsqlGetPropertiesCommand cmd;
		String peerServiceId = null;

		int tries = 0;
		int sleepInterval = 500;
		int maxTries = 20;
		if (verbose) {
			maxTries = maxTries + (10 * maxTries);
		}

		do {
			aliveServices = CommManager.getAliveServiceIds(localServiceId, strings[122], sleepInterval);

			for (int lcv = 0; lcv < aliveServices.length; lcv++) {

				if (!localServiceId.equals(aliveServices[lcv])) {

					try {

						cmd = new HsqlGetPropertiesCommand(localServiceId, aliveServices[lcv],
								new String[] { strings[121] });
						if (cmd.process() && !cmd._0_4(strings[121], false)) {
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

		} while ((tries++ < maxTries) && retryEnabled);

		return peerServiceId;

	}

	private boolean isPeerPrimary() {
		String[] aliveServices;
		HsqlGetPropertiesCommand cmd;

		if (resourceName != null) {
			try {
				ResourceLocator.getInstance().queryResource(resourceName, 100);
			} catch (MsgException ignoreE) {
			}
		}

		aliveServices = CommManager.getAliveServiceIds(localServiceId, strings[122]);
		for (int lcv = 0; lcv < aliveServices.length; lcv++) {

			if (!localServiceId.equals(aliveServices[lcv])) {

				try {

					cmd = new HsqlGetPropertiesCommand(localServiceId, aliveServices[lcv],
							new String[] { strings[121] });
					if (cmd.process() && cmd._0_4(strings[120], false)) {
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

	private void addHeaderProperty(boolean all, Set propertySet, List values) {
		if (all || propertySet.remove(strings[384])) {
			ProductionCmd.Header header = new ProductionCmd.Header(-1, 49, localServiceId, "", null, -1, null);

			ProductionCmd cmd = new ProductionCmd(header, (Order) null, null);

			XMLString docbuf = new XMLString(false);
			docbuf.addTagDontClose(strings[378]);
			docbuf.addAttribute(strings[382], localServiceId);
			docbuf.addAttribute(PARAM_IS_FAILOVER, failover);
			docbuf.addAttribute(strings[379], isPrimary());
			docbuf.addAttribute(strings[377], WayDataRequestor.getInstance().formatVersion(_3.getVersionNumber()));
			docbuf.addAttribute(strings[380], _3.getBuildNumber());
			docbuf.addAttribute(strings[376], _3.getStoreDbSeqNumber());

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
					RecoverableException._0_2++;
					break;
				}
			} while (++i < params.length);
		}

		String primaryServerCSportNumber;
		if (primaryServer != null) {
			primaryServerCSportNumber = primaryServer.getPort() + "";
		} else {
			primaryServerCSportNumber = strings[433];
		}

		addPropertyIfCan(noParams, requestedParams, respParams, strings[428], primaryServerCSportNumber);

		addPropertyIfCan(noParams, requestedParams, respParams, strings[431], CommManager.getHostAddress());

		addPropertyIfCan(noParams, requestedParams, respParams, PARAM_IS_FAILOVER, failover + "");

		addPropertyIfCan(noParams, requestedParams, respParams, strings[121], pullLocked + "");

		addPropertyIfCan(noParams, requestedParams, respParams, strings[120], switchingToPrimary + "");

		addPropertyIfCan(noParams, requestedParams, respParams, strings[430], nodeState);

		addHeaderProperty(noParams, requestedParams, respParams);

		if (requestedParams.size() > 0) {
			LOG.warn(strings[429] + request.getSenderId() + strings[432] + requestedParams);
		}

		return request.replySuccessfully((String[]) respParams.toArray(new String[respParams.size()]));
	}

	public synchronized CommMessage processPullData(CommMessage request) throws MessagingException {

		if (pullLocked) {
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
			primaryStatement.execute(strings[416]);
		} catch (SQLException sqle) {

			LOG.error(strings[414], sqle);
			return request.replyUnsuccessfully(sqle);
		}

		try {
			byte[] dataDump = buildPullData();

			LOG.info(strings[415] + request.getSenderId());

			return request.replySuccessfully(dataDump);

		} catch (IOException e) {
			LOG.error(strings[413], e);
			return request.replyUnsuccessfully(e);
		}

	}

	public synchronized CommMessage processPullSOSData(CommMessage request) throws MessagingException {

		if (sosPullLocked) {
			LOG.info(strings[417]);
			return request.replyUnsuccessfully(strings[418].getBytes());
		}

		sosPullLocked = true;

		try {
			secondaryStatement.execute(strings[416]);
		} catch (SQLException sqle) {

			LOG.error(strings[414], sqle);
			return request.replyUnsuccessfully(sqle);
		}

		try {
			byte[] dataDump = buildSosPullData();

			LOG.info(strings[415] + request.getSenderId());

			return request.replySuccessfully(dataDump);

		} catch (IOException e) {
			LOG.error(strings[413], e);
			return request.replyUnsuccessfully(e);
		}

	}

	public synchronized CommMessage processSwitchToPrimary(CommMessage request) throws MessagingException {

		try {
			switchingToPrimary = true;

			String updateNodeState = request.getParameterAsString(0);
			boolean isIncrementalUpdate = updateNodeState == null ? false : updateNodeState.equals(strings[78]);

			if (isWorkingAsPrimary()) {
				LOG.info(strings[82] + localServiceId + strings[79]);
				return request.replyUnsuccessfully(strings[72].getBytes());
			}

			if (isPeerPrimary()) {
				LOG.info(strings[84]);
				return request.replyUnsuccessfully(strings[75].getBytes());
			}

			String peerServiceId = findPeerServiceId(false);
			if (peerServiceId == null) {
				if (primaryServer == null) {

					promote();
					return request.replySuccessfully();
				} else {


					primaryServer.stop();
					secondaryServer.stop();

					clearState();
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

			if (!syncFromPeer(peerServiceId)) {
				return request.replyUnsuccessfully(strings[73].getBytes());
			}

			LOG.info(strings[77] + peerServiceId + strings[81]);
			promote();

			return request.replySuccessfully();

		} finally {
			switchingToPrimary = false;
		}

	}

	public synchronized CommMessage submitNewPackageInfoFromFailover(CommMessage request) throws MessagingException {

		if (!isFailover()) {
			packageInfoFromFailover = true;
		}

		return request.replySuccessfully();

	}

	public synchronized CommMessage processSyncTime(CommMessage request) throws MessagingException {

		String timeString = UTF8Converter.utf8ToString(request.getPayload());
		String currentTimeString = FORMATTER.format(new java.util.Date());

		if (lastSyncTime != null && lastSyncTime.equals(timeString)) {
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

				lastSyncTime = timeString;

				return request.replySuccessfully();
			}
			return request.replyUnsuccessfully(UTF8Converter.stringToUTF8(strings[545] + timeString));
		} catch (Exception e) {

			return request.replyUnsuccessfully(strings[545] + timeString, e);

		}

	}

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

	public void bussinesDayChanged(Date previousDay, Date currentDay) {

		LOG.debug(strings[505]);

		try {

			Connection con = primaryConnection;
			PreparedStatement ps = con.prepareStatement(strings[506]);
			int count = ps.executeUpdate();
			LOG.debug(count + strings[508]);

			ps = con.prepareStatement(strings[503]);
			count = ps.executeUpdate();
			LOG.debug(count + strings[502]);

			Calendar cal = GregorianCalendar.getInstance();

			cal.setTime(currentDay);
			cal.add(Calendar.DATE, -orderRetentionDays);
			ps = secondaryConnection.prepareStatement(strings[507]);
			ps.setDate(1, new java.sql.Date(cal.getTime().getTime()));
			count = ps.executeUpdate();
			LOG.info(strings[500] + count + strings[501] + cal.getTime().toString() + strings[510]);

			cal.setTime(currentDay);
			cal.add(Calendar.DATE, -auditRetentionDays);
			ps = secondaryConnection.prepareStatement(strings[498]);
			ps.setDate(1, new java.sql.Date(cal.getTime().getTime()));
			count = ps.executeUpdate();
			LOG.info(strings[499] + count + strings[501] + cal.getTime().toString() + strings[510]);

			boolean needCheckPoint = false;
			ps = primaryConnection.prepareStatement(strings[516]);
			ResultSet l_rs = ps.executeQuery();
			if (l_rs.next()) {
				if (l_rs.getInt(1) == 0) {
					needCheckPoint = true;
				}
			}

			boolean needCleanup = false;
			ps = primaryConnection.prepareStatement(strings[512]);
			l_rs = ps.executeQuery();
			if (l_rs.next()) {
				if (l_rs.getInt(1) == 0) {
					needCleanup = true;
				}
			}

			if (needCheckPoint || forceCleanup) {
				ps = primaryConnection.prepareStatement(strings[515]);
				count = ps.executeUpdate();
				LOG.info(strings[511] + count + strings[514]);
			}

			if (needCleanup) {

				try {
					resetSeqNo();
					LOG.info(strings[513]);
				} catch (RecoverableException e) {
					throw new SQLException(e.getMessage());
				}

			}

			cleanupBlockLists();
			refreshBlockLists();

		} catch (SQLException s) {
			LOG.error(strings[509] + previousDay + strings[504] + currentDay, s);
		}

	}

	private synchronized void cleanupBlockLists() {

		try {
			PreparedStatement ps = primaryConnection.prepareStatement(strings[110]);
			ResultSet l_rs = ps.executeQuery();
			while (l_rs.next()) {
				String login = l_rs.getString(1);
				String ip = l_rs.getString(2);
				Map lastAccessedLoginToDataModules = (Map) l_rs.getObject(3);


				ps = primaryConnection.prepareStatement(strings[108]);
				ps.setString(1, login);

				ResultSet loginOpenOrdersToDataModule = ps.executeQuery();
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

				if (logfinOpenOrdersToDataModuleCollection.isEmpty()) {
					PreparedStatement blockLoginsps = primaryConnection.prepareStatement(strings[114]);
					blockLoginsps.setString(1, login);
					blockLoginsps.setString(2, ip);
					blockLoginsps.executeUpdate();
					LOG.info(strings[106] + login + "-" + ip + strings[113]);

					if (QueueInfo._0_2 == 0) {
						continue;
					}
				}

				PreparedStatement blockLoginsps = primaryConnection.prepareStatement(strings[111]);
				blockLoginsps.setObject(1, logfinOpenOrdersToDataModuleCollection);
				blockLoginsps.setString(2, login);
				blockLoginsps.setString(3, ip);
				blockLoginsps.executeUpdate();
				LOG.info(logfinOpenOrdersToDataModuleCollection.size() + strings[112] + login + "-" + ip + strings[107]);


				if (QueueInfo._0_2 != 0) {
					break;
				}
			}

		} catch (Throwable t) {
			LOG.error(strings[109], t);
		}

	}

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

			DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols(Locale.US);

			DecimalFormat formatter = new DecimalFormat(strings[355], decimalSymbols);

			return formatter.format(bytes / Math.pow(1024, unitIndex)) + " " + units[unitIndex];

		} catch (Exception e) {
			return Long.toString(bytes) + strings[358];
		}

	}

	private PreparedStatement accountModeQuery;

	public int retrieveAccountMode(int username) throws RecoverableException {
		try {
			ResultSet rs;

			PerformanceMonitor queryPerformance = performanceMonitors.getMonitor(strings[350]);

			synchronized (accountModeQuery) {
				queryPerformance.start();
				accountModeQuery.setInt(1, username);
				rs = accountModeQuery.executeQuery();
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

	public int retrieveAccountModeByOrderKey(String orderKey) throws RecoverableException {
		try {
			ResultSet rs;

			PerformanceMonitor queryPerformance = performanceMonitors.getMonitor(strings[443]);

			synchronized (accountModeByOrderKeyQuery) {
				queryPerformance.start();
				accountModeByOrderKeyQuery.setString(1, orderKey);
				rs = accountModeByOrderKeyQuery.executeQuery();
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

	public byte[] retrievePictureByOrderKey(String orderKey) throws RecoverableException {
		try {
			pictureByOrderKeyQuery.setString(1, orderKey);

			ResultSet rs = pictureByOrderKeyQuery.executeQuery();

			if (rs.next()) {
				return rs.getBytes(1);
			}

			return null;

		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}
	}

	public void insertParkingLocation(int pdvId, String pNumber) throws SQLException {
		insertParkingQuery.setInt(1, pdvId);
		insertParkingQuery.setString(2, pNumber);
		insertParkingQuery.setString(3, "");
		insertParkingQuery.executeUpdate();
	}

	public void updateParkingLocation(String pNumber, String plate) throws SQLException {

		updateParkingQuery.setString(1, plate);
		updateParkingQuery.setString(2, pNumber);
		updateParkingQuery.executeUpdate();

	}

	private PreparedStatement foeUnprocessedQuery;

	public boolean hasNotProcessedFOEOrders() throws RecoverableException {

		try {
			Date date = new Date();
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.MINUTE, -30);
			long time = cal.getTimeInMillis();
			Timestamp ts = new Timestamp(time);

			foeUnprocessedQuery.setTimestamp(1, ts);

			ResultSet rs = foeUnprocessedQuery.executeQuery();

			if (rs.next() && rs.getInt(1) > 0) {
				return true;
			}

			return false;

		} catch (SQLException e) {
			throw new PersistenceException(strings[1], e);
		}

	}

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

}
