/*
 * Converts a product database read from an XML file into a new product database and a names
 * database, then writes each one to its own XML file. main drives the run in this order:
 * loadProductDB fills the shared ProdDB, convertAll turns each ProdDB product into a new Product
 * plus a ProductName, and writeXMLFiles serializes the shared ProductDb and NamesDb. All of these
 * databases are held through their getInstance singletons, so loading and conversion write into
 * state that other callers also see. Each convertX method works on one aspect of one product and
 * catches its own exceptions, logging them at info level. A bad field therefore leaves that aspect
 * unset or partial, and the run goes on.
 */
package com.selsavia.arch.product.convertproddb;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.datatypes.IPresentation;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.CommandLineRequest;
import com.selsavia.arch.loader.DatabaseLoader;
import com.selsavia.arch.product.AddonSales;
import com.selsavia.arch.product.CanAdds;
import com.selsavia.arch.product.Comments;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.Composition;
import com.selsavia.arch.product.Department;
import com.selsavia.arch.product.Distribution;
import com.selsavia.arch.product.Grillable;
import com.selsavia.arch.product.KVSdisplay;
import com.selsavia.arch.product.Language;
import com.selsavia.arch.product.NamesDb;
import com.selsavia.arch.product.Presentation;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.product.PriceTag;
import com.selsavia.arch.product.Pricing;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.ProductName;
import com.selsavia.arch.product.Production;
import com.selsavia.arch.product.ProductionLevel;
import com.selsavia.arch.product.Size;
import com.selsavia.arch.product.SizeSelection;
import com.selsavia.arch.product.Tax;
import com.selsavia.arch.product.Track;
import com.selsavia.arch.product.UseBufferEngine;
import com.selsavia.arch.product.v30.PROD_CanAdd;
import com.selsavia.arch.product.v30.PROD_Comment;
import com.selsavia.arch.product.v30.PROD_Recipe;
import com.selsavia.arch.product.v30.ProdDB;
import com.selsavia.arch.product.v30.ProdOPT;
import com.selsavia.arch.product.v30.Product;
import com.selsavia.arch.product.v30.VMEAL_Pairs;
import com.selsavia.arch.product.v30.Vmeal;
import com.selsavia.arch.util.xml.XMLEnhanced;
import com.selsavia.arch.util.xml.XMLString;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Converts the products and names of a ProdDB into the ProductDb and
 * NamesDb objects and writes them out as xml files.
 * 
 */
public class ConvertProdDB implements IPresentation {
    
    // string constants
    private static final String []strings;
                             
    /**
     * Resource path for the color properties that the constructor loads. It must be assigned in
     * the static block above the instance field, because static initializers run in textual order
     * and the constructor reads it.
     */
    private static final String COLOR_PROPERTIES;
    /**
     * Key prefix for display colors. convertPresentation appends the product's color code to it
     * before looking the key up in colorProperties.
     */
    private static final String POS_COLOR;
    /**
     * Key prefix for KVS colors, combined with the product color code in the same way as
     * POS_COLOR.
     */
    private static final String KVS_COLOR;
    
    static {
        // Table of string constants used across the class by index, for example the fallback
        // price, the default add-on value, the schema attributes and log messages. It is filled
        // once at class initialization.
        String[] s = new String[16];
        // Each constant is built by passing its characters through toChars and then decode.
        COLOR_PROPERTIES = decode(toChars(""));
        POS_COLOR = decode(toChars(""));
        KVS_COLOR = decode(toChars(""));
        s[0] = decode(toChars(""));
        s[1] = decode(toChars(""));
        s[2] = decode(toChars(""));
        s[3] = decode(toChars(""));
        s[4] = decode(toChars(""));
        s[5] = decode(toChars(""));
        s[6] = decode(toChars(""));
        s[7] = decode(toChars(""));
        s[8] = decode(toChars(""));
        s[9] = decode(toChars(""));
        s[10] = decode(toChars(""));
        s[11] = decode(toChars(""));
        s[12] = decode(toChars(""));
        s[13] = decode(toChars(""));
        s[14] = decode(toChars(""));
        s[15] = decode(toChars(""));
        strings = s;
    }
    
    /*****************************************************************************************************************
     * Bit 0 -- Show Item on Summary Screen<br>
     * Bit 1 -- Item is Grillable<br>
     * Bit 17 -- Do not decompose VMeal<br>
     * Bit 30 -- Buffer Engine configuration<br>
     * Bit 31 -- Show item on MFY key<br>
     * 
     */    
    private static final long SHOW_ON_SUMMARY                   = 0x00000001L;
    /**
     * SHOW_ON_SUMMARY and GRILLABLE are tested against PROD_Details. The three constants below are
     * tested against PROD_Special in convertProduction.
     */
    private static final long GRILLABLE                         = 0x00000002L;
    private static final long DO_NOT_DECOMPOSE_VM               = 0x00020000L;
    private static final long BUFFER_ENGINE                     = 0x40000000L;
    private static final long SHOW_ON_MFY                       = 0x80000000L;
    
    // ingredient class flags
    public static final long GRILL_REMOVABLE                    = 0x40000000L;
    public static final long GRILL_REFUNDABLE                   = 0x20000000L;
    /**
     * Matches any bit from 31 upward. For example, an ingredient class of 0x80000000 decodes to
     * 2147483648, which overlaps this mask and sets a charge threshold of 0.
     */
    public static final long GRILL_CHARGEABLE                   = 0xFFFFFFFF80000000L;
    /**
     * Starting maximum and charge threshold for comment and can-add components. convertComments
     * raises the maximum to one more than this value.
     */
    public static final int  MAX_QUANTITY_LIMIT                 = 3;
    
    /**
     * Eager singleton, created during class initialization after the static block has run.
     * Building another instance through the public constructor reloads and replaces the static
     * colorProperties.
     */
    static private ConvertProdDB instance = new ConvertProdDB();
    private ProductDb productDb = null;
    private ProdDB prodDb = null;
    private NamesDb namesDb = null;
    
