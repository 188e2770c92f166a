/*
 * Drives the channel adapter through AdapterFactory the way the QuickSDK host would, and checks
 * what reaches the host. Every test starts with initAndLogin, which runs the application and
 * activity hooks, SDK init and a password login through the shown LoginDialog, then waits for the
 * login notifier. Each test then covers one area: anti-addiction data, role upload and payment,
 * switching to a newly created account from the OpenXH dialog, or logout, exit and destroy. Each
 * host notifier appends a short line to heard, so assertions check which callbacks fired and in
 * what order.
 */
package com.quicksdk.apiadapter.mitatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.SdkTestCase;
import com.mitatec.sdk.dialog.LoginDialog;
import com.mitatec.sdk.dialog.OpenXH;
import com.mitatec.sdk.dialog.PayDialog;
import com.mitatec.sdk.utils.ResourceUtils;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.IAdapterFactory;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class AdapterTest extends SdkTestCase {

    private final IAdapterFactory factory = new AdapterFactory();
    /**
     * Host callbacks in the order they came, such as "login <uid>" or "pay cancel CP42". JUnit
     * builds a new test instance per test, so the list starts empty each time. Assertions mostly
     * read its tail, so earlier lines don't disturb them.
     */
    private final List<String> heard = new ArrayList<>();

    /**
     * Runs before each test and replaces the notifiers on the shared QuickSDK instance, which
     * outlives test instances. Without this, callbacks would land in an earlier test's heard list.
     */
    @Before
    public void setNotifiers() {
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess() { heard.add("init"); }
            public void onFailed(String m, String t) { heard.add("init failed"); }
        }).setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo u) { heard.add("login " + u.getUID()); }
            public void onFailed(String m, String t) { heard.add("login failed"); }
            public void onCancel() { heard.add("login cancel"); }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            public void onSuccess(UserInfo u) { heard.add("switch " + u.getUID()); }
            public void onFailed(String m, String t) { heard.add("switch failed"); }
            public void onCancel() { heard.add("switch cancel"); }
        }).setPayNotifier(new PayNotifier() {
            // Extras are dropped; the line keeps only the SDK and CP order ids that the pay test
            // compares.
            public void onSuccess(String sdkOrder, String cpOrder, String extras) { heard.add("paid " + sdkOrder + " " + cpOrder); }
            public void onFailed(String cpOrder, String m, String t) { heard.add("pay failed " + cpOrder + " " + m); }
            public void onCancel(String cpOrder) { heard.add("pay cancel " + cpOrder); }
        }).setLogoutNotifier(new LogoutNotifier() {
            public void onSuccess() { heard.add("logout"); }
            public void onFailed(String m, String t) { heard.add("logout failed"); }
        }).setExitNotifier(new ExitNotifier() {
            public void onSuccess() { heard.add("exit"); }
            public void onFailed(String m, String t) { heard.add("exit failed"); }
        });
    }

    /** Application init, activity create, SDK init and a password login, as QuickSDK calls them. */
    private String initAndLogin() {
        return initAndLogin("player01", "secret123");
    }

    /**
     * Order matters: application init before onCreate, the stored isAgree flag before SDK init,
     * and init before login. The method returns only after the login notifier has heard the openId
     * the SDK now holds, so callers can use that id at once.
     */
    private String initAndLogin(String userName, String password) {
        factory.adtActivity().onApplicationInit(activity.getApplication());
        factory.adtActivity().onCreate(activity);
        prefs("isAgree").edit().putBoolean("isAgree", true).commit();
        factory.adtSdk().init(activity);
        idle();
        factory.adtUser().login(activity);
        LoginDialog login = showing(LoginDialog.class);
        type(login, "st_userId_et", userName);
        type(login, "st_pwd_et", password);
        click(login, "st_login");
        // The login answer arrives asynchronously, so this polls until heard holds the line for
        // the openId that MitaTecSDK stores. A match also shows that the notifier and the SDK
        // agree on the uid.
        await("login notifier", () -> heard.contains("login " + MitaTecSDK.getStOpenid()));
        return MitaTecSDK.getStOpenid();
    }

    /**
     * Every field is filled. The upload test blanks the balance on one copy to get a role it
     * expects not to reach the server.
     */
    private static GameRoleInfo role() {
        GameRoleInfo role = new GameRoleInfo();
        role.setServerID("3");
        role.setGameRoleID("R9");
        role.setGameRoleName("warrior");
        role.setGameRoleLevel("20");
        role.setGameBalance("300");
        role.setGameRolePower("12345");
        return role;
    }

    /**
     * CP42 is the cp order id that every pay notifier line in these tests carries.
     */
    private static OrderInfo order(int count) {
        OrderInfo order = new OrderInfo();
        order.setCpOrderID("CP42");
        order.setGoodsName("Gem");
        order.setGoodsDesc("60 gems");
        order.setCount(count);
        order.setAmount(6);
        order.setExtrasParams("x");
        return order;
    }

    /**
     * Pays one order with the given channel order id, then has pageSays drive the showing
     * PayDialog with the status. Each call is expected to add exactly one pay line to heard.
     */
    private void payAndPageSays(String channelOrderId, String status) throws Exception {
        factory.adtPay().pay(activity, channelOrderId, "NO1", order(1), role());
        pageSays(showing(PayDialog.class), status);
    }

    @Test
    public void initLoginAndTheAntiAddictionFunction() throws Exception {
        String openId = initAndLogin();
        assertEquals("channel.mitatec", ActivityAdapter.tag);
        assertTrue(heard.contains("init"));
        assertEquals(openId, factory.adtUser().getUserInfo(activity).getUID());

        // Only function 105 is expected to be supported; 106 is the negative case.
        assertTrue(factory.adtExtend().isFunctionSupported(105));
        assertFalse(factory.adtExtend().isFunctionSupported(106));
        JSONObject json = antiAddiction();
        assertEquals(openId, json.getString("uid"));
        assertEquals(18, json.getInt("age"));
        assertTrue(json.getBoolean("realName"));
        assertEquals("18", factory.adtUser().getUserInfo(activity).getAge());
        // Calling 105 without a callback is expected to reach Extend.callPlugin with type 10086,
        // seen through the log Extend writes under QuickSDK.Extend. get(0) needs this to be the
        // first such log in the test.
        factory.adtExtend().callFunction(activity, 105);
        assertTrue(ShadowLog.getLogsForTag("QuickSDK.Extend").get(0).msg.startsWith("callPlugin 10086"));
    }

    /**
     * The callback writes into a one-slot array because a lambda cannot assign a local. answer[0]
     * is read right after the call, so a callback that ran later would leave it null and the
     * caller would fail on getString.
     */
    private JSONObject antiAddiction() {
        final Object[] answer = new Object[1];
        factory.adtExtend().callFunctionWithParamsCallBack(activity, 105, args -> answer[0] = args[0]);
        return (JSONObject) answer[0];
    }

    @Test
    public void anUnverifiedPlayerIsReportedAsNeitherVerifiedNorAdult() throws Exception {
        // player02 is expected to be unverified: JSON age 0, realName false, and realName "0" on
        // the host's user info.
        initAndLogin("player02", "secret456");
        JSONObject json = antiAddiction();
        assertEquals(0, json.getInt("age"));
        assertFalse(json.getBoolean("realName"));
        assertEquals("0", factory.adtUser().getUserInfo(activity).getRealName());
    }

    @Test
    public void theRoleIsUploadedAndPaymentsReachThePayNotifier() throws Exception {
        initAndLogin();
        // An empty balance makes this role unready. Only the full role after it should be
        // uploaded, so the test waits for the server to hold exactly one role.
        GameRoleInfo unready = role();
        unready.setGameBalance("");
        factory.adtUser().setGameRoleInfo(activity, unready, false);
        factory.adtUser().setGameRoleInfo(activity, role(), false);
        await("role upload", () -> server.roles().size() == 1);
        assertEquals("warrior", server.roles().get(0).get("roleName"));

        // Page status "1" is expected to give paid, "0" (with an empty channel order id) a cancel,
        // and another value such as "9" a failure.
        payAndPageSays("CH1", "1");
        payAndPageSays("", "0");
        // The cp order id of the last order stays on PayAdapter after a cancel.
        assertEquals("CP42", PayAdapter.getInstance().getOrderId());
        payAndPageSays("CH3", "9");
        // A null order still gives a pay failure naming CP42, the id kept from the earlier order,
        // with the fixed message asserted below.
        factory.adtPay().pay(activity, "CH4", "NO4", null, role());
        // The last four lines of heard are these four payments, in call order.
        List<String> pays = heard.subList(heard.size() - 4, heard.size());
        assertEquals(List.of("paid CH1 CP42", "pay cancel CP42"), pays.subList(0, 2));
        assertTrue(pays.get(2).startsWith("pay failed CP42 "));
        assertEquals("pay failed CP42 没有订单信息", pays.get(3));
    }

    @Test
    public void aSubAccountSwitchReachesTheSwitchNotifier() {
        initAndLogin();
        // The dialog is built directly with the SDK's switch listener. Its account list loads in
        // the background, so the test waits until the progress bar is gone.
        OpenXH xh = new OpenXH(activity, MitaTecSDK.getSwitchListener());
        xh.show();
        await("list", () -> view(xh, "st_xh_progressBar").getVisibility() == View.GONE);
        // Asks for one new account, then presses the button on the first row of the refreshed
        // list. The switch notifier's uid and the adapter's user info must then both follow
        // MitaTecSDK's new openId.
        type(xh, "st_creat_xhNumber", "1");
        click(xh, "st_xh_create");
        ListView list = view(xh, "st_xh_list_view");
        await("created", () -> list.getAdapter() != null);
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(ResourceUtils.getId(activity, "st_xh_btn")).performClick();
        await("switch notifier", () -> heard.stream().anyMatch(h -> h.startsWith("switch ")));
        assertEquals("switch " + MitaTecSDK.getStOpenid(), heard.get(heard.size() - 1));
        assertEquals(MitaTecSDK.getStOpenid(), factory.adtUser().getUserInfo(activity).getUID());
    }

    @Test
    public void logoutExitAndDestroy() {
        initAndLogin();
        // After logout the adapter has no user info; exit then adds its line right after the
        // logout line.
        factory.adtUser().logout(activity);
        assertNull(factory.adtUser().getUserInfo(activity));
        factory.adtSdk().exit(activity);
        assertEquals(List.of("logout", "exit"), heard.subList(heard.size() - 2, heard.size()));
        // The SDK instance lives until onDestroy, which clears it.
        assertNotNull(MitaTecSDK.getInstance());
        factory.adtActivity().onDestroy(activity);
        assertNull(MitaTecSDK.getInstance());
    }
}
