/*
 * Drives a POS fiscal printer through one shared instance. Most operations first check fiscal
 * mode, then build a PrintCommand from a numeric code, an optional parameter array and an XML
 * payload, run process(), and turn the outcome into a boolean, a value or a transaction log
 * record. A sale calls saleItem per item, which sends command 20001 once per receipt as tracked by
 * headerPrinted, and then endOfSaleInFiscalMode, which checks printerReady, writes a tlog and
 * resets the header flag for the next receipt. Many getters read a printer info document that
 * getInfo caches in infoXml and that getInfoValue loads lazily. errorNumber, errorMessage and
 * fiscalReceiptNumber are shared state, overwritten by whichever status call ran last.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.TaxType;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.datatypes.views.IView;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.UiException;
import com.selsavia.arch.exception.recoverable.XMLException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.io.EncodingUtility;
import com.selsavia.arch.util.script.NPSProcessor;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.NumberFormatHelper;
import com.selsavia.arch.util.xml.LightXmlParser;
import com.selsavia.arch.util.xml.XMLEnhanced;
import com.selsavia.arch.util.xml.XMLString;
import com.selsavia.arch.view.View;
import com.selsavia.arch.view.ViewXmlHandler;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.command.PrintCommand;
import com.selsavia.pos.core.command.PrinterFlowControl;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.TlogFiscal;
import com.selsavia.pos.workflowcmd.scripts.POSReportHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Meant to be reached through getInstance; the constructor reads its configuration flags only
 * once, so each instance keeps the values seen at creation.
 */
public class PrintingHelper {
  
    /**
     * Created in the static block from a Class loaded by name and cached in ownClass.
     */
    private static final Log LOG;
  
    /**
     * When true, saleItem and cancelItem send nothing per item and endOfSaleInFiscalMode sends the
     * whole transaction at once; endOfSaleInFiscalMode clears it briefly and then restores it.
     */
    private boolean printAtEnd = false;
  
    /**
     * Defaults to false, so isFiscalMode follows the register until a caller sets it; nothing in
     * this class resets it.
     */
    private boolean dayCloseExportState = false;
  
    /**
     * Captured at construction; setFiscalMode writes the parameter but never refreshes this field,
     * and printCommand and getDaylightSavings test it directly instead of calling isFiscalMode.
     */
    private boolean fiscalModeOn = false;
  
    /**
     * Most commands reset it to null after running, printerReady and getInfo set it to "" on
     * success or to the printer's text on error, and getErrorMessage maps null to "".
     */
    private String errorMessage = null;
  
    /**
     * printerReady and getInfo compute their result as errorNumber == 0; the value -99999999 is
     * written when a status command fails, in training mode, and by getErrorNumber when a message
     * exists with code 0.
     */
    private int errorNumber;
  
    /**
     * Filled by printerReady, getInfo or getCurrentCouponNumber and copied into the tlogs of
     * cancelItem and endOfSaleInFiscalMode, so it holds whatever the most recent of those calls
     * stored.
     */
    private long fiscalReceiptNumber;

    /**
     * Set once command 20001 succeeds for the current receipt; cleared by a successful
     * cancelCoupon and by every endOfSaleInFiscalMode so the next receipt sends it again.
     */
    private boolean headerPrinted = false;

    /**
     * Read once at construction and only exposed through getPrintBankCheckBeforeEnd; no method
     * here acts on it.
     */
    private boolean printBankCheckBeforeEnd = false;
  
    private String defaultBankId;

    /**
     * Null until getInfo succeeds and parses the data, then replaced only by later successful
     * getInfo calls, so getters can return values older than the printer's present state.
     */
    private XMLEnhanced infoXml = null;

    /**
     * Assigned in the static block after strings is filled, because the constructor reads its
     * parameter keys from that table.
     */
    private static final PrintingHelper INSTANCE;
    
    /**
     * Default Constructor.
     */    
    public PrintingHelper() {
      // Constructor for the singleton
      printAtEnd = PosDB.getInstance().getParameter(strings[6], strings[8], strings[7]).equals(strings[15]);
      // Each parameter is read with three table entries and compared with strings[15]; printAtEnd
      // above uses a case-sensitive equals while the bank check and fiscal mode flags ignore case,
      // and defaultBankId keeps the raw value.
      defaultBankId = PosDB.getInstance().getParameter(strings[11], strings[10], strings[13]);
      printBankCheckBeforeEnd = PosDB.getInstance().getParameter(strings[11], strings[9], strings[7]).equalsIgnoreCase(strings[15]);
      fiscalModeOn = PosDB.getInstance().getParameter(strings[12], strings[14], strings[7]).equalsIgnoreCase(strings[15]);
      errorMessage = null;
    }

   /**
    * While set, isFiscalMode returns the fiscal mode parameter
    * instead of the register fiscal mode.
    * */
    public void setDayCloseExportState(boolean exportState)
    {
      dayCloseExportState = exportState;
    }

   /**
    * Singleton access method. Returns an instance of this class.
    * 
    * @return the singleton instance of this class.
    */    
    public static PrintingHelper getInstance()
    {
      return INSTANCE;
    }

