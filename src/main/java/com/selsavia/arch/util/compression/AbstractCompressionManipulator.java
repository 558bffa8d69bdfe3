package com.selsavia.arch.util.compression;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.update.ILogger;
import com.selsavia.arch.update.ProxyLogger;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * This class is intended to provide a general capability for adding and removing
 * of entries to a jar/zip file before committing all of the changes concurrently.
 * This class utilizes a wrapped ZipOutputStream which can be changed for extension to
 * other compression formats.  Each individual entry can be assigned a path, if a subfolder
 * is preferred.  It is possible to add and remove entries to the JAR before the JAR file is
 * instantiated or comprised.<br>
 * <p>
 * It is possible to add streams, byte arrays, or individual files to this manipulator
 * and place them in the JAR/ZIP with a path.  Upon saving the JAR file or ZIP file will
 * be recompressed unconditionally.  Please note that any corruption due to a failure to
 * to write out the JAR/ZIP file is unrecoverable, so it is strongly suggested to make a backup
 * of the JAR file in question if it is to be updated!
 * </p>
 */
public abstract class AbstractCompressionManipulator {

  /** The current list of entries in this JAR */
  private final LinkedList entryList = new LinkedList();

  /** The compressed file being read and written */
  private final File compressedFile;

  /** The ZipFile instance for the existing compressed jar */
  private ZipFile zipFile;

  /** A flag indicating if the underlying streams are open */
  private boolean open = true;

  /** A non-static entity for optimized list entry searching */
  private final MemoryEntry search = new MemoryEntry();

  /** The proxied instance of ILogger passed in */
  private final ProxyLogger logger;

  /** Obfuscator safety abort flag */
  public static int abortFlag;

  /** Static messages */
  private static String[] messages = {
    // index 0
    decodeChars(toKeyedChars("")),
    // index 1
    decodeChars(toKeyedChars("")),
    // index 2
    decodeChars(toKeyedChars("")),
    // index 3
    decodeChars(toKeyedChars("")),
    // index 4
    decodeChars(toKeyedChars("")),
    // index 5
    decodeChars(toKeyedChars("")),
    // index 6
    decodeChars(toKeyedChars("")),
    // index 7
    decodeChars(toKeyedChars("")),
    // index 8
    decodeChars(toKeyedChars("")),
    // index 9
    decodeChars(toKeyedChars("")),
    // index 10
    decodeChars(toKeyedChars("")),
    // index 11
    decodeChars(toKeyedChars("")),
    // index 12
    decodeChars(toKeyedChars("")),
    // index 13
    decodeChars(toKeyedChars("")),
    // index 14
    decodeChars(toKeyedChars("")),
    // index 15
    decodeChars(toKeyedChars("")),
    // index 16
    decodeChars(toKeyedChars("")),
  };

  /**
   * Allocates a compression manipulating instance.
   *
   * @param path the path of the compression file existing or to be compressed
   * @param log the active logger
   */
  public AbstractCompressionManipulator(String path, ILogger log) throws ZipException, IOException {
    this(new File(path), log);
  }

  /**
   * Allocates a compression manipulating instance.
   *
   * @param file the compression file existing or to be compressed
   * @param log the active logger
   */
  public AbstractCompressionManipulator(File file, ILogger log) throws ZipException, IOException {
    compressedFile = file;
    logger = new ProxyLogger(log);
    loadExisting();
  }

  /**
   * Returns a ZipFile representing the existing compressed file.
   *
   * @param zFile the file object to open as compressed
   * @return the opened zip file
   *
   * @throw IOException when the file cannot be opened
   */
  protected abstract ZipFile getZipFile(File zFile) throws ZipException, IOException;

  /**
   * Returns an output stream ready for writing with the specified file.
   */
  protected abstract ZipOutputStream getOutputStream(File outFile) throws IOException;

  /**
   * Should return a ZipEntry for the specified entry name.
   */
  protected abstract ZipEntry getZipEntry(String entryName);

  /**
   * Closes all open file streams and resources.
   */
  public synchronized void close() {
    if (zipFile != null) {
      // Close underlying compressed jar stream.
      try {
        zipFile.close();
      } catch (Exception ignore) {
      }
    }
    open = false;

    // Close all open file streams.
    closeEntries();

    // Clear all entries.
    clearEntries();
  }

