// Stand-in for Google Maps' BitmapDescriptorFactory: the default marker icon in a given hue.
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {
    public static final float HUE_RED = 0.0f;

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor defaultMarker(float hue) {
        // Unlike Google Maps, needs no prior initialization.
        return new BitmapDescriptor(hue);
    }
}
