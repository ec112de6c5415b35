/*
 * Shares a picture, or a link with an optional thumbnail, through a popup built in code. A show
 * call first makes sure the SDK handles exist and records the activity; the popup's items map by
 * index to a target, and share routes each target to WeChat, QQ or Weibo. The handles are made
 * once per process, by the constructor or by the first init or show. QQ results come back through
 * qqShareListener as toasts, which use the last recorded activity or else the application context.
 */
package com.telmevia.jmqx.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.telmevia.adas.app.AppApplication;
import com.telmevia.jmqx.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

/**
 * Shares a picture, or the link of an uploaded video, to WeChat (friends or moments), QQ and
 * Weibo from a popup at the bottom of the screen. The SDK handles are made once, from the
 * application or from init(Activity); WXEntryActivity and WBEntryActivity hand the share results
 * back through getApi() and mWeiboShareAPI, and QQ's through qqShareListener.
 */
public class ShareManager {
    /**
     * The keys that createApis registers with each SDK.
     */
    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
    /**
     * Thumbnail width in px; the height is scaled to keep the picture's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    // QQShare bundle keys and types
    private static final String QQ_KEY_TYPE = "req_type";
    /**
     * The values put into the QQ share bundle by share: the default type carries a title and a
     * link, the image type a local file.
     */
    private static final int QQ_TYPE_DEFAULT = 1;
    private static final int QQ_TYPE_IMAGE = 5;
    private static final String QQ_KEY_TITLE = "title";
    private static final String QQ_KEY_TARGET_URL = "targetUrl";
    private static final String QQ_KEY_IMAGE_LOCAL_URL = "imageLocalUrl";

    /**
     * These equal the item positions in the labels array of showPopWin, so position 4, cancel,
     * falls to the default branch of share and does nothing; keep the two in the same order.
     */
    private static final int TARGET_WX_SESSION = 0;
    private static final int TARGET_WX_TIMELINE = 1;
    private static final int TARGET_QQ = 2;
    private static final int TARGET_WEIBO = 3;

    /**
     * Created lazily by getInstance.
     */
    private static ShareManager mInstance;

    /**
     * The application context; it backs the SDK handles and the toasts when no activity is alive.
     */
    private Context mContext;
    /**
     * Weak, so the singleton does not keep a finished screen alive.
     */
    private WeakReference<Activity> mActivity;
    private IWXAPI api;
    private Tencent mTencent;
    public IWeiboShareAPI mWeiboShareAPI;
    /**
     * Read each time a popup is built, so a change affects only later popups.
     */
    private boolean qqVisible = true;
    /**
     * The popup now showing, or null once it has been dismissed.
     */
    private PopupWindow popupWindow;

