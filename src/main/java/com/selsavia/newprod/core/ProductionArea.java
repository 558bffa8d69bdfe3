/*
 * Runs one order production queue as a loader service. onInitialize reads the queue's options from
 * configuration, builds its KVS displays, ABS displays, grill printer and adaptors, and then
 * registers the instance with ProductionProcessor, which delivers commands to processCmd.
 * processCmd either handles a control command directly or runs an order through a fixed pipeline:
 * time events, the process gate, item repositories, tandem numbering, grill printing, snapshots,
 * display delivery and forwarding. State shared across calls includes the availability flag, the
 * lazily loaded global and auto-grill repositories, the sublane array and the display arrays,
 * which mirroring moves between areas. Inner classes supply the adaptor manager, the display
 * filters and the lane ordering.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.modulemanager.AbstractAdaptorManager;
import com.selsavia.arch.config.wrappers.Queue;
import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.config.wrappers.services.Adaptor;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.wrappers.ImageCapture;
import com.selsavia.arch.loader.AbstractService;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.adaptors.ExternalTCPSystem;
import com.selsavia.newprod.core.npsharp.NpSharpRouting;
import com.selsavia.newprod.loadBalance.LoadBalanceStrategy;
import com.selsavia.newprod.loadBalance.LoadBalanceStrategyFactory;
import com.selsavia.newprod.np6interface.NP60KvsDisplay;
import com.selsavia.newprod.np6interface.NP61ViewRoutesXml;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.persistence.QueueInfo;
import com.selsavia.newprod.rtm.RoutedItemWasteInfo;
import com.selsavia.newprod.rtm.RoutedItemWasteInfoRepository;
import com.selsavia.newprod.statistic.GlobalSegment;
import com.selsavia.newprod.statistic.ProductionStatistic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Follows the AbstractService lifecycle (onInitialize, runService, onFinalize) and implements
 * IProductionArea, which covers side choice, availability and properties.
 */
public class ProductionArea extends AbstractService implements IProductionArea {
    private static final Log LOG;
    protected static final String PICTURE_STATUS_PROCESSING;
    protected static final String PICTURE_STATUS_NOT_AVAILABLE;
    protected static final String PICTURE_STATUS_READY;
    protected static final String KVS_OPTIONS_SECTION;
    private static final String PAID_IN_FRONT_PARAM;
    private static final String STORE_IN_FRONT_PARAM;
    private static final String INSERTED_IN_FRONT_PARAM;
    private static final String MODIFIED_IN_FRONT_PARAM;
    private static final String FILTER_PARALLEL;
    private static final String CAN_OPERATE_WITH_DUAL_BUMP;
    protected static final String BUMP_ON_TOTAL;
    private static final String ENABLE_DISPLAY;
    protected static final String WAY_OF_WORK_SECTION;
    private static final String DECOMPOSE_VM_PARAM;
    private static final String AUTO_DT_MERGE;
    /**
     * These are the values readDecomposeVM returns and decomposeVM holds;
     * createProductionStatistic treats 1 and 2 alike when it sets its decomposition flag.
     */
    public static final int DECOMPOSE_OFF = 0;
    public static final int DECOMPOSE_ALL = 1;
    public static final int DECOMPOSE_ONLY_VM = 2;
    /**
     * readDecomposeVM returns the index of the matching entry, so positions 0, 1 and 2 line up
     * with DECOMPOSE_OFF, DECOMPOSE_ALL and DECOMPOSE_ONLY_VM.
     */
    private static final String[] DECOMPOSE_VM;
    private static final String FORWARD_ALIAS;
    private static final String TURNOFF_KITCHEN;
    protected static final String ENABLE_PROCESS;
    private static final String DISPLAY_AS_SINGLE;
    private static final String PARAM_AUTOBUMPTIME;
    private static final String ACCEPT_GLOBALSERVE;
    private static final String POD_BLOCKLIST_VM_PARAM;
    private static final String LOAD_BALANCE_SECTION;
    private static final String FILTER_BY_PARAMETER;
    private static final String TURN_TAKING_PARAMETER;
    private static final String MIN_KITCHEN_SIDES_PARAMETER;
    protected static final String SECTION_GRILL_PRINTER;
    protected static final String PARAM_ENABLED;
    protected static final String PARAM_AUTOGRILL_ENABLED;
    private static final String PARAM_PRINT_CANCEL_GRILL_SLIP;
    private static final String PARAM_AUTOGRILL_ITEMS_BEHIND;
    private static final String PARAM_AUTOGRILL_TIME;
    private static final String PARAM_ERROR_CHECKING;
    private static final String PARAM_CONSOLIDATED_GRILL;
    private static final String PARAM_GRILL_SLIP_REPORT;
    private static final String ITEM_REPOSITORY_SECTION;
    private static final String WASTE_DELAY_PARAMETER;
    private static final String CYCLE_QUANTITY;
    private static final String NOTIFY_SERVE_PARAM;
    /**
     * Holds the Class object used only to name LOG; the static block fills it on first use through
     * loadClass.
     */
    static Class productionAreaClass;
    /**
     * Holds message fragments, parameter keys and parameter values that the class reads by index.
     * The static block fills it before any instance exists, so field initialisers such as
     * loadBalance can already read it.
     */
    private static String[] strs;

    static {
        // Every constant below passes through toChars and then decode. The 132-entry table is
        // built in a local array and published to strs only once it is complete.
        String[] table = new String[132];
        ACCEPT_GLOBALSERVE = decode(toChars(""));
        BUMP_ON_TOTAL = decode(toChars(""));
        ENABLE_PROCESS = decode(toChars(""));
        PARAM_AUTOBUMPTIME = decode(toChars(""));
        PARAM_CONSOLIDATED_GRILL = decode(toChars(""));
        PARAM_ERROR_CHECKING = decode(toChars(""));
        FILTER_BY_PARAMETER = decode(toChars(""));
        PICTURE_STATUS_NOT_AVAILABLE = decode(toChars(""));
        NOTIFY_SERVE_PARAM = decode(toChars(""));
        TURN_TAKING_PARAMETER = decode(toChars(""));
        FORWARD_ALIAS = decode(toChars(""));
        DISPLAY_AS_SINGLE = decode(toChars(""));
        PARAM_PRINT_CANCEL_GRILL_SLIP = decode(toChars(""));
        PARAM_ENABLED = decode(toChars(""));
        WASTE_DELAY_PARAMETER = decode(toChars(""));
        INSERTED_IN_FRONT_PARAM = decode(toChars(""));
        AUTO_DT_MERGE = decode(toChars(""));
        PARAM_AUTOGRILL_ENABLED = decode(toChars(""));
        POD_BLOCKLIST_VM_PARAM = decode(toChars(""));
        ITEM_REPOSITORY_SECTION = decode(toChars(""));
        CAN_OPERATE_WITH_DUAL_BUMP = decode(toChars(""));
        PARAM_AUTOGRILL_ITEMS_BEHIND = decode(toChars(""));
        WAY_OF_WORK_SECTION = decode(toChars(""));
        PICTURE_STATUS_PROCESSING = decode(toChars(""));
        TURNOFF_KITCHEN = decode(toChars(""));
        STORE_IN_FRONT_PARAM = decode(toChars(""));
        PAID_IN_FRONT_PARAM = decode(toChars(""));
        MODIFIED_IN_FRONT_PARAM = decode(toChars(""));
        MIN_KITCHEN_SIDES_PARAMETER = decode(toChars(""));
        FILTER_PARALLEL = decode(toChars(""));
        SECTION_GRILL_PRINTER = decode(toChars(""));
        LOAD_BALANCE_SECTION = decode(toChars(""));
        PARAM_AUTOGRILL_TIME = decode(toChars(""));
        CYCLE_QUANTITY = decode(toChars(""));
        PICTURE_STATUS_READY = decode(toChars(""));
        DECOMPOSE_VM_PARAM = decode(toChars(""));
        KVS_OPTIONS_SECTION = decode(toChars(""));
        PARAM_GRILL_SLIP_REPORT = decode(toChars(""));
        ENABLE_DISPLAY = decode(toChars(""));
        table[0] = decode(toChars(""));
        table[1] = decode(toChars(""));
        table[2] = decode(toChars(""));
        table[3] = decode(toChars(""));
        table[4] = decode(toChars(""));
        table[5] = decode(toChars(""));
        table[6] = decode(toChars(""));
        table[7] = decode(toChars(""));
        table[8] = decode(toChars(""));
        table[9] = decode(toChars(""));
        table[10] = decode(toChars(""));
        table[11] = decode(toChars(""));
        table[12] = decode(toChars(""));
        table[13] = decode(toChars(""));
        table[14] = decode(toChars(""));
        table[15] = decode(toChars(""));
        table[16] = decode(toChars(""));
        table[17] = decode(toChars(""));
        table[18] = decode(toChars(""));
        table[19] = decode(toChars(""));
        table[20] = decode(toChars(""));
        table[21] = decode(toChars(""));
        table[22] = decode(toChars(""));
        table[23] = decode(toChars(""));
        table[24] = decode(toChars(""));
        table[25] = decode(toChars(""));
        table[26] = decode(toChars(""));
        table[27] = decode(toChars(""));
        table[28] = decode(toChars(""));
        table[29] = decode(toChars(""));
        table[30] = decode(toChars(""));
        table[31] = decode(toChars(""));
        table[32] = decode(toChars(""));
        table[33] = decode(toChars(""));
        table[34] = decode(toChars(""));
        table[35] = decode(toChars(""));
        table[36] = decode(toChars(""));
        table[37] = decode(toChars(""));
        table[38] = decode(toChars(""));
        table[39] = decode(toChars(""));
        table[40] = decode(toChars(""));
        table[41] = decode(toChars(""));
        table[42] = decode(toChars(""));
        table[43] = decode(toChars(""));
        table[44] = decode(toChars(""));
        table[45] = decode(toChars(""));
        table[46] = decode(toChars(""));
        table[47] = decode(toChars(""));
        table[48] = decode(toChars(""));
        table[49] = decode(toChars(""));
        table[50] = decode(toChars(""));
        table[51] = decode(toChars(""));
        table[52] = decode(toChars(""));
        table[53] = decode(toChars(""));
        table[54] = decode(toChars(""));
        table[55] = decode(toChars(""));
        table[56] = decode(toChars(""));
        table[57] = decode(toChars(""));
        table[58] = decode(toChars(""));
        table[59] = decode(toChars(""));
        table[60] = decode(toChars(""));
        table[61] = decode(toChars(""));
        table[62] = decode(toChars(""));
        table[63] = decode(toChars(""));
        table[64] = decode(toChars(""));
        table[65] = decode(toChars(""));
        table[66] = decode(toChars(""));
        table[67] = decode(toChars(""));
        table[68] = decode(toChars(""));
        table[69] = decode(toChars(""));
        table[70] = decode(toChars(""));
        table[71] = decode(toChars(""));
        table[72] = decode(toChars(""));
        table[73] = decode(toChars(""));
        table[74] = decode(toChars(""));
        table[75] = decode(toChars(""));
        table[76] = decode(toChars(""));
        table[77] = decode(toChars(""));
        table[78] = decode(toChars(""));
        table[79] = decode(toChars(""));
        table[80] = decode(toChars(""));
        table[81] = decode(toChars(""));
        table[82] = decode(toChars(""));
        table[83] = decode(toChars(""));
        table[84] = decode(toChars(""));
        table[85] = decode(toChars(""));
        table[86] = decode(toChars(""));
        table[87] = decode(toChars(""));
        table[88] = decode(toChars(""));
        table[89] = decode(toChars(""));
        table[90] = decode(toChars(""));
        table[91] = decode(toChars(""));
        table[92] = decode(toChars(""));
        table[93] = decode(toChars(""));
        table[94] = decode(toChars(""));
        table[95] = decode(toChars(""));
        table[96] = decode(toChars(""));
        table[97] = decode(toChars(""));
        table[98] = decode(toChars(""));
        table[99] = decode(toChars(""));
        table[100] = decode(toChars(""));
        table[101] = decode(toChars(""));
        table[102] = decode(toChars(""));
        table[103] = decode(toChars(""));
        table[104] = decode(toChars(""));
        table[105] = decode(toChars(""));
        table[106] = decode(toChars(""));
        table[107] = decode(toChars(""));
        table[108] = decode(toChars(""));
        table[109] = decode(toChars(""));
        table[110] = decode(toChars(""));
        table[111] = decode(toChars(""));
        table[112] = decode(toChars(""));
        table[113] = decode(toChars(""));
        table[114] = decode(toChars(""));
        table[115] = decode(toChars(""));
        table[116] = decode(toChars(""));
        table[117] = decode(toChars(""));
        table[118] = decode(toChars(""));
        table[119] = decode(toChars(""));
        table[120] = decode(toChars(""));
        table[121] = decode(toChars(""));
        table[122] = decode(toChars(""));
        table[123] = decode(toChars(""));
        table[124] = decode(toChars(""));
        table[125] = decode(toChars(""));
        table[126] = decode(toChars(""));
        table[127] = decode(toChars(""));
        table[128] = decode(toChars(""));
        table[129] = decode(toChars(""));
        table[130] = decode(toChars(""));
        table[131] = decode(toChars(""));
        strs = table;
        // LOG is created only after strs is assigned. The class handed to LogFactory is looked up
        // by name once and kept in productionAreaClass.
        LOG = LogFactory.getLog(productionAreaClass == null
                ? (productionAreaClass = loadClass(decode(toChars(""))))
                : productionAreaClass);
        // Built last because its first entry is read from strs, which must already be set.
        DECOMPOSE_VM = new String[] { strs[101], decode(toChars("")), decode(toChars("")) };
    }

    protected Service service;
    protected String serviceId;
    private String queueName;
    private String queueShortName;
    private String mirror;
    private String volumeQueueName;
    protected String productionType;
    /**
     * Holds the displays that sendToKvs delivers to. Mirroring replaces the whole array rather
     * than editing it: command 89 appends received displays, and enableMirror and disableMirror
     * swap the array out.
     */
    protected KVSDisplay[] kvs;
    /**
     * Holds the displays that enableMirror handed to the mirror area. It is empty while this queue
     * shows on its own displays; when it is non-empty, command 89 is redirected to getMirror().
     */
    private KVSDisplay[] mirroredKvs = new KVSDisplay[0];
    protected KVSDisplay[] abs;
    /**
     * Holds the production-group members, resolved through ProductionProcessor. It stays null
     * until assertSubLanes first runs, and an entry is null when its area lookup found nothing.
     */
    protected ProductionArea[] subLane;
    protected GrillPrinter grill;
    private boolean paidInFront;
    private boolean storeInFront;
    private boolean insertedInFront;
    private boolean modifiedInFront;
    /**
     * Both are row indexes into IProductionArea.OPTIONS. displayOption gates what the filters
     * show, and processOption gates what canPushAway lets into the pipeline.
     */
    private int displayOption = 0;
    private int processOption = 0;
    /**
     * Holds the POD ids that canPushAway blocks. -1 marks a configured name that StoreType could
     * not resolve, and an empty array blocks nothing.
     */
    private int[] podBlockList;
    /**
     * Holds the queue ids that notifyQueues copies bump-serve commands to. After loadNotifyQueues
     * it never contains this queue's own id.
     */
    private String[] notifyQueueIds;
    private boolean autoDTMerge;
    protected int decomposeVM;
    /**
     * These defaults apply until onInitialize reads the load-balance section. While turnTaking
     * equals strs[10], processResetLoadBalance does nothing.
     */
    protected String loadBalance = strs[5];
    protected String turnTaking = strs[10];
    protected int minKitchenSides = 0;
    /**
     * The constructor sets this to true; volume, availability and bump-status commands change it
     * later. createXMLServiceInfo and the properties reply report it.
     */
    private boolean available;
    protected boolean bumpOnTotal;
    private boolean displayAsSingle;
    private boolean forwardAlias;
    private boolean turnOffKitchen;
    private boolean filterParallel;
    /**
     * The milliseconds passed to Order.deliverProduced when an order is bump-served. onInitialize
     * derives it as the waste delay times the cycle quantity.
     */
    private long wasteDelayMillis;
    protected ProductionStatistic statistic;
    /**
     * Maps order identifiers to excess items and is loaded from persistence on first use by
     * getGlobalRepository. Other areas read this field directly through their sublane array in
     * consumeExcess.
     */
    private Map globalRepository = null;
    protected ProductionAdaptor adaptors;
    private IProductionArea.ProductionFilter filter;
    /**
     * Holds one map of excess items per key for automatic grill slips. It is loaded lazily like
     * globalRepository and walked on every tick.
     */
    private Map autoGrillRepository = null;
    private LoadBalanceStrategy loadBalanceStrategy = null;
    private ProductionCmdXML viewRoutesXml;
    /**
     * The auto bump period in milliseconds, after onInitialize has converted the configured
     * seconds and applied the cap.
     */
    private int autoBumpTime;
    private boolean acceptGlobalServe = false;
    private boolean canOperateWithDualBump = false;
    /**
     * The last pair of averages shown to displays. calculateAverage replaces it only on the first
     * automatic bump, so later XML rebuilds reuse the stored pair.
     */
    public long[] averages = { 0L, 0L };
    /**
     * buildAreasXml clears this on the first command that carries the automatic-bump flag; that is
     * the only time the averages are recalculated.
     */
    boolean isFirstBump = true;
    private int priority = 0;

    protected ProductionAdaptor getAdaptors() {
        return this.adaptors;
    }

    /**
     * Areas start available; volume and availability commands may later turn this off.
     */
    public ProductionArea() {
        this.available = true;
    }

