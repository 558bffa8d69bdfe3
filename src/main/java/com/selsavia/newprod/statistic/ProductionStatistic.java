/*
 * Turns processed production commands into speed-of-service statistics and renders them as XML.
 * update passes each command to processCommand, which decides whether the order counts. If it
 * does, processCommand builds a per-order Segment from the order's time events through
 * createOrderSegment, computeTimeTotals, fillTimeDefaults and updateTimeTargets. It then adds that
 * Segment to, or swaps it into, the GlobalSegment for the order's time block, which is loaded from
 * persistence when not already at hand. The createSos methods read a day's stored segments back,
 * merge area segments into the store's, and write presets, a numbered day list and segment totals.
 * Presets are read from the store configuration by each constructor and kept in milliseconds; the
 * static production id and multiPresets are shared by all instances.
 */
package com.selsavia.newprod.statistic;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.DataResponseHelper;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.IProductionArea;
import com.selsavia.newprod.core.ITimeEvents;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionArea;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionProcessor;
import com.selsavia.newprod.core.Snapshot;
import com.selsavia.newprod.core.SosProcessor;
import com.selsavia.newprod.core.SubOrderImpersonation;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.pos.core.accounting.HourlySalesHelper;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Instance state is limited to configuration values and the serve-on-paid switch; all per-order
 * figures live in locals and in the segments passed between the methods.
 */
public class ProductionStatistic {
	/** Control-flow flag read by the statistic classes: 0 keeps the normal path. */
	static int _14_2;
    public static final String SOS_DETAILED = "";
    /**
     * Presets section and parameters read from the configuration
     */
    private static final String SECTION_PRODUCTION_PRESETS;
    private static final String PARAMETER_ORDER_TAKER_PST;
    private static final String PARAMETER_CASHIERING_PST;
    private static final String PARAMETER_STORE_PST;
    private static final String PARAMETER_HELD_PST;
    private static final String PARAMETER_PRESENTATION_PST;
    private static final String PARAMETER_CASH_PRESENTATION_PST;
    private static final String PARAMETER_TOTAL_PST;
    private static final String PARAMETER_TOTAL_MFY;
    private static final String PARAMETER_TOTAL_FC;
    private static final String PARAMETER_TOTAL_DT;
    private static final String PARAMETER_LINE_PST;
    /**
     * Created in the static initializer, after STRINGS, from the class found by loadClass.
     */
    final static Log LOG;
    /**
     * Fallback text given to getParameter for every preset; like any configured preset value it is
     * parsed as a whole number of seconds.
     */
    private static final String DEFAULT_PRESET_VALUE;
    /**
     * Formats the business-day attributes of every response; SINCE_FORMATTER formats the date
     * returned by retrieveSinceDate.
     */
    private static final SimpleDateFormat DATE_FORMATTER;
    private static final SimpleDateFormat SINCE_FORMATTER;
    /**
     * Millisecond bounds for the under-25 and over-50 counters; updateTimeTargets tests serve time
     * and prepare-serve time against them.
     */
    private static final long FIFTY_SECONDS = 50000;
    private static final long TWENTYFIVE_SECONDS = 25000;
    /**
     * Length of the recent window that calculateAverage uses for its first average.
     */
    private static final long ONE_HOUR = 3600000;
    /**
     * Which measurement updateMultiPresets tests; the same numbers index the names in
     * MULTI_PRESET.
     */
    public static final int MULTI_PRESET_TOTAL = 0;
    public static final int MULTI_PRESET_PRESENTATION = 1;
    public static final int MULTI_PRESET_INIT = 2;
    public static final int MULTI_PRESET_PREP = 3;
    public static final String[] MULTI_PRESET;
    /**
     * Under presets count values strictly below a preset's time, over presets count values
     * strictly above it.
     */
    public static final int MULTI_TYPE_UNDER = 0;
    public static final int MULTI_TYPE_OVER = 1;
    public static final String[] MULTI_TYPES;
    protected static final String MULTI_PARAMETER;
    protected static final String TIME_PARAMETER;
    final static String TARGET_PARAMETER;
    /**
     * Preset thresholds in milliseconds: loadConfiguration multiplies each configured seconds
     * value by 1000, so a configured 90 becomes 90000.
     */
    private long orderTakerPreset;
    private long cashieringPreset;
    private long storePreset;
    private long heldPreset;
    private long presentationPreset;
    private long cashPresentationPreset;
    private long totalPreset;
    private long totalMfyPreset;
    private long totalFcPreset;
    private long totalDtPreset;
    private long linePreset;
    /**
     * Static, so every constructor replaces it and all instances then test against the
     * configuration loaded last.
     */
    public static MultiPresetDef multiPresets;
    /**
     * Enables counting held orders in state 1024; countState128 does the same for refunds in state
     * 128. Both are set only from the multi-car parameter.
     */
    private boolean countState1024;
    private boolean countState128;
    /**
     * When true, createOrderSegment raises the serve time to the close-drawer time if the drawer
     * closed later.
     */
    public boolean overrideServeTime = false;
    /**
     * Static production id set by each constructor; countComponentItems looks for it in an auto
     * condiment's display text.
     */
    public static String production;
    /**
     * XML names used in the detailed day response
     */
    private static final QName STORETOTALS_TAG;
    private static final QName PRODID_ATT;
    private static final QName PRODBDAY_ATT;
    /**
     * Options used to parse the XML
     */
    private XmlOptions parseOptions = new XmlOptions().
            setLoadStripComments().
            setLoadStripWhitespace();
    /**
     * Upper bound that updateTimeTargets applies to every serve time, compared in the same units
     * as the event times.
     */
    private final int maxBumpServeTime;
    /**
     * Decides whether products of class 3 are counted as a whole or through their components in
     * sumComponents and countComponentItems.
     */
    private final boolean decomposeVM;
    /**
     * Caches the Class found for the logger so the lookup by name runs only once.
     */
    static Class productionStatisticClass;
    // when non-zero, loops stop after their first pass and branches fall through
    public static int singlePass;
    /**
     * Texts used by index for log messages, XML tag and attribute names and command parameter
     * names.
     */
    private static String[] STRINGS;

    static {
        // Each constant is passed through toChars and then fromChars; the QNames at the end read
        // STRINGS, so the array must be built before them.
        TIME_PARAMETER = fromChars(toChars(""));
        DEFAULT_PRESET_VALUE = fromChars(toChars(""));
        PARAMETER_LINE_PST = fromChars(toChars(""));
        PARAMETER_STORE_PST = fromChars(toChars(""));
        SECTION_PRODUCTION_PRESETS = fromChars(toChars(""));
        PARAMETER_PRESENTATION_PST = fromChars(toChars(""));
        PARAMETER_TOTAL_MFY = fromChars(toChars(""));
        PARAMETER_TOTAL_FC = fromChars(toChars(""));
        PARAMETER_CASHIERING_PST = fromChars(toChars(""));
        PARAMETER_TOTAL_DT = fromChars(toChars(""));
        PARAMETER_ORDER_TAKER_PST = fromChars(toChars(""));
        PARAMETER_TOTAL_PST = fromChars(toChars(""));
        TARGET_PARAMETER = fromChars(toChars(""));
        MULTI_PARAMETER = fromChars(toChars(""));
        PARAMETER_CASH_PRESENTATION_PST = fromChars(toChars(""));
        PARAMETER_HELD_PST = fromChars(toChars(""));
        STRINGS = new String[] {
            /*00*/ fromChars(toChars("")),
            /*01*/ fromChars(toChars("")),
            /*02*/ fromChars(toChars("")),
            /*03*/ fromChars(toChars("")),
            /*04*/ fromChars(toChars("")),
            /*05*/ fromChars(toChars("")),
            /*06*/ fromChars(toChars("")),
            /*07*/ fromChars(toChars("")),
            /*08*/ fromChars(toChars("")),
            /*09*/ fromChars(toChars("")),
            /*10*/ fromChars(toChars("")),
            /*11*/ fromChars(toChars("")),
            /*12*/ fromChars(toChars("")),
            /*13*/ fromChars(toChars("")),
            /*14*/ fromChars(toChars("")),
            /*15*/ fromChars(toChars("")),
            /*16*/ fromChars(toChars("")),
            /*17*/ fromChars(toChars("")),
            /*18*/ fromChars(toChars("")),
            /*19*/ fromChars(toChars("")),
            /*20*/ fromChars(toChars("")),
            /*21*/ fromChars(toChars("")),
            /*22*/ fromChars(toChars("")),
            /*23*/ fromChars(toChars("")),
            /*24*/ fromChars(toChars("")),
            /*25*/ fromChars(toChars("")),
            /*26*/ fromChars(toChars("")),
            /*27*/ fromChars(toChars("")),
            /*28*/ fromChars(toChars("")),
            /*29*/ fromChars(toChars("")),
            /*30*/ fromChars(toChars("")),
            /*31*/ fromChars(toChars("")),
            /*32*/ fromChars(toChars("")),
            /*33*/ fromChars(toChars("")),
            /*34*/ fromChars(toChars("")),
            /*35*/ fromChars(toChars("")),
            /*36*/ fromChars(toChars("")),
            /*37*/ fromChars(toChars("")),
            /*38*/ fromChars(toChars("")),
            /*39*/ fromChars(toChars("")),
            /*40*/ fromChars(toChars("")),
            /*41*/ fromChars(toChars("")),
            /*42*/ fromChars(toChars("")),
            /*43*/ fromChars(toChars("")),
            /*44*/ fromChars(toChars("")),
            /*45*/ fromChars(toChars("")),
            /*46*/ fromChars(toChars("")),
            /*47*/ fromChars(toChars("")),
            /*48*/ fromChars(toChars("")),
            /*49*/ fromChars(toChars("")),
            /*50*/ fromChars(toChars("")),
            /*51*/ fromChars(toChars("")),
            /*52*/ fromChars(toChars("")),
            /*53*/ fromChars(toChars("")),
            /*54*/ fromChars(toChars("")),
            /*55*/ fromChars(toChars("")),
            /*56*/ fromChars(toChars("")),
        };
        // The class is looked up by name only when the cache is empty; if loadClass fails it
        // throws NoClassDefFoundError and class initialization fails.
        LOG = LogFactory.getLog(productionStatisticClass == null
                ? (productionStatisticClass = loadClass(fromChars(toChars(""))))
                : productionStatisticClass);
        DATE_FORMATTER = new SimpleDateFormat(fromChars(toChars("")));
        SINCE_FORMATTER = new SimpleDateFormat(fromChars(toChars("")));
        MULTI_PRESET = new String[] {fromChars(toChars("")), fromChars(toChars("")),
                fromChars(toChars("")), fromChars(toChars(""))};
        MULTI_TYPES = new String[] {fromChars(toChars("")), fromChars(toChars(""))};
        // These read STRINGS entries, so they have to stay after the array assignment.
        STORETOTALS_TAG = new QName(STRINGS[3]);
        PRODID_ATT = new QName(STRINGS[0]);
        PRODBDAY_ATT = new QName(STRINGS[1]);
    }

