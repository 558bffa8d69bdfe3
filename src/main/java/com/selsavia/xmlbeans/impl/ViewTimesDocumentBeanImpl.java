/*
 * Maps an XML element named ViewTimes and its thirteen attributes (eleven long-valued, one int,
 * one boolean) onto typed Java accessors built on the Apache XMLBeans runtime. The outer document
 * class finds or adds the ViewTimes child element by its QName and returns the nested
 * ViewTimesImpl. ViewTimesImpl then reads and writes each attribute through the same XMLBeans
 * store. Every accessor first locks the shared monitor and then calls check_orphaned, so a node
 * already detached from its document fails before the store is touched. Each attribute gets six
 * methods: a primitive get/set pair, an x-prefixed pair working with XMLBeans value objects, and
 * isSet/unset, which test for and remove the attribute itself. These classes keep no per-instance
 * fields; all data lives in the store.
 */
package com.selsavia.xmlbeans.impl;

import com.selsavia.xmlbeans.ViewTimesDocumentBean;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.SimpleValue;
import org.apache.xmlbeans.XmlBoolean;
import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlLong;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * Document-level binding whose only content is the ViewTimes child element, reached through
 * VIEWTIMES$0. It exposes three operations on that child: read the first one, overwrite it
 * (creating it if absent), or append a new one.
 */
public class ViewTimesDocumentBeanImpl extends XmlComplexContentImpl implements ViewTimesDocumentBean {


    /**
     * Qualified name used by all three document methods to locate or create the child element.
     * Changing it changes which element the store matches, so it must agree with the name in the
     * schema.
     */
    private static final QName VIEWTIMES$0 = new QName("", "ViewTimes");

