/*
 * Turns the product, tender-type and file-based configuration data into XML for report responses,
 * writing into an XMLString that the caller creates and finishes. The protected add methods walk
 * the product database or tender types and call private helpers that open an element, add
 * attributes and nested children, then close it. A product element is left open by addProductBase
 * so that callers can nest distribution, production, level and size children before closing it.
 * All loops read the shared static stopFlag and end early once it is non-zero. Whole configuration
 * files are copied in through PrologFilterInputStream, which drops the leading XML prolog.
 */
package com.selsavia.arch.report;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IDataRequestor;
import com.selsavia.arch.datatypes.IDistribution;
import com.selsavia.arch.datatypes.IPricing;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.IProductionLevel;
import com.selsavia.arch.datatypes.ITax;
import com.selsavia.arch.datatypes.ITenderType;
import com.selsavia.arch.exception.UnrecoverableException;
import com.selsavia.arch.exception.unrecoverable.ConfigRepositoryException;
import com.selsavia.arch.loader.ResourceLocator;
import com.selsavia.arch.product.ClassDepartment;
import com.selsavia.arch.product.CustomParameters;
import com.selsavia.arch.product.Department;
import com.selsavia.arch.product.Distribution;
import com.selsavia.arch.product.Grillable;
import com.selsavia.arch.product.KVSdisplay;
import com.selsavia.arch.product.PriceTag;
import com.selsavia.arch.product.Pricing;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.ProductName;
import com.selsavia.arch.product.Production;
import com.selsavia.arch.product.ProductionLevel;
import com.selsavia.arch.product.Size;
import com.selsavia.arch.product.SizeSelection;
import com.selsavia.arch.product.SubClassDepartment;
import com.selsavia.arch.product.Tax;
import com.selsavia.arch.product.UseBufferEngine;
import com.selsavia.arch.util.DataResponseHelper;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.types.StringHelper;
import com.selsavia.arch.util.xml.XMLString;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.util.BitSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Abstract report processor. Contains some common methods like removal of
 * the XML prolog from included files.
 */
public abstract class CommonDataRequestor implements IDataRequestor
{
    /**
     * Cleans services list: entries containing '|' are split into separate
     * services.
     * 
     * @param services
     *            services
     * @return clean services
     */
    protected static String[] normalizeServicesList(final String[] services)
    {
        // A null array is handed back unchanged, so callers must still expect null.
        if (services == null)
        {
            return services;
        }
        // The first entry that holds a '|' triggers a rebuild of the whole array; if no entry
        // holds one, the original array object is returned, not a copy.
        for (int i = 0; i < services.length; i++)
        {
            if (services[i].indexOf('|') != -1)
            {
                // Every entry, including those before the one that triggered the rebuild, is split
                // again so the original order is kept; for example {"A|B", "C"} becomes {"A", "B",
                // "C"}.
                List cleanServices = new LinkedList();
                for (int j = 0; j < services.length; j++)
                {
                    String[] divided = StringHelper.split(services[j], '|');
                    for (int c = 0; c < divided.length; c++)
                    {
                        if (divided[c].length() > 0)
                        {
                            cleanServices.add(divided[c]);
                        }
                    }
                }
                // Pieces of zero length were skipped above, so an entry such as "A||B" adds only
                // two services.
                return ((String[]) cleanServices.toArray(new String[cleanServices.size()]));
            }
        }
        // Reached only when no entry contained a '|'.
        return services;
    }
    
    /**
     * Creates response without data.
     * 
     * @param request
     *            request
     * @param err
     *            status
     * @param errMsgId
     *            error message identifier
     * @return string buffer
     */
    protected StringBuffer getNoData(final int request, final String err,
                                     final String errMsgId)
    {
        // The response carries a status and message id but no data, so the start tag is closed at
        // once with no children.
        XMLString xs = new XMLString(false);
        // The register's POS id is passed as a one-element array; the null argument is handed on
        // to DataResponseHelper unchanged.
        DataResponseHelper.startResponseTag(xs, request, new String[] { SystemHelper
            .getRegister().getPosId() }, null, err, errMsgId);
        // Closes the response tag opened by startResponseTag.
        xs.closeTag();
        return new StringBuffer(xs.toString());
    }
    
