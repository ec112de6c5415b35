/*
 * Shows the three album categories (captured pictures, alarm pictures and videos) with how many
 * files each holds, read from GalleryManager each time the screen resumes. initView binds the rows
 * and counters and gives all three rows one shared click listener. That listener maps the tapped
 * row to a numeric type and opens DateGalleryActivity with it. onCreate also registers the
 * activity with DirectSensorManager and asks the in-app message manager for an "album" card, while
 * onResume and onPause report page visits to the analytics agent.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.gallery.GalleryManager;
import com.telmevia.jmqx.manager.DirectSensorManager;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.inapp.IUmengInAppMsgCloseCallback;
import com.umeng.message.inapp.InAppMessageManager;

public class AlbumActivity extends CenterTitleActivity {
    private LinearLayout videoLL;
    private LinearLayout capPicLL;
    private LinearLayout alarmPicLL;
    /**
     * Counter labels are filled in onResume; the two picture counts get one unit suffix and the
     * video count gets another.
     */
    private TextView videoNumTv;
    private TextView capPicNumTv;
    private TextView alarmPicNumTv;

    @Override
    public int getLayoutId() {
        return R.layout.activity_album;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCenterTitle(getString(R.string.album_title));
        // initView runs here, before the first onResume, so the counter views are already bound
        // when onResume writes to them.
        initView();
        DirectSensorManager.getInstance().setCurrentAct(this);

        /** 应用内多张卡片(自定义In-App)代码参考 **/
        InAppMessageManager.getInstance(this).showCardMessage(this, "album", new IUmengInAppMsgCloseCallback() {
            @Override
            public void onClose() {
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        MobclickAgent.onEvent(mContext, "AlbumPage");
        MobclickAgent.onResume(this);

        // Counts are reread on every resume, so coming back from the gallery after deleting files
        // shows the new totals. If any gallery lookup throws, the exception is printed and all
        // three labels keep their previous text.
        try {
            int cappicNum =  GalleryManager.getInstance().getCapPics().size();
            int warnpicNum =  GalleryManager.getInstance().getWarnPics().size();
            int vNum =  GalleryManager.getInstance().getVideoPaths().size();
            capPicNumTv.setText(cappicNum + "张");
            alarmPicNumTv.setText(warnpicNum + "张");
            videoNumTv.setText(vNum + "个");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initView() {
        capPicLL =(LinearLayout) loadView(R.id.album_cap_pic_ll);
        alarmPicLL =(LinearLayout) loadView(R.id.album_alarm_pic_ll);
        videoLL =(LinearLayout) loadView(R.id.album_video_ll);
        capPicNumTv =(TextView) loadView(R.id.album_cap_pic_tv);
        alarmPicNumTv =(TextView) loadView(R.id.album_alarm_pic_tv);
        videoNumTv =(TextView) loadView(R.id.album_video_tv);
        capPicLL.setOnClickListener(click);
        alarmPicLL.setOnClickListener(click);
        videoLL.setOnClickListener(click);
    }

    private View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // These values must match what DateGalleryActivity reads: 2 for captured pictures, 1
            // for alarm pictures, 0 for videos. -1 would only be sent for a view id that no case
            // handles.
            int type = -1;
            switch (v.getId()) {
                case R.id.album_cap_pic_ll:
                    type = 2;
                    Toolkits.MobclickAgentEvent(mContext, "AlbumPage", "CapturePic");
                    break;
                case R.id.album_alarm_pic_ll:
                    type = 1;
                    Toolkits.MobclickAgentEvent(mContext, "AlbumPage", "AlarmPic");
                    break;
                case R.id.album_video_ll:
                    type = 0;
                    Toolkits.MobclickAgentEvent(mContext, "AlbumPage", "Video");
                    break;
            }
            Intent intent = new Intent(mContext, DateGalleryActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        }
    };
}