    /**
     * Assigns the shared static production id before loading presets, so a later constructor
     * changes the id every instance uses. A preset value that is not a whole number makes
     * Long.parseLong throw NumberFormatException out of the constructor.
     */
    public ProductionStatistic(String production, int maxBumpServeTime, boolean decomposeVM) {
        ProductionStatistic.production = production;
        this.maxBumpServeTime = maxBumpServeTime;
        this.decomposeVM = decomposeVM;
        loadConfiguration();
    }

    /**
     * Reads the statistic presets from the store configuration
     */
    private void loadConfiguration() {
        Configuration configuration;
        // Every preset below comes from the same section; a missing parameter falls back to
        // DEFAULT_PRESET_VALUE.
        configuration = StoreDB.getInstance().getConfiguration();
        // convert from seconds to miliseconds
        orderTakerPreset = 1000L * Long.parseLong(configuration.getParameter(
                SECTION_PRODUCTION_PRESETS, PARAMETER_ORDER_TAKER_PST, DEFAULT_PRESET_VALUE));
        cashieringPreset = 1000L * Long.parseLong(configuration.getParameter(
                SECTION_PRODUCTION_PRESETS, PARAMETER_CASHIERING_PST, DEFAULT_PRESET_VALUE));
        storePreset = 1000L * Long.parseLong(configuration.getParameter(
                SECTION_PRODUCTION_PRESETS, PARAMETER_STORE_PST, DEFAULT_PRESET_VALUE));
        heldPreset = 1000L * Long.parseLong(configuration.getParameter(
                SECTION_PRODUCTION_PRESETS, PARAMETER_HELD_PST, DEFAULT_PRESET_VALUE));
        presentationPreset = 1000L * Long.parseLong(configuration.getParameter(
                SECTION_PRODUCTION_PRESETS, PARAMETER_PRESENTATION_PST, DEFAULT_PRESET_VALUE));
        cashPresentationPreset = 1000L * Long.parseLong(configuration.getParameter(
                SECTION_PRODUCTION_PRESETS, PARAMETER_CASH_PRESENTATION_PST, DEFAULT_PRESET_VALUE));
        totalPreset = 1000L * Long.parseLong(configuration.getParameter(
                SECTION_PRODUCTION_PRESETS, PARAMETER_TOTAL_PST, DEFAULT_PRESET_VALUE));
        totalMfyPreset = 1000L * Long.parseLong(configuration.getParameter(
                SECTION_PRODUCTION_PRESETS, PARAMETER_TOTAL_MFY, DEFAULT_PRESET_VALUE));
        totalFcPreset = 1000L * Long.parseLong(configuration.getParameter(
                SECTION_PRODUCTION_PRESETS, PARAMETER_TOTAL_FC, DEFAULT_PRESET_VALUE));
        totalDtPreset = 1000L * Long.parseLong(configuration.getParameter(
                SECTION_PRODUCTION_PRESETS, PARAMETER_TOTAL_DT, DEFAULT_PRESET_VALUE));
        linePreset = 1000L * Long.parseLong(configuration.getParameter(
                SECTION_PRODUCTION_PRESETS, PARAMETER_LINE_PST, DEFAULT_PRESET_VALUE));
        // Built from the whole configuration section and stored in the static field, replacing
        // whatever an earlier instance loaded.
        multiPresets = new MultiPresetDef(configuration.getSection());
        // Read without a default: when it is null or empty both flags keep false, their value on a
        // new instance.
        String multiCar = configuration.getParameter(STRINGS[56], STRINGS[53]);
        if (multiCar != null && multiCar.length() > 0) {
            // Each flag is set when the parameter contains its marker anywhere, so one value
            // holding both markers enables both kinds of counting.
            countState1024 = multiCar.indexOf(STRINGS[54]) != -1;
            countState128 = multiCar.indexOf(STRINGS[55]) != -1;
        }
    }

    /**
     * Takes effect for orders processed after the call, through createOrderSegment.
     */
    public void enableServeOnPaid(boolean overrideServeTime) {
        this.overrideServeTime = overrideServeTime;
    }

    /**
     * Update the statistic data with processed orders.
     */
    public void update(List cmds) {
        // Keyed by business day; holds the latest GlobalSegment a command reported so later
        // commands of the same day in this batch reuse it instead of reloading it from
        // persistence.
        TreeMap global = new TreeMap();
        GlobalSegment lastGlobal = null;

        for (Iterator curr=cmds.iterator(); curr.hasNext(); ) {
            ProductionCmd cmd = (ProductionCmd)curr.next();

            // A day with no entry yet yields null, which makes processCommand load the segment or
            // create a new one.
            Date key = cmd.getHeader().getBusinessDay();
            processCommand(cmd, (GlobalSegment) global.get(key));
            // Commands that produced no segment, such as skipped ones, leave the day's entry
            // unchanged.
            GlobalSegment g = cmd.getGlobalSegment();
            if (g == null) {
                continue;
            } else {
                global.put(key, g);
            }
            // Reached only after a command reported a segment, so with singlePass set the batch
            // stops at the first counted command.
            if (singlePass != 0) break;
        }
        global.clear();
    }

    /**
     * Decides whether a command's order enters the statistics and, when it does, adds its Segment
     * to the time block's GlobalSegment or replaces an earlier version of it.
     */
    private void processCommand(ProductionCmd cmd, GlobalSegment globalSegment) {
        int zzz = singlePass;
        int command = cmd.getHeader().getCommand();
        // these commands are not counted
        if (command == 17 || command == 24 || command == 99 ||
            command == 25 ||
            cmd.getOrder() == null) {
            return;
        }

        Order order = cmd.getOrder();
        Date orderKey = order.getStartTime();
        // Without a start time the order cannot be placed in a time block, so it is logged and
        // skipped.
        if (orderKey == null) {
            LOG.warn(STRINGS[46] + order.getOrderKey() + STRINGS[45]);
            return;
        }

        // Orders carrying track-sale bit 0x2000 together with state 2048 are skipped; only a debug
        // line is written.
        if ((order.getTrackSaleStatus() & 0x2000) > 0 &&
            order.hasState(2048)) {
                LOG.debug(STRINGS[48] + order.getOrderKey());
                return;
        }

        boolean includeUndoInterval = false;
        boolean isRefund = (order.getTransactionKind() == 1);
        boolean orderHeld = order.hasState(4096);
        // A recall is command 12 on an order whose track-sale status has bit 0x400, which equals
        // 1024, set.
        boolean isRecall = (cmd.isCommand(12) &&
                            (cmd.getOrder().getTrackSaleStatus() & 0x400) == 1024);

        // With singlePass zero, each break leaves the block at once, so exactly one branch decides
        // includeUndoInterval: the refund rule, the held-order rule or the general rule.
        check:
        {
            // A refund counts only when it is not a recall, has state 128 and countState128 is
            // enabled; its item count is never checked.
            if (isRefund) {
                includeUndoInterval = !isRecall && order.hasState(128) && countState128;
                if (zzz == 0) {
                    break check;
                }
            }
            // A non-refund order whose item count is zero or less is never counted.
            if (countItems(cmd) > 0) {
                if (orderHeld) {
                    // A held order counts only for a command other than a recall or command 13, in
                    // state 1024, with countState1024 enabled.
                    includeUndoInterval = !isRecall && !cmd.isCommand(13) &&
                                                  order.hasState(1024) && countState1024;
                    if (zzz == 0) {
                        break check;
                    }
                }
                // The general rule counts state 1024 with command 7, state 384 with command 12
                // unless paid by the system, state 384 with command 72 or 97, and, below, state
                // 1024 with command 8.
                boolean storeClosed = order.hasState(1024) && cmd.isCommand(7);
                // A payment is treated as a system payment when the command parameter named by
                // STRINGS[50] equals STRINGS[47]; a missing parameter gives false.
                boolean systemPayment = STRINGS[47].equals(cmd.getParameter(STRINGS[50]));
                includeUndoInterval = storeClosed |
                                              ((order.hasState(384) &&
                                                ((cmd.isCommand(12) && !systemPayment) |
                                                 cmd.isCommand(72))) ||
                                               (order.hasState(384) &&
                                                cmd.isCommand(97)));
                if (!includeUndoInterval &&
                    cmd.getHeader().getCommand() == 8 &&
                    order.hasState(1024)) {
                    includeUndoInterval = true;
                }
            }
        }

        if (includeUndoInterval) {

            long orderTime = System.currentTimeMillis();

            // May load the segment from persistence; if that load fails the error is logged and
            // null comes back.
            GlobalSegment global = ensureGlobalSegment(globalSegment, orderKey, cmd);
            // In global mode the processor's shared map records the time of this update under two
            // keys.
            if (ProductionProcessor.isGlobal) {
                ProductionProcessor.globalServeTimes.put(STRINGS[52], new Long(orderTime));
                ProductionProcessor.globalServeTimes.put(STRINGS[49], new Long(System.currentTimeMillis()));
            }
            // Built before any earlier version is looked up, so replaceTimes receives both the new
            // and the old figures.
            Segment orderSegment = createOrderSegment(cmd);
            Segment oldOrderSegment = order.getOrderSegment();
            // The order object keeps no segment from a former pass, so the stored detail is looked
            // up; a RecoverableException is logged at debug and treated as no earlier segment.
            if (oldOrderSegment == null) {
                // no segment for that order in memory, look for it in SOS
                try {
                    oldOrderSegment = SosProcessor.getInstance().getPersistenceReader().
                                                      retrieveSegmentDetailForSOS(cmd.getHeader().getDestination(),
                                                                                  cmd.getHeader().getBusinessDay(),
                                                                                  cmd.getOrder().getOrderKey());
                } catch (RecoverableException e) {
                    LOG.debug(STRINGS[51]);
                }
            }
            // An earlier segment of an ordinary order is swapped for the new one so the order is
            // not counted twice. Refunds and held orders always add, because createOrderSegment
            // built their figures negated.
            if (oldOrderSegment != null && !isRefund && !orderHeld) {
                global.replaceTimes(cmd, orderSegment, oldOrderSegment);
                if (zzz != 0) global.addSegment(cmd, orderSegment);
            }
            else {
                global.addSegment(cmd, orderSegment);
            }
            // Attaches both segments to the command; update(List) afterwards asks the command for
            // its global segment.
            cmd.setSegment(global, orderSegment);
        }
    }

