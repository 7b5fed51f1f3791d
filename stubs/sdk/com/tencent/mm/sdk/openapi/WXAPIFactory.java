/*
 * Stand-in of WeChat's SDK, which is not served here: a plain stand-in of the WeChat app.
 * Written from the app's callers (wxapi/WXEntryActivity, MyShareDialog).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    /** The extras in which the WeChat stand-in hands its answer to the app's WXEntryActivity. */
    static final String EXTRA_ERRCODE = "wxapi_resp_errcode";
    static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String registeredAppId;

            @Override
            public boolean registerApp(String id) {
                registeredAppId = id;
                return id != null;
            }

            /** Refuses, answering nothing, for an app that was not registered under this API's id.
             *  Else answers ERR_OK for a web page with a link, ERR_SENT_FAILED otherwise, as WeChat
             *  does: by starting the app's .wxapi.WXEntryActivity. */
            @Override
            public boolean sendReq(BaseReq req) {
                if (registeredAppId == null || !registeredAppId.equals(appId)) {
                    return false;
                }
                boolean ok = req instanceof SendMessageToWX.Req
                        && ((SendMessageToWX.Req) req).message != null
                        && ((SendMessageToWX.Req) req).message.mediaObject != null
                        && ((SendMessageToWX.Req) req).message.mediaObject.webpageUrl != null
                        && !((SendMessageToWX.Req) req).message.mediaObject.webpageUrl.isEmpty();
                Intent intent = new Intent();
                intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_ERRCODE, ok ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_SENT_FAILED);
                intent.putExtra(EXTRA_TRANSACTION, req.transaction);
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERRCODE)) {
                    return false;
                }
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_SENT_FAILED);
                resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
