/*
 * Holds one line of an order tree: codes, quantities, prices and taxes at several calculation
 * steps, display settings, per-type promotion counts, named custom parameters and a list of child
 * item views. toXML writes the view as XML: it opens a wrapper, lets addXMLtags and then
 * addRebuildXMLtags emit one tag per field, closes the wrapper and then recurses into each child.
 * setViewAttribute works the other way, assigning one field from a key/value pair, and it compares
 * keys against the same entries of the static strings table that addXMLtags uses for tag names.
 * clone copies fields, and optionally children, into a new instance, and split uses clone to
 * divide this view's quantity and children between itself and a new view. Several loops read the
 * shared static flag View.abortLoops and stop after their first pass while it is set.
 */
package com.selsavia.arch.view;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.ITransactionItem;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.xml.XMLString;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Mutable and serializable. The child list, the custom parameter list and the promotion array are
 * handed out directly by their getters, so callers that change them change this view.
 */
public class ItemView implements IItemView, Serializable {

  private static final long serialVersionUID = 1815442999915L;
  
  private int showWay;
  private int level;
  private BigDecimal unitPrice;
  private BigDecimal totalPrice;
  private BigDecimal foreignProductPrice;
  private BigDecimal foreignUnitPrice;
  private BigDecimal foreignTotalPrice;
  private String itemCode;
  private String productCode;
  private String colorRGB;
  private int quantity;
  private String description;
  private boolean currentSelected;
  private int displayOrder;
  private int productType;
  private boolean quantityChanged;
  private int quantityPromo;
  private int taxId;
  private boolean isGrillLine;
  private int familyGroup;
  private int specialModifiers;
  private int componentMaxQtd;
  private int componentMinQtd;
  private int componentDefaultQtd;
  private String longName;
  /**
   * Promotion quantity per promotion type, indexed 0 to 4. setQuantityPromo ignores indexes
   * outside that range, while setViewAttribute writes the parsed index directly and throws
   * ArrayIndexOutOfBoundsException when it is out of range.
   */
  private int[] promoByType = new int[5];
  private int grilledQuantity;
  private int displayGroup;
  private int dayPart;
  private BigDecimal productPrice;
  private BigDecimal totalTax;
  private BigDecimal adTotalPrice;
  private BigDecimal adTotalTax;
  private BigDecimal bpTotalPrice;
  private BigDecimal bpTotalTax;
  private boolean autoCondiment;
  private String acDisplay;
  /**
   * Child views. toXML only needs IItemView here, but clone and split cast each child to ItemView,
   * so children must be ItemView instances or subclasses of it.
   */
  private final List items = new ArrayList(3);
  private ITransactionItem itemRebuildData;
  /**
   * Parameter objects in insertion order. Names are not checked for duplicates, and
   * getCustomParameter returns the value of the first match.
   */
  private final List customParams = new ArrayList(1);
  private boolean isChgAfterServed;
  private String dtName;
  private BigDecimal unitTax;
  private BigDecimal promoAmount;
  private boolean costInclusive;
  private int soldByPromotion;
  
  /**
   * @return Returns the colorRGB.
   */
  public final String getColorRGB() {
    return colorRGB;
  }

  /**
   * @return Returns the currentSelected.
   */
  public final boolean isCurrentSelected() {
    return currentSelected;
  }

  /**
   * @return Returns the description.
   */
  public final String getDescription() {
    return description;
  }

  /**
   * @return Returns the level.
   */
  public final int getLevel() {
    return level;
  }

  /**
   * @return Returns the quantity.
   */
  public final int getQuantity() {
    return quantity;
  }

  /**
   * @return Returns the unitPrice.
   */
  public final BigDecimal getUnitPrice() {
    return unitPrice;
  }

  /**
   * @return the isGrillLine
   */
  public final boolean isGrillLine() {
    return isGrillLine;
  }

  /**
   * @param isGrillLine the isGrillLine to set
   */
  public final void setGrillLine(boolean isGrillLine) {
    this.isGrillLine = isGrillLine;
  }

  /**
   * @param colorRGB The colorRGB to set.
   */
  public final void setColorRGB(String colorRGB) {
    this.colorRGB = colorRGB;
  }

  /**
   * @param currentSelected The currentSelected to set.
   */
  public final void setCurrentSelected(boolean currentSelected) {
    this.currentSelected = currentSelected;
  }

  /**
   * @param description The description to set.
   */
  public final void setDescription(String description) {
    this.description = description;
  }

  /**
   * @param level The level to set.
   */
  public final void setLevel(int level) {
    this.level = level;
  }

  /**
   * @param quantity The quantity to set.
   */
  public void setQuantity(int quantity) {
    // Unlike most setters here it is not final, so a subclass override also runs when clone copies
    // into that subclass and when split sets the new view's quantity.
    this.quantity = quantity;
  }

  /**
   * @param unitPrice The unitPrice to set.
   */
  public final void setUnitPrice(BigDecimal unitPrice) {
    this.unitPrice = unitPrice;
  }

