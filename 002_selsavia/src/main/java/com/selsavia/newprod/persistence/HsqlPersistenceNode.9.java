package com.selsavia.newprod.persistence;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.exception.recoverable.PersistenceException;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader._0;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.messaging.MsgException;
import com.selsavia.arch.messaging.ResourceLocator;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class HsqlPersistenceNode extends _0 implements IPersistenceNode {

	static final Log LOG;
	private String storeDbSeqNumber;
	private Connection connection;
	private String pendingSeqNumber = null;
	private boolean updatePending = false;
	private boolean storeUpdated = false;
	
	private PreparedStatement insertMultiOrderStmt;
	private PreparedStatement updateMultiOrderStmt;
	private PreparedStatement selectExistingOrderStmt;
	
	
	private PreparedStatement deleteMultiOrderStmt;	
	private PreparedStatement selectMultiOrderStmt;	
	private PreparedStatement selectMultiOrderInfoStmt;	
	
	private PreparedStatement resetCmdIdStmt;
	
	private PreparedStatement deleteExpiredMobileCmdsStmt;
	private PreparedStatement deleteExpiredMobileDTStmt;
	
	
	
	private PreparedStatement selectSeqNoAndQueStmt;
	
	
	private PreparedStatement countMobileCmdsStmt;
	
	private PerformanceMonitorManager monitorManager = new PerformanceMonitorManager();
	
	private boolean mobileDTCleanupEnabled = false;

	private static String[] strings;

	private class SeamlessUpdate implements Runnable {
		private final String newStoreDbSeqNumber;
		private static final long FIVE_MIN = 300000L;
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
				success = awaitUpdateResult(storeDbSeqNumber);

				if (success && storeUpdated
						&& i == 0) {
					break;
				}
				
				if (i != 0) {
					break;
				}
			}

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

		private boolean isUnresolved(CommMessage response) {
			return response == null || !response.hasSucceeded()
					|| response.getCommandId() == 0xFFFF;
		}

		private static char[] prepare(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 0x5e;
			}
			return chars;
		}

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

	public void saveDelayedMultiOrder(ProductionCmd incomingCmd) throws RecoverableException {
		String orderKey = incomingCmd.getOrder().getOrderKey();
		int major = incomingCmd.getOrder().getMajor();
		int minor = incomingCmd.getOrder().getMinor();
		int seqNo = incomingCmd.getOrder().getSeqNo();
		
		String destination = incomingCmd.getHeader().getDestination();
		
		try {
			selectExistingOrderStmt.setString(1, orderKey);
			ResultSet result = selectExistingOrderStmt.executeQuery();
			
			incomingCmd.setParameter(strings[445], strings[57]);
			incomingCmd.setParameter(strings[446], strings[60]);
			
			if(result.next() && result.getInt(1) > 0) {
				// Just an update
				updateMultiOrderStmt.setObject(1, incomingCmd);
				updateMultiOrderStmt.setString(2, orderKey);
				
				updateMultiOrderStmt.executeUpdate();
				
				if (QueueInfo._0_2 == 0) {
					return;
				}
			}
			
			
			insertMultiOrderStmt.setInt(1, seqNo);
			insertMultiOrderStmt.setString(2, orderKey);
			insertMultiOrderStmt.setInt(3, major);
			insertMultiOrderStmt.setInt(4, minor);
			insertMultiOrderStmt.setString(5, destination);
			
			insertMultiOrderStmt.setObject(6, incomingCmd);
			
			insertMultiOrderStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(strings[351]
			      		+ orderKey + strings[352], e);		
		}
	}

	public QueueInfo[] retrieveDelayedMultiOrderInfo() throws RecoverableException {
		try {
			PerformanceMonitor monitor = monitorManager
					.getMonitor(strings[11]);
			ResultSet result = null;

			synchronized (selectMultiOrderInfoStmt) {
				monitor.start();
				result = selectMultiOrderInfoStmt.executeQuery();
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

	public ProductionCmd retrieveDelayedMultiOrder(int seqNo) throws RecoverableException {
		try {
			PerformanceMonitor monitor = monitorManager
					.getMonitor(strings[97]);
			ResultSet result = null;

			synchronized (selectMultiOrderStmt) {
				monitor.start();
				selectMultiOrderStmt.setInt(1, seqNo);
				result = selectMultiOrderStmt.executeQuery();
				monitor.stop();
			}

			// there should only be one
			if (!result.next()) {
				return null;
			}
			return toProductionCmd(result);
		} catch (SQLException e) {
			throw new PersistenceException(strings[99]
					+ seqNo + strings[98], e);
		}
	}

	public void removeDelayedMultiOrder(String orderKey) throws RecoverableException {
        try {
        	deleteMultiOrderStmt.setString(1, orderKey);
			deleteMultiOrderStmt.executeUpdate();
		} catch (SQLException e) {
			LOG.error(strings[367]
			      		+ orderKey + strings[366], e);
		}
	}

	public void resetDelayedMultiOrderCmdsId() throws RecoverableException {
        try {
        	PreparedStatement stmt = connection.prepareStatement(strings[480]);
        	ResultSet result = stmt.executeQuery();
        	result.next();
        	
        	if (result.getInt(1) > 0) {
        		LOG.warn(strings[478]);
        	} else {
        		resetCmdIdStmt.executeUpdate();
        	}
        	return;
        } catch (SQLException e) {
            throw new PersistenceException(strings[479], e);
        }
	}

	public int removeOldMobileDTCmds(Date timestamp) throws RecoverableException {
        try {
        	long timestampInMillis = timestamp.getTime();
        	Timestamp dateTimestamp = new Timestamp(timestampInMillis);
        	
        	int dtCount = 0;
        	
        	ResultSet result = countMobileCmdsStmt.executeQuery();
        	
        	if (mobileDTCleanupEnabled == false
        			|| (result.next() && result.getInt(1) == 1)) {
	        	deleteExpiredMobileCmdsStmt.setTimestamp(1, dateTimestamp);
	        	deleteExpiredMobileDTStmt.setTimestamp(1, dateTimestamp);
	        	
	        	int cmdCount = deleteExpiredMobileCmdsStmt.executeUpdate();
	        	dtCount = deleteExpiredMobileDTStmt.executeUpdate();
	        		        	
	        	if(cmdCount > 0 || dtCount > 0) {
	        		LOG.debug(strings[88] + dtCount 
		        			+ strings[117] + cmdCount + strings[118]);
	        	}
        	}
   
        	int deletedCount = purgeStaleMobileDTCmds(mobileDTCleanupEnabled); 
        	
        	if((dtCount + deletedCount) > 0) {
        		refreshMobileDTState(deletedCount > 0);
        	}
        	
        	return dtCount;
        } catch (SQLException e) {
            throw new PersistenceException(strings[1], e);
        }
	}

	public int removeOldMobileDTCommands() throws RecoverableException {
		long interimCheckinCleanUpTimeout = ProductionProcessor.getInstance()
				.getInterimCheckinCleanUpTimeout();
        return removeOldMobileDTCmds(new java.sql.Date(
        		System.currentTimeMillis()
        		- interimCheckinCleanUpTimeout));
	}

	public List retrieveSeqNoAndQUEForKey(String key)
			throws RecoverableException {
		List seqNoQue = new ArrayList();
		
        try {
			PerformanceMonitor monitor = monitorManager
					.getMonitor(strings[408]);
            ResultSet result = null;
            
			synchronized (selectSeqNoAndQueStmt) {
				monitor.start();
				selectSeqNoAndQueStmt.setString(1, key);
				result = selectSeqNoAndQueStmt.executeQuery();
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

	private static char[] prepare(String s) {
		char[] chars = s.toCharArray();
		if (chars.length == 1) {
			chars[0] ^= 0xf;
		}
		return chars;
	}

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

		public PerformanceMonitor getMonitor(String queryName) {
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

		private static char[] prepare(String s) {
			char[] chars = s.toCharArray();
			if (chars.length == 1) {
				chars[0] ^= 3;
			}
			return chars;
		}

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

		private final class QueryPerformanceMonitor implements
			PerformanceMonitor {

			private long startTime = 0;
			private final String queryName;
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

			private static char[] prepare(String s) {
				char[] chars = s.toCharArray();
				if (chars.length == 1) {
					chars[0] ^= 0x13;
				}
				return chars;
			}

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

	interface PerformanceMonitor {
		void start();

		void stop();
	}
}
