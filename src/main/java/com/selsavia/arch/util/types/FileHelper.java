package com.selsavia.arch.util.types;

import com.selsavia.arch.util.utf.UTF8Converter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FileHelper {

    static Class fileHelperClass;
	private static String[] strings = new String[]{
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode("")),
		decode(decode(""))
	};

    public static final boolean append(String s, String s1, boolean flag)
    {
        boolean flag1 = true;
        FileOutputStream fileoutputstream = null;
        try
        {
            File file = new File(s);
            fileoutputstream = new FileOutputStream(file, true);
            fileoutputstream.write(UTF8Converter.stringToUTF8(s1));
            if(flag)
                fileoutputstream.write(UTF8Converter.stringToUTF8(getCRLF()));
            fileoutputstream.flush();
        }
        catch(Throwable throwable)
        {
            flag1 = false;
            LOG.error(new StringBuffer().append(strings[3]).append(s).append(strings[2]).toString(), throwable);
        }
        finally
        {
        	if (fileoutputstream != null)
        	{
        		try {
					fileoutputstream.close();
				} catch (Exception e) {
					// close failures are ignored
				}		
        	}
        }
        return flag1;
    }

    public static final boolean append(String s, String s1)
    {
        return append(s, s1, true);
    }

    public static final void append(String s, Throwable throwable)
    {
        append(s, StringHelper.getStackTrace(throwable));
    }

    public static void writeUTF(String s, String s1)
        throws FileNotFoundException, IOException
    {
        writeBytes(UTF8Converter.stringToUTF8(s), new File(s1));
    }

    public static void write(String s, String s1)
        throws FileNotFoundException, IOException
    {
        OutputStreamWriter outputstreamwriter = null;
        try
        {
            outputstreamwriter = new OutputStreamWriter(new FileOutputStream(s1), strings[4]);
            outputstreamwriter.write(s);
            outputstreamwriter.flush();
        }
        finally
        {
            if(outputstreamwriter != null)
            {
                outputstreamwriter.close();
                outputstreamwriter = null;
            }
        }
    }

    public static String read(String s)
        throws IOException
    {
        return read(new File(s));
    }

    public static String read(File file)
        throws IOException
    {
        return UTF8Converter.utf8ToString(readBytes(file));
    }

    public static byte[] readBytes(File file)
        throws IOException
    {
        FileInputStream fileinputstream = new FileInputStream(file);
        byte abyte0[] = new byte[(int)file.length()];
        try
        {
            int i = 0;
            int j = 0;
            for(boolean flag = false; !flag && i < abyte0.length; flag = j == -1)
            {
                j = fileinputstream.read(abyte0, i, abyte0.length - i);
                i += j;
            }

        }
        finally
        {
            if(fileinputstream != null)
                fileinputstream.close();
        }
        return abyte0;
    }

    public static byte[] readBytes(File file, int i, long l)
        throws IOException
    {
        long l1 = file.length();
        RandomAccessFile randomaccessfile = new RandomAccessFile(file, "");
        if(l == -1L || (long)i + l > l1)
            l = l1 - (long)i;
        byte abyte0[] = new byte[(int)l];
        try
        {
            randomaccessfile.skipBytes(i);
            int j = 0;
            int i1 = 0;
            for(boolean flag = false; !flag && j < abyte0.length; flag = i1 == -1)
            {
                i1 = randomaccessfile.read(abyte0, j, abyte0.length - j);
                j += i1;
            }

        }
        finally
        {
            if(randomaccessfile != null)
                randomaccessfile.close();
        }
        return abyte0;
    }

    public static void writeBytes(byte abyte0[], File file, boolean flag)
        throws IOException
    {
        FileOutputStream fileoutputstream = null;
        try
        {
            if(!file.exists())
            {
                File parent = file.getParentFile();
                if(parent != null)
                    parent.mkdirs();
            }
            fileoutputstream = new FileOutputStream(file, flag);
            fileoutputstream.write(abyte0);
        }
        finally
        {
            if(fileoutputstream != null)
            {
                fileoutputstream.close();
                fileoutputstream = null;
            }
        }
    }

    public static void writeBytes(byte abyte0[], File file)
        throws IOException
    {
        writeBytes(abyte0, file, false);
    }

    public static void writeInput(InputStream inputstream, File file, int i)
        throws IOException
    {
        byte abyte0[] = new byte[i];
        FileOutputStream fileoutputstream = new FileOutputStream(file);
        for(boolean flag = false; !flag;)
        {
            int j = inputstream.read(abyte0);
            flag = j == -1;
            if(!flag)
                fileoutputstream.write(abyte0, 0, j);
        }

        fileoutputstream.close();
    }

    public static char[] readChars(File file)
        throws IOException
    {
        CharArrayWriter chararraywriter = new CharArrayWriter();
        java.io.FileReader filereader = null;
        Object obj = null;
        try
        {
            filereader = new java.io.FileReader(file);
            obj = new BufferedReader(filereader);
            char ac[] = new char[0x4000];
            for(boolean flag = false; !flag;)
            {
                int i = ((Reader) (obj)).read(ac);
                flag = i == -1;
                if(!flag && i > 0)
                    chararraywriter.write(ac, 0, i);
            }

        }
        finally
        {
            if(obj != null)
                ((Reader) (obj)).close();
            if(filereader != null)
                filereader.close();
        }
        return chararraywriter.toCharArray();
    }

    public static void clone(File file, File file1, int i)
        throws IOException
    {
        if(file.exists())
        {
            Object obj = null;
            Object obj1 = null;
            try
            {
                obj = new BufferedInputStream(new FileInputStream(file));
                obj1 = new BufferedOutputStream(new FileOutputStream(file1));
                byte abyte0[] = new byte[i];
                for(boolean flag = false; !flag;)
                {
                    int j = ((InputStream) (obj)).read(abyte0);
                    flag = j == -1;
                    if(!flag)
                        ((OutputStream) (obj1)).write(abyte0, 0, j);
                }

                ((OutputStream) (obj1)).flush();
            }
            finally
            {
                if(obj1 != null)
                    ((OutputStream) (obj1)).close();
                if(obj != null)
                    ((InputStream) (obj)).close();
            }
        } else
        {
            LOG.warn(new StringBuffer().append(strings[7]).append(file.getCanonicalFile()).append(strings[6]).append(file1.getCanonicalFile()).append(strings[5]).toString());
        }
    }

    public static void copyRegistries(File file, File file1, long l, int i)
        throws IOException
    {
        Object obj = null;
        Object obj1 = null;
        try
        {
            obj = new BufferedInputStream(new FileInputStream(file));
            obj1 = new BufferedOutputStream(new FileOutputStream(file1, true));
            byte abyte0[] = new byte[i];
            long l1 = 0L;
            for(boolean flag = false; !flag && l1 < l;)
            {
                int j = ((InputStream) (obj)).read(abyte0);
                flag = j == -1;
                if(!flag)
                {
                    if(j == i)
                    {
                        ((OutputStream) (obj1)).write(abyte0, 0, j);
                        l1++;
                    } else
                    {
                        throw new RuntimeException(new StringBuffer().append(strings[13]).append(file.getName()).append(strings[12]).append(l1).append(strings[11]).append(j).append(strings[9]).append(i).toString());
                    }
                }
            }

            ((OutputStream) (obj1)).flush();
            if(l1 != l)
                throw new RuntimeException(new StringBuffer().append(strings[8]).append(l).append(strings[14]).append(file.getName()).append(strings[6]).append(file1.getName()).append(strings[10]).toString());
        }
        finally
        {
            if(obj1 != null)
                ((OutputStream) (obj1)).close();
            if(obj != null)
                ((InputStream) (obj)).close();
        }
    }

    public static String getCRLF()
    {
        return LINE_SEPARATOR;
    }

    public static long getTotalOfLines(File file)
        throws IOException
    {
        long l = 0L;
        Object obj = null;
        try
        {
            obj = new BufferedReader(new java.io.FileReader(file));
            for(boolean flag = false; !flag;)
            {
                String s = ((BufferedReader) (obj)).readLine();
                flag = s == null;
                if(!flag)
                    l++;
            }

        }
        finally
        {
            if(obj != null)
            {
                ((BufferedReader) (obj)).close();
                obj = null;
            }
        }
        return l;
    }

    public static String[] readAsArray(String s)
        throws IOException
    {
        List list = readAsList(new File(s));
        String as[] = new String[list.size()];
        for(int i = 0; i < list.size(); i++)
            as[i] = (String)list.get(i);

        return as;
    }

    public static List readAsList(File file)
        throws IOException
    {
        LinkedList linkedlist = new LinkedList();
        readAsList(file, linkedlist);
        return linkedlist;
    }

    public static void readAsList(File file, Collection collection)
        throws IOException
    {
        BufferedReader bufferedreader = null;
        try
        {
            bufferedreader = new BufferedReader(new java.io.FileReader(file));
            String s = null;
            for(boolean flag = false; !flag;)
            {
                String s1 = bufferedreader.readLine();
                flag = s1 == null;
                if(!flag && s1.trim().length() != 0)
                    collection.add(s1);
            }

        }
        finally
        {
            if(bufferedreader != null)
            {
                bufferedreader.close();
                bufferedreader = null;
            }
        }
    }

    public static void saveAsList(Collection collection, File file)
        throws IOException
    {
        BufferedWriter bufferedwriter = null;
        try
        {
            bufferedwriter = new BufferedWriter(new FileWriter(file));
            String s;
            for(Iterator iterator = collection.iterator(); iterator.hasNext(); bufferedwriter.newLine())
            {
                Object obj = iterator.next();
                s = obj.toString();
                bufferedwriter.write(s);
            }

        }
        finally
        {
            if(bufferedwriter != null)
                bufferedwriter.close();
        }
    }

    public static File copy(String s, String s1)
        throws IOException
    {
        return copy(new File(s), new File(s1));
    }

    public static File copy(File file, File file1)
        throws IOException
    {
        byte buffer[] = null;
        InputStream in = null;
        OutputStream out = null;
        try
        {
            buffer = new byte[4096];
            in = new FileInputStream(file);
            out = new FileOutputStream(file1);
            for(int i = -1; (i = in.read(buffer)) != -1;)
            {
                out.write(buffer,0,i);
            }
            return file1;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(Exception exception) { }
            try
            {
                out.close();
            }
            catch(Exception exception1) { }
        }
    }

    public static boolean rename(String s, String s1)
    {
        Object obj = null;
        Object obj1 = null;
        try
        {
            File file = new File(s);
            if(!file.exists())
                return false;
            File file1 = new File(s1);
            if(file1.exists())
                return false;
            else
                return file.renameTo(file1);
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    public static boolean renamePath(String s, String s1)
    {
        Object obj = null;
        Object obj1 = null;
        try
        {
            File file = new File(s);
            if(!file.exists() || !file.isDirectory())
                return false;
            File file1 = new File(s1);
            if(file1.exists())
                return false;
            else
                return file.renameTo(file1);
        }
        catch(Exception exception)
        {
            return false;
        }
    }

    public static boolean deleteUnder(File file)
    {
        delete(file, false);
        return true;
    }

    public static boolean delete(File file)
    {
        return delete(file, true);
    }

    public static boolean deleteFile(String s)
    {
        int i = 0;
        Object obj = null;
        try
        {
            return delete(new File(s));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return false;
    }

    public static boolean exists(String s)
    {
        if(s == null)
            return false;
        else
            return (new File(s)).exists();
    }

    public static boolean deleteFile(File file)
    {
        return delete(file, true);
    }

    public static boolean deletePath(String s)
    {
        Object obj = null;
        File file = new File(s);
        if(file.exists() && file.isDirectory())
            return delete(file, true);
        return false;
    }

    private static boolean delete(File file, boolean flag)
    {
        if(!file.exists())
            return false;
        if(file.isDirectory())
        {
            File afile[] = file.listFiles();
            for(int i = afile.length - 1; i >= 0; i--)
                delete(afile[i], true);

        }
        if(flag)
            return file.delete();
        else
            return true;
    }

    public static boolean makeDirs(String s)
    {
        try
        {
            if(s == null || s.length() == 0)
                return false;
            File file = new File(s);
            boolean flag1 = file.exists();
            if(flag1)
                return true;
            else
                return file.mkdirs();
        }
        catch(Throwable throwable)
        {
            return false;
        }
    }

    public static String checkPath(Class class1, String s)
    {
        File file = new File(s);
        if(file.isAbsolute())
            return new StringBuffer().append(file.getAbsolutePath()).append(file.isDirectory() ? File.separator : "").toString();
        URL url = class1.getResource("");
        if(url == null)
            return new StringBuffer().append(file.getAbsolutePath()).append(file.isDirectory() ? File.separator : "").toString();
        file = new File(new StringBuffer().append(url.getPath()).append(s).toString());
        return new StringBuffer().append(file.getAbsolutePath()).append(file.isDirectory() ? File.separator : "").toString();
    }

    public static boolean isGzip(String s)
        throws IOException
    {
        return isGzip(new File(s));
    }

    public static boolean isGzip(File file)
        throws IOException
    {
        byte abyte0[] = {
            0, 0
        };
        byte abyte1[] = {
            31, -117
        };
        boolean flag = false;
        FileInputStream fileinputstream = new FileInputStream(file);
        fileinputstream.read(abyte0, 0, 2);
        byte byte0 = abyte0[0];
        byte byte1 = abyte0[1];
        fileinputstream.close();
        if(byte0 == abyte1[0] && byte1 == abyte1[1])
            flag = true;
        return flag;
    }

    public static byte[] getInputData(InputStream inputstream, int i)
        throws IOException
    {
        byte abyte0[] = new byte[i];
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream(i);
        int j;
        for(boolean flag = false; !flag;)
        {
            j = inputstream.read(abyte0);
            flag = j == -1;
            if(!flag)
                bytearrayoutputstream.write(abyte0, 0, j);
        }

        return bytearrayoutputstream.toByteArray();
    }

    public static boolean move(File file, File file1)
    {
        if(file.renameTo(file1))
            return true;
        try
        {
            copy(file, file1);
            file.delete();
        }
        catch(IOException ioexception)
        {
            return false;
        }
        return true;
    }

    public static void moveOrError(File file, File file1)
        throws IOException
    {
        if(file.renameTo(file1))
            return;
        copy(file, file1);
        file.delete();
        if(file.exists())
        {
            file1.delete();
            throw new IOException(new StringBuffer().append(strings[1]).append(file).append(strings[0]).toString());
        } else
        {
            return;
        }
    }

    private static final Log LOG = LogFactory.getLog(fileHelperClass == null ? (fileHelperClass = className(decode(decode("")))) : fileHelperClass);
    public static final String LINE_SEPARATOR = System.getProperty(decode(decode("")));

    static Class className(String s)
    {
        Class class1;
        try
        {
            class1 = Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
        return class1;
    }

    // First decoding step: single-character strings get an extra XOR.
    private static char[] decode(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x29;
        return ac;
    }

    // Second decoding step: XOR each character with a five-value rotating key.
    private static String decode(char ac[])
    {
        int i = ac.length;
        char ac1[] = ac;
        for(int j = 0; j < i; j++)
        {
            char ac2[] = ac1;
            int k = j;
            char c = ac2[k];
            byte byte0;
            switch(j % 5)
            {
            case 0: // '\0'
                byte0 = 126;
                break;

            case 1: // '\001'
                byte0 = 117;
                break;

            case 2: // '\002'
                byte0 = 98;
                break;

            case 3: // '\003'
                byte0 = 96;
                break;

            default:
                byte0 = 41;
                break;
            }
            ac2[k] = (char)(c ^ byte0);
        }

        return (new String(ac1)).intern();
    }
}
