package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (play-services-maps): the real library only draws through the Google Play
 * services app and needs an API key and Google's servers, which these hosts lack.
 */
public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
