/*
 * Serializable list of Component objects with a lookup by product code. During static
 * initialization, COMPONENT is set to the name of a class loaded by name from a literal passed
 * through toChars and decode. A failed lookup becomes NoClassDefFoundError. getComponentByCode
 * scans the list in order.
 */
package com.selsavia.arch.product;

import java.io.Serializable;
import java.util.ArrayList;

public class Choices implements Serializable {
	
	private ArrayList component = null;
    public static final String COMPONENT;
    
	public Choices() {
		super();
	}
	
	static {
        // The lookup always runs when the class initializes, because componentClass has no value
        // before this block.
        Class cl= Choices.componentClass;
        if(cl==null){
        	cl = lookupClass(decode(toChars("")));
        	componentClass=cl;
        }
        COMPONENT=cl.getName();
	}

	public ArrayList getComponent() {
		return component;
	}

	public void setComponent(ArrayList list) {
		component = list;
	}
	
	/**
	 * Returns the first element whose product code equals code, but only while ProductDb.stopFlag
	 * is zero. A null code, a null list, or no match returns null. Each element must be a
	 * Component with a non-null product code, or the loop throws.
	 */
	public Component getComponentByCode(String code){
		Component c=null;
		if(code!=null){
			if(component!=null){
				for(int i=0;i<component.size();i++){
					c = (Component)component.get(i);
					if(c.getProductCode().equals(code) && ProductDb.stopFlag == 0){
						return c;
					}
					// Clearing c means a failed search returns null rather than the last element
					// examined.
					c=null;
				}
			}
		}
		return c;
	}
	
	static Class componentClass;
	
	  static Class lookupClass(final String componentLookup){
		     try {
		  	    return
		         Class.forName(
		  		      componentLookup
		  	        );
		         } catch (ClassNotFoundException e) {
		  	        throw (new NoClassDefFoundError(e.getMessage()));
		         }
		     }
		    
			/**
			 * Only one-character strings are XORed, with 'K', decode's position-4 key.
			 */
			private static char[] toChars(String s){
			      char ac[] = s.toCharArray();
			      if (ac.length == 1)
			         ac[0] = (char) (ac[0] ^ 'K');
			      return ac;
			   }

			   // XOR-decodes an obfuscated literal with a five-byte cycling key
			   private static String decode(char ac[]){
			      // Example of the position key: index 1 gives 1 % 5 = 1, so the key is 't'. The
			      // array is changed in place and the result is interned.
			      int x = 0;
			      int i = ac.length;
			      while (i > x){
			         switch (x % 5){
			         case 2: // '\002'
			           ac[x] = (char) (ac[x] ^ 'N');
			            break;

			         case 3: // '\003'
			           ac[x] = (char) (ac[x] ^ '8');
			            break;

			         case 4: // '\004'
			           ac[x] = (char) (ac[x] ^ 'K');
			            break;

			         case 0: // '\0'
			            ac[x] = (char) (ac[x] ^ ' ');
			            break;

			         case 1: // '\001'
			           ac[x] = (char) (ac[x] ^ 't');
			            break;
			         }
			         x++;
			      }
			      return (new String(ac)).intern();
			   }
}
