/*
 * Exercises the dialog that lists and creates the accounts under a logged-in player: creating
 * three, switching to one and back, rejecting bad counts and a trial account, and showing a single
 * notice for a minor after several switches. open registers a switch listener that stores the
 * account switched to in switched. It then shows the dialog and waits for the progress bar to
 * hide, which marks the list load as done. Tests click create or a row's switch button and poll
 * the list adapter or switched with await, since each step waits on the server.
 */
package com.mitatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.mitatec.sdk.utils.DateUtilsTest.localHour;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ListView;

import com.mitatec.sdk.bean.OpenUserBean;
import com.mitatec.sdk.dialog.CertificationDialog;
import com.mitatec.sdk.dialog.MsgDialog;
import com.mitatec.sdk.dialog.OpenXH;
import com.mitatec.sdk.listener.SwitchAccountListener;
import com.mitatec.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.TimeZone;

import java.util.concurrent.atomic.AtomicReference;

public class SubAccountTest extends SdkTestCase {

    /**
     * Filled by the switch listener that open registers; tests clear it before each switch they
     * wait for.
     */
    private final AtomicReference<OpenUserBean> switched = new AtomicReference<>();

    /**
     * Logs in first; the overload without arguments is for tests that log in their own way.
     */
    private OpenXH open(String user, String pwd) {
        login(user, pwd);
        return open();
    }

    private OpenXH open() {
        // The listener is set on the SDK and then read back for the dialog, so the dialog reports
        // through that same object.
        MitaTecSDK.SetSwitchAccountListener(new SwitchAccountListener() {
            @Override
            public void onSwitchSuccess(OpenUserBean bean) {
                switched.set(bean);
            }
        });
        OpenXH xh = new OpenXH(activity, MitaTecSDK.getSwitchListener());
        xh.show();
        // The progress bar going to GONE is the sign that the first list request has finished.
        await("sub-account list", () -> view(xh, "st_xh_progressBar").getVisibility() == View.GONE);
        return xh;
    }

    @Test
    public void createSwitchToASubAccountAndBack() {
        OpenXH xh = open("player01", "secret123");
        // Before any account is created the create panel is the visible one.
        assertEquals(View.VISIBLE, view(xh, "st_create_xh_sv").getVisibility());
        type(xh, "st_creat_xhNumber", "3");
        click(xh, "st_xh_create");
        ListView list = view(xh, "st_xh_list_view");
        await("created", () -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, view(xh, "st_xhList_sv").getVisibility());
        assertEquals(3, list.getAdapter().getCount());
        // Still logged in as player01, so the button for returning to the main account is
        // disabled.
        assertFalse(view(xh, "st_zh_btn").isEnabled());

        // Row 1 is built through the adapter; the created name must start with the main account's
        // name and an underscore.
        View row = list.getAdapter().getView(1, null, list);
        String sub = ((TextView) row.findViewById(ResourceUtils.getId(activity, "st_xh_userId"))).getText().toString();
        assertTrue(sub.startsWith("player01_"));
        row.findViewById(ResourceUtils.getId(activity, "st_xh_btn")).performClick();
        await("switch", () -> switched.get() != null);
        assertEquals(sub, switched.get().getUserName());
        // The switch must update the SDK's current user name and store the new access token under
        // the stAccessToken file and key.
        assertEquals(sub, MitaTecSDK.getStUsername());
        assertEquals(MitaTecSDK.getAccessToken(), prefs("stAccessToken").getString("stAccessToken", ""));
        assertFalse(xh.isShowing());

        switched.set(null);
        // A fresh dialog is needed because the first one closed after the switch.
        OpenXH again = new OpenXH(activity, MitaTecSDK.getSwitchListener());
        again.show();
        // The button's text changing shows the list reply with a created account current has been
        // applied.
        await("main account button", () -> "切换".equals(((TextView) view(again, "st_zh_btn")).getText().toString()));
        click(again, "st_zh_btn");
        await("switch back", () -> switched.get() != null);
        assertEquals("player01", switched.get().getUserName());
    }

    @Test
    public void aMinorsRepeatedSwitchesShowOneNoticeWhenTheTimeIsUp() {
        // localHour changes the JVM-wide default zone, so the old one is saved and restored in
        // finally even when an assertion fails.
        TimeZone zone = TimeZone.getDefault();
        try {
            // Noon lies outside the hours DateUtils.isForbidTime reports, as DateUtilsTest checks.
            localHour(12);
            login("player02", "secret456");
            CertificationDialog certification = showing(CertificationDialog.class);
            type(certification, "st_realName_et", "李小四");
            // The ID number comes from RealNameTest.idBornYearsAgo with 12, making the verified
            // player a minor.
            type(certification, "st_cardId_et", RealNameTest.idBornYearsAgo(12));
            click(certification, "st_certification");
            await("verification", () -> !certification.isShowing());

            OpenXH xh = open();
            type(xh, "st_creat_xhNumber", "1");
            click(xh, "st_xh_create");
            ListView list = view(xh, "st_xh_list_view");
            await("created", () -> list.getAdapter() != null);
            list.getAdapter().getView(0, null, list).findViewById(ResourceUtils.getId(activity, "st_xh_btn")).performClick();
            await("switch", () -> switched.get() != null);
            switched.set(null);
            // Calling open again shows a second dialog and registers a new listener.
            OpenXH again = open();
            click(again, "st_zh_btn");
            await("switch back", () -> switched.get() != null);

            // After switching away and back, the timeout broadcast must add exactly one dialog,
            // and a MsgDialog must be showing.
            int shown = ShadowDialog.getShownDialogs().size();
            // idle delivers the broadcast on the main looper before the dialogs are counted again.
            activity.sendBroadcast(new Intent("MitaTecChildPlayTimeOut"));
            idle();
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            assertTrue(showing(MsgDialog.class) != null);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void zeroElevenOrATrialAccountCreateNothing() {
        OpenXH xh = open("player01", "secret123");
        // 0 and 11 both fall outside the accepted range and give the same toast.
        type(xh, "st_creat_xhNumber", "0");
        click(xh, "st_xh_create");
        assertEquals("输入10以内数字", ShadowToast.getTextOfLatestToast());
        type(xh, "st_creat_xhNumber", "11");
        click(xh, "st_xh_create");
        assertEquals("输入10以内数字", ShadowToast.getTextOfLatestToast());
        // Giving the current user this name sends the create button down the trial-account branch
        // shown by the toast.
        MitaTecSDK.getUserData().setUserName("g1234567@st");
        type(xh, "st_creat_xhNumber", "2");
        click(xh, "st_xh_create");
        assertEquals("试玩账号创建不了小号，需要激活", ShadowToast.getTextOfLatestToast());
        assertTrue(view(xh, "st_xh_create").isEnabled());
        // accepted() holds the paths the server received; the create path must be absent after all
        // three attempts.
        assertFalse(server.accepted().contains("/sysdk/xh/pl_xh.asp"));
    }
}