    /**
     * Builds a root element strings[33] with six children, each closed right after its single
     * attribute: check number, store legal name, amount, store city, business day formatted with
     * mask strings[28], and one holding a single space; the last closeTag closes the root.
     */
    private StringBuffer buildBankCheckBuffer(String checkNumber, BigDecimal amount) {
      XMLString buffy = new XMLString(true);
      buffy.addTagDontClose(strings[33]);
      buffy.addTagDontClose(strings[35]);
      buffy.addAttribute(strings[34], checkNumber);
      buffy.closeTag();
      buffy.addTagDontClose(strings[31]);
      buffy.addAttribute(strings[27], POSReportHelper.getLegalName());
      buffy.closeTag();
      buffy.addTagDontClose(strings[32]);
      buffy.addAttribute(strings[0], String.valueOf(amount.toString()));
      buffy.closeTag();
      buffy.addTagDontClose(strings[36]);
      buffy.addAttribute(strings[27], StoreDB.getInstance().getStoreProfile().getStoreDetails().getCity());
      buffy.closeTag();
      buffy.addTagDontClose(strings[29]);
      buffy.addAttribute(strings[0], DateWrapper.formatDate(strings[28],POSReportHelper.getBusinessDay()));
      buffy.closeTag();
      buffy.addTagDontClose(strings[30]);
      buffy.addAttribute(strings[0], " ");
      buffy.closeTag();
      buffy.closeTag();      
      return new StringBuffer(buffy.toString());
    }

    /**
     * Precondition: the document must be loadable, since getInfo stores it only in fiscal mode
     * after a successful command; getInfo itself also reads through this method once the document
     * is set.
     */
    private String getInfoValue(String tagName, String attrName)
    {
        if (infoXml == null)
        {
          getInfo(true);
        }
        return getValueFrom(tagName, attrName, infoXml);        
    }
    
    /**
     * Searches the whole document and takes only the first element named tagName; null comes back
     * only when no such element exists, so a matching element must carry the attribute.
     */
    private String getValueFrom(String tagName, String attrName, XMLEnhanced xml)
    {
        String value = null;
        // Get elements
        NodeList nodes = xml.getDocument().getElementsByTagName(tagName);
        if ((nodes != null) && (nodes.getLength() > 0))
        {
          Node nd = nodes.item(0);
          value = nd.getAttributes().getNamedItem(attrName).getNodeValue();
        }
        return value;        
    }

  /**
   * Preforms a printer command to sell a sellable item.
   * The printing is repeated until it succeeds; after every failure the user is asked.
   * 
   * @param transaction an view representing the individual items being sold.
   * @return true if the receipt was printed. 
   */    
    public boolean saleItem(IView transaction)
    {
      // Repeats until a print succeeds outside training mode; after each failure or exception the
      // user is asked, a No answer calls PosShutdown with type 93, and a Yes sends the same
      // commands again.
      while (true)
      {
        // Starts true so that when nothing is sent (printAtEnd set, or not fiscal mode) the call
        // counts as a success.
        boolean resultado = true;
        try
        {
          if (!printAtEnd && isFiscalMode())
          {
            //printAtEnd can be set manually in the parameters
            String lPrinterName = PrinterFlowControl.getPreferredPrinterName();
            // Printing header {TT} must be performed only once.
            if (!headerPrinted)
            {
              // headerPrinted is set only when this succeeds, so after a failure the retry sends
              // the header again before the items.
              PrintCommand comando = new PrintCommand("", 20001, strings[2], lPrinterName, true);
              resultado = comando.process();
              if (resultado)
              {
                headerPrinted = true;
              }
            }
            
            if (resultado)
            {
              // Reached only once the header has succeeded in this or an earlier call for the same
              // receipt; items go to the preferred printer.
              PrintCommand comando = new PrintCommand("", 20002, transaction.toXML(), strings[2], lPrinterName, true);
              resultado = comando.process();
            }
          }
          errorMessage = null;
        }
        catch (Throwable ex)
        {
         // Any Throwable, including a RecoverableException from process(), becomes a failed
         // attempt instead of leaving the method.
         LOG.error(strings[21], ex);
         resultado = false;
        }
        finally
        {
          // Returning from finally is the only way out of the loop; every other path goes on to
          // the dialog and then loops.
          if (resultado && !BusinessObjectHelper.getIsTrainingMode())
          {
            return resultado;
          }
          // User must be notified when printer was off line
          LOG.error(strings[22]);
          try
          {
            boolean retVal = BusinessObjectHelper.getSynchronousUi().showYesNoDialog(I18nMessage.getInstance().getTextMessage(strings[23]));
            if (!retVal)
            {
              LOG.fatal(strings[24]);
              PosShutdown.performShutdownByType(93);
            }
          }
          catch(Throwable ex)
          {
            // If showing the dialog fails, shutdown is requested without asking.
            LOG.fatal(strings[20], ex);
            PosShutdown.performShutdownByType(93);
          }
        }
      }
    }

   /**
     * Sets printer configuration. Includes register number, cashier name & id, 
     * manager id (when applicable) and currency name.
     * @param reg IRegister to be used to obtain the different parameters.
     * @return true when successful/false otherwise.
     * @throws RecoverableException thrown by the printer command.
     */
    public boolean setPosPrinterConfiguration(IRegister reg)
    throws RecoverableException {
      // In training mode, blank values are added after the real operator and manager attributes
      // under the same names; which value reaches the printer depends on how XMLString treats a
      // repeated attribute.
      boolean debug = BusinessObjectHelper.getIsTrainingMode();
      boolean resultado = true;
      if (isFiscalMode()){
        // Root strings[33] with four children: register number, operator id and name, manager id,
        // and currency name.
        XMLString buf = new XMLString(false);
        buf.addTagDontClose(strings[33]);
        buf.addTagDontClose(strings[51]);
        buf.addAttribute(strings[34],String.valueOf(reg.getPosIdNumber()));
        buf.closeTag();              
        buf.addTagDontClose(strings[53]);
        if (reg.getOperator()!=null){
          buf.addAttribute(strings[34], String.valueOf(reg.getOperator().getId()));
          buf.addAttribute(strings[27], reg.getOperator().getName());
          if (debug){
            buf.addAttribute(strings[34], "");
            buf.addAttribute(strings[27], " ");
          };
        }else{
          // Without a logged-in operator an empty id and a single-space name are sent, so the
          // element still has both attributes.
          buf.addAttribute(strings[34], "");
          buf.addAttribute(strings[27], " ");
        };
        buf.closeTag();
        buf.addTagDontClose(strings[52]);
        if (reg.getManager()!=null){
          buf.addAttribute(strings[34], String.valueOf(reg.getManager().getId()));
          if (debug)
          {
            buf.addAttribute(strings[34], "");
          };
        }else{
          buf.addAttribute(strings[34], "");
        };
        buf.closeTag();
        buf.addTagDontClose(strings[50]);
        buf.addAttribute(strings[27],StoreDB.getInstance().getStoreProfile().getLocalization().getCurrencyName());
        buf.closeTag();
        buf.closeTag();
        // Reached only in fiscal mode; otherwise true is returned without contacting the printer,
        // and this command is built without the preferred printer name used by the item commands.
        resultado = new PrintCommand("", 20003, new StringBuffer(buf.toString()), strings[2]).process();
      };
      return resultado;
    }
    
