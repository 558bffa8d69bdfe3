/*
 * Builds and prints kitchen grill slips and waste reports from production commands, and tracks
 * which auto-grill components are due. print and printWaste copy the command's header and order,
 * fill the copy with items chosen by collectGrillItems, addGrilledExcess or the auto-grill
 * bookkeeping, render it through the shared grillXML view, and queue each slip on worker. The
 * worker calls sendToPrinter, which tries each configured printer in turn with up to three
 * attempts through sendWithRetries. Auto-grill state lives in a caller-owned map of per-order maps
 * that autoGrillFor updates in place, so behind counts and timers advance with each command
 * processed for an order.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.report.SimpleReportProcessor;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.factory.ObjectFactory;
import com.selsavia.arch.util.thread.WorkerPool;
import com.selsavia.arch.util.thread.WorkerPoolChannel;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.np6interface.NP60ViewXML;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Prints grill slips. It deals with auto-grill and prepares
 * the components before sending them to the printer.
 */
public class GrillPrinter {
    /**
     * Text table filled by the static block at the end of the class; its entries are looked up by
     * index for info keys, configuration names and log messages.
     */
    private final static String[] strings;

    /**
     * Slip type compared with element 0 of each queued job; a match selects the grill printers and
     * the grill script, and anything else goes to the waste side.
     */
    private static final String GRILL = decode(toChars(""));
    private static final String WASTE = decode(toChars(""));

    /**
     * Status used whenever no printer reply gives one, either because every attempt threw or
     * because the reply did not start with a digit; any non-zero status counts as a failed print.
     */
    private static final int PRINTER_ERROR = 1;
    /**
     * Attempts per printer; only exceptions use up attempts, since any reply ends the loop in
     * sendWithRetries.
     */
    private static final int MAX_ATTEMPTS_TO_PRINT = 3;

    /**
     * Info value that marks a waste report and the slip type of waste jobs; it is also the
     * parameter name used to look up the waste script.
     */
    private static final String WASTE_SCRIPT_NAME_PARAMETER = decode(toChars(""));

    private static final Log LOG = LogFactory.getLog(GrillPrinter.class);

    /**
     * Supplies the quantity to grill for modified components and the quantity shown on grill tags
     * in startGrillTag.
     */
    private final IProductionArea.ProductionFilter filter;
    /**
     * When true, equal components share one slip line with a summed quantity and each item prints
     * once; when false, each component stays a separate item and prints once per unit.
     */
    private final boolean consolidated;
    private final NP60ViewXML grillXML;
    private final WorkerPoolChannel worker;
    /**
     * Report script used by grillBytes to turn grill slip XML into printer text.
     */
    private final String scriptName;
    /**
     * Sender id passed to CommManager, stored in the slip order info and included in retry log
     * lines.
     */
    private final String prodId;
    private final GrillIngredientsComparator grillComparator;
    /**
     * When false, autoGrillFor returns null at once and no component is auto grilled.
     */
    private final boolean autoGrillEnabled;
    /**
     * When true, print sends a separate cancel slip for each item that left the grill.
     */
    private final boolean printCancelGrillSlip;
    /**
     * Starting countdown for an auto-grill item; each update with an unchanged quantity lowers it
     * by one, and the item becomes due at zero or below.
     */
    private final int autoGrillItemsBehind;
    /**
     * Milliseconds an auto-grill item may wait after its last reset before it is due; zero or less
     * turns the time rule off.
     */
    private final int autoGrillTime;
    /**
     * When true and a grill slip could not be printed on any printer, the failure is saved through
     * ProductionProcessor with the order key.
     */
    private final boolean persistError;
    /**
     * Printer names tried in list order for grill slips; wastePrinters serves every other slip
     * type.
     */
    private final List grillPrinters;
    private final List wastePrinters;

    /**
     * Single parameter sent with each print message.
     */
    private static final String[] PARAMETERS = new String[] {
            ""
    };

    /**
     * Passed to CommManager.send as its third argument, after CONNECTION_TIMEOUT.
     */
    private static final int SO_TIMEOUT = 8000;
    private static final int CONNECTION_TIMEOUT = 400;


