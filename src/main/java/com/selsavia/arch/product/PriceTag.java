package com.selsavia.arch.product;

import com.selsavia.arch.datatypes.IPricing;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Contiene i prezzi validi in un determinato intervallo di validità (Range).
 */
public class PriceTag implements IXMLalizable {

	private ArrayList pricing;
	private Range     range;

/**
 * Costante <code>String</code> caratterizzante l'<code>Entry</code> <i>pricing</i> del 
 * listino prezzi di un prodotto nel DB prodotti.
 */

	public static final String PRICING = 
		getPricingClass().getName();
	
	public ArrayList getPricing() {
		return pricing;
	}
	
	/**
	 *  metodo che permette di avere il prezzo relativo al codice prezzo
	 *  @param priceCode codice del prezzo
	 *  @return ritorna l'oggetto prezzo
	 */
	  public IPricing retrievePricing( int priceCode) 
	  {
	    for( int i = 0; i < pricing.size(); i++)
	    {
	      IPricing p = (IPricing) pricing.get( i);
	      if( p.getPriceCode() == priceCode)
	        return p;
	    } // for( int i = 0; i < pricing.size(); i++)

	    return null;
	  }
  
	/**
	 * @param pricetag The pricing to set.
	 */
	public void setPricing(ArrayList pricetag) {
		this.pricing = pricetag;
	}

	
	public Range getRange() {
		return range;
	}

	public void setRange(Range range) {
		this.range = range;
	}

	   /**** Metodi IXMLalizable ****/
  
	private static final String[] TAGORDER = new String[] {
		toChars(toChars("")), toChars(toChars(""))
	};

	/**
	 * Gli attributi non sono ancora utilizzati.
	 */
	public String[] retrieveTagAttributes() {
		return null;
	}

	public String[] retrieveParameters() {
		return TAGORDER;
	}

	public void addPricing(Pricing p) {
		if (pricing == null)
			pricing = new ArrayList();
		pricing.add(p);
	}
	
	private void writeObject( ObjectOutputStream os) throws IOException {
		os.writeObject( pricing);
		os.writeObject( range);
	}
	
	private void readObject( ObjectInputStream is) throws IOException, ClassNotFoundException
	{
		pricing = (ArrayList) is.readObject();
		range   = (Range)     is.readObject();
	}
	
	public String toString() 
	{
		StringBuffer result = new StringBuffer();
		result.append( PriceTag.label);
		result.append( this.pricing);
		result.append( "");
		
		return result.toString();
	}
	   private static final String label=toChars(toChars(""));
	
	  static Class pricingClass;
	private static Class getPricingClass() {
	  
	  return pricingClass == null ?
	  pricingClass = loadClass(toChars(toChars(""))) : pricingClass;
	  
	}
	  
	   static Class loadClass(String s) {
	   	  try {
	   	    return Class.forName(s);
	   	  } catch (ClassNotFoundException e) {
	   	    throw new NoClassDefFoundError(e.getMessage());
	   	  }
	   	}
	   
	   private static char[] toChars (String s) {
	   	char[] c = s.toCharArray();
	   	int len = c.length;
	   	if (len == 1) {
	   		c[0] = (char) (c[0] ^ 'I');
	   	}
	   	return c;
	   }
	   
	   private static String toChars (char[] c) {
	   	 int it_3; int max=c.length;
	   	 for (int i=0;max>i;i++) {
	   		 switch (i%5) {
	   		 case 0 :  it_3 = 118;   break;
	   		 case 1 :  it_3 = 77;   break;
	   		 case 2 :  it_3 = 34;   break;
	   		 case 3 :  it_3 = 117;  break;
	   		 default  :  it_3 = 73;  break;
	   		 }
	  	   c[i] = (char) (c[i] ^ it_3);
	   	 }
	  	return (new String(c)).intern();
	   }

}
