/*
 * Bean for a tax chain: an id, a status code and a list of tax type ids, exposed to the XML layer
 * as two parameter names and one tag attribute. TAXTYPEID holds the name of a class loaded by
 * reflection when TaxChain is initialised, so that name is checked at class load.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class TaxChain implements IXMLalizable
{
  private final static String[] TAGORDER  = { decode(toChars("")),
                                              decode(toChars("")),
                                            };
  private final static String[] ATTRIBUTES = {decode(toChars(""))};
  private String taxChainId;
  /**
   * Raw list; the element type is not enforced here, and the setter stores the caller's list
   * itself.
   */
  private ArrayList taxTypeId;
  private String statusCode;
  /**
   * Loads the class and caches it in taxTypeIdClass. Because that field is declared below and
   * starts null, the load always happens here; since it has no initialiser of its own, the loaded
   * value is kept afterwards.
   */
  public final static String TAXTYPEID = (TaxChain.taxTypeIdClass==null?(TaxChain.taxTypeIdClass=loadClass(decode(toChars("")))):TaxChain.taxTypeIdClass).getName();
  static Class taxTypeIdClass;

  public String getTaxChainId()
  {
    return taxChainId;
  }
  public void setTaxChainId(String taxChainId)
  {
    this.taxChainId = taxChainId;
  }
  public ArrayList getTaxTypeId()
  {
    return taxTypeId;
  }
  public void setTaxTypeId(ArrayList taxTypeId)
  {
    this.taxTypeId = taxTypeId;
  }
  public String getStatusCode()
  {
    return statusCode;
  }
  public void setStatusCode(String statusCode)
  {
    this.statusCode = statusCode;
  }
  public TaxChain()
  {
  }

/**
 * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
 */
public String[] retrieveParameters()
{
  return TAGORDER;
}
/**
 * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
 */
public String[] retrieveTagAttributes()
{
  return ATTRIBUTES;
}

		private static char[] toChars(String val)
		{
			char[] temp = val.toCharArray();
			if(temp.length == 1) temp[0] ^= 70;
			return temp;
		}
    
		/**
		 * XORs each character in place with a key chosen by position mod 5 (36, 43, 64, 33, 70)
		 * and interns the result.
		 */
		private static String decode(char[] val)
		{
			char[] temp = val;
			for(int i = 0, j = temp.length; i < j; i++)
			{
				switch(i%5)
				{
					case 0 : temp[i] ^= 36; break;				
					case 1 : temp[i] ^= 43; break;				
					case 2 : temp[i] ^= 64; break;
					case 3 : temp[i] ^= 33; break;
					default : temp[i] ^= 70;
				}
			}
			return new String(temp).intern();
		}
  /**
   * Rethrows ClassNotFoundException as NoClassDefFoundError, an unchecked Error, so it can escape
   * the static field initialisers that call this method.
   */
  static Class loadClass(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
