/*
 * Holds a point-in-time view of an order's production work, keyed by a string and stamped with a
 * start time. update(Order) rebuilds the item list by walking the order's component tree. It
 * clones only the components that still need producing or that carry voids, and rewrites each
 * clone's quantities to the outstanding amount. The newSnapshot flag, cleared by setModified,
 * decides whether components with nothing left to produce are skipped outright. Void-only entries
 * can therefore appear only after setModified. Status integers are bit fields merged with OR and
 * masks, and toString labels its output with strings decoded once in the static initializer.
 */
package com.selsavia.newprod.core;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Snapshot
implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final transient Log LOG;
    /**
     * Bit field; updateProductionState replaces only the bits under its mask and leaves the rest
     * as set by setState.
     */
    private int state;
    private int trackSaleStatus;
    private long tandem;
    private final String key;
    /**
     * Raw list of Order.Component; update(Order) clears and refills this same list object rather
     * than replacing it.
     */
    private List items = new ArrayList();
    private Date snapshotStartTime;
    /**
     * True until setModified; while true, update skips every component whose quantity to produce
     * is zero, so the void branches in update cannot be reached.
     */
    private boolean newSnapshot = true;
    private int subOrderId;
    private boolean isDeliverEarly;
    private boolean showDeliverEarly;
    private boolean orderReady;
    private int cytArea;
    private String tableTagIdDisplay;
    private String cytGrillSide;
    private Boolean displayOnOrb;
    private ProductionCmd.TimeEvent startProductionEvent;
    private List cytDressAlerts = new LinkedList();
    private Map localGrillList = new TreeMap();
    private boolean isAborted;
    private String tableServiceMode = null;
    /**
     * Flag bits OR-ed in by updateHideMobileDT and reset to zero only by cleanHideMobileDT.
     */
    private int hideMobileDT = 0;
    static Class snapshotClass;
    private static String[] encodedStrings;

    public Snapshot(String key) {
        this.key = key;
        this.snapshotStartTime = new Date();
    }

    public Snapshot(String key, Date snapshotStartTime) {
        this.key = key;
        this.snapshotStartTime = snapshotStartTime;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTandem() {
        return this.tandem;
    }

    public void setTandem(long tandem) {
        this.tandem = tandem;
    }

    public String getKey() {
        return this.key;
    }

    public List getItems() {
        return this.items;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public boolean hasItems() {
        return this.items.size() > 0;
    }

    /**
     * Linear scan of the top-level items only, returning the first whose code matches; nested
     * components are not searched, and null means no match.
     */
    public Order.Component getItem(int code) {
        for (Order.Component component : (List<Order.Component>) this.items) {
            if (component.getCode() != code) continue;
            return component;
        }
        return null;
    }

    /**
     * Clearing first means a component that no longer qualifies also disappears from the snapshot;
     * the list instance is kept, so callers already holding getItems() see the rebuilt contents.
     */
    public void update(Order order) {
        this.items.clear();
        this.update(order.getItems(), this.items);
    }

    /**
     * Recursive walk where each kept clone gets its qualifying children appended to its own
     * component list, so the output mirrors the order's tree; a skipped parent drops its whole
     * subtree.
     */
    public void update(List orderItems, List itemList) {
        Order.Component currentOrderItem;
        int currentCount;
        List<Order.Component> list = orderItems;
        List currentItems = itemList;
        Iterator it = list.iterator();
        do {
            if (!it.hasNext()) {
                return;
            }
            Order.Component orderItem = (Order.Component)it.next();
            currentCount = orderItem.calculateQtyToProduce();
            if (currentCount == 0 && this.newSnapshot) continue;
            currentOrderItem = null;
            // Outstanding work, meaning a positive count or a negative one while grilling is under
            // way, becomes the clone's quantity with progress counters zeroed; e.g. count 2 gives
            // qty 2, produced 0, initiated 0 and voided 0. A negative count without grill in
            // progress matches no branch and is dropped.
            if (currentCount > 0 || currentCount < 0 && orderItem.isGrillInProgress()) {
                currentOrderItem = orderItem.clone(false);
                this.adjustQuantities(currentCount, currentOrderItem, false);
            } else if (currentCount == 0 && orderItem.getQtyVoided() == orderItem.getQty() && orderItem.getQtyVoided() > orderItem.getQtyInitiated()) {
                currentOrderItem = orderItem.clone(false);
            } else if (currentCount == 0 && orderItem.getQtyVoided() > 0 && orderItem.getQty() > orderItem.getQtyVoided() && orderItem.getQty() > orderItem.getQtyInitiated()) {
                currentOrderItem = orderItem.clone(false);
                this.adjustQuantities(orderItem.getQtyVoided(), currentOrderItem, true);
            }
            if (currentOrderItem == null) continue;
            currentItems.add(currentOrderItem);
            this.update(orderItem.getComponents(), currentOrderItem.getComponents());
        } while (true);
    }

    /**
     * Rewrites a clone so it describes just qty units with no production progress; forVoid marks
     * all of those units voided.
     */
    private void adjustQuantities(int qty, Order.Component item, boolean forVoid) {
        item.setQty(qty);
        item.setQtyProduced(0);
        item.setQtyInitiated(0);
        item.setQtyVoided(forVoid ? qty : 0);
    }

    public Date getSnapshotStartTime() {
        return this.snapshotStartTime;
    }

    public boolean isNew() {
        return this.newSnapshot;
    }

    public void setModified() {
        this.newSnapshot = false;
    }

    public int getSubOrderId() {
        return this.subOrderId;
    }

    public void setSubOrderId(int subOrderId) {
        this.subOrderId = subOrderId;
    }

    public int getTrackSaleStatus() {
        return this.trackSaleStatus;
    }

    public void setTrackSaleStatus(int trackSaleStatus) {
        this.trackSaleStatus = trackSaleStatus;
    }

    // Copies the production bits (mask 0x7f8600) into the tracked status and replaces them in the state.
    public void updateProductionState(int trackSaleStatus) {
        int valFromParam = trackSaleStatus & 8357376;
        // trackSaleStatus only ever gains bits here, while state loses the masked bits absent from
        // the argument; e.g. state 0x201 with argument 0x400 gives state 0x401, and
        // trackSaleStatus keeps its old bits plus 0x400.
        this.trackSaleStatus |= valFromParam;
        trackSaleStatus = this.state;
        this.state = trackSaleStatus & -8357377 | valFromParam;
    }

    public boolean isDeliverEarly() {
        return this.isDeliverEarly;
    }

    public void setDeliverEarly(boolean isDeliverEarly) {
        this.isDeliverEarly = isDeliverEarly;
    }

    public boolean isShowDeliverEarly() {
        return this.showDeliverEarly;
    }

    public void setShowDeliverEarly(boolean showDeliverEarly) {
        this.showDeliverEarly = showDeliverEarly;
    }

    public boolean isOrderReady() {
        return this.orderReady;
    }

    public void setOrderReady(boolean orderReady) {
        this.orderReady = orderReady;
    }

    public int getCytArea() {
        return this.cytArea;
    }

    public void setCytArea(int cytArea) {
        this.cytArea = cytArea;
    }

    public String getTableTagIdDisplay() {
        return this.tableTagIdDisplay;
    }

    public void setTableTagIdDisplay(String tableTagIdDisplay) {
        this.tableTagIdDisplay = tableTagIdDisplay;
    }

    public String getCytGrillSide() {
        return this.cytGrillSide;
    }

    public void setCytGrillSide(String cytGrillSide) {
        this.cytGrillSide = cytGrillSide;
    }

    /**
     * Returns the wrapper type, so null means the value was never set.
     */
    public Boolean isDisplayOnOrb() {
        return this.displayOnOrb;
    }

    public void setDisplayOnOrb(Boolean displayOnOrb) {
        this.displayOnOrb = displayOnOrb;
    }

    /**
     * Records the start only on the first call; later calls keep the original timestamp unless
     * setStartProductionEvent replaces or clears it.
     */
    public void markProductionStartTime() {
        if (this.startProductionEvent == null) {
            this.startProductionEvent = new ProductionCmd.TimeEvent(0, new Date());
        }
    }

    public ProductionCmd.TimeEvent getStartProductionEvent() {
        return this.startProductionEvent;
    }

    public void setStartProductionEvent(ProductionCmd.TimeEvent startProductionEvent) {
        this.startProductionEvent = startProductionEvent;
    }

    public List getCytDressAlerts() {
        return this.cytDressAlerts;
    }

    public void setCytDressAlerts(List cytDressAlerts) {
        this.cytDressAlerts = cytDressAlerts;
    }

    public Map getLocalGrillList() {
        return this.localGrillList;
    }

    public void setLocalGrillList(Map localGrillList) {
        this.localGrillList = localGrillList;
    }

    public boolean isAborted() {
        return this.isAborted;
    }

    public void setAborted(boolean aborted) {
        this.isAborted = aborted;
    }

    public String getTableServiceMode() {
        return this.tableServiceMode;
    }

    public void setTableServiceMode(String tableServiceMode) {
        this.tableServiceMode = tableServiceMode;
    }

    /**
     * Labels come from the decoded encodedStrings table by index. An empty item list adds the text
     * at index 4, and otherwise each component's own string follows on a new line.
     */
    public String toString() {
        List<Order.Component> list = this.items;
        StringBuffer buffer = new StringBuffer();
        buffer.append(encodedStrings[3]).append(this.key);
        buffer.append(encodedStrings[1]).append(this.state);
        buffer.append(encodedStrings[2]).append(this.tandem);
        buffer.append(encodedStrings[0]);
        if (list.isEmpty()) {
            buffer.append(encodedStrings[4]);
        }
        for (Order.Component writeComponent : list) {
            buffer.append("\n");
            buffer.append(writeComponent);
        }
        return buffer.toString();
    }

    /**
     * ORs bits in, so repeated calls accumulate and can never clear a bit.
     */
    public void updateHideMobileDT(int value) {
        this.hideMobileDT |= value;
    }

    public boolean hasHideMobileDTStatus(int description) {
        return (this.hideMobileDT & description) != 0;
    }

    public int getHideMobileDTStatus() {
        return this.hideMobileDT;
    }

    public void cleanHideMobileDT() {
        this.hideMobileDT = 0;
    }

    /**
     * Turns the checked lookup failure into an Error, which surfaces as a failed class
     * initialization when called from the static block.
     */
    static Class classFor(String className) {
        Class clazz;
        try {
            clazz = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
        return clazz;
    }

    /**
     * Only single-character input is pre-XORed with 25; longer strings pass through unchanged to
     * fromXorChars.
     */
    private static char[] toXorChars(String string) {
        char[] input = string.toCharArray();
        if (input.length == 1) {
            input[0] = (char)(25 ^ input[0]);
        }
        return input;
    }

    // Decodes a string by XOR-ing each char with a repeating five-value key.
    private static String fromXorChars(char[] xoredInput) {
        int[] xorMask = new int[]{97, 64, 121, 113, 25};
        for (int index = 0; index < xoredInput.length; ++index) {
            xoredInput[index] = (char)(xoredInput[index] ^ xorMask[index % xorMask.length]);
        }
        // intern() makes each decoded label the JVM's canonical String instance for that text.
        return new String(xoredInput).intern();
    }

    static {
        // Runs once at class load; toString relies on this table holding at least five entries.
        Snapshot.encodedStrings = new String[]{Snapshot.fromXorChars(Snapshot.toXorChars("")), Snapshot.fromXorChars(Snapshot.toXorChars("")), Snapshot.fromXorChars(Snapshot.toXorChars("")), Snapshot.fromXorChars(Snapshot.toXorChars("")), Snapshot.fromXorChars(Snapshot.toXorChars(""))};
        // snapshotClass caches the class resolved by name, so the lookup runs only while it is
        // still null.
        LOG = LogFactory.getLog(snapshotClass == null ? (Snapshot.snapshotClass = Snapshot.classFor(Snapshot.fromXorChars(Snapshot.toXorChars("")))) : snapshotClass);
    }
}
