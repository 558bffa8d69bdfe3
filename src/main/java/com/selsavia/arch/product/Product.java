/*
 * Holds one product's configuration: scalar codes and flags, and nested sections such as
 * composition, choices, add-ons, production and prices. It also holds the tag and attribute names
 * the XML mapping reads through retrieveTagAttributes and retrieveParameters. getProductName
 * resolves a display name through NamesDb for a locale, falling back to a default language and
 * then to the product's own name. getComponent and getAdditionalComponent search the component
 * lists in a fixed order, and getRtmMainComponentProductCodes consults ProductDb for each
 * component. Java serialization goes through writeObject and readObject, which must keep the same
 * field order.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.exception.unrecoverable.ProductNotFoundException;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class Product implements IProduct, IXMLalizable {
  /**
   * Holds five attribute names, which the static block at the end of the class assigns.
   */
  private static final String[] ATTRIBUTES;
  /**
   * Unlocalized name, used when no locale is given or when the chosen language has no entry for
   * this product code.
   */
  private ProductName productname = new ProductName();
  private int statusCode;
  private int productClass;
  private int productCategory;
  private boolean salable;
  private String productCode;
  private String rawItemCode;
  private String barCode;
  private String equivalent;
  private String displayAs;
  private String pOSMenuID;
  private int familyGroup;
  private int dayPartCode;
  private int displayOrder;
  private boolean displayWaste;
  private boolean upsizable;
  private boolean containerVM;
  private boolean secondary;
  private Distribution distribution;
  private AddonSales addonSales;
  private Production production;
  private ProductionLevel productionLevel;
  private boolean modified;
  private String classification;

  public void setXmlContent(String xmlContent) {
    this.xmlContent = xmlContent;
  }

  public String getXMLContent() {
    return xmlContent;
  }

  /**
   * A freshly built product starts with an empty string here, not null.
   */
  private String xmlContent = new String(); 

  private CustomParameters customParameters; 
  public AddonSales getAddonSales() {
    return addonSales;
  }
  public String getBarCode() {
    return barCode;
  }
  public CanAdds getCanAdds() {
    return canAdds;
  }
  public Choices getChoices() {
    return choices;
  }
  public Comments getComments() {
    return comments;
  }
  public int getDayPartCode() {
    return dayPartCode;
  }
  public Department getDepartment() {
    return department;
  }
  public int getDisplayOrder() {
    return displayOrder;
  }
  public boolean getDisplayWaste() {
    return displayWaste;
  }
  public Distribution getDistribution() {
    return this.distribution;
  }
  public String getEquivalent() {
    return equivalent;
  }
  public String getDisplayAs() {
    return displayAs;
  }
  public int getFamilyGroup() {
    return familyGroup;
  }
  public Composition getComposition() {
    return composition;
  }
  public String getPOSMenuID() {
    return pOSMenuID;
  }
  public Presentation getPresentation() {
    return presentation;
  }
  public int getProductCategory() {
    return this.productCategory;
  }
  public int getProductClass() {
    return productClass;
  }
  public String getProductCode() {
    return productCode;
  }
  public Production getProduction() {
    return production;
  }
  public ProductionLevel getProductionLevel() {
    return productionLevel;
  }
  public String getRawItemCode() {
    return rawItemCode;
  }
  public boolean getSalable() {
    return salable;
  }
  public SizeSelection getSizeSelection() {
    return sizeSelection;
  }
  public int getStatusCode() {
    return statusCode;
  }
  public boolean getUpsizable() {
    return upsizable;
  }

  public boolean getContainerVM() {
    return this.containerVM;
  }

  /**
   * @param containervm The containervm to set.
   */
  public void setContainerVM(boolean containervm) {
    this.containerVM = containervm;
  }

  public boolean getSecondary() {
    return this.secondary;
  }

  public void setAddonSales(AddonSales addonsales) {
    addonSales = addonsales;
  }
  public void setBarCode(String barcode) {
    barCode = barcode;
  }
  public void setCanAdds(CanAdds canadds) {
    canAdds = canadds;
  }
  public void setChoices(Choices choices) {
    this.choices = choices;
  }
  public void setComments(Comments comments) {
    this.comments = comments;
  }
  public void setDayPartCode(int daypartcode) {
    dayPartCode = daypartcode;
  }
  public void setDepartment(Department department) {
    this.department = department;
  }
  public void setDisplayOrder(int displayorder) {
    displayOrder = displayorder;
  }
  public void setDisplayWaste(boolean displaywaste) {
    displayWaste = displaywaste;
  }
  public void setDistribution(Distribution distribution) {
    this.distribution = distribution;
  }
  public void setEquivalent(String equivalent) {
    this.equivalent = equivalent;
  }
  public void setDisplayAs(String displayas) {
    displayAs = displayas;
  }
  public void setFamilyGroup(int familygroup) {
    familyGroup = familygroup;
  }
  public void setComposition(Composition composition) {
    this.composition = composition;
  }
  public void setPOSMenuID(String posmenuid) {
    pOSMenuID = posmenuid;
  }
  public void setPresentation(Presentation presentation) {
    this.presentation = presentation;
  }
  public void setProductCategory(int productCategory) {
    this.productCategory = productCategory;
  }
  public void setProductClass(int productClass) {
    this.productClass = productClass;
  }
  public void setProductCode(String productcode) {
    productCode = productcode;
  }
  public void setProduction(Production production) {
    this.production = production;
  }
  public void setProductionLevel(ProductionLevel productionLevel) {
    this.productionLevel = productionLevel;
  }
  public void setRawItemCode(String rawitemcode) {
    rawItemCode = rawitemcode;
  }
  public void setSalable(boolean salable) {
    this.salable = salable;
  }
  public void setSizeSelection(SizeSelection sizeSelection) {
    this.sizeSelection = sizeSelection;
  }
  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }
  public void setUpsizable(boolean upsizable) {
    this.upsizable = upsizable;
  }

  public void setSecondary(boolean secondary) {
    this.secondary = secondary;
  }
  /**
   * Hashes the product code through toString, which matches equals, since equals also compares
   * product codes; both need productCode to be set.
   */
  public int hashCode() {
    return toString().hashCode();
  }

  public String toString() {
    return getProductCode();
  }

  /**
   * Scans IProduct.PRODUCTCLASS from index 1 and returns the first matching index, or 0 when
   * nothing matches, so index 0 is never reported as a match. For example, a name equal to
   * PRODUCTCLASS[2] yields 2. When ProductDb.stopFlag is nonzero, the loop ends after comparing
   * index 1. productClassName must not be null.
   */
  public int retrieveProductClass(String productClassName) {
    int index = 1;
    int stop = ProductDb.stopFlag;
    for (; index < IProduct.PRODUCTCLASS.length;) {
      if (productClassName.equals(IProduct.PRODUCTCLASS[index])) {
        return index;
      }

      index++;

      if (stop != 0)
        break;
    }

    return 0;
  }

  public ProductName getProductName(Locale locale) {
    return getProductName(locale,true);
  }
  /**
   * A null locale returns the product's own name. Otherwise the key is language then country with
   * no separator, so Locale("en","US") gives "enUS". With usedefault, a missing language is
   * retried under strings[2]. If the language is found, its entry for this code wins, then the own
   * name is used; if both are null, ProductNotFoundException carries the code and the key.
   */
  public ProductName getProductName(Locale locale,boolean usedefault) {
    ProductName result = null;

    if (locale == null) {
      result = productname;
    }
    else {
      String language = locale.getLanguage() + "" + locale.getCountry();

      Language lang = (Language) NamesDb.getInstance().getLanguage().get(language);

      if (lang == null) {
        if (usedefault) {
          lang = (Language) NamesDb.getInstance().getLanguage().get(strings[2]);
        }
      }

      // Lang can be null here with usedefault false, which returns null. If usedefault was true
      // and even the fallback key was missing, the code goes to the throw below instead.
      if (lang == null && !usedefault) {
        return null;
      }
      else if (lang != null) {
        ProductName localized = lang.getProductName(getProductCode());

        if (localized == null) {
          localized = productname;
        }

        if (localized == null) {
          throw new ProductNotFoundException(strings[1], new String[] { getProductCode(),
              language });
        }

        result = localized;
      }
      else
        throw new ProductNotFoundException(strings[1], new String[] { getProductCode(),
            language });
    }

    return result;
  }

  public String[] retrieveTagAttributes() {
    return Product.ATTRIBUTES;
  }

  public String[] retrieveParameters() {
    return Product.TAGORDER;
  }

  public PriceList getPriceList() {
    return priceList;
  }

  public void setPriceList(PriceList pricelist) {
    priceList = pricelist;
  }

  /**
   * Uses the store profile's locale with fallback on. If that yields null, it asks again with no
   * locale, which returns the product's own name.
   */
  public ProductName getProductName() {
    ProductName pn = getProductName(StoreDB.getInstance().getStoreProfile().getLocalization().getLocale());
    if (pn == null)
     return getProductName(null);
    else
     return pn;
   }
  public boolean getModified() {
    return this.modified;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  /**
   * The order of writes here is the stream layout, and readObject must read the same types in
   * exactly this order. A field added to one method has to be added at the same position in the
   * other, or every later read gets the wrong value.
   */
  private void writeObject(ObjectOutputStream ois) throws IOException {
    ois.writeInt(dayPartCode);
    ois.writeInt(displayOrder);
    ois.writeInt(familyGroup);
    ois.writeInt(productCategory);
    ois.writeInt(productClass);
    ois.writeInt(statusCode);
    ois.writeBoolean(displayWaste);
    ois.writeBoolean(modified);
    ois.writeBoolean(salable);
    ois.writeBoolean(upsizable);
    ois.writeBoolean(secondary);
    ois.writeObject(barCode != null ? barCode: null);
    ois.writeObject(equivalent != null ? equivalent: null);
    ois.writeObject(displayAs != null ? displayAs: null);
    ois.writeObject(pOSMenuID != null ? pOSMenuID: null);
    ois.writeObject(productCode != null ? productCode : null);
    ois.writeObject(rawItemCode != null ? rawItemCode: null);
    ois.writeObject(addonSales);
    ois.writeObject(canAdds);
    ois.writeObject(choices);
    ois.writeObject(comments);
    ois.writeObject(composition);
    ois.writeObject(department);
    ois.writeObject(distribution);
    ois.writeObject(presentation);
    ois.writeObject(priceList);
    ois.writeObject(production);
    ois.writeObject(productionLevel);
    ois.writeObject(productname);
    ois.writeObject(sizeSelection);
    ois.writeObject(customParameters);
    ois.writeObject(autoCondiments);
    ois.writeObject(autoCondimentDisplay);
    ois.writeObject(smartRouting);
    // containerVM is written after the object fields, not with the other booleans, so readObject
    // reads it back at that same position.
    ois.writeBoolean(containerVM);
    ois.writeObject(xmlContent);
    ois.writeObject(classification);
   }

  /**
   * Mirrors writeObject step for step; if the stream holds a different type at some position, the
   * cast fails with ClassCastException.
   */
  private void readObject(ObjectInputStream ois) throws IOException, ClassNotFoundException {
    dayPartCode = ois.readInt();
    displayOrder = ois.readInt();
    familyGroup = ois.readInt();
    productCategory = ois.readInt();
    productClass = ois.readInt();
    statusCode  = ois.readInt();
    displayWaste = ois.readBoolean();
    modified = ois.readBoolean();
    salable = ois.readBoolean();
    upsizable = ois.readBoolean();
    secondary = ois.readBoolean();
    barCode = (String)ois.readObject();
    equivalent = (String)ois.readObject();
    displayAs = (String)ois.readObject();
    pOSMenuID= (String)ois.readObject();
    productCode = (String)ois.readObject();
    rawItemCode = (String)ois.readObject();
    addonSales = (AddonSales)ois.readObject();
    canAdds = (CanAdds)ois.readObject();
    choices= (Choices)ois.readObject();
    comments= (Comments)ois.readObject();
    composition = (Composition)ois.readObject();
    department = (Department)ois.readObject();
    distribution = (Distribution)ois.readObject();
    presentation = (Presentation)ois.readObject();
    priceList = (PriceList)ois.readObject();
    production = (Production)ois.readObject();
    productionLevel = (ProductionLevel)ois.readObject();
    productname =  (ProductName)ois.readObject();
    sizeSelection = (SizeSelection)ois.readObject();
    customParameters = (CustomParameters)ois.readObject();
    autoCondiments = (AutoCondiments)ois.readObject();
    autoCondimentDisplay = (AutoCondimentDisplay)ois.readObject();
    smartRouting = (SmartRouting)ois.readObject();
    containerVM = ois.readBoolean();
    xmlContent = (String)ois.readObject();
    classification = (String)ois.readObject();
  }

  public SmartRouting getSmartRouting() {
    return smartRouting;
  }

  public void setSmartRouting(SmartRouting smartRouting) {
    this.smartRouting = smartRouting;
  }

  public CustomParameters getCustomParameters() {
    return customParameters;
  }

  public void setCustomParameters(CustomParameters customparameters) {
    customParameters = customparameters;
  }

 /**
  * Looks for a component whose product code is the decimal form of listorder, so 3 becomes "3".
  */
 public Component getComponent(int listorder)
 {
   return getComponent(Integer.toString(listorder));
 }

 /**
  * Searches composition, then choices, then the add-on lists via getAdditionalComponent, and
  * returns the first component whose product code equals productCode, or null. A null section or a
  * null list is skipped. A match only counts while ProductDb.stopFlag, read once on entry, is
  * zero.
  */
 public Component getComponent(String productCode)
 {
  Component component = null;

  int stop = ProductDb.stopFlag;
  if(composition != null && composition.getComponent() != null)
  {
    for(Iterator it = composition.getComponent().iterator();it.hasNext();)
    {
      component = (Component)it.next();   

      // A miss resets the variable to null, so a loop that ends without a match leaves null and
      // the next stage still runs.
      if (component.getProductCode().equals(productCode) && stop == 0)
       break;
      else
       component = null;
    }
  }

  if( component == null )
  {
    if( choices != null &&choices.getComponent() != null)
    {
      for(Iterator it = choices.getComponent().iterator();it.hasNext();)
      {
       component = (Component)it.next();
       if (component.getProductCode().equals(productCode) && stop == 0) 
        break;
       else
        component = null;
      }
    }
  }

  if(  component == null )
    component = getAdditionalComponent(productCode);

  return component;
 }

 public Component getAdditionalComponent(int listorder)
 {
  return getAdditionalComponent(Integer.toString(listorder));
 }

 /**
  * Runs the same scan as getComponent over canAdds, then comments, then autoCondiments, and
  * returns the first match or null.
  */
 public Component getAdditionalComponent(String productCode)
 {
  Component component = null;

  int stop = ProductDb.stopFlag;
  // component is always null at this point, so only the canAdds checks decide whether this loop
  // runs.
  if(component == null && canAdds != null && canAdds.getComponent() != null )
  {
    for(Iterator it = canAdds.getComponent().iterator();it.hasNext();)
    {
      component = (Component)it.next();
      if (component.getProductCode().equals(productCode) && stop == 0)
       break;
      else
       component = null;
    }
   }

  if( component == null )
  {
    if( comments != null && comments.getComponent() != null)
    {
      for(Iterator it = comments.getComponent().iterator();it.hasNext();)
      {
       component = (Component)it.next();
       if (component.getProductCode().equals(productCode) && stop == 0) 
        break;
       else
        component = null;
      }
    }
  }

  if( component == null && autoCondiments != null && autoCondiments.getComponent() != null)
  {
    for(Iterator it = autoCondiments.getComponent().iterator();it.hasNext();)
    {
     component = (Component)it.next();
     if (component.getProductCode().equals(productCode) && stop == 0) 
      break;
     else
      component = null;
    }
  }

  return component;
 }

 public AutoCondimentDisplay getAutoCondimentDisplay() {
   return autoCondimentDisplay;
 }

 public void setAutoCondimentDisplay(AutoCondimentDisplay autocondimentdisplay) {
   autoCondimentDisplay = autocondimentdisplay;
 }

 public AutoCondiments getAutoCondiments() {
   return autoCondiments;
 }

 public void setAutoCondiments(AutoCondiments autocondiments) {
   autoCondiments = autocondiments;
 }

 public String getClassification() {
   return classification;
 }

 public void setClassification(String classification) {
   this.classification = classification;
 }
/**
 * Alias of setSmartRouting; like getSmarRoutingParameters, it uses the same smartRouting field.
 */
public void setSmartRoutingParameters(SmartRouting smartRoutingParameters) {
  this.smartRouting = smartRoutingParameters;
}

public SmartRouting getSmarRoutingParameters() {
  return smartRouting;
}
/**
 * Collects, in composition order, the codes of components whose ProductDb product has a rapid
 * turnover monitor of the type in strings[0]. With no composition, the result is an empty list,
 * and components unknown to ProductDb are skipped. The method expects composition.getComponent()
 * and each found product's getProduction() to be non-null. When ProductDb.stopFlag is nonzero, it
 * stops after the first code it adds.
 */
public List getRtmMainComponentProductCodes() {
  List rtmMainComponents = new ArrayList();
  if( this.composition == null )
    return rtmMainComponents;
  for (Iterator it = this.composition.getComponent().iterator();it.hasNext();) {
    Component component = (Component) it.next();
    IProduct p = ProductDb.getInstance().getProduct(component.getProductCode());
    if( p != null ) {
	    if(p.getProduction().getRapidTurnoverMonitor() != null &&
	      strings[0].equals(p.getProduction().getRapidTurnoverMonitor().getType()) ) {
	      rtmMainComponents.add(component.getProductCode());
	      if(ProductDb.stopFlag!=0)
	        break;
	    }
    }
  }
return rtmMainComponents;
}
//hashCode and equals are both keyed on the product code
public boolean equals(Object obj) {
  // The argument is cast to Product, so it must be one, and this product's code must be non-null.
  return ( this.productCode.equals(((Product)obj).getProductCode()) );
}
  private Department department;
  private Composition composition;
  /**
   * A new product starts with the list from PriceList.createInitialPriceList rather than null.
   */
  private PriceList priceList = PriceList.createInitialPriceList();
  private CanAdds canAdds;
  private Comments comments;
  private Choices choices;
  private static final String[] TAGORDER;
  private AutoCondimentDisplay autoCondimentDisplay;
  private AutoCondiments autoCondiments;
  private SizeSelection sizeSelection;
  private Presentation presentation;
  private SmartRouting smartRouting;
  /**
   * Holds three strings set in the static block. Entry [0] is the monitor type compared in
   * getRtmMainComponentProductCodes, [1] is the first argument given to ProductNotFoundException,
   * and [2] is the fallback language key in getProductName.
   */
  private static String[] strings;

  // Decodes an obfuscated string literal (first pass).
  private static char[] xorChars(String s) {
    // Only a one-character string has its char changed here; longer strings reach xorString
    // unchanged.
    char c[] = s.toCharArray();
    if (c.length == 1) {
        c[0] = (char)(c[0] ^ 21);
    }
    return c;
  }

  // Decodes an obfuscated string literal (second pass) and interns it.
  private static String xorString(char c[]) {
    int length = c.length;
    // Each char is XORed with one of five keys picked by its index modulo 5, so the key pattern
    // repeats every five chars.
    for (int i=0; i < length; i++) {
        switch (i % 5) {
        case 0:
            c[i] = (char)(c[i] ^ 56);
            break;
        case 1:
            c[i] = (char)(c[i] ^ 60);
            break;
        case 2:
            c[i] = (char)(c[i] ^ 11);
            break;
        case 3:
            c[i] = (char)(c[i] ^ 55);
            break;
        default:
            c[i] = (char)(c[i] ^ 21);
        }
    }
    return (new String(c)).intern();
  }

  static {
    // ATTRIBUTES, TAGORDER and strings are declared without a value, so this block is where they
    // get their arrays. The entry order is what retrieveTagAttributes and retrieveParameters hand
    // back.
    ATTRIBUTES = new String[] { xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
  };
    // retrieveParameters returns this array as it is, so the order of its entries is the order the
    // XML mapping receives.
    TAGORDER = new String[] { xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
,xorString(xorChars(""))
  };
    // Index positions matter here, because getProductName and getRtmMainComponentProductCodes read
    // entries 0, 1 and 2 by position.
    Product.strings = new String[] {
    xorString(xorChars("")),
    xorString(xorChars("")),
    xorString(xorChars(""))
    };
  }
}
