/*
 * Holds tax types in a Hashtable and tax chains in a list, exposes two parameter names to the XML
 * layer, and lets an updater fetch one tax type by key through retrieve. TAXTYPE and TAXCHAIN hold
 * the names of classes loaded by reflection at class initialisation, and the same class-caching
 * pattern is repeated from TaxChain.
 */
package com.selsavia.arch.config.wrappers;

import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.util.xml.IXMLalizable;
import com.selsavia.arch.util.xml.XmlKey;

import java.util.ArrayList;
import java.util.Hashtable;

public class TaxTable implements IXMLalizable, IUpdatable
{
    private final static String[] TAGORDER = {
        decode(toChars("")),
        decode(toChars(""))
        };
    /**
     * Keyed by the value of an XmlKey, as retrieve looks it up; Hashtable rejects null keys and
     * null values.
     */
    private Hashtable taxType = new Hashtable();
    private ArrayList taxChain = new ArrayList();
    /**
     * Both class fields are still null at this point, so each initialiser always calls loadClass;
     * a missing class fails TaxTable's initialisation with NoClassDefFoundError.
     */
    public final static String TAXTYPE = (TaxTable.taxTypeClass==null?(TaxTable.taxTypeClass=loadClass(decode(toChars("")))):TaxTable.taxTypeClass).getName();
    public final static String TAXCHAIN = (TaxTable.taxChainClass==null?(TaxTable.taxChainClass=loadClass(decode(toChars("")))):TaxTable.taxChainClass).getName();
    static Class taxTypeClass,taxChainClass;
	
    
    /**
     * @return Returns the taxChain.
     */
    public ArrayList getTaxChain()
    {
        return taxChain;
    }
    /**
     * @return Returns the taxType.
     */
    public Hashtable getTaxType()
    {
        return taxType;
    }
    /**
     * @param taxChain The taxChain to set.
     */
    public void setTaxChain(ArrayList taxChain)
    {
        this.taxChain = taxChain;
    }
    /**
     * @param taxType The taxType to set.
     */
    public void setTaxType(Hashtable taxType)
    {
        this.taxType = taxType;
    }
    /**
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
     */
    public String[] retrieveTagAttributes()
    {
        return null;
    }
    /**
     * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
     */
    public String[] retrieveParameters()
    {
        return TAGORDER;
    }
    private static char[] toChars(String val)
		{
			char[] temp = val.toCharArray();
			if(temp.length == 1) temp[0] ^= 126;
			return temp;
		}
    
		private static String decode(char[] val)
		{
			char[] temp = val;
			for(int i = 0, j = temp.length; i < j; i++)
			{
				switch(i%5)
				{
					case 0 : temp[i] ^= 49; break;				
					case 1 : temp[i] ^= 60; break;				
					case 2 : temp[i] ^= 113; break;
					case 3 : temp[i] ^= 98; break;
					default : temp[i] ^= 126;
				}
			}
			return new String(temp).intern();
		}
    static Class loadClass(String className) {
      try {
        return Class.forName(className);
      }
      catch (ClassNotFoundException e) {
        throw new NoClassDefFoundError(e.getMessage());
      }
    }
  
    /**
     * Initialised after the constants above but before any instance can call retrieve, so retrieve
     * always sees both entries.
     */
    private static String[] strings = {
      decode(toChars("")),
      decode(toChars(""))
       };
  
  
    /* (non-Javadoc)
      @see IUpdatable#retrieve(String, XmlKey)
     */
    public Object retrieve(String node, XmlKey key) throws Exception
    {
      if(strings[1].equals(node))
      {
        // A null key value makes Hashtable.get throw NullPointerException rather than return null.
        return taxType.get(key.getValue());
      }
      throw new XMLException(strings[0],new String[]{node});
    }
}
