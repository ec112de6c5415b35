package com.telmevia.jmqx.gallery;

import java.util.List;

/**
 * One day of the gallery: the day as "yyyy-MM-dd" and the paths of that day's files. The list is
 * kept by reference, so GalleryManager.addFile adds to it in place.
 */
public class ImageVideoDate {
    private String text;
    private List<String> imgList;

    public ImageVideoDate(String text, List<String> imgList) {
        this.text = text;
        this.imgList = imgList;
    }

    public String getText() {
        return text;
    }

    public List<String> getImgList() {
        return imgList;
    }
}
