/*
 * Sends a text document to a printer over the messaging layer, but only when printing is forced or
 * PrinterFlowControl reports output redirected to the printer. With no printer name it goes to the
 * default destination; with a name that matches one string-table entry, the name is resolved to
 * each member printer of that used service in turn until one send does not throw. Every send goes
 * through sendWithRetry, which retries recoverable failures. After a successful confirmation,
 * printerName holds the id of the printer that answered.
 */
package com.selsavia.way.command;

import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.thread.ThreadHandler;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.pos.NewPOS;
import com.selsavia.pos.core.command.PrinterFlowControl;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrintCommand extends AbstractActionCommandWay
{
    private static final Log LOG = LogFactory.getLog(PrintCommand.class);
    
    private String documentName;
    private String defaultDestination;
    /**
     * Null selects the defaultDestination path in sendToPrinter; otherwise sendToPrinter
     * overwrites this field while resolving members, and process replaces it with the confirming
     * sender's id.
     */
    private String printerName;
    /**
     * Read only when the message is built, so changes the caller makes to the buffer before
     * process runs are what gets printed.
     */
    private StringBuffer content;
    private boolean forcePrint;

    private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars(""))};

    /**
     * Leaves printerName null and forcePrint false, so output goes to defaultDestination and only
     * when the printer redirect is active.
     */
    public PrintCommand(String documentName, final StringBuffer content,
                        final String defaultDestination)
    {
        this.documentName = documentName;
        this.content = content;
        this.defaultDestination = defaultDestination;
    }

    public PrintCommand(String documentName, final StringBuffer content,
                        final String defaultDestination, final String printerName)
    {
        this.documentName = documentName;
        this.content = content;
        this.defaultDestination = defaultDestination;
        this.printerName = printerName;
    }

    public PrintCommand(String documentName, final StringBuffer content,
        final String defaultDestination, final String printerName, final boolean forcePrint)
    {
        this.documentName = documentName;
        this.content = content;
        this.defaultDestination = defaultDestination;
        this.printerName = printerName;
        this.forcePrint = forcePrint;
    }

    public void setForcePrint(final boolean shouldPrint)
    {
        forcePrint = shouldPrint;
    }

    public boolean process() throws RecoverableException
    {
        // When neither condition holds, nothing is sent and the result is still true.
        if ((forcePrint) || (PrinterFlowControl.hasRedirectedToPrinter()))
        {
            CommMessage confirmation = sendToPrinter();
            LOG.debug(strings[3]);
            if (confirmation.hasSucceeded())
            {
                // Lets a caller of getPrinterName learn which concrete printer accepted the job
                // when a service member name was resolved.
                printerName = confirmation.getSenderId();
                return true;
            }
            return false;
        }
        return true;
    }

    private CommMessage sendToPrinter() throws RecoverableException
    {
        // Index of the service member to try; it grows by one on each loop test, so the attempts
        // use member 0, then 1, and so on.
        int retryCount = 0;
        CommMessage confirmation = null;
        if (printerName != null)
        {
            // The loop ends when verifyPrinterName returns null because the members ran out, and
            // confirmation is then still null.
            while ((printerName = verifyPrinterName(retryCount++)) != null)
            {
                try
                {
                    CommMessage message = CommManager.createMessage(getWayId(), printerName,
                            1010, new String[]{documentName}, UTF8Converter.stringToUTF8(content.toString()));
                    confirmation = sendWithRetry(message);
                    return confirmation;
                }
                catch (Exception e)
                {
                    // Restores the service name so the next verifyPrinterName call resolves the
                    // next member instead of returning the printer that just failed; a concrete
                    // printer name therefore gets one attempt before the members are tried.
                    printerName = strings[0];
                }
            }
        }
        else
        {
            // This path has no member fallback: a RecoverableException that survives sendWithRetry
            // goes straight to the caller.
            final CommMessage message = CommManager.createMessage(getWayId(), defaultDestination, 1010,
                                                                  new String[] { documentName },
                                                                  UTF8Converter.stringToUTF8(content.
                                                                                             toString()));
            confirmation = sendWithRetry(message);
        }

        return confirmation;
    }

    private CommMessage sendWithRetry(final CommMessage message) throws RecoverableException
    {
        // Up to ten attempts: failures 1 through 9 each yield and sleep 100 ms, so there is at
        // least 900 ms of waiting, and the tenth failure rethrows. Other exception types are not
        // retried.
        final int retries = 10;
        CommMessage confirmation = null;
        int retryCount = 0;
        boolean done = false;
        do
        {
            try
            {
                // Three destination ids from the string table are delivered to the first available
                // member of that destination; any other id is sent directly.
                if ((message.getDestinationId().equals(strings[2])) ||
                    (message.getDestinationId().equals(strings[0])) ||
                    (message.getDestinationId().equals(strings[1])))
                {
                    confirmation = CommManager.sendToFirstAvailableMember(message);
                }
                else
                {
                    confirmation = CommManager.send(message);
                }
                done = true;
            }
            catch (RecoverableException recEX)
            {
                retryCount++;
                if (retryCount >= retries)
                {
                    throw recEX;
                }
                Thread.yield();
                ThreadHandler.sleep(getClass(), 100L);
            }
        }
        while (!done);

        return confirmation;
    }

    /**
     * For the service name, returns the key of the member at index retryCount or null once that
     * index is past the end; for example, with two members, 0 and 1 give names and 2 gives null.
     * Any other printerName is returned unchanged.
     */
    protected String verifyPrinterName(int retryCount)
    {
        if (printerName.equals(strings[0]))
        {
            NewPOS.getInstance();
            UsedService usedSrv = NewPOS.getService().getUsedServices().getUsedService(strings[0]);
            String winningPrinterName = null;
            if (usedSrv.getMember().size() > retryCount)
            {
                winningPrinterName = ((Member)usedSrv.getMember().get(retryCount)).getKey(strings[0]);
            }
            return winningPrinterName;
        }
        return printerName;
    }

    public String getPrinterName()
    {
        return printerName;
    }

    private static char[] toChars(String s)
    {
        char[] chars = s.toCharArray();
        if (chars.length == 1)
        {
            chars[0] ^= 0x63;
        }
        return chars;
    }

    // Restores an entry of the string table.
    private static String decode(char[] chars)
    {
        for (int i = 0; i < chars.length; i++)
        {
            int key;
            switch (i % 5)
            {
                case 0:
                    key = 30;
                    break;
                case 1:
                    key = 117;
                    break;
                case 2:
                    key = 88;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 99;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