    /**
     * Keeps the settings and printer lists as given and builds the single worker and the grill
     * view shared by all slips of this printer; the lists are iterated on each send, so they must
     * not be null.
     */
    public GrillPrinter(
            final String val,
            final IProductionArea.ProductionFilter filter,
            final boolean consolidated,
            final String scriptName,
            final boolean autoGrillEnabled,
            final boolean printCancelGrillSlip,
            final int autoGrillItemsBehind,
            int autoGrillTimeSec,
            final boolean persistError,
            final List grillPrinters,
            final List wastePrinters) {

        this.filter = filter;
        this.consolidated = consolidated;
        this.scriptName = scriptName;
        this.prodId = val;
        this.autoGrillEnabled = autoGrillEnabled;
        this.printCancelGrillSlip = printCancelGrillSlip;
        this.autoGrillItemsBehind = autoGrillItemsBehind;
        // Seconds are converted to milliseconds once here so collectDue can compare against
        // System.currentTimeMillis; for example 45 seconds become 45000.
        this.autoGrillTime = autoGrillTimeSec * 1000;

        this.grillComparator = new GrillIngredientsComparator();

        this.persistError = persistError;

        this.grillPrinters = grillPrinters;
        this.wastePrinters = wastePrinters;

        // Every String[] handed to worker.work arrives here and goes to sendToPrinter; element 0
        // is the slip type, element 1 the slip XML and, for grill slips only, element 2 the order
        // key.
        this.worker = new WorkerPoolChannel(1, 1, new WorkerPool.IWorker() {
            public void work(Object arg0) {
                String[] parts = (String[]) arg0;
                GrillPrinter.this.sendToPrinter(parts);
            }
        }, strings[1]);


        final Locale alternativeLocale = I18nMessage.getAlternativeLocale();

        // The view turns a ProductionCmd into slip XML; the overrides below shape item quantities,
        // add routing and queue attributes, and keep per-order flags between calls.
        this.grillXML = new NP60ViewXML(true, true, alternativeLocale) {
            // Both flags are set by startOrderTag and read by startItemTag, so they describe the
            // last order started on this shared view.
            private boolean removingItems = false;
            private boolean addingItems = false;
            private final static String[] strings = {
                decodeView(toViewChars("")),
                decodeView(toViewChars("")),
                decodeView(toViewChars("")),
                decodeView(toViewChars("")),
                decodeView(toViewChars("")),
                decodeView(toViewChars("")),
                decodeView(toViewChars("")),
                decodeView(toViewChars("")),
                decodeView(toViewChars(""))
            };

            // Writes only the product's short name; the index argument is unused and a null
            // product writes nothing.
            protected void addItemDescription(final IProduct product, final int index) {
                final XMLString xml = super.getXml();

                if(product != null) {
                    xml.addTag(strings[8], product.getProductName().getShortName());
                }
            }

            // Emits one tag per routed area carrying the area id, the area's queue type when
            // non-zero, and the area alias as the tag value.
            protected void addRouteFromComponent(final Order.Component comp) {
                final XMLString xml = super.getXml();

                final List routedAreas = comp.getRoutedAreas();
                // With no routed areas nothing at all is written for the component.
                if ((routedAreas == null) || routedAreas.size() == 0) return;

                Order.RouteInfo info;
                for(final Iterator it = routedAreas.iterator(); it.hasNext();) {
                    info = ((Order.RouteInfo) it.next());
                    xml.addTagDontClose(strings[1]);
                    xml.addAttribute(strings[0], info.getProdId());
                    xml.addNonZeroAttribute(strings[2], this.getQueueType(info.getProdId()));
                    xml.closeNonZeroValueTag(info.getProdAlias());
                }
            }

            // Looks the area up in the ProductionProcessor singleton on every call, so the type
            // follows the current area configuration.
            protected String getQueueType(final String areaId) {
                return ProductionProcessor.getInstance().getArea(areaId).getType();
            }

            // Reads one info entry of the order to decide whether its items are being added or
            // removed, then appends the removal marker, queue name and table tag attributes after
            // the standard order tag.
            public boolean startOrderTag(final Order order) {
                final ProductionCmd.KeyValue info = order.getInfo(strings[2]);
                // A missing info entry clears addingItems; removingItems is only recomputed when
                // the order is not an add, so an add keeps the value left by the previous order.
                this.addingItems = (info == null ? false : strings[7].equals(info.getValue()));
                if(!this.addingItems) {
                    this.removingItems = (info == null ? false : strings[5].equals(info.getValue()));
                }

                // The base tag must be opened before the attributes below are appended to it.
                super.startOrderTag(order);

                if(this.removingItems) {
                    super.getXml().addAttribute(strings[6], strings[5]);
                }
                else {
                    super.getXml().addAttribute(strings[6], "");
                }

                super.getXml().addAttribute(strings[3], this.queueNameFor(order));

                // The table tag attribute is skipped when its name already appears anywhere in the
                // buffer, so it is written at most once per rendered slip.
                if(super.getXml().getBuffer().indexOf(strings[4]) == -1) {
                    super.getXml().addNonZeroAttribute(strings[4], order.getTableTagId());
                }

                return true;
            }

            // The order is expected to carry the area id info entry; its value is cast to String
            // and resolved to a queue name through ProductionProcessor.
            private String queueNameFor(final Order order) {
                final String areaId = (String) order.getInfo(strings[3]).getValue();

                return ProductionProcessor.getInstance().getArea(areaId).getQueueName();
            }

            // Chooses the quantity written for an item: as is for additions, negated for removals,
            // the base rule when consolidated, and 1 otherwise.
            public boolean startItemTag(final Order.Item item) {
                if (this.addingItems) {
                    super.createItemTag(item, item.getQty(), item.getLevel());

                    return true;
                }
                else if (this.removingItems) {
                    // Removals print with a negative quantity, for example an item of quantity 2
                    // prints as -2.
                    super.createItemTag(item, -1 * item.getQty(), item.getLevel());

                    return true;
                }

                if (GrillPrinter.this.consolidated) {
                    return super.startItemTag(item);
                }

                // Unconsolidated slips always show 1, because print sends one slip per unit of the
                // item.
                super.createItemTag(item, 1, item.getLevel());
                return true;
            }

            // Grill tags show the quantity the filter computes for this component within the order
            // being rendered.
            public void startGrillTag(final Order.Component comp) {
                final int qtyToKvs = GrillPrinter.this.filter.calculateQtyToKvs(super.getProductionCmd().getOrder(), comp);
                super.createItemTag(comp, qtyToKvs, comp.getLevel());
            }

            /*
             * XOR-decodes the string table of this view
             */
            private static char[] toViewChars(final String str) {
                // Only a one-character input gets this extra XOR; longer inputs are returned
                // unchanged for decodeView.
                final char[] chars = str.toCharArray();
                if(chars.length == 1) {
                    chars[0] ^= 0x33;
                }
                return chars;
            }

            // Each character is XORed with one of five keys picked by its position modulo 5, so
            // the key pattern repeats every five characters; the result is interned so equal
            // entries share one instance.
            private static String decodeView(final char[] chars) {
                for(int x = 0; x < chars.length; x++) {
                    int key;
                    switch(x % 5) {
                        case 0:
                            key = 70;
                            break;
                        case 1:
                            key = 107;
                            break;
                        case 2:
                            key = 6;
                            break;
                        case 3:
                            key = 17;
                            break;
                        default:
                            key = 51;
                            break;
                    }
                    chars[x] = (char) (chars[x] ^ key);
                }
                return new String(chars).intern();
            }
        };
    }

    /**
     * Print a Grill slip
     * @param str The slip type, the slip content and, for grill slips, the order key
     * @return true if one of the printers accepted the slip
     */

    protected boolean sendToPrinter(final String[] str) {
        // Starts as an error so an empty printer list ends as a failure.
        int result = PRINTER_ERROR;
        List printers = this.grillPrinters;

        // Any type other than the grill type goes to the waste printers.
        if(!GRILL.equals(str[0])) {
            printers = this.wastePrinters;
        }

        // Printers are tried in list order, and the first one returning status 0 ends the search.
        final Iterator it = printers.iterator();
        while(it.hasNext()) {
            result = sendWithRetries((String) it.next(), str);

            if(result == 0) {
                /*
                 * this means it printed, so don't try any other printer
                 */
                break;
            }
        }

        if(result != 0) {
            /*
             * all printers failed
             */
            GrillPrinter.LOG.warn(strings[15]);
            // Only grill slips carry an order key in element 2, so failed waste reports are logged
            // but never saved.
            if(this.persistError && str.length > 2) {
                String chitId = "";
                try {
                    // The chit id is the first seven characters of the order key; a shorter key
                    // throws, which is logged and leaves chitId empty while the error is still
                    // saved with the full key.
                    chitId = str[2].substring(0, 7);
                }
                catch(Throwable e) {
                    GrillPrinter.LOG.warn(strings[16] + str[2] + "", e);
                }
                ProductionProcessor.getInstance().saveGrillSlipError(str[2], chitId, result);
            }
        }

        return result == 0;
    }

