/*
 * Collects a cash deposit into box 1, submits it through PaymentController.onCajaIngreso and
 * returns the result to the calling screen. onCreate binds the views, then initialize sets up the
 * date picker, the live amount formatter and the spinners. The income-type options come from
 * configuration JSON stored in preferences. Pressing confirm, or Done on the amount keyboard, runs
 * validate; if it passes, buildPayment fills mPago and calls sendPayment. A registered payment
 * sets RESULT_OK with mPago and finishes the activity, while any other outcome offers a retry that
 * resends the same mPago.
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
import android.widget.ScrollView;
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
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ADPaymentDepositActivity extends ADBaseActivity implements View.OnClickListener {

    private Button mBtnConfirm;
    private TextView mMontoLayout;
    private TextView mNotasLayout;
    private EditText mEdtMonto;
    private EditText mEdtNotas;
    private EditText mEdtFechaPago;
    private Spinner mSpnCaja;
    private Spinner mSpnTipoMoneda;
    private Spinner mSpnTipoIngreso;

    /**
     * Holds the date chosen in the picker and sets where the picker opens; it starts at the
     * current time and only the date listener changes it.
     */
    private Calendar mCalendar = Calendar.getInstance();
    /**
     * Built in buildPayment just before sending, then reused unchanged by each retry and handed
     * back to the caller in returnToDetails.
     */
    private Pago mPago;
    private ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_payment_deposit);

        setupNavigationDrawer();
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);
        mMontoLayout = findViewById(R.id.montoLayout);
        mNotasLayout = findViewById(R.id.notasLayout);
        mEdtMonto = findViewById(R.id.edtMonto);
        mEdtNotas = findViewById(R.id.edtNotas);

        mSpnCaja = findViewById(R.id.spnCaja);
        mSpnTipoMoneda = findViewById(R.id.spnCurrency);
        mSpnTipoIngreso = findViewById(R.id.spnTipoIngreso);
        mEdtFechaPago = findViewById(R.id.edtFecha);
        mScrollView = findViewById(R.id.scrollView);
        // The field starts with StringHelper.today(); mCalendar is only formatted into it after
        // the user picks a date.
        mEdtFechaPago.setText(StringHelper.today());

        initialize();
    }

    private void initialize(){
        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{mEdtFechaPago, mEdtMonto, mEdtNotas});
        // DatePickerDialog reports a zero-based month, the same base Calendar.MONTH uses, so the
        // values are stored as given before the field is refreshed.
        final DatePickerDialog.OnDateSetListener date = (datePicker, year, month, day) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, month);
            mCalendar.set(Calendar.DAY_OF_MONTH, day);
            updatePaymentDate();
        };

        mEdtFechaPago.setOnClickListener(view ->
            new DatePickerDialog(ADPaymentDepositActivity.this, date, mCalendar
                    .get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                    mCalendar.get(Calendar.DAY_OF_MONTH)).show()
        );

        mEdtMonto.requestFocus();
        // Done on the keyboard acts like pressing confirm, so it goes through the same validate
        // and buildPayment path in onClick.
        mEdtMonto.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });

        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last text this watcher wrote itself; input equal to it is skipped so the watcher's
            // own setText is not formatted twice.
            private String current = "";
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //no implementation
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // An emptied field is reset to "0,00"; that setText calls this method again, which
                // formats "0,00" into the same "0,00" and stores it in current.
                if(StringHelper.isEmpty(mEdtMonto.getText().toString())){
                    mEdtMonto.setText("0,00");
                    return;
                }
                if (!charSequence.toString().equals(current)) {
                    // The listener is removed while the text is rewritten and added back
                    // afterwards, so setText does not call this method recursively.
                    mEdtMonto.removeTextChangedListener(this);
                    // Every digit is read as cents: typing 5 after "0,00" gives "0,005", which is
                    // cleaned to "0005", and 5 / 100 then shows as "0,05".
                    String cleanString = charSequence.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    // Show the amount with '.' as thousands and ',' as decimal separator
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed/100));
                    // Passing through the '%' placeholder swaps the two separators: 123456 cents
                    // formats as "$1,234.56", loses the "$" and becomes "1.234,56".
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
        // If the stored configuration is missing or lists no income types, this spinner gets no
        // adapter. Its selected item then stays null, and validate returns false without showing
        // an error.
        String strConfig = StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS");
        if(!StringHelper.isEmpty(strConfig)){
            Gson gson = new Gson();
            ConfigResponse configResponse = gson.fromJson(strConfig, ConfigResponse.class);
            if (configResponse != null && configResponse.getTipo_ingreso_efectivo() != null && configResponse.getTipo_ingreso_efectivo().size()>0){
                List<String> tipoIngreso = new ArrayList<>(configResponse.getTipo_ingreso_efectivo());
                ArrayAdapter<String> spinnerTipoIngreso = new ArrayAdapter<>(this, R.layout.item_spinner_media, tipoIngreso);
                spinnerTipoIngreso.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnTipoIngreso.setAdapter(spinnerTipoIngreso);
            }
        }

        // Currency and caja options come from fixed string-array resources, so they are filled
        // even when no configuration is stored.
        ArrayAdapter<CharSequence> spinnerTipoMoneda = ArrayAdapter.createFromResource(this,
                R.array.currency_type_array, R.layout.item_spinner_media);
        spinnerTipoMoneda.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnTipoMoneda.setAdapter(spinnerTipoMoneda);

        ArrayAdapter<CharSequence> spinnerCajaIngreso = ArrayAdapter.createFromResource(this,
                R.array.caja_type_array, R.layout.item_spinner_media);
        spinnerCajaIngreso.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnCaja.setAdapter(spinnerCajaIngreso);
    }

    private void updatePaymentDate(){
        String format = "yyyy-MM-dd";
        // Produces the year-month-day text that buildPayment later copies into fecha_pago.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        mEdtFechaPago.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Returns true only when all fields are present, the amount is above zero and notes are
     * filled; a failure in the first group returns false without marking any field.
     */
    private boolean validate(){
        if (mEdtFechaPago != null &&
                mEdtMonto != null &&
                mSpnCaja != null &&
                mSpnTipoMoneda != null &&
                !StringHelper.isEmpty(mEdtFechaPago.getText().toString())
                && !StringHelper.isEmpty(mEdtMonto.getText().toString())
                && !StringHelper.isEmpty(mSpnCaja.getSelectedItem().toString())
                && !StringHelper.isEmpty(mSpnTipoMoneda.getSelectedItem().toString())
                && mSpnTipoIngreso.getSelectedItem() != null) {
            // Turns the display text back into a plain decimal: "1.234,56" drops the '.' and swaps
            // ',' for '.', giving 1234.56, while "0,00" parses to 0 and fails.
            double montoIngreso = Double.parseDouble(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
            if (montoIngreso <= 0){
                showError(mMontoLayout, getString(R.string.invalid_amount));
                return false;
            }
            hideError(mMontoLayout);

            if(mEdtNotas != null && mEdtNotas.getText() != null && !StringHelper.isEmpty(mEdtNotas.getText().toString())){
                hideError(mNotasLayout);
                return true;
            }
            showError(mNotasLayout, getString(R.string.invalid_notes));
            // Scrolls to the bottom so the notes error can be seen.
            mScrollView.fullScroll(View.FOCUS_DOWN);
        }

        return false;
    }

    private void buildPayment(){
        mPago = new Pago("Efectivo");
        // The caja is always sent as "1". The amount is sent as plain decimal text, for example
        // "1234.56", using the same conversion validate checked.
        mPago.setCaja("1");
        mPago.setFecha_pago(mEdtFechaPago.getText().toString());
        mPago.setMonto(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        mPago.setMoneda(mSpnTipoMoneda.getSelectedItem().toString());
        mPago.setTipo_pago(mSpnTipoIngreso.getSelectedItem().toString());
        if(mEdtNotas != null && !StringHelper.isEmpty(mEdtNotas.getText().toString())){
            mPago.setDescripcion(mEdtNotas.getText().toString());
        }
        sendPayment();
    }

    private void sendPayment(){
        showProgress();
        PaymentController.getInstance().onCajaIngreso(UserController.getInstance().getUser(), mPago, new SMResponse<PedidoPagoResponse>() {
            @Override
            public void onSuccess(PedidoPagoResponse response, int statusCode) {
                // Only the first error is checked; when checkErrors returns true, reLogin is
                // called and the method returns before any UI work is posted.
                if(response != null && response.getError() !=null && response.getError().size()>0){
                    if(checkErrors(response.getError().get(0))){
                        reLogin();
                        return;
                    }
                }
                // UI changes are posted with runOnUiThread, so they run on the main thread
                // whichever thread delivers the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // The payment counts as registered only when pago_registrado is exactly
                        // "1"; any other value, or a null response, leads to the retry dialog.
                        if(response != null && !StringHelper.isEmpty(response.getPago_registrado()) && response.getPago_registrado().compareTo("1")==0){
                            DialogHelper.showTopToast(ADPaymentDepositActivity.this, response.getPago_descripcion(), AlertType.SuccessType.getValue());
                            returnToDetails(response.getPago_finalizado());
                        }else{
                            // Retry calls sendPayment rather than buildPayment, so the same mPago
                            // is resent without rereading the form.
                            DialogHelper.reintentar(ADPaymentDepositActivity.this, new View.OnClickListener() {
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
                        DialogHelper.reintentar(ADPaymentDepositActivity.this, new View.OnClickListener() {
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
     * Hands back the sent payment, the server's pago_finalizado value and the selected currency
     * under fixed keys, then closes the screen.
     */
    private void returnToDetails(String result){
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_PAYMENT", mPago);
        b.putString("KEY_PAYMENT_COMPLETED", result);
        b.putString("KEY_CASH_CURRENCY_PAYMENT", mSpnTipoMoneda.getSelectedItem().toString());
        returnIntent.putExtras(b);
        setResult(RESULT_OK,returnIntent);
        finish();
    }
    @Override
    public void onClick(View view) {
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
