// Stand-in for the Umeng push SDK's in-app card close callback (com.umeng.message.inapp), which no
// registry here serves.
package com.umeng.message.inapp;

public interface IUmengInAppMsgCloseCallback {
    void onClose();
}
