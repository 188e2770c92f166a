/*
 * Shows a bottom-anchored dialog that hosts a WebView loading a signed payment page, and reports
 * the outcome to a PayListener. The constructor copies the order fields into static fields, reads
 * the saved tokens, sizes the window and calls initView, which builds and signs the query string
 * and loads it once configWebView has installed the clients. Page script calls JSInterface
 * methods, which post messages to a main-looper Handler; the handler resizes the window or fires a
 * listener callback and dismisses. handleUri routes each navigation: wallet and phone schemes go
 * to external apps, wx.tenpay.com gets a Referer header, and anything else is reloaded in the same
 * view.
 */
package com.mitatec.sdk.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.listener.PayListener;
import com.mitatec.sdk.utils.CommonUtils;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付类
 */
public class PayDialog extends Dialog {

    private Context mContext;
    private WebView mWebView;
    private ProgressBar mProgressBar;
    private TextView closeBtn;
    private Window window;
    /**
     * Static, like the order fields below, so each new dialog overwrites the values of any earlier
     * instance, and the handler and close button read these shared values.
     */
    private static PayListener payListener;
    private Handler mHandler;

    /**
     * Captured in the constructor and reused by the handler when it switches between the full and
     * partial layouts.
     */
    private static int screenWidth;
    private static int screenHeight;

    private static String item;
    private static int price;
    private static String tradeID;
    private static int serverID;
    private static String roleID;
    private static String roleName;
    private static String ext;
    private static String accessToken;
    private static String refreshToken;

    private static SharedPreferences mSharedPreferences;

    /**
     * Process-wide flag: once one wx.tenpay.com visit on Android 4.4.3/4.4.4 has gone through
     * loadDataWithBaseURL, later visits in any dialog skip that step and only return false.
     */
    private static boolean firstVisitWXH5PayUrl = true;

    public PayDialog(String mItem, int mPrice, String mTradeID, int mServerID, String mRoleID, String mRoleName, String mExt, Context context, PayListener listener) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        item = mItem;
        price = mPrice;
        tradeID = mTradeID;
        payListener = listener;
        serverID = mServerID;
        roleID = mRoleID;
        roleName = mRoleName;
        ext = mExt;
        // 设置布局
        setContentView(ResourceUtils.getLayoutId(mContext, "st_pay_dialog"));

