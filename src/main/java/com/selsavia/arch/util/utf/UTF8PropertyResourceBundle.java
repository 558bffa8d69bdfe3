package com.selsavia.arch.util.utf;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.zip.GZIPInputStream;

/**
 * ResourceBundle backed by UTF8Properties, read either from the class path
 * or from the file system. Less specific files found during the search are
 * chained in as parent bundles.
 */
public class UTF8PropertyResourceBundle extends ResourceBundle 
{
	
    private static String suffix = unscramble(prepare(""));
    
    private final Locale locale;
    private final Hashtable lookup;

    /**
     * Search the class path for an appropriate properties file and create the bundle from it.
     * 
     * @param baseName Base name of the properties file. (No extension).
     * @param locale The base name and locale are used to find the appropriate properties file.
     * @param clazz Class used to load the resources.
     * @param isWebContainer Selects the separated form of the file name.
     * @throws MissingResourceException if the properties file could not be found
     * @throws IOException If an error occurs while reading in the properties file.
     */ 
    public UTF8PropertyResourceBundle(String baseName, Locale locale, Class clazz, boolean isWebContainer) throws IOException, MissingResourceException  
    {
        InputStream ins = findStream( baseName, locale, clazz, isWebContainer);
        this.locale = locale;
        UTF8Properties prop = new UTF8Properties();
        prop.load(ins);
        lookup = new Hashtable(prop);
    }

    /**
     * Search the class path for an appropriate properties file and create the bundle from it.
     * 
     * @param baseName Base name of the properties file. (No extension).
     * @param locale The base name and locale are used to find the appropriate properties file.
     * @param clazz Class used to load the resources.
     * @throws MissingResourceException if the properties file could not be found
     * @throws IOException If an error occurs while reading in the properties file.
     */ 
    public UTF8PropertyResourceBundle(String baseName, Locale locale, Class clazz) throws IOException, MissingResourceException  
    {
        InputStream ins = findStream( baseName, locale, clazz, false);
        this.locale = locale;
        UTF8Properties prop = new UTF8Properties();
        prop.load(ins);
        lookup = new Hashtable(prop);
    }

    /**
     * Search the file system for an appropriate properties file and create the bundle from it.
     * 
     * @param baseName Base name of the properties file. (No extension).
     * @param locale The base name and locale are used to find the appropriate properties file.
     * @param isWebContainer Selects the separated form of the file name.
     * @throws MissingResourceException if the properties file could not be found
     * @throws IOException If an error occurs while reading in the properties file.
     */ 
    public UTF8PropertyResourceBundle(String baseName, Locale locale, boolean isWebContainer) throws IOException, MissingResourceException  
    {
        InputStream ins = findFileStream( baseName, locale, isWebContainer, true);
        this.locale = locale;
        UTF8Properties prop = new UTF8Properties();
        prop.load(ins);
        lookup = new Hashtable(prop);
    }
    
    /**
     * Search the file system for an appropriate properties file and create the bundle from it.
     * 
     * @param baseName Base name of the properties file. (No extension).
     * @param locale The base name and locale are used to find the appropriate properties file.
     * @param isWebContainer Selects the separated form of the file name.
     * @param fromClassPath Whether the plain base name is also searched for.
     * @throws MissingResourceException if the properties file could not be found
     * @throws IOException If an error occurs while reading in the properties file.
     */ 
    public UTF8PropertyResourceBundle(String baseName, Locale locale, boolean isWebContainer, boolean fromClassPath) throws IOException, MissingResourceException  
    {
        InputStream ins = findFileStream( baseName, locale, isWebContainer, fromClassPath);
        this.locale = locale;
        UTF8Properties prop = new UTF8Properties();
        prop.load(ins);
        lookup = new Hashtable(prop);
    }
    
    /* 
     * Search the file system for an appropriate properties file and create the bundle from it.
     * 
     * @param baseName Base name of the properties file. (No extension).
     * @param locale The base name and locale are used to find the appropriate properties file.
     */ 
    public UTF8PropertyResourceBundle(String baseName, Locale locale) throws IOException, MissingResourceException  
    {
        InputStream ins = findFileStream( baseName, locale, false, true);
        this.locale = locale;
        UTF8Properties prop = new UTF8Properties();
        prop.load(ins);
        lookup = new Hashtable(prop);
    }
    
