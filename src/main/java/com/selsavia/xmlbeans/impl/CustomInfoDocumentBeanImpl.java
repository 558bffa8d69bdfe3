/*
 * Implements the CustomInfo document and its element on top of the XMLBeans backing store. The
 * outer class manages a single CustomInfo child element, and the nested CustomInfoImpl manages a
 * repeated list of Info child elements. Every method takes the monitor() lock and calls
 * check_orphaned() before touching get_store(). It then finds, adds, inserts or removes children
 * by QName and index, so the store stays the only holder of element state.
 */
package com.selsavia.xmlbeans.impl;

import com.selsavia.xmlbeans.CustomInfoDocumentBean;
import com.selsavia.xmlbeans.InfoDocumentBean;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.impl.values.XmlComplexContentImpl;

/**
 * An XML document containing one CustomInfo element.
 */

public class CustomInfoDocumentBeanImpl extends XmlComplexContentImpl implements CustomInfoDocumentBean {
    /**
     * Key for the CustomInfo child; the empty namespace URI means only an unqualified CustomInfo
     * element matches.
     */
    private static final QName CUSTOMINFO$0 = new QName("", "CustomInfo");

    public CustomInfoDocumentBeanImpl(SchemaType sType) {
        super(sType);
    }

    /**
     * Looks up the first CustomInfo child (index 0); when there is none the result is null rather
     * than an exception.
     */
    public CustomInfoDocumentBean.CustomInfo getCustomInfo() {
        synchronized (monitor()) {
            check_orphaned();
            CustomInfoDocumentBean.CustomInfo target =
                null;
            target = (CustomInfoDocumentBean.CustomInfo) get_store().find_element_user(CUSTOMINFO$0, 0);
            if (target == null) {
                return null;
            }
            return target;
        }
    }

    /**
     * Reuses the first CustomInfo child if present and only adds one when absent, so repeated
     * calls keep a single element and overwrite its content through set().
     */
    public void setCustomInfo(CustomInfoDocumentBean.CustomInfo customInfo) {
        synchronized (monitor()) {
            check_orphaned();
            CustomInfoDocumentBean.CustomInfo target =
                null;
            target = (CustomInfoDocumentBean.CustomInfo)get_store().find_element_user(CUSTOMINFO$0, 0);
            if (target == null) {
                target = (CustomInfoDocumentBean.CustomInfo) get_store().add_element_user(CUSTOMINFO$0);
            }
            target.set(customInfo);
        }
    }

    /**
     * Appends unconditionally, unlike setCustomInfo, so two calls leave two CustomInfo children;
     * getCustomInfo then still sees only the first.
     */
    public CustomInfoDocumentBean.CustomInfo addNewCustomInfo() {
        synchronized (monitor()) {
            check_orphaned();
            CustomInfoDocumentBean.CustomInfo target =
                    null;
            target = (CustomInfoDocumentBean.CustomInfo) get_store().add_element_user(
                    CUSTOMINFO$0);
            return target;
        }
    }

    /**
     * An XML CustomInfo element.
     *
     * This is a complex type.
     */
    public static class CustomInfoImpl extends XmlComplexContentImpl implements CustomInfoDocumentBean.CustomInfo {
        /**
         * Key for the repeated Info children, matched without a namespace.
         */
        private static final QName INFO$0 = new QName("", "Info");

        public CustomInfoImpl(SchemaType sType) {
            super(sType);
        }

        /**
         * Gathers all Info children in document order into a new array sized to the count found;
         * with no children the result is an empty array, not null.
         */
        public InfoDocumentBean.Info[] getInfoArray() {
            synchronized (monitor()) {
                check_orphaned();
                List targetList = new ArrayList();
                get_store().find_all_element_users(INFO$0, targetList);
                InfoDocumentBean.Info[] result = new InfoDocumentBean.Info[targetList.size()];
                targetList.toArray(result);
                return result;
            }
        }

        /**
         * Zero-based lookup that throws instead of returning null: with two Info children, i = 2
         * finds nothing and raises IndexOutOfBoundsException.
         */
        public InfoDocumentBean.Info getInfoArray(int i) {
            synchronized (monitor()) {
                check_orphaned();
                InfoDocumentBean.Info target =
                        null;
                target = (InfoDocumentBean.Info) get_store().find_element_user(INFO$0, i);
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                return target;
            }
        }

        public int sizeOfInfoArray() {
            synchronized (monitor()) {
                check_orphaned();
                return get_store().count_elements(INFO$0);
            }
        }

        /**
         * Hands the whole array to the base-class helper, which makes the Info list match the
         * given array rather than editing one entry.
         */
        public void setInfoArray(InfoDocumentBean.Info[] infoArray) {
            synchronized (monitor()) {
                check_orphaned();
                arraySetterHelper(infoArray, INFO$0);
            }
        }

        /**
         * Only overwrites an existing entry and never grows the list, so i equal to
         * sizeOfInfoArray() throws; use insertNewInfo or addNewInfo to add.
         */
        public void setInfoArray(int i, InfoDocumentBean.Info info) {
            synchronized (monitor()) {
                check_orphaned();
                InfoDocumentBean.Info target =
                        null;
                target = (InfoDocumentBean.Info) get_store().find_element_user(INFO$0, i);
                if (target == null) {
                    throw new IndexOutOfBoundsException();
                }
                target.set(info);
            }
        }

        /**
         * Places a new empty Info at position i, so the entries previously at i and after move up
         * by one index.
         */
        public InfoDocumentBean.Info insertNewInfo(int i) {
            synchronized (monitor()) {
                check_orphaned();
                InfoDocumentBean.Info target =
                        null;
                target = (InfoDocumentBean.Info) get_store().insert_element_user(INFO$0, i);
                return target;
            }
        }

        /**
         * The new element goes at the end, so its index is sizeOfInfoArray() - 1 right after the
         * call.
         */
        public InfoDocumentBean.Info addNewInfo() {
            synchronized (monitor()) {
                check_orphaned();
                InfoDocumentBean.Info target =
                        null;
                target = (InfoDocumentBean.Info) get_store().add_element_user(INFO$0);
                return target;
            }
        }

        /**
         * Later Info entries shift down by one; removing index 0 of three makes the old index 1
         * the new index 0.
         */
        public void removeInfo(int i) {
            synchronized (monitor()) {
                check_orphaned();
                get_store().remove_element(INFO$0, i);
            }
        }
    }
}
