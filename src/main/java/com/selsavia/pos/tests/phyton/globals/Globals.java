package com.selsavia.pos.tests.phyton.globals;

import com.selsavia.pos.tests.phyton.restrictedglobals.RestrictedGlobals;

/**
 * Global variables without restrictions.
 */
public class Globals
{
    
    public static boolean enabled = false;
    
    //--------------------------------
    /**
     * Returns a value of a private global variable.
     * @return private global
     */
    public static int getPrivateGlobal()
    {
        return RestrictedGlobals.getPrivateGlobal();
    }
}
