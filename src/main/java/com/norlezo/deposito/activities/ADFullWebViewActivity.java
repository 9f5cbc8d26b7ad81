/*
 * Shows a document from one of three intent extras, checked in priority order: a URL loaded in the
 * WebView, an HTML string rendered in landscape, or a content URI copied to a local PDF file and
 * shown in the PDF viewer. The WebView client reloads a page that finishes with an empty title
 * unless an error has already set mLoadFailed, and shows an error toast on load or SSL failures.
 * The share button either downloads the URL's file in a background task and shares it, or shares
 * the local copy made in onCreate. pdfUrl, mUri and pdfPath, all set in onCreate, decide which of
 * these onClick does.
 */
package com.norlezo.deposito.activities;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.pdfview.PDFView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.PermissionsHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.utils.FileDownloader;

import java.io.File;

public class ADFullWebViewActivity extends ADBaseActivity implements View.OnClickListener {

    private WebView mWebView;
    private ProgressBar mProgress;
    private String pdfUrl;
    private Uri mUri;
    private PDFView mPdfViewer;
    private RelativeLayout mSuperRelative;

    private ImageView mImgShare;


    private String pdfPath;
    private boolean mLoadFailed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_webview);

        mWebView = findViewById(R.id.fullWebView);
        mPdfViewer = findViewById(R.id.pdfViewer);
        mProgress = findViewById(R.id.progress);
        mImgShare = findViewById(R.id.imgShare);
        mSuperRelative = findViewById(R.id.superRelative);

        mUri = getIntent().getParcelableExtra("KEY_FILE_URI");

        mImgShare.setOnClickListener(this);

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);

        mWebView.setWebViewClient(new Callback());

        pdfUrl = getIntent().getStringExtra("KEY_PDF_URL");
        String html = getIntent().getStringExtra("KEY_HTML");

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // A page that finishes with an empty title is treated as not yet loaded and
                // reloaded; mLoadFailed stops this from looping forever once an error has been
                // reported.
                if(view.getTitle().equals("") && !mLoadFailed){
                    view.reload();
                } else {
                    mWebView.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Errors count as a failure only while the title is still empty, so errors that
                // arrive after a titled page has appeared do not hide it or show the toast.
                if(view.getTitle().equals("")){
                    mLoadFailed = true;
                    view.stopLoading();
                    mProgress.setVisibility(View.GONE);
                    DialogHelper.showTopToast(ADFullWebViewActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue());
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler abandons the request; the toast and the mLoadFailed flag
                // follow the same empty-title rule as onReceivedError.
                handler.cancel();
                if(view.getTitle().equals("")){
                    mLoadFailed = true;
                    mProgress.setVisibility(View.GONE);
                    DialogHelper.showTopToast(ADFullWebViewActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue());
                }
            }
        });

        // Only the first non-empty source is used, so a URL wins over HTML and HTML wins over a
        // URI.
        if(!StringHelper.isEmpty(pdfUrl)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            mWebView.loadUrl(pdfUrl);

        } else if(!StringHelper.isEmpty(html)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // The HTML is rendered with an empty base URL and history URL.
            mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
        } else if(mUri != null){
            try {
                // Copies the URI's stream into a file named with the "factura" prefix and ".pdf"
                // suffix; the path is kept so the share button can reuse the copy.
                File pdfFile = ResourcesHelper.copyFile(this, getContentResolver().openInputStream(mUri), "factura",".pdf");
                pdfPath = pdfFile.getAbsolutePath();

                mWebView.setVisibility(View.GONE);

                mPdfViewer.setVisibility(View.VISIBLE);
                mPdfViewer.fromFile(pdfFile);

            } catch (Exception e){
                // Any failure while opening or copying the URI only shows the error toast, and
                // pdfPath stays null, so sharing is skipped later.
                runOnUiThread(() ->  DialogHelper.showTopToast(this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
            }

        }

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imgShare){

            // Below Android Q, sharing first needs external storage permission; if it is missing,
            // the request is made and this tap does nothing, so the user must tap again after
            // granting.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                // Code for Below Android Q goes here.
                if(!PermissionsHelper.checkPermissionForExternalStorage()){
                    mPermission.requestPermissionForExternalStorage(this);
                    return;
                }
            }


            if(!StringHelper.isEmpty(pdfUrl)){
                // Arguments are the URL, a file name made unique with the current time, and the
                // "SI" flag that makes the task share the result.
                new DownloadFile().execute(pdfUrl, "comprobante_" + System.currentTimeMillis(), "SI");
            } else if(mUri != null && pdfPath != null){
                ResourcesHelper.shareFile(this, new File(pdfPath), "application/pdf");
            }

        }
    }

    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return (false);
        }
    }


    /**
     * Inner task that downloads a PDF off the UI thread and hands it to onPostExecute for sharing;
     * the lint suppression covers its implicit reference to the activity.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFile extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... params) {

            String fileUrl = params[0];
            if(fileUrl.contains("=")){
                String[] result =  fileUrl.split("\\=");
                fileUrl = result[result.length - 1];
            }

            String fileName = params[1] + ".pdf";
            String shareIt = params[2];

            // App-specific external storage directory.
            File folder = getExternalFilesDir(null);

            File pdfFile = new File(folder, fileName);

            try{
                // A failure to create the file is only logged; the download is still attempted.
                pdfFile.createNewFile();
            }catch (Exception e){
                Log.e("ERROR", e.getMessage());
            }

            FileDownloader.downloadFile(fileUrl, pdfFile);

            // Only the "SI" flag returns the file; anything else returns null, and onPostExecute
            // then does nothing.
            if(shareIt.compareTo("SI") == 0)
                return pdfFile;
            else
                return null;

        }

        @Override
        protected void onPostExecute(File file) {

            // Runs on the UI thread after the download completes.
            if(file != null)
                ResourcesHelper.shareFile(ADFullWebViewActivity.this, file, "application/pdf");
        }
    }

}
