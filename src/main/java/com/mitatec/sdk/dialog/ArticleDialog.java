/*
 * Shows one article in a non-cancelable dialog with a transparent background that wraps its
 * content. The constructor inflates the layout and binds the views, shows the progress bar and
 * posts the article id through HttpUtils.post with articleHandler as the callback. On every reply
 * the handler hides the progress bar and shows the back button, and it fills the title, date and
 * body only for the one reply code. The back button closes the dialog, while the hardware back key
 * opens ExitAppDialog instead.
 */
package com.mitatec.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitatec.sdk.task.HttpUtils;

import java.util.HashMap;
import java.util.Map;

import static com.mitatec.sdk.utils.ResourceUtils.getId;
import static com.mitatec.sdk.utils.ResourceUtils.getLayoutId;

public class ArticleDialog extends Dialog
{
    private Context mContext;
    private TextView title,date,content;
    private Button backBtn;
    private ProgressBar progressBar;
    private String id;

    //文章数据Handler
    private Handler articleHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only this message code fills the view; any other code stops the progress bar
                // and shows the back button, so the dialog can be left.
                case 196648:
                    progressBar.setVisibility(View.GONE);
                    backBtn.setVisibility(View.VISIBLE);
                    Bundle bundle = msg.getData();
                    title.setText(bundle.getString("article_title"));
                    date.setText(bundle.getString("article_date"));
                    // Only the body goes through Html.fromHtml, so its markup is shown as styled
                    // text; the title and date are set as plain strings.
                    content.setText(Html.fromHtml(bundle.getString("article_content")));
                    break;
                default:
                    progressBar.setVisibility(View.GONE);
                    backBtn.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    public ArticleDialog(Context context, String articleId) {
        super(context,  android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        id = articleId;

        setContentView(getLayoutId(mContext,"st_article_dialog"));
        // The dialog can't be cancelled, so the back button and onKeyDown are the only ways out of
        // it.
        setCancelable(false);

        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // This has to run after setContentView, because findViewById searches the content view. It
        // also starts the request, so the fetch begins when the dialog is built, not when it is
        // shown.
        initView();
    }

    private void initView(){
        title = findViewById(getId(mContext,"st_article_title"));
        date = findViewById(getId(mContext,"st_article_date"));
        content = findViewById(getId(mContext,"st_article_content"));
        backBtn = findViewById(getId(mContext,"st_article_back"));
        backBtn.setOnClickListener(new View.OnClickListener() {   //返回按钮
            @Override
            public void onClick(View v) {
                ArticleDialog.this.dismiss();
            }
        });
        progressBar = findViewById(getId(mContext,"st_article_progress"));
        // The progress bar stays visible until the handler gets any message.
        progressBar.setVisibility(View.VISIBLE);

        //获取数据
        getData(id);


    }

    private void getData(String id){
        Map<String, String> params = new HashMap<String, String>();
        params.put("id",id);  //添加参数
        // The request body has only the "id" entry, and the reply arrives as a message on
        // articleHandler.
        HttpUtils.post(params,"https://www.sdk-portal.example/sysdk/get_article.asp",articleHandler); //执行请求
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back-key presses return before super, so the dialog's own back handling is skipped and
        // the exit prompt opens over this dialog, which stays open.
        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            ExitAppDialog dialog = new ExitAppDialog(mContext);
            dialog.show();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

}
