/*
 * Checks that Utility.convertDate and convertTimestamp turn several input layouts into one fixed
 * form and return null for text they cannot read as a real date.
 */
package com.ixlelia.perfume.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class UtilityTest {

    @Test
    public void datesAreNormalisedFromEachSeparatorAndYearForm() {
        // A two-digit year lands in the 2000s, so 01 becomes 2001.
        assertEquals("2001-10-21", Utility.convertDate("01-10-21"));
        assertEquals("2015-05-31", Utility.convertDate("2015/05/31"));
        assertEquals("2024-03-01", Utility.convertDate("24.03.01"));
        // Six digits read as yyMMdd, eight as yyyyMMdd.
        assertEquals("2024-03-01", Utility.convertDate("240301"));
        assertEquals("2024-03-01", Utility.convertDate("20240301"));
        // February 30 is refused with null rather than rolled into March.
        assertNull(Utility.convertDate("2024-02-30"));
        assertNull(Utility.convertDate("March"));
    }

    @Test
    public void timestampsAreNormalisedWithMilliseconds() {
        assertEquals("2012-01-21 11:11:11.000", Utility.convertTimestamp("12-01-21 11:11:11"));
        assertEquals("2024-03-01 12:00:00.000", Utility.convertTimestamp("2024/03/01 12:00:00"));
        // Twelve digits read as yyMMddHHmmss.
        assertEquals("2024-03-01 12:30:45.000", Utility.convertTimestamp("240301123045"));
        // A short fraction is padded to milliseconds, so .25 becomes .250.
        assertEquals("2024-03-01 12:00:00.250", Utility.convertTimestamp("2024-03-01 12:00:00.25"));
        // A long fraction is cut, not rounded, so .345678 becomes .345; dashes are accepted
        // between time fields.
        assertEquals("2024-01-02 10:11:12.345", Utility.convertTimestamp("2024-01-02 10-11-12.345678"));
        assertNull(Utility.convertTimestamp("noon"));
        // A date with no time part is not read as a timestamp.
        assertNull(Utility.convertTimestamp("2025-03-04"));
    }
}
