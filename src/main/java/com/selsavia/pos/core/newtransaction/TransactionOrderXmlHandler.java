/*
 * Builds a new Transaction from an order XML document by replaying its items through the
 * transaction's own sale and void operations. The root element's start creates the Transaction
 * from its attributes and from the register's operator, pod id and tax accounting. It must run
 * before any child: handlerFor passes the transaction field to CustomInfoHandler when that element
 * opens, and ItemViewHandler reads it through its owner. Item elements get ItemViewHandlers,
 * nested for sub-items and matched by position. A chronology element fills the item-ordering map,
 * and end reapplies the sale type and recomputes totals before returning the transaction.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.RootLightXmlHandler;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.core.crew.CrewMember;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TransactionOrderXmlHandler extends DefaultLightXmlHandler {

   private static final Log LOG = LogFactory.getLog(TransactionOrderXmlHandler.class);
   
   // encoded string table, decoded when the class is loaded
   private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
         decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")),
         decode(toChars("")), decode(toChars("")),
         decode(toChars(""))};
   
   /**
    * Binds the handler to the root element named by strings[6]; the start time goes straight to
    * the Transaction constructor.
    */
   public static LightXmlHandler newRootHandler(IRegister register,
                                        java.util.Date startTime_) {
      return new RootLightXmlHandler(strings[6],
            new TransactionOrderXmlHandler(register, startTime_));
   }
   
   private final IRegister register;
   private final Date startTime;
   
   /**
    * Stays null until start runs on the root element, and every child handler depends on it being
    * set.
    */
   private Transaction transaction;
   /**
    * Numbers top-level item elements 0, 1, 2 in document order. Top-level handlers keep the index,
    * but only child handlers use theirs to find an item by position.
    */
   private int nextItemIndex = 0;
   
   public TransactionOrderXmlHandler(IRegister register,
                                     Date startTime_) {
      this.register = register;
      startTime = startTime_;
   }
   
   public LightXmlHandler handlerFor(String name_) {
    if (strings[8].equals(name_))
        return new ItemViewHandler(this,null, nextItemIndex++);
    // The transaction is captured as it stands when this element opens.
    if (strings[9].equals(name_)){
      return new CustomInfoHandler(this,transaction);
    }
    return null;
  }
   
  public void start(String name_, LightXmlParser.Attributes attributes_) {
    String tid = toStr(attributes_, strings[2], false);
    String cashierId = toStr(attributes_, strings[0], false);
    String transViewStartTime = toStr(attributes_, strings[5], true);
    // The strings[5] attribute supplies the view start time, from which the service key, serial
    // number and server id are also derived.
    ServiceKey serviceKey = ServiceKey.getRef(transViewStartTime);
    
    CrewMember operator = register.getOperator();
   
    int saleType = toInt(attributes_, strings[1]);
    int checkNumber = toInt(attributes_, strings[3]);
    int status = toInt(attributes_, strings[4]);
    
    int podId = register.getPodId();
    long serial = ServiceKey.getSeqNumber(transViewStartTime);
    
    String operatorId = operator.getId();
    String operatorName = operator.getName();
    
    String serverId = serviceKey.getId(transViewStartTime);
    TaxAccounting taxAccounting = register.getTaxAccounting();
    
    transaction = new Transaction(startTime,
        transViewStartTime,
        serial,
        status,
        saleType,
        serverId,
        podId,
        operatorId,
        operatorName,
        taxAccounting);
      
      
      // Production values and the cashier's special status are applied after construction, in this
      // order.
      transaction.updateProductionValues(saleType,checkNumber,tid);
      transaction.doSpecialStatusImpl(cashierId);
   }
   
   public void value(String name_, LightXmlParser.Attributes attributes_, char chars_[],
                      int offset_, int length_) {
      // Only the element named strings[7] is handled; its text, or null, goes to recordChronology.
      if (strings[7].equals(name_)){
                  recordChronology(valueOrNull(chars_, offset_,length_));
      }
   }
      
   /**
    * Runs after all child items have been replayed, so the sale type is reapplied with a null
    * second argument and totals cover the full item list.
    */
   public Object end(String name_) {
      transaction.doUpdateSaleTypeImpl(transaction.getSaleType(), null);
      transaction.updateTotals();
      return transaction;
   }
   
   // maps each '|'-separated item key to its position in the list
   private void recordChronology(String chronOrder_){
      // For 'A|B|C' the map gets A→0, B→1, C→2. A trailing '|', as in 'A|', adds an empty key at
      // 1, and a repeated key keeps its last position. Null or empty text leaves the map
      // untouched.
      if(chronOrder_ == null || chronOrder_.length() == 0) return;
      Map map_ = transaction.getChronologicalItemOrdering();
      int idx = 0;
      int end = 0;
      for (int i = 0; ; i++) {
         end = chronOrder_.indexOf('|', idx);
         // The last segment has no '|' after it, so it runs from idx to the end of the string and
         // the loop stops.
         if (end == -1) {
            map_.put(chronOrder_.substring(idx), new Integer(i));
            break;
         }
         map_.put(chronOrder_.substring(idx, end), new Integer(i));
         idx = end + 1;
      }
   }
   
   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x7d;
      }
      return chars;
   }
   
   // XORs the characters with a repeating five-value key
   private static String decode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         switch (i % 5) {
            case 0:
               key = 60;
               break;
            case 1:
               key = 79;
               break;
            case 2:
               key = 119;
               break;
            case 3:
               key = 51;
               break;
            default:
               key = 125;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
   
   /**
    * Stores custom-info entries in the transaction itself. handlerFor returns this same handler
    * for each nested strings[1] element, and start saves that element's two attributes as a field
    * name and value; other names are ignored.
    */
   private static final class CustomInfoHandler extends DefaultLightXmlHandler{
      private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};
      
      private final TransactionOrderXmlHandler owner;
      private final Transaction transaction;
      
      public CustomInfoHandler(TransactionOrderXmlHandler owner,Transaction transaction_){
         this.owner = owner;
         transaction = transaction_;
      }
      
      public void start(String name_, LightXmlParser.Attributes attributes_){
         if(name_.equals(strings[1])){
            String fieldName = toStr(attributes_, strings[2], true);
            String fieldValue = toStr(attributes_, strings[0], true);
            transaction.doPutCustomInfoImpl(fieldName,fieldValue);
         }
      }
      
      public LightXmlHandler handlerFor(String name_){
         if(strings[1].equals(name_)) return this;
         else return null;
      }
      
      private static char[] toChars(String s) {
         char[] chars = s.toCharArray();
         if (chars.length == 1) {
            chars[0] ^= 0x22;
         }
         return chars;
      }
      
      private static String decode(char[] chars) {
         for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
               case 0:
                  key = 105;
                  break;
               case 1:
                  key = 2;
                  break;
               case 2:
                  key = 94;
                  break;
               case 3:
                  key = 94;
                  break;
               default:
                  key = 34;
                  break;
            }
            chars[i] = (char) (chars[i] ^ key);
         }
         return new String(chars).intern();
      }
   }
   
   // item view
  private final static class ItemViewHandler extends DefaultLightXmlHandler {

    private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
          decode(toChars("")),
          decode(toChars("")), decode(toChars("")),
          decode(toChars("")),
          decode(toChars("")), decode(toChars("")), decode(toChars("")),
          decode(toChars("")), decode(toChars("")), decode(toChars("")),
          decode(toChars(""))};

    /**
     * Handlers form a chain that mirrors the XML nesting. parent is null for a top-level item, and
     * otherwise it is the enclosing item's handler, whose item and grillApplied fields this
     * handler may change.
     */
    private final ItemViewHandler parent;
    private final TransactionOrderXmlHandler owner;

    /**
     * Left null when the element is skipped or fails, which also stops promotions and child
     * elements from being handled.
     */
    private TransactionItem item;
    /**
     * Set on a parent once one grilled child has been applied, so later grilled siblings skip the
     * search for another parent item.
     */
    private boolean grillApplied;
    /**
     * Next position handed to a child; children are matched to the parent item's sub-items by this
     * index unless they are grilled or under a class-4 parent item.
     */
    private int childIndex;
    private int itemIndex;

    private ItemViewHandler(
            TransactionOrderXmlHandler owner_,
            ItemViewHandler parent_,
            int itemIndex_) {
      grillApplied = false;
      owner = owner_;
      parent = parent_;
      itemIndex = itemIndex_;
    }

      public void start(String name_, LightXmlParser.Attributes attributes) {
         String productCode = toStr(attributes, strings[2], true);
         int preSaleQty = toInt(attributes, strings[1]);
         int voidQty = toInt(attributes, strings[9]);
         int voidCode = toInt(attributes, strings[7]);
         // preSaleQty 2 and voidQty 1 give saleQty 3. For a top-level item, the 2 from preSaleQty
         // is then voided below.
         int saleQty = preSaleQty + voidQty;
         // The strings[8] attribute is looked up in SaleItemTypes.TYPES, or -1 when not found.
         // Class 4 skips the element and leaves item null, and class 3 means grilled.
         int productClass = toIntTable(attributes, strings[8], SaleItemTypes.TYPES, -1);

         if(productClass == 4) return;

         boolean grilled = (productClass == 3);
         try {
            if (parent == null) {
               // A top-level item with void code 0 is sold with mode 0. Otherwise the void code
               // itself is passed in the quantity position, with mode 3.
               if(voidCode == 0){
                  owner.transaction.doSaleImpl(productCode, saleQty, false, 0, true);
               }
               else owner.transaction.doSaleImpl(productCode, voidCode, false, 3, true);
               // The item just sold is taken from the transaction's current selection.
               item = owner.transaction.getSelectedItem();
               if(preSaleQty> 0){
                  owner.transaction.doVoidItemImpl(item,preSaleQty,0);
               }
            } else {
               // Only the first grilled child under a parent gets here. If the parent item already
               // has a grilled child, parent.item is moved to another item with the same code that
               // has none, which affects every later sibling. If there is none, parent.item
               // becomes null and the lookup below fails into the catch.
               if ((grilled) && (!parent.grillApplied)) {
                  if (hasGrilledChild(parent.item)) {
                     // parent already has a grilled child, look for another item with the same code
                     String pcode = parent.item.getProductCode();
                     findParentItem(pcode);

                  }
               }

               // Grilled children and children of a class-4 parent item are found by product code;
               // the rest by position, where an out-of-range index throws into the catch.
               if ((parent.item.getProductClass() == 4) || (grilled)) {
                  item = TransactionItem.findItemByProductCode(parent.item.getItems(), productCode);
               } else {
                  item = (TransactionItem) parent.item.getItems().get(itemIndex);
               }

               // A missing item or a product-code mismatch becomes an exception, so the catch logs
               // it and clears item.
               if ((item != null) && (item.getProductCode().equals(productCode)) ) {
                  // A non-grilled sub-item holding more than this element sells has the excess
                  // split off: quantity 3 against saleQty 1 splits off 2.
                  if((item.getQuantity() > saleQty) && !grilled){
                     int quantityToSplit = item.getQuantity() - saleQty;
                     parent.item.splitSubItem(item.getItemCode(), quantityToSplit);
                  }

                  else if (grilled) {
                     // Adds the grilled quantity and special modifier from the attributes, then
                     // marks the parent so the next grilled sibling needs no new search.
                     item.incrementGrilledQuantity(toInt(attributes, strings[10]));
                     item.updateSpecialModifier(toInt(attributes, strings[5]));
                     parent.grillApplied = true;
                  }
                  else if(item.getQuantity() == 0){
                     // A sub-item at quantity 0 gets the pre-sale void and the sold quantity; any
                     // other quantity is left unchanged.
                     if(preSaleQty > 0)item.incrementVoidQuantity(preSaleQty,0);
                     item.incrementSoldQuantity(saleQty);
                  }
               } else {
                  throw new RuntimeException(
                          strings[3]);
               }
            }
            markModifiedIfNeeded(attributes);
         } catch (Throwable t) {
            // Any Throwable is logged with the product code and the strings[0] attribute. item is
            // then cleared, so this element's children and promotions are skipped while parsing
            // continues.
            LOG.warn(strings[6]
                    + productCode + strings[4]
                    + attributes.getValue(strings[0]), t);
            item = null;
         }
      }

      /**
       * Searches the grandparent item's sub-items, or the transaction's top-level items when the
       * parent is itself top-level, and rebinds parent.item to the result, which may be null.
       */
      private void findParentItem(String productCode) {
         List itemList = null;
         if (parent.parent == null) {
            itemList = owner.transaction.getItems();
         } else itemList = parent.parent.item.getItems();
         parent.item = findItemByCode(itemList, productCode);
      }

      /**
       * Returns the first item with the code that has no grilled child, or null.
       */
      private TransactionItem findItemByCode(List itemList_, String code_) {
         for (Iterator iter = itemList_.iterator(); iter.hasNext();) {
            TransactionItem ti = (TransactionItem) iter.next();
            if (ti.getProductCode().equals(code_)) {
               if (!hasGrilledChild(ti)) {
                  return ti;
               }
            }
         }
         return null;
      }

      private boolean hasGrilledChild(TransactionItem ti) {
         for (Iterator iter = ti.getItems().iterator(); iter.hasNext();) {
            TransactionItem cti = (TransactionItem) iter.next();
            if (cti.isGrilled()) {
               return true;
            }
         }
         return false;
      }

    public void value(
            String name_,
            LightXmlParser.Attributes attributes,
            char[] chars,
            int offset,
            int length) {
        // Each strings[13] element adds a promotion quantity to the item, and is ignored when item
        // is null.
        if ((item != null) && (strings[13].equals(name_))) {
            int promotionId = toInt(attributes, strings[9]);
            int promoQty = toInt(attributes, strings[0]);
            item.incrementPromoQuantity(promotionId,promoQty);
        }
    }

    public LightXmlHandler handlerFor(String name_) {
        // Sub-item elements named strings[11] get a child handler with the next childIndex, but
        // only while item is set.
        if ((item != null) && (strings[11].equals(name_))) {
            return new ItemViewHandler(owner, this, childIndex++);
        } else {
            return null;
        }
    }

    private void markModifiedIfNeeded(LightXmlParser.Attributes attributes) {
        // Reached only after start's main work has succeeded; the strings[12] flag marks the item
        // as modified after total.
        if ((item != null) && toBool(attributes, strings[12])) {
            item.markAsModifiedAfterTotal();
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x4a;
        }
        return chars;
    }

    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 32;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 118;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
  }

}
