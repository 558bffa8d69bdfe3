/*
 * Provides a cash flow export that ignores the register and the test flag: generateFile returns a
 * new StringBuffer holding one fixed string, built once at class load by passing a literal through
 * toChars and then xorDecode.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.datatypes.IRegister;

/**
 * This class represents the export file for the Cash Flow.
 *
 */
public class CashFlowExportBrazil extends ExportFile {
	private static String text = xorDecode(toChars(""));

    /**
	 * Returns a fixed text instead of a generated file.
	 */
    public StringBuffer generateFile(IRegister register, boolean isTest) {
		return new StringBuffer(text);
	}

    private static char[] toChars(final String s) {
        final char[] cs = s.toCharArray();
        if (cs.length == 1) {
            cs[0] = (char) (cs[0] ^ 'I');
        }
        return cs;
    }

    /**
     * Each character is XORed in place with a key picked by its index modulo 5, and the resulting
     * string is interned.
     */
    private static String xorDecode(final char[] s) {
        for (int i = 0, n = s.length; i < n; i++) {
            s[i] = (char) (s[i] ^ (
                    i % 5 == 0 ? (char) 1 :
                    i % 5 == 1 ? (char) 10 :
                    i % 5 == 2 ? (char) 39 :
                    i % 5 == 3 ? (char) 3 :
                                 (char) 73));
        }
        return new String(s).intern();
    }
}