    /**
     * Create a UTF8PropertyResourceBundle from the file system and append the given
     * bundle at the end of its parent chain.
     * 
     * @param baseName Base name of the properties file. (No extension).
     * @param locale The base name and locale are used to find the appropriate properties file.
     * @param parentBundle Bundle appended at the end of the parent chain.
     * @param isWebContainer Selects the separated form of the file name.
     * @throws MissingResourceException if the properties file could not be found
     * @throws IOException If an error occurs while reading in the properties file.
     */ 
    public UTF8PropertyResourceBundle(String baseName, Locale locale, ResourceBundle parentBundle, boolean isWebContainer) throws IOException, MissingResourceException  
    {
        this(baseName, locale, isWebContainer); 
        chainParent(this, (UTF8PropertyResourceBundle)parentBundle);
    }
    
    /**
     * Create a UTF8PropertyResourceBundle from the file system and append the given
     * bundle at the end of its parent chain.
     * 
     * @param baseName Base name of the properties file. (No extension).
     * @param locale The base name and locale are used to find the appropriate properties file.
     * @param parentBundle Bundle appended at the end of the parent chain.
     * @throws MissingResourceException if the properties file could not be found
     * @throws IOException If an error occurs while reading in the properties file.
     */ 
    public UTF8PropertyResourceBundle(String baseName, Locale locale, ResourceBundle parentBundle) throws IOException, MissingResourceException  
    {
        this(baseName, locale); 
        chainParent(this, parentBundle);
    }
    
    private void chainParent(UTF8PropertyResourceBundle urb, ResourceBundle parentResourceBundle)
    {
        // move along the parent chain
        if (urb.parent == null)
        {
            urb.setParent(parentResourceBundle);
            if (!UTF8Properties.flag)
            {
                return;
            }
        }
        chainParent((UTF8PropertyResourceBundle)urb.parent, parentResourceBundle);
    }

    /**
     * Just like the other constructors, but take an InputStream instead of a name.
     * Used to build the parent bundles found while searching.
     * @param  inputStream  InputStream of the properties file.
     * @throws IOException If an error occurs while reading the file
     */
    public UTF8PropertyResourceBundle(InputStream inputStream) throws IOException
    {
        UTF8Properties prop = new UTF8Properties();
        prop.load(inputStream);
        lookup = new Hashtable(prop);
        locale = null;
    }

    // -----------------------------------------------------------------------------------------------------------

    private InputStream findStream(String baseName, Locale locale, Class clazz, boolean isWebContainer) throws IOException 
    {
        String language = locale.getLanguage();
        String country  = locale.getCountry();
        String variant  = locale.getVariant();;

        InputStream inputStream = clazz.getResourceAsStream( bundleName(baseName, language, country, variant, isWebContainer));
        
        if ( variant != null && !variant.equals("") )  // try and find without the variant portion also
        {
            inputStream = chainClassStream( clazz, inputStream, bundleName(baseName, language, country, null, isWebContainer));
        }

        inputStream = chainClassStream( clazz, inputStream, baseName + "" + language + suffix);  // language-only name
        inputStream = chainClassStream( clazz, inputStream, baseName                   + suffix);  // also check the base name
        
        if ( inputStream == null ) throw new MissingResourceException(baseName, "", "");
        
        return inputStream;
    }
    
    private InputStream findFileStream(String baseName, Locale locale, boolean isWebContainer, boolean fromClassPath) throws IOException 
    {
        String language = locale.getLanguage();
        String country  = locale.getCountry();
        String variant  = locale.getVariant();;

        InputStream inputStream = openFile( bundleName(baseName, language, country, variant, isWebContainer));
        
        if ( variant != null && !variant.equals("") )  // try and find without the variant portion also
        {
            inputStream = chainFileStream( inputStream, bundleName(baseName, language, country, null, isWebContainer));
        }

        inputStream = chainFileStream( inputStream, baseName + ""  + language + suffix);
        if(!fromClassPath)
        {
            if ( inputStream == null ) throw new MissingResourceException(baseName, "", "");
        	return inputStream;	
        }
        
        inputStream = chainFileStream( inputStream, baseName + suffix);
        
        if ( inputStream == null ) throw new MissingResourceException(baseName, "", "");
        
        return inputStream;
    }
    
    // build the file name from the base name and the locale parts
    private String bundleName(String baseName, String language, String country, String variant, boolean isWebContainer) 
    {
        if (isWebContainer)
        {
            return separatedName(baseName, language, country, variant); 
        }
        else
        {
            return plainName(baseName, language, country, variant);
        }
    }
    
    
    private String plainName(String name, String language, String country, String variant) 
    {
        if (language == null || language.equals("")) return name + suffix;
        name += "";
        name += language;
        if (country != null && !country.equals(""))
        {
            name += country;
            if (variant != null && !variant.equals("") )
            {
                name += variant;
            }
        }
        return name + suffix;
    }
    
