/*
 * A non-cancelable dialog with five tabs, whose buttons are found by the id st_uf_ plus each tab
 * name. Choosing a tab stores it, shows the spinner and posts an empty parameter map to an
 * endpoint named get_<tab>_data. HttpUtils answers on handler, which hides the spinner, rebuilds
 * rows from the reply and sets a fresh two-line adapter. Rows keep every field of the server item
 * plus row_title and row_detail for display. A row tap opens a detail dialog for the current tab
 * using the row's id or url, and the constructor opens the tab its caller names.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.mitatec.sdk.task.HttpUtils;
import com.mitatec.sdk.utils.ResourceUtils;
import com.mitatec.sdk.utils.STListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用户福利：礼包、优惠券、新闻、开服、游戏五个标签页
 */
public class UserFacilities extends Dialog {

    /**
     * Each name must match both an st_uf_ view id and the endpoint suffix used by showTab.
     */
    private static final String[] TABS = {"gift", "coupon", "news", "zone", "game"};

    private Context mContext;
    /**
     * Current tab, read by the row click handler to choose the detail dialog; it is set before
     * each request.
     */
    private String tab;
    private STListView listView;
    private ProgressBar progressBar;
    /**
     * Backing list of the adapter, shared by the reply handler and the click handler, so a list
     * position indexes it directly.
     */
    private final List<Map<String, String>> rows = new ArrayList<>();

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every reply, an error included, hides the spinner and empties the rows before
            // anything is added.
            progressBar.setVisibility(View.GONE);
            rows.clear();
            Bundle b = msg.getData();
            switch (msg.what) {
                case 196642: // 礼包
                    // Gift, coupon and news replies carry their list in msg.obj, while zone and
                    // game replies carry two lists in the data bundle.
                    addRows((List<Map<String, String>>) msg.obj, "name", "content", null);
                    break;
                case 196645: // 优惠券
                    addRows((List<Map<String, String>>) msg.obj, "title", "gameName", null);
                    break;
                case 196646: // 新闻
                    addRows((List<Map<String, String>>) msg.obj, "title", "time", null);
                    break;
                case 196647: // 开服
                    // Opened zones are added before new ones, each title prefixed with its bracket
                    // label.
                    addRows((List<Map<String, String>>) b.getSerializable("opened_zone"), "opendate", "opentime", "已开服");
                    addRows((List<Map<String, String>>) b.getSerializable("new_zone"), "opendate", "opentime", "新服");
                    break;
                case 196644: // 游戏
                    addRows((List<Map<String, String>>) b.getSerializable("hot_game"), "name", "content", "热门");
                    addRows((List<Map<String, String>>) b.getSerializable("new_game"), "name", "content", "新游");
                    break;
                case 196614:
                    // Here only a toast is shown, and the list stays empty because rows was
                    // cleared above.
                    Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
            }
            // A new adapter is set after every reply, so an unknown code leaves an empty list.
            listView.setAdapter(new SimpleAdapter(mContext, rows, android.R.layout.simple_list_item_2,
                    new String[]{"row_title", "row_detail"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    };

    public UserFacilities(Context context, String tabName) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        setContentView(ResourceUtils.getLayoutId(mContext, "st_user_facilities_dialog"));
        // Back and outside taps cannot close it, so the close icon is the exit offered here.
        setCancelable(false);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        listView = findViewById(ResourceUtils.getId(mContext, "st_uf_list"));
        progressBar = findViewById(ResourceUtils.getId(mContext, "st_uf_progressBar"));
        ImageView closeBtn = findViewById(ResourceUtils.getId(mContext, "st_uf_close_IV"));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The final loop variable lets each listener capture its own tab name.
        for (final String name : TABS) {
            findViewById(ResourceUtils.getId(mContext, "st_uf_" + name)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(name);
                }
            });
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> row = rows.get(position);
                // The zone tab has no branch, so tapping a zone row opens nothing.
                if (tab.equals("gift")) {
                    new GetGiftDialog(mContext, row.get("id")).show();
                } else if (tab.equals("coupon")) {
                    new GetCouponDialog(mContext, row.get("id")).show();
                } else if (tab.equals("news")) {
                    new ArticleDialog(mContext, row.get("id")).show();
                } else if (tab.equals("game")) {
                    new CommonWebViewDialog(mContext, row.get("url")).show();
                }
            }
        });
        // Loads the caller's tab at once; any name works here and becomes the endpoint suffix.
        showTab(tabName);
    }

    /**
     * 切换标签并向服务器请求该页数据
     */
    private void showTab(String name) {
        tab = name;
        progressBar.setVisibility(View.VISIBLE);
        // The request sends no parameters; which data comes back depends only on the endpoint
        // name.
        HttpUtils.post(new HashMap<String, String>(), "https://www.sdk-portal.example/sysdk/get_" + name + "_data.asp", handler);
    }

    /**
     * Copies each server item and adds the two display keys, so the click handler can still read
     * id or url from the same map. Example: an item named Alpha with content Beta under label 热门
     * gives row_title "[热门] Alpha" and row_detail "Beta"; a null label leaves the title bare.
     */
    private void addRows(List<Map<String, String>> list, String title, String detail, String label) {
        for (Map<String, String> item : list) {
            Map<String, String> row = new HashMap<>(item);
            row.put("row_title", label == null ? item.get(title) : "[" + label + "] " + item.get(title));
            row.put("row_detail", item.get(detail));
            rows.add(row);
        }
    }
}
