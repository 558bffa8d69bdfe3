/*
 * Builds the XML text of a production command by writing elements and attributes into one
 * XMLString buffer held by the instance. A caller first passes the buffer to start, then walks the
 * command with matched startX/endX calls for the header, parameters, custom data, order, time
 * events, items and their grill components, tenders and routes, and finally calls end to get the
 * text. Several start methods return false and write nothing when their data is absent or empty,
 * and most of their end methods repeat that test so they close only what was opened.
 * checkChangeAfterTotal sets a flag that startItemTag and startGrillTag read, so it must run
 * before items are written.
 */
package com.selsavia.newprod.core;

import com.selsavia.arch.util.types.Base64;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.newprod.core.Order.Component;
import com.selsavia.newprod.core.Order.Item;
import com.selsavia.newprod.core.Order.RouteInfo;
import com.selsavia.newprod.core.Order.Tender;
import com.selsavia.newprod.core.ProductionCmd.Header;
import com.selsavia.newprod.core.ProductionCmd.KeyValue;
import com.selsavia.newprod.core.ProductionCmd.TimeEvent;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Element and attribute names are never written literally here; each comes from the strings table
 * by index, so the same index always yields the same name across methods.
 */
public class ProductionCmdXML {
    /**
     * The logger category name is decoded with decrypt at class initialisation and resolved
     * through classForName, so a failed lookup fails class loading with NoClassDefFoundError.
     */
    private static final Log LOG = LogFactory
            .getLog(classForName(decrypt(toChars(""))));

