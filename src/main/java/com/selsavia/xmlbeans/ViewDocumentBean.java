package com.selsavia.xmlbeans;

/**
 * A document containing one view.
 */
public interface ViewDocumentBean extends org.apache.xmlbeans.XmlObject
{
    /**
     * The value is resolved once, when this interface is first initialized. The lookup goes
     * through the schema type system found by this interface's own class loader, not the thread's.
     * Every Factory method below passes this value, so creating and parsing always target the
     * document type, whose one child is the "view" element. If the type system resources are not
     * reachable from that class loader, the lookup throws and the interface fails to initialize.
     * After that, every later use of type fails too.
     */
    public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
        org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(ViewDocumentBean.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").resolveHandle("viewd2bedoctype");
    
    /**
     * Gets the "view" element
     */
    com.selsavia.xmlbeans.ViewDocumentBean.View getView();
    
    /**
     * Sets the "view" element
     */
    void setView(com.selsavia.xmlbeans.ViewDocumentBean.View view);
    
    /**
     * Appends and returns a new empty "view" element
     */
    com.selsavia.xmlbeans.ViewDocumentBean.View addNewView();
    
    /**
     * An XML view.
     */
    public interface View extends org.apache.xmlbeans.XmlObject
    {
        /**
         * This comes from the same type system as the document type above, so a View and its
         * enclosing document share one schema. For the primitive getters such as getSaleType,
         * getMajor or getTandem, an absent element reads as 0 and an absent vmChildrenMultiplied
         * reads as false. Only the matching isSet... method can tell a missing element from a
         * stored zero or false. BigDecimal and String getters return null when their element is
         * absent.
         */
        public static final org.apache.xmlbeans.SchemaType type = (org.apache.xmlbeans.SchemaType)
            org.apache.xmlbeans.XmlBeans.typeSystemForClassLoader(View.class.getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").resolveHandle("view304delemtype");
        
        /**
         * Gets array of all "ItemView" elements
         */
        com.selsavia.xmlbeans.ItemViewDocumentBean.ItemView[] getItemViewArray();
        
        /**
         * Gets ith "ItemView" element
         */
        com.selsavia.xmlbeans.ItemViewDocumentBean.ItemView getItemViewArray(int i);
        
        /**
         * Returns number of "ItemView" element
         */
        int sizeOfItemViewArray();
        
        /**
         * Sets array of all "ItemView" element
         */
        void setItemViewArray(com.selsavia.xmlbeans.ItemViewDocumentBean.ItemView[] itemViewArray);
        
        /**
         * Sets ith "ItemView" element
         */
        void setItemViewArray(int i, com.selsavia.xmlbeans.ItemViewDocumentBean.ItemView itemView);
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "ItemView" element
         */
        com.selsavia.xmlbeans.ItemViewDocumentBean.ItemView insertNewItemView(int i);
        
        /**
         * Appends and returns a new empty value (as xml) as the last "ItemView" element
         */
        com.selsavia.xmlbeans.ItemViewDocumentBean.ItemView addNewItemView();
        
        /**
         * Removes the ith "ItemView" element
         */
        void removeItemView(int i);
        
        /**
         * Gets array of all "ItemTenderView" elements
         */
        com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView[] getItemTenderViewArray();
        
        /**
         * Gets ith "ItemTenderView" element
         */
        com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView getItemTenderViewArray(int i);
        
        /**
         * Returns number of "ItemTenderView" element
         */
        int sizeOfItemTenderViewArray();
        
        /**
         * Sets array of all "ItemTenderView" element
         */
        void setItemTenderViewArray(com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView[] itemTenderViewArray);
        
        /**
         * Sets ith "ItemTenderView" element
         */
        void setItemTenderViewArray(int i, com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView itemTenderView);
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "ItemTenderView" element
         */
        com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView insertNewItemTenderView(int i);
        
        /**
         * Appends and returns a new empty value (as xml) as the last "ItemTenderView" element
         */
        com.selsavia.xmlbeans.ItemTenderViewDocumentBean.ItemTenderView addNewItemTenderView();
        
        /**
         * Removes the ith "ItemTenderView" element
         */
        void removeItemTenderView(int i);
        
        /**
         * Gets the "ViewTimes" element
         */
        com.selsavia.xmlbeans.ViewTimesDocumentBean.ViewTimes getViewTimes();
        
        /**
         * True if has "ViewTimes" element
         */
        boolean isSetViewTimes();
        
        /**
         * Sets the "ViewTimes" element
         */
        void setViewTimes(com.selsavia.xmlbeans.ViewTimesDocumentBean.ViewTimes viewTimes);
        
        /**
         * Appends and returns a new empty "ViewTimes" element
         */
        com.selsavia.xmlbeans.ViewTimesDocumentBean.ViewTimes addNewViewTimes();
        
        /**
         * Unsets the "ViewTimes" element
         */
        void unsetViewTimes();
        
        /**
         * Gets the "CustomInfo" element
         */
        com.selsavia.xmlbeans.CustomInfoDocumentBean.CustomInfo getCustomInfo();
        
        /**
         * Sets the "CustomInfo" element
         */
        void setCustomInfo(com.selsavia.xmlbeans.CustomInfoDocumentBean.CustomInfo customInfo);
        
        /**
         * Appends and returns a new empty "CustomInfo" element
         */
        com.selsavia.xmlbeans.CustomInfoDocumentBean.CustomInfo addNewCustomInfo();
        
        /**
         * Gets the "totalAmount" element
         */
        java.math.BigDecimal getTotalAmount();
        
        /**
         * Gets (as xml) the "totalAmount" element
         */
        org.apache.xmlbeans.XmlDecimal xgetTotalAmount();
        
        /**
         * True if has "totalAmount" element
         */
        boolean isSetTotalAmount();
        
        /**
         * Sets the "totalAmount" element
         */
        void setTotalAmount(java.math.BigDecimal totalAmount);
        
        /**
         * Sets (as xml) the "totalAmount" element
         */
        void xsetTotalAmount(org.apache.xmlbeans.XmlDecimal totalAmount);
        
        /**
         * Unsets the "totalAmount" element
         */
        void unsetTotalAmount();
        
        /**
         * Gets the "totalTax" element
         */
        java.math.BigDecimal getTotalTax();
        
        /**
         * Gets (as xml) the "totalTax" element
         */
        org.apache.xmlbeans.XmlDecimal xgetTotalTax();
        
        /**
         * True if has "totalTax" element
         */
        boolean isSetTotalTax();
        
        /**
         * Sets the "totalTax" element
         */
        void setTotalTax(java.math.BigDecimal totalTax);
        
        /**
         * Sets (as xml) the "totalTax" element
         */
        void xsetTotalTax(org.apache.xmlbeans.XmlDecimal totalTax);
        
        /**
         * Unsets the "totalTax" element
         */
        void unsetTotalTax();
        
        /**
         * Gets the "transactionKind" element
         */
        int getTransactionKind();
        
        /**
         * Gets (as xml) the "transactionKind" element
         */
        org.apache.xmlbeans.XmlInt xgetTransactionKind();
        
        /**
         * True if has "transactionKind" element
         */
        boolean isSetTransactionKind();
        
        /**
         * Sets the "transactionKind" element
         */
        void setTransactionKind(int transactionKind);
        
        /**
         * Sets (as xml) the "transactionKind" element
         */
        void xsetTransactionKind(org.apache.xmlbeans.XmlInt transactionKind);
        
        /**
         * Unsets the "transactionKind" element
         */
        void unsetTransactionKind();
        
        /**
         * Gets the "saleType" element
         */
        int getSaleType();
        
        /**
         * Gets (as xml) the "saleType" element
         */
        org.apache.xmlbeans.XmlInt xgetSaleType();
        
        /**
         * True if has "saleType" element
         */
        boolean isSetSaleType();
        
        /**
         * Sets the "saleType" element
         */
        void setSaleType(int saleType);
        
        /**
         * Sets (as xml) the "saleType" element
         */
        void xsetSaleType(org.apache.xmlbeans.XmlInt saleType);
        
        /**
         * Unsets the "saleType" element
         */
        void unsetSaleType();
        
        /**
         * Gets the "saleStatus" element
         */
        int getSaleStatus();
        
        /**
         * Gets (as xml) the "saleStatus" element
         */
        org.apache.xmlbeans.XmlInt xgetSaleStatus();
        
        /**
         * True if has "saleStatus" element
         */
        boolean isSetSaleStatus();
        
        /**
         * Sets the "saleStatus" element
         */
        void setSaleStatus(int saleStatus);
        
        /**
         * Sets (as xml) the "saleStatus" element
         */
        void xsetSaleStatus(org.apache.xmlbeans.XmlInt saleStatus);
        
        /**
         * Unsets the "saleStatus" element
         */
        void unsetSaleStatus();
        
        /**
         * Gets the "trackSaleStatus" element
         */
        int getTrackSaleStatus();
        
        /**
         * Gets (as xml) the "trackSaleStatus" element
         */
        org.apache.xmlbeans.XmlInt xgetTrackSaleStatus();
        
        /**
         * True if has "trackSaleStatus" element
         */
        boolean isSetTrackSaleStatus();
        
        /**
         * Sets the "trackSaleStatus" element
         */
        void setTrackSaleStatus(int trackSaleStatus);
        
        /**
         * Sets (as xml) the "trackSaleStatus" element
         */
        void xsetTrackSaleStatus(org.apache.xmlbeans.XmlInt trackSaleStatus);
        
        /**
         * Unsets the "trackSaleStatus" element
         */
        void unsetTrackSaleStatus();
        
        /**
         * Gets the "prodStatus" element
         */
        int getProdStatus();
        
        /**
         * Gets (as xml) the "prodStatus" element
         */
        org.apache.xmlbeans.XmlInt xgetProdStatus();
        
        /**
         * True if has "prodStatus" element
         */
        boolean isSetProdStatus();
        
        /**
         * Sets the "prodStatus" element
         */
        void setProdStatus(int prodStatus);
        
        /**
         * Sets (as xml) the "prodStatus" element
         */
        void xsetProdStatus(org.apache.xmlbeans.XmlInt prodStatus);
        
        /**
         * Unsets the "prodStatus" element
         */
        void unsetProdStatus();
        
        /**
         * Gets the "networkStatus" element
         */
        int getNetworkStatus();
        
        /**
         * Gets (as xml) the "networkStatus" element
         */
        org.apache.xmlbeans.XmlInt xgetNetworkStatus();
        
        /**
         * True if has "networkStatus" element
         */
        boolean isSetNetworkStatus();
        
        /**
         * Sets the "networkStatus" element
         */
        void setNetworkStatus(int networkStatus);
        
        /**
         * Sets (as xml) the "networkStatus" element
         */
        void xsetNetworkStatus(org.apache.xmlbeans.XmlInt networkStatus);
        
        /**
         * Unsets the "networkStatus" element
         */
        void unsetNetworkStatus();
        
        /**
         * Gets the "orderKey" element
         */
        java.lang.String getOrderKey();
        
        /**
         * Gets (as xml) the "orderKey" element
         */
        org.apache.xmlbeans.XmlString xgetOrderKey();
        
        /**
         * True if has "orderKey" element
         */
        boolean isSetOrderKey();
        
        /**
         * Sets the "orderKey" element
         */
        void setOrderKey(java.lang.String orderKey);
        
        /**
         * Sets (as xml) the "orderKey" element
         */
        void xsetOrderKey(org.apache.xmlbeans.XmlString orderKey);
        
        /**
         * Unsets the "orderKey" element
         */
        void unsetOrderKey();
        
        /**
         * Gets the "major" element
         */
        int getMajor();
        
        /**
         * Gets (as xml) the "major" element
         */
        org.apache.xmlbeans.XmlInt xgetMajor();
        
        /**
         * True if has "major" element
         */
        boolean isSetMajor();
        
        /**
         * Sets the "major" element
         */
        void setMajor(int major);
        
        /**
         * Sets (as xml) the "major" element
         */
        void xsetMajor(org.apache.xmlbeans.XmlInt major);
        
        /**
         * Unsets the "major" element
         */
        void unsetMajor();
        
        /**
         * Gets the "minor" element
         */
        int getMinor();
        
        /**
         * Gets (as xml) the "minor" element
         */
        org.apache.xmlbeans.XmlInt xgetMinor();
        
        /**
         * True if has "minor" element
         */
        boolean isSetMinor();
        
        /**
         * Sets the "minor" element
         */
        void setMinor(int minor);
        
        /**
         * Sets (as xml) the "minor" element
         */
        void xsetMinor(org.apache.xmlbeans.XmlInt minor);
        
        /**
         * Unsets the "minor" element
         */
        void unsetMinor();
        
        /**
         * Gets the "tandem" element
         */
        long getTandem();
        
        /**
         * Gets (as xml) the "tandem" element
         */
        org.apache.xmlbeans.XmlLong xgetTandem();
        
        /**
         * True if has "tandem" element
         */
        boolean isSetTandem();
        
        /**
         * Sets the "tandem" element
         */
        void setTandem(long tandem);
        
        /**
         * Sets (as xml) the "tandem" element
         */
        void xsetTandem(org.apache.xmlbeans.XmlLong tandem);
        
        /**
         * Unsets the "tandem" element
         */
        void unsetTandem();
        
        /**
         * Gets the "pod" element
         */
        int getPod();
        
        /**
         * Gets (as xml) the "pod" element
         */
        org.apache.xmlbeans.XmlInt xgetPod();
        
        /**
         * True if has "pod" element
         */
        boolean isSetPod();
        
        /**
         * Sets the "pod" element
         */
        void setPod(int pod);
        
        /**
         * Sets (as xml) the "pod" element
         */
        void xsetPod(org.apache.xmlbeans.XmlInt pod);
        
        /**
         * Unsets the "pod" element
         */
        void unsetPod();
        
        /**
         * Gets the "operatorId" element
         */
        java.lang.String getOperatorId();
        
        /**
         * Gets (as xml) the "operatorId" element
         */
        org.apache.xmlbeans.XmlString xgetOperatorId();
        
        /**
         * True if has "operatorId" element
         */
        boolean isSetOperatorId();
        
        /**
         * Sets the "operatorId" element
         */
        void setOperatorId(java.lang.String operatorId);
        
        /**
         * Sets (as xml) the "operatorId" element
         */
        void xsetOperatorId(org.apache.xmlbeans.XmlString operatorId);
        
        /**
         * Unsets the "operatorId" element
         */
        void unsetOperatorId();
        
        /**
         * Gets the "operatorName" element
         */
        java.lang.String getOperatorName();
        
        /**
         * Gets (as xml) the "operatorName" element
         */
        org.apache.xmlbeans.XmlString xgetOperatorName();
        
        /**
         * True if has "operatorName" element
         */
        boolean isSetOperatorName();
        
        /**
         * Sets the "operatorName" element
         */
        void setOperatorName(java.lang.String operatorName);
        
        /**
         * Sets (as xml) the "operatorName" element
         */
        void xsetOperatorName(org.apache.xmlbeans.XmlString operatorName);
        
        /**
         * Unsets the "operatorName" element
         */
        void unsetOperatorName();
        
        /**
         * Gets the "saleDate" element
         */
        int getSaleDate();
        
        /**
         * Gets (as xml) the "saleDate" element
         */
        org.apache.xmlbeans.XmlInt xgetSaleDate();
        
        /**
         * True if has "saleDate" element
         */
        boolean isSetSaleDate();
        
        /**
         * Sets the "saleDate" element
         */
        void setSaleDate(int saleDate);
        
        /**
         * Sets (as xml) the "saleDate" element
         */
        void xsetSaleDate(org.apache.xmlbeans.XmlInt saleDate);
        
        /**
         * Unsets the "saleDate" element
         */
        void unsetSaleDate();
        
        /**
         * Gets the "saleTime" element
         */
        int getSaleTime();
        
        /**
         * Gets (as xml) the "saleTime" element
         */
        org.apache.xmlbeans.XmlInt xgetSaleTime();
        
        /**
         * True if has "saleTime" element
         */
        boolean isSetSaleTime();
        
        /**
         * Sets the "saleTime" element
         */
        void setSaleTime(int saleTime);
        
        /**
         * Sets (as xml) the "saleTime" element
         */
        void xsetSaleTime(org.apache.xmlbeans.XmlInt saleTime);
        
        /**
         * Unsets the "saleTime" element
         */
        void unsetSaleTime();
        
        /**
         * Gets the "productionSide" element
         */
        java.lang.String getProductionSide();
        
        /**
         * Gets (as xml) the "productionSide" element
         */
        org.apache.xmlbeans.XmlString xgetProductionSide();
        
        /**
         * True if has "productionSide" element
         */
        boolean isSetProductionSide();
        
        /**
         * Sets the "productionSide" element
         */
        void setProductionSide(java.lang.String productionSide);
        
        /**
         * Sets (as xml) the "productionSide" element
         */
        void xsetProductionSide(org.apache.xmlbeans.XmlString productionSide);
        
        /**
         * Unsets the "productionSide" element
         */
        void unsetProductionSide();
        
        /**
         * Gets the "Header" element
         */
        java.lang.String getHeader();
        
        /**
         * Gets (as xml) the "Header" element
         */
        org.apache.xmlbeans.XmlString xgetHeader();
        
        /**
         * True if has "Header" element
         */
        boolean isSetHeader();
        
        /**
         * Sets the "Header" element
         */
        void setHeader(java.lang.String header);
        
        /**
         * Sets (as xml) the "Header" element
         */
        void xsetHeader(org.apache.xmlbeans.XmlString header);
        
        /**
         * Unsets the "Header" element
         */
        void unsetHeader();
        
        /**
         * Gets the "isWaiting" element
         */
        int getIsWaiting();
        
        /**
         * Gets (as xml) the "isWaiting" element
         */
        org.apache.xmlbeans.XmlInt xgetIsWaiting();
        
        /**
         * True if has "isWaiting" element
         */
        boolean isSetIsWaiting();
        
        /**
         * Sets the "isWaiting" element
         */
        void setIsWaiting(int isWaiting);
        
        /**
         * Sets (as xml) the "isWaiting" element
         */
        void xsetIsWaiting(org.apache.xmlbeans.XmlInt isWaiting);
        
        /**
         * Unsets the "isWaiting" element
         */
        void unsetIsWaiting();
        
        /**
         * Gets the "forceKVSDisplay" element
         */
        int getForceKVSDisplay();
        
        /**
         * Gets (as xml) the "forceKVSDisplay" element
         */
        org.apache.xmlbeans.XmlInt xgetForceKVSDisplay();
        
        /**
         * True if has "forceKVSDisplay" element
         */
        boolean isSetForceKVSDisplay();
        
        /**
         * Sets the "forceKVSDisplay" element
         */
        void setForceKVSDisplay(int forceKVSDisplay);
        
        /**
         * Sets (as xml) the "forceKVSDisplay" element
         */
        void xsetForceKVSDisplay(org.apache.xmlbeans.XmlInt forceKVSDisplay);
        
        /**
         * Unsets the "forceKVSDisplay" element
         */
        void unsetForceKVSDisplay();
        
        /**
         * Gets the "vmChildrenMultiplied" element
         */
        boolean getVmChildrenMultiplied();
        
        /**
         * Gets (as xml) the "vmChildrenMultiplied" element
         */
        org.apache.xmlbeans.XmlBoolean xgetVmChildrenMultiplied();
        
        /**
         * True if has "vmChildrenMultiplied" element
         */
        boolean isSetVmChildrenMultiplied();
        
        /**
         * Sets the "vmChildrenMultiplied" element
         */
        void setVmChildrenMultiplied(boolean vmChildrenMultiplied);
        
        /**
         * Sets (as xml) the "vmChildrenMultiplied" element
         */
        void xsetVmChildrenMultiplied(org.apache.xmlbeans.XmlBoolean vmChildrenMultiplied);
        
        /**
         * Unsets the "vmChildrenMultiplied" element
         */
        void unsetVmChildrenMultiplied();
        
        /**
         * Gets the "discountAmount" element
         */
        java.math.BigDecimal getDiscountAmount();
        
        /**
         * Gets (as xml) the "discountAmount" element
         */
        org.apache.xmlbeans.XmlDecimal xgetDiscountAmount();
        
        /**
         * True if has "discountAmount" element
         */
        boolean isSetDiscountAmount();
        
        /**
         * Sets the "discountAmount" element
         */
        void setDiscountAmount(java.math.BigDecimal discountAmount);
        
        /**
         * Sets (as xml) the "discountAmount" element
         */
        void xsetDiscountAmount(org.apache.xmlbeans.XmlDecimal discountAmount);
        
        /**
         * Unsets the "discountAmount" element
         */
        void unsetDiscountAmount();
        
        /**
         * Gets the "discountId" element
         */
        int getDiscountId();
        
        /**
         * Gets (as xml) the "discountId" element
         */
        org.apache.xmlbeans.XmlInt xgetDiscountId();
        
        /**
         * True if has "discountId" element
         */
        boolean isSetDiscountId();
        
        /**
         * Sets the "discountId" element
         */
        void setDiscountId(int discountId);
        
        /**
         * Sets (as xml) the "discountId" element
         */
        void xsetDiscountId(org.apache.xmlbeans.XmlInt discountId);
        
        /**
         * Unsets the "discountId" element
         */
        void unsetDiscountId();
        
        /**
         * Gets the "redsQtyBT" element
         */
        int getRedsQtyBT();
        
        /**
         * Gets (as xml) the "redsQtyBT" element
         */
        org.apache.xmlbeans.XmlInt xgetRedsQtyBT();
        
        /**
         * True if has "redsQtyBT" element
         */
        boolean isSetRedsQtyBT();
        
        /**
         * Sets the "redsQtyBT" element
         */
        void setRedsQtyBT(int redsQtyBT);
        
        /**
         * Sets (as xml) the "redsQtyBT" element
         */
        void xsetRedsQtyBT(org.apache.xmlbeans.XmlInt redsQtyBT);
        
        /**
         * Unsets the "redsQtyBT" element
         */
        void unsetRedsQtyBT();
        
        /**
         * Gets the "redsAmtBT" element
         */
        java.math.BigDecimal getRedsAmtBT();
        
        /**
         * Gets (as xml) the "redsAmtBT" element
         */
        org.apache.xmlbeans.XmlDecimal xgetRedsAmtBT();
        
        /**
         * True if has "redsAmtBT" element
         */
        boolean isSetRedsAmtBT();
        
        /**
         * Sets the "redsAmtBT" element
         */
        void setRedsAmtBT(java.math.BigDecimal redsAmtBT);
        
        /**
         * Sets (as xml) the "redsAmtBT" element
         */
        void xsetRedsAmtBT(org.apache.xmlbeans.XmlDecimal redsAmtBT);
        
        /**
         * Unsets the "redsAmtBT" element
         */
        void unsetRedsAmtBT();
        
        /**
         * Gets the "redsTaxBT" element
         */
        java.math.BigDecimal getRedsTaxBT();
        
        /**
         * Gets (as xml) the "redsTaxBT" element
         */
        org.apache.xmlbeans.XmlDecimal xgetRedsTaxBT();
        
        /**
         * True if has "redsTaxBT" element
         */
        boolean isSetRedsTaxBT();
        
        /**
         * Sets the "redsTaxBT" element
         */
        void setRedsTaxBT(java.math.BigDecimal redsTaxBT);
        
        /**
         * Sets (as xml) the "redsTaxBT" element
         */
        void xsetRedsTaxBT(org.apache.xmlbeans.XmlDecimal redsTaxBT);
        
        /**
         * Unsets the "redsTaxBT" element
         */
        void unsetRedsTaxBT();
        
        /**
         * Gets the "redsQtyAT" element
         */
        int getRedsQtyAT();
        
        /**
         * Gets (as xml) the "redsQtyAT" element
         */
        org.apache.xmlbeans.XmlInt xgetRedsQtyAT();
        
        /**
         * True if has "redsQtyAT" element
         */
        boolean isSetRedsQtyAT();
        
        /**
         * Sets the "redsQtyAT" element
         */
        void setRedsQtyAT(int redsQtyAT);
        
        /**
         * Sets (as xml) the "redsQtyAT" element
         */
        void xsetRedsQtyAT(org.apache.xmlbeans.XmlInt redsQtyAT);
        
        /**
         * Unsets the "redsQtyAT" element
         */
        void unsetRedsQtyAT();
        
        /**
         * Gets the "redsAmtAT" element
         */
        java.math.BigDecimal getRedsAmtAT();
        
        /**
         * Gets (as xml) the "redsAmtAT" element
         */
        org.apache.xmlbeans.XmlDecimal xgetRedsAmtAT();
        
        /**
         * True if has "redsAmtAT" element
         */
        boolean isSetRedsAmtAT();
        
        /**
         * Sets the "redsAmtAT" element
         */
        void setRedsAmtAT(java.math.BigDecimal redsAmtAT);
        
        /**
         * Sets (as xml) the "redsAmtAT" element
         */
        void xsetRedsAmtAT(org.apache.xmlbeans.XmlDecimal redsAmtAT);
        
        /**
         * Unsets the "redsAmtAT" element
         */
        void unsetRedsAmtAT();
        
        /**
         * Gets the "redsTaxAT" element
         */
        java.math.BigDecimal getRedsTaxAT();
        
        /**
         * Gets (as xml) the "redsTaxAT" element
         */
        org.apache.xmlbeans.XmlDecimal xgetRedsTaxAT();
        
        /**
         * True if has "redsTaxAT" element
         */
        boolean isSetRedsTaxAT();
        
        /**
         * Sets the "redsTaxAT" element
         */
        void setRedsTaxAT(java.math.BigDecimal redsTaxAT);
        
        /**
         * Sets (as xml) the "redsTaxAT" element
         */
        void xsetRedsTaxAT(org.apache.xmlbeans.XmlDecimal redsTaxAT);
        
        /**
         * Unsets the "redsTaxAT" element
         */
        void unsetRedsTaxAT();
        
        /**
         * Gets the "redsTimesAT" element
         */
        int getRedsTimesAT();
        
        /**
         * Gets (as xml) the "redsTimesAT" element
         */
        org.apache.xmlbeans.XmlInt xgetRedsTimesAT();
        
        /**
         * True if has "redsTimesAT" element
         */
        boolean isSetRedsTimesAT();
        
        /**
         * Sets the "redsTimesAT" element
         */
        void setRedsTimesAT(int redsTimesAT);
        
        /**
         * Sets (as xml) the "redsTimesAT" element
         */
        void xsetRedsTimesAT(org.apache.xmlbeans.XmlInt redsTimesAT);
        
        /**
         * Unsets the "redsTimesAT" element
         */
        void unsetRedsTimesAT();
        
        /**
         * Gets the "foreignRedsAmtBT" element
         */
        java.math.BigDecimal getForeignRedsAmtBT();
        
        /**
         * Gets (as xml) the "foreignRedsAmtBT" element
         */
        org.apache.xmlbeans.XmlDecimal xgetForeignRedsAmtBT();
        
        /**
         * True if has "foreignRedsAmtBT" element
         */
        boolean isSetForeignRedsAmtBT();
        
        /**
         * Sets the "foreignRedsAmtBT" element
         */
        void setForeignRedsAmtBT(java.math.BigDecimal foreignRedsAmtBT);
        
        /**
         * Sets (as xml) the "foreignRedsAmtBT" element
         */
        void xsetForeignRedsAmtBT(org.apache.xmlbeans.XmlDecimal foreignRedsAmtBT);
        
        /**
         * Unsets the "foreignRedsAmtBT" element
         */
        void unsetForeignRedsAmtBT();
        
        /**
         * Gets the "foreignRedsTaxBT" element
         */
        java.math.BigDecimal getForeignRedsTaxBT();
        
        /**
         * Gets (as xml) the "foreignRedsTaxBT" element
         */
        org.apache.xmlbeans.XmlDecimal xgetForeignRedsTaxBT();
        
        /**
         * True if has "foreignRedsTaxBT" element
         */
        boolean isSetForeignRedsTaxBT();
        
        /**
         * Sets the "foreignRedsTaxBT" element
         */
        void setForeignRedsTaxBT(java.math.BigDecimal foreignRedsTaxBT);
        
        /**
         * Sets (as xml) the "foreignRedsTaxBT" element
         */
        void xsetForeignRedsTaxBT(org.apache.xmlbeans.XmlDecimal foreignRedsTaxBT);
        
        /**
         * Unsets the "foreignRedsTaxBT" element
         */
        void unsetForeignRedsTaxBT();
        
        /**
         * Gets the "foreignRedsAmtAT" element
         */
        java.math.BigDecimal getForeignRedsAmtAT();
        
        /**
         * Gets (as xml) the "foreignRedsAmtAT" element
         */
        org.apache.xmlbeans.XmlDecimal xgetForeignRedsAmtAT();
        
        /**
         * True if has "foreignRedsAmtAT" element
         */
        boolean isSetForeignRedsAmtAT();
        
        /**
         * Sets the "foreignRedsAmtAT" element
         */
        void setForeignRedsAmtAT(java.math.BigDecimal foreignRedsAmtAT);
        
        /**
         * Sets (as xml) the "foreignRedsAmtAT" element
         */
        void xsetForeignRedsAmtAT(org.apache.xmlbeans.XmlDecimal foreignRedsAmtAT);
        
        /**
         * Unsets the "foreignRedsAmtAT" element
         */
        void unsetForeignRedsAmtAT();
        
        /**
         * Gets the "foreignRedsTaxAT" element
         */
        java.math.BigDecimal getForeignRedsTaxAT();
        
        /**
         * Gets (as xml) the "foreignRedsTaxAT" element
         */
        org.apache.xmlbeans.XmlDecimal xgetForeignRedsTaxAT();
        
        /**
         * True if has "foreignRedsTaxAT" element
         */
        boolean isSetForeignRedsTaxAT();
        
        /**
         * Sets the "foreignRedsTaxAT" element
         */
        void setForeignRedsTaxAT(java.math.BigDecimal foreignRedsTaxAT);
        
        /**
         * Sets (as xml) the "foreignRedsTaxAT" element
         */
        void xsetForeignRedsTaxAT(org.apache.xmlbeans.XmlDecimal foreignRedsTaxAT);
        
        /**
         * Unsets the "foreignRedsTaxAT" element
         */
        void unsetForeignRedsTaxAT();
        
        /**
         * Gets the "totalQuantity" element
         */
        int getTotalQuantity();
        
        /**
         * Gets (as xml) the "totalQuantity" element
         */
        org.apache.xmlbeans.XmlInt xgetTotalQuantity();
        
        /**
         * True if has "totalQuantity" element
         */
        boolean isSetTotalQuantity();
        
        /**
         * Sets the "totalQuantity" element
         */
        void setTotalQuantity(int totalQuantity);
        
        /**
         * Sets (as xml) the "totalQuantity" element
         */
        void xsetTotalQuantity(org.apache.xmlbeans.XmlInt totalQuantity);
        
        /**
         * Unsets the "totalQuantity" element
         */
        void unsetTotalQuantity();
        
        /**
         * Gets the "timeStamp" element
         */
        java.lang.String getTimeStamp();
        
        /**
         * Gets (as xml) the "timeStamp" element
         */
        org.apache.xmlbeans.XmlString xgetTimeStamp();
        
        /**
         * True if has "timeStamp" element
         */
        boolean isSetTimeStamp();
        
        /**
         * Sets the "timeStamp" element
         */
        void setTimeStamp(java.lang.String timeStamp);
        
        /**
         * Sets (as xml) the "timeStamp" element
         */
        void xsetTimeStamp(org.apache.xmlbeans.XmlString timeStamp);
        
        /**
         * Unsets the "timeStamp" element
         */
        void unsetTimeStamp();
        
        /**
         * Gets the "BPTotalAmount" element
         */
        java.math.BigDecimal getBPTotalAmount();
        
        /**
         * Gets (as xml) the "BPTotalAmount" element
         */
        org.apache.xmlbeans.XmlDecimal xgetBPTotalAmount();
        
        /**
         * True if has "BPTotalAmount" element
         */
        boolean isSetBPTotalAmount();
        
        /**
         * Sets the "BPTotalAmount" element
         */
        void setBPTotalAmount(java.math.BigDecimal bpTotalAmount);
        
        /**
         * Sets (as xml) the "BPTotalAmount" element
         */
        void xsetBPTotalAmount(org.apache.xmlbeans.XmlDecimal bpTotalAmount);
        
        /**
         * Unsets the "BPTotalAmount" element
         */
        void unsetBPTotalAmount();
        
        /**
         * Gets the "BPTotalTax" element
         */
        java.math.BigDecimal getBPTotalTax();
        
        /**
         * Gets (as xml) the "BPTotalTax" element
         */
        org.apache.xmlbeans.XmlDecimal xgetBPTotalTax();
        
        /**
         * True if has "BPTotalTax" element
         */
        boolean isSetBPTotalTax();
        
        /**
         * Sets the "BPTotalTax" element
         */
        void setBPTotalTax(java.math.BigDecimal bpTotalTax);
        
        /**
         * Sets (as xml) the "BPTotalTax" element
         */
        void xsetBPTotalTax(org.apache.xmlbeans.XmlDecimal bpTotalTax);
        
        /**
         * Unsets the "BPTotalTax" element
         */
        void unsetBPTotalTax();
        
        /**
         * Gets the "foreignBPTotalAmount" element
         */
        java.math.BigDecimal getForeignBPTotalAmount();
        
        /**
         * Gets (as xml) the "foreignBPTotalAmount" element
         */
        org.apache.xmlbeans.XmlDecimal xgetForeignBPTotalAmount();
        
        /**
         * True if has "foreignBPTotalAmount" element
         */
        boolean isSetForeignBPTotalAmount();
        
        /**
         * Sets the "foreignBPTotalAmount" element
         */
        void setForeignBPTotalAmount(java.math.BigDecimal foreignBPTotalAmount);
        
        /**
         * Sets (as xml) the "foreignBPTotalAmount" element
         */
        void xsetForeignBPTotalAmount(org.apache.xmlbeans.XmlDecimal foreignBPTotalAmount);
        
        /**
         * Unsets the "foreignBPTotalAmount" element
         */
        void unsetForeignBPTotalAmount();
        
        /**
         * Gets the "ADTotalAmount" element
         */
        java.math.BigDecimal getADTotalAmount();
        
        /**
         * Gets (as xml) the "ADTotalAmount" element
         */
        org.apache.xmlbeans.XmlDecimal xgetADTotalAmount();
        
        /**
         * True if has "ADTotalAmount" element
         */
        boolean isSetADTotalAmount();
        
        /**
         * Sets the "ADTotalAmount" element
         */
        void setADTotalAmount(java.math.BigDecimal adTotalAmount);
        
        /**
         * Sets (as xml) the "ADTotalAmount" element
         */
        void xsetADTotalAmount(org.apache.xmlbeans.XmlDecimal adTotalAmount);
        
        /**
         * Unsets the "ADTotalAmount" element
         */
        void unsetADTotalAmount();
        
        /**
         * Gets the "ADTotalTax" element
         */
        java.math.BigDecimal getADTotalTax();
        
        /**
         * Gets (as xml) the "ADTotalTax" element
         */
        org.apache.xmlbeans.XmlDecimal xgetADTotalTax();
        
        /**
         * True if has "ADTotalTax" element
         */
        boolean isSetADTotalTax();
        
        /**
         * Sets the "ADTotalTax" element
         */
        void setADTotalTax(java.math.BigDecimal adTotalTax);
        
        /**
         * Sets (as xml) the "ADTotalTax" element
         */
        void xsetADTotalTax(org.apache.xmlbeans.XmlDecimal adTotalTax);
        
        /**
         * Unsets the "ADTotalTax" element
         */
        void unsetADTotalTax();
        
        /**
         * Gets the "businessDay" element
         */
        java.lang.String getBusinessDay();
        
        /**
         * Gets (as xml) the "businessDay" element
         */
        org.apache.xmlbeans.XmlString xgetBusinessDay();
        
        /**
         * True if has "businessDay" element
         */
        boolean isSetBusinessDay();
        
        /**
         * Sets the "businessDay" element
         */
        void setBusinessDay(java.lang.String businessDay);
        
        /**
         * Sets (as xml) the "businessDay" element
         */
        void xsetBusinessDay(org.apache.xmlbeans.XmlString businessDay);
        
        /**
         * Unsets the "businessDay" element
         */
        void unsetBusinessDay();
        
        /**
         * Gets the "foreignTenderId" element
         */
        java.lang.String getForeignTenderId();
        
        /**
         * Gets (as xml) the "foreignTenderId" element
         */
        org.apache.xmlbeans.XmlString xgetForeignTenderId();
        
        /**
         * True if has "foreignTenderId" element
         */
        boolean isSetForeignTenderId();
        
        /**
         * Sets the "foreignTenderId" element
         */
        void setForeignTenderId(java.lang.String foreignTenderId);
        
        /**
         * Sets (as xml) the "foreignTenderId" element
         */
        void xsetForeignTenderId(org.apache.xmlbeans.XmlString foreignTenderId);
        
        /**
         * Unsets the "foreignTenderId" element
         */
        void unsetForeignTenderId();
        
        /**
         * Gets the "foreignTotalAmount" element
         */
        java.math.BigDecimal getForeignTotalAmount();
        
        /**
         * Gets (as xml) the "foreignTotalAmount" element
         */
        org.apache.xmlbeans.XmlDecimal xgetForeignTotalAmount();
        
        /**
         * True if has "foreignTotalAmount" element
         */
        boolean isSetForeignTotalAmount();
        
        /**
         * Sets the "foreignTotalAmount" element
         */
        void setForeignTotalAmount(java.math.BigDecimal foreignTotalAmount);
        
        /**
         * Sets (as xml) the "foreignTotalAmount" element
         */
        void xsetForeignTotalAmount(org.apache.xmlbeans.XmlDecimal foreignTotalAmount);
        
        /**
         * Unsets the "foreignTotalAmount" element
         */
        void unsetForeignTotalAmount();
        
        /**
         * Gets the "foreignTotalTax" element
         */
        java.math.BigDecimal getForeignTotalTax();
        
        /**
         * Gets (as xml) the "foreignTotalTax" element
         */
        org.apache.xmlbeans.XmlDecimal xgetForeignTotalTax();
        
        /**
         * True if has "foreignTotalTax" element
         */
        boolean isSetForeignTotalTax();
        
        /**
         * Sets the "foreignTotalTax" element
         */
        void setForeignTotalTax(java.math.BigDecimal foreignTotalTax);
        
        /**
         * Sets (as xml) the "foreignTotalTax" element
         */
        void xsetForeignTotalTax(org.apache.xmlbeans.XmlDecimal foreignTotalTax);
        
        /**
         * Unsets the "foreignTotalTax" element
         */
        void unsetForeignTotalTax();
        
        /**
         * Gets the "RoundingDiff" element
         */
        java.math.BigDecimal getRoundingDiff();
        
        /**
         * Gets (as xml) the "RoundingDiff" element
         */
        org.apache.xmlbeans.XmlDecimal xgetRoundingDiff();
        
        /**
         * True if has "RoundingDiff" element
         */
        boolean isSetRoundingDiff();
        
        /**
         * Sets the "RoundingDiff" element
         */
        void setRoundingDiff(java.math.BigDecimal roundingDiff);
        
        /**
         * Sets (as xml) the "RoundingDiff" element
         */
        void xsetRoundingDiff(org.apache.xmlbeans.XmlDecimal roundingDiff);
        
        /**
         * Unsets the "RoundingDiff" element
         */
        void unsetRoundingDiff();
        
        /**
         * Gets the "storeId" element
         */
        java.lang.String getStoreId();
        
        /**
         * Gets (as xml) the "storeId" element
         */
        org.apache.xmlbeans.XmlString xgetStoreId();
        
        /**
         * True if has "storeId" element
         */
        boolean isSetStoreId();
        
        /**
         * Sets the "storeId" element
         */
        void setStoreId(java.lang.String storeId);
        
        /**
         * Sets (as xml) the "storeId" element
         */
        void xsetStoreId(org.apache.xmlbeans.XmlString storeId);
        
        /**
         * Unsets the "storeId" element
         */
        void unsetStoreId();
        
        /**
         * Gets the "storeLegacyId" element
         */
        java.lang.String getStoreLegacyId();
        
        /**
         * Gets (as xml) the "storeLegacyId" element
         */
        org.apache.xmlbeans.XmlString xgetStoreLegacyId();
        
        /**
         * True if has "storeLegacyId" element
         */
        boolean isSetStoreLegacyId();
        
        /**
         * Sets the "storeLegacyId" element
         */
        void setStoreLegacyId(java.lang.String storeLegacyId);
        
        /**
         * Sets (as xml) the "storeLegacyId" element
         */
        void xsetStoreLegacyId(org.apache.xmlbeans.XmlString storeLegacyId);
        
        /**
         * Unsets the "storeLegacyId" element
         */
        void unsetStoreLegacyId();
        
        /**
         * Gets the "SelectedCurrency" element
         */
        java.lang.String getSelectedCurrency();
        
        /**
         * Gets (as xml) the "SelectedCurrency" element
         */
        org.apache.xmlbeans.XmlString xgetSelectedCurrency();
        
        /**
         * True if has "SelectedCurrency" element
         */
        boolean isSetSelectedCurrency();
        
        /**
         * Sets the "SelectedCurrency" element
         */
        void setSelectedCurrency(java.lang.String selectedCurrency);
        
        /**
         * Sets (as xml) the "SelectedCurrency" element
         */
        void xsetSelectedCurrency(org.apache.xmlbeans.XmlString selectedCurrency);
        
        /**
         * Unsets the "SelectedCurrency" element
         */
        void unsetSelectedCurrency();
        
        /**
         * Gets the "booth" element
         */
        int getBooth();
        
        /**
         * Gets (as xml) the "booth" element
         */
        org.apache.xmlbeans.XmlInt xgetBooth();
        
        /**
         * True if has "booth" element
         */
        boolean isSetBooth();
        
        /**
         * Sets the "booth" element
         */
        void setBooth(int booth);
        
        /**
         * Sets (as xml) the "booth" element
         */
        void xsetBooth(org.apache.xmlbeans.XmlInt booth);
        
        /**
         * Unsets the "booth" element
         */
        void unsetBooth();
        
        /**
         * Gets the "foeCustomerId" element
         */
        java.lang.String getFoeCustomerId();
        
        /**
         * Gets (as xml) the "foeCustomerId" element
         */
        org.apache.xmlbeans.XmlString xgetFoeCustomerId();
        
        /**
         * True if has "foeCustomerId" element
         */
        boolean isSetFoeCustomerId();
        
        /**
         * Sets the "foeCustomerId" element
         */
        void setFoeCustomerId(java.lang.String foeCustomerId);
        
        /**
         * Sets (as xml) the "foeCustomerId" element
         */
        void xsetFoeCustomerId(org.apache.xmlbeans.XmlString foeCustomerId);
        
        /**
         * Unsets the "foeCustomerId" element
         */
        void unsetFoeCustomerId();
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory
        {
            /**
             * Creates an empty View with default options. The type loader comes from the thread
             * context class loader, which need not be the one that resolved type. The cast holds
             * only while that loader maps type to this same View interface; otherwise it throws
             * ClassCastException. None of the optional elements are set yet, so every isSet...
             * method reports false until a setter or addNew... runs.
             */
            public static com.selsavia.xmlbeans.ViewDocumentBean.View newInstance() {
              return (com.selsavia.xmlbeans.ViewDocumentBean.View) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.selsavia.xmlbeans.ViewDocumentBean.View.type, null );
            }
            
            /**
             * Passing null behaves exactly like the no-argument form, which passes null itself.
             * The same cast caveat applies.
             */
            public static com.selsavia.xmlbeans.ViewDocumentBean.View newInstance(org.apache.xmlbeans.XmlOptions options) {
              return (com.selsavia.xmlbeans.ViewDocumentBean.View) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.selsavia.xmlbeans.ViewDocumentBean.View.type, options );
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
         * Creates an empty document that has no "view" element yet. getView returns null until
         * setView or addNewView has run. The same context class loader caveat as
         * View.Factory.newInstance applies to the cast.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean newInstance() {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.selsavia.xmlbeans.ViewDocumentBean.type, null );
        }
        
        /**
         * Passing null is the same as the no-argument form, which passes null itself.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean newInstance(org.apache.xmlbeans.XmlOptions options) {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newInstance( com.selsavia.xmlbeans.ViewDocumentBean.type, options );
        }
        
        /** @param xmlAsString the string value to parse */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException {
          // Parses a whole document held in a string, with default options. The root must be the
          // "view" element expected by type, or XmlException is thrown. Malformed XML also arrives
          // as XmlException. Element content is not checked against the schema here; call
          // validate() on the result when that matters.
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.selsavia.xmlbeans.ViewDocumentBean.type, null );
        }
        
        /**
         * The options affect only this call. Null is the same as the single-argument overload.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(java.lang.String xmlAsString, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xmlAsString, com.selsavia.xmlbeans.ViewDocumentBean.type, options );
        }
        
        /** @param file the file from which to load an xml document */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          // Reads and parses the file. A missing or unreadable file comes out as IOException,
          // while malformed XML or a wrong root element comes out as XmlException. This lets
          // callers tell an access problem from bad content.
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.selsavia.xmlbeans.ViewDocumentBean.type, null );
        }
        
        /**
         * Null options match the plain file overload. Failure kinds are the same: IOException for
         * access, XmlException for content.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(java.io.File file, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( file, com.selsavia.xmlbeans.ViewDocumentBean.type, options );
        }
        
        /**
         * Fetches the document at the URL and parses it. Connection or protocol failures surface
         * as IOException, and bad content or a wrong root element as XmlException.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.selsavia.xmlbeans.ViewDocumentBean.type, null );
        }
        
        /**
         * Null options match the plain URL overload.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(java.net.URL u, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( u, com.selsavia.xmlbeans.ViewDocumentBean.type, options );
        }
        
        /**
         * The stream is read as raw bytes, so the character encoding comes from the XML itself
         * (its declaration or byte order mark), not from the platform default. Access failures
         * surface as IOException and bad content as XmlException.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.selsavia.xmlbeans.ViewDocumentBean.type, null );
        }
        
        /**
         * Null options match the plain stream overload. The encoding is still taken from the
         * document's own bytes.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(java.io.InputStream is, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( is, com.selsavia.xmlbeans.ViewDocumentBean.type, options );
        }
        
        /**
         * A Reader has already decoded the text into characters. Any encoding named in the XML
         * declaration therefore plays no part in decoding here. A mismatch between the Reader's
         * charset and the file's bytes shows up as wrong characters, not as an error.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.selsavia.xmlbeans.ViewDocumentBean.type, null );
        }
        
        /**
         * Null options match the plain Reader overload.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(java.io.Reader r, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( r, com.selsavia.xmlbeans.ViewDocumentBean.type, options );
        }
        
        /**
         * Pulls StAX events from sr. Unlike the file, URL, stream and reader overloads, this one
         * declares no IOException, so callers handle only XmlException.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.selsavia.xmlbeans.ViewDocumentBean.type, null );
        }
        
        /**
         * Null options match the plain StAX overload.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(javax.xml.stream.XMLStreamReader sr, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( sr, com.selsavia.xmlbeans.ViewDocumentBean.type, options );
        }
        
        /**
         * Builds a document from the tree under a DOM node. As with the other overloads, a root
         * that does not match type raises XmlException.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.selsavia.xmlbeans.ViewDocumentBean.type, null );
        }
        
        /**
         * Null options match the plain DOM overload.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(org.w3c.dom.Node node, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( node, com.selsavia.xmlbeans.ViewDocumentBean.type, options );
        }
        
        /**
         * Takes the library's own XMLInputStream rather than a StAX reader. Errors from that
         * stream arrive as XMLStreamException, while content that does not fit type arrives as
         * XmlException.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.selsavia.xmlbeans.ViewDocumentBean.type, null );
        }
        
        /**
         * Null options match the plain XMLInputStream overload.
         */
        public static com.selsavia.xmlbeans.ViewDocumentBean parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return (com.selsavia.xmlbeans.ViewDocumentBean) org.apache.xmlbeans.XmlBeans.getContextTypeLoader().parse( xis, com.selsavia.xmlbeans.ViewDocumentBean.type, options );
        }
        
        /**
         * Wraps xis so that its events are checked against type as they are read. The result is a
         * stream, not a document. Nothing is built here; the checking happens only as the caller
         * pulls events from the returned stream.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.selsavia.xmlbeans.ViewDocumentBean.type, null );
        }
        
        /**
         * Null options match the overload without options. The checking still happens only as the
         * returned stream is read.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, org.apache.xmlbeans.XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException {
          return org.apache.xmlbeans.XmlBeans.getContextTypeLoader().newValidatingXMLInputStream( xis, com.selsavia.xmlbeans.ViewDocumentBean.type, options );
        }
        
        private Factory() { } // No instance of this class allowed
    }
}
