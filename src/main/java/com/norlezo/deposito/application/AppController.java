package com.norlezo.deposito.application;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Application (manifest android:name). Besides the global instance it keeps, for the life of
 * the process, the documents the detail screens already downloaded, keyed "PREFIX_PDF_..." + id.
 */
public class AppController extends Application {

    private static AppController mInstance;

    private final Map<String, File> mDownloadedFiles = new HashMap<>();
    private final Map<String, Bitmap> mDownloadedBitmaps = new HashMap<>();
    private final Map<String, Uri> mDownloadedUris = new HashMap<>();

    // The update prompt currently built, so screens can tell whether it is already on screen.
    public AlertDialog mAlertVersionDialog;
    public int mTakePhotoRetries;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized AppController getInstance() {
        return mInstance;
    }

    public Map<String, File> getmDownloadedFiles() {
        return mDownloadedFiles;
    }

    public Map<String, Bitmap> getmDownloadedBitmaps() {
        return mDownloadedBitmaps;
    }

    public Map<String, Uri> getmDownloadedUris() {
        return mDownloadedUris;
    }

    /**
     * True unless one of this process's components is in the foreground.
     */
    public boolean isAppIsInBackground() {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }
        return isInBackground;
    }

    @SuppressWarnings("deprecation")
    public boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
