/*
 * Stand-in of QQ's SDK, which is not served here: a plain stand-in of the QQ app that answers
 * each share at once. Written from the app's callers (qqapi/QQShare, qqapi/BaseUiListener).
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(params, listener);
    }

    /** Complete for a share that has a target URL, an error otherwise. */
    private void share(Bundle params, IUiListener listener) {
        String targetUrl = params.getString("targetUrl");
        if (targetUrl != null && !targetUrl.isEmpty()) {
            listener.onComplete(params);
        } else {
            listener.onError(new UiError(-1, "targetUrl is empty", appId));
        }
    }
}
