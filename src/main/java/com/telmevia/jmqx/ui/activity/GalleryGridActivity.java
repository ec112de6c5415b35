/*
 * Opens a grid screen whose content comes from the shared GalleryManager instance. A
 * GalleryGridHolder is created for this activity and handed the manager's full path list once in
 * onCreate. onBackButtonClick simply finishes the activity.
 */
package com.telmevia.jmqx.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.telmevia.jmqx.R;
import com.telmevia.jmqx.gallery.GalleryManager;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;
import com.telmevia.jmqx.ui.viewholder.GalleryGridHolder;

public class GalleryGridActivity extends BaseActivity {

    private GalleryGridHolder gridHolder;
    private GalleryManager manager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gridHolder = new GalleryGridHolder(this);
        initView();
        manager = GalleryManager.getInstance();
        gridHolder.setData(manager.getTotalPathList());
    }


    public void onBackButtonClick(View view) {
        finish();
    }

    private void initView() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_gallery_grid;
    }
}
