package com.selsavia.arch.util.compression;

import com.selsavia.arch.exception.unrecoverable.CompressionException;
import com.selsavia.arch.util.types.FileHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * NG Simple Compression, SELSAVIA
 */

public class Compression {

	/**
	 * Buffer size for reading/writing data.
	 */
	private static final int BUFFER_SIZE = 16384;

	public static final int ZIPTYPE_GZIP = 0;

	public static final int ZIPTYPE_ZIP = 1;

	private static final byte FIRST_GZIP_BYTE = (byte) 0x1f;

	private static final byte SECOND_GZIP_BYTE = (byte) 0x8b;

	/** Indicates that this is a gzip or zip file. <br>
	 * Possible values are Compression.ZIPTYPE_GZIP and <br>
	 * Compression.ZIPTYPE_ZIP.
	 */
	private int zipType = ZIPTYPE_ZIP;

	/** The <code>File</code> associated with this archive, which can be a real
	 * archive file or a new target file.
	 */
	private File archive = null;

	/** The <code>ZipFile</code> associated with this archive. */
	private ZipFile zipFile = null;

	/**
	 * Files queued for zipping, keyed by their path.
	 */
	private Hashtable files = new Hashtable();

	private static String[] strings = { 
	   	decrypt(toChars("")),
	   	decrypt(toChars("")),
	   	decrypt(toChars("")),
	   	decrypt(toChars("")),
	   	decrypt(toChars("")),
	   	decrypt(toChars("")),
	   	decrypt(toChars("")) 
	   	};

  /**
   * Constructor for the Compression object
   * 
   * @param input
   *          the archive file
   */
  public Compression(File input) throws CompressionException {
    archive = input;
    detectZipType();
  }

  /**
   * Constructor for the Compression object
   * 
   * @param input
   *          the path of the archive file
   */
  public Compression(String input) throws CompressionException {
    archive = new File(input);
    detectZipType();
  }

  /**
   * Constructor for the Compression object
   */
  public Compression(int type) {
    zipType = type;
  }

  /**
   * Default Constructor for the Compression object
   */
  public Compression() {
  }

  /**
   * Gets the files attribute of the Compression object
   * 
   * @return The files value
   */
  public Hashtable getListFiles() {
    return this.files;
  }

  /**
   * Detect whether this File is a plain zip or a gzip file.
   * 
   * @throws CompressionException
   *           if the file does not exist or cannot be read.
   */
  private void detectZipType() throws CompressionException {
    FileInputStream fi = null;

    try {
      // open the file for reading
      fi = new FileInputStream(archive);

      // read the two first bytes
      byte magicNumbers[] = new byte[2];
      fi.read(magicNumbers);

      // check the magic number
      if (magicNumbers[0] == FIRST_GZIP_BYTE && magicNumbers[1] == SECOND_GZIP_BYTE) {
        zipType = ZIPTYPE_GZIP;
      }
    }
    catch (java.io.FileNotFoundException fnfe) {
      throw new CompressionException(strings[0], new Object[] { archive.getName() });
    }
    catch (java.io.IOException ioe) {
      throw new CompressionException(strings[1], new Object[] { archive.getName() });
    }
    finally {
      // close the file
      if (fi != null) {
        try {
          fi.close();
        }
        catch (java.io.IOException ioe) {
        }
      }
    }
  }

  /**
   * Open the real zip archive file and retrieve the zipFile member variable.
   * 
   * @exception CompressionException
   *              if the archive cannot be opened.
   */
  private ZipFile openZipFile() throws CompressionException {
    try {
      if (zipFile == null) {
        zipFile = new ZipFile(archive);
      }

      return zipFile;
    }
    catch (IOException e) {
      throw new CompressionException(strings[1], new Object[] { archive.getName() }, e);
    }
  }

