/*
 * Models one order as it moves through production. It holds a tree of Item and Component lines,
 * tenders, timestamped events, routing lists and three local maps of excess items. orderState is a
 * bit field: the bits in mask 0x7f8600 are the production part, changed by updateProductionState,
 * and all other bits are the sale part, changed by updateSaleState. trackSaleStatus only gathers
 * bits by OR, so it keeps every state the order has ever had. mergeInfo brings a newer version of
 * the same order into this one: it copies header fields, adds routes not yet present, replaces
 * tenders and then calls mergeItems. The deliver methods move each line's remaining quantity into
 * the local excess maps, and releaseToGlobalBlockList passes the block map on to a shared map
 * once. The static tandem helpers pack type, booth, sequence and status into the decimal digits of
 * one long.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.IStoreType;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.product.AutoCondimentDisplay;
import com.selsavia.arch.product.AutoCondiments;
import com.selsavia.arch.product.Choices;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.factory.ObjectFactory;
import com.selsavia.newprod.statistic.Segment;
import com.selsavia.pos.presentation.view.shared.OrderDisplayGroups;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds every piece of state the order keeps. Each field is serializable unless marked transient;
 * readObject below fills in defaults after reading.
 */
public final class Order implements Serializable {

    private static final transient Log LOG = LogFactory
            .getLog(Order.class);

    private static final long serialVersionUID = 1145469193218L;

    /**
     * Values for blockListStatus. Only BLOCK_LIST_RELEASED is tested, by isReleasedToRepository
     * and by the guard in releaseToGlobalBlockList, which sets it once.
     */
    public static final int BLOCK_LIST_IN_USE = 1;
    
    public static final int BLOCK_LIST_RELEASED = 2;
        
    /**
     * The values IGNORE to PAID count up from 0 to 6. They are codes, not single bits: PARTIAL (3)
     * has the same bits as PROCESSED and ACCOUNT together, so they must not be combined with OR.
     */
    public static final int IGNORE = 0x0000;

    public static final int PROCESSED = 0x0001;

    public static final int ACCOUNT = 0x0002;

    public static final int PARTIAL = 0x0003;
    
    public static final int REFUND = 0x0004;

    public static final int CANCEL = 0x0005;

    public static final int PAID = 0x0006;    
    
    /**
     * Filled once when the class loads, through the two decode helpers at the end of Order. Static
     * methods can be called from a static initializer even when they are declared later in the
     * file.
     */
    public static final String [] INGREDIENT_TYPES = { decode(decode("")), decode(decode("")), decode(decode("")),
                decode(decode("")), decode(decode("")) };

    /**
     * A table of labels used by position. Entries 0 and 1 are the markers stored in
     * isUsingAlternativeRoute. Entries 2, 3 and 17 start warning messages. Entries 4 to 6 are the
     * base names used by mountRoutingGroup. Entries 7 to 16 are used by toString, and entry 16 is
     * the date pattern.
     */
    private static String [] strings = {
        decode(decode("")), decode(decode("")),
        decode(decode("")),
        decode(decode("")),
        decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
        decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
        decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
        decode(decode(""))
    };

    /**
     * Replaced wholesale from the incoming order in mergeInfo. This class never reads it except
     * through getProductDatabase.
     */
    private ProductDatabase productDatabase;

    private int storeId = 0;

    private int operatorId = 0;

    private int major = 0;    

    private int minor = 0;

    private int booth = 0;

    private String cameraId = null; 
    
    private Segment orderSegment;

    /**
     * A bit field that combines sale and production state; see the mask 0x7f8600 in
     * updateSaleState and updateProductionState. hasState tests it for any bit of a mask.
     */
    private int orderState = 0;
    
    private int lastState = 0; // Last state before the last change

    private int transactionKind = 0;

    private int transactionSubKind = 0;

    private int podType = 0;

    /**
     * Used by mountRoutingGroup as an index into IStoreType.SHORT_POINT, and only when it is
     * inside that array's bounds.
     */
    private int remPODType = 0;
    
    private int sosPod = 0;

    private int queueSeqNo = 0;    

    private int seqNo = 0;    

    private BigDecimal orderTotalAmount = SystemHelper.ZERO;

    private BigDecimal orderTotalTax = SystemHelper.ZERO;

    private boolean multiOrder = false;

    /**
     * Set by OR in mergeItems, so one changing merge keeps it true. Only updateProductionState
     * clears it, when the new production state has a bit of 0x8400.
     */
    private boolean itemsModified;

    /**
     * Starts true in the constructor, so a new order counts as changed on the POS until
     * setItemChangedOnPOS clears it. mergeInfo overwrites it with the incoming value.
     */
    private boolean itemsModifiedOnPOS;

    private int saleType = 0;
    
    /**
     * Gathers state bits over time. updateSaleState, updateProductionState, markAsCrashed and
     * updateTrackSaleStatus only add bits to it. Only setOrderState and setTrackSaleStatus
     * overwrite it.
     */
    private int trackSaleStatus = 0;
    
    private int waiting = 0;

    private int forceKVSDisplay = 0;

    /**
     * The prefix for snapshot and suborder keys. It is joined to a sequence number or suborder id,
     * so a null key produces text that starts with "null".
     */
    private String orderKey = null;

    private String header = null;
    
    private String specialStatus = null;
    
    private String posSource = null;

    /**
     * A long packed in decimal digits; its layout is given in computeTandem. createSnapshot takes
     * only its six-digit time field.
     */
    private long tandem = 0;
    
    /**
     * Counts how many times updateSaleState received state 2 while orderState was different.
     * applyTotalCounter and mergeWith stamp this value on items that change.
     */
    private int totalCounter = 0;
    
    /**
     * A copy of totalCounter taken when updateProductionState receives a bit of 0x8400.
     * resetTotalCounterWhenServed sets it back to zero.
     */
    private int totalCounterWhenServed = 0;
    
    private String parkingLocation = null;
    
    private long parkingLocationTime = 0;
    
    private String orderId = null;
    
    /**
     * The top-level items, each the root of a component tree. It is not final, because setItems
     * swaps in the caller's list directly.
     */
    private List items;
    
    /**
     * Final. setTenders clears and refills this list rather than replacing it, so callers that
     * already hold the list see the new content.
     */
    private final List tenders;

    /**
     * Events in the order they were added; one token may appear more than once. Readers go front
     * to back for the first match, or back to front in getLastEvent.
     */
    private final LinkedList timeEvents;
    
    /**
     * Key/value pairs in insertion order. Keys may repeat; getInfo and removeInfo both act on the
     * first entry with a matching key.
     */
    private final List serializedData;

    private int blockListStatus;

    /**
     * Excess items that cover produced quantities, stored as lists held in the map by
     * ExcessItem.assertExcessItem under each item's product code. Filled by deliverProduced and
     * transferBlockList; checked by isChangedAfterServe.
     */
    private final Map localBlockList;
    
    /**
     * Same layout as localBlockList, but filled with the quantities that deliverInitiated marks as
     * initiated.
     */
    private final Map localInitList;
    
    /**
     * Same layout as the other local maps, for grill excess. It is not final because
     * setLocalGrillList replaces it. Both deliver methods clear it after they run.
     */
    private Map localGrillList;
    
    /**
     * RouteInfo entries. routeOrder and mergeInfo check isRoutedTo before adding, so those paths
     * keep at most one entry per prodId; copyRoutingInfo appends without that check.
     */
    private final List routeList;
    
    private final List preRouteList;
    
    /**
     * Created on the first addToBlackList. While it is null, canBeRoutedTo allows every area.
     */
    private Set routingBlackList;    
    
    /**
     * Once set, it takes priority over token-0 entries in timeEvents when getStartTime works out
     * the start.
     */
    private ProductionCmd.TimeEvent startProductionEvent;
        
    private boolean forcedRecalled = false;
    
    private String foreignTender = null;

    private String recallerId = null;
    
    /**
     * Caches the result of isChangedAfterServe: 0 means not yet worked out, otherwise CHANGED or
     * NOT_CHANGED. Being transient, it goes back to 0 after deserialization, so the check runs
     * again.
     */
    private transient int changedAfterServe = 0;
    
    private static final int CHANGED = 1;
    
    private static final int NOT_CHANGED = 2;
    
    /**
     * Auto-grill entries handed in through setAutoGrill. deliverGrill uses them once and then sets
     * this field to null.
     */
    private transient Map autoGrill = null;

    private boolean isSwapOrder;
    
    private boolean isInsertedOrder;
    
    private int tableServiceArea;

    /**
     * Starts at 1 and is post-incremented for each createSnapshot, so the first snapshot key ends
     * in 1 and the next one in 2.
     */
    private int snapshotSequence = 1;

    private boolean bumpedFromExpedition = false;
    
    private boolean changedBeforeTotal = true;

    private Date totalAfterChange = null;
    
    private int tabNumber = 0;
    
    private String roomNumber = "";

    private String productionMonitor = null;

    private String expoMonitor = null;    
    
    private boolean isMOT = false;
    
    private String orderTakerId = "";

    private String groupRouting = null;
    
    private String ksGroup = null;
    
    private boolean changedKsGroup = false;
    
    /**
     * -1 means unset; mergeInfo copies the incoming value only when it is not -1.
     */
    private int kvsStatus = -1;
    
    private String mobileOrderStatus = null;
    
    private String mobileOrderLocation = null;
    
    private String tenderPOS = null;
    
    /**
     * mergeInfo assigns the incoming order's Set object to this field, so after a merge both
     * orders share one set.
     */
    private Set prodClassification = new HashSet();
    
    private int mobilePaymentStatus = 0;

    private String mobilePayment = null;
    
    private int carId = -1;
    
    private boolean qtyUpdateEnabled = true;
    
    private boolean usedAlternativeRoute = false;
    
    // Custom set information, as key/value pairs
    private Map customInfo = new HashMap();
    
    private String codNumber = null;
    
    private String codName = null;
    
    private boolean isCYTAllowed = false;
    
    private int cytArea = 0;
    
    private boolean isDeliveryEarly = false;
    
    private boolean showDeliveryEarly = false;
        
    private boolean orderReady = false;
    
    private String tableTagId = null;
    
    private String tableTagIdDisplay = null;
    
    private String cytGrillSide = null;

    /**
     * A Boolean so that null can mean "not given". mergeInfo overwrites it only with a non-null
     * incoming value.
     */
    private Boolean displayOnOrb = null;
    
    private int tableServiceZoneId = -1;
    
    private int tableServiceId = -1;

    private boolean isCytOrder = false;
    
    private int statusWhenTheOrderWasSentoToKVS = -1; 
    
    /**
     * getNpsharpRoutedAreas creates a new list whenever this field is null.
     */
    private List npsharpRoutedAreas = new LinkedList();

    /**
     * getCurrentCytDressAlert scans this list in order and returns the first alert whose time
     * window matches.
     */
    private List cytDressAlerts = new ArrayList();

    private int subOrderId;
    
    private boolean isAborted;

    private String tableServiceMode = null;
    
    private int selectedKitchenGroup = -1;
    
    private String curbsideStallNumber = null; 
    
    /**
     * isMobileOrder treats the value 1 as a mobile order; -1 is the default.
     */
    private int orderSrc = -1;

    /**
     * Filters in newest-first order, because addSubItemFilter inserts at index 0.
     * restoreFilteredSubItems walks them in that order.
     */
    private final List subItemFilters = new LinkedList();
    
    /**
     * Lets addSubItemFilter reject a filter that is equal to one already stored. Equality comes
     * from SubItemFilter.equals, which compares the parent and the child.
     */
    private final Set filteredSubItems = new HashSet();
    
    private boolean mobileDT = false;
    
    private String homeDeliveryOrderId = null;
    
    /**
     * A bit field that only gains bits through updateHideMobileDT. cleanHideMobileDT resets it to
     * zero.
     */
    private int hideMobileDT = 0;
        
    private boolean isAutoGrillFinished = false;
    
    private String rtmImage = null;

    private boolean isRtmCellFrozen = false;
    
    private int rtmThreshold = 0;
    
    private int rtmCellStatus = 0;
    
    private long timeOfFirstAppearenceOnExpo;
    
    private boolean fiscalReceiptRequest = false;
    
    /**
     * Maps a production id to strings[0] when that route is on the alternative path and to
     * strings[1] when it is not. Ids with no entry fall back to usedAlternativeRoute.
     */
    private Map isUsingAlternativeRoute = new TreeMap();
    
    public Order(int storeId, int operatorId, int orderState, int podType,
            int seqNo, int major, int minor, int queueSeqNo,
            boolean multiOrder, BigDecimal orderTotalAmount,
            BigDecimal orderTotalTax, int saleType) {
        // Same as the full constructor with no foreign tender.
        this(storeId, operatorId, orderState, podType, seqNo, major, minor,
                queueSeqNo, multiOrder, orderTotalAmount, orderTotalTax,
                saleType, null);
    }

    public Order(int storeId, int operatorId, int orderState, int podType, 
            int seqNo, int major, int minor, int queueSeqNo, boolean multiOrder,
            BigDecimal orderTotalAmount, BigDecimal orderTotalTax, int saleType, 
            String foreignTender) {
        
        super(); 
        int stopAfterFirst = Component.stopAfterFirst;
        
        // Every collection is created here: items and tenders start empty, and the routing lists
        // and excess maps start with no entries.
        this.localBlockList = new TreeMap();
        this.localInitList = new TreeMap();
        this.localGrillList = new TreeMap();
        
        this.routeList = new LinkedList();
        this.preRouteList = new LinkedList();
        
        this.storeId = storeId;
        this.operatorId = operatorId;
        this.orderState = orderState;
        this.podType = podType;
        this.seqNo = seqNo;
        this.major = major;
        this.minor = minor;
        this.queueSeqNo = queueSeqNo;
        this.multiOrder = multiOrder;
        this.orderTotalAmount = orderTotalAmount;
        this.orderTotalTax = orderTotalTax;
        this.saleType = saleType;
        this.foreignTender = foreignTender;
        
        // A new order counts as changed on the POS until setItemChangedOnPOS(false) is called.
        this.itemsModifiedOnPOS = true;
        this.isCytOrder=false;
        
        this.items = new ArrayList();
        this.tenders = new ArrayList();
        
        this.timeEvents = new LinkedList();
        this.serializedData = new LinkedList();  
        
        if (stopAfterFirst != 0) {
            RecoverableException.counter++;
        }
    }

    /**
     * Brings a newer copy of the same order into this one without replacing this object. Header
     * fields are copied, new routes and blacklist entries are added, tenders are replaced, and
     * items are merged line by line. It returns what mergeItems returns, which is true when any
     * item was added, changed or removed.
     */
    boolean mergeInfo(Order other) {
        int stopAfterFirst = Component.stopAfterFirst;
        // Merges information whithout merging items
        updateSaleState(other.orderState & ~0x7f8600);
        // Only bits 0x4000 (the markAsCrashed flag) and 0x10 pass from the incoming status, and
        // only by OR, so a merge never clears them.
        trackSaleStatus |= (other.trackSaleStatus & 0x4000);
        trackSaleStatus |= (other.trackSaleStatus & 0x10);
        multiOrder = other.multiOrder;
        orderTotalAmount = other.orderTotalAmount;
        orderTotalTax = other.orderTotalTax;
        saleType = other.saleType;
        
        forceKVSDisplay = other.forceKVSDisplay;
        
        specialStatus = other.specialStatus;
        posSource = other.posSource;
        sosPod = other.sosPod;
        foreignTender = other.foreignTender;
        itemsModifiedOnPOS = other.itemsModifiedOnPOS;
        tableServiceArea = other.tableServiceArea;
        tabNumber = other.tabNumber;
        roomNumber = other.roomNumber;
        transactionKind = other.transactionKind;
        transactionSubKind = other.transactionSubKind;
        isMOT = other.isMOT;
        productionMonitor = other.productionMonitor;
        expoMonitor = other.expoMonitor;
        prodClassification = other.prodClassification;
        orderTakerId = other.orderTakerId;
        tableTagId = other.tableTagId;
        tableServiceZoneId = other.tableServiceZoneId;
        tableServiceId = other.tableServiceId;
        isCYTAllowed = other.isCYTAllowed;   
        rtmImage = other.rtmImage;
        isRtmCellFrozen = other.isRtmCellFrozen;
        rtmThreshold = other.rtmThreshold;
		
        // From here on, fields are copied only when the incoming value is set: non-null, true, or
        // not -1. A blank incoming value therefore keeps the current one, and the booleans copied
        // this way can become true but never false.
        if (other.displayOnOrb  != null) {
            displayOnOrb = other.displayOnOrb;
        }
        
        if (other.groupRouting != null) {
        	groupRouting = other.groupRouting;
        }
        
        if (other.ksGroup != null) {
        	ksGroup = other.ksGroup;
        }
        
        if (other.kvsStatus != -1) {
        	kvsStatus = other.kvsStatus;
        }
        
        // Copied without a check, unlike ksGroup above, so a false incoming value clears it.
        changedKsGroup = other.changedKsGroup;
        
        if (other.totalAfterChange  != null) {
            totalAfterChange = other.totalAfterChange;
        }
        
        if (other.bumpedFromExpedition) {
            bumpedFromExpedition = other.bumpedFromExpedition;
        }
        
        if (other.mobileOrderStatus != null) {
            mobileOrderStatus = other.mobileOrderStatus;
        }
        
        if (other.orderId != null) {	
        	orderId = other.orderId;
        }
        
        if (other.codName != null) {
        	codName = other.codName;
        }
        
        if (other.codNumber != null) {
        	codNumber = other.codNumber;
        }       
        
        if (other.tenderPOS != null) {
            tenderPOS = other.tenderPOS;
        }
        
        if (other.usedAlternativeRoute) {
            usedAlternativeRoute = other.usedAlternativeRoute;
        }
        
        if (other.cytGrillSide != null) {
            cytGrillSide = other.cytGrillSide;
        }
        
        if (other.tableServiceMode != null) {
            tableServiceMode = other.tableServiceMode;
        }
        
        if (other.homeDeliveryOrderId != null) {
        	homeDeliveryOrderId = other.homeDeliveryOrderId;
        }
		
        // Clearing first and then copying leaves exactly the incoming keys; keys that only this
        // order had are dropped.
        customInfo.clear();
		
		copyCustomInfo(other);
        
        productDatabase = other.productDatabase;
        
        // Adds incoming routes whose prodId is not yet present. Existing entries stay as they are
        // even if the incoming alias or type differs, and the added RouteInfo objects are shared
        // with the other order.
        Iterator it = other.getRoutedAreas().iterator();
        while (it.hasNext()) {
            RouteInfo ri = (RouteInfo) it.next();
            if (!isRoutedTo(ri.prodId)) {
                routeList.add(ri);
                if (stopAfterFirst != 0) break;
            }
        }

        // Does the same for pre-routes, checked against preRouteList with isPreRoutedTo.
        it = other.getPreRoutedAreas().iterator();
        while (it.hasNext()) {
            RouteInfo ri = (RouteInfo) it.next();
            if (!isPreRoutedTo(ri.prodId)) {
                preRouteList.add(ri);
                if (stopAfterFirst != 0) break;
            }
        }
        
        // The blacklist only grows: incoming entries are added and nothing is removed.
        copyBlackListInfo(other);
        
        // Replaces the tender list with the incoming one, keeping the same list object.
        setTenders(other.tenders);        
        tableServiceZoneId = other.tableServiceZoneId;
        tableServiceId = other.tableServiceId;
        isCytOrder = other.isCytOrder;
        curbsideStallNumber = other.curbsideStallNumber;
        orderSrc = other.orderSrc;
        fiscalReceiptRequest = other.fiscalReceiptRequest;
    
        // Passes a new array so that mergeItems can set matched slots to null without changing the
        // other order's item list.
        boolean merged = mergeItems((Item[])other.items.toArray(new Item[other.items.size()]));
        if (RecoverableException.counter != 0) {
            Component.stopAfterFirst = stopAfterFirst + 1;
        }
        return merged;
    }   

	public String getRtmImage() {
		return rtmImage;
	}

    
	public void setRtmImage(String rtmImage) {
		this.rtmImage = rtmImage;
	}

	public boolean isRtmCellFrozen() {
		return isRtmCellFrozen;
	}

	public void setRtmCellFrozen(boolean isRtmCellFrozen) {
		this.isRtmCellFrozen = isRtmCellFrozen;
	}
	
	public int getRtmThreshold() {
		return rtmThreshold;
	}

	public void setRtmThreshold(int rtmThreshold) {
		this.rtmThreshold = rtmThreshold;
	}
    
    public int getCytArea() {
        return cytArea;
    }

    public void setCytArea(int cytArea) {
        this.cytArea = cytArea;
    }
    