    public IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            toast(R.string.errcode_success);
        }

        @Override
        public void onError(UiError uiError) {
            toast(R.string.errcode_fail);
        }

        @Override
        public void onCancel() {
            toast(R.string.errcode_cancel);
        }
    };

    /**
     * Synchronized, so two threads can't create two instances.
     */
    public static synchronized ShareManager getInstance() {
        if (mInstance == null) {
            mInstance = new ShareManager();
        }
        return mInstance;
    }

    private ShareManager() {
        // A share result may start WXEntryActivity or WBEntryActivity in a fresh process, before
        // any screen called init.
        if (AppApplication.instance != null) {
            createApis(AppApplication.instance);
        }
    }

    public void init(Activity activity) {
        // Replaces the recorded activity on each call; the null check means the SDK handles are
        // created only once.
        mActivity = new WeakReference<>(activity);
        if (api == null) {
            createApis(activity.getApplicationContext());
        }
    }

    private void createApis(Context context) {
        // Prefers the application context so the SDK handles do not hold on to an activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        mTencent = Tencent.createInstance(QQ_APP_ID, mContext);
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext, WEIBO_APP_KEY);
        mWeiboShareAPI.registerApp();
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * Whether the next popups offer QQ.
     */
    public void setQQvisible(boolean visible) {
        qqVisible = visible;
    }

    public void showPopWinSharePic(Context context, View anchor, Bitmap bitmap) {
        // A null picture is ignored and no popup is shown.
        if (bitmap != null) {
            showPopWin(context, anchor, null, bitmap);
        }
    }

    public void showPopWinShareVideo(Context context, View anchor, String url, Bitmap thumb) {
        // A missing or empty link is ignored; the thumbnail may be null.
        if (url != null && url.length() > 0) {
            showPopWin(context, anchor, url, thumb);
        }
    }

    /**
     * With a url the link is shared (thumb optional), otherwise the picture.
     */
    private void showPopWin(final Context context, View anchor, final String url, final Bitmap bitmap) {
        // An activity context also refreshes the recorded activity; any other context only makes
        // sure the handles exist.
        if (context instanceof Activity) {
            init((Activity) context);
        } else if (api == null) {
            createApis(context);
        }
        // Only one popup at a time: an open one is closed before the new one is built.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        int[] labels = {R.string.share_wx_session, R.string.share_wx_timeline, R.string.share_qq, R.string.share_weibo, R.string.share_cancel};
        for (int i = 0; i < labels.length; i++) {
            // The target is the label index, not the row position, so hiding QQ leaves the other
            // targets mapped correctly.
            if (i == TARGET_QQ && !qqVisible) {
                continue;
            }
            final int target = i;
            TextView item = new TextView(context);
            item.setText(labels[i]);
            item.setGravity(Gravity.CENTER);
            item.setTextSize(16);
            item.setTextColor(Color.BLACK);
            // The padding is in raw px, not dp.
            item.setPadding(0, 30, 0, 30);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the popup before the SDK may open another screen.
                    popupWindow.dismiss();
                    share(context, target, url, bitmap);
                }
            });
            content.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        // Focusable, with a background and outside touches on, so a touch outside or the back key
        // closes it.
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        final PopupWindow window = popupWindow;
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The identity check stops a late dismissal of an old popup from clearing the
                // field that now holds a newer one.
                if (popupWindow == window) {
                    popupWindow = null;
                }
            }
        });
        // Placed at the bottom of the anchor's window.
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
    }

    private void share(Context context, int target, String url, Bitmap bitmap) {
        // Prefers the calling activity, then the recorded one; it can be null when neither is
        // alive.
        Activity activity = context instanceof Activity ? (Activity) context : (mActivity != null ? mActivity.get() : null);
        // The same title is used for links and for pictures.
        String title = context.getString(R.string.share_video_title);
        switch (target) {
            case TARGET_WX_SESSION:
            case TARGET_WX_TIMELINE:
                shareToWeChat(target == TARGET_WX_TIMELINE, title, url, bitmap);
                break;
            case TARGET_QQ:
                Bundle params = new Bundle();
                // The picture is saved even for a link, so QQ can show it as the preview.
                String imagePath = bitmap != null ? saveForQQ(context, bitmap) : null;
                // A link gives the default type with title and link; no link but a saved picture
                // gives the image type; with neither, the share fails with a toast.
                if (url != null) {
                    params.putInt(QQ_KEY_TYPE, QQ_TYPE_DEFAULT);
                    params.putString(QQ_KEY_TITLE, title);
                    params.putString(QQ_KEY_TARGET_URL, url);
                } else if (imagePath != null) {
                    params.putInt(QQ_KEY_TYPE, QQ_TYPE_IMAGE);
                } else {
                    toast(R.string.errcode_fail);
                    return;
                }
                if (imagePath != null) {
                    params.putString(QQ_KEY_IMAGE_LOCAL_URL, imagePath);
                }
                mTencent.shareToQQ(activity, params, qqShareListener);
                break;
            case TARGET_WEIBO:
                WeiboMultiMessage message = new WeiboMultiMessage();
                if (url != null) {
                    TextObject text = new TextObject();
                    // Weibo gets the link as text after the title, separated by a space.
                    text.text = title + " " + url;
                    message.textObject = text;
                }
                // A link share with a thumbnail carries both text and image.
                if (bitmap != null) {
                    ImageObject image = new ImageObject();
                    image.setImageObject(bitmap);
                    message.imageObject = image;
                }
                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                // A timestamp transaction lets a response be matched to its request.
                request.transaction = String.valueOf(System.currentTimeMillis());
                request.multiMessage = message;
                mWeiboShareAPI.sendRequest(activity, request);
                break;
            default:
                break;
        }
    }

    private void shareToWeChat(boolean timeline, String title, String url, Bitmap bitmap) {
        // Without the WeChat app, a toast is shown and nothing is sent.
        if (!api.isWXAppInstalled()) {
            toast(R.string.share_app_not_installed);
            return;
        }
        WXMediaMessage msg;
        if (url != null) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            msg = new WXMediaMessage(webpage);
            msg.title = title;
        } else {
            // Without a link, the picture itself is the message.
            msg = new WXMediaMessage(new WXImageObject(bitmap));
        }
        if (bitmap != null) {
            // WeChat takes a small thumbnail only (under 32 KB).
            int height = Math.max(1, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()));
            msg.thumbData = toJpeg(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, height, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The prefix tells link and picture transactions apart.
        req.transaction = (url != null ? "webpage" : "img") + System.currentTimeMillis();
        req.message = msg;
        // Timeline posts to moments, session to a chat.
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    private static byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG at quality 85, to keep the thumbnail small.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * QQ takes pictures as a local file; null when it can't be written.
     */
    private static String saveForQQ(Context context, Bitmap bitmap) {
        // Uses external cache when available, else internal cache.
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        // A fixed name, so each QQ share overwrites the previous file.
        File file = new File(dir, "share_qq.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            // On any failure the path is null, and share falls back to a link-only share or a fail
            // toast.
            return null;
        }
    }

    private void toast(int resId) {
        // Prefers a live activity, else the application context; with neither, no toast is shown.
        Activity activity = mActivity != null ? mActivity.get() : null;
        Context context = activity != null ? activity : mContext;
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }
}
