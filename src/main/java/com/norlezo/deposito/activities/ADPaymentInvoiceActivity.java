/*
 * Runs the screen for entering a purchase invoice. The user attaches a PDF or an image from the
 * file picker, camera, gallery or a scanner app, fills in the supplier, date, voucher and amount
 * fields, and confirms. The spinners are filled from the JSON configuration kept in preferences
 * and from the user's caja permissions. On confirm, validate() checks the form and buildPayment()
 * copies it into mCompra. Next, checkExist() asks the server whether the voucher is already
 * registered, and only when it answers 0 does sendPurchase() post a multipart form with the
 * attachment in base64. mFile and mCurrentBitmap carry the current attachment from the result
 * handlers to the upload.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pdfview.PDFView;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.CajasPermisosResponse;
import com.norlezo.deposito.api.response.CompraNuevaResponse;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.ExisteCompraResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.CajaPermiso;
import com.norlezo.deposito.model.entity.Compra;
import com.norlezo.deposito.model.entity.Empresa;
import com.norlezo.deposito.model.entity.GenericType;
import com.norlezo.deposito.model.entity.TipoComprobante;
import com.norlezo.deposito.model.entity.TipoVenta;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.model.rest.core.SMResponse;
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
 * Screen for creating a purchase. It uses the photo, gallery and scanner helpers of its camera
 * base class and handles every click itself through onClick.
 */
public class ADPaymentInvoiceActivity extends ADBaseCameraActivity implements View.OnClickListener {

    private ImageView mBtnUploadImage, mBtnTakePhotoPDF, mBtnUploadPDF;
    private EditText mEdtCuit, mEdtRazonSocial, mEdtFechaEmision, mEdtPuntoVenta, mEdtComprobante, mEdtMonto, mEdtMontoNoGravado, mEdtMontoIVA, mEdtIvaPercepcion, mEdtRetencionIIBB, mEdtMontoTotal;
    private WebView mPdfViewer;
    private ImageView mBtnUploadSc, mImgEditPDF;
    private Spinner mSpnEmpresa;
    private Spinner mSpnCaja;
    private Spinner mSpnPuntoVenta;
    private Spinner mSpnDetalleGasto;
    private Spinner mSpnTipoComprobante;
    private TextView mCuitLayout;
    private TextView mRazonSocialLayout;
    private TextView mFechaEmisionLayout;
    private TextView mPuntoVentaLayout;
    private TextView mDetalleGastoLayout;
    private TextView mMontoLayout;
    private TextView mMontoNoGravadoLayout;
    private TextView mMontoIvaLayout;
    private TextView mIvaPercepcionLayout;
    private TextView mRetencionIIBBLayout;
    private TextView mMontoTotalLayout;
    private TextView mBtnUploadPDFLayout;
    private TextView mPdfFileName;
    /**
     * Attachment as a local PDF file. It is set when a PDF is copied from a content URI or when a
     * bitmap is turned into a PDF. sendPurchase sends it as base64 only when it is non-null and
     * has a name.
     */
    private File mFile;
    private List<String> mEmpresaList;
    /**
     * Maps the trimmed, upper-cased company name shown in the spinner to that company's CUIT as a
     * string. buildPayment turns the selected text into the empresa value through this map, and
     * showDetails does the reverse lookup.
     */
    private HashMap<String, String> mEmpresaMap;
    private List<String> mCajasList;
    /**
     * Maps each caja name shown in mSpnCaja to its caja id. The "No Registrar en Caja" entry maps
     * to -1.
     */
    private HashMap<String, Integer> mCajasMap;
    /**
     * Which attachment loader to re-run after a permission grant: "PDF_FROM_SYSTEM" for the PDF
     * picker or "PDF_FROM_PHOTO" for an image. It starts from the intent extra and is overwritten
     * by each attachment button.
     */
    private String mPDFMode;
    /**
     * Holds the date chosen in the picker. The picker opens on this value, so reopening it shows
     * the last choice, or today before any choice.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * PDF content URI passed in by the caller. When present, initialize loads it right away.
     */
    private Uri mUri;


    private FrameLayout mFrameNoInvoices;
    private List<String> mPuntoVentaList;
    /**
     * Maps each punto de venta title shown in mSpnPuntoVenta to its code.
     */
    private HashMap<String, String> mPuntoVentaMap;
    private List<String> mDetalleGastoList;
    /**
     * Maps each "CODE - DESCRIPTION" entry shown in mSpnDetalleGasto to the bare expense code. The
     * key is exactly the displayed text so the selected item can be looked up directly.
     */
    private HashMap<String, String> mDetalleGastoMap;
    private Button mBtnConfirm;

