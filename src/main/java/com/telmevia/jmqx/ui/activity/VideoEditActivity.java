/*
 * Plays a local video in a filtered preview and lets the user pick a time range, one filter or
 * scene, one background track, and text or sticker overlays, then cuts the clip, bakes the choices
 * in and uploads it for sharing. Pressing the top-right button starts a chain: filterGenerate,
 * then musicGenerate, then editGenerate, then uploadVideo. Each stage reads the shared field path,
 * writes its own temporary file and points path at that file before calling the next stage. A
 * failed stage resets path to the cut clip and deletes the stage files. The flags isEditting and
 * isUploading keep the button from starting a second chain, and onDestroy deletes every temporary
 * file.
 */
package com.telmevia.jmqx.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmevia.adas.bean.Article;
import com.telmevia.adas.media.edit.DefaultData;
import com.telmevia.adas.media.edit.DefaultDataEntity;
import com.telmevia.adas.media.edit.EditAdapter;
import com.telmevia.adas.media.edit.Epeditor.EpDraw;
import com.telmevia.adas.media.edit.Epeditor.EpEditor;
import com.telmevia.adas.media.edit.Epeditor.EpVideo;
import com.telmevia.adas.media.edit.Epeditor.OnEditorListener;
import com.telmevia.adas.media.edit.ExtractDecodeEditEncodeMuxTest;
import com.telmevia.adas.media.edit.FilterAdapter;
import com.telmevia.adas.media.edit.FilterEffect;
import com.telmevia.adas.media.edit.GPUImageExtTexFilter;
import com.telmevia.adas.media.edit.GPUImageFilterTools;
import com.telmevia.adas.media.edit.ImageCreator;
import com.telmevia.adas.media.edit.ImageObject;
import com.telmevia.adas.media.edit.MusicAdapter;
import com.telmevia.adas.media.edit.OperateUtils;
import com.telmevia.adas.media.edit.OperateView;
import com.telmevia.adas.media.edit.SDUtil;
import com.telmevia.adas.media.edit.SceneAdapter;
import com.telmevia.adas.media.edit.SoundService;
import com.telmevia.adas.media.edit.TextObject;
import com.telmevia.adas.media.edit.TuyaView;
import com.telmevia.adas.media.edit.VideoCutHelper;
import com.telmevia.adas.media.edit.VideoSurfaceView;
import com.telmevia.adas.net.client.DefaultResponseHandle;
import com.telmevia.adas.net.http.ResponseError;
import com.telmevia.adas.net.utils.HttpNetUtil;
import com.telmevia.adas.utils.AppUtils;
import com.telmevia.adas.utils.DateUtils;
import com.telmevia.adas.utils.FileUtils;
import com.telmevia.adas.utils.SPUtils;
import com.telmevia.adas.utils.ThumbnailUtil;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.adas.widget.view.VideoCutRangeSeekBar;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.manager.DialogManager;
import com.telmevia.jmqx.manager.ShareManager;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;

/**
 * Deprecation warnings are suppressed for calls such as the no-argument Handler constructor and
 * Resources.getColor(int). The class itself is the click listener for the four tab headers
 * registered in initView.
 */
@SuppressWarnings("deprecation")
public class VideoEditActivity extends CenterTitleActivity implements View.OnClickListener {
    private static final String TAG = VideoEditActivity.class.getSimpleName();
    /**
     * Range values are milliseconds, from 0 to the MediaPlayer duration set in initGLView; the
     * selected minimum and maximum are read when the next button is pressed.
     */
    private VideoCutRangeSeekBar rsb;
    /**
     * 开始时间
     */
    private TextView startTv;
    /**
     * 选中时间长度
     */
    private TextView midTv;
    /**
     * 结束时间
     */
    private TextView endTv;
    /**
     * Source file from the "videoPath" intent extra; it is never reassigned, so the cut always
     * starts from the untouched source.
     */
    private String videoPath;
    /**
     * Working file of the export chain: the source, then the cut clip, then FILTER_VIDEO,
     * MUSIC_VIDEO and EDIT_VIDEO as each stage succeeds; the uploaded file is whatever it holds
     * when uploadVideo runs.
     */
    private String path;
    /**
     * 默认长度
     */
    private int time = 10000;

    /**
     * Length in milliseconds of the clip actually cut; compressAudio turns it into whole seconds
     * and uploadVideo sends it with the file.
     */
    private int duration;

    /**
     * Output of the filter stage. It is static but reassigned with a fresh timestamp in every
     * initView, so each screen instance gets its own name.
     */
    public static String FILTER_VIDEO = "";

    /**
     * Copied from the cut helper after a successful cut; in this class it is only logged.
     */
    private boolean isAudio;

    /**
     * File copy of the base_filter drawable that loadImage uses to build the filter thumbnails;
     * deleteFile removes it.
     */
    private String baseFilterFilePath;
    /**
     * The cut clip, set right after decodeVideo succeeds; musicFail and the edit failure path
     * reset path to it.
     */
    private String originalPath;

    /**
     * Preview area; initGLView resizes it to the same half-width 16:9 box as the surface view.
     */
    private RelativeLayout rl_videoview;
    /**
     * Layer snapshotted into a bitmap twice: once as the OperateView background in fillContent and
     * once as the overlay image in editGenerate.
     */
    private RelativeLayout rl_tuya;
    private TuyaView tv_video;

    /**
     * Receives the OperateView once layout has given it a non-zero width.
     */
    private RelativeLayout rl_touch_view;

    private RecyclerView recy_filter;
    private RecyclerView recy_music;
    private RecyclerView recy_edit;
    private RecyclerView recy_scene;

    // 滤镜adapter
    private FilterAdapter filterAdapter;
    // 音乐adapter
    private MusicAdapter musicAdapter;
    // 编辑adapter
    private EditAdapter editAdapter;
    // 场景adapter
    private SceneAdapter sceneAdapter;

    private TextView tv_filter;
    private TextView tv_music;
    private TextView tv_edit;
    private TextView tv_scene;

