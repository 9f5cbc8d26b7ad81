/*
 * Shows one receipt passed in the launching intent. It fills the text fields from the receipt,
 * shows only the payment rows with a positive amount, and renders the receipt's PDF. The PDF comes
 * from the in-memory cache keyed by receipt id if present; otherwise it is downloaded from a URL
 * on a background task, and if that file is empty, fetched from the payment API through
 * downloadFile. The same downloadFile also backs the download and share menu actions, and pdfPath
 * is shared between these paths. Editing runs in another activity; its result replaces the
 * receipt, redraws the screen and is returned to the caller on back press.
 */
package com.norlezo.deposito.activities;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.pdfview.PDFView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ContactosResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.PermissionsHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.interfaces.PdfDownloadInterface;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.FileDownloader;
import com.norlezo.deposito.view.PopupSendEmail;

import java.io.File;
import java.io.IOException;

public class ADReciboDetalleActivity extends ADBaseActivity implements View.OnTouchListener, View.OnClickListener{

    private TextView mTxtFecha, mTxtNumeroRecibo, mTxtNombreCliente, mTxtMontoTotal, mTxtPagoEfectivo, mTxtPagoCheque, mTxtPagoDolar, mTxtEmitidoPor, mTxtRepresentante, mTxtVendedorNombre;
    private LinearLayout mLinearPagoEfectivo, mLinearPagoCheque, mLinearPagoDolar;
    private Recibo mRecibo;
    private FrameLayout mFrameNoPdf;
    /**
     * Read by onTouch; the full-screen HTML view opens only when this holds text.
     */
    private String mHtml;

