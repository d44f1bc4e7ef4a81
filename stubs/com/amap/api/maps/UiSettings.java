// Stand-in for the AMap SDK's UiSettings: the map's controls (the stand-in shows none).
package com.amap.api.maps;

public final class UiSettings {

    /**
     * Ignored here; in AMap this moves the zoom buttons.
     */
    public void setZoomPosition(int position) {
    }
}
