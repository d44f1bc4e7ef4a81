// Stand-in for the AMap SDK's map controller: draws nothing, keeps its markers, lines and camera position.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    /** The map opens on Beijing at zoom level 10. */
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(39.90403, 116.407525), 10f);

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, mMarkers);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(options);
        mPolylines.add(line);
        return line;
    }

    /** Removes all markers (and lines). */
    public void clear() {
        mMarkers.clear();
        mPolylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.getCameraPosition();
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    /** The markers on the map. */
    public List<Marker> getMapScreenMarkers() {
        // Returns every marker added, whatever the camera shows, while AMap returns only the
        // markers inside the visible map area.
        return new ArrayList<Marker>(mMarkers);
    }

    /** The lines on the map. */
    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(mPolylines);
    }
}
