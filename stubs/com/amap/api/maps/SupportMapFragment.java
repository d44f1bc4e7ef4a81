// Stand-in for the AMap SDK's SupportMapFragment: a support Fragment showing a plain view in place of the map.
package com.amap.api.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private final AMap mMap = new AMap();

    public AMap getMap() {
        return mMap;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a tinted blank view; the AMap SDK's fragment shows the map here.
        View view = new View(getActivity());
        view.setBackgroundColor(Color.rgb(0xe8, 0xe4, 0xd8));
        return view;
    }
}