    /**
     * Returns 0 when the printer confirms, the printer's status digit when it replies with another
     * status, and PRINTER_ERROR after three attempts that all threw.
     */
    private int sendWithRetries(final String printer, final String[] str) {
        CommMessage msg = null;

        String prodReply = null;
        for(int i = 0; i < MAX_ATTEMPTS_TO_PRINT; i++) {
            int from;
            try {
                // The payload is rebuilt inside the try on every attempt, so a report processing
                // failure is retried like a send failure.
                msg = CommManager.createMessage(prodId, printer, 1010, PARAMETERS,
                        (GRILL.equals(str[0])) ? this.grillBytes(str[1]) : this.wasteBytes(str[1]));

                msg = CommManager.send(msg, GrillPrinter.CONNECTION_TIMEOUT, GrillPrinter.SO_TIMEOUT);

                prodReply = ((String) msg.getParameterAsString(0));
                from = PRINTER_ERROR;

                // The status is the first character of the reply when it is a digit, so a reply
                // starting with 0 gives 0 and one starting with a letter keeps PRINTER_ERROR; an
                // empty reply throws and counts as a failed attempt.
                if(Character.isDigit(prodReply.charAt(0))) {
                    from = Integer.parseInt(prodReply.substring(0,1));
                }

                if(msg.hasSucceeded() && from == 0) {
                    return 0;
                }
            }
            catch(Throwable e) {
                // Earlier attempts log with an extra suffix; the last attempt logs only the prefix
                // and the production id.
                if(i < MAX_ATTEMPTS_TO_PRINT - 1) {
                    this.LOG.warn(strings[7] + prodId + strings[6], e);
                }
                else {
                    this.LOG.warn(strings[7] + prodId, e);
                }
                continue;
            }

            /*
             * the printer replied, so don't retry
             */
            return from;
        }

        // Reached only when all three attempts threw.
        return PRINTER_ERROR;
    }

    /**
     * Renders the waste XML with the waste script named in the store configuration; when the
     * configuration gives no name, a fixed text from the table is sent instead of a report.
     */
    private byte[] wasteBytes(final String str) throws RecoverableException {
        final String grillName = StoreDB.getInstance().getConfiguration().getParameter(strings[9], WASTE_SCRIPT_NAME_PARAMETER, strings[8]);
        if(grillName != null) {
            return UTF8Converter.stringToUTF8(
            		SimpleReportProcessor.processSimpleReport(str, 4, grillName).toString());
        }

        // getBytes here uses the platform default charset, while reports are converted to UTF-8.
        return strings[10].getBytes();
    }

    /**
     * Runs the grill script on the slip XML and encodes the resulting text as UTF-8.
     */
    private byte[] grillBytes(final String str) throws RecoverableException {
    		return UTF8Converter.stringToUTF8(
        		SimpleReportProcessor.processSimpleReport(str, 4, scriptName).toString());
    }

    /**
     * Prints excess items on the Waste Report
     * @param cmd The ProductionCmd at hand
     */
    public void printWaste(final ProductionCmd cmd) {
        // Builds one waste report for the whole order: every item is copied with its full quantity
        // into an empty copy of the order and sent as a single slip.
        final List currentItemList = cmd.getOrder().getItems();
        final ProductionCmd.Header waste = this.copyHeader(cmd.getHeader());

        final Order wasteOrder = this.copyOrder(cmd.getOrder());
        final List wasteItems = wasteOrder.getItems();
        for(final Iterator it = currentItemList.iterator(); it.hasNext();) {
            final Order.Item item = ((Order.Item) it.next());
            // Waste items are consolidated and kept even without printable components, so every
            // item line appears on the report.
            this.addGrillItem(wasteOrder, wasteItems, item, item.getQty(), true, true);

        }

        String wasteXML;
        /*
         * sort the components by order
         */
        final Iterator orderIter = wasteOrder.getItems().iterator();
        while(orderIter.hasNext()) {
            // Components are sorted per item with the same comparator used for grill slips.
            Collections.sort(((Order.Item) orderIter.next()).getComponents(), this.grillComparator);
        }

        // Marks the copy as a waste report before rendering; the queued job has only two elements,
        // so a failed waste print is never persisted.
        wasteOrder.addInfo(strings[0], WASTE_SCRIPT_NAME_PARAMETER);
        wasteXML = (new ProductionCmd(waste, wasteOrder, null)).toXML(this.grillXML);

        this.worker.work(new String[] {
                WASTE_SCRIPT_NAME_PARAMETER, wasteXML
        });
    }

