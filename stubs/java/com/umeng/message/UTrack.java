// Stand-in for the Umeng push SDK's UTrack (com.umeng.message), which no registry here serves:
// only its alias callback.
package com.umeng.message;

public class UTrack {
    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
