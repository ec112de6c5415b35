/*
 * Shows a full-screen, swipeable pager over the media paths passed in the launching intent. It
 * opens at a given index and keeps a centered "n of total" title in step with the visible page.
 * The intent's "list" extra fills imagePaths once in initView, and both the page-change listener
 * and the adapter read that same list. Each page inflates a zoomable photo view. Paths ending in
 * mp4 also get a play button that opens the video activity, and they show a thumbnail file instead
 * when one exists.
 */
package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telmevia.adas.utils.FileUtils;
import com.telmevia.adas.utils.ImageUtils;
import com.telmevia.adas.widget.view.HackyViewPager;
import com.telmevia.adas.widget.view.ProgressWheel;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.activity.base.CenterTitleActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class GalleryActivity extends CenterTitleActivity {

    private HackyViewPager viewPager;
    private MyAdapter adapter;
    /**
     * Index of the page on screen. It is seeded from the "position" extra and updated on every
     * page selection.
     */
    private int position;
    /**
     * Image and video paths in pager order; the adapter's count and each page's content come from
     * this list.
     */
    private List<String> imagePaths = new ArrayList<String>();
    private RelativeLayout topRL;

    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();


    }

    private void initView() {
        viewPager = loadView(R.id.view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pageIndex) {
                // The title gets pageIndex + 1 and the list size, so the first of five pages
                // passes 1 and 5 to the format string.
                GalleryActivity.this.position = pageIndex;

                if (imagePaths != null) {
                    final String title = getString(R.string.full_screen_gallery_title, pageIndex + 1, imagePaths.size());
                    setCenterTitle(title);
                }
            }
        });
        ArrayList<String> mList = getIntent().getStringArrayListExtra("list");
        imagePaths.addAll(mList);
        position = getIntent().getExtras().getInt("position", -1);

        // The title is also set here because setCurrentItem does not fire onPageSelected when the
        // start page equals the pager's current item 0.
        final String title = getString(R.string.full_screen_gallery_title, position + 1, imagePaths.size());
        setCenterTitle(title);

        adapter = new MyAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);

        topRL = loadView(R.id.set_top_rl);
        // An alpha of 100 out of 255 makes the top bar's background partly transparent over the
        // images.
        topRL.getBackground().setAlpha(100);
    }

    /**
     * Builds one page view per path on demand and keeps the attached ones in views, keyed by
     * position, so destroyItem and remove can clear them.
     */
    private class MyAdapter extends PagerAdapter {

        /**
         * Pages attached to the pager, keyed by adapter position. An entry is added in
         * instantiateItem and dropped in destroyItem or remove.
         */
        private Map<Integer, View> views = new HashMap<>();

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.layout_gallery_item, null);
            PhotoView imageView = (PhotoView) view.findViewById(R.id.image);
            ProgressWheel wheel = (ProgressWheel) view.findViewById(R.id.progress_bar);
            ImageView videoPlay = (ImageView) view.findViewById(R.id.video_play);

            String path = imagePaths.get(position);

            // Taps on or outside the photo are received but trigger no action.
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {

                }

                @Override
                public void onOutsidePhotoTap() {

                }
            });
            // path is reassigned below for loading, so the click handler captures the raw video
            // path through this final copy.
            final String finalPath = path;
            if (path.endsWith("mp4")) {
                videoPlay.setVisibility(View.VISIBLE);
                videoPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VideoFullActivity.startActivity(mContext,finalPath);
                    }
                });
            }

            if (path.endsWith("mp4")) {
                String temp = FileUtils.getRecordVideoJpgPath(path);
                if (FileUtils.isFileExist(temp)) {
                    path = "file://" + temp;
                }
            }
            else {
                path = "file://" + path;
            }

            ImageUtils.loadTrueImage(path, imageView, false);

            views.put(position, view);
            container.addView(view);

            return view;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cached view's image is cleared and its play button hidden before the view leaves
            // the container.
            View view = views.get(position);
            if (view != null) {
                ImageView imageView = (ImageView) view.findViewById(R.id.image);
                imageView.setImageBitmap(null);
                imageView.setImageDrawable(null);
                view.findViewById(R.id.video_play).setVisibility(View.GONE);
            }

            views.remove(position);

            container.removeView(view);
        }

        @Override
        public int getCount() {
            return imagePaths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so
         * each page is rebuilt from imagePaths.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * The page at position must be attached, because views.get is dereferenced without a
         * check. imagePaths is not touched here, so getCount stays the same after the refresh.
         */
        public void remove(int position) {
            ((ImageView) views.get(position).findViewById(R.id.image)).setImageBitmap(null);
            views.get(position).findViewById(R.id.video_play).setVisibility(View.GONE);
            views.remove(position);
            notifyDataSetChanged();
        }
    }
}
