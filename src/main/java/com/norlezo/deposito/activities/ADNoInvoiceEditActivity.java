/*
 * Shows an existing expense record passed in through the intent and lets the user edit it. It
 * fills the form and its spinners from configuration JSON cached in preferences, and shows an
 * attached PDF taken from a passed URI, an in-memory file cache or a server download. It posts
 * changes as a multipart form to the expense-modify web service. onCreate reads the expense and
 * calls showDetails, which must run buildSpinners first. That fills the label-to-code maps that
 * buildAndSendPurchase later reads. mFile is shared by every PDF source: the picker result, the
 * URI copy and the download all set it, and editPurchase uploads it when present.
 */
package com.norlezo.deposito.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.GastoModificarResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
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
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Depends on members inherited from ADBaseCameraActivity (takePhoto, loadPDF, loadImage,
 * launchCamScanner, mCurrentBitmap, mCloseSuper, getPdfFileFromMemory, setCalendarTime,
 * setListenerIfExists). Each registered button sends its clicks to onClick below.
 */
public class ADNoInvoiceEditActivity extends ADBaseCameraActivity implements View.OnClickListener {

    private TextView mTxtComprobante;
    private EditText mTxtFecha;
    private EditText mTxtMontoNeto;
    private EditText mTxtDescripcion;
    private TextView mTxtNombre;
    private TextView mTxtUsuario;

    private Spinner mSpnTipoGasto;
    private Spinner mSpnDetalleGasto;
    private Spinner mSpnEmpresa;
    private Spinner mSpnPuntoVenta;

    private PDFView mPdfViewer;
    private PDFView mPdfInternalViewer;

    private FrameLayout mFrameNoInvoices;
    private FrameLayout mFramePdfViewer;

    private ImageView mBtnUploadPDF;
    private ImageView mBtnTakePhotoPDF;
    private ImageView mBtnUploadImage;
    private ImageView mBtnUploadCS;
    private ImageView mImgEditCs;

    private ImageView mImgEditPDF;

    private TextView mPdfFileName;

    private Button mBtnEdit;
    private Button mBtnUploadFile;
    private LinearLayout mLinearUploadFile;
    private ProgressBar mProgressPdf;

    /**
     * Expense being edited, read from the "KEY_NO_INVOICE_DETAIL" extra. buildAndSendPurchase
     * overwrites its fields from the form, and onBackPressed hands it back to the caller.
     */
    private Gasto mGasto;
    /**
     * Backs the date field: seeded from the expense date in showDetails and updated by the date
     * picker, so the picker always opens on the date currently shown.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private String mPdfURL;
    /**
     * Local PDF to upload with the next editPurchase call, as base64. It stays null until a URI
     * copy, a picker or camera result, or a download assigns it.
     */
    private File mFile;
    /**
     * Optional PDF content URI from the "KEY_PDF_URI" extra; when set it takes priority over the
     * cached and remote PDFs in showDetails.
     */
    private Uri mUri;

    /**
     * Maps a point-of-sale spinner title to its code, so the code rather than the visible title is
     * sent.
     */
    private HashMap<String, String> mPuntoVentaMap;
    /**
     * Maps an uppercased, trimmed company name (the spinner label) to that company's CUIT as a
     * string.
     */
    private HashMap<String, String> mEmpresaMap;
    /**
     * Maps a "codigo - descripcion" label to its bare code; the leading "select" placeholder has
     * no entry here.
     */
    private HashMap<String, String> mDetalleGastoMap;

