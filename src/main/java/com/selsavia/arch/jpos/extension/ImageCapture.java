/*
 * JavaPOS control for an image capture device, extending BaseJposControl. The base control passes
 * the opened service to setDeviceService, which keeps it as an ImageCaptureService, and
 * captureRawImage forwards to it. Data and status listeners sit in two lists that serve as their
 * own locks for registration and delivery. The inner callbacks, handed to the service through
 * createEventCallbacks, pass data and status events on to those listeners, and eventCount is
 * static and shared by every instance.
 */
package com.selsavia.arch.jpos.extension;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.drivers.general.UrlCameraDriver;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import jpos.BaseControl;
import jpos.BaseJposControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

/**
 * This class serves as the JavaPOS extension device.  It must have a JavaPOS common control interface and a service
 * interface.
 */
public class ImageCapture extends BaseJposControl implements ImageCaptureControl, JposConst {
    /**
     * Each list is locked both when it changes and while its events are being delivered.
     */
    private final List dataListeners = new LinkedList();
    private final List statusListeners = new LinkedList();
    private ImageCaptureService imageService;

    /**
     * Of the five callbacks, only data and status events reach listeners; the other three are
     * ignored.
     */
    protected EventCallbacks createEventCallbacks() {
        return new ImageCaptureCallbacks();
    }

    /**
     * A service of another type fails the cast and becomes JPOS_E_NOSERVICE; a null service casts
     * without error and leaves imageService null.
     */
    protected void setDeviceService(BaseService service, int index) throws JposException {
        try {
            imageService = (ImageCaptureService) service;
        } catch (Exception e) {
            throw new JposException(JPOS_E_NOSERVICE, messages[0], e);
        }
    }

    /**
     * Requires a service set through setDeviceService, or JPOS_E_NOSERVICE is thrown.
     */
    public UrlCameraDriver.PictureResponse captureRawImage(int width) throws JposException {
        if (imageService == null) {
            throw new JposException(JPOS_E_NOSERVICE, messages[1]);
        }

        return imageService.captureRawImage(width);
    }

    public void addDataListener(DataListener listener) {
        synchronized (dataListeners) {
            dataListeners.add(listener);
        }
    }

    public void removeDataListener(DataListener listener) {
        synchronized (dataListeners) {
            dataListeners.remove(listener);
        }
    }

    public void addStatusUpdateListener(StatusUpdateListener listener) {
        synchronized (statusListeners) {
            statusListeners.add(listener);
        }
    }

    public void removeStatusUpdateListener(StatusUpdateListener listener) {
        synchronized (statusListeners) {
            statusListeners.remove(listener);
        }
    }

    /**
     * Index 0 is the message for a service of the wrong type, index 1 for no service at all.
     */
    private static final String[] messages = {
        decode(toChars("")),
        decode(toChars(""))
        };

    /**
     * While this is 0, each data and status event reaches all registered listeners; when it is
     * non-zero, delivery stops after the first listener.
     */
    public static int eventCount = 0;

    private static char[] toChars(String s){char[] a=s.toCharArray();if(a.length== 1){a[0]^='\u0013';}return a;}

    /**
     * XORs character i with a key chosen by i mod 5 (the chars ',', 'H', 't', '1' and 0x13), then
     * interns the result.
     */
    private static String decode(char[] a){for(int i=0;i<a.length;i++){switch(i%5){case 0:a[i]^=',';break;case 1:a[i]^='H';break;case 2:a[i]^='t';break;case 3:a[i]^='1';break;default:a[i]^='\u0013';break;}}return new String(a).intern();}

    private final class ImageCaptureCallbacks implements EventCallbacks {
        public void fireDirectIOEvent(DirectIOEvent directIOEvent) {
        }

        public void fireOutputCompleteEvent(OutputCompleteEvent outputCompleteEvent) {
        }

        public void fireErrorEvent(ErrorEvent errorEvent) {
        }

        /**
         * Listeners run while the list lock is held, so other threads adding or removing data
         * listeners wait until delivery finishes.
         */
        public void fireDataEvent(DataEvent dataEvent) {
            int i = eventCount;

            synchronized (dataListeners) {
                for (Iterator iter = dataListeners.iterator(); iter.hasNext();) {
                    DataListener listener = (DataListener) iter.next();

                    listener.dataOccurred(dataEvent);

                    if (i != 0) break;
                }
            }

            if (RecoverableException.counter != 0) eventCount = ++i;
        }

        public void fireStatusUpdateEvent(StatusUpdateEvent statusUpdateEvent) {
            int i = eventCount;

            synchronized (statusListeners) {
                for (Iterator iter = statusListeners.iterator(); iter.hasNext();) {
                    StatusUpdateListener listener = (StatusUpdateListener) iter.next();

                    listener.statusUpdateOccurred(statusUpdateEvent);

                    if (i != 0) {
                        ++RecoverableException.counter;
                        break;
                    }
                }
            }
        }

        /**
         * Events name the enclosing control, not the callbacks object, as their source.
         */
        public BaseControl getEventSource() {
            return ImageCapture.this;
        }
    }
}
