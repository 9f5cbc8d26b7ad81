/*
 * Shows one purchase invoice (Compra) passed in the intent. It fills the detail fields from it,
 * looking up the company name by CUIT and the expense code's description in the user's config. Its
 * PDF is shown from the in-memory cache of downloaded files, or else downloaded by
 * RetrivePDFfromUrl and then cached and shown. A new document from the camera, gallery or a PDF
 * picker, chosen by button or by the KEY_PHOTO_METHOD extra, becomes a PDF file that sendPurchase
 * posts as base64 multipart to the purchase-modify endpoint. Results from the edit screen replace
 * mCompra and redraw it, and back returns the current purchase to the caller.
 */
package com.norlezo.deposito.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.CompraModificarResponse;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Compra;
import com.norlezo.deposito.model.entity.Empresa;
import com.norlezo.deposito.model.entity.GenericType;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

public class ADInvoiceDetailActivity extends ADBaseCameraActivity implements View.OnTouchListener, Handler.Callback {

    /**
     * Accepted values of the KEY_PHOTO_METHOD extra, compared in checkMethodIfNeeded to start the
     * camera, gallery or PDF flow as soon as the screen opens.
     */
    private static final String KEY_PAYMENT_CHECK_GALERY = "KEY_PAYMENT_CHECK_GALERY";
    private static final String KEY_PAYMENT_CHECK_PDF = "KEY_PAYMENT_CHECK_PDF";
    private static final String KEY_PAYMENT_CHECK_CAMERA = "KEY_PAYMENT_CHECK_CAMERA";

    private TextView mTxtFecha, mTxtEmpresa, mTxtRazonSocial, mTxtCuit,mTxtTipoGasto,
            mTxtGeneradoPor, mTxtComprobante, mTxtMontoNeto, mTxtMontoIva, mTxtMontoIvaPercepcion,
            mTxtMontoRetencionIbb, mTxtMontoTotal, mTxtProgressPercent, mTxtMontoNoGravado, mTxtConcepto;

