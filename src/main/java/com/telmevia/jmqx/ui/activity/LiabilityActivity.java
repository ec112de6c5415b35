package com.telmevia.jmqx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telmevia.adas.utils.FileUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.widget.view.JmScrollView;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

public class LiabilityActivity extends CenterTitleActivity
{

    private JmScrollView sv;
    private RelativeLayout startLL;
    private LinearLayout normalLL;
    private TextView textView, textView1;
    private Button btn;

    @Override
    public int getLayoutId()
    {
        return R.layout.activity_liability;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setCenterTitle(getString(R.string.about_us_liability));

        normalLL = loadView(R.id.liability_nomarl);
        startLL = loadView(R.id.liability_start);

        // Any other value, including the default 0 when the extra is missing, keeps the layout's
        // initial visibility.
        if (getIntent().getIntExtra("from", 0) == 1)
        {
            normalLL.setVisibility(View.GONE);
            startLL.setVisibility(View.VISIBLE);
        }


        textView = loadView(R.id.text);
        textView1 = loadView(R.id.text1);

        // The same text goes into both views, so whichever layout is visible shows it. A failed
        // read only prints the stack trace and leaves both views as inflated.
        try
        {
            String str = FileUtils.convertStreamToString(getAssets().open("copyright.txt"));
            textView.setText(str);
            textView1.setText(str);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        btn = loadView(R.id.liability_btn);
        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // has_read is the preference LoginActivity.goNext checks, so later logins skip
                // this screen.
                SPUtils.put(mContext, "has_read", true);

                finish();

                startActivity(new Intent(mContext, DriveNaviMainActivity.class));
            }
        });

        sv = loadView(R.id.liability_sv);
        sv.setScrollViewListener(new JmScrollView.ScrollViewListener()
        {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy)
            {
                // The last child's bottom equals the view height plus scrollY only at the end of
                // the scroll. For example, a bottom of 2000, a height of 800 and a scrollY of 1200
                // give a diff of 0. Only an exact 0 enables the button, and nothing disables it
                // again.
                View view = (View) scrollView.getChildAt(scrollView.getChildCount() - 1);
                int diff = (view.getBottom() - (scrollView.getHeight() + scrollView.getScrollY()));
                if (diff == 0)
                {

                    // 滚动到底部的处理
                    btn.setEnabled(true);
                    btn.setBackgroundResource(R.drawable.blue_round_bg);
                }
            }
        });
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
