/*
 * Turns location, satellite-status and fix-event broadcasts into app state. Each location fix
 * updates speed, pushes the position to the native layer, records a track point, re-applies the
 * ADAS warning switches and posts a speed event. register must run before broadcasts arrive,
 * because it stores the Context and builds the coordinate converter the receiver uses; unregister
 * reuses that stored Context. The three broadcast branches write shared state into SystemAPI's
 * state info, and the test and low energy flags in Constants change how speed and switches are
 * handled.
 */
package com.telmevia.adas.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Parcelable;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.telmevia.adas.Constants;
import com.telmevia.adas.JniInterface;
import com.telmevia.adas.bean.GpsDataInfo;
import com.telmevia.adas.bean.GpsStatusInfo;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.device.SystemAPI;
import com.telmevia.adas.map.WeatherExecutor;
import com.telmevia.adas.media.JMCameraManager;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.jmqx.eventbus.UpdateSpeedEvent;

import org.apache.log4j.Logger;

public class GpsListener {
    private static GpsListener INSTANCE;

    private CoordinateConverter converter;
    private final String TAG = GpsListener.class.getSimpleName();
    private Logger log = Logger.getLogger(TAG);
    /**
     * Guards against registering the same receiver twice. register still rebuilds the converter
     * and replaces the stored Context on each call.
     */
    private boolean isRegister = false;
    private float speed = 0;
    /**
     * Time of the last posted GPS-loss alarm. Starting at 0 makes the first loss report
     * immediately.
     */
    private long currentGpsLoseTime = 0;
    /**
     * Latched true once the weather lookup has been started, so it starts at most once per
     * instance.
     */
    private boolean isWeatherSearch = false;

    private GpsListener() {}