    /**
     * Reads every option before it creates any output, because the displays, ABS displays and
     * grill printer are built with values such as bumpOnTotal, decomposeVM and the queue name. Any
     * exception is logged as fatal and the method returns false; registration is the last step, so
     * a failed area is never registered.
     */
    public boolean onInitialize(Service service) {
        boolean hookResult = false;
        try {
            this.service = service;
            this.serviceId = service.getKey();
            Configuration configuration = this.service.getConfiguration();

            int waste;
            try {
                // A null configuration skips parsing and uses 180 directly. A value that does not
                // parse also falls back to 180 and is logged.
                waste = (configuration == null) ? 180 : Integer.parseInt(configuration.getParameter(ITEM_REPOSITORY_SECTION, WASTE_DELAY_PARAMETER, strs[3]));
            } catch (NumberFormatException e) {
                waste = 180;
                LOG.info(strs[11] + ((this.serviceId != null) ? this.serviceId : "") + strs[6]);
            }
            int quantity;
            try {
                // The cycle quantity falls back to 2 in the same two cases.
                quantity = (configuration == null) ? 2 : Integer.parseInt(configuration.getParameter(ITEM_REPOSITORY_SECTION, CYCLE_QUANTITY, ""));
            } catch (NumberFormatException e) {
                quantity = 2;
                LOG.info(strs[14] + ((this.serviceId != null) ? this.serviceId : "") + strs[6]);
            }
            // Seconds times cycles times 1000 gives milliseconds; with both fallbacks this is 180
            // × 2 × 1000 = 360000 ms. The product is computed in int before it is widened to long,
            // so very large configured values wrap around.
            this.wasteDelayMillis = waste * quantity * 1000;
            // bumpOnTotal is read first because paidInFront is forced off whenever it is on.
            this.bumpOnTotal = (configuration != null && Boolean.valueOf(configuration.getParameter(KVS_OPTIONS_SECTION, BUMP_ON_TOTAL, strs[4])).booleanValue());
            this.paidInFront = (!this.bumpOnTotal && configuration != null && Boolean.valueOf(configuration.getParameter(KVS_OPTIONS_SECTION, PAID_IN_FRONT_PARAM, strs[4])).booleanValue());
            this.storeInFront = (configuration != null && Boolean.valueOf(configuration.getParameter(KVS_OPTIONS_SECTION, STORE_IN_FRONT_PARAM, strs[4])).booleanValue());
            this.insertedInFront = (configuration != null && Boolean.valueOf(configuration.getParameter(KVS_OPTIONS_SECTION, INSERTED_IN_FRONT_PARAM, strs[4])).booleanValue());
            this.modifiedInFront = (configuration != null && Boolean.valueOf(configuration.getParameter(KVS_OPTIONS_SECTION, MODIFIED_IN_FRONT_PARAM, strs[4])).booleanValue());
            this.filterParallel = (configuration != null && Boolean.valueOf(configuration.getParameter(KVS_OPTIONS_SECTION, FILTER_PARALLEL, strs[4])).booleanValue());
            this.canOperateWithDualBump = (configuration != null && Boolean.valueOf(configuration.getParameter(KVS_OPTIONS_SECTION, CAN_OPERATE_WITH_DUAL_BUMP, strs[4])).booleanValue());
            this.autoDTMerge = (configuration != null && Boolean.valueOf(configuration.getParameter(KVS_OPTIONS_SECTION, AUTO_DT_MERGE, strs[4])).booleanValue());

            // With smart routing on, the auto bump cap rises from 1800 to 3600 seconds.
            boolean isSmartRoutingEnabled = NpSharpRouting.getInstance().isSmartRoutingRoutingEnabled();
            try {
                // The value is configured in seconds and stored in milliseconds. For example, 600
                // becomes 600000 ms, while 0, a negative number or anything above the cap becomes
                // the cap itself: 1800000 ms, or 3600000 ms with smart routing.
                this.autoBumpTime = (configuration == null) ? -1 : Integer.parseInt(configuration.getParameter(KVS_OPTIONS_SECTION, PARAM_AUTOBUMPTIME, strs[8]));
                if (isSmartRoutingEnabled) {
                    if (this.autoBumpTime > 3600 || this.autoBumpTime <= 0) {
                        this.autoBumpTime = 3600000;
                        LOG.info(strs[7] + ((this.serviceId != null) ? this.serviceId : "") + strs[13] + 3600000 + strs[9]);
                    } else {
                        this.autoBumpTime *= 1000;
                    }
                } else if (this.autoBumpTime > 1800 || this.autoBumpTime <= 0) {
                    this.autoBumpTime = 1800000;
                    LOG.info(strs[7] + ((this.serviceId != null) ? this.serviceId : "") + strs[15]);
                } else {
                    this.autoBumpTime *= 1000;
                }
            } catch (NumberFormatException e) {
                // An unparseable value takes the same cap as an out-of-range one.
                if (isSmartRoutingEnabled) {
                    this.autoBumpTime = 3600000;
                    LOG.info(strs[7] + ((this.serviceId != null) ? this.serviceId : "") + strs[12]);
                } else {
                    this.autoBumpTime = 1800000;
                    LOG.info(strs[7] + ((this.serviceId != null) ? this.serviceId : "") + strs[15]);
                }
            }

            this.acceptGlobalServe = (configuration != null && Boolean.valueOf(configuration.getParameter(KVS_OPTIONS_SECTION, ACCEPT_GLOBALSERVE, strs[4])).booleanValue());
            // Fills displayOption and processOption by matching option names against
            // IProductionArea.OPTIONS.
            readDisplayOptions(configuration);
            this.displayAsSingle = (configuration != null && Boolean.valueOf(configuration.getParameter(WAY_OF_WORK_SECTION, DISPLAY_AS_SINGLE, strs[4])).booleanValue());
            // Read before createProductionStatistic and createKvs, because both use decomposeVM.
            this.decomposeVM = readDecomposeVM(configuration);
            this.forwardAlias = (configuration != null && Boolean.valueOf(configuration.getParameter(WAY_OF_WORK_SECTION, FORWARD_ALIAS, strs[4])).booleanValue());
            this.turnOffKitchen = (configuration != null && Boolean.valueOf(configuration.getParameter(WAY_OF_WORK_SECTION, TURNOFF_KITCHEN, strs[4])).booleanValue());
            parsePodBlockList((configuration == null) ? "" : configuration.getParameter(WAY_OF_WORK_SECTION, POD_BLOCKLIST_VM_PARAM, ""));

            // The load-balance settings feed defineStrategy straight away, so the strategy exists
            // before the area is registered.
            this.loadBalance = (configuration == null) ? strs[5] : configuration.getParameter(LOAD_BALANCE_SECTION, FILTER_BY_PARAMETER, strs[5]);
            this.turnTaking = (configuration == null) ? strs[10] : configuration.getParameter(LOAD_BALANCE_SECTION, TURN_TAKING_PARAMETER, strs[10]);
            this.minKitchenSides = (configuration == null) ? 0 : configuration.getParameterAsInt(LOAD_BALANCE_SECTION, MIN_KITCHEN_SIDES_PARAMETER, 0);
            defineStrategy(this.loadBalance, this.turnTaking);

            // Takes the name, short name, type and mirror from the first name-table entry whose id
            // equals the service key. Without a match they stay null, and getQueueName and
            // getQueueShortName fall back to the service id.
            if (StoreDB.getInstance().getProduction() != null && StoreDB.getInstance().getProduction().getNameTable() != null) {
                for (Iterator iterator = StoreDB.getInstance().getProduction().getNameTable().getQueue().iterator(); iterator.hasNext(); ) {
                    Queue queue = (Queue) iterator.next();
                    if (queue.getId().equals(this.serviceId)) {
                        this.queueName = queue.getName();
                        this.queueShortName = queue.getShortName();
                        this.productionType = queue.getType();
                        this.mirror = queue.getMirror();
                        break;
                    }
                }
            }
            // Empty hook in this class; subclasses can override it.
            setOATStatus(service);

            loadNotifyQueues(configuration);

            // A filter already set through setFilter is kept.
            if (this.filter == null)
                this.filter = createFilter();
            this.viewRoutesXml = new NP61ViewRoutesXml(this.filter, false, 0, "", null);
            this.statistic = createProductionStatistic();

            SosProcessor.getInstance().setProductionStatistic(this.statistic);

            // The display arrays are built after the queue name is known, because each display is
            // created with getQueueName().
            this.kvs = createKvsDisplays(this.service.getUsedServices());
            this.abs = fillAbs(this.service.getUsedServices());
            this.grill = fillGrill(this.service.getUsedServices());

            // Every main display is tagged with area type 0.
            if (this.kvs != null) {
                for (int i = 0; i < this.kvs.length; i++)
                    this.kvs[i].setAreaType(0);
            }
            // Registration with ProductionProcessor comes last, so other code can only reach the
            // area once it is fully set up.
            loadAdaptors(service);
            ProductionProcessor.getInstance().registerProductionArea(this);
            hookResult = true;
        } catch (Exception e) {
            LOG.fatal(strs[16] + this.serviceId, e);
        }

        return hookResult;
    }

    protected void setOATStatus(Service service) {}

    /**
     * Searches the production name table linearly by short name. Returns null when the table is
     * absent or no entry matches.
     */
    protected String getQueueId(String shortName) {
        if (StoreDB.getInstance().getProduction() != null && StoreDB.getInstance().getProduction().getNameTable() != null) {
            for (Queue queue : (ArrayList<Queue>) StoreDB.getInstance().getProduction().getNameTable().getQueue()) {
                if (queue.getShortName().equals(shortName))
                    return queue.getId();
            }
        }
        return null;
    }

    /**
     * Turns a '|'-separated list of queue short names into queue ids. Names that match no queue,
     * or that resolve to this queue itself, are logged and skipped. If none remain, the result is
     * an empty array, so notifyQueues never targets this queue.
     */
    private void loadNotifyQueues(Configuration configuration) {
        String queues = (configuration == null) ? "" : configuration.getParameter(KVS_OPTIONS_SECTION, NOTIFY_SERVE_PARAM, "");

        if (queues.length() == 0) {
            this.notifyQueueIds = new String[0];
            return;
        }
        String[] queueNames = StringHelper.split(queues, '|');
        List<String> queueIds = new ArrayList();
        for (int i = 0; i < queueNames.length; i++) {
            String id = getQueueId(queueNames[i]);
            if (id == null) {
                LOG.warn(getServiceId() + strs[67] + queueNames[i] + strs[64]);
                continue;
            }
            if (id.equals(getServiceId())) {
                LOG.warn(getServiceId() + strs[69] + queueNames[i] + strs[66]);
                continue;
            }
            queueIds.add(id);
        }

        if (queueIds.size() == 0) {
            LOG.warn(getServiceId() + strs[65]);
            this.notifyQueueIds = new String[0];
            return;
        }
        LOG.info(getServiceId() + strs[68] + queueIds);
        this.notifyQueueIds = queueIds.toArray(new String[queueIds.size()]);
    }

    /**
     * Builds the lane list from this queue plus every production-group member, orders it with
     * QueueComparator, and asks the factory for the strategy that chooseSide runs.
     * processResetLoadBalance calls this again at run time to switch turn taking.
     */
    protected void defineStrategy(String loadBalance, String turnTaking) {
        List<String> sublanes = new ArrayList();
        sublanes.add(this.serviceId);
        if (this.service.getUsedServices() != null) {
            UsedService productiongroup = this.service.getUsedServices().getUsedService(strs[90]);
            if (productiongroup != null) {
                for (Iterator<Member> iterator = productiongroup.getMember().iterator(); iterator.hasNext(); ) {
                    Member member = iterator.next();
                    sublanes.add(ServiceKey.getRef(strs[90]).getService(member.getName()));
                }
            }
        }

        String[] lanes = sublanes.<String>toArray(new String[sublanes.size()]);

        // Sorting numerically on the id suffix makes the lane order independent of the order in
        // the configuration.
        Arrays.sort(lanes, new QueueComparator());

        this.loadBalanceStrategy = LoadBalanceStrategyFactory.create(loadBalance, turnTaking, this, lanes);
        // Logged only when the area has sublanes.
        if (sublanes.size() > 1)
            LOG.info(strs[88] + getServiceId() + strs[89] + this.loadBalance + "" + turnTaking);
    }

    /**
     * Returns one of the DECOMPOSE_* values. A null configuration and RapidTurnoverArea instances
     * get 0. Before the table lookup, strs[4] maps to 0 and strs[20] maps to 1; an unmatched value
     * also gives 0.
     */
    private int readDecomposeVM(Configuration configuration) {
        if (configuration == null || this instanceof RapidTurnoverArea)
            return 0;
        String decompose = configuration.getParameter(WAY_OF_WORK_SECTION, DECOMPOSE_VM_PARAM, strs[4]);
        if (strs[4].equals(decompose))
            return 0;
        if (strs[20].equals(decompose)) {
            return 1;
        }
        // The position in DECOMPOSE_VM is the result, so a match at index 2 yields
        // DECOMPOSE_ONLY_VM.
        for (int i = 0; i < DECOMPOSE_VM.length; i++) {
            if (DECOMPOSE_VM[i].equals(decompose))
                return i;
        }
        return 0;
    }

    /**
     * Matches the configured names against the first column of IProductionArea.OPTIONS. If several
     * rows share a name, the last one wins. A name with no match leaves the option unchanged,
     * which is 0 on a fresh area.
     */
    private void readDisplayOptions(Configuration configuration) {
        if (configuration == null) {
            this.displayOption = 0;
            return;
        }
        String displayNearFinish = configuration.getParameter(KVS_OPTIONS_SECTION, ENABLE_DISPLAY, strs[81]);
        String processNearFinish = configuration.getParameter(WAY_OF_WORK_SECTION, ENABLE_PROCESS, strs[81]);

        for (int i = 0; i < IProductionArea.OPTIONS.length; i++) {
            if (displayNearFinish.equals((IProductionArea.OPTIONS[i])[0]))
                this.displayOption = i;
            if (processNearFinish.equals((IProductionArea.OPTIONS[i])[0]))
                this.processOption = i;
        }
    }

    /**
     * Creates one ABS display per member of the ABS used service, through the interface registered
     * under strs[46]. It returns an empty array rather than null, so sendToKvs can loop without
     * checks.
     */
    protected KVSDisplay[] fillAbs(UsedServices usedServices) {
        if (usedServices == null) {
            return new KVSDisplay[0];
        }
        UsedService abs = usedServices.getUsedService(strs[63]);
        ServiceKey serviceKey = ServiceKey.getRef(strs[63]);

        if (abs == null || abs.getMember() == null || abs.getMember().size() == 0) {
            return new KVSDisplay[0];
        }
        KVSDisplay[] results = new KVSDisplay[abs.getMember().size()];
        for (int i = 0; i < results.length; i++) {
            String absId = serviceKey.getId(serviceKey.getKey(((Member) abs.getMember().get(i)).getName()));
            results[i] = IProductionInterface.Instance.getInterface(strs[46]).createABS(this.serviceId, absId, getQueueName(), 1, this.bumpOnTotal, getFilter());
        }
        return results;
    }

    public boolean runOnNewThread() {
        return false;
    }

    /**
     * Only calls ready(); commands reach the area through processCmd.
     */
    public void runService() throws Exception {
        ready();
    }

    /**
     * Builds the lane-status XML for this area and its sublanes, stores it on the command under
     * strs[43], and sets strs[45] to sendToClient; sendToKvs reads strs[45] to decide whether to
     * push the command on to sublanes. Each area's fragment is cached on the command under its
     * service id, so when several areas build on one command, each fragment is created only once.
     */
    private void buildAreasXml(ProductionCmd cmd, boolean sendToClient) {
        boolean performAutomaticBump = ((cmd.getParameter(strs[44]) == null) ? false : cmd.getParameter(strs[44]).equals(strs[20]));
        boolean isFirstAutomaticBump = false;
        // Only the first automatic bump seen by this area sets isFirstAutomaticBump, and that flag
        // is what triggers a fresh average calculation.
        if (performAutomaticBump && this.isFirstBump) {
            this.isFirstBump = false;
            isFirstAutomaticBump = true;
        }

        assertSubLanes();

        Date businessDay = ProductionProcessor.getInstance().getBusinessDay();
        ProductionArea[] areas = null;
        // With no sublanes, the list holds only this area. Otherwise this area and its sublanes
        // are sorted by service id as plain strings.
        if (this.subLane.length == 0) {
            areas = new ProductionArea[] { this };
        } else {
            areas = new ProductionArea[this.subLane.length + 1];
            System.arraycopy(this.subLane, 0, areas, 1, this.subLane.length);
            areas[0] = this;
            Arrays.sort(areas, new Comparator() {
                public int compare(Object o1, Object o2) {
                    // Null sublane entries compare equal to everything and are skipped when the
                    // XML is written.
                    if (o1 == null || o2 == null) {
                        return 0;
                    }
                    ProductionArea a1 = (ProductionArea) o1;
                    ProductionArea a2 = (ProductionArea) o2;
                    return a1.serviceId.compareTo(a2.serviceId);
                }
            });
        }

        XMLString output = new XMLString(false);
        output.addTagDontClose(strs[40]);
        output.addAttribute(strs[42], ProductionRouter.getInstance().getCurrentVolumeName());
        if (this.volumeQueueName != null)
            output.addAttribute(strs[41], this.volumeQueueName);
        for (int i = 0; i < areas.length; i++) {
            if (areas[i] != null) {
                String info = (String) cmd.getParameter(areas[i].getServiceId());
                if (info == null) {
                    info = areas[i].createXMLServiceInfo(businessDay, areas[i], isFirstAutomaticBump);
                    cmd.setParameter(areas[i].getServiceId(), info);
                }
                output.addXML(info);
            }
        }
        output.closeTag();
        cmd.setParameter(strs[43], output.toString());
        cmd.setParameter(strs[45], String.valueOf(sendToClient));
    }

    /**
     * Sublanes are resolved on first use because fillSubLane looks the members up among the areas
     * registered with ProductionProcessor.
     */
    protected void assertSubLanes() {
        if (this.subLane == null) {
            this.subLane = fillSubLane(this.service.getUsedServices());
        }
    }

    /**
     * Concatenates fixed fragments with the service id, the optional volume queue name, the short
     * name and the availability flag. Averages are added only when a business day is known. If
     * recalculation fails, it is logged and the stored averages are used instead.
     */
    protected String createXMLServiceInfo(Date businessDay, ProductionArea area, boolean isFirstAutomaticBump) {
        StringBuffer info = new StringBuffer();
        info.append(strs[122])
            .append(strs[125])
            .append(this.serviceId);
        if (this.volumeQueueName != null)
            info.append(strs[124]).append(this.volumeQueueName);
        info.append(strs[121])
            .append(getQueueShortName())
            .append(strs[120])
            .append(this.available)
            .append("");
        if (businessDay != null) {
            long[] average = getAverages();
            if (isFirstAutomaticBump) {
                try {
                    average = calculateAverage(businessDay, area);
                    setAverages(average);
                } catch (RecoverableException e) {
                    LOG.error(strs[119] + getServiceId() + "", e);
                }
            }

            info.append(strs[117]).append(average[0])
                .append(strs[118]).append(average[1])
                .append("");
        }
        info.append(strs[123]);
        return info.toString();
    }

