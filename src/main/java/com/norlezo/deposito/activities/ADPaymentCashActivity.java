/*
 * Records a cash payment from a form with amount, date, cash box, currency, exchange rate, notes,
 * client and an optional order. The amount and rate fields are re-masked on every keystroke into
 * dot-thousands, comma-decimal text, and each change recomputes a USD figure by dividing amount by
 * rate. The client is resolved in one of two ways: picking from an autocomplete list built from
 * the OrderController client list, or entering a six-digit order number, which fetches the order
 * and fills in its client. Both paths leave the client's CUIT in mSearchedCuit, and any edit of
 * the client text clears it. On confirm, validate gates buildPayment, which assembles a Pago and
 * sends it through PaymentController. When the payment is registered, the screen opens the
 * movement detail and finishes with RESULT_OK.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.api.response.PedidoPagoResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Handles clicks for the clear-order icon and the confirm button itself. Every other listener is
 * attached in initialize.
 */
public class ADPaymentCashActivity extends ADBaseActivity implements View.OnClickListener {

    ImageView mImgClearOrder;
    /**
     * Order the payment belongs to. It is set from the launching intent or a successful lookup and
     * nulled by clearOrder. validate rejects order text that has no matching object here.
     */
    Pedido mPedido;
    EditText mEdtPedido;
    private EditText mEdtFechaPago;

    private TextView mTxtFechaPago;
    private EditText mEdtMonto;
    private TextView mEdtMontoUsd;
    private EditText mEdtCotizacion;
    private EditText mEdtNotas;
    CustomEditText mEdtCliente;
    private Spinner mSpnCaja;
    private Spinner mSpnTipoMoneda;
    private Button mBtnConfirm;

