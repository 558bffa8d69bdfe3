/*
 * Static text helpers for fixed-width padding, splitting and joining, escaped line-break
 * conversion, word wrapping, map and hex serialization, number parsing and exception messages.
 * Word wrapping runs justifyAll, then splitOnWords, then truncateOnWords, which inserts the
 * encoded[0] marker at each break point; splitOnFakeLineFeeds then cuts the text at those markers,
 * and justify widens every line but the last. Every call shares two pieces of static state: the
 * halt flag, which most loops read, and the encoded table, which is built when the class loads.
 */
package com.selsavia.arch.util.types;

import com.selsavia.arch.util.singleton.AbstractDestroyableSingleton;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Has only static members, so every caller sees the same halt flag and encoded table.
 */
public final class StringHelper {

	public static final char	CHAR_PIPE				= '|';

	/**
	 * Shared instance that parseBigDecimal returns for null or empty text.
	 */
	public static final BigDecimal	ZERO						= new BigDecimal(0.0);

	/**
	 * When true, most loops in this class stop after their current pass. Several methods copy it
	 * into a local at entry, so they keep that value for the whole call, and truncateOnWords can
	 * reassign it.
	 */
	public static boolean	halt;

	/**
	 * Built once during class initialization, before LOG. replicate returns entry 4; entries 1, 2
	 * and 3 are separators and prefixes for arrayToString and getMessage; entries 5 and 6 wrap the
	 * stringToMap debug line; entry 0 is the line-break marker that truncateOnWords inserts.
	 */
	private static String[]	encoded					= new String[] {
														decodeChars(toXorChars("")),
														decodeChars(toXorChars("")),
														decodeChars(toXorChars("")),
														decodeChars(toXorChars("")),
														decodeChars(toXorChars("")),
														decodeChars(toXorChars("")),
														decodeChars(toXorChars("")) };

	/**
	 * Null input gives null, and a count of zero or less gives "". For example, ("ab", 3) gives
	 * "ababab".
	 */
	public static String replicate(final String afirst, final int count) {
		if (afirst != null) {
			final StringBuffer out = new StringBuffer();
			for (int i = 0; i < count; i++) {
				out.append(afirst);
			}
			return out.toString();
		}
		return null;
	}

	/**
	 * A space with a count of exactly 40 returns encoded[4] without building an array. Any other
	 * count of zero or less gives "", so the padding helpers get no padding when the text is
	 * already too long.
	 */
	public static String replicate(final char first, final int count) {
		if (first == ' ' && count == 40) {
			return encoded[4];
		}
		if (count <= 0) {
			return "";
		}
		final char carray[] = new char[count];
		int cnt = 0;
		do {
			if (cnt >= count) {
				break;
			}
			carray[cnt++] = first;
			if (halt) {
				break;
			}
		} while (true);
		return new String(carray);
	}

	/**
	 * Copies the bytes from start to end, both inclusive, and decodes them with the platform
	 * default charset; for example, (buf, 2, 4) copies three bytes. An end at or past buf.length
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public static String cut(final byte buf[], final int start, final int end) {
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		for (int i = start; i <= end; i++) {
			baos.write(buf[i]);
			if (halt) {
				break;
			}
		}

		return new String(baos.toByteArray());
	}

	/**
	 * Usado cuando se agregan caracteres \n en Strings.
	 */
	public static String convertLineFeeds(final String string) {
		// Turns each backslash followed by n or N into one real newline. The output never grows,
		// so an array of the input length is enough. For example, the four characters a,
		// backslash, n, b become a, newline, b, and j ends at 3.
		final boolean all = halt;
		String out = null;
		if (string != null) {
			int len = string.length();
			final char carray[] = new char[len];
			int i = 0;
			int j = 0;
			do {
				if (i >= len) {
					break;
				}
				if (string.charAt(i) == '\\' && i + 1 < len
						&& (string.charAt(i + 1) == 'n' || string.charAt(i + 1) == 'N')) {
					carray[j] = '\n';
					i++;
					if (all) {
						carray[j] = string.charAt(i);
					}
				} else {
					carray[j] = string.charAt(i);
				}
				i++;
				j++;
				if (all)
					break;
			} while (true);
			// If nothing was replaced, j equals len and the same String instance is returned.
			if (j != len) {
				out = new String(carray, 0, j);
			} else {
				out = string;
			}
		}
		return out;
	}