  /**
   * @return Returns the totalPrice.
   */
  public final BigDecimal getTotalPrice() {
    return totalPrice;
  }

  /**
   * @param totalPrice The totalPrice to set.
   */
  public final void setTotalPrice(BigDecimal totalPrice) {
    this.totalPrice = totalPrice;
  }

  /**
   * @return Returns the itemCode.
   */
  public final String getItemCode() {
    return itemCode;
  }

  /**
   * @param itemCode The itemCode to set.
   */
  public final void setItemCode(String itemCode) {
    this.itemCode = itemCode;
  }

  /**
   * Converts this itemView into XML representaton AND adds it to the XML
   * string passed in argument. If the tag -type does not exist (or if the 
   * attribute type is undefined) then it won't be added.
   * This method does not verify element type.
   * @param xml the container for the xml representation of this component
   */
  public final void toXML(StringBuffer xml) {
    // first of all add a generic parent tab
    xml.append(strings[59]);

    // call virtual method for derivated classes
    addXMLtags(xml);

    // Runs after the subclass hook, so the unit tax, promo amount and cost-inclusive tags always
    // come last inside the wrapper, just before strings[58] closes it.
    addRebuildXMLtags(xml);

    // then close generic parent tag
    xml.append(strings[58]);
	  
    // Children are appended after this view's closing tag rather than inside it, and each child
    // repeats the same steps, so the output is a depth-first, parent-before-child sequence of
    // sibling elements.
    List children = getItems();
    if (children != null) {
      for (Iterator it = children.iterator(); it.hasNext();) {
        IItemView item = (IItemView) it.next();
        item.toXML(xml);
      }
    }
  }

  /**
   * Uses the same overloads as the other fields, so a null or zero tax or promo amount and a false
   * costInclusive flag produce no tag at all.
   */
  private void addRebuildXMLtags(StringBuffer xml) {
    addXmlItem(xml, strings[5], unitTax);
    addXmlItem(xml, strings[4], promoAmount);
    addXmlItem(xml, strings[6], costInclusive);
  }

  /**
   * Hook that subclasses may override to add tags. Each field goes through an addXmlItem overload
   * that skips default values (0, null, false, or a zero decimal), so anything reading the XML
   * must treat a missing tag as the default.
   */
  protected void addXMLtags(StringBuffer xml) {
    // Read once per call. While View.abortLoops is true, each loop below stops after one
    // iteration, so at most promotion slot 0 and the first custom parameter are written.
    boolean singlePass = View.abortLoops;
    addXmlItem(xml, strings[33], itemCode);
    addXmlItem(xml, strings[23], productCode);
    addXmlItem(xml, strings[30], quantity);
    
    addXmlItem(xml, strings[13], unitPrice);
    addXmlItem(xml, strings[17], totalPrice);
    addXmlItem(xml, strings[44], totalTax);
    addXmlItem(xml, strings[50], productPrice);
    addXmlItem(xml, strings[46], foreignUnitPrice);
    addXmlItem(xml, strings[19], foreignTotalPrice);
    addXmlItem(xml, strings[47], foreignProductPrice);
      
    // Only these three text fields go through XMLString.replaceInvalidChar; other strings such as
    // itemCode, productCode, colorRGB and acDisplay are appended as they are.
    addXmlItem(xml, strings[35], XMLString.replaceInvalidChar(description));
    addXmlItem(xml, strings[24], XMLString.replaceInvalidChar(longName));
    addXmlItem(xml, strings[26], XMLString.replaceInvalidChar(dtName));
    addXmlItem(xml, strings[38], level);
    addXmlItem(xml, strings[25], productType);
    addXmlItem(xml, strings[28], quantityChanged);
    addXmlItem(xml, strings[18], taxId);

    addXmlItem(xml, strings[39], isGrillLine);

    addXmlItem(xml, strings[36], colorRGB);

    addXmlItem(xml, strings[16], quantityPromo);
    // The per-type entries are written only when quantityPromo is positive, and then only for
    // slots above zero. For example, quantityPromo 3 with promoByType {0,2,0,0,1} writes entries
    // for types 1 and 4, each built from the index and the count.
    if (quantityPromo > 0) {
      for (int i = 0;i < promoByType.length; i++) {
        if (promoByType[i] > 0) {
          xml.append(strings[54] + i + strings[48] + promoByType[i] + strings[52]);
        }
        if (singlePass) {
          RecoverableException.counter++;
          break;
        }
      }
    }

    addXmlItem(xml, strings[53], soldByPromotion);

    addXmlItem(xml, strings[37], currentSelected);

    addXmlItem(xml, strings[11], displayOrder);
    addXmlItem(xml, strings[32], displayGroup);
    addXmlItem(xml, strings[12], showWay);

    addXmlItem(xml, strings[10], familyGroup);
    addXmlItem(xml, strings[31], specialModifiers);
    addXmlItem(xml, strings[41], componentMinQtd);
    addXmlItem(xml, strings[45], componentMaxQtd);
    addXmlItem(xml, strings[15], componentDefaultQtd);
    addXmlItem(xml, strings[20], grilledQuantity);
    addXmlItem(xml, strings[56], dayPart);
    
    addXmlItem(xml, strings[34], adTotalPrice);
    addXmlItem(xml, strings[8], adTotalTax);
    addXmlItem(xml, strings[14], bpTotalPrice);
    addXmlItem(xml, strings[42], bpTotalTax);
    addXmlItem(xml, strings[40], autoCondiment);
    addXmlItem(xml, strings[21], acDisplay);
	  
    // Names and values are concatenated directly, without replaceInvalidChar, and every parameter
    // is written in list order.
    for (Iterator it = customParams.iterator(); it.hasNext();) {
      Parameter param = (Parameter) it.next();
      xml.append(strings[55] + param.getName() + strings[51]
        + param.getValue() + strings[49]);
      if (singlePass) {
        break;
      }
    }
  }
  
