package com.telmevia.jmqx.ui.activity.base;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Parent of every screen: sets the layout given by getLayoutId() as the content view, so
 * subclasses can look views up right after super.onCreate.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(getLayoutId());
    }

    public abstract int getLayoutId();

    /**
     * The cast is unchecked, so V must match the found view's real type.
     */
    public <V extends View> V loadView(int id) {
        return (V) findViewById(id);
    }

    protected void startActivity(Class<?> c) {
        startActivity(new Intent(this, c));
    }

    /**
     * Opens the url in whatever app handles it (a browser or a store app).
     */
    protected void startUriActivity(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