    public static GpsListener getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new GpsListener();
        }
        return INSTANCE;
    }

    private Context context;

    public void register(Context context) {
        this.context = context;
        converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);

        if (!isRegister) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.jimu.gps.location.change");
            intentFilter.addAction("android.intent.action.jimu.gps.status.change");
            intentFilter.addAction("android.intent.action.jimu.gps.event.change");
            context.registerReceiver(gpsUpdateReceiver, intentFilter);
            isRegister = true;
            log.info("GPS BroadcastReceiver register success!");
        }
    }

    public void unregister() {
        if (isRegister) {
            try {
                // Unregisters with the Context saved by the latest register call. If this throws,
                // isRegister stays true.
                context.unregisterReceiver(gpsUpdateReceiver);
                isRegister = false;
                log.debug("GPS broadcastReceiver unRegister success!");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private final BroadcastReceiver gpsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.jimu.gps.location.change".equals(action)) {

                    GpsDataInfo location = (GpsDataInfo) intent.getSerializableExtra("android.intent.action.jimu.gps.location.change");
                    if (location != null) {
                        speed = location.getSpeed();

                        // Speeds above 2.78 get 3/3.6 (about 0.833) added, which is 3 in the units
                        // produced by the ×3.6 conversion below. For example, 5 becomes about
                        // 5.833 and is stored as (int)(5.833×3.6+0.5) = 21 instead of 18. Speeds
                        // at or below 2.78 keep their raw value.
                        if (speed > 2.78f) {
                            speed += 3 / 3.6f;
                        }

                        // Test mode overrides the measured speed after the offset, so every
                        // consumer below sees the fixed test speed.
                        if (Constants.TEST_MODE) {
                            speed = Constants.TEST_SPEED;
                        }

                        // The native layer gets the raw latitude and longitude from the broadcast,
                        // before conversion.
                        JniInterface.SetCurrentGps(speed, location.getLatitude(), location.getLongitude());

                        LatLng outOfChina = new LatLng(location.getLatitude(), location.getLongitude());
                        // register sets the converter up to go from GPS coordinates into the map
                        // SDK's coordinate system. The converted result is what gets stored and
                        // published.
                        converter.coord(outOfChina);
                        LatLng newLatLng = converter.convert();
                        // Track points and switch updates happen only while a camera is open; the
                        // state info below is updated either way.
                        if (JMCameraManager.getInstance().getmCamera() != null) {
                            // Speed is stored as an integer rounded after ×3.6; for example, 8.33
                            // gives (int)(29.988+0.5) = 30.
                            SQLiteFactory.getInstance().getGpsDao().insertGps(newLatLng.latitude, newLatLng.longitude, location.getBearing(), (int) (speed * 3.6f + 0.5f));

                            int ldwSwitch = SystemAPI.instance().getLdwSwitch();
                            int fcwSwitch = SystemAPI.instance().getFcwSwitch();
                            int ffSwitch = SystemAPI.instance().getFcwFollowSwitch();

                            // In low energy mode, forward collision warning is turned off at low speed
                            if (speed != 0 && speed <= 8.33 && Constants.LOW_ENERGY_MODE) {
                                // Below 8.33 (about 30 after ×3.6) in low energy mode, only
                                // channel 1 is switched off, and only when its setting is on;
                                // channels 0 and 2 keep whatever was last set. A speed of 0, or
                                // any faster speed, restores all three channels from the saved
                                // settings.
                                if (fcwSwitch == 1) {
                                    JniInterface.SetAdasSwitch(1, 0);
                                }
                            } else {
                                JniInterface.SetAdasSwitch(0, ldwSwitch);
                                JniInterface.SetAdasSwitch(1, fcwSwitch);
                                JniInterface.SetAdasSwitch(2, ffSwitch);
                            }
                        }


                        SystemAPI.instance().getStateInfo().setLongitude(newLatLng.longitude);
                        SystemAPI.instance().getStateInfo().setLatitude(newLatLng.latitude);
                        SystemAPI.instance().getStateInfo().setSpeed(speed);
                        SystemAPI.instance().getStateInfo().setGpsLocation(true);
                        SystemAPI.instance().getStateInfo().setGpsState(1);

                        EventUtils.post(new UpdateSpeedEvent(speed));

                        // The weather lookup waits for the logged-in flag in shared preferences
                        // and then starts once. A fix received before login simply repeats the
                        // check on the next fix.
                        boolean hasLogin = (Boolean) SPUtils.get(context, "has_login", false);

                        if (!isWeatherSearch && hasLogin) {
                            isWeatherSearch = true;
                            WeatherExecutor.getInstance().init(context);
                        }
                    }
            }

            else if ("android.intent.action.jimu.gps.status.change".equals(action)) {

                    Parcelable[] gps =  intent.getParcelableArrayExtra("android.intent.action.jimu.gps.status.change");
                    // Copies the parcelables into a typed array of the same length, casting each
                    // element to GpsStatusInfo.
                    GpsStatusInfo[] infos = new GpsStatusInfo[gps.length];
                    int i = 0;
                    for (Parcelable g : gps) {
                        GpsStatusInfo info = (GpsStatusInfo) g;
                        infos[i++] = info;
                    }
                    SystemAPI.instance().getStateInfo().setInfos(infos);

            }

            else if ("android.intent.action.jimu.gps.event.change".equals(action)) {

                    // A missing extra reads as 0, which falls to default and changes nothing.
                    int flag = intent.getIntExtra("android.intent.action.jimu.gps.event.change", 0);
                    switch (flag) {
                        case -1:
                            // In test mode a loss is ignored, so the fixed test speed is not
                            // zeroed.
                            if (!Constants.TEST_MODE) {
                                SystemAPI.instance().getStateInfo().setGpsState(0);
                                SystemAPI.instance().getStateInfo().setSpeed(0);

                                if (SystemAPI.instance().getStateInfo().getGpsState() == 0) {
                                    // Feeds speed 0 to the native layer together with the last
                                    // position held in state info.
                                    JniInterface.SetCurrentGps(0.0f, SystemAPI.instance().getStateInfo().getLatitude(), SystemAPI.instance().getStateInfo().getLongitude());
                                }
                                boolean hasLogin = (Boolean) SPUtils.get(context, "has_login", false);
                                // Report GPS loss at most once a minute
                                if (System.currentTimeMillis() - currentGpsLoseTime > 60 * 1000 && hasLogin) {
                                    // The timestamp advances only when an alarm is posted.
                                    // Repeated losses within 60 s post nothing, and losses before
                                    // login post nothing and leave the timer unchanged.
                                    currentGpsLoseTime = System.currentTimeMillis();
                                    AlarmEventListener.getInstance().post(202);
                                }
                                log.info("GPS Location Lose!");
                            }
                            break;
                        case 1:
                            // Both a first fix (1) and a regained fix (2) mark GPS as available;
                            // the next location broadcast restores speed and position.
                            SystemAPI.instance().getStateInfo().setGpsState(1);
                            log.info("GPS Location On Fist!");
                            break;
                        case 2:
                            SystemAPI.instance().getStateInfo().setGpsState(1);
                            log.info("GPS Location On Again!");
                            break;
                        default:
                            break;
                    }

            }
        }

    };

    public boolean isRegister() {
        return isRegister;
    }
}
