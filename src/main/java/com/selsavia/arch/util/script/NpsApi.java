/*
 * Static helpers that report scripts call to read store and product data, format numbers, dates
 * and text, convert currency amounts, look up messages and configuration values, and write to the
 * log. Most methods delegate to a helper class and pass the result through toJs. toJs uses
 * NPSProcessor's reportsScope as the wrapping parent, which is null until a report script has run.
 * A few methods return plain BigDecimal, String or void. Text constants come from the strings
 * table at the end of the class, built during class initialisation.
 */
package com.selsavia.arch.util.script;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TenderType;
import com.selsavia.arch.config.wrappers.TenderTypes;
import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.ResourceLocator;
import com.selsavia.arch.product.ProductDb;
import com.selsavia.arch.util.foreignCurrency.ForeignCurrencyHelper;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.view.ViewConverter;
import com.selsavia.arch.view.ViewXmlHandler;

import java.io.IOException;
import java.math.BigDecimal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.mozilla.javascript.Context;

/**
 * Helper methods exposed to report scripts.
 */
public final class NpsApi {
	
    private static final Log LOG = LogFactory.getLog(NpsApi.class);

	/**
	 * Not instantiable; every member is static.
	 */
	private NpsApi() {
	};
	
    /**
     * Wraps a Java value as a script object in the reports scope.
     * 
     */
    private static Object toJs(Object value) {
        // Context.javaToJS returns Strings, numbers and booleans as they are and wraps other
        // objects with reportsScope as their parent scope.
        return Context.javaToJS(value, NPSProcessor.getReportsScope());
    }
	
	/**
	 * Returns the full contents of the file located by Loader.getLocalPosDB as read by FileHelper.
	 */
	public static Object getPosdb() throws IOException {
		return toJs(FileHelper.read(Loader.getLocalPosDB()));
	}

	/**
	 * The path is the resource location followed directly by strings[4].
	 */
	public static Object getStoredb() throws IOException {
		return toJs(FileHelper.read(ResourceLocator.getResourceLocation() + "" + strings[4]));
	}
	
	/**
	 * Delegates with params set to null.
	 */
	public static Object getLocalMsg(String key) {
		return getLocalMsg(key, null);
	}

    /**
     * Returns the product's XML content; an id ProductDb does not know gives a string with no
     * product XML rather than null.
     */
    public static Object getProductdbProduct(String id) {
        IProduct product = ProductDb.getInstance().getProduct(id);
        StringBuffer sb = new StringBuffer();
        if (product!=null) {
            sb.append(product.getXMLContent());
            if(NPSProcessor.flag){ sb.append(""); };	
        } else {
            sb.append("");
        }
        String content = sb.toString();
        return toJs(content);
    }
	
	public static Object getLocalMsg(String key, String[] params) {
		return toJs(I18nMessage.getLocalMsg(key, params));
	}

	/**
	 * This helper and the four layout helpers below hand their arguments to ReportFormatter
	 * unchanged and only wrap the result.
	 */
	public static Object replicate(String value, int size) {
		return toJs(ReportFormatter.replicate(value, size));
	}

	public static Object center(String input, String padding) {
		return toJs(ReportFormatter.center(input, padding));
	}

	public static Object center(String input, int size) {
		return toJs(ReportFormatter.center(input, size));
	}

	public static Object setOnLeft(String input, int size) {
		return toJs(ReportFormatter.setOnLeft(input, size));
	}

	public static Object setOnRight(String input, int size) {
		return toJs(ReportFormatter.setOnRight(input, size));
	}

	public static Object getCRLF() {
		return toJs(ReportFormatter.getCRLF());
	}

	/**
	 * Going through toString keeps the decimal text, e.g. a Double 1.5 becomes BigDecimal("1.5"),
	 * not the binary expansion new BigDecimal(double) gives; a null number throws
	 * NullPointerException and NaN throws NumberFormatException.
	 */
	public static Object formatNumberByTender(Number originalNumber, String tenderId) {
		return toJs( NumberHelper.formatNumberByTender(new BigDecimal(originalNumber.toString()), tenderId));
	}

	public static Object formatNumber(Number originalNumber, String pattern, int decimalPlaces) {
        return toJs(NumberHelper.formatNumber(originalNumber, pattern, decimalPlaces));
	}

	public static Object formatNumber(Number originalNumber, int decimalPlaces){
		return toJs(NumberHelper.formatNumber(originalNumber, decimalPlaces));
	}

