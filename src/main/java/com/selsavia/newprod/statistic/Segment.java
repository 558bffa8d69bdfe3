/*
 * Accumulates order-production counts and durations under a key, which createSegmentKey derives by
 * flooring a timestamp to a 15-minute boundary. Callers raise fields through update methods, most
 * of them package-private, that add to the stored value. Instances are then merged: addSegment and
 * consolidateWith both finish in consolidateGeneralWith, while replaceTimes adds the difference
 * between two snapshots. Nested Counter, WaveCounter, MultiPreset, product, COD and POD-timing
 * objects take their share in those merges. toXml renders the state with tag and attribute names
 * drawn by index from the STRINGS table. parse reads the recognised subset of those attributes
 * back through parseSegment and parseProductionTimes.
 */
package com.selsavia.newprod.statistic;

import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.xml.XMLString;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Production statistics collected under a single segment key.<br>
 * Other Segments are consolidated into this one with
 * {@link #addSegment(Segment)}.
 */
public class Segment
    implements java.io.Serializable
{
    /**
     * Pinned so the serialized form stays tied to this class; readObject below refills
     * productCounters, podTimings, orderTakerId and pod when a stream leaves them null.
     */
    static final long serialVersionUID = 5846871564863802542L;

    /**
     * 15 * 60 * 1000 = 900000 ms; createSegmentKey floors epoch milliseconds to a multiple of
     * this, so all times inside one 15-minute window share a key.
     */
    private static final long SEGMENT_TIME_RANGE = 15 * 60  * 1000L;

    /** Attributes for the element. */

    private String key;
    /**
     * May be null; the constructors test its ServiceKey prefix against STRINGS[19] to set
     * isHotOrder only when it is non-null.
     */
    private String orderKey;
    /**
     * The until-fields are running sums: each update method adds its argument, so the values are
     * totals over every merged order. parseSegment reads them back through toInt, which limits
     * parsed values to the int range.
     */
    private long untilTotal;
    private long untilStore;
    private long untilRecall;
    private long untilPaid;
    private long untilCloseDrawer;
    private long untilPrepared;
    private long untilServe;
    private long untilDelivered;
    private long untilMerge;
    private long untilCashier;
    private long untilExpedition;
    private long heldTime;
    private long undoTime;
    /**
     * Starts at -1, meaning not yet derived: getTotalTime then computes it from untilPaid,
     * untilCloseDrawer, untilServe and untilDelivered, and updateTotalTime overwrites instead of
     * adding while it stays negative.
     */
    private long totalTime;
    private int itemsCount;
    private int carCount;
    private int carsHeld;
    /**
     * Maps a location name to a two-element int array: slot 0 grows only for updates flagged with
     * locationTypeFlag 0, slot 1 for every update, so with non-negative updates slot 0 never
     * exceeds slot 1.
     */
    private Map locations;
    /**
     * Counters summed field by field in consolidateGeneralWith; this class never decides when an
     * order crosses a preset, it only stores what callers add through the matching update methods.
     */
    private int tcCount;
    private int tcCountUnder25;
    private int tcCountOver50;
    private int tcCountOverTotalPreset;
    private int tcCountOverTotalMFY;
    private int tcCountOverTotalFC;
    private int tcCountOverTotalDT;
    private int tcCountOverPresentationPreset;
    private int tcCountOverCashieringPreset;
    private int tcCountOverOrderTakerPreset;
    private int tcCountOverStorePreset;
    private int tcCountOverLinePreset;
    private int tcCountOverHoldPreset;
    private int tcCountOverCashPresentationPreset;
    private int tcCountHeld;
    private int tcCountPrepared;
    /**
     * Preset hit counts. setMultiPreset marks presets from parsed attributes,
     * consolidateGeneralWith merges through MultiPreset.update, and replaceTimes merges a clone of
     * original minus saved; those wrappers skip the step when a MultiPreset is null.
     */
    private MultiPreset multiPreset;
    private int tcWorkUnder25;
    private int tcWorkOver50;
    private int tcWorkOverTotal;
    private int tcWorkOverTotalMFY;
    private int tcWorkOverTotalFC;
    private int tcWorkOverTotalDT;
    /**
     * Read through getTotalAmount, which maps null to SystemHelper.ZERO, so consolidation can add
     * amounts even after setTotalAmount(null).
     */
    private BigDecimal totalAmount;
    /*hot, cso, wave counter*/
    private boolean isHotOrder;
    /**
     * addSegment feeds it the whole source Segment only when that source is flagged hot, whereas
     * consolidateWith merges the source's Counter regardless of flags; csoCounter and waveCounter
     * follow the same two paths.
     */
    private Counter hotCounter;
    private boolean isCsoOrder;
    private Counter csoCounter;
    private boolean isWaveOrder;
    private WaveCounter waveCounter;
    /*dual bump properties*/
    private int     dualBumpTc;
    private int     dualBumpCars;
    /**
     * Overwritten, not summed, when addSegment merges a Segment with dual-bump data; it then takes
     * that Segment's totalAmount.
     */
    private BigDecimal dualBumpTotalAmount;
    private long    dualBumpInitTime;
    private long    dualBumpPrepTime;
    /**
     * Sticky flag: consolidateGeneralWith turns it on when any merged Segment has it and never
     * turns it off.
     */
    private boolean dualPointDoubleBump;

    /** Calculated Values */
    private Map productCounters;
    /**
     * CODcounter name to counter, filled by addCODcounter and by updateCodCounter during
     * addSegment; consolidateWith leaves it alone.
     */
    private Map codCounter;
    /**
     * Non-null after construction or readObject; addSegment and replaceTimes call startsWith on
     * it, so a non-null value is a precondition of those calls.
     */
    private String orderTakerId;
    private String pod;
    /**
     * pod value to the Timing that collects the Segments merged under that pod; HashMap accepts a
     * null key, so Segments without a pod share one entry.
     */
    private Map podTimings;
    /**
     * Held as int even though its update method takes a long; see updateUntilServeSinceStart for
     * how the sum is narrowed.
     */
    private int untilServeSinceStart;

    /** XML parsing options */
    private XmlOptions xmlOptions;
    /**
     * Caches the Class handed to LogFactory; it is assigned through loadClass while the class is
     * initialised.
     */
    static Class segmentClass;
    /**
     * Only toInt logs through this, to warn about attribute text that is not an int.
     */
    private static final Log LOG = LogFactory.getLog(segmentClass == null ?
                                                     (segmentClass = loadClass(decode(encode(""))))
                                                     : segmentClass);

    /**
     * Load options that drop comments and whitespace-only text, so the cursor walk in parseSegment
     * meets only markup.
     */
    protected static XmlOptions createDefaultOptions() {
        return (new XmlOptions()).setLoadStripComments().setLoadStripWhitespace();
    }

    /**
     * Floors the time to the window start and renders it in base 10. Example: 1,000,000 ms gives
     * 1,000,000 % 900,000 = 100,000, so the key is 900000. Java's % keeps the sign, so -100,000 ms
     * yields -100,000 - (-100,000) = 0, key 0. dt must be non-null.
     */
    static final String createSegmentKey(Date dt)
    {
        long dateTime = dt.getTime();
        return Long.toString(dateTime - dateTime % SEGMENT_TIME_RANGE,10);
    }

    /**
     * Delegates with a null orderKey and zero switches, so isHotOrder, isCsoOrder and isWaveOrder
     * all end up false.
     */
    public Segment(String key) {
        this(key,null, 0, 0, 0);
    }

    /**
     * Leaves key and orderKey null so that parse can fill them; every other field gets the same
     * default as in the keyed constructors.
     */
    public Segment() {
      untilTotal = 0;
      untilStore = 0;
      untilRecall = 0;
      untilPaid = 0;
      untilCloseDrawer=0;
      untilPrepared = 0;
      untilServe = 0;
      untilDelivered = 0;
      untilMerge=0;
      untilCashier=0;
      untilExpedition=0;

      heldTime = 0;
      undoTime = 0;
      totalTime = -1;
      itemsCount = 0;
      carCount = 0;
      carsHeld = 0;
      locations = new HashMap();
      tcCount = 0;
      tcCountUnder25 = 0;
      tcCountOver50 = 0;
      tcCountOverTotalPreset = 0;
      tcCountOverTotalMFY = 0;
      tcCountOverTotalFC  = 0;
      tcCountOverTotalDT  = 0;
      tcCountOverPresentationPreset = 0;
      tcCountOverCashieringPreset = 0;
      tcCountOverOrderTakerPreset = 0;
      tcCountOverStorePreset = 0;
      tcCountOverLinePreset = 0;
      tcCountOverHoldPreset = 0;
      tcCountOverCashPresentationPreset = 0;
      tcCountHeld        = 0;
      tcCountPrepared    = 0;
      multiPreset = new MultiPreset();
      tcWorkUnder25 = 0;
      tcWorkOver50 = 0;
      tcWorkOverTotal = 0;
      tcWorkOverTotalMFY = 0;
      tcWorkOverTotalFC  = 0;
      tcWorkOverTotalDT  = 0;
      totalAmount = SystemHelper.ZERO;
      /*hot, cso, wave counter*/
      isHotOrder = false;
      hotCounter = new Counter();
      isCsoOrder = false;
      csoCounter = new Counter();
      isWaveOrder = false;
      waveCounter = new WaveCounter();
      /*various dual bump properties*/
      dualBumpTc = 0;
      dualBumpCars = 0;
      dualBumpTotalAmount = SystemHelper.ZERO;
      dualBumpInitTime = 0;
      dualBumpPrepTime = 0;
      dualPointDoubleBump = false;
      productCounters = new HashMap();
      codCounter = new HashMap();
      orderTakerId = "";
      pod = null;
      podTimings = new HashMap();
      untilServeSinceStart = 0;

      this.xmlOptions = createDefaultOptions();
    }

    /**
     * Returns a new Segment with the scalar fields copied and hotCounter, csoCounter, waveCounter
     * and multiPreset copied through their own clone methods; locations is rebuilt by
     * cloneLocations. productCounters, codCounter, podTimings, orderTakerId, pod and xmlOptions
     * keep the fresh values the constructor sets.
     */
    public Object clone () {
        // The zero switches leave isCsoOrder and isWaveOrder false and derive isHotOrder from
        // orderKey; all three are then overwritten from this instance further down.
        Segment segment = new Segment(this.key,this.orderKey, 0, 0, 0);
        segment.key = this.key;
        segment.orderKey = this.orderKey;
        segment.untilTotal=this.untilTotal;
        segment.untilStore =this.untilStore;
        segment.untilRecall =this.untilRecall;
        segment.untilPaid =this.untilPaid;
        segment.untilCloseDrawer = this.untilCloseDrawer;
        segment.untilPrepared = this.untilPrepared;
        segment.untilServe =this.untilServe;
        segment.untilDelivered=this.untilDelivered;
        segment.untilMerge=this.untilMerge;
        segment.untilCashier=this.untilCashier;
        segment.untilExpedition=this.untilExpedition;
        segment.heldTime =this.heldTime;
        segment.undoTime =this.undoTime;
        segment.totalTime=this.totalTime;
        segment.itemsCount =this.itemsCount;
        segment.carCount =this.carCount;
        segment.carsHeld =this.carsHeld;
        segment.locations = cloneLocations();
        segment.tcCount  =this.tcCount;
        segment.tcCountUnder25=this.tcCountUnder25;
        segment.tcCountOver50  =this.tcCountOver50;
        segment.tcCountOverTotalPreset  =this.tcCountOverTotalPreset;
        segment.tcCountOverTotalMFY     =this.tcCountOverTotalMFY;
        segment.tcCountOverTotalFC      =this.tcCountOverTotalFC;
        segment.tcCountOverTotalDT      =this.tcCountOverTotalDT;
        segment.tcCountOverPresentationPreset  =this.tcCountOverPresentationPreset;
        segment.tcCountOverCashieringPreset     =this.tcCountOverCashieringPreset;
        segment.tcCountOverOrderTakerPreset     =this.tcCountOverOrderTakerPreset;
        segment.tcCountOverStorePreset = this.tcCountOverStorePreset;
        segment.tcCountOverLinePreset = this.tcCountOverLinePreset;
        segment.tcCountOverHoldPreset = this.tcCountOverHoldPreset;
        segment.tcCountOverCashPresentationPreset = this.tcCountOverCashPresentationPreset;
        segment.tcCountHeld           =this.tcCountHeld;
        segment.multiPreset = this.multiPreset == null ? null : (MultiPreset) this.multiPreset.clone();
        segment.tcWorkUnder25 =this.tcWorkUnder25;
        segment.tcWorkOver50 =this.tcWorkOver50;
        segment.tcWorkOverTotal  =this.tcWorkOverTotal;
        segment.tcWorkOverTotalMFY  =this.tcWorkOverTotalMFY;
        segment.tcWorkOverTotalFC   =this.tcWorkOverTotalFC;
        segment.tcWorkOverTotalDT   =this.tcWorkOverTotalDT;
        segment.tcCountPrepared       =this.tcCountPrepared;
        // Shares the reference; BigDecimal is immutable, and consolidation replaces it with a new
        // sum rather than changing it.
        segment.totalAmount = this.totalAmount;
        segment.isHotOrder = this.isHotOrder;
        segment.hotCounter = (Counter) this.hotCounter.clone();
        segment.isCsoOrder = this.isCsoOrder;
        segment.csoCounter = (Counter) this.csoCounter.clone();
        segment.isWaveOrder = this.isWaveOrder;
        segment.waveCounter = (WaveCounter) this.waveCounter.clone();
        segment.dualBumpTc = this.dualBumpTc;
        segment.dualBumpCars = this.dualBumpCars;
        segment.dualBumpTotalAmount = this.dualBumpTotalAmount;
        segment.dualBumpInitTime = this.dualBumpInitTime;
        segment.dualBumpPrepTime = this.dualBumpPrepTime;
        segment.dualPointDoubleBump = this.dualPointDoubleBump;
        segment.untilServeSinceStart = this.untilServeSinceStart;

        return segment;
    }

    /**
     * Copies the map but not its arrays: each value in the result is the same int[] as in this
     * Segment. The in-place increments of updateLocations(int, String, int) on an existing key
     * therefore show up in both maps, while consolidation's updateLocations(String, int[]) stores
     * fresh arrays.
     */
    private Map cloneLocations()
    {
        Map orig = this.locations;
        Map clon = new HashMap();
        for(Iterator i = orig.keySet().iterator(); i.hasNext();)
        {
            String key = (String)i.next();
            clon.put(key,(int[])orig.get(key));
        }
        return clon;
    }

    /**
     * Derives the order flags from the switches: isCsoOrder needs switchCarhopout 8, isWaveOrder
     * needs switchWaveCarhopOut 12 and switchWaveTruckIn 13 together, and isHotOrder needs
     * orderKey's ServiceKey prefix to equal STRINGS[19]. Example: switches (8, 12, 0) give cso but
     * not wave.
     */
    Segment(String key, String orderKey,int switchCarhopout, int switchWaveCarhopOut, int switchWaveTruckIn)
    {

      untilTotal = 0;
      untilStore = 0;
      untilRecall = 0;
      untilPaid = 0;
      untilCloseDrawer=0;
      untilPrepared = 0;
      untilServe = 0;
      untilDelivered = 0;
      untilMerge=0;
      untilCashier=0;
      untilExpedition=0;

      heldTime = 0;
      undoTime = 0;
      totalTime = -1;
      itemsCount = 0;
      carCount = 0;
      carsHeld = 0;
      locations = new HashMap();
      tcCount = 0;
      tcCountUnder25 = 0;
      tcCountOver50 = 0;
      tcCountOverTotalPreset = 0;
      tcCountOverTotalMFY = 0;
      tcCountOverTotalFC  = 0;
      tcCountOverTotalDT  = 0;
      tcCountOverPresentationPreset = 0;
      tcCountOverCashieringPreset = 0;
      tcCountOverOrderTakerPreset = 0;
      tcCountOverStorePreset = 0;
      tcCountOverLinePreset = 0;
      tcCountOverHoldPreset = 0;
      tcCountOverCashPresentationPreset = 0;
      tcCountHeld        = 0;
      tcCountPrepared    = 0;
      multiPreset        = new MultiPreset();
      tcWorkUnder25 = 0;
      tcWorkOver50 = 0;
      tcWorkOverTotal = 0;
      tcWorkOverTotalMFY = 0;
      tcWorkOverTotalFC  = 0;
      tcWorkOverTotalDT  = 0;
      totalAmount = SystemHelper.ZERO;
      /*hot, cso, wave counter*/
      isHotOrder = false;
      hotCounter = new Counter();
      isCsoOrder = false;
      csoCounter = new Counter();
      isWaveOrder = false;
      waveCounter = new WaveCounter();
      /*various dual bump properties*/
      dualBumpTc = 0;
      dualBumpCars = 0;
      dualBumpTotalAmount = SystemHelper.ZERO;
      dualBumpInitTime = 0;
      dualBumpPrepTime = 0;
      dualPointDoubleBump = false;
      productCounters = new HashMap();
      codCounter = new HashMap();
      orderTakerId = "";
      pod = null;
      podTimings = new HashMap();
      untilServeSinceStart = 0;

      this.xmlOptions = createDefaultOptions();
      this.key = key;
      this.orderKey = orderKey;
      // With a null orderKey getPrefix is never called and isHotOrder stays false.
      if (orderKey!=null)
        isHotOrder=STRINGS[19].equals(ServiceKey.getPrefix(orderKey));
      isCsoOrder=switchCarhopout==8;
      isWaveOrder=(switchWaveCarhopOut==12 && switchWaveTruckIn==13);
    }
    /* Wrapper to pass hot code*/
     public Segment(String key, String orderKey,int switchCarhopout, int switchWaveCarhopOut, int switchWaveTruckIn, int switchHotCarhop)
     {

       // Same field defaults as the five-argument constructor; the extra switchHotCarhop only
       // widens the hot test at the end.
       untilTotal = 0;
       untilStore = 0;
       untilRecall = 0;
       untilPaid = 0;
       untilCloseDrawer=0;
       untilPrepared = 0;
       untilServe = 0;
       untilDelivered = 0;
       untilMerge=0;
       untilCashier=0;
       untilExpedition=0;

       heldTime = 0;
       undoTime = 0;
       totalTime = -1;
       itemsCount = 0;
       carCount = 0;
       carsHeld = 0;
       locations = new HashMap();
       tcCount = 0;
       tcCountUnder25 = 0;
       tcCountOver50 = 0;
       tcCountOverTotalPreset = 0;
       tcCountOverTotalMFY = 0;
       tcCountOverTotalFC  = 0;
       tcCountOverTotalDT  = 0;
       tcCountOverPresentationPreset = 0;
       tcCountOverCashieringPreset = 0;
       tcCountOverOrderTakerPreset = 0;
       tcCountOverStorePreset = 0;
       tcCountOverLinePreset = 0;
       tcCountOverHoldPreset = 0;
       tcCountOverCashPresentationPreset = 0;
       tcCountHeld        = 0;
       tcCountPrepared    = 0;
       multiPreset = new MultiPreset();
       tcWorkUnder25 = 0;
       tcWorkOver50 = 0;
       tcWorkOverTotal = 0;
       tcWorkOverTotalMFY = 0;
       tcWorkOverTotalFC  = 0;
       tcWorkOverTotalDT  = 0;
       totalAmount = SystemHelper.ZERO;
       /*hot, cso, wave counter*/
       isHotOrder = false;
       hotCounter = new Counter();
       isCsoOrder = false;
       csoCounter = new Counter();
       isWaveOrder = false;
       waveCounter = new WaveCounter();
       /*various dual bump properties*/
       dualBumpTc = 0;
       dualBumpCars = 0;
       dualBumpTotalAmount = SystemHelper.ZERO;
       dualBumpInitTime = 0;
       dualBumpPrepTime = 0;
       dualPointDoubleBump = false;
       productCounters = new HashMap();
       codCounter = new HashMap();
       orderTakerId = "";
       pod = null;
       podTimings = new HashMap();
       untilServeSinceStart = 0;

       this.xmlOptions = createDefaultOptions();
       this.key = key;
       this.orderKey = orderKey;
       // switchHotCarhop 9 marks the order hot as an alternative to the prefix match, but both sit
       // under the orderKey null check, so with a null orderKey the switch has no effect.
       if (orderKey!=null)
        isHotOrder=STRINGS[19].equals(ServiceKey.getPrefix(orderKey)) ||
                   switchHotCarhop == 9;
       isCsoOrder=switchCarhopout==8;
       isWaveOrder=(switchWaveCarhopOut==12 && switchWaveTruckIn==13);
     }

    /**
     * Returns the segment key.
     * @return the segment key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * Package-level views of the flags set by the constructors or clone; addSegment and
     * replaceTimes read the fields of the other Segment directly instead.
     */
    boolean isHotOrder(){
      return isHotOrder;
    }
    boolean isCsoOrder(){
      return isCsoOrder;
    }
    boolean isWaveOrder(){
      return isWaveOrder;
    }

    public String getOrderKey()
    {
        return orderKey;
    }

    /**
     * Returns the total numbers of cars contained in the Segment.
     * @return the overall number of cars
     */
    public int getCarCount()
    {
        return this.carCount;
    }

    public int getCarsHeld()
    {
        return carsHeld;
    }

    /**
     * Returns the live map, not a copy; consolidateGeneralWith reads the other Segment's map
     * through it, and a caller that changes it changes this Segment.
     */
    public Map getLocations() { return locations;}

    /**
     * Adds to the count, as every updateX method below does. There is no range or overflow check,
     * and a negative argument lowers the total, which is how replaceTimes applies its differences.
     */
    void updateCarCount(int cars)
    {
        this.carCount += cars;
    }

    void updateCarsHeld(int carsHeld)
    {
      this.carsHeld += carsHeld;
    }

    public long getHeldTime()
    {
        return heldTime;
    }

    void updateHeldTime(long add)
    {
        this.heldTime += add;
    }

    public int getItemsCount()
    {
        return itemsCount;
    }

    void updateItemsCount(int count)
    {
        itemsCount += count;
    }

    public int getTcCount()
    {
        return tcCount;
    }

    void updateTcCount(int tc)
    {
        this.tcCount += tc;
    }
    public int getTcCountHeld()
    {
      return tcCountHeld;
    }
    void updateTcCountHeld(int tcCountHeld)
    {
      this.tcCountHeld+=tcCountHeld;
    }
    /**
     * @return tcCountOver50
     */
    public int getTcCountOver50()
    {
      return tcCountOver50;
    }

    void updateTcCountOver50(int tcCountOver50)
    {
      this.tcCountOver50+=tcCountOver50;
    }

    public int getTcCountOverCashieringPreset()
    {
      return tcCountOverCashieringPreset;
    }

    void updateTcCountOverCashieringPreset(int tcCountOverCashieringPreset)
    {
      this.tcCountOverCashieringPreset+=tcCountOverCashieringPreset;
    }

    public int getTcCountOverHoldPreset()
    {
      return tcCountOverHoldPreset;
    }

    public int getTcCountOverCashPresentationPreset()
    {
      return tcCountOverCashPresentationPreset;
    }

    void updateTcCountOverHoldPreset(int tcCountOverHoldPreset)
    {
      this.tcCountOverHoldPreset+=tcCountOverHoldPreset;
    }

    void updateTcCountOverCashPresentationPreset(int tcCountOverCashPresentationPreset)
    {
      this.tcCountOverCashPresentationPreset+=tcCountOverCashPresentationPreset;
    }
    public int getTcCountOverLinePreset()
    {
      return tcCountOverLinePreset;
    }

    void updateTcCountOverLinePreset(int tcCountOverLinePreset)
    {
      this.tcCountOverLinePreset+=tcCountOverLinePreset;
    }
    public int getTcCountOverOrderTakerPreset()
    {
      return tcCountOverOrderTakerPreset;
    }

    void updateTcCountOverOrderTakerPreset(int tcCountOverOrderTakerPreset)
    {
      this.tcCountOverOrderTakerPreset+=tcCountOverOrderTakerPreset;
    }
    public int getTcCountOverPresentationPreset()
    {
      return tcCountOverPresentationPreset;
    }

    void updateTcCountOverPresentationPreset(int tcCountOverPresentationPreset)
    {
      this.tcCountOverPresentationPreset+=tcCountOverPresentationPreset;
    }

    public int getTcCountOverStorePreset()
    {
      return tcCountOverStorePreset;
    }

    void updateTcCountOverStorePreset(int tcCountOverStorePreset)
    {
      this.tcCountOverStorePreset+=tcCountOverStorePreset;
    }
    public int getTcCountOverTotalPreset()
    {
      return tcCountOverTotalPreset;
    }

    void updateTcCountOverTotalPreset(int tcCountOverTotalPreset)
    {
      this.tcCountOverTotalPreset+=tcCountOverTotalPreset;
    }

    public int getTcCountOverTotalMFY()
    {
      return tcCountOverTotalMFY;
    }

    void updateTcCountOverTotalMFY(int param)
    {
      this.tcCountOverTotalMFY += param;
    }

    public int getTcCountOverTotalFC()
    {
      return tcCountOverTotalFC;
    }

    void updateTcCountOverTotalFC(int param)
    {
      this.tcCountOverTotalFC += param;
    }

    public int getTcCountOverTotalDT()
    {
      return tcCountOverTotalDT;
    }

    void updateTcCountOverTotalDT(int param)
    {
      this.tcCountOverTotalDT += param;
    }

    public int getTcCountUnder25(){
      return tcCountUnder25;
    }

    void updateTcCountUnder25(int tc25)
    {
      this.tcCountUnder25 += tc25;
    }
    /*tcWork*/
    public int getTcWorkUnder25(){
      return tcWorkUnder25;
    }

    void updateTcWorkUnder25(int tw25)
    {
      this.tcWorkUnder25 += tw25;
    }
    /*tcWorkOver50*/
    public int getTcWorkOver50(){
      return tcWorkOver50;
    }

    void updateTcWorkOver50(int tw50)
    {
      this.tcWorkOver50 += tw50;
    }

    public int getTcWorkOverTotal()
    {
      return tcWorkOverTotal;
    }

    void updateTcWorkOverTotal(int tcWorkOverTotal)
    {
      this.tcWorkOverTotal+=tcWorkOverTotal;
    }

    public int getTcWorkOverTotalMFY()
    {
      return tcWorkOverTotalMFY;
    }

    void updateTcWorkOverTotalMFY(int param)
    {
      this.tcWorkOverTotalMFY += param;
    }

    public int getTcWorkOverTotalFC()
    {
      return tcWorkOverTotalFC;
    }

    void updateTcWorkOverTotalFC(int param)
    {
      this.tcWorkOverTotalFC += param;
    }

    public int getTcWorkOverTotalDT()
    {
      return tcWorkOverTotalDT;
    }

    void updateTcWorkOverTotalDT(int param)
    {
      this.tcWorkOverTotalDT += param;
    }

    /**
     * Substitutes SystemHelper.ZERO for null, so callers and consolidateGeneralWith never get a
     * null amount from this getter.
     */
    public BigDecimal getTotalAmount(){
      return totalAmount == null ? SystemHelper.ZERO : totalAmount;
    }
    /**
     * Replaces the amount; null is accepted and later masked by getTotalAmount.
     */
    public void setTotalAmount(BigDecimal totalAmount){
      this.totalAmount = totalAmount;
    }

    public long getUndoTime()
    {
        return undoTime;
    }

    void updateUndoTime(long undo)
    {
        this.undoTime += undo;
    }



    public long getUntilCloseDrawer()
    {
        return untilCloseDrawer;
    }

    void updateUntilCloseDrawer(long untilCloseDrawer)
    {
        this.untilCloseDrawer += untilCloseDrawer;
    }

    public long getUntilPaid()
    {
        return untilPaid;
    }

    /**
     * Returns the total time. While it is not set yet (negative), it is
     * first computed from the until-times with {@link #refreshTotalTime()}.
     * @return the total time
     */
    public long getTotalTime()
    {
        // Once a call has computed a non-negative value the field is returned as is; a negative
        // result from refreshTotalTime keeps the marker state, so the next call recomputes.
        if (this.totalTime < 0)
            this.refreshTotalTime();

        return totalTime;
    }

    /**
     * Takes the largest of untilPaid, untilCloseDrawer, untilServe and untilDelivered when any of
     * them is positive, otherwise the smallest. Example: 300, 0, 500, 0 gives 500; all four zero
     * gives 0; 0, -5, 0, 0 gives -5.
     */
    protected void refreshTotalTime()
    {
        if ((this.untilPaid > 0) ||
            (this.untilCloseDrawer > 0) ||
            (this.untilServe > 0) ||
            (this.untilDelivered > 0))
            this.totalTime = Math.max(
                      Math.max(Math.max(this.untilPaid, this.untilCloseDrawer),this.untilServe),this.untilDelivered);
        else
          this.totalTime = Math.min(
                             Math.min(Math.min(this.untilPaid, this.untilCloseDrawer),this.untilServe),this.untilDelivered);
    }

    void updateUntilPaid(long untilPaid)
    {
        this.untilPaid += untilPaid;
    }
    /**
     * Only the stored field is tested. While it is negative the argument replaces it, so a first
     * addition of 500 yields 500 rather than -1 + 500 = 499; refreshTotalTime is not run for this
     * Segment first.
     */
    private void updateTotalTime(long add)
    {
        if (this.totalTime < 0)
            this.totalTime = add;
        else
         this.totalTime +=  add;
    }

    public long getUntilRecall()
    {
        return untilRecall;
    }

    void updateUntilRecall(long untilRecall)
    {
        this.untilRecall += untilRecall;
    }

    public long getUntilServe()
    {
       return untilServe;
    }

    void updateUntilServe(long untilServe)
    {
        this.untilServe += untilServe;
    }

    public long getUntilDelivered()
    {
        return untilDelivered;
    }

    public void updateUntilDelivered(long untilDelivered)
    {
        this.untilDelivered += untilDelivered;
    }

    public long getUntilMerge()
    {
        return untilMerge;
    }

    public void updateUntilMerge(long untilMerge)
    {
        this.untilMerge += untilMerge;
    }

    public long getUntilCashier()
    {
        return untilCashier;
    }

    public void updateUntilCashier(long untilCashier)
    {
        this.untilCashier += untilCashier;
    }

    public long getUntilExpedition()
    {
        return untilExpedition;
    }

    public void updateUntilExpedition(long untilExpedition)
    {
        this.untilExpedition += untilExpedition;
    }

    public long getUntilPrepared()
    {
        return untilPrepared;
    }

    void updateUntilPrepared(long untilPrepared)
    {
        this.untilPrepared += untilPrepared;
    }

    public long getUntilStore()
    {
        return untilStore;
    }

    void updateUntilStore(long untilStore)
    {
        this.untilStore += untilStore;
    }

    public long getUntilTotal()
    {
        return untilTotal;
    }

    void updateUntilTotal(long untilTotal)
    {
        this.untilTotal += untilTotal;
    }
    /**
     * Adds to the number of dual bumps.
     *
     * @param dualBumpTc
     */
    void updateDualBumpTc(int dualBumpTc)
    {
      this.dualBumpTc += dualBumpTc;
    }

    public int getDualBumpTc()
    {
      return dualBumpTc;
    }
    /**
    * Returns the waitTime for overall dual bumps.
    *
    * @return
    */
    public long getDualBumpInitTime()
    {
      return dualBumpInitTime;
    }
    /**
     * Returns the number of dual bump cars.
     *
     * @return
     */
     public int getDualBumpCars()
     {
       return dualBumpCars;
     }

    /**
     * Unlike getTotalAmount there is no ZERO fallback; the value is null only if
     * setDualBumpTotalAmount was given null.
     */
    public BigDecimal getDualBumpTotalAmount()
    {
       return dualBumpTotalAmount;
    }
     /**
      * Returns the prepTime for overall dual bumps.
      * @return
      */
    public long getDualBumpPrepTime()
    {
      return dualBumpPrepTime;
    }

    void updateDualBumpCars(int dualBumpCars)
    {
        this.dualBumpCars += dualBumpCars;
    }

    /**
     * Replaces rather than adds; addSegment passes the source Segment's totalAmount.
     */
    void setDualBumpTotalAmount(BigDecimal total){
      dualBumpTotalAmount = total;
    }

    void updateDualBumpInitTime(long initTime)
    {
        this.dualBumpInitTime += initTime;
    }

    void updateDualBumpPrepTime(long prepTime)
    {
        this.dualBumpPrepTime += prepTime;
    }

    void updateUntilServeSinceStart(long untilServeSinceStart)
    {
        // The compound assignment casts the long sum back to int, so totals past Integer.MAX_VALUE
        // wrap around.
        this.untilServeSinceStart += untilServeSinceStart;
    }

    public long getUntilServeSinceStart()
    {
        return this.untilServeSinceStart;
    }


    /**
     * Updates the current Segment with production statistics
     * from the argument Segment.
     *
     * @param deflt
     */
    public void addSegment(Segment deflt)
    {
        /* do some ad hoc updates */

        if (deflt.isHotOrder)
        {
          // Counter.update receives the whole source Segment here, while consolidateWith hands it
          // the source's Counter; the same holds for the cso and wave counters below.
          this.hotCounter.update(deflt);
        }
        if (deflt.isCsoOrder)
        {
          this.csoCounter.update(deflt);
        }
        if (deflt.isWaveOrder)
        {
          this.waveCounter.update(deflt);
        }
        // Dual-bump figures are merged only when the source has a positive init time. The amount
        // is overwritten, so after merging sources with totalAmount 10 and then 7 it holds 7, not
        // 17.
        if (deflt.getDualBumpInitTime() >0)
        {
          this.updateDualBumpTc(deflt.getDualBumpTc());
          this.updateDualBumpCars(deflt.getDualBumpCars());
          this.updateDualBumpInitTime(deflt.getDualBumpInitTime());
          this.updateDualBumpPrepTime(deflt.getDualBumpPrepTime());
          this.setDualBumpTotalAmount(deflt.getTotalAmount());
        }
        // Product counters are merged by name, creating any missing entries here.
        if (deflt.hasProductCounters())
        {
          this.updateProductCounters(deflt);
        }

        /*pod*/
        if (deflt.getOrderTakerId().startsWith(STRINGS[18]))
        {
          // Only sources whose orderTakerId starts with STRINGS[18] feed podTimings, into the
          // Timing kept for the source's pod.
          this.updatePodTiming(deflt);
        }

        /*cod*/
        if (deflt.hasCODcounter())
        {
          // COD counters are merged by name: cars and tc are added to this Segment's own counter
          // of that name.
          this.updateCodCounter(deflt);

        }
        /* do the simple fields */
        consolidateGeneralWith(deflt);
    }

    /**
     * Consolidate this Segment with the argument Segments statistics.
     * Unlike {@link #addSegment(Segment)}, product, COD and POD counters
     * are not consolidated.
     *
     * @param deflt the Segment to consolidate with
     * @see #consolidateGeneralWith(Segment)
     * @see #addSegment(Segment)
     */
    void consolidateWith(Segment deflt)
    {
        /* do some adhoc */
        this.hotCounter.update(deflt.hotCounter);
        // Counters are merged Counter to Counter without testing the source's order flags, unlike
        // addSegment, which passes the whole Segment only for flagged sources.
        this.csoCounter.update(deflt.csoCounter);
        this.waveCounter.update(deflt.waveCounter);
        /* do the simple fields */
        consolidateGeneralWith(deflt);
    }
    /**
     * Consolidate this Segment with the argument Segments statistics.
     * <ul>
     * <li>Adds all general counters, timings and multi presets
     * <li>Update the totalAmount value, by adding both value.
     * </ul>
     * @param deflt the Segment to consolidate with
     */
    private void consolidateGeneralWith(Segment deflt)
    {
        // Adds each general field of deflt onto the same field here. deflt is only read, except
        // that deflt.getTotalTime may store deflt's derived totalTime as a side effect.
        this.updateCarCount(deflt.getCarCount());
        this.updateCarsHeld(deflt.getCarsHeld());
        // Sums both slots per location into new arrays, adding locations that exist only in deflt.
        this.updateLocations(deflt.getLocations());
        this.updateHeldTime(deflt.getHeldTime());
        this.updateItemsCount(deflt.getItemsCount());
        this.updateTcCount(deflt.getTcCount());
        this.updateTcCountHeld(deflt.getTcCountHeld());
        this.updateTcCountOver50(deflt.getTcCountOver50());
        this.updateTcCountOverCashieringPreset(deflt.getTcCountOverCashieringPreset());
        this.updateTcCountOverHoldPreset(deflt.getTcCountOverHoldPreset());
        this.updateTcCountOverCashPresentationPreset(deflt.getTcCountOverCashPresentationPreset());
        this.updateTcCountOverLinePreset(deflt.getTcCountOverLinePreset());
        this.updateTcCountOverOrderTakerPreset(deflt.getTcCountOverOrderTakerPreset());
        this.updateTcCountOverPresentationPreset(deflt.getTcCountOverPresentationPreset());
        this.updateTcCountOverStorePreset(deflt.getTcCountOverStorePreset());
        this.updateTcCountOverTotalPreset(deflt.getTcCountOverTotalPreset());
        this.updateTcCountOverTotalMFY(deflt.getTcCountOverTotalMFY());
        this.updateTcCountOverTotalFC(deflt.getTcCountOverTotalFC());
        this.updateTcCountOverTotalDT(deflt.getTcCountOverTotalDT());
        this.updateTcCountUnder25(deflt.getTcCountUnder25());
        this.updateTcCountPrepared(deflt.getTcCountPrepared());
        this.updateUndoTime(deflt.getUndoTime());
        this.updateUntilCloseDrawer(deflt.getUntilCloseDrawer());
        this.updateUntilPaid(deflt.getUntilPaid());
        this.updateUntilRecall(deflt.getUntilRecall());
        this.updateUntilPrepared(deflt.getUntilPrepared());
        this.updateUntilServe(deflt.getUntilServe());
        this.updateUntilDelivered(deflt.getUntilDelivered());
        this.updateUntilMerge(deflt.getUntilMerge());
        this.updateUntilCashier(deflt.getUntilCashier());
        this.updateUntilExpedition(deflt.getUntilExpedition());
        // deflt's totalTime is derived first if it is still negative; see updateTotalTime for how
        // a negative total here is replaced instead of added to.
        this.updateTotalTime(deflt.getTotalTime());
        this.updateUntilStore(deflt.getUntilStore());
        this.updateUntilTotal(deflt.getUntilTotal());
        // Example: 12.50 + 3.25 gives 15.75; a null on either side counts as ZERO through
        // getTotalAmount.
        this.setTotalAmount(this.getTotalAmount().add(deflt.getTotalAmount()));
        // Skipped when either MultiPreset is null.
        this.updateMultiPreset(this.multiPreset,deflt.getMultiPreset());
        /*tcWorkUnder25 and tcWorkOver50*/
        this.updateTcWorkUnder25(deflt.getTcWorkUnder25());
        this.updateTcWorkOver50(deflt.getTcWorkOver50());
        this.updateTcWorkOverTotal(deflt.getTcWorkOverTotal());
        this.updateTcWorkOverTotalMFY(deflt.getTcWorkOverTotalMFY());
        this.updateTcWorkOverTotalFC(deflt.getTcWorkOverTotalFC());
        this.updateTcWorkOverTotalDT(deflt.getTcWorkOverTotalDT());
        // Only sets, never clears, so one flagged source flags the whole result.
        if (deflt.isDualPointDoubleBump())
            this.setDualPointDoubleBump(true);

        this.updateUntilServeSinceStart(deflt.getUntilServeSinceStart());
    }

    /**
     * Wrapper updateMultiPreset to check for null.
     * @param target
     * @param source
     */
    private void updateMultiPreset(MultiPreset target, MultiPreset source)
    {
        if (target == null || source == null)
        {
            return;
        }
        target.update(source);
    }

    /**
     * Replaces the production timers in this Segment instance with new values coming
     * from the argument Segments. <br>
     * For each timer, the value of "original" minus the value of "saved" is added
     * to this Segment.
     * @param original the first Segment
     * @param saved the Segment whose values are subtracted
     */
    void replaceTimes(Segment original, Segment saved)
    {
        // Adds original minus saved for each timing and over-preset counter. Example:
        // original.untilServe 700 and saved.untilServe 400 add 300, and a smaller original gives a
        // negative step. If this Segment already includes saved's values, the result equals having
        // included original instead. Fields such as tcCount, carCount, itemsCount, totalAmount,
        // untilRecall, untilStore and untilTotal are left unchanged.
        this.updateUndoTime(original.getUndoTime() - saved.getUndoTime());
        this.updateUntilPrepared(original.getUntilPrepared() - saved.getUntilPrepared());
        this.updateUntilServe(original.getUntilServe() - saved.getUntilServe());
        this.updateUntilDelivered(original.getUntilDelivered() - saved.getUntilDelivered());
        this.updateUntilCloseDrawer(original.getUntilCloseDrawer() - saved.getUntilCloseDrawer());
        this.updateUntilPaid(original.getUntilPaid() - saved.getUntilPaid());
        this.updateUntilMerge(original.getUntilMerge() - saved.getUntilMerge());
        this.updateUntilCashier(original.getUntilCashier() - saved.getUntilCashier());
        this.updateUntilExpedition(original.getUntilExpedition() - saved.getUntilExpedition());
        // Both getTotalTime calls may first derive their Segment's total; a negative totalTime
        // here is replaced by the difference rather than added to.
        this.updateTotalTime(original.getTotalTime() - saved.getTotalTime());
        this.updateHeldTime(original.getHeldTime() - saved.getHeldTime());
        this.updateTcCountHeld(original.getTcCountHeld() - saved.getTcCountHeld());
        this.updateTcCountOverPresentationPreset(original.getTcCountOverPresentationPreset() - saved.getTcCountOverPresentationPreset());
        this.updateTcCountOverTotalPreset(original.getTcCountOverTotalPreset() - saved.getTcCountOverTotalPreset());
        this.updateTcCountOverTotalMFY(original.getTcCountOverTotalMFY() - saved.getTcCountOverTotalMFY());
        this.updateTcCountOverTotalFC(original.getTcCountOverTotalFC() - saved.getTcCountOverTotalFC());
        this.updateTcCountOverTotalDT(original.getTcCountOverTotalDT() - saved.getTcCountOverTotalDT());
        this.updateTcCountOver50(original.getTcCountOver50() - saved.getTcCountOver50());
        this.updateTcCountUnder25(original.getTcCountUnder25() - saved.getTcCountUnder25());
        // Applies original's MultiPreset minus saved's, through a clone so that neither argument
        // changes.
        updateMultiPreset(this.multiPreset,original.getMultiPreset(),saved.getMultiPreset());

        this.updateTcWorkOverTotal(original.getTcWorkOverTotal() - saved.getTcWorkOverTotal());
        this.updateTcWorkOverTotalMFY(original.getTcWorkOverTotalMFY() - saved.getTcWorkOverTotalMFY());
        this.updateTcWorkOverTotalFC(original.getTcWorkOverTotalFC() - saved.getTcWorkOverTotalFC());
        this.updateTcWorkOverTotalDT(original.getTcWorkOverTotalDT() - saved.getTcWorkOverTotalDT());
        this.updateTcWorkOver50(original.getTcWorkOver50() - saved.getTcWorkOver50());
        this.updateTcWorkUnder25(original.getTcWorkUnder25() - saved.getTcWorkUnder25());
        this.updateUntilServeSinceStart(original.getUntilServeSinceStart() - saved.getUntilServeSinceStart());

        /*Hot Counter*/
        if (original.isHotOrder && saved.isHotOrder){
          // A nested counter gets its own replacement only when both snapshots carry the same
          // flag; if only one is flagged, nothing is moved for that counter.
          this.hotCounter.replaceTimes(original, saved);
        }
        /* CSO Counter */
        if (original.isCsoOrder && saved.isCsoOrder){
          this.csoCounter.replaceTimes(original, saved);
        }
        /* update POD Timer */
        if (saved.getOrderTakerId().startsWith(STRINGS[18]) &&
            original.getOrderTakerId().startsWith(STRINGS[18]))
        {
          // Looks up the Timing under saved's pod. getPodTiming returns null for a pod never
          // merged here, so this Segment must already hold a Timing for that pod.
          Timing podTimeChange = this.getPodTiming(saved.getPod());
          podTimeChange.replaceTimes(original, saved);
        }
        /* Wave Counter */
        if (original.isWaveOrder && saved.isWaveOrder){
          this.waveCounter.replaceTimes(original, saved);
        }
    }
    /**
     * Wrapper updateMultiPreset to check for null.
     * @param target
     * @param source
     * @param toSubtract
     */
    private void updateMultiPreset(MultiPreset target, MultiPreset source, MultiPreset toSubtract)
    {
        if (target == null || source == null || toSubtract == null)
        {
            return;
        }
        // Cloned first because subtract changes the MultiPreset it is called on; target then gains
        // source minus toSubtract.
        MultiPreset operand = (MultiPreset)source.clone();
        operand.subtract(toSubtract);
        target.update(operand);
    }

    public boolean isDualPointDoubleBump(){
      return dualPointDoubleBump;
    }
    public void setDualPointDoubleBump(boolean b){
      this.dualPointDoubleBump = b;
    }

    public int getTcCountPrepared(){
      return tcCountPrepared;
    }
    void updateTcCountPrepared(int countPrepared)
    {
      this.tcCountPrepared += countPrepared;
    }

    /**
     * Returns null when no counter has that key; keys are counter names, as stored by
     * addCODcounter.
     */
    public CODcounter getCODcounter(String number)
    {
        return (CODcounter) this.codCounter.get(number);
    }

    /**
     * A counter with the same name replaces the earlier one instead of being merged with it.
     */
    public void addCODcounter(CODcounter counter){
      this.codCounter.put(counter.getName(),counter);
    }

    public ProductCounter getProductCounter(String name)
    {
        return (ProductCounter) this.productCounters.get(name);
    }

    /**
     * Same replace-by-name rule as addCODcounter; merging happens only in updateProductCounters.
     */
    public void addProductCounter(ProductCounter counter){
      this.productCounters.put(counter.getName(),counter);
    }

    /**
     * Returns the live object that consolidation and setMultiPreset change, not a copy.
     */
    public MultiPreset getMultiPreset()
    {
        return multiPreset;
    }
    /**
     * Ensures that every preset of this Segment, including the presets of
     * its hot, cso and wave counters, is defined in the argument lists
     * of PresetDef. Missing definitions are added to the lists.
     */
    public void checkDefinition(List[][] definitions)
    {
        // This Segment's presets and the counters' presets are all checked into the same
        // definitions arrays, so a label seen in several of them still yields one PresetDef per
        // cell.
        checkDefinition(definitions, this.multiPreset);
        /* check "child" multi presets */
        checkDefinition(definitions, this.hotCounter.getMultiPreset());
        checkDefinition(definitions, this.csoCounter.getMultiPreset());
        checkDefinition(definitions, this.waveCounter.getMultiPreset());
    }
    /**
     * Wrapper for checkDefinition to avoid checking for null mpSource.
     * @param mpDestinations
     * @param mpSource
     */
    private void checkDefinition(List[][] mpDestinations, MultiPreset mpSource)
    {
        if (mpSource == null)
        {
            return;
        }

        // Only cells that mpSource populates are touched, and each such cell of mpDestinations
        // must hold a non-null list, indexed the same way as MultiPreset.get(i, j).
        for (int i = 0; i < ProductionStatistic.MULTI_PRESET.length; i++)
        {
            for (int j = 0; j < ProductionStatistic.MULTI_TYPES.length; j++)
            {
                // A null cell means no presets of that kind and is skipped.
                List presets = mpSource.get(i,j);
                if (presets != null)
                {
                    for (Iterator iterator = presets.iterator();
                         iterator.hasNext(); )
                    {
                        Preset p = (Preset)iterator.next();
                      checkPreset(p, mpDestinations[i][j]);
                    }
                }
            }
        }
    }

    /**
     * Checks that a MultiPreset is defined in the argument List
     * of TimedPresets.
     * If search fails, the argument preset is added to the supplied
     * list.
     *
     * @param preset
     * @param list
     */
    private void checkPreset(Preset preset, List list)
    {
        // Matches by label only and stops at the first hit; the preset's time matters only when a
        // new PresetDef is created. Example: a list holding label A with time 60 and a preset A
        // with time 90 leaves the list unchanged.
        final String NAME = preset.getLabel();

        boolean found = false;

        for (Iterator i = list.iterator(); i.hasNext(); )
        {
            PresetDef ref = (PresetDef)i.next();
            found = ref.getLabel().equals(NAME);
            if (found)
                break;
        }
        if (!found)
            list.add(new PresetDef(preset.getLabel(), preset.getTime()));
    }

    /**
     * True when at least one COD counter is stored; addSegment and toXml test this before walking
     * the map.
     */
    public boolean hasCODcounter()
    {
      return codCounter.size()>0 ? true : false;
    }

    public boolean hasProductCounters()
    {
      return productCounters.size()>0 ? true : false;
    }

    Map getProductCounters()
    {
        return this.productCounters;
    }

    /**
     * For each name in segment's map, a missing entry here starts as new ProductCounter(name) and
     * then absorbs segment's counter through update, so segment's objects are never stored in this
     * map.
     */
    void updateProductCounters(Segment segment)
    {
        for (Iterator i = segment.getProductCounters().keySet().iterator(); i.hasNext(); ) {
            String name = (String)i.next();
            ProductCounter counter = segment.getProductCounter(name);
            ProductCounter base = (ProductCounter)this.productCounters.get(name);
            if (base==null)
            {
              //this name is new, need to add it..
              base = new ProductCounter(name);
              this.productCounters.put(name,base);
            }
            base.update(counter);
        }
    }

    Map getCODCounter()
    {
      return codCounter;
    }

    /**
     * Same pattern as updateProductCounters, but the new CODcounter copies the source's number and
     * name, and only cars and tc are added.
     */
    void updateCodCounter(Segment segment)
    {
        for (Iterator i = segment.getCODCounter().keySet().iterator(); i.hasNext(); ) {
            String name = (String)i.next();
            CODcounter counter = segment.getCODcounter(name);
            CODcounter base = (CODcounter)this.codCounter.get(name);
            if (base==null)
            {
              //this name is new, need to add it..
              base = new CODcounter(counter.getNumber(),name);
              this.codCounter.put(name,base);
            }
            base.updateCars(counter.getCars());
            base.updateTc(counter.getTc());
        }
    }

    /* Pod Timing - used in consolidation*/
    public String getOrderTakerId() {
      return orderTakerId;
    }

    public void setOrderTakerId(String orderTakerId) {
      this.orderTakerId = orderTakerId;
    }

    /**
     * updatePodTiming
     */
    public void updatePodTiming(Segment segment)
    {
      // Keyed by segment's pod, which may be null. A new Timing is built around this Segment
      // before segment's figures are added through Timing.update.
      Timing podTimer = (Timing)this.podTimings.get(segment.getPod());
      if (podTimer==null)
      {
        //this name is new, need to add it..
        podTimer = new Timing(this);
        this.podTimings.put(segment.getPod(),podTimer);
      }
      podTimer.update(segment);
    }

    /**
     * getPodTiming
     *
     * @param name String
     * @return Timing
     */
    public Timing getPodTiming(String name){
      // Returns null for a pod with no Timing.
      return (Timing)this.podTimings.get(name);
    }
    /**
     * hasPodTiming
     *
     * @return boolean
     */
    public boolean hasPodTiming(){
      return this.podTimings.size()>0 ? true : false;
    }

    /**
     * Null for a newly built Segment; readObject turns a null pod into an empty string.
     */
    public String getPod() {
      return pod;
    }

    public void setPod(String pod) {
      this.pod = pod;
    }

    /**
     * readObject
     *
     * @param aInputStream ObjectInputStream
     */
    private void readObject(ObjectInputStream aInputStream) throws
        ClassNotFoundException, IOException
    {
      //always perform the default de-serialization first
      aInputStream.defaultReadObject();

      /* check for existing collection fields */
      if (this.productCounters==null)
        this.productCounters = new HashMap();
      // defaultReadObject has already restored every serialized field, so these checks replace
      // only values that came back null; codCounter and locations are not checked here.
      if (this.podTimings==null)
        this.podTimings = new HashMap();
      if (this.orderTakerId == null)
        this.orderTakerId = "";
      // pod becomes an empty string rather than the null the constructors set.
      if (this.pod==null)
        this.pod="";
    }

    /**
     * Returns the XML representation of this Segment, written under the
     * argument key.
     */
    @SuppressWarnings ("unchecked")
    public String toXml(String key)
    {
        // Builds the STRINGS[20] element: key and summary attributes, optional pod timings, then
        // the STRINGS[37] element with held and undo figures, location attributes, multi presets,
        // counters and dual-bump data, followed by product and COD counter children. The attribute
        // names match those parseSegment and parseProductionTimes look for, but those methods read
        // back only part of them.
        XMLString xml = new XMLString(false);

        xml.addTagDontClose(STRINGS[20]);
        // Writes the argument key, not this.key, so the same statistics can be emitted under
        // another key; toString passes getKey().
        xml.addAttribute(STRINGS[35], key);
        xml.addNonZeroAttribute(STRINGS[44],this.getOrderKey());
        xml.addNonZeroAttribute(STRINGS[31], this.getTcCount());
        xml.addNonZeroAttribute(STRINGS[36], this.getCarCount());
        xml.addNonZeroAttribute(STRINGS[38], this.getTcCountPrepared());
        xml.addNonZeroAttribute(STRINGS[41], this.getUntilTotal());
        xml.addNonZeroAttribute(STRINGS[45], this.getUntilStore());
        xml.addNonZeroAttribute(STRINGS[34], this.getUntilRecall());
        xml.addNonZeroAttribute(STRINGS[43], this.getUntilCloseDrawer());
        xml.addNonZeroAttribute(STRINGS[42], this.getUntilPaid());
        xml.addNonZeroAttribute(STRINGS[48], this.getUntilPrepared());
        xml.addNonZeroAttribute(STRINGS[32], this.getUntilServe());
        xml.addNonZeroAttribute(STRINGS[69], this.getUntilDelivered());
        xml.addNonZeroAttribute(STRINGS[53], this.getUntilMerge());
        xml.addNonZeroAttribute(STRINGS[49], this.getUntilCashier());
        xml.addNonZeroAttribute(STRINGS[65], this.getUntilExpedition());
        // getTotalTime may derive and store totalTime here, so rendering can change state.
        xml.addNonZeroAttribute(STRINGS[47], this.getTotalTime());
        xml.addNonZeroAttribute(STRINGS[46], this.getUntilServeSinceStart());
        xml.addNonZeroAttribute(STRINGS[33], this.getItemsCount());
        xml.addNonZeroAttribute(STRINGS[54], this.getTcCountOverOrderTakerPreset());
        xml.addNonZeroAttribute(STRINGS[62], this.getTcCountOverLinePreset());
        xml.addNonZeroAttribute(STRINGS[67], this.getTcCountOverCashieringPreset());
        xml.addNonZeroAttribute(STRINGS[40], this.getTcCountOverPresentationPreset());
        xml.addNonZeroAttribute(STRINGS[59], this.getTcCountOverTotalPreset());
        xml.addNonZeroAttribute(STRINGS[51], this.getTcCountOverTotalMFY());
        xml.addNonZeroAttribute(STRINGS[58], this.getTcCountOverTotalFC());
        xml.addNonZeroAttribute(STRINGS[57], this.getTcCountOverTotalDT());
        xml.addNonZeroAttribute(STRINGS[75], this.getTcWorkOverTotal());
        xml.addNonZeroAttribute(STRINGS[68], this.getTcWorkOverTotalMFY());
        xml.addNonZeroAttribute(STRINGS[63], this.getTcWorkOverTotalFC());
        xml.addNonZeroAttribute(STRINGS[72], this.getTcWorkOverTotalDT());
        xml.addNonZeroAttribute(STRINGS[76], this.getTcCountOverStorePreset());

        // Written unconditionally, since getTotalAmount never returns null.
        xml.addAttribute(STRINGS[39], this.getTotalAmount());

        // Each Timing writes itself into the same XMLString inside the STRINGS[61] element, in
        // HashMap iteration order.
        if (this.hasPodTiming())
        {
          xml.addTagDontClose(STRINGS[61]);
          for (Iterator i = this.podTimings.values().iterator();
               i.hasNext(); )
          {
            Timing timeCounter = (Timing)i.next();
            timeCounter.toXml(xml);
          }
          xml.closeTag();
        }

        // Opens STRINGS[37], which is closed only after the dual-bump block, so everything written
        // until then belongs to it.
        xml.addTagDontClose(STRINGS[37]);
        xml.addNonZeroAttribute(STRINGS[4], this.getHeldTime());
        xml.addNonZeroAttribute(STRINGS[5], this.getUndoTime());
        xml.addNonZeroAttribute(STRINGS[0], this.getTcCountHeld());
        xml.addNonZeroAttribute(STRINGS[6], this.getTcCountUnder25());
        xml.addNonZeroAttribute(STRINGS[2], this.getTcCountOver50());
        xml.addNonZeroAttribute(STRINGS[14], this.getTcWorkUnder25());
        xml.addNonZeroAttribute(STRINGS[7], this.getTcWorkOver50());
        xml.addNonZeroAttribute(STRINGS[70], this.getTcCountOverHoldPreset());
        xml.addNonZeroAttribute(STRINGS[60], this.getTcCountOverCashPresentationPreset());
        xml.addNonZeroAttribute(STRINGS[1], this.getCarsHeld());
        // Adds the location attributes while STRINGS[37] is the open tag.
        populateLocationInformation(xml);
        if (this.multiPreset!= null)
        {
            this.multiPreset.addXml(xml);
        }

        // Hot and cso counters are always written, each under its own name; the wave counter only
        // when hasInfo reports data, wrapped in STRINGS[55].
        this.hotCounter.addXml(xml,STRINGS[71]);
        this.csoCounter.addXml(xml,STRINGS[64]);

        /* written only if it has values */
        if (waveCounter.hasInfo()==true)
        {
            xml.addTagDontClose(STRINGS[55]);
            this.waveCounter.addXml(xml,STRINGS[74]);
            xml.closeTag();
        }

        // Same positive init-time test as addSegment; the attribute names reuse the root's
        // STRINGS[31], STRINGS[36] and STRINGS[39] inside the STRINGS[56] element.
        if (this.getDualBumpInitTime() > 0)
        {
          xml.addTagDontClose(STRINGS[56]);
          xml.addNonZeroAttribute(STRINGS[31], this.getDualBumpTc());
          xml.addNonZeroAttribute(STRINGS[36], this.getDualBumpCars());
          xml.addNonZeroAttribute(STRINGS[39], this.getDualBumpTotalAmount());
          xml.addNonZeroAttribute(STRINGS[50], this.getDualBumpInitTime());
          xml.addNonZeroAttribute(STRINGS[66], this.getDualBumpPrepTime());
          xml.closeTag();
        }
        xml.closeTag();
        // Each product counter renders its own XML, which is inserted preformatted; iteration
        // follows HashMap order.
        if (this.hasProductCounters())
        {
          xml.addTag(STRINGS[73]);
          for (Iterator i = this.productCounters.keySet().iterator(); i.hasNext(); )
          {
            ProductCounter productCounter = this.getProductCounter((String)i.next());
            xml.addFormattedXML(productCounter.toXml());
          }
          xml.closeTag();
        }
        if (this.hasCODcounter())
        {
          // COD counters are emitted the same way inside STRINGS[52].
          xml.addTagDontClose(STRINGS[52]);
          for (Iterator i = this.codCounter.keySet().iterator(); i.hasNext(); )
          {
            CODcounter codCounter = this.getCODcounter((String)i.next());
            xml.addFormattedXML(codCounter.toXml());
          }
          xml.closeTag();
        }

        // Closes the STRINGS[20] element opened at the start.
        xml.closeTag();

        return xml.toString();
    }

    /**
     * Adds the production statistic for every screen.
     * @param xml
     */
     private void populateLocationInformation(XMLString xml)
     {
         // Locations whose key starts with STRINGS[28] or STRINGS[27] become numbered attributes:
         // the rest of the key is parsed as an int and appended to a per-prefix attribute name for
         // slot 0 and for slot 1. Example: key STRINGS[28] + "3" holding {4, 6} writes 4 under
         // STRINGS[23] + "3" and 6 under STRINGS[26] + "3". Any other key uses STRINGS[9] and
         // STRINGS[3].
         if (this.locations.size() > 0) {
             for (Iterator i = this.locations.keySet().iterator(); i.hasNext();
                 )
             {
                 String location = (String) i.next();
                 int[] values = (int[]) this.locations.get(location);

                 if (location.startsWith(STRINGS[28]))
                 {
                     // Integer.parseInt throws NumberFormatException if the suffix is not a plain
                     // int, and toXml does not catch it.
                     int screenNumber = Integer.parseInt(location.substring(
                         STRINGS[28].length()));

                     xml.addNonZeroAttribute(STRINGS[23] + screenNumber, values[0]);
                     xml.addNonZeroAttribute(STRINGS[26] + screenNumber, values[1]);
                 }
                 else
                 if (location.startsWith(STRINGS[27]))
                 {
                     int screenNumber = Integer.parseInt(location.substring(STRINGS[27].
                         length()));

                     xml.addNonZeroAttribute(STRINGS[24] + screenNumber, values[0]);
                     xml.addNonZeroAttribute(STRINGS[25] + screenNumber, values[1]);
                 }
                 else {
                     xml.addNonZeroAttribute(STRINGS[9], values[0]);
                     xml.addNonZeroAttribute(STRINGS[3], values[1]);
                 }
             }
         }
     }

    /**
     * Renders the full XML under the Segment's own key.
     */
    public String toString()
    {
        return toXml(this.getKey());
    }

    /**
     * Returns the counters of the given location, or an empty array
     * when the location is unknown.
     * @param locationKey
     * @return
     */
    public int[] getLocationInfo(String locationKey)
    {
        // Returns the stored array itself for a known key, so writes to it change this Segment;
        // for an unknown key the array has length 0, so callers must check the length before
        // reading slots.
        int[] locationInfo = new int[]{};

        if (this.locations.containsKey(locationKey)) {
            locationInfo = (int[]) this.locations.get(locationKey);
        }
        return locationInfo;
    }


    /**
     * map must be non-null; each entry is added through the two-argument overload.
     */
    private void updateLocations(Map map)
    {
        for (Iterator i = map.keySet().iterator(); i.hasNext(); ) {
            String location = (String) i.next();

            updateLocations(location, (int[]) map.get(location));
        }
    }


    private void updateLocations(String location, int[] info)
    {
        // Builds and stores a new array of the sums, so the incoming array is never aliased.
        // Example: current {2, 5} and info {1, 3} store {3, 8}; an unknown location starts from
        // {0, 0}. info must have at least two slots.
        int[] current = new int[] {
            0, 0};

        if (this.locations.containsKey(location)) {
            current = (int[]) this.locations.get(location);
        }
        info = new int[] {
            info[0] + current[0], info[1] + current[1]};

        this.locations.put(location, info);
    }


    /**
     * Always adds updates to slot 1, and to slot 0 only when locationTypeFlag is 0; a null
     * location is ignored and a null map is recreated. Example: updates 2 with flag 0 on a new key
     * gives {2, 2}, then 3 with flag 1 gives {2, 5}.
     */
    public void updateLocations(int updates, String location,int locationTypeFlag)
    {

        if (location == null){
            return;
        }

        if (this.locations == null) {
            this.locations = new HashMap();
        }
        int[] locationInfo;

        if (this.locations.containsKey(location)) {
            // The existing array is changed in place, so any map sharing it, such as a clone's,
            // sees the change too; the put only reinserts the same array.
            locationInfo = (int[]) this.locations.get(location);

            if (locationTypeFlag == 0) {
                locationInfo[0] += updates;
            }
            locationInfo[1] += updates;
            this.locations.put(location, locationInfo);
        }
        else {
            locationInfo = new int[2];

            if (locationTypeFlag == 0) {
                locationInfo[0] += updates;
            }
            locationInfo[1] = +updates;
            this.locations.put(location, locationInfo);
        }
    }


    public void parse(final String xmlContent)
        throws XMLException
    {
        try {
            // Parsing fills only the fields whose attributes appear and leaves the rest as they
            // were, so parse into a fresh Segment to keep old and new values apart.
            XmlObject xmlObject = XmlObject.Factory.parse(xmlContent, this.xmlOptions);
            XmlCursor xmlCursor = xmlObject.newCursor();
            // The document's first child must be the STRINGS[20] element. The XMLException thrown
            // here is caught below and rewrapped, so callers see the STRINGS[21] message with this
            // exception as cause.
            if (!xmlCursor.toFirstChild()||
                !xmlCursor.getName().getLocalPart().equals(STRINGS[20]))
                throw new XMLException(STRINGS[22]);
            parseSegment(xmlCursor, xmlContent);
        }
        catch (Exception e)
         {
             // Wraps every failure, including NumberFormatException from toDecimal and the check
             // above, in one XMLException with the cause attached.
             throw new XMLException(STRINGS[21], e);
         }
    }

    public void parseSegment(XmlCursor xmlCursor,String xmlContent)
        throws XMLException
    {
        // push here and pop at the end restore the caller's cursor position wherever the walk
        // below moves it.
        xmlCursor.push();

        // Numeric attributes go through toInt even for long fields, so a value outside the int
        // range is logged and read as 0; totalAmount goes through toDecimal, whose errors
        // propagate. Attributes not listed here, such as those toXml writes for untilDelivered,
        // untilMerge, untilCashier and untilExpedition, are ignored.
        if (xmlCursor.toFirstAttribute())
            do
                {
                    String attributeName = xmlCursor.getName().getLocalPart();

                    if (STRINGS[35].equals(attributeName))
                        this.key = xmlCursor.getTextValue();
                    else if (STRINGS[44].equals(attributeName))
                        this.orderKey = xmlCursor.getTextValue();
                    else if (STRINGS[31].equals(attributeName))
                        this.tcCount = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[36].equals(attributeName))
                        this.carCount = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[38].equals(attributeName))
                        this.tcCountPrepared = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[41].equals(attributeName))
                        this.untilTotal = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[34].equals(attributeName))
                        this.untilRecall = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[43].equals(attributeName))
                        this.untilCloseDrawer = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[42].equals(attributeName))
                        this.untilPaid = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[48].equals(attributeName))
                        this.untilPrepared = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[45].equals(attributeName))
                        this.untilStore = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[32].equals(attributeName))
                        this.untilServe = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[47].equals(attributeName))
                        this.totalTime = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[46].equals(attributeName))
                        this.untilServeSinceStart = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[33].equals(attributeName))
                        this.itemsCount = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[40].equals(attributeName))
                        this.tcCountOverPresentationPreset = toInt(xmlCursor.getTextValue());
                    else if (STRINGS[39].equals(attributeName))
                        this.totalAmount = toDecimal(xmlCursor.getTextValue());
                }
                while (xmlCursor.toNextAttribute());

        // Moves from the attribute back to the element so that its children can be walked.
        xmlCursor.toParent();

        // Only STRINGS[37] children are read; the pod timings, product and COD counters written by
        // toXml are skipped. Root attributes are read before this loop, which parseProductionTimes
        // relies on for untilServe and untilCloseDrawer.
        if (xmlCursor.toFirstChild())
        {
            do
            {
                String nodeName = xmlCursor.getName().getLocalPart();

                if (STRINGS[37].equals(nodeName))
                    parseProductionTimes(xmlCursor);
            }

            while (xmlCursor.toNextSibling());

            xmlCursor.toParent();
        }
        xmlCursor.pop();
    }

    public void parseProductionTimes(XmlCursor xmlCursor)
    {
        xmlCursor.push();

        if (xmlCursor.toFirstAttribute())
            do
            {
                // Multi-preset attributes are recognised by indexOf, so a name containing several
                // markers takes the first matching branch in the order below. Their values are
                // never read: each match recounts presets from the timings. Types 2 and 3 use
                // dualBumpInitTime and dualBumpPrepTime, which parse does not read, so on a
                // freshly built Segment they recount from 0.
                String attributeName = xmlCursor.getName().getLocalPart();

                // Values are read only for the held, undo, Under25 and Over50 attributes; location
                // attributes are passed over on purpose.
                if (STRINGS[5].equals(attributeName))
                    this.undoTime = toInt(xmlCursor.getTextValue());
                else if (STRINGS[4].equals(attributeName))
                    this.heldTime = toInt(xmlCursor.getTextValue());
                else if (STRINGS[0].equals(attributeName))
                    this.tcCountHeld = toInt(xmlCursor.getTextValue());
                else if (STRINGS[6].equals(attributeName))
                    this.tcCountUnder25 = toInt(xmlCursor.getTextValue());
                else if (STRINGS[14].equals(attributeName))
                    this.tcWorkUnder25 = toInt(xmlCursor.getTextValue());
                else if (STRINGS[1].equals(attributeName))
                    this.carsHeld = toInt(xmlCursor.getTextValue());
                else if (STRINGS[7].equals(attributeName) )
                    this.tcWorkOver50 = toInt(xmlCursor.getTextValue());
                else if (STRINGS[2].equals(attributeName))
                    this.tcCountOver50 = toInt(xmlCursor.getTextValue());
                else if (STRINGS[9].equals(attributeName) ||
                    STRINGS[3].equals(attributeName))
                    // location attributes are skipped
                    ;
                else if ((attributeName.indexOf(STRINGS[12]) >= 0)
                         || (attributeName.indexOf(STRINGS[11]) >= 0)) {
                    // Calculate the value for the current segment, if need be.
                    setMultiPreset(0, this.untilServe);
                }
                else if ((attributeName.indexOf(STRINGS[16]) >= 0)
                         || (attributeName.indexOf(STRINGS[15]) >= 0)) {
                    // Calculate the value for the current segment, if need be.
                    setMultiPreset(1, this.untilServe - this.untilCloseDrawer);
                }
                else if ((attributeName.indexOf(STRINGS[17]) >= 0)
                         || (attributeName.indexOf(STRINGS[8]) >= 0)) {
                    // Calculate the value for the current segment, if need be.
                    setMultiPreset(2, this.dualBumpInitTime);
                }
                else if ((attributeName.indexOf(STRINGS[13]) >= 0)
                         || (attributeName.indexOf(STRINGS[10]) >= 0)) {
                    // Calculate the value for the current segment, if need be.
                    setMultiPreset( 3, this.dualBumpPrepTime);
                }
            }
            while (xmlCursor.toNextAttribute());

        xmlCursor.pop();
    }

    /**
     * Checks if the Segment has a value for the specified multi preset
     * entity, and update it if needed.
     * @param iType
     * @param delta
     */
    public void setMultiPreset(int iType, long delta)
    {
        /* check if we have  multi preset */
        if (ProductionStatistic.multiPresets.hasMultiPreset(iType,0))
        {
            // Column 0 marks every defined preset whose time exceeds delta, column 1 every one
            // whose time is below it; a time equal to delta is marked in neither. Example: if both
            // columns define 60, 120 and 180 and delta is 120, 180 is marked in column 0 and 60 in
            // column 1, each with count 1.
            PresetDef[] pInterval = ProductionStatistic.multiPresets.getPresetDef(iType, 0);

            // count once in every preset whose time is above delta
            for (int i = 0; i < pInterval.length; i++)
            {

                if (delta < pInterval[i].getTime())
                {
                    this.multiPreset.set(iType, 0, pInterval[i].getLabel(), pInterval[i].getTime(), 1);
                }
            }
        }
        if (ProductionStatistic.multiPresets.hasMultiPreset(iType,1))
        {
            PresetDef[] pLabels = ProductionStatistic.multiPresets.getPresetDef(iType, 1);

            // count once in every preset whose time is below delta
            for (int i = 0; i < pLabels.length; i++)
            {

                if (delta > pLabels[i].getTime())
                {
                    this.multiPreset.set(iType, 1, pLabels[i].getLabel(), pLabels[i].getTime(), 1);
                }
            }
        }
    }

    /**
     * Any text Integer.parseInt rejects, including an empty value or one beyond the int range, is
     * logged as a warning and read as 0.
     */
    private int toInt(String xmlValue)
    {
        try
        {
            return Integer.parseInt(xmlValue);
        }
        catch (NumberFormatException e)
        {
            LOG.warn(STRINGS[29] + xmlValue + STRINGS[30],e);
        }
        return 0;
    }

    /**
     * Empty text becomes SystemHelper.ZERO; any other text goes to the BigDecimal constructor,
     * whose NumberFormatException reaches parse's catch.
     */
    private BigDecimal toDecimal(String xmlValue){
        return xmlValue.length() > 0  && !xmlValue.equals("") ? new BigDecimal(xmlValue) : SystemHelper.ZERO;
    }
    /**
     * Turns ClassNotFoundException into NoClassDefFoundError, an Error, so a failed lookup while
     * LOG is initialised makes the class itself fail to initialise.
     */
    static Class loadClass(String s)
    {
      try
      {
        return Class.forName(s);
      }
      catch(ClassNotFoundException classnotfoundexception)
      {
        throw new NoClassDefFoundError(classnotfoundexception.getMessage());
      }
    }
    /**
     * XORs the single character with a fixed mask when the input has length 1; any other input
     * comes back as its character array unchanged.
     */
    private static char[] encode(String s)
    {
      char ac[] = s.toCharArray();
      if(ac.length == 1)
          ac[0] ^= 0x54;
      return ac;
    }

    /**
     * XORs each character in place with one of five fixed characters picked by index modulo 5, so
     * the pattern repeats every five positions, then interns the result so that equal outputs
     * share one String instance.
     */
    private static String decode(char ac[])
    {
      for(int i = 0; i < ac.length; i++)
      {
        char c;
        switch(i % 5)
        {
        case 0:
            c = 'q';
            break;

        case 1:
            c = 'I';
            break;

        case 2:
            c = 'y';
            break;

        case 3:
            c = '%';
            break;

        default:
            c = 'T';
            break;
        }
        ac[i] ^= c;
      }

      return (new String(ac)).intern();
    }


    /* Constant definitions */
    private static String[] STRINGS = {
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode("")), decode(encode("")), decode(encode("")), decode(encode("")),
      decode(encode(""))
    };

}
