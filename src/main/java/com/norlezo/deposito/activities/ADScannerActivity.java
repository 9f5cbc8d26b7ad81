package com.norlezo.deposito.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.zxing.Result;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.PermissionsHelper;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Scans a code with the camera and returns its text in the "qrcode" extra with RESULT_OK. Back
 * returns RESULT_CANCELED.
 */
public class ADScannerActivity extends ADBaseActivity implements ZXingScannerView.ResultHandler, View.OnClickListener {

    private ZXingScannerView mScannerView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);
        checkPermissions();
    }

    private void checkPermissions() {
        // The scanner view is created only once camera permission is held, so it stays null until
        // then.
        if( mPermission.checkPermissionForCamera() ) {
            init();
        }else{
            mPermission.requestPermissionForCamera(this);
        }
    }

    private void init() {
        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        ((RelativeLayout) findViewById(R.id.relative_scan)).addView(mScannerView);
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.startCamera();
        mScannerView.setSoundEffectsEnabled(true);
        mScannerView.setAutoFocus(true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the camera request code with the first permission granted starts the scanner. A
        // denial leaves the screen without one.
        if (grantResults != null && grantResults.length > 0 && requestCode == PermissionsHelper.CAMERA_PERMISSION_REQUEST_CODE && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            init();
    }

    @Override
    public void onResume() {
        super.onResume();

        // This can run before permission is granted, when no view exists yet.
        if( mScannerView != null) {
            mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
            mScannerView.startCamera();          // Start camera on resume
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if( mScannerView != null )
            mScannerView.stopCamera();           // Stop camera on pause

        // Leaving the screen ends the scan once the scanner exists. With no result set, the
        // caller receives RESULT_CANCELED.
        if( mScannerView != null )
            finish();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, null);
        finish();
    }

    @Override
    public void handleResult(Result result) {
        String code = result.getText();

        Intent intent = new Intent();
        intent.putExtra("qrcode", code);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        unregisterReceiver(mEmptyDataBroadcast);
    }

    private boolean validate() {

        return true;
    }
}
