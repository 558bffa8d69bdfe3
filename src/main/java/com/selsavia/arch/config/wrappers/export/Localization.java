package com.selsavia.arch.config.wrappers.export;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.math.BigDecimal;
import java.util.Locale;

public class Localization implements IXMLalizable {

	private static final String[] TAGORDER = {decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),
			decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),
			decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),
			decodeString(decodeChars("")),decodeString(decodeChars("")),decodeString(decodeChars("")),
			decodeString(decodeChars(""))};

	private String countryId;
	private String language;
	private String variant;
	private Locale locale;
	private String dateFormat;
	private String timeFormat;
	private String decimalSeparator;
	private String thousandSeparator;
	private String currencyName;
	private String currencySymbol;
	private Integer currencyDecimals;
	private BigDecimal minCirculatingAmount;
	private BigDecimal minLegalAmount;
	private String showItemPrice;

	/**
	 * @return Returns the countryId.
	 */
	public String getCountryId() {
		return countryId;
	}

	/**
	 * @return Returns the currencyDecimals.
	 */
	public Integer getCurrencyDecimals() {
		return currencyDecimals;
	}

	/**
	 * @return Returns the currencyName.
	 */
	public String getCurrencyName() {
		return currencyName;
	}

	/**
	 * @return Returns the dateFormat.
	 */
	public String getDateFormat() {
		return dateFormat;
	}

	/**
	 * @return Returns the timeFormat.
	 */
	public String getTimeFormat() {
		return timeFormat;
	}

	/**
	 * @return Returns the decimalSeparator.
	 */
	public String getDecimalSeparator() {
		return decimalSeparator;
	}

	/**
	 * @return Returns the language.
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * @return the locale, built on first use
	 */
	public Locale getLocale() {
		if (locale == null) {
			assertLocaleExistence();
		}
		return locale;
	}

	/**
	 * Builds the locale from language, country and variant and makes it the default.
	 */
	private void assertLocaleExistence() {
		int flag = TaxDefinition.localeDefaultFlag;
		if (getLanguage() == null || getCountryId() == null) {
			locale = Locale.US;
			if (flag == 0) {
				Locale.setDefault(locale);
				return;
			}
		}
		if (getVariant() == null) {
			locale = new Locale(getLanguage(), getCountryId());
			if (flag == 0) {
				Locale.setDefault(locale);
				return;
			}
		}
		locale = new Locale(getLanguage(), getCountryId(), getVariant());
		Locale.setDefault(locale);
	}

	/**
	 * @return Returns the minCirculatingAmount.
	 */
	public BigDecimal getMinCirculatingAmount() {
		return minCirculatingAmount;
	}

	/**
	 * @return Returns the minLegalAmount.
	 */
	public BigDecimal getMinLegalAmount() {
		return minLegalAmount;
	}

	/**
	 * @return Returns the thousandSeparator.
	 */
	public String getThousandSeparator() {
		return thousandSeparator;
	}

	/**
	 * @param countryId
	 *            The countryId to set.
	 */
	public void setCountryId(String countryId) {
		this.countryId = countryId;
	}

	/**
	 * @param currencyDecimals
	 *            The currencyDecimals to set.
	 */
	public void setCurrencyDecimals(Integer currencyDecimals) {
		this.currencyDecimals = currencyDecimals;
	}

	/**
	 * @param currencyName
	 *            The currencyName to set.
	 */
	public void setCurrencyName(String currencyName) {
		this.currencyName = currencyName;
	}

	/**
	 * @param dateFormat
	 *            The dateFormat to set.
	 */
	public void setDateFormat(String dateFormat) {
		this.dateFormat = dateFormat;
	}

	/**
	 * @param timeFormat
	 *            The timeFormat to set.
	 */
	public void setTimeFormat(String timeFormat) {
		this.timeFormat = timeFormat;
	}

	/**
	 * @param decimalSeparator
	 *            The decimalSeparator to set.
	 */
	public void setDecimalSeparator(String decimalSeparator) {
		this.decimalSeparator = decimalSeparator;
	}

	/**
	 * @param language
	 *            The language to set.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * @param minCirculatingAmount
	 *            The minCirculatingAmount to set.
	 */
	public void setMinCirculatingAmount(BigDecimal minCirculatingAmount) {
		this.minCirculatingAmount = minCirculatingAmount;
	}

	/**
	 * @param minLegalAmount
	 *            The minLegalAmount to set.
	 */
	public void setMinLegalAmount(BigDecimal minLegalAmount) {
		this.minLegalAmount = minLegalAmount;
	}

	/**
	 * @param thousandsSeparator
	 *            The thousandSeparator to set.
	 */
	public void setThousandSeparator(String thousandsSeparator) {
		this.thousandSeparator = thousandsSeparator;
	}

	public String getVariant() {
		return variant;
	}

	public void setVariant(String variant) {
		this.variant = variant;
	}

	public String getCurrencySymbol() {
		return currencySymbol;
	}

	public void setCurrencySymbol(String currenySymbol) {
		this.currencySymbol = currenySymbol;
	}

	public String[] retrieveTagAttributes() {
		return null;
	}

	public String[] retrieveParameters() {
		return TAGORDER;
	}

	/**
	 *@return the showItemPrice
	 */
	public String getShowItemPrice() {
		return showItemPrice;
	}

	/**
	 *@param showItemPrice the showItemPrice value to set
	 */
	public void setShowItemPrice(String showItemPrice) {
		this.showItemPrice = showItemPrice;
	}

	  private static char[] decodeChars(String data) {    
		    char[] result = data.toCharArray();
		    if (result.length == 1) {
		      result[0] = (char)(result[0] ^ 0x4d);    
		      return result;
		    }
		    return result;
		  }

		  // decodes the encoded string constants with a rotating XOR key
		  private static String decodeString(char[] _data) {
		    char[] result = _data;
		    for (int j=0, c = _data.length; j < c; j++) {
		      result[j] = (char)(result[j] ^ (j % 5 == 0 ? 83:j % 5 == 1 ? 100:j % 5 == 2 ? 54:j % 5 == 3 ? 77:j % 5 == 4 ? 77:0));    
		    }
		    return new String(result).intern();
		  } 	
}
