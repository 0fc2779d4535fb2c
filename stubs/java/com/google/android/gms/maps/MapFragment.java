// Stand-in for Google Maps' MapFragment: an empty view and a GoogleMap stand-in that draws nothing.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new View(getActivity());
    }

    public GoogleMap getMap() {
        // Always builds a map here, unlike Google Maps, where getMap can return null.
        if (mMap == null) {
            mMap = new GoogleMap(getActivity());
        }
        return mMap;
    }
}