	/**
	 * Convierte caracteres \n en strings
	 */
	public static String convertToFakeLineFeeds(final String string) {
		// Does the reverse of convertLineFeeds: each real newline becomes a backslash and an 'n',
		// so the output can grow, and len/5 is extra starting capacity. For example, a, newline, b
		// becomes four characters.
		final boolean all = halt;
		String out = null;
		if (string != null) {
			int len = string.length();
			final StringBuffer buffer = new StringBuffer(len + len / 5);
			final char nuevaLinea[] = new char[] { '\\', 'n' };
			int i = 0;
			do {
				if (i >= len) {
					break;
				}
				final char c = string.charAt(i);
				if (c == '\n') {
					buffer.append(nuevaLinea);
					if (all) {
						buffer.append(c);
					}
				} else {
					buffer.append(c);
				}
				i++;
				if (all)
					break;
			} while (true);
			out = buffer.toString();
		}
		return out;
	}

	/**
	 * Cuts the text into chunks of size characters, then trims each chunk and pads it back to size
	 * with setOnLeft. For example, ("abcdefg", 3) gives "abc", "def" and "g  ". Null text throws
	 * NullPointerException.
	 */
	public static List createColumn(final String string, final int size) {
		final List out = new ArrayList();
		StringBuffer buffer = new StringBuffer();
		int i = 0;
		do {
			if (i >= string.length()) {
				break;
			}
			final char c = string.charAt(i);
			buffer.append(c);
			if (buffer.length() == size) {
				out.add(setOnLeft(buffer.toString().trim(), size));
				buffer = new StringBuffer();
			}
			i++;
			if (halt) {
				break;
			}
		} while (true);
		// Handles a final chunk shorter than size, which the loop never emitted.
		if (buffer.length() > 0) {
			out.add(setOnLeft(buffer.toString().trim(), size));
		}
		return out;
	}

	/**
	 * Puts the text on the left, pads it with spaces on the right, and then cuts it to fin. For
	 * example, ("ab", 4) gives "ab  " and ("abcdef", 4) gives "abcd". A negative fin makes
	 * substring throw.
	 */
	public static String setOnLeft(final String string, final int fin) {
		if (string != null) {
			return (new StringBuffer()).append(string)
					.append(replicate(' ', fin - string.length())).toString()
					.substring(0, fin);
		}
		return null;
	}

	public static String setZerosOnLeft(final String string, final int fin) {
		if (string != null) {
			return (new StringBuffer()).append(replicate("", fin - string.trim().length()))
					.append(string.trim()).toString();
		}
		return null;
	}

	/**
	 * Puts the text on the right with spaces on the left, as in ("ab", 4) giving "  ab". Longer
	 * text keeps its first fin characters, so ("abcdef", 4) gives "abcd".
	 */
	public static String setOnRight(final String string, final int fin) {
		if (string != null) {
			return (new StringBuffer()).append(replicate(' ', fin - string.length()))
					.append(string).toString().substring(0, fin);
		}
		return null;
	}

	/**
	 * Splits at each backslash followed by n or N. If there is none, it returns a one-element
	 * array holding the same string, and a break at the end gives a trailing "". dest is reused,
	 * since p restarts at zero for each piece. Null input throws.
	 */
	public static String[] splitOnFakeLineFeeds(final String string) {
		final boolean all = halt;
		final char source[] = string.toCharArray();
		final char dest[] = new char[source.length];
		final LinkedList stringList = new LinkedList();
		boolean someNewLinePresent = false;
		int i = 0;
		int p = 0;
		do {
			if (i >= source.length) {
				break;
			}
			final char c = source[i];
			if (c == '\\' && i + 1 < source.length
					&& (source[i + 1] == 'n' || source[i + 1] == 'N')) {
				stringList.add(new String(dest, 0, p));
				p = 0;
				someNewLinePresent = true;
				i++;
				if (all) {
					AbstractDestroyableSingleton.failureCount++;
					dest[p++] = source[i];
				}
			} else {
				dest[p++] = c;
			}
			i++;
			if (all)
				break;
		} while (true);
		if (someNewLinePresent) {
			stringList.add(new String(dest, 0, p));
			return (String[]) stringList.toArray(new String[stringList.size()]);
		}
		return new String[] { string };
	}

