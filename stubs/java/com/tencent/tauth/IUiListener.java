// Stand-in for the Tencent QQ open SDK's listener (com.tencent.tauth.IUiListener), which no
// registry here serves.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
