/*
 * Carries the display settings of an item: a title, normal and pressed foreground and background
 * colours, several bitmap names, a KVS colour and a display colour. Each is a plain string set and
 * read through accessors. For XML it offers no tag attributes and an eleven-name element list in
 * TAGORDER. getDisplayColorName checks the stored colour against ColorDB and falls back to a
 * default computed once at class load. Custom writeObject and readObject move the eleven fields in
 * one fixed order.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.datatypes.IPresentation;
import com.selsavia.arch.util.xml.IXMLalizable;

public class Presentation implements IPresentation, IXMLalizable {

    /**
     * The fields are declared in the same order that the serialization methods write and read
     * them.
     */
    private String title;
    private String bGNormal;
    private String bGPressed;
    private String bitmapName;
    private String bitmapNameDn;
    private String displayColor;
    private String fGNormal;
    private String fGPressed;
    private String grillBitmapName;
    private String kVSColor;
    private String smallBitmapName;
    
    /**
     * The default display colour name
     */
    private static String defaultDisplayColor = decodeString(encodedChars(""));

    public String getTitle() {
        return title;
    }
    public String getBGNormal() {
        return bGNormal;
    }
    public String getBGPressed() {
        return bGPressed;
    }
    public String getBitmapName() {
        return bitmapName;
    }
    public String getBitmapNameDn() {
        return bitmapNameDn;
    }
    public String getFGNormal() {
        return fGNormal;
    }
    public String getFGPressed() {
        return fGPressed;
    }
    public String getGrillBitmapName() {
        return grillBitmapName;
    }
    public String getKVSColor() {
        return kVSColor;
    }
    public String getDisplayColor() {
        return displayColor;
    }
    public String getSmallBitmapName() {
        return smallBitmapName;
    }
    public void setBGNormal(final String ns) {
        bGNormal = ns;
    }
    public void setBGPressed(final String ns) {
        bGPressed = ns;
    }
    public void setBitmapName(final String ns) {
        bitmapName = ns;
    }
    public void setTitle(final String ns) {
        title = ns;
    }
    public void setBitmapNameDn(final String tn) {
        bitmapNameDn = tn;
    }
    /**
     * The value is not checked against ColorDB here; that check happens only in
     * getDisplayColorName.
     */
    public void setDisplayColor(String newDisplayColor) {
        this.displayColor = newDisplayColor;
    }
    public void setFGNormal(final String ns) {
        fGNormal = ns;
    }
    public void setFGPressed(final String ns) {
        fGPressed = ns;
    }
    public void setGrillBitmapName(final String grillBmName) {
        this.grillBitmapName = grillBmName;
    }
    public void setKVSColor(final String ns) {
        this.kVSColor = ns;
    }
    public void setSmallBitmapName(final String tn) {
        smallBitmapName = tn;
    }

    /////////////////////Consts/////////////////////
    
   private final static String[] TAGORDER = {
    	decodeString(encodedChars("")),
    	decodeString(encodedChars("")),
    	decodeString(encodedChars("")),
    	decodeString(encodedChars("")),
    	decodeString(encodedChars("")),
    	decodeString(encodedChars("")),
    	decodeString(encodedChars("")),
    	decodeString(encodedChars("")),
    	decodeString(encodedChars("")),
    	decodeString(encodedChars("")),
    	decodeString(encodedChars(""))};

   /**
    * Return the attributes
    *
    * @return null, there are no tag attributes
    */
   public String[] retrieveTagAttributes() {
       return null;
   }
   
   /**
    * Returns the body of the XML balise
    *
    * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
    * @return String[] the names of the body elements
    */
   public String[] retrieveParameters() {
       return TAGORDER;
   }
    
   /** Return the color name corresponding to the defined color, or the default.

    @return the current color - or the default color, if none is defined */
   public String getDisplayColorName() {
      // Starting from the default means an unknown colour still yields a usable name; for example,
      // if displayColor is not in ColorDB, the default is returned unchanged.
      String rtn = defaultDisplayColor;
      if( ColorDB.getInstance().containsColor( displayColor) ) rtn = displayColor;
      return rtn;
   }

    /**
     * Writes each field in a fixed order that readObject must mirror exactly. Adding or reordering
     * a field means changing both methods together, or a writer and a reader will disagree about
     * which string is which.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException
    {
        // Interning makes equal values the same object, so ObjectOutputStream writes a repeat as a
        // back-reference instead of a second copy. A null is written as is, so intern is never
        // called on null.
        out.writeObject(title == null ? null : title.intern());
        out.writeObject(bGNormal == null ? null : bGNormal.intern());
        out.writeObject(bGPressed == null ? null : bGPressed.intern());
        out.writeObject(bitmapName == null ? null : bitmapName.intern());
        out.writeObject(bitmapNameDn == null ? null : bitmapNameDn.intern());
        out.writeObject(displayColor == null ? null : displayColor.intern());
        out.writeObject(fGNormal == null ? null : fGNormal.intern());
        out.writeObject(fGPressed == null ? null : fGPressed.intern());
        out.writeObject(grillBitmapName == null ? null : grillBitmapName.intern());
        out.writeObject(kVSColor == null ? null : kVSColor.intern());
        out.writeObject(smallBitmapName == null ? null : smallBitmapName.intern());
    }

    /**
     * Reads fields in the exact order they were written above; strings read back are not interned
     * again.
     */
    private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException
    {
        title = (String)in.readObject();
        bGNormal = (String)in.readObject();
        bGPressed = (String)in.readObject();
        bitmapName = (String)in.readObject();
        bitmapNameDn = (String)in.readObject();
        displayColor = (String)in.readObject();
        fGNormal = (String)in.readObject();
        fGPressed = (String)in.readObject();
        grillBitmapName = (String)in.readObject();
        kVSColor = (String)in.readObject();
        smallBitmapName = (String)in.readObject();
    }
    
	private static char[] encodedChars(String str)
	{	
		char[] array = str.toCharArray();
		// Only a single-character input is changed here; inputs of other lengths reach
		// decodeString untouched.
		if (array.length == 1)
		{
			array[0] ^= 0x5f;
		}
		return array;
	}
	
	private static String decodeString(final char[] array)
	{
		for(int i=0, len=array.length; i<len; ++i)
		{
			int key;
			switch(i % 5)
			{
                // The key depends on the position modulo 5: index 8 gives 8 % 5 = 3, so key 93 is
                // used. The decoded text is interned.
                case 0:
					key = 22; break;
                case 1:
					key = 102; break;
                case 2:
					key = 69; break;
                case 3:
					key = 93; break;
                default:
					key = 95; break;
			}
            array[i] ^= key;
		}
		return new String(array).intern();
	}
}
