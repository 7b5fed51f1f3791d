/*
 * Stand-in of QQ's SDK, which is not served here: a plain stand-in of the QQ app that answers
 * each share at once. Written from the app's callers (qqapi/QQShare, qqapi/BaseUiListener).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onCancel();

    void onError(UiError uiError);
}