    /**
     * Returns the given segment unchanged when there is one, otherwise the persisted or new
     * segment for the order's time block. On RecoverableException the error is logged with the
     * order start, business day and order key, and null is returned.
     */
    private GlobalSegment ensureGlobalSegment(GlobalSegment globalSegment, Date orderKey, ProductionCmd cmd) {
        if (globalSegment == null) {
            try {
                // in case we don't have global in memory, we query SOS
                globalSegment = loadGlobalSegment(orderKey,
                                                           cmd.getHeader().getBusinessDay(),
                                                           cmd.getHeader().getDestination());
            } catch (RecoverableException ex) {
                LOG.error(STRINGS[6] + orderKey + STRINGS[5] + cmd.getHeader().getBusinessDay() + STRINGS[4] + cmd.getOrder().getOrderKey() + STRINGS[7], ex);
            }
        }
        return globalSegment;
    }

    /**
     * Update the statistic data with a processed order.
     */
    public void update(ProductionCmd cmd) {
        // Passing null means every single update goes through ensureGlobalSegment and therefore to
        // persistence.
        processCommand(cmd, null);
    }

    /**
     * Builds the statistics of one order, keyed by the time block of its start time. Held orders,
     * orders with track-sale bit 4194304 and refunds get negated counts and times so that they
     * subtract from totals. Refunds get only the COD counter and the amount. The caller must make
     * sure the start time is not null.
     */
    public Segment createOrderSegment(ProductionCmd cmd) {
        Order order = cmd.getOrder();
        Date orderKey = order.getStartTime();
        long startTimeVal = orderKey.getTime();
        Segment orderSegment = new Segment(Segment.createSegmentKey(orderKey),
                                                order.getOrderKey(),
                                                order.getSosPod(),
                                                order.getTransactionKind(),
                                                order.getTransactionSubKind(),
                                                order.getPODType());
        orderSegment.setOrderTakerId(order.getOrderTakerId());
        CODcounter cc = null;
        int type = order.getPODType();
        String pod;
        // Known POD types use their short name; a type outside the table, such as 42, is written
        // as "42".
        if (type >= 0 && type < IStoreType.SHORT_POINT.length) {
            pod = IStoreType.SHORT_POINT[type];
        } else {
            pod = Integer.toString(type);
        }
        orderSegment.setPod(pod);
        List points = order.getTimeEvents();
        // computeTimeTotals pairs start and end tokens in list order, so events are sorted by
        // timestamp first. Collections.sort is stable, so events with the same instant keep their
        // relative order.
        Collections.sort(points,new DateComparator());
        // the figures of these orders are subtracted
        boolean inverseCalc = ( ( order.hasState(4096)) || (order.hasTrackSaleState(4194304)) || (order.getTransactionKind() == 1) );
        // Returns one value per token; for example times[7] is serve time and times[10] is held
        // time, all in milliseconds.
        long[] times = computeTimeTotals(points,
                startTimeVal);
        orderSegment.setPod(pod);
        // The counter is always built but only attached when both COD name and number are present;
        // cars are counted only for minor 0.
        cc = new CODcounter(order.getcodNumber(), order.getcodName());
        if (  (order.getcodName() != null) && (order.getcodNumber() != null) ) {
            cc.updateTc((inverseCalc) ? -1: 1);
            if (order.getMinor() == 0) {
                cc.updateCars((inverseCalc) ? -1: 1);
            }
            orderSegment.addCODcounter(cc);
        }

        // only update KPIs when it's not a refund
        if (order.getTransactionKind() != 1) {

            // A missing close-drawer time takes the paid time, e.g. times[5]=40000 and times[6]=0
            // give times[6]=40000.
            if (times[6] == 0) {
                times[6] = times[5];
            }
            // With serve-on-paid enabled, a close-drawer time of 40000 after a serve time of 30000
            // raises the serve time to 40000.
            if (overrideServeTime && times[6] > times[7])
                times[7] = times[6];
            orderSegment.updateUntilTotal((inverseCalc) ? times[4] * -1  : times[4] );
            // Store time is recorded only when positive, unlike the total, recall and paid times,
            // which are always added.
            if (times[2] > 0) {
                orderSegment.updateUntilStore((inverseCalc) ? times[2] * -1  : times[2]);
            }
            orderSegment.updateUntilRecall((inverseCalc) ? times[3] * -1  : times[3]);
            orderSegment.updateUntilPaid((inverseCalc) ? times[5] * -1  : times[5] );
            orderSegment.updateUntilCloseDrawer((inverseCalc) ? times[6] * -1  : times[6]);

            // Dual-bump figures are recorded only when an init time exists; the prep time in
            // times[13] is added with it even when it is zero.
            if (times[11] > 0) {
                orderSegment.updateDualBumpInitTime((inverseCalc) ? times[11] * -1  : times[11]);
                orderSegment.updateDualBumpPrepTime((inverseCalc) ? times[13] * -1  : times[13]);
                orderSegment.updateDualBumpTc((inverseCalc) ? -1: 1);
                if (order.getMinor() == 0) {
                     orderSegment.updateDualBumpCars((inverseCalc) ? -1: 1);
                }
            }

            // Prepared time and its count go together, so an average can be derived from them.
            if (times[15] > 0) {
                orderSegment.updateUntilPrepared((inverseCalc) ? times[15] * -1  : times[15]);
                orderSegment.updateTcCountPrepared((inverseCalc) ? -1: 1);
            }

            // Runs before the delivered, merge, cashier and expedition times are added, and uses
            // times[2], [3], [6], [7], [8], [11] and [13].
            updateTimeTargets(times, orderSegment, inverseCalc, order);
            // update times only if they are different than 0
            if (times[16] != 0) {
                orderSegment.updateUntilDelivered((inverseCalc) ? times[16] * -1  : times[16] );
            }
            if (times[18] != 0) {
                orderSegment.updateUntilMerge((inverseCalc) ? times[18] * -1  : times[18] );
            }
            if (times[19] != 0) {
                orderSegment.updateUntilCashier((inverseCalc) ? times[19] * -1  : times[19]);
            }
            if (times[20] != 0) {
                orderSegment.updateUntilExpedition((inverseCalc) ? times[20] * -1  : times[20]);
            }

            // Minor orders add to the transaction count but not to the car count.
            if (order.getMinor() == 0) {
                orderSegment.updateCarCount((inverseCalc) ? -1: 1);
            }
            // countItems is evaluated again here, including sub-orders that are not delivered
            // early.
            orderSegment.updateItemsCount((inverseCalc) ? countItems(cmd) * -1  : countItems(cmd));
            orderSegment.updateUndoTime((inverseCalc) ? times[8] * -1  : times[8]);
            orderSegment.updateHeldTime((inverseCalc) ? times[10] * -1  : times[10]);
            // Held count, parking location and held cars move only when the order was actually
            // held for some time.
            if (times[10] > 0) {
                orderSegment.updateTcCountHeld((inverseCalc) ? -1: 1);
                orderSegment.updateLocations( (inverseCalc) ? -1 : 1, order.getParkingLocation(), order.getMinor());
                if (order.getMinor() == 0) {
                    orderSegment.updateCarsHeld((inverseCalc) ? -1: 1);
                }
            }
            orderSegment.updateUntilServeSinceStart((inverseCalc) ? times[22] * -1  : times[22] );
            // Called after all time updates so the recomputed total reflects them.
            orderSegment.refreshTotalTime();

            // update product counters
            updateProductCounters(cmd, orderSegment, (inverseCalc) ? -1: 1 );

            if (ProductionProcessor.getInstance().isDualPointDoubleBumpEnabled()) {
              orderSegment.setDualPointDoubleBump(true);
            }
        }
        // Computed for every order, refunds included, and negated for the same orders as the
        // times.
        BigDecimal amount = orderAmount(order, (inverseCalc) ? -1: 1);

        for (Iterator s = cmd.getSubOrders().iterator(); s.hasNext(); )
        {
            Snapshot snapshot = (Snapshot)s.next();
            // Impersonation makes the order stand for the snapshot, so orderAmount(order) inside
            // the loop prices the sub-order.
            SubOrderImpersonation sub = SubOrderImpersonation.impersonateSuborder(order, snapshot,null);

            try
            {
                // Sub-orders delivered early add nothing to the amount.
                if (!order.isDeliveryEarly()) {
                  amount = amount.add(orderAmount(order, (inverseCalc) ? -1: 1));
                }
            }
            finally
            {
                // Runs in finally so the order is restored even when pricing throws.
                sub.restoreSuborderImpersonation();
            }
        }

        orderSegment.setTotalAmount(amount);

        return orderSegment;

    }