    /**
     * Every tag name, attribute name, date pattern, encoding name and log fragment used below is
     * read from this table by position, and the highest index read is 117. Reordering or removing
     * entries silently renames output elements. The table is static, so it is filled before the
     * instance formatters further down read entries 12 and 13.
     */
    private static String[] strings = new String[] {
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars("")),
        decrypt(toChars(""))
    };

    /**
     * Subclass hook. The base writer reports that no prolog is needed.
     */
    protected boolean mustIncludeProlog() {
        return false;
    }

    /**
     * Subclass hook returning the encoding name stored at table entry 92.
     */
    protected String getEnconding() {
        return strings[92];
    }

    /**
     * Opens a tender element and leaves it open for endTenderTag. Entries 6 and 8 are the same
     * code and quantity attribute names that items and components use.
     */
    protected void createTenderTag(int idx, int itemCode, int tenderQty, String tenderDescription, BigDecimal tenderValue,
            String tenderCategory) {
        xml.addTagDontClose(strings[11]);
        xml.addAttribute(strings[10], idx);
        xml.addAttribute(strings[6], itemCode);
        xml.addAttribute(strings[8], tenderQty);
        xml.addAttribute(strings[7], tenderDescription);
        xml.addAttribute(strings[5], tenderValue);
        xml.addAttribute(strings[9], tenderCategory);
    }

    /**
     * Must precede every other tag method, since all of them write through this field. Calling it
     * again redirects output to the new buffer.
     */
    public final void start(XMLString xml) {
        this.xml = xml;
    }

    /**
     * Opens the root element. It stays open until endProductionTag.
     */
    public void startProductionTag(ProductionCmd cmd) {
        xml.addTagDontClose(strings[116]);
    }

    /**
     * A null header writes nothing and returns false. endHeaderTag closes unconditionally, so it
     * should follow only a true result.
     */
    public boolean startHeaderTag(Header header) {
        if (header == null) {
            return false;
        }
        xml.addTagDontClose(strings[88]);
        xml.addAttribute(strings[83], header.getXmlVersion());
        int c = header.getCommand();
        xml.addAttribute(strings[90], c);
        String sc = Order.Component._0_2 != 0 ? Header.COMMANDS[c] : "";
        // The command name comes from Header.COMMANDS only for an in-range index. For example,
        // with Order.Component._0_2 at zero, a command of -1 gives an empty name while the numeric
        // attribute still carries -1.
        if (c >= 0 && c < Header.COMMANDS.length) {
            sc = Header.COMMANDS[c];
        }
        xml.addAttribute(strings[84], sc);
        xml.addAttribute(strings[82], header.getOriginator());
        xml.addAttribute(strings[86], header.getDestination());
        // Business day and local time are omitted when null rather than written empty. They use
        // two different patterns, dateFMT and timeStapmFMT.
        if (header.getBusinessDay() != null) {
            xml.addAttribute(strings[89], dateFMT.format(header.getBusinessDay()));
        }
        xml.addAttribute(strings[91], header.getStatusReturn());
        if (header.getLocalTime() != null) {
            xml.addAttribute(strings[85], timeStapmFMT.format(header.getLocalTime()));
        }
        xml.addAttribute(strings[87], header.isRouted());
        return true;
    }

    public void endHeaderTag(Header header) {
        xml.closeTag();
    }

    /**
     * The container is written only for a non-null command with parameters. endParametersTag
     * repeats the size test, so an empty list opens and closes nothing.
     */
    public boolean startParametersTag(ProductionCmd cmd) {
        if (cmd != null && cmd.getParametersSize() != 0) {
            xml.addTag(strings[81]);
            return true;
        }
        return false;
    }

    /**
     * The custom-data container follows the same rule as the parameters container, and
     * endCustomDataTag mirrors its size test.
     */
    public boolean startCustomDataTag(ProductionCmd cmd) {
        if (cmd != null && cmd.getCustomDataSize() != 0) {
            xml.addTag(strings[117]);
            return true;
        }
        return false;
    }

    /**
     * Serialization runs before the tag is opened, so a value that fails to serialize writes
     * nothing for this parameter and only logs the error. A non-String value gets an extra marker
     * attribute (entry 112 set to entry 46), telling a reader that the value text is Base64 of
     * Java-serialized bytes.
     */
    public void startParameterTag(KeyValue parameter) {
        try {
            String value = serialize(parameter.getValue());
            xml.addTagDontClose(strings[113]);
            xml.addAttribute(strings[16], parameter.getKey());
            xml.addNonZeroAttribute(strings[18], value);
            if (!(parameter.getValue() instanceof String)) {
                xml.addAttribute(strings[112], strings[46]);
            }
        } catch (Exception e) {
            LOG.error(strings[110] + parameter.getKey() + strings[115] + parameter.getClass().getName() + strings[111] + parameter.getValue().toString() + strings[114], e);
        }
    }

    public void endParameterTag(KeyValue parameter) {
        xml.closeTag();
    }

    /**
     * Closes only when the size test that opened the container in startParametersTag would have
     * passed.
     */
    public void endParametersTag(ProductionCmd cmd) {
        if (cmd == null || cmd.getParametersSize() > 0)
            xml.closeTag();
    }

    public void endCustomDataTag(ProductionCmd cmd) {
        if (cmd == null || cmd.getCustomDataSize() > 0)
            xml.closeTag();
    }

    /**
     * A null order writes nothing and returns false. Otherwise the order element stays open for
     * its nested lists until endOrderTag.
     */
    public boolean startOrderTag(Order order) {
        if (order == null)
            return false;
        xml.addTagDontClose(strings[59]);
        xml.addAttribute(strings[75], order.getStoreId());
        xml.addAttribute(strings[55], order.getOperatorId());
        xml.addAttribute(strings[76], order.getOrderState());
        xml.addAttribute(strings[66], order.getLastState());
        xml.addAttribute(strings[56], order.getTrackSaleStatus());
        xml.addAttribute(strings[71], order.getPODType());
        xml.addAttribute(strings[70], order.getRemPOD());
        xml.addAttribute(strings[73], order.getSosPod());
        xml.addAttribute(strings[49], order.getSeqNo());
        xml.addAttribute(strings[78], order.getOrderKey());
        xml.addAttribute(strings[58], order.getMajor());
        xml.addAttribute(strings[50], order.getMinor());
        xml.addAttribute(strings[74], order.getQueueSeqNo());
        xml.addAttribute(strings[52], order.isMultiOrder());
        xml.addAttribute(strings[57], order.getOrderTotalAmount());
        xml.addAttribute(strings[61], order.getOrderTotalTax());
        xml.addAttribute(strings[62], order.getSaleType());
        xml.addAttribute(strings[67], order.getTandem());
        xml.addAttribute(strings[69], order.getBooth());
        xml.addAttribute(strings[60], order.getCytArea());
        xml.addAttribute(strings[47], order.isDeliveryEarly());
        xml.addAttribute(strings[53], order.isCYTAllowed());
        // A missing displayOnOrb value is written as true.
        xml.addAttribute(strings[65], order.isDisplayOnOrb() != null ? order.isDisplayOnOrb().booleanValue() : true);
        xml.addAttribute(strings[77], order.getTableServiceZoneId());
        xml.addAttribute(strings[63], order.getTableServiceId());
        xml.addAttribute(strings[79], order.getTableServiceArea());
        xml.addAttribute(strings[51], order.getIsCytOrder());
        // A fixed test of hide status 4 picks one of two table strings. Entry 46 is the same value
        // used as the serialized-parameter marker.
        xml.addAttribute(strings[64], order.hasHideMobileDTStatus(4) ? strings[46] : strings[54]);
        xml.addAttribute(strings[48], order.getRtmImage());
        xml.addAttribute(strings[68], order.isRtmCellFrozen());
        xml.addAttribute(strings[72], order.getRtmThreshold());
        return true;
    }

    /**
     * The order must be non-null here because it is dereferenced directly. endCustomInfoTag closes
     * unconditionally, so call it only after true.
     */
    public boolean startCustomInfo(Order order) {
        if (order.hasCustomInfo()) {
            xml.addTagDontClose(strings[3]);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Opens, fills and closes its own element in one call, which is why endInfoTag has nothing to
     * close. Entries 16 and 18 are the key and value attribute names shared with parameter, grill
     * info and item info elements.
     */
    public boolean startInfoTag(String key, String value) {
        xml.addTagDontClose(strings[17]);
        xml.addAttribute(strings[16], key);
        xml.addAttribute(strings[18], value);
        xml.closeTag();
        return true;
    }

    public boolean endInfoTag(String key, String value) {
        return true;
    }

    public void endCustomInfoTag(Order order) {
        xml.closeTag();
    }

    /**
     * A null database writes nothing. Its timestamp must be non-null, since it is formatted
     * without a check.
     */
    public boolean startProductDatabaseTag(Order.ProductDatabase db) {
        if (db == null)
            return false;
        xml.addTagDontClose(strings[105]);
        xml.addAttribute(strings[107], db.getMd5());
        xml.addAttribute(strings[104], timeStapmFMT.format(db.getTimeStamp()));
        xml.addAttribute(strings[106], db.getVersion());
        return true;
    }

    public void endProductDatabaseTag(Order.ProductDatabase db) {
        xml.closeTag();
    }

    /**
     * Opens the times container only when the order has time events. endTimesTag repeats this test
     * before closing.
     */
    public boolean startTimesTag(Order order) {
        if (order == null || order.getTimeEvents().size() == 0)
            return false;
        xml.addTagDontClose(strings[4]);
        return true;
    }

    public boolean startTimesTag(Order order, Date date) {
        if (order == null || order.getTimeEvents().size() == 0)
            return false;
        xml.addTagDontClose(strings[4]);
        return true;
    }

    /**
     * Self-contained like startInfoTag: the event element is closed here, so endEventTag is empty.
     * The event timestamp must be non-null.
     */
    public boolean startEventTag(TimeEvent event) {
        xml.addTagDontClose(strings[1]);
        xml.addAttribute(strings[2], event.getToken());
        xml.addAttribute(strings[0], timeStapmFMT.format(event.getTimeStamp()));
        xml.closeTag();
        return true;
    }

    public void endEventTag(TimeEvent event) {

    }

    public void endTimesTag(Order order) {
        if (order == null || order.getTimeEvents().size() == 0)
            return;
        xml.closeTag();
    }

    /**
     * Opens the item list only for a non-null order with items. endItemListTag closes
     * unconditionally, so it must follow only a true result.
     */
    public boolean startItemListTag(Order order) {
        if (order == null || order.getItems().size() == 0)
            return false;
        xml.addTag(strings[94]);
        return true;
    }

    /**
     * The item element stays open so grill and serialized-data children can nest inside it until
     * endItemTag. Promo quantities are written as a nested block before returning.
     */
    @SuppressWarnings("deprecation")
    public boolean startItemTag(Item item) {
        xml.addTagDontClose(strings[41]);
        xml.addAttribute(strings[6], item.getCode());
        xml.addAttribute(strings[8], item.getQty());
        xml.addAttribute(strings[25], item.getQtyVoided());
        xml.addAttribute(strings[36], item.getPrice());
        xml.addAttribute(strings[26], item.getUnitPrice());
        xml.addAttribute(strings[24], item.getTax());
        xml.addAttribute(strings[42], item.isCYT());
        xml.addAttribute(strings[43], item.getDisplayOrder());
        xml.addAttribute(strings[38], item.getDisplayGroup());
        xml.addAttribute(strings[35], item.getItemCode());
        xml.addAttribute(strings[28], item.isSelected());
        xml.addAttribute(strings[44], item.getSaleOrder());
        xml.addAttribute(strings[34], item.getQtyPromo());
        // When checkChangeAfterTotal has set the flag, the change-after-total attribute carries
        // false instead of the item's own value.
        if (ignoreItemChangeAfterTotal) {
            xml.addAttribute(strings[29], false);
            if (Order.Component._0_2 != 0)
                xml.addAttribute(strings[29], item.isItemChgAfterTotal());
        } else {
            xml.addAttribute(strings[29], item.isItemChgAfterTotal());
        }
        xml.addAttribute(strings[39], item.isGrillInProgress());
        xml.addAttribute(strings[32], item.isNewItem());
        xml.addAttribute(strings[27], item.getModifier());
        xml.addAttribute(strings[33], item.isDeliveryEarly());
        // Under the same flag the counter attribute is written as the boolean false rather than
        // the item's number.
        if (ignoreItemChangeAfterTotal) {
            xml.addAttribute(strings[37], false);
            if (Order.Component._0_2 != 0)
                xml.addAttribute(strings[37], item.getChgAfterTotalCounter());
        } else {
            xml.addAttribute(strings[37], item.getChgAfterTotalCounter());
        }

        // One child per promo type, holding the type index and its quantity. For example,
        // getQtyPromoByType of {2,0,1} yields three children with indices 0, 1 and 2 and
        // quantities 2, 0 and 1. When Order.Component._0_2 is nonzero, the loop stops after the
        // first child.
        if (item.getQtyPromo() > 0) {
            xml.addTag(strings[45]);
            int[] codes = item.getQtyPromoByType();
            for (int i = 0; i < codes.length; i++) {
                int q = codes[i];
                xml.addTagDontClose(strings[31]);
                xml.addAttribute(strings[40], i);
                xml.addAttribute(strings[30], q);
                xml.closeTag();
                if (Order.Component._0_2 != 0)
                    break;
            }
            xml.closeTag();
        }
        return true;
    }

    /**
     * A null item or one without components writes nothing. endGrillListTag repeats this test.
     */
    public boolean startGrillListTag(Item item) {
        if (item == null || item.getComponents().size() == 0)
            return false;
        xml.addTag(strings[15]);
        return true;
    }

    /**
     * Mirrors startItemTag but uses component-specific names for the element and the CYT flag. It
     * adds level, min, max and default quantities, grilled quantity and reason. Unlike items, the
     * change counter is always written from the component.
     */
    @SuppressWarnings("deprecation")
    public void startGrillTag(Component component) {
        xml.addTagDontClose(strings[100]);
        xml.addAttribute(strings[6], component.getCode());
        xml.addAttribute(strings[8], component.getQty());
        xml.addAttribute(strings[25], component.getQtyVoided());
        xml.addAttribute(strings[36], component.getPrice());
        xml.addAttribute(strings[26], component.getUnitPrice());
        xml.addAttribute(strings[24], component.getTax());
        xml.addAttribute(strings[101], component.getLevel());

        xml.addAttribute(strings[95], component.isCYT());
        xml.addAttribute(strings[43], component.getDisplayOrder());
        xml.addAttribute(strings[38], component.getDisplayGroup());
        xml.addAttribute(strings[35], component.getItemCode());
        xml.addAttribute(strings[28], component.isSelected());
        xml.addAttribute(strings[44], component.getSaleOrder());
        xml.addAttribute(strings[39], component.isGrillInProgress());
        xml.addAttribute(strings[97], component.getComponentMaxQty());
        xml.addAttribute(strings[103], component.getComponentMinQty());
        xml.addAttribute(strings[102], component.getComponentDefaultQty());
        xml.addAttribute(strings[96], component.getGrilledQty());
        xml.addAttribute(strings[99], component.getGrillReason());
        xml.addAttribute(strings[32], component.isNewItem());
        xml.addAttribute(strings[27], component.getModifier());
        xml.addAttribute(strings[33], component.isDeliveryEarly());
        if (ignoreItemChangeAfterTotal) {
            xml.addAttribute(strings[29], false);
            if (Order.Component._0_2 != 0)
                xml.addAttribute(strings[29], component.isItemChgAfterTotal());
        } else {
            xml.addAttribute(strings[29], component.isItemChgAfterTotal());
        }
        xml.addAttribute(strings[37], component.getChgAfterTotalCounter());
        // The ingredient type number becomes a name from Order.INGREDIENT_TYPES. An out-of-range
        // type, such as -1, gives an empty attribute.
        int type = component.getType();
        String value = "";
        if (type >= 0 && type < Order.INGREDIENT_TYPES.length)
            value = Order.INGREDIENT_TYPES[type];

        xml.addAttribute(strings[98], value);
    }

    /**
     * The component must be non-null. endGrillSerializedTag repeats the size test.
     */
    public boolean startGrillSerializedTag(Component component) {
        if (component.getSerializedData().size() == 0) {
            return false;
        } else {
            xml.addTag(strings[109]);
            return true;
        }
    }

    /**
     * The value is cast to String, so a non-String value throws ClassCastException. There is no
     * Base64 path as there is for parameters.
     */
    public void startGrillInfo(KeyValue respons) {
        xml.addTagDontClose(strings[93]);
        xml.addAttribute(strings[16], respons.getKey());
        xml.addAttribute(strings[18], (String)respons.getValue());
    }

    /**
     * Opens the tender list only for a non-null order with tenders. endTenderListTag closes
     * unconditionally.
     */
    public boolean startTenderListTag(Order order) {
        if (order == null || order.getTenders().size() == 0)
            return false;
        xml.addTag(strings[108]);
        return true;
    }

    /**
     * The tender kind is passed as the idx argument, so it lands in the index attribute (entry
     * 10).
     */
    public boolean startTenderTag(Tender tender) {
        createTenderTag(tender.getKind(),
                tender.getCode(),
                tender.getQuantity(),
                tender.getDescription(),
                tender.getValue(),
                tender.getCategory());
        return true;
    }

    public void endGrillInfo(KeyValue respons) {
        xml.closeTag();
    }

    /**
     * Mirrors the size test of startGrillSerializedTag.
     */
    public void endGrillSerializedTag(Component component) {
        if (component.getSerializedData().size() > 0)
            xml.closeTag();
    }

    public void endGrillTag(Component component) {
        xml.closeTag();
    }

    /**
     * Mirrors the null and size test of startGrillListTag.
     */
    public void endGrillListTag(Item item) {
        if (item != null && item.getComponents().size() > 0)
            xml.closeTag();
    }

    /**
     * The item must be non-null. endItemSerializedTag mirrors the size test.
     */
    public boolean startItemSerializedTag(Item item) {
        if (item.getSerializedData().size() == 0)
            return false;
        xml.addTag(strings[80]);
        return true;
    }

    /**
     * Same String cast as startGrillInfo, so non-String values throw ClassCastException.
     */
    public void startItemInfoTag(KeyValue response) {
        xml.addTagDontClose(strings[23]);
        xml.addAttribute(strings[16], response.getKey());
        xml.addAttribute(strings[18], (String)response.getValue());
    }

    public void endItemInfoTag(KeyValue response) {
        xml.closeTag();
    }

    public void endItemSerializedTag(Item item) {
        if (item.getSerializedData().size() > 0)
            xml.closeTag();
    }

    public void endItemTag(Item item) {
        xml.closeTag();
    }

    public void endItemListTag(Order order) {
        xml.closeTag();
    }

    public void endTenderTag(Tender tender) {
        xml.closeTag();
    }

    public void endTenderListTag(Order order) {
        xml.closeTag();
    }

    /**
     * Always opens the route list, even with no routes, so endRouteListTag always has something to
     * close.
     */
    public boolean startRouteListTag(Order order, List orders) {
        xml.addTag(strings[14]);
        return true;
    }

    /**
     * The route element stays open until endRouteTag.
     */
    public boolean startRouteTag(Order order, RouteInfo route) {
        xml.addTagDontClose(strings[21]);
        xml.addAttribute(strings[20], route.getProdId());
        xml.addAttribute(strings[22], route.getProdAlias());
        xml.addAttribute(strings[19], route.getType());
        return true;
    }

    public void endRouteTag(Order order, RouteInfo route) {
        xml.closeTag();
    }

    public boolean endRouteListTag(Order order, List orders) {
        xml.closeTag();
        return true;
    }

    public void endOrderTag(Order order) {
        xml.closeTag();
    }

    public void endProductionTag(ProductionCmd production) {
        xml.closeTag();
    }

    /**
     * Returns the accumulated text. The buffer is not cleared, so further writes append to it.
     */
    public String end() {
        return xml.toString();
    }

    /**
     * Gives subclasses the current buffer. It is null until start has been called.
     */
    protected final XMLString getXml() {
        return this.xml;
    }

    public boolean getIgnoreItemChangeAfterTotal() {
        return ignoreItemChangeAfterTotal;
    }

    public void setIgnoreItemChangeAfterTotal(boolean ignoreItemChangeAfterTotal) {
        this.ignoreItemChangeAfterTotal = ignoreItemChangeAfterTotal;
    }

    /**
     * The command must be non-null, and the order is updated in place when its status is unset.
     * Worked example: an order state of 0x8080 masked with ~0x7f8600 gives 0x0080, which is 128,
     * so the flag is set. A state of 0x8000 gives 0, so the flag is cleared.
     */
    public void checkChangeAfterTotal(ProductionCmd cmd) {
        Order o = cmd.getOrder();
        if (o != null && o.getSentToKVSStatus() == -1) {
            // derive the KVS status from the order state with the KVS bits masked out
            o.sentToKVSStatus(o.getOrderState() & ~0x7f8600);
        }
        // A derived or stored status of 128 or more sets the flag and returns when
        // Order.Component._0_2 is zero. Every other path clears it, so a status below 128 always
        // clears it.
        if (o != null && o.getSentToKVSStatus() != -1 && o.getSentToKVSStatus() >= 128) {
            setIgnoreItemChangeAfterTotal(true);
            if (Order.Component._0_2 == 0)
                return;
        }
        setIgnoreItemChangeAfterTotal(false);
    }

    /**
     * Distributes pQty over promo types in proportion to the net quantity, truncating each share
     * with integer division, and returns their sum. Example: qty 4, voided 0, types {2,1} and pQty
     * 2 give promoQty {1,0} and return 1. The zero test also keeps the division from dividing by
     * zero. promoQty must be at least as long as the type array.
     */
    public int calculatePromoItemQty(Item item, int pQty, int[] promoQty) {
        int itemQty = item.getQty() - item.getQtyVoided();
        if (itemQty == 0 || pQty == 0)
            return 0;
        int[] promoTypes = item.getQtyPromoByType();
        int pItemQty = 0;
        for (int i = 0; i < promoTypes.length; i++) {
            promoQty[i] = promoTypes[i] * pQty / itemQty;
            pItemQty += promoQty[i];
            if (Order.Component._0_2 != 0)
                break;
        }
        return pItemQty;
    }

    /**
     * Strings pass through unchanged and null stays null. Any other object must be Serializable,
     * or writeObject throws, and startParameterTag catches that.
     */
    private String serialize(Object obj) throws Exception {
        if (obj == null)
            return null;
        if (obj instanceof String)
            return (String)obj;
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(bs);
        os.writeObject(obj);
        char[] encoded = Base64.encode(bs.toByteArray());
        return new String(encoded);
    }

    /**
     * Set only by start and shared by every tag method.
     */
    private XMLString xml;
    /**
     * Built per instance from table patterns. SimpleDateFormat keeps mutable state, so one writer
     * instance should not be used from several threads at once.
     */
    private final DateFormat timeStapmFMT = new SimpleDateFormat(
            strings[12]);
    private final DateFormat dateFMT = new SimpleDateFormat(
            strings[13]);
    /**
     * Read by startItemTag and startGrillTag. It is changed by checkChangeAfterTotal or the
     * setter.
     */
    private boolean ignoreItemChangeAfterTotal = false;

    /**
     * Turns the checked ClassNotFoundException into an Error with the same message, so it can
     * propagate out of a static initialiser.
     */
    static Class classForName(String cls) {
        try {
            return Class.forName(cls);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Copies the string into a new array. Only a one-character string has that character XORed
     * with '6' + 1 before decrypt.
     */
    private static char[] toChars(String str) {
        char[] buf = str.toCharArray();
        if (buf.length == 1) {
            buf[0] ^= '6' + 1;
        }
        return buf;
    }

    // XOR-decodes an obfuscated string constant with a 5-character rolling key
    private static String decrypt(char[] buf) {
        // Walks from the last character to the first and picks the key by position modulo 5. For
        // example, index 7 gives 7 % 5 = 2, so that character is XORed with 0x64. Interning lets
        // identical entries share one String.
        int len = buf.length;
        while (len > 0) {
            char i = buf[len - 1];
            len--;
            switch (len % 5) {
                case 0: i = (char) (i ^ 0x10);
                    break;
                case 1: i = (char) (i ^ 0x6D);
                    break;
                case 2: i = (char) (i ^ 0x64);
                    break;
                case 3: i = (char) (i ^ 0x2D);
                    break;
                case 4: i = (char) (i ^ 0x37);
                    break;
            }
            buf[len] = i;
        }
        return new String(buf).intern();
    }
}
