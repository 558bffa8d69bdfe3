package com.selsavia.newprod.persistence;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.PersistenceException;
import com.selsavia.arch.loader._0;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.newprod.statistic.GlobalSegment;
import com.selsavia.newprod.statistic.Segment;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * The hsql persistence node.
 */
@SuppressWarnings("rawtypes")
public class HsqlPersistenceNode extends _0 implements IPersistenceNode {

    /**
     * The log.
     */
    static final Log LOG;

    /**
     * The connection.
     */
    private Connection _8_2;

    /**
     * The statement.
     */
    private Statement _10_2;

    private boolean _15_2 = true;

    private boolean _16_2 = true;

    /**
     * -1, the initial value, makes cleanup purely date based. Any other value is an age in seconds
     * applied to entries whose order key carries the z[487] prefix.
     */
    private int _18 = -1;

    private PreparedStatement _43;
    private PreparedStatement _44;
    private PreparedStatement _71;
    private PreparedStatement _74;
    private PreparedStatement _75;
    private PreparedStatement _76;
    private PreparedStatement _77;
    private PreparedStatement _78;
    private PreparedStatement _79;
    private PreparedStatement _80;
    private PreparedStatement _81;
    private PreparedStatement _82;
    private PreparedStatement _83;
    private PreparedStatement _84;
    private PreparedStatement _86;
    private PreparedStatement _87;
    private PreparedStatement _88;
    private PreparedStatement _90;
    private PreparedStatement _91;
    private PreparedStatement _92;
    private PreparedStatement _93;
    private PreparedStatement _94;
    private PreparedStatement _101;
    private PreparedStatement _102;
    private PreparedStatement _110;
    private PreparedStatement _111;
    private PreparedStatement _117;
    private PreparedStatement _118;
    private PreparedStatement _141;
    private PreparedStatement _142;

    /**
     * Statement texts for the stale-row pass: _159 selects (node, major, third column), and _157
     * or _158 updates with (major, timestamp, node).
     */
    private String _157;
    private String _158;
    private String _159;
    /**
     * Time of the last stale-row pass in ms. It starts at 0, so the first call always runs the
     * pass.
     */
    private long _160;
    /**
     * _165 selects the ids, and _166 deletes one id per execution.
     */
    private String _165;
    private String _166;

    /**
     * The performance monitor manager.
     */
    private PerformanceMonitorManager _169 = new PerformanceMonitorManager();

    /**
     * Age in ms subtracted from the current time in the stale-row pass.
     */
    private long _172;

    /**
     * When true, deletes are done only if the check query returns 1, and the stale-row pass uses
     * _158 instead of _157.
     */
    private boolean _178 = false;

    /**
     * Message and statement texts, looked up by index.
     */
    private static String[] z;

    /**
     * Returns -1 when no row matches, so callers must treat -1 as "nothing stored".
     */
    public int retrieveLastMinor(String remoteNode, int major)
        throws RecoverableException {
        try {
            PerformanceMonitor monitor =
                _169.getMonitor(z[427]);
            // Lock on the shared statement so that another thread cannot change its parameters
            // between the set calls and executeQuery.
            synchronized (_71) {
                monitor.start();
                _71.setString(1, remoteNode);
                _71.setInt(2, major);
                ResultSet rs = _71.executeQuery();
                monitor.stop();
                return (rs.next()) ? rs.getInt(1) : -1;
            }
        } catch (SQLException e) {
            throw new PersistenceException(z[1], e);
        }
    }

    /**
     * The configured query must return at least one row, and only its first column is read.
     */
    public int createNextSeqNo() throws RecoverableException {
        try {
            ResultSet rs = _10_2.executeQuery(z[523]);
            _16_2();
            rs.next();
            return rs.getInt(1);
        } catch (SQLException e) {
            throw new PersistenceException(z[1], e);
        }
    }

    /**
     * Per-key counter. The first call for a key inserts 1. Later calls store and return the stored
     * value plus one, so a stored 7 becomes 8.
     */
    public int createNextSeqNo(String key) throws RecoverableException {
        try {
            _90.setString(1, key);
            int newValue = 1;
            ResultSet rs = _90.executeQuery();
            if (!rs.next()) {
                _91.setString(1, key);
                _91.setInt(2, newValue);
                _91.executeUpdate();
                if (QueueInfo._0_2 == 0) {
                    _16_2();
                    return newValue;
                }
            }
            newValue = rs.getInt(1) + 1;
            _92.setInt(1, newValue);
            _92.setString(2, key);
            _92.executeUpdate();
            _16_2();
            return newValue;
        } catch (SQLException e) {
            throw new PersistenceException(z[1], e);
        }
    }