    /**
     * Static and shared by all instances. Only the constructor assigns it, and convertPresentation
     * reads it.
     */
    private static Properties colorProperties;    
        
    private Log log = LogFactory.getLog(ConvertProdDB.class);
    
    private StoreDB storeDb = null;
        
    /**
     * Binds this converter to the process-wide names, source, target and store databases.
     * Conversion and loading fill those shared objects instead of private copies.
     */
    public ConvertProdDB() {
        
        namesDb = NamesDb.getInstance();
        prodDb = ProdDB.getInstance();       
        productDb = ProductDb.getInstance();
        storeDb = StoreDB.getInstance();
        
        colorProperties = new Properties();
        
        try {
            
            // A path without a leading slash is resolved relative to this class's package.
            colorProperties.load(this.getClass().getResourceAsStream(COLOR_PROPERTIES));
            
        } catch (IOException i) {
            
            // After a read failure the properties stay empty. Every later color lookup then
            // misses, so convertPresentation throws into its own catch and leaves the KVS and
            // display colors unset.
            log.error(I18nMessage.getInstance().getErrorMessage(strings[8], new String[] {COLOR_PROPERTIES}));
        }
    }
    
    /**
     * converts important information found from the ProdOPT structure in ProdDB
     */
    public void convertProdOPT(ProdDB prodDB, ProductDb prodDb, NamesDb nDb) {
        
        ProdDB prodDB2 = prodDB;
        
        // The version comes from ProdOPT when it is present. It is replaced by the constant at
        // strings[11] when ProdOPT is absent or ValidateXML.validationFlag is nonzero.
        ProdOPT prodOpt = prodDB2.getProdOPT();
        
        if (prodOpt != null) {
            prodDb.setVersion(prodOpt.getPOPT_Version());
            nDb.setVersion(prodOpt.getPOPT_Version());
            if(ValidateXML.validationFlag!=0 ){
            	prodDb.setVersion(strings[11]);
            	nDb.setVersion(strings[11]);
            }
        } else {
            prodDb.setVersion(strings[11]);
            nDb.setVersion(strings[11]);
        }
        
        // Both databases get the same namespace attribute, but each gets a different schema
        // location: index 13 for products and index 12 for names.
        prodDb.setXmlns_xsi(strings[10]);
        nDb.setXmlns_xsi(strings[10]);
        
        prodDb.setXsi_noNamespaceSchemaLocation(strings[13]);
        nDb.setXsi_noNamespaceSchemaLocation(strings[12]);
    
    }
    
   
    /**
     * converts component products from ProdDB _Comments into ProductDb objects
     */
    public void convertComments(Product product, 
                                Hashtable products, 
                                com.selsavia.arch.product.Product p) {
        
        // A nonzero validation flag stops the loop below after the first comment.
        int int_i = ValidateXML.validationFlag;
        
        // The caller must make sure PROD_Comments is non-null, because it is dereferenced here
        // without a check. convertAll checks it before calling.
        ArrayList prodComments = product.getPROD_Comments().getPROD_Comment();
        
        ArrayList components = new ArrayList();
        
        PROD_Comment comment = null;
        
        if (prodComments != null) {
            int size = prodComments.size();
            for(int i = 0; i < size; i++ ){
                comment = (PROD_Comment) prodComments.get(i);
    
                 try {   
                     // Each comment starts as an optional component: default 0, minimum 0, maximum
                     // MAX_QUANTITY_LIMIT, refund threshold 0 and charge threshold
                     // MAX_QUANTITY_LIMIT.
                     Component c = new Component();
                 
                     String commentProdCode = comment.getCOMM_ProdCode();
                 
                     c.setProductCode(commentProdCode);
                 
                     c.setDefaultQuantity(0);
                 
                     c.setMinQuantity(0);
                 
                     c.setMaxQuantity(MAX_QUANTITY_LIMIT);
                 
                     c.setRefundThreshold(0);
                 
                     c.setChargeThreshold(MAX_QUANTITY_LIMIT);
                     
                     // The referenced product is looked up in the same source table, only to read
                     // its ingredient class.
                     Product prod = (Product) products.get(commentProdCode);
                 
                     long flags; 
                 
                     if(prod!=null) {
                         // Long.decode accepts a 0x prefix. A null or malformed ingredient class
                         // throws into the catch below, and that component is dropped entirely
                         // instead of being added with defaults.
                         if ( (flags = Long.decode(prod.getPROD_ingredientClass()).longValue()) != 0 ) {
                             if ( (flags & GRILL_CHARGEABLE) != 0 ) {
                                 c.setChargeThreshold(0);
                             } 
                        } 
                     } 
                                                     
                     // This overrides the earlier maximum, so every comment component ends with a
                     // maximum of MAX_QUANTITY_LIMIT + 1, which is 4.
                     c.setMaxQuantity(MAX_QUANTITY_LIMIT + 1);
                 
                     // Comment components are cost-inclusive, while can-add components are not.
                     c.setCostInclusive(true);
                 
                     components.add(c);
                 
                    } catch(Exception e) {
                        log.info(e);
                    }
                 if(int_i!=0 ) break;
                }
                // The Comments element is attached only if at least one component was built.
                // Otherwise the product keeps whatever comments it had.
                if (components.size() > 0) {
                    Comments comments = new Comments();
        
                    comments.setComponent(components);
        
                    p.setComments(comments);
                }
        
            }
        }
        