  /**
   * Appends without checking for an existing parameter of the same name.
   */
  public void addCustomParameter(Parameter parameter) {
    customParams.add(parameter);
  }
  
  /**
   * Wraps the pair in a new Parameter and appends it; the same duplicate rule applies.
   */
  public void addCustomParameter(String paramName, String paramValue) {
    Parameter param = new Parameter();
    param.setName(paramName);
    param.setValue(paramValue);
    customParams.add(param);
  }
  
  /** Adds an item to the XML String
   *  @param xml the XML string to update
   *  @param item the name of the item 
   *  @param value the value of the item
   */
  protected void addXmlItem(StringBuffer xml, String item, boolean value) {
    // Only true is written, as the text "true". A false value produces no tag, which a reader sees
    // the same as the field's default.
    if (value) {
      addXmlItem(xml, item, value + "");
    }
  }

  /** Adds an item to the XML String
   *  @param xml the XML string to update
   *  @param item the name of the item 
   *  @param value the value of the item
   */
  protected void addXmlItem(StringBuffer xml, String item, long value) {
    // int fields widen to long and arrive here, so a field holding 0 is left out of the XML.
    if (value != 0) {
      addXmlItem(xml, item, value + "");
    }
  }

  /** Adds an item to the XML String
   *  @param xml the XML string to update
   *  @param item the name of the item 
   *  @param value the value of the item
   */
  protected void addXmlItem(StringBuffer xml, String item, BigDecimal value) {
    // signum lets any zero value, such as 0.00, be skipped. BigDecimal.toString may use exponent
    // form, so a value created as new BigDecimal("1E+3") is written as "1E+3".
    if (value != null && value.signum() != 0) {
      addXmlItem(xml, item, value.toString());
    }
  }

  /** Adds an item to the XML String
   *  @param xml the XML string to update
   *  @param item the name of the item 
   *  @param value the value of the item
   */
  protected void addXmlItem(StringBuffer xml, String item, Object value) {
    // The String-valued calls from the other overloads also end up here, since no String overload
    // exists. An empty string is still written as an element with no content; only null is
    // skipped.
    if (value != null) {
      xml.append(strings[3])
         .append(item)
         .append('>')
         .append(value)
         .append(strings[2])
         .append(item)
         .append(strings[1]);
    }
  }

  /**
   * @return Returns the displayOrder.
   */
  public final int getDisplayOrder() {
    return displayOrder;
  }

  /**
   * @param displayOrder The displayOrder to set.
   */
  public final void setDisplayOrder(int displayOrder) {
    this.displayOrder = displayOrder;
  }

  /**
   * @return Returns the productType.
   */
  public final int getProductType() {
    return productType;
  }

  /**
   * @param productType The productType to set.
   */
  public final void setProductType(int productType) {
    this.productType = productType;
  }

  /**
   * @return Returns the quantityPromo.
   */
  public final int getQuantityPromo() {
    return quantityPromo;
  }

  /**
   * @return Returns the quantityChanged.
   */
  public final boolean getQuantityChanged() {
    return quantityChanged;
  }

  /**
   * @param quantityPromo The quantityPromo to set.
   */
  public final void setQuantityPromo(int quantityPromo) {
    this.quantityPromo = quantityPromo;
  }

  /**
   * @param quantityChanged The quantityChanged to set.
   */
  public final void setQuantityChanged(boolean quantityChanged) {
    this.quantityChanged = quantityChanged;
  }

  /**
   * @param productCode The productCode to set.
   */
  public final void setProductCode(String productCode) {
    this.productCode = productCode;
  }

  /**
   * @return Returns the productCode.
   */
  public final String getProductCode() {
    return productCode;
  }

  /**
   * @param showWay The showWay to set.
   */
  public final void setShowWay(int showWay) {
    this.showWay = showWay;
  }

  /**
   * @return Returns the showWay.
   */
  public final int getShowWay() {
    return showWay;
  }

