/*
 * Collects the details of a check payment (bank, branch, series, issuer CUIT, issue and payment
 * dates, amount, currency and client), checks them against the server and submits them, optionally
 * tied to an order. Startup binds the views, may start the camera or gallery from intent extras,
 * wires the listeners and requests the bank list. Losing focus on the bank, series or CUIT fields
 * runs a silent lookup of whether the check is already registered. Confirm runs the same lookup
 * with submission turned on, so control goes checkIfCheckExist, validate, buildPayment,
 * sendPayment and finally postImage or returnToDetails. mSearchedCuit, mPedido and mCalendar are
 * shared between listeners and callbacks, server replies are applied through runOnUiThread, and
 * typed amounts stay in comma-decimal form until they are converted to dot-decimal for arithmetic
 * or sending.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.helper.DialogHelper.showToast;
import static com.norlezo.deposito.helper.DialogHelper.showTopToast;
import static com.norlezo.deposito.helper.StringHelper.isEmpty;
import static com.norlezo.deposito.utils.Constantes.EMPTY;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.BancosResponse;
import com.norlezo.deposito.api.response.CuitDetonadoResponse;
import com.norlezo.deposito.api.response.ExisteChequeResponse;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.api.response.PedidoPagoResponse;
import com.norlezo.deposito.api.response.SucursalesResponse;
import com.norlezo.deposito.helper.DialogHelper;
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

import java.io.File;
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
 * Relies on the camera base class for takePhoto, chooseImageFromGallery, the captured bitmap, OCR
 * results, image upload and the fast-payment flag; this class handles clicks for the confirm
 * button, the clear-order icon and the photo.
 */
public class ADPaymentCheckActivity extends ADBaseCameraActivity implements View.OnClickListener {
    /**
     * Payment built by buildPayment right before sending; sendPayment and its retry reuse this
     * same instance, and it is then passed on to postImage or returnToDetails.
     */
    private Pago mPago;
    /**
     * Order the payment belongs to. It is set from the intent or from a successful getPedidoById
     * lookup, and set to null by clearOrder, in which case sendPayment sends no order id.
     */
    private Pedido mPedido;
    /**
     * Shared by both date pickers: picking an issue date also moves the start date of the
     * payment-date picker and the other way round, since both listeners write into this one
     * calendar.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private Button btnConfirm;
    private EditText mCuit;
    private EditText mFechaEmision;
    private EditText mSerie;
    private EditText mEdtFechaPago;
    private Spinner mSpinnerBanco;
    private ArrayAdapter<String> spinnerArrayAdapter;
    private Spinner mSpnTipoMoneda;
    private AutoCompleteTextView mSucursal;
    private LinearLayout mRowBranch, mLinearBranch;
    /**
     * Text of the bank spinner's current item, recorded on each selection and sent to
     * getSucursales.
     */
    private String mSelectedBank;
    private EditText mTxtOrderIdValue;
    private EditText mTxtSellerValue;
    private TableRow mSellerRow;
    /**
     * Payment type from the intent; when non-empty, the order and client fields are enabled and
     * the clear-order icon can appear after an order lookup.
     */
    private String mTipoPago;
    private CustomEditText mEdtCliente;
    /**
     * Maps each client's search name to its CUIT; rebuilt by builtAutoCompleteField and used by
     * setClient to accept only names from the list.
     */
    private Map<String, String> mClientesMap;
    /**
     * CUIT of the client picked from the list; reset to null on any edit of the client field, so
     * validate fails until a list entry is chosen again.
     */
    private String mSearchedCuit;
    private TextView mClienteLayout;
    private LinearLayout mLinearContent;
    /**
     * Raw fast-payment extra; any non-empty value turns fast payment on.
     */
    private String mFastPayment;
    private EditText mEdtMonto;
    private EditText mEdtCotizacion;
    private TextView mMontoLayout;
    private EditText mEdtMontoUsd;
    private TextView mCotizacionLayout;
    private TableRow mRowCotizacion;
    private ImageView mImgClearOrder;
    private Spinner mSpnTenedor;
    private Spinner mSpnEstado;
    private TextView mEstadoLayout;
    private TextView mTenedorLayout;
    private TextView mBancoLayout;
    private TextView mBranchLayout;
    private TextView mSerieLayout;
    private TextView mFechaEmisionLayout;
    private TextView mFechaLayout;
    private TextView mCuitLayout;
    private NestedScrollView mScrollView;
    private ProgressBar mProgressBar;
    /**
     * Bank names in spinner adapter order, so a position in this list is also a spinner position
     * for selectMatchBank.
     */
    private List<String> mBankNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        //In case that it is a fast payment
        checkIfFastPaymentIsNeeded();

        // The layout is set after the fast-payment check, so isFastPayment is already known when
        // checkIfShowFieldsIfNeeded decides whether to hide the form.
        setContentView(R.layout.activity_payment_check);
        setupNavigationDrawer();

        mLinearContent = findViewById(R.id.linear_content);

