/*
 * Extends the generic product-database converter with three fixed products that it builds once and
 * shares across every conversion. The constructor builds the three products and registers them
 * with the inherited product database. convertProduct then links each converted product to one of
 * them by its department: either the input product is appended to a shared product's composition,
 * or the shared product is added to the output product's choices. convertAll runs the base
 * conversion, puts the three products into the product table and gives each a name in the chosen
 * language. main drives the steps in order: load, convert, write.
 */
package com.selsavia.arch.product.convertproddb;

import com.selsavia.arch.product.AddonSales;
import com.selsavia.arch.product.Choices;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.Composition;
import com.selsavia.arch.product.Department;
import com.selsavia.arch.product.Distribution;
import com.selsavia.arch.product.KVSdisplay;
import com.selsavia.arch.product.Language;
import com.selsavia.arch.product.Presentation;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.product.PriceTag;
import com.selsavia.arch.product.Pricing;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductName;
import com.selsavia.arch.product.Production;
import com.selsavia.arch.product.ProductionLevel;
import com.selsavia.arch.product.Tax;
import com.selsavia.arch.product.Track;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.List;

public class ConvertBrazilProdDb extends ConvertProdDB
{
    // Brazil specific product.
    private Product prodFive;

    // Brazil specific product.
    private Product prodSix;

    // Brazil specific product.
    private Product prodSeven;

