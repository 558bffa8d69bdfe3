/*
 * Holds one product record as mutable state: identity codes and names, grouping and display
 * settings, a tax chain, tax index and price for each of eat-in, take-out and other sales,
 * graphics, timing and stock-level numbers, kitchen routes, and three attached collections of
 * recipes, can-adds and comments. Each field is read and written through a getPROD_ or setPROD_
 * method that copies the value or reference as given, with no checks. Because of that, no call
 * order is needed, and fields never set stay null or 0. toString yields the product code, and a
 * public static flag is shared by all instances.
 */
package com.selsavia.arch.product.v30;

import java.math.BigDecimal;

/*****************************************************************
 *                Product object definition
 ****************************************************************/ 
public class Product {

	/**
	 * The three attached collections start null and stay so until their setters run, so callers
	 * reading them through getPROD_Recipes, getPROD_CanAdds or getPROD_Comments must handle null.
	 */
	private PROD_Recipes recipes = null;
	private PROD_CanAdds canAdds = null;
	private PROD_Comments comments = null;	

	/**
	 * Product code; toString returns it, so a product whose code was never set gives null from
	 * toString.
	 */
	private String code;
    private String equivCode;
    private String nameShort;
    private String nameDt;
    private String nameLong;
    private String nameAlt;
    /**
     * Numeric flags and group numbers default to 0 when never set; this class gives no meaning to
     * any value and accepts negatives unchanged.
     */
    private int 	status;
    private int 	suggestive;    
    private int 	familyGroup;
    private int 	localFamilyGroup;
    private int 	dayPartCode;
    private int 	displayOrder;
    private String addOnSales;
    
    /**
     * Tax data is one tax code plus, for each sales mode, a chain number and an index string; the
     * eat-in, take-out and other pairs match the three prices further down.
     */
    private String taxCode;    
    private int 	dispWaste; //DisplayWaste
    private int 	eatInTaxChain;
    private String eatInTaxNdx;
    private int 	takeOutTaxChain;
    private String takeOutTaxNdx;
    private int 	otherTaxChain;
    private String otherTaxNdx;
    private String dept;
    private String saleOptions;
    private String details;
    private String special;
    
    private String ingredientClass;
    private String dim;
    private int 	color;
    private String buttonColors;
    
    private String bitmapName;
    private String grillBmp;
    private String smlBmp;
    
    private String measureUnit;
    private int 	weight;
    private String  baseProd;
    private int 	projection;
    
    private int 	displayType;
    /**
     * Display window bounds are kept as raw strings; nothing here parses them or checks that the
     * start comes before the end.
     */
    private String startDisplayTime;
    private String endDisplayTime;
    private int 	timeIntervAccHist; //TimeIntervalAccumHistory
    private int 	updTimeInterv; //UpdateTimeInterval
    
    private int 	prepareTime;
    private int 	holdingTime;
    /**
     * Minimum and maximum levels are stored independently, so a minLevel greater than maxLevel is
     * accepted as given.
     */
    private int 	minLevel;
    private int 	maxLevel;
    private int 	foodSafetyQty;
    private int 	primeQuantity;
    private int 	minTimeForHist;
    private String  kvsRoute;
    private String  grillRoute;
    
    /**
     * Prices are BigDecimal references that stay null until set; calling arithmetic on a price
     * that was never set throws NullPointerException, so callers need a null check.
     */
    private BigDecimal eatInPrice;
    private BigDecimal takeOutPrice;
    private BigDecimal otherPrice;
    
    private String compat;