    /**
     * At most one of the four flags is true at a time; onClick tests them so that re-tapping the
     * open tab does nothing.
     */
    private boolean isSelectFilter = true;
    private boolean isSelectMusic = false;
    private boolean isSelectEdit = false;
    private boolean isSelectScene = false;

    // 是否选中场景
    private boolean isScene = false;

    /**
     * Item positions in the filter, music and scene grids; 0 means "none" in every stage that
     * reads them.
     */
    private int filterPosition = 0;
    private int musicPosition = 0;
    private int scenePosition = 0;

    /**
     * Filter used by the encoder, kept separate from the preview instance; the click handler
     * clears it before adding, so it holds at most one filter.
     */
    private ArrayList<GPUImageFilter> mFilterType = new ArrayList<GPUImageFilter>();
    private ArrayList<GPUImageFilter> mSceneFilterType = new ArrayList<GPUImageFilter>();
    /**
     * Synchronized because MutliThread fills it off the main thread while the UI thread reads it.
     * The order follows sdUtilList: five music-tab tracks first, then scene tracks 1 to 6.
     */
    private List<String> musicList = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Resource-to-file helpers built in saveMusicRes, each resolved to a path by MutliThread.
     */
    public List<SDUtil> sdUtilList = new ArrayList<SDUtil>();

    /**
     * True while a non-zero music-tab track is chosen; only then does the cut helper get
     * cutWithAudio(false).
     */
    private boolean withMusic = false;

    /**
     * Intermediate file names, set in initView. The first three carry a millisecond timestamp;
     * TUYA_PIC has a fixed name that is overwritten on every export.
     */
    private String COM_AUDIO = "";
    private String MUSIC_VIDEO = "";
    private String EDIT_VIDEO = "";
    private String TUYA_PIC = "";

    /**
     * Last stage that finished: 1 filter, 2 music, 3 overlay. The shown code only writes it.
     */
    private int mergePosition;

    private int videoWidth;
    private int videoHeight;

    /**
     * Formats a fraction as a whole percentage, e.g. 0.456 becomes "46%".
     */
    private DecimalFormat df = new DecimalFormat("0%");