    /**
     * Adds basic data of all products with a non-zero status code.
     * 
     * @param xs
     *            xml string
     * @throws UnrecoverableException
     *             unrecoverable
     */
    protected void addProdsData(final XMLString xs)
        throws UnrecoverableException
    {
        // Products come in the iteration order of the product database's value collection;
        // products with status code 0 are skipped.
        for (
            final Iterator iter =
                ProductDb.getInstance().getProduct().values().iterator();
            iter.hasNext();
            /* */)
        {
            IProduct product = (IProduct) iter.next();
            // addProductBase leaves the product element open, so the closeTag that follows it is
            // required to balance each written product.
            if (product.getStatusCode() != 0)
            {
                addProductBase(xs, product);
                xs.closeTag();
            }
            // The flag is checked after the current product's tag is closed, so an early stop
            // never leaves a product element open; the caller still closes any outer element.
            if (stopFlag != 0)
            {
                return;
            }
        }
    }
    
    /**
     * Adds full data of all products with a non-zero status code.
     * 
     * @param xs
     *            xml string
     * @throws UnrecoverableException
     *             unrecoverable
     */
    protected void addProdsFullData(final XMLString xs)
        throws UnrecoverableException
    {
        for (
            final Iterator iter =
                ProductDb.getInstance().getProduct().values().iterator();
            iter.hasNext();
            /* */)
        {
            IProduct product = (IProduct) iter.next();
            if (product.getStatusCode() != 0)
            {
                addProductBase(xs, product);
                addDistribution(xs, product);
                addProduction(xs, product);
                addProductionLevel(xs, product);
                addSizes(xs, product);
                xs.closeTag();
            }
            if (stopFlag != 0)
            {
                return;
            }
        }
    }
    
    /**
     * Adds product database.
     * 
     * @param xs
     *            xml string
     * @throws UnrecoverableException
     *             unrecoverable
     */
    protected void addProductDbData(final XMLString xs)
        throws UnrecoverableException
    {
        // The file name is read from the store configuration using two of the decoded names as the
        // parameter's section and key; addNamesDbData differs only in the key.
        String prodFileName =
            StoreDB.getInstance().getConfig().getParameter(strings[38],
                    strings[48]);
        // The configured name is joined directly onto the resource location with no separator, so
        // the location must already end in one when the name is relative.
        addFileContent(xs, ResourceLocator.getResourceLocation()
                + "" + prodFileName);
    }
    
    /**
     * Adds product names database.
     * 
     * @param xs
     *            xml string
     * @throws UnrecoverableException
     *             unrecoverable
     */
    protected void addNamesDbData(final XMLString xs)
        throws UnrecoverableException
    {
        String dataFileName =
            StoreDB.getInstance().getConfig().getParameter(strings[38],
                    strings[37]);
        addFileContent(xs, ResourceLocator.getResourceLocation()
                + "" + dataFileName);
    }
    
    /**
     * Adds payments table.
     * 
     * @param xs
     *            xml string
     */
    protected void addTenderTypeTable(final XMLString xs)
    {
        // The table element wraps one child element per configured tender type and is closed after
        // the loop, even when stopFlag ends the loop early.
        xs.addTagDontClose(strings[7]);
        for (
            final Iterator iter =
                StoreDB.getInstance().getTenderTypes().getTenderType()
                    .iterator();
            iter.hasNext();
            /* */)
        {
            TenderType type = (TenderType) iter.next();
            
            xs.addTagDontClose(strings[6]);
            xs.addAttribute(strings[4], type.getTenderId());
            xs.addAttribute(strings[8], type.getTenderName());
            // The numeric tender category is used as an index into ITenderType.TENDERCATEGORY, so
            // a category outside that array's range throws ArrayIndexOutOfBoundsException.
            xs.addAttribute(strings[5], ITenderType.TENDERCATEGORY[type
                .getTenderCategory()]);
            // The exchange rate attribute is written only for tender types that have a foreign
            // currency attached.
            if (type.getForeignCurrency() != null)
            {
                xs.addAttribute(strings[3],
                    type.getForeignCurrency().getExchangeRate());
            }
            xs.closeTag();
            // Break rather than return, so the closing tag of the table below is still written.
            if (stopFlag != 0)
            {
                break;
            }
        }
        // Closes the table element opened before the loop.
        xs.closeTag();
    }
    