        // Bound to the main looper so the window and Toast calls that JSInterface triggers from a
        // WebView thread run on the UI thread.
        mHandler = new Handler(mContext.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Drops the message unless the WebView currently shows an https page on the same
                // host as the pay URL, so script on pages reached by later navigation cannot
                // resize the dialog or report a result.
                if (mWebView == null || !isPayPage(mWebView.getUrl())) {
                    Log.d("TANG_DEBUG_INFO", "ignore message from page outside pay host");
                    return;
                }
                switch (msg.what) {
                    // Sent by setScreen: "1" fills the screen; any other value restores 65% height
                    // in portrait or 80% otherwise, e.g. 1920 px tall in portrait gives 1248 px.
                    case 196629:
                        if (msg.obj.equals("1")) {
                            Log.d("TANG_DEBUG_INFO", "全屏");
                            window.setLayout(screenWidth, screenHeight);
                        } else {
                            Log.d("TANG_DEBUG_INFO", "半屏");
                            if (isScreenPortrait(mContext)) {
                                window.setLayout(screenWidth, (int) (screenHeight * 0.65));
                            } else {
                                window.setLayout(screenWidth, (int) (screenHeight * 0.80));
                            }
                        }
                        break;
                    // Sent by setPayStatus: "1" maps to success with code 200, "0" to cancel with
                    // 101, and any other value to failure with 102; each branch then dismisses the
                    // dialog.
                    case 196628:
                        if (msg.obj.equals("1")) {
                            Toast.makeText(mContext, "\u652f\u4ed8\u6210\u529f\uff01", Toast.LENGTH_LONG).show();
                            payListener.onPaySuccess("\u652f\u4ed8\u6210\u529f", 200);
                        } else if (msg.obj.equals("0")) {
                            Toast.makeText(mContext, "\u53d6\u6d88\u652f\u4ed8\uff01", Toast.LENGTH_LONG).show();
                            payListener.onPayCancel("\u53d6\u6d88\u652f\u4ed8", 101);
                        } else {
                            payListener.onPayFailure("\u652f\u4ed8\u5931\u8d25", 102);
                        }
                        PayDialog.this.dismiss();
                }
            }
        };
        // 设置点击外部是否可以消失
        setCancelable(true);
        // Kept in a field so the handler can call setLayout later.
        window = getWindow();
        // 从底部弹出
        window.setGravity(Gravity.BOTTOM);
        // 设置弹出和收回动画
        window.setWindowAnimations(ResourceUtils.getStyleId(mContext, "st_dialog_animation"));
        //获取屏幕的实际宽度和高度的API
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Uses the same portrait and landscape ratios as the handler's partial layout, so the
        // dialog opens at the size it returns to after a full-screen request.
        if (isScreenPortrait(mContext)) {
            window.setLayout(screenWidth, (int) (screenHeight * 0.65));
        } else {
            window.setLayout(screenWidth, (int) (screenHeight * 0.80));
        }
        window.setBackgroundDrawableResource(android.R.color.transparent); //透明

        // Each token is read from its own preference file under a key of the same name; a missing
        // token becomes an empty string, which is still sent.
        mSharedPreferences = context.getSharedPreferences("stAccessToken", Context.MODE_PRIVATE);
        accessToken = mSharedPreferences.getString("stAccessToken", "");
        mSharedPreferences = context.getSharedPreferences("stRefreshToken", Context.MODE_PRIVATE);
        refreshToken = mSharedPreferences.getString("stRefreshToken", "");

        // Must follow setContentView, because initView looks up its views in that layout.
        initView();
    }

    private void initView() {

        mWebView = findViewById(ResourceUtils.getId(mContext, "st_payWebView"));
        mProgressBar = findViewById(ResourceUtils.getId(mContext, "st_payProgressBar"));
        closeBtn = findViewById(ResourceUtils.getId(mContext, "st_payTxt"));
        // Reports the same cancel code 101 as a page status of "0", but without the Toast.
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payListener.onPayCancel("\u53d6\u6d88\u652f\u4ed8", 101);
                PayDialog.this.dismiss();
            }
        });

        // HashMap gives no fixed iteration order, so the parameter order in the final URL is not
        // fixed either.
        Map<String, String> params = new HashMap<>();
        params.put("item", item);
        params.put("price", price + "");
        params.put("tradeId", tradeID);
        params.put("appId", MitaTecSDK.getAppId());
        params.put("sId", serverID + "");
        params.put("roleId", roleID);
        params.put("roleName", roleName);
        params.put("ext", ext);
        // The signature is taken before the two tokens are added, so it covers the eight order and
        // app fields only; any put after this line stays outside it.
        params.put("sign", CommonUtils.getParamsSign(params, MitaTecSDK.getAppKey())); //加签
        params.put("accessToken", accessToken);
        params.put("refreshToken", refreshToken);

        StringBuilder sb = new StringBuilder("https://sdk.example/sysdk/sySdkPay.asp");
        //拼接请求链接
        if (params != null && !params.isEmpty()) {
            // The base address has no '?', so this always appends "?" to start the query.
            if ("https://sdk.example/sysdk/sySdkPay.asp".contains("?")) {
                sb.append("&");
            } else {
                sb.append("?");
            }

            // Every value is URI-encoded; a null value passes through String.valueOf and is sent
            // as the text "null".
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey()).append("=").append(Uri.encode(String.valueOf(entry.getValue()))).append("&");
            }

            // Removes the trailing '&', e.g. "...?a=1&b=2&" becomes "...?a=1&b=2".
            sb.delete(sb.length() - 1, sb.length());
        }
        // 链接中带有令牌，日志只记录基础地址
        Log.d("TANG_DEBUG_INFO", "pay Url: " + "https://sdk.example/sysdk/sySdkPay.asp");

        // Clients and the script bridge must be installed before loadUrl so the first page already
        // has them.
        configWebView();
        mWebView.loadUrl(sb.toString());
    }

    private void configWebView() {

        WebSettings webSettings = mWebView.getSettings();
        // JavaScript is required for the page to call the "mitatec" bridge.
        webSettings.setJavaScriptEnabled(true);
        // 支持javascript
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE makes each opening fetch the page from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true); //开启 DOM storage API功能

        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setBackgroundColor(0xFFFFFF);
        mWebView.setVisibility(View.VISIBLE);

        // Downloads are handed to the system as an ACTION_VIEW intent; if no app can take it, the
        // exception is ignored and nothing is shown.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Exposes JSInterface to page script as the global "mitatec"; the handler's host check
        // decides whether its messages take effect.
        mWebView.addJavascriptInterface(new JSInterface(), "mitatec");

        mWebView.setWebViewClient(new WebViewClient() {

            // The request overload runs on API 24 and later, the String overload on older systems;
            // both delegate to handleUri.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {

                Uri uri = request.getUrl();
                return handleUri(webView, uri);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                return handleUri(view, uri);
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The bar is shown at each page start and hidden in onPageFinished.
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {


            // The chrome client only logs script dialogs and keeps the default handling.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d("TANG_DEBUG_INFO", "onJsAlert url:" + url + "message:" + message + " result:" + result);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.d("TANG_DEBUG_INFO", "onJsConfirm url:" + url + "message:" + message + " result:" + result);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.d("TANG_DEBUG_INFO", "onJsPrompt url:" + url + "  message:" + message + " result:" + result + " defaultValue" + defaultValue);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
    }

    /**
     * Returning true tells the WebView not to load the URL itself; for web URLs this method issues
     * the load into the same view.
     */
    private boolean handleUri(WebView webView, Uri uri) {

        Log.i("TANG_DEBUG_INFO", "Uri =" + uri);
        String url = uri.toString();
        String host = uri.getHost();
        String scheme = uri.getScheme();
        Log.i("TANG_DEBUG_INFO", " scheme:" + scheme + " host=" + host + " Authority:" + uri.getAuthority());

        // These schemes open an external app via ACTION_VIEW, and only weixin dismisses the dialog
        // after launching. If no app handles the intent, startActivity throws and a Toast appears
        // for the weixin, alipay and mqq schemes, while tel shows nothing; true is returned either
        // way.
        if (uri.getScheme().equals("tel") || uri.getScheme().equals("weixin")
                || uri.getScheme().equals("alipays") || uri.getScheme().equals("alipay")
                || uri.getScheme().equals("mqqapi") || uri.getScheme().equals("mqqwpa")) {
            Intent intent;
            try {

                intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                mContext.startActivity(intent);
                if (uri.getScheme().equals("weixin")) {
                    PayDialog.this.dismiss();
                }
            } catch (Exception e) {
                if (uri.getScheme().equals("weixin")) {
                    Toast.makeText(mContext, "\u8bf7\u5148\u5b89\u88c5\u5fae\u4fe1\u540e\u518d\u652f\u4ed8\uff01", Toast.LENGTH_LONG).show();
                } else if (uri.getScheme().equals("alipays") || uri.getScheme().equals("alipay")) {
                    Toast.makeText(mContext, "\u8bf7\u5148\u5b89\u88c5\u652f\u4ed8\u5b9d\u540e\u518d\u652f\u4ed8\uff01", Toast.LENGTH_LONG).show();
                } else if (uri.getScheme().equals("mqqapi") || uri.getScheme().equals("mqqwpa")) {
                    Toast.makeText(mContext, "\u8bf7\u5148\u5b89\u88c5QQ\uff01", Toast.LENGTH_LONG).show();
                }
            }
            return true;
        } else if ("wx.tenpay.com".equals(uri.getAuthority())) {
            Log.i("TANG_DEBUG_INFO", "url:" + url);

            //针对wx.tenpay.com做的兼容REFERER的设置
            Map<String, String> extraHeaders = new HashMap<>(1);
            extraHeaders.put("Referer", "https://sdk.example/");

            // On Android 4.4.3 and 4.4.4, the first visit loads a script redirect under the SDK
            // base URL; this branch returns false, so the WebView also goes on to load the URL
            // itself.
            if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                // 系统 4.4.3 / 4.4.4 上改用 loadDataWithBaseURL 跳转
                if(firstVisitWXH5PayUrl) { //仅第一次访问时使用 loadDataWithBaseURL
                    String data = "<script>window.location.href=\"" + uri.toString() + "\";</script>";
                    webView.loadDataWithBaseURL("https://sdk.example/", data, "text/html", "utf-8", null);
                    firstVisitWXH5PayUrl = false;
                }
                return false;
            }
            webView.loadUrl(uri.toString(), extraHeaders);
            return true;

        } else {
            // Any other URL is reloaded in place, and true stops the WebView's own load.
            webView.loadUrl(uri.toString());
            return true;
        }
    }

    /**
     * Any orientation other than portrait, including undefined, counts as not portrait and takes
     * the 80% height branch.
     */
    public static boolean isScreenPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    private static boolean isPayPage(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String payHost = Uri.parse("https://sdk.example/sysdk/sySdkPay.asp").getHost();
        return "https".equalsIgnoreCase(uri.getScheme())
                && payHost != null && payHost.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Bridge methods run on a WebView thread, not the UI thread, so they only post messages to
     * mHandler.
     */
    public class JSInterface {

        @JavascriptInterface
        public void setScreen(String value) {
            Log.d("TANG_DEBUG_INFO", "setScreen value=" + value);
            Message msg = mHandler.obtainMessage();
            msg.what = 196629;
            msg.obj = value;
            mHandler.sendMessage(msg);
        }

        @JavascriptInterface
        public void setPayStatus(String value) {
            Log.d("TANG_DEBUG_INFO", "setPayStatus value=" + value);
            Message msg = mHandler.obtainMessage();
            msg.what = 196628;
            msg.obj = value;
            mHandler.sendMessage(msg);

        }
    }

}