    /**
     * Returns one of three results: an empty View when nothing is sent (printAtEnd set or not
     * fiscal mode), the view parsed from the command's reply on success, or null when command
     * 20004 fails.
     */
    public IView cancelItem(IView transaction) 
    throws RecoverableException
    {
      // Index of the command parameter that carries the reply view's XML.
      int n=1;       
      IView returnView = new View();
      boolean resultado = true;
      if (!printAtEnd && isFiscalMode())
      {
        //printAtEnd can be set manually in the parameters
        String lPrinterName = PrinterFlowControl.getPreferredPrinterName();
        PrintCommand comando = new PrintCommand("", 20004, transaction.toXML(), strings[2], lPrinterName, true);
        resultado = comando.process();
        if (resultado)
        {
          //Create Tlog for report
          TlogFiscal tlog = (TlogFiscal)TELogHandler.create(92);
          // Uses the receipt number cached by the last status call; this method does not refresh
          // it.
          tlog.setTlogFPNumber1(fiscalReceiptNumber);
          CoreEntityHelper.write(tlog);
          // The returned view is parsed from the XML in the command parameters.
          try
          {
            // Parameter 1 must hold XML the view handler can parse; any failure becomes an
            // XMLException after tlog 92 has already been written.
            LightXmlParser parser = new LightXmlParser(comando.getParameters()[n]);
            returnView = (IView)parser.parse(new ViewXmlHandler().newRootHandler());
          }
          catch(Exception e)
          {
            throw new XMLException(strings[25], e);
          }
        }
        else
        {
          returnView =  null;
        }
      }
      // Cleared on every normal return, so getErrorMessage reports nothing after a cancel.
      errorMessage = null;
      return returnView;
    }
    
    /**
     * In fiscal mode sends command 20005 with isApproved as its only parameter. When isFiscalMode
     * and isFiscalModeOn are both false, the transaction is rendered by script strings[57] and
     * printed as plain output. When only isFiscalModeOn is true, nothing is printed and true is
     * returned.
     */
    public boolean cancelCoupon(IView transaction, boolean isApproved)
    throws RecoverableException
    {
      boolean resultado = true;
      if (isFiscalMode())
      {
        String lPrinterName = PrinterFlowControl.getPreferredPrinterName();
        String[] param = {String.valueOf(isApproved)};
        PrintCommand comando = new PrintCommand("", 20005, param, transaction.toXML(), 
                                                strings[2], 
                                                lPrinterName, 
                                                true);
        resultado = comando.process();
        // A failed cancel keeps the flag, so the open receipt is not given a second header.
        if (headerPrinted && resultado)
        {
          headerPrinted= false;
        }
      }
      else if (!isFiscalModeOn())
      {
        // Accents are removed from the transaction XML before the script runs.
        StringBuffer output = NPSProcessor.execute(strings[57], 
                                                   false,
                                                   new StringBuffer(EncodingUtility.removeAccents(transaction.toXML().toString())));
        PrintCommand comando = new PrintCommand("",output, strings[54]);
        resultado = comando.process();        
      }
      errorMessage = null;
      return resultado;
    }
    
    /**
     * Flushes held items when printAtEnd is set, sends command 20006, then checks the printer
     * state and writes tlog 18 when the printer is ready or tlog 23 with the error code and text
     * otherwise.
     */
    public boolean endOfSaleInFiscalMode(IView transaction)
    throws RecoverableException
    {
      boolean resultado = true;
      if (isFiscalMode())
      {
        String lPrinterName = PrinterFlowControl.getPreferredPrinterName();
        if (printAtEnd)
        {
          // The items are sent right away before the end of sale command,
          // then printAtEnd is set back to true.
          printAtEnd = false;
          // printAtEnd is cleared only around this call so that saleItem sends the whole
          // transaction, with its own retry dialog, before the end-of-sale command.
          resultado = saleItem(transaction);
          printAtEnd = true;
        }
        if (resultado)
        {
          PrintCommand comando = new PrintCommand("", 20006, transaction.toXML(), strings[2], lPrinterName, true);
          resultado = comando.process();

          if (resultado)
          {
            // Check the printer state after the end of sale.
            resultado = printerReady();

            // printerReady has just refreshed fiscalReceiptNumber, errorNumber and errorMessage,
            // so the tlog records the state after this receipt; moving it before that call would
            // log the previous values.
            if (resultado)
            {
              // Tlog for the end of sale
              TlogFiscal tlog = (TlogFiscal)TELogHandler.create(18);
              tlog.setTlogFPNumber1(fiscalReceiptNumber);
              CoreEntityHelper.write(tlog);
            }
            else
            {
              // Tlog for the end of sale with the printer error
              TlogFiscal tlog = (TlogFiscal)TELogHandler.create(23);
              tlog.setTlogFPNumber1(fiscalReceiptNumber);
              tlog.setTlogFPNumber2(errorNumber);
              tlog.setTlogFPText1(errorMessage);
              CoreEntityHelper.write(tlog);   
            }
          }
        }
      }
      // Both are reset on every normal return, even after a failure; the message is cleared after
      // the tlog copied it, so afterwards only getErrorNumber still reports a failure.
      errorMessage = null;
      headerPrinted = false;
      return resultado;
    }

