/*
 * Drives the user facilities dialog against the test server: gift, coupon, news and zone tabs, and
 * the games list reached from the exit dialog. open logs in, shows the dialog on one tab and waits
 * for its list's adapter. tab switches tabs the same way. Tests then read rows or click items.
 * Each list item is a Map whose row_title entry is the shown text. text waits for a TextView to
 * show an expected string before a test goes on.
 */
package com.mitatec.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.mitatec.sdk.dialog.ArticleDialog;
import com.mitatec.sdk.dialog.CommonWebViewDialog;
import com.mitatec.sdk.dialog.ExitAppDialog;
import com.mitatec.sdk.dialog.GetCouponDialog;
import com.mitatec.sdk.dialog.GetGiftDialog;
import com.mitatec.sdk.dialog.UserFacilities;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.Map;

public class FacilitiesTest extends SdkTestCase {

    private UserFacilities facilities;
    private ListView list;

    /**
     * The dialog and its list are kept in fields so tab and row can reach them. The wait passes
     * once the adapter is set, which is when the tab's data has loaded.
     */
    private void open(String tab) {
        login("player01", "secret123");
        facilities = new UserFacilities(activity, tab);
        facilities.show();
        list = view(facilities, "st_uf_list");
        await(tab + " list", () -> list.getAdapter() != null);
    }

    private void tab(String name) {
        // Clearing the adapter first makes the wait below see the new tab's data; without it, the
        // old tab's adapter would end the wait at once.
        list.setAdapter(null);
        click(facilities, "st_uf_" + name);
        await(name + " list", () -> list.getAdapter() != null);
    }

    private String row(int position) {
        return ((Map<?, ?>) list.getAdapter().getItem(position)).get("row_title").toString();
    }

    /**
     * Polls until the view shows the expected text, then returns that same string so a caller can
     * reuse it.
     */
    private String text(android.app.Dialog dialog, String id, String expected) {
        await(id, () -> expected.equals(((TextView) view(dialog, id)).getText().toString()));
        return expected;
    }

    @Test
    public void aGiftsCodeIsCopiedToTheClipboard() {
        open("gift");
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("新手礼包", row(0));
        list.performItemClick(null, 0, 0);
        GetGiftDialog gift = showing(GetGiftDialog.class);
        text(gift, "st_get_gift_code", "NEW-A1B2");
        click(gift, "st_get_gift_btn");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("NEW-A1B2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aCouponShowsTheRebateLineOfItsType() {
        open("gift");
        tab("coupon");
        assertEquals(3, list.getAdapter().getCount());
        // Positions 1, 2 and 0 hold coupons of three types, each with its own rebate line; opening
        // them out of order shows the line follows the item clicked.
        list.performItemClick(null, 1, 1);
        text(showing(GetCouponDialog.class), "st_get_coupon_rebate", "代金券可抵金额：10元");
        list.performItemClick(null, 2, 2);
        text(showing(GetCouponDialog.class), "st_get_coupon_rebate", "折扣券可抵金额：8.0折");
        list.performItemClick(null, 0, 0);
        text(showing(GetCouponDialog.class), "st_get_coupon_rebate", "优惠券充值返利:10%");
    }

    @Test
    public void newsOpensTheArticleAndServersListOpenedAndNew() {
        open("news");
        list.performItemClick(null, 0, 0);
        ArticleDialog article = showing(ArticleDialog.class);
        text(article, "st_article_title", "新服开启公告");
        assertEquals("2026-12-01", ((TextView) view(article, "st_article_date")).getText().toString());
        // The article is longer than one read of the reply; no character is broken between reads.
        String content = ((TextView) view(article, "st_article_content")).getText().toString();
        assertTrue(content.trim().endsWith("副本掉落翻倍。"));
        assertFalse(content.contains("\uFFFD"));
        tab("zone");
        assertEquals("[已开服] 2026-11-20", row(0));
        assertEquals("[新服] 2026-12-20", row(1));
    }

    @Test
    public void anArticleThatIsGoneStopsTheSpinnerAndCanBeLeft() {
        initAgreed();
        ArticleDialog article = new ArticleDialog(activity, "999");
        article.show();
        // An article id with no article must still hide the progress view; GONE is the state that
        // ends the wait.
        await("the server's answer", () -> view(article, "st_article_progress").getVisibility() == View.GONE);
        click(article, "st_article_back");
        assertFalse(article.isShowing());
    }

    @Test
    public void moreGamesFromTheExitDialogListGamesAndOpenTheirLinks() throws Exception {
        login("player01", "secret123");
        MitaTecSDK.doExit(activity);
        ExitAppDialog exit = showing(ExitAppDialog.class);
        click(exit, "st_more_game_IV");
        facilities = showing(UserFacilities.class);
        assertNotNull(facilities);
        list = view(facilities, "st_uf_list");
        await("game list", () -> list.getAdapter() != null);
        assertEquals("[热门] 三国风云", row(0));
        assertEquals("[新游] 仙侠传", row(1));
        list.performItemClick(null, 0, 0);
        WebView web = view(showing(CommonWebViewDialog.class), "st_common_web_view");
        String url = shadowOf(web).getLastLoadedUrl();
        // The game's link appears URL-encoded with UTF-8, that is, as a parameter inside the
        // loaded address rather than as the address itself.
        assertTrue(url, url.contains(URLEncoder.encode("https://www.sdk-portal.example/h/game.asp?id=51", "UTF-8")));
        // The page bridge is registered under the name mitatec. Its class is not typed here, so
        // setScreen is called by reflection, and idle then runs any work it posts to the main
        // thread.
        Object js = shadowOf(web).getJavascriptInterface("mitatec");
        js.getClass().getMethod("setScreen", String.class).invoke(js, "1");
        idle();
    }
}