    /**
     * Updates a ProductCounter for each product classification of the order.
     * The counter is added to the segment when it is missing.
     */
    private void updateProductCounters(ProductionCmd cmd, Segment segment, int qty) {
        // With singlePass set, only the first classification is processed and the sub-order loop
        // stops after one pass.
        int zzz = singlePass;
        Order order = cmd.getOrder();
        for (Iterator prodClasses = order.getProdClassification().iterator();
                prodClasses.hasNext(); ) {
            String productType = (String) prodClasses.next();
            // One counter per classification text; a new one is attached to the segment so later
            // orders in the same segment add to it.
            ProductCounter productCounter = segment.getProductCounter(productType);
            if (productCounter == null) {
                productCounter = new ProductCounter(productType);
                segment.addProductCounter(productCounter);
            }

            // pick the series by point of service type
            String series = STRINGS[26];
            // POD type 9 or an MOT order uses STRINGS[27], POD type 8 uses STRINGS[28], and
            // anything else uses STRINGS[26]. The break keeps an MOT order with POD type 8 on
            // STRINGS[27].
            seriesCheck:
            {
                if (order.getPODType() == 9 ||
                    order.isMOT()) {
                    series = STRINGS[27];
                    if (zzz == 0) {
                        break seriesCheck;
                    }
                }
                if (order.getPODType() == 8) {
                    series = STRINGS[28];
                }
            }

            int qtyItem = countProductItems(order.getItems(),productType);
            for (Iterator s = cmd.getSubOrders().iterator(); s.hasNext(); ) {
                Snapshot snapshot = (Snapshot)s.next();
                // With singlePass zero, snapshots delivered early or carrying track-sale bit
                // 0x400000 are skipped.
                if (snapshot.isDeliverEarly() || (snapshot.getTrackSaleStatus() & 0x400000) > 0 && zzz == 0) {
                    continue;
                }
                qtyItem+=countProductItems(order.getItems(),productType);
                if (zzz != 0) break;
            }
            // Item quantities are signed by qty, e.g. qty -1 with 3 matching items records -3.
            productCounter.update(series, qty, qty, qtyItem*qty, qty);
            if (zzz != 0) {
                return;
            }
        }
    }

    /**
     * helper class for updateProductCounters
     */
    private int countProductItems(List components, String productType) {
        // Recursive sum of non-voided quantities over the whole component tree for one
        // classification.
        int qty = 0;
        int zzz = singlePass;
        boolean zzz1;
        for (Iterator comps = components.iterator(); comps.hasNext(); ) {
          Order.Component component = (Order.Component)comps.next();
          IProduct product = component.getProduct();
          // Matches by substring, so a classification containing the product type anywhere counts;
          // a component with quantity 2 and 1 voided adds 1.
          if (product != null && product.getClassification() != null &&
            product.getClassification().indexOf(productType) >= 0) {
              qty += component.getQty() - component.getQtyVoided();
          }
          // Children are searched whether or not their parent matched.
          qty += countProductItems(component.getComponents(),
                                     productType);
          zzz1 = zzz != 0;
          if (!zzz1) {
              continue;
          }
          break;
      }
        return qty;
    }

    /**
     * Computes the per token times of the order's time events.
     */
    private long[] computeTimeTotals(List orderTimeEvents, long orderStartTime) {
        int zzz = singlePass;
        ProductionCmd.TimeEvent currentPoint;
        // One slot per time-event token; each token indexes the array directly, and slots no event
        // touches stay 0.
        long[] times = new long[ITimeEvents.TIME_EVENTS.length];
        // Hold, undo and recall start times and nesting counts pair opening and closing events
        // across the loop; pointTime is the start a step is measured from.
        long holdStart = 0;
        long undoStart = 0;
        long recallStart = 0;
        long pointTime = 0;
        long prepStart = 0;
        int holdCount = 0;
        int undoCount = 0;
        int prepCount = 0;
        int timeIdx;
        // the cases only fall through into each other when singlePass is set
        scan:
        for (Iterator events = orderTimeEvents.iterator(); events.hasNext(); ) {
            currentPoint = (ProductionCmd.TimeEvent)events.next();
            timeIdx = currentPoint.getToken();
            long ctime = currentPoint.getTimeStamp().getTime();
            switch(timeIdx) {
            // Token 0 only marks the point a following step is measured from.
            case 0:
                pointTime = ctime;
                if (zzz == 0) {
                    continue;
                }
                // falls through
            case 11:
                prepCount++;
                times[timeIdx] += ctime - pointTime;
                pointTime = 0;
                if (prepStart == 0) {
                    prepStart = ctime;
                }
                if (recallStart <= 0) {
                    continue;
                }
                times[8] += ctime - recallStart;
                recallStart = 0;
                if (zzz == 0) {
                    continue;
                }
                // falls through
            case 1:
                times[timeIdx] = ctime - orderStartTime;
                if (pointTime != 0) {
                    continue;
                }
                pointTime = ctime;
                if (zzz == 0) {
                    continue;
                }
                // falls through
            case 7:
                prepCount--;
                if (undoStart > 0 && --undoCount == 0) {
                    times[8] += ctime - undoStart;
                    undoStart = 0;
                }
                if (prepStart > 0 && prepCount <= 0) {
                    times[13] += ctime - prepStart;
                    prepStart = 0;
                    prepCount = 0;
                }
                times[22] = ctime - pointTime;
                // falls through
            case 15:
            case 16:
            case 18:
            case 19:
            case 20:
                times[timeIdx] = ctime - orderStartTime;
                if (zzz == 0) {
                    continue;
                }
                // falls through
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                times[timeIdx] = ctime - pointTime;
                if (zzz == 0) {
                    continue;
                }
                // falls through
            case 8:
                if (undoCount == 0) {
                    undoStart = ctime;
                }
                undoCount++;
                if (prepStart != 0) {
                    continue;
                }
                prepCount++;
                prepStart = ctime;
                if (zzz == 0) {
                    continue;
                }
                // falls through
            case 12:
                if (recallStart == 0) {
                    recallStart = ctime;
                }
                if (pointTime != 0) {
                    continue;
                }
                pointTime = ctime;
                if (zzz == 0) {
                    continue;
                }
                // falls through
            case 9:
                if (holdCount == 0) {
                    holdStart = ctime;
                }
                holdCount++;
                if (zzz == 0) {
                    continue;
                }
                // falls through
            case 10:
                if (--holdCount != 0) {
                    continue;
                }
                times[timeIdx] += ctime - holdStart;
                holdStart = 0;
                if (zzz == 0) {
                    continue;
                }
                // falls through
            default:
                LOG.warn(STRINGS[38] + timeIdx + STRINGS[39]);
                if (zzz != 0) {
                    break scan;
                }
            }
        }
        // Gaps are filled after the scan, when all measured values are known.
        fillTimeDefaults(times);
        return times;
    }

    /**
     * Fills zero slots from later steps in ascending index order: a non-zero times[6] or times[5]
     * fills empty [5], [4] and [1]; times[4] fills [1]; times[3] fills [2]. When times[7] is set
     * and times[3] is still zero, [3] and [2] take times[4]. Example: [5]=30000 and [7]=50000 with
     * others 0 give [4]=[1]=30000, then [3]=[2]=30000.
     */
    private void fillTimeDefaults(long[] times) {
        int zzz = singlePass;
        long val;
        for (int idx=1; idx < times.length; idx++) {
            val = times[idx];
            fill:
            {
                if (val != 0 || zzz != 0) {
                    switch (idx) {
                    case 5:
                    case 6:
                        if (times[5] == 0) {
                            times[5] = val;
                        }
                        // falls through
                    case 4:
                        if (times[4] == 0) {
                            times[4] = val;
                        }
                        // falls through
                    case 1:
                        if (times[1] != 0) {
                            break fill;
                        }
                        times[1] = val;
                        if (zzz == 0) {
                            break fill;
                        }
                        // falls through
                    case 3:
                        if (times[3] == 0) {
                            times[3] = val;
                        }
                        // falls through
                    case 2:
                        if (times[2] != 0) {
                            break fill;
                        }
                        times[2] = val;
                        if (zzz == 0) {
                            break fill;
                        }
                        break;
                    case 7:
                        break;
                    default:
                        break fill;
                    }
                    if (times[3] == 0) {
                        times[3] = times[4];
                        times[2] = times[4];
                    }
                }
            }
            if (zzz != 0) {
                break;
            }
        }
    }

