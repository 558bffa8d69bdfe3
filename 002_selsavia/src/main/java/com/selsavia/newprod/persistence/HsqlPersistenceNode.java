package com.selsavia.newprod.persistence;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.loader._0;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.hsqldb.Server;

public class HsqlPersistenceNode extends _0
    implements IPersistenceNode
{
    /**
     * These static finals have no inline value. The compiler only accepts that if each one is
     * assigned exactly once in a static initializer, before any instance can read it.
     */
    static final Log LOG;
    /**
     * 1000000000 stays below Integer.MAX_VALUE (2147483647), so it fits in an int with about 1.1
     * billion to spare. The sum of two such values still fits; the sum of three overflows.
     */
    private static final int MAX_SEQUENCE = 1000000000;
    static final String DB_NAME;
    private static final String ONOPEN;
    private static final String ONCLOSE;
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
     * Lower limit that goes with PARAM_AUTO_CLEARTIME_FOE. MIN_AUTO_CLEARTIME_FOE must stay at or
     * below MAX_AUTO_CLEARTIME_FOE.
     */
    public static final int MIN_AUTO_CLEARTIME_FOE = 900;
    /**
     * Upper limit, twelve times the lower one (10800 = 12 × 900).
     */
    public static final int MAX_AUTO_CLEARTIME_FOE = 10800;
    public static final String BLOCKLIST_REPOSITORY;
    public static final String AUTOGRILL_REPOSITORY;
    public static final String PARAM_SWITCH_COMMANDS;
    public static final String PARAM_NPS_RESOURCE;
    public static final String PARAM_RUN_INITIAL_CHECKPOINT;
    public static final String PARAM_ENABLE_CHECKPOINT;
    /**
     * SimpleDateFormat is not thread-safe. Concurrent users of this shared static instance must
     * synchronize on it or use their own copy.
     */
    private static final SimpleDateFormat FORMATTER;
    private Service _2_2;
    private String _3_2;
    private String _4_2;
    private String _5_2;
    /**
     * The fields are declared in pairs: two Server, two Connection and two Statement fields here,
     * and two HsqlFailoverSynchronizer fields below.
     */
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
    private String _19 = null;
    private boolean _20 = false;
    private boolean _21 = false;
    private boolean _22 = true;
    private String _23 = null;
    private String _24 = null;
    private String _25 = null;
    private String _26 = null;
    private boolean _27 = false;
    private boolean _28 = false;
    private boolean _29 = false;
    private HashMap _30 = new HashMap<>();
    private HsqlFailoverSynchronizer _31;
    private HsqlFailoverSynchronizer _32;
    /**
     * These 124 statements, _33 through _156, are per instance. A JDBC PreparedStatement belongs
     * to the Connection that prepared it, so they must be prepared again whenever that connection
     * is replaced.
     */
    private PreparedStatement _33;
    private PreparedStatement _34;
    private PreparedStatement _35;
    private PreparedStatement _36;
    private PreparedStatement _37;
    private PreparedStatement _38;
    private PreparedStatement _39;
    private PreparedStatement _40;
    private PreparedStatement _41;
    private PreparedStatement _42;
    private PreparedStatement _43;
    private PreparedStatement _44;
    private PreparedStatement _45;
    private PreparedStatement _46;
    private PreparedStatement _47;
    private PreparedStatement _48;
    private PreparedStatement _49;
    private PreparedStatement _50;
    private PreparedStatement _51;
    private PreparedStatement _52;
    private PreparedStatement _53;
    private PreparedStatement _54;
    private PreparedStatement _55;
    private PreparedStatement _56;
    private PreparedStatement _57;
    private PreparedStatement _58;
    private PreparedStatement _59;
    private PreparedStatement _60;
    private PreparedStatement _61;
    private PreparedStatement _62;
    private PreparedStatement _63;
    private PreparedStatement _64;
    private PreparedStatement _65;
    private PreparedStatement _66;
    private PreparedStatement _67;
    private PreparedStatement _68;
    private PreparedStatement _69;
    private PreparedStatement _70;
    private PreparedStatement _71;
    private PreparedStatement _72;
    private PreparedStatement _73;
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
    private PreparedStatement _85;
    private PreparedStatement _86;
    private PreparedStatement _87;
    private PreparedStatement _88;
    private PreparedStatement _89;
    private PreparedStatement _90;
    private PreparedStatement _91;
    private PreparedStatement _92;
    private PreparedStatement _93;
    private PreparedStatement _94;
    private PreparedStatement _95;
    private PreparedStatement _96;
    private PreparedStatement _97;
    private PreparedStatement _98;
    private PreparedStatement _99;
    private PreparedStatement _100;
    private PreparedStatement _101;
    private PreparedStatement _102;
    private PreparedStatement _103;
    private PreparedStatement _104;
    private PreparedStatement _105;
    private PreparedStatement _106;
    private PreparedStatement _107;
    private PreparedStatement _108;
    private PreparedStatement _109;
    private PreparedStatement _110;
    private PreparedStatement _111;
    private PreparedStatement _112;
    private PreparedStatement _113;
    private PreparedStatement _114;
    private PreparedStatement _115;
    private PreparedStatement _116;
    private PreparedStatement _117;
    private PreparedStatement _118;
    private PreparedStatement _119;
    private PreparedStatement _120;
    private PreparedStatement _121;
    private PreparedStatement _122;
    private PreparedStatement _123;
    private PreparedStatement _124;
    private PreparedStatement _125;
    private PreparedStatement _126;
    private PreparedStatement _127;
    private PreparedStatement _128;
    private PreparedStatement _129;
    private PreparedStatement _130;
    private PreparedStatement _131;
    private PreparedStatement _132;
    private PreparedStatement _133;
    private PreparedStatement _134;
    private PreparedStatement _135;
    private PreparedStatement _136;
    private PreparedStatement _137;
    private PreparedStatement _138;
    private PreparedStatement _139;
    private PreparedStatement _140;
    private PreparedStatement _141;
    private PreparedStatement _142;
    private PreparedStatement _143;
    private PreparedStatement _144;
    private PreparedStatement _145;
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
    private String _157;
    private String _158;
    private String _159;
    private long _160;
    private String _161;
    private String _162;
    private String _163;
    private String _164;
    private String _165;
    private String _166;
    private String _167;
    private String _168;
    /**
     * Created eagerly, one per instance, so it is never null, even before any setup method runs.
     */
    private PerformanceMonitorManager _169 = new PerformanceMonitorManager();
    private long _170 = 0L;
    private long _171 = 0L;
    private long _172;
    // Both values are read from the store configuration, with defaults 2 and 15.
    private int _173 = StoreDB.getInstance().getConfig()
            .getParameterAsInt(HsqlPersistenceNode.z[34], HsqlPersistenceNode.z[36], 2);
    /**
     * These initializers run on every construction, so StoreDB's config must be available before
     * the first instance is built. A config change reaches only instances created after it.
     */
    private int _174 = StoreDB.getInstance().getConfig()
            .getParameterAsInt(HsqlPersistenceNode.z[34], HsqlPersistenceNode.z[35], 15);
    private boolean _175 = true;
    private int _176;
    private boolean _177 = false;
    private boolean _178 = false;
    /**
     * Must hold at least 37 entries once class initialization ends, because the initializers of
     * _173 and _174 read z[34], z[35] and z[36] every time an instance is constructed.
     */
    private static String[] z;

}
