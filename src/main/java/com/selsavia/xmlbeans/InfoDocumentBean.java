package com.selsavia.xmlbeans;

/**
 * An XML document.
 * This is a document type whose content is based on a global element
 * and this schema type is elements-only
 * <p>This interface provides methods for document access and manipulation.</p>
 *
 * @generated
 */
public interface InfoDocumentBean extends org.apache.xmlbeans.XmlObject
{
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(InfoDocumentBean.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").resolveHandle("infofcc7doctype");
    
    /**
     * Gets the "info" element.
     * This is an element-only element.
     *
     * @generated
     */
    public com.selsavia.xmlbeans.InfoDocumentBean.Info getInfo();
    
    /**
     * Sets the "info" element.
     *
     * @generated
     */
    public void setInfo(com.selsavia.xmlbeans.InfoDocumentBean.Info info);
    
    /**
     * Appends and returns a new empty "info" element.
     *
     * @generated
     */
    public com.selsavia.xmlbeans.InfoDocumentBean.Info addNewInfo();
    
    /**
     * An XML info element.
     * This is an element-only element.
     *
     * @generated
     */
    public interface Info extends org.apache.xmlbeans.XmlObject
    {
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(Info.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").resolveHandle("info842delemtype");
        
        /**
         * Gets the "name" element
         *
         * @generated
         */
        public java.lang.String getName();
        
        /**
         * Gets (as xml) the "name" element
         *
         * @generated
         */
        public org.apache.xmlbeans.XmlString xgetName();
        
        /**
         * True if has "name" element
         *
         * @generated
         */
        public boolean isSetName();
        
        /**
         * Sets the "name" element
         *
         * @generated
         */
        public void setName(java.lang.String name);
        
        /**
         * Sets (as xml) the "name" element
         *
         * @generated
         */
        public void xsetName(org.apache.xmlbeans.XmlString name);
        
        /**
         * Unsets the "name" element
         *
         * @generated
         */
        public void unsetName();
        
        /**
         * Gets the "value" element
         *
         * @generated
         */
        public java.lang.String getValue();
        
        /**
         * Gets (as xml) the "value" element
         *
         * @generated
         */
        public org.apache.xmlbeans.XmlString xgetValue();
        
        /**
         * True if has "value" element
         *
         * @generated
         */
        public boolean isSetValue();
        
        /**
         * Sets the "value" element
         *
         * @generated
         */
        public void setValue(java.lang.String value);
        
        /**
         * Sets (as xml) the "value" element
         *
         * @generated
         */
        public void xsetValue(org.apache.xmlbeans.XmlString value);
        
        /**
         * Unsets the "value" element
         *
         * @generated
         */
        public void unsetValue();
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory
        {
            public static com.selsavia.xmlbeans.InfoDocumentBean.Info newInstance() {
              return (com.selsavia.xmlbeans.InfoDocumentBean.Info) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null ); }
            
            public static com.selsavia.xmlbeans.InfoDocumentBean.Info newInstance(org.apache.xmlbeans.XmlOptions options) {
              return (com.selsavia.xmlbeans.InfoDocumentBean.Info) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options ); }
            
            private Factory() { } // No instance of this class allowed
        }
    }
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static com.selsavia.xmlbeans.InfoDocumentBean newInstance() {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.selsavia.xmlbeans.InfoDocumentBean.type, null ); }
        
        public static com.selsavia.xmlbeans.InfoDocumentBean newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.selsavia.xmlbeans.InfoDocumentBean.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.selsavia.xmlbeans.InfoDocumentBean.type, null ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.selsavia.xmlbeans.InfoDocumentBean.type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.selsavia.xmlbeans.InfoDocumentBean.type, null ); }
        
        /** @param file the file from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.selsavia.xmlbeans.InfoDocumentBean.type, options ); }
        
        /** @param u the URL from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.selsavia.xmlbeans.InfoDocumentBean.type, null ); }
        
        /** @param u the URL from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.selsavia.xmlbeans.InfoDocumentBean.type, options ); }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.selsavia.xmlbeans.InfoDocumentBean.type, null ); }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.selsavia.xmlbeans.InfoDocumentBean.type, options ); }
        
        /** @param r the Reader from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.selsavia.xmlbeans.InfoDocumentBean.type, null ); }
        
        /** @param r the Reader from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.selsavia.xmlbeans.InfoDocumentBean.type, options ); }
        
        /** @param sr the XMLStreamReader from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.selsavia.xmlbeans.InfoDocumentBean.type, null ); }
        
        /** @param sr the XMLStreamReader from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.selsavia.xmlbeans.InfoDocumentBean.type, options ); }
        
        /** @param node the Node from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.selsavia.xmlbeans.InfoDocumentBean.type, null ); }
        
        /** @param node the Node from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.selsavia.xmlbeans.InfoDocumentBean.type, options ); }
        
        /** @param xis the XMLInputStream from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.selsavia.xmlbeans.InfoDocumentBean.type, null ); }
        
        /** @param xis the XMLInputStream from which to load an xml document */
        public static com.selsavia.xmlbeans.InfoDocumentBean parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.selsavia.xmlbeans.InfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.selsavia.xmlbeans.InfoDocumentBean.type, options ); }
        
        /** @param xis the XMLInputStream to wrap with validation */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.selsavia.xmlbeans.InfoDocumentBean.type, null ); }
        
        /** @param xis the XMLInputStream to wrap with validation */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.selsavia.xmlbeans.InfoDocumentBean.type, options ); }
        
        private Factory() { } // No instance of this class allowed
    }
}
