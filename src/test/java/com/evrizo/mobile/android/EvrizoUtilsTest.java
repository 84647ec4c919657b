package com.evrizo.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Presence expiry dates and diversion numbers as the presence screens and config read them. */
@RunWith(RobolectricTestRunner.class)
public class EvrizoUtilsTest {

    @Test
    public void readsIsoDatesWithAndWithoutOffset() {
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Berlin"));
        Date utc = EvrizoUtils.parseIsoDate("2024-05-02T08:30:00Z");
        assertEquals(1714638600000L, utc.getTime());
        assertEquals(utc, EvrizoUtils.parseIsoDate("2024-05-02T10:30:00+02:00"));
        assertEquals("no offset is local time", utc, EvrizoUtils.parseIsoDate("2024-05-02T10:30:00"));
        assertEquals("no offset is UTC for config dates", utc, EvrizoUtils.parseUtcDate("2024-05-02T08:30:00"));
        assertEquals(utc, EvrizoUtils.parseIsoDate(EvrizoUtils.formatIso(utc)));
        assertNull(EvrizoUtils.parseIsoDate("never"));
        assertNull(EvrizoUtils.parseIsoDate(""));
    }

    @Test
    public void readsAnOffsetWrittenWithoutAColon() {
        Date utc = EvrizoUtils.parseIsoDate("2024-05-02T17:30:00Z");
        assertEquals(utc, EvrizoUtils.parseUtcDate("2024-05-02T10:30:00-0700"));
        assertEquals(utc, EvrizoUtils.parseIsoDate("2024-05-02T10:30:00-0700"));
    }

    @Test
    public void diversionNumbersMayCarryFormatting() {
        assertEquals("+493012345", EvrizoUtils.stripPhoneFormatting("+49 (30) 123-45"));
        assertTrue(EvrizoUtils.isPhoneNumber("+49 (30) 123-45"));
        assertFalse(EvrizoUtils.isPhoneNumber("office"));
        assertFalse(EvrizoUtils.isPhoneNumber(""));
    }
}