	/**
	 * Splits on a literal character and keeps empty fields, unlike String.split, which drops
	 * trailing empties. For example, "a,,b" gives ["a", "", "b"] and "a," gives ["a", ""]. Null
	 * input gives null.
	 */
	public static String[] splitOnChar(final String string, final char separator) {
		if (string == null) {
			return null;
		}
		final char source[] = string.toCharArray();
		final char dest[] = new char[source.length];
		final LinkedList stringList = new LinkedList();
		boolean someSeparatorPresent = false;
		int p = 0;
		for (int i = 0; i < source.length; i++) {
			final char c = source[i];
			if (c == separator) {
				stringList.add(new String(dest, 0, p));
				p = 0;
				someSeparatorPresent = true;
			} else {
				dest[p++] = c;
			}
		}

		if (someSeparatorPresent) {
			stringList.add(new String(dest, 0, p));
			return (String[]) stringList.toArray(new String[stringList.size()]);
		}
		return new String[] { string };
	}

	public static String[] split(final String string, final char separator) {
		return splitOnChar(string, separator);
	}

	/**
	 * Splits on regex as a literal substring found with indexOf, not as a regular expression; when
	 * flg is true, each separator is also stored between the pieces. Null or empty input gives
	 * null. For example, ("a,b", ",", false) gives ["a", "b"].
	 */
	public static String[] split(final String original, final String regex,
			final boolean flg) {
		final boolean all = halt;
		String result[] = null;
		int c = 0;
		int y = 0;
		String lastSplit = null;
		if (original != null && original.length() > 0) {
			// One slot per piece, plus one per separator when flg is set. With a trailing
			// separator, as in "a,", the loop ends before filling the last piece, so that slot
			// stays null.
			final int lines = occurs(original, regex) + (flg ? occurs(original, regex) : 0) + 1;
			result = new String[lines];
			int x = 0;
			do {
				if (x >= original.length()) {
					break;
				}
				y = original.indexOf(regex, y);
				String current = null;
				if (y == -1) {
					current = original.substring(x, original.length());
					x = original.length();
					if (all) {
						current = original.substring(x, y);
						y += regex.length() - 1;
						x = y;
					}
				} else {
					current = original.substring(x, y);
					// Moves y and x onto the last character of the separator, and the increments
					// below step past it.
					y += regex.length() - 1;
					x = y;
				}
				result[c] = current;
				c++;
				if (flg && x < original.length()) {
					result[c] = regex;
					c++;
				}
				y++;
				x++;
			} while (!all);
		}
		return result;
	}

	/**
	 * Counts occurrences, including overlapping ones, because each search resumes one character
	 * after the last match: ("aaa", "aa") gives 2. Null or empty original text, or an empty word,
	 * gives 0.
	 */
	public static int occurs(final String original, final String word) {
		final boolean all = halt;
		int y = -1;
		int c = 0;
		if (original != null && original.length() > 0 && word.length() > 0) {
			do {
				if ((y = original.indexOf(word, y + 1)) < 0) {
					break;
				}
				c++;
			} while (!all);
		}
		return c;
	}

	/**
	 * Pads a line to width cut by adding one space after successive words, starting over at the
	 * left when it runs out of words. It changes nothing if the line already reaches cut, ends in
	 * '.', ';' or ':', or has no inner space.
	 */
	public static String justify(final String string, final int cut) {
		final boolean any = halt;
		int canti = 0;
		int index = 0;
		int nextPos = 0;
		String answer = "";
		String date = string;
		char aux = ' ';
		if (date.length() < cut) {
			date = string;
			int realLength = date.trim().length();
			if (realLength > 0) {
				aux = date.charAt(realLength - 1);
				if (any) {
					aux = ' ';
				}
			}
			if (aux != '.' && aux != ';' && aux != ':' && realLength > 0 && realLength < cut
					&& trimRight(date).indexOf(" ") > 0) {
				// nextNoSpace returns -1 for a start of 0, so the first indexOf call, given -1,
				// searches from the start of the string.
				int position = nextNoSpace(date, 0);
				int i = 0;
				do {
					if (realLength >= cut) {
						break;
					}
					i = nextNoSpace(date, position);
					if (i == -1 && position > 0) {
						i = nextNoSpace(date, 0);
					}
					position = date.indexOf(" ", i);
					if (position > -1) {
						// Doubles the space at position. trimRight then drops any trailing spaces,
						// so only inner gaps grow. For example, "a b c" with cut 7 becomes "a  b
						// c" and then "a  b  c".
						date = trimRight(date.substring(0, position + 1) + " "
								+ date.substring(position + 1, date.length()));
						if (any) {
							position = nextNoSpace(date, 0);
						}
					} else {
						position = nextNoSpace(date, 0);
					}
					realLength = date.length();
				} while (!any);
			}
		}

		return date;
	}

