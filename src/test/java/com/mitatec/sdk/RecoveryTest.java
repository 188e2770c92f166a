/*
 * Drives the password-recovery dialogs reached from the login dialog's forget-password link: the
 * phone path, the ID-card path and the customer-service dialog. It checks the toasts, the dialogs
 * left on screen and the password the server holds afterwards. Each test starts from the login
 * dialog the base class opens after initialising the SDK and clicks through the chain with the
 * shared helpers. It uses await wherever a server reply must arrive before the next dialog or
 * toast appears.
 */
package com.mitatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mitatec.sdk.dialog.CommonWebViewDialog;
import com.mitatec.sdk.dialog.CustomerDialog;
import com.mitatec.sdk.dialog.FindByMobileDialog;
import com.mitatec.sdk.dialog.FindPwdByCard;
import com.mitatec.sdk.dialog.ForgetPwdDialog;
import com.mitatec.sdk.dialog.LoginDialog;
import com.mitatec.sdk.dialog.ModifyPwdDialog;
import com.mitatec.sdk.utils.ResourceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class RecoveryTest extends SdkTestCase {

    /**
     * Opening the login dialog also initialises the SDK; the forget-password dialog is looked up
     * only after click has idled the looper, and is null if it did not show.
     */
    private ForgetPwdDialog openForgetPwd() {
        click(openLoginDialog(), "st_forgetPwd");
        return showing(ForgetPwdDialog.class);
    }

    /**
     * The modify-password dialog opens only after a server reply, so it is awaited before both
     * fields are filled; first and second may differ to reach the mismatch check.
     */
    private void modifyTo(String first, String second) {
        await("modify dialog", () -> showing(ModifyPwdDialog.class) != null);
        ModifyPwdDialog modify = showing(ModifyPwdDialog.class);
        type(modify, "st_newPwd_et", first);
        type(modify, "st_rePwd_et", second);
        click(modify, "st_modifyPwd");
    }

    @Test
    public void byPhoneTheNewPasswordReplacesTheOld() {
        click(openForgetPwd(), "st_findByPhone");
        FindByMobileDialog find = showing(FindByMobileDialog.class);
        type(find, "st_find_phoneNumber", "13800138000");
        click(find, "st_find_sendCode");
        modifyTo("renewed99", "renewed99");
        // A login dialog alone is not enough: the modify dialog must also have closed before the
        // stored password is checked.
        await("login dialog", () -> showing(LoginDialog.class) != null && showing(ModifyPwdDialog.class) == null);
        assertEquals("renewed99", server.passwordOf("player01"));

        LoginDialog login = showing(LoginDialog.class);
        type(login, "st_userId_et", "player01");
        // secret123 is the password player01 had before the change, so this attempt must now be
        // refused.
        type(login, "st_pwd_et", "secret123");
        click(login, "st_login");
        await("old password refused", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(login, "st_pwd_et", "renewed99");
        click(login, "st_login");
        await("login", () -> loggedIn.get() != null);
    }

    @Test
    public void byIdCardAndTwoDifferentPasswordsGetTheServersMessage() {
        click(openForgetPwd(), "st_findByCardId");
        FindPwdByCard find = showing(FindPwdByCard.class);
        type(find, "st_findByCardId_userId_ET", "player01");
        type(find, "st_findByCardId_ID", "999999");
        // performClick is used without idling, so the assertion below sees the button disabled
        // while the request is still pending.
        view(find, "st_findByCardId_next").performClick();
        assertFalse(view(find, "st_findByCardId_next").isEnabled());
        await("mismatch", () -> "身份信息不匹配".equals(ShadowToast.getTextOfLatestToast()));
        // Once the mismatch reply is handled the button is enabled again, which lets the second
        // attempt with 110105 go through.
        assertTrue(view(find, "st_findByCardId_next").isEnabled());
        type(find, "st_findByCardId_ID", "110105");
        click(find, "st_findByCardId_next");
        modifyTo("renewed99", "renewed98");
        await("mismatch", () -> "两次输入的密码不一致".equals(ShadowToast.getTextOfLatestToast()));
        // Two different new passwords must leave the password on the server unchanged.
        assertEquals("secret123", server.passwordOf("player01"));
    }

    @Test
    public void customerServiceListsTheContactsAndAsksForALogin() {
        click(openForgetPwd(), "st_findByCustomer");
        CustomerDialog cs = showing(CustomerDialog.class);
        assertNotNull(cs);
        ListView list = view(cs, "st_cs_list");
        await("contacts", () -> list.getAdapter() != null);
        // Position 1 is the second of the two contacts the count check expects; the row is built
        // straight from the adapter.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("客服小帅", ((TextView) row.findViewById(ResourceUtils.getId(activity, "st_cs_name"))).getText().toString());
        assertEquals("wx_kefu02", ((TextView) row.findViewById(ResourceUtils.getId(activity, "st_cs_number"))).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        click(cs, "st_my_issue");
        // Without a login this button only shows a toast and opens no web view dialog.
        assertEquals("请先登录之后查看", ShadowToast.getTextOfLatestToast());
        assertNull(showing(CommonWebViewDialog.class));
    }

    @Test
    public void loggedInCustomerServiceOpensTheIssuePages() {
        login("player01", "secret123");
        // The dialog is built directly after a full login rather than reached through the
        // forget-password chain.
        CustomerDialog cs = new CustomerDialog(activity);
        cs.show();
        click(cs, "st_post_issue");
        assertNotNull(showing(CommonWebViewDialog.class));
    }
}
