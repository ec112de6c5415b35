/*
 * Contract for an album panel: show or dismiss it, load or refresh ImageVideoDate lists, and read
 * the selected entries as strings.
 */
package com.telmevia.jmqx.ui.viewholder.impls;

import com.telmevia.jmqx.gallery.ImageVideoDate;

import java.util.List;

/**
 * 相册接口
 */
public interface ImplGalleryHolder {
    void show();

    void dismiss();

    void setData(List<ImageVideoDate> albumDates);

    void refreshData(List<ImageVideoDate> albumDates);

    boolean isShow();

    List<String> getSelectData();
}
