/*
 * Plays a bundled raw video in a VideoView built in code and inserted into a container, restarting
 * it in a loop after the first play ends. Tapping the back view opens the login screen and
 * finishes this one. onDestroy stops playback, clears the listeners and removes the view from its
 * container.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;

public class SplashVideoActivity extends BaseActivity {
    private static final String TAG = "SplashVideoActivity";
    private RelativeLayout mVideoViewContainer;
    private VideoView videoView;
    private TextView tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "restart00");

        init();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_splash;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops playback and detaches the listeners before the view is removed, so the player no
        // longer calls back into this screen.
        videoView.stopPlayback();
        videoView.setOnCompletionListener(null);
        videoView.setOnPreparedListener(null);
        mVideoViewContainer.removeAllViews();
        videoView = null;
    }

    private void init() {
        tv = loadView(R.id.back);

        if (mVideoViewContainer != null) {
            mVideoViewContainer.removeAllViews();
        }

        mVideoViewContainer = (RelativeLayout) findViewById(R.id.video_container);

        // Built with the application context, so the view is not tied to this activity's Context.
        videoView = new VideoView(getApplicationContext());

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.FILL_PARENT);

        params.addRule(RelativeLayout.CENTER_IN_PARENT);

        videoView.setLayoutParams(params);

        // Index 0 places the video beneath the container's other children.
        mVideoViewContainer.addView(videoView, 0);

        // An android.resource URI that names the raw resource by its id inside this package.
        String uri = "android.resource://" + getPackageName() + "/" + R.raw.temp;

        videoView.setVideoURI(Uri.parse(uri));

        // VideoView holds the start request until the media is prepared, so calling start right
        // after setVideoURI is enough.
        videoView.start();

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The first completion turns looping on and restarts, so every later play repeats
                // without another callback.
                mp.setLooping(true);
                mp.start();
            }
        });
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });
    }

    private void goNext() {

        Log.e(TAG, "flag0000");

        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes the splash from the back stack, so Back from the login screen does not
        // return here.
        finish();
    }
}