    public String getPROD_AddOnSales() { return this.addOnSales; }
    public String getPROD_BaseProd() 	{ return this.baseProd; }
    public String getPROD_BitmapName()  { return this.bitmapName; }
    public String getPROD_ButtonColors(){ return this.buttonColors; }
    public String getPROD_Code()		{ return this.code; }
    public int    getPROD_Color()		{ return this.color; }
    public int    getPROD_DayPartCode() { return this.dayPartCode; }
    public String getPROD_Dept()        { return this.dept; }
    public String getPROD_Details()		{ return this.details; }
    public String getPROD_Dim()			{ return this.dim; }
    public int    getPROD_DisplayOrder(){ return this.displayOrder; }
    public int    getPROD_DisplayType() { return this.displayType; }
    public int	  getPROD_DispWaste()   { return this.dispWaste; }
    public BigDecimal getPROD_EatInPrice()  	{ return this.eatInPrice; }
    public int   getPROD_EatInTaxChain(){ return this.eatInTaxChain; }
    public String getPROD_EatInTaxNdx() { return this.eatInTaxNdx; }
    public String getPROD_EndDisplayTime() { return this.endDisplayTime; }
	public String getPROD_EquivCode() 	{ return this.equivCode; }
	public int getPROD_FamilyGroup()    { return this.familyGroup; }
	public int getPROD_FoodSafetyQty()  { return this.foodSafetyQty; }
	public String getPROD_GrillBmp() 	{ return this.grillBmp; }
	public String getPROD_GrillRoute()  { return this.grillRoute; }
	public int getPROD_HoldingTime() 	{ return this.holdingTime; }
	/**
	 * This getter and its setter spell the property with a lower-case first letter after the
	 * prefix, unlike the other accessors, so any code that looks accessors up by name must use
	 * this exact spelling.
	 */
	public String getPROD_ingredientClass() 	{ return this.ingredientClass; }
	public String getPROD_KVSRoute()    { return this.kvsRoute; }
	public int getPROD_LocalFamilyGroup(){ return this.localFamilyGroup; }
	public int getPROD_MaxLevel()      	{ return this.maxLevel; }
	public String getPROD_MeasureUnit()	{ return this.measureUnit; }
	public int getPROD_MinLevel()      	{ return this.minLevel; }
	public int getPROD_MinTimeForHist() { return this.minTimeForHist; }
	public String getPROD_NameAlt() 	{ return this.nameAlt; }
	/**
	 * The getter suffix NameDT differs in case from the field nameDt, but the pair still reads and
	 * writes that same field.
	 */
	public String getPROD_NameDT() 		{ return this.nameDt; }
	public String getPROD_NameLong()	{ return this.nameLong; }
	public String getPROD_NameShort() 	{ return this.nameShort; }
	public BigDecimal getPROD_OtherPrice()  	{ return this.otherPrice; }
	public int	 getPROD_OtherTaxChain(){ return this.otherTaxChain; }
	public String getPROD_OtherTaxNdx() { return this.otherTaxNdx; }
	public int 	 getPROD_PrepareTime()  { return this.prepareTime; }
    public int	 getPROD_PrimeQuantity(){ return this.primeQuantity; }
	public int 	 getPROD_Projection()   { return this.projection; }
	public String getPROD_SaleOptions() { return this.saleOptions; }
	public String getPROD_SmlBmp() 		{ return this.smlBmp; }
	public String getPROD_Special() 	{ return this.special; }
	public String getPROD_StartDisplayTime() { return this.startDisplayTime; }
	public int 	 getPROD_Status() 		{ return this.status; }
	public int 	 getPROD_Suggestive()   { return this.suggestive; }
	public BigDecimal getPROD_TakeOutPrice()	{ return this.takeOutPrice; }
	public int 	 getPROD_TakeOutTaxChain() { return this.takeOutTaxChain; }
	public String getPROD_TakeOutTaxNdx() { return this.takeOutTaxNdx; } 
    public String getPROD_TaxCode() 	{ return this.taxCode; }
    public int 	 getPROD_UpdTimeInterv() { return this.updTimeInterv; }
    public int 	 getPROD_Weight()    	{ return this.weight; }
	
