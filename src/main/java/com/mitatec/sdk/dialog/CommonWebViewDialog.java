/*
 * Shows a full-screen, non-cancelable dialog whose WebView opens the given page through a fixed
 * jump address. The SDK's access and refresh tokens go in as query parameters and the target goes
 * in encoded as the url parameter. The constructor reads the tokens, then initView builds the
 * address, calls configWebView and loads it, so settings and clients are in place before the first
 * request. While browsing, handleUri decides each navigation: listed schemes go to other apps
 * through an ACTION_VIEW intent, one payment host is reloaded with a Referer header, and
 * everything else is reloaded in place. Page scripts call back through JSInterface, which posts
 * messages to the shared static handler.
 */
package com.mitatec.sdk.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.mitatec.sdk.MitaTecSDK;
import com.mitatec.sdk.utils.ResourceUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class CommonWebViewDialog extends Dialog {

    private Context mContext;
    private String webUrl;
    private ProgressBar mProgressBar;
    private WebView mWebView;
    private ImageView closeBtn;
    /**
     * Static, so it is shared by every instance in the process; once the script redirect has run
     * on the two older releases, later dialogs skip it too.
     */
    private static boolean firstVisitWXH5PayUrl = true;
    private String accessToken;
    private String refreshToken;
    /**
     * Static and reassigned by each new dialog on the context's main looper, so JSInterface posts
     * to the handler made by the most recently built dialog.
     */
    private static Handler mHandler;

    public CommonWebViewDialog(Context context, String url) {
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
        mContext = context;
        webUrl = url;
        mHandler = new Handler(mContext.getMainLooper());
        setContentView(ResourceUtils.getLayoutId(mContext, "st_webview_dialog"));
        // Back presses are therefore not a cancel; they reach onKeyDown below.
        setCancelable(false);
        Window window = getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Tokens are read once here, so a dialog built before a login or token refresh keeps the
        // values it saw at construction.
        accessToken = MitaTecSDK.getAccessToken();
        refreshToken = MitaTecSDK.getRefreshToken();
        
        initView();
    }

    private void initView() {
    	closeBtn = findViewById(ResourceUtils.getId(mContext, "st_close_WV"));
    	// 该应用隐藏关闭按钮，点击时弹出退出确认
    	if(MitaTecSDK.getAppId().equals("426840")) {
    		closeBtn.setVisibility(View.GONE);
    	} else {
        	closeBtn.setVisibility(View.VISIBLE);
    	}
    	// The click repeats the app id test: that app gets ExitAppDialog, every other app just
    	// dismisses.
    	closeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(MitaTecSDK.getAppId().equals("426840")) {
					ExitAppDialog exitAppDialog = new ExitAppDialog(mContext);
			    	exitAppDialog.show();
				} else {
					dismiss();
				}
			}
		});
        mProgressBar = findViewById(ResourceUtils.getId(mContext, "st_common_webView_progressBar"));
        mWebView = findViewById(ResourceUtils.getId(mContext, "st_common_web_view"));

        // 携带令牌跳转到目标页面
        Map<String, String> params = new HashMap<String, String>();
        // Values are appended as they are, without encoding, and a null token becomes the text
        // null. HashMap order is unspecified, so the two pairs can come in either order; each ends
        // with &, which is why url= needs no separator of its own.
        params.put("accessToken", accessToken);
        params.put("refreshToken", refreshToken);
        StringBuilder sb = new StringBuilder();
        sb.append("https://www.gameportal.example/sysdk/jump.asp").append("?");
        // params is built just above with two entries, so this branch always runs.
        if (params != null && !params.isEmpty()) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
            }
            try {
                // Only the target is percent-encoded, so a target containing ? and = is sent as
                // %3F and %3D and its own query does not merge with the jump page's parameters.
                sb.append("url=").append(URLEncoder.encode(webUrl, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Log.d("TANG_DEBUG_INFO", "game Url: " + webUrl);
        
        // Must come before loadUrl so the first request already uses these settings and clients.
        configWebView();
        mWebView.loadUrl(sb.toString());
    }

	/**
	 * Turns on JavaScript and DOM storage and skips the cache so each load goes to the network. A
	 * transparent background lets the transparent window show through, and downloads are handed to
	 * other apps. It adds the mitatec script bridge and sets clients that route navigations
	 * through handleUri and toggle the progress bar.
	 */
	private void configWebView() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);//可用JS
        webSettings.setUseWideViewPort(true);//使用WideViewport
        webSettings.setLoadWithOverviewMode(true);//适应屏幕大小
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);//设置缓存模式
        webSettings.setDomStorageEnabled(true);//启用DOM存储
        mWebView.setVerticalScrollBarEnabled(false);
        // The alpha byte is 00, so the WebView is fully transparent.
        mWebView.setBackgroundColor(0x00ffffff);
        mWebView.setVisibility(View.VISIBLE);
        // The WebView saves nothing; the URL goes to whatever app handles ACTION_VIEW for it, and
        // any failure, such as no app for it, is ignored.
        mWebView.setDownloadListener(new DownloadListener(){    
            @Override    
            public void onDownloadStart(String url, String userAgent,    
                                        String contentDisposition, String mimeType,    
                                        long contentLength) {    
                try{    
                    Uri uri = Uri.parse(url);  
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                    mContext.startActivity(intent);   
                }catch (Exception e) {  
                }    
            }  
        });  
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Page scripts see the JSInterface methods as window.mitatec; only methods marked
        // @JavascriptInterface are exposed.
        mWebView.addJavascriptInterface(new JSInterface(), "mitatec");
        mWebView.setWebViewClient(new WebViewClient() {
            // The request-based overload is used on Android N and up, the string one on older
            // releases. Both pass the Uri to handleUri, whose return value tells the WebView
            // whether to load the URL itself.
            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        		Uri uri = request.getUrl();
                return handleUri(view, uri);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                return handleUri(view, uri);
            }

            @Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown on every page start, including loads that handleUri starts itself, and
				// hidden again when that page finishes.
				mProgressBar.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
			}
        });

        // Alert, confirm and prompt are only logged; super returns the default result, so the
        // WebView applies its usual handling.
        mWebView.setWebChromeClient(new WebChromeClient() {  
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
        	public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
        		JsPromptResult result) {
        		Log.d("TANG_DEBUG_INFO", "onJsPrompt url:" + url + "  message:" + message + " result:" + result + " defaultValue" + defaultValue);
        		return super.onJsPrompt(view, url, message, defaultValue, result);
        	}
        });
    }

	/**
	 * Returns true when this method has taken the navigation, by sending it to another app or
	 * starting a load itself, and false to let the WebView go on. Example: a tel link goes to an
	 * ACTION_VIEW intent and returns true; an ordinary https link is loaded again by loadUrl and
	 * also returns true.
	 */
	private boolean handleUri(WebView view, Uri uri) {
        boolean result = false;
        Log.i("TANG_DEBUG_INFO", "Uri =" + uri);
        String host = uri.getHost();
        String scheme = uri.getScheme();
        Log.i("TANG_DEBUG_INFO", " scheme:" + scheme + " host=" + host + " Authority:" + uri.getAuthority());
        // Each of these six schemes is handed to another app and never loaded in the WebView;
        // result is true even when no app could take it.
        if (uri.getScheme().equals("tel") || uri.getScheme().equals("weixin") || uri.getScheme().equals("alipays") || uri.getScheme().equals("alipay") || uri.getScheme().equals("mqqapi") || uri.getScheme().equals("mqqwpa")) {
            // 交给外部应用处理（电话、微信、支付宝、QQ）
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(uri);
                mContext.startActivity(intent);
                // Only this scheme also closes the dialog after a successful hand-off; the others
                // leave it open.
                if (uri.getScheme().equals("weixin")) {
                	dismiss();
                }
            } catch (Exception e) {
                if (uri.getScheme().equals("weixin")) {
                    Toast.makeText(mContext, "请先安装微信后再支付！", Toast.LENGTH_LONG).show();
                } else if (uri.getScheme().equals("alipays") || uri.getScheme().equals("alipay")) {
                    Toast.makeText(mContext, "请先安装支付宝后再支付！", Toast.LENGTH_LONG).show();
                } else if (uri.getScheme().equals("mqqapi") || uri.getScheme().equals("mqqwpa")) {
                    Toast.makeText(mContext, "请先安装QQ！", Toast.LENGTH_LONG).show();
                }
            }
            result = true;
        } else {
            // 其他页面刷新 
            if ("wx.tenpay.com".equals(uri.getAuthority())) {
            	Log.i("TANG_DEBUG_INFO", "url:" + uri.toString());
                HashMap<String, String> extraHeaders = new HashMap<>(1);
                extraHeaders.put("Referer", "https://www.gameportal.example/");
                // On 4.4.3 and 4.4.4 a script page whose base URL is the portal does the redirect
                // in place of loadUrl with headers. The static flag allows this once per process,
                // and result stays false on both paths, so the WebView is also left to handle the
                // navigation.
                if ("4.4.3".equals(Build.VERSION.RELEASE) || "4.4.4".equals(Build.VERSION.RELEASE)) {
                    // 这两个系统版本改用脚本跳转，且只跳转一次
                    if (firstVisitWXH5PayUrl) {
                        view.loadDataWithBaseURL("https://www.gameportal.example/", "<script>window.location.href=\"" + uri.toString() + "\";</script>", "text/html", "utf-8", null);
                        firstVisitWXH5PayUrl = false;
                    }
                } else {
                    view.loadUrl(uri.toString(), extraHeaders);
                    result = true;
                }
            } else {
                // Any other URL is loaded again here with no extra headers and reported as
                // handled.
                view.loadUrl(uri.toString());
                result = true;
            }
        }
        return result;
    }

	/**
	 * Back never closes this dialog: it shows ExitAppDialog and returns false. Other keys get
	 * Dialog's default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
	    	ExitAppDialog exitAppDialog = new ExitAppDialog(mContext);
	    	exitAppDialog.show();
	    } else {
	    	b = super.onKeyDown(keyCode, event);
	    }
		return b;
	}
	
	/**
	 * Page-script bridge. Bridge calls arrive off the main thread, so each method logs the value,
	 * puts it untouched into a Message with a fixed what code and posts it to the static
	 * main-looper handler.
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
