/*
 * Runs the Bluetooth binding step. onCreate creates the BleBindHolder, resets the binding state in
 * BluetoothLeManager, shows the holder and then subscribes to the event bus. Each BleCaliStepEvent
 * passes its count to the holder, and the subscription is dropped in onDestroy.
 */
package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.telmevia.adas.ble.BluetoothLeManager;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.eventbus.BleCaliStepEvent;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.telmevia.jmqx.ui.viewholder.BleBindHolder;
import com.umeng.analytics.MobclickAgent;

import org.greenrobot.eventbus.Subscribe;

public class BleBindActivity extends CenterTitleActivity {

    private BleBindHolder holder;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        holder = new BleBindHolder(this);
        setCenterTitle(getString(R.string.drive_lead_ble_cali));
        initAction();
        EventUtils.register(this);
    }

    private void initAction() {
        // Binding state is reset before the holder is shown, so the holder starts from that reset
        // state.
        BluetoothLeManager.getInstance().resetBleBind();
        holder.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ble_bind;
    }

    /**
     * Counts are delivered only between register in onCreate and unregister in onDestroy; events
     * posted outside that span never reach the holder.
     */
    @Subscribe
    public void onEvent(BleCaliStepEvent event) {
        holder.setCurrentCount(event.count);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onEvent(mContext, "ADASHardBack");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtils.unregister(this);
    }
}
