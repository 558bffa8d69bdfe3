/*
 * Blocks a workflow until a status reply lets it continue, or until the user dismisses a waiting
 * dialog. execute polls every 500 ms with two requests: a status query whose named parameter can
 * end the wait at once, and a service request whose integer result keeps the loop going while it
 * is 1 or 2. On the first such result it starts an OverridePane thread, which shows a dialog. Once
 * the dialog returns, the thread clears the Continue flag it shares with execute, and that ends
 * the loop. The target service name is built by getServiceName from the configured preferred
 * services.
 */
package com.selsavia.pos.workflowcmd;

import com.selsavia.arch.config.wrappers.services.Member;
import com.selsavia.arch.config.wrappers.services.UsedService;
import com.selsavia.arch.config.wrappers.services.UsedServices;
import com.selsavia.arch.datatypes.IBusinessObject;
import com.selsavia.arch.exception.recoverable.MessagingException;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.messaging.CommManager;
import com.selsavia.arch.messaging.CommMessage;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.SessionFinder;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Command will block until there is a primary booth. If its on primary booth
 * then it will continue. While the primary booth is not available a dialog
 * is presented to the user; once it is dismissed the command stops waiting
 * and continues anyway.
 * @see IBusinessObject
 */
public class PosWaitForPrimaryBooth implements IBusinessObject {
    private static final Log LOG = LogFactory.getLog(PosWaitForPrimaryBooth.class);

    /**
     * This holds the latest outgoing message and is reassigned for each request, so it only has
     * meaning within one execute call.
     */
    private CommMessage commMessage;
    /**
     * A new flag is created on each execute call and handed to OverridePane, which clears it from
     * its own thread to stop polling.
     */
    private Continue    continueFlag;

    /**
    * Create an instance of PosWaitForPrimaryBooth.
    */
    public PosWaitForPrimaryBooth() {
        super();
    }

    /**
     * @see IBusinessObject#open()
     */
    public boolean open() {
        return true;
    }

    /* (non-Javadoc)
     * @see IBusinessObject#execute(java.lang.String[])
     */
    public boolean execute(String[] args) {
        boolean result    = true;

        continueFlag      = this.new Continue();
        continueFlag.bool = true;



        // It starts at -1 so that if the first request throws before any result is read, the loop
        // condition fails and execute returns true without waiting.
        int             serviceResults = -1;
        OverridePane    continuePane   = null;

        String standaloneMode = (String)SessionContext.getInstance().get(strings[1]);

        // An empty session value skips the whole wait.
        if   (standaloneMode.equals(""))
        {
             return true;
        }

        do {
            try {
                commMessage = CommManager.createMessage(SessionFinder.getInstance().getCurrent().getRegister().getPosId(), getServiceName(), 1019, null, null);
                CommMessage r = CommManager.send(commMessage);
                
                int i = 0;
                // Walks the reply parameters for the name held in strings[0] and takes its value
                // from the next parameter. Any value other than strings[2] returns true at once,
                // before the service request is sent.
                while (r.getParameters() != null && i < r.getParameters().length) {
                    String name = r.getParameterAsString(i);

                    if (   name.equalsIgnoreCase(strings[0]))
                    {
                        String val  = r.getParameterAsString(i + 1);
                    	if   (!val.equalsIgnoreCase(strings[2]))
                    	{	                         
                    		return true;
                    	}
                    }
                    i++;
                }
                //request service
                commMessage = CommManager.createMessage(SessionFinder.getInstance().getCurrent().getRegister().getPosId(), getServiceName(), 1021, new String[]{"",""}, null);
                CommMessage m = CommManager.send(commMessage);
                serviceResults =   m.getParameterAsInteger(0);
                // The dialog thread starts at most once per call, because continuePane stays
                // non-null after it is set.
                if (continuePane == null && (serviceResults == 1 || serviceResults == 2)) {
                    continuePane = new OverridePane(this, continueFlag);
                    continuePane.start();
                }
                Thread.sleep(500L); // wait 500 milliseconds and check again
            } catch (MessagingException mex) {
                LOG.error(mex);
            } catch (InterruptedException iex) {
            }
        } while ((serviceResults == 1 || serviceResults == 2) && continueFlag.bool);

        if (continuePane != null) {
            // Stops the dialog thread if one was started. Every return path of execute yields
            // true.
            continuePane.interrupt();
        }

        return result;
    }

