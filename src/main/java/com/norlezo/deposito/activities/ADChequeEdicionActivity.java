/*
 * Edits one cheque. onCreate fills the fields from the cheque in KEY_CHEQUE and attaches a date
 * picker to each date field. The confirm button runs validate and then sendCheque, which posts
 * every field with the cheque id through PaymentController. On success the screen returns
 * RESULT_OK with the server's cheque, or the original when none comes back; otherwise it shows an
 * error toast or a retry dialog.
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

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ChequeEditarResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Edits a cheque (REQUEST_EDICION_CHEQUE): bank, branch, serial, issuer CUIT, dates and amount of
 * KEY_CHEQUE are sent to WS_CHEQUE_EDICION; the cheque the server returns goes back under
 * KEY_CHEQUE.
 */
public class ADChequeEdicionActivity extends ADBaseActivity implements View.OnClickListener {

    private EditText mEdtBanco, mEdtSucursal, mEdtSerie, mEdtCuit, mEdtFechaEmision, mEdtFechaCobro, mEdtMonto;
    private Button mBtnConfirm;
    /**
     * Cheque passed in; its id says which cheque is edited, and without it confirm does nothing.
     */
    private Cheque mCheque;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_cheque_edicion);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        mEdtBanco = findViewById(R.id.edtBanco);
        mEdtSucursal = findViewById(R.id.edtSucursal);
        mEdtSerie = findViewById(R.id.edtSerie);
        mEdtCuit = findViewById(R.id.edtCuit);
        mEdtFechaEmision = findViewById(R.id.edtFechaEmision);
        mEdtFechaCobro = findViewById(R.id.edtFechaCobro);
        mEdtMonto = findViewById(R.id.edtMonto);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        ImageView imgClose = findViewById(R.id.imgClose);

        // Closing returns without a result.
        imgClose.setOnClickListener(v -> finish());
        mBtnConfirm.setOnClickListener(this);
        // The date fields are not in this list; they are filled through a date picker.
        ResourcesHelper.disableFullscreenKeyboard(mEdtBanco, mEdtSucursal, mEdtSerie, mEdtCuit, mEdtMonto);
        initializeDate(mEdtFechaEmision);
        initializeDate(mEdtFechaCobro);

        mCheque = getIntent().getParcelableExtra("KEY_CHEQUE");
        if (mCheque != null) {
            mEdtBanco.setText(StringHelper.getValue(mCheque.getBanco()));
            mEdtSucursal.setText(StringHelper.getValue(mCheque.getSucursal()));
            mEdtSerie.setText(StringHelper.getValue(mCheque.getSerie()));
            mEdtCuit.setText(StringHelper.getValue(mCheque.getCuit()));
            mEdtFechaEmision.setText(StringHelper.getValue(mCheque.getFecha_emision()));
            mEdtFechaCobro.setText(StringHelper.getValue(mCheque.getFecha_cobro()));
            mEdtMonto.setText(StringHelper.getValue(mCheque.getMonto()));
        }
    }

    private void initializeDate(final EditText edt) {
        // Each date field gets its own calendar, which keeps the last date picked or read.
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            // DatePickerDialog reports a zero-based month, which is what Calendar.set expects.
            calendar.set(year, month, day);
            edt.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        };
        edt.setOnClickListener(v -> {
            // The picker opens at the date already in the field, as read by setCalendarTime, or
            // else at the calendar's current value.
            setCalendarTime(calendar, edt.getText().toString());
            new DatePickerDialog(this, date, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
    }

    private boolean validate() {
        // Serial, bank, a numeric amount and the collection date are required; branch, CUIT and
        // issue date may stay empty.
        if (StringHelper.isEmpty(mEdtSerie.getText().toString().trim())
                || StringHelper.isEmpty(mEdtBanco.getText().toString().trim())
                || !StringHelper.isDouble(mEdtMonto.getText().toString().trim())
                || StringHelper.isEmpty(mEdtFechaCobro.getText().toString().trim())) {
            DialogHelper.showTopToast(this, getString(R.string.empty_some_field), AlertType.WarningType.getValue());
            return false;
        }
        return true;
    }

    private void sendCheque() {
        showProgress();
        // The button stays disabled until the request ends, so a second tap cannot send the cheque
        // twice.
        mBtnConfirm.setEnabled(false);
        PaymentController.getInstance().onChequeEdicion(UserController.getInstance().getUser(), String.valueOf(mCheque.getId()),
                mEdtBanco.getText().toString().trim(), mEdtSucursal.getText().toString().trim(),
                mEdtSerie.getText().toString().trim(), mEdtCuit.getText().toString().trim().replace("-", ""),
                mEdtFechaEmision.getText().toString().trim(), mEdtFechaCobro.getText().toString().trim(),
                mEdtMonto.getText().toString().trim(), new SMResponse<ChequeEditarResponse>() {
                    @Override
                    public void onSuccess(ChequeEditarResponse response, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            mBtnConfirm.setEnabled(true);
                            if (response != null && checkErrors(response.getError())) {
                                reLogin();
                                return;
                            }
                            // Only cheque_modificado equal to 1 counts as saved.
                            if (response != null && response.getCheque_modificado() == 1) {
                                DialogHelper.showTopToast(ADChequeEdicionActivity.this, getString(R.string.cheque_edited_ok), AlertType.SuccessType.getValue());
                                Intent result = new Intent();
                                // The caller gets the server's cheque when present, otherwise the
                                // unchanged original.
                                result.putExtra("KEY_CHEQUE", response.getCheque() != null ? response.getCheque() : mCheque);
                                setResult(RESULT_OK, result);
                                finish();
                            } else if (response != null && !StringHelper.isEmpty(response.getError())) {
                                DialogHelper.showTopToast(ADChequeEdicionActivity.this, response.getError(), AlertType.ErrorType.getValue());
                            } else {
                                DialogHelper.reintentar(ADChequeEdicionActivity.this, v -> sendCheque());
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            mBtnConfirm.setEnabled(true);
                            // Retry sends the fields as they are at that moment, not as they were
                            // first sent.
                            DialogHelper.reintentar(ADChequeEdicionActivity.this, v -> sendCheque());
                        });
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConfirm) {
            // Nothing is sent when no cheque was passed in or validation fails; in the latter case
            // validate shows the warning.
            if (mCheque != null && validate()) {
                sendCheque();
            }
        } else {
            super.onClick(v);
        }
    }
}
