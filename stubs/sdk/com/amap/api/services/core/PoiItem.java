/** Stand-in for AMap search (not served by any registry): a place found by a search. */
package com.amap.api.services.core;

public class PoiItem {

    private final LatLonPoint latLonPoint;
    private final String title;
    private final String snippet;

    public PoiItem(LatLonPoint latLonPoint, String title, String snippet) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    /** The address. */
    public String getSnippet() {
        return snippet;
    }

    /** The local list has no pictures of its places. */
    public java.util.List<com.amap.api.services.poisearch.Photo> getPhotos() {
        return new java.util.ArrayList<>();
    }

    @Override
    public String toString() {
        return title;
    }
}
