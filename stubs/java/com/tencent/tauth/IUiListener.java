// Stand-in for QQ's SDK (com.tencent.tauth, not served by a registry): the callback of sign-in and share calls.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
