package com.selsavia.xmlbeans;

/**
 * An XML document containing one ViewTimes element.
 *
 * This is a complex type.
 */
public interface ViewTimesDocumentBean extends org.apache.xmlbeans.XmlObject
{
    /**
     * Resolved once, when the interface is initialized. The schema type system is looked up
     * through the class loader that defined this interface, so the schema resources must be
     * reachable from that loader. The Class is cached in ClassLiterals; two threads racing here
     * only repeat the same lookup and store the same Class.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(ClassLiterals.viewTimesDocumentBeanClass == null ? (ClassLiterals.viewTimesDocumentBeanClass = ClassLiterals.loadClass("com.selsavia.xmlbeans.ViewTimesDocumentBean")).getClassLoader() : ClassLiterals.viewTimesDocumentBeanClass.getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").resolveHandle("viewtimes4b28doctype");
    
    /**
     * Gets the "ViewTimes" element
     */
    ViewTimesDocumentBean.ViewTimes getViewTimes();
    
    /**
     * Sets the "ViewTimes" element
     */
    void setViewTimes(ViewTimesDocumentBean.ViewTimes viewTimes);
    
    /**
     * Appends and returns a new empty "ViewTimes" element
     */
    ViewTimesDocumentBean.ViewTimes addNewViewTimes();
    
    /**
     * An XML ViewTimes element.
     *
     * This is a complex type.
     */
    public interface ViewTimes extends org.apache.xmlbeans.XmlObject
    {
        /**
         * Uses the same type system as the document type, but the handle names the ViewTimes
         * element's own type. The '$' binary name is required because Class.forName does not
         * accept the dotted form of a nested class.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
                org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(ClassLiterals.viewTimesClass == null ? (ClassLiterals.viewTimesClass = ClassLiterals.loadClass("com.selsavia.xmlbeans.ViewTimesDocumentBean$ViewTimes")).getClassLoader() : ClassLiterals.viewTimesClass.getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").resolveHandle("viewtimes61a5elemtype");
        
        /**
         * Gets the "OrderTime" element
         */
        long getOrderTime();
        
        /**
         * Gets (as xml) the "OrderTime" element
         */
        org.apache.xmlbeans.XmlLong xgetOrderTime();
        
        /**
         * True if has "OrderTime" element
         */
        boolean isSetOrderTime();
        
        /**
         * Sets the "OrderTime" element
         */
        void setOrderTime(long orderTime);
        
        /**
         * Sets (as xml) the "OrderTime" element
         */
        void xsetOrderTime(org.apache.xmlbeans.XmlLong orderTime);
        
        /**
         * Unsets the "OrderTime" element
         */
        void unsetOrderTime();
        
        /**
         * Gets the "PayTime" element
         */
        long getPayTime();
        
        /**
         * Gets (as xml) the "PayTime" element
         */
        org.apache.xmlbeans.XmlLong xgetPayTime();
        
        /**
         * True if has "PayTime" element
         */
        boolean isSetPayTime();
        
        /**
         * Sets the "PayTime" element
         */
        void setPayTime(long payTime);
        
        /**
         * Sets (as xml) the "PayTime" element
         */
        void xsetPayTime(org.apache.xmlbeans.XmlLong payTime);
        
        /**
         * Unsets the "PayTime" element
         */
        void unsetPayTime();
        
        /**
         * Gets the "HeldStartTime" element
         */
        long getHeldStartTime();
        
        /**
         * Gets (as xml) the "HeldStartTime" element
         */
        org.apache.xmlbeans.XmlLong xgetHeldStartTime();
        
        /**
         * True if has "HeldStartTime" element
         */
        boolean isSetHeldStartTime();
        
        /**
         * Sets the "HeldStartTime" element
         */
        void setHeldStartTime(long heldStartTime);
        
        /**
         * Sets (as xml) the "HeldStartTime" element
         */
        void xsetHeldStartTime(org.apache.xmlbeans.XmlLong heldStartTime);
        
        /**
         * Unsets the "HeldStartTime" element
         */
        void unsetHeldStartTime();
        
        /**
         * Gets the "HeldTime" element
         */
        long getHeldTime();
        
        /**
         * Gets (as xml) the "HeldTime" element
         */
        org.apache.xmlbeans.XmlLong xgetHeldTime();
        
