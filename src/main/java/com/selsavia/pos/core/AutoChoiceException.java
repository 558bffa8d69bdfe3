package com.selsavia.pos.core;

/**
 * This class AutoChoiceException extends {@link Exception} and is thrown by the
 * AutoChoice native layer.
 */

public class AutoChoiceException extends Exception {
   // Not to be instantiated
   private AutoChoiceException() {
   }

   public AutoChoiceException(final String message) {
      super(message);
   }
}
