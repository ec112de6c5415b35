/*
 * Shows scanned local media in a list holder and opens a grid picker whose chosen position scrolls
 * the list. GalleryManager's scan calls back when finished; the list is filled on the UI thread
 * and refreshed on resume only when the item count changed. The scan listener is registered in
 * onCreate and removed in onDestroy.
 */
package com.telmevia.jmqx.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.telmevia.jmqx.R;
import com.telmevia.jmqx.gallery.GalleryManager;
import com.telmevia.jmqx.ui.activity.base.BaseActivity;
import com.telmevia.jmqx.ui.viewholder.GalleryListHolder;

public class OldGalleryActivity extends BaseActivity {

    private static final int REQUEST_SELECT_MEDIA = 1;

    private ImageView btnBack;
    private ImageView btnBox;

    private GalleryListHolder listHolder;
    private GalleryManager manager;
    /**
     * Item count last given to the list; onResume compares the manager's current count against it
     * to skip needless reloads.
     */
    private int listSize = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        listHolder = new GalleryListHolder(this);
        btnBack = loadView(R.id.back);
        btnBox = loadView(R.id.box);
        initAction();

        manager = GalleryManager.getInstance();
        manager.setScanLocalFileListener(new GalleryManager.OnScanLocalFileListener() {
            @Override
            public void onScanFinish() {
                // The scan-finish callback may arrive off the main thread, so the list update is
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listSize = manager.getTotalPathList().size();
                        listHolder.setData(manager.getTotalPathList());
                    }
                });
            }
        });
        manager.scanLocalFile();
    }

    private void initAction() {
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext, GalleryGridActivity.class), REQUEST_SELECT_MEDIA);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_oldgallery;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_MEDIA) {
            // The picker returns the chosen index in "position"; it falls back to 0 when the extra
            // is absent.
            int position = data.getIntExtra("position", 0);
            listHolder.setCurrentPosition(position);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        int size = manager.getTotalPathList().size();
        // Catches files added or removed while another screen was in front; an equal count leaves
        // the list untouched.
        if (listSize != size) {
            listSize = size;
            listHolder.setData(manager.getTotalPathList());
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the listener keeps the GalleryManager singleton from calling back into a
        // destroyed activity.
        manager.setScanLocalFileListener(null);
        super.onDestroy();
    }
}
