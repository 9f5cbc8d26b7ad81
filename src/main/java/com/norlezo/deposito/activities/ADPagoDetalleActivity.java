/*
 * Shows one payment passed in the launching intent, with its voucher as an image or as a PDF.
 * onCreate reads the payment and order extras, binds the views and listeners, and calls
 * showDetails when a payment is present. showDetails fills the fields and ends in
 * checkIfShouldShowVoucher, which routes to showVoucher. A PDF is looked up with
 * getPdfFileFromMemory under "PREFIX_PDF_PAGODETALLEANDEDIT_" plus the payment id, or else fetched
 * by DownloadFile, which stores it under that key. An image loads through Glide, and its bitmap
 * goes under the same key, which the fullscreen button uses to reopen the file or bitmap.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.pdfview.PDFView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.PermissionsHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.FileDownloader;
import com.norlezo.deposito.utils.GlideImageLoader;
import com.norlezo.deposito.utils.SMTransformation;

import java.io.File;

public class ADPagoDetalleActivity extends ADBaseDetailActivity implements View.OnClickListener {

    Pago mPago;
    private TextView mTxtFechaPago, mTxtTipoPago, mTxtDetalle, mTxtAmount, mTxtClienteNombre, mTxtPedidoId, mTxtVendedor, mTxtComprobanteTitle;
    private TextView mTxtUsdAmount ,mTxtUsdCotizacion, mTxtProgress, mTxtDescripcion,mTxtVerificado;
    private LinearLayout mLinearComprobante, mLinearDeposit, mLinearDescripcion, mLinearDetalle;
    private PDFView mPdfViewer;
    private FrameLayout mFramePdfViewer, mFrameNoPdf;
    private FrameLayout mFramePdf;
    private PDFView mPdfInternalViewer;
    /**
     * Set to true only in checkIfShouldShowVoucher, when the voucher name contains ".pdf".
     * showVoucher reads it to choose between the PDF path and the image path.
     */
    private boolean mIsPdf;
    /**
     * Assigned on the DownloadFile worker thread, then read inside the runOnUiThread block that
     * the same task posts.
     */
    private File mPdf;
    private TextView mTxtBank;
    private TextView mTxtNroAccount;
    private ImageView mImgViewer;
    private ProgressBar mProgressLoader;
    private String mPdfURL;
    FloatingActionButton mFabFullscreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setOrientation();

        setContentView(R.layout.activity_pago_detalle);
        super.onCreate(savedInstanceState);

        mPago = getIntent().getParcelableExtra("KEY_PAYMENT");
        mPedidoDetalle = getIntent().getParcelableExtra("KEY_ORDER_DETAIL");

        mTxtFechaPago = findViewById(R.id.txtFechaPago);
        mLinearDeposit = findViewById(R.id.linear_deposit);
        mTxtAmount = findViewById(R.id.txtAmount);
        mTxtUsdAmount = findViewById(R.id.txtUsdAmount);
        mTxtUsdCotizacion = findViewById(R.id.txtUsdCotizacion);
        mTxtPedidoId = findViewById(R.id.txtPedidoId);
        mTxtClienteNombre = findViewById(R.id.txtClienteNombre);
        mTxtVendedor = findViewById(R.id.txtVendedor);
        mTxtTipoPago = findViewById(R.id.txtTipoPago);
        mTxtDetalle = findViewById(R.id.txtDetalle);
        mTxtDescripcion = findViewById(R.id.txtDescripcion);
        mTxtVerificado = findViewById(R.id.txtVerificado);
        mTxtComprobanteTitle = findViewById(R.id.txtComprobanteTitle);
        mLinearComprobante = findViewById(R.id.linear_comprobante);
        mPdfViewer = findViewById(R.id.pdfViewer);
        mPdfInternalViewer = findViewById(R.id.pdfInternalViewer);
        mProgressLoader = findViewById(R.id.progressImageLoader);
        mFramePdfViewer = findViewById(R.id.frame_pdf_viewer);
        mFrameNoPdf = findViewById(R.id.frame_no_pdf);
        mTxtBank = findViewById(R.id.txtBank);
        mTxtNroAccount = findViewById(R.id.txtNroAccount);
        mImgViewer = findViewById(R.id.imgViewer);
        mFabFullscreen = findViewById(R.id.fab_fullscreen);
        mFramePdf = findViewById(R.id.frame_pdf);
        mTxtProgress = findViewById(R.id.txtProgress);
        mLinearDescripcion = findViewById(R.id.linear_descripcion);
        mLinearDetalle = findViewById(R.id.linear_detalle);

        setListenerIfExists(mFabFullscreen, this);
        // The order id, date and client views are null-checked before a listener is attached.
        // Amount, type, detail and description are not checked, so those views must exist in the
        // layout.
        if (mTxtPedidoId != null) {
            mTxtPedidoId.setOnClickListener(this);
        }
        mTxtAmount.setOnClickListener(this);
        if (mTxtFechaPago != null) {
            mTxtFechaPago.setOnClickListener(this);
        }
        if (mTxtClienteNombre != null) {
            mTxtClienteNombre.setOnClickListener(this);
        }
        mTxtTipoPago.setOnClickListener(this);
        mTxtDetalle.setOnClickListener(this);
        mTxtDescripcion.setOnClickListener(this);

        setupNavigationDrawer();

        // Show detalle
        if (mPago != null) {
            showDetails();
        }
    }

    /**
     * Classifies a name by its last three characters only, uppercased. For example, "recibo.jpeg"
     * gives "PEG" and counts as an image, "a.pdf" gives "PDF", and a name shorter than three
     * characters is unknown.
     */
    private String getFileType(String text) {
        if (StringHelper.isEmpty(text)) {
            return getString(R.string.unknown_file_type);
        }
        // Math.max keeps the start index at zero or above, so a name of one or two characters does
        // not throw here.
        String ext = text.substring(Math.max(text.length() - 3, 0));

        if (StringHelper.isEmpty(ext) || ext.length()<3) {
            return getString(R.string.unknown_file_type);
        }

        if (ext.toUpperCase().compareTo("PDF") == 0) {
            return getString(R.string.pdf_file_type);
        }

        if (ext.toUpperCase().compareTo("JPG") == 0 ||
                ext.toUpperCase().compareTo("PEG") == 0 ||
                ext.toUpperCase().compareTo("GIF")==0||
                ext.toUpperCase().compareTo("PNG")==0||
                ext.toUpperCase().compareTo("BMP")==0
        ) {
            return getString(R.string.image_file_type);
        }
        return getString(R.string.unknown_file_type);
    }

    private void showDetails() {

        // With no voucher, the whole voucher section and the fullscreen button are hidden up
        // front. The fullscreen button is not null-checked at this point.
        if (StringHelper.isEmpty(mPago.getComprobante()) && mLinearComprobante != null) {
            mLinearComprobante.setVisibility(View.GONE);
            mFabFullscreen.setVisibility(View.GONE);
        }
        showOrHide(mTxtFechaPago, mPago.getFecha_pago());

        showOrHide(mTxtPedidoId, mPago.getPedido_id());
        showOrHide(mTxtClienteNombre, mPago.getCliente_nombre());

        // The vendor name comes from the order when one is set. If the view is still empty
        // afterwards, the payment's own vendor value fills it.
        if (mPedido != null) {
            showOrHide(mTxtVendedor, mPedido.getVendedor_nombre());
        }
        if (StringHelper.isEmpty(mTxtVendedor.getText().toString())) {
            mTxtVendedor.setText(mPago.getVendedor());
        }
        setTipoPagoStyle(mTxtTipoPago, mPago.getTipo_pago());
        // When the detail is empty, the complete description stands in for it. The later checks
        // compare against this fallback value.
        String _detalle =  mPago.getDetalle();
        if(StringHelper.isEmpty(_detalle)){
            _detalle = mPago.getDescipcion_completa();
        }
        showOrHide(mTxtDetalle, _detalle);
        // The description row is hidden when it repeats the detail, ignoring case, or is empty.
        // For example, detail "Pago parcial" with description "PAGO PARCIAL" hides the row.
        if(mPago.getDescripcion()!=null)
        if(_detalle!=null && mPago.getDescripcion()!=null && (_detalle.compareToIgnoreCase(mPago.getDescripcion()) == 0 || StringHelper.isEmpty(mPago.getDescripcion()))){
            setVisibilityIfExist(mLinearDescripcion,View.GONE);
        }
        showOrHide(mTxtDescripcion, mPago.getDescripcion());
        // The detail row is hidden only when both the detail and the complete description are
        // empty.
        if(StringHelper.isEmpty(_detalle)){
            setVisibilityIfExist(mLinearDetalle,View.GONE);
        }
        setVerificadoStyle(mTxtVerificado, mPago.getPago_verificado());
        // The currency label stays "$" unless the trimmed currency is exactly "USD", matched with
        // case.
        String moneda = "$";
        if(mPago.getMoneda().trim().compareTo("USD") == 0){
            moneda = mPago.getMoneda().trim();
        }
        // INVISIBLE keeps the amount's space in the layout, while the exchange rate below uses
        // GONE and frees its space.
        if (StringHelper.isEmpty(mPago.getMonto())) {
            mTxtAmount.setVisibility(View.INVISIBLE);
        } else {
            mTxtAmount.setText(Html.fromHtml("<small>" + moneda + "</small> " + StringHelper.formatAmount(mPago.getMonto())));
        }
        if (StringHelper.isEmpty(mPago.getMonto_usd())) {
            mTxtUsdAmount.setVisibility(View.INVISIBLE);
        } else {
            mTxtUsdAmount.setText(Html.fromHtml("<small>USD </small>" +StringHelper.formatAmount(mPago.getMonto_usd())));
        }
        if (StringHelper.isEmpty(mPago.getCotizacion_dolar())) {
            mTxtUsdCotizacion.setVisibility(View.GONE);
        } else {
            // The rate is wrapped in parentheses, so "350" is shown as "(350)".
            showOrHide(mTxtUsdCotizacion, "(" +mPago.getCotizacion_dolar()+")");
        }
        // Deposit rows are filled first, then the voucher area is decided.
        checkIfDetailPaymentTypeIfNeeded(mPago.getTipo_pago());
        checkIfShouldShowVoucher();
    }

    private void checkIfDetailPaymentTypeIfNeeded(String tipoPago) {
        // The type is lowercased before the compare, so "Deposito" and "DEPOSITO" both show the
        // bank and account rows.
        if (tipoPago != null && tipoPago.toLowerCase().compareTo("deposito") == 0) {
            showDepositDetails();
        }
    }

    private void showImageVoucher(final String pComprobanteURL) {
        setVisibilityIfExist(mImgViewer, View.VISIBLE);
        // In landscape, ResourcesHelper loads and rotates the image, and it is given the same
        // cache key that the fullscreen button later reads.
        if (ResourcesHelper.isLandscape(this)) {
            ResourcesHelper.loadImageAndRotate(this, Constantes.PDF_URL + pComprobanteURL, mImgViewer, mFabFullscreen, "PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());
        } else {
            // The load is queued on a background executor but runs straight back on the UI thread,
            // because it touches views.
            AsyncTask.execute(() -> runOnUiThread(() -> {

                try {
                    RequestOptions options = new RequestOptions()
                            .error(R.drawable.ic_placeholder)
                            .transform(new SMTransformation(this, 180))
                            .priority(Priority.HIGH);
                    GlideImageLoader glideImageLoader = new GlideImageLoader(mImgViewer,
                            mProgressLoader, mTxtProgress, null);
                    glideImageLoader.load(Constantes.PDF_URL + mPago.getComprobante(), options);
                    // When the bitmap is ready, it is stored in the app-wide bitmap map under the
                    // payment's key, and the fullscreen button is shown.
                    glideImageLoader.mCallBack = new GlideImageLoader.IImageReadyCallBack() {
                        @Override
                        public void callbackCall(Bitmap iBitmap) {
                            AppController.getInstance().getmDownloadedBitmaps().put("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId(), iBitmap);
                            if (mFabFullscreen != null) {
                                mFabFullscreen.setVisibility(View.VISIBLE);
                            }
                        }
                    };
                } catch (Exception e) {
                    Log.e("error decodeByteArray", String.valueOf(e.getMessage()));
                }
            }));
        }
        // The spinner is hidden as soon as loading has been started, not when the image arrives.
        hideProgressPdf();
    }

    private void showVoucher() {
        if (!StringHelper.isEmpty(mPago.getComprobante())) {
            if (mIsPdf) {
                // A PDF already held under this payment's key is shown at once. Otherwise it is
                // downloaded again.
                File retrievedFile = getPdfFileFromMemory("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());
                if (retrievedFile != null) {
                    showPdfFromFile(retrievedFile);
                } else {
                    showPdf(mPago.getComprobante());
                }
            } else {
                showImageVoucher(mPago.getComprobante());
            }
        } else {
            showNoPdfFrame();
        }
    }

    private void showPdfFromFile(File retrievedFile) {
        // Touches views, so callers must be on the UI thread. DownloadFile calls it from inside
        // runOnUiThread.
        mPdfInternalViewer.fromFile(retrievedFile);
        mPdfInternalViewer.show();
        mPdfInternalViewer.setVisibility(View.VISIBLE);
        mFabFullscreen.setVisibility(View.VISIBLE);
        setVisibilityIfExist(mTxtProgress, View.GONE);
        hideProgressPdf();
    }

    private void showDepositDetails() {

                showOrHide(mTxtBank, mPago.getDeposito_banco());
                showOrHide(mTxtNroAccount, mPago.getDeposito_cuenta());
                // The deposit section is made visible only from here, that is, only for deposit
                // payments.
                mLinearDeposit.setVisibility(View.VISIBLE);

    }

    private void checkIfShouldShowVoucher() {

        // For cash or special payments the PDF frame is hidden, but showVoucher still runs. Since
        // mIsPdf is still false here, a non-empty voucher goes to the image path and an empty one
        // to the no-PDF frame.
        if (mPago.getTipo_pago().compareToIgnoreCase("Efectivo") == 0||mPago.getTipo_pago().compareToIgnoreCase("Especial") == 0) {
            mFramePdf.setVisibility(View.GONE);
            showVoucher();
            return;
        }

        if (!StringHelper.isEmpty(mPago.getComprobante())) {
            // The match ignores case, so a name ending in ".PDF" is also treated as a PDF.
            if (mPago.getComprobante().toLowerCase().contains(".pdf")) {
                mIsPdf = true;
            }

            showVoucher();
            mTxtComprobanteTitle.setVisibility(View.VISIBLE);
        } else {
            mTxtComprobanteTitle.setVisibility(View.GONE);
            setVisibilityIfExist(mFramePdfViewer, View.GONE);
            setVisibilityIfExist(mFrameNoPdf, View.VISIBLE);
        }
    }

    private void setTipoPagoStyle(TextView itemTxtView, String text) {
        String color;

        // The type is uppercased before the match. Any other value, such as "DEPOSITO", takes the
        // default "#963".
        switch (text.toUpperCase()) {
            case "CHEQUE":
                color = "#336";
                break;
            case "EFECTIVO":
                color = "#363";
                break;
            case "ESPECIAL":
                color = "#633";
                break;

            default:
                color = "#963";
                break;

        }
        // The colors are written as three-digit hex, and toHexa6 turns them into the six-digit
        // form, because Color.parseColor does not accept "#RGB".
        showWithColorOrHide(itemTxtView, text, StringHelper.toHexa6(color));
    }

    private void setVerificadoStyle(TextView itemTxtView, String text) {
        int color;
        String _text;
        // A payment counts as verified only when the value is exactly "1". Null, empty, "0" or
        // anything else shows "NO" in red.
        if (!StringHelper.isEmpty(text) && text.compareTo("1") == 0) {
            color = R.color.state_ok;
            _text = "SI";
        } else {
            color = R.color.red;
            _text = "NO";
        }
        itemTxtView.setTextColor(getResources().getColor(color));
        itemTxtView.setText(_text);
    }

    private void showPdf(String pComprobanteURL) {
        // A timestamped file name gives every download a new file. The flag "0" is not "SI", so
        // the task shows the PDF inline instead of handing it to onPostExecute.
        new DownloadFile().execute(Constantes.PDF_URL + pComprobanteURL,
                "pago_"+System.currentTimeMillis(), "0");
    }

    private void showWithColorOrHide(TextView itemTxtView, String text, String color) {
        if (StringHelper.isEmpty(text)) {
            // Empty text makes the view invisible and leaves its color and text as they were.
            itemTxtView.setVisibility(View.INVISIBLE);
        } else {
            itemTxtView.setTextColor(Color.parseColor(color));
            itemTxtView.setText(StringHelper.getValue(text));
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Amount and date both open the order with the payment action, while the order id
            // opens it with a null action.
            case R.id.txtAmount:
            case R.id.txtFechaPago:
                goToPedido("KEY_ACTION_PAYMENT");
                break;
            case R.id.txtClienteNombre:
                if (mPago.getCliente_cuit() != null) {
                    goToPedidosCliente(mPago.getCliente_cuit().trim());
                }
                break;
            case R.id.txtTipoPago:
            case R.id.txtDetalle:
            case R.id.txtDescripcion:
                // A cheque is fetched only for type "CHEQUE", after trim and uppercase, and only
                // when a cheque id is present.
                if (mPago.getTipo_pago().toUpperCase().trim().compareTo("CHEQUE") == 0 && !StringHelper.isEmpty(mPago.getCheque_id())) {
                    getCheque(mPago.getCheque_id());
                }
                break;
            case R.id.fab_fullscreen:
                // Both the cached PDF and the cached image are looked up. If both exist, both
                // full-screen views are opened.
                File retrievedFile = getPdfFileFromMemory("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());
                Bitmap retrievedImage = getImgBitmapFileFromMemory("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());
                if (retrievedFile != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("PREFIX_PDF_KEY", "PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId());
                    IntentHelper.goToFullScreenPDFFromMemory(this, bundle);
                }
                if (retrievedImage != null) {
                    ResourcesHelper.showFullScreenImage(this, retrievedImage, true);
                }
                break;
            case R.id.txtPedidoId:
                goToPedido(null);
                break;
        }
    }

    private void goToPedido(String action) {
        // The order id is parsed from the view text. A payment without an order leaves that text
        // empty, and then nothing opens.
        if (StringHelper.isEmpty(mTxtPedidoId.getText().toString().trim())) {
            return;
        }
        // The trimmed text must be a whole number, or the Long constructor throws
        // NumberFormatException.
        Pedido pedido = new Pedido(new Long(mTxtPedidoId.getText().toString().trim()));
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PEDIDO_ID", pedido);
        bundle.putString("KEY_PEDIDO_ACTION", action);
        IntentHelper.goToPedidoDetalleWithParams(this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
    }

    private void goToPedidosCliente(String pCuit) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", pCuit);
        IntentHelper.goToPedidosWithParams(this, bundle);
    }

    private void hideProgressPdf() {

        // Posted with runOnUiThread, so it can be called from the download worker thread as well
        // as from the UI thread.
        runOnUiThread(() -> mProgressLoader.setVisibility(View.GONE));
    }

    private void showNoPdfFrame() {
        mFrameNoPdf.setVisibility(View.VISIBLE);
        setVisibilityIfExist(mFramePdfViewer, View.GONE);
        hideProgressPdf();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults != null && grantResults.length > 0) {
            if (requestCode == PermissionsHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
                int grantResult = grantResults[0];
            }
        }
    }

    /**
     * Background Async Task to download file
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {
        /**
         * Downloading file in background thread
         */
        @Override
        protected File doInBackground(String... f_url) {
            // If the URL contains "=", only the part after the last "=" is used for the download.
            // For example, "a?file=b.pdf" becomes "b.pdf".
            String file_url = f_url[0];
            String openFlag = "0";
            if (file_url.contains("=")) {
                String[] urlArray = file_url.split("\\=");
                file_url = urlArray[urlArray.length - 1];
            }
            // The second argument is the base file name, and ".pdf" is appended to it.
            String pdfName = f_url[1] + ".pdf";

            // The open flag defaults to "0" when no third argument is passed.
            if (f_url.length > 2) {
                openFlag = f_url[2];
            }

            //noinspection ConstantConditions
            File pdfPath = getExternalFilesDir(null);
            File pdffile = new File(pdfPath, pdfName);
            try {

                // A failure to create the file is only logged, and the download is still
                // attempted.
                pdffile.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }

            FileDownloader.downloadFile(file_url, pdffile, mTxtProgress, ADPagoDetalleActivity.this);
            mPdf = pdffile;
            // With flag "SI" the file is returned for onPostExecute to open. Any other flag shows
            // it inline and returns null, so onPostExecute does nothing.
            if (openFlag.compareTo("SI") == 0) {
                return pdffile;
            } else {
                runOnUiThread(() -> {
                    hideProgressPdf();
                    // A zero-length file counts as a failed download and shows the no-PDF frame.
                    // Only a non-empty file is cached under the payment's key and displayed.
                    if (mPdf.length() > 0) {
                        AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_PAGODETALLEANDEDIT_" + mPago.getId(), mPdf);
                        showPdfFromFile(mPdf);
                    } else {
                        showNoPdfFrame();
                    }
                });
            }
            return null;
        }

        /**
         * After completing background task
         */
        @Override
        protected void onPostExecute(File pdfFile) {
            // The file is non-null only when the task ran with flag "SI". It is then opened in
            // ADFullWebViewActivity as a file Uri under "KEY_FILE_URI".
            if (pdfFile != null) {
                Intent intent = new Intent(ADPagoDetalleActivity.this, ADFullWebViewActivity.class);
                Uri path = Uri.fromFile(pdfFile);
                intent.putExtra("KEY_FILE_URI", path);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