    /**
     * Binds the views, registers this activity for clicks, reads the URI and expense extras, then
     * fills the form. The amount watcher is attached before showDetails runs, so the amount
     * written there is immediately reformatted by the mask.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_no_invoice_edit);

        mTxtFecha = (EditText) findViewById(R.id.txtFecha);
        mTxtNombre = (TextView) findViewById(R.id.txtNombre);
        mPdfViewer = (PDFView) findViewById(R.id.pdfViewer);
        mTxtUsuario = (TextView) findViewById(R.id.txtUsuario);
        mTxtMontoNeto = (EditText) findViewById(R.id.txtMontoNeto);
        mTxtDescripcion = (EditText) findViewById(R.id.txtDescripcion);
        mTxtComprobante = (TextView) findViewById(R.id.txtComprobante);
        mFramePdfViewer = (FrameLayout) findViewById(R.id.frame_pdf_viewer);
        mFrameNoInvoices = (FrameLayout) findViewById(R.id.frame_no_pdf);
        mBtnUploadPDF = (ImageView) findViewById(R.id.btnUploadPDF);
        mBtnTakePhotoPDF = (ImageView) findViewById(R.id.btnTakePhotoPdf);
        mBtnUploadImage = (ImageView) findViewById(R.id.btnUploadImage);
        mBtnUploadFile = (Button) findViewById(R.id.btnUploadFile);
        mPdfFileName = (TextView) findViewById(R.id.pdfFileName);
        mSpnEmpresa = (Spinner) findViewById(R.id.spnEmpresa);
        mSpnTipoGasto = (Spinner) findViewById(R.id.spnTipoGasto);
        mSpnPuntoVenta = (Spinner) findViewById(R.id.spnPuntoVenta);
        mBtnEdit = (Button) findViewById(R.id.btnEdit);
        mImgEditPDF = (ImageView) findViewById(R.id.imgEditPDF);
        mSpnDetalleGasto = (Spinner) findViewById(R.id.spnDetalleGasto);
        mLinearUploadFile = (LinearLayout) findViewById(R.id.linear_upload_file);
        mPdfInternalViewer = (PDFView) findViewById(R.id.pdfInternalViewer);
        mProgressPdf = (ProgressBar) findViewById(R.id.progressPdf);
        mImgEditCs = (ImageView) findViewById(R.id.imgEditCs);
        mBtnUploadCS = (ImageView) findViewById(R.id.btnUploadCs);
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");

        ResourcesHelper.disableFullscreenKeyboard(mTxtFecha);

        setListenerIfExists(mBtnUploadFile, this);
        setListenerIfExists(mBtnUploadPDF, this);
        setListenerIfExists(mBtnTakePhotoPDF, this);
        setListenerIfExists(mBtnUploadImage, this);
        setListenerIfExists(mBtnEdit, this);
        setListenerIfExists(mImgEditPDF, this);
        setListenerIfExists(mImgEditCs, this);
        setListenerIfExists(mBtnUploadCS, this);
        setupNavigationDrawer();

        mGasto = getIntent().getParcelableExtra("KEY_NO_INVOICE_DETAIL");

        setOnTextChangeListener(mTxtMontoNeto);
        ResourcesHelper.disableFullscreenKeyboard(mTxtMontoNeto, mTxtDescripcion);

        // Without an expense extra the form stays empty and no spinners are built.
        if (mGasto != null) {
            showDetails();
        }

        setDateListener();
    }

    /**
     * A tap on the date field opens a DatePickerDialog on the calendar's current values. Picking a
     * date writes year, month and day back into mCalendar and reformats the field. Calendar and
     * the picker both use zero-based months, so they pass through unchanged.
     */
    private void setDateListener() {
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePurchaseDate();
        };

