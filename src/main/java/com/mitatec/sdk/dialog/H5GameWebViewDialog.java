/*
 * Hosts the H5 game page full-screen in a WebView. The main constructor reads the SDK tokens,
 * builds the entry URL with the game id and tokens as query parameters, and loads it. handleUri
 * decides each in-page navigation: phone, WeChat, Alipay and QQ links go to other apps, WeChat H5
 * pay pages get a Referer header, and all other pages stay inside the WebView. Page script reaches
 * Android through the JSInterface bridge, which forwards calls as Messages to mHandler on the main
 * looper. Back opens the exit dialog instead of closing.
 */
package com.mitatec.sdk.dialog;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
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
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.utils.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Full-screen dialog hosting the game page. The tokens and game id are static, so a new instance
 * replaces those used by older ones; the WebView, handler and context belong to each instance.
 */
public class H5GameWebViewDialog extends Dialog {

    /**
     * Static, so it is shared by every instance; only handleUri clears it, and nothing in this
     * class sets it back to true.
     */
    private static boolean firstVisitWXH5PayUrl = true;//判断是否第一次访问微信h5支付的url

    private Handler mHandler;
    private Context mContext;
    private static SharedPreferences mSharedPreferences;
    private static String accessToken;
    private static String refreshToken;
    private static String gameId;
    private WebView mWebView;
    private ProgressBar mProgressBar;



    /**
     * Only this constructor loads the game. It sets the static gameId and tokens before initView
     * reads them.
     */
    public H5GameWebViewDialog(Context context, String gId) {
        super(context,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        this.mContext = context;
        this.gameId = gId;



        // Created before initView loads the page, because the JSInterface methods post to it as
        // soon as the page calls them. handleMessage only passes each message on to the base
        // Handler.
        mHandler = new Handler(mContext.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
            }
        };

        //设置参数和view
        setContentView(ResourceUtils.getLayoutId(mContext, "st_game_webview_dialog"));
        //设置触摸外面区域不取消dialog
        setCancelable(false);

        Window window = getWindow();
        //这个用来设置dialog尺寸
        window.setLayout(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        // 这行代码是将该dialog的背景设置成透明色
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // The tokens are captured once, when the dialog is built; the URL that is already loaded
        // keeps these values.
        accessToken = MitaTecSDK.getAccessToken();
        refreshToken = MitaTecSDK.getRefreshToken();
        initView();
    }


    /**
     * These constructors skip initView and leave the view fields unset and the static fields as an
     * earlier instance set them.
     */
    public H5GameWebViewDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    protected H5GameWebViewDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initView(){
        mWebView = findViewById(ResourceUtils.getId(mContext,"st_gameVIew"));
        mProgressBar = findViewById(ResourceUtils.getId(mContext,"st_webView_progressBar"));

        // HashMap iteration order is not fixed, so the three parameters can appear in any order in
        // the URL.
        Map<String,String> params = new HashMap<>();
        params.put("gid",this.gameId);
        params.put("accessToken",this.accessToken);
        params.put("refreshToken",this.refreshToken);

        StringBuilder sb = new StringBuilder("https://www.mobile-gamehub.example/sysdk/EnterGame.asp");

        // Worked example: gid 7 with tokens a and b gives
        // EnterGame.asp?gid=7&accessToken=a&refreshToken=b in map order. The base has no '?', so
        // '?' starts the query, each pair ends with '&', and the delete drops the last '&'. Values
        // are appended as they are.
        if (params != null && !params.isEmpty()){

            //第一个参数拼接？或&
            if("https://www.mobile-gamehub.example/sysdk/EnterGame.asp".contains("?")){
                sb.append("&");
            }else {
                sb.append("?");
            }

            //保存参数（带回调则需要）
            for (Map.Entry<String,String> entry : params.entrySet()){
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            //删除最后一个参数的拼接符&
            sb.delete(sb.length() - 1, sb.length());
        }
        // 只记录不含令牌的地址
        Log.d("TANG_DEBUG_INFO","game Url: " + "https://www.mobile-gamehub.example/sysdk/EnterGame.asp");

        // Settings, clients and the JS bridge are installed before loadUrl, so the first page
        // already loads with them.
        configWebView();
        mWebView.loadUrl(sb.toString());
    }



    @SuppressLint("JavascriptInterface")
    @SuppressWarnings("deprecation")
    private void configWebView(){
        //设置JS的开启于关闭，该方法传入一个布尔类型，true 是开启，false是关闭 默认为false,
        WebSettings webSettings = mWebView.getSettings();
        // JavaScript must be on for page scripts and the mitatec bridge to run. LOAD_NO_CACHE
        // fetches every resource from the network each time.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true); //将图片调整到适合WebView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  //这个不需要缓存

        webSettings.setDomStorageEnabled(true);//适应大部分网站


        //隐藏滚动条
        mWebView.setVerticalScrollBarEnabled(false);
        //设置背景色
        mWebView.setBackgroundColor(16777215);
        mWebView.setVisibility(View.VISIBLE);

        //支持系统自带下载
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads go to whatever app handles ACTION_VIEW for the URL. If none can,
                // startActivity throws, the exception is swallowed, and nothing else happens.
                try {


                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }catch (Exception e){

                }

            }
        });
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  // 支持通过JS打开新窗口


        //H5与Android互调
        mWebView.addJavascriptInterface(new JSInterface(), "mitatec");