	/**
	 * Uses the native tender's rules when TenderTypes has one, otherwise NumberHelper's default
	 * formatting.
	 */
	public static Object formatNumber(Number originalNumber){
		TenderType nativeTender = TenderTypes.getNativeTender();
		if (nativeTender == null){
			return toJs(NumberHelper.formatNumber(originalNumber));
		}else{
			return NpsApi.formatNumberByTender(originalNumber, nativeTender.getTenderId());
	}
	}
	
	/**
	 * Reads dateTime with input pattern strings[5] and rewrites it with the store's date format, a
	 * space and its time format, e.g. dd/MM/yyyy and HH:mm give the pattern "dd/MM/yyyy HH:mm".
	 */
	public static Object formatDateTime(String dateTime){
		return toJs(DateWrapper.format(dateTime, strings[5],  
				StoreDB.getInstance().getStoreProfile().getLocalization().getDateFormat() + " " +  StoreDB.getInstance().getStoreProfile().getLocalization().getTimeFormat()));
	};

	public static Object formatDateTime(String dateTime, String newFormat){
        return toJs(DateWrapper.format(dateTime, strings[5], newFormat));
	};

	/**
	 * Each formatter here reads its input with a fixed pattern: strings[5] for date-times,
	 * strings[3] for times and strings[8] for dates.
	 */
	public static Object formatTime(String time, String newFormat){
        return toJs(DateWrapper.format(time,strings[3],newFormat));
	};
	
    /**
     * Formats a date according to the given format pattern
     * @param date a date to be formatted
     * @param newFormat format pattern
     * @return parameter date as string according to the given format pattern
     */
	public static Object formatDate(String date, String newFormat){
        return toJs(DateWrapper.format(date, strings[8], newFormat));
	};
	
	public static BigDecimal toBigDecimal(String value) {
		return NumberHelper.toBigDecimal(value);
	}

	public static Object toRealNumber(String value){

        String realNumber = NumberHelper.toRealNumber(value);
        return toJs(realNumber);
	}
	
	public static Object setZerosOnLeft(String value, int size){
        return toJs(NumberHelper.setZerosOnLeft(value, size));
	}
	/**
	 * Uses the same input pattern strings[5] as formatDateTime and wraps whatever
	 * DateWrapper.createDateByMask returns.
	 */
	public static Object parseDateTime(String dateTime) {
        return toJs(DateWrapper.createDateByMask(strings[5], dateTime));
	};
	
    /**
     * Converts the amount to native value.
     * 
     * @param originalAmount
     *            Amount to be converted.
     * @param tenderId
     *            Id of a foreign currency tender.
     * @return Native amount.
     */
	public static BigDecimal convertToNative(Number originalAmount, String tenderId){
       // assertTender throws IllegalArgumentException before any conversion if the tender cannot
       // be used.
       TenderType tt = assertTender(tenderId);
       // The last argument chooses the direction: true here, false in convertToForeign.
       return ForeignCurrencyHelper.exchangeAmount(new BigDecimal(originalAmount.toString()), tt.getForeignCurrency(), true);
	}

    /**
     * Converts the amount to foreign value.
     * 
     * @param originalAmount
     *            Amount to be converted.
     * @param tenderId
     *            Id of a foreign currency tender.
     * @return Foreign amount.
     */
	public static BigDecimal convertToForeign(Number originalAmount, String tenderId){
        TenderType tt = assertTender(tenderId);
        return ForeignCurrencyHelper.exchangeAmount(new BigDecimal(originalAmount.toString()), tt.getForeignCurrency(), false);
	}
	
	/**
	 * Accepts only a tender that exists, has category 1 and has a foreign currency. Otherwise it
	 * logs a warning and throws IllegalArgumentException. The message is strings[2], the id, then
	 * strings[1] for an unknown tender or strings[0] for an unsuitable one.
	 */
	private static TenderType assertTender(String tenderId) {
		TenderType tt = StoreDB.getInstance().getTenderTypes().getTenderType(tenderId);
		if(tt == null){
            StringBuffer sb = new StringBuffer();
            sb.append(strings[2]);
			sb.append(tenderId);
			sb.append(strings[1]);
            String msg = sb.toString();
			LOG.warn(msg);
			throw new IllegalArgumentException(msg);
			};
		if(tt.getTenderCategory() != 1 || tt.getForeignCurrency() == null){
            StringBuffer sb = new StringBuffer();
            sb.append(strings[2]);
            sb.append(tenderId);
            sb.append(strings[0]);
            String msg = sb.toString();
			LOG.warn(msg);
			throw new IllegalArgumentException(msg);
		}
		return tt;
	}
	
