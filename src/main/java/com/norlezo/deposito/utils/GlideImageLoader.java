package com.norlezo.deposito.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * Loads an image URL into an ImageView with Glide, showing the progress bar and text while it
 * loads and the container (if any) once it is shown. mCallBack receives the bitmap, or null when
 * the load failed; it is read when the result is delivered, so callers set it after load().
 */
public class GlideImageLoader {

    public interface IImageReadyCallBack {
        void callbackCall(Bitmap bitmap);
    }

    public IImageReadyCallBack mCallBack;

    private final ImageView mImageView;
    private final ProgressBar mProgressBar;
    private final TextView mProgressText;
    private final View mContainer;

    public GlideImageLoader(ImageView imageView, ProgressBar progressBar, TextView progressText, View container) {
        mImageView = imageView;
        mProgressBar = progressBar;
        mProgressText = progressText;
        mContainer = container;
    }

    public void load(final String url, RequestOptions options) {
        if (url == null || mImageView == null) return;
        onLoading();
        Glide.with(mImageView.getContext())
                .asBitmap()
                .load(url)
                .apply(options)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        onFinished();
                        deliver(null);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        onFinished();
                        if (mContainer != null) mContainer.setVisibility(View.VISIBLE);
                        deliver(resource);
                        return false;
                    }
                })
                .into(mImageView);
    }

    // Posted, so a callback set just after load() is used even when Glide answers at once from
    // its memory cache.
    private void deliver(Bitmap bitmap) {
        mImageView.post(() -> {
            if (mCallBack != null) mCallBack.callbackCall(bitmap);
        });
    }

    private void onLoading() {
        if (mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
        if (mProgressText != null) mProgressText.setVisibility(View.VISIBLE);
    }

    private void onFinished() {
        if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
        if (mProgressText != null) mProgressText.setVisibility(View.GONE);
    }
}
