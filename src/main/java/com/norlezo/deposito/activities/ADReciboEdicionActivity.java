/*
 * Fills a form from the passed receipt, lets the user change the date, the representative's name
 * and DNI and the four amounts, validates them and sends the whole Recibo through
 * PaymentController. sendRecibo writes the fields into mRecibo before each call. A retry therefore
 * resends the latest typed values, and the local fallback result carries them. On success the
 * activity finishes with RESULT_OK. A server error message is shown as a toast, and any other
 * outcome offers a retry.
 */
package com.norlezo.deposito.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ReciboModificarResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Edits a receipt (REQUEST_EDICION_RECIBO): date, representative and the cash, cheque and dollar
 * amounts of KEY_RECEIPT go to WS_RECIBO_MODIFICAR; the saved receipt goes back under
 * EDITED_RECEIPT. Amounts are plain decimals ("1234.56"), as the receipt carries them.
 */
public class ADReciboEdicionActivity extends ADBaseActivity implements View.OnClickListener {

    private TextView mTxtRecibo, mTxtCliente;
    private EditText mEdtFecha, mEdtRepresentante, mEdtRepresentanteDni, mEdtEfectivo, mEdtCheque, mEdtDolar, mEdtTotal;
    private Button mBtnConfirm;
    /**
     * Stays null when the intent has no KEY_RECEIPT; the form then stays empty and onClick ignores
     * confirm.
     */
    private Recibo mRecibo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_recibo_edicion);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        mTxtRecibo = findViewById(R.id.txtRecibo);
        mTxtCliente = findViewById(R.id.txtCliente);
        mEdtFecha = findViewById(R.id.edtFechaEmision);
        mEdtRepresentante = findViewById(R.id.edtRepresentante);
        mEdtRepresentanteDni = findViewById(R.id.edtRepresentanteDni);
        mEdtEfectivo = findViewById(R.id.edtEfectivo);
        mEdtCheque = findViewById(R.id.edtCheque);
        mEdtDolar = findViewById(R.id.edtDolar);
        mEdtTotal = findViewById(R.id.edtMontoTotal);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        ImageView imgClose = findViewById(R.id.imgClose);

        imgClose.setOnClickListener(v -> finish());
        mBtnConfirm.setOnClickListener(this);
        ResourcesHelper.disableFullscreenKeyboard(mEdtRepresentante, mEdtRepresentanteDni, mEdtEfectivo, mEdtCheque, mEdtDolar, mEdtTotal);

        // One calendar is shared by the listener and the click handler, so a picked date and the
        // next opening of the picker agree.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            calendar.set(year, month, day);
            // DatePicker months start at 0; Calendar.set takes the same index, and the pattern
            // prints a four-digit year and two-digit month and day.
            mEdtFecha.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        };
        mEdtFecha.setOnClickListener(v -> {
            // The calendar is seeded from the field's current text through setCalendarTime before
            // the picker reads its year, month and day.
            setCalendarTime(calendar, mEdtFecha.getText().toString());
            new DatePickerDialog(this, date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });

        mRecibo = getIntent().getParcelableExtra("KEY_RECEIPT");
        if (mRecibo != null) {
            // The receipt label joins its year and number with a dash.
            mTxtRecibo.setText(StringHelper.getValue(mRecibo.getAnio()) + "-" + StringHelper.getValue(mRecibo.getNumero()));
            mTxtCliente.setText(StringHelper.getValue(mRecibo.getCliente_nombre()));
            mEdtFecha.setText(StringHelper.getValue(mRecibo.getFecha()));
            mEdtRepresentante.setText(StringHelper.getValue(mRecibo.getRepresentante_nombre()));
            mEdtRepresentanteDni.setText(StringHelper.getValue(mRecibo.getRepresentante_dni()));
            mEdtEfectivo.setText(StringHelper.getValue(mRecibo.getEfectivo()));
            mEdtCheque.setText(StringHelper.getValue(mRecibo.getCheques_monto()));
            mEdtDolar.setText(StringHelper.getValue(mRecibo.getDolares()));
            mEdtTotal.setText(StringHelper.getValue(mRecibo.getTotal()));
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. Date and
     * representative must be non-blank; total and cash must pass isDouble, while cheque and
     * dollars may also be empty. For example, an empty cheque passes but an empty cash amount
     * fails. The DNI is not checked.
     */
    private boolean validate() {
        if (StringHelper.isEmpty(mEdtFecha.getText().toString().trim())) {
            DialogHelper.showTopToast(this, getString(R.string.empty_fecha_emision), AlertType.WarningType.getValue());
            return false;
        }
        if (StringHelper.isEmpty(mEdtRepresentante.getText().toString().trim())) {
            DialogHelper.showTopToast(this, getString(R.string.empty_representante), AlertType.WarningType.getValue());
            return false;
        }
        if (!StringHelper.isDouble(mEdtTotal.getText().toString().trim())
                || !StringHelper.isDouble(mEdtEfectivo.getText().toString().trim())
                || !isEmptyOrDouble(mEdtCheque.getText().toString().trim())
                || !isEmptyOrDouble(mEdtDolar.getText().toString().trim())) {
            DialogHelper.showTopToast(this, getString(R.string.invalid_amount), AlertType.WarningType.getValue());
            return false;
        }
        return true;
    }

    /**
     * Lets an optional amount be left blank while still rejecting text that is not a number.
     */
    private boolean isEmptyOrDouble(String value) {
        return StringHelper.isEmpty(value) || StringHelper.isDouble(value);
    }

    private void sendRecibo() {
        // The trimmed values overwrite mRecibo in place, so they remain there even if the request
        // fails.
        mRecibo.setFecha(mEdtFecha.getText().toString().trim());
        mRecibo.setRepresentante_nombre(mEdtRepresentante.getText().toString().trim());
        mRecibo.setRepresentante_dni(mEdtRepresentanteDni.getText().toString().trim());
        mRecibo.setEfectivo(mEdtEfectivo.getText().toString().trim());
        mRecibo.setCheques_monto(mEdtCheque.getText().toString().trim());
        mRecibo.setDolares(mEdtDolar.getText().toString().trim());
        mRecibo.setTotal(mEdtTotal.getText().toString().trim());

        showProgress();
        // Confirm stays disabled until a callback re-enables it, so a second tap cannot send the
        // receipt twice.
        mBtnConfirm.setEnabled(false);
        PaymentController.getInstance().onReciboModificar(UserController.getInstance().getUser(), mRecibo, new SMResponse<ReciboModificarResponse>() {
            @Override
            public void onSuccess(ReciboModificarResponse response, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    mBtnConfirm.setEnabled(true);
                    if (response != null && checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                    // Only recibo_modificado equal to 1 counts as saved; any other value falls to
                    // the branches below.
                    if (response != null && response.getRecibo_modificado() == 1) {
                        DialogHelper.showTopToast(ADReciboEdicionActivity.this, getString(R.string.receipt_edited_ok), AlertType.SuccessType.getValue());
                        Intent result = new Intent();
                        // When the server returns no receipt, the locally edited mRecibo goes back
                        // instead.
                        result.putExtra("EDITED_RECEIPT", response.getRecibo() != null ? response.getRecibo() : mRecibo);
                        setResult(RESULT_OK, result);
                        finish();
                    } else if (response != null && !StringHelper.isEmpty(response.getError())) {
                        DialogHelper.showTopToast(ADReciboEdicionActivity.this, response.getError(), AlertType.ErrorType.getValue());
                    } else {
                        // A null response, or an unsaved reply with no message, offers a retry;
                        // sendRecibo reads the fields again.
                        DialogHelper.reintentar(ADReciboEdicionActivity.this, v -> sendRecibo());
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    mBtnConfirm.setEnabled(true);
                    DialogHelper.reintentar(ADReciboEdicionActivity.this, v -> sendRecibo());
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConfirm) {
            // Without a receipt the confirm tap is ignored, because sendRecibo writes into
            // mRecibo.
            if (mRecibo != null && validate()) {
                sendRecibo();
            }
        } else {
            super.onClick(v);
        }
    }
}