  /**
   * Closes all entries currently collected.
   * Only entries holding stream instances have anything to close.
   */
  private void closeEntries() {
    // Close all open file streams.
    Iterator iter = entryList.iterator();
    while(iter.hasNext()) {
      ((MemoryEntry) iter.next()).close();
      if(abortFlag != 0) {
        return;
      }
    }
  }

  /**
   * Returns true if the underlying streams are still open.
   */
  public synchronized boolean isOpen() {
    return open;
  }

  /**
   * Clears all of the entries for this manipulator work.
   * This can be done to reuse or to start over.
   */
  public void clearEntries() {
    entryList.clear();
  }

  /**
   * Removes all entries with the specified name.
   *
   * @param name the name to search for.
   * @return the number of entries removed.
   */
  public int removeAll(String name) {
    int removeAll = 0;
    Iterator iter = entryList.iterator();
    while(iter.hasNext()) {
      if(!((MemoryEntry) iter.next()).name.equalsIgnoreCase(name)) continue;
      iter.remove();
      removeAll++;
      if(abortFlag != 0) {
        return removeAll;
      }
    }
    return removeAll;
  }

  /**
   * Removes the specified entry with the specified entryName and base path.
   * All slashes must be forward "/" and no leading slash should be present.
   *
   * @param entryName the name for the entry (do not include the basePath)
   * @param basePath the base path of the entry.
   * @return true if the entry is removed
   */
  public boolean removeEntry(String entryName, String basePath) {
    basePath = normalizeBase(basePath);
    search.basePath = basePath;
    search.name = entryName;
    return entryList.remove(search);
  }

  /**
   * Removes the specified entry.
   * All slashes must be forward "/" and no leading slash should be present.
   *
   * @param name the complete name for the entry.
   * @return true if the entry is removed
   */
  public boolean removeEntry(String name) {
    String basePath = getEntryBasePath(name);
    name = getEntryName(name);
    return removeEntry(name, basePath);
  }

  /**
   * Returns true if this set of entries contains the specified
   * entry with the specified entry name and base path.
   * All slashes must be forward "/".
   *
   * @param entryName the name for the entry (do not include the basePath)
   * @param basePath the base path of the entry.
   * @return true if this entry exists
   */
  public boolean containsEntry(String entryName, String basePath) {
    basePath = normalizeBase(basePath);
    search.basePath = basePath;
    search.name = entryName;
    return entryList.contains(search);
  }

  /**
   * Returns true if this set of entries contains the specified
   * entry.
   * All slashes must be forward "/" and no leading slash should be present.
   *
   * @param name the complete name for the entry.
   * @return true if this entry exists
   */
  public boolean containsEntry(String name) {
    String basePath = getEntryBasePath(name);
    name = getEntryName(name);
    return containsEntry(name, basePath);
  }

  /**
   * Returns true if this set of entries contains the specified
   * entry disregarding the basePath of the entry, and only matching
   * entries that equivalently match the entryName.
   *
   * @param entryName the name for the entry (do not include the basePath)
   * @return true if the entryName is located in any of the basePaths.
   */
  public boolean containsAny(String entryName) {
    Iterator iter = entryList.iterator();
    while(iter.hasNext()) {
      // Loop through all entries and compare the name only.
      if(((MemoryEntry) iter.next()).name.equalsIgnoreCase(entryName)) {
        return true;
      } // end if
    } // end while
    return false;
  }

  /**
   * Returns the number of entries.
   *
   * @return the total number of entries pending/added.
   */
  public int getNumberOfEntries() {
    return entryList.size();
  }

  /**
   * Returns a string array of all entries.
   *
   * @return a unique string array of entries.
   */
  public String[] getEntriesNames() {
    String[] names = new String[entryList.size()];
    Iterator iter = entryList.iterator();
    for(int i = 0; iter.hasNext(); i++) {
      names[i] = iter.next().toString();
      if(abortFlag != 0) {
        return names;
      }
    }

    return names;
  }

