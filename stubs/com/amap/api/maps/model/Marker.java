// Stand-in for the AMap SDK's Marker: a marker on the map, made from its options.
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {

    /**
     * Position and title can only be read back here; AMap's Marker also has setters for them.
     */
    private final MarkerOptions mOptions;
    private final List<Marker> mMapMarkers;

    /** Created by the map, which keeps it in the given list of its markers. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        mOptions = options;
        mMapMarkers = mapMarkers;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    /** Takes the marker off the map. */
    public void destroy() {
        mMapMarkers.remove(this);
    }
}
