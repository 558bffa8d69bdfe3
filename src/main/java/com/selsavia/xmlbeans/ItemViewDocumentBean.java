package com.selsavia.xmlbeans;

import org.apache.xmlbeans.SchemaType;
import org.apache.xmlbeans.XmlBeans;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * An XML document.
 */
public interface ItemViewDocumentBean extends XmlObject
{
    /**
     * Resolved once, when the interface is first initialized, and every factory method below hands
     * it to the type loader, so the schema system name and handle must stay in step with the
     * compiled schema. The class is loaded by name only while ClassLiteralHolder has nothing
     * cached. Two threads racing here both store the same Class from the same loader, so the
     * unsynchronized write only repeats a lookup. That class's loader is the one searched for the
     * schema type system, so the compiled schema must be reachable from the loader that defined
     * this interface. A failed lookup throws NoClassDefFoundError on first access to this field,
     * and later accesses fail as well.
     */
    SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((ClassLiteralHolder.itemViewDocumentBeanClass != null ? ClassLiteralHolder.itemViewDocumentBeanClass
            : (ClassLiteralHolder.itemViewDocumentBeanClass = ClassLiteralHolder.classForName("com.selsavia.xmlbeans.ItemViewDocumentBean"))).getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").
        resolveHandle("itemview4bf1doctype");
    
    /**
     * Gets the "itemView" element.
     */
    ItemViewDocumentBean.ItemView getItemView();
    
    /**
     * Sets the "itemView" element.
     */
    void setItemView(ItemViewDocumentBean.ItemView itemView);
    
    /**
     * Appends and returns a new empty "itemView" element.
     */
    ItemViewDocumentBean.ItemView addNewItemView();
    
    /**
     * An XML itemView element.
     */
    public interface ItemView extends XmlObject
    {
        /**
         * The nested interface is named in binary form with a '$', which Class.forName needs for a
         * member type; the dotted source name would not be found. Renaming or moving ItemView
         * means editing this string by hand, because nothing checks it at compile time. It caches
         * through its own ClassLiteralHolder field, so it resolves independently of the document
         * type. This handle names the element's type, while ItemViewDocumentBean.type names the
         * document that wraps it.
         */
        SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((ClassLiteralHolder.itemViewClass != null ? ClassLiteralHolder.itemViewClass
                : (ClassLiteralHolder.itemViewClass = ClassLiteralHolder.classForName("com.selsavia.xmlbeans.ItemViewDocumentBean$ItemView"))).getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").
            resolveHandle("itemviewb26delemtype");
        
        /**
         * Gets the "UnitPrice" element.
         */
        java.math.BigDecimal getUnitPrice();
        
        /**
         * Gets (as xml) the "UnitPrice" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetUnitPrice();
        
        /**
         * True if has "UnitPrice" element.
         */
        boolean isSetUnitPrice();
        
        /**
         * Sets the "UnitPrice" element.
         */
        void setUnitPrice(java.math.BigDecimal unitPrice);
        
        /**
         * Sets (as xml) the "UnitPrice" element.
         */
        void xsetUnitPrice(org.apache.xmlbeans.XmlDecimal unitPrice);
        
        /**
         * Unsets the "UnitPrice" element.
         */
        void unsetUnitPrice();
        
        /**
         * Gets the "UnitTax" element.
         */
        java.math.BigDecimal getUnitTax();
        
        /**
         * Gets (as xml) the "UnitTax" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetUnitTax();
        
        /**
         * True if has "UnitTax" element.
         */
        boolean isSetUnitTax();
        
        /**
         * Sets the "UnitTax" element.
         */
        void setUnitTax(java.math.BigDecimal unitTax);
        
        /**
         * Sets (as xml) the "UnitTax" element.
         */
        void xsetUnitTax(org.apache.xmlbeans.XmlDecimal unitTax);
        
        /**
         * Unsets the "UnitTax" element.
         */
        void unsetUnitTax();
        
        /**
         * Gets the "IsCostInclusive" element.
         */
        boolean getIsCostInclusive();
        
        /**
         * Gets (as xml) the "IsCostInclusive" element.
         */
        org.apache.xmlbeans.XmlBoolean xgetIsCostInclusive();
        
        /**
         * True if has "IsCostInclusive" element.
         */
        boolean isSetIsCostInclusive();
        
        /**
         * Sets the "IsCostInclusive" element.
         */
        void setIsCostInclusive(boolean isCostInclusive);
        
        /**
         * Sets (as xml) the "IsCostInclusive" element.
         */
        void xsetIsCostInclusive(org.apache.xmlbeans.XmlBoolean isCostInclusive);
        
        /**
         * Unsets the "IsCostInclusive" element.
         */
        void unsetIsCostInclusive();
        
        /**
         * Gets the "PromoAmount" element.
         */
        java.math.BigDecimal getPromoAmount();
        
        /**
         * Gets (as xml) the "PromoAmount" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetPromoAmount();
        
        /**
         * True if has "PromoAmount" element.
         */
        boolean isSetPromoAmount();
        
        /**
         * Sets the "PromoAmount" element.
         */
        void setPromoAmount(java.math.BigDecimal promoAmount);
        
        /**
         * Sets (as xml) the "PromoAmount" element.
         */
        void xsetPromoAmount(org.apache.xmlbeans.XmlDecimal promoAmount);
        
        /**
         * Unsets the "PromoAmount" element.
         */
        void unsetPromoAmount();
        
        /**
         * Gets the "ADTotalPrice" element.
         */
        java.math.BigDecimal getADTotalPrice();
        
        /**
         * Gets (as xml) the "ADTotalPrice" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetADTotalPrice();
        
        /**
         * True if has "ADTotalPrice" element.
         */
        boolean isSetADTotalPrice();
        
        /**
         * Sets the "ADTotalPrice" element.
         */
        void setADTotalPrice(java.math.BigDecimal adTotalPrice);
        
        /**
         * Sets (as xml) the "ADTotalPrice" element.
         */
        void xsetADTotalPrice(org.apache.xmlbeans.XmlDecimal adTotalPrice);
        
        /**
         * Unsets the "ADTotalPrice" element.
         */
        void unsetADTotalPrice();
        
        /**
         * Gets the "ADTotalTax" element.
         */
        java.math.BigDecimal getADTotalTax();
        
        /**
         * Gets (as xml) the "ADTotalTax" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetADTotalTax();
        
        /**
         * True if has "ADTotalTax" element.
         */
        boolean isSetADTotalTax();
        
        /**
         * Sets the "ADTotalTax" element.
         */
        void setADTotalTax(java.math.BigDecimal adTotalTax);
        
        /**
         * Sets (as xml) the "ADTotalTax" element.
         */
        void xsetADTotalTax(org.apache.xmlbeans.XmlDecimal adTotalTax);
        
        /**
         * Unsets the "ADTotalTax" element.
         */
        void unsetADTotalTax();
        
        /**
         * Gets the "BPTotalPrice" element.
         */
        java.math.BigDecimal getBPTotalPrice();
        
        /**
         * Gets (as xml) the "BPTotalPrice" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetBPTotalPrice();
        
        /**
         * True if has "BPTotalPrice" element.
         */
        boolean isSetBPTotalPrice();
        
        /**
         * Sets the "BPTotalPrice" element.
         */
        void setBPTotalPrice(java.math.BigDecimal bpTotalPrice);
        
        /**
         * Sets (as xml) the "BPTotalPrice" element.
         */
        void xsetBPTotalPrice(org.apache.xmlbeans.XmlDecimal bpTotalPrice);
        
        /**
         * Unsets the "BPTotalPrice" element.
         */
        void unsetBPTotalPrice();
        
        /**
         * Gets the "BPTotalTax" element.
         */
        java.math.BigDecimal getBPTotalTax();
        
        /**
         * Gets (as xml) the "BPTotalTax" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetBPTotalTax();
        
        /**
         * True if has "BPTotalTax" element.
         */
        boolean isSetBPTotalTax();
        
        /**
         * Sets the "BPTotalTax" element.
         */
        void setBPTotalTax(java.math.BigDecimal bpTotalTax);
        
        /**
         * Sets (as xml) the "BPTotalTax" element.
         */
        void xsetBPTotalTax(org.apache.xmlbeans.XmlDecimal bpTotalTax);
        
        /**
         * Unsets the "BPTotalTax" element.
         */
        void unsetBPTotalTax();
        
        /**
         * Gets the "TotalPrice" element.
         */
        java.math.BigDecimal getTotalPrice();
        
        /**
         * Gets (as xml) the "TotalPrice" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetTotalPrice();
        
        /**
         * True if has "TotalPrice" element.
         */
        boolean isSetTotalPrice();
        
        /**
         * Sets the "TotalPrice" element.
         */
        void setTotalPrice(java.math.BigDecimal totalPrice);
        
        /**
         * Sets (as xml) the "TotalPrice" element.
         */
        void xsetTotalPrice(org.apache.xmlbeans.XmlDecimal totalPrice);
        
        /**
         * Unsets the "TotalPrice" element.
         */
        void unsetTotalPrice();
        
        /**
         * Gets the "TotalTax" element.
         */
        java.math.BigDecimal getTotalTax();
        
        /**
         * Gets (as xml) the "TotalTax" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetTotalTax();
        
        /**
         * True if has "TotalTax" element.
         */
        boolean isSetTotalTax();
        
        /**
         * Sets the "TotalTax" element.
         */
        void setTotalTax(java.math.BigDecimal totalTax);
        
        /**
         * Sets (as xml) the "TotalTax" element.
         */
        void xsetTotalTax(org.apache.xmlbeans.XmlDecimal totalTax);
        
        /**
         * Unsets the "TotalTax" element.
         */
        void unsetTotalTax();
        
        /**
         * Gets the "ItemCode" element.
         */
        int getItemCode();
        
        /**
         * Gets (as xml) the "ItemCode" element.
         */
        org.apache.xmlbeans.XmlInt xgetItemCode();
        
        /**
         * True if has "ItemCode" element.
         */
        boolean isSetItemCode();
        
        /**
         * Sets the "ItemCode" element.
         */
        void setItemCode(int itemCode);
        
        /**
         * Sets (as xml) the "ItemCode" element.
         */
        void xsetItemCode(org.apache.xmlbeans.XmlInt itemCode);
        
        /**
         * Unsets the "ItemCode" element.
         */
        void unsetItemCode();
        
        /**
         * Gets the "ProductCode" element.
         */
        int getProductCode();
        
        /**
         * Gets (as xml) the "ProductCode" element.
         */
        org.apache.xmlbeans.XmlInt xgetProductCode();
        
        /**
         * True if has "ProductCode" element.
         */
        boolean isSetProductCode();
        
        /**
         * Sets the "ProductCode" element.
         */
        void setProductCode(int productCode);
        
        /**
         * Sets (as xml) the "ProductCode" element.
         */
        void xsetProductCode(org.apache.xmlbeans.XmlInt productCode);
        
        /**
         * Unsets the "ProductCode" element.
         */
        void unsetProductCode();
        
        /**
         * Gets the "Quantity" element.
         */
        int getQuantity();
        
        /**
         * Gets (as xml) the "Quantity" element.
         */
        org.apache.xmlbeans.XmlInt xgetQuantity();
        
        /**
         * True if has "Quantity" element.
         */
        boolean isSetQuantity();
        
        /**
         * Sets the "Quantity" element.
         */
        void setQuantity(int quantity);
        
        /**
         * Sets (as xml) the "Quantity" element.
         */
        void xsetQuantity(org.apache.xmlbeans.XmlInt quantity);
        
        /**
         * Unsets the "Quantity" element.
         */
        void unsetQuantity();
        
        /**
         * Gets the "Description" element.
         */
        java.lang.String getDescription();
        
        /**
         * Gets (as xml) the "Description" element.
         */
        org.apache.xmlbeans.XmlString xgetDescription();
        
        /**
         * True if has "Description" element.
         */
        boolean isSetDescription();
        
        /**
         * Sets the "Description" element.
         */
        void setDescription(java.lang.String description);
        
        /**
         * Sets (as xml) the "Description" element.
         */
        void xsetDescription(org.apache.xmlbeans.XmlString description);
        
        /**
         * Unsets the "Description" element.
         */
        void unsetDescription();
        
        /**
         * Gets the "ProductPrice" element.
         */
        java.math.BigDecimal getProductPrice();
        
        /**
         * Gets (as xml) the "ProductPrice" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetProductPrice();
        
        /**
         * True if has "ProductPrice" element.
         */
        boolean isSetProductPrice();
        
        /**
         * Sets the "ProductPrice" element.
         */
        void setProductPrice(java.math.BigDecimal productPrice);
        
        /**
         * Sets (as xml) the "ProductPrice" element.
         */
        void xsetProductPrice(org.apache.xmlbeans.XmlDecimal productPrice);
        
        /**
         * Unsets the "ProductPrice" element.
         */
        void unsetProductPrice();
        
        /**
         * Gets the "ForeignTotalPrice" element.
         */
        java.math.BigDecimal getForeignTotalPrice();
        
        /**
         * Gets (as xml) the "ForeignTotalPrice" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetForeignTotalPrice();
        
        /**
         * True if has "ForeignTotalPrice" element.
         */
        boolean isSetForeignTotalPrice();
        
        /**
         * Sets the "ForeignTotalPrice" element.
         */
        void setForeignTotalPrice(java.math.BigDecimal foreignTotalPrice);
        
        /**
         * Sets (as xml) the "ForeignTotalPrice" element.
         */
        void xsetForeignTotalPrice(org.apache.xmlbeans.XmlDecimal foreignTotalPrice);
        
        /**
         * Unsets the "ForeignTotalPrice" element.
         */
        void unsetForeignTotalPrice();
        
        /**
         * Gets the "ForeignUnitPrice" element.
         */
        java.math.BigDecimal getForeignUnitPrice();
        
        /**
         * Gets (as xml) the "ForeignUnitPrice" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetForeignUnitPrice();
        
        /**
         * True if has "ForeignUnitPrice" element.
         */
        boolean isSetForeignUnitPrice();
        
        /**
         * Sets the "ForeignUnitPrice" element.
         */
        void setForeignUnitPrice(java.math.BigDecimal foreignUnitPrice);
        
        /**
         * Sets (as xml) the "ForeignUnitPrice" element.
         */
        void xsetForeignUnitPrice(org.apache.xmlbeans.XmlDecimal foreignUnitPrice);
        
        /**
         * Unsets the "ForeignUnitPrice" element.
         */
        void unsetForeignUnitPrice();
        
        /**
         * Gets the "ForeignProductPrice" element.
         */
        java.math.BigDecimal getForeignProductPrice();
        
        /**
         * Gets (as xml) the "ForeignProductPrice" element.
         */
        org.apache.xmlbeans.XmlDecimal xgetForeignProductPrice();
        
        /**
         * True if has "ForeignProductPrice" element.
         */
        boolean isSetForeignProductPrice();
        
        /**
         * Sets the "ForeignProductPrice" element.
         */
        void setForeignProductPrice(java.math.BigDecimal foreignProductPrice);
        
        /**
         * Sets (as xml) the "ForeignProductPrice" element.
         */
        void xsetForeignProductPrice(org.apache.xmlbeans.XmlDecimal foreignProductPrice);
        
        /**
         * Unsets the "ForeignProductPrice" element.
         */
        void unsetForeignProductPrice();
        
        /**
         * Gets the "LongName" element.
         */
        java.lang.String getLongName();
        
        /**
         * Gets (as xml) the "LongName" element.
         */
        org.apache.xmlbeans.XmlString xgetLongName();
        
        /**
         * True if has "LongName" element.
         */
        boolean isSetLongName();
        
        /**
         * Sets the "LongName" element.
         */
        void setLongName(java.lang.String longName);
        
        /**
         * Sets (as xml) the "LongName" element.
         */
        void xsetLongName(org.apache.xmlbeans.XmlString longName);
        
        /**
         * Unsets the "LongName" element.
         */
        void unsetLongName();
        
        /**
         * Gets the "Level" element.
         */
        int getLevel();
        
        /**
         * Gets (as xml) the "Level" element.
         */
        org.apache.xmlbeans.XmlInt xgetLevel();
        
        /**
         * True if has "Level" element.
         */
        boolean isSetLevel();
        
        /**
         * Sets the "Level" element.
         */
        void setLevel(int level);
        
        /**
         * Sets (as xml) the "Level" element.
         */
        void xsetLevel(org.apache.xmlbeans.XmlInt level);
        
        /**
         * Unsets the "Level" element.
         */
        void unsetLevel();
        
        /**
         * Gets the "ProductType" element.
         */
        int getProductType();
        
        /**
         * Gets (as xml) the "ProductType" element.
         */
        org.apache.xmlbeans.XmlInt xgetProductType();
        
        /**
         * True if has "ProductType" element.
         */
        boolean isSetProductType();
        
        /**
         * Sets the "ProductType" element.
         */
        void setProductType(int productType);
        
        /**
         * Sets (as xml) the "ProductType" element.
         */
        void xsetProductType(org.apache.xmlbeans.XmlInt productType);
        
        /**
         * Unsets the "ProductType" element.
         */
        void unsetProductType();
        
        /**
         * Gets the "QuantityChanged" element.
         */
        boolean getQuantityChanged();
        
        /**
         * Gets (as xml) the "QuantityChanged" element.
         */
        org.apache.xmlbeans.XmlBoolean xgetQuantityChanged();
        
        /**
         * True if has "QuantityChanged" element.
         */
        boolean isSetQuantityChanged();
        
        /**
         * Sets the "QuantityChanged" element.
         */
        void setQuantityChanged(boolean quantityChanged);
        
        /**
         * Sets (as xml) the "QuantityChanged" element.
         */
        void xsetQuantityChanged(org.apache.xmlbeans.XmlBoolean quantityChanged);
        
        /**
         * Unsets the "QuantityChanged" element.
         */
        void unsetQuantityChanged();
        
        /**
         * Gets the "QuantityPromo" element.
         */
        int getQuantityPromo();
        
        /**
         * Gets (as xml) the "QuantityPromo" element.
         */
        org.apache.xmlbeans.XmlInt xgetQuantityPromo();
        
        /**
         * True if has "QuantityPromo" element.
         */
        boolean isSetQuantityPromo();
        
        /**
         * Sets the "QuantityPromo" element.
         */
        void setQuantityPromo(int quantityPromo);
        
        /**
         * Sets (as xml) the "QuantityPromo" element.
         */
        void xsetQuantityPromo(org.apache.xmlbeans.XmlInt quantityPromo);
        
        /**
         * Unsets the "QuantityPromo" element.
         */
        void unsetQuantityPromo();
        
        /**
         * Gets array of all "Promo" elements.
         */
        ItemViewDocumentBean.ItemView.Promo[] getPromoArray();
        
        /**
         * Gets ith "Promo" element.
         */
        ItemViewDocumentBean.ItemView.Promo getPromoArray(int i);
        
        /**
         * Returns number of "Promo" element.
         */
        int sizeOfPromoArray();
        
        /**
         * Sets array of all "Promo" element.
         */
        void setPromoArray(ItemViewDocumentBean.ItemView.Promo[] promoArray);
        
        /**
         * Sets ith "Promo" element.
         */
        void setPromoArray(int i, ItemViewDocumentBean.ItemView.Promo promo);
        
        /**
         * Inserts and returns a new empty value (as xml) as the ith "Promo" element.
         */
        ItemViewDocumentBean.ItemView.Promo insertNewPromo(int i);
        
        /**
         * Appends and returns a new empty value (as xml) as the last "Promo" element.
         */
        ItemViewDocumentBean.ItemView.Promo addNewPromo();
        
        /**
         * Removes the ith "Promo" element.
         */
        void removePromo(int i);
        
        /**
         * Gets the "ProductClass" element.
         */
        int getProductClass();
        
        /**
         * Gets (as xml) the "ProductClass" element.
         */
        org.apache.xmlbeans.XmlInt xgetProductClass();
        
        /**
         * True if has "ProductClass" element.
         */
        boolean isSetProductClass();
        
        /**
         * Sets the "ProductClass" element.
         */
        void setProductClass(int productClass);
        
        /**
         * Sets (as xml) the "ProductClass" element.
         */
        void xsetProductClass(org.apache.xmlbeans.XmlInt productClass);
        
        /**
         * Unsets the "ProductClass" element.
         */
        void unsetProductClass();
        
        /**
         * Gets the "TaxID" element.
         */
        int getTaxId();
        
        /**
         * Gets (as xml) the "TaxID" element.
         */
        org.apache.xmlbeans.XmlInt xgetTaxId();
        
        /**
         * True if has "TaxID" element.
         */
        boolean isSetTaxId();
        
        /**
         * Sets the "TaxID" element.
         */
        void setTaxId(int taxId);
        
        /**
         * Sets (as xml) the "TaxID" element.
         */
        void xsetTaxId(org.apache.xmlbeans.XmlInt taxId);
        
        /**
         * Unsets the "TaxID" element.
         */
        void unsetTaxId();
        
        /**
         * Gets the "IsGrillLine" element.
         */
        boolean getIsGrillLine();
        
        /**
         * Gets (as xml) the "IsGrillLine" element.
         */
        org.apache.xmlbeans.XmlBoolean xgetIsGrillLine();
        
        /**
         * True if has "IsGrillLine" element.
         */
        boolean isSetIsGrillLine();
        
        /**
         * Sets the "IsGrillLine" element.
         */
        void setIsGrillLine(boolean isGrillLine);
        
        /**
         * Sets (as xml) the "IsGrillLine" element.
         */
        void xsetIsGrillLine(org.apache.xmlbeans.XmlBoolean isGrillLine);
        
        /**
         * Unsets the "IsGrillLine" element.
         */
        void unsetIsGrillLine();
        
        /**
         * Gets the "ColorRGB" element.
         */
        java.lang.String getColorRGB();
        
        /**
         * Gets (as xml) the "ColorRGB" element.
         */
        org.apache.xmlbeans.XmlString xgetColorRGB();
        
        /**
         * True if has "ColorRGB" element.
         */
        boolean isSetColorRGB();
        
        /**
         * Sets the "ColorRGB" element.
         */
        void setColorRGB(java.lang.String colorRGB);
        
        /**
         * Sets (as xml) the "ColorRGB" element.
         */
        void xsetColorRGB(org.apache.xmlbeans.XmlString colorRGB);
        
        /**
         * Unsets the "ColorRGB" element.
         */
        void unsetColorRGB();
        
        /**
         * Gets the "CurrentSelected" element.
         */
        boolean getCurrentSelected();
        
        /**
         * Gets (as xml) the "CurrentSelected" element.
         */
        org.apache.xmlbeans.XmlBoolean xgetCurrentSelected();
        
        /**
         * True if has "CurrentSelected" element.
         */
        boolean isSetCurrentSelected();
        
        /**
         * Sets the "CurrentSelected" element.
         */
        void setCurrentSelected(boolean currentSelected);
        
        /**
         * Sets (as xml) the "CurrentSelected" element.
         */
        void xsetCurrentSelected(org.apache.xmlbeans.XmlBoolean currentSelected);
        
        /**
         * Unsets the "CurrentSelected" element.
         */
        void unsetCurrentSelected();
        
        /**
         * Gets the "DisplayOrder" element.
         */
        int getDisplayOrder();
        
        /**
         * Gets (as xml) the "DisplayOrder" element.
         */
        org.apache.xmlbeans.XmlInt xgetDisplayOrder();
        
        /**
         * True if has "DisplayOrder" element.
         */
        boolean isSetDisplayOrder();
        
        /**
         * Sets the "DisplayOrder" element.
         */
        void setDisplayOrder(int displayOrder);
        
        /**
         * Sets (as xml) the "DisplayOrder" element.
         */
        void xsetDisplayOrder(org.apache.xmlbeans.XmlInt displayOrder);
        
        /**
         * Unsets the "DisplayOrder" element.
         */
        void unsetDisplayOrder();
        
        /**
         * Gets the "DisplayGroup" element.
         */
        int getDisplayGroup();
        
        /**
         * Gets (as xml) the "DisplayGroup" element.
         */
        org.apache.xmlbeans.XmlInt xgetDisplayGroup();
        
        /**
         * True if has "DisplayGroup" element.
         */
        boolean isSetDisplayGroup();
        
        /**
         * Sets the "DisplayGroup" element.
         */
        void setDisplayGroup(int displayGroup);
        
        /**
         * Sets (as xml) the "DisplayGroup" element.
         */
        void xsetDisplayGroup(org.apache.xmlbeans.XmlInt displayGroup);
        
        /**
         * Unsets the "DisplayGroup" element.
         */
        void unsetDisplayGroup();
        
        /**
         * Gets the "ShowWay" element.
         */
        int getShowWay();
        
        /**
         * Gets (as xml) the "ShowWay" element.
         */
        org.apache.xmlbeans.XmlInt xgetShowWay();
        
        /**
         * True if has "ShowWay" element.
         */
        boolean isSetShowWay();
        
        /**
         * Sets the "ShowWay" element.
         */
        void setShowWay(int showWay);
        
        /**
         * Sets (as xml) the "ShowWay" element.
         */
        void xsetShowWay(org.apache.xmlbeans.XmlInt showWay);
        
        /**
         * Unsets the "ShowWay" element.
         */
        void unsetShowWay();
        
        /**
         * Gets the "FamilyGroup" element.
         */
        int getFamilyGroup();
        
        /**
         * Gets (as xml) the "FamilyGroup" element.
         */
        org.apache.xmlbeans.XmlInt xgetFamilyGroup();
        
        /**
         * True if has "FamilyGroup" element.
         */
        boolean isSetFamilyGroup();
        
        /**
         * Sets the "FamilyGroup" element.
         */
        void setFamilyGroup(int familyGroup);
        
        /**
         * Sets (as xml) the "FamilyGroup" element.
         */
        void xsetFamilyGroup(org.apache.xmlbeans.XmlInt familyGroup);
        
        /**
         * Unsets the "FamilyGroup" element.
         */
        void unsetFamilyGroup();
        
        /**
         * Gets the "SpecialModifiers" element.
         */
        int getSpecialModifiers();
        
        /**
         * Gets (as xml) the "SpecialModifiers" element.
         */
        org.apache.xmlbeans.XmlInt xgetSpecialModifiers();
        
        /**
         * True if has "SpecialModifiers" element.
         */
        boolean isSetSpecialModifiers();
        
        /**
         * Sets the "SpecialModifiers" element.
         */
        void setSpecialModifiers(int specialModifiers);
        
        /**
         * Sets (as xml) the "SpecialModifiers" element.
         */
        void xsetSpecialModifiers(org.apache.xmlbeans.XmlInt specialModifiers);
        
        /**
         * Unsets the "SpecialModifiers" element.
         */
        void unsetSpecialModifiers();
        
        /**
         * Gets the "ComponentMinQtd" element.
         */
        int getComponentMinQtd();
        
        /**
         * Gets (as xml) the "ComponentMinQtd" element.
         */
        org.apache.xmlbeans.XmlInt xgetComponentMinQtd();
        
        /**
         * True if has "ComponentMinQtd" element.
         */
        boolean isSetComponentMinQtd();
        
        /**
         * Sets the "ComponentMinQtd" element.
         */
        void setComponentMinQtd(int componentMinQtd);
        
        /**
         * Sets (as xml) the "ComponentMinQtd" element.
         */
        void xsetComponentMinQtd(org.apache.xmlbeans.XmlInt componentMinQtd);
        
        /**
         * Unsets the "ComponentMinQtd" element.
         */
        void unsetComponentMinQtd();
        
        /**
         * Gets the "ComponentMaxQtd" element.
         */
        int getComponentMaxQtd();
        
        /**
         * Gets (as xml) the "ComponentMaxQtd" element.
         */
        org.apache.xmlbeans.XmlInt xgetComponentMaxQtd();
        
        /**
         * True if has "ComponentMaxQtd" element.
         */
        boolean isSetComponentMaxQtd();
        
        /**
         * Sets the "ComponentMaxQtd" element.
         */
        void setComponentMaxQtd(int componentMaxQtd);
        
        /**
         * Sets (as xml) the "ComponentMaxQtd" element.
         */
        void xsetComponentMaxQtd(org.apache.xmlbeans.XmlInt componentMaxQtd);
        
        /**
         * Unsets the "ComponentMaxQtd" element.
         */
        void unsetComponentMaxQtd();
        
        /**
         * Gets the "ComponentDefaultQtd" element.
         */
        int getComponentDefaultQtd();
        
        /**
         * Gets (as xml) the "ComponentDefaultQtd" element.
         */
        org.apache.xmlbeans.XmlInt xgetComponentDefaultQtd();
        
        /**
         * True if has "ComponentDefaultQtd" element.
         */
        boolean isSetComponentDefaultQtd();
        
        /**
         * Sets the "ComponentDefaultQtd" element.
         */
        void setComponentDefaultQtd(int componentDefaultQtd);
        
        /**
         * Sets (as xml) the "ComponentDefaultQtd" element.
         */
        void xsetComponentDefaultQtd(org.apache.xmlbeans.XmlInt componentDefaultQtd);
        
        /**
         * Unsets the "ComponentDefaultQtd" element.
         */
        void unsetComponentDefaultQtd();
        
        /**
         * Gets the "GrilledQuantity" element.
         */
        int getGrilledQuantity();
        
        /**
         * Gets (as xml) the "GrilledQuantity" element.
         */
        org.apache.xmlbeans.XmlInt xgetGrilledQuantity();
        
        /**
         * True if has "GrilledQuantity" element.
         */
        boolean isSetGrilledQuantity();
        
        /**
         * Sets the "GrilledQuantity" element.
         */
        void setGrilledQuantity(int grilledQuantity);
        
        /**
         * Sets (as xml) the "GrilledQuantity" element.
         */
        void xsetGrilledQuantity(org.apache.xmlbeans.XmlInt grilledQuantity);
        
        /**
         * Unsets the "GrilledQuantity" element.
         */
        void unsetGrilledQuantity();
        
        /**
         * Gets the "DayPart" element.
         */
        int getDayPart();
        
        /**
         * Gets (as xml) the "DayPart" element.
         */
        org.apache.xmlbeans.XmlInt xgetDayPart();
        
        /**
         * True if has "DayPart" element.
         */
        boolean isSetDayPart();
        
        /**
         * Sets the "DayPart" element.
         */
        void setDayPart(int dayPart);
        
        /**
         * Sets (as xml) the "DayPart" element.
         */
        void xsetDayPart(org.apache.xmlbeans.XmlInt dayPart);
        
        /**
         * Unsets the "DayPart" element.
         */
        void unsetDayPart();
        
        /**
         * Gets the "AutoCondiment" element.
         */
        boolean getAutoCondiment();
        
        /**
         * Gets (as xml) the "AutoCondiment" element.
         */
        org.apache.xmlbeans.XmlBoolean xgetAutoCondiment();
        
        /**
         * True if has "AutoCondiment" element.
         */
        boolean isSetAutoCondiment();
        
        /**
         * Sets the "AutoCondiment" element.
         */
        void setAutoCondiment(boolean autoCondiment);
        
        /**
         * Sets (as xml) the "AutoCondiment" element.
         */
        void xsetAutoCondiment(org.apache.xmlbeans.XmlBoolean autoCondiment);
        
        /**
         * Unsets the "AutoCondiment" element.
         */
        void unsetAutoCondiment();
        
        /**
         * Gets the "ACDisplay" element.
         */
        java.lang.String getACDisplay();
        
        /**
         * Gets (as xml) the "ACDisplay" element.
         */
        org.apache.xmlbeans.XmlString xgetACDisplay();
        
        /**
         * True if has "ACDisplay" element.
         */
        boolean isSetACDisplay();
        
        /**
         * Sets the "ACDisplay" element.
         */
        void setACDisplay(java.lang.String acDisplay);
        
        /**
         * Sets (as xml) the "ACDisplay" element.
         */
        void xsetACDisplay(org.apache.xmlbeans.XmlString acDisplay);
        
        /**
         * Unsets the "ACDisplay" element.
         */
        void unsetACDisplay();
        
        /**
         * Gets the "DTName" element.
         */
        java.lang.String getDtName();
        
        /**
         * Gets (as xml) the "DTName" element.
         */
        org.apache.xmlbeans.XmlString xgetDtName();
        
        /**
         * True if has "DTName" element.
         */
        boolean isSetDtName();
        
        /**
         * Sets the "DTName" element.
         */
        void setDtName(java.lang.String dtName);
        
        /**
         * Sets (as xml) the "DTName" element.
         */
        void xsetDtName(org.apache.xmlbeans.XmlString dtName);
        
        /**
         * Unsets the "DTName" element.
         */
        void unsetDtName();
        
        /**
         * Gets the "SoldByPromotion" element.
         */
        int getSoldByPromotion();
        
        /**
         * Gets (as xml) the "SoldByPromotion" element.
         */
        org.apache.xmlbeans.XmlInt xgetSoldByPromotion();
        
        /**
         * True if has "SoldByPromotion" element.
         */
        boolean isSetSoldByPromotion();
        
        /**
         * Sets the "SoldByPromotion" element.
         */
        void setSoldByPromotion(int soldByPromotion);
        
        /**
         * Sets (as xml) the "SoldByPromotion" element.
         */
        void xsetSoldByPromotion(org.apache.xmlbeans.XmlInt soldByPromotion);
        
        /**
         * Unsets the "SoldByPromotion" element.
         */
        void unsetSoldByPromotion();
        
        /**
         * A factory class with static methods for creating instances
         * of this type.
         */
        
        public static final class Factory
        {
            /**
             * Creates a free-standing ItemView element value, not attached to any document. To get
             * one already inside an ItemViewDocumentBean, call addNewItemView on the document, or
             * hand this instance to setItemView.
             */
            public static ItemViewDocumentBean.ItemView newInstance()
            {
                // The loader returns a plain XmlObject. The cast holds only because the instance
                // is built for ItemView.type, which is bound to this interface. Null options means
                // the loader's defaults. The context type loader works from the current thread's
                // context class loader, so the schema must be visible there too, not only to the
                // loader used for the type field.
                return (ItemViewDocumentBean.ItemView) XmlBeans.getContextTypeLoader().newInstance(ItemViewDocumentBean.ItemView.type, null);
            }
            
            public static ItemViewDocumentBean.ItemView newInstance(XmlOptions options)
            {
                // Same as the no-argument form, except that the given options reach the type
                // loader. Null options gives the same call as newInstance().
                return (ItemViewDocumentBean.ItemView) XmlBeans.getContextTypeLoader().newInstance(ItemViewDocumentBean.ItemView.type, options);
            }
            
            /**
             * This constructor is private and never called, so the only use of Factory is its
             * static methods, which always go through ItemView.type.
             */
            private Factory()
            {
            } // No instance of this class allowed
        }
        
        /**
         * An XML Promo element holding an int value.
         */
        public interface Promo extends org.apache.xmlbeans.XmlInt
        {
            /**
             * Promo extends XmlInt, so each Promo element carries an int as its own content,
             * reached through the inherited XmlInt accessors. The Id accessors below are separate
             * from that value. The type comes from the same schema type system as ItemView and the
             * document, so all three must come from one compiled schema. The binary name needs
             * both '$' separators.
             */
            SchemaType type = (SchemaType) XmlBeans.typeSystemForClassLoader((ClassLiteralHolder.promoClass != null ? ClassLiteralHolder.promoClass
                    : (ClassLiteralHolder.promoClass = ClassLiteralHolder.classForName("com.selsavia.xmlbeans.ItemViewDocumentBean$ItemView$Promo"))).getClassLoader(), "schemaorg_apache_xmlbeans.system.s4241E5BD64F49907A1B25ACB086335A2").
                resolveHandle("promobbb8elemtype");
            
            /**
             * Returns a primitive, so an absent Id cannot come back as null, and there is no
             * isSetId to check first.
             */
            int getId();
            
            /**
             * Returns the schema-typed value object instead of a Java int, for callers that need
             * to inspect or validate it as XML.
             */
            org.apache.xmlbeans.XmlInt xgetId();
            
            /**
             * Takes a plain int, so any value from Integer.MIN_VALUE to Integer.MAX_VALUE can be
             * passed here.
             */
            void setId(int id);
            
            /**
             * Takes the value as an XmlInt, for callers already holding one from another XML
             * object.
             */
            void xsetId(org.apache.xmlbeans.XmlInt id);
            
            /**
             * A factory class with static methods for creating instances
             * of this type.
             */
            
            public static final class Factory
            {
                /**
                 * Creates a standalone Promo. To place one at a given position inside an ItemView,
                 * insertNewPromo(i) or addNewPromo on the parent return an element that is already
                 * attached there.
                 */
                public static ItemViewDocumentBean.ItemView.Promo newInstance()
                {
                    // Null options means loader defaults. The cast depends on Promo.type matching
                    // this interface, the same as for ItemView.
                    return (ItemViewDocumentBean.ItemView.Promo) XmlBeans.getContextTypeLoader().newInstance(ItemViewDocumentBean.ItemView.Promo.type, null);
                }
                
                public static ItemViewDocumentBean.ItemView.Promo newInstance(XmlOptions options)
                {
                    // Null options behaves like the no-argument Promo factory. The cast depends on
                    // Promo.type being bound to this interface.
                    return (ItemViewDocumentBean.ItemView.Promo) XmlBeans.getContextTypeLoader().newInstance(ItemViewDocumentBean.ItemView.Promo.type, options);
                }
                
                /**
                 * This constructor is private and never called; Promo instances come only from
                 * these static methods or from the parent ItemView.
                 */
                private Factory()
                {
                } // No instance of this class allowed
            }
        }
    }
    
    /**
     * A factory class with static methods for creating instances
     * of this type.
     */
    
    public static final class Factory
    {
        public static com.selsavia.xmlbeans.ItemViewDocumentBean newInstance()
        {
            // The new document starts empty, with no itemView element. Call addNewItemView or
            // setItemView before filling item fields, and check getItemView before relying on its
            // result.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().newInstance(com.selsavia.xmlbeans.ItemViewDocumentBean.type, null);
        }
        
        public static com.selsavia.xmlbeans.ItemViewDocumentBean newInstance(XmlOptions options)
        {
            // The given options go to the type loader when the empty document is built. Null makes
            // this identical to newInstance().
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().newInstance(com.selsavia.xmlbeans.ItemViewDocumentBean.type, options);
        }
        
        /**
         * @param xmlAsString the string value to parse
         */
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(java.lang.String xmlAsString) throws org.apache.xmlbeans.XmlException
        {
            // Parses the whole text as this document type. Input whose root does not fit the
            // itemView document is rejected with XmlException, not returned as some other type,
            // and malformed XML fails the same way. Parsing alone does not run full schema
            // validation, so call validate() on the result where that matters.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.selsavia.xmlbeans.ItemViewDocumentBean.type, null);
        }
        
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(java.lang.String xmlAsString, XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            // Passing null options makes this exactly the one-argument overload.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(xmlAsString, com.selsavia.xmlbeans.ItemViewDocumentBean.type, options);
        }
        
        /**
         * @param file the file from which to load an xml document
         */
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(java.io.File file) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // IOException covers a missing or unreadable file, and XmlException covers content
            // that is not well-formed XML or does not match the itemView document.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(file, com.selsavia.xmlbeans.ItemViewDocumentBean.type, null);
        }
        
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(java.io.File file, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // The given options go to the parser. Null makes this identical to parse(File).
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(file, com.selsavia.xmlbeans.ItemViewDocumentBean.type, options);
        }
        
        /**
         * @param u the URL from which to load an xml document
         */
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(java.net.URL u) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Opens and reads the URL on the calling thread, so this can block on the network.
            // Connection and read failures arrive as IOException, separately from XmlException for
            // bad content.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(u, com.selsavia.xmlbeans.ItemViewDocumentBean.type, null);
        }
        
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(java.net.URL u, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Same network behaviour as parse(URL), with the given options passed to the parser.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(u, com.selsavia.xmlbeans.ItemViewDocumentBean.type, options);
        }
        
        /**
         * @param is the inputstream to parse
         */
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(java.io.InputStream is) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // The stream carries raw bytes, so the parser takes the character encoding from the
            // XML declaration or byte order mark. IOException covers read failures on the stream,
            // and XmlException covers content that does not parse as this document.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(is, com.selsavia.xmlbeans.ItemViewDocumentBean.type, null);
        }
        
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(java.io.InputStream is, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Same encoding rules as parse(InputStream), with the given options passed to the
            // parser.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(is, com.selsavia.xmlbeans.ItemViewDocumentBean.type, options);
        }
        