    /**
     * Sums item prices; with a gross menu the taxes are subtracted to get a net amount, and the
     * result is negated for inverse orders.
     */
    private BigDecimal orderAmount(Order order, int qty) {
        BigDecimal orderAmount = sumComponents(order.getItems(),false);
        if (SystemHelper.isGrossMenu()) {
            orderAmount = orderAmount.subtract(sumComponents(order.getItems(),true));
        }
        if (qty < 0) {
            orderAmount = orderAmount.negate();
        }
        return orderAmount;
    }

    /**
     * Recursively sums prices, or taxes when tax is true, over a component tree; a null list gives
     * zero. A component adds its own value when it has no product, or its product is outside
     * family groups 8, 9 and 10 and class 4 and, for class 3, is not decomposed.
     */
    private BigDecimal sumComponents (List components, boolean tax) {
        int zzz = singlePass;
        BigDecimal amount = SystemHelper.ZERO;

        if (components != null) {
            for (Iterator comps = components.iterator(); comps.hasNext(); ) {
                Order.Component comp = (Order.Component)comps.next();
                IProduct product = comp.getProduct();
                boolean doNotDecompVM = product != null && product.getProduction() != null &&
                    product.getProduction().getKVSdisplay() != null &&
                    product.getProduction().getKVSdisplay().getDoNotDecompVM();
                boolean countable = product != null && product.getFamilyGroup() != 8 &&
                    product.getFamilyGroup() != 9 &&
                    product.getFamilyGroup() != 10 &&
                    product.getProductClass() != 4;
                boolean actualProductClass = product != null && product.getProductClass() == 3;

                add:
                {
                    // A class 3 product is summed as a whole only when decomposeVM is off or the
                    // product asks not to be decomposed; otherwise its value comes from the
                    // children.
                    if ( (product == null ) ||
                        (countable &&
                        (!actualProductClass || actualProductClass && (!decomposeVM || doNotDecompVM))) )
                    {
                        if (tax) {
                            if (comp.getTax() == null) {
                                break add;
                            }
                            amount = amount.add(comp.getTax());
                            if (zzz == 0) {
                                break add;
                            }
                        }
                        if (comp.getPrice() != null) {
                            amount = amount.add(comp.getPrice());
                        }
                    }
                }

                // Children are always visited, so decomposed products contribute through their
                // components.
                amount = amount.add(sumComponents(comp.getComponents(),tax));
                if (zzz != 0) {
                  break;
              }
            }
        }

        return amount;
    }

    /**
     * Derives the serve-time based measures and adds them to the segment, signed by isCanceled.
     * Serve time may first be shortened by the undo intervals, then capped at maxBumpServeTime,
     * and is compared against fixed bounds, the presets and the multi presets.
     */
    private void updateTimeTargets(long[] times, Segment segment,
                                   boolean isCanceled, Order o) {
        int zzz = singlePass;
        long serveTime = times[7];
        long totalUndo = 0;
        // Undo removal needs both recorded undo time and the processor setting; otherwise the
        // serve time from token 7 stands.
        if ((times[8] != 0) &&
            ProductionProcessor.getInstance().removeUndoInterval())
        {
            int timeCount = 0;
            boolean startSeen = false;
            ProductionCmd.TimeEvent savePoint = null;
            long timeUndo = 0;
            // totalUndo sums the spans from start to a bump and from each undo back to the next
            // bump. Example: 0 at 0, 7 at 60000, 8 at 100000 and 7 at 130000 give 60000 plus
            // 30000, which is 90000.
            for (Iterator events = o.getTimeEvents().iterator(); events.hasNext(); ) {
                ProductionCmd.TimeEvent p = (ProductionCmd.TimeEvent)events.next();
                if (p.getToken() == 7)
                {
                    undo:
                    {
                        if (timeCount == 1) {
                            totalUndo = totalUndo - timeUndo + p.getTimeStamp().getTime();
                            timeUndo = 0;
                            if (zzz == 0) {
                                break undo;
                            }
                        }
                        // A second bump without an undo between them moves the end from the
                        // earlier bump to this one.
                        if (timeCount < 1) {
                            totalUndo = totalUndo - timeUndo - savePoint.getTimeStamp().getTime()
                                    + p.getTimeStamp().getTime();
                            timeUndo = 0;
                        }
                    }
                    timeCount--;
                    savePoint = p;
                    if (zzz == 0) {
                        continue;
                    }
                }
                if (p.getToken() == 8) {
                    if (timeCount == 0) {
                        timeUndo += p.getTimeStamp().getTime();
                    }
                    timeCount++;
                    if (zzz == 0) {
                        continue;
                    }
                }
                if (p.getToken() != 0 || startSeen) {
                    continue;
                }
                // Only the first token 0 starts the measurement; its timestamp is subtracted so a
                // later bump timestamp adds the elapsed time.
                totalUndo -= p.getTimeStamp().getTime();
                startSeen = true;
                timeCount++;
                if (zzz != 0) {
                    break;
                }
            }

            limit:
            {
                // The reduced time replaces the serve time only when it is positive and shorter.
                if (totalUndo > 0 && serveTime > totalUndo) {
                    serveTime = totalUndo;
                    if (zzz == 0) {
                        break limit;
                    }
                }
                LOG.debug(STRINGS[9] + totalUndo + STRINGS[8] + serveTime + "");
            }

        }

        // serve time is limited to maxBumpServeTime
        serveTime = Math.min(serveTime,maxBumpServeTime);
        // Example: serve 60000 with times[2]=10000, [3]=40000 and [6]=20000 gives deliverServe
        // 40000, prepare 30000, deliver 10000, window 20000 and prepareServe 30000.
        long deliverServeTime   = serveTime - times[6];
        long prepareTime        = times[3] - times[2];
        long deliverTime        = times[2];
        long serveWindowServe   = serveTime - times[3];
        long prepareServeTime   = serveTime - prepareTime;

        segment.updateTcCount(isCanceled ? -1: 1);
        segment.updateUntilServe(isCanceled ? serveTime * -1: serveTime);

        // Exclusive bands: at or below 25000 counts as under, at or above 50000 as over, and
        // values in between count in neither.
        if (serveTime <= TWENTYFIVE_SECONDS) {
          segment.updateTcCountUnder25(isCanceled ? -1: 1);
        }
        else if (serveTime >= FIFTY_SECONDS) {
          segment.updateTcCountOver50(isCanceled ? -1: 1);
        }
        // Preset comparisons are strict, so a serve time equal to a preset is not over it.
        if (serveTime > totalPreset) {
          segment.updateTcCountOverTotalPreset(isCanceled ? -1: 1);
        }
        if (serveTime > totalMfyPreset) {
          segment.updateTcCountOverTotalMFY(isCanceled ? -1: 1);
        }
        if (serveTime > totalFcPreset) {
          segment.updateTcCountOverTotalFC(isCanceled ? -1: 1);
        }
        if (serveTime > totalDtPreset) {
          segment.updateTcCountOverTotalDT(isCanceled ? -1: 1);
        }

        updateMultiPresets(serveTime, MULTI_PRESET_TOTAL, segment, isCanceled);

        // Prepare-serve time is serve time minus the line time between times[2] and times[3].
        if (prepareServeTime <= TWENTYFIVE_SECONDS) {
            segment.updateTcWorkUnder25(isCanceled ? -1: 1);
        }
        else if (prepareServeTime >= FIFTY_SECONDS) {
          segment.updateTcWorkOver50(isCanceled ? -1: 1);
        }
        if (prepareServeTime > totalPreset) {
          segment.updateTcWorkOverTotal(isCanceled ? -1: 1);
        }
        if (prepareServeTime > totalMfyPreset) {
          segment.updateTcWorkOverTotalMFY(isCanceled ? -1: 1);
        }
        if (prepareServeTime > totalFcPreset) {
          segment.updateTcWorkOverTotalFC(isCanceled ? -1: 1);
        }
        if (prepareServeTime > totalDtPreset) {
          segment.updateTcWorkOverTotalDT(isCanceled ? -1: 1);
        }

        if (deliverServeTime > presentationPreset) {
            segment.updateTcCountOverPresentationPreset(isCanceled ? -1: 1);
        }
        if (serveWindowServe > cashPresentationPreset) {
            segment.updateTcCountOverCashPresentationPreset(isCanceled ? -1: 1);
        }

        updateMultiPresets(deliverServeTime, MULTI_PRESET_PRESENTATION, segment, isCanceled);
        if (deliverTime > storePreset) {
          segment.updateTcCountOverStorePreset(isCanceled ? -1: 1);
        }
        if (prepareTime > linePreset) {
          segment.updateTcCountOverLinePreset(isCanceled ? -1: 1);
        }
        // Compares the held time the segment holds at this point, which includes only updates made
        // before this call.
        if (segment.getHeldTime() > heldPreset) {
          segment.updateTcCountOverHoldPreset(isCanceled ? -1: 1);
        }
        // The init multi presets are tested only when a dual-bump init time exists; the prep multi
        // presets are always tested, even with zero.
        if (times[11] > 0) {
            updateMultiPresets(times[11], MULTI_PRESET_INIT, segment, isCanceled);
        }
        updateMultiPresets(times[13], MULTI_PRESET_PREP, segment, isCanceled);
    }

