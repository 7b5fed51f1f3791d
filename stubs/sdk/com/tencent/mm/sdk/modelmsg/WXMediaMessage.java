/*
 * Stand-in of WeChat's SDK, which is not served here: a plain stand-in of the WeChat app.
 * Written from the app's callers (wxapi/WXEntryActivity, MyShareDialog).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public WXWebpageObject mediaObject;

    public WXMediaMessage(WXWebpageObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