    /**
     * Prints an already formatted buffer on the preferred printer with strings[54] as the command
     * type, only outside fiscal mode; in fiscal mode it returns false without printing.
     */
    public boolean endOfSaleInNonFiscalMode(StringBuffer buffer)
    {
      boolean esend = false;
      PrintCommand comando = null;
      if (!isFiscalMode())
      {
        String lPrinterName = PrinterFlowControl.getPreferredPrinterName();
          try
          {
            comando = new PrintCommand("", 
                                       buffer, 
                                       strings[54], 
                                       lPrinterName);
            esend = comando.process();
            errorMessage = null;
          }
          catch (RecoverableException re)
          {
            // A RecoverableException is kept as errorMessage and reported as false instead of
            // propagating.
            errorMessage = re.getMessage();
            esend = false;
          }
      }
      return esend;
    }    
     
   /**
    * Asks if the priner is ready to send further commands.
    * 
    * @return true when the printer is ready otherwise false.
    */
    public boolean printerReady()
    throws RecoverableException
    {
      boolean debug = BusinessObjectHelper.getIsTrainingMode();
      boolean resultado = true;
      // Stays null and is passed as the printer name, unlike the sale commands, which pass the
      // preferred printer.
      String lPrinterName = null;
      if (isFiscalMode())
      {
        PrintCommand comando = new PrintCommand("", 20007, strings[2], lPrinterName, true);
        if (comando.process())
        {
          // Parameter 0 is the ready flag; Boolean.valueOf gives false for anything other than
          // "true" ignoring case.
          resultado = Boolean.valueOf(comando.getParameters()[0]).booleanValue();
          if (resultado)
          {
            errorNumber = 0;
            errorMessage = "";
            fiscalReceiptNumber = Integer.parseInt(comando.getParameters()[5]);
          }
          else
          {
            // When the printer is not ready, parameter 1 is the code and parameter 4 its text; the
            // receipt number then comes from the cached info document, which is loaded on first
            // use but not refreshed here.
            errorNumber = Integer.parseInt(comando.getParameters()[1]);
            errorMessage = comando.getParameters()[4];
            String strReceiptNumber = getInfoValue(strings[5], strings[4]);
            fiscalReceiptNumber = Integer.parseInt(strReceiptNumber);
          }
          if (debug)
          {
            // In training mode the printer's answer is discarded and the value -99999999 forces a
            // false result.
            errorNumber = -99999999;
            errorMessage = "";
            errorMessage = "";
            fiscalReceiptNumber = 0;
          }
        }
        else
        {
          errorNumber = -99999999;
          errorMessage = "";
          fiscalReceiptNumber = 0;
        }
        // The result depends only on errorNumber. A ready flag outside training mode gives 0 and
        // true, a not-ready reply with code 7 gives false, and a failed process() gives -99999999
        // and false. Outside fiscal mode true is returned and the fields are untouched.
        resultado = (errorNumber == 0);
      }
      return resultado;
    }

    public boolean processItems()
    throws RecoverableException
    {
      boolean resultado = true;
      String lPrinterName = null;
      if (isFiscalMode())
      {
        // Sends no data and a null printer name; outside fiscal mode the method returns true
        // without contacting the printer.
        PrintCommand comando = new PrintCommand("", 20008, strings[2], lPrinterName, true);
        resultado = comando.process();
      }
      return resultado;
    }

    public boolean directIO(String command, String typeField, String input, String printerName)
    throws RecoverableException
    {
      boolean resultado = true;
      if (isFiscalMode())
      {
        // The command and type field become the parameters and input becomes the data buffer,
        // addressed to printerName; outside fiscal mode nothing is sent and true is returned.
        PrintCommand comando = new PrintCommand(printerName, 
                                                20009, 
                                                new String[]{command,typeField},
                                                new StringBuffer(input), 
                                                strings[2], 
                                                null, 
                                                true);
        resultado = comando.process();
      }
      return resultado;
    }

    public boolean isOnLine()
    {
      boolean online;
      try
      {
        // Direct-IO code 9 is used as a probe; only an exception marks the printer offline, so a
        // false result from directIO, and any call outside fiscal mode, still give true.
        directIO(String.valueOf(9), "", "", ""); // Default printer
        online = true;
      }
      catch(Throwable e)
      {
        online = false;
      }
      return online;
    }
    
    public boolean getPrinterVoided()
    {
      boolean resultado = false;
      if (isFiscalMode())
      {
        try
        {
          // Built with the two-argument constructor; true only in fiscal mode when process()
          // succeeds, and a RecoverableException is reported as false.
          PrintCommand comando = new PrintCommand(20024, strings[2]);
          resultado = comando.process();
        }
        catch(RecoverableException e)
        {
          return false;
        }       
      }
      return resultado;
    }
    
    public boolean setDaylightSavings(boolean enable)
    {
      boolean resultado;
      try
      {
        // Sends code 10 with the flag as text data; as in isOnLine, the directIO result is ignored
        // and only an exception gives false.
        directIO(String.valueOf(10), "", String.valueOf(enable), "");
        resultado = true;
      }
      catch(Throwable e)
      {
        resultado = false;
      }
      return resultado;
    }
    
