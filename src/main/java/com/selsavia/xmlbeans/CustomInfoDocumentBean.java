package com.selsavia.xmlbeans;

/**
 * An XML document.
 * This is a document type whose content is based on a global element
 * and this schema type is elements-only
 * <p>This interface provides methods for document access and manipulation.</p>
 *
 * @generated
 */
public interface CustomInfoDocumentBean extends org.apache.xmlbeans.XmlObject
{
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(CustomInfoDocumentBean.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").resolveHandle("custominfoa518doctype");
    
    /**
     * Gets the custom info element.
     * This is an element-only element.
     *
     * @generated
     */
    public com.selsavia.xmlbeans.CustomInfoDocumentBean.CustomInfo getCustomInfo();
    
    /**
     * Sets the custom info element.
     *
     * @generated
     */
    public void setCustomInfo(com.selsavia.xmlbeans.CustomInfoDocumentBean.CustomInfo customInfo);
    
    /**
     * Appends and returns a new empty custom info element.
     *
     * @generated
     */
    public com.selsavia.xmlbeans.CustomInfoDocumentBean.CustomInfo addNewCustomInfo();
    
    /**
     * An XML custom info element.
     * This is an element-only element.
     *
     * @generated
     */
    public interface CustomInfo extends org.apache.xmlbeans.XmlObject
    {
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(CustomInfo.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").resolveHandle("custominfo4a8delemtype");
        
        /**
         * Gets array of all "info" elements
         *
         * @generated
         */
        public com.selsavia.xmlbeans.InfoDocumentBean.Info[] getInfoArray();
        
        /**
         * Gets ith "info" element
         *
         * @generated
         */
        public com.selsavia.xmlbeans.InfoDocumentBean.Info getInfoArray(int i)
;
        
        /**
         * Returns number of "info" element
         *
         * @generated
         */
        public int sizeOfInfoArray();
        
        /**
         * Sets array of all "info" element
         *
         * @generated
         */
        public void setInfoArray(com.selsavia.xmlbeans.InfoDocumentBean.Info[] infoArray);
        
        /**
         * Sets ith "info" element
         *
         * @generated
         */
        public void setInfoArray(int i, com.selsavia.xmlbeans.InfoDocumentBean.Info info);
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "info" element
         *
         * @generated
         */
        public com.selsavia.xmlbeans.InfoDocumentBean.Info insertNewInfo(int i)
;
        
        /**
         * Appends and returns a new empty value (as xml) as the last "info" element
         *
         * @generated
         */
        public com.selsavia.xmlbeans.InfoDocumentBean.Info addNewInfo();
        
        /**
         * Removes the ith "info" element
         *
         * @generated
         */
        public void removeInfo(int i)
;
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory
        {
            public static com.selsavia.xmlbeans.CustomInfoDocumentBean.CustomInfo newInstance() {
              return (com.selsavia.xmlbeans.CustomInfoDocumentBean.CustomInfo) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, null ); }
            
            public static com.selsavia.xmlbeans.CustomInfoDocumentBean.CustomInfo newInstance(org.apache.xmlbeans.XmlOptions options) {
              return (com.selsavia.xmlbeans.CustomInfoDocumentBean.CustomInfo) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( type, options ); }
            
            private Factory() { } // No instance of this class allowed
        }
    }
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean newInstance() {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.selsavia.xmlbeans.CustomInfoDocumentBean.type, null ); }
        
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.selsavia.xmlbeans.CustomInfoDocumentBean.type, options ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, null ); }
        
        /** @param xmlAsString the string value to parse */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, options ); }
        
        /** @param file the file from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, null ); }
        
        /** @param file the file from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, options ); }
        
        /** @param u the URL from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, null ); }
        
        /** @param u the URL from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, options ); }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, null ); }
        
        /** @param is the InputStream from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, options ); }
        
        /** @param r the Reader from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, null ); }
        
        /** @param r the Reader from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, options ); }
        
        /** @param sr the XMLStreamReader from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, null ); }
        
        /** @param sr the XMLStreamReader from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, options ); }
        
        /** @param node the Node from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, null ); }
        
        /** @param node the Node from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, options ); }
        
        /** @param xis the XMLInputStream from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, null ); }
        
        /** @param xis the XMLInputStream from which to load an xml document */
        public static com.selsavia.xmlbeans.CustomInfoDocumentBean parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.selsavia.xmlbeans.CustomInfoDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, options ); }
        
        /** @param xis the XMLInputStream to wrap with validation */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, null ); }
        
        /** @param xis the XMLInputStream to wrap with validation */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.selsavia.xmlbeans.CustomInfoDocumentBean.type, options ); }
        
        private Factory() { } // No instance of this class allowed
    }
}
