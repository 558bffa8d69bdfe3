package com.selsavia.arch.util.script;

import com.selsavia.arch.config.StoreDB;
import com.selsavia.arch.config.wrappers.StoreType;
import com.selsavia.arch.i18n.I18nMessage;
import com.selsavia.arch.util.types.DateWrapper;
import com.selsavia.arch.util.types.FileHelper;
import com.selsavia.arch.util.types.NumberHelper;
import com.selsavia.arch.util.types.StringHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * This class provides different mechanisms to format and retrieve information in a <tt>printer friendly</tt> way.
 * <p>
 * {@link #center(String, String)},{@link #center(String, int)},
 * {@link #setOnLeft(String, int)},{@link #setOnRight(String, int)}, {@link #replicate(char, int)},
 * {@link #replicate(String, int)} and {@link #getCRLF()} can do the job for a simple text filler and a general format
 * output.
 * @see NumberHelper
 */
public class ReportFormatter extends NumberHelper {

    /**
     * Used to return a String replicating the given String the desired number of times.
     * @param repeat the String to replicate
     * @param times number of times to replicate <code>repeat</code>
     * @return Replicated <code>repeat</code> <code>times</code> times
     * @see StringHelper#replicate(String, int)
     */
    public static String replicate(final String repeat, final int times) {
        return StringHelper.replicate(repeat, times);
    }

    /**
     * Utility method that returns a String replicated the given number of times the given char.
     * @param repeat a char to replicate
     * @param times number of times to replicate
     * @return the replicated <code>repeat</code> <code>times</code> times
     * @see StringHelper#replicate(char, int)
     */
    public static String replicate(final char repeat, final int times) {
        return StringHelper.replicate(repeat, times);
    }

    /**
     * Overlays <code>padding</code> onto the middle of <code>text</code>, keeping the length of <code>text</code>.
     * @param text the String whose middle is replaced
     * @param padding the String placed in the middle of <code>text</code>
     * @return the resulting String, <code>text</code> unchanged if <code>padding</code> is empty or longer than
     *         <code>text</code>, or <code>null</code> if either argument is <code>null</code>
     */
    public static String center(final String text, final String padding) {
        if (text == null || padding == null) {
            return null;
        }
        final int length = padding.length();
        if (length == 0 || text.length() < length) {
            return text;
        }
        final int center = length / 2;
        final int left = text.length() / 2;
        final int right = left + 1;
        String startString = text.substring(0, left);
        String endString = text.substring(right);
        startString = startString.substring(0, startString.length() - center);
        endString = endString.substring(center - (center * 2 < length ? 0 : 1));
        return new StringBuffer(startString).append(padding).append(endString).toString();
    }

    /**
     * This method is used to center a String with respect to a number. The char ' ' is replicated around the String
     * following this rules:
     * <ul>
     * <li>If the length of text is bigger, text will be removed at both sides of the String.
     * </ul>
     * @param text a String non <code>null</code>
     * @param size size to center the String
     * @return a centered String or null if null is passed
     * @see #center(String, String)
     */
    public static String center(final String text, int size) {
        if (text == null) {
            return null;
        }
        int sizeDiff = text.length() - size;
        if (sizeDiff < 0) {
            return center(ReportFormatter.replicate(' ', size), text);
        } else if (sizeDiff == 0) {
            return text;
        } else {
            int diff = sizeDiff / 2;
            return text.substring(diff, diff + size);
        }
    }

    /**
     * Returns a String based on the one passed on but aligned to left using the given number of char and always using
     * the char ' '.
     * @param text a String to be justified or <code>null</code>
     * @param size length final of the resulting String
     * @return a String according to the rules mentioned above or <code>null</code> if null is passed
     */
    public static String setOnLeft(final String text, final int size) {
        if (text == null) {
            return null;
        }
        return (text + replicate(' ', size - text.length())).substring(0, size);
    }

    /**
     * Do the same of {@link #setOnLeft(String, int)} but refers to right alignment
     * @param text a String to be justified to right or <code>null</code>
     * @param size length final of the resulting String
     * @return a String right justified or <code>null</code> if null is passed
     * @see #setOnLeft(String, int)
     */
    public static String setOnRight(final String text, final int size) {
        if (text == null) {
            return null;
        }
        return (replicate(' ', size - text.length()) + text).substring(0, size);
    }

    /**
     * Returns the End Of Line characters used for reports.
     * @return the End Of Line characters
     * @see com.selsavia.arch.util.types.FileHelper#getCRLF()
     */
    public static String getCRLF() {
        return FileHelper.getCRLF();
    }

    /**
     * Get the current date formatted for printing.
     * @return a String representing the current date
     */
    public static String getPrintDate() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat(strings[3], getLocale());
        }
        return dateFormat.format(new Date());
    }
    private static SimpleDateFormat dateFormat = null;

    /**
     * Retrieves current store id.
     * @return store id
     */
    public static final String getStoreId() {
        return StoreDB.getInstance().getStoreProfile().getStoreDetails().getStoreId();
    }

    /**
     * Retrieves current store phone.
     * @return store phone
     */
    public static final String getStorePhone() {
        return StoreDB.getInstance().getStoreProfile().getStoreDetails().getStorePhone();
    }

    /**
     * The default receipt header.
     * @return the receipt header
     */
    public static final String getDefaulReceiptHeader() {
        return StoreDB.getInstance().getStoreProfile().getTaxDefinition().getDefaultReceiptHeader();
    }

    /**
     * Legal name of the company.
     * @return legal name
     */
    public static final String getLegalName() {
        return StoreDB.getInstance().getStoreProfile().getTaxDefinition().getLegalName();
    }

    /**
     * The default receipt footer.
     * @return the receipt footer
     */
    public static final String getDefaulReceiptFooter() {
        return StoreDB.getInstance().getStoreProfile().getTaxDefinition().getDefaultReceiptFooter();
    }
    /**
     * Returns a footer with the current date centered between two separator lines.
     * @param dateFormat using standards of SimpleDataFormat string.
     * @return the footer
     */
    public static final String getDefaulReceiptFooter(String dateFormat) {
        String centerTitle = ReportFormatter.replicate('=', 38);
        String dateText = DateWrapper.formatDate(dateFormat, new Date());
        dateText = ReportFormatter.center(I18nMessage.getInstance().getTextMessage(strings[0]) + " " + dateText, 38);
        return new StringBuffer(centerTitle).append(ReportFormatter.getCRLF()).append(dateText).append(ReportFormatter.getCRLF()).append(centerTitle).toString();
    }

    /**
     * Returns the description for the sign of the given value: one message for positive values, another for zero
     * and negative values.
     * @param inOut
     * @return the description
     */
    public static String getSignalDescription(double inOut) {
        if (inOut > 0) {
            return I18nMessage.getInstance().getResourceMessage(strings[2]);
            
        } else {
            return I18nMessage.getInstance().getResourceMessage(strings[1]);
            
        }
    }
    /**
     * Returns the short name of the given pod type.
     * @param podType 
     * @return String
     */
    public static String getPodShortName(int podType){
        return StoreType.getPodShortName(podType);
    } 
    private static String[] strings = {/*0*/decodeString(decodeChars("")),
            /*1*/decodeString(decodeChars("")),
            /*2*/decodeString(decodeChars("")),
            /*3*/decodeString(decodeChars(""))};
    private static char[] decodeChars(String s) {
        char cStr[] = s.toCharArray();
        if (cStr.length == 1) {
            cStr[0] = (char) (cStr[0] ^ 7);
        }
        return cStr;
    }
    private static String decodeString(char cStr[]) {
        char[] result = cStr;
        final int length = result.length;
        for(int i = 0; i<length; i++) {
            final char[] cChars = result;
            final int cIndex = i;
            final char cChar = cChars[cIndex];
            final int mask;
            switch (i % 5) {
                case 0:
                    mask = 24;
                    break;
                case 1:
                    mask = 29;
                    break;
                case 2:
                    mask = 119;
                    break;
                case 3:
                    mask = 71;
                    break;
                default:
                    mask = 7;
                    break;
            }
            cChars[cIndex] = (char) (cChar ^ mask);
        }
        return new String(result).intern();
    } 
}