    /**
     * Requests the info document with refresh as its parameter, caches it and copies error code,
     * error text and receipt number from element strings[48] into the shared fields. The result is
     * errorNumber == 0, and with refresh set a zero code rebuilds the register's fiscal tax
     * information. Outside fiscal mode nothing is read and true is returned.
     */
    public boolean getInfo(boolean refresh)
    {
      boolean resultado = true;
      if (isFiscalMode())
      {
        try{
           
        PrintCommand comando = new PrintCommand("", 20010, new String[]{ String.valueOf(refresh) }, strings[2], null, true);
        if (comando.process())
        {
          try{
          // A parse failure is only logged; infoXml keeps its previous document, or stays null.
          infoXml = new XMLEnhanced(comando.getData());
          }catch(XMLException ex){
            LOG.error(strings[49], ex);
          }
          // When parsing succeeded, getInfoValue finds infoXml already set and reads it without
          // calling getInfo again.
          String strError = getInfoValue(strings[48], strings[4]);
          errorNumber = Integer.parseInt(strError);
          errorMessage = getInfoValue(strings[48], strings[46]);
          String strReceiptNumber = getInfoValue(strings[48], strings[4]);
          fiscalReceiptNumber = Integer.parseInt(strReceiptNumber);
          if (BusinessObjectHelper.getIsTrainingMode())
          {
            errorNumber = -99999999;
            errorMessage = "";
            fiscalReceiptNumber = 0;            
          }
        }
        else
        {
          errorNumber = -99999999;
          errorMessage = "";
          fiscalReceiptNumber = 0;
        }
        }
        catch(Throwable eafip)
        {
          // Any Throwable, such as a NumberFormatException from parseInt, is only logged; the
          // fields keep what the statements before the failure left, and the result below uses
          // that errorNumber.
          LOG.error(strings[47], eafip);
          
        }
        resultado = (errorNumber == 0);
        if ((resultado) && refresh)
        {
          // getTaxInformationList reads each tax entry from the document just stored.
          BusinessObjectHelper.getRegister().setFiscalTaxInformation(getTaxInformationList());
        }
      }
      return resultado;
    }
    
    /**
     * Gets the error message in a string.
     * 
     * @return the error message in a string.
     */    
    public String getErrorMessage()
    {
      return (errorMessage == null)? "":errorMessage;
    }

    /**
     * Gets the error code in an integer.
     * 
     * @return the error code in an integer.
     */    
    public int getErrorNumber()
    {
      // Promotes a code of 0 to -99999999 when an error text is present and writes it back, so
      // this and later calls return -99999999 until a status call resets the code.
      if ((errorNumber == 0) && 
          ((errorMessage != null) && (errorMessage.length() != 0)))
      {
        errorNumber = -99999999;
      }
      return errorNumber;
    }
    
    /**
     * Returns the fiscal receipt number on the last receipt issued. If this number is not available
     * it returns the current coupon number of the register.
     *
     * @return the reciept number on the last receipt issued.
     */
    public int getFiscalReceiptNumber()
    {
      // This number is got from the printing functions
      // whenever the information is available.
      if (isFiscalMode() && (fiscalReceiptNumber > 0))
      {
        // The long is narrowed to int; a value at or below 0, or non-fiscal mode, uses the
        // register coupon number instead.
        return (int)fiscalReceiptNumber;
      }
      else
      {
        // If no receipt number is available get the register coupon number.
        return (int)BusinessObjectHelper.getRegister().getCurrentCouponNumber();
      }
    }
    
    /**
     * Checks the state of the fiscal or non fiscal mode. 
     * If we are inside a dayClose routine, check: <code>fiscalModeOn</code> 
     * otherwise check: <code>register .isFiscalMode()</code>
     * @return true when the register is in fiscal mode and false otherwise.
     */    
    public boolean isFiscalMode()
    {        
      if (dayCloseExportState)
      {
        return isFiscalModeOn();        
      }
      else
      {
        // Looks up the current session's register on every call, so each printer operation follows
        // the register's present mode.
        return SessionFinder.getInstance().getCurrent().getRegister().isFiscalMode();
      }
    }

    public boolean isFiscalModeOn()
    {
      return fiscalModeOn;
    }

    public boolean getPrintOnEnd()
    {
      return printAtEnd;
    }

    public void setFiscalMode(boolean fm)
    {
      // Writes strings[15] for true or strings[7] for false under two of the keys the constructor
      // reads; fiscalModeOn is not updated, so isFiscalModeOn keeps its old value on this
      // instance.
      PosDB.getInstance().getParameterObject(strings[12], strings[14]).setValue(fm?strings[15]:strings[7]);
    }
    
    /**
     *Gets the default bank company identification.
     *
     * @return the bank company identification DefaultBankID.
     */
    public String getDefaultBankID() {
      return defaultBankId;
    }
    
    /**
     * Fiscal mode takes the initial total from the info document; a negative value falls back to
     * the cash flow's initial eternal total when that is positive, otherwise to
     * getCurrentGrandTotal. Examples: info -1 with cash flow 0 gives the printer's current total,
     * info -1 with cash flow 500 gives 500, and info 800 gives 800.
     */
    public BigDecimal getInitialGrandTotal() 
    {
      if (isFiscalMode())
      {
        String value = getInfoValue(strings[37], strings[0]);
        BigDecimal initialGT = NumberFormatHelper.formatedDecimalToBigDecimal(value);
        return ((initialGT.compareTo(BusinessObjectHelper.ZERO) < 0 )?
                 ((BusinessObjectHelper.getCashFlow().getInitialEternalGT().compareTo(BusinessObjectHelper.ZERO) <= 0)? 
                  getCurrentGrandTotal():
                  BusinessObjectHelper.getCashFlow().getInitialEternalGT()):
                initialGT);
      }
      else
      {
        return BusinessObjectHelper.getCashFlow().getInitialEternalGT();
      }
    }

