package com.selsavia.newprod.core;

import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.Base64;
import com.selsavia.newprod.np6interface.NP60ViewParser;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ProductionCmdParser {
    private static final Log LOG = LogFactory.getLog(ProductionCmdParser.class);

    private static final String[] strings = new String[]{
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars("")),
            decode(decodeChars(""))
    };

    private static final QName ATT_NAME = new QName(strings[88]);

    private static final QName ATT_VALUE = new QName(strings[89]);

    private static final QName ATT_TOKEN = new QName(decode(decodeChars("")));

    private static final QName ATT_TIMESTAMP = new QName(decode(decodeChars("")));

    private static final QName ATT_SERIALIZED = new QName(decode(decodeChars("")));

    private final DateFormat timestampFmt = new SimpleDateFormat(strings[95]);

    private final DateFormat dateFmt = new SimpleDateFormat(strings[94]);

    private XmlOptions options = createDefaultOptions();

    protected static XmlOptions createDefaultOptions() {
        XmlOptions options = new XmlOptions();
        options.setLoadStripComments();
        options.setLoadStripWhitespace();
        // External entities are never resolved.
        options.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        return options;
    }
    protected Order.Item createItem(Order order, int index, int code, BigDecimal price, BigDecimal cost, int qty, int[] promo, int subtotalPods, boolean changeAfterTotal, int seatLevel, boolean print) {
        return new Order.Item(index, code, price, cost, qty, promo, subtotalPods, changeAfterTotal, seatLevel, print);
    }

    protected static void setComponentData(Order.Component comp, BigDecimal newPrice, BigDecimal price, int ingredientType, int qty, boolean changeableComponent) {
        comp.setUnitPrice(newPrice);
        comp.setProductPrice(price);
        comp.setDisplayOrder(ingredientType);
        comp.setDisplayGroup(qty);
        comp.setSelected(changeableComponent);
    }

    public ProductionCmd parse(String xml) throws XMLException {
        try {
            XmlObject xmlObj = XmlObject.Factory.parse(xml, options);
            XmlCursor cursor = xmlObj.newCursor();

            if (cursor.toFirstChild()) {
                if (cursor.getName().getLocalPart().equals(strings[96])) {
                    return parseDocument(cursor, xml);
                }
            }
            throw new XMLException(strings[98]);

        } catch (Exception ex) {
            throw new XMLException(strings[97], ex);
        }
    }
    
 
    private ProductionCmd parseDocument(XmlCursor cursor, String xml) throws XMLException {
        ProductionCmd.Header header = null;
        Order order = null;
        Map customData = null;
        Map infoMap = null;
        ProductionCmd np60ViewCmd = null;

        if (cursor.toFirstChild()) {
            do {
                String name = cursor.getName().getLocalPart();

                if (strings[99].equals(name)) {
                    header = readHeader(cursor);
                    continue;
                }

                if (strings[105].equals(name)) {
                    customData = readCustomDataMap(cursor);
                    continue;
                }

                if (strings[102].equals(name)) {
                    order = readOrder(cursor);
                    continue;
                }

                if (strings[106].equals(name)) {
                    infoMap = readInfoMap(cursor);
                    continue;
                }

                if (strings[103].equals(name)) {
                    np60ViewCmd = readNp60View(cursor);
                }
            } while (cursor.toNextSibling());
        }

        ProductionCmd compositeCmd = new ProductionCmd(header, order, customData);
        if (infoMap != null) {
            for (Iterator it = infoMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry info = (Map.Entry) it.next();
                compositeCmd.customData.put(info.getKey(), new ProductionCmd.KeyValue(info.getKey().toString(), info.getValue().toString()));
            }

        }
        if (np60ViewCmd != null) {
            compositeCmd.copyOrder(np60ViewCmd);
            compositeCmd.setParameter(strings[101], np60ViewCmd.getParameter(strings[101]));
            if (np60ViewCmd.getParameter(strings[100]) != null) {
                compositeCmd.setParameter(strings[100], "");
            }

            if (compositeCmd.getParameter(strings[104]) != null &&
                    compositeCmd.getOrder() != null) {
                compositeCmd.getOrder().setCytGrillSide((String) compositeCmd.getParameter(strings[104]));
            }
        }
        return compositeCmd;
    }
    private ProductionCmd readNp60View(XmlCursor cursor) throws XMLException {
        String xml = new String(cursor.getTextValue());
        return (new NP60ViewParser()).parse(xml);
    }
    private Map readCustomDataMap(XmlCursor cursor) {
        Map map = new TreeMap();

        cursor.push();

        if (cursor.toFirstChild()) {
            do {
                String value = cursor.getName().getLocalPart();

                if (strings[36].equals(value)) {
                    map.put(cursor.getAttributeText(ATT_NAME), readCustomValue(cursor));
                }

            } while (cursor.toNextSibling());
        }

        cursor.pop();

        return map;
    }

    private Object readCustomValue(XmlCursor cursor) {
        String serialized = cursor.getAttributeText(ATT_SERIALIZED);
        if (!strings[54].equals(serialized)) {
            return cursor.getAttributeText(ATT_VALUE);
        }
        try {
            char[] b64 = cursor.getAttributeText(ATT_VALUE).toCharArray();
            ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(b64));
            ObjectInputStream ois = new ObjectInputStream(bais);
            // only the value types that ProductionCmdXML.serialize writes for a command's values
            // (numbers, strings, collections, production commands and their orders); others are refused
            ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "java.lang.*;java.util.*;java.math.*;com.selsavia.newprod.core.*;com.selsavia.newprod.rtm.*;com.selsavia.newprod.statistic.*;!*"));
            return ois.readObject();
        } catch (Throwable ex) {
            LOG.error(strings[53] +
                    cursor.getAttributeText(ATT_NAME) +
                    strings[52], ex);
        }
        return null;
    }

    private Map readInfoMap(XmlCursor cursor) {
        Map map = new TreeMap();

        cursor.push();

        if (cursor.toFirstChild()) {
            do {
                String value = cursor.getName().getLocalPart();

                if (strings[36].equals(value)) {
                    map.put(cursor.getAttributeText(ATT_NAME), cursor.getAttributeText(ATT_VALUE));
                }
            } while (cursor.toNextSibling());
        }
        cursor.pop();

        return map;
    }

    private Order readOrder(XmlCursor cursor) throws XMLException {
        Order order;

        cursor.push();

        if (cursor.toFirstAttribute()) {

            int key = -1;
            int orderTypeIndex = -1;
            int sessionIndex = -1;
            int remPodIndex = -1;
            int dining = -1;
            int covers = -1;
            int sosPodIndex = -1;
            int cashierIndex = -1;
            int orderClass = -1;
            int sequence = -1;
            int whWaiterIndex = -1;
            boolean resumed = false;
            BigDecimal last = null;
            BigDecimal sub = null;
            String orderKey = null;
            int tandem = -1;
            int booth = -1;
            int cytArea = -1;
            boolean deliveryEarly = false;
            boolean cytAllowed = false;
            int tableServiceArea = 0;
            String tableServiceMode = null;


            do {
                String name = cursor.getName().getLocalPart();

                if (strings[60].equals(name)) {
                    key = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[61].equals(name)) {
                    orderTypeIndex = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[64].equals(name)) {
                    sessionIndex = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[70].equals(name)) {
                    parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[66].equals(name)) {
                    dining = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[65].equals(name)) {
                    remPodIndex = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[80].equals(name)) {
                    sosPodIndex = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[82].equals(name)) {
                    covers = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[68].equals(name)) {
                    orderKey = cursor.getTextValue();
                    continue;
                }

                if (strings[69].equals(name)) {
                    cashierIndex = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[57].equals(name)) {
                    orderClass = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[84].equals(name)) {
                    sequence = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[81].equals(name)) {
                    resumed = parseBoolean(cursor.getTextValue());
                    continue;
                }

                if (strings[63].equals(name)) {
                    sub = parseDecimal(cursor.getTextValue());
                    continue;
                }

                if (strings[77].equals(name)) {
                    last = parseDecimal(cursor.getTextValue());
                    continue;
                }

                if (strings[85].equals(name)) {
                    whWaiterIndex = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[86].equals(name)) {
                    tandem = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[67].equals(name)) {
                    booth = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[71].equals(name)) {
                    cytArea = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[72].equals(name)) {
                    deliveryEarly = parseBoolean(cursor.getTextValue());
                    continue;
                }

                if (strings[76].equals(name)) {
                    cytAllowed = parseBoolean(cursor.getTextValue());
                    continue;
                }

                if (strings[62].equals(name)) {
                    tableServiceArea = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[83].equals(name)) {
                    tableServiceMode = cursor.getTextValue();
                }

            }
            while (cursor.toNextAttribute());

            cursor.toParent();

            order = new Order(key, orderTypeIndex, sessionIndex, dining, covers, cashierIndex, orderClass, sequence, resumed, sub, last, whWaiterIndex);

            order.setOrderKey(orderKey);
            order.setRemPOD(remPodIndex);
            order.setSosPod(sosPodIndex);
            order.setTandem(tandem);
            order.setBooth(booth);
            order.setCytArea(cytArea);
            order.setDeliveryEarly(deliveryEarly);
            order.setCYTAllowed(cytAllowed);
            order.setTableServiceArea(tableServiceArea);
            order.setTableServiceMode(tableServiceMode);

            if (cursor.toFirstChild()) {
                do {
                    String name = cursor.getName().getLocalPart();

                    if (strings[58].equals(name)) {
                        order.setProductDatabase(readProductDatabase(cursor));
                        continue;
                    }

                    if (strings[59].equals(name)) {
                        readTimeEvents(order, cursor);
                        continue;
                    }

                    if (strings[78].equals(name)) {
                        readItems(order, cursor);
                        continue;
                    }

                    if (strings[75].equals(name)) {
                        readTenders(cursor, order);
                        continue;
                    }

                    if (strings[74].equals(name)) {
                        readInfos(cursor, order);
                        continue;
                    }

                    if (strings[79].equals(name)) {
                        readRoutes(cursor, order);
                        continue;
                    }

                    if (strings[73].equals(name)) {
                        readCustomInfos(cursor, order);
                    }
                } while (cursor.toNextSibling());

                cursor.toParent();
            }
        } else {
            throw new XMLException(strings[40]);
        }

        cursor.pop();
        return order;
    }

    private void readCustomInfos(XmlCursor cursor, Order order) {
        cursor.push();

        if (cursor.toFirstChild()) {
            do {
                String name = cursor.getName().getLocalPart();

                if (strings[87].equals(name)) {
                    readCustomInfo(cursor, order);
                }

            } while (cursor.toNextSibling());
        }
        cursor.pop();
    }

    private void readCustomInfo(XmlCursor cursor, Order order) {
        cursor.push();

        String name = "";
        String value = "";

        if (cursor.toFirstAttribute()) {

            do {
                String attName = cursor.getName().getLocalPart();

                if (strings[88].equals(attName)) {
                    name = cursor.getTextValue();
                    continue;
                }

                if (strings[89].equals(attName)) {
                    value = cursor.getTextValue();
                }
            } while (cursor.toNextAttribute());

            if (!name.equals("")) {
                order.setCustomInfo(name, value);
            }
        }
        cursor.pop();
    }

    private void readRoutes(XmlCursor cursor, Order order) {
        cursor.push();

        if (cursor.toFirstChild()) {

            do {
                String name = cursor.getName().getLocalPart();

                if (strings[37].equals(name)) {
                    readRoute(cursor, order);
                }
            } while (cursor.toNextSibling());
        }

        cursor.pop();
    }

    private void readRoute(XmlCursor cursor, Order order) {
        cursor.push();

        String itemToalias = "";
        String destAlias = "";
        int quantity = 0;
        String subtotalAlias = "";

        if (cursor.toFirstAttribute()) {

            do {
                String name = cursor.getName().getLocalPart();

                if (strings[109].equals(name)) {
                    itemToalias = cursor.getTextValue();
                    continue;
                }

                if (strings[110].equals(name)) {
                    destAlias = cursor.getTextValue();
                    continue;
                }

                if (strings[112].equals(name)) {
                    quantity = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[111].equals(name)) {
                    subtotalAlias = cursor.getTextValue();
                }
            } while (cursor.toNextAttribute());

            if (!itemToalias.equals("")) {
                order.routeOrder(itemToalias, destAlias, quantity, subtotalAlias);
            }
        }

        cursor.pop();
    }

    private void readInfos(XmlCursor cursor, Order order) {
        cursor.push();

        if (cursor.toFirstChild()) {

            do {
                String name = cursor.getName().getLocalPart();

                if (strings[35].equals(name)) {
                    order.addInfo(cursor.getAttributeText(ATT_NAME), cursor.getAttributeText(ATT_VALUE));
                }
            } while (cursor.toNextSibling());
        }
        cursor.pop();
    }

    private void readTenders(XmlCursor cursor, Order order) {
        cursor.push();

        if (cursor.toFirstChild()) {

            do {
                int index = 0;
                String name = "";
                int curId = 0;
                int sequence = 0;
                BigDecimal amount = new BigDecimal(0.0D);
                String externalRef = "";
                String xmlKey = cursor.getName().getLocalPart();

                if (strings[46].equals(xmlKey) &&
                        cursor.toFirstAttribute()) {
                    do {
                        xmlKey = cursor.getName().getLocalPart();
                        if (strings[44].equals(xmlKey)) {
                            index = parseInt(cursor.getTextValue());
                            continue;
                        }

                        if (strings[11].equals(xmlKey)) {
                            curId = parseInt(cursor.getTextValue());
                            continue;
                        }

                        if (strings[31].equals(xmlKey)) {
                            sequence = parseInt(cursor.getTextValue());
                            continue;
                        }

                        if (strings[45].equals(xmlKey)) {
                            name = cursor.getTextValue();
                            continue;
                        }

                        if (strings[42].equals(xmlKey)) {
                            amount = parseDecimal(cursor.getTextValue());
                            continue;
                        }

                        if (strings[43].equals(xmlKey)) {
                            externalRef = cursor.getTextValue();
                        }
                    } while (cursor.toNextAttribute());

                    if (index != 0) {
                        Order.Tender t = new Order.Tender(index,
                                name,
                                curId,
                                sequence,
                                amount,
                                externalRef);

                        order.getTenders().add(t);
                    }
                }
            } while (
                    cursor.toNextSibling());
        }

        cursor.pop();
    }

    private void readItems(Order order, XmlCursor cursor) throws XMLException {
        Order.Item item = null;

        cursor.push();

        if (cursor.toFirstChild()) {

            do {
                String key = cursor.getName().getLocalPart();

                if (strings[90].equals(key)) {
                    item = readItem(cursor);

                    cursor.push();

                    if (cursor.toFirstChild()) {
                        do {
                            key = cursor.getName().getLocalPart();

                            if (strings[92].equals(key)) {
                                readComponents(cursor, item);
                                continue;
                            }

                            if (strings[93].equals(key)) {
                                readItemInfos(cursor, item);
                                continue;
                            }

                            if (strings[91].equals(key)) {
                                item.setPromoByType(readPromoTypes(cursor));
                            }
                        } while (cursor.toNextSibling());
                    }

                    cursor.pop();
                }

                order.addItem(item);
            } while (
                    cursor.toNextSibling());
        }

        cursor.pop();
    }

    private Order.Item readItem(XmlCursor cursor) throws XMLException {
        if (cursor.toFirstAttribute()) {

            int key = 0;
            int seatLevel = 0;
            BigDecimal price = null;
            BigDecimal cost = null;
            int qty = 0;
            boolean active = false;
            int podIndex = 0;
            boolean cc = false;
            int[] promo = new int[5];
            boolean cyt = false;
            int displayForward = 0;
            int displayOrder = 0;
            boolean print = false;
            int automatic = 0;
            int changeItemCounter = 0;

            do {
                String att = cursor.getName().getLocalPart();

                if (strings[11].equals(att)) {
                    key = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[31].equals(att)) {
                    seatLevel = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[13].equals(att)) {
                    price = parseDecimal(cursor.getTextValue());
                    continue;
                }

                if (strings[17].equals(att)) {
                    cost = parseDecimal(cursor.getTextValue());
                    continue;
                }

                if (strings[107].equals(att)) {
                    qty = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[30].equals(att)) {
                    cc = parseBoolean(cursor.getTextValue());
                    continue;
                }

                if (strings[28].equals(att)) {
                    podIndex = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[22].equals(att)) {
                    active = parseBoolean(cursor.getTextValue());
                    continue;
                }

                if (strings[108].equals(att)) {
                    cyt = parseBoolean(cursor.getTextValue());
                    continue;
                }

                if (strings[27].equals(att)) {
                    displayForward = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[23].equals(att)) {
                    displayOrder = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[15].equals(att)) {
                    print = parseBoolean(cursor.getTextValue());
                    continue;
                }

                if (strings[12].equals(att)) {
                    automatic = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[10].equals(att)) {
                    changeItemCounter = parseInt(cursor.getTextValue());
                }
            } while (cursor.toNextAttribute());


            cursor.toParent();

            Order.Item item = new Order.Item(key,
                    seatLevel,
                    price,
                    cost,
                    qty,
                    promo,
                    0,
                    cc,
                    podIndex,
                    active);

            item.setCYT(cyt);
            item.setDisplayOrder(displayForward);
            item.setNewItem(print);
            item.setModifier(automatic);
            item.setDisplayGroup(displayOrder);
            item.setChgAfterTotalCounter(changeItemCounter);

            return item;
        }
        throw new XMLException(strings[40]);
    }

    private int[] readPromoTypes(XmlCursor cursor) {
        int[] arr = new int[5];

        cursor.push();

        if (cursor.toFirstChild()) {
            do {
                String key = cursor.getName().getLocalPart();

                if (strings[47].equals(key)) {
                    readPromoEntry(cursor, arr);
                }
            } while (cursor.toNextSibling());
        }

        cursor.pop();
        return arr;
    }

    private void readPromoEntry(XmlCursor cursor, int[] arr) {
        cursor.push();

        int key = 0;
        int qty = 0;

        if (cursor.toFirstAttribute()) {
            do {
                String att = cursor.getName().getLocalPart();

                if (strings[56].equals(att)) {
                    key = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[55].equals(att)) {
                    qty = parseInt(cursor.getTextValue());
                }
            } while (cursor.toNextAttribute());

            if (key >= 0 && key < arr.length) {
                arr[key] = qty;
            }
        }

        cursor.pop();
    }

    private void readItemInfos(XmlCursor cursor, Order.Item item) {
        cursor.push();

        if (cursor.toFirstChild()) {
            do {
                String name = cursor.getName().getLocalPart();

                if (strings[49].equals(name)) {
                    item.addInfo(cursor.getAttributeText(ATT_NAME), cursor.getAttributeText(ATT_VALUE));
                }
            } while (cursor.toNextSibling());
        }

        cursor.pop();
    }

    private void readComponents(XmlCursor cursor, Order.Item item) {
        cursor.push();

        if (cursor.toFirstChild()) {

            do {
                String name = cursor.getName().getLocalPart();

                if (strings[14].equals(name)) {
                    item.addComponent(readComponent(cursor));
                }
            } while (cursor.toNextSibling());
        }

        cursor.pop();
    }

    private Order.Component readComponent(XmlCursor cursor) {
        int key = -1;
        int seatLevel = 0;
        int podIndex = 0;
        int qty = 1;
        BigDecimal price = SystemHelper.ZERO;
        BigDecimal productPrice = SystemHelper.ZERO;
        BigDecimal cost = SystemHelper.ZERO;
        boolean active = false;
        int ingredientType = 0;
        int displayForward = 0;
        int displayOrder = 0;
        int itemCode = 0;
        boolean changeableComponent = false;
        int printReason = 0;
        boolean active2 = false;
        int componentMaxQty = 0;
        int componentMinQty = 0;
        int componentDefaultQty = 0;
        int grilledQty = 0;
        int grillReason = 0;
        boolean print = false;
        int automatic = 0;
        boolean changeItemTotal = false;
        int changeItemCounter = 0;

        cursor.push();
        if (cursor.toFirstAttribute()) {
            do {
                String name = cursor.getName().getLocalPart();

                if (strings[11].equals(name)) {
                    key = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[31].equals(name)) {
                    seatLevel = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[28].equals(name)) {
                    podIndex = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[13].equals(name)) {
                    productPrice = parseDecimal(cursor.getTextValue());
                    continue;
                }

                if (strings[32].equals(name)) {
                    price = parseDecimal(cursor.getTextValue());
                    continue;
                }

                if (strings[17].equals(name)) {
                    cost = parseDecimal(cursor.getTextValue());
                    continue;
                }

                if (strings[29].equals(name)) {
                    qty = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[16].equals(name)) {
                    changeableComponent = parseBoolean(cursor.getTextValue());
                    continue;
                }

                if (strings[27].equals(name)) {
                    displayForward = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[23].equals(name)) {
                    displayOrder = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[25].equals(name)) {
                    itemCode = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[33].equals(name)) {
                    active = parseBoolean(cursor.getTextValue());
                    continue;
                }

                if (strings[19].equals(name)) {
                    printReason = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[22].equals(name)) {
                    active2 = parseBoolean(cursor.getTextValue());
                    continue;
                }

                if (strings[18].equals(name)) {
                    componentMaxQty = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[21].equals(name)) {
                    componentMinQty = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[20].equals(name)) {
                    componentDefaultQty = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[26].equals(name)) {
                    grilledQty = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[34].equals(name)) {
                    grillReason = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[15].equals(name)) {
                    print = parseBoolean(cursor.getTextValue());
                    continue;
                }

                if (strings[12].equals(name)) {
                    automatic = parseInt(cursor.getTextValue());
                    continue;
                }

                if (strings[24].equals(name)) {
                    ingredientType = parseEnum(cursor.getTextValue(), Order.INGREDIENT_TYPES);
                    continue;
                }

                if (strings[30].equals(name)) {
                    changeItemTotal = parseBoolean(cursor.getTextValue());
                    continue;
                }

                if (strings[10].equals(name)) {
                    changeItemCounter = parseInt(cursor.getTextValue());
                }
            } while (cursor.toNextAttribute());
        }


        cursor.pop();

        Order.Component result;

        result = new Order.Component(key, seatLevel, podIndex, productPrice, cost, qty, changeableComponent, ingredientType, active2, 0, null);

        result.setUnitPrice(price);
        result.setDisplayOrder(displayForward);
        result.setDisplayGroup(displayOrder);
        result.setItemCode(itemCode);
        result.setSelected(active);
        result.setSaleOrder(printReason);
        result.setComponentMaxQty(componentMaxQty);
        result.setComponentMinQty(componentMinQty);
        result.setComponentDefaultQty(componentDefaultQty);
        result.setGrilledQty(grilledQty);
        result.setGrillReason(grillReason);
        result.setNewItem(print);
        result.setModifier(automatic);
        result.setItemChgAfterTotal(changeItemTotal);
        result.setChgAfterTotalCounter(changeItemCounter);

        cursor.push();

        if (cursor.toFirstChild()) {
            do {
                String name = cursor.getName().getLocalPart();

                if (strings[14].equals(name)) {
                    result.addComponent(readComponent(cursor));
                }
            } while (cursor.toNextSibling());
        }

        cursor.pop();
        return result;
    }

    private void readTimeEvents(Order order, XmlCursor cursor) {
        cursor.push();

        if (cursor.toFirstChild()) {

            do {
                String name = cursor.getName().getLocalPart();

                if (strings[48].equals(name)) {
                    try {
                        order.addTimeEvent(Integer.parseInt(cursor.getAttributeText(ATT_TOKEN)), parseTimestamp(cursor.getAttributeText(ATT_TIMESTAMP)));
                    } catch (Exception exception) {
                    }
                }
            } while (cursor.toNextSibling());
        }

        cursor.pop();
    }

    private Order.ProductDatabase readProductDatabase(XmlCursor cursor) throws XMLException {
        Order.ProductDatabase productDatabase;

        cursor.push();

        if (cursor.toFirstAttribute()) {

            String version = null;
            Date last = null;
            String path = null;

            do {
                String key = cursor.getName().getLocalPart();

                if (strings[39].equals(key)) {
                    version = cursor.getTextValue();
                    continue;
                }

                if (strings[38].equals(key)) {
                    last = parseTimestamp(cursor.getTextValue());
                    continue;
                }

                if (strings[41].equals(key)) {
                    path = cursor.getTextValue();
                }
            } while (cursor.toNextAttribute());
            productDatabase = new Order.ProductDatabase(version, last, path);
        } else {
            throw new XMLException(strings[40]);
        }

        cursor.pop();

        return productDatabase;
    }

    private ProductionCmd.Header readHeader(XmlCursor cursor) throws XMLException {
        ProductionCmd.Header header = null;

        cursor.push();

        if (cursor.toFirstAttribute()) {

            int token = -1;
            int op = -1;
            int aux4 = -1;
            String term = null;
            String operator = null;
            Date started = null;
            int session = 0;
            Date last = null;
            boolean backupFile = false;

            do {
                String name = cursor.getName().getLocalPart();

                if (strings[5].equals(name)) {
                    token = parseInt(cursor.getTextValue());

                    continue;
                }
                if (strings[0].equals(name)) {
                    op = parseEnum(cursor.getTextValue(), ProductionCmd.Header.COMMANDS);

                    continue;
                }
                if (strings[6].equals(name)) {
                    aux4 = parseInt(cursor.getTextValue());

                    continue;
                }
                if (strings[1].equals(name)) {
                    term = cursor.getTextValue();

                    continue;
                }
                if (strings[8].equals(name)) {
                    operator = cursor.getTextValue();

                    continue;
                }
                if (strings[7].equals(name)) {
                    started = parseDate(cursor.getTextValue());

                    continue;
                }
                if (strings[2].equals(name)) {
                    session = parseInt(cursor.getTextValue());

                    continue;
                }
                if (strings[4].equals(name)) {
                    last = parseTimestamp(cursor.getTextValue());

                    continue;
                }
                if (strings[3].equals(name)) {
                    backupFile = parseBoolean(cursor.getTextValue());
                }

            } while (cursor.toNextAttribute());

            // A numeric command code takes precedence over the named one.
            if (aux4 != -1) {
                op = aux4;
            }
            header = new ProductionCmd.Header(token, op, term, operator, started, session, last, backupFile);
        }

        cursor.pop();

        return header;
    }

    private BigDecimal parseDecimal(String strAmount) {
        BigDecimal result;
        if (strAmount.length() <= 0 || strAmount.equals("")) {
            return SystemHelper.ZERO;
        }


        result = new BigDecimal(strAmount);


        return result;
    }

    private boolean parseBoolean(String boolAsText) {
        return strings[54].equals(boolAsText);
    }

    private Date parseDate(String dateStr) throws XMLException {
        try {
            return this.dateFmt.parse(dateStr);
        } catch (ParseException pe) {
            throw new XMLException(strings[9] + dateStr + "", pe);
        }
    }

    private Date parseTimestamp(String tsStr) throws XMLException {
        try {
            return this.timestampFmt.parse(tsStr);
        } catch (ParseException pe) {
            throw new XMLException(strings[9] + tsStr + "", pe);
        }
    }

    private int parseInt(String intStr) {
        int result;
        try {
            result = Integer.parseInt(intStr);
        } catch (NumberFormatException nfe) {
            LOG.warn(strings[51] + intStr +
                    strings[50], nfe);
            result = 0;
        }
        return result;
    }

    private int parseEnum(String strEnum, String[] enumArray) {
        for (int i = 0; i < enumArray.length; i++) {
            if (enumArray[i].equals(strEnum)) {
                return i;

            }
        }
        return -1;

    }

    // First step of decoding an obfuscated string constant.
    private static char[] decodeChars(String value) {
        char[] input;

        input = value.toCharArray();
        if (input.length == 1) {
            input[0] = (char) (input[0] ^ 0x54);
        }
        return input;
    }

    // Second step: XOR with a repeating five-character mask.
    private static String decode(char[] input) {
        for (int d = 0, maxl = input.length; d < maxl; d++) {
            input[d] = (char) (input[d] ^ "V\u000f{\rT".charAt(d % 5));
        }
        return (new String(input)).intern();
    }
}