        btnConfirm = findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);

        mMontoLayout = findViewById(R.id.montoLayout);
        mCotizacionLayout = findViewById(R.id.cotizacionLayout);
        mEdtMonto = findViewById(R.id.montoValue);
        mImgClearOrder = findViewById(R.id.imgClearOrder);
        mImgClearOrder.setOnClickListener(this);
        mEdtCotizacion = findViewById(R.id.edtCotizacion);
        mEdtMontoUsd = findViewById(R.id.edtMontoUsd);
        mBancoLayout = findViewById(R.id.bancoLayout);
        mSpinnerBanco = findViewById(R.id.spnBanco);
        mSpnTenedor = findViewById(R.id.spnTenedor);
        mSpnEstado = findViewById(R.id.spnEstado);
        mBranchLayout = findViewById(R.id.branchLayout);
        mRowBranch = findViewById(R.id.rowBranch);
        mLinearBranch = findViewById(R.id.linear_branch);
        mSucursal = findViewById(R.id.branchValue);

        mSerieLayout = findViewById(R.id.serieLayout);
        mTenedorLayout = findViewById(R.id.tenedorLayout);
        mEstadoLayout = findViewById(R.id.estadoLayout);
        mFechaLayout = findViewById(R.id.fechaLayout);
        mFechaEmisionLayout = findViewById(R.id.fechaEmisionLayout);
        mSerie = findViewById(R.id.serieValue);
        mCuitLayout = findViewById(R.id.cuitLayout);
        mCuit = findViewById(R.id.cuitValue);
        mFechaEmision = findViewById(R.id.fechaEmisionValue);
        mSpnTipoMoneda = findViewById(R.id.spnCurrency);
        mEdtFechaPago = findViewById(R.id.fechaValue);

        // Order info and seller
        mTxtOrderIdValue = findViewById(R.id.orderIdValue);
        mEdtCliente = findViewById(R.id.clientValue);
        mClienteLayout = findViewById(R.id.clienteLayout);
        mTxtSellerValue = findViewById(R.id.sellerValue);
        mScrollView = findViewById(R.id.scrollView);
        mProgressBar = findViewById(R.id.progressBar);

        // The order passed in, if any, is read before initialize and showOrderDetails use it; it
        // is null when the screen opens without an order.
        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");
        mTipoPago = getIntent().getStringExtra("KEY_PAYMENT_TYPE");

        mImgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        mImgPhoto.setOnClickListener(this);

        // Camera or gallery starts only once the views exist. The order below matters: initialize
        // registers the text watchers that showOrderDetails then fires by filling the order id.
        checkMethodIfNeeded();
        initialize();
        checkIfShowFieldsIfNeeded();
        // Banks load asynchronously; the bank and state spinners stay empty until the reply
        // arrives.
        getBancos();
        // Sets the starting rate; the currency spinner's listener may set it again when it reports
        // a selection.
        mEdtCotizacion.setText(getQuotation());
        // The client suggestions come from the client list already held by OrderController; this
        // screen does not request it.
        builtAutoCompleteField();
        //Show order details
        showOrderDetails();
    }

    /**
     * Check if it is a fast payment
     */
    private void checkIfFastPaymentIsNeeded() {
        mFastPayment = getIntent().getStringExtra("KEY_FAST_PAYMENT");
        if (!StringHelper.isEmpty(mFastPayment)) {
            // The extra is removed so later reads of this intent no longer report a fast payment.
            getIntent().removeExtra("KEY_FAST_PAYMENT");
            isFastPayment = true;
            // The camera starts right away, before the layout is even set.
            takePhoto();
        }
    }

    /**
     * Based on method - do something
     */
    private void checkMethodIfNeeded() {
        // The method extra picks camera or gallery; any other value, or none, opens neither.
        String checkMethod = getIntent().getStringExtra("KEY_PAYMENT_CHECK_METHOD");
        if (!StringHelper.isEmpty(checkMethod)) {
            if (checkMethod.compareTo("KEY_PAYMENT_CHECK_CAMERA") == 0) {
                takePhoto();
            }
            if (checkMethod.compareTo("KEY_PAYMENT_CHECK_GALERY") == 0) {
                chooseImageFromGallery();
            }
        }
    }

    /**
     * Get current quotation
     *
     * @return current quotation
     */
    private String getQuotation() {
        // Prefers the rate held by the base class and falls back to the dolar value of the user's
        // config. The null checks on both config levels avoid a failure when the config is not
        // loaded, and the result can then be empty or null.
        String dolar = mCotizacionDolar;
        if (StringHelper.isEmpty(dolar) && UserController.getInstance().getConfig() != null && UserController.getInstance().getConfig().getConfig() != null) {
            dolar = UserController.getInstance().getConfig().getConfig().getDolar();
        }
        return dolar;
    }

    /**
     * Reset order's info
     */
    private void clearOrder() {
        // Clearing the order id fires its watcher, which empties and re-enables the client field
        // and, through the client watcher, resets mSearchedCuit.
        mTxtOrderIdValue.setText(EMPTY);
        mEdtCliente.setText(EMPTY);
        mImgClearOrder.setVisibility(View.GONE);
        mEdtCliente.setEnabled(true);
        mTxtSellerValue.setText(EMPTY);
        // With mPedido null, sendPayment sends the payment without an order id.
        mPedido = null;
    }

    /**
     * Initialize controls
     */
    private void initialize() {
        // Turns off the fullscreen keyboard for each listed field.
        ResourcesHelper.disableFullscreenKeyboard(mEdtFechaPago, mEdtMonto, mFechaEmision, mTxtSellerValue, mTxtOrderIdValue,
                mCuit, mSerie, mEdtCotizacion, mEdtMontoUsd, mEdtCliente);

        // Both date listeners write the picked day into mCalendar and then copy it into their own
        // field as yyyy-MM-dd.
        DatePickerDialog.OnDateSetListener paymentDateListener =
                (view, year, monthOfYear, dayOfMonth) -> {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updatePaymentDate();
                };

        DatePickerDialog.OnDateSetListener issueDateListener =
                (view, year, monthOfYear, dayOfMonth) -> {
                    mCalendar.set(Calendar.YEAR, year);
                    mCalendar.set(Calendar.MONTH, monthOfYear);
                    mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    updatePaymentDateEmision();
                };

        // Losing focus on bank, series or CUIT runs a silent existence check once all three are
        // filled, so a duplicate check is caught before confirm.
        mSpinnerBanco.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                checkIfShouldCheckExistence();
            }
        });

        mSerie.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                checkIfShouldCheckExistence();
            }
        });

        mCuit.setOnFocusChangeListener((view, b) -> {
            if (!b) {
                checkIfShouldCheckExistence();
                // Hyphens are stripped before the length test, so a CUIT typed with two hyphens
                // has 13 characters and counts as 11. Only an 11-digit value goes on to
                // checkIfIsDetonated; any other length just shows a warning.
                if (mCuit.getText().toString().trim().replaceAll("\\-", "").length() == 11)
                    checkIfIsDetonated();
                else
                    showTopToast(this, getString(R.string.incorrect_cuit_length), AlertType.WarningType.getValue());
            }
        });

        // Each picker opens at the date currently in the shared calendar, not at the date already
        // shown in its own field.
        mEdtFechaPago.setOnClickListener(view -> new DatePickerDialog(this, paymentDateListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show());

        mFechaEmision.setOnClickListener(view -> new DatePickerDialog(this, issueDateListener, mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH)).show());

        mSpinnerBanco.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                // Branch text is cleared on every bank change because it belonged to the previous
                // bank.
                mSucursal.setText(EMPTY);
                if (mSpinnerBanco != null && mSpinnerBanco.getSelectedItem() != null)
                    mSelectedBank = mSpinnerBanco.getSelectedItem().toString();

                if (mSelectedBank != null && !isEmpty(mSelectedBank) && mSelectedBank.compareTo("TODOS") != 0) {
                    setVisibilityIfExist(mRowBranch, View.VISIBLE);
                    setVisibilityIfExist(mLinearBranch, View.VISIBLE);
                    getSucursales();
                } else {
                    setVisibilityIfExist(mRowBranch, View.GONE);
                    setVisibilityIfExist(mLinearBranch, View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Picking a suggestion passes its full search name to setClient, which looks up the CUIT
        // and shortens the shown text.
        mEdtCliente.setOnItemClickListener((adapterView, view, i, l) -> setClient(mEdtCliente.getText().toString()));

        mEdtCliente.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any edit invalidates the chosen client's CUIT; setClient sets it again right
                // after its own setText.
                mSearchedCuit = null;
                // Keeps the left clear icon in step with whether the field has text.
                showHideSearch(mEdtCliente);
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // The left drawable is the clear icon placed by showHideSearch; tapping it empties the
        // field and so also resets mSearchedCuit.
        mEdtCliente.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    mEdtCliente.setText(EMPTY);
                    break;
                default:
                    break;
            }
        });

        mSpnTipoMoneda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 uses the current rate; any other currency uses the fixed
                // DOLLAR_TO_DOLLAR_QUOTATION, and the USD amount is recomputed either way.
                if (i == 0)
                    mEdtCotizacion.setText(getQuotation());
                else
                    mEdtCotizacion.setText(Constantes.DOLLAR_TO_DOLLAR_QUOTATION);
                calculateQuotation();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        mEdtMonto.addTextChangedListener(new TextWatcher() {

            // Last text this watcher formatted; comparing against it stops the watcher from
            // reformatting its own output.
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An emptied field is reset to 0,00; that setText fires this watcher again while
                // it is still attached, and that call takes the formatting branch.
                if (isEmpty(mEdtMonto.getText().toString())) {
                    mEdtMonto.setText("0,00");
                } else {
                    if (!s.toString().equals(current)) {
                        // The watcher is detached while it rewrites the text so the setText below
                        // does not call back into it.
                        mEdtMonto.removeTextChangedListener(this);
                        // Treats all digits as cents: dollar signs, dots, commas and spaces are
                        // stripped. Typing 8 after 12.345,67 gives 12.345,678, cleaned to
                        // 12345678, which becomes 123456.78 below.
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                        double parsed = Double.parseDouble(cleanString);
                        // Worked example: digits 1234567 become 12345.67, formatted for
                        // Locale.CANADA as $12,345.67. The replacements drop the symbol and swap
                        // the separators through a % placeholder, giving 12.345,67.
                        String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                        formatted = formatted.replace("$", "");
                        formatted = formatted.replace("€", "");
                        formatted = formatted.replace(",", "%");
                        formatted = formatted.replace(".", ",");
                        formatted = formatted.replace("%", ".");
                        current = formatted;
                        mEdtMonto.setText(formatted);
                        // The caret goes to the end so typing keeps appending digits.
                        mEdtMonto.setSelection(formatted.length());
                        mEdtMonto.addTextChangedListener(this);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The USD amount follows every amount change.
                calculateQuotation();
            }
        });

        mTxtOrderIdValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //Check changes
                if (mTxtOrderIdValue != null && mTxtOrderIdValue.getText() != null &&
                        !isEmpty(mTxtOrderIdValue.getText().toString()) && mTxtOrderIdValue.getText().toString().trim().length() == 6)
                    getPedidoById(mTxtOrderIdValue.getText().toString().trim());
                else {
                    mEdtCliente.setText(EMPTY);
                    mEdtCliente.setEnabled(true);
                }
            }
        });

        // Holder and state spinners cannot be changed here, yet validate still requires both to
        // have a non-empty selection.
        mSpnEstado.setEnabled(false);
        mSpnTenedor.setEnabled(false);
    }

    /**
     * Sets the clear icon as the left drawable when the field has text and removes all drawables
     * otherwise.
     */
    public void showHideSearch(EditText searchText) {
        boolean visible = searchText != null && searchText.getText().toString().length() > 0;
        if (visible) {
            searchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black,
                    0, 0, 0);
        } else {
            searchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Get pedido by id
     *
     * @param pedidoId - pedido id
     */
    public void getPedidoById(String pedidoId) {
        // Progress is shown before the request and hidden in the callbacks.
        showProgress();
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), pedidoId,
                new SMResponse<PedidoDetalleResponse>() {

                    @Override
                    public void onSuccess(PedidoDetalleResponse object, int status) {
                        // An error that checkErrors flags sends the user to log in again, and the
                        // reply is not applied.
                        if (object != null && checkErrors(object.getError())) {
                            reLogin();
                            return;
                        }
                        runOnUiThread(() -> {
                            hideProgress();
                            // An order counts as found only when both the order and its client
                            // come back.
                            if (object != null && object.getPedido() != null && object.getCliente() != null) {
                                mPedido = object.getPedido();
                                // The client text is built as razon social, then ' - ', then
                                // nombre; setClient accepts it only if that exact text is a search
                                // name in mClientesMap, and otherwise shows a warning.
                                setClient(object.getCliente().getRazon_social().trim() + " - " + object.getCliente().getNombre().trim());
                                // The client field is locked to the order's client.
                                mEdtCliente.setEnabled(false);
                                mTxtSellerValue.setText(StringHelper.getValue(mPedido.getVendedor_nombre()));
                                if (!isEmpty(mTipoPago))
                                    mImgClearOrder.setVisibility(View.VISIBLE);
                            } else {
                                showTopToast(ADPaymentCheckActivity.this, getString(R.string.not_exist_order), AlertType.WarningType.getValue());
                                // Clearing the id fires the order-id watcher, which empties and
                                // re-enables the client field.
                                mTxtOrderIdValue.setText(EMPTY);
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int status) {
                        runOnUiThread(() -> {
                            hideProgress();
                            // The retry dialog repeats the same lookup.
                            DialogHelper.reintentar(ADPaymentCheckActivity.this, view -> getPedidoById(pedidoId));
                        });
                    }
                });
    }

    /**
     * Calculate quotation
     */
    private void calculateQuotation() {
        // Needs both fields non-empty and an amount other than 0,00; otherwise the USD field keeps
        // its last value.
        if (mEdtMonto != null && mEdtCotizacion != null && !isEmpty(mEdtMonto.getText().toString()) && !isEmpty(mEdtCotizacion.getText().toString())
                && mEdtMonto.getText().toString().compareTo("0,00") != 0) {
            // Amount 12.345,67 becomes 12345.67; with a rate of 1000 the result is 12.34567.
            double result = Double.valueOf(mEdtMonto.getText().toString().replace(".", "").replace(",", ".")) /
                    Double.valueOf(mEdtCotizacion.getText().toString().replace(",", "."));
            // #.00 rounds to two decimals, 12.35 in the example, and the comma replace keeps a dot
            // decimal in locales that format with a comma.
            DecimalFormat df = new DecimalFormat("#.00");
            // Results below 1 format without an integer digit, such as .50, so the check below
            // adds a leading 0 to give 0.50.
            String numberFormated = df.format(result).replace(",", ".");
            //Avoid to set .00 by default
            if (numberFormated.trim().substring(0, 1).compareTo(".") == 0)
                numberFormated = "0" + numberFormated;

            mEdtMontoUsd.setText(numberFormated);
        }
    }

    /**
     * Set client on the corresponding field
     *
     * @param selectedItem - client name and namefantasy
     */
    private void setClient(String selectedItem) {
        // Accepts only exact search names in mClientesMap, after trimming; anything else shows a
        // warning and leaves mSearchedCuit unset.
        if (isEmpty(mClientesMap.get(selectedItem.trim()))) {
            showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
        } else {
            // Shows the part after the first '- ', so 'X - Y' shows 'Y', which needs that
            // separator in the text. This setText must come before the CUIT is stored because the
            // client watcher clears mSearchedCuit on every change.
            mEdtCliente.setText(selectedItem.split("\\- ")[1]);
            mSearchedCuit = mClientesMap.get(selectedItem.trim());
        }
    }

    /**
     * Build field autocomplete
     */
    private void builtAutoCompleteField() {
        // The map is recreated on each build so it reflects only the current client list; entries
        // without a name or CUIT are skipped.
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if (clientes != null && clientes.size() > 0) {
            List<String> array = new ArrayList<>();
            for (Cliente c : clientes) {
                if (c != null && !isEmpty(c.getNombre()) && !isEmpty(c.getCuit())) {
                    // The search name is the key; if two clients share one, the later CUIT wins in
                    // the map while the list shows the name twice.
                    mClientesMap.put(c.getNombre_busquedas(), c.getCuit());
                    array.add(c.getNombre_busquedas());
                }
            }

            if (array.size() > 0) {
                FilterWithSpaceAdapter adapter = new FilterWithSpaceAdapter(getBaseContext(), R.layout.simple_spinner_item, array);
                // Suggestions appear from the first typed character.
                mEdtCliente.setThreshold(1);
                mEdtCliente.setAdapter(adapter);
            }
        }
    }

    /**
     * Check if it is necessary to show some fields
     */
    private void checkIfShowFieldsIfNeeded() {
        // A payment type opens the order and client fields for editing and hides the seller row.
        if (!isEmpty(mTipoPago)) {
            mTxtOrderIdValue.setEnabled(true);
            mEdtCliente.setEnabled(true);
            setVisibilityIfExist(mSellerRow, View.GONE);
        }
        // If it is fast payment - hide the rest of the form
        if (isFastPayment)
            mLinearContent.setVisibility(View.GONE);
    }

    /**
     * Show order details
     */
    private void showOrderDetails() {
        // Show order details if there is an order on the order selection screen
        if (mPedido != null) {
            // Filling the id fires the order-id watcher, and a six-character id triggers
            // getPedidoById, which reloads the client and seller from the server.
            mTxtOrderIdValue.setText(mPedido.getId() + "");
            mEdtCliente.setText(StringHelper.getValue(mPedido.getCliente()));
            mEdtCliente.setEnabled(false);
            mTxtSellerValue.setText(StringHelper.getValue(mPedido.getVendedor_nombre()));
        }
    }

    /**
     * Formats with the default locale; both date fields hold yyyy-MM-dd text, which buildPayment
     * sends as is.
     */
    private void updatePaymentDate() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        mEdtFechaPago.setText(sdf.format(mCalendar.getTime()));
    }

    private void updatePaymentDateEmision() {
        String myFormat = "yyyy-MM-dd";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat);

        mFechaEmision.setText(sdf.format(mCalendar.getTime()));
    }

    /**
     * Every check runs even after a failure, so each invalid field shows its own error at once;
     * the result is true only if all pass.
     */
    private boolean validate() {
        boolean result = true;

        if (mSucursal == null || mSucursal.getText() == null || StringHelper.isEmpty(mSucursal.getText().toString())) {
            result = false;
            showError(mBranchLayout, getString(R.string.empty_branch));
            focusUpScrollView();

        } else {
            hideError(mBranchLayout);
        }

        if (mEdtFechaPago == null || mEdtFechaPago.getText() == null || StringHelper.isEmpty(mEdtFechaPago.getText().toString())) {
            result = false;
            focusUpScrollView();
            showError(mFechaLayout, getString(R.string.empty_fecha_pago));
        } else
            hideError(mFechaLayout);

        if (mFechaEmision == null || mFechaEmision.getText() == null || StringHelper.isEmpty(mFechaEmision.getText().toString())) {
            result = false;
            focusUpScrollView();
            showError(mFechaEmisionLayout, getString(R.string.empty_fecha_emision));
        } else
            hideError(mFechaEmisionLayout);

        if (mEdtMonto == null || mEdtMonto.getText() == null || StringHelper.isEmpty(mEdtMonto.getText().toString())) {
            result = false;
            showError(mMontoLayout, getString(R.string.empty_monto));
        } else
            hideError(mMontoLayout);

        if (mSpinnerBanco.getSelectedItem().toString().compareTo(getString(R.string.select_bank)) == 0 || mSpinnerBanco.getSelectedItem().toString().compareTo("TODOS") == 0) {
            result = false;
            showError(mBancoLayout, getString(R.string.bank_not_selected));
            focusUpScrollView();

        } else
            hideError(mBancoLayout);

        // Same 11-digit rule as the CUIT focus listener, applied after stripping hyphens.
        if (mCuit.getText().toString().trim().replaceAll("\\-", "").length() != 11) {
            result = false;
            showError(mCuitLayout, getString(R.string.incorrect_cuit_length));
            focusUpScrollView();

        } else
            hideError(mCuitLayout);

        // The series must be exactly 8 characters.
        if (mSerie.length() != 8) {
            result = false;
            showError(mSerieLayout, getString(R.string.incorrect_serie_length));
            focusUpScrollView();

        } else
            hideError(mSerieLayout);

        // A client counts only if it was picked from the list, which is what sets mSearchedCuit.
        if (mSearchedCuit == null || StringHelper.isEmpty(mSearchedCuit)) {
            result = false;
            showError(mClienteLayout, getString(R.string.invalid_client));
            focusUpScrollView();
        } else
            hideError(mClienteLayout);

        // Converts comma-decimal text, 12.345,67 to 12345.67; the 0,00 that the amount watcher
        // puts into an empty field fails here as not above 0.
        double amount = Double.parseDouble(mEdtMonto.getText().toString().replace(".", "").replace(",", "."));
        if (amount <= 0) {
            result = false;
            showError(mMontoLayout, getString(R.string.invalid_amount));
        } else
            hideError(mMontoLayout);

        if (mSpnTenedor == null || mSpnTenedor.getSelectedItem() == null || isEmpty(mSpnTenedor.getSelectedItem().toString())) {
            result = false;
            showError(mTenedorLayout, getString(R.string.invalid_holder));
        } else
            hideError(mTenedorLayout);

        if (mSpnEstado == null || mSpnEstado.getSelectedItem() == null || isEmpty(mSpnEstado.getSelectedItem().toString())) {
            result = false;
            showError(mEstadoLayout, getString(R.string.invalid_state));
        } else
            hideError(mEstadoLayout);

        // A single summary toast is added on top of the per-field errors.
        if (!result) {
            DialogHelper.showLongTopToast(this, getString(R.string.empty_some_field), AlertType.ErrorType.getValue());
        }

        return result;
    }

    /**
     * Scrolls to the top of the form so the flagged fields come into view.
     */
    private void focusUpScrollView() {
        if (mScrollView != null)
            mScrollView.fullScroll(View.FOCUS_UP);
    }

    private void buildPayment() {
        // The USD amount is recomputed first so it matches the current amount and rate.
        calculateQuotation();
        mPago = new Pago("Cheque");
        // The payment date set here is replaced at the end by the text of the payment date field.
        mPago.setFecha_pago(StringHelper.today());
        mPago.setCotizacion_dolar(mEdtCotizacion.getText().toString());
        mPago.setMonto_usd(mEdtMontoUsd.getText().toString());
        mPago.setCuitCliente(mSearchedCuit);
        // Sent as dot-decimal: 12.345,67 becomes 12345.67.
        String amount = mEdtMonto.getText().toString().replace(".", "").replace(",", ".");
        mPago.setMonto(amount);
        mPago.setMoneda(mSpnTipoMoneda.getSelectedItem().toString());
        mPago.setBanco(mSpinnerBanco.getSelectedItem().toString());
        mPago.setSucursal(mSucursal.getText().toString());
        mPago.setSerie(mSerie.getText().toString());
        // The CUIT is sent as digits only.
        mPago.setCuit(mCuit.getText().toString().replaceAll("-", ""));
        mPago.setFecha_emision(mFechaEmision.getText().toString());
        mPago.setFecha_pago(mEdtFechaPago.getText().toString());

        sendPayment();
    }

    /**
     * Web service to get bancos
     */
    private void getBancos() {
        PaymentController.getInstance().onGetBancos(UserController.getInstance().getUser(), new SMResponse<BancosResponse>() {
            @Override
            public void onSuccess(BancosResponse object, int status) {
                // An error that checkErrors flags sends the user to log in again before the
                // spinners are touched.
                if (object != null && checkErrors(object.getError())) {
                    reLogin();
                    return;
                }
                runOnUiThread(() -> {
                    hideProgress();
                    if (object != null && object.getBancos() != null && object.getBancos().size() > 0) {
                        // mBanks takes the getBancos_bcra list while the spinner shows names
                        // normalized from getBancos; an empty reply leaves both unchanged.
                        mBanks = new ArrayList<>(object.getBancos_bcra());
                        // Get only names
                        mBankNames = new ArrayList<>(normalizeBankArray(object.getBancos()));
                        spinnerArrayAdapter = new ArrayAdapter<>(
                                getBaseContext(), R.layout.item_spinner_media, mBankNames);
                        spinnerArrayAdapter.setDropDownViewResource(
                                android.R.layout.simple_spinner_dropdown_item);
                        mSpinnerBanco.setAdapter(spinnerArrayAdapter);

                        // State options come from the check_states resource and are set only after
                        // the banks have loaded.
                        ArrayAdapter<CharSequence> chequeStateAdapter = ArrayAdapter.createFromResource(ADPaymentCheckActivity.this,
                                R.array.check_states, android.R.layout.simple_spinner_dropdown_item);
                        chequeStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        mSpnEstado.setAdapter(chequeStateAdapter);
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int status) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADPaymentCheckActivity.this, view -> getBancos());
                });
            }
        });
    }

    /**
     * Check if Check exist
     *
     * @param showProgress - show the progress bar while checking
     * @param validate     - validate and send the payment if the check does not exist
     */
    private void checkIfCheckExist(boolean showProgress, boolean validate) {
        // The progress bar appears only on the confirm path; focus-triggered checks run without
        // it.
        if (showProgress)
            mProgressBar.setVisibility(View.VISIBLE);
        // Series, bank name and CUIT without hyphens identify the check, and the fourth argument
        // is sent empty.
        PaymentController.getInstance().onCheckExist(UserController.getInstance().getUser(),
                mSerie.getText().toString(), mSpinnerBanco.getSelectedItem().toString(),
                mCuit.getText().toString().replaceAll("-", ""), EMPTY,
                new SMResponse<ExisteChequeResponse>() {
                    @Override
                    public void onSuccess(ExisteChequeResponse object, int status) {
                        // Errors come as an array, and only its first element is tested for a
                        // session error.
                        if (object != null && object.getError() != null && object.getError()[0] != null && checkErrors(object.getError()[0])) {
                            reLogin();
                            return;
                        }
                        runOnUiThread(() -> {
                            mProgressBar.setVisibility(View.GONE);
                            if (object != null) {
                                // A returned check with an id above 0 and no first error means it
                                // is already registered: the identifying fields are cleared and
                                // the bank goes back to position 0, which also clears the branch
                                // through the bank listener.
                                if (object.getCheque() != null && (object.getError() == null || isEmpty(object.getError()[0])) && object.getCheque().getId() > 0) {
                                    mCuit.setText(EMPTY);
                                    mSerie.setText(EMPTY);
                                    mSpinnerBanco.setSelection(0);
                                    showTopToast(ADPaymentCheckActivity.this, getString(R.string.check_already_exists), AlertType.InfoType.getValue());
                                } else {
                                    // Only when no such check exists and the caller asked for it
                                    // does validation run and, if it passes, the payment is built
                                    // and sent.
                                    if (validate && validate())
                                        buildPayment();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int status) {
                        runOnUiThread(() -> {
                            hideProgress();
                            // Retry repeats the check with the same flags, so a confirm that
                            // failed still submits when retried.
                            DialogHelper.reintentar(ADPaymentCheckActivity.this, view -> checkIfCheckExist(showProgress, validate));
                        });
                    }
                });
    }

    /**
     * Check if cuit is detonated
     */
    private void checkIfIsDetonated() {
        PaymentController.getInstance().onCuitDetonado(UserController.getInstance().getUser(),
                mCuit.getText().toString().replaceAll("\\-", ""), new SMResponse<CuitDetonadoResponse>() {
                    @Override
                    public void onSuccess(CuitDetonadoResponse object, int status) {
                        if (object != null && object.getError() != null && checkErrors(object.getError())) {
                            reLogin();
                            return;
                        }
                        runOnUiThread(() -> {
                            hideProgress();
                            if (object != null) {
                                // The CUIT is rejected only when the server returns a record with
                                // no_aceptar equal to 1 whose CUIT equals the field's current
                                // digits, so a reply for a CUIT edited in the meantime is ignored.
                                if (object.getCuit_detonado() != null && !isEmpty(object.getCuit_detonado().getCuit())
                                        && !isEmpty(object.getCuit_detonado().getNo_aceptar()) && object.getCuit_detonado().getNo_aceptar().trim().compareTo("1") == 0
                                        && object.getCuit_detonado().getCuit().trim().compareTo(mCuit.getText().toString().trim().replaceAll("\\-", "")) == 0) {
                                    showToast(ADPaymentCheckActivity.this, getString(R.string.detonated_cuit), getResources().getColor(R.color.red));
                                    // Clearing the field keeps the rejected CUIT out of the
                                    // payment; validate will then fail on its length.
                                    mCuit.setText(EMPTY);
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int status) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADPaymentCheckActivity.this, view -> checkIfIsDetonated());
                        });
                    }
                });
    }

    /**
     * Web service to get sucursales
     */
    private void getSucursales() {
        showProgress();
        // Branches are requested for mSelectedBank as recorded by the bank listener.
        PaymentController.getInstance().onGetSucursales(UserController.getInstance().getUser(), mSelectedBank,
                new SMResponse<SucursalesResponse>() {
                    @Override
                    public void onSuccess(SucursalesResponse object, int status) {
                        if (object != null && checkErrors(object.getError())) {
                            reLogin();
                            return;
                        }
                        runOnUiThread(() -> {
                            hideProgress();
                            if (object != null && object.getSucursales() != null && object.getSucursales().size() > 0) {
                                // Branch names feed the autocomplete suggestions; the field is
                                // enabled only when the bank has branches.
                                ArrayAdapter adapter = new ArrayAdapter(getBaseContext(), R.layout.item_spinner_media, object.getSucursales());
                                adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                                mSucursal.setThreshold(1);
                                mSucursal.setAdapter(adapter);

                                mSucursal.setEnabled(true);
                            } else
                                mSucursal.setEnabled(false);
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int status) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADPaymentCheckActivity.this, view -> getSucursales());
                        });
                    }
                });
    }

    /**
     * Send payment to the server
     */
    private void sendPayment() {
        // With no order, the id is sent as null.
        String orderId = mPedido != null ? String.valueOf(mPedido.getId()) : null;
        PaymentController.getInstance().onSendCheckPayment(UserController.getInstance().getUser(), mPago, orderId, mTipoPago,
                new SMResponse<PedidoPagoResponse>() {
                    @Override
                    public void onSuccess(PedidoPagoResponse object, int status) {
                        // Errors come as a list, and only its first entry is tested for a session
                        // error.
                        if (object != null && object.getError() != null && object.getError().size() > 0 && checkErrors(object.getError().get(0))) {
                            reLogin();
                            return;
                        }
                        runOnUiThread(() -> {
                            mProgressBar.setVisibility(View.GONE);
                            // Registration counts as done only when pago_registrado is 1; any
                            // other reply offers a retry that resends the same mPago.
                            if (object != null && !isEmpty(object.getPago_registrado()) && object.getPago_registrado().compareTo("1") == 0) {
                                if (mCurrentBitmap != null) {
                                    // A captured photo is saved under a name built from the new
                                    // check id and uploaded via postImage; if saving returns no
                                    // file, or there is no photo, the flow returns to details with
                                    // result flag 1.
                                    File file = ResourcesHelper.persistImage(mCurrentBitmap, "cheque_id_" + object.getCheque().getId(), true, ADPaymentCheckActivity.this);
                                    if (file != null) {
                                        //Persist files
                                        List<File> files = new ArrayList<>();
                                        files.add(file);
                                        postImage(object.getCheque(), files, mPago);
                                    } else {
                                        returnToDetails("1", mPago, object.getCheque());
                                    }
                                } else {
                                    returnToDetails("1", mPago, object.getCheque());
                                }
                            } else {
                                DialogHelper.reintentar(ADPaymentCheckActivity.this, view -> sendPayment());
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int status) {
                        runOnUiThread(() -> {
                            mProgressBar.setVisibility(View.GONE);
                            DialogHelper.reintentar(ADPaymentCheckActivity.this, view -> sendPayment());
                        });
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks drawer item 3 as the current one.
        setItemDefaultSelected(3);
        // The rate refresh is skipped for a fast payment.
        if (!isFastPayment)
            refreshQuotation(mEdtCotizacion);

        // OCR results held by the base class, when present, fill the CUIT, bank and series each
        // time the screen resumes.
        if (!isEmpty(mOcrCuitFounded))
            mCuit.setText(mOcrCuitFounded);

        if (!isEmpty(mOcrBankFounded))
            selectMatchBank(mOcrBankFounded);

        if (!isEmpty(mOcrSerieFounded))
            mSerie.setText(mOcrSerieFounded);

        // With the fields possibly just filled from OCR, the silent existence check runs again.
        checkIfShouldCheckExistence();
    }

    /**
     * Set bank selected if possible
     *
     * @param ocrBankText - bank text found by OCR
     */
    private void selectMatchBank(String ocrBankText) {
        int index;
        // Every bank name contained in the OCR text, ignoring case, moves the selection, so the
        // last match in list order wins: with names A and AB both inside the text and AB listed
        // later, AB is selected. indexOf gives the first position of a repeated name.
        if (mBankNames != null && !isEmpty(ocrBankText)) {
            for (String b : mBankNames) {
                if (!isEmpty(b) && ocrBankText.toUpperCase().contains(b.toUpperCase())) {
                    index = mBankNames.indexOf(b);
                    mSpinnerBanco.setSelection(index);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Confirm only starts the existence check; validation and sending follow in its
            // callback.
            case R.id.btnConfirm:
                //Only validate. Send payment will be done in the callback
                checkIfCheckExist(true, true);
                break;
            case R.id.imgClearOrder:
                clearOrder();
                break;
            // A photo tap opens the image full-screen: the view's drawing cache is rotated by -90
            // degrees, stored to obtain a Uri and passed as the BitmapURI extra.
            case R.id.imgPhoto:
                //Redirect to full image activity
                if (mImgPhoto != null && mImgPhoto.getDrawable() != null) {
                    // Get bitmap from the View
                    mImgPhoto.setDrawingCacheEnabled(true);
                    Bitmap bitmap = mImgPhoto.getDrawingCache();

                    if (bitmap != null) {
                        //Rotate
                        bitmap = ResourcesHelper.rotate(bitmap, -90);
                        // Save this bitmap to a file.
                        Uri currentImageURI = ResourcesHelper.getImageUri(this, bitmap);
                        Intent i = new Intent(this, ADFullImageActivity.class);
                        i.putExtra("BitmapURI", currentImageURI);
                        startActivity(i);
                    }
                }
                break;
        }
    }

    /**
     * Check if check exist ans if it is possible
     */
    private void checkIfShouldCheckExistence() {
        //check if it exists
        if (!isEmpty(mCuit.getText().toString()) && !isEmpty(mSerie.getText().toString()) && mSpinnerBanco.getSelectedItem() != null && !isEmpty(mSpinnerBanco.getSelectedItem().toString()))
            checkIfCheckExist(false, false);
    }
}