    /**
     * converts component products from ProdDB _CanAdds into ProductDb objects
     */
    public void convertCanAdds(Product product, 
                                Hashtable products, 
                                com.selsavia.arch.product.Product p) {
        
        int int_i = ValidateXML.validationFlag;
        
        // Like convertComments, this requires PROD_CanAdds to be non-null, which convertAll checks
        // first.
        ArrayList canAdds = product.getPROD_CanAdds().getPROD_CanAdd();
    
        ArrayList components = new ArrayList();
    
        PROD_CanAdd canAdd = null;
    
        if (canAdds != null) {
            int size = canAdds.size();
            for(int i = 0; i < size; i++ ){
                canAdd = (PROD_CanAdd) canAdds.get(i);
        
                try {                    
                    // Same defaults as comment components, except that the maximum stays at
                    // MAX_QUANTITY_LIMIT and cost inclusion is false.
                    Component c = new Component();
                
                    String canAddProdCode = canAdd.getCADD_ProdCode();
                
                    c.setProductCode(canAddProdCode);
                
                    c.setDefaultQuantity(0);
                
                    c.setMinQuantity(0);
                
                    c.setMaxQuantity(MAX_QUANTITY_LIMIT);
                
                    c.setRefundThreshold(0);
                
                    c.setChargeThreshold(MAX_QUANTITY_LIMIT);
                
                    Product prod = (Product) products.get(canAddProdCode);
                    
                    long flags; 
            
                     if(prod != null ) {
                         // A chargeable ingredient class lowers the charge threshold to 0. A
                         // decode failure skips this can-add.
                         if ( (flags = Long.decode(prod.getPROD_ingredientClass()).longValue()) != 0 ) {
                             if ( ( flags & GRILL_CHARGEABLE) != 0 ) {
                                 c.setChargeThreshold(0);
                             } 
                        } 
                     } 
                                    
                    c.setCostInclusive(false);
                
                    components.add(c);                
                } catch(Exception e) {
                    log.info(e);
                }
            
                if(int_i!=0 ) break;
                
            }
        
            // CanAdds is attached only when at least one component was built.
            if (components.size() > 0) {
                CanAdds adds = new CanAdds();
            
                adds.setComponent(components);
            
                p.setCanAdds(adds);
            }
        
        }
    }    
    
    /**
     * converts component products from ProdDB Vmeal_Pairs and Recipes into ProductDb objects
     */
    public void convertRecipes(Hashtable meals, 
                                   Hashtable products, 
                                   Product prodDbProduct, 
                                   com.selsavia.arch.product.Product target) {
                                                                        
        int int_i = ValidateXML.validationFlag;
        
        ArrayList components; 
        
        // A value meal entry under this product's code takes precedence over its recipes. With the
        // validation flag at zero, recipes are not read at all once the meal is handled.
        if (meals.get(prodDbProduct.getPROD_Code()) != null) {
            
            Vmeal meal = (Vmeal) meals.get(prodDbProduct.getPROD_Code());
            
            if (meal == null ) {
                return;
            }
            
            ArrayList pairs = meal.getVMEAL_Pairs();
            
            components = new ArrayList();
            
            // Pair components are fixed quantities. For a pair with quantity 2, the default,
            // minimum, maximum and charge threshold are all 2 and the refund threshold is 0, so
            // the amount cannot change.
            int size = pairs.size();
            for(int i = 0; i < size; i++ ){                
                
                VMEAL_Pairs pair = (VMEAL_Pairs)pairs.get(i);                                        
                
                try {
                    Component component = new Component();
                    
                    component.setProductCode(pair.getVMEAL_ProdCode());
                    
                    int q = pair.getVMEAL_Quantity();
                    
                    component.setDefaultQuantity(q);
                    
                    component.setMinQuantity(q);
                    
                    component.setMaxQuantity(q);                        
                    
                    component.setRefundThreshold(0);
                    
                    component.setChargeThreshold(q);
                    
                    component.setCostInclusive(true);
                                            
                    components.add(component);
                    
                } catch (Exception e) {
                    log.info(e);
                }
                
                if(int_i!=0 ) break;
                              
            }
            
            // If no pair converted, the method returns with no composition and does not fall back
            // to recipes.
            if (components.size() <= 0) {
                return;
            }
            
            Composition comp = new Composition();
            
            comp.setComponent(components);
            
            target.setComposition(comp);
            
            // When the flag is nonzero, control goes on to the recipe block, which can replace
            // this composition.
            if(int_i==0 )
            	return;
        }
                                         
        // Recipe components start as exactly one unit each, with minimum, maximum and charge
        // threshold all 1.
        if (prodDbProduct.getPROD_Recipes() != null) {
            ArrayList recipes = prodDbProduct.getPROD_Recipes().getPROD_Recipe();
            
            components = new ArrayList();
            
            PROD_Recipe recipe = null;
            if (recipes != null) {
                int size = recipes.size();
                for(int i = 0; i < size; i++ ){
                    recipe = (PROD_Recipe) recipes.get(i);
                
                    try {
                        Component c = new Component();
                    
                        String recipeProdCode = recipe.getRECIP_ProdCode();
                    
                        c.setProductCode(recipeProdCode);
                    
                        c.setDefaultQuantity(1);
                    
                        c.setMinQuantity(1);
                    
                        c.setMaxQuantity(1);
                    
                        c.setRefundThreshold(0);
                    
                        c.setChargeThreshold(1);
                                            
                        Product prod = (Product) products.get(recipeProdCode);
                        
                        long flags;
                    
                        if (prod != null) {
                            // For example, an ingredient class of 0x60000000 sets both the
                            // removable and refundable bits, giving minimum 0 and refund threshold
                            // 1. The refundable bit alone has no effect, because it is only
                            // checked inside the removable branch.
                            if ( ( flags = Long.decode(prod.getPROD_ingredientClass()).longValue()) != 0  ) {
                                if ( (flags & GRILL_REMOVABLE) != 0 ) {
                                        c.setMinQuantity(0);
                                        if ( (flags & GRILL_REFUNDABLE) != 0 ) {
                                            c.setRefundThreshold(1);
                                    }
                                }
                            } 
                        } 
                                        
                        c.setCostInclusive(true);
                        
                        components.add(c);                
                    } catch(Exception e) {
                        log.info(e);
                    }
                
                    if(int_i!=0 ) break;
                }
                    
                // The composition is set only when at least one recipe converted, and it replaces
                // any composition set from meal pairs.
                if (components.size() > 0) {
                    Composition comp = new Composition();
                        
                    comp.setComponent(components);
                        
                    target.setComposition(comp);
                    
                }
            
            }
        }
    }    
    
