/*
 * Runs one fiscal printer as a service. onInitialize subscribes it with CommManager, reads the
 * table file paths from config, loads the text translation tables and registers the controller in
 * a static map by service key. runService then loads the adaptors and wraps the first fiscal
 * printer driver in a ChronologicalPrinterProcessor, and most public operations pass straight
 * through to that processor, so they need runService to have run. Operator shift, skim and POS id
 * text is first rewritten through the translation tables, which are built from a line-based file
 * of code pairs and a properties file of control chars. onFinalize unsubscribes, releases the
 * printer action and the adaptors, and drops the registry entry.
 */
package com.selsavia.arch.services.printer.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.modulemanager.AdaptorManager;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.config.wrappers.services.Section;
import com.selsavia.arch.config.wrappers.services.Service;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.jpos.wrappers.FiscalPrinter;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.loader.AbstractService;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.services.printer.action.FiscalPrinterAction;
import com.selsavia.arch.util.xml.XML;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FiscalPrinterController
    extends AbstractService
    implements IFiscalPrinterInterface {

  /**
   * Created for the service key in onInitialize and released in onFinalize's finally block, so
   * release runs even when unsubscribing throws.
   */
  private FiscalPrinterAction fiscalPrinterAction;

  /**
   * Null until runService; every delegating method except getInfo dereferences it without a check,
   * so those calls require runService to have completed.
   */
  private ChronologicalPrinterProcessor chronologicalPrinterProcessor;
  /**
   * Stays null until runService loads the adaptors, which is why onFinalize checks it before
   * finalizing them.
   */
  private AdaptorManager adaptorManager = null;
  /**
   * On first construction this resolves the class named by strings[4] through loadClass and caches
   * it in the static field for later instances; the static initializer has filled strings by then,
   * and a missing class surfaces as NoClassDefFoundError.
   */
  private Log log = LogFactory.getLog(fiscalPrinterControllerClass == null ?
      (fiscalPrinterControllerClass = loadClass(strings[4])) :
      fiscalPrinterControllerClass);

  private Service service;
  /**
   * Paths come from loadConfig or the two setters; a null path makes loadTranslateTable skip that
   * table.
   */
  private String translateTableFile = null;
  private String controlCharTableFile = null;
  /**
   * Ordered TranslateTable entries applied by translate; it stays null until a table file is
   * configured, and translate then returns text unchanged.
   */
  private ArrayList translateTables = null;
  /**
   * Maps service key to controller, filled at the end of a successful onInitialize and cleared in
   * onFinalize; Hashtable synchronizes access shared across all instances.
   */
  private static Hashtable instances = new Hashtable();
  static Class fiscalPrinterControllerClass;


  /**
   * Returns null when nothing is registered under the key, for example before initialization
   * succeeded or after onFinalize.
   */
  public static IFiscalPrinterInterface getInstance(String key) {
    return (IFiscalPrinterInterface) instances.get(key);
  }


  private void addTranslateTable(String hexValue, String newValue,
      boolean removeHex) {
    // Blank lines, comment-only lines and lines missing either side of '=' leave a field empty and
    // are dropped here; this check also absorbs the second flush of a CR LF pair.
    if (!"".equals(hexValue) && !"".equals(newValue)) {
      TranslateTable trs = new TranslateTable(hexValue, newValue, removeHex);
      translateTables.add(trs);
    }
  }

  /**
   * Teardown order is unsubscribe, release the printer action even if that failed, finalize
   * adaptors only if runService loaded them, then remove the registry entry.
   */
  public void onFinalize() {
    try {
      CommManager.unsubscribeResource(service.getKey());
    }
    catch (MessagingException e) {
      log.error(strings[6] + service.getKey() +
                strings[5], e);
    }
    finally {
      fiscalPrinterAction.release();
    }
    if (adaptorManager != null) {
      adaptorManager.finalizeAdaptors();
    }
    instances.remove(service.getKey());
  }

  /**
   *
   * @param hShParameter Hashtable
   * @param key String
   * @param initValue String
   * @return String
   */
  private String getParameterValue(Hashtable hShParameter, String key,
                                   String initValue) {
    // A section with no parameter table yields the default, just as a missing key does.
    if(hShParameter == null)
      return initValue;
    Parameter p = (Parameter)hShParameter.get(key);

    return (p == null ? initValue: p.getValue());
  }

  public boolean onInitialize(Service service) {
    this.service = service;
    log.trace(strings[19] + service.getKey() +
              strings[21]);

    try {
      // The service name must be a base-10 integer; parseInt runs before subscribeResource is
      // called, so a bad name throws into the catch below without subscribing.
      CommManager.subscribeResource(this.service.getType(),
                                    Integer.parseInt(this.service.getName(),
          10),
                                    this.service.getUsedServices());

      fiscalPrinterAction = new FiscalPrinterAction(this.service.getKey());
      loadConfig();
      // Registered last, so a controller whose subscription, action or config step threw is not
      // reachable through getInstance.
      instances.put(this.service.getKey(), this);
    }
    catch (Exception ex) {
      log.fatal(strings[20],
                ex);
      return false;
    }
    return true;
  }

  protected void loadConfig() {
      StoreDB cfg = StoreDB.getInstance();
      // A missing section leaves section null and makes the next line throw, which onInitialize
      // turns into a failed initialization.
      Section section = (Section) cfg.getConfiguration().getSection().get(strings[17]);
      translateTableFile = getParameterValue(section.getParameter(),strings[18] ,null);
      controlCharTableFile = getParameterValue(section.getParameter(),strings[16] ,null);
      // Tables are read right after their paths are set, so changing a path later needs another
      // call to loadTranslateTable.
      loadTranslateTable();
  }

  /**
   * loadTranslateTable
   */
  public void loadTranslateTable() {
    // Each call with a translate file set starts a fresh list and drops earlier entries; with only
    // the control-char file set, its entries are appended to whatever list already exists.
    if (translateTableFile != null) {
      translateTables = new ArrayList();
      FileInputStream fis = null;
      File file = new File(translateTableFile);
      // The fallback path is the resources location concatenated directly with the configured
      // name, with no separator inserted.
      if (!file.exists()) {  //file may be in resources instead of here.
        file = new File(StoreDB.getInstance().getResourcesLocation() +
                        translateTableFile);
      }
      try {
        fis = new FileInputStream(file);
        int b;
        boolean isComment = false; // rest of the line is a comment
        boolean patchField = false; // separates the field
        String fromHex = "", toNew = "";
        try {
          while ( (b = fis.read()) > -1) {
            // Each byte becomes a char unchanged, so the file is read as single-byte text.
            char ch = (char) b;
            if (ch == ';') {
              isComment = true;
            }
            if (ch == '\r' || ch == '\n') {
              isComment = false; // reset field value
              patchField = false;
              addTranslateTable(fromHex, toNew, false);
              fromHex = "";
              toNew = "";
            }
            else if (ch != '\t' && ch != ' ' && isComment == false) {
              // A later '=' on the same line is dropped, because patchField is already set.
              if (ch == '=') {
                patchField = true;
              }
              else {
                if (patchField) {
                  toNew += ch; //patch field value
                }
                else {
                  fromHex += ch; // original field value
                }
              }
            }
          }
        }
        catch (IOException ex) {
          // A read error stops parsing but keeps the entries already added; neither this nor a
          // missing file fails initialization.
          log.error(strings[3]+
                    translateTableFile +
                    "", ex);
        }
      }
      catch (FileNotFoundException ex) {
        log.error(strings[1]+
                  translateTableFile +
                  "", ex);
      }
    }
    // The control-char file is a properties file whose keys become literal from text and whose
    // values are converted by tokenize.
    if (controlCharTableFile != null) {
      Properties prop = new Properties();
      if (translateTables == null) {
        translateTables = new ArrayList();
      }
      FileInputStream fis = null;
      File file = new File(controlCharTableFile);
      if (!file.exists()) {  //file may be in resources instead of here.
        file = new File(StoreDB.getInstance().getResourcesLocation() +
                        controlCharTableFile);
      }
      try {
        fis = new FileInputStream(file);
        try {
          // Properties.load applies its own syntax (key=value or key:value, # or ! comments,
          // backslash escapes), unlike the hand parser above.
          prop.load(fis);
          // Properties enumerates keys in hash order, so these entries join the list in no file
          // order, which matters when their patterns overlap in translate.
          Enumeration keys = prop.keys();
          String hexValue = "";
          while (keys.hasMoreElements()) {
            hexValue = keys.nextElement().toString();
            // Passing true makes TranslateTable keep the key as literal text behind its prefix
            // instead of converting it.
            addTranslateTable(hexValue, prop.getProperty(hexValue), true);
          }

        }
        catch (IOException ex) {
          log.error(strings[2]+
                    controlCharTableFile +
                    "", ex);
        }
      }
      catch (FileNotFoundException ex) {
        log.error(strings[0]+
                  controlCharTableFile +
                  "", ex);
      }
    }
  }

  /**
   * Must follow onInitialize, since it reads service; it takes the first fiscal printer name, and
   * next() throws NoSuchElementException when the drivers list no fiscal printer.
   */
  public synchronized void runService() throws RecoverableException {
    this.adaptorManager = Loader.getInstance().loadAdaptors(this.service.
        getAdaptors());
    FiscalPrinter fiscalPrinter = adaptorManager.getDrivers().
        getFiscalPrinter( (String) adaptorManager.getDrivers().
                          getFiscalPrinterNames().listIterator().next());
    chronologicalPrinterProcessor = new ChronologicalPrinterProcessor(
        fiscalPrinter);
    // Reached only when adaptor loading and driver lookup did not throw, with the processor
    // already in place.
    this.ready();
  }

  /**
   * Only stores the path; it takes effect on the next loadTranslateTable call, and loadConfig
   * overwrites it with the configured value.
   */
  public void setTranslateTable(String translateTableFile) {
    this.translateTableFile = translateTableFile;
  }

  public void setTranslateTableControlChar(String controlCharTableFile) {
    this.controlCharTableFile = controlCharTableFile;
  }

  /**
   * Applies all loaded translate tables to the text.
   *
   * @param sb
   */
  private String translate(StringBuffer sb) {
    if (translateTables == null) {
      return sb.toString();
    }
    String ret = sb.toString();
    // Entries apply in list order, each to the output of the one before, through
    // String.replaceAll, so from is a regular expression and $ or backslash in to are replacement
    // syntax. Example: entries A to B then B to C turn ABC into BBC and then CCC.
    for (int i = 0; i < translateTables.size(); i++) {
      TranslateTable tt = (TranslateTable) translateTables.get(i);
      ret = ret.replaceAll(tt.from, tt.to);
    }
    return ret;
  }

  /**
   * print
   *
   * @param sb StringBuffer
   * @param type int
   * @param currentEventUid String
   * @return boolean
   */
  public synchronized boolean print(StringBuffer sb, int type,
                                    String currentEventUid) throws
      RecoverableException {
    // Passes the text to the processor untranslated, unlike operatorShift, skim and setPOSId.
    return chronologicalPrinterProcessor.print(sb, type, currentEventUid);
  }

  public synchronized boolean setDate(String date, String time) throws
      RecoverableException {
    return chronologicalPrinterProcessor.setDate(date, time);
  }

  /**
   * beginOfDay
   *
   * @param currentEventUid String
   * @return boolean
   */
  public synchronized boolean beginOfDay(String currentEventUid) throws
      RecoverableException {
    return chronologicalPrinterProcessor.beginOfDay(currentEventUid);
  }

  /**
   * endOfDay
   *
   * @param currentEventUid String
   * @return boolean
   */
  public synchronized boolean endOfDay(String currentEventUid) throws
      RecoverableException {
    return chronologicalPrinterProcessor.endOfDay(currentEventUid);
  }

  /**
   * directIO
   *
   * @param commandNumber int
   * @param data String
   * @param arg1 String
   * @param recallData String
   * @return boolean
   */
  public synchronized boolean directIO(int commandNumber, String data,
                                       String arg1, String recallData) throws
      RecoverableException {
    return chronologicalPrinterProcessor.directIO(commandNumber, data, arg1,
        recallData);
  }

  /**
   * operatorShift
   *
   * @param sb String[]
   * @param currentEventUid String
   * @return boolean
   */
  public synchronized boolean operatorShift(String[] sb,
                                            String currentEventUid) throws
      RecoverableException {
    // Overwrites the caller's array entries with their translated text, then prints them with the
    // fixed type 20018.
    for (int i = 0; i < sb.length; i++) {
      sb[i] = translate(new StringBuffer(sb[i]));
    }
    return chronologicalPrinterProcessor.print(sb, 20018, currentEventUid);
  }

  /**
   * skim
   *
   * @param sb String[]
   * @param currentEventUid String
   * @return boolean
   */
  public synchronized boolean skim(String[] sb, String currentEventUid) throws
      RecoverableException {
    // Same in-place translation as operatorShift, printed with type 20017.
    for (int i = 0; i < sb.length; i++) {
      sb[i] = translate(new StringBuffer(sb[i]));
    }
    return chronologicalPrinterProcessor.print(sb, 20017, currentEventUid);
  }

  public synchronized boolean printMemoryReports(String[] sb, int controlType,
                                                 String currentEventUid) throws
      RecoverableException {
    // Prints the caller's lines without translation, with the given control type passed through.
    return chronologicalPrinterProcessor.print(sb, controlType,
                                               currentEventUid);
  }

  public synchronized boolean printBankCheck(StringBuffer sb) throws
      RecoverableException {
    return chronologicalPrinterProcessor.printBankCheck(sb);
  }

  /**
   * getCashDrawerIsOpened
   *
   * @return boolean
   */
  public synchronized boolean getCashDrawerIsOpened() throws
      RecoverableException {
    return chronologicalPrinterProcessor.getCashDrawerIsOpened();
  }

  /**
   * openCashDrawer
   *
   * @return boolean
   */
  public synchronized boolean openCashDrawer() throws RecoverableException {
    return chronologicalPrinterProcessor.openCashDrawer();
  }

  public synchronized String getInfo(boolean isGrandTotal) throws
      RecoverableException {
    // The only delegate that allows a missing processor, returning null before runService has run.
    if (chronologicalPrinterProcessor == null) {
      return null;
    }
    return chronologicalPrinterProcessor.getInfo(isGrandTotal);
  }

  /**
   * beginOfSale
   *
   * @param currentEventUid String
   * @param clerkId String
   * @return boolean
   */
  public synchronized boolean beginOfSale(String currentEventUid,
                                          String clerkId, String history) throws
      RecoverableException {
    return chronologicalPrinterProcessor.beginSale(currentEventUid, history);
  }

  /**
   * saleItem
   *
   * @param currentEventUid IView
   * @return boolean
   */
  public synchronized boolean saleItem(IView currentEventUid,
                                       String salesCodeSet,
                                       String history) throws
      RecoverableException {
    return chronologicalPrinterProcessor.saleItems(currentEventUid, history);
  }

  /**
   * cancelItem
   *
   * @param currentEventUid IView
   * @return IView
   */
  public synchronized IView cancelItem(IView currentEventUid, String salesCodeSet, String history) throws
      RecoverableException {
    return chronologicalPrinterProcessor.cancelItems(currentEventUid, history);
  }

  /**
   *
   * @param currentEventUid IView
   * @param cancelAll boolean
   * @return boolean
   */
  public synchronized boolean cancelCoupon(IView currentEventUid,
                                           String salesCodeSet,
                                           boolean cancelAll,
                                           String history) throws
      RecoverableException {
    return chronologicalPrinterProcessor.cancelCoupon(currentEventUid, cancelAll, history);
  }

  /**
   * endOfSale
   *
   * @param currentEventUid IView
   * @return boolean
   */
  public synchronized boolean endOfSale(IView currentEventUid, String payment, String history) throws
      RecoverableException {
    return chronologicalPrinterProcessor.endSale(currentEventUid, history);
  }

  /**
   * setPOSId
   *
   * @param sb String[]
   * @param currentEventUid String
   * @return boolean
   */
  public synchronized boolean setPOSId(String[] sb, String currentEventUid) throws
      RecoverableException {
    // Same in-place translation as operatorShift, printed with type 20003.
    for (int i = 0; i < sb.length; i++) {
      sb[i] = translate(new StringBuffer(sb[i]));
    }
    return chronologicalPrinterProcessor.print(sb, 20003, currentEventUid);
  }

  /**
   * printerReady
   */
  public synchronized String[] printerReady() throws RecoverableException {
    return chronologicalPrinterProcessor.printerReady();
  }

  /**
   * getAdaptorManager
   *
   * @return AdaptorManager
   */
  public AdaptorManager getAdaptorManager() {
    return adaptorManager;
  }

  /**
   * shutdown
   *
   * @param currentEventUid String
   * @return boolean
   */
  public synchronized boolean shutdown(String currentEventUid) throws
      RecoverableException {
    return chronologicalPrinterProcessor.shutdown(currentEventUid);
  }

  /**
   * processItems
   *
   * @return boolean
   */
  public synchronized boolean processItems() throws RecoverableException {
    return chronologicalPrinterProcessor.processItems();
  }

  public synchronized String getCurrentCoupon() throws RecoverableException {
    return chronologicalPrinterProcessor.getCurrentCoupon();
  }

  public synchronized String getCurrentGrandTotal() throws RecoverableException {
    return chronologicalPrinterProcessor.getCurrentGrandTotal();
  }

  /**
   *
   * @return String
   */
  public synchronized String getCurrentVoidedReceiptsAmount() throws
      RecoverableException {
    return chronologicalPrinterProcessor.getCurrentVoidedReceiptsAmount();
  }

  /**
   * isOnline
   * @return boolean
   */
  public boolean isOnline() throws RecoverableException {
    // Like getDaylightSavings, setDaylightSavings and getPrinterVoided, it is not synchronized, so
    // it can run while another call holds the controller lock.
    return chronologicalPrinterProcessor.isOnline();
  }

  public String getDaylightSavings() {
    return chronologicalPrinterProcessor.getDaylightSavings();
  }

  public void setDaylightSavings(boolean newValue)
      throws RecoverableException {
    // The processor is updated before the file write is tried, so a failure below is only logged
    // and the in-memory setting stays changed.
    chronologicalPrinterProcessor.setDaylightSavings(newValue);

    // persist the setting in the xml configuration
    try {
      // get(0) picks the same first driver name that runService took through its iterator.
      String driverName = (String) adaptorManager.getDrivers().getFiscalPrinterNames().get(0);
      String driverConfigPath = StoreDB.getInstance().getResourcesLocation() + strings[12];
      XML document = new XML(driverConfigPath);
      // When the driver entry's attribute is non-empty it names the config to edit instead of the
      // driver name; a find that throws or returns null ends in the catch below.
      String configName = document.find(strings[9], strings[15], driverName).getAttribute(strings[11]);
      // In case the user did not override the value, the default value is inherited.
      if ( ! configName.equals("")) {
        driverName = configName;
      }

      // Modify the value
      String deviceConfigPath = StoreDB.getInstance().getResourcesLocation() + strings[7];
      // The second XML file is edited at a path built from that name; catching Throwable means
      // errors as well as exceptions are logged here rather than passed to the caller.
      document = new XML(deviceConfigPath);
      document.updateAttribute(strings[14] + driverName + strings[13], strings[8], newValue ? "" : "");

    } catch(Throwable thr) {
      log.error(strings[10], thr);
    }
  }

  public String getPrinterVoided() {
    return chronologicalPrinterProcessor.getPrinterVoided();
  }

  /**
   *
   * @param className0 String
   * @return Class
   */
  static Class loadClass(String className0) {
    try {
      // A ClassNotFoundException is rethrown as NoClassDefFoundError with the same message, so a
      // bad name fails the log field initializer with an Error.
      return Class.forName(className0);
    }
    catch (ClassNotFoundException classnotfoundexception) {
      throw new NoClassDefFoundError(classnotfoundexception.
                                     getMessage());
    }
  }

  /**
  * Strings Keys
  */
 private static String[] strings;

 /**
  * Keys generation.
  *
  * @param s String
  * @return char[]
  */
 private static char[] toKey(String s) {
   // Returns the characters of s, first XORing a one-character input with a fixed constant; longer
   // inputs pass through unchanged.
   char[] chars = s.toCharArray();
   if (chars.length == 1) {
     chars[0] ^= 0x35;
   }
   return chars;
 }

 /**
  * String decoding.
  *
  * @param chars char[]
  * @return String
  */
 private static String decode(char[] chars) {
   // XORs each char in place with the table entry at index i mod 5, then interns the result so
   // equal outputs share one String instance.
   for (int i = 0, n = chars.length; i < n; i++) {
     chars[i] ^= (new int[] {112, 111, 127, 117, 53})[i % 5];
   }
   return (new String(chars)).intern();
 }

 static {
   // Runs at class initialization, before any constructor, so instance field initializers such as
   // log can index the 22 entries.
   strings = new String[]{
       decode(toKey("")),
       decode(toKey("")), decode(toKey("")),
       decode(toKey("")), decode(toKey("")),
       decode(toKey("")), decode(toKey("")),
       decode(toKey("")), decode(toKey("")),
       decode(
           toKey("")),
       decode(toKey("")),
       decode(toKey("")), decode(toKey("")),
       decode(toKey("")),
       decode(toKey("")),
       decode(toKey("")),
       decode(toKey("")),
       decode(toKey("")),
       decode(toKey("")), decode(toKey("")),
       decode(toKey("")),
       decode(
           toKey(""))};
 }

  /**
   * One from/to replacement pair; translate reads its fields directly, in the order entries were
   * added.
   */
  class TranslateTable {

    private String from;
    private String to;

    /**
     * Strings Keys
     */
   private static String prefix;

  /**
   * Keys generation.
   *
   * @param s String
   * @return char[]
   */
  private static char[] toKey(String s) {
    // Same scheme as the outer toKey, with its own constant.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x2f;
    }
    return chars;
  }

  /**
   * String decoding.
   *
   * @param chars char[]
   * @return String
   */
  private static String decode(char[] chars) {
    // Same scheme as the outer decode, with its own five-value table.
    for (int i = 0, n = chars.length; i < n; i++) {
      chars[i] ^= (new int[] {16, 97, 94, 70, 47})[i % 5];
    }
    return (new String(chars)).intern();
  }

  static {
    // Set once when the class loads and placed before every control-char key.
    prefix = decode(toKey(""));
  }

  /**
   * With special false both sides go through tokenize; with special true hexValue stays as written
   * behind prefix and only the replacement is converted.
   */
  TranslateTable(String hexValue, String csharply, boolean special) {
    if (special == false) {
      this.from = tokenize(hexValue);
      this.to = tokenize(csharply);
    }
    else {
      from = prefix + hexValue +
          ""; // for not to convert but use it as printable from string is needed
      this.to = tokenize(csharply);
    }
  }

  private String tokenize(String csharply) {
    // Each token is parsed by Integer.decode, which takes decimal, 0x, 0X or # hex and
    // leading-zero octal, and is cast to one char, so 0x41 gives 65, the char A. A token that does
    // not parse throws NumberFormatException, which loadTranslateTable does not catch.
    StringTokenizer st = new StringTokenizer(csharply, "");
    String token;
   String token2 = "";
    while (st.hasMoreElements()) {
      token = st.nextToken();
      Integer integer = Integer.decode(token);
      token2 += (char) integer.intValue();
    }
    return token2;
  }
}


}
