/*
 * Holds helpers shared by export files: a table from POS type names to code strings, amount
 * formatting as whole hundredths, conversion of a BitSet to a long, and reading numeric XML
 * attributes with zero as the fallback. Each helper returns a "0" or 0 default instead of failing
 * on null or unreadable input.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.datatypes.IExportFile;
import com.selsavia.arch.util.types.NumberFormatHelper;
import com.selsavia.arch.util.xml.XMLElement;

import java.math.BigDecimal;
import java.util.BitSet;
import java.util.Hashtable;

public class ExportFile implements IExportFile {
    private Hashtable posTypes;
    private BigDecimal multiplier;

    public ExportFile() {
        this.posTypes = new Hashtable();
        // Built from the double 100.0, which is exactly 100, so amounts scale by exactly 100.
        this.multiplier = new BigDecimal((double)100.0F);
        // Four names map to the codes 1, 2, 4 and 8; the other three take both key and value from
        // the strings table.
        this.posTypes.put(strings[0], "1");
        this.posTypes.put(strings[5], "2");
        this.posTypes.put(strings[9], "4");
        this.posTypes.put(strings[1], "8");
        this.posTypes.put(strings[7], strings[2]);
        this.posTypes.put(strings[3], strings[6]);
        this.posTypes.put(strings[4], strings[8]);
    }

    protected String getPosType(String name) {
        String posType = (String)this.posTypes.get(name);
        if(posType == null) {
            posType = "0";
        }

        return posType;
    }

    /**
     * Adds 2 to the power of each set bit: bits {0, 3} give 1 + 8 = 9. The loop runs once per set
     * bit, each time resuming just past the last bit found.
     */
    protected long getValue(BitSet bits) {
        long value = 0L;
        int bit = 0;
        if(bits == null) {
            return 0L;
        } else {
            for(int i = 0; i < bits.cardinality(); ++i) {
                bit = bits.nextSetBit(bit);
                value += (long)Math.pow((double) 2.0F, bit);
                bit++;
                if(ProductMix.stopLoop != 0) {
                    break;
                }
            }

            return value;
        }
    }

    protected String format(BigDecimal amount) {
        // Scales by 100 and truncates toward zero: 12.345 becomes "1234" and -0.019 becomes "-1".
        // Both BigDecimal formatters give the same text.
        return amount == null?"0":amount.multiply(this.multiplier).toBigInteger().toString();
    }

    protected String formatNoDecimalPoint(BigDecimal amount) {
        return amount == null?"0":amount.multiply(this.multiplier).toBigInteger().toString();
    }

    protected String formatNoDecimalPoint(String amount) {
        // A non-numeric string throws NumberFormatException from the BigDecimal constructor.
        return amount == null?"0":this.formatNoDecimalPoint(new BigDecimal(amount));
    }

    protected long getLong(XMLElement element, String name) {
        try {
            String attribute = element.getAttribute(name);
            // Separators are removed before parsing; a null, empty or unparseable attribute, or
            // any exception from the element, gives 0.
            return attribute != null && !"".equals(attribute)?Long.parseLong(NumberFormatHelper.removeSeparator(attribute)):0L;
        } catch (Exception e) {
            return 0L;
        }
    }

    protected int getInt(XMLElement element, String name) {
        try {
            String attribute = element.getAttribute(name);
            // Unlike getLong, no removeSeparator call is made, so a value that parses only without
            // separators falls back to 0.
            return attribute != null && !"".equals(attribute)?Integer.parseInt(attribute):0;
        } catch (Exception e) {
            return 0;
        }
    }

    private static char[] toChars(String s) {
        char[] chars = s.toCharArray();
        if (chars.length == 1) {
            chars[0] = (char)(chars[0] ^ 72);
        }

        return chars;
    }

    /**
     * XORs each character with a key chosen by its index modulo 5; toChars first XORs a
     * one-character input with 72.
     */
    private static String toString(char[] chars) {
        for(int i = 0; i < chars.length; ++i) {
            chars[i] = (char)(chars[i] ^ (i % 5 == 0 ? (char)116 : (i % 5 == 1 ? (char)45 : (i % 5 == 2 ? (char)63 : (i % 5 == 3 ? (char)7 : (char)72)))));
        }

        return (new String(chars)).intern();
    }

    private static String[] strings = {toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars("")), toString(toChars(""))};
}
