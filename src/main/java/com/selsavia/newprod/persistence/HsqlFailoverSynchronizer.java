/*
 * Copies changed rows from the local database to a second database reached through JDBC, from a
 * background thread. Callers report changes through notifyHasChanges, which bumps a counter under
 * modificationMutex and wakes the SynchronizerThread. That thread waits, pauses SEND_DELAY,
 * connects to the failover side, reads changed rows locally in selectOrder, writes them to the
 * failover in insertOrder and marks each row sent with its version. Each pass ends with
 * refreshSyncMarks, which may push the full local key list. A failed row triggers the recovery
 * chosen by its table's ctgyAction, then the failover connection is dropped and rebuilt on the
 * next pass.
 */
package com.selsavia.newprod.persistence;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.thread.AbstractPosThread;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Built with a null failoverId it prepares nothing and starts no thread; notifications then only
 * count.
 */
final class HsqlFailoverSynchronizer {

    /**
     * Resolved during static initialization through loggerClass, so a class name that cannot be
     * loaded fails class loading with NoClassDefFoundError.
     */
    private static final Log LOG = LogFactory.getLog(loggerClass());

	/**
	 * Pause in milliseconds after each wake-up before a pass, so notifications that arrive during
	 * it are covered by the same pass.
	 */
	private static final long SEND_DELAY = 3000;
	/**
	 * Longest wait in milliseconds for a notification; when it runs out the loop checks again, so
	 * a failed pass is retried about this often.
	 */
	private static final long DEFAULT_WAIT_TIME = 20000;

	private final String serviceId;
	private final String failoverId;

	/**
	 * Written under modificationMutex; the daemon compares it with the count of its last good
	 * pass, so any difference means unsent work.
	 */
	private int changeCount = 0;
	/**
	 * Sticky request for a full key push, set by notifyHasChanges(true) or handleSyncError and
	 * cleared in refreshSyncMarks.
	 */
	private boolean fullRefresh = false;
	private final Object modificationMutex = new Object();

	/**
	 * Two sorted shallow copies of one array: both hold the same TableSyncData objects, so
	 * statements prepared through one are seen through the other.
	 */
	private final TableSyncData[] tablesSelect;
	private final TableSyncData[] tablesInsert;

	private final SynchronizerThread daemon;
	
	private final HsqlPersistenceNode pst;

