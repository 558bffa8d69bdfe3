package com.selsavia.xmlbeans;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;

import javax.xml.stream.XMLStreamReader;

import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;
import org.apache.xmlbeans.xml.stream.XMLInputStream;
import org.apache.xmlbeans.xml.stream.XMLStreamException;
import org.w3c.dom.Node;

/**
 * Document wrapper whose single root element is ItemTenderView. Create or parse instances through
 * the nested Factory, so the result carries this schema type rather than a plain XmlObject.
 */
public interface ItemTenderViewDocumentBean extends XmlObject
{
    /*
    * Schema type of the document holding the "ItemTenderView" element
    */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(com.selsavia.xmlbeans.ItemTenderViewDocumentBean.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").resolveHandle("itemtenderviewffe5doctype");

    /**
     * Every entry point passes the document type, so results are always typed as
     * ItemTenderViewDocumentBean. Lookup goes through the context type loader, which follows the
     * current thread's context class loader rather than the loader used for the type field above.
     */
    public static final class Factory
    {
        /**
         * Returns an empty document with no ItemTenderView yet. Call addNewItemTenderView before
         * setting any fields, or getItemTenderView has nothing to return.
         */
        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean newInstance()
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .newInstance(com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, null);
        }

        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean newInstance(XmlOptions options)
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .newInstance(com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, options);
        }

