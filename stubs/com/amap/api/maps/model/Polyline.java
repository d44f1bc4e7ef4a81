// Stand-in for the AMap SDK's Polyline: a line on the map, made from its options.
package com.amap.api.maps.model;

import java.util.List;

/**
 * Only its points can be read here; AMap's Polyline can also be changed or removed.
 */
public final class Polyline {

    private final PolylineOptions mOptions;

    public Polyline(PolylineOptions options) {
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return mOptions.getPoints();
    }
}
