package com.selsavia.pos.core.eventlog.listeners;

import com.selsavia.arch.datatypes.IExportFile;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.controller.PosDB;
import com.selsavia.pos.core.eventlog.Tlog;
import com.selsavia.pos.workflowcmd.BusinessObjectHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Collects one comment line per comment event in the tlog, naming the POD
 * that produced it.</p>
 */
public final class BrazilEventsListener implements ITelogListener {

    private static String[] strings = {
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars("")),
        charsToString(stringToChars(""))};

    /**
   * Working mode prefixes, keyed by the mode stored in the session.
   */
  private static final Map WORKING_MODES;

  /**
   * Log object.
   */
  private static final Log LOG;

  /**
   * Collection of messages that should be printed in the document.
   */
  private ArrayList comments = new ArrayList();
  static Class brazilEventsListenerClass;

  /**
   * Static initialization.
   */
  static {
    LOG = LogFactory.getLog(brazilEventsListenerClass == null
        ? (brazilEventsListenerClass = classForName(charsToString(stringToChars(""))))
        : brazilEventsListenerClass); // NOPMD
    Hashtable hashtable = new Hashtable();
    hashtable.put(charsToString(stringToChars("")), charsToString(stringToChars("")));
    hashtable.put(charsToString(stringToChars("")), charsToString(stringToChars("")));
    hashtable.put(charsToString(stringToChars("")), charsToString(stringToChars("")));
    WORKING_MODES = Collections.unmodifiableMap(hashtable);
  }

  /**
   * @see ITelogListener#onInitialize(IRegister)
   */
  public void onInitialize(IRegister reg) {
  }

  /**
   * @see ITelogListener#afterRebuild(Tlog)
   */
  public synchronized void afterRebuild(Tlog log) {
    switch (log.getType()) {
    case 203: {
        final StringBuffer sb = new StringBuffer(log.getTime());
        sb.append("");

        int pod = BusinessObjectHelper.getRegister().getPodId();

        // PODs above 6 are reported and treated as POD 7
        if (pod > 6) {
          LOG.error(new StringBuffer().append(strings[0]).append(pod).append(strings[1]).toString());
          pod = 7;
        }

         String pod_name = IExportFile.POD_NAMES[pod];

         // PODs 1 and 2 are prefixed with their working mode
         if ((pod == 1) || (pod == 2)) {
             String mode = (String)SessionContext.getInstance().get(strings[2]);
             pod_name = new StringBuffer().append(WORKING_MODES.get(mode)).append("").append(pod_name).toString();
         }

        // prints custom message for this POD (if there is a custom message)
        String custom_message = PosDB.getInstance().getParameter(strings[4], strings[3], "");
        if (!"".equals(custom_message)) {
        	pod_name = custom_message;
        }
        sb.append(pod_name);

        comments.add(sb.toString());
      }
    }
  }

  /**
   * @see ITelogListener#beforeRebuild(Tlog)
   */
  public void beforeRebuild(Tlog log) {
  }

  /**
   * @see ITelogListener#onFinalize()
   */
  public void onFinalize() {
  }

  /**
   * Returns a list with comments to be printed.
   *
   * @return List comments.
   */
  public List getComments() {
    return comments;
  }

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception)
        {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    private static char[] stringToChars(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 0x40;
        return ac;
    }

    private static String charsToString(char ac[])
    {
        int i = ac.length;
        for(int k = 0; k < i; k++)
        {
            char c = ac[k];
            char c1;
            switch(k % 5)
            {
            case 0:
                c1 = 'B';
                break;
            case 1:
                c1 = 'W';
                break;
            case 2:
                c1 = 'B';
                break;
            case 3:
                c1 = 'L';
                break;
            default:
                c1 = '@';
                break;
            }
            ac[k] = (char)(c ^ c1);
        }

        return (new String(ac)).intern();
    }


}
