/*
 * Name and value pair for the XML layer. Through IXMLalizable it reports the two entries of
 * ATTRIBUTES as its tag attributes and no parameters. Both entries are built during static
 * initialization from literals passed through toChars and then decode, which XORs each character
 * with a key chosen by its position mod 5. toString returns the name alone.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

public class ColorName implements IXMLalizable {
    /**
     * retrieveTagAttributes returns this array directly, so all callers share one instance.
     */
    private static final String[] ATTRIBUTES = {
                                                decode(toChars("")),
                                                decode(toChars("")) 
                                               };

    private String name;
    private String value;

    public ColorName() {
    
    }

    public String getName(){
      return this.name;
   }

   public String getValue(){
      return this.value;
   }

   public void setName(final String name){
      this.name = name;
   }

   public void setValue(final String value){
      this.value = value;
   }
   
   /**
    * Returns the name only, which is null until setName is called.
    */
   public String toString (){
	   return this.name;
   }

   /**
    * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
    */
   public String[] retrieveTagAttributes() {
      return ATTRIBUTES;
   }

   /**
    * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
    */
   public String[] retrieveParameters() {
      // Null means this element carries attributes only, with no nested parameters.
      return null;
   }
   
	/**
	 * Only one-character strings are XORed, with '|', the same key decode uses at position 4.
	 */
	private static char[] toChars(String s){
	      char ac[] = s.toCharArray();
	      if (ac.length == 1)
	         ac[0] = (char) (ac[0] ^ '|');
	      return ac;
	   }

	   // XOR-decodes an obfuscated literal with a five-byte cycling key
	   private static String decode(char ac[]){
	      // Example of the position key: index 9 gives 9 % 5 = 4, so the key is '|'. The array is
	      // changed in place and the result is interned.
	      int x = 0;
	      int i = ac.length;
	      while (i > x){
	         switch (x % 5){
	         case 2: // '\002'
	           ac[x] = (char) (ac[x] ^ '6');
	            break;

	         case 3: // '\003'
	           ac[x] = (char) (ac[x] ^ 'k');
	            break;

	         case 4: // '\004'
	           ac[x] = (char) (ac[x] ^ '|');
	            break;

	         case 0: // '\0'
	            ac[x] = (char) (ac[x] ^ 'T');
	            break;

	         case 1: // '\001'
	           ac[x] = (char) (ac[x] ^ 'K');
	            break;
	         }
	         x++;
	      }
	      return (new String(ac)).intern();
	   }
}
