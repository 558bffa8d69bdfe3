/*
 * Turns an XML order view into a ProductionCmd that holds an Order, a header and a map of output
 * parameters. parse checks the root element and hands the cursor to parseOrder. parseOrder reads
 * the root's attributes into an Order. parseChildren then walks the root's child elements and
 * passes each kind to parseItem, parseTimes, parseTender, parseCustomInfo or parseCod. One
 * XmlCursor travels through every helper: each one steps into attributes or children and returns
 * with toParent, and push/pop pairs restore saved positions, so sibling walks resume where they
 * left off. Element and attribute names, messages and the date pattern come from a static string
 * table built when the class loads.
 */
package com.selsavia.newprod.np6interface;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.Base64;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.newprod.core.Order;
import com.selsavia.newprod.core.ProductionCmd;
import com.selsavia.newprod.core.ProductionCmdParser;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * One instance keeps its date format, XML options and container flags between calls, so
 * consecutive parse calls on the same object share that state.
 */
public class NP60ViewParser extends ProductionCmdParser
{

    public NP60ViewParser()
    {
    }

    /**
     * Parses the text into a cursor that sits before the document element, moves to the first
     * child and requires its local name to equal strings[2]. The catch wraps every exception into
     * one XMLException whose message is strings[1] followed by the whole input text. That includes
     * the XMLException thrown here, those from parseOrder, and number-format or null-dereference
     * errors.
     */
    public ProductionCmd parse(String xmlText)
        throws XMLException
    {
        try
        {
            XmlCursor cursor = XmlObject.Factory.parse(xmlText, options).newCursor();
            // toFirstChild is evaluated first, so getName is not reached when the cursor could not
            // move to a root element.
            if(!cursor.toFirstChild() || !cursor.getName().getLocalPart().equals(strings[2]))
                throw new XMLException(strings[0]);
            else
                return parseOrder(cursor, xmlText);
        }
        catch(Exception e)
        {
            throw new XMLException((new StringBuffer()).append(strings[1]).append(xmlText).toString(), e);
        }
    }

