/*
 * Records an expense that has no invoice. The user enters the supplier name, date, amount and
 * description, picks a cash box, company, point of sale, expense detail and expense type, and can
 * attach a PDF. onCreate reads the intent extras and calls initialize, which wires the date picker
 * and amount formatter and fills the spinners from the stored configuration JSON and the user's
 * cash-box permissions; showDetails then prefills any Compra passed in. The PDF comes from a
 * content URI, a picked file or a camera photo converted to PDF, and is kept in mFile. Confirm
 * runs validate, buildPayment copies the form into mCompra, and sendPurchase posts it as a
 * multipart form, opening the detail screen when the server reports the expense registered.
 */
package com.norlezo.deposito.activities;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.CajasPermisosResponse;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.GastoNuevoResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.PermissionsHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.CajaPermiso;
import com.norlezo.deposito.model.entity.Compra;
import com.norlezo.deposito.model.entity.Empresa;
import com.norlezo.deposito.model.entity.GenericType;
import com.norlezo.deposito.model.entity.TipoVenta;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.utils.Constantes;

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
 * Relies on inherited members not declared here, such as openCamera, loadImage, loadPDF,
 * launchCamScanner, mCurrentBitmap, mPermission and mCloseSuper, and acts as the click listener
 * for the buttons it wires.
 */