    /**
     * Purchase being edited. It first holds the purchase passed in the intent, used to prefill the
     * form. buildPayment then replaces it with a fresh object built from the form, and
     * sendPurchase reads every upload field from it.
     */
    private Compra mCompra;
    private PDFView mPdfInternalViewer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_payment_invoice);
        setupNavigationDrawer();

        mImgPhoto = findViewById(R.id.imgPhoto);

        mEdtCuit = findViewById(R.id.cuitValue);
        mCuitLayout = findViewById(R.id.cuitLayout);
        mEdtRazonSocial = findViewById(R.id.razonSocialValue);
        mRazonSocialLayout = findViewById(R.id.razonSocialLayout);
        mEdtFechaEmision = findViewById(R.id.edtFecha);
        mFechaEmisionLayout = findViewById(R.id.fechaEmisionLayout);
        mEdtPuntoVenta = findViewById(R.id.puntoVentaValue);
        mPuntoVentaLayout = findViewById(R.id.puntoVentaLayout);
        mEdtComprobante = findViewById(R.id.nroComprobanteValue);
        mEdtMonto = findViewById(R.id.edtMonto);
        mDetalleGastoLayout = findViewById(R.id.detalleGastoLayout);
        mMontoLayout = findViewById(R.id.montoLayout);
        mPdfFileName = findViewById(R.id.pdfFileName);

        mEdtMontoNoGravado = findViewById(R.id.edtMontoNoGravado);
        mMontoNoGravadoLayout = findViewById(R.id.montoNoGravadoLayout);
        mEdtMontoIVA = findViewById(R.id.edtMontoIva);
        mMontoIvaLayout = findViewById(R.id.montoIvaLayout);
        mEdtIvaPercepcion = findViewById(R.id.edtIvaPercepcion);
        mIvaPercepcionLayout = findViewById(R.id.ivaPercepcionLayout);
        mEdtRetencionIIBB = findViewById(R.id.edtRetencionIIBB);
        mRetencionIIBBLayout = findViewById(R.id.retencionIIBBLayout);
        mEdtMontoTotal = findViewById(R.id.edtMontoTotal);
        mMontoTotalLayout = findViewById(R.id.montoTotalLayout);

        mSpnEmpresa = findViewById(R.id.spnEmpresa);
        mSpnPuntoVenta = findViewById(R.id.spnPuntoVenta);
        mSpnDetalleGasto = findViewById(R.id.spnDetalleGasto);
        mSpnTipoComprobante = findViewById(R.id.spnTipoComprobante);

        mBtnUploadPDF = findViewById(R.id.btnUploadPDF);
        mBtnTakePhotoPDF = findViewById(R.id.btnTakePhotoPdf);
        mBtnUploadImage = findViewById(R.id.btnUploadImage);
        mBtnUploadPDFLayout = findViewById(R.id.btnUploadPDFLayout);
        mBtnUploadImage.setOnClickListener(this);
        mBtnTakePhotoPDF.setOnClickListener(this);
        mBtnUploadPDF.setOnClickListener(this);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);

        mEdtMonto = findViewById(R.id.edtMonto);


        mSpnCaja = findViewById(R.id.spnCaja);


        mPdfInternalViewer = findViewById(R.id.pdfInternalViewer);
        mPdfViewer = findViewById(R.id.pdfViewer);
        mImgEditPDF = findViewById(R.id.imgEditPDF);
        mBtnUploadSc = findViewById(R.id.btnUploadCs);
        setListenerIfExists(mImgEditPDF, this);
        setListenerIfExists(mBtnUploadSc, this);
        mFrameNoInvoices = findViewById(R.id.frame_no_pdf);

        // Optional caller inputs: a PDF URI to show at once, the initial attachment mode, and a
        // purchase to prefill the form.
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");
        mPDFMode = getIntent().getStringExtra("KEY_PDF_MODE");
        mCompra = getIntent().getParcelableExtra("KEY_PURCHASE");
        Log.e("ERROR", "Selected Mode " + mPDFMode);

        // May open the camera, gallery or PDF picker straight away, depending on how the caller
        // asked for the attachment.
        checkMethodIfNeeded();
        initialize();
        buildSpinners();

        // Prefill happens only when a purchase was passed in. Otherwise the form starts empty,
        // with the watchers supplying "0,00" once a field is cleared.
        if (mCompra != null)
            showDetails();

    }

    /**
     * Disables the full-screen keyboard for every input and wires the date picker. It gives each
     * amount field the same cents-style formatter, and each field's keyboard "done" action submits
     * the form. Finally it loads an incoming PDF URI if one was given.
     */
    private void initialize() {
        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{mEdtCuit, mEdtRazonSocial, mEdtFechaEmision,
                mEdtPuntoVenta, mEdtComprobante, mEdtMonto, mEdtMontoNoGravado, mEdtMontoIVA, mEdtIvaPercepcion, mEdtRetencionIIBB, mEdtMontoTotal});

        // Copies the picked year, month and day into mCalendar and then rewrites the date field.
        // Both DatePickerDialog and Calendar use zero-based months, so the month passes through
        // unchanged.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate();
        };

        // Tapping the date field opens a picker seeded from mCalendar rather than from the field's
        // text.
        mEdtFechaEmision.setOnClickListener(view -> new DatePickerDialog(ADPaymentInvoiceActivity.this, date, mCalendar
                .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show());


        // Pressing "done" on the keyboard acts like the confirm button, so the full validation and
        // submit run from here.
        mEdtMonto.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });
        // Treats everything typed as a count of cents and redisplays it as "1.234,56", then
        // recomputes the total. For example, typing 5 into "0,00" gives "0,005", which strips to
        // "0005", i.e. 5 cents, and shows as "0,05". Typing 0 then gives "0,050", i.e. 50 cents,
        // shown as "0,50".
        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote. When the field already shows exactly that text, it is
            // left as is instead of being reformatted.
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is reset to "0,00". That setText re-enters this watcher with
                // "0,00", which formats to itself, so by the time afterTextChanged runs the field
                // is never empty for calculateTotalAmount.
                if (StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    mEdtMonto.setText("0,00");
                } else {
                    if (!s.toString().equals(current)) {
                        // The watcher detaches itself while it rewrites the field so that its own
                        // setText does not trigger another round of formatting. It is reattached
                        // right after.
                        mEdtMonto.removeTextChangedListener(this);
                        // Dropping "$", commas, dots and whitespace leaves only the digits the
                        // user typed, whatever separators the previous display had.
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                        double parsed = Double.parseDouble(cleanString);
                        // Divides by 100 to get the amount, formats it with the Canadian currency
                        // pattern (e.g. 123456 becomes "$1,234.56"), and removes the symbol. It
                        // then swaps the separators through a temporary "%" so the comma becomes
                        // the thousands mark and the dot the decimal mark: "1.234,56".
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).replace("$", "").replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");
                        current = formatted;
                        mEdtMonto.setText(formatted);
                        // Keeps the cursor at the end so further typing keeps appending digits on
                        // the right.
                        mEdtMonto.setSelection(formatted.length());
                        mEdtMonto.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit of a component amount recomputes the total field.
                calculateTotalAmount();
            }
        });

        mEdtMontoNoGravado.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });
        // Same cents formatting as the net amount field, and it also feeds the total.
        mEdtMontoNoGravado.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(mEdtMontoNoGravado.getText().toString())) {
                    mEdtMontoNoGravado.setText("0,00");
                } else {
                    if (!s.toString().equals(current)) {
                        mEdtMontoNoGravado.removeTextChangedListener(this);
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                        double parsed = Double.parseDouble(cleanString);
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).replace("$", "").replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");
                        current = formatted;
                        mEdtMontoNoGravado.setText(formatted);
                        mEdtMontoNoGravado.setSelection(formatted.length());
                        mEdtMontoNoGravado.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateTotalAmount();
            }
        });

        mEdtMontoIVA.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });
        // Same cents formatting as the net amount field, and it also feeds the total.
        mEdtMontoIVA.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(mEdtMontoIVA.getText().toString())) {
                    mEdtMontoIVA.setText("0,00");
                } else {
                    if (!s.toString().equals(current)) {
                        mEdtMontoIVA.removeTextChangedListener(this);
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                        double parsed = Double.parseDouble(cleanString);
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).replace("$", "").replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");
                        current = formatted;
                        mEdtMontoIVA.setText(formatted);
                        mEdtMontoIVA.setSelection(formatted.length());
                        mEdtMontoIVA.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateTotalAmount();
            }
        });

        mEdtIvaPercepcion.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });
        // Same cents formatting as the net amount field, and it also feeds the total.
        mEdtIvaPercepcion.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(mEdtIvaPercepcion.getText().toString())) {
                    mEdtIvaPercepcion.setText("0,00");
                } else {
                    if (!s.toString().equals(current)) {
                        mEdtIvaPercepcion.removeTextChangedListener(this);
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                        double parsed = Double.parseDouble(cleanString);
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).replace("$", "").replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");
                        current = formatted;
                        mEdtIvaPercepcion.setText(formatted);
                        mEdtIvaPercepcion.setSelection(formatted.length());
                        mEdtIvaPercepcion.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateTotalAmount();
            }
        });

        mEdtRetencionIIBB.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });
        // Same cents formatting as the net amount field, and it also feeds the total.
        mEdtRetencionIIBB.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(mEdtRetencionIIBB.getText().toString())) {
                    mEdtRetencionIIBB.setText("0,00");
                } else {
                    if (!s.toString().equals(current)) {
                        mEdtRetencionIIBB.removeTextChangedListener(this);
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                        double parsed = Double.parseDouble(cleanString);
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).replace("$", "").replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");
                        current = formatted;
                        mEdtRetencionIIBB.setText(formatted);
                        mEdtRetencionIIBB.setSelection(formatted.length());
                        mEdtRetencionIIBB.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateTotalAmount();
            }
        });

        mEdtMontoTotal.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });
        // Formats the total like the other amounts, but its afterTextChanged does not recompute
        // anything. calculateTotalAmount writes to this field, so recomputing here would feed back
        // into itself.
        mEdtMontoTotal.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringHelper.isEmpty(mEdtMontoTotal.getText().toString())) {
                    mEdtMontoTotal.setText("0,00");
                } else {
                    if (!s.toString().equals(current)) {
                        mEdtMontoTotal.removeTextChangedListener(this);
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                        double parsed = Double.parseDouble(cleanString);
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).replace("$", "").replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");
                        current = formatted;
                        mEdtMontoTotal.setText(formatted);
                        mEdtMontoTotal.setSelection(formatted.length());
                        mEdtMontoTotal.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A PDF passed in by URI is shown as soon as the listeners exist.
        if (mUri != null)
            loadPdfFromUri();
    }

    /**
     * Starts attachment capture right away when the caller named a method: camera, gallery, or the
     * PDF picker. An empty or unrecognised value leaves the form waiting for the user.
     */
    private void checkMethodIfNeeded() {
        String photoMethod = getIntent().getStringExtra("KEY_PHOTO_METHOD");
        if (!StringHelper.isEmpty(photoMethod)) {
            if (photoMethod.compareTo("KEY_PAYMENT_CHECK_CAMERA") == 0)
                takePhoto();
            if (photoMethod.compareTo("KEY_PAYMENT_CHECK_GALERY") == 0)
                chooseImageFromGallery();
            // Goes through onClick so the mode is set to "PDF_FROM_SYSTEM" before loadPDF runs,
            // which the permission callback relies on.
            if (photoMethod.compareTo("KEY_PAYMENT_CHECK_PDF") == 0)
                mBtnUploadPDF.callOnClick();
        }
    }

    /**
     * Parses each "1.234,56" field by dropping the thousands dots and turning the comma into a
     * dot, then sums net, non-taxed, IVA, IVA perception and IIBB retention. For example, 100,00 +
     * 0,00 + 21,00 + 0,00 + 3,00 gives 124.0. It relies on the watchers keeping every field
     * non-empty.
     */
    private void calculateTotalAmount() {
        double total = Double.parseDouble(mEdtMonto.getText().toString().trim().replace(".", "").replace(",", "."))
                + Double.parseDouble(mEdtMontoNoGravado.getText().toString().trim().replace(".", "").replace(",", "."))
                + Double.parseDouble(mEdtMontoIVA.getText().toString().trim().replace(".", "").replace(",", "."))
                + Double.parseDouble(mEdtIvaPercepcion.getText().toString().trim().replace(".", "").replace(",", "."))
                + Double.parseDouble(mEdtRetencionIIBB.getText().toString().trim().replace(".", "").replace(",", "."));

        // String.valueOf gives text such as "124.0", which StringHelper.formatAmount turns into
        // the shown total before the total field's own watcher formats it.
        mEdtMontoTotal.setText(StringHelper.formatAmount(String.valueOf(total)));
    }

    /**
     * Fills the form from the purchase received in the intent. Spinner values stored as codes (the
     * company CUIT, the expense code) are mapped back to their displayed text through
     * getKeyByValue, and a spinner is only moved when that lookup finds a match.
     */
    private void showDetails() {
        if (!StringHelper.isEmpty(mCompra.getEmpresa())) {
            String sEmpresa = getKeyByValue(mEmpresaMap, mCompra.getEmpresa());
            if (sEmpresa != null) {
                setSelectionSprinner(mSpnEmpresa, mEmpresaList, sEmpresa, android.R.layout.simple_spinner_dropdown_item,
                        R.layout.simple_spinner_item);
            }
        }
        // The punto de venta spinner is positioned using the entries of the caja_type_array
        // resource.
        if (!StringHelper.isEmpty(mCompra.getPunto_venta())) {
            setSelectionSprinner(mSpnPuntoVenta, R.array.caja_type_array, mCompra.getPunto_venta(), android.R.layout.simple_spinner_dropdown_item,
                    R.layout.simple_spinner_item);
        }
        if (!StringHelper.isEmpty(mCompra.getGasto_codigo())) {
            String value = getKeyByValue(mDetalleGastoMap, mCompra.getGasto_codigo());
            if (value != null) {

                setSelectionSprinner(mSpnDetalleGasto, mDetalleGastoList, value, android.R.layout.simple_spinner_dropdown_item,
                        R.layout.simple_spinner_item);
            }
        }

        // The caja selection always returns to the first entry, "No Registrar en Caja", whatever
        // the purchase held.
        mSpnCaja.setSelection(0);

        mEdtFechaEmision.setText(mCompra.getFecha());
        mEdtRazonSocial.setText(mCompra.getNombre());
        mEdtCuit.setText(mCompra.getCuit());
        mEdtPuntoVenta.setText(mCompra.getPunto_venta());
        mEdtComprobante.setText(mCompra.getNumero_comprobante());
        // Amounts pass through the cents watchers: a stored "1234.50" strips to 123450 cents and
        // shows as "1.234,50". Each write also recomputes the total, which is why the stored total
        // is written last and overrides those intermediate sums.
        mEdtMonto.setText(mCompra.getNeto());
        mEdtMontoNoGravado.setText(mCompra.getNo_gravado());
        mEdtMontoIVA.setText(mCompra.getIva());
        mEdtIvaPercepcion.setText(mCompra.getIva2());
        mEdtRetencionIIBB.setText(mCompra.getIibb());
        mEdtMontoTotal.setText(mCompra.getTotal());

    }

    /**
     * Copies the PDF behind mUri into a local "factura" .pdf file so it can be shown and later
     * encoded for upload. It then hides the photo and the empty placeholder, and shows the file
     * path and the embedded viewer. Any failure to open or copy the stream ends in an error toast.
     */
    private void loadPdfFromUri() {
        try {
            if (mUri != null) {
                mFile = ResourcesHelper.copyFile(this, getContentResolver().openInputStream(mUri), "factura", ".pdf");
                mImgPhoto.setVisibility(View.GONE);
                mPdfFileName.setVisibility(View.VISIBLE);
                mFrameNoInvoices.setVisibility(View.GONE);
                mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                mPdfInternalViewer.fromFile(mFile);
                mPdfInternalViewer.show();
                mPdfInternalViewer.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            runOnUiThread(() -> DialogHelper.showTopToast(ADPaymentInvoiceActivity.this
                    , getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
        }
    }


    /**
     * Builds every spinner from the configuration JSON stored under "KEY_CONFIG_PARAMETERS". This
     * covers companies, voucher types, expense details with a "select" placeholder, cajas the user
     * may register in, and puntos de venta chosen by the user's administration permission. With no
     * stored configuration, no adapters are set and the maps stay null.
     */
    private void buildSpinners() {
        Gson mGson = new Gson();
        String sPreferences = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");

        if (!StringHelper.isEmpty(sPreferences)) {
            ConfigResponse configResponse = mGson.fromJson(sPreferences, ConfigResponse.class);

            if (configResponse != null) {
                if (configResponse.getEmpresas() != null && configResponse.getEmpresas().size() > 0) {
                    mEmpresaMap = new HashMap<>();
                    List<String> list = new ArrayList<>();
                    for (Empresa empresa : configResponse.getEmpresas()) {
                        if (empresa != null && !StringHelper.isEmpty(empresa.getNombre())) {
                            // Names are trimmed and upper-cased before use as keys. Two companies
                            // whose names differ only in case or spacing share one map entry,
                            // holding the later CUIT, while both still appear in the list.
                            mEmpresaMap.put(empresa.getNombre().trim().toUpperCase(), String.valueOf(empresa.getCuit()));
                            list.add(empresa.getNombre().trim().toUpperCase());
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, list);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnEmpresa.setAdapter(adapter);
                }

                if (configResponse.getTipo_comprobantes() != null && configResponse.getTipo_comprobantes().size() > 0) {
                    List<String> list = new ArrayList<>();
                    for (TipoComprobante tipoComprobante : configResponse.getTipo_comprobantes()) {
                        list.add(tipoComprobante.getCodigo());
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, list);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnTipoComprobante.setAdapter(adapter);
                }

                if (configResponse.getGastos_codigos() != null && configResponse.getGastos_codigos().size() > 0) {
                    mDetalleGastoMap = new HashMap<>();
                    mDetalleGastoList = new ArrayList<>();
                    // The placeholder sits at position 0 so the spinner starts on it. validate
                    // treats it as no selection.
                    mDetalleGastoList.add(getString(R.string.seleccione));

                    for (GenericType genericType : configResponse.getGastos_codigos()) {
                        if (genericType != null && !StringHelper.isEmpty(genericType.getDescripcion())) {
                            // The "CODE - DESCRIPTION" key is exactly the string added to the
                            // list, so buildPayment can map the selected item back to the bare
                            // code.
                            mDetalleGastoMap.put(genericType.getCodigo() + " - " + genericType.getDescripcion().trim().toUpperCase(),
                                    genericType.getCodigo());
                            mDetalleGastoList.add(genericType.getCodigo() + " - " + genericType.getDescripcion().trim().toUpperCase());
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                            android.R.layout.simple_spinner_dropdown_item,
                            mDetalleGastoList);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnDetalleGasto.setAdapter(adapter);
                }

                //#CAJAS
                sPreferences = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
                configResponse = new Gson().fromJson(sPreferences, ConfigResponse.class);

                CajasPermisosResponse cajaPermisos = UserController.getInstance().getCajaPermisos();
                if (!StringHelper.isEmpty(sPreferences)) {
                    mCajasList = new ArrayList<>();
                    // The first entry lets the purchase be saved without registering it in any
                    // caja, and -1 marks that choice in mCajasMap.
                    mCajasList.add("No Registrar en Caja");
                    mCajasMap = new HashMap<>();
                    mCajasMap.put("No Registrar en Caja", -1);

                    if (cajaPermisos != null && cajaPermisos.getCajas_permisos() != null && cajaPermisos.getCajas_permisos().size() > 0) {
                        for (CajaPermiso cajaPermiso : cajaPermisos.getCajas_permisos()) {
                            // Only cajas whose permission has alta equal to 1 are offered.
                            if (cajaPermiso.getAlta() == 1) {
                                mCajasList.add(cajaPermiso.getNombre());
                                mCajasMap.put(cajaPermiso.getNombre(), cajaPermiso.getCaja());
                            }
                        }
                    }
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mCajasList);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnCaja.setAdapter(adapter);

                }

                mPuntoVentaMap = new HashMap<>();
                mPuntoVentaList = new ArrayList<>();

                // Users whose administration permission is "1" get the compras_usuarios entries,
                // and all others get compras_usuarios_deposito. Each title is mapped to its code.
                if (UserController.getInstance().getUserPermission().getAdministracion().compareTo("1") == 0) {
                    for (TipoVenta tipoVenta : configResponse.getCompras_usuarios()) {
                        mPuntoVentaMap.put(tipoVenta.getTitulo(),
                                tipoVenta.getCodigo());
                        mPuntoVentaList.add(tipoVenta.getTitulo());

                    }
                } else {
                    for (TipoVenta tipoVenta : configResponse.getCompras_usuarios_deposito()) {

                        mPuntoVentaMap.put(tipoVenta.getTitulo(),
                                tipoVenta.getCodigo());
                        mPuntoVentaList.add(tipoVenta.getTitulo());

                    }
                }

                // Rebuilds the company map together with mEmpresaList, which showDetails needs to
                // position the company spinner. The punto de venta adapter is attached inside this
                // block.
                if (configResponse != null && configResponse.getEmpresas() != null && configResponse.getEmpresas().size() > 0) {
                    mEmpresaMap = new HashMap<>();
                    mEmpresaList = new ArrayList<>();
                    for (Empresa empresa : configResponse.getEmpresas()) {
                        if (empresa != null && !StringHelper.isEmpty(empresa.getNombre())) {
                            mEmpresaMap.put(empresa.getNombre().trim().toUpperCase(), String.valueOf(empresa.getCuit()));
                            mEmpresaList.add(empresa.getNombre().trim().toUpperCase());
                        }
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item,
                            mPuntoVentaList);
                    adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                    mSpnPuntoVenta.setAdapter(adapter);
                }

            }
        }
    }

    /**
     * Asks the server whether a voucher with this CUIT (dashes removed), punto de venta, voucher
     * type and number already exists. The values are read directly from the form fields. A
     * progress indicator stays up until the answer arrives.
     */
    private void checkExist() {
        showProgress();
        PaymentController.getInstance().onPurchaseExist(UserController.getInstance().getUser(),
                mEdtCuit.getText().toString().replaceAll("-", "").trim(),
                mEdtPuntoVenta.getText().toString().trim(),
                mSpnTipoComprobante.getSelectedItem().toString().trim(),
                mEdtComprobante.getText().toString().trim(), new SMResponse<ExisteCompraResponse>() {
                    @Override
                    public void onSuccess(ExisteCompraResponse response, int iCode) {
                        // The callback may arrive off the main thread, so all dialog and toast
                        // work is posted to the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();

                                if (response != null) {
                                    // 0 means the voucher is new, so the upload starts. 1 means it
                                    // already exists, so only a warning is shown and nothing is
                                    // sent. Any other code shows an error, and a null body offers
                                    // a retry of the check.
                                    switch (response.getCompra_existe()) {
                                        case 0:

                                            sendPurchase();

                                            break;
                                        case 1:
                                            DialogHelper.showTopToast(ADPaymentInvoiceActivity.this, getString(R.string.check_purchase_exist), AlertType.WarningType.getValue());
                                            break;
                                        default:
                                            DialogHelper.showTopToast(ADPaymentInvoiceActivity.this, getString(R.string.unexpected_response), AlertType.ErrorType.getValue());
                                            break;
                                    }
                                } else retry();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException ex, int iCode) {
                        // A network failure offers a retry that repeats the existence check rather
                        // than the upload.
                        retry();

                    }
                });

    }

    /**
     * Hides the progress indicator and shows a retry dialog whose action runs checkExist again. It
     * posts to the UI thread because network callbacks call it.
     */
    private void retry() {
        runOnUiThread(() -> {
            hideProgress();
            DialogHelper.reintentar(ADPaymentInvoiceActivity.this, view -> {
                checkExist();
            });
        });
    }

    /**
     * Uploads mCompra as a multipart form, so buildPayment must have filled mCompra first. The
     * form also carries the user name, the stored hash and database preferences, and the fixed
     * sistema and gasto_tipo values. The request is queued on the upload client and answered on an
     * OkHttp thread. Success returns the server's purchase to the caller, and failures offer a
     * retry of this upload.
     */
    public void sendPurchase() {

        final ProgressDialog loading = ProgressDialog.show(this, getString(R.string.uploading_invoice), getString(R.string.aguarde, ""), true, true);
        try {
            // The dialog is made non-cancellable so the user cannot leave it while the upload is
            // in flight. Every exit path dismisses it.
            loading.setCancelable(false);
            MultipartBody.Builder bodyBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "deposito")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("caja_id", mCompra.getCajaId())
                    .addFormDataPart("empresa", mCompra.getEmpresa())
                    .addFormDataPart("cuit", mCompra.getCuit().replaceAll("-", ""))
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
            // A captured photo takes priority: the bitmap is scaled with a limit of 512 and
            // converted into a PDF that replaces any previously chosen file.
            if (mCurrentBitmap != null)
                mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(),
                        ResourcesHelper.scaleDown(mCurrentBitmap, 512.0F, false));

            // The attachment is sent inline as base64 text in gasto_pdf, and base64 set to "1"
            // flags that encoding. Without a file, the purchase is posted without an attachment.
            if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                bodyBuilder.addFormDataPart("base64", "1");
                bodyBuilder.addFormDataPart("gasto_pdf", ResourcesHelper.uriToBase64(Uri.fromFile(mFile),
                        getContentResolver(), false));
            }
            MultipartBody body = bodyBuilder.build();
            Request request = new Request.Builder()
                    .url(Service.getWSApi() + Service.WS_COMPRA_NUEVA)
                    .post(body)
                    .build();

            SMRestServices.getUploadOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    onSendPurchaseFailed(e, loading);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    Log.e("ERROR", "onResponse: " + response.message());
                    // The progress dialog is dismissed before the status is examined, so every
                    // branch below runs without it.
                    loading.dismiss();
                    int iStatusCode = response.code();
                    // Any status other than 200 offers a retry that repeats the upload only, not
                    // the existence check.
                    if (response == null || iStatusCode != 200) {
                        runOnUiThread(() -> DialogHelper.reintentar(ADPaymentInvoiceActivity.this, view -> {
                            sendPurchase();
                        }));

                    } else {

                        try {
                            if (response.body() != null) {
                                // peekBody reads up to 1,000,000 bytes of the body without
                                // consuming it. Longer bodies are cut at that size before parsing.
                                String sResponse = response.peekBody(1000000).string();
                                if (!StringHelper.isEmpty(sResponse)) {

                                    CompraNuevaResponse nuevaResponse = new Gson().fromJson(sResponse, CompraNuevaResponse.class);
                                    // Only a compra_registrada value of exactly "1" counts as
                                    // success. The toast is posted to the UI thread, and the
                                    // returned purchase is handed back to the caller, which ends
                                    // this screen.
                                    if (nuevaResponse != null && !StringHelper.isEmpty(nuevaResponse.getCompra_registrada()) &&
                                            nuevaResponse.getCompra_registrada().compareTo("1") == 0 // compra registrada
                                    ) {
                                        runOnUiThread(() -> {
                                            DialogHelper.showTopToast(ADPaymentInvoiceActivity.this,
                                                    getString(R.string.purchase_ok), AlertType.SuccessType.getValue());

                                        });
                                        loading.dismiss();
                                        returnToDetails(nuevaResponse.getCompra());
                                    } else {
                                        // handle Error
                                        runOnUiThread(() -> {
                                            // Error text precedence: first the first entry of the
                                            // error array, then compra_descripcion, then a generic
                                            // "not completed" string.
                                            String sError = nuevaResponse != null && nuevaResponse.getError() != null && nuevaResponse.getError().length > 0 ? nuevaResponse.getError()[0] : null;
                                            if (StringHelper.isEmpty(sError) && nuevaResponse != null) {
                                                sError = nuevaResponse.getCompra_descripcion();
                                            }
                                            if (StringHelper.isEmpty(sError)) {
                                                sError = getString(R.string.process_no_complete);
                                            }
                                            DialogHelper.showTopToast(ADPaymentInvoiceActivity.this,
                                                    sError, AlertType.ErrorType.getValue());
                                        });
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            // Reading or parsing failures are treated like a network failure and
                            // offer to retry the upload.
                            Log.e("ERROR", "ERROR " + ex.getMessage());
                            onSendPurchaseFailed(ex, loading);
                        }
                    }
                    // Closing the response releases the connection on every path, including the
                    // retry and error branches.
                    response.close();
                }
            });

        } catch (Exception ex) {
            // Failures while building the request, such as converting or encoding the attachment,
            // end in the same retry dialog as network errors.
            Log.e("ERROR", String.valueOf(ex.getMessage()));
            onSendPurchaseFailed(ex, loading);
        }

    }

    /**
     * Shared failure path for the upload: it logs, dismisses the progress dialog and posts a retry
     * dialog that calls sendPurchase again. The post matters because callers include the OkHttp
     * callback thread.
     */
    private void onSendPurchaseFailed(Exception e, ProgressDialog loading) {
        Log.e("ERROR", "onFailure: " + e.getMessage());
        loading.dismiss();
        runOnUiThread(() -> DialogHelper.reintentar(ADPaymentInvoiceActivity.this, view -> {
            sendPurchase();
        }));
    }

    /**
     * Writes the chosen date as a four-digit year, two-digit month and two-digit day joined by
     * dashes. This is the text buildPayment later sends as fecha.
     */
    private void updatePaymentDate() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        mEdtFechaEmision.setText(dateFormat.format(mCalendar.getTime()));
    }

    /**
     * Checks every field without stopping at the first failure, so each invalid field shows its
     * own error at once, followed by one summary toast. Net and total must parse as greater than
     * zero in the "1.234,56" format. The other amounts only need to be non-empty.
     */
    private boolean validate() {
        boolean isValid = true;

        // The CUIT must be at least 11 characters after trimming and must not equal the literal
        // "00--0000000-0".
        if (mEdtCuit != null && mEdtCuit.getText() != null && !StringHelper.isEmpty(mEdtCuit.getText().toString())
                && mEdtCuit.getText().toString().trim().length() >= 11 && mEdtCuit.getText().toString().compareTo("00--0000000-0")!=0) {
            hideError(mCuitLayout);
        } else {
            showError(mCuitLayout, getString(R.string.incorrect_cuit_length));
            isValid = false;
        }
        // An attachment counts as present only when the file-name label has text. Each attachment
        // button clears the label, and only a successful load fills it again.
        if (StringHelper.isEmpty(mPdfFileName.getText().toString())) {
            showError(mBtnUploadPDFLayout, getString(R.string.invalid_PDF_comprobante));
            setVisibilityIfExist(mBtnUploadPDFLayout, View.VISIBLE);
            isValid = false;
        } else {
            hideError(mBtnUploadPDFLayout);
            setVisibilityIfExist(mRazonSocialLayout, View.GONE);
        }

        if (mEdtRazonSocial != null && mEdtRazonSocial.getText() != null && !StringHelper.isEmpty(mEdtRazonSocial.getText().toString()))
            hideError(mRazonSocialLayout);
        else {
            showError(mRazonSocialLayout, getString(R.string.invalid_razon_social));
            isValid = false;
        }
        if (mEdtFechaEmision != null && mEdtFechaEmision.getText() != null && !StringHelper.isEmpty(mEdtFechaEmision.getText().toString()))
            hideError(mFechaEmisionLayout);
        else {
            showError(mFechaEmisionLayout, getString(R.string.invalid_fecha_emision));
            isValid = false;
        }
        if (mEdtMonto != null && mEdtMonto.getText() != null && !StringHelper.isEmpty(mEdtMonto.getText().toString())
                && Double.parseDouble(mEdtMonto.getText().toString().replace(" ", "").replace(".", "").replace(",", ".")) > 0) {
            hideError(mMontoLayout);
        } else {
            showError(mMontoLayout, getString(R.string.invalid_amount));
            isValid = false;
        }

        // A null selection or the placeholder entry counts as no expense detail chosen.
        if (mSpnDetalleGasto.getSelectedItem() == null || mSpnDetalleGasto.getSelectedItem().toString().compareTo(getString(R.string.seleccione)) == 0) {
            showError(mDetalleGastoLayout, getString(R.string.empty_expense_detail));
            isValid = false;
        } else {
            hideError(mDetalleGastoLayout);
        }

        if (mEdtMontoNoGravado != null && mEdtMontoNoGravado.getText() != null && !StringHelper.isEmpty(mEdtMontoNoGravado.getText().toString()))
            hideError(mMontoNoGravadoLayout);
        else {
            showError(mMontoNoGravadoLayout, getString(R.string.invalid_amount));
            isValid = false;
        }
        if (mEdtMontoIVA != null && mEdtMontoIVA.getText() != null && !StringHelper.isEmpty(mEdtMontoIVA.getText().toString()))
            hideError(mMontoIvaLayout);
        else {
            showError(mMontoIvaLayout, getString(R.string.invalid_amount));
            isValid = false;
        }
        if (mEdtIvaPercepcion != null && mEdtIvaPercepcion.getText() != null && !StringHelper.isEmpty(mEdtIvaPercepcion.getText().toString()))
            hideError(mIvaPercepcionLayout);
        else {
            showError(mIvaPercepcionLayout, getString(R.string.invalid_amount));
            isValid = false;
        }
        if (mEdtRetencionIIBB != null && mEdtRetencionIIBB.getText() != null && !StringHelper.isEmpty(mEdtRetencionIIBB.getText().toString()))
            hideError(mRetencionIIBBLayout);
        else {
            showError(mRetencionIIBBLayout, getString(R.string.invalid_amount));
            isValid = false;
        }
        if (mEdtMontoTotal != null && mEdtMontoTotal.getText() != null && !StringHelper.isEmpty(mEdtMontoTotal.getText().toString())
                && Double.parseDouble(mEdtMontoTotal.getText().toString().replace(" ", "").replace(".", "").replace(",", ".")) > 0) {
            hideError(mMontoTotalLayout);
        } else {
            showError(mMontoTotalLayout, getString(R.string.invalid_amount));
            isValid = false;
        }
        // The voucher number is checked only once the punto de venta passes. Each must be
        // non-empty and differ from its default constant, and both errors appear in the punto de
        // venta layout.
        if (mEdtPuntoVenta != null && mEdtPuntoVenta.getText() != null && !StringHelper.isEmpty(mEdtPuntoVenta.getText().toString()) && mEdtPuntoVenta.getText().toString().compareTo(Constantes.DEFAULT_PUNTO_VENTA)!=0)
            if (mEdtComprobante != null && mEdtComprobante.getText() != null && !StringHelper.isEmpty(mEdtComprobante.getText().toString())&& mEdtComprobante.getText().toString().compareTo(Constantes.DEFAULT_COMPROBANTE)!=0)
                hideError(mPuntoVentaLayout);
            else {
                showError(mPuntoVentaLayout, getString(R.string.invalid_nro_comprobante));
                isValid = false;
            }
        else {
            showError(mPuntoVentaLayout, getString(R.string.invalid_punto_venta));
            isValid = false;
        }
        if (!isValid)
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field),
                    AlertType.ErrorType.getValue());

        return isValid;
    }

    /**
     * Replaces mCompra with a new purchase built from the form, with the caja id fixed to "1". Net
     * and total go from "1.234,56" to "1234.56", while the other amounts go through
     * StringHelper.getValue. Punto de venta and voucher number are passed to formatWithZeros with
     * 4 and 8. With bSendData false it only snapshots the form, as the scanner path needs.
     */
    private void buildPayment(boolean bSendData) {
        mCompra = new Compra();
        mCompra.setCajaId("1");
        // The selected company name is mapped to its CUIT, so a name missing from mEmpresaMap
        // yields null here.
        mCompra.setEmpresa(mEmpresaMap.get(mSpnEmpresa.getSelectedItem().toString()));

        mCompra.setCuit(StringHelper.getValue(mEdtCuit.getText().toString()));
        mCompra.setNombre(StringHelper.getValue(mEdtRazonSocial.getText().toString()));
        mCompra.setFecha(mEdtFechaEmision.getText().toString());
        mCompra.setPunto_venta(StringHelper.formatWithZeros(mEdtPuntoVenta.getText().toString(), 4));
        mCompra.setTipo_comprobante(mSpnTipoComprobante.getSelectedItem().toString());
        mCompra.setNumero_comprobante(StringHelper.formatWithZeros(mEdtComprobante.getText().toString(), 8));
        mCompra.setNeto(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        mCompra.setIva(StringHelper.getValue(mEdtMontoIVA.getText().toString()));
        mCompra.setIva2(StringHelper.getValue(mEdtIvaPercepcion.getText().toString()));
        mCompra.setIibb(StringHelper.getValue(mEdtRetencionIIBB.getText().toString()));
        mCompra.setNo_gravado(StringHelper.getValue(mEdtMontoNoGravado.getText().toString()));
        mCompra.setTotal(mEdtMontoTotal.getText().toString().replace(".", "").replace(",", "."));
        // gasto_usuario gets the displayed punto de venta title, not the code held in
        // mPuntoVentaMap.
        mCompra.setGasto_usuario(mSpnPuntoVenta.getSelectedItem().toString());
        mCompra.setGasto_codigo(mDetalleGastoMap.get(mSpnDetalleGasto.getSelectedItem().toString()));
        if (bSendData) {
            checkExist();
        }
    }


    /**
     * Hands the purchase returned by the server back to the caller under "KEY_PURCHASE" with
     * RESULT_OK, then closes the screen.
     */
    private void returnToDetails(Compra compra) {
        Intent returnIntent = new Intent();
        Bundle mBundle = new Bundle();
        mBundle.putParcelable("KEY_PURCHASE", compra);
        returnIntent.putExtras(mBundle);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnUploadPDF:
            case R.id.imgEditPDF:
                mPDFMode = "PDF_FROM_SYSTEM";
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadPDF();
                break;
            // Before launching the scanner, the current form is stored as JSON under
            // "KEY_PURCHASE", along with a marker naming this new-purchase screen as the origin.
            case R.id.btnUploadCs:
                buildPayment(false);
                StorageHelper.getInstance().putPreferences("KEY_PURCHASE", new Gson().toJson(mCompra));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_NEW_PURCHASE");
                launchCamScanner(ADPaymentInvoiceActivity.this);
                break;
            case R.id.btnTakePhotoPdf:
                mPDFMode = "PDF_FROM_PHOTO";
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                mCloseSuper = false;
                takePhoto();
                break;
            case R.id.btnUploadImage:
                mPDFMode = "PDF_FROM_PHOTO";
                mPdfFileName.setText(Constantes.EMPTY);
                mPdfFileName.setVisibility(View.GONE);
                loadImage();
                break;
            // Nothing is built or sent unless every field passes validation. A valid form is
            // copied into mCompra and then goes through the existence check.
            case R.id.btnConfirm:
                if (validate()) {
                    buildPayment(true);
                }
                break;
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch (mPDFMode) {
                case "PDF_FROM_SYSTEM":
                    loadPDF();
                    break;
                case "PDF_FROM_PHOTO":
                    loadImage();
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == Constantes.REQUEST_CODE || requestCode == Constantes.ACTION_OPEN_PDF || requestCode == Constantes.REQUEST_SCAN_IMAGE) && resultCode == RESULT_OK) {
            Uri pictureUri = null;
            try {
                // Reading the extra may throw for some result intents, and the catch falls back to
                // the plain data URI.
                pictureUri = data.getParcelableExtra("IMAGE");
                if (pictureUri == null) pictureUri = data.getData();
            } catch (Exception ex) {
                pictureUri = data.getData();
            }
            try {
                if (mCurrentBitmap != null) {
                    mFile = ResourcesHelper.createPdfFromImage(getApplicationContext(),
                            ResourcesHelper.scaleDown(mCurrentBitmap, 512.0F, false));
                } else {
                    mFile = ResourcesHelper.copyFile(this,
                            getContentResolver().openInputStream(pictureUri),
                            "factura", ".pdf");
                }
                if (mPdfInternalViewer != null) {
                    mPdfViewer.setVisibility(View.GONE);
                    mPdfInternalViewer.setVisibility(View.VISIBLE);
                    mPdfInternalViewer.fromFile(mFile);
                    mPdfInternalViewer.show();
                }
                if (mPdfFileName != null) {
                    mPdfFileName.setVisibility(View.VISIBLE);
                    mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                }
                mImgPhoto.setVisibility(View.GONE);
                mPdfFileName.setVisibility(View.VISIBLE);
                mPdfFileName.setText(getString(R.string.selected_file) + mFile.getAbsolutePath());
                // Hides the "no invoice" placeholder once an attachment has loaded, using
                // setVisibilityIfExist.
                setVisibilityIfExist(mFrameNoInvoices, View.GONE);

            } catch (Exception ex) {
                runOnUiThread(() -> DialogHelper.showTopToast(ADPaymentInvoiceActivity.this,
                        getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        this.setItemDefaultSelected(3);
    }
}
