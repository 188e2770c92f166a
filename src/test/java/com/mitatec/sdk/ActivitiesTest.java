/*
 * Robolectric tests for the update page and the agreement pages, built on the shared test case's
 * activity, server and await helpers. The update tests reach UpdateActivity through the SDK
 * itself, running initAgreed and taking the intent the SDK starts. They check the download against
 * the server's APK bytes, the installer session and both install outcomes, a failed download and
 * its retry, the forced mode, and that an up-to-date version starts nothing.
 */
package com.mitatec.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInstaller;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitatec.sdk.activity.UpdateActivity;
import com.mitatec.sdk.activity.UserAgreement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class ActivitiesTest extends SdkTestCase {

    /**
     * Waits until the SDK has started an activity, then removes that intent from the queue, so
     * later checks on the queue start empty.
     */
    private Intent updateOffer() {
        initAgreed();
        await("update offer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void updateDownloadsTheApkInRangesAndHandsItToTheInstallersConfirmation() throws Exception {
        Intent offer = updateOffer();
        assertEquals(UpdateActivity.class.getName(), offer.getComponent().getClassName());
        ActivityController<UpdateActivity> controller = Robolectric.buildActivity(UpdateActivity.class, offer).setup();
        UpdateActivity update = controller.get();
        // The title and skip state come from the offer's extras, and skip is visible because the
        // served offer is not forced.
        assertEquals("新版本 1.1", ((TextView) update.findViewById(id("st_update_title"))).getText().toString());
        assertEquals(View.VISIBLE, update.findViewById(id("st_update_skip")).getVisibility());
        update.findViewById(id("st_update_btn")).performClick();
        ProgressBar progress = update.findViewById(id("st_update_progress"));
        // Both values at 10000, the served APK's length, mean every part arrived; install runs
        // within that same handler message.
        await("download", () -> progress.getMax() == 10000 && progress.getProgress() == 10000);
        assertEquals("100%", ((TextView) update.findViewById(id("st_update_percent"))).getText().toString());
        // The saved file must equal the served bytes exactly, so each part was written at its own
        // offset.
        assertArrayEquals(server.apk(), Files.readAllBytes(new File(update.getFilesDir(), "update.apk").toPath()));
        PackageInstaller installer = update.getPackageManager().getPackageInstaller();
        // One session shows that install ran once.
        assertEquals(1, installer.getAllSessions().size());

        // Marking the session a success fires the commit's PendingIntent, which then appears as a
        // started UpdateActivity.
        shadowOf(installer).setSessionSucceeds(installer.getAllSessions().get(0).getSessionId());
        Intent status = shadowOf(update).getNextStartedActivity();
        assertEquals(UpdateActivity.class.getName(), status.getComponent().getClassName());
        Intent confirm = new Intent("android.content.pm.action.CONFIRM_INSTALL");
        // Delivers the status intent with a pending-user-action status and a confirm intent, which
        // onNewIntent must start.
        controller.newIntent(new Intent(status).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_PENDING_USER_ACTION).putExtra(Intent.EXTRA_INTENT, confirm));
        assertEquals(confirm.getAction(), shadowOf(update).getNextStartedActivity().getAction());
        // A storage failure is neither pending nor success, so it takes the toast branch.
        controller.newIntent(new Intent(status).putExtra(PackageInstaller.EXTRA_STATUS, PackageInstaller.STATUS_FAILURE_STORAGE));
        assertEquals("安装失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadSaysSoAndCanBeTappedAgain() {
        // Points the download at a file the test expects to fail.
        Intent offer = updateOffer().putExtra("update_url", "https://www.sdk-portal.example/download/gone.apk");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, offer).setup().get();
        update.findViewById(id("st_update_btn")).performClick();
        // The button is disabled right after the tap and re-enabled only when the failure message
        // arrives.
        assertFalse(update.findViewById(id("st_update_btn")).isEnabled());
        await("download failure", () -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(update.findViewById(id("st_update_btn")).isEnabled());
    }

    @Test
    public void aForcedUpdateCannotBeSkipped() {
        Intent offer = updateOffer().putExtra("update_is_force", 1);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, offer).setup().get();
        assertEquals(View.GONE, update.findViewById(id("st_update_skip")).getVisibility());
        // Calls back directly: a forced page must not start finishing.
        update.onBackPressed();
        assertFalse(update.isFinishing());
    }

    @Test
    public void anUpToDateGameOpensNothing() {
        // Raises the installed version code to 2, so the check reports 已是最新版本 and nothing is
        // started.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).versionCode = 2;
        initAgreed();
        await("version check", () -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void agreementPagesShowTheirDocumentAndClose() {
        // Type 0 selects the agreement strings and type 1 the privacy policy.
        UserAgreement terms = Robolectric.buildActivity(UserAgreement.class, new Intent().putExtra("type", 0)).setup().get();
        assertEquals(text("st_user_agreement"), ((TextView) terms.findViewById(id("st_agreement_content"))).getText().toString());
        assertEquals(text("st_user_agreement_title"), terms.getTitle().toString());
        UserAgreement privacy = Robolectric.buildActivity(UserAgreement.class, new Intent().putExtra("type", 1)).setup().get();
        assertEquals(text("st_privacy_policy"), ((TextView) privacy.findViewById(id("st_agreement_content"))).getText().toString());
        privacy.findViewById(id("st_agreement_close")).performClick();
        assertTrue(privacy.isFinishing());
    }

    /**
     * Looks resources up by name in the app package, as ResourceUtils does.
     */
    private int id(String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    private String text(String name) {
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }
}