    public long[] getAverages() {
        return this.averages;
    }

    public void setAverages(long[] average) {
        this.averages = average;
    }

    /**
     * Records on the order the time event that matches the command. Commands without a case add
     * nothing, and a null order is ignored.
     */
    protected void addTimeEvent(ProductionCmd cmd) {
        Order order = cmd.getOrder();
        if (order == null) {
            return;
        }
        String processAtKVS = (String) cmd.getParameter(strs[57]);
        switch (cmd.getHeader().getCommand()) {
            // Command 72 adds event 16 unless isDisplayOnOrb() returns FALSE; a null value counts
            // as displayed.
            case 72:
                if (order.isDisplayOnOrb() == null || order.isDisplayOnOrb().booleanValue()) {
                    order.addTimeEvent(16);
                }
                break;

            case 73:
                order.addTimeEvent(17);
                break;

            // For command 12, processing at the display adds event 11 and stops there. Otherwise
            // the strs[55] flag adds event 10, and on an unrouted command the flag is rewritten to
            // strs[4] before the command travels on.
            case 12:
                if (strs[20].equals(processAtKVS)) {
                    order.addTimeEvent(11);
                    break;
                }
                String bumpOnProd = (String) cmd.getParameter(strs[55]);
                if (bumpOnProd != null && bumpOnProd.equals(strs[20])) {
                    order.addTimeEvent(10);
                    if (!cmd.getHeader().isRouted()) {
                        cmd.setParameter(strs[55], strs[4]);
                    }
                }

                // Event 7 then follows one of four rules. strs[53] equal to strs[4] adds it
                // unconditionally. A missing strs[56] adds it only if the order has none yet. An
                // empty strs[56] leaves it unchanged. Any other strs[56] is a millisecond offset
                // added to the existing event.
                if (strs[4].equals(cmd.getParameter(strs[53]))) {
                    order.addTimeEvent(7);
                    break;
                }
                if (cmd.getParameter(strs[56]) == null) {
                    if (order.getTimeEvent(7) != null) {
                        break;
                    }
                    order.addTimeEvent(7);
                    break;
                }
                if ("".equals(cmd.getParameter(strs[56])))
                    break;
                // Calendar field 14 is MILLISECOND, so an offset of "1500" moves event 7 1.5
                // seconds later. A non-numeric offset throws NumberFormatException, and event 7
                // must already exist.
                Calendar calculatedTime = Calendar.getInstance();
                calculatedTime.setTime(order.getTimeEvent(7));
                calculatedTime.add(14, Integer.parseInt((String) cmd.getParameter(strs[56])));
                order.updateTimeEvent(7, calculatedTime.getTime());
                break;

            case 13:
                if (strs[20].equals(processAtKVS)) {
                    order.addTimeEvent(12);
                    break;
                }
                order.addTimeEvent(8);
                break;

            case 39:
                order.addTimeEvent(15);
                break;

            // Command 15 reads its flag from strs[54] and handles it the way command 12 handles
            // strs[55]: it adds event 10 and, when unrouted, resets the flag to strs[4]. Without
            // the flag it adds event 9.
            case 15:
                processAtKVS = (String) cmd.getParameter(strs[54]);
                if (processAtKVS != null && processAtKVS.equals(strs[20])) {
                    order.addTimeEvent(10);
                    if (cmd.getHeader().isRouted()) {
                        break;
                    }
                    cmd.setParameter(strs[54], strs[4]);
                    break;
                }

                order.addTimeEvent(9);
                break;
        }
    }

    public long[] calculateAverage(Date businessDay, ProductionArea area) throws RecoverableException {
        return this.statistic.calculateAverage(businessDay, area);
    }

    public void onFinalize() throws Exception {}

    /**
     * Control commands are either handled and returned at once or, for 3, 4, 5, 66 and 23, handled
     * and then passed into the order pipeline at the bottom. Order matters in the pipeline:
     * repositories are refreshed before grill printing because
     * ProductionAreaFilter.calculateQtyToGrill reads the produced counts that refreshItem sets,
     * and tandem numbers are settled before anything is sent or forwarded.
     */
    public void processCmd(ProductionCmd cmd) throws RecoverableException {
        switch (cmd.getHeader().getCommand()) {
            case 27:
                processVolumeCmd(cmd);
                return;

            case 28:
                sendToKvs(cmd);
                return;

            // Commands 3 to 5 set sale state 16, and command 66 sets sale state 1. Each sets
            // status return 0 and then falls through to the pipeline.
            case 3:
            case 4:
            case 5:
                cmd.getOrder().updateSaleState(16);
                cmd.getHeader().setStatusReturn(0);
                break;

            case 66:
                cmd.getOrder().updateSaleState(1);
                cmd.getHeader().setStatusReturn(0);
                break;

            case 48:
                processAvailabilityCmd(cmd);
                return;

            case 22:
                processTickCmd(cmd);
                return;

            case 93:
            case 98:
                sendToKvs(cmd);
                return;

            case 23:
                processCleanupOrders(cmd);
                break;

            // Command 89 hands another area's displays to this one. If this area has itself given
            // its displays away, the command is passed on to its own mirror. Otherwise clones of
            // the received displays are appended, marked as mirrors, given their owning area, and
            // each is sent the command as 17.
            case 89:
                if (this.mirroredKvs.length > 0) {
                    cmd.getHeader().setDestination(getMirror());
                    try {
                        ProductionProcessor.getInstance().processCmd(cmd, false);
                    } catch (InterruptedException ie) {
                        LOG.error(ie);
                    }
                    return;
                }
                KVSDisplay[] temp = this.kvs;
                int index = this.kvs.length;

                KVSDisplay[] mirrored = (KVSDisplay[]) cmd.getParameter(strs[30]);
                this.kvs = new KVSDisplay[index + mirrored.length];
                System.arraycopy(temp, 0, this.kvs, 0, index);
                cmd.getHeader().setCommand(17);

                for (int j = 0; j < mirrored.length; j++) {
                    NP60KvsDisplay kvsDisplay = (NP60KvsDisplay) mirrored[j];
                    this.kvs[index + j] = kvsDisplay.cloneKvsDisplay(cmd.getHeader().getDestination(), getQueueName(), getFilter(), kvsDisplay.getMonitorType());
                    this.kvs[index + j].setMirror(true);
                    // The owner is the received display's original when it already has one,
                    // otherwise the area named in strs[49]. This way displays passed along a chain
                    // still point at their first owner.
                    if (mirrored[j].getOriginal() == null) {
                        this.kvs[index + j].setOriginal((String) cmd.getParameter(strs[49]));
                    } else {
                        this.kvs[index + j].setOriginal(mirrored[j].getOriginal());
                    }
                    this.kvs[index + j].send(cmd);
                }
                return;

            // Command 90 restores this area's own displays. Only entries in mirroredKvs without an
            // original are kept. The display named in strs[52] is restarted and sent command 17,
            // and the command is then replayed as a bump-status change (18) with strs[19] set to
            // strs[20].
            case 90:
                List<KVSDisplay> allDisplays = new ArrayList();
                for (int i = 0; i < this.mirroredKvs.length; i++) {
                    if (this.mirroredKvs[i].getOriginal() == null)
                        allDisplays.add(this.mirroredKvs[i]);
                }
                this.kvs = allDisplays.<KVSDisplay>toArray(new KVSDisplay[allDisplays.size()]);
                this.mirroredKvs = new KVSDisplay[0];
                cmd.getHeader().setCommand(17);
                for (int j = 0; j < this.kvs.length; j++) {
                    if (this.kvs[j].getKvsID().equals(cmd.getParameter(strs[52]))) {
                        this.kvs[j].startWorkers();
                        this.kvs[j].requestControl(false);
                        this.kvs[j].send(cmd);
                        break;
                    }
                }

                cmd.setParameter(strs[19], strs[20]);
                cmd.getHeader().setCommand(18);
                processBumpStatus(cmd);
                return;

            // These commands need no handling in this class and are dropped before the pipeline.
            case 41:
            case 43:
            case 44:
            case 45:
            case 57:
            case 67:
            case 92:
            case 94:
            case 95:
            case 96:
                return;

            case 34:
                processGetPicture(cmd);
                return;

            case 26:
                processGetPropertiesCmd(cmd);
                return;

            case 87:
            case 81:
                processEnableAutoMerge(cmd);
                return;

            case 82:
                processInitAutoMerge(cmd);
                return;

            case 74:
                processGetRoutes(cmd);
                return;

            case 88:
                processResetLoadBalance(cmd);
                return;

            case 51:
            case 52:
            case 54:
            case 71:
            case 72:
                sendToKvs(cmd);
                return;

            default:
                break;
        }

        // Time events are stamped even when canPushAway then keeps the command out of the
        // pipeline.
        addTimeEvent(cmd);

        if (canPushAway(cmd)) {
            checkOrderState(cmd);

            updateSubOrders(cmd);
            // The number of units that repository refresh leaves to produce decides below whether
            // a snapshot update is needed.
            int repChangedItems = refreshSuborderRepository(cmd);

            handleTandemNumbering(cmd);
            if (cmd.isKvsCommand()) {
                processKvsCommand(cmd);
            } else if (cmd.getHeader().getCommand() != 24) {

                // Reached only for order commands other than 24. Command 24 skips bump-on-total,
                // grill printing and snapshot updates, but is still sent to displays and
                // forwarded.
                handleBumpOnTotal(cmd);

                sendToGrillPrinter(cmd);

                if (repChangedItems > 0 || cmd.getOrder().isAnyItemChangedOnPOS()) {
                    updateSnapshot(cmd);
                }
            }

            sendToKvs(cmd);

            forwardCmd(cmd);
        }
    }

    /**
     * Runs checkGlobalRepository for the main order and then again under each sub-order's
     * impersonation; only the main order's count is returned. For command 99 on an order in state
     * 4194304, a sub-order instead fills the local grill list from matching excess until nothing
     * more matches. The finally block restores impersonation on the continue path too.
     */
    private int refreshSuborderRepository(ProductionCmd cmd) {
        int modifiedItems = checkGlobalRepository(cmd);
        for (Iterator<Snapshot> iterator = cmd.getSubOrders().iterator(); iterator.hasNext(); ) {
            Snapshot snapshot = iterator.next();
            SubOrderImpersonation soi = SubOrderImpersonation.impersonateSuborder(cmd.getOrder(), snapshot, null);
            try {
                Order order = cmd.getOrder();
                if (cmd.getHeader().getCommand() == 99 &&
                    order != null && order.hasState(4194304)) {

                    Map localGrillList = order.getLocalGrillList();

                    for (Iterator<Order.Item> i = order.getItems().iterator(); i.hasNext(); ) {
                        Order.Item item = i.next();
                        // Net quantity: 3 ordered with 1 voided leaves 2 to cover from the grill
                        // list.
                        int qty = item.getQty() - item.getQtyVoided();
                        while (qty > 0) {
                            ExcessItem excessItem = ExcessItem.getExcessItem(localGrillList, item, qty, true, true);
                            if (excessItem == null) {
                                break;
                            }
                            cmd.getOrder().addToLocalGrillist(excessItem);
                            qty -= excessItem.getQuantity();
                        }
                    }

                    continue;
                }
                checkGlobalRepository(cmd);
            } finally {
                soi.restoreSuborderImpersonation();
            }
        }
        return modifiedItems;
    }

    protected void processInitAutoMerge(ProductionCmd cmd) {}

    protected void processEnableAutoMerge(ProductionCmd cmd) {}

    /**
     * Default reply for areas without picture support.
     */
    protected void processGetPicture(ProductionCmd cmd) {
        cmd.setParameter(strs[62], PICTURE_STATUS_NOT_AVAILABLE);
    }

    /**
     * Counts the open sides, meaning this area plus each non-null sublane whose side status is
     * null or strs[20]. When fewer than minKitchenSides are open, the strategy is rebuilt with
     * strs[10]; otherwise it uses the configured turn taking. For example, two sublanes with one
     * closed and minKitchenSides 3 give a count of 2, so the fallback is used.
     */
    protected void processResetLoadBalance(ProductionCmd cmd) {
        if (this.subLane == null || this.subLane.length < 1 || this.turnTaking.equals(strs[10])) {
            return;
        }
        int side = 0;
        StringBuffer sublaneInfo = new StringBuffer();
        for (int i = 0; i < this.subLane.length; i++) {
            if (this.subLane[i] != null) {
                if (sublaneInfo.length() > 0)
                    sublaneInfo.append(strs[78]);
                sublaneInfo.append(this.subLane[i].getServiceId()).append(" ").append(this.subLane[i].queueName);
                String status = ProductionProcessor.getInstance().retrieveSideStatus(this.subLane[i].getServiceId());
                if (status == null || status.equals(strs[20])) {
                    side++;
                }
            }
        }
        if (sublaneInfo.length() > 0)
            sublaneInfo.append(strs[78]);
        sublaneInfo.append(getServiceId()).append(" ").append(this.queueName);

        String status2 = ProductionProcessor.getInstance().retrieveSideStatus(getServiceId());
        if (status2 == null || status2.equals(strs[20])) {
            side++;
        }
        String log = null;
        if (side < this.minKitchenSides) {
            log = sublaneInfo + strs[75] + side + strs[77] + this.minKitchenSides;

            defineStrategy(this.loadBalance, strs[10]);
        } else {

            log = sublaneInfo + strs[79] + side + strs[77] + this.minKitchenSides;
            defineStrategy(this.loadBalance, this.turnTaking);
        }

        // The lane list on the command collects every area that handled it. The service-id check
        // keeps an area from adding its lines twice.
        StringBuffer sublanes = (StringBuffer) cmd.getParameter(strs[80]);
        if (sublanes == null) {
            sublanes = new StringBuffer();
        }
        if (sublanes.indexOf(getServiceId()) < 0) {
            sublanes.append(sublaneInfo);
            cmd.setParameter(strs[80], sublanes);
            cmd.setParameter(getServiceId() + strs[76], log);
        }
    }

    /**
     * Answers from the display that sent the request; if several match, the last one wins. With no
     * match, the routes XML built from the filter is used instead.
     */
    protected void processGetRoutes(ProductionCmd cmd) {
        String routes = null;
        for (int i = 0; i < this.kvs.length; i++) {
            if (this.kvs[i].getKvsID().equals(cmd.getHeader().getOriginator())) {
                routes = this.kvs[i].createKvsRoutesXml(cmd);
            }
        }
        cmd.setParameter(strs[106], routes);

        if (routes == null) {
            String xml = cmd.toXML(this.viewRoutesXml);
            cmd.setParameter(strs[106], xml);
        }
    }

    /**
     * Copies the order state onto each snapshot except the bits in 0x7F8600, which each snapshot
     * keeps as its own. For example, order state 0x401 and snapshot state 0x200 give 0x001 | 0x200
     * = 0x201. Track-sale bits outside the mask are OR-ed in, so a snapshot only ever gains them.
     */
    protected void updateSubOrders(ProductionCmd cmd) {
        List<Snapshot> subOrders = cmd.getSubOrders();
        if (subOrders.size() == 0) {
            return;
        }
        int state = cmd.getOrder().getOrderState() & ~0x7F8600;
        int sStatus = cmd.getOrder().getTrackSaleStatus() & ~0x7F8600;
        for (Iterator<Snapshot> iterator = subOrders.iterator(); iterator.hasNext(); ) {
            Snapshot snapshot = iterator.next();

            snapshot.setState(state | snapshot.getState() & 0x7F8600);

            snapshot.setTrackSaleStatus(snapshot.getTrackSaleStatus() | sStatus);
        }
    }

    /**
     * Runs only with dual bump, and never for command 56. Commands 0, 1 and 99 count as
     * modifications, and commands 2 to 7 as openings. With no current snapshot, a new one is added
     * with the next tandem sequence when it is a modification that has items, or an opening on a
     * command that had no snapshot. Otherwise the existing snapshot is refreshed. Errors are
     * logged, not thrown.
     */
    protected void updateSnapshot(ProductionCmd cmd) {
        if (!ProductionProcessor.getInstance().isDualBumpEnabled() || cmd.isCommand(56)) {
            return;
        }
        try {
            boolean modified = ((cmd.isCommand(0) || cmd.isCommand(1) || cmd.isCommand(99)));
            boolean opening = (cmd.isCommand(3) || cmd.isCommand(4) || cmd.isCommand(5) || cmd.isCommand(2) || cmd.isCommand(6) || cmd.isCommand(7));

            Snapshot snapshot = cmd.getCurrentSnapshot();
            if (snapshot == null) {
                boolean setTandem = !cmd.hasSnapshot();
                Snapshot newSnapshot = cmd.createSnapshot(false);

                if ((modified && newSnapshot.hasItems()) || (setTandem && opening)) {
                    newSnapshot.setTandem(retrieveNextTandemSeq(this.serviceId));
                    cmd.addSnapshot(newSnapshot);
                }
                return;
            }
            if (modified) {
                snapshot.setModified();
            }
            snapshot.update(cmd.getOrder());
        } catch (Exception e) {

            LOG.error(strs[105] + cmd.getOrder().getOrderKey(), e);
        }
    }

    /**
     * Transaction kinds 1 and 2 move straight to production state 1024. Display commands and
     * commands without an order are left alone.
     */
    protected void checkOrderState(ProductionCmd cmd) {
        if (cmd.isKvsCommand()) {
            return;
        }
        Order order = cmd.getOrder();
        if (order == null) {
            return;
        }
        int transKind = order.getTransactionKind();
        if (transKind == 1 || transKind == 2) {
            cmd.updateProductionState(1024);
        }
    }

    /**
     * Returns false in this class; a subclass returning true changes the path taken in
     * handleStoreTandem.
     */
    protected boolean isAutoTandemEnabled() {
        return false;
    }

    protected void processCleanupOrders(ProductionCmd cmd) {
        productionAreaCleanupOrders(cmd);
    }