    /**
     * Adds products data.
     * 
     * @param xs
     *            xml string
     * @param product
     *            product
     */
    private void addProductBase(final XMLString xs, final IProduct product)
    {
        // Opens the product element without closing it; every caller closes it after adding any
        // further children.
        xs.addTagDontClose(strings[58]);
        xs.addAttribute(strings[4], product.getProductCode());
        ProductName name = product.getProductName();
        xs.addAttribute(strings[57], name.getShortName());
        xs.addAttribute(strings[55], name.getLongName());
        // Family group, product class and day part codes are all array indexes into the matching
        // IProduct name tables, so each code must lie inside its table.
        xs.addAttribute(strings[53], IProduct.FAMILYGROUP[product
            .getFamilyGroup()]);
        xs.addAttribute(strings[54], IProduct.PRODUCTCLASS[product
            .getProductClass()]);
        xs.addNonZeroAttribute(strings[56], product.getEquivalent());
        xs.addAttribute(strings[52], IProduct.DAYPARTCODE[product
            .getDayPartCode()]);
        // Department attributes are added before the child tags written by addCustomParameters and
        // addPricing.
        addDepartment(xs, product);
        addCustomParameters(xs, product);
        addPricing(xs, product);
    }
    
    /**
     * Adds department tags.
     * 
     * @param xs
     *            xml string
     * @param product
     *            product
     */
    private void addDepartment(final XMLString xs, final IProduct product)
    {
        Department department = product.getDepartment();
        // A product without a department gets none of the three department attributes.
        if (department != null)
        {
            xs.addAttribute(strings[0], department.getId());
            List classDps = department.getClassDepartment();
            if (classDps != null && classDps.size() > 0)
            {
                // Only the first class department, and within it only the first sub class
                // department, is written; any further entries in either list are ignored.
                ClassDepartment first =
                    (ClassDepartment) classDps.get(0);
                xs.addAttribute(strings[2], first.getId());
                List subClassDps = first.getSubClassDepartment();
                if (subClassDps.size() > 0)
                {
                    SubClassDepartment subFirst =
                        (SubClassDepartment) subClassDps.get(0);
                    xs.addAttribute(strings[1], subFirst.getId());
                }
            }
        }
    }
    
    /**
     * Adds custom parameters for item.
     * 
     * @param xs
     *            xml string
     * @param product
     *            product
     */
    private void addCustomParameters(final XMLString xs,
                                     final IProduct product)
    {
        CustomParameters parameters = product.getCustomParameters();
        // Products without custom parameters produce no parameter elements; each parameter becomes
        // one self-contained element with its name and value.
        if (parameters != null)
        {
            for (
                final Iterator iter = parameters.getParameter().values()
                    .iterator(); iter.hasNext();
            /* */)
            {
                Parameter param = (Parameter) iter.next();
                xs.addTagDontClose(strings[40]);
                xs.addAttribute(strings[8], param.getName());
                xs.addAttribute(strings[39], param.getValue());
                xs.closeTag();
                // Return ends only this product's parameter list; the caller then goes on to the
                // pricing element and its own stopFlag check.
                if (stopFlag != 0)
                {
                    return;
                }
            }
        }
    }
    
