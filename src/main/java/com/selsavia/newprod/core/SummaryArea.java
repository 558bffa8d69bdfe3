/*
 * Keeps a running per-product quantity total over the orders seen on a set of monitored queues,
 * and pushes that total to auxiliary KVS displays as one production command. startNode builds the
 * summary command, with one item per product flagged for the summary, and creates a display for
 * each member of a used service. It then registers this node as an area and as a listener on the
 * configured queue ids. processCmd splits commands addressed to this queue (recall, pass-through)
 * from routed commands, which add or subtract each order's contribution. itemsMap remembers what
 * each order added, so an update or removal subtracts exactly that amount. Changes to the two maps
 * happen under lock, and every change is followed by a resend of the summary.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Configuration;
import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.newprod.persistence.IPersistenceRead;
import com.selsavia.newprod.persistence.QueueInfo;
import com.selsavia.newprod.statistic.ProductionStatistic;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SummaryArea implements IProductionArea, IQueueNode {

    private static final Log LOG = LogFactory.getLog(SummaryArea.class);

    /**
     * Area code handed to createAuxiliaryKVS for every summary display.
     */
    private final static int SUMMARY_AUX_AREA = 2;

    /**
     * Assigned in startNode; getServiceId, getParameter and the config reads all go through it, so
     * startNode must run before anything else.
     */
    private QueueService service;

    /**
     * KVSDisplay instances, one per member of the used service; refilled by loadKvsList.
     */
    private final List kvsList = new LinkedList();

    /**
     * The one command sent to every display. Its Order holds the same Order.Item objects that
     * summaryMap points to, so updating a map entry changes what the next sendToKvs carries.
     */
    private ProductionCmd summaryCmd;

    /**
     * Product code (Integer) to the Order.Item inside summaryCmd's order; products without an
     * entry are ignored by applyComponent.
     */
    private final Map summaryMap = new HashMap();

    /**
     * Order sequence number (Integer) to the list of components that order added to the summary,
     * kept so the same amounts can be subtracted later.
     */
    private final Map itemsMap = new HashMap();

    /**
     * Queue ids read from a comma-separated parameter; they are the listener sources and the
     * queues rebuildFromStorage scans.
     */
    private String[] auxQueueIds;

    /**
     * Monitor for changes to summaryMap and itemsMap. sendToKvs uses the instance monitor instead.
     */
    private Object lock = new Object();

    /**
     * Separate per-product items with the same codes as summaryMap, used only by verifyTotals to
     * recompute expected totals.
     */
    private Map expectedItems = new HashMap();

    /**
     * Set by startNode from a parameter; turns on logCmd output and the verifyTotals check after
     * each command.
     */
    private boolean debug = false;

    /**
     * Row of OPTIONS picked by readOptionIndex and used by checkOption; stays 0 when no row
     * matches.
     */
    private int optionIndex;

    /**
     * String table filled at class load through decode(toChars(...)); config sections, keys and
     * log text are taken from it by index.
     */
    private static String[] STRINGS = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    /**
     * Sets service first because both helpers call getServiceId. Registration and listener setup
     * come after the summary and displays exist. Always returns true.
     */
    public boolean startNode(QueueService qservice) {
        this.service = qservice;
        initSummaryCmd();
        loadKvsList();

        ProductionProcessor.getInstance().registerProductionArea(this);

        // A null split result registers no listeners. rebuildFromStorage iterates auxQueueIds
        // directly.
        auxQueueIds = StringHelper.splitOnChar(
                service.getConfig().getParameter(STRINGS[9],
                        STRINGS[10], null), ',');
        if (auxQueueIds != null) {
            for (int index = 0; index < auxQueueIds.length; index++) {
                ProductionProcessor.getInstance()
                    .addProductionListener(auxQueueIds[index], this);
            }
        }

        // Debug is enabled only when the parameter is present and equals STRINGS[6]; an absent
        // parameter leaves it false.
        if (service.getConfig().getParameter(
                STRINGS[8], STRINGS[7]) != null
                && STRINGS[6].equals(service.getConfig().getParameter(
                        STRINGS[8], STRINGS[7]))) {
            debug = true;
        }

        readOptionIndex();
        return true;
    }


    /**
     * Builds summaryCmd with a zeroed order for this store, plus one zero-quantity item per
     * product that has status code 1 and is shown on the summary. Integer.parseInt throws if the
     * store id is not numeric.
     */
    private void initSummaryCmd() {
        final int storeId =
                Integer.parseInt(StoreDB.getInstance().getStoreProfile()
                        .getStoreDetails().getStoreId());
        // Boolean.valueOf yields true only for "true" in any case, so any other configured value
        // leaves display order unset.
        final boolean displayOrder =
                Boolean.valueOf(StoreDB.getInstance().getConfiguration()
                        .getParameter(STRINGS[11],
                                STRINGS[12], STRINGS[13]))
                        .booleanValue();

        final ProductionCmd.Header header =
                new ProductionCmd.Header(1,
                        1, getServiceId(),
                        getServiceId(), new Date(), 0, new Date());
        final Order order =
                new Order(storeId, 0, 0, 0, 0, 0, 0, 0, false, SystemHelper.ZERO,
                        SystemHelper.ZERO, 0);
        summaryCmd = new ProductionCmd(header, order, null);

        summaryMap.clear();
        for (final Iterator iter =
                ProductDb.getInstance().getProduct().values().iterator(); iter
                .hasNext();) {
            final IProduct product = (IProduct) iter.next();
            try {
                if (product.getStatusCode() == 1 && product.getProduction().getKVSdisplay().getShowOnSummary()) {
                    // Products are keyed by their product code in both summaryMap and
                    // expectedItems.
                    final Integer integer = new Integer(product.getProductCode());

                    Order.Item item =
                            new Order.Item(integer
                                    .intValue(), 0, SystemHelper.ZERO, SystemHelper.ZERO, 0, new int[0], 0,
                                    false, 0, false);

                    if(displayOrder) {
                        item.setDisplayOrder(product.getDisplayOrder());
                    }
                    // The same item instance goes into the order and into summaryMap, which is
                    // what lets applyComponent change the sent command in place.
                    order.addItem(item);

                    summaryMap.put(
                            new Integer(product.getProductCode()), item);

                    // A distinct instance, so verifyTotals can reset and recount it without
                    // disturbing the summary that is sent.
                    expectedItems.put(
                            new Integer(product.getProductCode()),
                            new Order.Item(integer.intValue(), 0, SystemHelper.ZERO, SystemHelper.ZERO, 0, new int[0], 0,
                                    false, 0, false));
                }
            } catch (Exception e) {
                // Any exception while reading a product's status or production settings leaves
                // that product out of the summary, without logging.
                continue;
            }
        }

    }

    /**
     * Returns null when the service has no configuration; otherwise the configuration decides how
     * defVal applies.
     */
    public String getParameter(String key, String defVal) {
        final Configuration config = service.getConfig();
        if (config == null) {
            return null;
        }
        return config.getParameter(key, defVal);
    }


    /**
     * Creates one auxiliary display per member of the used service, each with its own
     * SummaryFilter. Nothing is created when there are no used services, or when the service or
     * its member list is missing.
     */
    private void loadKvsList() {
        kvsList.clear();

        if(getUsedServices() != null) {
            final IProductionInterface kvsInterface =
                    IProductionInterface.Instance.getInterface(STRINGS[14]);

            final UsedService kvsService =
                    getUsedServices().getUsedService(STRINGS[15]);
            if (kvsService != null && kvsService.getMember() != null) {
                for (final Iterator iter =
                        kvsService.getMember().iterator(); iter.hasNext();) {
                    final Member member = (Member) iter.next();
                    final KVSDisplay display =
                            kvsInterface.createAuxiliaryKVS(
                                    SUMMARY_AUX_AREA, getServiceId(), member
                                        .getKey(STRINGS[15]), false, new SummaryFilter());
                    kvsList.add(display);
                }
            }
        }
    }

    /**
     * Picks the first OPTIONS row whose first entry equals the configured value. If no row
     * matches, optionIndex keeps its previous value.
     */
    private void readOptionIndex() {
        final String value =
                service.getConfig().getParameter(STRINGS[1],
                        STRINGS[0], STRINGS[2]);
        for (int index = 0; index < OPTIONS.length; index++) {
            if (value.equals(OPTIONS[index][0])) {
                optionIndex = index;
                break;
            }
        }
    }

    public void setFilter(ProductionFilter filter)
    {
        //unused
    }

    public void endNode() {
        // do nothing
    }

    /**
     * Decides by destination: this queue's own id means a direct command, anything else is treated
     * as routed from a monitored queue. Logging runs last so verifyTotals sees the updated totals.
     */
    public void processCmd(ProductionCmd cmd) throws RecoverableException {
        // commands addressed to this queue are handled directly,
        // all others are routed from the monitored queues
        if (getServiceId().equals(cmd.getHeader().getDestination())) {
            handleCommand(cmd);
        }
        else {
           try {
               routeCmd(cmd);
           }
           catch (ClassCastException ce) {
               // A ClassCastException from routing is logged with the service id and destination.
               // The command is then dropped, but logCmd still runs.
               LOG.warn(STRINGS[4]+getServiceId()+STRINGS[3]+cmd.getHeader().getDestination(), ce);
           }
        }
        logCmd(cmd);
    }


    /**
     * Process commands addressed to this queue
     */
    private void handleCommand(ProductionCmd cmd) throws RecoverableException {

        // 17 rebuilds all totals from persistence and resends them. 20 forwards the received
        // command to every display before resending the summary. Other commands are ignored.
        switch (cmd.getHeader().getCommand()) {
        case 17:
            // recall entire summary
            synchronized(lock) {
                // The rebuild runs under lock; the send that follows takes the instance monitor
                // instead.
                rebuildFromStorage();
            }
            sendToKvs();
            break;

        case 20:
            sendToDisplays(cmd);
            sendToKvs();
            break;

        default:
        }
    }

    /**
     * Sends the incoming command unchanged to each display, in list order.
     */
    private void sendToDisplays(ProductionCmd cmd) {
        for (final Iterator iter =
                kvsList.iterator(); iter.hasNext();) {
            final KVSDisplay display = (KVSDisplay) iter.next();
            display.send(cmd);
        }
    }

    /**
     * Process commands routed from the monitored queues
     */
    private void routeCmd(ProductionCmd cmd) {

        // Order-changing commands update the summary; 12 and 23 remove orders by sequence number;
        // 39 removes conditionally. Each branch ends with a resend.
        switch (cmd.getHeader().getCommand()) {

        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 99:
            // Add to the summary and send to the kvs displays unless the destination area holds the order.
            final ProductionArea destArea =
                    (ProductionArea)ProductionProcessor.getInstance()
                        .getArea(cmd.getHeader().getDestination());
            // With no destination area the order is always counted. Otherwise it is counted only
            // when that area can push the command away.
            if (destArea == null || destArea.canPushAway(cmd)) {
                synchronized(lock) {
                    addOrderToSummary(cmd);
                }
                sendToKvs();
            }
            break;

        case 12:
            synchronized(lock) {
                removeOrderItems(cmd);
            }
            sendToKvs();
            break;

        // 23 carries a list of sequence numbers in a parameter rather than using the command's
        // order.
        case 23:
            synchronized(lock) {
                removeItemsFromParam(cmd);
            }
            sendToKvs();
            break;

        // Removes the order only when the parameter equals STRINGS[6], but resends the summary in
        // every case. Here the send happens while lock is held.
        case 39:
            synchronized(lock) {
                String orderSeqNo = (String)cmd.getParameter(STRINGS[20]);
                if(orderSeqNo != null && STRINGS[6].equals(orderSeqNo)) {
                    removeOrderItems(cmd);
                }
                sendToKvs();
            }
            break;

        default:
        }
    }

    /**
     * True when the selected option's status is 0. True when the order state is at least that
     * status, except status 16 against state 64. True when ignoreRevoke is set and the track-sale
     * status shares a bit with status. A null order gives false. Example: status 16 with state 32
     * is true; state 64 is false unless the revoke clause holds.
     */
    private static boolean checkOption(int index, ProductionCmd cmd) {
        if (cmd.getOrder() != null) {
            final int status =
                    ((Integer)OPTIONS[index][1]).intValue();
            final boolean ignoreRevoke =
                    ((Boolean)OPTIONS[index][2]).booleanValue();
            final int orderStatus = cmd.getOrder().getOrderState();
            if (status == 0
                || (orderStatus >= status
                    && (status != 16
                        || orderStatus != 64))
                || (ignoreRevoke && (cmd.getOrder().getTrackSaleStatus() & status) != 0)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stamps the current business day on the header before every send, so displays always get the
     * processor's current day.
     */
    private synchronized void sendToKvs() {
        summaryCmd.getHeader().setBusinessDay(ProductionProcessor.getInstance().getBusinessDay());
        for (final Iterator iter =
                kvsList.iterator(); iter.hasNext();) {
            final KVSDisplay display = (KVSDisplay) iter.next();
            display.send(summaryCmd);
        }
    }

    /**
     * Removes by the sequence number of the command's order.
     */
    private void removeOrderItems(ProductionCmd cmd) {
        removeItemsForSeq(cmd.getOrder().getSeqNo());
    }

    /**
     * Splits the parameter on '|'. "12|15" removes orders 12 and 15; unknown numbers do nothing.
     * Integer.parseInt throws on a non-numeric entry, and entries after it are not processed.
     */
    private void removeItemsFromParam(ProductionCmd cmd) {
        String seqList =
                (String)cmd.getParameter(STRINGS[21]);
        String[]seqs = StringHelper.splitOnChar(seqList, '|');
        if(seqs != null) {
            for(int index=0; index<seqs.length; index++) {
                removeItemsForSeq(Integer.parseInt(seqs[index]));
            }
        }

    }

    /**
     * Removing the entry before subtracting makes a second call for the same number a no-op, so
     * nothing is subtracted twice.
     */
    private void removeItemsForSeq(int seqNo) {
        List items =
            (List)itemsMap.remove(new Integer(seqNo));
        if (items != null) {
            for(final Iterator i=items.iterator(); i.hasNext();) {
                applyComponent((Order.Component)i.next(), false);
            }
        }
    }

    /**
     * Clears every total, then replays stored and routed commands for each monitored queue.
     * Entries with status 1024 are skipped, which matches the 1024 state that addOrderToSummary
     * ignores.
     */
    private void rebuildFromStorage() throws RecoverableException
    {
       IPersistenceRead reader = ProductionProcessor.getInstance().getPersistenceReader();
       for(final Iterator iter=summaryMap.values().iterator(); iter.hasNext();) {
           Order.Component comp =
                   (Order.Component)iter.next();
           // updateQty is applied as a delta, so adding the negated value brings each total to
           // zero. Example: qty 5 plus -5 gives 0, and the CYT total is cleared the same way.
           comp.updateQty(comp.getQty()*-1);
           comp.updateSummaryCytQty(comp.getSummaryCytQty()*-1);
       }
       // Cleared after zeroing so the replay below starts every order fresh.
       itemsMap.clear();

       for(int index=0; index < auxQueueIds.length; index++) {
           String queueId = auxQueueIds[index];
           QueueInfo[] infos = reader.retrieveInfoExceptStatus(queueId, 1024);
           for(int storageIndex=0; storageIndex<infos.length; storageIndex++) {
               addOrderToSummary(reader.retrieveStoredCmd(infos[storageIndex].getSeqNo()));
           }

           infos = reader.retrieveRoutedInfoExceptStatus(queueId, 1024);
           for(int storageIndex=0; storageIndex<infos.length; storageIndex++) {
               addOrderToSummary(reader.retrieveRoutedCmd(infos[storageIndex].getSeqNo(), queueId));
           }
       }
    }

    /**
     * Filters in order: the option check, which also rejects a null order; states 6144, which
     * remove the order; transaction kinds 1 and 2; and state 1024. Whatever passes replaces that
     * order's previous contribution.
     */
    private void addOrderToSummary(ProductionCmd cmd) {
        final Order order = cmd.getOrder();

        if (!checkOption(optionIndex, cmd))
            return;

        if (order.hasState(6144)) {
            removeOrderItems(cmd);
            return;
        }

        if (order.getTransactionKind() == 1
                || order.getTransactionKind() == 2) {
            return;
        }

        if (order.hasState(1024))
            return;

        final Integer integer = new Integer(order.getSeqNo());

        List items =
            (List)itemsMap.get(integer);
        // A repeated sequence number first subtracts what it added before. Example: order 42 added
        // 2 of a product and now has 3; the code subtracts 2 and adds 3, leaving 3 rather than 5.
        if (items == null) {
            items = new LinkedList();
            itemsMap.put(integer, items);
        } else {
            for(final Iterator i=items.iterator(); i.hasNext();) {
                applyComponent((Order.Component)i.next(), false);
            }
            items.clear();
        }
        collectItems(order.getItems(), items);
    }

    /**
     * Walks the component tree depth first. Children are visited even when their parent is not
     * tracked, and only components that changed a total are recorded.
     */
    private void collectItems(List items,List itemsInOrder) {
        if(items != null){
            for (final Iterator i=items.iterator(); i.hasNext();) {
                final Order.Component item = (Order.Component)i.next();
                if (applyComponent(item, true)) {
                    itemsInOrder.add(item);
                }
                collectItems(item.getComponents(), itemsInOrder);
            }
        }
    }

    /**
     * Adds or subtracts the quantity net of voids for tracked codes. Components with a type-0
     * nested component are skipped. Example: qty 3 with 1 voided, on removal, gives -2. CYT items
     * also adjust the summary CYT quantity by the same amount.
     */
    private boolean applyComponent(Order.Component item, boolean addition) {
        final int code = item.getCode();
        final Order.Item itemMsg = (Order.Item)summaryMap.get(new Integer(code));

        boolean result = false;
        // Skip items that are not tracked on the summary.
        if( itemMsg != null && !hasNestedTypeZero( item ) ) {
                if( item.isCYT() ) {
                    int cytQty = (item.getQty() - item.getQtyVoided())
                          * (addition ? 1 : -1);
                      itemMsg.updateQty(cytQty);
                      itemMsg.updateSummaryCytQty(cytQty);
                      result = true;
            } else {
                final int qty =
                        (item.getQty() - item.getQtyVoided())
                                * (addition ? 1 : -1);
                itemMsg.updateQty(qty);
                result = true;
            }
        }

        return result;
    }

    public boolean canHandleSkipCar(String destZoneId) { return false;  }

    /**
     * Debug check: resets expected quantities to zero, then adds every recorded quantity per code
     * from itemsMap. Any code whose summary total differs is logged as fatal.
     */
    private void verifyTotals() {
        for(final Iterator iter=expectedItems.values().iterator(); iter.hasNext();) {
            final Order.Item item =
                    (Order.Item)iter.next();
            item.updateQty(-1*item.getQty());
        }

        for(final Iterator ordIter=itemsMap.values().iterator(); ordIter.hasNext();) {
            for(final Iterator iter=((List)ordIter.next()).iterator(); iter.hasNext();) {
                final Order.Item item =
                        (Order.Item)iter.next();
                ((Order.Item)expectedItems.get(new Integer(item.getCode()))).updateQty(item.getQty());
            }
        }

        for(final Iterator iter=summaryMap.keySet().iterator(); iter.hasNext();) {
            final Integer code =
                    (Integer)iter.next();
            final Order.Item item =
                    (Order.Item)summaryMap.get(code);
            final Order.Item expectedItem =
                    (Order.Item)expectedItems.get(code);
            if(item.getQty() != expectedItem.getQty()){
                LOG.fatal(STRINGS[24]+item.getCode()+STRINGS[23]+item.getQty()+STRINGS[22] + expectedItem.getQty());
            }
        }
    }

    /**
     * Command 22 is not logged at all. For every other command this logs the command name, order
     * and routing details, then runs the totals check.
     */
    private void logCmd(ProductionCmd cmd) {
        if(debug) {
            if(cmd.getHeader().getCommand()==22)
                return;
            LOG.debug(STRINGS[19] +ProductionCmd.Header.COMMANDS[cmd.getHeader().getCommand()]+"");
            if(cmd.getOrder()!=null){
                LOG.debug(STRINGS[16] +cmd.getOrder().getSeqNo()+STRINGS[17]+cmd.getOrder().getPosSource());
            }
            if(cmd.getHeader().getOriginator()!=null){
                LOG.debug(STRINGS[18]+cmd.getHeader().getOriginator()+STRINGS[17]+cmd.getHeader().getDestination());
            }
            verifyTotals();
        }
    }


    /**
     * Checks whether any nested component of the given component is of type 0.
     * @return true if a nested component of type 0 exists, false otherwise
     */
    private boolean hasNestedTypeZero( Order.Component component ) {
        boolean hasType0 = false;

        for (final Iterator iter =
                component.getComponents().iterator(); iter.hasNext();) {
            final Order.Component nestedComp = (Order.Component) iter.next();
            if (nestedComp.getType() == 0) {
                hasType0 = true;
                break;
            }
        }

        return hasType0;
    }

    /**
     * Reverses the key masking of a string table entry.
     */
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x5a;
        }
        return chars;
    }

    /**
     * Decodes a string table entry.
     */
    private static String decode(char[] chars) {
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
            case 0:
                key = 50;
                break;
            case 1:
                key = 70;
                break;
            case 2:
                key = 1;
                break;
            case 3:
                key = 33;
                break;
            default:
                key = 90;
                break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Filter for the summary displays: it never sends anything to the grill, and lets every item
     * through to the KVS. Whole commands are blocked only when the order's hide-mobile status is 1
     * or 7.
     */
    private static class SummaryFilter extends ProductionFilter {
        /**
         * Alias taken from this class's own string table, using the keys below.
         */
        private static String prodAlias = decode(toChars(""));

        public int calculateQtyToGrill(Order order, Order.Component item) {
            return 0;
        }

        public boolean canSendToGrill(Order.Component item) {
            return false;
        }

        /**
         * Commands without an order are always allowed.
         */
        public boolean canSendToKvs(ProductionCmd msg) {
            if(msg.getOrder() != null) {
                final int status = msg.getOrder().getHideMobileDTStatus();
                if(status == 1 ||
                        status == 7) {
                    return false;
                }
            }
            return true;
        }

        public boolean canSendToKVS(
                Order myOrder,
                Order.Component item,
                boolean qtyIncrementOnly) {
            return true;
        }

        public String getProdAlias() {
            return prodAlias;
        }

        public void setOATQueue(boolean val)
        {
            //do nothing
        }

        /**
         * Reverses the key masking of a string table entry.
         */
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x46;
            }
            return chars;
        }

        /**
         * Decodes a string table entry.
         */
        private static String decode(char[] chars) {
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                case 0:
                    key = 28;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 70;
                    break;
                }
                chars[index] = (char) (chars[index] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * The queue name, the short name and the service id are all the service's id.
     */
    public String getQueueName() {
        return getServiceId();
    }

    public String getServiceId() {
        return service.getServiceId();
    }

    /**
     * The type string comes from the string table.
     */
    public String getType() {
        return STRINGS[5];
    }

    public String getConfigName() {
        return "";
    }

    public String getSubLanes() {
        return "";
    }

    public int getStatusAllowedToBump() {
        return 0;
    }

    /**
     * Fixed routing type 2. Priority, bump status and production counts all report 0.
     */
    public int getRoutingType() {
        return 2;
    }

    public boolean hasBlockList() {
        return false;
    }

    public boolean canAcceptGlobalServe() {
        return false;
    }

    public void runNode() {
        // Do nothing

    }

    public String getKvsIds() {
        return "";
    }

    public boolean canAcceptDualBump() {
        return false;
    }

    public String getQueueShortName() {
        return getServiceId();
    }

    public int getPriority() {
        return 0;
    }

    public boolean mustForwardAlias() {
        return false;
    }

    public int chooseSide(IProductionArea[] sides) throws RecoverableException {
        return 0;
    }

    public int calculateOrdersToProduce() throws RecoverableException {
        return 0;
    }

    public int calculateQtyItemsToProduce() throws RecoverableException {
        return 0;
    }

    public void setAverages(long[] statInfo) {
        //no stats for summary
    }

    public long[] calculateAverage(Date currentTime) throws RecoverableException {
        //no stats for summary
        return null;
    }

    public long[] calculateAverage(Date startDt, ProductionArea grillQueue) throws RecoverableException {
        //no stats for summary
        return null;
    }

    /**
     * Always reports available. The SOS and statistics hooks do nothing, because this area keeps
     * no timing data.
     */
    public boolean isAvailable() {
        return true;
    }

    public void requestSOS(ProductionCmd cmd, String error)
            throws RecoverableException
    {
    }

    public void requestSOS(ProductionCmd cmd, boolean start, String error)
            throws RecoverableException
    {
    }

    public void updateStatistics(ProductionCmd cmd)
    {
        //no statistic kept here (see getStatistic)
    }

    public ProductionStatistic getStatistic()
    {
        //not available
        return null;
    }

    /**
     * Used by loadKvsList to find the display members; a null result means no displays are
     * created.
     */
    public UsedServices getUsedServices() {
        return service.getService().getUsedServices();
    }
}
