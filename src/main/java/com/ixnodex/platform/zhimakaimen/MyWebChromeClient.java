/*
 * Handles page-load progress and HTML full-screen video for one WebView. The progress bar and
 * video container are optional: without a bar, progress is ignored, and without a container,
 * full-screen requests are turned down at once. myCustomView marks whether a video view is
 * currently shown. It keeps the show and hide calls paired.
 */
package com.ixnodex.platform.zhimakaimen;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * The progress bar follows the page load and hides when it is done; a full-screen video view
 * goes into the video layout in place of the page, and back out.
 */
public class MyWebChromeClient extends WebChromeClient {

    WebView myWebView;
    ProgressBar myProgressBar;
    FrameLayout myVideoView;
    View myCustomView;
    CustomViewCallback myCustomViewCallback;

    public MyWebChromeClient(WebView webView) {
        this(webView, null, null);
    }

    public MyWebChromeClient(WebView webView, ProgressBar progressBar) {
        this(webView, progressBar, null);
    }

    public MyWebChromeClient(WebView webView, ProgressBar progressBar, FrameLayout videoView) {
        this.myWebView = webView;
        this.myProgressBar = progressBar;
        this.myVideoView = videoView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (myProgressBar != null) {
            myProgressBar.setProgress(newProgress);
            // At 100 the bar is hidden, and any lower value shows it again, for example when the
            // next page starts.
            myProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Refused with no container, or while one view is already shown. The callback tells the
        // WebView right away that nothing is displayed.
        if (myVideoView == null || myCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        myCustomView = view;
        myCustomViewCallback = callback;
        myVideoView.addView(view);
        myVideoView.setVisibility(View.VISIBLE);
        // The page is hidden so the video fills the space it left.
        myWebView.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        // Nothing to undo if no view is shown, so a stray hide is ignored.
        if (myCustomView == null) {
            return;
        }
        myVideoView.removeView(myCustomView);
        myVideoView.setVisibility(View.GONE);
        myWebView.setVisibility(View.VISIBLE);
        // Cleared before the callback, so a show that happens inside the callback is accepted.
        myCustomView = null;
        myCustomViewCallback.onCustomViewHidden();
    }
}
