/*
 * Contract each home-screen card fulfils: switch between normal and scroll states, expose its root
 * view, and handle clicks.
 */
package com.telmevia.jmqx.ui.viewholder.impls;

import android.view.View;

public interface ImplHomeHolder {
    /**
     * 正常状态
     */
    void toNormalState();

    /**
     * 滚动状态
     */
    void toScrollState();

    /**
     * Holder的树状结构
     */
    View getHolderView();


    /**
     * Holder点击事件
     */
    void onClick();
}
