/*
 * Edits an existing purchase invoice (a Compra passed in the launching intent): it fills the form
 * and spinners from configuration JSON, shows the invoice PDF and posts the edited data as a
 * multipart form to the purchase-modify web service. onCreate binds the views and reads the
 * extras, then showDetails calls buildSpinners, fills the fields, attaches the amount watchers and
 * picks a PDF source. The edit button runs validate, then buildAndSendPurchase, then
 * editPurchase(). Choosing a new file through loadPdfFromUri or onActivityResult stores it in
 * mFile and calls editPurchase(true), which uploads just the PDF. mCompra, mFile and mLoading are
 * shared by all of these paths and by the network callback.
 */
package com.norlezo.deposito.activities;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.norlezo.deposito.model.entity.TipoComprobante;
import com.norlezo.deposito.model.entity.TipoVenta;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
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
 * Dispatches clicks for its own buttons through onClick. takePhoto, loadPDF, loadImage,
 * launchCamScanner, setCalendarTime, getPdfFileFromMemory, mCurrentBitmap and mCloseSuper are not
 * declared in this class and are inherited from ADBaseCameraActivity or its ancestors.
 */
public class ADInvoiceEditActivity extends ADBaseCameraActivity implements View.OnClickListener {


    private EditText mTxtFecha;
    private PDFView mPdfViewer;
    private EditText mTxtMontoNeto;
    private EditText mTxtRazonSocial;
    private EditText mTxtCuit;
    private EditText mTxtMontoNoGravado;
    private EditText mTxtMontoIva;
    private EditText mTxtMontoIvaPercepcion;
    private EditText mTxtMontoRetencionIbb;
    private EditText mTxtMontoTotal;
    private EditText mEdtPuntoVentaValue;
    private EditText mEdtNroComprobanteValue;
    private ImageView mBtnUploadPDF;
    private ImageView mBtnTakePhotoPDF;
    private ImageView mBtnUploadImage;
    private Button mBtnUploadFile;
    private Spinner mSpnTipoComprobante;
    private Spinner mSpnEmpresa;
    private Spinner mSpnPuntoVenta;
    private TextView mPdfFileName;
    private Button mBtnEdit;
    private ImageView mImgEditCs;
    /**
     * Maps each company name, trimmed and upper-cased, to its CUIT as a string.
     * buildAndSendPurchase uses it to turn the selected company label into the value sent as
     * "empresa". It stays null when the configuration has no companies.
     */
    private HashMap<String, String> mEmpresaMap;
    /**
     * Holds the voucher-type codes shown in mSpnTipoComprobante. showDetails uses it to preselect
     * the purchase's type. It is only created when the configuration lists voucher types.
     */
    private List<String> mTipoComprobanteLst;
    private List<String> mEmpresaList;
    /**
     * Maps each point-of-sale title to its code. buildAndSendPurchase sends the selected title
     * text itself as gasto_usuario.
     */
    private HashMap<String, String> mPuntoVentaMap;
    private List<String> mPuntoVentaList;
    private ImageView mImgEditPDF;
    private LinearLayout mLinearUploadFile;
    private FrameLayout mFramePdfViewer, mFrameNoInvoices;
    private PDFView mPdfInternalViewer;

    /**
     * Holds the PDF URI from the KEY_PDF_URI extra. When it is set, showDetails loads that
     * document ahead of any cached or remote copy and uploads it at once.
     */
    private Uri mUri;
    /**
     * Holds the local PDF currently shown. loadPdfFromUri, onActivityResult and DownloadFile set
     * it, and editPurchase attaches it as base64 whenever it is non-null and has a name, whether
     * or not the request is PDF-only.
     */
    private File mFile;
    private TextView mRazonSocialLayout;
    private TextView mCuitLayout;
    private TextView mFechaLayout;
    private TextView mPuntoVentaLayout;
    private TextView mMontoNetoLayout;
    private TextView mMontoNoGravadoLayout;
    private TextView mMontoIvaLayout;
    private TextView mMontoIvaPercepcionLayout;
    private TextView mMontoRetencionIbbLayout;
    private TextView mMontoTotalLayout;
    /**
     * The purchase being edited. It comes from the KEY_INVOICE_DETAIL extra, buildAndSendPurchase
     * overwrites it from the form, and onBackPressed returns it to the caller.
     */
    private Compra mCompra;
    /**
     * A new dialog is created for each editPurchase call. The HTTP callback and
     * onSendPurchaseFailed dismiss it.
     */
    private ProgressDialog mLoading;
    /**
     * Holds the chosen purchase date. showDetails seeds it from the purchase, and the date picker
     * opens on it and writes back into it.
     */
    private Calendar mCalendar = Calendar.getInstance();


    private ProgressBar mProgressPdf;

    private FloatingActionButton mFabFullscreen;
    private Spinner mSpnDetalleGasto;
    private Spinner mSpnTipoGasto;
    /**
     * Maps each "code - description" label in mSpnDetalleGasto to its code. The leading
     * placeholder entry has no mapping.
     */
    private HashMap<String, String> mDetalleGastoMap;
    private TextView mDetalleGastoLayout;
    private String mPdfURL;


