/*
 * Plays back a recorded trip's video clips in step with its map route, alarm events and lane and
 * forward-distance overlays. A Handler tick posted every second (seekRun) advances a playback
 * clock held as an absolute timestamp in currentPlayFileStartTime. Each tick moves the seek bar,
 * centres the map on the nearest GPS fix, shows an event found within a second of the clock, and
 * switches the VideoView to the clip covering that clock. Dragging the seek bar resets the same
 * clock and seeks inside the matching clip. Two background threads read the clock to draw the
 * overlays while the video plays, and stop once onDestroy clears aMap; the play button toggles the
 * START/PAUSE state that the tick and the seek both consult.
 */
package com.telmevia.jmqx.ui.activity;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.telmevia.adas.bean.Event;
import com.telmevia.adas.bean.Fcw;
import com.telmevia.adas.bean.FileEntity;
import com.telmevia.adas.bean.Gps;
import com.telmevia.adas.bean.Ldw;
import com.telmevia.adas.bean.Travel;
import com.telmevia.adas.db.SQLiteFactory;
import com.telmevia.adas.listener.AlarmEventListener;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.view.FCWDistance;
import com.telmevia.adas.widget.view.GuideView;
import com.telmevia.adas.widget.view.LDWLane;
import com.telmevia.adas.widget.view.RangeSeekBar;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.MapManager;
import com.telmevia.jmqx.manager.TravelManager;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 短途记录视频播放页
 */
public class DriveRecordVideo2Activity extends CenterTitleActivity {

    /**
     * Kept in a field because its own click callback, created before build() returns, has to reach
     * it to hide it.
     */
    private GuideView guideView;

