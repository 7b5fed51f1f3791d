/*
 * Configures a supplied WebView for the app's pages and offers thin loading helpers. Each
 * constructor stores the views it is given and calls setMyWebView. That method applies the
 * settings and picks a cache mode from the current connectivity. It attaches a MyWebViewClient
 * with the error layout and a MyWebChromeClient chosen by which of the progress bar and video
 * container were passed. It also registers an APPJSPlus object for page scripts. The Load and Post
 * methods forward straight to the WebView.
 */
package com.ixnodex.platform.zhimakaimen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class MyWebView {

    Activity myActivity;
    WebView myWebView;
    MyDevice myDevice;
    /**
     * Null when the three-argument constructor is used, which selects the chrome client without
     * progress.
     */
    ProgressBar myProgressBar;
    LinearLayout lytError;
    /**
     * Set only by the five-argument constructor and null otherwise, which disables the
     * video-container chrome client.
     */
    FrameLayout myVideoView;


    /**
     * 创建WebView封装
     *
     * @param activity Activity
     */
    @SuppressLint("SetJavaScriptEnabled")
    public MyWebView(Activity activity, WebView webView, LinearLayout lytError) {
        this.myActivity = activity;
        this.myWebView = webView;
        this.myDevice = new MyDevice(activity);
        this.myProgressBar = null;
        this.lytError = lytError;
        this.setMyWebView();
    }

    /**
     * 创建WebView封装
     *
     * @param activity Activity
     */
    @SuppressLint("SetJavaScriptEnabled")
    public MyWebView(Activity activity, WebView webView, ProgressBar progressBar, LinearLayout lytError) {
        this.myActivity = activity;
        this.myWebView = webView;
        this.myDevice = new MyDevice(activity);
        this.myProgressBar = progressBar;
        this.lytError = lytError;
        this.setMyWebView();
    }

    /**
     * 创建WebView封装
     *
     * @param activity Activity
     */
    @SuppressLint("SetJavaScriptEnabled")
    public MyWebView(Activity activity, WebView webView, ProgressBar progressBar, LinearLayout lytError, FrameLayout lytVideoView) {
        this.myActivity = activity;
        this.myWebView = webView;
        this.myDevice = new MyDevice(activity);
        this.myProgressBar = progressBar;
        this.lytError = lytError;
        this.myVideoView = lytVideoView;
        this.setMyWebView();
    }

    /**
     * 配置WebView
     */
    private void setMyWebView() {
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(false);                          // 不支持缩放
        webSettings.setBuiltInZoomControls(false);                  // 不使用内置缩放控件
        webSettings.setDefaultFontSize(16);                          // 默认字体大小
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);           // 布局算法 NORMAL
        webSettings.setJavaScriptEnabled(true);                                       // 启用JavaScript
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);                   // JavaScript自动打开窗口
        // Web Storage
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        webSettings.setUseWideViewPort(true);                                         // 支持viewport meta 标签
        webSettings.setLoadWithOverviewMode(true);                                    // 缩放至屏幕的大小
        webSettings.setSaveFormData(true);                                            // 保存表单数据
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {                    // API 19
            webSettings.setLoadsImagesAutomatically(true);                            // 支持自动加载图片
        } else {
            webSettings.setLoadsImagesAutomatically(false);                            // 不支持自动加载图片
        }
        myWebView.setSoundEffectsEnabled(true);                                       // 触摸时播放音效
        // 有网络时不使用缓存，无网络时优先使用缓存
        if (myDevice.isNetworkConnected()) {
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // web视图
        MyWebViewClient myWebViewClient = new MyWebViewClient(myActivity, myWebView, lytError);
        myWebView.setWebViewClient(myWebViewClient);

        // 进度条与视频的全屏播放
        MyWebChromeClient myWebChromeClient = null;
        // Three cases: both views, progress bar only, or neither. A video container without a
        // progress bar also falls to the plain client.
        if (myProgressBar != null && myVideoView != null) {
            myWebChromeClient = new MyWebChromeClient(myWebView, myProgressBar, myVideoView);
        } else if (myProgressBar != null && myVideoView == null) {
            myWebChromeClient = new MyWebChromeClient(myWebView, myProgressBar);
        } else {
            myWebChromeClient = new MyWebChromeClient(myWebView);
        }
        myWebView.setWebChromeClient(myWebChromeClient);
        // APPJSPlus Web交互
        APPJSPlus myAPPJSPlus = new APPJSPlus(myActivity, myWebView);
        // Scripts reach the object by the name APPJSPlus; the binding applies to pages loaded
        // after this call.
        myWebView.addJavascriptInterface(myAPPJSPlus, "APPJSPlus");
    }


    /**
     * 根据所给的 url 加载页面
     * void
     */
    public void LoadUrl(String url) {
        myWebView.loadUrl(url);
    }

    /**
     * 带附加请求头加载页面
     * void
     */
    public void LoadUrl(String url, Map<String, String> headers) {
        // The headers are sent with this request only.
        myWebView.loadUrl(url, headers);
    }

    /**
     * 加载JavaScript 脚本
     * void
     */
    public void LoadJavascript(String javascript) {
        // The javascript: prefix runs the script in the current page, so "init()" is loaded as
        // "javascript:init()".
        myWebView.loadUrl("javascript:".concat(javascript));
    }

    /**
     * 使用给定的数据加载网页
     * void
     */
    public void LoadData(String data, String mimeType, String encoding) {
        myWebView.loadData(data, mimeType, encoding);
    }

    /**
     * 以给定的基础URL加载数据
     * void
     */
    public void LoadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        myWebView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * 以POST方式加载页面，参数为编码格式为“application/x-www-form-urlencoded”的数据
     * void
     */
    public void PostUrl(String url, String postdata) {
        // The body bytes come from EncodingUtils.getBytes using the charset name given here.
        myWebView.postUrl(url, EncodingUtils.getBytes(postdata, "base64"));
    }

}
