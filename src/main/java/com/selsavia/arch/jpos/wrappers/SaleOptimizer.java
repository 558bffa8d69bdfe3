/*
 * Adapts a pluggable sale optimizer service to the driver event lifecycle. onInitialize creates
 * the service from a class name held in the configuration. It then walks the product database with
 * SaleOptimizerProductVisitor to build an XML catalogue, adds that XML and a currency precision
 * value to the same configuration map, and hands the map to the service. The perform methods
 * forward their arguments to the service unchanged, so they need a successful onInitialize first
 * and no onFinalize since. SaleOptimizerResponse carries per-line result codes, per-line XML
 * fragments and totals back to callers.
 */
package com.selsavia.arch.jpos.wrappers;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.IDriverEventAdapter;
import com.selsavia.arch.datatypes.IPricing;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.ITax;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.ExternalTCPSystemException;
import com.selsavia.arch.exception.unrecoverable.ObjectFactoryException;
import com.selsavia.arch.jpos.core.AbstractDriverService;
import com.selsavia.arch.product.Component;
import com.selsavia.arch.product.CustomParameters;
import com.selsavia.arch.product.PriceList;
import com.selsavia.arch.product.PriceTag;
import com.selsavia.arch.product.Pricing;
import com.selsavia.arch.product.Product;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.product.ProductVisitor;
import com.selsavia.arch.product.Tax;
import com.selsavia.arch.util.factory.ObjectFactory;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.drivers.avm.SaleOptimizerService;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SaleOptimizer implements IDriverEventAdapter{
	
	public static final String DRIVER_NAME = fromKeyedChars(toKeyedChars(""));

	/**
	 * Used by index throughout the outer class; each entry is built by fromKeyedChars at class
	 * initialization, so reordering entries changes which key or log message each index refers to.
	 */
	private static String[] strings = {
		fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
		fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars(""))
	};

	private static final Log LOG;
	private SaleOptimizerService service = null;

	static Class saleOptimizerClass;

	static {
		// The Class used to name the logger is looked up once and cached in saleOptimizerClass; if
		// the lookup fails, loadClass throws NoClassDefFoundError and class initialization fails.
		LOG = LogFactory.getLog(saleOptimizerClass == null ? saleOptimizerClass = loadClass(fromKeyedChars(toKeyedChars(""))) : saleOptimizerClass);
	}

	public String performAutoChoice(String data) throws Exception{
		return service.performAutoChoice(data);
	}
	public String performChoiceAVM(String xmlStringBefore, String xmlStringAfter ) throws Exception{
		return service.performChoiceAVM(xmlStringBefore, xmlStringAfter);
	}
	public String performAVM(String data) throws Exception{
		return service.performAVM(data);
	}
	public String performPromotion(String data) throws Exception{
		return service.performPromotion(data);
	}
	
	public SaleOptimizerResponse perform(String xmlString, int lineCount, Map lastMap) throws Exception{
		return service.perform(xmlString, lineCount, lastMap);
	}
	
	public void onFinalize() throws RecoverableException {
		service = null;
	}

	/**
	 * The steps must run in this order: the service is created, the catalogue XML and precision
	 * parameters are written into the config map, and only then is loadConfiguration called, so
	 * the service sees both entries. The map passed in is mutated and keeps these entries. A
	 * factory failure is rethrown as the recoverable ExternalTCPSystemException with the original
	 * cause.
	 */
	public void onInitialize(Map config) throws RecoverableException {
		final String srvClassName = AbstractDriverService.getParameterValueAsString(config, strings[4], null);
		try{
			service = (SaleOptimizerService) ObjectFactory.createInstance(srvClassName);
			LOG.debug(strings[5]);
			SaleOptimizerProductVisitor spv = new SaleOptimizerProductVisitor();
			ProductDb.getInstance().visit(spv);
			String xmlProductDb = spv.getXML();
			// If getXML returns null, the catalogue entry is skipped and only a warning is logged;
			// the service is still configured.
			if (xmlProductDb!=null){
				Parameter param = new Parameter();
				param.setName(strings[3]);
				param.setValue(xmlProductDb.toString());
				config.put(strings[3], param);
			}else{
				LOG.warn(strings[2]);
			}
			
			ensurePrecisionParameter(config);
			service.loadConfiguration(config);
		}catch (ObjectFactoryException e) {
			throw new ExternalTCPSystemException(strings[1] , e);
		}
		
	}

	/**
	 * Adds the currency precision parameter to the configuration unless it is already present.
	 */
	private void ensurePrecisionParameter(Map config) {
		int precision = 0;
		
		// Takes precision from the foreign currency of the store's tender type when isNavyBase
		// holds, otherwise from the localization's currency decimals.
		if (ForeignCurrencyHelper.isNavyBase()){
			String tenderCode = StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreTenderId();
			precision = StoreDB.getInstance().getTenderTypes().getTenderType(tenderCode).getForeignCurrency().getPrecision();
		}else{
			precision = StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyDecimals();
		}
		
		
		// An existing entry wins: the computed precision is discarded, so a configured 3 stays
		// even if the store reports 2 decimals.
		if (!config.containsKey(strings[0])){
			Parameter param = new Parameter();
			param.setName(strings[0]);
			param.setValue(Integer.toString(precision));
			config.put(strings[0], param);	
		}
	}
	
	/**
	 * Accumulates one XML document across callbacks: init opens the root element, each
	 * visitProduct appends one complete product element, and end closes the root. getXML returns
	 * whatever has been written so far, so the root is balanced only after end.
	 */
	public static class SaleOptimizerProductVisitor implements ProductVisitor{

		private final XMLString xml = new XMLString(true);

		/**
		 * Tag and attribute names used by index in the writer methods; entries 20 and 11 are the
		 * texts written for true and false in both the salable attribute and the cost-inclusive
		 * tag.
		 */
		private static String[] strings = {
			fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
			fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
			fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
			fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
			fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
			fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
			fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
			fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
			fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
			fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars("")),
			fromKeyedChars(toKeyedChars("")), fromKeyedChars(toKeyedChars(""))
		};
		
		public void init(ProductDb productDb) {
			xml.addTagDontClose(strings[27]);
		}
		

		public void visitProduct(Product product) {
			
			xml.addTagDontClose(strings[13]);
			// Numeric codes become labels by indexing the IProduct arrays, so an out-of-range code
			// throws ArrayIndexOutOfBoundsException.
			xml.addAttribute(strings[9], IProduct.STATUSCODE[product.getStatusCode()]);
			xml.addAttribute(strings[14], IProduct.PRODUCTCLASS[product.getProductClass()]);
			xml.addAttribute(strings[16], product.getSalable()?strings[20]:strings[11]);
			
			xml.addTag(strings[15], product.getProductCode());
			xml.addTag(strings[18], IProduct.FAMILYGROUP[product.getFamilyGroup()]);
			xml.addTag(strings[12], product.getDisplayOrder());
			
			addPriceList(xml, product.getPriceList());
			
			
			// A component group gets its wrapper element only when both the group and its list are
			// non-null; an empty list still yields an empty wrapper.
			if (product.getComposition()!=null && product.getComposition().getComponent()!=null){
				addComponents(xml, product.getComposition().getComponent(), strings[10]);
			}
			
			if (product.getChoices()!=null && product.getChoices().getComponent()!=null){
				addComponents(xml, product.getChoices().getComponent(), strings[17]);
			}
			
			if (product.getCanAdds()!=null && product.getCanAdds().getComponent()!=null){
				addComponents(xml, product.getCanAdds().getComponent(), strings[22]);
			}
			
			if (product.getComments()!=null && product.getComments().getComponent()!=null){
				addComponents(xml, product.getComments().getComponent(), strings[19]);
			}
			
			if (product.getAutoCondiments()!=null && product.getAutoCondiments().getComponent()!=null){
				addComponents(xml, product.getAutoCondiments().getComponent(), strings[21]);
			}
			
			addCustomParameters(xml, product);
			
			xml.closeTag();
			
		}
		
		/**
		 * Only the first PriceTag is written. It gets two wrapper elements, and each Pricing
		 * inside gets one element with its price code, price and a tax element with code, rule and
		 * entry. The two closeTag calls after the loop match the two wrappers.
		 */
		private void addPriceList(XMLString xml, PriceList priceList){
			if (priceList!=null){
				PriceTag priceTag = (PriceTag)priceList.getPriceTag().get(0);
				if (priceTag!=null && priceTag.getPricing()!=null){
					xml.addTagDontClose(strings[3]);
					xml.addTagDontClose(strings[1]);
					Iterator prices = ((PriceTag)priceList.getPriceTag().get(0)).getPricing().iterator();
					Pricing price = null;
					while( prices.hasNext() ){
						price = (Pricing) prices.next();
						xml.addTagDontClose(strings[2]);
						xml.addAttribute(strings[0], IPricing.PRICECODE[price.getPriceCode()]);
						xml.addTag(strings[5], price.getPrice());
						
						Tax tax = price.getTax();
						xml.addTagDontClose(strings[7]);
						xml.addAttribute(strings[4], ITax.TAXCODE[tax.getTaxCode()]);
						xml.addAttribute(strings[8], ITax.RULE[tax.getRule()]);
						xml.addAttribute(strings[6], tax.getEntry());
						xml.closeTag();
						
						xml.closeTag();
					}
					xml.closeTag();
					xml.closeTag();
				}
			
			}
			
		}
		
		private void addCustomParameters(XMLString xml, IProduct product){
			CustomParameters customParams = product.getCustomParameters();
			if (customParams!=null){
				xml.addTagDontClose(strings[29]);
				Iterator it = customParams.getParameter().values().iterator();
				Parameter param = null;
				while( it.hasNext() ){
					param = (Parameter) it.next();
					xml.addTagDontClose(strings[30]);
					xml.addAttribute(strings[31], param.getName());
					xml.addAttribute(strings[28], param.getValue());
					xml.closeTag();
				}
				xml.closeTag();
			}
		}
		
		/**
		 * The caller chooses the wrapper tag, so this one layout serves all five component groups;
		 * each component also writes its own price list.
		 */
		private void addComponents(XMLString xml, List components, String tag){
			
			xml.addTagDontClose(tag);
			Iterator itComponents = components.iterator();
			while( itComponents.hasNext() ){
				xml.addTagDontClose(strings[26]);
				Component component = (Component) itComponents.next();
				xml.addTag(strings[15], component.getProductCode());
				xml.addTag(strings[24], component.getDefaultQuantity());
				xml.addTag(strings[25], component.getMaxQuantity());
				xml.addTag(strings[23], component.getCostInclusive()?strings[20]:strings[11]);
				
				addPriceList(xml, component.getPriceList());
				
				xml.closeTag();
			}
			
			xml.closeTag();
		}
		
		public void end(ProductDb productDb) {
			xml.closeTag();
		}
		
		public String getXML() {
			return (this.xml.toString() );
		}

		/**
		 * Only a one-character input is changed, by flipping its lowest bit; other inputs are
		 * returned as plain character arrays.
		 */
		private static char[] toKeyedChars( String aGDSParam ) {
			char[] chs = aGDSParam.toCharArray( );
			if ( chs.length == 1) {
				chs[0] ^= 1;
			}
			return chs;
		}

		// decodes a string literal with a repeating five-value XOR key
		private static String fromKeyedChars( char[] chs ) {
			final int lCount = chs.length;
			for ( int i = 0; i < lCount; i++ ) {
				// The key repeats with position modulo 5, so index 5 reuses 29 and index 6 reuses
				// 53; the array passed in is overwritten.
				switch ( i % 5 ) {
				case 0: 
					chs[i] ^= 29;
					break;
				case 1: 
					chs[i] ^= 53;
					break;
				case 2: 
					chs[i] ^= 119;
					break;
				case 3: 
					chs[i] ^= 12;
					break;
				default:
					chs[i] ^= 1;
				}
			}
			return (new String(chs).intern());
		}
		
	}
	
	/**
	 * results holds pairs read with CODE for the line at index 0 and STATE for the state at index
	 * 1; the totals stay null until set.
	 */
	public static class SaleOptimizerResponse{
		public static final int CODE = 0;
		public static final int STATE = 1;
		private List results = new ArrayList();
		private Map xmlByCode = new HashMap();
		private BigDecimal totalAmount = null;
		private BigDecimal totalTax = null;
		
		public void addResult(int line, int state){
			this.results.add( new int[]{line, state} );
		}
		
		/**
		 * Stores the caller's array without checking its length, so readers indexing with STATE
		 * need at least two elements.
		 */
		public void addResult(int[] result){
			this.results.add( result );
		}
		
		public List getResult(){
			return this.results;
		}
		
		public BigDecimal getTotalAmount() {
			return totalAmount;
		}
		public void setTotalAmount(BigDecimal totalAmount) {
			this.totalAmount = totalAmount;
		}
		public BigDecimal getTotalTax() {
			return totalTax;
		}
		public void setTotalTax(BigDecimal totalTax) {
			this.totalTax = totalTax;
		}
		
		/**
		 * Setting the same line again replaces its fragment; getXml returns null for a line never
		 * set.
		 */
		public void setXml(int line, String xmlPart){
			this.xmlByCode.put(new Integer(line), xmlPart);
		}
		
		public String getXml(int line){
			return (String)this.xmlByCode.get(new Integer(line));
		}
		
		public String getXml(Integer line){
			return (String)this.xmlByCode.get(line);
		}
		
		public Iterator xmlKeys(){
			return this.xmlByCode.keySet().iterator();
		}
		
	}
    
    /**
     * Here a one-character input is XORed with 0x60; the outer-class helpers use key values
     * different from the nested class's.
     */
    private static char[] toKeyedChars( String aGDSParam ) {
		char[] chs = aGDSParam.toCharArray( );
    	if ( chs.length == 1) {
    		chs[0] ^= 0x60;
    	}
		return chs;
	}

    // decodes a string literal with a repeating five-value XOR key
    private static String fromKeyedChars( char[] chs ) {
        final int lCount = chs.length;
		for ( int i = 0; i < lCount; i++ ) {
    		switch ( i % 5 ) {
    		case 0: 
    			chs[i] ^= 40;
    			break;
       		case 1: 
    			chs[i] ^= 21;
    			break;
       		case 2: 
    			chs[i] ^= 68;
    			break;
       		case 3: 
    			chs[i] ^= 100;
    			break;
    		default:
    			chs[i] ^= 96;
    		}
    	}
		return (new String(chs).intern());
	}

    /**
     * Wraps ClassNotFoundException in NoClassDefFoundError so the static initializer can call it
     * without a try block.
     */
    static Class loadClass( String aClass ) {
		try {
			return Class.forName(aClass);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}
}