    /**
     * Passes the schema type straight to XmlComplexContentImpl, which keeps it as this object's
     * type. This class adds no constructor logic of its own.
     */
    public ViewTimesDocumentBeanImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Returns the first ViewTimes child, or null when the document has none. If several ViewTimes
     * elements were appended through addNewViewTimes, only index 0 is ever returned here.
     */
    public ViewTimes getViewTimes() {
        // The monitor is shared by the XMLBeans objects of one document, so holding it keeps the
        // lookup from racing with an add or remove done through another object over the same
        // store.
        synchronized (monitor()) {
            // Throws if this object has been disconnected from its store, for example after its
            // node was removed. Without this call, a stale wrapper would operate on a store it no
            // longer belongs to.
            check_orphaned();
            ViewTimes target = null;
            // Index 0 selects the first matching child. The cast relies on the store building
            // ViewTimes-typed objects for this element name; if the schema mapping changed, this
            // line would fail with a ClassCastException.
            target = (ViewTimes) get_store()
                    .find_element_user(VIEWTIMES$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Find-or-create: an existing first ViewTimes element is reused, and only when none exists is
     * one appended. Calling this twice therefore leaves a single element holding the second value,
     * not two elements.
     */
    public void setViewTimes(ViewTimes viewTimes) {
        synchronized (monitor()) {
            check_orphaned();
            ViewTimes target = null;
            // The lookup must run before the add. Otherwise every call would append another
            // element, and getViewTimes would keep returning the older first one.
            target = (ViewTimes) get_store().find_element_user(VIEWTIMES$0, 0);
            if (target == null) {
                target = (ViewTimes) get_store().add_element_user(VIEWTIMES$0);
            }
            // The argument's content is set onto the node owned by this store. Later changes to
            // that node through getViewTimes are made on the stored element, not on the object
            // that was passed in.
            target.set(viewTimes);
        }
    }

    /**
     * Unlike setViewTimes, this always appends, even when a ViewTimes child already exists. The
     * caller fills the returned empty element through its setters. After two calls, getViewTimes
     * still returns the first element, not the one just added.
     */
    public ViewTimes addNewViewTimes() {
        synchronized (monitor()) {
            check_orphaned();
            ViewTimes target = null;
            target = (ViewTimes) get_store().add_element_user(VIEWTIMES$0);
            return target;
        }
    }

    /**
     * Binding for the ViewTimes element itself. Its thirteen attributes each have the same six
     * accessors, all keyed by one QName constant. The primitive getters fall back in this order:
     * stored attribute, then schema default, then the Java zero value. The x-getters follow the
     * same order but return null instead of a zero.
     */
    public static class ViewTimesImpl extends XmlComplexContentImpl implements ViewTimes {

        /**
         * Each QName below is the sole key for one attribute. All six accessors of that attribute
         * must use the same constant, or reads and writes would reach different attributes.
         */
        private static final QName ORDERTIME$0 = new QName("", "orderTime");

        private static final QName PAYTIME$2 = new QName("", "payTime");

        private static final QName HELDSTARTTIME$4 = new QName("", "heldStartTime");

        private static final QName HELDTIME$6 = new QName("", "heldTime");

        /**
         * The only int-typed attribute, so its accessors use getIntValue, setIntValue and XmlInt
         * instead of the long variants used by the other ten.
         */
        private static final QName TIMESINHELD$8 = new QName("", "timesInHeld");

        /**
         * The only boolean attribute. Its getter's final fallback is false rather than a numeric
         * zero.
         */
        private static final QName HELDTCCOMPUTED$10 = new QName("", "heldTcComputed");

        private static final QName TOTALTIME$12 = new QName("", "totalTime");

        private static final QName UNDOSTARTTIME$14 = new QName("", "undoStartTime");

        private static final QName UNDOTIME$16 = new QName("", "undoTime");

        private static final QName STORETIME$18 = new QName("", "storeTime");

        private static final QName CLOSEDRAWERTIME$20 = new QName("", "closeDrawerTime");

        private static final QName RECALLTIME$22 = new QName("", "recallTime");

        private static final QName SERVETIME$24 = new QName("", "serveTime");

        /**
         * Only forwards the schema type to the base class. The store and the defaults come from
         * XMLBeans, not from this class.
         */
        public ViewTimesImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * The result comes from a three-step lookup. Example: if the element has orderTime="1500",
         * the stored attribute wins and 1500 is returned. If the attribute is absent and the
         * schema declares a default of 10, the default gives 10. With neither present, 0L is
         * returned.
         */
        public long getOrderTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                // find_attribute_user yields null when the attribute is not present on this
                // element. That null is what triggers the default lookup below.
                target = (SimpleValue) get_store().find_attribute_user(ORDERTIME$0);
                if (target == null) {
                    // Asks the schema type for a declared default for this attribute name. It
                    // returns null when the schema gives none.
                    target = (SimpleValue) get_default_attribute_value(ORDERTIME$0);
                }
                // Reached only when there is neither a stored attribute nor a schema default.
                // Returning 0L means a caller cannot tell "absent" from an explicit 0 without
                // isSetOrderTime.
                if (target == null) {
                    return 0L;
                }
                // XMLBeans converts the attribute's text to a long here.
                return target.getLongValue();
            }
        }

        /**
         * Same lookup order as getOrderTime, but the missing-everywhere case returns null rather
         * than 0L. Callers must check for null before using the result.
         */
        public XmlLong xgetOrderTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(ORDERTIME$0);
                if (target == null) {
                    target = (XmlLong) get_default_attribute_value(ORDERTIME$0);
                }
                return target;
            }
        }

