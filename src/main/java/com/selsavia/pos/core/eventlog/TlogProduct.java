/*
 * Maps a product definition event record onto fixed-width fields from offset 132 to 377 and turns
 * it into a Product stored in ProductRepository. Setters write straight into the record and keep
 * no cached copies, and getters read the same slots back, so the record is the only source of the
 * values fill uses. fill copies identity, grouping and display data and builds three pricings
 * (eat-in, take-out, other), each with its price and tax code, rule and entry. It then attaches
 * the names, optionally marks the product with a custom parameter, and hands the Product to the
 * repository singleton.
 */
package com.selsavia.pos.core.eventlog;

import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.product.CustomParameters;
import com.selsavia.arch.product.Presentation;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductRepository;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TlogProduct extends Tlog {

	/**
	 * Layout in order: code 132, long name 146, DT name 176, short name 192, three 14-wide prices
	 * at 208, 222 and 236, weekday 250 (2 wide), sale time 252 (4), their expirations at 256 and
	 * 258, then the eat-in tax code at 262 and three 14-wide tax slots at 266, 280 and 294.
	 */
	private static final int PRODUCT_CODE_POSITION = 132;
	private static final int PRODUCT_CODE_SIZE = 14;
	private static final int PRODUCT_LONG_NAME_POSITION = 146;
	private static final int PRODUCT_LONG_NAME_SIZE = 30;
	private static final int PRODUCT_DT_NAME_POSITION = 176;
	private static final int PRODUCT_DT_NAME_SIZE = 16;
	private static final int PRODUCT_SHORT_NAME_POSITION = 192;
	private static final int PRODUCT_SHORT_NAME_SIZE = 16;
	private static final int PRICE_TAKEOUT_POSITION = 208;
	private static final int PRICE_TAKEOUT_SIZE = 14;
	private static final int PRICE_EATIN_POSITION = 222;
	private static final int PRICE_EATIN_SIZE = 14;
	private static final int PRICE_OTHER_POSITION = 236;
	private static final int PRICE_OTHER_SIZE = 14;
	private static final int PRICE_WEEKDAY_POSITION = 250;
	private static final int PRICE_WEEKDAY_SIZE = 2;
	private static final int PRICE_SALETIME_POSITION = 252;
	private static final int PRICE_SALETIME_SIZE = 4;
	private static final int PRICE_WEEKDAY_EXP_POSITION = 256;
	private static final int PRICE_WEEKDAY_EXP_SIZE = 2;
	private static final int PRICE_SALETIME_EXP_POSITION = 258;
	private static final int PRICE_SALETIME_EXP_SIZE = 4;
	/**
	 * The eat-in tax code sits at 262, apart from the take-out and other tax codes at 352 and 364.
	 */
	private static final int TAX_CODE_EATIN_POSITION = 262;
	private static final int TAX_CODE_EATIN_SIZE = 4;
	private static final int TAX_TAKEOUT_POSITION = 266;
	private static final int TAX_TAKEOUT_SIZE = 14;
	private static final int TAX_EATIN_POSITION = 280;
	private static final int TAX_EATIN_SIZE = 14;
	private static final int TAX_OTHER_POSITION = 294;
	private static final int TAX_OTHER_SIZE = 14;
	/**
	 * Display order at 308 and day part at 322 are 14 wide, followed by 4-wide class, family group
	 * and tax rule, entry and code slots from 336 to 376.
	 */
	private static final int DISPLAY_ORDER_POSITION = 308;
	private static final int DISPLAY_ORDER_SIZE = 14;
	private static final int DAYPART_POSITION = 322;
	private static final int DAYPART_SIZE = 14;
	private static final int PRODUCT_CLASS_POSITION = 336;
	private static final int PRODUCT_CLASS_SIZE = 4;
	private static final int FAMILY_GROUP_POSITION = 340;
	private static final int FAMILY_GROUP_SIZE = 4;
	private static final int TAX_RULE_EATIN_POSITION = 344;
	private static final int TAX_RULE_EATIN_SIZE = 4;
	private static final int TAX_ENTRY_EATIN_POSITION = 348;
	private static final int TAX_ENTRY_EATIN_SIZE = 4;
	private static final int TAX_CODE_TAKEOUT_POSITION = 352;
	private static final int TAX_CODE_TAKEOUT_SIZE = 4;
	private static final int TAX_RULE_TAKEOUT_POSITION = 356;
	private static final int TAX_RULE_TAKEOUT_SIZE = 4;
	private static final int TAX_ENTRY_TAKEOUT_POSITION = 360;
	private static final int TAX_ENTRY_TAKEOUT_SIZE = 4;
	private static final int TAX_CODE_OTHER_POSITION = 364;
	private static final int TAX_CODE_OTHER_SIZE = 4;
	private static final int TAX_RULE_OTHER_POSITION = 368;
	private static final int TAX_RULE_OTHER_SIZE = 4;
	private static final int TAX_ENTRY_OTHER_POSITION = 372;
	private static final int TAX_ENTRY_OTHER_SIZE = 4;
	
	/**
	 * Single-position flag read by getExcludeFromAVM; it ends the record at 376+1=377.
	 */
	private static final int EXCLUDE_AVM_CUSTOM_PARAM_POSITION = 376;
	private static final int EXCLUDE_AVM_CUSTOM_PARAM_SIZE = 1;
	
	/**
	 * Built once at class initialisation; fill uses index 1 as the display colour, index 2 as the
	 * custom parameter name and map key, and index 0 as that parameter's value.
	 */
	private static String strings[] = {
	decode(decodeChars("")),
	decode(decodeChars("")),
	decode(decodeChars(""))
};
	
	public TlogProduct(int recordLenght) {
		super(recordLenght);
	}
	


	public Object fill(IRegister register) {
		// A new Product is built on each call, and nothing from an existing repository entry is
		// read.
		Product product = new Product();
		product.setProductCode(getProductCode());
		product.setFamilyGroup(getFamilyGroup());
		product.setDisplayOrder(getDisplayOrder());
		product.setDayPartCode(getDayPartCode());
		product.setProductClass(getProductClass());
		product.setPresentation(new Presentation());
		// Status is fixed at 1 whatever the record holds.
		product.setStatusCode(1);
		product.getPresentation().setDisplayColor(TlogProduct.strings[1]);
		// Pricing indexes are fixed: 0 eat-in, 1 take-out, 2 other, each pairing a price with its
		// own tax code, rule and entry.
		ArrayList pricings = new ArrayList();
		pricings
				.add(ProductRepository.createPricing(0, getPriceEatIn(),
						getTaxCodeEatIn(), getTaxRuleEatIn(),
						getTaxEntryEatIn()));
		pricings.add(ProductRepository.createPricing(
				1, getPriceTakeOut(), getTaxCodeTakeOut(), getTaxRuleTakeOut(),
				getTaxEntryTakeOut()));
		pricings.add(ProductRepository.createPricing(
				2, getPriceOther(), getTaxCodeOther(), getTaxRuleOther(),
				getTaxEntryOther()));
		// Only the expiration weekday and sale time reach the price list; fill does not read
		// getWeekDay or getSaleTime.
		product.getPriceList().setPricing(pricings, getWeekDayExpiration(),
				getSaleTimeExpiration());
		// Each of the three names is set on the result of getProductName(null).
		product.getProductName(null).setDTName(getDTName());
		product.getProductName(null).setLongName(getLongName());
		product.getProductName(null).setShortName(getShortName());
		
		// A CustomParameters holder is created only when the product has none, so the parameter is
		// always put into a non-null holder.
		if(getExcludeFromAVM()){
			if(product.getCustomParameters() == null)
				product.setCustomParameters(new CustomParameters());
			
			Parameter p = new Parameter();
			p.setName(TlogProduct.strings[2]);
			p.setValue(TlogProduct.strings[0]);
			product.getCustomParameters().getParameter().put(TlogProduct.strings[2],p);
		}
	
		// The product is stored only after every field is filled, and fill returns null.
		ProductRepository.getInstance().set(product);
		return null;
	}

	public String getDTName() {
		return getStringLogEntry(PRODUCT_DT_NAME_POSITION,
				PRODUCT_DT_NAME_SIZE);
	}

	
	public String getLongName() {
		return getStringLogEntry(PRODUCT_LONG_NAME_POSITION,
				PRODUCT_LONG_NAME_SIZE);
	}

	/**
	 * @param taxCodeEatIn
	 *            The taxCodeEatIn to set.
	 */
	public void setTaxCodeEatIn(int taxCodeEatIn) {
		addLogEntry(TAX_CODE_EATIN_POSITION, TAX_CODE_EATIN_SIZE, taxCodeEatIn);
	}

	/**
	 * @return int
	 */
	public int getTaxCodeEatIn() {
		return getIntLogEntry(TAX_CODE_EATIN_POSITION, TAX_CODE_EATIN_SIZE);
	}

	/**
	 * @param taxRuleEatIn
	 *            The taxRuleEatIn to set.
	 */
	public void setTaxRuleEatIn(int taxRuleEatIn) {
		addLogEntry(TAX_RULE_EATIN_POSITION, TAX_RULE_EATIN_SIZE, taxRuleEatIn);
	}

	/**
	 * @return int
	 */
	public int getTaxRuleEatIn() {
		return getIntLogEntry(TAX_RULE_EATIN_POSITION, TAX_RULE_EATIN_SIZE);
	}

	/**
	 * @param taxEntryEatIn
	 *            The taxEntryEatIn to set.
	 */
	public void setTaxEntryEatIn(String taxEntryEatIn) {
		// Tax entries are 4-wide strings, unlike the int tax codes and rules.
		addLogEntry(TAX_ENTRY_EATIN_POSITION, TAX_ENTRY_EATIN_SIZE,
				taxEntryEatIn);
	}

	/**
	 * @return java.lang.String
	 */
	public String getTaxEntryEatIn() {
		return getStringLogEntry(TAX_ENTRY_EATIN_POSITION,
				TAX_ENTRY_EATIN_SIZE);
	}

	/**
	 * @param priceEatIn
	 *            The priceEatIn to set.
	 */
	public void setPriceEatIn(BigDecimal priceEatIn) {
		addLogEntry(PRICE_EATIN_POSITION, PRICE_EATIN_SIZE, priceEatIn);
	}

	/**
	 * @return java.math.BigDecimal
	 */
	public BigDecimal getPriceEatIn() {
		return getBigDecimalLogEntry(PRICE_EATIN_POSITION, PRICE_EATIN_SIZE);
	}

	/**
	 * @param priceOther
	 *            The priceOther to set.
	 */
	public void setPriceOther(BigDecimal priceOther) {
		addLogEntry(PRICE_OTHER_POSITION, PRICE_OTHER_SIZE, priceOther);
	}

	/**
	 * @return java.math.BigDecimal
	 */
	public BigDecimal getPriceOther() {
		return getBigDecimalLogEntry(PRICE_OTHER_POSITION, PRICE_OTHER_SIZE);
	}

	/**
	 * @param taxCodeOther
	 *            The taxCodeOther to set.
	 */
	public void setTaxCodeOther(int taxCodeOther) {
		addLogEntry(TAX_CODE_OTHER_POSITION, TAX_CODE_OTHER_SIZE, taxCodeOther);
	}

	/**
	 * @return int
	 */
	public int getTaxCodeOther() {
		return getIntLogEntry(TAX_CODE_OTHER_POSITION, TAX_CODE_OTHER_SIZE);
	}

	/**
	 * @param taxRuleOther
	 *            The taxRuleOther to set.
	 */
	public void setTaxRuleOther(int taxRuleOther) {
		addLogEntry(TAX_RULE_OTHER_POSITION, TAX_RULE_OTHER_SIZE, taxRuleOther);
	}

	/**
	 * @return int
	 */
	public int getTaxRuleOther() {
		return getIntLogEntry(TAX_RULE_OTHER_POSITION, TAX_RULE_OTHER_SIZE);
	}

	/**
	 * @param taxEntryOther
	 *            The taxEntryOther to set.
	 */
	public void setTaxEntryOther(String taxEntryOther) {
		addLogEntry(TAX_ENTRY_OTHER_POSITION, TAX_ENTRY_OTHER_SIZE,
				taxEntryOther);
	}

	/**
	 * @return java.lang.String
	 */
	public String getTaxEntryOther() {
		return getStringLogEntry(TAX_ENTRY_OTHER_POSITION,
				TAX_ENTRY_OTHER_SIZE);
	}

	/**
	 * @param priceTakeOut
	 *            The priceTakeOut to set.
	 */
	public void setPriceTakeOut(BigDecimal priceTakeOut) {
		addLogEntry(PRICE_TAKEOUT_POSITION, PRICE_TAKEOUT_SIZE, priceTakeOut);
	}

	/**
	 * @return java.math.BigDecimal
	 */
	public BigDecimal getPriceTakeOut() {
		return getBigDecimalLogEntry(PRICE_TAKEOUT_POSITION, PRICE_TAKEOUT_SIZE);
	}

	/**
	 * @param taxCodeTakeOut
	 *            The taxCodeTakeOut to set.
	 */
	public void setTaxCodeTakeOut(int taxCodeTakeOut) {
		addLogEntry(TAX_CODE_TAKEOUT_POSITION, TAX_CODE_TAKEOUT_SIZE,
				taxCodeTakeOut);
	}

	/**
	 * @return int
	 */
	public int getTaxCodeTakeOut() {
		return getIntLogEntry(TAX_CODE_TAKEOUT_POSITION, TAX_CODE_TAKEOUT_SIZE);
	}

	/**
	 * @param taxRuleTakeOut
	 *            The taxRuleTakeOut to set.
	 */
	public void setTaxRuleTakeOut(int taxRuleTakeOut) {
		addLogEntry(TAX_RULE_TAKEOUT_POSITION, TAX_RULE_TAKEOUT_SIZE,
				taxRuleTakeOut);
	}

	/**
	 * @return int
	 */
	public int getTaxRuleTakeOut() {
		return getIntLogEntry(TAX_RULE_TAKEOUT_POSITION, TAX_RULE_TAKEOUT_SIZE);
	}

	/**
	 * @param taxEntryTakeOut
	 *            The taxEntryTakeOut to set.
	 */
	public void setTaxEntryTakeOut(String taxEntryTakeOut) {
		addLogEntry(TAX_ENTRY_TAKEOUT_POSITION, TAX_ENTRY_TAKEOUT_SIZE,
				taxEntryTakeOut);
	}

	/**
	 * @return java.lang.String
	 */
	public String getTaxEntryTakeOut() {
		return getStringLogEntry(TAX_ENTRY_TAKEOUT_POSITION,
				TAX_ENTRY_TAKEOUT_SIZE);
	}

	/**
	 * @return java.lang.String
	 */
	public String getProductCode() {
		return getStringLogEntry(PRODUCT_CODE_POSITION, PRODUCT_CODE_SIZE);
	}

	
	/**
	 * @return java.lang.String
	 */
	public String getShortName() {
		return getStringLogEntry(PRODUCT_SHORT_NAME_POSITION,
				PRODUCT_SHORT_NAME_SIZE);
	}

	/**
	 * @param DTName
	 *            The DTName to set.
	 */
	public void setDTName(String DTName) {
		addLogEntry(PRODUCT_DT_NAME_POSITION, PRODUCT_DT_NAME_SIZE,
				DTName);
	}

	/**
	 * @param longName
	 *            The longName to set.
	 */
	public void setLongName(String longName) {
		addLogEntry(PRODUCT_LONG_NAME_POSITION, PRODUCT_LONG_NAME_SIZE,
				longName);
	}


	/**
	 * @param productCode
	 *            The productCode to set.
	 */
	public void setProductCode(String productCode) {
		addLogEntry(PRODUCT_CODE_POSITION, PRODUCT_CODE_SIZE, productCode);
	}


	/**
	 * @param shortName
	 *            The shortName to set.
	 */
	public void setShortName(String shortName) {
		addLogEntry(PRODUCT_SHORT_NAME_POSITION, PRODUCT_SHORT_NAME_SIZE,
				shortName);
	}

	/**
	 * Display order is 14 wide in the record but read back as an int.
	 */
	public int getDisplayOrder() {
		return getIntLogEntry(DISPLAY_ORDER_POSITION, DISPLAY_ORDER_SIZE);
	}

	public int getDayPartCode() {
		return getIntLogEntry(DAYPART_POSITION, DAYPART_SIZE);
	}

	public void setDisplayOrder(int displayOrder) {
		addLogEntry(DISPLAY_ORDER_POSITION, DISPLAY_ORDER_SIZE, displayOrder);
	}

	public void setDayPartCode(int dayPartCode) {
		addLogEntry(DAYPART_POSITION, DAYPART_SIZE, dayPartCode);
	}

	public void setProductClass(int productClass) {
		addLogEntry(PRODUCT_CLASS_POSITION, PRODUCT_CLASS_SIZE, productClass);
	}

	public int getProductClass() {
		return getIntLogEntry(PRODUCT_CLASS_POSITION, PRODUCT_CLASS_SIZE);
	}

	/**
	 * Returns null instead of a buffer, so a caller of this type must handle a null validation
	 * expression.
	 */
	public StringBuffer getTlogValidateExpression() {

		return null;
	}


	public int getSaleTime() {
		return getIntLogEntry(PRICE_SALETIME_POSITION, PRICE_SALETIME_SIZE);
	}

	public int getSaleTimeExpiration() {
		return getIntLogEntry(PRICE_SALETIME_EXP_POSITION,
				PRICE_SALETIME_EXP_SIZE);
	}

	public int getWeekDay() {
		return getIntLogEntry(PRICE_WEEKDAY_POSITION, PRICE_WEEKDAY_SIZE);
	}

	public int getWeekDayExpiration() {
		return getIntLogEntry(PRICE_WEEKDAY_EXP_POSITION,
				PRICE_WEEKDAY_EXP_SIZE);
	}

	public void setSaleTime(int code) {
		addLogEntry(PRICE_SALETIME_POSITION, PRICE_SALETIME_SIZE, code);
	}

	public void setSaleTimeExpiration(int saleTimeExpiration) {
		addLogEntry(PRICE_SALETIME_EXP_POSITION, PRICE_SALETIME_EXP_SIZE,
				saleTimeExpiration);
	}

	public void setWeekDay(int code) {
		addLogEntry(PRICE_WEEKDAY_POSITION, PRICE_WEEKDAY_SIZE, code);
	}

	public void setWeekDayExpiration(int expDate) {
		addLogEntry(PRICE_WEEKDAY_EXP_POSITION, PRICE_WEEKDAY_EXP_SIZE,
				expDate);
	}

	public int getFamilyGroup() {
		// A stored -1 is mapped to family group 2: -1 gives 2 and 5 gives 5; because the setter
		// writes any value unchanged, setFamilyGroup(-1) reads back as 2.
		int retValue = getIntLogEntry(FAMILY_GROUP_POSITION, FAMILY_GROUP_SIZE);
		if(retValue == -1)
			retValue = 2;
		
		
		return retValue;
	}

	public void setFamilyGroup(int expDate) {
		addLogEntry(FAMILY_GROUP_POSITION, FAMILY_GROUP_SIZE, expDate);
	}

	public boolean getExcludeFromAVM() {
		// fill adds the custom parameter only when this flag reads true.
		return getBooleanLogEntry(EXCLUDE_AVM_CUSTOM_PARAM_POSITION, EXCLUDE_AVM_CUSTOM_PARAM_SIZE);
	}

	public void setExcludeFromAVM(boolean isExc) {
		addLogEntry(EXCLUDE_AVM_CUSTOM_PARAM_POSITION, EXCLUDE_AVM_CUSTOM_PARAM_SIZE, isExc);
	}

	 /**
	  * Empty hook: nothing is cached, so no state needs rebuilding after parsing.
	  */
	 public void afterParsing() {
	 }

	 private static char[] decodeChars(String str)
	 {
	   char cArray[] = str.toCharArray();
	   // Only a one-character input is XORed with a fixed character; longer or empty inputs pass
	   // unchanged to decode.
	   if(cArray.length == 1)
	     cArray[0] ^= 'W';
	   return cArray;
	 }

	 // XOR-decodes an obfuscated string constant with a repeating 5-value key
	 private static String decode(char cArray[])
	 {
	   // Works in place on the caller's array and interns the result; position i takes the key
	   // chosen by i % 5, so index 5 uses the case 0 key again.
	   char sArray[] = cArray;
	   int i = 0;
	   int j = sArray.length;
	  for(; i < j; i++) {
	     int key;
	     switch (i % 5) {
	     case 0: key = 8; break;
	     case 1: key = 103; break;
	     case 2: key = 65; break;
	     case 3: key = 39; break;
	     default: key = 87; break;
	     }
	     sArray[i] = (char)(sArray[i] ^ key);
	  }
	   String str = new String(sArray);
	   return str.intern();
	 }


}
