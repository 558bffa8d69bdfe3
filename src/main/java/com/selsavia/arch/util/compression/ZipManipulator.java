package com.selsavia.arch.util.compression;

import com.selsavia.arch.update.ILogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * This class extends a abstract manipulator in order to perform operation on
 * zip archive.
 * 
 */
public class ZipManipulator extends AbstractCompressionManipulator {

  /**
   * Instantiates a new zip manipulator.
   * 
   * @param zip
   *          the zip
   * @param logger
   *          the logger
   * @throws ZipException
   *           A zip error occurs.
   * @throws IOException
   *           if the zip cannot be read.
   */
  public ZipManipulator(File zip, ILogger logger) throws ZipException, IOException {
    super(zip, logger);
  }

  /**
   * Instantiates a new zip manipulator.
   * 
   * @param zipPath
   *          the zip path
   * @param logger
   *          the logger
   * @throws ZipException
   *           A zip error occurs.
   * @throws IOException
   *           if the zip cannot be read.
   */
  public ZipManipulator(String zipPath, ILogger logger) throws ZipException, IOException {
    super(zipPath, logger);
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
    return new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zip, false)));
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
    return new ZipFile(zip);
  }

  /**
   * Gets the zip entry from a file name.
   * 
   * @param name
   *          the name
   * @return the zip entry
   */
  protected ZipEntry getZipEntry(String name) {
    return new ZipEntry(name);
  }

}
