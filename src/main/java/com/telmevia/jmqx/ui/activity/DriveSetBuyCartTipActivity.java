/*
 * Shows a purchase guide with two independent pairs of tabs and several buy buttons that open
 * product pages. onCreate finds each view through loadView and then wires click listeners. Each
 * tab listener recolors both titles, swaps the underline visibility, and shows one content panel
 * while hiding its sibling. The selected tab is therefore held only in view properties, not in a
 * field. The first tab pair also reports the picked tab to the analytics agent, and the lifecycle
 * overrides pair that agent's pause and resume calls.
 */
package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

/**
 *
 * 购买流程
 */
public class DriveSetBuyCartTipActivity extends CenterTitleActivity {

    /**
     * Top buy button. A second one, buyTv2, stays a local because nothing uses it after its
     * listener is set.
     */
    private TextView buyTv;

    /**
     * title
     */
    private TextView holdTitleTv;
    private TextView allTitleTv;

    /**
     * line
     */
    private TextView holdUnderlineTv;
    private TextView allUnderlineTv;
    
    /**
     * Content panels of the first tab pair. After either tab is clicked, one is VISIBLE and the
     * other GONE.
     */
    private LinearLayout allLL;
    private LinearLayout holdLL;

    /**
     * Clickable tab areas of the first pair. Their listeners drive the title, underline and panel
     * fields above.
     */
    private RelativeLayout allRl;
    private RelativeLayout holdRl;

    /**
     * Tab areas of the second pair. Clicking these never changes allLL or holdLL.
     */
    private RelativeLayout zxAllRl;
    private RelativeLayout qxAllRl;
    /**
     * title
     */
    private TextView zxallTitleTv;
    private TextView qxallTitleTv;

    /**
     * line
     */
    private TextView zxallUnderlineTv;
    private TextView qxallUnderlineTv;

    /**
     * Scrolling panels switched by zxAllRl and qxAllRl. Whenever one is shown, the other is GONE.
     */
    private ScrollView zxSv;
    private ScrollView qxSv;

    /**
     * Buy images inside the two scrolling panels.
     */
    private ImageView zxBuyIv;
    private ImageView qxBuyIv;
    /**
     * Gives the base class its layout resource. The ids looked up in onCreate refer to views in
     * this layout.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_buy_cart_tip;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(getString(R.string.set_buy_cart_tip));

        buyTv = loadView(R.id.drive_set_adas_buy);

        buyTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buyTv, buyTv2 and qxBuyIv all pass this same product address to
                // startUriActivity. Only zxBuyIv uses a different one.
                startUriActivity("https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=530734831082&ns=1&abbucket=19#detail");
            }
        });
        TextView buyTv2 = loadView(R.id.drive_set_adas_buy2);

        buyTv2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUriActivity("https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=530734831082&ns=1&abbucket=19#detail");
            }
        });

        allTitleTv = loadView(R.id.buy_cart_tip_title_tv);
        allUnderlineTv = loadView(R.id.buy_tip_all_underline_tv);

        holdTitleTv = loadView(R.id.buy_cart_tip_title2_tv);
        holdUnderlineTv = loadView(R.id.buy_tip_hold_underline_tv);

        allLL = loadView(R.id.buy_tip_all_ll);
        holdLL = loadView(R.id.buy_tip_hold_ll);

        allRl = loadView(R.id.buy_tip_all_rl);
        holdRl = loadView(R.id.buy_tip_hold_rl);
        allRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Logs a "Buy" event labelled "Combo" before switching. The other tab logs
                // "Bracket", so analytics record which tab users pick.
                Toolkits.MobclickAgentEvent(mContext,"Buy","Combo");
                allTitleTv.setTextColor(getResources().getColor(R.color.blue));
                allUnderlineTv.setVisibility(View.VISIBLE);

                holdTitleTv.setTextColor(getResources().getColor(R.color.white));
                // INVISIBLE keeps the unselected underline's space, so the tab row does not shift.
                // The panels use GONE so the hidden one takes no room.
                holdUnderlineTv.setVisibility(View.INVISIBLE);

                allLL.setVisibility(View.VISIBLE);
                holdLL.setVisibility(View.GONE);
            }
        });
        holdRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the handler above with every value swapped. Editing one handler without
                // the other could leave both titles blue or both panels shown.
                Toolkits.MobclickAgentEvent(mContext,"Buy","Bracket");

                allTitleTv.setTextColor(getResources().getColor(R.color.white));
                allUnderlineTv.setVisibility(View.INVISIBLE);

                holdTitleTv.setTextColor(getResources().getColor(R.color.blue));
                holdUnderlineTv.setVisibility(View.VISIBLE);

                allLL.setVisibility(View.GONE);
                holdLL.setVisibility(View.VISIBLE);
            }
        });


        // Runs on every onCreate, so a recreated activity, for example after rotation, records
        // another "Show" event.
        Toolkits.MobclickAgentEvent(mContext,"Buy","Show","");
        /**
         * 直行驱行
         */
        zxAllRl = loadView(R.id.buy_tip_zhixing_all_rl);
        qxAllRl = loadView(R.id.buy_tip_qixing_all_rl);


        zxallTitleTv = loadView(R.id.buy_cart_tip_zhixing_title_tv);
        zxallUnderlineTv = loadView(R.id.buy_tip_all_zhixing_underline_tv);

        qxallTitleTv = loadView(R.id.buy_cart_tip_qixing_title_tv);
        qxallUnderlineTv = loadView(R.id.buy_tip_all_qixing_underline_tv);
        zxSv = loadView(R.id.buy_tip_zhixing_all_sv);
        qxSv = loadView(R.id.buy_tip_qixing_all_sv);

        zxBuyIv = loadView(R.id.buy_tip_zhixing_all_iv);
        qxBuyIv = loadView(R.id.buy_tip_qixing_all_iv);

        // Unlike the first pair, these tab listeners log no analytics event.
        zxAllRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zxSv.setVisibility(View.VISIBLE);
                qxSv.setVisibility(View.GONE);

                zxallTitleTv.setTextColor(getResources().getColor(R.color.blue));
                zxallUnderlineTv.setVisibility(View.VISIBLE);

                qxallTitleTv.setTextColor(getResources().getColor(R.color.white));
                qxallUnderlineTv.setVisibility(View.INVISIBLE);

            }
        });


        qxAllRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zxSv.setVisibility(View.GONE);
                qxSv.setVisibility(View.VISIBLE);

                qxallTitleTv.setTextColor(getResources().getColor(R.color.blue));
                qxallUnderlineTv.setVisibility(View.VISIBLE);

                zxallTitleTv.setTextColor(getResources().getColor(R.color.white));
                zxallUnderlineTv.setVisibility(View.INVISIBLE);

            }
        });
        zxBuyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only buy control with its own product address.
                startUriActivity("https://item.taobao.com/item.htm?spm=a1z10.3-c-s.w4002-16886227681.33.6f79c9984iJ8HC&id=552995275907");
            }
        });
        qxBuyIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startUriActivity("https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=530734831082&ns=1&abbucket=19#detail");

            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the call in onResume so the analytics agent sees balanced page sessions for
        // this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }



}
