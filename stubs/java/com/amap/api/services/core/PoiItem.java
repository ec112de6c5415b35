/*
 * Stand-in for AMap's PoiItem (com.amap.api.services.core), which no registry here serves: one
 * place found by a POI search (title: its name; snippet: its address).
 */
package com.amap.api.services.core;

public class PoiItem {
    private final String title;
    private final String snippet;
    private final LatLonPoint latLonPoint;

    public PoiItem(String title, LatLonPoint latLonPoint, String snippet) {
        this.title = title;
        this.latLonPoint = latLonPoint;
        this.snippet = snippet;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }
}
