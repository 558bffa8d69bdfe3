/*
 * Value object identified only by its legacy id. Equality and hashing are both derived from
 * toString, which returns that id. Through IXMLalizable it exposes a one-element TAGORDER and
 * returns null for tag attributes.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

public class OtherPayment
  implements IXMLalizable {

  private static final String[] TAGORDER = {decodeString(encodeChars("")) };
  private String legacyId;

  public OtherPayment()
  {
  }

  public String getLegacyId()
  {
    return legacyId;
  }

  public void setLegacyId( String legacyId )
  {
    this.legacyId = legacyId;
  }

  public boolean equals(Object other)
  {
    // Two instances are equal when their ids match as strings; if the other object's id is null,
    // calling toString().equals throws NullPointerException.
    return (other instanceof OtherPayment)?(( (OtherPayment) other).toString().equals(toString())):false;
  }

  public int hashCode()
  {
    // Throws NullPointerException while the id is unset, so setLegacyId must be called before an
    // instance goes into a hash-based collection.
    return toString().hashCode();
  }

  public String toString()
  {
    return legacyId;
  }

  public String[] retrieveTagAttributes()
  {
    return null;
  }

  public String[] retrieveParameters()
  {
    return TAGORDER;
  }
private static char[] encodeChars(String s){
char[] c=s.toCharArray();
if (c.length== 1) c[0]^='F';
return c;
}
private static String decodeString(char[] b){
for (int i=0, l=b.length; i<l; i++){
switch(i%5){
case 0: b[i]^=0x1D; break;
case 1: b[i]^='q'; break;
case 2: b[i]^=0x1B; break;
case 3: b[i]^='S'; break;
default: b[i]^='F'; break;
}
}
return new String(b).intern();
}
}