  /**
   * Sets at most one field per call, chosen by comparing key with the strings entries that
   * addXMLtags uses for the same field. Unknown keys are ignored, and a null key throws
   * NullPointerException at the first equals. Each match returns at once unless View.abortLoops is
   * set, in which case every later comparison still runs.
   */
  public void setViewAttribute(String key, String value, Map attrs) {
    boolean singlePass = View.abortLoops;
    if (key.equals(strings[33])) {
      this.itemCode = value;
      if (!singlePass) return;
    }
    if (key.equals(strings[23])) {
      this.productCode = value;
      if (!singlePass) return;
    }
    if (key.equals(strings[36])) {
      this.colorRGB = value;
      if (!singlePass) return;
    }
    if (key.equals(strings[37])) { 
      // Boolean.valueOf gives true only for "true" in any letter case, so null, "1" or "yes" all
      // set the flag to false.
      this.currentSelected = Boolean.valueOf(value).booleanValue();
      if (!singlePass) return;
    }
    // Integer.parseInt throws NumberFormatException on a null or non-integer value. The exception
    // leaves the field unchanged and ends the call.
    if (key.equals(strings[11])) {
      this.displayOrder = Integer.parseInt(value);
      if (!singlePass) return;
    }
    if (key.equals(strings[30])) {
      this.quantity = Integer.parseInt(value);
      if (!singlePass) return;
    }
    if (key.equals(strings[13])) {
      // new BigDecimal keeps the scale of the text, so "2.50" is stored as 2.50 and written back
      // by toXML as "2.50".
      this.unitPrice = new BigDecimal(value);
      if (!singlePass) return;
    }
    if (key.equals(strings[38])) {
      this.level = Integer.parseInt(value);
      if (!singlePass) return;
    }
    if (key.equals(strings[25])) {
      this.productType =  Integer.parseInt(value);
      if (!singlePass) return;
    }
    if (key.equals(strings[28])) {
      this.quantityChanged = Boolean.valueOf(value).booleanValue();
      if (!singlePass) return;
    }
    if (key.equals(strings[16])) {
      this.quantityPromo = Integer.parseInt(value);
      if (!singlePass) return;
    }
    // The promotion type index comes from the attribute map rather than from value, so attrs must
    // hold a numeric entry under strings[29]. quantityPromo is not changed here, and toXML writes
    // these slots only when quantityPromo is positive.
    if (key.equals(strings[43])) {
      this.promoByType[Integer.parseInt((String) attrs.get(strings[29]))] = 
        Integer.parseInt(value);
      if (!singlePass) return;
    }
   
    if (key.equals(strings[12])) {
      this.showWay = Integer.parseInt(value);
      if (!singlePass) return;
    }

    if (key.equals(strings[17])) {
      this.totalPrice = new BigDecimal(value);
      if (!singlePass) return;
    }
    if (key.equals(strings[44])) {
      this.totalTax = new BigDecimal(value);
      if (!singlePass) return;
    }
    if (key.equals(strings[35])) {
      this.description = value;
      if (!singlePass) return;
    }
    if (key.equals(strings[24])) {
      this.longName = value;
      if (!singlePass) return;
    }
    if(key.equals(strings[18])) {
      taxId = Integer.parseInt(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[39])) {
      this.isGrillLine = Boolean.valueOf(value).booleanValue();
      if (!singlePass) return;
    }
    if(key.equals(strings[10])) {
      familyGroup = Integer.parseInt(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[31])) {
      specialModifiers = Integer.parseInt(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[45])) {
      componentMaxQtd = Integer.parseInt(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[41])) {
      componentMinQtd = Integer.parseInt(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[15])) {
      componentDefaultQtd = Integer.parseInt(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[20])) {
      grilledQuantity = Integer.parseInt(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[32])) {
      displayGroup = Integer.parseInt(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[34])) {
      adTotalPrice = new BigDecimal(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[8])) {
      adTotalTax = new BigDecimal(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[14])) {
      bpTotalPrice = new BigDecimal(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[42])) {
      bpTotalTax = new BigDecimal(value);
      if (!singlePass) return;
    }
    // Ignores value and builds the parameter from two attribute map entries. Each call appends, so
    // repeated keys accumulate parameters instead of replacing one.
    if(key.equals(strings[9])) {
      Parameter param = new Parameter();
      param.setName((String) attrs.get(strings[27]));
      param.setValue((String) attrs.get(strings[22]));
      customParams.add(param);
      if (!singlePass) return;
    }
    if(key.equals(strings[7])) {
      isChgAfterServed = Boolean.valueOf(value).booleanValue();
      if (!singlePass) return;
    }
    if(key.equals(strings[19])) {
      foreignTotalPrice = new BigDecimal(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[46])) {
      foreignUnitPrice = new BigDecimal(value);
      if (!singlePass) return;
    }
    if(key.equals(strings[40])) {
      autoCondiment = Boolean.valueOf(value).booleanValue();
      if (!singlePass) return;
    }

    if(key.equals(strings[21])) {
      acDisplay = value;
      if (!singlePass) return;
    }
    // Last check, so no return is needed after it.
    if(key.equals(strings[26])) {
      dtName = value;
    }
  }
  
