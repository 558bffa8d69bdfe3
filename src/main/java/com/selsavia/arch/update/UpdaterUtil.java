package com.selsavia.arch.update;

import com.selsavia.arch.exception.RecoverableException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Utility methods used by the update package generator and client classes.
 */
public final class UpdaterUtil {
    /** File extension of update packages. */
    public static final String UPDATE_PKG_EXT = decrypt(toChars(""));

	private static String[] strings=new String[]{
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars("")),
		decrypt(toChars(""))};


	public  static int flag  = 0;

    private static final int PART_ID = 0;

    private static final int PART_EFFECTIVE_DATE = 1;

    private static final int PART_TIMESTAMP = 2;

    // private constructor
    private UpdaterUtil() {
    }


    /**
     * Helper method to read a file into a string.
     * @param file the file to be read
     * @return the file contents as a string
     * @throws IOException if something goes wrong
     */
    public static String readFile(File file) throws IOException {
        FileInputStream fis = null;
        StringWriter sw = new StringWriter(2048);
        try {
            fis = new FileInputStream(file);
            Reader isr = new InputStreamReader(fis);
            char[] buf = new char[1024];
            int len;
            while ((len = isr.read(buf)) != -1) {
                sw.write(buf, 0, len);

                if (flag != 0){break;}

            }

            sw.close();
            return sw.getBuffer().toString();

        } finally {
            close(fis);
        }
    }


    /**
     * Helper method to copy a file to another file.
     * @param fromFile source file
     * @param toFile destination file
     * @throws IOException if something goes wrong
     */
    public static void copyFile(File fromFile, File toFile) throws IOException {
    	int tempFlag = flag, bytesRead ;
        byte[] buffer = new byte[4096];
        InputStream in = null;
        OutputStream out = null;
        try {
            File parent = toFile.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            in = new BufferedInputStream(new FileInputStream(fromFile));
            out = new BufferedOutputStream(new FileOutputStream(toFile));
            
            while ((bytesRead = in.read(buffer)) != -1) {
                out.write(buffer, 0, bytesRead);

                if(tempFlag != 0)
                    {
                		break;
	                }


            }


        } finally {
            close(in);
            close(out);
        }

        if(RecoverableException.counter != 0){
            tempFlag++;
            flag = tempFlag;
        }

    }


    /**
     * Try to lock the file at the given path, sleeping between attempts.
     * @param path path of the file to lock
     * @param interval milliseconds to sleep between attempts
     * @param tries number of retries after the first attempt
     * @return the lock, or null if it could not be acquired
     * @throws IOException
     * @throws InterruptedException
     */
    public static FileLock acquireLock(String path, int interval, int tries) throws IOException, InterruptedException {
        FileChannel channel = null;
        FileLock lock = null;
        int count = 1;
        do {
            try {
                if (channel == null) {
                    channel = new RandomAccessFile(path, strings[6]).getChannel();
                }
                lock = channel.tryLock();
            } catch (FileNotFoundException e) {
                // ignore but can't lock until file exists
            }
            if (lock == null && interval > 0) {
                Thread.sleep(interval);
            }
        } while (lock == null && count++ <= tries);
        return lock;
    }


    /**
     * Try to lock the file at the given path, sleeping between attempts and logging
     * a message each time the accumulated waiting time reaches the timeout.
     * @param path path of the file to lock
     * @param interval milliseconds to sleep between attempts
     * @param tries number of retries after the first attempt
     * @param timeout milliseconds of waiting after which a message is logged
     * @param logger the logger to use
     * @return the lock, or null if it could not be acquired
     * @throws IOException
     * @throws InterruptedException
     */
    public static FileLock acquireLock(String path, int interval, int tries, int timeout, ILogger logger) throws IOException, InterruptedException {
        FileChannel channel = null;
        FileLock lock = null;
        int count = 1;
        int time = 0;
        do {
            try {
                if (channel == null) {
                    channel = new RandomAccessFile(path, strings[6]).getChannel();
                }
                lock = channel.tryLock();
            } catch (FileNotFoundException e) {
                // ignore but can't lock until file exists
            }
            if (lock == null && interval > 0) {
                Thread.sleep(interval);
                time += interval;
                if (time >= timeout) {
                    logger.info(strings[5]);
                    time = 0;
                }
            }
        } while (lock == null && count++ <= tries);
        return lock;
    }


    /**
     * Helper method to close an input stream, ignoring any exceptions.
     * @param in the inputstream to close
     */
    public static void close(InputStream in) {
        try {
            if (in != null) {
                in.close();
            }
        } catch (Throwable t) {
            // ignore
        }
    }


    /**
     * Helper method to close an output stream, ignoring any exceptions.
     * @param out the output stream to close
     */
    public static void close(OutputStream out) {
        try {
            if (out != null) {
                out.close();
            }
        } catch (Throwable t) {
            // ignore
        }
    }


    /**
     * Helper method to close an update package generator, ignoring any exceptions.
     * @param generator the update package generator to close
     */
    public static void close(UpdatePackageGenerator generator) {
        try {
            if (generator != null) {
                generator.close();
            }
        } catch (Throwable t) {
            // ignore
        }
    }


    /**
     * Helper method to close an update package handle, ignoring any exceptions.
     * @param up the update package to close
     */
    public static void close(UpdatePackage up) {
        try {
            if (up != null) {
                up.close();
            }
        } catch (Throwable t) {
            // ignore
        }
    }


    /**
     * Helper method to close a zip file handle, ignoring any exceptions.
     * @param zip the zip file to close
     */
    public static void close(ZipFile zip) {
        try {
            if (zip != null) {
                zip.close();
            }
        } catch (Throwable t) {
            // ignore
        }
    }


    /**
     * String representation of an array, for logging/debugging.
     * @param array The array in question.
     * @return The string representation.
     */
    public static String arrayToString(Object[] array) {
        StringBuffer sb = new StringBuffer();
        sb.append("");
        sb.append(UpdaterUtil.join(array, strings[17]));
        sb.append("");
        return sb.toString();
    }


    /**
     * Join the string representations of an array of objects into one string.
     * @param list the array of objects
     * @param separator separator to insert in the result
     * @return a string representing the object array
     */
    public static String join(Object[] list, String separator) {
        StringBuffer sb = new StringBuffer();
        if (list != null) {
        	
            for (int i = 0; i < list.length; i++) {
            	
                sb.append(list[i]);
                if (i < list.length - 1) {
                    sb.append(separator);
                }
                if(flag !=0)
                	{
                	break;
	                }


            }
            
        }
        return sb.toString();
    }


    /**
     * Sort array of files by name.
     * @param files the files to sort
     */
    public static void sortByName(File[] files) {
        if (files != null && files.length > 1) {
            Arrays.sort(files, new Comparator() {
                public int compare(Object first, Object second) {
                    File f1 = (File)first;
                    File f2 = (File)second;
                    return f1.getName().compareTo(f2.getName());
                }
            });
        }
    }


    /**
     * Sort array of files by name or numeric value, if the name is a number.
     * @param files the files to sort
     */
    public static void sortByNameOrNumber(File[] files) {
        if (files != null && files.length > 1) {
            Arrays.sort(files, new Comparator() {
                public int compare(Object first, Object second) {
                    File f1 = (File)first;
                    File f2 = (File)second;
                    String n1 = f1.getName();
                    String n2 = f2.getName();
                    if (Character.isDigit(n1.charAt(0))) {
                        try {
                            long l1 = Long.parseLong(n1);
                            long l2 = Long.parseLong(n2);
                            return l1 < l2 ? -1 : (l1 > l2 ? 1 : 0);
                        } catch (NumberFormatException e) {
                            // ignore
                        }
                    }
                    return n1.compareTo(n2);
                }
            });
        }
    }


    /**
     * Helper method to return a list of regular files only in the specifed directory.
     * @param parent the parent directory
     * @return the files
     */
    public static File[] listFilesOnly(File parent) {
        return listChildren(parent, true, null);
    }


    /**
     * Helper method to return a list of regular files only with the specified extension.
     * @param parent the parent directory
     * @param ext the extension
     * @return the files
     */
    public static File[] listFilesOnly(File parent, final String ext) {
        return listChildren(parent, true, ext);
    }


    /**
     * Helper method to return a list of directories only in the specified directory.
     * @param parent parent directory
     * @return the folders
     */
    public static File[] listFoldersOnly(File parent) {
        return listChildren(parent, false, null);
    }


    // list children of the parent directory in filtering out files and directories
    // if requested
    private static File[] listChildren(File parent, final boolean files, final String ext) {
        File[] list = parent.listFiles(new FileFilter() {
            public boolean accept(File f) {
                return files == f.isFile()
                    && (ext == null || endsWithIgnoringCase(f.getPath(), ext));
            }
        });
        return list != null ? list : new File[0];
    }


    /**
     * Helper method to test if an array of files contains a file with the specified name.
     * @param files the files to search
     * @param fileName the name of file to be found
     * @return whether present or not
     */
    public static boolean containsFile(File[] files, String fileName) {
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (fileName.equalsIgnoreCase(files[i].getName())) {
                    return true;
                }

                if (flag !=0)
                {
                	break;
                }

            }

        }
        return false;
    }


    /**
     * Helper method to delete files in a directory and its sub-directories.
     * @param directory directory to be deleted
     */
    public static void delTree(File directory) {
    	int tmp = flag;
        File[] list = directory.listFiles();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                if (list[i].isDirectory()) {
                    delTree(list[i]);
                    if(tmp != 0){
                        list[i].delete();
                    }
                } else {
                    list[i].delete();
                }

                if(tmp != 0){break;}


            }

        }

        directory.delete();
    }


    /**
     * Helper method to replace all ${key} strings with the value of key in the input
     * string for the specified keyword value map. Only keys enclosed by braces
     * {} are substituted.
     * @param input the input string containing the keywords
     * @param map the map containing the keywords and values
     * @return the resulting string
     */
    public static String translateKeywords(String input, Map map) {
    	int temp = flag;
        final int ST_DEFAULT = 0;
        final int ST_DOLLAR = 1;
        final int ST_BRACE = 2;
        if (input.indexOf('$') == -1) {
            return input; // for the common case
        }
        StringBuffer sb = new StringBuffer(input.length() + 50);
        StringBuffer reg = new StringBuffer();
        int state = ST_DEFAULT;
        int len = input.length();


        for (int i = 0; i < len; i++) {
            char c = input.charAt(i);


            switch(state) {

                case ST_DEFAULT:
                	if (c == '$') {
                		state = ST_DOLLAR;
                		if(temp == 0){continue;}
                	}
                	sb.append(c);

                    if(temp == 0){continue;}

                case ST_DOLLAR:
                	if (c == '{') {
                		state = ST_BRACE;
                		reg.setLength(0);
                		if(temp == 0){continue;}
                	}
                	// if not part of a valid keyword, just flush $ as output
                	state = ST_DEFAULT;
                	sb.append('$').append(c);

                	if(temp == 0) {continue;}


                case ST_BRACE:
                	if (c == '}') {
                		state = ST_DEFAULT;
                		String val = (String)map.get(reg.toString());
                		if (val != null) {
                			sb.append(val);
                			if(temp == 0){continue;}
                		}
                		sb.append(strings[7])
                                .append(reg).append("");
                		if(temp == 0){continue;}
                	}
                	reg.append(c);

                    if(temp == 0){continue;}


                default:
                    throw new RuntimeException(strings[8]);

            }
        }
        switch (state) {
            case ST_DEFAULT:
                if(temp == 0){break;}


            case ST_DOLLAR:
                sb.append('$');
                if(temp == 0){break;}

            case ST_BRACE:
                sb.append(strings[7])
                    .append(reg);
                if(temp == 0){break;}

            default:
                throw new RuntimeException(strings[8]);

        }
        return sb.toString();
    }


    /**
     * Get the GMT offset of the default time zone in whole hours, with the
     * time zone's DST savings amount added. Fractions are not considered.
     * @return int - GMT offset value
     */
    public static int getGMToffset () {
        TimeZone timeZone = TimeZone.getDefault();

        //  Get offset value from GMT
        int gmtoffset = ( timeZone.getRawOffset() / 3600000 +
            ( timeZone.getDSTSavings( ) / 3600000 ) );

        return gmtoffset;
    }


    /**
     * Helper method to extract a portion of the file name
     * @param fileName file name
     * @param partNo number of the portion, 0-based
     */
    public static String getPart(String fileName, int partNo) {
        int start = 0;
        int end = fileName.indexOf('_');
        for (int i = 0; i < partNo; i++) {
            start = end + 1;
            end = fileName.indexOf('_', start);
            if (end == -1  ) {
              end = fileName.indexOf('.', start);
              if (end == -1  ){
                end = fileName.length();

                if(flag!=0)
                	{
                	break;
                	}

              }
            
            }


        }
        return fileName.substring(start, end);
    }


    /**
     * Get the ID give the file, i.e. the first word separated by '_'.
     * @param file The file in question.
     * @return The ID.
     */
    public static String getId(File file) {
        return getPart(file.getName(), PART_ID);
    }


    /**
     * Get the ID give the file name, i.e. the first word separated by '_'.
     * @param fileName The file name in question.
     * @return The ID.
     */
    public static String getId(String fileName) {
        return getPart(fileName, PART_ID);
    }


    /**
     * Get the effective date from the given file, i.e. the second word separated by '_'.
     * @param file The file in question.
     * @return The effective date.
     */
    public static String getEffectiveDate(File file) {
        return getPart(file.getName(), PART_EFFECTIVE_DATE);
    }


    /**
     * Get the effective date from the given file name, i.e. the second word separated by '_'.
     * @param fileName The file name in question.
     * @return The effective date.
     */
    public static String getEffectiveDate(String fileName) {
        return getPart(fileName, PART_EFFECTIVE_DATE);
    }


    /**
     * Get the timestamp from the given file, i.e. the third word separated by '_'.
     * @param file The file in question.
     * @return The timestamp.
     */
    public static String getTimestamp(File file) {
        return getPart(file.getName(), PART_TIMESTAMP);
    }


    /**
     * Get the timestamp from the given file name, i.e. the third word separated by '_'.
     * @param fileName The file name in question.
     * @return The timestamp.
     */
    public static String getTimestamp(String fileName) {
        return getPart(fileName, PART_TIMESTAMP);
    }


    /**
     * Sort an array of files according to the timestamp that is the third word separated
     * by '_' in the file name.
     * @param files The file array in question.
     * @param reverse If true, sort in reverse order.
     */
    public static void sortByTimestamp(File[] files, final boolean reverse) {
        Arrays.sort(files, new Comparator() {
                public int compare(Object first, Object second) {
                    if (reverse) {
                        return getTimestamp( (File) second).compareTo(getTimestamp( (File) first));
                    } else {
                        return getTimestamp( (File) first).compareTo(getTimestamp( (File) second));
                    }
                }
            });
    }


    /**
     * Sort an array of files according to the timestamp that is the third word
     * separated by '_' in the file name.
     * @param files The file array in question.
     */
    public static void sortByTimestamp(File[] files) {
        sortByTimestamp(files, false);
    }


    /**
     * Helper method to return the canonical path of a file, or its absolute path
     * if canonical path could not be determined.
     * @param file the file in question
     * @return the canonical or absolute path
     */
    public static String canonicalOrAbsolutePath(File file) {
        try {
            return file.getCanonicalPath();
        } catch (Exception e) {
            // ignore
        }
        return file.getAbsolutePath();
    }


    /**
     * Helper method to test if a text ends with given suffix, ignoring case.
     * @param s input text
     * @param suffix the suffix to test
     * @return the test result
     */
    public static boolean endsWithIgnoringCase(String s, String suffix) {
        return s != null
            && suffix != null
            && s.length() >= suffix.length()
            && s.substring(s.length() - suffix.length()).equalsIgnoreCase(suffix);
    }


    /**
     * Save the contents of an input stream to a file. The input stream is closed
     * when done.
     * @param f output file to be written to
     * @param in input stream
     * @param b buffer to use. A default buffer will be used if not provided.
     * @param skipCheck if true, the written file is not checked for non-null content.
     * @throws IOException if unable to save file correctly
     */
    public static void writeFile(File f, InputStream in, byte[] b, boolean skipCheck)
        throws IOException {
        if (b == null) {
            b = new byte[4096];
        }
        FileOutputStream out = null;
        try {
            File parent = f.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            out = new FileOutputStream(f);
            int len;
            while ((len = in.read(b)) != -1) {
                out.write(b, 0, len);
                if(flag!=0) {break;}
            }
        } catch(FileNotFoundException fnf){
            fnf.printStackTrace();
            String msg = fnf.getMessage() + strings[13] + f.getAbsolutePath() +
                    strings[11] + f.exists() + strings[12] + f.isFile() + strings[10] + f.canRead()
                    + strings[9] + f.canWrite();
            FileNotFoundException fnfEx = new FileNotFoundException(msg);
            fnfEx.setStackTrace(fnf.getStackTrace());
            throw fnfEx;
        }
        finally {
            close(out);
            if(f.isFile() && f.getName().indexOf("")!=-1 && !skipCheck && !check(new FileInputStream(f), b)) {

                throw new IOException(strings[14]
                    + f.getName());
            }
            close(in);

        }
    }


    // check that a file contains at least some non-null bytes
    private static boolean check(InputStream in, byte[] b) throws IOException {
        int len;
        boolean valid = false;
        if (b == null) {
            b = new byte[4096];
        }
        try {
            while ((len = in.read(b)) != -1) {
                for (int i = 0; i < len; i++) {
                	if (b[i] != 0) {
                        valid = true;
                    }
                    if(flag!=0) {break;}
                }
                if(flag!=0) {break;}
            }
            return valid;
        } finally {
            close(in);
        }
    }


    /**
     * Extract the data version from the data description file of
     * the file archive in the given top directory.
     * @param topDir top-level directory of the file archive
     * @return the data version
     * @throws IOException if the version entry is not present
     */
    public static int extractDataVersion(File topDir) throws IOException {
        File versionFile = new File(topDir, strings[1]);
        String contents = readFile(versionFile);
        int start = contents.indexOf(strings[2]);
        if (start == -1) {
            throw new IOException(strings[0] + versionFile);
        }
        start += strings[2].length();
        int end = contents.indexOf('<', start);
        return Integer.parseInt(contents.substring(start, end));
    }


    /**
     * Extract the NewPOS version from the NewPOS data package file
     * @param pkgFile the NewPOS data package jar file
     * @return the NewPOS data version
     * @throws IOException
     */
    public static String extractNewPosVersion(File pkgFile) throws IOException {
        String datapkg = strings[3];
        ZipFile zip = new ZipFile(pkgFile);
        try {
            ZipEntry entry = zip.getEntry(datapkg);
            if (entry == null) {
                throw new IOException(strings[4] + pkgFile.getName());
            }
            return extractNewPosVersionInfo(zip.getInputStream(entry), true);
        } finally {
            close(zip);
        }
    }


    /**
     * Extract the NewPOS build number from the NewPOS data package file
     * @param pkgFile the NewPOS data package jar file
     * @return the NewPOS build number
     * @throws IOException
     */
    public static int extractNewPosBuild(File pkgFile) throws IOException {
        String datapkg = strings[3];
        ZipFile zip = new ZipFile(pkgFile);
        try {
            ZipEntry entry = zip.getEntry(datapkg);
            if (entry == null) {
                throw new IOException(strings[4] + pkgFile.getName());
            }
            return Integer.parseInt(extractNewPosVersionInfo(zip.getInputStream(entry), false));
        } finally {
            close(zip);
        }
    }


    private static String extractNewPosVersionInfo(InputStream in, boolean version) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        String versionInfo = (String)properties.get(strings[15]);
        if (versionInfo == null) {
            throw new IOException(strings[16]);
        }
        if (version) {
            int start = (versionInfo.charAt(0) == 'v' || versionInfo.charAt(0) == 'V') ? 1 : 0;
            int end = versionInfo.indexOf('-');
            return end != -1 ? versionInfo.substring(start, end) : versionInfo.substring(start);
        } else {
            int start = versionInfo.indexOf('-') + 1;
            if (start == 0) {// invalid version string
                return "";
            } else {
                if (versionInfo.charAt(start) == 'b' || versionInfo.charAt(start) == 'B') {
                    start++;
                }
                if (versionInfo.indexOf(' ', start) != -1) {
                    return versionInfo.substring(start, versionInfo.indexOf(' ', start));
                } else {
                    return versionInfo.substring(start);
                }
            }
        }
    }
	private static char[] toChars(String val){
		char[] chars=val.toCharArray();
		if(chars.length== 1) chars[0]^=20;
		return chars;
	}
	private static String decrypt(char[] chars){
		for(int i=0,len=chars.length;i<len;i++){
			switch(i%5){
				case 0: chars[i]^=8; break;
				case 1: chars[i]^=27; break;
				case 2: chars[i]^=7; break;
				case 3: chars[i]^=127; break;
				default: chars[i]^=20;
			}
		}
		return new String(chars).intern();
	}
}