  /**
   * Adds the specified file as an entry. Directories are not accepted.
   *
   * @param filePath the path to the file to add
   * @param basePath the path to place the entry in (always "/" forward)
   */
  public void addEntry(String filePath, String basePath)
    throws DuplicateEntryException, IOException {
    addEntry(new File(filePath), basePath);
  }

  /**
   * Adds the specified file as an entry. Directories are not accepted.
   *
   * @param f the file to add
   * @param basePath the path to place the entry in (always "/" forward)
   */
  public void addEntry(File f, String basePath)
    throws DuplicateEntryException, IOException {
    addEntry(f, f.getName(), basePath);
  }

  /**
   * Adds the specified file as an entry. Directories are not accepted.
   *
   * @param f the file to add
   * @param entryName the name to place it under
   * @param basePath the path to place the entry in (always "/" forward)
   */
  public void addEntry(File f, String entryName, String basePath)
    throws DuplicateEntryException, IOException {
    basePath = normalizeBase(basePath);
    if(!f.exists()) {
      throw new FileNotFoundException(f.getAbsolutePath());
    } else if(f.isDirectory()) {
      throw new IOException(messages[16]);
    }

    MemoryEntry me = new MemoryEntry();
    me.basePath = basePath;
    me.name = entryName;
    me.file = f;
    addToList(me);
  }

  /**
   * Adds an entry to the compressed jar with the specified.  All slashes must
   * be forward "/" and no leading slash should be present.  This method
   * will clone the byte array to prevent corruption.
   *
   * @param bytes the set of bytes to add as an entry
   * @param entryName the entry name.
   * @param basePath the base path.
   */
  public void addEntry(byte[] bytes, String entryName, String basePath)
    throws DuplicateEntryException {
    addEntry(bytes, 0, bytes.length, entryName, basePath);
  }

  /**
   * Adds an entry to the compressed jar with the specified.  All slashes must
   * be forward "/" and no leading slash should be present.  This method
   * will clone the byte array to prevent corruption.
   *
   * @param bytes the set of bytes to add as an entry
   * @param name the entry complete name.
   */
  public void addEntry(byte[] bytes, String name)
    throws DuplicateEntryException {
    String basePath = getEntryBasePath(name);
    name = getEntryName(name);
    addEntry(bytes, name, basePath);
  }

  /**
   * Adds an entry to the compressed jar with the specified.  All slashes must
   * be forward "/" and no leading slash should be present.  This method
   * will clone the byte array to prevent corruption.  The indexed bytes
   * will be copied.
   *
   * @param bytes the set of bytes to add as an entry
   * @param offset the offset into the array
   * @param length the length to add
   * @param name the entry complete name.
   */
  public void addEntry(byte[] bytes, int offset, int length, String name)
    throws DuplicateEntryException {
    String basePath = getEntryBasePath(name);
    name = getEntryName(name);
    addEntry(bytes, offset, length, name, basePath);
  }

  /**
   * Adds an entry to the compressed jar with the specified.  All slashes must
   * be forward "/" and no leading slash should be present.  This method
   * will clone the byte array to prevent corruption.  The indexed bytes
   * will be copied.
   *
   * @param bytes the set of bytes to add as an entry
   * @param offset the offset into the array
   * @param length the length to add
   * @param entryName the entry name.
   * @param basePath the base path.
   */
  public void addEntry(byte[] bytes, int offset, int length, String entryName, String basePath)
    throws DuplicateEntryException {
    basePath = normalizeBase(basePath);

    // Create path entry instance.
    MemoryEntry me = new MemoryEntry();
    me.basePath = basePath;
    me.name = entryName;
    byte[] entryBytes = new byte[length];
    System.arraycopy(bytes, offset, entryBytes, 0, length);
    // Copy bytes to plug potential corruption.
    me.bytes = entryBytes;
    addToList(me);
  }

  /**
   * Adds an entry to the compressed jar with the specified.  All slashes must
   * be forward "/" and no leading slash should be present.
   *
   * @param is the input stream to take as an entry
   * @param entryName the entry name.
   * @param basePath the base path.
   */
  public void addEntry(InputStream is, String entryName, String basePath)
    throws DuplicateEntryException {
    basePath = normalizeBase(basePath);

    // Create path entry instance.
    MemoryEntry me = new MemoryEntry();
    me.basePath = basePath;
    me.name = entryName;
    me.stream = is;
    addToList(me);
  }

