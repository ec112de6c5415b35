/*
 * Offers purchase shortcuts and setup guides, with all six views sharing one click listener. The
 * three image buttons log a "Buy" analytics event naming the item and open an external product
 * page through startUriActivity. The two text labels open the holder mounting guide or the
 * Bluetooth binding screen, and the function label opens a help page in SimpleWebActivity.
 * onResume and onPause report the page to the analytics agent.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

public class BuyCartActivity extends CenterTitleActivity {

    private ImageView buyHoldIv;
    private ImageView buySensorIv;
    private ImageView buyAllIv;
    private TextView holdTv;
    private TextView sensorTv;
    private TextView funcShowTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_cart;
    }


    /**
     * Views are bound and listeners attached once from onCreate. Every view registered here needs
     * a matching case in the listener's switch, or its taps do nothing.
     */
    private void init(){
        setCenterTitle(getString(R.string.set_buy_cart));
        funcShowTv = (TextView) loadView(R.id.drive_func_show_tv);
        holdTv = (TextView) loadView(R.id.buy_cart_1_tv);
        sensorTv = (TextView) loadView(R.id.buy_cart_2_tv);
        buyHoldIv = (ImageView) loadView(R.id.buy_cart_1_iv);
        buySensorIv = (ImageView) loadView(R.id.buy_cart_2_iv);
        buyAllIv = (ImageView) loadView(R.id.buy_cart_3_iv);

        holdTv.setOnClickListener(click);
        sensorTv.setOnClickListener(click);
        buyHoldIv.setOnClickListener(click);
        buySensorIv.setOnClickListener(click);
        buyAllIv.setOnClickListener(click);
        funcShowTv.setOnClickListener(click);
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.buy_cart_1_iv:
                    // The analytics event is logged before navigation starts, so the click is
                    // recorded even when the product page then takes the user elsewhere.
                    Toolkits.MobclickAgentEvent(mContext, "Buy", "Bracket");
                    goTaobao("https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=551554019379&ns=1&abbucket=19#detail");
                    break;
                case R.id.buy_cart_2_iv:
                    Toolkits.MobclickAgentEvent(mContext, "Buy", "Smartnut");
                    goTaobao("https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=550423887628&ns=1&abbucket=19#detail");
                    break;
                case R.id.buy_cart_3_iv:
                    Toolkits.MobclickAgentEvent(mContext, "Buy", "Combo");
                    goTaobao("https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=530734831082&ns=1&abbucket=19#detail");
                    break;
                case R.id.buy_cart_1_tv:
                    Intent intent = new Intent(mContext, DriveLeadHolderActivity.class);
                    // The isFromBuy flag marks this launch as coming from the purchase screen, for
                    // DriveLeadHolderActivity to read.
                    intent.putExtra("isFromBuy",true);
                    startActivity(intent);
                    break;
                case R.id.buy_cart_2_tv:
                    startActivity(BleBindActivity.class);
                    break;
                case R.id.drive_func_show_tv:
                    // The last argument is the page title shown by SimpleWebActivity, taken from
                    // the help string resource.
                    SimpleWebActivity.start(mContext,"http://app.example/server/web/help/video?style=qx&content=demo",getString(R.string.pc_help));

                    break;
            }
        }
    };

    /**
     * A thin wrapper, so that every product link goes through the base class's startUriActivity.
     */
    private void goTaobao(String url){
        startUriActivity(url);
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