    /**
     * Adds pricing data.
     * 
     * @param xs
     *            xml string
     * @param product
     *            product
     */
    private void addPricing(final XMLString xs, final IProduct product)
    {
        // The pricing wrapper opened here is closed after the loop below, also when stopFlag
        // breaks out of it.
        xs.addTag(strings[41]);
        // Only the first price tag in the product's price list is used, and the list must contain
        // at least one, or get(0) throws.
        for (
            final Iterator pricingIterator =
                ((PriceTag) product.getPriceList().getPriceTag().get(0))
                    .getPricing().iterator();
            pricingIterator.hasNext();
            /* */)
        {
            Pricing pricing = (Pricing) pricingIterator.next();
            xs.addTagDontClose(strings[46]);
            xs.addAttribute(strings[43], IPricing.PRICECODE[pricing
                .getPriceCode()]);
            
            BigDecimal price = null;
            // When the foreign-currency helper reports a navy base, the stored price is converted
            // through exchangePricing; otherwise it is written as stored.
            if (ForeignCurrencyHelper.isNavyBase())
            {
                price = exchangePricing(pricing);
            }
            else
            {
                price = pricing.getPrice();
            }
            xs.addNonZeroAttribute(strings[45], price);
            Tax tax = pricing.getTax();
            // The tax code and the tax rule are both looked up in ITax.RULE, so both values must
            // be valid indexes into that array.
            xs.addAttribute(strings[44], ITax.RULE[tax.getTaxCode()]);
            xs.addAttribute(strings[42], ITax.RULE[tax.getRule()]);
            xs.addAttribute(strings[47], tax.getEntry());
            xs.closeTag();
            if (stopFlag != 0)
            {
                break;
            }
        }
        xs.closeTag();
    }
    
    /**
     * Method calculates price using current conversion rate.
     * 
     * @param pricing
     *            Base currency price
     * @return Converted price
     */
    private BigDecimal exchangePricing(final Pricing pricing)
    {
        // The conversion uses the store's own tender id from the store profile to find the tender
        // type and its foreign currency.
        String storeTenderId =
            StoreDB.getInstance().getStoreProfile().getStoreDetails()
                .getStoreTenderId();
        TenderType foundTenderType =
            StoreDB.getInstance().getTenderTypes()
                .getTenderType(storeTenderId);
        // The foreign currency of the found tender type is passed as is, and may itself be null.
        if (foundTenderType != null)
        {
            return ForeignCurrencyHelper.exchangeAmount(pricing.getPrice(),
                foundTenderType.getForeignCurrency(), true);
        }
        else
        {
            // With no tender type matching the store tender id, the conversion still runs with a
            // null currency, leaving the handling of that case to ForeignCurrencyHelper.
            return ForeignCurrencyHelper
                .exchangeAmount(pricing.getPrice(), null, true);
        }
    }
    
    /**
     * Adds distribution data.
     * 
     * @param xs
     *            xml string
     * @param product
     *            product
     */
    private void addDistribution(final XMLString xs, final IProduct product)
    {
        Distribution distribution = product.getDistribution();
        StringBuffer points = new StringBuffer();
        StringBuffer brands = new StringBuffer();
        
        // Each set bit in the points BitSet selects the name at the same index in
        // IDistribution.POINT; brands below work the same way with IDistribution.BRAND.
        BitSet bitPoints = distribution.getPoint();
        BitSet bitBrands;
        
        if (bitPoints != null)
        {
            // Only indexes below the name table's length are read, so set bits beyond the table
            // are ignored.
            for (int c = 0; c < IDistribution.POINT.length; c++)
            {
                if (bitPoints.get(c))
                {
                    // Names are joined with '|' and no trailing separator; with bits 0 and 2 set
                    // the result is POINT[0] + "|" + POINT[2].
                    if (points.length() == 0)
                    {
                        points.append(IDistribution.POINT[c]);
                    }
                    else
                    {
                        points.append('|').append(IDistribution.POINT[c]);
                    }
                }
                if (stopFlag != 0)
                {
                    break;
                }
            }
        }
        bitBrands = distribution.getBrand();
        if (bitBrands != null)
        {
            for (int c = 0; c < IDistribution.BRAND.length; c++)
            {
                if (bitBrands.get(c))
                {
                    if (brands.length() == 0)
                    {
                        brands.append(IDistribution.BRAND[c]);
                    }
                    else
                    {
                        brands.append('|').append(IDistribution.BRAND[c]);
                    }
                }
                if (stopFlag != 0)
                {
                    break;
                }
            }
        }
        // The distribution element is written only when at least one list is non-empty, and each
        // attribute only when its own list is non-empty.
        if (points.length() > 0 || brands.length() > 0)
        {
            xs.addTagDontClose(strings[60]);
            if (points.length() > 0)
            {
                xs.addAttribute(strings[59], points.toString());
            }
            if (brands.length() > 0)
            {
                xs.addAttribute(strings[61], brands.toString());
            }
            xs.closeTag();
        }
    }
    
