/*
 * Drives a channel adapter the way a QuickSDK host would, inside Robolectric, and prints after
 * each call which dialog is on screen. It starts SdkServer and builds an activity. It also
 * registers a FloatViewService binder so that binding to that component connects. It then installs
 * init and login notifiers that print each callback. Finally it calls the adapter's application
 * init, activity create, SDK init and login in that order, with step after each. Nothing is
 * asserted; the result is the printed trace.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.os.Looper;

import com.mitatec.sdk.service.FloatViewService;
import com.quicksdk.QuickSDK;
import com.quicksdk.apiadapter.mitatec.AdapterFactory;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import sdkserver.SdkServer;

/**
 * The host's part of a game run under QuickSDK: loads the channel adapter through AdapterFactory
 * and drives it as QuickSDK would, printing after each step which dialog is on screen. It stops at
 * the first dialog that waits for a person's tap. Run: mvn -q test -Dtest=QuickSdkRun
 */
@RunWith(RobolectricTestRunner.class)
public class QuickSdkRun {

    @Test
    public void run() throws Exception {
        SdkServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FloatViewService service = Robolectric.buildService(FloatViewService.class).create().get();
        // This registration makes a bindService call for the FloatViewService component connect
        // with the binder of the service built just above.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FloatViewService.class), service.onBind(null));
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            public void onSuccess() { System.out.println("InitNotifier.onSuccess"); }
            public void onFailed(String message, String trace) { System.out.println("InitNotifier.onFailed " + message); }
        }).setLoginNotifier(new LoginNotifier() {
            public void onSuccess(UserInfo user) { System.out.println("LoginNotifier.onSuccess " + user.getUserName()); }
            public void onFailed(String message, String trace) { System.out.println("LoginNotifier.onFailed " + message); }
            public void onCancel() { System.out.println("LoginNotifier.onCancel"); }
        });
        AdapterFactory factory = new AdapterFactory();
        factory.adtActivity().onApplicationInit(activity.getApplication());
        step("ActivityAdapter.onApplicationInit");
        factory.adtActivity().onCreate(activity);
        step("ActivityAdapter.onCreate");
        factory.adtSdk().init(activity);
        step("SdkAdapter.init");
        factory.adtUser().login(activity);
        step("UserAdapter.login");
    }

    private static void step(String name) {
        // Runs the tasks already queued on the main looper, so dialogs the adapter posted during
        // the call are shown before the check below.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog may have been dismissed since, hence the isShowing test; null means no
        // dialog has been created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println(name + " -> on screen: " + (dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : "no dialog"));
    }
}