  /**
   * Always produces a plain ItemView. A subclass can call the protected overload with its own
   * instance to keep its type.
   */
  public IItemView clone(boolean copyChildren) {
    return clone(new ItemView(), copyChildren);
  }

  /**
   * Copies field by field into dest through its setters. String and BigDecimal values are shared
   * by reference, while custom parameters are rebuilt as new Parameter objects so the two views do
   * not share them.
   */
  protected final IItemView clone(ItemView dest, boolean copyChildren) {
    boolean singlePass = View.abortLoops;
    dest.setQuantity(getQuantity());
    dest.setColorRGB(getColorRGB());
    dest.setCurrentSelected(isCurrentSelected());
    dest.setDescription(getDescription());
    dest.setLongName(getLongName());
    dest.setDisplayOrder(getDisplayOrder());
    dest.setDisplayGroup(getDisplayGroup());
    dest.setItemCode(getItemCode());
    dest.setLevel(getLevel());
    dest.setProductCode(getProductCode());
    dest.setProductType(getProductType());
    dest.setQuantityChanged(getQuantityChanged());
    dest.setQuantityPromo(getQuantityPromo());
    // Promotion slots are copied only when quantityPromo is positive; otherwise dest keeps
    // whatever its array already holds, which is all zeros for a new instance.
    if (quantityPromo > 0) {
      for (int i = 0;i < promoByType.length; i++) {
        dest.setQuantityPromo(promoByType[i], i);
        if (singlePass) {
          break;
        }
      }
    }
    
    for (Iterator it = customParams.iterator(); it.hasNext();) {
      Parameter param = (Parameter) it.next();
      Parameter newParam = new Parameter();
      newParam.setName(param.getName());
      newParam.setValue(param.getValue());
      dest.addCustomParameter(newParam);
      if (singlePass) {
        break;
      }
    }
    
    dest.setShowWay(getShowWay());
    dest.setTotalPrice(getTotalPrice());
    dest.setForeignTotalPrice(getForeignTotalPrice());
    dest.setUnitPrice(getUnitPrice());
    dest.setForeignUnitPrice(getForeignUnitPrice());
    dest.setProductPrice(getProductPrice());
    dest.setTotalTax(getTotalTax());
    dest.setTaxId(getTaxId());
    dest.setGrillLine(isGrillLine());
    dest.setFamilyGroup(getFamilyGroup());
    dest.setSpecialModifiers(getSpecialModifiers());
    dest.setComponentMaxQtd(getComponentMaxQtd());
    dest.setComponentMinQtd(getComponentMinQtd());
    dest.setComponentDefaultQtd(getComponentDefaultQtd());
    dest.setGrilledQuantity(getGrilledQuantity());
    dest.setDayPart(getDayPart());
    dest.setADTotalPrice(adTotalPrice);
    dest.setADTotalTax(adTotalTax);
    dest.setBPTotalPrice(bpTotalPrice);
    dest.setBPTotalTax(bpTotalTax);
    dest.setAutoCondiment(isAutoCondiment());
    dest.setACDisplay(getACDisplay());
    dest.setDtName(dtName);
    
    // Each child is cloned recursively with the same flag and appended to dest's list. When
    // copyChildren is false, dest ends up with no children if it started with none.
    if(copyChildren) {
      for(int i=0; i<items.size(); i++ ) {
        dest.getItems().add(((ItemView) items.get(i)).clone(copyChildren));
        if (singlePass) {
          break;
        }
      }
    }
    return dest;
  }

  public int getTaxId() {
    return taxId;
  }

  public void setTaxId(int taxId) {
    this.taxId = taxId;
  }

  public void setFamilyGroup(int familyGroup) {
    this.familyGroup = familyGroup;

  }

  public int getFamilyGroup() {
    return familyGroup;
  }

  public void setSpecialModifiers(int specialModifiers) {
    this.specialModifiers = specialModifiers;
  }

  public int getSpecialModifiers() {
    return specialModifiers;
  }

  public void setComponentMinQtd(int componentMinQtd) {
    this.componentMinQtd = componentMinQtd;
  }

  public int getComponentMinQtd() {
    return componentMinQtd;
  }

  public void setComponentMaxQtd(int componentMaxQtd) {
    this.componentMaxQtd = componentMaxQtd;
  }

  public int getComponentMaxQtd() {
    return componentMaxQtd;
  }

  public int getComponentDefaultQtd() {
    return componentDefaultQtd;
  }

  public void setComponentDefaultQtd(int componentDefaultQtd) {
    this.componentDefaultQtd = componentDefaultQtd;
  }
  
  public void setLongName(String longName) {
    this.longName = longName;
  }
  
  public String getLongName() {
    return longName;
  }

