/*
 * Stand-in of QQ's SDK, which is not served here: a plain stand-in of the QQ app that answers
 * each share at once. Written from the app's callers (qqapi/QQShare, qqapi/BaseUiListener).
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
