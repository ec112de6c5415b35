// Stand-in for the Weibo SDK's share response (com.sina.weibo.sdk.api.share.BaseResponse), which no
// registry here serves.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
