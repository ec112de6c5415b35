/*
 * Shows a portrait help screen with two independent two-tab selectors and several buttons that
 * pass fixed web addresses to startUriActivity. onCreate does all the work: it sets the centred
 * title, looks up each view with loadView, and attaches click listeners. Each tab listener updates
 * both header colours, both underlines and both content panes at once, so the two tabs of a pair
 * always stay in opposite states. The first state shown on screen comes from the layout, because
 * no handler runs until a tab is tapped. onResume and onPause report the screen to Umeng
 * analytics.
 */
package com.telmevia.jmqx.ui.activity.portrait;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

public class PortraitDriveSetBuyCartTipActivity extends CenterTitleActivity {


	/**
	 * Header views of the first tab pair; only the allRl and holdRl click handlers change them.
	 */
	private TextView                 buyTv           ;
	private TextView                 allTitleTv      ;
	private TextView                 allUnderlineTv  ;
	private TextView                 holdTitleTv     ;
	private TextView                 holdUnderlineTv ;
	/**
	 * Content panes of the first tab pair; exactly one is VISIBLE after any tab tap.
	 */
	private LinearLayout             allLL           ;
	private LinearLayout             holdLL          ;
	private RelativeLayout           allRl           ;
	private RelativeLayout           holdRl          ;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title is set through the base class rather than from the layout.
		setCenterTitle(getString(R.string.set_buy_cart_tip));

		buyTv = (TextView) loadView(R.id.drive_set_adas_buy);
		// Tapping this button passes a fixed product address to startUriActivity.
		buyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUriActivity("https://item.taobao.com/item.htm?spm=a230r"
						+ ".1.14.1.2CyKdq&id=530734831082&ns=1&abbucket=19#detail");
			}
		});

		// The second buy button opens the same address as the first.
		TextView buyTv = (TextView) loadView(R.id.drive_set_adas_buy2);
		buyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUriActivity("https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=530734831082&ns=1&abbucket=19#detail");
			}
		});

		allTitleTv = (TextView) loadView(R.id.buy_cart_tip_title_tv);
		allUnderlineTv = (TextView) loadView(R.id.buy_tip_all_underline_tv);
		holdTitleTv = (TextView) loadView(R.id.buy_cart_tip_title2_tv);
		holdUnderlineTv = (TextView) loadView(R.id.buy_tip_hold_underline_tv);
		allLL = (LinearLayout) loadView(R.id.buy_tip_all_ll);
		holdLL = (LinearLayout) loadView(R.id.buy_tip_hold_ll);

		allRl = (RelativeLayout) loadView(R.id.buy_tip_all_rl);
		holdRl = (RelativeLayout) loadView(R.id.buy_tip_hold_rl);

		// Tapping allRl makes its title blue with a visible underline and the other title white.
		// holdUnderlineTv becomes INVISIBLE, so it keeps its space and the header row does not
		// shift. holdLL becomes GONE, so it takes no space and allLL fills the area.
		allRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allTitleTv.setTextColor(getResources().getColor(R.color.blue));
				allUnderlineTv.setVisibility(View.VISIBLE);
				holdTitleTv.setTextColor(getResources().getColor(R.color.white));
				holdUnderlineTv.setVisibility(View.INVISIBLE);
				allLL.setVisibility(View.VISIBLE);
				holdLL.setVisibility(View.GONE);
			}
		});

		// This mirrors the allRl handler, so both must change together if a tab's look changes.
		holdRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				allTitleTv.setTextColor(getResources().getColor(R.color.white));
				allUnderlineTv.setVisibility(View.INVISIBLE);
				holdTitleTv.setTextColor(getResources().getColor(R.color.blue));
				holdUnderlineTv.setVisibility(View.VISIBLE);
				allLL.setVisibility(View.GONE);
				holdLL.setVisibility(View.VISIBLE);
			}
		});



		// A second tab pair whose state is kept entirely apart from the all/hold pair.
		zxAllRl = (RelativeLayout)loadView(R.id.buy_tip_zhixing_all_rl);
		qxAllRl = (RelativeLayout)loadView(R.id.buy_tip_qixing_all_rl);
		zxallTitleTv = (TextView)loadView(R.id.buy_cart_tip_zhixing_title_tv);
		zxallUnderlineTv = (TextView)loadView(R.id.buy_tip_all_zhixing_underline_tv);
		qxallTitleTv = (TextView)loadView(R.id.buy_cart_tip_qixing_title_tv);
		qxallUnderlineTv = (TextView)loadView(R.id.buy_tip_all_qixing_underline_tv);
		zxSv = (ScrollView)loadView(R.id.buy_tip_zhixing_all_sv);
		qxSv = (ScrollView)loadView(R.id.buy_tip_qixing_all_sv);

		zxBuyIv = (ImageView)loadView((R.id.buy_tip_zhixing_all_iv));
		qxBuyIv = (ImageView)loadView((R.id.buy_tip_qixing_all_iv));

		// Showing zxSv and hiding qxSv swaps which scrollable content is on screen.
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

		// The zx image opens a different product address than the other buttons.
		zxBuyIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUriActivity("https://item.taobao.com/item.htm?spm=a1z10.3-c-s.w4002-16886227681.33.6f79c9984iJ8HC&id=552995275907");
			}
		});

		// The qx image reuses the address used by both buy buttons.
		qxBuyIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUriActivity("https://item.taobao.com/item.htm?spm=a230r.1.14.1.2CyKdq&id=530734831082&ns=1&abbucket=19#detail");
			}
		});
	}
	/**
	 * These fields are declared after onCreate but are assigned only inside it, so they stay null
	 * until onCreate runs.
	 */
	private RelativeLayout           zxAllRl    ;
	private RelativeLayout           qxAllRl    ;
	private TextView                 zxallTitleTv;
	private TextView                 zxallUnderlineTv;
	private TextView                 qxallTitleTv;
	private TextView                 qxallUnderlineTv;

	private ScrollView zxSv       ;
	private ScrollView qxSv       ;

	private ImageView  zxBuyIv;
	private ImageView  qxBuyIv;

	@Override
	public int getLayoutId() {
		// Every view id looked up in onCreate must exist in this layout, or the cast or listener
		// call fails.
		return R.layout.activity_buy_cart_tip_portrait;
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The Umeng calls are paired, and each onResume report needs the matching onPause for the
		// page session to close.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
