package com.telmevia.adas.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.telmevia.adas.R;
import com.telmevia.jmqx.manager.ShareManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WBEntryActivityTest {

    @Test
    public void aFailedShareAnswersWithOneToastCarryingTheReasonAndCloses() {
        ShareManager.getInstance().init(Robolectric.buildActivity(Activity.class).setup().get());
        Intent failed = new Intent(RuntimeEnvironment.getApplication(), WBEntryActivity.class)
                .putExtra(WeiboShareSDK.EXTRA_ERR_CODE, 2).putExtra(WeiboShareSDK.EXTRA_ERR_MSG, "no network");
        Activity answer = Robolectric.buildActivity(WBEntryActivity.class, failed).setup().get();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(answer.getString(R.string.errcode_fail) + "no network", ShadowToast.getTextOfLatestToast());
        assertTrue(answer.isFinishing());
    }
}