	/**
	 * Parses view into a complete view, applies ViewConverter.retrievesChangedView for viewId and
	 * returns the result as XML. A null view gives null, and a null or empty viewId returns view
	 * unchanged. An IO or XML format failure is logged under strings[7] and gives null.
	 */
	public static String retrievesChangedView(String view, String viewId) {
		if(view == null){return null;}
		if(viewId == null || viewId.equals("")){return view;}
		
		try {
			IView iView = (IView)new LightXmlParser(view).parse(new ViewXmlHandler().newCompleteViewHandler());
			iView = ViewConverter.retrievesChangedView(iView, viewId);
			return iView.toXML().toString();
		} catch (IOException e) {
            LOG.error( strings[7], e);
		} catch (LightXmlParser.XMLFormatException e) {
            LOG.error( strings[7], e);
		}
		return null;
	}

	/**
	 * Writes straight to standard output, not through the logger that log and warn use.
	 */
	public static void dbg(String msg) {
	    System.out.println(msg);
	}
	
	/**
	 * Prefixes msg with strings[6], the same prefix warn uses, and logs it at info level.
	 */
	public static void log(String msg) {
	    StringBuffer sb = new StringBuffer();
	    sb.append(strings[6]);
        sb.append(msg);
        String arg = sb.toString();
        LOG.info(arg);
	}

	public static void warn(String msg) {
	    StringBuffer sb = new StringBuffer();
        sb.append(strings[6]);
        sb.append(msg);
        String arg = sb.toString();
        LOG.warn(arg);
	}
	
	/**
	 * Wraps the message I18nMessage builds from the code, supplier table and parameters.
	 */
	public static Object geti18nMsg(int i18nMsgCode, String supplierTable, String[] params) {
        return toJs(I18nMessage.getInstance().getI18nMessage(i18nMsgCode, supplierTable, params));
	}

	/**
	 * Always returns null.
	 */
	public static Object findParamInSectionConfig(String param, String section){
		return null;
	}
	
    /**
     * Retrieves the value of a parameter within a given section, ignoring
     * case. Returns null if nothing is found.
     * 
     * @param section
     *            A config file section
     * @param param
     *            Parameter name to search.
     */
	public static Object findParamInSectionWide(String param, String section) {
		// Passes section first and param second, the reverse of this method's parameter order; a
		// missing value is returned as null, not wrapped.
		String returnValue = StoreDB.getInstance().getConfig().getParameterIngnoreCase(section, param);
        return (returnValue == null) ? null : toJs(returnValue);
	}
    /**
     * Built once during class initialisation and read by index in the methods above.
     */
    private static String[] strings = {/*0*/decodeString(decodeChars("")),
            /*1*/decodeString(decodeChars("")),
            /*2*/decodeString(decodeChars("")),
            /*3*/decodeString(decodeChars("")),
            /*4*/decodeString(decodeChars("")),
            /*5*/decodeString(decodeChars("")),
            /*6*/decodeString(decodeChars("")),
            /*7*/decodeString(decodeChars("")),
            /*8*/decodeString(decodeChars("")),
    };

    /**
     * A one-character input is masked with 79 first; longer inputs pass through as their char
     * array.
     */
    private static char[] decodeChars(String s) {
        char cStr[] = s.toCharArray();
        if (cStr.length == 1) {
            cStr[0] = (char) (cStr[0] ^ 79);
        }
        return cStr;
    }
    /**
     * XORs each character in place with masks cycling 96, 78, 95, 93 and 79 by index modulo 5,
     * then interns the resulting String.
     */
    private static String decodeString(char cStr[]) {
        char[] result = cStr;
        final int length = result.length;
        for(int i = 0; i<length; i++) {
            final char[] cChars = result;
            final int cIndex = i;
            final char cChar = cChars[cIndex];
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 96;
                    break;
                case 1:
                    mask = 78;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 93;
                    break;
                default:
                    mask = 79;
                    break;
            }
            cChars[cIndex] = (char) (cChar ^ mask);
        }
        return new String(result).intern();
    } 
}
