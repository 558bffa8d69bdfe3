/*
 * Serializes fiscal printer work through one background runner: public methods build a
 * PrintRequest holding a numeric code and its data, put it on a POSChannel and, when asked to,
 * block on it until the PrintRunner thread started by the constructor has executed it against the
 * FiscalPrinter and notified it. The flags failed, saleOpen and voidPending are written by the
 * runner and by callers, and they decide which operations may be queued. A sale is expected to go
 * through beginSale, then saleItems or cancelItems, then endSale or cancelCoupon. A
 * PrinterSynchronizer tracks queued sale lines so that processItems can wait until the runner has
 * printed them. Several read-only queries call the printer directly on the caller's thread and
 * return XML.
 */
package com.selsavia.arch.services.printer.core;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TaxType;
import com.selsavia.arch.config.wrappers.services.Parameter;
import com.selsavia.arch.datatypes.views.IItemTenderView;
import com.selsavia.arch.datatypes.views.IItemView;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.recoverable.PrinterRequestException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.jpos.core.JposEntryRegistryHelper;
import com.selsavia.arch.jpos.wrappers.FiscalPrinter;
import com.selsavia.arch.loader.Loader;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.channel.POSChannel;
import com.selsavia.arch.util.channel.POSChannelMonitor;
import com.selsavia.arch.util.thread.AbstractPosThread;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.types.NumberFormatHelper;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.arch.view.View;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jpos.JposException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ChronologicalPrinterProcessor {

  private Log log;
  
  /**
   * The Runnable that drains the channel; PrintRunnerThread also holds it so that stopThread can
   * clear its running flag.
   */
  private PrintRunner printRunner;
  
  /**
   * Set by the runner or by a query after a printer exception. Once it is true, most public
   * methods return without queuing anything, and only the constructor ever sets it back to false.
   */
  private boolean failed;
  /**
   * Set by the runner when a receipt void fails with PrinterRequestException; cancelCoupon reports
   * false while it is set and then clears it.
   */
  private boolean voidPending;
  /**
   * Set when beginSale queues its request and cleared by the runner after the receipt ends. While
   * it is true, print, directIO, setDate and the day requests are refused.
   */
  private boolean saleOpen;
  /**
   * Order id of the open sale; beginSale sets it and the runner clears it after the receipt ends.
   */
  private String currentOrderId;
  
  /**
   * Driver handle used by the runner thread and, directly, by the query methods on the caller's
   * thread.
   */
  private FiscalPrinter printer;
  
  /**
   * Tracks queued sale lines with sequence numbers; it is replaced by a fresh instance whenever a
   * receipt is ended or voided.
   */
  private PrinterSynchronizer synchronizer;
  /**
   * Queue of PrintRequest objects between callers and the runner; printerReady uses its size to
   * tell whether work is still pending.
   */
  private POSChannel channel;

  /**
   * Message and tag texts, decoded once at class load through toChars and unmask. Code throughout
   * refers to them by fixed index, so entries must keep their positions.
   */
  private static String[] STRINGS = {unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")), unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars("")),
      unmask(toChars(""))};

  /**
   * Runner log texts, decoded in the same way with their own constants through toRunnerChars and
   * unmaskRunner.
   */
  private static String[] RUNNER_STRINGS = {unmaskRunner(toRunnerChars("")),
      unmaskRunner(toRunnerChars("")),
      unmaskRunner(toRunnerChars("")),
      unmaskRunner(toRunnerChars("")),
      unmaskRunner(toRunnerChars("")),
      unmaskRunner(toRunnerChars("")),
      unmaskRunner(toRunnerChars(""))};

  /**
   * Drops every tracked line and its sequencing by replacing the synchronizer. The runner calls it
   * after a receipt is ended or voided, so the next sale starts with nothing pending.
   */
  protected void clearItemsStructure() {
    synchronizer = new PrinterSynchronizer();
  }
  
  /**
   * Does nothing unless failed is set. Otherwise it shows a modal dialog with the driver's error
   * details and, when onFinalize is true, then stops every loaded service through the Loader. It
   * runs on whichever thread calls it, including the runner, and that thread blocks until the
   * dialog is closed.
   */
  protected void printerFailureMessage(boolean onFinalize) {
    if (failed) {
      StringBuffer buff = new StringBuffer();      
      if (printer != null) {
        // A JposException while reading the error properties ends the listing; the lines appended
        // so far are still shown.
        try {
          buff.append( I18nMessage.getInstance().getResourceMessage( STRINGS[50] ) + STRINGS[52] );
          buff.append( "\n" );          
          buff.append(I18nMessage.getInstance().getResourceMessage(STRINGS[54]) + " " + printer.getErrorLevel() + "\n");
          buff.append(I18nMessage.getInstance().getResourceMessage(STRINGS[48]) + " " + printer.getErrorOutID() + "\n");          
          buff.append(I18nMessage.getInstance().getResourceMessage(STRINGS[51]) + " " + printer.getErrorState() + "\n");
          buff.append(I18nMessage.getInstance().getResourceMessage(STRINGS[53]) + " " + printer.getErrorString()+ "\n");
        }
        catch (JposException ex) {
          // the message keeps the details read so far
        }
      }
      else {
        // Without a printer handle there are no driver details to read, so a fixed message is
        // shown instead.
        buff.append( I18nMessage.getInstance().getTextMessage( STRINGS[49] ) );
      }
      // A temporary visible frame serves as the dialog's owner; it is hidden and disposed as soon
      // as the dialog closes.
      JFrame aux = new JFrame (STRINGS[46]);
      aux.setVisible(true);
      JOptionPane.showMessageDialog (aux, I18nMessage.getInstance().getTextMessage(STRINGS[47], new String[] {buff.toString()} ) );
      aux.setVisible(false);
      aux.dispose();
      aux = null;
      
      if (onFinalize) {
        Loader.getInstance().stopAll();
      }
    }
  }
  
  /**
   * Builds a one-line summary of the driver's error properties for log messages. If any read
   * throws, a fixed text is appended instead, so the failure does not escape into the caller's
   * logging.
   */
  private String errorDetails() {
    StringBuffer buffer = new StringBuffer();
    try {
      buffer.append(STRINGS[41] + printer.getErrorLevel() + STRINGS[11]);
      buffer.append(STRINGS[43] + printer.getErrorOutID() + STRINGS[11]);
      buffer.append(STRINGS[42] + printer.getErrorState() + STRINGS[11]);
      buffer.append(STRINGS[44] + printer.getErrorString());
    } catch (Exception ex) {
      buffer.append(STRINGS[40]);
    }
    return buffer.toString();
  }
  
  protected String getCurrentOrderId() {
    return currentOrderId;
  }
  
  /**
   * A sale may start only when none is open and the printer has not failed.
   */
  protected boolean canStart() {
    return ( !saleOpen && !failed );
  }

  /**
   * Blocks the caller, polling every 50 ms, until the synchronizer reports no unprocessed lines,
   * which means the runner has marked every queued item or void as processed. It returns false at
   * once if the printer has already failed. Any throwable marks the printer failed and shows the
   * final failure dialog.
   */
  protected boolean processItems() {
    boolean response = false;
    try {
      log.debug( STRINGS[58] );
      if (!failed) {
        while (synchronizer.thereAreUnprocessedItems()) {
          ThreadHandler.sleep( this.getClass(), 50L );
        }
        response = true;
      }
      log.debug( STRINGS[57] );
    }
    catch (Throwable th) {
      log.error( STRINGS[56], th );
      failed = true;
      printerFailureMessage(true);
      response = false;
    }
    return response;
  }
  
  /**
   * A sale may be ended only while one is open and the printer has not failed.
   */
  protected boolean canEnd() {
    return (saleOpen && !failed);
  }
  
  @SuppressWarnings("synthetic-access")
  private boolean addItemToPrinter(IItemView item, String wait) {
    boolean response = false;
    try {      
      PrinterSynchronizerItem synchItem = new PrinterSynchronizerItem(item, false);
      synchronized (this) {
        synchronizer.addItem(synchItem);
      }
      PrintRequest request = new PrintRequest( this, 20002, synchItem );
      channel.put(request);
      if (wait.equals("")) {
        request.doWait();
      }
      response = !failed;
    }
    catch (Throwable th) {
      log.error( STRINGS[68] + item.getProductCode() + STRINGS[67] + item.getQuantity() + STRINGS[66], th );
    }
    return response;
  }

  @SuppressWarnings("synthetic-access")
  private ArrayList<IItemView> voidItem(IItemView item, String wait) {
    ArrayList<IItemView> response = new ArrayList<IItemView>(2);
    // Cloned before any change, because item itself is modified further down when a partial void
    // leaves a surplus.
    IItemView originalItem = item.clone(true);    
    response.add(0, originalItem);
    ArrayList<PrinterSynchronizerItem> cancelledItems = new ArrayList<PrinterSynchronizerItem>();
    int quantity = 0;
    PrintRequest request = null;
    try {
      log.debug( STRINGS[59] + item.getProductCode()
          + STRINGS[61] + item.getQuantity()
          + STRINGS[60] + wait );
      PrinterSynchronizerItem synchItem = new PrinterSynchronizerItem(item, false);
      // cancelItem fills cancelledItems with the lines to void. When it returns false nothing is
      // printed and the clone keeps the requested quantity.
      if (synchronizer.cancelItem(synchItem, cancelledItems)) {
        Iterator<PrinterSynchronizerItem> iter = cancelledItems.iterator();
        while (iter.hasNext()) {
          synchronized (this) {
            PrinterSynchronizerItem auxSynchItem = iter.next();
            IItemView auxIView = auxSynchItem.getView();
            PrinterSynchronizerItem synchItemVoid = new PrinterSynchronizerItem(auxIView, false);
            // The runner appends the sequence to both item and void descriptions, so copying it
            // makes the void text match the printed line.
            synchItemVoid.setSequence( auxSynchItem.getSequence() );
            request = new PrintRequest( this, 20004, synchItemVoid );
            // Absolute values make the sum independent of the sign of the stored quantities.
            quantity += Math.abs(auxIView.getQuantity());
            channel.put(request);
          }
          // When waiting is requested, each void is awaited before the next one is queued.
          if (wait.equals("")) {
            request.doWait();
          }
        }
        originalItem.setQuantity( quantity * -1 );
        
        // to partial voids
        if (quantity > Math.abs( item.getQuantity() ) ) {          
          int canceledQuantity = quantity - Math.abs( item.getQuantity() );
          item.setQuantity( canceledQuantity );
          // The total is recomputed as unit price times the new quantity, for example 1.50 × 2 =
          // 3.00, because the runner prints totalPrice exactly as given.
          item.setTotalPrice(item.getUnitPrice().multiply( new BigDecimal((double) item.getQuantity()) ));
          
          addItemToPrinter(synchItem.getView(), wait);
          
          // The second entry reports the re-sold surplus with the item's product code, item code
          // and surplus quantity.
          IItemView cloned = item.clone(true);
          response.add(1, cloned);
          cloned.setProductCode( item.getProductCode() );
          cloned.setItemCode( item.getItemCode() );
          cloned.setQuantity( canceledQuantity );
        }
      }
    }
    catch (Throwable th) {
      log.error( STRINGS[62], th );      
    }
    return response;
  }

  /**
   * Starts the runner thread right away, so requests can be queued as soon as construction
   * returns.
   */
  public ChronologicalPrinterProcessor(FiscalPrinter fiscalPrinter) {
    log = LogFactory.getLog( ChronologicalPrinterProcessor.class );
    
    failed = false;
    voidPending = false;
    saleOpen = false;
    currentOrderId = null;
    printer = null;
    
    synchronizer = new PrinterSynchronizer();
    channel = new POSChannel(PrintRequest.class);
    this.printer = fiscalPrinter;
    printRunner = new PrintRunner();
    new PrintRunnerThread( printRunner, STRINGS[71] ).start();
  }
  
  /**
   * Queues request 20022, which makes the runner call onFinalize on the printer. It also sets
   * saleOpen, so beginSale, print, directIO, setDate and the day requests are refused afterwards.
   */
  public boolean shutdown( String wait ) {
    boolean response = false;
    log.debug( STRINGS[74] + wait );
    try {
      PrintRequest request = null;
      synchronized (this) {
        request = new PrintRequest(this, 20022, "");
        channel.put(request);
        saleOpen = true;
      }
      if (wait.equals("")) {
        request.doWait();
      }
      response = !failed;
    }
    catch (Throwable th) {
      log.error( STRINGS[75], th );      
    }
    return response;
  }
  
  @SuppressWarnings("synthetic-access")
  public boolean beginSale(String orderId, String wait) {
    boolean response = false;
    if (canStart()) {
      currentOrderId = orderId;
      try {
        PrintRequest request = null;
        // The put and the flag change happen together under the instance lock.
        synchronized (this) {
          request = new PrintRequest(this, 20001, orderId);
          channel.put(request);
          saleOpen = true;
        }
        if (wait.equals("")) {
          request.doWait();
        }
        response = !failed;
      }
      catch (Throwable th) {
        log.error( STRINGS[45], th );      
      }
    }
    return response;
  }
  
  @SuppressWarnings("synthetic-access")
  public boolean saleItems(IView order, String wait) {
    boolean response = false;
    if (saleOpen && !failed) {
      for (IItemView item : (List<IItemView>) order.getItemView()) {
  
        if (item.getTotalPrice().doubleValue() == 0) {
          log.info( STRINGS[34] + item + STRINGS[33] );
          response = true;
        }
        else {
          response = addItemToPrinter(item, wait);
        }
      }
    }
    return response;
  }

  @SuppressWarnings({ "unchecked"})
  public IView cancelItems( IView order, String wait ) {
    IView response = new View();
    ArrayList list = new ArrayList<IItemView>();
    response.setItemView(list);
    
    if (saleOpen && !failed) {
      Iterator iter = order.getItemView().iterator();
      while (iter.hasNext()) {
        IItemView currentItem = (IItemView) iter.next();
        list.addAll( voidItem( currentItem, wait) );
      }
    }
    return response;    
  }
  
  @SuppressWarnings("synthetic-access")
  public synchronized boolean cancelCoupon( IView invoice, boolean discardErrors, String wait ) {
    boolean response = false;
    if (!failed) {
      try {
        PrintRequest request = null;
        request = new PrintRequest( this, 20005, discardErrors, invoice );        
        channel.put(request);
        if (wait.equals("")) {
          request.doWait();
        }
        response = !failed && !voidPending;
        voidPending = false;
        saleOpen = (failed && discardErrors ? false : failed);
      }
      catch (Throwable th) {
        log.error( STRINGS[78], th );
        if (!discardErrors) {
          response = false;
        }
      }
    }
    return response;
  }

  @SuppressWarnings("synthetic-access")
  public boolean endSale(IView invoice, String wait) {
    boolean finalizeOK = false;
    if (canEnd()) {
      try {
        PrintRequest request = null;
        synchronized (this) {
          request = new PrintRequest( this, 20006, false, invoice );
          channel.put(request);
        }
        if (wait.equals("")) {
          request.doWait();
        }        
        finalizeOK = !failed;
        PrinterSynchronizer.resetSequenceNumber();
      }
      catch (Throwable th) {
        log.error( STRINGS[38], th );
      }
    }    
    return (finalizeOK && !failed);
  }
  
  @SuppressWarnings("synthetic-access")
  public boolean beginOfDay(String wait) {
    boolean response = false;
    if (!saleOpen && !failed) {
      try {
        PrintRequest request = new PrintRequest( this, 20016, "" );
        channel.put(request);
        if (wait.equals("")) {
          request.doWait();
        }
        response = !failed;
      }
      catch (Throwable th) {
        log.error( STRINGS[32], th );        
      }
    }
    return response;
  }

  @SuppressWarnings("synthetic-access")
  public boolean endOfDay(String wait) {
    boolean response = false;
    if (!saleOpen && !failed) {
      try {
        PrintRequest request = new PrintRequest( this, 20019, "");
        channel.put(request);
        if (wait.equals("")) {
          request.doWait();
        }
        response = !failed;
      }
      catch (Throwable th) {
        log.error( STRINGS[76], th );        
      }
    }
    return response;
  }

  @SuppressWarnings("synthetic-access")
  public synchronized boolean print(StringBuffer toPrint, int fn, String wait) {
    boolean response = false;
    if (!saleOpen && !failed) {
      try {
        String aux = (toPrint == null ? null : toPrint.toString());
        PrintRequest request = new PrintRequest( this, fn, aux );
        channel.put(request);
        if (wait.equals("")) {
          request.doWait();
        }
        response = !failed;
      }
      catch (Throwable th) {
        log.error( STRINGS[39], th );        
      }
    }
    return response;
  }

  @SuppressWarnings("synthetic-access")
  public synchronized boolean print(String[] aux, int fn, String wait) {
    boolean response = true;
    if (!saleOpen && !failed) {
      try {
        PrintRequest request = new PrintRequest( this, fn, aux );
        channel.put(request);
        if (wait.equals("")) {
          request.doWait();
        }
        response = !failed;
      }
      catch (Throwable th) {
        log.error( STRINGS[39], th );        
      }
    }
    return response;
  }

  @SuppressWarnings("synthetic-access")
  public synchronized boolean printBankCheck(StringBuffer toPrint) {
    boolean response = false;
    if (!failed) {
      try {
        PrintRequest request = new PrintRequest(this, 20009, new String[] { String.valueOf( 1 ) }, toPrint.toString());
        channel.put(request);
        request.doWait();
        response = !failed;
        response = response && request.getBuffer().equals("");        
      }
      catch (Throwable th) {
        log.error( STRINGS[65], th );
      }
    }
    return response;
  }
  
  @SuppressWarnings("synthetic-access")
  public boolean directIO(int fn, String data, String value, String wait) {
    boolean response = false;
    if (!saleOpen && !failed) {
      try {
        PrintRequest request = new PrintRequest(this, fn, new String[] { data, value });
        channel.put(request);
        if (wait.equals("")) {
          request.doWait();
        }
        response = !failed;
      }
      catch (Throwable th) {
        log.error( STRINGS[55], th );        
      }
    }
    return response;
  }

  @SuppressWarnings("synthetic-access")
  public synchronized boolean getCashDrawerIsOpened() {
    boolean response = false;
    if (!failed) {
      try {
        PrintRequest request = new PrintRequest(this, 20009, new String[] { String.valueOf( 5011 ) });        
        channel.put(request);
        request.doWait();
        response = !failed && Integer.parseInt( request.buffer ) == 1;
      }
      catch (Throwable th) {
        log.error( STRINGS[36], th );        
      }
    }
    return response;
  }

  @SuppressWarnings("synthetic-access")
  public synchronized boolean isOnline() {
    boolean response = false;
    if (!failed) {
      try {
        PrintRequest request = new PrintRequest(this, 20009, new String[] { String.valueOf( 9 ) });        
        channel.put(request);
        request.doWait();
        response = !failed && Integer.parseInt( request.buffer ) == 1;
      }
      catch (Throwable th) {
        log.error( STRINGS[35], th );        
      }
    }
    return response;
  }

  @SuppressWarnings("synthetic-access")
  public boolean openCashDrawer() {
    boolean response = false;
    if (!failed) {
      try {
        PrintRequest request = new PrintRequest(this, 20009, new String[] { String.valueOf( 5012 ) });
        channel.put(request);
        request.doWait();
        response = !failed;
      }
      catch (Throwable th) {
        log.error( STRINGS[77], th );
      }
    }
    return response;
  }

  @SuppressWarnings("synthetic-access")
  public boolean setDate(String date, String wait) {
    boolean response = false;
    if (!saleOpen && !failed) {
      try {
        PrintRequest request = new PrintRequest(this, 20013, date);
        channel.put(request);
        if (wait.equals("")) {
          request.doWait();
        }
        response = !failed;
      }
      catch (Throwable th) {
        log.error( STRINGS[37], th );
      }
    }
    return response;
  }

  /** response[0] = ready state
   * response[1] = errorOutId
   * response[2] = errorLevel
   * response[3] = errorState
   * response[4] = errorString
   * response[5] = printer data read with code 5000 */
  public synchronized String[] printerReady() {
    // The ready state depends only on whether the channel is empty, not on the driver. Without a
    // failure the error fields are blank and only code 5000 is read. After a failure the driver's
    // error properties are read, and a JposException replaces them with a fixed text and the
    // exception's text.
    String[] response = new String[6];
    
    String[] stateAux = new String[1];
    if (!failed) {
      if (channel.size() == 0) {
        response[0] = STRINGS[15];
      }
      else {
        response[0] = STRINGS[17];
      }
      response[1] = "";
      response[2] = "";
      response[3] = "";
      response[4] = " ";
      try {
        printer.getData( 5000, new int[0], stateAux );
      } catch (Throwable th) {
        stateAux = new String[] {""}; 
      }
    }
    else {
      response[0] = STRINGS[17];
      try {
        response[1] = String.valueOf(printer.getErrorOutID());
        response[2] = String.valueOf(printer.getErrorLevel());
        response[3] = String.valueOf(printer.getErrorState());
        response[4] = printer.getErrorString();
        printer.getData( 5000, new int[0], stateAux );
      } catch (JposException jple) {
        log.error( STRINGS[63], jple );
        response[1] = STRINGS[64];
        response[2] = STRINGS[64];
        response[3] = STRINGS[64];          
        response[4] = jple.toString();
        if (response[4] == null || response.equals("")) {
          response[4] = " ";
        }
        stateAux = new String[] {""};
      }      
    }
    response[5] = new String( stateAux[0] );
    
    return response;
  }
  
  /** Returns the printer state, counters and, optionally, the VAT entries
   * as an XML string, or null when the printer driver fails. */
  public synchronized String getInfo(boolean includeVats) {
    // Reads every value straight from the driver on the caller's thread and writes each one as a
    // tag. A failed getData writes an empty value and sets error, and the error tag is then filled
    // from the driver's error properties. Only a JposException from an unguarded call, such as the
    // date, the state or the error reads, marks the printer failed and returns null.
    String temp = null;
    boolean error = false;
    String[] response = new String[1];
    int[] vats = new int[2];
    int printerState = 0;
    String errorState = "";
    String errorId = "";
    String errorLevel = "";
    String errorString = "";
    
    try {
      try {
        // The value read here is overwritten by the next read; only a failure here has an effect,
        // by setting error.
        printer.getData( 5013, new int[0], response );
      } catch (Throwable th) {
        log.error( STRINGS[22], th );
        error = true;
      }
      
      XMLString xmls = new XMLString(false);
      xmls.addTagDontClose(STRINGS[1]);
        
      // Printer general data
      xmls.addTagDontClose(STRINGS[21]);
      xmls.addAttribute(STRINGS[0], printer.getDate());
      xmls.closeTag();

      // Each of the four lowest state bits becomes a boolean attribute; for example, state 5 gives
      // true, false, true, false.
      printerState = printer.getPrinterState();
  
      xmls.addTagDontClose(STRINGS[16]);
      xmls.addAttribute(STRINGS[0], String.valueOf( (printerState & 1) == 1 ) );
      xmls.closeTag();
      
      xmls.addTagDontClose(STRINGS[29]);
      xmls.addAttribute(STRINGS[0], String.valueOf( (printerState & 2) == 2 ) );
      xmls.closeTag();

      xmls.addTagDontClose(STRINGS[27]);
      xmls.addAttribute(STRINGS[0], String.valueOf( (printerState & 4) == 4 ) );
      xmls.closeTag();

      xmls.addTagDontClose(STRINGS[18]);
      xmls.addAttribute(STRINGS[0], String.valueOf( (printerState & 8) == 8 ) );
      xmls.closeTag();

      try {        
        printer.getData( 5010, new int[0], response );
      } catch (Throwable th) {
        // Replacing response with a single empty entry keeps the tag below from showing a value
        // left by an earlier read.
        response = new String[] {""}; 
        error = true;
      }
      xmls.addTagDontClose(STRINGS[3]);
      // Only whether the value read is empty is reported, as one of two fixed texts.
      xmls.addAttribute(STRINGS[0], (response[0].equals("") ? STRINGS[15] : STRINGS[17]));
      xmls.closeTag();
      
      try {       
        printer.getData( 7, new int[0], response );
      } catch (Throwable th) {
        response = new String[] {""}; 
        error = true;
      }
      xmls.addTagDontClose(STRINGS[26]);
      xmls.addAttribute(STRINGS[24], response[0]);
      xmls.closeTag();
      
      try {
        printer.getData( 5000, new int[0], response );
      } catch (Throwable th) {
        response = new String[] {""};
        error = true;
      }
      xmls.addTagDontClose(STRINGS[9]);
      xmls.addAttribute(STRINGS[24], response[0]);
      xmls.closeTag();
      
      try {        
        printer.getData( 9, new int[0], response );
      } catch (Throwable th) {
        response = new String[] {""};
        error = true;
      }
      xmls.addTagDontClose(STRINGS[13]);
      xmls.addAttribute(STRINGS[4], response[0]);
      xmls.closeTag();
      
      try {        
        printer.getData( 22, new int[0], response );
      } catch (Throwable th) {
        response = new String[] {""};
        error = true;
      }
      xmls.addTagDontClose(STRINGS[31]);
      xmls.addAttribute(STRINGS[0], response[0]);
      xmls.closeTag();
            
      try {        
        printer.getData( 5007, new int[0], response );
      } catch (Throwable th) {
        response = new String[] {""};
        error = true;
      }
      xmls.addTagDontClose(STRINGS[25]);
      xmls.addAttribute(STRINGS[24], response[0]);
      xmls.closeTag();
      
      try {        
        printer.getData( 5008, new int[0], response );
      } catch (Throwable th) {
        response = new String[] {""};
        error = true;
      }
      xmls.addTagDontClose(STRINGS[5]);
      xmls.addAttribute(STRINGS[24], response[0]);
      xmls.closeTag();
      
      try {
        printer.getData( 5009, new int[0], response );
      } catch (Throwable th) {
        response = new String[] {""};
        error = true;
      }
      xmls.addTagDontClose(STRINGS[6]);
      xmls.addAttribute(STRINGS[0], response[0]);
      xmls.closeTag();
      
      try {
        printer.getData( 8, new int[0], response );
      } catch (Throwable th) {
        response = new String[] {""};
        error = true;
      }
      xmls.addTagDontClose(STRINGS[2]);
      xmls.addAttribute(STRINGS[0], response[0]);
      xmls.closeTag();
      
      try {
        printer.getData( 5005, new int[0], response );
      } catch (Throwable th) {
        response = new String[] {""};
        error = true;
      }
      xmls.addTagDontClose(STRINGS[23]);
      xmls.addAttribute(STRINGS[8], response[0]);
      xmls.closeTag();           

      try {
        printer.getData( 5006, new int[0], response );
      } catch (Throwable th) {
        response = new String[] {""};
        error = true;
      }
      xmls.addTagDontClose(STRINGS[14]);
      xmls.addAttribute(STRINGS[8], response[0]);
      xmls.closeTag();           

      // VATS
      if (includeVats && (StoreDB.getInstance().getTaxTable().getTaxType() != null)) {
        
        try {
          Iterator iter = StoreDB.getInstance().getTaxTable().getTaxType().values().iterator();
          while (iter.hasNext()) {
            TaxType currentType = (TaxType) iter.next();
            try {
              // Tax ids must parse as integers. A non-numeric id throws out of the loop, and the
              // outer catch sets error, so the remaining taxes get no tag.
              printer.getVatEntry( Integer.parseInt( currentType.getTaxId() ), 0, vats );
            }
            catch (JposException jpe) {
              log.warn( STRINGS[22] + currentType.getTaxId() + STRINGS[11] + currentType.getTaxDescription() );
              error = true;
            }
            // Negative counters from the driver are written as 0.
            if (vats[0] < 0) vats[0] = 0;
            if (vats[1] < 0) vats[1] = 0;
            xmls.addTagDontClose(STRINGS[7] + currentType.getTaxId());
            xmls.addAttribute(STRINGS[19], String.valueOf(vats[0]));
            xmls.addAttribute(STRINGS[8], String.valueOf(vats[1]));
            xmls.closeTag();
            // Yields between entries so other threads can run during this long run of driver
            // calls.
            Thread.yield();
          }
        }
        catch (Throwable th) {
          log.error( STRINGS[22], th );
          error = true;
        }
      }
      
      // Error printer data
      
      if (error) {
        // The error properties are read only when some read failed; otherwise the error tag's
        // attributes keep their initial values.
        errorState = String.valueOf(printer.getErrorState());
        errorId = String.valueOf(printer.getErrorOutID());
        errorLevel = String.valueOf(printer.getErrorLevel());
        errorString = printer.getErrorString();        
      }
    
      xmls.addTagDontClose(STRINGS[28]);
      xmls.addAttribute(STRINGS[10], errorState);
      xmls.addAttribute(STRINGS[24], errorId);
      xmls.addAttribute(STRINGS[20], errorLevel);
      xmls.addAttribute(STRINGS[12], errorString);
      xmls.closeTag();

      // Finalizing stream and adding to result
      xmls.closeTag();
      temp = xmls.toString();
    } catch (JposException jpe) {
      log.error( STRINGS[30], jpe );
      failed = true;
      printerFailureMessage(true);
      temp = null;
    }
    return temp;
  }

  public String getCurrentCoupon() {
    // Reads code 5008 straight from the driver, outside the request queue, and wraps it in the
    // root tag; a failed read writes an empty value.
    String[] response = new String[1];
    int fn = 5008;
    try {
      printer.getData(fn, new int[0], response);
    } catch (Throwable th) {
      response[0] = "";
    }
    XMLString xmls = new XMLString(false);
    xmls.addTagDontClose(STRINGS[1]);
    xmls.addTagDontClose(STRINGS[5]);
    xmls.addAttribute(STRINGS[24], response[0]);
    xmls.closeTag();
    xmls.closeTag();
    return xmls.toString();
  }

  public String getCurrentGrandTotal() {
    // Reads code 8 directly in the same way, writing an empty value if the read fails.
    String[] response = new String[1];
    int fn = 8;
    try {
      printer.getData(fn, new int[0], response);
    }
    catch (Throwable th) {
      response[0] = "";
    }
    XMLString xmls = new XMLString(false);
    xmls.addTagDontClose(STRINGS[1]);
    xmls.addTagDontClose(STRINGS[2]);
    xmls.addAttribute(STRINGS[0], response[0]);
    xmls.closeTag();
    xmls.closeTag();
    return xmls.toString();
  }
  
  /**
   * A failed 5013 read is only logged. Its result is overwritten by the code 6 read, which fills
   * the tag.
   */
  public String getCurrentVoidedReceiptsAmount() {
    String[] response = new String[1];    
    
    try {
      printer.getData( 5013, new int[0], response );
    } catch (Throwable th) {
      log.error( STRINGS[30], th );
    }
    
    XMLString xmls = new XMLString(false);
    xmls.addTagDontClose(STRINGS[1]);
    
    int fn = 6;
    try {
      printer.getData(fn, new int[0], response);
    }
    catch (Throwable th) {
      response[0] = "";
    }
    xmls.addTagDontClose(STRINGS[70]);
    xmls.addAttribute(STRINGS[0], response[0]);
    xmls.closeTag();
    xmls.closeTag();
    return xmls.toString();
  }

  /**
   * Looks up a fixed key in the printer's initial JPOS entry configuration; without that parameter
   * the result is empty.
   */
  public String getDaylightSavings() {
    String aux = "";
    Parameter param = (Parameter) JposEntryRegistryHelper.getInitialConfiguration( printer.getLogicalName() ).get( STRINGS[69] );
    if (param != null) {
      aux = param.getValue();
    }
    return aux; 
  }
  
  /**
   * Queues direct command 10 with the chosen value and always waits. It then writes the same value
   * into the configuration entry, so getDaylightSavings returns it, even when the printer has
   * failed or the request threw.
   */
  public void setDaylightSavings(boolean set) {
    String aux = (set ? "" : "");
    if (!failed) {
      try {
        PrintRequest request = new PrintRequest(this, 20009, new String[] { String.valueOf( 10 ), aux });
        channel.put(request);
        request.doWait();
      }
      catch (Throwable th) {
        log.error( STRINGS[35], th );        
      }
    }
    Parameter param = (Parameter) JposEntryRegistryHelper.getInitialConfiguration( printer.getLogicalName() ).get( STRINGS[69] );
    if (param != null) {
      param.setValue(aux);
    } 
  }
  
  /**
   * Reads code 5015 directly; a failure is logged and the empty default is returned.
   */
  public String getPrinterVoided() {
    String[] response = new String[] {""};
    try {       
      printer.getData( 5015, new int[0], response );
    } catch (Throwable th) {
      log.error( STRINGS[35], th );
    }
    return response[0];
  }

  // Decoding of the masked string tables
  private static char[] toChars(String s) {
    // A one-character string gets an extra XOR with 0x36 before unmask; longer strings pass
    // through unchanged.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 0x36;
    }
    return chars;
  }

  /**
   * XORs each char with a key chosen by its position modulo 5 and interns the result; for example,
   * position 7 uses the key for case 2.
   */
  private static String unmask(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 95;
          break;
        case 1:
          key = 37;
          break;
        case 2:
          key = 52;
          break;
        case 3:
          key = 102;
          break;
        default:
          key = 54;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  private static char[] toRunnerChars(String s) {
    // Same as toChars, with its own constant.
    char[] chars = s.toCharArray();
    if (chars.length == 1) {
      chars[0] ^= 8;
    }
    return chars;
  }

  /**
   * Same scheme as unmask, with a separate cycle of five keys.
   */
  private static String unmaskRunner(char[] chars) {
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 62;
          break;
        case 1:
          key = 120;
          break;
        case 2:
          key = 108;
          break;
        case 3:
          key = 60;
          break;
        default:
          key = 8;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }
  
  /*
   * INNER CLASSES
   */

  private static class PrintRequest extends POSChannelMonitor {

    /**
     * Selects the runner branch; the other fields carry whatever data that branch reads.
     */
    private int code = 0;
    /**
     * Text input for the request. For code 20009 it is also where the runner writes the result
     * that the caller reads after doWait.
     */
    private String buffer = null;
    private String[] parameters = null;
    /**
     * Set only for item print and void requests, so that processedItem can mark the tracked line
     * as done.
     */
    private PrinterSynchronizerItem item = null;
    private IView view = null;
    /**
     * When set, a failed receipt void is passed over instead of raising PrinterRequestException.
     */
    private boolean ignoreErrors = false;

    public PrintRequest(ChronologicalPrinterProcessor processor, int fnType, PrinterSynchronizerItem item) {
      code = fnType;
      this.item = item;
      ignoreErrors = false;
    }

    public PrintRequest(ChronologicalPrinterProcessor processor, int fnType, boolean ignoreErrors, IView view) {
      code = fnType;
      this.view = view;
      this.ignoreErrors = ignoreErrors;
    }
    
    public PrintRequest(ChronologicalPrinterProcessor processor, int fnType, String value) {
      code = fnType;
      buffer = value;
      parameters = null;
      ignoreErrors = false;
    }

    public PrintRequest(ChronologicalPrinterProcessor processor, int fnType, String[] params) {
      code = fnType;
      parameters = params;
      buffer = null;
      ignoreErrors = false;
    }
    
    public PrintRequest(ChronologicalPrinterProcessor processor, int fnType, String[] params, String value) {
      code = fnType;
      parameters = params;
      buffer = value;
      ignoreErrors = false;
    }
    
    public String[] getParameters() {
      return parameters;
    }

    public void setParameters(String[] parameters) {
      this.parameters = parameters;
    }

    public String getBuffer() {
      return buffer;
    }

    public void setBuffer(String buffer) {
      this.buffer = buffer;
    }    
    
    /**
     * Called by the runner after a successful item print or void; a request without an item is
     * left unchanged.
     */
    public void processedItem() {
      if (item != null) {
        item.setProcessed(true);
      }
    }
  }
  
  /**
   * Thread wrapper built on AbstractPosThread. stopThread clears the runner's flag, so its loop
   * starts no further iteration.
   */
  private static class PrintRunnerThread extends AbstractPosThread {
      
    private PrintRunner runner;
    
    private PrintRunnerThread( PrintRunner toStart, String name ) {
      super( toStart, name, true );
      runner = null;
      runner = toStart;
    }
    
    public void stopThread() {
      runner.running = false;
    }
  }
  
  /**
   * Sole consumer of the channel: it executes requests one at a time as getNext returns them, on
   * the thread started by the constructor. It writes failed, saleOpen, voidPending and
   * currentOrderId without taking the instance lock that callers use.
   */
  @SuppressWarnings( "synthetic-access" )
  private class PrintRunner implements Runnable {

    /**
     * Cleared by stopThread and checked once per loop turn.
     */
    private boolean running = true;
    

    public void run() {
      PrintRequest request = null;
      // Shared output array for directIO; the 20009 branches copy p1[0] into the request buffer.
      int[] p1 = new int[1];
      
      while (running) {
        try {
          request = (PrintRequest) channel.getNext();
          // A null or already released request ends the loop, and with it the runner.
          if (request != null && !request.isReleased()) {           
            if ( request.code == 1010 ) {
              try {
                // Non-fiscal text: a failure here is only logged with the driver's error details
                // and does not mark the printer failed.
                printer.beginNonFiscal();
                printer.printNormal( request.buffer );
                printer.endNonFiscal();
              } catch (Exception jpe ) {
                log.error(RUNNER_STRINGS[2] + errorDetails(), jpe);
              }
            }
            else if (request.code == 20022 ) {
              printer.onFinalize();
            }
            else if (request.code == 20013 ) {
              printer.setDate( request.buffer );
            }
            else if (request.code == 20016 ) {
              // When the lowest state bit is set, command 4 is sent and the state reread before
              // command 3.
              if ((printer.getPrinterState() & 1) == 1) {
                printer.directIO( 4, p1, null);
                printer.getPrinterState();
              }
              printer.directIO( 3, p1, null);
            }
            else if (request.code == 20019 ) {
              printer.directIO( 4, p1, null);
              printer.getPrinterState();
            }
            else if (request.code == 7 || request.code == 8 ) {              
              // The parameters hold the int argument as text first and the string argument second.
              printer.directIO( request.code , new int[] { Integer.parseInt( request.getParameters()[0] ) }, request.getParameters()[1] );
            }
  
            else if (request.code == 20021 ) {
              printer.printXReport();  
            }

            else if (request.code == 20003 ) {
              printer.setPOSID(request.parameters[0], request.parameters[1]);
            }
            else if (request.code == 20020 ) {
              printer.printReport(Integer.parseInt( request.getParameters()[0] ), request.getParameters()[1], request.getParameters()[2]);
            }
  
            else if ( request.code == 20001 ) {
              // Opens the fiscal receipt for the sale queued by beginSale.
              printer.beginFiscalReceipt(true);
            }
  
            else if ( request.code == 20018 ) {
              boolean forcedException = false;
              // cmd joins a prefix of parameter 1 with parameter 2. forcedException records
              // whether receipt type 1 was set: if the capability or type call throws, command 5
              // is sent from the catch; if command 5 itself throws, it is not resent. Parameters 0
              // and 1 then go to setPOSID.
              String cmd = request.parameters[1].substring( 0, request.parameters[1].indexOf( "" ) ) + "" + request.parameters[2];
              try {
                if (printer.getCapFiscalReceiptType()) {
                  printer.setFiscalReceiptType(1);
                  forcedException = true;
                  printer.directIO( 5, p1, cmd );
                }
              } catch (Throwable th) {
                if (!forcedException) {
                  printer.directIO( 5, p1, cmd );
                }
              }
              printer.setPOSID(request.parameters[0], request.parameters[1]);
            }
  
            else if ( request.code == 20009 ) {
              // 5011: cash drawer state
              if (request.getParameters() != null && request.getParameters()[0].equals( String.valueOf( 5011 ) ) ) {              
                // Each sub-command runs directIO with its own code and stores p1[0] in the buffer
                // for the waiting caller.
                printer.directIO( Integer.parseInt( request.getParameters()[0] ), p1, "" );
                request.setBuffer( String.valueOf(p1[0]) );
              }
              // 5012: open the cash drawer
              if (request.getParameters() != null && request.getParameters()[0].equals( String.valueOf( 5012 ) ) ) {                			
                printer.directIO( Integer.parseInt( request.getParameters()[0] ), p1, "" );
                request.setBuffer( String.valueOf(p1[0]) );
              }
              // 9: online state
              if (request.getParameters() != null && request.getParameters()[0].equals( String.valueOf( 9 ) ) ) {                			
                printer.directIO( Integer.parseInt( request.getParameters()[0] ), p1, "" );
                request.setBuffer( String.valueOf(p1[0]) );
              }
              // 10: daylight savings
              if (request.getParameters() != null && request.getParameters()[0].equals( String.valueOf( 10 ) ) ) {                			
                printer.directIO( Integer.parseInt( request.getParameters()[0] ), p1, request.getParameters()[1] );
                request.setBuffer( String.valueOf(p1[0]) );
              }
              // 1: bank check printing
              if (request.getParameters() != null && request.getParameters()[0].equals( String.valueOf( 1 ) ) ) {
                try {
                  // A check-printing failure is logged and shown without stopping services. The
                  // buffer then gets the driver's error out id, which printBankCheck checks.
                  printer.directIO( Integer.parseInt( request.getParameters()[0] ), p1, request.getBuffer() );
                }
                catch (Exception ex) {
                  log.warn( RUNNER_STRINGS[6], ex );
                  printerFailureMessage(false);
                }
                request.setBuffer( String.valueOf(printer.getErrorOutID()) );
              }
            }
  
            else if ( request.code == 20017 ) {
              // Sets the POS id first. If receipt type 2 is supported, parameter 2 is printed
              // through printRecCash; if the capability or type call fails, direct command 6 sends
              // it instead. Afterwards the POS id is set again with parameter 3 as the second
              // value.
              boolean forcedException = false;
              printer.setPOSID(request.parameters[0], request.parameters[1]);
              try {              
                if (printer.getCapFiscalReceiptType()) {
                  printer.setFiscalReceiptType(2);
                  forcedException = true;
                  printer.printRecCash( Long.parseLong( request.parameters[2] ) );
                }
              } catch (Throwable th) {
                if (!forcedException) {
                  printer.directIO( 6, p1, request.parameters[2] );
                }
              }
              printer.setPOSID(request.parameters[0], request.parameters[3]);
            }
              
            else if ( request.code == 20002 ) {
              // The description joins product code, description and sequence number. Amounts are
              // parsed as longs from their text after NumberFormatHelper.removeSeparator, so any
              // text that does not parse makes parseLong throw, and the outer catch marks the
              // printer failed.
              printer.printRecItem( ( request.item.getView().getProductCode()
                  + ""
                  + request.item.getView().getDescription()
                  + ""
                  + request.item.getSequence() ),
                  Long.parseLong( NumberFormatHelper.removeSeparator( request.item.getView().getTotalPrice().toString() ) ),
                  request.item.getView().getQuantity(),
                  request.item.getView().getTaxId(),
                  Long.parseLong( NumberFormatHelper.removeSeparator( request.item.getView().getUnitPrice().toString() ) ),
                  "");
              // Marked processed only after the print returns, so processItems keeps waiting on
              // lines that are still queued or that threw.
              request.processedItem();
            }
            
            else if ( request.code == 20004 ) {
              // The void carries the sequence copied from the original line, so its description
              // matches the printed item.
              printer.printRecVoidItem( ( request.item.getView().getProductCode() 
                  + ""
                  + request.item.getView().getDescription()
                  + ""
                  + request.item.getSequence() ),
                  Long.parseLong( NumberFormatHelper.removeSeparator( request.item.getView().getTotalPrice().toString() ) ),
                  request.item.getView().getQuantity(),
                  0,
                  Long.parseLong( NumberFormatHelper.removeSeparator( request.item.getView().getUnitPrice().toString() ) ),
                  request.item.getView().getTaxId());
              request.processedItem();
            }
            else if ( request.code == 20005 ) {
              // A JposException becomes a PrinterRequestException unless ignoreErrors is set. The
              // outer catch then sets voidPending instead of failed, and clearItemsStructure is
              // skipped for that request.
              try {
                String orderInfo = ServiceKey.getSequenceString( request.view.getOrderKey());
                printer.printRecVoid((saleOpen ? "" : "")
                   + "" 
                   + orderInfo 
                   + ""
                   + orderInfo 
                   + ""
                   + Long.parseLong( NumberFormatHelper.removeSeparator( request.view.getTotalAmount().toString() ) ) ) ;
              }
              catch (JposException jpe) {
                if (!request.ignoreErrors) {
                  throw new PrinterRequestException(20005, jpe);
                }
              }              
              clearItemsStructure();
            }
            else if ( request.code == 20006 ) {              
              // Prints the subtotal, then one total line per tender that has a local amount;
              // tenders without one are skipped.
              printer.printRecSubtotal(Long.parseLong( NumberFormatHelper.removeSeparator( request.view.getTotalAmount().toString() ) ));
              // Kind 0 maps to 2, kind 1 to 0, kind 4 to 1 and kind 5 to 3; the variable is
              // declared outside the loop.
              int paymentType = -1;
              Iterator<IItemTenderView> iter = request.view.getItemTenderView().iterator();
              while (iter.hasNext()) {
                IItemTenderView itemTender = iter.next();
                if (itemTender.getKind() == 0) {
                  paymentType = 2;
                }
                else
                  if (itemTender.getKind() == 1) {
                    paymentType = 0;
                  }
                  else
                    if (itemTender.getKind() == 4) {
                      paymentType = 1;
                    }
                    else
                      if (itemTender.getKind() == 5) {
                        paymentType = 3;
                      }
                 if (itemTender.getLocalAmount() == null) {
                   continue;
                 }
                 printer.printRecTotal(Long.parseLong( NumberFormatHelper.removeSeparator( request.view.getTotalAmount().toString() ) ),
                                       Long.parseLong( NumberFormatHelper.removeSeparator( itemTender.getLocalAmount().toString() ) ),
                                       String.valueOf(paymentType)
                   + "" 
                   + itemTender.getFiscalIndex()
                   + "" 
                   + itemTender.getDescription()
                   + "" 
                   + ""
                   + ""
                   + " "
                   + ""
                   + ""
                   + "");
              }
              // After the receipt ends, tracking is cleared and the sale state reset, so canStart
              // succeeds again.
              printer.endFiscalReceipt(false);
              
              clearItemsStructure();
              saleOpen = false;
              currentOrderId = null;
            }
            else {
              // Unknown codes are only logged; the request is still notified, so a waiting caller
              // returns.
              log.error( RUNNER_STRINGS[1] + request.code + RUNNER_STRINGS[0] );
            }
            // Wakes the caller blocked in doWait; the finally block notifies once more.
            request.doNofify();
          }
          else {
            break;
          }
        }
        catch (InterruptedException ie) {
          // the request is notified below and the runner keeps waiting
        }
        catch (PrinterRequestException pre) {
          // A void failure does not mark the printer failed; cancelCoupon reads voidPending
          // instead.
          voidPending = true;
          log.warn( pre );
        }
        catch (JposException jpe) {
          // Any other driver exception marks the printer failed, shows the dialog and stops every
          // loaded service. The loop keeps taking requests, but most public methods stop queuing
          // them.
          failed = true;
          log.error( RUNNER_STRINGS[3], jpe );
          printerFailureMessage(true);
        }
        catch (Throwable th) {
          failed = true;
          log.error( RUNNER_STRINGS[4], th );
          printerFailureMessage(true);
        }
        finally {
          // Notifying in finally releases the waiting caller even when the branch threw.
          request.doNofify();
        }
      }
      // Reached when running is cleared, or when a null or released request ends the loop.
      log.error( RUNNER_STRINGS[5] );
    }
  }
}