    /**
     * Works from two '|'-separated parameters. strs[114] lists routed sequence numbers: each
     * command still open and destined here is rewritten as command 12 with state 1024 on the order
     * and every snapshot, stamped with time events, and batched to SosProcessor when displays
     * exist. strs[112] lists identifiers that are dropped from both repositories. With dual bump
     * accepted, those identifiers are then replaced by snapshot keys. Sequence numbers must parse
     * as ints.
     */
    final void productionAreaCleanupOrders(ProductionCmd cmd) {
        String keys = (String) cmd.getParameter(strs[114]);
        if (keys != null) {
            List<ProductionCmd> affectedCmds = new LinkedList();
            String[] keysArray = StringHelper.splitOnChar(keys, '|');
            for (int i = 0; i < keysArray.length; i++) {
                ProductionCmd routedCmd = retrieveCmd(Integer.parseInt(keysArray[i]));
                if (routedCmd != null &&
                    routedCmd.getOrder().hasntState(1024) &&
                    getServiceId().equals(routedCmd.getHeader().getDestination())) {
                    routedCmd.getHeader().setCommand(12);
                    routedCmd.getOrder().updateProductionState(1024);
                    List<Snapshot> subOrders = routedCmd.getSubOrders();
                    for (Iterator<Snapshot> iterator = subOrders.iterator(); iterator.hasNext(); ) {
                        Snapshot snapshot = iterator.next();
                        snapshot.updateProductionState(1024);
                    }
                    addTimeEvent(routedCmd);
                    affectedCmds.add(routedCmd);
                }
            }
            // The batch is built only when some command changed. The SOS command copies this
            // command's header and carries the list under strs[113].
            if (this.kvs != null && this.kvs.length > 0 && affectedCmds.size() > 0) {

                ProductionCmd.Header completeHeader = new ProductionCmd.Header(cmd.getHeader().getCommand(), cmd.getHeader().getOriginator(), cmd.getHeader().getDestination());
                ProductionCmd sosCmd = new ProductionCmd(completeHeader, (Order) null, null);
                sosCmd.setParameter(strs[113], affectedCmds);

                try {
                    SosProcessor.getInstance().processSosCmd(sosCmd, false);
                } catch (SosProcessor.SosProcessorException e) {
                    LOG.error(e);
                } catch (InterruptedException ie) {
                    LOG.error(ie);
                }
            }
            // Stored even when the list is empty; sendToAdaptors refreshes each affected command
            // for command 23.
            cmd.setAffectedCmds(affectedCmds);
        }

        String identifiers = (String) cmd.getParameter(strs[112]);

        removeFromRepositories(cmd, identifiers);

        if (identifiers != null && ProductionProcessor.getInstance().isDualBumpEnabled() && canAcceptDualBump()) {
            String criteria = collectSnapshotKeys(identifiers);
            if (criteria.length() > 0)
                cmd.setParameter(strs[112], criteria);
        }
    }

    /**
     * Removes each identifier from the in-memory global and auto-grill maps and attaches both maps
     * to the command. Null or empty input changes nothing.
     */
    private void removeFromRepositories(ProductionCmd cmd, String identifiers) {
        if (identifiers == null || identifiers.length() == 0) {
            return;
        }
        String[] criteria = StringHelper.splitOnChar(identifiers, '|');

        Map globalRep = getGlobalRepository();
        Map autoGrillRep = getAutoGrillRepository();
        for (int i = 0; i < criteria.length; i++) {
            globalRep.remove(criteria[i]);
            autoGrillRep.remove(criteria[i]);
        }

        cmd.setGlobalRepository(globalRep);
        cmd.setAutoGrillRepository(autoGrillRep);
    }

    /**
     * Looks up each identifier's routed command and concatenates their snapshot keys; identifiers
     * with no stored command are skipped.
     */
    private String collectSnapshotKeys(String identifiers) {
        String[] criteria = StringHelper.split(identifiers, '|');
        StringBuffer possibilities = new StringBuffer();

        for (int i = 0; i < criteria.length; i++) {

            ProductionCmd plainCmd = retrieveCmd(criteria[i]);
            if (plainCmd != null) {
                if (possibilities.length() > 0)
                    possibilities.append("");
                possibilities.append(plainCmd.getSnapshotKeys());
            }
        }
        return possibilities.toString();
    }

    /**
     * Resolves an order key to its sequence number and reads the routed command for this queue.
     * Persistence errors are logged and return null.
     */
    protected ProductionCmd retrieveCmd(String key) {
        try {
            IPersistenceRead persistenceReader = ProductionProcessor.getInstance().getPersistenceReader();
            return persistenceReader.retrieveRoutedCmd(persistenceReader.retrieveSeqNoForOrderKey(key), getServiceId());
        } catch (RecoverableException e) {
            LOG.error(strs[61], e);
            return null;
        }
    }

    private void forwardCmd(ProductionCmd cmd) {
        ProductionRouter.getInstance().forward(cmd, this.serviceId);
    }

    /**
     * Looks up the queue name configured for the current volume; a missing entry clears
     * volumeQueueName. When strs[59] equals strs[20], availability is recomputed, and without a
     * configuration the area simply becomes available.
     */
    private void processVolumeCmd(ProductionCmd cmd) {
        String iAmVolumeEnabled = (String) cmd.getParameter(strs[59]);
        String volumeQueueName = null;
        if (this.service.getConfiguration() != null) {
            String volumeName = ProductionRouter.getInstance().getCurrentVolumeName();

            volumeQueueName = this.service.getConfiguration().getParameter(strs[58], volumeName, null);
        }
        this.volumeQueueName = volumeQueueName;
        if (iAmVolumeEnabled != null && iAmVolumeEnabled.equals(strs[20])) {
            if (this.service.getConfiguration() != null) {
                updateAvailability(cmd);
                return;
            }
            this.available = true;
        }
    }

    private void processAvailabilityCmd(ProductionCmd cmd) {
        updateAvailability(cmd);
    }

    /**
     * An enabled volume decides from whether it is on (strs[22]), its configured default
     * (strs[23]) and the request (strs[19]). A default equal to strs[21] forces availability while
     * the volume is on, otherwise the request wins. Any other default applies when the volume is
     * on or the command is 27, with strs[18] meaning available; otherwise the request wins. With
     * no default, command 27 means available. A disabled volume is always available. Any change is
     * written back with status return 2.
     */
    private void updateAvailability(ProductionCmd cmd) {
        boolean newAvailability = true;
        if (isVolumeEnabled()) {
            String volumeName = ProductionRouter.getInstance().getCurrentVolumeName();
            boolean volumeOn = (cmd.getParameter(strs[22]) != null) ? cmd.getParameter(strs[22]).equals(strs[20]) : false;
            String defaultAvailability = (this.service.getConfiguration() != null) ? this.service.getConfiguration().getParameter(strs[23], volumeName, (String) null) : null;

            String availability = null;
            if (defaultAvailability != null) {
                if (defaultAvailability.toLowerCase().equals(strs[21])) {
                    availability = volumeOn ? strs[20] : (String) cmd.getParameter(strs[19]);
                } else {
                    availability = (!volumeOn && cmd.getHeader().getCommand() != 27) ? (String) cmd.getParameter(strs[19]) : (defaultAvailability.equals(strs[18]) ? strs[20] : strs[4]);
                }
            } else {

                availability = (cmd.getHeader().getCommand() == 27) ? strs[20] : (String) cmd.getParameter(strs[19]);
            }
            newAvailability = strs[20].equalsIgnoreCase(availability);
        }

        if (newAvailability != this.available) {
            cmd.setParameter(strs[19], String.valueOf(newAvailability));

            cmd.getHeader().setStatusReturn(2);
            this.available = newAvailability;
        }
    }

    /**
     * With no parameters in the request, every property is filled in. Otherwise only keys already
     * present on the command are overwritten, so a caller selects properties by naming them.
     */
    protected void processGetPropertiesCmd(ProductionCmd cmd) {
        boolean all = (cmd.getParametersSize() == 0);
        addPropertyIfCan(all, cmd, strs[30], getKvsIds());
        addPropertyIfCan(all, cmd, strs[28], getType());
        addPropertyIfCan(all, cmd, strs[27], getQueueName() + "" + isAvailable());
        addPropertyIfCan(all, cmd, strs[34], ProductionRouter.getInstance().getCurrentVolumeName());
        addPropertyIfCan(all, cmd, strs[31], ProductionProcessor.getInstance().isRunnerEnabled() ? strs[18] : strs[5]);
        addPropertyIfCan(all, cmd, strs[29], ProductionProcessor.getInstance().isDualDisplayEnabled() ? strs[20] : strs[4]);
        addPropertyIfCan(all, cmd, strs[33], ProductionProcessor.getInstance().isDualPointDoubleBumpEnabled() ? strs[20] : strs[4]);
        addPropertyIfCan(all, cmd, strs[36], getConfigName());
        addPropertyIfCan(all, cmd, strs[35], getSubLanes());
        addPropertyIfCan(all, cmd, strs[37], ProductionProcessor.getInstance().isPrintOnServeEnabled() ? strs[20] : strs[4]);
        addPropertyIfCan(all, cmd, strs[32], ProductionProcessor.getInstance().isDTAutoMergeEnabled() ? strs[20] : strs[4]);
    }

    /**
     * Sets the order tandem straight from the number in strs[98]. A missing parameter leaves the
     * tandem unchanged, and a non-numeric one throws.
     */
    protected void processRotate(ProductionCmd cmd) {
        String digitsStr = (String) cmd.getParameter(strs[98]);
        if (digitsStr == null) {
            return;
        }
        cmd.getOrder().setTandem(Long.parseLong(digitsStr));
    }

    protected KVSDisplay[] getKvs() {
        return this.kvs;
    }

    /**
     * Returns the '|'-separated ids of the current displays, skipping null slots. After
     * enableMirror the array is empty, and so is the result.
     */
    public String getKvsIds() {
        if (this.kvs == null) {
            return "";
        }

        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < this.kvs.length; i++) {
            if (this.kvs[i] != null) {

                if (ids.length() != 0)
                    ids.append('|');
                ids.append(this.kvs[i].getKvsID());
            }
        }

