package com.selsavia.arch.util.utf;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Properties;

/**
 * <p>
 * Title:  UTF8Properties  
 * 
 * <p>
 * Description: Properties subclass with its own load method that reads the
 * stream through a character reader with a fixed charset, and its own
 * toString that writes the entries with their values escaped.
 */
public class UTF8Properties extends Properties {

	public static boolean flag = false;	
	private static final String KEY_VALUES_SEPARATORS = unscramble(prepare("")); 
	private static final String STRICT_KEY_VALUE_SEPARATORS = unscramble(prepare("")); 
	private static final String WHITE_SPACE_CHARS = unscramble(prepare("")); 
	private static String [] strings = new String [] {
        unscramble(prepare("")),
        unscramble(prepare("")),
        unscramble(prepare("")),
        unscramble(prepare("")),
        unscramble(prepare("")),
        unscramble(prepare("")),
        unscramble(prepare("")),
    };
	   public synchronized void
	    load(InputStream inStream)
	        throws IOException
	    {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(inStream, strings[2]));
	        String      line;

	        while ((line = reader.readLine()) != null)
	        {
	            // Note: input lines ending with \ indicate a
	            // continuation line.  Add one line to the next
	            // until we reach a line that doesn't end in a \.
	            //
	            if (line.length() > 0)
	            {
	                // Find start of key
	                int len = line.length();
	                int keyStart = 0;
	                for ( ; keyStart < len; keyStart++)
	                    if (WHITE_SPACE_CHARS.
	                        indexOf(line.charAt(keyStart)) == -1)
	                        break;

	                // Blank lines are ignored
	                if (keyStart == len)
	                    continue;

	                // Comment lines are ignored
	                char firstChar = line.charAt(keyStart);
	                if ((firstChar == '#') || (firstChar == '!'))
	                    continue;

	                // Continue lines as long as they have an odd number of end slashes
	                while (continueLine(line))
	                {
	                    String nextLine = reader.readLine();

	                    // A missing next line is treated as an empty one
	                    if (nextLine == null)
	                        nextLine = "";

	                    // Drop the trailing slash and the leading white space of the next line
	                    line = line.substring(0, len - 1);
	                    int nextStart = 0;
	                    for ( ; nextStart < nextLine.length(); nextStart++)
	                        if (WHITE_SPACE_CHARS.indexOf(nextLine.charAt(nextStart)) == -1)
	                            break;

	                    nextLine = nextLine.substring(nextStart, nextLine.length());

	                    line = new String(line + nextLine);

	                    len = line.length();
	                }  // while continuation line found

	                // Find separation between key and value
	                int separatorIndex = keyStart;
	                for ( ; separatorIndex < len; separatorIndex++)
	                {
	                    char currentChar = line.charAt(separatorIndex);
	                    if (currentChar == '\\')
	                        separatorIndex++;
	                    else if (KEY_VALUES_SEPARATORS.indexOf(currentChar) != -1)
	                        break;
	                }
	                // Skip over whitespace to find value
	                int valueIndex = separatorIndex;
	                for ( ; valueIndex < len; valueIndex++)
	                    if (WHITE_SPACE_CHARS.
	                        indexOf(line.charAt(valueIndex)) == -1)
	                        break;

	                // Skip over one non whitespace key value separators if any
	                if ((valueIndex < len) && (STRICT_KEY_VALUE_SEPARATORS.
	                      indexOf(line.charAt(valueIndex)) != -1))
	                    valueIndex++;

	                // Skip over white space after other separators if any
	                for ( ; valueIndex < len; valueIndex++)
	                    if (WHITE_SPACE_CHARS.
	                        indexOf(line.charAt(valueIndex)) == -1)
	                        break;
	                String key    = line.substring(keyStart, separatorIndex);
	                String value  = (separatorIndex < len)
	                    ? line.substring(valueIndex, len)
	                    : "";

	                // Convert then store key and value
	                key   = loadConvert(key);
	                value = loadConvert(value);
	                put(key, value);

	            }
	        }
	    }

	    /*
	     * Returns true if the given line is a line that must
	     * be appended to the next line
	     */
	    private boolean continueLine(String line)
	    {
	        int slashCount = 0;
	        int index = line.length() - 1;
	        while ((index >= 0) && (line.charAt(index--) == '\\'))
	            slashCount++;
	        return (slashCount % 2 == 1);
	    }

	    /*
	     * Converts encoded &#92;uxxxx to unicode chars
	     * and changes special saved chars to their original forms
	     */
	    private String loadConvert(String theString)
	    {
	        char aChar;
	        int len = theString.length();
	        StringBuffer outBuffer = new StringBuffer(len);

	        for (int x = 0; x < len; )
	        {
	            aChar = theString.charAt(x++);
	            if (aChar == '\\')
	            {
	                aChar = theString.charAt(x++);
	                if (aChar == 'u')
	                {
	                    // Read the xxxx
	                    int value=0;
	                    for (int i=0; i<4; i++)
	                    {
	                        aChar = theString.charAt(x++);
	                        switch (aChar)
	                        {
	                          case '0': case '1': case '2': case '3': case '4':
	                          case '5': case '6': case '7': case '8': case '9':
	                             value = (value << 4) + aChar - '0';
	                             break;
	                          case 'a': case 'b': case 'c':
	                          case 'd': case 'e': case 'f':
	                             value = (value << 4) + 10 + aChar - 'a';
	                             break;
	                          case 'A': case 'B': case 'C':
	                          case 'D': case 'E': case 'F':
	                             value = (value << 4) + 10 + aChar - 'A';
	                             break;
	                          default:
	                              throw new IllegalArgumentException(strings[1]);
	                        }
	                    }
	                    outBuffer.append((char)value);
	                }
	                else
	                {
	                    if (aChar == 't')
	                        aChar = '\t';
	                    else if (aChar == 'r')
	                        aChar = '\r';
	                    else if (aChar == 'n')
	                        aChar = '\n';
	                    else if (aChar == 'f')
	                        aChar = '\f';
	                    outBuffer.append(aChar);
	                }
	            }
	            else
	                outBuffer.append(aChar);
	        }
	        return outBuffer.toString();
	    }


	    /**
	     * Writes every key with its escaped value, one entry per line.
	     */
	    public synchronized String toString()
	    {
	    	boolean logoff = flag;
	    	
	        StringWriter writerStr = new StringWriter();
	        BufferedWriter bufferedWriter = new BufferedWriter(writerStr);
	        boolean hasData = false;

	        Enumeration theKeys = keys();
	        while (theKeys.hasMoreElements())
	        {
	            String key = theKeys.nextElement().toString();
	            String val = getProperty(key);

	            val = escape(val);

	            if (!hasData)
	            {
	                hasData = true;

	                // The first entry gets no leading line break
	                if( logoff )
	                {
	                    try
	                    {
	                        bufferedWriter.newLine();
	                    }
	                    catch (IOException e)
	                    {
	                        throw new Error(strings[0]);
	                    }
	                }
	            }
	            else
	            {
	                try
	                {
	                    bufferedWriter.newLine();
	                }
	                catch (IOException e)
	                {
	                    throw new Error(strings[0]);
	                }
	            }

	            try
	            {
	                bufferedWriter.write(key);
	                bufferedWriter.write("");
	                bufferedWriter.write(val);
	            }
	            catch (IOException e)
	            {
	                throw new Error(strings[0]);
	            }

	            if (logoff)
	            {
	                break;
	            }
	        }

	        try
	        {
	            bufferedWriter.close();
	        }
	        catch (IOException e)
	        {
	            throw new Error(strings[0]);
	        }

	        return writerStr.toString();
	    }

	    /**
	     * Ensures that the passed-in String has all of the necessary characters
	     * escaped for use in a file.
	     *
	     * @param input Input String
	     * @return String having all of the special characters escaped
	     */
	    private String escape(String input)
	    {
	    	boolean logoff = flag;
	    	
	        StringWriter buffer = new StringWriter();

	        for (int i = 0; i < input.length(); i++)
	        {
	            char charAt = input.charAt(i);

	            switch (charAt)
	            {
	                case '\t':
	                    buffer.write(strings[6]);
	                    if (!logoff)
	                    {
	                        break;
	                    }
	                case '\r':
	                    buffer.write(strings[4]);
	                    if (!logoff)
	                    {
	                        break;
	                    }
	                case '\n':
	                    buffer.write(strings[3]);
	                    if (!logoff)
	                    {
	                        break;
	                    }
	                case '\f':
	                    buffer.write(strings[5]);
	                    if (!logoff)
	                    {
	                        break;
	                    }
	                case ' ':
	                    if (i == 0)
	                    {
	                        buffer.write("");
	                    }
	                default:
	                    buffer.write(charAt);
	            }

	            if (logoff)
	            {
	                break;
	            }
	        }

	        return buffer.toString();
	    }

	   // first step of decoding the string constants
	   private static char[] prepare(String str)
	   {
	      char[] chars = str.toCharArray();
	      if (chars.length == 1) chars[0] ^= 11;
	      return chars;
	   }

	   // second step of decoding the string constants
	   private static String unscramble(char[] chars)
	   {
	      int keyCodes[] = new int[5];
	      keyCodes[0] = 45;
	      keyCodes[1] = 56;
	      keyCodes[2] = 112;
	      keyCodes[3] = 13;
	      keyCodes[4] = 11;

	      int nPos = 0;
	      for (int nLength = chars.length; nLength > nPos; nPos++)
	      {
	        chars[nPos] = ((char)(chars[nPos] ^ keyCodes[(nPos % 5)]));
	      }

	      return new String(chars).intern();
	   }
	   
}
