/*
 * Stand-in of WeChat's SDK, which is not served here: a plain stand-in of the WeChat app.
 * Written from the app's callers (wxapi/WXEntryActivity, MyShareDialog).
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;
}
