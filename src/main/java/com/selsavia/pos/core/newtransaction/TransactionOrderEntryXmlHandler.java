/*
 * Applies an order-entry XML message to an existing Transaction and writes transaction-log entries
 * as elements are read. parse wraps a TransactionOrderEntryXmlHandler in a RootLightXmlHandler,
 * and handlerFor passes item elements to ItemViewHandler and custom-info elements to
 * CustomInfoViewHandler. Both nested handlers reach the shared transaction, listener and void list
 * through their owner. Each sale line is checked with the listener and committed at once, while
 * void lines are only collected. end then sends all collected voids to the listener as one batch,
 * commits them only if it agrees, and returns the transaction.
 */
package com.selsavia.pos.core.newtransaction;

import com.selsavia.arch.datatypes.IPricing;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.product.ProductRepository;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.xml.DefaultLightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlHandler;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.RootLightXmlHandler;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.eventlog.TLogNewSale;
import com.selsavia.pos.core.eventlog.Tlog;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class TransactionOrderEntryXmlHandler extends DefaultLightXmlHandler{
   
   private static final Log LOG = LogFactory.getLog(TransactionOrderEntryXmlHandler.class);
   
   // encoded string table, decoded when the class is loaded
   private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
         decode(toChars(""))};
   
   /**
    * Callback that can refuse log entries: a false answer makes the parse throw
    * TransactionException. Sales are checked one at a time as they are read, and voids once, all
    * together, when the root element ends.
    */
   public interface OrderEntryEvent {
      boolean canSellThisItem(Transaction transaction_, TLogNewSale nsLog_);
      boolean canVoidTheseItems(Transaction transaction_, TLogNewSale[] nsLogs_);
   }
   
   private final Transaction transaction;
   private final OrderEntryEvent listener;
   /**
    * Holds the void entries built by ItemViewHandler.start, uncommitted, until end approves the
    * whole batch.
    */
   private final List voidItemTelogList = new LinkedList();
   
   /**
    * Binds the handler to the root element named by strings[0], so the whole document shares one
    * transaction and one listener.
    */
   private static LightXmlHandler newRootHandler(Transaction transaction_,
                                   OrderEntryEvent listener_){
      return new RootLightXmlHandler(strings[0],
            new TransactionOrderEntryXmlHandler(transaction_, listener_));
   }
   
   /**
    * end returns the transaction passed in here, which is the value this cast expects.
    */
   public static Transaction parse(Transaction transaction_,
                                   String msgXml_,
                                   OrderEntryEvent listener_) throws IOException, LightXmlParser.XMLFormatException {
      return (Transaction)LightXmlParser.parse(msgXml_,
                                               newRootHandler(transaction_, listener_));
   }
   
   public TransactionOrderEntryXmlHandler(Transaction transaction_, OrderEntryEvent listener_) {
      transaction = transaction_;
      listener = listener_;
   }

   /**
    * Gives a fresh ItemViewHandler for each element named strings[3] and a CustomInfoViewHandler
    * for strings[2]; any other name yields null.
    */
   public LightXmlHandler handlerFor(String name_) {
      if (strings[3].equals(name_))
         return new ItemViewHandler(this);
      if (strings[2].equals(name_))
         return new CustomInfoViewHandler(this);
      return null;
   }
   
   /**
    * The listener sees every void from the message at once, and an empty list skips it entirely.
    * On refusal nothing in the batch is committed, but sale entries committed during parsing stay
    * committed.
    */
   public Object end(String name_) {
      if(voidItemTelogList.size() > 0){
         if(!listener.canVoidTheseItems(transaction,(TLogNewSale[])voidItemTelogList.toArray(
                      new TLogNewSale[voidItemTelogList.size()]))){
            throw new TransactionException(strings[1]);      
         }
         for(Iterator iter = voidItemTelogList.iterator(); iter.hasNext(); ){
            CoreEntityHelper.commit((Tlog)iter.next());
         }
      }
      return transaction;
   }
   
   /**
    * A one-character input is XORed with 0x3a here and again with 58, the same value, at position
    * 0 in decode, so it comes back unchanged; longer strings go to decode as they are.
    */
   private static char[] toChars(String s) {
      char[] chars = s.toCharArray();
      if (chars.length == 1) {
         chars[0] ^= 0x3a;
      }
      return chars;
   }
   
   // XORs the characters with a repeating five-value key
   private static String decode(char[] chars) {
      for (int i = 0; i < chars.length; i++) {
         int key;
         // Position 7 uses case 2 (114) and position 9 the default (58). The array is changed in
         // place and the result is interned.
         switch (i % 5) {
            case 0:
               key = 58;
               break;
            case 1:
               key = 103;
               break;
            case 2:
               key = 114;
               break;
            case 3:
               key = 68;
               break;
            default:
               key = 58;
               break;
         }
         chars[i] = (char) (chars[i] ^ key);
      }
      return new String(chars).intern();
   }
   
   /**
    * Handles one item element: prices the product for the transaction's sale type, day and time,
    * then turns the line into a sale or a void log entry.
    */
   private static final class ItemViewHandler extends DefaultLightXmlHandler {
      
      private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};
      
      private final TransactionOrderEntryXmlHandler owner;

      private ItemViewHandler(TransactionOrderEntryXmlHandler owner_) {
         owner = owner_;
      }
      
      public void start(String name_, LightXmlParser.Attributes attributes_) {
         String productCode = toStr(attributes_, strings[1], true);
         int qty = toInt(attributes_, strings[0]);
         IProduct product = ProductRepository.getInstance().get(productCode,owner.transaction.getDayOfWeek(),owner.transaction.getSaleTime());
         // A missing price list, a missing pricing entry or a null price all fall back to
         // SystemHelper.ZERO, so the entry is still built at zero price.
         BigDecimal currentPrice ;
         if(product.getPriceList()!= null){
            IPricing pricing = product.getPriceList().getPrice(owner.transaction.getSaleType(),owner.transaction.getDayOfWeek(),owner.transaction.getSaleTime());
            currentPrice = (pricing != null && pricing.getPrice() != null) ? pricing.getPrice() : SystemHelper.ZERO;
         }
         else currentPrice = SystemHelper.ZERO;
         
         // A quantity of -2 gives a void entry for 2 at the current price, with the void code from
         // the strings[2] attribute; it is only queued on the owner here.
         if(qty < 0){
            //then this is a void item
            String voidCode = toStr(attributes_, strings[2], true);
            owner.voidItemTelogList.add(TransactionTelogHelper.createTElogVoidItem(
                  owner.transaction, voidCode, currentPrice, Math.abs(qty), 0));
         }
         else{
            // Zero and positive quantities both land here; the entry records whether the
            // transaction has already been in total status.
            TLogNewSale nsLog = TransactionTelogHelper.createTElogSaleItem(
                           owner.transaction, productCode, currentPrice,
                           qty, 0, owner.transaction.hasBeenInTotalStatus());
            // A refused entry is never committed, and entries committed for earlier items are left
            // as they are.
            if(!owner.listener.canSellThisItem(owner.transaction, nsLog)){
               throw new TransactionException(strings[3]);  
            }
            CoreEntityHelper.commit(nsLog);
         }
      }
      
      /**
       * With 0x49 here against a position-0 key of 72, a single character ends up XORed with 1
       * overall (73 ^ 72).
       */
      private static char[] toChars(String s) {
         char[] chars = s.toCharArray();
         if (chars.length == 1) {
            chars[0] ^= 0x49;
         }
         return chars;
      }
      
      private static String decode(char[] chars) {
         for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
               case 0:
                  key = 72;
                  break;
               case 1:
                  key = 90;
                  break;
               case 2:
                  key = 30;
                  break;
               case 3:
                  key = 102;
                  break;
               default:
                  key = 73;
                  break;
            }
            chars[i] = (char) (chars[i] ^ key);
         }
         return new String(chars).intern();
      }
   }
   
   /**
    * Acts only in value, and only on elements named strings[0]; each one is committed at once as a
    * custom-info log entry built from two attributes, with no listener check.
    */
   public static class CustomInfoViewHandler extends DefaultLightXmlHandler {
      
      private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars(""))};
      
      private final TransactionOrderEntryXmlHandler owner;
      
      public CustomInfoViewHandler(TransactionOrderEntryXmlHandler owner){
         this.owner = owner;
      }
      
      public void value(String name_, LightXmlParser.Attributes attributes_, char chars_[], int offset_,
            int length_) {
         if(strings[0].equals(name_)){
            String fieldName = toStr(attributes_, strings[2], true);
            String fieldValue = toStr(attributes_, strings[1], true);
            CoreEntityHelper.commit(
                  TransactionTelogHelper.createTElogCustomInfo(fieldName, fieldValue));            
         }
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
                  key = 63;
                  break;
               case 1:
                  key = 79;
                  break;
               case 2:
                  key = 101;
                  break;
               case 3:
                  key = 29;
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
}