    /**
     * Adds one to the segment's multi-preset table for every configured preset that val falls
     * under or over, or subtracts one when isCanceled. Example: under presets at 30000 and 60000
     * with val 45000 count only under 60000.
     */
    private void updateMultiPresets(long val, int type, Segment segment,
        boolean isCanceled) {
        int zzz = singlePass;
        // count the values below each "under" preset
        if (multiPresets.hasMultiPreset(type, MULTI_TYPE_UNDER)) {
            PresetDef[] ps =
                multiPresets.getPresetDef(type, MULTI_TYPE_UNDER);
            for (int i = 0; i < ps.length; i++) {
                if (val < ps[i].getTime()) {
                    segment.getMultiPreset().update(type, MULTI_TYPE_UNDER,
                        ps[i].getLabel(), ps[i].getTime(),
                        (isCanceled) ? -1 : 1);
                }
                if (zzz != 0) {
                    break;
                }
            }
        }
        // count the values above each "over" preset
        if (multiPresets.hasMultiPreset(type, MULTI_TYPE_OVER)) {
            PresetDef[] ps =
                multiPresets.getPresetDef(type, MULTI_TYPE_OVER);
            for (int i = 0; i < ps.length; i++) {
                if (val > ps[i].getTime()) {
                    segment.getMultiPreset().update(type, MULTI_TYPE_OVER,
                        ps[i].getLabel(), ps[i].getTime(),
                        (isCanceled) ? -1 : 1);
                }
                if (zzz != 0) {
                    break;
                }
            }
        }
    }

    /**
     * Counts the order's items plus those of each sub-order not delivered early, with the order
     * impersonating each snapshot in turn and restored after counting.
     */
    private int countItems(ProductionCmd cmd) {
        int zzz = singlePass;
        Order order = cmd.getOrder();
        int itemCount = countOrderItems(order);
        for (Iterator s = cmd.getSubOrders().iterator(); s.hasNext(); ) {
            Snapshot snapshot = (Snapshot)s.next();
            if (snapshot.isDeliverEarly() && zzz == 0) {
                continue;
            }
            SubOrderImpersonation sub = SubOrderImpersonation.impersonateSuborder(order,snapshot,null);
            itemCount+=countOrderItems(order);
            sub.restoreSuborderImpersonation();
            if (zzz != 0) {
          break;
      }
        }
        return itemCount;
    }

    /**
     * Orders in state 2048 or with track-sale bit 4194304 count no items at all.
     */
    private int countOrderItems(Order o) {
        boolean doNotCount = false;
        if (o.hasState(2048)
            || (o.hasTrackSaleState(4194304))) {
          doNotCount = true;
      }
        if (doNotCount) {
          return 0;
      }

        return countComponentItems(o.getItems());
    }

    /**
     * Counts the countable items in the component tree.
     */
    private int countComponentItems(List components) {
        // Components with a grilled quantity or a modifier are skipped together with their whole
        // subtree.
        int zzz = singlePass;
        int numberOfItems = 0;
        for (Iterator comps = components.iterator(); comps.hasNext(); ) {
            Order.Component comp = (Order.Component)comps.next();
            if ( (comp.getGrilledQty() == 0) &&
                (comp.getModifier() == 0)
            ) {
                count:
                {
                    // Class 3 products never count themselves. An auto condiment counts only when
                    // its display text contains the production id after its first character, since
                    // indexOf must be greater than 0.
                    if ( (comp.getProduct() == null || comp.getProduct().getProductClass() != 3)
                         &&
                         (!comp.isAutoCondiment() ||
                         ( (comp.getACDisplay() != null) && (comp.getACDisplay().length() > 0) &&
                           (comp.getACDisplay().indexOf(production) > 0) )))
                    {
                        // Without a forced display the non-voided quantity always counts.
                        if (comp.getForceComponentDisplay()!= null) {

                            // At the top level or under a class 2 parent, the item counts only
                            // when its forced display equals STRINGS[29].
                            if ((comp.getFatherClass() == 2)
                                || (comp.getLevel() == 0)) {
                                if (!STRINGS[29].equals(comp.getForceComponentDisplay())) {
                                    break count;
                                }
                                numberOfItems += comp.getQty() - comp.getQtyVoided();
                                if (zzz == 0) {
                                    break count;
                                }
                            }
                            // Under a class 3 parent, a recipe component counts when decomposition
                            // is on or the parent allows it.
                            if ((comp.getFatherClass() == 3)
                                && (((decomposeVM) || (!decomposeVM && (!comp.getFatherDoNotDecompVM()))) && comp.getType()==Order.Component.TYPE_RECIPE)) {
                                numberOfItems += comp.getQty() - comp.getQtyVoided();
                                if (zzz != 0) {
                                    numberOfItems += comp.getQty() - comp.getQtyVoided();
                                }
                            }

                        } else {
                           numberOfItems += comp.getQty() - comp.getQtyVoided();
                        }
                    }
                }

                // pass the father class and the do-not-decompose flag to the children
                for (Iterator child = comp.getComponents().iterator(); child.hasNext();) {
                    Order.Component component = (Order.Component)child.next();
                    // Must be set before the recursive call below, which reads each child's father
                    // class and flag. A parent without a product passes class 0.
                    component.setFatherClass(comp.getProduct() == null ? 0 : comp.getProduct().getProductClass());
                    // Only class 3 parents with a KVS display pass their do-not-decompose flag;
                    // other children keep whatever flag they had.
                    if ( (comp.getProduct() == null) || (comp.getProduct().getProductClass() != 3) ||
                         (comp.getProduct().getProduction() == null) ||
                         (comp.getProduct().getProduction().getKVSdisplay() == null)
                       )
                    {
                        continue;
                    }
                    component.setFatherDoNotDecompVM(comp.getProduct().getProduction().getKVSdisplay().getDoNotDecompVM());
                    if (zzz != 0) {
                      break;
                  }
                }
                numberOfItems += countComponentItems(comp.getComponents());
                if (zzz != 0) {
                    return numberOfItems;
                }
            }
        }
        return numberOfItems;
    }

    /**
     * Returns the persisted segment for the order's time block, or a new empty one with the same
     * key when nothing is stored.
     */
    private GlobalSegment loadGlobalSegment(Date orderKey, Date businessDay,
                                            String storeId) throws RecoverableException {
        GlobalSegment globalSegment;
        String segmentKey = Segment.createSegmentKey(orderKey);
        IPersistenceRead pRead = ProductionProcessor.getInstance().getPersistenceReader();
        globalSegment = pRead.retrieveSegment(storeId, businessDay, segmentKey);
        if (globalSegment == null) {
            globalSegment = new GlobalSegment(segmentKey);
        }
        return globalSegment;
    }

    public String createSosXml(Date xReadDate, String destination, String serviceId) throws RecoverableException
    {
        // No production areas are passed, so only the store's own segments are reported.
        return createSosXml(xReadDate, null, destination, serviceId);
    }

    public ProductionCmd createSosDetailedXml(ProductionCmd cmd, String destination) throws RecoverableException
    {
        // The offset lets the request page through stored detail; a missing parameter starts at 0
        // and a non-number throws NumberFormatException.
        String offsetStr = (String)cmd.getParameter(STRINGS[43]);
        int offset = ( offsetStr == null ? 0 : Integer.parseInt(offsetStr) );

        IPersistenceRead pRead = SosProcessor.getInstance().getPersistenceReader();
        Date xReadDate = cmd.getHeader().getBusinessDay();

        String startingPoint = (String)cmd.getParameter(STRINGS[42]);

        XMLString totalsSegment = pRead.retrieveDaySegmentsDetail(cmd.getHeader().getDestination(),
                                                                  xReadDate, offset);
        if (null == destination)
        {
            destination = cmd.getHeader().getDestination();
        }

        try
        {
            String response = totalsSegment.toString();

            // parse the result
            XmlCursor cursor = XmlObject.Factory.parse(response,parseOptions).newCursor();

            // The first attribute of the root element holds the offset for the next request.
            cursor.toFirstChild();
            cursor.toFirstAttribute();
            String newOffset = cursor.getTextValue();
            cursor.toParent();
            // The root position is saved because writeTimeBlocks moves the cursor across the
            // children, and pop returns it for renaming.
            cursor.push();
            cursor.toFirstChild();
            // request response
            XMLString initialResponse = new XMLString(response.length()+200);
            DataResponseHelper.startResponseTag(initialResponse, 3,
                                                new String[] {destination},
                                                null,
                                                DATE_FORMATTER.format(xReadDate),
                                                null,
                                                startingPoint);
            // No segment list is given, so the multi-preset table is written without segment data.
            writePresets(initialResponse, null, GlobalSegment.ALL);
            writeTimeBlocks(initialResponse, cursor,xReadDate);
            cursor.pop();
            // The stored root element is renamed to the totals tag and stamped with destination
            // and business day before it is copied into the response.
            cursor.setName(STORETOTALS_TAG);
            cursor.setAttributeText(PRODID_ATT, destination);
            cursor.setAttributeText(PRODBDAY_ATT, DATE_FORMATTER.format(xReadDate));

            initialResponse.addXML(cursor.xmlText());

            // The response and the next offset are stored on the command under the STRINGS[44] and
            // STRINGS[43] parameters. On XmlException neither is set and the command comes back
            // unchanged.
            cmd.setParameter(STRINGS[44], initialResponse.toString());
            cmd.setParameter(STRINGS[43], newOffset);
        }
        catch (XmlException e)
        {
            LOG.error(STRINGS[41],e);
        }

        return cmd;
    }

