/*
 * Collects a transfer from box 1 to a chosen destination box, submits it through
 * PaymentController.onCajaTransferencia and returns the result to the calling screen. initialize
 * sets up the date picker, the live amount formatter and the spinners. The operation-type and
 * destination lists come from configuration JSON in preferences, and each starts with a
 * "seleccione" placeholder. Confirm, or Done on the amount keyboard, runs validate, which marks
 * every failing field in one pass. buildPayment then fills mPago, including the destination id
 * looked up in mCajasMap, and calls sendPayment. A registered payment sets RESULT_OK with mPago
 * and finishes the activity; otherwise a retry dialog resends the same mPago.
 */
package com.norlezo.deposito.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.PedidoPagoResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Caja;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ADPaymentTransferenceActivity extends ADBaseActivity implements View.OnClickListener {

    private Button mBtnConfirm;
    private TextView mMontoLayout, mTipoIngresoLayout, mCajaDestinoLayout;
    private EditText mEdtMonto;
    private EditText mEdtNotas;
    private EditText mEdtFechaPago;
    private Spinner mSpnCaja;
    private Spinner mSpnCajaDestino;
    private Spinner mSpnTipoMoneda;
    private Spinner mSpnTipoIngreso;

    /**
     * Picker state: it opens the dialog at its date and keeps the last date picked; it starts at
     * the current time.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private Pago mPago;
    /**
     * Maps each destination name shown in mSpnCajaDestino to its box id, with the placeholder
     * mapped to -1. It stays null when the configuration lists no boxes.
     */
    private HashMap<String, Long> mCajasMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_payment_transference);

        setupNavigationDrawer();
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);
        mMontoLayout = findViewById(R.id.montoLayout);
        mEdtMonto = findViewById(R.id.edtMonto);
        mEdtNotas = findViewById(R.id.edtNotas);

        mSpnCaja = findViewById(R.id.spnCaja);
        mSpnCajaDestino = findViewById(R.id.spnCajaDestino);
        mSpnTipoMoneda = findViewById(R.id.spnCurrency);
        mSpnTipoIngreso = findViewById(R.id.spnTipoIngreso);
        mTipoIngresoLayout = findViewById(R.id.tipoIngresoLayout);
        mCajaDestinoLayout = findViewById(R.id.cajaDestinoLayout);
        mEdtFechaPago = findViewById(R.id.edtFecha);
        mEdtFechaPago.setText(StringHelper.today());

        initialize();
    }

    private void initialize(){
        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{mEdtFechaPago, mEdtMonto, mEdtNotas});
        // Stores the picked year, zero-based month and day as given, matching Calendar's month
        // base, then rewrites the date field.
        final DatePickerDialog.OnDateSetListener date = (datePicker, year, month, day) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);
            updatePaymentDate();
        };

        mEdtFechaPago.setOnClickListener(view ->
            new DatePickerDialog(ADPaymentTransferenceActivity.this, date, mCalendar
                    .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH)).show()
        );

        mEdtMonto.requestFocus();
        // Done on the amount keyboard triggers the confirm button, so it takes the same validate
        // and buildPayment path.
        mEdtMonto.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });
        mEdtMonto.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });

        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Text last written by this watcher; matching input is ignored so the watcher's own
            // setText does not reformat again.
            private String current = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clearing the field writes "0,00"; that write comes back through this method,
                // which formats it to "0,00" and records it in current.
                if(StringHelper.isEmpty(mEdtMonto.getText().toString())){
                    mEdtMonto.setText("0,00");
                    return;
                }
                if (!charSequence.toString().equals(current)) {
                    // Detached during the rewrite and reattached after it, so setText cannot call
                    // this method recursively.
                    mEdtMonto.removeTextChangedListener(this);
                    // Digits are taken as cents: typing 7 into "0,00" yields "0,007", which is
                    // cleaned to "0007", and 7 / 100 shows as "0,07".
                    String cleanString = charSequence.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    // Show the amount with '.' as thousands and ',' as decimal separator
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed/100));
                    // The '%' placeholder swaps the separators: 100000 cents formats as
                    // "$1,000.00", drops the "$" and becomes "1.000,00".
                    formatted = formatted.replace("$", "").replace(",", "%").replace(".", ",").replace("%", ".");
                    current = formatted;
                    mEdtMonto.setText(formatted);
                    mEdtMonto.setSelection(formatted.length());
                    mEdtMonto.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        buildSpinners();
    }

    private void buildSpinners(){
        // Currency and caja lists come from fixed resources and are filled whether or not
        // configuration is stored.
        ArrayAdapter<CharSequence> spinnerTipoMoneda = ArrayAdapter.createFromResource(this,
                R.array.currency_type_array, R.layout.item_spinner_media);
        spinnerTipoMoneda.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnTipoMoneda.setAdapter(spinnerTipoMoneda);

        ArrayAdapter<CharSequence> spinnerCajaIngreso = ArrayAdapter.createFromResource(this,
                R.array.caja_type_array, R.layout.item_spinner_media);
        spinnerCajaIngreso.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnCaja.setAdapter(spinnerCajaIngreso);

        // Without stored configuration, neither the operation-type nor the destination spinner
        // gets an adapter and mCajasMap stays null. validate then marks both fields as invalid.
        String strConfig = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
        if(!StringHelper.isEmpty(strConfig)){
            Gson gson = new Gson();
            ConfigResponse configResponse = gson.fromJson(strConfig, ConfigResponse.class);
            if (configResponse != null && configResponse.getTipo_caja_transferencia() != null && configResponse.getTipo_caja_transferencia().size()>0){
                List<String> tipoCaja = new ArrayList<>();
                // The placeholder goes first so no real option starts selected; validate rejects a
                // selection equal to this same string.
                tipoCaja.add(getString(R.string.seleccione));
                tipoCaja.addAll(configResponse.getTipo_caja_transferencia());
                ArrayAdapter<String> tipoCajaTransferencia = new ArrayAdapter<>(this, R.layout.item_spinner_media, tipoCaja);
                tipoCajaTransferencia.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnTipoIngreso.setAdapter(tipoCajaTransferencia);
            }
            if (configResponse != null && configResponse.getCajas() != null && configResponse.getCajas().size()>0){
                List<String> cajaDestino = new ArrayList<>();
                mCajasMap = new HashMap<>();
                // The placeholder maps to -1, the value validate treats as "no destination
                // chosen".
                mCajasMap.put(getString(R.string.seleccione), -1L);
                cajaDestino.add(getString(R.string.seleccione));
                // Box 1 is the source box, so it is not offered as a destination
                for (Caja caja : configResponse.getCajas()) {
                    // Names double as map keys, so two boxes sharing a name both appear in the
                    // list, but both resolve to the later id.
                    if(caja.getId()!=1L){
                        cajaDestino.add(caja.getNombre());
                        mCajasMap.put(caja.getNombre(), caja.getId());
                    }
                }
                ArrayAdapter<String> arrayCajaDestino = new ArrayAdapter<>(this, R.layout.item_spinner_media, cajaDestino);
                arrayCajaDestino.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnCajaDestino.setAdapter(arrayCajaDestino);
            }
        }
    }

    private void updatePaymentDate(){
        String format = "yyyy-MM-dd";
        // Produces the year-month-day text that buildPayment copies into fecha_pago.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        mEdtFechaPago.setText(sdf.format(mCalendar.getTime()));
    }

    private boolean validate(){
        // No check returns early, so every invalid field is marked in the same pass; bRet only
        // ever moves from true to false.
        boolean bRet = mEdtFechaPago != null &&
                mEdtMonto != null &&
                mSpnCaja != null &&
                mSpnTipoMoneda != null
                && !(StringHelper.isEmpty(mEdtFechaPago.getText().toString())
                || StringHelper.isEmpty(mEdtMonto.getText().toString())
                || StringHelper.isEmpty(mSpnCaja.getSelectedItem().toString())
                || StringHelper.isEmpty(mSpnTipoMoneda.getSelectedItem().toString()));
        // Reverses the display format: "1.000,00" drops the '.' and swaps ',' for '.', giving
        // 1000.00, while "0,00" gives 0 and is rejected.
        double montoIngreso = Double.parseDouble(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        if (montoIngreso <= 0){
            showError(mMontoLayout, getString(R.string.invalid_amount));
            bRet = false;
        }else{
            hideError(mMontoLayout);
        }

        // Fails when there is no box data, nothing is selected, or the placeholder with id -1 is
        // selected.
        if(mCajasMap == null || mSpnCajaDestino.getSelectedItem() == null || mCajasMap.get(mSpnCajaDestino.getSelectedItem().toString()) == -1){
            showError(mCajaDestinoLayout, getString(R.string.invalid_box));
            bRet = false;
        }else{
            hideError(mCajaDestinoLayout);
        }

        // Rejects a missing selection or the "seleccione" placeholder at the top of the list.
        if (mSpnTipoIngreso.getSelectedItem() == null || mSpnTipoIngreso.getSelectedItem().toString().compareTo(getString(R.string.seleccione))==0) {
            showError(mTipoIngresoLayout, getString(R.string.invalid_operation_type));
            bRet = false;
        }else{
            hideError(mTipoIngresoLayout);
        }

        return bRet;
    }

    private void buildPayment(){
        mPago = new Pago("Efectivo");
        mPago.setCaja("1");
        // Sends the id mapped to the selected name as text, so a box with id 5 is sent as "5";
        // validate has already excluded the placeholder.
        mPago.setCajaDestino(String.valueOf(mCajasMap.get(mSpnCajaDestino.getSelectedItem().toString())));
        mPago.setFecha_pago(mEdtFechaPago.getText().toString());
        // The amount is sent as plain decimal text, for example "1000.00", the same conversion
        // validate checked.
        mPago.setMonto(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        mPago.setMoneda(mSpnTipoMoneda.getSelectedItem().toString());
        mPago.setTipo_pago(mSpnTipoIngreso.getSelectedItem().toString());
        if(mEdtNotas != null && !StringHelper.isEmpty(mEdtNotas.getText().toString())){
            mPago.setDescripcion(mEdtNotas.getText().toString());
        }
        sendPayment();
    }

    private void sendPayment(){
        // The progress indicator stays visible until one of the UI-thread callbacks hides it.
        showProgress();
        PaymentController.getInstance().onCajaTransferencia(UserController.getInstance().getUser(), mPago, new SMResponse<PedidoPagoResponse>() {
            @Override
            public void onSuccess(PedidoPagoResponse response, int statusCode) {
                // Only the first error is examined; when checkErrors returns true, reLogin runs
                // and nothing further is posted.
                if(response != null && response.getError() !=null && response.getError().size()>0){
                    if(checkErrors(response.getError().get(0))){
                        reLogin();
                        return;
                    }
                }
                // Posted with runOnUiThread so the dialogs and progress changes run on the main
                // thread whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Success requires pago_registrado to be exactly "1"; any other value, or
                        // a null response, falls through to the retry dialog.
                        if(response != null && !StringHelper.isEmpty(response.getPago_registrado()) && response.getPago_registrado().compareTo("1")==0){
                            DialogHelper.showTopToast(ADPaymentTransferenceActivity.this, response.getPago_descripcion(), AlertType.SuccessType.getValue());
                            returnToDetails(response.getPago_finalizado());
                        }else{
                            // Retrying calls sendPayment again with the same mPago, so changes
                            // made to the form after confirming are not picked up.
                            DialogHelper.reintentar(ADPaymentTransferenceActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    sendPayment();
                                }
                            });
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(ADPaymentTransferenceActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                sendPayment();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Returns the sent payment and the server's pago_finalizado value under fixed keys with
     * RESULT_OK, then finishes.
     */
    private void returnToDetails(String result){
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_PAYMENT", mPago);
        b.putString("KEY_PAYMENT_COMPLETED", result);
        returnIntent.putExtras(b);
        setResult(RESULT_OK,returnIntent);
        finish();
    }
    @Override
    public void onClick(View view) {
        // The payment is built only after validate passes; on failure validate has already marked
        // the invalid fields.
        if(view.getId() == R.id.btnConfirm && validate()){
            buildPayment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setItemDefaultSelected(3);
    }

}
