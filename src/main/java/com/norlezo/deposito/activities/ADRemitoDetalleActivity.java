/*
 * Shows one Remito passed in the intent: it fills the text fields, looks up the client by CUIT,
 * takes the PDF from an in-memory cache or downloads it on a worker thread, and asks for the
 * related order. The PDF path and the order request are separate and finish in either order. Each
 * calls checkIfShouldShowEdit, which shows the edit icon only once isLoading is false and mOrder
 * is loaded and passes isAdminOrSellerOrder. Editor results come back through onActivityResult,
 * which reloads the screen. A back press returns the current remito as this screen's result.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.pdfview.PDFView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Remito;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.FileDownloader;

import java.io.File;
import java.io.IOException;

public class ADRemitoDetalleActivity extends ADBaseActivity implements View.OnClickListener {

    private TextView mTxtCliente;
    private TextView mTxtCuit;
    private TextView mTxtFechaEmision;
    private TextView mTxtComprobante;
    private TextView mTxtMonto;
    private TextView mTxtOrderId;
    private PDFView mPdfViewer;
    private RelativeLayout mRelativePDF;
    private ImageView mImgEdit;
    private Remito mRemito;
    private Cliente mCliente;
    private FloatingActionButton mFabFullscreen;
    private TextView mTxtGeneradoPor;
    private ProgressBar mProgressLoader;
    private FrameLayout mFrameNoPdf;
    private ProgressBar mProgressEdit;
    private TextView mTxtProgressPercent;
    private Pedido mOrder;
    /**
     * True from the moment a remito with a PDF starts loading until that PDF is shown or found
     * empty. While true, the edit icon stays hidden.
     */
    private boolean isLoading;
    /**
     * Last PDF taken from the cache or downloaded. DownloadFile writes it from its worker thread,
     * and its Uri goes to the editor.
     */
    private File mPdf;
    /**
     * Redirect marker from the intent. It is emptied after the editor redirect, so a reload
     * through onActivityResult does not reopen the editor.
     */
    private String mFrom;
    /**
     * Key suffix shared by the PDF cache entry and the full-screen request.
     */
    private String mRemitoId;
    private String mOrderId;
    /**
     * Read once per creation. When true, a back press also opens the documents list.
     */
    private boolean canReturnToDetails;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_remito_detail);

        setupNavigationDrawer();

        mTxtCliente = (TextView) findViewById(R.id.txtCliente);
        mTxtCuit = (TextView) findViewById(R.id.txtCuit);
        mTxtFechaEmision = (TextView) findViewById(R.id.txtFechaEmision);
        mTxtComprobante = (TextView) findViewById(R.id.txtComprobante);
        mTxtMonto = (TextView) findViewById(R.id.txtMonto);
        mTxtOrderId = (TextView) findViewById(R.id.txtOrderId);

        mPdfViewer = (PDFView) findViewById(R.id.pdfViewer);
        mRelativePDF = (RelativeLayout) findViewById(R.id.relativePDF);
        mImgEdit = (ImageView) findViewById(R.id.imgEdit);
        mFabFullscreen = (FloatingActionButton) findViewById(R.id.fab_fullscreen);
        mTxtGeneradoPor = (TextView) findViewById(R.id.txtGeneradoPor);
        mProgressLoader = (ProgressBar) findViewById(R.id.progressLoader);
        mFrameNoPdf = (FrameLayout) findViewById(R.id.frame_no_pdf);
        mProgressEdit = (ProgressBar) findViewById(R.id.progressEdit);
        mTxtProgressPercent = (TextView) findViewById(R.id.txtProgressPercent);

        mImgEdit.setOnClickListener(this);
        mTxtOrderId.setOnClickListener(this);
        setListenerIfExists(mFabFullscreen, this);

        mRemito = getIntent().getParcelableExtra("KEY_REMITO");
        mOrderId = getIntent().getStringExtra("KEY_PEDIDO_ID");
        mFrom = getIntent().getStringExtra("KEY_CAM_SCANNER_FROM");

        canReturnToDetails = StorageHelper.getInstance().getBoolPreferences("KEY_PEDIDO_DETALLE");

        // Without a remito extra, the screen stays blank and no order or PDF is requested.
        if (mRemito != null) {
            showDetails();
        }
    }

    private void showDetails() {

        // The request is asynchronous and only fills mOrder later; its success runs
        // checkIfShouldShowEdit as the PDF step does.
        getPedido(mOrderId);

        // A remito without its own CUIT falls back to its cliente value, formatted the same way.
        if (!StringHelper.isEmpty(mRemito.getCuit())) {
            mTxtCuit.setText(StringHelper.getCuitFormat(mRemito.getCuit()));
        } else {
            mTxtCuit.setText(StringHelper.getCuitFormat(mRemito.getCliente()));
        }

        // The lookup uses the displayed text with its dashes removed, so "20-12345678-9" is
        // searched as "20123456789".
        if (!StringHelper.isEmpty(mTxtCuit.getText().toString())) {
            mCliente = getClienteByCuit(mTxtCuit.getText().toString().replace("-", ""));
        }

        // If no client matches, the name field keeps whatever text it already had.
        if (mCliente != null)
            mTxtCliente.setText(mCliente.getRazon_social());

        mTxtFechaEmision.setText(mRemito.getFecha());

        if (!StringHelper.isEmpty(mRemito.getComprobante())) {
            mTxtComprobante.setText(mRemito.getComprobante());
        } else {
            // With no stored comprobante, one is built from three parts, so punto_venta 3, tipo
            // "R" and numero 45 give "3-R-45".
            mTxtComprobante.setText(mRemito.getPunto_venta() + "-" + mRemito.getTipo_comprobante() + "-" + mRemito.getNumero_comprobante());
        }

        mTxtMonto.setText(StringHelper.applyAmountFormat(mRemito.getMonto()));
        mTxtOrderId.setText(mRemito.getPedido());

        mTxtGeneradoPor.setText(getUsuarioNombreCompleto(mRemito.getUsuario()).toUpperCase());

        // An id of 0 turns into "0", and that case falls back to getRemito_id().
        mRemitoId = String.valueOf(mRemito.getId());

        if( StringHelper.isEmpty(mRemitoId) || mRemitoId.compareTo("0") == 0 )
            mRemitoId = mRemito.getRemito_id();

        if (!StringHelper.isEmpty(mRemito.getPdf())) {
            // Set before the PDF work starts, so an order response arriving mid-load cannot show
            // the edit icon early.
            isLoading = true;
            showVoucher();
        } else {
            showNoPdfFrame();
        }

        // Runs on every showDetails call, so it also runs after each reload from onActivityResult.
        checkIfShouldRedirect();

    }

    private void showVoucher() {
        // The result is stored in the field, so a cache hit also gives the edit bundle its
        // "KEY_PDF_URI". The same key prefix is used when caching the
        // download and in the full-screen button, so the three must stay in step.
        mPdf = getPdfFileFromMemory("PREFIX_PDF_REMITODETALLEANDEDIT_" + mRemitoId);

        if (mPdf != null) {
            showPdfFromFile(mPdf);
        } else {
            showPdf();
        }
    }

    /**
     * Clears isLoading but does not call checkIfShouldShowEdit. On a cache hit, the icon therefore
     * waits for the order response's own call.
     */
    private void showPdfFromFile(File pdf) {
        mPdfViewer.fromFile(pdf);
        mPdfViewer.show();
        mPdfViewer.setVisibility(View.VISIBLE);
        mRelativePDF.setVisibility(View.VISIBLE);
        mFrameNoPdf.setVisibility(View.GONE);
        mFabFullscreen.setVisibility(View.VISIBLE);
        hideProgressPdf();
        isLoading = false;
    }

    /**
     * Only two arguments are passed, so DownloadFile shows the PDF inline instead of opening it
     * full screen. The timestamp gives each download a new file name.
     */
    private void showPdf() {
            DownloadFile mDownTask = new DownloadFile();
            mDownTask.execute(Constantes.PDF_URL + mRemito.getPdf(), "remito_"+System.currentTimeMillis());
    }

    private void checkIfShouldRedirect() {

        Log.e("ERROR", "INSTANCIA: "+toString());

        if (!StringHelper.isEmpty(mFrom)) {
            if (mFrom.compareTo("KEY_CAM_SCANNER_FROM_EDIT") == 0
                    && mRemito != null) {
                // Emptied before navigating, so a later showDetails does not open the editor a
                // second time.
                mFrom = Constantes.EMPTY;
                IntentHelper.goToRemitoEdicionWithResult(ADRemitoDetalleActivity.this, getIntent().getExtras());
            }

            // Once emptied above, mFrom no longer matches this branch either.
            if (mFrom.compareTo("KEY_CAM_SCANNER_FROM_NEW") == 0) {
                IntentHelper.goToRemito(ADRemitoDetalleActivity.this, getIntent().getExtras());
            }
        }
    }

    /**
     * Always returns null. The order reaches the rest of the screen only through mOrder and
     * checkIfShouldShowEdit.
     */
    public Pedido getPedido(String pedidoId) {
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), pedidoId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse data, int statusCode) {

                runOnUiThread(() -> {
                    hideProgress();
                    if (data != null) {
                        // An error that checkErrors accepts sends the user to log in again and
                        // leaves mOrder unchanged.
                        if (data.getError() != null && checkErrors(data.getError())) {
                            reLogin();
                            return;
                        }

                        // A missing order, or one with an id of 0 or less, is ignored, and the
                        // edit icon stays hidden.
                        if (data.getPedido() != null && data.getPedido().getId() > 0) {
                            mOrder = data.getPedido();
                            checkIfShouldShowEdit();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException throwable, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The retry dialog repeats the same request with the same id.
                    DialogHelper.reintentar(ADRemitoDetalleActivity.this, v -> {
                        getPedido(pedidoId);
                    });
                });
            }
        });
        return null;
    }

    /**
     * Takes a URL, a base file name and an optional open flag, and saves the PDF into app storage.
     * With the flag "SI", it hands the file to onPostExecute to open in a web view. Otherwise it
     * shows the PDF here and caches it.
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... strings) {
            String fileUrl = strings[0];
            // Only the part after the last "=" is used as the download address
            if (fileUrl.contains("=")) {
                String[] params = fileUrl.split("\\=");
                fileUrl = params[params.length - 1];
            }
            String fileName = strings[1] + ".pdf";
            String openFlag = "0";

            // A third argument is optional. Without it the flag stays "0".
            if (strings.length > 2) {
                openFlag = strings[2];
            }

            // Saved in the app-specific external files directory, under the name given by the
            // caller plus ".pdf".
            final File pdfFile = new File(getExternalFilesDir(null), fileName);

            try {
                // If creating the file fails, the error is only logged, and the download is still
                // attempted.
                pdfFile.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }

            // Runs to completion on this worker thread and reports progress into
            // mTxtProgressPercent.
            FileDownloader.downloadFile(fileUrl, pdfFile, mTxtProgressPercent, ADRemitoDetalleActivity.this);

            mPdf = pdfFile;

            // In the "SI" branch the file is neither cached nor shown here. onPostExecute opens it
            // in ADFullWebViewActivity.
            if( openFlag.compareTo("SI") == 0 ) {
                isLoading = false;
                checkIfShouldShowEdit();

                return pdfFile;
            }

            // View changes must run on the UI thread, so the result handling is posted there.
            runOnUiThread(() -> {
                hideProgressPdf();
                if (mPdf.length() > 0) {
                    // Only a non-empty file is cached, under the same key that showVoucher reads
                    // and the full-screen button sends.
                    AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_REMITODETALLEANDEDIT_" + mRemitoId, mPdf);
                    showPdfFromFile(mPdf);
                    checkIfShouldShowEdit();
                } else {
                    // An empty download clears isLoading, so the icon can still appear, and the
                    // screen switches to the no-PDF frame.
                    isLoading = false;
                    checkIfShouldShowEdit();
                    showNoPdfFrame();
                }
            });

            isLoading = false;
            // Returning null makes onPostExecute do nothing for the inline case.
            return null;
        }

        @Override
        protected void onPostExecute(File file) {
            if( file != null ) {
                isLoading = false;
                Intent intent = new Intent(ADRemitoDetalleActivity.this, ADFullWebViewActivity.class);
                intent.putExtra("KEY_FILE_URI", Uri.fromFile(file));
                startActivity(intent);
            }
        }
    }

    /**
     * The edit spinner is hidden every time this runs. This method only ever makes the icon
     * visible and never hides it.
     */
    private void checkIfShouldShowEdit() {
        runOnUiThread(() -> {
            if (!isLoading && mOrder != null && isAdminOrSellerOrder(mOrder)) {
                mImgEdit.setVisibility(View.VISIBLE);
            }
            mProgressEdit.setVisibility(View.GONE);
        });

    }

    private void showProgressPdf() {
        runOnUiThread(() -> {
            mProgressLoader.setVisibility(View.VISIBLE);
        });
    }

    private void hideProgressPdf() {
        runOnUiThread(() -> {
            mProgressLoader.setVisibility(View.GONE);
        });
    }

    private void showNoPdfFrame() {
        mFabFullscreen.setVisibility(View.GONE);
        mFrameNoPdf.setVisibility(View.VISIBLE);
        mRelativePDF.setVisibility(View.GONE);
        hideProgressPdf();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pedido_detalle, menu);
        return true;
    }

    /**
     * The current order, which may still be null, is put under the "KEY_PEDIDO_ID" key.
     */
    public void goToDocuments(boolean shouldRedirect) {
        Bundle param = new Bundle();
        param.putParcelable("KEY_PEDIDO_ID", mOrder);

        IntentHelper.goToInvoicesWithParams(this, shouldRedirect, param);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_REMITO and REQUEST_REMITO_EDIT results with data reload the screen. "ORDER"
        // overwrites mOrder even when absent, and a null order keeps the edit icon hidden.
        if( (requestCode == Constantes.REQUEST_REMITO || requestCode == Constantes.REQUEST_REMITO_EDIT) && data != null ) {
            Remito remitoNuevo = data.getParcelableExtra("KEY_REMITO");
            mOrder = data.getParcelableExtra("ORDER");

            if( remitoNuevo != null ) {
                // The loader stays visible until the reload shows the PDF or the no-PDF frame.
                showProgressPdf();
                mRemito = remitoNuevo;
                showDetails();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgEdit:
                Bundle editBundle = new Bundle();
                editBundle.putParcelable("KEY_REMITO", mRemito);
                editBundle.putParcelable("ORDER", mOrder);

                // mPdf is still null when the remito has no PDF or the download has not finished,
                // and the editor then gets no PDF Uri.
                if( mPdf != null )
                    editBundle.putParcelable("KEY_PDF_URI", Uri.fromFile(mPdf));

                IntentHelper.goToRemitoEdicion(this, editBundle);
                break;
            case R.id.txtOrderId:
                getPedidoDetalle(mOrderId);
                break;
            case R.id.fab_fullscreen:
                Bundle fullscreenBundle = new Bundle();
                // The cache key is passed instead of the file. Before this button becomes visible,
                // the file is either already cached or was just cached by DownloadFile.
                fullscreenBundle.putString("PREFIX_PDF_KEY", "PREFIX_PDF_REMITODETALLEANDEDIT_" + mRemitoId);
                IntentHelper.goToFullScreenPDFFromMemory(ADRemitoDetalleActivity.this, fullscreenBundle);
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // This does not return early, so the documents list is opened and this screen still sets
        // its result and closes below.
        if( canReturnToDetails ) {
            goToDocuments(true);
        }

        if( mRemito != null ) {
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_REMITO", mRemito);
            returnIntent.putExtras(bundle);
            setResult(RESULT_OK, returnIntent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

}
