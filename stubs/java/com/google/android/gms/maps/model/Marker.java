// Stand-in for Google Maps' Marker: keeps its position and title; its info window is built by the map's adapter.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final LatLng mPosition;
    private String mTitle;
    private View mInfoWindow;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        // The icon is dropped.
        mPosition = options.position;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Builds the info window from the map's adapter: its window, else its contents. */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = mMap.getInfoWindowAdapter();
        mInfoWindow = null;
        if (adapter != null) {
            mInfoWindow = adapter.getInfoWindow(this);
            if (mInfoWindow == null) {
                // When both give null, Google Maps shows its default window; here none is built.
                mInfoWindow = adapter.getInfoContents(this);
            }
        }
    }

    /** The view built by the last showInfoWindow, or null (no adapter, or none shown yet). */
    public View getInfoWindow() {
        return mInfoWindow;
    }
}
