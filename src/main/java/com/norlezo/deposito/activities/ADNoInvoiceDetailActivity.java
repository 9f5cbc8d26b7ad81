/*
 * Shows one expense record received through the launching intent, shows or downloads its PDF
 * voucher, and lets the user attach a new PDF, photo or image that is sent straight to the
 * expense-modify web service. onCreate binds the views and fills the text fields from the record,
 * using the cached configuration to turn codes into names. onResume then shows the voucher from
 * the in-memory file map or starts DownloadFile, which writes the PDF and stores it in that map
 * under a key built from the record id. onActivityResult turns a picked file or captured bitmap
 * into mFile and calls editPurchase, which posts the whole record. mGasto, mFile and shouldReload
 * are shared across these steps and may be replaced by the edit screen's result.
 */
package com.norlezo.deposito.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.GastoModificarResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Empresa;
import com.norlezo.deposito.model.entity.Gasto;
import com.norlezo.deposito.model.entity.GenericType;
import com.norlezo.deposito.model.entity.TipoVenta;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ADNoInvoiceDetailActivity extends ADBaseCameraActivity implements View.OnClickListener {

    private TextView mTxtFecha, mTxtEmpresa, mTxtNombre,  mPdfFileName;
    private PDFView mPdfInternalViewer;
    private TextView mTxtUsuario, mTxtTipoGasto, mTxtGeneradoPor, mTxtMontoNeto, mTxtConcepto, mTxtDescripcion, mTxtComprobante;
    private TextView mTxtProgress;

    /**
     * Record on display; it stays null when the intent carries no "KEY_NO_INVOICE_DETAIL" extra,
     * and then showDetails and the voucher check in onResume are both skipped.
     */
    private Gasto mGasto;
    private ImageView mImgEdit, mBtnUploadPDF, mBtnTakePhotoPDF, mBtnUploadImage;
    private ProgressBar mProgressPdf;
    private FrameLayout mFramePdfViewer, mFrameNoInvoices;
    /**
     * Holds the last file touched: either the voucher written by DownloadFile or the file built in
     * onActivityResult. editPurchase uploads it whenever it is non-null and has a name, whichever
     * of the two it is.
     */
    private File mFile;
    private Button mBtnUploadFile;
    private FloatingActionButton mFabFullscreen;
    private String mPdfURL;
    /**
     * Set only from the edit screen's result; onBackPressed returns the current record as
     * RESULT_OK only when this is true.
     */
    private boolean shouldReload = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();

        setContentView(R.layout.activity_no_invoice_detail);

        mTxtFecha = findViewById(R.id.txtFecha);
        mTxtEmpresa = findViewById(R.id.txtEmpresa);
        mTxtNombre = findViewById(R.id.txtNombre);
        mPdfInternalViewer = findViewById(R.id.pdfInternalViewer);
        mTxtUsuario = findViewById(R.id.txtUsuario);
        mTxtTipoGasto = findViewById(R.id.txtTipoGasto);
        mTxtGeneradoPor = findViewById(R.id.txtGeneradoPor);
        mTxtMontoNeto = findViewById(R.id.txtMontoNeto);
        mTxtConcepto = findViewById(R.id.txtConcepto);
        mTxtDescripcion = findViewById(R.id.txtDescripcion);
        mTxtComprobante = findViewById(R.id.txtComprobante);
        mFramePdfViewer = findViewById(R.id.frame_pdf_viewer);
        mFrameNoInvoices = findViewById(R.id.frame_no_pdf);
        mBtnUploadPDF = findViewById(R.id.btnUploadPDF);
        mBtnTakePhotoPDF = findViewById(R.id.btnTakePhotoPdf);
        mBtnUploadImage = findViewById(R.id.btnUploadImage);
        mBtnUploadFile = findViewById(R.id.btnUploadFile);
        mPdfFileName = findViewById(R.id.pdfFileName);
        mFabFullscreen = findViewById(R.id.fabFullscreen);
        mProgressPdf = findViewById(R.id.progressPdf);
        mTxtProgress = findViewById(R.id.txtProgress);

        // Views are looked up by id and may be absent from this layout, so each listener is
        // attached only when its view exists.
        if (mFabFullscreen != null){
            setListenerIfExists(mFabFullscreen, this);
        }

        mImgEdit = findViewById(R.id.imgEdit);

        if (mBtnUploadFile != null) {
            mBtnUploadFile.setOnClickListener(this);
        }

        if (mBtnUploadPDF != null) {
            mBtnUploadPDF.setOnClickListener(this);
        }

        if (mBtnTakePhotoPDF != null) {
            mBtnTakePhotoPDF.setOnClickListener(this);
        }

        if (mBtnUploadImage != null) {
            mBtnUploadImage.setOnClickListener(this);
        }

        setupNavigationDrawer();

        // The same extra key is used when handing the record to the edit screen and when returning
        // it from onBackPressed.
        mGasto = getIntent().getParcelableExtra("KEY_NO_INVOICE_DETAIL");

        if (mGasto != null)
            showDetails();
    }

    private void showDetails() {
        mTxtFecha.setText(mGasto.getFecha());
        // Falls back to the raw company id when the configuration has no matching company.
        mTxtEmpresa.setText(getEmpresaByCuit(mGasto.getEmpresa()));

        if (mTxtNombre != null) {
            if (!StringHelper.isEmpty(mGasto.getNombre())) {
                mTxtNombre.setText(mGasto.getNombre());
            }
        }

        // The user name is resolved only for a non-empty user, because getCompleteUserName
        // upper-cases its argument.
        if (!StringHelper.isEmpty(mGasto.getUsuario())) {
            mTxtUsuario.setText(getCompleteUserName(mGasto.getUsuario()));
        }

        mTxtTipoGasto.setText(mGasto.getGasto_tipo());
        mTxtDescripcion.setText(mGasto.getDescripcion());

        ConfigResponse mConfig = UserController.getInstance().getConfig();

        String descripcion = Constantes.EMPTY;

        // Takes the first configured expense code that has a non-empty description and equals the
        // record's code. With no match the description stays empty, so code 12 is shown as "12 -
        // ".
        for (GenericType obj:mConfig.getGastos_codigos()
        ) {
            if(obj != null && !StringHelper.isEmpty(obj.getDescripcion())){
                if(obj.getCodigo().compareTo(mGasto.getGasto_codigo()) == 0){
                    descripcion = obj.getDescripcion();
                    break;
                }
            }
        }

        mTxtConcepto.setText(mGasto.getGasto_codigo() + " - " + descripcion);
        mTxtGeneradoPor.setText(getCompleteGasto(mGasto.getGasto_usuario()));
        mTxtMontoNeto.setText(StringHelper.formatAmount(mGasto.getMonto()));

        // On phones the voucher URL becomes a tappable link that opens in an external viewer. On
        // tablets this field is left untouched, and the voucher is shown only through the check in
        // onResume.
        if (!StringHelper.isEmpty(mGasto.getPdf())) {
            if (!ResourcesHelper.isTablet(this.getApplicationContext())) {
                mTxtComprobante.setText(Constantes.PDF_URL + mGasto.getPdf());
                mTxtComprobante.setMovementMethod(LinkMovementMethod.getInstance());
                mTxtComprobante.setOnClickListener(view -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(Constantes.PDF_URL + mGasto.getPdf()));
                    startActivity(intent);
                });
            }
        }

        checkIfShouldShowEdit();
    }

    private void checkIfShouldShowVoucher() {
        if (!StringHelper.isEmpty(mGasto.getPdf())) {
            showVoucher();
        }else {
            showNoPdf();
        }
    }

    /**
     * The edit icon is made visible only when the purchases permission equals "1". Any other value
     * leaves whatever visibility the layout gives it.
     */
    private void checkIfShouldShowEdit() {
        String permiso = UserController.getInstance().getUserPermission().getCompras_abm();
        if (!StringHelper.isEmpty(permiso)) {
            if (permiso.compareTo("1") == 0)
            {
                mImgEdit.setVisibility(View.VISIBLE);
                mImgEdit.setOnClickListener(this);
            }
        }
    }

    private void showVoucher() {
        // The same key is written by DownloadFile and read by the fullscreen button, so all three
        // must stay in step.
        String refKey = "PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId();
        File f = getPdfFileFromMemory(refKey);

        if (f != null) {
            showPdfFromFile(f);
        } else {
            showPdf();
        }
    }

    private void showPdf() {
        // The timestamped name gives each download its own file. The flag "0" is not "SI", so the
        // result is shown inline rather than opened in the fullscreen activity.
        new DownloadFile().execute(Constantes.PDF_URL + mGasto.getPdf(), "gasto_" + System.currentTimeMillis(), "0");
    }

    private void showPdfFromFile(File f) {
        mPdfInternalViewer.fromFile(f);
        mPdfInternalViewer.show();
        mPdfInternalViewer.setVisibility(View.VISIBLE);
        mFabFullscreen.setVisibility(View.VISIBLE);
        mProgressPdf.setVisibility(View.GONE);
    }

    private void showNoPdf() {
        mFramePdfViewer.setVisibility(View.GONE);
        mFrameNoInvoices.setVisibility(View.VISIBLE);
    }

    /**
     * Downloads a PDF on a background thread. Arguments are the URL, the base file name without
     * extension, and an optional flag where "SI" means open the file fullscreen afterwards.
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... strings) {
            String fileUrl = strings[0];
            // When the URL holds '=', only the text after the last '=' is downloaded, so
            // "view?file=a.pdf" becomes "a.pdf".
            if (fileUrl.contains("=")) {
                String[] w = fileUrl.split("\\=");
                fileUrl = w[w.length - 1];
            }
            String fileName = strings[1] + ".pdf";
            String internal = "0";

            if (strings.length > 2) {
                internal = strings[2];
            }

            // The file goes in the app-specific external files directory. A failed createNewFile
            // is only logged, and the download is still attempted.
            File direct = getExternalFilesDir(null);
            File pdfFile = new File(direct, fileName);

            try {
                pdfFile.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", e.getMessage());
            }

            FileDownloader.downloadFile(fileUrl, pdfFile, mTxtProgress, ADNoInvoiceDetailActivity.this);
            // mFile is set whether or not anything was written; the UI step below checks the
            // length instead.
            mFile = pdfFile;

            // "SI" path: the spinner is hidden and the file is returned, so onPostExecute opens it
            // in ADFullWebViewActivity without caching it.
            if (internal.compareTo("SI") == 0) {

                mProgressPdf.setVisibility(View.GONE);
                runOnUiThread(() -> hideProgress());
                return pdfFile;
            }

            // Default path: a non-empty file is cached under the record's key and shown inline,
            // and an empty one just hides the spinner. Returning null keeps onPostExecute from
            // doing anything.
            runOnUiThread(() -> {
                hideProgress();
                if (mFile.length() > 0) {
                    AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId(), mFile);

                    showPdfFromFile(mFile);
                } else {
                    mProgressPdf.setVisibility(View.GONE);
                }
            });

            return null;

        }

        @Override
        protected void onPostExecute(File transactionResult) {
            if (transactionResult != null) {
                Intent i = new Intent(ADNoInvoiceDetailActivity.this, ADFullWebViewActivity.class);
                i.putExtra("KEY_FILE_URI", Uri.fromFile(transactionResult));
                startActivity(i);
            }
        }
    }

    /**
     * Posts every field of the record, plus credentials read from stored preferences, as a
     * multipart form. The dialog is created before the try so the catch can dismiss it.
     */
    public void editPurchase() {
        final ProgressDialog loading = ProgressDialog.show(this, getString(R.string.uploading_without_invoice_edit), getString(R.string.aguarde, ""), true, true);
        try {
            loading.setCancelable(false);

            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "deposito")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("gasto_id", mGasto.getId())
                    .addFormDataPart("empresa", mGasto.getEmpresa())
                    .addFormDataPart("nombre", mGasto.getNombre())
                    .addFormDataPart("fecha", mGasto.getFecha())
                    .addFormDataPart("monto", mGasto.getMonto())
                    .addFormDataPart("descripcion", mGasto.getDescripcion())
                    .addFormDataPart("gasto_usuario", mGasto.getGasto_usuario())
                    .addFormDataPart("gasto_codigo", mGasto.getGasto_codigo())
                    .addFormDataPart("gasto_tipo", mGasto.getGasto_tipo());

            // The attached file is sent as base64 text, and the extra "base64" = "1" part marks it
            // that way.
            if (mFile != null)
                if (!StringHelper.isEmpty(mFile.getName())) {
                    builder.addFormDataPart("base64", "1");
                    builder.addFormDataPart("gasto_pdf", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false));
                }

            MultipartBody body = builder.build();

            Request request = new Request.Builder()
                    .url(Service.getWSApi() + Service.WS_GASTO_MODIFICAR)
                    .post(body)
                    .build();

            OkHttpClient client = new OkHttpClient();
            // The call is asynchronous and its callbacks run off the main thread. For that reason
            // the dialog and toast helpers below push UI work through runOnUiThread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    loading.dismiss();
                    fail();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    loading.dismiss();
                    int success = response.code();

                    // Any status other than 200 closes the response and shows the retry dialog.
                    if (response != null && success != 200) {
                        response.close();
                        fail();
                    } else {
                        // Reads at most 1,000,000 bytes of the body before closing it; the JSON is
                        // parsed from that copy.
                        String responseString = response.peekBody(1000000).string();
                        response.close();

                        final GastoModificarResponse mResponse = new Gson().fromJson(responseString, GastoModificarResponse.class);

                        // Success only when gasto_modificado is exactly 1. Anything else falls
                        // through to the error branch below.
                        if (mResponse != null && mResponse.getGasto_modificado() == 1) {

                            runOnUiThread(() -> {
                                DialogHelper.showTopToast(ADNoInvoiceDetailActivity.this, mResponse.getGasto_descripcion(), AlertType.SuccessType.getValue());

                            });
                            loading.dismiss();

                            // If the server returns a PDF file name, that voucher is downloaded
                            // and the screen stays open; otherwise the screen closes.
                            if (mResponse != null && !StringHelper.isEmpty(mResponse.getPdf_filename())) {
                                // Updating the record's PDF name makes showPdf download the new
                                // voucher. It is cached under the same id-based key that onResume
                                // and the fullscreen button use.
                                mGasto.setPdf(mResponse.getPdf_filename());
                                showPdf();
                            } else {
                                finish();
                            }
                        }else {
                            // A server-supplied error message is shown as a short toast with no
                            // retry. Without one, the retry dialog is shown.
                            if (mResponse != null && !StringHelper.isEmpty(mResponse.getError())) {
                                fail(mResponse.getError());
                            } else {
                                fail();
                            }
                        }
                    }
                }
            });

        } catch (Exception e) {
            loading.dismiss();
            fail();
        }
    }

    /**
     * Retry re-runs the whole editPurchase, rebuilding the request from the current mGasto and
     * mFile.
     */
    private void fail() {
        runOnUiThread(() -> {
            DialogHelper.reintentar(ADNoInvoiceDetailActivity.this, view -> {
                editPurchase();

            });
        });
    }

    private void fail(String message) {
        runOnUiThread(() -> {
            Toast.makeText(ADNoInvoiceDetailActivity.this, message, Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Case-insensitive match of the record's expense user against the configured purchase users.
     * Returns the first matching title, or empty when the configuration or list is missing or
     * nothing matches.
     */
    private String getCompleteGasto(String gasto_usuario) {
        ConfigResponse mConfig = UserController.getInstance().getConfig();

        if (mConfig != null && mConfig.getCompras_usuarios() != null && mConfig.getCompras_usuarios().size() > 0) {
            for (TipoVenta obj : mConfig.getCompras_usuarios())
                if (obj.getCodigo().toUpperCase().compareTo(gasto_usuario.toUpperCase()) == 0) {
                    return obj.getTitulo();
                }
        }

        return Constantes.EMPTY;
    }

    /**
     * Same case-insensitive lookup over the configured users, returning the display name of the
     * first match or empty.
     */
    private String getCompleteUserName (String user) {
        ConfigResponse mConfig = UserController.getInstance().getConfig();

        if (mConfig != null && mConfig.getUsuarios() != null && mConfig.getUsuarios().size() > 0) {
            for (User obj : mConfig.getUsuarios())
                if (obj.usuario.toUpperCase().compareTo(user.toUpperCase()) == 0) {
                    return obj.nombre;
                }
        }

        return Constantes.EMPTY;
    }

    /**
     * Company ids are stored as numbers and compared as their decimal text. Stored 30712345678
     * matches "30712345678", but "30-71234567-8" never matches and is returned unchanged.
     */
    private String getEmpresaByCuit(String cuit) {
        List<Empresa> empresas = UserController.getInstance().getConfig().getEmpresas();

        if (StringHelper.isEmpty(cuit) || empresas == null || empresas.size() == 0) {
            return cuit;
        }

        for (Empresa e : empresas) {
            if (e != null) {
                // Entries whose id is zero or negative are skipped.
                if (e.getCuit() > 0) {
                    if (String.valueOf(e.getCuit()).compareTo(cuit) == 0) {
                        return e.getNombre();
                    }
                }
            }
        }
        return cuit;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUploadFile:
                // Clears the previously selected file label before a new pick.
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadPDF();
                break;
            case R.id.btnUploadPDF:
                loadPDF();
                break;
            case R.id.btnTakePhotoPdf:
                // mCloseSuper is cleared before the camera starts. The photo comes back as
                // mCurrentBitmap, which onActivityResult checks.
                mCloseSuper = false;
                takePhoto();
                break;
            case R.id.btnUploadImage:
                loadImage();
                break;
            case R.id.fabFullscreen:
                Bundle bundle = new Bundle();
                // The fullscreen screen receives only the cache key, so it shows only a voucher
                // already stored by DownloadFile.
                bundle.putString("PREFIX_PDF_KEY", "PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId());
                IntentHelper.goToFullScreenPDFFromMemory(this, bundle);
                break;
            case R.id.imgEdit:
                bundle = new Bundle();
                // Passes the current record to the edit screen. A result returned under
                // REQUEST_NO_INVOICE_EDIT is handled in onActivityResult.
                bundle.putParcelable("KEY_NO_INVOICE_DETAIL", mGasto);
                IntentHelper.goToNoInvoiceEditWithParams(this, bundle);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera, PDF picker and image scan results share one path. Each ends with mFile replaced
        // and, on success, an immediate upload.
        if (requestCode == Constantes.REQUEST_CODE || requestCode == Constantes.ACTION_OPEN_PDF || requestCode == Constantes.REQUEST_SCAN_IMAGE) {
            if (resultCode == RESULT_OK) {
                Uri uri = null;
                try {
                    // Prefers a "IMAGE" extra and falls back to the intent data, also when reading
                    // the extra throws.
                    uri = data.getParcelableExtra("IMAGE");
                    if (uri == null)
                        uri = data.getData();
                } catch (Exception e) {
                    uri = data.getData();
                }

                try {
                    // A captured bitmap takes precedence over the URI. It is scaled down with 512
                    // as the size argument and wrapped in a PDF; otherwise the picked content is
                    // copied to a "factura" .pdf file.
                    if (mCurrentBitmap != null) {

                        mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(),
                                ResourcesHelper.scaleDown(mCurrentBitmap, 512, false));
                    } else {
                        InputStream in = getContentResolver().openInputStream(uri);
                        mFile = ResourcesHelper.copyFile(this, in, "factura", ".pdf");
                    }

                    // There is no confirm step: a file that was created is uploaded at once.
                    if (mFile != null) {
                        if (mPdfFileName != null) {
                            mPdfFileName.setVisibility(View.VISIBLE);
                            mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                        }
                        editPurchase();
                    }
                } catch (Exception ex) {
                    runOnUiThread(() -> {
                        DialogHelper.showTopToast(ADNoInvoiceDetailActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue());
                    });
                }
            }
        } else if (requestCode == Constantes.REQUEST_NO_INVOICE_EDIT) {
            // Android delivers this result before onResume, so the voucher check there already
            // sees the replaced record.
            if (data != null) {
                Gasto gasto = data.getParcelableExtra("KEY_PURCHASE");
                if (gasto != null) {
                    shouldReload = data.getBooleanExtra("KEY_WAS_EDITED", false);
                    mGasto = gasto;
                    showDetails();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called. Without an edit the activity finishes with the
        // default cancelled result.
        if (shouldReload) {
            Intent i = new Intent();
            i.putExtra("KEY_NO_INVOICE_DETAIL", mGasto);
            setResult(RESULT_OK, i);
        }

        finish();
    }

    /**
     * The voucher check runs on every resume when a record is present, so returning from the edit or fullscreen screens
     * shows the cached file or downloads it again.
     */
    @Override
    public void onResume() {
        if (mGasto != null)
            checkIfShouldShowVoucher();
        super.onResume();
    }
}
