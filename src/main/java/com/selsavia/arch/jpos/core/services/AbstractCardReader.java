/*
 * Magnetic stripe reader service base that stores the settable properties in plain fields and
 * returns fixed values for capabilities, power state, data count and decoded fields. The setters
 * store whatever they are given, with no range checks and no effect on the device. Every track
 * getter returns the same shared empty array, and clearInput does nothing, so a subclass that
 * reads cards overrides these methods.
 */
package com.selsavia.arch.jpos.core.services;

import com.selsavia.arch.jpos.core.AbstractDriverService;

import jpos.JposException;
import jpos.services.MSRService17;

/**
 * Base class for magnetic card reader (MSR) device driver services: the MSR properties,
 * with no decoded fields; drivers give the track data they read.
 */
public abstract class AbstractCardReader extends AbstractDriverService implements MSRService17 {

  /**
   * Shared by all six track getters; having length 0, callers cannot change its contents.
   */
  private static final byte[] NO_DATA = new byte[0];

  private boolean autoDisable = false;
  private boolean dataEventEnabled = false;
  private boolean decodeData = false;
  private boolean parseDecodeData = false;
  private boolean transmitSentinels = false;
  /**
   * Kept exactly as set; no value is checked against the JavaPOS constants.
   */
  private int errorReportingType = 0;
  private int tracksToRead = 0;
  private int powerNotify = 0;

  /**
   * Fixed capabilities: ISO cards are reported as supported, JIS types and sentinel transmission
   * are not, and power reporting is 0.
   */
  public boolean getCapISO() throws JposException { return true; }
  public boolean getCapJISOne() throws JposException { return false; }
  public boolean getCapJISTwo() throws JposException { return false; }
  public boolean getCapTransmitSentinels() throws JposException { return false; }
  public int getCapPowerReporting() throws JposException { return 0; }
  /**
   * Fixed at 0 whatever setPowerNotify was given.
   */
  public int getPowerState() throws JposException { return 0; }
  public int getPowerNotify() throws JposException { return powerNotify; }
  public void setPowerNotify(int powerNotify) throws JposException { this.powerNotify = powerNotify; }

  public boolean getAutoDisable() throws JposException { return autoDisable; }
  public void setAutoDisable(boolean autoDisable) throws JposException { this.autoDisable = autoDisable; }
  public boolean getDataEventEnabled() throws JposException { return dataEventEnabled; }
  public void setDataEventEnabled(boolean enabled) throws JposException { this.dataEventEnabled = enabled; }
  public boolean getDecodeData() throws JposException { return decodeData; }
  public void setDecodeData(boolean decodeData) throws JposException { this.decodeData = decodeData; }
  public boolean getParseDecodeData() throws JposException { return parseDecodeData; }
  public void setParseDecodeData(boolean parse) throws JposException { this.parseDecodeData = parse; }
  public boolean getTransmitSentinels() throws JposException { return transmitSentinels; }
  public void setTransmitSentinels(boolean transmit) throws JposException { this.transmitSentinels = transmit; }
  public int getErrorReportingType() throws JposException { return errorReportingType; }
  public void setErrorReportingType(int type) throws JposException { this.errorReportingType = type; }
  public int getTracksToRead() throws JposException { return tracksToRead; }
  public void setTracksToRead(int tracks) throws JposException { this.tracksToRead = tracks; }
  /**
   * Fixed at 0, because nothing here queues data.
   */
  public int getDataCount() throws JposException { return 0; }

  /**
   * The decoded fields stay empty even when decodeData or parseDecodeData is set to true.
   */
  public String getAccountNumber() throws JposException { return ""; }
  public String getExpirationDate() throws JposException { return ""; }
  public String getFirstName() throws JposException { return ""; }
  public String getMiddleInitial() throws JposException { return ""; }
  public String getServiceCode() throws JposException { return ""; }
  public String getSuffix() throws JposException { return ""; }
  public String getSurname() throws JposException { return ""; }
  public String getTitle() throws JposException { return ""; }

  public byte[] getTrack1Data() throws JposException { return NO_DATA; }
  public byte[] getTrack1DiscretionaryData() throws JposException { return NO_DATA; }
  public byte[] getTrack2Data() throws JposException { return NO_DATA; }
  public byte[] getTrack2DiscretionaryData() throws JposException { return NO_DATA; }
  public byte[] getTrack3Data() throws JposException { return NO_DATA; }
  public byte[] getTrack4Data() throws JposException { return NO_DATA; }

  /**
   * Does nothing here, since no input is queued at this level.
   */
  public void clearInput() throws JposException {
  }
}