  /**
   * Adds an entry to the compressed jar with the specified.  All slashes must
   * be forward "/" and no leading slash should be present.
   *
   * @param is the input stream to take as an entry
   * @param name the entry complete name.
   */
  public void addEntry(InputStream is, String name)
    throws DuplicateEntryException {
    String basePath = getEntryBasePath(name);
    name = getEntryName(name);
    addEntry(is, name, basePath);
  }

  /**
   * Returns an input stream that may be read to access an entry.  Only
   * the collected entries are searched.
   *
   * @param entryName the entry name
   * @param basePath the base path to search for
   * @return the input stream to access the entry, or null if none matches
   */
  public InputStream getInputStream(String entryName, String basePath)
      throws IOException {
    basePath = normalizeBase(basePath);

    Iterator iter = entryList.iterator();
    while(iter.hasNext()) {
      // Loop through all entries and compare name and base path.
      MemoryEntry me = (MemoryEntry) iter.next();
      if(me.name.equalsIgnoreCase(entryName) &&
          me.basePath.equalsIgnoreCase(basePath)) {
        return me.getInputStream(zipFile);
      } // end if
    } // end while

    // No matching entry.
    return null;
  }

  /**
   * Returns an input stream that may be read to access an entry.  Only
   * the collected entries are searched.
   *
   * @param name the complete entry name
   * @return the input stream to access the entry, or null if none matches
   */
  public InputStream getInputStream(String name) throws IOException {
    Iterator iter = entryList.iterator();
    while(iter.hasNext()) {
      // Loop through all entries and compare the complete name.
      MemoryEntry me = (MemoryEntry) iter.next();
      if(me.toString().equalsIgnoreCase(name)) {
        return me.getInputStream(zipFile);
      } // end if
    } // end while

    return null;
  }

  /**
   * Writes all entries to a temporary compressed file and moves it into
   * place of the compressed file.
   */
  public synchronized void commit() throws IOException {
    // Test for closed instance.
    if(!open) {
      throw new IOException(messages[2]);
    }

    boolean deleted = false;
    File tempFile = null;
    // In the event of exception or early quit, make sure it is closed.
    try {
       tempFile = File.createTempFile(messages[9], messages[7]);
       logger.info(messages[10] + tempFile.getName() + messages[5] + compressedFile.getAbsolutePath());
       // Compression level
       ZipOutputStream output = getOutputStream(tempFile);
       output.setMethod(8);
       output.setLevel(9);

       logger.info(messages[8] + tempFile.getName());
       // Write every entry to the output stream.
       Iterator iter = entryList.iterator();
       while(iter.hasNext()) {
         MemoryEntry me = (MemoryEntry) iter.next();
         // Write the entry to the output stream
         writeEntry(output, me, zipFile);
         if(abortFlag != 0) {
           RecoverableException.counter++;
           break;
         }
       } // end while

       // Finish the compressed file.
       output.flush();
       output.close();

       // Ensure that open resources are closed.
       this.close();

       logger.info(messages[6] + tempFile.getName());
       if(compressedFile.exists()) {
         // Delete the existing specified output archive
         if(compressedFile.delete()) {
           deleted = true;
         } else {
           deleted = false;
         }
       } else {
         deleted = true;
       } // end if
       if(!deleted) {
         logger.error(messages[11] + compressedFile.getAbsolutePath() + "");
       }

       // Move the temporary file into place, copying it when the rename fails.
       if(!tempFile.renameTo(compressedFile)
           && !copyFile(tempFile, compressedFile)) {
         logger.error(messages[0] + tempFile.getName() + messages[4] + compressedFile.getAbsolutePath() + "");
         if(abortFlag == 0) {
           return;
         }
       }

       if(deleted) {
         logger.info(messages[1] + compressedFile.getAbsolutePath() + messages[3]);
       }
     } finally {
       // Keep the temporary file once the original is gone; it may hold the only archive.
       if(tempFile != null && !deleted) {
         tempFile.delete();
       }
       close();
     }
  }

