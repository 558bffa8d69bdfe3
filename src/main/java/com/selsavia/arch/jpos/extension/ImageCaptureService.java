package com.selsavia.arch.jpos.extension;

import com.selsavia.drivers.general.UrlCameraDriver;

import jpos.JposException;
import jpos.services.BaseService;

/**
 * The service interface for the extension.  Should extend the top-level BaseService interface.
 */
public interface ImageCaptureService extends BaseService {
    public UrlCameraDriver.PictureResponse captureRawImage(int quality) throws JposException;
}