    /**
     * Writes a block entry for each change of timestamp among sibling elements and replaces each
     * timestamp with its block number, so equal stamps must be adjacent. Stamps A, A, B give
     * blocks 1, 1 and 2.
     */
    private void writeTimeBlocks(XMLString msg,XmlCursor source,Date xReadDate)
    {
        Calendar calendar = Calendar.getInstance();
        long xBase = xReadDate.getTime();

        msg.addTagDontClose(STRINGS[31]);
        QName timeStamp = new QName(STRINGS[37]);

        String timeBlock = null;
        String newBlock = null;
        int dayNumber = 0;
        do
        {
            String elementContents = source.getName().getLocalPart();
            if ( STRINGS[36].equals(elementContents) )
            {
                newBlock = source.getAttributeText(timeStamp);
                if ( !newBlock.equals(timeBlock) )
                {
                    dayNumber++;
                    int dayOffset;
                    String startingPoint;
                    String endingPoint;

                    long tmp = Long.parseLong(newBlock);
                    calendar.setTimeInMillis(tmp);

                    dayOffset = HourlySalesHelper.calculateDayOffset(xBase,tmp);

                    // Hour and minute are packed as hour*100+minute in the default time zone, e.g.
                    // 14:30 becomes 1430.
                    tmp = ( calendar.get(Calendar.HOUR_OF_DAY) * 100 ) + calendar.get(Calendar.MINUTE);

                    startingPoint = HourlySalesHelper.getOffset((int)tmp);
                    endingPoint   = HourlySalesHelper.getNextOffset((int)tmp);

                    msg.addTagDontClose(STRINGS[34]);
                    msg.addAttribute(STRINGS[12], dayNumber);
                    msg.addAttribute(STRINGS[35], startingPoint);
                    msg.addAttribute(STRINGS[30], endingPoint);
                    msg.addNonZeroAttribute(STRINGS[32],dayOffset);
                    msg.closeTag();

                    timeBlock = newBlock;
                }
                // replace the timestamp by the number of its block
                source.setAttributeText(timeStamp,Integer.toString(dayNumber));
            }
        }
        while ( source.toNextSibling() );
        msg.closeTag();
    }

    /**
     * Creates the SOS XML string for the given day.
     */
    public String createSosXml(Date xReadDate, IProductionArea[] pArea,
                               String destination, String sourceService) throws RecoverableException
    {
        // Forwards without remembered area copies, without orders text and for the
        // GlobalSegment.ALL figures.
        return createSosXml(xReadDate, pArea, "", false, null, destination, sourceService, GlobalSegment.ALL);
    }

    /**
     * Creates the SOS XML string for the given day. When remember is set,
     * copies of the segments of the store and of each area are written
     * after the day totals.
     */
    public String createSosXml(Date xReadDate, IProductionArea[] pArea,
                               String indexSuffix, boolean remember, String orders,
                               String destination, String sourceService, int index) throws RecoverableException
    {
        // Builds the day response in three steps: the store segments, the area segments merged
        // into them and the XML written from the merged list. Area copies are kept unmerged when
        // remember is set. A null destination means the source service itself is reported and
        // every area id is listed.
        int zzz = singlePass;
        XMLString msg = new XMLString(false);
        //retrieve the whole store segment
        IPersistenceRead pRead = ProductionProcessor.getInstance().getPersistenceReader();
        boolean defaultDestination = false;
        // This list is changed in place by mergeSegments, so it must come back sorted by key and
        // be mutable.
        List storeSegments = pRead.retrieveDaySegments(sourceService,xReadDate);
        if (null == destination) {
            defaultDestination = true;
            destination = sourceService;
        }
        Hashtable areaSegments = new Hashtable();
        // Clones are taken before merging so the remembered figures keep the store's own values.
        if (remember) {
            List copy = new ArrayList();
            for (Iterator savePoint = storeSegments.iterator(); savePoint.hasNext(); ) {
                GlobalSegment pointBlock = (GlobalSegment)savePoint.next();
                copy.add(pointBlock.clone());
                if (zzz != 0) {
              break;
          }
            }
            areaSegments.put(destination + "" + indexSuffix, copy);
        }

        // Ids passed to the response tag, with the destination always first.
        String[] production;
        areas:
        {
            if (pArea != null) {
                sizing:
                {
                    // For the source service itself every area gets a slot after the destination.
                    if (defaultDestination) {
                        production = new String[pArea.length + 1];
                        production[0] = destination;
                        if (zzz == 0) {
                            break sizing;
                        }
                    }
                    // Otherwise slots are sized by the number of areas that are not null; with
                    // none the array holds only the destination.
                    if (pArea.length > 0) {
                        int myPointsCount = pArea.length;
                        for (int i=0; i<pArea.length; i++ ) {
                            if (pArea[i] == null) {
                                LOG.debug(STRINGS[40]);
                                myPointsCount--;
                            }
                            if (zzz != 0) {
                                break;
                            }
                        }
                        if (myPointsCount == 0) {
                            production = new String[] {destination};
                            if (zzz == 0) {
                                break sizing;
                            }
                        }
                        production = new String[myPointsCount + 1];
                        production[0] = destination;
                        if (zzz != 0) {
                            production = new String[] {destination};
                        }
                    }
                    else
                    {
                        production = new String[] {destination};
                    }
                }
                // load the segments of each area and merge them into the store segments
                int i = 0;
                // With singlePass zero, the loop leaves the whole block through break areas once
                // every area is done, so the assignment after it is skipped.
                do {
                    if (i >= pArea.length) {
                        break areas;
                    }
                    if ( (pArea[i] != null) || (zzz != 0) ) {
                        fill:
                        {
                            if (defaultDestination) {
                                production[i + 1] = pArea[i].getServiceId();
                                if (zzz == 0) {
                                    break fill;
                                }
                            }
                            // An area whose type equals the destination leaves its slot null.
                            if (pArea[i].getType().equals(destination)) {
                                production[i + 1] = null;
                                if (zzz != 0) {
                                    production[i + 1] = pArea[i].getServiceId();
                                }
                            }
                            else
                            {
                                production[i+1] = pArea[i].getServiceId();
                            }
                        }
                        List tmpList =
                            pRead.retrieveDaySegments(pArea[i].getServiceId(),
                                                      xReadDate);
                        if (remember) {
                            List copy = new ArrayList();
                            for (Iterator savePoint = tmpList.iterator(); savePoint.hasNext(); ) {
                                GlobalSegment pointBlock = (GlobalSegment)savePoint.next();
                                copy.add(pointBlock.clone());
                                if (zzz != 0) {
                                break;
                            }
                            }
                            areaSegments.put(destination + ""
                                             + pArea[i].getQueueShortName(), copy);
                        }
                        // Merged after any cloning so the remembered copy holds the area's own
                        // figures.
                        mergeSegments(storeSegments,tmpList);
                    }
                    i++;
                } while (zzz == 0);
            }
            // Reached when no areas were given, or when singlePass ends the loop early.
            production = new String[] {destination};
        }
        DataResponseHelper.startResponseTag(msg, 3,
                                            production,
                                            null,
                                            DATE_FORMATTER.format(xReadDate),
                                            null,
                                            orders);
        writePresets(msg, storeSegments, index);
        // Falls back to now when no since date is stored.
        Date lastTime =
            pRead.retrieveSinceDate(sourceService,
                                    xReadDate);
        if (lastTime == null) {
            lastTime = new Date();
        }
        // Returns the ids of the blocks written, in order; writeSegments and writeAreaSegments
        // number segments from this list.
        List segIds = writeDayList(msg, storeSegments,
                                   xReadDate,index);
        // now loop through each of the segments included in the day segment list above
        writeSegments(msg, storeSegments, xReadDate,
                      lastTime, segIds, destination, index);
        // writeSegments leaves its totals tag open; it is closed here, before any remembered area
        // segments are written.
        msg.closeTag();
        if (remember) {
            writeAreaSegments(msg, areaSegments, xReadDate, lastTime, segIds, index);
        }
        return msg.toString();
    }

    /**
     * Writes one element per remembered key, holding the two parts of the split key, the business
     * day, the since date and each stored segment at the given position.
     */
    private void writeAreaSegments(XMLString msg, Hashtable areaSegments,
                                   Date xReadDate, Date lastTime,
                                   List segIds, int position)
    {
        int zzz = singlePass;
        msg.addTagDontClose(STRINGS[11]);
        // create a list of segments for each of the remembered keys
        for (Iterator list = areaSegments.keySet().iterator(); list.hasNext(); ) {
            String key = (String)list.next();
            msg.addTagDontClose(STRINGS[13]);

            String[] tuple = key.split("");

            msg.addAttribute(STRINGS[12], tuple[0]);
            msg.addAttribute(STRINGS[10], tuple[1]);
            msg.addAttribute(STRINGS[1], DATE_FORMATTER.format(xReadDate));
            msg.addAttribute(STRINGS[2], SINCE_FORMATTER.format(lastTime));

            for (Iterator segment = ( (List) areaSegments.get(key) ).iterator(); segment.hasNext(); ) {
                GlobalSegment currSegment = (GlobalSegment) segment.next();
                // Segments are numbered 1 plus their place in segIds, so a segment missing from
                // the day list gets 0.
                msg.addXML(currSegment.getSegment(position).toXml(Integer.toString(1+segIds.indexOf(currSegment.getKey()))));
                if (zzz != 0) {
                  break;
              }
            }
            msg.closeTag();
            if (zzz != 0) {
          return;
      }
        }
    }

