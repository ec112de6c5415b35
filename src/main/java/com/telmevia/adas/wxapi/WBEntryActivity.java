/*
 * Receives the outcome of a Weibo share. Both the launching intent and any later one go to the
 * shared ShareManager's mWeiboShareAPI, with this activity as the handler, which calls back
 * onResponse. That method shows a long toast for the result and then closes the activity.
 */
package com.telmevia.adas.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.telmevia.adas.R;
import com.telmevia.jmqx.manager.ShareManager;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

public class WBEntryActivity extends Activity implements IWeiboHandler.Response {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareManager.getInstance().mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ShareManager.getInstance().mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    private void showResultToast(int ret) {
        Toast.makeText(this,ret, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        if (baseResp != null) {
            // 0: success, 1: cancelled, 2: failed
            switch (baseResp.errCode) {
                case 0:
                    showResultToast(R.string.errcode_success);
                    break;
                case 1:
                    showResultToast(R.string.errcode_cancel);
                    break;
                case 2:
                    // On failure the SDK's errMsg is appended to the localized failure text, so
                    // the user sees the reason the SDK gives.
                    Toast.makeText(this, getString(R.string.errcode_fail)+ baseResp.errMsg, Toast.LENGTH_LONG).show();
                    break;
            }
        }
        // Runs for every response, including a null one and codes outside 0 to 2, which show no
        // toast.
        finish();
    }
}