    /**
     * Adds production data.
     * 
     * @param xs
     *            xml string
     * @param product
     *            product
     */
    private void addProduction(final XMLString xs, final IProduct product)
    {
        Production prod = product.getProduction();
        KVSdisplay kvs = prod.getKVSdisplay();
        Grillable grill = prod.getGrillable();
        UseBufferEngine buffer = prod.getUseBufferEngine();
        // The production element is written only if at least one flag across auto grill, KVS
        // display, grillable and buffer engine is true; with only the grill status set, the
        // element carries just that one grill attribute.
        if (prod.getAutoGrill()
             || (kvs != null
                  && (kvs.getShowOnMain() || kvs.getShowOnMFY()
                       || kvs.getDoNotDecompVM()
                       || kvs.getShowOnSummary()))
             || (grill != null && (grill.getStatus() || grill.getDoNotPrint()))
             || (buffer != null
                  && (buffer.getStatus() || buffer.getIsBunBuffer())))
        {
            // Auto grill alone can open the element, yet it is not written as an attribute here;
            // in that case the element has no attributes from the groups below.
            xs.addTagDontClose(strings[27]);
            if (kvs != null)
            {
                // the main display flag is written under two attributes
                xs.addNonZeroAttribute(strings[26], kvs.getShowOnMain());
                xs.addNonZeroAttribute(strings[33], kvs.getShowOnMain());
                xs.addNonZeroAttribute(strings[34], kvs.getShowOnMFY());
                xs.addNonZeroAttribute(strings[32], kvs.getDoNotDecompVM());
                xs.addNonZeroAttribute(strings[25], kvs.getShowOnSummary());
            }
            if (grill != null)
            {
                xs.addNonZeroAttribute(strings[30], grill.getStatus());
                xs.addNonZeroAttribute(strings[29], grill.getDoNotPrint());
            }
            if (buffer != null)
            {
                xs.addNonZeroAttribute(strings[28], buffer.getStatus());
                xs.addNonZeroAttribute(strings[31], buffer.getIsBunBuffer());
            }
            xs.closeTag();
        }
    }
    
    /**
     * Adds production level.
     * 
     * @param xs
     *            xml string
     * @param product
     *            product
     */
    private void addProductionLevel(final XMLString xs, final IProduct product)
    {
        ProductionLevel level = product.getProductionLevel();
        if (level != null)
        {
            // Every value goes through addNonZeroAttribute, and the update interval and the food
            // safety quantity are each written under two attribute names.
            xs.addTagDontClose(strings[11]);
            xs.addNonZeroAttribute(strings[17], level.getMeasureUnit());
            xs.addNonZeroAttribute(strings[18], level.getQuantity());
            xs.addNonZeroAttribute(strings[24], level.getBaseProd());
            // The display type is cast to int and used as an index into
            // IProductionLevel.DISPLAY_TYPE, so it must lie within that array.
            xs.addNonZeroAttribute(strings[21],
                IProductionLevel.DISPLAY_TYPE[(int) level.getDisplayType()]);
            xs.addNonZeroAttribute(strings[14], level.getStartDisplayTime());
            xs.addNonZeroAttribute(strings[13], level.getEndDisplayTime());
            xs.addNonZeroAttribute(strings[15], level.getUpdTimeInterval());
            xs.addNonZeroAttribute(strings[23], level.getUpdTimeInterval());
            xs.addNonZeroAttribute(strings[10], level.getPrepareTime());
            xs.addNonZeroAttribute(strings[20], level.getHoldingTime());
            xs.addNonZeroAttribute(strings[9], level.getMinLevel());
            xs.addNonZeroAttribute(strings[12], level.getMaxLevel());
            xs.addNonZeroAttribute(strings[19], level.getFoodSafetyQty());
            xs.addNonZeroAttribute(strings[16], level.getFoodSafetyQty());
            xs.addNonZeroAttribute(strings[22], level.getMinTimeForHist());
            xs.closeTag();
        }
    }
    
