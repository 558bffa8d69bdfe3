/*
 * Holds a store's locale and currency settings as a bean that the XML layer reads through
 * IXMLalizable: retrieveTagAttributes reports no attributes and retrieveParameters returns
 * TAGORDER, the child tag names filled by the static block at class load. The locale is built
 * lazily: the first getLocale call combines language, country and variant, caches the result and
 * makes it the JVM-wide default. The tag names and the default time format are restored from
 * encoded strings by encodeChars followed by decodeString.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.math.BigDecimal;
import java.util.Locale;

public class Localization
  implements IXMLalizable
{
  private String countryId;
  private String dateFormat;
  /**
   * Copied from the static defaultTimeFormat when an instance is built; class initialization has
   * finished by then, so the decoded value is seen even though that field is declared further
   * down.
   */
  private String timeFormat = defaultTimeFormat;
  private String decimalSeparator;
  private String language;
  /**
   * Starts as an empty string, so assertLocaleExistence uses the three-argument Locale constructor
   * unless setVariant(null) is called.
   */
  private String variant="";
  private Locale locale=null;
  private String thousandSeparator;
  private String currencyName;
  private String currencySymbol;
  private int currencyDecimals;
  private BigDecimal minCirculatingAmount;
  private BigDecimal minLegalAmount;
  private String showItemPrice;

  /**
   * Thirteen names, filled by the static block; retrieveParameters returns this same array on
   * every call.
   */
  private static final String[] TAGORDER;

  public String getCountryId()
  {
    return this.countryId;
  }

  public int getCurrencyDecimals()
  {
    return this.currencyDecimals;
  }

  public String getCurrencyName()
  {
    return this.currencyName;
  }

  public String getDateFormat()
  {
    return this.dateFormat;
  }

  public String getTimeFormat()
  {
    return this.timeFormat;
  }

  public String getDecimalSeparator()
  {
    return this.decimalSeparator;
  }

  public String getLanguage()
  {
    return this.language;
  }

  public Locale getLocale()
  {
    // Built only on the first call; later changes to language, country or variant do not alter a
    // locale that is already cached.
    if(locale==null)
       assertLocaleExistence();
    return this.locale;
  }
  
  // builds the locale from language, country and variant and makes it the default
  private void assertLocaleExistence(){
  	// If language or country is missing, the locale falls back to Locale.US; every branch calls
  	// Locale.setDefault, which affects the whole JVM and not only this object.
  	if(getLanguage()==null || getCountryId()==null) { locale=Locale.US; Locale.setDefault(locale);return; }
  	// Reached only when variant was explicitly set to null, since the field starts as an empty
  	// string.
  	if(getVariant()==null) { locale=new Locale(getLanguage(), getCountryId()); Locale.setDefault(locale);return; }
  	locale=new Locale(getLanguage(), getCountryId(), getVariant());
  	Locale.setDefault(locale);
  	return;
  }

  public BigDecimal getMinCirculatingAmount()
  {
    return this.minCirculatingAmount;
  }

  public BigDecimal getMinLegalAmount()
  {
    return this.minLegalAmount;
  }

  public String getThousandSeparator()
  {
    return this.thousandSeparator;
  }

  public void setCountryId(String countryId)
  {
    this.countryId = countryId;
  }

  public void setCurrencyDecimals(int currencyDecimals)
  {
    this.currencyDecimals = currencyDecimals;
  }

  public void setCurrencyName(String currencyName)
  {
    this.currencyName = currencyName;
  }

  public void setDateFormat(String dateFormat)
  {
    this.dateFormat = dateFormat;
  }

  public void setTimeFormat(String timeFormat)
  {
    this.timeFormat = timeFormat;
  }
  
  public void setDecimalSeparator(String decimalSeparator)
  {
    this.decimalSeparator = decimalSeparator;
  }

  public void setLanguage(String language)
  {
    this.language = language;
  }

  public void setMinCirculatingAmount(BigDecimal minCirculatingAmount)
  {
    this.minCirculatingAmount = minCirculatingAmount;
  }

  public void setMinLegalAmount(BigDecimal minLegalAmount)
  {
    this.minLegalAmount = minLegalAmount;
  }

  public void setThousandSeparator(String thousandSeparator)
  {
    this.thousandSeparator = thousandSeparator;
  }

  public String getVariant()
  {
    return variant;
  }

  public void setVariant(String variant){
  	this.variant=variant;  
  }

  public String[] retrieveTagAttributes()
  {
    return null;
  }

  public String[] retrieveParameters()
  {
    return TAGORDER;
  }

  public String getCurrencySymbol() {
    return this.currencySymbol;
  }

  public void setCurrencySymbol(String currencysymbol) {
    this.currencySymbol = currencysymbol;
  }

  public String getShowItemPrice() {
    return this.showItemPrice;
  }

  public void setShowItemPrice(String showItemPrice) {
    this.showItemPrice = showItemPrice;
  }


/**
 * Only a one-character input gets the extra XOR with 'B'; decodeString then XORs index 0 again, so
 * that character passes through both masks.
 */
private static char[] encodeChars(String s){
char[] c=s.toCharArray();
if (c.length== 1) c[0]^='B';
return c;
}
/**
 * XORs each char in place, with the key chosen by position modulo 5; for example, index 6 takes
 * the case 1 key. Returns the interned String.
 */
private static String decodeString(char[] b){
for (int i=0, l=b.length; i<l; i++){
switch(i%5){
case 0: b[i]^=0x21; break;
case 1: b[i]^=0x3D; break;
case 2: b[i]^=0xC; break;
case 3: b[i]^=0x28; break;
default: b[i]^=0x42; break;
}
}
return new String(b).intern();
}
/**
 * Initialized in textual order before the static block below, and used as the starting timeFormat
 * of every new instance.
 */
private static String defaultTimeFormat = decodeString(encodeChars(""));
static {
TAGORDER = new String[] {
decodeString(encodeChars("")),
decodeString(encodeChars("")),
decodeString(encodeChars("")),
decodeString(encodeChars("")),
decodeString(encodeChars("")),
decodeString(encodeChars("")),
decodeString(encodeChars("")),
decodeString(encodeChars("")),
decodeString(encodeChars("")),
decodeString(encodeChars("")),
decodeString(encodeChars("")),
decodeString(encodeChars("")),
decodeString(encodeChars("")) };
}
}