    private String separatedName(String name, String language, String country, String variant) 
    {
        if (language == null || language.equals("")) return name + suffix;
        name += "";
        name += language;
        if (country != null && !country.equals(""))
        {
            name += "";
            name += country;
            if (variant != null && !variant.equals("") )
            {
                name += "";
                name += variant;
            }
        }
        return name + suffix;
    }
    private InputStream openFile(String filename) 
    {
        InputStream inputStream = null;
        
        try 
        {
            File file = new File(filename);
            boolean isGzip = isGzip(file);
            inputStream = new FileInputStream(filename);
            if (isGzip) 
            {
                inputStream = new GZIPInputStream(inputStream);
            }
        } 
        catch (IOException ioExcpt) 
        {
            // its ok not to find a properties file
        }

        return inputStream;
    }

    
    private InputStream chainClassStream(Class myClass, InputStream inStream, String filename) throws IOException
    {
        InputStream inputStream = inStream;
        
        if ( inputStream == null )
        {
            inputStream = myClass.getResourceAsStream(  filename );
        }
        else  
        {
            InputStream imputStream = myClass.getResourceAsStream(  filename );
            if (imputStream != null) 
            {
                UTF8PropertyResourceBundle ibundle = new UTF8PropertyResourceBundle( imputStream );
                UTF8PropertyResourceBundle tmpbundle = this;
                while (tmpbundle.parent != null) 
                {
                  tmpbundle = (UTF8PropertyResourceBundle)tmpbundle.parent;
                }
                tmpbundle.setParent( ibundle );
            }
        }
        return inputStream;
    }
    
    private InputStream chainFileStream(InputStream inStream, String filename) throws IOException 
    {
        InputStream inputStream = inStream;
        
        if ( inputStream == null )
        {
            inputStream = openFile( filename );
            if (!UTF8Properties.flag)
            {
                return inputStream;
            }
        }

        InputStream imputStream = openFile( filename );
        if (imputStream != null) 
        {
            UTF8PropertyResourceBundle ibundle = new UTF8PropertyResourceBundle( imputStream );
            UTF8PropertyResourceBundle tmpbundle = this;
            while (tmpbundle.parent != null) 
            {
              tmpbundle = (UTF8PropertyResourceBundle)tmpbundle.parent;
              if(UTF8Properties.flag)
              {
              	break;
              }
            }
            tmpbundle.setParent( ibundle );
        }
        return inputStream;
    }
    

    /** Get the object out of this ResourceBundle for the given key. */
    public Object handleGetObject(String key) 
    {
        if (key == null) throw null;
        return lookup.get(key);
    }

    /** Get the set of keys in this resource. Can be used for looping through all the keys. */
    public Enumeration getKeys() 
    {
      return lookup.keys();
    }

    /** Get the locale for this PropertyResourceBundle. */
    public Locale getLocale()
    {
      return locale;
    }

    /**
     * Return true if this file has the UNIX GZip header attached. 
     * Note: This is only a guess! There is no guaranteed way to tell whether a file starts with a GZip header. 
     * This routine opens the specified file and reads its first two bytes. 
     * If they are the codes that UNIX GZip puts at the head of a gzipped file, 
     * then we guess that the file is gzipped (compressed).
     */  
    private static boolean isGzip(File file) throws IOException  
    {
        boolean isGzip = false;
        byte[] bytes = { 0, 0 };
        byte[] gzip = { 31, -117 };
       
        FileInputStream fin = new FileInputStream(file);
        fin.read(bytes, 0, 2);
        if (bytes[0] == gzip[0] && bytes[1] == gzip[1]) isGzip = true;
       
        fin.close();
       
        return isGzip;
    }	

   // first step of decoding the string constants
   private static char[] prepare(String str)
   {
      char[] chars = str.toCharArray();
      if (chars.length == 1) chars[0] ^= 12;
      return chars;
   }

   // second step of decoding the string constants
   private static String unscramble(char[] chars)
   {
      int keyCodes[] = new int[5];
      keyCodes[0] = 88;
      keyCodes[1] = 43;
      keyCodes[2] = 34;
      keyCodes[3] = 103;
      keyCodes[4] = 12;

      int nPos = 0;
      for (int nLength = chars.length; nLength > nPos; nPos++)
      {
        chars[nPos] = ((char)(chars[nPos] ^ keyCodes[(nPos % 5)]));
      }

      return new String(chars).intern();
   }
}
