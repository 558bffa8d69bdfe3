/*
 * Static helpers keep receipt output settings in the shared session context. One session entry
 * holds the output target and is tested by substring for the file, printer or screen marker; an
 * absent entry counts as printer. Whether to print a receipt is decided from three session flags
 * and the current register's fiscal mode. A preferred printer name is also kept in the session,
 * and a static flag records each change until hasChangedPreferredPrinterName reads and clears it.
 */
package com.selsavia.pos.core.command;

import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.CoreEntityHelper;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.workflowcmd.TELogHandler;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PrinterFlowControl
{

    public PrinterFlowControl()
    {
    }

    public static boolean hasRedirectedToFile()
    {
        String s = (String)SessionContext.getInstance().get(strings[5]);
        // Uses indexOf, so the stored value matches if it contains the file marker anywhere; a
        // null entry means not redirected to file.
        return s != null && s.indexOf(strings[7]) >= 0;
    }

    public static boolean hasRedirectedToPrinter()
    {
        String s = (String)SessionContext.getInstance().get(strings[5]);
        // Unlike the file and screen checks, a missing entry counts as printer, so printer is the
        // default target until a redirect method stores one.
        return s == null || s.indexOf(strings[6]) >= 0;
    }

    public static boolean hasRedirectedToScreen()
    {
        String s = (String)SessionContext.getInstance().get(strings[5]);
        return s != null && s.indexOf(strings[8]) >= 0;
    }

    public static void redirectToFile()
    {
        // Overwrites the single target entry, so only the most recent redirect call takes effect.
        SessionContext.getInstance().set(strings[5], strings[7]);
    }

    public static void redirectToPrinter()
    {
        SessionContext.getInstance().set(strings[5], strings[6]);
    }

    public static void redirectToScreen()
    {
        SessionContext.getInstance().set(strings[5], strings[8]);
    }

    public static boolean wantPrintReceipt()
    {
        String s = (String)SessionContext.getInstance().get(strings[0]);
        if(s != null && s.equals(strings[1]))
        {
            // Only a match on this first flag writes a transaction-log record through commit
            // before returning true; the later checks return without logging.
            CoreEntityHelper.commit(TELogHandler.createTlogSessionContext(strings[0], strings[4]));
            return true;
        }
        s = (String)SessionContext.getInstance().get(strings[3]);
        if(s != null && s.equals(strings[1]))
            return true;
        s = (String)SessionContext.getInstance().get(strings[2]);
        if(s != null && s.equals(strings[1]))
            return true;
        // When no session flag matches, the fiscal mode of the current register alone decides.
        if(SessionFinder.getInstance().getCurrent().getRegister().isFiscalMode())
            return true;
        else
            return false;
    }

    public static boolean mustPrintReceipt()
    {
        String s = (String)SessionContext.getInstance().get(strings[2]);
        // Stricter than wantPrintReceipt: it ignores the first two flags and needs the third flag
        // or fiscal mode.
        if(s != null && s.equals(strings[1]) || SessionFinder.getInstance().getCurrent().getRegister().isFiscalMode())
            return true;
        else
            return false;
    }

    public static String getPreferredPrinterName()
    {
        String s = (String)SessionContext.getInstance().get(strings[9]);
        // With no stored name a fixed default from the constant table is returned, so callers
        // never get null here.
        if(s == null)
            return strings[11];
        else
            return s;
    }

    public static void setPreferredPrinterName(String s)
    {
        LOG.info(new StringBuffer().append(strings[10]).append(s).append("").toString());
        // The flag is raised even when the new name equals the stored one.
        hasRedirected = true;
        SessionContext.getInstance().set(strings[9], s);
    }

    public static boolean hasChangedPreferredPrinterName()
    {
        // Read-and-clear: the first call after a set returns true and later calls return false
        // until the next set; the flag is static, so it is shared across all sessions.
        if(hasRedirected)
        {
            hasRedirected = false;
            return true;
        } else
        {
            return false;
        }
    }

    static Class classForName(String s)
    {
        try
        {
            return Class.forName(s);
        }
        catch(ClassNotFoundException classnotfoundexception)
        {
            // Turns the checked lookup failure into an unchecked error so the method can be used
            // from static initialisation.
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // Reverses the XOR obfuscation applied to the string constants.
    private static char[] decode(String s)
    {
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 'N';
        return ac;
    }

    /**
     * XORs each character with a five-character key cycled by position, then interns the resulting
     * string.
     */
    private static String decode(char ac[])
    {
        int i = ac.length;
        for(int j = 0; i > j; j++)
            ac[j] ^= "cw\013\023N".charAt(j % 5);

        return (new String(ac)).intern();
    }

    private static boolean hasRedirected = false;
    private static final Log LOG;
    static Class printerFlowControlClass;
    private static String strings[] = {
        decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), decode(decode("")), 
        decode(decode("")), decode(decode(""))
    };

    static 
    {
        // Resolves the class by name once, caches it in the static field and binds the logger when
        // the class loads.
        LOG = LogFactory.getLog(printerFlowControlClass == null ? (printerFlowControlClass = classForName(decode(decode("")))) : printerFlowControlClass);
    }
}