    /**
     * Always returns true. Failures surface as PersistenceException.
     */
    public boolean resetSeqNo() throws RecoverableException {
        try {
            _93.executeUpdate();
            _16_2();
            return true;
        } catch (SQLException e) {
            throw new PersistenceException(z[1], e);
        }
    }

    public int removeCmdsOlderThan(Date cutOff)
        throws RecoverableException {
        try {
            // Timestamp keeps the full milliseconds of cutOff. cutOff must not be null.
            Timestamp since = new Timestamp(cutOff.getTime());
            int ok = 0;
            // When the check is enabled, delete only if the check query
            // returns 1.
            _141.setTimestamp(1, since);
            ResultSet rs = _141.executeQuery();
            // The stale-row pass below runs whether or not this delete was allowed. _1_7 is called
            // when either step changed rows, with true only when stale rows were updated.
            if (!_178 || (rs.next() && rs.getInt(1) == 1)) {
                _43.setTimestamp(1, since);
                _44.setTimestamp(1, since);
                // The _44 delete runs before _43 with the same cut-off. Only the _43 count is
                // returned; the other count is only logged.
                int numDetails = _44.executeUpdate();
                ok = _43.executeUpdate();
                if (numDetails > 0 || ok > 0) {
                    LOG.debug(z[88] + ok + z[85]
                        + numDetails + z[486]);
                }
            }
            int numStale = _0_11(_178);
            if (ok + numStale > 0) {
                _1_7(numStale > 0);
            }
            return ok;
        } catch (SQLException e) {
            throw new PersistenceException(z[1], e);
        }
    }

    /**
     * The cut-off is now minus the cleanup interval: an interval of 3,600,000 ms selects entries
     * older than one hour. With nothing collected, an empty array is returned, never null.
     */
    public QueueInfo[] retrieveOldCmdsInfo() throws RecoverableException {
        long appInterval = ProductionProcessor
            .getInstance().getCleanUpInterval();
        java.sql.Date cutOff =
            new java.sql.Date(System.currentTimeMillis() - appInterval);
        try {
            if (_18 == -1) {
                return retrieveInfoOlderThan(cutOff);
            }
            List accs = _0_8(cutOff);
            if (accs.size() == 0) {
                return new QueueInfo[0];
            }
            return (QueueInfo[]) accs.toArray(new QueueInfo[accs.size()]);
        } catch (RecoverableException e) {
            // Any RecoverableException, including a PersistenceException from below, is wrapped
            // once more.
            throw new PersistenceException(z[146], e);
        }
    }

