/*
 * Collects a remito's order, voucher data, issue date and PDF, then sends two multipart posts in
 * sequence over the upload OkHttp client: an existence check and, only when it answers "0", the
 * upload. A passed order fills the client fields. A draft Remito and a PDF URI in the intent
 * restore the form after a CamScanner round trip, which the imgEditCs branch sets up by saving the
 * form and order to preferences. mFile holds the local copy of the chosen PDF; validation requires
 * it, and sendRemito sends it as base64. On success the file is cached under the new remito id,
 * the temporary order id is cleared and the remito returns to the caller.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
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
import com.norlezo.deposito.api.response.RemitoExisteResponse;
import com.norlezo.deposito.api.response.RemitoNuevoResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Remito;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.utils.Constantes;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * New remito (REQUEST_REMITO) for the order in ORDER (or the order id kept in KEY_TEMP_ORDER_ID,
 * or one typed here). The PDF comes from the file picker (ACTION_OPEN_PDF) or from CamScanner,
 * whose share returns through the main screen with KEY_PDF_URI. Confirm asks WS_REMITO_EXISTE
 * whether the voucher is already loaded and then posts it to WS_REMITO_NUEVO; the caller gets
 * KEY_REMITO and ORDER.
 */
public class ADRemitoActivity extends ADBaseActivity implements View.OnClickListener {

    private EditText mEdtCliente, mEdtCuit, mEdtOrderId, mEdtPuntoVenta, mEdtComprobante, mEdtMonto, mEdtFechaEmision;
    private TextView mComprobanteLayout;
    private Spinner mSpnTipoComprobante;
    private PDFView mPdfViewer;
    private FrameLayout mFrameNoPdf;
    private Button mBtnConfirm;
    private ProgressDialog mLoading;
    private Pedido mOrder;
    private Remito mRemito;
    private File mFile;
    /**
     * The picker opens on mCalendar, which starts at now and moves only when a date is picked, not
     * when a draft date is shown.
     */
    private final Calendar mCalendar = Calendar.getInstance();
    /**
     * Both the default date and picked dates are written as yyyy-MM-dd.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_remito);
        setupNavigationDrawer();

        mEdtCliente = findViewById(R.id.edtCliente);
        mEdtCuit = findViewById(R.id.edtCuit);
        mEdtOrderId = findViewById(R.id.edtOrderId);
        mSpnTipoComprobante = findViewById(R.id.spnTipoComprobante);
        mEdtPuntoVenta = findViewById(R.id.edtPuntoVenta);
        mEdtComprobante = findViewById(R.id.edtComprobante);
        mComprobanteLayout = findViewById(R.id.comprobanteLayout);
        mEdtMonto = findViewById(R.id.edtMonto);
        mEdtFechaEmision = findViewById(R.id.edtFechaEmision);
        mPdfViewer = findViewById(R.id.pdfViewerInternal);
        mFrameNoPdf = findViewById(R.id.frame_no_pdf);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        ImageView imgEditPDF = findViewById(R.id.imgEditPDF);
        ImageView imgEditCs = findViewById(R.id.imgEditCs);

        imgEditPDF.setOnClickListener(this);
        imgEditCs.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
        ResourcesHelper.disableFullscreenKeyboard(mEdtCliente, mEdtCuit, mEdtOrderId, mEdtPuntoVenta, mEdtComprobante, mEdtMonto);

        // The selected item's text is what buildRemito sends as tipo_comprobante.
        ArrayAdapter<CharSequence> tipos = ArrayAdapter.createFromResource(this, R.array.tipo_comprobante_remito, R.layout.item_spinner_media);
        tipos.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnTipoComprobante.setAdapter(tipos);

        // The issue date defaults to today; showDraft may overwrite it afterwards.
        mEdtFechaEmision.setText(mDateFormat.format(new Date()));
        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            mCalendar.set(year, month, day);
            mEdtFechaEmision.setText(mDateFormat.format(mCalendar.getTime()));
        };
        mEdtFechaEmision.setOnClickListener(v -> new DatePickerDialog(this, date, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH)).show());

        // The dialog cannot be cancelled, so it stays up until hideProgressDialog dismisses it
        // after a request ends.
        mLoading = new ProgressDialog(this);
        mLoading.setMessage(getString(R.string.aguarde, ""));
        mLoading.setIndeterminate(true);
        mLoading.setCancelable(false);

        mOrder = getIntent().getParcelableExtra("ORDER");
        mRemito = getIntent().getParcelableExtra("KEY_REMITO");
        // The order fields are filled before the draft; showDraft leaves the order id and client
        // fields as showOrder set them.
        showOrder();
        if (mRemito != null) showDraft();

        // The PDF shared back from CamScanner is loaded last, after the form is restored.
        Uri pdfUri = getIntent().getParcelableExtra("KEY_PDF_URI");
        if (pdfUri != null) {
            showPdfFromUri(pdfUri);
        }
    }

    private void showOrder() {
        if (mOrder != null) {
            mEdtOrderId.setText(String.valueOf(mOrder.getId()));
            mEdtCliente.setText(StringHelper.getValue(mOrder.getRazon_social()));
            mEdtCuit.setText(mOrder.getCuit());
        } else {
            // Without an order, a stored temporary order id is shown only if it is positive; a
            // successful upload removes it.
            long orderId = StorageHelper.getInstance().getLongPreferences("KEY_TEMP_ORDER_ID");
            if (orderId > 0) mEdtOrderId.setText(String.valueOf(orderId));
        }
    }

    /** The form as it was before leaving for CamScanner. */
    private void showDraft() {
        mEdtFechaEmision.setText(mRemito.getFecha());
        mEdtPuntoVenta.setText(mRemito.getPunto_venta());
        mEdtComprobante.setText(mRemito.getNumero_comprobante());
        mEdtMonto.setText(mRemito.getMonto());
        // The spinner moves only when the draft has a type; otherwise it keeps its first item.
        if (!StringHelper.isEmpty(mRemito.getTipo_comprobante())) {
            setSelectionSprinnerFilter(mSpnTipoComprobante, R.array.tipo_comprobante_remito, mRemito.getTipo_comprobante());
        }
    }

