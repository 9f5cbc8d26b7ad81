package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps (play-services-maps): the real library only draws through the Google Play
 * services app and needs an API key and Google's servers, which these hosts lack.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
