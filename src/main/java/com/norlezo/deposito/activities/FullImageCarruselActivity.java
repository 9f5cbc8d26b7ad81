/*
 * Displays a list of image URIs full screen, loading the current one with Glide and showing its
 * position as "n / total". The previous and next controls change the index and redraw. Each redraw
 * clamps the index and hides any arrow that has nothing beyond it.
 */
package com.norlezo.deposito.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.norlezo.deposito.R;

import java.util.ArrayList;

/**
 * Shows the order's photos full screen, one at a time, starting at KEY_IMAGE_POSITION of
 * KEY_IMAGE_URIS. The arrows step to the previous and next photo.
 */
public class FullImageCarruselActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView mImgPhoto;
    private TextView mTxtPosition;
    private TextView mTxtPrevious;
    private TextView mTxtNext;
    private ArrayList<Uri> mUris;
    /**
     * Index into mUris; showPhoto clamps it before each use.
     */
    private int mPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image_carrusel);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mImgPhoto = findViewById(R.id.imgPhoto);
        mTxtPosition = findViewById(R.id.txtPosition);
        mTxtPrevious = findViewById(R.id.txtPrevious);
        mTxtNext = findViewById(R.id.txtNext);
        mTxtPrevious.setOnClickListener(this);
        mTxtNext.setOnClickListener(this);
        findViewById(R.id.imgClose).setOnClickListener(this);

        mUris = getIntent().getParcelableArrayListExtra("KEY_IMAGE_URIS");
        mPosition = getIntent().getIntExtra("KEY_IMAGE_POSITION", 0);
        if (mUris == null) {
            mUris = new ArrayList<>();
        }
        showPhoto();
    }

    private void showPhoto() {
        if (mUris.isEmpty()) {
            // No photo is loaded for an empty list, and the arrows keep their layout visibility.
            mTxtPosition.setText("0 / 0");
            return;
        }
        // A position outside the list falls back to the nearest end.
        mPosition = Math.max(0, Math.min(mPosition, mUris.size() - 1));
        Glide.with(this).load(mUris.get(mPosition)).into(mImgPhoto);
        // Example: with 5 URIs, a requested 7 is clamped to index 4 and shown as "5 / 5", and -1
        // becomes index 0, shown as "1 / 5".
        mTxtPosition.setText((mPosition + 1) + " / " + mUris.size());
        // INVISIBLE rather than GONE keeps the arrows' space, so the layout doesn't shift at
        // either end.
        mTxtPrevious.setVisibility(mPosition > 0 ? View.VISIBLE : View.INVISIBLE);
        mTxtNext.setVisibility(mPosition < mUris.size() - 1 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txtPrevious:
                // Stepping past either end is undone by the clamp in showPhoto.
                mPosition--;
                showPhoto();
                break;
            case R.id.txtNext:
                mPosition++;
                showPhoto();
                break;
            case R.id.imgClose:
                finish();
                break;
        }
    }
}