        /**
         * Tests only for the attribute's presence and ignores schema defaults. Example: with no
         * orderTime attribute and a default of 10, getOrderTime returns 10 but this returns false.
         */
        public boolean isSetOrderTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(ORDERTIME$0) != null;
            }
        }

        /**
         * Find-or-create, so repeated calls overwrite one attribute instead of adding duplicates.
         * After this call, isSetOrderTime is true even when the value written equals the schema
         * default.
         */
        public void setOrderTime(long orderTime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(ORDERTIME$0);
                if (target == null) {
                    // Creates the attribute on this element only when the lookup above found
                    // nothing.
                    target = (SimpleValue) get_store().add_attribute_user(ORDERTIME$0);
                }
                target.setLongValue(orderTime);
            }
        }

        /**
         * Works like setOrderTime but takes an XmlLong. Its content is set onto the attribute node
         * held by this element's store.
         */
        public void xsetOrderTime(XmlLong orderTime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(ORDERTIME$0);
                if (target == null) {
                    target = (XmlLong) get_store().add_attribute_user(ORDERTIME$0);
                }
                target.set(orderTime);
            }
        }

        /**
         * Removes the attribute from the element. After this, getOrderTime falls back to the
         * schema default or 0L, and isSetOrderTime returns false.
         */
        public void unsetOrderTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(ORDERTIME$0);
            }
        }

        /**
         * An explicit payTime="0" and an absent payTime with no default both return 0L here.
         * isSetPayTime is the only way to tell them apart.
         */
        public long getPayTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(PAYTIME$2);
                if (target == null) {
                    // The default is used only when the element carries no payTime attribute, so a
                    // stored value always takes precedence over the schema default.
                    target = (SimpleValue) get_default_attribute_value(PAYTIME$2);
                }
                if (target == null) {
                    return 0L;
                }
                return target.getLongValue();
            }
        }

        /**
         * Returns the stored XmlLong when the attribute exists, otherwise the default value
         * object, otherwise null. No attribute is created as a side effect of reading.
         */
        public XmlLong xgetPayTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(PAYTIME$2);
                if (target == null) {
                    target = (XmlLong) get_default_attribute_value(PAYTIME$2);
                }
                return target;
            }
        }

        /**
         * A schema default does not make this true. Only a payTime attribute actually present on
         * the element does.
         */
        public boolean isSetPayTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(PAYTIME$2) != null;
            }
        }

        /**
         * Finds the payTime attribute or creates it, then writes the long into it, so the element
         * ends up with exactly one payTime attribute.
         */
        public void setPayTime(long payTime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(PAYTIME$2);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(PAYTIME$2);
                }
                target.setLongValue(payTime);
            }
        }

        /**
         * Takes the XmlLong form of the value and writes it into the payTime attribute, creating
         * the attribute first when the element has none.
         */
        public void xsetPayTime(XmlLong payTime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(PAYTIME$2);
                if (target == null) {
                    target = (XmlLong) get_store().add_attribute_user(PAYTIME$2);
                }
                target.set(payTime);
            }
        }

        /**
         * After removal, reads of payTime fall back to the schema default or 0L.
         */
        public void unsetPayTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(PAYTIME$2);
            }
        }

        /**
         * The lookup and the conversion run under one monitor hold. A concurrent
         * unsetHeldStartTime through another object of the same document cannot remove the
         * attribute between the find and getLongValue.
         */
        public long getHeldStartTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(HELDSTARTTIME$4);
                if (target == null) {
                    target = (SimpleValue) get_default_attribute_value(HELDSTARTTIME$4);
                }
                // Zero fallback when the element has neither a heldStartTime attribute nor a
                // schema default.
                if (target == null) {
                    return 0L;
                }
                return target.getLongValue();
            }
        }

        /**
         * May return null. A caller that unboxes or dereferences the result must handle the case
         * where the element has neither the attribute nor a default.
         */
        public XmlLong xgetHeldStartTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(HELDSTARTTIME$4);
                if (target == null) {
                    target = (XmlLong) get_default_attribute_value(HELDSTARTTIME$4);
                }
                return target;
            }
        }

        /**
         * True only when the heldStartTime attribute is physically present. A schema default alone
         * does not count.
         */
        public boolean isSetHeldStartTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(HELDSTARTTIME$4) != null;
            }
        }

        /**
         * Because the lookup runs before the add, an existing heldStartTime attribute is
         * overwritten rather than duplicated.
         */
        public void setHeldStartTime(long heldStartTime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(HELDSTARTTIME$4);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(HELDSTARTTIME$4);
                }
                target.setLongValue(heldStartTime);
            }
        }

        /**
         * Takes an XmlLong and writes it into the heldStartTime attribute, creating the attribute
         * first when absent.
         */
        public void xsetHeldStartTime(XmlLong heldStartTime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(HELDSTARTTIME$4);
                if (target == null) {
                    target = (XmlLong) get_store().add_attribute_user(HELDSTARTTIME$4);
                }
                target.set(heldStartTime);
            }
        }

        /**
         * Removes the heldStartTime attribute; later reads fall back to the schema default or 0L.
         */
        public void unsetHeldStartTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(HELDSTARTTIME$4);
            }
        }

        /**
         * Same stored-then-default-then-zero order as the other long getters, keyed by HELDTIME$6.
         */
        public long getHeldTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(HELDTIME$6);
                if (target == null) {
                    target = (SimpleValue) get_default_attribute_value(HELDTIME$6);
                }
                if (target == null) {
                    return 0L;
                }
                return target.getLongValue();
            }
        }

        /**
         * Returns the stored XmlLong, else the default value object, else null.
         */
        public XmlLong xgetHeldTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(HELDTIME$6);
                if (target == null) {
                    target = (XmlLong) get_default_attribute_value(HELDTIME$6);
                }
                return target;
            }
        }

        /**
         * True only when the heldTime attribute is present on the element. A schema default alone
         * leaves it false.
         */
        public boolean isSetHeldTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(HELDTIME$6) != null;
            }
        }

        /**
         * Writes into the existing heldTime attribute, or into a new one when the element has
         * none.
         */
        public void setHeldTime(long heldTime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(HELDTIME$6);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(HELDTIME$6);
                }
                target.setLongValue(heldTime);
            }
        }

        /**
         * Takes an XmlLong and writes it into the heldTime attribute, creating the attribute first
         * when absent.
         */
        public void xsetHeldTime(XmlLong heldTime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(HELDTIME$6);
                if (target == null) {
                    target = (XmlLong) get_store().add_attribute_user(HELDTIME$6);
                }
                target.set(heldTime);
            }
        }

        /**
         * Removes the heldTime attribute. Afterwards getHeldTime falls back to the default or 0L.
         */
        public void unsetHeldTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(HELDTIME$6);
            }
        }

        /**
         * The int counterpart of the long getters. It reads through getIntValue, so the final
         * fallback is the int 0.
         */
        public int getTimesInHeld() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(TIMESINHELD$8);
                if (target == null) {
                    target = (SimpleValue) get_default_attribute_value(TIMESINHELD$8);
                }
                if (target == null) {
                    return 0;
                }
                // XMLBeans converts the attribute's text to an int here.
                return target.getIntValue();
            }
        }

        /**
         * Returns the stored attribute as XmlInt, since the schema types this attribute as int. It
         * falls back to the default and then to null.
         */
        public XmlInt xgetTimesInHeld() {
            synchronized (monitor()) {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_attribute_user(TIMESINHELD$8);
                if (target == null) {
                    target = (XmlInt) get_default_attribute_value(TIMESINHELD$8);
                }
                return target;
            }
        }

        /**
         * True only when the timesInHeld attribute is present on the element, regardless of any
         * schema default.
         */
        public boolean isSetTimesInHeld() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(TIMESINHELD$8) != null;
            }
        }

        /**
         * Writes through setIntValue, so the attribute keeps the int type read back by
         * getTimesInHeld.
         */
        public void setTimesInHeld(int timesInHeld) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(TIMESINHELD$8);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(TIMESINHELD$8);
                }
                target.setIntValue(timesInHeld);
            }
        }

        /**
         * Takes an XmlInt and writes it into the timesInHeld attribute, creating the attribute
         * first when absent.
         */
        public void xsetTimesInHeld(XmlInt timesInHeld) {
            synchronized (monitor()) {
                check_orphaned();
                XmlInt target = null;
                target = (XmlInt) get_store().find_attribute_user(TIMESINHELD$8);
                if (target == null) {
                    target = (XmlInt) get_store().add_attribute_user(TIMESINHELD$8);
                }
                target.set(timesInHeld);
            }
        }

        /**
         * Removes the timesInHeld attribute; later reads fall back to the schema default or 0.
         */
        public void unsetTimesInHeld() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(TIMESINHELD$8);
            }
        }

        /**
         * Returns the stored flag, then the schema default, then false. An explicit
         * heldTcComputed="false" and a missing attribute are indistinguishable here; use
         * isSetHeldTcComputed for that.
         */
        public boolean getHeldTcComputed() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(HELDTCCOMPUTED$10);
                if (target == null) {
                    target = (SimpleValue) get_default_attribute_value(HELDTCCOMPUTED$10);
                }
                if (target == null) {
                    return false;
                }
                // XMLBeans converts the attribute's text to a Java boolean here.
                return target.getBooleanValue();
            }
        }

        /**
         * Returns an XmlBoolean, or null when the element has neither the attribute nor a default.
         */
        public XmlBoolean xgetHeldTcComputed() {
            synchronized (monitor()) {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_attribute_user(HELDTCCOMPUTED$10);
                if (target == null) {
                    target = (XmlBoolean) get_default_attribute_value(HELDTCCOMPUTED$10);
                }
                return target;
            }
        }

        /**
         * True only when the heldTcComputed attribute is present, regardless of any schema
         * default.
         */
        public boolean isSetHeldTcComputed() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(HELDTCCOMPUTED$10) != null;
            }
        }

        /**
         * Writes the flag into the existing heldTcComputed attribute or a newly added one. Writing
         * false still makes isSetHeldTcComputed true.
         */
        public void setHeldTcComputed(boolean heldTcComputed) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(HELDTCCOMPUTED$10);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(HELDTCCOMPUTED$10);
                }
                target.setBooleanValue(heldTcComputed);
            }
        }

        /**
         * Takes an XmlBoolean and writes it into the heldTcComputed attribute, creating the
         * attribute first when absent.
         */
        public void xsetHeldTcComputed(XmlBoolean heldTcComputed) {
            synchronized (monitor()) {
                check_orphaned();
                XmlBoolean target = null;
                target = (XmlBoolean) get_store().find_attribute_user(HELDTCCOMPUTED$10);
                if (target == null) {
                    target = (XmlBoolean) get_store().add_attribute_user(HELDTCCOMPUTED$10);
                }
                target.set(heldTcComputed);
            }
        }

        /**
         * Removes the flag. getHeldTcComputed then reports the schema default or false.
         */
        public void unsetHeldTcComputed() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(HELDTCCOMPUTED$10);
            }
        }

        /**
         * Reads totalTime through the usual three-step fallback. This class computes nothing: the
         * value is whatever was stored, even when other time attributes are set.
         */
        public long getTotalTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(TOTALTIME$12);
                if (target == null) {
                    target = (SimpleValue) get_default_attribute_value(TOTALTIME$12);
                }
                if (target == null) {
                    return 0L;
                }
                return target.getLongValue();
            }
        }

        /**
         * Same stored, default, null order as the other long x-getters, keyed by TOTALTIME$12.
         */
        public XmlLong xgetTotalTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(TOTALTIME$12);
                if (target == null) {
                    target = (XmlLong) get_default_attribute_value(TOTALTIME$12);
                }
                return target;
            }
        }

        /**
         * Presence test on the totalTime attribute only.
         */
        public boolean isSetTotalTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(TOTALTIME$12) != null;
            }
        }

        /**
         * Stores the given value as is. This class does not keep totalTime consistent with any
         * other attribute.
         */
        public void setTotalTime(long totalTime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(TOTALTIME$12);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(TOTALTIME$12);
                }
                target.setLongValue(totalTime);
            }
        }

        /**
         * Takes an XmlLong and writes it into the totalTime attribute, creating the attribute
         * first when absent.
         */
        public void xsetTotalTime(XmlLong totalTime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(TOTALTIME$12);
                if (target == null) {
                    target = (XmlLong) get_store().add_attribute_user(TOTALTIME$12);
                }
                target.set(totalTime);
            }
        }

        /**
         * Removes the totalTime attribute; later reads fall back to the schema default or 0L.
         */
        public void unsetTotalTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(TOTALTIME$12);
            }
        }

        /**
         * Reads undoStartTime: the stored value, else the schema default, else 0L.
         */
        public long getUndoStartTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(UNDOSTARTTIME$14);
                if (target == null) {
                    target = (SimpleValue) get_default_attribute_value(UNDOSTARTTIME$14);
                }
                if (target == null) {
                    return 0L;
                }
                return target.getLongValue();
            }
        }

        /**
         * Returns the stored XmlLong for undoStartTime, else the default value object, else null.
         */
        public XmlLong xgetUndoStartTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(UNDOSTARTTIME$14);
                if (target == null) {
                    target = (XmlLong) get_default_attribute_value(UNDOSTARTTIME$14);
                }
                return target;
            }
        }

        /**
         * True only when undoStartTime is physically present on the element.
         */
        public boolean isSetUndoStartTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(UNDOSTARTTIME$14) != null;
            }
        }

        /**
         * Finds or creates the undoStartTime attribute, then writes the long into it.
         */
        public void setUndoStartTime(long undoStartTime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(UNDOSTARTTIME$14);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(UNDOSTARTTIME$14);
                }
                target.setLongValue(undoStartTime);
            }
        }

        /**
         * Takes an XmlLong and writes it into the undoStartTime attribute, creating the attribute
         * first when absent.
         */
        public void xsetUndoStartTime(XmlLong undoStartTime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(UNDOSTARTTIME$14);
                if (target == null) {
                    target = (XmlLong) get_store().add_attribute_user(UNDOSTARTTIME$14);
                }
                target.set(undoStartTime);
            }
        }

        /**
         * Removes the undoStartTime attribute; later reads fall back to the schema default or 0L.
         */
        public void unsetUndoStartTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(UNDOSTARTTIME$14);
            }
        }

        /**
         * Reads undoTime with the same fallback. UNDOTIME$16 is distinct from UNDOSTARTTIME$14, so
         * the two attributes are stored and read independently.
         */
        public long getUndoTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(UNDOTIME$16);
                if (target == null) {
                    target = (SimpleValue) get_default_attribute_value(UNDOTIME$16);
                }
                if (target == null) {
                    return 0L;
                }
                return target.getLongValue();
            }
        }

        /**
         * Returns the stored undoTime XmlLong, else the default value object, else null.
         */
        public XmlLong xgetUndoTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(UNDOTIME$16);
                if (target == null) {
                    target = (XmlLong) get_default_attribute_value(UNDOTIME$16);
                }
                return target;
            }
        }

        /**
         * Presence test on the undoTime attribute only.
         */
        public boolean isSetUndoTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(UNDOTIME$16) != null;
            }
        }

        /**
         * Finds or creates the undoTime attribute and writes the long into it.
         */
        public void setUndoTime(long undoTime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(UNDOTIME$16);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(UNDOTIME$16);
                }
                target.setLongValue(undoTime);
            }
        }

        /**
         * Takes an XmlLong and writes it into the undoTime attribute, creating the attribute first
         * when absent.
         */
        public void xsetUndoTime(XmlLong undoTime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(UNDOTIME$16);
                if (target == null) {
                    target = (XmlLong) get_store().add_attribute_user(UNDOTIME$16);
                }
                target.set(undoTime);
            }
        }

        /**
         * Removes the undoTime attribute; later reads fall back to the schema default or 0L.
         */
        public void unsetUndoTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(UNDOTIME$16);
            }
        }

        /**
         * Reads storeTime: the stored value, else the schema default, else 0L.
         */
        public long getStoreTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(STORETIME$18);
                if (target == null) {
                    target = (SimpleValue) get_default_attribute_value(STORETIME$18);
                }
                if (target == null) {
                    return 0L;
                }
                return target.getLongValue();
            }
        }

        /**
         * Returns the stored storeTime XmlLong, else the default value object, else null.
         */
        public XmlLong xgetStoreTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(STORETIME$18);
                if (target == null) {
                    target = (XmlLong) get_default_attribute_value(STORETIME$18);
                }
                return target;
            }
        }

        /**
         * True only when the storeTime attribute is present on the element.
         */
        public boolean isSetStoreTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(STORETIME$18) != null;
            }
        }

        /**
         * Finds or creates the storeTime attribute and writes the long into it.
         */
        public void setStoreTime(long storeTime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(STORETIME$18);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(STORETIME$18);
                }
                target.setLongValue(storeTime);
            }
        }

        /**
         * Takes an XmlLong and writes it into the storeTime attribute, creating the attribute
         * first when absent.
         */
        public void xsetStoreTime(XmlLong storeTime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(STORETIME$18);
                if (target == null) {
                    target = (XmlLong) get_store().add_attribute_user(STORETIME$18);
                }
                target.set(storeTime);
            }
        }

        /**
         * Removes the storeTime attribute; later reads fall back to the schema default or 0L.
         */
        public void unsetStoreTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(STORETIME$18);
            }
        }

        /**
         * Reads closeDrawerTime with the stored-then-default-then-zero order shared by every long
         * getter here.
         */
        public long getCloseDrawerTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(CLOSEDRAWERTIME$20);
                if (target == null) {
                    target = (SimpleValue) get_default_attribute_value(CLOSEDRAWERTIME$20);
                }
                if (target == null) {
                    return 0L;
                }
                return target.getLongValue();
            }
        }

        /**
         * Returns the stored closeDrawerTime XmlLong, else the default value object, else null.
         */
        public XmlLong xgetCloseDrawerTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(CLOSEDRAWERTIME$20);
                if (target == null) {
                    target = (XmlLong) get_default_attribute_value(CLOSEDRAWERTIME$20);
                }
                return target;
            }
        }

        /**
         * True only when the closeDrawerTime attribute is present on the element.
         */
        public boolean isSetCloseDrawerTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(CLOSEDRAWERTIME$20) != null;
            }
        }

        /**
         * Finds or creates the closeDrawerTime attribute and writes the long into it.
         */
        public void setCloseDrawerTime(long closeDrawerTime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(CLOSEDRAWERTIME$20);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(CLOSEDRAWERTIME$20);
                }
                target.setLongValue(closeDrawerTime);
            }
        }

        /**
         * Takes an XmlLong and writes it into the closeDrawerTime attribute, creating the
         * attribute first when absent.
         */
        public void xsetCloseDrawerTime(XmlLong closeDrawerTime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(CLOSEDRAWERTIME$20);
                if (target == null) {
                    target = (XmlLong) get_store().add_attribute_user(CLOSEDRAWERTIME$20);
                }
                target.set(closeDrawerTime);
            }
        }

        /**
         * Removes the closeDrawerTime attribute; later reads fall back to the schema default or
         * 0L.
         */
        public void unsetCloseDrawerTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(CLOSEDRAWERTIME$20);
            }
        }

        /**
         * Reads recallTime: the stored value, else the schema default, else 0L.
         */
        public long getRecallTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(RECALLTIME$22);
                if (target == null) {
                    target = (SimpleValue) get_default_attribute_value(RECALLTIME$22);
                }
                if (target == null) {
                    return 0L;
                }
                return target.getLongValue();
            }
        }

        /**
         * Returns the stored recallTime XmlLong, else the default value object, else null.
         */
        public XmlLong xgetRecallTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(RECALLTIME$22);
                if (target == null) {
                    target = (XmlLong) get_default_attribute_value(RECALLTIME$22);
                }
                return target;
            }
        }

        /**
         * True only when the recallTime attribute is present on the element.
         */
        public boolean isSetRecallTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(RECALLTIME$22) != null;
            }
        }

        /**
         * Finds or creates the recallTime attribute and writes the long into it.
         */
        public void setRecallTime(long recallTime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(RECALLTIME$22);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(RECALLTIME$22);
                }
                target.setLongValue(recallTime);
            }
        }

        /**
         * Takes an XmlLong and writes it into the recallTime attribute, creating the attribute
         * first when absent.
         */
        public void xsetRecallTime(XmlLong recallTime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(RECALLTIME$22);
                if (target == null) {
                    target = (XmlLong) get_store().add_attribute_user(RECALLTIME$22);
                }
                target.set(recallTime);
            }
        }

        /**
         * Removes the recallTime attribute; later reads fall back to the schema default or 0L.
         */
        public void unsetRecallTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(RECALLTIME$22);
            }
        }

        /**
         * The last long getter, using the same fallback. serveTime, like every other attribute
         * here, is optional: all of them have isSet and unset methods.
         */
        public long getServeTime() {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(SERVETIME$24);
                if (target == null) {
                    target = (SimpleValue) get_default_attribute_value(SERVETIME$24);
                }
                if (target == null) {
                    return 0L;
                }
                return target.getLongValue();
            }
        }

        /**
         * Returns the stored serveTime XmlLong, else the default value object, else null.
         */
        public XmlLong xgetServeTime() {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(SERVETIME$24);
                if (target == null) {
                    target = (XmlLong) get_default_attribute_value(SERVETIME$24);
                }
                return target;
            }
        }

        /**
         * True only when the serveTime attribute is present on the element.
         */
        public boolean isSetServeTime() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(SERVETIME$24) != null;
            }
        }

        /**
         * Finds or creates the serveTime attribute and writes the long into it.
         */
        public void setServeTime(long serveTime) {
            synchronized (monitor()) {
                check_orphaned();
                SimpleValue target = null;
                target = (SimpleValue) get_store().find_attribute_user(SERVETIME$24);
                if (target == null) {
                    target = (SimpleValue) get_store().add_attribute_user(SERVETIME$24);
                }
                target.setLongValue(serveTime);
            }
        }

        /**
         * Takes an XmlLong and writes it into the serveTime attribute, creating the attribute
         * first when absent.
         */
        public void xsetServeTime(XmlLong serveTime) {
            synchronized (monitor()) {
                check_orphaned();
                XmlLong target = null;
                target = (XmlLong) get_store().find_attribute_user(SERVETIME$24);
                if (target == null) {
                    target = (XmlLong) get_store().add_attribute_user(SERVETIME$24);
                }
                target.set(serveTime);
            }
        }

        /**
         * Removes the serveTime attribute. Afterwards getServeTime returns the schema default or
         * 0L, and xgetServeTime returns the default or null.
         */
        public void unsetServeTime() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(SERVETIME$24);
            }
        }
    }
}
