/*
 * Holds the configuration of one tender: ids, name, fiscal index, limits, tax and subtotal
 * options, category, currency decimals and nullable sub-settings such as change rules, flags and
 * foreign-currency or other payment details. Beyond plain accessors it derives values.
 * extractFlags packs the flag BitSet into an int, hasFlag tests one bit, getDisplayMask builds and
 * caches a number pattern from currencyDecimals, and toString renders id, name, decimals and
 * category name. Instances sort by numeric fiscal index. A static local currency id is shared by
 * all instances, while each instance owns a parameter order that replaceTagOrder can swap.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.datatypes.ITenderType;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.math.BigDecimal;
import java.util.BitSet;

public class TenderType implements ITenderType, IXMLalizable, Comparable
{
  
  private String tenderId;
  private String tenderFiscalIndex;
  private String tenderOverringId;
  private String tenderName;
  private TenderChange tenderChange;
  private TenderFlags tenderFlags;
  private int taxOption;
  private int subtotalOption;
  private BigDecimal skimLimit;
  private BigDecimal haloLimit;
  private BigDecimal couponAmount;
  private int tenderCategory;
  private ForeignCurrency foreignCurrency;
  private OtherPayment otherPayment;
  private GiftCoupon giftCoupon;
  private ElectronicPayment electronicPayment;
  private CreditSales creditSales;
  private BOG bOG;
  /**
   * Per-instance, unlike the static name arrays in the other wrappers; set by the constructor,
   * replaceable, and returned as is by retrieveParameters.
   */
  private String[] tagOrder;
  private int currencyDecimals;
  private String displayMask;
  private int statusCode;

  private static final String[] ATTRIBUTES =new String[] {decode(toChars(""))};
  /**
   * Static, so setLocalCurrencyID changes the value seen by every TenderType at once.
   */
  private static String localCurrencyID = decode(toChars(""));
  public static void setLocalCurrencyID(String LocalCurrencyID){
			localCurrencyID=LocalCurrencyID;
		}
  public static String getLocalCurrencyID(){
		return localCurrencyID;
		}
  /**
   * Sets int bit i for each set BitSet bit i, scanning up to length(), one past the highest set
   * bit; bits 0 and 3 give 1|8 = 9. Java masks int shift distances to five bits, so BitSet bit 32
   * lands on int bit 0 and bit 31 makes the result negative. With no TenderFlags the result is 0.
   */
  public int extractFlags(){
    BitSet flags;
    int current=0;
    TenderFlags tenderFlags= getTenderFlags();
    if (tenderFlags==null)return 0;
    else flags=tenderFlags.getTenderFlag();
    for(int i=0;i<flags.length();i++){
      if (flags.get(i)){
        current=current|(1<<i);
      }
    }
    return current;
  }
  /**
   * Returns false when no TenderFlags are attached; a negative flag index makes BitSet.get throw
   * IndexOutOfBoundsException.
   */
  public boolean hasFlag(int flag){
    TenderFlags tenderFlags= getTenderFlags();
    if (tenderFlags==null)return false;
    else return tenderFlags.getTenderFlag().get(flag);
  }
  public BigDecimal getCouponAmount() {
    return couponAmount;
  }
  public ForeignCurrency getForeignCurrency() {
    return foreignCurrency;
  }
  public BigDecimal getHaloLimit() {
    return haloLimit;
  }
  public BigDecimal getSkimLimit() {
    return skimLimit;
  }
  public int getTaxOption() {
    return taxOption;
  }
  public int getTenderCategory() {
    return tenderCategory;
  }
  public TenderFlags getTenderFlags() {
    return tenderFlags;
  }
  public String getTenderId() {
    return tenderId;
  }
  public String getTenderName() {
    return tenderName;
  }
  public void setCouponAmount(BigDecimal couponAmount) {
    this.couponAmount = couponAmount;
  }
  public void setForeignCurrency(ForeignCurrency foreignCurrency) {
    this.foreignCurrency = foreignCurrency;
  }
  public void setHaloLimit(BigDecimal haloLimit) {
    this.haloLimit = haloLimit;
  }
  public void setSkimLimit(BigDecimal skimLimit) {
    this.skimLimit = skimLimit;
  }
  public void setTaxOption(int taxOption) {
    this.taxOption = taxOption;
  }
  public void setTenderCategory(int tenderCategory) {
    this.tenderCategory = tenderCategory;
  }
  public void setTenderFlags(TenderFlags tenderFlags) {
    this.tenderFlags = tenderFlags;
  }
  public void setTenderId(String tenderId) {
    this.tenderId = tenderId;
  }
  public void setTenderName(String tenderName) {
    this.tenderName = tenderName;
  }
  /**
   * Unlike skimLimit and haloLimit, these defaults get no initial value and stay null until set.
   */
  private BigDecimal defaultHaloLimit;
  private BigDecimal defaultSkimLimit;
  public BigDecimal getDefaultHaloLimit() {
    return defaultHaloLimit;
  }
  public BigDecimal getDefaultSkimLimit() {
    return defaultSkimLimit;
  }
  public void setDefaultHaloLimit(BigDecimal defaultHaloLimit) {
    this.defaultHaloLimit = defaultHaloLimit;
  }
  public void setDefaultSkimLimit(BigDecimal defaultSkimLimit) {
    this.defaultSkimLimit = defaultSkimLimit;
  }
  /**
   * A tender counts as local exactly when no ForeignCurrency is attached; localCurrencyID is not
   * consulted.
   */
  public boolean isLocalCurrency() {
    return getForeignCurrency() == null;
  }
  public int getStatusCode() {
    return statusCode;
  }
  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }
  
  public OtherPayment getOtherPayment() {
    return otherPayment;
  }
  public void setOtherPayment(OtherPayment otherPayment) {
    this.otherPayment = otherPayment;
  }
  public String getTenderOverringId() {
    return tenderOverringId;
  }
  public void setTenderOverringId(String oid) {
    this.tenderOverringId = oid;
  }

  @Override
  public String[] retrieveTagAttributes() {
    return ATTRIBUTES;
  }
  @Override
  public String[] retrieveParameters() {
    return tagOrder;
  }

  /**
   * Stores the caller's array by reference, so later edits to that array change this tender's
   * parameter order.
   */
  public void replaceTagOrder(String [] newTagOrder){
    this.tagOrder=newTagOrder;
  }



  public BOG getBOG() {
    return bOG;
  }
  public CreditSales getCreditSales() {
    return creditSales;
  }
  public ElectronicPayment getElectronicPayment() {
    return electronicPayment;
  }
  public GiftCoupon getGiftCoupon() {
    return giftCoupon;
  }
  public void setBOG(BOG bog) {
    bOG = bog;
  }
  public void setCreditSales(CreditSales creditSales) {
    this.creditSales = creditSales;
  }
  public void setElectronicPayment(ElectronicPayment electronicPayment) {
    this.electronicPayment = electronicPayment;
  }
  public void setGiftCoupon(GiftCoupon giftCoupon) {
    this.giftCoupon = giftCoupon;
  }
  public String getTenderFiscalIndex() {
    return tenderFiscalIndex;
  }
  public void setTenderFiscalIndex(String index) {
    this.tenderFiscalIndex = index;
  }

  public TenderChange getTenderChange() {
    return tenderChange;
  }

  public void setTenderChange(TenderChange tenderChange) {
    this.tenderChange = tenderChange;
  }
    /**
     * Both fiscal indexes must parse as ints, or Integer.parseInt throws NumberFormatException,
     * null included. Ordering is numeric, so "3" against "10" gives 3 - 10 = -7, where string
     * order would put "10" first. A non-TenderType argument compares as 0.
     */
    public int compareTo(Object o) {
    if (o instanceof TenderType){
      return(Integer.parseInt(tenderFiscalIndex)-Integer.parseInt((((TenderType)o).tenderFiscalIndex)));
    } else {
      return 0;
    }
  }
  // First step of decoding an obfuscated string constant
  private static char[] toChars(String str) {
    char[] ret = str.toCharArray();
    if(ret.length==1)
      ret[0] = (char)(ret[0]^117);
    return ret;
  }


  // XORs the characters with a repeating five-value key
  private static String decode(char[] str) {
    char[] sresult = str;
    char key;
    for(int i = 0; i < sresult.length; i++) {
      // The key depends on index mod 5, so index 6 uses the case-1 key; the input array is
      // overwritten in place and the result is interned.
      switch(i%5) {
        case 0: // '\0'
          key = 'i';
          break;

        case 1: // '\001'
          key = 'n';
          break;

        case 2: // '\002'
          key = 'p';
          break;

        case 3: // '\003'
          key = '1';
          break;

        default:
          key = 'u';
          break;
      }
      sresult[i] = (char)(sresult[i] ^ key);
    }

    return (new String(sresult)).intern();
  }


  /**
   * Limits and coupon amount start at zero rather than null, and displayMask starts null so
   * getDisplayMask builds it on first use. encodedStrings is static and therefore fully
   * initialized before any constructor runs, even though it is declared further down.
   */
  public TenderType(){



    this.currencyDecimals=0;
    this.displayMask=null;
    this.skimLimit=new BigDecimal(0.0D);
    this.haloLimit=new BigDecimal(0.0D);
    this.couponAmount=new BigDecimal(0.0D);
    // Each tender gets its own new array in this fixed order, so replaceTagOrder on one tender
    // leaves the others alone.
    this.tagOrder=new String[] {
            encodedStrings[11],
            encodedStrings[10],
            encodedStrings[19],
            encodedStrings[20],
            encodedStrings[6],
            encodedStrings[15],
            encodedStrings[14],
            encodedStrings[5],
            encodedStrings[12],
            encodedStrings[18],
            encodedStrings[17],
            encodedStrings[21],
            encodedStrings[8],
            encodedStrings[7],
            encodedStrings[9],
            encodedStrings[16],
            encodedStrings[13]
    };

  }
  public int getSubtotalOption() {
    return subtotalOption;
  }
  public void setSubtotalOption(int subtotalOption) {
    this.subtotalOption = subtotalOption;
  }
  /**
   * Static names shared by all tenders: indexes 0 to 3 label toString output, 4 is the display
   * mask base, and 5 to 21 feed the constructor's tag order.
   */
  private static String[] encodedStrings = new String[] {
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
    ,decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars("")),
    decode(toChars(""))
  };
  public int getCurrencyDecimals() {
    return currencyDecimals;
  }
  public void setCurrencyDecimals(int currencyDecimals) {
    this.currencyDecimals = currencyDecimals;
  }
  /**
   * Built once and cached: appends '.' and then one '0' per decimal to the base pattern, so 2
   * decimals add ".00" and 0 adds nothing. A later change to currencyDecimals does not rebuild the
   * mask, and a negative count also adds nothing.
   */
  public String getDisplayMask() {
    if (displayMask==null){
      StringBuffer format=new StringBuffer(encodedStrings[4]);
      for (int j=0;j<currencyDecimals;j++){
        if (j==0)format.append('.');
        format.append('0');
      }
      displayMask=format.toString();
    }
    return displayMask;
  }
  /**
   * tenderCategory indexes ITenderType.TENDERCATEGORY directly, so a value outside that array's
   * bounds throws ArrayIndexOutOfBoundsException; a null id or name prints as "null".
   */
  public String toString(){
    return encodedStrings[1]+tenderId+
      encodedStrings[2]+tenderName+
      encodedStrings[3]+currencyDecimals+
      encodedStrings[0]+
    ITenderType.TENDERCATEGORY[tenderCategory];
  }
}