	/**
	 * Sorts by the order fields and starts the daemon at once, so the thread may run before the
	 * constructor returns.
	 */
	public HsqlFailoverSynchronizer(HsqlPersistenceNode pst, String failoverId, TableSyncData[] tableSyncData) throws SQLException {

		this.pst = pst;

		this.serviceId = pst.getServiceId();
		this.failoverId = failoverId;

		if (failoverId != null) {
			tablesSelect = tableSyncData.clone();
			tablesInsert = tableSyncData.clone();

			// selectOrder values must be 0 to n-1 without gaps: syncTables stores each result set
			// at its sorted position and later looks it up by selectOrder, so with orders 0, 1, 2
			// the table ranked 2 sits at index 2.
			Arrays.sort(tablesSelect, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((TableSyncData) o1).selectOrder - ((TableSyncData) o2).selectOrder;
				}
			});
			Arrays.sort(tablesInsert, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((TableSyncData) o1).insertOrder - ((TableSyncData) o2).insertOrder;
				}
			});

			daemon = new SynchronizerThread(this);
			daemon.start();
		} else {
			tablesSelect = null;
			tablesInsert = null;
			daemon = null;
		}
	}

	public void notifyHasChanges() {
		notifyHasChanges(false);
	}

	/**
	 * Any number of calls before the daemon wakes lead to one pass; a true fullSync stays set
	 * until refreshSyncMarks consumes it.
	 */
	public void notifyHasChanges(boolean fullSync) {
		synchronized (modificationMutex) {
			changeCount++;
			fullRefresh = fullRefresh || fullSync;

			modificationMutex.notify();
		}
	}

	/**
	 * Has no initializer, so the value stored while LOG is initialised is not reset afterwards.
	 */
	static Class classCache;

	/**
	 * Turns ClassNotFoundException into an Error so it can escape a static initializer.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * One-character inputs get one extra XOR with a fixed key before decode runs; longer inputs
	 * pass through unchanged.
	 */
	private static char[] toChars(String cs) {
		char[] input = cs.toCharArray();
		if (input.length == 1) {
			input[0] ^= 66;
		}
		return input;
	}

	/**
	 * XORs each character in place with a key chosen by its index modulo 5 and returns the
	 * interned string; the argument array is modified.
	 */
	private static String decode(char[] a) {
		for (int i = 0, l = a.length; i < l; i++) {
			int k;
			switch (i % 5) {
			case 0:
				k = 116;
				break;
			case 1:
				k = 121;
				break;
			case 2:
				k = 5;
				break;
			case 3:
				k = 14;
				break;
			default:
				k = 66;
				break;
			}
			a[i] ^= k;
		}
		return new String(a).intern();
	}

	/**
	 * Lazy and unsynchronized; it runs during class initialization, which the JVM already
	 * serialises.
	 */
	private static Class loggerClass() {
		return classCache == null ? (classCache = classForName(decode(toChars("")))) : classCache;
	}

	/**
	 * One synchronised table: its names, its select and insert rank, its recovery category, and
	 * the statements prepared for it on the local side (ensureStatements) and on the failover side
	 * (prepareColumnStatements).
	 */
	static final class TableSyncData {

		/**
		 * Recovery categories for handleSyncError after a row fails: mark for a full key push,
		 * recopy the failing row, or recopy the whole table.
		 */
		public static final int CTGY_NO_ACTION = 1;
		public static final int CTGY_REFRESH = 2;
		public static final int CTGY_CLEANUP = 3;

		private final String tableName;
		private final String colVersion;
		private final String colSent;
		private final String colUniqueKey;
		private final int selectOrder;
		private final int insertOrder;
		private final int ctgyAction;
		/**
		 * Number of columns metadata reports for the table; insertRow, updateRow and the copy
		 * methods bind parameters by position from it.
		 */
		private int columnCount;
		/**
		 * The same count query runs on both sides in refreshSyncMarks: countStmt locally,
		 * selectCountStmt on the failover.
		 */
		private final String sqlCount;
		private PreparedStatement insertStmt;
		private PreparedStatement updateStmt;
		private PreparedStatement selectCountStmt;
		private Statement updateStatement;
		private String updateSqlPrefix;
		private PreparedStatement selectStmt;
		private PreparedStatement markSentStmt;
		private PreparedStatement countStmt;
		private PreparedStatement keysStmt;
		private Connection metaConnection;
		private DatabaseMetaData metaData;

		/**
		 * SQL fragments built once when the class loads; statements are concatenated from these
		 * pieces and the configured table and column names.
		 */
		private static String[] strings = { decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

		// ------------------
		// constructors

		public TableSyncData(String tableName, String colVersion, String colSent, String colUniqueKey, int selectOrder,
				int insertOrder) {
			// Defaults the recovery to CTGY_NO_ACTION.
			this(tableName, colVersion, colSent, colUniqueKey, selectOrder, insertOrder, CTGY_NO_ACTION);
		}

		public TableSyncData(String tableName, String colVersion, String colSent, String colUniqueKey, int selectOrder,
				int insertOrder, String sqlCount) {
			this(tableName, colVersion, colSent, colUniqueKey, selectOrder, insertOrder, CTGY_NO_ACTION, sqlCount);
		}

		public TableSyncData(String tableName, String colVersion, String colSent, String colUniqueKey, int selectOrder,
				int insertOrder, int ctgyAction) {
			// Derives the count query from a fixed fragment followed by the table name.
			this(tableName, colVersion, colSent, colUniqueKey, selectOrder, insertOrder, ctgyAction, strings[8]
					+ tableName);
		}

		public TableSyncData(String tableName, String colVersion, String colSent, String colUniqueKey, int selectOrder,
				int insertOrder, int ctgyAction, String sqlCount) {
			this.tableName = tableName;
			this.colVersion = colVersion;
			this.colSent = colSent;
			this.colUniqueKey = colUniqueKey;
			this.selectOrder = selectOrder;
			this.insertOrder = insertOrder;
			this.ctgyAction = ctgyAction;
			this.sqlCount = sqlCount;
		}

		/**
		 * Prepares the local statements once per connection, only when none is cached or the
		 * cached one is closed. The metaData taken here is reused by prepareColumnStatements and
		 * the copy methods.
		 */
		private void ensureStatements(Connection dbStandby) throws SQLException {
			if ((metaConnection == null) || metaConnection.isClosed()) {
				metaConnection = dbStandby;
				metaData = metaConnection.getMetaData();

				prepareStatements(dbStandby);
			}
		}

		/**
		 * selectStmt yields the rows syncTables pushes; markSentStmt takes the version as
		 * parameter 1 and the key as parameter 2, as updateSent and updateSentVersion bind them.
		 */
		private void prepareStatements(Connection dbStandby) throws SQLException {

			selectStmt = dbStandby.prepareStatement(strings[7] + tableName + strings[0] + colVersion
					+ strings[5] + colSent);

			markSentStmt = dbStandby.prepareStatement(strings[2] + tableName + strings[1] + colSent + strings[4]
					+ strings[0] + colUniqueKey + strings[4]);
			
			countStmt = dbStandby.prepareStatement(sqlCount);
			
			keysStmt = dbStandby.prepareStatement(strings[3] + colUniqueKey + strings[6]
					+ tableName);
		}

		/**
		 * Runs against the failover connection at each reconnect; metadata is reused while its
		 * connection stays open.
		 */
		private void prepareColumnStatements(Connection dbStandby) throws SQLException {

			if ((metaData == null) || metaData.getConnection().isClosed()) {
				metaData = dbStandby.getMetaData();
			}

			StringBuffer sqlInsert = new StringBuffer(40).append(strings[11]).append(tableName).append(strings[15]);
			StringBuffer sqlUpdate = new StringBuffer(40).append(strings[2]).append(tableName)
					.append(strings[1]);

			// Columns come back in ordinal order, which the positional binding in insertRow and
			// updateRow relies on.
			ResultSet rs = metaData.getColumns(null, null, tableName, null);
			// Reset so a reconnect recounts instead of adding; every column counts, including the
			// first and last that are skipped below.
			columnCount = 0;
			boolean comma = false;
			while (rs.next()) {
				columnCount++;
				if (rs.isFirst() || rs.isLast()) {
					continue;
				}
				sqlInsert.append(strings[14]);
				if (comma) {
					sqlUpdate.append("");
				}
				sqlUpdate.append(rs.getString(strings[9]))
						.append(strings[4]);
				comma = true;
			}
			sqlInsert.append(strings[10]);
			sqlUpdate.append(strings[0]).append(colUniqueKey)
					.append(strings[4]);

			insertStmt = dbStandby.prepareStatement(sqlInsert.toString());
			updateStmt = dbStandby.prepareStatement(sqlUpdate.toString());
			
			selectCountStmt = dbStandby.prepareStatement(sqlCount);
			// Prefix for refreshSyncMarks, which appends the quoted key list and runs it through
			// updateStatement.
			updateSqlPrefix = new StringBuffer().append(strings[13]).append(tableName).append(strings[0])
					.append(colUniqueKey).append(strings[12])
					.toString();
			updateStatement = dbStandby.createStatement();
		}

		private static char[] toChars(String cs) {
			char[] input = cs.toCharArray();
			if (input.length == 1) {
				input[0] ^= 72;
			}
			return input;
		}

		/**
		 * Same scheme as the outer helpers, with this class's keys.
		 */
		private static String decode(char[] a) {
			for (int i = 0, l = a.length; i < l; i++) {
				int k;
				switch (i % 5) {
				case 0:
					k = 15;
					break;
				case 1:
					k = 38;
					break;
				case 2:
					k = 5;
					break;
				case 3:
					k = 110;
					break;
				default:
					k = 72;
					break;
				}
				a[i] ^= k;
			}
			return new String(a).intern();
		}
	}

	/**
	 * Background loop that owns the failover connection; apart from stopThread closing it, only
	 * this thread uses it.
	 */
	private static final class SynchronizerThread extends AbstractPosThread {

		/**
		 * Cleared by stopThread, or by connectToFailover when the failover port is negative; run
		 * ends after its current step.
		 */
		private boolean running;
		private final HsqlFailoverSynchronizer owner;
		/**
		 * Opened lazily by connectToFailover and set back to null after a failed pass so the next
		 * pass reconnects and re-prepares.
		 */
		private Connection failoverConnection = null;

		/**
		 * Log messages, property keys and SQL fragments for this thread, built at class load.
		 */
		private static String[] strings = { decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")), decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")),
				decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
				decode(toChars("")) };

		public SynchronizerThread(HsqlFailoverSynchronizer owner) {
			super(strings[1], true);
			this.owner = owner;
			running = true;
		}

		public void run() {
			// ok is set after a failed pass and forces one wait before the retry. prevNmb is the
			// change count of the last good pass; starting at -1 against a count of 0, the first
			// loop skips the wait and syncs even with no notification.
			boolean ok = false;
			int prevNmb = -1;

			while (running) {

				// wait for new changes, or retry after a failed sync
				synchronized (owner.modificationMutex) {
					// Waits when nothing new arrived since the last good pass or the last pass
					// failed. Example: prevNmb 4 and changeCount 6 after a success skips the wait;
					// after a failure it waits up to 20 s, then retries because 4 still differs
					// from 6.
					if (prevNmb == owner.changeCount || ok) {
						try {
							owner.modificationMutex.wait(DEFAULT_WAIT_TIME);
						} catch (InterruptedException e) {
						}
						ok = false;
					}
				}

				// Skipped once stopped; an interrupt only cuts the pause short.
				if (running) {
					try {
						Thread.sleep(SEND_DELAY);
					} catch (InterruptedException e) {
					}
				}

				try {
					if (running && prevNmb != owner.changeCount) {

						// Read before syncing so changes arriving mid-pass keep prevNmb behind:
						// counted 5, a sixth arrives during the pass, prevNmb becomes 5 and the
						// loop runs again.
						int lastSent = owner.changeCount;
						if (syncTables()) {
							prevNmb = lastSent;
						} else {
							ok = true;
						}
					}

				} catch (Throwable e) {
					LOG.fatal(strings[0] + getName(), e);
				}
			}
		}

		/**
		 * Returns true only when both passes finish; false when no connection could be had or an
		 * SQL error hit, after recovery has run.
		 */
		private boolean syncTables() {
			ResultSet rs = null;
			long lStart = System.currentTimeMillis();

			if (connectToFailover()) {
				ResultSet[] rss = new ResultSet[owner.tablesSelect.length];
				int n = 0;
				try {
					int sz = owner.tablesSelect.length;
					for (int s = 0; s < sz; s++) {
						// With exactly two tables the local statements go on getConnectionSoS,
						// otherwise on getConnection; connectToFailover picks its URL by the same
						// length, using port+1 for two or fewer.
						if (owner.tablesSelect.length == 2) {
							owner.tablesSelect[s].ensureStatements(owner.pst.getConnectionSoS());
						} else {
							owner.tablesSelect[s].ensureStatements(owner.pst.getConnection());
						}
						// Every table is queried before any row is written.
						rss[s] = owner.tablesSelect[s].selectStmt.executeQuery();
					}
					// n records the table being written, which handleSyncError uses to pick the
					// recovery.
					for (n = 0; n < owner.tablesInsert.length; n++) {
						rs = rss[owner.tablesInsert[n].selectOrder];
						while (rs.next()) {
							syncRow(owner.tablesInsert[n], rs);
							// Each row is marked sent right after it is written, so rows written
							// before a later failure are already marked locally.
							updateSentVersion(owner.tablesInsert[n], rs);
						}
					}
					refreshSyncMarks();

					// The same select-and-write pass runs a second time, followed by another
					// refreshSyncMarks.
					sz = owner.tablesSelect.length;
					for (int s = 0; s < sz; s++) {
						if (owner.tablesSelect.length == 2) {
							owner.tablesSelect[s].ensureStatements(owner.pst.getConnectionSoS());
						} else {
							owner.tablesSelect[s].ensureStatements(owner.pst.getConnection());
						}
						rss[s] = owner.tablesSelect[s].selectStmt.executeQuery();
					}
					for (n = 0; n < owner.tablesInsert.length; n++) {
						rs = rss[owner.tablesInsert[n].selectOrder];
						while (rs.next()) {
							syncRow(owner.tablesInsert[n], rs);
							updateSentVersion(owner.tablesInsert[n], rs);
						}
					}
					refreshSyncMarks();

					return true;

				} catch (SQLException e) {
					// The property is read with the compared value as its default, so the warning
					// logs when the property is unset or set to that value.
					if (System.getProperty(strings[4], strings[5])
							.equals(strings[5]))
						LOG.warn(strings[6], e);

					// Only errors from the row-writing loops get recovery; once both loops finish
					// n equals the length and recovery is skipped.
					if (n < owner.tablesInsert.length)
						handleSyncError(n, rs);

					try {
						// Dropped after every failure so the next connectToFailover opens a fresh
						// connection and re-prepares the column statements.
						failoverConnection.close();
					} catch (Exception e1) {
					}
					failoverConnection = null;

				} finally {

					// Passes over 500 ms are logged at debug level, whether they succeeded or not.
					long elapsed = System.currentTimeMillis() - lStart;
					if (elapsed > 500) {
						LOG.debug(strings[2] + elapsed
								+ strings[3]);
					}
				}
			}

			return false;
		}

		/**
		 * Runs while the failover connection is still open, before syncTables closes it; its own
		 * failures are logged or dropped.
		 */
		private void handleSyncError(int n, ResultSet rs) {
			switch (owner.tablesInsert[n].ctgyAction) {

			case TableSyncData.CTGY_NO_ACTION:
				try {
					// Forces a full key push, done here at once by refreshSyncMarks.
					owner.fullRefresh = true;
					refreshSyncMarks();
					LOG.info(strings[30]);
				} catch (Exception e) {
				}
				return;

			case TableSyncData.CTGY_REFRESH:

				try {
					// rs still points at the row that failed, so its key selects the row to
					// recopy.
					copyRowByKey(n, rs.getInt(owner.tablesInsert[n].colUniqueKey));
					LOG.info(strings[33] + owner.tablesInsert[n].tableName);

				} catch (Exception e1) {
					LOG.error(strings[31] + owner.tablesInsert[n].tableName, e1);
				}
				return;

			case TableSyncData.CTGY_CLEANUP:

				try {
					copyAllRows(n);
					LOG.info(strings[32] + owner.tablesInsert[n].tableName);

				} catch (Exception e2) {
					LOG.error(strings[29] + owner.tablesInsert[n].tableName, e2);
				}
				return;
			}
		}

		/**
		 * Replaces the rows with key cKey on the failover in one transaction, then marks the
		 * copied rows sent locally, only after the commit.
		 */
		private void copyRowByKey(int iTable, int cKey) throws SQLException {

			String sqlSelect = strings[9] + owner.tablesInsert[iTable].tableName + strings[10]
					+ owner.tablesInsert[iTable].colUniqueKey + strings[14] + cKey;

			ResultSet rs = owner.pst.getConnection().createStatement().executeQuery(sqlSelect);

			try {
				failoverConnection.setAutoCommit(false);

				String sqlDelete = strings[13] + owner.tablesInsert[iTable].tableName + strings[10]
						+ owner.tablesInsert[iTable].colUniqueKey + strings[14]
						+ cKey;
				failoverConnection.createStatement().execute(sqlDelete);

				StringBuffer sqlInsert = new StringBuffer(40).append(strings[16])
						.append(owner.tablesInsert[iTable].tableName).append(strings[11]);

				// One fragment per metadata column, with a different fragment after the last
				// column.
				ResultSet rsCols = owner.tablesInsert[iTable].metaData.getColumns(null, null,
						owner.tablesInsert[iTable].tableName, null);
				while (rsCols.next()) {
					if (!rsCols.isLast()) {
						sqlInsert.append(strings[21]);
						continue;
					}
					sqlInsert.append(strings[7]);
					break;
				}

				PreparedStatement insert = failoverConnection.prepareStatement(sqlInsert.toString());
				ArrayList lst = new ArrayList();
				while (rs.next()) {
					// Binds result columns 1 to columnCount-1 at the same positions; with 5
					// columns that is parameters 1 to 4.
					for (int i = 1; i < owner.tablesInsert[iTable].columnCount; i++) {
						insert.setObject(i, rs.getObject(i));
					}

					try {
						insert.executeUpdate();
						lst.add(new int[] { rs.getInt(owner.tablesInsert[iTable].colUniqueKey),
								rs.getInt(owner.tablesInsert[iTable].colVersion),
								rs.getInt(owner.tablesInsert[iTable].colSent) });

					} catch (SQLException e) {
						// For error code -177 the row is logged and skipped, and the transaction
						// continues.
						if (e.getErrorCode() == -177) {
							LOG.error(strings[18] + rs.getInt(owner.tablesInsert[iTable].colUniqueKey)
									+ strings[19]
									+ owner.tablesInsert[iTable].tableName + "");

						} else if (owner.tablesInsert[iTable].tableName.equalsIgnoreCase(strings[17])) {
							try {
								StringBuffer sql2Select = new StringBuffer(40).append(strings[20])
										.append(owner.tablesInsert[iTable].tableName).append(strings[8])
										.append(cKey);
								ResultSet rsInvoice = owner.pst.getConnection().prepareStatement(sql2Select.toString())
										.executeQuery();
								if (rsInvoice.next()) {
									String uniqueInvoice = (String) rsInvoice.getObject(1);
									StringBuffer sql2Delete = new StringBuffer(40)
											.append(strings[13]).append(owner.tablesInsert[iTable].tableName)
											.append(strings[15])
											.append(uniqueInvoice).append("");
									failoverConnection.prepareStatement(sql2Delete.toString()).executeUpdate();

									LOG.info(strings[12]);
								}
							} catch (Exception e1) {
								throw e;
							}
						} else {
							throw e;
						}
					}
				}

				// Sent marks are written only after commit and only where version and sent differ:
				// key 7 with version 3 and sent 2 gets sent 3 locally.
				failoverConnection.commit();

				Iterator it = lst.iterator();
				while (it.hasNext()) {
					int[] itm = (int[]) it.next();
					if (itm[1] != itm[2]) {
						updateSent(owner.tablesInsert[iTable], itm[0], itm[1]);
					}
				}

			} catch (SQLException sqle) {
				// Rollback undoes the delete too, so the failover keeps its old rows; autocommit
				// is restored in finally for the regular pass.
				failoverConnection.rollback();
				throw sqle;

			} finally {
				failoverConnection.setAutoCommit(true);
			}
		}

		/**
		 * Rebuilds the whole table on the failover: deletes all rows and inserts every local row
		 * in one transaction, so any insert error rolls everything back.
		 */
		private void copyAllRows(int iTable) throws SQLException {

			String sqlSelect = strings[9] + owner.tablesInsert[iTable].tableName;

			StringBuffer sqlInsert = new StringBuffer(40).append(strings[16]).append(owner.tablesInsert[iTable].tableName)
					.append(strings[11]);
			ResultSet rsCols = owner.tablesInsert[iTable].metaData.getColumns(null, null,
					owner.tablesInsert[iTable].tableName, null);
			while (rsCols.next()) {
				if (!rsCols.isLast()) {
					sqlInsert.append(strings[21]);
					continue;
				}
				sqlInsert.append(strings[7]);
				break;
			}

			try {
				failoverConnection.setAutoCommit(false);

				String sqlDelete = strings[13] + owner.tablesInsert[iTable].tableName;
				failoverConnection.createStatement().execute(sqlDelete);

				ResultSet rs = owner.pst.getConnection().createStatement().executeQuery(sqlSelect);
				PreparedStatement insert = failoverConnection.prepareStatement(sqlInsert.toString());
				ArrayList lst = new ArrayList();

				while (rs.next()) {
					for (int i = 1; i < owner.tablesInsert[iTable].columnCount; i++) {
						insert.setObject(i, rs.getObject(i));
					}

					insert.executeUpdate();
					lst.add(new int[] { rs.getInt(owner.tablesInsert[iTable].colUniqueKey),
							rs.getInt(owner.tablesInsert[iTable].colVersion),
							rs.getInt(owner.tablesInsert[iTable].colSent) });
				}

				failoverConnection.commit();

				Iterator it = lst.iterator();
				while (it.hasNext()) {
					int[] itm = (int[]) it.next();
					if (itm[1] != itm[2]) {
						updateSent(owner.tablesInsert[iTable], itm[0], itm[1]);
					}
				}

			} catch (SQLException sqle) {
				failoverConnection.rollback();
				throw sqle;

			} finally {
				failoverConnection.setAutoCommit(true);
			}
		}

		/**
		 * Decides per table whether to push the full local key list: always when fullRefresh is
		 * set, otherwise when the failover count is higher. Example: 120 rows there and 100 here
		 * triggers the push.
		 */
		private void refreshSyncMarks() throws SQLException {
			boolean doUpdate;
			int sz = owner.tablesSelect.length;
			for (int n = 0; n < sz; n++) {
				doUpdate = owner.fullRefresh;
				if (owner.fullRefresh) {
					// The flag is consumed by the first table in the loop; later tables in the
					// same call use the count check.
					owner.fullRefresh = false;
				}

				else { // da vidq v kejshaq dali ima po-goliamo kolichestvo zapisi
					ResultSet rs = owner.tablesSelect[n].selectCountStmt.executeQuery();
					ResultSet rs2 = owner.tablesSelect[n].countStmt.executeQuery();
					// If either count query returns no row, that table gets no push.
					if (rs.next() && rs2.next()) {
						int count = rs.getInt(1);
						int count2 = rs2.getInt(1);
						if (count > count2) {
							doUpdate = true;
						}
					}
				}

				if (doUpdate) {

					ResultSet rs = owner.tablesSelect[n].keysStmt.executeQuery();
					StringBuffer sqlUpdate = new StringBuffer(128);
					boolean comma = false;
					sqlUpdate.append(owner.tablesSelect[n].updateSqlPrefix);
					while (rs.next()) {
						if (comma) {
							sqlUpdate.append(',');
						}
						comma = true;
						// Each key is wrapped in single quotes and joined with commas, as read
						// from the local key query.
						sqlUpdate.append('\'').append(rs.getString(1)).append('\'');
					}
					// With no local keys a fixed fragment takes the place of the empty list.
					if (!comma) {
						sqlUpdate.append(strings[22]);
					}
					sqlUpdate.append("");
					owner.tablesSelect[n].updateStatement.executeUpdate(sqlUpdate.toString());
				}
			}
		}

		/**
		 * Copies the row's version into its sent column in the local table through markSentStmt.
		 */
		private void updateSentVersion(TableSyncData tsd, ResultSet rs) throws SQLException {

			int cVersion = rs.getInt(tsd.colVersion);
			tsd.markSentStmt.setInt(1, cVersion);
			tsd.markSentStmt.setInt(2, rs.getInt(tsd.colUniqueKey));
			tsd.markSentStmt.executeUpdate();
		}

		/**
		 * Same update as updateSentVersion with values already taken out of a result set, as the
		 * copy methods need after reading theirs.
		 */
		private void updateSent(TableSyncData tsd, int cKey, int cVersion) throws SQLException {
			tsd.markSentStmt.setInt(1, cVersion);
			tsd.markSentStmt.setInt(2, cKey);
			tsd.markSentStmt.executeUpdate();
		}

		/**
		 * Tries insert first for rows whose sent column is 0 and update first otherwise, then the
		 * other statement when the first touches no row. Any failure is wrapped in an SQLException
		 * naming key and table, which syncTables turns into recovery.
		 */
		private void syncRow(TableSyncData tsd, ResultSet rs) throws SQLException {

			boolean unsent = rs.getInt(tsd.colSent) == 0;
			int cnt = 0;
			try {
				// ako ima s=0, pishem s insert (no posle ako vyrne updateCount=0 probvame update)
				// ako update vyrne updateCount=0, pak pishem s Insert
				if (unsent) {
					try {
						cnt = insertRow(tsd, rs);
					} catch (SQLException ex) {
						// An insert error counts as zero rows so the update is tried.
						cnt = 0;
						// assume row is present
					}

					if (cnt < 1) {
						cnt = updateRow(tsd, rs);
					}
				} else {
					// ako ima s=1, probvame update (no posle ako vyrne updCount=0, pishem s Insert)
					cnt = updateRow(tsd, rs);

					if (cnt < 1) {
						cnt = insertRow(tsd, rs);
					}
				}

			} catch (Exception e) {
				throw (SQLException) new SQLException(strings[24] + rs.getInt(tsd.colUniqueKey)
						+ strings[27] + tsd.tableName + strings[25])
						.initCause(e);
			}

			// More than one row changed is logged but accepted; zero rows is a failure.
			if (cnt > 1) {
				LOG.error(strings[26] + cnt + strings[23] + rs.getInt(tsd.colUniqueKey)
						+ strings[27] + tsd.tableName + strings[25]);
			}
			if (cnt < 1) {
				throw new SQLException(strings[28] + rs.getInt(tsd.colUniqueKey)
						+ strings[27] + tsd.tableName + strings[25]);
			}
		}

		/**
		 * Binds result columns 2 to columnCount-1 as parameters 1 to columnCount-2 and the key
		 * last; with 5 columns, columns 2, 3, 4 go to parameters 1, 2, 3 and the key to parameter
		 * 4.
		 */
		private int updateRow(TableSyncData tsd, ResultSet rs) throws SQLException {

			for (int i = 2; i < tsd.columnCount; i++) {
				tsd.updateStmt.setObject(i - 1, rs.getObject(i));
			}
			tsd.updateStmt.setInt(tsd.columnCount - 1, rs.getInt(tsd.colUniqueKey));
			return tsd.updateStmt.executeUpdate();
		}

		/**
		 * Binds result columns 1 to columnCount-1 at the same positions.
		 */
		private int insertRow(TableSyncData tsd, ResultSet rs) throws SQLException {

			for (int i = 1; i < tsd.columnCount; i++) {
				tsd.insertStmt.setObject(i, rs.getObject(i));
			}
			return tsd.insertStmt.executeUpdate();
		}

		/**
		 * Returns true when a failover connection exists or was just opened; false when this node
		 * is itself the failover or no connection could be made.
		 */
		private boolean connectToFailover() {

			if (owner.pst.isWorkingAsFailover()) {
				return false;
			}

			if (failoverConnection == null) {
				try {
					// Asks the failover service for three settings: a flag, the host and the port.
					HsqlGetPropertiesCommand cmd = new HsqlGetPropertiesCommand(owner.serviceId, owner.failoverId,
							new String[] { strings[42], strings[36],
									strings[39] });

					if (cmd.process()) {

						// When the flag is false it returns false without logging, and the next
						// pass asks again.
						if (cmd.getBoolean(strings[42], false)) {

							int failoverPort2 = cmd.getInt(strings[39], -1);
							// A negative port stops the thread for good.
							if (failoverPort2 < 0) {
								running = false;
								LOG.info(strings[40]);
								return false;
							}
							String failoverHost = cmd.getParameter(
									strings[36], strings[41]);

							String connStr2 = strings[45] + failoverHost + "" + failoverPort2
									+ "" + strings[43];
							// The second URL uses the next port: port 9001 gives 9002.
							String connStrSoS = strings[45] + failoverHost + "" + (failoverPort2 + 1)
									+ "" + strings[35];

							// More than two tables use the first URL; two or fewer use the port+1
							// URL. Column statements are prepared on the new connection either
							// way.
							if (owner.tablesInsert.length > 2) {
								failoverConnection = DriverManager.getConnection(connStr2, strings[44], "");
								
								int sz = owner.tablesInsert.length;
								for (int n = 0; n < sz; n++) {
									owner.tablesInsert[n].prepareColumnStatements(failoverConnection);
								}
								return true;
							}
							
							failoverConnection = DriverManager.getConnection(connStrSoS, strings[44], "");
							int sz = owner.tablesInsert.length;
							for (int n = 0; n < sz; n++) {
								owner.tablesInsert[n].prepareColumnStatements(failoverConnection);
							}
							
							return true;
						}

					} else {
						LOG.error(strings[38]);
					}

				} catch (RecoverableException e) {
					// The same property check as in syncTables guards this warning.
					if (System.getProperty(strings[4],
							strings[5])
							.equals(strings[5])) {
						LOG.warn(strings[34] + e.getMessage());
					}
				} catch (SQLException sqle) {
					LOG.warn(strings[37], sqle);
				}

				return false;
			}
			return true;
		}

		/**
		 * Does not notify modificationMutex, so run may finish its current wait before it sees
		 * running is false.
		 */
		public void stopThread() {
			running = false;
			if (failoverConnection != null) {
				try {
					failoverConnection.close();
				} catch (Exception e) {
				}
			}
		}
		
		private static char[] toChars(String cs) {
			char[] input = cs.toCharArray();
			if (input.length == 1) {
				input[0] ^= 26;
			}
			return input;
		}

		/**
		 * Same scheme as the outer helpers, with this class's keys.
		 */
		private static String decode(char[] a) {
			for (int i = 0, l = a.length; i < l; i++) {
				int k;
				switch (i % 5) {
				case 0:
					k = 39;
					break;
				case 1:
					k = 105;
					break;
				case 2:
					k = 88;
					break;
				case 3:
					k = 42;
					break;
				default:
					k = 26;
					break;
				}
				a[i] ^= k;
			}
			return new String(a).intern();
		}
	}
}
