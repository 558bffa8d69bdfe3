/*
 * Base cash-drawer JPOS service in which subclasses supply the device work: opening the drawer,
 * reading its state and the open, claim, release and close lifecycle. The rest of the statistics,
 * power and capability calls get fixed defaults that report nothing supported, do nothing, or, for
 * updateStatistics, print to standard output. The parameter-name constants and the print prefix
 * are built at class load by the same XOR routine the class defines at its end.
 */
package com.selsavia.arch.jpos.core.services;

import com.selsavia.arch.jpos.core.AbstractDriverService;

import jpos.JposException;
import jpos.services.CashDrawerService18;
import jpos.services.EventCallbacks;

/**
 * Base class for cash drawer device driver service
 *
 */
public abstract class AbstractCashDrawer extends AbstractDriverService implements CashDrawerService18 {
  /**
   * Public key names that subclasses or callers can use to read drawer settings; each is computed
   * once when the class loads.
   */
  public static final String PARAM_OPENS_ON_CTS = decode(toChars(""));
  public static final String PARAM_DRAWERTYPE = decode(toChars(""));
  public static final String PARAM_TENDER_IDS = decode(toChars(""));
  public static final String PARAM_OPERATION_MODE = decode(toChars(""));
  public static final String PARAM_STATUS_VERIFICATION_INTERVAL_BEFORE_OPEN = decode(toChars(""));
  public static final String PARAM_STATUS_VERIFICATION_INTERVAL_AFTER_OPEN = decode(toChars(""));

  /**
   * The device-specific core is left to subclasses, including the whole open, claim, release and
   * close sequence.
   */
  public abstract boolean getDrawerOpened() throws JposException;

  public abstract void openDrawer() throws JposException;

  public abstract void claim(int timeout) throws JposException;

  public abstract void open(String deviceName, EventCallbacks cb) throws JposException;

  public abstract void release() throws JposException;

  public abstract void close() throws JposException;

  /**
   * Every capability query returns false, so clients see no status, statistics or multi-drawer
   * support.
   */
  public boolean getCapStatisticsReporting() throws JposException {
    return false;
  }

  public boolean getCapStatus() throws JposException {
    return false;
  }

  public boolean getCapStatusMultiDrawerDetect() throws JposException {
    return false;
  }

  public boolean getCapUpdateStatistics() throws JposException {
    return false;
  }

  /**
   * Power state, capability and notify all report 0, and setPowerNotify ignores its value.
   */
  public int getPowerState() throws JposException {
    return 0;
  }

  public int getCapPowerReporting() throws JposException {
    return 0;
  }

  public int getPowerNotify() throws JposException {
    return 0;
  }

  public void setPowerNotify(int powerNotify) throws JposException {

  }

  /**
   * Returns at once without waiting or beeping; a subclass must override it to block until the
   * drawer closes.
   */
  public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
      throws JposException {

  }

  public void resetStatistics(String statisticsNames) throws JposException {

  }

  /**
   * Leaves the buffer unchanged.
   */
  public void retrieveStatistics(String[] statisticsBuffer) throws JposException {

  }

  /**
   * Static fields initialise in textual order, so this runs after the PARAM_ constants.
   */
  private static String statisticsPrefix = decode(toChars(""));

  public void updateStatistics(String statisticsNames) throws JposException {
    // Prints to standard output rather than to a log and keeps no statistics.
    System.out.println(statisticsPrefix + statisticsNames);
  }

  /**
   * First step of restoring the packed string constants.
   */
  private static char[] toChars(String s) {
    char[] chars = s.toCharArray();
    // As in the changer class, only single-character input gets an extra XOR, here with 7.
    if (chars.length == 1) {
      chars[0] ^= 7;
    }
    return chars;
  }

  /**
   * XOR-decodes the packed string constants with a five character key.
   */
  private static String decode(char[] chars) {
    // Each character is XORed with a key chosen by its index modulo 5; for example, index 6 uses
    // key 3.
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 78;
          break;
        case 1:
          key = 3;
          break;
        case 2:
          key = 8;
          break;
        case 3:
          key = 32;
          break;
        default:
          key = 7;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    // Interning makes equal decoded constants the same String instance.
    return new String(chars).intern();
  }

}
