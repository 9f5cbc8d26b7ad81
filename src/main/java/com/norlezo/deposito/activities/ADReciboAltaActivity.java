/*
 * Runs the screen for entering a new payment receipt: client, order, representative, cash, cheque
 * and dollar amounts, place and emission date. On start it requests the next receipt number,
 * builds client lookup maps from the order controller's client list and prefills client or order
 * from the intent extras. A six-character order id triggers a lookup that either locks the client
 * field to the order's client or, when a different client is already picked, asks the user which
 * one to keep. Amount fields are rewritten as cents with "." thousands and "," decimals, and cash
 * plus cheques are summed into the total. Add may run getPedido first, then validate,
 * buildReceipt, sendNewReceipt and getReciboDetalle, which returns the saved receipt to the caller
 * and closes; server callbacks post their view changes with runOnUiThread.
 */
package com.norlezo.deposito.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.api.response.ReciboDetalleResponse;
import com.norlezo.deposito.api.response.ReciboNuevoResponse;
import com.norlezo.deposito.api.response.ReciboProximoResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.model.entity.TipoVenta;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.DrawableClickListener;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class ADReciboAltaActivity extends ADBaseActivity
        implements View.OnClickListener {

    /**
     * Emission date behind the date field; the picker reads and changes this same instance, so
     * reopening the picker starts at the last chosen date.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();
    private Button mBtnAdd;
    private AppCompatImageView mImgClose;
    /**
     * Client resolved from an autocomplete pick by setClient; compared by CUIT with mOrderClient
     * to detect an order that belongs to someone else.
     */
    private Cliente mSelectedClient;
    /**
     * Client of the order found by getPedidoById; cleared together with mSelectedClient whenever
     * the order and client pair is reset.
     */
    private Cliente mOrderClient;
    private EditText mEdtFechaEmision;
    private EditText mEdtReciboAnio;
    private EditText mEdtReciboNumero;
    private CustomEditText mEdtCliente;
    private EditText mEdtEfectivo;
    private EditText mEdtCheque;
    private EditText mEdtDolar;
    private EditText mEdtMontoTotal;
    private EditText mEdtListaCheques;
    private EditText mEdtPedidoId;
    private EditText mEdtRepresentante;
    private EditText mEdtRepresentanteDni;
    private TextView mClienteLayout;
    private TextView mRepresentanteLayout;
    private TextView mRepresentanteDniLayout;
    private TextView mListaChequesLayout;
    private TextView mPedidoIdLayout;

    /**
     * Intent extras: a non-empty client name or order id prefills and locks its field, and either
     * one makes Add skip the order-to-client check in getPedido. mClientCuit is the CUIT fallback
     * in buildReceipt.
     */
    private String mClientName;
    private String mOrderId;
    private List<String> mClientes;
    /**
     * Keyed by the capitalized search name, so lookups must use the same form; buildReceipt and
     * getPedido capitalize the field text before looking it up.
     */
    private HashMap<String, Cliente> mClientesMap;
    /**
     * Reverse map from CUIT to the capitalized display name, used to write the order's client into
     * the client field when the order is kept.
     */
    private HashMap<String, String> mClienteCuitMap;
    private List<String> mClientesVendedor;
    private TextView mTxtSemaforo;
    /**
     * False while the indicator is green, true while it is red; changeSemaphoreColor flips it on
     * each tap.
     */
    private boolean mIsRed;
    private Spinner mSpnLugar;
    private ScrollView mScroll;
    private String mClientCuit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recibo_alta);
        setupNavigationDrawer();

        mSpnLugar = findViewById(R.id.spnLugar);
        mEdtCliente = findViewById(R.id.edtCliente);
        mEdtFechaEmision = findViewById(R.id.edtFechaEmision);
        mEdtReciboAnio = findViewById(R.id.edtReciboAnio);
        mEdtReciboNumero = findViewById(R.id.edtReciboNumero);
        mEdtEfectivo = findViewById(R.id.edtEfectivo);
        mEdtCheque = findViewById(R.id.edtCheque);
        mEdtDolar = findViewById(R.id.edtDolar);
        mEdtMontoTotal = findViewById(R.id.edtMontoTotal);
        mEdtListaCheques = findViewById(R.id.edtListaCheques);
        mEdtPedidoId = findViewById(R.id.edtPedidoId);
        mClienteLayout = findViewById(R.id.clienteLayout);
        mEdtRepresentante = findViewById(R.id.edtRepresentante);
        mEdtRepresentanteDni = findViewById(R.id.edtRepresentanteDni);
        mRepresentanteLayout = findViewById(R.id.representanteLayout);
        mRepresentanteDniLayout = findViewById(R.id.representanteDniLayout);
        mListaChequesLayout = findViewById(R.id.listaChequesLayout);
        mPedidoIdLayout = findViewById(R.id.pedidoIdLayout);
        mTxtSemaforo = findViewById(R.id.txtSemaforo);
        mBtnAdd = findViewById(R.id.btnAdd);
        mImgClose = findViewById(R.id.imgClose);
        mScroll = findViewById(R.id.scrollView);

        mClientName = getIntent().getStringExtra("KEY_CLIENTE");
        mOrderId = getIntent().getStringExtra("KEY_PEDIDO_ID");
        mClientCuit = getIntent().getStringExtra("KEY_CUIT");
        mImgClose.setOnClickListener(this);
        mBtnAdd.setOnClickListener(this);
        mTxtSemaforo.setOnClickListener(this);
        // The cheque list field also routes its clicks here; onClick has no case for it, so those
        // clicks reach only the base handler.
        mEdtListaCheques.setOnClickListener(this);

        // Both calls use the views bound above, so they must stay after every findViewById.
        buildSpinners();
        initialize();
    }

    /**
     * Fills the place spinner with the titles of the configured receipt places. With no config or
     * an empty list no adapter is set, the spinner has no selection and buildReceipt sends a null
     * place.
     */
    private void buildSpinners() {
        ConfigResponse configResponse = UserController.getInstance().getConfig();
        List<String> lugares = new ArrayList<>();
        if (configResponse != null && configResponse.getRecibos_lugares() != null && configResponse.getRecibos_lugares().size() > 0) {
            for (TipoVenta tipoVenta : configResponse.getRecibos_lugares()) {
                lugares.add(tipoVenta.getTitulo());
            }
            ArrayAdapter<String> adapterLugar = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, lugares);
            adapterLugar.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnLugar.setAdapter(adapterLugar);
        }
    }

    /**
     * Attaches a space-aware filtering adapter over the client names that suggests after one typed
     * character; with no clients the field gets no adapter.
     */
    private void setClientesSearch(boolean isVendedor) {
        if (mClientes != null && mClientes.size() > 0) {
            FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(getBaseContext(), R.layout.simple_spinner_item, mClientes);
            mEdtCliente.setThreshold(1);
            mEdtCliente.setAdapter(adapter);
        }
    }

    /**
     * Sets the indicator from the user's seller flag, green when vendedor is 1 and red otherwise,
     * and attaches the client suggestions; it must run after builtAutoCompleteField so mClientes
     * is filled.
     */
    private void setSemaphoreColor() {
        if (mUser.vendedor == 1) {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#2C0");
            setClientesSearch(true);
            mIsRed = false;
        }
        else {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#900");
            setClientesSearch(false);
            mIsRed = true;
        }
    }

    /**
     * Switches the indicator between red and green, keeping mIsRed in step and reattaching the
     * client suggestions.
     */
    private void changeSemaphoreColor() {
        if (!mIsRed) {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#900");
            setClientesSearch(false);
            mIsRed = true;
        }
        else {
            ResourcesHelper.changeDrawableColor(mTxtSemaforo, R.drawable.color_state_button, "#2C0");
            setClientesSearch(true);
            mIsRed = false;
        }

    }

    /**
     * Order matters: the client maps are built before setSemaphoreColor attaches suggestions, and
     * the prefill in checkIfShouldShowData runs before the order and client watchers are added, so
     * a prefilled order id starts no lookup. Amount watchers are attached before the first total
     * refresh.
     */
    private void initialize() {
        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{mEdtFechaEmision, mEdtReciboAnio, mEdtReciboNumero, mEdtEfectivo, mEdtCheque, mEdtDolar, mEdtMontoTotal,
                mEdtRepresentante, mEdtRepresentanteDni, mEdtListaCheques, mEdtPedidoId, mEdtCliente});
        // Asynchronous; the year and number fields are filled later on the UI thread when the
        // response arrives.
        getProximoRecibo();
        builtAutoCompleteField();
        buildPopupCalendar(mEdtFechaEmision, mCalendarDesde);
        checkIfShouldShowData();
        setTextChangeListener(mEdtEfectivo);
        setTextChangeListener(mEdtCheque);
        setTextChangeListener(mEdtDolar);
        setScrollToBottom();
        // If cash or cheque text does not parse yet, refreshTotalAmount leaves the total as it is.
        refreshTotalAmount();
        setSemaphoreColor();
        // A picked suggestion is resolved to a client; when an order was already looked up and its
        // client's CUIT differs from the picked one, the user chooses which to keep. A name
        // missing from the map leaves mSelectedClient at its previous value.
        mEdtCliente.setOnItemClickListener((adapterView, view, i, l) -> {
            setClient(mEdtCliente.getText().toString());
            if (mOrderClient != null && mSelectedClient != null) {
                if (!StringHelper.isEmpty(mOrderClient.getCuit())) {
                    if (mOrderClient.getCuit().compareTo(mSelectedClient.getCuit()) != 0) {
                        selectOrderOrClient();
                    }
                }
            }
        });

        mEdtPedidoId.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Order ids have six characters; look the order up once complete
                if (mEdtPedidoId != null && mEdtPedidoId.getText() != null && !StringHelper.isEmpty(mEdtPedidoId.getText().toString())) {
                    // Exact trimmed length: "12345" does nothing, "123456" starts a lookup and a
                    // seventh character stops further lookups. Clearing the field after a failed
                    // lookup re-enters here with empty text and does nothing.
                    if (mEdtPedidoId.getText().toString().trim().length() == 6) {
                        getPedidoById(mEdtPedidoId.getText().toString().trim());
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        mEdtCliente.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear icon while the field has text; that icon is the RIGHT drawable
                // handled just below.
                showHideSearch(mEdtCliente);
            }
        });

        // Tapping the clear icon resets both fields and both client references, like the close
        // image in onClick. The emptied order id fails the watcher's empty check, so no lookup
        // runs.
        mEdtCliente.setDrawableClickListener((DrawableClickListener.DrawablePosition target) -> {
            switch (target) {
                case RIGHT:
                    mEdtCliente.setText(Constantes.EMPTY);
                    mEdtPedidoId.setText(Constantes.EMPTY);
                    mEdtCliente.setEnabled(true);
                    mEdtPedidoId.setEnabled(true);
                    mImgClose.setVisibility(View.GONE);
                    mSelectedClient = null;
                    mOrderClient = null;
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * fullScroll with FOCUS_DOWN also moves focus to the bottom-most focusable view, so focus is
     * handed back to the cheque list field afterwards.
     */
    private void setScrollToBottom() {
        mEdtListaCheques.setOnFocusChangeListener((view, isVisibleToUser) -> {
            if (isVisibleToUser) {
                mScroll.fullScroll(ScrollView.FOCUS_DOWN);
                mEdtListaCheques.requestFocus();

            }
        });
    }

    /**
     * Looks the trimmed text up directly in mClientesMap; an unknown name only produces a warning
     * toast and leaves mSelectedClient unchanged.
     */
    private void setClient(String clientName) {
        if (mClientesMap.get(clientName.trim()) == null) {
            DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
        }
        else {
            mSelectedClient = mClientesMap.get(clientName.trim());
        }
    }

    /**
     * Prefills and disables the client field and the order field from the intent extras, each one
     * independently.
     */
    private void checkIfShouldShowData() {
        if (!StringHelper.isEmpty(mClientName)) {
            mEdtCliente.setText(mClientName.trim());
            mEdtCliente.setEnabled(false);
        }
        if (!StringHelper.isEmpty(mOrderId)) {
            mEdtPedidoId.setText(mOrderId.trim());
            mEdtPedidoId.setEnabled(false);
        }
    }

    /**
     * Rebuilds the lookup structures from the order controller's client list. Two clients with the
     * same capitalized name keep one map entry, the last, but two list entries; a repeated CUIT
     * keeps the last name.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        mClienteCuitMap = new HashMap<>();
        mClientes = new ArrayList<>();
        mClientesVendedor = new ArrayList<>();
        List<Cliente> clientesVendedor = OrderController.getInstance().getmClientes();

        if (clientesVendedor != null && clientesVendedor.size() > 0) {
            for (Cliente cliente : clientesVendedor) {
                mClientesMap.put(StringHelper.capitalizeFirstLetterOfEachWord(cliente.getNombre_busquedas()), cliente);
                mClienteCuitMap.put(cliente.getCuit(), StringHelper.capitalizeFirstLetterOfEachWord(cliente.getNombre_busquedas()));
                mClientes.add(StringHelper.capitalizeFirstLetterOfEachWord(cliente.getNombre_busquedas()));
            }
        }
    }

    /**
     * Writes the calendar's date into the field at once, then opens a date picker seeded from the
     * calendar on each click; a chosen date is stored in the calendar and written back.
     */
    private void buildPopupCalendar(EditText edt, final Calendar calendar) {
        updatePaymentDate(edt, mCalendarDesde);
        DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, monthOfYear);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updatePaymentDate(edt, calendar);
        };

        edt.setOnClickListener(v -> {
            new DatePickerDialog(this, date, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
        });
    }

    /**
     * Four-digit year, two-digit month and two-digit day joined by dashes, the form sent as the
     * receipt date.
     */
    private void updatePaymentDate(EditText edt, Calendar calendar) {
        edt.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
    }

    /**
     * Sets the right-hand clear icon by content; a null field or empty text removes all compound
     * drawables.
     */
    public void showHideSearch(CustomEditText edt) {

        boolean show = edt != null && edt.getText().toString().length() > 0;

        if (show) {
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);
        } else {
            edt.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Every required-field check runs even after an earlier one fails, so all missing fields show
     * their errors in one pass. The amount check runs only when those pass; otherwise a generic
     * toast is shown.
     */
    private boolean validate() {
        boolean valid = true;
        if (StringHelper.isEmpty(mEdtCliente.getText().toString())) {
            showError(mClienteLayout, getString(R.string.invalid_client));
            valid = false;
        }
        else {
            hideError(mClienteLayout);
        }

        if (StringHelper.isEmpty(mEdtRepresentante.getText().toString())) {
            showError(mRepresentanteLayout, getString(R.string.empty_representante));
            valid = false;
        }
        else {
            hideError(mRepresentanteLayout);
        }

        if (StringHelper.isEmpty(mEdtRepresentanteDni.getText().toString())) {
            showError(mRepresentanteDniLayout, getString(R.string.empty_representante_dni));
            valid = false;
        }
        else {
            hideError(mRepresentanteDniLayout);
        }

        // A cheque amount other than exactly "0,00" requires a cheque list; the amount watcher
        // turns an emptied field into "0,00", which passes.
        if (mEdtCheque.getText().toString().trim().compareTo("0,00") != 0 && StringHelper.isEmpty(mEdtListaCheques.getText().toString().trim())) {
            showError(mListaChequesLayout, getString(R.string.empty_check_list));
            valid = false;
        }
        else {
            hideError(mListaChequesLayout);
        }

        if(valid) {
            // Amounts are parsed by removing "." thousands separators and turning "," into the
            // decimal point, so "1.234,50" becomes 1234.5. The receipt is rejected only when cash,
            // cheques and dollars are all empty or zero.
            if (StringHelper.isEmpty(mEdtEfectivo.getText().toString()) || Double.valueOf(mEdtEfectivo.getText().toString().trim().replace(".", "").replace(",", ".")) == 0)  {
                if (StringHelper.isEmpty(mEdtCheque.getText().toString()) || Double.valueOf(mEdtCheque.getText().toString().trim().replace(".", "").replace(",", ".")) == 0) {
                    if (StringHelper.isEmpty(mEdtDolar.getText().toString()) || Double.valueOf(mEdtDolar.getText().toString().replace(".", "").replace(",", ".")) == 0) {
                        DialogHelper.showLongTopToast(this, getString(R.string.empty_amounts), AlertType.ErrorType.getValue());
                        valid = false;
                    }
                }
            }
        }
        else {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        return valid;
    }

    /**
     * Copies the form into a new Recibo; amounts become dot-decimal strings, for example
     * "1.234,50" becomes "1234.50".
     */
    private Recibo buildReceipt() {
        Recibo newReceipt = new Recibo();
        newReceipt.setAnio(mEdtReciboAnio.getText().toString().trim());
        newReceipt.setNumero(mEdtReciboNumero.getText().toString().trim());
        // The field text gets the same capitalization as the map keys, so a name written raw from
        // an order response still finds its client.
        Cliente cliente = mClientesMap.get(StringHelper.capitalizeFirstLetterOfEachWord(mEdtCliente.getText().toString()));
        if (cliente != null) {
            newReceipt.setCliente_cuit(cliente.getCuit());
        }
        newReceipt.setCliente_nombre(mEdtCliente.getText().toString());
        newReceipt.setCheques_listado(mEdtListaCheques.getText().toString().trim());
        newReceipt.setPedido_id(mEdtPedidoId.getText().toString().trim());
        newReceipt.setRepresentante_nombre(mEdtRepresentante.getText().toString().trim());
        newReceipt.setRepresentante_dni(mEdtRepresentanteDni.getText().toString().trim());
        newReceipt.setTotal(mEdtMontoTotal.getText().toString().trim().replace(".", "").replace(",", "."));
        newReceipt.setCheques_monto(mEdtCheque.getText().toString().replace(".", "").replace(",", "."));
        newReceipt.setEfectivo(mEdtEfectivo.getText().toString().replace(".", "").replace(",", "."));
        newReceipt.setDolares(mEdtDolar.getText().toString().replace(".", "").replace(",", "."));
        newReceipt.setFecha(mEdtFechaEmision.getText().toString().trim());
        newReceipt.setLugar(mSpnLugar.getSelectedItem() != null ? mSpnLugar.getSelectedItem().toString() : null);
        // When the field text matched no client, the CUIT passed in the intent is used instead.
        if (StringHelper.isEmpty(newReceipt.getCliente_cuit()) && !StringHelper.isEmpty(mClientCuit)) {
            newReceipt.setCliente_cuit(mClientCuit);
        }
        return  newReceipt;
    }

    /**
     * Each amount field gets its own watcher with its own last formatted value.
     */
    private void setTextChangeListener(EditText edt) {
        edt.addTextChangedListener(new TextWatcher() {
            private String current = "";

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Emptying the field writes "0,00"; that setText re-enters this method while the
                // listener is still attached, and because "0,00" differs from current it takes the
                // formatting path below, which sets current and refreshes the total.
                if (StringHelper.isEmpty(edt.getText().toString())) {
                    edt.setText("0,00");
                    return;
                }

                // The listener is removed around setText so writing the formatted text does not
                // re-enter this method, and current stops the same text from being processed
                // twice.
                if (!s.toString().equals(current)) {
                    edt.removeTextChangedListener(this);

                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                    // Typed digits are read as cents and shown with "." thousands and "," decimals
                    double parsed = Double.parseDouble(cleanString);
                    // Example: "123,45" plus a typed 6 is cleaned to "123456", divided to 1234.56,
                    // formatted with Locale.CANADA as "$1,234.56", then the "$" is dropped and the
                    // separators are swapped through "%" to give "1.234,56".
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100))
                            .replace("$", "").replace("€", "")
                            .replace(",", "%").replace(".", ",").replace("%", ".");

                    current = formatted;
                    edt.setText(formatted);
                    // The caret goes to the end so new digits append on the right and shift the
                    // earlier digits up as cents.
                    edt.setSelection(formatted.length());

                    edt.addTextChangedListener(this);

                    refreshTotalAmount();
                }
            }
        });
    }

    /**
     * Sums only cash and cheques; the dollar field is not part of the total. For example,
     * "1.000,00" and "250,50" give 1250.5 before StringHelper.formatAmount. Any parse failure is
     * swallowed and the total text stays as it was.
     */
    private void refreshTotalAmount() {
        try {
            Double efectivo = Double.valueOf(mEdtEfectivo.getText().toString().trim().replace(".", "").replace(",", "."));
            Double cheque = Double.valueOf(mEdtCheque.getText().toString().trim().replace(".", "").replace(",", "."));

            Double montoTotal = efectivo * 1 + cheque * 1;
            mEdtMontoTotal.setText(StringHelper.formatAmount(String.valueOf(montoTotal)));
        } catch (Exception ex) {
        }
    }

    public void getPedidoById(String oderId) {
        showProgress();
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), oderId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse response, int code) {

                // A response flagged by checkErrors sends the user to reLogin and skips the rest.
                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                    return;
                }

                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null && response.getPedido() != null && response.getCliente() != null) {
                        mOrderClient = response.getCliente();
                        // When a client was already picked, both fields stay editable: a CUIT
                        // mismatch opens the choice dialog and a match changes nothing. Otherwise
                        // the order's client name is written in and both fields are locked, with
                        // the close image shown to unlock them.
                        if (mSelectedClient != null && !StringHelper.isEmpty(response.getCliente().getCuit())) {
                            if (response.getCliente().getCuit().compareTo(mSelectedClient.getCuit()) != 0) {
                                selectOrderOrClient();
                            }
                            return;
                        }
                        mEdtPedidoId.setEnabled(false);
                        mImgClose.setVisibility(View.VISIBLE);
                        mEdtCliente.setText(response.getCliente().getNombre_busquedas());
                        mEdtCliente.setEnabled(false);
                    }
                    else {
                        // A missing response, order or client clears the order field, which the
                        // watcher ignores because it is empty.
                        DialogHelper.showTopToast(ADReciboAltaActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                        mEdtPedidoId.setText(Constantes.EMPTY);
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    // Retry repeats the lookup with the same order id.
                    DialogHelper.reintentar(ADReciboAltaActivity.this, view -> getPedidoById(oderId));
                });
            }
        });
    }

    /**
     * Asks whether to keep the order or the client. Keeping the order replaces the client text
     * with the name mapped from the order client's CUIT, or empty when there is none or the map is
     * empty; keeping the client clears the order id and hides the close image while mOrderClient
     * stays set.
     */
    private void selectOrderOrClient() {

        DialogHelper.createConfirmationMessage(ADReciboAltaActivity.this, "Pedido de otro cliente",
                "El pedido ingresado no corresponde al cliente seleccionado. Seleccione que dato desea conservar", "NRO. PEDIDO", "CLIENTE",
                (view) -> {
                    String clientName = Constantes.EMPTY;
                    if (mOrderClient != null && !StringHelper.isEmpty(mOrderClient.getCuit()) && mClienteCuitMap != null && mClienteCuitMap.size() > 0) {
                        clientName = mClienteCuitMap.get(mOrderClient.getCuit());
                    }
                    mEdtCliente.setText(clientName);
                }, (view) -> {
                    mEdtPedidoId.setText(Constantes.EMPTY);
                    mImgClose.setVisibility(View.GONE);
                });
    }

    /**
     * Requests the next receipt number and, when one arrives, fills it in with the current
     * calendar year; a failure offers a retry that repeats the request.
     */
    private void getProximoRecibo() {
        PaymentController.getInstance().onReciboProximo(UserController.getInstance().getUser(), new SMResponse<ReciboProximoResponse>() {
            @Override
            public void onSuccess(ReciboProximoResponse response, int code) {

                if (response != null && checkErrors(response.getError())) {
                    reLogin();
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && !StringHelper.isEmpty(response.getNumero())) {
                            Calendar calendar = Calendar.getInstance();
                            mEdtReciboAnio.setText(String.valueOf(calendar.get(Calendar.YEAR)));
                            mEdtReciboNumero.setText(response.getNumero().trim());
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(ADReciboAltaActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getProximoRecibo();
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Reached from Add when the screen was opened without client or order extras and an order id
     * was typed. The order's CUIT must equal the CUIT of the client resolved from the current
     * client text; only then do validation and submission go ahead.
     */
    public void getPedido(String pedidoId) {
        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), pedidoId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse detail, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        if ((!StringHelper.isEmpty(mEdtCliente.getText().toString())) && detail != null && detail.getPedido() !=  null && !StringHelper.isEmpty(detail.getPedido().getCuit()) && mClientesMap.get(StringHelper.capitalizeFirstLetterOfEachWord(mEdtCliente.getText().toString())) != null && detail.getPedido().getCuit().compareTo(mClientesMap.get(StringHelper.capitalizeFirstLetterOfEachWord(mEdtCliente.getText().toString())).getCuit()) == 0) {
                            hideError(mPedidoIdLayout);
                            if (validate()) {
                                sendNewReceipt(buildReceipt());
                            }
                        }
                        else {
                            // validate still runs so other missing fields show their errors next
                            // to the order error.
                            showError(mPedidoIdLayout, getString(R.string.not_exist_client_order));
                            validate();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogHelper.reintentar(ADReciboAltaActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getPedido(pedidoId);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Sends the built receipt; every retry resends this same Recibo, so form edits made after it
     * was built are not included.
     */
    private void sendNewReceipt(Recibo newRecibo) {
        showProgress();
        PaymentController.getInstance().onReciboNuevo(UserController.getInstance().getUser(), newRecibo, new SMResponse<ReciboNuevoResponse>() {
            @Override
            public void onSuccess(ReciboNuevoResponse response, int code) {

                // Here the error field is an array, and only its first entry is checked for a
                // session error.
                if (response != null && response.getError() != null && checkErrors(response.getError()[0])) {
                    reLogin();
                    return;
                }

                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        // The receipt counts as registered when it comes back with
                        // recibo_registrado equal to 1, and its detail is fetched when its number
                        // parses to a positive value. A server message is shown as it is; anything
                        // else offers a retry.
                        if (response.getRecibo() != null && response.getRecibo_registrado() == 1) {
                            DialogHelper.showTopToast(ADReciboAltaActivity.this, getString(R.string.new_receipt_ok), AlertType.SuccessType.getValue());
                            if (Integer.parseInt(response.getRecibo().getNumero()) > 0) {
                                getReciboDetalle(response.getRecibo().getNumero());
                            }
                        }
                        else if (response.getError() != null && response.getError().length > 0 && !StringHelper.isEmpty(response.getError()[0])) {
                            DialogHelper.showOkMessage(ADReciboAltaActivity.this, response.getError()[0]);
                        }
                        else {
                            DialogHelper.reintentar(ADReciboAltaActivity.this, (view) -> sendNewReceipt(newRecibo));
                        }
                    } else {
                        DialogHelper.reintentar(ADReciboAltaActivity.this, (view) -> sendNewReceipt(newRecibo));
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADReciboAltaActivity.this, (view)-> sendNewReceipt(newRecibo));
                });
            }
        });
    }

    /**
     * Fetches the saved receipt and returns it to the caller under "NEW_RECEIPT" with RESULT_OK,
     * then closes. A null response only hides the progress, and a response without a receipt
     * leaves the screen open.
     */
    public void getReciboDetalle(String receiptNumber) {
        showProgress();
        PaymentController.getInstance().onReciboDetalle(mUser, receiptNumber, new SMResponse<ReciboDetalleResponse>() {
            @Override
            public void onSuccess(ReciboDetalleResponse response, int code) {
                runOnUiThread (() -> {
                    if (response == null) {
                        hideProgress();
                    }
                    if (response != null) {
                        // A session error goes to reLogin before hideProgress runs.
                        if (checkErrors(response.getError())) {
                            reLogin();
                            return;
                        }
                        hideProgress();
                        if (response != null && response.getRecibo() != null) {
                            Intent result = new Intent();
                            result.putExtra("NEW_RECEIPT", response.getRecibo());
                            setResult(RESULT_OK, result);
                            finish();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread (() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADReciboAltaActivity.this, (view) -> getReciboDetalle(receiptNumber));
                });
            }
        });
    }

    /**
     * Add takes the order-check path only when the screen was opened without client and order
     * extras and an order id is typed; otherwise it validates and submits directly. Every click is
     * then also passed to the base activity's handler.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                if (StringHelper.isEmpty(mOrderId) && StringHelper.isEmpty(mClientName) && !StringHelper.isEmpty(mEdtPedidoId.getText().toString().trim())) {
                    getPedido(mEdtPedidoId.getText().toString().trim());
                }
                else {
                    hideError(mPedidoIdLayout);
                    if (validate()) {
                        sendNewReceipt(buildReceipt());
                    }
                }
                break;
            case R.id.imgClose:
                // Same reset as the client field's clear icon.
                mEdtPedidoId.setText(Constantes.EMPTY);
                mEdtPedidoId.setEnabled(true);
                mEdtCliente.setText(Constantes.EMPTY);
                mEdtCliente.setEnabled(true);
                mImgClose.setVisibility(View.GONE);
                mSelectedClient = null;
                mOrderClient = null;
                break;
            case R.id.txtSemaforo:
                changeSemaphoreColor();
                break;
        }
        super.onClick(v);
    }

    @Override
    public void onBackPressed(){
        setResult(RESULT_CANCELED);
        finish();
    }
}
