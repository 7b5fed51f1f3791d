/*
 * Stand-in of WeChat's SDK, which is not served here: a plain stand-in of the WeChat app.
 * Written from the app's callers (wxapi/WXEntryActivity, MyShareDialog).
 */
package com.tencent.mm.sdk.modelbase;

public class BaseReq {
    public String transaction;
}