        /**
         * True if has "HeldTime" element
         */
        boolean isSetHeldTime();
        
        /**
         * Sets the "HeldTime" element
         */
        void setHeldTime(long heldTime);
        
        /**
         * Sets (as xml) the "HeldTime" element
         */
        void xsetHeldTime(org.apache.xmlbeans.XmlLong heldTime);
        
        /**
         * Unsets the "HeldTime" element
         */
        void unsetHeldTime();
        
        /**
         * Gets the "TimesInHeld" element
         */
        int getTimesInHeld();
        
        /**
         * Gets (as xml) the "TimesInHeld" element
         */
        org.apache.xmlbeans.XmlInt xgetTimesInHeld();
        
        /**
         * True if has "TimesInHeld" element
         */
        boolean isSetTimesInHeld();
        
        /**
         * Sets the "TimesInHeld" element
         */
        void setTimesInHeld(int timesInHeld);
        
        /**
         * Sets (as xml) the "TimesInHeld" element
         */
        void xsetTimesInHeld(org.apache.xmlbeans.XmlInt timesInHeld);
        
        /**
         * Unsets the "TimesInHeld" element
         */
        void unsetTimesInHeld();
        
        /**
         * Gets the "HeldTcComputed" element
         */
        boolean getHeldTcComputed();
        
        /**
         * Gets (as xml) the "HeldTcComputed" element
         */
        org.apache.xmlbeans.XmlBoolean xgetHeldTcComputed();
        
        /**
         * True if has "HeldTcComputed" element
         */
        boolean isSetHeldTcComputed();
        
        /**
         * Sets the "HeldTcComputed" element
         */
        void setHeldTcComputed(boolean heldTcComputed);
        
        /**
         * Sets (as xml) the "HeldTcComputed" element
         */
        void xsetHeldTcComputed(org.apache.xmlbeans.XmlBoolean heldTcComputed);
        
        /**
         * Unsets the "HeldTcComputed" element
         */
        void unsetHeldTcComputed();
        
        /**
         * Gets the "TotalTime" element
         */
        long getTotalTime();
        
        /**
         * Gets (as xml) the "TotalTime" element
         */
        org.apache.xmlbeans.XmlLong xgetTotalTime();
        
        /**
         * True if has "TotalTime" element
         */
        boolean isSetTotalTime();
        
        /**
         * Sets the "TotalTime" element
         */
        void setTotalTime(long totalTime);
        
        /**
         * Sets (as xml) the "TotalTime" element
         */
        void xsetTotalTime(org.apache.xmlbeans.XmlLong totalTime);
        
        /**
         * Unsets the "TotalTime" element
         */
        void unsetTotalTime();
        
        /**
         * Gets the "UndoStartTime" element
         */
        long getUndoStartTime();
        
        /**
         * Gets (as xml) the "UndoStartTime" element
         */
        org.apache.xmlbeans.XmlLong xgetUndoStartTime();
        
        /**
         * True if has "UndoStartTime" element
         */
        boolean isSetUndoStartTime();
        
        /**
         * Sets the "UndoStartTime" element
         */
        void setUndoStartTime(long undoStartTime);
        
        /**
         * Sets (as xml) the "UndoStartTime" element
         */
        void xsetUndoStartTime(org.apache.xmlbeans.XmlLong undoStartTime);
        
        /**
         * Unsets the "UndoStartTime" element
         */
        void unsetUndoStartTime();
        
        /**
         * Gets the "UndoTime" element
         */
        long getUndoTime();
        
        /**
         * Gets (as xml) the "UndoTime" element
         */
        org.apache.xmlbeans.XmlLong xgetUndoTime();
        
        /**
         * True if has "UndoTime" element
         */
        boolean isSetUndoTime();
        
        /**
         * Sets the "UndoTime" element
         */
        void setUndoTime(long undoTime);
        
        /**
         * Sets (as xml) the "UndoTime" element
         */
        void xsetUndoTime(org.apache.xmlbeans.XmlLong undoTime);
        
        /**
         * Unsets the "UndoTime" element
         */
        void unsetUndoTime();
        
        /**
         * Gets the "StoreTime" element
         */
        long getStoreTime();
        
