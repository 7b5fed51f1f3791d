/*
 * Stand-in of WeChat's SDK, which is not served here: a plain stand-in of the WeChat app.
 * Written from the app's callers (wxapi/WXEntryActivity, MyShareDialog).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
