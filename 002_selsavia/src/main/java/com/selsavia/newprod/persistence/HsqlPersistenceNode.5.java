package com.selsavia.newprod.persistence;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.PersistenceException;
import com.selsavia.arch.loader._0;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;

/**
 * Persistence node backed by one prepared statement per query. Each statement is shared, so every
 * caller binds and executes it while holding the statement's own monitor.
 */
public class HsqlPersistenceNode extends _0 implements
		IPersistenceNode {
static final Log LOG;
	// insert of a stored command
	private PreparedStatement _36;
	// update of a stored command
	private PreparedStatement _37;
	// existence check of a stored command
	private PreparedStatement _49;
	// routed command by seqno and queue
	private PreparedStatement _52;
	// routed commands by status
	private PreparedStatement _53;
	// seqno by order key
	private PreparedStatement _54;
	// stored command by seqno
	private PreparedStatement _55;
	// stored command by business day, booth, minor and seqno
	private PreparedStatement _56;
	// stored command by booth and seqno
	private PreparedStatement _57;
	// stored command by order key
	private PreparedStatement _58;
	// order info by seqno
	private PreparedStatement _61;
	// info by queue
	private PreparedStatement _62;
	// info by queue and status
	private PreparedStatement _64;
	// info by queue except mobile and status
	private PreparedStatement _65;
	// info by major
	private PreparedStatement _66;
	// info by major and queue
	private PreparedStatement _67;
	// info by mobile and queue
	private PreparedStatement _68;
	// info by mobile status, location and queue
	private PreparedStatement _69;
	// last major by booth
	private PreparedStatement _70;
	// routed info by queue
	private PreparedStatement _85;
	// info by queue and status, sorted
	private PreparedStatement _89;
	// routed info by queue and status
	private PreparedStatement _95;
	// info by queue and status, sorted by tandem
	private PreparedStatement _96;
	// info after a tandem, sorted by tandem
	private PreparedStatement _97;
	// routed info by queue and status, sorted by tandem
	private PreparedStatement _98;
	// routed commands by destination
	private PreparedStatement _126;
	// multi-order info sorted by tandem
	private PreparedStatement _133;
	// seqno by multi-order key
	private PreparedStatement _134;
	// delayed multi-order command
	private PreparedStatement _135;
	/**
	 * Monitors are looked up per query, keyed by the z entries.
	 */
	private PerformanceMonitorManager _169 = new PerformanceMonitorManager();
	private static String[] z;

	/**
	 * start and stop bracket only the binding and execution of a statement. Reading and
	 * deserializing rows afterwards is not timed.
	 */
	interface PerformanceMonitor {
		public void start();

		public void stop();
	}

	/**
	 * Stores the command and then, depth-first, every command in its affected list, so a whole
	 * chain is written with one call. An existing row is matched on seqno, originator and
	 * destination together.
	 */
	private void _3_4(ProductionCmd cmd) throws SQLException {
		int booth;
		Order order = cmd.getOrder();
		ProductionCmd.Header header = cmd.getHeader();
		int seqno = order.getSeqNo();
		String orig = header.getOriginator();
		String dest = header.getDestination();
		int status = order.getOrderState();
		long tandem = order.getTandem();
		_49.setInt(1, seqno);
		_49.setString(2, orig);
		_49.setString(3, dest);
		ResultSet rslt = _49.executeQuery();
		// A missing row and a count of zero or less both lead to an insert. Booth is written only
		// on insert, so an update keeps the booth stored first.
		if (!rslt.next() || rslt.getInt(1) <= 0) {
			booth = order.getBooth();
			_36.setInt(1, seqno);
			_36.setString(2, orig);
			_36.setString(3, dest);
			_36.setInt(4, status);
			_36.setLong(5, tandem);
			_36.setInt(6, booth);
			_36.setObject(7, cmd);
			_36.executeUpdate();
		} else {
			// The update binds the payload, status and tandem first and the three key values last,
			// in a different order from the insert. Keep both in step with their SQL.
			_37.setObject(1, cmd);
			_37.setInt(2, status);
			_37.setLong(3, tandem);
			_37.setInt(4, seqno);
			_37.setString(5, orig);
			_37.setString(6, dest);
			_37.executeUpdate();
		}
		// A null list means no affected commands. Each affected command is stored by its own key
		// and follows its own affected list in turn.
		List affected = cmd.getAffectedCmds();
		if (affected != null) {
			for (Iterator iter = affected.iterator(); iter.hasNext();) {
				ProductionCmd affectedCmd = (ProductionCmd) iter.next();
				_3_4(affectedCmd);
			}
		}
	}

	/**
	 * Returns null when no row matches. SQL failures are rethrown as PersistenceException.
	 */
	public ProductionCmd retrieveStoredCmd(int seqno) throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[374]);
			ResultSet rslt;
			// The lock covers only binding and execution, so two threads cannot mix their
			// parameters on the shared statement. Rows are read after the lock is released.
			synchronized (_55) {
				monitor.start();
				_55.setInt(1, seqno);
				rslt = _55.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				ProductionCmd cmd = _8_3(rslt);
				return cmd;
			} else
				return null;
		} catch (SQLException sqle) {
			throw new PersistenceException(z[1], sqle);
		}
	}

	public ProductionCmd retrieveStoredCmdByOrderKey(String orderKey)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[373]);
			ResultSet rslt;
			synchronized (_58) {
				monitor.start();
				_58.setString(1, orderKey);
				rslt = _58.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				ProductionCmd cmd = _8_3(rslt);
				return cmd;
			} else
				return null;
		} catch (SQLException sqle) {
			throw new PersistenceException(z[1], sqle);
		}
	}

	public ProductionCmd retrieveDelayedMultiOrderCmd(int minor)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[395]);
			ResultSet rslt;
			synchronized (_135) {
				monitor.start();
				_135.setInt(1, minor);
				rslt = _135.executeQuery();
				monitor.stop();
			}
			monitor.stop();
			if (rslt.next()) {
				ProductionCmd cmd = _8_3(rslt);
				return cmd;
			} else
				return null;
		} catch (SQLException sqle) {
			throw new PersistenceException(z[1], sqle);
		}
	}

	public ProductionCmd retrieveStoredCmd(java.util.Date businessday,
			String boothId, int minor, int seqno) throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[387]);
			ResultSet rslt;
			synchronized (_56) {
				monitor.start();
				// A null business day throws NullPointerException here, which is not wrapped into
				// PersistenceException.
				_56
						.setDate(1, new java.sql.Date(businessday.getTime()));
				_56.setString(2, boothId);
				_56.setInt(3, minor);
				_56.setInt(4, seqno);
				rslt = _56.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				ProductionCmd cmd = _8_3(rslt);
				// A second row means the key matched more than one record. The first row is still
				// returned and the extra rows are only logged.
				if (rslt.next()) {
					// the query matched more than one record
					LOG.error(z[2]
							+ businessday + z[3] + boothId + z[3]
							+ seqno + ")");
				}
				return cmd;
			} else
				return null;
		} catch (SQLException sqle) {
			throw new PersistenceException(z[1], sqle);
		}
	}

	public ProductionCmd retrieveStoredCmd(String boothId, int seqno)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[0]);
			ResultSet rslt;
			synchronized (_57) {
				monitor.start();
				_57.setString(1, boothId);
				_57.setInt(2, seqno);
				rslt = _57.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				ProductionCmd cmd = _8_3(rslt);
				if (rslt.next()) {
					// the query matched more than one record
					LOG.error(z[2]
							+ boothId + z[3] + seqno + ")");
				}
				return cmd;
			} else
				return null;
		} catch (SQLException sqle) {
			throw new PersistenceException(z[1], sqle);
		}
	}

	public ProductionCmd retrieveRoutedCmd(int seqno, String queue)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[21]);
			ResultSet rslt;
			synchronized (_52) {
				monitor.start();
				_52.setInt(1, seqno);
				_52.setString(2, queue);
				rslt = _52.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				ProductionCmd cmd = _8_3(rslt);
				return cmd;
			} else
				return null;
		} catch (SQLException sqle) {
			throw new PersistenceException(z[1], sqle);
		}
	}

	/**
	 * Returns an empty array when nothing is routed to the destination.
	 */
	public ProductionCmd[] retrieveRoutedCmdByDestination(String dest)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[337]);
			ResultSet rslt;
			synchronized (_126) {
				monitor.start();
				_126.setString(1, dest);
				rslt = _126.executeQuery();
				monitor.stop();
			}
			List list = new LinkedList();
			while (rslt.next()) {
				ProductionCmd cmd = _8_3(rslt);
				list.add(cmd);
			}
			return (ProductionCmd[]) list.toArray(new ProductionCmd[list
					.size()]);
		} catch (SQLException sqle) {
			throw new PersistenceException(z[1], sqle);
		}
	}

	public ProductionCmd[] retrieveRoutedCmds(int status)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[349]);
			ResultSet rslt;
			synchronized (_53) {
				monitor.start();
				_53.setInt(1, status);
				rslt = _53.executeQuery();
				monitor.stop();
			}
			List list = new LinkedList();
			while (rslt.next()) {
				ProductionCmd cmd = _8_3(rslt);
				list.add(cmd);
			}
			return (ProductionCmd[]) list.toArray(new ProductionCmd[list
					.size()]);
		} catch (SQLException sqle) {
			throw new PersistenceException(z[1], sqle);
		}
	}

	public int retrieveSeqNoForOrderKey(String orderKey)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[569]);
			ResultSet rslt;
			synchronized (_54) {
				monitor.start();
				_54.setString(1, orderKey);
				rslt = _54.executeQuery();
				monitor.stop();
			}
			// Returns the first column of the first row, or -1 when no row matches the key.
			if (rslt.next()) {
				return rslt.getInt(1);
			}
			return -1;
		} catch (SQLException sqle) {
			throw new PersistenceException(z[1], sqle);
		}
	}

	public int retrieveSeqNoForMultiOrderKey(String orderKey)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[375]);
			ResultSet rslt;
			synchronized (_134) {
				monitor.start();
				_134.setString(1, orderKey);
				rslt = _134.executeQuery();
			}
			monitor.stop();
			// The seqno comes from deserializing the whole stored command, not from a column.
			if (rslt.next()) {
				ProductionCmd cmd = _8_3(rslt);
				return cmd.getOrder().getSeqNo();
			}
			return -1;
		} catch (SQLException sqle) {
			throw new PersistenceException(z[1], sqle);
		}
	}

	public QueueInfo[] retrieveInfoByStatusSorted(String queue, int status)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[522]);
			ResultSet rslt;
			synchronized (_89) {
				monitor.start();
				_89.setString(1, queue);
				_89.setInt(2, status);
				// The status is bound twice because the query takes it in two placeholders.
				_89.setInt(3, status);
				rslt = _89.executeQuery();
				monitor.stop();
			}
			return _1_6(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[1], e);
		}
	}

	public QueueInfo[] retrieveInfo(String queue) throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[5]);
			ResultSet rslt;
			synchronized (_62) {
				monitor.start();
				_62.setString(1, queue);
				rslt = _62.executeQuery();
				monitor.stop();
			}
			return _7_3(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[1], e);
		}
	}

	public QueueInfo retrieveOrderInfo(int seqNo) throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[488]);
			ResultSet rslt;
			synchronized (_61) {
				monitor.start();
				_61.setInt(1, seqNo);
				rslt = _61.executeQuery();
				monitor.stop();
			}
			if (rslt.next()) {
				QueueInfo info = _4_4(rslt);
				return info;
			} else
				return null;
		} catch (SQLException e) {
			throw new PersistenceException(z[1], e);
		}

	}

	public QueueInfo[] retrieveInfoByStatus(String queue, int status)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[96]);
			ResultSet rslt;
			synchronized (_64) {
				monitor.start();
				_64.setString(1, queue);
				_64.setInt(2, status);
				_64.setInt(3, status);
				rslt = _64.executeQuery();
				monitor.stop();
			}
			return _1_6(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[1], e);
		}
	}

	public QueueInfo[] retrieveInfoExceptStatus(String queue,
			int statusExcept) throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[339]);
			ResultSet rslt;
			synchronized (_64) {
				monitor.start();
				_64.setString(1, queue);
				_64.setInt(2, statusExcept);
				// This uses the same statement as retrieveInfoByStatus, but binds 0 as the third
				// value instead of repeating the status. The two methods differ only in how the
				// shared query reads that pair.
				_64.setInt(3, 0);
				rslt = _64.executeQuery();
				monitor.stop();
			}
			return _1_6(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[1], e);
		}
	}

	public QueueInfo[] retrieveRoutedInfoExceptStatus(
			String queue, int statusExcept) throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[371]);
			ResultSet rslt;
			synchronized (_95) {
				monitor.start();
				_95.setString(1, queue);
				_95.setInt(2, statusExcept);
				_95.setInt(3, 0);
				rslt = _95.executeQuery();
				monitor.stop();
			}
			return _0_7(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[1], e);
		}
	}

	public QueueInfo[] retrieveInfoExceptMobileAndStatus(String queue,
			int statusExcept) throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[409]);
			ResultSet rslt;
			synchronized (_65) {
				monitor.start();
				_65.setString(1, queue);
				_65.setInt(2, statusExcept);
				_65.setInt(3, 0);
				rslt = _65.executeQuery();
				monitor.stop();
			}
			return _3_5(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[1], e);
		}
	}

	public QueueInfo[] retrieveInfoByMajor(int major)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[411]);
			ResultSet rslt;
			synchronized (_66) {
				monitor.start();
				_66.setInt(1, major);
				rslt = _66.executeQuery();
				monitor.stop();
			}
			return _1_6(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[1], e);
		}
	}

	public QueueInfo[] retrieveInfoByMajorAndQueue(int major, String queue)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[476]);
			ResultSet rslt;
			synchronized (_67) {
				monitor.start();
				_67.setInt(1, major);
				_67.setString(2, queue);
				rslt = _67.executeQuery();
				monitor.stop();
			}
			return _1_6(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[1], e);
		}
	}

	public QueueInfo[] retrieveInfoByMobileAndQueue(String mobile, String queue)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[393]);
			ResultSet rslt;
			synchronized (_68) {
				monitor.start();
				_68.setString(1, mobile);
				_68.setString(2, queue);
				rslt = _68.executeQuery();
				monitor.stop();
			}
			return _1_6(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[1], e);
		}
	}

	public QueueInfo[] retrieveInfoByMobileStatusAndLocationAndQueue(
			String mobile, String status, String location)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[139]);
			ResultSet rslt;
			synchronized (_69) {
				monitor.start();
				_69.setString(1, mobile);
				_69.setString(2, status);
				_69
						.setString(3, location);
				rslt = _69.executeQuery();
				monitor.stop();
			}
			return _1_6(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[1], e);
		}
	}

	/**
	 * Routed rows carry only four columns, read by name. The other fields get null, -1 or 0 as
	 * placeholders.
	 */
	private QueueInfo[] _0_7(ResultSet rslt) throws SQLException {
		List list = new LinkedList();
		while (rslt.next()) {
			QueueInfo info = new QueueInfo(rslt.getInt(z[173]), null, -1, -1,
					null, null, null, rslt.getLong(z[176]),
					rslt.getInt(z[174]), rslt.getString(z[175]), 0, null);
			list.add(info);
		}
		return (QueueInfo[]) list.toArray(new QueueInfo[list.size()]);
	}

	/**
	 * An empty result gives an empty array, never null.
	 */
	private QueueInfo[] _1_6(ResultSet rslt) throws SQLException {
		List list = new LinkedList();
		while (rslt.next()) {
			QueueInfo info = _4_4(rslt);
			list.add(info);
		}
		return (QueueInfo[]) list.toArray(new QueueInfo[list.size()]);
	}

	private QueueInfo[] _2_5(ResultSet rslt) throws SQLException {
		List list = new LinkedList();
		while (rslt.next()) {
			QueueInfo info = _5_3(rslt);
			list.add(info);
		}
		return (QueueInfo[]) list.toArray(new QueueInfo[list.size()]);

	}

	private QueueInfo[] _3_5(ResultSet rslt)
			throws SQLException {
		List list = new LinkedList();
		while (rslt.next()) {
			QueueInfo info = _6_3(rslt);
			list.add(info);
		}
		return (QueueInfo[]) list.toArray(new QueueInfo[list.size()]);
	}

	/**
	 * This maps the ten columns by position, so the select lists feeding it must keep that order.
	 * Column 2 must hold a non-null date, or getTime throws NullPointerException.
	 */
	private QueueInfo _4_4(ResultSet rslt) throws SQLException {
		QueueInfo info = new QueueInfo(rslt.getInt(1), new java.util.Date(rslt
				.getDate(2).getTime()), rslt.getInt(3), rslt.getInt(4), rslt
				.getString(5), rslt.getString(6), rslt.getString(7), rslt
				.getLong(8), rslt.getInt(9), rslt.getString(10), 0, null);
		return info;
	}

	/**
	 * The info is built from the deserialized command rather than from columns, so any row layout
	 * _8_3 accepts works here.
	 */
	private QueueInfo _5_3(ResultSet rslt) throws SQLException {
		ProductionCmd cmd = _8_3(rslt);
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
	 * This reads the same ten columns as _4_4, skips column 11 (passing 0) and takes column 12 as
	 * the last value.
	 */
	private QueueInfo _6_3(ResultSet rslt) throws SQLException {
		QueueInfo info = new QueueInfo(rslt.getInt(1), new java.util.Date(rslt
				.getDate(2).getTime()), rslt.getInt(3), rslt.getInt(4), rslt
				.getString(5), rslt.getString(6), rslt.getString(7), rslt
				.getLong(8), rslt.getInt(9), rslt.getString(10), 0, rslt
				.getString(12));
		return info;
	}

	/**
	 * Unlike _4_4, this reads column 11 into the eleventh argument and leaves the last one null.
	 */
	private QueueInfo[] _7_3(ResultSet rslt) throws SQLException {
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

	public QueueInfo[] retrieveRoutedInfo(String queue)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[424]);
			ResultSet rslt;
			synchronized (_85) {
				monitor.start();
				_85.setString(1, queue);
				rslt = _85.executeQuery();
				monitor.stop();
			}
			return _0_7(rslt);
		} catch (SQLException e) {
			// Routed queries pass the queue name as a message argument of the exception.
			throw new PersistenceException(z[133], e, new String[] { queue });
		}
	}

	public QueueInfo[] retrieveRoutedInfoNonServed(String queue)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[132]);
			ResultSet rslt;
			synchronized (_95) {
				monitor.start();
				_95.setString(1, queue);
				// This is a fixed status value with 0 as the third value, bound the same way as in
				// retrieveRoutedInfoExceptStatus.
				_95.setInt(2, 1024);
				_95.setInt(3, 0);
				rslt = _95.executeQuery();
				monitor.stop();
			}
			return _0_7(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[133], e, new String[] { queue });
		}
	}

	public QueueInfo[] retrieveRoutedInfoByStatus(String queue, int status)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[394]);
			ResultSet rslt;
			synchronized (_95) {
				monitor.start();
				_95.setString(1, queue);
				_95.setInt(2, status);
				_95.setInt(3, status);
				rslt = _95.executeQuery();
				monitor.stop();
			}
			return _0_7(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[133], e, new String[] { queue });
		}
	}

	public QueueInfo[] retrieveRoutedInfoSortedByTandem(String queue,
			int status) throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[372]);
			ResultSet rslt;
			synchronized (_98) {
				monitor.start();
				_98.setString(1, queue);
				_98.setInt(2, status);
				rslt = _98.executeQuery();
				monitor.stop();
			}
			return _0_7(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[133], e, new String[] { queue });
		}
	}

	public QueueInfo[] retrieveInfoSortedByTandem(String queue, int status)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[527]);
			ResultSet rslt;
			synchronized (_96) {
				monitor.start();
				_96.setString(1, queue);
				_96.setInt(2, status);
				rslt = _96.executeQuery();
				monitor.stop();
			}
			return _1_6(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[133], e, new String[] { queue });
		}
	}

	public QueueInfo[] retrieveMultiOrderInfoSortedByTandem(String queue)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[467]);
			ResultSet rslt;
			synchronized (_133) {
				monitor.start();
				_70.setString(1, queue);
				rslt = _133.executeQuery();
				monitor.stop();
			}
			if (rslt == null)
				return null;
			return _2_5(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[133], e, new String[] { queue });
		}
	}

	public QueueInfo[] retrieveInfoSortedByTandem(int lastTandem)
			throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[567]);
			ResultSet rslt;
			synchronized (_97) {
				monitor.start();
				_97.setInt(1, lastTandem);
				rslt = _97.executeQuery();
				monitor.stop();
			}
			return _1_6(rslt);
		} catch (SQLException e) {
			throw new PersistenceException(z[568], e);
		}
	}

	public int retrieveLastMajor(String boothId) throws RecoverableException {
		try {
			PerformanceMonitor monitor = _169
					.getMonitor(z[370]);
			synchronized (_70) {
				monitor.start();
				_70.setString(1, boothId);
				ResultSet rslt = _70.executeQuery();
				monitor.stop();
				// Returns 0 when the booth has no row. The value is read while still holding the
				// lock.
				if (rslt.next())
					return rslt.getInt(1);
			}
			return 0;
		} catch (SQLException sqle) {
			throw new PersistenceException(z[1], sqle);
		}
	}
}
