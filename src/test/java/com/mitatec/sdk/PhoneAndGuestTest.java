/*
 * Exercises phone login, phone registration and the guest trial. openMobileLogin opens the phone
 * dialog from the login dialog, asks for a code and waits until the test server holds one for that
 * number; server.smsCodeFor then returns it, and tests type it or a different code. countdownEnds
 * advances the main looper 60 seconds and checks that the send button is released. trialEnd waits
 * for the trial login and checks that the end time saved in preferences matches the next scheduled
 * alarm.
 */
package com.mitatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.mitatec.sdk.dialog.CertificationDialog;
import com.mitatec.sdk.dialog.LoginDialog;
import com.mitatec.sdk.dialog.MobileLoginDialog;
import com.mitatec.sdk.dialog.MsgDialog;
import com.mitatec.sdk.dialog.RegisterDialog;
import com.mitatec.sdk.listener.LogoutListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

public class PhoneAndGuestTest extends SdkTestCase {

    private MobileLoginDialog openMobileLogin(String phone) {
        click(openLoginDialog(), "st_mobileIv");
        MobileLoginDialog dialog = showing(MobileLoginDialog.class);
        type(dialog, "st_login_phone_et", phone);
        click(dialog, "st_phone_login_SendCode");
        await("sms code", () -> server.smsCodeFor(phone) != null);
        return dialog;
    }

    @Test
    public void phoneLoginWithTheSentCode() {
        MobileLoginDialog dialog = openMobileLogin("13800138000");
        Button send = view(dialog, "st_phone_login_SendCode");
        assertFalse(send.isEnabled());
        // Right after sending, the button is disabled and its label counts down from 59.
        assertEquals("已发送(59)", send.getText().toString());
        // No login button is clicked here: entering the code alone leads to the login awaited
        // below.
        type(dialog, "st_phoneLogin_code_et", server.smsCodeFor("13800138000"));
        await("phone login", () -> loggedIn.get() != null);
        assertEquals("player01", loggedIn.get().getUserName());
        assertTrue(MitaTecSDK.getLogged());
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() {
        MobileLoginDialog dialog = openMobileLogin("13800138000");
        // Picks a code sure to differ: 222222 if the server sent 111111, otherwise 111111.
        String wrong = server.smsCodeFor("13800138000").equals("111111") ? "222222" : "111111";
        type(dialog, "st_phoneLogin_code_et", wrong);
        await("the server's answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, loggedIn.get());

        // Neither the other app's icon nor a failed login stops the countdown on the open dialog.
        click(dialog, "st_mitaTecSybIv");
        assertEquals("您尚未安装三唐手游宝", ShadowToast.getTextOfLatestToast());
        click(dialog, "st_phoneLogin");
        await("the second answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        countdownEnds(view(dialog, "st_phone_login_SendCode"));
    }

    private static void countdownEnds(Button send) {
        assertFalse(send.isEnabled());
        // Sixty seconds of main-looper time covers the whole countdown from 59, after which the
        // button is enabled with its resend label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(send.isEnabled());
        assertEquals("重新发送", send.getText().toString());
    }

    @Test
    public void aRefusedRegistrationLetsANewCodeBeSentOnceTheCountdownEnds() {
        click(openLoginDialog(), "st_register");
        RegisterDialog dialog = showing(RegisterDialog.class);
        type(dialog, "st_phoneNumber", "13912345678");
        click(dialog, "st_sendCode");
        await("sms code", () -> server.smsCodeFor("13912345678") != null);
        type(dialog, "st_smsCode", server.smsCodeFor("13912345678").equals("111111") ? "222222" : "111111");
        type(dialog, "st_registerPwd", "newpass1");
        click(dialog, "st_phoneRegister");
        await("the server's answer", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        countdownEnds(view(dialog, "st_sendCode"));
    }

    @Test
    public void registerLogsTheNewAccountIn() {
        click(openLoginDialog(), "st_register");
        RegisterDialog dialog = showing(RegisterDialog.class);
        click(dialog, "st_regCheckBox");
        // The agreement box starts checked. One click clears it and disables registering, and a
        // second click enables it again.
        assertFalse(((CheckBox) view(dialog, "st_regCheckBox")).isChecked());
        assertFalse(view(dialog, "st_phoneRegister").isEnabled());
        click(dialog, "st_regCheckBox");
        assertTrue(view(dialog, "st_phoneRegister").isEnabled());

        type(dialog, "st_phoneNumber", "13912345678");
        click(dialog, "st_sendCode");
        await("sms code", () -> server.smsCodeFor("13912345678") != null);
        type(dialog, "st_smsCode", server.smsCodeFor("13912345678"));
        // The password holds &, = and +, so the server's copy shows whether form encoding kept
        // them.
        type(dialog, "st_registerPwd", "new&pw=1+");
        click(dialog, "st_phoneRegister");
        await("register", () -> loggedIn.get() != null);
        assertEquals("13912345678", loggedIn.get().getUserName());
        assertEquals("new&pw=1+", server.passwordOf("13912345678"));
    }

    /** The trial's end as the device records it, checked against the alarm that ends it. */
    private long trialEnd() {
        await("trial login", () -> loggedIn.get() != null);
        assertTrue(loggedIn.get().getUserName().endsWith("@st"));
        assertNull(showing(CertificationDialog.class));
        // 0 is the default when no trial end was saved, and it could not match the alarm's time.
        long end = prefs("stTryTimeRecord").getLong("stTryTimeRecord", 0);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(end, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
        return end;
    }

    @Test
    public void aGuestTrialStartsItsHourAndASecondTrialIsRefused() {
        click(openLoginDialog(), "st_guestIv");
        assertEquals("防沉迷提示", ((TextView) view(showing(MsgDialog.class), "st_msg_title_tv")).getText().toString());
        // An hour is 3600 * 1000 = 3,600,000 ms; the saved end must lie within 60,000 ms (one
        // minute) of now plus that hour.
        assertTrue(Math.abs(trialEnd() - System.currentTimeMillis() - 3600 * 1000L) < 60000);

        MitaTecSDK.doLogout(new LogoutListener());
        LoginDialog login = showing(LoginDialog.class);
        click(login, "st_guestIv");
        MsgDialog notice = showing(MsgDialog.class);
        // After logout, a second guest attempt is refused with a notice that the trial has ended,
        // and the login dialog stays open.
        assertTrue(((TextView) view(notice, "st_msg_content_tv")).getText().toString().contains("试玩时间已经结束"));
        assertTrue(login.isShowing());
        idle();
        // idle runs pending work so any second trial request would be recorded; exactly one try
        // request may reach the server.
        assertEquals(1, Collections.frequency(server.accepted(), "/sysdk/account.asp?action=try"));
    }

    @Test
    public void aGuestTrialFromThePhoneLoginStartsItsHour() {
        click(openLoginDialog(), "st_mobileIv");
        click(showing(MobileLoginDialog.class), "st_guestIv");
        assertTrue(trialEnd() > System.currentTimeMillis());
    }
}
