/*
 * Checks and requests runtime permissions for media or storage access, phone calls and the camera.
 * The check methods are static and read grant state through the application context, so they need
 * no instance. The request methods use the Activity stored by the constructor, and the system
 * reports the answer to that Activity under the matching request code. For storage, both the check
 * and the request choose permissions by SDK level through the same three branches.
 */
package com.norlezo.deposito.helper;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.norlezo.deposito.application.AppController;

public class PermissionsHelper {

    /**
     * Set once by the constructor. Each request method asks the system through this Activity, not
     * through its own parameter.
     */
    private Activity activity;
    /**
     * The three codes differ so one onRequestPermissionsResult can tell storage, camera and phone
     * answers apart.
     */
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int CALL_PHONE_PERMISSION_REQUEST_CODE = 4;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;



    public PermissionsHelper(Activity activity) {
        this.activity = activity;
    }

    // BEGIN EXTERNAL STORAGE
    public static boolean checkPermissionForExternalStorage(){

        int result = 0;

        // On API 33 and above, both media permissions must be granted. If only one is granted, the
        // method returns false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            result = ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), Manifest.permission.READ_MEDIA_IMAGES);
            int result1 = ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), Manifest.permission.READ_MEDIA_VIDEO);
            return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // API 29 to 32 checks read access. Older levels check write access instead.
            result = ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        } else {
            result = ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        return result == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForExternalStorage(Activity activity) {


        // These branches mirror checkPermissionForExternalStorage, so a granted request makes that
        // check return true.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this.activity,  new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }else{
            ActivityCompat.requestPermissions(this.activity,  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }

    }
    // END EXTERNAL STORAGE



    //BEGIN CALL PHONE PERMISSION
    public static boolean checkPermissionForCallPhone(){
        int result = ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), Manifest.permission.CALL_PHONE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForCallPhone(Activity activity) {
        ActivityCompat.requestPermissions(this.activity,  new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION_REQUEST_CODE);
    }
    //END CALL PHONE PERMISSION



    //BEGIN CAMERA PERMISSION
    public static boolean checkPermissionForCamera(){
        int result = ContextCompat.checkSelfPermission(AppController.getInstance().getApplicationContext(), android.Manifest.permission.CAMERA);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissionForCamera(Activity activity) {
        ActivityCompat.requestPermissions(this.activity,  new String[]{android.Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }
    //END CAMERA PERMISSION




}
