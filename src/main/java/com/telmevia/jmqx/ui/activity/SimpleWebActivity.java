/*
 * Shows the page at the url extra in a JavaScript-enabled WebView. The title comes from the title
 * extra when it is non-empty, and otherwise from each title the page reports. Back walks the page
 * history first, and the WebView is destroyed along with the screen.
 */
package com.telmevia.jmqx.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;

/**
 * A web page (help, demo videos, activities) under the shared title bar. With an empty title the
 * page's own title is shown. Back steps back through the page history before closing.
 */
public class SimpleWebActivity extends CenterTitleActivity {
    private static final String EXTRA_URL = "url";
    private static final String EXTRA_TITLE = "title";

    private WebView webView;

    /**
     * Starting an activity from a non-Activity context, such as the application or a service,
     * needs FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case. From an Activity, the
     * page joins that Activity's task.
     */
    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, SimpleWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_simple_web;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once and declared final so the chrome client below can use it; a null title and ""
        // both count as no title.
        final boolean useTitle = !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TITLE));
        if (useTitle) {
            setCenterTitle(getIntent().getStringExtra(EXTRA_TITLE));
        }
        webView = loadView(R.id.simple_web_wv);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this page rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // With a fixed title from the extra, page titles are ignored so they never
                // overwrite it.
                if (!useTitle) {
                    setCenterTitle(title);
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView's resources before the activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }
}
