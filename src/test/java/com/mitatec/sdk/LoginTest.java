package com.mitatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mitatec.sdk.bean.OpenUserBean;
import com.mitatec.sdk.dialog.LoginDialog;
import com.mitatec.sdk.listener.LoginListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

public class LoginTest extends SdkTestCase {

    private final AtomicReference<OpenUserBean> loggedIn = new AtomicReference<>();
    private final LoginListener listener = new LoginListener() {
        @Override
        public void onSuccess(OpenUserBean bean) {
            loggedIn.set(bean);
        }
    };

    private LoginDialog openLoginDialog() {
        initAgreed();
        MitaTecSDK.doLogin(listener);
        LoginDialog dialog = showing(LoginDialog.class);
        assertNotNull(dialog);
        return dialog;
    }

    @Test
    public void passwordLoginGivesTheAccountAndSavesItsTokens() {
        LoginDialog dialog = openLoginDialog();
        type(dialog, "st_userId_et", "player01");
        type(dialog, "st_pwd_et", "secret123");
        click(dialog, "st_login");
        await("login", () -> loggedIn.get() != null);
        assertEquals("player01", loggedIn.get().getUserName());
        assertTrue(MitaTecSDK.getLogged());
        assertEquals(MitaTecSDK.getAccessToken(), prefs("stAccessToken").getString("stAccessToken", ""));
        assertEquals(MitaTecSDK.getRefreshToken(), prefs("stRefreshToken").getString("stRefreshToken", ""));
        assertTrue(MitaTecSDK.getAccessToken().length() > 0);
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginDialog dialog = openLoginDialog();
        type(dialog, "st_userId_et", "player01");
        type(dialog, "st_pwd_et", "wrong123");
        click(dialog, "st_login");
        await("the server's answer", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, loggedIn.get());
    }
}
