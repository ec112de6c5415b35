/*
 * Shows gallery files as a vertical list of thumbnails beside a large preview that plays the
 * selected video or shows the selected picture. The selected row comes from the scroll offset:
 * onScroll turns the pixel offset into an index. While the list moves, a Handler message redraws
 * the rows so the highlight follows. When scrolling stops, the bottom label shows the selected
 * file's date. The preview is loaded inside the adapter's bind only when the list is idle and the
 * selection differs from the last previewed one, so redraws don't restart the same file.
 */
package com.telmevia.jmqx.ui.viewholder;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.telmevia.adas.media.VideoPlayController;
import com.telmevia.adas.utils.DensityUtils;
import com.telmevia.adas.utils.ImageUtils;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.gallery.GalleryManager;
import com.telmevia.jmqx.ui.viewholder.base.BaseHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GalleryListHolder extends BaseHolder {
    private static final String TAG = GalleryListHolder.class.getSimpleName();

    private RelativeLayout rightRl;
    private ListView listView;
    private TextView tvDate;
    private MyAdapter mAdapter;

    /**
     * The bottom label shows only the date, while rows show date and time.
     */
    private SimpleDateFormat bottomDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat itemDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private ImageView imageView;
    private VideoView vv;
    private ImageView playBtn;
    private TextView startTv;
    private TextView endTv;

    private SeekBar seekBar;
    private RelativeLayout vvToolBarRl;
    private int imageLeft = 0;
    private ValueAnimator valueAnimator = null;

    private VideoPlayController vpc;
    private List<String> dateList = new ArrayList<String>();

    /**
     * Index into dateList of the highlighted row. It is set from the scroll offset or by
     * setCurrentPosition.
     */
    private int selectPosition = 0;
    /**
     * Index last sent to the preview, with -1 meaning none. While it differs from selectPosition,
     * the next idle bind of the selected row loads the preview.
     */
    private int selectLastPosition = -1;

    /**
     * False while the list is scrolling, which holds back preview loading until it returns to
     * idle.
     */
    private boolean listScrollStop = true;

    /**
     * Every message redraws all visible rows so the highlight tracks selectPosition, and the
     * message contents are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mAdapter.notifyDataSetChanged();
        }
    };

    public GalleryListHolder(Activity activity) {
        super(activity);
        baseView = (View) loadView(R.id.rl_gallery_list);
        rightRl = (RelativeLayout) loadView(R.id.gallery_pic_rl);
        listView = (ListView) loadView(R.id.list_view);
        tvDate = (TextView) loadView(R.id.tv_date);
        imageView = (ImageView) loadView(R.id.image);
        vv = (VideoView) loadView(R.id.gallery_vv);
        playBtn = (ImageView) loadView(R.id.gallery_video_play_iv);
        startTv = (TextView) loadView(R.id.gallery_video_start_time_tv);
        endTv = (TextView) loadView(R.id.gallery_video_end_time_tv);
        seekBar = (SeekBar) loadView(R.id.gallery_video_seekbar);
        vvToolBarRl = (RelativeLayout) loadView(R.id.gallery_vv_toolbar_rl);

        // The controller drives playback with the seek bar and the start and end time labels. Its
        // start and stop callbacks swap the play button icon, and onError changes nothing.
        vpc = new VideoPlayController(vv, seekBar, startTv, endTv, null);
        vpc.setStateListener(new VideoPlayController.OnVideoStateListener() {
            @Override
            public void onStart() {
                playBtn.setImageResource(R.drawable.gallery_video_pause);
            }

            @Override
            public void onStop() {
                playBtn.setImageResource(R.drawable.gallery_video_play);
            }

            @Override
            public void onError() {

            }
        });

        playBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After toggling, the icon is set straight from isPlaying() rather than waiting
                // for the state listener.
                vpc.doPauseResume();
                if (vpc.isPlaying()) {
                    playBtn.setImageResource(R.drawable.gallery_video_pause);
                } else {
                    playBtn.setImageResource(R.drawable.gallery_video_play);
                }
            }
        });

        // Tapping the preview area hides or shows the list together with the date label.
        rightRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listView.isShown()) {
                    listView.setVisibility(View.GONE);
                    tvDate.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    tvDate.setVisibility(View.VISIBLE);
                }
            }
        });

        initListView();
    }

    private void initListView() {
        mAdapter = new MyAdapter();
        listView.setAdapter(mAdapter);

        View headerView = mActivity.getLayoutInflater().inflate(R.layout.layout_gallery_header, null);
        View footerView = mActivity.getLayoutInflater().inflate(R.layout.layout_gallery_footer, null);
        listView.addHeaderView(headerView);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // On idle, the label shows the selected file's date and keeps its old text if no
                // date is known. The list is then marked stopped, so later binds may load the
                // preview.
                if (scrollState == SCROLL_STATE_IDLE) {
                    Date date = getFileDate(mAdapter.getItem(selectPosition));
                    if (date != null) {
                        tvDate.setText(bottomDateFormat.format(date));
                    }
                    listScrollStop = true;
                } else {
                    listScrollStop = false;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    return;
                }
                // Pixel offset of the list's top edge, as worked out by getScrollY.
                int scroll = getScrollY(firstVisibleItem);
                // Integer division means a row counts as selected once the offset reaches its
                // multiple of 90dp. With 90dp = 180px, an offset of 680px gives index 3.
                selectPosition = scroll / DensityUtils.dp2px(mActivity, 90);

                // Redraws are requested only while the list is moving.
                if (!listScrollStop) {
                    handler.sendEmptyMessage(0);
                }
            }
        });
    }

    // Scroll offset in px: the first row is 135dp tall, every following row 90dp
    private int getScrollY(int firstVisibleItem) {

        int scroll = 0;
        // Child 0 is the topmost visible view, and its negative top is how far it has scrolled
        // off. With no children, the offset stays 0.
        View c = listView.getChildAt(0);
        if (c != null) {
            int top = c.getTop();
            if (firstVisibleItem == 0) {
                scroll = -top;
            } else {
                // Worked example at 2 px per dp, with firstVisibleItem 3 and top -50: 50 + 270 + 2
                // * 180 = 680px.
                scroll = -top + DensityUtils.dp2px(mActivity, 90 + 45) + (firstVisibleItem - 1) * DensityUtils.dp2px(mActivity, 90);
            }
        }
        return scroll;
    }

    public void setData(List<String> data) {
        dateList.clear();
        dateList.addAll(data);
        // Forgetting the last preview makes the current selection load again with the new data,
        // even at the same index.
        selectLastPosition = -1;
        mAdapter.notifyDataSetChanged();
    }

    public void show() {
        baseView.setVisibility(View.VISIBLE);
    }

    public boolean isShow() {
        // Only this view's own visibility flag is checked, not its ancestors'.
        return baseView.getVisibility() == View.VISIBLE;
    }

    public void dismiss() {
        baseView.setVisibility(View.GONE);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so call this from a thread that has one,
     * such as the UI thread. After 100ms the list jumps to the position. After 300ms the selection
     * is set, overriding whatever onScroll computed during the jump, and a redraw lets the preview
     * load for it. The immediate redraw still uses the old selection.
     */
    public void setCurrentPosition(final int position) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(position);
            }
        }, 100);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                selectPosition = position;
                mAdapter.notifyDataSetChanged();
            }
        }, 300);
        mAdapter.notifyDataSetChanged();
    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dateList.size();
        }

        @Override
        public String getItem(int i) {
            return dateList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MyHolder holder;
            if (view == null) {
                view = mActivity.getLayoutInflater().inflate(R.layout.layout_gallery_list_item, null);
                holder = new MyHolder(view);
                view.setTag(holder);
            } else {
                holder = (MyHolder) view.getTag();
            }
            loadDate(holder, i);
            return view;
        }

        private class MyHolder {
            ImageView img;
            ImageView icon;
            TextView date;
            ImageView shade;
            ImageView box;


            public MyHolder(View baseView) {
                img = (ImageView) baseView.findViewById(R.id.image);
                icon = (ImageView) baseView.findViewById(R.id.icon);
                date = (TextView) baseView.findViewById(R.id.date);
                shade = (ImageView) baseView.findViewById(R.id.shade);
                box = (ImageView) baseView.findViewById(R.id.box);
            }
        }

        /**
         * Each row starts shaded. Only the row at selectPosition loses the shade and shows the
         * box.
         */
        public void loadDate(MyHolder holder, int i) {
            final String path = getItem(i);

            if (path != null) {
                loadThumbnailImage(path, holder.img);

                holder.shade.setVisibility(View.VISIBLE);

                Date d = getFileDate(path);
                if (d != null) {
                    String dateString = itemDateFormat.format(d);
                    holder.date.setText(dateString);
                } else {
                    holder.date.setText("");
                }

                if (selectPosition == i) {
                    holder.shade.setVisibility(View.GONE);
                    holder.box.setVisibility(View.VISIBLE);
                    // The preview loads only once the list is idle and only for a selection not
                    // yet previewed, which stops redraws from restarting playback.
                    if (listScrollStop && selectLastPosition != selectPosition) {
                        selectLastPosition = selectPosition;
                        // ".mp4" paths show the video view and its toolbar and start playback.
                        // Other paths show the image view with the full image rather than a
                        // thumbnail.
                        if (path.endsWith(".mp4")) {
                            imageView.setVisibility(View.GONE);
                            vv.setVisibility(View.VISIBLE);
                            vvToolBarRl.setVisibility(View.VISIBLE);
                            vpc.play(path);
                        } else {
                            imageView.setVisibility(View.VISIBLE);
                            vv.setVisibility(View.GONE);
                            vvToolBarRl.setVisibility(View.GONE);
                            loadImage(path, imageView);
                        }
                    }
                } else {
                    holder.shade.setVisibility(View.VISIBLE);
                    holder.box.setVisibility(View.GONE);
                }

                if (path.endsWith(".mp4")) {
                    holder.icon.setImageResource(R.drawable.icon_video);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_picture);
                }
            }
        }
    }

    private Date getFileDate(String path) {
        // Returns null when the path has no entry in GalleryManager's date map; the bottom label
        // then keeps its text and a row's date text is cleared.
        return GalleryManager.getInstance().getLocalDateMap().get(path);
    }

    /**
     * Loads the full-size image for the preview, whereas the rows use loadThumbnailImage.
     */
    private void loadImage(String path, ImageView imageView) {
        ImageUtils.loadTrueImage("file://" + path, imageView, true);
    }

    private void loadThumbnailImage(String path, ImageView imageView) {
        ImageUtils.loadThumbnailImage("file://" + path, imageView, true);
    }
}
