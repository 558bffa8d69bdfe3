/*
 * Gives report scripts static access to data of the register in the current session: business
 * date, POS id and id number, manager, cashier, cash flow, product mix and pod short name. Each
 * register accessor goes through getRegister, so every call reads whichever session SessionFinder
 * reports as current at that moment. Two accessors read values from SessionContext under keys held
 * in the strings table. That table is built once at class load by passing each literal through
 * both decode methods.
 */
package com.selsavia.pos.workflowcmd.scripts;

import com.selsavia.arch.datatypes.ICashFlow;
import com.selsavia.arch.datatypes.IProductMix;
import com.selsavia.arch.datatypes.IRegister;
import com.selsavia.arch.exception.RecoverableException;
import com.selsavia.arch.util.ServiceKey;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.arch.util.script.ReportFormatter;
import com.selsavia.arch.util.utf.UTF8Converter;
import com.selsavia.pos.core.SessionFinder;
import com.selsavia.pos.core.crew.CrewMember;

import java.util.Date;

/**
 * Extends class <code>ReportFormatter</code>, adding POS business logic.
 *
 * @see ReportFormatter
 */

public class POSReportHelper extends ReportFormatter {

    /**
     * Index 0 is compared with the POS id prefix in isAtPOS; indexes 1 and 2 are the
     * SessionContext keys read by getPosList and getTypedManagerId.
     */
    private static String[] strings = {decode(decode("")), decode(decode("")), decode(decode(""))};

    static public final Date getBusinessDay() {
        return getCashFlow().getBusinessDate();
    }

    static public final String getPOSId() {
        return getRegister().getPosId();
    }

    static public final boolean isAtPOS() {
        // The counter is read before the register lookup; the shared RecoverableException.counter
        // is incremented only when this value is non-zero.
        int count = counter;
        String p = getRegister().getPosId();
        // A null POS id gives false without building a ServiceKey, so a register that
        // isAtWayStation reports as a way station is never reported as at a POS.
        boolean atPos = p != null && new ServiceKey(p).getPrefix().equals(strings[0]);
        if (count != 0) {
            RecoverableException.counter++;
        }
        return atPos;
    }

    static public final boolean isAtWayStation() {
        // A way station here means only that the current register has no POS id.
        return getRegister().getPosId() == null; 
    }

    static public final String getPOSIdNumber() {
        // The numeric id is returned as decimal text; for example, 42 becomes "42".
        return Long.toString(getRegister().getPosIdNumber());
    }

    static public final CrewMember getManager() {
        return getRegister().getManager();
    }

    /**
     * Returns the manager id stored in the SessionContext.
     */
    static public final String getTypedManagerId() {
        // A value of another type stored under this key makes the cast throw ClassCastException.
        return (String) SessionContext.getInstance().get(strings[2]);
    }

    /**
     * Returns the POS list stored in the SessionContext.
     */
    static public final String[] getPosList() {
        return (String[]) SessionContext.getInstance().get(strings[1]);
    }

    static public final CrewMember getCashier() {
        return getRegister().getOperator();
    }

    static public final StringBuffer parseToStringBuffer(byte[] bytes) {
        return new StringBuffer(UTF8Converter.utf8ToString(bytes));
    }

    public static IRegister getRegister() {
        // Every register-based accessor in this class goes through this lookup, so none of them
        // cache a register between calls.
        return SessionFinder.getInstance().getCurrent().getRegister();
    }

    public static ICashFlow getCashFlow() {
        return getRegister().getCashFlow();
    }

    static public IProductMix getProductMix() {
        return (getRegister()).getProductMix();
    }

    /**
     * Returns the short name of the current register's pod.
     *
     * @return String
     */
    public static String getPodShortName() {
        // The class-qualified call selects the inherited overload that takes a pod id, not this
        // no-argument method.
        return ReportFormatter.getPodShortName(getRegister().getPodId());
    }
   /**
    * This is public and mutable, and isAtPOS is the only reader in this class.
    */
   public static int counter=0;
/**
 * Converts a string to its characters, masking a single character.
 *
 * @param s
 * @return char[]
 */
   private static char[] decode(String s)
   {
       char[] a = s.toCharArray();

       // Only one-character input is masked, with 31; empty or longer input passes through
       // unchanged.
       if(a.length == 1)
           a[0] ^= 31;

       return a;
   }

/**
 * Decode an array of obfuscated characters to a String.
 *
 * @param bytes
 * @return String
 */
   private static String decode(char[] bytes)
   {
       int max = bytes.length;
       for (int i = 0; i < max; ++i) {
           int key;
           // The key cycles every five positions; for example, index 7 gives 7 % 5 = 2 and key 29,
           // and index 9 gives 4, which takes the default key 31.
           switch (i % 5) {
               case 0: key = 94; break;
               case 1: key = 97; break;
               case 2: key = 29; break;
               case 3: key = 66; break;
               default: key = 31; break;
           }
           bytes[i] ^= key;
       }

       // The array passed in is changed in place before the String is built, and interning returns
       // the pooled instance.
       return new String(bytes).intern();
   }
}
