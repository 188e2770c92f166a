/*
 * Tests payment through the pay dialog's web page, the role report, the exit dialog and the H5
 * game view. pay logs in if needed and opens a new pay dialog for a fixed order. The page's
 * result, given through pageSays, reaches payListener, which records each outcome as its kind and
 * code so a test can compare the whole sequence. The remaining tests check what the SDK sends and
 * how its web views load links.
 */
package com.mitatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.webkit.WebView;

import com.mitatec.sdk.bean.RoleInfo;
import com.mitatec.sdk.dialog.ExitAppDialog;
import com.mitatec.sdk.dialog.H5GameWebViewDialog;
import com.mitatec.sdk.dialog.LoginDialog;
import com.mitatec.sdk.dialog.PayDialog;
import com.mitatec.sdk.listener.PayListener;
import com.mitatec.sdk.listener.UploadRoleListener;
import com.mitatec.sdk.utils.CommonUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PayAndRoleTest extends SdkTestCase {

    private final List<String> payResults = new ArrayList<>();
    private final PayListener payListener = new PayListener() {
        public void onPaySuccess(String msg, int code) { payResults.add("success " + code); }
        public void onPayFailure(String msg, int code) { payResults.add("failure " + code); }
        public void onPayCancel(String msg, int code) { payResults.add("cancel " + code); }
    };

    private PayDialog pay() {
        if (!MitaTecSDK.getLogged()) login("player01", "secret123");
        // The role name and ext hold &, # and =, so the query read back shows whether they survive
        // URL encoding unchanged.
        MitaTecSDK.doPay("gem", 6, "T100", 3, "R7", "hero & co", "a=1#2", payListener);
        PayDialog dialog = showing(PayDialog.class);
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void thePayPageCarriesTheSignedOrderAndItsResultReachesTheListener() throws Exception {
        PayDialog dialog = pay();
        Uri url = Uri.parse(shadowOf((WebView) view(dialog, "st_payWebView")).getLastLoadedUrl());
        Map<String, String> signed = new HashMap<>();
        // These eight parameters are the signed set. The TreeMap sorts them by key so the expected
        // string has a fixed order.
        for (String k : new String[]{"item", "price", "tradeId", "appId", "sId", "roleId", "roleName", "ext"}) {
            signed.put(k, url.getQueryParameter(k));
        }
        assertEquals("{appId=1001, ext=a=1#2, item=gem, price=6, roleId=R7, roleName=hero & co, sId=3, tradeId=T100}",
                new TreeMap<>(signed).toString());
        // The sign must equal one computed here from the same eight values and the app key;
        // accessToken is checked on its own.
        assertEquals(CommonUtils.getParamsSign(signed, APP_KEY), url.getQueryParameter("sign"));
        assertEquals(MitaTecSDK.getAccessToken(), url.getQueryParameter("accessToken"));
        assertTrue(payResults.isEmpty());
        pageSays(dialog, "1");
        assertEquals(List.of("success 200"), payResults);
        assertFalse(dialog.isShowing());
        // The page's links load once, in the pay view; one with no host does not stop it.
        WebView web = view(dialog, "st_payWebView");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "about:blank"));
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void cancelAndFailureFromThePageAndTheCloseText() throws Exception {
        pageSays(pay(), "0");
        pageSays(pay(), "9");
        click(pay(), "st_payTxt");
        // Page value 0 gives cancel 101, value 9 gives failure 102, and the close text also gives
        // cancel 101. Each call to pay opens a fresh dialog for the same order.
        assertEquals(List.of("cancel 101", "failure 102", "cancel 101"), payResults);
    }

    @Test
    public void theRoleGoesToTheReportHostWhenLoggedIn() {
        final List<Integer> uploaded = new ArrayList<>();
        UploadRoleListener listener = new UploadRoleListener() {
            public void onUploadRoleSuccess(String msg, int code) { uploaded.add(code); }
        };
        initAgreed();
        MitaTecSDK.uploadPlayerInfo(new RoleInfo("hero", "R7", 12, "s1", 500, "9000"), listener);
        // Before login the report is refused on the device with a toast.
        assertEquals("用户尚未登录", ShadowToast.getTextOfLatestToast());
        login("player01", "secret123");
        // A role with an empty name and id goes first. Only one upload succeeds, and the server
        // stores a single role: the named one at level 12.
        MitaTecSDK.uploadPlayerInfo(new RoleInfo("", "", 1, "s1", 0, "0"), listener);
        MitaTecSDK.uploadPlayerInfo(new RoleInfo("hero", "R7", 12, "s1", 500, "9000"), listener);
        await("role upload", () -> uploaded.size() == 1);
        assertEquals(1, server.roles().size());
        assertEquals("hero", server.roles().get(0).get("roleName"));
        assertEquals("12", server.roles().get(0).get("roleLevel"));
    }

    @Test
    public void exitDialogContinueClosesIt() {
        initAgreed();
        MitaTecSDK.doExit(activity);
        ExitAppDialog exit = showing(ExitAppDialog.class);
        click(exit, "st_continue_bt");
        assertFalse(exit.isShowing());
    }

    @Test
    public void anH5GameOpensItsPageAfterLogin() {
        prefs("isAgree").edit().putBoolean("isAgree", true).commit();
        // With the true flag, a successful login opens the game view.
        MitaTecSDK.initialize(activity, APP_ID, APP_KEY, true, null);
        MitaTecSDK.doLogin(loginListener);
        LoginDialog login = showing(LoginDialog.class);
        type(login, "st_userId_et", "player01");
        type(login, "st_pwd_et", "secret123");
        click(login, "st_login");
        await("h5 game", () -> showing(H5GameWebViewDialog.class) != null);
        Uri url = Uri.parse(shadowOf((WebView) view(showing(H5GameWebViewDialog.class), "st_gameVIew")).getLastLoadedUrl());
        assertEquals("/sysdk/EnterGame.asp", url.getPath());
        // gid carries the app id, and both tokens go on the entry URL.
        assertEquals("1001", url.getQueryParameter("gid"));
        assertEquals(MitaTecSDK.getAccessToken(), url.getQueryParameter("accessToken"));
        assertEquals(MitaTecSDK.getRefreshToken(), url.getQueryParameter("refreshToken"));
        WebView game = view(showing(H5GameWebViewDialog.class), "st_gameVIew");
        String next = "https://www.mobile-gamehub.example/sysdk/next.asp";
        // A link inside the game is taken over and loaded in the same view.
        assertTrue(shadowOf(game).getWebViewClient().shouldOverrideUrlLoading(game, next));
        assertEquals(next, shadowOf(game).getLastLoadedUrl());
    }
}
