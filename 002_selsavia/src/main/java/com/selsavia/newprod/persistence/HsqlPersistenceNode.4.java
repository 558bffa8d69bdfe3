package com.selsavia.newprod.persistence;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.PersistenceException;
import com.selsavia.arch.loader._0;
import com.selsavia.arch.product.Product;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.SosProcessor;
import com.selsavia.newprod.rtm.RtmMainComponent;
import com.selsavia.newprod.rtm.RtmRoutedOrder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;

public class HsqlPersistenceNode extends _0 implements IPersistenceNode {
    static final Log LOG;
    public static final String BLOCKLIST_REPOSITORY;
    public static final String AUTOGRILL_REPOSITORY;
    private Connection _8_2;
    private boolean _13_2;
    private boolean _14_2;
    private boolean _16_2 = true;
    private HashMap _30 = new HashMap();
    private PreparedStatement _33;
    private PreparedStatement _34;
    private PreparedStatement _42;
    private PreparedStatement _48;
    private PreparedStatement _99;
    private PreparedStatement _100;
    private PreparedStatement _104;
    private PreparedStatement _106;
    private PreparedStatement _107;
    private PreparedStatement _108;
    private PreparedStatement _114;
    private PreparedStatement _116;
    private PreparedStatement _122;
    private PreparedStatement _123;
    private PreparedStatement _139;
    private PreparedStatement _146;
    private PreparedStatement _147;
    private PreparedStatement _148;
    private PreparedStatement _149;
    private PreparedStatement _150;
    private PreparedStatement _151;
    private PreparedStatement _152;
    private PreparedStatement _153;
    private PreparedStatement _154;
    private PreparedStatement _155;
    private PreparedStatement _156;
    private String _161;
    private String _162;
    private String _163;
    private String _164;
    private PerformanceMonitorManager _169 = new PerformanceMonitorManager();
    private long _170 = 0L;
    private static String[] z;

    /**
     * Returns the first initiated routed order matching this component's product code and
     * ingredient list whose destination is in filteredDestinations; null when nothing matches or
     * the query fails.
     */
    public RtmRoutedOrder getAvailableMvpRtmOrderToRemove(RtmMainComponent rtmComponent, List filteredDestinations) {
        try {
            selectIndexGuard();
            // Parameters are bound by position, so their order must follow the statement's
            // placeholders.
            _146.setInt(1, rtmComponent.getProductCode());
            _146.setInt(2, RtmRoutedOrder.STATUS_INITIATED);
            _146.setString(3, rtmComponent.getIngredientListAsString());
            ResultSet rs = _146.executeQuery();
            // Rows are taken in result order, so the first row with an allowed destination wins;
            // other rows are skipped.
            while (rs.next()) {
                // Column 1 holds the order object itself, and its id comes from column 2.
                RtmRoutedOrder rtmOrder = (RtmRoutedOrder) rs.getObject(1);
                rtmOrder.setId(rs.getInt(2));
                if (filteredDestinations.contains(rtmOrder.getDestination()))
                    return rtmOrder;
            }
        } catch (SQLException se) {
            // The error is logged, not thrown, so callers get the same null as for no match.
            LOG.error(z[127], se);
        }
        return null;
    }
}
