/*
 * Checks that StringHelper.contentToString puts the separator only between items and gives "" for
 * a null list, while contentToParagraph adds it after every item, including the last.
 */
package com.example.csmall.Util;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StringHelperTest {

    @Test
    public void specValuesJoinWithSeparatorOnlyBetweenItems() {
        assertEquals("红、白", StringHelper.contentToString(Arrays.asList("红", "白"), "、"));
        assertEquals("", StringHelper.contentToString(null, "、"));
        assertEquals("a\n\nb\n\n", StringHelper.contentToParagraph(Arrays.asList("a", "b"), "\n\n"));
    }
}
