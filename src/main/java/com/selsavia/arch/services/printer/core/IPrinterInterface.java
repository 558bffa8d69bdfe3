/*
 * Declares a smaller printer contract where print returns an int, beep takes text and getJobStatus
 * takes an int job id, and it repeats the fiscal interface's three config constants.
 */
package com.selsavia.arch.services.printer.core;

import com.selsavia.arch.exception.RecoverableException;

public interface IPrinterInterface {
   public static final String SECTION_CONFIG = "printer";
   public static final String PARAM_CONTROL_CHAR = "printerControlChar";
   public static final String PARAM_TRANSLATE_TABLE = "translateTable";


   public int print(StringBuffer sb, String currentEventUid) throws
       RecoverableException;


   public void beep(StringBuffer sb) throws
       RecoverableException;


   public int getJobStatus(int jobId);
}
