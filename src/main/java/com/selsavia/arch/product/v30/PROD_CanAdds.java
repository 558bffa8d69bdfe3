/*
 * Keeps an untyped ArrayList behind a getter and setter, and publishes PROD_CANADD, a class name
 * resolved when this class initializes. That name comes from decode(prepare(...)), is loaded by
 * class$ and cached in prodCanAddClass before getName is read.
 */
package com.selsavia.arch.product.v30;

import java.util.ArrayList;

/**
 * Class contains array of PROD_CanAdd objects
 */
public class PROD_CanAdds {

	/**
	 * Stays null until setPROD_CanAdd runs, and no element type is enforced.
	 */
	private ArrayList     prodCanAdd = null;
    
    public static final String PROD_CANADD = (PROD_CanAdds.prodCanAddClass == null
            ? (PROD_CanAdds.prodCanAddClass = class$(decode(prepare(""))))
            : PROD_CanAdds.prodCanAddClass).getName();
    

    /******************************************************************
    * Function:    getPROD_CanAdd
    * Description: 
    * Parameters:  
    * Return:      ArrayList
    *******************************************************************/
    public ArrayList getPROD_CanAdd() {
        return prodCanAdd;
    }
    /******************************************************************
    * Function:    setPROD_CanAdd
    * Description: 
    * Parameters:  ArrayList prodCanAdd
    * Return:      void
    *******************************************************************/
    public void setPROD_CanAdd(ArrayList prodCanAdd) {
        this.prodCanAdd = prodCanAdd;
    }

    
static Class class$(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // A missing class surfaces as an Error here, so initializing PROD_CANADD fails the
            // whole class initialization.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

 /**
  * Has no initializer, so the value written by PROD_CANADD's initializer survives; an explicit =
  * null would run later in textual order and clear it.
  */
 static Class prodCanAddClass;

    private static char[] prepare(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-char string gets its first char XORed with 78; a longer one XORs with 0 and
        // is unchanged.
        if (ac.length > 0) ac[0] ^= ac.length >= 2 ? 0 : 78;
        return ac;
    }

    private static String decode(char ac[])
    {
        for (int k = 0; k < ac.length; k++)
            ac[k] ^= new char[] { 92, 10, 88, 12, 78 }[k % 5];

        return (new String(ac)).intern();
    }
    
}