    /**
     * Merges the segments in segmentList into globalSegments.
     */
    private void mergeSegments(List globalSegments, List segmentList) {
        int zzz = singlePass;
        // Orders segments by their string keys, the order binarySearch relies on.
        Comparator comp = new Comparator() {
            public int compare(Object o1, Object o2) {
                GlobalSegment g1 = (GlobalSegment) o1;
                GlobalSegment g2 = (GlobalSegment) o2;
                return g1.getKey().compareTo(g2.getKey());
            }
        };
        for (Iterator it = segmentList.iterator(); it.hasNext(); ) {
            GlobalSegment global = (GlobalSegment)it.next();
            // Requires globalSegments to be sorted by key. Example: keys 10 and 30 with new key 20
            // give -2, so the segment is inserted at index 1.
            int pos = Collections.binarySearch(globalSegments, global, comp);
            if (pos < 0) {
                // not in array, add at the insertion point
                globalSegments.add(Math.abs(pos) - 1, global);
                if (zzz == 0) {
                    continue;
                }
            }
            ( (GlobalSegment) globalSegments.get(pos)).consolidateWith(global);
            if (zzz != 0) {
             break;
          }
        }
    }

    /**
     * Writes all eleven presets in milliseconds, then the multi-preset table for the given
     * segments and position.
     */
    private void writePresets(XMLString msg, List segmentList, int position)
    {
        msg.addTagDontClose(STRINGS[22]);
        msg.addAttribute(STRINGS[25], orderTakerPreset);
        msg.addAttribute(STRINGS[18], cashieringPreset);
        msg.addAttribute(STRINGS[16], storePreset);
        msg.addAttribute(STRINGS[23], linePreset);
        msg.addAttribute(STRINGS[17], heldPreset);
        msg.addAttribute(STRINGS[21], presentationPreset);
        msg.addAttribute(STRINGS[20], cashPresentationPreset);
        msg.addAttribute(STRINGS[15], totalPreset);
        msg.addAttribute(STRINGS[14], totalMfyPreset);
        msg.addAttribute(STRINGS[19], totalFcPreset);
        msg.addAttribute(STRINGS[24], totalDtPreset);
        multiPresets.addPresetTable(msg,segmentList, position);
        msg.closeTag();
    }

    /**
     * Numbers the blocks having at least one transaction at the given position from 1 in list
     * order and writes each block's start, end and day offset. It returns their ids for
     * writeSegments.
     */
    private List writeDayList(XMLString msg, List segmentList, Date xReadDate, int position)
    {
        Calendar calendar = Calendar.getInstance();
        long xBase = xReadDate.getTime();
        int dayNumber = 1;

        List timeBlocks = new ArrayList();

        msg.addTagDontClose(STRINGS[31]);
        for (Iterator segment = segmentList.iterator(); segment.hasNext(); ) {
            GlobalSegment current = (GlobalSegment) segment.next();
            // only include in list those segments that included at least 1 car
            if (current.getSegment(position).getTcCount() <= 0) {
                continue;
            }
            String segmentId = current.getKey();    // get the head of this segment list
            timeBlocks.add(segmentId);    // add it to our ids list
            // get a timestamp for the start time
            long tmp = Long.parseLong(segmentId);
            calendar.setTimeInMillis(tmp);

            int dayOffset = HourlySalesHelper.calculateDayOffset(xBase,tmp);

            tmp = (calendar.get(Calendar.HOUR_OF_DAY) * 100) + calendar.get(Calendar.MINUTE);
            // get the hour*100+min for the extremes of the timeblock
            String startingPoint = HourlySalesHelper.getOffset((int)tmp);
            String endingPoint   = HourlySalesHelper.getNextOffset((int)tmp);

            msg.addTagDontClose(STRINGS[34]);
            msg.addAttribute(STRINGS[12], dayNumber++);
            msg.addAttribute(STRINGS[35], startingPoint);
            msg.addAttribute(STRINGS[30], endingPoint);
            msg.addNonZeroAttribute(STRINGS[32],dayOffset);
            // The dual-bump flag always comes from the ALL figures, whatever position is reported.
            msg.addNonZeroAttribute(STRINGS[33],current.getSegment(GlobalSegment.ALL).isDualPointDoubleBump());

            msg.closeTag();
            if (singlePass != 0) {
          break;
      }
        }
        msg.closeTag();
        return timeBlocks;
    }

    /**
     * Opens the totals tag for the destination and writes every segment with at least one
     * transaction, numbered as in the day list; the caller closes the tag.
     */
    private void writeSegments(XMLString msg, List segmentList, Date xReadDate,
                               Date lastTime, List segIds,
                               String destination, int position)
    {
        msg.addTagDontClose(STRINGS[3]);
        msg.addAttribute(STRINGS[0], destination);
        msg.addAttribute(STRINGS[1], DATE_FORMATTER.format(xReadDate));
        msg.addAttribute(STRINGS[2], SINCE_FORMATTER.format(lastTime));

        for (Iterator segment = segmentList.iterator(); segment.hasNext(); ) {
            GlobalSegment currGlobal = (GlobalSegment)segment.next();

            // only include in list those segments that included at least 1 car
            if (currGlobal.getSegment(position).getTcCount() <= 0) {
              continue;
          }
            msg.addXML(currGlobal.getSegment(position).toXml(Integer.toString(1+segIds.indexOf(currGlobal.getKey()))));
            if (singlePass != 0) {
          break;
      }
        }
    }

    /**
     * Retrieves the day segments of the given area.
     */
    private List retrieveAreaSegments(Date xReadDate, ProductionArea pArea) throws RecoverableException
    {
        // Uses the SOS processor's reader, while the other methods read through
        // ProductionProcessor.
        List segments = SosProcessor.getInstance().getPersistenceReader().retrieveDaySegments(pArea.getServiceId(), xReadDate);
        return segments;
    }

    /**
     * Returns average serve time in seconds for blocks starting in the last hour (index 0) and for
     * the whole day (index 1). Example: 180000 ms over 3 transactions gives 60. An empty day
     * returns {0, 0}.
     */
    public long[] calculateAverage(Date xReadDate, ProductionArea pArea) throws RecoverableException {
       int zzz = singlePass;
       long[] average = new long[2];
       List segments = retrieveAreaSegments(xReadDate, pArea);
       if (segments.size() == 0) {
         return average;
       }
       Date now = new Date();
       long startMillis = now.getTime() - ONE_HOUR; // one hour period
       long nowMillis   = now.getTime();
       long windowvalue = 0;
       long bvalue = 0;
       long bcount = 0;
       long wcount = 0;

       for (Iterator time = segments.iterator(); time.hasNext(); ) {
           GlobalSegment curr = (GlobalSegment)time.next();
           long currTime = Long.parseLong(curr.getKey());
           // sum up the global total serve time
           bvalue += curr.getSegment(GlobalSegment.ALL).getUntilServe();
           // only include window values in the average if they fall within the last hour
           if (currTime >= startMillis && currTime < nowMillis) {
               windowvalue += curr.getSegment(GlobalSegment.ALL).getUntilServe();
               wcount      += curr.getSegment(GlobalSegment.ALL).getTcCount();
           }
           bcount      += curr.getSegment(GlobalSegment.ALL).getTcCount();

           if (zzz != 0) {
             break;
          }
       }
       // prevent exception on divide by zero.
       if (bcount == 0) {
         bcount = 1;
       }
       if (wcount == 0) {
         wcount = 1;
       }
       // values are in miliseconds, the averages are in seconds
       average[0] = windowvalue / wcount / 1000;
       average[1] = bvalue / bcount / 1000;
       return average;
    }

    /**
     * Orders time events by timestamp. Any other object compares as equal, and the sign of the
     * difference is returned directly, so no long-to-int cast is needed.
     */
    private final static class DateComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            if( o1 instanceof ProductionCmd.TimeEvent &&
                o2 instanceof ProductionCmd.TimeEvent )

            {
                ProductionCmd.TimeEvent p1 = (ProductionCmd.TimeEvent)o1;
                ProductionCmd.TimeEvent p2 = (ProductionCmd.TimeEvent)o2;


                long f = p1.getTimeStamp().getTime() -p2.getTimeStamp().getTime();
                if (f < 0) return -1;
                if (f > 0) return 1;

                return 0;
            }
            return 0;
        }
   }

  /**
   * Access class load method.  Works with only a valid class qualifier.
   * @param name Class name to be loaded.
   * @return Class object
   * @throws java.lang.NoClassDefFoundError Class was not found.
   */
  static Class loadClass(String name) {
    try {
      return Class.forName(name);
    }
    catch (ClassNotFoundException ex) {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }

  /**
   * A one-character string gets an extra XOR with 0x4d before fromChars; longer strings pass
   * through unchanged.
   */
  private static char[] toChars(String str)
  {
    char k[] = str.toCharArray();
    if (k.length == 1)
    {
      k[0] ^= 0x4d;
    }
    return k;
  }

  /**
   * XORs each character in place with a key chosen by its position modulo 5, then interns the
   * result so equal constants share one String.
   */
  private static String fromChars(char b[])
  {
    for (int i = 0, len = b.length; i < len; i++)
    {
      int xor;
      switch (i % 5)
      {
        case 0:
          xor = 0x38;
          break;
        case 1:
          xor = 0x09;
          break;
        case 2:
          xor = 0x20;
          break;
        case 3:
          xor = 0x26;
          break;
        default:
          xor = 0x4d;
      }
      b[i] = (char) (b[i] ^ (xor & 0xffff));
    }

    return (new String(b)).intern();
  }

}
