/*
 * Shows gallery file paths as a thumbnail grid with a selection mode. Outside edit mode, tapping a
 * cell finishes the activity with RESULT_OK and the tapped position. In edit mode, taps add or
 * remove the path in selectList. The delete button then posts the selection to DeleteFileManager,
 * removes the paths from GalleryManager and reloads the grid from GalleryManager's remaining list.
 * switchEdit() toggles the mode, and leaving edit mode clears the selection and redraws.
 */
package com.telmevia.jmqx.ui.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmevia.adas.media.DeleteFileManager;
import com.telmevia.adas.utils.ImageUtils;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.gallery.GalleryManager;
import com.telmevia.jmqx.ui.viewholder.base.BaseHolder;

import java.util.ArrayList;
import java.util.List;

public class GalleryGridHolder extends BaseHolder {

    /**
     * Backs the adapter. setData replaces its contents, never the list object itself.
     */
    private List<String> dateList = new ArrayList<String>();
    private GridView gv;
    private TextView selectTv;
    private ImageView deleteIv;
    private RelativeLayout bottomRl;
    private MyAdapter mAdapter;

    private boolean isEdit = false;
    /**
     * The contains checks keep duplicates out. It is consulted only while isEdit is true.
     */
    private List<String> selectList = new ArrayList<String>();

    public GalleryGridHolder(Activity activity) {
        super(activity);
        selectTv = (TextView) loadView(R.id.gallery_grid_select_tv);
        gv = (GridView) loadView(R.id.gallery_grid_view);
        bottomRl = (RelativeLayout) loadView(R.id.gallery_bottom_rl);
        deleteIv = (ImageView) loadView(R.id.gallery_grid_delete_tv);
        mAdapter = new MyAdapter();

        gv.setAdapter(mAdapter);

        selectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchEdit();
            }
        });

        deleteIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty selection does nothing. Otherwise the grid is refilled from
                // GalleryManager after the paths are removed there.
                if (selectList.size() > 0) {
                    DeleteFileManager.getInstance().post(selectList);
                    GalleryManager.getInstance().removePaths(selectList);
                    setData(GalleryManager.getInstance().getTotalPathList());
                }
            }
        });
    }

    /**
     * Toggles the select button's label and the bottom bar. Leaving edit mode also clears every
     * selection mark.
     */
    private void switchEdit() {
        if (isEdit) {
            isEdit = false;
            selectTv.setText("选择");

            clearSelectInfo();
            bottomRl.setVisibility(View.GONE);
        } else {
            isEdit = true;
            selectTv.setText("取消");
            bottomRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The data is copied in, so later changes to the caller's list are not shown until setData
     * runs again.
     */
    public void setData(List<String> data) {
        dateList.clear();
        dateList.addAll(data);
        mAdapter.notifyDataSetChanged();
    }

    public void show() {
        gv.setVisibility(View.VISIBLE);
    }

    /**
     * isShown() is also false when an ancestor is hidden, while show() and dismiss() set only the
     * grid's own visibility.
     */
    public boolean isShow() {
        return gv.isShown();
    }

    public void dismiss() {
        gv.setVisibility(View.GONE);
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

        /**
         * Uses convertView recycling, with the holder kept in the view's tag. Every call re-binds
         * the row.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            MyHolder holder;
            if (view == null) {
                view = mActivity.getLayoutInflater().inflate(R.layout.layout_gallery_grid_item, null);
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
            ImageView selectIcon;

            public MyHolder(View baseView) {
                img = (ImageView) baseView.findViewById(R.id.image);
                icon = (ImageView) baseView.findViewById(R.id.icon);
                selectIcon = (ImageView) baseView.findViewById(R.id.image_selected);
            }
        }

        /**
         * Cells are recycled, so the select mark is hidden first and shown again only for a
         * selected path in edit mode. Without this, a reused cell would keep the previous cell's
         * mark.
         */
        public void loadDate(final MyHolder holder, final int position) {
            final String path = getItem(position);
            if (path != null) {
                holder.selectIcon.setVisibility(View.GONE);

                if (isEdit && selectList != null && selectList.contains(path)) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                }

                loadThumbnailImage(path, holder.img);
                // Only the exact ".mp4" suffix gets the video icon. Every other path gets the
                // picture icon.
                if (path.endsWith(".mp4")) {
                    holder.icon.setImageResource(R.drawable.icon_video);
                } else {
                    holder.icon.setImageResource(R.drawable.icon_picture);
                }
                // Each bind replaces the listener, which captures this path and position. In edit
                // mode, the mark's current visibility decides between deselecting and selecting.
                holder.img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (isEdit) {
                            if (holder.selectIcon.isShown()) {
                                holder.selectIcon.setVisibility(View.GONE);
                                if (selectList.contains(path)) {
                                    selectList.remove(path);
                                }
                            } else {
                                holder.selectIcon.setVisibility(View.VISIBLE);
                                if (!selectList.contains(path)) {
                                    selectList.add(path);
                                }
                            }
                        } else {
                            // The position is the index into dateList, returned to the calling
                            // activity in the "position" extra.
                            Intent it = new Intent();
                            it.putExtra("position", position);
                            mActivity.setResult(Activity.RESULT_OK, it);
                            mActivity.finish();
                        }
                    }
                });
            }
        }
    }

    private void loadThumbnailImage(String path, ImageView imageView) {
        ImageUtils.loadThumbnailImage("file://" + path, imageView, true);
    }

    /**
     * The redraw removes the marks from visible cells.
     */
    private void clearSelectInfo() {
        if (selectList != null) {
            selectList.clear();
        }
        mAdapter.notifyDataSetChanged();
    }
}