    /**
     * converts Addon_Sales from ProdDB PROD_AddOnSales into productDb track type
     */
    public void convertAddOnSales(Product prd, com.selsavia.arch.product.Product p) {
        AddonSales addonSales = new AddonSales();
        
        Track track = new Track(); 
        
        // The default value from strings[9] is kept unless PROD_AddOnSales is exactly four
        // characters long. A null value throws inside the try below and the default is kept.
        String stringValue = strings[9];
        
        
        try {
            
            if (prd.getPROD_AddOnSales().length() == 4) {
                
                stringValue = prd.getPROD_AddOnSales();
                                
                if(ValidateXML.validationFlag!=0 )
                	stringValue = strings[9];
            }                                                    
        } catch(Exception e) {
            log.info(e);
        }         
        
        // The third and fourth characters are read as hex digits. For example, "0x12" gives kind 1
        // and priority 2. These parses run outside the try, so a failure here propagates to the
        // caller.
        track.setKind(Integer.parseInt(stringValue.substring(2,3), 16));
        
        track.setPriority(Integer.parseInt(stringValue.substring(3,4), 16));                  
        
        addonSales.setTrack(track);
        
        p.setAddonSales(addonSales);        
    }
    
    /**
     * converts Presentation information from ProdDB
     */
    public void convertPresentation(Product prd, com.selsavia.arch.product.Product p) {
        Presentation presentation = new Presentation();
        
        StringTokenizer stringTokens = null;
        
        // Each token taken from the button colors fills the next slot in the order background
        // normal, background pressed, foreground normal, foreground pressed. Each token must parse
        // as an int index into COLOR.
        if (prd.getPROD_ButtonColors() !=  null) {
            stringTokens = new StringTokenizer(prd.getPROD_ButtonColors(), "");
        }
        
        try {
            
            if (stringTokens != null && stringTokens.hasMoreTokens()) {           
                presentation.setBGNormal(
                    COLOR[Integer.parseInt(stringTokens.nextToken())]);
            }
          
            if (stringTokens != null && stringTokens.hasMoreTokens()) {
                presentation.setBGPressed(
                    COLOR[Integer.parseInt(stringTokens.nextToken())]);
            } 
            
            if (stringTokens != null && stringTokens.hasMoreTokens()) {
                presentation.setFGNormal(
                    COLOR[Integer.parseInt(stringTokens.nextToken())]);
            } 
            
            if (stringTokens != null && stringTokens.hasMoreTokens()) {
                presentation.setFGPressed(
                    COLOR[Integer.parseInt(stringTokens.nextToken())]);
            }        
        
            // The numeric product color is turned into a key suffix and looked up twice, once with
            // the KVS prefix and once with the POS prefix.
            String colorCode = String.valueOf(prd.getPROD_Color());
            
            String kvsColor = colorProperties.getProperty((KVS_COLOR + colorCode));
            
            // A missing key throws into the catch below. That skips the display color and every
            // bitmap name, but the partly filled presentation is still attached.
            if (kvsColor == null) {
                
                throw new IllegalArgumentException(strings[3]
                + colorCode
                + strings[1]);

            }
            
            presentation.setKVSColor(kvsColor);
            
            String posColor = colorProperties.getProperty((POS_COLOR + colorCode));
            
            if (posColor == null) {
                
                throw new IllegalArgumentException(strings[2]
                + colorCode
                + strings[1]);

            }

            presentation.setDisplayColor(posColor);        
                
        
            // Bitmap names are copied only when non-null and non-empty, so empty source fields
            // leave them unset.
            if ((prd.getPROD_SmlBmp() != null) && (!prd.getPROD_SmlBmp().equals(""))) {
                presentation.setSmallBitmapName(prd.getPROD_SmlBmp());
            }
        
            if ((prd.getPROD_GrillBmp() != null) && (!prd.getPROD_GrillBmp().equals(""))) {
                presentation.setGrillBitmapName(prd.getPROD_GrillBmp());
            }
        
            if ((prd.getPROD_BitmapName() != null) && (!prd.getPROD_BitmapName().equals(""))) {
                presentation.setBitmapName(prd.getPROD_BitmapName());
            }
        } 
        catch (Exception e) {
            log.info(e);
        }
        // This runs outside the try, so every product gets a Presentation even if conversion
        // failed part way.
        p.setPresentation(presentation);
    }
    
    /**
     * converts SizeSelection information from ProdDB PROD_Dim
     */
    public void convertSizeSelection(Product prd, com.selsavia.arch.product.Product p) {
        SizeSelection sizeSelection = new SizeSelection();
                
        Size size = null;
        ArrayList sizes = new ArrayList();
        
        StringTokenizer stringTokens = null;
        
        
        try {
            
            // With no PROD_Dim the method returns and the product gets no size selection.
            if (prd.getPROD_Dim() != null) {
                stringTokens = new StringTokenizer(prd.getPROD_Dim(), "");
            } else {
                return;
            }
        
            String token;
        
            // Entry numbers start at 1 and advance for every token, including skipped ones, so an
            // entry reflects the token's position. For example, tokens S and M give entries "1"
            // and "2".
            int index = 1;
            while(stringTokens.hasMoreTokens()) {            
                token = stringTokens.nextToken();
            
                if (!token.equals("")) {
                    if (!token.equals("")) {
                        size = new Size();                    
                    
                        size.setEntry("" + index);
                    
                        size.setCode(token);
                    
                        sizes.add(size);
                    } 
                }
                index++;                
                if(ValidateXML.validationFlag!=0 ) break;
            }
            
            // The size selection is attached only when at least one size was collected.
            if (sizes.size() > 0) {
                    sizeSelection.setSize(sizes);
                
                    p.setSizeSelection(sizeSelection);
            }
        }catch (Exception e) {
            log.info(e);
        }
          
        
    }
    
