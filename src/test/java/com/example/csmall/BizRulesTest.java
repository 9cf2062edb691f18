/*
 * Checks two small rules under Robolectric with a plain Application: ContinuousClickHelper fires
 * its listener only after five taps close together on the shadow clock, and
 * AddressListModel.AddressInfo keeps every field, index included, through a Parcel round trip.
 */
package com.example.csmall;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Parcel;

import com.example.csmall.hide.ContinuousClickHelper;
import com.example.csmall.model.address.AddressListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BizRulesTest {

    @Test
    public void continuousClickFiresOnceOnlyAfterRepeatedQuickTaps() {
        // A one-element array lets the anonymous listener count its calls, since a captured local
        // must be effectively final.
        final int[] fired = {0};
        ContinuousClickHelper helper = new ContinuousClickHelper(
                new ContinuousClickHelper.ContinuousClickListener() {
                    @Override
                    public void onContinuousClick() {
                        fired[0]++;
                    }
                });
        // Slow taps never add up.
        for (int i = 0; i < 10; i++) {
            helper.click();
            // 2.5 s between taps is wider than the helper's window, so each tap starts the count
            // again.
            ShadowSystemClock.advanceBy(Duration.ofMillis(2500));
        }
        assertEquals(0, fired[0]);
        // Quick taps: four are not enough, the fifth fires once, the sixth starts a new count.
        for (int i = 0; i < 4; i++) {
            helper.click();
            // 100 ms gaps keep the taps inside the window.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        }
        assertEquals(0, fired[0]);
        helper.click();
        assertEquals(1, fired[0]);
        helper.click();
        assertEquals(1, fired[0]);
    }

    @Test
    public void addressInfoParcelKeepsIndex() {
        AddressListModel.AddressInfo info = new AddressListModel.AddressInfo();
        info.consignee = "张三";
        info.mobile = "13800000000";
        info.area = "广东,深圳";
        info.address = "南山区一号";
        info.isDefault = "1";
        info.index = 3;

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Reading must start again from position 0, where writing began; without the rewind the
        // creator would read past the data.
        parcel.setDataPosition(0);
        AddressListModel.AddressInfo copy = AddressListModel.AddressInfo.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // index travels with the other fields, so the copy gets 3 back rather than a default.
        assertEquals(3, copy.index);
        assertEquals("张三", copy.consignee);
        assertEquals("13800000000", copy.mobile);
        assertEquals("广东,深圳", copy.area);
        assertEquals("南山区一号", copy.address);
        assertEquals("1", copy.isDefault);
    }
}
