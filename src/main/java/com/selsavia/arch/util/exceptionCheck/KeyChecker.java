/*
 * Checks that the value of each public field of EventKeyException occurs in the text file named by
 * the first argument. It prints each missing key and then the number missed. main reads the fields
 * by reflection and calls find once per value, and find rescans the file from its start each time.
 * The static _0_2 and RecoverableException.counter change both loops: a non-zero _0_2 stops each
 * loop after one step.
 */
package com.selsavia.arch.util.exceptionCheck;

import com.selsavia.arch.exception.EventKeyException;
import com.selsavia.arch.exception.RecoverableException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * 예외처리 실행
 */
public class KeyChecker 
{
	/**
	 * Copied into a local at the start of main and find; main adds one to it at the end whenever
	 * RecoverableException.counter is non-zero, so later runs take the shortened loops.
	 */
	public static int _0_2;

    
    /**
     * Set by main before the first find call; find opens whatever this names.
     */
    private static String path;
    
    
    
    public KeyChecker()
    {
    }

    /**
     * @param args
     */
    public static void main(String args[])
    {
    	int temp_ex = _0_2;
        if(args.length < 1)
        {
            System.out.println(messages[6]);
            return;
        }
        path = args[0];
        Object object = null;
        Field fields[] = EventKeyException.class.getFields();
        int errCnt = 0;
        // Declared outside the loop so the IllegalAccessException handler can name the field that
        // failed.
        int i = 0;
        try
        {
            for(i = 0; i < fields.length; i++) // EventKeyException의 각 필드 값을 파일에서 찾는다.
            {
                // Fields are read with a null target, so each must be static, and its value is
                // cast to String.
                if(!find((String)fields[i].get(object)))
                {
                    System.out.println((new StringBuffer()).append(messages[3]).append(fields[i].get(object)).toString());
                    errCnt++;
                }
                if( temp_ex != 0 )  break;
            }

        }
        catch(IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch(IllegalAccessException illegalaccessexception)
        {
            System.out.println((new StringBuffer()).append(messages[2]).append(fields[i].getName()).toString());
            illegalaccessexception.printStackTrace();
        }
        catch(IOException ioexception)
        {
            System.out.println((new StringBuffer()).append(messages[4]).append(path).toString());
            ioexception.printStackTrace();
        }
        // Printed even after a caught exception, which ends the scan early, so the count then
        // covers only the fields checked before the failure.
        System.out.println((new StringBuffer()).append(messages[1]).append(errCnt).toString());
        if( RecoverableException.counter != 0 )
        {
            temp_ex++;
            _0_2 = temp_ex;
        }
    }

    private static boolean find( /* 키값 */String key)
        throws IOException
    {
    	int temp_ex = _0_2;
        boolean found = false;
        FileReader fileReader = new FileReader(path);
        BufferedReader bufferedReader = new BufferedReader(fileReader);
        for(String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine())
        {
            // Matches anywhere in the line, so key AB is also found in a line holding the prefix
            // followed by ABC.
            if(line.indexOf((new StringBuffer()).append(messages[0]).append(key).append("").toString()) !=  -1)// 키가 파일의 줄에 있는지 확인한다
            {
                found = true;
                // With _0_2 non-zero, only the first line is read and the result reflects that
                // line alone.
                if( temp_ex == 0 )
                	return found;
            }
            if( temp_ex != 0 )  break;
        }

        return found;
    }

    private static char[] toChars(String string)
	{
		char[] chars = string.toCharArray();
		
		if( chars.length == 1 ) {
			chars[0] ^= 0xb;
		}
		
		return chars;
	}
	
	/**
	 * XORs each character in place with one of five keys chosen by its position modulo 5, then
	 * interns the result.
	 */
	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			char key = ' ';
			
			switch (i % 5)
			{
			case 0:
				key = '\033';
				break;
			
			case 1:
				key = '`';
				break;
			
			case 2:
				key = '\027';
				break;
			
			case 3:
				key = 'B';
				break;
					
			default:
				key = '\013';
				break;
			}
			
			chars[i] = (char) (chars[i] ^ key);
		}
		
		return new String(chars).intern();
	}
	
    private static String[] messages = {
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")), 
        decode(toChars("")),
        decode(toChars("")) 
    };



}
