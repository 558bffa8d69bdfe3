/*
 * Walks a Transaction as a TransactionVisitor and writes the order as XML into an XMLString
 * buffer. startTransaction writes the header attributes and the item-ordering keys, and the
 * custom-info callbacks wrap key/value pairs in nested tags. startItem and endItem open and close
 * one tag per kept item, with sub-items nested inside their parent's tag. A stack of open items
 * lets determineType classify a sub-item by its parent, and endTransaction returns the text built
 * so far. The buffer and the stack are instance state, so correct nesting depends on start and end
 * calls arriving in matched order.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.xml.XMLString;

import java.util.Collection;
import java.util.Iterator;

public class OrderXmlGen
    extends TransactionVisitor.DefaultVisitor
    implements SaleItemTypes
{

    private final XMLString xml;
    /**
     * Holds the open items indexed by depth; it holds at most 30 levels, and deeper nesting throws
     * ArrayIndexOutOfBoundsException.
     */
    private final TransactionItem itemStack[] = new TransactionItem[30];
    /**
     * Number of items currently open; 0 means the next item is top level.
     */
    private int itemDepth;

    public OrderXmlGen()
    {
        itemDepth = 0;
        // Starts with room for 1024 characters, and pretty-printing is switched off.
        xml = new XMLString(1024);
        xml.setPretty(false);
    }

    /**
     * Opens the root tag without closing it, so the items and custom info written later nest
     * inside it.
     */
    public void startTransaction(Transaction trans)
    {
        xml.addTagDontClose(strings[9]);
        xml.addAttribute(strings[17], DateWrapper.formatDate(strings[7], SystemHelper.getRegister().getBusinessDate()));
        xml.addAttribute(strings[1], DateWrapper.formatDate(strings[15], trans.getSaleDateTime()));
        xml.addNonZeroAttribute(strings[5], trans.getKind());
        xml.addAttribute(strings[16], trans.getOrderKey());
        xml.addAttribute(strings[10], trans.getMajor());
        xml.addNonZeroAttribute(strings[12], trans.getMinor());
        xml.addNonZeroAttribute(strings[14], trans.getProductionSide());
        xml.addNonZeroAttribute(strings[8], trans.getSaleStatus());
        xml.addNonZeroAttribute(strings[13], SystemHelper.getRegister().getBoothNumber());
        xml.addNonZeroAttribute(strings[11], trans.getSaleType());
        xml.addNonZeroAttribute(strings[2], trans.getSpecialStatus());
        xml.addNonZeroAttribute(strings[6], trans.getAfterDiscountTotalAmount());
        xml.addNonZeroAttribute(strings[3], trans.getTaxTotalAmount());
        // The ordering map's keys are joined with '|' and no trailing separator, so keys 3, 7 and
        // 9 give 3|7|9; the buffer is sized at nine characters per key, and an empty map writes no
        // tag.
        Collection keys = trans.getChronologicalItemOrdering().keySet();
        if(keys.size() > 0)
        {
            StringBuffer sb = new StringBuffer(keys.size() * 9);
            Iterator it = keys.iterator();
            do
            {
                sb.append(it.next());
                if(!it.hasNext())
                    break;
                sb.append('|');
            } while(!Transaction.alternateFlow);

            xml.addTag(strings[4], sb.toString());
        }
    }

    public void startCustomInfo()
    {
        xml.addTagDontClose(strings[0]);
    }

    public void startInfo(String key, String value)
    {
        xml.addTagDontClose(strings[34]);
        xml.addAttribute(strings[33], key);
        xml.addAttribute(strings[35], value);
    }

    public void endInfo(String key)
    {
        xml.closeTag();
    }

    public void endCustomInfo()
    {
        xml.closeTag();
    }

    /**
     * Returns the buffer's text; no tag is closed here.
     */
    public Object endTransaction(Transaction trans)
    {
        return xml.toString();
    }

    public boolean startItemList()
    {
        return true;
    }

    /**
     * When determineType returns null, the item is skipped: no tag is written, the stack is left
     * unchanged and false is returned.
     */
    public boolean startItem(TransactionItem item)
    {
        String type = determineType(item);
        if(type == null)
            return false;
        xml.addTagDontClose(strings[25]);
        xml.addAttribute(strings[30], item.getProductCode());
        xml.addAttribute(strings[20], type);
        xml.addNonZeroAttribute(strings[19], item.getItemCode());
        // The current depth is written before the push, so top-level items carry depth 0.
        xml.addNonZeroAttribute(strings[26], itemDepth);
        xml.addNonZeroAttribute(strings[22], SystemHelper.computeDisplayOrder(item.getDisplayOrder(), item.getOrderTakingIndex()));
        xml.addNonZeroAttribute(strings[28], item.getQuantity());
        xml.addNonZeroAttribute(strings[29], item.getQuantityVoided());
        xml.addNonZeroAttribute(strings[24], item.getGrilledQuantity());
        xml.addNonZeroAttribute(strings[27], item.getSpecialModifiers());
        xml.addNonZeroAttribute(strings[31], item.getTotalPromoQuantity());
        xml.addNonZeroAttribute(strings[21], item.isModifiedAfterTotal());
        xml.addNonZeroAttribute(strings[23], item.getAfterDiscountTotalAmount());
        xml.addNonZeroAttribute(strings[3], item.getTaxTotalAmount(false));
        xml.addNonZeroAttribute(strings[32], item.getQuantitySoldByType(3));
        // One child tag is written per promo slot with a positive count, carrying the slot index
        // and the count; for example, {0, 2, 0} yields one child with index 1 and quantity 2.
        int promos[] = item.getPromoQuantities();
        for(int i = 0; i < promos.length; i++)
        {
            if(promos[i] > 0)
            {
                xml.addTagDontClose(strings[18]);
                xml.addAttribute(strings[19], i);
                xml.addAttribute(strings[28], promos[i]);
                xml.closeTag();
            }
            if(Transaction.alternateFlow)
                break;
        }

        // Pushed after its tags are written, so the sub-items visited next see it as their parent.
        itemStack[itemDepth++] = item;
        return true;
    }

    /**
     * Rules apply in order, and the first match wins. A top-level item is dropped when both its
     * quantity and voided quantity are zero. A nested item with order-taking index -1 is kept only
     * when it is a choice under a non-choice parent. Choices get TYPES[1], and a non-choice under
     * a choice needs a nonzero quantity for TYPES[2]. Then come grilled items, component type 4,
     * and raw items or product class 6, which are dropped. Everything else gets TYPES[5].
     */
    protected String determineType(TransactionItem item)
    {
        if(itemDepth == 0)
        {
            if(item.getQuantity() == 0 && item.getQuantityVoided() == 0)
                return null;
            else
                return SaleItemTypes.TYPES[0];
        }
        if(item.getOrderTakingIndex() == -1)
        {
            if(!item.isChoice())
                return null;
            if(itemStack[itemDepth - 1].isChoice())
                return null;
        }
        if(item.isChoice())
            return SaleItemTypes.TYPES[1];
        if(itemStack[itemDepth - 1].isChoice())
        {
            if(item.getQuantity() == 0 && item.getQuantityVoided() == 0)
                return null;
            else
                return SaleItemTypes.TYPES[2];
        }
        if(item.isGrilled())
            return SaleItemTypes.TYPES[3];
        if(item.getComponentType() == 4)
            return SaleItemTypes.TYPES[4];
        if(item.isRawItem() || item.getProductClass() == 6)
        {
            return null;
        } else
        {
            return SaleItemTypes.TYPES[5];
        }
    }

    /**
     * Closes the tag opened by the matching startItem and drops one nesting level.
     */
    public void endItem(TransactionItem item)
    {
        itemStack[itemDepth--] = null;
        xml.closeTag();
    }

    private static String decode(char id[])
    {
        int len = id.length;
        for(int i = 0; i < len; i++)
        {
            int k;
            // Keys repeat every five characters, so decoding twice gives back the input.
            switch(i % 5)
            {
            case 0:
                k = 22;
                break;

            case 1:
                k = 36;
                break;

            case 2:
                k = 121;
                break;

            case 3:
                k = 119;
                break;

            case 4:
                k = 105;
                break;

            default:
                k = 105;
                break;
            }
            id[i] = (char)(id[i] ^ k);
        }

        return (new String(id)).intern();
    }

    /**
     * A one-character string is XORed with 0x69 first; other strings pass through unchanged.
     */
    private static char[] chars(String s)
    {
        char chars[] = s.toCharArray();
        if(chars.length == 1)
            chars[0] = (char)(chars[0] ^ 0x69);
        return chars;
    }

    /**
     * Indexed by fixed positions in the writes above; index 3 is shared by the transaction and
     * item tax attributes, and indexes 19 and 28 by the item and promo attributes.
     */
    private static String strings[] = {
        decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), 
        decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), 
        decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), 
        decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars("")), decode(chars(""))
    };

}
