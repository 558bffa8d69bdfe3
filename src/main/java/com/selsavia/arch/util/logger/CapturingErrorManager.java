/*
 * Keeps only the latest exception passed to error, ignoring message and code, so package code can
 * read it back.
 */
package com.selsavia.arch.util.logger;

import java.util.logging.ErrorManager;

class CapturingErrorManager extends ErrorManager
{
  private Exception exception;

  public void error(String message, Exception exception, int code)
  {
    this.exception = exception;
  }

  static Exception getException(CapturingErrorManager manager)
  {
    return manager.exception;
  }
}