    private void showPdfFromUri(Uri uri) {
        try {
            InputStream pdfInputStream = getContentResolver().openInputStream(uri);
            // The stream is copied to a local file so that sendRemito can later read it with
            // Uri.fromFile. If opening or copying throws, the toast shows and mFile keeps its
            // earlier value.
            mFile = ResourcesHelper.copyFile(this, pdfInputStream, "remito", ".pdf");
            mPdfViewer.fromFile(mFile);
            mPdfViewer.show();
            mPdfViewer.setVisibility(View.VISIBLE);
            mFrameNoPdf.setVisibility(View.GONE);
        } catch (Exception ex) {
            DialogHelper.showTopToast(this, getString(R.string.no_load_pdf), AlertType.ErrorType.getValue());
        }
    }

    /**
     * The order id and the CUIT are not stored in the Remito; the posts read them from their
     * fields at send time.
     */
    private Remito buildRemito() {
        Remito remito = new Remito();
        remito.setFecha(mEdtFechaEmision.getText().toString().trim());
        remito.setTipo_comprobante(mSpnTipoComprobante.getSelectedItem().toString());
        remito.setPunto_venta(mEdtPuntoVenta.getText().toString().trim());
        remito.setNumero_comprobante(mEdtComprobante.getText().toString().trim());
        // A decimal comma becomes a dot, so "1234,50" is sent as "1234.50".
        remito.setMonto(mEdtMonto.getText().toString().trim().replace(",", "."));
        return remito;
    }

