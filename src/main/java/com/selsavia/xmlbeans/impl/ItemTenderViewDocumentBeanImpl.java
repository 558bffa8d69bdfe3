/*
 * Gives typed read and write access to an XML document whose root is one unqualified
 * "ItemTenderView" element, and to that element's simple child elements. The outer class finds,
 * replaces or appends the root child. The nested ItemTenderViewImpl does the same for thirteen
 * children, converting them to int, String or BigDecimal, or handing back the XmlBeans value
 * object. No field values are kept in these classes: every call works on the shared XML store
 * reached through get_store(). Each method holds the instance's monitor() and calls
 * check_orphaned() before touching the store, so reads and writes on one document from several
 * threads take turns.
 */
package com.selsavia.xmlbeans.impl;

import com.selsavia.xmlbeans.ItemTenderViewDocumentBean;

import java.math.BigDecimal;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlDecimal;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML document.
 * This is a document type whose content model is exactly one element
 * and which is called "ItemTenderView".
 *
 * This is a complex type.
 */
public class ItemTenderViewDocumentBeanImpl extends org.apache.xmlbeans.impl.values.XmlComplexContentImpl implements com.selsavia.xmlbeans.ItemTenderViewDocumentBean {
    /**
     * The namespace URI is empty, so only an unqualified ItemTenderView child matches; an element
     * with that local name in any other namespace is invisible to these accessors.
     */
    private static final javax.xml.namespace.QName ITEMTENDERVIEW$0 = new javax.xml.namespace.QName("", "ItemTenderView");

    /**
     * The SchemaType passed in binds this object to its schema type. Instances are normally
     * obtained through the library's factory or parse calls, which supply the type, rather than
     * built directly.
     */
    public ItemTenderViewDocumentBeanImpl(org.apache.xmlbeans.SchemaType sType) {
        super(sType);
    }