    public int removeOldCommands() throws RecoverableException {
        long appInterval = ProductionProcessor
            .getInstance().getCleanUpInterval();
        java.sql.Date cutOff =
            new java.sql.Date(System.currentTimeMillis() - appInterval);
        try {
            if (_18 == -1) {
                return removeCmdsOlderThan(cutOff);
            }
            List accs = _0_8(cutOff);
            if (accs.size() == 0) {
                return 0;
            }
            // With nothing collected, 0 is returned at once, so the stale-row pass in _0_9 does
            // not run on this path.
            return _0_9(accs);
        } catch (RecoverableException e) {
            throw new PersistenceException(z[146], e);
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
    private List _0_8(java.sql.Date cutOff)
        throws RecoverableException {
        int flag = QueueInfo._0_2;
        List accs = new ArrayList();
        QueueInfo[] ones = retrieveInfoOlderThan(cutOff);
        int i = 0;
        while (i < ones.length) {
            // The first pass only takes keys without the prefix and the second only keys with it,
            // so no entry is collected twice.
            if (!ones[i].getOrderKey().startsWith(z[487])
                && ((ones[i].getAccountMode() < 2) || flag != 0)) {
                accs.add(ones[i]);
            }
            i += 1;
            if (flag != 0) {
                break;
            }
        }
        ones = retrieveInfoOlderThan(new java.sql.Date(System
            .currentTimeMillis() - (_18 * 1000L)));
        i = 0;
        while (i < ones.length) {
            if (ones[i].getOrderKey().startsWith(z[487])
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
    private int _0_9(List accs) throws RecoverableException {
        try {
            int ok = 0;
            ResultSet rs = _142.executeQuery();
            if (!_178 || (rs.next() && rs.getInt(1) == 1)) {
                Iterator it = accs.iterator();
                while (it.hasNext()) {
                    QueueInfo qi = (QueueInfo) it.next();
                    int seqno = qi.getSeqNo();
                    // Each sequence number is added to both batches. The _118 batch runs before
                    // _117, and only the _117 total is returned.
                    _118.setInt(1, seqno);
                    _118.addBatch();
                    _117.setInt(1, seqno);
                    _117.addBatch();
                    if (QueueInfo._0_2 != 0) {
                        break;
                    }
                }
                int numDetails = _0_10(_118);
                ok = _0_10(_117);
                if (numDetails > 0 || ok > 0) {
                    LOG.debug(z[88] + ok + z[85]
                        + numDetails + z[86]);
                }
            }
            int numStale = _0_11(_178);
            if (ok + numStale > 0) {
                _1_7(numStale > 0);
            }
            return ok;
        } catch (SQLException e) {
            // The message includes the collected list to show which entries were being removed.
            throw new PersistenceException(z[89] + accs
                + z[87], e);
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
    private int _0_10(PreparedStatement stmt)
        throws SQLException {
        // Adds the update counts of every batch entry as the driver reports them.
        int acc = 0;
        int[] vals = stmt.executeBatch();
        for (int i = 0; i < vals.length; i++) {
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
    private int _0_11(boolean take) throws SQLException {
        int flag = QueueInfo._0_2;
        int acc = 0;
        long now = System.currentTimeMillis();
        // Runs at most once per 60,000 ms. Math.abs means a clock moved back by a minute or more
        // also triggers a run instead of waiting for the clock to catch up. _160 is set before the
        // query, so a failing query is not retried for another minute.
        if (Math.abs(now - _160) >= 60000L) {
            _160 = now;
            ResultSet rs = _8_2.createStatement()
                .executeQuery(_159);
            while (rs.next()) {
                // Only rows whose third column is greater than 1 are updated.
                if (rs.getInt(3) <= 1) {
                    continue;
                }
                PerformanceMonitor monitor =
                    _169.getMonitor(z[105]);
                String remoteNode = rs.getString(1);
                int major = rs.getInt(2);
                PreparedStatement psmt = null;
                if (take) {
                    psmt = _8_2.prepareStatement(_158);
                    if (flag != 0) {
                        psmt = _8_2.prepareStatement(_157);
                    }
                } else {
                    psmt = _8_2.prepareStatement(_157);
                }
                monitor.start();
                psmt.setInt(1, major);
                // Rows older than now minus _172 ms are updated. For example, _172 = 600000
                // selects rows older than ten minutes. The parameter order (major, timestamp,
                // node) must match both _157 and _158.
                psmt.setTimestamp(2, new Timestamp(
                    now - _172));
                psmt.setString(3, remoteNode);
                acc += psmt.executeUpdate();
                monitor.stop();
                if (flag != 0) {
                    break;
                }
            }
            if (acc > 0) {
                LOG.debug(z[88] + acc
                    + z[104]);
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
            PreparedStatement command = _8_2
                .prepareStatement(z[481]);
            command.setInt(1, seqno);
            command.setString(2, orderKey);
            // _16_2() is called only when at least one row was removed.
            int ok = command.executeUpdate();
            if (ok > 0) {
                _16_2();
            }
            return ok;
        } catch (SQLException e) {
            throw new PersistenceException(z[1], e);
        }
    }

    public QueueInfo[] retrieveInfoOlderThan(Date date)
        throws RecoverableException {
        try {
            // date must not be null, and its milliseconds are kept.
            _94.setTimestamp(1, new Timestamp(date.getTime()));
            return _7_3(_94.executeQuery());
        } catch (SQLException e) {
            throw new PersistenceException(z[1], e);
        }
    }

    /**
     * Delete, one by one, the rows whose ids are returned by the configured
     * select.
     */
    private void _15_2() {
        int acc = 0;
        try {
            ResultSet rs = _8_2.createStatement()
                .executeQuery(_165);
            while (rs.next()) {
                // The id column is read by name, so the select in _165 must return it under that
                // name.
                int linkId = rs.getInt(z[12]);
                PreparedStatement command = _8_2
                    .prepareStatement(_166);
                command.setInt(1, linkId);
                acc += command.executeUpdate();
                if (QueueInfo._0_2 != 0) {
                    break;
                }
            }
            if (acc > 0) {
                LOG.info(z[124] + acc
                    + z[126]);
            }
        } catch (SQLException e) {
            LOG.warn(z[125], e);
        }
    }

    public void save(String remoteNode, Date date, GlobalSegment segment)
        throws RecoverableException {
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        String segKey = segment.getKey();
        try {
            _77.setString(1, remoteNode);
            _77.setDate(2, currentDate);
            ResultSet rs = _77.executeQuery();
            // A missing row and a stored 0 both give minor 1. An existing row for the key is
            // updated, otherwise a new one is inserted.
            int minor = 1;
            if (rs.next()) {
                minor = rs.getInt(1);
            }
            if (minor == 0) {
                minor += 1;
            }
            _76.setString(1, remoteNode);
            _76.setDate(2, currentDate);
            _76.setString(3, segKey);
            if (_76.executeQuery().next()) {
                _75.setObject(1, segment);
                _75.setInt(2, minor);
                _75.setString(3, remoteNode);
                _75.setDate(4, currentDate);
                _75.setString(5, segKey);
                _75.executeUpdate();
                if (QueueInfo._0_2 == 0) {
                    _16_2();
                    return;
                }
            }
            _74.setString(1, remoteNode);
            _74.setDate(2, currentDate);
            _74.setString(3, segKey);
            _74.setObject(4, segment);
            _74.setInt(5, minor);
            _74.executeUpdate();
            _16_2();
            return;
        } catch (SQLException e) {
            throw new PersistenceException(z[116],
                e, new String[] {remoteNode, currentDate.toString(),
                String.valueOf(segKey)});
        }
    }

    public void saveDetail(String remoteNode, Date date,
        Segment segment) throws RecoverableException {
        int flag = QueueInfo._0_2;
        // The segment is stored as its toString text. retrieveSegmentDetailForSOS rebuilds it with
        // Segment.parse, so that text must stay parseable.
        String segData = segment.toString();
        java.sql.Date sqlDate = new java.sql.Date(date.getTime());
        String segKey = segment.getKey();
        String orderKey = segment.getOrderKey();
        try {
            _84.setString(1, remoteNode);
            _84.setDate(2, sqlDate);
            ResultSet rs = _84.executeQuery();
            int minor = 1;
            if (rs.next()) {
                minor = rs.getInt(1);
            }
            if (minor == 0) {
                minor += 1;
            }
            _82.setString(1, remoteNode);
            _82.setDate(2, sqlDate);
            _82.setString(3, orderKey);
            boolean found = _82.executeQuery().next();
            if (found) {
                _81.setString(1, segData);
                _81.setInt(2, minor);
                _81.setString(3, remoteNode);
                // The existing row is found by order key, while an inserted row also records the
                // segment key.
                _81.setDate(4, sqlDate);
                _81.setString(5, orderKey);
                _81.executeUpdate();
            }
            if (!found || flag != 0) {
                _80.setString(1, remoteNode);
                _80.setDate(2, sqlDate);
                _80.setString(3, segKey);
                _80.setString(4, orderKey);
                _80.setString(5, segData);
                _80.setInt(6, minor);
                _80.executeUpdate();
            }
            _16_2();
        } catch (SQLException e) {
            throw new PersistenceException(z[116],
                e, new String[] {remoteNode, sqlDate.toString(),
                String.valueOf(segKey)});
        }
        if (RecoverableException._0_2 != 0) {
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
            _88.setString(1, key);
            _88.setString(2, subKey);
            ResultSet rs = _88.executeQuery();
            if (rs.next()) {
                // The stored object must be a Map or this cast fails. Map.equals compares
                // contents, so an unchanged map skips both the update and _16_2().
                if (((Map) rs.getObject(1)).equals(data)) {
                    return;
                }
                _87.setObject(1, data);
                _87.setString(2, key);
                _87.setString(3, subKey);
                _87.executeUpdate();
                if (QueueInfo._0_2 == 0) {
                    _16_2();
                    return;
                }
            }
            _86.setString(1, key);
            _86.setString(2, subKey);
            _86.setObject(3, data);
            _86.executeUpdate();
            _16_2();
        } catch (SQLException e) {
            throw new PersistenceException(z[570],
                e, new String[] {key});
        }
    }

    public GlobalSegment retrieveSegment(String remoteNode, Date date,
        String segmentKey) throws RecoverableException {
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        try {
            _76.setString(1, remoteNode);
            _76.setDate(2, currentDate);
            _76.setString(3, segmentKey);
            ResultSet rs = _76.executeQuery();
            // When the query yields several rows, the first is returned and the extra ones are
            // only logged as an error.
            if (!rs.next()) {
                return null;
            }
            GlobalSegment segment = _10_3(rs);
            if (rs.next()) {
                LOG.error(z[2]
                    + remoteNode + z[3]
                    + currentDate + z[3]
                    + segmentKey + ")");
            }
            return segment;
        } catch (SQLException e) {
            throw new PersistenceException(z[33],
                e, new String[] {remoteNode, currentDate.toString(),
                String.valueOf(segmentKey)});
        }
    }

    public String retrieveSegmentDetail(String remoteNode, Date date,
        String orderKey) throws RecoverableException {
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        try {
            _82.setString(1, remoteNode);
            _82.setDate(2, currentDate);
            _82.setString(3, orderKey);
            ResultSet rs = _82.executeQuery();
            if (!rs.next()) {
                return null;
            }
            String segmentDetail = rs.getString(z[140]);
            if (rs.next()) {
                LOG.error(z[2]
                    + remoteNode + z[3]
                    + currentDate + z[3]
                    + orderKey + ")");
            }
            return segmentDetail;
        } catch (SQLException e) {
            throw new PersistenceException(z[33],
                e, new String[] {remoteNode, currentDate.toString(),
                String.valueOf(orderKey)});
        }
    }

    public Segment retrieveSegmentDetailForSOS(String remoteNode, Date date,
        String orderKey) throws RecoverableException {
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        try {
            _82.setString(1, remoteNode);
            _82.setDate(2, currentDate);
            _82.setString(3, orderKey);
            ResultSet rs = _82.executeQuery();
            if (!rs.next()) {
                return null;
            }
            String segmentDetail = rs.getString(z[140]);
            Segment segment = new Segment();
            segment.parse(segmentDetail);
            if (rs.next()) {
                LOG.error(z[2]
                    + remoteNode + z[3]
                    + currentDate + z[3]
                    + orderKey + ")");
            }
            return segment;
        } catch (SQLException e) {
            throw new PersistenceException(z[33],
                e, new String[] {remoteNode, currentDate.toString(),
                String.valueOf(orderKey)});
        }
    }

    public List retrieveDaySegments(String remoteNode, Date date)
        throws RecoverableException {
        List ret = new ArrayList();
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        try {
            _78.setString(1, remoteNode);
            _78.setDate(2, currentDate);
            ResultSet rs = _78.executeQuery();
            String itemKey = "";
            while (rs.next()) {
                // In case of duplicates pick up only the first
                GlobalSegment segment = _10_3(rs);
                String segKey = segment.getKey();
                // Only consecutive duplicates are dropped, so the query must return equal keys
                // next to each other. A null segment key would throw NullPointerException here.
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
            throw new PersistenceException(z[33], e, new String[] {remoteNode,
                currentDate.toString(), "*"});
        }
    }

    public XMLString retrieveDaySegmentsDetail(String remoteNode, Date date)
        throws RecoverableException {
        // Starting from 0 returns every detail of the day.
        return retrieveDaySegmentsDetail(remoteNode, date, 0);
    }

    public XMLString retrieveDaySegmentsDetail(String remoteNode,
        Date date, int fromSeqNo) throws RecoverableException {
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        StringBuffer acc = new StringBuffer(500);
        try {
            _83.setString(1, remoteNode);
            _83.setDate(2, currentDate);
            _83.setInt(3, fromSeqNo);
            ResultSet rs = _83.executeQuery();
            String segmentDetail;
            int seqNo;
            int retSeq = fromSeqNo;
            while (rs.next()) {
                segmentDetail = rs.getString(z[140]);
                seqNo = rs.getInt(z[153]);
                // The returned attribute is the highest seqNo read, or fromSeqNo when no row came
                // back. For example, with fromSeqNo 5 and rows 6, 9, 7 it is 9, which a caller can
                // pass back to fetch only newer details.
                if (seqNo > retSeq) {
                    retSeq = seqNo;
                }
                acc.append(segmentDetail);
                if (QueueInfo._0_2 != 0) {
                    break;
                }
            }
            // The buffer size is only a starting capacity. With no rows, the tag is written with
            // just the attribute.
            XMLString ret = new XMLString(20 + acc.length());
            ret.addTagDontClose(z[390]);
            ret.addAttribute(z[391], retSeq);
            if (acc.length() > 0) {
                ret.addXML(acc);
            }
            ret.closeTag();
            return ret;
        } catch (SQLException e) {
            throw new PersistenceException(z[33], e, new String[] {remoteNode,
                currentDate.toString(), "*"});
        }
    }

    public Date retrieveSinceDate(String remoteNode, Date date)
        throws RecoverableException {
        java.sql.Date currentDate = new java.sql.Date(date.getTime());
        try {
            _79.setString(1, remoteNode);
            _79.setDate(2, currentDate);
            ResultSet rs = _79.executeQuery();
            // Returns null both when no row exists and when the stored timestamp is null.
            if (!rs.next()) {
                return null;
            }
            Timestamp firstDate = rs.getTimestamp(z[17]);
            if (firstDate == null) {
                return null;
            }
            if (rs.next()) {
                LOG.error(z[2]
                    + remoteNode + z[3] + currentDate
                    + ")");
            }
            return new Date(firstDate.getTime());
        } catch (SQLException e) {
            throw new PersistenceException(z[33], e, new String[] {remoteNode,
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
            _88.setString(1, key);
            _88.setString(2, subKey);
            ResultSet rs = _88.executeQuery();
            if (!rs.next()) {
                return null;
            }
            Map ret = _9_3(rs);
            if (rs.next()) {
                LOG.error(z[2]
                    + key + ")");
            }
            return ret;
        } catch (SQLException e) {
            throw new PersistenceException(z[477],
                e, new String[] {key});
        }
    }

    /**
     * The suffix keeps this node's counter separate from its other counters in the same table. The
     * int counter is widened to long.
     */
    public long retrieveNextTandemSeq(String remoteNode)
        throws RecoverableException {
        String key = remoteNode + z[426];
        return createNextSeqNo(key);
    }

    public int retrieveNextMajor(String remoteNode)
        throws RecoverableException {
        // A separate counter per remote node, shared with createNextSeqNo(String).
        String key = remoteNode + z[4];
        return createNextSeqNo(key);
    }

    public int retrieveNextRtmSequence() throws RecoverableException {
        String key = z[521];
        return createNextSeqNo(key);
    }

    public byte[] retrievePicture(String recType, String tillProd)
        throws RecoverableException {
        try {
            _102.setString(1, recType);
            _102.setString(2, tillProd);
            ResultSet rs = _102.executeQuery();
            // Returns null when no row matches, otherwise the bytes of the first column.
            if (!rs.next()) {
                return null;
            }
            return rs.getBytes(1);
        } catch (SQLException e) {
            throw new PersistenceException(z[1], e);
        }
    }

    public boolean removePicture(String recType, String tillProd)
        throws RecoverableException {
        try {
            _101.setString(1, recType);
            _101.setString(2, tillProd);
            // Returns true only if at least one row was deleted. _16_2() is not called when
            // nothing changed.
            int deleted = _101.executeUpdate();
            if (deleted > 0) {
                _16_2();
            }
            return deleted > 0;
        } catch (SQLException e) {
            throw new PersistenceException(z[1], e);
        }
    }

    public boolean removeInvoice(String tillProd) throws RecoverableException {
        try {
            _110.setString(1, tillProd);
            int deleted = _110.executeUpdate();
            if (deleted > 0) {
                _16_2();
            }
            return deleted > 0;
        } catch (SQLException e) {
            throw new PersistenceException(z[1], e);
        }
    }

    public boolean removeHaltedInvoice() throws RecoverableException {
        try {
            int deleted = _111.executeUpdate();
            if (deleted > 0) {
                _16_2();
            }
            return deleted > 0;
        } catch (SQLException e) {
            throw new PersistenceException(z[1], e);
        }
    }

    /**
     * This interface allows to measure the time that it takes a given process
     * to end.
     */
    interface PerformanceMonitor {

        /**
         * Start the monitor.
         */
        void start();

        /**
         * Stop the monitor.
         */
        void stop();
    }

}
