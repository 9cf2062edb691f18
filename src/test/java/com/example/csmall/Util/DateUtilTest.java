/*
 * Checks that DateUtil.getTimes turns epoch seconds or date text into a yyyy-MM-dd string and
 * passes any other text through unchanged, with the default time zone pinned to Asia/Shanghai for
 * every test.
 */
package com.example.csmall.Util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DateUtilTest {
    private TimeZone mDefault;

    @Before
    public void setUp() {
        // The JVM-wide default is saved here and put back in tearDown, so other tests in the same
        // run do not inherit the pinned zone.
        mDefault = TimeZone.getDefault();
        // The epoch value used below is midnight at UTC+8, so its expected date holds only in this
        // zone; in UTC it would fall on the previous evening.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefault);
    }

    @Test
    public void epochSecondsShowAsLocalDate() {
        // 2018-08-04 00:00:00 +08:00
        assertEquals("2018-08-04", DateUtil.getTimes("1533312000"));
    }

    @Test
    public void dateTextShowsAsDate() {
        assertEquals("2018-08-04", DateUtil.getTimes("2018-08-04"));
        // A time part after the date is dropped, leaving only the date.
        assertEquals("2018-09-20", DateUtil.getTimes("2018-09-20 09:30:49"));
    }

    @Test
    public void emptyOrUnknownTextIsShownAsGiven() {
        // Empty text and text that is neither a number nor a date come back unchanged.
        assertEquals("", DateUtil.getTimes(""));
        assertEquals("长期有效", DateUtil.getTimes("长期有效"));
    }
}