        return ids.toString();
    }

    /**
     * A key whose current value is null counts as not requested and is left untouched.
     */
    protected static void addPropertyIfCan(boolean all, ProductionCmd cmd, String key, String value) {
        if (all) {
            cmd.setParameter(key, value);
            return;
        }
        if ((String) cmd.getParameter(key) != null) {
            cmd.setParameter(key, value);
        }
    }

    /**
     * Runs on each tick. Expired excess in the global repository becomes a waste order that is
     * printed on the grill printer, and then auto grill is checked. The repository map goes back
     * on the command only when a waste order was produced.
     */
    protected void processTickCmd(ProductionCmd cmd) {
        Order waste = ExcessItem.createWasteOrder(getGlobalRepository());
        if (waste != null) {
            // The waste command is addressed from this queue to itself as command 21 and goes only
            // to the grill printer.
            ProductionCmd.Header wasteHeader = new ProductionCmd.Header(1, 21, this.serviceId, this.serviceId, new Date(), 0, new Date());
            waste.routeOrder(getServiceId(), getQueueShortName(), getRoutingType(), getServiceId());
            ProductionCmd wasteCmd = new ProductionCmd(wasteHeader, waste, null);
            printWasteOnGrillPrinter(wasteCmd);
            cmd.setGlobalRepository(this.globalRepository);
        }

        processAutoGrillTickCmd();
    }

    /**
     * For each auto-grill key whose excess map makes the grill printer report something, submits
     * command 46 carrying a blank order with that key and the store id parsed from the store
     * profile. Requires a grill printer that can persist auto grill.
     */
    protected void processAutoGrillTickCmd() {
        if (this.grill == null || !this.grill.canPersistAutoGrill()) {
            return;
        }

        Map autoGrillRep = getAutoGrillRepository();

        for (Iterator<String> iterator = autoGrillRep.keySet().iterator(); iterator.hasNext(); ) {
            String key = iterator.next();
            Map queueExcess = (Map) autoGrillRep.get(key);
            if (this.grill.checkAutoGrill(queueExcess).size() > 0) {

                ProductionCmd.Header processHeader = new ProductionCmd.Header(-1, 46, this.serviceId, this.serviceId, ProductionProcessor.getInstance().getBusinessDay(), -1, null);

                Order autoGrillOrder = new Order(Integer.parseInt(StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId()), 0, 0, 0, -1, 0, 0, 0, false, SystemHelper.ZERO, SystemHelper.ZERO, 0);
                autoGrillOrder.setOrderKey(key);

                ProductionCmd autoGrillCmd = new ProductionCmd(processHeader, autoGrillOrder, null);
                try {
                    ProductionProcessor.getInstance().processCmd(autoGrillCmd, false);
                } catch (ProductionProcessor.ProductionProcessorException ex) {
                    LOG.error(ex);
                } catch (InterruptedException ie) {
                    LOG.error(ie);
                }
            }
        }
    }

    /**
     * Acts on commands 1, 99 or 6 when the order's previous state had bit 0x400 and its current
     * state does not. Only the time part of the tandem is replaced with the next sequence; if the
     * sequence read fails, the tandem stays and a warning is logged.
     */
    protected void handleBumpOnTotal(ProductionCmd cmd) {
        if ((cmd.isCommand(1) || cmd.isCommand(99) || cmd.isCommand(6)) && (cmd.getOrder().getLastState() & 0x400) > 0 && (cmd.getOrder().getOrderState() & 0x400) == 0)
            try {
                long tandemSeq = retrieveNextTandemSeq(this.serviceId);
                cmd.getOrder().setTandem(Order.replaceTandemTime(cmd.getOrder().getTandem(), tandemSeq));
            } catch (RecoverableException e) {
                LOG.warn(strs[0] + cmd.getOrder().getOrderKey(), e);
            }
    }

    /**
     * Decides whether renumbering from tandem to queueTandem jumps over another order. It applies
     * only when paid-in-front or store-in-front is on and tandem is larger. It reads this queue's
     * orders not in state 1024, skips the same major and any the filter would not display, and
     * returns true if one lies strictly between. For example, 50 to 40 with another order at 45
     * gives true. Read failures return false.
     */
    protected boolean mustSwap(long tandem, long queueTandem, ProductionCmd cmd) {
        if (tandem <= queueTandem) {
            return false;
        }
        if (cmd != null && (this.paidInFront || isStoreInFrontEnabled())) {
            IPersistenceRead persistenceReader = ProductionProcessor.getInstance().getPersistenceReader();

            QueueInfo[] orders = null;
            boolean isRouted = cmd.getHeader().isRouted();

            try {
                if (isRouted) {
                    orders = persistenceReader.retrieveRoutedInfoExceptStatus(getServiceId(), 1024);
                } else {
                    orders = persistenceReader.retrieveInfoExceptStatus(getServiceId(), 1024);
                }
            } catch (Exception e) {
                LOG.warn(strs[39], e);
                return false;
            }
            if (orders == null) {
                return false;
            }
            Order orderCmd = cmd.getOrder();
            for (int i = 0; i < orders.length; i++) {
                if (orders[i] != null && orders[i].getMajor() != orderCmd.getMajor()) {

                    ProductionCmd tempCmd = null;
                    try {
                        if (isRouted) {
                            tempCmd = persistenceReader.retrieveRoutedCmd(orders[i].getSeqNo(), orders[i].getDest());
                        } else {
                            tempCmd = persistenceReader.retrieveStoredCmd(orders[i].getSeqNo());
                        }
                        if (!getFilter().canSendToKvs(tempCmd)) {
                            continue;
                        }
                    } catch (RecoverableException e) {
                        LOG.warn(strs[39], e);
                        return false;
                    }

                    if (orders[i].getTandem() < tandem && orders[i].getTandem() > queueTandem) {
                        return true;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Numbers the main order first and then each sub-order under impersonation. Display commands
     * keep their numbers.
     */
    protected final void handleTandemNumbering(ProductionCmd cmd) {
        if (cmd.isKvsCommand()) {
            return;
        }
        handleTandemNumberingImpl(cmd);
        for (Iterator<Snapshot> iterator = cmd.getSubOrders().iterator(); iterator.hasNext(); ) {
            Snapshot snapshot = iterator.next();
            SubOrderImpersonation soi = SubOrderImpersonation.impersonateSuborder(cmd.getOrder(), snapshot, null);
            handleTandemNumberingImpl(cmd);
            soi.restoreSuborderImpersonation();
        }
    }

    /**
     * Applies one numbering rule, first match wins: paid in front, then inserted or modified in
     * front, then store in front, then a forced renumber through strs[60], and finally in-progress
     * numbering. Each of the first two rules is passed over when the tandem already has its type
     * (5 for paid; 5 or 6 for inserted), which lets later rules run. The impersonation is undone
     * in finally.
     */
    private final void handleTandemNumberingImpl(ProductionCmd cmd) {
        if (cmd.isKvsCommand()) {
            return;
        }

        try {
            cmd.impersonateSuborder();

            Order orderCmd = cmd.getOrder();

            // An order counts as paid for command 7, for hasState(8320), or for a major order
            // (minor 0) with state 2048.
            if (this.paidInFront && (cmd.isCommand(7) || (orderCmd != null && orderCmd.hasState(8320)) || (orderCmd != null && orderCmd.hasState(2048) && orderCmd.getMinor() == 0))) {
                if (Order.extractTandemType(orderCmd.getTandem()) != 5) {

                    handlePaidTandem(cmd);

                    return;
                }
            }

            if ((this.insertedInFront && orderCmd.isInsertedOrder()) || (this.modifiedInFront && isModified(orderCmd))) {
                if (Order.extractTandemType(orderCmd.getTandem()) != 6 && Order.extractTandemType(orderCmd.getTandem()) != 5) {

                    handleInsertedTandem(cmd);

                    return;
                }
            }

            // Store in front applies to command 2 or to orders with state 8256, but not once
            // track-sale state 16 is set.
            if (isStoreInFrontEnabled() && (cmd.isCommand(2) || (orderCmd != null && orderCmd.hasState(8256))) && orderCmd
                .hasntTrackSaleState(16)) {
                handleStoreTandem(cmd);

                return;
            }
            if (strs[20].equals(cmd.getParameter(strs[60]))) {
                replaceTandemFromNext(cmd);

                return;
            }
            handleInProgressTandem(cmd);
        } finally {
            cmd.restoreSuborderImpersonation();
        }
    }

    /**
     * Keeps the rest of the tandem and puts the next sequence in as its time part. On failure the
     * old number stays and a warning is logged.
     */
    private void replaceTandemFromNext(ProductionCmd cmd) {
        try {
            long nextTandemSeq = retrieveNextTandemSeq(this.serviceId);
            long oldTandem = cmd.getOrder().getTandem();
            cmd.getOrder().setTandem(Order.replaceTandemTime(cmd.getOrder().getTandem(), nextTandemSeq));
            LOG.debug("" + getServiceId() + strs[115] + cmd
                .getOrder().getOrderKey() + strs[70] + cmd
                .getOrder().getMajor() + strs[71] + oldTandem + strs[72] + cmd
                .getOrder().getTandem());
        } catch (RecoverableException e) {
            LOG.warn(strs[116] + cmd
                .getOrder().getOrderKey(), e);
        }
    }

    /**
     * An order counts as modified only when it has track-sale state 263168 and at least one item
     * still has quantity to produce.
     */
    protected boolean isModified(Order order) {
        if (order.hasntTrackSaleState(263168)) {
            return false;
        }

        for (Order.Item item : (List<Order.Item>) order.getItems()) {
            if (item.calculateQtyToProduce() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a tandem of the given type from a known sequence and the order's minor number, with a
     * fixed 9 as the second argument.
     */
    protected final void updateOrderTandemNumber(ProductionCmd cmd, int orderTandemType, long tandemQueue) {
        long tandemSequence = tandemQueue;
        long previousTandem = cmd.getOrder().getTandem();
        tandemSequence = Order.computeTandem(orderTandemType, 9L, tandemSequence, cmd.getOrder().getMinor());
        LOG.debug("" + getServiceId() + strs[73] + cmd
            .getOrder().getOrderKey() + strs[70] + cmd
            .getOrder().getMajor() + strs[71] + previousTandem + strs[72] + tandemSequence);

        cmd.getOrder().setTandem(tandemSequence);
    }

    /**
     * Same as the three-argument form, but fetches the next sequence itself. Type -1 keeps the
     * current tandem, and a failed sequence read numbers from 0.
     */
    protected final void updateOrderTandemNumber(ProductionCmd cmd, int orderTandemType) {
        if (orderTandemType == -1) {
            return;
        }
        long queueTandem = -1L;
        try {
            queueTandem = retrieveNextTandemSeq(this.serviceId);
        } catch (RecoverableException e) {
            queueTandem = 0L;
            LOG.debug(strs[109]);
        }
        long tandemSequence = queueTandem;
        long previousTandem = cmd.getOrder().getTandem();
        tandemSequence = Order.computeTandem(orderTandemType, 9L, tandemSequence, cmd.getOrder().getMinor());
        LOG.debug("" + getServiceId() + strs[73] + cmd
            .getOrder().getOrderKey() + strs[70] + cmd
            .getOrder().getMajor() + strs[71] + previousTandem + strs[72] + tandemSequence);

        cmd.getOrder().setTandem(tandemSequence);
    }

    /**
     * Only command 0, or an order without a tandem, gets a number. A minor order reuses its
     * major's tandem with its own minor when retrieveTandemOfMajorOrder finds one. That method
     * returns -1 in this class, so here every such order gets a new type-9 number.
     */
    protected void handleInProgressTandem(ProductionCmd cmd) {
        if (cmd.getHeader().getCommand() != 0 && cmd
            .getOrder().getTandem() > 0L) {
            return;
        }

        int orderTtype = 9;
        if (cmd.getOrder().getMinor() > 0) {
            long majorTandem = retrieveTandemOfMajorOrder(cmd);
            if (majorTandem != -1L) {
                long tandemSequence = Order.replaceTandemMinor(majorTandem, cmd.getOrder().getMinor());
                cmd.getOrder().setTandem(tandemSequence);
                orderTtype = -1;
            }
        }

        updateOrderTandemNumber(cmd, orderTtype);
    }

    /**
     * Returns false only for command 99 when the tandem already has this type and the sent-to-KVS
     * status is not -1. Every other case may renumber.
     */
    public boolean canUpdateTandem(ProductionCmd cmd, int tandem) {
        boolean canUpdate = (Order.extractTandemType(cmd.getOrder().getTandem()) != tandem);
        canUpdate = (canUpdate || cmd.getHeader().getCommand() != 99 || cmd.getOrder().getSentToKVSStatus() == -1);

        return canUpdate;
    }

    /**
     * Renumbers as type 5 and gives the other minors of the same major the new number, storing
     * them as affected commands. If the jump passes another order, the minors and then the order
     * are flagged to swap. Flagging stops, before the order itself, at the first minor carrying
     * the strs[60] flag.
     */
    protected void handlePaidTandem(ProductionCmd cmd) {
        if (!canUpdateTandem(cmd, 5)) {
            return;
        }
        long previousTandem = cmd.getOrder().getTandem();
        updateOrderTandemNumber(cmd, 5);
        long updatedTandem = cmd.getOrder().getTandem();

        List minorOrders = getAffectedMinorOrdersTandem(cmd);
        cmd.setAffectedCmds(minorOrders);
        if (mustSwap(previousTandem, updatedTandem, cmd)) {
            for (Iterator<ProductionCmd> iterator = minorOrders.iterator(); iterator.hasNext(); ) {
                ProductionCmd affectedCmd = iterator.next();
                if (strs[20].equals(affectedCmd.getParameter(strs[60]))) {
                    return;
                }
                affectedCmd.getOrder().setSwapOrder();
            }
            cmd.getOrder().setSwapOrder();
        }
    }

    /**
     * Collects the commands of other majors whose tandem has type 8 and is numbered after this
     * order, flagging each to swap. On an error, whatever was gathered so far is returned.
     */
    protected List getAffectedSwapOrders(ProductionCmd cmd) {
        List swapOrders = new ArrayList();
        try {
            QueueInfo[] info = ProductionProcessor.getInstance().getPersistenceReader().retrieveInfoExceptStatus(getServiceId(), 1024);
            for (int i = 0; i < info.length; i++) {
                if (Order.extractTandemType(info[i].getTandem()) == 8 &&
                    info[i].getMajor() != cmd.getOrder().getMajor()) {
                    if (info[i].getTandem() > cmd.getOrder().getTandem()) {
                        ProductionCmd swapCmd = retrieveCmd(info[i].getSeqNo());
                        swapCmd.getOrder().setSwapOrder();
                        swapOrders.add(swapCmd);
                    }
                }
            }
        } catch (Exception e) {
            LOG.warn(strs[99], e);
        }
        return swapOrders;
    }

    /**
     * Renumbers as type 8 unless the order has track-sale state 16 or its major base order has
     * track-sale state 128. Without auto tandem, the other minors follow the new number and later
     * store-in-front orders are added for swapping. With auto tandem, the order copies the base
     * order's tandem instead.
     */
    protected void handleStoreTandem(ProductionCmd cmd) {
        if (!canUpdateTandem(cmd, 8)) {
            return;
        }
        long previousTandem = cmd.getOrder().getTandem();

        ProductionCmd baseCmd = retrieveMajorBaseCmd(cmd);
        if (cmd.getOrder().hasTrackSaleState(16) || (baseCmd != null && baseCmd
            .getOrder() != null && baseCmd.getOrder().hasTrackSaleState(128))) {
            return;
        }

        List globalSwapOrders = new ArrayList();

        updateOrderTandemNumber(cmd, 8);
        long updatedTandem = cmd.getOrder().getTandem();

        List minorOrders = null;
        if (isAutoTandemEnabled()) {
            // This path reads the base order's tandem, so it depends on retrieveMajorBaseCmd
            // having found the minor-0 order.
            minorOrders = getAffectedMinorOrders(cmd, baseCmd.getOrder().getTandem());
            cmd.getOrder().setTandem(Order.replaceTandemMinor(baseCmd.getOrder().getTandem(), cmd.getOrder().getMinor()));
        } else {
            minorOrders = getAffectedMinorOrdersTandem(cmd);
            globalSwapOrders = getAffectedSwapOrders(cmd);
        }

        // Only the order itself is flagged here; the minors are not.
        if (mustSwap(previousTandem, updatedTandem, cmd)) {

            cmd.getOrder().setSwapOrder();
        }

        for (Iterator iterator = globalSwapOrders.iterator(); iterator.hasNext(); ) {
            Object swapCmd = iterator.next();
            minorOrders.add(swapCmd);
        }

        cmd.setAffectedCmds(minorOrders);
    }

    /**
     * Renumbers as type 6 unless canUpdateTandem rejects type 6 or type 5. The queue's non-served
     * routed commands that still have their initial snapshot, except this order, also become type
     * 6. Then the entry at index countQueueCmds is renumbered as well if its tandem type is above
     * 6. On a persistence error, the affected list holds only what was gathered, or is null if the
     * first read failed.
     */
    protected void handleInsertedTandem(ProductionCmd cmd) {
        if (!canUpdateTandem(cmd, 6) || !canUpdateTandem(cmd, 5)) {
            return;
        }

        String keyCmd = cmd.getOrder().getOrderKey();
        IPersistenceRead persistenceReader = ProductionProcessor.getInstance().getPersistenceReader();

        List swapCmd = null;
        try {
            QueueInfo[] cmds = persistenceReader.retrieveRoutedInfoNonServed(this.serviceId);
            swapCmd = new LinkedList();
            int countQueueCmds = 0;
            for (int i = 0; i < cmds.length; i++) {
                ProductionCmd otherCmd = persistenceReader.retrieveRoutedCmd(cmds[i].getSeqNo(), this.serviceId);
                if (otherCmd.hasInitSnapshot()) {

                    if (!otherCmd.getOrder().getOrderKey().equals(keyCmd)) {
                        updateOrderTandemNumber(otherCmd, 6);
                        swapCmd.add(otherCmd);
                    }
                    countQueueCmds++;
                }
            }
            // The index used is countQueueCmds, so this depends on the commands with an initial
            // snapshot coming first in the array. For example, with 5 entries of which 2
            // qualified, entry 2 is checked.
            if (((countQueueCmds > 0 && countQueueCmds < cmds.length) || (countQueueCmds == 0 && cmds.length > 0))
                    && Order.extractTandemType(cmds[countQueueCmds].getTandem()) > 6) {
                ProductionCmd otherCmd = persistenceReader.retrieveRoutedCmd(cmds[countQueueCmds].getSeqNo(), this.serviceId);
                if (!otherCmd.getOrder().getOrderKey().equals(keyCmd)) {
                    updateOrderTandemNumber(otherCmd, 6);
                    swapCmd.add(otherCmd);
                }
            }
        } catch (RecoverableException e) {
            LOG.warn(strs[17] + getQueueName());
        }

        updateOrderTandemNumber(cmd, 6);
        cmd.setAffectedCmds(swapCmd);
    }

    /**
     * Looks up the same major's commands in the originating queue for a routed command, or in the
     * destination otherwise, and returns the one with minor 0. Returns null when there is none or
     * on error.
     */
    private ProductionCmd retrieveMajorBaseCmd(ProductionCmd cmd) {
        ProductionCmd majorBaseCmd = null;
        IPersistenceRead persistenceReader = ProductionProcessor.getInstance().getPersistenceReader();
        int orderMajor = cmd.getOrder().getMajor();
        try {
            String destination = (cmd.getHeader().isRouted()) ? cmd.getHeader().getOriginator() : cmd.getHeader().getDestination();
            QueueInfo[] cmds = persistenceReader.retrieveInfoByMajorAndQueue(orderMajor, destination);
            for (int i = 0; i < cmds.length; i++) {
                if (cmds[i].getMinor() == 0) {
                    return retrieveCmd(cmds[i].getSeqNo());
                }
            }
        } catch (RecoverableException e) {
            LOG.warn(strs[26] + cmd.getOrder().getOrderKey());
        }
        return majorBaseCmd;
    }

    protected final List getAffectedMinorOrdersTandem(ProductionCmd cmd) {
        return getAffectedMinorOrders(cmd, cmd.getOrder().getTandem());
    }

    /**
     * Every other minor of the same major gets minorTandem with its own minor number substituted,
     * and is returned for saving. Commands that cannot be read are skipped.
     */
    private List getAffectedMinorOrders(ProductionCmd cmd, long minorTandem) {
        int orderMajor = cmd.getOrder().getMajor();
        int orderMinor = cmd.getOrder().getMinor();
        IPersistenceRead persistenceReader = ProductionProcessor.getInstance().getPersistenceReader();
        List rCmds = new LinkedList();
        try {
            String destination = (cmd.getHeader().isRouted()) ? cmd.getHeader().getOriginator() : cmd.getHeader().getDestination();
            QueueInfo[] orders = persistenceReader.retrieveInfoByMajorAndQueue(orderMajor, destination);
            for (int i = 0; i < orders.length; i++) {
                if (orders[i].getMinor() != orderMinor) {

                    ProductionCmd rCmd = retrieveCmd(orders[i].getSeqNo());

                    if (rCmd != null) {
                        rCmd.getOrder().setTandem(Order.replaceTandemMinor(minorTandem, orders[i].getMinor()));
                        rCmds.add(rCmd);
                    }
                }
            }
        } catch (RecoverableException e) {
            LOG.warn(strs[26] + cmd.getOrder().getOrderKey());
        }
        return rCmds;
    }

    protected ProductionCmd retrieveCmd(int seqNo) {
        try {
            return ProductionProcessor.getInstance().getPersistenceReader().retrieveRoutedCmd(seqNo, getServiceId());
        } catch (RecoverableException e) {
            LOG.error(strs[61], e);
            return null;
        }
    }

    /**
     * Errors return an empty array, so callers can loop without null checks.
     */
    public QueueInfo[] retrieveQueueInfoExcept(int persStatus) {
        try {
            return ProductionProcessor.getInstance().getPersistenceReader().retrieveRoutedInfoExceptStatus(getServiceId(), persStatus);
        } catch (RecoverableException e) {
            LOG.error(strs[38], e);
            return new QueueInfo[0];
        }
    }

    /**
     * Errors are swallowed and return null.
     */
    protected final QueueInfo retrieveStoredInfo(int seqNo) {
        try {
            return ProductionProcessor.getInstance().getPersistenceReader().retrieveOrderInfo(seqNo);
        } catch (RecoverableException e) {
            return null;
        }
    }

    /**
     * Subclasses can supply the major order's tandem. -1 means none and makes
     * handleInProgressTandem number the order itself.
     */
    protected long retrieveTandemOfMajorOrder(ProductionCmd cmd) {
        return -1L;
    }

    public void updateStatistics(ProductionCmd cmd) {
        getStatistic().update(cmd);
    }

    /**
     * Creates the statistic lazily when updateStatistics or requestSOS runs before onInitialize
     * has built it.
     */
    public ProductionStatistic getStatistic() {
        if (this.statistic == null)
            this.statistic = createProductionStatistic();
        return this.statistic;
    }

    /**
     * The statistic's decomposition flag is on for DECOMPOSE_ALL and DECOMPOSE_ONLY_VM. Each new
     * statistic is also handed to SosProcessor.
     */
    protected ProductionStatistic createProductionStatistic() {
        boolean crds = (this.decomposeVM == 1 || this.decomposeVM == 2);
        ProductionStatistic sStatistic = new ProductionStatistic(this.serviceId, this.autoBumpTime, crds);
        SosProcessor.getInstance().setProductionStatistic(sStatistic);
        return sStatistic;
    }

    public void requestSOS(ProductionCmd cmd, String businessDay) throws RecoverableException {
        requestSOS(cmd, false, businessDay);
    }

    /**
     * An empty strs[95] asks for the detailed XML, which the statistic writes itself. Otherwise,
     * strs[96] equal to strs[20] asks for a report that covers the sublanes under this queue's
     * short name, and anything else asks for this queue alone. The result goes back under
     * strs[94].
     */
    public void requestSOS(ProductionCmd cmd, boolean isDTQueue, String businessDay) throws RecoverableException {
        ProductionStatistic sStatistic = getStatistic();

        assertSubLanes();

        if ("".equals(cmd.getParameter(strs[95]))) {
            this.statistic.createSosDetailedXml(cmd, businessDay);

            return;
        }
        int pType = GlobalSegment.getSOSOrderType(cmd);
        String unit = (String) cmd.getParameter(strs[97]);
        String xmlSOS = null;
        if (strs[20].equals(cmd.getParameter(strs[96]))) {
            xmlSOS = sStatistic.createSosXml(cmd.getHeader().getBusinessDay(), this.subLane, this.queueShortName, isDTQueue, unit, businessDay, getServiceId(), pType);
        } else {
            xmlSOS = sStatistic.createSosXml(cmd.getHeader().getBusinessDay(), null, "", false, unit, businessDay, getServiceId(), pType);
        }
        cmd.setParameter(strs[94], xmlSOS);
    }

    /**
     * Orders in state 4096 are skipped. Command 12 either starts delivery (strs[57]) or, without
     * track-sale state 4194304, delivers as produced after the waste delay. Display commands and
     * transaction kinds 1 and 2 stop before matching. Otherwise the block list is reset and items
     * are matched against excess. If units remain to produce, or nothing is blocked or initial and
     * the order is not in 1024, the order goes to state 0 and its start is marked. Otherwise it
     * goes to 1024 unless state 262144 is set.
     */
    protected final int checkGlobalRepository(ProductionCmd cmd) {
        // Loads the repository before any path below, because consumeExcess reads the field
        // directly.
        getGlobalRepository();
        Order order = cmd.getOrder();

        if (order != null && order.hasState(4096)) {
            return 0;
        }

        if (cmd.isCommand(12)) {

            if (strs[20].equals(cmd.getParameter(strs[57]))) {
                order.deliverInitiated(0L);
                return 0;
            }
            if (!cmd.getOrder().hasntTrackSaleState(4194304)) {
                return 0;
            }
            order.deliverProduced(this.wasteDelayMillis);
            return 0;
        }

        if (cmd.isKvsCommand()) {
            return 0;
        }

        int transKind = order.getTransactionKind();

        if (transKind == 1 || transKind == 2) {
            return 0;
        }

        order.resetBlockList();

        int modifiedItems = refreshItems(cmd, order.getItems());
        // For example, an item of quantity 2 with nothing taken from excess adds 2, so the order
        // enters production. If both units came from excess, the count is 0, and with blocked
        // entries present the order moves to 1024.
        if (modifiedItems > 0 || (order
            .getLocalBlockList().size() == 0 && order
            .getLocalInitList().size() == 0 && order
            .hasntState(1024))) {

            if (order.hasntTrackSaleState(4194304)) {
                cmd.updateProductionState(0);

                if (cmd.getOrder().getHideMobileDTStatus() == 0 || cmd.getOrder().hasHideMobileDTStatus(3)) {
                    order.markProductionStartTime();
                }
                for (Iterator<Snapshot> iterator = cmd.getSubOrders().iterator(); iterator.hasNext(); ) {
                    Snapshot snapshot = iterator.next();
                    snapshot.markProductionStartTime();
                }
            }
        } else if (order.hasntState(262144)) {
            cmd.updateProductionState(1024);
        }

        // Commands 7 and 8, and orders with bit 0x800, pass the global repository to
        // releaseToGlobalBlockList.
        if (cmd.isCommand(7) || cmd
            .getHeader().getCommand() == 8 || (order != null && (order
            .getOrderState() & 0x800) > 0)) {
            cmd.releaseToGlobalBlockList(this.globalRepository);
        }

        return modifiedItems;
    }

    /**
     * Loaded from persistence on the first call and cached. An error or a null result falls back
     * to an empty map, so callers never get null.
     */
    private Map getGlobalRepository() {
        if (this.globalRepository == null) {
            try {
                this.globalRepository = ProductionProcessor.getInstance().getPersistenceReader().retrieveRepository(this.serviceId, strs[110]);
            } catch (RecoverableException e) {
                LOG.warn(strs[111] + this.serviceId, e);
            }
            if (this.globalRepository == null) {
                this.globalRepository = new LinkedHashMap(5);
            }
        }
        return this.globalRepository;
    }

    /**
     * Uses the same lazy loading as getGlobalRepository, for the auto-grill map.
     */
    private Map getAutoGrillRepository() {
        if (this.autoGrillRepository == null) {
            try {
                this.autoGrillRepository = ProductionProcessor.getInstance().getPersistenceReader().retrieveRepository(this.serviceId, strs[86]);
            } catch (RecoverableException e) {
                LOG.warn(strs[87] + this.serviceId, e);
            }
            if (this.autoGrillRepository == null) {
                this.autoGrillRepository = new LinkedHashMap(5);
            }
        }
        return this.autoGrillRepository;
    }

    /**
     * Walks the item tree depth first and returns the quantity not covered by excess. Items of
     * product class 3 or 4, of type 0 or 4, or sold by promotion are not matched themselves, but
     * their components are.
     */
    protected int refreshItems(ProductionCmd cmd, List items) {
        int modifications = 0;

        assertSubLanes();

        for (Iterator<Order.Component> iterator = items.iterator(); iterator.hasNext(); ) {
            Order.Component item = iterator.next();

            if (item.getProduct().getProductClass() == 3 || item
                .getProduct().getProductClass() == 4 || item
                .getType() == 0 || item
                .getType() == 4 || item
                .getSoldByPromotion() != 0) {
                modifications += refreshItems(cmd, item.getComponents());

                continue;
            }
            modifications = refreshItem(cmd, modifications, item);
            modifications += refreshItems(cmd, item.getComponents());
        }

        return modifications;
    }

    /**
     * quantity - delta is the part still to produce. For example, 3 ordered, 1 voided and 1 taken
     * from excess adds 2 - 1 = 1. Printed grill quantities are counted first so
     * calculateQtyToGrill can subtract them.
     */
    protected int refreshItem(ProductionCmd cmd, int modifications, Order.Component item) {
        int quantity = item.getQty() - item.getQtyVoided();

        getAlreadyPrintedGrill(cmd, item, quantity);

        int delta = consumeExcess(cmd, item, quantity);

        modifications += quantity - delta;
        return modifications;
    }

    /**
     * Takes excess until the net quantity is covered. It looks first at entries already reserved
     * in the order's local block list, then at this queue's global repository, then at each
     * sublane's repository in order. Excess newly taken from a repository is recorded as
     * routed-item waste and reserved in the local block list. Each match adds to produced and to
     * its used count, and the total becomes the item's produced quantity.
     */
    private int consumeExcess(ProductionCmd cmd, Order.Component item, int quantity) {
        int produced = 0;

        while (quantity - produced > 0) {

            ExcessItem excess = ExcessItem.getExcessItem(cmd.getOrder().getLocalBlockList(), item, quantity, true, true);

            if (excess == null) {
                excess = ExcessItem.getExcessItem(this.globalRepository, item, quantity, false, true);

                // Sublane repositories are read straight from their fields, so a sublane's map is
                // searched only once that area has loaded it.
                for (int i = 0; i < this.subLane.length && excess == null; i++) {
                    if (this.subLane[i] != null) {
                        excess = ExcessItem.getExcessItem(this.subLane[i].globalRepository, item, quantity, false, true);
                    }
                }

                if (excess == null) {
                    break;
                }
                RoutedItemWasteInfo routedItemWasteInfo = new RoutedItemWasteInfo(excess.getQuantity(), (Order.Item) item, cmd.getOrder().getOrderKey(),
                        ((Order.Item) item).getRtmMainComponentQuantityMap(excess.getQuantity()));
                RoutedItemWasteInfoRepository.getInstance().getRoutedItemWasteInfo().add(routedItemWasteInfo);
                cmd.setGlobalRepository(this.globalRepository);
                cmd.getOrder().addToLocalBlockList(excess);
            }

            produced += excess.getQuantity();

            excess.setUsedQty(excess.getUsedQty() + excess.getQuantity());
        }

        item.setQtyProduced(produced);

        return produced;
    }

    /**
     * Counts how much of the item the order's local grill list already covers and stores it as the
     * grill-produced quantity. Orders in state 2048 keep their previous value.
     */
    protected void getAlreadyPrintedGrill(ProductionCmd cmd, Order.Component item, int quantity) {
        if (cmd.getOrder().hasState(2048)) {
            return;
        }

        int printed = 0;

        while (quantity - printed > 0) {

            ExcessItem excess = ExcessItem.getExcessItem(cmd.getOrder().getLocalGrillList(), item, quantity, true, false);
            if (excess == null) {
                break;
            }
            printed += excess.getQuantity();
            excess.setUsedQty(excess.getUsedQty() + excess.getQuantity());
        }

        item.setQtyGrillProduced(printed);
    }

    /**
     * Runs a display-originated command under sub-order impersonation, which finally undoes. With
     * global timing on, the start and end times are recorded in
     * ProductionProcessor.globalServeTimes.
     */
    protected void processKvsCommand(ProductionCmd cmd) {
        long kvsTime = System.currentTimeMillis();
        cmd.impersonateSuborder();
        try {
            switch (cmd.getHeader().getCommand()) {
                case 12:
                    handleBumpServe(cmd);
                    break;

                case 13:
                    handleDualBumpCommand(cmd);
                    break;

                case 15:
                    // Command 15 toggles bit 0x200 of the order state, unless the order is already
                    // in state 1024.
                    if (cmd.getOrder().hasntState(1024)) {
                        cmd.updateProductionState(cmd.getOrder().getOrderState() ^ 0x200);
                    }
                    break;

                case 18:
                    processBumpStatus(cmd);
                    break;

                case 20:
                case 25:
                    buildAreasXml(cmd, true);
                    break;
            }

            if (ProductionProcessor.isGlobal) {
                ProductionProcessor.globalServeTimes.put(strs[1], new Long(kvsTime));
                ProductionProcessor.globalServeTimes.put(strs[2], new Long(System.currentTimeMillis()));
            }
        } finally {
            cmd.restoreSuborderImpersonation();
        }
    }

    /**
     * Applies the open or close request in strs[19]. When allowed, it updates availability,
     * reroutes non-served orders when closing with strs[103] set, rebuilds the lane XML, and
     * records this lane and its sublanes once in strs[104]. Then closing a lane that has a mirror
     * hands its displays over, and opening a lane that shows mirrored displays gives them back.
     * The status return is 2 if the change was accepted, else 0.
     */
    private void processBumpStatus(ProductionCmd cmd) {
        boolean available = cmd.getParameter(strs[19]).equals(strs[20]);
        String nonServedStr = (String) cmd.getParameter(strs[103]);
        int handling = 0;

        if (canChangeStatus(available)) {
            this.available = available;
            if (!this.available && strs[20].equals(nonServedStr)) {
                reRouteNonServed();
            }
            handling = 2;
            buildAreasXml(cmd, true);
            LOG.info(getServiceId() + " " + this.queueName + strs[102] + ((available) ? strs[100] : strs[101]));

            StringBuffer unlockedLanes = (StringBuffer) cmd.getParameter(strs[104]);
            if (unlockedLanes == null) {
                unlockedLanes = new StringBuffer();
            }
            if (unlockedLanes.indexOf(getServiceId()) < 0) {
                unlockedLanes.append(getServiceId()).append("").append(getSubLanes());
                cmd.setParameter(strs[104], unlockedLanes);
            }
        }

        boolean isMirror = false;
        // The lane counts as mirroring if any current display came from another area.
        for (int i = 0; i < this.kvs.length; i++) {
            if (this.kvs[i].isMirror()) {
                isMirror = true;
                break;
            }
        }
        if (this.mirror != null || isMirror) {
            // For a closing request, canChangeStatus gives the same answer as above, since it does
            // not read the availability just set.
            if (this.mirror != null && !available && canChangeStatus(available)) {
                enableMirror(cmd);
            }
            if (available && isMirror) {
                disableMirror(cmd);
            }
        }
        cmd.getHeader().setStatusReturn(handling);
    }

    /**
     * With dual bump, both the order state and the snapshot state gain bit 524288 when strs[57]
     * equals strs[20], otherwise bit 131072. Without dual bump, the state is set to 131072
     * outright.
     */
    private void handleDualBumpCommand(ProductionCmd cmd) {
        if (cmd.getOrder() == null) {
            return;
        }

        if (ProductionProcessor.getInstance().isDualBumpEnabled()) {
            int state = cmd.getOrder().getOrderState();
            int supNewState = (cmd.getParameter(strs[57]) != null && cmd.getParameter(strs[57]).equals(strs[20])) ? 524288 : 131072;

            cmd.updateProductionState(state | supNewState);
            cmd.updateSnapshot(state | supNewState);
            return;
        }
        cmd.updateProductionState(131072);
    }

    /**
     * Sets the served state: 262144 when strs[57] equals strs[20] and the order lacks bit 0x400,
     * otherwise 1024, keeping bit 0x100000 from the old state. Under dual bump the snapshots
     * follow, and every notify queue gets a copy.
     */
    protected void handleBumpServe(ProductionCmd cmd) {
        int newState = ((strs[20].equals(cmd.getParameter(strs[57])) && (cmd.getOrder().getOrderState() & 0x400) <= 0)) ? 262144 : 1024;

        newState |= cmd.getOrder().getOrderState() & 0x100000;

        cmd.updateProductionState(newState);

        if (ProductionProcessor.getInstance().isDualBumpEnabled()) {
            cmd.updateSnapshot(newState);
        }

        notifyQueues(cmd, 12);
    }

    /**
     * Sends each notify queue a new command that copies this command's parameters, carries a blank
     * order holding only the sequence number, and has strs[84] set. A failure is logged per queue
     * and does not stop the others. notifyQueueIds is set in onInitialize, so this must not run
     * before it.
     */
    public void notifyQueues(ProductionCmd cmd, int command) {
        ProductionCmd clonedCmd;
        int orderSeq = cmd.getOrder().getSeqNo();

        for (int i = 0; i < this.notifyQueueIds.length; i++) {

            Order notifyOrder = new Order(-1, -1, -1, -1, orderSeq, -1, -1, -1, false, null, null, -1);
            ProductionCmd.Header notifyHeader = new ProductionCmd.Header(-1, command, getServiceId(), this.notifyQueueIds[i], null, -1, null);
            clonedCmd = new ProductionCmd(notifyHeader, notifyOrder, null);
            clonedCmd.deepCopyParam(cmd);
            clonedCmd.setParameter(strs[84], strs[20]);
            try {
                ProductionProcessor.getInstance().processCmd(clonedCmd, false);
            } catch (ProductionProcessor.ProductionProcessorException e) {
                LOG.warn(strs[85] + this.notifyQueueIds[i] + strs[82], e);
            } catch (InterruptedException e) {
                LOG.warn(strs[83] + this.notifyQueueIds[i] + strs[82], e);
            }
        }
    }

    /**
     * Opening is always allowed. Closing needs an enabled volume and then either turn-off-kitchen
     * or at least one available sublane. For example, a lane whose two sublanes are both closed
     * cannot close, and a lane without sublanes can close only with turn-off-kitchen.
     */
    protected boolean canChangeStatus(boolean newAvailability) {
        if (newAvailability || isVolumeEnabled()) {
            if (newAvailability || this.turnOffKitchen)
                return true;
            assertSubLanes();
            boolean atLeastOneLaneMissing = false;

            for (int i = 0; i < this.subLane.length && !atLeastOneLaneMissing; i++) {
                if (this.subLane[i] != null) {
                    atLeastOneLaneMissing = this.subLane[i].isAvailable();
                    if (atLeastOneLaneMissing) {
                        return atLeastOneLaneMissing;
                    }
                }
            }
            return atLeastOneLaneMissing;
        }
        return false;
    }

    /**
     * Without a configuration the volume counts as enabled. Otherwise the current volume's entry
     * under strs[127] decides, defaulting to strs[20].
     */
    private boolean isVolumeEnabled() {
        if (this.service.getConfiguration() == null) {
            return true;
        }
        String volumeName = ProductionRouter.getInstance().getCurrentVolumeName();

        return strs[20].equals(this.service.getConfiguration().getParameter(strs[127], volumeName, strs[20]));
    }

    /**
     * Loads every non-served routed order of this queue into one command 31 and lets
     * ProductionRouter reroute it. Slots whose command cannot be read stay null in the array.
     */
    private void reRouteNonServed() {
        IPersistenceRead persistenceReader = ProductionProcessor.getInstance().getPersistenceReader();
        try {
            QueueInfo[] info = persistenceReader.retrieveRoutedInfoNonServed(this.serviceId);
            if (info.length > 0) {
                Order[] order = new Order[info.length];
                ProductionCmd.Header reRouteHeader = new ProductionCmd.Header(1, 31, this.serviceId, this.serviceId, ProductionProcessor.getInstance().getBusinessDay(), 0, new Date());
                for (int i = 0; i < info.length; i++) {
                    ProductionCmd cmd = persistenceReader.retrieveRoutedCmd(info[i].getSeqNo(), this.serviceId);
                    if (cmd != null) {
                        order[i] = cmd.getOrder();
                        order[i].resetBlockList();
                    }
                }
                ProductionCmd reRouteCmd = new ProductionCmd(reRouteHeader, order, null);
                ProductionRouter.getInstance().reRoute(reRouteCmd, this.serviceId);
            }
        } catch (RecoverableException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gates the whole order pipeline. Display commands pass, and the configured process option
     * must be met. Orders from a blocked POD are stopped unless track-sale bit 0x10 or 0x80 is
     * set.
     */
    public final boolean canPushAway(ProductionCmd cmd) {
        if (cmd.isKvsCommand()) {
            return true;
        }

        if (!checkOption(getEnableProcessIndex(), cmd)) {
            return false;
        }

        if (this.podBlockList == null || this.podBlockList.length <= 0) {
            return true;
        }

        int trackSaleStatus = cmd.getOrder().getTrackSaleStatus();
        if ((trackSaleStatus & 0x10) != 0 || (trackSaleStatus & 0x80) != 0) {
            return true;
        }

        int pod = cmd.getOrder().getPODType();

        for (int i = 0; i < this.podBlockList.length; i++) {
            if (pod == this.podBlockList[i]) {
                return false;
            }
        }
        return true;
    }

    protected int getEnableProcessIndex() {
        return this.processOption;
    }

    /**
     * Checks one row of IProductionArea.OPTIONS: the second entry is a status threshold, and the
     * third says whether that threshold is also a track-sale bit. Forced-display bit 0x2 and
     * threshold 0 pass; swap reason 6 passes thresholds 128 and 16; a matching track-sale bit
     * passes. Threshold 16 fails on any state bit in 0x67. Otherwise the state must reach the
     * threshold, e.g. 1024 meets 128.
     */
    public static boolean checkOption(int optionId, ProductionCmd cmd) {
        if ((cmd.getOrder().getForceKVSDisplay() & 0x2) == 2) {
            return true;
        }

        int statusParam = ((Integer) IProductionArea.OPTIONS[optionId][1]).intValue();
        boolean isTrackSale = ((Boolean) IProductionArea.OPTIONS[optionId][2]).booleanValue();
        int statusOrder = cmd.getOrder().getOrderState();

        if (statusParam == 128 || statusParam == 16) {
            Integer swapReason = (Integer) cmd.getParameter(strs[74]);

            if (swapReason != null && swapReason.intValue() == 6) {
                return true;
            }
        }

        if (statusParam == 0) {
            return true;
        }

        if (isTrackSale && (cmd.getOrder().getTrackSaleStatus() & statusParam) > 0) {
            return true;
        }

        if (statusParam == 16 && (statusOrder & 0x67) > 0) {
            return false;
        }

        if (statusOrder >= statusParam) {
            return true;
        }

        return false;
    }

    /**
     * Reads the next tandem sequence for the queue from persistence; errors propagate to the
     * caller.
     */
    public static long retrieveNextTandemSeq(String queueId) throws RecoverableException {
        return ProductionProcessor.getInstance().getPersistenceReader().retrieveNextTandemSeq(queueId);
    }

    /**
     * Transaction kinds 1 and 2 are never shown, command 73 always is, and other commands follow
     * shouldSendToKvs.
     */
    private boolean isSendable(ProductionCmd cmd) {
        if (cmd.isKvsCommand()) {
            return true;
        }

        int transKind = cmd.getOrder().getTransactionKind();
        if (transKind == 1 || transKind == 2) {
            return false;
        }
        if (cmd.getHeader().getCommand() == 73) {
            return true;
        }
        if (!cmd.shouldSendToKvs()) {
            return false;
        }
        return true;
    }

    /**
     * Prints the main order and then each sub-order under impersonation, marking grill delivery
     * after each print. Transaction kinds 1 and 2, and queues without a grill printer, skip
     * printing.
     */
    protected void sendToGrillPrinter(ProductionCmd cmd) {
        if (this.grill == null) {
            return;
        }

        int transKind = cmd.getOrder().getTransactionKind();
        if (transKind == 1 || transKind == 2) {
            return;
        }

        Map autoGrillRep = getAutoGrillRepository();
        this.grill.print(cmd, autoGrillRep);
        cmd.getOrder().deliverGrill();

        for (Iterator<Snapshot> iterator = cmd.getSubOrders().iterator(); iterator.hasNext(); ) {
            Snapshot snapshot = iterator.next();
            SubOrderImpersonation soi = SubOrderImpersonation.impersonateSuborder(cmd.getOrder(), snapshot, null);
            try {
                this.grill.print(cmd, autoGrillRep);
                cmd.getOrder().deliverGrill();
            } finally {
                soi.restoreSuborderImpersonation();
            }
        }
    }

    protected void printWasteOnGrillPrinter(ProductionCmd cmd) {
        if (this.grill == null) {
            return;
        }
        this.grill.printWaste(cmd);
    }

    /**
     * Delivers to the main displays, the ABS displays, the adaptors and, when the command is
     * flagged for it, the sublanes. Each step is timed, and the split is logged when the whole
     * call takes more than 200 ms.
     */
    protected void sendToKvs(ProductionCmd cmd) {
        long start = System.currentTimeMillis();
        long strKVS = start;
        long strABS = start;
        long strSUB = start;
        if (isSendable(cmd)) {
            for (int i = 0; i < this.kvs.length; i++) {
                int command = cmd.getHeader().getCommand();
                String sourceID = cmd.getHeader().getOriginator();

                // Command 20 with a non-empty originator, and command 11 with strs[129] equal to
                // strs[20], go only to the display that sent them. The dual-bump checks then
                // filter further.
                if ((command != 20 ||
                    cmd.getHeader().getOriginator().length() == 0 || this.kvs[i]
                    .getKvsID().equals(sourceID)) && (command != 11 ||
                    !strs[20].equals(cmd.getParameter(strs[129])) || this.kvs[i]
                    .getKvsID().equals(sourceID)) &&
                    checkDualBump(cmd, this.kvs[i]) &&
                    checkDualPointDoubleBump(cmd, this.kvs[i])) {

                    this.kvs[i].send(cmd);
                }
            }
            strKVS = System.currentTimeMillis();
            strABS = strKVS;
            strSUB = strKVS;
        }

        if (isAbsSendable(cmd)) {
            for (int i = 0; i < this.abs.length; i++) {
                this.abs[i].send(cmd);
            }
            strABS = System.currentTimeMillis();
            strSUB = strABS;
        }

        sendToAdaptors(cmd);

        String sendingSubLane = (String) cmd.getParameter(strs[45]);
        // buildAreasXml stores String.valueOf(sendToClient) under strs[45]. Each sublane rebuilds
        // with false before sending, which rewrites the shared flag to "false", so sublanes do not
        // pass the command on to their own sublanes.
        if (sendingSubLane != null && this.subLane != null && Boolean.valueOf(sendingSubLane).booleanValue()) {
            for (int i = 0; i < this.subLane.length; i++) {
                if (this.subLane[i] != null) {
                    this.subLane[i].buildAreasXml(cmd, false);
                    this.subLane[i].sendToKvs(cmd);
                }
            }
            strSUB = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - start > 200L) {
            LOG.debug(strs[130] + (strKVS - start) + strs[131] + (strABS - strKVS) + strs[128] + (strSUB - strABS));
        }
    }

    protected boolean checkDualBump(ProductionCmd cmd, KVSDisplay kvs) {
        int command = cmd.getHeader().getCommand();
        String sourceID = cmd.getHeader().getOriginator();

        long strDualBump = System.currentTimeMillis();
        boolean isDualBumpEnabled = ProductionProcessor.getInstance().isDualBumpEnabled();
        if (ProductionProcessor.isGlobal) {
            ProductionProcessor.globalServeTimes.put(strs[92], new Long(strDualBump));
            ProductionProcessor.globalServeTimes.put(strs[91], new Long(System.currentTimeMillis()));
        }

        // Command 11 with no order goes only to its source display. With an order, in an area that
        // accepts dual bump, state 0x80000 alone limits delivery to initiator displays, and
        // 0x20000 alone limits it to the other displays.
        if (command == 11 && isDualBumpEnabled &&
            cmd.getOrder() == null) {
            if (!kvs.getKvsID().equals(sourceID)) {
                return false;
            }
        } else if (command == 11 && isDualBumpEnabled &&
            this.canOperateWithDualBump) {
            int orderState = cmd.getOrder().getOrderState();

            if ((orderState & 0x20000) == 0 && (orderState & 0x80000) > 0 &&
                !kvs.isInitiator()) {
                return false;
            }
            if ((orderState & 0x20000) > 0 && (orderState & 0x80000) == 0 &&
                kvs.isInitiator()) {
                return false;
            }
        }

        // with dual bump these commands only go back to the display that sent them
        if ((command == 30 || command == 14 || command == 68) && isDualBumpEnabled
                && this.canOperateWithDualBump && !kvs.getKvsID().equals(sourceID)) {
            return false;
        }

        return true;
    }

    /**
     * Applies only to an OAT queue with dual-point double bump. A served bump (12 with 0x400) or a
     * dual bump (13 with 0x20000) on an order with track-sale bit 0x20000 skips every display
     * except the requester. Commands 11, 14, 30 and 16 go only to the originator.
     */
    protected boolean checkDualPointDoubleBump(ProductionCmd cmd, KVSDisplay kvs) {
        boolean send = true;

        long strd2d = System.currentTimeMillis();
        boolean enableD2D = ProductionProcessor.getInstance().isDualPointDoubleBumpEnabled();
        if (ProductionProcessor.isGlobal) {
            ProductionProcessor.globalServeTimes.put(strs[108], new Long(strd2d));
            ProductionProcessor.globalServeTimes.put(strs[107], new Long(System.currentTimeMillis()));
        }
        if (getFilter().isOATQueue() && enableD2D) {
            int command = cmd.getHeader().getCommand();
            if ((command == 12 && (cmd.getOrder().getOrderState() & 0x400) > 0) || (command == 13 && (cmd.getOrder().getOrderState() & 0x20000) > 0)) {

                if (!cmd.getHeader().getRequester().equals(kvs.getKvsID()) &&
                    (cmd.getOrder().getTrackSaleStatus() & 0x20000) > 0) {
                    send = false;
                }
            } else if (command == 11 || command == 14 || command == 30 || command == 16) {
                if (!cmd.getHeader().getOriginator().equals(kvs.getKvsID())) {
                    send = false;
                }
            }
        }

        return send;
    }

    /**
     * Adaptors see the command itself and, for command 23, each command it affected.
     */
    protected void sendToAdaptors(ProductionCmd cmd) {
        ProductionAdaptor adaptManager = getAdaptors();
        if (adaptManager == null) {
            return;
        }

        adaptManager.refreshAllExternalSystems(cmd);

        if (cmd.isCommand(23) && cmd
            .getAffectedCmds() != null) {
            for (Iterator<ProductionCmd> iterator = cmd.getAffectedCmds().iterator(); iterator.hasNext(); ) {
                ProductionCmd cmdAffected = iterator.next();
                adaptManager.refreshAllExternalSystems(cmdAffected);
            }
        }
    }

    private boolean isAbsSendable(ProductionCmd cmd) {
        if (!isSendable(cmd)) {
            return false;
        }

        if (cmd.isKvsCommand()) {
            return true;
        }
        return true;
    }

    protected int isDecomposeVM() {
        return this.decomposeVM;
    }

    protected boolean isBumpOnTotal() {
        return this.bumpOnTotal;
    }

    public boolean isAutoDTMerge() {
        return this.autoDTMerge;
    }

    /**
     * Creates one display per member of the used service under strs[126], or returns an empty
     * array when there are none.
     */
    private KVSDisplay[] createKvsDisplays(UsedServices usedServices) {
        if (usedServices == null) {
            return new KVSDisplay[0];
        }
        UsedService kvs = usedServices.getUsedService(strs[126]);
        ServiceKey serviceKey = ServiceKey.getRef(strs[126]);

        if (kvs == null || kvs.getMember() == null || kvs.getMember().size() == 0) {
            return new KVSDisplay[0];
        }
        KVSDisplay[] results = new KVSDisplay[kvs.getMember().size()];
        for (int i = 0; i < results.length; i++) {
            String kvsId = serviceKey.getId(serviceKey.getKey(((Member) kvs.getMember().get(i)).getName()));
            results[i] = createKvs(kvsId);
        }
        return results;
    }

    /**
     * Each display gets the alternative locale as its second language, plus this area's queue
     * name, decompose mode, bump-on-total flag and filter.
     */
    protected KVSDisplay createKvs(String kvsId) {
        Locale secondLanguage = I18nMessage.getAlternativeLocale();

        return IProductionInterface.Instance.getInterface(strs[46]).createKVSDisplay(this.serviceId, kvsId, getQueueName(), this.decomposeVM, this.bumpOnTotal, null, secondLanguage, getFilter(), 0);
    }

    /**
     * Builds a grill printer only when at least one grill or external-grill member exists and the
     * grill section enables it. Primary members are those aliased strs[51], or all members when
     * none are. The items-behind and time parameters must parse as ints.
     */
    protected GrillPrinter fillGrill(UsedServices usedServices) {
        if (usedServices == null) {
            return null;
        }
        UsedService grill = usedServices.getUsedService(strs[25]);
        UsedService extgrill = usedServices.getUsedService(strs[24]);
        if ((grill == null || grill.getMember() == null || grill.getMember().size() == 0) && (extgrill == null || extgrill.getMember() == null || extgrill.getMember().size() == 0)) {
            return null;
        }

        Configuration conf = this.service.getConfiguration();

        if (!Boolean.valueOf(conf.getParameter(SECTION_GRILL_PRINTER, PARAM_ENABLED, strs[4])).booleanValue()) {
            return null;
        }

        List<String> grillMembers = collectGrillMembers(usedServices, null);
        List<String> primaryGrillMembers = collectGrillMembers(usedServices, strs[51]);
        if (primaryGrillMembers.size() == 0) {
            primaryGrillMembers = grillMembers;
        }

        boolean consolidatedGrill = Boolean.valueOf(conf.getParameter(SECTION_GRILL_PRINTER, PARAM_CONSOLIDATED_GRILL, strs[20])).booleanValue();
        String grillSlipReport = conf.getParameter(SECTION_GRILL_PRINTER, PARAM_GRILL_SLIP_REPORT, strs[50]);
        boolean printCancelGrillSlipEnabled = Boolean.valueOf(conf.getParameter(SECTION_GRILL_PRINTER, PARAM_PRINT_CANCEL_GRILL_SLIP, strs[20])).booleanValue();

        boolean autoGrillEnabled = Boolean.valueOf(conf.getParameter(SECTION_GRILL_PRINTER, PARAM_AUTOGRILL_ENABLED, strs[4])).booleanValue();
        int autoGrillItemsBehind = Integer.parseInt(conf.getParameter(SECTION_GRILL_PRINTER, PARAM_AUTOGRILL_ITEMS_BEHIND, ""));
        int autoGrillTime = Integer.parseInt(conf.getParameter(SECTION_GRILL_PRINTER, PARAM_AUTOGRILL_TIME, ""));
        boolean errorCheckingEnabled = Boolean.valueOf(conf.getParameter(SECTION_GRILL_PRINTER, PARAM_ERROR_CHECKING, strs[4])).booleanValue();

        return new GrillPrinter(this.serviceId, getFilter(), consolidatedGrill, grillSlipReport, autoGrillEnabled, printCancelGrillSlipEnabled, autoGrillItemsBehind, autoGrillTime, errorCheckingEnabled, grillMembers, primaryGrillMembers);
    }

    /**
     * Collects member keys from the grill service first and then the external grill service. A
     * null alias filter takes every member.
     */
    private ArrayList collectGrillMembers(UsedServices usedServices, String member) {
        ArrayList<String> grillMembers = new ArrayList();

        if (usedServices == null)
            return grillMembers;
        UsedService grill = usedServices.getUsedService(strs[25]);
        UsedService extgrill = usedServices.getUsedService(strs[24]);

        if (grill != null && grill.getMember() != null) {
            for (Iterator<Member> iterator = grill.getMember().iterator(); iterator.hasNext(); ) {
                Member currentMember = iterator.next();
                if (member == null || member.equals(currentMember.getAlias())) {
                    grillMembers.add(currentMember.getKey(strs[25]));
                }
            }
        }
        if (extgrill != null && extgrill.getMember() != null) {
            for (Iterator<Member> iterator = extgrill.getMember().iterator(); iterator.hasNext(); ) {
                Member currentMember = iterator.next();
                if (member == null || member.equals(currentMember.getAlias())) {
                    grillMembers.add(currentMember.getKey(strs[24]));
                }
            }
        }
        return grillMembers;
    }

    /**
     * Created lazily, so the filter exists even when called before onInitialize.
     */
    protected final IProductionArea.ProductionFilter getFilter() {
        if (this.filter == null)
            this.filter = createFilter();
        return this.filter;
    }

    protected IProductionArea.ProductionFilter createFilter() {
        return new ProductionAreaFilter();
    }

    /**
     * Looks each production-group member up among the registered areas. A member that is not
     * registered leaves a null slot, which callers skip.
     */
    protected ProductionArea[] fillSubLane(UsedServices usedServices) {
        if (usedServices == null) {
            return new ProductionArea[0];
        }
        UsedService productiongroup = usedServices.getUsedService(strs[90]);
        if (productiongroup == null || productiongroup.getMember() == null || productiongroup.getMember().size() == 0) {
            return new ProductionArea[0];
        }
        ProductionArea[] results = new ProductionArea[productiongroup.getMember().size()];
        for (int i = 0; i < results.length; i++) {
            results[i] = (ProductionArea) ProductionProcessor.getInstance().getArea(((Member) productiongroup.getMember().get(i)).getKey(strs[90]));
        }
        return results;
    }

    /**
     * Splits the '|'-separated POD names. A name that StoreType rejects becomes -1 instead of
     * failing the whole list.
     */
    private void parsePodBlockList(String config) {
        if (config.length() > 0) {
            String[] reasons = StringHelper.split(config, '|');
            this.podBlockList = new int[reasons.length];
            for (int i = 0; i < reasons.length; i++) {
                try {
                    this.podBlockList[i] = StoreType.getPodId(reasons[i]);
                } catch (RuntimeException ex) {
                    this.podBlockList[i] = -1;
                }
            }
            return;
        }
        this.podBlockList = new int[0];
    }

    /**
     * Returns 2 with bump on total, otherwise 128. ExternalTCPSystem is told about bump on total
     * when this is 2.
     */
    public int getStatusAllowedToBump() {
        if (this.bumpOnTotal) {
            return 2;
        }
        return 128;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    /**
     * The volume queue name wins, then the configured name, then the service id.
     */
    public String getQueueName() {
        if (this.volumeQueueName != null) {
            return this.volumeQueueName;
        }
        if (this.queueName == null) {
            return this.serviceId;
        }
        return this.queueName;
    }

    public String getQueueShortName() {
        if (this.queueShortName == null) {
            return this.serviceId;
        }
        return this.queueShortName;
    }

    public boolean isAvailable() {
        return this.available;
    }

    /**
     * Runs the strategy and maps the first area it returns back to an index into sides by
     * identity; returns 0 when that area is not found.
     */
    public final int chooseSide(IProductionArea[] sides) throws RecoverableException {
        IProductionArea chosen = this.loadBalanceStrategy.execute(sides)[0];

        for (int i = 0; i < sides.length; i++) {
            if (sides[i] == chosen) {
                return i;
            }
        }
        return 0;
    }

    public int calculateOrdersToProduce() throws RecoverableException {
        return ProductionProcessor.getInstance().getPersistenceReader().retrieveRoutedInfoNonServed(this.serviceId).length;
    }

    /**
     * Sums countItems over every non-served routed order of this queue; unreadable commands count
     * as zero.
     */
    public int calculateQtyItemsToProduce() throws RecoverableException {
        int quantity = 0;
        IPersistenceRead persistenceReader = ProductionProcessor.getInstance().getPersistenceReader();
        QueueInfo[] info = persistenceReader.retrieveRoutedInfoNonServed(this.serviceId);
        for (int i = 0; i < info.length; i++) {
            ProductionCmd cmd = retrieveCmd(info[i].getSeqNo());
            if (cmd != null) {
                quantity += countItems(cmd.getOrder().getItems());
            }
        }
        return quantity;
    }

    /**
     * Counts leaves. An item still to produce adds its children's total when any child counts,
     * otherwise its own quantity. Types 0 and 4 and promotion items add nothing, not even through
     * their children. For example, a parent with two counted components adds 2, not 3.
     */
    private int countItems(List items) {
        int quantity = 0;
        for (Iterator<Order.Component> iterator = items.iterator(); iterator.hasNext(); ) {
            Order.Component item = iterator.next();
            int qtyToProduce = item.calculateQtyToProduce();
            if (qtyToProduce > 0 && item
                .getType() != 0 && item
                .getType() != 4 && item
                .getSoldByPromotion() == 0) {
                int qtyChilds = countItems(item.getComponents());
                if (qtyChilds == 0) {
                    quantity += qtyToProduce;
                    continue;
                }
                quantity += qtyChilds;
            }
        }

        return quantity;
    }

    public UsedServices getUsedServices() {
        return this.service.getUsedServices();
    }

    public boolean mustForwardAlias() {
        return this.forwardAlias;
    }

    public boolean isTurnOffKitchenEnabled() {
        return this.turnOffKitchen;
    }

    public String getType() {
        return this.productionType;
    }

    public String getConfigName() {
        return this.service.getConfiguration().getType();
    }

    public String getSubLanes() {
        StringBuffer sublanes = new StringBuffer();
        if (this.subLane != null) {
            for (int i = 0; i < this.subLane.length; i++) {
                if (this.subLane[i] != null) {
                    sublanes.append(this.subLane[i].getServiceId());
                    if (i + 1 < this.subLane.length) {
                        sublanes.append("");
                    }
                }
            }
        }
        return sublanes.toString();
    }

    public boolean canHandleSkipCar(String conditionCode) {
        return false;
    }

    public boolean hasBlockList() {
        return true;
    }

    /**
     * Every adaptor of the service is offered to a new ProductionAdaptor.
     */
    protected void loadAdaptors(Service service) {
        this.adaptors = new ProductionAdaptor();
        this.adaptors.loadAdaptors(service.getAdaptors());
    }

    protected boolean isStoreInFrontEnabled() {
        return this.storeInFront;
    }

    public boolean canAcceptGlobalServe() {
        return this.acceptGlobalServe;
    }

    protected String getLoadBalance() {
        return this.loadBalance;
    }

    public String getParameter(String sectionName, String parameterName) {
        Configuration configuration = this.service.getConfiguration();
        if (configuration == null) {
            return null;
        }
        return configuration.getParameter(sectionName, parameterName);
    }

    public boolean canAcceptDualBump() {
        return this.canOperateWithDualBump;
    }

    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(strs[93]).append(this.serviceId);
        if (this.queueName != null) {
            buffer.append("").append(this.queueName).append("");
        }
        return buffer.toString();
    }

    /**
     * Returns the index of the named row in IProductionArea.OPTIONS; null or unknown names map to
     * row 0.
     */
    public static int getStatusIndex(String status) {
        if (status == null) {
            return 0;
        }
        for (int i = 0; i < IProductionArea.OPTIONS.length; i++) {
            if (status.equals((IProductionArea.OPTIONS[i])[0])) {
                return i;
            }
        }
        return 0;
    }

    public String getMirror() {
        return this.mirror;
    }

    /**
     * Hands this queue's displays to its mirror. Their workers stop, the displays move into
     * mirroredKvs, kvs becomes empty, and command 89 carries them to the mirror area with this
     * service id as owner.
     */
    public void enableMirror(ProductionCmd cmd) {
        this.mirroredKvs = new KVSDisplay[0];
        ProductionCmd.Header switchKVSHeader = new ProductionCmd.Header(89, cmd.getHeader().getDestination(), this.mirror);
        LOG.info(getServiceId() + " " + this.queueName + strs[47] + this.mirror + strs[48]);
        ProductionCmd switchKVSSCmd = new ProductionCmd(switchKVSHeader);
        for (int i = 0; i < this.kvs.length; i++) {
            this.kvs[i].stopWorkers();
        }
        this.mirroredKvs = this.kvs;
        this.kvs = new KVSDisplay[0];
        switchKVSSCmd.setParameter(strs[30], this.mirroredKvs);
        switchKVSSCmd.setParameter(strs[49], getServiceId());
        try {
            ProductionProcessor.getInstance().processCmd(switchKVSSCmd, false);
        } catch (ProductionProcessor.ProductionProcessorException e) {
            LOG.error(e);
        } catch (InterruptedException ie) {
            LOG.error(ie);
        }
    }

    /**
     * Runs when a mirrored display sends the open request. That display's owner is found, the
     * mirrored displays belonging to that owner are stopped and dropped, command 90 tells the
     * owner to take its displays back, and searchKvs then releases further displays chained to the
     * same owner.
     */
    public void disableMirror(ProductionCmd cmd) {
        String originator = null;
        for (int i = 0; i < this.kvs.length; i++) {
            if (this.kvs[i].isMirror() && cmd.getHeader().getOriginator().equals(this.kvs[i].getKvsID())) {
                originator = this.kvs[i].getOriginal();
                this.kvs[i].stopWorkers();
            }
        }
        if (originator == null)
            return;
        List<KVSDisplay> temp = new ArrayList<KVSDisplay>();
        for (int j = 0; j < this.kvs.length; j++) {
            if (!this.kvs[j].isMirror() || !originator.equals(this.kvs[j].getOriginal())) {
                temp.add(this.kvs[j]);
            }
        }
        ProductionCmd.Header switchKVSHeader = new ProductionCmd.Header(90, cmd.getHeader().getDestination(), originator);

        ProductionCmd switchKVSCmd = new ProductionCmd(switchKVSHeader);
        switchKVSCmd.setParameter(strs[52], cmd.getHeader().getOriginator());
        try {
            ProductionProcessor.getInstance().processCmd(switchKVSCmd, false);
        } catch (ProductionProcessor.ProductionProcessorException e) {
            LOG.error(e);
        } catch (InterruptedException ie) {
            LOG.error(ie);
        }
        List<KVSDisplay> otherMirrors = searchKvs(temp, originator);
        this.kvs = otherMirrors.<KVSDisplay>toArray(new KVSDisplay[otherMirrors.size()]);
    }

    /**
     * For each mirrored display whose owning area mirrors to originator: stops it, removes it from
     * temp, and sends command 89 to originator carrying that area's handed-over displays. The same
     * is then done for displays that area had itself received, removing them from temp too.
     * Returns temp, which becomes the new kvs.
     */
    public List searchKvs(List temp, String originator) {
        for (int i = 0; i < this.kvs.length; i++) {
            if (this.kvs[i].isMirror()) {

                ProductionArea mirroredArea = (ProductionArea) ProductionProcessor.getInstance().getArea(this.kvs[i].getOriginal());
                if (mirroredArea.getMirror().equals(originator)) {
                    this.kvs[i].stopWorkers();
                    temp.remove(this.kvs[i]);
                    ProductionCmd.Header switchKVSHeader = new ProductionCmd.Header(89, mirroredArea.getServiceId(), originator);
                    ProductionCmd switchKVSCmd = new ProductionCmd(switchKVSHeader);
                    switchKVSCmd.setParameter(strs[30], mirroredArea.mirroredKvs);
                    switchKVSCmd.setParameter(strs[49], mirroredArea.getServiceId());
                    try {
                        ProductionProcessor.getInstance().processCmd(switchKVSCmd, false);
                    } catch (ProductionProcessor.ProductionProcessorException e) {
                        LOG.error(e);
                    } catch (InterruptedException ie) {
                        LOG.error(ie);
                    }

                    if (mirroredArea.mirroredKvs.length > 0) {
                        for (int k = 0; k < mirroredArea.mirroredKvs.length; k++) {
                            if (mirroredArea.mirroredKvs[k].getOriginal() != null) {
                                ProductionArea containKVSArea = (ProductionArea) ProductionProcessor.getInstance().getArea(mirroredArea.mirroredKvs[k].getOriginal());

                                ProductionCmd.Header newHeader = new ProductionCmd.Header(89, containKVSArea.getServiceId(), originator);

                                ProductionCmd newCmd = new ProductionCmd(newHeader);
                                newCmd.setParameter(strs[30], containKVSArea.mirroredKvs);
                                newCmd.setParameter(strs[49], containKVSArea.getServiceId());

                                String originalID = mirroredArea.mirroredKvs[k].getKvsID();
                                for (int j = 0; j < temp.size(); j++) {
                                    KVSDisplay removeKvs = (KVSDisplay) temp.get(j);
                                    if (removeKvs.getKvsID().equals(originalID)) {
                                        removeKvs.stopWorkers();
                                        temp.remove(removeKvs);
                                    }
                                }

                                try {
                                    ProductionProcessor.getInstance().processCmd(newCmd, false);
                                } catch (ProductionProcessor.ProductionProcessorException e) {
                                    LOG.error(e);
                                } catch (InterruptedException ie) {
                                    LOG.error(ie);
                                }
                            }
                        }
                    }
                }
            }
        }
        return temp;
    }

    public int getRoutingType() {
        return 0;
    }

    public void setFilter(IProductionArea.ProductionFilter filter) {
        if (filter == null) {
            return;
        }
        this.filter = filter;
    }

    public int getPriority() {
        return this.priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an Error, so static initialisation fails
     * rather than continuing without a log.
     */
    static Class loadClass(String param) {
        try {
            return Class.forName(param);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }

    /**
     * A one-character input is XOR-ed with 0x1A here and then again by decode; longer inputs reach
     * decode unchanged. toCharArray returns a new array, so decode can rewrite it in place.
     */
    private static char[] toChars(String param) {
        char[] chars = param.toCharArray();
        if (chars.length == 1)
            chars[0] = (char) (chars[0] ^ 0x1A);
        return chars;
    }

    // XOR-decodes an encoded string literal with a five-byte rotating mask
    private static String decode(char[] chars) {
        // Position i uses value number i % 5, so characters 0, 5 and 10 share a value. The result
        // is interned, so equal results are the same String object.
        for (int i = 0, size = chars.length; i < size; i++) {
            int mask = 0;
            switch (i % 5) {
                case 0:
                    mask = 2;
                    break;
                case 1:
                    mask = 109;
                    break;
                case 2:
                    mask = 61;
                    break;
                case 3:
                    mask = 37;
                    break;
                default:
                    mask = 26;
                    break;
            }

            chars[i] = (char) (chars[i] ^ mask);
        }

        return (new String(chars)).intern();
    }

    /**
     * Only ExternalTCPSystem adaptors are initialised and kept for sending; other wrappers from
     * loadWrapper are not registered here.
     */
    class ProductionAdaptor extends AbstractAdaptorManager {
        private final List extTCPSystems = new LinkedList();

        protected List pictureQueue;
        /**
         * Holds the two driver names that loadWrapper compares against, produced by this class's
         * own toChars and decode.
         */
        private static String[] strs = { decode(toChars("")), decode(toChars("")) };

        /**
         * Initialises each external system with its adaptor's main-section parameters before
         * adding it to the send list.
         */
        protected void registerAdapter(IDriverEventAdapter idriverEventAdapter, Adaptor adaptor) throws RecoverableException {
            if (idriverEventAdapter instanceof ExternalTCPSystem) {
                idriverEventAdapter.onInitialize(adaptor.getMainSection().getParameter());
                this.extTCPSystems.add(idriverEventAdapter);
            }
        }

        /**
         * strs[0] yields an image capture wrapper, and strs[1] yields an external system bound to
         * this area's id, short name, filter and bump-on-total flag; any other driver yields null.
         */
        protected IDriverEventAdapter loadWrapper(String driver, Adaptor adaptor) {
            IDriverEventAdapter eventAdapter = null;
            if (strs[0].equals(driver)) {
                eventAdapter = new ImageCapture();
            } else if (strs[1].equals(driver)) {
                eventAdapter = new ExternalTCPSystem(ProductionArea.this.getServiceId(), ProductionArea.this.getQueueShortName(), driver, adaptor.getName(), ProductionArea.this.getFilter(), (ProductionArea.this.getStatusAllowedToBump() == 2));
            }

            return eventAdapter;
        }

        public void finalizeAdaptors() {}

        protected void adaptorsLoaded() {}

        /**
         * Sends the main order and then every sub-order under impersonation to each external
         * system. Commands without an order are skipped.
         */
        public void refreshAllExternalSystems(ProductionCmd cmd) {
            if (cmd.getOrder() == null) {
                return;
            }
            for (Iterator<ExternalTCPSystem> iterator = this.extTCPSystems.iterator(); iterator.hasNext(); ) {
                ExternalTCPSystem externalSystem = iterator.next();
                externalSystem.send(cmd);
                for (Iterator<Snapshot> iterator1 = cmd.getSubOrders().iterator(); iterator1.hasNext(); ) {
                    Snapshot snapshot = iterator1.next();
                    SubOrderImpersonation soi = SubOrderImpersonation.impersonateSuborder(cmd.getOrder(), snapshot, null);
                    try {
                        externalSystem.send(cmd);
                    } finally {
                        soi.restoreSuborderImpersonation();
                    }
                }
            }
        }

        /**
         * Same scheme as the outer toChars, but single characters use 0x25.
         */
        private static char[] toChars(String param) {
            char[] chars = param.toCharArray();
            if (chars.length == 1)
                chars[0] = (char) (chars[0] ^ 0x25);
            return chars;
        }

        /**
         * Same rotating XOR as the outer decode, with a different set of five values.
         */
        private static String decode(char[] chars) {
            for (int i = 0, size = chars.length; i < size; i++) {
                int mask = 0;
                switch (i % 5) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 101;
                        break;
                    case 3:
                        mask = 117;
                        break;
                    default:
                        mask = 37;
                        break;
                }

                chars[i] = (char) (chars[i] ^ mask);
            }

            return (new String(chars)).intern();
        }
    }

    /**
     * Shared filter logic that reads the enclosing area's options at call time, so later changes
     * to those options take effect without a new filter.
     */
    protected abstract class AbstractProductionFilter extends IProductionArea.ProductionFilter {
        public boolean isExpoQueue() {
            return (ProductionArea.this.getRoutingType() == 1);
        }

        /**
         * After the parent check, if auto DT merge is on in both the area and ProductionProcessor,
         * a non-inserted order shows only once it has track-sale state 2097152 or 16, or state
         * 1024. Inserted or missing orders, and all orders when auto merge is off, must meet the
         * display option and pass canPushAway.
         */
        public boolean canSendToKvs(ProductionCmd cmd) {
            if (!super.canSendToKvs(cmd)) {
                return false;
            }
            Order order = cmd.getOrder();

            if (ProductionArea.this.isAutoDTMerge() && ProductionProcessor.getInstance().isDTAutoMergeEnabled()) {
                if (order == null || order.isInsertedOrder()) {
                    return cmd.isKvsCommand() || (ProductionArea.checkOption(ProductionArea.this.displayOption, cmd) && ProductionArea.this.canPushAway(cmd));
                }
                return (order.hasTrackSaleState(2097152) || (order.hasntTrackSaleState(2097152) && order.hasTrackSaleState(16)) || order.hasState(1024));
            }

            return (cmd.isKvsCommand() || (ProductionArea.checkOption(ProductionArea.this.displayOption, cmd) && ProductionArea.this.canPushAway(cmd)));
        }

        public final int getAutoBumpTime() {
            return ProductionArea.this.autoBumpTime;
        }

        public boolean canDisplayAsSingleProduct() {
            return ProductionArea.this.displayAsSingle;
        }

        public String getProdAlias() {
            return ProductionArea.this.getQueueName();
        }

        public void setOATQueue(boolean isOATQueue) {}
    }

    /**
     * Orders lane ids numerically by the part after the third character. For example, suffixes 7
     * and 12 give 7 - 12 < 0, so 7 sorts first. Every id must have only digits there.
     */
    private static final class QueueComparator implements Comparator {
        public int compare(Object first, Object second) {
            String firstId = (String) first;
            String secondId = (String) second;
            return Integer.parseInt(firstId.substring(3)) - Integer.parseInt(secondId.substring(3));
        }
    }

    /**
     * Default filter: it adds the parallel-filter rule to the shared checks, never sends to the
     * grill, and decides per component what the displays get.
     */
    public class ProductionAreaFilter extends AbstractProductionFilter {
        private static String[] strs = { decode(toChars("")), decode(toChars("")) };

        public ProductionAreaFilter() {
            super();
        }

        /**
         * Passes when filterParallel is off, the order is crashed, or the DT store mode is not 3.
         * The order is read only when filterParallel is on.
         */
        public boolean canSendToKvs(ProductionCmd cmd) {
            if (super.canSendToKvs(cmd)) {
                Order order = cmd.getOrder();
                return !ProductionArea.this.filterParallel || order.isCrashed()
                        || ProductionProcessor.getInstance().getDTStoreMode() != 3;
            }
            return false;
        }

        public boolean canSendToGrill(Order.Component component) {
            return false;
        }

        public boolean canAcceptDualBump() {
            return ProductionArea.this.canAcceptDualBump();
        }

        /**
         * Orders with any of the bits in 0x20400 show their full net quantity; others show only
         * what remains to produce.
         */
        public int calculateQtyToKvs(Order order, Order.Component component) {
            if (order != null && (order.getOrderState() & 0x20400) > 0) {
                return component.getQty() - component.getQtyVoided();
            }
            return component.calculateQtyToProduce();
        }

        /**
         * Returns net quantity minus what excess covered, minus what was already printed. For
         * example, 5 ordered, 1 voided, 2 from excess and 1 printed gives 4 - 2 = 2 and then 2 - 1
         * = 1. A negative remainder gives 0.
         */
        public int calculateQtyToGrill(Order order, Order.Component component) {
            int qtyProduced = component.getQtyProduced();
            int qtyGrillProduced = component.getQtyGrillProduced();
            int remaining = component.getQty() - component.getQtyVoided() - qtyProduced;
            if (remaining >= 0) {
                return remaining - qtyGrillProduced;
            }
            return 0;
        }

        /**
         * Auto condiments show only on queues named in their display list, and type 0 is always
         * shown. With bits 0x20400, any ordered or voided component shows. A fully voided
         * component that is not yet delivered shows. A type 1 component with quantity 0 shows when
         * forced to either of two values. Otherwise only components with quantity left to produce
         * show.
         */
        public boolean canSendToKVS(Order order, Order.Component component, boolean flag) {
            if (component.isAutoCondiment()) {
                return component.getACDisplay().indexOf(ProductionArea.this.queueName) >= 0;
            }
            if (component.getType() == 0) {
                return true;
            }
            if (order != null && (order.getOrderState() & 0x20400) > 0) {
                return component.getQty() > 0 || component.getQtyVoided() > 0;
            }
            if (component.getQty() > 0 && component.getQty() == component.getQtyVoided() && !component.isDelivered()) {
                return true;
            }
            if (component.getType() == 1 && component.getQty() == 0 && component.getForceComponentDisplay() != null
                    && (strs[0].equals(component.getForceComponentDisplay())
                    || strs[1].equals(component.getForceComponentDisplay()))) {
                return true;
            }
            return component.calculateQtyToProduce() > 0;
        }

        /**
         * Same scheme as the outer toChars, but single characters use 0x66.
         */
        private static char[] toChars(String param) {
            char[] chars = param.toCharArray();
            if (chars.length == 1)
                chars[0] = (char) (chars[0] ^ 0x66);
            return chars;
        }

        /**
         * Same rotating XOR as the outer decode, with its own five values.
         */
        private static String decode(char[] chars) {
            for (int i = 0, size = chars.length; i < size; i++) {
                int mask = 0;
                switch (i % 5) {
                    case 0:
                        mask = 33;
                        break;
                    case 1:
                        mask = 25;
                        break;
                    case 2:
                        mask = 94;
                        break;
                    case 3:
                        mask = 39;
                        break;
                    default:
                        mask = 102;
                        break;
                }

                chars[i] = (char) (chars[i] ^ mask);
            }

            return (new String(chars)).intern();
        }
    }
}
