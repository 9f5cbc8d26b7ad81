package com.google.android.gms.vision.text;

/**
 * Stand-in for Mobile Vision's TextBlock (play-services-vision): the real library runs its
 * detectors inside the Google Play services app, which these hosts lack. One block of text read
 * from a frame, its lines separated by '\n'.
 */
public class TextBlock {

    private final String value;

    TextBlock(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
