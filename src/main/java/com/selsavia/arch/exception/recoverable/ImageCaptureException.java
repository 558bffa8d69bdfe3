package com.selsavia.arch.exception.recoverable;

import com.selsavia.arch.exception.RecoverableException;

/** 
 * This exception class is related to Image Capture.
 * <p>
 * Title: ImageCaptureException
 * </p> 
 *  
 *  
 */
public class ImageCaptureException extends RecoverableException {
  
  /**
   * Constructs an instance from the supplied message id.
   * 
   * @param msgId
   *            message id of exception or message information
   */
  public ImageCaptureException(String msgId) {
    super(msgId);
  }

  /**
   * Constructs an instance from the supplied <code>messageKey</code> and
   * cause, which is wrapped by this exception.
   * 
   * @param messageKey
   *            message id of exception or message information
   * @param t
   *            the throwable to wrap.
   */
  public ImageCaptureException(String messageKey, Throwable t) {
    super(messageKey, t);
  }
}