    private TextView mMontoLayout;
    private TextView mClienteLayout;
    /**
     * Backs the date picker. It starts at the current time, so the first dialog opens on today,
     * and later dialogs reopen on the last picked date.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private String mCurrencyCash;
    /**
     * Payment type from the intent, passed unchanged to onSendCashPayment. When empty, the order
     * field is disabled in onCreate.
     */
    private String mTipoPago;
    /**
     * CUIT of the resolved client and the value sent as the payment's cuit. The client field's
     * watcher nulls it on every text change, so it must always be assigned after any setText on
     * that field.
     */
    private String mSearchedCuit;
    /**
     * Upper-cased search name mapped to CUIT. Its keys are also the autocomplete entries, so a
     * picked suggestion always finds its CUIT here.
     */
    private Map<String, String> mClientesMap;
    /**
     * Built by buildPayment and kept so that retries resend the same object and returnToDetails
     * can hand it back.
     */
    private Pago mPago;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_payment_cash);
        setupNavigationDrawer();

        mImgClearOrder = findViewById(R.id.imgClearOrder);
        mImgClearOrder.setOnClickListener(this);

        mBtnConfirm = findViewById(R.id.btnConfirm);
        mBtnConfirm.setOnClickListener(this);

        mMontoLayout = findViewById(R.id.montoLayout);
        mClienteLayout = findViewById(R.id.clienteLayout);
        mTxtFechaPago = findViewById(R.id.txtFechaPago);
        mEdtMonto = findViewById(R.id.edtMonto);
        mEdtCotizacion = findViewById(R.id.edtCotizacion);
        mEdtMontoUsd = findViewById(R.id.edtMontoUsd);
        mEdtNotas = findViewById(R.id.edtNotas);
        mSpnCaja = findViewById(R.id.spnCaja);
        mSpnTipoMoneda = findViewById(R.id.spnCurrency);
        mEdtPedido = findViewById(R.id.edtPedido);
        mEdtCliente = findViewById(R.id.edtCliente);

        mEdtFechaPago = findViewById(R.id.edtFecha);
        // The initial value comes from StringHelper.today(), while dates picked later are written
        // as yyyy-MM-dd by updatePaymentDate.
        mEdtFechaPago.setText(StringHelper.today());
        // This runs before the rate watcher is attached, so the initial rate is shown as returned,
        // without masking.
        mEdtCotizacion.setText(getQuotation());

        // The adapters must exist before setSelectionSprinner can choose an entry in the currency
        // spinner.
        buildSpinners();

        // An optional currency passed by the caller preselects the matching entry of
        // currency_type_array.
        mCurrencyCash = getIntent().getStringExtra("KEY_CURRENCY_CASH");
        if(!StringHelper.isEmpty(mCurrencyCash)){
            setSelectionSprinner(mSpnTipoMoneda, R.array.currency_type_array, mCurrencyCash,
                    R.layout.item_spinner_media, R.layout.simple_spinner_item);
        }

        initialize();

        // This must run before the setClient call below, because setClient reads mClientesMap,
        // which is created here.
        builtAutoCompleteField();

        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
        mTipoPago = getIntent().getStringExtra("KEY_PAYMENT_TYPE");

        // Without a payment type, the order cannot be typed. With one, only the date label
        // changes.
        if(StringHelper.isEmpty(mTipoPago)){
            mEdtPedido.setEnabled(false);
        } else {
            mTxtFechaPago.setText(getString(R.string.fecha_ingreso_title));
        }

        // Setting the order text fires the order field's watcher, so a six-digit id also triggers
        // getPedidoById. Disabling the field afterwards only blocks further typing.
        if(mPedido != null && mPedido.getId() > 0){
            mEdtPedido.setText(String.valueOf(mPedido.getId()));
            mEdtPedido.setEnabled(false);
            setClient(mPedido.getRazon_social().toUpperCase() + " - " + mPedido.getCliente().toUpperCase());
        }
    }

    private void initialize(){
        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{mEdtPedido, mEdtFechaPago, mEdtMonto, mEdtNotas, mEdtCotizacion, mEdtCliente});

        /**
         *   Calendar Setting
         */
        final DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
                // The picker's month is zero-based like Calendar.MONTH, so it is stored without
                // adjustment.
                mCalendar.set (Calendar.YEAR, year);
                mCalendar.set (Calendar.MONTH, monthOfYear);
                mCalendar.set (Calendar.DAY_OF_MONTH, dayOfMonth);
                updatePaymentDate ();
        };

        mSpnTipoMoneda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
                // Entry 0 of the currency spinner uses the app's dollar rate, and every other
                // entry uses Constantes.DOLLAR_TO_DOLLAR_QUOTATION. The USD figure is then
                // recomputed.
                if(position == 0) {
                    mEdtCotizacion.setText(getQuotation());
                } else {
                    mEdtCotizacion.setText(Constantes.DOLLAR_TO_DOLLAR_QUOTATION);
                }

                calculateQuotation();
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent) {

            }
        });

        // Each tap opens a new dialog seeded from mCalendar, so it shows the last chosen date.
        mEdtFechaPago.setOnClickListener(v -> new DatePickerDialog (ADPaymentCashActivity.this, date, mCalendar.get (Calendar.YEAR),
                    mCalendar.get (Calendar.MONTH), mCalendar.get (Calendar.DAY_OF_MONTH)).show ());

        mEdtMonto.requestFocus();
        // The keyboard's Done action on the amount submits the form through the confirm button's
        // click path, including validation.
        mEdtMonto.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mBtnConfirm.callOnClick();
                return true;
            }
            return false;
        });

        // The field text at this point is the picked map key, so setClient finds its CUIT
        // directly.
        mEdtCliente.setOnItemClickListener((parent, view, position, id) -> {
                setClient(mEdtCliente.getText().toString().toUpperCase());
                ResourcesHelper.hideKeyboard(ADPaymentCashActivity.this);
        });

        mEdtCliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit, including programmatic setText, invalidates the resolved client. This
                // is why code that fills this field assigns mSearchedCuit only after the setText
                // call.
                mSearchedCuit = null;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEdtMonto.addTextChangedListener(new TextWatcher() {
            // Last masked text this watcher wrote. When the text equals it, the change was the
            // watcher's own setText and is skipped.
            private String current = "";

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // An emptied field is reset to "0,00". That setText re-enters this method and is
                // masked like any other input.
                if(StringHelper.isEmpty(mEdtMonto.getText().toString())) {
                    mEdtMonto.setText("0,00");
                } else {
                    String formatted = null;
                    if (!s.toString().equals(current)) {
                        // The listener is detached while rewriting the text so that its own
                        // setText does not recurse, then reattached below.
                        mEdtMonto.removeTextChangedListener(this);

                        // Every separator is stripped and the digits are read as cents. Typing 3
                        // after "0,05" gives "0,053", then "0053", then 53, then 0.53, shown as
                        // "0,53". The digits 123456 become 1234.56, which Locale.CANADA formats as
                        // "$1,234.56". After the "$" is removed and the "%" swap exchanges "," and
                        // ".", the result is "1.234,56".
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                        double parsed = Double.parseDouble(cleanString);
                        formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).
                                replace("$", "").replace("€", "").
                                replace(",", "%").replace(".", ",").replace("%", ".");

                        current = formatted;
                        mEdtMonto.setText(formatted);

                        // The cursor is moved to the end so the next digit is appended and pushes
                        // the earlier digits left.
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
                // This runs after every change, including the watcher's own rewrite, so the USD
                // field tracks the final text.
                calculateQuotation();
            }
        });

        mEdtCotizacion.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                if(StringHelper.isEmpty(mEdtCotizacion.getText().toString())) {
                    // An emptied rate falls back to the configured dollar value instead of "0,00".
                    mEdtCotizacion.setText(UserController.getInstance().getConfig().getConfig().getDolar());
                } else {
                    String formatted = null;
                    // Uses the same cents masking as the amount, so the digits 35000 become
                    // "350,00".
                    if (!s.toString().equals(current)) {
                        mEdtCotizacion.removeTextChangedListener(this);

                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                        double parsed = Double.parseDouble(cleanString);
                        formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).
                                replace("$", "").replace("€", "").
                                replace(",", "%").replace(".", ",").replace("%", ".");

                        current = formatted;
                        mEdtCotizacion.setText(formatted);

                        mEdtCotizacion.setSelection(formatted.length());
                        mEdtCotizacion.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateQuotation();
            }
        });

        mEdtPedido.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A lookup starts only when the trimmed text is exactly six characters. Any other
                // length clears the client and lets it be typed again.
                if (mEdtPedido == null || mEdtPedido.getText() == null || StringHelper.isEmpty(mEdtPedido.getText().toString())
                        || mEdtPedido.getText().toString().trim().length() != 6) {
                    mEdtCliente.setText(Constantes.EMPTY);
                    mEdtCliente.setEnabled(true);
                    return;
                }
                getPedidoById(mEdtPedido.getText().toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Converts both masked fields back to numbers and writes amount divided by rate into the USD
     * field. If either field is empty, it returns and leaves the USD field as it was.
     */
    private void calculateQuotation(){
        if (mEdtMonto == null || mEdtCotizacion == null ||
                StringHelper.isEmpty(mEdtMonto.getText().toString()) || StringHelper.isEmpty(mEdtCotizacion.getText().toString()))
            return;

        // The amount is shown as "12.345,67", so the thousands dots are removed and the decimal
        // comma becomes a dot, giving 12345.67. The quotation field is masked the same way.
        double monto = Double.valueOf(mEdtMonto.getText().toString().replace(" ", "").replace(".", "").replace(",", "."));
        double cotizacion = Double.valueOf(mEdtCotizacion.getText().toString().replace(" ", "").replace(".", "").replace(",", "."));
        double total = monto / cotizacion;
        // With "#.00", a total below one has no leading digit. For example, 100,00 / 350,00 =
        // 0.2857, which formats as ".29" and is then prefixed to "0.29". 1234.56 / 350 gives
        // "3.53". Commas are replaced because DecimalFormat follows the device locale's decimal
        // separator.
        DecimalFormat formatter = new DecimalFormat("#.00");
        String result = formatter.format(total).replace(",", ".");
        if(result.trim().substring(0,1).compareTo(".") == 0){
            result = "0" + result;
        }
        mEdtMontoUsd.setText(StringHelper.formatAmount(result.replace(",", ".")));
    }

    /**
     * Prefers mCotizacionDolar and falls back to the dollar value from the user config when it is
     * empty.
     */
    private String getQuotation(){
        if(StringHelper.isEmpty(mCotizacionDolar)){
            return UserController.getInstance().getConfig().getConfig().getDolar();
        }
        return mCotizacionDolar;
    }

    /**
     * Emptying the order text also fires the order watcher, which clears and re-enables the client
     * field again. The icon is hidden until another lookup succeeds.
     */
    private void clearOrder(){
        mPedido = null;
        mEdtPedido.setText(Constantes.EMPTY);
        mEdtCliente.setText(Constantes.EMPTY);
        mImgClearOrder.setVisibility(View.GONE);
        mEdtCliente.setEnabled(true);
    }

    /**
     * The map is created before the early returns, so setClient can always query it even when
     * there are no clients.
     */
    private void builtAutoCompleteField(){
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if(clientes == null || clientes.size() <= 0){
            return;
        }
        List<String> clientNames = new ArrayList<>();
        for( Cliente cliente : clientes){
            // Clients without a name or CUIT are skipped. The key itself comes from
            // getNombre_busquedas.
            if(cliente == null || StringHelper.isEmpty(cliente.getNombre()) || StringHelper.isEmpty(cliente.getCuit())) continue;
            // When two clients share a search name, the later CUIT replaces the earlier one in the
            // map, while the list keeps both names.
            mClientesMap.put(cliente.getNombre_busquedas().toUpperCase(), cliente.getCuit());
            clientNames.add(cliente.getNombre_busquedas().toUpperCase());
        }
        if(clientNames.size() <= 0){
            return;
        }

        final FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<>(getBaseContext(), R.layout.simple_spinner_item, clientNames);
        // Suggestions appear from the first typed character.
        mEdtCliente.setThreshold(1);
        mEdtCliente.setAdapter(adapter);
    }

    /**
     * Looks for the order's CUIT among the known CUITs, used when the display text is not a map
     * key. It reads mPedido, so it only makes sense after an order has been set. On a match, the
     * client field shows the CUIT itself.
     */
    private boolean findClient(){
        List<String> array = new ArrayList<>(mClientesMap.values());

        for( String cliente : array){
            if(StringHelper.isEmpty(mPedido.getCuit())){
                continue;
            }
            if(mPedido.getCuit().compareTo(cliente) == 0){
                // The text is set before mSearchedCuit because the client watcher nulls
                // mSearchedCuit on every change.
                mEdtCliente.setText(cliente);
                mSearchedCuit = cliente;
                return true;
            }
        }
        return false;
    }

    /**
     * Resolves a "RAZON - NOMBRE" string to a CUIT. It tries a direct key lookup first, then
     * matches the current order's CUIT. If both fail, it warns and leaves mSearchedCuit unset, so
     * validate will reject the form.
     */
    final void setClient(final String client){
        if(StringHelper.isEmpty(mClientesMap.get(client))){
            if(!findClient()) {
                DialogHelper.showTopToast(this,
                        getString(R.string.not_client), AlertType.WarningType.getValue());
            }
        } else {
            // For example, "ACME SA - JUAN-PEREZ" gives the parts "ACME SA " and "JUAN-PEREZ", and
            // the field then shows "JUANPEREZ".
            String[] parts = client.split("\\- ");
            // Keys are expected to contain "- ". parts[1] is the text between the first and second
            // separator, with any remaining dashes removed. As above, mSearchedCuit has to be set
            // after setText.
            mEdtCliente.setText(parts[1].replace("-", ""));
            mSearchedCuit = mClientesMap.get(client);
        }
    }

    /**
     * The date is sent as shown, so the picker writes it as yyyy-MM-dd.
     */
    private void updatePaymentDate() {
        final SimpleDateFormat varSdf = new SimpleDateFormat("yyyy-MM-dd");
        mEdtFechaPago.setText(varSdf.format(mCalendar.getTime()));
    }

    /**
     * Both spinners use the compact item layout for the closed view and simple_spinner_item for
     * the drop-down.
     */
    private void buildSpinners(){
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.currency_type_array, R.layout.item_spinner_media);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnTipoMoneda.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this,
                R.array.caja_type_array, R.layout.item_spinner_media);
        adapter.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnCaja.setAdapter(adapter);
    }

    /**
     * Runs every check without stopping at the first failure. Field errors are shown inline, and a
     * single summary toast appears if anything failed.
     */
    private boolean validate(){
        boolean res = true;
        // Order text without a loaded order means the lookup never succeeded or the text is not
        // six characters long.
        if (mEdtPedido != null && mEdtPedido.getText() != null && !StringHelper.isEmpty(mEdtPedido.getText().toString()) && mPedido == null) {
            DialogHelper.showTopToast(this,
                    getString(R.string.not_exist_order), AlertType.WarningType.getValue());
            res = false;
        }
        if(mEdtFechaPago == null || mEdtMonto == null || mSpnCaja == null || mSpnTipoMoneda == null) res = false;
        if(StringHelper.isEmpty(mEdtFechaPago.getText().toString()) || StringHelper.isEmpty(mEdtMonto.getText().toString()) ||
                StringHelper.isEmpty(mSpnCaja.getSelectedItem().toString()) ||
                StringHelper.isEmpty(mSpnTipoMoneda.getSelectedItem().toString())){
            res = false;
        }

        // The masked amount is turned back into a number, for example "1.234,56" into 1234.56.
        // Zero, which is the reset value "0,00", is rejected.
        if(Double.parseDouble(mEdtMonto.getText().toString().replace(".", "").replace(",", ".")) <= 0){
            showError(mMontoLayout, getString(R.string.invalid_amount));
            res = false;
        } else {
            hideError(mMontoLayout);
        }

        // The client only counts as chosen once a CUIT has been resolved, not when text merely
        // appears in the field.
        if(mSearchedCuit == null || StringHelper.isEmpty(mSearchedCuit)){
            showError(mClienteLayout, getString(R.string.invalid_client));
            res = false;
        } else {
            hideError(mClienteLayout);
        }

        if(!res) {
            DialogHelper.showLongTopToast(this,
                    getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }
        return res;
    }

    /**
     * Loads an order by its typed number and binds its client. Progress is shown until the
     * UI-thread callback hides it.
     */
    public void getPedidoById(final String id) {
        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(),
                id,
                new SMResponse<PedidoDetalleResponse>() {
                    @Override
                    public void onSuccess(final PedidoDetalleResponse object, final int httpCode) {
                        // Error checking runs on the callback thread before any UI work. An error
                        // that checkErrors accepts triggers reLogin and ends the callback.
                        if(object != null && checkErrors(object.getError())){
                            reLogin();
                            return;
                        }

                        // The result is applied on the UI thread because it updates views.
                        runOnUiThread(() -> {
                            hideProgress();
                            if(object == null || object.getPedido() == null){
                                DialogHelper.showTopToast(ADPaymentCashActivity.this,
                                        getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                                // Clearing the field re-runs the order watcher, which empties and
                                // re-enables the client field.
                                mEdtPedido.setText(Constantes.EMPTY);
                            } else {
                                mPedido = object.getPedido();

                                // Builds the key in the same "RAZON - NOMBRE" upper-case form
                                // expected by setClient.
                                setClient(object.getCliente().getRazon_social().toUpperCase() + " - " +
                                        object.getCliente().getNombre().toUpperCase());

                                // The client is locked to the order's client until clearOrder
                                // re-enables it.
                                mEdtCliente.setEnabled(false);
                                mImgClearOrder.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final IOException ex, final int httpCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            // The retry dialog repeats the lookup with the same id.
                            DialogHelper.reintentar(ADPaymentCashActivity.this,
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            getPedidoById(id);
                                        }
                                    });
                        });
                    }
                });
    }

    private void buildPayment(){
        // Recomputes the USD amount first so that the value read from mEdtMontoUsd matches the
        // current amount and rate.
        calculateQuotation();
        mPago = new Pago("Efectivo");
        // The cash box is set to the fixed value "1".
        mPago.setCaja("1");
        mPago.setCuit(mSearchedCuit);
        mPago.setFecha_pago(mEdtFechaPago.getText().toString());
        // The amount is sent with a dot decimal and no thousands separators, for example
        // "1234.56". The rate is sent as the masked text shown on screen.
        mPago.setMonto(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        mPago.setMoneda(mSpnTipoMoneda.getSelectedItem().toString());
        mPago.setCotizacion_dolar(mEdtCotizacion.getText().toString());
        mPago.setMonto_usd(mEdtMontoUsd.getText().toString());
        if(mEdtNotas != null && !StringHelper.isEmpty(mEdtNotas.getText().toString())){
            mPago.setDescripcion(mEdtNotas.getText().toString());
        }
        sendPayment();
    }

    /**
     * Sends mPago with the order id taken from mPedido when present, otherwise from the raw order
     * field text, which may be empty.
     */
    private void sendPayment(){
        String id;
        if(mPedido != null){
            id = String.valueOf(mPedido.getId());
        } else {
            id = mEdtPedido.getText().toString();
        }
        showProgress();
        PaymentController.getInstance().onSendCashPayment(UserController.getInstance().getUser(),
                mPago,
                id,
                mTipoPago,
                new SMResponse<PedidoPagoResponse>() {
            @Override
            public void onSuccess(final PedidoPagoResponse object, final int httpCode) {
                // Only the first error entry is checked for a session problem.
                if(object != null && object.getError() != null && object.getError().size() > 0 && checkErrors(object.getError().get(0))){
                    reLogin();
                    return;
                }

                runOnUiThread(() -> {
                    hideProgress();
                    // Success requires getPago_registrado to equal "1". Any other answer,
                    // including a null response, offers a retry that resends the same mPago.
                    if(object != null && !StringHelper.isEmpty(object.getPago_registrado()) && object.getPago_registrado().compareTo("1") == 0){
                            DialogHelper.showTopToast(ADPaymentCashActivity.this, object.getPago_descripcion(), AlertType.SuccessType.getValue());
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("KEY_MOVIMIENTO_ID", object.getCaja_movimiento());
                        // The movement detail is started and this screen then finishes in
                        // returnToDetails, passing back whether the payment completed.
                        IntentHelper.goToMovimientoDetalleWithResult(ADPaymentCashActivity.this, bundle, 0);
                        returnToDetails(object.getPago_finalizado());
                    } else {
                        DialogHelper.reintentar(ADPaymentCashActivity.this, v -> sendPayment());
                    }
                });
            }

            @Override
            public void onFailure(final IOException ex, final int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADPaymentCashActivity.this, v -> sendPayment());
                });
            }
        });
    }

    /**
     * Returns the sent payment, the completion flag from the server and the chosen currency text
     * to the caller as RESULT_OK, then closes.
     */
    private void returnToDetails(final String completed){
        final Intent returnIntent = new Intent();
        final Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_PAYMENT", mPago);
        bundle.putString("KEY_PAYMENT_COMPLETED", completed);
        bundle.putString("KEY_CASH_CURRENCY_PAYMENT", mSpnTipoMoneda.getSelectedItem().toString());
        returnIntent.putExtras(bundle);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Each time the screen returns to the foreground, it calls the base-class quotation refresh on
     * the rate field and setItemDefaultSelected.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshQuotation(mEdtCotizacion);
        setItemDefaultSelected(3);
    }

    @Override
    public void onClick(final View v) {
        // Only the two views registered in onCreate route here.
        switch (v.getId()) {
            case R.id.imgClearOrder:
                clearOrder();
                break;
            case R.id.btnConfirm:
                // The payment is built and sent only when every validation check passes.
                if (validate()) {
                    buildPayment();
                }
                break;
            default:
                break;
        }
    }

}
