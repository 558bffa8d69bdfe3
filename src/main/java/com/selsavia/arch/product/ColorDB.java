/*
 * Maps color names to RGB strings, and RGB strings to java.awt.Color objects, for one shared
 * instance that getInstance returns and setInstance can replace. A name is looked up in
 * colorRepository, whose ColorName values hold the RGB text. That text is parsed once and kept in
 * colorCache, and getDecodedColorFromName chains the two steps.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.util.xml.IXMLalizable;

import java.awt.Color;
import java.util.Hashtable;

public class ColorDB implements IXMLalizable {
    private static final String[] ATTRIBUTES = {
                                                decode(toChars(""))
                                        	  };

    private static final String[] TAGORDER = { decode(toChars(""))
                                              };

    private static final String DEFAULT_COLOR = decode(toChars(""));
    private static ColorDB instance = new ColorDB();
    public static final String COLORNAME;

    private Hashtable colorCache = new Hashtable();
    /**
     * Keys are color names and values are ColorName entries; setColorName swaps out the whole
     * table.
     */
    private Hashtable colorRepository = new Hashtable();
    private String imports = null;
    private String type;

    public ColorDB() {
      
    }

    public static final ColorDB getInstance(){
      return instance;
   }

   public static final void setInstance(final ColorDB color){
      instance = color;
   }

   public Hashtable getColorName(){
      return this.colorRepository;
   }

   public void setColorName(final Hashtable colorName){
      this.colorRepository = colorName;
   }

   /**
    * A null name or an unknown name gives DEFAULT_COLOR instead of an error, because Hashtable.get
    * would throw on a null key.
    */
   public String getRGBColor(final String name){
      if (name == null)
         return DEFAULT_COLOR;
      final ColorName colorName = (ColorName) this.colorRepository.get(name);
      if (colorName != null)
         return colorName.getValue();
      else 
    	 return DEFAULT_COLOR;
   }
   
   public Color getDecodedColorFromName (final String name){
	   return getDecodedColor(getRGBColor(name));
   }
   
   /**
    * Null gives Color.BLACK and skips the cache. Other text is parsed by Color.decode on first use
    * (for example "#FF0000" is red) and comes from the cache after that. Unparsable text throws
    * NumberFormatException and is not cached.
    */
   public Color getDecodedColor (final String rgbColor){
	   if(rgbColor==null)
		   return Color.BLACK;
	   Color color = (Color) this.colorCache.get(rgbColor);
	   if(color==null){
		   color = Color.decode(rgbColor);
		   this.colorCache.put(rgbColor, color);
	   }
	   return color;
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
      return TAGORDER;
   }
   
   public boolean containsColor (final String name){
	   // This check comes first because Hashtable.containsKey throws on a null key.
	   if(name==null)
		   return false;
	   return this.colorRepository.containsKey(name);
   }
   
   public String getType (){return this.type;}
   
   public void setType(final String type){this.type=type;}
   
   public String getImports (){return this.imports;}
   
   public void setImports (final String s){this.imports=s;}

   static {
     // Resolves colorNameClass only while it is still null, then publishes its name as COLORNAME.
     // If the class is missing, class loading ends with NoClassDefFoundError from lookupClass.
     Class c1 = ColorDB.colorNameClass;
   if (c1==null){
		c1 = lookupClass(decode(toChars("")));
		colorNameClass = c1;
   }
   COLORNAME=c1.getName();
}
   static Class colorNameClass;

  static Class lookupClass(final String colorName){
     try {
		 return
	        Class.forName(
	        		colorName
	        	);
        } catch (ClassNotFoundException e) {
	        throw (new NoClassDefFoundError(e.getMessage()));
        }
    }
    
	/**
	 * Only a one-character input is changed here; longer inputs pass to decode as they are.
	 */
	private static char[] toChars(String s){
	      char ac[] = s.toCharArray();
	      if (ac.length == 1)
	         ac[0] = (char) (ac[0] ^ '\030');
	      return ac;
	   }

	   // XOR-decodes an obfuscated literal with a five-byte cycling key
	   private static String decode(char ac[]){
	      // Works in place on the array that toChars created, and interns the result so equal
	      // strings share one instance.
	      int x = 0;
	      int i = ac.length;
	      while (i > x){
	         switch (x % 5){
	         case 2: // '\002'
	           ac[x] = (char) (ac[x] ^ ';');
	            break;

	         case 3: // '\003'
	           ac[x] = (char) (ac[x] ^ '\003');
	            break;

	         case 4: // '\004'
	           ac[x] = (char) (ac[x] ^ '\030');
	            break;

	         case 0: // '\0'
	            ac[x] = (char) (ac[x] ^ 'Y');
	            break;

	         case 1: // '\001'
	           ac[x] = (char) (ac[x] ^ 'W');
	            break;
	         }
	         x++;
	      }
	      return (new String(ac)).intern();
	   }

}