	public void setPROD_AddOnSales(String addOnSales) { this.addOnSales = addOnSales; }
	public void setPROD_BaseProd(String baseProd) 	{ this.baseProd = baseProd; }
	public void setPROD_BitmapName(String bitmapName) { this.bitmapName = bitmapName; }
	public void setPROD_ButtonColors(String buttonColors) { this.buttonColors = buttonColors; }
	public void setPROD_Code(String code) 			{ this.code = code; }
	public void setPROD_Color(int color) 			{ this.color = color; }
	public void setPROD_DayPartCode(int dayPartCode){ this.dayPartCode = dayPartCode; }
    public void setPROD_Dept(String dept)           { this.dept = dept; }
	public void setPROD_Details(String details) 	{ this.details = details; }
	public void setPROD_Dim(String dim) 			{ this.dim = dim; }
	public void setPROD_DisplayOrder(int displayOrder) { this.displayOrder = displayOrder; }
	public void setPROD_DisplayType(int displayType) { this.displayType = displayType; }
	public void setPROD_DispWaste(int dispWaste)	{ this.dispWaste = dispWaste; }
	/**
	 * BigDecimal is immutable, so a stored price cannot be altered through the caller's reference;
	 * changing it takes another call to this setter.
	 */
	public void setPROD_EatInPrice(BigDecimal eatInPrice) { this.eatInPrice = eatInPrice; }
	public void setPROD_EatInTaxChain(int eatInTaxChain) { this.eatInTaxChain = eatInTaxChain; }
	public void setPROD_EatInTaxNdx(String eatInTaxNdx) { this.eatInTaxNdx = eatInTaxNdx; }
	public void setPROD_EndDisplayTime(String endDisplayTime) { this.endDisplayTime = endDisplayTime; }
	public void setPROD_EquivCode(String equivCode) { this.equivCode = equivCode; }
	public void setPROD_FamilyGroup(int familyGroup){ this.familyGroup = familyGroup; }
	public void setPROD_FoodSafetyQty(int foodSafetyQty) { this.foodSafetyQty = foodSafetyQty; }
	public void setPROD_GrillBmp(String grillBmp) 	{ this.grillBmp = grillBmp; }
	public void setPROD_GrillRoute(String grillRoute) { this.grillRoute = grillRoute; }
	public void setPROD_HoldingTime(int holdingTime){ this.holdingTime = holdingTime; }
	public void setPROD_ingredientClass(String ingredientClass) { this.ingredientClass = ingredientClass; }
	public void setPROD_KVSRoute(String kvsRoute) 	{ this.kvsRoute = kvsRoute; }
	public void setPROD_LocalFamilyGroup(int localFamilyGroup){ this.localFamilyGroup = localFamilyGroup; }
	public void setPROD_MaxLevel(int maxLevel)		{ this.maxLevel = maxLevel; }
	public void setPROD_MeasureUnit(String measureUnit){ this.measureUnit = measureUnit; }
	public void setPROD_MinLevel(int minLevel)		{ this.minLevel = minLevel; }
	public void setPROD_MinTimeForHist(int minTimeForHist){ this.minTimeForHist = minTimeForHist; }
	public void setPROD_NameAlt(String nameAlt)		{ this.nameAlt = nameAlt; }
	public void setPROD_NameDT(String nameDt) 	    { this.nameDt = nameDt; }
	public void setPROD_NameLong(String nameLong)	{ this.nameLong = nameLong; }
	public void setPROD_NameShort(String nameShort) { this.nameShort = nameShort; }
	public void setPROD_OtherPrice(BigDecimal otherPrice)	{ this.otherPrice = otherPrice; }
	public void setPROD_OtherTaxChain(int otherTaxChain) { this.otherTaxChain = otherTaxChain; }
	public void setPROD_OtherTaxNdx(String otherTaxNdx) { this.otherTaxNdx = otherTaxNdx; }
	public void setPROD_PrepareTime(int prepareTime){ this.prepareTime = prepareTime; }
	public void setPROD_PrimeQuantity(int primeQuantity){ this.primeQuantity = primeQuantity; }
	public void setPROD_Projection(int projection) { this.projection = projection; }
	public void setPROD_SaleOptions(String saleOptions) { this.saleOptions = saleOptions; }
	public void setPROD_SmlBmp(String smlBmp) 		{ this.smlBmp = smlBmp; }
	public void setPROD_Special(String special) 	{ this.special = special; }
	public void setPROD_StartDisplayTime(String startDisplayTime) { this.startDisplayTime = startDisplayTime; }
	public void setPROD_Status(int status) 			{ this.status = status; }
	public void setPROD_Suggestive(int suggestive)  { this.suggestive = suggestive; }
	public void setPROD_TakeOutPrice(BigDecimal takeOutPrice)	{ this.takeOutPrice = takeOutPrice; }
	public void setPROD_TakeOutTaxChain(int takeOutTaxChain) { this.takeOutTaxChain = takeOutTaxChain; }
	public void setPROD_TakeOutTaxNdx(String takeOutTaxNdx) { this.takeOutTaxNdx = takeOutTaxNdx; }
	public void setPROD_TaxCode(String taxCode)	 	{ this.taxCode = taxCode; }
	public void setPROD_UpdTimeInterv(int updTimeInterv) { this.updTimeInterv = updTimeInterv; }
	public void setPROD_Weight(int weight) 			{ this.weight = weight; }
	
    
	/**
	 * The collection getters hand back the held object itself, so changes a caller makes to it are
	 * seen through this product.
	 */
	public PROD_CanAdds getPROD_CanAdds() {
		return canAdds;
	}
	public PROD_Comments getPROD_Comments() {
		return comments;
	}
	public PROD_Recipes getPROD_Recipes() {
		return recipes;
	}
	/**
	 * Setters replace the reference without copying; passing null detaches the collection.
	 */
	public void setPROD_CanAdds(PROD_CanAdds canAdds) {
		this.canAdds = canAdds;
	}
	public void setPROD_Comments(PROD_Comments comments) {
		this.comments = comments;
	}
	public void setPROD_Recipes(PROD_Recipes recipes) {
		this.recipes = recipes;
	}

	public int getPROD_TimeIntervAccHist() {
		return timeIntervAccHist;
	}
	public void setPROD_TimeIntervAccHist(int timeIntervAccHist) {
		this.timeIntervAccHist = timeIntervAccHist;
	}
    public String getPROD_Compat() {
        return compat;
    }
    public void setPROD_Compat(String compat) {
        this.compat = compat;
    }
    /**
     * Static and public, so one value is shared by every Product and any class can change it;
     * nothing in this class reads or writes it.
     */
    public static boolean flag = false;
    
    /**
     * Returns code directly, so lists and logs show products by code; string concatenation renders
     * a code that was never set as the text null.
     */
    public String toString() {
        return code;
    }
}
