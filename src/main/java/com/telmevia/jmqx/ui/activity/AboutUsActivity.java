package com.telmevia.jmqx.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;

/**
 * About page: the app's name and version, and the disclaimer, which opens in its normal (read
 * only) layout.
 */
public class AboutUsActivity extends CenterTitleActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(getString(R.string.about_us_title));
        TextView versionTv = loadView(R.id.about_us_version_tv);
        try {
            // The line stays empty when the manifest gives no version name.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (version != null) {
                versionTv.setText(getString(R.string.about_us_version, version));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        loadView(R.id.about_us_liability_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(LiabilityActivity.class);
            }
        });
    }
}
