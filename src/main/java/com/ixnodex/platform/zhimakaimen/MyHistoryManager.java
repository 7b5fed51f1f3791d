/*
 * Steps the given WebView back one page on the UI thread when it has history, and otherwise does
 * nothing.
 */
package com.ixnodex.platform.zhimakaimen;

import android.app.Activity;
import android.webkit.WebView;

public class MyHistoryManager
{

    private Activity myActivity;
    private WebView myWebView;

    public MyHistoryManager(Activity activity, WebView webView)
    {
        myActivity = activity;
        myWebView = webView;
    }

    public void historyBack()
    {
        if(!myActivity.isFinishing()) {
            myActivity.runOnUiThread(new Runnable() {
                @Override
                public void run()
                {
                    // With no earlier page there is no fallback, so the activity stays open and
                    // unchanged.
                    if(myWebView.canGoBack()) {
                        myWebView.goBack();
                    }
                }
            });
        }
    }

}
