// Stand-in for the AMap SDK's BitmapDescriptor: a marker icon (the stand-in draws no icons).
package com.amap.api.maps.model;

/**
 * Holds no image here, unlike AMap's, which wraps a bitmap.
 */
public final class BitmapDescriptor {

    BitmapDescriptor() {
    }
}
