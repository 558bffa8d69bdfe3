package com.selsavia.arch.exception.recoverable;

import com.selsavia.arch.exception.RecoverableException;

/** 
 * This exception class is related to Product Size.
 * <p>
 * Title: InvalidProductSizeException
 * </p> 
 *  
 *  
 */
public class InvalidProductSizeException extends RecoverableException {
  
  /**
   * Constructs an instance from the supplied <code>messageKey</code>.
   * 
   * @param messageKey
   *            message id of exception or message information
   */
  public InvalidProductSizeException(String messageKey) {
    super(messageKey);
  }
  
  /**
   * Constructs an instance from the supplied <code>messageKey</code> and
   * cause, which is wrapped by this exception.
   * 
   * @param messgaeKey
   *            message id of exception or message information
   * @param t
   *            the throwable to wrap.
   */
  public InvalidProductSizeException(String messgaeKey, Throwable t) {
    super(messgaeKey, t);
  }
}