  public String[] getFiles() throws CompressionException {
    String[] fileList = null;

    if (zipType == ZIPTYPE_GZIP) {
      fileList = new String[1];
      fileList[0] = archive.getName();
    }
    else {
      Enumeration e = openZipFile().entries();

      Vector list = new Vector();
      while (e.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) e.nextElement();
        if (!entry.isDirectory()) {
          list.addElement(entry.getName());
        }
      }
      fileList = new String[list.size()];
      list.copyInto(fileList);
    }
    return fileList;
  }

  /**
   * Adds a file to the list of files to be zipped.
   * 
   * @param newFile
   *          the file to add
   * @exception CompressionException
   *              if this is a gzip archive or the file does not exist.
   */
  public void addFile(File newFile) throws CompressionException {
    if (zipType == ZIPTYPE_GZIP) {
      throw new CompressionException(strings[4]);
    }

    if (newFile.exists() && newFile.isFile()) {
      files.put(newFile.getPath(), newFile);
    }
    else {
      throw new CompressionException(strings[5], new Object[] { newFile.getPath() });
    }
  }

  /**
   * Adds a file to the list of files to be zipped.
   * 
   * @param newFile
   *          the path of the file to add
   * @exception CompressionException
   *              if this is a gzip archive or the file does not exist.
   */
  public void addFile(String newFile) throws CompressionException {
    File filesize = new File(newFile);
    addFile(filesize);
  }

  private String relativePath(String name, String path) {
    String newName = name.substring(path.length());
    if (newName.startsWith(BackSlash) || newName.startsWith(ForwardSlash)) {
      newName = newName.substring(1);
    }
    return newName;
  }

  public void removeFile(File file) throws CompressionException {
    if (zipType == ZIPTYPE_GZIP) {
      throw new CompressionException(strings[4]);
    }

    File target = (File) files.get(file.getPath());
    if (target == null) {
      throw new CompressionException(strings[0], new Object[] { file.getName() });
    }
    files.remove(file.getPath());
  }

  public void removeFile(String file) throws CompressionException {
    removeFile(new File(file));
  }

  /**
   * Copies a file referenced by "file" to the ZipOutputStream referenced by
   * "zout".
   * 
   * @param zout
   *          the zip output stream
   * @param file
   *          the file to copy
   * @param isTrim
   *          if true, the entry is named after the file name only, otherwise
   *          after its path
   * @exception java.io.IOException
   *              input/output error occurs.
   * @exception ZipException
   *              A zip error occurs.
   */
  private void addEntry(ZipOutputStream zout, File file, boolean isTrim) throws IOException {
    FileInputStream fin = new FileInputStream(file);
    final BufferedInputStream in = new BufferedInputStream(fin, BUFFER_SIZE);

    try {
      ZipEntry zipEntry = null;
      if (isTrim) {
        zipEntry = new ZipEntry(file.getName());
      }
      else {
        zipEntry = new ZipEntry(file.getPath());
      }
      zout.putNextEntry(zipEntry);
      byte buffer[] = new byte[BUFFER_SIZE];
      int bytesRead;

      // read from "in" and write it to "out"
      while ((bytesRead = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
        zout.write(buffer, 0, bytesRead);
      }
    }
    finally {
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * Copies a file referenced by "file" to the ZipOutputStream referenced by
   * "zout", naming the entry relative to the given path.
   * 
   * @param zout
   *          the zip output stream
   * @param file
   *          the file to copy
   * @param s
   *          the base path removed from the entry name
   * @exception java.io.IOException
   *              input/output error occurs.
   * @exception ZipException
   *              A zip error occurs.
   */
  private void addEntryRelative(ZipOutputStream zout, File file, String s) throws IOException {
    FileInputStream fin = new FileInputStream(file);
    final BufferedInputStream in = new BufferedInputStream(fin, BUFFER_SIZE);

    try {
      zout.putNextEntry(new ZipEntry(relativePath(file.getPath(), s)));
      byte buffer[] = new byte[BUFFER_SIZE];
      int bytesRead;

      // read from "in" and write it to "out"
      while ((bytesRead = in.read(buffer, 0, BUFFER_SIZE)) != -1) {
        zout.write(buffer, 0, bytesRead);
      }
    }
    finally {
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * GZIP file
   * 
   * @param file
   *          the source file
   * @param gzip
   *          the target gzip file
   * @exception java.io.IOException
   *              input/output error occurs.
   */
  public void gzip(File file, File gzip) throws Exception {
    GZIPOutputStream gzipout = new GZIPOutputStream(new FileOutputStream(gzip));
    FileInputStream in = new FileInputStream(file);

    try {
      byte buffer[] = new byte[BUFFER_SIZE];
      int bytesRead;

      while ((bytesRead = in.read(buffer)) != -1) {
        gzipout.write(buffer, 0, bytesRead);
      }
    }
    finally {
      // close efectively the source and target file
      if (gzipout != null) {
        gzipout.close();
      }

      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * Zip the collection of files, if it does not exist the file will be created.
   * 
   * @param zipFile
   *          the target archive
   * @param useFilePath
   *          if true, entries are named after the file name only, otherwise
   *          after the file path
   * @param removeFiles
   *          if true, the source files are deleted once added
   * @exception CompressionException
   *              if the archive cannot be written.
   */
  public void zip(File zipFile, boolean useFilePath, boolean removeFiles) throws CompressionException {
    try {
      this.archive = zipFile;
      FileOutputStream out = new FileOutputStream(this.archive);
      final ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(out));

      try {
        zipOut.setMethod(ZipOutputStream.DEFLATED);
        zipOut.setLevel(9);

        // Copy all queued files to the output stream
        Enumeration ae = files.keys();
        File temp;
        while (ae.hasMoreElements()) {
          temp = new File(ae.nextElement().toString());
          addEntry(zipOut, temp, useFilePath);

          if (removeFiles) {
            temp.delete();
          }
        }
      }
      finally {
        if (zipOut != null) {
          zipOut.close();
        }
      }
    }
    catch (Exception gse) {
      throw new CompressionException(strings[6], gse);
    }
  }

  /**
   * Zip the collection of files, if it does not exist the file will be created.
   * 
   * @param zipFile
   *          the target archive
   * @param targetPath
   *          the base path removed from the entry names
   * @exception CompressionException
   *              if the archive cannot be written.
   */
  public void zip(File zipFile, String targetPath) throws CompressionException {
    try {
      this.archive = zipFile;
      FileOutputStream out = new FileOutputStream(this.archive);
      final ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(out));

      try {
        zipOut.setMethod(ZipOutputStream.DEFLATED);
        zipOut.setLevel(9);

        // Copy all queued files to the output stream
        Enumeration ae = files.keys();
        while (ae.hasMoreElements()) {
          addEntryRelative(zipOut, new File(ae.nextElement().toString()), targetPath);
        }
      }
      finally {
        if (zipOut != null) {
          zipOut.close();
        }
      }
    }
    catch (Exception gse) {
      throw new CompressionException(strings[6], gse);
    }
  }

  /**
   * Zip the collection of files with entry names relative to a base path.
   * 
   * @param fileName
   *          the path of the target archive
   * @param s
   *          the base path removed from the entry names
   * @exception CompressionException
   *              if the archive cannot be written.
   */
  public void zip(String fileName, String s) throws CompressionException {
    zip(new File(fileName), s);
  }

  /**
   * Zip the collection of files, if it does not exist the file will be created.
   * 
   * @param zipFile
   *          the path of the target archive
   * @param useFilePath
   *          if true, entries are named after the file name only, otherwise
   *          after the file path
   * @param removeFiles
   *          if true, the source files are deleted once added
   * @exception CompressionException
   *              if the archive cannot be written.
   */
  public void zip(String zipFile, boolean useFilePath, boolean removeFiles) throws CompressionException {
    zip(new File(zipFile), useFilePath, removeFiles);
  }

  /**
   * Zip the collection of files, keeping the source files.
   * 
   * @param zipFile
   *          the path of the target archive
   * @param useFilePath
   *          if true, entries are named after the file name only, otherwise
   *          after the file path
   * @exception CompressionException
   *              if the archive cannot be written.
   */
  public void zip(String zipFile, boolean useFilePath) throws CompressionException {
    zip(new File(zipFile), useFilePath, false);
  }

  /**
   * Zip the collection of files under their paths, keeping the source files.
   * 
   * @param zipFile
   *          the path of the target archive
   * @exception CompressionException
   *              if the archive cannot be written.
   */
  public void zip(String zipFile) throws CompressionException {
    zip(new File(zipFile), false, false);
  }

  /**
   * Gets the content of an entry of the archive.
   * 
   * @param fileName
   *          the entry name (ignored for gzip archives)
   * @return The file value
   * @exception CompressionException
   *              if the entry cannot be read.
   */
  public byte[] getFileBytes(String fileName) throws CompressionException {
    InputStream in = null;
    try {
      if (zipType == ZIPTYPE_GZIP) {
        // get the an input byte stream
        FileInputStream fin = new FileInputStream(archive);
        in = new GZIPInputStream(fin);
      }
      else {
        // get the file
        ZipFile zipFile = openZipFile();
        ZipEntry zipEntry = zipFile.getEntry(fileName);

        // get the input stream to read from
        in = zipFile.getInputStream(zipEntry);
      }

      // create a ByteArrayOutputStream for writing
      ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
      byte buf[] = new byte[BUFFER_SIZE];
      int len;

      // read from "in" and write it to "byteArrayOut"
      while ((len = in.read(buf)) >= 0) {
        byteArrayOut.write(buf, 0, len);
      }

      // turn the stream into a byte array
      return byteArrayOut.toByteArray();
    }
    catch (Exception ex) {
      if (archive == null) {
        throw new CompressionException(strings[2], new Object[] { fileName });
      }
      else {
        throw new CompressionException(strings[3], new Object[] { fileName, archive.getName() });
      }
    }
    finally {
      try {
        if (in != null) {
          in.close();
        }
      }
      catch (IOException e) {
      }
    }
  }

  private static boolean isInsideDirectory(File dir, File file) throws IOException {
    String base = dir.getCanonicalPath();
    String target = file.getCanonicalPath();
    return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
  }

  private String createDirectories(String zipEntry, String outPath) {
    String path = outPath;
    File dir;
    File file = new File(zipEntry);
    StringTokenizer st = new StringTokenizer(file.getPath(), ForwardSlash);

    while (st.hasMoreTokens()) {
      path += ForwardSlash + st.nextToken();
      dir = new File(path);
      if (!dir.exists() && st.hasMoreElements()) {
        dir.mkdir();
      }
    }
    return new File(path).getPath();
  }

  /**
   * Extracts one entry to the specified directory.
   * 
   * @param fileName
   *          the entry name
   * @param outPath
   *          the target directory
   */
  public void unzip(String fileName, String outPath) {
    try {
      if (fileName == null) {
        fileName = "";
      }
      File outDir = new File(outPath);
      if (!outDir.isDirectory()) {
        throw new CompressionException(strings[1], new Object[] { fileName, archive.getName() });
      }

      if (!isInsideDirectory(outDir, new File(outDir, fileName))) {
        throw new CompressionException(strings[3], new Object[] { fileName, archive.getName() });
      }

      // save the 'name' as is - this value will be used
      // as output - the saved output will have the same name as the
      // original one

      outPath = createDirectories(fileName, outPath);

      byte[] data = getFileBytes(fileName);
      FileHelper.writeBytes(data, new File(outPath));
    }
    catch (IOException e) {
      e.printStackTrace();
      throw new CompressionException(strings[3], new Object[] { fileName, archive.getName() });
    }
  }

  /**
   * Extracts a gzip archive to the specified directory.
   * 
   * @param outPath
   *          the target directory
   */
  public void gUnzip(String outPath) throws java.io.FileNotFoundException {
    String name = archive.getPath();

    if (name.lastIndexOf(ForwardSlash) > -1) {
      name = name.substring(name.lastIndexOf(ForwardSlash) + 1);
    }
    else {
      name = name.substring(name.lastIndexOf(BackSlash) + 1);
    }

    String filename = name.substring(0, name.lastIndexOf(""));
    String outFile = outPath + filename;
    File outDir = new File(outPath);

    if (!outDir.isDirectory()) {
      throw new CompressionException(strings[1], new Object[] { outPath, archive.getName() });
    }

    // save the 'name' as is - this value will be used
    // as output - the saved output will have the same name as the
    // original one
    byte data[] = null;

    try {
      data = getFileBytes(name);
      FileHelper.writeBytes(data, new File(outFile));
    }
    catch (IOException e) {
      e.printStackTrace();
      throw new CompressionException(strings[3], new Object[] { name, archive.getName() });
    }
  }

  public void close() {
    if (zipFile != null) {
      try {
        zipFile.close();
      }
      catch (IOException e) {
      }
    }
  }

  private static final String ForwardSlash = "";
  private static final String BackSlash = "";

  
  static private char[] toChars(String key){
	  char chars[] = key.toCharArray();      
	  if (chars.length == 1) {
	     chars[0] = (char) (chars[0] ^ 0x18);         
	  }
	  return chars;
	  }
	  
	   static private String decrypt(char[] buffer) {
	      final int length = buffer.length;
	      for (int i=0; i<length; i++) {
	        char c = buffer[i];
	        switch ( i % 5 ) {
	          case 0: c = (char) (c ^ 'e'); break;
	          case 1: c = (char) (c ^ 'b'); break;
	          case 2: c = (char) (c ^ 12); break;
	          case 3: c = (char) (c ^ 28); break;
	          default: c = (char) (c ^ 24);
	        }
	        buffer[i] = c;
	      }
	      return(new String(buffer).intern());
	    }	
	   
}
