/*
 * Typed XMLBeans accessors over an XML store. ViewDocumentBeanImpl wraps a document whose child is
 * a View element, and the nested ViewImpl reads and writes that View's repeated ItemView and
 * ItemTenderView children, its single ViewTimes and CustomInfo children, and its many scalar
 * attributes. Every accessor locks monitor(), calls check_orphaned(), then works through
 * get_store() keyed by one of the static QName constants, so all state lives in the shared store
 * and none in Java fields. Most attribute getters fall back to a schema default when the attribute
 * is absent, and setters find the existing node or create it first, so a repeated set overwrites
 * instead of duplicating.
 */
package com.selsavia.xmlbeans.impl;

import com.selsavia.xmlbeans.CustomInfoDocumentBean;
import com.selsavia.xmlbeans.ItemTenderViewDocumentBean;
import com.selsavia.xmlbeans.ItemViewDocumentBean;
import com.selsavia.xmlbeans.ViewDocumentBean;
import com.selsavia.xmlbeans.ViewTimesDocumentBean;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML Document(@).
 *
 * This is a complex type.
 */
public class ViewDocumentBeanImpl extends XmlComplexContentImpl implements ViewDocumentBean
{
    /**
     * Unqualified name (empty namespace URI) of the root child; all three document-level methods
     * look the element up by this key.
     */
    private static final QName VIEW$0 = 
        new QName("", "View");
    
    public ViewDocumentBeanImpl(SchemaType sType)
    {
        // The SchemaType goes to XmlComplexContentImpl, which binds this bean to its store node;
        // every method below depends on that binding through get_store().
        super(sType);
    }
    
    /**
     * Gets the "View" element
     */
    public ViewDocumentBean.View getView()
    {
        // Locks on the store's monitor so the find is not interleaved with another thread changing
        // the same document.
        synchronized (monitor())
        {
            // Rejects use of a bean whose node is no longer attached to a document, before any
            // store access is attempted.
            check_orphaned();
            ViewDocumentBean.View target = null;
            // Index 0 selects the first View child only; further View children appended through
            // addNewView are never reached by this getter.
            target = (ViewDocumentBean.View)get_store().find_element_user(VIEW$0, 0);
            if (target == null)
            {
                // A document with no View child yields null rather than an exception, so callers
                // must check before reading attributes from the result.
                return null;
            }
            return target;
        }
    }
    
