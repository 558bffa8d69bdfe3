/*
 * Defines classes from a fixed set of jar files and refuses any class whose package starts with a
 * listed prefix. The constructor opens every jar once, under a directory derived from a system
 * property. loadClass then checks a name-keyed cache, then the prohibited prefixes, then searches
 * the jars in order; it reads the matching entry's bytes and defines the class. Names found in no
 * jar are handed to SecureClassLoader's parent-delegating loadClass. Both loadClass overloads are
 * synchronized on the loader, which serialises use of the cache and the shared JarFile objects.
 */
package com.selsavia.pos.tests.phyton.core;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureClassLoader;
import java.util.Hashtable;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

//--------------------------------
public class JarClassLoader extends SecureClassLoader
{
    
    private final boolean DEBUG = false;
    
    /** List of jar files. */
    private String [] jarNames;
    
    /** Number of jar files. */
    private int jarCount;
    
    /** Jar files. */
    private JarFile [] jars;
    
    /** Loaded classes. */
    private Hashtable classCache = new Hashtable();
    
    /** Prohibited packages. */
    private String [] forbiddenPackages;
    
    /** Number of prohibited packages. */
    private int forbiddenCount;
    
    /** Path separator. */
    private static char separator = '/';
    
    //--------------------------------
    private void logError( String pMessage, Exception pException )
    {
    }
    
    //--------------------------------
    private void log( String pMessage )
    {
    }
    
    /**
     * Message fragments and the suffix appended to class entry names, used by position below. Each
     * element is produced by toChars and then decrypt at class initialisation.
     */
    private static final String[] strings = { decrypt(toChars("")), decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")), decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars("")), decrypt(toChars("")),
    decrypt(toChars("")), decrypt(toChars("")),
    decrypt(toChars("")),
    decrypt(toChars(""))
    };
    
    
    /** Jar file directory. */
    private static String jarDir = new StringBuffer().append( System.getProperty( decrypt(toChars("")) ) ).append( decrypt(toChars("")).replace( '.',  separator ) ).toString();
    
    
    //--------------------------------
    /**
     * Constructor.
     * @param pJarNames jar file names to be loaded
     * @param pForbiddenPackages packages that must not be loaded
     * @throws IOException if a jar file cannot be opened
     */
    public JarClassLoader( final String[] pJarNames, final String[] pForbiddenPackages ) throws IOException
    {
        // Both arrays are stored without copying. A null array fails with a NullPointerException
        // on its length.
        jarNames = pJarNames;
        jarCount = jarNames.length;
        jars = new JarFile[ jarCount ];
        forbiddenPackages = pForbiddenPackages;
        forbiddenCount = forbiddenPackages.length;
        // Every jar is opened here, so a missing or unreadable file makes the constructor throw
        // IOException. Each name is appended directly to jarDir, with no separator inserted
        // between them.
        for ( int i = 0; i < jarCount; i++)
        {
            jars[i] = new JarFile( new StringBuffer().append( jarDir ).append( jarNames[i] ).toString() );
        }
    }
    
    //--------------------------------
    /**
     * Loads a class.
     * @param pClassName class name
     * @return loaded class
     * @throws ClassNotFoundException
     */
    public final synchronized Class loadClass( final String pClassName ) throws ClassNotFoundException
    {
        // Unlike the ClassLoader default, which passes false, this overload always asks for
        // resolution.
        return loadClass( pClassName, true );
    }
    
