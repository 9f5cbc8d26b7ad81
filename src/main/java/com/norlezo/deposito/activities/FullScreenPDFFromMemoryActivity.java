/*
 * Shows a PDF full screen, taking it first from AppController's downloaded-file cache by key and
 * otherwise downloading it from a URL in a background task. A successful download is added to the
 * cache under the same key, so later opens skip the network. With neither a cached file nor a URL,
 * a no-PDF message is shown instead.
 */
package com.norlezo.deposito.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pdfview.PDFView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.utils.FileDownloader;

import java.io.File;

/**
 * Shows full screen a PDF kept in AppController's document cache under PREFIX_PDF_KEY. When the
 * cache has no entry and KEY_PDF_URL is given, the file is downloaded once and cached under the
 * same key.
 */
public class FullScreenPDFFromMemoryActivity extends ADBaseActivity implements View.OnClickListener {

    private PDFView mPdfViewer;
    private ProgressBar mProgress;
    private TextView mTxtNoPdf;
    /**
     * Cache key from the intent; when it is empty, nothing is looked up or stored.
     */
    private String mPdfKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_pdf_from_memory);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mPdfViewer = findViewById(R.id.pdfViewer);
        mProgress = findViewById(R.id.progress);
        mTxtNoPdf = findViewById(R.id.txtNoPdf);
        findViewById(R.id.imgClose).setOnClickListener(this);

        mPdfKey = getIntent().getStringExtra("PREFIX_PDF_KEY");
        String pdfUrl = getIntent().getStringExtra("KEY_PDF_URL");

        // An empty key skips the cache lookup, so only the URL can supply the file.
        File pdf = StringHelper.isEmpty(mPdfKey) ? null : getPdfFileFromMemory(mPdfKey);
        if (pdf != null) {
            showPdf(pdf);
        } else if (!StringHelper.isEmpty(pdfUrl)) {
            new DownloadFile().execute(pdfUrl);
        } else {
            showNoPdf();
        }
    }

    private void showPdf(File pdf) {
        mProgress.setVisibility(View.GONE);
        mPdfViewer.fromFile(pdf);
        mPdfViewer.show();
        mPdfViewer.setVisibility(View.VISIBLE);
    }

    private void showNoPdf() {
        mProgress.setVisibility(View.GONE);
        mTxtNoPdf.setVisibility(View.VISIBLE);
    }

    private class DownloadFile extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... strings) {
            // Each download gets a new time-stamped name in the app's external files directory, so
            // repeated downloads don't overwrite each other.
            File pdfFile = new File(getExternalFilesDir(null), "pdf_" + System.currentTimeMillis() + ".pdf");
            // The download's outcome is judged afterwards by the file's length, not by this call.
            FileDownloader.downloadFile(strings[0], pdfFile);
            return pdfFile;
        }

        @Override
        protected void onPostExecute(File file) {
            // A zero-length file counts as a failed download and is not cached.
            if (file != null && file.length() > 0) {
                // Without a key the file is still shown but not cached.
                if (!StringHelper.isEmpty(mPdfKey)) {
                    AppController.getInstance().getmDownloadedFiles().put(mPdfKey, file);
                }
                showPdf(file);
            } else {
                showNoPdf();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgClose) {
            finish();
        }
    }
}