    /**
     * converts ProductionLevel information from ProdDB
     */
    public void convertProductionLevel(Product prd, com.selsavia.arch.product.Product p) {
        ProductionLevel productionLevel = new ProductionLevel();
        
        try {
            
            // Text fields are copied only when non-null and non-empty, and the weight only when
            // positive. The remaining numeric fields are copied as they are.
            if ((prd.getPROD_MeasureUnit() != null) && (!prd.getPROD_MeasureUnit().equals(""))) {
                productionLevel.setMeasureUnit(prd.getPROD_MeasureUnit());
            }
            
            if (prd.getPROD_Weight() > 0) {
                productionLevel.setQuantity(prd.getPROD_Weight());
            }
            
            if ((prd.getPROD_BaseProd() != null) && (!prd.getPROD_BaseProd().equals(""))) {
                productionLevel.setBaseProd(prd.getPROD_BaseProd());
            }        
            
            productionLevel.setDisplayType(prd.getPROD_DisplayType());        
                
            if ((prd.getPROD_StartDisplayTime() != null) && (!prd.getPROD_StartDisplayTime().equals(""))) {
                productionLevel.setStartDisplayTime(prd.getPROD_StartDisplayTime());
            }
            
            if ((prd.getPROD_EndDisplayTime() != null)&& (!prd.getPROD_EndDisplayTime().equals(""))) {                
                productionLevel.setEndDisplayTime(prd.getPROD_EndDisplayTime());
            }
            
            productionLevel.setUpdTimeInterval(prd.getPROD_UpdTimeInterv());
            
            productionLevel.setTimeIntervalAccHist(prd.getPROD_TimeIntervAccHist());
            
            productionLevel.setPrepareTime(prd.getPROD_PrepareTime());
            
            productionLevel.setHoldingTime(prd.getPROD_HoldingTime());
            
            productionLevel.setMinLevel(prd.getPROD_MinLevel());
            
            productionLevel.setMaxLevel(prd.getPROD_MaxLevel());
            
            productionLevel.setFoodSafetyQty(prd.getPROD_FoodSafetyQty());
            
            productionLevel.setPrimeQuantity(prd.getPROD_PrimeQuantity());            
            
            productionLevel.setMinTimeForHist(prd.getPROD_MinTimeForHist());
            
            // The production level is attached only if every getter above succeeded. Any exception
            // leaves the product without one.
            p.setProductionLevel(productionLevel);
        } 
        catch (Exception e) {
            log.info(e);
        }   
    }

    /**
     * converts Department content from ProdDB PROD_Dept
     */
    public void convertDepartment(Product prd, com.selsavia.arch.product.Product p) {
        Department dept = new Department();
        
        try {
            // The department is attached only when the source value is non-null and non-empty.
            if ((prd.getPROD_Dept() != null) && !prd.getPROD_Dept().equals(""))
            {
                dept.setId(prd.getPROD_Dept());
                p.setDepartment(dept);
            }        
        }  
        catch (Exception e) {
            log.info(e);
        } 
    
    }
    
    /**
     * converts Production information from ProdDB
     */
    public void convertProduction(Product prd, com.selsavia.arch.product.Product p) {
        // Production and its KVS display are attached before any parsing, so the product has them
        // even if decoding the flags fails.
        Production production = new Production();
        KVSdisplay kvsDisplay = new KVSdisplay();
        production.setKVSdisplay(kvsDisplay);
        p.setProduction(production);
        long details;
        long special;
        
        try {
            
            // Long.decode accepts decimal, 0x or # hex, and leading-zero octal. A null or
            // malformed value throws and skips all flag handling below.
            details = Long.decode(prd.getPROD_Details());
            special = Long.decode(prd.getPROD_Special());            
            
            // Defaults are set first so the flag tests below only need to switch options on.
            // Show-on-main is always true.
            production.setAutoGrill(false);
            kvsDisplay.setShowOnSummary(false);
            kvsDisplay.setDoNotDecompVM(false);
            kvsDisplay.setShowOnMain(true);
            kvsDisplay.setShowOnMFY(false);
            
            
            // For example, details of 0x3 enable both the summary display and grillable status.
            if ( (details & SHOW_ON_SUMMARY) == SHOW_ON_SUMMARY ) {
                kvsDisplay.setShowOnSummary(true);
            }
            
            if ( (details & GRILLABLE) == GRILLABLE ) {
                Grillable g = new Grillable();
                g.setStatus(true);
                production.setGrillable(g);
            }            
            
            // For example, special of 0x80020000 sets both DoNotDecompVM and ShowOnMFY.
            if (( special & DO_NOT_DECOMPOSE_VM) == DO_NOT_DECOMPOSE_VM) {
                 kvsDisplay.setDoNotDecompVM(true);
            }
            
            if ( (special & BUFFER_ENGINE) == BUFFER_ENGINE ) {
                UseBufferEngine  u = new UseBufferEngine();
                u.setIsBunBuffer(false);                
                production.setUseBufferEngine(u);
            }
            
            if ((special & SHOW_ON_MFY) == SHOW_ON_MFY) {
                kvsDisplay.setShowOnMFY(true);
            }        
            
        }
        catch (Exception e) {
            log.info(e);
        }
    }