    /**
     * Adds item sizes.
     * 
     * @param xs
     *            xml string
     * @param product
     *            product
     */
    private void addSizes(final XMLString xs, final IProduct product)
    {
        SizeSelection choice = product.getSizeSelection();
        // A product without a size selection adds nothing, not even an empty sizes wrapper.
        if (choice == null)
        {
            return;
        }
        List sizes = choice.getSize();
        // The sizes wrapper appears only for a non-empty list; each size becomes one closed child
        // element, and the wrapper is closed after the loop even if stopFlag breaks it early.
        if (sizes != null && sizes.size() > 0)
        {
            xs.addTag(strings[51]);
            for (
                final Iterator sizeIterator = sizes.iterator(); sizeIterator
                    .hasNext();
                /* */)
            {
                Size size = (Size) sizeIterator.next();
                xs.addTagDontClose(strings[50]);
                xs.addAttribute(strings[47], size.getEntry());
                xs.addAttribute(strings[49], size.getCode());
                xs.closeTag();
                if (stopFlag != 0)
                {
                    break;
                }
            }
            xs.closeTag();
        }
    }
    
    /**
     * Adds content of file to XML string but extract prolog.
     * 
     * @param xs
     *            xml string
     * @param fileName
     *            file name
     * @throws ConfigRepositoryException
     *             on IO error
     */
    private void addFileContent(final XMLString xs, final String fileName)
        throws ConfigRepositoryException
    {
        try
        {
            // The filter opens the file itself, so a missing file shows up here as a
            // FileNotFoundException, which is an IOException and is wrapped below.
            InputStream inputStream =
                new PrologFilterInputStream(this, fileName);
            // The decoded name at index 36 is used as the character set of the file; an
            // unsupported name fails with an IOException and is wrapped the same way.
            Reader reader =
                new InputStreamReader(inputStream, strings[36]);
            xs.addXML(reader);
            inputStream.close();
        }
        catch (IOException ioex)
        {
            // Every IO failure, from opening, decoding or reading the file, is rethrown as
            // ConfigRepositoryException with the file name in its message and the cause attached.
            throw new ConfigRepositoryException(strings[35] + fileName
                    + "", ioex);
        }
    }
    
