/*
 * Builds Item trees from item XML. start creates an Item and fills its fields from the tag's
 * attributes, and handlerFor gives each nested item tag a fresh handler. child attaches each
 * finished sub-item, and end returns the built item. value sets promotion slots from promo tags.
 * Subclasses can supply their own item and handler types by overriding createItem,
 * createItemHandler and fillItemAttributes.
 */
package com.selsavia.drivers.avm;

import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.handlers.AbstractItemHandler;
import com.selsavia.pos.core.newtransaction.SaleItemTypes;

public class ItemHandler extends AbstractItemHandler {

    /**
     * The item this handler builds; each nested item tag gets its own handler, so this field stays
     * the outer item.
     */
    private Item currentItem;
    
	public void start(String tag, LightXmlParser.Attributes attributes) {
        if (strings[0].equals(tag)) {
            currentItem = (Item)createItem();
            fillItemAttributes(currentItem, attributes);
        }
    }
    
    /**
     * When the parent is type 1, sub-items with zero quantity are dropped, so such a parent keeps
     * only selections with a quantity; other parents keep every child.
     */
    public void child (String tag, Object obj) {
        if (!strings[0].equals(tag))
            return;
        
        if (!(obj instanceof Item))
            return;
        Item item = (Item) obj;
        if (currentItem.getType() == 1 ) {
            if (item.getQuantity() == 0) {
                return;
            }
        }
        currentItem.addComponent(item);
    }
    
	public Object end(String tag) {
        return strings[0].equals(tag) ? currentItem : null;
    }

    public LightXmlHandler handlerFor(String tag) {
        return strings[0].equals(tag) ? createItemHandler() : null;
    }

    /**
     * Ignored until start has created an item. A promo tag's value and slot index go to
     * Item.setPromo(int, int), which drops indexes outside 0..4.
     */
    public void value(String tag, LightXmlParser.Attributes attributes, char[] buf, int offset, int len) {
        if (currentItem == null) return;
        
        if (strings[14].equals(tag)) {
            int promo = toInt(attributes, strings[4]);
            int idx = toInt(attributes, strings[3]);
            currentItem.setPromo(promo, idx);
        }
    }
    
    protected Object createItem() {
        return new Item();
    }
    
    protected AbstractItemHandler createItemHandler() {
        return new ItemHandler();
    }
  
    /**
     * Type is looked up by name in SaleItemTypes.TYPES through StringHelper.findIndex, and both
     * totals default to zero when absent; grill fields are read only after type is set.
     */
    protected void fillItemAttributes(Object obj, LightXmlParser.Attributes attributes) {
        Item item = (Item)obj;
        item.setProductCode(toLong(attributes, strings[5]));
        item.setId(toInt(attributes, strings[3]));
        item.setType(StringHelper.findIndex(SaleItemTypes.TYPES, toStr(attributes, strings[10], true)));
        item.setLevel(toInt(attributes, strings[7]));
        item.setQuantity(toInt(attributes, strings[4]));
        item.setPromo(toInt(attributes, strings[6]));
        item.setSoldByPromotion(toInt(attributes, strings[2]));
        item.setAfterTotal(toBool(attributes, strings[8]));
        item.setDisplayOrder(toInt(attributes, strings[13]));
        item.setTotalPrice(toDecimal(attributes, strings[12], SystemHelper.ZERO));
        item.setTotalTax(toDecimal(attributes, strings[11], SystemHelper.ZERO));
        // optional fields for grill items
        if (item.getType() == 3) {
          item.setGrillQty(toInt(attributes, strings[9]));
          item.setGrillModifier(toInt(attributes, strings[1]));
        }
    }
    private static char[] chars(String s) {
        char[] cArr = s.toCharArray();
        if (cArr.length == 1) {
            cArr[0] = (char)(cArr[0] ^ 81);
        }
        return cArr;
    }

    /**
     * XORs each character in place with a five-position repeating key and interns the result.
     */
    private static String decode(char[] cArr) {
        for (int i = 0, len = cArr.length; i < len; i++) {
            int cXi = cArr[i];
            switch (i % 5) {
                case 0:  cXi ^= 80;   break;
                case 1:  cXi ^= 0x28; break;
                case 2:  cXi ^= 90;   break;
                case 3:  cXi ^= 0x1C; break;
                default: cXi ^= 81;
            }
            cArr[i] = (char)(cXi);
            
        }
        return new String(cArr).intern();
    }
    
    /**
     * Tag and attribute names, referred to only by index.
     */
    private static String[] strings = {
        decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
        , decode(chars(""))
    };
}