    /**
     * Asks the printer with command 20011 instead of reading infoXml, taking attribute strings[0]
     * of element strings[56]. Zero, a negative value, a failed command, a RecoverableException or
     * non-fiscal mode all fall back to the cash flow's current total.
     */
    public BigDecimal getCurrentGrandTotal()
    {
      XMLEnhanced result = null;
      BigDecimal pos_grand_total = BusinessObjectHelper.ZERO;
      if (isFiscalMode()) {
        try{
        PrintCommand comando = new PrintCommand("", 20011, strings[2], null, true);
        if (comando.process())
        {
          result = new XMLEnhanced(comando.getData());
          String value = getValueFrom(strings[56],strings[0], result);
          pos_grand_total =  NumberFormatHelper.formatedDecimalToBigDecimal(value);
        }              
        }
        catch(RecoverableException re)
        {
          LOG.error(strings[55], re);
        }
      }      
      // Fall back to the cash flow grand total
      if (pos_grand_total.compareTo(BusinessObjectHelper.ZERO) <= 0)
      {
        pos_grand_total = BusinessObjectHelper.getCashFlow().getCurrentGT();
      }
      return pos_grand_total;
    }
    
    /*
     * This method is getting information about the amount of the 
     * fiscal transactions that have been canceled through the 
     * fiscal POS.
     */
    public BigDecimal getCurrentVoidedReceiptsAmount()
    {
      // Unlike getCurrentGrandTotal there is no fallback: a failure or non-fiscal mode returns
      // ZERO, and a RecoverableException is only printed to standard error.
      XMLEnhanced result = null;
      BigDecimal pos_void_amount = BusinessObjectHelper.ZERO;
      if (isFiscalMode()) {
        try{
        PrintCommand comando = new PrintCommand("", 
                                                20012,
                                                strings[2],
                                                null, 
                                                true);
        if (comando.process())
        {
          result = new XMLEnhanced(comando.getData());
          String value = getValueFrom(strings[26],
                                      strings[0], 
                                      result);
          pos_void_amount = NumberFormatHelper.formatedDecimalToBigDecimal(value);
        }
        }
        catch(RecoverableException re)
        {
          re.printStackTrace();
        }
      }
      return pos_void_amount;
    }
    
    /**
     * getCurrentGrandTotal sends a printer command on each call and getInitialGrandTotal may call
     * it again. Example: current 1500 and initial 1200 give 300.
     */
    public BigDecimal getDailyTotal()
    {
      if (isFiscalMode())
      {
        return getCurrentGrandTotal().subtract(getInitialGrandTotal());
      }
      else
      {
        return BusinessObjectHelper.getCashFlow().getCurrentGT().subtract(BusinessObjectHelper.getCashFlow().getInitialEternalGT());
      }
    }

  /**
   * Gets the <code>Date</code> of the fiscal printer.
   * @return the Date being asked.
   */    
    public Date getDateTime()
    {
      // Parses the info document's text with mask strings[16]; the date is only as recent as the
      // last getInfo.
      Date dte = DateWrapper.createDateByMask(strings[16], getInfoValue(strings[17], strings[0]));
    
      return dte;
    }

    public boolean setDate(String date, String time)
    throws RecoverableException
    {
      throw new RuntimeException(strings[41]);
    }
    
    public boolean getZReportIsNeeded()
    {      
      // Boolean.valueOf gives false for a missing element (null) and for any text other than
      // "true" ignoring case.
      String value = getInfoValue(strings[45], strings[0]);
      return Boolean.valueOf(value).booleanValue();
    }
    
    public boolean getDayOpened()
    {
      // Read from the cached document with no fiscal mode check.
      String value = getInfoValue(strings[43], strings[0]);
      return Boolean.valueOf(value).booleanValue();
    }    
    
    public boolean getControlsCashDrawer()
    {
      // The explicit load and null check make an unavailable document return false instead of
      // passing nothing to the lookup.
      if (infoXml == null) getInfo(true);
      if (infoXml != null)
        return Boolean.valueOf(getInfoValue(strings[19], strings[0])).booleanValue();
      else
        return false;
    }

    /**
     * Gets the current reduction number from the fiscal printer.
     * @return the reduction number on the fiscal printer.
     */
    public int getCurrentReductionNumber()
    {
      if (isFiscalMode())
      {
        // A missing element makes parseInt throw NumberFormatException.
        String value = getInfoValue(strings[3], strings[4]);
        return Integer.parseInt(value);
      }
      else
      {
        // Constant number: 1 
        return 1;
      }
    }
    
   /**
    *Gets the Initial Coupon Number.
    *
    * @return the InitialCouponNumber.
    */
    public long getInitialCouponNumber()
    {
    if (isFiscalMode())
      {
      // A negative printer value falls back to the cash flow's initial coupon number when
      // positive, otherwise to getCurrentCouponNumber, which sends command 20014 and overwrites
      // fiscalReceiptNumber. Example: printer -1, cash flow 0 and current 42 give 42 and cache 42.
      String value = getInfoValue(strings[42], strings[4]);
      long icpn = Long.parseLong(value);
      return ((icpn < 0)? (BusinessObjectHelper.getCashFlow().getInitialCouponNumber() > 0)?BusinessObjectHelper.getCashFlow().getInitialCouponNumber():
                 getCurrentCouponNumber():icpn);
      }
    else
    {
        // Else get the info from the register
        return BusinessObjectHelper.getCashFlow().getInitialCouponNumber();
    }
    }
    

    /**
     * Returns the receipt number on the last receipt issued.
     *
     * @return the reciept number on the last receipt issued.
     */
    public long getCurrentCouponNumber()
    {
      XMLEnhanced result = null;
      // Starts at -1 so a skipped, failed or non-positive query falls through to the register's
      // coupon number.
      long value = -1;
      if (isFiscalMode())
      {
        try{  
        PrintCommand comando = new PrintCommand("", 20014, strings[2], null, true);
        if (comando.process())
        {
          result = new XMLEnhanced(comando.getData());
          String intValue = getValueFrom(strings[62], strings[4], result);
          value = Long.parseLong(intValue);
        }
        }
        catch(RecoverableException re)
        {
          re.printStackTrace();
        }
      }
      long current = ((value <= 0)?BusinessObjectHelper.getRegister().getCurrentCouponNumber():value);
      // The chosen number is cached for the tlogs and getFiscalReceiptNumber, even when it came
      // from the register.
      fiscalReceiptNumber = current;
      return current;
    }

