/*
 * Rotates a bitmap by the angle given at construction. It identifies itself to Glide's caches by
 * that angle: equals, hashCode and updateDiskCacheKey all derive from the angle, and the last two
 * also use ID. Two instances with the same angle therefore share cached results, and instances
 * with different angles do not.
 */
package com.norlezo.deposito.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation that rotates the loaded image by a fixed number of degrees (the vouchers
 * and cheques photographed sideways).
 */
public class SMTransformation extends BitmapTransformation {

    private static final String ID = "com.norlezo.deposito.utils.SMTransformation";

    private final float mRotateRotationAngle;

    public SMTransformation(Context context, float rotateRotationAngle) {
        mRotateRotationAngle = rotateRotationAngle;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Matrix matrix = new Matrix();
        matrix.postRotate(mRotateRotationAngle);
        // createBitmap with the matrix returns a bitmap sized to the rotated bounds, so a 400x300
        // image turned 90 degrees comes back 300x400. The final true makes the resampling
        // filtered.
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.getWidth(), toTransform.getHeight(), matrix, true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SMTransformation && ((SMTransformation) o).mRotateRotationAngle == mRotateRotationAngle;
    }

    @Override
    public int hashCode() {
        return (ID + mRotateRotationAngle).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The key bytes are the ID text followed by the float's text, e.g. the ID plus "90.0",
        // encoded as UTF-8.
        messageDigest.update((ID + mRotateRotationAngle).getBytes(Charset.forName("UTF-8")));
    }
}