public class ADPaymentWithoutInvoiceActivity extends ADBaseCameraActivity implements View.OnClickListener {
    private EditText mEdtRazonSocial, mEdtMonto, mEdtFecha, mEdtDescripcion;
    private TextView mRazonSocialLayout, mFechaLayout, mMontoLayout, mDescripcionLayout, mDetalleGastoLayout;
    private Spinner mSpnCaja, mSpnPuntoVenta, mSpnEmpresa, mSpnDetalleGasto, mSpnTipoGasto;
    /**
     * Maps each cash-box name shown in mSpnCaja to the cash-box value; the fixed first entry maps
     * to -1.
     */
    private HashMap<String, Integer> mCajaMap;
    /**
     * Turn spinner labels back into codes: point-of-sale title to code, upper-cased company name
     * to its CUIT as text, and the code-plus-description label to the expense code. Labels are the
     * keys, so two entries with the same label leave only the last code in the map while the list
     * keeps both.
     */
    private HashMap<String, String> mPuntoVentaMap, mEmpresaMap, mDetalleGastoMap;
    private List<String> mCajaList, mPuntoVentaList, mEmpresaList, mDetalleGastoList, mTipoGastoList;
    /**
     * Holds the chosen payment date and starts at the current time, so the picker first opens on
     * today.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private Button mBtnConfirm;
    private ImageView mBtnUploadPDF, mBtnUploadImage, mBtnTakePhotoPDF, mBtnUploadCs;
    private Compra mCompra;
    private TextView mBtnUploadPDFLayout;
    /**
     * PDF to attach on send, set from a URI, a picked file or a photo converted to PDF; it is sent
     * only when non-null and its name is non-empty.
     */
    private File mFile;
    private TextView mPdfFileName, mDetalleGasto;
    private Uri mUri;
    private String mPDFMode;
    private PDFView mPdfViewer;
    private FrameLayout mFrameViewer;
    private ProgressBar mProgressLoader;
    /**
     * Cash-box id from KEY_CASH_ID, -1 when absent; compared with CajaPermiso.getId to preselect a
     * cash box.
     */
    private int mCajaId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_payment_without_invoice);
        setupNavigationDrawer();

        mEdtRazonSocial = findViewById(R.id.razonSocialValue);
        mRazonSocialLayout = findViewById(R.id.razonSocialLayout);
        mEdtFecha = (EditText) findViewById(R.id.edtFecha);
        mFechaLayout = (TextView) findViewById(R.id.fechaLayout);
        mEdtMonto = (EditText) findViewById(R.id.edtMonto);
        mEdtDescripcion = (EditText) findViewById(R.id.edtDescripcion);
        mMontoLayout = (TextView) findViewById(R.id.montoLayout);
        mSpnEmpresa = (Spinner) findViewById(R.id.spnEmpresa);
        mSpnTipoGasto = (Spinner) findViewById(R.id.spnTipoGasto);
        mSpnDetalleGasto = (Spinner) findViewById(R.id.spnDetalleGasto);
        mDetalleGasto = (TextView) findViewById(R.id.DetalleGasto);
        mDetalleGastoLayout = (TextView) findViewById(R.id.detalleGastoLayout);
        mDescripcionLayout = (TextView) findViewById(R.id.descripcionLayout);
        mSpnPuntoVenta = (Spinner) findViewById(R.id.spnPuntoVenta);

        mBtnUploadPDF = (ImageView) findViewById(R.id.btnUploadPDF);
        mBtnUploadPDFLayout = (TextView) findViewById(R.id.btnUploadPDFLayout);
        mBtnUploadPDF.setOnClickListener(this);
        mBtnTakePhotoPDF = (ImageView) findViewById(R.id.btnTakePhotoPdf);
        // The photo and image buttons may be missing from the inflated layout, so they are
        // null-checked before wiring.
        if (mBtnTakePhotoPDF != null) mBtnTakePhotoPDF.setOnClickListener(this);
        mPdfFileName = (TextView) findViewById(R.id.pdfFileName);
        mBtnUploadImage = (ImageView) findViewById(R.id.btnUploadImage);
        if (mBtnUploadImage != null) mBtnUploadImage.setOnClickListener(this);

        mBtnConfirm = (Button) findViewById(R.id.btnConfirm);
        mPdfViewer = (PDFView) findViewById(R.id.pdfViewer);
        mFrameViewer = (FrameLayout) findViewById(R.id.frame_viewer);
        mProgressLoader = (ProgressBar) findViewById(R.id.progressLoader);
        mBtnConfirm.setOnClickListener(this);

        mEdtMonto = (EditText) findViewById(R.id.edtMonto);
        mSpnCaja = (Spinner) findViewById(R.id.spnCaja);

        mBtnUploadCs = findViewById(R.id.btnUploadCs);
        setListenerIfExists(mBtnUploadCs, this);

        // Extras: a PDF URI to preload, the PDF mode, the preselected cash-box id (default -1) and
        // a Compra to prefill.
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");
        mPDFMode = getIntent().getStringExtra("KEY_PDF_MODE");
        mCajaId = getIntent().getIntExtra("KEY_CASH_ID", -1);
        mCompra = getIntent().getParcelableExtra("KEY_PURCHASE");
        Log.e("ERROR", "Selected Mode " + mPDFMode);
        // initialize must run before showDetails, because showDetails looks up labels in the maps
        // and lists that buildSpinners fills.
        initialize();

        if (mCompra != null) {
            showDetails();
        }
    }

    private void initialize() {
        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{mEdtRazonSocial, mEdtFecha, mEdtMonto, mEdtDescripcion});

        // Writes the picked year, month and day into mCalendar, keeping its time of day, and then
        // shows the result through updatePaymentDate.
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate();
        };

        // The picker opens on the date mCalendar currently holds, so reopening it starts from the
        // last choice.
        mEdtFecha.setOnClickListener(view -> {
            new DatePickerDialog(ADPaymentWithoutInvoiceActivity.this, date, mCalendar.get(Calendar.YEAR),
                    mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        // The keyboard's Done action on the amount field clicks confirm, so it follows the same
        // validate and buildPayment path.
        mEdtMonto.setOnEditorActionListener((view, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });

        // Reformats the amount as the user types, treating the digits as cents and showing dot
        // thousands separators and a comma decimal point.
        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote; a change equal to it came from the watcher's own
            // setText and is ignored.
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is reset to 0,00; that setText fires the watcher again, and
                // 0,00 formats back to 0,00.
                if (StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    mEdtMonto.setText("0,00");
                    return;
                }

                if (!s.toString().equals(current)) {
                    // The listener is removed while setText runs so its own write does not
                    // re-enter this method, and it is added back afterwards.
                    mEdtMonto.removeTextChangedListener(this);

                    // Strips $, commas, dots and whitespace, leaving the digits; dividing by 100
                    // below makes the last two digits the cents.
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                    double parsed = Double.parseDouble(cleanString);
                    // Typing 123456 gives 1234.56, which the Canadian currency format renders as
                    // $1,234.56. Dropping $ and swapping comma and dot through the % placeholder
                    // yields 1.234,56.
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).replace("$", "").replace(",", "%").replace(".", ",").replace("%", ".");

                    current = formatted;
                    mEdtMonto.setText(formatted);
                    // Puts the cursor at the end so further digits are appended.
                    mEdtMonto.setSelection(formatted.length());

                    mEdtMonto.addTextChangedListener(this);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Spinners are built before any PDF is loaded, so the form is ready when the viewer
        // appears.
        buildSpinners();

        if (mUri != null)
            loadPdfFromUri();
    }

    private void loadPdfFromUri() {
        try {
            if (mUri != null) {
                // Copies the content behind the URI into a local file through
                // ResourcesHelper.copyFile with the factura prefix and .pdf suffix; that file
                // becomes the upload attachment.
                mFile = ResourcesHelper.copyFile(ADPaymentWithoutInvoiceActivity.this, getContentResolver().openInputStream(mUri), "factura", ".pdf");
                if (mFile != null) {
                    mPdfFileName.setVisibility(View.VISIBLE);
                    mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());

                    // Renders the copied file in the embedded viewer, then reveals the viewer and
                    // hides the progress loader.
                    mPdfViewer.fromFile(mFile);
                    mPdfViewer.show();

                    mPdfViewer.setVisibility(View.VISIBLE);
                    mFrameViewer.setVisibility(View.VISIBLE);
                    mProgressLoader.setVisibility(View.GONE);
                }
            }
        } catch (Exception error) {
            // Any failure while opening, copying or showing the file produces an error toast on
            // the UI thread.
            runOnUiThread(() -> DialogHelper.showTopToast(ADPaymentWithoutInvoiceActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
        }
    }

    /**
     * Prefills the form from the Compra passed in, recovering spinner labels from the stored codes
     * by reverse lookup in the maps. Setting the amount text also runs the amount watcher, which
     * reformats the value.
     */
    private void showDetails() {
        setSelectionSprinner(mSpnCaja, R.array.caja_type_array, getKeyByValueInt(mCajaMap, mCompra.getCajaId()), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
        setSelectionSprinner(mSpnEmpresa, mEmpresaList, getKeyByValue(mEmpresaMap, mCompra.getEmpresa()), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);

        mEdtRazonSocial.setText(mCompra.getNombre());
        mEdtFecha.setText(mCompra.getFecha());
        mEdtDescripcion.setText(mCompra.getDescripcion());
        mEdtMonto.setText(StringHelper.formatAmount(mCompra.getTotal()));

        setSelectionSprinner(mSpnPuntoVenta, mPuntoVentaList, getKeyByValue(mPuntoVentaMap, mCompra.getGasto_usuario()), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
        setSelectionSprinner(mSpnDetalleGasto, mDetalleGastoList, getKeyByValue(mDetalleGastoMap, mCompra.getGasto_codigo()), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
        // Expense type has no map: the stored value is the spinner label itself, which is how
        // buildPayment saves it.
        setSelectionSprinner(mSpnTipoGasto, mTipoGastoList, mCompra.getGasto_tipo(), android.R.layout.simple_spinner_dropdown_item, R.layout.simple_spinner_item);
    }

    /*Se buscan los datos para usar en los distintos spinner del formulario*/
    private void buildSpinners() {
        // Reads the saved configuration JSON. Everything below runs only when that string is
        // non-empty; otherwise no spinner gets an adapter.
        String strConfig = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
        ConfigResponse configParameters = new Gson().fromJson(strConfig, ConfigResponse.class);

        CajasPermisosResponse cajasPermisos = UserController.getInstance().getCajaPermisos();
        if (!StringHelper.isEmpty(strConfig)) {
            mCajaList = new ArrayList<>();
            // A fixed first option meaning no cash box, mapped to -1.
            mCajaList.add("No Registrar en Caja");
            mCajaMap = new HashMap<>();
            mCajaMap.put("No Registrar en Caja", -1);
            String selectedCaja = null;
            if (cajasPermisos != null && cajasPermisos.getCajas_permisos() != null && cajasPermisos.getCajas_permisos().size() > 0) {
                for (CajaPermiso caja : cajasPermisos.getCajas_permisos()) {
                    // Only cash boxes with alta equal to 1 are listed. The preselection compares
                    // the intent's cash id with getId, while the map stores getCaja as the value.
                    if(caja.getAlta() == 1) {
                        mCajaList.add(caja.getNombre());
                        mCajaMap.put(caja.getNombre(), caja.getCaja());
                        if(mCajaId == caja.getId())
                            selectedCaja = caja.getNombre();
                    }
                }
            }

            ArrayAdapter<String> adapterCaja = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, mCajaList);
            adapterCaja.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnCaja.setAdapter(adapterCaja);

            // Preselects the matching cash box only when one was found.
            if(!StringHelper.isEmpty(selectedCaja))
                setSelectionSprinner(mSpnCaja, mCajaList, selectedCaja);

            //Se trae de configuracion el spinner de puntos de venta
            mPuntoVentaMap = new HashMap<>();
            mPuntoVentaList = new ArrayList<>();

            // The point-of-sale list keeps the configuration order, and its map goes from title to
            // code.
            for (TipoVenta pv : configParameters.getCompras_usuarios()) {
                mPuntoVentaMap.put(pv.getTitulo(), pv.getCodigo());
                mPuntoVentaList.add(pv.getTitulo());
            }

            if (configParameters != null) {
                //Se trae de configuracion el spinner de empresas
                if (configParameters.getEmpresas() != null && configParameters.getEmpresas().size() > 0) {
                    mEmpresaMap = new HashMap<>();
                    mEmpresaList = new ArrayList<>();

                    for (Empresa em : configParameters.getEmpresas()) {
                        if (em != null && !StringHelper.isEmpty(em.getNombre())) {
                            // Company names are trimmed and upper-cased for both the label and the
                            // map key, so lookups must use the same form; the value is the CUIT as
                            // a string.
                            mEmpresaMap.put(em.getNombre().trim().toUpperCase(), String.valueOf(em.getCuit()));
                            mEmpresaList.add(em.getNombre().trim().toUpperCase());
                        }
                    }

                    // The point-of-sale adapter is attached inside this branch, so it is set only
                    // when the company list is present and non-empty.
                    ArrayAdapter<String> adapterPuntoVenta = new ArrayAdapter<>(this,
                            android.R.layout.simple_spinner_dropdown_item, mPuntoVentaList);
                    adapterPuntoVenta.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnPuntoVenta.setAdapter(adapterPuntoVenta);

                    //Se llena el spinner de empresas del usuario
                    ArrayAdapter<String> adapterEmpresa = new ArrayAdapter<>(this,
                            android.R.layout.simple_spinner_dropdown_item, mEmpresaList);

                    adapterEmpresa.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnEmpresa.setAdapter(adapterEmpresa);
                }

                if (configParameters.getGastos_codigos() != null && configParameters.getGastos_codigos().size() > 0) {
                    //Se crea la colección que tiene el detalle de gasto
                    mDetalleGastoMap = new HashMap<>();
                    mDetalleGastoList = new ArrayList<>();

                    //Se agrega una opción por default para aclarar que no se cargo el valor del combo
                    mDetalleGastoList.add(getString(R.string.seleccione));

                    //Se llena el spinner de la sección Detalle Gasto
                    for (GenericType gc : configParameters.getGastos_codigos()) {
                        if (gc != null && !StringHelper.isEmpty(gc.getDescripcion())) {
                            // The label is the code, a spaced dash and the upper-cased
                            // description, so code 12 with description fuel becomes 12 - FUEL;
                            // entries with an empty description are skipped.
                            mDetalleGastoMap.put(gc.getCodigo() + " - " + gc.getDescripcion().trim().toUpperCase(), gc.getCodigo());
                            mDetalleGastoList.add(gc.getCodigo() + " - " + gc.getDescripcion().trim().toUpperCase());
                        }
                    }

                    //Se llena el spinner del detalle gasto
                    ArrayAdapter<String> adapterDetalleGasto = new ArrayAdapter<>(this,
                            android.R.layout.simple_spinner_dropdown_item, mDetalleGastoList);

                    adapterDetalleGasto.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnDetalleGasto.setAdapter(adapterDetalleGasto);
                }

                if (configParameters.getGastos_tipos() != null && configParameters.getGastos_tipos().size() > 0) {
                    mTipoGastoList = new ArrayList<>();

                    for (GenericType t : configParameters.getGastos_tipos()) {
                        // Expense types use their description both as the label and as the value
                        // later sent.
                        mTipoGastoList.add(t.getDescripcion());
                    }
                    ArrayAdapter<String> adapterTipoGasto = new ArrayAdapter<>(this,
                            android.R.layout.simple_spinner_dropdown_item, mTipoGastoList);
                    adapterTipoGasto.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnTipoGasto.setAdapter(adapterTipoGasto);
                }
            }
        }
    }

    @Override
    public void takePhoto() {
        // Below Android 10 (Q), external storage permission is needed before the camera. Each
        // missing permission is requested, and the method returns without opening the camera.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !PermissionsHelper.checkPermissionForExternalStorage()) {
            mPermission.requestPermissionForExternalStorage(this);
            return;
        }

        if (!PermissionsHelper.checkPermissionForCamera()) {
            mPermission.requestPermissionForCamera(this);
            return;
        }

        openCamera();
    }

    /**
     * Posts mCompra to the new-expense endpoint, so buildPayment must have filled mCompra first.
     * Each retry dialog calls this method again with the same mCompra and mFile, rebuilding the
     * whole request.
     */
    public void sendPurchase() {
        final ProgressDialog loading = ProgressDialog.show(
                this,
                getString(R.string.uploading_without_invoice),
                getString(R.string.aguarde, ""),
                true, true);
        try {
            // The dialog is created cancelable and then made non-cancelable, so the user cannot
            // dismiss it while the request is in flight.
            loading.setCancelable(false);

            // The form carries the user, the fixed system name deposito, the stored hash and
            // database, and then each Compra field.
            final MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "deposito")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("caja_id", mCompra.getCajaId())
                    .addFormDataPart("empresa", mCompra.getEmpresa())
                    .addFormDataPart("nombre", mCompra.getNombre())
                    .addFormDataPart("fecha", mCompra.getFecha())
                    .addFormDataPart("monto", mCompra.getTotal())
                    .addFormDataPart("descripcion", mCompra.getDescripcion())
                    .addFormDataPart("gasto_usuario", mCompra.getGasto_usuario())
                    .addFormDataPart("gasto_codigo", mCompra.getGasto_codigo())
                    .addFormDataPart("gasto_tipo", mCompra.getGasto_tipo());

            // With an attachment, the PDF goes as base64 text in gasto_pdf, flagged by base64 set
            // to 1.
            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                builder.addFormDataPart("base64", "1");
                builder.addFormDataPart("gasto_pdf", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false));
            }

            final MultipartBody requestBody = builder.build();

            Request.Builder requestBuilder = new Request.Builder().url(Service.getWSApi() + Service.WS_GASTO_NUEVO);

            final Request request = requestBuilder.post(requestBody).build();

            // A new OkHttp client is made for each call. enqueue runs the request asynchronously,
            // and OkHttp calls back off the main thread, so every UI change goes through
            // runOnUiThread.
            final okhttp3.OkHttpClient client = new okhttp3.OkHttpClient();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(() -> {
                        loading.dismiss();
                        // A network failure dismisses the dialog and offers a retry.
                        DialogHelper.reintentar(ADPaymentWithoutInvoiceActivity.this, view -> sendPurchase());
                    });
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    runOnUiThread(() -> {
                        loading.dismiss();
                        int responseCode = response.code();

                        if (response == null || responseCode == 200) {
                            try {
                                // peekBody reads up to 1,000,000 bytes without consuming the body,
                                // which is closed after the UI work.
                                String responseStr = response.peekBody(1000000).string();
                                GastoNuevoResponse nuevoGasto = new Gson().fromJson(responseStr, GastoNuevoResponse.class);
                                // Only gasto_registrado equal to 1 counts as success: a toast,
                                // then the detail screen with the returned expense, RESULT_OK and
                                // finish. Any other parsed result, or a parse error, leaves the
                                // form open with the dialog dismissed.
                                if (nuevoGasto != null && nuevoGasto.getGasto_registrado() == 1) {
                                    DialogHelper.showTopToast(ADPaymentWithoutInvoiceActivity.this, getString(R.string.payment_without_invoice_ok), AlertType.SuccessType.getValue());
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("KEY_NO_INVOICE_DETAIL", nuevoGasto.getGasto());
                                    IntentHelper.goToNoInvoiceDetailWithParams(ADPaymentWithoutInvoiceActivity.this, bundle);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            } catch (Exception exc) {

                            }
                        } else {
                            // Any code other than 200 offers a retry.
                            DialogHelper.reintentar(ADPaymentWithoutInvoiceActivity.this, view -> sendPurchase());
                        }
                        response.close();
                    });
                }
            });
        } catch (Exception e) {
            // An exception while building or sending the request is logged, and closes the dialog
            // with a retry.
            Log.e("ERROR", String.valueOf(e.getMessage()));
            loading.dismiss();
            DialogHelper.reintentar(ADPaymentWithoutInvoiceActivity.this, view -> sendPurchase());
        }
    }

    /**
     * Formats mCalendar with the yyyy-MM-dd pattern in the default locale; this text is sent as
     * fecha.
     */
    private void updatePaymentDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mEdtFecha.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Checks each required field, marking or clearing each label's error instead of stopping at
     * the first failure, and shows one summary toast when any check fails.
     */
    private boolean validate() {
        boolean canContinue = true;

        if (mEdtRazonSocial == null || mEdtRazonSocial.getText() == null || StringHelper.isEmpty(mEdtRazonSocial.getText().toString())) {
            showError(mRazonSocialLayout, getString(R.string.invalid_razon_social));
            canContinue = false;
        } else {
            hideError(mRazonSocialLayout);
        }

        if (mEdtFecha == null || mEdtFecha.getText() == null || StringHelper.isEmpty(mEdtFecha.getText().toString())) {
            showError(mFechaLayout, getString(R.string.invalid_fecha_operacion));
            canContinue = false;
        } else {
            hideError(mFechaLayout);
        }

        // The amount is turned back into a number by dropping the dot separators and using the
        // comma as the decimal point, so 1.234,56 becomes 1234.56. Zero, such as the 0,00 reset
        // value, is rejected.
        if (mEdtMonto == null || mEdtMonto.getText() == null || StringHelper.isEmpty(mEdtMonto.getText().toString()) || Double.parseDouble(mEdtMonto.getText().toString().replace(".", "").replace(",", ".")) <= 0) {
            showError(mMontoLayout, getString(R.string.invalid_amount));
            canContinue = false;
        } else {
            hideError(mMontoLayout);
        }

        // The placeholder seleccione entry counts as no selection.
        if (mSpnDetalleGasto.getSelectedItem() == null || mSpnDetalleGasto.getSelectedItem().toString().compareTo(getString(R.string.seleccione)) == 0) {
            if (mDetalleGasto != null)
                showError(mDetalleGasto, getString(R.string.empty_expense_detail));
            canContinue = false;
        } else {
            if (mDetalleGasto != null) hideError(mDetalleGasto);
        }

        if (mEdtDescripcion == null || mEdtDescripcion.getText() == null || StringHelper.isEmpty(mEdtDescripcion.getText().toString())) {
            showError(mDescripcionLayout, getString(R.string.empty_description));
            canContinue = false;
        } else {
            hideError(mDescripcionLayout);
        }

        if (!canContinue) {
            DialogHelper.showLongTopToast(ADPaymentWithoutInvoiceActivity.this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        return canContinue;
    }

    /**
     * Copies the form into a new Compra, replacing any prefilled one. Spinner labels become codes
     * through the maps, and the amount uses the same conversion as validate, so 1.234,56 is stored
     * as 1234.56. With send false it only builds the Compra, which the scanner path uses.
     */
    private void buildPayment(boolean send) {
        mCompra = new Compra();
        mCompra.setCajaId("1");
        mCompra.setEmpresa(mEmpresaMap.get(mSpnEmpresa.getSelectedItem().toString()));
        mCompra.setNombre(StringHelper.getValue(mEdtRazonSocial.getText().toString()));
        mCompra.setFecha(mEdtFecha.getText().toString());
        mCompra.setDescripcion(mEdtDescripcion.getText().toString());
        mCompra.setTotal(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        mCompra.setGasto_usuario(mPuntoVentaMap.get(mSpnPuntoVenta.getSelectedItem().toString()));
        mCompra.setGasto_codigo(mDetalleGastoMap.get(mSpnDetalleGasto.getSelectedItem().toString()));
        mCompra.setGasto_tipo(mSpnTipoGasto.getSelectedItem().toString());

        if (send) {
            sendPurchase();
        }
    }

    /**
     * Finishes with RESULT_OK and passes the given text to the caller as the KEY_PAYMENT_COMPLETED
     * extra.
     */
    private void returnToDetails(String paymentCompleted) {
        Intent returnIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("KEY_PAYMENT_COMPLETED", paymentCompleted);
        returnIntent.putExtras(bundle);

        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            // Builds the purchase without validation, stores it as JSON under KEY_PURCHASE
            // together with a marker naming this screen, and then launches the scanner.
            case R.id.btnUploadCs:
                buildPayment(false);
                StorageHelper.getInstance().putPreferences("KEY_PURCHASE", new Gson().toJson(mCompra));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE");
                launchCamScanner();
                break;

            case R.id.btnTakePhotoPdf:
                // The photo and image paths set PDF_FROM_PHOTO and clear the shown file name;
                // onActivityResult turns the photo into a PDF.
                mPDFMode = "PDF_FROM_PHOTO";
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                mCloseSuper = false;
                takePhoto();
                break;

            case R.id.btnUploadPDF:
                loadPDF();
                break;

            case R.id.btnUploadImage:
                mPDFMode = "PDF_FROM_PHOTO";
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadImage();
                break;

            case R.id.btnConfirm:
                // Nothing is built or sent unless every field passes validate.
                if (validate()) {
                    buildPayment(true);
                }
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Camera or scan results pass mCurrentBitmap, scaled down with 512.0f, to
        // createPdfFromImage and store the PDF in mFile. The result code is not checked, and
        // nothing happens when there is no bitmap.
        if (requestCode == Constantes.REQUEST_CODE || requestCode == Constantes.REQUEST_SCAN_IMAGE) {
            // Photo taken with the camera: convert it into a PDF
            if (mCurrentBitmap != null) {
                mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), ResourcesHelper.scaleDown(mCurrentBitmap, 512.0f, false));
            }
        } else if (requestCode == Constantes.ACTION_OPEN_PDF && resultCode == RESULT_OK) {
            // PDF picked from storage
            Uri filePath = data.getData();

            try {
                // A picked PDF is copied the same way as in loadPdfFromUri, but only its path is
                // shown; the embedded viewer is not updated here.
                mFile = ResourcesHelper.copyFile(ADPaymentWithoutInvoiceActivity.this, getContentResolver().openInputStream(filePath), "factura", ".pdf");
                if (mFile != null) {
                    if (mPdfFileName != null) {
                        mPdfFileName.setVisibility(View.VISIBLE);
                        mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                    }
                }
            } catch (Exception error) {
                runOnUiThread(() -> DialogHelper.showTopToast(ADPaymentWithoutInvoiceActivity.this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setItemDefaultSelected(3);
    }
}
