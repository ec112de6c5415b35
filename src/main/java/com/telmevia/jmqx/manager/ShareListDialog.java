/*
 * Shows a dialog listing the apps that accept ACTION_SEND for images (type 0) or video (type 1),
 * and hands the chosen app the given file paths. The constructor builds the app list and copies
 * the paths. onCreate inflates the list with a view-holder adapter. A click dismisses the dialog,
 * then either starts a background task that sends every existing image in one ACTION_SEND_MULTIPLE
 * intent, or directly sends the first path as a video.
 */
package com.telmevia.jmqx.manager;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telmevia.adas.bean.AppInfo;
import com.telmevia.jmqx.R;
import com.telmevia.jmqx.ui.adapter.SingleTypeAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareListDialog extends Dialog implements AdapterView.OnItemClickListener {

    private List<AppInfo> items; // 适配器的数据源

    private ListView listView;
    /**
     * 0 selects image sharing and 1 selects video sharing. Any other value shows apps with no MIME
     * type set, and clicks do nothing.
     */
    private int type;
    private List<String> sharedPaths;

    public ShareListDialog(Context context, int type, List<String> paths) {
        super(context, R.style.MyDialog);
        this.type = type;
        // The app list is built here, before onCreate, from the dialog's own context.
        items = getShareAppList(type);
        // On a new instance sharedPaths is still null, so this always creates a fresh list and
        // copies the caller's paths into it.
        if(sharedPaths!=null){
            sharedPaths.clear();
        } else{
            sharedPaths = new ArrayList<>();
        }
        sharedPaths.addAll(paths);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        initView();
    }

    private void initView() {
        listView = (ListView) findViewById(R.id.list_view);
        listView.setAdapter(new MyAdapter(getContext(), items));
        listView.setOnItemClickListener(this);

        TextView btnCancel = (TextView) findViewById(R.id.cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 获取可以分享的应用列表
     */
    private List<ResolveInfo> getShareApps(int type) {
        Intent intent = new Intent(Intent.ACTION_SEND, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The MIME type narrows the query to apps that declare they accept images or videos.
        if (type == 0) {
            intent.setType("image/*");
        } else if (type == 1) {
            intent.setType("video/*");
        }
        List<ResolveInfo> mApps = getContext().getPackageManager().queryIntentActivities(intent, 0);
        return mApps;
    }

    /**
     * 获取可以分享的应用数据 格式
     */
    private List<AppInfo> getShareAppList(int type) {
        List<AppInfo> shareAppInfos = new ArrayList<AppInfo>();
        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> resolveInfos = getShareApps(type);
        // A null query result yields a null list rather than an empty one.
        if (resolveInfos == null) {
            shareAppInfos = null;
        } else {
            for (ResolveInfo resolveInfo : resolveInfos) {
                AppInfo appInfo = new AppInfo();
                appInfo.setAppPkgName(resolveInfo.activityInfo.packageName);
                appInfo.setAppLauncherClassName(resolveInfo.activityInfo.name);
                appInfo.setAppName(resolveInfo.loadLabel(packageManager).toString());
                appInfo.setAppIcon(resolveInfo.loadIcon(packageManager));
                // Only entries whose label resolved to a non-null name are listed.
                if(appInfo.getAppName()!=null){
                    shareAppInfos.add(appInfo);
                }
            }
        }
        return shareAppInfos;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is dismissed before the share intent starts.
        dismiss();
        if (type == 0) {
            AppInfo appInfo = (AppInfo) parent.getAdapter().getItem(position);
            // The image send runs on the thread pool, so file existence checks happen off the UI
            // thread.
            new ImageTask(appInfo, sharedPaths).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (type == 1) {
            // Only the first path is shared for video.
            String videoPath = sharedPaths.get(0);
            Uri uri = Uri.fromFile(new File(videoPath));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            AppInfo appInfo = (AppInfo) parent.getAdapter().getItem(position);
            shareIntent.setComponent(new ComponentName(appInfo.getAppPkgName(), appInfo.getAppLauncherClassName()));
            shareIntent.setType("video/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The new-task flag lets the activity be started from a context that is not an
            // activity.
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(shareIntent);
        }
    }

    /**
     * listView 适配器
     */
    private class MyAdapter extends SingleTypeAdapter<AppInfo> {

        public MyAdapter(Context context, List<AppInfo> list) {
            super(context, list);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Rows are inflated once and then reused through the Holder stored in the view tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.layout_apps_share_item, null);
                holder = new Holder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            loadHolder(holder, position);
            return convertView;
        }

        private void loadHolder(Holder holder, int position) {
            // 获取当前item数据
            AppInfo info = (AppInfo) getItem(position);
            holder.name.setText(info.getAppName());
            // The app icon is set as the view background rather than the image source.
            holder.icon.setBackground(info.getAppIcon());
        }

        class Holder {

            ImageView icon;

            TextView name;

            public Holder(View baseView) {
                icon = (ImageView) baseView.findViewById(R.id.app_icon);
                name = (TextView) baseView.findViewById(R.id.app_name);
            }
        }
    }

    private class ImageTask extends AsyncTask<Void, Void, Void> {

        private AppInfo appInfo;
        /**
         * The task copies the paths, so later changes to the dialog's list do not affect a send in
         * progress.
         */
        private List<String> basePaths = new ArrayList<>();

        public ImageTask(AppInfo info, List<String> paths) {
            appInfo = info;
            basePaths.clear();
            basePaths.addAll(paths);
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ArrayList<Uri> pathUris = new ArrayList<>();
                for (String path : basePaths) {
                    File file = new File(path);
                    // Paths whose file no longer exists are skipped. If none exist, the intent is
                    // still sent with an empty list.
                    if(file.exists()){
                        pathUris.add(Uri.fromFile(file));
                    }
                }

                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setComponent(new ComponentName(appInfo.getAppPkgName(), appInfo.getAppLauncherClassName()));
                // Every image is sent as image/jpeg.
                shareIntent.setType("image/jpeg");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pathUris);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(shareIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

    }

}