  /**
   * Writes the data contained in the MemoryEntry to the ZipOutput stream.
   */
  private void writeEntry(ZipOutputStream output, MemoryEntry me, ZipFile zipFile)
      throws IOException {
    // Test if the entry includes a byte array.
    if(me.bytes != null) {
      writeStream(output, me, new ByteArrayInputStream(me.bytes));
      if(abortFlag == 0) {
        return;
      }
    }

    // Test if the entry includes a file reference.
    if(me.file != null) {
      writeStream(output, me, new FileInputStream(me.file));
      if(abortFlag == 0) {
        return;
      }
    }

    // Test if the entry includes a zip entry.
    if(me.zipEntry != null) {
      // If a zip entry is defined then get the corresponding input stream.
      InputStream is = zipFile.getInputStream(me.zipEntry);
      if(is == null) {
        logger.warn(messages[12] + me.zipEntry.getName() + messages[13] + zipFile.getName() + messages[14]);
        return;
      }
      writeStream(output, me, is);
      if(abortFlag == 0) {
        return;
      }
    }

    // Test if the entry includes an alive stream.
    if(me.stream != null) {
      // If the input stream supports mark/reset, then reset().
      if(me.stream.markSupported()) {
        me.stream.reset();
      }
      writeStream(output, me, me.stream);
    }
  }

  /**
   * Actually writes the specified input stream to the output zip stream.
   */
  private void writeStream(ZipOutputStream output, MemoryEntry me, InputStream is)
      throws IOException {
    // The size of the transfer buffer read.
    byte[] buffer = new byte[0x1000]; // 4096 bytes.
    // The number of bytes collected during a read().
    int len = 0;

    try {
      // Copy the the compressed file.
      output.putNextEntry(getZipEntry(me.toString()));
      while((len = is.read(buffer)) != -1) {
        output.write(buffer, 0, len);
        if(abortFlag != 0) {
          break;
        }
      } // end while

      output.closeEntry();
    } finally {
      // Close the input stream bytes or file.
      is.close();
    }
  }

  /**
   * Copies the input file to the output file and deletes the input file.
   * Used when the rename fails.
   *
   * @param in the file to copy from
   * @param out the file to copy to
   * @return true if the input file was deleted after copying
   */
  private boolean copyFile(File in, File out) throws IOException {
    FileInputStream fis = null;
    FileOutputStream fos = null;
    // Create the output file.
    out.createNewFile();

    try {
      // Prepare the streams for reading and writing.
      fis = new FileInputStream(in);
      fos = new FileOutputStream(out);

      // The size of the transfer buffer read.
      byte[] buffer = new byte[0x2000];
      // The number of bytes collected during a read().
      int len = 0;

      while((len = fis.read(buffer)) != -1) {
        fos.write(buffer, 0, len);
        if(abortFlag != 0) {
          break;
        }
      }
    } finally {
      if(fis != null)
        fis.close();
      if(fos != null)
        fos.close();
    }

    // Delete the input file.
    return in.delete();
  }

  /**
   * Adds the specified entry to the list.
   *
   * @throw DuplicateEntryException if the entry already exists.
   */
  private void addToList(MemoryEntry me) throws DuplicateEntryException {
    if(entryList.contains(me)) {
      throw new DuplicateEntryException(me.toString());
    }
    entryList.add(me);
  }

  /**
   * Adds the specified ZipEntry to the entry list. This is used when reading
   * existing compressed archives.
   *
   * @param ze the entry of the existing archive
   * @param entryName the entry name
   * @param basePath the base path of the entry
   */
  private void addZipEntry(ZipEntry ze, String entryName, String basePath)
      throws DuplicateEntryException {
    // Create path entry instance.
    MemoryEntry me = new MemoryEntry();
    me.basePath = basePath;
    me.name = entryName;
    me.zipEntry = ze;
    addToList(me);
  }

  /**
   * Ensures the base path contains all of the correct characters to
   * be stored and compared correctly.
   */
  private String normalizeBase(String basePath) {
    if(!basePath.equals("") && !basePath.endsWith("")) {
      if(basePath.endsWith("")) {
        // Remove last slash and replace with forward slash.
        basePath = basePath.substring(0, basePath.length() - 1);
        basePath += '/';
      } else {
        // Just add forward slash since none exists.
        basePath += '/';
      } // end if
    } // end if
    return basePath;
  }

