/*
 * Shows the orders that still have pending payments. The list either arrives through the intent or
 * is fetched from the server, and it can be narrowed to one client identified by an 11-digit CUIT.
 * The search box drives the screen: six digits open an order, an 11-digit number or a picked
 * suggestion loads that client's card and orders, and clearing the box reloads the full list.
 * mSelectedCuit is the state that getPendingPayments sends to the server, so each path that
 * changes the filter sets or clears it before fetching. Server callbacks post their view work with
 * runOnUiThread, and failures offer a retry that repeats the same request.
 */
package com.norlezo.deposito.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.PendingPaymentAdapter;
import com.norlezo.deposito.api.response.ClienteByCuitResponse;
import com.norlezo.deposito.api.response.ClienteNotasResponse;
import com.norlezo.deposito.api.response.ClientePreciosResponse;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.api.response.PedidosPagosPendientesResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.ClientePrecio;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.DrawableClickListener;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own click listener: the close-filters image and the client button row both
 * route to onClick below, which then also forwards every click to the base class.
 */
public class ADPagosPendientesActivity extends ADBaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerPendingPayments;
    private RelativeLayout mRelativeNoPayments;
    private TextView mTxtTotalInfo;
    /**
     * Full list from the last load or from the intent. It is handed to the adapter, and update()
     * passes it back to the adapter on each text change. reloadOrders sets it to null before
     * refetching.
     */
    private List<Pedido> mPedidosList;
    private RelativeLayout mRelativeInfo;
    private ImageView mImgCloseFilters;
    /**
     * CUIT used to filter the server request. A null or empty value means all clients. It also
     * decides whether pull-to-refresh reloads or only stops the spinner.
     */
    private String mSelectedCuit;
    private TextView mInfoCount;
    private TextView mInfoUSD;
    private CustomEditText mEdtSearch;
    /**
     * Maps each suggestion label, "RAZON SOCIAL - NOMBRE CORTO" in upper case, to that client's
     * CUIT. When two clients share a label, HashMap.put keeps the CUIT of the later one.
     */
    private Map<String, String> mClientesMap;
    private TextView mTxtClienteNombre;
    private SwipeRefreshLayout mRefresh;
    /**
     * Total order count from the last load, kept as a string. showTotalItemsInfo prints it as the
     * denominator, and showRecycler parses it with Integer.parseInt, so it must be a number before
     * that method runs.
     */
    private String mItemsCount;
    private RelativeLayout mRelativeAdditionalInfo;

    /* additional info */
    private TextView mCuentaCorrienteValue;
    private TextView mCuentaCorrienteMontoValue;
    private TextView mCuentaCorrientePlazoValue;
    private RelativeLayout mRelativeClientInfo;
    private TextView mTxtCuit;
    private TextView mTxtNombre;
    private TextView mTxtNombreCorto;
    private TextView mTxtVendedor;
    private TextView mTxtTipoCuenta;
    private TextView mTxtTipoCliente;
    private TextView mTxtDescuento;
    private TextView mTxtFormaPago;
    private TextView mTxtFormaEntrega;
    private TextView mTxtNotas;
    private TextView mTxtDomicilioComercial;
    private TextView mTxtDomicilioEntrega;
    private TextView mTxtOrders30DaysTitle;
    private TextView mTxtOrders90DaysTitle;
    private TextView mTxtChecksTitle;
    private TextView mTxtPendingsDeliveriesTitle;
    private TextView mTxtPendingsPaymentsTitle;
    private TextView mTxtOrders30Days;
    private TextView mTxtOrders90Days;
    private TextView mTxtChecks;
    private TextView mTxtPendingsDeliveries;
    private TextView mTxtPendingsPayments;
    /**
     * The adapter built by the most recent showRecycler call; null until the first list is shown.
     */
    private PendingPaymentAdapter mAdapter;
    private List<String> mVendedoresList;
    private ImageView mImgVendedorEmpresa;
    private ImageView mImgEditTransport;
    private LinearLayout mLinearButtonOrders;
    private LinearLayout mLinearButtonContacts;
    private LinearLayout mLinearButtonTransports;
    private LinearLayout mLinearButtonPrices;
    private LinearLayout mLinearButtonNotes;
    private LinearLayout mLinearButtonInfo;
    private LinearLayout mLinearButtons;
    private TextView mIconOrders;
    /**
     * Client that the button row acts on. It comes from the KEY_CLIENTE_OBJ extra and is replaced
     * by getClienteByCuit(mSelectedCuit) after each successful pending-payments load.
     */
    Cliente mClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pagos_pendientes);

        this.mRecyclerPendingPayments = findViewById(R.id.recyclerPagosPendientes);

        this.mRelativeNoPayments = findViewById(R.id.relativeNoPayments);
        this.mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        this.mRelativeInfo = findViewById(R.id.relative_info);
        this.mImgCloseFilters = findViewById(R.id.imgCloseFilters);
        this.mImgCloseFilters.setOnClickListener(this);
        this.mInfoCount = findViewById(R.id.infoCount);
        this.mInfoUSD = findViewById(R.id.infoUSD);
        this.mViewForSnackbar = findViewById(R.id.relativePagosPendientes);
        this.mEdtSearch = findViewById(R.id.edtSearch);
        this.mTxtClienteNombre = findViewById(R.id.txtClienteNombre);
        this.mRefresh = findViewById(R.id.swipe_refresh_layout);
        this.mRelativeAdditionalInfo = findViewById(R.id.relative_additional_info);
        this.mCuentaCorrienteValue = findViewById(R.id.cuenta_corriente_value);
        this.mCuentaCorrienteMontoValue = findViewById(R.id.cuenta_corriente_monto_value);
        this.mCuentaCorrientePlazoValue = findViewById(R.id.cuenta_corriente_plazo_value);
        this.mRelativeClientInfo = findViewById(R.id.relative_client_info);
        this.mTxtCuit = findViewById(R.id.txtCuit);
        this.mTxtNombre = findViewById(R.id.txtNombre);
        this.mTxtNombreCorto = findViewById(R.id.txtNombreCorto);
        this.mTxtVendedor = findViewById(R.id.txtVendedor);
        this.mTxtTipoCuenta = findViewById(R.id.txtTipoCuenta);
        this.mTxtTipoCliente = findViewById(R.id.txtTipoCliente);
        this.mTxtDescuento = findViewById(R.id.txtDescuento);
        this.mTxtFormaPago = findViewById(R.id.txtFormaPago);
        this.mTxtFormaEntrega = findViewById(R.id.txtFormaEntrega);
        this.mTxtNotas = findViewById(R.id.txtNotas);
        this.mTxtDomicilioComercial = findViewById(R.id.txtDomicilioComercial);
        this.mTxtDomicilioEntrega = findViewById(R.id.txtDomicilioEntrega);
        this.mTxtOrders30DaysTitle = findViewById(R.id.txtOrders30DaysTitle);
        this.mTxtOrders90DaysTitle = findViewById(R.id.txtOrders90DaysTitle);
        this.mTxtChecksTitle = findViewById(R.id.txtChecksTitle);
        this.mTxtPendingsDeliveriesTitle = findViewById(R.id.txtPendingsDeliveriesTitle);
        this.mTxtPendingsPaymentsTitle = findViewById(R.id.txtPendingsPaymentsTitle);
        this.mTxtOrders30Days = findViewById(R.id.txtOrders30Days);
        this.mTxtOrders90Days = findViewById(R.id.txtOrders90Days);
        this.mTxtChecks = findViewById(R.id.txtChecks);
        this.mTxtPendingsDeliveries = findViewById(R.id.txtPendingsDeliveries);
        this.mTxtPendingsPayments = findViewById(R.id.txtPendingsPayments);
        this.mImgVendedorEmpresa = findViewById(R.id.imgVendedorEmpresa);
        this.mImgEditTransport = findViewById(R.id.imgEditTransport);
        this.mLinearButtonOrders = findViewById(R.id.linear_button_order);
        this.mLinearButtonContacts = findViewById(R.id.linear_button_contacts);
        this.mLinearButtonTransports = findViewById(R.id.linear_button_transports);
        this.mLinearButtonPrices = findViewById(R.id.linear_button_prices);
        this.mLinearButtonNotes = findViewById(R.id.linear_button_notes);
        this.mLinearButtonInfo = findViewById(R.id.linear_button_info);
        this.mLinearButtons = findViewById(R.id.linear_buttons);
        // The six buttons in the row all use this activity's onClick. They are told apart there by
        // view id.
        this.setListenerIfExists(mLinearButtonOrders, this);
        this.setListenerIfExists(mLinearButtonPrices, this);
        this.setListenerIfExists(mLinearButtonContacts, this);
        this.setListenerIfExists(mLinearButtonTransports, this);
        this.setListenerIfExists(mLinearButtonNotes, this);
        this.setListenerIfExists(mLinearButtonInfo, this);

        // KEY_CLIENTE carries only a CUIT string. A client object under KEY_CLIENTE_OBJ with a
        // non-empty CUIT overrides it.
        mSelectedCuit = getIntent().getStringExtra("KEY_CLIENTE");
        this.mPedidosList = getIntent().getParcelableArrayListExtra("KEY_PENDING_PAYMENTS");
        mClient = getIntent().getParcelableExtra("KEY_CLIENTE_OBJ");
        if (mClient != null && !StringHelper.isEmpty(mClient.getCuit())) {
            this.mLinearButtons.setVisibility(View.VISIBLE);
            // The text watcher is not attached until initialize runs below, so this setText
            // triggers neither the six-digit check nor update(). That is why showHideSearch is
            // called by hand right after.
            mEdtSearch.setText(mClient.getNombre_busquedas());
            mSelectedCuit = mClient.getCuit();
            getClientDetailByCuit(mSelectedCuit);
            showHideSearch();
        }

        // When shouldLogin returns true, no listeners, drawer, suggestions or list are set up.
        if (super.shouldLogin())
            return;

        this.initialize();
        super.setupNavigationDrawer();
        // Suggestions are built after initialize because they are attached to the same search box
        // whose listeners initialize installs.
        builtAutoCompleteField();


        // A non-empty list from the intent is shown without a network call. mItemsCount is set
        // first because showRecycler parses it.
        if (mPedidosList != null && mPedidosList.size() > 0) {
            mItemsCount = String.valueOf(mPedidosList.size());
            showRecycler(mPedidosList);
        } else {
            // With no list passed in, the orders are fetched with the loader. The request is
            // narrowed if a client object supplied mSelectedCuit above.
            getPendingPayments(true);
        }

    }


    /**
     * Wires the search box's text watcher, clear icon, Enter key and suggestion pick, then the
     * pull-to-refresh. Finally it seeds the seller list.
     */
    private void initialize() {

        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{
                this.mEdtSearch
        });

        this.mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole trimmed text is re-tested on every change. Exactly six characters that
                // parse as a long count as an order number: "123456" builds a Pedido with id
                // 123456 and hands it to showDetails. Five or seven digits do nothing here.
                if (mEdtSearch.getText().toString().trim().length() == 6 && StringHelper.isLong(mEdtSearch.getText().toString().trim())) {//Verifico si está buscando un pedido específico.
                    Pedido pedido = new Pedido(Long.valueOf(mEdtSearch.getText().toString().trim()).longValue());
                    showDetails(pedido, null);
                }
                // Keeps the clear icon in step with whether the box holds any text.
                showHideSearch();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-applies the adapter's text filtering to the full list. update() does nothing
                // until a list and an adapter both exist.
                update();
            }

        });

        this.mEdtSearch.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawableClickListener.DrawablePosition target) {
                // Only LEFT is handled because showHideSearch places the close icon in the left
                // compound drawable slot.
                switch (target) {
                    case LEFT:
                        // Re-enables the box, since an 11-digit CUIT search disables it in
                        // checkIfSearchingIfNeeded.
                        mEdtSearch.setEnabled(true);
                        // Clearing the text fires the watcher, which removes the icon through
                        // showHideSearch.
                        mEdtSearch.setText(Constantes.EMPTY);
                        // Drops the client filter and fetches every client's pending orders again.
                        reloadOrders();
                        break;
                    default:
                        break;
                }
            }

        });

        this.mEdtSearch.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {// Perform action on key press
                    if (mEdtSearch != null && mEdtSearch.getText() != null)
                        checkIfSearchingIfNeeded(mEdtSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

        this.mEdtSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                Object selectedItem = adapter.getItemAtPosition(position);
                // Items come from the String adapter built in builtAutoCompleteField, so a picked
                // item is a label that mClientesMap turns into a CUIT.
                if (selectedItem instanceof String) {
                    checkIfSearchingIfNeeded(((String) selectedItem).trim());
                }
            }
        });

        this.mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads only when no client filter is active.
                // mStopUserInteractions is set here and cleared in both callbacks of
                // getPendingPayments. With a client selected, the spinner is simply stopped.
                if (StringHelper.isEmpty(mSelectedCuit)) {
                    mStopUserInteractions = true;
                    reloadOrders();
                } else {
                    mRefresh.setRefreshing(false);
                }
            }
        });

        mVendedoresList = new ArrayList<>();
        mVendedoresList.add("TODOS");

    }

    /**
     * Clears both the filter and the cached list before fetching, so the request goes out without
     * a CUIT. The total text stays hidden until showRecycler shows it again.
     */
    private void reloadOrders() {
        mSelectedCuit = null;
        mPedidosList = null;
        getPendingPayments(true);
        mTxtTotalInfo.setVisibility(View.GONE);
    }

    /**
     * Sugerencias a partir de la lista de clientes.
     */
    private void builtAutoCompleteField() {
        // The map is recreated on each call, so labels from an earlier client list do not remain.
        this.mClientesMap = new HashMap<>();
        List<Cliente> clientList = OrderController.getInstance().getmClientes();
        // Reads the client list cached in OrderController. Entries that are null, or whose name or
        // CUIT is empty, are skipped, so every label maps to a non-empty CUIT.
        if (clientList != null && clientList.size() > 0) {

            List<String> clientes = new ArrayList<>();
            for (Cliente cliente : clientList) {
                if (cliente == null || StringHelper.isEmpty(cliente.getNombre()) || StringHelper.isEmpty(cliente.getCuit()))
                    continue;
                this.mClientesMap.put(StringHelper.toUpper(cliente.getRazon_social()) + " - " + StringHelper.toUpper(cliente.getNombre_corto()), cliente.getCuit());//Nombre de mapeo hacia Nro. CUIT.
                clientes.add(StringHelper.toUpper(cliente.getRazon_social()) + " - " + StringHelper.toUpper(cliente.getNombre_corto()));
            }

            // The adapter is attached only when at least one label was built. Otherwise the box
            // gives no suggestions.
            if (clientes.size() > 0) {
                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<>(this.getBaseContext(), R.layout.simple_spinner_item, clientes);
                mEdtSearch.setThreshold(1);//Empieza a sugerir a partir del primer carácter.
                mEdtSearch.setAdapter(adapter);
            }

        }
    }


    /**
     * Interprets the search text. All digits with 11 characters is a CUIT, and all digits with 6
     * is an order number. Other text is looked up as a suggestion label and, when found,
     * re-entered with its CUIT. Example: a picked label maps to "12345678901", and the second call
     * takes the CUIT branch.
     */
    private void checkIfSearchingIfNeeded(String aTextToSearch) {
        if (aTextToSearch == null || StringHelper.isEmpty(aTextToSearch))
            return;

        if (StringHelper.isLong(aTextToSearch.trim())) {
            if (aTextToSearch.trim().length() == 11) {
                mSelectedCuit = aTextToSearch.trim();//Cuando se está buscando por CUIT, guarda el mismo.
                // Disabling the box blocks edits while this client is shown. The clear icon
                // re-enables it.
                mEdtSearch.setEnabled(false);
                // The client card request and the pending-orders request start together; each
                // shows and hides progress on its own.
                getClientDetailByCuit(aTextToSearch);
                this.getPendingPayments(true);
            } else if (aTextToSearch.trim().length() == 6) {
                Pedido pedido = new Pedido(Long.valueOf(aTextToSearch.trim()).longValue());
                showDetails(pedido, null);
            }
            // Numeric text of any other length, for example eight digits, ends here without effect
            // or message.
            return;
        }
        // Labels are matched after trimming, exactly as stored, so a partly typed name finds no
        // CUIT.
        String cuit = this.mClientesMap.get(aTextToSearch.trim());
        if (!StringHelper.isEmpty(cuit)) {
            checkIfSearchingIfNeeded(cuit);
        } else {
            // Text that is neither numeric nor a known label only shows a warning toast.
            DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
        }
    }

    /**
     * Crea lista de vendedores a partir de la lista de pedidos de pagos pendientes.
     */
    private void setVendedoresList(List<Pedido> aPedidosList) {
        // Names are upper-cased and used as map keys, so the same seller written in different case
        // appears once per call. HashMap.values() gives no fixed order for the appended names.
        Map<String, String> names = new HashMap<>();
        for (Pedido pedido : aPedidosList) {
            if (!StringHelper.isEmpty(pedido.getVendedor_nombre()))
                names.put(pedido.getVendedor_nombre().toUpperCase(), pedido.getVendedor_nombre().toUpperCase());
        }
        mVendedoresList.addAll(names.values());
    }

    /**
     * The close icon goes in the left slot, which is the only position the drawable click listener
     * reacts to.
     */
    public void showHideSearch() {
        if (mEdtSearch != null && mEdtSearch.getText().toString().length() > 0) {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        } else {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Shows the empty state and hides the list and the info bar. The header then reads "Mostrando
     * 0 de N Pedidos", with N taken from mItemsCount.
     */
    public void showNoOrders() {
        mRelativeNoPayments.setVisibility(View.VISIBLE);
        mRecyclerPendingPayments.setVisibility(View.GONE);
        this.mRelativeInfo.setVisibility(View.GONE);
        this.showTotalItemsInfo(0);
    }

    /**
     * Requests the pending-payment orders for the logged-in user, narrowed by mSelectedCuit when
     * it is set. The close-filters image passes false so no loader appears.
     */
    private void getPendingPayments(boolean aShowLoader) {

        if (aShowLoader)
            showProgress();

        OrderController.getInstance().onPedidosPagosPendientes(UserController.getInstance().getUser(), mSelectedCuit, new SMResponse<PedidosPagosPendientesResponse>() {

            @Override
            public void onSuccess(PedidosPagosPendientesResponse response, int code) {

                runOnUiThread(() -> {

                    // Progress, the interaction block, the refresh spinner and the keyboard are
                    // reset before the null check, so a null response still leaves the screen
                    // usable.
                    hideProgress();

                    mStopUserInteractions = false;

                    mRefresh.setRefreshing(false);

                    ResourcesHelper.hideKeyboard(ADPagosPendientesActivity.this);

                    if (response == null)
                        return;

                    if (checkErrors(response.getError())) {

                        reLogin();

                        return;
                    } else {


                        if (response.getPedidos_pagos_pendientes() == null || response.getPedidos_pagos_pendientes().size() == 0) {
                            // mItemsCount is set before showNoOrders because showTotalItemsInfo
                            // reads it. A null list and an empty list both give "0".
                            mItemsCount = response.getPedidos_pagos_pendientes() == null ? "0" : String.valueOf(response.getPedidos_pagos_pendientes().size());
                            setVisibilityIfExist(mRelativeAdditionalInfo, View.VISIBLE);
                            showNoOrders();
                        } else {

                            // Set to the full response size before showRecycler. The parsed count
                            // then equals the list size, so the close-filters image is hidden
                            // after a fresh load: 7 orders give "7", and 7 > 7 is false.
                            mItemsCount = String.valueOf(response.getPedidos_pagos_pendientes().size());

                            showRecycler(response.getPedidos_pagos_pendientes());

                            // With a client filter, the search box is rewritten in the same "RAZON
                            // SOCIAL - NOMBRE CORTO" form as the suggestions, taken from the first
                            // order. This setText fires the watcher, which refreshes the icon and
                            // the adapter. The " - " keeps it from passing the six-digit check.
                            if (!StringHelper.isEmpty(mSelectedCuit) && !StringHelper.isEmpty(response.getPedidos_pagos_pendientes().get(0).getRazon_social())) {
                                mEdtSearch.setText(StringHelper.toUpper(response.getPedidos_pagos_pendientes().get(0).getRazon_social()) + " - " + StringHelper.toUpper(response.getPedidos_pagos_pendientes().get(0).getNombre_corto()));
                                setVisibilityIfExist(mRelativeAdditionalInfo, View.VISIBLE);
                            } else {
                                // Without a client filter, the additional client info block is
                                // hidden.
                                setVisibilityIfExist(mRelativeAdditionalInfo, View.GONE);
                            }

                        }

                        // Runs for every non-null, error-free response, including an empty list,
                        // so mClient follows the current filter.
                        mClient = getClienteByCuit(mSelectedCuit);

                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int code) {

                runOnUiThread(() -> {
                    hideProgress();

                    mStopUserInteractions = false;

                    mRefresh.setRefreshing(false);

                    // The retry repeats the request with the loader, using the mSelectedCuit
                    // current at that moment.
                    DialogHelper.reintentar(ADPagosPendientesActivity.this, (aView) -> {
                        getPendingPayments(true);
                    });
                });

            }
        });
    }

    /**
     * Loads one client by CUIT and fills the account card (current account flag, term, limit) and
     * the client info panel. It is called from onCreate for an intent client and from
     * checkIfSearchingIfNeeded for an 11-digit search.
     */
    public void getClientDetailByCuit(final String aCuit) {

        showProgress();

        UserController.getInstance().onGetClienteByCuit(aCuit, new SMResponse<ClienteByCuitResponse>() {

            @Override
            public void onSuccess(ClienteByCuitResponse response, int code) {

                runOnUiThread(() -> {

                    hideProgress();

                    if (response == null)
                        return;

                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }

                    // A missing client or an empty name shows a "not found" toast and leaves every
                    // field as it was.
                    if (response.getCliente() == null || StringHelper.isEmpty(response.getCliente().getNombre())) {
                        DialogHelper.showTopToast(ADPagosPendientesActivity.this, getString(com.norlezo.deposito.R.string.client_not_found), AlertType.WarningType.getValue());
                        return;
                    }

                    // The term shows as "<value> <days>" in green only when present. The account
                    // branch below may overwrite it.
                    if (!StringHelper.isEmpty(response.getCliente().getCc_plazo())) {
                        mCuentaCorrientePlazoValue.setText(response.getCliente().getCc_plazo() + " " + getString(com.norlezo.deposito.R.string.dias_title));
                        mCuentaCorrientePlazoValue.setTextColor(getResources().getColor(R.color.apiGreen));
                    }

                    // Only the exact string "1" marks a current-account client. Any other value,
                    // or an empty one, shows "no" in red and also overwrites the term with a bold
                    // red "no". The term set above therefore survives only for account clients.
                    if (!StringHelper.isEmpty(response.getCliente().getCuenta_corriente()) && response.getCliente().getCuenta_corriente().compareTo("1") == 0) {
                        mCuentaCorrienteValue.setText("SI");
                        mCuentaCorrienteValue.setTextColor(getResources().getColor(R.color.apiGreen));

                    } else {
                        mCuentaCorrienteValue.setText(getResources().getString(com.norlezo.deposito.R.string.no));
                        mCuentaCorrienteValue.setTextColor((getResources().getColor(R.color.red)));
                        mCuentaCorrientePlazoValue.setText(getResources().getString(com.norlezo.deposito.R.string.no));
                        mCuentaCorrientePlazoValue.setTypeface(null, Typeface.BOLD);
                        mCuentaCorrientePlazoValue.setTextColor((getResources().getColor(R.color.red)));
                    }

                    // Only the exact string "0.00" counts as no limit. Any other non-empty amount
                    // is formatted and shown; empty or "0.00" shows "no" in red.
                    if (!StringHelper.isEmpty(response.getCliente().getCc_monto()) && response.getCliente().getCc_monto().compareTo("0.00") != 0) {
                        String formattedAmount = StringHelper.applyAmountFormat(response.getCliente().getCc_monto());
                        mCuentaCorrienteMontoValue.setText(formattedAmount);
                        mCuentaCorrienteMontoValue.setTextColor(getResources().getColor(R.color.button_gradient_end_light));
                    } else {
                        mCuentaCorrienteMontoValue.setText(getResources().getString(com.norlezo.deposito.R.string.no));
                        mCuentaCorrienteMontoValue.setTextColor((getResources().getColor(R.color.red)));
                    }

                    // The info panel is filled only when the layout contains the client info
                    // container.
                    if (mRelativeClientInfo != null) {
                        showOrHide(mTxtCuit, StringHelper.getCuitFormat(response.getCliente().getCuit()));
                        showOrHide(mTxtNombre, response.getCliente().getNombre());
                        showOrHide(mTxtNombreCorto, response.getCliente().getNombre_corto());
                        if (!StringHelper.isEmpty(response.getCliente().getVendedor_nombre()))
                            mTxtVendedor.setText(response.getCliente().getVendedor_nombre());
                        // The logo checks cortinas first, so a client with both flags gets the
                        // cortinas logo. The image is visible only when at least one flag equals
                        // 1.
                        if (response.getCliente().getCortinas() == 1) {
                            mImgVendedorEmpresa.setImageDrawable(getResources().getDrawable(R.drawable.nav_logo));
                        } else if (response.getCliente().getHerrajes() == 1) {
                            mImgVendedorEmpresa.setImageDrawable(getResources().getDrawable(R.drawable.herrajes_nav));
                        }

                        if (response.getCliente().getCortinas() == 1 || response.getCliente().getHerrajes() == 1) {
                            mImgVendedorEmpresa.setVisibility(View.VISIBLE);
                        } else mImgVendedorEmpresa.setVisibility(View.GONE);

                        String tipo_venta = Constantes.EMPTY;
                        // Capitalises the first letter of the sale type, so "mayorista" becomes
                        // "Mayorista". A null or empty value throws, is caught, and leaves the
                        // type empty.
                        try {
                            tipo_venta = (response.getCliente().getTipo_venta()).substring(0, 1).toUpperCase() + (response.getCliente().getTipo_venta()).substring(1);
                        } catch (Exception e) {
                        }

                        // Both flags set shows both lines. Cortinas alone shows "Cortinas". Every
                        // other combination shows "Herrajes".
                        if (response.getCliente().getHerrajes() == 1 && response.getCliente().getCortinas() == 1) {
                            mTxtTipoCliente.setText("Cortinas y Herrajes");
                        } else if (response.getCliente().getCortinas() == 1 && response.getCliente().getHerrajes() == 0) {
                            mTxtTipoCliente.setText("Cortinas");
                        } else {
                            mTxtTipoCliente.setText("Herrajes");
                        }

                        showOrHide(mTxtTipoCuenta, response.getCliente().getTipo_precio());
                        showOrHide(mTxtTipoCuenta, mTxtTipoCuenta.getText() + " ");
                        // The sale type is appended after the price type only when both are
                        // non-empty and the sale type is not "NORMAL", compared in upper case.
                        if (!StringHelper.isEmpty(mTxtTipoCuenta.getText().toString()) && !StringHelper.isEmpty(tipo_venta) && tipo_venta.trim().toUpperCase().compareTo("NORMAL") != 0)
                            mTxtTipoCuenta.setText(mTxtTipoCuenta.getText().toString() + " " + tipo_venta);

                        showOrHide(mTxtFormaPago, response.getCliente().getForma_pago());
                        showOrHide(mTxtFormaEntrega, response.getCliente().getForma_entrega());
                        showOrHide(mTxtNotas, response.getCliente().getComentarios());

                        showOrHide(mTxtDomicilioComercial, response.getCliente().getDireccion());
                        showOrHide(mTxtDomicilioEntrega, response.getCliente().getDireccion_entrega());


                        showOrHide(mTxtOrders30Days, response.getCliente().getPedidos_30());
                        showOrHide(mTxtOrders90Days, response.getCliente().getPedidos_90());
                        showOrHide(mTxtChecks, response.getCliente().getCheques());
                        showOrHide(mTxtPendingsDeliveries, response.getCliente().getPedidos_entregas());
                        showOrHide(mTxtPendingsPayments, response.getCliente().getPedidos_pago());

                        // The discount is shown with a percent sign, so "15" becomes "15%". A
                        // missing discount shows "0%".
                        showOrHide(mTxtDescuento, (!StringHelper.isEmpty(response.getCliente().getDescuento())) ? response.getCliente().getDescuento() + "%" : "0%");

                        setTextColor(mTxtTipoCuenta, "KEY_ACCOUNT_TYPE");

                        // The edit-transport button appears only when the delivery form text
                        // contains the transport label string.
                        if (mImgEditTransport != null && mTxtFormaEntrega != null && mTxtFormaEntrega.getText().toString().contains(getString(R.string.delivery_type_transporte)))
                            mImgEditTransport.setVisibility(View.VISIBLE);//Muestra el botón de editar transportes.

                    }


                });
            }

            @Override
            public void onFailure(IOException exception, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADPagosPendientesActivity.this, (aView) -> {
                        showClientDetailByCuit(aCuit);
                    });
                });
            }
        });
    }

    /**
     * Rebuilds the layout manager and adapter on every call and replaces mAdapter. The
     * appended list of sellers grows with each call.
     */
    private void showRecycler(List<Pedido> aPedidosList) {
        // The cached list is replaced before the seller list and adapter are built from it, so
        // later update() calls use this list.
        mPedidosList = aPedidosList;
        setVendedoresList(mPedidosList);
        this.mTxtTotalInfo.setVisibility(View.VISIBLE);
        this.mRelativeNoPayments.setVisibility(View.GONE);
        this.mRecyclerPendingPayments.setVisibility(View.VISIBLE);
        this.showTotalItemsInfo(aPedidosList.size());
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        this.mRecyclerPendingPayments.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new PendingPaymentAdapter(mPedidosList, this);
        this.mRecyclerPendingPayments.setAdapter(mAdapter);
        // Tapping an order loads its payments. Orders with an id of zero or less are ignored.
        mAdapter.mCallBack = (pedido, view) -> {
            if (pedido != null && pedido.getId() > 0)
                getPedidoDetalle(pedido);
        };

        this.mRelativeInfo.setVisibility(View.VISIBLE);

        // The close-filters image appears only when the total count is larger than the list shown:
        // "10" total with 4 shown makes it visible. Integer.parseInt throws if mItemsCount is
        // null, so each caller sets it first.
        if(Integer.parseInt(mItemsCount) > mPedidosList.size())
            this.mImgCloseFilters.setVisibility(View.VISIBLE);
        else this.mImgCloseFilters.setVisibility(View.GONE);

        this.refreshInfoBar(aPedidosList);
    }

    /**
     * Sums each order's pending amount parsed as a Double. For example, "100.50" and "20" give
     * 120.5, which is turned into "120.5" and passed to formatAmount. Every amount string must
     * parse, or Double.valueOf throws.
     */
    private void refreshInfoBar(List<Pedido> aPedidosList) {

        String count = String.valueOf(aPedidosList.size());
        Double totalAmount = Double.valueOf(0);
        Iterator<Pedido> iterator = aPedidosList.iterator();
        while (iterator.hasNext()) {
            Pedido order = iterator.next();
            totalAmount = totalAmount + Double.valueOf(order.getPagos_pendiente());
        }
        String total = String.valueOf(totalAmount);

        // The USD total is shown only while the search box has text, such as a selected client
        // label. The order count is always shown.
        if (!StringHelper.isEmpty(this.mEdtSearch.getText().toString())) {
            this.mInfoUSD.setText("USD " + StringHelper.formatAmount(total));
        } else {
            this.mInfoUSD.setText(Constantes.EMPTY);
        }

        this.mInfoCount.setText("Total " + count + " pedido(s)");

    }


    /**
     * Builds the header from the shown count and the stored total, for example "Mostrando 3 de 10
     * Pedidos".
     */
    public void showTotalItemsInfo(int pItemsCount) {
        this.mTxtTotalInfo.setText("Mostrando " + pItemsCount + " de " + mItemsCount + " Pedidos");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }


    /**
     * Aplica el filtro ingresado.
     */
    public void filter(String vendedor, String deliveryType) {
        // Needs mAdapter, which exists only after showRecycler has run at least once.
        mAdapter.filter(vendedor, deliveryType);
    }

    /**
     * Actualiza la lista según el texto ingresado para filtrar.
     */
    public void update() {
        if (mPedidosList != null && mAdapter != null)
            mAdapter.update(mPedidosList);
    }

    /**
     * Loads an order's payments and opens the payment screen with REQUEST_PEDIDO_DETALLE. The null
     * and error checks run on the callback thread; only the UI work is posted to the UI thread.
     */
    private void getPedidoDetalle(final Pedido aPedido) {
        showProgress();
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), String.valueOf(aPedido.getId()), new SMResponse<PedidoDetalleResponse>() {

            @Override
            public void onSuccess(final PedidoDetalleResponse aResponse, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                });

                if (aResponse == null) {
                    return;
                }

                if (checkErrors(aResponse.getError())) {
                    reLogin();
                    return;
                }

                // Any non-empty error left after checkErrors shows the error toast on the UI
                // thread and closes this screen.
                if (!StringHelper.isEmpty(aResponse.getError())) {
                    runOnUiThread(() -> {
                        DialogHelper.showTopToast(ADPagosPendientesActivity.this, aResponse.getError(), AlertType.ErrorType.getValue());
                        finish();
                    });
                    return;
                }

                runOnUiThread(() -> {
                    hideProgress();

                    if (aResponse == null || aResponse.getPedido_pagos() == null) {
                        return;
                    }

                    List<Pago> payments = aResponse.getPedido_pagos();

                    Bundle bundle = new Bundle();

                    // Payments are copied into a new ArrayList because the bundle stores an
                    // ArrayList of Parcelables.
                    if (payments != null)
                        bundle.putParcelableArrayList("KEY_PAYMENT", new ArrayList<>(payments));
                    // The whole order is passed under KEY_PEDIDO_ID, not just its id.
                    bundle.putParcelable("KEY_PEDIDO_ID", aPedido);

                    // The payment screen is started for a result with REQUEST_PEDIDO_DETALLE.
                    IntentHelper.goToPaymentWithResult(ADPagosPendientesActivity.this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);

                });


            }

            @Override
            public void onFailure(IOException exception, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADPagosPendientesActivity.this, (aView) -> {
                        getPedidoDetalle(aPedido);
                    });
                });
            }
        });
    }


    /**
     * Opens the client's orders screen with the counters from mClient. mClient must not be null
     * here. Some bundle keys are display text rather than KEY_ constants, and the receiving screen
     * must read exactly these strings.
     */
    private void goToPedidosCliente(String cuit) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", cuit);
        bundle.putString("Pedidos 30 días", StringHelper.getValue(mClient.getPedidos_30()));
        bundle.putString("Pedidos 90 días", StringHelper.getValue(mClient.getPedidos_90()));
        bundle.putString("KEY_CHEQUES", StringHelper.getValue(mClient.getCheques()));
        bundle.putString("PENDIENTES", StringHelper.getValue(mClient.getPedidos_entregas()));
        bundle.putString("Pedidos para Cobrar", StringHelper.getValue(mClient.getPedidos_pago()));
        bundle.putInt("cortinas", mClient.getCortinas());
        bundle.putInt("herrajes", mClient.getHerrajes());
        IntentHelper.goToPedidosWithResult(ADPagosPendientesActivity.this, bundle);
    }

    /**
     * Requests the price list for a CUIT and opens the prices screen only when the list is
     * present. The CUIT and seller in the bundle come from the response's client, not from
     * mClient.
     */
    final void goToClientPrices(final String cuit) {

        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), cuit, new SMResponse<ClientePreciosResponse>() {

            @Override
            public void onSuccess(final ClientePreciosResponse response, int code) {
                runOnUiThread(() -> {

                    // A null response skips both the error check and the navigation, and only
                    // reaches hideProgress below.
                    if (response != null && checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }

                    if (response != null && response.getCliente_precios() != null) {

                        List<ClientePrecio> clientPrices = response.getCliente_precios();

                        Bundle bundle = new Bundle();

                        if (clientPrices != null)
                            bundle.putParcelableArrayList("KEY_CLIENT_PRICES", new ArrayList<>(clientPrices));
                        bundle.putParcelable("KEY_CLIENTE", mClient);
                        bundle.putString("KEY_CUIT", response.getCliente().getCuit());
                        bundle.putString("KEY_VENDEDOR", response.getCliente().getVendedor());

                        IntentHelper.goToClientePrecios(ADPagosPendientesActivity.this, bundle);

                    }

                    hideProgress();
                });
            }

            @Override
            public void onFailure(IOException exception, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADPagosPendientesActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View aView) {
                            goToClientPrices(cuit);
                        }
                    });
                });
            }
        });
    }

    /**
     * No request is made. The progress that onClick shows just before this call is hidden right
     * after the contacts screen is launched.
     */
    private void goToContactosCliente() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_CLIENTE", mClient);
        IntentHelper.goToContacts(this, bundle);
        hideProgress();
    }

    /**
     * Re-reads the client by CUIT to get its transport list, then opens the transports screen.
     * Without a client or CUIT it returns before showing progress.
     */
    private void goToTransports() {
        if (mClient == null || StringHelper.isEmpty(mClient.getCuit()))
            return;

        showProgress();
        UserController.getInstance().onGetClienteByCuit(mClient.getCuit(), new SMResponse<ClienteByCuitResponse>() {

            @Override
            public void onSuccess(ClienteByCuitResponse response, int code) {

                runOnUiThread(() -> {

                    hideProgress();

                    if (response == null)
                        return;

                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_CLIENTE", mClient);

                    // The transport list is optional; the screen opens without it when the
                    // response has none.
                    if (response.getTransportes() != null)
                        bundle.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList<>(response.getTransportes()));

                    IntentHelper.goToClienteTransporte(ADPagosPendientesActivity.this, bundle);

                });
            }

            @Override
            public void onFailure(IOException exception, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADPagosPendientesActivity.this, (aView -> {
                        goToTransports();
                    }));
                });
            }
        });
    }


    /**
     * Fetches the notes for mClient's CUIT and opens the notes screen with them. mClient must not
     * be null.
     */
    private void goToClienteNotas() {
        showProgress();
        UserController.getInstance().onGetClienteNotas(mClient.getCuit(), new SMResponse<ClienteNotasResponse>() {

            @Override
            public void onSuccess(ClienteNotasResponse response, int code) {

                runOnUiThread(() -> {

                    hideProgress();

                    if (response == null)
                        return;

                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_CLIENTE", mClient);
                    bundle.putParcelable("KEY_CLIENT_NOTES", response.getNotas());
                    IntentHelper.goToClienteNotas(ADPagosPendientesActivity.this, bundle);

                });
            }

            @Override
            public void onFailure(IOException exception, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADPagosPendientesActivity.this, (aView -> {
                        goToClienteNotas();
                    }));
                });
            }
        });
    }


    @Override
    public void onClick(View aView) {
        // Each icon id shares its case with the matching row button, so both open the same screen.
        Bundle bundle;
        switch (aView.getId()) {
            case R.id.imgCloseFilters:
                // Clears the client filter and refetches all orders without the loader. mEdtSearch
                // keeps its text and stays as it was.
                mSelectedCuit = null;
                getPendingPayments(false);
                break;
            case R.id.imgIconContact:
            case R.id.linear_button_contacts://Al presionar sobre la lista de contactos
                showProgress();
                goToContactosCliente();
                break;
            case R.id.imgIconNotes:
            case R.id.linear_button_notes://Al presionar sobre la lista de notas
                goToClienteNotas();
                break;
            case R.id.imgIconOrder:
            case R.id.linear_button_order://Al presionar sobre la lista de pedidos
                // The button row is made visible only in onCreate, when the intent carried a
                // client with a CUIT. mClient is non-null on that path.
                this.goToPedidosCliente(mClient.getCuit());
                break;
            case R.id.imgIconPrice:
            case R.id.linear_button_prices://Al presionar sobre la lista de precios
                this.goToClientPrices(mClient.getCuit());
                break;
            case R.id.imgIconTransport:
            case R.id.linear_button_transports://Al presionar sobre la lista de trasportes

                this.goToTransports();

                break;
            case R.id.linear_button_info:
                bundle = new Bundle();
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToClienteDetalle(this, bundle);
                break;
            default:
                break;
        }
        // Runs after the local handling for every id, including ids not matched above.
        super.onClick(aView);
    }

    @Override
    public void onResume() {
        // The base class's onResume runs first, then the selected drawer item is reset.
        super.onResume();
        // Re-selects the orders item on every return to this screen, not only on creation.
        super.setItemDefaultSelected(Constantes.ITEM_PEDIDO);
    }


}
