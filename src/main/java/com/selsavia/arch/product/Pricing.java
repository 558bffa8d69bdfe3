/*
 * Holds one price entry: its code, amount, tax and tax parameters, plus the tag and attribute name
 * arrays returned for XML handling. Custom writeObject and readObject move the fields in a fixed
 * order. Static name constants are built during class initialisation by passing literals through
 * both toChars overloads. TAXPARAMETER then loads a class by the resulting name, so a failed
 * lookup raises NoClassDefFoundError while the class is being initialised.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.datatypes.IPricing;
import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Classe per gestione dei dati prezzo.
 */

public class Pricing implements IPricing, IXMLalizable {

	private int         priceCode;
	private BigDecimal  price;
	private Tax         tax;	
	private ArrayList   taxParameter = null;
	
/**
 * Costante <code>String</code> caratterizzante l'<code>Entry</code> <i>taxParameter</i> del 
 * listino prezzi di un prodotto nel DB prodotti.
 */

	public static final String TAXPARAMETER = 
		getTaxParameterClass().getName();
  
	public Pricing()
	{
	}
	public BigDecimal getPrice() {
		return price;
	}
	

	public int getPriceCode() {
		return priceCode;
	}
	

	public Tax getTax() {
		return tax;
	}
	

	public void setPrice(BigDecimal price) 
	{
            // A null argument is stored as SystemHelper.ZERO, so after setPrice(null) getPrice
            // returns that value rather than null.
            if (price == null)
                this.price = SystemHelper.ZERO;
            else
		this.price = price;
	}
	

	public void setPriceCode(int priceCode) {
		this.priceCode = priceCode;
	}
	

	public void setTax(Tax tax) {
		this.tax = tax;
	}
	
	 /**** Metodi IXMLalizable ****/
	  
	private static final String[] TAGORDER = new String[] {
		toChars(toChars("")), toChars(toChars("")), toChars(toChars(""))
	};

	private static final String[] ATTRIBUTES = new String[] {
		toChars(toChars(""))
	};
	
	public String[] retrieveTagAttributes() {
		return ATTRIBUTES;
	}
	
	public String[] retrieveParameters() {
		return TAGORDER;
	}

	public ArrayList getTaxParameter() {
		return taxParameter;
	}

	public void setTaxParameter(ArrayList taxParameter) {
		this.taxParameter = taxParameter;
	}
	
	/**
	 * The order here is priceCode, price, tax, then taxParameter; readObject must read in this
	 * same order, or the casts fail or fields receive the wrong values.
	 */
	private void writeObject( ObjectOutputStream os) throws IOException {
		os.writeInt( priceCode);
		os.writeObject( price);
		os.writeObject( tax);
		os.writeObject( taxParameter);
	}
	
	/**
	 * Fields are assigned directly, so a null price read from the stream is kept as null instead
	 * of going through setPrice.
	 */
	private void readObject( ObjectInputStream is) throws IOException, ClassNotFoundException
	{
		priceCode      = is.readInt();
		price          = (BigDecimal) is.readObject();
		tax            = (Tax)        is.readObject();
		taxParameter   = (ArrayList)  is.readObject();
	}
	
	
	public String toString() 
	{
		StringBuffer sb = new StringBuffer();

		// labels[1] is printed before the code and labels[0] before the amount.
		sb.append(Pricing.labels[1]);
		sb.append(priceCode);
		sb.append(Pricing.labels[0]);
		sb.append(price);
		sb.append("\n");
		sb.append(tax);
		sb.append("");
		
        return sb.toString();
	    }
	
  
 	static Class taxParameterClass;
 	/**
 	 * Caches the loaded class in taxParameterClass, so only the first call goes through loadClass.
 	 */
 	private static Class getTaxParameterClass() {
   	  
 	  return taxParameterClass == null ?
 	  taxParameterClass = loadClass(toChars(toChars(""))) : taxParameterClass;
 	  
 	}    
 	
   static Class loadClass(String s) {
 	  try {
 		  return Class.forName(s);
 	  } catch (ClassNotFoundException e) {
 	    throw new NoClassDefFoundError(e.getMessage());
 	  }
 	}
  
   /**
    * Only a one-character string has its character XORed; empty or longer input is returned
    * unchanged as a char array.
    */
   private static char[] toChars (String s) {
   	char[] c = s.toCharArray();
   	int len = c.length;
   	if (len == 1) {
   		c[0] = (char) (c[0] ^ '\b');
   	}
   	return c;
   }
   
   /**
    * Each character is XORed with a key chosen by its index mod 5, and the result is interned;
    * index 7, for example, uses the case 2 key, 105.
    */
   private static String toChars (char[] c) {
   	 int it_3; int max=c.length;
   	 for (int i=0;max>i;i++) {
   		 switch (i%5) {
   		 case 0 :  it_3 = 64;   break;
   		 case 1 :  it_3 = 89;   break;
   		 case 2 :  it_3 = 105;   break;
   		 case 3 :  it_3 = 77;  break;
   		 default  :  it_3 = 8;  break;
   		 }
  	   c[i] = (char) (c[i] ^ it_3);
   	 }
  	return (new String(c)).intern();
   }

	   private static final String[] labels={toChars(toChars("")),toChars(toChars("")),};   
 		
}
