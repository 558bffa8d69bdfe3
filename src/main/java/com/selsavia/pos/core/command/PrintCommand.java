/*
 * Builds a print request as a CommMessage addressed to a printer destination, carrying a parameter
 * array and optionally a text payload sent as UTF-8 bytes. Each public constructor either
 * delegates to the private constructor or is the seven-argument one, and both of those create the
 * message once. process() then sends the message, possibly redirected to a preferred printer, and
 * on a successful reply keeps the reply's sender, payload and parameters. getData, getParameters
 * and getPrintingJobId read that reply state, so they reflect only an earlier successful process()
 * call.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.utf.UTF8Converter;

public class PrintCommand extends BaseCommand {

    /**
     * Reply payload decoded from UTF-8; null until process() succeeds.
     */
    private StringBuffer data;
    /**
     * Parameters of the reply, not of the request; index 1 holds the job id read by
     * getPrintingJobId.
     */
    private String[] parameters;
    /**
     * Built by the constructor and replaced in process() when the preferred printer has changed,
     * so getPrinterName reports where the request was actually sent.
     */
    private CommMessage outgoingMessage;
    /**
     * When false, process() sends nothing and reports success.
     */
    private boolean expectsResponse;
    /**
     * Four constants built at class load. The first three are destination ids sent with
     * CommManager.sendToFirstAvailableMember instead of CommManager.send. The fourth is the
     * SessionContext key under which the replying node's id is stored.
     */
    private static String[] strings = {fromChars(toChars("")), fromChars(toChars("")), fromChars(toChars("")),
            fromChars(toChars(""))};

    /**
     * Shared body of most constructors: with data null the message has only header and parameters;
     * otherwise data is converted to UTF-8 and attached as the payload.
     */
    private PrintCommand(String destinationId, int header, String[] parameters, StringBuffer data, boolean expectsResponse) throws MessagingException{
        if(data == null) {
             outgoingMessage = CommManager.createMessage(getPOSId(), destinationId, header, parameters);
             if (stopLoop) {
                  outgoingMessage = CommManager.createMessage(getPOSId(), destinationId, header, parameters, UTF8Converter.stringToUTF8(data.toString()));
             }
        } else {
             outgoingMessage = CommManager.createMessage(getPOSId(), destinationId, header, parameters, UTF8Converter.stringToUTF8(data.toString()));
        }
        this.expectsResponse = expectsResponse;
    }

    private CommMessage sendOutgoing() throws RecoverableException {
       CommMessage reply = null;
     // The destination is compared against the first three constants; any other destination goes
     // through CommManager.send.
     if (outgoingMessage.getDestinationId().equals(strings[0]) || 
			outgoingMessage.getDestinationId().equals(strings[1]) ||
			outgoingMessage.getDestinationId().equals(strings[2])) {
 		reply = CommManager.sendToFirstAvailableMember(outgoingMessage);
 	 } else {
            reply = CommManager.send(outgoingMessage);
	 }		
	return reply;
    }

    /**
     * Header-only request: a single empty parameter, no payload, and a reply expected.
     */
    public PrintCommand (int header, String destinationId) throws MessagingException {
        this(destinationId, header, new String[]{""}, null, true);
    }

    public PrintCommand (String destinationIdParameter, int header, StringBuffer data, String destinationId) throws MessagingException {
        this(destinationId, header, new String[]{destinationIdParameter}, data, true);
    }

    /**
     * The header is fixed at 1010 and printerName becomes the destination; the single parameter is
     * destinationIdParameter.
     */
    public PrintCommand (String destinationIdParameter, StringBuffer data, String defaultPrinterName, String printerName) throws MessagingException {
        this(printerName, 1010, new String[]{destinationIdParameter}, data, true);
    }

     public PrintCommand (String destinationIdParameter, StringBuffer data, String printerName) throws MessagingException {
         this(printerName, 1010, new String[]{destinationIdParameter}, data, true);
     }

     public PrintCommand (int header, StringBuffer data, String destinationId) throws MessagingException {
         this(destinationId, header, new String[]{""}, data, true);
     }

     public PrintCommand(String printParameter, int header, StringBuffer data, String defaultPrinter, String printerName) throws MessagingException {
         this(printerName, header, new String[]{printParameter}, data, true);
     }

     public PrintCommand (int header, StringBuffer data, String defaultPrinter, String printerName) throws MessagingException {
         this(printerName, header, new String[]{""}, data, true);
     }

     public PrintCommand (String printParameter, int header, StringBuffer data, String defaultPrinter, String printerName, boolean expectsResponse) throws MessagingException {
         this(printerName, header, new String[]{printParameter}, data, expectsResponse);
     }

     public PrintCommand(String jobData, int header, String defaultPrinter, String passedPrinterName, boolean expectsResponse) throws MessagingException {
         // Falls back to defaultPrinter only when passedPrinterName is null; an empty name is kept
         // as given.
         this(passedPrinterName == null ? defaultPrinter : passedPrinterName, header, new String[]{jobData}, null, expectsResponse);
     }


     public PrintCommand(String jobData, int header, String extraData[], String defaultPrinter, String passedPrinterName, boolean expectsResponse)
                     throws MessagingException {
          this(jobData, header, extraData, null, defaultPrinter, passedPrinterName, expectsResponse);
     }

     public PrintCommand(int header, StringBuffer data, String defaultPrinter, String passedPrinterName, boolean expectsResponse)
                     throws MessagingException {
          this(passedPrinterName, header, new String[]{""}, data, expectsResponse);
     }

     /**
      * Full form: parameters are jobData followed by extraData, so jobData "J" with extraData
      * {"a","b"} yields {"J","a","b"}, and a null extraData yields just {jobData}. The destination
      * is passedPrinterName, or defaultPrinter when that is null.
      */
     public PrintCommand(String jobData, int header, String[] extraData, StringBuffer fileContents, String defaultPrinter, String passedPrinterName,
                     boolean expectsResponse) throws MessagingException {

          String[] params = null;
          if (extraData == null) {
               params = new String[]{jobData};
          } else {
               params = new String[extraData.length + 1];
               params[0] = jobData;
               // Copies extraData starting at index 1, leaving slot 0 for jobData.
               System.arraycopy(extraData, 0, params, 1, extraData.length);
          }

          // As in the private constructor, a null fileContents produces a message without payload.
          if (fileContents == null) {
            outgoingMessage = CommManager.createMessage(getPOSId(),
					passedPrinterName == null ? defaultPrinter : passedPrinterName, 
                                                                  header, params);
              if (stopLoop) {
					outgoingMessage = CommManager.createMessage(getPOSId(), 
					passedPrinterName == null ? defaultPrinter : passedPrinterName, 
						header, params,
						UTF8Converter.stringToUTF8(fileContents.toString()));
                             }
          } else {
            outgoingMessage = CommManager.createMessage(getPOSId(),
		passedPrinterName == null ? defaultPrinter : passedPrinterName, 
                                                              header, params,
                                        UTF8Converter.stringToUTF8(fileContents.toString()));

          }
          this.expectsResponse = expectsResponse;
     }

    public boolean process() throws RecoverableException {
        CommMessage reply = null;
        boolean success = true;
        // Sending and reply handling happen only when a response is expected; otherwise success
        // stays true.
        if (expectsResponse) {
            // Takes the flow control's preferred printer and rewrites the destination before
            // sending, so later getPrinterName calls return the new name.
            if (PrinterFlowControl.hasChangedPreferredPrinterName()) {
                outgoingMessage = outgoingMessage.changeDestinationId(PrinterFlowControl.getPreferredPrinterName());
                reply = sendOutgoing();
            }else{
                reply = sendOutgoing();
            }
            // Success needs a non-null reply that reports success and whose first parameter is
            // non-empty; the && keeps getParameterAsString from running on a null or failed reply.
            success = reply != null && reply.hasSucceeded();
            success = success && !reply.getParameterAsString(0).equals("");
            // On failure, data and parameters are left as they were, so values from an earlier
            // call stay visible.
            if (success) {
                // Records which node replied, under the fourth constant, for later lookups through
                // SessionContext.
                SessionContext.getInstance().set(strings[3], reply.getSenderId());
                data = new StringBuffer(UTF8Converter.utf8ToString(reply.getPayload()));
                parameters = reply.getParameters();
            }
        }
        return success;
    }

    public String getPrinterName() {
        return outgoingMessage.getDestinationId();
    }

    public String[] getParameters() {
        return parameters;
    }

    public StringBuffer getData() {
        return data;
    }

     /**
      * @return the printingJobId returned by the printer back into
      * parameters. -1 returned if there was an error.
      */
     public int getPrintingJobId() {
        // The default -1 covers both no successful reply yet and a reply with fewer than two
        // parameters; parameters {"OK","42"} give 42. A non-numeric second parameter makes
        // Integer.parseInt throw NumberFormatException.
        int jobId = -1;
        if (parameters != null && parameters.length > 1) {
            jobId = Integer.parseInt(parameters[1]);
        }
        return jobId;
    }
     // decoding of the obfuscated string constants
     private static char[] toChars(String s) {
          // A one-character string is XORed with a fixed value before the cyclic pass in
          // fromChars; longer strings pass through unchanged.
          char[] data = s.toCharArray();
          if(data.length == 1) {
               data[0] ^= (char)0x37;
          }
          return data;
     }
     private static String fromChars(char[] d) {
          // Each char is XORed in place with a key picked by its index modulo 5, so the key
          // sequence repeats every five characters.
          for(int i=0,l=d.length;i<l;i++) {
               int m;
               switch(i%5) {
               case 0:
                    m = 0x7c;
                    break;
               case 1:
                    m = 0x65;
                    break;
               case 2:
                    m = 0x5b;
                    break;
               case 3:
                    m = 0x53;
                    break;
               default:
                    m = 0x37;
                    break;
               }
               d[i] ^= (char)m;
          }
          // Interned, so equal constants share one String instance.
          return new String(d).intern();
     }
             

}
