/*
 * Checks both DateTimeUtils helpers on one well-formed and one malformed input each. It pins down
 * that a parse failure yields an empty string rather than an exception.
 */
package com.valbelor.qlikOrderDriver;

import static org.junit.Assert.assertEquals;

import com.valbelor.qlikOrderDriver.Utils.DateTimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 17: the date helpers. */
@RunWith(RobolectricTestRunner.class)
public class DateTimeUtilsTest {

    private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Test
    public void parseDateTimeReformatsOrGivesEmpty() {
        assertEquals("17 Dec 2026, 09:30", DateTimeUtils.parseDateTime("2026-12-17 09:30:00", FORMAT, "dd MMM yyyy, HH:mm"));
        // The day/month/year input does not match FORMAT, so the helper returns "" instead of
        // throwing.
        assertEquals("", DateTimeUtils.parseDateTime("17/12/2026", FORMAT, "dd MMM yyyy"));
    }

    @Test
    public void relativeTimeSpanOrEmpty() {
        // A moment well in the past comes out as an absolute date, not a phrase such as "3 days
        // ago".
        assertEquals("Jan 1, 2020", DateTimeUtils.getRelativeTimeSpan("2020-01-01 10:00:00", FORMAT));
        assertEquals("", DateTimeUtils.getRelativeTimeSpan("not a date", FORMAT));
    }
}
