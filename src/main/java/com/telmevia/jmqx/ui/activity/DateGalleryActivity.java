/*
 * Lists the gallery files of one type, chosen by the "type" intent extra, in date groups through
 * NewDateGalleryAdapter, or shows an empty icon when GalleryManager returns none. The title-bar
 * text button switches an edit mode whose state is the Boolean tag on that button. Entering edit
 * mode shows the bottom menu and a selected-count title that PhotoSelectEvent updates; leaving it
 * restores the type title. Delete and share read the adapter's selection map and close edit mode
 * when done. Scroll callbacks tell the adapter when the list is moving and reload visible
 * thumbnails once it stops.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.adas.media.DeleteFileManager;
import com.telmevia.adas.utils.EventUtils;
import com.telmevia.adas.utils.ImageUtils;
import com.telmevia.adas.utils.Toolkits;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.eventbus.PhotoSelectEvent;
import com.telmevia.jmqx.gallery.GalleryManager;
import com.telmevia.jmqx.gallery.ImageVideoDate;
import com.telmevia.jmqx.manager.DialogManager;
import com.telmevia.jmqx.manager.ShareManager;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;
import com.telmevia.jmqx.ui.adapter.NewDateGalleryAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class DateGalleryActivity extends CenterTitleActivity implements
        AbsListView.OnScrollListener {

    private ListView listView;
    private String typeTitle;
    private NewDateGalleryAdapter adapter;
    private ImageView emptyIv;
    private ImageView delIv;
    private ImageView shareIv;
    private View menuView;
    /**
     * Gallery type from the intent: 0 videos, 1 alarm pictures, 2 captured pictures, and -1 when
     * the extra is missing. Type 4 is handled like video when sharing.
     */
    private int type;

    @Override
    public int getLayoutId() {
        return R.layout.activity_date_gallery;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        EventUtils.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventUtils.unregister(this);
    }

    @Subscribe
    public void onEvent(PhotoSelectEvent event) {
        // The title is updated only while edit mode is on; outside it the title stays the type
        // name and selection counts are ignored.
        if (rightText.getTag() != null && rightText.getTag().equals(true)) {
            setCenterTitle(getString(R.string.gallery_local_center_text, event.count));
        }
    }

    private void initView() {

        // Enables the QQ target in the shared ShareManager before any share popup from this screen
        // can be shown.
        ShareManager.getInstance().setQQvisible(true);
        emptyIv = (ImageView) loadView(R.id.date_gallery_empty_iv);
        menuView = loadView(R.id.layout_menu);
        listView = (ListView) loadView(R.id.photo_list_view);
        delIv = (ImageView) loadView(R.id.delete);
        shareIv = (ImageView) loadView(R.id.phote_left_iv);
        delIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeSelectPaths();
            }
        });
        shareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    List<String> needDownloadList = new ArrayList<String>();
                    // Flattens the per-group selections into one path list. For example, two paths
                    // in group 0 and one in group 3 give three paths, which triggers the
                    // multiple-selection toast.
                    for (Integer groupId : adapter.getSelectMap().keySet()) {
                        needDownloadList.addAll((Collection) adapter.getSelectMap().get(groupId));
                    }
                    if (needDownloadList.size() == 0) {
                        return;
                    }
                    if (needDownloadList.size()  > 1) {
                        Toolkits.showToast(mContext, R.string.share_warning_more_video);
                    } else {
                        // Types 0 and 4 hold videos, so the single selected file goes to the video
                        // editor. Any other type is decoded as a bitmap and shown in the share
                        // popup anchored on menuView.
                        if (type == 0 || type == 4) {
                            VideoEditActivity.startActivity(mContext, needDownloadList.get(0));
                            closeEditModel();
                        } else {
                            ShareManager.getInstance().showPopWinSharePic(mContext, menuView, BitmapFactory.decodeFile(needDownloadList.get(0)));
                            closeEditModel();
                        }
                    }
                }
            }
        });
        rightText.setText(getString(R.string.select));
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView view = (TextView) v;
                // A missing or false tag means edit mode is off, so the tap enters it; a true tag
                // means it is on, so the tap leaves it.
                if (view.getTag() == null || !view.getTag().equals(true)) {
                    openEditModel();
                } else {
                    closeEditModel();
                }
            }
        });
        int emptyIconId = 0;
        // With no extra, type is -1. That matches no branch, which leaves typeTitle null and the
        // empty icon id at 0, the same outcome as type 4.
        type = getIntent().getIntExtra("type", -1);
        if (type == 2) {
            typeTitle = getString(R.string.album_cap_pic);
            emptyIconId = R.drawable.no_pic_icon;
        } else if (type == 4) {
            // type 4 sets neither a title nor an empty icon
        } else if (type == 1) {
            typeTitle = getString(R.string.album_alarm_pic);
            emptyIconId = R.drawable.no_pic_icon;
        } else if (type == 0) {
            typeTitle = getString(R.string.album_video);
            emptyIconId = R.drawable.no_video_icon;
        }


        setCenterTitle(typeTitle);

        List<ImageVideoDate> dataList = GalleryManager.getInstance().getFiles(type);
        // The adapter and scroll listener exist only for non-empty data. This is why edit, share
        // and delete check the adapter for null, and why the scroll callback can use it directly.
        if (dataList != null && dataList.size() > 0) {
            adapter = new NewDateGalleryAdapter(this, dataList, type);
            listView.setAdapter(adapter);
            listView.setOnScrollListener(this);
        } else {
            emptyIv.setVisibility(View.VISIBLE);
            emptyIv.setImageResource(emptyIconId);
        }
    }

    /**
     * The title starts at zero selected and changes as PhotoSelectEvent counts arrive.
     */
    private void openEditModel() {
        rightText.setText(getString(R.string.cancel));
        rightText.setTag(true);
        setCenterTitle(getString(R.string.gallery_local_center_text, 0));
        if (adapter != null) {
            adapter.openSelectModel();
        }
        menuView.setVisibility(View.VISIBLE);
    }

    private void closeEditModel() {
        rightText.setText(getString(R.string.select));
        // Setting the tag to false rather than null still reads as off in the checks in onEvent
        // and the toggle listener.
        rightText.setTag(false);
        setCenterTitle(typeTitle);
        if (adapter != null) {
            adapter.closeEditModel();
        }
        menuView.setVisibility(View.GONE);
    }

    private void removeSelectPaths() {
        if (adapter != null) {
            // The list is final so the dialog callback can use it after this method returns. When
            // nothing is selected, no dialog is shown.
            final List<String> needDownloadList = new ArrayList<String>();
            for (Integer groupId : adapter.getSelectMap().keySet()) {
                needDownloadList.addAll((Collection) adapter.getSelectMap().get(groupId));
            }
            if (needDownloadList.size() == 0) {
                return;
            }
            DialogManager.getInstance().showMsgDialog(mContext,
                    getString(R.string.delete_confirm),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Paths go to DeleteFileManager first, then the adapter drops the
                            // deleted entries and edit mode closes.
                            DeleteFileManager.getInstance().post(needDownloadList);
                            adapter.updateAdapterByDelete();
                            closeEditModel();
                        }
                    });

        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // While the list flings or is dragged, the adapter is told it is scrolling. On idle
            // that flag is cleared and thumbnails for the visible rows are loaded.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                adapter.setScrollState(true);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                adapter.setScrollState(false);
                int count = view.getChildCount();
                for (int i = 0; i < count; i++) {

                    // Each visible row is searched for five frames, each with an image whose tag
                    // carries a file path. Images without a tag are skipped, so only tagged images
                    // get a thumbnail load at the default size.
                    View frame1 = view.getChildAt(i).findViewById(R.id.fram1);
                    View frame2 = view.getChildAt(i).findViewById(R.id.fram2);
                    View frame3 = view.getChildAt(i).findViewById(R.id.fram3);
                    View frame4 = view.getChildAt(i).findViewById(R.id.fram4);
                    View frame5 = view.getChildAt(i).findViewById(R.id.fram5);


                    ImageView image1 = (ImageView) frame1.findViewById(R.id.image);
                    ImageView image2 = (ImageView) frame2.findViewById(R.id.image);
                    ImageView image3 = (ImageView) frame3.findViewById(R.id.image);
                    ImageView image4 = (ImageView) frame4.findViewById(R.id.image);
                    ImageView image5 = (ImageView) frame5.findViewById(R.id.image);

                    if (image1 != null && image1.getTag() != null) {
                        ImageUtils.loadThumbnailBitmap((String) image1.getTag(), image1, ImageUtils.DEFAULT_SIZE, null);
                    }
                    if (image2 != null && image2.getTag() != null) {
                        ImageUtils.loadThumbnailBitmap((String) image2.getTag(), image2, ImageUtils.DEFAULT_SIZE, null);
                    }
                    if (image3 != null && image3.getTag() != null) {
                        ImageUtils.loadThumbnailBitmap((String) image3.getTag(), image3, ImageUtils.DEFAULT_SIZE, null);
                    }
                    if (image4 != null && image4.getTag() != null) {
                        ImageUtils.loadThumbnailBitmap((String) image4.getTag(), image4, ImageUtils.DEFAULT_SIZE, null);
                    }
                    if (image5 != null && image5.getTag() != null) {
                        ImageUtils.loadThumbnailBitmap((String) image5.getTag(), image5, ImageUtils.DEFAULT_SIZE, null);
                    }


                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                adapter.setScrollState(true);
                break;
        }
    }

    /**
     * Per-item scroll positions are not used; only scroll state changes drive thumbnail loading.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