    private LinearLayout mLinearMontoNoGravado, mLinearIvaPercepcion, mLinearRetencionIIBB;
    private ImageView mBtnUploadPDF, mBtnTakePhotoPDF, mBtnUploadImage, mImgEdit;
    private PDFView mPdfViewer;
    private ProgressBar mProgressLoader;
    private RelativeLayout mRelativeNoPDF;
    private FloatingActionButton mFabFullscreen;
    private ProgressDialog mLoading;
    private Compra mCompra;
    private String mPdfURL;
    /**
     * Holds either the PDF that RetrivePDFfromUrl downloaded or the document built in
     * onActivityResult; sendPurchase uploads whatever it holds when called.
     */
    private File mFile;
    /**
     * Message code that onTouch posts with a delay and handleMessage answers by opening the full
     * PDF view.
     */
    private int CLICK_ON_WEBVIEW = 1;
    /**
     * Built with this activity as its callback, so delayed messages arrive in handleMessage on the
     * looper of the thread that creates the activity.
     */
    private final Handler handler = new Handler(this);
    private Uri mUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_invoice_detail);
        initViewComponents();
        setupNavigationDrawer();

        setListenerIfExists(mPdfViewer, this);
        setListenerIfExists(mBtnUploadPDF, this);
        setListenerIfExists(mBtnTakePhotoPDF, this);
        setListenerIfExists(mBtnUploadImage, this);
        setListenerIfExists(mImgEdit, this);

        // A PDF URI extra sends all intent extras straight on to the edit screen, while this
        // screen still sets up the details below.
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");
        mCompra = getIntent().getParcelableExtra("KEY_INVOICE_DETAIL");
        if (mUri != null) {
            IntentHelper.goToInvoiceEditWithParams(this, getIntent().getExtras());
        }

        // Without a purchase extra the detail fields keep their layout defaults.
        if (mCompra != null) {
            showDetails();
        }
        // Runs last so the views and mCompra are ready before an automatic capture or picker
        // starts.
        checkMethodIfNeeded();
    }

    private void initViewComponents() {
        mPdfViewer = findViewById(R.id.pdfViewer);
        mTxtFecha = findViewById(R.id.txtFecha);
        mTxtEmpresa = findViewById(R.id.txtEmpresa);
        mTxtRazonSocial = findViewById(R.id.txtRazonSocial);
        mTxtCuit = findViewById(R.id.txtCuit);
        mTxtTipoGasto = findViewById(R.id.txtTipoGasto);
        mTxtGeneradoPor = findViewById(R.id.txtGeneradoPor);
        mTxtComprobante = findViewById(R.id.txtComprobante);
        mTxtMontoNeto = findViewById(R.id.txtMontoNeto);
        mTxtMontoNoGravado = findViewById(R.id.txtMontoNoGravado);
        mTxtMontoIva = findViewById(R.id.txtMontoIva);
        mTxtMontoIvaPercepcion = findViewById(R.id.txtMontoIvaPercepcion);
        mTxtMontoRetencionIbb = findViewById(R.id.txtMontoRetencionIbb);
        mTxtMontoTotal = findViewById(R.id.txtMontoTotal);
        mTxtConcepto = findViewById(R.id.txtConcepto);
        mLinearMontoNoGravado = findViewById(R.id.linear_monto_no_gravado);
        mLinearIvaPercepcion = findViewById(R.id.linear_iva_percepcion);
        mLinearRetencionIIBB = findViewById(R.id.linear_retencion_iibb);
        mBtnUploadPDF = findViewById(R.id.btnUploadPDF);
        mBtnTakePhotoPDF = findViewById(R.id.btnTakePhotoPdf);
        mBtnUploadImage = findViewById(R.id.btnUploadImage);
        mImgPhoto = findViewById(R.id.imgPhoto);
        mImgEdit = findViewById(R.id.imgEdit);
        mProgressLoader = findViewById(R.id.progressLoader);
        mFabFullscreen = findViewById(R.id.fabFullscreen);
        mTxtProgressPercent = findViewById(R.id.txtProgressPercent);
        mRelativeNoPDF = findViewById(R.id.relativeNoPDF);

        if (mFabFullscreen != null) {
            setListenerIfExists(mFabFullscreen, this);
        }
    }

    private void showDetails() {
        // The PDF area depends only on whether the purchase names a PDF: a name leads to cache
        // lookup or download, none shows the placeholder.
        if (!StringHelper.isEmpty(mCompra.getPdf())) {
            showVoucher();
        } else {
            showEmptyVoucher();
        }
        mTxtFecha.setText(StringHelper.getValue(mCompra.getFecha()));
        mTxtEmpresa.setText(StringHelper.getValue(getEmpresaByCuit(mCompra.getEmpresa())));
        mTxtRazonSocial.setText(mCompra.getNombre());
        mTxtCuit.setText(StringHelper.getCuitFormat(mCompra.getCuit()));
        mTxtTipoGasto.setText(StringHelper.getValue(mCompra.getGasto_tipo()));

        // Finds the description of the purchase's expense code in the config list; entries with a
        // null or empty description are skipped and the first match wins. For code "12" with
        // description "viaticos" the field reads "12 - VIATICOS"; with no match it reads "12 - ".
        ConfigResponse config = UserController.getInstance().getConfig();
        String descCodigo = Constantes.EMPTY;
        for (GenericType gastosCodigos : config.getGastos_codigos()) {
            if (gastosCodigos != null && !StringHelper.isEmpty(gastosCodigos.getDescripcion())) {
                if (gastosCodigos.getCodigo().compareTo(mCompra.getGasto_codigo()) == 0) {
                    descCodigo = gastosCodigos.getDescripcion();
                    break;
                }
            }
        }
        mTxtConcepto.setText(mCompra.getGasto_codigo() + " - " + descCodigo.toUpperCase());

        mTxtGeneradoPor.setText(mCompra.getGasto_usuario());
        // Voucher shown as point of sale, type and number joined by dashes, for example
        // "0001-A-00001234".
        mTxtComprobante.setText(StringHelper.getValue(mCompra.getPunto_venta()) + "-" + StringHelper.getValue(mCompra.getTipo_comprobante()) + "-" + StringHelper.getValue(mCompra.getNumero_comprobante()));
        mTxtMontoNeto.setText(StringHelper.getValue(mCompra.getNeto()));

        // Optional amount rows are hidden when the value is blank or parses to zero; otherwise the
        // value is written into the row.
        if (StringHelper.isEmpty(mCompra.getNo_gravado()) || StringHelper.doubleAmount(mCompra.getNo_gravado()) == 0) {
            mLinearMontoNoGravado.setVisibility(View.GONE);
        } else {
            mTxtMontoNoGravado.setText(StringHelper.getValue(mCompra.getNo_gravado()));
        }

        mTxtMontoIva.setText(StringHelper.getValue(mCompra.getIva()));

        if (StringHelper.isEmpty(mCompra.getIva2()) || StringHelper.doubleAmount(mCompra.getIva2()) == 0) {
            mLinearIvaPercepcion.setVisibility(View.GONE);
        } else {
            mTxtMontoIvaPercepcion.setText(StringHelper.getValue(mCompra.getIva2()));
        }

        if (StringHelper.isEmpty(mCompra.getIibb()) || StringHelper.doubleAmount(mCompra.getIibb()) == 0) {
            mLinearRetencionIIBB.setVisibility(View.GONE);
        } else {
            mTxtMontoRetencionIbb.setText(StringHelper.getValue(mCompra.getIibb()));
        }
        // Only the total goes through formatAmount; the other amounts are shown as stored.
        mTxtMontoTotal.setText(StringHelper.formatAmount(StringHelper.getValue(mCompra.getTotal())));
        checkIfShouldShowEdit();
    }

    //Muestro prompt de edicion si puede modificar compra
    private void checkIfShouldShowEdit() {
        // The edit icon and its click listener are added only when the user's compras_abm
        // permission equals "1".
        if (UserController.getInstance().getUserPermission() != null &&
                !StringHelper.isEmpty(UserController.getInstance().getUserPermission().getCompras_abm())) {
            if (UserController.getInstance().getUserPermission().getCompras_abm().compareTo("1") == 0) {
                mImgEdit.setVisibility(View.VISIBLE);
                mImgEdit.setOnClickListener(this);
            }
        }
    }

    private void showVoucher() {
        // The cache key "PREFIX_PDF_INVOICEDETAILANDEDIT_" plus the purchase id is the same one
        // the download task stores under and the fullscreen button passes on.
        File mFilePdf = getPdfFileFromMemory("PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId());
        if (mFilePdf != null) {
            showPdfFromFile(mFilePdf);
        } else {
            mPdfURL = Constantes.PDF_URL + mCompra.getPdf();
            // The timestamp gives each download its own file name; mode "0" is not "SI", so the
            // task shows the PDF inline instead of opening it fullscreen.
            new RetrivePDFfromUrl().execute(mPdfURL, "compra_" + System.currentTimeMillis(), "0");
        }
    }

    private void showEmptyVoucher() {
        mPdfViewer.setVisibility(View.GONE);
        mRelativeNoPDF.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the viewer and the fullscreen button and hides the loader and the no-PDF placeholder.
     */
    private void showPdfFromFile(File file) {
        mPdfViewer.fromFile(file);
        mPdfViewer.show();
        mPdfViewer.setVisibility(View.VISIBLE);
        mFabFullscreen.setVisibility(View.VISIBLE);
        mProgressLoader.setVisibility(View.GONE);
        mRelativeNoPDF.setVisibility(View.GONE);
    }

    private void loadComplete() {
        try {
            // Can be called from the download thread, so the view changes are posted to the UI
            // thread and any exception is ignored.
            runOnUiThread(
                    () -> {
                        mProgressLoader.setVisibility(View.GONE);
                        mFabFullscreen.setVisibility(View.VISIBLE);
                    }
            );
        } catch (Exception ignored) {

        }
    }

    private void checkMethodIfNeeded() {
        String method = getIntent().getStringExtra("KEY_PHOTO_METHOD");
        if (!StringHelper.isEmpty(method)) {
            // The three checks are separate, but a given value can equal only one of the
            // constants, so at most one flow starts.
            if (method.compareTo(KEY_PAYMENT_CHECK_CAMERA) == 0) {
                takePhoto();
            }
            if (method.compareTo(KEY_PAYMENT_CHECK_GALERY) == 0) {
                chooseImageFromGallery();
            }
            if (method.compareTo(KEY_PAYMENT_CHECK_PDF) == 0) {
                // callOnClick reaches onClick through the listener set in onCreate, running the
                // same loadPDF path as a tap.
                mBtnUploadPDF.callOnClick();
            }
        }
    }

    //MODIFICAR COMPRA
    public void sendPurchase() {
        try {
            // The dialog blocks the screen during the upload; it is made non-cancelable after it
            // is shown.
            mLoading = ProgressDialog.show(ADInvoiceDetailActivity.this, getString(R.string.uploading_invoice), getString(R.string.aguarde, ""), true, true);
            mLoading.setCancelable(false);
            // Form fields identify user, system, session hash and database, read from preferences,
            // plus the purchase id being modified.
            MultipartBody.Builder body = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "deposito")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("compra_id", mCompra.getId());

            // The document is attached only when mFile is set: a base64 flag of "1" and the file's
            // content encoded as base64.
            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                body.addFormDataPart("base64", "1");
                String pdfBase64 = ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false);
                body.addFormDataPart("compra_pdf", pdfBase64);
            }

            MultipartBody requestBody = body.build();
            Request request = new Request.Builder()
                    .url(Service.getWSApi() + Service.WS_COMPRA_MODIFICAR)
                    .post(requestBody)
                    .build();

            // OkHttp runs these callbacks on a background thread, which is why every UI change
            // below goes through runOnUiThread.
            SMRestServices.getUploadOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onSendPurchaseFailed();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    mLoading.dismiss();
                    // Any status other than 200 closes the response and goes to the retry dialog.
                    if (response.code() != 200) {
                        response.close();
                        onSendPurchaseFailed();
                    } else {
                        String resp = Constantes.EMPTY;
                        try {
                            // peekBody reads at most 1,000,000 bytes; if reading fails resp stays
                            // empty, Gson returns null for it and the failure path runs.
                            resp = response.peekBody(1000000L).string();
                        } catch (Exception e) {
                            Log.e("ERROR", "ERROR IDENTIFICADO: " + e.getMessage());
                        }
                        response.close();

                        Gson gson = new Gson();
                        CompraModificarResponse compraModificarResponse = gson.fromJson(resp, CompraModificarResponse.class);
                        // Success requires compra_modificada to equal "1"; the server's
                        // description is shown as a success toast and the screen closes.
                        if (compraModificarResponse != null && !StringHelper.isEmpty(compraModificarResponse.getCompra_modificada()) &&
                                compraModificarResponse.getCompra_modificada().compareTo("1") == 0) {
                            runOnUiThread(() -> DialogHelper.showTopToast(ADInvoiceDetailActivity.this, compraModificarResponse.getCompra_descripcion(), AlertType.SuccessType.getValue()));
                            mLoading.dismiss();
                            finish();
                        } else {
                            onSendPurchaseFailed();
                        }
                    }
                }
            });
        } catch (Exception e) {
            onSendPurchaseFailed();
        }
    }

    /**
     * Dismisses the dialog if one exists and offers a retry that calls sendPurchase again,
     * rebuilding the request from the current mFile.
     */
    private void onSendPurchaseFailed() {
        runOnUiThread(() -> {
            if (mLoading != null) {
                mLoading.dismiss();
            }
            DialogHelper.reintentar(ADInvoiceDetailActivity.this, v -> sendPurchase());
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Opens the full PDF through an embedded online viewer URL built from mPdfURL.
        if (msg.what == CLICK_ON_WEBVIEW) {
            ResourcesHelper.showFullPDF(ADInvoiceDetailActivity.this, "https://docs.google.com/gview?embedded=true&url=" + mPdfURL);
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // A press on the PDF viewer schedules the fullscreen message 500 ms later; returning false
        // lets the viewer still handle the touch.
        if (v.getId() == R.id.pdfViewer) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                handler.sendEmptyMessageDelayed(CLICK_ON_WEBVIEW, 500);
                return false;
            }
        }
        return false;
    }

    /**
     * Compares the given CUIT with each company's numeric CUIT as a string, skipping null or
     * non-positive entries. It returns the company name on a match, for example "30712345678"
     * gives that company's name, and otherwise the input unchanged, including when it is empty or
     * the list is null or empty.
     */
    private String getEmpresaByCuit(String cuit) {
        List<Empresa> empresas = UserController.getInstance().getConfig().getEmpresas();
        if (!StringHelper.isEmpty(cuit) && empresas != null && empresas.size() != 0) {
            for (Empresa mEmpresa : empresas) {
                if (mEmpresa != null && mEmpresa.getCuit() > 0) {
                    if (String.valueOf(mEmpresa.getCuit()).compareTo(cuit) == 0) {
                        cuit = mEmpresa.getNombre();
                        break;
                    }
                }
            }
        }
        return cuit;
    }

    @Override
    public void onBackPressed() {
        // Drops any pending fullscreen message so it cannot open the PDF after the user leaves.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Hands the possibly edited purchase back under KEY_PURCHASE with RESULT_OK; without a
        // purchase the default back behaviour runs.
        if (mCompra != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_PURCHASE", mCompra);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnTakePhotoPdf:
                mCloseSuper = false;
                takePhoto();
                break;
            case R.id.imgEdit:
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_INVOICE_DETAIL", mCompra);
                IntentHelper.goToInvoiceEditWithParams(ADInvoiceDetailActivity.this, bundle);
                break;
            case R.id.btnUploadImage:
                loadImage();
                break;
            case R.id.btnUploadPDF:
                loadPDF();
                break;
            case R.id.fabFullscreen:
                bundle = new Bundle();
                // Only the cache key is passed on, so the fullscreen screen reads the PDF that
                // showVoucher or the download task cached.
                bundle.putString("PREFIX_PDF_KEY", "PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId());
                IntentHelper.goToFullScreenPDFFromMemory(ADInvoiceDetailActivity.this, bundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An edit result carrying KEY_PAYMENT replaces the purchase and redraws every field.
        if (requestCode == Constantes.REQUEST_INVOICE_EDIT && resultCode == RESULT_OK) {
            Compra compra = data.getParcelableExtra("KEY_PAYMENT");
            if (compra != null) {
                mCompra = compra;
                showDetails();
            }
        }
        // The three request codes cover a picked PDF, a chosen image and a scanned image; the URI
        // comes from the "IMAGE" extra, or else from the intent data.
        if ((requestCode == Constantes.ACTION_OPEN_PDF || requestCode == Constantes.REQUEST_CODE || requestCode == Constantes.REQUEST_SCAN_IMAGE) && resultCode == RESULT_OK) {
            Uri selectedImageUri = null;
            try {
                selectedImageUri = data.getParcelableExtra("IMAGE");
                if (selectedImageUri == null) selectedImageUri = data.getData();
            } catch (Exception e) {
                selectedImageUri = data.getData();
            }
            try {
                // A bitmap captured through the base class is scaled with a 512 limit and wrapped
                // in a PDF; otherwise the chosen content is copied to a "factura" .pdf file. The
                // upload starts as soon as a file exists.
                if (mCurrentBitmap != null) {
                    mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), ResourcesHelper.scaleDown(mCurrentBitmap, 512.0F, false));
                } else {
                    mFile = ResourcesHelper.copyFile(this, getContentResolver().openInputStream(selectedImageUri), "factura", ".pdf");
                }
                if (mFile != null) {
                    sendPurchase();
                }
            } catch (Exception e) {
                // Any failure while building the file shows an error toast and nothing is
                // uploaded.
                runOnUiThread(() -> DialogHelper.showTopToast(ADInvoiceDetailActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
            }
        }
        // Handled whatever the result code, as long as data was returned: a KEY_INVOICE_DETAIL
        // purchase replaces the current one and redraws.
        if (requestCode == Constantes.REQUEST_INVOICE_EDIT && data != null) {
            Compra compra = data.getParcelableExtra("KEY_INVOICE_DETAIL");
            if (compra != null) {
                mCompra = compra;
                showDetails();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            return false;
        }
    }

    /**
     * Arguments are the URL, the file name without extension and an optional mode that defaults to
     * "0".
     */
    class RetrivePDFfromUrl extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... strings) {
            String fileUrl = strings[0];
            // When the URL contains "=", only the text after the last "=" is downloaded, so
            // "view?url=doc" fetches "doc".
            if (fileUrl.contains("=")) {
                String[] urlStrings = fileUrl.split("\\=");
                fileUrl = urlStrings[urlStrings.length - 1];
            }
            String fileName = strings[1] + ".pdf";
            final String onlyDownload = strings.length > 2 ? strings[2] : "0";

            // The file goes in the app-specific external files folder; a failure to create it is
            // only logged and the download still runs.
            File folder = getExternalFilesDir(null);
            File pdfFile = new File(folder, fileName);
            try {
                pdfFile.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }

            // Runs the download synchronously on this background thread, with progress written to
            // mTxtProgressPercent.
            FileDownloader.downloadFile(fileUrl, pdfFile, mTxtProgressPercent, ADInvoiceDetailActivity.this);
            mFile = pdfFile;

            // Mode "SI" returns the file so onPostExecute opens it fullscreen. Any other mode
            // returns null and, on the UI thread, caches and shows a non-empty file or shows the
            // placeholder for an empty one.
            if (onlyDownload.compareTo("SI") == 0) {
                runOnUiThread(() -> loadComplete());
                return pdfFile;
            } else {
                runOnUiThread(() -> {
                    loadComplete();
                    if (mFile.length() > 0) {
                        AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId(), ADInvoiceDetailActivity.this.mFile);
                        showPdfFromFile(ADInvoiceDetailActivity.this.mFile);
                    } else {
                        showEmptyVoucher();
                    }
                });
            }
            return null;
        }

        /**
         * Runs on the UI thread and opens ADFullWebViewActivity with the file's URI only for the
         * "SI" mode, the only case that returns a file.
         */
        @Override
        protected void onPostExecute(File file) {
            if (file != null) {
                Intent pdfFullscreen = new Intent(ADInvoiceDetailActivity.this, ADFullWebViewActivity.class);
                pdfFullscreen.putExtra("KEY_FILE_URI", Uri.fromFile(file));
                startActivity(pdfFullscreen);
            }
        }
    }
}