    /**
     * Views are bound before showDetails runs, because showDetails and buildSpinners write into
     * them right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_invoice_edit);

        mTxtFecha = findViewById(R.id.txtFecha);
        mPdfViewer = findViewById(R.id.pdfViewer);
        mTxtMontoNeto = findViewById(R.id.txtMontoNeto);
        mFramePdfViewer = findViewById(R.id.frame_pdf_viewer);
        mFrameNoInvoices = findViewById(R.id.frame_no_pdf);
        mTxtRazonSocial = findViewById(R.id.txtRazonSocial);
        mTxtCuit = findViewById(R.id.txtCuit);
        mTxtMontoNoGravado = findViewById(R.id.txtMontoNoGravado);
        mTxtMontoIva = findViewById(R.id.txtMontoIva);
        mTxtMontoIvaPercepcion = findViewById(R.id.txtMontoIvaPercepcion);
        mTxtMontoRetencionIbb = findViewById(R.id.txtMontoRetencionIbb);
        mTxtMontoTotal = findViewById(R.id.txtMontoTotal);

        mBtnUploadPDF = findViewById(R.id.btnUploadPDF);
        mBtnTakePhotoPDF = findViewById(R.id.btnTakePhotoPdf);
        mBtnUploadImage = findViewById(R.id.btnUploadImage);
        mBtnUploadFile = findViewById(R.id.btnUploadFile);
        mPdfFileName = findViewById(R.id.pdfFileName);
        mSpnEmpresa = findViewById(R.id.spnEmpresa);
        mSpnTipoGasto = findViewById(R.id.spnTipoGasto);
        mSpnPuntoVenta = findViewById(R.id.spnPuntoVenta);
        mBtnEdit = findViewById(R.id.btnEdit);
        mImgEditPDF = findViewById(R.id.imgEditPDF);
        mSpnDetalleGasto = findViewById(R.id.spnDetalleGasto);
        mLinearUploadFile = findViewById(R.id.linear_upload_file);
        mPdfInternalViewer = findViewById(R.id.pdfInternalViewer);
        mSpnTipoComprobante = findViewById(R.id.spnTipoComprobante);
        mEdtPuntoVentaValue = findViewById(R.id.edtPuntoVentaValue);
        mEdtNroComprobanteValue = findViewById(R.id.edtNroComprobanteValue);

        mDetalleGastoLayout = findViewById(R.id.detalleGastoLayout);
        mCuitLayout = findViewById(R.id.cuitLayout);
        mFechaLayout = findViewById(R.id.fechaLayout);
        mRazonSocialLayout = findViewById(R.id.razonSocialLayout);
        mPuntoVentaLayout = findViewById(R.id.puntoVentaLayout);
        mMontoNetoLayout = findViewById(R.id.montoNetoLayout);
        mMontoNoGravadoLayout = findViewById(R.id.montoNoGravadoLayout);
        mMontoIvaLayout = findViewById(R.id.montoIvaLayout);
        mMontoIvaPercepcionLayout = findViewById(R.id.montoIvaPercepcionLayout);
        mMontoRetencionIbbLayout = findViewById(R.id.montoRetencionIbbLayout);
        mMontoTotalLayout = findViewById(R.id.montoTotalLayout);
        mProgressPdf = findViewById(R.id.progressPdf);

        mFabFullscreen = findViewById(R.id.fabFullscreen);
        mImgEditCs = findViewById(R.id.imgEditCs);
        // Registers this activity as the click handler, so every one of these views goes through
        // onClick, which branches on the view id.
        setListenerIfExists(mBtnUploadFile, this);
        setListenerIfExists(mBtnUploadPDF, this);
        setListenerIfExists(mBtnTakePhotoPDF, this);
        setListenerIfExists(mBtnUploadImage, this);
        setListenerIfExists(mBtnEdit, this);
        setListenerIfExists(mImgEditPDF, this);
        setListenerIfExists(mFabFullscreen, this);
        setListenerIfExists(mImgEditCs, this);

        setupNavigationDrawer();


        // Both extras are optional. Without KEY_INVOICE_DETAIL the form is left unfilled and
        // buildSpinners never runs.
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");
        mCompra = getIntent().getParcelableExtra("KEY_INVOICE_DETAIL");

        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{mTxtRazonSocial, mTxtCuit, mTxtMontoNeto, mTxtMontoNoGravado, mTxtMontoIva, mTxtMontoIvaPercepcion, mTxtMontoRetencionIbb, mTxtMontoTotal, mEdtPuntoVentaValue, mEdtNroComprobanteValue});

        // showDetails and buildSpinners dereference mCompra, so they run only when a purchase was
        // passed in.
        if (mCompra != null) {
            showDetails();
        }

        // The date field opens its picker even when no purchase was loaded; in that case the
        // picker starts from the current date held by mCalendar.
        setDateListener();

    }

    /**
     * Turns an amount field into cents-style entry: every digit typed shifts the value left, and
     * the text is rewritten with dots for thousands and a comma for decimals. It also keeps the
     * total in step with the five component fields.
     */
    private void setAmountListener(final EditText editText) {

        editText.addTextChangedListener(new TextWatcher() {
            // Holds the last text this watcher wrote. onTextChanged compares against it so that it
            // does not reformat its own output again.
            private String current = "";

            // The total field is skipped here because calculateTotalAmount writes into it;
            // recomputing on that change would loop.
            public void afterTextChanged(Editable s) {
                if (editText.getId() != R.id.txtMontoTotal) {
                    calculateTotalAmount();
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // When a field is cleared, "0,00" is written back into it. That setText fires this
            // watcher again, which then reformats the value to 0, so calculateTotalAmount never
            // sees an empty field.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(editText.getText().toString())) {
                    editText.setText("0,00");
                } else if (!s.toString().equals(current)) {
                    // The listener is detached while the text is rewritten, so the nested setText
                    // does not trigger this reformatting again.
                    editText.removeTextChangedListener(this);

                    // Strips $, comma, dot and whitespace, leaving only the digits. For example,
                    // "12,345" becomes "12345".
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                    // The digits are read as cents: "12345" becomes 12345, then 123.45.
                    double parsed = Double.parseDouble(cleanString);
                    // Formats with the Canadian currency pattern and then swaps the separators,
                    // using % as a temporary marker. For example, 12345.67 becomes "$12,345.67",
                    // then "12,345.67", then "12.345,67".
                    String formattedCurrency = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                    formattedCurrency = formattedCurrency.replace("$", "");
                    formattedCurrency = formattedCurrency.replace("€", "");
                    formattedCurrency = formattedCurrency.replace(",", "%");
                    formattedCurrency = formattedCurrency.replace(".", ",");
                    formattedCurrency = formattedCurrency.replace("%", ".");
                    current = formattedCurrency;
                    editText.setText(formattedCurrency);
                    editText.setSelection(formattedCurrency.length());

                    editText.addTextChangedListener(this);
                }
            }
        });

    }

