/*
 * Holds an id and a list of sub-class departments for the XML layer. Through IXMLalizable it
 * reports the parameter order in TAGORDER and no tag attributes. SUBCLASSDEPARTMENT is the name of
 * a class loaded by name during static initialization, from a literal passed through toChars and
 * decode; a failed lookup becomes NoClassDefFoundError. decode XORs each character in place, using
 * a key chosen by position mod 5.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;

public class ClassDepartment implements IXMLalizable {
    /**
     * retrieveParameters returns this same array every time, so callers share it.
     */
    private static final String[] TAGORDER = { decode(toChars("")),
                                               decode(toChars("")) };

    private String id;
    private ArrayList subClassDepartment =null;
    public static final String SUBCLASSDEPARTMENT;

	public ClassDepartment() {
		super();
	}
	
	public String getId(){
		return this.id;
	}
	
	public void setId(final String id){
		this.id = id;
	}      
	   /**
	    * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
	    */
	   public String[] retrieveTagAttributes() {
	      // Null tells the caller that this element has no tag attributes, only the ordered
	      // parameters.
	      return null;
	   }

	   /**
	    * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
	    */
	   public String[] retrieveParameters() {
	      return TAGORDER;
	   }
	   
	   public ArrayList getSubClassDepartment(){
		      return this.subClassDepartment;
		   }
		   
	   public void setSubClassDepartment(final ArrayList subClassDepartment){
		   this.subClassDepartment=subClassDepartment;
	   }
	   static {
		    // subClassDepartmentClass is declared after this block and is still null here, so the
		    // lookup always happens on the first initialization.
		    Class cl= ClassDepartment.subClassDepartmentClass;
	        if(cl==null){
	    		cl = lookupClass(decode(toChars("")));
	    		subClassDepartmentClass=cl;
	    	}
	    	SUBCLASSDEPARTMENT=cl.getName();
	   }
	   
	   static Class subClassDepartmentClass;

	      /**
	       * Converts ClassNotFoundException into NoClassDefFoundError with the same message, so
	       * class initialization fails.
	       */
	      static Class lookupClass(final String subclassDepartment){
			     try {
			  	    return
			         Class.forName(
			  		        subclassDepartment
			  	        );
			         } catch (ClassNotFoundException e) {
			  	        throw (new NoClassDefFoundError(e.getMessage()));
			         }
			     }
			    
				/**
				 * Only one-character strings are XORed, with '&', decode's key for position 4.
				 */
				private static char[] toChars(String s){
				      char ac[] = s.toCharArray();
				      if (ac.length == 1)
				         ac[0] = (char) (ac[0] ^ '&');
				      return ac;
				   }

				   // XOR-decodes an obfuscated literal with a five-byte cycling key
				   private static String decode(char ac[]){
				      // Example of the position key: index 2 gives 2 % 5 = 2, so the key is 'z'.
				      // The result is interned.
				      int x = 0;
				      int i = ac.length;
				      while (i > x){
				         switch (x % 5){
				         case 2: // '\002'
				           ac[x] = (char) (ac[x] ^ 'z');
				            break;

				         case 3: // '\003'
				           ac[x] = (char) (ac[x] ^ 'V');
				            break;

				         case 4: // '\004'
				           ac[x] = (char) (ac[x] ^ '&');
				            break;

				         case 0: // '\0'
				            ac[x] = (char) (ac[x] ^ 'T');
				            break;

				         case 1: // '\001'
				           ac[x] = (char) (ac[x] ^ 'L');
				            break;
				         }
				         x++;
				      }
				      return (new String(ac)).intern();
				   }  

}
