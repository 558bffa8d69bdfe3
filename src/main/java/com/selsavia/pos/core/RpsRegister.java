/*
 * Register for RPS stations whose login records the operator's working mode both in the session
 * and on the register, and whose order summary updates are ignored.
 */
package com.selsavia.pos.core;

import com.selsavia.arch.datatypes.IOrderSummary;
import com.selsavia.arch.util.SessionContext;
import com.selsavia.pos.core.accounting.TaxAccounting;
import com.selsavia.pos.core.crew.CrewMember;
import com.selsavia.pos.core.eventlog.TlogOperator;

/**
 * Represents the register of an RPS station.
 */
public class RpsRegister extends Register {
    
    /**
     * Session key under which login stores the working mode, computed once when the class loads.
     */
    private static String key = decode(toChars(""));

    /**
     * Create a new object.
     */
    public RpsRegister(TaxAccounting taxAccounting, String printer) {
        super(taxAccounting, printer);
    }
    
    /**
     * The working mode is stored before the operator is set, and the product mix logs in the new
     * crew member before the register's operator changes.
     */
    public void login(TlogOperator tlog) {
        CrewMember operator = CrewMember.createOperator(tlog);
        SessionContext.getInstance().set(key, tlog.getWorkingMode());
        setWorkingMode(tlog.getWorkingMode());
        getProductMix().login(operator);
        super.setOperator(operator);
    }
    
    /** Do nothing in this class. */
    public void update(IOrderSummary os) {
    }

    private static char[] toChars(String s) { char [] cs= s.toCharArray();if (cs.length== 1) cs[0]^=0xf;
      return cs;
}
  // Decodes the obfuscated string constant.
  private static String decode(char[] cs) {
    int l=cs.length;
    // Each character is XORed in place with one of five masks chosen by its index modulo 5.
    for (int i=0; l>i; i++) {
      int mask;
      switch (i % 5) {
        case 0:
          mask = 42;
          break;
        case 1:
          mask = 108;
          break;
        case 2:
          mask = 83;
          break;
        case 3:
          mask = 120;
          break;
        default:
          mask = 15;
          break;
      }
      cs[i]^=mask;
    }
                return (new String(cs)).intern();
}
}
