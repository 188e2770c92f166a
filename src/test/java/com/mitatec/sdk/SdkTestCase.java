/*
 * Runs the SDK on a real Activity under Robolectric, starting one local SDK server per class,
 * building a fresh Activity before each test with the float-view service bindable, and destroying
 * the SDK after. Tests drive dialogs through helpers that find views by resource name, type text,
 * click and then idle the main looper so the posted work runs. Server replies come from other
 * threads, so anything that depends on them goes through await, which idles and polls until a
 * condition holds or ten seconds pass. openLoginDialog builds on initAgreed, and login builds on
 * openLoginDialog.
 */
package com.mitatec.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.mitatec.sdk.bean.OpenUserBean;
import com.mitatec.sdk.dialog.LoginDialog;
import com.mitatec.sdk.listener.LoginListener;
import com.mitatec.sdk.service.FloatViewService;
import com.mitatec.sdk.utils.ResourceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import sdkserver.SdkServer;

/** Runs the SDK on an Activity under Robolectric against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestCase {
    /**
     * The app id and key are handed to the SDK's initialize call in initAgreed.
     */
    protected static final int APP_ID = 1001;
    protected static final String APP_KEY = "a148faa8d76b100a";
    /**
     * Shared by every test in a class: started once, then reset before each test.
     */
    protected static SdkServer server;
    protected Activity activity;
    /**
     * Set by loginListener when the login callback fires; tests poll it with await and clear it
     * before waiting for a second login.
     */
    protected final AtomicReference<OpenUserBean> loggedIn = new AtomicReference<>();
    protected final LoginListener loginListener = new LoginListener() {
        @Override
        public void onSuccess(OpenUserBean bean) {
            loggedIn.set(bean);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = SdkServer.start();
    }

    @Before
    public void setUpActivity() throws Exception {
        server.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric starts no real services, so a created FloatViewService is registered as the
        // binder returned when the application binds to that component.
        FloatViewService service = Robolectric.buildService(FloatViewService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FloatViewService.class), service.onBind(null));
    }

    @After
    public void destroySdk() {
        // Runs after each test, whether or not the test initialised the SDK.
        MitaTecSDK.destroy();
    }

    protected SharedPreferences prefs(String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Initialises the SDK as in a later run: the agreement was given before. */
    protected void initAgreed() {
        // commit writes synchronously, so the flag is stored before initialize runs.
        prefs("isAgree").edit().putBoolean("isAgree", true).commit();
        MitaTecSDK.initialize(activity, APP_ID, APP_KEY, null);
        // Runs whatever the initialisation posted to the main looper before the caller goes on.
        idle();
    }

    /** Opens the login dialog as a game does after init. */
    protected LoginDialog openLoginDialog() {
        initAgreed();
        MitaTecSDK.doLogin(loginListener);
        return showing(LoginDialog.class);
    }

    /** Logs in through the login dialog and waits for the game's listener. */
    protected OpenUserBean login(String userName, String password) {
        LoginDialog dialog = openLoginDialog();
        type(dialog, "st_userId_et", userName);
        type(dialog, "st_pwd_et", password);
        click(dialog, "st_login");
        await("login of " + userName, () -> loggedIn.get() != null);
        return loggedIn.get();
    }

    protected static void idle() {
        // Runs the tasks queued on the main looper that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the replies of the server arrive. */
    protected static void await(String what, BooleanSupplier condition) {
        // The deadline is ten seconds by wall clock; each round idles, checks, then sleeps 20 ms
        // so replies from other threads can arrive. A condition that is already true returns after
        // a single idle.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // fail throws an AssertionError that names what was awaited.
        fail("timed out waiting for " + what);
    }

    /** The newest dialog of that type still on screen, or null. */
    protected static <T extends Dialog> T showing(Class<T> type) {
        // Robolectric keeps every dialog ever shown, dismissed ones included, so the scan runs
        // from newest to oldest and skips those no longer showing.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) return type.cast(shown.get(i));
        }
        return null;
    }

    protected <T extends View> T view(Dialog dialog, String id) {
        // The id is resolved from its name at each call instead of from generated constants.
        return dialog.findViewById(ResourceUtils.getId(activity, id));
    }

    protected void type(Dialog dialog, String id, String text) {
        ((EditText) view(dialog, id)).setText(text);
    }

    /** The pay page's script reports a result through its JS interface, as only a test may. */
    protected void pageSays(Dialog payDialog, String status) throws Exception {
        // Fetches the object registered on the pay web view under the page's JavaScript name and
        // calls its setPayStatus(String) by reflection, so no compile-time reference to its type
        // is needed.
        Object js = shadowOf((WebView) view(payDialog, "st_payWebView")).getJavascriptInterface("mitatec");
        js.getClass().getMethod("setPayStatus", String.class).invoke(js, status);
        idle();
    }

    protected void click(Dialog dialog, String id) {
        // Idling after the click runs the work it posted; anything waiting on a server reply still
        // needs await.
        view(dialog, id).performClick();
        idle();
    }
}