        // 防止网页内跳转到浏览器中
        //覆盖shouldOverrideUrlLoading 方法，实现微信的url拦截
        mWebView.setWebViewClient(new WebViewClient() {
            // API 24 and later call the request overload and older versions call the string
            // overload. Both route to handleUri, so navigation is decided the same way on every
            // version.
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                Uri uri = request.getUrl();

                return handleUri(view, uri);
            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                Uri uri = Uri.parse(url);
                return handleUri(view, uri);
            }

            /**
             * WebView onPageStarted页面开始加载
             */

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress bar is shown at each page start and hidden at each finish,
                // including for pages loaded by handleUri.
                mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }
            /**
             * WebView onPageFinished页面结束加载
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                mProgressBar.setVisibility(View.GONE);
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient(){

            // Each JS dialog callback only logs and then leaves handling to WebChromeClient's
            // default behaviour.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d("TANG_DEBUG_INFO","onJsAlert url:"+url + "message:" +message + " result:"+result);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                Log.d("TANG_DEBUG_INFO","onJsConfirm url:"+url + "message:" +message + " result:"+result);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                Log.d("TANG_DEBUG_INFO","onJsPrompt url:"+url + "  message:" +message + " result:"+result + " defaultValue"+ defaultValue);
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        } );






    }


    /**
     * 处理URL
     */
    private boolean handleUri(WebView view, Uri uri){


        Log.i("TANG_DEBUG_INFO", "Uri =" + uri);

        // Defaults to true, which tells the WebView not to load the URL itself; only the tenpay
        // branch on 4.4.3 or 4.4.4 returns false.
        boolean returnVal = true;

        String host = uri.getHost();
        String scheme = uri.getScheme();

        Log.i("TANG_DEBUG_INFO", " scheme:" + scheme + " host=" + host + " Authority:" + uri.getAuthority());

        //网页自带拨打电话___alipay
        if (uri.getScheme().equals("tel") || uri.getScheme().equals("weixin") || uri.getScheme().equals("alipays") || uri.getScheme().equals("alipay")
                || uri.getScheme().equals("mqqapi") || uri.getScheme().equals("mqqwpa")) {
            try{
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                mContext.startActivity(intent);
                if (uri.getScheme().equals("weixin")){
                    dismiss();
                }
            }catch(Exception e){
                if (uri.getScheme().equals("weixin")) {//跳转微信
                    Toast.makeText(mContext,"请先安装微信后再支付！",Toast.LENGTH_LONG).show();
                }else if(uri.getScheme().equals("alipays") || uri.getScheme().equals("alipay")){//跳转支付宝
                    Toast.makeText(mContext,"请先安装支付宝后再支付！",Toast.LENGTH_LONG).show();
                }else if (uri.getScheme().equals("mqqapi") || uri.getScheme().equals("mqqwpa")) {//跳过QQ
                    Toast.makeText(mContext,"请先安装QQ！",Toast.LENGTH_LONG).show();
                }
            }
        }else if("wx.tenpay.com".equals(uri.getAuthority())){
            Log.i("TANG_DEBUG_INFO", "url:" + uri.toString());

            //获取请求头
            HashMap<String,String> extraHeaders = new HashMap<>(1);
            extraHeaders.put("Referer","https://www.mobile-gamehub.example/");

            //android 4.4.3,4.4.4等不能直接定向页面，需要动态加载带referer的特殊页面
            if("4.4.3".equals(Build.VERSION.RELEASE) ||"4.4.4".equals(Build.VERSION.RELEASE)){
                if (firstVisitWXH5PayUrl){
                    // The URL is embedded as an escaped JS string literal, so quotes or angle
                    // brackets in it cannot end the string or the script element.
                    String str = "<script>window.location.href=" + toJsStringLiteral(uri.toString()) + ";</script>";
                    view.loadDataWithBaseURL("https://www.mobile-gamehub.example/",str,"text/html","utf-8",null);
                    firstVisitWXH5PayUrl = false;
                }
                returnVal = false;
            }else {
                view.loadUrl(uri.toString(),extraHeaders);//传入请求头
            }

        }else{
            // Any other URL is loaded in this WebView, so pages never move to an external browser.
            // Returning true keeps the WebView from loading it a second time.
            view.loadUrl(uri.toString());
            returnVal = true;
        }

        return returnVal;

    }

    /**
     * 生成用于内联脚本的JS字符串字面量
     */
    private static String toJsStringLiteral(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 2);
        sb.append('"');
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < 0x20 || c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&'
                    || c == '\u2028' || c == '\u2029' || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
        return sb.toString();
    }

    /**
     * h5 与 Android互调
     */


    public class JSInterface{
        @JavascriptInterface
        public void setScreen(String value){

            Log.d("TANG_DEBUG_INFO","setScreen value="+value);
            // Bridge calls arrive on a WebView background thread rather than the UI thread. Each
            // one is therefore forwarded as a Message that carries the raw value to mHandler on
            // the main looper.
            Message msg = mHandler.obtainMessage();
            msg.what = 196629;
            msg.obj = value;
            mHandler.sendMessage(msg);

        }
        @JavascriptInterface
        public void setPayStatus(String value){
            Log.d("TANG_DEBUG_INFO","setPayStatus value="+value);
            Message msg = mHandler.obtainMessage();
            // Same pattern with its own what code, so a receiver can tell a pay-status call from a
            // screen call.
            msg.what = 196628;
            msg.obj = value;
            mHandler.sendMessage(msg);

        }
    }



    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event){
        boolean returnValue;

        // Back on key-down opens ExitAppDialog and returns false without calling the base handler;
        // other keys go through Dialog as usual.
        if( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){

            ExitAppDialog dialog = new ExitAppDialog(mContext);
            dialog.show();

            returnValue = false;
        }else {

            returnValue = super.onKeyDown( keyCode, event );
        }

        return returnValue;

    }
}
