/*
 * Binds an XML document whose root is one ItemView element to Java objects through Apache
 * XMLBeans. The outer class finds or creates that root. ItemViewImpl maps forty-two single-valued
 * child elements and a repeated promo list. PromoImpl maps each promo as an int value with an int
 * id attribute. Apart from constant QNames no field holds data: each accessor locks monitor(),
 * calls check_orphaned(), then reads or writes the shared store from get_store() by element or
 * attribute name. Primitive getters fold absence into 0 or false, so the isSet methods are how
 * callers tell a missing value from a stored zero.
 */
package com.selsavia.xmlbeans.impl;

import com.selsavia.xmlbeans.ItemViewDocumentBean;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlDecimal;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.JavaIntHolderEx;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * A document containing one ItemView(@) element.
 *
 * This is a complex type.
 */
public class ItemViewDocumentBeanImpl extends XmlComplexContentImpl implements ItemViewDocumentBean
{
    /**
     * Root element name with an empty namespace URI. getItemView, setItemView and addNewItemView
     * look up or create children only under this exact local name, so changing it changes which
     * element is read and written.
     */
    private static final QName ITEMVIEW$0 = new QName("", "ItemView");

    /**
     * XMLBeans calls this with the schema type of the document. The type is passed on unchanged so
     * the base class can type the children it creates.
     */
    public ItemViewDocumentBeanImpl(SchemaType sType)
    {
        super(sType);
    }

    /**
     * Gets the "ItemView" element
     */
    public ItemViewDocumentBean.ItemView getItemView()
    {
        // All three document accessors lock on monitor(), the lock shared with the rest of this
        // document's tree, so a concurrent set and get cannot interleave their find and create
        // steps.
        synchronized (monitor())
        {
            // Throws when this object has been detached from its store, so it never reads from a
            // tree it no longer belongs to.
            check_orphaned();
            ItemViewDocumentBean.ItemView target = null;
            // Index 0 selects the first ItemView child. If addNewItemView ran more than once, any
            // later ItemView children are ignored here.
            target = (ItemViewDocumentBean.ItemView) get_store().find_element_user(ITEMVIEW$0, 0);
            if (target == null)
            {
                // With no ItemView child the caller gets null, and nothing is created as a side
                // effect of reading.
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "ItemView" element
     */
    public void setItemView(ItemViewDocumentBean.ItemView itemView)
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemViewDocumentBean.ItemView target = null;
            // Reuses the first existing ItemView, so repeated calls overwrite one element instead
            // of stacking new ones.
            target = (ItemViewDocumentBean.ItemView) get_store().find_element_user(ITEMVIEW$0, 0);
            if (target == null)
            {
                // An ItemView is appended only when none exists, so from here on target refers to
                // a live element in the store.
                target = (ItemViewDocumentBean.ItemView) get_store().add_element_user(ITEMVIEW$0);
            }
            // XmlObject.set copies the argument's content into the stored element. The argument is
            // not itself inserted, so later edits to it do not reach this document.
            target.set(itemView);
        }
    }

    /**
     * Appends and returns a new empty "ItemView" element
     */
    public ItemViewDocumentBean.ItemView addNewItemView()
    {
        synchronized (monitor())
        {
            check_orphaned();
            ItemViewDocumentBean.ItemView target = null;
            // Appends even when an ItemView already exists. A second call leaves two ItemView
            // children, and getItemView keeps returning the first one.
            target = (ItemViewDocumentBean.ItemView) get_store().add_element_user(ITEMVIEW$0);
            // The new element starts empty and is live, so values set on it through ItemViewImpl
            // go straight into this document.
            return target;
        }
    }
    /**
     * An XML ItemView(@).
     *
     * This is a complex type.
     */
    public static class ItemViewImpl extends XmlComplexContentImpl implements ItemViewDocumentBean.ItemView
    {
        /**
         * Each QName below names one child element with an empty namespace URI. ItemViewImpl
         * finds, counts, creates and removes children only by these names, so the local part must
         * match the XML spelling exactly.
         */
        private static final QName UNITPRICE$0 = new QName("", "unitPrice");
        private static final QName UNITTAX$2 = new QName("", "unitTax");
        private static final QName ISCOSTINCLUSIVE$4 = new QName("", "isCostInclusive");
        private static final QName PROMOAMOUNT$6 = new QName("", "promoAmount");
        /**
         * Element names are case-sensitive. ADTotalPrice here and totalPrice further down are
         * separate children with separate accessors.
         */
        private static final QName ADTOTALPRICE$8 = new QName("", "ADTotalPrice");
        private static final QName ADTOTALTAX$10 = new QName("", "ADTotalTax");
        private static final QName BPTOTALPRICE$12 = new QName("", "BPTotalPrice");
        private static final QName BPTOTALTAX$14 = new QName("", "BPTotalTax");
        private static final QName TOTALPRICE$16 = new QName("", "totalPrice");
        private static final QName TOTALTAX$18 = new QName("", "totalTax");
        private static final QName ITEMCODE$20 = new QName("", "itemCode");
        private static final QName PRODUCTCODE$22 = new QName("", "productCode");
        private static final QName QUANTITY$24 = new QName("", "quantity");
        private static final QName DESCRIPTION$26 = new QName("", "description");
        private static final QName PRODUCTPRICE$28 = new QName("", "productPrice");
        private static final QName FOREIGNTOTALPRICE$30 = new QName("", "foreignTotalPrice");
        private static final QName FOREIGNUNITPRICE$32 = new QName("", "foreignUnitPrice");
        private static final QName FOREIGNPRODUCTPRICE$34 = new QName("", "foreignProductPrice");
        private static final QName LONGNAME$36 = new QName("", "longName");
        private static final QName LEVEL$38 = new QName("", "level");
        private static final QName PRODUCTTYPE$40 = new QName("", "productType");
        private static final QName QUANTITYCHANGED$42 = new QName("", "quantityChanged");
        private static final QName QUANTITYPROMO$44 = new QName("", "quantityPromo");
        /**
         * promo is the only name here used for a repeated child. Its accessors take an index,
         * while every other name is read and written at position 0.
         */
        private static final QName PROMO$46 = new QName("", "promo");
        /**
         * The Java property is ProductClass, but the XML element is named class. getProductClass
         * and its siblings therefore read and write the class element.
         */
        private static final QName PRODUCTCLASS$48 = new QName("", "class");
        private static final QName TAXID$50 = new QName("", "taxId");
        private static final QName ISGRILLLINE$52 = new QName("", "isGrillLine");
        private static final QName COLORRGB$54 = new QName("", "colorRGB");
        private static final QName CURRENTSELECTED$56 = new QName("", "currentSelected");
        private static final QName DISPLAYORDER$58 = new QName("", "displayOrder");
        private static final QName DISPLAYGROUP$60 = new QName("", "displayGroup");
        private static final QName SHOWWAY$62 = new QName("", "showWay");
        private static final QName FAMILYGROUP$64 = new QName("", "familyGroup");
        private static final QName SPECIALMODIFIERS$66 = new QName("", "specialModifiers");
        private static final QName COMPONENTMINQTD$68 = new QName("", "componentMinQtd");
        private static final QName COMPONENTMAXQTD$70 = new QName("", "componentMaxQtd");
        private static final QName COMPONENTDEFAULTQTD$72 = new QName("", "componentDefaultQtd");
        private static final QName GRILLEDQUANTITY$74 = new QName("", "grilledQuantity");
        private static final QName DAYPART$76 = new QName("", "dayPart");
        /**
         * AutoCondiment and ACDisplay begin with capitals in the XML, unlike most names here, and
         * the lookups match only that exact case.
         */
        private static final QName AUTOCONDIMENT$78 = new QName("", "AutoCondiment");
        private static final QName ACDISPLAY$80 = new QName("", "ACDisplay");
        private static final QName DTNAME$82 = new QName("", "dtName");
        private static final QName SOLDBYPROMOTION$84 = new QName("", "soldByPromotion");

        /**
         * XMLBeans passes the schema type when it builds an ItemView element.
         * XmlComplexContentImpl keeps it and uses it to type the child values returned by the
         * store.
         */
        public ItemViewImpl(SchemaType sType)
        {
            super(sType);
        }

        /**
         * Gets the "unitPrice" element
         */
        public BigDecimal getUnitPrice()
        {
            // Holding monitor() across both the lookup and the conversion keeps them on the same
            // element while other threads edit the document.
            synchronized (monitor())
            {
                // Fails fast if this ItemView has been removed from its document, since its store
                // would no longer reflect the tree.
                check_orphaned();
                SimpleValue target = null;
                // Index 0 takes the first unitPrice child. The getters for single-valued elements
                // ignore any extra copies.
                target = (SimpleValue) get_store().find_element_user(UNITPRICE$0, 0);
                if (target == null)
                {
                    // A missing unitPrice yields null, which lets callers tell a missing price
                    // from a price of zero.
                    return null;
                }
                // Converts the element text to a BigDecimal. For text 12.50 the caller receives a
                // value equal to 12.50, with no rounding through double.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "unitPrice" element
         */
        public XmlDecimal xgetUnitPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // Returns the XmlDecimal bound to the store, or null when absent. Setting a value
                // on the returned object changes the document directly.
                target = (XmlDecimal) get_store().find_element_user(UNITPRICE$0, 0);
                return target;
            }
        }

        /**
         * True if has "unitPrice" element
         */
        public boolean isSetUnitPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts every unitPrice child, so the result is true for one or more. It does not
                // check that the text is a valid decimal.
                return get_store().count_elements(UNITPRICE$0) != 0;
            }
        }

