package com.selsavia.arch.jpos.core.services;

import com.selsavia.arch.jpos.core.AbstractDriverService;

import jpos.JposException;
import jpos.services.ToneIndicatorService18;

public class AbstractToneIndicator extends AbstractDriverService implements ToneIndicatorService18 {
    public static final String PARAM_DURATION = decode(toChars(""));


    public boolean getCapStatisticsReporting() throws JposException {
        return false;
    }


    public boolean getCapUpdateStatistics() throws JposException {
        return false;
    }


    public void resetStatistics(String s) throws JposException {
    }


    public void retrieveStatistics(String[] strings) throws JposException {
    }


    public void updateStatistics(String s) throws JposException {
    }


    public int getCapPowerReporting() throws JposException {
        return 0;
    }


    public int getPowerNotify() throws JposException {
        return 0;
    }


    public void setPowerNotify(int i) throws JposException {
    }


    public int getPowerState() throws JposException {
        return 0;
    }


    public boolean getCapPitch() throws JposException {
        return false;
    }


    public boolean getCapVolume() throws JposException {
        return false;
    }


    public boolean getAsyncMode() throws JposException {
        return false;
    }


    public void setAsyncMode(boolean b) throws JposException {
    }


    public int getInterToneWait() throws JposException {
        return 0;
    }


    public void setInterToneWait(int i) throws JposException {
    }


    public int getOutputID() throws JposException {
        return 0;
    }


    public int getTone1Duration() throws JposException {
        return 0;
    }


    public void setTone1Duration(int i) throws JposException {
    }


    public int getTone1Pitch() throws JposException {
        return 0;
    }


    public void setTone1Pitch(int i) throws JposException {
    }


    public int getTone1Volume() throws JposException {
        return 0;
    }


    public void setTone1Volume(int i) throws JposException {
    }


    public int getTone2Duration() throws JposException {
        return 0;
    }


    public void setTone2Duration(int i) throws JposException {
    }


    public int getTone2Pitch() throws JposException {
        return 0;
    }


    public void setTone2Pitch(int i) throws JposException {
    }


    public int getTone2Volume() throws JposException {
        return 0;
    }


    public void setTone2Volume(int i) throws JposException {
    }


    public void clearOutput() throws JposException {
    }


    public void sound(int i, int i2) throws JposException {
    }


    public void soundImmediate() throws JposException {
    }


    public String getDeviceControlDescription() {
        return "";
    }


    public int getDeviceControlVersion() {
        return 0;
    }

    private static char[] toChars(String s){char[] a=s.toCharArray();if(a.length== 1){a[0]^='3';}return a;}

    private static String decode(char[] a){for(int i=0;i<a.length;i++){switch(i%5){case 0:a[i]^='R';break;case 1:a[i]^='\u0007';break;case 2:a[i]^='\u0004';break;case 3:a[i]^='c';break;default:a[i]^='3';break;}}return new String(a).intern();}
}