    /**
     * Looks up the preferred services for this POS and finds the used service keyed by strings[4].
     * It returns strings[4] followed by the name of the first member whose alias equals
     * strings[5]. If nothing matches, or if any Throwable is thrown on the way (logged as a
     * warning), it logs an error and returns null.
     */
    private String getServiceName() {
        try {
            UsedServices usedServices = CommManager.getPreferredServices(SessionFinder.getInstance().getCurrent().getRegister().getPosId());
            if (usedServices != null) {
                UsedService service = usedServices.getUsedService(strings[4]);
                if (service != null && service.getMember().size() > 0) {
                    ArrayList members       = service.getMember();
                    for (int i = 0; i < members.size(); i++) {
                        Member member = (Member)members.get(i);
                        if (member.getAlias().compareTo(strings[5]) == 0) {
                            String name   = strings[4] + member.getName();
                            return name;
                        }
                    }
                }
            }
        } catch (Throwable th) {
            LOG.warn(strings[3], th);
        }

        LOG.error(strings[3]);

        return null;
    }

    /* (non-Javadoc)
     * @see IBusinessObject#close()
     */
    public void close() {
    }

    /* (non-Javadoc)
     * @see IBusinessObject#getProperties()
     */
    public int getProperties() {
        return 0;
    }

    /**
     * @see IBusinessObject#getAuthorization(java.lang.String)
     */
    public String getAuthorization(String log) {
        return null;
    }

    /**
     * This is the dialog thread started by execute. Its flag is the same Continue object execute
     * tests, so clearing it here ends the polling loop from outside.
     */
    static class OverridePane extends Thread {
        private Continue                 continueFlag;
        private final PosWaitForPrimaryBooth outer;
        /**
         * Two message keys that I18nMessage turns into the dialog's display texts.
         */
        private static String[] strings = {decode(toChars("")), decode(toChars(""))};

        public OverridePane(PosWaitForPrimaryBooth workflow, Continue flag) {
            super();
            outer        = workflow;
            continueFlag = flag;
        }

        public void run() {
            BusinessObjectHelper.getSynchronousUi().showMessageDialog(I18nMessage.getInstance().getTextMessage(strings[0]), I18nMessage.getInstance().getTextMessage(strings[1]));
            // This runs only after showMessageDialog returns, so the wait ends once the dialog is
            // dismissed.
            continueFlag.bool = false;

            try {
                wait();
            } catch (InterruptedException iex) {
            }
        }

        // Prepares an encoded string constant for decoding.
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length == 1) {
                chars[0] ^= 0x2c;
            }
            return chars;
        }

        // Decodes a string constant with the rotating xor key.
        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                // Keys repeat every five positions: index 6 gives 6 % 5 = 1, so key 16.
                switch (i % 5) {
                    case 0:
                        key = 16;
                        break;
                    case 1:
                        key = 16;
                        break;
                    case 2:
                        key = 55;
                        break;
                    case 3:
                        key = 22;
                        break;
                    default:
                        key = 44;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }
    /**
     * A mutable holder that lets the execute thread and the dialog thread share one boolean
     * through a single reference.
     */
    class Continue {
        public boolean bool;
    }
    
    /**
     * Six decoded constants, used above as the session key, the status parameter name and value,
     * the log message, the service key and prefix, and the member alias.
     */
    private static String[] strings = {decode(toChars("")), decode(toChars("")), decode(toChars("")),
            decode(toChars("")), decode(toChars("")), decode(toChars(""))};

    // Prepares an encoded string constant for decoding.
    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] ^= 0x47;
        }
        return chars;
    }

    // Decodes a string constant with the rotating xor key.
    private static String decode(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            // Index 3 gives key 41, and index 5 wraps back to key 44.
            switch (i % 5) {
                case 0:
                    key = 44;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 41;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
