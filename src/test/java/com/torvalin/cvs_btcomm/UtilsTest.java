/*
 * Unit tests for the hex and degrees-minutes-seconds formatting helpers, run under Robolectric
 * with a bare Application so no app start-up code runs.
 */
package com.torvalin.cvs_btcomm;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UtilsTest {

    @Test
    public void bytesToHex() {
        byte[] bytes = {0x0A, (byte) 0xFF, 0x00};
        assertEquals("0AFF00", UtilsKt.toHex(bytes));
        assertEquals("0A:FF:00", UtilsKt.toHex(bytes, ":"));
        assertEquals("null", UtilsKt.toHex(null));
    }

    @Test
    public void locationAsDegreesMinutesSeconds() {
        // 48.2082° gives 48°, then 0.2082 × 60 = 12.492 gives 12', then 0.492 × 60 = 29.52";
        // positive latitude and longitude take N and E.
        assertEquals("48°12'29.52\" N, 16°22'25.68\" E", UtilsKt.locationAsDms(48.2082, 16.3738));
        // 35.892 seconds are cut, not rounded.
        assertEquals("33°51'35.8\" S", UtilsKt.latitudeAsDMS(-33.85997, 1));
        // Whole seconds have no decimals to cut.
        assertEquals("16°30'0\" W", UtilsKt.longitudeAsDMS(-16.5, 2));
    }

    @Test
    public void locationAsDegreesMinutesSecondsWithADecimalComma() {
        // The default locale is JVM-wide state, so it is restored in finally even when the
        // assertion fails, and later tests keep their own locale.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            assertEquals("33°51'35,8\" S", UtilsKt.latitudeAsDMS(-33.85997, 1));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