        mTxtFecha.setOnClickListener(v ->
                new DatePickerDialog(ADNoInvoiceEditActivity.this, date, mCalendar.get(Calendar.YEAR),
                        mCalendar.get(Calendar.MONTH),
                        mCalendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    /**
     * Rewrites the date field as year-month-day with zero padding, e.g. day 5 of month 3 becomes
     * "...-03-05"; buildAndSendPurchase sends this text as-is.
     */
    private void updatePurchaseDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        mTxtFecha.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Parses the configuration JSON cached under "KEY_CONFIG_PARAMETERS" and returns early,
     * leaving every spinner empty, when it is missing. For each list it builds the labels,
     * installs an adapter and preselects the expense's current value. Preselection of company and
     * point of sale goes through helpers that read UserController's config rather than this parsed
     * copy.
     */
    private void buildSpinners() {
        String config = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
        if (StringHelper.isEmpty(config)) {
            return;
        }

        ConfigResponse configResponse = new Gson().fromJson(config, ConfigResponse.class);
        if (configResponse.getEmpresas() != null && configResponse.getEmpresas().size() > 0) {
            mEmpresaMap = new HashMap<>();
            List<String> companies = new ArrayList<>();
            for(Empresa e : configResponse.getEmpresas()) {
                if (e == null || StringHelper.isEmpty(e.getNombre())) {
                    continue;
                }

                // Key and label get the same trim and uppercase so the selected label finds its
                // CUIT. For duplicate names the list keeps both labels but the map keeps only the
                // last CUIT.
                mEmpresaMap.put(e.getNombre().trim().toUpperCase(), String.valueOf(e.getCuit()));
                companies.add(e.getNombre().trim().toUpperCase());
            }

            if (companies.size() > 0) {
                ArrayAdapter dataAdapterEmpresas = new ArrayAdapter(this, R.layout.item_spinner_media, companies);
                dataAdapterEmpresas.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnEmpresa.setAdapter(dataAdapterEmpresas);

                // The expense stores a CUIT, so it is turned back into a company name to match a
                // label. getEmpresaByCuit returns the CUIT unchanged when no company matches, so
                // this check passes in that case too.
                if (!StringHelper.isEmpty(mGasto.getEmpresa()) && !StringHelper.isEmpty(getEmpresaByCuit(mGasto.getEmpresa()))) {
                    setSelectionSprinner(mSpnEmpresa, companies, getEmpresaByCuit(mGasto.getEmpresa()));
                }
            }
        }

        // Point-of-sale labels are the titles from getCompras_usuarios_deposito. The expense's
        // stored code is converted to a title by getCompleteGasto, which searches UserController's
        // getCompras_usuarios list.
        mPuntoVentaMap = new HashMap<>();
        List<String> desc = new ArrayList<>();
        for (TipoVenta tv : configResponse.getCompras_usuarios_deposito()) {
            mPuntoVentaMap.put(tv.getTitulo(), tv.getCodigo());
            desc.add(tv.getTitulo());
        }

        if (desc.size()>0){
            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, desc);
            arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnPuntoVenta.setAdapter(arrayAdapter);

            if (!StringHelper.isEmpty(mGasto.getGasto_usuario())) {
                setSelectionSprinner(mSpnPuntoVenta, desc, getCompleteGasto(mGasto.getGasto_usuario()));
            }
        }

        // Expense types need no map: the description is both the label and the value sent as
        // gasto_tipo, so the stored type is matched against labels directly.
        if (configResponse.getGastos_tipos() != null && configResponse.getGastos_tipos().size()> 0) {
            List<String> tipos = new ArrayList<>();
            for(GenericType g : configResponse.getGastos_tipos()) {
                tipos.add(g.getDescripcion());
            }

            ArrayAdapter arrayAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, tipos);
            arrayAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnTipoGasto.setAdapter(arrayAdapter);

            if (!StringHelper.isEmpty(mGasto.getGasto_tipo())) {
                setSelectionSprinner(mSpnTipoGasto, tipos, mGasto.getGasto_tipo());
            }
        }

        if (configResponse.getGastos_codigos() != null && configResponse.getGastos_codigos().size() > 0) {
            mDetalleGastoMap = new HashMap<>();
            List<String> detalles = new ArrayList<>();
            // Placeholder first entry; since it has no map entry, leaving it selected makes the
            // gasto_codigo lookup in buildAndSendPurchase yield null.
            detalles.add(getString(R.string.seleccione));
            for(GenericType e : configResponse.getGastos_codigos()) {
                if (e == null || StringHelper.isEmpty(e.getDescripcion())) {
                    continue;
                }

                // Label and key share the format code, " - ", trimmed description, e.g. code "A1"
                // with description " Taxi " gives "A1 - Taxi".
                mDetalleGastoMap.put(e.getCodigo() + " - " + e.getDescripcion().trim(), e.getCodigo());

                detalles.add(e.getCodigo() + " - " + e.getDescripcion().trim());
            }

            if (detalles.size() > 0) {
                ArrayAdapter dataAdapterDetalles = new ArrayAdapter(this, R.layout.item_spinner_media,
                        detalles);
                dataAdapterDetalles.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnDetalleGasto.setAdapter(dataAdapterDetalles);

                // The stored code alone does not match any label, so the loop finds that code's
                // description in the config and rebuilds the full label. It stops at the first
                // matching entry.
                if (!StringHelper.isEmpty(mGasto.getGasto_codigo())) {
                    for(GenericType g : configResponse.getGastos_codigos()) {
                        if (g == null || StringHelper.isEmpty(g.getDescripcion())) {
                            continue;
                        }

                        if (g.getCodigo().compareTo(mGasto.getGasto_codigo()) != 0) {
                            continue;
                        }

                        String detalle = g.getDescripcion().trim();
                        setSelectionSprinner(mSpnDetalleGasto, detalles, mGasto.getGasto_codigo() + " - " + detalle);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies the form back into mGasto, translating spinner labels to codes through the maps built
     * in buildSpinners. It then calls editPurchase with no flag, which sends every field and
     * closes the screen on success.
     */
    private void buildAndSendPurchase() {
        mGasto.setEmpresa(mEmpresaMap.get(mSpnEmpresa.getSelectedItem().toString()));
        mGasto.setDescripcion(mTxtDescripcion.getText().toString());
        mGasto.setFecha(mTxtFecha.getText().toString());
        // Converts the masked amount to a dot-decimal string: "1.234,56" loses its thousands dots
        // to become "1234,56", then the comma turns into a dot, giving "1234.56".
        mGasto.setMonto(mTxtMontoNeto.getText().toString().replace(".", "").replace(",", "."));
        mGasto.setGasto_usuario(mPuntoVentaMap.get(mSpnPuntoVenta.getSelectedItem().toString()));
        mGasto.setGasto_codigo(mDetalleGastoMap.get(mSpnDetalleGasto.getSelectedItem().toString()));
        mGasto.setGasto_tipo(mSpnTipoGasto.getSelectedItem().toString());

        editPurchase();
    }

    /**
     * Installs a cents-based currency mask: digits typed are read as cents and redisplayed with
     * dot thousands separators and a comma decimal mark.
     */
    private void setOnTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            // Last text this watcher produced; an equal incoming text means the change came from
            // its own setText and is ignored.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is refilled with "0,00". That setText runs with the watcher
                // still attached, so it passes through the mask once more and stays "0,00".
                if (StringHelper.isEmpty(editText.getText().toString())) {
                    editText.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    // The watcher detaches itself while rewriting the text; otherwise the setText
                    // below would re-enter onTextChanged.
                    editText.removeTextChangedListener(this);

                    // Strips dollar signs, commas, periods and whitespace so only the digit run
                    // remains for parsing.
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                    double parsed = Double.parseDouble(cleanString);
                    // Trace for typed digits "123456": parsed 123456, divided by 100 gives
                    // 1234.56. The Canadian currency format yields "$1,234.56", and removing "$"
                    // leaves "1,234.56". The comma goes to "%", the dot to a comma, then "%" to a
                    // dot, giving "1.234,56".
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    formatted = formatted.replace("$", "")
                            .replace("€","")
                            .replace(",", "%")
                            .replace(".", ",")
                            .replace("%", ".");

                    current = formatted;
                    editText.setText(formatted);
                    // Keeps the cursor at the end so further digits append to the cents.
                    editText.setSelection(formatted.length());

                    editText.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Spinners are built first, then the text fields, then the PDF area. The PDF source is chosen
     * in priority order: a passed URI, then a file cached for this expense id, then a server
     * download when the expense names a PDF. With none of these it shows the no-invoice frame.
     */
    private void showDetails() {
        buildSpinners();

        mTxtFecha.setText(mGasto.getFecha());
        setCalendarTime(mCalendar, mGasto.getFecha());

        if (mTxtNombre != null && !StringHelper.isEmpty(mGasto.getNombre())) {
            mTxtNombre.setText(mGasto.getNombre());
        }

        if (!StringHelper.isEmpty(mGasto.getUsuario())) {
            mTxtUsuario.setText(getCompleteUserName(mGasto.getUsuario()));
        }

        mTxtDescripcion.setText(mGasto.getDescripcion());
        mTxtMontoNeto.setText(StringHelper.formatAmount(mGasto.getMonto()));

        // The clickable PDF link is only set up on non-tablet devices; tapping it opens the full
        // URL in an external viewer.
        if (!StringHelper.isEmpty(mGasto.getPdf()) && !ResourcesHelper.isTablet(getApplicationContext())) {
            mTxtComprobante.setText(Constantes.PDF_URL + mGasto.getPdf());
            mTxtComprobante.setMovementMethod(LinkMovementMethod.getInstance());

            mTxtComprobante.setOnClickListener(v -> {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constantes.PDF_URL + mGasto.getPdf()));
                startActivity(browserIntent);
            });
        }

        // The same key prefix plus expense id is used when editPurchase and DownloadFile store
        // files in AppController's downloaded-files map, so a file fetched or uploaded earlier is
        // found here.
        File pdf = getPdfFileFromMemory("PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId());
        if (mUri != null) {
            loadPdfFromUri();
        } else if (pdf != null) {
            showPdfFromFile(pdf);
        } else if (mGasto != null && !StringHelper.isEmpty(mGasto.getPdf())) {
            showPdf();
        } else {
            mFrameNoInvoices.setVisibility(View.VISIBLE);
            mFramePdfViewer.setVisibility(View.GONE);
            mProgressPdf.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the given file into the internal viewer and hides the spinner; it does not toggle the
     * no-invoice frame.
     */
    private void showPdfFromFile(File file) {
        mPdfInternalViewer.fromFile(file);
        mPdfInternalViewer.show();
        mPdfInternalViewer.setVisibility(View.VISIBLE);
        mProgressPdf.setVisibility(View.GONE);
    }

    /**
     * Copies the content behind mUri into a local "factura" .pdf file so the same file can be
     * displayed and later sent by editPurchase. Any failure, including opening the stream, only
     * shows an error toast.
     */
    private void loadPdfFromUri() {
        try {
            mFile = ResourcesHelper.copyFile(this, getContentResolver().openInputStream(mUri), "factura", ".pdf");
            mProgressPdf.setVisibility(View.GONE);
            mPdfInternalViewer.fromFile(mFile);
            mPdfInternalViewer.show();
            mPdfInternalViewer.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogHelper.showTopToast(ADNoInvoiceEditActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue());
                }
            });
        }
    }

    /**
     * Passes the full URL, a timestamped base name so each download gets a fresh file, and "0" so
     * DownloadFile shows the PDF in place instead of opening the full viewer.
     */
    private void showPdf() {
        new DownloadFile().execute(Constantes.PDF_URL + mGasto.getPdf(), "gasto_" + System.currentTimeMillis(), "0");
    }

    /**
     * The optional flag picks the mode. With no argument all form fields are sent and the screen
     * closes on success. With an argument only identity fields plus the PDF go out, and a true
     * first value keeps the screen open. The request runs asynchronously, so results reach the UI
     * through runOnUiThread.
     */
    public void editPurchase(boolean... soloPdf) {
        final ProgressDialog progressDialog = ProgressDialog.show(ADNoInvoiceEditActivity.this,
                getString(R.string.uploading_without_invoice_edit), getString(R.string.aguarde, ""), true, true);
        try {
            // The dialog is created cancelable and then locked, so the user cannot dismiss it
            // while the upload runs.
            progressDialog.setCancelable(false);

            // Fields sent in both modes: the logged-in user, the fixed system "deposito", the hash
            // and database values from preferences, and the expense id.
            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "deposito")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("gasto_id", mGasto.getId());
                    if (soloPdf == null || soloPdf.length == 0) {
                        builder.addFormDataPart("empresa", mGasto.getEmpresa())
                            .addFormDataPart("nombre", mGasto.getNombre())
                            .addFormDataPart("fecha", mGasto.getFecha())
                            .addFormDataPart("monto", mGasto.getMonto())
                            .addFormDataPart("descripcion", mGasto.getDescripcion())
                            .addFormDataPart("gasto_usuario", mGasto.getGasto_usuario())
                            .addFormDataPart("gasto_codigo", mGasto.getGasto_codigo())
                            .addFormDataPart("gasto_tipo", mGasto.getGasto_tipo());
            }

            // The PDF travels as a base64 string in a form field, with "base64" set to "1"
            // alongside it, rather than as a file part.
            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                builder.addFormDataPart("base64", "1");
                builder.addFormDataPart("gasto_pdf", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false));
            }

            final MultipartBody formBody = builder.build();

            Request request = new Request.Builder()
                    .url(Service.getWSApi() + Service.WS_GASTO_MODIFICAR)
                    .post(formBody)
                    .build();

            // Callbacks run on an OkHttp background thread, which is why UI work from them goes
            // through runOnUiThread or the fail helpers.
            SMRestServices.getUploadOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    progressDialog.dismiss();
                    fail();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    progressDialog.dismiss();
                    int code = response.code();

                    if (response == null || code != 200) {
                        response.close();
                        fail();
                        return;
                    }

                    // Reads up to 1,000,000 bytes of the body before closing the response.
                    String result = response.peekBody(1000000L).string();
                    response.close();
                    GastoModificarResponse gastoModificarResponse = new Gson().fromJson(result, GastoModificarResponse.class);

                    // Success requires gasto_modificado equal to 1. A server error message is
                    // shown as a plain toast without retry; any other failure opens the retry
                    // dialog.
                    if (gastoModificarResponse == null || gastoModificarResponse.getGasto_modificado() != 1) {
                        if (gastoModificarResponse != null && !StringHelper.isEmpty(gastoModificarResponse.getError())) {
                            fail(gastoModificarResponse.getError());
                            return;
                        } else {
                            fail();
                            return;
                        }
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.showTopToast(ADNoInvoiceEditActivity.this, gastoModificarResponse.getGasto_descripcion(), AlertType.SuccessType.getValue());
                        }
                    });

                    progressDialog.dismiss();

                    // Caches the uploaded file under the key showDetails looks up, so reopening
                    // this expense shows it without downloading.
                    if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                        AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId(), mFile);
                    }

                    // Full edits (no flag, or a false first flag) return the server's updated
                    // expense with KEY_WAS_EDITED set and close the screen. PDF-only uploads stay
                    // open.
                    if (soloPdf == null || soloPdf.length == 0 || !soloPdf[0]) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_PURCHASE", gastoModificarResponse.getGasto());
                        bundle.putBoolean("KEY_WAS_EDITED", true);
                        intent.putExtras(bundle);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                }
            });
        } catch (Exception ex) {
            progressDialog.dismiss();
            fail();
        }
    }

    /**
     * Shows a retry dialog on the UI thread. The retry calls editPurchase with no flag, so it
     * always sends a full edit, even when the failed call uploaded only the PDF.
     */
    private void fail() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogHelper.reintentar(ADNoInvoiceEditActivity.this, v -> editPurchase());
            }
        });
    }

    /**
     * Shows the server's error text as a short toast, with no retry option.
     */
    private void fail(String error) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ADNoInvoiceEditActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Case-insensitive search of UserController's getCompras_usuarios for the given code,
     * returning the matching title. It returns the EMPTY constant when there is no config, the
     * list is empty or nothing matches.
     */
    private String getCompleteGasto(String codigo) {
        ConfigResponse config = UserController.getInstance().getConfig();
        if (config == null) {
            return Constantes.EMPTY;
        }

        if (config.getCompras_usuarios() == null || config.getCompras_usuarios().size() <= 0) {
            return Constantes.EMPTY;
        }

        for (TipoVenta tv: config.getCompras_usuarios()) {
            if (tv.getCodigo().toUpperCase().compareTo(codigo.toUpperCase()) == 0) {
                return tv.getTitulo();
            }
        }

        return Constantes.EMPTY;
    }

    /**
     * Turns a username into the display name with the same case-insensitive lookup over the
     * config's user list, returning EMPTY when config, list or match is missing.
     */
    private String getCompleteUserName(String usuario) {
        ConfigResponse config = UserController.getInstance().getConfig();
        if (config == null) {
            return Constantes.EMPTY;
        }

        if (config.getUsuarios() == null || config.getUsuarios().size() <= 0) {
            return Constantes.EMPTY;
        }

        for(User u : config.getUsuarios()) {
            if (u.usuario.toUpperCase().compareTo(usuario.toUpperCase())==0){
                return u.nombre;
            }
        }

        return Constantes.EMPTY;
    }

    /**
     * Reverse lookup from CUIT text to company name, comparing against each company's numeric CUIT
     * converted to a string. Entries that are null or have a CUIT of zero or less are skipped. The
     * input is returned unchanged when it is empty, the list is empty or nothing matches.
     */
    private String getEmpresaByCuit(String cuit) {
        List<Empresa> companies = UserController.getInstance().getConfig().getEmpresas();
        if (StringHelper.isEmpty(cuit) || companies == null || companies.size() == 0) {
            return cuit;
        }

        for(Empresa e : companies) {
            if (e == null || e.getCuit() <= 0) {
                continue;
            }

            if (String.valueOf(e.getCuit()).compareTo(cuit) != 0) {
                continue;
            }

            return e.getNombre();
        }

        return cuit;
    }

    /**
     * Downloads a PDF in the background. Parameters are the URL, a base file name and an optional
     * "SI" flag that opens the result in the full viewer instead of in place.
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... strings) {
            String fileUrl = strings[0];

            // Keep only the value after the last '='
            if (fileUrl.contains("=")) {
                String[] splittedURL = fileUrl.split("\\=");
                fileUrl = splittedURL[splittedURL.length - 1];
            }

            // e.g. base name "gasto_" plus a timestamp becomes that name plus ".pdf", created
            // under the app's external files directory.
            String fileName = strings[1] + ".pdf";
            String onlyShow = "0";

            // The third argument defaults to "0"; only the exact string "SI" takes the full-viewer
            // path.
            if (strings.length > 2) {
                onlyShow = strings[2];
            }

            final File pdfFile = new File(ADNoInvoiceEditActivity.this.getExternalFilesDir(null), fileName);
            try {
                // A failure to create the file is only logged and the download is still attempted.
                pdfFile.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }

            FileDownloader.downloadFile(fileUrl, pdfFile, null, null);
            // Setting mFile makes the downloaded copy the file a later editPurchase call would
            // upload.
            mFile = pdfFile;

            // In the "SI" path the file is returned so onPostExecute can open it in
            // ADFullWebViewActivity.
            if (onlyShow.compareTo("SI") == 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                    }
                });

                mProgressPdf.setVisibility(View.GONE);
                return pdfFile;
            }

            // In-place path: an empty file is treated as a failed download and the no-invoice
            // frame is shown. Otherwise the file is cached under the expense key and displayed.
            // Null is returned, so onPostExecute does nothing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                    if (mFile.length() > 0) {
                        AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_NOINVOICEDETAILANDEDIT_" + mGasto.getId(), mFile);
                        showPdfFromFile(mFile);
                    } else {
                        mProgressPdf.setVisibility(View.GONE);
                        mFramePdfViewer.setVisibility(View.GONE);
                        mFrameNoInvoices.setVisibility(View.VISIBLE);
                    }
                }
            });

            return null;
        }

        /**
         * Runs on the UI thread after the download; only a non-null file, which comes from the
         * "SI" path, opens the full viewer with its file URI.
         */
        @Override
        protected void onPostExecute(File file) {
            if (file != null) {
                Intent intent = new Intent(ADNoInvoiceEditActivity.this, ADFullWebViewActivity.class);
                Uri uri = Uri.fromFile(file);
                intent.putExtra("KEY_FILE_URI", uri);
                startActivity(intent);
            }
        }
    }

    /**
     * The Edit button sends the full form; every other button starts a way to pick or capture a
     * PDF, whose result arrives in onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnEdit:
                buildAndSendPurchase();
                break;
            case R.id.btnUploadFile:
                // Clears the previously selected file label before a new pick, so a cancelled pick
                // leaves no stale name on screen.
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadPDF();
                break;
            case R.id.btnTakePhotoPdf:
                mCloseSuper = false;
                takePhoto();
                break;
            case R.id.btnUploadImage:
                loadImage();
                break;
            case R.id.imgEditCs:
            case R.id.btnUploadCs:
                // Before launching the scanner, the current expense is saved as JSON together with
                // a marker naming this edit screen as the scan's origin.
                StorageHelper.getInstance().putPreferences("KEY_NO_INVOICE_DETAIL", new Gson().toJson(mGasto));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE_EDIT");
                launchCamScanner();
                break;
            case R.id.btnUploadPDF:
            case R.id.imgEditPDF:
                loadPDF();
                break;
            default:
                break;
        }
    }

    /**
     * Handles picker, PDF-open and scan results only when they succeeded. It turns the result into
     * a local PDF in mFile, displays it, and uploads just the PDF through editPurchase(true).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultdata) {
        super.onActivityResult(requestCode, resultCode, resultdata);
        if ((requestCode == Constantes.REQUEST_CODE || requestCode == Constantes.ACTION_OPEN_PDF || requestCode == Constantes.REQUEST_SCAN_IMAGE) && resultCode == RESULT_OK) {
            Uri uri;

            try {
                // A URI in the "IMAGE" extra is preferred; the intent's data URI is the fallback
                // when that extra is absent or reading it throws.
                uri = resultdata.getParcelableExtra("IMAGE");

                if (uri == null) {
                    uri = resultdata.getData();
                }
            } catch (Exception ex) {
                uri = resultdata.getData();
            }

            try {
                // A camera photo held in mCurrentBitmap is scaled down and wrapped into a PDF.
                // Otherwise the content at the returned URI is copied as a .pdf.
                if (mCurrentBitmap != null) {
                    Bitmap decodedBitmap = ResourcesHelper.scaleDown(mCurrentBitmap, 512, false);
                    mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), decodedBitmap);
                } else {
                    mFile = ResourcesHelper.copyFile(this, getContentResolver().openInputStream(uri), "factura", ".pdf");
                }

                if (mFile != null) {
                    if (mPdfInternalViewer != null) {
                        mPdfViewer.setVisibility(View.GONE);
                        mPdfInternalViewer.setVisibility(View.VISIBLE);
                        mPdfInternalViewer.fromFile(mFile);
                        mPdfInternalViewer.show();
                        // The PDF-only upload happens only when the internal viewer exists; the
                        // flag true keeps this screen open after success.
                        editPurchase(true);
                    }

                    if (mPdfFileName != null) {
                        mPdfFileName.setVisibility(View.VISIBLE);
                        mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                    }
                }
            } catch (Exception ex) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogHelper.showTopToast(ADNoInvoiceEditActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue());
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the current expense with RESULT_OK but without KEY_WAS_EDITED, so the caller can
     * tell a back press from a successful full edit. Without an expense the default back behavior
     * runs.
     */
    @Override
    public void onBackPressed() {
        if (mGasto != null) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_PURCHASE", mGasto);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }
        super.onBackPressed();
    }
}
