/*
 * Stand-in of WeChat's SDK, which is not served here: a plain stand-in of the WeChat app.
 * Written from the app's callers (wxapi/WXEntryActivity, MyShareDialog).
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;

    public WXWebpageObject(String webpageUrl) {
        this.webpageUrl = webpageUrl;
    }
}
