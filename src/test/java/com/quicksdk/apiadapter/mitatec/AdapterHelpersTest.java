/*
 * Tests helpers in the adapter package under Robolectric: age from a birth date given as
 * yyyy-MM-dd, as yyyyMMdd or as seconds since the epoch, the landscape check, resource lookup
 * after the activity is created again, and PayAdapter's goods description and order id.
 */
package com.quicksdk.apiadapter.mitatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.quicksdk.entity.OrderInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class AdapterHelpersTest {

    /**
     * Moves years back and days forward from now: (18, 0) is exactly 18 years ago, and (18, 1) is
     * one day short of 18 years, so it gives 17.
     */
    private static String daysFromNow(int years, int days, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    @Test
    public void ageCountsWholeYearsFromTheBirthday() {
        assertEquals(18, AgeUtils.getAgeFromBirthTimeWithSplit(daysFromNow(18, 0, "yyyy-MM-dd")));
        assertEquals(17, AgeUtils.getAgeFromBirthTimeWithSplit(daysFromNow(18, 1, "yyyy-MM-dd")));
        // A date 400 days ahead and today's date both give 0.
        assertEquals(0, AgeUtils.getAgeFromBirthTimeWithSplit(daysFromNow(0, 400, "yyyy-MM-dd")));
        assertEquals(0, AgeUtils.getAgeFromBirthTimeWithSplit(daysFromNow(0, 0, "yyyy-MM-dd")));
        assertEquals(18, AgeUtils.getAgeFromBirthTime(daysFromNow(18, 0, "yyyyMMdd")));
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -18);
        // This overload takes seconds, hence the milliseconds divided by 1000.
        assertEquals(18, AgeUtils.getAgeFromBirthTime(c.getTimeInMillis() / 1000));
    }

    @Test
    public void screenOrientationAndResourceIdsFromTheConfig() {
        assertTrue(ScreenUtil.isLandScape());
        ActivityAdapter.getInstance().onApplicationInit(RuntimeEnvironment.getApplication());
        // The game's activity is destroyed and made again in the same process.
        ActivityAdapter.getInstance().onCreate(Robolectric.buildActivity(Activity.class).get());
        // onDestroy gets null; the onCreate on a new activity that follows must leave resource
        // lookup working.
        ActivityAdapter.getInstance().onDestroy(null);
        ActivityAdapter.getInstance().onCreate(Robolectric.buildActivity(Activity.class).get());
        // A known layout name resolves to a non-zero id, and an unknown one to 0.
        assertNotEquals(0, ActivityAdapter.getResId("st_login_dialog", "layout"));
        assertEquals(0, ActivityAdapter.getResId("no_such_layout", "layout"));
    }

    @Test
    public void goodsDescriptionAndOrderId() {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("CP42");
        order.setGoodsName("Gem");
        order.setCount(3);
        PayAdapter pay = new PayAdapter();
        // With an empty second argument the order id falls back to the CP order id; a non-empty
        // one, CH7, is used as given.
        pay.pay(null, "", "", order, null);
        // Count 3 and name Gem give 3Gem.
        assertEquals("3Gem", pay.getGoodsDes());
        assertEquals("CP42", pay.getOrderId());
        order.setCount(1);
        // getGoodsDes reads the order again: with count 1 and no new pay call it gives just Gem.
        assertEquals("Gem", pay.getGoodsDes());
        pay.pay(null, "CH7", "", order, null);
        assertEquals("CH7", pay.getOrderId());
    }
}
