/*
 * Base screen with a shared top bar: after the parent onCreate it looks up the title and
 * right-hand text views, and sends the bar's back button to normal back handling.
 */
package com.telmevia.jmqx.ui.activity.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.telmevia.jmqx.R;

public abstract class CenterTitleActivity extends BaseActivity{
    protected TextView tvTitle;
    protected TextView rightText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tvTitle = loadView(R.id.common_top_layout_title);
        rightText = loadView(R.id.common_top_layout_right);
    }

    public void onBackButtonClick(View v){
        onBackPressed();
    }

    public void setCenterTitle(String title){
        // tvTitle stays null until onCreate has looked it up, so an earlier call does nothing.
        if(tvTitle != null){
            tvTitle.setText(title);
        }
    }
}
