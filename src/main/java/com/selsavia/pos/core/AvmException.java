package com.selsavia.pos.core;

/**
 * This class AvmException extends Exception
 */

public class AvmException extends Exception {

   /**
    * Private constructor; a detail message is always required.
    */
   private AvmException() {
      // Nothing
   }

/**
 * Creates a new instance of the exception, with the specified detail message.
 *
 * @param message detail message supplied.
 */
   public AvmException(final String message) {
      super(message);
   }
}