	/**
	 * Wraps with splitOnWords, then justifies every line except the last, which stays ragged.
	 */
	public static String[] justifyAll(final String string, final int cut) {
		final String result[] = splitOnWords(string, cut);
		for (int i = 0; i < result.length - 1; i++) {
			final String chunk = result[i];
			result[i] = justify(chunk, cut);
			if (halt) {
				break;
			}
		}

		return result;
	}

	public static String[] splitOnWords(final String string, final int cut) {
		return splitOnFakeLineFeeds(truncateOnWords(string, cut));
	}

	/**
	 * Walks word boundaries, where a boundary is the nearer space or newline. index is the last
	 * boundary and end0 is where the current output line starts. For example, "aa bb cc" with cut
	 * 5 keeps "aa bb", and the space before "cc" becomes the encoded[0] marker.
	 */
	public static String truncateOnWords(final String string, final int cut) {
		final boolean any = halt;
		final StringBuffer buffer = new StringBuffer(string);
		int truncate = 0;
		int index = 0;
		int end0 = 0;
		String last = null;
		for (int next = 0; next < buffer.length();) {
			int j = buffer.indexOf(" ", next);
			final int feed = buffer.indexOf("\n", next);
			if (feed != -1 && (j == -1 || feed < j)) {
				j = feed;
			}
			if (j == -1) {
				break;
			}
			last = buffer.substring(index, j);
			final int currLength = index - end0;
			// last includes its leading boundary, so this tests whether the line plus the next
			// word would pass cut.
			if (currLength + last.length() > cut) {
				// If a non-empty line still fits, the boundary at index is swapped for the marker.
				// end0 and j are then advanced on the basis that the marker is one character
				// longer than the boundary it replaces.
				if (currLength <= cut && index > end0) {
					buffer.deleteCharAt(index);
					buffer.insert(index, encoded[0]);
					end0 = index + 2;
					j++;
					if (any) {
						end0 = truncate(buffer, end0 + cut, j, cut);
						j = end0;
					}
				} else if (currLength > cut) {
					end0 = truncate(buffer, end0 + cut, j, cut);
					j = end0;
				}
			}
			index = j;
			next = j + 1;
			if (any) {
				break;
			}
		}

		// Handles the tail after the last boundary in the same way: first a word break, then hard
		// breaks every cut plus two characters until the buffer ends.
		if (buffer.length() - end0 > cut) {
			last = buffer.substring(index);
			if (index > end0 && (index - end0) + last.length() > cut
					&& last.length() < cut) {
				buffer.deleteCharAt(index);
				buffer.insert(index, encoded[0]);
				end0 = index;
			}
			truncate(buffer, end0 + cut, cut);
		}
		final String result = buffer.toString();
		if (AbstractDestroyableSingleton.failureCount != 0) {
			halt = !any;
		}
		return result;
	}

	/**
	 * Inserts the marker at origin and then every cut + 2 positions while before end, where the
	 * extra 2 steps over each inserted marker. It returns the position two past the last marker,
	 * or origin if it inserted none.
	 */
	private static int truncate(final StringBuffer buffer, final int origin, int end,
			final int cut) {
		int result = origin;
		for (int i = origin; i < end; i += cut + 2) {
			buffer.insert(i, encoded[0]);
			result = i + 2;
			if (halt) {
				break;
			}
		}

		return result;
	}