        /**
         * Sets the "unitPrice" element
         */
        public void setUnitPrice(BigDecimal unitPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(UNITPRICE$0, 0);
                if (target == null)
                {
                    // Created only when missing, so setUnitPrice works on a fresh ItemView without
                    // any prior create call.
                    target = (SimpleValue) get_store().add_element_user(UNITPRICE$0);
                }
                // Replaces the element's text with the decimal. After setUnitPrice(new
                // BigDecimal("3.75")), getUnitPrice returns a value equal to 3.75.
                target.setBigDecimalValue(unitPrice);
            }
        }

        /**
         * Sets (as xml) the "unitPrice" element
         */
        public void xsetUnitPrice(XmlDecimal unitPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(UNITPRICE$0, 0);
                if (target == null)
                {
                    target = (XmlDecimal) get_store().add_element_user(UNITPRICE$0);
                }
                // Copies the value of the given XmlDecimal into the stored element rather than
                // inserting the argument object itself.
                target.set(unitPrice);
            }
        }

        /**
         * Unsets the "unitPrice" element
         */
        public void unsetUnitPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Deletes the first unitPrice child. Afterwards getUnitPrice returns null and
                // isSetUnitPrice returns false, unless a second unitPrice child existed and now
                // sits at index 0.
                get_store().remove_element(UNITPRICE$0, 0);
            }
        }

        /**
         * Gets the "unitTax" element
         */
        public BigDecimal getUnitTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Same lookup as for unitPrice but keyed by UNITTAX$2, so the two values live in
                // separate children.
                target = (SimpleValue) get_store().find_element_user(UNITTAX$2, 0);
                if (target == null)
                {
                    // A missing unitTax gives null. Callers doing arithmetic must check for it
                    // before adding it to anything.
                    return null;
                }
                // The value is read from the store on each call, so two calls can differ if the
                // document changed in between.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "unitTax" element
         */
        public XmlDecimal xgetUnitTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // Null when no unitTax child exists. Otherwise the object stays attached to the
                // document and reflects later changes.
                target = (XmlDecimal) get_store().find_element_user(UNITTAX$2, 0);
                return target;
            }
        }

        /**
         * True if has "unitTax" element
         */
        public boolean isSetUnitTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True for any count above zero, so a document with two unitTax children still
                // answers true.
                return get_store().count_elements(UNITTAX$2) != 0;
            }
        }

        /**
         * Sets the "unitTax" element
         */
        public void setUnitTax(BigDecimal unitTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(UNITTAX$2, 0);
                if (target == null)
                {
                    // Appended only when no unitTax exists. This setter alone never produces a
                    // second unitTax child.
                    target = (SimpleValue) get_store().add_element_user(UNITTAX$2);
                }
                // Overwrites the element's whole text. The earlier tax value is not kept anywhere.
                target.setBigDecimalValue(unitTax);
            }
        }

        /**
         * Sets (as xml) the "unitTax" element
         */
        public void xsetUnitTax(XmlDecimal unitTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(UNITTAX$2, 0);
                if (target == null)
                {
                    // As in the plain setter, the target is created first so that set always has a
                    // live element to copy into.
                    target = (XmlDecimal) get_store().add_element_user(UNITTAX$2);
                }
                target.set(unitTax);
            }
        }

        /**
         * Unsets the "unitTax" element
         */
        public void unsetUnitTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes only the child at index 0. Any other unitTax siblings remain, and the
                // next one becomes the first.
                get_store().remove_element(UNITTAX$2, 0);
            }
        }

        /**
         * Gets the "isCostInclusive" element
         */
        public boolean getIsCostInclusive()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by ISCOSTINCLUSIVE$4. The result is read as a boolean, not as a decimal
                // like the price fields above.
                target = (SimpleValue) get_store().find_element_user(ISCOSTINCLUSIVE$4, 0);
                if (target == null)
                {
                    // Absence reads as false. A document without isCostInclusive and one holding
                    // false look the same here; isSetIsCostInclusive tells them apart.
                    return false;
                }
                // Reads the text as an XML Schema boolean, whose lexical forms are true, false, 1
                // and 0. Text 1 therefore returns true.
                return target.getBooleanValue();
            }
        }

        /**
         * Gets (as xml) the "isCostInclusive" element
         */
        public XmlBoolean xgetIsCostInclusive()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlBoolean target = null;
                // Returns null when the element is missing. Unlike getIsCostInclusive, it never
                // substitutes false.
                target = (XmlBoolean) get_store().find_element_user(ISCOSTINCLUSIVE$4, 0);
                return target;
            }
        }

        /**
         * True if has "isCostInclusive" element
         */
        public boolean isSetIsCostInclusive()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // The only way to learn whether isCostInclusive was written at all, because the
                // plain getter folds absence into false.
                return get_store().count_elements(ISCOSTINCLUSIVE$4) != 0;
            }
        }

        /**
         * Sets the "isCostInclusive" element
         */
        public void setIsCostInclusive(boolean isCostInclusive)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(ISCOSTINCLUSIVE$4, 0);
                if (target == null)
                {
                    // Created on first use. After setIsCostInclusive(false) the element exists, so
                    // isSetIsCostInclusive reports true.
                    target = (SimpleValue) get_store().add_element_user(ISCOSTINCLUSIVE$4);
                }
                // Writes the flag as boolean text. Setting false still leaves an explicit element
                // in the document.
                target.setBooleanValue(isCostInclusive);
            }
        }

        /**
         * Sets (as xml) the "isCostInclusive" element
         */
        public void xsetIsCostInclusive(XmlBoolean isCostInclusive)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_element_user(ISCOSTINCLUSIVE$4, 0);
                if (target == null)
                {
                    target = (XmlBoolean) get_store().add_element_user(ISCOSTINCLUSIVE$4);
                }
                // Copies the XmlBoolean's value into the element that was found or just appended.
                target.set(isCostInclusive);
            }
        }

        /**
         * Unsets the "isCostInclusive" element
         */
        public void unsetIsCostInclusive()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getIsCostInclusive falls back to false, the same answer as an
                // explicit false.
                get_store().remove_element(ISCOSTINCLUSIVE$4, 0);
            }
        }

        /**
         * Gets the "promoAmount" element
         */
        public BigDecimal getPromoAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Looks up the first promoAmount child. This element is separate from the repeated
                // promo elements handled further down.
                target = (SimpleValue) get_store().find_element_user(PROMOAMOUNT$6, 0);
                if (target == null)
                {
                    // Returns null rather than zero when no promoAmount is stored.
                    return null;
                }
                // Converts the stored text to a BigDecimal, keeping the decimal digits exact.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "promoAmount" element
         */
        public XmlDecimal xgetPromoAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // Gives the typed XmlDecimal so callers can inspect it as XML. Null when absent.
                target = (XmlDecimal) get_store().find_element_user(PROMOAMOUNT$6, 0);
                return target;
            }
        }

        /**
         * True if has "promoAmount" element
         */
        public boolean isSetPromoAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Checks presence by counting children, without parsing the amount.
                return get_store().count_elements(PROMOAMOUNT$6) != 0;
            }
        }

        /**
         * Sets the "promoAmount" element
         */
        public void setPromoAmount(BigDecimal promoAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(PROMOAMOUNT$6, 0);
                if (target == null)
                {
                    // A missing promoAmount is appended before the write, so the setter never
                    // needs a prior create call.
                    target = (SimpleValue) get_store().add_element_user(PROMOAMOUNT$6);
                }
                // Overwrites the amount. A stored 2.00 reads back as 0.50 after setPromoAmount(new
                // BigDecimal("0.50")).
                target.setBigDecimalValue(promoAmount);
            }
        }

        /**
         * Sets (as xml) the "promoAmount" element
         */
        public void xsetPromoAmount(XmlDecimal promoAmount)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(PROMOAMOUNT$6, 0);
                if (target == null)
                {
                    target = (XmlDecimal) get_store().add_element_user(PROMOAMOUNT$6);
                }
                // Copies the value from the supplied XmlDecimal. The argument object stays
                // independent of this document.
                target.set(promoAmount);
            }
        }

        /**
         * Unsets the "promoAmount" element
         */
        public void unsetPromoAmount()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Drops the amount entirely. getPromoAmount then reports null, not zero.
                get_store().remove_element(PROMOAMOUNT$6, 0);
            }
        }

        /**
         * Gets the "ADTotalPrice" element
         */
        public BigDecimal getADTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by ADTOTALPRICE$8, the element spelled ADTotalPrice, not by the lowercase
                // totalPrice.
                target = (SimpleValue) get_store().find_element_user(ADTOTALPRICE$8, 0);
                if (target == null)
                {
                    // Null means the element is absent. A stored 0 would come back as a BigDecimal
                    // zero instead.
                    return null;
                }
                // The lookup and this conversion run under the same lock, so the value matches the
                // element just found.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "ADTotalPrice" element
         */
        public XmlDecimal xgetADTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // Returns the live XmlDecimal or null. Changes made through it land in the
                // ADTotalPrice element.
                target = (XmlDecimal) get_store().find_element_user(ADTOTALPRICE$8, 0);
                return target;
            }
        }

        /**
         * True if has "ADTotalPrice" element
         */
        public boolean isSetADTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when at least one ADTotalPrice child exists.
                return get_store().count_elements(ADTOTALPRICE$8) != 0;
            }
        }

        /**
         * Sets the "ADTotalPrice" element
         */
        public void setADTotalPrice(BigDecimal adTotalPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(ADTOTALPRICE$8, 0);
                if (target == null)
                {
                    // Created only when absent, so a second setADTotalPrice rewrites the same
                    // element.
                    target = (SimpleValue) get_store().add_element_user(ADTOTALPRICE$8);
                }
                // Writes the BigDecimal as the element's text, replacing what was there.
                target.setBigDecimalValue(adTotalPrice);
            }
        }

        /**
         * Sets (as xml) the "ADTotalPrice" element
         */
        public void xsetADTotalPrice(XmlDecimal adTotalPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(ADTOTALPRICE$8, 0);
                if (target == null)
                {
                    target = (XmlDecimal) get_store().add_element_user(ADTOTALPRICE$8);
                }
                // Copies the XML value into the target found or created just above.
                target.set(adTotalPrice);
            }
        }

        /**
         * Unsets the "ADTotalPrice" element
         */
        public void unsetADTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the first ADTotalPrice child. The other totals are not touched.
                get_store().remove_element(ADTOTALPRICE$8, 0);
            }
        }

        /**
         * Gets the "ADTotalTax" element
         */
        public BigDecimal getADTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Same pattern as ADTotalPrice, keyed by ADTOTALTAX$10.
                target = (SimpleValue) get_store().find_element_user(ADTOTALTAX$10, 0);
                if (target == null)
                {
                    // A missing tax total is reported as null, not as zero.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "ADTotalTax" element
         */
        public XmlDecimal xgetADTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // Returns the stored XmlDecimal itself, so calling set on it edits this document.
                target = (XmlDecimal) get_store().find_element_user(ADTOTALTAX$10, 0);
                return target;
            }
        }

        /**
         * True if has "ADTotalTax" element
         */
        public boolean isSetADTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // A count of 0 gives false; 1 or more gives true.
                return get_store().count_elements(ADTOTALTAX$10) != 0;
            }
        }

        /**
         * Sets the "ADTotalTax" element
         */
        public void setADTotalTax(BigDecimal adTotalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(ADTOTALTAX$10, 0);
                if (target == null)
                {
                    // Appends the element when it is missing, so the write below always has a
                    // target.
                    target = (SimpleValue) get_store().add_element_user(ADTOTALTAX$10);
                }
                // Sets the element text from the BigDecimal.
                target.setBigDecimalValue(adTotalTax);
            }
        }

        /**
         * Sets (as xml) the "ADTotalTax" element
         */
        public void xsetADTotalTax(XmlDecimal adTotalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(ADTOTALTAX$10, 0);
                if (target == null)
                {
                    target = (XmlDecimal) get_store().add_element_user(ADTOTALTAX$10);
                }
                // Copies the given XmlDecimal's value into the stored element.
                target.set(adTotalTax);
            }
        }

        /**
         * Unsets the "ADTotalTax" element
         */
        public void unsetADTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After this call getADTotalTax returns null again.
                get_store().remove_element(ADTOTALTAX$10, 0);
            }
        }

        /**
         * Gets the "BPTotalPrice" element
         */
        public BigDecimal getBPTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by BPTOTALPRICE$12. BPTotalPrice is stored apart from ADTotalPrice and
                // totalPrice, and no accessor here derives one total from another.
                target = (SimpleValue) get_store().find_element_user(BPTOTALPRICE$12, 0);
                if (target == null)
                {
                    // Absent means null, leaving the caller to choose a default.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "BPTotalPrice" element
         */
        public XmlDecimal xgetBPTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // Null when no BPTotalPrice child exists. Otherwise this is the element's live
                // typed value.
                target = (XmlDecimal) get_store().find_element_user(BPTOTALPRICE$12, 0);
                return target;
            }
        }

        /**
         * True if has "BPTotalPrice" element
         */
        public boolean isSetBPTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Presence test only; a value of zero still counts as set.
                return get_store().count_elements(BPTOTALPRICE$12) != 0;
            }
        }

        /**
         * Sets the "BPTotalPrice" element
         */
        public void setBPTotalPrice(BigDecimal bpTotalPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BPTOTALPRICE$12, 0);
                if (target == null)
                {
                    // Created on demand. Repeated setBPTotalPrice calls reuse this one element.
                    target = (SimpleValue) get_store().add_element_user(BPTOTALPRICE$12);
                }
                // Stores the decimal as the element's text.
                target.setBigDecimalValue(bpTotalPrice);
            }
        }

        /**
         * Sets (as xml) the "BPTotalPrice" element
         */
        public void xsetBPTotalPrice(XmlDecimal bpTotalPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(BPTOTALPRICE$12, 0);
                if (target == null)
                {
                    target = (XmlDecimal) get_store().add_element_user(BPTOTALPRICE$12);
                }
                // Copies from the XmlDecimal argument into the stored element.
                target.set(bpTotalPrice);
            }
        }

        /**
         * Unsets the "BPTotalPrice" element
         */
        public void unsetBPTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the first BPTotalPrice child, after which isSetBPTotalPrice is false
                // when it was the only one.
                get_store().remove_element(BPTOTALPRICE$12, 0);
            }
        }

        /**
         * Gets the "BPTotalTax" element
         */
        public BigDecimal getBPTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads BPTotalTax by BPTOTALTAX$14, independent of every other tax field.
                target = (SimpleValue) get_store().find_element_user(BPTOTALTAX$14, 0);
                if (target == null)
                {
                    // Returns null, not zero, when the element is missing.
                    return null;
                }
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "BPTotalTax" element
         */
        public XmlDecimal xgetBPTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // The stored XmlDecimal or null. It is not a detached copy.
                target = (XmlDecimal) get_store().find_element_user(BPTOTALTAX$14, 0);
                return target;
            }
        }

        /**
         * True if has "BPTotalTax" element
         */
        public boolean isSetBPTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True once any BPTotalTax child exists.
                return get_store().count_elements(BPTOTALTAX$14) != 0;
            }
        }

        /**
         * Sets the "BPTotalTax" element
         */
        public void setBPTotalTax(BigDecimal bpTotalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(BPTOTALTAX$14, 0);
                if (target == null)
                {
                    // Ensures an element exists before writing, so the first call on a new
                    // ItemView succeeds.
                    target = (SimpleValue) get_store().add_element_user(BPTOTALTAX$14);
                }
                // The BigDecimal becomes the element's text.
                target.setBigDecimalValue(bpTotalTax);
            }
        }

        /**
         * Sets (as xml) the "BPTotalTax" element
         */
        public void xsetBPTotalTax(XmlDecimal bpTotalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(BPTOTALTAX$14, 0);
                if (target == null)
                {
                    target = (XmlDecimal) get_store().add_element_user(BPTOTALTAX$14);
                }
                // The XmlDecimal's value is copied into the target.
                target.set(bpTotalTax);
            }
        }

        /**
         * Unsets the "BPTotalTax" element
         */
        public void unsetBPTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Deletes the first BPTotalTax child only.
                get_store().remove_element(BPTOTALTAX$14, 0);
            }
        }

        /**
         * Gets the "totalPrice" element
         */
        public BigDecimal getTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by TOTALPRICE$16, the lowercase totalPrice element.
                target = (SimpleValue) get_store().find_element_user(TOTALPRICE$16, 0);
                if (target == null)
                {
                    // With no totalPrice element the result is null. No sum of other fields is
                    // computed in its place.
                    return null;
                }
                // Converts the text to a BigDecimal without going through floating point.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "totalPrice" element
         */
        public XmlDecimal xgetTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // Typed access to totalPrice, or null when none is stored.
                target = (XmlDecimal) get_store().find_element_user(TOTALPRICE$16, 0);
                return target;
            }
        }

        /**
         * True if has "totalPrice" element
         */
        public boolean isSetTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts totalPrice children without reading their text.
                return get_store().count_elements(TOTALPRICE$16) != 0;
            }
        }

        /**
         * Sets the "totalPrice" element
         */
        public void setTotalPrice(BigDecimal totalPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(TOTALPRICE$16, 0);
                if (target == null)
                {
                    // Appended only if missing, so at most one totalPrice element comes from this
                    // setter.
                    target = (SimpleValue) get_store().add_element_user(TOTALPRICE$16);
                }
                // Replaces the element text with the new total.
                target.setBigDecimalValue(totalPrice);
            }
        }

        /**
         * Sets (as xml) the "totalPrice" element
         */
        public void xsetTotalPrice(XmlDecimal totalPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(TOTALPRICE$16, 0);
                if (target == null)
                {
                    target = (XmlDecimal) get_store().add_element_user(TOTALPRICE$16);
                }
                // Copies the supplied XmlDecimal into the found or created element.
                target.set(totalPrice);
            }
        }

        /**
         * Unsets the "totalPrice" element
         */
        public void unsetTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the stored total, so getTotalPrice returns null afterwards.
                get_store().remove_element(TOTALPRICE$16, 0);
            }
        }

        /**
         * Gets the "totalTax" element
         */
        public BigDecimal getTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by TOTALTAX$18, separate from unitTax and the AD and BP tax totals.
                target = (SimpleValue) get_store().find_element_user(TOTALTAX$18, 0);
                if (target == null)
                {
                    // A missing totalTax is returned as null.
                    return null;
                }
                // Converts the element text to a BigDecimal on each call.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "totalTax" element
         */
        public XmlDecimal xgetTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // Returns the live typed element, or null.
                target = (XmlDecimal) get_store().find_element_user(TOTALTAX$18, 0);
                return target;
            }
        }

        /**
         * True if has "totalTax" element
         */
        public boolean isSetTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Presence check that does not depend on the stored value.
                return get_store().count_elements(TOTALTAX$18) != 0;
            }
        }

        /**
         * Sets the "totalTax" element
         */
        public void setTotalTax(BigDecimal totalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(TOTALTAX$18, 0);
                if (target == null)
                {
                    // Creates the element when it is absent so the write below has somewhere to
                    // go.
                    target = (SimpleValue) get_store().add_element_user(TOTALTAX$18);
                }
                // Writes the tax as decimal text.
                target.setBigDecimalValue(totalTax);
            }
        }

        /**
         * Sets (as xml) the "totalTax" element
         */
        public void xsetTotalTax(XmlDecimal totalTax)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(TOTALTAX$18, 0);
                if (target == null)
                {
                    target = (XmlDecimal) get_store().add_element_user(TOTALTAX$18);
                }
                // Copies the XmlDecimal's value into the target.
                target.set(totalTax);
            }
        }

        /**
         * Unsets the "totalTax" element
         */
        public void unsetTotalTax()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the first totalTax child.
                get_store().remove_element(TOTALTAX$18, 0);
            }
        }

        /**
         * Gets the "itemCode" element
         */
        public int getItemCode()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // The first of the int-valued children. The getters from here on return a
                // primitive, so they cannot signal absence with null.
                target = (SimpleValue) get_store().find_element_user(ITEMCODE$20, 0);
                if (target == null)
                {
                    // A missing itemCode reads as 0. Code that treats 0 as a real code must call
                    // isSetItemCode first.
                    return 0;
                }
                // Parses the element text as an int, so text 1042 gives 1042.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "itemCode" element
         */
        public XmlInt xgetItemCode()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // The XmlInt form is null when absent, which reveals a missing itemCode without a
                // second call.
                target = (XmlInt) get_store().find_element_user(ITEMCODE$20, 0);
                return target;
            }
        }

        /**
         * True if has "itemCode" element
         */
        public boolean isSetItemCode()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Needed to tell a missing itemCode from a stored 0, since getItemCode returns 0
                // in both cases.
                return get_store().count_elements(ITEMCODE$20) != 0;
            }
        }

        /**
         * Sets the "itemCode" element
         */
        public void setItemCode(int itemCode)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(ITEMCODE$20, 0);
                if (target == null)
                {
                    // Created when missing, so setItemCode(0) still leaves an explicit itemCode
                    // element holding 0.
                    target = (SimpleValue) get_store().add_element_user(ITEMCODE$20);
                }
                // Writes the int as decimal text. setItemCode(1042) makes the element text 1042.
                target.setIntValue(itemCode);
            }
        }

        /**
         * Sets (as xml) the "itemCode" element
         */
        public void xsetItemCode(XmlInt itemCode)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(ITEMCODE$20, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(ITEMCODE$20);
                }
                // Copies the XmlInt's value into the stored element.
                target.set(itemCode);
            }
        }

        /**
         * Unsets the "itemCode" element
         */
        public void unsetItemCode()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getItemCode reports 0 again, which only isSetItemCode
                // distinguishes from a stored zero.
                get_store().remove_element(ITEMCODE$20, 0);
            }
        }

        /**
         * Gets the "productCode" element
         */
        public int getProductCode()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // productCode is stored apart from itemCode. Nothing here keeps the two in step.
                target = (SimpleValue) get_store().find_element_user(PRODUCTCODE$22, 0);
                if (target == null)
                {
                    // A missing productCode is reported as 0.
                    return 0;
                }
                // Converts the text to an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "productCode" element
         */
        public XmlInt xgetProductCode()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Null when the element is absent, unlike getProductCode.
                target = (XmlInt) get_store().find_element_user(PRODUCTCODE$22, 0);
                return target;
            }
        }

        /**
         * True if has "productCode" element
         */
        public boolean isSetProductCode()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when a productCode element exists, even if it holds 0.
                return get_store().count_elements(PRODUCTCODE$22) != 0;
            }
        }

        /**
         * Sets the "productCode" element
         */
        public void setProductCode(int productCode)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(PRODUCTCODE$22, 0);
                if (target == null)
                {
                    // Appended on first write.
                    target = (SimpleValue) get_store().add_element_user(PRODUCTCODE$22);
                }
                // Stores the int as element text.
                target.setIntValue(productCode);
            }
        }

        /**
         * Sets (as xml) the "productCode" element
         */
        public void xsetProductCode(XmlInt productCode)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(PRODUCTCODE$22, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(PRODUCTCODE$22);
                }
                // Copies the XmlInt value into the element.
                target.set(productCode);
            }
        }

        /**
         * Unsets the "productCode" element
         */
        public void unsetProductCode()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the productCode element; getProductCode returns 0 afterwards.
                get_store().remove_element(PRODUCTCODE$22, 0);
            }
        }

        /**
         * Gets the "quantity" element
         */
        public int getQuantity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by QUANTITY$24. This is separate from quantityPromo and grilledQuantity
                // further down.
                target = (SimpleValue) get_store().find_element_user(QUANTITY$24, 0);
                if (target == null)
                {
                    // A missing quantity reads as 0, so a line with no quantity element looks like
                    // a zero-quantity line to callers that skip isSetQuantity.
                    return 0;
                }
                // Converts the text to an int, so text 3 gives 3.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "quantity" element
         */
        public XmlInt xgetQuantity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Returns the typed quantity element or null.
                target = (XmlInt) get_store().find_element_user(QUANTITY$24, 0);
                return target;
            }
        }

        /**
         * True if has "quantity" element
         */
        public boolean isSetQuantity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Distinguishes no quantity element from a stored quantity of 0.
                return get_store().count_elements(QUANTITY$24) != 0;
            }
        }

        /**
         * Sets the "quantity" element
         */
        public void setQuantity(int quantity)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(QUANTITY$24, 0);
                if (target == null)
                {
                    // Creates the quantity element on demand.
                    target = (SimpleValue) get_store().add_element_user(QUANTITY$24);
                }
                // Stores the count as text. Negative values are written as given, with no range
                // check here.
                target.setIntValue(quantity);
            }
        }

        /**
         * Sets (as xml) the "quantity" element
         */
        public void xsetQuantity(XmlInt quantity)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(QUANTITY$24, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(QUANTITY$24);
                }
                // Copies the given XmlInt's value.
                target.set(quantity);
            }
        }

        /**
         * Unsets the "quantity" element
         */
        public void unsetQuantity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Deletes the quantity element, after which getQuantity returns 0.
                get_store().remove_element(QUANTITY$24, 0);
            }
        }

        /**
         * Gets the "description" element
         */
        public String getDescription()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // First of the string-valued children, keyed by DESCRIPTION$26.
                target = (SimpleValue) get_store().find_element_user(DESCRIPTION$26, 0);
                if (target == null)
                {
                    // An absent description gives null. A present but empty element gives an empty
                    // string instead, so the two cases can be told apart.
                    return null;
                }
                // Returns the element's text content as a String.
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "description" element
         */
        public XmlString xgetDescription()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // The XmlString view of the element, or null when there is none.
                target = (XmlString) get_store().find_element_user(DESCRIPTION$26, 0);
                return target;
            }
        }

        /**
         * True if has "description" element
         */
        public boolean isSetDescription()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when a description element exists, including an empty one.
                return get_store().count_elements(DESCRIPTION$26) != 0;
            }
        }

        /**
         * Sets the "description" element
         */
        public void setDescription(String description)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(DESCRIPTION$26, 0);
                if (target == null)
                {
                    // Appended only if no description exists yet.
                    target = (SimpleValue) get_store().add_element_user(DESCRIPTION$26);
                }
                // Replaces the element's text with the given string.
                target.setStringValue(description);
            }
        }

        /**
         * Sets (as xml) the "description" element
         */
        public void xsetDescription(XmlString description)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(DESCRIPTION$26, 0);
                if (target == null)
                {
                    target = (XmlString) get_store().add_element_user(DESCRIPTION$26);
                }
                // Copies the XmlString's value into the target element.
                target.set(description);
            }
        }

        /**
         * Unsets the "description" element
         */
        public void unsetDescription()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the description, after which getDescription returns null.
                get_store().remove_element(DESCRIPTION$26, 0);
            }
        }

        /**
         * Gets the "productPrice" element
         */
        public BigDecimal getProductPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by PRODUCTPRICE$28, stored apart from unitPrice and the totals.
                target = (SimpleValue) get_store().find_element_user(PRODUCTPRICE$28, 0);
                if (target == null)
                {
                    // Null when no productPrice is present.
                    return null;
                }
                // Converts the text to a BigDecimal.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "productPrice" element
         */
        public XmlDecimal xgetProductPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // Typed productPrice element or null.
                target = (XmlDecimal) get_store().find_element_user(PRODUCTPRICE$28, 0);
                return target;
            }
        }

        /**
         * True if has "productPrice" element
         */
        public boolean isSetProductPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts productPrice children.
                return get_store().count_elements(PRODUCTPRICE$28) != 0;
            }
        }

        /**
         * Sets the "productPrice" element
         */
        public void setProductPrice(BigDecimal productPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(PRODUCTPRICE$28, 0);
                if (target == null)
                {
                    // Created on first write.
                    target = (SimpleValue) get_store().add_element_user(PRODUCTPRICE$28);
                }
                // Writes the decimal as element text.
                target.setBigDecimalValue(productPrice);
            }
        }

        /**
         * Sets (as xml) the "productPrice" element
         */
        public void xsetProductPrice(XmlDecimal productPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(PRODUCTPRICE$28, 0);
                if (target == null)
                {
                    target = (XmlDecimal) get_store().add_element_user(PRODUCTPRICE$28);
                }
                // Copies the XmlDecimal argument's value.
                target.set(productPrice);
            }
        }

        /**
         * Unsets the "productPrice" element
         */
        public void unsetProductPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the first productPrice child.
                get_store().remove_element(PRODUCTPRICE$28, 0);
            }
        }

        /**
         * Gets the "foreignTotalPrice" element
         */
        public BigDecimal getForeignTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // First of three foreign-price elements. Each is stored as entered, and none is
                // converted from the local prices by this class.
                target = (SimpleValue) get_store().find_element_user(FOREIGNTOTALPRICE$30, 0);
                if (target == null)
                {
                    // Null when foreignTotalPrice is absent.
                    return null;
                }
                // Converts the text to a BigDecimal.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "foreignTotalPrice" element
         */
        public XmlDecimal xgetForeignTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // Returns the live XmlDecimal or null.
                target = (XmlDecimal) get_store().find_element_user(FOREIGNTOTALPRICE$30, 0);
                return target;
            }
        }

        /**
         * True if has "foreignTotalPrice" element
         */
        public boolean isSetForeignTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Presence test for foreignTotalPrice.
                return get_store().count_elements(FOREIGNTOTALPRICE$30) != 0;
            }
        }

        /**
         * Sets the "foreignTotalPrice" element
         */
        public void setForeignTotalPrice(BigDecimal foreignTotalPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(FOREIGNTOTALPRICE$30, 0);
                if (target == null)
                {
                    // Appended when missing.
                    target = (SimpleValue) get_store().add_element_user(FOREIGNTOTALPRICE$30);
                }
                // Stores the value as text.
                target.setBigDecimalValue(foreignTotalPrice);
            }
        }

        /**
         * Sets (as xml) the "foreignTotalPrice" element
         */
        public void xsetForeignTotalPrice(XmlDecimal foreignTotalPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(FOREIGNTOTALPRICE$30, 0);
                if (target == null)
                {
                    target = (XmlDecimal) get_store().add_element_user(FOREIGNTOTALPRICE$30);
                }
                // Copies the XmlDecimal's value.
                target.set(foreignTotalPrice);
            }
        }

        /**
         * Unsets the "foreignTotalPrice" element
         */
        public void unsetForeignTotalPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes foreignTotalPrice; the other foreign prices stay.
                get_store().remove_element(FOREIGNTOTALPRICE$30, 0);
            }
        }

        /**
         * Gets the "foreignUnitPrice" element
         */
        public BigDecimal getForeignUnitPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by FOREIGNUNITPRICE$32.
                target = (SimpleValue) get_store().find_element_user(FOREIGNUNITPRICE$32, 0);
                if (target == null)
                {
                    // A missing foreignUnitPrice gives null.
                    return null;
                }
                // Converts the text to a BigDecimal.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "foreignUnitPrice" element
         */
        public XmlDecimal xgetForeignUnitPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // Typed element or null.
                target = (XmlDecimal) get_store().find_element_user(FOREIGNUNITPRICE$32, 0);
                return target;
            }
        }

        /**
         * True if has "foreignUnitPrice" element
         */
        public boolean isSetForeignUnitPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when at least one foreignUnitPrice child exists.
                return get_store().count_elements(FOREIGNUNITPRICE$32) != 0;
            }
        }

        /**
         * Sets the "foreignUnitPrice" element
         */
        public void setForeignUnitPrice(BigDecimal foreignUnitPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(FOREIGNUNITPRICE$32, 0);
                if (target == null)
                {
                    // Created only if absent.
                    target = (SimpleValue) get_store().add_element_user(FOREIGNUNITPRICE$32);
                }
                // Replaces the element text.
                target.setBigDecimalValue(foreignUnitPrice);
            }
        }

        /**
         * Sets (as xml) the "foreignUnitPrice" element
         */
        public void xsetForeignUnitPrice(XmlDecimal foreignUnitPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(FOREIGNUNITPRICE$32, 0);
                if (target == null)
                {
                    target = (XmlDecimal) get_store().add_element_user(FOREIGNUNITPRICE$32);
                }
                // Copies the value from the XmlDecimal.
                target.set(foreignUnitPrice);
            }
        }

        /**
         * Unsets the "foreignUnitPrice" element
         */
        public void unsetForeignUnitPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Deletes the first foreignUnitPrice child.
                get_store().remove_element(FOREIGNUNITPRICE$32, 0);
            }
        }

        /**
         * Gets the "foreignProductPrice" element
         */
        public BigDecimal getForeignProductPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by FOREIGNPRODUCTPRICE$34.
                target = (SimpleValue) get_store().find_element_user(FOREIGNPRODUCTPRICE$34, 0);
                if (target == null)
                {
                    // Returns null when there is no foreignProductPrice.
                    return null;
                }
                // Converts the text to a BigDecimal.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "foreignProductPrice" element
         */
        public XmlDecimal xgetForeignProductPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                // The stored XmlDecimal, or null.
                target = (XmlDecimal) get_store().find_element_user(FOREIGNPRODUCTPRICE$34, 0);
                return target;
            }
        }

        /**
         * True if has "foreignProductPrice" element
         */
        public boolean isSetForeignProductPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Counts foreignProductPrice children.
                return get_store().count_elements(FOREIGNPRODUCTPRICE$34) != 0;
            }
        }

        /**
         * Sets the "foreignProductPrice" element
         */
        public void setForeignProductPrice(BigDecimal foreignProductPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(FOREIGNPRODUCTPRICE$34, 0);
                if (target == null)
                {
                    // Appended on demand.
                    target = (SimpleValue) get_store().add_element_user(FOREIGNPRODUCTPRICE$34);
                }
                // Writes the decimal text.
                target.setBigDecimalValue(foreignProductPrice);
            }
        }

        /**
         * Sets (as xml) the "foreignProductPrice" element
         */
        public void xsetForeignProductPrice(XmlDecimal foreignProductPrice)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlDecimal target = null;
                target = (XmlDecimal) get_store().find_element_user(FOREIGNPRODUCTPRICE$34, 0);
                if (target == null)
                {
                    target = (XmlDecimal) get_store().add_element_user(FOREIGNPRODUCTPRICE$34);
                }
                // Copies the XmlDecimal's value into the element.
                target.set(foreignProductPrice);
            }
        }

        /**
         * Unsets the "foreignProductPrice" element
         */
        public void unsetForeignProductPrice()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the first foreignProductPrice child.
                get_store().remove_element(FOREIGNPRODUCTPRICE$34, 0);
            }
        }

        /**
         * Gets the "longName" element
         */
        public String getLongName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // longName is a separate string from description. Neither is filled from the
                // other.
                target = (SimpleValue) get_store().find_element_user(LONGNAME$36, 0);
                if (target == null)
                {
                    // Null when no longName element exists.
                    return null;
                }
                // Returns the text content of longName.
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "longName" element
         */
        public XmlString xgetLongName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // XmlString view, or null.
                target = (XmlString) get_store().find_element_user(LONGNAME$36, 0);
                return target;
            }
        }

        /**
         * True if has "longName" element
         */
        public boolean isSetLongName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True even for an empty longName element.
                return get_store().count_elements(LONGNAME$36) != 0;
            }
        }

        /**
         * Sets the "longName" element
         */
        public void setLongName(String longName)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(LONGNAME$36, 0);
                if (target == null)
                {
                    // Appended on first write.
                    target = (SimpleValue) get_store().add_element_user(LONGNAME$36);
                }
                // Replaces the stored name text.
                target.setStringValue(longName);
            }
        }

        /**
         * Sets (as xml) the "longName" element
         */
        public void xsetLongName(XmlString longName)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(LONGNAME$36, 0);
                if (target == null)
                {
                    target = (XmlString) get_store().add_element_user(LONGNAME$36);
                }
                // Copies the XmlString's value.
                target.set(longName);
            }
        }

        /**
         * Unsets the "longName" element
         */
        public void unsetLongName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes longName, so getLongName returns null afterwards.
                get_store().remove_element(LONGNAME$36, 0);
            }
        }

        /**
         * Gets the "level" element
         */
        public int getLevel()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by LEVEL$38 and read as an int.
                target = (SimpleValue) get_store().find_element_user(LEVEL$38, 0);
                if (target == null)
                {
                    // A missing level reads as 0.
                    return 0;
                }
                // Parses the element text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "level" element
         */
        public XmlInt xgetLevel()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Null when level is absent, unlike getLevel.
                target = (XmlInt) get_store().find_element_user(LEVEL$38, 0);
                return target;
            }
        }

        /**
         * True if has "level" element
         */
        public boolean isSetLevel()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Tells a missing level from a stored 0.
                return get_store().count_elements(LEVEL$38) != 0;
            }
        }

        /**
         * Sets the "level" element
         */
        public void setLevel(int level)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(LEVEL$38, 0);
                if (target == null)
                {
                    // Created on demand.
                    target = (SimpleValue) get_store().add_element_user(LEVEL$38);
                }
                // Writes the int as text.
                target.setIntValue(level);
            }
        }

        /**
         * Sets (as xml) the "level" element
         */
        public void xsetLevel(XmlInt level)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(LEVEL$38, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(LEVEL$38);
                }
                // Copies the XmlInt's value.
                target.set(level);
            }
        }

        /**
         * Unsets the "level" element
         */
        public void unsetLevel()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getLevel reports 0.
                get_store().remove_element(LEVEL$38, 0);
            }
        }

        /**
         * Gets the "productType" element
         */
        public int getProductType()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by PRODUCTTYPE$40.
                target = (SimpleValue) get_store().find_element_user(PRODUCTTYPE$40, 0);
                if (target == null)
                {
                    // A missing productType reads as 0, the same as a stored type 0.
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "productType" element
         */
        public XmlInt xgetProductType()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(PRODUCTTYPE$40, 0);
                return target;
            }
        }

        /**
         * True if has "productType" element
         */
        public boolean isSetProductType()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Use this before trusting a 0 from getProductType.
                return get_store().count_elements(PRODUCTTYPE$40) != 0;
            }
        }

        /**
         * Sets the "productType" element
         */
        public void setProductType(int productType)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(PRODUCTTYPE$40, 0);
                if (target == null)
                {
                    // Appended if missing.
                    target = (SimpleValue) get_store().add_element_user(PRODUCTTYPE$40);
                }
                // Stores the type code as text.
                target.setIntValue(productType);
            }
        }

        /**
         * Sets (as xml) the "productType" element
         */
        public void xsetProductType(XmlInt productType)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(PRODUCTTYPE$40, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(PRODUCTTYPE$40);
                }
                // Copies the XmlInt's value.
                target.set(productType);
            }
        }

        /**
         * Unsets the "productType" element
         */
        public void unsetProductType()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the productType element.
                get_store().remove_element(PRODUCTTYPE$40, 0);
            }
        }

        /**
         * Gets the "quantityChanged" element
         */
        public boolean getQuantityChanged()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Boolean child keyed by QUANTITYCHANGED$42. Nothing in this class sets it when
                // quantity changes.
                target = (SimpleValue) get_store().find_element_user(QUANTITYCHANGED$42, 0);
                if (target == null)
                {
                    // Absence reads as false.
                    return false;
                }
                // Reads the text as an XML boolean (true, false, 1 or 0).
                return target.getBooleanValue();
            }
        }

        /**
         * Gets (as xml) the "quantityChanged" element
         */
        public XmlBoolean xgetQuantityChanged()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlBoolean target = null;
                // Null when absent, so this is where a missing flag shows up.
                target = (XmlBoolean) get_store().find_element_user(QUANTITYCHANGED$42, 0);
                return target;
            }
        }

        /**
         * True if has "quantityChanged" element
         */
        public boolean isSetQuantityChanged()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Distinguishes no element from an explicit false.
                return get_store().count_elements(QUANTITYCHANGED$42) != 0;
            }
        }

        /**
         * Sets the "quantityChanged" element
         */
        public void setQuantityChanged(boolean quantityChanged)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(QUANTITYCHANGED$42, 0);
                if (target == null)
                {
                    // Created on first write, so even false leaves an element behind.
                    target = (SimpleValue) get_store().add_element_user(QUANTITYCHANGED$42);
                }
                // Writes the flag as boolean text.
                target.setBooleanValue(quantityChanged);
            }
        }

        /**
         * Sets (as xml) the "quantityChanged" element
         */
        public void xsetQuantityChanged(XmlBoolean quantityChanged)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_element_user(QUANTITYCHANGED$42, 0);
                if (target == null)
                {
                    target = (XmlBoolean) get_store().add_element_user(QUANTITYCHANGED$42);
                }
                // Copies the XmlBoolean's value.
                target.set(quantityChanged);
            }
        }

        /**
         * Unsets the "quantityChanged" element
         */
        public void unsetQuantityChanged()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getQuantityChanged returns false.
                get_store().remove_element(QUANTITYCHANGED$42, 0);
            }
        }

        /**
         * Gets the "quantityPromo" element
         */
        public int getQuantityPromo()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by QUANTITYPROMO$44, an int separate from quantity and from the promo
                // list.
                target = (SimpleValue) get_store().find_element_user(QUANTITYPROMO$44, 0);
                if (target == null)
                {
                    // A missing quantityPromo reads as 0.
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "quantityPromo" element
         */
        public XmlInt xgetQuantityPromo()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(QUANTITYPROMO$44, 0);
                return target;
            }
        }

        /**
         * True if has "quantityPromo" element
         */
        public boolean isSetQuantityPromo()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Separates a missing quantityPromo from a stored 0.
                return get_store().count_elements(QUANTITYPROMO$44) != 0;
            }
        }

        /**
         * Sets the "quantityPromo" element
         */
        public void setQuantityPromo(int quantityPromo)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(QUANTITYPROMO$44, 0);
                if (target == null)
                {
                    // Appended on demand.
                    target = (SimpleValue) get_store().add_element_user(QUANTITYPROMO$44);
                }
                // Writes the int as text.
                target.setIntValue(quantityPromo);
            }
        }

        /**
         * Sets (as xml) the "quantityPromo" element
         */
        public void xsetQuantityPromo(XmlInt quantityPromo)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(QUANTITYPROMO$44, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(QUANTITYPROMO$44);
                }
                // Copies the XmlInt's value.
                target.set(quantityPromo);
            }
        }

        /**
         * Unsets the "quantityPromo" element
         */
        public void unsetQuantityPromo()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes quantityPromo; getQuantityPromo then reports 0.
                get_store().remove_element(QUANTITYPROMO$44, 0);
            }
        }

        /**
         * Gets array of all "promo" elements
         */
        public ItemViewDocumentBean.ItemView.Promo[] getPromoArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Collects every promo child in document order into a temporary list.
                List targetList = new ArrayList();
                get_store().find_all_element_users(PROMO$46, targetList);
                // Sized from the list so toArray fills it exactly. With no promo children the
                // result is an empty array, not null.
                ItemViewDocumentBean.ItemView.Promo[] result = new ItemViewDocumentBean.ItemView.Promo[targetList.size()];
                // The array is new, but its entries are the live Promo objects, so editing one
                // changes the document.
                targetList.toArray(result);
                return result;
            }
        }

        /**
         * Gets ith "promo" element
         */
        public ItemViewDocumentBean.ItemView.Promo getPromoArray(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ItemViewDocumentBean.ItemView.Promo target = null;
                // Looks up the promo at position i. For a document with two promos, i may be 0 or
                // 1.
                target = (ItemViewDocumentBean.ItemView.Promo) get_store().find_element_user(PROMO$46, i);
                if (target == null)
                {
                    // With no promo at i (for example i = 2 when two promos exist) this throws
                    // IndexOutOfBoundsException instead of returning null as the single-valued
                    // getters do.
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        /**
         * Returns number of "promo" element
         */
        public int sizeOfPromoArray()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Valid indexes for the indexed accessors run from 0 to this count minus one.
                return get_store().count_elements(PROMO$46);
            }
        }

        /**
         * Sets array of all "promo" element
         */
        public void setPromoArray(ItemViewDocumentBean.ItemView.Promo[] promoArray)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // XmlComplexContentImpl's helper makes the promo children match the given array,
                // replacing the existing ones and adding or removing elements so the counts agree.
                arraySetterHelper(promoArray, PROMO$46);
            }
        }

        /**
         * Sets ith "promo" element
         */
        public void setPromoArray(int i, ItemViewDocumentBean.ItemView.Promo promo)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ItemViewDocumentBean.ItemView.Promo target = null;
                // Unlike the single-valued setters, this one never creates an element, so index i
                // must already exist.
                target = (ItemViewDocumentBean.ItemView.Promo) get_store().find_element_user(PROMO$46, i);
                if (target == null)
                {
                    // An index past the end, such as 5 with three promos, fails here instead of
                    // appending.
                    throw new IndexOutOfBoundsException();
                }
                // Copies the given promo into the element at position i. The argument object is
                // not placed in the document.
                target.set(promo);
            }
        }

        /**
         * Inserts and returns a new empty value (as xml) as the ith "promo" element
         */
        public ItemViewDocumentBean.ItemView.Promo insertNewPromo(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                ItemViewDocumentBean.ItemView.Promo target = null;
                // Inserts a new empty promo at position i and shifts the existing one and later
                // ones up by one. With promos [A, B], insertNewPromo(1) gives [A, new, B].
                target = (ItemViewDocumentBean.ItemView.Promo) get_store().insert_element_user(PROMO$46, i);
                return target;
            }
        }

        /**
         * Appends and returns a new empty value (as xml) as the last "promo" element
         */
        public ItemViewDocumentBean.ItemView.Promo addNewPromo()
        {
            synchronized (monitor())
            {
                check_orphaned();
                ItemViewDocumentBean.ItemView.Promo target = null;
                // Appends after the existing promos. With three present, the new one ends up at
                // index 3.
                target = (ItemViewDocumentBean.ItemView.Promo) get_store().add_element_user(PROMO$46);
                return target;
            }
        }

        /**
         * Removes the ith "promo" element
         */
        public void removePromo(int i)
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the promo at index i. Later promos shift down, so the former index i+1
                // becomes i.
                get_store().remove_element(PROMO$46, i);
            }
        }

        /**
         * Gets the "class" element
         */
        public int getProductClass()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Reads the element named class through PRODUCTCLASS$48.
                target = (SimpleValue) get_store().find_element_user(PRODUCTCLASS$48, 0);
                if (target == null)
                {
                    // A missing class element reads as 0.
                    return 0;
                }
                // Parses the class element's text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "class" element
         */
        public XmlInt xgetProductClass()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed class element or null.
                target = (XmlInt) get_store().find_element_user(PRODUCTCLASS$48, 0);
                return target;
            }
        }

        /**
         * True if has "class" element
         */
        public boolean isSetProductClass()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when a class element exists.
                return get_store().count_elements(PRODUCTCLASS$48) != 0;
            }
        }

        /**
         * Sets the "class" element
         */
        public void setProductClass(int productClass)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(PRODUCTCLASS$48, 0);
                if (target == null)
                {
                    // Appends a class element when none exists.
                    target = (SimpleValue) get_store().add_element_user(PRODUCTCLASS$48);
                }
                // Writes the int into the class element.
                target.setIntValue(productClass);
            }
        }

        /**
         * Sets (as xml) the "class" element
         */
        public void xsetProductClass(XmlInt productClass)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(PRODUCTCLASS$48, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(PRODUCTCLASS$48);
                }
                // Copies the XmlInt's value into the class element.
                target.set(productClass);
            }
        }

        /**
         * Unsets the "class" element
         */
        public void unsetProductClass()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the class element, so getProductClass returns 0 afterwards.
                get_store().remove_element(PRODUCTCLASS$48, 0);
            }
        }

        /**
         * Gets the "taxId" element
         */
        public int getTaxId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by TAXID$50. It is stored independently of the tax amounts above.
                target = (SimpleValue) get_store().find_element_user(TAXID$50, 0);
                if (target == null)
                {
                    // A missing taxId reads as 0.
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "taxId" element
         */
        public XmlInt xgetTaxId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(TAXID$50, 0);
                return target;
            }
        }

        /**
         * True if has "taxId" element
         */
        public boolean isSetTaxId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Distinguishes a missing taxId from id 0.
                return get_store().count_elements(TAXID$50) != 0;
            }
        }

        /**
         * Sets the "taxId" element
         */
        public void setTaxId(int taxId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(TAXID$50, 0);
                if (target == null)
                {
                    // Created on first write.
                    target = (SimpleValue) get_store().add_element_user(TAXID$50);
                }
                // Writes the id as text.
                target.setIntValue(taxId);
            }
        }

        /**
         * Sets (as xml) the "taxId" element
         */
        public void xsetTaxId(XmlInt taxId)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(TAXID$50, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(TAXID$50);
                }
                // Copies the XmlInt's value.
                target.set(taxId);
            }
        }

        /**
         * Unsets the "taxId" element
         */
        public void unsetTaxId()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes the taxId element.
                get_store().remove_element(TAXID$50, 0);
            }
        }

        /**
         * Gets the "isGrillLine" element
         */
        public boolean getIsGrillLine()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Boolean child keyed by ISGRILLLINE$52.
                target = (SimpleValue) get_store().find_element_user(ISGRILLLINE$52, 0);
                if (target == null)
                {
                    // Absence reads as false.
                    return false;
                }
                // Parses the text as an XML boolean.
                return target.getBooleanValue();
            }
        }

        /**
         * Gets (as xml) the "isGrillLine" element
         */
        public XmlBoolean xgetIsGrillLine()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlBoolean target = null;
                // Null when absent.
                target = (XmlBoolean) get_store().find_element_user(ISGRILLLINE$52, 0);
                return target;
            }
        }

        /**
         * True if has "isGrillLine" element
         */
        public boolean isSetIsGrillLine()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Distinguishes a missing flag from an explicit false.
                return get_store().count_elements(ISGRILLLINE$52) != 0;
            }
        }

        /**
         * Sets the "isGrillLine" element
         */
        public void setIsGrillLine(boolean isGrillLine)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(ISGRILLLINE$52, 0);
                if (target == null)
                {
                    // Appended on first write.
                    target = (SimpleValue) get_store().add_element_user(ISGRILLLINE$52);
                }
                // Writes the flag as boolean text.
                target.setBooleanValue(isGrillLine);
            }
        }

        /**
         * Sets (as xml) the "isGrillLine" element
         */
        public void xsetIsGrillLine(XmlBoolean isGrillLine)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_element_user(ISGRILLLINE$52, 0);
                if (target == null)
                {
                    target = (XmlBoolean) get_store().add_element_user(ISGRILLLINE$52);
                }
                // Copies the XmlBoolean's value.
                target.set(isGrillLine);
            }
        }

        /**
         * Unsets the "isGrillLine" element
         */
        public void unsetIsGrillLine()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getIsGrillLine returns false.
                get_store().remove_element(ISGRILLLINE$52, 0);
            }
        }

        /**
         * Gets the "colorRGB" element
         */
        public String getColorRGB()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // colorRGB is kept as plain text. The accessors neither parse nor check its
                // format.
                target = (SimpleValue) get_store().find_element_user(COLORRGB$54, 0);
                if (target == null)
                {
                    // Null when no colorRGB element exists.
                    return null;
                }
                // Returns the text exactly as stored.
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "colorRGB" element
         */
        public XmlString xgetColorRGB()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // XmlString view or null.
                target = (XmlString) get_store().find_element_user(COLORRGB$54, 0);
                return target;
            }
        }

        /**
         * True if has "colorRGB" element
         */
        public boolean isSetColorRGB()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when a colorRGB element exists.
                return get_store().count_elements(COLORRGB$54) != 0;
            }
        }

        /**
         * Sets the "colorRGB" element
         */
        public void setColorRGB(String colorRGB)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(COLORRGB$54, 0);
                if (target == null)
                {
                    // Appended on demand.
                    target = (SimpleValue) get_store().add_element_user(COLORRGB$54);
                }
                // Stores the string unchanged.
                target.setStringValue(colorRGB);
            }
        }

        /**
         * Sets (as xml) the "colorRGB" element
         */
        public void xsetColorRGB(XmlString colorRGB)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(COLORRGB$54, 0);
                if (target == null)
                {
                    target = (XmlString) get_store().add_element_user(COLORRGB$54);
                }
                // Copies the XmlString's value.
                target.set(colorRGB);
            }
        }

        /**
         * Unsets the "colorRGB" element
         */
        public void unsetColorRGB()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes colorRGB, so getColorRGB returns null afterwards.
                get_store().remove_element(COLORRGB$54, 0);
            }
        }

        /**
         * Gets the "currentSelected" element
         */
        public boolean getCurrentSelected()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Boolean child keyed by CURRENTSELECTED$56. Each ItemView holds its own flag, and
                // setting it here does not clear the flag on other items.
                target = (SimpleValue) get_store().find_element_user(CURRENTSELECTED$56, 0);
                if (target == null)
                {
                    // Absence reads as false.
                    return false;
                }
                // Parses the text as an XML boolean.
                return target.getBooleanValue();
            }
        }

        /**
         * Gets (as xml) the "currentSelected" element
         */
        public XmlBoolean xgetCurrentSelected()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlBoolean target = null;
                // Null when absent.
                target = (XmlBoolean) get_store().find_element_user(CURRENTSELECTED$56, 0);
                return target;
            }
        }

        /**
         * True if has "currentSelected" element
         */
        public boolean isSetCurrentSelected()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Distinguishes no element from an explicit false.
                return get_store().count_elements(CURRENTSELECTED$56) != 0;
            }
        }

        /**
         * Sets the "currentSelected" element
         */
        public void setCurrentSelected(boolean currentSelected)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(CURRENTSELECTED$56, 0);
                if (target == null)
                {
                    // Created on first write.
                    target = (SimpleValue) get_store().add_element_user(CURRENTSELECTED$56);
                }
                // Writes the flag.
                target.setBooleanValue(currentSelected);
            }
        }

        /**
         * Sets (as xml) the "currentSelected" element
         */
        public void xsetCurrentSelected(XmlBoolean currentSelected)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_element_user(CURRENTSELECTED$56, 0);
                if (target == null)
                {
                    target = (XmlBoolean) get_store().add_element_user(CURRENTSELECTED$56);
                }
                // Copies the XmlBoolean's value.
                target.set(currentSelected);
            }
        }

        /**
         * Unsets the "currentSelected" element
         */
        public void unsetCurrentSelected()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getCurrentSelected returns false.
                get_store().remove_element(CURRENTSELECTED$56, 0);
            }
        }

        /**
         * Gets the "displayOrder" element
         */
        public int getDisplayOrder()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by DISPLAYORDER$58. Nothing here sorts or reorders items by this value.
                target = (SimpleValue) get_store().find_element_user(DISPLAYORDER$58, 0);
                if (target == null)
                {
                    // A missing displayOrder reads as 0.
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "displayOrder" element
         */
        public XmlInt xgetDisplayOrder()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(DISPLAYORDER$58, 0);
                return target;
            }
        }

        /**
         * True if has "displayOrder" element
         */
        public boolean isSetDisplayOrder()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Separates a missing order from order 0.
                return get_store().count_elements(DISPLAYORDER$58) != 0;
            }
        }

        /**
         * Sets the "displayOrder" element
         */
        public void setDisplayOrder(int displayOrder)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(DISPLAYORDER$58, 0);
                if (target == null)
                {
                    // Appended on demand.
                    target = (SimpleValue) get_store().add_element_user(DISPLAYORDER$58);
                }
                // Writes the int as text.
                target.setIntValue(displayOrder);
            }
        }

        /**
         * Sets (as xml) the "displayOrder" element
         */
        public void xsetDisplayOrder(XmlInt displayOrder)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(DISPLAYORDER$58, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(DISPLAYORDER$58);
                }
                // Copies the XmlInt's value.
                target.set(displayOrder);
            }
        }

        /**
         * Unsets the "displayOrder" element
         */
        public void unsetDisplayOrder()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes displayOrder.
                get_store().remove_element(DISPLAYORDER$58, 0);
            }
        }

        /**
         * Gets the "displayGroup" element
         */
        public int getDisplayGroup()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by DISPLAYGROUP$60.
                target = (SimpleValue) get_store().find_element_user(DISPLAYGROUP$60, 0);
                if (target == null)
                {
                    // A missing displayGroup reads as 0.
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "displayGroup" element
         */
        public XmlInt xgetDisplayGroup()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(DISPLAYGROUP$60, 0);
                return target;
            }
        }

        /**
         * True if has "displayGroup" element
         */
        public boolean isSetDisplayGroup()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when displayGroup exists, even if it holds 0.
                return get_store().count_elements(DISPLAYGROUP$60) != 0;
            }
        }

        /**
         * Sets the "displayGroup" element
         */
        public void setDisplayGroup(int displayGroup)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(DISPLAYGROUP$60, 0);
                if (target == null)
                {
                    // Created on first write.
                    target = (SimpleValue) get_store().add_element_user(DISPLAYGROUP$60);
                }
                // Stores the group number as text.
                target.setIntValue(displayGroup);
            }
        }

        /**
         * Sets (as xml) the "displayGroup" element
         */
        public void xsetDisplayGroup(XmlInt displayGroup)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(DISPLAYGROUP$60, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(DISPLAYGROUP$60);
                }
                // Copies the XmlInt's value.
                target.set(displayGroup);
            }
        }

        /**
         * Unsets the "displayGroup" element
         */
        public void unsetDisplayGroup()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes displayGroup.
                get_store().remove_element(DISPLAYGROUP$60, 0);
            }
        }

        /**
         * Gets the "showWay" element
         */
        public int getShowWay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by SHOWWAY$62.
                target = (SimpleValue) get_store().find_element_user(SHOWWAY$62, 0);
                if (target == null)
                {
                    // A missing showWay reads as 0.
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "showWay" element
         */
        public XmlInt xgetShowWay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(SHOWWAY$62, 0);
                return target;
            }
        }

        /**
         * True if has "showWay" element
         */
        public boolean isSetShowWay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Separates absence from a stored 0.
                return get_store().count_elements(SHOWWAY$62) != 0;
            }
        }

        /**
         * Sets the "showWay" element
         */
        public void setShowWay(int showWay)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(SHOWWAY$62, 0);
                if (target == null)
                {
                    // Appended on demand.
                    target = (SimpleValue) get_store().add_element_user(SHOWWAY$62);
                }
                // Writes the int as text.
                target.setIntValue(showWay);
            }
        }

        /**
         * Sets (as xml) the "showWay" element
         */
        public void xsetShowWay(XmlInt showWay)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(SHOWWAY$62, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(SHOWWAY$62);
                }
                // Copies the XmlInt's value.
                target.set(showWay);
            }
        }

        /**
         * Unsets the "showWay" element
         */
        public void unsetShowWay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes showWay.
                get_store().remove_element(SHOWWAY$62, 0);
            }
        }

        /**
         * Gets the "familyGroup" element
         */
        public int getFamilyGroup()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by FAMILYGROUP$64.
                target = (SimpleValue) get_store().find_element_user(FAMILYGROUP$64, 0);
                if (target == null)
                {
                    // A missing familyGroup reads as 0.
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "familyGroup" element
         */
        public XmlInt xgetFamilyGroup()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(FAMILYGROUP$64, 0);
                return target;
            }
        }

        /**
         * True if has "familyGroup" element
         */
        public boolean isSetFamilyGroup()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when familyGroup exists.
                return get_store().count_elements(FAMILYGROUP$64) != 0;
            }
        }

        /**
         * Sets the "familyGroup" element
         */
        public void setFamilyGroup(int familyGroup)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(FAMILYGROUP$64, 0);
                if (target == null)
                {
                    // Created on first write.
                    target = (SimpleValue) get_store().add_element_user(FAMILYGROUP$64);
                }
                // Writes the int as text.
                target.setIntValue(familyGroup);
            }
        }

        /**
         * Sets (as xml) the "familyGroup" element
         */
        public void xsetFamilyGroup(XmlInt familyGroup)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(FAMILYGROUP$64, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(FAMILYGROUP$64);
                }
                // Copies the XmlInt's value.
                target.set(familyGroup);
            }
        }

        /**
         * Unsets the "familyGroup" element
         */
        public void unsetFamilyGroup()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes familyGroup.
                get_store().remove_element(FAMILYGROUP$64, 0);
            }
        }

        /**
         * Gets the "specialModifiers" element
         */
        public int getSpecialModifiers()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by SPECIALMODIFIERS$66 and read as a single int. This class does not split
                // it into parts.
                target = (SimpleValue) get_store().find_element_user(SPECIALMODIFIERS$66, 0);
                if (target == null)
                {
                    // A missing specialModifiers reads as 0.
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "specialModifiers" element
         */
        public XmlInt xgetSpecialModifiers()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(SPECIALMODIFIERS$66, 0);
                return target;
            }
        }

        /**
         * True if has "specialModifiers" element
         */
        public boolean isSetSpecialModifiers()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Separates a missing value from a stored 0.
                return get_store().count_elements(SPECIALMODIFIERS$66) != 0;
            }
        }

        /**
         * Sets the "specialModifiers" element
         */
        public void setSpecialModifiers(int specialModifiers)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(SPECIALMODIFIERS$66, 0);
                if (target == null)
                {
                    // Appended on demand.
                    target = (SimpleValue) get_store().add_element_user(SPECIALMODIFIERS$66);
                }
                // Writes the int as text.
                target.setIntValue(specialModifiers);
            }
        }

        /**
         * Sets (as xml) the "specialModifiers" element
         */
        public void xsetSpecialModifiers(XmlInt specialModifiers)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(SPECIALMODIFIERS$66, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(SPECIALMODIFIERS$66);
                }
                // Copies the XmlInt's value.
                target.set(specialModifiers);
            }
        }

        /**
         * Unsets the "specialModifiers" element
         */
        public void unsetSpecialModifiers()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes specialModifiers.
                get_store().remove_element(SPECIALMODIFIERS$66, 0);
            }
        }

        /**
         * Gets the "componentMinQtd" element
         */
        public int getComponentMinQtd()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // componentMinQtd is stored independently of componentMaxQtd and
                // componentDefaultQtd. These accessors never compare the three.
                target = (SimpleValue) get_store().find_element_user(COMPONENTMINQTD$68, 0);
                if (target == null)
                {
                    // A missing minimum reads as 0.
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "componentMinQtd" element
         */
        public XmlInt xgetComponentMinQtd()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(COMPONENTMINQTD$68, 0);
                return target;
            }
        }

        /**
         * True if has "componentMinQtd" element
         */
        public boolean isSetComponentMinQtd()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Tells a missing minimum from a stored 0.
                return get_store().count_elements(COMPONENTMINQTD$68) != 0;
            }
        }

        /**
         * Sets the "componentMinQtd" element
         */
        public void setComponentMinQtd(int componentMinQtd)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(COMPONENTMINQTD$68, 0);
                if (target == null)
                {
                    // Created on first write.
                    target = (SimpleValue) get_store().add_element_user(COMPONENTMINQTD$68);
                }
                // Writes the value as given; setting 5 is accepted even when the stored maximum is
                // 3.
                target.setIntValue(componentMinQtd);
            }
        }

        /**
         * Sets (as xml) the "componentMinQtd" element
         */
        public void xsetComponentMinQtd(XmlInt componentMinQtd)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(COMPONENTMINQTD$68, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(COMPONENTMINQTD$68);
                }
                // Copies the XmlInt's value.
                target.set(componentMinQtd);
            }
        }

        /**
         * Unsets the "componentMinQtd" element
         */
        public void unsetComponentMinQtd()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes componentMinQtd.
                get_store().remove_element(COMPONENTMINQTD$68, 0);
            }
        }

        /**
         * Gets the "componentMaxQtd" element
         */
        public int getComponentMaxQtd()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by COMPONENTMAXQTD$70.
                target = (SimpleValue) get_store().find_element_user(COMPONENTMAXQTD$70, 0);
                if (target == null)
                {
                    // A missing maximum reads as 0, so a caller must use isSetComponentMaxQtd to
                    // avoid reading "no maximum" as "maximum zero".
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "componentMaxQtd" element
         */
        public XmlInt xgetComponentMaxQtd()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(COMPONENTMAXQTD$70, 0);
                return target;
            }
        }

        /**
         * True if has "componentMaxQtd" element
         */
        public boolean isSetComponentMaxQtd()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when a maximum is stored.
                return get_store().count_elements(COMPONENTMAXQTD$70) != 0;
            }
        }

        /**
         * Sets the "componentMaxQtd" element
         */
        public void setComponentMaxQtd(int componentMaxQtd)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(COMPONENTMAXQTD$70, 0);
                if (target == null)
                {
                    // Appended on demand.
                    target = (SimpleValue) get_store().add_element_user(COMPONENTMAXQTD$70);
                }
                // Writes the int as text.
                target.setIntValue(componentMaxQtd);
            }
        }

        /**
         * Sets (as xml) the "componentMaxQtd" element
         */
        public void xsetComponentMaxQtd(XmlInt componentMaxQtd)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(COMPONENTMAXQTD$70, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(COMPONENTMAXQTD$70);
                }
                // Copies the XmlInt's value.
                target.set(componentMaxQtd);
            }
        }

        /**
         * Unsets the "componentMaxQtd" element
         */
        public void unsetComponentMaxQtd()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes componentMaxQtd.
                get_store().remove_element(COMPONENTMAXQTD$70, 0);
            }
        }

        /**
         * Gets the "componentDefaultQtd" element
         */
        public int getComponentDefaultQtd()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by COMPONENTDEFAULTQTD$72.
                target = (SimpleValue) get_store().find_element_user(COMPONENTDEFAULTQTD$72, 0);
                if (target == null)
                {
                    // A missing default reads as 0.
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "componentDefaultQtd" element
         */
        public XmlInt xgetComponentDefaultQtd()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(COMPONENTDEFAULTQTD$72, 0);
                return target;
            }
        }

        /**
         * True if has "componentDefaultQtd" element
         */
        public boolean isSetComponentDefaultQtd()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Separates a missing default from a stored 0.
                return get_store().count_elements(COMPONENTDEFAULTQTD$72) != 0;
            }
        }

        /**
         * Sets the "componentDefaultQtd" element
         */
        public void setComponentDefaultQtd(int componentDefaultQtd)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(COMPONENTDEFAULTQTD$72, 0);
                if (target == null)
                {
                    // Created on first write.
                    target = (SimpleValue) get_store().add_element_user(COMPONENTDEFAULTQTD$72);
                }
                // Writes the int as text.
                target.setIntValue(componentDefaultQtd);
            }
        }

        /**
         * Sets (as xml) the "componentDefaultQtd" element
         */
        public void xsetComponentDefaultQtd(XmlInt componentDefaultQtd)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(COMPONENTDEFAULTQTD$72, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(COMPONENTDEFAULTQTD$72);
                }
                // Copies the XmlInt's value.
                target.set(componentDefaultQtd);
            }
        }

        /**
         * Unsets the "componentDefaultQtd" element
         */
        public void unsetComponentDefaultQtd()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes componentDefaultQtd.
                get_store().remove_element(COMPONENTDEFAULTQTD$72, 0);
            }
        }

        /**
         * Gets the "grilledQuantity" element
         */
        public int getGrilledQuantity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by GRILLEDQUANTITY$74, stored apart from quantity.
                target = (SimpleValue) get_store().find_element_user(GRILLEDQUANTITY$74, 0);
                if (target == null)
                {
                    // A missing grilledQuantity reads as 0.
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "grilledQuantity" element
         */
        public XmlInt xgetGrilledQuantity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(GRILLEDQUANTITY$74, 0);
                return target;
            }
        }

        /**
         * True if has "grilledQuantity" element
         */
        public boolean isSetGrilledQuantity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when grilledQuantity exists.
                return get_store().count_elements(GRILLEDQUANTITY$74) != 0;
            }
        }

        /**
         * Sets the "grilledQuantity" element
         */
        public void setGrilledQuantity(int grilledQuantity)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(GRILLEDQUANTITY$74, 0);
                if (target == null)
                {
                    // Appended on demand.
                    target = (SimpleValue) get_store().add_element_user(GRILLEDQUANTITY$74);
                }
                // Writes the int as text.
                target.setIntValue(grilledQuantity);
            }
        }

        /**
         * Sets (as xml) the "grilledQuantity" element
         */
        public void xsetGrilledQuantity(XmlInt grilledQuantity)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(GRILLEDQUANTITY$74, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(GRILLEDQUANTITY$74);
                }
                // Copies the XmlInt's value.
                target.set(grilledQuantity);
            }
        }

        /**
         * Unsets the "grilledQuantity" element
         */
        public void unsetGrilledQuantity()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes grilledQuantity.
                get_store().remove_element(GRILLEDQUANTITY$74, 0);
            }
        }

        /**
         * Gets the "dayPart" element
         */
        public int getDayPart()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by DAYPART$76 and read as an int.
                target = (SimpleValue) get_store().find_element_user(DAYPART$76, 0);
                if (target == null)
                {
                    // A missing dayPart reads as 0.
                    return 0;
                }
                // Parses the text as an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "dayPart" element
         */
        public XmlInt xgetDayPart()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(DAYPART$76, 0);
                return target;
            }
        }

        /**
         * True if has "dayPart" element
         */
        public boolean isSetDayPart()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Separates a missing dayPart from a stored 0.
                return get_store().count_elements(DAYPART$76) != 0;
            }
        }

        /**
         * Sets the "dayPart" element
         */
        public void setDayPart(int dayPart)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(DAYPART$76, 0);
                if (target == null)
                {
                    // Created on first write.
                    target = (SimpleValue) get_store().add_element_user(DAYPART$76);
                }
                // Writes the int as text.
                target.setIntValue(dayPart);
            }
        }

        /**
         * Sets (as xml) the "dayPart" element
         */
        public void xsetDayPart(XmlInt dayPart)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(DAYPART$76, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(DAYPART$76);
                }
                // Copies the XmlInt's value.
                target.set(dayPart);
            }
        }

        /**
         * Unsets the "dayPart" element
         */
        public void unsetDayPart()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes dayPart.
                get_store().remove_element(DAYPART$76, 0);
            }
        }

        /**
         * Gets the "AutoCondiment" element
         */
        public boolean getAutoCondiment()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Boolean child whose XML name starts with a capital A.
                target = (SimpleValue) get_store().find_element_user(AUTOCONDIMENT$78, 0);
                if (target == null)
                {
                    // Absence reads as false.
                    return false;
                }
                // Parses the text as an XML boolean.
                return target.getBooleanValue();
            }
        }

        /**
         * Gets (as xml) the "AutoCondiment" element
         */
        public XmlBoolean xgetAutoCondiment()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlBoolean target = null;
                // Null when absent.
                target = (XmlBoolean) get_store().find_element_user(AUTOCONDIMENT$78, 0);
                return target;
            }
        }

        /**
         * True if has "AutoCondiment" element
         */
        public boolean isSetAutoCondiment()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Distinguishes a missing flag from an explicit false.
                return get_store().count_elements(AUTOCONDIMENT$78) != 0;
            }
        }

        /**
         * Sets the "AutoCondiment" element
         */
        public void setAutoCondiment(boolean autoCondiment)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(AUTOCONDIMENT$78, 0);
                if (target == null)
                {
                    // Appended on first write.
                    target = (SimpleValue) get_store().add_element_user(AUTOCONDIMENT$78);
                }
                // Writes the flag as boolean text.
                target.setBooleanValue(autoCondiment);
            }
        }

        /**
         * Sets (as xml) the "AutoCondiment" element
         */
        public void xsetAutoCondiment(XmlBoolean autoCondiment)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_element_user(AUTOCONDIMENT$78, 0);
                if (target == null)
                {
                    target = (XmlBoolean) get_store().add_element_user(AUTOCONDIMENT$78);
                }
                // Copies the XmlBoolean's value.
                target.set(autoCondiment);
            }
        }

        /**
         * Unsets the "AutoCondiment" element
         */
        public void unsetAutoCondiment()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // After removal getAutoCondiment returns false.
                get_store().remove_element(AUTOCONDIMENT$78, 0);
            }
        }

        /**
         * Gets the "ACDisplay" element
         */
        public String getACDisplay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // String child keyed by ACDISPLAY$80. Nothing here ties it to the AutoCondiment
                // flag.
                target = (SimpleValue) get_store().find_element_user(ACDISPLAY$80, 0);
                if (target == null)
                {
                    // Null when ACDisplay is absent.
                    return null;
                }
                // Returns the stored text.
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "ACDisplay" element
         */
        public XmlString xgetACDisplay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // XmlString view or null.
                target = (XmlString) get_store().find_element_user(ACDISPLAY$80, 0);
                return target;
            }
        }

        /**
         * True if has "ACDisplay" element
         */
        public boolean isSetACDisplay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when ACDisplay exists, even if empty.
                return get_store().count_elements(ACDISPLAY$80) != 0;
            }
        }

        /**
         * Sets the "ACDisplay" element
         */
        public void setACDisplay(String acDisplay)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(ACDISPLAY$80, 0);
                if (target == null)
                {
                    // Appended on demand.
                    target = (SimpleValue) get_store().add_element_user(ACDISPLAY$80);
                }
                // Replaces the text.
                target.setStringValue(acDisplay);
            }
        }

        /**
         * Sets (as xml) the "ACDisplay" element
         */
        public void xsetACDisplay(XmlString acDisplay)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(ACDISPLAY$80, 0);
                if (target == null)
                {
                    target = (XmlString) get_store().add_element_user(ACDISPLAY$80);
                }
                // Copies the XmlString's value.
                target.set(acDisplay);
            }
        }

        /**
         * Unsets the "ACDisplay" element
         */
        public void unsetACDisplay()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes ACDisplay.
                get_store().remove_element(ACDISPLAY$80, 0);
            }
        }

        /**
         * Gets the "dtName" element
         */
        public String getDtName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // String child keyed by DTNAME$82.
                target = (SimpleValue) get_store().find_element_user(DTNAME$82, 0);
                if (target == null)
                {
                    // Null when dtName is absent.
                    return null;
                }
                // Returns the stored text.
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "dtName" element
         */
        public XmlString xgetDtName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                // XmlString view or null.
                target = (XmlString) get_store().find_element_user(DTNAME$82, 0);
                return target;
            }
        }

        /**
         * True if has "dtName" element
         */
        public boolean isSetDtName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // True when dtName exists.
                return get_store().count_elements(DTNAME$82) != 0;
            }
        }

        /**
         * Sets the "dtName" element
         */
        public void setDtName(String dtName)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(DTNAME$82, 0);
                if (target == null)
                {
                    // Created on first write.
                    target = (SimpleValue) get_store().add_element_user(DTNAME$82);
                }
                // Replaces the text.
                target.setStringValue(dtName);
            }
        }

        /**
         * Sets (as xml) the "dtName" element
         */
        public void xsetDtName(XmlString dtName)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_element_user(DTNAME$82, 0);
                if (target == null)
                {
                    target = (XmlString) get_store().add_element_user(DTNAME$82);
                }
                // Copies the XmlString's value.
                target.set(dtName);
            }
        }

        /**
         * Unsets the "dtName" element
         */
        public void unsetDtName()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes dtName.
                get_store().remove_element(DTNAME$82, 0);
            }
        }

        /**
         * Gets the "soldByPromotion" element
         */
        public int getSoldByPromotion()
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                // Keyed by SOLDBYPROMOTION$84. It is read as an int, not a boolean, even though
                // its name reads like a flag.
                target = (SimpleValue) get_store().find_element_user(SOLDBYPROMOTION$84, 0);
                if (target == null)
                {
                    // A missing soldByPromotion reads as 0.
                    return 0;
                }
                // Parses the text as an int, so text 2 gives 2 rather than a true or false.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "soldByPromotion" element
         */
        public XmlInt xgetSoldByPromotion()
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                // Typed element or null.
                target = (XmlInt) get_store().find_element_user(SOLDBYPROMOTION$84, 0);
                return target;
            }
        }

        /**
         * True if has "soldByPromotion" element
         */
        public boolean isSetSoldByPromotion()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Separates a missing value from a stored 0.
                return get_store().count_elements(SOLDBYPROMOTION$84) != 0;
            }
        }

        /**
         * Sets the "soldByPromotion" element
         */
        public void setSoldByPromotion(int soldByPromotion)
        {
            synchronized (monitor())
            {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_element_user(SOLDBYPROMOTION$84, 0);
                if (target == null)
                {
                    // Appended on demand.
                    target = (SimpleValue) get_store().add_element_user(SOLDBYPROMOTION$84);
                }
                // Writes the int as text.
                target.setIntValue(soldByPromotion);
            }
        }

        /**
         * Sets (as xml) the "soldByPromotion" element
         */
        public void xsetSoldByPromotion(XmlInt soldByPromotion)
        {
            synchronized (monitor())
            {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_element_user(SOLDBYPROMOTION$84, 0);
                if (target == null)
                {
                    target = (XmlInt) get_store().add_element_user(SOLDBYPROMOTION$84);
                }
                // Copies the XmlInt's value.
                target.set(soldByPromotion);
            }
        }

        /**
         * Unsets the "soldByPromotion" element
         */
        public void unsetSoldByPromotion()
        {
            synchronized (monitor())
            {
                check_orphaned();
                // Removes soldByPromotion.
                get_store().remove_element(SOLDBYPROMOTION$84, 0);
            }
        }
        /**
         * An XML promo(@).
         *
         * This is an atomic int type with an "id" attribute.
         */
        public static class PromoImpl extends JavaIntHolderEx implements ItemViewDocumentBean.ItemView.Promo
        {
            /**
             * Name of the id attribute, with an empty namespace URI. The promo's own int value is
             * the element content, held through JavaIntHolderEx.
             */
            private static final QName ID$0 = new QName("", "id");

            /**
             * XMLBeans uses this public constructor for promo elements. It passes true for
             * JavaIntHolderEx's flag.
             */
            public PromoImpl(SchemaType sType)
            {
                super(sType, true);
            }

            /**
             * Lets a subclass choose the flag passed to JavaIntHolderEx, instead of the fixed true
             * used by the public constructor.
             */
            protected PromoImpl(SchemaType sType, boolean b)
            {
                super(sType, b);
            }

            /**
             * Gets the "id" attribute
             */
            public int getId()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    SimpleValue target = null;
                    // Attributes take no index: find_attribute_user returns the single id
                    // attribute, or null when there is none.
                    target = (SimpleValue) get_store().find_attribute_user(ID$0);
                    if (target == null)
                    {
                        // A missing id reads as 0. xgetId returning null is how this class shows
                        // that the attribute is absent.
                        return 0;
                    }
                    // Parses the attribute text as an int, so id="7" gives 7.
                    return target.getIntValue();
                }
            }

            /**
             * Gets (as xml) the "id" attribute
             */
            public XmlInt xgetId()
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    XmlInt target = null;
                    // The live XmlInt for the attribute, or null when the promo has no id.
                    target = (XmlInt) get_store().find_attribute_user(ID$0);
                    return target;
                }
            }

            /**
             * Sets the "id" attribute
             */
            public void setId(int id)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    SimpleValue target = null;
                    target = (SimpleValue) get_store().find_attribute_user(ID$0);
                    if (target == null)
                    {
                        // Adds the id attribute on first use, so setId works on a promo just
                        // created by addNewPromo or insertNewPromo.
                        target = (SimpleValue) get_store().add_attribute_user(ID$0);
                    }
                    // Writes the int as the attribute value, so setId(7) yields id="7".
                    target.setIntValue(id);
                }
            }

            /**
             * Sets (as xml) the "id" attribute
             */
            public void xsetId(XmlInt id)
            {
                synchronized (monitor())
                {
                    check_orphaned();
                    XmlInt target = null;
                    target = (XmlInt) get_store().find_attribute_user(ID$0);
                    if (target == null)
                    {
                        // Created when absent so that the value copy below always has an attribute
                        // to fill.
                        target = (XmlInt) get_store().add_attribute_user(ID$0);
                    }
                    // Copies the XmlInt's value into the id attribute, leaving the promo's element
                    // content unchanged.
                    target.set(id);
                }
            }
        }
    }
}
