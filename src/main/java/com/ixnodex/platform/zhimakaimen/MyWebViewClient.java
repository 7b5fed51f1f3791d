package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

/**
 * Keeps links in the view, and shows lytError while the last page failed to load.
 */
public class MyWebViewClient extends WebViewClient {

    Activity myActivity;
    WebView myWebView;
    LinearLayout lytError;
    boolean isError = false;

    public MyWebViewClient(Activity activity, WebView webView, LinearLayout lytError) {
        this.myActivity = activity;
        this.myWebView = webView;
        this.lytError = lytError;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        isError = false;
        super.onPageStarted(view, url, favicon);
    }

    /**
     * Called for the main frame only (the newer overload hands main-frame errors on to this one).
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        isError = true;
        if (lytError != null) {
            lytError.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!isError && lytError != null) {
            lytError.setVisibility(View.GONE);
        }
        super.onPageFinished(view, url);
    }
}
