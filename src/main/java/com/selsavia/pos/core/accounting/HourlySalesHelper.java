/*
 * Converts hhmm integer times into quarter-hour labels, formats small numbers with prefixes from a
 * string table, and counts whole days between a timestamp and the midnight that starts a business
 * day. getOffset splits its input into hours (i / 100) and minutes (i % 100), rounds the minutes
 * down to a multiple of OFFSET, and optionally steps forward one quarter first. The public
 * getOffset and getNextOffset overloads differ only in that step and in taking an int or a numeric
 * string. calculateDayOffset shares one static Calendar and synchronizes on it.
 */
package com.selsavia.pos.core.accounting;

import com.selsavia.arch.util.types.DateWrapper;

import java.util.Calendar;

public class HourlySalesHelper {

  /**
   * Filled once by the static initializer below; asString and getOffset read entries 0, 1 and 2 as
   * prefixes or fixed results.
   */
  private static String[] strings = new String[3];

  static {
    strings[0] = decode(toChars(""));
    strings[1] = decode(toChars(""));
    strings[2] = decode(toChars(""));
  }

    private static final Calendar STATIC_CALENDAR = Calendar.getInstance();

    /**
     * Width in minutes of one bucket, so an hour holds four buckets starting at minutes 0, 15, 30
     * and 45.
     */
    private static final int OFFSET = 15;

    public static String getOffset(int i) {
        return getOffset(i, false);
    }

    /**
     * Numbers from 100 up are appended alone, while 10–99 take the strings[0] prefix and anything
     * below 10 (negatives included) takes strings[2].
     */
    public static String asString(int i) {
        if (i >= 1000) {
            return new StringBuffer().append("").append(i).toString();
        } else if (i >= 100) {
            return new StringBuffer().append("").append(i).toString();
        } else if (i >= 10) {
            return new StringBuffer().append(strings[0]).append(i).toString();
        } else {
            return new StringBuffer().append(strings[2]).append(i).toString();
        }
    }

    // Rounds an hhmm time down to its quarter hour; with next, it first moves on by one quarter.
    private static String getOffset(int i, boolean next) {
        // Example: with stopLoop zero, getOffset(1437) gives j = 14 and k = 37; the loop stops at
        // l = 45, the first multiple of 15 not below 37, sets k = 30, and the result is "1430".
        int timeOffset = OFFSET;
        int flag = ProductMix.stopLoop;
        int j = i / 100;
        int k = i % 100;

        // Example: getNextOffset(1450) finds 50 + 15 >= 60, so the hour becomes 15 and minutes 0,
        // giving "1500"; from hour 23 the hour wraps to 0 instead.
        if (next) {
           if ((k + timeOffset) >= 60) {
                if (j < 23) {
                    j++;
                    if (flag != 0) {
                        j = 0;
                    }
                } else {
                    j = 0;
                }
                k = 0;
                if (flag != 0) {
                    k += timeOffset;
                }
            } else {
                k += timeOffset;
            }
        }

        // Minutes already on a bucket boundary (0, 15, 30, 45) skip the rounding loop and pass
        // through unchanged.
        if ((k != 0) && ((k % timeOffset) != 0)) {
            for (int l = timeOffset; l <= 60; l += timeOffset) {
                if (l >= k) {
                    k = l - timeOffset;
                    if (flag == 0) {
                        break;
                    }
                }
                if (flag != 0) {
                    break;
                }
            }
        }

        // Midnight maps to a fixed table entry, and any other hour-zero time is the strings[0]
        // prefix plus the bare minutes, because j * 100 + k would lose the hour digits.
        if ((j == 0) && (k == 0)) {
            return strings[1];
        }
        if (j == 0) {
            return new StringBuffer().append(strings[0]).append(k).toString();
        }
        if (j < 10) {
            return new StringBuffer().append("").append((j*100)+k).toString();
        } else {
            return new StringBuffer().append("").append((j*100)+k).toString();
        }
    }

    public static String getOffset(String s) {
        return getOffset(Integer.parseInt(s), false);
    }

    public static String getNextOffset(int i) {
        return getOffset(i, true);
    }

    public static String getNextOffset(String s) {
        return getOffset(Integer.parseInt(s), true);
    }

    /**
     * Truncates currentBusinessDate to midnight in the default time zone and returns whole days
     * from calendarDate up to that midnight; the result is positive when calendarDate is earlier,
     * and integer division drops partial days toward zero.
     */
    public static int calculateDayOffset(long calendarDate, long currentBusinessDate) {
        // The Calendar is one mutable static instance, so concurrent callers must not interleave
        // its set and get calls.
        synchronized (STATIC_CALENDAR) {
            STATIC_CALENDAR.setTimeInMillis(currentBusinessDate);
            STATIC_CALENDAR.set(Calendar.MILLISECOND, 0);
            STATIC_CALENDAR.set(Calendar.SECOND, 0);
            STATIC_CALENDAR.set(Calendar.MINUTE, 0);
            STATIC_CALENDAR.set(Calendar.HOUR, 0);
            STATIC_CALENDAR.set(Calendar.HOUR_OF_DAY, 0);

            long millisCurrentDate = STATIC_CALENDAR.getTimeInMillis();
            // 24 * 60 * 60 * 1000 = 86,400,000 ms per day; a calendarDate exactly two days before
            // that midnight yields 2.
            return (int) ((millisCurrentDate - calendarDate) / (24 * 60 * 60 * 1000));
        }
    }

    public static long dateInMillis(String date) {
        return DateWrapper.dateInMillis(date);
    }

/**
 * A single-character input gets one extra XOR with 97 on its only character before decode runs.
 */
private static char[] toChars(String s){char[] carr = s.toCharArray(); if (s.length() == 1) { carr[0] ^= 97; } return carr;}
/**
 * XORs each character with a key that cycles through five characters by position, then interns the
 * result so equal table entries share one instance.
 */
private static String decode(char[] carr) {    for (int i=0, j=carr.length; i < j; i++) {        carr[i] ^= i % 5 == 0 ? 'W' : i % 5 == 1 ? 'B' : i % 5 == 2 ? '(' : i % 5 == 3 ? 'Z' : 'a';    }    return new String(carr).intern();}
}