    /**
     * Reads the root element's attributes into local values and builds the Order and header from
     * them. parseChildren then fills the order from the child elements. Finally, a compressed copy
     * of the full input is stored in the parameter map. The push here and the pop after
     * parseChildren return the cursor to the root element, whatever the helpers leave behind. When
     * the root has no attributes, order and header stay null and are passed on that way.
     */
    private ProductionCmd parseOrder(XmlCursor cursor, String xmlText)
        throws XMLException
    {
        ProductionCmd.Header header = null;
        Order order = null;
        // Receives the view source under PARAM_VIEW_SRC and, from parseTimes, up to two timing
        // entries; it becomes the third part of the returned ProductionCmd.
        Map outParams = new HashMap(1);
        cursor.push();
        if(cursor.toFirstAttribute())
        {
            // The store id comes from the store profile, not from the XML; a blank id yields 0
            // through toInt, and a non-numeric one throws NumberFormatException, which parse turns
            // into XMLException.
            int storeId = toInt(StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId());
            String attrName;
            // These defaults stand when an attribute is absent: -1 for several unknown numbers, 0
            // or false for the rest, and null for strings except roomNumber, orderTakerId and
            // tenderPOS, which start empty.
            int orderNumber = -1;
            int orderSubNumber = -1;
            int seq = 0;
            int remPod = 0;
            int sosPod = 0;
            int priority = -1;
            int dineInCustomers = -1;
            int dineInEmployees = 0;
            int dineInComps = -1;
            boolean isOnQueue = false;
            BigDecimal orderTotal = SystemHelper.ZERO;
            BigDecimal taxTotal = SystemHelper.ZERO;
            BigDecimal chng = SystemHelper.ZERO;
            BigDecimal bal = SystemHelper.ZERO;
            String tender = null;
            String orderKey = null;
            Date orderDate = null;
            int channel = 0;
            int tranKind = 0;
            int subTranKind = 0;
            int waiting = 0;
            int forceKVSDisplay = 0;
            int saleState = 0;
            String orderHeader = null;
            String specialStatus = null;
            int booth = 0;
            String altTender = null;
            boolean isInserted = false;
            int tableServiceArea = 0;
            int tabNumber = 0;
            String roomNumber = "";
            String prodMonitor = null;
            String expoMonitor = null;
            boolean motOrder = false;
            String orderTakerId = "";
            String mobileOrderStatus = null;
            String mobileOrderLocation = null;
            String orderId = null;
            String tenderPOS = "";
            boolean cytAllowed = false;
            int cytArea = 0;
            boolean deliveryEarly = false;
            boolean orderReady = false;
            String tableTagId = null;
            Boolean displayOnOrb = null;
            int tableServiceZoneId = -1;
            int tableServiceId = -1;
            boolean isCytOrder = false;
            String tableServiceMode = null;
            String curbsideStallNumber = null;
            int orderSrc = -1;
            String homeDeliveryOrderId = null;
            boolean fiscalReceiptRequest = false;
            // Each pass compares the current attribute's local name against the table entries in
            // turn. When NP60ViewXML._7_2 is false, the continue after a match jumps straight to
            // toNextAttribute, so one attribute sets one value. When it is true, control falls
            // through and the remaining comparisons run against the same name.
            do
            {
                attrName = cursor.getName().getLocalPart();
                if(strings[58].equals(attrName))
                {
                    // Numeric attributes go through toInt, so an attribute that is present but
                    // empty gives 0 rather than the -1 default.
                    orderNumber = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[97].equals(attrName))
                {
                    orderSubNumber = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[67].equals(attrName))
                {
                    saleState = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[65].equals(attrName))
                {
                    seq = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[54].equals(attrName))
                {
                    sosPod = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[93].equals(attrName))
                {
                    remPod = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[75].equals(attrName))
                {
                    booth = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[100].equals(attrName))
                {
                    dineInCustomers = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[71].equals(attrName))
                {
                    dineInEmployees = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[92].equals(attrName))
                {
                    // Money values use toDecimal: empty text gives SystemHelper.ZERO, and text
                    // such as 12.50 becomes a BigDecimal with scale 2.
                    orderTotal = toDecimal(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[80].equals(attrName))
                {
                    taxTotal = toDecimal(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[81].equals(attrName))
                {
                    chng = toDecimal(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[90].equals(attrName))
                {
                    bal = toDecimal(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[55].equals(attrName))
                {
                    tender = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[74].equals(attrName))
                {
                    channel = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[102].equals(attrName))
                {
                    orderKey = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[101].equals(attrName))
                {
                    // toDate throws XMLException with its own message when the text does not match
                    // the pattern in strings[18], and parse then wraps it again.
                    orderDate = toDate(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[79].equals(attrName))
                {
                    tranKind = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[94].equals(attrName))
                {
                    subTranKind = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[82].equals(attrName))
                {
                    waiting = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[52].equals(attrName))
                {
                    forceKVSDisplay = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[78].equals(attrName))
                {
                    orderHeader = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[89].equals(attrName))
                {
                    specialStatus = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[69].equals(attrName))
                {
                    altTender = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[56].equals(attrName))
                {
                    // Flags are true only when the text equals strings[51] exactly; any other
                    // text, including a different letter case, gives false.
                    isInserted = toBool(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[88].equals(attrName))
                {
                    tableServiceArea = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[61].equals(attrName))
                {
                    tabNumber = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[53].equals(attrName))
                {
                    roomNumber = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[60].equals(attrName))
                {
                    prodMonitor = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[96].equals(attrName))
                {
                    expoMonitor = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[70].equals(attrName))
                {
                    motOrder = toBool(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[98].equals(attrName))
                {
                    orderTakerId = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[84].equals(attrName))
                {
                    mobileOrderStatus = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[68].equals(attrName))
                {
                    mobileOrderLocation = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[73].equals(attrName))
                {
                    orderId = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[59].equals(attrName))
                {
                    tenderPOS = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[91].equals(attrName))
                {
                    cytAllowed = toBool(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[77].equals(attrName))
                {
                    cytArea = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[64].equals(attrName))
                {
                    deliveryEarly = toBool(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[76].equals(attrName))
                {
                    orderReady = toBool(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[63].equals(attrName))
                {
                    tableTagId = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[99].equals(attrName))
                {
                    // displayOnOrb is boxed so that an absent attribute reaches setDisplayOnOrb as
                    // null instead of false.
                    displayOnOrb = new Boolean(toBool(cursor.getTextValue()));
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[72].equals(attrName))
                {
                    tableServiceZoneId = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[85].equals(attrName))
                {
                    tableServiceId = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[103].equals(attrName))
                {
                    isCytOrder = toBool(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[86].equals(attrName))
                {
                    tableServiceMode = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[87].equals(attrName))
                {
                    curbsideStallNumber = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[57].equals(attrName))
                {
                    orderSrc = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[83].equals(attrName))
                {
                    homeDeliveryOrderId = cursor.getTextValue();
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[95].equals(attrName))
                {
                    priority = toInt(cursor.getTextValue());
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                // The last comparison needs no continue, because the loop condition follows
                // directly.
                if(strings[62].equals(attrName))
                    fiscalReceiptRequest = toBool(cursor.getTextValue());
            } while(cursor.toNextAttribute());
            // An alternative tender replaces tender, and the totals are taken from the change and
            // balance attributes unless SystemHelper.isLocalTender accepts it. With no alternative
            // tender, any tender value at all triggers the same swap. For example, a total of
            // 10.00, change of 12.50 and balance of 1.05 with a non-local tender give an order
            // total of 12.50 and a tax total of 1.05. Without a tender attribute, the 10.00 stays.
            if(altTender != null)
            {
                tender = altTender;
                if(!SystemHelper.isLocalTender(altTender))
                {
                    orderTotal = chng;
                    taxTotal = bal;
                }
            } else
            if(tender != null)
            {
                orderTotal = chng;
                taxTotal = bal;
            }
            // The constructor receives the core numbers and the rest is set afterwards through
            // setters, so an override of createOrder deals only with these arguments.
            order = createOrder(storeId, orderNumber, orderSubNumber, seq, priority, dineInCustomers, dineInEmployees, dineInComps, isOnQueue, orderTotal, taxTotal, channel, tender);
            order.setOrderKey(orderKey);
            order.setForceKVSDisplay(forceKVSDisplay);
            order.setHeader(orderHeader);
            order.setWaiting(waiting);
            order.setTransactionKind(tranKind);
            order.setTransactionSubKind(subTranKind);
            order.setSpecialStatus(specialStatus);
            // The mask ~0x7f8600 clears bits 9, 10 and 15 through 22 of the sent sale state before
            // it is applied; for example, 0x8601 becomes 0x0001. orderSubNumber is then passed to
            // the same method as a second update.
            order.updateSaleState(saleState & ~0x7f8600);
            order.updateSaleState(orderSubNumber);
            order.setBooth(booth);
            order.setRemPOD(remPod);
            order.setSosPod(sosPod);
            order.setInsertedOrder(isInserted);
            order.setTableServiceArea(tableServiceArea);
            order.setTabNumber(tabNumber);
            order.setRoomNumber(roomNumber);
            order.setProductionMonitor(prodMonitor);
            order.setExpoMonitor(expoMonitor);
            order.setMOT(motOrder);
            order.setOrderTakerId(orderTakerId);
            order.setOrderId(orderId);
            order.setTenderPOS(tenderPOS);
            order.setCYTAllowed(cytAllowed);
            order.setCytArea(cytArea);
            order.setDeliveryEarly(deliveryEarly);
            order.setOrderReady(orderReady);
            order.setTableTagId(tableTagId);
            order.setDisplayOnOrb(displayOnOrb);
            order.setTableServiceZoneId(tableServiceZoneId);
            order.setTableServiceId(tableServiceId);
            order.setIsCytOrder(isCytOrder);
            order.setTableServiceMode(tableServiceMode);
            order.setCurbsideStallNumber(curbsideStallNumber);
            order.setOrderSrc(orderSrc);
            // The header is built after the order, from the order key and the parsed order date,
            // which is null when its attribute is absent.
            header = createHeader(orderKey, orderDate);
            // Empty mobile status and location strings are not passed on, while
            // homeDeliveryOrderId is passed whenever the attribute exists, even when empty.
            if(mobileOrderStatus != null && mobileOrderStatus.length() > 0)
                order.setMobileOrderStatus(mobileOrderStatus);
            if(mobileOrderLocation != null && mobileOrderLocation.length() > 0)
                order.setMobileOrderLocation(mobileOrderLocation);
            if(homeDeliveryOrderId != null)
                order.setHomeDeliveryOrderId(homeDeliveryOrderId);
            order.setFiscalReceiptRequest(fiscalReceiptRequest);
            // The attribute walk leaves the cursor on the last attribute; toParent moves it back
            // to the root element so parseChildren starts from there.
            cursor.toParent();
        }
        // Called even when the root had no attributes, in which case order is null.
        parseChildren(order, cursor, outParams);
        cursor.pop();
        try
        {
            // The full input, not just the parsed parts, is GZIP-compressed from its UTF-8 bytes
            // and Base64-encoded into a string stored under PARAM_VIEW_SRC.
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            GZIPOutputStream gzipout = new GZIPOutputStream(compressed);
            gzipout.write(UTF8Converter.stringToUTF8(xmlText));
            // close must come before toByteArray: it writes the remaining compressed data and the
            // GZIP trailer, and reading the buffer earlier would give an incomplete stream.
            gzipout.close();
            outParams.put(PARAM_VIEW_SRC, new String(Base64.encode(compressed.toByteArray())));
        }
        catch(Exception e)
        {
            // Failures in compression get their own message from strings[66], but parse still
            // wraps this exception once more.
            throw new XMLException(strings[66], e);
        }
        return new ProductionCmd(header, order, outParams);
    }

    /**
     * A subclass can override this to return its own Order type for the same arguments; this
     * version passes them straight to the Order constructor.
     */
    protected Order createOrder(int storeId, int orderNumber, int orderSubNumber, int seq, int priority, int dineInCustomers, int dineInEmployees, int dineInComps, boolean isOnQueue, 
            BigDecimal orderTotal, BigDecimal taxTotal, int channel, String tender)
    {
        return new Order(storeId, orderNumber, orderSubNumber, seq, priority, dineInCustomers, dineInEmployees, dineInComps, isOnQueue, orderTotal, taxTotal, channel, tender);
    }

    /**
     * Fills the slots this parser does not use with -1 and null. The service key is derived from
     * orderKey through ServiceKey.getServiceKey, the order date comes from the XML, and the
     * current time is the last date.
     */
    protected ProductionCmd.Header createHeader(String orderKey, Date orderDate)
    {
        return new ProductionCmd.Header(-1, -1, ServiceKey.getServiceKey(orderKey), null, orderDate, -1, new Date());
    }

    /**
     * Walks the root's child elements and dispatches each one by local name. pathComps is created
     * once per order and shared by every item element, so a component at choice level n attaches
     * to whatever an earlier element stored at level n-1. Parent items must therefore come before
     * their components in document order. Each helper hands the cursor back on the child element
     * it was given, which lets toNextSibling move on.
     */
    private void parseChildren(Order order, XmlCursor cursor, Map outParams)
        throws XMLException
    {
        Order.Component pathComps[] = new Order.Component[10];
        String itemName;
        cursor.push();
        if(cursor.toFirstChild())
        {
            do
            {
                itemName = cursor.getName().getLocalPart();
                // An item element with no child raises XMLException with message strings[105].
                if(strings[106].equals(itemName))
                {
                    if(cursor.toFirstChild())
                    {
                        parseItem(order, cursor, pathComps);
                        if(!NP60ViewXML._7_2)
                            continue;
                    }
                    throw new XMLException(strings[105]);
                }
                if(strings[108].equals(itemName))
                {
                    // Elements without attributes or children are skipped by continue, which goes
                    // straight to the next sibling.
                    if(!cursor.toFirstAttribute())
                        continue;
                    parseTimes(order, cursor, outParams);
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[109].equals(itemName))
                {
                    if(!cursor.toFirstChild())
                        continue;
                    parseTender(order, cursor);
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                if(strings[104].equals(itemName))
                {
                    if(!cursor.toFirstChild())
                        continue;
                    parseCustomInfo(order, cursor);
                    if(!NP60ViewXML._7_2)
                        continue;
                }
                // No continue is needed for the last element kind, since the loop condition
                // follows.
                if(strings[107].equals(itemName) && cursor.toFirstAttribute())
                    parseCod(order, cursor);
            } while(cursor.toNextSibling());
        }
        // Restores the cursor to the root element saved by push.
        cursor.pop();
    }

    /**
     * Entered with the cursor on the first child of the custom-info element. Each child supplies a
     * key from its strings[50] attribute and a value from its strings[4] attribute. When
     * NP60ViewXML._7_2 is false, a child missing either attribute is skipped; when it is true, the
     * pair is stored even with nulls. toParent returns the cursor to the custom-info element for
     * the caller's sibling walk.
     */
    private void parseCustomInfo(Order order, XmlCursor cursor)
    {
        do
        {
            String key = cursor.getAttributeText(new QName(strings[50]));
            if(key != null || NP60ViewXML._7_2)
            {
                String value = cursor.getAttributeText(new QName(strings[4]));
                if(value != null || NP60ViewXML._7_2)
                    order.setCustomInfo(key, value);
            }
        } while(cursor.toNextSibling());
        cursor.toParent();
    }

    /**
     * Reads the timing attributes of one element and shifts them from device time. It then turns
     * them into order time events placed relative to the current clock and adds up to two entries
     * to outParams. Every value goes through toLong, so an empty or non-numeric attribute throws
     * NumberFormatException, which parse wraps.
     */
    private void parseTimes(Order order, XmlCursor cursor, Map outParams)
    {
        long saleTime = 0L;
        long startTime = 0L;
        long quotedTime = 0L;
        long viewCreationTime = 0L;
        long orderHeldTime = 0L;
        long devTimezoneOffsetMS = 0L;
        // orderHeldUntilTime starts at -1, not 0, so an absent attribute and one sent as 0 are
        // told apart at the end of the method.
        long orderHeldUntilTime = -1L;
        do
        {
            String itemName = cursor.getName().getLocalPart();
            if(strings[10].equals(itemName))
            {
                saleTime = toLong(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[17].equals(itemName))
            {
                startTime = toLong(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[9].equals(itemName))
            {
                quotedTime = toLong(cursor.getTextValue());
                // A quoted time of 0, or one equal to the sale time, is replaced by the start time
                // read so far. If the start attribute comes later in the element, startTime is
                // still 0 here, so the quoted time becomes 0. A different non-zero quoted time is
                // kept, and this continue goes to the next attribute whatever the flag.
                if(quotedTime != 0L && quotedTime != saleTime)
                    continue;
                quotedTime = startTime;
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[16].equals(itemName))
            {
                viewCreationTime = toLong(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[15].equals(itemName))
            {
                orderHeldTime = toLong(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[13].equals(itemName))
            {
                devTimezoneOffsetMS = toLong(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[12].equals(itemName))
                orderHeldUntilTime = toLong(cursor.getTextValue());
        } while(cursor.toNextAttribute());
        cursor.toParent();
        // Only positive times are shifted, so 0 and -1, which mark values not sent, keep that
        // meaning. For example, a sale time of 5000000 with an offset of 3600000 becomes 1400000.
        if(devTimezoneOffsetMS != 0L)
        {
            if(saleTime > 0L)
                saleTime -= devTimezoneOffsetMS;
            if(startTime > 0L)
                startTime -= devTimezoneOffsetMS;
            if(quotedTime > 0L)
                quotedTime -= devTimezoneOffsetMS;
            if(orderHeldTime > 0L)
                orderHeldTime -= devTimezoneOffsetMS;
            if(viewCreationTime > 0L)
                viewCreationTime -= devTimezoneOffsetMS;
            if(orderHeldUntilTime > 0L)
                orderHeldUntilTime -= devTimezoneOffsetMS;
        }
        // Event 21 is added only when the held-until time is positive after the shift.
        if(orderHeldUntilTime > 0L)
            order.addTimeEvent(21, new Date(orderHeldUntilTime));
        long fullStartTime = 0L;
        // The timeline is anchored on the later of the held and quoted times. This happens only
        // when the sale time is positive and one of those two is not before it. For example, sale
        // 100000, quoted 130000 and held 0 give a full start time of 130000.
        if(saleTime > 0L && (quotedTime >= saleTime || orderHeldTime >= saleTime))
            fullStartTime = orderHeldTime > quotedTime ? orderHeldTime : quotedTime;
        if(fullStartTime != 0L)
        {
            // The calendar starts at the current time and is moved by each difference in turn, so
            // every event lands relative to the previous mark and fullStartTime corresponds to
            // now. In the example, adding 100000 - 130000 puts event 0 thirty seconds before now.
            // Each difference is cast to int, so gaps above Integer.MAX_VALUE milliseconds, about
            // 24.8 days, wrap around.
            Calendar calendar = new GregorianCalendar();
            calendar.add(Calendar.MILLISECOND, (int)(saleTime - fullStartTime));
            order.addTimeEvent(0, calendar.getTime());
            // A missing start time is filled from the quoted time, or from the held time when
            // there is no quoted time; with NP60ViewXML._7_2 true, the held time is used in both
            // cases.
            if(startTime == 0L)
            {
                if(quotedTime != 0L)
                {
                    startTime = quotedTime;
                    if(NP60ViewXML._7_2)
                        startTime = orderHeldTime;
                } else
                {
                    startTime = orderHeldTime;
                }
            }
            // In the example, the start time becomes 130000, the calendar moves forward 30000 ms
            // back to now, and event 4 is stamped there. A start before the sale adds no event and
            // leaves the calendar at the sale point.
            if(startTime >= saleTime)
            {
                calendar.add(Calendar.MILLISECOND, (int)(startTime - saleTime));
                order.addTimeEvent(4, calendar.getTime());
            }
            // Event 2 steps from the start time to the quoted time; in the example that step is 0
            // ms, so it also lands at now.
            if(quotedTime > saleTime)
            {
                calendar.add(Calendar.MILLISECOND, (int)(quotedTime - startTime));
                order.addTimeEvent(2, calendar.getTime());
            }
            // Event 5 steps to the held time from the latest earlier mark in use. That mark is the
            // quoted time if it followed the sale, otherwise the start time, otherwise the sale
            // time itself. With NP60ViewXML._7_2 true in the start-time case, the held-minus-sale
            // gap is added on top.
            if(orderHeldTime > saleTime)
            {
                if(quotedTime > saleTime)
                    calendar.add(Calendar.MILLISECOND, (int)(orderHeldTime - quotedTime));
                else
                if(startTime > saleTime)
                {
                    calendar.add(Calendar.MILLISECOND, (int)(orderHeldTime - startTime));
                    if(NP60ViewXML._7_2)
                        calendar.add(Calendar.MILLISECOND, (int)(orderHeldTime - saleTime));
                } else
                {
                    calendar.add(Calendar.MILLISECOND, (int)(orderHeldTime - saleTime));
                }
                order.addTimeEvent(5, calendar.getTime());
            }
        }
        // The gap from held time to view creation is stored as text under strings[11]; for
        // example, held 200000 and view creation 205000 give "5000". When both are positive, they
        // were shifted by the same offset, so the difference does not change.
        if(orderHeldTime != 0L && viewCreationTime > orderHeldTime)
            outParams.put(strings[11], String.valueOf(viewCreationTime - orderHeldTime));
        // An attribute sent as 0 stores an empty string under strings[14], while an absent one,
        // still -1, adds nothing.
        if(orderHeldUntilTime == 0L)
            outParams.put(strings[14], "");
    }

    /**
     * Reads the child elements of one item element and then either drops the item, records it as a
     * container, adds it to the order as a top-level item, or attaches it as a component under the
     * entry one level up in pathComps. The cursor enters on the item's first child and leaves on
     * the item element. Quantity, weight, price and cost stay null when their element is absent
     * but become ZERO when it is present and empty.
     */
    private void parseItem(Order order, XmlCursor cursor, Order.Component pathComps[])
    {
        int itemId = 0;
        int itemRecordIdentifier = -1;
        int slotKey = 0;
        BigDecimal qty = null;
        BigDecimal weight = null;
        int seatNumber = 0;
        boolean isVoid = false;
        int choiceNumber = 0;
        boolean isCooked = false;
        int choiceLevel = 0;
        BigDecimal price = null;
        BigDecimal cost = null;
        int sortOrder = 0;
        int course = 0;
        int modifierLevel = 0;
        int seat = 0;
        boolean isSmartModifier = false;
        int timeSelects[] = new int[5];
        String comment = "";
        int substitutesForId = 0;
        boolean isWeighted = false;
        int grillReason = 0;
        String componentDisplay = null;
        boolean showChosenItemAsIngredient = false;
        int saleOrder = 0;
        boolean cyt = false;
        int deliveryDelayTime = 0;
        int solvedChoice = 0;
        Map customFields = new HashMap();
        do
        {
            String itemName = cursor.getName().getLocalPart();
            if(strings[29].equals(itemName))
            {
                itemId = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[39].equals(itemName))
            {
                itemRecordIdentifier = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[28].equals(itemName))
            {
                slotKey = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[33].equals(itemName))
            {
                qty = toDecimal(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[22].equals(itemName))
            {
                weight = toDecimal(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[43].equals(itemName))
            {
                seatNumber = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[46].equals(itemName))
            {
                // The index comes from the ATT_ID attribute, and a missing attribute reads as 0
                // through toInt. An index outside 0..4 skips the element through continue,
                // whatever the flag.
                int timeSelectLevel = toInt(cursor.getAttributeText(ATT_ID));
                if(timeSelectLevel < 0 || timeSelectLevel >= timeSelects.length)
                    continue;
                timeSelects[timeSelectLevel] = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[23].equals(itemName))
            {
                isVoid = toBool(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[37].equals(itemName))
            {
                isCooked = toBool(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[40].equals(itemName))
            {
                choiceLevel = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[31].equals(itemName))
            {
                price = toDecimal(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[45].equals(itemName))
            {
                cost = toDecimal(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[36].equals(itemName))
            {
                sortOrder = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[19].equals(itemName))
            {
                course = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[38].equals(itemName))
            {
                modifierLevel = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[32].equals(itemName))
            {
                seat = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[35].equals(itemName))
            {
                isSmartModifier = toBool(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[27].equals(itemName))
            {
                comment = cursor.getTextValue();
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[42].equals(itemName))
            {
                substitutesForId = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[24].equals(itemName))
            {
                isWeighted = toBool(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[21].equals(itemName))
            {
                grillReason = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[26].equals(itemName))
            {
                componentDisplay = cursor.getTextValue();
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[25].equals(itemName))
            {
                showChosenItemAsIngredient = toBool(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[48].equals(itemName))
            {
                saleOrder = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[44].equals(itemName))
            {
                cyt = toBool(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[34].equals(itemName))
            {
                deliveryDelayTime = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[47].equals(itemName))
            {
                solvedChoice = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            // Custom field children are collected into one map, which is handed to the item or
            // component below.
            if(strings[30].equals(itemName))
                parseCustomFields(customFields, cursor);
        } while(cursor.toNextSibling());
        cursor.toParent();
        // The product is looked up by the item id as text; a null result means the item is not
        // treated as a container.
        IProduct currentItem = ProductDb.getInstance().getProduct(String.valueOf(itemId));
        // Items whose component display equals strings[41] or strings[20] are dropped here. This
        // happens before the container state is reset or pathComps changes, so they leave nothing
        // in the order.
        if(componentDisplay != null && (componentDisplay.equals(strings[41]) || componentDisplay.equals(strings[20])))
            return;
        // A top-level item ends any container begun by earlier items. inContainer and containerId
        // are instance fields, so this state carries from one item element to the next and also
        // between calls on the same parser.
        if(choiceLevel == 0)
        {
            inContainer = false;
            containerId = -1;
        }
        // A container product is not added itself; it only records its slot key, so following
        // items are placed one level lower and carry that id.
        if(currentItem != null && currentItem.getContainerVM())
        {
            inContainer = true;
            containerId = slotKey;
            return;
        }
        // items inside a container sit one choice level lower
        int actualChoiceLevel = choiceLevel > 0 && inContainer ? choiceLevel - 1 : choiceLevel;
        // Items outside levels 0..9, or whose parent level holds nothing yet, are dropped without
        // an exception. For example, choiceLevel 2 inside a container gives level 1, which needs
        // pathComps[0] to be set.
        if(actualChoiceLevel < 0 || actualChoiceLevel >= pathComps.length || actualChoiceLevel > 0 && pathComps[actualChoiceLevel - 1] == null)
            return;
        Order.Item item;
        if(actualChoiceLevel == 0)
        {
            // Inside a container whose slot key was 0, a top-level item also gets slot key 0.
            if(inContainer && containerId == 0)
                slotKey = 0;
            item = createItem(order, itemId, slotKey, qty, weight, seatNumber, timeSelects, substitutesForId, isVoid, choiceNumber, isCooked);
            item.setShowChosenItemAsIngredient(showChosenItemAsIngredient);
            item.setSaleOrder(saleOrder);
            item.setSolvedChoice(solvedChoice);
            if(customFields != null)
                item.setItemCustomFields(customFields);
            order.addItem(item);
            // Storing the item at level 0 makes it the parent for following level-1 components;
            // entries above level 0 keep components of earlier items until they are overwritten.
            pathComps[0] = item;
        } else
        {
            // addComponent on the level above returns the new component, which is stored at its
            // own level so deeper components can attach to it; containerId is passed along and is
            // -1 when no container is active.
            pathComps[actualChoiceLevel] = pathComps[actualChoiceLevel - 1].addComponent(itemId, slotKey, choiceNumber, qty, weight, actualChoiceLevel, seat, modifierLevel, isVoid, isCooked, isSmartModifier, comment, showChosenItemAsIngredient, saleOrder, seatNumber, timeSelects, containerId);
            pathComps[actualChoiceLevel].setGrillReason(grillReason);
            pathComps[actualChoiceLevel].setComponentDisplay(componentDisplay);
            pathComps[actualChoiceLevel].setSolvedChoice(solvedChoice);
            if(customFields != null)
                pathComps[actualChoiceLevel].setItemCustomFields(customFields);
        }
        // The common data is set on whichever entry was just stored, whether item or component.
        setComponentData(pathComps[actualChoiceLevel], price, cost, sortOrder, course, isWeighted);
        // Only a positive delay sets delivery-early; 0 or a negative delay leaves the flag as it
        // was.
        if(deliveryDelayTime > 0)
            pathComps[actualChoiceLevel].setDeliveryEarly(true);
        pathComps[actualChoiceLevel].setItemCode(itemRecordIdentifier);
        pathComps[actualChoiceLevel].setCYT(cyt);
    }

    /**
     * Builds one Order.Tender from the child elements of a tender element and adds it to the
     * order. Any absent child leaves 0, an empty string or ZERO in its place. The cursor enters on
     * the first child and leaves on the tender element. amt goes through toInt, so text with a
     * decimal point throws, while tendered goes through toDecimal.
     */
    private void parseTender(Order order, XmlCursor cursor)
    {
        int type = 0;
        String expDate = "";
        int nameLength = 0;
        int amt = 0;
        BigDecimal tendered = SystemHelper.ZERO;
        String facilityId = "";
        do
        {
            String itemName = cursor.getName().getLocalPart();
            if(strings[8].equals(itemName))
            {
                type = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[5].equals(itemName))
            {
                expDate = cursor.getTextValue();
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[3].equals(itemName))
            {
                nameLength = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[7].equals(itemName))
            {
                amt = toInt(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[4].equals(itemName))
            {
                tendered = toDecimal(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[6].equals(itemName))
                facilityId = cursor.getTextValue();
        } while(cursor.toNextSibling());
        cursor.toParent();
        order.addTender(new Order.Tender(type, expDate, nameLength, amt, tendered, facilityId));
    }

    /**
     * Copies two attributes of the element into the order as plain text without conversion, then
     * moves the cursor from the attributes back to the element.
     */
    private void parseCod(Order order, XmlCursor cursor)
    {
        do
        {
            String attrName = cursor.getName().getLocalPart();
            if(strings[49].equals(attrName))
            {
                order.setcodNumber(cursor.getTextValue());
                if(!NP60ViewXML._7_2)
                    continue;
            }
            if(strings[50].equals(attrName))
                order.setcodName(cursor.getTextValue());
        } while(cursor.toNextAttribute());
        cursor.toParent();
    }

    /**
     * Empty text gives SystemHelper.ZERO; anything else must be a valid BigDecimal literal, so
     * text such as abc throws NumberFormatException. A null value fails on length() with
     * NullPointerException.
     */
    private BigDecimal toDecimal(String value)
    {
        return value.length() > 0 && !value.equals("") ? new BigDecimal(value) : SystemHelper.ZERO;
    }

    /**
     * Exact, case-sensitive comparison with strings[51]; null and every other text give false.
     */
    private boolean toBool(String value)
    {
        return strings[51].equals(value);
    }

    /**
     * Parses with this instance's dateFmt, built from the pattern in strings[18]; a ParseException
     * becomes an XMLException with message strings[110].
     */
    private Date toDate(String value)
        throws XMLException
    {
        try
        {
            return dateFmt.parse(value);
        }
        catch(ParseException e)
        {
            throw new XMLException(strings[110], e);
        }
    }

    /**
     * Null or whitespace-only text gives 0. Other text goes to Integer.parseInt untrimmed, so "42"
     * gives 42 while " 42" with a leading space throws NumberFormatException.
     */
    private int toInt(String value)
    {
        if(value == null || value.trim().length() == 0)
            return 0;
        else
            return Integer.parseInt(value);
    }

    /**
     * Unlike toInt, there is no blank check: an empty attribute throws NumberFormatException,
     * which parse turns into an XMLException.
     */
    private long toLong(String value)
    {
        return Long.parseLong(value);
    }

    /**
     * Reads key and value attributes from each child of the custom-fields element into the map,
     * under the same null rules as parseCustomInfo; a later child with the same key replaces the
     * earlier value.
     */
    private void parseCustomFields(Map customFields, XmlCursor cursor)
    {
        if(cursor.toFirstChild())
            do
            {
                String key = cursor.getAttributeText(new QName(strings[50]));
                if(key != null || NP60ViewXML._7_2)
                {
                    String value = cursor.getAttributeText(new QName(strings[4]));
                    if(value != null || NP60ViewXML._7_2)
                        customFields.put(key, value);
                }
            } while(cursor.toNextSibling());
        cursor.toParent();
    }

    /**
     * Gives unscramble a mutable array to work on; a one-character text first gets an extra XOR
     * with 0x67, while longer texts are passed unchanged.
     */
    private static char[] toChars(String src)
    {
        char temp[] = src.toCharArray();
        if(temp.length == 1)
            temp[0] ^= 0x67;
        return temp;
    }

    // XOR-decodes an entry of the string table with a repeating 5-char key
    private static String unscramble(char src[])
    {
        // The array is changed in place, position i using the key for i % 5, so positions 0, 5 and
        // 10 share one key.
        for(int i = 0; i < src.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 93;
                break;
            case 1:
                key = 75;
                break;
            case 2:
                key = 62;
                break;
            case 3:
                key = 103;
                break;
            default:
                key = 103;
                break;
            }
            src[i] = (char)(src[i] ^ key);
        }

        // intern makes equal results share one String instance.
        return (new String(src)).intern();
    }

    /**
     * Built per instance from strings[18], which the static block has filled before any instance
     * exists; only toDate reads it.
     */
    private final DateFormat dateFmt = new SimpleDateFormat(strings[18]);
    /**
     * Passed to XmlObject.Factory.parse on every parse call.
     */
    private XmlOptions options = createDefaultOptions();
    /**
     * Set and cleared only in parseItem; see the reset at choice level 0 there.
     */
    private boolean inContainer = false;
    private int containerId = -1;
    /**
     * Key under which parseOrder stores the compressed, Base64-encoded input in the output
     * parameters.
     */
    public static final String PARAM_VIEW_SRC;
    /**
     * Name of the attribute that gives each time-select element its index in parseItem.
     */
    private static final QName ATT_ID;
    /**
     * Table of element and attribute names, messages and the date pattern, indexed by number
     * throughout the class; it has 111 entries.
     */
    private static String strings[];

    static 
    {
        // The table is filled in a local array and assigned to strings only once complete. All of
        // this runs at class load, before any instance field initializer reads strings[18].
        String as[] = new String[111];
        PARAM_VIEW_SRC = unscramble(toChars(""));
        as[0] = unscramble(toChars(""));
        as[1] = unscramble(toChars(""));
        as[2] = unscramble(toChars(""));
        as[3] = unscramble(toChars(""));
        as[4] = unscramble(toChars(""));
        as[5] = unscramble(toChars(""));
        as[6] = unscramble(toChars(""));
        as[7] = unscramble(toChars(""));
        as[8] = unscramble(toChars(""));
        as[9] = unscramble(toChars(""));
        as[10] = unscramble(toChars(""));
        as[11] = unscramble(toChars(""));
        as[12] = unscramble(toChars(""));
        as[13] = unscramble(toChars(""));
        as[14] = unscramble(toChars(""));
        as[15] = unscramble(toChars(""));
        as[16] = unscramble(toChars(""));
        as[17] = unscramble(toChars(""));
        as[18] = unscramble(toChars(""));
        as[19] = unscramble(toChars(""));
        as[20] = unscramble(toChars(""));
        as[21] = unscramble(toChars(""));
        as[22] = unscramble(toChars(""));
        as[23] = unscramble(toChars(""));
        as[24] = unscramble(toChars(""));
        as[25] = unscramble(toChars(""));
        as[26] = unscramble(toChars(""));
        as[27] = unscramble(toChars(""));
        as[28] = unscramble(toChars(""));
        as[29] = unscramble(toChars(""));
        as[30] = unscramble(toChars(""));
        as[31] = unscramble(toChars(""));
        as[32] = unscramble(toChars(""));
        as[33] = unscramble(toChars(""));
        as[34] = unscramble(toChars(""));
        as[35] = unscramble(toChars(""));
        as[36] = unscramble(toChars(""));
        as[37] = unscramble(toChars(""));
        as[38] = unscramble(toChars(""));
        as[39] = unscramble(toChars(""));
        as[40] = unscramble(toChars(""));
        as[41] = unscramble(toChars(""));
        as[42] = unscramble(toChars(""));
        as[43] = unscramble(toChars(""));
        as[44] = unscramble(toChars(""));
        as[45] = unscramble(toChars(""));
        as[46] = unscramble(toChars(""));
        as[47] = unscramble(toChars(""));
        as[48] = unscramble(toChars(""));
        as[49] = unscramble(toChars(""));
        as[50] = unscramble(toChars(""));
        as[51] = unscramble(toChars(""));
        as[52] = unscramble(toChars(""));
        as[53] = unscramble(toChars(""));
        as[54] = unscramble(toChars(""));
        as[55] = unscramble(toChars(""));
        as[56] = unscramble(toChars(""));
        as[57] = unscramble(toChars(""));
        as[58] = unscramble(toChars(""));
        as[59] = unscramble(toChars(""));
        as[60] = unscramble(toChars(""));
        as[61] = unscramble(toChars(""));
        as[62] = unscramble(toChars(""));
        as[63] = unscramble(toChars(""));
        as[64] = unscramble(toChars(""));
        as[65] = unscramble(toChars(""));
        as[66] = unscramble(toChars(""));
        as[67] = unscramble(toChars(""));
        as[68] = unscramble(toChars(""));
        as[69] = unscramble(toChars(""));
        as[70] = unscramble(toChars(""));
        as[71] = unscramble(toChars(""));
        as[72] = unscramble(toChars(""));
        as[73] = unscramble(toChars(""));
        as[74] = unscramble(toChars(""));
        as[75] = unscramble(toChars(""));
        as[76] = unscramble(toChars(""));
        as[77] = unscramble(toChars(""));
        as[78] = unscramble(toChars(""));
        as[79] = unscramble(toChars(""));
        as[80] = unscramble(toChars(""));
        as[81] = unscramble(toChars(""));
        as[82] = unscramble(toChars(""));
        as[83] = unscramble(toChars(""));
        as[84] = unscramble(toChars(""));
        as[85] = unscramble(toChars(""));
        as[86] = unscramble(toChars(""));
        as[87] = unscramble(toChars(""));
        as[88] = unscramble(toChars(""));
        as[89] = unscramble(toChars(""));
        as[90] = unscramble(toChars(""));
        as[91] = unscramble(toChars(""));
        as[92] = unscramble(toChars(""));
        as[93] = unscramble(toChars(""));
        as[94] = unscramble(toChars(""));
        as[95] = unscramble(toChars(""));
        as[96] = unscramble(toChars(""));
        as[97] = unscramble(toChars(""));
        as[98] = unscramble(toChars(""));
        as[99] = unscramble(toChars(""));
        as[100] = unscramble(toChars(""));
        as[101] = unscramble(toChars(""));
        as[102] = unscramble(toChars(""));
        as[103] = unscramble(toChars(""));
        as[104] = unscramble(toChars(""));
        as[105] = unscramble(toChars(""));
        as[106] = unscramble(toChars(""));
        as[107] = unscramble(toChars(""));
        as[108] = unscramble(toChars(""));
        as[109] = unscramble(toChars(""));
        as[110] = unscramble(toChars(""));
        strings = as;
        ATT_ID = new QName(unscramble(toChars("")));
    }
}