    //--------------------------------
    /**
     * Loads a class.
     * @param pClassName class name
     * @param pResolve should the class be resolved
     * @return loaded class, or null if its package is prohibited
     * @throws ClassNotFoundException
     */
    public final synchronized Class loadClass( final String pClassName, final boolean pResolve ) throws ClassNotFoundException
    {
        log( new StringBuffer().append( strings[6] ).append( pClassName ).toString() );
        
        // Cache hits return before the prohibited-package check, so a name defined once is
        // returned on every later call.
        Class result = (Class) classCache.get( pClassName );
        if ( result != null )
        {
            log( strings[10] );
            return result;
        }
        
        // A name with no dot is in the default package and skips the prohibited check.
        int lastDot = pClassName.lastIndexOf( '.' );
        if ( lastDot != -1 )
        {
            String packageName = pClassName.substring( 0, lastDot );
            for ( int i = 0; i < forbiddenCount; i++ )
            {
                // This is a plain text prefix match, so a prefix a.b matches package a.b.c and
                // also package a.bc. A match returns null instead of throwing, so callers must
                // expect null.
                if ( packageName.startsWith( forbiddenPackages[i] ) )
                {
                    log( new StringBuffer().append( strings[12] ).append( packageName ).toString() );
                    return null;
                }
            }
        }
        
        JarFile jar = null;
        ZipEntry ze = null;
        // Dots become slashes to form the entry path, so x.y.Z becomes x/y/Z followed by the
        // suffix.
        String classFileName = new StringBuffer().append( pClassName.replace( '.', '/' ) ).append( strings[2] ).toString();
        // Jars are searched in constructor order and the first one holding the entry wins. The
        // break leaves jar pointing at that file.
        for ( int i = 0; i < jarCount; i++ )
        {
            jar = jars[i];
            ze   = jar.getEntry( classFileName );
            if ( ze != null )
            {
                break;
            }
        }
        // A name present in no jar goes through normal parent delegation, and that result is not
        // put in classCache.
        if ( ze == null )
        {
            log( strings[7] );
            return super.loadClass( pClassName, pResolve );
        }
        // The entry's recorded uncompressed size determines both the buffer length and the byte
        // count passed to defineClass.
        int size = (int) ze.getSize();
        int remaining = size;
        int offset = 0;
        int bytesRead = 0;
        InputStream is = null;
        try
        {
            is = jar.getInputStream( ze );
        }
        catch ( Exception e )
        {
            logError( strings[3], e );
        }
        byte[] byteCode = new byte[size+1];
        try
        {
            // The loop stops when read returns -1 or 0. Once remaining reaches 0, the next read
            // asks for zero bytes and returns 0. For example, size 1000 read as 600 and then 400
            // ends with offset 1000 and remaining 0.
            do
            {
                bytesRead = is.read( byteCode, offset, remaining );
                if ( bytesRead != -1 )
                {
                    offset    += bytesRead;
                    remaining -= bytesRead;
                }
            }
            while ( bytesRead > 0) ;
            log( new StringBuffer().append( strings[8] ).append( size ).append( strings[5] ).append( offset ).toString() );
            try
            {
                // Only the first size bytes of the buffer are handed to defineClass.
                result = defineClass( pClassName, byteCode, 0, size);
            }
            catch ( Exception e )
            {
                logError( strings[11], e );
                // A define failure returns null without caching, so a later call searches the jars
                // again.
                return null;
            }
            if ( result == null )
            {
                log( strings[9] );
                // ClassFormatError is an Error, not an Exception, so it escapes the surrounding
                // catch and reaches the caller.
                throw new ClassFormatError();
            }
        }
        catch ( Exception e )
        {
            // Read failures are only logged, and execution continues to the steps below with
            // result as it stands.
            logError( strings[0], e );
        }
        if ( pResolve )
        {
            resolveClass( result );
        }
        // Caching under the requested name makes repeat calls return the same Class instead of
        // calling defineClass again for that name.
        classCache.put( pClassName, result );
        log( new StringBuffer().append( strings[1] ).append( pClassName ).append( strings[4] ).toString() );
        return result;
        
    }
    
    /**
     * A one-character input has its character XORed with a fixed value, and other lengths pass
     * through as copied.
     */
    private static char[] toChars(String s) {
        char[] c = s.toCharArray();
         if(c.length == 1)
              c[0] ^= 'Q';
         return c;
    }
    
    /**
     * XORs each character with a value chosen by index mod 5, so index 7 uses the same value as
     * index 2, and interns the result.
     */
    private static String decrypt(char[] c) {
         int single = c.length;
         for(int i = 0; i < single; i++) {
              switch(i % 5) {
                   case 0 : {
                        c[i] ^= 'p';
                        break;
                   }
                   case 1 : {
                        c[i] ^= '\'';
                        break;
                   }
                   case 2 : {
                        c[i] ^= '$';
                        break;
                   }
                   case 3 : {
                        c[i] ^= '3';
                        break;
                   }
                   default : {
                        c[i] ^= 'Q';
                   }
              }
         }
         return new String(c).intern();
    }
}
