package com.selsavia.arch.datatypes;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * Interface Range
 * A time range of a price tag: the week days (bit n set for day n) and,
 * within them, the hour ranges in which it applies.
 * <p>
 * Week days are numbered from 0 (Sunday) to 6 (Saturday), as
 * Calendar.DAY_OF_WEEK - 1; WEEKDAY[n] names day n.
 */
public interface IRange {

    public static final String[] WEEKDAY = { "SUNDAY", // 0
                                             "MONDAY", // 1
                                             "TUESDAY", // 2
                                             "WEDNESDAY", // 3
                                             "THURSDAY", // 4
                                             "FRIDAY", // 5
                                             "SATURDAY" // 6
    };

    public ArrayList getHourRange();

    public BitSet getWeekDay();

    public void setHourRange(ArrayList hourRange);

    public void setWeekDay(BitSet weekDay);
}
