/*
 * Shared base for holders: it keeps the host activity and an optional inflated root view, finds
 * child views by id, and launches activities by class.
 */
package com.telmevia.jmqx.ui.viewholder.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public abstract class BaseHolder {
    protected Activity mActivity;
    protected View baseView;

    public BaseHolder(Activity activity) {
        this.mActivity = activity;
    }

    public BaseHolder(Activity activity, int layoutId) {
        mActivity = activity;
        // Inflating with a null parent leaves the view detached, so the caller can attach it
        // wherever it is needed.
        baseView = activity.getLayoutInflater().inflate(layoutId, null);
    }

    protected <V> V loadView(int id) {
        V view;
        if (baseView != null) {
            view = (V) baseView.findViewById(id);
        } else {
            view = (V) mActivity.findViewById(id);
        }
        return view;
    }

    protected void startActivity(Class c) {
        Intent intent = new Intent(mActivity, c);
        mActivity.startActivity(intent);
    }

}
