/*
 * Shares a link with a title, summary and image, either to QQ messages or to QQ Zone, through a
 * client created for a fixed app id. The constructor creates that client, so both share methods
 * can be called right after construction. Each share gets its own BaseUiListener, which reports
 * the result as a "qqshare" broadcast.
 */
package com.ixnodex.platform.zhimakaimen.qqapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.Tencent;

public class QQShare {
    static final String APP_ID = "YOUR_QQ_APP_ID";
    Activity myActivity;
    Tencent tencent;

    public QQShare(Activity activity) {
        this.myActivity = activity;
        regQQAPI();
    }

    //注册qq分享
    public void regQQAPI() {
        // The client is built from the application context, not from the activity itself.
        this.tencent = Tencent.createInstance(APP_ID, this.myActivity.getApplicationContext());
    }

    //分享到QQ消息
    public void shareToQQ(String title,String description,String link,String imgUrl) {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title",title);
        bundle.putString("summary",description);
        bundle.putString("targetUrl",link);
        bundle.putString("imageUrl",imgUrl);
        // Only the message share sets an app name; the zone share leaves it out.
        bundle.putString("appName","芝麻开门");
        tencent.shareToQQ(this.myActivity, bundle, new BaseUiListener(this.myActivity));
    }

    //分享到QQ空间
    public void shareToQQZone(String title,String description,String link,String imgUrl) {
        final Bundle bundle = new Bundle();
        bundle.putInt("req_type", 1);
        bundle.putString("title",title);
        bundle.putString("summary",description);
        bundle.putString("targetUrl",link);
        bundle.putString("imageUrl",imgUrl);
        tencent.shareToQzone(this.myActivity, bundle, new BaseUiListener(this.myActivity));
    }
}
