/*
 * Turns each QQ share callback into a broadcast with action "qqshare", whose int extra "qqcode" is
 * 100 on completion, 200 on cancel and 300 on error, sent through the activity given to the
 * constructor.
 */
package com.ixnodex.platform.zhimakaimen.qqapi;

import android.app.Activity;
import android.content.Intent;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

//qq分享结果的监听UI监听器

public class BaseUiListener implements IUiListener {
    Activity myActivity;

    public BaseUiListener(Activity activity){
        this.myActivity=activity;
    }

    /**
     * The response object is ignored; only the fact of success is reported.
     */
    public void onComplete(Object response) {
        sendBroadcast(100);//qq分享成功
    }

    public void onCancel() {
        sendBroadcast(200);//qq取消分享
    }

    public void onError(UiError uiError) {
        sendBroadcast(300);//qq分享出错
    }

    //发送广播
    public void sendBroadcast(int qqcode){
        Intent intent = new Intent();
        intent.setAction("qqshare");//qqshare
        intent.putExtra("qqcode", qqcode);//设置标志值
        myActivity.sendBroadcast(intent);
    }
}