        /**
         * <pricing pricecode="0">
         *      <price>1.50</price>
         *      <tax entry="1" rule="2" taxcode="0" />
         * </pricing>
         * 
         * <pricing pricecode="1">
         *      <price>1.50</price>
         *      <tax entry="1" rule="2" taxcode="0" />
         * </pricing>
         * 
         * <pricing pricecode="2">
         *      <price>1.50</price>
         *      <tax entry="1" rule="2" taxcode="0" />
         * </pricing>
         */
    public void convertPricing(Product prd, com.selsavia.arch.product.Product p) {
        // A nonzero validation flag makes every price use the constant from strings[0] instead of
        // the source amount.
        int int_i = ValidateXML.validationFlag;
        
        PriceList priceList = new PriceList();
        
        // Three pricings with price codes 0 (eat-in), 1 (take-out) and 2 (other). Each is built in
        // its own try, so one failure does not drop the others, but a failed pricing may be left
        // out of the tag.
        Pricing pricing = new Pricing();
        Pricing pricing2 = new Pricing();
        Pricing pricing3 = new Pricing();
        
        Tax pTax = new Tax();
        
        PriceTag priceTag = new PriceTag();
        ArrayList priceTags = new ArrayList();        
        
        try {
            
            if (prd.getPROD_EatInPrice() != null ) {
                // Source prices are stored in hundredths. movePointLeft(2) turns 150 into 1.50
                // without rounding.
                pricing.setPrice(prd.getPROD_EatInPrice().movePointLeft(2));                 
                if(int_i!=0) pricing.setPrice(new BigDecimal(strings[0]));
            } else {
                // A missing source price falls back to the constant from strings[0].
                pricing.setPrice(new BigDecimal(strings[0]));
            }
            
            pricing.setPriceCode(0);
            
            // The tax code is fixed at 0 and the rule at 2. Only the entry varies, taken from each
            // mode's own tax index.
            pTax.setTaxCode(0);
            
            pTax.setRule(2);
            
            pTax.setEntry(prd.getPROD_EatInTaxNdx());
            
            pricing.setTax(pTax);
            
            priceTag.addPricing(pricing);
            
            
        } catch (Exception e) {
            log.info(e);
        }
        
        
        try {
            if (prd.getPROD_TakeOutPrice() != null ) {
                pricing2.setPrice(prd.getPROD_TakeOutPrice().movePointLeft(2));
                if(int_i!=0) pricing2.setPrice(new BigDecimal(strings[0]));
            } else {
                pricing2.setPrice(new BigDecimal(strings[0]));
            }
        
            pricing2.setPriceCode(1);
        
            Tax tax2 = new Tax();
        
            tax2.setTaxCode(0);
        
            tax2.setRule(2);
        
            tax2.setEntry(prd.getPROD_TakeOutTaxNdx());
        
            pricing2.setTax(tax2);
        
            priceTag.addPricing(pricing2);        
        } catch (Exception e) {
            log.info(e);
        }
        
        try { 
            if (prd.getPROD_OtherPrice() != null ) {
                pricing3.setPrice(prd.getPROD_OtherPrice().movePointLeft(2));
                if(int_i!=0) pricing3.setPrice(new BigDecimal(strings[0]));
            } else {
                pricing3.setPrice(new BigDecimal(strings[0]));
            }
        
            pricing3.setPriceCode(2);
        
            Tax tax3 = new Tax();
    
            tax3.setTaxCode(0);
        
            tax3.setRule(2);
        
            tax3.setEntry(prd.getPROD_OtherTaxNdx());
        
            pricing3.setTax(tax3);
        
            priceTag.addPricing(pricing3);
        } catch (Exception e) {
            e.printStackTrace();
            log.info(e);
        }
        
        // All three pricings share one PriceTag, which is the only tag in the list.
        priceTags.add(priceTag);
        
        priceList.setPriceTag(priceTags);
        
        p.setPriceList(priceList);        
    }
    
    /**
     * converts the bits of ProdDB PROD_SaleOptions into distribution points
     */    
    public void convertDistribution(Product prd, com.selsavia.arch.product.Product p) {
        Distribution distribution = new Distribution();
        
        BitSet pointBits; 
                
        
        try {
            pointBits = new BitSet();
            
            String saleOptions = prd.getPROD_SaleOptions();
        
            // The first two characters are dropped as a prefix and the rest is parsed as hex. A
            // value above 0x7FFFFFFF throws into the catch, and no distribution is set.
            int decimalValue = Integer.parseInt(saleOptions.substring(2), 16);                        
        
            // For example, "0x0005" gives 5, which is "101", so n is 3. Characters 0 and 2 are
            // '1', which sets bits 2 and 0. Bit k is set when 2 to the power k is part of the
            // value.
            String binaryString = Integer.toBinaryString(decimalValue);
        
            int n = binaryString.length();
        
            char binVal;
        
            for(int i = 0; i < n; i++) {
                if ((binVal = binaryString.charAt(i)) == '1') {
                    pointBits.set(n - 1 - i);
                }
                
                if(ValidateXML.validationFlag!=0 ) break;
            }
        
            distribution.setPoint(pointBits);
        
            // Integer.toBinaryString never returns an empty string (zero gives "0"), so any
            // successful parse attaches the distribution, even when no bits are set.
            if ((n > 0) && (!binaryString.equals(""))) {
                p.setDistribution(distribution);
            }        
        }
        catch (Exception e) {
            log.info(e);
        }   
    }
    