        /**
         * Gets (as xml) the "StoreTime" element
         */
        org.apache.xmlbeans.XmlLong xgetStoreTime();
        
        /**
         * True if has "StoreTime" element
         */
        boolean isSetStoreTime();
        
        /**
         * Sets the "StoreTime" element
         */
        void setStoreTime(long storeTime);
        
        /**
         * Sets (as xml) the "StoreTime" element
         */
        void xsetStoreTime(org.apache.xmlbeans.XmlLong storeTime);
        
        /**
         * Unsets the "StoreTime" element
         */
        void unsetStoreTime();
        
        /**
         * Gets the "CloseDrawerTime" element
         */
        long getCloseDrawerTime();
        
        /**
         * Gets (as xml) the "CloseDrawerTime" element
         */
        org.apache.xmlbeans.XmlLong xgetCloseDrawerTime();
        
        /**
         * True if has "CloseDrawerTime" element
         */
        boolean isSetCloseDrawerTime();
        
        /**
         * Sets the "CloseDrawerTime" element
         */
        void setCloseDrawerTime(long closeDrawerTime);
        
        /**
         * Sets (as xml) the "CloseDrawerTime" element
         */
        void xsetCloseDrawerTime(org.apache.xmlbeans.XmlLong closeDrawerTime);
        
        /**
         * Unsets the "CloseDrawerTime" element
         */
        void unsetCloseDrawerTime();
        
        /**
         * Gets the "RecallTime" element
         */
        long getRecallTime();
        
        /**
         * Gets (as xml) the "RecallTime" element
         */
        org.apache.xmlbeans.XmlLong xgetRecallTime();
        
        /**
         * True if has "RecallTime" element
         */
        boolean isSetRecallTime();
        
        /**
         * Sets the "RecallTime" element
         */
        void setRecallTime(long recallTime);
        
        /**
         * Sets (as xml) the "RecallTime" element
         */
        void xsetRecallTime(org.apache.xmlbeans.XmlLong recallTime);
        
        /**
         * Unsets the "RecallTime" element
         */
        void unsetRecallTime();
        
        /**
         * Gets the "ServeTime" element
         */
        long getServeTime();
        
        /**
         * Gets (as xml) the "ServeTime" element
         */
        org.apache.xmlbeans.XmlLong xgetServeTime();
        
        /**
         * True if has "ServeTime" element
         */
        boolean isSetServeTime();
        
        /**
         * Sets the "ServeTime" element
         */
        void setServeTime(long serveTime);
        
        /**
         * Sets (as xml) the "ServeTime" element
         */
        void xsetServeTime(org.apache.xmlbeans.XmlLong serveTime);
        
        /**
         * Unsets the "ServeTime" element
         */
        void unsetServeTime();
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory
        {
            /**
             * Builds a standalone ViewTimes element of this type that is not attached to any
             * document.
             */
            public static ViewTimesDocumentBean.ViewTimes newInstance() {
              // Passing null options selects the library defaults. The cast holds because the
              // instance is created for ViewTimes.type itself.
              return (ViewTimesDocumentBean.ViewTimes) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( ViewTimesDocumentBean.ViewTimes.type, null );
            }
            
            /**
             * Same as newInstance(), with the given XmlOptions applied to the new instance.
             */
            public static ViewTimesDocumentBean.ViewTimes newInstance(org.apache.xmlbeans.XmlOptions options) {
              return (ViewTimesDocumentBean.ViewTimes) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( ViewTimesDocumentBean.ViewTimes.type, options );
            }
            
            private Factory() { } // No instance of this class allowed
        }
    }
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        /**
         * Creates an empty document that has no ViewTimes element yet; call addNewViewTimes or
         * setViewTimes to fill it.
         */
        public static ViewTimesDocumentBean newInstance() {
          // Every overload without an options argument passes null here, which means default
          // settings.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( ViewTimesDocumentBean.type, null );
        }
        