    // Must be initialized before the instance, whose constructor uses it.
    private final static String[] strs = {
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), 	//$NON-NLS-1$    
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$
	    fromChars(toChars("")), //$NON-NLS-1$   
	    fromChars(toChars(""))  //$NON-NLS-1$ 
    };

    /**
     * Created during class initialisation, after strs, so the constructor's product builders can
     * read the strings.
     */
    private static ConvertProdDB instance = new ConvertBrazilProdDb();

    /**
     * Constructs the converter and builds its Brazil specific products.
     */
    public ConvertBrazilProdDb()
    {
	// The base constructor must run first because each builder registers its product through
	// getProductDb().
	super();
	buildProductFive();
	buildProductSix();
	buildProductSeven();
    }

    /**
     * Converts a product and adds the Brazil specific components to it.
     * 
     * @param bean
     *            is the input product.
     * @see com.selsavia.arch.product.convertproddb.ConvertProdDB#convertProduct(com.selsavia.arch.product.v30.Product,
     *      com.selsavia.arch.product.Product)
     */
    @Override public void convertProduct(
	    com.selsavia.arch.product.v30.Product bean, Product outBean)
    {
	// The base conversion fills outBean first; the chain below only adds links to it.
	super.convertProduct(bean, outBean);

	// The first department test that matches wins. If none matches, outBean keeps only what the
	// base conversion gave it.
	if (bean.getPROD_Dept().equals(""))
	{
	    // The shared product is the same object on every call, so its composition collects one
	    // entry per matching input product, with no check for duplicates.
	    addCompositionComponent(prodFive, bean.getPROD_Code());
	}
	else if (bean.getPROD_Dept().equals("")
		|| bean.getPROD_Dept().equals(strs[16]))
	{
	    addChoiceComponent(outBean, prodFive);
	    // A choice branch also overrides the product class that the base conversion set.
	    outBean.setProductClass(3);
	}
	else if (bean.getPROD_Dept().equals(""))
	{
	    addCompositionComponent(prodSix, bean.getPROD_Code());
	}
	else if (bean.getPROD_Dept().endsWith(""))
	{
	    addChoiceComponents(bean, outBean);
	    outBean.setProductClass(2);
	}
	else if (bean.getPROD_Dept().equals(strs[14]))
	{
	    addCompositionComponent(prodSeven, bean.getPROD_Code());
	}
	else if (bean.getPROD_Dept().equals(strs[15]))
	{
	    addChoiceComponent(outBean, prodSeven);
	    outBean.setProductClass(2);
	}

    }

    /**
     * Adds one required prodSix component to outBean's choices, and a second, separate one when
     * the department also passes the startsWith test.
     */
    private void addChoiceComponents(com.selsavia.arch.product.v30.Product bean,
	    Product outBean)
    {
	Component comp = createComponent(prodSix
		.getProductCode());
	// Creates an empty choice list when none exists, so the add below always has a list to use.
	if (outBean.getChoices() == null)
	{
	    Choices ch = new Choices();
	    ArrayList components = new ArrayList();
	    ch.setComponent(components);
	    outBean.setChoices(ch);
	}
	(outBean.getChoices()).getComponent().add(comp);
	if (bean.getPROD_Dept().startsWith(""))
	{
	    comp = createComponent(prodSix.getProductCode());
	    outBean.getChoices().getComponent().add(comp);
	}
    }

    /**
     * Adds a required component pointing at the given shared product to outBean's choices,
     * creating the Choices holder with that component as its first entry when none exists.
     */
    private void addChoiceComponent(
	    Product outBean, Product composition)
    {
	Component comp = createComponent(composition
		.getProductCode());

	if (outBean.getChoices() == null)
	{
	    Choices ch = new Choices();
	    ArrayList components = new ArrayList();
	    components.add(comp);
	    ch.setComponent(components);
	    outBean.setChoices(ch);
	}
	else
	{
	    (outBean.getChoices()).getComponent().add(comp);
	}

    }

    /**
     * Builds a non-salable class-4 product with fixed settings, then registers it in the product
     * database. buildProductSix uses the same steps with a different code and display order.
     */
    private void buildProductSeven()
    {
	this.prodSeven = new Product();

	this.prodSeven.setStatusCode(1);
	this.prodSeven.setProductClass(4);
	this.prodSeven.setProductCategory(1);
	this.prodSeven.setSalable(false);
	this.prodSeven.setProductCode(strs[1]);
	this.prodSeven.setEquivalent(""); //$NON-NLS-1$
	this.prodSeven.setFamilyGroup(2);
	this.prodSeven.setDayPartCode(2);
	this.prodSeven.setDisplayOrder(832);
	this.prodSeven.setDisplayWaste(true);
	this.prodSeven.setUpsizable(false);

	Distribution dist = new Distribution();
	// The 5 is only a starting size: setting bits 5 and 6 grows the set, so bits 0, 3, 4, 5 and 6
	// end up set.
	java.util.BitSet dPoint = new java.util.BitSet(5);
	dPoint.set(0);
	dPoint.set(3);
	dPoint.set(4);
	dPoint.set(5);
	dPoint.set(6);
	dist.setPoint(dPoint);

	this.prodSeven.setDistribution(dist);

	// Add-on sales tracking of kind 0 with priority 1.
	AddonSales aSales = new AddonSales();
	Track t = new Track();
	t.setKind(0);
	t.setPriority(1);
	aSales.setTrack(t);
	this.prodSeven.setAddonSales(aSales);

	Production prod = new Production();
	prod.setAutoGrill(false);

	KVSdisplay d = new KVSdisplay();

	d.setShowOnMain(true);
	d.setShowOnMFY(false);
	d.setDoNotDecompVM(false);
	d.setShowOnSummary(false);
	prod.setKVSdisplay(d);

	this.prodSeven.setProduction(prod);

	// Every production-level figure is zeroed.
	ProductionLevel prodLev = new ProductionLevel();
	prodLev.setQuantity(0);
	prodLev.setDisplayType(0);
	prodLev.setUpdTimeInterval(0);
	prodLev.setTimeIntervalAccHist(0);
	prodLev.setPrepareTime(0);
	prodLev.setHoldingTime(0);
	prodLev.setMinLevel(0);
	prodLev.setMaxLevel(0);
	prodLev.setFoodSafetyQty(0);
	prodLev.setPrimeQuantity(0);
	prodLev.setMinTimeForHist(0);

	this.prodSeven.setProductionLevel(prodLev);

	// A single price tag holds three pricings, for price codes 0, 1 and 2, all at the same price.
	// new BigDecimal throws NumberFormatException if strs[5] is not valid numeric text.
	PriceList priL = new PriceList();
	ArrayList priceTags = new java.util.ArrayList();

	PriceTag pt = new PriceTag();

	Pricing pr = new Pricing();
	pr.setPriceCode(0);
	pr.setPrice(new BigDecimal(strs[5]));
	// Each pricing gets its own Tax object from createTax rather than sharing one.
	pr.setTax(this.createTax());
	pt.addPricing(pr);

	pr = new Pricing();
	pr.setPriceCode(1);
	pr.setPrice(new BigDecimal(strs[5]));
	pr.setTax(this.createTax());
	pt.addPricing(pr);

	pr = new Pricing();
	pr.setPriceCode(2);
	pr.setPrice(new BigDecimal(strs[5]));
	pr.setTax(this.createTax());
	pt.addPricing(pr);

	priceTags.add(pt);

	priL.setPriceTag(priceTags);
	this.prodSeven.setPriceList(priL);

	Department dept = new Department();
	dept.setId(strs[3]);
	this.prodSeven.setDepartment(dept);

	// Normal and pressed states swap the same two colours between background and foreground.
	Presentation pres = new Presentation();
	pres.setKVSColor(strs[2]);
	pres.setDisplayColor(strs[2]);
	pres.setBGNormal(strs[4]);
	pres.setBGPressed(strs[0]);
	pres.setFGNormal(strs[0]);
	pres.setFGPressed(strs[4]);
	this.prodSeven.setPresentation(pres);

	// Starts with an empty component list, so addCompositionComponent later appends to it
	// directly.
	Composition comp = new Composition();
	ArrayList components = new ArrayList();
	comp.setComponent(components);
	this.prodSeven.setComposition(comp);

	// Registers the object itself. Components that convertProduct adds later are therefore visible
	// through the database too.
	getProductDb().addProduct(this.prodSeven);

    }

    /**
     * Same construction as buildProductSeven, with a different product code and display order 704.
     */
    private void buildProductSix()
    {
	this.prodSix = new Product();

	this.prodSix.setStatusCode(1);
	this.prodSix.setProductClass(4);
	this.prodSix.setProductCategory(1);
	this.prodSix.setSalable(false);
	this.prodSix.setProductCode(strs[9]);
	this.prodSix.setEquivalent(""); //$NON-NLS-1$
	this.prodSix.setFamilyGroup(2);
	this.prodSix.setDayPartCode(2);
	this.prodSix.setDisplayOrder(704);
	this.prodSix.setDisplayWaste(true);
	this.prodSix.setUpsizable(false);

	Distribution dist = new Distribution();
	java.util.BitSet dPoint = new java.util.BitSet(5);
	dPoint.set(0);
	dPoint.set(3);
	dPoint.set(4);
	dPoint.set(5);
	dPoint.set(6);
	dist.setPoint(dPoint);

	this.prodSix.setDistribution(dist);

	AddonSales aSales = new AddonSales();
	Track t = new Track();
	t.setKind(0);
	t.setPriority(1);
	aSales.setTrack(t);
	this.prodSix.setAddonSales(aSales);

	Production prod = new Production();
	prod.setAutoGrill(false);

	KVSdisplay d = new KVSdisplay();

	d.setShowOnMain(true);
	d.setShowOnMFY(false);
	d.setDoNotDecompVM(false);
	d.setShowOnSummary(false);
	prod.setKVSdisplay(d);

	this.prodSix.setProduction(prod);

	ProductionLevel prodLev = new ProductionLevel();
	prodLev.setQuantity(0);
	prodLev.setDisplayType(0);
	prodLev.setUpdTimeInterval(0);
	prodLev.setTimeIntervalAccHist(0);
	prodLev.setPrepareTime(0);
	prodLev.setHoldingTime(0);
	prodLev.setMinLevel(0);
	prodLev.setMaxLevel(0);
	prodLev.setFoodSafetyQty(0);
	prodLev.setPrimeQuantity(0);
	prodLev.setMinTimeForHist(0);

	this.prodSix.setProductionLevel(prodLev);

	PriceList priL = new PriceList();
	ArrayList priceTags = new java.util.ArrayList();

	PriceTag pt = new PriceTag();

	Pricing pr = new Pricing();
	pr.setPriceCode(0);
	pr.setPrice(new BigDecimal(strs[5]));
	pr.setTax(this.createTax());
	pt.addPricing(pr);

	pr = new Pricing();
	pr.setPriceCode(1);
	pr.setPrice(new BigDecimal(strs[5]));
	pr.setTax(this.createTax());
	pt.addPricing(pr);

	pr = new Pricing();
	pr.setPriceCode(2);
	pr.setPrice(new BigDecimal(strs[5]));
	pr.setTax(this.createTax());
	pt.addPricing(pr);

	priceTags.add(pt);

	priL.setPriceTag(priceTags);
	this.prodSix.setPriceList(priL);

	Department dept = new Department();
	dept.setId(strs[3]);
	this.prodSix.setDepartment(dept);

	Presentation pres = new Presentation();
	pres.setKVSColor(strs[2]);
	pres.setDisplayColor(strs[2]);
	pres.setBGNormal(strs[4]);
	pres.setBGPressed(strs[0]);
	pres.setFGNormal(strs[0]);
	pres.setFGPressed(strs[4]);
	this.prodSix.setPresentation(pres);

	Composition comp = new Composition();
	ArrayList components = new ArrayList();
	comp.setComponent(components);
	this.prodSix.setComposition(comp);

	getProductDb().addProduct(this.prodSix);

    }

    /**
     * Differs from the other two builders: family group 7, display order 201, its own display and
     * KVS colour, and no Distribution is set.
     */
    private void buildProductFive()
    {
	this.prodFive = new Product();

	this.prodFive.setStatusCode(1);
	this.prodFive.setProductClass(4);
	this.prodFive.setProductCategory(1);
	this.prodFive.setSalable(false);
	this.prodFive.setProductCode(strs[13]);
	this.prodFive.setEquivalent(""); //$NON-NLS-1$
	this.prodFive.setFamilyGroup(7);
	this.prodFive.setDayPartCode(2);
	this.prodFive.setDisplayOrder(201);
	this.prodFive.setDisplayWaste(true);
	this.prodFive.setUpsizable(false);

	AddonSales aSales = new AddonSales();
	Track t = new Track();
	t.setKind(0);
	t.setPriority(1);
	aSales.setTrack(t);
	this.prodFive.setAddonSales(aSales);

	Production prod = new Production();
	prod.setAutoGrill(false);

	KVSdisplay d = new KVSdisplay();

	d.setShowOnMain(true);
	d.setShowOnMFY(false);
	d.setDoNotDecompVM(false);
	d.setShowOnSummary(false);
	prod.setKVSdisplay(d);

	this.prodFive.setProduction(prod);

	ProductionLevel prodLev = new ProductionLevel();
	prodLev.setQuantity(0);
	prodLev.setDisplayType(0);
	prodLev.setUpdTimeInterval(0);
	prodLev.setTimeIntervalAccHist(0);
	prodLev.setPrepareTime(0);
	prodLev.setHoldingTime(0);
	prodLev.setMinLevel(0);
	prodLev.setMaxLevel(0);
	prodLev.setFoodSafetyQty(0);
	prodLev.setPrimeQuantity(0);
	prodLev.setMinTimeForHist(0);

	this.prodFive.setProductionLevel(prodLev);

	PriceList priL = new PriceList();
	ArrayList priceTags = new java.util.ArrayList();

	PriceTag pt = new PriceTag();

	Pricing pr = new Pricing();
	pr.setPriceCode(0);
	pr.setPrice(new BigDecimal(strs[5]));
	pr.setTax(this.createTax());
	pt.addPricing(pr);

	pr = new Pricing();
	pr.setPriceCode(1);
	pr.setPrice(new BigDecimal(strs[5]));
	pr.setTax(this.createTax());
	pt.addPricing(pr);

	pr = new Pricing();
	pr.setPriceCode(2);
	pr.setPrice(new BigDecimal(strs[5]));
	pr.setTax(this.createTax());
	pt.addPricing(pr);

	priceTags.add(pt);

	priL.setPriceTag(priceTags);
	this.prodFive.setPriceList(priL);

	Department dept = new Department();
	dept.setId(strs[3]);
	this.prodFive.setDepartment(dept);

	Presentation pres = new Presentation();
	pres.setKVSColor(strs[12]);
	pres.setDisplayColor(strs[12]);
	pres.setBGNormal(strs[4]);
	pres.setBGPressed(strs[0]);
	pres.setFGNormal(strs[0]);
	pres.setFGPressed(strs[4]);
	this.prodFive.setPresentation(pres);

	Composition comp = new Composition();
	ArrayList components = new ArrayList();
	comp.setComponent(components);
	this.prodFive.setComposition(comp);

	getProductDb().addProduct(this.prodFive);

    }

    /**
     * Appends an optional component for pCode to prod's composition. It creates the Composition or
     * its list when either is null, so it also works for products the builders did not set up.
     */
    private void addCompositionComponent(
	    Product prod, String pCode)
    {
	ArrayList components = null;
	if (prod.getComposition() == null)
	{
	    Composition comp = new Composition();
	    prod.setComposition(comp);
	    components = new java.util.ArrayList();
	    comp.setComponent(components);
	}
	else
	{
	    if (prod.getComposition().getComponent() == null)
	    {
		components = new java.util.ArrayList();
		prod.getComposition().setComponent(components);
	    }
	    else
	    {
		components = prod.getComposition().getComponent();
	    }
	}

	// Each call appends a new Component object, even when pCode is already in the list.
	components.add(this.createDefaultComponent(pCode));
    }

    /**
     * Makes an optional component: default and minimum quantity 0, maximum 1.
     */
    private Component createDefaultComponent(
	    String pCode)
    {
	Component c;
	c = new Component();
	c.setProductCode(pCode);
	c.setDefaultQuantity(0);
	c.setMinQuantity(0);
	c.setMaxQuantity(1);
	c.setRefundThreshold(0);
	c.setChargeThreshold(1);
	c.setCostInclusive(false);
	return c;
    }

    /**
     * Makes a required component: default, minimum and maximum quantity all 1.
     */
    private Component createComponent(String pCode)
    {
	Component c;
	c = new Component();
	c.setProductCode(pCode);
	c.setDefaultQuantity(1);
	c.setMinQuantity(1);
	c.setMaxQuantity(1);
	c.setRefundThreshold(1);
	c.setChargeThreshold(1);
	c.setCostInclusive(false);
	return c;
    }

    /**
     * Tax code 0 with rule 2. Each call returns a new object.
     */
    private Tax createTax()
    {
	Tax t = new Tax();
	t.setTaxCode(0);
	t.setRule(2);
	t.setEntry(""); //$NON-NLS-1$
	return t;
    }

    /**
     * Runs the conversion when exactly 6 parameters are given.
     * 
     * @param args
     *            where are:
     *            <p>
     *            productDB outputFile1 outputFile2 outputFile3
     *            languageName languageCode
     *            </p>
     */
    public static void main(String[] args)
    {
	// The instance already exists, because class initialisation created it, so its three products
	// are built before any argument is checked.
	ConvertProdDB cbpdb = getInstance();
	// Any count other than 6 skips all work and only logs a message.
	if (args.length == 6)
	{
	    // Loading must come before convertAll, which converts what was loaded.
	    cbpdb.loadProductDB(args[0]);

	    // Arguments 4 and 5 are the language name and code. The code later selects the language
	    // entry that receives the product names.
	    Language lang = new Language();
	    lang.setName(args[4]);
	    lang.setCode(args[5]);

	    cbpdb.convertAll(lang);

	    // Writing comes last so the files hold both the base conversion and the Brazil products.
	    cbpdb.writeXMLFiles(args[1], args[2], args[3]);
	    cbpdb.getLog().info(strs[10]);
	}
	else
	{
	    cbpdb.getLog().info(strs[11]);
	}
    }

    /**
     * Returns the one instance created when the class was initialised. Calling the public
     * constructor makes a separate converter with its own three products.
     */
    public static ConvertProdDB getInstance()
    {
	return instance;
    }

    /**
     * Converts all the required data and adds the Brazil specific products
     * and their names.
     * 
     * @param lang
     *            where is the language for getting product names.
     * @see com.selsavia.arch.product.convertproddb.ConvertProdDB#convertAll(com.selsavia.arch.product.Language)
     */
    @Override public void convertAll(Language lang)
    {
	// The base conversion runs first and, through convertProduct, fills the three products'
	// compositions before they are stored below.
	super.convertAll(lang);
	// Hashtable.put replaces any entry with the same code, so the table ends up holding these
	// objects. It throws NullPointerException if a code is null.
	Hashtable products = super.getProductDb().getProduct();
	products.put(this.prodFive.getProductCode(), this.prodFive);
	products.put(this.prodSix.getProductCode(), this.prodSix);
	products.put(this.prodSeven.getProductCode(), this.prodSeven);

	// Names are added after the products are stored, one per product, in the language passed in.
	this.addProductName(lang, strs[6], this.prodFive.getProductCode());
	this.addProductName(lang, strs[7], this.prodSix.getProductCode());
	this.addProductName(lang, strs[8], this.prodSeven.getProductCode());
    }

    /**
     * Uses one name for the DT, long and short names. It relies on the names database already
     * holding an entry under lang's code; if there is none, the lookup yields null and the chained
     * put fails with a NullPointerException.
     */
    private void addProductName(Language lang, String name, String productCode)
    {
	ProductName pn = new ProductName();
	pn.setProductCode(productCode);
	pn.setDTName(name);
	pn.setLongName(name);
	pn.setShortName(name);
	((Language) super.getNamesDb().getLanguage().get(lang.getCode()))
		.getProductName().put(productCode, pn);

    }

    // {{ static methods

    private static char[] toChars(String str)
    {
	// Only a string of exactly one char is changed, by XOR with a single key; any other length is
	// passed through unchanged.
	char[] chars = str.toCharArray();
	if (chars.length == 1)
	    chars[0] ^= 0x56;
	return chars;
    }

    /**
     * Rewrites the array in place, XOR-ing each char with one of five keys picked by its index
     * modulo 5 (index 7 uses the third key), and returns the interned result.
     */
    private static String fromChars(char[] chars)
    {
	for (int i = 0, len = chars.length; i < len; i++)
	    chars[i] ^= i % 5 == 0 ? 0x3f : i % 5 == 1 ? 0x30 : i % 5 == 2 ? 0x7b
		    : i % 5 == 3 ? 0x3e : 0x56;
	return new String(chars).intern();
    }
}
