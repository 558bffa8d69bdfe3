/*
 * Keeps an untyped ArrayList behind a getter and setter, plus PROD_RECIPE, the name of a class
 * loaded while this class initializes. The name is produced by decode(prepare(...)) and passed
 * through class$, with the Class cached in prodRecipeClass.
 */
package com.selsavia.arch.product.v30;

import java.util.ArrayList;

public class PROD_Recipes {

    /**
     * Null until setPROD_Recipe is called, so callers of getPROD_Recipe must handle null.
     */
    private ArrayList     recipes = null;
    public static final String PROD_RECIPE = (PROD_Recipes.prodRecipeClass == null
            ? (PROD_Recipes.prodRecipeClass = class$(decode(prepare(""))))
            : PROD_Recipes.prodRecipeClass).getName();
   
    
    /******************************************************************
    * Function:    getPROD_Recipe
    * Description: 
    * Parameters:  
    * Return:      ArrayList
    *******************************************************************/
    public ArrayList getPROD_Recipe() {
        return recipes;
    }
    /******************************************************************
    * Function:    setPROD_Recipe
    * Description: 
    * Parameters:  ArrayList value
    * Return:      void
    *******************************************************************/
    public void setPROD_Recipe(ArrayList value) {
        this.recipes = value;
    }
    
    static Class class$(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Turns a checked lookup failure into an Error, which aborts initialization of
            // PROD_RECIPE.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    
    static Class prodRecipeClass;

    private static char[] prepare(String s)
    {
        char ac[] = s.toCharArray();
        // A one-char input has its first char XORed with 51 here and again with 51 in decode, so
        // that char ends unchanged.
        if (ac.length > 0) ac[0] ^= ac.length >= 2 ? 0 : 51;
        return ac;
    }

    private static String decode(char ac[])
    {
        for (int k = 0; k < ac.length; k++)
            ac[k] ^= new char[] { 51, 68, 115, 63, 51 }[k % 5];

        // Interning makes equal decoded strings share one instance.
        return (new String(ac)).intern();
    }
   
}