    /**
     * Created with the activity on the main thread, so progress strings posted from upload
     * callbacks are applied to the dialog there; msg.obj is the percentage text appended to the
     * uploading label.
     */
    private Handler proHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            DialogManager.getInstance().setProgressMsg(getString(R.string.video_uploading) + msg.obj);
        }
    };

    /**
     * True from the start of an upload until uploadResult; while set, the next button only shows
     * the dialog again.
     */
    private boolean isUploading = false;

    /**
     * True from filterGenerate until the chain ends in filterFail, editGenerate or the edit
     * callbacks; it blocks a second export.
     */
    private boolean isEditting = false;

    private ImageView image_sound; // 声音

    private OperateUtils operateUtils;

    private OperateView operateView;

    /**
     * Set false after the first scene track is started with a resource id; see setSceneMusicPlay.
     */
    public boolean isSceneFisrt = true;

    /**
     * Polls every second, starting 10 ms after initAddText, until the touch layer has been laid
     * out. The OperateView needs real dimensions to size its bitmap.
     */
    Timer timer = new Timer();
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            myHandler.sendMessage(message);
        }
    };

    /**
     * Runs on the main thread, so it can read view sizes and add views; the first tick that sees a
     * width cancels the timer and builds the overlay editor once.
     */
    final Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // 判断图层宽度
                    if (rl_touch_view.getWidth() != 0) {
                        if (timer != null) {
                            timer.cancel();
                        }
                        fillContent();
                    }
                    break;
            }

        }
    };

    /**
     * Set false after the first music track is started with a resource id; see setMusicPlay.
     */
    public boolean isMusicFisrt = true;

    /**
     * Preview surface that renders the MediaPlayer output through the selected GPUImage filter
     * group.
     */
    private VideoSurfaceView videoSurfaceView = null;
    /**
     * Plays the source on a loop for the preview; its video width and height also size the filter
     * encode and the overlay.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * 100x100 micro thumbnail of the source, passed to the share popup after upload.
     */
    private Bitmap thumbBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because initAction uses the views and temporary paths it sets
        // up.
        super.onCreate(savedInstanceState);
        // 初始化页面逻辑
        initView();
        initAction();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_video_detail_cut;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page timing for analytics; it pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart("VideoEditActivity");
    }

    protected void onPause()
    {
        super.onPause();

        MobclickAgent.onPageEnd("VideoEditActivity");

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Finishing here means any move away from the screen ends the activity, so onDestroy's
        // cleanup runs and an unfinished edit is dropped.
        finish();
    }

    @Override
    protected void onDestroy() {
        // Teardown order: stop background music, stop the layout poll, release the player, then
        // delete the temporary files.
        super.onDestroy();

        // 停止音乐
        Intent musicIntent = new Intent(VideoEditActivity.this, SoundService.class);
        stopService(musicIntent);

        if (timer != null) {
            timer.cancel();
        }
        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 文件删除 1.原文件+阶段性文件
        deleteFile();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so leaving needs the confirm dialog; other keys keep their
        // default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackButtonClick(View view) {
        showExitDialog();
    }

    private void showExitDialog() {
        // Only the dialog's positive button finishes the activity; dismissing it keeps editing.
        DialogManager.getInstance().showMsgDialog(mContext, getString(R.string.video_detail_cut_giveup),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        finish();
                    }
                });
    }

    /**
     * 页面逻辑
     */
    private void initView() {

        // Finds the views and builds the temporary output paths; no playback or data loading
        // happens here.
        setCenterTitle(getString(R.string.video_detail_cut_title));

        rsb = (VideoCutRangeSeekBar) loadView(R.id.video_seek_bar);

        startTv = (TextView) loadView(R.id.video_start_time_tv);
        endTv = (TextView) loadView(R.id.video_end_time_tv);
        midTv = (TextView) loadView(R.id.video_mid_time_tv);

        // Each path calls new Date() separately, so the timestamps may differ by a millisecond;
        // they only need to be unique per launch.
        FILTER_VIDEO = AppUtils.VIDEO_MERGE_PATH + "/filterVideo" + new Date().getTime() + ".mp4";
        COM_AUDIO = AppUtils.VIDEO_MERGE_PATH + "/compressAudio" + new Date().getTime() + ".mp4";
        MUSIC_VIDEO = AppUtils.VIDEO_MERGE_PATH + "/musicVideo" + new Date().getTime() + ".mp4";
        EDIT_VIDEO = AppUtils.VIDEO_MERGE_PATH + "/editVideo" + new Date().getTime() + ".mp4";
        TUYA_PIC = AppUtils.VIDEO_MERGE_PATH + "/tuya.png";

        rl_videoview = (RelativeLayout) findViewById(R.id.rl_videoview);
        rl_tuya = (RelativeLayout) findViewById(R.id.rl_tuya);
        tv_video = (TuyaView) findViewById(R.id.tv_video);

        rl_touch_view = (RelativeLayout) findViewById(R.id.rl_touch_view);

        recy_filter = (RecyclerView) findViewById(R.id.rec_filter);
        recy_music = (RecyclerView) findViewById(R.id.rec_music);
        recy_edit = (RecyclerView) findViewById(R.id.rec_edit);
        recy_scene = (RecyclerView) findViewById(R.id.rec_scene);

        tv_filter = (TextView) findViewById(R.id.tv_filter);
        tv_music = (TextView) findViewById(R.id.tv_music);
        tv_edit = (TextView) findViewById(R.id.tv_edit);
        tv_scene = (TextView) findViewById(R.id.tv_scene);

        image_sound = (ImageView) findViewById(R.id.image_sound);

        // Tab headers route to onClick; rl_sound falls to its default branch there.
        findViewById(R.id.rl_filter).setOnClickListener(this);
        findViewById(R.id.rl_music).setOnClickListener(this);
        findViewById(R.id.rl_edit).setOnClickListener(this);
        findViewById(R.id.rl_scene).setOnClickListener(this);
        findViewById(R.id.rl_sound).setOnClickListener(this);

    }

    /**
     * 页面初始化
     */
    private void initAction() {

        // 获取Intent传来的视频路径
        videoPath = getIntent().getStringExtra("videoPath");
        // Must run before the others: it creates the MediaPlayer used by the seek listener and
        // later stages, and sets the seek bar range. It returns early and finishes the activity if
        // the source can't be prepared.
        initGLView();
        // 初始化滤镜
        initData();
        // Thumbnails arrive through ImageCreator.getSmallImage, which hands them to the filter
        // adapter.
        loadImage();
        initAddText();

        // 初始化音乐
        saveMusicRes();

        rsb.setUrl(videoPath);
        TextView nextTv = (TextView) loadView(R.id.common_top_layout_right);
        nextTv.setText(getString(R.string.video_next));
        nextTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 下一步
                if (!Toolkits.isFastDoubleClick()) {
                    // Either busy state only shows the progress dialog again.
                    if (isEditting) {
                        // 提示功能调节中
                        DialogManager.getInstance().showPD();
                    } else if (isUploading) {
                        // 提示正在分享作品
                        DialogManager.getInstance().showPD();
                    } else {

                        // operateView stays null until fillContent has run, so the check matters
                        // on a very early tap.
                        if (operateView != null) {
                            operateView.save();
                        }
                        Toolkits.MobclickAgentEvent(mContext, "VideoShare", "Share");
                        // Worked cases: a 2000 to 20000 ms selection gives endTemp 12000, so
                        // duration is 10000 from start 2000. A 2000 to 8000 selection gives
                        // endTemp 12000 ≥ 8000, so duration is 8000 - 2000 - 1000 = 5000, one
                        // second less than the selection.
                        int startTime = rsb.getSelectedMinValue();
                        int endTime = rsb.getSelectedMaxValue();
                        int endTemp = startTime + time;
                        int start = startTime;
                        duration = time;
                        if (endTemp >= endTime) {
                            duration = endTime - startTime - 1000;
                        }

                        try {

                            VideoCutHelper cutHelper = new VideoCutHelper();

                            if (withMusic) {
                                cutHelper.cutWithAudio(false);
                            }

                            // Start and duration are scaled by 1000 from milliseconds; a false
                            // return shows the cut-failed toast and starts no stage.
                            boolean ret = cutHelper.decodeVideo(videoPath, start * 1000, duration * 1000);
                            if (ret) {
                                isAudio = cutHelper.hasAudio;

                                // From here the chain works on the cut clip, and originalPath
                                // keeps it for fallbacks.
                                path = cutHelper.getOutFileName();

                                originalPath = path;

                                // 滤镜处理
                                if (!isScene) {
                                    filterGenerate(filterPosition, musicPosition, mFilterType);
                                } else {
                                    filterGenerate(scenePosition, scenePosition, mSceneFilterType);
                                }

                            } else {
                                Toolkits.showToast(mContext, getString(R.string.video_detail_cut_fail));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
        });

        rsb.setOnRangeSeekBarChangeListener(new VideoCutRangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(VideoCutRangeSeekBar bar, int minValue, int maxValue) {
                // Labels in whole seconds; the middle one subtracts the same 1000 ms as the cut,
                // e.g. 2000 to 8000 shows 5 seconds.
                String startSecondStr = DateUtils.secToTime(minValue / 1000);
                String endSecondStr = DateUtils.secToTime(maxValue / 1000);
                String midSecondStr = DateUtils.secToTime((maxValue - minValue - 1000) / 1000);
                startTv.setText(startSecondStr);
                endTv.setText(endSecondStr);
                midTv.setText(midSecondStr);

                // Moves the looping preview to the new start so it plays from the selected range.
                mediaPlayer.seekTo(minValue);

            }
        });
    }

    /**
     * 初始化滤镜Recyclerview
     */
    private void initData() {
        // One three-column grid per tab, since a RecyclerView needs its own layout manager.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 3);
        GridLayoutManager gridLayoutManager2 = new GridLayoutManager(this, 3);
        GridLayoutManager gridLayoutManager3 = new GridLayoutManager(this, 3);

        recy_filter.setLayoutManager(gridLayoutManager);
        recy_music.setLayoutManager(gridLayoutManager1);
        recy_edit.setLayoutManager(gridLayoutManager2);
        recy_scene.setLayoutManager(gridLayoutManager3);

        // Starts with no items; initFilter fills it once thumbnails are generated.
        filterAdapter = new FilterAdapter(this, null);
        musicAdapter = new MusicAdapter(this, DefaultData.getMusicSmallPic(this));
        editAdapter = new EditAdapter(this, DefaultData.getEditSmallPic(this));
        sceneAdapter = new SceneAdapter(this, DefaultData.getSceneSmallPic(this));
        recy_filter.setAdapter(filterAdapter);
        recy_music.setAdapter(musicAdapter);
        recy_edit.setAdapter(editAdapter);
        recy_scene.setAdapter(sceneAdapter);

        // The filter tab opens first, matching the initial isSelect flags.
        changeFilterState(true);
        changeMusicState(false);
        changeEditState(false);
        changeSceneState(false);

        filterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Two instances of the same effect type: one goes to the live preview, the other
                // to the encoder, so the two never share a filter object.
                FilterEffect filterEffect = DefaultData.filters.get(position);
                final GPUImageFilter filterPreview = GPUImageFilterTools.createFilterForType(mContext,
                        filterEffect.getType());
                final GPUImageFilter filterFinal = GPUImageFilterTools.createFilterForType(mContext,
                        filterEffect.getType());

                // Clearing before adding keeps only the latest choice; position 0 skips encoding
                // later, whatever this list holds.
                if (mFilterType != null && mFilterType.size() > 0) {
                    mFilterType.clear();
                }
                mFilterType.add(filterFinal);

                switchFilterTo(filterPreview);
                filterPosition = position;
                filterAdapter.notifyDataSetChanged();
            }
        });

        musicAdapter.setOnItemClickListener(new MusicAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // setMusicPlay runs before musicPosition is updated, so it can tell a re-tap of
                // the same track from a new choice.
                setMusicPlay(position);
                musicPosition = position;
                musicAdapter.notifyDataSetChanged();
            }
        });

        editAdapter.setOnItemClickListener(new EditAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Item 0 opens the text dialog; every other item adds the sticker whose drawable
                // id DefaultData maps to that position.
                if (position == 0) {
                    addfont();
                } else {
                    int id = DefaultData.getEditName(position);
                    addpic(id);
                }
            }
        });

        sceneAdapter.setOnItemClickListener(new SceneAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                FilterEffect filterEffect = DefaultData.sceneFilters.get(position);
                final GPUImageFilter filterPreview = GPUImageFilterTools.createFilterForType(mContext,
                        filterEffect.getType());
                final GPUImageFilter filterFinal = GPUImageFilterTools.createFilterForType(mContext,
                        filterEffect.getType());

                if (mSceneFilterType != null && mSceneFilterType.size() > 0) {
                    mSceneFilterType.clear();
                }

                // 合成用的滤镜与预览用的是不同实例
                mSceneFilterType.add(filterFinal);

                switchFilterTo(filterPreview);

                // Like setMusicPlay, this runs before scenePosition is updated so it can detect a
                // re-tap.
                setSceneMusicPlay(position);
                scenePosition = position;
                sceneAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 两者都为true时返回true
     *
     * @param hasAudio         是否有音频
     * @param hasOriginalAudio 是否有原生音频
     * @return
     */
    private boolean confirmAudio(boolean hasAudio, boolean hasOriginalAudio) {
        boolean isSound = false;

        if (hasAudio && hasOriginalAudio) {
            isSound = true;
        }

        return isSound;
    }

    @Override
    public void onClick(View v) {
        // Each branch shows one tab and hides the rest, then musicStatus replays or stops
        // background music to match the isScene value the switch may have changed.
        switch (v.getId()) {
            case R.id.rl_filter:
                if (!isSelectFilter) {
                    changeFilterState(true);
                    changeMusicState(false);
                    changeEditState(false);
                    changeSceneState(false);
                    musicStatus();
                }
                break;
            case R.id.rl_music:
                if (!isSelectMusic) {
                    changeFilterState(false);
                    changeMusicState(true);
                    changeEditState(false);
                    changeSceneState(false);
                    musicStatus();
                }
                break;
            case R.id.rl_edit:
                if (!isSelectEdit) {
                    changeFilterState(false);
                    changeMusicState(false);
                    changeEditState(true);
                    changeSceneState(false);
                    musicStatus();
                }
                break;
            case R.id.rl_scene:
                if (!isSelectScene) {
                    changeFilterState(false);
                    changeMusicState(false);
                    changeEditState(false);
                    changeSceneState(true);
                    musicStatus();
                }
                break;

            default:
                break;
        }
    }

    private void showProgressDialog() {
        // The same dialog stays open through every stage and the upload; uploadResult or a failure
        // handler closes it.
        DialogManager.getInstance().showProgressDialog(mContext, getString(R.string.video_detail_editting));
    }

    private void closeProgressDialog() {
        DialogManager.getInstance().dismissPD();
    }

    /**
     * 滤镜方法产生视频
     */
    private void filterGenerate(int filterposition, final int musicPosition, final ArrayList<GPUImageFilter> mFilterType) {
        // isEditting is set before branching and cleared only by the stage that ends the chain.
        showProgressDialog();
        isEditting = true;
        // Position 0 skips encoding, so path remains the cut clip.
        if (filterposition == 0) {
            Toolkits.MobclickAgentEvent(mContext, "VideoShare", "Filter", "OFF");
            musicGenerate(musicPosition);
        } else {

            Toolkits.MobclickAgentEvent(mContext, "VideoShare", "Filter", "ON");

            ResultListener listener = new ResultListener() {

                @Override
                public void onResult(final boolean success, String filePath) {
                    // The chain continues on the main thread, because later stages touch views and
                    // dialogs.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (success) {
                                // The listener's filePath is not used; path is set to the
                                // FILTER_VIDEO name instead.
                                path = FILTER_VIDEO;

                                // 文件路径和压缩信息修改
                                mergePosition = 1;

                                Log.i(TAG, "滤镜合成成功");

                                // 方法合成
                                musicGenerate(musicPosition);

                            } else {
                                filterFail();
                            }
                        }
                    });
                }
            };

            // Encodes from the current path, the cut clip, sized by the source dimensions reported
            // by the preview player.
            ExtractDecodeEditEncodeMuxTest extractDecodeEditEncodeMuxTest = new ExtractDecodeEditEncodeMuxTest(mContext,
                    path, false);
            try {
                Log.i(TAG, "isAudio = " + isAudio);
                extractDecodeEditEncodeMuxTest
                        .setFilterType(mFilterType);
                extractDecodeEditEncodeMuxTest.testExtractDecodeEditEncodeMuxAudioVideo(
                        mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), listener);
            } catch (Exception e) {
                // A synchronous exception ends the chain the same way as a failed result.
                filterFail();
            }

        }
    }

    /**
     * 滤镜有问题
     */
    private void filterFail() {
        // Shared end of a failed chain: it clears the busy flag, closes the dialog and shows a
        // toast. It does not change path.
        isEditting = false;
        closeProgressDialog();
        Log.i(TAG, "filterFail视频编辑失败");
        Toast.makeText(getApplicationContext(), R.string.video_detail_edit_fail, Toast.LENGTH_SHORT).show();
    }

    /**
     * 音乐有问题
     */
    private void musicFail() {
        // Resets path to the cut clip and deletes the filter output, so nothing half-made is left
        // behind.
        isEditting = false;

        path = originalPath;
        FileUtils.deleteFile(FILTER_VIDEO);
        filterFail();
    }

    /**
     * 音效方法产生视频
     */
    public void musicGenerate(int musicposition) {
        // Position 0 skips the music stage and leaves path unchanged.
        if (musicposition == 0) {
            Toolkits.MobclickAgentEvent(mContext, "VideoShare", "Music", "OFF");
            editGenerate();
        } else {
            Toolkits.MobclickAgentEvent(mContext, "VideoShare", "Music", "ON");

            // Empty if MutliThread has not run yet or stopped on an IOException.
            if (musicList == null || musicList.size() == 0) {
                musicFail();
            } else {
                String audioPath = "";
                if (!isScene) {
                    // Music-tab positions 1 to 5 read index position - 1, e.g. position 3 reads
                    // index 2, the third bundled track.
                    if (musicList.size() > musicposition - 1) {
                        audioPath = musicList.get(musicposition - 1);
                    } else {
                        musicFail();
                        return;
                    }
                } else {
                    // Scene tracks follow the five music-tab tracks in musicList, so scene
                    // position p reads index p + 4. A list shorter than that goes to musicFail.
                    if (musicList.size() > musicposition + 4) {
                        audioPath = musicList.get(musicposition + 4);
                    } else {
                        musicFail();
                        return;
                    }
                }

                Log.i(TAG, "audioPath = " + audioPath);

                // Captures the current file now; path changes again when this stage succeeds.
                final String videoPath = path;
                Log.i(TAG, "videoPath = " + videoPath);
                final String compressAudio = COM_AUDIO;
                final String mergeVideo = MUSIC_VIDEO;
                // 获取压缩指令
                String cmdAudio = compressAudio(audioPath, compressAudio);
                // Two commands run in sequence: first the track is trimmed to the clip length,
                // then its success callback runs the mux.
                final EpEditor epEditor = new EpEditor(this);
                epEditor.execCmd(cmdAudio, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        // 获取合成指令
                        String cmd1 = music(videoPath, compressAudio, mergeVideo);

                        epEditor.execCmd(cmd1, new OnEditorListener() {
                            @Override
                            public void onSuccess() {
                                path = MUSIC_VIDEO;

                                // 文件路径和压缩信息修改
                                mergePosition = 2;

                                Log.i(TAG, "musicPath = " + path);
                                Log.i(TAG, "音乐合成成功");
                                editGenerate();
                            }

                            @Override
                            public void onFailure() {
                                // A failed mux also deletes the trimmed audio; musicFail handles
                                // the filter file.
                                musicFail();

                                FileUtils.deleteFile(COM_AUDIO);
                            }
                        });
                    }

                    @Override
                    public void onFailure() {
                        musicFail();
                    }
                });
            }
        }
    }

    // 指令压缩音乐
    public String compressAudio(String videoin, String audioin) {
        // Builds a stream-copy trim of the first argument from 0 for duration whole seconds,
        // written to the second argument. For duration 7000, time is 7 and the text becomes "-t
        // 00:00:07"; 5500 becomes 5 because of integer division.
        int time = duration / 1000;
        String str = "" + time;
        // Pads single digits to two; the 10-second cap keeps the value at two digits at most.
        if (time < 10) {
            str = "0" + time;
        }
        String compressAudio = "-y -i " + videoin + " -ss " + "00:00:00" + " -t " + "00:00:" + str + " -acodec" + " copy "
                + audioin;
        Log.i(TAG, compressAudio);
        return compressAudio;
    }

    // 指令合成音乐
    public String music(String videoin, String audioin, String output) {
        // Muxes the video file and the trimmed audio with both streams copied, not re-encoded; -y
        // overwrites an existing output.
        String musicMajor = "-y -i " + videoin + " -i " + audioin + " -vcodec copy " + "-acodec copy " + output;
        return musicMajor;
    }

    /**
     * 编辑方法产生视频
     */
    public void editGenerate() {
        // With no OperateView the chain stops here and no upload starts.
        if (operateView == null) {
            isEditting = false;
        } else {
            // A non-empty list means at least one text or sticker was added.
            if (operateView.imgLists != null && operateView.imgLists.size() > 0) {
                Toolkits.MobclickAgentEvent(mContext, "VideoShare", "Edit", "ON");

                // 把绘图层保存成图片文件

                Bitmap bitmap1 = Bitmap.createBitmap(rl_tuya.getWidth(), rl_tuya.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap1);

                rl_tuya.draw(canvas);
                String imgFile = TUYA_PIC;
                File f = new File(imgFile);

                BufferedOutputStream bos = null;
                try {
                    bos = new BufferedOutputStream(new FileOutputStream(f));
                    // PNG is lossless, so the quality argument has no effect.
                    bitmap1.compress(Bitmap.CompressFormat.PNG, 100, bos);
                    bos.flush();
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (bos != null) {
                        try {
                            bos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                String videoPath = path;
                EpVideo epVideo = new EpVideo(videoPath);
                // MATRIX SCALE
                Matrix matrix = new Matrix();
                videoWidth = mediaPlayer.getVideoWidth();
                videoHeight = mediaPlayer.getVideoHeight();
                Log.i(TAG, "videoWidth = " + videoWidth);
                Log.i(TAG, "videoHeight = " + videoHeight);
                matrix.postScale(videoWidth * 1.0f / bitmap1.getWidth(), videoHeight * 1.0f / bitmap1.getHeight());
                // MATRIX SCALE
                bitmap1 = Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
                EpDraw epDraw = new EpDraw(imgFile, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), false);
                epVideo.addDraw(epDraw);
                final String mergeVideo = EDIT_VIDEO;
                EpEditor editor = new EpEditor(this);
                EpEditor.OutputOption outputOption = new EpEditor.OutputOption(mergeVideo);

                editor.exec(epVideo, outputOption, new OnEditorListener() {
                    @Override
                    public void onSuccess() {
                        // Success ends the edit phase and hands the overlaid file to the upload.
                        isEditting = false;

                        path = EDIT_VIDEO;

                        // 文件路径和压缩信息修改
                        mergePosition = 3;

                        Log.i(TAG, "path_end = " + path);

                        Log.i(TAG, "editGenerate视频编辑成功");
                        // 上传视频
                        uploadVideo();
                    }

                    @Override
                    public void onFailure() {
                        // Falls back to the cut clip and deletes every intermediate file the
                        // earlier stages made.
                        closeProgressDialog();

                        isEditting = false;

                        path = originalPath;
                        FileUtils.deleteFile(FILTER_VIDEO);
                        FileUtils.deleteFile(COM_AUDIO);
                        FileUtils.deleteFile(MUSIC_VIDEO);

                        Log.i(TAG, "editGenerate视频编辑失败");
                        Toast.makeText(getApplicationContext(), R.string.video_detail_edit_fail, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // No overlays, so the file from the earlier stages goes straight to upload.
                Toolkits.MobclickAgentEvent(mContext, "VideoShare", "Edit", "OFF");
                isEditting = false;
                // 上传方法
                uploadVideo();
            }
        }
    }

    private void uploadResult(final boolean ret) {
        // Shared end of an upload: it clears the flag and closes the dialog. The failure toast
        // runs on the UI thread because the callback thread is not known here.
        isUploading = false;
        closeProgressDialog();
        if (!ret) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getApplicationContext(), R.string.toast_send_article_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * 上传视频
     */
    private void uploadVideo() {
        // The user name comes from SPUtils key "user_name", default empty; when it equals "test"
        // no upload is made.
        String userId = (String) SPUtils.get(this, "user_name", "");
        if (!userId.equals("test")) {
            isUploading = true;

            Log.e("edit", "uploadVideo path=" + path);

            String proMsg = getString(R.string.video_uploading);
            DialogManager.getInstance().setProgressMsg(proMsg);
            HttpNetUtil.postVideoArticle(VideoEditActivity.this,
                    new DefaultResponseHandle<Article>() {
                        @Override
                        public void doOK(Article article) {
                            super.doOK(article);
                            uploadResult(true);
                            try {
                                // 分享视频
                                String url = article.getShareUrl();
                                // The share popup is anchored to startTv and uses the share URL
                                // from the response plus the source thumbnail.
                                ShareManager.getInstance().showPopWinShareVideo(mContext, startTv, url, thumbBitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void doError(ResponseError error) {
                            super.doError(error);
                            uploadResult(false);
                        }

                        @Override
                        public void doProgressAli(long current, long total) {
                            super.doProgressAli(current, total);
                            // E.g. 456 of 1000 bytes gives 0.456, formatted "46%"; the handler
                            // moves the text to the main thread.
                            double percent = (double) current / total;
                            String percentStr = df.format(percent);
                            proHandler.obtainMessage(0, percentStr).sendToTarget();
                        }
                    }, userId, duration, path);
        }
    }

    // 更换滤镜界面状态
    private void changeFilterState(boolean isOn) {
        if (isOn) {
            // Opening the filter tab leaves scene mode, so the export uses mFilterType and
            // filterPosition.
            isScene = false;
            isSelectFilter = true;
            tv_filter.setTextColor(getResources().getColor(R.color.blue));
            recy_filter.setVisibility(View.VISIBLE);
        } else {
            isSelectFilter = false;
            tv_filter.setTextColor(getResources().getColor(R.color.white));
            recy_filter.setVisibility(View.GONE);
        }
    }

    // 更换音乐界面状态
    private void changeMusicState(boolean isOn) {
        if (isOn) {
            // Opening the music tab also leaves scene mode, so the export uses musicPosition.
            isScene = false;
            isSelectMusic = true;
            tv_music.setTextColor(getResources().getColor(R.color.blue));
            recy_music.setVisibility(View.VISIBLE);
        } else {
            isSelectMusic = false;
            tv_music.setTextColor(getResources().getColor(R.color.white));
            recy_music.setVisibility(View.GONE);
        }
    }

    // 更换编辑界面状态
    private void changeEditState(boolean isOn) {
        // This tab doesn't change isScene, so the export keeps the filter, music or scene mode
        // chosen before it.
        if (isOn) {
            isSelectEdit = true;
            tv_edit.setTextColor(getResources().getColor(R.color.blue));
            recy_edit.setVisibility(View.VISIBLE);
        } else {
            isSelectEdit = false;
            tv_edit.setTextColor(getResources().getColor(R.color.white));
            recy_edit.setVisibility(View.GONE);
        }
    }

    // 更换场景界面状态
    private void changeSceneState(boolean isOn) {
        if (isOn) {
            // Scene mode makes the export use mSceneFilterType and scenePosition for both the
            // filter and the audio.
            isScene = true;
            isSelectScene = true;
            tv_scene.setTextColor(getResources().getColor(R.color.blue));
            recy_scene.setVisibility(View.VISIBLE);
        } else {
            isSelectScene = false;
            tv_scene.setTextColor(getResources().getColor(R.color.white));
            recy_scene.setVisibility(View.GONE);
        }
    }

    // 按当前选中的音乐或场景播放或停止背景音乐
    public void musicStatus() {
        // Picks the track from the current mode; position 0 stops the service, and any other
        // position restarts it with that track's resource id.
        if (!isScene) {
            if (musicPosition != 0) {
                Intent stopIntent = new Intent(VideoEditActivity.this, SoundService.class);
                stopIntent.putExtra("operate", 0);
                stopIntent.putExtra("sound_bg_res_id", DefaultData.getMusicName(musicPosition));
                startService(stopIntent);
            } else {
                Intent stopIntent = new Intent(VideoEditActivity.this, SoundService.class);
                stopService(stopIntent);
            }
        } else {
            if (scenePosition != 0) {
                Intent stopIntent = new Intent(VideoEditActivity.this, SoundService.class);
                stopIntent.putExtra("operate", 0);
                stopIntent.putExtra("sound_bg_res_id", DefaultData.getSceneMusicName(scenePosition));
                startService(stopIntent);
            } else {
                Intent stopIntent = new Intent(VideoEditActivity.this, SoundService.class);
                stopService(stopIntent);
            }
        }
    }

    // 初始化音乐的文件
    private void saveMusicRes() {
        // The order fixes musicList indices: music1 to music5 at 0 to 4, then scene1 to scene6 at
        // 5 to 10, which musicGenerate relies on.
        SDUtil util1 = new SDUtil("raw_music", "music1", mContext, R.raw.music_donggan);
        SDUtil util2 = new SDUtil("raw_music", "music2", mContext, R.raw.music_funny);
        SDUtil util3 = new SDUtil("raw_music", "music3", mContext, R.raw.music_rock);
        SDUtil util4 = new SDUtil("raw_music", "music4", mContext, R.raw.music_light);
        SDUtil util5 = new SDUtil("raw_music", "music5", mContext, R.raw.music_romantic);

        sdUtilList.add(util1);
        sdUtilList.add(util2);
        sdUtilList.add(util3);
        sdUtilList.add(util4);
        sdUtilList.add(util5);
        for (int i = 1; i <= 6; i++) {
            sdUtilList.add(new SDUtil("raw_music", "scene" + i, mContext, DefaultData.getSceneMusicName(i)));
        }
        // The copies run off the main thread because getFilePath can throw IOException.
        MutliThread mutliThread = new MutliThread();
        mutliThread.start();
    }

    // 后台取得音乐文件路径并加入列表
    public class MutliThread extends Thread {
        @Override
        public void run() {
            // Paths are added in sdUtilList order; an IOException stops the loop, so later entries
            // are missing and the size checks in musicGenerate send those choices to musicFail.
            try {
                for (SDUtil sdUtil : sdUtilList) {
                    String url = sdUtil.getFilePath();
                    musicList.add(url);
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
    }

    public void setSceneMusicPlay(int position) {
        Intent musicIntent = new Intent(mContext, SoundService.class);
        // Scene 0 stops the music. A re-tap of the current scene after the first start sends no
        // resource id; any other tap sends the track for that scene.
        if (position == 0) {
            stopService(musicIntent);
        } else {
            if (scenePosition == position && !isSceneFisrt) {
                musicIntent.putExtra("operate", 0);
                startService(musicIntent);
            } else {
                musicIntent.putExtra("operate", 0);
                musicIntent.putExtra("sound_bg_res_id", DefaultData.getSceneMusicName(position));
                startService(musicIntent);
                isSceneFisrt = false;
            }
        }
    }

    /**
     * 编辑，  点击之后添加到view上。成源文件
     */
    // 可编辑text
    private void initAddText() {
        // Starts the layout poll that ends in fillContent; the timer task can be scheduled only
        // once.
        operateUtils = new OperateUtils(this);
        timer.schedule(task, 10, 1000);
    }

    /**
     * 底部图层填充内容
     */
    private void fillContent() {

        // The OperateView gets a snapshot of the layer as its background and the same size as the
        // layer.
        Bitmap bitmap1 = Bitmap.createBitmap(rl_tuya.getWidth(), rl_tuya.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap1);

        rl_tuya.draw(canvas);
        operateView = new OperateView(mContext, bitmap1);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(bitmap1.getWidth(), bitmap1.getHeight());
        operateView.setLayoutParams(params);
        rl_touch_view.addView(operateView);
        // Multi-add lets several texts and stickers sit on the layer at once.
        operateView.setMultiAdd(true);
    }

    /**
     * 添加文字Dialog
     */
    private void addfont() {
        final EditText editText = new EditText(mContext);
        new AlertDialog.Builder(mContext).setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String string = editText.getText().toString();

                        // A null result adds nothing; otherwise the item is committed, added as
                        // the selected item and the tap listener is registered again.
                        TextObject textObj = operateUtils.getTextObject(string, operateView, 5, 150, 100);
                        if (textObj != null) {
                            textObj.commit(); // 提交文字实体类操作
                            operateView.addItem(textObj); // 添加一个项目视图，并使其成为选定项.

                            // 文字项被点击时弹出编辑框
                            operateView.setOnListener(new OperateView.MyListener() {
                                @Override
                                public void onClick(TextObject operateText) {
                                    alert(operateText);
                                }
                            });
                            // Saves the current layout of items; the next button also saves before
                            // export.
                            operateView.save();
                        }
                    }
                }).show();
    }

    /**
     * 点拖动编辑文字
     *
     * @param operateText
     */
    private void alert(final TextObject operateText) {
        final EditText editText = new EditText(mContext);
        new AlertDialog.Builder(mContext).setView(editText)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String string = editText.getText().toString();
                        // Setting the text alone is not enough; commit applies it to the object.
                        operateText.setText(string);
                        operateText.commit();
                    }
                }).show();
    }

    /**
     * 添加贴图
     *
     * @param id
     */
    private void addpic(int id) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), id);
        // Same placement arguments as text; the sticker is then scaled to 0.4 and saved.
        ImageObject imgObject = operateUtils.getImageObject(bmp, operateView, 5, 150, 100);
        operateView.addItem(imgObject); // 添加一个项目视图，并使其成为选定项
        operateView.setPicScale(0.4f);
        operateView.save();
    }

    public void setMusicPlay(int position) {
        Intent musicIntent = new Intent(mContext, SoundService.class);
        // Track 0 clears withMusic so the cut skips cutWithAudio(false); a re-tap after the first
        // start resends without a resource id, and any other choice sends the new track.
        if (position == 0) {
            withMusic = false;
            stopService(musicIntent);
        } else {
            withMusic = true;
            if (musicPosition == position && !isMusicFisrt) {
                musicIntent.putExtra("operate", 0);
                startService(musicIntent);
            } else {
                musicIntent.putExtra("operate", 0);
                musicIntent.putExtra("sound_bg_res_id", DefaultData.getMusicName(position));
                startService(musicIntent);
                isMusicFisrt = false;
            }

        }
    }

    /**
     * 绘制GLSurfaceView
     */
    public void initGLView() {

        // Playback starts before the surface view exists; the view is built around this already
        // playing player.
        RelativeLayout rlGlViewContainer = (RelativeLayout) findViewById(R.id.rlGlViewContainer);

        mediaPlayer = new MediaPlayer();
        path = videoPath;
        try {
            // The thumbnail is taken before prepare so that the share popup can use it.
            thumbBitmap = ThumbnailUtil.getVideoThumbnail(videoPath, 100, 100, MediaStore.Images.Thumbnails.MICRO_KIND);
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            // Returns without adding the surface or setting the seek range.
            finish();
            return;
        }

        mediaPlayer.setLooping(true);
        mediaPlayer.start();

        Point windowSize = new Point();
        getWindowManager().getDefaultDisplay().getSize(windowSize);
        Log.i(TAG, "basePath1111111111111111111111111111 = " + path + " mediaPlayer.getVideoWidth()+"
                + mediaPlayer.getVideoWidth() + " mediaPlayer.getVideoHeight()+" + mediaPlayer.getVideoHeight());
        videoSurfaceView = new VideoSurfaceView(this, mediaPlayer);
        // Half the screen width at 16:9, e.g. a 1080-wide screen gives 540 x 303 (540 * 9 / 16
        // with integer division).
        videoSurfaceView.setSourceSize(windowSize.x / 2, windowSize.x / 2 * 9 / 16);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(windowSize.x / 2,
                windowSize.x / 2 * 9 / 16);

        LinearLayout.LayoutParams params_linear = new LinearLayout.LayoutParams(windowSize.x / 2,
                windowSize.x / 2 * 9 / 16);

        rl_videoview.setLayoutParams(params_linear);

        rlGlViewContainer.addView(videoSurfaceView, params);

        // The range is the full source in milliseconds, so the 10-second cap is applied only when
        // the clip is cut.
        rsb.setRangeValues(0, mediaPlayer.getDuration());

        String startSecondStr = DateUtils.secToTime(0);
        String endSecondStr = DateUtils.secToTime(mediaPlayer.getDuration() / 1000);

        startTv.setText(startSecondStr);
        endTv.setText(endSecondStr);

    }

    /**
     * 图片加载
     */
    private void loadImage() {
        // Only getSmallImage does work: it hands the generated thumbnails to the filter grid.
        ImageCreator creator = new ImageCreator() {
            @Override
            public void preload() {
            }

            @Override
            public void getDisplayImage(Bitmap bitmap) {

            }

            @Override
            public void getSmallImage(List<DefaultDataEntity> list) {
                initFilter(list);
            }
        };

        try {
            // Writes the drawable to a named file, because the creator loads from a path; an
            // IOException leaves the grid empty.
            baseFilterFilePath = DefaultData.getFilePath(this, R.drawable.base_filter, "base_filter.png");

            Log.i(TAG, "filePath = " + baseFilterFilePath);
            creator.loadImage(baseFilterFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * 滤镜初始化
     *
     * @param smallList
     */
    private void initFilter(List<DefaultDataEntity> smallList) {
        filterAdapter.setList(smallList);
    }

    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;

    private void switchFilterTo(final GPUImageFilter filter) {

        // Each switch builds a new group with GPUImageExtTexFilter placed before the chosen
        // filter, and gives it to the preview.
        mFilter = filter;
        GPUImageFilterGroup gpuImageFilterGroup = new GPUImageFilterGroup();
        gpuImageFilterGroup.addFilter(new GPUImageExtTexFilter());
        gpuImageFilterGroup.addFilter(filter);

        videoSurfaceView.setFilter(gpuImageFilterGroup);

        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
    }

    /**
     * 删除原文件、各阶段生成的文件和音乐文件
     */
    private void deleteFile() {
        // Deletes each stage output, the overlay PNG, the base filter image, the cut clip and the
        // copied tracks; the source at videoPath is kept.
        FileUtils.deleteFile(FILTER_VIDEO);
        FileUtils.deleteFile(COM_AUDIO);
        FileUtils.deleteFile(MUSIC_VIDEO);
        FileUtils.deleteFile(EDIT_VIDEO);
        FileUtils.deleteFile(TUYA_PIC);
        FileUtils.deleteFile(baseFilterFilePath);
        FileUtils.deleteFile(originalPath);
        if (musicList != null && musicList.size() > 0) {
            // The lock keeps MutliThread from adding paths while the list is iterated.
            synchronized (musicList) {
                for (String filePath : musicList) {
                    FileUtils.deleteFile(filePath);
                }
            }
        }
    }

    /**
     * Result of the filter encode, delivered to the listener built in filterGenerate.
     */
    public interface ResultListener {
        void onResult(boolean success, String videoFilePath);
    }

    /**
     * Launches this screen with the source under the "videoPath" extra that initAction reads.
     */
    public static void startActivity(Context context, String videoLocalPath) {
        Intent intent = new Intent();
        intent.setClass(context, VideoEditActivity.class);
        intent.putExtra("videoPath", videoLocalPath);
        context.startActivity(intent);
    }

}
