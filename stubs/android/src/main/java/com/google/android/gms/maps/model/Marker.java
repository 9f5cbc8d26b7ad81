package com.google.android.gms.maps.model;

/**
 * Stand-in for Google Maps (play-services-maps): the real library only draws through the Google Play
 * services app and needs an API key and Google's servers, which these hosts lack.
 */
public final class Marker {

    private final LatLng position;
    private final String title;
    private boolean infoWindowShown;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