	/**
	 * Checks buffer.length() on every pass, so positions added by each insertion are still
	 * reached.
	 */
	private static void truncate(final StringBuffer buffer, final int origin, final int cut) {
		for (int i = origin; i < buffer.length(); i += cut + 2) {
			buffer.insert(i, encoded[0]);
			if (halt) {
				break;
			}
		}

	}

	private static int nextNoSpace(final String string, final int pos0) {
		return indexOfCharDiff(string, ' ', pos0);
	}

	/**
	 * Returns the first index at or after pos0 whose character differs from c. It returns -1 when
	 * pos0 is outside 1..length or the rest of the string is all c.
	 */
	private static int indexOfCharDiff(final String string, final char c, final int pos0) {
		final boolean any = halt;
		int pos = -1;
		if (pos0 > 0 && pos0 <= string.length()) {
			pos = pos0;
			for (final int l = string.length(); pos < l
					&& (string.charAt(pos) == c || any);) {
				pos++;
				if (!any)
					continue;
				break;
			}

			pos = pos >= string.length() ? -1 : pos;
		}
		return pos;
	}

	/**
	 * Strips trailing ' ' only and keeps leading spaces. Input that trim reduces to nothing gives
	 * "". For example, "ab  " gives "ab".
	 */
	private static String trimRight(final String string) {
		final boolean any = halt;
		String result = "";
		if (string.trim().length() > 0) {
			int pos = string.length() - 1;
			while (pos >= 0 && (string.charAt(pos) == ' ' || any)) {
				pos--;
				if (!any)
					continue;
				break;
			}
			if (pos >= 0) {
				result = string.substring(0, pos + 1);
			}
		}
		return result;
	}

	/**
	 * Replaces each occurrence of a character with a string and returns null or empty input
	 * unchanged. For example, ("a.b", '.', "--") gives "a--b".
	 */
	public static String replaceAll(final String string, final char old,
			final String newStr) {
		final boolean any = halt;
		String w = null;
		if (string == null || string.length() == 0) {
			w = string;
		} else {
			final int l = string.length();
			final StringBuffer buffer = new StringBuffer(l + l / 5);
			for (int i = 0; i < l;) {
				final char c = string.charAt(i);
				if (c == old) {
					buffer.append(newStr);
					if (any) {
						buffer.append(c);
					}
				} else {
					buffer.append(c);
				}
				i++;
				if (!any)
					continue;
				break;
			}

			w = buffer.toString();
		}
		return w;
	}

	/**
	 * Sizes the buffer up front as the sum of the word lengths plus one separator between each
	 * pair, so {"a", "b"} gets capacity 3 and gives "a,b". A null element throws.
	 */
	public static String join(final String words[], final char c) {
		final boolean any = halt;
		String result = null;
		if (words != null) {
			int l = words.length - 1;
			for (int i = 0; i < words.length;) {
				l += words[i].length();
				i++;
				if (!any)
					continue;
				break;
			}

			final StringBuffer buffer = new StringBuffer(l);
			int i = 0;
			do {
				if (i >= words.length) {
					break;
				}
				buffer.append(words[i]);
				if (i < words.length - 1) {
					buffer.append(c);
				}
				i++;
				if (!any)
					continue;
				break;
			} while (true);
			result = buffer.toString();
		}
		return result;
	}

	public static String getStackTrace(final Throwable ex) {
		final int expectedStacktraceLength = 200;
		final StringWriter out = new StringWriter(expectedStacktraceLength);
		final PrintWriter writer = new PrintWriter(out);
		ex.printStackTrace(writer);
		return out.toString();
	}

	/**
	 * Null or empty text gives ZERO; other unparsable text throws NumberFormatException.
	 */
	public static BigDecimal parseBigDecimal(final String string) {
		if (string == null || string.length() == 0) {
			return ZERO;
		}
		return new BigDecimal(string);
	}

	public static int parseInt(final String string) {
		if (string == null || string.length() == 0) {
			return 0;
		}
		return Integer.parseInt(string);
	}

