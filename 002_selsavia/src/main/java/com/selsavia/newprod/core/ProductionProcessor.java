package com.selsavia.newprod.core;

import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;
import com.selsavia.newprod.persistence.IPersistenceNode;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;

public class ProductionProcessor extends AbstractDestroyableSingleton {
    private static final Log LOG;
    public static final String PARAM_PROCESSING_ERROR;
    private static final String SIDE_STATUS;
    private static final String RUNNER_ENABLED;
    private static final String DUAL_BUMP_AVAILABLE;
    private static final String DUAL_BUMP_ENABLED;
    private static final String TANDEM_ENABLED;
    private static final String DAY_OPENED;
    private static final String WALK_THE_LINE_ENABLED;
    private static final String BUSINESS_DAY;
    private static final String INITIATOR;
    private static final String DUAL_DISPLAY_ENABLED;
    private static final String DUALPOINT_DOUBLEBUMP_ENABLED;
    private static final String PRINTONSERVE_ENABLED;
    private static final String DT_AUTOMERGE_ENABLED;
    private static final String RESET_DT_AUTO_MERGE;
    private static final String DT_AUTO_MERGE_EXTERNALAPP_ACTIVE;
    private static final String RTM_STATUS;
    /**
     * Result codes 1000 to 1004 must stay distinct so a caller can tell each outcome apart.
     */
    private static final int CANNOT_ACCEPT_DUAL_BUMP = 1000;
    private static final int NOT_ENOUGH_KVS = 1001;
    private static final int SUCCESSFULLY_CHANGED = 1002;
    private static final int UNKOWN_REASON = 1003;
    private static final int ALREADY_DUAL_MODE = 1004;
    public static final String HOT_BLOCKED_LIST;
    public static final String HOT_BLOCKED_REASON;
    private static ProductionProcessor instance;
    private final ProdCmdConsumer consumerThread;
    private final ProductionCmd tickCmd;
    private final ProductionCmd cleanUpCmd;
    private final ProductionCmd updtKvsStatusCmd;
    /**
     * The ProductionCmd class object is resolved on first use and cached in its static field, so
     * later constructions skip the lookup; 200 is passed alongside it to the channel.
     */
    private final POSChannel queue = new POSChannel(ProductionProcessor.class$com$selsavia$newprod$core$ProductionCmd == null ? ProductionProcessor.class$com$selsavia$newprod$core$ProductionCmd = class$(strings[135]) : ProductionProcessor.class$com$selsavia$newprod$core$ProductionCmd, 200);
    /**
     * TreeMap keeps production areas ordered by key, so any iteration over them follows that
     * sorted order.
     */
    public final Map productionAreas = new TreeMap();
    /**
     * Listeners are also kept in key order.
     */
    private final Map productionListeners = new TreeMap();
    private final List interfaces = new LinkedList();
    private IPersistenceNode persistenceNode = null;
    private Date startDate = null;
    private int stateCode = -1;
    private boolean accepting = true;
    private boolean paused = false;
    private String currentSource = null;
    private boolean updatePending = false;
    private long lastTickMillis;
    private long lastCleanUpMillis;
    /**
     * SimpleDateFormat is not thread-safe, so this shared instance needs external synchronization
     * if used from several threads.
     */
    private DateFormat timeFormat = new SimpleDateFormat(strings[136]);
    /**
     * Static, so one map is shared by every instance.
     */
    public static Map globalServeTimes;
    public final List globalServeFinal = new LinkedList();
    public static boolean isGlobal;
    protected static final String SECTION_CASCADE;
    protected static final String PARAM_CASCADE_ENABLED;
    static Class class$com$selsavia$newprod$core$ProductionProcessor;
    static Class class$com$selsavia$newprod$core$ProductionCmd;
    private static String[] strings;

}