    /**
     * Only lengths are checked here: a point of sale must have exactly 5 characters and a voucher
     * number exactly 8. For example, "00012" passes and "12" fails. Both errors show on
     * mComprobanteLayout, which is cleared only after both checks pass. The PDF is checked last.
     */
    private boolean validate() {
        if (StringHelper.isEmpty(mEdtFechaEmision.getText().toString())) {
            DialogHelper.showTopToast(this, getString(R.string.empty_fecha_emision), AlertType.WarningType.getValue());
            return false;
        }
        if (!StringHelper.isLong(mEdtOrderId.getText().toString().trim())) {
            DialogHelper.showTopToast(this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
            return false;
        }
        if (mEdtPuntoVenta.getText().toString().trim().length() != 5) {
            showError(mComprobanteLayout, getString(R.string.incorrect_punto_venta));
            return false;
        }
        if (mEdtComprobante.getText().toString().trim().length() != 8) {
            showError(mComprobanteLayout, getString(R.string.incorrect_nro_comprobante));
            return false;
        }
        hideError(mComprobanteLayout);
        if (mFile == null) {
            DialogHelper.showTopToast(this, getString(R.string.invalid_PDF_comprobante), AlertType.WarningType.getValue());
            return false;
        }
        return true;
    }

    /**
     * Each call returns a new builder with the user, the "deposito" system name, the stored hash
     * and the database, so both posts carry the same session parts.
     */
    private MultipartBody.Builder baseForm() {
        return new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                .addFormDataPart("sistema", "deposito")
                .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"))
                .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"));
    }

    private void post(String endpoint, RequestBody body, Callback callback) {
        // The endpoint name is appended to the base returned by Service.getWSApi().
        Request request = new Request.Builder().url(Service.getWSApi() + endpoint).post(body).build();
        SMRestServices.getUploadOkHttpClient().newCall(request).enqueue(callback);
    }

    /** Asks whether a remito with this voucher already exists; only a "0" answer goes on. */
    private void checkRemitoExiste(final Remito remito) {
        // The dialog opened here stays up through sendRemito when the answer is "0"; every other
        // branch hides it.
        showProgressDialog();
        RequestBody body = baseForm()
                .addFormDataPart("pedido_id", mEdtOrderId.getText().toString().trim())
                .addFormDataPart("tipo_comprobante", remito.getTipo_comprobante())
                .addFormDataPart("punto_venta", remito.getPunto_venta())
                .addFormDataPart("numero_comprobante", remito.getNumero_comprobante())
                .build();
        post(Service.WS_REMITO_EXISTE, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideProgressDialog();
                runOnUiThread(() -> DialogHelper.reintentar(ADRemitoActivity.this, v -> checkRemitoExiste(remito)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                RemitoExisteResponse existe = null;
                try {
                    // An unreadable or unparsable body leaves the reply null, which leads to the
                    // retry branch below.
                    existe = new Gson().fromJson(response.body().string(), RemitoExisteResponse.class);
                } catch (Exception e) {
                    Log.e("ERROR", "remito_existe: " + e.getMessage());
                }
                final RemitoExisteResponse reply = existe;
                runOnUiThread(() -> {
                    if (reply != null && checkErrors(reply.getError())) {
                        hideProgressDialog();
                        reLogin();
                    } else if (reply != null && "0".equals(reply.getExiste())) {
                        sendRemito(remito);
                    } else {
                        hideProgressDialog();
                        // "1" means the voucher is already loaded and only warns; any other answer
                        // offers a retry.
                        if (reply != null && "1".equals(reply.getExiste())) {
                            DialogHelper.showTopToast(ADRemitoActivity.this, getString(R.string.remito_already_exists), AlertType.WarningType.getValue());
                        } else {
                            DialogHelper.reintentar(ADRemitoActivity.this, v -> checkRemitoExiste(remito));
                        }
                    }
                });
            }
        });
    }

    private void sendRemito(final Remito remito) {
        // The CUIT is sent without dashes, so "12-345-6" becomes "123456". An empty amount is sent
        // as "0", and base64 "1" goes with the PDF read from mFile as a base64 string.
        RequestBody body = baseForm()
                .addFormDataPart("pedido_id", mEdtOrderId.getText().toString().trim())
                .addFormDataPart("cliente", mEdtCuit.getText().toString().trim().replace("-", ""))
                .addFormDataPart("fecha", remito.getFecha())
                .addFormDataPart("tipo_comprobante", remito.getTipo_comprobante())
                .addFormDataPart("punto_venta", remito.getPunto_venta())
                .addFormDataPart("numero_comprobante", remito.getNumero_comprobante())
                .addFormDataPart("monto", StringHelper.isEmpty(remito.getMonto()) ? "0" : remito.getMonto())
                .addFormDataPart("base64", "1")
                .addFormDataPart("remito_pdf", ResourcesHelper.uriToBase64(Uri.fromFile(mFile), getContentResolver(), false))
                .build();
        post(Service.WS_REMITO_NUEVO, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideProgressDialog();
                // A failed upload retries from the existence check, not from the upload itself.
                runOnUiThread(() -> DialogHelper.reintentar(ADRemitoActivity.this, v -> checkRemitoExiste(remito)));
            }

            @Override
            public void onResponse(Call call, Response response) {
                RemitoNuevoResponse nuevo = null;
                try {
                    nuevo = new Gson().fromJson(response.body().string(), RemitoNuevoResponse.class);
                } catch (Exception e) {
                    Log.e("ERROR", "remito_nuevo: " + e.getMessage());
                }
                final RemitoNuevoResponse reply = nuevo;
                runOnUiThread(() -> {
                    hideProgressDialog();
                    if (reply != null && checkErrors(reply.getError())) {
                        reLogin();
                    } else if (reply != null && "1".equals(reply.getRemito_registrado()) && reply.getRemito() != null) {
                        // The uploaded local file is kept in AppController's downloaded files
                        // under this prefix plus the new remito id.
                        AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_REMITODETALLEANDEDIT_" + reply.getRemito().getId(), mFile);
                        // The temporary order id is removed, so the next new remito opened without
                        // an order does not prefill it.
                        StorageHelper.getInstance().remove("KEY_TEMP_ORDER_ID");
                        DialogHelper.showTopToast(ADRemitoActivity.this, getString(R.string.remito_new_ok), AlertType.SuccessType.getValue());
                        Intent result = new Intent();
                        result.putExtra("KEY_REMITO", reply.getRemito());
                        result.putExtra("ORDER", mOrder);
                        setResult(RESULT_OK, result);
                        finish();
                    } else if (reply != null && !StringHelper.isEmpty(reply.getRemito_descripcion())) {
                        DialogHelper.showTopToast(ADRemitoActivity.this, reply.getRemito_descripcion(), AlertType.ErrorType.getValue());
                    } else {
                        DialogHelper.reintentar(ADRemitoActivity.this, v -> checkRemitoExiste(remito));
                    }
                });
            }
        });
    }

    /**
     * Both helpers post to the UI thread, so the OkHttp callbacks can call them from their own
     * thread.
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
            mLoading.dismiss();
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnConfirm:
                // The Remito is built only after validation, from the same fields that validate
                // checked.
                if (validate()) checkRemitoExiste(buildRemito());
                break;
            case R.id.imgEditPDF:
                loadPDF();
                break;
            case R.id.imgEditCs:
                // The main screen reads these back when CamScanner shares the PDF.
                StorageHelper.getInstance().putPreferences("KEY_REMITO", new Gson().toJson(buildRemito()));
                // Without an order, any stored ORDER is removed, so an earlier order is not read
                // back with this draft.
                if (mOrder != null) {
                    StorageHelper.getInstance().putPreferences("ORDER", new Gson().toJson(mOrder));
                } else {
                    StorageHelper.getInstance().remove("ORDER");
                }
                // This marker tells the screen that receives the CamScanner share which flow to
                // return to.
                StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_NEW_REMITO");
                launchCamScanner();
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick that carries a URI loads a PDF; a cancelled picker keeps the
        // current file.
        if (requestCode == Constantes.ACTION_OPEN_PDF && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            showPdfFromUri(data.getData());
        }
    }
}