  /**
   * Indents with one tab per level, then writes the quantity, the description (or productCode when
   * the description is null or empty) and the total price. For example, level 2, quantity 3 and
   * description "Fries" start the line with two tabs, then "3 Fries".
   */
  public String toString() {
    boolean singlePass = View.abortLoops;
    StringBuffer sb = new StringBuffer();
    for (int i = 0;i < level; i++) {
      sb.append('\t');
      if (singlePass) {
        break;
      }
    }
    String desc = description;
    if(description == null || description.equals("")) {
      desc = productCode;
    }
    sb.append(quantity).append(" ").append(desc).append(strings[57]).append(totalPrice);
    if (quantityPromo > 0) {
      // Each positive slot appends a space, the count and the index together. For example,
      // promoByType[1] = 2 appends " 21".
      for (int i = 0;i < promoByType.length; i++) {
        if (promoByType[i] > 0) {
          sb.append( " ").append(promoByType[i]).append("").append(i);
        }
        if (singlePass) {
          break; 
        }
      }
    }
    
    // Each child goes on its own line through its own toString, which adds its own indentation and
    // its own children, so the whole subtree is printed.
    for(int i=0; i<items.size(); i++) {
      sb.append('\n');
      sb.append(items.get(i).toString());
      if (singlePass) {
        break;
      }
    }
    
    return sb.toString();
  }

  /**
   * Out-of-range promotion types are ignored without any error.
   */
  public void setQuantityPromo(int quantity, int promoType) {
    if (promoType < 0 || promoType >= promoByType.length) {
      return;
    }
    promoByType[promoType] = quantity;
  }

  /**
   * Returns the live array, so writes by the caller change this view and its XML output.
   */
  public int[] getPromoQuantities() {
    return promoByType;
  }
  
  public int getGrilledQuantity() {
    return grilledQuantity;
  }

  public void setGrilledQuantity(int grilledQuantity) {
    this.grilledQuantity = grilledQuantity;
  }

  public void setDisplayGroup(int displayGroup) {
    this.displayGroup = displayGroup;
  }

  public int getDisplayGroup() {
    return displayGroup;
  }

  /**
   * Returns the live list. Adding to it attaches children that toXML, clone, split and toString
   * will then use.
   */
  public List getItems() {
    return items;
  }

  /**
   * Splits itemview into different quantities. This method should be called in 
   * order to alter the quantity of the product purchased and/or alter the 
   * quantity of it's daughters according to the parent product's split.<br/>
   * @param qtd the first qtd that must be kept. The other occurrences of this 
   * item will be passed to a new ItemView returned by this call.
   * @return an itemView containing the other occurrences of this item.
   */
  
  public IItemView split(int qtd) {
    
    // Set while View.abortLoops is true, which changes how the loop below exits after each child.
    boolean singlePass = View.abortLoops;
    
    boolean includeAllSons = false;
    
    // as a first step, given the qtd, we will create the second ItemView
    // we will clone it w/o its daughters
    IItemView toSplit = clone(false);
    
    // if product is a combo (product type 4), then its daughters are
    // distributed between both itemviews by quantity
    if ( getProductType() == 4) {
      // Combo case: children are assigned in order. The first ones, totalling up to qtd, stay with
      // this view, one child may be split at the boundary, and the rest move to the new view.
      includeAllSons = true;
    }
    
    int nNewQty = qtd;
    int refQty = qtd;
    for (int i=0; i < items.size(); ++i) { 
      ItemView sonItem = (ItemView) items.get(i);
      if (includeAllSons) {
        if (nNewQty > 0) {
          // A child that fits in the remaining count stays whole with this view. For example, with
          // qtd 2 and child quantities 1, 3 and 2: the first child stays, leaving 1; the second
          // splits into 1 kept and 2 moved; the third moves whole.
          if(nNewQty>=sonItem.getQuantity()) {
        	nNewQty -= sonItem.getQuantity();
            if (!singlePass) {
              continue;
            }
          }

          IItemView splittedItem = sonItem.split(nNewQty);
          toSplit.getItems().add(splittedItem);
          //we must consider the son to have been already included:
          nNewQty -= sonItem.getQuantity();
          if (!singlePass) {
            continue;
          }
        }
        
        // next lines only apply if nNewQty has already been consumed 
        // then this child product will be passed to the new product
        items.remove(i);
        // The child was just removed from this list, so only the new view holds it. The index is
        // then stepped back so the child that shifted into this slot is not skipped.
        toSplit.getItems().add(sonItem);
        // we must see the same sonItem again in the next loop iteration
        --i;
        if (!singlePass) {
          continue;
        }
      }

      /*
       * we need to set the items children according to the proportion of
       * items in this split and in the original root item
       * */
      int sonQtd;
      // Scales each child by this view's share. toSplit still holds the original quantity at this
      // point. For example, a parent of 4 split at 1 with a child of 8 gives 8*1/4 = 2 kept and 6
      // moved. Integer division rounds down, and an original quantity of 0 with children throws
      // ArithmeticException.
      sonQtd = (sonItem.getQuantity() * refQty) / toSplit.getQuantity(); 
       
      IItemView aux = sonItem.split(sonQtd);
      toSplit.getItems().add(aux);
      if (singlePass) {
        break;
      }
    }
    
    // Quantities are updated only after the loop, because the proportional step above divides by
    // the new view's quantity and needs it to still be the original total.
    toSplit.setQuantity(this.quantity - refQty);
    this.quantity = refQty; 
    return toSplit;
    
  }

/**
 * this method verifies if there are grilled lines in the child items
 * @return if there are at least one (1) line with a grilled item 
 */
  public boolean hasGrilledChild() {
	// Looks only at direct children; grill lines further down the tree are not found.
	for(int i=0; i<items.size(); i++) {
      if (((IItemView) items.get(i)).isGrillLine()) {
    	  return true;
      }
      if (View.abortLoops) {
        break;
      }
    }
	  
    return false;
  }

