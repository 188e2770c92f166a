/*
 * Covers what the floating view offers after login: being attached and detached as it is shown and
 * hidden, its two-item menu, and the user center's account fields and coin balances. It also
 * covers the user center's links to recharge, customer service, certification, password change,
 * the avatar's dialog and exit. openUserCenter clicks the float view, picks the first menu item
 * and returns the user center. Each test then chains from that dialog and asserts on the dialogs
 * it opens, waiting with await where text fills in after a reply.
 */
package com.mitatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.mitatec.sdk.dialog.CertificationDialog;
import com.mitatec.sdk.dialog.CommonWebViewDialog;
import com.mitatec.sdk.dialog.CustomerDialog;
import com.mitatec.sdk.dialog.LoginDialog;
import com.mitatec.sdk.dialog.ModifyPwdDialog;
import com.mitatec.sdk.dialog.OpenXH;
import com.mitatec.sdk.dialog.UserCenterDialog;
import com.mitatec.sdk.dialog.UserFacilities;
import com.mitatec.sdk.dialog.VerifyIdDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserCenterTest extends SdkTestCase {

    private String text(UserCenterDialog uc, String id) {
        return ((TextView) view(uc, id)).getText().toString();
    }

    /**
     * The float view's click shows an AlertDialog menu and item 0 opens the user center; idling
     * after each click lets the dialogs show before they are looked up.
     */
    private UserCenterDialog openUserCenter() {
        MitaTecSDK.getFloatView().performClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idle();
        return showing(UserCenterDialog.class);
    }

    @Test
    public void theFloatViewFollowsTheLoginAndOffersUserCenterAndSubAccounts() {
        login("player01", "secret123");
        // A non-null parent means the view is attached; hiding detaches it and showing attaches it
        // again.
        assertNotNull(MitaTecSDK.getFloatView().getParent());
        MitaTecSDK.hideFloatingView();
        assertNull(MitaTecSDK.getFloatView().getParent());
        MitaTecSDK.showFloatingView();
        assertNotNull(MitaTecSDK.getFloatView().getParent());

        MitaTecSDK.getFloatView().performClick();
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // Two items: index 0 opens the user center, as openUserCenter relies on, and index 1 opens
        // the account-list dialog.
        assertEquals(2, menu.getListView().getAdapter().getCount());
        shadowOf(menu).clickOnItem(1);
        idle();
        assertNotNull(showing(OpenXH.class));
    }

    @Test
    public void userCenterShowsTheAccountAndItsCoins() {
        login("player01", "secret123");
        UserCenterDialog uc = openUserCenter();
        assertEquals("玩家一号", text(uc, "st_uc_nickname_TV"));
        assertEquals("player01", text(uc, "st_uc_uid_TV"));
        assertEquals("已绑定", text(uc, "st_uc_mobile_TV"));
        assertEquals("已认证", text(uc, "st_uc_certification_TV"));
        // The coin text fills in only after a reply, so it is awaited; the bound-coin field is
        // read right after, with no wait of its own.
        await("coins", () -> text(uc, "st_uc_tangCoin_TV").equals("通用:120"));
        assertEquals("绑定:30", text(uc, "st_uc_bind_tangCoin_TV"));
        click(uc, "st_uc_recharge_ll");
        assertNotNull(showing(CommonWebViewDialog.class));
        // Dismissed so the next check can only pass if the detail link opens a web view dialog of
        // its own.
        showing(CommonWebViewDialog.class).dismiss();
        click(uc, "st_uc_recharge_detail_ll");
        assertNotNull(showing(CommonWebViewDialog.class));
        click(uc, "st_uc_contact_cs_ll");
        assertNotNull(showing(CustomerDialog.class));
    }

    @Test
    public void withoutAnIdCertificationOpensAndAfterItTheUserCenterSaysVerified() {
        login("player02", "secret456");
        // player02 is not certified, so login already shows one certification dialog; the user
        // center must open another.
        CertificationDialog first = showing(CertificationDialog.class);
        UserCenterDialog uc = openUserCenter();
        assertEquals("未认证", text(uc, "st_uc_certification_TV"));
        click(uc, "st_uc_bind_cardId_ll");
        CertificationDialog fromUserCenter = showing(CertificationDialog.class);
        // assertNotSame proves the link opened a new dialog rather than the lookup returning the
        // one from login.
        assertNotSame(first, fromUserCenter);
        type(fromUserCenter, "st_realName_et", "李四");
        type(fromUserCenter, "st_cardId_et", "110105199003070021");
        click(fromUserCenter, "st_certification");
        await("verification", () -> !fromUserCenter.isShowing());
        // The user center is dismissed and opened again, and the new one must show the verified
        // status.
        uc.dismiss();
        assertEquals("已认证", text(openUserCenter(), "st_uc_certification_TV"));
    }

    @Test
    public void modifyPasswordFromTheUserCenter() {
        login("player01", "secret123");
        click(openUserCenter(), "st_uc_modify_pwd_ll");
        VerifyIdDialog verify = showing(VerifyIdDialog.class);
        // A wrong code gives a toast and opens no modify dialog; 011234 then moves on to it.
        type(verify, "st_verify_num", "000000");
        click(verify, "st_verifyId");
        assertEquals("身份证后六位不正确", ShadowToast.getTextOfLatestToast());
        assertNull(showing(ModifyPwdDialog.class));
        type(verify, "st_verify_num", "011234");
        click(verify, "st_verifyId");
        ModifyPwdDialog modify = showing(ModifyPwdDialog.class);
        type(modify, "st_newPwd_et", "changed77");
        type(modify, "st_rePwd_et", "changed77");
        click(modify, "st_modifyPwd");
        // A successful change ends at the login dialog; loggedIn is cleared so the next await only
        // sees the login with the new password.
        await("login dialog", () -> showing(LoginDialog.class) != null);
        loggedIn.set(null);
        LoginDialog login = showing(LoginDialog.class);
        type(login, "st_userId_et", "player01");
        type(login, "st_pwd_et", "changed77");
        click(login, "st_login");
        await("login with the new password", () -> loggedIn.get() != null);
    }

    @Test
    public void exitLogsOutAndTheAvatarOpensTheGifts() {
        login("player01", "secret123");
        UserCenterDialog uc = openUserCenter();
        click(uc, "st_uc_avatar_IV");
        // Clicking the avatar closes the user center and shows a UserFacilities dialog.
        assertFalse(uc.isShowing());
        assertNotNull(showing(UserFacilities.class));
        click(openUserCenter(), "st_uc_exit_btn");
        // Exit clears the SDK's logged state and brings the login dialog back.
        assertFalse(MitaTecSDK.getLogged());
        assertNotNull(showing(LoginDialog.class));
    }
}
