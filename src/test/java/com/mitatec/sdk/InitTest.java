/*
 * Checks SDK start-up in two cases, recording each listener call in initResults so an exact list
 * check also proves success came once. On a first run with nothing stored, the guide dialog comes
 * first, then the permission dialog, and success is reported only after permissions are accepted.
 * On a later run, with isAgree already stored, success is reported at once and background requests
 * follow.
 */
package com.mitatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.mitatec.sdk.activity.UpdateActivity;
import com.mitatec.sdk.activity.UserAgreement;
import com.mitatec.sdk.dialog.GuideDialog;
import com.mitatec.sdk.dialog.PermissionDialog;
import com.mitatec.sdk.listener.InitListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class InitTest extends SdkTestCase {

    private final List<String> initResults = new ArrayList<>();
    private final InitListener initListener = new InitListener() {
        @Override
        public void onSuccess(String message) {
            initResults.add("success");
        }
    };

    @Test
    public void firstRunAsksForTheAgreementThenThePermissions() throws Exception {
        MitaTecSDK.initialize(activity, APP_ID, APP_KEY, initListener);
        idle();
        GuideDialog guide = showing(GuideDialog.class);
        assertNotNull(guide);
        click(guide, "st_registerAgreement_tv");
        Intent agreement = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserAgreement.class.getName(), agreement.getComponent().getClassName());
        // Both guide links open the same agreement activity, told apart by the type extra: 0 for
        // the first link, 1 for the privacy link. The -1 default would only show if the extra were
        // absent.
        assertEquals(0, agreement.getIntExtra("type", -1));
        click(guide, "st_privateAgreement_tv");
        assertEquals(1, shadowOf(activity).getNextStartedActivity().getIntExtra("type", -1));

        click(guide, "st_agree");
        assertTrue(prefs("isAgree").getBoolean("isAgree", false));
        PermissionDialog permission = showing(PermissionDialog.class);
        assertNotNull(permission);
        assertTrue(initResults.isEmpty());
        click(permission, "st_permission_ok");
        assertEquals(List.of("success"), initResults);
        // Only permissions the app declares can be granted to it.
        List<String> declared = List.of(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        for (String requested : shadowOf(activity).getLastRequestedPermission().requestedPermissions) {
            assertTrue(requested, declared.contains(requested));
        }
    }

    @Test
    public void laterRunsFetchTheFcmTypeCheckTheVersionAndSendTheStats() {
        // Starting from 0 means the later wait for 1 can only pass once a fetched value replaces
        // it.
        MitaTecSDK.setFcm(0);
        prefs("isAgree").edit().putBoolean("isAgree", true).commit();
        MitaTecSDK.initialize(activity, APP_ID, APP_KEY, initListener);
        // No wait before this check: with the agreement stored, success is reported during
        // initialize itself.
        assertEquals(List.of("success"), initResults);
        assertNull(showing(GuideDialog.class));
        await("fcm type", () -> MitaTecSDK.getFcm() == 1);
        await("stats", () -> server.accepted().contains("/sysdk/count.asp"));
        await("update offer", () -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(UpdateActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
