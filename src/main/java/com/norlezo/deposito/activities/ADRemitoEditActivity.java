/*
 * Edits an existing delivery note (Remito): onCreate reads the client, order, PDF Uri and Remito
 * from the Intent, and initialize fills and formats the form and then picks a PDF source to show.
 * Confirming runs validate, then buildRemito copies the fields into mRemito, then sendRemito posts
 * a multipart form and handles the JSON reply on the UI thread. Choosing a new PDF goes through
 * showAndSendPdf instead and sends only the file. The flag onlyPdfChanged decides which kind of
 * update is sent. mFile and the AppController cache key "PREFIX_PDF_REMITODETALLEANDEDIT_" plus
 * the remito id are shared between showing, downloading and sending.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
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
import com.norlezo.deposito.api.response.RemitoModificarResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Remito;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ADRemitoEditActivity extends ADBaseActivity implements View.OnClickListener {

    private EditText mEdtCliente, mEdtCuit, mEdtOrderId, mEdtPuntoVenta, mEdtComprobante, mEdtMonto, mEdtFechaEmision;
    private TextView mComprobanteLayout, mFechaEmisionLayout;
    private Button mBtnConfirm;
    private PDFView mPdfViewerInternal;
    private FrameLayout mFrameNoPdf;
    private Spinner mSpnTipoComprobante;

    private ProgressBar mProgressLoader;
    private ImageView mImgEditPDF, mImgEditCs;

    private Remito mRemito;

    private ProgressDialog mLoading;

    private String mCliente, mCuit, mOrderId, mFrom;
    private File mFile;
    private Uri mUri;
    private Pedido mOrder;
    /**
     * True while a PDF-only update is in progress; it makes sendRemito send only the base64 file
     * and keeps returnToDetails from finishing.
     */
    private boolean onlyPdfChanged;

    /**
     * Shared by the date picker, setCalendarTime in showDetails and updatePaymentDateEmision, so
     * the picker opens on the date last shown.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private boolean pdfWasChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_remito_edit);
        setupNavigationDrawer();

        mCliente = getIntent().getStringExtra("KEY_CLIENTE");
        mCuit = getIntent().getStringExtra("KEY_CUIT");
        mOrderId = getIntent().getStringExtra("KEY_PEDIDO_ID");
        mUri = getIntent().getParcelableExtra("KEY_PDF_URI");
        mFrom = getIntent().getStringExtra("KEY_CAM_SCANNER_FROM");

        mOrder = getIntent().getParcelableExtra("ORDER");

        mEdtCliente = findViewById(R.id.edtCliente);
        mEdtCuit = findViewById(R.id.edtCuit);
        mEdtOrderId = findViewById(R.id.edtOrderId);
        mSpnTipoComprobante = findViewById(R.id.spnTipoComprobante);
        mEdtPuntoVenta = findViewById(R.id.edtPuntoVenta);
        mEdtComprobante = findViewById(R.id.edtComprobante);
        mComprobanteLayout = findViewById(R.id.comprobanteLayout);
        mEdtMonto = findViewById(R.id.edtMonto);
        mFechaEmisionLayout = findViewById(R.id.fechaEmisionLayout);
        mEdtFechaEmision = findViewById(R.id.edtFechaEmision);
        mPdfViewerInternal = findViewById(R.id.pdfViewerInternal);
        mFrameNoPdf = findViewById(R.id.frame_no_pdf);
        mProgressLoader = findViewById(R.id.progressLoader);
        mImgEditCs = findViewById(R.id.imgEditCs);
        // Defaults the issue date to today; showDetails later overwrites it with the remito's own
        // date when one was passed in.
        mEdtFechaEmision.setText(mDateFormat.format(new Date()));
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mImgEditPDF = findViewById(R.id.imgEditPDF);

        setListenerIfExists(mImgEditCs, this);
        mImgEditPDF.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // Read before initialize runs, because initialize and showDetails depend on mRemito.
        mRemito = getIntent().getParcelableExtra("KEY_REMITO");

        initialize();
    }

    /**
     * Called from initialize after the text watchers are attached, so the values set here are
     * re-padded and re-formatted by them. For example, a monto of "1234.56" turns into "1.234,56".
     */
    private void showDetails() {
        // The business name from the remito wins. Only when it is empty is the client CUIT
        // formatted and used to look up a name.
        if (!StringHelper.isEmpty(mRemito.getRazon_social())) {
            mEdtCliente.setText(mRemito.getRazon_social());
        } else if (!StringHelper.isEmpty(mRemito.getCliente())) {
            mEdtCuit.setText(StringHelper.getCuitFormat(mRemito.getCliente()));
            Cliente cliente = getClienteByCuit(mRemito.getCliente());
            if (cliente != null && !StringHelper.isEmpty(cliente.getRazon_social())) {
                mEdtCliente.setText(cliente.getRazon_social());
            }
        }

        // A non-empty getCuit() replaces whatever CUIT text the client branch set above.
        if (!StringHelper.isEmpty(mRemito.getCuit())) {
            mEdtCuit.setText(mRemito.getCuit());
        }

        mEdtFechaEmision.setText(mRemito.getFecha());
        setCalendarTime(mCalendar, mRemito.getFecha());

        // A combined number with exactly three dash-separated parts is split into point of sale,
        // type and number; for example "00001-X-00000123" gives "00001", "X" and "00000123". With
        // one or two dashes nothing is filled in here.
        if (!StringHelper.isEmpty(mRemito.getComprobante()) && mRemito.getComprobante().contains("-")) {
            String[] comprobante = mRemito.getComprobante().split("-");
            if (comprobante.length == 3) {
                mEdtPuntoVenta.setText(comprobante[0]);
                setSelectionSprinnerFilter(mSpnTipoComprobante, R.array.tipo_comprobante_remito, comprobante[1]);
                mEdtComprobante.setText(comprobante[2]);
            }
        } else {
            mEdtPuntoVenta.setText(mRemito.getPunto_venta());
            if (!StringHelper.isEmpty(mRemito.getTipo_comprobante())) {
                setSelectionSprinnerFilter(mSpnTipoComprobante, R.array.tipo_comprobante_remito, mRemito.getTipo_comprobante());
            }
            mEdtComprobante.setText(mRemito.getNumero_comprobante());
        }
        mEdtMonto.setText(mRemito.getMonto());
        mEdtOrderId.setText(mRemito.getPedido());
    }

    /**
     * Copies the content at the Uri into a local "factura" PDF, displays it and sends it at once
     * as a PDF-only update through buildRemito. Any exception, including one raised during the
     * send setup, ends in the no_load_pdf toast.
     */
    private void showAndSendPdf(Uri uri) {
        if (uri != null) {
            try {
                InputStream pdfInputStream = getContentResolver().openInputStream(uri);

                mFile = ResourcesHelper.copyFile(this, pdfInputStream, "factura", ".pdf");
                onlyPdfChanged = true;

                if (mFile != null) {
                    showPdfFromFile(mFile);
                    buildRemito();
                }
            } catch (Exception ex) {
                runOnUiThread(() -> DialogHelper.showTopToast(this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue()));
            }
        }
    }

    private void updatePaymentDateEmision() {
        mEdtFechaEmision.setText(mDateFormat.format(mCalendar.getTime()));
    }

    private void initialize() {
        // Keeps the point of sale as five zero-padded digits. While the listener rewrites the text
        // it detaches itself, so setText does not call it again.
        mEdtPuntoVenta.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // More than five characters without a leading zero are cut to five. This setText
                // keeps the listener attached, so the call re-enters and the else branch then pads
                // the result.
                if (mEdtPuntoVenta.getText().toString().trim().length() > 5 && mEdtPuntoVenta.getText().toString().substring(0, 1).compareTo("0") != 0) {
                    mEdtPuntoVenta.setText(mEdtPuntoVenta.getText().toString().trim().substring(0, 5));
                    mEdtPuntoVenta.setSelection(mEdtPuntoVenta.getText().toString().length());
                } else {
                    if (!StringHelper.isEmpty(mEdtPuntoVenta.getText().toString())) {
                        mEdtPuntoVenta.removeTextChangedListener(this);
                        // Dropping one leading zero shifts typed digits left; typing "7" after
                        // "00003" gives "000037", then "00037", then parse 37 and print it again
                        // as "00037".
                        if (mEdtPuntoVenta.getText().toString().substring(0, 1).compareTo("0") == 0 && mEdtPuntoVenta.getText().length() > 1) {
                            mEdtPuntoVenta.setText(mEdtPuntoVenta.getText().toString().substring(1));
                        }
                        mEdtPuntoVenta.setText(String.format("%05d", Integer.parseInt(mEdtPuntoVenta.getText().toString().trim())));
                        mEdtPuntoVenta.setSelection(mEdtPuntoVenta.getText().toString().length());
                        mEdtPuntoVenta.addTextChangedListener(this);
                    }
                }
            }

        });

        // Same scheme as the point of sale, but with eight digits for the voucher number; for
        // example "00000012" plus "3" becomes "00000123".
        mEdtComprobante.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mEdtComprobante.getText().toString().trim().length() > 8 && mEdtComprobante.getText().toString().substring(0, 1).compareTo("0") != 0) {
                    mEdtComprobante.setText(mEdtComprobante.getText().toString().trim().substring(0, 8));
                    mEdtComprobante.setSelection(mEdtComprobante.getText().toString().length());
                } else {
                    if (!StringHelper.isEmpty(mEdtComprobante.getText().toString())) {
                        mEdtComprobante.removeTextChangedListener(this);
                        if (mEdtComprobante.getText().toString().substring(0, 1).compareTo("0") == 0 && mEdtComprobante.getText().length() > 1) {
                            mEdtComprobante.setText(mEdtComprobante.getText().toString().substring(1));
                        }
                        mEdtComprobante.setText(String.format("%08d", Integer.parseInt(mEdtComprobante.getText().toString().trim())));
                        mEdtComprobante.setSelection(mEdtComprobante.getText().toString().length());
                        mEdtComprobante.addTextChangedListener(this);
                    }
                }
            }

        });

        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last text this watcher produced, used to skip a call whose text is already the
            // formatted result.
            private String current = "";

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is reset to "0,00" with the listener detached, so the reset is
                // not formatted again.
                if (StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    mEdtMonto.removeTextChangedListener(this);
                    mEdtMonto.setText("0,00");
                    mEdtMonto.addTextChangedListener(this);
                } else {
                    if (!s.toString().equals(current)) {
                        mEdtMonto.removeTextChangedListener(this);
                        // Treat the digits as cents and show them with "." thousands and "," decimals
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                        // Worked value: typing "123456" parses to 123456, divided by 100 gives
                        // 1234.56, the Canadian currency format gives "$1,234.56", and the swaps
                        // below give "1.234,56".
                        double parsed = Double.parseDouble(cleanString);
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                        formatted = formatted.replace("$", "");
                        formatted = formatted.replace("\u20ac", "");
                        // Swapping through "%" exchanges the separators without the second replace
                        // undoing the first.
                        formatted = formatted.replace(",", "%");
                        formatted = formatted.replace(".", ",");
                        formatted = formatted.replace("%", ".");
                        current = formatted;
                        mEdtMonto.setText(formatted);
                        mEdtMonto.setSelection(formatted.length());
                        mEdtMonto.addTextChangedListener(this);
                    }
                }
            }

        });


        // The picker writes into mCalendar and then refreshes the field with the yyyy-MM-dd
        // format.
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDateEmision();
        };

        mEdtFechaEmision.setOnClickListener(v -> {
            new DatePickerDialog(ADRemitoEditActivity.this, date, mCalendar
                    .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        mEdtCliente.setText(StringHelper.getValue(mCliente));
        mEdtCuit.setText(mCuit);
        mEdtOrderId.setText(StringHelper.getValue(mOrderId));

        mLoading = new ProgressDialog(this);
        mLoading.setTitle(getString(R.string.modifying_remito));
        mLoading.setMessage(getString(R.string.aguarde, ""));
        mLoading.setIndeterminate(true);
        mLoading.setCancelable(false);

        if (mRemito != null) {
            showDetails();
        }

        // No Uri and no server PDF on the remito means there is nothing to show, so
        // launchCamScanner is called.
        if (mUri == null && (mRemito == null || StringHelper.isEmpty(mRemito.getPdf()))) {
            launchCamScanner();
        } else {
            // The "KEY_CAM_SCANNER_FROM_EDIT" marker is the value onClick stores before the
            // scanner, and it means the Uri should be sent right away as a PDF-only update.
            if (!StringHelper.isEmpty(mFrom) && mFrom.compareTo("KEY_CAM_SCANNER_FROM_EDIT") == 0) {
                showAndSendPdf(mUri);
            } else {
                if (mUri != null) {
                    mProgressLoader.setVisibility(View.GONE);
                    // The file at the Uri path is only checked for being non-empty. showVoucher
                    // then shows the cached or downloaded PDF for the remito id.
                    mFile = new File(mUri.getPath());
                    if (mFile != null && mFile.length() > 0) {
                        showVoucher();
                    } else {
                        mFrameNoPdf.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Looks up a PDF cached by remito id and shows it; when none is found it falls back to
     * downloading it through showPdf.
     */
    private void showVoucher() {
        mProgressLoader.setVisibility(View.VISIBLE);
        File file = getPdfFileFromMemory("PREFIX_PDF_REMITODETALLEANDEDIT_" + mRemito.getId());
        if (file != null) {
            showPdfFromFile(file);
        } else {
            showPdf();
        }
    }

    private void showPdf() {
        // The "0" third argument makes DownloadFile cache the file and show it in the internal
        // viewer instead of opening another activity. The millisecond suffix gives each download
        // its own file name.
        new ADRemitoEditActivity.DownloadFile().execute(Constantes.PDF_URL + mRemito.getPdf(), "gasto_" + System.currentTimeMillis(), "0");
    }

    private void showPdfFromFile(File file) {
        mPdfViewerInternal.fromFile(file);
        mPdfViewerInternal.show();
        mProgressLoader.setVisibility(View.GONE);
        mPdfViewerInternal.setVisibility(View.VISIBLE);
    }

    /**
     * Runs every check so that all errors show at once. The point-of-sale and number errors share
     * mComprobanteLayout, and the number is checked only once the point of sale is non-default and
     * has at least five characters. For example, "00012" with "00000005" passes, while "12" fails
     * as an incorrect point of sale.
     */
    public boolean validate() {
        boolean valid = true;

        if (mEdtFechaEmision != null && mEdtFechaEmision.getText() != null && !StringHelper.isEmpty(mEdtFechaEmision.getText().toString())) {
            hideError(mFechaEmisionLayout);
        } else {
            showError(mFechaEmisionLayout, getString(R.string.empty_fecha_emision));
            valid = false;
        }

        if (mEdtPuntoVenta != null && mEdtPuntoVenta.getText() != null && !StringHelper.isEmpty(mEdtPuntoVenta.getText().toString()) && mEdtPuntoVenta.getText().toString().compareTo(Constantes.DEFAULT_PUNTO_VENTA) != 0) {
            if (mEdtPuntoVenta.getText().toString().trim().length() < 5) {
                valid = false;
                showError(mComprobanteLayout, getString(R.string.incorrect_punto_venta));
            } else {
                if (mEdtComprobante != null && mEdtComprobante.getText() != null && !StringHelper.isEmpty(mEdtComprobante.getText().toString()) && mEdtComprobante.getText().toString().compareTo(Constantes.DEFAULT_COMPROBANTE) != 0) {
                    if (mEdtComprobante.getText().toString().trim().length() < 8) {
                        valid = false;
                        showError(mComprobanteLayout, getString(R.string.incorrect_nro_comprobante));
                    } else {
                        hideError(mComprobanteLayout);
                    }
                } else {
                    valid = false;
                    showError(mComprobanteLayout, getString(R.string.invalid_nro_comprobante));
                }
            }
        } else {
            valid = false;
            showError(mComprobanteLayout, getString(R.string.invalid_punto_venta));
        }
        return valid;
    }

    /**
     * Copies the form into mRemito and sends it. The display amount "1.234,56" becomes "1234.56"
     * by dropping "." and then turning "," into ".".
     */
    private void buildRemito() {
        mRemito.setFecha(StringHelper.getValue(mEdtFechaEmision.getText().toString()));
        String monto = mEdtMonto.getText().toString().replace(".", "").replace(",", ".");
        mRemito.setMonto(monto);
        mRemito.setPunto_venta(mEdtPuntoVenta.getText().toString());
        mRemito.setTipo_comprobante(mSpnTipoComprobante.getSelectedItem().toString());
        mRemito.setNumero_comprobante(mEdtComprobante.getText().toString());

        String remitoId = String.valueOf(mRemito.getId());
        // An id that reads as "0" or empty falls back to getRemito_id(), which must then parse as
        // a long for Long.valueOf.
        if (StringHelper.isEmpty(remitoId) || remitoId.compareTo("0") == 0) {
            remitoId = mRemito.getRemito_id();
        }
        mRemito.setId(Long.valueOf(remitoId));
        sendRemito();
    }

    /**
     * Posts the update as a multipart form; OkHttp runs the callbacks off the UI thread, so the UI
     * work is posted back. The retry dialog calls this method again, reusing the current mRemito
     * and onlyPdfChanged.
     */
    public void sendRemito() {
        try {

            showProgressDialog();

            MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                    .addFormDataPart("sistema", "deposito")
                    .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"))
                    .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                    .addFormDataPart("remito_id", String.valueOf(mRemito.getId()));
            // A full update sends the date, voucher type, point of sale, number and amount. A
            // PDF-only update leaves them out and sends only the identifying fields plus the file.
            if (!onlyPdfChanged) {
                builder.addFormDataPart("fecha", mRemito.getFecha())
                        .addFormDataPart("tipo_comprobante", mRemito.getTipo_comprobante())
                        .addFormDataPart("punto_venta", mRemito.getPunto_venta())
                        .addFormDataPart("numero_comprobante", mRemito.getNumero_comprobante())
                        .addFormDataPart("monto", mRemito.getMonto());
            }

            if (onlyPdfChanged && mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                builder.addFormDataPart("base64", "1");
                // The PDF travels as base64 text in a form field, marked by "base64" set to "1",
                // not as a file part.
                builder.addFormDataPart("remito_pdf", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false));
            }

            RequestBody requestBody = builder.build();
            Request request = new Request.Builder()
                    .url(Service.getWSApi() + Service.WS_REMITO_MODIFICAR)
                    .post(requestBody)
                    .build();

            SMRestServices.getUploadOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    hideProgressDialog();
                    runOnUiThread(() -> DialogHelper.reintentar(ADRemitoEditActivity.this, v -> sendRemito()));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    runOnUiThread(() -> {
                        hideProgressDialog();
                        RemitoModificarResponse remitoModificarResponse = null;
                        try {
                            // peekBody reads at most 1,000,000 bytes. A parse failure only logs
                            // and leaves the response null, which leads to the retry dialog below.
                            String responseString = response.peekBody(1000000L).string();
                            remitoModificarResponse = new Gson().fromJson(responseString, RemitoModificarResponse.class);
                        } catch (Exception e) {
                            Log.e("ERROR", "ERROR IDENTIFICADO: " + e.getMessage());
                        }
                        response.close();

                        // Caches the sent file under the remito id before the success check, so
                        // the showVoucher call that follows finds it instead of downloading it.
                        if (mFile != null && !StringHelper.isEmpty(mFile.getName())) {
                            AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_REMITODETALLEANDEDIT_" + mRemito.getId(), mFile);
                        }

                        // Success is reported only as remito_modificado equal to "1". The server's
                        // remito, when present, replaces the local one before it is handed back.
                        if (remitoModificarResponse != null && !StringHelper.isEmpty(remitoModificarResponse.getRemito_modificado()) && remitoModificarResponse.getRemito_modificado().compareTo("1") == 0) {
                            if (remitoModificarResponse.getRemito() != null) {
                                mRemito = remitoModificarResponse.getRemito();
                            }
                            DialogHelper.showTopToast(ADRemitoEditActivity.this, getString(R.string.remito_edited_ok), AlertType.SuccessType.getValue());

                            showVoucher();

                            // After a PDF-only update the screen stays open; after a full update
                            // it finishes with the result.
                            returnToDetails(onlyPdfChanged);
                        } else if (remitoModificarResponse != null && !StringHelper.isEmpty(remitoModificarResponse.getRemito_descripcion())) {
                            DialogHelper.showTopToast(ADRemitoEditActivity.this, remitoModificarResponse.getRemito_descripcion(), AlertType.ErrorType.getValue());
                        } else {
                            runOnUiThread(() -> DialogHelper.reintentar(ADRemitoEditActivity.this, v -> sendRemito()));
                        }
                    });
                }
            });
        } catch (Exception e) {
            hideProgressDialog();
            finish();
        }
    }

    /**
     * Hands back the current remito and order with RESULT_OK and finishes, unless the change was
     * PDF-only.
     */
    private void returnToDetails(boolean onlyPdfChanged) {
        if (!onlyPdfChanged) {
            Intent returnIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_REMITO", mRemito);
            bundle.putParcelable("ORDER", mOrder);
            returnIntent.putExtras(bundle);
            setResult(RESULT_OK, returnIntent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // With a remito loaded, going back always reports RESULT_OK with the current remito, even
        // when nothing was saved.
        if (mRemito != null) {
            returnToDetails(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgEditCs:
                // The remito, the order and the edit marker are saved under these preference keys
                // before launchCamScanner is called; initialize compares mFrom with the same
                // marker value.
                StorageHelper.getInstance().putPreferences("KEY_REMITO_JSON", new Gson().toJson(mRemito));
                StorageHelper.getInstance().putPreferences("KEY_ORDER_JSON", new Gson().toJson(mOrder));
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_EDIT");
                launchCamScanner();
                break;
            case R.id.btnConfirm:
                // Reset so that confirming after an earlier PDF-only send still sends every field.
                onlyPdfChanged = false;
                if (validate()) {
                    buildRemito();
                }
                break;
            case R.id.imgEditPDF:
                loadPDF();
                break;
        }
    }

    /**
     * The confirm button is disabled while the dialog shows, so a second send cannot start until
     * hideProgressDialog enables it again.
     */
    private void showProgressDialog() {
        runOnUiThread(() -> {
            mBtnConfirm.setEnabled(false);
            mLoading.show();
        });
    }

    private void hideProgressDialog() {
        runOnUiThread(() -> {
            mBtnConfirm.setEnabled(true);
            if (mLoading != null) {
                mLoading.dismiss();
            }
        });
    }

    /**
     * Parameters: the URL, a base file name and an optional display flag. With "SI" the file is
     * returned and opened in ADFullWebViewActivity; with anything else it is cached and shown
     * here, and null is returned.
     */
    private class DownloadFile extends AsyncTask<String, Void, File> {

        public DownloadFile() {
            super();
        }

        @Override
        protected File doInBackground(String... strings) {
            String fileURL = strings[0];
            // Only the text after the last "=" is used as the download address; for example
            // "A=B=C" becomes "C".
            if (fileURL.contains("=")) {
                String[] fileURLArray = fileURL.split("\\=");
                fileURL = fileURLArray[fileURLArray.length - 1];
            }
            String fileName = strings[1] + ".pdf";
            String shouldShow = "0";
            if (strings.length > 2) {
                shouldShow = strings[2];
            }
            // The file goes to the app's external files directory; createNewFile failing is only
            // logged and the download is still attempted.
            File directory = getExternalFilesDir(null);
            File file = new File(directory, fileName);
            try {
                file.createNewFile();
            } catch (Exception e) {
                Log.e("ERROR", String.valueOf(e.getMessage()));
            }
            FileDownloader.downloadFile(fileURL, file, null, null);
            mFile = file;

            if (shouldShow.compareTo("SI") == 0) {
                mProgressLoader.setVisibility(View.GONE);
                runOnUiThread(() -> {
                    hideProgress();
                });
                return file;
            } else {
                runOnUiThread(() -> {
                    hideProgress();
                    // A zero-length file means the download produced nothing, so only the spinner
                    // is hidden and nothing is cached.
                    if (mFile.length() > 0) {
                        AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_REMITODETALLEANDEDIT_" + mRemito.getId(), mFile);
                        showPdfFromFile(mFile);
                    } else {
                        mProgressLoader.setVisibility(View.GONE);
                    }
                });
            }

            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            if (result != null) {
                Intent intent = new Intent(ADRemitoEditActivity.this, ADFullWebViewActivity.class);
                intent.putExtra("KEY_FILE_URI", Uri.fromFile(result));
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A PDF picked with ACTION_OPEN_PDF is shown and sent at once as a PDF-only update.
        if (requestCode == Constantes.ACTION_OPEN_PDF && resultCode == Activity.RESULT_OK) {

            Uri uri = null;

            try {
                uri = intent.getData();
            } catch (Exception ex) {
                uri = intent.getData();
            }

            pdfWasChanged = true;
            showAndSendPdf(uri);
        }
    }
}