    /**
     * Sums the five component amounts into the total field. Each field must already hold parseable
     * text, because an empty or non-numeric value makes Double.parseDouble throw.
     */
    private void calculateTotalAmount() {
        Double total;
        String neto, noGravado,  iva,  ivaPercepcion, ibb;

        // Converts the display format to a Java decimal by dropping the thousands dots and turning
        // the comma into a point. For example, "1.234,50" becomes "1234.50".
        neto = mTxtMontoNeto.getText().toString().trim().replace(".", "").replace(",", ".");
        noGravado = mTxtMontoNoGravado.getText().toString().trim().replace(".", "").replace(",", ".");
        iva = mTxtMontoIva.getText().toString().trim().replace(".", "").replace(",", ".");
        ivaPercepcion = mTxtMontoIvaPercepcion.getText().toString().trim().replace(".", "").replace(",", ".");
        ibb = mTxtMontoRetencionIbb.getText().toString().trim().replace(".", "").replace(",", ".");

        // Example: a net of "1.000,00", an IVA of "210,00" and three fields of "0,00" give 1210.0.
        // That reaches formatAmount as "1210.0".
        total = Double.parseDouble(neto) + Double.parseDouble(noGravado) + Double.parseDouble(iva) +
                Double.parseDouble(ivaPercepcion) + Double.parseDouble(ibb);
        mTxtMontoTotal.setText(StringHelper.formatAmount(String.valueOf(Double.parseDouble(String.valueOf(total)))));
    }

    /**
     * The picker opens on the day held in mCalendar. Calendar and DatePickerDialog both count
     * months from 0, so monthOfYear is stored unchanged.
     */
    private void setDateListener() {
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePurchaseDate();
        };