   /**
    * converts the product information such as daypartcode
    * displayorder, display waste, product class, and family group
    * information from ProdDB
    */
    public void  convertProduct(Product prd, com.selsavia.arch.product.Product p) {
        int int_i = ValidateXML.validationFlag;
        
        try {
            // convertAll later uses the product code set here as the key for both result tables.
            p.setProductCode(prd.getPROD_Code());
        
            p.setStatusCode(prd.getPROD_Status());
        
            if ( prd.getPROD_EquivCode() != null) {
                p.setEquivalent(prd.getPROD_EquivCode());
            }   
        
            p.setFamilyGroup(prd.getPROD_FamilyGroup());
        
            // Salable and product category are fixed for every converted product.
            p.setSalable(true);
        
            p.setProductCategory(1);
                        
            if ( prd.getPROD_EquivCode() != null) {
                p.setEquivalent(prd.getPROD_EquivCode());
            }   
        
            p.setDayPartCode(prd.getPROD_DayPartCode());
        
            p.setDisplayOrder(prd.getPROD_DisplayOrder());
                    
            // Waste is displayed only for source value 1, and then only when the validation flag
            // is zero. Every other value hides it.
            switch (prd.getPROD_DispWaste()) {
                
                case 0:
                    p.setDisplayWaste(false);
                                    
                    break;
                case 1:
                    p.setDisplayWaste(true);
                    if(int_i!=0)p.setDisplayWaste(false);
                    break;
                case 2:
                    p.setDisplayWaste(false);
                    break;
                default: 
                    p.setDisplayWaste(false);
            }      
        
        
            // Unlike the Long.decode in convertProduction, this requires exactly a two-character
            // prefix followed by hex digits. If parsing fails, the product class is left unset.
            long special = Long.parseLong(prd.getPROD_Special().substring(2), 16);        
        
            // the product class follows from the special flags
            if ((special & 0x00040000) > 0) {            
                // Bit 0x40000 wins and gives class 3. Otherwise bit 0x10000 gives class 1, and
                // otherwise the class is 2. For example, special "0x00050000" gives class 3. With
                // a nonzero validation flag these branches fall through and the class ends at 2.
                p.setProductClass(3);   
                    
                if(int_i==0) return;                
            }
            if((special & 0x00010000) > 0) {
                p.setProductClass(1);   
                
                if(int_i==0) return;
            }
            p.setProductClass(2);    
        }
        catch (Exception e) {
            log.info(e);
        }           
    }
    
    /**
     * converts names from prd into nms object
     */
    public void convertProductNames(Product prd, ProductName nms) {
        try {
        
            // Names are copied only when non-null. The code is stored so the name can be matched
            // to its product.
            nms.setProductCode(prd.getPROD_Code());
        
            if (prd.getPROD_NameShort() != null ) {
                nms.setShortName((prd.getPROD_NameShort()));
            }
    
            if (prd.getPROD_NameLong() != null ) {
                nms.setLongName((prd.getPROD_NameLong()));
            }
    
            if (prd.getPROD_NameDT() != null ) {
                nms.setDTName(prd.getPROD_NameDT());
            }
        }    
        catch (Exception e) {
            log.info(e);
        }      
    }
    
    /**
     * populates prodDb from the given ProdDB xml file
     */     
    public void loadProductDB(String prodDbXML) {
        
        XMLEnhanced x;
        
        try {
            // Parses the given ProdDB XML file and fills the shared prodDb in place. A failure is
            // logged and leaves prodDb with whatever it held before.
            x = new XMLEnhanced(prodDbXML);
                        
            // The factory class is loaded on first use and cached in a static field that
            // loadStoreDB also uses. A missing class raises NoClassDefFoundError, which the catch
            // for Exception does not intercept.
            x.populateObject(prodDb, strings[5], coreFactoryClass == null ? (coreFactoryClass = loadClass(strings[4])) : coreFactoryClass);
            
        } catch (Exception e) {
            log.info(e);
        }
       
    }
    
    /**
     * Fills the shared StoreDB from a store XML file in the same way loadProductDB fills prodDb.
     * main does not call it.
     */
    public void loadStoreDB(String storeDBXML) {
        
        XMLEnhanced x;
        
        try {
            // Builds an empty command-line request, since DatabaseLoader needs one.
            CommandLineRequest cl = new CommandLineRequest(new String[] {});
         
            // the loader is created only for its side effects
            DatabaseLoader dl = new DatabaseLoader(cl);
            
            x = new XMLEnhanced(storeDBXML);
            
            x.populateObject(storeDb, strings[6], coreFactoryClass == null ? (coreFactoryClass = loadClass(strings[4])) : coreFactoryClass);
            
        } catch (Exception e) {
            log.info(e);
        }
    }
    
    /**
     * converts the loaded ProdDB object into the new ProductDb and NamesDb
     * format
     */
    public void convertAll(Language lang) {
        
        int int_i = ValidateXML.validationFlag;
        
        Product prd = null;
        
        com.selsavia.arch.product.Product prdct = null;
        
        ProductName nms = null;
        
        // Both tables are keyed by product code, so a repeated code replaces the earlier entry.
        // Hashtable rejects null keys, so a product whose code stays null throws out of this
        // method.
        Hashtable quarantineNames = new Hashtable();
        
        Hashtable quarantine = new Hashtable();
        
        Hashtable prodDbProducts = prodDb.getProducts().getProduct();
        
        Hashtable prodDbVmeals = prodDb.getVmeals().getVmeal();
        
        // 1) convert version and schema attributes
        convertProdOPT(prodDb, productDb, namesDb);
                
        // 2) get all products
        int size = prodDbProducts.size();
        // The array follows Hashtable iteration order, not the order of products in the source
        // file.
        Product [] prdctArray = (Product []) prodDbProducts.values().toArray(new Product[0]);
                
        // 3) iterate through products
        for (int i=0; i<size; i++) {
            prd = prdctArray[i];
            
            prdct = new com.selsavia.arch.product.Product();
            
            nms = new ProductName();                                     
            
            // convertProduct must run before the puts below, because it sets the product code used
            // as the key. The other convert steps are independent of each other.
            convertProductNames(prd, nms);
            
            convertPricing(prd, prdct);
            
            convertAddOnSales(prd, prdct);
            
            convertDistribution(prd, prdct);
            
            convertPresentation(prd, prdct);
            
            convertSizeSelection(prd, prdct);
            
            convertDepartment(prd, prdct);
            
            convertProductionLevel(prd, prdct);
            
            convertProduction(prd, prdct);
            
            convertProduct(prd, prdct);
            
            // This receives the whole source product table so components can read the ingredient
            // classes of other products.
            convertRecipes(prodDbVmeals, prodDbProducts, prd, prdct);
            
            // Both methods dereference these lists without checking, so they are called only when
            // the lists exist.
            if (prd.getPROD_Comments() != null) {
                convertComments(prd, prodDbProducts, prdct);
            }
            
            if (prd.getPROD_CanAdds() != null) {
                convertCanAdds(prd, prodDbProducts, prdct);
            }
            
            // add to quarantine
            quarantineNames.put(prdct.getProductCode(), nms);
            
            quarantine.put(prdct.getProductCode(), prdct);    
            // With a nonzero validation flag only the first product is converted, and the counter
            // is incremented once.
            if(int_i!=0){
            	RecoverableException.counter++;
            	break;
            }
        }
                
        // The results replace earlier contents instead of merging with them. NamesDb gets a new
        // table that holds only this language, keyed by its code.
        lang.setProductName(quarantineNames);
        productDb.setProduct(quarantine);
        Hashtable languages = new Hashtable();
        languages.put(lang.getCode(), lang);
        namesDb.setLanguage(languages);
    }
    
