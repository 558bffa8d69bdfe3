/*
 * Holds a product's auto-condiment display settings: three boolean targets plus a list of Display
 * entries, supplied to the XML layer through IXMLalizable. retrieveCondimentDisplay reads these
 * settings from a product and joins them into one string. It adds the constant names of the
 * enabled targets first, then the queue of each Display, with addDisplay placing the separator
 * between entries. All of the class's string constants are produced during static initialization
 * by passing literals through toChars and then decode. DISPLAY is the name of a class loaded by
 * name at that time.
 */
package com.selsavia.arch.product;

import com.selsavia.arch.datatypes.IProduct;
import com.selsavia.arch.util.xml.IXMLalizable;

import java.util.ArrayList;
import java.util.Iterator;

public class AutoCondimentDisplay implements IXMLalizable {
	
    /**
     * Returned as-is by retrieveParameters, so every caller shares this one array and sees its
     * order.
     */
    private static final String[] TAGORDER = {decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };

    private boolean displayPOS;
    private boolean displayPickList;
    private boolean displayReceipt;
    /**
     * Each element must be a Display, because retrieveCondimentDisplay casts every element it
     * reads.
     */
    private ArrayList display;
    public static final String POS = decode(toChars(""));
    public static final String RECEIPT = decode(toChars(""));
    public static final String PICKLIST = decode(toChars(""));
    public static final String REMOVE = decode(toChars(""));
    public static final String DISPLAY;

   public AutoCondimentDisplay(){

   }

   public boolean getDisplayPOS(){
      return this.displayPOS;
   }

   public void setDisplayPOS(final boolean displayPOS){
      this.displayPOS = displayPOS;
   }

   public boolean getDisplayPickList(){
      return this.displayPickList;
   }

   public void setDisplayPickList(final boolean displayPickList){
      this.displayPickList = displayPickList;
   }

   public boolean getDisplayReceipt(){
      return this.displayReceipt;
   }

   public void setDisplayReceipt(final boolean displayReceipt){
      this.displayReceipt = displayReceipt;
   }

   public ArrayList getDisplay(){
      return this.display;
   }

   public void setDisplay(final ArrayList display){
      this.display = display;
   }

   /**
    * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveTagAttributes()
    */
   public String[] retrieveTagAttributes() {
      return null;
   }

   /**
    * @see com.selsavia.arch.util.xml.IXMLalizable#retrieveParameters()
    */
   public String[] retrieveParameters() {
      return TAGORDER;
   }

   /**
    * Returns an empty string when the product has no settings. The order is POS, RECEIPT,
    * PICKLIST, then the queues in list order. Example: with POS and the pick list enabled, two
    * queues, and stopFlag zero, the result is POS, separator, PICKLIST, separator, first queue,
    * separator, second queue. A null product throws NullPointerException.
    */
   public static String retrieveCondimentDisplay(final IProduct product){
      final AutoCondimentDisplay autoCondimentDisplay = product.getAutoCondimentDisplay();
      String retVal = "";
      if (autoCondimentDisplay != null){
         final StringBuffer sb = new StringBuffer();
         if (autoCondimentDisplay.getDisplayPOS())
         addDisplay(sb, POS);
         if (autoCondimentDisplay.getDisplayReceipt())
         addDisplay(sb, RECEIPT);
         if (autoCondimentDisplay.getDisplayPickList())
         addDisplay(sb, PICKLIST);
         if (autoCondimentDisplay.getDisplay() != null){
            for (final Iterator iter = autoCondimentDisplay.getDisplay().iterator(); iter.hasNext();){
               final Display d = (Display) iter.next();
               addDisplay(sb, d.getQueue());
               // only the first queue is taken while the product flag is set
               if (ProductDb.stopFlag != 0)
                  break;
            }
         }
         retVal = sb.toString();
      }
      return retVal;
   }

   private static void addDisplay( final StringBuffer sb, final String dis ){
      // The length check puts the separator only between entries, never before the first one.
      if (sb.length() != 0)
         sb.append("");
      sb.append(dis);
   }

	static{
        // displayClass is declared below this block and is still null when the block runs, so the
        // class is always looked up here. If the lookup fails, the NoClassDefFoundError aborts
        // initialization of this class.
        Class c=AutoCondimentDisplay.displayClass;
        if(c==null){
        c=lookupClass(decode(toChars("")));
        displayClass=c;
        }
		DISPLAY = c.getName();}
      
   static Class displayClass;

	    /**
	     * A missing class surfaces as NoClassDefFoundError carrying the ClassNotFoundException
	     * message.
	     */
	    static Class lookupClass(final String displayLookup){
	     try {
			 return
		        Class.forName(
		        		displayLookup
		        	);
	        } catch (ClassNotFoundException e) {
		        throw (new NoClassDefFoundError(e.getMessage()));
	        }
	    }
	    
		/**
		 * Only a one-character string is changed here, XORed with 'D', the same key decode uses at
		 * position 4. Longer strings pass through unchanged.
		 */
		private static char[] toChars(String s){
		      char ac[] = s.toCharArray();
		      if (ac.length == 1)
		         ac[0] = (char) (ac[0] ^ 'D');
		      return ac;
		   }

		   // XOR-decodes an obfuscated literal with a five-byte cycling key
		   private static String decode(char ac[]){
		      // Works on the array in place, and XOR with the same key reverses itself. The key
		      // depends on position mod 5. Example: position 7 gives 7 % 5 = 2, so the key is 81.
		      // The result is interned, so equal strings share one instance.
		      int x = 0;
		      int i = ac.length;
		      while (i > x){
		         switch (x % 5){
		         case 2: // '\002'
		           ac[x] = (char) (ac[x] ^ 81);
		            break;

		         case 3: // '\003'
		           ac[x] = (char) (ac[x] ^ 92);
		            break;

		         case 4: // '\004'
		           ac[x] = (char) (ac[x] ^ 68);
		            break;

		         case 0: // '\0'
		            ac[x] = (char) (ac[x] ^ 57);
		            break;

		         case 1: // '\001'
		           ac[x] = (char) (ac[x] ^ 67);
		            break;
		         }
		         x++;
		      }
		      return (new String(ac)).intern();
		   }

}