    /**
     * Print a ProductionCmd on the grill slip
     * @param cmd Current production command
     * @param oldAutoGrilledItems Controls which item will be auto grilled automatically.
     * @see #autoGrillFor(ProductionCmd, Map)
     */
    public void print(final ProductionCmd cmd, final Map oldAutoGrilledItems) {
        // May return null when auto-grill is off or finished; collectGrillItems then picks only
        // modified components.
        final Map autoGrilledItems = this.autoGrillFor(cmd, oldAutoGrilledItems);

        // Boolean.valueOf gives true only for the text true in any case, so a missing or other
        // value turns grouping by ingredient group off.
        final boolean grillAll = Boolean.valueOf(StoreDB.getInstance().getConfiguration().getParameter(strings[17], strings[23], strings[20])).booleanValue();

        final List toGrill = new LinkedList();
        final List toRemove = new LinkedList();

        // Excess grilled items enter toRemove first, so a matching positive entry found later in
        // collectGrillItems cancels them instead of printing twice.
        this.addGrilledExcess(cmd, toRemove);

        // A shallow ArrayList copy of the top-level items, so the walk below visits the same item
        // objects as the order.
        final List deepComponentsCopy = new ArrayList(cmd.getOrder().getItems());

        // Walks every item of the order; the first order creates the new slip items and origOrder
        // supplies states and filter context.
        this.collectGrillItems(cmd.getOrder(), toGrill, toRemove, deepComponentsCopy, cmd.getOrder(), autoGrilledItems);

        // Nothing is printed when no component changed and none is due for auto-grill.
        if(toGrill.size() > 0 || toRemove.size() > 0) {
            final ProductionCmd.Header grill = this.copyHeader(cmd.getHeader());
            final Order grillOrder = this.copyOrder(cmd.getOrder());
            // grillCmd wraps grillOrder, so each toXML call below renders whatever items
            // grillOrder holds at that moment.
            final ProductionCmd grillCmd = new ProductionCmd(grill, grillOrder, null);

            // Each removed item gets its own slip: the item list is cleared, the one item added
            // and sorted, and the slip queued with the order key.
            if(this.printCancelGrillSlip) {
                grillOrder.addInfo(strings[0], strings[22]);
                grillOrder.addInfo(strings[19], this.prodId);
                for(final Iterator it = toRemove.iterator(); it.hasNext();) {
                    grillOrder.getItems().clear();
                    final Order.Item currItem = (Order.Item) it.next();
                    Collections.sort(currItem.getComponents(), this.grillComparator);
                    grillOrder.addItem(currItem);
                    this.worker.work(new String[] {
                            this.GRILL, grillCmd.toXML(this.grillXML), grillOrder.getOrderKey()
                    });
                }
            }

            /*
             * sort the grill components by order --- reuse the deep copy of items from before
             */
            grillOrder.getSerializedData().clear();
            // The info values are set again after the serialized data is cleared, so grill slips
            // do not carry the values set for the cancel slips.
            grillOrder.addInfo(strings[0], "");
            grillOrder.addInfo(strings[19], this.prodId);
            // A NullPointerException anywhere in this loop stops the remaining grill slips of this
            // command and is only logged as a warning.
            try {
                for(final Iterator it = toGrill.iterator(); it.hasNext();) {
                    final Order.Item currItem = (Order.Item) it.next();

                    // Items whose product carries one of two routing values are regrouped by
                    // ingredient group when the configuration enables it; all others are sorted by
                    // display order.
                    if(currItem.getProduct().getSmarRoutingParameters() != null &&
                            grillAll &&
                            currItem.getProduct().getSmarRoutingParameters().getCytProduct() != null &&
                            (currItem.getProduct().getSmarRoutingParameters().getCytProduct().equals(strings[4]) ||
                                    currItem.getProduct().getSmarRoutingParameters().getCytProduct().equals(strings[18])) &&
                            cmd.getOrder() != null) {

                        this.regroupComponents(currItem);
                    }
                    else {
                        // Display-order mode 2 first assigns display orders from the product
                        // record, then sorts.
                        if(SystemHelper.isDisplayOrderChronological() == 2) {
                            this.setDisplayOrders(currItem);
                        }
                        Collections.sort(currItem.getComponents(), this.grillComparator);
                    }

                    // A consolidated item prints once with its full quantity; otherwise an item of
                    // quantity 3 gives three slips each showing 1.
                    int qty = 1;
                    if(!this.consolidated) {
                        qty = currItem.getQty();
                    }

                    for(int x = 0; x < qty; x++) {
                        grillOrder.getItems().clear();
                        grillOrder.addItem(currItem);
                        // Forced components are added after the item is placed, so they attach to
                        // the item printed in this slip.
                        this.addForcedComponents(grillOrder, cmd.getOrder());
                        this.worker.work(new String[] {
                                this.GRILL, grillCmd.toXML(this.grillXML), grillOrder.getOrderKey()
                        });
                    }
                }
            }
            catch(final NullPointerException e) {
                (GrillPrinter.LOG).warn(strings[21] + e.toString());
            }
        }
    }

    /**
     * Copies components that have a forced-display setting from the original order into matching
     * items of grillOrder, so they show even when the grill selection left them out.
     */
    private Order addForcedComponents(final Order grillOrder, final Order orderFromPC) {
        final List itemsFromPC = orderFromPC.getItems();

        for(final Iterator it = itemsFromPC.iterator(); it.hasNext();) {
            final Order.Item currItem = (Order.Item) it.next();

            for(final Iterator itComps = currItem.getComponents().iterator(); itComps.hasNext();) {
                final Order.Component currComp = (Order.Component) itComps.next();
                final String forceDisplay = currComp.getForceComponentDisplay();

                // A component without a forced-display value is skipped.
                if(forceDisplay == null ||
                        forceDisplay.equals(strings[5]) && forceDisplay.equals(strings[3])) {
                    continue;
                }

                // Only components under items whose product carries the first of the two routing
                // values checked in print are considered.
                if(currItem.getProduct().getSmarRoutingParameters() == null ||
                        currItem.getProduct().getSmarRoutingParameters().getCytProduct() == null ||
                        !currItem.getProduct().getSmarRoutingParameters().getCytProduct().equals(strings[4])) {
                    continue;
                }

                /*
                 * add the component to the first grill item with the same code
                 */
                for(final Iterator itItems = grillOrder.getItems().iterator(); itItems.hasNext();) {
                    final Order.Item currGrillItem = (Order.Item) itItems.next();
                    // Codes are compared as ints, and only the first grill item with that code
                    // receives the component.
                    if(currGrillItem.getCode() == currItem.getCode()) {
                        final List comps = currGrillItem.getComponents();

                        // contains uses equals, so a component already present is not added again
                        // when this runs for each printed unit.
                        if(!comps.contains(currComp)) {
                            comps.add(currComp);
                        }
                        break;
                    }
                }
            }
        }

        return grillOrder;
    }

