/*
 * Static helpers read, write, copy, move, rename and delete files on the local file system, and
 * test whether a file starts with the gzip signature. Text passes through UTF8Converter in append,
 * writeUTF and read, through the charset named by strings[4] in write, and through the platform
 * default charset in the FileReader and FileWriter based methods. Most byte copies share one loop:
 * read into a buffer until read returns -1, writing only the count actually read. The message
 * fragments, that charset name, the logger's class name and the property key behind LINE_SEPARATOR
 * are all built at class initialization by the two decode helpers.
 */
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

    /**
     * Holds the Class handed to LogFactory; it is null until LOG's initializer fills it through
     * className.
     */
    static Class fileHelperClass;
	/**
	 * Fifteen fragments built once at class load; append's error log, write's charset, clone's
	 * warning, the copyRegistries exceptions and moveOrError's message pick them by index, so
	 * their order matters.
	 */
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

    /**
     * Opens the file in append mode, which creates it if absent but not its parent directories,
     * unlike writeBytes. The text is written as UTF-8, then the separator from getCRLF when
     * newLine is set. Any Throwable, including a bad path, is logged and turned into a false
     * result, so callers never see an exception.
     */
    public static final boolean append(String fileName, String text, boolean newLine)
    {
        boolean success = true;
        FileOutputStream out = null;
        try
        {
            File file = new File(fileName);
            out = new FileOutputStream(file, true);
            out.write(UTF8Converter.stringToUTF8(text));
            if(newLine)
                out.write(UTF8Converter.stringToUTF8(getCRLF()));
            out.flush();
        }
        catch(Throwable throwable)
        {
            success = false;
            LOG.error(new StringBuffer().append(strings[3]).append(fileName).append(strings[2]).toString(), throwable);
        }
        finally
        {
        	// out is still null when the stream constructor threw, and a failed close does not
        	// change the result.
        	if (out != null)
        	{
        		try {
					out.close();
				} catch (Exception e) {
					// close failures are ignored
				}		
        	}
        }
        return success;
    }

    /**
     * Defaults newLine to true, so each call leaves the file ending in a separator.
     */
    public static final boolean append(String fileName, String text)
    {
        return append(fileName, text, true);
    }

    /**
     * Writes the stack trace text from StringHelper plus a separator; the success flag from append
     * is dropped.
     */
    public static final void append(String fileName, Throwable throwable)
    {
        append(fileName, StringHelper.getStackTrace(throwable));
    }

    /**
     * Converts the whole text to UTF-8 first, then writeBytes replaces the file and creates
     * missing parent directories.
     */
    public static void writeUTF(String text, String fileName)
        throws FileNotFoundException, IOException
    {
        writeBytes(UTF8Converter.stringToUTF8(text), new File(fileName));
    }

    /**
     * Encodes with the charset named by strings[4]; a name the JVM does not support raises
     * UnsupportedEncodingException, an IOException. The file is truncated and its parent
     * directories are not created.
     */
    public static void write(String text, String fileName)
        throws FileNotFoundException, IOException
    {
        OutputStreamWriter writer = null;
        try
        {
            writer = new OutputStreamWriter(new FileOutputStream(fileName), strings[4]);
            writer.write(text);
            writer.flush();
        }
        finally
        {
            // close also flushes, and runs even when write throws, so the file handle is released.
            if(writer != null)
            {
                writer.close();
                writer = null;
            }
        }
    }

    public static String read(String fileName)
        throws IOException
    {
        return read(new File(fileName));
    }

    /**
     * Reads every byte of the file, then decodes them with UTF8Converter.
     */
    public static String read(File file)
        throws IOException
    {
        return UTF8Converter.utf8ToString(readBytes(file));
    }

    /**
     * The array is sized from file.length() at the moment of the call and returned at that size,
     * however many bytes actually arrived.
     */
    public static byte[] readBytes(File file)
        throws IOException
    {
        FileInputStream in = new FileInputStream(file);
        byte buffer[] = new byte[(int)file.length()];
        try
        {
            int total = 0;
            int count = 0;
            // A single read may return fewer bytes than asked, so reading repeats at the offset
            // total until the buffer is full or the stream ends.
            for(boolean endOfStream = false; !endOfStream && total < buffer.length; endOfStream = count == -1)
            {
                count = in.read(buffer, total, buffer.length - total);
                total += count;
            }

        }
        finally
        {
            if(in != null)
                in.close();
        }
        return buffer;
    }

    /**
     * Reads length bytes starting at offset; length -1 means to the end of the file, and a range
     * past the end is clipped.
     */
    public static byte[] readBytes(File file, int offset, long length)
        throws IOException
    {
        long fileLength = file.length();
        RandomAccessFile randomAccessFile = new RandomAccessFile(file, "");
        // Example: fileLength 100, offset 90, length 20 gives 90 + 20 > 100, so length becomes 10.
        if(length == -1L || (long)offset + length > fileLength)
            length = fileLength - (long)offset;
        byte buffer[] = new byte[(int)length];
        try
        {
            randomAccessFile.skipBytes(offset);
            int total = 0;
            int count = 0;
            for(boolean endOfStream = false; !endOfStream && total < buffer.length; endOfStream = count == -1)
            {
                count = randomAccessFile.read(buffer, total, buffer.length - total);
                total += count;
            }

        }
        finally
        {
            if(randomAccessFile != null)
                randomAccessFile.close();
        }
        return buffer;
    }

    /**
     * Parent directories are created only when the file itself does not exist; a failed mkdirs is
     * not checked and shows up as FileNotFoundException from the stream constructor. append
     * chooses between adding to the end and truncating.
     */
    public static void writeBytes(byte bytes[], File file, boolean append)
        throws IOException
    {
        FileOutputStream out = null;
        try
        {
            if(!file.exists())
            {
                File parent = file.getParentFile();
                if(parent != null)
                    parent.mkdirs();
            }
            out = new FileOutputStream(file, append);
            out.write(bytes);
        }
        finally
        {
            if(out != null)
            {
                out.close();
                out = null;
            }
        }
    }

    public static void writeBytes(byte bytes[], File file)
        throws IOException
    {
        writeBytes(bytes, file, false);
    }

    /**
     * Copies the stream into a truncated or new file in chunks of bufferSize bytes until read
     * returns -1. bufferSize must be above zero, and the caller keeps ownership of in and must
     * close it.
     */
    public static void writeInput(InputStream in, File file, int bufferSize)
        throws IOException
    {
        byte buffer[] = new byte[bufferSize];
        FileOutputStream out = new FileOutputStream(file);
        for(boolean endOfStream = false; !endOfStream;)
        {
            int count = in.read(buffer);
            endOfStream = count == -1;
            if(!endOfStream)
                out.write(buffer, 0, count);
        }

        out.close();
    }

    /**
     * Decodes with the platform default charset, reading 0x4000 (16384) chars at a time into a
     * growing CharArrayWriter, so the result size need not be known beforehand.
     */
    public static char[] readChars(File file)
        throws IOException
    {
        CharArrayWriter writer = new CharArrayWriter();
        java.io.FileReader fileReader = null;
        Reader reader = null;
        try
        {
            fileReader = new java.io.FileReader(file);
            reader = new BufferedReader(fileReader);
            char buffer[] = new char[0x4000];
            for(boolean endOfStream = false; !endOfStream;)
            {
                int count = reader.read(buffer);
                endOfStream = count == -1;
                if(!endOfStream && count > 0)
                    writer.write(buffer, 0, count);
            }

        }
        finally
        {
            // Both readers are closed in turn, so the file is released even if the BufferedReader
            // was never built.
            if(reader != null)
                reader.close();
            if(fileReader != null)
                fileReader.close();
        }
        return writer.toCharArray();
    }

    /**
     * Byte copy through buffered streams that creates or truncates target. A missing source is not
     * an error: a warning with both canonical paths is logged and nothing is written.
     */
    public static void clone(File source, File target, int bufferSize)
        throws IOException
    {
        if(source.exists())
        {
            InputStream in = null;
            OutputStream out = null;
            try
            {
                in = new BufferedInputStream(new FileInputStream(source));
                out = new BufferedOutputStream(new FileOutputStream(target));
                byte buffer[] = new byte[bufferSize];
                for(boolean endOfStream = false; !endOfStream;)
                {
                    int count = in.read(buffer);
                    endOfStream = count == -1;
                    if(!endOfStream)
                        out.write(buffer, 0, count);
                }

                // Pushes the last buffered bytes before the streams are closed.
                out.flush();
            }
            finally
            {
                if(out != null)
                    out.close();
                if(in != null)
                    in.close();
            }
        } else
        {
            LOG.warn(new StringBuffer().append(strings[7]).append(source.getCanonicalFile()).append(strings[6]).append(target.getCanonicalFile()).append(strings[5]).toString());
        }
    }

    /**
     * Appends to target the first registries records of registrySize bytes each from source. A
     * read that returns any other count throws RuntimeException with the source name, records so
     * far, bytes read and expected size. Example: registrySize 10, registries 3, a 25-byte source:
     * reads return 10, 10, then 5, so it throws with copied 2 and count 5.
     */
    public static void copyRegistries(File source, File target, long registries, int registrySize)
        throws IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new BufferedInputStream(new FileInputStream(source));
            out = new BufferedOutputStream(new FileOutputStream(target, true));
            byte buffer[] = new byte[registrySize];
            long copied = 0L;
            // Stops after the requested number of records or at the end of the source; registries
            // 0 reads nothing and succeeds.
            for(boolean endOfStream = false; !endOfStream && copied < registries;)
            {
                int count = in.read(buffer);
                endOfStream = count == -1;
                if(!endOfStream)
                {
                    if(count == registrySize)
                    {
                        out.write(buffer, 0, count);
                        copied++;
                    } else
                    {
                        throw new RuntimeException(new StringBuffer().append(strings[13]).append(source.getName()).append(strings[12]).append(copied).append(strings[11]).append(count).append(strings[9]).append(registrySize).toString());
                    }
                }
            }

            out.flush();
            // Reached when the source ends early, e.g. 20 bytes with 3 records of 10 asked; the
            // two whole records stay appended in target before the exception.
            if(copied != registries)
                throw new RuntimeException(new StringBuffer().append(strings[8]).append(registries).append(strings[14]).append(source.getName()).append(strings[6]).append(target.getName()).append(strings[10]).toString());
        }
        finally
        {
            if(out != null)
                out.close();
            if(in != null)
                in.close();
        }
    }

    /**
     * Returns LINE_SEPARATOR, which append writes after the text.
     */
    public static String getCRLF()
    {
        return LINE_SEPARATOR;
    }

    /**
     * Counts lines as BufferedReader.readLine splits them: blank lines count, a final line without
     * terminator counts, and an empty file gives 0.
     */
    public static long getTotalOfLines(File file)
        throws IOException
    {
        long lines = 0L;
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new java.io.FileReader(file));
            for(boolean endOfStream = false; !endOfStream;)
            {
                String line = reader.readLine();
                endOfStream = line == null;
                if(!endOfStream)
                    lines++;
            }

        }
        finally
        {
            if(reader != null)
            {
                reader.close();
                reader = null;
            }
        }
        return lines;
    }

    /**
     * Copies readAsList's result into an array; lines that are blank after trimming are absent.
     */
    public static String[] readAsArray(String fileName)
        throws IOException
    {
        List list = readAsList(new File(fileName));
        String lines[] = new String[list.size()];
        for(int i = 0; i < list.size(); i++)
            lines[i] = (String)list.get(i);

        return lines;
    }

    public static List readAsList(File file)
        throws IOException
    {
        LinkedList lines = new LinkedList();
        readAsList(file, lines);
        return lines;
    }

    /**
     * Adds lines to the caller's collection, keeping what it already holds, skipping lines that
     * are empty after trim but storing the rest untrimmed. A Set as collection drops repeated
     * lines.
     */
    public static void readAsList(File file, Collection collection)
        throws IOException
    {
        BufferedReader reader = null;
        try
        {
            reader = new BufferedReader(new java.io.FileReader(file));
            for(boolean endOfStream = false; !endOfStream;)
            {
                String line = reader.readLine();
                endOfStream = line == null;
                if(!endOfStream && line.trim().length() != 0)
                    collection.add(line);
            }

        }
        finally
        {
            if(reader != null)
            {
                reader.close();
                reader = null;
            }
        }
    }

    /**
     * Writes each item's toString in iteration order with the platform default charset, truncating
     * the file first.
     */
    public static void saveAsList(Collection collection, File file)
        throws IOException
    {
        BufferedWriter writer = null;
        try
        {
            writer = new BufferedWriter(new FileWriter(file));
            // newLine runs as the loop's update step, so every item, the last one included, ends
            // with a separator; an empty collection yields an empty file.
            for(Iterator iterator = collection.iterator(); iterator.hasNext(); writer.newLine())
            {
                Object item = iterator.next();
                writer.write(item.toString());
            }

        }
        finally
        {
            if(writer != null)
                writer.close();
        }
    }

    public static File copy(String sourceName, String targetName)
        throws IOException
    {
        return copy(new File(sourceName), new File(targetName));
    }

    /**
     * Copies in 4096-byte chunks into a truncated or new target and returns target. Errors while
     * closing either stream are swallowed.
     */
    public static File copy(File source, File target)
        throws IOException
    {
        byte buffer[] = null;
        InputStream in = null;
        OutputStream out = null;
        try
        {
            buffer = new byte[4096];
            in = new FileInputStream(source);
            out = new FileOutputStream(target);
            for(int i = -1; (i = in.read(buffer)) != -1;)
            {
                out.write(buffer,0,i);
            }
            return target;
        }
        finally
        {
            try
            {
                in.close();
            }
            catch(Exception e) { }
            try
            {
                out.close();
            }
            catch(Exception e) { }
        }
    }

    /**
     * Returns false when the source is missing or the target already exists, so an existing file
     * is never overwritten; otherwise returns File.renameTo's result, and any exception becomes
     * false.
     */
    public static boolean rename(String sourceName, String targetName)
    {
        try
        {
            File source = new File(sourceName);
            if(!source.exists())
                return false;
            File target = new File(targetName);
            if(target.exists())
                return false;
            else
                return source.renameTo(target);
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Same rules as rename, with the extra condition that the source must be a directory.
     */
    public static boolean renamePath(String sourceName, String targetName)
    {
        try
        {
            File source = new File(sourceName);
            if(!source.exists() || !source.isDirectory())
                return false;
            File target = new File(targetName);
            if(target.exists())
                return false;
            else
                return source.renameTo(target);
        }
        catch(Exception e)
        {
            return false;
        }
    }

    /**
     * Removes everything inside a directory but keeps the directory itself, and returns true
     * whatever was or was not deleted.
     */
    public static boolean deleteUnder(File file)
    {
        delete(file, false);
        return true;
    }

    public static boolean delete(File file)
    {
        return delete(file, true);
    }

    /**
     * Also deletes directories recursively; any exception is printed to standard error and gives
     * false.
     */
    public static boolean deleteFile(String fileName)
    {
        try
        {
            return delete(new File(fileName));
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return false;
    }

    public static boolean exists(String fileName)
    {
        if(fileName == null)
            return false;
        else
            return (new File(fileName)).exists();
    }

    public static boolean deleteFile(File file)
    {
        return delete(file, true);
    }

    /**
     * Acts only on existing directories; a plain file or missing path returns false.
     */
    public static boolean deletePath(String path)
    {
        File file = new File(path);
        if(file.exists() && file.isDirectory())
            return delete(file, true);
        return false;
    }

    /**
     * Depth first: children go before their parent, since File.delete fails on a non-empty
     * directory. Child results are ignored, so a failed child shows only as the parent's delete
     * returning false. A missing file gives false.
     */
    private static boolean delete(File file, boolean deleteSelf)
    {
        if(!file.exists())
            return false;
        if(file.isDirectory())
        {
            File children[] = file.listFiles();
            for(int i = children.length - 1; i >= 0; i--)
                delete(children[i], true);

        }
        if(deleteSelf)
            return file.delete();
        else
            return true;
    }

    /**
     * Returns true when the path already exists, even as a plain file, false for a null or empty
     * path, otherwise mkdirs' result; any Throwable becomes false.
     */
    public static boolean makeDirs(String path)
    {
        try
        {
            if(path == null || path.length() == 0)
                return false;
            File file = new File(path);
            if(file.exists())
                return true;
            else
                return file.mkdirs();
        }
        catch(Throwable throwable)
        {
            return false;
        }
    }

    /**
     * Absolute paths are kept; relative ones are resolved against the location
     * resourceClass.getResource("") reports, or against the working directory when that is null.
     * Directories get a trailing separator: url path "/app/classes/com/x/" and path "conf" give
     * "/app/classes/com/x/conf/" if it is a directory.
     */
    public static String checkPath(Class resourceClass, String path)
    {
        File file = new File(path);
        if(file.isAbsolute())
            return new StringBuffer().append(file.getAbsolutePath()).append(file.isDirectory() ? File.separator : "").toString();
        URL url = resourceClass.getResource("");
        if(url == null)
            return new StringBuffer().append(file.getAbsolutePath()).append(file.isDirectory() ? File.separator : "").toString();
        file = new File(new StringBuffer().append(url.getPath()).append(path).toString());
        return new StringBuffer().append(file.getAbsolutePath()).append(file.isDirectory() ? File.separator : "").toString();
    }

    public static boolean isGzip(String fileName)
        throws IOException
    {
        return isGzip(new File(fileName));
    }

    /**
     * Compares the first two bytes with 31 and -117 (0x1f 0x8b as signed bytes), the gzip
     * signature of RFC 1952. A file shorter than two bytes leaves zeros in header and gives false.
     */
    public static boolean isGzip(File file)
        throws IOException
    {
        byte header[] = {
            0, 0
        };
        byte gzipMagic[] = {
            31, -117
        };
        boolean gzip = false;
        FileInputStream in = new FileInputStream(file);
        in.read(header, 0, 2);
        byte firstByte = header[0];
        byte secondByte = header[1];
        in.close();
        if(firstByte == gzipMagic[0] && secondByte == gzipMagic[1])
            gzip = true;
        return gzip;
    }

    /**
     * Collects the whole stream in memory, using bufferSize as both chunk size and initial
     * capacity; the stream is left open.
     */
    public static byte[] getInputData(InputStream in, int bufferSize)
        throws IOException
    {
        byte buffer[] = new byte[bufferSize];
        ByteArrayOutputStream out = new ByteArrayOutputStream(bufferSize);
        int count;
        for(boolean endOfStream = false; !endOfStream;)
        {
            count = in.read(buffer);
            endOfStream = count == -1;
            if(!endOfStream)
                out.write(buffer, 0, count);
        }

        return out.toByteArray();
    }

    /**
     * Tries a rename first and falls back to copy then delete; the delete's result is not checked,
     * so true can come back while the source still exists.
     */
    public static boolean move(File source, File target)
    {
        if(source.renameTo(target))
            return true;
        try
        {
            copy(source, target);
            source.delete();
        }
        catch(IOException e)
        {
            return false;
        }
        return true;
    }

    /**
     * Same fallback as move, but a source left behind after delete makes it remove target and
     * throw, so on success only target remains. IOException from copy propagates unchanged.
     */
    public static void moveOrError(File source, File target)
        throws IOException
    {
        if(source.renameTo(target))
            return;
        copy(source, target);
        source.delete();
        if(source.exists())
        {
            target.delete();
            throw new IOException(new StringBuffer().append(strings[1]).append(source).append(strings[0]).toString());
        } else
        {
            return;
        }
    }

    /**
     * Declared after strings, so strings is filled first during class initialization; className
     * turns a lookup failure into NoClassDefFoundError.
     */
    private static final Log LOG = LogFactory.getLog(fileHelperClass == null ? (fileHelperClass = className(decode(decode("")))) : fileHelperClass);
    /**
     * Read once from a system property when the class loads.
     */
    public static final String LINE_SEPARATOR = System.getProperty(decode(decode("")));

    /**
     * Wraps Class.forName so it can be called from a field initializer, where a checked exception
     * cannot be thrown.
     */
    static Class className(String name)
    {
        try
        {
            return Class.forName(name);
        }
        catch(ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    // First decoding step: single-character strings get an extra XOR.
    private static char[] decode(String s)
    {
        // The char array this returns is handed straight to decode(char[]), which changes it in
        // place.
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
            // The key cycles with j % 5, so position 5 uses the same value as position 0.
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

        // intern makes equal decoded results share one instance.
        return (new String(ac1)).intern();
    }
}
