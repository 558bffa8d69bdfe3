/*
 * Drives an interpreter object whose class lives in the jars named by Jars and is reached only
 * through reflection. The constructor builds a JarClassLoader from those jars and the
 * ForbiddenPackages prefixes, then loads the entry class by name. It creates an instance through
 * the public no-argument constructor and looks up two public one-String methods. execfile and eval
 * invoke those methods on that single instance, so state left by one call is visible to the next.
 * Classes the entry class references are loaded through the same loader, under its
 * prohibited-package rule.
 */
package com.selsavia.pos.tests.phyton.python;

import com.selsavia.pos.tests.phyton.core.BusinessObjectException;
import com.selsavia.pos.tests.phyton.core.ForbiddenPackages;
import com.selsavia.pos.tests.phyton.core.JarClassLoader;
import com.selsavia.pos.tests.phyton.jars.Jars;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

//--------------------------------
public class PythonScriptInterpreter
{
    
    /** Jar files classes loader. */
    private JarClassLoader loader = null;
    
    /** A class representing python interpreter inside the JAR. */
    private Class entryClass = null;
    
    /** Constructor of the interpreter. */
    private Constructor constructor = null;
    
    /** Interpreter. */
    private Object instance = null;
    
    /** Python 'execfile' method. */
    private Method execfileMethod = null;
    
    /** Python 'eval' method. */
    private Method evalMethod = null;
    
    public static boolean flag = false;
    
    /**
     * Names looked up reflectively: strings[2] is the entry class, strings[1] and strings[0] are
     * the file-running and evaluating methods, and strings[3] is the no-argument method called on
     * eval's result.
     */
    private static final String[] strings = { decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars("")), decrypt(toChars(""))
    };
    
    //--------------------------------
    /**
     * Default constructor.
     * @throws BusinessObjectException 
     */
    public PythonScriptInterpreter() throws BusinessObjectException
    {
        try
        {
            loader = new JarClassLoader( Jars.jarFiles, ForbiddenPackages.packages );
            // If the entry class's package is prohibited, loadClass returns null, and the next
            // line's NullPointerException is wrapped below.
            entryClass = loader.loadClass( strings[2] );
            constructor = entryClass.getConstructor();
            instance = constructor.newInstance();
            // "".getClass() is String.class, so only a method declaring exactly one String
            // parameter matches.
            execfileMethod = entryClass.getMethod( strings[1], "".getClass() );
            evalMethod = entryClass.getMethod( strings[0], "".getClass() );
        }
        catch ( Exception e )
        {
            // Exceptions from opening jars, loading the class or reflective lookup become
            // BusinessObjectException with the original's message and cause.
            throw new BusinessObjectException( e.getMessage(), e.getCause() );
        }
    }
    
    //--------------------------------
    /**
     * Runs a script from a file.
     * @param pFileName file name
     * @throws BusinessObjectException
     */
    public void execfile( String pFileName ) throws BusinessObjectException
    {
        try
        {
            // invoke takes the String[] as its argument array, so pFileName is passed as the
            // single parameter.
            execfileMethod.invoke( instance, new String[]{ pFileName } );
        }
        catch ( Exception e )
        {
            throw new BusinessObjectException( e.getMessage(), e.getCause() );
        }
    }
    
    //--------------------------------
    /**
     * "Evaluates" the passed script (i.e. run it).
     * @param pScript the text of the script
     * @return whether the integer result of the script is not 0
     * @throws BusinessObjectException
     */
    public boolean eval( String pScript ) throws BusinessObjectException
    {
        try
        {
            // The argument is passed the same way as in execfile, and result is whatever object
            // the invoked method returns.
            Object result = evalMethod.invoke( instance, new String[]{ pScript } );
            Class resultClass = result.getClass();
            // A null parameter-type array means no parameters, so this finds a public no-argument
            // method on the result's runtime class. Its return value is cast to Integer: 0 gives
            // false, while 5 or -1 give true. A null result, a missing method or a non-Integer
            // return surfaces as BusinessObjectException.
            Method toIntMethod = resultClass.getMethod( strings[3], null );
            return ((Integer)toIntMethod.invoke( result, null )).intValue() != 0;
        }
        catch ( Exception e )
        {
            throw new BusinessObjectException( e.getMessage(), e.getCause() );
        }
    }
    
    /**
     * A one-character input has its character XORed with a fixed value, and other lengths pass
     * through as copied.
     */
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
         if(c.length == 1)
              c[0] ^= 'a';
         return c;
    }
    
    /**
     * XORs each character with a value picked by index mod 5, so indexes 1 and 6 share one, and
     * interns the result.
     */
    private static String decrypt(char[] c) {
         int single = c.length;
         for(int i = 0; i < single; i++) {
              switch(i % 5) {
                   case 0 : {
                        c[i] ^= (char)26;
                        break;
                   }
                   case 1 : {
                        c[i] ^= (char)53;
                        break;
                   }
                   case 2 : {
                        c[i] ^= (char)27;
                        break;
                   }
                   case 3 : {
                        c[i] ^= (char)50;
                        break;
                   }
                   default : {
                        c[i] ^= (char)97;
                   }
              }
         }
         return new String(c).intern();
    }
}
