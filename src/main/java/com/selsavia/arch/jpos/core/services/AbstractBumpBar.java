/*
 * Supplies a bump bar service on top of AbstractDriverService in which each BumpBarService18
 * getter returns a fixed 0, false or null, and each setter and operation returns without effect or
 * exception, so a subclass overrides only what its device supports. Only claim, open, close and
 * release are left abstract and must be written by every concrete subclass.
 */
package com.selsavia.arch.jpos.core.services;

import com.selsavia.arch.jpos.core.AbstractDriverService;

import jpos.JposException;
import jpos.services.BumpBarService18;
import jpos.services.EventCallbacks;

public abstract class AbstractBumpBar extends AbstractDriverService implements BumpBarService18{

	/**
	 * Does nothing, so nothing is freed here unless a subclass overrides it.
	 */
	public void deleteInstance() throws JposException {}
	public int getCapPowerReporting() throws JposException {return 0;}
	public boolean getCapTone() throws JposException {return false;}
	public boolean getAsyncMode() throws JposException {return false;}
	public void setAsyncMode(boolean asyncMode) throws JposException {}
	public int getAutoToneDuration() throws JposException {return 0;}
	public void setAutoToneDuration(int autoToneDuration) throws JposException {}
	public int getAutoToneFrequency() throws JposException {return 0;}
	public void setAutoToneFrequency(int autoToneFrequency) throws JposException {}
	public int getBumpBarDataCount() throws JposException {return 0;}
	public int getCurrentUnitID() throws JposException {return 0;}
	public void setCurrentUnitID(int currentUnitID) throws JposException {}
	public int getDataCount() throws JposException {return 0;}
	public boolean getDataEventEnabled() throws JposException {return false;}
	public void setDataEventEnabled(boolean dataEventEnabled) throws JposException {}
	/**
	 * Returns null rather than an empty string, so callers must check for null; getEventString
	 * does the same.
	 */
	public String getErrorString() throws JposException {return null;}
	public int getErrorUnits() throws JposException {return 0;}
	public String getEventString() throws JposException {return null;}
	public int getEventUnitID() throws JposException {return 0;}
	public int getEventUnits() throws JposException {return 0;}
	/**
	 * Zero keys are reported until a subclass overrides this.
	 */
	public int getKeys() throws JposException {return 0;}
	public int getOutputID() throws JposException {return 0;}
	public int getPowerNotify() throws JposException {return 0;}
	public void setPowerNotify(int powerNotify) throws JposException {}
	public int getPowerState() throws JposException {return 0;}
	public int getTimeout() throws JposException {return 0;}
	public void setTimeout(int timeout) throws JposException {}
	public int getUnitsOnline() throws JposException {return 0;}
	/**
	 * The tone request is silently dropped, so a caller cannot tell from the result that no sound
	 * was made.
	 */
	public void bumpBarSound(int units, int frequency, int duration, int numberOfCycles, int interSoundWait) throws JposException {}
	public void clearInput() throws JposException {}
	public void clearOutput() throws JposException {}
	public void setKeyTranslation(int units, int scanCode, int logicalKey) throws JposException {}
	public void setFreezeEvents(boolean freezeEvents) throws JposException {}
	public void checkHealth(int level) throws JposException {}
	public void directIO(int command, int[] data, Object object) throws JposException {}
	public boolean getCapStatisticsReporting() throws JposException {return false;}
	public boolean getCapUpdateStatistics() throws JposException {return false;}
	public void resetStatistics(String statisticsBuffer) throws JposException {}
	/**
	 * The passed buffer array is left as it was.
	 */
	public void retrieveStatistics(String[] statisticsBuffer) throws JposException {}
	public void updateStatistics(String statisticsBuffer) throws JposException {}

	/**
	 * These four lifecycle methods have no default, so a concrete bump bar class will not compile
	 * without them.
	 */
	public abstract void claim(int timeout) throws JposException;
	public abstract void close() throws JposException;
	public abstract void open(String logicalDeviceName, EventCallbacks eventCallbacks) throws JposException;
	public abstract void release() throws JposException;

}
