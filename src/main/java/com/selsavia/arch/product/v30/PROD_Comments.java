/*
 * Keeps an untyped ArrayList behind a getter and setter, and exposes PROD_COMMENT, a class name
 * found at class initialization. The name is decoded from a literal, loaded through class$ and
 * cached in prodCommentClass.
 */
package com.selsavia.arch.product.v30;

import java.util.ArrayList;

public class PROD_Comments {

	private ArrayList     comments = null;
    /**
     * Evaluated once at class initialization, and the cached Class is reused if it is already set.
     */
    public static final String PROD_COMMENT = (PROD_Comments.prodCommentClass == null
            ? (PROD_Comments.prodCommentClass = class$(decode(prepare(""))))
            : PROD_Comments.prodCommentClass).getName();
  
    
    /******************************************************************
    * Function:    getPROD_Comment
    * Description: 
    * Parameters:  
    * Return:      ArrayList
    *******************************************************************/
    public ArrayList getPROD_Comment() {
        return comments;
    }
    /******************************************************************
    * Function:    setPROD_Comment
    * Description: 
    * Parameters:  ArrayList value
    * Return:      void
    *******************************************************************/
    public void setPROD_Comment(ArrayList value) {
        // Stores the given reference directly, so later changes to that list show through
        // getPROD_Comment.
        this.comments = value;
    }
    
    
    static Class class$(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * No initializer, so the Class stored while PROD_COMMENT is built is not reset afterwards.
     */
    static Class prodCommentClass;

    private static char[] prepare(String s)
    {
        char ac[] = s.toCharArray();
        if (ac.length > 0) ac[0] ^= ac.length >= 2 ? 0 : 1;
        return ac;
    }

    private static String decode(char ac[])
    {
        for (int k = 0; k < ac.length; k++)
            ac[k] ^= new char[] { 32, 88, 92, 80, 1 }[k % 5];

        return (new String(ac)).intern();
    }
   
}
