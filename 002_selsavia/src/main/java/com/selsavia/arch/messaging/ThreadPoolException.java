/*
 * Checked exception type with two static int codes describing thread pool failures.
 */
package com.selsavia.arch.messaging;

public class ThreadPoolException extends Exception {
  public static int NO_AVAILABLE_THREAD = 1;
  public static int THREAD_NOT_READY = 2;
  
  public ThreadPoolException(String method, int id, String msg) {
  }
}
