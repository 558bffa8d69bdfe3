package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

public class TaxTypeId implements IXMLalizable{
  private String taxId;
  private static final String[] ATTRIBUTES =new String[] {decode(toChars(""))};

  public String getTaxId() {
    return taxId;
  }

  public void setTaxId(String taxId) {
    this.taxId = taxId;
  }


  public String[] retrieveTagAttributes() {
    return ATTRIBUTES;
  }


  public String[] retrieveParameters() {
    return null;
  }


  // First step of decoding an obfuscated string constant
  private static char[] toChars(String str) {
    char[] ret = str.toCharArray();
    if(ret.length==1) {
      ret[0] = (char)(ret[0]^91);
    }
    return ret;
  }


  // XORs the characters with a repeating five-value key
  private static String decode(char[] str) {
    char[] sresult=str;
    char key;
    for(int i=0, len=sresult.length; i<len; i++) {
      switch(i%5) {
        case 0:
          key='\u0005';
          break;
        case 1:
          key='X';
          break;
        case 2:
          key='Y';
          break;
        case 3:
          key='x';
          break;
        default:
          key='[';
      }
      sresult[i] = (char)(sresult[i]^key);
    }
    return new String(sresult).intern();
  }


}