        /**
         * Same as newInstance(), with the given XmlOptions applied to the new document.
         */
        public static ViewTimesDocumentBean newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( ViewTimesDocumentBean.type, options );
        }
        
        /**
         * Parses the XML text constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // The string holds the XML text itself, not a file name or URL. Parsing checks that the
          // root element is ViewTimes but does not run full schema validation; call validate() on
          // the result for that.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, ViewTimesDocumentBean.type, null );
        }
                
        /**
         * Parses the XML text at URL constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @throws IOException if the URL cannot be opened for reading
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(java.net.URL url) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The URL is opened and read here. A failure to open or read it comes back as
          // IOException, and malformed content comes back as XmlException.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( url, ViewTimesDocumentBean.type, null );
        }
        
        /**
         * Parses the XML text constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // Same rules as parse(String); the options only change how the text is loaded.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, ViewTimesDocumentBean.type, options );
        }
                
        /**
         * Parses the XML text at URL constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @throws IOException if the URL cannot be opened for reading
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(java.net.URL url, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Same rules as parse(URL), with the given options applied while loading.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( url, ViewTimesDocumentBean.type, options );
        }
        
        /**
         * Parses the XML file constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @throws IOException if the file cannot be opened for reading
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The whole file is read into a new store. A missing or unreadable file raises
          // IOException before any XML is checked.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, ViewTimesDocumentBean.type, null );
        }
                
        /**
         * Parses the XML file constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @throws IOException if the file cannot be opened for reading
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Same rules as parse(File), with the given options applied while loading.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, ViewTimesDocumentBean.type, options );
        }
                
        /**
         * Parses the XML text from the reader constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @throws IOException if the reader cannot be read
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The reader supplies characters that are already decoded, so an encoding named in the
          // XML declaration is not used to decode them.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, ViewTimesDocumentBean.type, null );
        }
                
        /**
         * Parses the XML text from the reader constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @throws IOException if the reader cannot be read
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Same rules as parse(Reader), with the given options applied while loading.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, ViewTimesDocumentBean.type, options );
        }
                
        /**
         * Parses the XML text from the stream constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @throws IOException if the stream cannot be read
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(java.io.InputStream s) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // The stream supplies raw bytes. Their encoding is taken from the byte order mark or the
          // XML declaration, as XML requires.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( s, ViewTimesDocumentBean.type, null );
        }
                
        /**
         * Parses the XML text from the stream constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @throws IOException if the stream cannot be read
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(java.io.InputStream s, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Same rules as parse(InputStream), with the given options applied while loading.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( s, ViewTimesDocumentBean.type, options );
        }
                
        /**
         * Parses the XML stream constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(javax.xml.stream.XMLStreamReader xsr) throws org.apache.xmlbeans.XmlException {
          // Takes a StAX reader from javax.xml.stream. This is a different type from the
          // XMLInputStream accepted by the overloads further down.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xsr, ViewTimesDocumentBean.type, null );
        }
        
        /**
         * Parses the XML stream constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(javax.xml.stream.XMLStreamReader xsr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // Same rules as parse(XMLStreamReader), with the given options applied while loading.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xsr, ViewTimesDocumentBean.type, options );
        }
                
        /**
         * Parses the DOM node constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          // Reads an existing DOM node into a ViewTimesDocumentBean. The root element found there
          // must still be ViewTimes.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, ViewTimesDocumentBean.type, null );
        }
                
        /**
         * Parses the DOM node constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          // Same rules as parse(Node), with the given options applied while loading.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, ViewTimesDocumentBean.type, options );
        }
                
        /**
         * Parses the XML stream constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @throws XMLStreamException if there is an XML stream error while reading
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // XMLInputStream is the library's own stream type from org.apache.xmlbeans.xml.stream,
          // not StAX. Read errors surface as its XMLStreamException rather than as IOException.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, ViewTimesDocumentBean.type, null );
        }
                
        /**
         * Parses the XML stream constructing a ViewTimesDocumentBean.
         * @throws XmlException if it contains invalid XML
         * @throws XMLStreamException if there is an XML stream error while reading
         * @return A ViewTimesDocumentBean
         */
        public static ViewTimesDocumentBean parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          // Same rules as parse(XMLInputStream), with the given options applied while loading.
          return (ViewTimesDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, ViewTimesDocumentBean.type, options );
        }

        /**
         * Returns a wrapper that checks events against the ViewTimes document type as they are
         * pulled from xis. Nothing is checked until the caller reads from the wrapper.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, ViewTimesDocumentBean.type, null );
        }
        
        /**
         * Same as the overload above, with the given options applied to the validation.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, ViewTimesDocumentBean.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
