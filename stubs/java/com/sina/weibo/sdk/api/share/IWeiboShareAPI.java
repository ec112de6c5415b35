// Stand-in for the Weibo SDK's share API (com.sina.weibo.sdk.api.share.IWeiboShareAPI), which no
// registry here serves.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);

    boolean sendRequest(Activity activity, BaseRequest request);
}