    public static ConvertProdDB getInstance() {
        return instance;
    }
    
    public ProductDb getProductDb() {
        return productDb;
    }
    
    public NamesDb getNamesDb() {
        return namesDb;
    }
    
    /**
     * outputs the populated ProductDb and NamesDb objects to XML files of the
     * new file productdb.xml and namesdb.xml format
     */
    public void writeXMLFiles(String productDbName, String namesDbName, String encoding) {
                
        // Both documents are serialized before any file is touched, so a serialization failure
        // writes nothing. If the second file fails, the first file is already written.
        try {
            XMLEnhanced x = new XMLEnhanced();
            
            XMLString productXML = x.toXML(getProductDb(), encoding);
            
            XMLString namesXML = x.toXML(getNamesDb(), encoding);
            
            FileOutputStream fos = null; 
            
            Writer out = null;
        
            File file = new File(productDbName);
        
            // Any existing file is deleted and then recreated.
            if (file.exists()) {
                file.delete();
            }
        
            fos = new FileOutputStream(file); 
        
            // The same encoding name is passed to the serializer and to the writer. An unsupported
            // name throws into the catch below.
            out = new OutputStreamWriter(fos, encoding);
        
            out.write(productXML.toString());
        
            // Closing the writer flushes its buffered output and closes the underlying stream.
            out.close();
        
            file = new File(namesDbName);
        
            if (file.exists()) {
                file.delete();
            }
        
            fos = new FileOutputStream(file);
        
            out = new OutputStreamWriter(fos, encoding);
        
            out.write(namesXML.toString());
        
            out.close();
        } 
        catch (Exception e) {
            log.info(e);
        }
        
    }
    
    /**
     * main method of ConvertProdDB application
     * 
     * @param argv String []
     */
    public static void main(String[] argv) {
                
        // Exactly six arguments are required, in this order: input ProdDB file, product output
        // file, names output file, encoding, language name, language code. Any other count skips
        // the conversion and only logs strings[15].
        final int ARG_LENGTH = 6;
        final int PRODUCT_DB_INPUT_PARAM = 0;
        final int PRODUCT_DB_OUTPUT_PARAM = 1;
        final int NAMES_DB_OUTPUT_PARAM = 2;
        final int ENCODING_PARAM = 3;
        final int LANG_NAME_PARAM = 4;
        final int LANG_CODE_PARAM = 5;
        
        ConvertProdDB instance = ConvertProdDB.getInstance();
        
        if (argv.length == ARG_LENGTH) {
            
            instance.loadProductDB(argv[PRODUCT_DB_INPUT_PARAM]);
        
            Language lang = new Language();
        
            lang.setName(argv[LANG_NAME_PARAM]);
        
            lang.setCode(argv[LANG_CODE_PARAM]);
        
            instance.convertAll(lang);
        
            instance.writeXMLFiles(
                    argv[PRODUCT_DB_OUTPUT_PARAM], 
                    argv[NAMES_DB_OUTPUT_PARAM], 
                    argv[ENCODING_PARAM]);        
        
            // After a successful run strings[14] is logged. The method returns when the validation
            // flag is zero; otherwise it falls through and strings[15] is logged as well.
            instance.log.info(strings[14]);
            if(ValidateXML.validationFlag==0)return;
        } 
        instance.log.info(strings[15]);  
    }
    
    /**
     * returns log
     * 
     * @return Log object
     */
    public Log getLog() {
        return log;
    }
    
    /**
     * error wrapper for ClassNotFoundException
     */
    static Class loadClass(String name) {

        try {

            // Turns the checked ClassNotFoundException into an Error, so this call can be used
            // inside an expression without a try block.
            return Class.forName(name);

        } catch (ClassNotFoundException x) {

            throw new NoClassDefFoundError(x.getMessage());

        }

    }

    /**
     * Cached factory class, null until loadProductDB or loadStoreDB first loads it.
     */
    static Class coreFactoryClass;    
    private static char[] toChars(String s) {

        // toCharArray returns a new array, so decode can change it in place without affecting the
        // source string.
        char[] c = s.toCharArray();

        if (c.length == 1) {

            // A single-character input is XORed with 14 here, before decode applies its own key as
            // well.
            c[0] ^= 14;

        }

        return c;

    }
    
    private static String decode(char[] c) {

        // XORs each character in place with a key chosen by position modulo 5, so positions 0 and
        // 5 use the same key.
        for (int i = 0, m = c.length; i < m; i++) {

            int key;

            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 80;
                    break;
                case 2:
                    key = 123;
                    break;
                case 3:
                    key = 111;
                    break;
                default:
                    key = 14;
                    break;
            }

            c[i] ^= key;

        }

        // Interning means equal constants share one String instance.
        return new String(c).intern();

    }    
}
