/*
 * Checks that DateWrapper.getDatesInBetween, given a later first date, lists both end dates and
 * every day between them, from the first date back to the second.
 */
package com.selsavia.arch.util.types;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class DateWrapperTest {

    @Test
    public void datesInBetweenRunBackwardWhenTheSecondDateIsEarlier() {
        Date d1 = DateWrapper.createDate(12, 2, 2025);   // 12 March 2025
        Date d2 = DateWrapper.createDate(10, 2, 2025);
        List dates = DateWrapper.getDatesInBetween(d1, d2, false);
        assertEquals(Arrays.asList(d1, DateWrapper.createDate(11, 2, 2025), d2), dates);
    }
}