    /**
     * This class implement input stream filter that removes the leading
     * '&lt;?Something?&gt;' combination, the prolog of the included XML file.
     */
    private static final class PrologFilterInputStream
        extends InputStream
    {
        /**
         * owner.
         */
        private final CommonDataRequestor owner;
        
        /**
         * readed.
         */
        private final InputStream fileReader;
        
        /**
         * true we stop to do something, just deliver.
         */
        private boolean finished;
        
        /**
         * true we saw < and waiting for next.
         */
        private boolean sawLessThan;
        
        /**
         * true we saw ? and waiting for >.
         */
        private boolean sawQuestion;
        
        /**
         * recently readed character pedning for delivery.
         */
        private int pending;
        
        /**
         * Stream constructor. Opens file.
         * 
         * @param requester
         *            Owner
         * @param fileName
         *            Source file name
         * @throws FileNotFoundException
         *             if cannot open the stream
         */
        public PrologFilterInputStream(final CommonDataRequestor requester,
                                       final String fileName)
            throws FileNotFoundException
        {
            // Filtering starts in the state of having seen nothing, and pending holds -1 while no
            // byte is held back.
            this.owner = requester;
            finished = false;
            sawLessThan = false;
            sawQuestion = false;
            pending = -1;
            // The file is read through a 4 KiB buffer, since the filtering stage calls the
            // single-byte read repeatedly.
            fileReader =
                new BufferedInputStream(new FileInputStream(fileName), 
                    4 * 1024);
        }
        
        /**
         * Main reading from superior stream. Do all high-level filtering.
         * 
         * @return indicator
         * @see java.io.InputStream#read()
         */
        public int read()
            throws IOException
        {
            // Before the prolog has been passed, bytes are read in a loop and dropped until the
            // filter can decide what to return; bytes ahead of the first '<', such as leading
            // whitespace, are discarded.
            if (!finished)
            {
                int b;
                // Each pass ends with continue, which jumps to the !finished test, so the loop
                // leaves as soon as a branch has set finished.
                do
                {
                    b = fileReader.read();
                    
                    // A '<' followed by '?' marks the start of a prolog; from here every byte is
                    // dropped until a '>' arrives.
                    if (sawLessThan && b == '?')
                    {
                        sawQuestion = true;
                        sawLessThan = false;
                        continue;
                    }
                    // A '<' followed by anything else means the file has no prolog: the '<' is
                    // returned now and the byte after it is kept in pending for the next call. For
                    // "<a/>" the calls return '<', then 'a', then the rest straight from the file.
                    if (sawLessThan)
                    {
                        finished = true;
                        pending = b;
                        b = '<';
                        continue;
                    }
                    // The '<' itself is never returned at once, since whether it belongs to a
                    // prolog is only known from the next byte.
                    if (b == '<')
                    {
                        sawLessThan = true;
                        continue;
                    }
                    // The first '>' after "<?" ends the prolog; the byte after it is read and
                    // returned so that the '>' is not delivered. For "<?xml?>\n<a/>" the first
                    // call returns '\n'.
                    if (sawQuestion && b == '>')
                    {
                        finished = true;
                        b = fileReader.read();
                    }
                    // end of stream before the prolog was passed
                    if (b == -1)
                    {
                        finished = true;
                    }
                }
                while (!finished);
                // The value here is either the first byte after the prolog, the '<' of a file
                // without a prolog, or -1 at end of stream.
                return b;
            }
            // After the decision, a held-back byte is handed out once and the slot reset to -1
            // before plain reading resumes.
            if (pending != -1)
            {
                int staff = pending;
                pending = -1;
                return staff;
            }
            else
            {
                // From here on, single-byte reads pass straight through to the buffered file
                // stream.
                return fileReader.read();
            }
        }

        /**
         * {@inheritDoc}
         * 
         * @see java.io.InputStream#read(byte[], int, int)
         */
        public int read(final byte[] b, final int off, final int len)
            throws IOException
        {
            // Once finished, bulk reads go directly to the buffered file stream instead of byte by
            // byte.
            if (finished)
            {
                return fileReader.read(b, off, len);
            }
            else
            {
                // Before the prolog is passed, the default InputStream bulk read is used, which
                // fills the buffer by calling read() above for each byte.
                return super.read(b, off, len);
            }
        }
    }
    
    /**
     * Decodes single string.
     * 
     * @param input
     *            input
     * @return decoded text string
     */
    private static String decodeText(final char[] input)
    {
        // The array is changed in place: each character is XORed with one of five fixed values
        // chosen by its position modulo 5, so index 7 uses case 2.
        for (int i = 0, l = input.length; i < l; i++)
        {
            switch (i % 5)
            {
                case 0:
                    input[i] = (char) (input[i] ^ 113);
                    break;
                    
                case 1:
                    input[i] = (char) (input[i] ^ 86);
                    break;
                    
                case 2:
                    input[i] = (char) (input[i] ^ 114);
                    break;
                    
                case 3:
                    input[i] = (char) (input[i] ^ 118);
                    break;
                    
                default:
                    input[i] = (char) (input[i] ^ 66);
                    break;
            }
        }
        // Interning makes each decoded name the shared canonical String instance for its text.
        return new String(input).intern();
    }
    