    private ImageView playIv, eventIv;
    private RangeSeekBar seekBar;
    private VideoView vv;
    private MapView mapView;
    /**
     * Overlay views redrawn from the background threads started in fcwLdwThread, not from the UI
     * tick.
     */
    private LDWLane mLane = null;
    private FCWDistance mDistance = null;
    private TextView startTv, endTv, eventTv, noVideoTv, timeTv;
    private LinearLayout eventLL;
    private AMap aMap;
    /**
     * Trip taken from MapManager in onCreate; when it is null no lists are loaded, the seek bar
     * gets no range, and the clock stays at 0.
     */
    private Travel travel = null;
    /**
     * Absolute trip bounds in milliseconds; the seek bar runs from 0 to endTime - startTime, so a
     * seek bar value v stands for startTime + v.
     */
    private long startTime = 0, endTime = 0;
    /**
     * Id of the FileEntity currently loaded in the VideoView; starting at 0 makes the first clip
     * whose id differs from 0 load on the first tick.
     */
    private int currentPlayId = 0;
    /**
     * Holds the playback clock as an absolute timestamp rather than a clip's start; the tick, the
     * seek listener and both overlay threads all read it.
     */
    private long currentPlayFileStartTime = 0;
    private List<FileEntity> fileList = null;
    private List<Event> eventList = null;
    /**
     * Plain int fields used as a state flag; currentState starts at START, so playback begins
     * without a press of the play button.
     */
    private int START = 0, PAUSE = 1, STOP = 2, currentState = START;
    /**
     * Path of the clip last handed to the VideoView; the share button opens the editor with it, or
     * shows a toast while it is still null.
     */
    private String currentVideoFilePath = null;
    private Handler handler = new Handler();
    /**
     * One-second tick that drives playback; it reposts itself while the clock is within the trip
     * and stops once the clock passes endTime.
     */
    private Runnable seekRun = new Runnable() {

        @Override
        public void run() {
            try {
                // The event banner is hidden on every tick and shown again only when an event lies
                // near the current second, so it disappears one tick after the event.
                eventLL.setVisibility(View.GONE);
                // Snapshot of the clock so the time label, GPS lookup and event match all use the
                // same second, even though the clock is advanced later in the tick.
                final long cTime = currentPlayFileStartTime;
                // The seek bar moves only while playing; when paused the tick still runs and
                // re-renders the same second.
                if (seekBar != null && currentState == START) {
                    seekBar.setSelectedMinValue(seekBar.getSelectedMinValue() + 1000);
                }
                timeTv.setText(DateUtils.millisecondToHMSDate(cTime));
                Gps gps = SQLiteFactory.getInstance().getGpsDao().findNeareastByTime(cTime);
                if (gps != null) {
                    aMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(gps.getLatitude(), gps.getLongitude()), 17));
                }
                if (eventList != null && eventList.size() > 0) {
                    for (Event ev : eventList) {
                        // Matching window is plus or minus 1000 ms: with cTime = T + 10000, events
                        // stamped T + 9000 through T + 11000 match, and the break shows only the
                        // first match in list order.
                        if (ev.getTimestamp() >= cTime - 1000L && ev.getTimestamp() <= cTime + 1000L) {
                            eventLL.setVisibility(View.VISIBLE);
                            eventTv.setText(getEvent(ev.getType()));
                            eventIv.setImageResource(getEventIcon(ev.getType()));
                            break;
                        }
                    }
                }
                if (fileList != null && fileList.size() > 0) {
                    for (FileEntity en : fileList) {
                        // Finds the clip whose time span contains the clock; a clip is reloaded
                        // only when its id differs from the one already playing.
                        if (currentPlayFileStartTime >= en.getStart_timestamp() &&
                                currentPlayFileStartTime <= en.getEnd_timestamp()) {
                            final int playId = en.getId();
                            final long fileStartTime = en.getStart_timestamp();
                            // Offset of this clip's start from the trip start, used to turn the
                            // seek bar value into a position inside the clip.
                            final long diff = fileStartTime - startTime;
                            Log.e("drv", "playId=" + playId);
                            if (currentPlayId != playId) {
                                String filePath = AppUtils.VIDEO_PREFIX + DateUtils.millisecondToDate2(fileStartTime) + ".mp4";
                                currentVideoFilePath = filePath;
                                vv.setVideoPath(filePath);
                                vv.start();
                                // Example: clip starts 60000 ms after the trip start and the seek
                                // bar is at 75000, so the video seeks to 15000 ms into the clip.
                                vv.seekTo((int) (seekBar.getSelectedMinValue() - diff));
                                currentPlayId = playId;
                            }
                        }
                    }
                }

                // Advancing after the lookups means the next tick renders the following second;
                // while paused the clock is held.
                if (currentState == START) {
                    currentPlayFileStartTime += 1000L;
                }

                // Past endTime the tick is not reposted and updatePausePlay toggles the state,
                // which from START pauses the video and shows the play icon.
                if (currentPlayFileStartTime <= endTime) {
                    handler.postDelayed(seekRun, 1000L);
                } else {
                    updatePausePlay();
                }

                // The video is paused once the clock passes the end of the last clip, even when
                // the trip itself runs longer; with an empty list this line throws and the catch
                // absorbs it after the next tick has been posted.
                final long lastEndTime = fileList.get(fileList.size() - 1).getEnd_timestamp();
                if (currentPlayFileStartTime > lastEndTime) {
                    vv.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    /**
     * Returning true marks the error as handled, so VideoView shows no error dialog and does not
     * call the completion listener.
     */
    private MediaPlayer.OnErrorListener mpError = new MediaPlayer.OnErrorListener() {

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return true;
        }

    };
    private MediaPlayer.OnCompletionListener mpComp = new MediaPlayer.OnCompletionListener() {

        @Override
        public void onCompletion(MediaPlayer mp) {
        }

    };
    /**
     * Returning true marks each info event as handled; nothing else is done with it.
     */
    private MediaPlayer.OnInfoListener mpInfo = new MediaPlayer.OnInfoListener() {

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return true;
        }

    };
    private MediaPlayer.OnPreparedListener mpPre = new MediaPlayer.OnPreparedListener() {

        @Override
        public void onPrepared(MediaPlayer mp) {

        }

    };
    /**
     * Called with the new seek bar values; minValue is milliseconds from the trip start, and
     * maxValue is not used.
     */
    private RangeSeekBar.OnRangeSeekBarChangeListener rangeSeekBarChangeListener = new RangeSeekBar.OnRangeSeekBarChangeListener() {
        @Override
        public void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue) {
            int current = minValue;
            // Example: minValue 30000 sets the clock to startTime + 31000, one second past the
            // chosen point.
            long cTime = startTime + current + 1000L;
            currentPlayFileStartTime = cTime;
            timeTv.setText(DateUtils.millisecondToHMSDate(cTime));
            // the ticks stop past the end; a seek starts them again
            handler.removeCallbacks(seekRun);
            handler.postDelayed(seekRun, 1000L);
            Log.e("drv", "onStopTrackingTouch current=" + current);
            if (fileList != null && fileList.size() > 0) {
                for (FileEntity en : fileList) {
                    if (cTime >= en.getStart_timestamp() && cTime <= en.getEnd_timestamp()) {
                        final int playId = en.getId();
                        final long fileStartTime = en.getStart_timestamp();
                        final long diff = fileStartTime - startTime;
                        Log.e("drive", "playId=" + playId);
                        // Same clip: seek within it. Different clip: load it, start it only when
                        // the state is START so a paused view stays paused, then seek to the
                        // offset.
                        if (currentPlayId == playId) {
                            vv.seekTo((int) (seekBar.getSelectedMinValue() - diff));
                        } else {
                            String filePath = AppUtils.VIDEO_PREFIX + DateUtils.millisecondToDate2(fileStartTime) + ".mp4";
                            currentVideoFilePath = filePath;
                            vv.setVideoPath(filePath);
                            // In PAUSE the new clip is loaded and positioned without starting, so
                            // pressing play later starts from the chosen point.
                            if (currentState == START) {
                                vv.start();
                            }
                            vv.seekTo((int) (seekBar.getSelectedMinValue() - diff));
                            currentPlayId = playId;
                        }
                    }
                }
            }
        }
    };


    /**
     * Builds the map, views and trip data, starts the one-second tick at once, and ends by showing
     * the share-button guide.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(getString(R.string.drive_history_video_title));
        mapView = (MapView) findViewById(R.id.map);
        // The AMap MapView needs its lifecycle calls forwarded, starting with onCreate here before
        // getMap, and continued in onResume, onPause, onSaveInstanceState and onDestroy.
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        // Scroll gestures are off because every tick moves the camera to the current GPS fix and
        // would override a manual pan.
        aMap.getUiSettings().setScrollGesturesEnabled(false);
        // normal map type
        aMap.setMapType(1);
        MapManager.getInstance().initIcon();
        seekBar = loadView(R.id.drv_seekbar);
        vv = loadView(R.id.drv_vv);
        playIv = loadView(R.id.drive_record_play_iv);
        startTv = loadView(R.id.drive_record_start_tv);
        endTv = loadView(R.id.drive_record_end_tv);
        eventTv = loadView(R.id.drive_record_video_event_tv);
        eventIv = loadView(R.id.drive_record_video_event_iv);
        eventLL = loadView(R.id.drive_record_video_event_ll);
        noVideoTv = loadView(R.id.drive_video_no_video);
        timeTv = loadView(R.id.drive_video_time);
        mLane = loadView(R.id.ldw);
        mDistance = loadView(R.id.fcw);
        mLane.setSpeed(60);
        mDistance.setSpeed(60);
        // Video clips are looked up by the trip's start and end, while GPS points and events are
        // looked up by its start time only.
        travel = MapManager.getInstance().getCurrentTravel();
        if (travel != null) {
            fileList = TravelManager.getInstance(mContext).getTravelVideoFileList(travel.getStartTime(), travel.getEndTime());
            List<Gps> gpsList = TravelManager.getInstance(mContext).getTravelGpsList(travel.getStartTime());
            eventList = TravelManager.getInstance(mContext).getTravelEventList(travel.getStartTime());
            if (gpsList.size() > 0) {
                MapManager.getInstance().showGpsRoute(aMap, gpsList, eventList, travel);
            }
            startTime = travel.getStartTime();
            currentPlayFileStartTime = startTime;
            endTime = travel.getEndTime();

            long duration = endTime - startTime;

            startTv.setText(DateUtils.millisecondToHMDate(startTime));
            endTv.setText(DateUtils.millisecondToHMDate(endTime));

            Log.e("drv", "fileList size=" + fileList.size() + " duration=" + duration + " startTime=" + startTime);
            seekBar.setTravel(travel);
            seekBar.setVideoFileList(fileList);
            // The int cast limits the range to Integer.MAX_VALUE milliseconds, about 24.8 days of
            // trip length.
            seekBar.setRangeValues(0, (int) duration);
            seekBar.setOnRangeSeekBarChangeListener(rangeSeekBarChangeListener);
            // Overlay threads start only when clips exist; without clips the overlays are hidden
            // and the no-video label is shown instead.
            if (fileList != null && fileList.size() > 0) {
                fcwLdwThread();
            } else {
                noVideoTv.setVisibility(View.VISIBLE);
                mLane.setVisibility(View.GONE);
                mDistance.setVisibility(View.GONE);
            }

        }
        playIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mContext, "Pause/Play");
                updatePausePlay();
            }
        });


        vv.setOnErrorListener(mpError);
        vv.setOnCompletionListener(mpComp);
        vv.setOnInfoListener(mpInfo);
        vv.setOnPreparedListener(mpPre);



        // Posting immediately with the pause icon matches the initial START state, so the first
        // tick runs on the next loop pass rather than a second later.
        if (handler != null) {
            playIv.setImageResource(R.drawable.video_pause_icon);
            handler.post(seekRun);
        }

        ImageView topRightTv = loadView(R.id.common_top_layout_right_iv);
        topRightTv.setImageResource(R.drawable.icon_share_white);
        // Share opens the video editor on the clip currently playing, not on the whole trip.
        topRightTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toolkits.MobclickAgentEvent(mContext, "HistoryVideo", "Share");
                if (currentVideoFilePath != null) {
                    VideoEditActivity.startActivity(mContext, currentVideoFilePath);
                } else {
                    Toolkits.showToast(mContext, getString(R.string.drive_video_no_video));
                }
            }
        });
        // Text view placed beside the share button by the guide overlay built below.
        TextView tv=new TextView(this);
        tv.setText(getString(R.string.drive_video_share_tip));
        tv.setTextColor(getResources().getColor(R.color.white));
        tv.setTextSize(20);
        RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        tv.setLayoutParams(lp);
        //添加自定义View
        guideView = GuideView.Builder.newInstance(this)

                .setTargetView(topRightTv)

                .setCustomGuideView(tv)

                .setDirction(GuideView.Direction.LEFT_BOTTOM)

                .setShape(GuideView.MyShape.CIRCULAR)// 设置圆形显示区域，

                .setBgColor(getResources().getColor(R.color.shadow))

                .setOnclickListener(new GuideView.OnClickCallback() {

                    // Clicking the guide hides it and then calls showOnce on it.
                    @Override
                    public void onClickedGuideView() {
                        guideView.hide();
                        guideView.showOnce();
                    }
                }).build();

        //调用显示方法显示
        guideView.show();
    }



    /**
     * Sizes the video area to 16:9 using the screen height left between the top and bottom bars.
     * Example: a height of 1920 with bars of 150 and 570 leaves 1200, giving 2133 by 1200 after
     * the int casts.
     */
    private void initVideoLayout() {
        final View view = loadView(R.id.drv_video_rl);
        // Posted so it runs after layout, when the bars' measured heights are available; before
        // that they would read 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                Point outSize = new Point();
                getWindowManager().getDefaultDisplay().getSize(outSize);
                View top = loadView(R.id.set_top_rl);
                View bottom = loadView(R.id.drv_bottom_rl);
                int childHeightSize = outSize.y - top.getMeasuredHeight() - bottom.getMeasuredHeight();
                // 16:9 video area filling the height between top and bottom bars
                float videoWidth = childHeightSize * 16.0f / 9.0f;
                float videoHeight = childHeightSize;
                view.setLayoutParams(new LinearLayout.LayoutParams((int) videoWidth, (int) videoHeight));
            }
        });
    }

    /**
     * Starts two threads, one drawing lane-departure rows and one drawing forward-distance rows
     * for the current second of the clock.
     */
    private void fcwLdwThread() {
        new Thread() {

            @Override
            public void run() {
                super.run();
                // Each loop runs until onDestroy sets aMap to null.
                while (aMap != null) {
                    try {
                        // Rows are drawn only while the clock is within the trip and the video is
                        // actually playing; otherwise the thread checks again after one second.
                        if (currentPlayFileStartTime <= endTime
                                && vv.isPlaying()) {
                            List<Ldw> ldwList = SQLiteFactory.getInstance().getLdwDao().selectLdw(currentPlayFileStartTime);
                            if (ldwList != null && ldwList.size() > 0 && mLane != null) {
                                for (Ldw ldw : ldwList) {
                                    mLane.drawLane(ldw.getX1(), ldw.getY1(), ldw.getX2(), ldw.getY2(),
                                            ldw.getX3(), ldw.getY3(), ldw.getX4(), ldw.getY4(), ldw.getLane_state());
                                    // Spreads one second's rows evenly across that second: 4 rows
                                    // are drawn 250 ms apart, so the batch takes about 1000 ms
                                    // before the clock is read again.
                                    sleep(1000 / ldwList.size());
                                }
                            }
                            continue;
                        } else {
                            sleep(1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }.start();

        new Thread() {

            @Override
            public void run() {
                super.run();
                while (aMap != null) {
                    try {
                        if (currentPlayFileStartTime <= endTime
                                && vv.isPlaying()) {
                            // Same pacing as the lane thread: the rows for the clock's second are
                            // spread over about one second.
                            List<Fcw> fcwList = SQLiteFactory.getInstance().getFcwDao().selectFcw(currentPlayFileStartTime);
                            if (fcwList != null && fcwList.size() > 0 && mDistance != null) {
                                for (Fcw fcw : fcwList) {
                                    // The rectangle flag is set before every draw, so each row is
                                    // drawn with its box.
                                    mDistance.setNeedRect(true);
                                    mDistance.drawDistance(fcw.getX(), fcw.getY(), fcw.getW(), fcw.getH(), fcw.getSec());
                                    sleep(1000 / fcwList.size());
                                }
                            }
                            continue;
                        } else {
                            sleep(1000);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the tick stops any further seekRun after destroy; clearing aMap then ends both
        // overlay threads at their next loop check.
        handler.removeCallbacks(seekRun);
        mapView.onDestroy();
        aMap = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive_record_video;
    }

    /**
     * Flips between START and PAUSE, pauses or starts the video to match, swaps the button icon
     * and logs the action; PAUSE leads back to START.
     */
    private void updatePausePlay() {
        if (currentState == START) {
            currentState = PAUSE;
            vv.pause();
            playIv.setImageResource(R.drawable.video_play_icon);
            Toolkits.MobclickAgentEvent(mContext, "HistoryVideo", "Pause");
        } else {
            currentState = START;
            vv.start();
            playIv.setImageResource(R.drawable.video_pause_icon);
            Toolkits.MobclickAgentEvent(mContext, "HistoryVideo", "Play");
        }
    }

    /**
     * Maps an event type to its banner icon; the lane-departure types 1 and 2 share one icon, and
     * any type not listed returns 0.
     */
    private int getEventIcon(int eventType) {
        int iconRes = 0;
        switch (eventType) {
            case 1:
            case 2:
                iconRes = R.drawable.amap_detail_road;
                break;
            case 3:
                iconRes = R.drawable.amap_detail_range;
                break;
            case 5:
                iconRes = R.drawable.amap_detail_car;
                break;
            case AlarmEventListener.MSG_EVENT_SUDDEN_DOWN:
                iconRes = R.drawable.amap_detail_slow;
                break;
            case AlarmEventListener.MSG_EVENT_SUDDEN_UP:
                iconRes = R.drawable.amap_detail_add;
                break;
            case AlarmEventListener.MSG_EVENT_SUDDEN_TURN:
                iconRes = R.drawable.amap_detail_turn;
                break;
            case AlarmEventListener.MSG_EVENT_OVER_SPEED:
                iconRes = R.drawable.amap_detail_over;
                break;
        }
        return iconRes;
    }

    /**
     * Maps an event type to the banner label shown by the tick; any type not listed yields an
     * empty label.
     */
    private String getEvent(int eventType) {
        String event = "";
        switch (eventType) {
            case 1:
                event = "\u5de6\u8f66\u9053\u504f\u79bb";
                break;
            case 2:
                event = "\u53f3\u8f66\u9053\u504f\u79bb";
                break;
            case 3:
                event = "\u8f66\u8ddd\u76d1\u6d4b";
                break;
            case 4:
                event = "\u6e9c\u8f66\u544a\u8b66";
                break;
            case 5:
                event = "\u524d\u8f66\u78b0\u649e";
                break;
            case 6:
                event = "\u8ddf\u8f66\u63d0\u9192";
                break;
            case 10:
                event = "\u673a\u667a\u8c46\u6293\u62cd";
                break;
            case 11:
                event = "APP\u6293\u62cd";
                break;
            case AlarmEventListener.MSG_EVENT_SUDDEN_DOWN:
                event = "\u6025\u51cf\u901f";
                break;
            case AlarmEventListener.MSG_EVENT_SUDDEN_UP:
                event = "\u6025\u52a0\u901f";
                break;
            case AlarmEventListener.MSG_EVENT_SUDDEN_TURN:
                event = "\u6025\u8f6c\u5f2f";
                break;
            case AlarmEventListener.MSG_EVENT_OVER_SPEED:
                event = "\u8d85\u901f";
                break;
        }
        return event;
    }
}