    /**
     *Gets the Non fiscal counter.
     *
     * @return the current NonFiscalCounter.
     */
    public int getNonFiscalCounter()
    {
      // Read without a fiscal mode check, so it needs a loaded info document; a missing element
      // makes parseInt throw NumberFormatException.
      String value = getInfoValue(strings[1], strings[0]);
      return Integer.parseInt(value);
    }
    
    public int getFiscalPrinterID()
    {
      // recordTlogFPCurrentValuesIdentifier calls this twice, and both calls read the same cached
      // document.
      String value = getInfoValue(strings[61], strings[34]);
      return Integer.parseInt(value);
    }

    public String getTaxRate(int taxId)
    {
      // The element name is strings[59] followed by the decimal tax id, so id 3 gives that prefix
      // plus "3"; null means the document has no entry for that tax.
      return getInfoValue(strings[59] + String.valueOf(taxId), strings[60]);
    }

    public String getTaxAmount(int taxId)
    {
      // Same element as getTaxRate, attribute strings[32].
      return getInfoValue(strings[59] + String.valueOf(taxId), strings[32]);
    }

    public BigDecimal getVoidSaleAmount()
    {
      return NumberFormatHelper.formatedDecimalToBigDecimal(getInfoValue(strings[58], strings[32]));
    }

    public BigDecimal getVoidTenderAmount()
    {
      return NumberFormatHelper.formatedDecimalToBigDecimal(getInfoValue(strings[44], strings[32]));
    }
    
    /**
     * Writes tlog 43 first, whatever the user answers, then asks for confirmation. A preview only
     * asks and never prints. Otherwise a Yes prints the check with command 20015 and retries while
     * the user accepts. The result is the user's answer, not whether printing succeeded.
     */
    public boolean printsBankCheck(String checkNumber, BigDecimal amount, boolean isBankPreview) 
           throws UiException, RecoverableException
    {
      boolean printIt;
      String[] message_lines = {ReportFormatter.formatNumber(amount), checkNumber};

      TlogFiscal tlog = (TlogFiscal)TELogHandler.create(43);
      // checkNumber must parse as an int and the amount without separators as a long, or
      // NumberFormatException is thrown before any dialog or tlog.
      tlog.setTlogFPNumber1(Integer.parseInt(checkNumber));
      tlog.setTlogFPNumber2(Long.parseLong(NumberFormatHelper.removeSeparator(amount.toString())));
      CoreEntityHelper.write(tlog);
      // Display the confirmation message before allowing to print the check
      if (isBankPreview)
      {
        String value = I18nMessage.getInstance().getTextMessage(strings[39], message_lines);
        printIt = BusinessObjectHelper.getSynchronousUi().showYesNoDialog(value);
      }
      else
      {
        String value = I18nMessage.getInstance().getTextMessage(strings[38], message_lines);
        printIt = BusinessObjectHelper.getSynchronousUi().showYesNoDialog(value);
      }
      if (printIt && !isBankPreview)
      {
          boolean printOk = false;
          // Print the check
          StringBuffer buffer = buildBankCheckBuffer(checkNumber, amount);          
          while (!printOk)
          {
            PrintCommand comand = new PrintCommand(20015, 
                                                   buffer,
                                                   strings[2]);
            printOk = comand.process();
            if (!printOk)
            {
              boolean repeat = BusinessObjectHelper.getSynchronousUi().showYesNoDialog(I18nMessage.getInstance().getTextMessage(strings[40]));
              // The loop also ends when the user declines to retry, leaving the check unprinted,
              // and in training mode after the first failure.
              printOk = (!repeat || BusinessObjectHelper.getIsTrainingMode());
            }
          }
      }
      return printIt;
    }
    
    public boolean getPrintBankCheckBeforeEnd()
    {
      return printBankCheckBeforeEnd;
    }
        
    public boolean getCashDrawerIsOpened()
    throws RecoverableException
    {
      boolean isopen = false;
      if (isFiscalMode())
      {
        // Uses the direct-IO command 20009 with code 5011 and no data; process() success itself is
        // the answer, so a failed command reads as closed, and outside fiscal mode false is
        // returned.
        PrintCommand comand = new PrintCommand("", 20009, new String[]{String.valueOf(5011), ""},strings[2],null,true);
        isopen = comand.process();
      }
      return isopen;
    }
    
    public boolean openCashDrawer()
    throws RecoverableException
    {
      boolean opening = false;
      if (isFiscalMode())
      {
        // Same form with code 5012; the result is process() success, and false outside fiscal
        // mode.
        PrintCommand comand = new PrintCommand("", 20009, new String[]{String.valueOf(5012), ""},strings[2],null,true);
        opening = comand.process();
      }
      return opening;
    }
        
    public void recordTlogFPCurrentValuesIdentifier(boolean doLogin)
    {
      // Uses tlog identifier 20.
      recordTlogFPCurrentValuesIdentifier(doLogin, 20);
    }

    /**
     * In fiscal mode, stores the printer id on the register, logs in or synchronizes, then writes
     * a tlog with printer id, register coupon number, reduction number and grand total text; the
     * register values are read after synchronization so the tlog reflects it.
     */
    public void recordTlogFPCurrentValuesIdentifier(boolean doLogin, int tlogIdentifier)
    {
      if (isFiscalMode())
      {
        IRegister reg = BusinessObjectHelper.getRegister();
        reg.setFiscalPrinterId(getFiscalPrinterID());
        if (doLogin)
        {
          reg.doFiscalLogin();
          // With doLogin, synchronization follows the login only in training mode.
          if (BusinessObjectHelper.getIsTrainingMode())
          {
            reg.synchronizeFromFiscalPrinter();
          }
        }
        else
        {
          reg.synchronizeFromFiscalPrinter();
        }
        TlogFiscal tlogFiscalRecord = (TlogFiscal)TELogHandler.create(tlogIdentifier);
        tlogFiscalRecord.setTlogFPNumber1(getFiscalPrinterID());
        tlogFiscalRecord.setTlogFPNumber2(reg.getCurrentCouponNumber());
        tlogFiscalRecord.setTlogFPNumber3(getCurrentReductionNumber());
        tlogFiscalRecord.setTlogFPText1(reg.getCurrentGT().toString());
        CoreEntityHelper.write(tlogFiscalRecord);
      }
    }

