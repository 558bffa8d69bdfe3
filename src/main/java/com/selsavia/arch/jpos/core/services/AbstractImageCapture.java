/*
 * Joins the driver base to ImageCaptureService and adds no members of its own.
 */
package com.selsavia.arch.jpos.core.services;

import com.selsavia.arch.jpos.core.AbstractDriverService;
import com.selsavia.arch.jpos.extension.ImageCaptureService;

public abstract class AbstractImageCapture extends AbstractDriverService 
    implements ImageCaptureService {
}
