/*
 * Adapts the reflective interpreter to the IBusinessObject contract. The constructor creates a
 * PythonScriptInterpreter and immediately runs the script file at the given path in it, so
 * whatever that script defines stays in that interpreter instance. Each later execute call builds
 * script text from its arguments and evaluates it in the same instance. It returns true when the
 * result's integer value is nonzero.
 */
package com.selsavia.pos.tests.phyton.python;

import com.selsavia.pos.tests.phyton.core.BusinessObjectException;
import com.selsavia.pos.tests.phyton.core.IBusinessObject;

//--------------------------------
public class PythonScript implements IBusinessObject
{
    
    private final boolean DEBUG = false;
    
    /** Wrapped interpreter. */
    private PythonScriptInterpreter interpreter;
    
    /** Name of the file with the script. */
    private String scriptPath;
    
    //--------------------------------
    private void logError( String pMessage, Exception pException )
    {
    }
    
    //--------------------------------
    private void log( String pMessage )
    {
    }
    
    /**
     * Message fragments and the fixed text that joinArgs places around the arguments. Each is
     * produced by toChars and decrypt at class initialisation.
     */
    private static final String[] strings = { decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")), decrypt(toChars("")),
    decrypt(toChars("")), decrypt(toChars(""))
    };
    
    //--------------------------------
    /**
     * Constructor: creates a wrapped interpreter and runs an initial script.
     * @param pFilePath path of the initial script
     * @throws BusinessObjectException
     */
    public PythonScript( String pFilePath ) throws BusinessObjectException
    {
        log( strings[2] );
        // The interpreter must exist before execfile runs. A failure in either step propagates as
        // BusinessObjectException, and no object is created.
        interpreter = new PythonScriptInterpreter();
        scriptPath = pFilePath;
        log( new StringBuffer().append( strings[1] ).append( scriptPath ).toString() );
        interpreter.execfile( scriptPath );
    }
    
    //--------------------------------
    /**
     * Evaluates a script built from the passed arguments.
     * @param pArguments script arguments
     * @see IBusinessObject#execute(java.lang.String[])
     * @throws BusinessObjectException 
     */
    public boolean execute( String[] pArguments ) throws BusinessObjectException
    {
        log( new StringBuffer().append( strings[0] ).append( scriptPath ).toString() );
        try
        {
            String script = joinArgs( pArguments );
            return interpreter.eval( script );
        }
        catch ( Exception e )
        {
            // The wrapper keeps the original's message and cause, not the exception itself. For
            // the reflective calls, that cause is what the interpreter object threw. A null
            // pArguments also lands here, as a NullPointerException from joinArgs.
            throw new BusinessObjectException( e.getMessage(), e.getCause() );
        }
    }
    
    //--------------------------------
    private String joinArgs( String[] pArguments )
    {
        // The text is strings[5], then each argument followed by strings[4], then strings[3]. For
        // example, {"a","b"} gives strings[5], a, strings[4], b, strings[4], strings[3], so a
        // separator also follows the last argument. An empty array gives strings[5] followed
        // directly by strings[3]. Arguments are inserted verbatim.
        String result = strings[5];
        for ( int i = 0; i < pArguments.length; i++ )
        {
            result = new StringBuffer().append( result ).append( "" ).append( pArguments[i] ).append( strings[4] ).toString();
        }
        return new StringBuffer().append( result ).append( strings[3] ).toString();
    }
    
    /**
     * A one-character input has its character XORed with a fixed value, and other lengths pass
     * through as copied.
     */
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
         if(c.length == 1)
              c[0] ^= 'T';
         return c;
    }
    
    /**
     * XORs each character with one of five values chosen by index mod 5, and interns the resulting
     * string.
     */
    private static String decrypt(char[] c) {
         int single = c.length;
         for(int i = 0; i < single; i++) {
              switch(i % 5) {
                   case 0 : {
                        c[i] ^= (char)29;
                        break;
                   }
                   case 1 : {
                        c[i] ^= (char)16;
                        break;
                   }
                   case 2 : {
                        c[i] ^= 't';
                        break;
                   }
                   case 3 : {
                        c[i] ^= '$';
                        break;
                   }
                   default : {
                        c[i] ^= 'T';
                   }
              }
         }
         return new String(c).intern();
    }
}
