package com.selsavia.arch.jpos.extension;

import com.selsavia.drivers.general.UrlCameraDriver;

import jpos.BaseControl;
import jpos.JposException;
import jpos.events.DataListener;
import jpos.events.StatusUpdateListener;

/**
 * This is the control interface for the extension.  It must extend BaseControl as well.
 */
public interface ImageCaptureControl extends BaseControl {
    public UrlCameraDriver.PictureResponse captureRawImage(int quality) throws JposException;

    public void addDataListener(DataListener listener);
    public void removeDataListener(DataListener listener);

    public void addStatusUpdateListener(StatusUpdateListener listener);
    public void removeStatusUpdateListener(StatusUpdateListener listener);
}
