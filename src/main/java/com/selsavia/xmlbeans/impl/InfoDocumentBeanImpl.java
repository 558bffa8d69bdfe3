/*
 * Implements the Info document and its element over the XMLBeans backing store. The outer class
 * manages a single Info child in the same way as the CustomInfo document. The nested InfoImpl
 * exposes two optional attributes, name and value. Each attribute has plain-string get/set,
 * XmlString xget/xset, an isSet presence test and unset. Every accessor locks monitor() and calls
 * check_orphaned() before using get_store(), and it finds an attribute or creates it on first
 * write.
 */
package com.selsavia.xmlbeans.impl;

import com.selsavia.xmlbeans.InfoDocumentBean;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlString;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML document containing one Info element.
 */

public class InfoDocumentBeanImpl extends XmlComplexContentImpl implements InfoDocumentBean {
    /**
     * Key for the Info child, matched with an empty namespace URI.
     */
    private static final QName INFO$0 = new QName("", "Info");

    public InfoDocumentBeanImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Returns the first Info child (index 0) or null when the document has none.
     */
    public InfoDocumentBean.Info getInfo() {
        synchronized (monitor()) {
            check_orphaned();
            InfoDocumentBean.Info target =
                null;
            target = (InfoDocumentBean.Info) get_store().find_element_user(INFO$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Writes into the existing first Info child or adds one when absent, so repeated calls never
     * produce duplicates.
     */
    public void setInfo(InfoDocumentBean.Info info) {
        synchronized (monitor()) {
            check_orphaned();
            InfoDocumentBean.Info target =
                null;
            target = (InfoDocumentBean.Info)get_store().find_element_user(INFO$0, 0);
            if (target == null) {
                target = (InfoDocumentBean.Info) get_store().add_element_user(INFO$0);
            }
            target.set(info);
        }
    }

    /**
     * Always appends a new Info, even when one already exists; getInfo keeps returning the first.
     */
    public InfoDocumentBean.Info addNewInfo() {
        synchronized (monitor()) {
            check_orphaned();
            InfoDocumentBean.Info target =
                    null;
            target = (InfoDocumentBean.Info) get_store().add_element_user(
                    INFO$0);
            return target;
        }
    }

    /**
     * An XML Info element.
     *
     * This is a complex type.
     */
    public static class InfoImpl extends XmlComplexContentImpl implements InfoDocumentBean.Info {
        /**
         * Attribute keys with no namespace; only unqualified name and value attributes are seen.
         */
        private static final QName NAME$0 = new QName("", "name");
        private static final QName VALUE$2 = new QName("", "value");

        public InfoImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * Returns null when the attribute is missing, otherwise its text, so callers can tell a
         * missing attribute apart from a present one.
         */
        public String getName() {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(NAME$0);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Returns the store's own attribute object, or null when absent, without a separate check.
         */
        public XmlString xgetName() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_attribute_user(NAME$0);
                return target;
            }
        }

        /**
         * Tests only whether the attribute exists, whatever its content.
         */
        public boolean isSetName() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(NAME$0) != null;
            }
        }

        /**
         * Finds the attribute or creates it on first use before writing, so a second call
         * overwrites rather than adding another name attribute.
         */
        public void setName(String name) {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(NAME$0);
                if (target == null) {
                    target = (org.apache.xmlbeans.SimpleValue) get_store().add_attribute_user(NAME$0);
                }
                target.setStringValue(name);
            }
        }

        /**
         * Same find-or-create path as setName, but takes the typed XmlString through set().
         */
        public void xsetName(XmlString name) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_attribute_user(NAME$0);
                if (target == null) {
                    target = (XmlString) get_store().add_attribute_user(NAME$0);
                }
                target.set(name);
            }
        }

        /**
         * After removal getName and xgetName return null and isSetName is false until the next
         * set.
         */
        public void unsetName() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(NAME$0);
            }
        }

        /**
         * Same lookup as getName, keyed by the value attribute: null when absent.
         */
        public String getValue() {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(VALUE$2);
                if (target == null) {
                    return null;
                }
                return target.getStringValue();
            }
        }

        /**
         * Returns the store's XmlString for value, or null when the attribute is missing.
         */
        public XmlString xgetValue() {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_attribute_user(VALUE$2);
                return target;
            }
        }

        public boolean isSetValue() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().find_attribute_user(VALUE$2) != null;
            }
        }

        /**
         * Creates the value attribute on first write, then overwrites it on later calls.
         */
        public void setValue(String value) {
            synchronized (monitor()) {
                check_orphaned();
                org.apache.xmlbeans.SimpleValue target = null;
                target = (org.apache.xmlbeans.SimpleValue) get_store().find_attribute_user(VALUE$2);
                if (target == null) {
                    target = (org.apache.xmlbeans.SimpleValue) get_store().add_attribute_user(VALUE$2);
                }
                target.setStringValue(value);
            }
        }

        /**
         * Typed variant of setValue using the same find-or-create step.
         */
        public void xsetValue(XmlString value) {
            synchronized (monitor()) {
                check_orphaned();
                XmlString target = null;
                target = (XmlString) get_store().find_attribute_user(VALUE$2);
                if (target == null) {
                    target = (XmlString) get_store().add_attribute_user(VALUE$2);
                }
                target.set(value);
            }
        }

        /**
         * Removes the value attribute, so isSetValue turns false and getValue returns null.
         */
        public void unsetValue() {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_attribute(VALUE$2);
            }
        }
    }
}