    /**
     * Gets a list of all the tax information in the register's fiscal printer.
     * @return A list with tax information in the form: {taxid, taxrate, amount}
     */
    public List getTaxInformationList()
    {
      // Builds one String[3] of id, rate and amount for each store tax type that has a printer
      // entry; types whose rate is null are skipped.
      List result = new ArrayList();
      String taxId = null;
      String rate = null;
      String amount = null;
      Enumeration taxTypes = StoreDB.getInstance().getTaxTable().getTaxType().elements(); 
      if (taxTypes != null)
      {
        while (taxTypes.hasMoreElements())
        {
          TaxType aTaxType = (TaxType)taxTypes.nextElement();
          // Parsing and reformatting the id drops leading zeros, so "03" becomes "3" and matches
          // the suffix getTaxRate builds; a non-numeric id throws NumberFormatException.
          taxId = Integer.parseInt(aTaxType.getTaxId()) + "";
          rate = getTaxRate(Integer.parseInt(taxId));
          if (rate != null)
          {
            amount = getTaxAmount(Integer.parseInt(taxId));          
            result.add(new String[]{ taxId, rate, amount });
            // In training mode the list ends after the first tax with an entry.
            if (BusinessObjectHelper.getIsTrainingMode())
            {
              return result;
            }
          }
        }
      }
      return result;
    }

    public boolean printCommand(int commandCode, 
                                String[] parameters, 
                                StringBuffer data, 
                                String printerName) 
    throws RecoverableException
    {
      boolean success = true;
      // Gated by the fiscal mode parameter, independent of the register's mode and of
      // dayCloseExportState; otherwise true is returned without sending.
      if (isFiscalModeOn())
      {
        PrintCommand comand = new PrintCommand(printerName, //name of the printer
                                              commandCode, //an identifier
                                              parameters, //String[] of params
                                              data, //StringBuffer data
                                              strings[2],
                                              null,
                                              true);
        
        success = comand.process();
      }
      return success;
    }

  /**
   * Gets the state of the Daylight Savings field on the fiscal printer.
   *
   * @return daylightsavings field.
   */
    public boolean getDaylightSavings()
    {
    boolean dse = false;  
    if (isFiscalModeOn())
      {
          PrintCommand comand = null;
          try 
          {
            comand = new PrintCommand("", 20023, strings[2], null, true);
            // The process() result is ignored; the flag comes only from the returned data.
            comand.process();
            //some drivers will not return a daylightsavings status. In this case, we can
            //safely assume that daylightsavings are turned off.
            StringBuffer daylightsavings = comand.getData();
            // True only for non-null data with empty text; null data or any text gives false.
            dse = ((daylightsavings != null)&&("".equals(daylightsavings.toString())));
          }
          catch(RecoverableException o_O)
          {
            // The exception is logged and false is returned.
            LOG.error(strings[18], o_O);
          }
          
      }      
        return dse;
    }

  /**
   * Holds the Class used for the logger name; the static block fills it on first use.
   */
  static java.lang.Class ownClass;
  
  /**
   * Rethrows a missing class as NoClassDefFoundError, so the class fails to initialize with a
   * linkage error instead of a checked exception.
   */
  static Class classFor(String name) 
  {
    try 
    {
      return Class.forName(name);
    } 
    catch (ClassNotFoundException toxic) 
    {
      throw new NoClassDefFoundError(toxic.getMessage());
    }
  }
  /**
   * Every literal above is looked up here by index, so entries and their uses must keep the same
   * positions; each entry passes through decodeChars and then decodeString during class
   * initialization.
   */
  private static String[] strings = new String[]
  {
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars("")),
    decodeString(decodeChars(""))
  };

  // The string table must be ready before the singleton is created.
  static
  {
    // Static initializers run in textual order, so the strings array exists before this block; the
    // constructor reads its parameter keys from it, and moving this block above the array would
    // pass null keys.
    LOG = LogFactory.getLog(ownClass == null
        ? (ownClass = classFor(decodeString(decodeChars(""))))
        : ownClass);
    // getInstance returns this one object for as long as the class stays loaded.
    INSTANCE = new PrintingHelper();
  }

  /**
   * Only a one-character input is changed, by XOR with 123; longer inputs come back as their
   * unchanged character array.
   */
  private static char[] decodeChars(String s) 
  {
    char[] c = s.toCharArray();
    if (c.length == 1) 
    {
      c[0] = (char) (c[0] ^ 123);
    }
    return c;
  }

  private static String decodeString(char[] s) 
  {
    for (int i = 0, l=s.length; i < l; i++) 
    {
      int key;
      // i % 5 picks one of five keys, so the key repeats every five characters; index 7 uses the
      // same key as index 2.
      switch (i % 5)
      {
        case 0:
          key = 75;
          break;
        case 1:
          key = 68;
          break;
        case 2:
          key = 86;
          break;
        case 3:
          key = 115;
          break;
        default:
          key = 123;
          break;
      }
      // XOR is its own inverse, so applying the same key twice restores the character.
      s[i] = (char) (s[i] ^ key);
    }

    // Interned, so equal entries share one String instance.
    return new String(s).intern();
  }  
}
