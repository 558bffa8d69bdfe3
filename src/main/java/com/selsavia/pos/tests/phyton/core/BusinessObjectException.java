/*
 * Checked exception carrying a message and a cause, thrown by the script-interpreter and
 * business-object code when a step fails.
 */
package com.selsavia.pos.tests.phyton.core;

//--------------------------------
public class BusinessObjectException extends Exception
{
    public static boolean flag = false;
    
    public BusinessObjectException(String pMessage, Throwable pCause)
    {
        super(pMessage, pCause);
    }
    
}
