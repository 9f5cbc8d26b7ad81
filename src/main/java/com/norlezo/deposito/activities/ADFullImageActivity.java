/*
 * Shows one image full screen and lets the user share it. A Uri passed as "BitmapURI" takes
 * priority. Otherwise a non-empty "KEY_IMAGE_URL" is loaded by a helper that also drives the
 * progress bar. With neither extra the view stays empty.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;

public class ADFullImageActivity extends AppCompatActivity implements View.OnClickListener{

    private ImageView mImgCheck;

    private ProgressBar progress;

    private ImageView mImgShare;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_full_image);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mImgCheck = findViewById(R.id.imgCheck);
        progress = findViewById(R.id.progress);
        mImgShare = findViewById(R.id.imgShare);
        mImgShare.setOnClickListener(this);

        Intent intent = getIntent();
        Uri uri = intent.getParcelableExtra("BitmapURI");
        String imageURL= intent.getStringExtra("KEY_IMAGE_URL");

        if(uri != null){
            // Clearing first makes the view decode the Uri again instead of keeping an earlier
            // drawable when the Uri is equal.
            mImgCheck.setImageURI(null);
            mImgCheck.setImageURI(uri);
        } else if(!StringHelper.isEmpty(imageURL)){
            ResourcesHelper.loadAndRotateImage(this, imageURL, mImgCheck, progress);
        }
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imgShare){
            // Shares whatever the view currently shows, so pressing it before a URL load finishes
            // shares the empty view.
            ResourcesHelper.shareImage(this, mImgCheck);
        }
    }
}
