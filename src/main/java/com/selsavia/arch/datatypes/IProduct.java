package com.selsavia.arch.datatypes;

import com.selsavia.arch.product.AddonSales;
import com.selsavia.arch.product.AutoCondimentDisplay;
import com.selsavia.arch.product.AutoCondiments;
import com.selsavia.arch.product.CanAdds;
import com.selsavia.arch.product.Choices;
import com.selsavia.arch.product.Comments;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.Composition;
import com.selsavia.arch.product.CustomParameters;
import com.selsavia.arch.product.Department;
import com.selsavia.arch.product.Distribution;
import com.selsavia.arch.product.Presentation;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.product.ProductName;
import com.selsavia.arch.product.Production;
import com.selsavia.arch.product.ProductionLevel;
import com.selsavia.arch.product.SizeSelection;
import com.selsavia.arch.product.SmartRouting;

import java.util.List;
import java.util.Locale;

/**
 * This interface describes the base properties that give the common common to
 * all Product classes
 */
public interface IProduct {

	// Status Code Constants
	public static final int INACTIVE = 0x00;
	public static final int ACTIVE = 0x01;
	public static final int TESTING = 0x02;

	/**
	 * Indexed by status code, so STATUSCODE[TESTING] is "TESTING".
	 */
	public static String STATUSCODE[] = { "INACTIVE", "ACTIVE", "TESTING" };

	// Product Class Constants
	public static final int RAW_ITEM = 0x01;
	public static final int PRODUCT = 0x02;
	public static final int VALUE_MEAL = 0x03;
	public static final int CHOICE = 0x04;
	public static final int GROUP = 0x05;
	public static final int COMMENT = 0x06;
	public static final int NON_FOOD_PRODUCT = 0x07;
	public static final int OTHER_RECEIPTS = 0x08;
	public static final int COUPONS = 0x09;
	public static final int PROMOTION = 0x0A;

	/**
	 * Product class codes start at 1, so index 0 holds null and PRODUCTCLASS[VALUE_MEAL] is
	 * "VALUE_MEAL". A lookup with 0 gives null, not a name. Interface fields are implicitly final,
	 * but the array elements can still be written.
	 */
	public static String PRODUCTCLASS[] = { null, "RAW_ITEM", "PRODUCT", "VALUE_MEAL", "CHOICE", "GROUP", "COMMENT", "NON_FOOD_PRODUCT", "OTHER_RECEIPTS", "COUPONS", "PROMOTION" };

	// Product Category Codes
	public static final int FOOD = 0x01;
	public static final int PAPER = 0x02;
	public static final int SERVICE = 0x03;
	public static final int MATERIAL = 0x04;

	/**
	 * Category codes also start at 1, so index 0 is null and PRODUCTCATEGORY[PAPER] is "PAPER".
	 */
	public static String PRODUCTCATEGORY[] = { null, "FOOD", "PAPER", "SERVICE", "MATERIAL" };

	// Family Group Constants
	public static final int BREAKFAST_ENTREE = 0x00;
	public static final int BREAKFAST_SIDE = 0x01;
	public static final int REGULAR_ENTREE = 0x02;
	public static final int FRIES = 0x03;
	public static final int DESSERT = 0x04;
	public static final int SHAKES = 0x05;
	public static final int BREAKFAST_DRINK = 0x06;
	public static final int REGULAR_DRINK = 0x07;
	public static final int NON_PRODUCT = 0x08;
	public static final int GIFT_COUPON = 0x09;
	public static final int REDEEMABLE_ITEMS = 0x0A;
	public static final int SALADS = 0x0B;

	/**
	 * Indexed by family group code from 0, so FAMILYGROUP[SALADS] is "SALADS".
	 */
	public static String FAMILYGROUP[] = { "BREAKFAST_ENTREE", "BREAKFAST_SIDE", "REGULAR_ENTREE", "FRIES", "DESSERT", "SHAKES", "BREAKFAST_DRINK",
			"REGULAR_DRINK", "NON_PRODUCT", "GIFT_COUPON", "REDEEMABLE_ITEMS", "SALADS" };

	/**
	 * Parallel to FAMILYGROUP: FAMILYGROUP_IDS[i] is the code whose name is FAMILYGROUP[i]. A new
	 * family group must be appended to both arrays at the same position.
	 */
	public static int[] FAMILYGROUP_IDS = { 0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0A, 0x0B };

	// Day Part Code Constants
	public static final int BREAKFAST_MENU = 0x00;
	public static final int DAY_MENU = 0x01;
	public static final int BREAKFAST_DAY_MENU = 0x02;

	/**
	 * Indexed by day part code, so DAYPARTCODE[DAY_MENU] is "DAY_MENU".
	 */
	public static String DAYPARTCODE[] = { "BREAKFAST_MENU", "DAY_MENU", "BREAKFAST_DAY_MENU" };

	public AddonSales getAddonSales();

	public String getBarCode();

	public int getDayPartCode();

	public Department getDepartment();

	public int getDisplayOrder();

	public boolean getDisplayWaste();

	public String getEquivalent();

	/**
	 * @return the displayAs
	 */
	public String getDisplayAs();

	public int getFamilyGroup();

	public Presentation getPresentation();

	public ProductionLevel getProductionLevel();

	public int getProductCategory();

	public int getProductClass();

	/**
	 * @return the product code
	 */
	public String getProductCode();

	public PriceList getPriceList();

	public int getStatusCode();

	public boolean getUpsizable();

	public boolean getContainerVM();

	public Composition getComposition();

	/**
	 * @return the displayID
	 */
	public String getPOSMenuID();

	public CanAdds getCanAdds();

	public Choices getChoices();

	public Comments getComments();

	public AutoCondimentDisplay getAutoCondimentDisplay();

	public AutoCondiments getAutoCondiments();

	public SizeSelection getSizeSelection();

	public ProductName getProductName(Locale locale);

	/**
	 * Same lookup as getProductName(Locale), with a flag that changes how a missing locale is
	 * handled.
	 */
	public ProductName getProductName(Locale locale, boolean getDefault);

	public ProductName getProductName();

	// Higher Level Data Types
	public Production getProduction();

	public void setProduction(Production production);

	public int retrieveProductClass(String productClassName);

	public boolean getModified();

	public void setModified(boolean modified);

	public Distribution getDistribution();

	public void setDistribution(Distribution distribution);

	public void setPriceList(PriceList priceList);

	public void setContainerVM(boolean value);

	public boolean getSalable();

	public CustomParameters getCustomParameters();

	/**
	 * This method returns a component configured at the Product Level
	 * 
	 * @param componentId
	 * @return Component
	 */
	public Component getComponent(int componentId);

	/**
	 * This method returns a component configured Additionally for this product
	 * as a specific deployment variable tied to the product
	 * 
	 * @param componentId
	 * @return Component
	 */
	public Component getAdditionalComponent(int componentId);

	/**
	 * String form of getComponent(int); both look up a component configured at the product level.
	 */
	public Component getComponent(String componentId);

	/**
	 * This method returns a component configured Additionally for this product
	 * as a specific deployment variable tied to the product
	 * 
	 * @param componentId
	 * @return Component
	 */
	public Component getAdditionalComponent(String componentId);

	/**
	 * @return the classification
	 */
	public String getClassification();

	/**
	 * @return the smartRouting Parameters
	 */
	public SmartRouting getSmarRoutingParameters();

	/**
	 * @param value the XML content
	 */
	public void setXmlContent(String value);

	/**
	 * @return String in XML format.
	 */
	public String getXMLContent();

	/**
	 * @return List of product codes
	 */
    public List getRtmMainComponentProductCodes();
}
