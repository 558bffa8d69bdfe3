/*
 * Declares the fiscal printer service contract: opening and closing the day, sale steps from begin
 * through items and cancels to end, report and text printing, cash drawer, date, direct device
 * commands, and reads of counters and state. FiscalPrinterController implements it, and its
 * getInstance returns registered controllers under this type. Every operation except
 * getDaylightSavings and getPrinterVoided declares RecoverableException.
 */
package com.selsavia.arch.services.printer.core;

import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;

public interface IFiscalPrinterInterface {

  /**
   * These are plain literals; the same three constants appear again in IPrinterInterface.
   */
  public static final String SECTION_CONFIG = "printer";
   public static final String PARAM_CONTROL_CHAR = "printerControlChar";
   public static final String PARAM_TRANSLATE_TABLE = "translateTable";

  public boolean shutdown(String currentEventUid) throws RecoverableException;

  public boolean beginOfDay(String currentEventUid) throws RecoverableException;

  public boolean endOfDay(String currentEventUid) throws RecoverableException;

  /**
   * The controller prints this text untranslated; operatorShift, skim and setPOSId instead
   * translate and overwrite their array entries first.
   */
  public boolean print(StringBuffer sb, int type, String currentEventUid) throws
      RecoverableException;

  public boolean operatorShift(String[] sb, String currentEventUid) throws
      RecoverableException;

  public boolean skim(String[] sb, String currentEventUid) throws
      RecoverableException;

  public boolean printMemoryReports(String[] sb, int controlType,
                                    String currentEventUid) throws
      RecoverableException;

  public boolean printBankCheck(StringBuffer sb) throws
      RecoverableException;

  public boolean getCashDrawerIsOpened() throws RecoverableException;

  public boolean openCashDrawer() throws RecoverableException;

  public boolean setDate(String date, String time) throws RecoverableException;

  /**
   * The controller returns null here while its printer processor has not been created.
   */
  public String getInfo(boolean isGrandTotal) throws RecoverableException;

  public boolean beginOfSale(String currentEventUid,
                             String clerkId,
                             String history) throws RecoverableException;

  public boolean saleItem(IView currentEventUid,
                          String salesCodeSet,
                          String history) throws RecoverableException;

  /**
   * Unlike the other sale steps, this returns an IView, handed back from the processor.
   */
  public IView cancelItem(IView currentEventUid,
                          String salesCodeSet,
                          String history) throws RecoverableException;

  public boolean cancelCoupon(IView currentEventUid,
                              String salesCodeSet,
                              boolean cancelAll,
                              String history) throws RecoverableException;

  public boolean endOfSale(IView currentEventUid,
                           String salesCodeSet,
                           String history) throws RecoverableException;

  public boolean setPOSId(String[] sb, String currentEventUid) throws
      RecoverableException;

  public boolean directIO(int command, String data, String arg1,
                          String recallData)
      throws RecoverableException;

  public String[] printerReady() throws RecoverableException;

  public boolean processItems() throws RecoverableException;

  public String getCurrentCoupon() throws RecoverableException;

  public String getCurrentGrandTotal() throws RecoverableException;

  public String getCurrentVoidedReceiptsAmount() throws RecoverableException;

  public boolean isOnline() throws RecoverableException;

  /**
   * The getter returns a String while the setter takes a boolean; the controller's setter also
   * writes the choice to XML config.
   */
  public String getDaylightSavings();

  public void setDaylightSavings(boolean newValue) throws RecoverableException;

  public String getPrinterVoided();

}