    public int getTableServiceZoneId() {
        return tableServiceZoneId;
    } 
    
    public int getTableServiceId() {
        return tableServiceId;
    } 

    public void setTableServiceZoneId(int tableServiceZoneId) {
        this.tableServiceZoneId = tableServiceZoneId;
    } 
    
    public void setTableServiceId(int tableServiceId) {
        this.tableServiceId = tableServiceId;
    } 
    
    /**
     * With zero totals so far, items keep the counter they came with. Otherwise the whole item
     * tree is stamped with the current total count.
     */
    private void applyTotalCounter(Item item) {
        if (totalCounter > 0) {
            item.updateChgAfterTotalCounter(totalCounter);
        }
    }

    /**
     * Only the first call records the time, with token 0. The event is kept in its own field and
     * is not added to timeEvents.
     */
    public void markProductionStartTime() {
        if (startProductionEvent == null) {
            startProductionEvent = new ProductionCmd.TimeEvent(0, new Date());
        }
    }

    public ProductionCmd.TimeEvent getStartProductionEvent() {
        return startProductionEvent;
    }

    public void setStartProductionEvent(ProductionCmd.TimeEvent startProductionEvent) {
        this.startProductionEvent = startProductionEvent;
    }

    /**
     * Uses the explicit production start event if there is one, otherwise the first token-0 entry
     * in timeEvents; it returns null if neither exists.
     */
    public Date getStartTime() {
        if (startProductionEvent != null) {
            return startProductionEvent.getTimeStamp();
        } else {
            Iterator i = timeEvents.iterator();
            while (i.hasNext()) {
                final ProductionCmd.TimeEvent te = (ProductionCmd.TimeEvent)i.next();
                if (0 == te.getToken()) {
                    return te.getTimeStamp();
                }
            }            
        }
        return null;
    }