    /**
     * Display orders come from the product record: position x in the composition list gives x, in
     * can-adds x + 100, in comments x + 1000; for example the third can-add gets 102.
     */
    private void setDisplayOrders(final Order.Item item) {
        /*
         * sort the components in order of display in the
         * products main record.
         */
        for(final Iterator it = item.getComponents().iterator(); it.hasNext();) {
            // Only type 0 components are renumbered; components found in no list keep their
            // display order, and a code found in several lists takes the value from the last one
            // checked.
            final Order.Component currGrillComp = (Order.Component) it.next();

            if(item.getProduct().getComposition() != null &&
                    item.getProduct().getComposition().getComponent() != null) {
                for(int x = 0; x < item.getProduct().getComposition().getComponent().size(); x++) {
                    if(((Component) item.getProduct().getComposition().getComponent().get(x)).getProductCode().equals(currGrillComp.getProduct().getProductCode()) &&
                            currGrillComp.getType() == 0) {
                        currGrillComp.setDisplayOrder(x);
                        break;
                    }
                }
            }

            if(item.getProduct().getCanAdds() != null &&
                    item.getProduct().getCanAdds().getComponent() != null) {
                for(int x = 0; x < item.getProduct().getCanAdds().getComponent().size(); x++) {
                    if(((Component) item.getProduct().getCanAdds().getComponent().get(x)).getProductCode().equals(currGrillComp.getProduct().getProductCode()) &&
                            currGrillComp.getType() == 0) {
                        currGrillComp.setDisplayOrder(x + 100);
                        break;
                    }
                }
            }

            if(item.getProduct().getComments() != null &&
                    item.getProduct().getComments().getComponent() != null) {
                for(int x = 0; x < item.getProduct().getComments().getComponent().size(); x++) {
                    if(((Component) item.getProduct().getComments().getComponent().get(x)).getProductCode().equals(currGrillComp.getProduct().getProductCode()) &&
                            currGrillComp.getType() == 0) {
                        currGrillComp.setDisplayOrder(x + 1000);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Reorders the item's components by ingredient group, groups in the order first met and each
     * group in the product's composition, can-adds and comments order; components without a group
     * follow in the same product order.
     */
    private void regroupComponents(final Order.Item item) {
        final HashMap ungroupedComps = new HashMap();
        final HashMap groupedComps = new HashMap();
        final ArrayList ingredientGroups = new ArrayList();

        // Organize the components into components with and without
        // ingredientgroups

        for(final Iterator it = item.getComponents().iterator(); it.hasNext();) {
            final Order.Component currComp = (Order.Component) it.next();
            if(currComp.getProduct().getSmarRoutingParameters() != null &&
                    currComp.getProduct().getSmarRoutingParameters().getCytIngredientGroup() != null) {
                // Components are keyed by product code, so of two components with the same code
                // only the later one is kept.
                groupedComps.put(currComp.getProduct().getProductCode(), currComp);
                if(!ingredientGroups.contains(currComp.getProduct().getSmarRoutingParameters().getCytIngredientGroup())) {
                    ingredientGroups.add(currComp.getProduct().getSmarRoutingParameters().getCytIngredientGroup());
                }
            }
            else {
                ungroupedComps.put(currComp.getProduct().getProductCode(), currComp);
            }
        }

        // Clear the items component list and re-add the components in the
        // regrouped order first
        item.getComponents().clear();
        // After the clear, a component whose code is in none of the product's three lists is not
        // added back.
        if(ingredientGroups.size() > 0) {
            this.addGroupedComponents(item, ingredientGroups, groupedComps);
        }

        // if there were any components without ingredient goups, add them at
        // the end of the components list
        if(!ungroupedComps.isEmpty()) {
            this.addUngroupedComponents(item, ungroupedComps);
        }
    }

    /**
     * Makes one pass over the three product lists per group, adding only components whose group
     * equals the current one, so a product with two groups walks the lists twice.
     */
    private void addGroupedComponents(final Order.Item item, final ArrayList ingredientGroups, final HashMap groupedComps) {
        for(int x = 0; x < ingredientGroups.size(); x++) {
            if(item.getProduct().getComposition() != null &&
                    item.getProduct().getComposition().getComponent() != null) {
                for(final Iterator listIt = item.getProduct().getComposition().getComponent().iterator(); listIt.hasNext();) {
                    final Component currListProd = (Component) listIt.next();
                    if(groupedComps.containsKey(currListProd.getProductCode()) &&
                            ((Order.Component) groupedComps.get(currListProd.getProductCode())).getProduct().getSmarRoutingParameters().getCytIngredientGroup().equals(ingredientGroups.get(x))) {
                        item.getComponents().add(groupedComps.get(currListProd.getProductCode()));
                    }
                }
            }

            if(item.getProduct().getCanAdds() != null &&
                    item.getProduct().getCanAdds().getComponent() != null) {
                for(final Iterator listIt = item.getProduct().getCanAdds().getComponent().iterator(); listIt.hasNext();) {
                    final Component currListProd = (Component) listIt.next();
                    if(groupedComps.containsKey(currListProd.getProductCode()) &&
                            ((Order.Component) groupedComps.get(currListProd.getProductCode())).getProduct().getSmarRoutingParameters().getCytIngredientGroup().equals(ingredientGroups.get(x))) {
                        item.getComponents().add(groupedComps.get(currListProd.getProductCode()));
                    }
                }
            }

            if(item.getProduct().getComments() != null &&
                    item.getProduct().getComments().getComponent() != null) {
                for(final Iterator listIt = item.getProduct().getComments().getComponent().iterator(); listIt.hasNext();) {
                    final Component currListProd = (Component) listIt.next();
                    if(groupedComps.containsKey(currListProd.getProductCode()) &&
                            ((Order.Component) groupedComps.get(currListProd.getProductCode())).getProduct().getSmarRoutingParameters().getCytIngredientGroup().equals(ingredientGroups.get(x))) {
                        item.getComponents().add(groupedComps.get(currListProd.getProductCode()));
                    }
                }
            }
        }
    }

    /**
     * Adds the ungrouped components in composition, can-adds and then comments order, matched by
     * product code.
     */
    private void addUngroupedComponents(final Order.Item item, final HashMap ungroupedComps) {
        if(item.getProduct().getComposition() != null &&
                item.getProduct().getComposition().getComponent() != null) {
            for(final Iterator listIt = item.getProduct().getComposition().getComponent().iterator(); listIt.hasNext();) {
                final Component currListProd = (Component) listIt.next();
                if(ungroupedComps.containsKey(currListProd.getProductCode())) {
                    item.getComponents().add(ungroupedComps.get(currListProd.getProductCode()));
                }
            }
        }

        if(item.getProduct().getCanAdds() != null &&
                item.getProduct().getCanAdds().getComponent() != null) {
            for(final Iterator listIt = item.getProduct().getCanAdds().getComponent().iterator(); listIt.hasNext();) {
                final Component currListProd = (Component) listIt.next();
                if(ungroupedComps.containsKey(currListProd.getProductCode())) {
                    item.getComponents().add(ungroupedComps.get(currListProd.getProductCode()));
                }
            }
        }

        if(item.getProduct().getComments() != null &&
                item.getProduct().getComments().getComponent() != null) {
            for(final Iterator listIt = item.getProduct().getComments().getComponent().iterator(); listIt.hasNext();) {
                final Component currListProd = (Component) listIt.next();
                if(ungroupedComps.containsKey(currListProd.getProductCode())) {
                    item.getComponents().add(ungroupedComps.get(currListProd.getProductCode()));
                }
            }
        }
    }

    /**
     * Moves positive excess grill entries out of the order's local grill list into toRemove as
     * cancel items; entries with zero or negative quantity stay in the list.
     */
    private void addGrilledExcess(final ProductionCmd cmd, final List toRemove) {
        for(final Iterator it = cmd.getOrder().getLocalGrillList().values().iterator(); it.hasNext();) {
            final List list = (List) it.next();
            for(final Iterator lit = list.iterator(); lit.hasNext();) {
                final ExcessItem item = (ExcessItem) lit.next();
                if(item.getQuantity() <= 0) {
                    continue;
                }

                // The entry is removed before the do-not-print check, so a do-not-print entry is
                // dropped without producing a slip.
                lit.remove();

                if(ProductDb.getInstance().getProduct(String.valueOf(item.getProductCode())).getProduction().getGrillable().getDoNotPrint()) {
                    continue;
                }

                // The new item carries the excess quantity and the grilled components recorded for
                // the entry.
                final Order.Item grilledItem = new Order.Item(item.getProductCode(), item.getQuantity(), SystemHelper.ZERO, SystemHelper.ZERO, 0, new int[0], 0, false, 0, false);

                grilledItem.getComponents().addAll(item.getGrilledComponets());
                // Added consolidated and filtered like a normal item, so it only enters toRemove
                // when it has printable components.
                this.addGrillItem(cmd.getOrder(), toRemove, grilledItem, item.getQuantity(), true, false);
            }

            // Emptied lists are removed from the map through the iterator.
            if(list.size() == 0) {
                it.remove();
            }
        }
    }

    /**
     * Builds a new header from the same fields, so slip headers do not share the header object
     * with the incoming command.
     */
    private ProductionCmd.Header copyHeader(final ProductionCmd.Header header) {
        return new ProductionCmd.Header(header.getXmlVersion(), header.getCommand(), header.getOriginator(), header.getDestination(), header.getBusinessDay(), header.getStatusReturn(), header.getLocalTime());
    }

    /**
     * The copy starts empty and only gets cloned routed areas; on any exception the warning is
     * logged and null is returned.
     */
    private Order copyOrder(final Order order) {
        Order clone = null;
        try {
            clone = order.createEmptyOrder();
            clone.getRoutedAreas().addAll((Collection) ObjectFactory.clone(order.getRoutedAreas()));
        }
        catch(final Exception e) {
            LOG.warn(strings[2], e);
        }

        return clone;
    }

    /**
     * Fills toAdd with components to grill and toRemove with components to cancel, pairing
     * opposite changes of the same component so they cancel out.
     */
    private void collectGrillItems(final Order order, final List toAdd, final List toRemove, final List componentTree, final Order origOrder, final Map autoGrillItems) {
        // No grill entries are collected when hasState(4200448) is true for the original order.
        if(origOrder.hasState(4200448)) return;

        for(final Iterator it = componentTree.iterator(); it.hasNext();) {
            final Order.Component comp = (Order.Component) it.next();

            // Do-not-print components are skipped together with everything beneath them.
            if(comp.getProduct().getProduction().getGrillable().getDoNotPrint()) {
                continue;
            }


            // Components of product class 3 or 4 are only descended into; every other class is
            // handled here as a leaf.
            if(comp.getProduct().getProductClass() != 3 &&
                    comp.getProduct().getProductClass() != 4) {

                final boolean modified = comp.hasModifiedComponents();
                // Auto grill applies only when the component is flagged, the due map exists and it
                // lists the product code.
                final boolean autoGrill = comp.isAutoGrill() && autoGrillItems != null &&
                        autoGrillItems.containsKey(comp.getProduct().getProductCode());

                if(modified || autoGrill) {
                    int qty = 0;
                    if(modified) {
                        qty = this.filter.calculateQtyToGrill(origOrder, comp);
                    }
                    else {
                        final String prodCode = comp.getProduct().getProductCode();
                        // The due quantity is removed from the map once used, so another component
                        // with the same code is not auto grilled again in this command.
                        qty = ((Integer) autoGrillItems.get(prodCode)).intValue();
                        autoGrillItems.remove(prodCode);
                    }

                    // A positive quantity first cancels a pending removal of an equal component, a
                    // negative one a pending addition; zero does nothing.
                    if(qty > 0) {
                        Order.Component prev = this.findComponent(toRemove, comp);
                        if(prev == null) {
                            if(qty > 0) {
                                // Additions follow the consolidated setting, while removals are
                                // always consolidated.
                                this.addGrillItem(order, toAdd, comp, qty, this.consolidated, false);
                            }
                        }
                        else {
                            toRemove.remove(prev);
                        }
                    }
                    else if(qty < 0) {
                        Order.Component prev = this.findComponent(toAdd, comp);
                        if(prev == null) {
                            this.addGrillItem(order, toRemove, comp, qty, true, false);
                        }
                        else {
                            toAdd.remove(prev);
                        }
                    }
                }

                /*
                 * only sub menus and combo menus are searched further down
                 */
                continue;
            }

            this.collectGrillItems(order, toAdd, toRemove, comp.getComponents(), origOrder, autoGrillItems);
        }
    }

    /**
     * Adds a slip item for comp to toAdd, or merges comp into an equal entry when consolidating;
     * returns the merged entry or the original component.
     */
    private Order.Component addGrillItem(final Order order, final List toAdd, Order.Component comp, final int qty, final boolean consolidated, final boolean showZeroQty) {
        boolean added = false;

        Order.Component prev;

        if(consolidated) {
            prev = this.findComponent(toAdd, comp);

            if(prev != null) {
                // consolidateWith folds comp into the existing entry, so one line carries the
                // combined change and no new item is created.
                prev.consolidateWith(comp);
                comp = prev;
                added = true;
            }
        }

        if(!added) {
            try {
                // Creates the slip item through the order with the given quantity, then copies AC
                // display and routed areas onto it.
                final Order.Item grillItem = order.createItem(comp, qty, 0, new int[0], 0, false, false, null);
                grillItem.setACDisplay(comp.getACDisplay());

                grillItem.getRoutedAreas().addAll(comp.getRoutedAreas());

                final Iterator it = comp.getComponents().iterator();
                Order.Component compWithQty;

                while(it.hasNext()) {
                    compWithQty = (Order.Component) it.next();

                    /*
                     * only add the components if they have a quantity, if it's
                     * an order cancel or if they are forced to display
                     */
                    if(!showZeroQty && compWithQty.getProduct().getProduction().getGrillable().getDoNotPrint()) {
                        continue;
                    }

                    // A child is copied when it is type 0 and has a quantity or the parent
                    // quantity is negative, or when its forced-display value matches one of two
                    // table entries.
                    if(((compWithQty.getType() == 0) &&
                            (compWithQty.getQty() != 0 || qty < 0)) ||
                            strings[14].equals(compWithQty.getForceComponentDisplay()) ||
                            strings[11].equals(compWithQty.getForceComponentDisplay())) {
                        // Children are cloned and moved one level below the new item, so the
                        // original order's components keep their own level.
                        compWithQty = (Order.Component) ObjectFactory.clone(compWithQty);
                        compWithQty.changeLevel(grillItem.getLevel() + 1);
                        grillItem.addComponent(compWithQty);
                    }
                }

                // Without showZeroQty, a non-auto-grill item with no printable children is
                // dropped; auto-grill items, and every item when showZeroQty is set, are always
                // kept.
                if(!showZeroQty && !grillItem.isAutoGrill()) {
                    if(grillItem.getComponents().size() > 0) {
                        toAdd.add(grillItem);
                    }
                }
                else {
                    toAdd.add(grillItem);
                }
            }
            catch(final Exception e) {
                // A failure logs the component code and leaves toAdd unchanged.
                GrillPrinter.LOG.warn(strings[12] + comp.getCode() + strings[13], e);
            }
        }

        return comp;
    }

    /**
     * Returns the auto-grill quantities due for this command keyed by product code, or null when
     * auto-grill is off, finished, or the command is not one handled below.
     */
    private Map autoGrillFor(final ProductionCmd cmd, final Map autoGrille) {
        if(!this.autoGrillEnabled || cmd.getOrder().getIsAutoGrillFinished()) {
            return null;
        }

        final String orderKey = cmd.getOrder().getOrderKey();
        // The per-order map is created and stored in the repository on first use, so later
        // commands for the same order key see the same map.
        final Map autoGrill = this.getOrCreateAutoGrill(orderKey, autoGrille);

        int command = cmd.getHeader().getCommand();

        Map pendingItems = null;
        switch(command) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 46:
            case 56:
            case 99:
                pendingItems = this.autoGrillByCommand(cmd, autoGrill);
                if(pendingItems != null && !pendingItems.isEmpty()) {
                    GrillPrinter.LOG.debug(strings[25] + pendingItems + strings[24] +
                            ProductionCmd.Header.COMMANDS[cmd.getHeader().getCommand()] + "");
                }
                // The repository and the per-order map are attached to the command and its order.
                cmd.setAutoGrillRepository(autoGrille);
                cmd.getOrder().setAutoGrill(autoGrill);
                break;
            case 8:
            case 9:
            case 10:
                /*
                 * finish order by removing the order from the auto grill collector.
                 */
                autoGrille.remove(orderKey);
                // Once marked finished, later calls for this order return null at the first check.
                cmd.getOrder().finishAutoGrill();
                cmd.setAutoGrillRepository(autoGrille);
                break;
        }

        return pendingItems;
    }

    private Map getOrCreateAutoGrill(final String orderKey, final Map autoGrille) {
        Map autoGrill = (Map) autoGrille.get(orderKey);
        if(autoGrill == null) {
            autoGrill = new HashMap();
            autoGrille.put(orderKey, autoGrill);
        }

        return autoGrill;
    }

    /**
     * Commands 2 and 7 recount and force every pending item due, 46 only collects without
     * recounting, and the rest recount and use hasState(194) to decide whether to force.
     */
    private Map autoGrillByCommand(final ProductionCmd cmd, final Map autoGrill) {
        Map pendingItems = null;

        final Order order = cmd.getOrder();
        final String orderKey = order.getOrderKey();

        switch(cmd.getHeader().getCommand()) {
            case 0:
            case 1:
            case 3:
            case 4:
            case 5:
            case 6:
            case 99:
                /*
                 * collect any auto grill items that have been added
                 */
                this.updateAutoGrill(orderKey, order.getItems(), autoGrill);

                /*
                 *  Now, collect the auto grill items that are due.
                 */
                pendingItems = this.collectDue(autoGrill, true, order.hasState(194));
                break;
            case 2:
            case 7:
                this.updateAutoGrill(orderKey, order.getItems(), autoGrill);
                // Both flags true: pending items are due at once and their grilled quantity is set
                // to the full quantity.
                pendingItems = this.collectDue(autoGrill, true, true);
                break;
            case 46:
                // The order items are not recounted, so only timers and behind counts decide.
                pendingItems = this.collectDue(autoGrill, true, false);
                break;
        }

        return pendingItems;
    }

    /**
     * Recounts auto-grill components from the order items into a fresh map, then merges it into
     * the tracked map.
     */
    private void updateAutoGrill(final String orderKey, final List items, final Map autoGrill) {
        final HashMap components = new HashMap();
        this.countAutoGrillComponents(items, components);

        reconcileAutoGrill(autoGrill, components);
    }

    /*
     * Collect the pending and due grill item.
     */
    protected Map checkAutoGrill(final Map autoGrill) {
        // Reports due items without recording them as grilled, so they stay pending for the next
        // command.
        return this.collectDue(autoGrill, false, false);
    }

    /**
     * Returns the pending quantity of each item that is due: forced by useFirstRule, behind count
     * at or below zero, or older than autoGrillTime when that is positive.
     */
    private Map collectDue(final Map autoGrill, final boolean keepOnState, final boolean useFirstRule) {
        final Map autoGrilledItems = new HashMap();

        if(autoGrill != null) {
            final long now = System.currentTimeMillis();

            AutoGrillItem item;
            for(final Iterator it = autoGrill.values().iterator(); it.hasNext();) {
                item = ((AutoGrillItem) it.next());
                final int pending = item.getPending();

                // Items with nothing pending are never reported.
                if(pending == 0 || pending < 0)    {
                    continue;
                }

                // With autoGrillTime 30000 and an item reset at time t, the item is due at any now
                // after t + 30000 even while its behind count is still positive.
                if(useFirstRule || item.getBehind() <= 0 || (this.autoGrillTime > 0 && now > item.getTime() + this.autoGrillTime)) {
                    autoGrilledItems.put(item.getProductCode(), new Integer(pending));

                    if(keepOnState) {
                        // keepOnState records the full quantity as grilled at the moment the item
                        // is reported.
                        item.setGrilledQty(item.getQuantity());
                    }
                }
            }
        }

        return autoGrilledItems;
    }

    /**
     * Merges fresh counts into the tracked items: tracked codes missing from the order are
     * dropped, changed quantities are adjusted, and new codes are added.
     */
    private void reconcileAutoGrill(final Map autoGrill, final Map components) {
        /*
         * remove the auto grill items that are no longer in the order
         */
        for(final Iterator it = autoGrill.values().iterator(); it.hasNext();) {
            final AutoGrillItem grillItem = (AutoGrillItem) it.next();

            final String productCode = grillItem.getProductCode();
            if(components.containsKey(productCode)) {
                final AutoGrillItem mgrItem = (AutoGrillItem) components.get(productCode);
                // For example tracked 2 and counted 5 gives delta 3, so the quantity becomes 5 and
                // the countdown restarts.
                int delta = mgrItem.getQuantity() - grillItem.getQuantity();

                // An unchanged positive quantity lowers the behind count by one; an unchanged zero
                // leaves the item as it is.
                if(mgrItem.getQuantity() == grillItem.getQuantity() && mgrItem.getQuantity() > 0) {
                    /*
                     *  if the quantity has remained the same, decrement grill behing count
                     */
                    this.adjustAutoGrillItem(grillItem, delta, false);
                }
                else if(mgrItem.getQuantity() > grillItem.getQuantity()) {
                    /*
                     *  if the quantity has grown, reset the behind count
                     */
                    this.adjustAutoGrillItem(grillItem, delta, true);
                }
                else if(mgrItem.getQuantity() < grillItem.getQuantity()) {
                    /*
                     * if the quantity has shrunk, reset the behind count
                     */
                    if(mgrItem.getQuantity() < grillItem.getGrilledQty()) {
                        // The grilled quantity is lowered to the new quantity when it would exceed
                        // it, e.g. grilled 4 and now 3 sets it to 3.
                        grillItem.setGrilledQty(mgrItem.getQuantity());
                    }

                    this.adjustAutoGrillItem(grillItem, delta, true);
                }

                // Matched codes are removed from the fresh map so the loop below sees only new
                // codes.
                components.remove(productCode);
            }
            else {
                it.remove();
            }
        }

        for(final Iterator it = components.values().iterator(); it.hasNext();) {
            final AutoGrillItem item = (AutoGrillItem) it.next();
            // New codes are tracked only when their quantity differs from their grilled quantity.
            if(item.getQuantity() != item.getGrilledQty()) {
                autoGrill.put(item.getProductCode(), item);
            }
        }
    }

    /**
     * Applies delta to the quantity, then either restarts the countdown and timer or lowers the
     * behind count by one.
     */
    private void adjustAutoGrillItem(final AutoGrillItem item, final int delta, final boolean reset) {
        if(delta != 0) {
            item.setQuantity(item.getQuantity() + delta);
        }
        if(reset) {
            item.setBehind(this.autoGrillItemsBehind);
            item.setTime(System.currentTimeMillis());
        }
        else {
            item.setBehind(item.getBehind() - 1);
        }
    }

    /**
     * Sums quantity minus voided quantity per code for flagged, unmodified components of a type
     * other than 0 outside classes 3 and 4; for example quantities 2 with 1 voided and 1 with none
     * under one code total 2.
     */
    private void countAutoGrillComponents(final List subComponents, final Map components) {
        Order.Component comp;

        for(final Iterator it = subComponents.iterator(); it.hasNext();) {
            comp = (Order.Component) it.next();

            if(comp.getProduct().getProductClass() != 3 &&
                    comp.getProduct().getProductClass() != 4 &&
                    comp.getType() != 0 && comp.isAutoGrill() && !comp.hasModifiedComponents()) {

                final int qty = comp.getQty() - comp.getQtyVoided();

                final String code = String.valueOf(comp.getCode());
                if(components.containsKey(code)) {
                    final AutoGrillItem item = (AutoGrillItem) components.get(code);
                    item.setQuantity(item.getQuantity() + qty);
                }
                else {
                    components.put(code, this.newAutoGrillItem(code, qty, comp.getComponents()));
                }
            }

            // Children are not counted when the component is auto grill with choices and not of
            // class 3; in every other case the walk descends.
            if(!comp.isAutoGrill() || !comp.hasChoices() ||
                    comp.getProduct().getProductClass() == 3) {
                this.countAutoGrillComponents(comp.getComponents(), components);
            }
        }
    }

    /**
     * New items start with the full countdown and the current time; the grilled quantity is left
     * to AutoGrillItem's default.
     */
    private AutoGrillItem newAutoGrillItem(final String code, final int qty, final List ingredients) {
        final AutoGrillItem item = new AutoGrillItem();
        item.setQuantity(qty);
        item.setProductCode(code);
        item.setBehind(this.autoGrillItemsBehind);
        item.setTime(System.currentTimeMillis());
        item.setIngredients(ingredients);

        return item;
    }

    /**
     * Tells if it's possible to persist the repository of auto grill items based on the
     * current properties.
     */
    public boolean canPersistAutoGrill() {
        // Requires auto-grill to be on and both the behind count and the time limit to be
        // positive.
        return this.autoGrillEnabled && this.autoGrillItemsBehind > 0 && this.autoGrillTime > 0;
    }

    /**
     * Returns the first list element equal to comp by equals, or null when none matches.
     */
    private Order.Component findComponent(List components, Order.Component comp) {
        final Iterator iter = components.iterator();
        Order.Component foundComp = null;

        while(iter.hasNext()) {
            Order.Component currComp = (Order.Component) iter.next();

            if(currComp.equals(comp)) {
                foundComp = currComp;

                break;
            }
        }

        return foundComp;
    }

    /*
     * XOR-decodes the string table of this class
     */
    private static char[] toChars(final String str) {
        final char[] chars = str.toCharArray();
        // Only a one-character input is XORed here; longer inputs pass to decode unchanged.
        if(chars.length == 1) {
            chars[0] ^= 0x55;
        }
        return chars;
    }

    private static String decode(final char[] chars) {
        // Each character is XORed with one of five keys chosen by its position modulo 5, and the
        // result is interned.
        for(int x = 0; x < chars.length; x++) {
            int key;
            switch(x % 5) {
                case 0:
                    key = 84;
                    break;
                case 1:
                    key = 45;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 85;
                    break;
            }
            chars[x] = (char) (chars[x] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Orders components for slips by the display-order mode SystemHelper reports, read again on
     * each comparison.
     */
    private class GrillIngredientsComparator implements Comparator {
        /*
          *  sorts the components by their display order
          */
        public int compare(final Object o1, final Object o2) {
            final Order.Component comp1 = (Order.Component) o1;
            final Order.Component comp2 = (Order.Component) o2;

            // Mode 1 compares display orders after SystemHelper strips them, mode 0 breaks
            // display-order ties by component code, and any other mode compares raw display
            // orders.
            if(SystemHelper.isDisplayOrderChronological() == 1) {
                return SystemHelper.removeDisplayOrder(comp1.getDisplayOrder()) - SystemHelper.removeDisplayOrder(comp2.getDisplayOrder());
            }
            else if(SystemHelper.isDisplayOrderChronological() == 0) {
                final int displayDiff = comp1.getDisplayOrder() - comp2.getDisplayOrder();

                if(displayDiff == 0) {
                    return comp1.getCode() - comp2.getCode();
                }
                else return displayDiff;
            }
            else {
                return comp1.getDisplayOrder() - comp2.getDisplayOrder();
            }
        }
    }


    static {
    	// Java runs static initializers in textual order, so this block runs after GRILL, WASTE
    	// and the other initializers above; none of those read strings, and instances use it only
    	// after class initialization completes.
    	strings = new String[] {
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars("")),
    		decode(toChars(""))
    	};
    }
}
