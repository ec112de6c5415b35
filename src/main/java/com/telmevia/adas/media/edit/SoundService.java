package com.telmevia.adas.media.edit;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;

/**
 * Plays the background-music preview of the edit screen. Extras: "operate" 0 = play;
 * "sound_bg_res_id" the raw track to loop. Operate 0 without a track pauses or resumes the
 * current one. Stopping the service stops the music.
 */
public class SoundService extends Service {
    private static final String TAG = "SoundService";
    public static final int OPERATE_PLAY = 0;
    private MediaPlayer player;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getIntExtra("operate", -1) == OPERATE_PLAY) {
            int resId = intent.getIntExtra("sound_bg_res_id", -1);
            if (resId != -1) {
                play(resId);
            } else if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                } else {
                    player.start();
                }
            }
        }
        return START_NOT_STICKY;
    }

    private void play(int resId) {
        release();
        try {
            player = MediaPlayer.create(this, resId);
        } catch (RuntimeException e) {
            Log.e(TAG, "cannot play track " + resId, e);
        }
        if (player != null) {
            player.setLooping(true);
            player.start();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }
}
