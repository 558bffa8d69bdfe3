/*
 * Serializable holder for a list of components. During static initialization, COMPONENT is set to
 * the name of a class that lookupClass loads by name from a literal passed through toChars and
 * then decode. A failed lookup becomes NoClassDefFoundError and stops this class from
 * initializing. decode XORs each character in place, using a key chosen by the character's
 * position mod 5.
 */
package com.selsavia.arch.product;

import java.io.Serializable;
import java.util.ArrayList;

public class AutoCondiments implements Serializable {

	private ArrayList component = null;
	public static final String COMPONENT;

	public AutoCondiments() {
		super();
	}
	
	static {
		// componentClass is declared below and is still null at this point, so the lookup always
		// runs during class initialization.
		Class C=AutoCondiments.componentClass;
		if(C==null){
			C=lookupClass(decode(toChars("")));
			componentClass=C;
		}
		COMPONENT=C.getName();
	}
	
	public ArrayList getComponent() {
		return component;
	}

	public void setComponent(ArrayList list) {
		component = list;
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
			 * Only one-character strings are changed, XORed with '\037', which is also decode's
			 * key for position 4.
			 */
			private static char[] toChars(String s){
			      char ac[] = s.toCharArray();
			      if (ac.length == 1)
			         ac[0] = (char) (ac[0] ^ '\037');
			      return ac;
			   }

			   // XOR-decodes an obfuscated literal with a five-byte cycling key
			   private static String decode(char ac[]){
			      // Example of the position key: index 8 gives 8 % 5 = 3, so that character is
			      // XORed with 'A'.
			      int x = 0;
			      int i = ac.length;
			      while (i > x){
			         switch (x % 5){
			         case 2: // '\002'
			           ac[x] = (char) (ac[x] ^ 54);
			            break;

			         case 3: // '\003'
			           ac[x] = (char) (ac[x] ^ 'A');
			            break;

			         case 4: // '\004'
			           ac[x] = (char) (ac[x] ^ '\037');
			            break;

			         case 0: // '\0'
			            ac[x] = (char) (ac[x] ^ '(');
			            break;

			         case 1: // '\001'
			           ac[x] = (char) (ac[x] ^ 87);
			            break;
			         }
			         x++;
			      }
			      return (new String(ac)).intern();
			   }
}