    private RelativeLayout mSuperRelative;
    private Handler mHander;
    /**
     * Written by the background download and read on the UI thread right after it, to cache and
     * display the downloaded file.
     */
    private File mPdf;
    private PDFView mPdfViewer;
    private FloatingActionButton mFabFullscreen;
    private ProgressBar mProgressLoader;
    /**
     * Path of the PDF saved by downloadFile. Once set, later calls reuse it without a new request;
     * showVoucher clears it so that redrawing the receipt fetches again.
     */
    private String pdfPath;
    private ImageView mImgEdit;
    /**
     * Set when an edit comes back so that showVoucher skips the cached PDF, which still shows the
     * receipt as it was before the edit.
     */
    private boolean mWasEdited = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_receipt_detail);
        setupNavigationDrawer();
        mPdfViewer = findViewById(R.id.pdfViewer);
        mTxtFecha = findViewById(R.id.txtFecha);
        mTxtNumeroRecibo = findViewById(R.id.txtNumeroRecibo);
        mTxtNombreCliente = findViewById(R.id.txtNombreCliente);
        mTxtMontoTotal = findViewById(R.id.txtMontoTotal);
        mTxtPagoEfectivo = findViewById(R.id.txtPagoEfectivo);
        mTxtPagoCheque = findViewById(R.id.txtPagoCheque);
        mTxtPagoDolar = findViewById(R.id.txtPagoDolar);
        mTxtEmitidoPor = findViewById(R.id.txtEmitidoPor);
        mTxtRepresentante = findViewById(R.id.txtRepresentante);
        mTxtVendedorNombre = findViewById(R.id.txtVendedorNombre);
        mLinearPagoEfectivo = findViewById(R.id.linear_pago_efectivo);
        mLinearPagoCheque = findViewById(R.id.linear_pago_cheque);
        mLinearPagoDolar = findViewById(R.id.linear_pago_dolar);
        mSuperRelative = findViewById(R.id.relativeContainer);
        mProgressLoader = findViewById(R.id.progressLoader);
        mFabFullscreen = findViewById(R.id.fabFullscreen);
        mFrameNoPdf = findViewById(R.id.frame_no_pdf);
        mImgEdit = findViewById(R.id.imgEdit);
        mImgEdit.setOnClickListener(this);
        mPdfViewer.setOnTouchListener(this);
        mFabFullscreen.setOnClickListener(this);

        // Without a receipt extra, no field is filled and no PDF is loaded, so the screen keeps
        // its layout defaults.
        mRecibo = getIntent().getParcelableExtra("KEY_RECEIPT");
        if (mRecibo != null)
        {
            showDetails();
        }
    }

    /**
     * Called from onCreate and again after each returned edit, so every setter here must be safe
     * to run twice on the same views.
     */
    private void showDetails() {
        mTxtFecha.setText(StringHelper.getValue(mRecibo.getFecha()));
        mTxtNumeroRecibo.setText(StringHelper.formatReceiptNumber(mRecibo.getNumero(),mRecibo.getAnio()));
        // The voucher text, when present, replaces the formatted number and year set just above.
        if (!StringHelper.isEmpty(mRecibo.getComprobante())){
            mTxtNumeroRecibo.setText(mRecibo.getComprobante());
        }
        if (!StringHelper.isEmpty(mRecibo.getCliente_nombre())) {
            mTxtNombreCliente.setText(StringHelper.getValue(StringHelper.unescapeHtml(mRecibo.getCliente_nombre().trim())));
        }
        // Applied after cliente_nombre, so cliente wins when both are set; usuario_nombre likewise
        // wins over vendedor_nombre below.
        if (!StringHelper.isEmpty(mRecibo.getCliente())) {
            mTxtNombreCliente.setText(StringHelper.getValue(StringHelper.unescapeHtml(mRecibo.getCliente().trim())));
        }
        if (!StringHelper.isEmpty(mRecibo.getVendedor_nombre())) {
            mTxtVendedorNombre.setText(mRecibo.getVendedor_nombre());
        }
        if (!StringHelper.isEmpty(mRecibo.getUsuario_nombre())) {
            mTxtVendedorNombre.setText(mRecibo.getUsuario_nombre());
        }
        mTxtMontoTotal.setText(StringHelper.formatAmount(mRecibo.getTotal()));
        if (!StringHelper.isEmpty(mRecibo.getUsuario_nombre()) && mTxtEmitidoPor != null)
            mTxtEmitidoPor.setText(mRecibo.getUsuario_nombre());
        // Both name and DNI are required. A name "Ana" with DNI "123" shows "Ana DNI 123".
        if (!StringHelper.isEmpty(mRecibo.getRepresentante_nombre()) && !StringHelper.isEmpty(mRecibo.getRepresentante_dni()) && mTxtRepresentante != null)
            mTxtRepresentante.setText(StringHelper.getValue(mRecibo.getRepresentante_nombre()) + " DNI " + mRecibo.getRepresentante_dni());

        // PAGOS

        try {
            // Amounts use dots for thousands and a comma for decimals: "1.234,56" loses its dots
            // to "1234,56", then becomes "1234.56" and parses as 1234.56. A null or unparsable
            // value throws, is swallowed, and leaves the row's visibility as it was.
            double monto = Double.valueOf(mRecibo.getEfectivo().replace(".","").replace(",","."))*1.00;
            if (monto > 0) {
                mLinearPagoEfectivo.setVisibility(View.VISIBLE);
                mTxtPagoEfectivo.setText(StringHelper.formatAmount(mRecibo.getEfectivo()));
            } else {
                mLinearPagoEfectivo.setVisibility(View.GONE);
            }
        } catch (Exception e){

        }

        try {
            // Same parsing and positive-amount rule as cash, for the cheque total.
            double monto = Double.valueOf(mRecibo.getCheques_monto().replace(".","").replace(",","."))*1.00;
            if (monto > 0) {
                mLinearPagoCheque.setVisibility(View.VISIBLE);
                mTxtPagoCheque.setText(StringHelper.formatAmount(mRecibo.getCheques_monto()));
            } else {
                mLinearPagoCheque.setVisibility(View.GONE);
            }
        } catch (Exception e){

        }

        try {
            // Same parsing and positive-amount rule, for the dollar amount.
            double monto = Double.valueOf(mRecibo.getDolares().replace(".","").replace(",","."))*1.00;
            if (monto > 0) {
                mLinearPagoDolar.setVisibility(View.VISIBLE);
                mTxtPagoDolar.setText(StringHelper.formatAmount(mRecibo.getDolares()));
            } else {
                mLinearPagoDolar.setVisibility(View.GONE);
            }
        } catch (Exception e){

        }


        // SHOW OF EDIT FUNCTIONALITY
        String facturas_abm = UserController. getInstance().getUserPermission().getFacturas_abm();
        // The edit icon shows if the user has the invoice permission flag "1", or if the receipt's
        // seller or user matches the current user after trimming and upper-casing. It is only ever
        // set visible here, so otherwise the layout's initial state stays.
        if ( (
                        (!StringHelper.isEmpty(facturas_abm) && facturas_abm.compareTo("1")==0)
                        || (!StringHelper.isEmpty(mRecibo.getVendedor()) && mRecibo.getVendedor().trim().toUpperCase().compareTo(mUser.usuario.trim().toUpperCase()) == 0)
                        || (!StringHelper.isEmpty(mRecibo.getUsuario()) && mRecibo.getUsuario().trim().toUpperCase().compareTo(mUser.usuario.trim().toUpperCase()) == 0)
                   )
        ) mImgEdit.setVisibility(View.VISIBLE);

        // Any exception while loading the PDF is reported as a toast instead of escaping
        // showDetails.
        try {
            showVoucher();
        } catch (Exception e){
            Toast.makeText(getApplicationContext(), "Error " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void showVoucher() {
        // The same key is used when PDFs are put into AppController's downloaded-files map and
        // when the fullscreen button opens the PDF.
        File pdfLoaded = getPdfFileFromMemory("PREFIX_PDF_RECIBODETALLE_"+mRecibo.getId());
        if ( pdfLoaded != null && !mWasEdited )
            showPdfFromFile(pdfLoaded);
        else {
            // Cleared so that a later downloadFile call requests the current PDF instead of
            // reusing a path saved before the edit.
            pdfPath = null;
            showPdf();
        }

    }

    private void showPdf() {
        // The flag "0" makes DownloadFile display the result on this screen rather than open it in
        // another activity. The timestamp gives each call its own file name.
        new DownloadFile().execute(Constantes.PDF_URL + mRecibo.getPdf(), "gasto_" + System.currentTimeMillis(), "0");
    }

    /**
     * Fallback used when the URL download yields an empty file; it fetches the PDF through the
     * payment API instead.
     */
    private void getPDFfromApi() {
        showProgressPdf();
        downloadFile(new PdfDownloadInterface() {
            @Override
            public void onSuccess(String path) {
                File pdfFile = new File(path);
                // An empty file counts as no PDF. Only non-empty files are cached under the
                // receipt key and displayed.
                if (pdfFile.length() > 0) {
                    AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_RECIBODETALLE_" + mRecibo.getId(), pdfFile);
                    showPdfFromFile(pdfFile);
                }
                else {
                    mProgressLoader.setVisibility(View.GONE);
                    showNoPdfFrame();
                }
            }

            @Override
            public void onError() {
                Log.e("onError showPDF", "Error");
                showNoPdfFrame();
            }
        }, mUser, String.valueOf(mRecibo.getId()));
    }

    private void showProgressPdf() {
        // Posted to the UI thread because callers can run off it.
        runOnUiThread(() -> {
            mFabFullscreen.setVisibility(View.GONE);
            mPdfViewer.setVisibility(View.GONE);
            mProgressLoader.setVisibility(View.VISIBLE);
        });
    }
    /**
     * Must run on the UI thread; it also hides the no-PDF frame and the loader, so it undoes both
     * showProgressPdf and showNoPdfFrame.
     */
    private void showPdfFromFile(File pdf) {
        mPdfViewer.fromFile(pdf);
        mPdfViewer.show();
        mPdfViewer.setVisibility(View.VISIBLE);
        mFrameNoPdf.setVisibility(View.GONE);
        mFabFullscreen.setVisibility(View.VISIBLE);
        mProgressLoader.setVisibility(View.GONE);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pedido_detalle, menu);
        return true;
    }

    // ENVIAR POR MAIL AL CLIENTE
    public void selectContactsToSendEmail() {

        // The client's CUIT is needed to look up contacts; without it only an error toast is
        // shown.
        if (mRecibo != null  && !StringHelper.isEmpty(mRecibo.getCliente_cuit())) {

            showProgress();
            UserController.getInstance().onGetContactos(UserController.getInstance().getUser(), mRecibo.getCliente_cuit(), true, new SMResponse<ContactosResponse>() {
                @Override
                public void onSuccess(ContactosResponse result, int statusCode) {
                    runOnUiThread(() -> {

                        hideProgress();

                        // The send popup opens only when at least one contact comes back; a null
                        // or empty list shows a message instead.
                        if (result != null && result.getContactos() != null && result.getContactos().size()>0){
                            PopupSendEmail dialog = new PopupSendEmail(ADReciboDetalleActivity.this, result.getContactos(), null, mRecibo);
                            dialog.show();
                            dialog.getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                        }
                        else {
                            DialogHelper.showOkMessage(ADReciboDetalleActivity.this, getString(R.string.error_no_client_contacts));
                        }

                    });
                }

                @Override
                public void onFailure(IOException e, int statusCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        // Retrying reruns the whole method, including the progress indicator and
                        // the CUIT check.
                        DialogHelper.reintentar(ADReciboDetalleActivity.this, view -> selectContactsToSendEmail());
                    });
                }
            });
        }
        else
            DialogHelper.showTopToast(this, getString(R.string.error_no_client_cuit), AlertType.ErrorType.getValue());
    }



    private void hideProgressPdf() {
        runOnUiThread(() -> mProgressLoader.setVisibility(View.GONE));
    }

    /**
     * Keeps the viewer visible behind the no-PDF frame but hides the fullscreen button, since
     * there is no cached file to open.
     */
    private void showNoPdfFrame(){
        mFabFullscreen.setVisibility(View.GONE);
        mFrameNoPdf.setVisibility(View.VISIBLE);
        mPdfViewer.setVisibility(View.VISIBLE);
        hideProgressPdf();
    }


    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Every touch is consumed, whether or not it hits the viewer; only a press on the viewer
        // with HTML present opens the full view.
        if(view.getId() == mPdfViewer.getId()){
            if (!StringHelper.isEmpty(mHtml) && motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                ResourcesHelper.showFullHtml(this, mHtml);
            }
            return true;
        }
        return true;
    }



    /**
     * If pdfPath is already set, it is reused. Without storage permission, this only asks for it
     * and never calls the callback, so the user has to repeat the action. On request failure, the
     * progress is hidden and the callback's onError is called.
     */
    public void downloadFile(PdfDownloadInterface callback, User user, String reciboId) {
        // A saved path skips both the permission check and the request.
        if (pdfPath != null) callback.onSuccess(pdfPath);
        else if (!PermissionsHelper.checkPermissionForExternalStorage()) {
            // Nothing is downloaded here and the callback is not called, so the action has to be
            // repeated once permission is granted.
            mPermission.requestPermissionForExternalStorage(this);
        } else {
            showProgress();
            PaymentController.getInstance().onReciboPdf(user, String.valueOf(mRecibo.getId()), new SMResponse<byte[]>() {
                @Override
                public void onSuccess(byte[] result, int statusCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        mProgressLoader.setVisibility(View.GONE);
                        // From Android Q on, the file goes in the app's own Downloads folder;
                        // before that, in the shared public Downloads folder.
                        File downloadFolder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                        try {
                            // For receipt id "57" this gives ".../pedidos_pdf57.pdf", so repeated
                            // downloads of one receipt overwrite the same file.
                            pdfPath = downloadFolder.getPath() + "/pedidos_pdf" + reciboId + ".pdf";
                            ResourcesHelper.saveFile(result, pdfPath);
                            callback.onSuccess(pdfPath);
                        } catch (Exception e) {
                            // Reset so that a failed save is not reused as a valid path by the
                            // next call.
                            pdfPath = null;
                            callback.onError();
                        }
                    });
                }
                @Override
                public void onFailure(IOException e, int statusCode) {
                    runOnUiThread(() -> {
                        hideProgress();
                        callback.onError();
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private boolean hasEdited;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case Constantes.REQUEST_EDICION_RECIBO:
                if (resultCode == RESULT_OK) {
                    // Only an OK result that carries a receipt replaces the current one; both edit
                    // flags are set before redrawing so that showVoucher skips the cache.
                    Recibo editedReceipt = data.getParcelableExtra("EDITED_RECEIPT");
                    if (editedReceipt != null) {
                        hasEdited = true;
                        mRecibo = editedReceipt;
                        mWasEdited = true;
                        showDetails();
                    }
                }
                break;
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fabFullscreen:
                Bundle bundle = new Bundle();
                // Only the cache key is passed; the fullscreen screen reads the file from memory,
                // so this relies on a PDF having been cached.
                bundle.putString("PREFIX_PDF_KEY", "PREFIX_PDF_RECIBODETALLE_"+mRecibo.getId());
                IntentHelper.goToFullScreenPDFFromMemory(this, bundle);
                break;
            case R.id.imgEdit:
                Bundle bundleEdit = new Bundle();
                bundleEdit.putParcelable("KEY_RECEIPT", mRecibo);
                IntentHelper.goToReciboEdicion(this, bundleEdit);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()){
            case R.id.nav_download:
                // The snackbar action opens this public Downloads path, whatever folder
                // downloadFile actually saved to.
                File tempFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                downloadFile(new PdfDownloadInterface() {
                    @Override
                    public void onSuccess(String path) {

                        File file = new File(path);

                        // A zero-length file is reported as a failed download rather than
                        // registered.
                        if (file.length() <= 0){
                            Snackbar.make(mSuperRelative, R.string.error_download_recibo, Snackbar.LENGTH_SHORT).show();
                        }
                        else {
                            DownloadManager dm = (DownloadManager) ADReciboDetalleActivity.this.getSystemService(DOWNLOAD_SERVICE);

                            // Registers the saved file with the system download list as a PDF and
                            // shows a completion notification, without media scanning.
                            dm.addCompletedDownload("recibos_pdf", "Recibo", false, "application/pdf", path, file.length(), true);

                            Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                            // The open action is offered only when some app can handle the
                            // downloads view.
                            if (getPackageManager().queryIntentActivities(intent, 0).size() > 0){
                                Snackbar.make(mSuperRelative, R.string.download_recibo, Snackbar.LENGTH_SHORT)
                                        .setAction(R.string.abrir, new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                IntentHelper.goToDownloadsFolder(tempFile.getPath(), ADReciboDetalleActivity.this);
                                            }
                                        })
                                        .show();
                            }
                            else {
                                Snackbar.make(mSuperRelative, R.string.download_recibo, Snackbar.LENGTH_SHORT)
                                        .show();
                            }
                        }
                    }

                    @Override
                    public void onError() {
                        Snackbar.make(mSuperRelative, R.string.error_download_recibo, Snackbar.LENGTH_SHORT).show();
                    }
                }, UserController.getInstance().getUser(), String.valueOf(mRecibo.getId()));

                break;
            case R.id.nav_send_client:
                    //SELECCIONAR CONTACTOS SI CORRESPONDE
                    selectContactsToSendEmail();

                break;
            case R.id.nav_share:
                // Shares the same file downloadFile saved or reused; errors are ignored here.
                downloadFile(new PdfDownloadInterface() {
                    @Override
                    public void onSuccess(String path) {
                        File fileRecibo = new File(path);
                        ResourcesHelper.shareFile(ADReciboDetalleActivity.this, fileRecibo, "application/pdf");
                    }
                    @Override
                    public void onError() {
                    }
                }, UserController.getInstance().getUser(), String.valueOf(mRecibo.getId()));
                break;
        }
        // Every item, matched or not, is reported as handled.
        return true;
    }



    /**
     * Downloads the PDF from its URL into the app's external files folder. Parameters are URL,
     * base file name and an optional flag.
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... strings) {
            String url = strings[0];
            // When the URL holds "=", only the text after the last "=" is used: "a?f=b.pdf"
            // becomes "b.pdf".
            if (url.contains("=")) {
                String[] splittedUrl = url.split("\\=");
                url = splittedUrl[splittedUrl.length - 1];
            }
            String fileName = strings[1] + ".pdf";
            String resultFlag = "0";
            if (strings.length > 2)
                resultFlag = strings[2]; //if you want to open the file after downloading the file
            File extStorageDirectory = getExternalFilesDir(null);
            File pdfFile = new File(extStorageDirectory, fileName);

            try {
                // A failure here is only logged; the download is still tried into the same file.
                pdfFile.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }
            FileDownloader.downloadFile(url, pdfFile);
            mPdf = pdfFile;
            // Only the flag "SI" returns the file for onPostExecute to open. Any other flag
            // displays it here and returns null, so onPostExecute does nothing.
            if (resultFlag.compareTo("SI") == 0)
                return pdfFile;
            else
                runOnUiThread(() -> {
                    hideProgressPdf();
                    // An empty download falls back to the API request instead of caching an empty
                    // file.
                    if (mPdf.length() >0 ) {
                        AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_RECIBODETALLE_" + mRecibo.getId(), mPdf);
                        showPdfFromFile(mPdf);
                    }
                    else {
                        getPDFfromApi();
                    }
                });
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            // Opens the downloaded file in ADFullWebViewActivity by its file URI.
            if (file != null){
                Intent intent = new Intent(ADReciboDetalleActivity.this, ADFullWebViewActivity.class);
                intent.putExtra("KEY_FILE_URI", Uri.fromFile(file));
                startActivity(intent);
            }
        }
    }



    @Override
    public void onBackPressed() {

        // Drops any pending posts before leaving.
        if (mHander != null)
            mHander.removeCallbacksAndMessages(null);

        // After an edit, the updated receipt is handed back with RESULT_OK so that the calling
        // screen can refresh; otherwise back behaves as usual.
        if (mRecibo != null && hasEdited){
            Intent result = new Intent();
            Bundle bResult = new Bundle();
            bResult.putParcelable("EDITED_RECEIPT", mRecibo);
            result.putExtras(bResult);
            setResult(RESULT_OK, result);
            finish();
        } else
            super.onBackPressed();
    }



}
