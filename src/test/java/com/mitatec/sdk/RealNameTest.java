/*
 * Tests real-name verification and the binding of trial accounts. certify logs in as player02,
 * whose login shows the certification dialog, then fills in a name and an identity number and
 * submits. idBornYearsAgo builds a number whose birth date lies the given number of years before
 * today, which sets the age the server reads. guestThenPay starts a guest trial, then a payment
 * that brings up the bind dialog, and fills every field but the phone; each bind test supplies
 * that field itself.
 */
package com.mitatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.mitatec.sdk.utils.DateUtilsTest.localHour;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.Button;

import com.mitatec.sdk.dialog.BindAccountDialog;
import com.mitatec.sdk.dialog.CertificationDialog;
import com.mitatec.sdk.dialog.MsgDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class RealNameTest extends SdkTestCase {

    /**
     * The default zone is read when the test object is built and restored after each test, so a
     * zone change made during a test does not reach later tests.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    static String idBornYearsAgo(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        // Six digits, the eight-digit yyyyMMdd birth date and four more digits make an
        // 18-character number.
        return "110105" + new SimpleDateFormat("yyyyMMdd").format(c.getTime()) + "0021";
    }

    private CertificationDialog certify(String name, String cardId) {
        login("player02", "secret456");
        CertificationDialog dialog = showing(CertificationDialog.class);
        assertNotNull(dialog);
        type(dialog, "st_realName_et", name);
        type(dialog, "st_cardId_et", cardId);
        click(dialog, "st_certification");
        return dialog;
    }

    @Test
    public void anAdultIsVerifiedAndTheDialogCloses() {
        CertificationDialog dialog = certify("李四", idBornYearsAgo(30));
        await("verification", () -> !dialog.isShowing());
        assertTrue(MitaTecSDK.getPi().length() > 0);
        assertTrue(server.accepted().contains("/sysdk/account.asp?action=verify"));
    }

    @Test
    public void aMinorInTheForbiddenHoursIsToldToGoOffline() {
        // Hour 23 falls in the hours when minors may not play, so the notice's button offers
        // leaving the game.
        localHour(23);
        CertificationDialog dialog = certify("李小四", idBornYearsAgo(12));
        await("verification", () -> !dialog.isShowing());
        MsgDialog notice = showing(MsgDialog.class);
        assertEquals("退出游戏", ((Button) view(notice, "st_msg_btn")).getText().toString());
    }

    @Test
    public void aMinorOutsideTheForbiddenHoursGetsThePlayTimeAlarm() {
        localHour(12);
        CertificationDialog dialog = certify("李小四", idBornYearsAgo(12));
        // An edit after submitting does not change whose age counts.
        type(dialog, "st_cardId_et", idBornYearsAgo(30));
        await("verification", () -> !dialog.isShowing());
        await("fcm type", () -> MitaTecSDK.getFcm() == 1);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        long at = shadowOf(alarms).getNextScheduledAlarm().triggerAtTime;
        // Three hours is 3 * 3600 * 1000 = 10,800,000 ms; the alarm must fall within a minute of
        // now plus that.
        assertTrue(Math.abs(at - System.currentTimeMillis() - 3 * 3600 * 1000L) < 60000);
    }

    @Test
    public void aWrongNameOrIdIsRefusedBeforeAnythingIsSent() {
        // A Latin name is refused with the real-name message; after that, a ten-character number
        // is refused with the identity-number message.
        CertificationDialog dialog = certify("Li", idBornYearsAgo(30));
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(dialog, "st_realName_et", "李四");
        type(dialog, "st_cardId_et", "1101051990");
        click(dialog, "st_certification");
        assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
        assertFalse(server.accepted().contains("/sysdk/account.asp?action=verify"));
    }

    private BindAccountDialog guestThenPay() {
        click(openLoginDialog(), "st_guestIv");
        await("trial login", () -> loggedIn.get() != null);
        // Clearing loggedIn means the later wait sees only the login that binding produces.
        loggedIn.set(null);
        // A trial account starting a payment, here with no listener, gets the bind dialog.
        MitaTecSDK.doPay("gem", 6, "T1", 1, "R1", "hero", "x", null);
        BindAccountDialog bind = showing(BindAccountDialog.class);
        assertNotNull(bind);
        type(bind, "st_bind_realName", "王五");
        type(bind, "st_bind_cardId", idBornYearsAgo(25));
        type(bind, "st_bindPwd_ET", "bindpass1");
        return bind;
    }

    @Test
    public void bindingATrialAccountLogsTheBoundAccountIn() {
        BindAccountDialog bind = guestThenPay();
        type(bind, "st_bind_userId_ET", "13700001111");
        click(bind, "st_bindTry");
        await("bind", () -> loggedIn.get() != null);
        assertEquals("13700001111", loggedIn.get().getUserName());
        assertEquals("13700001111", MitaTecSDK.getUserData().getUserName());
        assertEquals("13700001111", MitaTecSDK.getStUsername());
        assertFalse(bind.isShowing());
    }

    @Test
    public void bindingToAPhoneInUseShowsTheServersMessage() {
        BindAccountDialog bind = guestThenPay();
        // This is the number the phone login tests use, already registered on the test server, so
        // the bind is refused.
        type(bind, "st_bind_userId_ET", "13800138000");
        click(bind, "st_bindTry");
        await("the server's answer", () -> "该手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(loggedIn.get());
    }

    @Test
    public void theTrialEndNoticeOffersTheBinding() {
        // Type 2 is the notice whose button opens the bind dialog.
        MsgDialog notice = new MsgDialog(activity, "系统提示", "试玩结束", 2);
        notice.show();
        click(notice, "st_msg_btn");
        assertNotNull(showing(BindAccountDialog.class));
    }
}