    /**
     * Decodes single string before it's transformed in String.
     * 
     * @param input
     *            input
     * @return decoded input
     */
    private static char[] decodeInput(final String input)
    {
        char[] in = input.toCharArray();
        // Only inputs of exactly one character get this extra XOR before decodeText runs; longer
        // and empty inputs are passed on unchanged.
        if (in.length == 1)
        {
            in[0] = (char) (in[0] ^ 66);
        }
        return in;
    }
    
    /**
     * Non-zero value makes the element loops stop early.
     */
    public static int stopFlag;
    
    /**
     * The decoded attribute, element, parameter and message names are used by index throughout the
     * add methods, for example index 36 as a charset name and index 35 as an error message prefix;
     * they are decoded once at class initialisation.
     */
    private static String[] strings = {
        // [0]
        decodeText(decodeInput("")),
        // [1]
        decodeText(decodeInput("")),
        // [2]
        decodeText(decodeInput("")),
        // [3]
        decodeText(decodeInput("")),
        // [4]
        decodeText(decodeInput("")),
        // [5]
        decodeText(decodeInput("")),
        // [6]
        decodeText(decodeInput("")),
        // [7]
        decodeText(decodeInput("")),
        // [8]
        decodeText(decodeInput("")),
        // [9]
        decodeText(decodeInput("")),
        // [10]
        decodeText(decodeInput("")),
        // [11]
        decodeText(decodeInput("")),
        // [12]
        decodeText(decodeInput("")),
        // [13]
        decodeText(decodeInput("")),
        // [14]
        decodeText(decodeInput("")),
        // [15]
        decodeText(decodeInput("")),
        // [16]
        decodeText(decodeInput("")),
        // [17]
        decodeText(decodeInput("")),
        // [18]
        decodeText(decodeInput("")),
        // [19]
        decodeText(decodeInput("")),
        // [20]
        decodeText(decodeInput("")),
        // [21]
        decodeText(decodeInput("")),
        // [22]
        decodeText(decodeInput("")),
        // [23]
        decodeText(decodeInput("")),
        // [24]
        decodeText(decodeInput("")),
        // [25]
        decodeText(decodeInput("")),
        // [26]
        decodeText(decodeInput("")),
        // [27]
        decodeText(decodeInput("")),
        // [28]
        decodeText(decodeInput("")),
        // [29]
        decodeText(decodeInput("")),
        // [30]
        decodeText(decodeInput("")),
        // [31]
        decodeText(decodeInput("")),
        // [32]
        decodeText(decodeInput("")),
        // [33]
        decodeText(decodeInput("")),
        // [34]
        decodeText(decodeInput("")),
        // [35]
        decodeText(decodeInput("")),
        // [36]
        decodeText(decodeInput("")),
        // [37]
        decodeText(decodeInput("")),
        // [38]
        decodeText(decodeInput("")),
        // [39]
        decodeText(decodeInput("")),
        // [40]
        decodeText(decodeInput("")),
        // [41]
        decodeText(decodeInput("")),
        // [42]
        decodeText(decodeInput("")),
        // [43]
        decodeText(decodeInput("")),
        // [44]
        decodeText(decodeInput("")),
        // [45]
        decodeText(decodeInput("")),
        // [46]
        decodeText(decodeInput("")),
        // [47]
        decodeText(decodeInput("")),
        // [48]
        decodeText(decodeInput("")),
        // [49]
        decodeText(decodeInput("")),
        // [50]
        decodeText(decodeInput("")),
        // [51]
        decodeText(decodeInput("")),
        // [52]
        decodeText(decodeInput("")),
        // [53]
        decodeText(decodeInput("")),
        // [54]
        decodeText(decodeInput("")),
        // [55]
        decodeText(decodeInput("")),
        // [56]
        decodeText(decodeInput("")),
        // [57]
        decodeText(decodeInput("")),
        // [58]
        decodeText(decodeInput("")),
        // [59]
        decodeText(decodeInput("")),
        // [60]
        decodeText(decodeInput("")),
        // [61]
        decodeText(decodeInput("")),
    };
}
