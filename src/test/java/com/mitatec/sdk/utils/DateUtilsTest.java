/*
 * Tests the forbidden-hour check and age from an ID number. localHour moves the JVM default time
 * zone so the current local hour is a chosen one, and restoreZone puts the zone back after each
 * test.
 */
package com.mitatec.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class DateUtilsTest {

    /**
     * Captured when the test instance is built, before any test moves the zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the default time zone so that the local hour now is the given one. */
    public static void localHour(int hour) {
        // Shifts the zone instead of the clock: with UTC hour 20 and target 3, (3 - 20) % 24 is
        // -17, plus 24 gives 7, and % 24 keeps 7, so the zone becomes GMT+07:00. An offset above
        // 12, such as 14, becomes -10 to stay within twelve hours either way.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        int offset = ((hour - utcHour) % 24 + 24) % 24;
        if (offset > 12) {
            offset -= 24;
        }
        // %+03d writes a sign and two digits, such as +07 or -10.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    @Test
    public void minorsMayNotPlayFromTenAtNightToEightInTheMorning() {
        // 22, 3 and 7 fall inside the window; 8 and 21 lie just outside its edges.
        localHour(22);
        assertTrue(DateUtils.isForbidTime());
        localHour(3);
        assertTrue(DateUtils.isForbidTime());
        localHour(7);
        assertTrue(DateUtils.isForbidTime());
        localHour(8);
        assertFalse(DateUtils.isForbidTime());
        localHour(21);
        assertFalse(DateUtils.isForbidTime());
    }

    @Test
    public void cardAgeCountsWholeYearsFromTheBirthDate() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -18);
        // A birth date exactly 18 years before today counts as 18, and one a day later as 17; the
        // date sits at characters 6 to 13 of the number.
        String today18 = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
        assertEquals(18, DateUtils.getCardAge("110105" + today18 + "002X"));
        c.add(Calendar.DAY_OF_MONTH, 1);
        String tomorrow18 = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
        assertEquals(17, DateUtils.getCardAge("110105" + tomorrow18 + "002X"));
    }
}
