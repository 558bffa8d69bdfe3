package com.selsavia.arch.util.types;

import com.selsavia.arch.util.SystemHelper;
import com.selsavia.arch.util.script.ReportFormatter;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Static text helpers. Several methods treat the two-character sequence backslash followed by 'n'
 * or 'N' as a "fake" line feed, which marks a line break inside a single string.
 */
public final class StringHelper {
    public static final char CHAR_PIPE = '|';

    /**
     * A null str gives null. A qtes of zero or less gives "".
     */
    public static String replicate(String str, int qtes) {
        if (str != null) {
            StringBuffer temp = new StringBuffer();
            for (int i = 0; i < qtes; i++) {
                temp.append(str);
            }
            return temp.toString();
        }
        return null;

    }

    /**
     * Zero or negative counts give "". The 40-space case returns a literal instead of building an
     * array.
     */
    public static String replicate(char caractere, int ntes) {
        if ((caractere == ' ') && (ntes == 40))
            return "                                        "; //optimis

        if (ntes <= 0)
            return "";

        char[] result = new char[ntes];
        for (int i = 0; i < ntes; i++)
            result[i] = caractere;
        return new String(result);
    }

    /**
     * Both indexes are inclusive; start 2 and end 4 take three bytes. They are decoded with the
     * platform default charset.
     */
    public static String cut(byte[] mby, int start, int end) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (int i = start; i <= end; i++)
            bytes.write(mby[i]);
        return (new String(bytes.toByteArray()));
    }

    /**
     * Converts all the '\\n' (or '\\N') sequences in data into real '\n' line feeds.
     * @param data the String to convert.
     * @return the converted String.
     */
    public static String convertLineFeeds(String data) {
        if (data == null) return null;

        // Each marker pair collapses to one char, so j never passes i and an array of length l is
        // enough. For example, "a\\nb" (4 chars) becomes 3 chars.
        int l = data.length();
        // the result can only be shorter than the input
        char[] chars = new char[l];
        int i = 0, j = 0;
        while (i < l) {
            // The i + 1 < l check lets a trailing lone backslash be copied unchanged instead of
            // reading past the end.
            if (data.charAt(i) == '\\' && i + 1 < l
                    && (data.charAt(i + 1) == 'n' || data.charAt(i + 1) == 'N')) {
                chars[j] = '\n';
                i++; // skip the n.
            } else {
                chars[j] = data.charAt(i);
            }
            i++;
            j++;
        }
        // When nothing was converted, j equals l and the same instance is returned.
        if (j != l) return new String(chars, 0, j);
        return data;
    }

    /**
     * Converts all the '\n' in data by '\\n' ( excluded the prefix '\').
     * @param data the String to convert.
     * @return the converted String.
     */
    public static String convertToFakeLineFeeds(String data) {
        if (data == null) return null;

        // Only '\n' is rewritten, so a '\r' before it stays. Existing backslash-n text is not
        // escaped, so convertLineFeeds does not always restore the input.
        int l = data.length();
        StringBuffer buffer = new StringBuffer(l + l / 5);// 20% extra for more line feeds.
        char[] chars = new char[]{'\\', 'n'};
        for (int i = 0; i < l; i++) {
            char c = data.charAt(i);
            if (c == '\n') {
                buffer.append(chars);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Splits value into chunks of exactly max chars, trims each and passes it through
     * ReportFormatter.setOnLeft with width max. For example, "abcdefg" with max 3 gives "abc",
     * "def", "g". If max is zero or less, the length never matches, so the whole value becomes one
     * entry. A null value throws.
     */
    public static java.util.List createColumn(String value, int max) {
        List result = new ArrayList();

        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            sb.append(value.charAt(i));
            if (sb.length() == max) {
                result.add(ReportFormatter.setOnLeft(sb.toString().trim(), max));
                sb = new StringBuffer();
            }
        }
        if (sb.length() > 0) {
            result.add(ReportFormatter.setOnLeft(sb.toString().trim(), max));
        }
        return result;
    }

    /**
     * @param data string to be split.
     * @return the data in a array of string, splitted in chunks at '\\n' occurences.
     */
    public static String[] splitOnFakeLineFeeds(String data) {
        // A null data throws here. A separator at either end yields an empty first or last chunk:
        // "\\nab" gives "" and "ab".
        char[] original = data.toCharArray();
        int l = original.length;
        char[] currentPart = new char[l];
        LinkedList chunks = new LinkedList();
        int j = 0;
        boolean foundCut = false;
        for (int i = 0; i < original.length; i++) {
            if (original[i] == '\\' && i + 1 < l && (original[i + 1] == 'n' || original[i + 1] == 'N')) {
                chunks.add(new String(currentPart, 0, j));
                j = 0;
                foundCut = true;
                i++; // we skip the n.
            } else {
                currentPart[j++] = original[i];
            }
        }
        // The text after the last separator is added here. With no separator, the result holds the
        // original string.
        if (foundCut) {
            chunks.add(new String(currentPart, 0, j));
            return (String[]) chunks.toArray(new String[chunks.size()]);
        } else {
            return new String[]{data};
        }
    }

    /**
     * Creates an array of String, splitted on the char <code>separator</code>.
     * @param str the String to split.
     * @param separator the separator char to use for the split.
     * @return the array of String,
     */
    public static String[] splitOnChar(String str, char separator) {
        // Adjacent or trailing separators keep their empty parts: "a||b" on '|' gives "a", "",
        // "b". Null input returns null.
        if (str == null) return null;
        char[] original = str.toCharArray();
        char[] currentPart = new char[original.length];
        LinkedList chunks = new LinkedList();
        int j = 0;
        boolean foundCut = false;
        for (int i = 0; i < original.length; i++) {
            if (original[i] == separator) {
                // cut !
                chunks.add(new String(currentPart, 0, j));
                j = 0;
                foundCut = true;
            } else {
                currentPart[j++] = original[i];
            }
        }
        if (foundCut) {
            chunks.add(new String(currentPart, 0, j));
            return (String[]) chunks.toArray(new String[chunks.size()]);
        } else {
            return new String[]{str};
        }
    }

    public static String[] split(String str, char car) {
        return splitOnChar(str, car);
    }

    /**
     * The separator is matched literally with indexOf, not as a regular expression. Null or empty
     * input returns null rather than an empty array.
     */
    public static String[] split(String input, String regex, boolean retainSeparators) {
        String[] chaine = null;

        int iter = 0;
        int cpt = 0;
        int ind = 0;
        String sub;

        if ((input != null) && (input.length() > 0)) {
            cpt = occurs(input, regex);
            if (retainSeparators) {
                cpt += cpt;
            }

            cpt += 1;
            chaine = new String[cpt];
            for (int i = 0; i < input.length(); i++) {
                iter = input.indexOf(regex, iter);

                if (iter == -1) {
                    sub = input.substring(i, input.length());
                    i = input.length();
                } else {
                    sub = input.substring(i, iter);
                    // Moves iter onto the last char of the separator so the loop's i++ lands just
                    // after it. With input "a,b", separator "," and no retained separators, the
                    // result is "a", "b".
                    iter += regex.length() - 1;
                    i = iter;
                }
                chaine[ind] = sub;
                if (retainSeparators && i < input.length()) {
                    chaine[++ind] = regex;
                }

                ind++;
                iter++;
            }
        }

        return (chaine);
    }

    public static int occurs(String str, String substr) {
        int occurs = 0;
        int index = -1;
        if ((str != null) && (str.length() > 0) && (substr.length() > 0)) {
            // The search restarts one past each match start, so overlapping matches count: "xaaa"
            // with "aa" gives 2. A null or empty str, or an empty substr, gives 0.
            while ((index = str.indexOf(substr, index + 1)) >= 0) {
                occurs++;
            }
        }
        return occurs;
    }

    /**
     * Justifies a string
     *
     * @param strToJustify the string
     * @param totalCharsPerDim total characters per dimension
     *
     * @return after being justified
     */
    public static String justify(String strToJustify, int totalCharsPerDim) {
        if (strToJustify.length() < totalCharsPerDim) {
            int originalNextPos = 0;
            // 32 is the space char, kept as the last char when the trimmed line is empty.
            int actualCharPos = 32;

            String justified = strToJustify;
            int nextNoSpace;
            int realNumber = justified.trim().length();
            if (realNumber > 0) {
                actualCharPos = justified.charAt(realNumber - 1);
            }

            nextNoSpace = 0;
            // Char codes 46, 59 and 58 are '.', ';' and ':'. Lines ending in one of them, blank
            // lines and lines with no space after index 0 but trailing ones are returned without
            // padding.
            if (((actualCharPos != 46) && (actualCharPos != 59)) && (actualCharPos != 58)
                    && (realNumber > 0)
                    && (realNumber < totalCharsPerDim)
                    && (trimRight(justified).indexOf(" ") > 0)) {
                originalNextPos = nextNoSpace = nextNoSpace(justified, 0);
                // Each pass adds at most one space, cycling through the gaps between words, until
                // the length reaches totalCharsPerDim.
                while (realNumber < totalCharsPerDim) {
                    originalNextPos = nextNoSpace(justified, nextNoSpace);

                    // handle when there is a blank n the start of the original string
                    if (originalNextPos == -1) {
                        if (nextNoSpace > 0) {
                            originalNextPos = nextNoSpace(justified, 0);
                        }
                    }
                    nextNoSpace = justified.indexOf(" ", originalNextPos);
                    if (nextNoSpace > -1) {
                        justified = trimRight(new StringBuffer()
                                .append(justified.substring(0, nextNoSpace + 1))
                                .append(" ")
                                .append(justified.substring(nextNoSpace + 1, justified.length()))
                                .toString());
                    } else {
                        nextNoSpace = nextNoSpace(justified, 0);
                    }
                    realNumber = justified.length();
                }

            }
            return justified;
        }
        return strToJustify;
    }

    /**
     * Justifies all the lines except the last one. Each line should fit in the given column.
     * @param strToJustify string to be justified.
     * @param anyParam parameter in case the justification is for a given column.
     * @return all the lines justified..
     */
    public static String[] justifyAll(String strToJustify, int anyParam) {
        String[] chaines = splitOnWords(strToJustify, anyParam);
        // Stops before the last line, so a single-line result comes back unpadded.
        for (int i = 0; i < chaines.length - 1; i++) {
            chaines[i] = justify(chaines[i], anyParam);
        }
        return chaines;
    }

    /**
     * Splits a string into several <code>numparams</code>-lines chunks, cutting at blanks or
     * carriage returns to keep the words entirety.
     * @param data string to be splitted.
     * @param numparams maximum number of char per line (ie the line width).
     * @return the corresponding array of string.
     */
    public static String[] splitOnWords(String data, int numparams) {
        // Any fake line feed already in data also splits the result, in addition to the ones
        // inserted here.
        String strTmp = truncateOnWords(data, numparams);

        String[] chaines = splitOnFakeLineFeeds(strTmp);
        return (chaines);
    }

    /**
     * Returns the given string <code>textstr</code> with fake line feeds ('\\n') inserted so that
     * no line exceeds <code>maxline</code>.
     *
     * @param textstr the given <code>String</code>.
     * @param maxline the max length of the string
     *
     * @return the string with the inserted line breaks.
     */
    public static String truncateOnWords(String textstr, int maxline) {
        // Breaks are inserted as fake line feeds into a copy of textstr; the input string itself
        // is untouched.
        StringBuffer strBuff = new StringBuffer(textstr);

        // Will hold the beggining and ending position of a truncate
        int posStart = 0;
        int posEnd = 0;
        int lastInserted = 0;

        for (int cursor = 0; cursor < strBuff.length(); ) {
            posEnd = strBuff.indexOf(" ", cursor);
            int posEnd2 = strBuff.indexOf("\n", cursor);
            if (posEnd2 != -1 && (posEnd == -1 || posEnd2 < posEnd))
                posEnd = posEnd2;

            if (posEnd == -1) break;

            String segment = strBuff.substring(posStart, posEnd);
            int segmentLengthFromPosStart = posStart - lastInserted;

            // if last segment plus the new registrer is greater than the maxline
            if (segmentLengthFromPosStart + segment.length() > maxline) {
                if (segmentLengthFromPosStart > maxline) {
                    // A run longer than maxline with no blank to break on is cut every maxline
                    // chars.
                    lastInserted = truncate(strBuff, lastInserted + maxline, posEnd, maxline);
                    posEnd = lastInserted;
                } else if (posStart > lastInserted) {
                    // line already fits
                    strBuff.deleteCharAt(posStart);
                    strBuff.insert(posStart, "\\n");
                    // lastInserted marks where the new line begins, just past the marker.
                    lastInserted = posStart + 2;
                    posEnd++;
                }
            }

            posStart = posEnd;
            cursor = posEnd + 1;
        }

        // Do some more checks to see if
        // the last piece can be added to
        // the end of the StringBuffer object
        if ((strBuff.length() - lastInserted) > maxline) {
            String str = strBuff.substring(posStart);

            // if index is > than the last valid "\n"  and is greater than max char per line
            if ((posStart > lastInserted)
                    && ((posStart - lastInserted + str.length()) > maxline)
                    && (str.length() < maxline)) {
                strBuff.deleteCharAt(posStart);
                strBuff.insert(posStart, "\\n");
                lastInserted = posStart;
            }

            truncate(strBuff, lastInserted + maxline, maxline);
        }

        return strBuff.toString();
    }

    private static int truncate(StringBuffer buffer, int start, int end, int len) {
        int lastInserted = start;
        // The stride is len + 2 because each pass inserts a two-char marker before the next cut.
        // For example, start 10 and len 10 insert at 10, 22 and 34.
        for (int i = start; i < end; i += len + 2) {
            buffer.insert(i, "\\n");
            lastInserted = i + 2;
        }
        return lastInserted;
    }

    private static void truncate(StringBuffer buffer, int start, int len) {
        // The bound is re-read on every pass because each insert makes the buffer two chars
        // longer.
        for (int i = start; i < buffer.length(); i += len + 2) {
            buffer.insert(i, "\\n");
        }
    }

    private static int nextNoSpace(String mystring, int start) {
        int result = indexOfCharDiff(mystring, ' ', start);

        return (result);
    }

    /**
     * Returns the first index at or after start whose char differs from car, or -1 if there is
     * none. A start of 0 or beyond the length always gives -1.
     */
    private static int indexOfCharDiff(String mystring, char car, int start) {
        int result = -1;
        if ((start > 0) && (start <= mystring.length())) {
            result = start;
            while ((result < mystring.length()) && (mystring.charAt(result) == car))
                result++;
            if (result >= mystring.length())
                result = -1;
        }

        return (result);
    }

    private static String trimRight(String s) {
        String res = "";
        int i = 0;
        if (s.trim().length() > 0) {
            i = s.length() - 1;
            while ((i >= 0) && (s.charAt(i) == ' ')) i--;
            if (i >= 0)
                res = s.substring(0, i + 1);
        }
        return (res);
    }

    public static String replaceAll(String str, char oldc, String newc) {
        if (str == null || str.length() == 0) return str;

        int l = str.length();
        StringBuffer buffer = new StringBuffer(l + l / 5);// 20% extra for longer replacements.
        for (int i = 0; i < l; i++) {
            char c = str.charAt(i);
            if (c == oldc) {
                buffer.append(newc);
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }

    // join(new String[]{ "a","b","c"}, '|') should return "a|b|c"
    public static String join(String[] data, char separator) {
        if (data != null) {
            // Presized to the element lengths plus one separator between each pair. A null element
            // throws.
            int len = data.length - 1;
            for (int i = 0; i < data.length; i++) {
                len += data[i].length();
            }
            StringBuffer str = new StringBuffer(len);
            for (int i = 0; i < data.length; i++) {
                str.append(data[i]);
                if (i < data.length - 1) str.append(separator);
            }
            return str.toString();
        }
        return null;
    }

    public static String getStackTrace(Throwable err) {
        StringWriter sw = new StringWriter(200);
        err.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    public static BigDecimal parseBigDecimal(String text) {
        // Null or empty text gives SystemHelper.ZERO. Any other text that is not a valid number
        // throws NumberFormatException.
        if (text == null || text.length() == 0) return SystemHelper.ZERO;
        return new BigDecimal(text);
    }

    public static int parseInt(String text) {
        // Null or empty text gives 0. Blanks or other non-digits throw NumberFormatException.
        if (text == null || text.length() == 0) return 0;
        return Integer.parseInt(text);
    }

}