        mTxtFecha.setOnClickListener(v -> new DatePickerDialog(ADInvoiceEditActivity.this, date, mCalendar
                .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    /**
     * Writes the picked date as yyyy-MM-dd, the same form showDetails reads back into the field
     * from the purchase.
     */
    private void updatePurchaseDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);
        mTxtFecha.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Builds every spinner from the configuration JSON stored under KEY_CONFIG_PARAMETERS. When
     * that preference is empty, no spinner gets an adapter. Each section runs only when its
     * configuration list is present and non-empty, and the selections read mCompra, so it must be
     * non-null.
     */
    private void buildSpinners() {
        // Inyectar parámetros
        String parameters = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
        ConfigResponse config;
        if (!StringHelper.isEmpty(parameters)) {
            Gson gson = new Gson();
            config = gson.fromJson(parameters, ConfigResponse.class);

            //Tipo comprobante
            if (config.getTipo_comprobantes() != null && config.getTipo_comprobantes().size() > 0) {
                // Only the codes go into the spinner, so the selected item text is the code sent
                // as tipo_comprobante.
                mTipoComprobanteLst = new ArrayList<>();
                for (TipoComprobante tipoComprobante : config.getTipo_comprobantes()) {
                    mTipoComprobanteLst.add(tipoComprobante.getCodigo());
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mTipoComprobanteLst);
                dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnTipoComprobante.setAdapter(dataAdapter);
            }
            // Tipos de empresas
            if (config.getEmpresas() != null && config.getEmpresas().size() > 0) {
                // First company pass: it fills the company spinner and preselects the purchase's
                // company. The purchase stores a CUIT, and getEmpresaByCuit converts it to a name.
                mEmpresaMap = new HashMap<>();
                List<String> empresaList = new ArrayList<>();
                for (Empresa empresa : config.getEmpresas()) {
                    if (empresa != null && !StringHelper.isEmpty(empresa.getNombre())) {
                        // Entries without a name are skipped. Names are trimmed and upper-cased,
                        // so " norte sa " is shown and keyed as "NORTE SA".
                        mEmpresaMap.put(empresa.getNombre().trim().toUpperCase(), String.valueOf(empresa.getCuit()));
                        empresaList.add(empresa.getNombre().trim().toUpperCase());
                    }
                }
                if (empresaList.size() > 0) {
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, empresaList);
                    dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnEmpresa.setAdapter(dataAdapter);
                    // getEmpresaByCuit returns its input unchanged when no company matches, so the
                    // selection is then attempted with the raw CUIT.
                    if (!StringHelper.isEmpty(mCompra.getEmpresa())) {
                        String empresaByCuit = getEmpresaByCuit(mCompra.getEmpresa());
                        if (!StringHelper.isEmpty(empresaByCuit)) {
                            setSelectionSprinner(mSpnEmpresa, empresaList, getEmpresaByCuit(mCompra.getEmpresa()));
                        }
                    }
                }
            }

            //Punto de venta
            mPuntoVentaMap = new HashMap<>();
            // The point-of-sale list is rebuilt on every call, but its adapter is attached inside
            // the second company block below.
            mPuntoVentaList = new ArrayList<>();
            // An administracion permission of "1" selects the compras_usuarios list. Any other
            // value selects compras_usuarios_deposito.
            if (UserController.getInstance().getUserPermission().getAdministracion().compareTo("1") == 0) {
                for (TipoVenta tipoVenta : config.getCompras_usuarios()) {
                    mPuntoVentaMap.put(tipoVenta.getTitulo(), tipoVenta.getCodigo());
                    mPuntoVentaList.add(tipoVenta.getTitulo());
                }
            } else {
                for (TipoVenta tipoVenta : config.getCompras_usuarios_deposito()) {
                    mPuntoVentaMap.put(tipoVenta.getTitulo(), tipoVenta.getCodigo());
                    mPuntoVentaList.add(tipoVenta.getTitulo());
                }
            }

            // Tipos de empresas
            if (config != null && config.getEmpresas() != null && config.getEmpresas().size() > 0) {
                // Second company pass: it rebuilds mEmpresaMap with the same content and fills
                // mEmpresaList. The point-of-sale spinner is then attached here, so it gets an
                // adapter only when companies are configured.
                mEmpresaMap = new HashMap<>();
                mEmpresaList = new ArrayList<>();
                for (Empresa empresa : config.getEmpresas()) {
                    if (empresa != null && !StringHelper.isEmpty(empresa.getNombre())) {
                        mEmpresaMap.put(empresa.getNombre().trim().toUpperCase(), String.valueOf(empresa.getCuit()));
                        mEmpresaList.add(empresa.getNombre().trim().toUpperCase());
                    }
                }

                // The guard tests gasto_tipo, but the entry preselected is the one matching
                // gasto_usuario.
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mPuntoVentaList);
                dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnPuntoVenta.setAdapter(dataAdapter);

                if (!StringHelper.isEmpty(mCompra.getGasto_tipo())) {
                    setSelectionSprinner(mSpnPuntoVenta, mPuntoVentaList, mCompra.getGasto_usuario());
                }
            }

            //Gasto tipo
            if (config.getGastos_tipos() != null && config.getGastos_tipos().size() > 0) {
                // Expense types are listed by description, and the purchase's gasto_tipo is
                // matched against those descriptions.
                List<String> listTipoGasto = new ArrayList<>();
                for (GenericType genericType : config.getGastos_tipos()) {
                    listTipoGasto.add(genericType.getDescripcion());
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, listTipoGasto);
                dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnTipoGasto.setAdapter(dataAdapter);
                if (!StringHelper.isEmpty(mCompra.getGasto_tipo())) {
                    setSelectionSprinner(mSpnTipoGasto, listTipoGasto, mCompra.getGasto_tipo());
                }
            }

            //Gasto detalle
            if (config.getGastos_codigos() != null && config.getGastos_codigos().size() > 0) {
                // Expense-detail labels combine code and description. For example, code "12" with
                // the description " Fuel " becomes "12 - Fuel".
                mDetalleGastoMap = new HashMap<>();
                List<String> detailList = new ArrayList<>();
                // A "select" placeholder goes first. validate rejects the form while it is still
                // selected, and it has no entry in mDetalleGastoMap.
                detailList.add(getString(R.string.seleccione));
                for (GenericType gastoDetalle : config.getGastos_codigos()) {
                    if (gastoDetalle != null && !StringHelper.isEmpty(gastoDetalle.getDescripcion())) {
                        mDetalleGastoMap.put(gastoDetalle.getCodigo() + " - " + gastoDetalle.getDescripcion().trim(), gastoDetalle.getCodigo());
                        detailList.add(gastoDetalle.getCodigo() + " - " + gastoDetalle.getDescripcion().trim());
                    }
                }

                if (detailList.size() > 0) {
                    ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, detailList);
                    dataAdapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnDetalleGasto.setAdapter(dataAdapter);
                    if (!StringHelper.isEmpty(mCompra.getGasto_codigo())) {
                        // The label is rebuilt from the first configuration entry whose code
                        // equals the purchase's gasto_codigo, so it matches the text put into
                        // detailList.
                        for (GenericType genericType : config.getGastos_codigos()) {
                            if (genericType != null && !StringHelper.isEmpty(genericType.getDescripcion())) {
                                if (genericType.getCodigo().compareTo(mCompra.getGasto_codigo()) == 0) {
                                    String description = genericType.getDescripcion().trim();
                                    setSelectionSprinner(mSpnDetalleGasto, detailList, mCompra.getGasto_codigo() + " - " + description);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }


    }


    /**
     * Copies the validated form into mCompra and sends the full update. It relies on buildSpinners
     * having filled mEmpresaMap and mDetalleGastoMap.
     */
    private void buildAndSendPurchase() {

        // The cash-register id is fixed at "1" for every edit.
        mCompra.setCajaId("1");
        // The company spinner shows names, but the map lookup stores the matching CUIT.
        mCompra.setEmpresa(mEmpresaMap.get(mSpnEmpresa.getSelectedItem().toString()));
        // The purchase's CUIT is sent without dashes, the same form showDetails puts in the field.
        mCompra.setCuit(StringHelper.getValue(mTxtCuit.getText().toString()).replaceAll("-", ""));
        mCompra.setNombre(StringHelper.getValue(mTxtRazonSocial.getText().toString()));
        mCompra.setFecha(mTxtFecha.getText().toString());
        // The point of sale and the voucher number are padded by StringHelper.formatWithZeros, to
        // widths 4 and 8.
        mCompra.setPunto_venta(StringHelper.formatWithZeros(mEdtPuntoVentaValue.getText().toString(), 4));
        mCompra.setTipo_comprobante(mSpnTipoComprobante.getSelectedItem().toString());
        mCompra.setNumero_comprobante(StringHelper.formatWithZeros(mEdtNroComprobanteValue.getText().toString(), 8));
        // Net and total are converted here from "1.234,56" to "1234.56". The other four amounts go
        // through StringHelper.getValue instead.
        mCompra.setNeto(mTxtMontoNeto.getText().toString().replace(".", "").replace(",", "."));
        mCompra.setIva(StringHelper.getValue(mTxtMontoIva.getText().toString()));
        mCompra.setIva2(StringHelper.getValue(mTxtMontoIvaPercepcion.getText().toString()));
        mCompra.setIibb(StringHelper.getValue(mTxtMontoRetencionIbb.getText().toString()));
        mCompra.setNo_gravado(StringHelper.getValue(mTxtMontoNoGravado.getText().toString()));
        mCompra.setTotal(mTxtMontoTotal.getText().toString().replace(".", "").replace(",", "."));
        mCompra.setGasto_usuario(mSpnPuntoVenta.getSelectedItem().toString());
        // The "code - description" label maps back to the code. validate has already ruled out the
        // placeholder, which has no mapping.
        mCompra.setGasto_codigo(mDetalleGastoMap.get(mSpnDetalleGasto.getSelectedItem().toString()));
        editPurchase();

    }


    /**
     * Order matters here. buildSpinners runs first so mTipoComprobanteLst exists before the
     * voucher type is selected, and the amount watchers are attached only after all six amount
     * fields are filled, so these setText calls trigger no total recalculation while some fields
     * are still empty.
     */
    private void showDetails() {
        buildSpinners();
        mTxtFecha.setText(mCompra.getFecha());
        // Seeds mCalendar so the date picker opens on the purchase's date.
        setCalendarTime(mCalendar, mCompra.getFecha());
        mTxtRazonSocial.setText(mCompra.getNombre());
        mTxtCuit.setText(mCompra.getCuit().replaceAll("-", ""));
        mTxtMontoNeto.setText(StringHelper.formatAmount(mCompra.getNeto()));
        mTxtMontoIvaPercepcion.setText(StringHelper.formatAmount(mCompra.getIva2()));
        mTxtMontoIva.setText(StringHelper.formatAmount(mCompra.getIva()));
        mTxtMontoNoGravado.setText(StringHelper.formatAmount(mCompra.getNo_gravado()));
        mTxtMontoRetencionIbb.setText(StringHelper.formatAmount(mCompra.getIibb()));
        mTxtMontoTotal.setText(StringHelper.formatAmount(mCompra.getTotal()));
        mEdtPuntoVentaValue.setText(StringHelper.getValue(mCompra.getPunto_venta()));
        mEdtNroComprobanteValue.setText(mCompra.getNumero_comprobante());

        setSelectionSprinner(mSpnTipoComprobante, mTipoComprobanteLst, mCompra.getTipo_comprobante());
        setAmountListener(mTxtMontoTotal);
        setAmountListener(mTxtMontoNeto);
        setAmountListener(mTxtMontoNoGravado);
        setAmountListener(mTxtMontoIva);
        setAmountListener(mTxtMontoIvaPercepcion);
        setAmountListener(mTxtMontoRetencionIbb);

        // This is the same key under which this class stores PDFs in AppController's
        // downloaded-files map, and the key fabFullscreen passes on.
        File file = getPdfFileFromMemory("PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId());

        // The PDF source is chosen in priority order: a freshly picked URI, then a file cached for
        // this purchase id, then a download of the server-side PDF name, and otherwise the
        // no-invoice frame.
        if (mUri != null) {
            loadPdfFromUri();
        } else if (file != null) {
            showPdfFromFile(file);
        } else if (mCompra != null && !StringHelper.isEmpty(mCompra.getPdf())) {
            showPdf(mCompra.getPdf());
        } else {
            mFrameNoInvoices.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used for cached files and completed downloads. It hides the download spinner and enables the
     * fullscreen button.
     */
    private void showPdfFromFile(File file) {
        mPdfInternalViewer.fromFile(file);
        mPdfInternalViewer.show();
        mPdfInternalViewer.setVisibility(View.VISIBLE);
        mProgressPdf.setVisibility(View.GONE);
        mFabFullscreen.setVisibility(View.VISIBLE);
    }

    /**
     * Copies the content behind mUri into a local "factura…pdf" file, because the viewer and the
     * base64 upload both work from a File. It then uploads just that PDF.
     */
    private void loadPdfFromUri() {
        try {
            InputStream iStream = getContentResolver().openInputStream(mUri);
            String prefix = "factura";
            String suffix = ".pdf";
            mFile = ResourcesHelper.copyFile(ADInvoiceEditActivity.this, iStream, prefix, suffix);
            mPdfInternalViewer.fromFile(mFile);
            mPdfInternalViewer.show();
            mPdfInternalViewer.setVisibility(View.VISIBLE);
            mFabFullscreen.setVisibility(View.VISIBLE);
            // Passing true sends the identifying fields plus the PDF. After success the screen
            // stays open instead of finishing.
            editPurchase(true);
        } catch (Exception e) {
            // Any failure, including an unreadable URI, ends in an error toast, and no upload is
            // attempted.
            runOnUiThread(() -> DialogHelper.showTopToast(ADInvoiceEditActivity.this, getString(R.string.no_load_pdf),
                    AlertType.ErrorType.getValue()));
        }
    }

    private void showPdf(String pdfName) {
        // The arguments are the URL, a file base name made unique by the current millisecond
        // count, and an open-after flag. "0" makes DownloadFile show the PDF inline rather than
        // open a separate viewer.
        new DownloadFile().execute(Constantes.PDF_URL + pdfName, "compra_" + (System.currentTimeMillis()), "0");
    }

    /**
     * Checks every field without stopping at the first failure, so each error label is shown or
     * hidden in a single pass. It returns true only when all checks pass.
     */
    private boolean validate() {

        boolean allValid = true;

        // The CUIT must be non-empty and not the all-zero mask "00-00000000-0".
        if (mTxtCuit != null && mTxtCuit.getText() != null && !StringHelper.isEmpty(mTxtCuit.getText().toString())
                && mTxtCuit.getText().toString().compareTo("00-00000000-0") != 0) {
            // Once dashes are removed, at least 11 characters are needed: a value with 11 digits
            // and two dashes passes, and one with 10 digits fails.
            if (!(mTxtCuit.getText().toString().trim().replaceAll("-", "").length() < 11)) {
                hideError(mCuitLayout);
                setVisibilityIfExist(mCuitLayout, View.GONE);
            } else {
                showError(mCuitLayout, getString(R.string.incorrect_cuit_length));
                setVisibilityIfExist(mCuitLayout, View.VISIBLE);
                allValid = false;
            }
        } else {
            showError(mCuitLayout, getString(R.string.empty_cuit));
            setVisibilityIfExist(mCuitLayout, View.VISIBLE);
            allValid = false;
        }

        if (mTxtRazonSocial != null && mTxtRazonSocial.getText() != null && !StringHelper.isEmpty(mTxtRazonSocial.getText().toString())) {
            hideError(mRazonSocialLayout);
            setVisibilityIfExist(mRazonSocialLayout, View.GONE);
        } else {
            showError(mRazonSocialLayout, getString(R.string.invalid_razon_social));
            setVisibilityIfExist(mRazonSocialLayout, View.VISIBLE);
            allValid = false;
        }

        if (mTxtFecha != null && mTxtFecha.getText() != null && !StringHelper.isEmpty(mTxtFecha.getText().toString())) {
            hideError(mFechaLayout);
            setVisibilityIfExist(mFechaLayout, View.GONE);
        } else {
            showError(mFechaLayout, getString(R.string.invalid_fecha_emision));
            setVisibilityIfExist(mFechaLayout, View.VISIBLE);
            allValid = false;
        }

        // Net must parse to a value above zero after the display format is converted. The "0,00"
        // written by the amount watcher fails this check.
        if (mTxtMontoNeto != null && mTxtMontoNeto.getText() != null && !StringHelper.isEmpty(mTxtMontoNeto.getText().toString())
                && !(Double.parseDouble(mTxtMontoNeto.getText().toString().replace(" ", "").replace(".", "").replace(",", ".")) <= 0)) {
            hideError(mMontoNetoLayout);
            setVisibilityIfExist(mMontoNetoLayout, View.GONE);
        } else {
            showError(mMontoNetoLayout, getString(R.string.invalid_amount));
            setVisibilityIfExist(mMontoNetoLayout, View.VISIBLE);
            allValid = false;
        }

        // The placeholder is the first expense-detail entry, so leaving the spinner untouched
        // fails here. This label is only given an error, and its visibility is not changed.
        if (mSpnDetalleGasto.getSelectedItem().toString().compareTo(getString(R.string.seleccione)) == 0) {
            showError(mDetalleGastoLayout, getString(R.string.empty_expense_detail));
            allValid = false;
        } else {
            hideError(mDetalleGastoLayout);
        }

        // The IVA, perception, IIBB and untaxed amounts only need to be non-empty, so zero is
        // accepted for them.
        if (mTxtMontoNoGravado != null && mTxtMontoNoGravado.getText() != null && !StringHelper.isEmpty(mTxtMontoNoGravado.getText().toString())) {
            hideError(mMontoNoGravadoLayout);
            setVisibilityIfExist(mMontoNoGravadoLayout, View.GONE);
        } else {
            showError(mMontoNoGravadoLayout, getString(R.string.invalid_amount));
            setVisibilityIfExist(mMontoNoGravadoLayout, View.VISIBLE);
            allValid = false;
        }

        if (mTxtMontoIva != null && mTxtMontoIva.getText() != null && !StringHelper.isEmpty(mTxtMontoIva.getText().toString())) {
            hideError(mMontoIvaLayout);
            setVisibilityIfExist(mMontoIvaLayout, View.GONE);
        } else {
            showError(mMontoIvaLayout, getString(R.string.invalid_amount));
            setVisibilityIfExist(mMontoIvaLayout, View.VISIBLE);
            allValid = false;
        }

        if (mTxtMontoIvaPercepcion != null && mTxtMontoIvaPercepcion.getText() != null && !StringHelper.isEmpty(mTxtMontoIvaPercepcion.getText().toString())) {
            hideError(mMontoIvaPercepcionLayout);
            setVisibilityIfExist(mMontoIvaPercepcionLayout, View.GONE);
        } else {
            showError(mMontoIvaPercepcionLayout, getString(R.string.invalid_amount));
            setVisibilityIfExist(mMontoIvaPercepcionLayout, View.VISIBLE);
            allValid = false;
        }

        if (mTxtMontoRetencionIbb != null && mTxtMontoRetencionIbb.getText() != null && !StringHelper.isEmpty(mTxtMontoRetencionIbb.getText().toString())) {
            hideError(mMontoRetencionIbbLayout);
            setVisibilityIfExist(mMontoRetencionIbbLayout, View.GONE);
        } else {
            showError(mMontoRetencionIbbLayout, getString(R.string.invalid_amount));
            setVisibilityIfExist(mMontoRetencionIbbLayout, View.VISIBLE);
            allValid = false;
        }

        // The total must be above zero, parsed the same way as net.
        if (mTxtMontoTotal != null && mTxtMontoTotal.getText() != null && !StringHelper.isEmpty(mTxtMontoTotal.getText().toString())
                && !(Double.parseDouble(mTxtMontoTotal.getText().toString().replace(" ", "").replace(".", "").replace(",", ".")) <= 0)) {
            hideError(mMontoTotalLayout);
            setVisibilityIfExist(mMontoTotalLayout, View.GONE);
        } else {
            showError(mMontoTotalLayout, getString(R.string.invalid_amount));
            setVisibilityIfExist(mMontoTotalLayout, View.VISIBLE);
            allValid = false;
        }

        // Point of sale and voucher number share one error label. An empty or default point of
        // sale is reported first, and the voucher number is checked only once the point of sale
        // passes.
        if (mEdtPuntoVentaValue != null && mEdtPuntoVentaValue.getText() != null && !StringHelper.isEmpty(mEdtPuntoVentaValue.getText().toString())
                && mEdtPuntoVentaValue.getText().toString().compareTo(Constantes.DEFAULT_PUNTO_VENTA) != 0) {
            if (mEdtNroComprobanteValue != null && mEdtNroComprobanteValue.getText() != null && !StringHelper.isEmpty(mEdtNroComprobanteValue.getText().toString())
                    && mEdtNroComprobanteValue.getText().toString().compareTo(Constantes.DEFAULT_COMPROBANTE) != 0) {
                hideError(mPuntoVentaLayout);
                setVisibilityIfExist(mPuntoVentaLayout, View.GONE);
            } else {
                showError(mPuntoVentaLayout, getString(R.string.invalid_nro_comprobante));
                setVisibilityIfExist(mPuntoVentaLayout, View.VISIBLE);
                allValid = false;
            }
        } else {
            showError(mPuntoVentaLayout, getString(R.string.invalid_punto_venta));
            setVisibilityIfExist(mPuntoVentaLayout, View.VISIBLE);
            allValid = false;
        }


        // A single summary toast is shown in addition to the individual field errors.
        if (!allValid) {
            DialogHelper.showLongTopToast(ADInvoiceEditActivity.this, getString(R.string.empty_some_field),
                    AlertType.ErrorType.getValue());
        }

        return allValid;

    }


    // Sin argumentos se envían todos los datos de la compra; con argumentos solo el PDF
    public void editPurchase(boolean... onlyPdfChanged) {
        // The form always carries the user, the system name, the stored hash and database
        // preferences, and compra_id. The purchase fields are added only in the no-argument form.
        // The response arrives on an OkHttp background thread, so UI updates go through
        // runOnUiThread.
        try {

            mLoading = ProgressDialog.show(this, getString(R.string.uploading_invoice), getString(R.string.aguarde, ""), true, true);
            // Overrides the cancelable flag passed to show, so the user cannot dismiss the dialog
            // while the upload is running.
            mLoading.setCancelable(false);

            MultipartBody requestBody;

            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "deposito")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("compra_id", mCompra.getId());

            // A call with no arguments yields an empty varargs array, which selects the full
            // update.
            if (onlyPdfChanged == null || onlyPdfChanged.length == 0) {

                // gasto_tipo is always sent as "COMERCIAL", whatever the expense-type spinner
                // shows.
                builder.addFormDataPart("caja_id", mCompra.getCajaId())
                        .addFormDataPart("empresa", mCompra.getEmpresa())
                        .addFormDataPart("cuit", mCompra.getCuit())
                        .addFormDataPart("nombre", mCompra.getNombre())
                        .addFormDataPart("fecha", mCompra.getFecha())
                        .addFormDataPart("punto_venta", mCompra.getPunto_venta())
                        .addFormDataPart("tipo_comprobante", mCompra.getTipo_comprobante())
                        .addFormDataPart("numero_comprobante", mCompra.getNumero_comprobante())
                        .addFormDataPart("neto", mCompra.getNeto())
                        .addFormDataPart("iva", mCompra.getIva())
                        .addFormDataPart("iva2", mCompra.getIva2())
                        .addFormDataPart("iibb", mCompra.getIibb())
                        .addFormDataPart("no_gravado", mCompra.getNo_gravado())
                        .addFormDataPart("total", mCompra.getTotal())
                        .addFormDataPart("gasto_usuario", mCompra.getGasto_usuario())
                        .addFormDataPart("gasto_codigo", mCompra.getGasto_codigo())
                        .addFormDataPart("gasto_tipo", "COMERCIAL");

            }


            // Subir nueva factura
            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                // The PDF travels as a base64 text field flagged by base64=1 rather than as a file
                // part. A full save attaches it too whenever mFile is set, including a file that
                // DownloadFile fetched for display.
                String pdfBase64;
                builder.addFormDataPart("base64", "1");
                pdfBase64 = ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false);
                builder.addFormDataPart("compra_pdf", pdfBase64);

            }

            requestBody = builder.build();

            // The endpoint is Service.getWSApi() plus Service.WS_COMPRA_MODIFICAR, posted through
            // the upload client from SMRestServices.
            final Request request = new Request.Builder().url(Service.getWSApi() + Service.WS_COMPRA_MODIFICAR).post(requestBody).build();


            SMRestServices.getUploadOkHttpClient().newCall(request).enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    // A network failure shows the retry dialog.
                    onSendPurchaseFailed();
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    mLoading.dismiss();
                    // A status other than 200 closes the response and shows the retry dialog
                    // without reading the body.
                    if (response.code() == 200) {
                        String result = Constantes.EMPTY;
                        try {
                            // peekBody reads at most 1,000,000 bytes. If reading fails, the result
                            // stays Constantes.EMPTY and is still handed to Gson.
                            result = response.peekBody(1000000).string();
                        } catch (Exception e) {
                            Log.e("ERROR", "ERROR IDENTIFICADO: " + e.getMessage());
                        }
                        response.close();
                        final CompraModificarResponse purchaseResponse = new Gson().fromJson(result, CompraModificarResponse.class);

                        // Success requires the JSON to parse and its compra_modificada to equal
                        // "1". Anything else shows the retry dialog.
                        if (purchaseResponse != null && !StringHelper.isEmpty(purchaseResponse.getCompra_modificada())
                                && purchaseResponse.getCompra_modificada().compareTo("1") == 0) {

                            runOnUiThread(() -> DialogHelper.showTopToast(ADInvoiceEditActivity.this
                                    , purchaseResponse.getCompra_descripcion(), AlertType.SuccessType.getValue()));
                            mLoading.dismiss();

                            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                                // Caches the uploaded file under the per-purchase key, so
                                // getPdfFileFromMemory in showDetails and the fullscreen view can
                                // reuse it.
                                AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId(), mFile);
                            }
                            // Only an explicit true skips this block. A call like
                            // editPurchase(false) behaves like a full save here.
                            if (onlyPdfChanged == null || onlyPdfChanged.length == 0 || !onlyPdfChanged[0]) {
                                // When the server returns a new PDF name, the screen stays open
                                // and downloads that PDF. Otherwise it returns the server's
                                // purchase as RESULT_OK and closes.
                                if (!StringHelper.isEmpty(purchaseResponse.getPdf_filename())) {
                                    showPdf(purchaseResponse.getPdf_filename());
                                } else {
                                    Intent resultIntent = new Intent();
                                    Bundle bundle = new Bundle();
                                    bundle.putParcelable("KEY_INVOICE_DETAIL", purchaseResponse.getCompra());
                                    resultIntent.putExtras(bundle);
                                    setResult(RESULT_OK, resultIntent);
                                    finish();
                                }
                            }
                        } else {
                            onSendPurchaseFailed();
                        }
                    } else {
                        response.close();
                        onSendPurchaseFailed();
                    }
                }
            });

        } catch (Exception e) {
            onSendPurchaseFailed();
        }
    }


    private void onSendPurchaseFailed() {

        // This can be called from the network thread, so the dialog work is moved onto the UI
        // thread.
        runOnUiThread(() -> {
            if (mLoading != null) {
                mLoading.dismiss();
            }
            // Retry calls editPurchase with no arguments, so it resends the whole purchase from
            // mCompra, even when the failed attempt was PDF-only.
            DialogHelper.reintentar(ADInvoiceEditActivity.this, v -> editPurchase());

        });

    }

    private void fail(String message) {
        runOnUiThread(() -> Toast.makeText(ADInvoiceEditActivity.this, message, Toast.LENGTH_SHORT).show());
    }

    /**
     * Downloads a PDF on a background thread. The parameters are the URL, a base file name and an
     * optional open-after flag.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadFile extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... strings) {
            String fileUrl = strings[0];
            // When the URL contains "=", only the text after the last "=" is used as the download
            // address. For example, "p=q" becomes "q".
            if (fileUrl.contains("=")) {
                String[] splitUrl = fileUrl.split("\\=");
                fileUrl = splitUrl[splitUrl.length - 1];
            }
            String fileName = strings[1] + ".pdf";
            // A missing third argument counts as "0", the inline-display path.
            String openAfter = strings.length > 2 ? strings[2] : "0";
            // The file goes into the app-specific external files directory, named with the base
            // name plus ".pdf".
            File folder = getExternalFilesDir(null);
            File pdfFile = new File(folder, fileName);
            try {
                // If the file cannot be created, the error is only logged and the download is
                // still attempted.
                pdfFile.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }
            FileDownloader.downloadFile(fileUrl, pdfFile, null, null);

            // mFile is set before knowing whether anything was written, so a later editPurchase
            // attaches this file.
            mFile = pdfFile;
            // "SI" returns the file so that onPostExecute opens it in ADFullWebViewActivity. Any
            // other flag returns null and shows the file inline instead.
            if (openAfter.compareTo("SI") == 0) {
                runOnUiThread(() -> {
                    mProgressPdf.setVisibility(View.GONE);
                });
                return pdfFile;
            } else {
                runOnUiThread(() -> {
                    mProgressPdf.setVisibility(View.GONE);
                    // A zero-length file is treated as a failed download: it is neither cached nor
                    // shown.
                    if (mFile.length() > 0) {
                        AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId(), mFile);
                        showPdfFromFile(mFile);
                    } else {
                        mProgressPdf.setVisibility(View.GONE);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(File pdfFile) {
            if (pdfFile != null) {
                Intent intent = new Intent(ADInvoiceEditActivity.this, ADFullWebViewActivity.class);
                intent.putExtra("KEY_FILE_URI", Uri.fromFile(pdfFile));
                startActivity(intent);
            }
        }

    }

    private String getCompleteGasto(String gastoUsuario) {
        // Obtener el nombre del gasto
        List<TipoVenta> purchaseList;
        ConfigResponse config;
        config = UserController.getInstance().getConfig();

        if (config != null && config.getCompras_usuarios() != null && config.getCompras_usuarios().size() > 0) {
            purchaseList = config.getCompras_usuarios();
            for (TipoVenta tipoVenta : purchaseList) {
                if (tipoVenta.getCodigo().toUpperCase().compareTo(gastoUsuario.toUpperCase()) == 0) {
                    return tipoVenta.getTitulo();
                }
            }
        }
        return Constantes.EMPTY;
    }

    private String getCompleteUserName(String gastoUsuario) {


        // Obtener el usuario
        List<User> userList;
        ConfigResponse config;
        config = UserController.getInstance().getConfig();
        if (config != null && config.getUsuarios() != null && config.getUsuarios().size() > 0) {
            userList = config.getUsuarios();
            for (User user : userList) {
                if (user.usuario.toUpperCase().compareTo(gastoUsuario.toUpperCase()) == 0) {
                    return user.nombre;
                }
            }
        }
        return Constantes.EMPTY;
    }

    /**
     * Looks up a company name by CUIT in UserController's configuration. Returns the name of the
     * first company whose positive CUIT, as a string, equals the argument; otherwise returns the
     * argument unchanged, including when it is empty.
     */
    private String getEmpresaByCuit(String cuit) {

        List<Empresa> empresaList = UserController.getInstance().getConfig().getEmpresas();

        if (!StringHelper.isEmpty(cuit) && empresaList != null && empresaList.size() != 0) {

            for (Empresa empresa : empresaList) {
                if (empresa != null && empresa.getCuit() > 0) {
                    if (String.valueOf(empresa.getCuit()).compareTo(cuit) == 0) {
                        cuit = empresa.getNombre();
                        break;
                    }
                }
            }
        }
        return cuit;
    }

    /**
     * The shared click handler for all views registered in onCreate, branching on the view id.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle;
        switch (v.getId()) {
            case R.id.imgEditCs:

                // Saves the purchase as JSON and marks this screen as the scan origin under
                // preference keys before the scanner is launched.
                StorageHelper.getInstance().putPreferences("KEY_PURCHASE", new Gson().toJson(mCompra));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_INVOICE_EDIT");

                launchCamScanner();

                break;
            case R.id.btnEdit:

                // Nothing is sent unless validate passes. buildAndSendPurchase then copies the
                // form into mCompra and posts it.
                if (validate()) {
                    buildAndSendPurchase();
                }

                break;

            case R.id.btnTakePhotoPdf:
                mCloseSuper = false;
                takePhoto();
                break;


            case R.id.btnUploadFile:
                // The previous file label is cleared before the picker opens, and onActivityResult
                // shows it again with the new path.
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadPDF();
                break;

            case R.id.btnUploadImage:
                loadImage();
                break;

            case R.id.btnUploadPDF:
                loadPDF();
                break;

            case R.id.imgEditPDF:
                loadPDF();
                break;

            case R.id.fabFullscreen:
                bundle = new Bundle();
                // Passes the cache key rather than a file, so the fullscreen screen reads the PDF
                // stored for this purchase id.
                bundle.putString("PREFIX_PDF_KEY", "PREFIX_PDF_INVOICEDETAILANDEDIT_" + mCompra.getId());
                IntentHelper.goToFullScreenPDFFromMemory(this, bundle);
                break;
        }
    }


    /**
     * Handles results from the picker, the PDF-open action and the scanner. For each successful
     * result it turns what was returned into the local PDF mFile, shows it, and uploads the PDF on
     * its own.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == Constantes.REQUEST_CODE || requestCode == Constantes.ACTION_OPEN_PDF || requestCode == Constantes.REQUEST_SCAN_IMAGE)
                && resultCode == RESULT_OK) {

            Uri uri;

            try {
                // Buscar el PDF recibido desde CamScanner
                uri = data.getParcelableExtra("IMAGE");
                if (uri == null) {
                    uri = data.getData();
                }
            } catch (Exception e) {
                // Sino, el actual
                uri = data.getData();
            }

            try {
                // Manage Uri to file as PDF

                if (mCurrentBitmap != null) {
                    // When the base class holds a captured bitmap, it is scaled with a 512 bound
                    // and converted to a PDF, and the URI is ignored. Otherwise the URI's content
                    // is copied to a "factura…pdf" file.
                    mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(), ResourcesHelper.scaleDown(mCurrentBitmap, 512, false));
                } else {
                    InputStream iStream = getContentResolver().openInputStream(uri);
                    String prefix = "factura";
                    String suffix = ".pdf";
                    mFile = ResourcesHelper.copyFile(this, iStream, prefix, suffix);
                }


                // The PDF-only upload runs only when the internal viewer exists, right after the
                // new file is shown in it.
                if (mPdfInternalViewer != null) {

                    if (mPdfViewer != null) {
                        mPdfViewer.setVisibility(View.GONE);
                    }

                    mPdfInternalViewer.setVisibility(View.VISIBLE);
                    mPdfInternalViewer.fromFile(mFile);
                    mPdfInternalViewer.show();
                    editPurchase(true);
                }
                if (mPdfFileName != null) {
                    mPdfFileName.setVisibility(View.VISIBLE);
                    // Shows the absolute path of the local copy, not the picked URI.
                    mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                }

            } catch (Exception e) {
                runOnUiThread(() -> DialogHelper.showTopToast(ADInvoiceEditActivity.this, getString(R.string.no_load_pdf),
                        AlertType.ErrorType.getValue()));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Back returns the current purchase as RESULT_OK, including any fields buildAndSendPurchase
     * already copied from the form. Without a purchase, the press does nothing, because
     * super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        if (mCompra != null) {
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_INVOICE_DETAIL", mCompra);
            resultIntent.putExtras(bundle);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }


}
