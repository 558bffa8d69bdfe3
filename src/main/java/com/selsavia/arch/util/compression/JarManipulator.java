package com.selsavia.arch.util.compression;

import com.selsavia.arch.update.ILogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * This class extends a zip manipulator object in order to perform operation on
 * jar archive.
 * 
 */
public class JarManipulator extends AbstractCompressionManipulator {
  /** The manifest associated with this jar archive. */
  private Manifest manifest; //NOPMD


  /**
   * Instantiates a new jar manipulator.
   * 
   * @param zip
   *          the zip
   * @param logger
   *          the logger
   * @throws ZipException
   *           A zip error occurs.
   * @throws IOException
   *           if the jar cannot be read.
   */
  public JarManipulator(File zip, ILogger logger) throws ZipException, IOException {
    super(zip, logger);

    // retrieve the manifest from the jar file, if exist
    if (zip.exists()) {
      try {
        JarFile jarFile = new JarFile(zip);
        manifest = jarFile.getManifest();
        jarFile.close();
      }
      catch (Exception ex) {
        throw new IOException(strings[2] + zip.getCanonicalPath() + "\n" + ex);
      }

      removeEntry(strings[1], strings[0]);
    }
  }

  /**
   * Instantiates a new jar manipulator.
   * 
   * @param zipPath
   *          the zip path
   * @param logger
   *          the logger
   * @throws ZipException
   *           A zip error occurs.
   * @throws IOException
   *           if the jar cannot be read.
   */
  public JarManipulator(String zipPath, ILogger logger) throws ZipException, IOException {
    this(new File(zipPath), logger);
  }

  /**
   * Gets the output stream for the current zip file.
   * 
   * @param zip
   *          the zip
   * @return the output stream
   * @throws IOException
   *           if the file cannot be opened for writing.
   */
  protected ZipOutputStream getOutputStream(File zip) throws IOException {
    // save zip and create jar outputstream
    if (manifest != null) {
      return new JarOutputStream(new BufferedOutputStream(new FileOutputStream(zip, false)), manifest);
    }
    else {
      return new JarOutputStream(new BufferedOutputStream(new FileOutputStream(zip, false)));
    }
  }

  /**
   * Gets the zip file from a file.
   * 
   * @param zip
   *          the zip
   * @return the zip file
   * @throws ZipException
   *           A zip error occurs.
   * @throws IOException
   *           if the file cannot be read.
   */
  protected ZipFile getZipFile(File zip) throws ZipException, IOException {
    return new JarFile(zip);
  }

  /**
   * Gets the zip entry from a file name.
   * 
   * @param name
   *          the name
   * @return the zip entry
   */
  protected ZipEntry getZipEntry(String name) {
    return new JarEntry(name);
  }

  /**
   * Gets the manifest.
   * 
   * @return the manifest
   */
  public Manifest getManifest() {
    return manifest;
  }

  /**
   * Sets the manifest.
   * 
   * @param m
   *          the new manifest
   */
  public void setManifest(Manifest m) {
    manifest = m;
  }

  static private char[] toChars(String key){
	  char chars[] = key.toCharArray();      
	  if (chars.length == 1) {
	     chars[0] = (char) (chars[0] ^ 0x21);         
	  }
	  return chars;
	  }
	  
   static private String decrypt(char[] buffer) {
      final int length = buffer.length;
      for (int i=0; i<length; i++) {
        char c = buffer[i];
        switch ( i % 5 ) {
          case 0: c = (char) (c ^ 28); break;
          case 1: c = (char) (c ^ ';'); break;
          case 2: c = (char) (c ^ 28); break;
          case 3: c = (char) (c ^ 'c'); break;
          default: c = (char) (c ^ '!');
        }
        buffer[i] = c;
      }
      return(new String(buffer).intern());
    }
  
  private static String[] strings = { 
	  decrypt(toChars("")),
	  decrypt(toChars("")),
	  decrypt(toChars("")) 
  };
  
}