        /**
         * @param r the reader to parse
         */
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(java.io.Reader r) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // The reader already delivers decoded characters, so an encoding named in the XML
            // declaration plays no part in decoding them. A wrongly configured reader yields wrong
            // text, not an error.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(r, com.selsavia.xmlbeans.ItemViewDocumentBean.type, null);
        }
        
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(java.io.Reader r, XmlOptions options) throws org.apache.xmlbeans.XmlException, java.io.IOException
        {
            // Same as parse(Reader), with the given options passed to the parser.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(r, com.selsavia.xmlbeans.ItemViewDocumentBean.type, options);
        }
        
        /**
         * @param sr the XMLStreamReader to parse
         */
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(javax.xml.stream.XMLStreamReader sr) throws org.apache.xmlbeans.XmlException
        {
            // Reads events from a StAX reader the caller has created and positioned. Unlike the
            // stream, file and URL overloads, no IOException is declared here.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(sr, com.selsavia.xmlbeans.ItemViewDocumentBean.type, null);
        }
        
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(javax.xml.stream.XMLStreamReader sr, XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            // Same as parse(XMLStreamReader), with the given options passed to the parser.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(sr, com.selsavia.xmlbeans.ItemViewDocumentBean.type, options);
        }
        
        /**
         * @param node the Node to parse
         */
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(org.w3c.dom.Node node) throws org.apache.xmlbeans.XmlException
        {
            // Starts from an already parsed DOM tree, so no byte decoding or I/O happens and no
            // IOException is declared. A node that does not fit this document type still fails
            // with XmlException.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(node, com.selsavia.xmlbeans.ItemViewDocumentBean.type, null);
        }
        
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(org.w3c.dom.Node node, XmlOptions options) throws org.apache.xmlbeans.XmlException
        {
            // Same as parse(Node), with the given options passed to the parser.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(node, com.selsavia.xmlbeans.ItemViewDocumentBean.type, options);
        }
        
        /**
         * Takes the XmlBeans XMLInputStream type, not StAX. The XMLStreamException it declares is
         * the org.apache.xmlbeans.xml.stream one, not javax.xml.stream's, so catch blocks must
         * name the right class.
         */
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(xis, com.selsavia.xmlbeans.ItemViewDocumentBean.type, null);
        }
        
        public static com.selsavia.xmlbeans.ItemViewDocumentBean parse(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            // Same as parse(XMLInputStream), with the given options passed to the parser.
            return (com.selsavia.xmlbeans.ItemViewDocumentBean) XmlBeans.getContextTypeLoader().parse(xis, com.selsavia.xmlbeans.ItemViewDocumentBean.type, options);
        }
        
        /**
         * Builds no document. It wraps the given stream so that its events are checked against the
         * ItemViewDocumentBean type while the caller reads them, and schema errors surface during
         * that reading, not up front.
         */
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            // Null options means the loader's default validation settings.
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.selsavia.xmlbeans.ItemViewDocumentBean.type, null);
        }
        
        public static org.apache.xmlbeans.xml.stream.XMLInputStream newValidatingXMLInputStream(org.apache.xmlbeans.xml.stream.XMLInputStream xis, XmlOptions options) throws org.apache.xmlbeans.XmlException, org.apache.xmlbeans.xml.stream.XMLStreamException
        {
            // The given options go to the validating wrapper. Null makes this identical to the
            // one-argument form.
            return XmlBeans.getContextTypeLoader().newValidatingXMLInputStream(xis, com.selsavia.xmlbeans.ItemViewDocumentBean.type, options);
        }
        
        /**
         * This constructor is private and never called; documents come only from the static
         * newInstance and parse methods here.
         */
        private Factory()
        {
        } // No instance of this class allowed
    }
}