	/**
	 * Compares decimal integer strings without parsing, so digit counts have no size limit. It
	 * expects no leading zeros or '+', because length is compared first and equal lengths are then
	 * compared character by character. When both numbers are negative the result is flipped: "-12"
	 * against "-9" gives -1.
	 */
	public static int compareInt(final String s1, final String s2) {
		int out = 0;
		int diff = 1, diffNeg = -1;
		if (s1.length() > 0 && s2.length() > 0) {
			if (s1.charAt(0) == '-' || s2.charAt(0) == '-') {
				diff = -1;
				diffNeg = 1;
				if (!(s1.charAt(0) != '-' || s2.charAt(0) == '-')) {
					return -1;
				}
				if (s2.charAt(0) == '-' && s1.charAt(0) != '-') {
					return 1;
				}
			}
		}
		int cmp = s1.length() - s2.length();
		if (cmp == 0) {
			cmp = s1.compareTo(s2);
		}
		if (cmp == 0) {
			out = 0;
		} else {
			out = cmp > 0 ? diff : diffNeg;
		}
		return out;
	}

	/**
	 * Delegates to String.replaceAll, so toReplace is a regular expression and '$' or backslash in
	 * replacement have special meaning.
	 */
	public static String replaceAll(final String string, final String toReplace,
			final String replacement) {
		return string.replaceAll(toReplace, replacement);
	}

	/**
	 * Writes key, writeSeparator, value for each entry, with readSeparator between entries, so
	 * {a=1, b=2} can give "a|1#b|2". The order follows the map's key iteration. Keys and values
	 * must be Strings, or a ClassCastException is thrown.
	 */
	public static String mapToString(final Map data, final char readSeparator,
			final char writeSeparator) {
		if (data == null) {
			return null;
		}
		final StringBuffer out = new StringBuffer();
		for (final Iterator i = data.keySet().iterator(); i.hasNext();) {
			final String next = (String) i.next();
			final String value = (String) data.get(next);
			if (out.length() > 0) {
				out.append(readSeparator);
			}
			out.append((new StringBuffer()).append(next).append(writeSeparator)
					.append(value).toString());
			if (halt) {
				break;
			}
		}

		return out.toString();
	}

	public static String mapToString(final Map data) {
		return mapToString(data, '#', '|');
	}

	public static Map stringToMap(final String string) {
		return stringToMap(string, '#', '|');
	}

	/**
	 * Reverses mapToString. It keeps only parts that split into exactly two fields, so "a|1#b|2#c"
	 * gives {a=1, b=2} and "" gives an empty map. A repeated key keeps its last value. The debug
	 * line is written before the null check.
	 */
	public static Map stringToMap(final String string, final char readSeparator,
			final char writeSeparator) {
		LOG.debug((new StringBuffer()).append(encoded[5]).append(string)
				.append(encoded[6]).toString());
		if (string == null) {
			return null;
		}
		final Map out = new HashMap();
		final String parts[] = splitOnChar(string, readSeparator);
		for (int i = 0; i < parts.length;) {
			final String item[] = splitOnChar(parts[i], writeSeparator);
			if (item.length == 2) {
				out.put(item[0], item[1]);
			}
			i++;
			if (!halt)
				continue;
			break;
		}

		return out;
	}

	/**
	 * Dada una excepcion obtiene el mensaje, y agrega el de todas las excepciones que hayan
	 * causado esta excepcion.
	 */
	public static String getMessage(final Throwable ex) {
		// Starts with the exception's own message and appends each cause's message after
		// encoded[2], skipping causes with no message. If there is neither a message nor a cause,
		// it returns encoded[3] followed by the class name.
		String message = ex.getMessage();
		final String string = encoded[2];
		final Throwable cause = ex.getCause();
		if (message == null && cause == null) {
			return (new StringBuffer()).append(encoded[3])
					.append(ex.getClass().getName()).append("").toString();
		}
		if (message == null) {
			message = "";
		}
		final StringBuffer out = new StringBuffer(message);
		Throwable ex2 = ex.getCause();
		do {
			if (ex2 == null) {
				break;
			}
			final String message2 = ex2.getMessage();
			if (message2 != null) {
				out.append(string).append(message2);
			}
			ex2 = ex2.getCause();
			if (!halt)
				continue;
			break;
		} while (true);
		return out.toString();
	}

	public static int findIndex(final String items[], final String itemToFind) {
		return findIndex(items, itemToFind, -1);
	}

