package com.selsavia.arch.jpos.core.services;

import com.selsavia.arch.jpos.core.AbstractDriverService;

import java.io.UnsupportedEncodingException;

import jpos.JposException;

/**
 * Base class for POS printer device driver services: the configured printer control character,
 * init and cut byte sequences and sleep times, and the text encoding of the printed buffers.
 * Byte sequences are configured as a list of codes separated by commas, each decimal or 0x-hexadecimal.
 */
public abstract class AbstractPOSPrinter extends AbstractDriverService {

  /** ESC, which the printer control character stands for in the printed text. */
  private static final byte ESC = 0x1B;

  private String controlChar = null;
  private byte[] initChars = new byte[0];
  private byte[] cutChars = new byte[0];
  private long sleepTime = 0;
  private long sleepTimeAfterPrint = 0;
  private boolean asyncMode = false;

  public abstract void printNormal(int station, String data) throws JposException;

  public void cutPaper(int percentage) throws JposException {
  }

  public boolean getAsyncMode() throws JposException {
    return asyncMode;
  }

  public void setAsyncMode(boolean asyncMode) throws JposException {
    this.asyncMode = asyncMode;
  }

  protected void loadPrinterControlChar(String value) {
    controlChar = (value == null || value.length() == 0) ? null : value;
  }

  protected void loadInitChars(String value) {
    initChars = toBytes(value);
  }

  protected void loadCutChars(String value) {
    cutChars = toBytes(value);
  }

  protected void loadSleepTime(String value) {
    sleepTime = value == null ? 0 : Long.parseLong(value.trim());
  }

  protected void loadSleepTimeAfterPrint(String value) {
    sleepTimeAfterPrint = value == null ? 0 : Long.parseLong(value.trim());
  }

  protected byte[] getInitChars() {
    return initChars;
  }

  protected byte[] getCutChars() {
    return cutChars;
  }

  protected long getSleepTime() {
    return sleepTime;
  }

  protected long getSleepTimeAfterPrint() {
    return sleepTimeAfterPrint;
  }

  /** The text in the configured encoding (see AbstractDriverService.getEncoding). */
  protected byte[] getEncodedBuffer(String text) throws JposException {
    try {
      return text.getBytes(getEncoding());
    } catch (UnsupportedEncodingException e) {
      throw new JposException(106, e.getMessage(), e);
    }
  }

  /** Replaces each printer control character of the buffer by ESC. */
  protected byte[] replaceControlChar(byte[] buffer) {
    if (controlChar == null) {
      return buffer;
    }
    byte control = (byte) controlChar.charAt(0);
    byte[] result = (byte[]) buffer.clone();
    for (int i = 0; i < result.length; i++) {
      if (result[i] == control) {
        result[i] = ESC;
      }
    }
    return result;
  }

  private static byte[] toBytes(String value) {
    if (value == null || value.trim().length() == 0) {
      return new byte[0];
    }
    String[] codes = value.split(",");
    byte[] bytes = new byte[codes.length];
    for (int i = 0; i < codes.length; i++) {
      String code = codes[i].trim();
      bytes[i] = (byte) (code.startsWith("0x") ? Integer.parseInt(code.substring(2), 16) : Integer.parseInt(code));
    }
    return bytes;
  }
}
