/*
 * Turns XML view documents into live transaction objects and writes them back to XML, using the
 * XMLBeans classes generated for the view schema. The static parse entry points load a
 * ViewDocumentBean and wrap it in a ViewBeanWrapper, which serves as both an IView and an
 * ITransaction. Its getters and setters read and write the underlying beans directly. The document
 * stores items as a flat sequence of elements, each with a level; the wrappers rebuild this into a
 * tree of ItemViewBeanWrapper children. Structural edits to the item lists are tracked through
 * ArrayList modCount and are flattened back into the document before toXML or clone. A single
 * static XmlOptions instance is shared by parsing and by most serialization.
 */
package com.selsavia.arch.view;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.datatypes.ITax;
import com.selsavia.arch.datatypes.ITransaction;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.datatypes.views.IItemTenderView;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.datatypes.views.IViewTimes;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.exception.unrecoverable.TransactionException;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.pos.core.eventlog.TlogText;
import com.selsavia.pos.core.eventlog.TlogTransaction;
import com.selsavia.pos.core.newtransaction.TransactionTenders;
import com.selsavia.pos.core.ordersummary.ISummarizedTender;
import com.selsavia.xmlbeans.InfoDocumentBean;
import com.selsavia.xmlbeans.ItemTenderViewDocumentBean;
import com.selsavia.xmlbeans.ItemViewDocumentBean;
import com.selsavia.xmlbeans.ViewDocumentBean;
import com.selsavia.xmlbeans.ViewTimesDocumentBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.XmlCursor;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * 
 * Convenient class for converting {@link com.selsavia.arch.datatypes.views.IView}
 * to XML strings and vice-versa.
 * 
 * Call {@link #preIntializeClasses()} in order to preload parsing engine
 * structures.
 *
 *
 */
public final class TransactionViewParser {

   /**
    * Element name the shared cursor matches when it walks item children, both in loadItemViews and
    * in the item-tree constructor of ItemViewBeanWrapper.
    */
   private static final QName ITEM_NAME = new QName(decode(toChars("")));

   /**
    * Element name the cursor matches when loadTenderViews collects the tender children of the view
    * element.
    */
   private static final QName TENDER_NAME = new QName(decode(toChars("")));

   /**
    * Preparsed XMLOptions for speed
    */
   private static XmlOptions xmlOptions = createDefaultOptions();
   
   //XOR encoded strings for anti-decompiler
   private static String[] strings = {
	  decode(toChars("")),
      decode(toChars("")),
      decode(toChars(""))
   };
   

   /**
    * Each call builds a fresh XmlOptions, so setPrettyPrint always starts from the same base and
    * never mutates an instance that other code may still hold.
    */
   private static XmlOptions createDefaultOptions() {
      XmlOptions tOpt = new XmlOptions();
      // The XmlOptions setters return the same instance, so the chained result is the configured
      // object: strip comments and whitespace on load, and include the outer element when saving.
      return tOpt.setLoadStripComments().setLoadStripWhitespace().setSaveOuter();
   }

   /**
    * Dispatches on the runtime type of the input to the matching Factory.parse overload. String,
    * File, Reader and InputStream are unrelated types, so the order of the tests does not affect
    * the result. A null or any other type falls through to the final branch.
    */
   private static ViewDocumentBean parse(Object inObj) throws XMLException {

      ViewDocumentBean tViewDocument = null;

      // Marks the engine as loaded, so a later preIntializeClasses call skips its warm-up parse
      // once a real parse has happened.
      initialized = true;
      try {
         if (inObj instanceof String) {
            tViewDocument = ViewDocumentBean.Factory.parse((String) inObj, xmlOptions);
         } else if (inObj instanceof File) {
            tViewDocument = ViewDocumentBean.Factory.parse((File) inObj, xmlOptions);
         } else if (inObj instanceof Reader) {
            tViewDocument = ViewDocumentBean.Factory.parse((Reader) inObj, xmlOptions);
         } else if (inObj instanceof InputStream) {
            tViewDocument = ViewDocumentBean.Factory.parse((InputStream) inObj, xmlOptions);
         } else {
            // Error is not an Exception, so this escapes the catch below and reaches the caller
            // unwrapped rather than as an XMLException.
            throw new Error(strings[2]);
         }

      } catch (Exception e) {
         // Every checked or runtime exception thrown by the factory, including I/O failures on
         // File, Reader or InputStream input, comes back as an XMLException with the original as
         // its cause.
         throw new XMLException(strings[1], e);
      }

      return tViewDocument;
   }

   /**
    * In order to reduce initialization time, call this method (in a separate
    * thread) initiating XML parsing engine.
    */
   public static void preIntializeClasses() {
      // Check-then-set: the warm-up runs at most once and is skipped entirely when a parse has
      // already run.
      if (!initialized) {
         initialized = true;
         try {
            // Parses strings[0] only so that the XMLBeans classes get loaded. The result is
            // discarded, and any Throwable, including errors from a malformed string, is
            // swallowed.
            XmlObject.Factory.parse(strings[0], xmlOptions);
         } catch (Throwable t) {
            //Nothing, just intializing
         }
      }
   }

   /**
    * Replaces the shared static options. Every later parse and every xmlText call in the wrappers
    * reads this field at call time, so the change applies to them all, including objects created
    * earlier.
    */
   public static void setPrettyPrint(boolean b) {
      if (b) {
         xmlOptions = createDefaultOptions().setSavePrettyPrint();
      } else {
         xmlOptions = createDefaultOptions();
      }
   }

   /**
    * All the parseToView and parseToTransaction overloads build the same ViewBeanWrapper, which
    * implements both interfaces; only the declared return type differs.
    */
   public static IView parseToView(String someXML) throws XMLException {
      return new ViewBeanWrapper(parse(someXML));
   }

   public static IView parseToView(File someFile) throws XMLException {
      return new ViewBeanWrapper(parse(someFile));
   }

   public static IView parseToView(InputStream someIS) throws XMLException {
      return new ViewBeanWrapper(parse(someIS));
   }
   
   /**
   * parses some reader to a view
   */
   public static IView parseToView(Reader someReader) throws XMLException {
   	return new ViewBeanWrapper(parse(someReader));
   }
   
   /**
    * Same wrapper as parseToView; callers can cast between IView and ITransaction on the returned
    * object.
    */
   public static ITransaction parseToTransaction(String someXML) throws XMLException {
      return new ViewBeanWrapper(parse(someXML));
   }

   public static ITransaction parseToTransaction(File someFile) throws XMLException {
      return new ViewBeanWrapper(parse(someFile));
   }

   public static ITransaction parseToTransaction(InputStream someIS) throws XMLException {
      return new ViewBeanWrapper(parse(someIS));
   }
	
   /**
   * parses some reader to a transaction
   */
   public static ITransaction parseToTransaction(Reader someReader) throws XMLException {
   	return new ViewBeanWrapper(parse(someReader));
   }

   /**
    * Validates if input value is null. If so, {@link SystemHelper#ZERO} is returned.
    * @param inputValue to be validated
    * @return inputValue if not null or {@link SystemHelper#ZERO}
    */
   private static BigDecimal wrapNull(BigDecimal inputValue) {
      // Used by nearly every BigDecimal getter, so an element missing from the document reads as
      // SystemHelper.ZERO and callers can do arithmetic without null checks.
      return (inputValue == null) ? SystemHelper.ZERO : inputValue;
   }

   /**
    * Shared flag written by parse and by preIntializeClasses. It starts false because static
    * fields are initialized in textual order and no parse runs during class initialization.
    */
   private static boolean initialized = false;

   /**
    * Copies the string into a fresh char array. When the array has exactly one character, that
    * character is XORed with a fixed mask before decode sees it; longer arrays are passed through
    * unchanged.
    */
   private static char[] toChars(String s) {
      char[] a = s.toCharArray();
      if (a.length == 1) a[0] ^= 0x28;
      return a;
   }

   /**
    * Rewrites the array in place, XORing each character with one of five keys picked by its index
    * modulo 5, then interns the result so that equal values share one String instance.
    */
   private static String decode(char[] s) {
      for (int i = 0, l = s.length; i < l; i++) {
         s[i] ^= i % 5 == 0 ? 56 : i % 5 == 1 ? 50 : i % 5 == 2 ? 3 : i % 5 == 3 ? 105 : 40;
      }
      return new String(s).intern();
   }

   /**
    * ArrayList subclass whose only addition is read access to modCount. ArrayList raises modCount
    * on structural changes such as add, remove and clear, but not on set. The wrappers compare it
    * with a saved value to learn whether a caller edited a list they handed out.
    */
   private static final class ListWrapper extends ArrayList implements Serializable {

      protected ListWrapper() {
         super();
      }

      protected ListWrapper(Collection someCollection) {
         super(someCollection);
      }

      protected ListWrapper(int initialCapacity) {
         super(initialCapacity);
      }

      /**
       * Gives the enclosing wrappers access to the modCount field that ArrayList inherits from
       * AbstractList.
       */
      private int getModCount() {
         return modCount;
      }

   }

   /**
    * Adapter over one tender bean. It holds no state of its own, so every setter writes straight
    * into the parsed document and shows up in the next serialization.
    */
   private final static class TenderBeanWrapper implements IItemTenderView, ISummarizedTender {

      private final ItemTenderViewDocumentBean.ItemTenderView tender;
      
      /**
       * Labels used by toString. They are decoded through this nested class's own toChars and
       * decode, which shadow the outer methods of the same name.
       */
      private static String[] strings = {
   	      decode(toChars("")),
   	      decode(toChars(""))
   	   };

      public TenderBeanWrapper(ItemTenderViewDocumentBean.ItemTenderView someTenderView) {
         super();
         tender = someTenderView;
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemTenderView#getId()
       */
      public String getId() {
         // The bean stores the code as an int; concatenating it with an empty string turns it into
         // its decimal text.
         return tender.getCode() + "";
      }

      public int getQuantity() {
         return tender.getQuantity();
      }

      public void setCode(String code) {
         // The code must be a decimal integer; null or non-numeric text throws
         // NumberFormatException and leaves the bean unchanged.
         tender.setCode(Integer.parseInt(code));
      }

      public String getDescription() {
         return tender.getDescription();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemTenderView#getLocalAmount()
       */
      public BigDecimal getLocalAmount() {
         return wrapNull(tender.getValue());
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemTenderView#getForeignAmount()
       */
      public BigDecimal getForeignAmount() {
         return wrapNull(tender.getValueForeign());
      }

      public void setValue(BigDecimal someNewValue) {
         tender.setValue(someNewValue);
      }

      public void setValueForeign(BigDecimal someNewValue) {
         tender.setValueForeign(someNewValue);
      }

      public void toXML(StringBuffer aBuffer) {
         // Appends only this tender element, outer tag included because of setSaveOuter, formatted
         // with the current shared options.
         aBuffer.append(tender.xmlText(xmlOptions));
      }

      public String toString() {
         // Builds the description and the local amount, separated by spaces, and may append the
         // foreign amount and exchange rate after labels from this class's strings.
         StringBuffer tRet = new StringBuffer();

         tRet.append(getDescription()).append(" ");
         tRet.append(getLocalAmount()).append(" ");
         BigDecimal foreignAmt = getForeignAmount();

         if (foreignAmt != null && !foreignAmt.equals(new BigDecimal(""))) {
            tRet.append(strings[1]).append(
               getForeignAmount()).append(" ");
            tRet.append(strings[0]).append(
               getExchangeRate()).append("");
         }
         return tRet.toString();
      }

      public int getKind() {
         return tender.getKind();
      }

      public void setKind(int someKind) {
         tender.setKind(someKind);
      }

      public void setTenderAttribute(String attrname, String attrvalue)
      {
      }

      public String getFiscalIndex() {
         // The fiscal index is stored as an int and returned as its decimal text; setFiscalIndex
         // parses it back the same way.
         return tender.getFiscalIndex() + "";
      }

      public void setFiscalIndex(String aFscIdx) {
         // Non-numeric input throws NumberFormatException before anything is written.
         tender.setFiscalIndex(Integer.parseInt(aFscIdx));

      }

      public String getName() {
         // Reads the same description field as getDescription; the tender has no separate name
         // element.
         return tender.getDescription();
      }

      public String getTenderOverringId() {
         return tender.getTenderOverringId();
      }

      public String getTenderChangeId() {
         return tender.getTenderChangeId();
      }

      public int getTenderChangeType() {
         return tender.getTenderChangeType();
      }

      public int getTenderCategory() {
         return tender.getTenderCategory();
      }

      public void setTenderCategory(int value) {
         tender.setTenderCategory(value);
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemTenderView#isLocalCurrency()
       */
      public boolean isLocalCurrency() {
         // Returns false regardless of the bean's content.
         return false;
      }

      public void setExchangeRate(BigDecimal value) {
         tender.setExchangeRate(value);
      }

      public BigDecimal getExchangeRate() {
         return tender.getExchangeRate();
      }
      
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemTenderView#getExtAuth()
       */
      public String getExtAuth() {
         return tender.getExtAuth();
      }

      
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemTenderView#setExtAuth(java.lang.String)
       */
      public void setExtAuth(String aExtAuth) {
         tender.setExtAuth(aExtAuth);
      }
      
      /**
       * Same single-character masking step as the outer toChars, but with this class's own mask.
       * Java name resolution makes this class's strings initializer use it.
       */
      private static char[] toChars(String s) {
		char[] a = s.toCharArray();
		if(a.length == 1) a[0] ^= 111;
		return a;
	}

		/**
		 * Same positional XOR as the outer decode, but with this class's own five keys. It is
		 * applied to the strings array of TenderBeanWrapper.
		 */
		private static String decode(char[] s) {
			for (int i = 0, l = s.length; i < l; i++) {
				s[i] ^= i%5==0?108:i%5==1?45:i%5==2?83:i%5==3?69:111;
			}
			return new String(s).intern();
		}
   }

   /**
    * Adapter over one item bean that also holds the wrappers for its child items. In the document,
    * the items of a view are sibling elements told apart only by their level. This class rebuilds
    * the parent and child structure from those levels, and ViewBeanWrapper flattens it again when
    * writing back.
    */
   private final static class ItemViewBeanWrapper implements IItemView, ITransactionItem {

      private final ItemViewDocumentBean.ItemView item;

      /**
       * Owning view wrapper, returned by getOrderSummary. It is null for wrappers made through the
       * single-argument constructor.
       */
      private final ViewBeanWrapper transaction;

      /**
       * Child wrappers, one level deeper than this item. getItems, getTransactionItems and
       * getSummarizedItems all return this same live list.
       */
      private ListWrapper items;

      /**
       * modCount of items as it stood right after the children were built. itemsChanged compares
       * against it.
       */
      private int itemsModCount;
      
      /**
       * Labels for toString and messages for the postype switches and isChgAfterServed, decoded
       * with this class's own routines.
       */
      private static String[] strings = {
   	      decode(toChars("")),
   	      decode(toChars("")),
   	      decode(toChars(""))
   	   };

      private ItemViewBeanWrapper(ItemViewDocumentBean.ItemView anItemView) {
         // Builds a wrapper with no owning view and an empty child list.
         this(null, anItemView);
      }

      /**
       * Builds the item and, walking the following siblings from the cursor,
       * its children (items one level deeper, up to the next item of a lower level).
       */
      private ItemViewBeanWrapper(ViewBeanWrapper aTransaction,
                                  ItemViewDocumentBean.ItemView anItemView,
                                  XmlCursor aCursor) {
         // Starts from the plain constructor, then replaces the empty child list with the one
         // built by walking forward from the cursor.
         this(aTransaction, anItemView);

         ListWrapper tItems = new ListWrapper(5);
         // Only siblings at exactly this level become direct children. Deeper siblings are picked
         // up by the recursive call made for each child.
         int tChildLevel = getLevel() + 1;
         // The cursor is shared with the caller and with every recursive call, so each step here
         // moves the one position all of them see.
         while (aCursor.toNextSibling(ITEM_NAME)) {
            ItemViewDocumentBean.ItemView tSubItem = (ItemViewDocumentBean.ItemView) aCursor.getObject();
            // A sibling at a lower level belongs to an ancestor or starts a new top-level item.
            // Stepping back lets the caller's own toNextSibling land on it again; without this
            // step the caller would skip it.
            if (tSubItem.getLevel() < tChildLevel) {
               aCursor.toPrevSibling();
               break;
            }
            // Example: with sibling levels 0,1,2,1,0, the first item gets children at levels 1 and
            // 1, and the level-2 item becomes a child of the first level-1 item. A sibling more
            // than one level deeper than this item's children, such as a 2 right after a 0, is
            // neither added nor a stop, so it appears in no child list.
            if (tSubItem.getLevel() == tChildLevel) {
               tItems.add(new ItemViewBeanWrapper(aTransaction, tSubItem, aCursor));
            }
         }
         
         // Takes the snapshot after building, so a freshly loaded tree always reports itself as
         // unchanged.
         itemsModCount = tItems.getModCount();
         items = tItems;
      }

      /**
       * True when this item's child list or any list deeper in the subtree was structurally
       * changed since it was built. Replacing an element with set is not detected, because set
       * does not touch modCount.
       */
      private boolean itemsChanged() {
         
         if (items != null) {
            if (items.getModCount() != itemsModCount) {
               return true;
            }
            int tCount = items.size();
            for (int i = 0; i < tCount; i++) {
               ItemViewBeanWrapper tItem = (ItemViewBeanWrapper) items.get(i);
               if (tItem.itemsChanged()) {
                  return true;
               }
            }
         }
         return false;
      }

      /**
       * Base constructor. It gives every wrapper a non-null child list, which toString,
       * hasGrilledChild and the amount methods rely on.
       */
      private ItemViewBeanWrapper(ViewBeanWrapper aTransaction, ItemViewDocumentBean.ItemView anItemView) {
         super();
         item = anItemView;
         transaction = aTransaction;
         items = new ListWrapper();
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#clone(boolean)
       */
      public IItemView clone(boolean recursive) {
         return null;
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#split(int)
       */
      public IItemView split(int percentage) {
         return null;
      }

      /**
       * Writes to specified string buffer the XML representation of this object
       * in the underlying document.
       * 
       * @param aBuffer
       *            Buffer to accumulate this representation .
       */
      public void toXML(StringBuffer aBuffer) {
         // Writes only this item's element. Child items are separate sibling elements in the
         // document, so they are not part of this text.
         aBuffer.append(item.xmlText(xmlOptions));
      }

      /**
       * Not supported; does nothing.
       */
      public void setViewAttribute(String someName, String someValue, Map someExtraParams) {
      }

      /**
       * Produces one line per item, indented with one tab per level, followed by each child's own
       * toString on a new line. The children's larger levels give the nested indentation.
       */
      public String toString() {
         StringBuffer tRet = new StringBuffer();
         for (int i = 0; i < getLevel(); i++) {
            tRet.append('\t');
         }
         String tDescription = getDescription();
         // A null or empty description falls back to the product code, so every line names the
         // item.
         if (tDescription == null || tDescription.equals("")) {
            tDescription = getProductCode();
         }
         tRet.append(getQuantity() + " " + tDescription + strings[0] + getTotalPrice());
         for (int i = 0; i < items.size(); i++) {
            tRet.append('\n');
            tRet.append(items.get(i).toString());
         }
         return tRet.toString();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#getColorRGB()
       */
      public String getColorRGB() {
         return item.getColorRGB();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#isCurrentSelected()
       */
      public boolean isCurrentSelected() {
         return item.getCurrentSelected();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#getDescription()
       */
      public String getDescription() {
         return item.getDescription();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#getLevel()
       */
      public int getLevel() {
         return item.getLevel();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#getUnitPrice()
       */
      public BigDecimal getUnitPrice() {
         return wrapNull(item.getUnitPrice());
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#getTotalPrice()
       */
      public BigDecimal getTotalPrice() {
         return wrapNull(item.getTotalPrice());
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#getTotalTax()
       */
      public BigDecimal getTotalTax() {
         return wrapNull(item.getTotalTax());
      }

      public void setTotalTax(BigDecimal someValue) {
         item.setTotalTax(someValue);
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setColorRGB(java.lang.String)
       */
      public void setColorRGB(String someRgb) {
         item.setColorRGB(someRgb);
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setCurrentSelected(boolean)
       */
      public void setCurrentSelected(boolean someIndicator) {
         item.setCurrentSelected(someIndicator);
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setDescription(java.lang.String)
       */
      public void setDescription(String someDescription) {
         item.setDescription(someDescription);
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setLevel(int)
       */
      public void setLevel(int someLevel) {
         item.setLevel(someLevel);
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setQuantity(int)
       */
      public void setQuantity(int someQuantity) {
         item.setQuantity(someQuantity);
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setUnitPrice(java.math.BigDecimal)
       */
      public void setUnitPrice(BigDecimal someUnitPrice) {
         item.setUnitPrice(someUnitPrice);
      }

      public String getItemCode() {
         // The item code is an int in the bean and is returned as its decimal text.
         return item.getItemCode() + "";
      }

      public void setItemCode(String aCode) {
         // The code must parse as an int, or NumberFormatException is thrown and the bean is left
         // unchanged.
         item.setItemCode(Integer.parseInt(aCode));
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#getDisplayOrder()
       */
      public final int getDisplayOrder() {
         return item.getDisplayOrder();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#getDisplayGroup()
       */
      public final int getDisplayGroup() {
         return item.getDisplayGroup();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setDisplayOrder(int)
       */
      public final void setDisplayOrder(int aValue) {
         item.setDisplayOrder(aValue);
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setDisplayGroup(int)
       */
      public final void setDisplayGroup(int aValue) {
         item.setDisplayGroup(aValue);
      }
      
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getProductType()
       */
      public int getProductType() {
         return item.getProductType();
      }
      
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#setProductType(int)
       */
      public void setProductType(int aValue) {
         item.setProductType(aValue);
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#getQuantityPromo()
       */
      public final int getQuantityPromo() {
         return item.getQuantityPromo();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#getQuantityChanged()
       */
      public final boolean getQuantityChanged() {
         return item.getQuantityChanged();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setQuantityPromo(int,
       *  int)
       */
      public final void setQuantityPromo(int someQuantity, int somePromoId) {
         // Looks for an existing promo entry with this id and updates its value in place. Only
         // when none matches is a new Promo element appended. As long as promos are written only
         // through this method, each id therefore appears at most once.
         ItemViewDocumentBean.ItemView.Promo[] tPromos = item.getPromoArray();
         for (int i = 0; i < tPromos.length; i++) {
            ItemViewDocumentBean.ItemView.Promo tPromo = tPromos[i];
            if (tPromo.getId() == somePromoId) {
               tPromo.setIntValue(someQuantity);
               return;
            }
         }

         ItemViewDocumentBean.ItemView.Promo tPromo = item.addNewPromo();
         tPromo.setId(somePromoId);
         tPromo.setIntValue(someQuantity);

      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setQuantityPromo(int)
       */
      public final void setQuantityPromo(int aCurrent) {
         item.setQuantityPromo(aCurrent);

      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setQuantityChanged(boolean)
       */
      public final void setQuantityChanged(boolean aValue) {
         item.setQuantityChanged(aValue);

      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setProductCode(java.lang.String)
       */
      public final void setProductCode(String someValue) {
         // The product code is stored as an int; non-numeric text throws NumberFormatException.
         item.setProductCode(Integer.parseInt(someValue));

      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setShowWay(int)
       */
      public final void setShowWay(int aValue) {
         item.setShowWay(aValue);

      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#getShowWay()
       */
      public final int getShowWay() {
         return item.getShowWay();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#getTaxId()
       */
      public final int getTaxId() {
         return item.getTaxId();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IItemView#setTaxId(int)
       */
      public final void setTaxId(int aValue) {
         item.setTaxId(aValue);

      }

      public void setGrillLine(boolean isGrillLine) {
         item.setIsGrillLine(isGrillLine);
      }

      public boolean isGrillLine() {
         return item.getIsGrillLine();
      }

      public void setFamilyGroup(int familyGroup) {
         item.setFamilyGroup(familyGroup);
      }

      public int getFamilyGroup() {
         return item.getFamilyGroup();
      }

      public void setSpecialModifiers(int specialModifiers) {
         item.setSpecialModifiers(specialModifiers);
      }

      public int getSpecialModifiers() {
         return item.getSpecialModifiers();
      }

      public void setComponentMinQtd(int minQtd) {
         item.setComponentMinQtd(minQtd);
      }

      public int getComponentMinQtd() {
         return item.getComponentMinQtd();
      }

      public void setComponentMaxQtd(int maxQtd) {
         item.setComponentMaxQtd(maxQtd);
      }

      public int getComponentMaxQtd() {
         return item.getComponentMaxQtd();
      }

      public void setComponentDefaultQtd(int defaultQtd) {
         item.setComponentDefaultQtd(defaultQtd);
      }

      public int getComponentDefaultQtd() {
         return item.getComponentDefaultQtd();
      }

      public void setLongName(String longDsc) {
         item.setLongName(longDsc);
      }

      public String getLongName() {
         return item.getLongName();
      }

      public int[] getPromoQuantities() {
         // Returns a five-slot array indexed by promo id, holding zero for every id that has no
         // entry. Each id is used directly as an index, so an id outside 0 to 4 throws
         // ArrayIndexOutOfBoundsException.
         int[] tPromos = new int[5];
         ItemViewDocumentBean.ItemView.Promo[] tBeanPromos = item.getPromoArray();

         for (int i = 0; i < tBeanPromos.length; i++)
            tPromos[tBeanPromos[i].getId()] = tBeanPromos[i].getIntValue();

         return tPromos;
      }

      public void setGrilledQuantity(int grillQtd) {
         item.setGrilledQuantity(grillQtd);
      }

      public int getGrilledQuantity() {
         return item.getGrilledQuantity();
      }
      
      /**
       * Returns the child items (for combos).
       */
      public List getItems() {
         // The returned list is live. Adding or removing children here is picked up by
         // itemsChanged and written to the document by the owning view's next toXML or clone.
         return items;
      }

      public boolean hasGrilledChild() {
         // Checks direct children only; a grill line deeper in the subtree does not count.
         for (int j = 0; j < items.size(); j++) {
            IItemView subItem = (IItemView) items.get(j);
            if (subItem.isGrillLine()) {
               return true;
            }
         }
         return false;
      }

      public List getTransactionItems() {
         return items;
      }

      public void updateUnitDiscount(BigDecimal discAmt) {
      }

      public void updateTotalDiscount(BigDecimal discAmt) {
      }

      public int getComponentType() {
         return 0;
      }

      public int getQuantity() {
         return item.getQuantity();
      }

      public String getProductCode() {
         return item.getProductCode() + "";
      }

      public int getQuantityCharged() {
         return 0;
      }

      public int getTotalPromoQuantity() {
         return item.getQuantityPromo();
      }

      public int getBOGQuantity() {
         return 0;
      }
      
      public ITax getProductTax() {
         return null; // NOT IMPLEMENTED
      }

      public PriceList getPriceList() {
         return null; // NOT IMPLEMENTED
      }

      public boolean isGrilled() {
         // An item counts as grilled when it has a grilled quantity or any special modifier bits,
         // whatever its grill-line flag says.
         return ((getGrilledQuantity() != 0) || (getSpecialModifiers() != 0));
      }
      
      public List getSummarizedItems() {
         return items;
      }

      public int getMaxQuantity() {
         return getComponentMaxQtd();
      }

      public int getDefaultQuantity() {
         return getComponentDefaultQtd();
      }

      public int getMinQuantity() {
         return getComponentMinQtd();
      }

      public final BigDecimal getDiscountTotalAmount() {
         return null;
      }
      
      public final BigDecimal getDiscountUnitAmount() {
         return null;
      }
      
      public boolean isCostInclusive(){ 
    	  return item.getIsCostInclusive();
      }

      public IOrderSummary getOrderSummary() {
         // The owning ViewBeanWrapper, which also acts as the IOrderSummary; null for wrappers
         // built without a view.
         return transaction;
      }
      
      /**
       * Sums this item's promo amount and, when asked, each child's full recursive amount. A
       * missing value counts as zero at every level.
       */
      public BigDecimal getPromoAmount(boolean withChildren) {
          BigDecimal tAmount = wrapNull(item.getPromoAmount());
          
          if (withChildren) {
             for (int i = 0, c = items.size(); i < c; i++) {
                tAmount = tAmount.add(wrapNull(((ItemViewBeanWrapper) items.get(i)).getPromoAmount(true)));
             }
          }
          return tAmount;
       }

       /**
        * Gross means with tax. Example on a net menu: total price 10.00 and after-discount tax
        * 1.20 give 11.20, and each child's recursive gross total is then added.
        */
       public BigDecimal getGrossTotalAmount(boolean withChildren) {
          BigDecimal tAmount;
          
          if(SystemHelper.isGrossMenu()) {
             // When the menu is gross based, the total price corresponds to the gross amount
             tAmount = getTotalPrice();
          } else {
             // When the menu is net based, the total price corresponds to the net amount
             tAmount = getTotalPrice().add(wrapNull(item.getADTotalTax()));
          }
          
          if (withChildren) {
             for (int i = 0, c = items.size(); i < c; i++) {
                tAmount = tAmount.add(wrapNull(((ItemViewBeanWrapper)items.get(i))
                   .getGrossTotalAmount(true)));
             }
          }
          return tAmount;
       }

       /**
        * Example on a gross menu: total price 11.20 minus after-discount tax 1.20 gives 10.00;
        * with withChildren set, each child's recursive net total is added.
        */
       public BigDecimal getNetTotalAmount(boolean withChildren) {
          BigDecimal tAmount;
          
          if(SystemHelper.isGrossMenu()) {
             // When the menu is gross based, the total price corresponds to the gross amount
             tAmount = getTotalPrice().subtract(wrapNull(item.getADTotalTax()));
          } else {
             // When the menu is net based, the total price corresponds to the net amount
             tAmount = getTotalPrice();
          }
          
          if (withChildren) {
             for (int i = 0, c = items.size(); i < c; i++) {
                tAmount = tAmount.add(wrapNull(((ItemViewBeanWrapper)items.get(i))
                    .getNetTotalAmount(true)));
             }
          }
          return tAmount;
       }

       /**
        * Same rule as the gross total, but uses the unit price and unit tax instead of the totals.
        */
       public BigDecimal getGrossUnitPrice(boolean withChildren) {
          BigDecimal tAmount;
          
          if(SystemHelper.isGrossMenu()) {
             // When the menu is gross based, the unit price corresponds to the gross amount
             tAmount = getUnitPrice();
          } else {
             // When the menu is net based, the unit price corresponds to the net amount
             tAmount = getUnitPrice().add(wrapNull(item.getUnitTax()));
          }
          
          if (withChildren) {
             for (int i = 0, c = items.size(); i < c; i++) {
                tAmount = tAmount.add(wrapNull(((ItemViewBeanWrapper)items.get(i))
                    .getGrossUnitPrice(true)));
             }
          }
          return tAmount;
       }

       /**
        * Mirrors getNetTotalAmount, but uses the unit price and unit tax.
        */
       public BigDecimal getNetUnitPrice(boolean withChildren) {
          BigDecimal tAmount;
          
          if(SystemHelper.isGrossMenu()) {
             // When the menu is gross based, the unit price corresponds to the gross amount
             tAmount = getUnitPrice().subtract(wrapNull(item.getUnitTax()));
          } else {
             // When the menu is net based, the unit price corresponds to the net amount
             tAmount = getUnitPrice();
          }
          
          if (withChildren) {
             for (int i = 0, c = items.size(); i < c; i++) {
                tAmount = tAmount.add(wrapNull(((ItemViewBeanWrapper)items.get(i))
                    .getNetUnitPrice(true)));
             }
          }
          return tAmount;
       }

       /**
        * Uses the after-discount tax field, not the total tax returned by getTotalTax, and sums it
        * over the subtree when asked.
        */
       public BigDecimal getTaxTotalAmount(boolean withChildren) {
          BigDecimal tAmount = wrapNull(item.getADTotalTax());
          
          if (withChildren) {
             for (int i = 0, c = items.size(); i < c; i++) {
                tAmount = tAmount.add(wrapNull(((ItemViewBeanWrapper)items.get(i))
                    .getTaxTotalAmount(true)));
             }
          }
          return tAmount;
       }

       /**
        * Recursive sum of the unit tax over the item and, optionally, all of its descendants.
        */
       public BigDecimal getTaxUnitAmount(boolean withChildren) {
          BigDecimal tAmount = wrapNull(item.getUnitTax());
          
          if (withChildren) {
             for (int i = 0, c = items.size(); i < c; i++) {
                tAmount = tAmount.add(wrapNull(((ItemViewBeanWrapper)items.get(i))
                   .getTaxUnitAmount(true)));
             }
          }
          return tAmount;
       }

       public final BigDecimal getProductPrice() {
          return wrapNull(item.getProductPrice());
       }

       public final void setProductPrice(BigDecimal aValue) {
          item.setProductPrice(aValue);
       }

       public final int getProductClass() {
          // Product class and product type are the same bean field.
          return getProductType();
       }

       public final void setDayPart(int aValue) {
          item.setDayPart(aValue);
       }

       public final int getDayPart() {
          return item.getDayPart();
       }
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#updateTotalAmount(java.math.BigDecimal, int)
       */
      public void updateTotalAmount(BigDecimal aValue, int aPos) {
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#updateTotalBaseAmount(java.math.BigDecimal, int)
       */
      public void updateTotalBaseAmount(BigDecimal aValue, int aPos) {
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#updateTotalTaxAmount(java.math.BigDecimal, int)
       */
      public void updateTotalTaxAmount(BigDecimal aValue, int aPos) {
      }
      
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#updateForeignTotalAmount(java.math.BigDecimal)
       */
      public void updateForeignTotalAmount(BigDecimal aValue) {
      }
      
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#updateForeignProductPrice(java.math.BigDecimal)
       */
      public void updateForeignProductPrice(BigDecimal aValue) {
      }
      
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getBeforePromoTotalAmount()
       */
      public BigDecimal getBeforePromoTotalAmount() {
         return wrapNull(item.getBPTotalPrice());
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getBeforeDiscountTotalAmount()
       */
      public BigDecimal getBeforeDiscountTotalAmount() {
         // The before-discount total is the item's plain total price.
         return wrapNull(item.getTotalPrice());
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getAfterDiscountTotalAmount()
       */
      public BigDecimal getAfterDiscountTotalAmount() {
         return wrapNull(item.getADTotalPrice());
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getBeforePromoBaseAmount()
       */
      public BigDecimal getBeforePromoBaseAmount() {
         // In this wrapper the base amounts are exactly the corresponding total amounts.
         return wrapNull(getBeforePromoTotalAmount());
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getBeforeDiscountBaseAmount()
       */
      public BigDecimal getBeforeDiscountBaseAmount() {
         return wrapNull(getBeforeDiscountTotalAmount());
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getAfterDiscountBaseAmount()
       */
      public BigDecimal getAfterDiscountBaseAmount() {
         return wrapNull(getAfterDiscountTotalAmount());
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getBeforePromoTaxAmount()
       */
      public BigDecimal getBeforePromoTaxAmount() {
         return wrapNull(item.getBPTotalTax());
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getBeforeDiscountTaxAmount()
       */
      public BigDecimal getBeforeDiscountTaxAmount() {
         return wrapNull(item.getTotalTax()); 
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getAfterDiscountTaxAmount()
       */
      public BigDecimal getAfterDiscountTaxAmount() {
         return wrapNull(item.getADTotalTax());
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getTotalAmount(int)
       */
      public BigDecimal getTotalAmount(int postype) {
         // postype 0 selects before promotion, 1 before discount and 2 after discount. Any other
         // value throws a RuntimeException whose message ends with the given number.
         switch(postype)
         {
         case 0:
            return getBeforePromoTotalAmount();
         case 1:
            return getBeforeDiscountTotalAmount();
         case 2:
             return getAfterDiscountTotalAmount();
         default:
        	 throw new RuntimeException(strings[1]+ postype);
         }
         
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getBaseAmount(int)
       */
      public BigDecimal getBaseAmount(int postype) {
         // Same postype mapping as getTotalAmount, so it returns the same values.
         switch(postype)
         {
         case 0:
            return getBeforePromoBaseAmount();
         case 1:
            return getBeforeDiscountBaseAmount();
         case 2:
             return getAfterDiscountBaseAmount();
         default:
        	 throw new RuntimeException(strings[1]+ postype);
         }
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getTaxAmount(int)
       */
      public BigDecimal getTaxAmount(int postype) {
         // Same postype mapping, applied to the before-promotion, total and after-discount tax
         // fields.
         switch(postype)
         {
         case 0:
            return getBeforePromoTaxAmount();
         case 1:
            return getBeforeDiscountTaxAmount();
         case 2:
             return getAfterDiscountTaxAmount();
         default:
        	 throw new RuntimeException(strings[1]+ postype);
         }
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#isAutoCondiment()
       */
      public boolean isAutoCondiment() {
         return item.getAutoCondiment();
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#setAutoCondiment(boolean)
       */
      public void setAutoCondiment(boolean aValue) {
         item.setAutoCondiment(aValue);
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getACDisplay()
       */
      public String getACDisplay() {
         return item.getACDisplay();
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#setACDisplay(java.lang.String)
       */
      public void setACDisplay(String aValue) {
         item.setACDisplay(aValue);
      }

      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#setForeignUnitPrice(java.math.BigDecimal)
       */
      public void setForeignUnitPrice(java.math.BigDecimal aValue) {
         item.setForeignUnitPrice(aValue);
      }
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getForeignUnitPrice()
       */
      public java.math.BigDecimal getForeignUnitPrice() {
         return wrapNull(item.getForeignUnitPrice());
      }
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#setTotalPrice(java.math.BigDecimal)
       */
      public void setTotalPrice(BigDecimal aValue)
      {
         item.setTotalPrice(aValue);
      }
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#setForeignTotalPrice(java.math.BigDecimal)
       */
      public void setForeignTotalPrice(BigDecimal aValue)
      {
         item.setForeignTotalPrice(aValue);
      }
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getForeignTotalPrice()
       */
      public BigDecimal getForeignTotalPrice()
      {
         return wrapNull(item.getForeignTotalPrice());
      }
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#getForeignProductPrice()
       */
      public BigDecimal getForeignProductPrice()
      {
         return wrapNull(item.getForeignProductPrice());
      }
      /* (non-Javadoc)
       * @see com.selsavia.arch.datatypes.views.IItemView#setForeignProductPrice(java.math.BigDecimal)
       */
      public void setForeignProductPrice(BigDecimal aValue)
      {
         item.setForeignProductPrice(aValue);
      }
      public BigDecimal getForeignTotalAmount() {
         return wrapNull(item.getForeignTotalPrice());
      }
      public boolean isChgAfterServed() {
    	  throw new RuntimeException(strings[2]);
      }
      public void setChgAfterServed(boolean aValue) {
      }

      public void setADTotalPrice(BigDecimal aValue) {
      }

      public void setADTotalTax(BigDecimal aValue) {
      }

      public void setBPTotalPrice(BigDecimal aValue) {
      }

      public void setBPTotalTax(BigDecimal aValue) {
      }

    public void addCustomParameter(String string, String string1) {
    	}

		public String getDtName() {
			return item.getDtName();
		}

		public void setDtName(String name) {
			item.setDtName(name);
		}

		public int getSoldByPromotion() {
			return item.getSoldByPromotion();
		}

		public void setSoldByPromotion(int sbyp) {
			item.setSoldByPromotion(sbyp);
		}
		
	/**
	 * This class's copy of the single-character masking step, with its own mask.
	 */
	private static char[] toChars(String s) {
		char[] a = s.toCharArray();
		if(a.length == 1) a[0] ^= 106;
		return a;
	}

	/**
	 * This class's positional XOR with its own five keys, used only by this class's strings.
	 */
	private static String decode(char[] s) {
		for (int i = 0, l = s.length; i < l; i++) {
			s[i] ^= i%5==0?50:i%5==1?86:i%5==2?58:i%5==3?65:106;
		}
		return new String(s).intern();
	}
   }

   /**
    * Adapter over the view-times bean. The held and undo timers store their start instant in the
    * document, and a start value of 0 means no timing is running.
    */
   private final static class TimesBeanWrapper implements IViewTimes {

      private final ViewTimesDocumentBean.ViewTimes viewTimes;

      public TimesBeanWrapper(ViewTimesDocumentBean.ViewTimes ViewTimes) {
         super();
         viewTimes = ViewTimes;
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IViewTimes#getOrderTime()
       */
      public long getOrderTime() {
         return viewTimes.getOrderTime();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IViewTimes#getPayTime()
       */
      public long getPayTime() {
         return viewTimes.getPayTime();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IViewTimes#getServeTime()
       */
      public long getServeTime() {
         return viewTimes.getServeTime();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IViewTimes#setOrderTime(long)
       */
      public void setOrderTime(long someTime) {
         viewTimes.setOrderTime(someTime);
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IViewTimes#setPayTime(long)
       */
      public void setPayTime(long someTime) {
         viewTimes.setPayTime(someTime);
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IViewTimes#setServeTime(long)
       */
      public void setServeTime(long someTime) {
         viewTimes.setServeTime(someTime);
      }

      public long getHeldTime() {
         return viewTimes.getHeldTime();
      }
      public long getHeldStartTime() {
         return viewTimes.getHeldStartTime();
      }
      /**
       * Closing any running period first means a second start never leaves an earlier period
       * uncounted.
       */
      public void startHeldTime() {
    	  // end the current timing before starting a new one
    	  endHeldTime();
    	  viewTimes.setHeldStartTime(System.currentTimeMillis());
      }
      public void endHeldTime() {
    	  // Example: started at 1000 and ended at 4000 gives a held time of 3000, raises the held
    	  // count by one and resets the start to 0. Calling end again with the start at 0 only
    	  // rewrites the 0. The held time is overwritten, not added to, on each end.
    	  long tHeldStartTime = getHeldStartTime();
    	  if (tHeldStartTime > 0) {
    		  viewTimes.setHeldTime(System.currentTimeMillis() - tHeldStartTime);
    		  // keep track of how many times transaction was held
    		  viewTimes.setTimesInHeld(viewTimes.getTimesInHeld() + 1);
    	  }
    	  viewTimes.setHeldStartTime(0);
      }

      public long getTotalTime() {
    	  return viewTimes.getTotalTime();
      }
      public void setTotalTime(long totalTime) {
    	  viewTimes.setTotalTime(totalTime);
      }

      public void setUndoTime(long undoTime) {
    	  viewTimes.setUndoTime(undoTime);
      }
      public long getUndoTime() {
         return viewTimes.getUndoTime();
      }
      public long getUndoStartTime() {
         return viewTimes.getUndoStartTime();
      }
      public void startUndoTime() {
    	  // end the current timing before starting a new one
    	  endUndoTime();
          viewTimes.setUndoStartTime(System.currentTimeMillis());
      }
      public void endUndoTime() {
    	  // Same pattern as endHeldTime, except that no count is kept; the new undo time replaces
    	  // any earlier one.
    	  long tUndoStartTime = getUndoStartTime();
          if (tUndoStartTime > 0) {
             viewTimes.setUndoTime(System.currentTimeMillis() - tUndoStartTime);
          }
          viewTimes.setUndoStartTime(0);
      }

      public long getStoreTime() {
         return viewTimes.getStoreTime();
      }

      public void setStoreTime(long storeTime) {
         viewTimes.setStoreTime(storeTime);
      }

      public long getRecallTime() {
         return viewTimes.getRecallTime();
      }
	
      public long getCloseDrawerTime() {
    	  return viewTimes.getCloseDrawerTime();
      }
      
      public void setCloseDrawerTime(long closeDrawerTime) {
         viewTimes.setCloseDrawerTime(closeDrawerTime);
      }      

      public void setRecallTime(long RecallTime) {
         viewTimes.setRecallTime(RecallTime);
      }

      public boolean isFirstTimeInHeld() {
    	  // True only while exactly one held period has been completed.
    	  return (viewTimes.getTimesInHeld() == 1);
      }
      public boolean isHeldTcComputed() {
    	  return viewTimes.getHeldTcComputed();
      }
      public void markHeldTcComputed() {
    	  viewTimes.setHeldTcComputed(true);
      }

      public void toXML(StringBuffer aBuffer) {
         aBuffer.append(viewTimes.xmlText(xmlOptions));
      }

      public void setTimesAttribute(String attrname, String attrvalue)
      {
      }

      // Held time accumulated over the periods already computed
      private long accumulatedHeldTime;
      /**
       * Moves the current held time into the in-memory total, then zeroes it in the bean so the
       * same period is not counted twice. The total is not stored in the document, so it starts at
       * zero for wrappers created by clone or by a new parse.
       */
      public void markHeldTimeComputed() {
    	  accumulatedHeldTime += getHeldTime();
    	  viewTimes.setHeldTime(0);
      }
      public long getComputedHeldTime() {
    	  return accumulatedHeldTime;
      }
      
      public void setUndoStartTime(long undoStartTime) {
    	  viewTimes.setUndoStartTime(undoStartTime);
      }
   }

   /**
    * Root wrapper over a parsed view document, acting as IView, ITransaction and order summary.
    * The constructor builds the item tree and the tender list from the document. Item edits are
    * written back lazily, and most scalar getters and setters go straight to the view bean.
    */
   private final static class ViewBeanWrapper implements IView, ITransaction {

      /**
       * The view element inside document. All field reads and writes go through it.
       */
      private final ViewDocumentBean.View viewBean;

      private final TimesBeanWrapper times;

      /**
       * The whole parsed document. It is kept for copy in clone and for save in toXML.
       */
      private final ViewDocumentBean document;

      /**
       * One cursor shared by both load methods. Selection 0 marks the view element, and each load
       * returns there before walking children.
       */
      private final XmlCursor cursor;

      /**
       * Top-level items only, those at level 0. Deeper items hang below them in their wrappers'
       * child lists.
       */
      private ListWrapper itemViews;

      private List tenderViews;

      /**
       * modCount of itemViews right after loading; itemViewsChanged compares against it.
       */
      private int itemViewModCount=0;
      
      /**
       * Kept only in memory, never in the document. clone copies it explicitly.
       */
      private int selectedProductCodeIndex;
      
      /**
       * Cached result of getDayOfWeek; -1 means not yet computed.
       */
      private int dayOfWeek = -1;
      
      /**
       * Cached result of getSaleDateTime; null means not yet parsed.
       */
      private Date saleDateTime;
      
      /**
       * Messages and labels for this class, decoded with its own toChars and decode.
       */
      private static String[] strings = {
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

      private ViewBeanWrapper(ViewDocumentBean aView) {
         document = aView;
         viewBean = aView.getView();
         // The cursor must exist before the load methods run, because both navigate with it.
         cursor = viewBean.newCursor();
         // Records the view element as selection 0, so toSelection(0) can always return the cursor
         // to it.
         cursor.addToSelection();
         //if no times exist, create a new one
         ViewTimesDocumentBean.ViewTimes tViewTimes = viewBean.getViewTimes();
         // A missing times element is added to the document itself, so the next serialization of
         // such a document includes an empty times element.
         if(tViewTimes == null)
            tViewTimes = viewBean.addNewViewTimes();
            
         times = new TimesBeanWrapper(tViewTimes);

         loadItemViews();
         loadTenderViews();
      }

      /**
       * Rebuilds the wrapper tree from the current item elements and replaces itemViews. Lists and
       * wrappers handed out earlier are no longer connected to this view.
       */
      private void loadItemViews() {
         ListWrapper tList = new ListWrapper();

         cursor.toSelection(0);
         if (cursor.toChild(ITEM_NAME)) {
            do {
               ItemViewDocumentBean.ItemView tItemView = (ItemViewDocumentBean.ItemView) cursor.getObject();
               // Only level-0 items start top-level wrappers. The recursive constructor consumes
               // their descendants and leaves the cursor on the last one, so this loop resumes at
               // the next unconsumed sibling. Non-zero items that appear before any level-0 item
               // are skipped.
               if (tItemView.getLevel() == 0) {
                  tList.add(new ItemViewBeanWrapper(this, tItemView, cursor));
               }
            } while (cursor.toNextSibling(ITEM_NAME));

         }
         // Snapshot taken after loading, so a fresh load reports itemViewsChanged as false.
         itemViewModCount = tList.getModCount();
         itemViews = tList;
      }

      /**
       * Wraps every tender element in document order into new wrappers and publishes them as an
       * unmodifiable list. Tender changes therefore go through setItemTenderView.
       */
      private void loadTenderViews() {
         ArrayList tViews = new ArrayList(5);
         cursor.toSelection(0);
         if (cursor.toChild(TENDER_NAME)) {
            do {
               ItemTenderViewDocumentBean.ItemTenderView cTender = (ItemTenderViewDocumentBean.ItemTenderView) cursor.getObject();
               tViews.add(new TenderBeanWrapper(cTender));
            } while (cursor.toNextSibling(TENDER_NAME));
         }
         tenderViews = Collections.unmodifiableList(tViews);
      }
      
      public IView clone(boolean aCutItems) {
         // Pending item-list edits are flushed first, so the copy reflects what callers see rather
         // than the last written document.
         if (itemViewsChanged()) {
            this.setItemView(itemViews);
         }
         // Deep copy of the whole document, so edits to the clone do not reach this view.
         ViewDocumentBean tClone = (ViewDocumentBean)document.copy();
         ViewDocumentBean.View tViewClone = tClone.getView(); 
         // When aCutItems is false, both tenders and items are removed from the copy; true keeps
         // them.
         if(!aCutItems) {
            tViewClone.setItemTenderViewArray(new ItemTenderViewDocumentBean.ItemTenderView[0]);
            tViewClone.setItemViewArray(new ItemViewDocumentBean.ItemView[0]);
         }
         // The copy gets entirely new wrappers and caches through the constructor; only the
         // selected product code index is carried over by hand.
         ViewBeanWrapper tRet = new ViewBeanWrapper(tClone);
         tRet.selectedProductCodeIndex = this.selectedProductCodeIndex;
         return tRet;
      }

      public int getKind() {
         // Reads the transaction kind field. setKind below leaves it untouched, so kind changes go
         // through setTransactionKind.
         return viewBean.getTransactionKind();
      }

      /**
       * Top-level item views; changes to this list are written back to the
       * document on {@link #toXML()} and {@link #clone(boolean)}.
       */
      public List getItemView() {
         return itemViews;
      }

      /**
       * This collection is unmodifiable.
       */
      public List getItemTenderView() {
         return tenderViews;
      }

      public void setKind(int someKind) {
      }

      /**
       * Flattens the given tree, replaces every item element in the document with the result, and
       * then reloads the wrappers from the document. The tree is rebuilt from each bean's stored
       * level, not from the list nesting passed in, so a wrapper moved under another parent needs
       * its level set to match.
       */
      public void setItemView(List someItemViews) {
         LinkedList tFlattenItemViews = new LinkedList();
         flattenItemViews(someItemViews, tFlattenItemViews);
         // Every element, at every depth, must be an ItemViewBeanWrapper, such as those from
         // createViewItem, or flattenItemViews throws ClassCastException.
         ItemViewDocumentBean.ItemView[] views = (ItemViewDocumentBean.ItemView[]) tFlattenItemViews.toArray(new ItemViewDocumentBean.ItemView[tFlattenItemViews.size()]);
         viewBean.setItemViewArray(views);

         loadItemViews();
      }

      // Helper to flatten tree of items to a list of itemviews
      private void flattenItemViews(List someItemViews, List aFlattenItemViews) {
         // Pre-order walk: each parent is followed by its whole subtree. For A with children B and
         // C, where B has child D, the result is A, B, D, C, which matches the level-based order
         // loadItemViews expects.
         Iterator it = someItemViews.iterator();
         while (it.hasNext()) {
            ItemViewBeanWrapper tItemViewWrapper = ((ItemViewBeanWrapper) it.next());
            aFlattenItemViews.add(tItemViewWrapper.item);
            if (tItemViewWrapper.items != null) {
               flattenItemViews(tItemViewWrapper.items, aFlattenItemViews);
            }
         }
      }

      public void setItemTenderView(List someItemViews) {
         // Every element must be a TenderBeanWrapper; its bean goes into the new array in list
         // order, and the wrapper list is then reloaded.
         ItemTenderViewDocumentBean.ItemTenderView[] tViews = new ItemTenderViewDocumentBean.ItemTenderView[someItemViews.size()];

         for (int i = 0; i < tViews.length; i++) {
            TenderBeanWrapper tView = (TenderBeanWrapper) someItemViews.get(i);
            tViews[i] = tView.tender;
         }
         viewBean.setItemTenderViewArray(tViews);

         loadTenderViews();
      }

      /**
       * Returns the XML representation of the underlying document.
       */
      public StringBuffer toXML() {
         // Writes pending item edits into the document before serializing, so the XML matches the
         // wrapper tree.
         if (itemViewsChanged()) {
            this.setItemView(itemViews);
         }
    	  XmlCursor tDocCursor;
    	  if(document != null && ((tDocCursor = document.newCursor()) != null)) {
			ByteArrayOutputStream tByteOutStream = null;
			try {
				tByteOutStream = new ByteArrayOutputStream();

				// Uses new XmlOptions instead of the shared ones, so setPrettyPrint has no effect
				// here. The whole document is saved without an XML declaration.
				tDocCursor.save(tByteOutStream, new XmlOptions().setSaveNoXmlDecl());
			} catch (IOException tException) {
				tException.printStackTrace();
			}
			// The bytes are turned back into text with UTF8Converter, the encoding XMLBeans uses
			// when no other is set.
			return new StringBuffer(UTF8Converter.utf8ToString(tByteOutStream.toByteArray()));
    	  } else {
			 // this should not happen
			 throw new RuntimeException(strings[5]);
    	  }
      }

      /**
       * True when the top-level list or any child list in the tree was structurally changed. Both
       * toXML and clone use this to decide whether to flush.
       */
      private boolean itemViewsChanged() {
         
         if (itemViews != null) {
            if (itemViews.getModCount() != itemViewModCount) {
               return true;
            }
            int tCount = itemViews.size();
            for (int i = 0; i < tCount; i++) {
               ItemViewBeanWrapper tItem = (ItemViewBeanWrapper) itemViews.get(i);
               if (tItem.itemsChanged()) {
                  return true;
               }
            }
         }
         return false;
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IView#getSaleStatus()
       */
      public int getSaleStatus() {
         return viewBean.getSaleStatus();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IView#setSaleStatus(int)
       */
      public void setSaleStatus(int someSaleStatus) {
         // Track status collects every sale status ever set. Example: setting 128 and then 256
         // leaves 384 in the track flags, the two bits that hasTrackSaleFlags tests.
         viewBean.setSaleStatus(someSaleStatus);
         //TRACK STATUS IS CUMULATIVE: every sale status set is kept in the track flags
         setTrackSaleStatus(this.getTrackSaleStatus() | someSaleStatus);
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IView#getTrackSaleStatus()
       */
      public int getTrackSaleStatus() {
         return viewBean.getTrackSaleStatus();
      }

      /**
       * @see com.selsavia.arch.datatypes.views.IView#setTrackSaleStatus(int)
       */
      public void setTrackSaleStatus(int someTrackSaleStatus) {
         viewBean.setTrackSaleStatus(someTrackSaleStatus);
      }

      public boolean isServed() {
         // Tests bit 0x400 of the production status, not the sale status.
         return (getProdStatus() & 0x400) == 1024;
      }

      public boolean isPrepared() {
         return false;
      }

      public boolean isHeld() {
         // Tests bit 0x200 of the production status.
         return (getProdStatus() & 0x200) == 512;
      }

      public String getOrderKey() {
         return viewBean.getOrderKey();
      }

      public void setOrderKey(String anOrderKey) {
         viewBean.setOrderKey(anOrderKey);
      }

      public int getProdStatus() {
         return viewBean.getProdStatus();
      }

      public void setProdStatus(int aProdStatus) {
         viewBean.setProdStatus(aProdStatus);
      }

      public int getMajor() {
         return viewBean.getMajor();
      }

      public int getMinor() {
         return viewBean.getMinor();
      }

      public long getTandem() {
         return viewBean.getTandem();
      }

      public java.math.BigDecimal getTotalAmount() {
         return wrapNull(viewBean.getTotalAmount());
      }

      public java.math.BigDecimal getTotalTax() {
         return wrapNull(viewBean.getTotalTax());
      }

      public void setMajor(int aMajor) {
         viewBean.setMajor(aMajor);
      }

      public void setMinor(int aMinor) {
         viewBean.setMinor(aMinor);
      }

      public void setTandem(long aTandem) {
         viewBean.setTandem(aTandem);
      }

      public void setTotalAmount(BigDecimal aTotalAmount) {
         viewBean.setTotalAmount(aTotalAmount);
      }

      public void setTotalTax(BigDecimal bigDecimal) {
         viewBean.setTotalTax(bigDecimal);
      }

      public int getSelectedProductCodeIndex() {
         return selectedProductCodeIndex;
      }

      public void setSelectedProductCodeIndex(int aIndex) {
         selectedProductCodeIndex = aIndex;
      }
      
      public IItemView createViewItem()
      {
         // Creates a bean outside the document. It reaches the document only after it is added to
         // an item list and flushed by toXML, clone or setItemView.
         ItemViewDocumentBean.ItemView item = ItemViewDocumentBean.ItemView.Factory.newInstance( xmlOptions );
         return new ItemViewBeanWrapper( this, item );
      }

      public String getProductionSide() {
         return viewBean.getProductionSide();
      }

      public void setProductionSide(String aProdSide) {
         viewBean.setProductionSide(aProdSide);
      }
      
      public IViewTimes getViewTimes() {
         // The same wrapper for the lifetime of this object; times is final.
         return times;
      }

      public void setViewTimes(IViewTimes someViewTimesObjToBeSet) {
      	// Always throws an Error, since the times wrapper is fixed when the view is built.
      	throw new Error(strings[18]);
      }
      
      public void setViewAttribute(String attrname, String attrvalue)
      {
      }

      public String getHeader() {
    	  return viewBean.getHeader();
      }
      public void setHeader(String header) {
    	  viewBean.setHeader(header);
      }

      public int getPod() {
    	  return viewBean.getPod();
      }
      public void setPod(int pod) {
    	  viewBean.setPod(pod);
      }

      public String getOperatorId() {
    	  return viewBean.getOperatorId();
      }
      public void setOperatorId(String operatorId) {
    	  viewBean.setOperatorId(operatorId);
      }

      public String getOperatorName() {
    	  return viewBean.getOperatorName();
      }
      public void setOperatorName(String operatorName) {
    	  viewBean.setOperatorName(operatorName);
      }

      public int getNetworkStatus() {
    	  return viewBean.getNetworkStatus();
      }
      public int getSaleType() {
    	  return viewBean.getSaleType();
      }
      public void setNetworkStatus(int networkStatus) {
    	  viewBean.setNetworkStatus(networkStatus);
      }
      public void setSaleType(int saleType) {
    	  viewBean.setSaleType(saleType);
      }
      
      public void setIsWaiting(int isWaitingParam) {
    	  viewBean.setIsWaiting(isWaitingParam );
      }
      public int isWaiting() {
    	  return viewBean.getIsWaiting();
      }      

      public void setForceKVSDisplay(int forceKVSDisplay) {
    	  viewBean.setForceKVSDisplay(forceKVSDisplay);
      }
      public int getForceKVSDisplay() {
    	  return viewBean.getForceKVSDisplay();
      }

      public int getSaleDate() {
         return viewBean.getSaleDate();
      }

      public void setSaleDate(int saleDate) {
         viewBean.setSaleDate(saleDate);
      }

      public int getSaleTime() {
         return viewBean.getSaleTime();
      }
      public void setSaleTime(int saleTime)
      {
         viewBean.setSaleTime(saleTime);
      }

      public int getTransactionKind() {
         return viewBean.getTransactionKind();
      }
      public void setTransactionKind(int transactionKind) {
         viewBean.setTransactionKind(transactionKind);
      }

      public void setVmChildrenMultiplied(boolean aParam) {
         viewBean.setVmChildrenMultiplied(aParam);
      }
      public boolean isVmChildrenMultiplied() {
         return viewBean.getVmChildrenMultiplied();
      }

      public java.math.BigDecimal getDiscountAmount()
      {
         return wrapNull(viewBean.getDiscountAmount());
      }
      public void setDiscountAmount(java.math.BigDecimal aDiscAmt)
      {
         viewBean.setDiscountAmount(aDiscAmt);
      }

      public int getDiscountId()
      {
         return viewBean.getDiscountId();
      }
      public void setDiscountId(int aDiscountId)
      {
         viewBean.setDiscountId(aDiscountId);
      }

      public void setTimeStamp(String aParam) {
         viewBean.setTimeStamp(aParam);
      }
      public String getTimeStamp() {
         return viewBean.getTimeStamp();
      }

      public BigDecimal getTRedsAmountReducedAfterTotal()
      {
         return wrapNull(viewBean.getRedsAmtAT());
      }
      
      /**
       * @return the value
       */
      public BigDecimal getTRedsTaxReducedAfterTotal()
      {
         return wrapNull(viewBean.getRedsTaxAT());
      }
      
      /**
       * @return the value
       */
      public int getTRedsQuantityReducedAfterTotal()
      {
         return viewBean.getRedsQtyAT();
      }
      
      /**
       * @return the tRedsTimesReducedAfterTotal
       */
      public int getTRedsTimesReducedAfterTotal()
      {
         return viewBean.getRedsTimesAT();
      }
      
      /**
       * @return the value
       */
      public BigDecimal getTRedsAmountReducedBeforeTotal()
      {
         return wrapNull(viewBean.getRedsAmtBT());
      }
      
      /**
       * @return the value
       */
      public BigDecimal getTRedsTaxReducedBeforeTotal()
      {
         return wrapNull(viewBean.getRedsTaxBT());
      }
      
      /**
       * @return the value
       */
      public int getTRedsQuantityReducedBeforeTotal()
      {
         return viewBean.getRedsQtyBT();
      }
      
      public BigDecimal getForeignTRedsAmountAfterTotal() {
    	  return wrapNull(viewBean.getForeignRedsAmtAT());
      }
      public BigDecimal getForeignTRedsAmountBeforeTotal() {
    	  return wrapNull(viewBean.getForeignRedsAmtBT());
      }
      public BigDecimal getForeignTRedsTaxAfterTotal() {
    	  return wrapNull(viewBean.getForeignRedsTaxAT());
      }
      public BigDecimal getForeignTRedsTaxBeforeTotal() {
    	  return wrapNull(viewBean.getForeignRedsTaxBT());
      }
      
      public BigDecimal getForeignBeforePromoAmount() {
    	  return wrapNull(viewBean.getForeignBPTotalAmount());
      }

      public List getSummarizedItems() {
         return itemViews;
      }

      public List getSummarizedTenders() {
         return tenderViews;
      }

      public BigDecimal getNetTotalAmount() {
         if (SystemHelper.isGrossMenu()) {
            return getTotalAmount().subtract(getTotalTax());
         } else {
            return getTotalAmount();
         }
      }

      public BigDecimal getTaxTotalAmount() {
         return wrapNull(viewBean.getTotalTax());
      }

      public int getDayOfWeek() {
         // Parses the timestamp with the mask strings[1] and caches the result on the first call;
         // later timestamp changes are not reflected.
         if (dayOfWeek == -1) {
            Calendar tCal = new GregorianCalendar();
            tCal.setTime(DateWrapper.createDateByMask(strings[1], getTimeStamp()));
            // Calendar numbers Sunday as 1, so the subtraction gives 0 for Sunday through 6 for
            // Saturday.
            dayOfWeek = tCal.get(Calendar.DAY_OF_WEEK) - 1;
         }
         return dayOfWeek;
      }

      public int getTotalQuantity() {
         return viewBean.getTotalQuantity();
      }

      public BigDecimal getDiscountTotalAmount() {
         return wrapNull(viewBean.getDiscountAmount());
      }

      public int getDiscountType() {
         // Returns the kind itself when any of its low three bits is set, otherwise 0. Example:
         // kind 9 gives 9, kind 8 gives 0.
         if ((getKind() & 7) > 0){
            return getKind();
         } else {
            return 0;            
         }
      }

      public BigDecimal getGrossTotalAmount() {
         // Example on a net menu: total 10.00 and tax 1.20 give 11.20. On a gross menu the total
         // is returned unchanged.
         if (SystemHelper.isGrossMenu()) {
            //GROSS MENU - THE TOTAL AMOUNT IS THE SAME AS THE GROSS TOTAL
            return getTotalAmount();
         } else {
            //NET MENU - THE TOTAL AMOUNT IS THE SAME AS THE NET TOTAL
            return getTotalAmount().add(getTotalTax());
         }
      }

      public BigDecimal getDueTotalAmount() {
         // Example: gross 11.20 with a cash tender of 20.00 and a change tender of 8.80 gives a
         // tender amount of 11.20, so the due amount is 0.
         return getGrossTotalAmount().subtract(getTenderAmount());
      }
      
      public long getOrderNumber() {
          String tOrderKey = getOrderKey();
          // Parses the text after the first colon of the order key, so "A:42" gives 42. With no
          // colon, indexOf returns -1 and the whole key is parsed. Non-numeric text throws
          // NumberFormatException.
          return Long.parseLong(tOrderKey.substring(tOrderKey.indexOf(':') + 1));
      }
      
      public boolean isBreakfastSale() {
          return SystemHelper.isBreakfastPeriod(getDayOfWeek(), getSaleTime());
      }
      
      public boolean isVoided() {
          // Tests bits 0x1800 of the track status. doVoidTransaction sets 4096, which lies in that
          // mask.
          return (getTrackSaleStatus() & 0x1800) != 0;
      }
      
      public boolean canVoid() {
          // A void is allowed only when the view is not already voided and its kind is neither 1
          // nor 2.
          return (! isVoided() && (getKind() != 1) &&  (getKind() != 2));
      }
      
      public String getPosSource() {
          String tOrderKey = getOrderKey();
          // Returns the text before the first colon of the order key. A key without a colon throws
          // StringIndexOutOfBoundsException.
          return tOrderKey.substring(0, tOrderKey.indexOf(':'));
      }
      
      public BigDecimal getReceivedAmount() {
         BigDecimal tRet = SystemHelper.ZERO; 
         // Reads the tender beans directly, so tenders of every kind, change included, are summed.
         ItemTenderViewDocumentBean.ItemTenderView[] tenders = viewBean.getItemTenderViewArray();
         
         for (int i=0; i< tenders.length; i++)        
            tRet = tRet.add(wrapNull(tenders[i].getValue()));
         
         return tRet;
      }

      // Change tenders (kind 4) are subtracted from the total
      public BigDecimal getTenderAmount() {
         // Reads the tender beans directly rather than the wrapper list, so it always reflects the
         // document's current tenders.
         BigDecimal tRet = SystemHelper.ZERO; 
         ItemTenderViewDocumentBean.ItemTenderView[] tenders = viewBean.getItemTenderViewArray();
         
         for (int i=0,l=tenders.length; i<l; i++) {
            if (tenders[i].getKind() == 4) {
               tRet = tRet.subtract(wrapNull(tenders[i].getValue()));
            } else {
               tRet = tRet.add(wrapNull(tenders[i].getValue()));               
            }
         }
         
         return tRet;
      }

      public BigDecimal getChangeAmount() {
         BigDecimal tRet = SystemHelper.ZERO; 
         ItemTenderViewDocumentBean.ItemTenderView[] tenders = viewBean.getItemTenderViewArray();
         
         // Only the first kind-4 tender counts; with none, the result is zero.
         for (int i=0, l=tenders.length; i<l; i++) { 
            if (tenders[i].getKind() == 4) {
               tRet = wrapNull(tenders[i].getValue());
               break;
            }
         }
         
         return tRet;
      }

      public Date getPaidTime() {
         // Pay time is kept in epoch milliseconds, so it maps straight to a Date.
         return new Date(getViewTimes().getPayTime());
      }
      
      public String createRebuildView() {
         // Serializes only the view element with the shared options, so pretty printing applies
         // here. It does not flush pending item-list edits first.
         return viewBean.xmlText(xmlOptions);
      }
      
      public IView createConsolidatedView() {
         // A full copy, items and tenders kept, whose production status is then set to this view's
         // sale status.
         IView tClonedView = clone(true);
         tClonedView.setProdStatus(getSaleStatus());
         return tClonedView;
      }

      public Date getSaleDateTime() {
         // Parsed once with the same mask as getDayOfWeek and cached after the first call.
         if (saleDateTime == null)
            saleDateTime = DateWrapper.createDateByMask(strings[1], this.viewBean.getTimeStamp());
         return saleDateTime;        
      }

      public List getTransactionItems() {
    	  return itemViews;
      }
      
      public void updateProductionValues(int aMajor, int aMinor, String aSide) {
          viewBean.setMajor(aMajor);
          viewBean.setMinor(aMinor);
          
          viewBean.setProductionSide(aSide);
      }
      
    public void doCloseSale(TlogText aTlogText) {
    	
        // Acts only on a TLOG record of type 44 while the sale status is exactly 128. Anything
        // else leaves the view unchanged.
        if ( ( aTlogText.getType() ==  44 ) && ( this.getSaleStatus() == 128 ) ) {
        	
            this.setSaleStatus( 256 );
            
            // the text field can be null in TLOG
            String tlogText2 = aTlogText.getTlogText2();
            if (( aTlogText.getType() == 44 ) && (tlogText2 != null && !tlogText2.equals(""))) {
            	// The second text field, when present, gives the drawer close time through the
            	// mask strings[19]; otherwise the record's own parsed time is used.
            	this.getViewTimes().setCloseDrawerTime(DateWrapper.createDateByMask(strings[19], aTlogText.getTlogText2()).getTime());
            } else {
            	this.getViewTimes().setCloseDrawerTime(aTlogText.getDateTimeParsed().getTime());
            }
        }
    }
    
    public void doVoidTransaction(TlogTransaction aTlogTran) {
        // A type-4 record is refused once sale status 128 or 256 has ever been set, and a type-8
        // record is refused if neither has. canVoid must also hold before status 4096 is set.
        if (aTlogTran.getType() == 4 && hasTrackSaleFlags()) {
            throw new TransactionException(strings[20]);
        }
        if (aTlogTran.getType() == 8 && ! hasTrackSaleFlags()) {
            throw new TransactionException(strings[20]);
        }
        
        if (! canVoid()) {
            throw new TransactionException(strings[20]);
        }
        
        this.setSaleStatus( 4096 );
        
        int val = this.getMinor();
        // Production values are filled from the record only when the view has none yet, meaning
        // its minor is -1, and the record carries a non-negative minor.
        if (val == -1 && aTlogTran.getTlogMinorNumber() >= 0) {
            this.updateProductionValues( aTlogTran.getTlogMajorNumber(), aTlogTran.getTlogMinorNumber(), aTlogTran.getProductionSide());
        }
    }

    public void doServeSale(TlogTransaction aTlogTran) {
        // Condition for leaving from a valid state to a serve state
        if ((getSaleStatus() & 0x1980) == 0) 
            throw new TransactionException(strings[22]);
        
        this.setSaleStatus(1024);
        this.getViewTimes().setServeTime( aTlogTran.getDateTimeParsed().getTime() );
    }
    
    // Helper method for classifing the transactions
    private boolean hasTrackSaleFlags() {
        // True when sale status 128 or 256 has ever been set, as recorded by setSaleStatus.
        return (getTrackSaleStatus() & 0x180) != 0;
    }

    public void updateBeforeDiscountTaxList(List aValue) {
    }
    public List getBeforeDiscountTaxList() {
        return null;
    }
   
    public String createTaxString() {
        return null;
    }

    public void updateTotalProductAmount(BigDecimal value, int postype)
    {
    }
    
    public void updateTotalBaseAmount(BigDecimal value, int postype)
    {
    }
    
    public void updateTotalTaxAmount(BigDecimal value, int postype)
    {
    }
    
    public void updateForeignTotalAmount(BigDecimal value)
    {
    }

    public BigDecimal getAfterDiscountBaseAmount() {
        // After-discount base and total amounts both read the same after-discount total field.
        return wrapNull(viewBean.getADTotalAmount());
    }
    
    public BigDecimal getAfterDiscountTaxAmount() {
        return wrapNull(viewBean.getADTotalTax());
    }
    
    public BigDecimal getAfterDiscountTotalAmount() {
        return wrapNull(viewBean.getADTotalAmount());
    }
    
    public BigDecimal getBaseAmount(int postype) {
        // postype 0 is before promotion, 1 before discount and 2 after discount; other values
        // throw a RuntimeException with strings[4].
        switch(postype) {
           case 0:
              return getBeforePromoBaseAmount();
           case 1:
              return getBeforeDiscountBaseAmount();
           case 2:
               return getAfterDiscountBaseAmount();
           default:
              throw new RuntimeException(strings[4]);
        }
     }

    public BigDecimal getBeforeDiscountBaseAmount() {
        return wrapNull(viewBean.getTotalAmount());
    }
    
    public BigDecimal getBeforeDiscountTaxAmount() {
        return wrapNull(viewBean.getTotalTax());
    }
    
    public BigDecimal getBeforeDiscountTotalAmount() {
        return wrapNull(viewBean.getTotalAmount());
    }

    public BigDecimal getBeforePromoBaseAmount() {
        return wrapNull(viewBean.getBPTotalAmount());
    }
    
    public BigDecimal getBeforePromoTaxAmount() {
        return wrapNull(viewBean.getBPTotalTax());
    }
    
    public BigDecimal getBeforePromoTotalAmount() {
        return wrapNull(viewBean.getBPTotalAmount());
    }
    
    public BigDecimal getTaxAmount(int postype) {
        // Same postype mapping as getBaseAmount, applied to the tax fields.
        switch(postype) {
           case 0:
              return getBeforePromoTaxAmount();
           case 1:
              return getBeforeDiscountTaxAmount();
           case 2:
               return getAfterDiscountTaxAmount();
           default:
              throw new RuntimeException(strings[4]);
        }
     }
    
    public BigDecimal getTotalAmount(int postype) {
        // Same postype mapping, applied to the total-amount fields.
        switch(postype) {
           case 0:
              return getBeforePromoTotalAmount();
           case 1:
              return getBeforeDiscountTotalAmount();
           case 2:
               return getAfterDiscountTotalAmount();
           default:
              throw new RuntimeException(strings[4]);
        }
     }

    public int forceKVSDisplay() {
        // Reads the same field as getForceKVSDisplay.
        return viewBean.getForceKVSDisplay();
    }    
    
    public void setSpecialStatus(String aParam){}
    
    public String getSpecialStatus(){
    	return "";
    }

    	public String getBusinessDay() {
    		return viewBean.getBusinessDay();
    	}
    
    	public void setBusinessDay(String businessDay) {
          viewBean.setBusinessDay(businessDay);
       }

      /**
       * Gets the Production Home; always <code>null</code> here.
       *  
       * @return String
       */
      public String getProductionHome() {
         return null;
      }

      /**
       * Ignored.
       *  
       * @param aProdHome
       */
      public void setProductionHome(String aProdHome) {
      }
    /* (non-Javadoc)
     * @see com.selsavia.arch.datatypes.views.IView#setForeignTotalAmount(java.math.BigDecimal)
     */  	
    public void setForeignTotalAmount(BigDecimal aAmt){
    	viewBean.setForeignTotalAmount(aAmt);
    }

      public void setForeignTenderId(String foreignTenderId)
      {
    	  viewBean.setForeignTenderId(foreignTenderId);
      }
      
      public String getForeignTenderId()
      {
    	  return viewBean.getForeignTenderId();
      }
      
      public BigDecimal getForeignTotalAmount()
      {
    	  return wrapNull(viewBean.getForeignTotalAmount());
      }
      
      public void setForeignTotalTax(BigDecimal foreignTotalTax)
      {
    	  viewBean.setForeignTotalTax(foreignTotalTax);
      }
      
      public BigDecimal getForeignTotalTax()
      {
    	  return wrapNull(viewBean.getForeignTotalTax());
      }
      
      public boolean isOnForeignMode()
      {
    	  // Compares the foreign tender id with strings[3]. A view with no foreign tender id
    	  // throws NullPointerException here.
    	  return !viewBean.getForeignTenderId().equals(strings[3]);
      }
      
      public TenderType getForeignTenderType()
      {
    	  // Linear search of the store's configured tender types for the view's foreign tender id.
    	  // It returns null when no entry matches, which includes a null id.
    	  String tenderId = viewBean.getForeignTenderId();
    	  StoreDB storeDB = StoreDB.getInstance();
    	  ArrayList tenderList = storeDB.getTenderTypes().getTenderType();
    	  for (int i=0; i<tenderList.size(); i++)
    	  {
    		  TenderType tender = (TenderType)tenderList.get(i);
    		  if (tender.getTenderId().equals(tenderId))
    		  {
    			  return tender;
    		  }
    	  }
    	  return null;
      }
      
      public TransactionTenders getTenderManager()
      {
    	  throw new Error(strings[2]);
      }
      
      public BigDecimal getForeignTenderAmount()
      {
    	  throw new Error(strings[21]);
      }
      
      public BigDecimal getForeignChangeAmount()
      {
    	  throw new Error(strings[0]);
      }
      
      public String getStoreId() {
    	  return viewBean.getStoreId();
      }

      public String getStoreLegacyId() {
    	  return viewBean.getStoreLegacyId();
      }

    public void setStoreId(String aStoreId) {
    	viewBean.setStoreId(aStoreId);
    }

    public void setStoreLegacyId(String aStoreLegacyId) {
    	viewBean.setStoreLegacyId(aStoreLegacyId);
    }

      
      public String getCustomInfo(String aInfoName)
      {
    	 // Returns the value of the first info entry whose name matches, or null when none
    	 // matches. A null name throws NullPointerException.
    	 InfoDocumentBean.Info[] infos = viewBean.getCustomInfo().getInfoArray();
    	 for(int i=0; i < infos.length; i++)
    	 {
    		 if(aInfoName.equals(infos[i].getName()))
    		 { 			  
    			  return infos[i].getValue();
    		 }
    	 }    	 
    	 return null;
      }


      /**
       * @see com.selsavia.arch.datatypes.views.IView#setCustomInfo(java.util.Map)
       */
      public void setCustomInfo(Map aNewCustomInfoValues) {
    	  throw new UnsupportedOperationException();
      }

      public String toString() {
         StringBuffer tRet = new StringBuffer();
         
         // Keeps only the simple class name by cutting at the last dot; a name without a dot is
         // used as is.
         String className = this.getClass().getName();
         int i = className.lastIndexOf('.');
         if (i != -1) {
         	className = className.substring(i+1);
         }
         
         tRet.append(strings[12] + className + "\n");
         tRet.append(strings[17] + getKind() + strings[6] + getOrderKey() + 
             strings[15] + getSaleStatus()+"\n");
         tRet.append(strings[7] + getSaleDate()+"\n");
	     tRet.append(strings[16] + getItemTenderView() + "\n");
         tRet.append(strings[8]);
         IViewTimes tTimes = getViewTimes();
         if (tTimes != null) {
             tRet.append(strings[9] + tTimes.getOrderTime() +  strings[13] + tTimes.getPayTime() +  strings[11] + tTimes.getStoreTime()+"\n");
         } else {
             tRet.append(strings[14]);
         }
         List tItems = getItemView();
         if (tItems != null) {
             // Each top-level item prints its own subtree with tab indentation through
             // ItemViewBeanWrapper.toString.
             tRet.append(strings[10]);
             for (Iterator iter = tItems.iterator(); iter.hasNext();) {
                tRet.append('\n');
                tRet.append(iter.next().toString());
             }
         }
         
         return tRet.toString();
      }
      
      public void setRoundingDiff(BigDecimal amount) {
         viewBean.setRoundingDiff(amount);
      }
      
      public BigDecimal getRoundingDiff() {
         // A missing rounding difference reads as zero.
         return wrapNull(viewBean.getRoundingDiff());
      }
      
      public void updateRoundingDiff(BigDecimal diff) {
      }

	  public String getSelectedCurrency(){
		  return viewBean.getSelectedCurrency();
	  }
	  
	  public void setSelectedCurrency(String selectedCurrency){
		  viewBean.setSelectedCurrency(selectedCurrency);
	  }
	  public int getBooth() {
	  	return viewBean.getBooth();
	  }

	  public void setBooth(int booth) {
	  	viewBean.setBooth(booth);
	  }
	  public String getFoeCustomerId()
	  {
		  return viewBean.getFoeCustomerId();
	  }
	  public void setFoeCustomerId(String customerId)
	  {	  
		  viewBean.setFoeCustomerId(customerId);	  
	  }
	  
	  
	
		/**
		 * This class's single-character masking step, with its own mask.
		 */
		private static char[] toChars(String s) {
			char[] a = s.toCharArray();
			if (a.length == 1)
				a[0] ^= 0x69;
			return a;
		}

		/**
		 * This class's positional XOR with its own five keys, used to build its strings array.
		 */
		private static String decode(char[] s) {
			for (int i = 0, l = s.length; i < l; i++) {
				s[i] ^= i % 5 == 0 ? 27 : i % 5 == 1 ? 58 : i % 5 == 2 ? 23
						: i % 5 == 3 ? 83 : 105;
			}
			return new String(s).intern();
		}
   }
}
