/*
 * Full-screen player for a path passed in the "video_path" extra by the static startActivity
 * helper. initView hands the video view, seek bar, time labels and state image to a
 * VideoPlayController and starts playback at once, and initAction then wires back, play/pause,
 * controller callbacks and tap-to-toggle of the controls. The play icon is kept in step with the
 * playing state both after taps and through the controller's start, error and stop callbacks.
 * onDestroy releases the controller.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telmevia.adas.media.VideoPlayController;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;

public class VideoFullActivity extends BaseActivity {
    private VideoView vv;
    private SeekBar seekBar;
    private TextView startTv;
    private TextView endTv;
    private ImageView stateIv;
    private ImageView playIv;
    private VideoPlayController vpc;
    private RelativeLayout rl;
    private ProgressBar pb;
    private ImageView back;

    /**
     * Use this helper so the extra key matches the one initView reads.
     */
    public static void startActivity(Context context, String path) {
        Intent it = new Intent(context, VideoFullActivity.class);
        it.putExtra("video_path", path);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initAction();
    }

    private void initView() {
        // Null if the activity was started without the extra; the value goes to play unchanged.
        String videoPath = getIntent().getStringExtra("video_path");
        back = loadView(R.id.back);
        seekBar = loadView(R.id.video_seek_bar);
        vv = loadView(R.id.video_view);
        startTv = loadView(R.id.video_start_time_tv);
        endTv = loadView(R.id.video_end_time_tv);
        stateIv = loadView(R.id.image_video);
        playIv = loadView(R.id.full_play_iv);
        pb = loadView(R.id.video_progress_bar);
        rl = loadView(R.id.full_bottom_rl);

        // The controller must exist before initAction runs, since its listeners call vpc; onCreate
        // keeps that order.
        vpc = new VideoPlayController(vv, seekBar, startTv, endTv, stateIv);
        vpc.setView(pb);
        vpc.play(videoPath);

    }

    private void initAction() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        playIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles first, then reads the new state: playing shows the pause icon, paused
                // shows the play icon.
                vpc.doPauseResume();
                if (vpc.isPlaying()) {
                    playIv.setImageResource(R.drawable.pause_icon);
                } else {
                    playIv.setImageResource(R.drawable.play_icon);
                }
            }
        });

        // Callbacks cover changes not caused by the button, such as playback ending or failing, so
        // the icon never stays on pause.
        vpc.setStateListener(new VideoPlayController.OnVideoStateListener() {
            @Override
            public void onStart() {
                playIv.setImageResource(R.drawable.pause_icon);
            }

            @Override
            public void onError() {
                playIv.setImageResource(R.drawable.play_icon);
            }

            @Override
            public void onStop() {
                playIv.setImageResource(R.drawable.play_icon);
            }
        });
        vv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each finished tap toggles the bottom bar and back button together, keyed off
                // whether the bar is currently shown.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (rl.isShown()) {
                        rl.setVisibility(View.GONE);
                        back.setVisibility(View.GONE);
                    } else {
                        rl.setVisibility(View.VISIBLE);
                        back.setVisibility(View.VISIBLE);
                    }
                }
                // Returning true for every event, including ACTION_DOWN, is what lets the
                // ACTION_UP arrive, and it also stops the video view's own touch handling.
                return true;
            }
        });
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_video_full;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // vpc is only set in initView, so this guards a destroy that happens before that
        // assignment.
        if (vpc != null) {
            vpc.release();
        }
    }
}