    /**
     * Sets the "View" element
     */
    public void setView(ViewDocumentBean.View view)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ViewDocumentBean.View target = null;
            // Find-or-create: reuses the first View if present, otherwise appends an empty one, so
            // setView on its own never produces a second View child.
            target = (ViewDocumentBean.View)get_store().find_element_user(VIEW$0, 0);
            if (target == null)
            {
                target = (ViewDocumentBean.View)get_store().add_element_user(VIEW$0);
            }
            // target.set replaces the stored View's content with the argument's; the node itself
            // stays where it is in the document.
            target.set(view);
        }
    }
    
    /**
     * Appends and returns a new empty "View" element
     */
    public ViewDocumentBean.View addNewView()
    {
        synchronized (monitor())
        {
            check_orphaned();
            ViewDocumentBean.View target = null;
            // Appends unconditionally: calling this while a View exists leaves two View children,
            // and getView and setView keep working on the first.
            target = (ViewDocumentBean.View)get_store().add_element_user(VIEW$0);
            return target;
        }
    }
    /**
     * An XML View(@).
     *
     * This is a complex type.
     */
    public static class ViewImpl extends XmlComplexContentImpl implements ViewDocumentBean.View
    {
        /**
         * Names of the two repeated child elements; the index-based methods count positions among
         * children of one name only.
         */
        private static final QName ITEMVIEW$0 = 
            new QName("", "ItemView");
        private static final QName ITEMTENDERVIEW$2 = 
            new QName("", "ItemTenderView");
        /**
         * ViewTimes and CustomInfo are handled as single child elements, always addressed at index
         * 0.
         */
        private static final QName VIEWTIMES$4 = 
            new QName("", "ViewTimes");
        private static final QName CUSTOMINFO$6 = 
            new QName("", "CustomInfo");
        /**
         * From here on the constants name attributes of View, all unqualified, matching attributes
         * written without a prefix.
         */
        private static final QName TOTALAMOUNT$8 = 
            new QName("", "totalAmount");
        private static final QName TOTALTAX$10 = 
            new QName("", "totalTax");
        private static final QName TRANSACTIONKIND$12 = 
            new QName("", "transactionKind");
        /**
         * The XML attribute is literally named type, while its Java accessors are named SaleType;
         * searches in XML must map one to the other.
         */
        private static final QName SALETYPE$14 = 
            new QName("", "type");
        private static final QName SALESTATUS$16 = 
            new QName("", "saleStatus");
        private static final QName TRACKSALESTATUS$18 = 
            new QName("", "trackSaleStatus");
        private static final QName PRODSTATUS$20 = 
            new QName("", "prodStatus");
        private static final QName NETWORKSTATUS$22 = 
            new QName("", "networkStatus");
        private static final QName ORDERKEY$24 = 
            new QName("", "orderKey");
        private static final QName MAJOR$26 = 
            new QName("", "major");
        private static final QName MINOR$28 = 
            new QName("", "minor");
        private static final QName TANDEM$30 = 
            new QName("", "tandem");
        private static final QName POD$32 = 
            new QName("", "pod");
        private static final QName OPERATORID$34 = 
            new QName("", "operatorId");
        private static final QName OPERATORNAME$36 = 
            new QName("", "operatorName");
        private static final QName SALEDATE$38 = 
            new QName("", "saleDate");
        private static final QName SALETIME$40 = 
            new QName("", "saleTime");
        private static final QName PRODUCTIONSIDE$42 = 
            new QName("", "productionSide");
        private static final QName HEADER$44 = 
            new QName("", "header");
        private static final QName ISWAITING$46 = 
            new QName("", "isWaiting");
        private static final QName FORCEKVSDISPLAY$48 = 
            new QName("", "forceKVSDisplay");
        private static final QName VMCHILDRENMULTIPLIED$50 = 
            new QName("", "vmChildrenMultiplied");
        private static final QName DISCOUNTAMOUNT$52 = 
            new QName("", "discountAmount");
        private static final QName DISCOUNTID$54 = 
            new QName("", "discountId");
        private static final QName REDSQTYBT$56 = 
            new QName("", "redsQtyBT");
        private static final QName REDSAMTBT$58 = 
            new QName("", "redsAmtBT");
        private static final QName REDSTAXBT$60 = 
            new QName("", "redsTaxBT");
        private static final QName REDSQTYAT$62 = 
            new QName("", "redsQtyAT");
        private static final QName REDSAMTAT$64 = 
            new QName("", "redsAmtAT");
        private static final QName REDSTAXAT$66 = 
            new QName("", "redsTaxAT");
        private static final QName REDSTIMESAT$68 = 
            new QName("", "redsTimesAT");
        private static final QName FOREIGNREDSAMTBT$70 = 
            new QName("", "foreignRedsAmtBT");
        private static final QName FOREIGNREDSTAXBT$72 = 
            new QName("", "foreignRedsTaxBT");
        private static final QName FOREIGNREDSAMTAT$74 = 
            new QName("", "foreignRedsAmtAT");
        private static final QName FOREIGNREDSTAXAT$76 = 
            new QName("", "foreignRedsTaxAT");
        private static final QName TOTALQUANTITY$78 = 
            new QName("", "totalQuantity");
        private static final QName TIMESTAMP$80 = 
            new QName("", "timeStamp");
        private static final QName BPTOTALAMOUNT$82 = 
            new QName("", "BPTotalAmount");
        private static final QName BPTOTALTAX$84 = 
            new QName("", "BPTotalTax");
        private static final QName FOREIGNBPTOTALAMOUNT$86 = 
            new QName("", "ForeignBPTotalAmount");
        private static final QName ADTOTALAMOUNT$88 = 
            new QName("", "ADTotalAmount");
        private static final QName ADTOTALTAX$90 = 
            new QName("", "ADTotalTax");
        private static final QName BUSINESSDAY$92 = 
            new QName("", "businessDay");
        private static final QName FOREIGNTENDERID$94 = 
            new QName("", "foreignTenderId");
        private static final QName FOREIGNTOTALAMOUNT$96 = 
            new QName("", "foreignTotalAmount");
        private static final QName FOREIGNTOTALTAX$98 = 
            new QName("", "foreignTotalTax");
        private static final QName ROUNDINGDIFF$100 = 
            new QName("", "roundingDiff");
        private static final QName STOREID$102 = 
            new QName("", "storeId");
        private static final QName STORELEGACYID$104 = 
            new QName("", "storeLegacyId");
        private static final QName SELECTEDCURRENCY$106 = 
            new QName("", "selectedCurrency");
        private static final QName BOOTH$108 = 
            new QName("", "booth");
        private static final QName FOECUSTOMERID$110 = 
            new QName("", "foeCustomerId");
        
        public ViewImpl(SchemaType sType)
        {
            // The View SchemaType passed here is what the library consults in
            // get_default_attribute_value when the getters below need an attribute default.
            super(sType);
        }
        
        /**
         * Gets array of all "ItemView" elements
         */
        public ItemViewDocumentBean.ItemView[] getItemViewArray()
        {
            // Returns a snapshot: later additions or removals of ItemView children do not change
            // an array already handed out.
            synchronized (monitor())
            {
                check_orphaned();
                java.util.List targetList = new java.util.ArrayList();
                // Collects every ItemView child in document order into targetList; ItemTenderView
                // children are stored under another name and are not included.
                get_store().find_all_element_users(ITEMVIEW$0, targetList);
                ItemViewDocumentBean.ItemView[] result = new ItemViewDocumentBean.ItemView[targetList.size()];
                // toArray fills the typed array sized from the list; with no ItemView children the
                // result is an empty array, never null.
                targetList.toArray(result);
                return result;
            }
        }
        
        /**
         * Gets ith "ItemView" element
         */
        public ItemViewDocumentBean.ItemView getItemViewArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ItemViewDocumentBean.ItemView target = null;
                // Looks up the ItemView at position i among ItemView children only.
                target = (ItemViewDocumentBean.ItemView)get_store().find_element_user(ITEMVIEW$0, i);
                if (target == null)
                {
                    // A missing element is reported as an exception: with ItemView children at 0
                    // to 2, asking for 3 throws IndexOutOfBoundsException instead of returning
                    // null.
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }
        
        /**
         * Returns number of "ItemView" element
         */
        public int sizeOfItemViewArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts ItemView children only; the valid indexes for the get, set and remove
                // methods are 0 up to this count minus one.
                return get_store().count_elements(ITEMVIEW$0);
            }
        }
        
        /**
         * Sets array of all "ItemView" element
         */
        public void setItemViewArray(ItemViewDocumentBean.ItemView[] itemViewArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // arraySetterHelper makes the ItemView children of this View match the given
                // array, replacing the ItemView children that were there before.
                arraySetterHelper(itemViewArray, ITEMVIEW$0);
            }
        }
        
        /**
         * Sets ith "ItemView" element
         */
        public void setItemViewArray(int i, ItemViewDocumentBean.ItemView itemView)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ItemViewDocumentBean.ItemView target = null;
                // Unlike setView, this never appends: an index with no existing ItemView fails
                // before anything is written.
                target = (ItemViewDocumentBean.ItemView)get_store().find_element_user(ITEMVIEW$0, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                // Overwrites the content of the ItemView at index i; its position among siblings
                // is unchanged.
                target.set(itemView);
            }
        }
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "ItemView" element
         */
        public ItemViewDocumentBean.ItemView insertNewItemView(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ItemViewDocumentBean.ItemView target = null;
                // Inserts an empty ItemView at position i and returns it for filling in; with
                // children A, B, C, insertNewItemView(1) gives A, new, B, C.
                target = (ItemViewDocumentBean.ItemView)get_store().insert_element_user(ITEMVIEW$0, i);
                return target;
            }
        }
        
        /**
         * Appends and returns a new empty value (as xml) as the last "ItemView" element
         */
        public ItemViewDocumentBean.ItemView addNewItemView()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ItemViewDocumentBean.ItemView target = null;
                // Appends after the last ItemView; the returned bean is attached to this View, so
                // values set on it land directly in the document.
                target = (ItemViewDocumentBean.ItemView)get_store().add_element_user(ITEMVIEW$0);
                return target;
            }
        }
        
        /**
         * Removes the ith "ItemView" element
         */
        public void removeItemView(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal, ItemView children behind index i move down one place, so indexes
                // held by callers become stale.
                get_store().remove_element(ITEMVIEW$0, i);
            }
        }
        
        /**
         * Gets array of all "ItemTenderView" elements
         */
        public ItemTenderViewDocumentBean.ItemTenderView[] getItemTenderViewArray()
        {
            // Same snapshot behaviour as getItemViewArray, for ItemTenderView children.
            synchronized (monitor())
            {
                check_orphaned();
                java.util.List targetList = new java.util.ArrayList();
                // Gathers every ItemTenderView child in document order; ItemView children are
                // stored under a different name and are skipped.
                get_store().find_all_element_users(ITEMTENDERVIEW$2, targetList);
                ItemTenderViewDocumentBean.ItemTenderView[] result = new ItemTenderViewDocumentBean.ItemTenderView[targetList.size()];
                // An empty result is a zero-length array, so callers can loop without a null
                // check.
                targetList.toArray(result);
                return result;
            }
        }
        
        /**
         * Gets ith "ItemTenderView" element
         */
        public ItemTenderViewDocumentBean.ItemTenderView getItemTenderViewArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ItemTenderViewDocumentBean.ItemTenderView target = null;
                // Index i counts ItemTenderView children only, regardless of ItemView children
                // placed between them.
                target = (ItemTenderViewDocumentBean.ItemTenderView)get_store().find_element_user(ITEMTENDERVIEW$2, i);
                if (target == null)
                {
                    // Thrown when no ItemTenderView exists at i, for example i equal to
                    // sizeOfItemTenderViewArray().
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }
        
        /**
         * Returns number of "ItemTenderView" element
         */
        public int sizeOfItemTenderViewArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Upper bound for the index-based ItemTenderView methods; it moves with each
                // insert, add and remove.
                return get_store().count_elements(ITEMTENDERVIEW$2);
            }
        }
        
        /**
         * Sets array of all "ItemTenderView" element
         */
        public void setItemTenderViewArray(ItemTenderViewDocumentBean.ItemTenderView[] itemTenderViewArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Makes the ItemTenderView children of this View match the given array, replacing
                // the previous ItemTenderView set.
                arraySetterHelper(itemTenderViewArray, ITEMTENDERVIEW$2);
            }
        }
        
        /**
         * Sets ith "ItemTenderView" element
         */
        public void setItemTenderViewArray(int i, ItemTenderViewDocumentBean.ItemTenderView itemTenderView)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ItemTenderViewDocumentBean.ItemTenderView target = null;
                // No append path here: setting an index that does not exist throws before anything
                // changes.
                target = (ItemTenderViewDocumentBean.ItemTenderView)get_store().find_element_user(ITEMTENDERVIEW$2, i);
                if (target == null)
                {
                    throw new IndexOutOfBoundsException();
                }
                // Replaces the content of the existing ItemTenderView at i; sibling order is left
                // alone.
                target.set(itemTenderView);
            }
        }
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "ItemTenderView" element
         */
        public ItemTenderViewDocumentBean.ItemTenderView insertNewItemTenderView(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ItemTenderViewDocumentBean.ItemTenderView target = null;
                // New empty ItemTenderView at position i; the former occupant of i and those after
                // it shift up by one.
                target = (ItemTenderViewDocumentBean.ItemTenderView)get_store().insert_element_user(ITEMTENDERVIEW$2, i);
                return target;
            }
        }
        
        /**
         * Appends and returns a new empty value (as xml) as the last "ItemTenderView" element
         */
        public ItemTenderViewDocumentBean.ItemTenderView addNewItemTenderView()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ItemTenderViewDocumentBean.ItemTenderView target = null;
                // Appends after the last ItemTenderView and returns the attached bean for the
                // caller to populate.
                target = (ItemTenderViewDocumentBean.ItemTenderView)get_store().add_element_user(ITEMTENDERVIEW$2);
                return target;
            }
        }
        
        /**
         * Removes the ith "ItemTenderView" element
         */
        public void removeItemTenderView(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removing shifts later ItemTenderView children down by one position.
                get_store().remove_element(ITEMTENDERVIEW$2, i);
            }
        }
        
        /**
         * Gets the "ViewTimes" element
         */
        public ViewTimesDocumentBean.ViewTimes getViewTimes()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ViewTimesDocumentBean.ViewTimes target = null;
                // Only the first ViewTimes child is read; with none present the result is null,
                // and isSetViewTimes reports false.
                target = (ViewTimesDocumentBean.ViewTimes)get_store().find_element_user(VIEWTIMES$4, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * True if has "ViewTimes" element
         */
        public boolean isSetViewTimes()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Presence is judged by counting ViewTimes children, so any count above zero
                // counts as set.
                return get_store().count_elements(VIEWTIMES$4) != 0;
            }
        }
        
        /**
         * Sets the "ViewTimes" element
         */
        public void setViewTimes(ViewTimesDocumentBean.ViewTimes viewTimes)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ViewTimesDocumentBean.ViewTimes target = null;
                // Find-or-create on index 0 keeps the element single as long as only this setter
                // is used.
                target = (ViewTimesDocumentBean.ViewTimes)get_store().find_element_user(VIEWTIMES$4, 0);
                if (target == null)
                {
                    target = (ViewTimesDocumentBean.ViewTimes)get_store().add_element_user(VIEWTIMES$4);
                }
                // Replaces the content of the first ViewTimes with the argument's content.
                target.set(viewTimes);
            }
        }
        
        /**
         * Appends and returns a new empty "ViewTimes" element
         */
        public ViewTimesDocumentBean.ViewTimes addNewViewTimes()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ViewTimesDocumentBean.ViewTimes target = null;
                // Appends without checking for an existing ViewTimes, so calling it twice yields
                // two children while get, set and unset keep using the first.
                target = (ViewTimesDocumentBean.ViewTimes)get_store().add_element_user(VIEWTIMES$4);
                return target;
            }
        }
        
        /**
         * Unsets the "ViewTimes" element
         */
        public void unsetViewTimes()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes only the first ViewTimes; if several were appended, isSetViewTimes stays
                // true until the last one is gone.
                get_store().remove_element(VIEWTIMES$4, 0);
            }
        }
        
        /**
         * Gets the "CustomInfo" element
         */
        public CustomInfoDocumentBean.CustomInfo getCustomInfo()
        {
            synchronized (monitor())
            {
                check_orphaned();
                CustomInfoDocumentBean.CustomInfo target = null;
                // Reads the first CustomInfo child; null when none is present.
                target = (CustomInfoDocumentBean.CustomInfo)get_store().find_element_user(CUSTOMINFO$6, 0);
                if (target == null)
                {
                    return null;
                }
                return target;
            }
        }
        
        /**
         * Sets the "CustomInfo" element
         */
        public void setCustomInfo(CustomInfoDocumentBean.CustomInfo customInfo)
        {
            synchronized (monitor())
            {
                check_orphaned();
                CustomInfoDocumentBean.CustomInfo target = null;
                // Reuses the first CustomInfo if one exists, otherwise appends one, so this setter
                // never makes a second.
                target = (CustomInfoDocumentBean.CustomInfo)get_store().find_element_user(CUSTOMINFO$6, 0);
                if (target == null)
                {
                    target = (CustomInfoDocumentBean.CustomInfo)get_store().add_element_user(CUSTOMINFO$6);
                }
                // The stored CustomInfo takes on the content of the argument.
                target.set(customInfo);
            }
        }
        
        /**
         * Appends and returns a new empty "CustomInfo" element
         */
        public CustomInfoDocumentBean.CustomInfo addNewCustomInfo()
        {
            synchronized (monitor())
            {
                check_orphaned();
                CustomInfoDocumentBean.CustomInfo target = null;
                // Appends unconditionally, even when a CustomInfo already exists; getCustomInfo
                // keeps returning the first.
                target = (CustomInfoDocumentBean.CustomInfo)get_store().add_element_user(CUSTOMINFO$6);
                return target;
            }
        }
        
        /**
         * Gets the "totalAmount" attribute
         */
        public java.math.BigDecimal getTotalAmount()
        {
            // Lookup order is the stored attribute, then the schema default, then null; the
            // decimal is read through the SimpleValue view of whichever node was found.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TOTALAMOUNT$8);
                if (target == null)
                {
                    // A missing totalAmount is not an error: a default declared by the schema is
                    // returned as though it were stored.
                    target = (SimpleValue)get_default_attribute_value(TOTALAMOUNT$8);
                }
                if (target == null)
                {
                    // Reached only when the attribute is absent and no default is declared;
                    // callers get null, not BigDecimal.ZERO.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "totalAmount" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(TOTALAMOUNT$8);
                if (target == null)
                {
                    // When totalAmount is absent this can return the schema-default XmlDecimal, so
                    // a non-null result alone does not prove the document contains the attribute.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(TOTALAMOUNT$8);
                }
                return target;
            }
        }
        
        /**
         * True if has "totalAmount" attribute
         */
        public boolean isSetTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Checks the stored attribute only; a default does not count, so this can be false
                // while getTotalAmount still returns a value.
                return get_store().find_attribute_user(TOTALAMOUNT$8) != null;
            }
        }
        
        /**
         * Sets the "totalAmount" attribute
         */
        public void setTotalAmount(java.math.BigDecimal totalAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TOTALAMOUNT$8);
                if (target == null)
                {
                    // The first set creates the attribute; later sets reuse the found node, so a
                    // View never carries two totalAmount attributes.
                    target = (SimpleValue)get_store().add_attribute_user(TOTALAMOUNT$8);
                }
                target.setBigDecimalValue(totalAmount);
            }
        }
        
        /**
         * Sets (as xml) the "totalAmount" attribute
         */
        public void xsetTotalAmount(org.apache.xmlbeans.XmlDecimal totalAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(TOTALAMOUNT$8);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(TOTALAMOUNT$8);
                }
                // Same find-or-create path as setTotalAmount, with the value taken from an
                // XmlDecimal instead of a BigDecimal.
                target.set(totalAmount);
            }
        }
        
        /**
         * Unsets the "totalAmount" attribute
         */
        public void unsetTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal isSetTotalAmount is false and both getters fall back to the schema
                // default, or to null when none is declared.
                get_store().remove_attribute(TOTALAMOUNT$8);
            }
        }
        
        /**
         * Gets the "totalTax" attribute
         */
        public java.math.BigDecimal getTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TOTALTAX$10);
                if (target == null)
                {
                    // Same fallback chain as totalAmount: the stored totalTax first, then the
                    // default for the View type.
                    target = (SimpleValue)get_default_attribute_value(TOTALTAX$10);
                }
                if (target == null)
                {
                    // No stored value and no default gives null; arithmetic on the result without
                    // a null check throws NullPointerException.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "totalTax" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(TOTALTAX$10);
                if (target == null)
                {
                    // With totalTax absent, the returned XmlDecimal may be the default value
                    // object rather than a node of this document.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(TOTALTAX$10);
                }
                return target;
            }
        }
        
        /**
         * True if has "totalTax" attribute
         */
        public boolean isSetTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when the document carries totalTax itself, independent of any default
                // the getters would report.
                return get_store().find_attribute_user(TOTALTAX$10) != null;
            }
        }
        
        /**
         * Sets the "totalTax" attribute
         */
        public void setTotalTax(java.math.BigDecimal totalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TOTALTAX$10);
                if (target == null)
                {
                    // add_attribute_user runs only when the find returned null, keeping the
                    // attribute unique on this element.
                    target = (SimpleValue)get_store().add_attribute_user(TOTALTAX$10);
                }
                target.setBigDecimalValue(totalTax);
            }
        }
        
        /**
         * Sets (as xml) the "totalTax" attribute
         */
        public void xsetTotalTax(org.apache.xmlbeans.XmlDecimal totalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(TOTALTAX$10);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(TOTALTAX$10);
                }
                // Same find-or-create step as setTotalTax, with the value coming from an
                // XmlDecimal, such as one obtained through another bean's xget method.
                target.set(totalTax);
            }
        }
        
        /**
         * Unsets the "totalTax" attribute
         */
        public void unsetTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removing the attribute makes getTotalTax report the schema default again, or
                // null if there is none.
                get_store().remove_attribute(TOTALTAX$10);
            }
        }
        
        /**
         * Gets the "transactionKind" attribute
         */
        public int getTransactionKind()
        {
            // Returns a primitive, so the absent case maps to 0 instead of null; use
            // isSetTransactionKind to tell an explicit 0 from a missing attribute.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TRANSACTIONKIND$12);
                if (target == null)
                {
                    // The default lookup lets a declared transactionKind value appear even when
                    // the document omits the attribute.
                    target = (SimpleValue)get_default_attribute_value(TRANSACTIONKIND$12);
                }
                if (target == null)
                {
                    return 0;
                }
                // Worked case: transactionKind="3" in the document yields 3; an absent attribute
                // with no declared default yields 0 from the line above.
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "transactionKind" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetTransactionKind()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(TRANSACTIONKIND$12);
                if (target == null)
                {
                    // Use this XmlInt form when absence must be visible: with no stored value and
                    // no default it returns null where getTransactionKind returns 0.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(TRANSACTIONKIND$12);
                }
                return target;
            }
        }
        
        /**
         * True if has "transactionKind" attribute
         */
        public boolean isSetTransactionKind()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Ignores defaults and reports only whether the attribute node exists on this
                // View.
                return get_store().find_attribute_user(TRANSACTIONKIND$12) != null;
            }
        }
        
        /**
         * Sets the "transactionKind" attribute
         */
        public void setTransactionKind(int transactionKind)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TRANSACTIONKIND$12);
                if (target == null)
                {
                    target = (SimpleValue)get_store().add_attribute_user(TRANSACTIONKIND$12);
                }
                // Writes the int into the attribute, whether it was just created or already
                // present; setTransactionKind(3) leaves the single attribute holding 3.
                target.setIntValue(transactionKind);
            }
        }
        
        /**
         * Sets (as xml) the "transactionKind" attribute
         */
        public void xsetTransactionKind(org.apache.xmlbeans.XmlInt transactionKind)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(TRANSACTIONKIND$12);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(TRANSACTIONKIND$12);
                }
                // Sets the existing or newly created transactionKind attribute from an XmlInt
                // argument.
                target.set(transactionKind);
            }
        }
        
        /**
         * Unsets the "transactionKind" attribute
         */
        public void unsetTransactionKind()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Afterwards getTransactionKind returns the default or 0, which without
                // isSetTransactionKind looks the same as a stored 0.
                get_store().remove_attribute(TRANSACTIONKIND$12);
            }
        }
        
        /**
         * Gets the "type" attribute
         */
        public int getSaleType()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the attribute named type, which the Java side calls SaleType.
                target = (SimpleValue)get_store().find_attribute_user(SALETYPE$14);
                if (target == null)
                {
                    // Falls back to the schema default for type before settling on 0.
                    target = (SimpleValue)get_default_attribute_value(SALETYPE$14);
                }
                if (target == null)
                {
                    // Zero comes back both for a missing type without default and for a stored
                    // zero.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "type" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetSaleType()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(SALETYPE$14);
                if (target == null)
                {
                    // Returns the stored XmlInt, the default's XmlInt, or null; no conversion to
                    // int happens here.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(SALETYPE$14);
                }
                return target;
            }
        }
        
        /**
         * True if has "type" attribute
         */
        public boolean isSetSaleType()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Looks for the stored type attribute only; a declared default never makes this
                // true.
                return get_store().find_attribute_user(SALETYPE$14) != null;
            }
        }
        
        /**
         * Sets the "type" attribute
         */
        public void setSaleType(int type)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(SALETYPE$14);
                if (target == null)
                {
                    // Creates the type attribute when missing, so setIntValue below always has a
                    // node to write into.
                    target = (SimpleValue)get_store().add_attribute_user(SALETYPE$14);
                }
                target.setIntValue(type);
            }
        }
        
        /**
         * Sets (as xml) the "type" attribute
         */
        public void xsetSaleType(org.apache.xmlbeans.XmlInt type)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(SALETYPE$14);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(SALETYPE$14);
                }
                // Same find-or-create as setSaleType, with the value taken from an XmlInt.
                target.set(type);
            }
        }
        
        /**
         * Unsets the "type" attribute
         */
        public void unsetSaleType()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Drops the type attribute; getSaleType then falls back to the default or 0.
                get_store().remove_attribute(SALETYPE$14);
            }
        }
        
        /**
         * Gets the "saleStatus" attribute
         */
        public int getSaleStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(SALESTATUS$16);
                if (target == null)
                {
                    // Missing saleStatus: the default declared for the View type is tried next.
                    target = (SimpleValue)get_default_attribute_value(SALESTATUS$16);
                }
                if (target == null)
                {
                    // Neither present nor defaulted gives 0; a caller treating 0 as a real status
                    // should also check isSetSaleStatus.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "saleStatus" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetSaleStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(SALESTATUS$16);
                if (target == null)
                {
                    // The default fallback applies here too, so the XmlInt may describe a value
                    // that is not written in the document.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(SALESTATUS$16);
                }
                return target;
            }
        }
        
        /**
         * True if has "saleStatus" attribute
         */
        public boolean isSetSaleStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Only a stored saleStatus makes this true.
                return get_store().find_attribute_user(SALESTATUS$16) != null;
            }
        }
        
        /**
         * Sets the "saleStatus" attribute
         */
        public void setSaleStatus(int saleStatus)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(SALESTATUS$16);
                if (target == null)
                {
                    // The attribute is added only when absent; setting saleStatus to 1 and then to
                    // 2 leaves one attribute holding 2.
                    target = (SimpleValue)get_store().add_attribute_user(SALESTATUS$16);
                }
                target.setIntValue(saleStatus);
            }
        }
        
        /**
         * Sets (as xml) the "saleStatus" attribute
         */
        public void xsetSaleStatus(org.apache.xmlbeans.XmlInt saleStatus)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(SALESTATUS$16);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(SALESTATUS$16);
                }
                // XmlInt variant of setSaleStatus; the stored attribute ends up with the
                // argument's value.
                target.set(saleStatus);
            }
        }
        
        /**
         * Unsets the "saleStatus" attribute
         */
        public void unsetSaleStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Afterwards isSetSaleStatus returns false and getSaleStatus falls back to the
                // default or 0.
                get_store().remove_attribute(SALESTATUS$16);
            }
        }
        
        /**
         * Gets the "trackSaleStatus" attribute
         */
        public int getTrackSaleStatus()
        {
            // Lookup chain is stored trackSaleStatus, then schema default, then 0; both lookups
            // run under the same lock and so see one consistent document.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TRACKSALESTATUS$18);
                if (target == null)
                {
                    target = (SimpleValue)get_default_attribute_value(TRACKSALESTATUS$18);
                }
                if (target == null)
                {
                    return 0;
                }
                // The conversion to int runs only after a node was found, stored or default.
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "trackSaleStatus" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetTrackSaleStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(TRACKSALESTATUS$18);
                if (target == null)
                {
                    // Null is possible here when both lookups fail, unlike getTrackSaleStatus,
                    // which maps that case to 0.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(TRACKSALESTATUS$18);
                }
                return target;
            }
        }
        
        /**
         * True if has "trackSaleStatus" attribute
         */
        public boolean isSetTrackSaleStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Tests the stored node only; getTrackSaleStatus may still return a default while
                // this is false.
                return get_store().find_attribute_user(TRACKSALESTATUS$18) != null;
            }
        }
        
        /**
         * Sets the "trackSaleStatus" attribute
         */
        public void setTrackSaleStatus(int trackSaleStatus)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TRACKSALESTATUS$18);
                if (target == null)
                {
                    // Find-or-create keeps a single trackSaleStatus attribute on this View.
                    target = (SimpleValue)get_store().add_attribute_user(TRACKSALESTATUS$18);
                }
                target.setIntValue(trackSaleStatus);
            }
        }
        
        /**
         * Sets (as xml) the "trackSaleStatus" attribute
         */
        public void xsetTrackSaleStatus(org.apache.xmlbeans.XmlInt trackSaleStatus)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(TRACKSALESTATUS$18);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(TRACKSALESTATUS$18);
                }
                // Writes the XmlInt argument's value into the trackSaleStatus attribute, creating
                // it first when absent.
                target.set(trackSaleStatus);
            }
        }
        
        /**
         * Unsets the "trackSaleStatus" attribute
         */
        public void unsetTrackSaleStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Unsetting returns trackSaleStatus to default-or-zero reporting in the getters.
                get_store().remove_attribute(TRACKSALESTATUS$18);
            }
        }
        
        /**
         * Gets the "prodStatus" attribute
         */
        public int getProdStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(PRODSTATUS$20);
                if (target == null)
                {
                    // A declared default wins over the hard-coded 0 below.
                    target = (SimpleValue)get_default_attribute_value(PRODSTATUS$20);
                }
                if (target == null)
                {
                    // Last resort for the primitive return type when prodStatus is neither stored
                    // nor defaulted.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "prodStatus" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetProdStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(PRODSTATUS$20);
                if (target == null)
                {
                    // Returns either the stored node or the default object; callers who must know
                    // which one use isSetProdStatus.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(PRODSTATUS$20);
                }
                return target;
            }
        }
        
        /**
         * True if has "prodStatus" attribute
         */
        public boolean isSetProdStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only presence check; defaults are not consulted.
                return get_store().find_attribute_user(PRODSTATUS$20) != null;
            }
        }
        
        /**
         * Sets the "prodStatus" attribute
         */
        public void setProdStatus(int prodStatus)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(PRODSTATUS$20);
                if (target == null)
                {
                    target = (SimpleValue)get_store().add_attribute_user(PRODSTATUS$20);
                }
                // Writes prodStatus as an int; setProdStatus(2) leaves the attribute holding 2.
                target.setIntValue(prodStatus);
            }
        }
        
        /**
         * Sets (as xml) the "prodStatus" attribute
         */
        public void xsetProdStatus(org.apache.xmlbeans.XmlInt prodStatus)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(PRODSTATUS$20);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(PRODSTATUS$20);
                }
                // Same as setProdStatus but the value comes from an XmlInt.
                target.set(prodStatus);
            }
        }
        
        /**
         * Unsets the "prodStatus" attribute
         */
        public void unsetProdStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the stored prodStatus only; a declared default stays visible through the
                // getters.
                get_store().remove_attribute(PRODSTATUS$20);
            }
        }
        
        /**
         * Gets the "networkStatus" attribute
         */
        public int getNetworkStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // First looks for networkStatus written on this View.
                target = (SimpleValue)get_store().find_attribute_user(NETWORKSTATUS$22);
                if (target == null)
                {
                    // Then tries the default declared for networkStatus, if the View type has one.
                    target = (SimpleValue)get_default_attribute_value(NETWORKSTATUS$22);
                }
                if (target == null)
                {
                    // Neither found gives 0, the same as a stored 0; isSetNetworkStatus separates
                    // the two cases.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "networkStatus" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetNetworkStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(NETWORKSTATUS$22);
                if (target == null)
                {
                    // Default-aware XmlInt accessor; null only when the attribute is missing and
                    // no default is declared.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(NETWORKSTATUS$22);
                }
                return target;
            }
        }
        
        /**
         * True if has "networkStatus" attribute
         */
        public boolean isSetNetworkStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Presence check on the stored networkStatus alone.
                return get_store().find_attribute_user(NETWORKSTATUS$22) != null;
            }
        }
        
        /**
         * Sets the "networkStatus" attribute
         */
        public void setNetworkStatus(int networkStatus)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(NETWORKSTATUS$22);
                if (target == null)
                {
                    // Adds the attribute on first use; afterwards the found node is reused.
                    target = (SimpleValue)get_store().add_attribute_user(NETWORKSTATUS$22);
                }
                target.setIntValue(networkStatus);
            }
        }
        
        /**
         * Sets (as xml) the "networkStatus" attribute
         */
        public void xsetNetworkStatus(org.apache.xmlbeans.XmlInt networkStatus)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(NETWORKSTATUS$22);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(NETWORKSTATUS$22);
                }
                // Sets networkStatus from an XmlInt through the same find-or-create step.
                target.set(networkStatus);
            }
        }
        
        /**
         * Unsets the "networkStatus" attribute
         */
        public void unsetNetworkStatus()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal the getters report the default or 0 for networkStatus.
                get_store().remove_attribute(NETWORKSTATUS$22);
            }
        }
        
        /**
         * Gets the "orderKey" attribute
         */
        public java.lang.String getOrderKey()
        {
            // Unlike most getters in this class, this one has no default fallback: only the stored
            // orderKey is read.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(ORDERKEY$24);
                if (target == null)
                {
                    // An absent orderKey gives null here, whatever the schema may declare.
                    return null;
                }
                // Returns the attribute's text as a String.
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "orderKey" attribute
         */
        public org.apache.xmlbeans.XmlString xgetOrderKey()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(ORDERKEY$24);
                // The stored XmlString or null; no default object is ever returned for orderKey.
                return target;
            }
        }
        
        /**
         * True if has "orderKey" attribute
         */
        public boolean isSetOrderKey()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // For orderKey, false here means both getters return null, since neither consults
                // defaults.
                return get_store().find_attribute_user(ORDERKEY$24) != null;
            }
        }
        
        /**
         * Sets the "orderKey" attribute
         */
        public void setOrderKey(java.lang.String orderKey)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(ORDERKEY$24);
                if (target == null)
                {
                    // Creates orderKey when missing so the string write below has a target node.
                    target = (SimpleValue)get_store().add_attribute_user(ORDERKEY$24);
                }
                target.setStringValue(orderKey);
            }
        }
        
        /**
         * Sets (as xml) the "orderKey" attribute
         */
        public void xsetOrderKey(org.apache.xmlbeans.XmlString orderKey)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(ORDERKEY$24);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(ORDERKEY$24);
                }
                // Sets orderKey from an XmlString, creating the attribute first when needed.
                target.set(orderKey);
            }
        }
        
        /**
         * Unsets the "orderKey" attribute
         */
        public void unsetOrderKey()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal both getters return null for orderKey.
                get_store().remove_attribute(ORDERKEY$24);
            }
        }
        
        /**
         * Gets the "major" attribute
         */
        public int getMajor()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads major from this View first.
                target = (SimpleValue)get_store().find_attribute_user(MAJOR$26);
                if (target == null)
                {
                    // Missing major falls back to the declared default, if any.
                    target = (SimpleValue)get_default_attribute_value(MAJOR$26);
                }
                if (target == null)
                {
                    // With nothing stored and no default, the int result is 0.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "major" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetMajor()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(MAJOR$26);
                if (target == null)
                {
                    // XmlInt for major, stored or default; null when neither exists.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(MAJOR$26);
                }
                return target;
            }
        }
        
        /**
         * True if has "major" attribute
         */
        public boolean isSetMajor()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when major is written on this element.
                return get_store().find_attribute_user(MAJOR$26) != null;
            }
        }
        
        /**
         * Sets the "major" attribute
         */
        public void setMajor(int major)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(MAJOR$26);
                if (target == null)
                {
                    // Create-on-first-set: a View holds at most one major attribute.
                    target = (SimpleValue)get_store().add_attribute_user(MAJOR$26);
                }
                target.setIntValue(major);
            }
        }
        
        /**
         * Sets (as xml) the "major" attribute
         */
        public void xsetMajor(org.apache.xmlbeans.XmlInt major)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(MAJOR$26);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(MAJOR$26);
                }
                // Sets major from an XmlInt through find-or-create.
                target.set(major);
            }
        }
        
        /**
         * Unsets the "major" attribute
         */
        public void unsetMajor()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes major; getMajor then reports the default or 0.
                get_store().remove_attribute(MAJOR$26);
            }
        }
        
        /**
         * Gets the "minor" attribute
         */
        public int getMinor()
        {
            // minor follows the same lookup as major; the two are read independently, so one can
            // be stored while the other reports a default or 0.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(MINOR$28);
                if (target == null)
                {
                    // A declared minor default is used before falling back to 0.
                    target = (SimpleValue)get_default_attribute_value(MINOR$28);
                }
                if (target == null)
                {
                    // 0 is returned both for an absent minor and for a stored 0.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "minor" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetMinor()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(MINOR$28);
                if (target == null)
                {
                    // Returns the stored XmlInt, the default XmlInt, or null.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(MINOR$28);
                }
                return target;
            }
        }
        
        /**
         * True if has "minor" attribute
         */
        public boolean isSetMinor()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only check, independent of any minor default.
                return get_store().find_attribute_user(MINOR$28) != null;
            }
        }
        
        /**
         * Sets the "minor" attribute
         */
        public void setMinor(int minor)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(MINOR$28);
                if (target == null)
                {
                    // Adds minor only when the find came back empty.
                    target = (SimpleValue)get_store().add_attribute_user(MINOR$28);
                }
                target.setIntValue(minor);
            }
        }
        
        /**
         * Sets (as xml) the "minor" attribute
         */
        public void xsetMinor(org.apache.xmlbeans.XmlInt minor)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(MINOR$28);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(MINOR$28);
                }
                // XmlInt form of setMinor, same find-or-create sequence.
                target.set(minor);
            }
        }
        
        /**
         * Unsets the "minor" attribute
         */
        public void unsetMinor()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removing minor leaves major untouched.
                get_store().remove_attribute(MINOR$28);
            }
        }
        
        /**
         * Gets the "tandem" attribute
         */
        public long getTandem()
        {
            // The only long-valued attribute here, so it reads through getLongValue and an XmlLong
            // view instead of the int forms.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TANDEM$30);
                if (target == null)
                {
                    target = (SimpleValue)get_default_attribute_value(TANDEM$30);
                }
                if (target == null)
                {
                    // 0L when neither a stored tandem nor a declared default exists.
                    return 0L;
                }
                // Read as a long, so a stored value such as 5000000000, beyond Integer.MAX_VALUE,
                // comes back intact.
                return target.getLongValue();
            }
        }
        
        /**
         * Gets (as xml) the "tandem" attribute
         */
        public org.apache.xmlbeans.XmlLong xgetTandem()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlLong target = null;
                target = (org.apache.xmlbeans.XmlLong)get_store().find_attribute_user(TANDEM$30);
                if (target == null)
                {
                    // XmlLong for tandem, stored or default; null when both are missing.
                    target = (org.apache.xmlbeans.XmlLong)get_default_attribute_value(TANDEM$30);
                }
                return target;
            }
        }
        
        /**
         * True if has "tandem" attribute
         */
        public boolean isSetTandem()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when tandem is written on this View.
                return get_store().find_attribute_user(TANDEM$30) != null;
            }
        }
        
        /**
         * Sets the "tandem" attribute
         */
        public void setTandem(long tandem)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TANDEM$30);
                if (target == null)
                {
                    target = (SimpleValue)get_store().add_attribute_user(TANDEM$30);
                }
                // setLongValue writes the full 64-bit value into the found or created attribute.
                target.setLongValue(tandem);
            }
        }
        
        /**
         * Sets (as xml) the "tandem" attribute
         */
        public void xsetTandem(org.apache.xmlbeans.XmlLong tandem)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlLong target = null;
                target = (org.apache.xmlbeans.XmlLong)get_store().find_attribute_user(TANDEM$30);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlLong)get_store().add_attribute_user(TANDEM$30);
                }
                // Sets tandem from an XmlLong, creating the attribute first if needed.
                target.set(tandem);
            }
        }
        
        /**
         * Unsets the "tandem" attribute
         */
        public void unsetTandem()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getTandem reports the default or 0L.
                get_store().remove_attribute(TANDEM$30);
            }
        }
        
        /**
         * Gets the "pod" attribute
         */
        public int getPod()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Looks up pod on this View before trying any default.
                target = (SimpleValue)get_store().find_attribute_user(POD$32);
                if (target == null)
                {
                    // Missing pod falls back to the default declared for the View type.
                    target = (SimpleValue)get_default_attribute_value(POD$32);
                }
                if (target == null)
                {
                    // 0 when pod is neither stored nor defaulted.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "pod" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetPod()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(POD$32);
                if (target == null)
                {
                    // Default-aware XmlInt for pod; null only when both lookups fail.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(POD$32);
                }
                return target;
            }
        }
        
        /**
         * True if has "pod" attribute
         */
        public boolean isSetPod()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Reports only whether pod itself is stored.
                return get_store().find_attribute_user(POD$32) != null;
            }
        }
        
        /**
         * Sets the "pod" attribute
         */
        public void setPod(int pod)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(POD$32);
                if (target == null)
                {
                    // First set of pod creates the attribute; later ones reuse it.
                    target = (SimpleValue)get_store().add_attribute_user(POD$32);
                }
                target.setIntValue(pod);
            }
        }
        
        /**
         * Sets (as xml) the "pod" attribute
         */
        public void xsetPod(org.apache.xmlbeans.XmlInt pod)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(POD$32);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(POD$32);
                }
                // Sets pod from an XmlInt through the usual find-or-create.
                target.set(pod);
            }
        }
        
        /**
         * Unsets the "pod" attribute
         */
        public void unsetPod()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes pod; getters then fall back to default or 0.
                get_store().remove_attribute(POD$32);
            }
        }
        
        /**
         * Gets the "operatorId" attribute
         */
        public java.lang.String getOperatorId()
        {
            // Unlike operatorName below, operatorId consults the default before returning null.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(OPERATORID$34);
                if (target == null)
                {
                    // An absent operatorId can still yield a declared default string.
                    target = (SimpleValue)get_default_attribute_value(OPERATORID$34);
                }
                if (target == null)
                {
                    // null when operatorId is neither stored nor defaulted.
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "operatorId" attribute
         */
        public org.apache.xmlbeans.XmlString xgetOperatorId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(OPERATORID$34);
                if (target == null)
                {
                    // Returns the stored XmlString or the default one; null when neither exists.
                    target = (org.apache.xmlbeans.XmlString)get_default_attribute_value(OPERATORID$34);
                }
                return target;
            }
        }
        
        /**
         * True if has "operatorId" attribute
         */
        public boolean isSetOperatorId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when operatorId is written on this View; a default alone does not
                // count.
                return get_store().find_attribute_user(OPERATORID$34) != null;
            }
        }
        
        /**
         * Sets the "operatorId" attribute
         */
        public void setOperatorId(java.lang.String operatorId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(OPERATORID$34);
                if (target == null)
                {
                    // Creates operatorId when missing so setStringValue below has a node.
                    target = (SimpleValue)get_store().add_attribute_user(OPERATORID$34);
                }
                target.setStringValue(operatorId);
            }
        }
        
        /**
         * Sets (as xml) the "operatorId" attribute
         */
        public void xsetOperatorId(org.apache.xmlbeans.XmlString operatorId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(OPERATORID$34);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(OPERATORID$34);
                }
                // Sets operatorId from an XmlString, creating the attribute first when needed.
                target.set(operatorId);
            }
        }
        
        /**
         * Unsets the "operatorId" attribute
         */
        public void unsetOperatorId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getOperatorId returns the default string or null.
                get_store().remove_attribute(OPERATORID$34);
            }
        }
        
        /**
         * Gets the "operatorName" attribute
         */
        public java.lang.String getOperatorName()
        {
            // No default lookup for operatorName: only the stored attribute can produce a value.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(OPERATORNAME$36);
                if (target == null)
                {
                    // Absent operatorName always yields null.
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "operatorName" attribute
         */
        public org.apache.xmlbeans.XmlString xgetOperatorName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(OPERATORNAME$36);
                // The stored XmlString, or null; never a default object.
                return target;
            }
        }
        
        /**
         * True if has "operatorName" attribute
         */
        public boolean isSetOperatorName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // For operatorName this and the getters agree: false here means both getters
                // return null.
                return get_store().find_attribute_user(OPERATORNAME$36) != null;
            }
        }
        
        /**
         * Sets the "operatorName" attribute
         */
        public void setOperatorName(java.lang.String operatorName)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(OPERATORNAME$36);
                if (target == null)
                {
                    // Adds operatorName on first set only.
                    target = (SimpleValue)get_store().add_attribute_user(OPERATORNAME$36);
                }
                target.setStringValue(operatorName);
            }
        }
        
        /**
         * Sets (as xml) the "operatorName" attribute
         */
        public void xsetOperatorName(org.apache.xmlbeans.XmlString operatorName)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(OPERATORNAME$36);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(OPERATORNAME$36);
                }
                // Sets operatorName from an XmlString through find-or-create.
                target.set(operatorName);
            }
        }
        
        /**
         * Unsets the "operatorName" attribute
         */
        public void unsetOperatorName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes operatorName; both getters then return null.
                get_store().remove_attribute(OPERATORNAME$36);
            }
        }
        
        /**
         * Gets the "saleDate" attribute
         */
        public int getSaleDate()
        {
            // saleDate is held as an int; the getter does no date handling and returns the stored
            // number, the default, or 0.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(SALEDATE$38);
                if (target == null)
                {
                    // Falls back to a declared saleDate default when the attribute is absent.
                    target = (SimpleValue)get_default_attribute_value(SALEDATE$38);
                }
                if (target == null)
                {
                    // 0 when neither a stored saleDate nor a default exists.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "saleDate" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetSaleDate()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(SALEDATE$38);
                if (target == null)
                {
                    // XmlInt view of saleDate, stored or default; null when neither.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(SALEDATE$38);
                }
                return target;
            }
        }
        
        /**
         * True if has "saleDate" attribute
         */
        public boolean isSetSaleDate()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only presence test for saleDate.
                return get_store().find_attribute_user(SALEDATE$38) != null;
            }
        }
        
        /**
         * Sets the "saleDate" attribute
         */
        public void setSaleDate(int saleDate)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(SALEDATE$38);
                if (target == null)
                {
                    // Creates saleDate on first set; repeated sets overwrite the same node.
                    target = (SimpleValue)get_store().add_attribute_user(SALEDATE$38);
                }
                target.setIntValue(saleDate);
            }
        }
        
        /**
         * Sets (as xml) the "saleDate" attribute
         */
        public void xsetSaleDate(org.apache.xmlbeans.XmlInt saleDate)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(SALEDATE$38);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(SALEDATE$38);
                }
                // Sets saleDate from an XmlInt, same find-or-create path.
                target.set(saleDate);
            }
        }
        
        /**
         * Unsets the "saleDate" attribute
         */
        public void unsetSaleDate()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getSaleDate reports the default or 0.
                get_store().remove_attribute(SALEDATE$38);
            }
        }
        
        /**
         * Gets the "saleTime" attribute
         */
        public int getSaleTime()
        {
            // saleTime is likewise a plain int, read with the same stored-then-default-then-0
            // order as saleDate.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(SALETIME$40);
                if (target == null)
                {
                    // A declared saleTime default is used when the document omits the attribute.
                    target = (SimpleValue)get_default_attribute_value(SALETIME$40);
                }
                if (target == null)
                {
                    // 0 when saleTime is missing and undefaulted.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "saleTime" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetSaleTime()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(SALETIME$40);
                if (target == null)
                {
                    // Returns the default XmlInt when saleTime is absent, so non-null does not
                    // imply stored.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(SALETIME$40);
                }
                return target;
            }
        }
        
        /**
         * True if has "saleTime" attribute
         */
        public boolean isSetSaleTime()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when saleTime is written on this element.
                return get_store().find_attribute_user(SALETIME$40) != null;
            }
        }
        
        /**
         * Sets the "saleTime" attribute
         */
        public void setSaleTime(int saleTime)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(SALETIME$40);
                if (target == null)
                {
                    // Adds saleTime only when the find returned null.
                    target = (SimpleValue)get_store().add_attribute_user(SALETIME$40);
                }
                target.setIntValue(saleTime);
            }
        }
        
        /**
         * Sets (as xml) the "saleTime" attribute
         */
        public void xsetSaleTime(org.apache.xmlbeans.XmlInt saleTime)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(SALETIME$40);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(SALETIME$40);
                }
                // Sets saleTime from an XmlInt through find-or-create.
                target.set(saleTime);
            }
        }
        
        /**
         * Unsets the "saleTime" attribute
         */
        public void unsetSaleTime()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes saleTime; the getters then fall back.
                get_store().remove_attribute(SALETIME$40);
            }
        }
        
        /**
         * Gets the "productionSide" attribute
         */
        public java.lang.String getProductionSide()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Only the stored productionSide is read; no default lookup happens for this
                // attribute.
                target = (SimpleValue)get_store().find_attribute_user(PRODUCTIONSIDE$42);
                if (target == null)
                {
                    // Absent productionSide gives null.
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "productionSide" attribute
         */
        public org.apache.xmlbeans.XmlString xgetProductionSide()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(PRODUCTIONSIDE$42);
                // Stored XmlString or null for productionSide.
                return target;
            }
        }
        
        /**
         * True if has "productionSide" attribute
         */
        public boolean isSetProductionSide()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Agrees with the getters: false means both return null.
                return get_store().find_attribute_user(PRODUCTIONSIDE$42) != null;
            }
        }
        
        /**
         * Sets the "productionSide" attribute
         */
        public void setProductionSide(java.lang.String productionSide)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(PRODUCTIONSIDE$42);
                if (target == null)
                {
                    // Creates productionSide on first set.
                    target = (SimpleValue)get_store().add_attribute_user(PRODUCTIONSIDE$42);
                }
                target.setStringValue(productionSide);
            }
        }
        
        /**
         * Sets (as xml) the "productionSide" attribute
         */
        public void xsetProductionSide(org.apache.xmlbeans.XmlString productionSide)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(PRODUCTIONSIDE$42);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(PRODUCTIONSIDE$42);
                }
                // Sets productionSide from an XmlString, creating the attribute when missing.
                target.set(productionSide);
            }
        }
        
        /**
         * Unsets the "productionSide" attribute
         */
        public void unsetProductionSide()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes productionSide; both getters then return null.
                get_store().remove_attribute(PRODUCTIONSIDE$42);
            }
        }
        
        /**
         * Gets the "header" attribute
         */
        public java.lang.String getHeader()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Only the stored header attribute is read; no default lookup for it.
                target = (SimpleValue)get_store().find_attribute_user(HEADER$44);
                if (target == null)
                {
                    // Absent header gives null.
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "header" attribute
         */
        public org.apache.xmlbeans.XmlString xgetHeader()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(HEADER$44);
                // Stored XmlString or null for header.
                return target;
            }
        }
        
        /**
         * True if has "header" attribute
         */
        public boolean isSetHeader()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // False means header is absent and both getters return null.
                return get_store().find_attribute_user(HEADER$44) != null;
            }
        }
        
        /**
         * Sets the "header" attribute
         */
        public void setHeader(java.lang.String header)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(HEADER$44);
                if (target == null)
                {
                    // Creates header on first set so the string write has a node.
                    target = (SimpleValue)get_store().add_attribute_user(HEADER$44);
                }
                target.setStringValue(header);
            }
        }
        
        /**
         * Sets (as xml) the "header" attribute
         */
        public void xsetHeader(org.apache.xmlbeans.XmlString header)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(HEADER$44);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(HEADER$44);
                }
                // Sets header from an XmlString through find-or-create.
                target.set(header);
            }
        }
        
        /**
         * Unsets the "header" attribute
         */
        public void unsetHeader()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes header from this View.
                get_store().remove_attribute(HEADER$44);
            }
        }
        
        /**
         * Gets the "isWaiting" attribute
         */
        public int getIsWaiting()
        {
            // isWaiting is typed int, not boolean, so any int value can be stored and read back.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(ISWAITING$46);
                if (target == null)
                {
                    // A declared isWaiting default is used when the attribute is missing.
                    target = (SimpleValue)get_default_attribute_value(ISWAITING$46);
                }
                if (target == null)
                {
                    // 0 when isWaiting is neither stored nor defaulted.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "isWaiting" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetIsWaiting()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(ISWAITING$46);
                if (target == null)
                {
                    // Default-aware XmlInt for isWaiting; null only when both lookups fail.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(ISWAITING$46);
                }
                return target;
            }
        }
        
        /**
         * True if has "isWaiting" attribute
         */
        public boolean isSetIsWaiting()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only check for isWaiting.
                return get_store().find_attribute_user(ISWAITING$46) != null;
            }
        }
        
        /**
         * Sets the "isWaiting" attribute
         */
        public void setIsWaiting(int isWaiting)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(ISWAITING$46);
                if (target == null)
                {
                    // Adds isWaiting only when absent.
                    target = (SimpleValue)get_store().add_attribute_user(ISWAITING$46);
                }
                target.setIntValue(isWaiting);
            }
        }
        
        /**
         * Sets (as xml) the "isWaiting" attribute
         */
        public void xsetIsWaiting(org.apache.xmlbeans.XmlInt isWaiting)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(ISWAITING$46);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(ISWAITING$46);
                }
                // Sets isWaiting from an XmlInt through find-or-create.
                target.set(isWaiting);
            }
        }
        
        /**
         * Unsets the "isWaiting" attribute
         */
        public void unsetIsWaiting()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getIsWaiting reports the default or 0.
                get_store().remove_attribute(ISWAITING$46);
            }
        }
        
        /**
         * Gets the "forceKVSDisplay" attribute
         */
        public int getForceKVSDisplay()
        {
            // forceKVSDisplay is an int attribute read in the order stored, then default, then 0.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FORCEKVSDISPLAY$48);
                if (target == null)
                {
                    // Falls back to a declared forceKVSDisplay default.
                    target = (SimpleValue)get_default_attribute_value(FORCEKVSDISPLAY$48);
                }
                if (target == null)
                {
                    // 0 when nothing is stored or declared.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "forceKVSDisplay" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetForceKVSDisplay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(FORCEKVSDISPLAY$48);
                if (target == null)
                {
                    // Returns the default XmlInt when the attribute is absent, so the result may
                    // not be part of the document.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(FORCEKVSDISPLAY$48);
                }
                return target;
            }
        }
        
        /**
         * True if has "forceKVSDisplay" attribute
         */
        public boolean isSetForceKVSDisplay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when forceKVSDisplay is stored on this View.
                return get_store().find_attribute_user(FORCEKVSDISPLAY$48) != null;
            }
        }
        
        /**
         * Sets the "forceKVSDisplay" attribute
         */
        public void setForceKVSDisplay(int forceKVSDisplay)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FORCEKVSDISPLAY$48);
                if (target == null)
                {
                    // Creates forceKVSDisplay on first set.
                    target = (SimpleValue)get_store().add_attribute_user(FORCEKVSDISPLAY$48);
                }
                target.setIntValue(forceKVSDisplay);
            }
        }
        
        /**
         * Sets (as xml) the "forceKVSDisplay" attribute
         */
        public void xsetForceKVSDisplay(org.apache.xmlbeans.XmlInt forceKVSDisplay)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(FORCEKVSDISPLAY$48);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(FORCEKVSDISPLAY$48);
                }
                // XmlInt variant of setForceKVSDisplay.
                target.set(forceKVSDisplay);
            }
        }
        
        /**
         * Unsets the "forceKVSDisplay" attribute
         */
        public void unsetForceKVSDisplay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes forceKVSDisplay; getters then fall back.
                get_store().remove_attribute(FORCEKVSDISPLAY$48);
            }
        }
        
        /**
         * Gets the "vmChildrenMultiplied" attribute
         */
        public boolean getVmChildrenMultiplied()
        {
            // The only boolean attribute here; it reads through getBooleanValue and an XmlBoolean
            // view.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(VMCHILDRENMULTIPLIED$50);
                if (target == null)
                {
                    // A declared default for vmChildrenMultiplied is used when the attribute is
                    // absent.
                    target = (SimpleValue)get_default_attribute_value(VMCHILDRENMULTIPLIED$50);
                }
                if (target == null)
                {
                    // false when neither stored nor defaulted, the same as a stored false;
                    // isSetVmChildrenMultiplied separates the two.
                    return false;
                }
                // xs:boolean accepts true, false, 1 and 0, so vmChildrenMultiplied="1" reads as
                // true here.
                return target.getBooleanValue();
            }
        }
        
        /**
         * Gets (as xml) the "vmChildrenMultiplied" attribute
         */
        public org.apache.xmlbeans.XmlBoolean xgetVmChildrenMultiplied()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlBoolean target = null;
                target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(VMCHILDRENMULTIPLIED$50);
                if (target == null)
                {
                    // XmlBoolean, stored or default; null when neither exists.
                    target = (org.apache.xmlbeans.XmlBoolean)get_default_attribute_value(VMCHILDRENMULTIPLIED$50);
                }
                return target;
            }
        }
        
        /**
         * True if has "vmChildrenMultiplied" attribute
         */
        public boolean isSetVmChildrenMultiplied()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only check; defaults do not count.
                return get_store().find_attribute_user(VMCHILDRENMULTIPLIED$50) != null;
            }
        }
        
        /**
         * Sets the "vmChildrenMultiplied" attribute
         */
        public void setVmChildrenMultiplied(boolean vmChildrenMultiplied)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(VMCHILDRENMULTIPLIED$50);
                if (target == null)
                {
                    target = (SimpleValue)get_store().add_attribute_user(VMCHILDRENMULTIPLIED$50);
                }
                // Writes the boolean into the found or newly created attribute.
                target.setBooleanValue(vmChildrenMultiplied);
            }
        }
        
        /**
         * Sets (as xml) the "vmChildrenMultiplied" attribute
         */
        public void xsetVmChildrenMultiplied(org.apache.xmlbeans.XmlBoolean vmChildrenMultiplied)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlBoolean target = null;
                target = (org.apache.xmlbeans.XmlBoolean)get_store().find_attribute_user(VMCHILDRENMULTIPLIED$50);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlBoolean)get_store().add_attribute_user(VMCHILDRENMULTIPLIED$50);
                }
                // Sets vmChildrenMultiplied from an XmlBoolean through find-or-create.
                target.set(vmChildrenMultiplied);
            }
        }
        
        /**
         * Unsets the "vmChildrenMultiplied" attribute
         */
        public void unsetVmChildrenMultiplied()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getVmChildrenMultiplied returns the default or false.
                get_store().remove_attribute(VMCHILDRENMULTIPLIED$50);
            }
        }
        
        /**
         * Gets the "discountAmount" attribute
         */
        public java.math.BigDecimal getDiscountAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads discountAmount stored on this View first.
                target = (SimpleValue)get_store().find_attribute_user(DISCOUNTAMOUNT$52);
                if (target == null)
                {
                    // Falls back to a declared discountAmount default.
                    target = (SimpleValue)get_default_attribute_value(DISCOUNTAMOUNT$52);
                }
                if (target == null)
                {
                    // null when neither exists, so callers must null-check before arithmetic.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "discountAmount" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetDiscountAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(DISCOUNTAMOUNT$52);
                if (target == null)
                {
                    // May return the default XmlDecimal when discountAmount is not stored.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(DISCOUNTAMOUNT$52);
                }
                return target;
            }
        }
        
        /**
         * True if has "discountAmount" attribute
         */
        public boolean isSetDiscountAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only for a stored discountAmount.
                return get_store().find_attribute_user(DISCOUNTAMOUNT$52) != null;
            }
        }
        
        /**
         * Sets the "discountAmount" attribute
         */
        public void setDiscountAmount(java.math.BigDecimal discountAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(DISCOUNTAMOUNT$52);
                if (target == null)
                {
                    // Creates discountAmount on first set; later sets overwrite it.
                    target = (SimpleValue)get_store().add_attribute_user(DISCOUNTAMOUNT$52);
                }
                target.setBigDecimalValue(discountAmount);
            }
        }
        
        /**
         * Sets (as xml) the "discountAmount" attribute
         */
        public void xsetDiscountAmount(org.apache.xmlbeans.XmlDecimal discountAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(DISCOUNTAMOUNT$52);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(DISCOUNTAMOUNT$52);
                }
                // Sets discountAmount from an XmlDecimal, same find-or-create step.
                target.set(discountAmount);
            }
        }
        
        /**
         * Unsets the "discountAmount" attribute
         */
        public void unsetDiscountAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal the getters report the default or null.
                get_store().remove_attribute(DISCOUNTAMOUNT$52);
            }
        }
        
        /**
         * Gets the "discountId" attribute
         */
        public int getDiscountId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Looks for a stored discountId first.
                target = (SimpleValue)get_store().find_attribute_user(DISCOUNTID$54);
                if (target == null)
                {
                    // Falls back to a declared discountId default.
                    target = (SimpleValue)get_default_attribute_value(DISCOUNTID$54);
                }
                if (target == null)
                {
                    // 0 when neither exists; 0 is also what a stored zero returns, so use
                    // isSetDiscountId to tell them apart.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "discountId" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetDiscountId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(DISCOUNTID$54);
                if (target == null)
                {
                    // XmlInt for discountId, stored or default; null when both are missing.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(DISCOUNTID$54);
                }
                return target;
            }
        }
        
        /**
         * True if has "discountId" attribute
         */
        public boolean isSetDiscountId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only presence check for discountId.
                return get_store().find_attribute_user(DISCOUNTID$54) != null;
            }
        }
        
        /**
         * Sets the "discountId" attribute
         */
        public void setDiscountId(int discountId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(DISCOUNTID$54);
                if (target == null)
                {
                    // Adds discountId only when absent.
                    target = (SimpleValue)get_store().add_attribute_user(DISCOUNTID$54);
                }
                target.setIntValue(discountId);
            }
        }
        
        /**
         * Sets (as xml) the "discountId" attribute
         */
        public void xsetDiscountId(org.apache.xmlbeans.XmlInt discountId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(DISCOUNTID$54);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(DISCOUNTID$54);
                }
                // Sets discountId from an XmlInt through find-or-create.
                target.set(discountId);
            }
        }
        
        /**
         * Unsets the "discountId" attribute
         */
        public void unsetDiscountId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes discountId; the getters then fall back.
                get_store().remove_attribute(DISCOUNTID$54);
            }
        }
        
        /**
         * Gets the "redsQtyBT" attribute
         */
        public int getRedsQtyBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads redsQtyBT from this View first.
                target = (SimpleValue)get_store().find_attribute_user(REDSQTYBT$56);
                if (target == null)
                {
                    // Falls back to a declared redsQtyBT default.
                    target = (SimpleValue)get_default_attribute_value(REDSQTYBT$56);
                }
                if (target == null)
                {
                    // 0 when redsQtyBT is neither stored nor defaulted.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "redsQtyBT" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetRedsQtyBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(REDSQTYBT$56);
                if (target == null)
                {
                    // XmlInt for redsQtyBT; may be the default object, or null when none.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(REDSQTYBT$56);
                }
                return target;
            }
        }
        
        /**
         * True if has "redsQtyBT" attribute
         */
        public boolean isSetRedsQtyBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when redsQtyBT is written on the element.
                return get_store().find_attribute_user(REDSQTYBT$56) != null;
            }
        }
        
        /**
         * Sets the "redsQtyBT" attribute
         */
        public void setRedsQtyBT(int redsQtyBT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(REDSQTYBT$56);
                if (target == null)
                {
                    // Creates redsQtyBT on first set.
                    target = (SimpleValue)get_store().add_attribute_user(REDSQTYBT$56);
                }
                target.setIntValue(redsQtyBT);
            }
        }
        
        /**
         * Sets (as xml) the "redsQtyBT" attribute
         */
        public void xsetRedsQtyBT(org.apache.xmlbeans.XmlInt redsQtyBT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(REDSQTYBT$56);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(REDSQTYBT$56);
                }
                // XmlInt variant of setRedsQtyBT.
                target.set(redsQtyBT);
            }
        }
        
        /**
         * Unsets the "redsQtyBT" attribute
         */
        public void unsetRedsQtyBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes redsQtyBT; other reds attributes are untouched.
                get_store().remove_attribute(REDSQTYBT$56);
            }
        }
        
        /**
         * Gets the "redsAmtBT" attribute
         */
        public java.math.BigDecimal getRedsAmtBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored redsAmtBT first.
                target = (SimpleValue)get_store().find_attribute_user(REDSAMTBT$58);
                if (target == null)
                {
                    // Uses a declared redsAmtBT default when absent.
                    target = (SimpleValue)get_default_attribute_value(REDSAMTBT$58);
                }
                if (target == null)
                {
                    // null when neither exists; this BigDecimal getter never substitutes zero.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "redsAmtBT" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetRedsAmtBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(REDSAMTBT$58);
                if (target == null)
                {
                    // Stored or default XmlDecimal for redsAmtBT; null when neither.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(REDSAMTBT$58);
                }
                return target;
            }
        }
        
        /**
         * True if has "redsAmtBT" attribute
         */
        public boolean isSetRedsAmtBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only check for redsAmtBT.
                return get_store().find_attribute_user(REDSAMTBT$58) != null;
            }
        }
        
        /**
         * Sets the "redsAmtBT" attribute
         */
        public void setRedsAmtBT(java.math.BigDecimal redsAmtBT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(REDSAMTBT$58);
                if (target == null)
                {
                    // Adds redsAmtBT only when the find came back empty.
                    target = (SimpleValue)get_store().add_attribute_user(REDSAMTBT$58);
                }
                target.setBigDecimalValue(redsAmtBT);
            }
        }
        
        /**
         * Sets (as xml) the "redsAmtBT" attribute
         */
        public void xsetRedsAmtBT(org.apache.xmlbeans.XmlDecimal redsAmtBT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(REDSAMTBT$58);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(REDSAMTBT$58);
                }
                // Sets redsAmtBT from an XmlDecimal.
                target.set(redsAmtBT);
            }
        }
        
        /**
         * Unsets the "redsAmtBT" attribute
         */
        public void unsetRedsAmtBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getRedsAmtBT reports the default or null.
                get_store().remove_attribute(REDSAMTBT$58);
            }
        }
        
        /**
         * Gets the "redsTaxBT" attribute
         */
        public java.math.BigDecimal getRedsTaxBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored redsTaxBT first.
                target = (SimpleValue)get_store().find_attribute_user(REDSTAXBT$60);
                if (target == null)
                {
                    // Falls back to a declared redsTaxBT default.
                    target = (SimpleValue)get_default_attribute_value(REDSTAXBT$60);
                }
                if (target == null)
                {
                    // null when both lookups fail.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "redsTaxBT" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetRedsTaxBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(REDSTAXBT$60);
                if (target == null)
                {
                    // XmlDecimal for redsTaxBT, possibly the default object.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(REDSTAXBT$60);
                }
                return target;
            }
        }
        
        /**
         * True if has "redsTaxBT" attribute
         */
        public boolean isSetRedsTaxBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when redsTaxBT is stored.
                return get_store().find_attribute_user(REDSTAXBT$60) != null;
            }
        }
        
        /**
         * Sets the "redsTaxBT" attribute
         */
        public void setRedsTaxBT(java.math.BigDecimal redsTaxBT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(REDSTAXBT$60);
                if (target == null)
                {
                    // Creates redsTaxBT on first set.
                    target = (SimpleValue)get_store().add_attribute_user(REDSTAXBT$60);
                }
                target.setBigDecimalValue(redsTaxBT);
            }
        }
        
        /**
         * Sets (as xml) the "redsTaxBT" attribute
         */
        public void xsetRedsTaxBT(org.apache.xmlbeans.XmlDecimal redsTaxBT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(REDSTAXBT$60);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(REDSTAXBT$60);
                }
                // Sets redsTaxBT from an XmlDecimal through find-or-create.
                target.set(redsTaxBT);
            }
        }
        
        /**
         * Unsets the "redsTaxBT" attribute
         */
        public void unsetRedsTaxBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes redsTaxBT from this View.
                get_store().remove_attribute(REDSTAXBT$60);
            }
        }
        
        /**
         * Gets the "redsQtyAT" attribute
         */
        public int getRedsQtyAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored redsQtyAT first; it is independent of redsQtyBT.
                target = (SimpleValue)get_store().find_attribute_user(REDSQTYAT$62);
                if (target == null)
                {
                    // Falls back to a declared redsQtyAT default.
                    target = (SimpleValue)get_default_attribute_value(REDSQTYAT$62);
                }
                if (target == null)
                {
                    // 0 when redsQtyAT is neither stored nor defaulted.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "redsQtyAT" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetRedsQtyAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(REDSQTYAT$62);
                if (target == null)
                {
                    // XmlInt for redsQtyAT, stored or default; null otherwise.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(REDSQTYAT$62);
                }
                return target;
            }
        }
        
        /**
         * True if has "redsQtyAT" attribute
         */
        public boolean isSetRedsQtyAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only check for redsQtyAT.
                return get_store().find_attribute_user(REDSQTYAT$62) != null;
            }
        }
        
        /**
         * Sets the "redsQtyAT" attribute
         */
        public void setRedsQtyAT(int redsQtyAT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(REDSQTYAT$62);
                if (target == null)
                {
                    // Adds redsQtyAT when absent.
                    target = (SimpleValue)get_store().add_attribute_user(REDSQTYAT$62);
                }
                target.setIntValue(redsQtyAT);
            }
        }
        
        /**
         * Sets (as xml) the "redsQtyAT" attribute
         */
        public void xsetRedsQtyAT(org.apache.xmlbeans.XmlInt redsQtyAT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(REDSQTYAT$62);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(REDSQTYAT$62);
                }
                // XmlInt variant of setRedsQtyAT.
                target.set(redsQtyAT);
            }
        }
        
        /**
         * Unsets the "redsQtyAT" attribute
         */
        public void unsetRedsQtyAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes redsQtyAT; getters then fall back.
                get_store().remove_attribute(REDSQTYAT$62);
            }
        }
        
        /**
         * Gets the "redsAmtAT" attribute
         */
        public java.math.BigDecimal getRedsAmtAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored redsAmtAT first.
                target = (SimpleValue)get_store().find_attribute_user(REDSAMTAT$64);
                if (target == null)
                {
                    // Falls back to a declared redsAmtAT default.
                    target = (SimpleValue)get_default_attribute_value(REDSAMTAT$64);
                }
                if (target == null)
                {
                    // null when neither is available.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "redsAmtAT" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetRedsAmtAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(REDSAMTAT$64);
                if (target == null)
                {
                    // Stored or default XmlDecimal for redsAmtAT.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(REDSAMTAT$64);
                }
                return target;
            }
        }
        
        /**
         * True if has "redsAmtAT" attribute
         */
        public boolean isSetRedsAmtAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when redsAmtAT is written on this View.
                return get_store().find_attribute_user(REDSAMTAT$64) != null;
            }
        }
        
        /**
         * Sets the "redsAmtAT" attribute
         */
        public void setRedsAmtAT(java.math.BigDecimal redsAmtAT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(REDSAMTAT$64);
                if (target == null)
                {
                    // Creates redsAmtAT on first set.
                    target = (SimpleValue)get_store().add_attribute_user(REDSAMTAT$64);
                }
                target.setBigDecimalValue(redsAmtAT);
            }
        }
        
        /**
         * Sets (as xml) the "redsAmtAT" attribute
         */
        public void xsetRedsAmtAT(org.apache.xmlbeans.XmlDecimal redsAmtAT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(REDSAMTAT$64);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(REDSAMTAT$64);
                }
                // Sets redsAmtAT from an XmlDecimal.
                target.set(redsAmtAT);
            }
        }
        
        /**
         * Unsets the "redsAmtAT" attribute
         */
        public void unsetRedsAmtAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getRedsAmtAT reports the default or null.
                get_store().remove_attribute(REDSAMTAT$64);
            }
        }
        
        /**
         * Gets the "redsTaxAT" attribute
         */
        public java.math.BigDecimal getRedsTaxAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored redsTaxAT first.
                target = (SimpleValue)get_store().find_attribute_user(REDSTAXAT$66);
                if (target == null)
                {
                    // Falls back to a declared redsTaxAT default.
                    target = (SimpleValue)get_default_attribute_value(REDSTAXAT$66);
                }
                if (target == null)
                {
                    // null when neither exists.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "redsTaxAT" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetRedsTaxAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(REDSTAXAT$66);
                if (target == null)
                {
                    // XmlDecimal for redsTaxAT, possibly the default object.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(REDSTAXAT$66);
                }
                return target;
            }
        }
        
        /**
         * True if has "redsTaxAT" attribute
         */
        public boolean isSetRedsTaxAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only presence check for redsTaxAT.
                return get_store().find_attribute_user(REDSTAXAT$66) != null;
            }
        }
        
        /**
         * Sets the "redsTaxAT" attribute
         */
        public void setRedsTaxAT(java.math.BigDecimal redsTaxAT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(REDSTAXAT$66);
                if (target == null)
                {
                    // Adds redsTaxAT only when absent.
                    target = (SimpleValue)get_store().add_attribute_user(REDSTAXAT$66);
                }
                target.setBigDecimalValue(redsTaxAT);
            }
        }
        
        /**
         * Sets (as xml) the "redsTaxAT" attribute
         */
        public void xsetRedsTaxAT(org.apache.xmlbeans.XmlDecimal redsTaxAT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(REDSTAXAT$66);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(REDSTAXAT$66);
                }
                // Sets redsTaxAT from an XmlDecimal through find-or-create.
                target.set(redsTaxAT);
            }
        }
        
        /**
         * Unsets the "redsTaxAT" attribute
         */
        public void unsetRedsTaxAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes redsTaxAT from this View.
                get_store().remove_attribute(REDSTAXAT$66);
            }
        }
        
        /**
         * Gets the "redsTimesAT" attribute
         */
        public int getRedsTimesAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored redsTimesAT first.
                target = (SimpleValue)get_store().find_attribute_user(REDSTIMESAT$68);
                if (target == null)
                {
                    // Falls back to a declared redsTimesAT default.
                    target = (SimpleValue)get_default_attribute_value(REDSTIMESAT$68);
                }
                if (target == null)
                {
                    // 0 when redsTimesAT is neither stored nor defaulted.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "redsTimesAT" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetRedsTimesAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(REDSTIMESAT$68);
                if (target == null)
                {
                    // XmlInt for redsTimesAT; null when both lookups fail.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(REDSTIMESAT$68);
                }
                return target;
            }
        }
        
        /**
         * True if has "redsTimesAT" attribute
         */
        public boolean isSetRedsTimesAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when redsTimesAT is stored.
                return get_store().find_attribute_user(REDSTIMESAT$68) != null;
            }
        }
        
        /**
         * Sets the "redsTimesAT" attribute
         */
        public void setRedsTimesAT(int redsTimesAT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(REDSTIMESAT$68);
                if (target == null)
                {
                    // Creates redsTimesAT on first set.
                    target = (SimpleValue)get_store().add_attribute_user(REDSTIMESAT$68);
                }
                target.setIntValue(redsTimesAT);
            }
        }
        
        /**
         * Sets (as xml) the "redsTimesAT" attribute
         */
        public void xsetRedsTimesAT(org.apache.xmlbeans.XmlInt redsTimesAT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(REDSTIMESAT$68);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(REDSTIMESAT$68);
                }
                // XmlInt variant of setRedsTimesAT.
                target.set(redsTimesAT);
            }
        }
        
        /**
         * Unsets the "redsTimesAT" attribute
         */
        public void unsetRedsTimesAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes redsTimesAT; getters then fall back.
                get_store().remove_attribute(REDSTIMESAT$68);
            }
        }
        
        /**
         * Gets the "foreignRedsAmtBT" attribute
         */
        public java.math.BigDecimal getForeignRedsAmtBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored foreignRedsAmtBT first; it is kept apart from redsAmtBT.
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNREDSAMTBT$70);
                if (target == null)
                {
                    // Falls back to a declared foreignRedsAmtBT default.
                    target = (SimpleValue)get_default_attribute_value(FOREIGNREDSAMTBT$70);
                }
                if (target == null)
                {
                    // null when neither exists.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "foreignRedsAmtBT" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetForeignRedsAmtBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNREDSAMTBT$70);
                if (target == null)
                {
                    // Stored or default XmlDecimal for foreignRedsAmtBT.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(FOREIGNREDSAMTBT$70);
                }
                return target;
            }
        }
        
        /**
         * True if has "foreignRedsAmtBT" attribute
         */
        public boolean isSetForeignRedsAmtBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only check for foreignRedsAmtBT.
                return get_store().find_attribute_user(FOREIGNREDSAMTBT$70) != null;
            }
        }
        
        /**
         * Sets the "foreignRedsAmtBT" attribute
         */
        public void setForeignRedsAmtBT(java.math.BigDecimal foreignRedsAmtBT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNREDSAMTBT$70);
                if (target == null)
                {
                    // Adds foreignRedsAmtBT only when absent.
                    target = (SimpleValue)get_store().add_attribute_user(FOREIGNREDSAMTBT$70);
                }
                target.setBigDecimalValue(foreignRedsAmtBT);
            }
        }
        
        /**
         * Sets (as xml) the "foreignRedsAmtBT" attribute
         */
        public void xsetForeignRedsAmtBT(org.apache.xmlbeans.XmlDecimal foreignRedsAmtBT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNREDSAMTBT$70);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(FOREIGNREDSAMTBT$70);
                }
                // Sets foreignRedsAmtBT from an XmlDecimal.
                target.set(foreignRedsAmtBT);
            }
        }
        
        /**
         * Unsets the "foreignRedsAmtBT" attribute
         */
        public void unsetForeignRedsAmtBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes foreignRedsAmtBT; redsAmtBT is unaffected.
                get_store().remove_attribute(FOREIGNREDSAMTBT$70);
            }
        }
        
        /**
         * Gets the "foreignRedsTaxBT" attribute
         */
        public java.math.BigDecimal getForeignRedsTaxBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored foreignRedsTaxBT first.
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNREDSTAXBT$72);
                if (target == null)
                {
                    // Falls back to a declared foreignRedsTaxBT default.
                    target = (SimpleValue)get_default_attribute_value(FOREIGNREDSTAXBT$72);
                }
                if (target == null)
                {
                    // null when both lookups fail.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "foreignRedsTaxBT" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetForeignRedsTaxBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNREDSTAXBT$72);
                if (target == null)
                {
                    // XmlDecimal for foreignRedsTaxBT, possibly the default object.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(FOREIGNREDSTAXBT$72);
                }
                return target;
            }
        }
        
        /**
         * True if has "foreignRedsTaxBT" attribute
         */
        public boolean isSetForeignRedsTaxBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when foreignRedsTaxBT is written on this View.
                return get_store().find_attribute_user(FOREIGNREDSTAXBT$72) != null;
            }
        }
        
        /**
         * Sets the "foreignRedsTaxBT" attribute
         */
        public void setForeignRedsTaxBT(java.math.BigDecimal foreignRedsTaxBT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNREDSTAXBT$72);
                if (target == null)
                {
                    // Creates foreignRedsTaxBT on first set.
                    target = (SimpleValue)get_store().add_attribute_user(FOREIGNREDSTAXBT$72);
                }
                target.setBigDecimalValue(foreignRedsTaxBT);
            }
        }
        
        /**
         * Sets (as xml) the "foreignRedsTaxBT" attribute
         */
        public void xsetForeignRedsTaxBT(org.apache.xmlbeans.XmlDecimal foreignRedsTaxBT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNREDSTAXBT$72);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(FOREIGNREDSTAXBT$72);
                }
                // Sets foreignRedsTaxBT from an XmlDecimal through find-or-create.
                target.set(foreignRedsTaxBT);
            }
        }
        
        /**
         * Unsets the "foreignRedsTaxBT" attribute
         */
        public void unsetForeignRedsTaxBT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes foreignRedsTaxBT from this View.
                get_store().remove_attribute(FOREIGNREDSTAXBT$72);
            }
        }
        
        /**
         * Gets the "foreignRedsAmtAT" attribute
         */
        public java.math.BigDecimal getForeignRedsAmtAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored foreignRedsAmtAT first.
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNREDSAMTAT$74);
                if (target == null)
                {
                    // Falls back to a declared foreignRedsAmtAT default.
                    target = (SimpleValue)get_default_attribute_value(FOREIGNREDSAMTAT$74);
                }
                if (target == null)
                {
                    // null when neither exists.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "foreignRedsAmtAT" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetForeignRedsAmtAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNREDSAMTAT$74);
                if (target == null)
                {
                    // Stored or default XmlDecimal for foreignRedsAmtAT.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(FOREIGNREDSAMTAT$74);
                }
                return target;
            }
        }
        
        /**
         * True if has "foreignRedsAmtAT" attribute
         */
        public boolean isSetForeignRedsAmtAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only presence check for foreignRedsAmtAT.
                return get_store().find_attribute_user(FOREIGNREDSAMTAT$74) != null;
            }
        }
        
        /**
         * Sets the "foreignRedsAmtAT" attribute
         */
        public void setForeignRedsAmtAT(java.math.BigDecimal foreignRedsAmtAT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNREDSAMTAT$74);
                if (target == null)
                {
                    // Adds foreignRedsAmtAT only when absent.
                    target = (SimpleValue)get_store().add_attribute_user(FOREIGNREDSAMTAT$74);
                }
                target.setBigDecimalValue(foreignRedsAmtAT);
            }
        }
        
        /**
         * Sets (as xml) the "foreignRedsAmtAT" attribute
         */
        public void xsetForeignRedsAmtAT(org.apache.xmlbeans.XmlDecimal foreignRedsAmtAT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNREDSAMTAT$74);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(FOREIGNREDSAMTAT$74);
                }
                // Sets foreignRedsAmtAT from an XmlDecimal.
                target.set(foreignRedsAmtAT);
            }
        }
        
        /**
         * Unsets the "foreignRedsAmtAT" attribute
         */
        public void unsetForeignRedsAmtAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes foreignRedsAmtAT; getters then fall back.
                get_store().remove_attribute(FOREIGNREDSAMTAT$74);
            }
        }
        
        /**
         * Gets the "foreignRedsTaxAT" attribute
         */
        public java.math.BigDecimal getForeignRedsTaxAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored foreignRedsTaxAT first.
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNREDSTAXAT$76);
                if (target == null)
                {
                    // Falls back to a declared foreignRedsTaxAT default.
                    target = (SimpleValue)get_default_attribute_value(FOREIGNREDSTAXAT$76);
                }
                if (target == null)
                {
                    // null when both lookups fail.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "foreignRedsTaxAT" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetForeignRedsTaxAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNREDSTAXAT$76);
                if (target == null)
                {
                    // XmlDecimal for foreignRedsTaxAT, possibly the default object.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(FOREIGNREDSTAXAT$76);
                }
                return target;
            }
        }
        
        /**
         * True if has "foreignRedsTaxAT" attribute
         */
        public boolean isSetForeignRedsTaxAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when foreignRedsTaxAT is stored.
                return get_store().find_attribute_user(FOREIGNREDSTAXAT$76) != null;
            }
        }
        
        /**
         * Sets the "foreignRedsTaxAT" attribute
         */
        public void setForeignRedsTaxAT(java.math.BigDecimal foreignRedsTaxAT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNREDSTAXAT$76);
                if (target == null)
                {
                    // Creates foreignRedsTaxAT on first set.
                    target = (SimpleValue)get_store().add_attribute_user(FOREIGNREDSTAXAT$76);
                }
                target.setBigDecimalValue(foreignRedsTaxAT);
            }
        }
        
        /**
         * Sets (as xml) the "foreignRedsTaxAT" attribute
         */
        public void xsetForeignRedsTaxAT(org.apache.xmlbeans.XmlDecimal foreignRedsTaxAT)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNREDSTAXAT$76);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(FOREIGNREDSTAXAT$76);
                }
                // Sets foreignRedsTaxAT from an XmlDecimal through find-or-create.
                target.set(foreignRedsTaxAT);
            }
        }
        
        /**
         * Unsets the "foreignRedsTaxAT" attribute
         */
        public void unsetForeignRedsTaxAT()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes foreignRedsTaxAT from this View.
                get_store().remove_attribute(FOREIGNREDSTAXAT$76);
            }
        }
        
        /**
         * Gets the "totalQuantity" attribute
         */
        public int getTotalQuantity()
        {
            // totalQuantity is read as stored, then default, then 0; it is not derived from the
            // ItemView children, only read from the attribute.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TOTALQUANTITY$78);
                if (target == null)
                {
                    // Falls back to a declared totalQuantity default.
                    target = (SimpleValue)get_default_attribute_value(TOTALQUANTITY$78);
                }
                if (target == null)
                {
                    // 0 when totalQuantity is neither stored nor defaulted.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "totalQuantity" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetTotalQuantity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(TOTALQUANTITY$78);
                if (target == null)
                {
                    // XmlInt for totalQuantity, stored or default; null otherwise.
                    target = (org.apache.xmlbeans.XmlInt)get_default_attribute_value(TOTALQUANTITY$78);
                }
                return target;
            }
        }
        
        /**
         * True if has "totalQuantity" attribute
         */
        public boolean isSetTotalQuantity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only check for totalQuantity.
                return get_store().find_attribute_user(TOTALQUANTITY$78) != null;
            }
        }
        
        /**
         * Sets the "totalQuantity" attribute
         */
        public void setTotalQuantity(int totalQuantity)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TOTALQUANTITY$78);
                if (target == null)
                {
                    // Creates totalQuantity on first set; nothing here updates it when ItemView
                    // children change.
                    target = (SimpleValue)get_store().add_attribute_user(TOTALQUANTITY$78);
                }
                target.setIntValue(totalQuantity);
            }
        }
        
        /**
         * Sets (as xml) the "totalQuantity" attribute
         */
        public void xsetTotalQuantity(org.apache.xmlbeans.XmlInt totalQuantity)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(TOTALQUANTITY$78);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(TOTALQUANTITY$78);
                }
                // XmlInt variant of setTotalQuantity.
                target.set(totalQuantity);
            }
        }
        
        /**
         * Unsets the "totalQuantity" attribute
         */
        public void unsetTotalQuantity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes totalQuantity; getters then fall back.
                get_store().remove_attribute(TOTALQUANTITY$78);
            }
        }
        
        /**
         * Gets the "timeStamp" attribute
         */
        public java.lang.String getTimeStamp()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Only the stored timeStamp is read; no default lookup for this attribute.
                target = (SimpleValue)get_store().find_attribute_user(TIMESTAMP$80);
                if (target == null)
                {
                    // Absent timeStamp gives null.
                    return null;
                }
                // Returned as the raw attribute text; no date or time parsing happens here.
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "timeStamp" attribute
         */
        public org.apache.xmlbeans.XmlString xgetTimeStamp()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(TIMESTAMP$80);
                // Stored XmlString or null for timeStamp.
                return target;
            }
        }
        
        /**
         * True if has "timeStamp" attribute
         */
        public boolean isSetTimeStamp()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // False means timeStamp is absent and both getters return null.
                return get_store().find_attribute_user(TIMESTAMP$80) != null;
            }
        }
        
        /**
         * Sets the "timeStamp" attribute
         */
        public void setTimeStamp(java.lang.String timeStamp)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(TIMESTAMP$80);
                if (target == null)
                {
                    // Creates timeStamp on first set.
                    target = (SimpleValue)get_store().add_attribute_user(TIMESTAMP$80);
                }
                target.setStringValue(timeStamp);
            }
        }
        
        /**
         * Sets (as xml) the "timeStamp" attribute
         */
        public void xsetTimeStamp(org.apache.xmlbeans.XmlString timeStamp)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(TIMESTAMP$80);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(TIMESTAMP$80);
                }
                // Sets timeStamp from an XmlString through find-or-create.
                target.set(timeStamp);
            }
        }
        
        /**
         * Unsets the "timeStamp" attribute
         */
        public void unsetTimeStamp()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes timeStamp; both getters then return null.
                get_store().remove_attribute(TIMESTAMP$80);
            }
        }
        
        /**
         * Gets the "BPTotalAmount" attribute
         */
        public java.math.BigDecimal getBPTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored BPTotalAmount first; the XML name starts with capitals, as in
                // the QName.
                target = (SimpleValue)get_store().find_attribute_user(BPTOTALAMOUNT$82);
                if (target == null)
                {
                    // Falls back to a declared BPTotalAmount default.
                    target = (SimpleValue)get_default_attribute_value(BPTOTALAMOUNT$82);
                }
                if (target == null)
                {
                    // null when neither exists.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "BPTotalAmount" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetBPTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(BPTOTALAMOUNT$82);
                if (target == null)
                {
                    // Stored or default XmlDecimal for BPTotalAmount.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(BPTOTALAMOUNT$82);
                }
                return target;
            }
        }
        
        /**
         * True if has "BPTotalAmount" attribute
         */
        public boolean isSetBPTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when BPTotalAmount is written on this View.
                return get_store().find_attribute_user(BPTOTALAMOUNT$82) != null;
            }
        }
        
        /**
         * Sets the "BPTotalAmount" attribute
         */
        public void setBPTotalAmount(java.math.BigDecimal bPTotalAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(BPTOTALAMOUNT$82);
                if (target == null)
                {
                    // Adds BPTotalAmount only when absent.
                    target = (SimpleValue)get_store().add_attribute_user(BPTOTALAMOUNT$82);
                }
                target.setBigDecimalValue(bPTotalAmount);
            }
        }
        
        /**
         * Sets (as xml) the "BPTotalAmount" attribute
         */
        public void xsetBPTotalAmount(org.apache.xmlbeans.XmlDecimal bPTotalAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(BPTOTALAMOUNT$82);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(BPTOTALAMOUNT$82);
                }
                // Sets BPTotalAmount from an XmlDecimal.
                target.set(bPTotalAmount);
            }
        }
        
        /**
         * Unsets the "BPTotalAmount" attribute
         */
        public void unsetBPTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getBPTotalAmount reports the default or null.
                get_store().remove_attribute(BPTOTALAMOUNT$82);
            }
        }
        
        /**
         * Gets the "BPTotalTax" attribute
         */
        public java.math.BigDecimal getBPTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored BPTotalTax first.
                target = (SimpleValue)get_store().find_attribute_user(BPTOTALTAX$84);
                if (target == null)
                {
                    // Falls back to a declared BPTotalTax default.
                    target = (SimpleValue)get_default_attribute_value(BPTOTALTAX$84);
                }
                if (target == null)
                {
                    // null when both lookups fail.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "BPTotalTax" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetBPTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(BPTOTALTAX$84);
                if (target == null)
                {
                    // XmlDecimal for BPTotalTax, possibly the default object.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(BPTOTALTAX$84);
                }
                return target;
            }
        }
        
        /**
         * True if has "BPTotalTax" attribute
         */
        public boolean isSetBPTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only check for BPTotalTax.
                return get_store().find_attribute_user(BPTOTALTAX$84) != null;
            }
        }
        
        /**
         * Sets the "BPTotalTax" attribute
         */
        public void setBPTotalTax(java.math.BigDecimal bPTotalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(BPTOTALTAX$84);
                if (target == null)
                {
                    // Creates BPTotalTax on first set.
                    target = (SimpleValue)get_store().add_attribute_user(BPTOTALTAX$84);
                }
                target.setBigDecimalValue(bPTotalTax);
            }
        }
        
        /**
         * Sets (as xml) the "BPTotalTax" attribute
         */
        public void xsetBPTotalTax(org.apache.xmlbeans.XmlDecimal bPTotalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(BPTOTALTAX$84);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(BPTOTALTAX$84);
                }
                // Sets BPTotalTax from an XmlDecimal through find-or-create.
                target.set(bPTotalTax);
            }
        }
        
        /**
         * Unsets the "BPTotalTax" attribute
         */
        public void unsetBPTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes BPTotalTax from this View.
                get_store().remove_attribute(BPTOTALTAX$84);
            }
        }
        
        /**
         * Gets the "ForeignBPTotalAmount" attribute
         */
        public java.math.BigDecimal getForeignBPTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Unlike BPTotalAmount, ForeignBPTotalAmount skips the default lookup: only the
                // stored attribute counts.
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNBPTOTALAMOUNT$86);
                if (target == null)
                {
                    // Absent ForeignBPTotalAmount gives null.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "ForeignBPTotalAmount" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetForeignBPTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNBPTOTALAMOUNT$86);
                // Stored XmlDecimal or null; never a default object.
                return target;
            }
        }
        
        /**
         * True if has "ForeignBPTotalAmount" attribute
         */
        public boolean isSetForeignBPTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // False means both ForeignBPTotalAmount getters return null.
                return get_store().find_attribute_user(FOREIGNBPTOTALAMOUNT$86) != null;
            }
        }
        
        /**
         * Sets the "ForeignBPTotalAmount" attribute
         */
        public void setForeignBPTotalAmount(java.math.BigDecimal foreignBPTotalAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNBPTOTALAMOUNT$86);
                if (target == null)
                {
                    // Creates ForeignBPTotalAmount on first set.
                    target = (SimpleValue)get_store().add_attribute_user(FOREIGNBPTOTALAMOUNT$86);
                }
                target.setBigDecimalValue(foreignBPTotalAmount);
            }
        }
        
        /**
         * Sets (as xml) the "ForeignBPTotalAmount" attribute
         */
        public void xsetForeignBPTotalAmount(org.apache.xmlbeans.XmlDecimal foreignBPTotalAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNBPTOTALAMOUNT$86);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(FOREIGNBPTOTALAMOUNT$86);
                }
                // Sets ForeignBPTotalAmount from an XmlDecimal.
                target.set(foreignBPTotalAmount);
            }
        }
        
        /**
         * Unsets the "ForeignBPTotalAmount" attribute
         */
        public void unsetForeignBPTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes ForeignBPTotalAmount; both getters then return null.
                get_store().remove_attribute(FOREIGNBPTOTALAMOUNT$86);
            }
        }
        
        /**
         * Gets the "ADTotalAmount" attribute
         */
        public java.math.BigDecimal getADTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored ADTotalAmount first.
                target = (SimpleValue)get_store().find_attribute_user(ADTOTALAMOUNT$88);
                if (target == null)
                {
                    // Falls back to a declared ADTotalAmount default.
                    target = (SimpleValue)get_default_attribute_value(ADTOTALAMOUNT$88);
                }
                if (target == null)
                {
                    // null when neither exists.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "ADTotalAmount" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetADTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(ADTOTALAMOUNT$88);
                if (target == null)
                {
                    // Stored or default XmlDecimal for ADTotalAmount.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(ADTOTALAMOUNT$88);
                }
                return target;
            }
        }
        
        /**
         * True if has "ADTotalAmount" attribute
         */
        public boolean isSetADTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when ADTotalAmount is stored.
                return get_store().find_attribute_user(ADTOTALAMOUNT$88) != null;
            }
        }
        
        /**
         * Sets the "ADTotalAmount" attribute
         */
        public void setADTotalAmount(java.math.BigDecimal aDTotalAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(ADTOTALAMOUNT$88);
                if (target == null)
                {
                    // Adds ADTotalAmount only when absent.
                    target = (SimpleValue)get_store().add_attribute_user(ADTOTALAMOUNT$88);
                }
                target.setBigDecimalValue(aDTotalAmount);
            }
        }
        
        /**
         * Sets (as xml) the "ADTotalAmount" attribute
         */
        public void xsetADTotalAmount(org.apache.xmlbeans.XmlDecimal aDTotalAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(ADTOTALAMOUNT$88);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(ADTOTALAMOUNT$88);
                }
                // Sets ADTotalAmount from an XmlDecimal through find-or-create.
                target.set(aDTotalAmount);
            }
        }
        
        /**
         * Unsets the "ADTotalAmount" attribute
         */
        public void unsetADTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes ADTotalAmount; getters then fall back.
                get_store().remove_attribute(ADTOTALAMOUNT$88);
            }
        }
        
        /**
         * Gets the "ADTotalTax" attribute
         */
        public java.math.BigDecimal getADTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored ADTotalTax first.
                target = (SimpleValue)get_store().find_attribute_user(ADTOTALTAX$90);
                if (target == null)
                {
                    // Falls back to a declared ADTotalTax default.
                    target = (SimpleValue)get_default_attribute_value(ADTOTALTAX$90);
                }
                if (target == null)
                {
                    // null when both lookups fail.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "ADTotalTax" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetADTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(ADTOTALTAX$90);
                if (target == null)
                {
                    // XmlDecimal for ADTotalTax, possibly the default object.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(ADTOTALTAX$90);
                }
                return target;
            }
        }
        
        /**
         * True if has "ADTotalTax" attribute
         */
        public boolean isSetADTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only check for ADTotalTax.
                return get_store().find_attribute_user(ADTOTALTAX$90) != null;
            }
        }
        
        /**
         * Sets the "ADTotalTax" attribute
         */
        public void setADTotalTax(java.math.BigDecimal aDTotalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(ADTOTALTAX$90);
                if (target == null)
                {
                    // Creates ADTotalTax on first set.
                    target = (SimpleValue)get_store().add_attribute_user(ADTOTALTAX$90);
                }
                target.setBigDecimalValue(aDTotalTax);
            }
        }
        
        /**
         * Sets (as xml) the "ADTotalTax" attribute
         */
        public void xsetADTotalTax(org.apache.xmlbeans.XmlDecimal aDTotalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(ADTOTALTAX$90);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(ADTOTALTAX$90);
                }
                // Sets ADTotalTax from an XmlDecimal.
                target.set(aDTotalTax);
            }
        }
        
        /**
         * Unsets the "ADTotalTax" attribute
         */
        public void unsetADTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes ADTotalTax from this View.
                get_store().remove_attribute(ADTOTALTAX$90);
            }
        }
        
        /**
         * Gets the "businessDay" attribute
         */
        public java.lang.String getBusinessDay()
        {
            // businessDay is a string read as stored, then default, then null; no date parsing is
            // done.
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(BUSINESSDAY$92);
                if (target == null)
                {
                    // A declared businessDay default is used when the attribute is missing.
                    target = (SimpleValue)get_default_attribute_value(BUSINESSDAY$92);
                }
                if (target == null)
                {
                    // null when neither stored nor defaulted.
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "businessDay" attribute
         */
        public org.apache.xmlbeans.XmlString xgetBusinessDay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(BUSINESSDAY$92);
                if (target == null)
                {
                    // Returns the stored or default XmlString; null when neither exists.
                    target = (org.apache.xmlbeans.XmlString)get_default_attribute_value(BUSINESSDAY$92);
                }
                return target;
            }
        }
        
        /**
         * True if has "businessDay" attribute
         */
        public boolean isSetBusinessDay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when businessDay is written on this View.
                return get_store().find_attribute_user(BUSINESSDAY$92) != null;
            }
        }
        
        /**
         * Sets the "businessDay" attribute
         */
        public void setBusinessDay(java.lang.String businessDay)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(BUSINESSDAY$92);
                if (target == null)
                {
                    // Creates businessDay on first set.
                    target = (SimpleValue)get_store().add_attribute_user(BUSINESSDAY$92);
                }
                target.setStringValue(businessDay);
            }
        }
        
        /**
         * Sets (as xml) the "businessDay" attribute
         */
        public void xsetBusinessDay(org.apache.xmlbeans.XmlString businessDay)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(BUSINESSDAY$92);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(BUSINESSDAY$92);
                }
                // Sets businessDay from an XmlString through find-or-create.
                target.set(businessDay);
            }
        }
        
        /**
         * Unsets the "businessDay" attribute
         */
        public void unsetBusinessDay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getBusinessDay returns the default or null.
                get_store().remove_attribute(BUSINESSDAY$92);
            }
        }
        
        /**
         * Gets the "foreignTenderId" attribute
         */
        public java.lang.String getForeignTenderId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored foreignTenderId first.
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNTENDERID$94);
                if (target == null)
                {
                    // Falls back to a declared foreignTenderId default string.
                    target = (SimpleValue)get_default_attribute_value(FOREIGNTENDERID$94);
                }
                if (target == null)
                {
                    // null when both lookups fail.
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "foreignTenderId" attribute
         */
        public org.apache.xmlbeans.XmlString xgetForeignTenderId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(FOREIGNTENDERID$94);
                if (target == null)
                {
                    // XmlString for foreignTenderId, possibly the default object.
                    target = (org.apache.xmlbeans.XmlString)get_default_attribute_value(FOREIGNTENDERID$94);
                }
                return target;
            }
        }
        
        /**
         * True if has "foreignTenderId" attribute
         */
        public boolean isSetForeignTenderId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only check for foreignTenderId.
                return get_store().find_attribute_user(FOREIGNTENDERID$94) != null;
            }
        }
        
        /**
         * Sets the "foreignTenderId" attribute
         */
        public void setForeignTenderId(java.lang.String foreignTenderId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNTENDERID$94);
                if (target == null)
                {
                    // Adds foreignTenderId only when absent.
                    target = (SimpleValue)get_store().add_attribute_user(FOREIGNTENDERID$94);
                }
                target.setStringValue(foreignTenderId);
            }
        }
        
        /**
         * Sets (as xml) the "foreignTenderId" attribute
         */
        public void xsetForeignTenderId(org.apache.xmlbeans.XmlString foreignTenderId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(FOREIGNTENDERID$94);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(FOREIGNTENDERID$94);
                }
                // Sets foreignTenderId from an XmlString.
                target.set(foreignTenderId);
            }
        }
        
        /**
         * Unsets the "foreignTenderId" attribute
         */
        public void unsetForeignTenderId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes foreignTenderId; getters then fall back.
                get_store().remove_attribute(FOREIGNTENDERID$94);
            }
        }
        
        /**
         * Gets the "foreignTotalAmount" attribute
         */
        public java.math.BigDecimal getForeignTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored foreignTotalAmount first; it is separate from totalAmount.
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNTOTALAMOUNT$96);
                if (target == null)
                {
                    // Falls back to a declared foreignTotalAmount default.
                    target = (SimpleValue)get_default_attribute_value(FOREIGNTOTALAMOUNT$96);
                }
                if (target == null)
                {
                    // null when neither exists.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "foreignTotalAmount" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetForeignTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNTOTALAMOUNT$96);
                if (target == null)
                {
                    // Stored or default XmlDecimal for foreignTotalAmount.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(FOREIGNTOTALAMOUNT$96);
                }
                return target;
            }
        }
        
        /**
         * True if has "foreignTotalAmount" attribute
         */
        public boolean isSetForeignTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when foreignTotalAmount is stored.
                return get_store().find_attribute_user(FOREIGNTOTALAMOUNT$96) != null;
            }
        }
        
        /**
         * Sets the "foreignTotalAmount" attribute
         */
        public void setForeignTotalAmount(java.math.BigDecimal foreignTotalAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNTOTALAMOUNT$96);
                if (target == null)
                {
                    // Creates foreignTotalAmount on first set.
                    target = (SimpleValue)get_store().add_attribute_user(FOREIGNTOTALAMOUNT$96);
                }
                target.setBigDecimalValue(foreignTotalAmount);
            }
        }
        
        /**
         * Sets (as xml) the "foreignTotalAmount" attribute
         */
        public void xsetForeignTotalAmount(org.apache.xmlbeans.XmlDecimal foreignTotalAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNTOTALAMOUNT$96);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(FOREIGNTOTALAMOUNT$96);
                }
                // Sets foreignTotalAmount from an XmlDecimal through find-or-create.
                target.set(foreignTotalAmount);
            }
        }
        
        /**
         * Unsets the "foreignTotalAmount" attribute
         */
        public void unsetForeignTotalAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes foreignTotalAmount; totalAmount is unaffected.
                get_store().remove_attribute(FOREIGNTOTALAMOUNT$96);
            }
        }
        
        /**
         * Gets the "foreignTotalTax" attribute
         */
        public java.math.BigDecimal getForeignTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored foreignTotalTax first.
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNTOTALTAX$98);
                if (target == null)
                {
                    // Falls back to a declared foreignTotalTax default.
                    target = (SimpleValue)get_default_attribute_value(FOREIGNTOTALTAX$98);
                }
                if (target == null)
                {
                    // null when both lookups fail.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "foreignTotalTax" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetForeignTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNTOTALTAX$98);
                if (target == null)
                {
                    // XmlDecimal for foreignTotalTax, possibly the default object.
                    target = (org.apache.xmlbeans.XmlDecimal)get_default_attribute_value(FOREIGNTOTALTAX$98);
                }
                return target;
            }
        }
        
        /**
         * True if has "foreignTotalTax" attribute
         */
        public boolean isSetForeignTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only check for foreignTotalTax.
                return get_store().find_attribute_user(FOREIGNTOTALTAX$98) != null;
            }
        }
        
        /**
         * Sets the "foreignTotalTax" attribute
         */
        public void setForeignTotalTax(java.math.BigDecimal foreignTotalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FOREIGNTOTALTAX$98);
                if (target == null)
                {
                    // Adds foreignTotalTax only when absent.
                    target = (SimpleValue)get_store().add_attribute_user(FOREIGNTOTALTAX$98);
                }
                target.setBigDecimalValue(foreignTotalTax);
            }
        }
        
        /**
         * Sets (as xml) the "foreignTotalTax" attribute
         */
        public void xsetForeignTotalTax(org.apache.xmlbeans.XmlDecimal foreignTotalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(FOREIGNTOTALTAX$98);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(FOREIGNTOTALTAX$98);
                }
                // Sets foreignTotalTax from an XmlDecimal.
                target.set(foreignTotalTax);
            }
        }
        
        /**
         * Unsets the "foreignTotalTax" attribute
         */
        public void unsetForeignTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes foreignTotalTax from this View.
                get_store().remove_attribute(FOREIGNTOTALTAX$98);
            }
        }
        
        /**
         * Gets the "roundingDiff" attribute
         */
        public java.math.BigDecimal getRoundingDiff()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // roundingDiff has no default lookup: only the stored attribute is read.
                target = (SimpleValue)get_store().find_attribute_user(ROUNDINGDIFF$100);
                if (target == null)
                {
                    // Absent roundingDiff gives null, not zero, so callers adding it to a total
                    // must null-check.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }
        
        /**
         * Gets (as xml) the "roundingDiff" attribute
         */
        public org.apache.xmlbeans.XmlDecimal xgetRoundingDiff()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(ROUNDINGDIFF$100);
                // Stored XmlDecimal or null for roundingDiff.
                return target;
            }
        }
        
        /**
         * True if has "roundingDiff" attribute
         */
        public boolean isSetRoundingDiff()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // False means both roundingDiff getters return null.
                return get_store().find_attribute_user(ROUNDINGDIFF$100) != null;
            }
        }
        
        /**
         * Sets the "roundingDiff" attribute
         */
        public void setRoundingDiff(java.math.BigDecimal roundingDiff)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(ROUNDINGDIFF$100);
                if (target == null)
                {
                    // Creates roundingDiff on first set.
                    target = (SimpleValue)get_store().add_attribute_user(ROUNDINGDIFF$100);
                }
                target.setBigDecimalValue(roundingDiff);
            }
        }
        
        /**
         * Sets (as xml) the "roundingDiff" attribute
         */
        public void xsetRoundingDiff(org.apache.xmlbeans.XmlDecimal roundingDiff)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlDecimal target = null;
                target = (org.apache.xmlbeans.XmlDecimal)get_store().find_attribute_user(ROUNDINGDIFF$100);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlDecimal)get_store().add_attribute_user(ROUNDINGDIFF$100);
                }
                // Sets roundingDiff from an XmlDecimal through find-or-create.
                target.set(roundingDiff);
            }
        }
        
        /**
         * Unsets the "roundingDiff" attribute
         */
        public void unsetRoundingDiff()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes roundingDiff; both getters then return null.
                get_store().remove_attribute(ROUNDINGDIFF$100);
            }
        }
        
        /**
         * Gets the "storeId" attribute
         */
        public java.lang.String getStoreId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored storeId first.
                target = (SimpleValue)get_store().find_attribute_user(STOREID$102);
                if (target == null)
                {
                    // Falls back to a declared storeId default string.
                    target = (SimpleValue)get_default_attribute_value(STOREID$102);
                }
                if (target == null)
                {
                    // null when neither exists.
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "storeId" attribute
         */
        public org.apache.xmlbeans.XmlString xgetStoreId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(STOREID$102);
                if (target == null)
                {
                    // Stored or default XmlString for storeId.
                    target = (org.apache.xmlbeans.XmlString)get_default_attribute_value(STOREID$102);
                }
                return target;
            }
        }
        
        /**
         * True if has "storeId" attribute
         */
        public boolean isSetStoreId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True only when storeId is written on this View.
                return get_store().find_attribute_user(STOREID$102) != null;
            }
        }
        
        /**
         * Sets the "storeId" attribute
         */
        public void setStoreId(java.lang.String storeId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(STOREID$102);
                if (target == null)
                {
                    // Creates storeId on first set.
                    target = (SimpleValue)get_store().add_attribute_user(STOREID$102);
                }
                target.setStringValue(storeId);
            }
        }
        
        /**
         * Sets (as xml) the "storeId" attribute
         */
        public void xsetStoreId(org.apache.xmlbeans.XmlString storeId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(STOREID$102);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(STOREID$102);
                }
                // Sets storeId from an XmlString.
                target.set(storeId);
            }
        }
        
        /**
         * Unsets the "storeId" attribute
         */
        public void unsetStoreId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getStoreId returns the default or null.
                get_store().remove_attribute(STOREID$102);
            }
        }
        
        /**
         * Gets the "storeLegacyId" attribute
         */
        public java.lang.String getStoreLegacyId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the stored storeLegacyId first; it is independent of storeId.
                target = (SimpleValue)get_store().find_attribute_user(STORELEGACYID$104);
                if (target == null)
                {
                    // Falls back to a declared storeLegacyId default.
                    target = (SimpleValue)get_default_attribute_value(STORELEGACYID$104);
                }
                if (target == null)
                {
                    // null when both lookups fail.
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "storeLegacyId" attribute
         */
        public org.apache.xmlbeans.XmlString xgetStoreLegacyId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(STORELEGACYID$104);
                if (target == null)
                {
                    // XmlString for storeLegacyId, possibly the default object.
                    target = (org.apache.xmlbeans.XmlString)get_default_attribute_value(STORELEGACYID$104);
                }
                return target;
            }
        }
        
        /**
         * True if has "storeLegacyId" attribute
         */
        public boolean isSetStoreLegacyId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Stored-only check for storeLegacyId.
                return get_store().find_attribute_user(STORELEGACYID$104) != null;
            }
        }
        
        /**
         * Sets the "storeLegacyId" attribute
         */
        public void setStoreLegacyId(java.lang.String storeLegacyId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(STORELEGACYID$104);
                if (target == null)
                {
                    // Adds storeLegacyId only when absent.
                    target = (SimpleValue)get_store().add_attribute_user(STORELEGACYID$104);
                }
                target.setStringValue(storeLegacyId);
            }
        }
        
        /**
         * Sets (as xml) the "storeLegacyId" attribute
         */
        public void xsetStoreLegacyId(org.apache.xmlbeans.XmlString storeLegacyId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(STORELEGACYID$104);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(STORELEGACYID$104);
                }
                // Sets storeLegacyId from an XmlString through find-or-create.
                target.set(storeLegacyId);
            }
        }
        
        /**
         * Unsets the "storeLegacyId" attribute
         */
        public void unsetStoreLegacyId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes storeLegacyId; storeId is untouched.
                get_store().remove_attribute(STORELEGACYID$104);
            }
        }
        
        /**
         * Gets the "selectedCurrency" attribute
         */
        public java.lang.String getSelectedCurrency()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // selectedCurrency has no default lookup: only the stored attribute is read.
                target = (SimpleValue)get_store().find_attribute_user(SELECTEDCURRENCY$106);
                if (target == null)
                {
                    // Absent selectedCurrency gives null.
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "selectedCurrency" attribute
         */
        public org.apache.xmlbeans.XmlString xgetSelectedCurrency()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(SELECTEDCURRENCY$106);
                // Stored XmlString or null for selectedCurrency.
                return target;
            }
        }
        
        /**
         * True if has "selectedCurrency" attribute
         */
        public boolean isSetSelectedCurrency()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // False means both selectedCurrency getters return null.
                return get_store().find_attribute_user(SELECTEDCURRENCY$106) != null;
            }
        }
        
        /**
         * Sets the "selectedCurrency" attribute
         */
        public void setSelectedCurrency(java.lang.String selectedCurrency)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(SELECTEDCURRENCY$106);
                if (target == null)
                {
                    // Creates selectedCurrency on first set.
                    target = (SimpleValue)get_store().add_attribute_user(SELECTEDCURRENCY$106);
                }
                target.setStringValue(selectedCurrency);
            }
        }
        
        /**
         * Sets (as xml) the "selectedCurrency" attribute
         */
        public void xsetSelectedCurrency(org.apache.xmlbeans.XmlString selectedCurrency)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(SELECTEDCURRENCY$106);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(SELECTEDCURRENCY$106);
                }
                // Sets selectedCurrency from an XmlString.
                target.set(selectedCurrency);
            }
        }
        
        /**
         * Unsets the "selectedCurrency" attribute
         */
        public void unsetSelectedCurrency()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes selectedCurrency; both getters then return null.
                get_store().remove_attribute(SELECTEDCURRENCY$106);
            }
        }
        
        /**
         * Gets the "booth" attribute
         */
        public int getBooth()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // booth is the only int attribute here whose getter skips the default lookup.
                target = (SimpleValue)get_store().find_attribute_user(BOOTH$108);
                if (target == null)
                {
                    // Absent booth gives 0 directly, the same as a stored 0; isSetBooth separates
                    // the two.
                    return 0;
                }
                return target.getIntValue();
            }
        }
        
        /**
         * Gets (as xml) the "booth" attribute
         */
        public org.apache.xmlbeans.XmlInt xgetBooth()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(BOOTH$108);
                // Stored XmlInt or null; with no default lookup, null here means booth is not
                // stored.
                return target;
            }
        }
        
        /**
         * True if has "booth" attribute
         */
        public boolean isSetBooth()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Agrees with xgetBooth: false exactly when that returns null.
                return get_store().find_attribute_user(BOOTH$108) != null;
            }
        }
        
        /**
         * Sets the "booth" attribute
         */
        public void setBooth(int booth)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(BOOTH$108);
                if (target == null)
                {
                    // Creates booth on first set; later sets overwrite it.
                    target = (SimpleValue)get_store().add_attribute_user(BOOTH$108);
                }
                target.setIntValue(booth);
            }
        }
        
        /**
         * Sets (as xml) the "booth" attribute
         */
        public void xsetBooth(org.apache.xmlbeans.XmlInt booth)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlInt target = null;
                target = (org.apache.xmlbeans.XmlInt)get_store().find_attribute_user(BOOTH$108);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlInt)get_store().add_attribute_user(BOOTH$108);
                }
                // Sets booth from an XmlInt through find-or-create.
                target.set(booth);
            }
        }
        
        /**
         * Unsets the "booth" attribute
         */
        public void unsetBooth()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes booth; getBooth then returns 0 and xgetBooth null.
                get_store().remove_attribute(BOOTH$108);
            }
        }
        
        /**
         * Gets the "foeCustomerId" attribute
         */
        public java.lang.String getFoeCustomerId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // foeCustomerId has no default lookup: only the stored attribute is read.
                target = (SimpleValue)get_store().find_attribute_user(FOECUSTOMERID$110);
                if (target == null)
                {
                    // Absent foeCustomerId gives null.
                    return null;
                }
                return target.getStringValue();
            }
        }
        
        /**
         * Gets (as xml) the "foeCustomerId" attribute
         */
        public org.apache.xmlbeans.XmlString xgetFoeCustomerId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(FOECUSTOMERID$110);
                // Stored XmlString or null for foeCustomerId.
                return target;
            }
        }
        
        /**
         * True if has "foeCustomerId" attribute
         */
        public boolean isSetFoeCustomerId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // False means both foeCustomerId getters return null.
                return get_store().find_attribute_user(FOECUSTOMERID$110) != null;
            }
        }
        
        /**
         * Sets the "foeCustomerId" attribute
         */
        public void setFoeCustomerId(java.lang.String foeCustomerId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue)get_store().find_attribute_user(FOECUSTOMERID$110);
                if (target == null)
                {
                    // Creates foeCustomerId on first set.
                    target = (SimpleValue)get_store().add_attribute_user(FOECUSTOMERID$110);
                }
                target.setStringValue(foeCustomerId);
            }
        }
        
        /**
         * Sets (as xml) the "foeCustomerId" attribute
         */
        public void xsetFoeCustomerId(org.apache.xmlbeans.XmlString foeCustomerId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                org.apache.xmlbeans.XmlString target = null;
                target = (org.apache.xmlbeans.XmlString)get_store().find_attribute_user(FOECUSTOMERID$110);
                if (target == null)
                {
                    target = (org.apache.xmlbeans.XmlString)get_store().add_attribute_user(FOECUSTOMERID$110);
                }
                // Sets foeCustomerId from an XmlString through find-or-create.
                target.set(foeCustomerId);
            }
        }
        
        /**
         * Unsets the "foeCustomerId" attribute
         */
        public void unsetFoeCustomerId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes foeCustomerId; both getters then return null.
                get_store().remove_attribute(FOECUSTOMERID$110);
            }
        }
    }
}
