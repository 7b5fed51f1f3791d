/*
 * Receives the response the WeChat app sends back, maps its error code to a result code,
 * broadcasts that code and then closes itself. onCreate builds an API object and hands it the
 * launching intent, which calls back onReq or onResp on this activity. Results go out as a
 * "wxshare" broadcast with the int extra "wxcode" for any receiver registered for that action.
 */
package com.ixnodex.platform.zhimakaimen.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

//微信授权分享回调
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    private IWXAPI wxapi = null; //微信分享api

    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        wxapi = WXAPIFactory.createWXAPI(this,APP_ID,false);
        wxapi.handleIntent(getIntent(),this); //处理微信传来的Intent
    }

    //接收微信的请求
    public void onReq(BaseReq Request) {
    }

    //收到微信返回的消息
    public void onResp(BaseResp Response) {
        int wxcode = 0;

        switch (Response.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                wxcode = 100;//微信授权成功
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                wxcode = 200;//微信取消授权
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                wxcode = 300;//微信授权出错
                break;
            // Any other error code becomes 400, so receivers can tell it apart from the three
            // known outcomes.
            default:
                wxcode = 400;
                break;
        }

        //发送消息给主活动
        Intent intent=new Intent();
        intent.setAction("wxshare");
        intent.putExtra("wxcode",wxcode);//设置标志值
        sendBroadcast(intent);
        //关闭自己
        finish();
    }
}
