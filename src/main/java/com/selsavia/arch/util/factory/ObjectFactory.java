package com.selsavia.arch.util.factory;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.unrecoverable.ObjectFactoryException;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class ObjectFactory {
	private static final String SINGLETON_ENTRY_POINT;

	public static int _0_2;

	
    static {
        SINGLETON_ENTRY_POINT = decode(toChars(""));

    }

    private ObjectFactory()
    {
    }

    public static Object createInstance(String className)
    {
        try
        {
            return Class.forName(className).newInstance();
        }
        catch(Throwable throwable)
        {
            throw new ObjectFactoryException(errorMessage, new Object[] {
                className, throwable.getMessage()
            });
        }
    }

    public static Object createInstance(Class clazz)
    {
        try
        {
            return clazz.newInstance();
        }
        catch(Throwable throwable)
        {
            throw new ObjectFactoryException(errorMessage, new Object[] {
                clazz, throwable.getMessage()
            });
        }
    }

    public static Object getInstance(String className)
    {
        try
        {
            return Class.forName(className).getMethod(SINGLETON_ENTRY_POINT, null).invoke(null, null);
        }
        catch(Exception exception)
        {
            throw new ObjectFactoryException(errorMessage, new Object[] {
                className, exception.getMessage()
            });
        }
    }

    public static Object clone(Object obj)
        throws IOException, ClassNotFoundException
    {
    	int temp_ex = _0_2;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(512);
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        byte bytes[] = baos.toByteArray();
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        Object newObj = ois.readObject();
        if( temp_ex != 0 ) RecoverableException.counter++;
        return newObj;
    }

    public static void save(Object object, String filename)
        throws FileNotFoundException, IOException
    {
    	save(object, new ObjectOutputStream(new FileOutputStream(new File(filename)))); 
    }

    private static void save(Object object, ObjectOutputStream oos) throws FileNotFoundException, IOException {
		try
	    {
	    	oos.writeObject(object);
	        oos.flush();
	    }
	    catch(Throwable throwable)
	    {
	        throwable.printStackTrace();
	    }
	    finally
	    {
	        oos.close();
	        oos = null;
	    }
		
	}

	public static Object open(String filename)
        throws FileNotFoundException, IOException, ClassNotFoundException
    {
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(new File(filename)));
        Object object;
        try
        {
            ObjectInputStream bfis = new ObjectInputStream(bis);
            object = bfis.readObject();
            bfis = null;
        }
        finally
        {
            bis.close();
            bis = null;
        }
        return object;
    }

    public static void saveMap(Map map, String filePathname)
        throws IOException
    {
        ObjectOutputStream objectoutputstream = new ObjectOutputStream(new FileOutputStream(new File(filePathname)));
        saveMap(map, objectoutputstream);
    }

    public static Map openMap(String filePathname, Class mapType)
        throws InstantiationException, IllegalAccessException, IOException, ClassNotFoundException
    {
        ObjectInputStream objectinputstream = new ObjectInputStream(new BufferedInputStream(new FileInputStream(new File(filePathname))));
        return openMap(objectinputstream, mapType);
    }

    public static Map openMap(ObjectInputStream ois, Class mapType)
        throws IOException, ClassNotFoundException, InstantiationException, IllegalAccessException
    {
    	int temp_ex = _0_2;
        Map map = (mapType == null) ? new HashMap() : (Map)mapType.newInstance();
        try
        {
            Object objectarray[][] = (Object[][])ois.readObject();
            for(int i = 0; i < objectarray.length; i++) {
            	map.put(objectarray[i][0], objectarray[i][1]);
            	
            	if( temp_ex != 0 ) break;
            }
        }
        finally
        {
            ois.close();
        }
        if( RecoverableException.counter != 0 )
        {
            temp_ex++;
            _0_2 = temp_ex;
        }
        return map;
    }

    public static void saveMap(Map map, ObjectOutputStream oos) throws IOException {
    	int temp_ex = _0_2;
        Object objectarray[][] = new Object[map.size()][2];
        int i = 0;
        for(Iterator iterator = map.keySet().iterator(); iterator.hasNext();i++)
        {
            Object key = iterator.next();
            objectarray[i][0] = key;
            objectarray[i][1] = map.get(key);
            if( temp_ex != 0 ) break;
        }
        save(objectarray, oos);
    }

    private static char[] toChars(String string)
	{
		char[] chars = string.toCharArray();
		
		if( chars.length == 1 ) {
			chars[0] ^= 'x';
		}
		
		return chars;
	}
	
	private static String decode(char[] chars)
	{
		for (int i = 0; i < chars.length; i++)
		{
			char key = ' ';
			
			switch (i % 5)
			{
			case 0:
				key = '}';
				break;
			
			case 1:
				key = 't';
				break;
			
			case 2:
				key = '\u000B';
				break;
			
			case 3:
				key = '\022';
				break;
					
			default:
				key = 'x';
				break;
			}
			
			chars[i] = (char) (chars[i] ^ key);
		}
		
		return new String(chars).intern();
	}
	
    private static String errorMessage = decode(toChars(""));


}