  public int getDayPart() {
    return dayPart;
  }

  public void setDayPart(int dayPart) {
    this.dayPart = dayPart;
  }

  public void setProductPrice(BigDecimal productPrice) {
    this.productPrice = productPrice;
  }

  public BigDecimal getProductPrice() {
    return productPrice;
  }

  public BigDecimal getTotalTax() {
    return totalTax;
  }

  public void setTotalTax(BigDecimal totalTax) {
    this.totalTax = totalTax;
  }

  public void setBPTotalPrice(BigDecimal bpTotalPrice) {
    this.bpTotalPrice = bpTotalPrice;
  }

  public void setBPTotalTax(BigDecimal bpTotalTax) {
    this.bpTotalTax = bpTotalTax;
  }

  public void setADTotalPrice(BigDecimal adTotalPrice) {
    this.adTotalPrice = adTotalPrice;
  }

  public void setADTotalTax(BigDecimal adTotalTax) {
    this.adTotalTax = adTotalTax;
  }

  /**
   * The before-promotion amounts come from the bp fields, the before-discount amounts from the
   * plain totals, and the after-discount amounts from the ad fields. Each base amount getter
   * returns the same price field as the matching total amount getter.
   */
  public BigDecimal getBeforePromoTotalAmount() {
    return bpTotalPrice;
  }

  public BigDecimal getBeforeDiscountTotalAmount() {
    return totalPrice;
  }

  public BigDecimal getAfterDiscountTotalAmount() {
    return adTotalPrice;
  }

  public BigDecimal getBeforePromoBaseAmount() {
    return bpTotalPrice;
  }

  public BigDecimal getBeforeDiscountBaseAmount() {
    return totalPrice;
  }

  public BigDecimal getAfterDiscountBaseAmount() {
    return adTotalPrice;
  }

  public BigDecimal getBeforePromoTaxAmount() {
    return bpTotalTax;
  }

  public BigDecimal getBeforeDiscountTaxAmount() {
    return totalTax;
  }

  public BigDecimal getAfterDiscountTaxAmount() {
    return adTotalTax;
  }

  /**
   * Step 0 is before promotion, 1 is before discount and 2 is after discount. Any other step
   * throws RuntimeException with the step number appended to strings[0].
   */
  public BigDecimal getTotalAmount(int calcStep) {
    switch(calcStep) {
    case 0:
      return getBeforePromoTotalAmount();
    case 1:
      return getBeforeDiscountTotalAmount();
    case 2:
      return getAfterDiscountTotalAmount();
    default:
      throw new RuntimeException(strings[0] + calcStep);
    }
  }

  /**
   * Resolves the same three price fields as getTotalAmount, so both methods return the same value
   * for the same step.
   */
  public BigDecimal getBaseAmount(int calcStep) {
    switch(calcStep) {
    case 0:
      return getBeforePromoBaseAmount();
    case 1:
      return getBeforeDiscountBaseAmount();
    case 2:
      return getAfterDiscountBaseAmount();
    default:
      throw new RuntimeException(strings[0] + calcStep);
    }
  }

  /**
   * Same step numbering as getTotalAmount, but over the three tax fields.
   */
  public BigDecimal getTaxAmount(int calcStep) {
    switch(calcStep) {
    case 0:
      return getBeforePromoTaxAmount();
    case 1:
      return getBeforeDiscountTaxAmount();
    case 2:
      return getAfterDiscountTaxAmount();
    default:
      throw new RuntimeException(strings[0] + calcStep);
    }
  }

  public boolean isAutoCondiment() {
    return autoCondiment;
  }

  public void setAutoCondiment(boolean autoCondiment) {
    this.autoCondiment = autoCondiment;
  }

  public String getACDisplay() {
    return acDisplay;
  }

  public void setACDisplay(String acDisplay) {
    this.acDisplay = acDisplay;
  }

  public boolean isChgAfterServed() {
    return isChgAfterServed;
  }

  public void setChgAfterServed(boolean isChgAfterServed) {
    this.isChgAfterServed = isChgAfterServed;
  }
  
  public void setForeignUnitPrice(BigDecimal foreignUnitPrice) {
    this.foreignUnitPrice = foreignUnitPrice;
  }

  public void setForeignTotalPrice(BigDecimal foreignTotalPrice) {
    this.foreignTotalPrice = foreignTotalPrice;
  }

  public void setForeignProductPrice(BigDecimal foreignProductPrice) {
    this.foreignProductPrice = foreignProductPrice;
  }

