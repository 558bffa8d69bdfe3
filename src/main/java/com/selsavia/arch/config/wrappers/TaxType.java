/*
 * Holds one tax definition (id, rate, calculation and basis codes, rounding, precision,
 * description, status code and a raw list of breakdown entries) behind plain getters and setters.
 * It reports one fixed attribute name and eight ordered parameter names through IXMLalizable.
 * Identity rests on the tax id alone: toString returns it, equals and hashCode go through
 * toString, and compareTo reads taxId directly, so tax types with equal ids act as the same entry
 * in sets, maps and sorted collections.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.datatypes.ITaxType;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.math.BigDecimal;
import java.util.ArrayList;

public class TaxType implements ITaxType,IXMLalizable,Comparable{
  private String taxId;
  private BigDecimal taxRate = new BigDecimal("");
  private int taxCalcType;
  private int taxBasis;
  private int rounding;
  private int precision;
  private ArrayList taxBreakDown;
  private String taxDescription;
  /**
   * Static and shared by every instance; retrieveParameters hands out this same array, so writing
   * into the returned array changes the parameter order for all TaxType objects.
   */
  private static final String[] TAGORDER = new String[] {decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars("")),
                    decode(toChars(""))};
  private static final String[] ATTRIBUTES =new String[] {decode(toChars(""))};
  private int statusCode;
  /**
   * Resolves the breakdown class during class initialization and caches it in taxBreakDownClass.
   * That field has no initializer of its own, so the value stored here survives when its
   * declaration below is reached in textual order.
   */
  public static final String TAXBREAKDOWN=(TaxType.taxBreakDownClass==null ? (TaxType.taxBreakDownClass=classForName(decode(toChars("")))): TaxType.taxBreakDownClass).getName();
  static Class taxBreakDownClass;

  // First step of decoding an obfuscated string constant
  private static char[] toChars(String str) {
    char[] ret = str.toCharArray();
    // Only single-character input is changed; any other length reaches decode untouched.
    if(ret.length==1) {
      ret[0] = (char)(ret[0]^78);
    }
    return ret;
  }

  // XORs the characters with a repeating five-value key
  private static String decode(char[] str) {
    char[] sresult=str;
    char key;
    for(int i=0, len=sresult.length; i<len; i++) {
      // The key is picked by position mod 5, so index 7 uses the case-2 key and index 10 wraps
      // back to case 0; the input array is overwritten in place and the result is interned.
      switch(i%5) {
        case 0:
          key='\'';
          break;
        case 1:
          key='\u001e';
          break;
        case 2:
          key='r';
          break;
        case 3:
          key='\u001b';
          break;
        default:
          key='N';
      }
      sresult[i] = (char)(sresult[i]^key);
    }
    return new String(sresult).intern();
  }

  public int getRounding() {
    return rounding;
  }

  public int getTaxCalcType() {
    return taxCalcType;
  }

  public String getTaxDescription() {
    return taxDescription;
  }

  public String getTaxId() {
    return taxId;
  }

  public BigDecimal getTaxRate() {
    return taxRate;
  }

  public void setRounding(int rounding) {
    this.rounding = rounding;
  }

  public void setTaxCalcType(int taxCalcType) {
    this.taxCalcType = taxCalcType;
  }

  public void setTaxDescription(String taxDescription) {
    this.taxDescription = taxDescription;
  }

  public void setTaxId(String taxId) {
    this.taxId = taxId;
  }

  public void setTaxRate(BigDecimal taxRate) {
    this.taxRate = taxRate;
  }

  public ArrayList getTaxBreakDown() {
    return taxBreakDown;
  }

  public void setTaxBreakDown(ArrayList taxBreakDown) {
    this.taxBreakDown = taxBreakDown;
  }

  public int getTaxBasis() {
    return taxBasis;
  }

  public void setTaxBasis(int taxBasis) {
    this.taxBasis = taxBasis;
  }

  public int getPrecision() {
    return precision;
  }

  public void setPrecision(int precision) {
    this.precision = precision;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public void setStatusCode(int statusCode) {
    this.statusCode = statusCode;
  }

  public String toString(){
   return getTaxId();
  }

  /**
   * The argument's tax id must be non-null, otherwise calling equals on its toString result throws
   * NullPointerException.
   */
  public boolean equals(Object o){
    if(o instanceof TaxType){
      return((TaxType)o).toString().equals(this.toString());
    }else return false;
  }

  /**
   * Hashes the same id that equals compares, which keeps the two consistent.
   */
  public int hashCode(){
     return this.toString().hashCode();
  };



  public String[] retrieveTagAttributes() {
    return ATTRIBUTES;
  }

  public String[] retrieveParameters() {
    return TAGORDER;
  }

  /**
   * Orders lexically by tax id; a non-TaxType argument compares as 0.
   */
  public int compareTo(Object o) {
   if (o instanceof TaxType){
      return taxId.compareTo(((TaxType)o).getTaxId());
    } else {
      return 0;
    }
  }

    /**
     * Wraps the checked ClassNotFoundException in NoClassDefFoundError so the call can sit in a
     * static field initializer, where checked exceptions cannot be thrown.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch(ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }


}
