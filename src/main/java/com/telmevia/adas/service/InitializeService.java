package com.telmevia.adas.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.telmevia.adas.listener.AlarmEventListener;
import com.telmevia.adas.media.SoundManager;
import com.telmevia.adas.utils.AppUtils;

import org.apache.log4j.Logger;

/**
 * Start-up work that AppApplication hands off its main thread: the app folders, the alert sounds
 * and the alarm dispatcher (its own thread, which plays the sounds and stores the alarm events),
 * then the boot prompt. The service stops itself when done; the dispatcher and sounds stay.
 */
public class InitializeService extends IntentService {
    private static final String ACTION_INIT = "com.telmevia.adas.service.action.INIT";
    private static final Logger log = Logger.getLogger(InitializeService.class.getSimpleName());

    public InitializeService() {
        super("InitializeService");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction(ACTION_INIT);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_INIT.equals(intent.getAction())) {
            return;
        }
        Context context = getApplicationContext();
        AppUtils.createAppPath();
        SoundManager.getInstance().load(context);
        AlarmEventListener.getInstance().register(context);
        // Plays "boot", or "no_sdcard" without an external card.
        AlarmEventListener.getInstance().post(AlarmEventListener.MSG_BOOT_READY);
        log.info("InitializeService done");
    }
}