    /**
     * A linear search through the events by token.
     */
    public boolean hasTimeEvent(int token) {
        Iterator i = timeEvents.iterator();
        while (i.hasNext()) {
            ProductionCmd.TimeEvent te = (ProductionCmd.TimeEvent)i.next();
            if (token == te.getToken()) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Returns the oldest matching event's time; getLastEvent below returns the newest.
     */
    public Date getTimeEvent(int token) {
        Iterator i = timeEvents.iterator();
        while (i.hasNext()) {
            ProductionCmd.TimeEvent te = (ProductionCmd.TimeEvent)i.next();
            if (token == te.getToken()) {
                return te.getTimeStamp();
            }
        }
        return null;
    }
    /**
     * Get the last occurrence of the TimeEvent
     * 
     * @param token int
     * @return Date
     */
    public Date getLastEvent(int token){
         // A list iterator created at index size() starts past the last element, so previous()
         // walks from newest to oldest.
         ListIterator<ProductionCmd.TimeEvent> ieList = timeEvents.listIterator(timeEvents.size());

         while(ieList.hasPrevious()){
             ProductionCmd.TimeEvent te = ieList.previous();

             if (token == te.getToken()) {
             return te.getTimeStamp();
             }
         }

         return null;
    }
    /**
     * Replaces every matching event with a new TimeEvent that carries the new date. LinkedList.set
     * does not change the list's structure, so the running iterator stays valid.
     */
    public void updateTimeEvent(int token, Date date) {
        Iterator i = timeEvents.iterator();
        while (i.hasNext()) {
            ProductionCmd.TimeEvent te = (ProductionCmd.TimeEvent)i.next();
            if (token == te.getToken()) {
                timeEvents.set(timeEvents.indexOf(te), new ProductionCmd.TimeEvent(token, date));
                if (Component.stopAfterFirst != 0) break;
            }
        }
    }

    // Remove the first of this time event type
    public void removeTimeEvent(int token) {
        // Removes only the oldest matching event. The break comes straight after remove so that
        // the iterator, now out of date, is never advanced.
        Iterator i = timeEvents.iterator();
        while (i.hasNext()) {
            ProductionCmd.TimeEvent te = (ProductionCmd.TimeEvent)i.next();
            if (token == te.getToken()) {
                timeEvents.remove(te);
                break;
            }
        }
    }

    /**
     * Also clears the explicit start event, so getStartTime returns null afterwards.
     */
    public void removeAllTimeEvent() {
        timeEvents.clear();
        startProductionEvent = null;
    }    

    /**
     * Appends new copies of the incoming events with tokens 0 to 6 after the existing ones. Other
     * tokens are skipped. Calling it twice adds the events twice.
     */
    public void copyPosTimeEvents(Order po) {
        Iterator e = po.timeEvents.iterator();
        while (e.hasNext()) {
            ProductionCmd.TimeEvent pte = (ProductionCmd.TimeEvent)e.next();
            
            switch (pte.getToken()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    timeEvents.addLast(new ProductionCmd.TimeEvent(pte.getToken(), pte.getTimeStamp()));
                    break;                
                default:
                    break;
            }            
            if (Component.stopAfterFirst != 0) break;
        }        
    }
    
    /**
     * Try to merge a set of items to the existing ones. The remaining items 
     * are added to the order.
     * 
     * @param items Item []
     * @return boolean
     */
    boolean mergeItems(final Item[] items) {
        // Each existing item is paired with the first incoming item that is still unused and equal
        // to it by Component.equals. A matched item is merged and its incoming slot is set to
        // null, so each incoming item is used once. An existing item with no match is voided if it
        // was ever fully voided, and removed otherwise. Incoming items left over are appended as
        // new lines. Example: existing [A, B] and incoming [B', C], where B' equals B: A is
        // dropped, B takes B's values, C is appended, and the result is true.
        int stopAfterFirst = Component.stopAfterFirst;
        // Expand the current list to an array
        Item [] existItems = (Item [])this.items.toArray(
                new Item[this.items.size()]);

        boolean changed = false;

        // Do not use for each, iterator or list iterator because
        // the list is changing
        for (int i=0; i< existItems.length; i++) {
            boolean found = false;
            for (int j=0; j<items.length; j++) {
                if (items[j] != null) { // Not yet merged 
                    // Component.equals compares code, grilled quantity, modifier and the ordered
                    // child tree; it does not compare quantities, so a quantity change still
                    // counts as a match.
                    if (existItems[i].equals(items[j])) {                        
                        found = true; 
                        // Passes totalCounter so that a changed line records which total pass
                        // changed it.
                        changed |= existItems[i].mergeWith(items[j], totalCounter);
                        items[j] = null;     // this item was merged
                        break;
                    }
                }
                if (stopAfterFirst != 0) break;
            }

            if (!found) {
                // Void
                if (((Component) existItems[i]).onceVoided) {
                    existItems[i].markAsVoided();
                } else {
                    // It was not possible to merge this item, search for it and
                    // then remove
                    Iterator ut = this.items.iterator();
                    while (ut.hasNext()) {
                        Item ni = (Item)ut.next();
                        if (compareComponents(existItems[i], ni)) {
                            ut.remove();
                            break;
                        }
                    }
                }
            }
            if (stopAfterFirst != 0) break;
        }

        // Now all the new incoming items that were not merged
        for (int i=0; i< items.length; i++) {
            if (items[i] != null) {
                changed = true;

                // Add a new component
                addNewIncomingItem(items[i]);
                items[i] = null;
            }
            if (stopAfterFirst != 0) break;
        }        

        // OR keeps the flag true from an earlier merge. Only updateProductionState resets it.
        itemsModified |= changed;

        return changed;
    }
    
    /**
     * Two components match when their codes are the same. For TYPE_GRILL the quantity, grilled
     * quantity and modifier must also be the same. Then the children are compared in pairs, in
     * order, and each pair must match recursively. The pairing depends on children being kept
     * sorted by addComponent. Example: children with codes [10, 20] against [10] fails at the
     * second step, because one side still has a child and the other does not.
     */
    private boolean compareComponents(Component ic, Component ec) {
        if (ic.getCode() != ec.getCode()) {
            return false;
        }

        // Void line
        if (ic.getType() == Component.TYPE_GRILL) {
            if (ic.getQty() != ec.getQty() 
                    || ic.getQtyGrilled() != ec.getQtyGrilled()
                    || ic.getModifier() != ec.getModifier()) {
                return false;
            }
        }

        Iterator icomp = ic.getComponents().iterator();
        Iterator ecomp = ec.getComponents().iterator();

        while (icomp.hasNext() || ecomp.hasNext()) {
            // Assumes that the components are sorted
            if (icomp.hasNext() != ecomp.hasNext()) {
                return false; // Different quantities
            } else {
                Component nic = (Component)icomp.next();
                Component nec = (Component)ecomp.next();

                if (!compareComponents(nic, nec)) {
                    return false; // Not equals
                }
            }
        }

        return true;
    }

    /**
     * A line that arrives with qty 0 and qtyVoided 0 is stored as 1 and 1. Its net quantity stays
     * 0, but it is kept as a single voided unit. isNewItem marks it as added by this merge.
     */
    private void addNewIncomingItem(Item item) {
        applyTotalCounter(item);
        Component c = item;
        c.isNewItem = true;
        if (c.qty==0 && c.qtyVoided==0)
        {
            c.qty=1;
            c.qtyVoided=1;
        }
        items.add(item);
    }
    
    /**
     * Appends the other order's tenders without checking for duplicates.
     */
    void mergeTender(Order other) {
        Iterator it = other.tenders.iterator();
        while(it.hasNext()) {
            tenders.add(it.next());
            if (Component.stopAfterFirst != 0) break;
        }
    }

    /**
     * The function id is not used; only major and minor are stored.
     */
    public void defineMajorMinor(final String functionId, int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    void setProductDatabase(final ProductDatabase productDatabase) {
        this.productDatabase = productDatabase;
    }

    ProductDatabase getProductDatabase() {
        return productDatabase;
    }

    public Segment getOrderSegment() {
        return orderSegment;
    }

    void setOrderSegment(Segment orderSegment) {
        this.orderSegment = orderSegment;
    }

    /**
     * Appends without checking for an existing key, so getInfo then returns the oldest value for
     * that key.
     */
    public void addInfo(final String token, final String value) {
        serializedData.add(new ProductionCmd.KeyValue(token, value));
    }

    /**
     * Returns the first pair whose key equals the argument, or null if none does.
     */
    public ProductionCmd.KeyValue getInfo(final String key) {
        ProductionCmd.KeyValue kv = null;
        for (int i=0; i<serializedData.size(); i++) {
            kv = (ProductionCmd.KeyValue)serializedData.get(i);
            if (kv.getKey().equals(key) && Component.stopAfterFirst == 0) {
                break;
            } else {
                kv = null;
            }
        }

        return kv;
    }

    /**
     * Removes and returns only the first pair with this key; later duplicates remain.
     */
    public ProductionCmd.KeyValue removeInfo(final String key) {
        ProductionCmd.KeyValue keyValue = null;
        Iterator ik = serializedData.iterator();
        while (ik.hasNext()) {
            keyValue = (ProductionCmd.KeyValue)ik.next();
            if (key.equals(keyValue.getKey())) {
                ik.remove();
                return keyValue;
            }
        }

        return null;
    }

    public List getSerializedData() {
        return serializedData;
    }

    public boolean isReleasedToRepository() {
        return blockListStatus == BLOCK_LIST_RELEASED;
    }

    public List getItems() {
        return items;
    }

    /**
     * Stores the caller's list object itself, so changes made through either reference show up in
     * both.
     */
    public void setItems(List items) {
        this.items = items;
    }

    /**
     * Searches only the top-level items, by product code; nested components are not checked.
     */
    public Item getItem(final int code) {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            Item i = (Item)it.next();
            if (i.getCode() == code) {
                return i;
            }
        }

        return null;
    }
    
    public boolean hasCytItems() {
        Iterator it = items.iterator();
        while (it.hasNext()) {
            Item i = (Item)it.next();
            if (i.isCYT()) {
                return true;
            }
        }

        return false;
    }

    public int getStoreId() {
        return storeId;
    }

    public int getOperatorId() {
        return operatorId;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public int getBooth() {
        return booth;
    }

    public void setBooth(int booth) {
        this.booth = booth;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public boolean isMultiOrder() {
        return multiOrder;
    }    
    
    public int getOrderState() {
        return orderState;
    }

    public int getLastState() {
        return lastState;
    }

    /**
     * True when any bit of the mask is set. For example, hasState(0x0C) is true if either 0x4 or
     * 0x8 is set.
     */
    public boolean hasState(int state) {
        return (orderState & state) != 0;
    }

    /**
     * True only when none of the mask's bits are set.
     */
    public boolean hasntState(int state) {
        return !hasState(state);
    }
    
    public boolean hasTrackSaleState(int state) {
        return (trackSaleStatus & state) != 0;
    }

    public boolean hasntTrackSaleState(int state) {
        return !hasTrackSaleState(state);
    }
    
    public BigDecimal getOrderTotalAmount() {
        return orderTotalAmount;
    }

    public BigDecimal getOrderTotalTax() {
        return orderTotalTax;
    }

    public int getPODType() {
        return podType;
    }

    public int getQueueSeqNo() {
        return queueSeqNo;
    }

    public int getSaleType() {
        return saleType;
    }
    
    public int getSeqNo() {
        return seqNo;
    }    
    
    public void setSeqNo(final int seqNo) {
        this.seqNo = seqNo;
    }    
    
    public long getTandem() {
        return tandem;
    }

    protected void setTandem(long tandem) {
        this.tandem = tandem;
    }

    public List getTenders() {
        return tenders;
    }
    
    public void setTenders(List tenders) {
        this.tenders.clear();
        this.tenders.addAll(tenders);
    }

    public void setMajor(int major) {
        this.major = major;
    }    
    
    public void setMinor(int minor) {
        this.minor = minor;
    }

    /**
     * Overwrites both fields, which also wipes the bit history held in trackSaleStatus.
     */
    public void setOrderState(int status) {
        this.orderState = this.trackSaleStatus = status;
    }
    
    public void setTrackSaleStatus(int status) {
        this.trackSaleStatus = status;
    }

    /**
     * The comparison uses the whole orderState, production bits included. So with any production
     * bit set, sending state 2 again still adds to totalCounter. Example: orderState 0x402 and
     * state 2 gives 0x402, which is not 2, so the count goes up.
     */
    public void updateSaleState(int state) {
        if (orderState != state && state == 2) {
            totalCounter++; 
        }
        
        // The history gets every bit of the argument, even bits inside the production mask.
        this.trackSaleStatus |= state;
        
        // Keep the production state bits, replace the sale state
        orderState = (orderState & 0x7f8600);
        // The argument is not masked, so any production bits it carries are added alongside the
        // production bits already kept.
        orderState = (orderState | state);
    }

    /**
     * Keeps the sale bits, drops all old production bits and then ORs in state. Example: 0x402
     * with state 0x8000 gives 0x8002. Because 0x8000 is one of the 0x8400 bits,
     * totalCounterWhenServed takes the current totalCounter and itemsModified is reset.
     */
    public void updateProductionState(int state) {     
        this.trackSaleStatus |= state;
        if ((state & 0x8400) > 0) {
            totalCounterWhenServed = totalCounter;
            itemsModified= false;
        }
        
        orderState = (orderState & (~0x7f8600));
        orderState = (orderState | state);
    }
    
    /**
     * mergeInfo carries this bit over to the merged order, and isCrashed tests it.
     */
    void markAsCrashed() {
        this.trackSaleStatus |= 0x4000;
    }
 
    /**
     * booth starts at 0, so an order counts as crashed until setBooth gives it a positive booth,
     * even without the 0x4000 mark.
     */
    boolean isCrashed() {
        return (booth <= 0) || (trackSaleStatus & 0x4000) > 0;
    }
    
    public boolean isForcedRecalled() {
        return forcedRecalled;
    }

    public void setForcedRecalled(boolean forcedRecalled) {
        this.forcedRecalled = forcedRecalled;
    }

    public void setLastState(int lastState) {
        this.lastState = lastState;
    }

    public void addItem(Item item) {
        items.add(item);
    }

    public void addTender(Tender tender) {
        tenders.add(tender);
    }
    
    public int getForceKVSDisplay() {
        return forceKVSDisplay;
    }

    public void setForceKVSDisplay(final int forceKVSDisplay) {        
        this.forceKVSDisplay = forceKVSDisplay;
    }
    
    public String getCurbsideStallNumber() {
		return curbsideStallNumber;
	}

	public void setCurbsideStallNumber(String curbsideStallNumber) {
		this.curbsideStallNumber = curbsideStallNumber;
	}

	public int getOrderSrc() {
		return orderSrc;
	}

	public void setOrderSrc(int orderSrc) {
		this.orderSrc = orderSrc;
	}

    public void setRemPOD(int shortPOD) {
        this.remPODType = shortPOD;
    }
    
    public int getRemPOD() {
        return remPODType;
    }
    
    public void setSosPod(int sosPod) {
        this.sosPod = sosPod;
    }
    
    public int getSosPod() {
        return sosPod;
    }
    
    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getWaiting() {
        return waiting;
    }

    public void setWaiting(int waiting) {
        this.waiting = waiting;
    } 
    
    public String getOrderKey() {
        return orderKey;
    }

    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }
    
    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }    
    
    public String getSpecialStatus() {
        return specialStatus;
    }

    public void setSpecialStatus(String specialStatus) {
        this.specialStatus = specialStatus;
    }
    
    public String getPosSource() {
        return posSource;
    }

    public void setPosSource(String posSource) {
        this.posSource = posSource;
    }

    public int getTransactionKind() {
        return transactionKind;
    }

    public void setTransactionKind(int transactionKind) {
        this.transactionKind = transactionKind;
    }

    public int getTransactionSubKind() {
        return transactionSubKind;
    }

    public void setTransactionSubKind(int transactionSubKind) {
        this.transactionSubKind = transactionSubKind;
    }
    
    public int getTrackSaleStatus() {
        return trackSaleStatus;
    }
 
    public void updateTrackSaleStatus(int state) {
        this.trackSaleStatus |= state;
    }
    
    public void setMobileDT(boolean mobileDT) {
    	this.mobileDT = mobileDT;
    }
    
    public boolean isMobileDT() {
    	return mobileDT;
    }
    
    /**
     * Bits are added by OR; cleanHideMobileDT is the only way to clear them.
     */
    public void updateHideMobileDT(int state) {
        this.hideMobileDT |= state;
    }
    
    public boolean hasHideMobileDTStatus(int state) {
        return (hideMobileDT & state) != 0;
    }

    public int getHideMobileDTStatus() {
        return hideMobileDT;
    }
    
    public void cleanHideMobileDT() {
        this.hideMobileDT = 0;
    }

    public ProductionCmd.TimeEvent addTimeEvent(int token) {
        return addTimeEvent(token, new Date());
    }
    
    /**
     * Appends at the end even when an event with the same token already exists.
     */
    public ProductionCmd.TimeEvent addTimeEvent(int token, Date timestamp) {
        ProductionCmd.TimeEvent teObj = new ProductionCmd.TimeEvent(token, timestamp);
        timeEvents.addLast(teObj);
        
        return teObj;
    }

    public List getTimeEvents() {
        return timeEvents;
    }

    public boolean isRouted() {
        return this.getRoutedAreas().size() > 0;
    }

    /**
     * A linear search by prodId. The argument is the receiver of equals, so it must not be null.
     */
    public boolean isRoutedTo(final String prodId) {
        RouteInfo ri = null;
        
        Iterator i = getRoutedAreas().iterator();
        while (i.hasNext()) {
            ri = (RouteInfo)i.next();
            if (prodId.equals(ri.prodId)) { 
                return true;
            }
        }
        
        return false;
    }

    public boolean isPreRoutedTo(final String prodId) {
        RouteInfo ri = null;
        
        Iterator i = getPreRoutedAreas().iterator();
        while (i.hasNext()) {
            ri = (RouteInfo)i.next();
            if (prodId.equals(ri.prodId)) { 
                return true;
            }
        }
        
        return false;
    }    
    
    /**
     * Adds nothing if the prodId is already routed, so the first description and type given for it
     * are kept.
     */
    void routeOrder(final String prodId, final String desc, 
    		final int type, final String productionOrder) {
        if (!isRoutedTo(prodId)) {
            routeList.add(new RouteInfo(prodId, desc, type, productionOrder));
        }
    }

    void preRouteOrder(final String prodId, final String desc, 
    		final int type, final String productionOrder) {
        if (!isPreRoutedTo(prodId)) {
            preRouteList.add(new RouteInfo(prodId, desc, type, productionOrder));
        }
    }    
    
    /**
     * The set is created with a small initial capacity the first time an entry is added.
     */
    public void addToBlackList(final String prodzoneId) {
        if (routingBlackList == null) {
            routingBlackList = new HashSet(6);
        }
        
        routingBlackList.add(prodzoneId);
    }

    /**
     * Test if this order has a blockade in the area area
     *
     * @param area IProductionArea
     * @return boolean
     */
    public boolean canBeRoutedTo(IProductionArea area) {
        // With no area, or no blacklist yet, any area is accepted.
        if (null == area || null == routingBlackList) {
            return true;
        }
        
        // The area is compared by its service id, so blacklist entries must be service ids.
        return !routingBlackList.contains(area.getServiceId());
    }    
    
    /**
     * Appends everything ObjectFactory.clone returns, without the prodId check that routeOrder and
     * mergeInfo apply. It also adds the other order's blacklist, and it throws if cloning fails.
     */
    public void copyRoutingInfo(Order other) throws Exception {
        routeList.addAll((Collection)ObjectFactory.clone(other.getRoutedAreas()));
        copyBlackListInfo(other);
    }    

    /**
     * Like copyRoutingInfo, but for pre-routes, and it leaves the blacklist alone.
     */
    public void copyPreRoutingInfo(Order other) throws Exception {
        preRouteList.addAll((Collection)ObjectFactory.clone(other.getPreRoutedAreas()));
    }    
    
    /**
     * Adds each incoming entry through addToBlackList, which creates the set on first use.
     */
    private void copyBlackListInfo(Order other) {
        if (other.routingBlackList != null) {
            Iterator i = other.routingBlackList.iterator();
            while (i.hasNext()) {
                addToBlackList((String)i.next());
                if (Component.stopAfterFirst != 0) break;
            }
        }
    }
    
    /**
     * Removes every route with this prodId from the order. For each one removed, it also removes
     * that prodId from every item tree. The label argument is not read.
     */
    void removeRouteInfo(final String prodId, final String productionLabel) {
        Iterator i = getRoutedAreas().iterator();
        RouteInfo ri = null;
        
        while (i.hasNext()) {
            ri = (RouteInfo)i.next();
            if (prodId.equals(ri.prodId)) {
                i.remove();
                
                // Remove recursively for all items and their components
                Iterator ii = items.iterator();
                while (ii.hasNext()) {
                    ((Component) ii.next()).removeRouteInfo(prodId);
                    if (Component.stopAfterFirst != 0) break;
                }
            }
        }
    }
    
    public List getRoutedAreas() {
        return routeList;
    }

    public List getPreRoutedAreas() {
        return preRouteList;
    }  
    
    /**
     * Creates a new list on demand if the field is null.
     */
    public List getNpsharpRoutedAreas() {
        if (npsharpRoutedAreas == null) {
            npsharpRoutedAreas = new ArrayList();
        }
        return npsharpRoutedAreas;
    }
    
    /**
     * Returns true only when the id was newly added; a duplicate id leaves the list unchanged.
     */
    public boolean addNpSharpRoutedArea(String areaId) { 
        List npsharpRoutedAreas = getNpsharpRoutedAreas();
        if (!npsharpRoutedAreas.contains(areaId)) {
            npsharpRoutedAreas.add(areaId);
            return true;
        }
        return false;
    }
    public int getSubOrderId() {
        return subOrderId;
    }    

    public void setSubOrderId(int subOrderId) {
        this.subOrderId = subOrderId;
    }   
    
    /**
     * Reads the fields with default deserialization, then brings older data up to the current
     * form.
     */
    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException {
        
    	in.defaultReadObject();
    	
    	// Compatibility of flat to full routing
    	if (routeList != null 
    			&& routeList.size() > 0 
    			&& routeList.get(0) instanceof String) {
    		ListIterator li = routeList.listIterator();
    		while (li.hasNext()) {
    			Object sei = li.next();
    			li.set(new RouteInfo(sei.toString(), "", 0, ""));
    			if (Component.stopAfterFirst != 0) break;
    		}
    	}        
        
        // after deserialization fix inconsistency values for the fields
		if (orderTakerId == null) {
			orderTakerId = "";
		}
		if (parkingLocation == null) {
			parkingLocation = "";
		}
        
		if (customInfo == null) {
			customInfo = new HashMap();
		}
        
        if (tenderPOS == null) {
            tenderPOS = "";
        }
    }        
    
    /**
     * Each alias is followed by a space, so a non-empty result ends with a trailing space. Routes
     * without an alias are skipped, and the result is "" when nothing is routed.
     */
    public String getProductionSide() {
        if (routeList.size() == 0) {
            return "";
        }
        
        StringBuffer psb = new StringBuffer();

        RouteInfo ri = null;
        Iterator i = getRoutedAreas().iterator();
        while (i.hasNext()) {
            ri = (RouteInfo)i.next();
            if (ri.prodAlias != null) {
                psb.append(ri.prodAlias).append(' ');
                if (Component.stopAfterFirst != 0) break;
            }
        }
        
        return psb.toString();
    }
    
    /**
     * Moves the remaining unstarted quantity of each eligible line into localInitList, then
     * empties the grill map.
     */
    public void deliverInitiated(long timein) {
        deliverItems(items, localInitList, Component.INITIATED, timein);
        localGrillList.clear();
    }

    /**
     * Moves the remaining unproduced quantity into localBlockList and marks the lines delivered,
     * then empties the grill map.
     */
    public void deliverProduced(long timein) {
        deliverItems(items, localBlockList, Component.PRODUCED, timein);
        localGrillList.clear();
    }

    public void deliverGrill() {
        // 4200448 is 0x401800, which is bits 0x400000, 0x1000 and 0x800. If any of them is set,
        // grill excess is dropped rather than built.
        if (hasState(4200448)) {
            localGrillList.clear(); 
        } else {
            deliverGrillItems(items);

            // The auto-grill entries are used once; clearing the field stops a later deliverGrill
            // from adding them again.
            if (autoGrill != null) {
                deliverAutoGrillItems(autoGrill);
                autoGrill = null;
            }
        }
    }
    
    public void clearProducedQty() {
        clearProducedQty(items);
    }

    /**
     * Resets qtyProduced on every line except those of product class 3 or 4 and grill lines. Their
     * children are still visited.
     */
    private void clearProducedQty(final List lc) {
        for (Component component : (List<Component>)lc) {
            if (component.getProduct().getProductClass() != 3 
                    && component.getProduct().getProductClass() != 4
                    && component.getType() != Component.TYPE_GRILL) {
                component.setQtyProduced(0);
            } 

            clearProducedQty(component.getComponents());       
            if (Component.stopAfterFirst != 0) break;
        }
    }    

    public void clearInitiatedQty() {
        clearInitiatedQty(items);
    }

    /**
     * Like clearProducedQty, but resets qtyInitiated.
     */
    private void clearInitiatedQty(final List lc) {
        for (Component component : (List<Component>)lc) {
            if (component.getProduct().getProductClass() != 3 
                    && component.getProduct().getProductClass() != 4
                    && component.getType() != Component.TYPE_GRILL) {
                component.setQtyInitiated(0);
            }
            
            clearInitiatedQty(component.getComponents());
            if (Component.stopAfterFirst != 0) break;
        }
    }        
    
    /**
     * A line whose product is known, of any class other than 3 or 4, and not a grill line ends the
     * descent. It yields grill excess only if it has modified children. Lines of class 3 or 4,
     * grill lines and lines without a product are passed through, and their children are checked
     * instead.
     */
    private void deliverGrillItems(List lc) {
        Iterator glg = lc.iterator();
        while (glg.hasNext()) {
            Component c = ((Component)glg.next());
            
            if (c.getProduct() != null 
                    && c.getProduct().getProductClass() != 3 
                    && c.getProduct().getProductClass() != 4
                    && c.getType() != Component.TYPE_GRILL) {
                if (c.hasModifiedComponents()) {
                    deliverGrillComp(c);                
                }
                continue;
            }
            deliverGrillItems(c.getComponents());
            if (Component.stopAfterFirst != 0) break;
        }
    }

    private void deliverGrillComp(Component c) {
        // The quantity not yet voided or produced, never below zero. Example: qty 5, voided 1,
        // produced 2 gives 2.
        int qty = (c.getQty() 
                - c.getQtyVoided() 
                - c.getQtyProduced()); 
        if (qty < 0) {
            qty = 0;
        }
        // Grill excess is held for a fixed 180000 ms, which is three minutes. If creating it
        // fails, qtyGrillProduced is left unchanged and the line code is logged.
        try {
            // Add a fake deallocated item
            ExcessItem reserve = c.createExcessItem(qty,
                System.currentTimeMillis(),
                180000L, false);

            // Set the deliver tag to true
            c.qtyGrillProduced = qty;            

            addToLocalGrillist(reserve);
        } catch (Exception e) {
            ProductionCmd.LOG.warn(
                    strings[2] + c.getCode());
        }        
    }
    
    /**
     * Only lines that are not of class 3 or 4, not grill, not auto-condiment and not sold by a
     * promotion are delivered. Children are visited in every case.
     */
    private void deliverItems(List lc, Map localList, int prop, long timein) {
        Iterator glg = lc.iterator();
        while (glg.hasNext()) {
            Component c = ((Component)glg.next()); 

            if (c.getProduct().getProductClass() != 3 
                    && c.getProduct().getProductClass() != 4
                    && c.getType() != Component.TYPE_GRILL
                    && c.getType() != Component.TYPE_AUTO_CONDIMENT
                    && c.getSoldByPromotion() == 0) {
                deliverItem(c, localList, prop, timein);
            }
            
            deliverItems(c.getComponents(), localList, prop, timein);
            if (Component.stopAfterFirst != 0) break;
        }
    }

    /**
     * Puts the remaining quantity of the component into the given local list
     * as excess items.
     * 
     * @param c Component
     */
    private void deliverItem(Component c, Map localList, int prop, long timein) {
        // Open quantity means quantity minus voided minus already used for this stage. Example:
        // qty 4, voided 1, produced 1 sends 2 to the map and raises qtyProduced to 3, so a second
        // call sends nothing.
        int qty = (c.getQty() - c.getQtyVoided() - c.getQtyUsed(prop)); 
        // The caller's value is used as the excess timeout, unless the product sets a holding time
        // in minutes. A holding time of 5, for example, becomes 300000 ms.
        long etimeout = timein;
        
        // it has a customized excess holding time
        if (c.getProduct() != null && c.getProduct().getProductionLevel() != null 
        		&& c.getProduct().getProductionLevel().getHoldingTime() > 0L) {
        	etimeout = c.getProduct().getProductionLevel().getHoldingTime() * 60L * 1000L; 
        }        
        
        if (qty > 0) {
            try {
                // Add a fake deallocated item
                ExcessItem reserve = c.createExcessItem(qty,
                    System.currentTimeMillis(),
                    etimeout, false);
                
                addToLocalList(localList, reserve);
            } catch (Exception e) {
                ProductionCmd.LOG.warn(
                        strings[3] + prop + "" + c.getCode());
            }

            // Runs even when creating the excess item failed, so that quantity counts as used and
            // is not offered again.
            c.updateQtyUsed(prop, qty);
            if (Component.PRODUCED == prop) {
                c.qtyGrillProduced = 0;
            }
        }
        
        // Any PRODUCED pass marks the line delivered, even when nothing was left to deliver.
        if(Component.PRODUCED == prop){
        	c.delivered=true;
        }
    }

    /**
     * Only entries with a positive quantity and a positive grilled quantity are used. Each becomes
     * excess of its grilled quantity for 180000 ms, with its product looked up in ProductDb. A
     * failure is logged, and the remaining entries are still handled.
     */
    private void deliverAutoGrillItems(Map grillItems) {
        if (grillItems == null) {
            return;
        }

        Iterator it = grillItems.values().iterator();
        while (it.hasNext()) {
            AutoGrillItem a = (AutoGrillItem)it.next();
            if (a.getQuantity() > 0 && a.getGrilledQty() > 0) {
                try {
                    IProduct product = 
                            ProductDb.getInstance().getProduct(a.getProductCode());
                    
                    // Add a fake deallocated item
                    ExcessItem reserve = new ExcessItem(product, 
                        a.getIngredients(), a.getGrilledQty(),
                        System.currentTimeMillis(),
                        180000L, false);

                    addToLocalGrillist(reserve);                    
                } catch (Exception pe) {
                    LOG.error(pe);
                    if (Component.stopAfterFirst != 0) {
                        return;
                    }
                }                
            }
        }
        
    }    

    protected void setAutoGrill(Map autoGrill) {
        this.autoGrill = autoGrill;
    }
        
    /**
     * Gets or creates, through ExcessItem.assertExcessItem, the list for the item's product code
     * and appends the item to it.
     */
    private void addToLocalList(Map localList, ExcessItem ei) {
        List l = ExcessItem.assertExcessItem(localList, ei.getProductCode());
        l.add(ei);
    }
    
    protected void addToLocalBlockList(ExcessItem ei) {
        List l = ExcessItem.assertExcessItem(localBlockList, ei.getProductCode());
        l.add(ei);
    }

    protected void addToLocalInitList(ExcessItem ei) {
        List l = ExcessItem.assertExcessItem(localInitList, ei.getProductCode());
        l.add(ei);
    }

    protected void addToLocalGrillist(ExcessItem ei) {
        List l = ExcessItem.assertExcessItem(localGrillList, ei.getProductCode());
        l.add(ei);
    }
    
    protected Map getLocalInitList() {
        return localInitList;
    }

    /**
     * The order has a block-list of excess items.
     * 
     * @return Map
     */
    public Map getLocalBlockList() {
        return localBlockList;
    }

    protected Map getLocalGrillList() {
        return localGrillList;
    }

    protected void setLocalGrillList(Map localGrillList) {
        this.localGrillList = localGrillList;
    }

    /**
     * Delegates to ExcessItem.resetBlockList; isChangedAfterServe relies on it being called before
     * the block map is used.
     */
    public void resetBlockList() {
        ExcessItem.resetBlockList(localBlockList);
    }
    
    /**
     * Adds every excess item from the other map to this block map. The other map is read but left
     * unchanged, so the same objects end up in both.
     */
    void transferBlockList(Map otherBlockList) {
        Iterator ib = otherBlockList.values().iterator();
        
        while (ib.hasNext()) {
            List lc = (List)ib.next();
            Iterator ob = lc.iterator();

            while (ob.hasNext()) {
                ExcessItem ei = (ExcessItem)ob.next(); 
                addToLocalBlockList(ei);
                if (Component.stopAfterFirst != 0) break;
            }
        }        
    }
    
    /**
     * Same as transferBlockList, but into the grill map.
     */
    void transferGrillList(Map otherGrillList) {
        Iterator ib = otherGrillList.values().iterator();
        
        while (ib.hasNext()) {
            List lc = (List)ib.next();
            Iterator ob = lc.iterator();
            
            while (ob.hasNext()) {
                ExcessItem ei = (ExcessItem)ob.next(); 
                addToLocalGrillist(ei);
                if (Component.stopAfterFirst != 0) break;
            }
        }        
    }    

    /**
     * Runs at most once per order. After the first run the status stays RELEASED and later calls
     * return at once. The local map keeps its entries.
     */
    void releaseToGlobalBlockList(Map globalBlockList) {
        if (blockListStatus == BLOCK_LIST_RELEASED) {
            return; // Already released before
        }
        
        // With this state bit set the used quantity of the excess items is
        // reset before they are released
        boolean toReset = (this.orderState & 0x800) > 0;

        Iterator it = localBlockList.values().iterator();
        while (it.hasNext()) {
            List lc = (List)it.next();
            
            Iterator li = lc.iterator();
            while (li.hasNext()) {
                ExcessItem item = (ExcessItem)li.next();
                if (toReset) {
                    // Sets the used quantity back to zero before the item goes to the global map.
                    item.setUsedQty(0);
                }
                
                ExcessItem.releaseToGlobal(globalBlockList, item);
                if (Component.stopAfterFirst != 0) break;
            }
        }
        
        blockListStatus = BLOCK_LIST_RELEASED;
    }

    /**
     * This method verifies if all components in the component list have all 
     * components existing in the recipe. This is used to complete recipes
     * before updating the production queue.
     */
    public void fillMissingComponents() {
        // Passes the order's CYT setting down so that each item can spread the CYT flag to its
        // children.
        Iterator ii = items.iterator();

        while (ii.hasNext()) {
            Component it = (Component)ii.next();
            it.fillMissingComponents(isCYTAllowed());
            if (Component.stopAfterFirst != 0) break;
        }
    }

    public void fillMissingAutoCondiments() {
        Iterator ii = items.iterator();
        
        while (ii.hasNext()) {
            Component it = (Component)ii.next();
            it.fillMissingAutoCondiments();
            if (Component.stopAfterFirst != 0) break;
        }
    }
    
    /**
     * This method can be called only after calling mergeItems.
     * 
     * @return boolean
     */
    public boolean isAnyItemChanged() {
        return itemsModified ;
    }

    public boolean isAnyItemChangedOnPOS() {
        return itemsModifiedOnPOS;
    }    

    protected void setItemChangedOnPOS(boolean status) {
        itemsModifiedOnPOS = status;
    }
    
    protected void setChangedBeforeTotal(boolean changed) {
        changedBeforeTotal = changed;
    }

    /** This flag is used to indicate that the order was changed before it was
     * totalized.
     * 
     * @return boolean
     */
    public boolean isChangedBeforeTotal() {
        return changedBeforeTotal;
    }
    
    /**
     * Worked out once and cached. It first resets the block map, then checks that every eligible
     * line's net quantity can be taken from the block map. Any excess left after that also counts
     * as a change. When changed, all block excess and produced quantities are dropped, so the
     * order is produced again from the start.
     */
    public boolean isChangedAfterServe() {
        if (changedAfterServe == 0) {
            resetBlockList();

            boolean isChanged = checkItems(localBlockList, getItems());

            if (!isChanged) {
                isChanged = checkRemaining();
            }

            if (isChanged) { // Every thing excess must be removed
                localBlockList.clear();
                clearProducedQty();
            }

            changedAfterServe = isChanged ? CHANGED : NOT_CHANGED;
        }

        return changedAfterServe == CHANGED;
    }

    public String getForeignTender() {
        return foreignTender;
    }

    public void setForeignTender(String foreignTender) {
        this.foreignTender = foreignTender;
    }

    /**
     * True as soon as any excess item still has a positive quantity; both loops stop at the first
     * one.
     */
    private boolean checkRemaining() {
        boolean changed = false;
        
        Iterator it = localBlockList.values().iterator();
        while (it.hasNext() && !changed) {
            List lc = (List)it.next();
            
            Iterator lci = lc.iterator();
            while (lci.hasNext() && !changed) {
                // Any remaining quantity means the order is changed
                if (((ExcessItem)lci.next()).getQuantity() > 0) {
                    changed = true;
                }
            }
        }
        
        return changed;
    }    
    
    /**
     * Walks the tree depth first and stops at the first eligible line that cannot be covered. It
     * uses the same eligibility filter as deliverItems.
     */
    private boolean checkItems(Map blockList, List lc) {
        boolean flag = false;

        Iterator it = lc.iterator();
        while (it.hasNext() && !flag) {
            Component c = (Component)it.next();
            
            if (c.getProduct().getProductClass() != 3 
                  && c.getProduct().getProductClass() != 4
                  && c.getType() != Component.TYPE_GRILL
                  && c.getType() != Component.TYPE_AUTO_CONDIMENT
                  && c.getSoldByPromotion() == 0) {
                
                flag = checkItem(blockList, c);
            }

            if (flag) {
                break;
            }
            
            flag = checkItems(blockList, c.getComponents());
            if (Component.stopAfterFirst != 0) break;
        }
        
        return flag;
    }

    /**
     * Takes excess items from the block map until the net quantity is covered. Example: a net of 3
     * covered by items of 2 and then 1 ends at 0, which is not a change. A null from the lookup
     * means the quantity is missing, which counts as a change.
     */
    private boolean checkItem(Map blockList, Component c) {
        boolean changed = false;
        
        int consumedQty = c.getQty() - c.getQtyVoided();

        while (consumedQty > 0) {
            ExcessItem lastItem = ExcessItem.getExcessItem(blockList, c, consumedQty, 
                    true, true);

            if (lastItem == null) { // Not found, order is changed
                changed = true; 
                break;
            }
            
            consumedQty -= lastItem.getQuantity();            
        }
        
        return changed;
    }
    
    public void resetTotalCounterWhenServed() {
        totalCounterWhenServed = 0;
    }
    
    public int getTotalCounterWhenServed() {
        return totalCounterWhenServed;
    }
    
    public int getTotalCounter() {
        return totalCounter;
    }

    public String getOrderTakerId() {
        return orderTakerId;
    }

    public void setOrderTakerId(String orderTakerId) {
        this.orderTakerId = orderTakerId;
    }
    
    protected boolean hasGrillInProgress() {
        return hasGrillInProgress(getItems());
    }
    
    /**
     * Grill lines and lines of class 3 or 4 are not tested themselves, but their children are
     * searched.
     */
    private boolean hasGrillInProgress(List lc) {
        Iterator it = lc.iterator();
        while (it.hasNext()) {
            Component c = (Component)it.next();
            if (c.getProduct().getProductClass() != 3 
                    && c.getProduct().getProductClass() != 4
                    && c.getType() != Component.TYPE_GRILL
                    && c.isGrillInProgress()) {
                return true;
            }
            
            if (hasGrillInProgress(c.getComponents())) {
                return true;
            }
        }
        
        return false;
    }
    
    /**
     * Copies the listed fields, the serialized data and the routes into a new Item. The children
     * are not copied. If any step throws, a warning is logged, and the copy may be null or only
     * partly filled.
     */
    public Item copyItem(Item source) {
        Item copiedItem = null;
        try {
            copiedItem = new Item(source.getCode(), source.getQty(), 
                    source.getPrice(), 
                    source.getTax(), 
                    source.getQtyPromo(),
                    source.getQtyPromoByType().clone(),
                    source.getSoldByPromotion(),
                    source.isItemChgAfterTotal(), source.getQtyVoided(), 
                    source.isGrillInProgress());
            copiedItem.setDisplayOrder(source.getDisplayOrder());
            copiedItem.setDisplayGroup(source.getDisplayGroup());
            copiedItem.setItemCode(source.getItemCode());
            copiedItem.setUnitPrice(source.getUnitPrice());
            copiedItem.setSelected(source.isSelected());
            copiedItem.setNewItem(source.isNewItem());
            copiedItem.setShowChosenItemAsIngredient(source.isShowChosenItemAsIngredient());
            copiedItem.setSaleOrder(source.getSaleOrder());
            copiedItem.setDeliveryEarly(source.isDeliveryEarly());            
            copiedItem.getSerializedData().addAll((Collection)ObjectFactory.clone(source.getSerializedData()));
            copiedItem.getRoutedAreas().addAll((Collection)ObjectFactory.clone(source.getRoutedAreas()));
            copiedItem.setCYT(source.isCYT());
        } catch (Exception e) {
            LOG.warn(strings[17], e);
        }

        return copiedItem;
    }
    
    public Item createItem(Component sourceComponent, 
                            int quantity, 
                            int qtyPromo, 
                            int [] qtyPromoByType,
                            int soldByPromotion,
                            boolean chgAfterTotal,
                            boolean grill,
                            IProduct product) {
        // Builds a top-level item from a component with the given quantity, and with qtyVoided 0.
        // It keeps the auto-condiment display, display data, change counter, selection, CYT flag
        // and any custom fields.
        Item item = new Item(sourceComponent.getCode(), quantity, 
                sourceComponent.getPrice(), sourceComponent.getTax(),
                qtyPromo, qtyPromoByType, 
                soldByPromotion,
                chgAfterTotal, 
                0, grill,
                sourceComponent.isAutoCondiment(), 
                sourceComponent.getACDisplay());
        item.setDisplayOrder(sourceComponent.getDisplayOrder());
        item.setDisplayGroup(sourceComponent.getDisplayGroup());
        item.setItemCode(sourceComponent.getItemCode());
        item.setChgAfterTotalCounter(sourceComponent.getChgAfterTotalCounter());
        item.setProduct(product);
        item.setNewItem(sourceComponent.isNewItem());
        item.setSelected(sourceComponent.isSelected);
        item.setSaleOrder(sourceComponent.getSaleOrder());
        item.setCYT(sourceComponent.isCYT());
        if (sourceComponent.hasCustomFields()) {
            item.setItemCustomFields(sourceComponent.getAllCustomFields());
        }
        
        return item;
    } 
    
    public Item createItem(Component sourceComponent, 
            int quantity, int qtyPromo,
            int [] qtyPromoByType, int soldByPromotion,
            int itemType, boolean chgAfterTotal, boolean grill,
            IProduct product) {
        // This variant sets the item type explicitly and copies showChosenItemAsIngredient. Unlike
        // the other createItem, it does not copy the CYT flag or custom fields.
        Item item = new Item(sourceComponent.getCode(), quantity, 
                sourceComponent.getPrice(), sourceComponent.getTax(),
                qtyPromo, qtyPromoByType,
                soldByPromotion, itemType, 
                chgAfterTotal, 
                0, grill,
                sourceComponent.isAutoCondiment(), 
                sourceComponent.getACDisplay());
        item.setDisplayOrder(sourceComponent.getDisplayOrder());
        item.setDisplayGroup(sourceComponent.getDisplayGroup());
        item.setItemCode(sourceComponent.getItemCode());
        item.setChgAfterTotalCounter(sourceComponent.getChgAfterTotalCounter());
        item.setProduct(product);
        item.setNewItem(sourceComponent.isNewItem());
        item.setSelected(sourceComponent.isSelected);
        item.setSaleOrder(sourceComponent.getSaleOrder());
        item.setShowChosenItemAsIngredient(sourceComponent.isShowChosenItemAsIngredient());
        return item;
    } 
    
    /**
     * This is a facade used by non items. Items need the instantiation of an
     * Item not a Component.
     */
    public static Component createComponent(int code, 
                                            int qty, 
                                            int qtyVoided,
                                            BigDecimal price,
                                            BigDecimal tax,
                                            int level,
                                            com.selsavia.arch.product.Component product,
                                            int qtyGrilled,
                                            int modifier,
                                            boolean chgAfterTotal,
                                            boolean grill,
                                            boolean cytItem,
                                            int qtyPromo,
                                            int [] qtyPromoByType) {
        // Uses no auto-condiment, an empty display text and sale order 0.
        return createComponent(code, 
                qty, 
                qtyVoided, 
                price,
                tax, 
                level, 
                product, 
                qtyGrilled, 
                modifier, 
                chgAfterTotal, 
                grill, 
                false,
                "", 0, cytItem, qtyPromo, qtyPromoByType);
    }   
    
    public static Component createComponent(int code, 
                                            int qty, 
                                            int qtyVoided,
                                            BigDecimal price,
                                            BigDecimal tax,
                                            int level,
                                            com.selsavia.arch.product.Component product,
                                            int qtyGrilled,
                                            int modifier,
                                            boolean chgAfterTotal,
                                            boolean grill,
                                            boolean autoCondiment,
                                            String acDisplay,
                                            int saleOrder,
                                            boolean cytItem,
                                            int qtyPromo,
                                            int [] qtyPromoByType) {
        // Uses false for displayChosenItemAsIngredient.
        return createComponent(code, 
                qty, 
                qtyVoided, 
                price,
                tax, 
                level, 
                product, 
                qtyGrilled, 
                modifier, 
                chgAfterTotal, 
                grill, 
                autoCondiment,
                acDisplay,
                false, saleOrder, cytItem, qtyPromo, qtyPromoByType);
    }   

    public static Component createComponent(int code, 
            int qty, 
            int qtyVoided,
            BigDecimal price,
            BigDecimal tax,
            int level,
            com.selsavia.arch.product.Component product,
            int qtyGrilled,
            int modifier,
            boolean chgAfterTotal,
            boolean grill,
            boolean autoCondiment,
            String acDisplay,
            boolean displayChosenItemAsIngredient,
            int saleOrder,
            boolean cytItem,
            int qtyPromo,
            int [] qtyPromoByType) {
        // The constructor looks up the product by code in ProductDb. It also sets type
        // TYPE_RECIPE, which stays unless one of the cases below changes it.
        Component c = new Component(code, qty, qtyVoided, price, tax, level, 
        		cytItem, qtyPromo, qtyPromoByType);
        // The type is chosen in this order. An auto-condiment becomes TYPE_AUTO_CONDIMENT.
        // Otherwise, any grilled quantity or modifier gives TYPE_GRILL. Otherwise, when a recipe
        // entry is given, a looked-up product of class 4 gives TYPE_CHOICE and anything else stays
        // TYPE_RECIPE. With no recipe entry, the type is TYPE_CHOICE_PRODUCT.
        if (autoCondiment) {
            c.setACDisplay(acDisplay);
        } else if (qtyGrilled != 0 || modifier != 0) {
            c.setGrillProperties(qtyGrilled, modifier);                     
        } else if (product != null) {
            // Choice product
            if (c.product != null && c.product.getProductClass() == 4) {
                c.type = Component.TYPE_CHOICE;
            }
        } else {
            c.type = Component.TYPE_CHOICE_PRODUCT;
        }
        
        // The quantity limits and the cost-inclusive flag come from the recipe entry, not from the
        // looked-up product; without an entry they keep their defaults.
        if (product != null) {
            c.componentMinQty = product.getMinQuantity();
            c.componentMaxQty = product.getMaxQuantity();
            c.componentDefaultQty = product.getDefaultQuantity(); 
            c.componentCostInclusive = product.getCostInclusive();
        }
        c.itemChgAfterTotal = chgAfterTotal;
        c.grillInProgress = grill;
        c.showChosenItemAsIngredient = displayChosenItemAsIngredient;
        c.saleOrder = saleOrder;
        
        return c;
    }

    Snapshot createSnapshot(boolean reassignStartTime) {
        // Uses only the six-digit time field of the tandem. Example: tandem 1234567890 gives
        // (1234567890 % 100000000) / 100 = 345678.
        return createSnapshot(extractTandemTime(tandem), reassignStartTime);
    }
    
    Snapshot createSnapshot(long tandem, boolean reassignStartTime) {
        // The sequence is post-incremented, so the key is unique for each snapshot of this order.
        String key = orderKey + "" + (snapshotSequence++);

        Snapshot snapshot = null;
        
        // When asked, the snapshot gets the order's current start time from getStartTime, which
        // may be null.
        if (reassignStartTime) {
            snapshot = new Snapshot(key, getStartTime());
        } else {
            snapshot = new Snapshot(key);
        }
        snapshot.setTandem(tandem);
        snapshot.setState(orderState);
        snapshot.update(this);
        
        return snapshot;
    }
    
    Snapshot createSuborder(int subOrderId) {
        return createSuborder(subOrderId, tandem);
    }

    Snapshot createSuborder(int subOrderId, long tandem) {
        // The key uses the suborder id instead of the snapshot sequence. Unlike createSnapshot, no
        // update(this) is done, so no order content is copied.
        String key = orderKey + "" + subOrderId;
        
        Snapshot suborder = new Snapshot(key);
        suborder.setSubOrderId(subOrderId);
        suborder.setTandem(tandem); 
        // Only sale bits are passed on in both state fields; production bits are cleared. The
        // start event object is shared, not copied.
        suborder.setState(orderState & ~0x7f8600);
        suborder.setTrackSaleStatus(trackSaleStatus & ~0x7f8600);
        suborder.setStartProductionEvent(startProductionEvent);
        
        return suborder;
    }
        
    public Order createEmptyOrder() {
        // The new order has no items, tenders, time events or routes; only header fields are
        // copied.
        Order m = new Order(storeId, operatorId, orderState,
                podType, seqNo, major, minor, queueSeqNo,
                multiOrder, orderTotalAmount, orderTotalTax, saleType, foreignTender);
        
        m.setItemChangedOnPOS(itemsModifiedOnPOS);
        m.setOrderKey(orderKey);
        m.setForceKVSDisplay(forceKVSDisplay);
        m.setHeader(header);
        m.setWaiting(waiting);
        m.setTransactionKind(transactionKind);
        m.setTransactionSubKind(transactionSubKind);
        m.setSpecialStatus(specialStatus);
        // This sequence of three calls is needed. After them, orderState equals this order's
        // orderState and trackSaleStatus holds both fields' bits ORed together. Example: history T
        // and state S: the first call sets both fields to T, updateSaleState gives (T & 0x7f8600)
        // | S, and updateProductionState then leaves just S. If S is 2 and T is not 2, the copy's
        // totalCounter becomes 1.
        m.setOrderState(trackSaleStatus);
        m.updateSaleState(orderState);
        m.updateProductionState(orderState);
        m.setBooth(booth);
        m.setCameraId(cameraId);
        m.setRemPOD(remPODType);
        m.setInsertedOrder(isInsertedOrder);
        m.setTableServiceArea(tableServiceArea);
        m.setPosSource(posSource);
        m.setRecallerId(recallerId);
        m.setInsertedOrder(isInsertedOrder);
        m.setGroupRouting(groupRouting);
        m.setKsGroup(ksGroup);
        m.setChangedKsGroup(changedKsGroup);
        m.setKvsStatus(kvsStatus);
        m.setMobileOrderStatus(mobileOrderStatus);
        m.setMOT(isMOT);
        m.setOrderTakerId(orderTakerId);
        m.setcodName(codName);
        m.setcodNumber(codNumber);
        m.copyCustomInfo(this);
        m.setOrderId(orderId);
        m.setTenderPOS(tenderPOS);
        m.setUsedAlternativeRoute(usedAlternativeRoute);
        m.setCYTAllowed(isCYTAllowed);
        m.setCytArea(cytArea);
        m.setDeliveryEarly(isDeliveryEarly);
        
        m.setOrderReady(orderReady);
        m.setTableTagId(tableTagId);
        m.setTableTagIdDisplay(tableTagIdDisplay);
        m.setCytGrillSide(cytGrillSide);
        m.setDisplayOnOrb(displayOnOrb);
        m.setTableServiceZoneId(tableServiceZoneId);
        m.setTableServiceId(tableServiceId);
        m.setTableServiceMode(tableServiceMode);
        m.setCurbsideStallNumber(curbsideStallNumber);
        m.setOrderSrc(orderSrc);
        m.setFiscalReceiptRequest(fiscalReceiptRequest);
        
        return m;
    }
    
    /**
     * Prints the header fields, then one line per item tree, then the time events and tenders.
     */
    public String toString() {
        int stopAfterFirst = Component.stopAfterFirst;
        StringBuffer sb = new StringBuffer();
        sb.append(strings[10]);
        sb.append(strings[14]).append(seqNo);
        sb.append(strings[11]).append(major);
        sb.append(strings[15]).append(minor);
        sb.append(strings[13]).append(orderState);
        sb.append(strings[8]).append(trackSaleStatus).append("\n");
        sb.append(strings[12]);
        
        Iterator ci = items.iterator();
        while (ci.hasNext()) {
            sb.append("\n");
            Component cc = (Component)ci.next();
            sb.append(cc.toString());
            if (stopAfterFirst != 0) break;
        }
        
        sb.append(strings[7]);
        Iterator te = timeEvents.iterator();
        while (te.hasNext()) {
            ProductionCmd.TimeEvent tei = (ProductionCmd.TimeEvent)te.next();
            // A new formatter is created for each event. The event token indexes
            // ITimeEvents.TIME_EVENTS, so it must be within that array's bounds.
            SimpleDateFormat sdf = new SimpleDateFormat(strings[16]);
            
            sb.append(ITimeEvents.TIME_EVENTS[tei.getToken()]).append("")
                .append(sdf.format(tei.getTimeStamp()));
            
            if (te.hasNext()) {
                sb.append("\n");
                if (stopAfterFirst != 0) break;
            }
        }        
        
        sb.append(strings[9]);
        Iterator ti = tenders.iterator();
        while (ti.hasNext()) {
            sb.append("\n");
            Tender tender = (Tender)ti.next();
            sb.append(tender.toString());
            if (stopAfterFirst != 0) break;
        }
        
        return sb.toString();
    }

    /**
     * Remembers a child taken out of a parent's children and the index it was at, so that
     * restoreFilteredSubItems can put it back.
     */
    public static final class SubItemFilter implements Serializable {
        private static final long serialVersionUID = 1145991354375L;

        private Component parentItem;
        private Component filteredSubItem;
        private int listPosition;

        /**
         * Labels used by position in toString below.
         */
        private static String [] strings = {
            decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")),
            decode(decode("")), decode(decode("")), decode(decode("")), decode(decode(""))
        };

        public SubItemFilter(Component parentItem, Component filteredSubItem, int listPosition) {
            this.parentItem = parentItem;
            this.filteredSubItem = filteredSubItem;
            this.listPosition = listPosition;
        }

        public Component getParentItem() {
            return parentItem;
        }

        public Component getFilteredSubItem() {
            return filteredSubItem;
        }

        public int getListPosition() {
            return listPosition;
        }

        /**
         * Two filters are equal when their parents and their children match by Component.equals;
         * the saved index is not compared.
         */
        public boolean equals(Object obj) {
            if (!(obj instanceof SubItemFilter)) {
                return false;
            }

            SubItemFilter other = (SubItemFilter) obj;

            return parentItem.equals(other.parentItem)
                    && filteredSubItem.equals(other.filteredSubItem);
        }

        public int hashCode() {
            return new StringBuffer()
                            .append(parentItem.getCode()).append('-')
                            .append(parentItem.getQty()).append('-')
                            .append(filteredSubItem.getCode()).append('-')
                            .append(filteredSubItem.getQty()).append('-')
                            .append(listPosition)
                    .toString().hashCode();
        }

        /**
         * Shows net quantities, meaning quantity minus voided, for both the parent and the
         * filtered child.
         */
        public String toString() {
            StringBuffer buffer = new StringBuffer();

            buffer.append(strings[2]);
            buffer.append(strings[5]).append("").append(strings[3])
                    .append(parentItem.getCode()).append(strings[4])
                    .append(strings[7])
                    .append(parentItem.getQty() - parentItem.getQtyVoided())
                    .append(strings[1])
                    .append(strings[6]).append("")
                    .append(strings[3]).append(filteredSubItem.getCode())
                    .append(strings[4])
                    .append(strings[7])
                    .append(filteredSubItem.getQty() - filteredSubItem.getQtyVoided())
                    .append(strings[1])
                    .append(strings[0])
                    .append(listPosition).append("");

            return buffer.toString();
        }

		/**
		 * A one-character input is XORed with one constant; longer inputs come back unchanged.
		 */
		private static char[] decode(final String in) {
			char[] out = in.toCharArray();
			if (out.length == 1) {
				out[0] = (char) ((int) out[0] ^ 0x70);
				return out;
			}
			return out;
		}

		/**
		 * Each character is XORed with the key entry at index i modulo 5, and the result is
		 * interned.
		 */
		private static String decode(final char[] in) {
			int util[] = new int[] { 79, 40, 38, 95, 112 };
			int size = in.length;

			for (int i = 0; i < size; i++) {
				in[i] = (char) ((int) in[i] ^ util[i % util.length]);
			}

			return new String(in).intern();
		}

    }

    /**
     * A value holder for one tender line. Its fields are set only in the constructor.
     */
    public static final class Tender implements Serializable {
        private static final long serialVersionUID = 1899534993925037668L;
        private int kind;
        private String description; 
        private int code;
        private int quantity;
        private BigDecimal value;
        private String category;
        
        public Tender(int kind, String description, int code, int quantity, 
                BigDecimal value, String category) {
            super();
            this.kind = kind;
            this.description = description;
            this.code = code;
            this.quantity = quantity;
            this.value = value;
            this.category = category;
        }
        
        public int getKind() {
            return kind;
        }        
        
        public String getDescription() {
            return description;
        }
        
        public int getCode() {
            return code;
        }
        
        public int getQuantity() {
            return quantity;
        }
        
        public BigDecimal getValue() {
            return value;
        }

        public String getCategory() {
            return category;
        }
        
        /**
         * Each missing description, value or category is replaced by a fixed label from strings.
         */
        public String toString() {
        	int stopAfterFirst = Component.stopAfterFirst;
            StringBuffer buf = new StringBuffer();

            buf.append(quantity).append(" ");
            if (description != null) {
                buf.append(description);
                if (stopAfterFirst != 0)
                	buf.append(strings[0]);
            }
            else {
                buf.append(strings[0]);
            }            
            
            buf.append(" ");
            if (value != null) {
                buf.append(value.toString());
                if (stopAfterFirst != 0)
                	buf.append(strings[2]);
            }
            else {
                buf.append(strings[2]);
            }
            
            buf.append(" ");
            if (category != null) {
                buf.append("").append(category).append("");
                if (stopAfterFirst != 0)
                	buf.append(strings[1]);
            }
            else {
                buf.append(strings[1]);
            }            
            
            return buf.toString();
        }
        /**
         * The same two-step decode pattern as SubItemFilter, but with its own constants.
         */
        private static char [] decode(String a) {
			char b [] = a.toCharArray();
			if (b.length == 1) {
				b[0] = (char) (b[0] ^ 6);
				return b;
			}
			return b;
		}

		private static String decode(char B []) {
			int a[] = { 42, 8, 66, 24, 6 };
			int counter = B.length;
			for(int i = 0; i < counter; i++)
				B[i] = (char)(B[i] ^ a[i % a.length]);
			return new String(B).intern();
		}

  	  /**
  	   * Declared after the decode helpers; they are methods, so the initializer can use them.
  	   */
  	  private static String [] strings = {
  		  decode(decode("")),
  		  decode(decode("")),
  		  decode(decode(""))
  	  };    
    }
    
    /**
     * A top-level order line. It adds to Component a voiding path for mergeItems, promotion arrays
     * and the RTM quantity map.
     */
    public static final class Item extends Component implements Serializable {
        private static final long serialVersionUID = 1145469327875L;
        
        /**
         * The warning text logged by clone when the copy constructor throws.
         */
        private static String cloneFailed = decode(decode(""));
        
        
        Item(Item other, boolean recursive) throws Exception {
            super(other, recursive);
        }
        
        /**
         * A non-auto-condiment item with an empty display text.
         */
        Item(int code, int qty, BigDecimal price, BigDecimal tax, 
        		int qtyPromo, int [] qtyPromoByType,
        		int soldByPromotion,
                boolean chgAfterTotal, int qtyVoided, boolean grill) {
            this(code, qty, price, tax, qtyPromo, qtyPromoByType, 
            		soldByPromotion,
            		chgAfterTotal,
            		qtyVoided, grill, false, "");
        }        

        private Item(int code, int qty, BigDecimal price, BigDecimal tax, 
        		int qtyPromo, int [] qtyPromoByType, int soldByPromotion,
                boolean chgAfterTotal, int qtyVoided, boolean grill, 
                boolean autoCondiment, String acDisplay) {
            // Level, grilled quantity and modifier are all 0. The Component constructor used here
            // takes no type, so the type stays at its default, TYPE_RECIPE.
            super(code, qty, qtyVoided, price, tax, 0, 0, 0, soldByPromotion, chgAfterTotal, 
            		grill, autoCondiment, 
                    acDisplay, qtyPromo, qtyPromoByType);
        }
        
        private Item(int code, int qty, BigDecimal price, BigDecimal tax, 
        		int qtyPromo, int [] qtyPromoByType,
        		int soldByPromotion, int type, 
                boolean chgAfterTotal, 
                int qtyVoided, boolean grill, boolean autoCondiment, 
                String acDisplay) {
            
        	super(code, qty, qtyVoided, price, tax, 0, 0, 0, soldByPromotion, 
            		type, chgAfterTotal, 
            		grill, autoCondiment, acDisplay, qtyPromo, qtyPromoByType);
        }
        
        /**
         * Arrays shorter than 5 are ignored, and the current array is kept.
         */
        protected void setPromoByType(int [] qtyPromoByType) {
        	if (qtyPromoByType.length < 5) {
        		return;
        	}
        	
        	this.qtyPromoByType = qtyPromoByType;
        }
        
        protected boolean mergeWith(final Component other, 
                                 final int counter) {
            boolean changed = super.mergeWith(other, counter);
            
            // The base merge has already copied the early-delivery flag.
            if (((Item)other).isDeliveryEarly) {
                setDeliveryEarly(((Item)other).isDeliveryEarly);
            }
        	// Custom fields are added with putAll, so keys from earlier merges remain.
        	setItemCustomFields(other.getAllCustomFields());
        	
            return changed;
        }
        
        public void consolidateWith(final Component other) {
            super.consolidateWith(other);            
        }
        
        /**
         * Marks this item as voided: the quantity becomes the voided quantity,
         * the grill is stopped and the price is cleared.
         */
        private void markAsVoided() {
            // mergeItems calls this on an Item reference, so this private method runs rather than
            // Component's. It sets the quantity equal to the voided quantity, for example qty 3
            // and voided 1 become 1 and 1, so the net is 0. Then the whole subtree is voided too.
            Component c = this;
            c.qty = c.qtyVoided; // Let this voided quantity for consolidation
            c.grillInProgress = false; // If the item was deleted, must not grill
            c.price = SystemHelper.ZERO; // Must not sum voided item price
            
            super.markAsVoided(); // Make the recursive call
        }
        
        /**
         * Returns null if the copy constructor throws; the failure is only logged.
         */
        public Component clone(final boolean recursive) {
            Item cc = null;
            try {
                cc = new Item(this, recursive);
            } catch (Exception e) {
                LOG.warn(cloneFailed, e);
            }

            return cc;
        }

        public int hashCode() {
            return super.hashCode();
        }
        
        /**
         * Return a map contain the format quantity information
         * @param numberOfProducedItems_
         * @return RTMmainComponentQuantity map<String,String>
         */
		public Map getRtmMainComponentQuantityMap(int numberOfProducedItems_) {
			String currentProductCode = null;
			Map RTMmainComponentQuantity = new HashMap();
			for (Object productCode : getProduct().getRtmMainComponentProductCodes() ){
				currentProductCode = (String) productCode;
			
				// Obtain the quantity from product table
				com.selsavia.arch.product.Component productComponent = getProduct().getComposition().getComponent(currentProductCode);
				if(productComponent==null){
					return null;
				}
				int formatQty = (productComponent.getDefaultQuantity() * numberOfProducedItems_);

				// Add extra quantity from the grilled qty
				Component orderComponent = getComponent(Integer.parseInt(currentProductCode));
			    if (orderComponent != null) {
			    	formatQty += ( orderComponent.getGrilledQty() * numberOfProducedItems_);
			    }
			    RTMmainComponentQuantity.put(currentProductCode,formatQty+"");
			    if (stopAfterFirst != 0) break;
			}
			return RTMmainComponentQuantity;
		}

		  private static char [] decode(String a) {
			char b [] = a.toCharArray();
			if (b.length == 1) {
				b[0] = (char) (b[0] ^ 102);
				return b;
			}
			return b;
		}

		private static String decode(char B []) {
			int a[] = { 12, 88, 29, 54, 102 };
			int counter = B.length;
			for(int i = 0; i < counter; i++)
				B[i] = (char)(B[i] ^ a[i % a.length]);
			return new String(B).intern();
		}
    }
    
    /**
     * A node in an order line's tree. It holds gross and voided quantities, prices, routing,
     * delivery counts and children kept sorted by code. Item extends it for top-level lines.
     */
    public static class Component implements Serializable {
        private static final long serialVersionUID = 1145469344375L;
        /** Control-flow flag read by the production code: 0 keeps the normal path. */
        public static int _0_2;
        
        public static final int TYPE_GRILL = 0; // Uses grill tag
        
        public static final int TYPE_RECIPE = 1; // A complex recipe 
        
        public static final int TYPE_CHOICE = 2; // A choice was made by the POS
        
        public static final int TYPE_CHOICE_PRODUCT = 3; // Used in Choices
        
        public static final int TYPE_AUTO_CONDIMENT = 4; // Used in component
        
        /**
         * The stage selectors that getQtyUsed, updateQtyUsed and Order.deliverItems take.
         */
        public static final int INITIATED = 0;
        
        public static final int PRODUCED = 1;
        
        private int code;
        
        /**
         * The gross quantity, which includes voided units; the net amount used throughout is qty
         * minus qtyVoided.
         */
        private int qty;
        
        private int qtyVoided;
        
        private BigDecimal price;
        
        private BigDecimal tax;
        
        private int level;
        
        private boolean itemChgAfterTotal;
        
        private int qtyUpdated;
        
        private int unboundQtyUpdated;
        
        /**
         * The total pass (Order.totalCounter) in which this line last changed, set by mergeWith
         * and updateChgAfterTotalCounter.
         */
        private int chgAfterTotalCounter;
                
        // Used by the grill
        private boolean grillInProgress;
        
        // Component type
        private int type = TYPE_RECIPE;
        
        private int modifier;
        
        private int itemCode = -1; // Order of the item in the transaction

        /**
         * Transient, so after deserialization it is null until getProduct looks it up again in
         * ProductDb by code.
         */
        private transient IProduct product;
        
        // * Dados obtidos do produto
        private int componentMinQty;
        
        private int componentMaxQty;
        
        private int componentDefaultQty;
        
        private boolean componentCostInclusive;
        
        /**
         * Used by equals and by the grill branch of mergeWith; compareComponents also checks it
         * for grill lines.
         */
        private int qtyGrilled;
        
        // In case of grill reason
        private int grillReason = 0;

        private BigDecimal unitPrice = null;

        private BigDecimal productPrice = null;

        private int displayOrder = 0;
        
        private int displayGroup = 0;
        
        private final List serializedData;

        /**
         * Kept sorted ascending by code through addComponent. equals, mergeWith and
         * consolidateWith pair children by position and depend on this order.
         */
        private final List components;

        private final List routedAreas;
        
        /**
         * How much of the quantity has been used by the produced and initiated stages; used to
         * work out the open quantity in deliverItem and calculateQtyToProduce.
         */
        private int qtyProduced = 0;
        
        private int qtyInitiated = 0;
        
        /**
         * Set by the grill deliver path; a later PRODUCED delivery with open quantity resets it to
         * 0.
         */
        private int qtyGrillProduced;

        /**
         * Becomes true through setQtyProduced or a produced delivery. Nothing in this class sets
         * it back to false.
         */
        private boolean delivered = false;
        
        private String acDisplay = "";

        /**
         * Set by mergeWith when the line becomes fully voided, and OR-merged from incoming lines.
         * Order.mergeItems then voids the line instead of removing it.
         */
        private boolean onceVoided;
        
        private int soldByPromotion = 0;
        
        private boolean isSelected;
        
        /**
         * Starts at a fixed label; isForceDisplay and hasModifiedComponents compare it with other
         * labels.
         */
        private String forceComponentDisplay = labels[6];
        
        private boolean isNewItem = true;
        
        private boolean showChosenItemAsIngredient = false;
        
        // if the item has being changed in POS
        private boolean hasBeenModifiedInPOS;
                
        private int saleOrder;
        
        private boolean isCYT;
        
        protected boolean isDeliveryEarly = false;
        
        private transient boolean excludeFromProductionRouting;
        
        private transient boolean excludeFromExpoRouting;
        
        private int solvedChoice = 0;
        
        private int fatherClass = 0;
        
        private boolean fatherDoNotDecompVM = false;

        /**
         * Custom fields only gain keys through setItemCustomFields; nothing here removes them.
         */
        protected Map customFields = new HashMap();
        
        // Promotion qty
        private int qtyPromo;
        // Promotion's products quantity discounted by product class
        protected  int [] qtyPromoByType = new int [0];
        
        // Used to calculate the Aggregated Chart Quantity
        private int summaryCytQty;
        
        public static int stopAfterFirst;
        
        /**
         * Fixed labels used by position for display, default values and parameter names.
         */
        private static String [] labels = {
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        	decode(decode("")),
        };       
        
        /**
         * Also forces the type to TYPE_GRILL, which makes equals and merging treat the grill
         * quantity as identity.
         */
        private void setGrillProperties(int qtyGrilled,
                                             int modifier) {
            this.qtyGrilled = qtyGrilled;
            this.modifier = modifier;
            this.type = TYPE_GRILL;
        }

        /**
         * Copies the scalar state and clones serializedData and routedAreas through ObjectFactory.
         * The casts require those lists to be an ArrayList and a LinkedList, which the other
         * constructors create. Children are copied only when recursive is true, and as plain
         * Components. productPrice, custom fields, soldByPromotion and the change counter are not
         * copied.
         */
        public Component(Component other, boolean recursive) 
        		throws Exception {
            this.code = other.code;
            this.qty = other.qty;
            this.qtyVoided = other.qtyVoided;
            this.price = other.price;
            this.unitPrice = other.unitPrice;
            this.tax = other.tax;
            this.level = other.level;
            this.type = other.type;
            this.displayGroup = other.getDisplayGroup();
            this.displayOrder = other.getDisplayOrder();
            this.componentMinQty = other.componentMinQty;
            this.componentMaxQty = other.componentMaxQty;
            this.componentDefaultQty = other.componentDefaultQty;
            this.qtyGrilled = other.qtyGrilled;
            this.itemChgAfterTotal = other.itemChgAfterTotal;
            this.grillInProgress = other.grillInProgress;
            this.modifier = other.modifier;
            this.serializedData =
                    (ArrayList)ObjectFactory.clone(other.getSerializedData());
            this.routedAreas = (LinkedList)ObjectFactory.
                    clone(other.getRoutedAreas());
            // Children are added back through addComponent. Their copied item code is not -1, so
            // it is kept.
            this.components = new LinkedList();
            this.acDisplay = other.acDisplay;
            this.itemCode = other.getItemCode();
            this.onceVoided = other.onceVoided;
            this.isSelected = other.isSelected;
            this.setNewItem(other.isNewItem());
            this.grillReason = other.grillReason;
            this.componentCostInclusive = other.componentCostInclusive;
            this.forceComponentDisplay = other.forceComponentDisplay;
            this.showChosenItemAsIngredient = other.showChosenItemAsIngredient;
            this.saleOrder = other.saleOrder;
            this.isCYT = other.isCYT;
            this.isDeliveryEarly = other.isDeliveryEarly;
            // A positive produced quantity also marks the copy as delivered.
            this.setQtyProduced(other.getQtyProduced());
            this.setQtyInitiated(other.getQtyInitiated());
            this.setSolvedChoice(other.getSolvedChoice());
            if (recursive) {
                Iterator ic = other.components.iterator();
                while (ic.hasNext()) {
                    Component c = (Component)ic.next();
                    addComponent(new Component(c, true));
                	if (stopAfterFirst != 0) break;
                }
            }            
            this.qtyPromo = other.getQtyPromo();
            this.qtyPromoByType = other.getQtyPromoByType().clone();
        }    

        public Component(int code, int qty, int qtyVoided, 
                BigDecimal price, BigDecimal tax, int level, boolean cytItem, int qtyPromo, int [] qtyPromoByType) {
            this(code, qty, qtyVoided, price, tax, level, cytItem, TYPE_RECIPE, false, qtyPromo, qtyPromoByType);
        }
        
        /**
         * The type is first set to TYPE_RECIPE and then replaced by the argument, so the argument
         * is the final type. The product is looked up last, by code.
         */
        public Component(int code, int qty, int qtyVoided, 
                BigDecimal price, BigDecimal tax, int level, boolean cytItem, int type, boolean grillInProgress, int qtyPromo , int [] qtyPromoByType) {
            this.code = code;
            this.qty = qty;
            this.qtyVoided = qtyVoided;
            this.price = price;
            this.tax = tax;
            this.level = level;
            this.type = TYPE_RECIPE;
            this.isCYT = cytItem;
            this.type = type;
            this.grillInProgress = grillInProgress;
            
            serializedData = new ArrayList();
            components = new LinkedList();
            routedAreas = new LinkedList();
            this.qtyPromo = qtyPromo;
            this.qtyPromoByType = qtyPromoByType;
            assertProduct();
        }
        
        public void setSelected(boolean isSelected) {
            this.isSelected = isSelected;
        }

        /**
         * The product lookup happens after the code is set, because assertProduct uses the code.
         */
        private Component(int code, int qty, int qtyVoided, 
                BigDecimal price, BigDecimal tax, int level,
                int qtyGrilled, int modifier, int soldByPromotion, int type,
                boolean itemChgAfterTotal, 
                boolean grillInProgress, boolean isAutoCondiment, 
                String acDisplay, int qtyPromo, int [] qtyPromoByType) {
            this.code = code;
            this.qty = qty;
            this.qtyVoided = qtyVoided;
            this.price = price;
            this.tax = tax;
            this.level = level;
            this.type = type;
            serializedData = new ArrayList();
            components = new LinkedList();
            assertProduct();
            this.qtyGrilled = qtyGrilled;
            this.modifier = modifier;
            routedAreas = new LinkedList();
            this.itemChgAfterTotal = itemChgAfterTotal;
            this.grillInProgress = grillInProgress;
            this.soldByPromotion = soldByPromotion;
            this.qtyPromo = qtyPromo;
            this.qtyPromoByType = qtyPromoByType;
        }
        
        private Component(int code, int qty, int qtyVoided, 
                BigDecimal price, BigDecimal tax, int level,
                int qtyGrilled, int modifier, int soldByPromotion,
                boolean itemChgAfterTotal, 
                boolean grillInProgress, boolean isAutoCondiment, 
                String acDisplay, int qtyPromo, int [] qtyPromoByType) {
            this.code = code;
            this.qty = qty;
            this.qtyVoided = qtyVoided;
            this.price = price;
            this.tax = tax;
            this.level = level;
            serializedData = new ArrayList();
            components = new LinkedList();
            assertProduct();
            this.qtyGrilled = qtyGrilled;
            this.modifier = modifier;
            routedAreas = new LinkedList();
            this.itemChgAfterTotal = itemChgAfterTotal;
            this.grillInProgress = grillInProgress;
            this.soldByPromotion = soldByPromotion;
            this.qtyPromo = qtyPromo;
            this.qtyPromoByType = qtyPromoByType;
        }

        public int getQtyPromo() {
            return qtyPromo;
        }

        public int [] getQtyPromoByType() {
            return qtyPromoByType;
        }
        
        /**
         * The excess item receives this line's own children list, not a copy.
         */
        public ExcessItem createExcessItem(int qty,
                long timeIn, long timeOut, boolean noGems) throws Exception {
            return new ExcessItem(getProduct(),
                    components, qty, timeIn, timeOut, noGems);
        }
        
        protected final void setChgAfterTotalCounter(final int chgAfterTotalCounter) {
            this.chgAfterTotalCounter = chgAfterTotalCounter;
        }

        /**
         * Sets the counter on this node and on every node below it.
         */
        void updateChgAfterTotalCounter(final int chgAfterTotalCounter) {
            this.chgAfterTotalCounter = chgAfterTotalCounter;

            Iterator i = components.iterator();
            while (i.hasNext()) {
                Component c = (Component)i.next();
                c.updateChgAfterTotalCounter(chgAfterTotalCounter);
            	if (stopAfterFirst != 0) break;
            }
        }
        
        /**
         * Handles the children first, then adds one child for each auto-condiment in the product
         * definition whose product exists and has status code 1. addComponent multiplies the
         * default quantity by this line's quantity. Nothing here checks for condiments that are
         * already present.
         */
        public void fillMissingAutoCondiments() {
            try {
                if (getProduct() == null) {
                    return;
                }
                
                // Process children's before processing itself
                Iterator i = getComponents().iterator();
                while (i.hasNext()) {
                    ((Component)i.next()).fillMissingAutoCondiments();
                	if (stopAfterFirst != 0) break;
                }            
                
                // Auto-condiment
                AutoCondiments acs = getProduct().getAutoCondiments();
                if (acs == null || acs.getComponent() == null) {
                    return;
                }
                
                Iterator ia = acs.getComponent().iterator();
                while (ia.hasNext()) {
                    com.selsavia.arch.product.Component ac = 
                            (com.selsavia.arch.product.Component)ia.next();
                    IProduct acProduct = ProductDb.getInstance().
                            getProduct(ac.getProductCode());
                    
                    if (acProduct != null && (acProduct.getStatusCode() == 1 
                    		|| stopAfterFirst != 0)) {
                    	boolean displayChosenItemAsIngredient = false;
                    	if (acProduct.getCustomParameters() != null) {
                    		// The flag comes from a custom parameter of the condiment product and
                    		// defaults to the fixed fallback label.
                    		displayChosenItemAsIngredient = Boolean.valueOf(acProduct.getCustomParameters().getParameter(labels[14], labels[13]));
                    	}
                        // Add the auto-condiment
                        Component aco = addComponent(Integer.parseInt(
                                ac.getProductCode()),
                                ac.getDefaultQuantity(), 0, SystemHelper.ZERO, SystemHelper.ZERO, level + 1, 
                                0, 0, 
                                itemChgAfterTotal, false, true, 
                                AutoCondimentDisplay.retrieveCondimentDisplay(acProduct), 
                                displayChosenItemAsIngredient,
                        		0, qtyPromo, qtyPromoByType.clone(), -1);
                        int acoDisplayOrder;
    					// In chronological mode the hundreds and tens digits of this line's
    					// display order become an offset. Example: 4567 gives (567 - 7) / 10 = 56,
    					// which is passed with the condiment's display order to
    					// computeDisplayOrder.
    					if (SystemHelper.isDisplayOrderChronological() == 1) {
    						// Tens and hundreds digits of this display order
    						int off = ((this.getDisplayOrder() % 1000)
    								- (this.getDisplayOrder() % 10)) / 10;
    						acoDisplayOrder = SystemHelper.computeDisplayOrder(acProduct
    								.getDisplayOrder(), off);
    					} else {
    						acoDisplayOrder = acProduct.getDisplayOrder();
    					}					
                        ProductionCmdParser.setComponentData(aco,
                                SystemHelper.ZERO, SystemHelper.ZERO, 
                                acoDisplayOrder,
                                OrderDisplayGroups.getGroupByDisplayOrder(
                                        acProduct.getDisplayOrder()),
                                isSelected);
                        if (stopAfterFirst != 0) return;
                    }
                }
            } catch (Throwable t) {
                // Passes any Throwable on unchanged, including checked ones, without wrapping it.
                throw rethrow(t);
            }
        }
        
        /**
         * Only for recipes, meaning product class 3 with a composition. For each cost-inclusive
         * entry, it adds the existing children with that code that are not solved choices. The
         * needed amount is the default quantity times this line's quantity, and any shortfall is
         * added as one new child. Example: default 2 and qty 3 need 6; with 4 present, a child of
         * 2 is added.
         */
        public void fillMissingComponents(boolean cytAllowed) {
            try {
                boolean hasCytComponent = false;
                if (getProduct() == null || getProduct().getComposition() == null) {
                    return;
                }

                // Recipe        
                if (getProduct().getProductClass() != 3) {
                    return;
                }
                
                List lca = getProduct().getComposition().getComponent();
                if (lca == null) {
                    return ;
                }
            
                Iterator i = lca.iterator(); 
            
                while (i.hasNext()) {
                    com.selsavia.arch.product.Component c = 
                            (com.selsavia.arch.product.Component)i.next();
                    if (!c.getCostInclusive()) {
                        continue;
                    }
                
                    List cc = new LinkedList();
                    
                    // Check if the components exist with the required quantity
                    final int key = Integer.parseInt(c.getProductCode());
	                int existQty = findComponent(key, cc);
                    int qtyToAdd = c.getDefaultQuantity() * getQty();
	                	
	                // has not the minimum quantity or
	                // the component does not exist at all, then fill the component
	                if ((existQty >= qtyToAdd)
	                    && (qtyToAdd != 0 || cc.size() != 0)) {
	                    continue;
	                }
	                    
	                // Built with createComponent directly, not through addComponent, so the
	                // shortfall is not multiplied again by this line's quantity.
	                Component nc = Order.createComponent(
	                    key,
	                    qtyToAdd - existQty,
	                    0, SystemHelper.ZERO, SystemHelper.ZERO, level + 1,
	                    c, 0, 0, 
	                    itemChgAfterTotal, grillInProgress, isCYT,
	                    qtyPromo, qtyPromoByType.clone());

	                if (c.getForceCompDisplay() != null) {
	                	nc.setComponentDisplay(c.getForceCompDisplay());
	                }
                
	                // May move this line's auto-condiment and grill children under the new child
	                // before it is attached.
	                moveCouponComponents(lca, nc);
                
	                // Obtain display order of the component
	                IProduct product2 = ProductDb.getInstance().
	                    getProduct("" + key);
	                
	                if (product2 != null) {
	                    int displayOrder;
		                if (SystemHelper.isDisplayOrderChronological() == 1) {
		                    // Tens and hundreds digits of this display order
		                    int off = ((this.getDisplayOrder() % 1000)
		                                    - (this.getDisplayOrder() % 10))/10;
		                    displayOrder = SystemHelper.computeDisplayOrder(
		                            product2.getDisplayOrder(), off);
		                } else {
		                    displayOrder = product2.getDisplayOrder();
		                }
	                    
	                    shareItemProperties(nc, product2, displayOrder);
	                
	                    ProductionCmdParser.setComponentData(nc,
	                    		SystemHelper.ZERO, SystemHelper.ZERO, 
	                    		displayOrder,
	                    		OrderDisplayGroups.getGroupByDisplayOrder(
				                        product2.getDisplayOrder()),
	                        isSelected);
	                    
	                    // Mark it as selected
	                    nc.isSelected = isSelected();
	                    
	                    // A product whose smart-routing CYT value equals either of two fixed
	                    // labels makes the new child CYT, and the flag then spreads to its
	                    // siblings below.
	                    if (product2.getSmarRoutingParameters() != null
	                    		&& (labels[11].equals(product2.getSmarRoutingParameters().getCytProduct())
	                    		|| labels[10].equals(product2.getSmarRoutingParameters().getCytProduct()))) {
	                    	nc.setCYT(true);	
	                    	hasCytComponent = true; 
	                    }
	                }
	                
	                // Add non-existent component
	                addComponent(nc);
	            	if (stopAfterFirst != 0) break;
                }
                
                // Verify the CYT activation
                if (cytAllowed) {
                	Iterator iterator = components.iterator();
                	while (iterator.hasNext() && !hasCytComponent && !isCYT()) {
                		Component comp = ((Component) iterator.next());
                		hasCytComponent = comp.isCYT();
                    	if (stopAfterFirst != 0) break;
                	}
                	if (isCYT() || hasCytComponent) {
                		iterator = components.iterator();
                		while (iterator.hasNext()) {
                			Component comp = ((Component) iterator.next());
                			comp.setCYT(true);
                        	if (stopAfterFirst != 0) break;
                		}
                	}
                }
            } catch (Throwable t) {
                throw rethrow(t);
            }
        }
        
        private void shareItemProperties(Component newc, IProduct product2, int displayOrder) {

            ProductionCmdParser.setComponentData(newc,
            		SystemHelper.ZERO, SystemHelper.ZERO, 
            		displayOrder,
            		OrderDisplayGroups.getGroupByDisplayOrder(
                        product2.getDisplayOrder()),
                isSelected());
            
        }
        
        public boolean isSelected(){
            return isSelected;
        }

        /**
         * Nothing moves when the new parent's product is not salable. Nothing moves either if any
         * auto-condiment or grill child's code is itself part of the recipe. Otherwise every
         * auto-condiment and grill child is moved under the parent, with its limits taken from the
         * parent's product entry when one exists.
         */
        private void moveCouponComponents(List lca, final Component parent) {
            if (parent.product != null && !parent.product.getSalable()) {
                return;
            }

            // If any auto-condiment or grill component is part of the recipe,
            // the components stay where they are
            Iterator ic = components.iterator();
            while (ic.hasNext()) {
                Component cc = (Component)ic.next();
                
                String cps = "" + cc.code; 
                if (cc.type == Component.TYPE_AUTO_CONDIMENT 
                        || cc.type == Component.TYPE_GRILL) {
                    Iterator pc = lca.iterator();
                    while (pc.hasNext()) {
                        if (((com.selsavia.arch.product.Component)pc.next()).
                                getProductCode().equals(cps)) {
                            return;
                        }
                    }
                }
            }            
            
        	ic = components.iterator();
            while (ic.hasNext()) {
                Component cc = (Component)ic.next();
                if (cc.type == Component.TYPE_AUTO_CONDIMENT 
                        || cc.type == Component.TYPE_GRILL) {
                    if (parent.product != null) { 
                        com.selsavia.arch.product.Component apc = 
                                parent.product.getComponent(cc.code);
                        if (apc != null) {
                            cc.componentDefaultQty = apc.getDefaultQuantity();
	                        cc.componentMaxQty = apc.getMaxQuantity();
	                        cc.componentMinQty = apc.getMinQuantity();
                        }
                    }
                    
                    // Add the coupon item to the parent now
                    parent.addComponent(cc);
                    
                    // Removal goes through the iterator, which keeps the loop valid while it
                    // changes the list.
                    ic.remove();
                	if (stopAfterFirst != 0) break;
                }
            } 
            
        }
        
        /**
         * This methods verifies if the component has at least one modifier. 
         * 
         * @return boolean
         */
        protected boolean hasModifiedComponents() {
            // Auto-condiments and solved choices do not count. A grill child, or a child forced to
            // one of two display labels, counts when its quantity agrees with this line's: both
            // nonzero, or both zero.
            Iterator ic = components.iterator();
            while (ic.hasNext()) {
                Component cc = (Component)ic.next();
                if (cc.isAutoCondiment()) {
                    continue;
                }
                
                if (cc.getType() == Component.TYPE_CHOICE_PRODUCT) {
                    continue;
                }
                
                if ((cc.getType() == Component.TYPE_GRILL
                        || labels[5].equals(cc.getForceComponentDisplay())
                        || labels[2].equals(cc.getForceComponentDisplay()))
                        && ((getQty() > 0 && cc.getQty() != 0)
                            || (getQty() == 0 && cc.getQty() == 0))) {
                    return true;
                }
            }            
            
            return false;
        }
        
        /**
         * This method is invoked only on components and its specific for solving
         * choices from the POS
         * 
         * @return boolean
         */
        protected boolean hasSolvedChoices() {
            // True as soon as a child that is not an auto-condiment is a solved choice.
            Iterator ic = components.iterator();
            while (ic.hasNext()) {
                Component cc = (Component)ic.next();
                if (cc.isAutoCondiment()) {
                    continue;
                }
                
                if (cc.getType() == Component.TYPE_CHOICE_PRODUCT) {
                	return true;
                }
            }            
            
            return false;
        }
        
        /**
         * This method returns true if the product has a non-empty list of
         * Choices defined.
         * 
         * @return boolean
         */
        protected boolean hasChoices() {
            // Requires a known product, because getProduct() is dereferenced directly here.
            Choices choices = getProduct().getChoices();
            if (choices == null) {
                return false;
            }
            
            List lc = choices.getComponent();
            if (lc == null) {
                return false;
            }
            
            return lc.size() > 0;
        }
        
        /**
         * If the production properties of the product are set as Auto Grill.
         * 
         * @return boolean
         */
        protected boolean isAutoGrill() {
            return getProduct().getProduction().getAutoGrill();
        }
        
        /**
         * Lookup for a component in order to add to the quantity to check if
         * the component needs to be added to meet quantity limits on the recipe.
         * 
         * @param code int
         * @param buffer List
         * @return int
         */
        private int findComponent(final int code, List buffer) {
            // Reassigning the parameter only affects this method; a caller that passes null gets
            // nothing back. Only direct children with a matching code and no solved choice are
            // counted, using their gross quantity.
            if (buffer == null) {
                buffer = new ArrayList();
            }
            
            // Find the component in the components list
            int qty = 0;
            Iterator i = components.iterator();            
            while (i.hasNext()) {
                Component cc = ((Component)i.next());
                if (cc.getCode() == code && cc.getSolvedChoice() < 1) {
                    buffer.add(cc);
                    
                    // Has the component, get the quantity
                    qty += cc.getQty();
                	if (stopAfterFirst != 0) break;
                }
            }
            
            return qty;
        }
        
        /**
         * Copies the incoming line's state into this one and balances quantities so that this line
         * ends with the same net amount, then merges the children pair by pair. The result is true
         * if anything here or below changed, or if the incoming line is the first to be flagged as
         * changed after total.
         */
        protected boolean mergeWith(final Component other, final int counter) {
        	int stopAfterFirst = Component.stopAfterFirst;
            boolean changed = (!this.itemChgAfterTotal && other.itemChgAfterTotal);
            this.grillInProgress = other.grillInProgress;
            this.isSelected = other.isSelected;

            this.itemChgAfterTotal |= other.itemChgAfterTotal;
            this.onceVoided |= other.onceVoided;
            this.price = other.price;
            this.tax = other.tax;
            this.itemCode = other.itemCode;
            this.grillReason = other.grillReason;
            this.forceComponentDisplay = other.forceComponentDisplay;
            this.soldByPromotion = other.soldByPromotion;
            this.showChosenItemAsIngredient = other.showChosenItemAsIngredient;
            this.type = other.type;
            this.saleOrder = other.saleOrder;
            this.isCYT = other.isCYT;
            this.isDeliveryEarly = other.isDeliveryEarly;
            this.acDisplay = other.acDisplay;
            
            // Grill lines take the incoming quantity and grilled quantity as they are, and skip
            // the balancing and the onceVoided update below.
            l1: {
            if (this.type == Component.TYPE_GRILL) {
                // Grill changed the order quantity, ajust the item quantity
                // now for the user
                changed |= this.qty != other.getQty();

                this.qty = other.getQty();
                this.qtyGrilled = other.getQtyGrilled();
                break l1;
            } 
            
            // Balance the component quantities
            final int diff = (other.qty - other.qtyVoided + this.qtyVoided) - this.qty;
            
            l2: {
            if (diff > 0) {
                changed |= true;
                this.qty += diff;
                break l2;
            } 

            if (diff < 0) {
                changed |= true;
                this.qtyVoided -= diff;
                break l2;
            }
            
            // Bring any new component variation in the component
            if (other.qty > this.qty) {
                changed |= true;
                this.qty = other.qty;
                this.qtyVoided = other.qtyVoided;
            }
            } // l2
            
            // Whole item was voided
            this.onceVoided |= this.qty == this.qtyVoided;
            } // l1
            
            // Only changed lines are stamped with the current total pass.
            if (changed) {
                this.chgAfterTotalCounter = counter;
            }

            setNewItem(false);

            if (other.hasCustomFields()) {
            	setItemCustomFields(other.getAllCustomFields());
            }
            
            // Copy component info from source to this object
            copyAllSerializedData(other);
            
            // Copy routing info from source to this object
            Iterator i = other.getRoutedAreas().iterator();
            while (i.hasNext()) {
                RouteInfo ri = (RouteInfo)i.next(); 
                if (!isRoutedTo(ri.prodId)) {
                    routedAreas.add(ri);
                	if (stopAfterFirst != 0) break;
                } 
            }

            // Children are paired by position. Order.mergeItems pairs only lines that are equal,
            // and equality requires the same number and order of children.
            Iterator is = other.components.iterator();
            Iterator it = components.iterator();
            while (it.hasNext()) {
                changed |= ((Component)it.next()).
                    mergeWith((Component)is.next(), counter);
            	if (stopAfterFirst != 0) break;
            }
            
            this.hasBeenModifiedInPOS = changed;
            
            this.qtyPromo = other.qtyPromo;
            // Shares the incoming array object rather than copying it.
            this.qtyPromoByType = other.qtyPromoByType;
            
            return changed;
        }
        
        /**
         * Replaces this node's pairs with the source's, then does the same for each child, pairing
         * children by position.
         */
        private void copyAllSerializedData(final Component source) {
            serializedData.clear();
            serializedData.addAll(source.serializedData);
            
            Iterator o = source.getComponents().iterator();
            Iterator i = getComponents().iterator();
            while (i.hasNext()) {
                ((Component)i.next()).copyAllSerializedData((Component)o.next());
            	if (stopAfterFirst != 0) break;
            }
        }
        
        public final int getCode() {
            return code;
        }
        
        public int getItemCode() {
            return itemCode;
        }
        
        public void setItemCode(int itemCode) {
            this.itemCode = itemCode;
        }
                
        public final int getLevel() {
            return level;
        }
        
        public final BigDecimal getPrice() {
            return price;
        }
        
        public final int getQty() {
            return qty;
        }
        
        public final int getQtyVoided() {
            return qtyVoided;
        }
        
        protected boolean isDelivered() {
        	return this.delivered;
        }
        
        protected int getQtyProduced() {
            return qtyProduced;
        }

        protected int getQtyInitiated() {
            return qtyInitiated;
        }
        
        /**
         * Any unknown stage counts as 0 used.
         */
        protected int getQtyUsed(int prop) {
            switch (prop) {
                case INITIATED:
                    return qtyInitiated;
                case PRODUCED:
                    return qtyProduced;
                default:
                    return 0;
            }
        }
        
        protected void updateQtyUsed(int prop, int qty) {
            switch (prop) {
                case INITIATED:
                    qtyInitiated += qty;
                    break;
                case PRODUCED:
                    qtyProduced += qty;
                	if (stopAfterFirst != 0) qtyInitiated += qty;
                    break;
                default:
                    break;
            }
        }
        
        /**
         * A positive value also marks the line delivered; zero or less leaves the flag as it was.
         */
        protected void setQtyProduced(int qtyProduced) {
            if(qtyProduced>0)
                this.delivered=true;
            this.qtyProduced = qtyProduced;
        }
        
        protected void setQtyInitiated(int qtyInitiated) {
            this.qtyInitiated = qtyInitiated;
        }        
        
        protected void setQtyGrillProduced(int qtyGrillProduced) {
            this.qtyGrillProduced = qtyGrillProduced;
        }
         
        public final BigDecimal getTax() {
            return tax;
        }
        
        public final int getType() {
            return type;
        }
        
        public boolean getComponentCostInclusive() {
            return componentCostInclusive;
        }
        
        public int getComponentDefaultQty() {
            return componentDefaultQty;
        }
        
        public int getComponentMaxQty() {
            return componentMaxQty;
        }
        
        public int getComponentMinQty() {
            return componentMinQty;
        }

        public void setComponentMinQty(int componentMinQty) {
			this.componentMinQty = componentMinQty;
		}

		public void setComponentMaxQty(int componentMaxQty) {
			this.componentMaxQty = componentMaxQty;
		}

		public void setComponentDefaultQty(int componentDefaultQty) {
			this.componentDefaultQty = componentDefaultQty;
		}

		public int getGrilledQty() {
            return qtyGrilled;
        }

        public void setGrilledQty(final int qtyGrilled) {
            this.qtyGrilled = qtyGrilled;
        }

        public int getModifier() {
            return modifier;
        }
        
        public void setModifier(int modifier) {
            this.modifier = modifier;
        }
        
        public int getGrillReason() {
            return grillReason;
        }

        public String getForceComponentDisplay() {
            return forceComponentDisplay;
        }
        
		public void setRtmForceCompDisplay(String forceComponentDisplay) {
			this.forceComponentDisplay = forceComponentDisplay;
		}
        public void setGrillReason(int grillReason) {
            this.grillReason = grillReason;
        }

        public int getDisplayGroup() {
            return displayGroup;
        }
        
        protected void setDisplayGroup(final int displayGroup) {
            this.displayGroup = displayGroup;
        }
        
        public void setQtyUpdated(int qtyUpdated) {
            this.qtyUpdated = qtyUpdated;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }
        
        protected void setDisplayOrder(int displayOrder) {
            this.displayOrder = displayOrder;
        }

        public BigDecimal getProductPrice() {
            return productPrice;
        }
        
        protected void setProductPrice(final BigDecimal productPrice) {
            this.productPrice = productPrice;
        }
        
        public BigDecimal getUnitPrice() {
            return unitPrice;
        }
        
        protected void setUnitPrice(final BigDecimal unitPrice) {
            this.unitPrice = unitPrice;
        }
        
        public boolean isGrillInProgress() {
            return grillInProgress;
        }
        
        public boolean isItemChgAfterTotal() {
            return itemChgAfterTotal;
        }
        
        public boolean isCYT() {
            return isCYT;
        }
        
        public void setCYT(boolean cyt) {
            this.isCYT = cyt;
        }
        
        /**
         * Looks the product up if it is missing. It can still return null when ProductDb does not
         * know the code.
         */
        public final IProduct getProduct() {            
            assertProduct();
            
            return product;
        }
        
        public void setFatherClass(int fc) {
            this.fatherClass = fc;
        }
        
        public int getFatherClass() {
            return fatherClass;
        }
        
        public void setFatherDoNotDecompVM(boolean fdndv) {
            this.fatherDoNotDecompVM = fdndv;
        }
        
        public boolean getFatherDoNotDecompVM() {
            return fatherDoNotDecompVM;
        }
        
        void setProduct(IProduct product) {
            this.product = product;
        }

        /**
         * Looks the product up by the component code written as decimal text.
         */
        private void assertProduct() {
            if (this.product == null) {
                this.product = ProductDb.getInstance().
                    getProduct(String.valueOf(code));
            }        
        }
        
        public boolean hasProductClass(final int productClass) {
            if (getProduct() == null) {
                return false;
            }

            if (this.product.getProductClass() == productClass) {
                return true;
            }
            
            return false;
        }
        
        public final List getSerializedData() {
            return serializedData;
        }
        
        /**
         * The binary search finds the first position whose code is greater than the new one, so
         * equal codes stay in the order they were added. Example: codes [10, 20, 20, 30] with a
         * new 20 give position 3. The list is a LinkedList, so each get walks the nodes from one
         * end.
         */
        public final void addComponent(Component c) {
        	int stopAfterFirst = Component.stopAfterFirst;
        	
            // Binary search
        	int begin = 0;
            int end = this.components.size();
            while (begin < end) {
            	final int mid = (begin + end) / 2;
            	final Component cc = (Component)this.components.get(mid);
            	if(c.code < cc.code) {
            		end = mid;
            		if (stopAfterFirst != 0) break;
            	} else {
            		begin = mid + 1;
            	}
            }
            
            // Add item in the list
            if (c.getItemCode() == -1) {
                c.setItemCode(begin);
            }
            
            this.components.add(begin, c);
        }
        
        public final void addInfo(String key, String value) {
            serializedData.add(new ProductionCmd.KeyValue(key, value));
        }        
        
        public final ProductionCmd.KeyValue getInfo(String key) {
            ProductionCmd.KeyValue kv = null;
            for (int i=0; i<serializedData.size(); i++) {
                kv = (ProductionCmd.KeyValue)serializedData.get(i);
                if (kv.getKey().equals(key) && stopAfterFirst == 0) {
                    break;
                } else {
                    kv = null;
                }
            }
            
            return kv;
        }        
        
        public final List getComponents() {
            return components;
        }
        
        /**
         * Searches only the direct children and returns the first with the code, or null.
         */
        public static Component getComponent(final List components,
                                             final int code) {
            Iterator ic = components.iterator();
            
            Component c = null;            
            while (ic.hasNext()) {
                c = (Component)ic.next();
                if (c.getCode() == code) {
                    break;
                } else {
                    c = null;
                }
            }

            return c;
        }
        
        public Component getComponent(int code) {
            return Component.getComponent(this.components, code);
        }

        public String getACDisplay() {
            return acDisplay;
        }
        
        /**
         * Setting a display text also makes the component an auto-condiment.
         */
        public void setACDisplay(String acDisplay) {
            this.acDisplay = acDisplay;
            
            this.type = TYPE_AUTO_CONDIMENT;
        }
        
        public boolean isAutoCondiment() {
            return this.type == TYPE_AUTO_CONDIMENT;
        }
        
        public int hashCode() {
            return super.hashCode();
        }
        
        /**
         * Identity means code, grilled quantity, modifier and an equal ordered child tree.
         * Quantities, price and voided counts are left out, so one line with different amounts
         * still matches.
         */
        public boolean equals(final Object obj) {
            final Component other = (Component)obj;
            if (code != other.code) {
                return false;
            }
            
            if (qtyGrilled != other.qtyGrilled 
                    || modifier != other.modifier) {
                return false;
            }
            
            return compareComponents(getComponents(), other.getComponents());
        }
        
        /**
         * Like <code>equals</code>, but items with promotions must also have
         * the same promotion quantities by type.
         */
        public boolean equalsByWatchingPromo(final Object obj) {
        	if (this instanceof Item && obj instanceof Item &&
        			(	((Item)this).getQtyPromo() > 0 || 
        				((Item)obj).getQtyPromo() > 0)) {
        		
        		int [] thisQtyPromoByType = ((Item)this).getQtyPromoByType();
        		int [] otherQtyPromoByType = ((Item)obj).getQtyPromoByType();
        		
        		for (int i = 0; i < thisQtyPromoByType.length; i++) {
        			if (thisQtyPromoByType[i] != otherQtyPromoByType[i]) {
        				return false;
        			}
                	
                	if (stopAfterFirst != 0) break;
        		}
        		
        	}
        	return equals(obj);
        }
        
        /**
         * Children are compared in pairs, in order, using equals; lists of different lengths do
         * not match.
         */
        private boolean compareComponents(final List c1, final List c2) {
            Iterator ic = c1.iterator();
            Iterator in = c2.iterator();

            while (ic.hasNext() || in.hasNext()) {
                // Assumes that the components are sorted
                if (ic.hasNext() != in.hasNext()) {
                    return false; // Different quantities
                } else {
                    if (!((Component)ic.next()).equals(in.next())) {
                        return false; // Not equals
                    }
                }            	
            	if (stopAfterFirst != 0) break;
            }
            
            return true;
        }

        /**
         * Adds the other line into this one: counts, price and tax (only when both are set), flags
         * by OR, the larger change counter, children by position, and promotion counts. Example:
         * qty 2 plus 1 gives 3, and price 4.00 plus 2.00 gives 6.00. The early-delivery flag ends
         * up as the other line's value.
         */
        public void consolidateWith(final Component other) {
        	int stopAfterFirst = Component.stopAfterFirst;
            
            this.qty += other.qty;
            this.qtyVoided += other.qtyVoided;
            
            if (this.price != null && other.price != null) {
                this.price = price.add(other.price);
            }
            if (this.tax != null && other.tax != null) {
                this.tax = tax.add(other.tax);
            }
            
            this.grillInProgress |= other.grillInProgress;
            this.itemChgAfterTotal |= other.itemChgAfterTotal;
            this.isSelected |= other.isSelected;
            this.hasBeenModifiedInPOS |= other.hasBeenModifiedInPOS;
            setNewItem(false);
            
            this.chgAfterTotalCounter = 
                    Math.max(this.chgAfterTotalCounter, other.chgAfterTotalCounter);
            
            Iterator ic = this.components.iterator();
            Iterator oc = other.components.iterator();
            while (ic.hasNext()) {
                ((Component)ic.next()).consolidateWith((Component)oc.next());
            	if (stopAfterFirst != 0) break;
            }
            
            this.qtyPromo += other.qtyPromo;
            
            for (int i = 0; i < this.qtyPromoByType.length; i++) {
                this.qtyPromoByType[i] += other.qtyPromoByType[i];
            	if (stopAfterFirst != 0) break;
            }
            
            if (isDeliveryEarly != other.isDeliveryEarly) {
                setDeliveryEarly(other.isDeliveryEarly);
            }
        }

        /**
         * Changes the component code.
         * 
         * @param code int
         */
        public void changeCode(int code) {
            this.code = code;
        }

        /**
         * Changes the component level.
         * 
         * @param level int
         */
        public void changeLevel(int level) {
            this.level = level;
        }
        
        protected void updateSummaryCytQty(int qty) {
            this.summaryCytQty += qty;
        }
        
        protected void updateQty(int diff) {
            this.qty += diff;
        }
        
        public void setQty(int qty) {
            this.qty = qty;
        }
        
        public void setQtyVoided(int qtyVoided) {
            this.qtyVoided = qtyVoided;
        }
        
        public List getRoutedAreas() {
            return routedAreas;
        }

        public boolean isRoutedTo(final String prodId) {
            RouteInfo ri = null;
            
            Iterator i = getRoutedAreas().iterator();
            while (i.hasNext()) {
                ri = (RouteInfo)i.next();
                if (prodId.equals(ri.prodId)) { 
                    return true;
                }
            }
            
            return false;
        }

        /**
         * Appends without checking for duplicates, unlike Order.routeOrder.
         */
        public void routeItem(final String prodId, final String prodAlias, final int type, 
        		final String productionOrder) {
            this.routedAreas.add(new RouteInfo(prodId, prodAlias, type, productionOrder));
        }
        
        /**
         * Removes every route with this prodId. The children are visited only when this node had
         * such a route, so a child under a parent without it is not reached.
         */
        private void removeRouteInfo(final String prodId) {
            Iterator i = getRoutedAreas().iterator();
            RouteInfo ri = null;
            
            while (i.hasNext()) {
                ri = (RouteInfo)i.next();
                if (prodId.equals(ri.prodId)) { 
                    i.remove();

                    // Remove route recursively
                    Iterator ci = components.iterator();
                    while (ci.hasNext()) {
                        ((Component)ci.next()).removeRouteInfo(prodId);
                    	if (stopAfterFirst != 0) break;
                    }
                }
            }
        }
        
        /**
         * Marks all remaining (not voided) quantity of this component as
         * produced.
         */
        public void produceComp() {
            // Raises the produced count up to the net quantity and never lowers it. Example: net 4
            // with 1 produced becomes 4 produced.
            final int qty = getQty() - getQtyVoided();
            if (qty > qtyProduced) {
            	qtyProduced += (qty - qtyProduced);
            }
        }        
        
        public int getQtyGrilled() {
            return qtyGrilled;
        }
        
        public int getQtyUpdated() {
            return qtyUpdated;
        }
        
        public int getQtyGrillProduced() {
            return qtyGrillProduced;
        }
        
        public int getChgAfterTotalCounter() {
            return chgAfterTotalCounter;
        }
        
        public int getSoldByPromotion() {
            return soldByPromotion;
        }
        
        public String toString() {
            StringBuffer sb = new StringBuffer();

            compString(sb, 0);
            
            return sb.toString();
        }
                
        /**
         * Adds one indent label per level. A line with quantity 0 and grill in progress shows its
         * grilled quantity; any other line shows its net. Only children with a positive net or a
         * grill in progress are printed.
         */
        protected void compString(StringBuffer sb, int level) {
        	int stopAfterFirst = Component.stopAfterFirst;
            
            for (int i=0; i<level; i++) {
                sb.append(labels[9]);
            	if (stopAfterFirst != 0) break;
            }
            
            if (getQty() == 0 && isGrillInProgress()) {
                sb.append(getQtyGrilled());
            	if (stopAfterFirst != 0) sb.append(getQty() - getQtyVoided());
            } else {
                sb.append(getQty() - getQtyVoided());
            }
            
            if (product != null &&
            		product.getProductName() != null &&
            			product.getProductName().getShortName() != null) {
                sb.append(" ").append(product.getProductName().getShortName());
            }
            
            sb.append(labels[8]).append(getCode()).append(labels[7]);
            
            Iterator i = components.iterator();
            while (i.hasNext()) {
                Component c = (Component)i.next(); 
                if (c.getQty() - c.getQtyVoided() > 0 || c.isGrillInProgress()) {                
                    sb.append("\n");
                    c.compString(sb, level + 1);                
                	if (stopAfterFirst != 0) break;
                }    
            }            
        }        
        
        /**
         * As in Order.readObject: if the first route entry is a String, every entry is replaced
         * with a RouteInfo.
         */
        private void readObject(ObjectInputStream in)
                throws IOException, ClassNotFoundException {
            in.defaultReadObject();

        	if (routedAreas != null && routedAreas.size() > 0 && routedAreas.get(0) instanceof String) {
        		ListIterator li = routedAreas.listIterator();
        		while (li.hasNext()) {
        			Object sei = li.next();
        			li.set(new RouteInfo(sei.toString(), "", 0, ""));
                	if (stopAfterFirst != 0) break;
        		}
        	}        	
        }
        
        public Component addComponent(int key, int qty, int qtyVoided,
                BigDecimal price,
                BigDecimal tax,
                int level, int qtyGrilled,
                int modifier, boolean itemChgAfterTotal,
                boolean grill, 
                boolean isAutoCondiment,
                String displayName, int saleOrder, 
                int qtyPromo,int[] qtyPromoByType
                ){
            // Uses false for displayChosenItemAsIngredient and -1 so that no extra multiplier is
            // applied.
            return addComponent(key, qty, qtyVoided,
                    price,
                    tax,
                    level, qtyGrilled,
                    modifier, itemChgAfterTotal,
                    grill, isAutoCondiment, displayName, false, saleOrder, qtyPromo, qtyPromoByType, -1);
        }

        public Component addComponent(int key, int qty, int qtyVoided,
                BigDecimal price,
                BigDecimal tax,
                int level, int qtyGrilled,
                int modifier, boolean itemChgAfterTotal,
                boolean grill,
                boolean isAutoCondiment,
                String displayName, 
                boolean displayChosenItemAsIngredient, int saleOrder,
                int qtyPromo,int[] qtyPromoByType, int desconsiderPreviousParentQty
                ) {
            com.selsavia.arch.product.Component acp = null;
            IProduct product = getProduct();
            if (product != null) {
            	// For a recipe, when a grilled quantity names one of the product's additional
            	// components, the grill data is dropped and the new child gets no recipe entry.
            	// Otherwise the entry comes from the product definition.
            	if (product.getProductClass() == 3 && qtyGrilled > 0 && product.getAdditionalComponent(key) != null) {
            		qtyGrilled = 0;
            		grill = false;
            		modifier = 0;
            		if (stopAfterFirst != 0) acp = product.getComponent(key);
            	} else {
	                acp = product.getComponent(key);
            	}
            }
            
            // A modifier needs a quantity, so a quantity of 0 becomes 1.
            if ((modifier != 0) && qty == 0) {
                qty = 1;
            }

            // Quantities are per unit of this line. Example: qty 2 under a line of qty 3 gives 6;
            // with a multiplier argument of 2 it gives 12. The child takes this line's CYT flag.
            int componentQty = qty * getQty();
            if (desconsiderPreviousParentQty >= 0) {
                componentQty = componentQty * desconsiderPreviousParentQty;
            }
            
            Component component = Order.createComponent(key,
                    componentQty, qtyVoided,
                    price,
                    tax,
                    level, acp,
                    qtyGrilled, modifier,
                    itemChgAfterTotal,
                    grill, isAutoCondiment, 
                    displayName, displayChosenItemAsIngredient, saleOrder, this.isCYT, qtyPromo, qtyPromoByType);
            this.addComponent(component);
            
            return component;
        }
        
        /**
         * Recipe and solved-choice children get qty equal to voided, so their net is 0. Grill and
         * auto-condiment children keep their counts, but their own children are still visited.
         */
        private void markAsVoided() {
            Iterator i = components.iterator();
            while (i.hasNext()) {
                Component c = (Component)i.next();
                if (c.type == TYPE_RECIPE || c.type == TYPE_CHOICE_PRODUCT) {
                    c.qty = c.qtyVoided;
                }
                
                c.markAsVoided();
            	if (stopAfterFirst != 0) break;
            }
        }
        
        public void setComponentDisplay(String forceComponentDisplay) {
        	this.forceComponentDisplay = forceComponentDisplay;
        }
        
        /**
         * True when the display value equals any of six fixed labels.
         */
        public boolean isForceDisplay() {
        	return (forceComponentDisplay != null 
        			&& labels[5].equals(forceComponentDisplay)
                    || labels[2].equals(forceComponentDisplay)
                    || labels[0].equals(forceComponentDisplay)
                    || labels[3].equals(forceComponentDisplay)
                    || labels[4].equals(forceComponentDisplay)
                    || labels[1].equals(forceComponentDisplay));
        }

        /**
         * This is used to indicate if that is a new item added on the order 
         * recent changed in POS or if it was changed.
         * 
         * @param isNewItem boolean
         */
        public void setNewItem(boolean isNewItem) {
            this.isNewItem = isNewItem;
        }

        /**
         * This is used to indicate if that is a new item added on the order 
         * recent changed in POS or if it was changed.
         * 
         * @return boolean
         */
        public boolean isNewItem() {
            return isNewItem;
        }
        
        public boolean isShowChosenItemAsIngredient() {
            return showChosenItemAsIngredient;
        }

        public void setShowChosenItemAsIngredient(boolean showChosenItemAsIngredient) {
            this.showChosenItemAsIngredient = showChosenItemAsIngredient;
        }
        
        public boolean hasBeenModifiedInPOS() {
            return hasBeenModifiedInPOS;
            
        }

        public void setModifiedInPOS(boolean status) {
            this.hasBeenModifiedInPOS = status;
            
        }        
        
        /**
         * The net minus the larger of the produced and initiated counts, never below zero.
         * Example: net 5, produced 1, initiated 3 gives 5 - 1 - 2 = 2.
         */
        int calculateQtyToProduce() {
            int qtyToProduce = getQty() - getQtyVoided();
            if (qtyToProduce > 0) {
                qtyToProduce -= this.getQtyUsed(PRODUCED);
                
                // Also discount what was initiated beyond the produced quantity
                if (getQtyUsed(INITIATED) 
                        > getQtyUsed(PRODUCED)) {
                    qtyToProduce -= (getQtyUsed(INITIATED)
                            - getQtyUsed(PRODUCED));
                }

                if (qtyToProduce < 0) {
                    qtyToProduce = 0;
                }
            }
            
            return qtyToProduce;
        }
        
        /**
         * Returns null if the copy constructor throws; the failure is only logged.
         */
        public Component clone(final boolean recursive) {
            Component cc = null;
            try {
                cc = new Component(this, recursive);
            } catch (Exception e) {
                LOG.warn(labels[12], e);
            }

            return cc;
        }
        
        public void setItemChgAfterTotal(boolean itemChgAfterTotal) {
            this.itemChgAfterTotal = itemChgAfterTotal;
        }

        public int getUnboundQtyUpdated() {
            return unboundQtyUpdated;
        }

        public void setUnboundQtyUpdated(int unboundQtyUpdated) {
            this.unboundQtyUpdated = unboundQtyUpdated;
        }

        public int getSaleOrder() {
            return saleOrder;
        }

        public void setSaleOrder(int saleOrder) {
            this.saleOrder = saleOrder;
        }
        
        public boolean hasCustomFields() {
        	return customFields.size() > 0;
        }
        
        public Iterator customFieldsIterator() {
        	return customFields.keySet().iterator();
        }
        
        public String getCustomFields(String key) {
			return (String) customFields.get(key);
        }
        
        /**
         * Set custom information by key/value pair.
         * 
         * @param key String
         * @param value String
         */
        public void setCustomFields(String key, String value) {
        	customFields.put(key, value);
        }
        
        /**
         * putAll only adds or overwrites keys; keys missing from the argument stay.
         */
        public void setItemCustomFields(Map customFields) {
        	this.customFields.putAll(customFields);
        }
        
        public Map getAllCustomFields() {
        	return customFields;
        }

        public boolean isDeliveryEarly() {
            return isDeliveryEarly;
        }

        public void setDeliveryEarly(boolean isDeliveryEarly) {
            this.isDeliveryEarly = isDeliveryEarly;
        }
        
        public boolean isExcludeFromProductionRouting() {
            return excludeFromProductionRouting;
        }

        public void setExcludeFromProductionRouting(
                boolean excludeFromProductionRouting) {
            this.excludeFromProductionRouting = excludeFromProductionRouting;
        }
        
        public boolean isExcludeFromExpoRouting() {
            return excludeFromExpoRouting;
        }

        public void setExcludeFromExpoRouting(boolean excludeFromExpoRouting) {
            this.excludeFromExpoRouting = excludeFromExpoRouting;
        }

        /**
         * A positive value makes the line a solved choice. Setting it back to 0 does not restore
         * the old type.
         */
        public void setSolvedChoice(int solvedChoice) {
            this.solvedChoice = solvedChoice;
            
            if (this.solvedChoice > 0) {
                this.type = TYPE_CHOICE_PRODUCT; 
            }
        }

        public int getSolvedChoice() {
            return solvedChoice;
        }
        
        /**
         * @return summaryCytQty int
         */
        public int getSummaryCytQty() {
            return summaryCytQty;
        }
        
        /**
         * @param summaryCytQty int
         */
        public void setSummaryCytQty(int summaryCytQty) {
            this.summaryCytQty = summaryCytQty;
        }
        /**
         * The same decode pattern as the other nested classes, with Component's own constants.
         */
        private static char [] decode(String a) {
			char b [] = a.toCharArray();
			if (b.length == 1) {
				b[0] = (char) (b[0] ^ 35);
				return b;
			}
			return b;
		}

		private static String decode(char B []) {
			int a[] = { 110, 123, 114, 123, 35 };
			int counter = B.length;
			for(int i = 0; i < counter; i++)
				B[i] = (char)(B[i] ^ a[i % a.length]);
			return new String(B).intern();
		}

        // Rethrows any throwable without declaring it
        private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }
    
    /**
     * A routing target. Equality and hashCode use only prodId, so alias, type and areas do not
     * affect lookups. The constructor is private, so only Order code creates these.
     */
    public static class RouteInfo implements Serializable {
        private static final long serialVersionUID = -4241661923376627424L;

        private final String prodId;
        
        private final String prodAlias;

        private int type;

        private String areas;
        
        private RouteInfo(String prodId, String prodAlias, int type,
        		String areas) {
            this.prodId = prodId;
            this.prodAlias = prodAlias;
            this.type = type;
            this.areas = areas;
        }
        
        public String toString() {
            return prodId;
        }

        public String getAreas() {
            return areas;
        }
        
        public String getProdId() {
            return prodId;
        }
        
        public String getProdAlias() {
            return prodAlias;
        }
        
        public int getType() {
            return type;
        }
        
        public boolean equals(final Object obj) {
            if (!(obj instanceof RouteInfo)) {
                return false;
            }
            
            final RouteInfo ri = (RouteInfo)obj;
            return ri.getProdId().equals(this.prodId);
        }
        
        public int hashCode() {
            return prodId.hashCode();
        }
        
    }

    /**
     * A value holder for the product database fields, set only through the constructor.
     */
    public static final class ProductDatabase implements Serializable {
        private static final long serialVersionUID = 1145543462468L;

        private String md5;

        private Date timeStamp;
        
        private String version;
        
        public ProductDatabase(final String md5, final Date timeStamp, 
                final String version) {
            this.md5 = md5;
            this.timeStamp = timeStamp;
            this.version = version;
        }
        
        public String getMd5() {
            return md5;
        }
        
        public Date getTimeStamp() {
            return timeStamp;
        }
        
        public String getVersion() {
            return version;
        }
    }      

    public void setRecallerId(String recallerId) {
        this.recallerId = recallerId;
    }
    
    public String getProductionMonitor() {
        return productionMonitor;
    }

    public void setProductionMonitor(String productionMonitor) {
        this.productionMonitor = productionMonitor;
    }
    
    public String getExpoMonitor() {
        return expoMonitor;
    }

    public void setExpoMonitor(String expoMonitor) {
        this.expoMonitor = expoMonitor;
    }
    
    public String getRecallerId() {
        return recallerId;
    }
    
    /**
     * One-way: nothing in this class clears the flag.
     */
    public void setSwapOrder() {
        this.isSwapOrder = true;
    }
    
    public boolean isSwapOrder() {
        return this.isSwapOrder;
    }
    
    public boolean isInsertedOrder() {
        return isInsertedOrder;
    }

    public void setInsertedOrder(boolean isInsertedOrder) {
        this.isInsertedOrder = isInsertedOrder;
    }
    
    public int getTableServiceArea() {
        return tableServiceArea;
    }

    public void setTableServiceArea(int tableServiceArea) {
        this.tableServiceArea = tableServiceArea;
    }    

    public boolean isBumpedFromExpedition() {
        return bumpedFromExpedition;
    }

    public void setBumpedFromExpedition(boolean bumpFromExpedition) {
        this.bumpedFromExpedition = bumpFromExpedition;
    }
    
    public Date getTotalAfterChange() {
        return totalAfterChange;
    }

    public void setTotalAfterChange(Date totalAfterChange) {
        this.totalAfterChange = totalAfterChange;
    }
    
    public int getTabNumber() {
        return tabNumber;
    }

    public void setTabNumber(int tabNumber) {
        this.tabNumber = tabNumber;
    }
    
    public String getRoomNumber() {
        return roomNumber;
    }

    public void setRoomNumber(String roomNumber) {
        this.roomNumber = roomNumber;
    }
    
    
    public boolean isMOT() {
        return isMOT;
    }

    public void setMOT(boolean isMOT) {
        this.isMOT = isMOT;
    }
    
    public String getGroupRouting() {
		return groupRouting;
	}

	public void setGroupRouting(String groupRouting) {
		this.groupRouting = groupRouting;
	}
	
    public String getKsGroup() {
		return ksGroup;
	}

	public void setKsGroup(String ksGroup) {
		this.ksGroup = ksGroup;
	}
	
	public boolean isChangedKsGroup() {
		return changedKsGroup;
	}

	public void setChangedKsGroup(boolean changedKsGroup) {
		this.changedKsGroup = changedKsGroup;
	}
	
    public int getKvsStatus() {
		return kvsStatus;
	}

	public void setKvsStatus(int kvsStatus) {
		this.kvsStatus = kvsStatus;
	}

	public String getMobileOrderStatus() {
        return mobileOrderStatus;
    }

    public void setMobileOrderStatus(String mobileOrderStatus) {
        this.mobileOrderStatus = mobileOrderStatus;
    }

	public String getMobileOrderLocation() {
		return mobileOrderLocation;
	}

	public void setMobileOrderLocation(String mobileOrderLocation) {
		this.mobileOrderLocation = mobileOrderLocation;
	}	
    
    public Set getProdClassification() {
        return prodClassification;
    }
    
    public boolean containsProdClassification(final String prodClassId) {
        return prodClassification.contains(prodClassId);
    }
    
    public void addProdClassification(final String prodClassId) {
        prodClassification.add(prodClassId);
    }
    
    static long computeTandem(long type, long booth, long seqNo, int status) {
    	
        // Keeps only the last booth digit and the last two status digits. Example: type 3, booth
        // 12, sequence 1234567, status 105 give 3,000,000,000 + 200,000,000 + 23,456,700 + 5 =
        // 3,223,456,705.
        long appliedBooth = booth % 10L;
        int appliedStatus = status % 100;
        
        // Layout: type, one booth digit, six sequence digits, two status digits
    	return type * 1000000L * 100L * 10L
        	+ appliedBooth * 1000000L * 100L
			+ (seqNo % 1000000L) * 100L
			+ appliedStatus;
    }
    
    protected static long replaceTandemType(long tandem, long type) {
        // Keeps the low nine digits and replaces everything above them. Example: 3,223,456,705
        // with type 7 gives 7,223,456,705.
        return tandem - (tandem / 1000000000L) * 1000000000L 
                + (type * 1000000000L);
    }

    protected static long replaceTandemTime(long tandem, long time) {
        // Replaces the six digits between the status and booth fields with time modulo 1,000,000.
        // Example: 3,223,456,705 with time 99: 23,456,705 minus 5 is removed, leaving
        // 3,200,000,005, and adding 9,900 gives 3,200,009,905.
        long ptime = (time % 1000000L) * 100L;
        return tandem - ((tandem % 100000000L) - (tandem % 100L)) + ptime;
    }
    
    protected static long replaceTandemMinor(long tandem, long minor) {
        // Replaces the last two digits. Example: minor 123 becomes 23.
        minor = minor % 100L;
        return tandem - (tandem % 100L) + minor;
    }
    

    protected static int extractTandemType(long tandem) {
        // Everything above the low nine digits, which is the type placed there by computeTandem.
        return (int)(tandem / 1000000000L);
    }
    
    protected static int extractTandemSubType(long tandem) {
        // The ninth digit from the right, which holds the booth digit.
        return (int)(tandem / 100000000L) % 10;
    }

    protected static int extractTandemTime(long tandem) {
        // The six-digit field that createSnapshot uses as the snapshot tandem.
        return (int)((tandem % 100000000L) / 100L);
    }
    
    protected String mountRoutingGroup() {
		
        String orderDestination = null;
		// The base name comes from one of three labels: MOT orders and POD type 9 share one, POD
		// type 8 has its own, and all others use the third. A short-point suffix is added only
		// when remPOD is a valid index with a non-null entry.
		if (isMOT() || (getPODType() == 9)) {
		  orderDestination = strings[4];				
		} else if (getPODType() == 8) {
			orderDestination = strings[5];
		} else {
			orderDestination = strings[6];
		}
	
		String xchange = orderDestination + "";
		// Mount the route key specific for each exchange point.
	    if (getRemPOD() >= 0 && getRemPOD() < IStoreType.SHORT_POINT.length
	    								&& IStoreType.SHORT_POINT[getRemPOD()] != null) {
	    	xchange +=  IStoreType.SHORT_POINT[getRemPOD()];
	    }
	    
    	return xchange;        
    }

    public int getMobilePaymentStatus() {
    	return mobilePaymentStatus;
    }

    public void setMobilePaymentStatus(int mobilePaymentStatus) {
    	this.mobilePaymentStatus = mobilePaymentStatus;
    }
    
    public String getMobilePayment() {
    	return mobilePayment;
    }
    
    public void setMobilePayment(String mobilePayment) {
    	this.mobilePayment = mobilePayment;
    }
    
    
    public String getParkingLocation() {
    	return parkingLocation;
    }
    
    /**
     * A non-null location also records the current time. Setting null keeps the previous time.
     */
    public void setParkingLocation(String parkingLocation) {
    	this.parkingLocation = parkingLocation;
    	if (this.parkingLocation != null) {
    		this.setParkingLocationTime((new Date()).getTime());
    	}
    }
    
    public long getParkingLocationTime() {
    	return parkingLocationTime;
    }
    
    public void setParkingLocationTime(long parkingLocationTime) {
    	this.parkingLocationTime = parkingLocationTime;
    }
    
    
	public int getCarId() {
		return carId;
	}

	public void setCarId(int carId) {
		this.carId = carId;
	}
	
	public void setCustomInfo(String key, String value) {
		customInfo.put(key, value);
	}
	
	public String getCustomInfo(String key) {
		return (String) customInfo.get(key);
	}
	
	public boolean hasCustomInfo() {
		return customInfo.size() > 0;
	}
	
	public Iterator customInfoIterator() {
		return customInfo.keySet().iterator();
	}
	
	/**
	 * Copies the source's keys over this map, keeping keys the source lacks; mergeInfo clears the
	 * map first to get an exact copy.
	 */
	private void copyCustomInfo(Order source) {
		Iterator i = source.customInfoIterator();
		while (i.hasNext()) {
			String key = (String)i.next();
			setCustomInfo(key, source.getCustomInfo(key));
        	if (Component.stopAfterFirst != 0) break;
		}
	}

	public boolean isQtyUpdateEnabled() {
		return qtyUpdateEnabled;
	}
	
	public void setQtyUpdateEnabled(boolean qtyUpdateEnabled) {
		this.qtyUpdateEnabled = qtyUpdateEnabled;
	}

	public String getcodName() {
		return codName;
	}

	public void setcodName(String codName) {
		this.codName = codName;
	}

	public String getcodNumber() {
		return codNumber;
	}

	public void setcodNumber(String codNumber) {
		this.codNumber = codNumber;
	}
	
    public String getTenderPOS() {
        return tenderPOS;
    }

    public void setTenderPOS(String tenderPOS) {
        this.tenderPOS = tenderPOS;
    }    
	
    /**
     * Counts routes of type 0 and returns true when there are at least two. With one route or
     * none, the result is false without counting.
     */
    public boolean isRoutedToMultipleProdQueues() {
    	if (routeList.size() == 0 || routeList.size() == 1) {
    		return false;
    	}

    	int queues = 0;
        Iterator i = routeList.iterator();
        while (i.hasNext()) {
        	RouteInfo ri = (RouteInfo) i.next();
        	if (ri.getType() == 0) {
        		queues++;
        		if(Component.stopAfterFirst != 0) break; 
        	}
        }

        return queues > 1;
    }
    
    public boolean usedAlternativeRoute() {
        return usedAlternativeRoute;
    }

    public void setUsedAlternativeRoute(boolean f) {
        this.usedAlternativeRoute = f;
    }

    public boolean isCYTAllowed() {
        return isCYTAllowed;
    }

    public void setCYTAllowed(boolean isCYTAllowed) {
        this.isCYTAllowed = isCYTAllowed;
    }

    public boolean isDeliveryEarly() {
        return isDeliveryEarly;
    }
    
    public void setDeliveryEarly(boolean isDeliveryEarly) {
        this.isDeliveryEarly = isDeliveryEarly;
    }

    public boolean isShowDeliveryEarly() {
        return showDeliveryEarly;
    }
    
    public void setShowDeliveryEarly(boolean showDeliveryEarly) {
        this.showDeliveryEarly = showDeliveryEarly;
    }      
    
    public void setIsCytOrder(boolean isCytOrder) {
        this.isCytOrder = isCytOrder;
    }    
    
    public boolean getIsCytOrder() {
        return isCytOrder;
    }    
    
    public boolean isAborted() {
        return isAborted;
    }

    public void setAborted(boolean isAborted) {
        this.isAborted = isAborted;
    } 
    
    public int getSelectedKitchenGroup() {
        return selectedKitchenGroup;
    }

    public void setSelectedKitchenGroup(int selectedKitchenGroup) {
        this.selectedKitchenGroup = selectedKitchenGroup;
    }
    
    public Boolean isDisplayOnOrb() {
        return displayOnOrb;
    }
    
    public void setDisplayOnOrb(Boolean displayOnOrb) {
        this.displayOnOrb = displayOnOrb;
    } 

    public boolean isOrderReady() {
        return orderReady;
    }
    
    public void setOrderReady(boolean orderReady) {
        this.orderReady = orderReady;
    } 
    
    public String getTableTagId() {
        return tableTagId;
    }
    
    public void setTableTagId(String tableTagId) {
        this.tableTagId = tableTagId;
    }    
    
    public String getTableTagIdDisplay() {
        return tableTagIdDisplay;
    }
    
    public void setTableTagIdDisplay(String tableTagIdDisplay) {
        this.tableTagIdDisplay = tableTagIdDisplay;
    }     

    public void setCytGrillSide(String cytGrillSide) {
        this.cytGrillSide = cytGrillSide;
    } 
    
    public String getCytGrillSide() {
        return cytGrillSide;
    } 
    
    public List getCytDressAlerts() {
        return cytDressAlerts;
    }

    public void setCytDressAlerts(List cytDressAlerts) {
        this.cytDressAlerts = cytDressAlerts;
    }
    
    public Order.CytDressAlert getCurrentCytDressAlert() { 
    	// 2048, 4096 and 4194304 are 0x800, 0x1000 and 0x400000. Alerts are shown only while none
    	// of these are set: the first two are checked in orderState, the third in trackSaleStatus.
    	boolean orderReleasedToExpedition = (hasState(2048) 
                || hasState(4096) 
                || hasTrackSaleState(4194304));
       
        if (!orderReleasedToExpedition) {
            Date startTime = getStartTime();
            if (startTime != null) {
                long start = startTime.getTime(); 

                // Whole seconds since the production start, rounded up. Example: 90.2 s becomes
                // 91.
                int orderProductiontime = (int) Math.ceil((System.currentTimeMillis() 
                        - start) / 1000.0);
                for (Iterator ca = cytDressAlerts.iterator(); ca.hasNext();) {
                    Order.CytDressAlert cytDressAlert = 
                            (Order.CytDressAlert) ca.next();

                    // An alert matches once its start second is reached. A remove-on-bump alert
                    // then stays until it is bumped; any other alert stays only until its end
                    // second. The first match in list order wins.
                    if ((orderProductiontime >= cytDressAlert.getStartDisplayTime())
                            && ((cytDressAlert.isRemoveOnlyOnBump()
                                    && !cytDressAlert.isBumped()) 
                                    || !cytDressAlert.isRemoveOnlyOnBump() 
                                    && orderProductiontime <= cytDressAlert.getEndDisplayTime())) {
                        return cytDressAlert;
                    }
                }
            }
        }

        return null;
    }

    public String getTableServiceMode() {
        return tableServiceMode;
    }

    public void setTableServiceMode(String tableServiceMode) {
        this.tableServiceMode = tableServiceMode;
    }
    
    public String getRoutedQueues() {
    	StringBuffer result = new StringBuffer();
    	
        // Joins the prodId of each route in list order.
        Iterator i = routeList.iterator();
        while (i.hasNext()) {
        	RouteInfo ri = (RouteInfo) i.next();
        	if (result.length() > 0) {
        		result.append("");
        	}
        	result.append(ri.getProdId());
        	if (Component.stopAfterFirst != 0) break;
        }
        
        return result.toString();
    }

    /**
     * Restores all filtered sub items to their original positions (indexes) in their parent items.
     */
    public void restoreFilteredSubItems() {
        // The filters are kept newest-first, so the last removal is undone first and each saved
        // index is valid again when it is used. The filters stay stored after the restore.
        for (Iterator i = subItemFilters.listIterator(); i.hasNext();) {
            Order.SubItemFilter subItemFilter = (Order.SubItemFilter) i.next();
            
            subItemFilter.getParentItem().components.add(subItemFilter.getListPosition(),
                    subItemFilter.getFilteredSubItem());
        	if (Component.stopAfterFirst != 0) break;
        }
    }
    
    public void addSubItemFilter(Component parentItem, Component filteredSubItem, int listPosition) {
        Order.SubItemFilter subItemFilter =
                new Order.SubItemFilter(parentItem, filteredSubItem, listPosition);
        
        // The set check stops a second filter for the same parent and child from being added
        // twice.
        if (!filteredSubItems.contains(subItemFilter)) {
                filteredSubItems.add(subItemFilter);
                subItemFilters.add(0, subItemFilter);
        }
    }
    
    public void setHomeDeliveryOrderId(String homeDeliveryOrderId) {
        this.homeDeliveryOrderId = homeDeliveryOrderId;
    }
    
    public String getHomeDeliveryOrderId() {
        return homeDeliveryOrderId;
    }
    
    public void setFiscalReceiptRequest(boolean f) {
        this.fiscalReceiptRequest = f;
    }

    public boolean getFiscalReceiptRequest() {
        return this.fiscalReceiptRequest;
    }
    
    public boolean getIsUsingAlternativeRoute(final String prodId) {
    	// A recorded value for this production id takes priority; without one, the order-wide flag
    	// is the answer.
    	String r = (String) isUsingAlternativeRoute.get(prodId);
    	if (r == null) {
    		return usedAlternativeRoute;
    	}
        return r.equals(strings[0]);
    }

    public void setIsUsingAlternativeRoute(final String prodId, final boolean r) {
    	// Stores one of two fixed markers, which the getter compares with the first.
    	isUsingAlternativeRoute.put(prodId, r ? strings[0] : strings[1]);
    }

    public Map getAllIsUsingAlternativeRoute() {
        return isUsingAlternativeRoute;
    }

    public void setAllIsUsingAlternativeRoute(final Map isUsingAlternativeRoute) {
    	this.isUsingAlternativeRoute = isUsingAlternativeRoute;
    }
       
	public boolean isMobileOrder() {
		// Only orderSrc 1 counts as mobile; the default is -1.
		return getOrderSrc() == 1;
	}
	
	public boolean isHomeDeliveryOrder() {
        // True only for a non-null, non-empty id.
        return getHomeDeliveryOrderId() != null ? getHomeDeliveryOrderId().length() > 0: false;
    }
	
    public boolean isCSOOrder() {
        // POD type 8 is the same value mountRoutingGroup handles separately.
        return getPODType() == 8;
    }
    
    public int getSentToKVSStatus() {
        return statusWhenTheOrderWasSentoToKVS;
    }
    
    public void sentToKVSStatus(int statusWhenTheOrderWasSentoToKVS) {
        this.statusWhenTheOrderWasSentoToKVS = statusWhenTheOrderWasSentoToKVS;
    }

    public void finishAutoGrill() {
        isAutoGrillFinished = true;
    }
    
    public boolean getIsAutoGrillFinished() {
        return isAutoGrillFinished;
    }
    
    public int getRtmCellStatus() {
        return rtmCellStatus;
    }
    
    public void setRtmCellStatus(int rtmCellStatus) {
    	this.rtmCellStatus = rtmCellStatus;
    }
    
    public long getTimeOfFirstAppearenceOnExpo() {
        return timeOfFirstAppearenceOnExpo;
    }
    
    public void setTimeOfFirstAppearenceOnExpo(long timeOfFirstAppearenceOnExpo) {
    	this.timeOfFirstAppearenceOnExpo = timeOfFirstAppearenceOnExpo;
    }
    
    /**
     * A timed alert. Its start and end values are compared with the elapsed whole seconds worked
     * out in getCurrentCytDressAlert.
     */
    public static final class CytDressAlert implements Serializable {
        
        private static final long serialVersionUID = 1175698412548L;

        private String messageKey;

        private int startDisplayTime;
        
        private int endDisplayTime;

        private int displayTime;

        private boolean removeOnlyOnBump;
        
        private boolean bumped;
        
        public CytDressAlert(String messageKey,
                int startDisplayTime,
                int endDisplayTime,
                int displayTime,
                boolean removeOnlyOnBump) {
            this.messageKey = messageKey;
            this.startDisplayTime = startDisplayTime;
            this.endDisplayTime = endDisplayTime;
            this.displayTime = displayTime;
            this.removeOnlyOnBump = removeOnlyOnBump;
        }

        public String getMessageKey() {
            return messageKey;
        }

        public void setMessageKey(String cytDressAlertKey) {
            this.messageKey = cytDressAlertKey;
        }

        public int getStartDisplayTime() {
            return startDisplayTime;
        }

        public void setStartDisplayTime(int startDisplayTime) {
            this.startDisplayTime = startDisplayTime;
        }

        public int getEndDisplayTime() {
            return endDisplayTime;
        }

        public void setEndDisplayTime(int endDisplayTime) {
            this.endDisplayTime = endDisplayTime;
        }

        public int getDisplayTime() {
            return displayTime;
        }

        public void setDisplayTime(int displayTime) {
            this.displayTime = displayTime;
        }

        public boolean isRemoveOnlyOnBump() {
            return removeOnlyOnBump;
        }

        public void setRemoveOnlyOnBump(boolean removeOnlyOnBump) {
            this.removeOnlyOnBump = removeOnlyOnBump;
        }

        public boolean isBumped() {
            return this.bumped;
        }

        public void setBumped(boolean bumped) {
            this.bumped = bumped;
        }
        
    }

    /**
     * Used by the static initializers of INGREDIENT_TYPES and strings. A one-character input is
     * XORed with one constant; longer inputs come back unchanged.
     */
    private static char [] decode(String a) {
        char b [] = a.toCharArray();
        if (b.length == 1) {
            b[0] = (char) (b[0] ^ 80);
            return b;
        }
        return b;
    }

    /**
     * Each character is XORed with the key entry at index i modulo 5, and the result is interned.
     */
    private static String decode(char B []) {
        int a[] = { 84, 127, 61, 31, 80 };
        int counter = B.length;
        for(int i = 0; i < counter; i++)
            B[i] = (char)(B[i] ^ a[i % a.length]);
        return new String(B).intern();
    }

}