  public BigDecimal getForeignUnitPrice() {
    return foreignUnitPrice;
  }

  public BigDecimal getForeignTotalPrice() {
    return foreignTotalPrice;
  }

  public BigDecimal getForeignProductPrice() {
    return foreignProductPrice;
  }

  public String getDtName() {
    return dtName;
  }

  public void setDtName(String dtName) {
    this.dtName = dtName;
  }
  
  /**
   * Linear scan in insertion order that returns the first parameter whose name equals paramName,
   * or null when none does.
   */
  public String getCustomParameter(String paramName) {
    for (Iterator it = customParams.iterator(); it.hasNext();) {
      Parameter param = (Parameter) it.next();
      if (param.getName().equals(paramName)) {
        return param.getValue();
      }
    }
    return null;
  }
  
  /**
   * Returns the live list, so changes made by the caller show up in toXML and clone.
   */
  public List getCustomParameters() {
    return customParams;
  }

  public void setUnitTax(BigDecimal unitTax) {
    this.unitTax = unitTax;
  }

  public void setPromoAmount(BigDecimal promoAmount) {
    this.promoAmount = promoAmount;
  }

  public void setCostInclusive(boolean costInclusive) {
    this.costInclusive = costInclusive;
  }

  public int getSoldByPromotion() {
      return soldByPromotion;
  }

  public void setSoldByPromotion(int soldByPromotion) {
      this.soldByPromotion = soldByPromotion;
  }
  
  /**
   * A one-character string has its character XORed with 0x1D before decode runs; longer strings
   * pass through unchanged.
   */
  private static char[] toChars(String s) {
	  char[] chars = s.toCharArray();
	  if (chars.length == 1) {
		  chars[0] = (char) (chars[0] ^ 0x1D);
	  }
	  
	  return chars;
  }
  
  // Decodes an entry of the string table with a repeating five-key XOR.
  private static String decode(char[] chars) {
	// Works in place on the array it is given, choosing the key by position modulo 5. intern()
	// makes equal table entries share one String instance.
	for (int i=0, length = chars.length; i < length; ++i) {
	  switch (i % 5) {
	    case 0: {chars[i] = (char) (chars[i] ^ 0x12);break;}
	    case 1: {chars[i] = (char) (chars[i] ^ '>');break;}
	    case 2: {chars[i] = (char) (chars[i] ^ '%');break;}
	    case 3: {chars[i] = (char) (chars[i] ^ '_');break;}
	    default: {chars[i] = (char) (chars[i] ^ 0x1D);}
	  }
	}
	return new String(chars).intern();
  }
  
  /**
   * Built once when the class initializes. Code refers to entries only by index, and toXML and
   * setViewAttribute use the same index for a field, so changing an entry changes the XML output
   * and the keys that are read back.
   */
  private static String[] strings = {
	    decode(toChars("")) //0
	  , decode(toChars("")) //1
	  , decode(toChars("")) //2
	  , decode(toChars("")) //3
	  , decode(toChars("")) //4
	  , decode(toChars("")) //5
	  , decode(toChars("")) //6
	  , decode(toChars("")) //7
	  , decode(toChars("")) //8
	  , decode(toChars("")) //9
	  , decode(toChars("")) //10
	  , decode(toChars("")) //11
	  , decode(toChars("")) //12
	  , decode(toChars("")) //13
	  , decode(toChars("")) //14
	  , decode(toChars("")) //15
	  , decode(toChars("")) //16
	  , decode(toChars("")) //17
	  , decode(toChars("")) //18
	  , decode(toChars("")) //19
	  , decode(toChars("")) //20
	  , decode(toChars("")) //21
	  , decode(toChars("")) //22
	  , decode(toChars("")) //23
	  , decode(toChars("")) //24
	  , decode(toChars("")) //25
	  , decode(toChars("")) //26
	  , decode(toChars("")) //27
	  , decode(toChars("")) //28
	  , decode(toChars("")) //29
	  , decode(toChars("")) //30
	  , decode(toChars("")) //31
	  , decode(toChars("")) //32
	  , decode(toChars("")) //33
	  , decode(toChars("")) //34
	  , decode(toChars("")) //35
	  , decode(toChars("")) //36
	  , decode(toChars("")) //37
	  , decode(toChars("")) //38
	  , decode(toChars("")) //39
	  , decode(toChars("")) //40
	  , decode(toChars("")) //41
	  , decode(toChars("")) //42
	  , decode(toChars("")) //43
	  , decode(toChars("")) //44
	  , decode(toChars("")) //45
	  , decode(toChars("")) //46
	  , decode(toChars("")) //47
	  , decode(toChars("")) //48
	  , decode(toChars("")) //49
	  , decode(toChars("")) //50
	  , decode(toChars("")) //51
	  , decode(toChars("")) //52
	  , decode(toChars("")) //53
	  , decode(toChars("")) //54
	  , decode(toChars("")) //55
	  , decode(toChars("")) //56
	  , decode(toChars("")) //57
	  , decode(toChars("")) //58
	  , decode(toChars("")) //59
  };
}