        /**
         * Throws XmlException when the text is not well-formed XML or its root element does not
         * match this document type. Parsing does not check content against the schema, so call
         * validate() when the values must conform. The one-argument overloads pass null options,
         * meaning library defaults. The same holds for every parse pair below.
         */
        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(String xmlAsString) throws XmlException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(xmlAsString, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, null);
        }

        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(String xmlAsString, XmlOptions options)
                throws XmlException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(xmlAsString, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, options);
        }

        /**
         * IOException covers failures while reading the file. XmlException covers bad or
         * mismatched XML, as with the String overloads.
         */
        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(File file) throws XmlException, IOException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(file, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, null);
        }

        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(File file, XmlOptions options)
                throws XmlException, IOException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(file, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, options);
        }

        /**
         * The URL is opened and read here, so network or access failures surface as IOException.
         */
        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(URL u) throws XmlException, IOException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(u, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, null);
        }

        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(URL u, XmlOptions options)
                throws XmlException, IOException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(u, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, options);
        }

        /**
         * Reads the stream as XML bytes, so the encoding comes from the XML declaration rather
         * than from a Reader.
         */
        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(InputStream is)
                throws XmlException, IOException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(is, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, null);
        }

        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(InputStream is, XmlOptions options)
                throws XmlException, IOException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(is, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, options);
        }

        /**
         * Takes already-decoded characters, so any encoding named in the XML declaration does not
         * change how the text is read.
         */
        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(Reader r)
                throws XmlException, IOException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(r, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, null);
        }

        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(Reader r, XmlOptions options)
                throws XmlException, IOException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(r, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, options);
        }

        /**
         * Reads XML events from the given StAX reader to build the document.
         */
        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(XMLStreamReader sr)
                throws XmlException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(sr, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, null);
        }

        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(XMLStreamReader sr, XmlOptions options)
                throws XmlException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(sr, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, options);
        }

        /**
         * Builds the document from an existing DOM node. The root still has to match this document
         * type.
         */
        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(Node node) throws XmlException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(node, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, null);
        }

        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(Node node, XmlOptions options)
                throws XmlException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(node, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, options);
        }

        /**
         * Builds the document from an XMLBeans event stream. Errors from the stream itself surface
         * as XMLStreamException.
         */
        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(XMLInputStream xis)
                throws XmlException, XMLStreamException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(xis, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, null);
        }

        public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean parse(XMLInputStream xis, XmlOptions options)
                throws XmlException, XMLStreamException
        {
            return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean) XmlBeans.getContextTypeLoader()
                    .parse(xis, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, options);
        }

        /**
         * Wraps the stream so its events are checked against the document type as they are read,
         * instead of building a document first.
         */
        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis)
                throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader()
                    .newValidatingXMLInputStream(xis, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, null);
        }

        public static XMLInputStream newValidatingXMLInputStream(XMLInputStream xis, XmlOptions options)
                throws XmlException, XMLStreamException
        {
            return XmlBeans.getContextTypeLoader()
                    .newValidatingXMLInputStream(xis, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.type, options);
        }

        /**
         * Private so the Factory stays a holder of static methods only.
         */
        private Factory() {
        } // No instance of this class allowed

    }

    /**
     * Gets the "ItemTenderView" element
     */
    com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView getItemTenderView();

    /**
     * Sets the "ItemTenderView" element
     */
    void setItemTenderView(com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView itemTenderView);

    /**
     * Appends and returns a new empty "ItemTenderView" element
     */
    com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView addNewItemTenderView();

    /**
     * An XML ItemTenderView element.
     */
    public interface ItemTenderView extends XmlObject
    {
        /**
         * Resolved once, when this interface is initialized, through this interface's own class
         * loader. The type-system name and handle must match the schema resources reachable from
         * that loader. In this element, Code is the only child with no isSet or unset pair, so it
         * is the one required child. Every other child is optional. Their int getters cannot
         * signal absence, so test the matching isSet method before trusting a value read from
         * them.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType) XmlBeans.typeSystemForClassLoader(com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").resolveHandle("itemtenderview2b2delemtype");

        /*
        * Gets the "Code" element
        */
        int getCode();

        /*
        * Gets (as xml) the "Code" element
        */
        org.apache.xmlbeans.XmlInt xgetCode();

        /*
        * Sets the "Code" element
        */
        void setCode(int Code);

        /*
        * Sets (as xml) the "Code" element
        */
        void xsetCode(org.apache.xmlbeans.XmlInt Code);

        /*
        * Gets the "Description" element
        */
        public String getDescription();

        /*
        * Gets (as xml) the "Description" element
        */
        org.apache.xmlbeans.XmlString xgetDescription();

        /*
        * True if has "Description" element
        */
        boolean isSetDescription();

        /*
        * Sets the "Description" element
        */
        public void setDescription(String Description);

        /*
        * Sets (as xml) the "Description" element
        */
        void xsetDescription(org.apache.xmlbeans.XmlString Description);

        /*
        * Unsets the "Description" element
        */
        void unsetDescription();

        /*
        * Gets the "Kind" element
        */
        int getKind();

        /*
        * Gets (as xml) the "Kind" element
        */
        public org.apache.xmlbeans.XmlInt xgetKind();

        /*
        * True if has "Kind" element
        */
        boolean isSetKind();

        /*
         * Sets the "Kind" element
         */
        public void setKind(int Kind);

        /*
        * Sets (as xml) the "Kind" element
        */
        void xsetKind(org.apache.xmlbeans.XmlInt Kind);

        /*
        * Unsets the "Kind" element
        */
        void unsetKind();

        /**
         * Value is optional, so check isSetValue before relying on the result. BigDecimal keeps
         * the exact scale, so an amount written as 0.10 keeps two decimal places instead of
         * becoming a binary fraction.
         */
        BigDecimal getValue();

        /**
         * Returns the schema-typed view of Value, which keeps the decimal as it appears in the XML
         * and can be validated on its own.
         */
        org.apache.xmlbeans.XmlDecimal xgetValue();

        /*
        * True if has "Value" element
        */
        boolean isSetValue();

        /**
         * Value, ValueForeign and ExchangeRate are set and unset independently. Nothing in this
         * interface recomputes one from the others, so keep them consistent when changing any of
         * them. For example, 10.00 foreign at rate 1.5 pairs with a Value of 15.00.
         */
        void setValue(BigDecimal Value);

        /*
        * Sets (as xml) the "Value" element
        */
        void xsetValue(org.apache.xmlbeans.XmlDecimal Value);

        /*
        * Unsets the "Value" element
        */
        void unsetValue();

        /*
        * Gets the "ValueForeign" element
        */
        BigDecimal getValueForeign();

        /**
         * Schema-typed view of ValueForeign. Like Value, it is optional, so check
         * isSetValueForeign first.
         */
        org.apache.xmlbeans.XmlDecimal xgetValueForeign();

        /*
        * True if has "ValueForeign" element
        */
        boolean isSetValueForeign();

        /**
         * Changing ValueForeign leaves Value and ExchangeRate as they are.
         */
        void setValueForeign(BigDecimal ValueForeign);

        /*
        * Sets (as xml) the "ValueForeign" element
        */
        void xsetValueForeign(org.apache.xmlbeans.XmlDecimal ValueForeign);

        /*
        * Unsets the "ValueForeign" element
        */
        void unsetValueForeign();

        /*
        * Gets the "ExchangeRate" element
        */
        BigDecimal getExchangeRate();

        /*
        * Gets (as xml) the "ExchangeRate" element
        */
        org.apache.xmlbeans.XmlDecimal xgetExchangeRate();

        /*
        * True if has "ExchangeRate" element
        */
        boolean isSetExchangeRate();

        /*
        * Sets the "ExchangeRate" element
        */
        void setExchangeRate(BigDecimal ExchangeRate);

        /**
         * Accepts an already-typed XmlDecimal. Use it to copy a rate between documents without
         * converting through BigDecimal.
         */
        void xsetExchangeRate(org.apache.xmlbeans.XmlDecimal ExchangeRate);

        /*
        * Unsets the "ExchangeRate" element
        */
        void unsetExchangeRate();

        /*
        * Gets the "FiscalIndex" element
        */
        public int getFiscalIndex();

        /*
        * Gets (as xml) the "FiscalIndex" element
        */
        public org.apache.xmlbeans.XmlInt xgetFiscalIndex();

        /*
        * True if has "FiscalIndex" element
        */
        public boolean isSetFiscalIndex();

        /*
        * Sets the "FiscalIndex" element
        */
        public void setFiscalIndex(int FiscalIndex);

        /*
        * Sets (as xml) the "FiscalIndex" element
        */
        public void xsetFiscalIndex(org.apache.xmlbeans.XmlInt FiscalIndex);

        /*
        * Unsets the "FiscalIndex" element
        */
        public void unsetFiscalIndex();

        /*
        * Gets the "TenderCategory" element
        */
        public int getTenderCategory();

        /*
        * Gets (as xml) the "TenderCategory" element
        */
        public org.apache.xmlbeans.XmlInt xgetTenderCategory();

        /*
        * True if has "TenderCategory" element
        */
        public boolean isSetTenderCategory();

        /*
        * Sets the "TenderCategory" element
        */
        public void setTenderCategory(int TenderCategory);

        /*
        * Sets (as xml) the "TenderCategory" element
        */
        public void xsetTenderCategory(org.apache.xmlbeans.XmlInt TenderCategory);

        /*
        * Unsets the "TenderCategory" element
        */
        public void unsetTenderCategory();

        /*
        * Gets the "Quantity" element
        */
        public int getQuantity();

        /*
        * Gets (as xml) the "Quantity" element
        */
        public org.apache.xmlbeans.XmlInt xgetQuantity();

        /*
        * True if has "Quantity" element
        */
        public boolean isSetQuantity();

        /*
        * Sets the "Quantity" element
        */
        public void setQuantity(int Quantity);

        /*
        * Sets (as xml) the "Quantity" element
        */
        public void xsetQuantity(org.apache.xmlbeans.XmlInt Quantity);

        /*
        * Unsets the "Quantity" element
        */
        public void unsetQuantity();

        /*
        * Gets the "TenderOverringId" element
        */
        public String getTenderOverringId();

        /*
        * Gets (as xml) the "TenderOverringId" element
        */
        public org.apache.xmlbeans.XmlString xgetTenderOverringId();

        /*
        * True if has "TenderOverringId" element
        */
        public boolean isSetTenderOverringId();

        /*
        * Sets the "TenderOverringId" element
        */
        public void setTenderOverringId(String TenderOverringId);

        /*
        * Sets (as xml) the "TenderOverringId" element
        */
        public void xsetTenderOverringId(org.apache.xmlbeans.XmlString TenderOverringId);

        /*
        * Unsets the "TenderOverringId" element
        */
        public void unsetTenderOverringId();

        /*
        * Gets the "TenderChangeId" element
        */
        public String getTenderChangeId();

        /*
        * Gets (as xml) the "TenderChangeId" element
        */
        public org.apache.xmlbeans.XmlString xgetTenderChangeId();

        /*
        * True if has "TenderChangeId" element
        */
        public boolean isSetTenderChangeId();

        /*
        * Sets the "TenderChangeId" element
        */
        public void setTenderChangeId(String TenderChangeId);

        /*
        * Sets (as xml) the "TenderChangeId" element
        */
        public void xsetTenderChangeId(org.apache.xmlbeans.XmlString TenderChangeId);

        /*
        * Unsets the "TenderChangeId" element
        */
        public void unsetTenderChangeId();

        /*
        * Gets the "TenderChangeType" element
        */
        public int getTenderChangeType();

        /*
        * Gets (as xml) the "TenderChangeType" element
        */
        public org.apache.xmlbeans.XmlInt xgetTenderChangeType();

        /*
        * True if has "TenderChangeType" element
        */
        public boolean isSetTenderChangeType();

        /*
        * Sets the "TenderChangeType" element
        */
        public void setTenderChangeType(int TenderChangeType);

        /*
        * Sets (as xml) the "TenderChangeType" element
        */
        public void xsetTenderChangeType(org.apache.xmlbeans.XmlInt TenderChangeType);

        /*
        * Unsets the "TenderChangeType" element
        */
        public void unsetTenderChangeType();

        /*
        * Gets the "ExtAuth" element
        */
        public String getExtAuth();


        /*
        * Gets (as xml) the "ExtAuth" element
        */
        public org.apache.xmlbeans.XmlString xgetExtAuth();

        /*
        * True if has "ExtAuth" element
        */
        public boolean isSetExtAuth();

        /*
        * Sets the "ExtAuth" element
        */
        public void setExtAuth(String ExtAuth);

        /*
        * Sets (as xml) the "ExtAuth" element
        */
        public void xsetExtAuth(org.apache.xmlbeans.XmlString ExtAuth);


        /**
         * Removes the ExtAuth element entirely, after which isSetExtAuth reports false. Clearing
         * it this way differs from setting an empty string, which leaves the element present.
         */
        public void unsetExtAuth();

        /**
         * This Factory only creates detached ItemTenderView elements and offers no parse methods.
         * To read one from XML, parse the enclosing document and call getItemTenderView on it.
         */
        public static final class Factory
        {
            /**
             * Creates a fragment that belongs to no document. Pass it to setItemTenderView on a
             * document to place it there.
             */
            public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView newInstance()
            {
                return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView) XmlBeans.getContextTypeLoader().newInstance(com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView.type, null);
            }

            /**
             * Same as newInstance() but with caller-supplied options. Null options behave like the
             * no-argument form.
             */
            public static com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView newInstance(XmlOptions options)
            {
                return (com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView) XmlBeans.getContextTypeLoader().newInstance(com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView.type, options);
            }

            private Factory()
            {
            } // No instance of this class allowed
        }
    }
}
