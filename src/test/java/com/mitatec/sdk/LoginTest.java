/*
 * Covers account login through the SDK facade: password login through the dialog, checks made
 * before any request, login from stored tokens, rejected tokens and logout. loggedIn holds the
 * account the login listener receives, and server.accepted lists the request paths the test server
 * has taken. Tokens live in shared preferences named after their keys, so a test can seed them
 * before login or read them after it.
 */
package com.mitatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitatec.sdk.dialog.LoginDialog;
import com.mitatec.sdk.listener.LogoutListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestCase {

    @Test
    public void passwordLoginGivesTheAccountSavesItsTokensAndReportsTheBehaviour() {
        assertEquals("player01", login("player01", "secret123").getUserName());
        assertTrue(MitaTecSDK.getLogged());
        assertEquals("player01", MitaTecSDK.getUserData().getUserName());
        assertTrue(MitaTecSDK.getAccessToken().length() > 0);
        assertEquals(MitaTecSDK.getAccessToken(), prefs("stAccessToken").getString("stAccessToken", ""));
        assertEquals(MitaTecSDK.getRefreshToken(), prefs("stRefreshToken").getString("stRefreshToken", ""));
        assertNull(showing(LoginDialog.class));
        await("behaviour report", () -> server.accepted().contains("/api/userbehavior.asp"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginDialog dialog = openLoginDialog();
        type(dialog, "st_userId_et", "player01");
        type(dialog, "st_pwd_et", "wrong123");
        click(dialog, "st_login");
        await("the server's answer", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(loggedIn.get());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void tooShortNameOrPasswordIsRefusedBeforeAnythingIsSent() {
        LoginDialog dialog = openLoginDialog();
        // Four characters is below the six the name needs. The second attempt fixes the name but
        // gives a three-character password, so each rule's message is seen on its own.
        type(dialog, "st_userId_et", "pl01");
        type(dialog, "st_pwd_et", "secret123");
        click(dialog, "st_login");
        assertEquals("请输入6-16位用户名", ShadowToast.getTextOfLatestToast());
        type(dialog, "st_userId_et", "player01");
        type(dialog, "st_pwd_et", "sec");
        click(dialog, "st_login");
        assertEquals("请输入6-15位密码", ShadowToast.getTextOfLatestToast());
        // Neither refused attempt sent a login request to the server.
        assertFalse(server.accepted().contains("/sysdk/account.asp?action=login"));
    }

    @Test
    public void savedTokensLogInWithoutADialog() {
        login("player01", "secret123");
        // destroy drops the in-memory session while the tokens saved by the first login stay in
        // preferences. Clearing loggedIn lets the wait below see only the new login.
        MitaTecSDK.destroy();
        loggedIn.set(null);
        initAgreed();
        MitaTecSDK.doLogin(loginListener);
        assertNull(showing(LoginDialog.class));
        await("token login", () -> loggedIn.get() != null);
        assertEquals("player01", loggedIn.get().getUserName());
        assertTrue(server.accepted().contains("/sysdk/account.asp?action=info"));
    }

    @Test
    public void tokensTheServerNoLongerKnowsOpenTheLoginDialog() {
        prefs("stAccessToken").edit().putString("stAccessToken", "gone").commit();
        prefs("stRefreshToken").edit().putString("stRefreshToken", "gone").commit();
        initAgreed();
        MitaTecSDK.doLogin(loginListener);
        await("login dialog", () -> showing(LoginDialog.class) != null);
        assertNull(loggedIn.get());
    }

    @Test
    public void logoutClearsTheTokensHidesTheFloatViewAndOpensLoginAgain() {
        String openId = login("player01", "secret123").getOpenId();
        assertNotNull(MitaTecSDK.getFloatView().getParent());
        // A two-slot array lets the anonymous listener hand back the id and the name, since
        // captured locals must be effectively final.
        final String[] heard = new String[2];
        MitaTecSDK.doLogout(new LogoutListener() {
            @Override
            public void onLogout(String id, long time, String userName) {
                heard[0] = id;
                heard[1] = userName;
            }
        });
        idle();
        assertEquals(openId, heard[0]);
        assertEquals("player01", heard[1]);
        // A null default tells an emptied token apart from a missing one: logout leaves empty
        // strings stored.
        assertEquals("", prefs("stAccessToken").getString("stAccessToken", null));
        assertEquals("", prefs("stRefreshToken").getString("stRefreshToken", null));
        assertFalse(MitaTecSDK.getLogged());
        assertNull(MitaTecSDK.getFloatView().getParent());
        assertNotNull(showing(LoginDialog.class));
    }
}