  /**
   * This method will load an existing jar file populating the
   * compressed entries and details.
   */
  private void loadExisting() throws ZipException, IOException {
    // Load the existing jar file.
    if(compressedFile.exists()) {
      // The ZipFile for reading existing files.
      zipFile = getZipFile(compressedFile);

      // Load all Zip Entries.
      Enumeration e = zipFile.entries();
      while(e.hasMoreElements()) {
        ZipEntry entry = (ZipEntry) e.nextElement();
        // Add the the entry.
        if(!entry.isDirectory()) {
          String fileName = getEntryName(entry.getName());
          String basePath = getEntryBasePath(entry.getName());
          try {
            addZipEntry(entry, fileName, basePath);
          } catch(DuplicateEntryException dee) {
            throw new IOException(messages[15] + dee);
          }
        } // end if
      } // end while
    } // end if
  }

  /**
   * The entry name.
   *
   * @param name the name to parse.
   * @return the name without the base path.
   */
  public static String getEntryName(String name) {
    if((name.indexOf('/') > -1) && !name.endsWith("")) {
      name = name.substring(name.lastIndexOf('/') + 1);
    } // end if
    return name;
  }

  /**
   * The base path for the entry name.
   *
   * @param name the name to parse.
   * @return the base path of the name.
   */
  public static String getEntryBasePath(String name) {
    String basePath = "";
    if((name.indexOf('/') > -1) && !name.endsWith("")) {
      // Get the index of the last "/" and grab the substring.
      basePath = name.substring(0, name.lastIndexOf('/') + 1);
    } // end if
    return basePath;
  }

  /**
   * This class is an internal class for in memory pending entries.
   * This will allow only 1 of the options to be utilized per entry; ie,
   * the entries are not cumulative.
   */
  private final static class MemoryEntry {
    /** The name of this entry */
    private String name;

    /** The base path for this entry */
    private String basePath;

    /** Any pending added bytes for this entry */
    private byte[] bytes;

    /** Any pending added file for this entry */
    private File file;

    /** Any pending added stream for this entry */
    private InputStream stream;

    /** The entry of the existing compressed file */
    private ZipEntry zipEntry;

    /**
     * Returns the complete path for this entry
     */
    public String toString() {
      return basePath + name;
    }


    /**
     * Attemps to close the entry.
     */
    public void close() {
      if(stream != null) {
        try {
          stream.close();
        } catch(Exception e) {
          // Safe to ignore
        }
      } // end if
    }

    /**
     * Returns true if the item is equal to another memory entry.
     */
    public boolean equals(Object other) {
      return other instanceof MemoryEntry &&
        toString().equalsIgnoreCase(other.toString());
    }

    public int hashCode() {
      return toString().hashCode();
    }

    /**
     * Returns a valid input stream for this entry, the zip file is the current
     * compressed jar file and is used to obtain the entry.
     *
     * @param zipFile the existing zip file for known entries not pending.
     */
    public InputStream getInputStream(ZipFile zipFile) throws IOException {
      // Test if the entry includes a byte array.
      if(bytes != null) {
       return new ByteArrayInputStream(bytes);
      }
      // Test if the entry includes a file reference.
      if(file != null) {
       return new FileInputStream(file);
      }
      // Test if the entry includes a zip entry.
      if(zipEntry != null) {
       return zipFile.getInputStream(zipEntry);
      }
      // Test if the entry includes an alive stream.
      if(stream != null) {
       return stream;
      }
      return null;
    }
  }

  /**
   * Decoding helpers for the static messages.
   */
  private static char[] toKeyedChars(String str) {
    char[] message = str.toCharArray();
   if(message.length == 1) message[0] ^= 0x42;
    return message;
  }

  private static String decodeChars(char[] message) {
  for(int i = 0, l = message.length; i < l; i++) {
    message[i] = (char) (message[i] ^ (i%5 == 0 ? 113 : i%5 == 1 ? 39 : i%5 == 2 ? 5 : i%5 == 3 ? 118 : 66));
  }
    return new String(message).intern();
  }
}
