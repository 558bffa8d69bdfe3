/*
 * Serializable holder for a list kept in the field ingredient and exposed through getComponent and
 * setComponent. During static initialization, COMPONENT is set to the name of a class loaded by
 * name from a literal passed through toChars and decode. A failed lookup becomes
 * NoClassDefFoundError and stops this class from initializing.
 */
package com.selsavia.arch.product;

import java.io.Serializable;
import java.util.ArrayList;

public class CanAdds implements Serializable {

	private ArrayList ingredient = null;
	public static final String COMPONENT;

	public CanAdds() {
		super();
	}   
	
	static Class componentClass;
	
	static {
		// The cached field is still null here, so the lookup always runs once when the class
		// initializes.
		Class s=componentClass;
		if (s==null){
			s=lookupClass(decode(toChars("")));
			componentClass=s;
		}
		COMPONENT=s.getName();
	}
	
	public ArrayList getComponent() {
		return ingredient;
	}

	public void setComponent(ArrayList list) {
		ingredient = list;
	}
    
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
			 * Only one-character strings are XORed, with 'G', decode's position-4 key; longer
			 * strings are returned unchanged.
			 */
			private static char[] toChars(String s){
			      char ac[] = s.toCharArray();
			      if (ac.length == 1)
			         ac[0] = (char) (ac[0] ^ 'G');
			      return ac;
			   }

			   // XOR-decodes an obfuscated literal with a five-byte cycling key
			   private static String decode(char ac[]){
			      // Example of the position key: index 5 gives 5 % 5 = 0, so the key is ']'. The
			      // array is modified in place and the result is interned.
			      int x = 0;
			      int i = ac.length;
			      while (i > x){
			         switch (x % 5){
			         case 2: // '\002'
			           ac[x] = (char) (ac[x] ^ '.');
			            break;

			         case 3: // '\003'
			           ac[x] = (char) (ac[x] ^ 19);
			            break;

			         case 4: // '\004'
			           ac[x] = (char) (ac[x] ^ 'G');
			            break;

			         case 0: // '\0'
			            ac[x] = (char) (ac[x] ^ ']');
			            break;

			         case 1: // '\001'
			           ac[x] = (char) (ac[x] ^ 'u');
			            break;
			         }
			         x++;
			      }
			      return (new String(ac)).intern();
			   }
}
