/*
 * Checks StringUtils' number formatting and DateUtils' date string while the test changes the
 * JVM's default locale and time zone. The defaults are put back after each test, so no other test
 * sees the changed ones.
 */
package com.torvalin.mobilechat.utils;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NumberAndDateFormatTest {

    /**
     * JUnit makes a new instance for each test, so these hold the defaults from before that test.
     */
    private final Locale locale = Locale.getDefault();
    private final TimeZone timeZone = TimeZone.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(locale);
        TimeZone.setDefault(timeZone);
    }

    /** Without the delimiter only the thousands separators go, in either locale. */
    @Test
    public void numberWithoutDelimiterKeepsItsDecimalMark() {
        Locale.setDefault(Locale.US);
        // true keeps the locale's grouping: 1234.5 gets two decimals, 1234.50, and the US comma at
        // the thousands.
        assertEquals("1,234.50", StringUtils.getFormatedNumber(new BigDecimal("1234.5"), true));
        assertEquals("1234.50", StringUtils.getFormatedNumber(new BigDecimal("1234.5"), false));
        assertEquals("1234.50", StringUtils.getFormatedNumber(Double.valueOf(1234.5), 2, false));

        Locale.setDefault(Locale.GERMANY);
        // The German grouping dot is dropped, and the decimal comma stays.
        assertEquals("1234,50", StringUtils.getFormatedNumber(new BigDecimal("1234.5"), false));
    }

    /** The date string carries the zone's signed offset, also west of Greenwich and at UTC. */
    @Test
    public void netDateCarriesTheSignedZoneOffset() {
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        // new Date(1000) is in January 1970, when New York keeps standard time, hence -05:00; the
        // 1000 milliseconds stay the same in every zone.
        assertEquals("///Date(1000-05:00)///", DateUtils.getNetStringFromDate(new Date(1000)));

        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        assertEquals("///Date(1000+00:00)///", DateUtils.getNetStringFromDate(new Date(1000)));

        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Ljubljana"));
        assertEquals("///Date(1000+01:00)///", DateUtils.getNetStringFromDate(new Date(1000)));
    }
}
