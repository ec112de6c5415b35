/*
 * Plays back the video recorded during one trip next to the trip's route on a map. On creation it
 * takes the current trip from MapManager, draws its GPS route and events, and loads the trip's
 * video files from TravelManager. It then starts the first file. A seek bar spans the whole trip
 * in the units of the trip timestamps. When the user releases the bar, the chosen time is matched
 * to the file that covers it, and that file is either seeked or loaded. The map view is forwarded
 * each lifecycle callback.
 */
package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.telmevia.adas.bean.Event;
import com.telmevia.adas.bean.FileEntity;
import com.telmevia.adas.bean.Gps;
import com.telmevia.adas.bean.Travel;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.MapManager;
import com.telmevia.jmqx.manager.TravelManager;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 趟次录像
 */
public class DriveRecordVideoActivity extends CenterTitleActivity {

    private MapView mapView;
    private AMap aMap;
    private SeekBar seekBar;
    /**
     * Plays one video file at a time; its source is swapped whenever the seek bar lands in a
     * different file.
     */
    private VideoView vv;
    private Travel travel = null;
    /**
     * Trip start copied for the seek listener, which adds bar progress to it to get back an
     * absolute timestamp.
     */
    private long startTime = 0;
    /**
     * Id of the file currently loaded in the video view; each seek compares against it to choose
     * between a plain seek and reloading the path.
     */
    private int currentPlayId = 0;

    /**
     * Video files overlapping the trip, each with its own start and end timestamp; stays null when
     * there is no current trip.
     */
    private List<FileEntity> fileList = null;

    @Override
    public int getLayoutId() {
        return R.layout.activity_drive_record_video_seekbar;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mapView = (MapView)findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setMapType(AMap.MAP_TYPE_NORMAL);

        // Icons are prepared before showGpsRoute below draws its markers.
        MapManager.getInstance().initIcon();

        seekBar = (SeekBar) loadView(R.id.drv_seekbar);
        vv = (VideoView) loadView(R.id.drv_vv);

        travel = MapManager.getInstance().getCurrentTravel();
        // With no current trip the map stays empty, the seek bar keeps its default range and no
        // video plays.
        if (travel != null){
            fileList = TravelManager.getInstance(mContext).getTravelVideoFileList(travel.getStartTime(), travel.getEndTime());

            List<Gps> gpsList = TravelManager.getInstance(mContext).getTravelGpsList(travel.getStartTime());
            List<Event> eventList = TravelManager.getInstance(mContext).getTravelEventList(travel.getStartTime());
            // The route is drawn only when at least one GPS point exists; events alone draw
            // nothing.
            if (gpsList.size() > 0){
                MapManager.getInstance().showGpsRoute(aMap, gpsList, eventList, travel);
            }
            startTime = travel.getStartTime();
            long endTime = travel.getEndTime();
            long drootAll  = endTime - startTime;
            // The bar's range is the trip length, so progress is an offset from the trip start; a
            // trip from 1,000,000 to 1,600,000 gives a max of 600,000.
            seekBar.setMax((int) drootAll);

            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Work happens only when the drag ends, so the video is not reloaded on every
                    // intermediate progress step.
                    int current = seekBar.getProgress();
                    if (fileList != null && fileList.size() > 0){

                        for (FileEntity fileEntity : fileList){
                            long currentTime = startTime + current;
                            // Both ends are inclusive; continuing the example, progress 30,000
                            // gives time 1,030,000, which falls in a file spanning 1,020,000 to
                            // 1,080,000 and yields offset 10,000, which seekTo reads as
                            // milliseconds.
                            if (currentTime >= fileEntity.getStart_timestamp() && currentTime <= fileEntity.getEnd_timestamp()){
                                int playId = fileEntity.getId();
                                // the offset into the file, counted from the file's own start
                                int offset = (int) (currentTime - fileEntity.getStart_timestamp());
                                // When the matching file is already loaded, only the playback
                                // position changes and the source is not reset.
                                if (currentPlayId == playId){
                                    vv.seekTo(offset);
                                } else {
                                    long start = fileEntity.getStart_timestamp();
                                    // The path is rebuilt from the file's start timestamp
                                    // formatted by DateUtils, so it must match the name the file
                                    // was stored under.
                                    String path = AppUtils.VIDEO_PREFIX + DateUtils.millisecondToDate2(start) + ".mp4";
                                    vv.setVideoPath(path);
                                    vv.start();
                                    vv.seekTo(offset);
                                    currentPlayId = playId;
                                }
                            }
                        }

                    }
                }
            });

            // Starts the first file from its beginning and records its id, so a later seek into
            // that file only moves the position.
            if (fileList != null && fileList.size() > 0) {
                currentPlayId = fileList.get(0).getId();
                String path = AppUtils.VIDEO_PREFIX + DateUtils.millisecondToDate2(fileList.get(0).getStart_timestamp()) + ".mp4";
                vv.setVideoPath(path);
                vv.start();
            }
        }


    }

    @Override
    public void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView.onResume ()，实现地图生命周期管理
        mapView.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView.onPause ()，实现地图生命周期管理
        mapView.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，实现地图生命周期管理
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mapView.onDestroy ()，实现地图生命周期管理
        mapView.onDestroy();
        // Drops the map reference once the map view has been destroyed.
        aMap = null;
    }
}
