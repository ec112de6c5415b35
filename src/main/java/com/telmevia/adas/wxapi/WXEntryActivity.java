/*
 * Receives callbacks from the WeChat open SDK. Each launching or re-delivered intent goes to
 * handleIntent on the shared ShareManager's API, with this activity as handler, so results arrive
 * in onResp and requests in onReq. An intent the API does not accept shows an unsupported toast
 * and closes the activity. A result shows a toast chosen by its error code and also closes it.
 */
package com.telmevia.adas.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.telmevia.adas.R;
import com.telmevia.jmqx.manager.ShareManager;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Exceptions from looking up the API or handling the intent are printed rather than
        // rethrown, so a failure here does not crash the launch.
        try {
            boolean ret=false;
            ret=ShareManager.getInstance().getApi().handleIntent(getIntent(), this);
            if(!ret){
                Toast.makeText(this, R.string.errcode_unsupported,Toast.LENGTH_LONG).show();
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newest intent rather than the one that created
        // the activity.
        setIntent(intent);
        boolean ret=false;
        ret=ShareManager.getInstance().getApi().handleIntent(intent, this);
        if(!ret){
            Toast.makeText(this, R.string.errcode_unsupported,Toast.LENGTH_LONG).show();
            finish();
        }

    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests are accepted without action, since no request type has a case of its own.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.e("share","wx onResp="+baseResp.errStr);
        // Every code ends in a string resource: the four known codes map to their own text, and
        // any other code falls to the unknown message.
        int result = 0;
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = R.string.errcode_unsupported;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }

        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        finish();
    }
}