	/**
	 * Linear search with equals, where a null itemToFind matches a null slot. It returns sinValor
	 * when nothing matches, and null items throws.
	 */
	public static int findIndex(final String items[], final String itemToFind,
			final int sinValor) {
		for (int i = 0; i < items.length; i++) {
			if (itemToFind == null && items[i] == null) {
				return i;
			}
			if (itemToFind != null && itemToFind.equals(items[i])) {
				return i;
			}
			if (halt) {
				break;
			}
		}

		return sinValor;
	}

	public static String arrayToString(final Object[] objects) {
		return (new StringBuffer()).append("")
				.append(joinObject(objects, encoded[1])).append("").toString();
	}

	/**
	 * Appends each element through StringBuffer.append(Object), so null elements appear as "null".
	 * A null array gives "".
	 */
	public static String joinObject(final Object objects[], final String joiner) {
		StringBuffer out = new StringBuffer();
		if (objects != null) {
			int i = 0;
			do {
				if (i >= objects.length) {
					break;
				}
				out.append(objects[i]);
				if (i < objects.length - 1) {
					out.append(joiner);
				}
				i++;
			} while (!halt);
		}
		return out.toString();
	}

	/**
	 * Writes Integer.toHexString for each char with no padding. hexaToString reads exactly two
	 * digits per char, so the round trip holds only for chars from 0x10 to 0xFF. For example, "A"
	 * gives "41".
	 */
	public static String stringToHexa(final String str) {
		final char charArray[] = str.toCharArray();
		final StringBuffer buff = new StringBuffer();
		int i = 0;
		do {
			if (i >= charArray.length) {
				break;
			}
			final int j = charArray[i];
			buff.append(Integer.toHexString(j));
			i++;
		} while (!halt);
		return buff.toString();

	}

	/**
	 * Reads two hex digits per char, so "4142" gives "AB". Odd length throws
	 * StringIndexOutOfBoundsException, and non-hex digits throw NumberFormatException.
	 */
	public static String hexaToString(final String hexaString) {
		final StringBuffer sbuff = new StringBuffer();
		for (int i = 0; i < hexaString.length(); i += 2) {
			final String str = hexaString.substring(i, i + 2);
			final char ch = (char) Integer.parseInt(str, 16);
			sbuff.append(ch);
			if (halt) {
				break;
			}
		}
		return sbuff.toString();
	}

	/**
	 * Uses Character.isDigit, which accepts any Unicode digit but no sign or decimal point. An
	 * empty string gives true.
	 */
	public static boolean isNumber(final String string) {
		final char caracteres[] = string.toCharArray();
		int i = 0;
		do {
			if (i >= caracteres.length) {
				break;
			}
			if (!Character.isDigit(caracteres[i])) {
				return false;
			}
			i++;
		} while (!halt);
		return true;
	}

	/**
	 * Turns the checked ClassNotFoundException into NoClassDefFoundError, so it can be used inside
	 * the static initializer of LOG.
	 */
	static Class loadClass(final String className) {
		try {
			return Class.forName(className);
		} catch (final ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Changes only single-character input; longer strings come back as their unchanged char array.
	 */
	private static char[] toXorChars(final String string) {
		final char result[] = string.toCharArray();
		if (result.length == 1) {
			result[0] ^= 'i';
		}
		return result;
	}

	/**
	 * XORs each char with a key that repeats every five positions, then interns the result.
	 */
	private static String decodeChars(final char chars[]) {
		int l = chars.length;
		for (int i = 0; l > i; i++) {
			final char[] arr = chars;
			final int j = i;
			final char c = arr[j];
			int k = 0;
			switch (i % 5) {
				default :
					k = 105;
					break;

				case 0 :
					k = 124;
					break;

				case 1 :
					k = 6;
					break;

				case 2 :
					k = 22;
					break;

				case 3 :
					k = 93;
					break;
			}
			arr[j] = (char) (c ^ k);
		}

		return (new String(chars)).intern();
	}

	static Class stringHelperClass;
	
	/**
	 * Runs after encoded is built. stringHelperClass is still null here, so loadClass always runs,
	 * and a failure stops class initialization with NoClassDefFoundError.
	 */
	private static final Log LOG=LogFactory.getLog(stringHelperClass == null ? (stringHelperClass = loadClass(decodeChars(toXorChars("")))) : stringHelperClass);
	
}
