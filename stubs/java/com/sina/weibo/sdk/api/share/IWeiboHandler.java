// Stand-in for the Weibo SDK's handler (com.sina.weibo.sdk.api.share.IWeiboHandler), which no
// registry here serves.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
