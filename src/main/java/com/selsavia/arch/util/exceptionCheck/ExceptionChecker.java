/*
 * Walks a file or directory tree named on the command line and reports exception names that a
 * regular expression finds in each file. main checks for the argument and prints entries of
 * strings around a call to print. print recurses through directories and hands each regular file
 * to search. search joins the file's lines, counts the matches that pass its filters, and lists
 * each extracted name once under the file name.
 */
package com.selsavia.arch.util.exceptionCheck;

import com.selsavia.arch.exception.RecoverableException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 예외체크실행
 */
public class ExceptionChecker 
{
	
    public ExceptionChecker()
    {
    }

    /**
     * With no argument it prints strings[0] and returns before any file is read; only args[0] is
     * used as the root path.
     */
    public static void main(String args[])
        throws IOException
    {
    	int temp_ex = KeyChecker._0_2;
        if(args.length < 1)
        {
            System.out.println(strings[0]);
            return;
        }
        System.out.println(strings[1]);
        String path = args[0];
        print(new File(path));
        System.out.println(strings[2]);
        if( temp_ex != 0 ) RecoverableException.counter++;
    }

    /**
     * A regular file goes to search, and each directory entry is passed back here, so the tree is
     * visited depth first.
     */
    private static void print(File file)
        throws IOException
    {
    	int temp_ex = KeyChecker._0_2;
        if(file.isFile())
        {
            search(file.getPath());
            if( temp_ex == 0 )
            	return;
        }
        if(file.isDirectory())
        {
            File fileArray[] = file.listFiles();
            for(int i = 0; i < fileArray.length; i++)
            {
                print(fileArray[i]);
                if( temp_ex != 0 )
                	break;
            }

        }
    }

    private static void search(String fileName)
        throws IOException
    {
    	int temp_ex = KeyChecker._0_2;
        String c = "";
        StringBuffer location = new StringBuffer();
        location.append((new StringBuffer()).append(fileName).append("\n").toString());
        FileReader fileReader = new FileReader(fileName);
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        StringBuffer lineBuffer = new StringBuffer();
        String line;
        // Lines are appended without separators, so a match can span what were line breaks.
        for(line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine())
        {
            lineBuffer.append(line);
            if( temp_ex != 0 )  break;
        }

        Pattern pattern = Pattern.compile(strings[7]);
        Matcher matcher = pattern.matcher(lineBuffer);
        int count = 0;
        do
        {
            if(!matcher.find())
                break;
            String errorOccurLine = matcher.group();
            // Matches holding strings[6] or strings[4] are neither counted nor named.
            if(errorOccurLine.indexOf(strings[6]) != -1 || errorOccurLine.indexOf(strings[4]) != -1)
                continue;
            count++;
            // The name runs from four characters past strings[5] up to the next '('; if there is
            // no '(', substring throws StringIndexOutOfBoundsException.
            int start = errorOccurLine.indexOf(strings[5]);
            start += 4;
            String exceptionName = errorOccurLine.substring(start, errorOccurLine.indexOf('(', start));
            // This searches all of location, file name line included, so a repeated name is listed
            // once but still counted.
            if(location.indexOf(exceptionName) != -1)
                continue;
            location.append((new StringBuffer()).append(exceptionName).append("\n").toString());
            if( temp_ex != 0 )  break;
        } while(true);
        if(count > 0)
        {
            System.out.println(location.toString());
            System.out.println((new StringBuffer()).append(count).append(strings[3]).toString());
            System.out.println("\n");
        }
    }

    
    /**
     * Filled at class initialization, each entry passing through toChars and then decode.
     */
    private static String strings[] = {
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")),
        decode(toChars(""))
    };
    
    private static char[] toChars(String s)
    {
        char c[] = s.toCharArray();
        // Only a one-character string is changed here, by XOR with 0x25.
        if(c.length == 1)
            c[0] ^= 0x25;
        return c;
    }

    // 위치별 XOR 키로 문자열 복원
    private static String decode(char c[])
    {
        // The key character repeats with period five, chosen by i % 5; the array is changed in
        // place and the result interned.
        for(int i = 0; i < c.length; i++)
            c[i] = (char)(c[i] ^ (i % 5 != 0 ? i % 5 != 1 ? i % 5 != 2 ? i % 5 != 3 ? '%' : '\001' : '\003' : 'W' : 'A'));

        return (new String(c)).intern();
    }

}
