package com.norlezo.deposito.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of a URL into a given file; callers run it from a background task and then
 * test file.length() > 0. A failure is only logged and leaves the file empty or partial.
 */
public class FileDownloader {

    private static final int BUFFER_SIZE = 8192;

    public static void downloadFile(String fileUrl, File file) {
        downloadFile(fileUrl, file, null, null);
    }

    /**
     * As above, and while the size is known writes the percentage done ("45%") into
     * progressText on the activity's UI thread. Either may be null.
     */
    public static void downloadFile(String fileUrl, File file, TextView progressText, Activity activity) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(fileUrl).openConnection();
            connection.setInstanceFollowRedirects(true);
            connection.connect();

            long total = connection.getContentLength();
            try (InputStream input = connection.getInputStream();
                 OutputStream output = new FileOutputStream(file)) {
                byte[] buffer = new byte[BUFFER_SIZE];
                long done = 0;
                int lastPercent = -1;
                int read;
                while ((read = input.read(buffer)) != -1) {
                    output.write(buffer, 0, read);
                    done += read;
                    if (total > 0 && progressText != null && activity != null) {
                        int percent = (int) (done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            activity.runOnUiThread(() -> progressText.setText(percent + "%"));
                        }
                    }
                }
                output.flush();
            }
        } catch (Exception e) {
            Log.e("FileDownloader", "download failed: " + fileUrl + " " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