    /**
     * Gets the "ItemTenderView" element
     */
    public com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView getItemTenderView() {
        // Every accessor in this file opens with this lock on the document's shared monitor, so a
        // read cannot see a half-finished set or add made by another thread on the same tree.
        synchronized (monitor()) {
            // check_orphaned throws if this object is no longer attached to a live XML store (for
            // example after its node was removed), so a stale object fails at once instead of
            // reading detached data.
            check_orphaned();
            ItemTenderViewDocumentBean.ItemTenderView target = null;
            // Only index 0 is looked up. If the root holds two ItemTenderView elements, for
            // instance after addNewItemTenderView was called twice, this method returns the first
            // one and never the second.
            target = (ItemTenderViewDocumentBean.ItemTenderView) get_store().find_element_user(ITEMTENDERVIEW$0, 0);
            // A missing element gives null and nothing is created, so reading never changes the
            // document. Both branches return the same value, since target is already null here.
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Sets the "ItemTenderView" element
     */
    public void setItemTenderView(com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView itemTenderView) {
        synchronized (monitor()) {
            check_orphaned();
            ItemTenderViewDocumentBean.ItemTenderView target = null;
            // Setting first looks for an existing element so that repeated calls overwrite it
            // rather than growing the document. Calling set twice leaves one ItemTenderView
            // holding the second value.
            target = (ItemTenderViewDocumentBean.ItemTenderView) get_store().find_element_user(ITEMTENDERVIEW$0, 0);
            if (target == null) {
                // The element is appended only when none exists. After this line target is never
                // null, which the set call below relies on.
                target = (ItemTenderViewDocumentBean.ItemTenderView) get_store().add_element_user(ITEMTENDERVIEW$0);
            }
            // XmlObject.set copies the argument's content into the element owned by this document.
            // The argument itself is not attached, so later edits to it do not show up here.
            target.set(itemTenderView);
        }
    }

    /**
     * Appends and returns a new empty "ItemTenderView" element
     */
    public com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView addNewItemTenderView() {
        synchronized (monitor()) {
            check_orphaned();
            ItemTenderViewDocumentBean.ItemTenderView target = null;
            // Unlike setItemTenderView, there is no lookup: every call appends a further element.
            // Example: two calls give two ItemTenderView children, and getItemTenderView then
            // returns the one from the first call.
            target = (ItemTenderViewDocumentBean.ItemTenderView) get_store().add_element_user(ITEMTENDERVIEW$0);
            // The returned object is an empty live view onto the new node. Values written through
            // its setters go straight into this document's store, so nothing has to be set back
            // afterwards.
            return target;
        }
    }
    /**
     * An XML ItemTenderView(@).
     * <p>
     * This is a complex type.
     */
    public static class ItemTenderViewImpl extends XmlComplexContentImpl implements ItemTenderViewDocumentBean.ItemTenderView {

        /**
         * As with the outer class, the schema type comes from whoever creates the instance and
         * ties this object to the ItemTenderView content model held in the store.
         */
        public ItemTenderViewImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * These thirteen constants name every child element this class reads or writes. They are
         * static, so all instances share them, and each uses the empty namespace.
         */
        private static final QName CODE$0 = new QName( "", "code");
        private static final QName DESCRIPTION$2 = new QName( "", "description");
        private static final QName KIND$4 = new QName( "", "kind");
        private static final QName VALUE$6 = new QName( "", "value");
        private static final QName VALUEFOREIGN$8 = new QName( "", "valueForeign");
        private static final QName EXCHANGERATE$10 = new QName( "", "exchangeRate");
        private static final QName FISCALINDEX$12 = new QName( "", "fiscalIndex");
        private static final QName TENDERCATEGORY$14 = new QName( "", "tenderCategory");
        private static final QName QUANTITY$16 = new QName( "", "quantity");
        private static final QName TENDEROVERRINGID$18 = new QName( "", "tenderOverringId");
        private static final QName TENDERCHANGEID$20 = new QName( "", "tenderChangeId");
        private static final QName TENDERCHANGETYPE$22 = new QName( "", "tenderChangeType");
        /**
         * Unlike the others, this name starts with a capital letter. Matching is case-sensitive,
         * so a child spelled "extAuth" is not found by the ExtAuth accessors.
         */
        private static final QName EXTAUTH$24 = new QName( "", "ExtAuth");

        /**
         * Gets the "code" element
         */
        @Override
        public int getCode() {
            // Same lock-then-check opening as every accessor here; the store is only touched once
            // both have passed.
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Only the first code child is read. If several exist, the later ones are ignored
                // by every code accessor.
                target = ( (SimpleValue)get_store().find_element_user(CODE$0, 0));
                // A missing code element reads as 0, the same as a stored 0. No isSet or unset
                // method exists for code, so xgetCode() returning null is the only way here to
                // tell absence from zero.
                if ( target == null ) {
                    return 0;
                }
                // The 0 default covers absence only. A present element always goes through
                // getIntValue, which converts the element's text to an int.
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "code" element
         */
        @Override
        public XmlInt xgetCode() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlInt target = null;
                // The lookup result is returned as is. A missing element therefore gives null
                // here, whereas getCode gives 0 for the same state.
                target = ( (XmlInt)get_store().find_element_user(CODE$0, 0) );
                return target;
            }
        }

        /**
         * Sets the "code" element
         */
        @Override
        public void setCode(int code) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Find-or-create: reuse the first existing code element, so repeated setCode calls
                // keep exactly one element.
                target = ( (SimpleValue)get_store().find_element_user( CODE$0, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( CODE$0 );
                }
                // Writes the int as the element's text. For example, setCode(42) leaves the first
                // code element holding 42, whether it was just created or already there.
                target.setIntValue( code );
            }
        }

        /**
         * Sets (as xml) the "code" element
         */
        @Override
        public void xsetCode(XmlInt code) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlInt target = null;
                // Same find-or-create as setCode, but the value comes from an XmlInt whose content
                // set copies in. The caller's object stays separate from this document.
                target = ( (XmlInt)get_store().find_element_user( CODE$0, 0 ) );
                if ( target == null ) {
                    target = (XmlInt)get_store().add_element_user( CODE$0 );
                }
                target.set( code );
            }
        }

        /**
         * Gets the "description" element
         */
        @Override
        public String getDescription() {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // When the element is absent the result is null, not an empty string. Callers can
                // tell a missing description from an empty one either here or with
                // isSetDescription.
                target = ( (SimpleValue)get_store().find_element_user(DESCRIPTION$2, 0));
                if ( target == null ) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "description" element
         */
        @Override
        public XmlString xgetDescription() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlString target = null;
                // A raw XmlString view of the first description element. It is live, so setting
                // through it changes this document; a missing element gives null.
                target = ( (XmlString)get_store().find_element_user(DESCRIPTION$2, 0) );
                return target;
            }
        }

        /**
         * True if has "description" element
         */
        @Override
        public boolean isSetDescription() {
            synchronized ( monitor() ) {
                check_orphaned();
                // count_elements counts every description child, so this is true whether one or
                // several exist, while the get and set methods only ever touch the first.
                return get_store().count_elements(DESCRIPTION$2) != 0;
            }
        }

        /**
         * Sets the "description" element
         */
        @Override
        public void setDescription(String description) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // The lookup comes before any add, so a second setDescription replaces the text of
                // the existing element instead of adding a second description.
                target = ( (SimpleValue)get_store().find_element_user( DESCRIPTION$2, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( DESCRIPTION$2 );
                }
                // setStringValue replaces the whole text content of the element with the given
                // string.
                target.setStringValue( description );
            }
        }

        /**
         * Sets (as xml) the "description" element
         */
        @Override
        public void xsetDescription(XmlString description) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlString target = null;
                // Same find-or-create pattern as setDescription, taking an XmlString whose content
                // is copied into the element held here.
                target = ( (XmlString)get_store().find_element_user( DESCRIPTION$2, 0 ) );
                if ( target == null ) {
                    target = (XmlString)get_store().add_element_user( DESCRIPTION$2 );
                }
                target.set( description );
            }
        }

        /**
         * Unsets the "description" element
         */
        @Override
        public void unsetDescription() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Removes only the element at index 0. With two description children, one remains
                // afterwards and isSetDescription still returns true.
                get_store().remove_element( DESCRIPTION$2, 0 );
            }
        }

        /**
         * Gets the "kind" element
         */
        @Override
        public int getKind() {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Like code, kind reads as 0 when absent. Unlike code it has isSetKind, which
                // callers can check first when a stored 0 and a missing element must be told
                // apart.
                target = ( (SimpleValue)get_store().find_element_user(KIND$4, 0));
                if ( target == null ) {
                    return 0;
                }
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "kind" element
         */
        @Override
        public XmlInt xgetKind() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlInt target = null;
                // Returns null for a missing kind, which lets callers tell absence from a stored 0
                // without calling isSetKind.
                target = ( (XmlInt)get_store().find_element_user(KIND$4, 0) );
                return target;
            }
        }

        /**
         * True if has "kind" element
         */
        @Override
        public boolean isSetKind() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Any number of kind children above zero counts as set; the value accessors still
                // use only the first.
                return get_store().count_elements(KIND$4) != 0;
            }
        }

        /**
         * Sets the "kind" element
         */
        @Override
        public void setKind(int kind) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Reuses the first kind element if present, so setKind(3) followed by setKind(5)
                // leaves one element holding 5.
                target = ( (SimpleValue)get_store().find_element_user( KIND$4, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( KIND$4 );
                }
                target.setIntValue( kind );
            }
        }

        /**
         * Sets (as xml) the "kind" element
         */
        @Override
        public void xsetKind(XmlInt kind) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlInt target = null;
                // Typed counterpart of setKind with the same find-or-create step. The XmlInt's
                // content is copied, not attached.
                target = ( (XmlInt)get_store().find_element_user( KIND$4, 0 ) );
                if ( target == null ) {
                    target = (XmlInt)get_store().add_element_user( KIND$4 );
                }
                target.set( kind );
            }
        }

        /**
         * Unsets the "kind" element
         */
        @Override
        public void unsetKind() {
            synchronized ( monitor() ) {
                check_orphaned();
                // After this, getKind returns 0 and xgetKind returns null again, unless a second
                // kind element existed, which then becomes the first.
                get_store().remove_element( KIND$4, 0 );
            }
        }

        /**
         * Gets the "value" element
         */
        @Override
        public java.math.BigDecimal getValue() {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // A decimal field, so absence gives null rather than a zero value. Callers must
                // null-check before doing arithmetic on the result.
                target = ( (SimpleValue)get_store().find_element_user(VALUE$6, 0));
                if ( target == null ) {
                    return null;
                }
                // Conversion happens only when the element exists. The BigDecimal is built from
                // the element's decimal text on every call.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "value" element
         */
        @Override
        public XmlDecimal xgetValue() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlDecimal target = null;
                // A live XmlDecimal view of the first value element, or null when there is none.
                // Writing through it updates this document directly.
                target = ( (XmlDecimal)get_store().find_element_user(VALUE$6, 0) );
                return target;
            }
        }

        /**
         * True if has "value" element
         */
        @Override
        public boolean isSetValue() {
            synchronized ( monitor() ) {
                check_orphaned();
                // True when at least one value child exists; getValue then returns a non-null
                // result built from the first one.
                return get_store().count_elements(VALUE$6) != 0;
            }
        }

        /**
         * Sets the "value" element
         */
        @Override
        public void setValue(java.math.BigDecimal value) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Find-or-create keeps at most one value element created by this method, however
                // often setValue is called.
                target = ( (SimpleValue)get_store().find_element_user( VALUE$6, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( VALUE$6 );
                }
                // The BigDecimal is written as the element's text, replacing whatever the first
                // value element held.
                target.setBigDecimalValue( value );
            }
        }

        /**
         * Sets (as xml) the "value" element
         */
        @Override
        public void xsetValue(XmlDecimal value) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlDecimal target = null;
                // Same as setValue, but from an XmlDecimal whose content set copies into the
                // element found or appended here.
                target = ( (XmlDecimal)get_store().find_element_user( VALUE$6, 0 ) );
                if ( target == null ) {
                    target = (XmlDecimal)get_store().add_element_user( VALUE$6 );
                }
                target.set( value );
            }
        }

        /**
         * Unsets the "value" element
         */
        @Override
        public void unsetValue() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Drops the first value element only; with none left, getValue returns null and
                // isSetValue returns false.
                get_store().remove_element( VALUE$6, 0 );
            }
        }

        /**
         * Gets the "valueForeign" element
         */
        @Override
        public java.math.BigDecimal getValueForeign() {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Stored independently of value and exchangeRate: nothing in this class derives
                // one of the three from the others. Setting exchangeRate to 2 and valueForeign to
                // 10 leaves value untouched.
                target = ( (SimpleValue)get_store().find_element_user(VALUEFOREIGN$8, 0));
                if ( target == null ) {
                    return null;
                }
                // As with value, a present element is converted each call and an absent one
                // returns null, never a zero decimal.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "valueForeign" element
         */
        @Override
        public XmlDecimal xgetValueForeign() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlDecimal target = null;
                // Returns the first valueForeign element as an XmlDecimal, or null; the object is
                // a live view, not a copy.
                target = ( (XmlDecimal)get_store().find_element_user(VALUEFOREIGN$8, 0) );
                return target;
            }
        }

        /**
         * True if has "valueForeign" element
         */
        @Override
        public boolean isSetValueForeign() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Counts all valueForeign children, so duplicates still report true.
                return get_store().count_elements(VALUEFOREIGN$8) != 0;
            }
        }

        /**
         * Sets the "valueForeign" element
         */
        @Override
        public void setValueForeign(java.math.BigDecimal valueForeign) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Reuses the first valueForeign element; only the first call on an empty tender
                // appends one.
                target = ( (SimpleValue)get_store().find_element_user( VALUEFOREIGN$8, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( VALUEFOREIGN$8 );
                }
                target.setBigDecimalValue( valueForeign );
            }
        }

        /**
         * Sets (as xml) the "valueForeign" element
         */
        @Override
        public void xsetValueForeign(XmlDecimal valueForeign) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlDecimal target = null;
                // Typed setter with the same lookup-then-append order, so it never adds a second
                // valueForeign when one exists.
                target = ( (XmlDecimal)get_store().find_element_user( VALUEFOREIGN$8, 0 ) );
                if ( target == null ) {
                    target = (XmlDecimal)get_store().add_element_user( VALUEFOREIGN$8 );
                }
                target.set( valueForeign );
            }
        }

        /**
         * Unsets the "valueForeign" element
         */
        @Override
        public void unsetValueForeign() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Removes index 0 only; remaining duplicates shift down and become the one the
                // getters read.
                get_store().remove_element( VALUEFOREIGN$8, 0 );
            }
        }

        /**
         * Gets the "exchangeRate" element
         */
        @Override
        public java.math.BigDecimal getExchangeRate() {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // No rate is assumed when the element is missing. The result is null, and no code
                // here falls back to a rate of 1.
                target = ( (SimpleValue)get_store().find_element_user(EXCHANGERATE$10, 0));
                if ( target == null ) {
                    return null;
                }
                // The rate is read as a BigDecimal from the element text, the same way value and
                // valueForeign are read.
                return target.getBigDecimalValue();
            }
        }

        /**
         * Gets (as xml) the "exchangeRate" element
         */
        @Override
        public XmlDecimal xgetExchangeRate() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlDecimal target = null;
                // The XmlDecimal returned is the stored node itself, so callers can inspect or
                // change it in place; absence yields null.
                target = ( (XmlDecimal)get_store().find_element_user(EXCHANGERATE$10, 0) );
                return target;
            }
        }

        /**
         * True if has "exchangeRate" element
         */
        @Override
        public boolean isSetExchangeRate() {
            synchronized ( monitor() ) {
                check_orphaned();
                // True for one or more exchangeRate children; getExchangeRate reads only the first
                // of them.
                return get_store().count_elements(EXCHANGERATE$10) != 0;
            }
        }

        /**
         * Sets the "exchangeRate" element
         */
        @Override
        public void setExchangeRate(java.math.BigDecimal exchangeRate) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Find-or-create, as for the other fields, so repeated calls overwrite a single
                // exchangeRate element.
                target = ( (SimpleValue)get_store().find_element_user( EXCHANGERATE$10, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( EXCHANGERATE$10 );
                }
                target.setBigDecimalValue( exchangeRate );
            }
        }

        /**
         * Sets (as xml) the "exchangeRate" element
         */
        @Override
        public void xsetExchangeRate(XmlDecimal exchangeRate) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlDecimal target = null;
                // The same find-or-create for an XmlDecimal argument, whose content is copied into
                // the stored element.
                target = ( (XmlDecimal)get_store().find_element_user( EXCHANGERATE$10, 0 ) );
                if ( target == null ) {
                    target = (XmlDecimal)get_store().add_element_user( EXCHANGERATE$10 );
                }
                target.set( exchangeRate );
            }
        }

        /**
         * Unsets the "exchangeRate" element
         */
        @Override
        public void unsetExchangeRate() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Removes the first exchangeRate; getExchangeRate afterwards returns null unless
                // another remained.
                get_store().remove_element( EXCHANGERATE$10, 0 );
            }
        }

        /**
         * Gets the "fiscalIndex" element
         */
        @Override
        public int getFiscalIndex() {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // A missing fiscalIndex reads as 0, so use isSetFiscalIndex when 0 can be a real
                // stored value.
                target = ( (SimpleValue)get_store().find_element_user(FISCALINDEX$12, 0));
                if ( target == null ) {
                    return 0;
                }
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "fiscalIndex" element
         */
        @Override
        public XmlInt xgetFiscalIndex() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlInt target = null;
                // A null result means no fiscalIndex element exists; a non-null one is the live
                // first element.
                target = ( (XmlInt)get_store().find_element_user(FISCALINDEX$12, 0) );
                return target;
            }
        }

        /**
         * True if has "fiscalIndex" element
         */
        @Override
        public boolean isSetFiscalIndex() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Any count above zero counts as set, including duplicates.
                return get_store().count_elements(FISCALINDEX$12) != 0;
            }
        }

        /**
         * Sets the "fiscalIndex" element
         */
        @Override
        public void setFiscalIndex(int fiscalIndex) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // The existing element is updated when present, so a later setFiscalIndex(7)
                // replaces an earlier setFiscalIndex(2).
                target = ( (SimpleValue)get_store().find_element_user( FISCALINDEX$12, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( FISCALINDEX$12 );
                }
                target.setIntValue( fiscalIndex );
            }
        }

        /**
         * Sets (as xml) the "fiscalIndex" element
         */
        @Override
        public void xsetFiscalIndex(XmlInt fiscalIndex) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlInt target = null;
                // XmlInt variant of setFiscalIndex with the same find-or-create logic.
                target = ( (XmlInt)get_store().find_element_user( FISCALINDEX$12, 0 ) );
                if ( target == null ) {
                    target = (XmlInt)get_store().add_element_user( FISCALINDEX$12 );
                }
                target.set( fiscalIndex );
            }
        }

        /**
         * Unsets the "fiscalIndex" element
         */
        @Override
        public void unsetFiscalIndex() {
            synchronized ( monitor() ) {
                check_orphaned();
                // After removal, getFiscalIndex falls back to 0 again, matching the absent case
                // above.
                get_store().remove_element( FISCALINDEX$12, 0 );
            }
        }

        /**
         * Gets the "tenderCategory" element
         */
        @Override
        public int getTenderCategory() {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // tenderCategory also defaults to 0 when missing; isSetTenderCategory tells a
                // stored 0 from absence.
                target = ( (SimpleValue)get_store().find_element_user(TENDERCATEGORY$14, 0));
                if ( target == null ) {
                    return 0;
                }
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "tenderCategory" element
         */
        @Override
        public XmlInt xgetTenderCategory() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlInt target = null;
                // Live first tenderCategory element, or null when none exists.
                target = ( (XmlInt)get_store().find_element_user(TENDERCATEGORY$14, 0) );
                return target;
            }
        }

        /**
         * True if has "tenderCategory" element
         */
        @Override
        public boolean isSetTenderCategory() {
            synchronized ( monitor() ) {
                check_orphaned();
                // True for one or more tenderCategory children.
                return get_store().count_elements(TENDERCATEGORY$14) != 0;
            }
        }

        /**
         * Sets the "tenderCategory" element
         */
        @Override
        public void setTenderCategory(int tenderCategory) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Reuses the first tenderCategory element, so one element ends up holding the
                // latest value.
                target = ( (SimpleValue)get_store().find_element_user( TENDERCATEGORY$14, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( TENDERCATEGORY$14 );
                }
                target.setIntValue( tenderCategory );
            }
        }

        /**
         * Sets (as xml) the "tenderCategory" element
         */
        @Override
        public void xsetTenderCategory(XmlInt tenderCategory) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlInt target = null;
                // XmlInt variant with the same lookup-then-append order; the argument's content is
                // copied.
                target = ( (XmlInt)get_store().find_element_user( TENDERCATEGORY$14, 0 ) );
                if ( target == null ) {
                    target = (XmlInt)get_store().add_element_user( TENDERCATEGORY$14 );
                }
                target.set( tenderCategory );
            }
        }

        /**
         * Unsets the "tenderCategory" element
         */
        @Override
        public void unsetTenderCategory() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Removes the first tenderCategory element only.
                get_store().remove_element( TENDERCATEGORY$14, 0 );
            }
        }

        /**
         * Gets the "quantity" element
         */
        @Override
        public int getQuantity() {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // A tender with no quantity element reads as quantity 0 here. isSetQuantity is the
                // way to see that the element is actually missing.
                target = ( (SimpleValue)get_store().find_element_user(QUANTITY$16, 0));
                if ( target == null ) {
                    return 0;
                }
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "quantity" element
         */
        @Override
        public XmlInt xgetQuantity() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlInt target = null;
                // Returns the stored quantity node itself, or null when absent, unlike
                // getQuantity's 0.
                target = ( (XmlInt)get_store().find_element_user(QUANTITY$16, 0) );
                return target;
            }
        }

        /**
         * True if has "quantity" element
         */
        @Override
        public boolean isSetQuantity() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Counts every quantity child; true as soon as one exists.
                return get_store().count_elements(QUANTITY$16) != 0;
            }
        }

        /**
         * Sets the "quantity" element
         */
        @Override
        public void setQuantity(int quantity) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Find-or-create: setQuantity(1) then setQuantity(4) leaves one quantity element
                // holding 4.
                target = ( (SimpleValue)get_store().find_element_user( QUANTITY$16, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( QUANTITY$16 );
                }
                target.setIntValue( quantity );
            }
        }

        /**
         * Sets (as xml) the "quantity" element
         */
        @Override
        public void xsetQuantity(XmlInt quantity) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlInt target = null;
                // XmlInt variant; no second quantity is added when one already exists.
                target = ( (XmlInt)get_store().find_element_user( QUANTITY$16, 0 ) );
                if ( target == null ) {
                    target = (XmlInt)get_store().add_element_user( QUANTITY$16 );
                }
                target.set( quantity );
            }
        }

        /**
         * Unsets the "quantity" element
         */
        @Override
        public void unsetQuantity() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Removes index 0; getQuantity then returns 0 unless another quantity remained.
                get_store().remove_element( QUANTITY$16, 0 );
            }
        }

        /**
         * Gets the "tenderOverringId" element
         */
        @Override
        public String getTenderOverringId() {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // A string field, so absence gives null rather than an empty string.
                target = ( (SimpleValue)get_store().find_element_user(TENDEROVERRINGID$18, 0));
                if ( target == null ) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "tenderOverringId" element
         */
        @Override
        public XmlString xgetTenderOverringId() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlString target = null;
                // Live first tenderOverringId element, or null.
                target = ( (XmlString)get_store().find_element_user(TENDEROVERRINGID$18, 0) );
                return target;
            }
        }

        /**
         * True if has "tenderOverringId" element
         */
        @Override
        public boolean isSetTenderOverringId() {
            synchronized ( monitor() ) {
                check_orphaned();
                // True for one or more tenderOverringId children.
                return get_store().count_elements(TENDEROVERRINGID$18) != 0;
            }
        }

        /**
         * Sets the "tenderOverringId" element
         */
        @Override
        public void setTenderOverringId(String tenderOverringId) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Overwrites the first tenderOverringId element when present instead of appending
                // another.
                target = ( (SimpleValue)get_store().find_element_user( TENDEROVERRINGID$18, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( TENDEROVERRINGID$18 );
                }
                target.setStringValue( tenderOverringId );
            }
        }

        /**
         * Sets (as xml) the "tenderOverringId" element
         */
        @Override
        public void xsetTenderOverringId(XmlString tenderOverringId) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlString target = null;
                // XmlString variant with the same find-or-create step.
                target = ( (XmlString)get_store().find_element_user( TENDEROVERRINGID$18, 0 ) );
                if ( target == null ) {
                    target = (XmlString)get_store().add_element_user( TENDEROVERRINGID$18 );
                }
                target.set( tenderOverringId );
            }
        }

        /**
         * Unsets the "tenderOverringId" element
         */
        @Override
        public void unsetTenderOverringId() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Removes only the first tenderOverringId element.
                get_store().remove_element( TENDEROVERRINGID$18, 0 );
            }
        }

        /**
         * Gets the "tenderChangeId" element
         */
        @Override
        public String getTenderChangeId() {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Returns null when no tenderChangeId exists; a present but empty element gives
                // its text instead of null.
                target = ( (SimpleValue)get_store().find_element_user(TENDERCHANGEID$20, 0));
                if ( target == null ) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "tenderChangeId" element
         */
        @Override
        public XmlString xgetTenderChangeId() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlString target = null;
                // Returns the stored tenderChangeId node, or null when it is missing.
                target = ( (XmlString)get_store().find_element_user(TENDERCHANGEID$20, 0) );
                return target;
            }
        }

        /**
         * True if has "tenderChangeId" element
         */
        @Override
        public boolean isSetTenderChangeId() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Counts all tenderChangeId children.
                return get_store().count_elements(TENDERCHANGEID$20) != 0;
            }
        }

        /**
         * Sets the "tenderChangeId" element
         */
        @Override
        public void setTenderChangeId(String tenderChangeId) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Reuses the first tenderChangeId element if one exists.
                target = ( (SimpleValue)get_store().find_element_user( TENDERCHANGEID$20, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( TENDERCHANGEID$20 );
                }
                target.setStringValue( tenderChangeId );
            }
        }

        /**
         * Sets (as xml) the "tenderChangeId" element
         */
        @Override
        public void xsetTenderChangeId(XmlString tenderChangeId) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlString target = null;
                // XmlString variant; the argument's content is copied, not attached.
                target = ( (XmlString)get_store().find_element_user( TENDERCHANGEID$20, 0 ) );
                if ( target == null ) {
                    target = (XmlString)get_store().add_element_user( TENDERCHANGEID$20 );
                }
                target.set( tenderChangeId );
            }
        }

        /**
         * Unsets the "tenderChangeId" element
         */
        @Override
        public void unsetTenderChangeId() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Removes the first tenderChangeId element only.
                get_store().remove_element( TENDERCHANGEID$20, 0 );
            }
        }

        /**
         * Gets the "tenderChangeType" element
         */
        @Override
        public int getTenderChangeType() {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // tenderChangeType reads as 0 when missing, the same as a stored 0;
                // isSetTenderChangeType separates the two.
                target = ( (SimpleValue)get_store().find_element_user(TENDERCHANGETYPE$22, 0));
                if ( target == null ) {
                    return 0;
                }
                return target.getIntValue();
            }
        }

        /**
         * Gets (as xml) the "tenderChangeType" element
         */
        @Override
        public XmlInt xgetTenderChangeType() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlInt target = null;
                // Live first tenderChangeType element, or null.
                target = ( (XmlInt)get_store().find_element_user(TENDERCHANGETYPE$22, 0) );
                return target;
            }
        }

        /**
         * True if has "tenderChangeType" element
         */
        @Override
        public boolean isSetTenderChangeType() {
            synchronized ( monitor() ) {
                check_orphaned();
                // True for one or more tenderChangeType children.
                return get_store().count_elements(TENDERCHANGETYPE$22) != 0;
            }
        }

        /**
         * Sets the "tenderChangeType" element
         */
        @Override
        public void setTenderChangeType(int tenderChangeType) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Find-or-create, so repeated sets keep a single tenderChangeType element.
                target = ( (SimpleValue)get_store().find_element_user( TENDERCHANGETYPE$22, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( TENDERCHANGETYPE$22 );
                }
                target.setIntValue( tenderChangeType );
            }
        }

        /**
         * Sets (as xml) the "tenderChangeType" element
         */
        @Override
        public void xsetTenderChangeType(XmlInt tenderChangeType) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlInt target = null;
                // XmlInt variant of setTenderChangeType with the same lookup order.
                target = ( (XmlInt)get_store().find_element_user( TENDERCHANGETYPE$22, 0 ) );
                if ( target == null ) {
                    target = (XmlInt)get_store().add_element_user( TENDERCHANGETYPE$22 );
                }
                target.set( tenderChangeType );
            }
        }

        /**
         * Unsets the "tenderChangeType" element
         */
        @Override
        public void unsetTenderChangeType() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Removes the first tenderChangeType; getTenderChangeType then returns 0 if none
                // remain.
                get_store().remove_element( TENDERCHANGETYPE$22, 0 );
            }
        }

        /**
         * Gets the "ExtAuth" element
         */
        @Override
        public String getExtAuth() {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Looks up the capitalised ExtAuth name; null is returned when absent.
                target = ( (SimpleValue)get_store().find_element_user(EXTAUTH$24, 0));
                if ( target == null ) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Gets (as xml) the "ExtAuth" element
         */
        @Override
        public XmlString xgetExtAuth() {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlString target = null;
                // Returns the stored ExtAuth node, or null.
                target = ( (XmlString)get_store().find_element_user(EXTAUTH$24, 0) );
                return target;
            }
        }

        /**
         * True if has "ExtAuth" element
         */
        @Override
        public boolean isSetExtAuth() {
            synchronized ( monitor() ) {
                check_orphaned();
                // True for one or more ExtAuth children, matched case-sensitively.
                return get_store().count_elements(EXTAUTH$24) != 0;
            }
        }

        /**
         * Sets the "ExtAuth" element
         */
        @Override
        public void setExtAuth(String extAuth) {
            synchronized ( monitor() ) {
                check_orphaned();
                SimpleValue target = null;
                // Reuses the first ExtAuth element, so setting again replaces its text.
                target = ( (SimpleValue)get_store().find_element_user( EXTAUTH$24, 0 ) );
                if ( target == null ) {
                    target = (SimpleValue)get_store().add_element_user( EXTAUTH$24 );
                }
                target.setStringValue( extAuth );
            }
        }

        /**
         * Sets (as xml) the "ExtAuth" element
         */
        @Override
        public void xsetExtAuth(XmlString extAuth) {
            synchronized ( monitor() ) {
                check_orphaned();
                XmlString target = null;
                // XmlString variant with the same find-or-create step.
                target = ( (XmlString)get_store().find_element_user( EXTAUTH$24, 0 ) );
                if ( target == null ) {
                    target = (XmlString)get_store().add_element_user( EXTAUTH$24 );
                }
                target.set( extAuth );
            }
        }

        /**
         * Unsets the "ExtAuth" element
         */
        @Override
        public void unsetExtAuth() {
            synchronized ( monitor() ) {
                check_orphaned();
                // Removes the first ExtAuth element; a second one, if any, becomes the one the
                // getters see.
                get_store().remove_element( EXTAUTH$24, 0 );
            }
        }
    }
}
