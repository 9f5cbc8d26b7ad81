/*
 * Lists orders that wait for delivery, arming or shipment, and lets the user change their
 * delivered, armed and printed flags. Orders come from a stored copy less than an hour old or from
 * paged server requests, and every loaded page rewrites the stored copy in preferences. The
 * spinners, the search field and the filter screen go through localFilter, which rebuilds the list
 * from the stored copy. The status buttons only pass a status to the adapter's own filter. Each
 * flag change goes to the server and is followed by a reload of page 1, and a broadcast received
 * between onStart and onStop refreshes the button counts.
 */
package com.norlezo.deposito.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.OrderAdapter;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.HomeResponse;
import com.norlezo.deposito.api.response.PedidosResponse;
import com.norlezo.deposito.api.response.UpdatePedidoResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.interfaces.PendingDeliveryListener;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Vendedor;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.EndlessScrollListener;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;
import com.norlezo.deposito.view.PopupArmedOrder;
import com.norlezo.deposito.view.PopupConfirmOrder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ADEntregasActivity extends ADBaseActivity implements PendingDeliveryListener {

    /**
     * Status buttons whose labels carry the home counts. getStatusByTitle tints the one that
     * matches the current title.
     */
    public Button mBtnArmado, mBtnEntrega, mBtnTTE, mBtnReparto, mBtnRetiro;
    private ImageView mImgClose;
    public Spinner mSpnTipoPedido, mSpnTipoVenta, mSpnVendedores;

    public HashMap<String, String> mVendedoresMap;

    private TextView mTxtTotalInfo;
    private RecyclerView mRecyclerDeliveries;
    private RecyclerView mRecyclerResumen, mRecyclerResumen2;

    private RelativeLayout mRelativeNoOrders;
    public CustomEditText mEdtSearch;
    private RelativeLayout mRelativeProgress;
    private RelativeLayout mRelativeContainer;
    private RelativeLayout mRelativeSearchAlert;
    private RelativeLayout mRelativeProgressUpdate, mRelativeFilterStatus;


    private ProgressBar mProgress;


    /**
     * Adapter of this screen instance. It is replaced by every call to showRecycler.
     */
    private OrderAdapter mAdapter;

    /**
     * Orders held in memory. showRecycler replaces the reference with the list it is given,
     * updateRecycler appends later pages, and delivered orders are removed from it.
     */
    private List<Pedido> mPedidosList;
    private List<String> mVendedoresList;

    private SwipeRefreshLayout mRefresh;
    /**
     * Status taken from the intent or from a status button. localFilter and showDeliveyList turn
     * it into the text for the adapter's status filter.
     */
    public String mEstado;

    private String mScreenTitle;
    private String mCuit;
    /**
     * mSearchedCuit and mCuit both start from the KEY_CUIT extra. The close button clears only
     * mSearchedCuit, while mCuit is still sent with every getEntregas request.
     */
    private String mSearchedCuit, mFilteredStatus;
    /**
     * Page size string sent with the delivery request, set from Constantes.PAGED.
     */
    private String mCount;
    /**
     * mActualList is the server's record total and is the upper bound for loading more pages.
     * mItemsCount is the total shown after "of" in the count text.
     */
    private int mActualList, mItemsCount;

    /**
     * userIsInteracting gates the text and spinner listeners, so selections made by code before
     * any real input do nothing. mIsFiltered decides whether showRecycler shows the search alert.
     */
    private boolean userIsInteracting, mIsFiltered;

    /**
     * Client search name to CUIT, used to look up the name for mSearchedCuit.
     */
    private Map<String, String> mClientesMap;
    /**
     * Client search name to the full client object.
     */
    private Map<String, Cliente> mAllClientsMap;

    /**
     * Read when the activity is constructed. setButtonsStatus reads it again on every call.
     */
    private HomeResponse mHomeResponse = UserController.getInstance().getHomeResponse();

    /**
     * Registered in onStart and removed in onStop. Each broadcast rewrites the button labels and
     * mItemsCount from the latest home response.
     */
    public BroadcastReceiver alertBroadcastReHOME = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            setButtonsStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_entregas);

        mRecyclerDeliveries = findViewById(R.id.recyclerDeliveries);
        mRecyclerResumen = findViewById(R.id.recyclerResumen);
        mRecyclerResumen2 = findViewById(R.id.recyclerResumen2);
        mRelativeNoOrders = findViewById(R.id.relativeNoOrders);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mViewForSnackbar = findViewById(R.id.relativeSearchContainer);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mEdtSearch = findViewById(R.id.edtSearch);
        mRelativeProgress = findViewById(R.id.relativeProgress);
        mProgress = findViewById(R.id.progressBar);
        mRelativeContainer = findViewById(R.id.relativeContainer);
        mRelativeSearchAlert = findViewById(R.id.relative_search_alert);
        mRelativeProgressUpdate = findViewById(R.id.relativeProgressUpdate);

        mFrameInit = findViewById(R.id.frame_init);

        mImgClose = findViewById(R.id.imgClose);

        mBtnEntrega = findViewById(R.id.btnEntrega);
        mBtnArmado = findViewById(R.id.btnArmado);
        mBtnTTE = findViewById(R.id.btnTTE);
        mBtnReparto = findViewById(R.id.btnReparto);
        mBtnRetiro = findViewById(R.id.btnRetiro);
        mRelativeFilterStatus = findViewById(R.id.relativeFilterStatus);

        mBtnEntrega.setOnClickListener(this);
        mBtnArmado.setOnClickListener(this);
        mBtnTTE.setOnClickListener(this);
        mBtnReparto.setOnClickListener(this);
        mBtnRetiro.setOnClickListener(this);

        if (mImgClose != null)
            mImgClose.setOnClickListener(this);

        mSpnTipoPedido = findViewById(R.id.spnTipoPedido);
        mSpnTipoVenta = findViewById(R.id.spnTipoVenta);
        mSpnVendedores = findViewById(R.id.spnVendedores);

        mSearchedCuit = getIntent().getStringExtra("KEY_CUIT");

        // When a login is needed the method stops here, so initialize, the spinners and the first
        // load never run.
        if (shouldLogin())
            return;
        initialize();

        // These extras seed the list and the total. checkIfHaveDeliveryCached below may replace
        // both.
        mPedidosList = getIntent().getParcelableArrayListExtra("KEY_DELIVERY_LIST");
        mItemsCount = StringHelper.toInt(getIntent().getStringExtra("KEY_ORDERS_TOTAL_COUNT"));

        checkIfShouldShowInfo();
        mVendedoresList = new ArrayList<>();
        mVendedoresList.add("TODOS");

        mCuit = getIntent().getStringExtra("KEY_CUIT");
        mEstado = getIntent().getStringExtra("KEY_ESTADO");
        mFilteredStatus = getIntent().getStringExtra("KEY_ENTREGAS");
        mScreenTitle = getIntent().getStringExtra("KEY_SCREEN_TITLE");
        mCount = Constantes.PAGED;

        removeEntregasFilters();

        setListener(this);

        if (mEdtSearch != null)
            builtAutoCompleteField(mEdtSearch);

        if (!StringHelper.isEmpty(mScreenTitle))
            setTitle(mScreenTitle);

        setupNavigationDrawer();

        if (mSpnVendedores != null)
            buildVendedoresSpinner();


        // Runs last because showRecycler and getEntregas read fields set above, such as mEstado
        // and the title.
        checkIfHaveDeliveryCached();
    }


    /**
     * Uses the stored list when its timestamp is under an hour old and drops orders already
     * delivered; otherwise it requests page 1. For example, a list stored 30 minutes ago with 12
     * orders, 2 of them delivered, shows 10 and sets mItemsCount to 10.
     */
    private void checkIfHaveDeliveryCached() {
        try {

            long date = StorageHelper.getInstance().getLongPreferences("KEY_LAST_DELIVERY_LIST");

            // the cached list is used for up to one hour
            if (date > 0 && (System.currentTimeMillis() - date) < 3600000L) {

                String pedidos = StorageHelper.getInstance().getPreferences("KEY_DELIVERY_LIST");

                if (!StringHelper.isEmpty(pedidos)) {

                    List<Pedido> pedidosList = new Gson().fromJson(pedidos, new TypeToken<List<Pedido>>() {
                    }.getType());

                    if (pedidosList != null) {

                        // Copied into a new ArrayList so delivered orders can be removed through
                        // the iterator without touching the parsed list.
                        mPedidosList = new ArrayList<>(pedidosList);
                        mItemsCount = mPedidosList.size();

                        if (mPedidosList.size() > 0) {

                            Iterator<Pedido> itr = mPedidosList.iterator();
                            while (itr.hasNext()) {
                                if (itr.next().getEntregado() == 1)
                                    itr.remove();
                            }

                            // Recounted after the removal. showRecycler then replaces it with the
                            // home pending count through setButtonsStatus.
                            mItemsCount = mPedidosList.size();

                            showRecycler(mPedidosList);
                        } else
                            getEntregas(1);

                    }
                }

            } else
                getEntregas(1);


        } catch (Exception e) {
        }
    }

    /**
     * Returns the loaded list as stored in preferences, or null when nothing is stored. Each
     * call parses a new copy, so filtering never changes mPedidosList.
     */
    private List<Pedido> getOriginalList() {

        String pedidos = StorageHelper.getInstance().getPreferences("KEY_DELIVERY_LIST");
        List<Pedido> pedidosList = null;
        if (!StringHelper.isEmpty(pedidos))
            pedidosList = new Gson().fromJson(pedidos, new TypeToken<List<Pedido>>() {
            }.getType());

        return pedidosList;

    }

    /**
     * The count text becomes visible here only when the intent reported at least one order.
     * showRecycler makes it visible in the other cases.
     */
    private void checkIfShouldShowInfo() {
        if (mItemsCount > 0)
            mTxtTotalInfo.setVisibility(View.VISIBLE);
    }

    /**
     * The full overlay is skipped while the update overlay is showing, so an update started from
     * updateDeliveryIcon keeps its own overlay and the two never stack. Layouts without a progress
     * bar skip both.
     */
    private void showCustomProgress() {

        if (mProgress != null) {

            if (mRelativeProgressUpdate.getVisibility() != View.VISIBLE)
                mRelativeProgress.setVisibility(View.VISIBLE);

            mProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the full overlay but leaves the update overlay, which hideCustomProgressUpdate clears
     * from showRecycler.
     */
    private void hideCustomProgress() {

        if (mProgress != null) {
            mRelativeProgress.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Shown by updateDeliveryIcon before it reloads. showRecycler hides it when the reload
     * arrives.
     */
    private void showCustomProgressUpdate() {

        if (mProgress != null) {
            setVisibilityIfExist(mRelativeProgressUpdate, View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the update overlay together with the shared progress bar. It runs from showRecycler
     * once the reloaded list is shown.
     */
    private void hideCustomProgressUpdate() {

        if (mProgress != null) {
            setVisibilityIfExist(mRelativeProgressUpdate, View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Wires the search field, pull-to-refresh and the two type spinners. The text and spinner
     * listeners check userIsInteracting, so they act only after onUserInteraction has run.
     */
    private void initialize() {

        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch);

        mEdtSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (userIsInteracting) {

                    // a six character text is taken as an order number
                    if (s.length() == 6) {

                        if (mFilterEntregas == null)
                            mFilterEntregas = new Filter();

                        // The text is later compared with the order id written in decimal, so
                        // "001234" never matches id 1234.
                        mFilterEntregas.setPedido_id(s.toString());
                        localFilter(mFilterEntregas);
                    }

                    // Swaps the field's icons to match whether it now holds text.
                    enableClearSearch(mEdtSearch);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // update loaded data
                update();
            }
        });

        mEdtSearch.setDrawableClickListener(target -> {

            switch (target) {

                case RIGHT:
                    // The right icon opens the filter screen, whose result comes back through
                    // onActivityResult.
                    initializeFilters();
                    break;
                case LEFT:
                    // The left icon is the clear icon set by enableClearSearch. It drops only the
                    // order-id criterion and reapplies the rest of mFilterEntregas.
                    mEdtSearch.setText(Constantes.EMPTY);

                    if (mFilterEntregas == null)
                        mFilterEntregas = new Filter();

                    mFilterEntregas.setPedido_id(null);
                    mAdapter.update(mPedidosList);
                    localFilter(mFilterEntregas);

                    break;

                default:
                    break;

            }
        });

        // Pull-to-refresh blocks interactions until the page-1 response or failure resets
        // mStopUserInteractions. It also reloads the home summary counts.
        mRefresh.setOnRefreshListener(() -> {

            mStopUserInteractions = true;
            getEntregas(1);
            getHome(false, mRecyclerResumen, mRecyclerResumen2, this, mRefresh, mFilteredStatus);
            mTxtTotalInfo.setVisibility(View.GONE);
        });

        if (mSpnTipoPedido != null)
            mSpnTipoPedido.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                    if (userIsInteracting) {

                        String label = (String) arg0.getItemAtPosition(position);

                        if (mSpnTipoPedido.getSelectedItem().toString().compareTo("TODOS") != 0) {

                            if (mFilterEntregas == null)
                                mFilterEntregas = new Filter();

                            mIsFiltered = true;

                            setTipoOrderBySpinner(mSpnTipoPedido.getSelectedItem().toString(), mFilterEntregas);
                        } else {
                            mFilterEntregas.setMuestras(Constantes.EMPTY);
                            mFilterEntregas.setTelas(Constantes.EMPTY);
                            mFilterEntregas.setHerrajes(Constantes.EMPTY);
                            mFilterEntregas.setVerticales(Constantes.EMPTY);
                            mFilterEntregas.setDevolucion(Constantes.EMPTY);
                        }


                        localFilter(mFilterEntregas);

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });

        if (mSpnTipoVenta != null)
            mSpnTipoVenta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                    if (userIsInteracting) {

                        String label = (String) arg0.getItemAtPosition(position);

                        if (mFilterEntregas == null)
                            mFilterEntregas = new Filter();

                        mIsFiltered = true;

                        String tipo = Constantes.EMPTY;

                        // "Solo Ventas" gives "venta" and "Devoluciones y Fallas" gives
                        // "devolucion". Any other label leaves tipo empty, which localFilter
                        // ignores, so every sale type passes.
                        switch (mSpnTipoVenta.getSelectedItem().toString()) {
                            case "Solo Ventas":
                                tipo = "venta";

                                break;
                            case "Devoluciones y Fallas":
                                tipo = "devolucion";

                                break;
                        }

                        mFilterEntregas.setTipo_venta(tipo);

                        localFilter(mFilterEntregas);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });
    }

    private void buildVendedoresSpinner() {

        ArrayAdapter<String> adapter;
        ConfigResponse config = UserController.getInstance().getConfig();
        if (config != null) {

            if (config.getVendedores() != null && config.getVendedores().size() > 0) {

                mVendedoresMap = new HashMap<>();

                List<String> vendedorLabels = new ArrayList<>();
                vendedorLabels.add("TODOS");
                mVendedoresMap.put("TODOS", "TODOS");

                for (Vendedor vendedor : config.getVendedores()) {

                    if (vendedor != null && !StringHelper.isEmpty(vendedor.getNombre())) {

                        // The trimmed name is both the label and the key, so two sellers with the
                        // same name keep only the later user id while both labels appear.
                        mVendedoresMap.put(vendedor.getNombre().trim(), vendedor.getUsuario().trim());
                        vendedorLabels.add(vendedor.getNombre().trim());
                    }
                }

                UserController.getInstance().getUser();
                adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, vendedorLabels);
                adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnVendedores.setAdapter(adapter);
                mSpnVendedores.setSelection(0);
            }

            mSpnVendedores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {

                    if (userIsInteracting) {

                        String label = (String) arg0.getItemAtPosition(position);

                        String vendedorID = mVendedoresMap.get(label);

                        if (mFilterEntregas == null)
                            mFilterEntregas = new Filter();

                        mFilterEntregas.setVendedor(vendedorID);
                        localFilter(mFilterEntregas);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }

            });
        }
    }

    /**
     * Adds each distinct upper-case seller name from the given orders to mVendedoresList. Names
     * already present are removed first and then appended, so each name appears once. For example,
     * two pages holding orders of the same seller leave that name in the list once, moved towards
     * the end.
     */
    private void setVendedoresList(List<Pedido> pedidos) {

        Map<String, String> vendedoresMap = new HashMap<>();

        for (Pedido pedido : pedidos) {

            if (!StringHelper.isEmpty(pedido.getVendedor_nombre()))
                vendedoresMap.put(pedido.getVendedor_nombre().toUpperCase(),
                        pedido.getVendedor_nombre().toUpperCase());
        }

        mVendedoresList.removeAll(vendedoresMap.values());
        mVendedoresList.addAll(vendedoresMap.values());

    }

    /**
     * Non-empty text shows the clear icon on the left and, on phones, the filter icon on the
     * right. Empty text shows only the filter icon on phones and no icon on tablets. The drawable
     * listener in initialize maps LEFT to clearing and RIGHT to the filter screen.
     */
    public void enableClearSearch(CustomEditText edtSearch) {

        if (edtSearch != null) {


            boolean notEmpty = edtSearch != null && edtSearch.getText().toString().length() > 0;

            if (notEmpty) {

                edtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);

                if (!ResourcesHelper.isTablet(getApplicationContext()))
                    edtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black,
                            0, R.drawable.ic_filter, 0);

            } else {

                if (!ResourcesHelper.isTablet(getApplicationContext()))
                    edtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                else
                    edtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }

    }

    /**
     * Offsets step by 50 per page (the page size), so page 3 starts at 100. Page 1 replaces the list and later
     * pages are appended.
     */
    private void getEntregas(int current_page) {

        showCustomProgress();
        Integer start = (current_page - 1) * 50;

        // Writes the current title's status into mFilterEntregas, creating the filter when it is
        // null.
        setEstadoByTitle();

        // The request always asks for the pending-delivery status and sends the CUIT from the
        // intent, whatever button is active. The status buttons narrow the result only locally.
        OrderController.getInstance().onGetEntregas(
                UserController.getInstance().getUser(),
                mCuit,
                getResources().getString(R.string.status_entrega_pendiente),
                String.valueOf(start),
                mCount,
                new SMResponse<PedidosResponse>() {

                    @Override
                    public void onSuccess(PedidosResponse responseEntregas, int code) {

                        // The callback may arrive off the UI thread, so views are touched only
                        // inside runOnUiThread.
                        runOnUiThread(() -> {
                            hideCustomProgress();
                            mStopUserInteractions = false;
                            mRefresh.setRefreshing(false);

                            // A null response is ignored after the progress is hidden, leaving the
                            // list unchanged.
                            if (responseEntregas != null) {

                                // An error reported by checkErrors sends the user to log in again
                                // and leaves the list as it is.
                                if (checkErrors(responseEntregas.getError())) {

                                    reLogin();
                                    return;
                                }

                                // A response with no orders shows the empty state, whatever page
                                // was requested.
                                if (responseEntregas.getPedidos() != null && responseEntregas.getPedidos().size() != 0) {

                                    // Every loaded page is stored. The timestamp starts the
                                    // one-hour window that checkIfHaveDeliveryCached checks.
                                    StorageHelper.getInstance().putLongPreferences("KEY_LAST_DELIVERY_LIST", System.currentTimeMillis());//Save a timestamp in the preferences

                                    if (current_page == 1) {
                                        showRecycler(responseEntregas.getPedidos());
                                    } else {
                                        updateRecycler(responseEntregas.getPedidos());
                                    }

                                    // Stores mPedidosList after the page was shown or appended, so
                                    // the cache holds every page loaded so far.
                                    StorageHelper.getInstance().putPreferences("KEY_DELIVERY_LIST", new Gson().toJson(mPedidosList));

                                    // The server total bounds onLoadMore. It is updated only when
                                    // the page had orders.
                                    mActualList = Integer.valueOf(responseEntregas.getApi().getRecord_total());

                                } else
                                    showNoOrders();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {

                        runOnUiThread(() -> {
                            hideCustomProgress();
                            mStopUserInteractions = false;
                            mRefresh.setRefreshing(false);
                            // The retry dialog requests the same page again.
                            DialogHelper.reintentar(ADEntregasActivity.this, v -> getEntregas(current_page));
                        });
                    }
                });
    }

    /**
     * Sets only the delivered flag, with confirmado as a "0" or "1" string. When the server
     * applied the change, the value is copied onto the in-memory order, found with indexOf, and
     * the list is redrawn without a reload.
     */
    public void updateEntrega(final String confirmado, final Pedido pedido) {

        showCustomProgress();

        OrderController.getInstance().onUpdatePedido(UserController.getInstance().getUser(), pedido,
                "entregado", confirmado,
                new SMResponse<UpdatePedidoResponse>() {

                    @Override
                    public void onSuccess(UpdatePedidoResponse responseUpdate, int code) {

                        runOnUiThread(() -> {
                            hideCustomProgress();

                            if (responseUpdate != null) {

                                if (checkErrors(responseUpdate.getError())) {
                                    reLogin();
                                    return;
                                }

                                // Only pedido_modificado 1 updates the local order.
                                if (responseUpdate.getPedido_modificado() == 1) {
                                    pedido.setEntregado(Integer.parseInt(confirmado));
                                    mPedidosList.set(mPedidosList.indexOf(pedido), pedido);
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {

                        runOnUiThread(() -> {
                            hideCustomProgress();
                            DialogHelper.reintentar(ADEntregasActivity.this, v -> updateEntrega(confirmado, pedido));
                        });
                    }
                });
    }

    /**
     * Builds the "showing N of M" text. M is mItemsCount, usually the home pending-delivery count
     * from setButtonsStatus, so N can come from a filtered or partly loaded list while M stays the
     * overall total.
     */
    public void showTotalItemsInfo(int found) {
        mTxtTotalInfo.setText(getString(R.string.showing) + found + getString(R.string.of) + mItemsCount + " " + getString(R.string.item_pedidos));
    }

    /**
     * Shows zero found and clears the full overlay.
     */
    public void showNoOrders() {

        mRelativeNoOrders.setVisibility(View.VISIBLE);
        mRecyclerDeliveries.setVisibility(View.GONE);
        showTotalItemsInfo(0);
        hideCustomProgress();
    }

    public void showOrders() {
        // Unlike showRecycler, this leaves the adapter and the count text as they are.
        mRelativeNoOrders.setVisibility(View.GONE);
        mRecyclerDeliveries.setVisibility(View.VISIBLE);

    }

    /**
     * Makes pedidosList the in-memory list and builds a new adapter, click callback and scroll
     * listener for it, so every call drops the previous adapter's local filtering. It refreshes
     * the button counts and tints, reapplies the intent's status when mEstado is set, and clears
     * both overlays.
     */
    private void showRecycler(List<Pedido> pedidosList) {

        setVisibilityIfExist(mRelativeSearchAlert, mIsFiltered ? View.VISIBLE : View.GONE);

        // The reference is kept, not copied. updateRecycler and removeOrder later change this same
        // list.
        mPedidosList = pedidosList;

        setVendedoresList(pedidosList);

        mTxtTotalInfo.setVisibility(View.VISIBLE);
        mRelativeNoOrders.setVisibility(View.GONE);
        mRecyclerDeliveries.setVisibility(View.VISIBLE);
        mRecyclerDeliveries.setHasFixedSize(true);
        mRecyclerDeliveries.setItemViewCacheSize(20);
        mRecyclerDeliveries.setDrawingCacheEnabled(true);
        mRecyclerDeliveries.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        mRecyclerDeliveries.setLayoutManager(mLayoutManager);
        mAdapter = new OrderAdapter(mPedidosList, this);

        mRecyclerDeliveries.setAdapter(mAdapter);
        // setButtonsStatus also overwrites mItemsCount with the home pending count, so it must run
        // before showTotalItemsInfo below.
        setButtonsStatus();
        getStatusByTitle();

        showTotalItemsInfo(pedidosList.size());

        // Reapplies the status from the intent extras so a rebuilt adapter keeps the status chosen
        // when the screen opened.
        if (!StringHelper.isEmpty(mEstado))
            showDeliveyList(getIntent().getExtras());

        hideCustomProgress();

        hideCustomProgressUpdate();

        // Clicks on orders with an id of 0 or less are ignored. Each indicator has its own action,
        // and any other view opens the order detail.
        mAdapter.mCallBack = (pedido, v) -> {

            if (pedido != null && pedido.getId() > 0)
                switch (v.getId()) {
                    case R.id.imgCardIndicator:
                    case R.id.imgDocumentIndicator:
                        break;
                    // A delivered order gets the dialog that can undo delivery. An undelivered one
                    // goes to getEstadoCuenta with the container view.
                    case R.id.imgTruckIndicator:

                        if (pedido.getEntregado() == 1)
                            changeAttrStatus(pedido, "entregado", getString(R.string.confirm_delivery),
                                    getString(R.string.confirm_delivery_msg),
                                    getString(R.string.cancel_delivery),
                                    getString(R.string.cancel_delivery_msg), pedido.getEntregado());
                        else
                            getEstadoCuenta(pedido, mRelativeContainer);
                        break;

                    // Printing is refused for unconfirmed orders. Otherwise the dialog sets
                    // impreso to 1, or back to 0 when it is already 1.
                    case R.id.imgPrintIndicator:

                        if (pedido.getConfirmado() == 0)
                            DialogHelper.showOkMessage(this, getString(R.string.print_not_confirmed));
                        else
                            changeAttrStatus(pedido, "impreso", getString(R.string.confirm_print),
                                    getString(R.string.confirm_print_msg),
                                    getString(R.string.cancel_print),
                                    getString(R.string.cancel_print_msg), pedido.getImpreso());

                        break;

                    // Unconfirmed orders are refused. An unarmed order opens the arming popup, and
                    // an armed one gets the dialog that sets armado back to 0.
                    case R.id.imgBarcodeIndicator:
                        if (pedido.getConfirmado() == 0)

                            DialogHelper.showOkMessage(this, getString(R.string.armed_not_confirmed));

                        else if (pedido.getArmado() == 0)
                            showPopupArmedOrderConfirm(pedido);

                        else
                            changeAttrStatus(pedido, "armado", getString(R.string.confirm_armado),
                                    getString(R.string.confirm_armado_msg),
                                    getString(R.string.cancel_armado),
                                    getString(R.string.cancel_armado_msg), pedido.getArmado());

                        break;
                    // Opens pending payments for a client built from the order's CUIT and name. An
                    // order without a CUIT gets only a warning toast.
                    case R.id.colorStateIndicator:

                        if (!StringHelper.isEmpty(pedido.getCuit())) {

                            Cliente cliente = new Cliente();
                            cliente.setCuit(pedido.getCuit());
                            Bundle bundle = new Bundle();

                            cliente.setNombre_busquedas(pedido.getNombre_cliente());
                            bundle.putParcelable("KEY_CLIENTE_OBJ", cliente);
                            IntentHelper.goToPendingPaymentsWithParams(this, bundle);
                        } else
                            DialogHelper.showTopToast(this, getString(R.string.client_or_empty_cuit), AlertType.WarningType.getValue());

                        break;

                    // Photos are fetched only when the order reports at least one.
                    case R.id.imgPhotoIndicatorBig:

                        if (pedido.getEntrega_fotos() > 0)
                            getPedidoDetalle(String.valueOf(pedido.getId()), "KEY_ACTION_IMAGES", null);

                        break;

                    case R.id.infoOrder:
                    case R.id.txtPedidoNro:

                        showAdditionalInfo(pedido, mRelativeContainer);

                        break;

                    default:
                        getPedidoDetalle(String.valueOf(pedido.getId()));
                        break;
                }

        };

        // More pages are requested only after at least one full page of 50 has loaded and fewer
        // orders are held than the server total. A non-empty filter pages through the filter
        // endpoint instead.
        mRecyclerDeliveries.setOnScrollListener(new EndlessScrollListener(mLayoutManager) {

            @Override
            public void onLoadMore(int page) {

                if (mPedidosList != null && mPedidosList.size() >= 50
                        && mPedidosList.size() < mActualList) {

                    if (mFilterEntregas != null && !isFilterEmpty(mFilterEntregas))
                        getEntregasFilter(mFilterEntregas, page);
                    else
                        getEntregas(page);

                }

            }
        });


    }

    /**
     * Appends a later page to mPedidosList and refreshes the adapter with the whole list, so the
     * count text shows the total loaded so far. Nothing happens before showRecycler has set the
     * list.
     */
    private void updateRecycler(List<Pedido> pedidos) {

        mRelativeNoOrders.setVisibility(View.GONE);
        mRecyclerDeliveries.setVisibility(View.VISIBLE);

        if (mPedidosList != null) {
            mPedidosList.addAll(pedidos);

            showTotalItemsInfo(mPedidosList.size());

            mAdapter.update(mPedidosList);//update UI
        }

    }

    /**
     * Labels each status button with its name, a line break and its count from the latest home
     * response, then sets mItemsCount to the pending-delivery count. For example, 37 pending
     * deliveries give the delivery button a second line of 37 and make 37 the total in the count
     * text.
     */
    private void setButtonsStatus() {

        mRelativeFilterStatus.setVisibility(View.VISIBLE);
        mHomeResponse = UserController.getInstance().getHomeResponse();
        mBtnEntrega.setText(getResources().getString(R.string.status_entrega) + "\n" + mHomeResponse.getEntregas_pendientes());
        mBtnArmado.setText(getResources().getString(R.string.status_armado) + "\n" + mHomeResponse.getPedidos_armado());
        mBtnTTE.setText(getResources().getString(R.string.status_tte) + "\n" + mHomeResponse.getEntregas_transporte());
        mBtnReparto.setText(getResources().getString(R.string.status_reparto) + "\n" + mHomeResponse.getEntregas_reparto());
        mBtnRetiro.setText(getResources().getString(R.string.status_retiro) + "\n" + mHomeResponse.getEntregas_deposito());

        mItemsCount = mHomeResponse.getEntregas_pendientes();
    }

    /**
     * The popup's window is resized after show(). When the popup returns an updated order, that
     * order replaces the old one in memory, the adapter redraws and updateOrderOnList rewrites the
     * stored list.
     */
    private void showPopupArmedOrderConfirm(Pedido pedido) {


        PopupArmedOrder dialogo = new PopupArmedOrder(this, pedido);
        dialogo.show();

        Window window = dialogo.getWindow();

        dialogo.callback = (pedido1 -> {
            // A null result leaves the list untouched.
            if (pedido1 != null) {

                mPedidosList.set(mPedidosList.indexOf(pedido), pedido1);


                mAdapter.notifyDataSetChanged();

                updateOrderOnList(pedido1);

            }
        });


        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Feeds the search field's suggestions with clients that have both a name and a CUIT, keyed by
     * their search name. Suggestions start after one typed character.
     */
    private void builtAutoCompleteField(CustomEditText mSearchField) {

        ResourcesHelper.disableFullscreenKeyboard(mSearchField);
        mClientesMap = new HashMap<>();
        mAllClientsMap = new HashMap<>();

        List<Cliente> mClientes = OrderController.getInstance().getmClientes();

        if (mClientes != null && mClientes.size() > 0) {

            ArrayList<String> clientList = new ArrayList<>();

            for (Cliente cliente : mClientes) {

                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {

                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    mAllClientsMap.put(cliente.getNombre_busquedas(), cliente);
                    clientList.add(cliente.getNombre_busquedas());
                }
            }

            if (clientList.size() > 0) {

                FilterWithSpaceAdapter<String> dataAdapter;
                dataAdapter = new FilterWithSpaceAdapter<>(getBaseContext(), R.layout.simple_spinner_item, clientList);

                mSearchField.setThreshold(1);
                mSearchField.setAdapter(dataAdapter);
            }

            // When the screen was opened for a CUIT belonging to a listed client, the field's
            // current text and that CUIT are stored as the filtered client.
            if (!StringHelper.isEmpty(mSearchedCuit)) {

                String name = getKeyByValue(mClientesMap, mSearchedCuit);
                if (!StringHelper.isEmpty(name)) {

                    StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", mSearchField.getText().toString().trim());
                    StorageHelper.getInstance().putPreferences("KEY_CLIENT_CUIT_FILTERED", mSearchedCuit);
                }

            }

        }
    }

    /**
     * The popup cannot be dismissed with back or an outside touch, only through its own controls.
     * Its callback reports whether the observation is empty.
     */
    private void showPopupConfirmOrderConfirm(Pedido pedido) {


        PopupConfirmOrder dialogo = new PopupConfirmOrder(this, pedido);

        dialogo.callback = (observation -> StringHelper.isEmpty(observation));

        dialogo.setCancelable(false);
        dialogo.show();


        Window window = dialogo.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Removes the order with the same id only when the given order is delivered. It then recounts,
     * reloads the home counts and rebuilds the list. An undelivered order changes nothing.
     */
    public void removeOrder(Pedido newPedido) {

        Iterator<Pedido> itr = mPedidosList.iterator();
        while (itr.hasNext()) {

            if (itr.next().getId() == newPedido.getId()) {

                if (newPedido.getEntregado() == 1) {
                    itr.remove();
                    mItemsCount = mPedidosList.size();
                    getHome(false, mRecyclerResumen, mRecyclerResumen2, this, mRefresh, mFilteredStatus);
                    showRecycler(mPedidosList);

                }
            }
        }

    }

    /**
     * value is the attribute's current state. At 1 the dialog offers to undo it, using the cancel
     * texts, the "volver" button and the reject color, and sends "0". Otherwise it uses the
     * confirm texts and sends "1". For example, an order with armado at 1 sends armado "0".
     */
    private void changeAttrStatus(Pedido pedido, String att, String confirmTitle, String confirmMsg,
                                  String cancelTitle, String cancelMsg, int value) {

        if (pedido != null) {

            String cancel = getString(R.string.cancelar);
            int btnColor = getResources().getColor(R.color.dollar_quote), theme = getResources().getColor(R.color.colorPrimary);
            String title = confirmTitle, msg = confirmMsg;

            if (value == 1) {

                cancel = getString(R.string.volver);
                btnColor = getResources().getColor(R.color.state_reject);
                title = cancelTitle;
                msg = cancelMsg;
            }

            DialogHelper.createConfirmationMessage(this, title, msg, title, cancel, (v) -> {

                String confirm = value == 1 ? "0" : "1";
                updateEntrega(att, confirm, pedido);

            }, btnColor, theme);

        }
    }

    private void initializeFilters() {

        if (mVendedoresList != null && mVendedoresList.size() > 0) {

            Bundle bundle = new Bundle();
            ArrayList<String> vendedoresList = new ArrayList<>(mVendedoresList);
            bundle.putStringArrayList("KEY_SELLERS", vendedoresList);
            bundle.putString("FILTER", "ORDER");

            IntentHelper.goToFilterEntregasWithParams(this, bundle, Constantes.REQUEST_FILTER);
        } else
            DialogHelper.showTopToast(this, getString(R.string.error_sellers_list), AlertType.ErrorType.getValue());

    }

    /**
     * Uses the same 100-per-page offset as getEntregas. Only the response for start 0 replaces the
     * list. Responses for later pages are appended.
     */
    public void getEntregasFilter(Filter filter, int current_page) {

        showCustomProgress();

        setEstadoByTitle();

        // Page 2 starts at 100 and asks for 100 orders.
        Integer start = (current_page - 1) * 100;

        OrderController.getInstance().onPedidosFilter(UserController.getInstance().getUser(), filter, start,
                100, new SMResponse<PedidosResponse>() {

                    @Override
                    public void onSuccess(PedidosResponse responsePedidos, int code) {

                        // Reset before switching threads, so interactions unlock as soon as the
                        // response arrives.
                        mStopUserInteractions = false;
                        runOnUiThread(() -> {
                            hideCustomProgress();

                            if (responsePedidos != null) {

                                if (checkErrors(responsePedidos.getError())) {
                                    reLogin();
                                    return;
                                }

                                if (responsePedidos.getPedidos() != null && responsePedidos.getPedidos().size() != 0) {

                                    // start is 0 only for page 1, which replaces the list. Later
                                    // pages are appended.
                                    if (start == 0)
                                        showRecycler(responsePedidos.getPedidos());
                                    else
                                        updateRecycler(responsePedidos.getPedidos());

                                } else {
                                    // No match shows the search alert together with the empty
                                    // state.
                                    mRelativeSearchAlert.setVisibility(View.VISIBLE);
                                    showNoOrders();
                                }

                                // Runs even when no orders matched, so paging stops at the new total.
                                mActualList = Integer.valueOf(responsePedidos.getApi().getRecord_total());
                            }

                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {

                        runOnUiThread(() -> {
                            mStopUserInteractions = false;
                            hideCustomProgress();
                            // The retry repeats the same filter and page.
                            DialogHelper.reintentar(ADEntregasActivity.this, v -> getEntregasFilter(filter, current_page));
                        });
                    }
                });
    }

    //region Cambio de estado desde los botones
    private String getStatusByTitle() {

        // Maps the current title to its status string and highlights the matching button with the
        // accent color, giving the rest the default color. A title that matches none of the five
        // cases returns null and leaves the tints unchanged.
        String estado = null;
        String title = getTitle().toString();

        switch (title) {
            case "Entrega Pendiente":
                estado = getResources().getString(R.string.status_entrega_pendiente);
                // setBackgroundTintList on a view exists only from Lollipop, so earlier versions
                // keep their default backgrounds.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mBtnEntrega.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                    mBtnRetiro.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnArmado.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnTTE.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnReparto.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));

                }
                break;
            case "Entrega en Deposito":
                estado = getResources().getString(R.string.status_entrega_retiro);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mBtnEntrega.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnRetiro.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                    mBtnArmado.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnTTE.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnReparto.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                }
                break;
            case "Armado Pendiente":
                estado = getResources().getString(R.string.status_armado_pendiente);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mBtnEntrega.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnRetiro.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnArmado.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                    mBtnTTE.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnReparto.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                }
                break;
            case "Entrega en Transporte":
                estado = getResources().getString(R.string.status_entrega_transporte);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mBtnEntrega.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnRetiro.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnArmado.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnTTE.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                    mBtnReparto.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                }
                break;
            case "Entrega con Reparto":
                estado = getResources().getString(R.string.status_entrega_reparto);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    mBtnEntrega.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnRetiro.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnArmado.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnTTE.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.button_gradient_end)));
                    mBtnReparto.setBackgroundTintList(ColorStateList.valueOf(getResources().getColor(R.color.colorAccent)));
                }
                break;
        }
        return estado;
    }


    /**
     * Sets the title and mEstado for a button label. The labels come from status string resources
     * and must equal these literal cases; a label that matches none changes nothing. The new title
     * is what getStatusByTitle then matches for the tints.
     */
    private void setActivatedButton(String activatedButton) {

        switch (activatedButton) {

            case "Reparto":
                setTitle(getResources().getString(R.string.status_entrega_reparto));
                mEstado = getResources().getString(R.string.status_entrega_reparto);
                break;

            case "Retiro":
                setTitle(getResources().getString(R.string.status_entrega_retiro));
                mEstado = getResources().getString(R.string.status_entrega_retiro);
                break;

            case "Entrega":
                setTitle(getResources().getString(R.string.status_entrega_pendiente));
                mEstado = getResources().getString(R.string.status_entrega_pendiente);
                break;

            case "Armado":
                setTitle(getResources().getString(R.string.status_armado_pendiente));
                mEstado = getResources().getString(R.string.status_armado_pendiente);
                break;

            case "Tte.":
                setTitle(getResources().getString(R.string.status_entrega_transporte));
                mEstado = getResources().getString(R.string.status_entrega_transporte);
                break;

        }
    }

    /**
     * Copies the title's status into mFilterEntregas, creating the filter when null. A title with
     * no status stores null.
     */
    public void setEstadoByTitle() {

        if (mFilterEntregas == null)
            mFilterEntregas = new Filter();

        mFilterEntregas.setEstado(getStatusByTitle());
    }

    /**
     * Sends one attribute change for the order. When the server applied it, the order's flag is
     * set locally and updateDeliveryIcon copies it into the list and reloads page 1. Undoing a
     * delivery also shows a warning toast.
     */
    public void updateEntrega(String att, String confirm, Pedido pedido) {

        showCustomProgress();

        OrderController.getInstance().onUpdatePedido(UserController.getInstance().getUser(), pedido,
                att, confirm,
                new SMResponse<UpdatePedidoResponse>() {

                    @Override
                    public void onSuccess(UpdatePedidoResponse responseUpdate, int code) {

                        runOnUiThread(() -> {
                            hideCustomProgress();

                            if (responseUpdate != null) {

                                if (checkErrors(responseUpdate.getError())) {
                                    reLogin();
                                    return;
                                }

                                if (responseUpdate.getPedido_modificado() == 1) {

                                    updateAttOrder(att, confirm, pedido);

                                    updateDeliveryIcon(pedido);

                                    // Compares ignoring case with the entregado string resource
                                    // and the value "0", so only undoing a delivery shows the
                                    // warning.
                                    if (att.compareToIgnoreCase(getResources().getString(R.string.entregado)) == 0 && confirm.compareToIgnoreCase("0") == 0)
                                        DialogHelper.showTopToast(ADEntregasActivity.this,
                                                getResources().getString(R.string.order_no_delivery_confirmed),
                                                AlertType.WarningType.getValue());
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {

                        runOnUiThread(() -> {
                            hideCustomProgress();
                            DialogHelper.reintentar(ADEntregasActivity.this, v -> updateEntrega(att, confirm, pedido));
                        });
                    }
                });
    }

    /**
     * Only "entregado", "armado" and "impreso" change a flag, with confirm parsed as an integer.
     * Any other name leaves the order unchanged but still refreshes.
     */
    private void updateAttOrder(String att, String confirm, Pedido pedido) {

        if (att.compareTo("entregado") == 0)
            pedido.setEntregado(Integer.valueOf(confirm));
        if (att.compareTo("armado") == 0)
            pedido.setArmado(Integer.valueOf(confirm));
        if (att.compareTo("impreso") == 0)
            pedido.setImpreso(Integer.valueOf(confirm));

        refreshOrder(pedido);
    }
    //endregion

    public void refreshOrder(Pedido pedido) {

        // Public entry point that redraws and reloads through updateDeliveryIcon.
        updateDeliveryIcon(pedido);
    }

    /**
     * Copies the three flags from the given order onto the listed order with the same id, redraws,
     * then reloads page 1. getEntregas and the close button both create mFilterEntregas through
     * setEstadoByTitle. Once either has run, the filter endpoint is used, and the home counts and
     * plain list are reloaded only while the filter is still null.
     */
    private void updateDeliveryIcon(Pedido pedido) {

        showCustomProgressUpdate();

        for (Pedido pedido1 : mPedidosList) {

            if (pedido.getId() == pedido1.getId()) {
                mPedidosList.get(mPedidosList.indexOf(pedido1)).setEntregado(pedido.getEntregado());
                mPedidosList.get(mPedidosList.indexOf(pedido1)).setArmado(pedido.getArmado());
                mPedidosList.get(mPedidosList.indexOf(pedido1)).setImpreso(pedido.getImpreso());

                mAdapter.notifyDataSetChanged();
            }
        }

        if (mFilterEntregas != null)
            getEntregasFilter(mFilterEntregas, 1);
        else {
            getHome(false, mRecyclerResumen, mRecyclerResumen2, this, mRefresh, mFilteredStatus);
            getEntregas(1);
        }

        // Stays hidden until the reload's showRecycler shows it again.
        mTxtTotalInfo.setVisibility(View.GONE);
    }

    private boolean isFilterEmpty(Filter filter) {
        boolean isEmpty = false;
        if (filter != null) {

            isEmpty = !StringHelper.isEmpty(filter.getCuit()) ||
                    (filter.getVerticales() != null && filter.getVerticales().compareTo("1") == 0) ||
                    (filter.getMuestras() != null && filter.getMuestras().compareTo("1") == 0) ||
                    (filter.getTelas() != null && filter.getTelas().compareTo("1") == 0) ||
                    (filter.getHerrajes() != null && filter.getHerrajes().compareTo("1") == 0) ||
                    (filter.getVendedor() != null && filter.getVendedor().toUpperCase().compareTo("TODOS") != 0) ||
                    (filter.getTipo_venta() != null && filter.getTipo_venta().compareTo(Constantes.EMPTY) != 0);
        }

        mIsFiltered = isEmpty;
        return !isEmpty;
    }

    /**
     * Passes the CUIT and order text to the adapter's own filter.
     */
    public void filter(String cuit, String order) {

        mAdapter.filter(cuit, order);
    }

    /**
     * The null check matters because the text watcher can fire before the first showRecycler.
     */
    public void update() {

        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the order that has the same id and rewrites the stored list. set does not change
     * the list's size, so it is allowed inside the for-each loop.
     */
    private void updateOrderOnList(Pedido pedido) {
        if (pedido != null)
            for (Pedido listed : mPedidosList) {
                if (listed != null && listed.getId() == pedido.getId()) {
                    if (mPedidosList != null)
                        mPedidosList.set(mPedidosList.indexOf(listed), pedido);
                    StorageHelper.getInstance().putPreferences("KEY_DELIVERY_LIST", new Gson().toJson(mPedidosList));
                }
            }
    }

    /**
     * Applies the criteria to the stored list from getOriginalList, not to mPedidosList. It then
     * hands the matching orders to the adapter and passes the mapped status to the adapter's
     * filter. A null filter does nothing.
     */
    private void localFilter(Filter filter) {

        if (filter != null) {

            Filter filterTemp = new Filter();
            List<Pedido> filtered = new ArrayList<>();

            if (!StringHelper.isEmpty(filter.getCuit()))
                filterTemp.setCuit(filter.getCuit());

            if (!StringHelper.isEmpty(filter.getVendedor()) && filter.getVendedor().compareToIgnoreCase("TODOS") != 0)
                filterTemp.setVendedor(filter.getVendedor());

            if (!StringHelper.isEmpty(filter.getTelas()) && filter.getTelas().contains("1"))
                filterTemp.setTelas(filter.getTelas());
            else
                filterTemp.setTelas(null);

            if (!StringHelper.isEmpty(filter.getHerrajes()) && filter.getHerrajes().contains("1"))
                filterTemp.setHerrajes(filter.getHerrajes());
            else
                filterTemp.setHerrajes(null);

            if (!StringHelper.isEmpty(filter.getVerticales()) && filter.getVerticales().contains("1"))
                filterTemp.setVerticales(filter.getVerticales());
            else
                filterTemp.setVerticales(null);

            if (!StringHelper.isEmpty(filter.getMuestras()) && filter.getMuestras().contains("1"))
                filterTemp.setMuestras(filter.getMuestras());
            else
                filterTemp.setMuestras(null);

            if (!StringHelper.isEmpty(filter.getDevolucion()) && filter.getDevolucion().contains("1"))
                filterTemp.setDevolucion(filter.getDevolucion());
            else
                filterTemp.setDevolucion(null);

            if (!StringHelper.isEmpty(filter.getPedido_id()))
                filterTemp.setPedido_id(filter.getPedido_id());

            if (!StringHelper.isEmpty(filter.getTipo_venta()))
                filterTemp.setTipo_venta(filter.getTipo_venta());


            // A null mEstado counts as empty. The checks run in order and later ones win. For
            // example, "Entrega en Deposito" becomes "RETIRO" and "Armado Pendiente" becomes
            // "ARMADO". Pending delivery maps to an empty status, which passes every order to the
            // adapter filter. Keep this mapping in step with showDeliveyList.
            String mStatus = mEstado != null ? mEstado : Constantes.EMPTY;

            if (mStatus.startsWith("TTE") || mStatus.contains("Entrega en Transporte"))
                mStatus = getString(R.string.delivery_type_transporte);

            if (mStatus.toUpperCase().compareTo("ENTREGA PENDIENTE") == 0 || mStatus.toUpperCase().compareTo("ENTREGA") == 0)
                mStatus = Constantes.EMPTY;

            if (mStatus.toUpperCase().contains("DEPOSITO"))
                mStatus = "RETIRO";

            if (mStatus.toUpperCase().contains("ARMADO"))
                mStatus = "ARMADO";

            filterTemp.setEstado(mStatus);

            // Every criterion left in filterTemp must match, and an order that fails any of them
            // is skipped.
            List<Pedido> pedidosList = getOriginalList();

            Map<String, String> sellers = new HashMap<>();

            if (pedidosList != null) {

                for (Pedido pedido : pedidosList) {

                    sellers.put(pedido.getTipo_venta(), pedido.getTipo_venta());

                    if (filterTemp.getCuit() != null && pedido.getCuit().compareToIgnoreCase(filterTemp.getCuit()) != 0)
                        continue;

                    if (filterTemp.getVendedor() != null && pedido.getVendedor().compareToIgnoreCase(filterTemp.getVendedor()) != 0)
                        continue;

                    if (filterTemp.getTelas() != null && pedido.getTelas().compareToIgnoreCase(filterTemp.getTelas()) != 0)
                        continue;

                    if (filterTemp.getHerrajes() != null && pedido.getHerrajes().compareToIgnoreCase(filterTemp.getHerrajes()) != 0)
                        continue;

                    if (filterTemp.getVerticales() != null && pedido.getVerticales().compareToIgnoreCase(filterTemp.getVerticales()) != 0)
                        continue;

                    if (filterTemp.getMuestras() != null && pedido.getMuestras().compareToIgnoreCase(filterTemp.getMuestras()) != 0)
                        continue;

                    if (filterTemp.getDevolucion() != null && pedido.getDevolucion().compareToIgnoreCase(filterTemp.getDevolucion()) != 0)
                        continue;

                    // "VENTA" also matches normal, wholesale and retail sales; "DEVOLUCION" also matches faults
                    if (filterTemp.getTipo_venta() != null &&
                            pedido.getTipo_venta().compareToIgnoreCase(filterTemp.getTipo_venta()) != 0 &&
                            !(filterTemp.getTipo_venta().toUpperCase().compareTo("VENTA") == 0 &&
                                    (pedido.getTipo_venta().toUpperCase().compareTo("NORMAL") == 0 ||
                                            pedido.getTipo_venta().toUpperCase().compareTo("MAYORISTA") == 0 ||
                                            pedido.getTipo_venta().toUpperCase().compareTo("MINORISTA") == 0)) &&
                            !(filterTemp.getTipo_venta().toUpperCase().compareTo("DEVOLUCION") == 0 &&
                                    (pedido.getTipo_venta().toUpperCase().compareTo("FALLA") == 0)))
                        continue;

                    // The id is compared as decimal text, so a search for "123456" matches id
                    // 123456.
                    if (filterTemp.getPedido_id() != null && String.valueOf(pedido.getId()).compareToIgnoreCase(filterTemp.getPedido_id()) != 0)
                        continue;

                    // All pass the filter!
                    filtered.add(pedido);
                }

            }

            sellers.get("Minorista");

            // The count shown below is the number of matches before the adapter's status filter
            // runs.
            if (filtered.size() > 0) {
                showOrders();
                mAdapter.update(filtered);


                mAdapter.getFilter().filter(filterTemp.getEstado());

            } else
                showNoOrders();

            // On phones the search alert appears after every local filter, even when nothing
            // matched.
            if (!ResourcesHelper.isTablet(this))
                setVisibilityIfExist(mRelativeSearchAlert, View.VISIBLE);

            showTotalItemsInfo(filtered.size());

        }

    }

    /**
     * REQUEST_FILTER returns a filter from the filter screen, which is applied locally.
     * REQUEST_PEDIDO_DETALLE returns an updated order. That order is stored, and it is removed from
     * the list once it is delivered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {


        switch (requestCode) {
            case Constantes.REQUEST_FILTER:

                if (resultCode == RESULT_OK) {

                    mFilterEntregas = data.getParcelableExtra("KEY_FILTER_RESULT");

                    localFilter(mFilterEntregas);

                }

                break;

            // Handled whatever the result code is, as long as data is present.
            case Constantes.REQUEST_PEDIDO_DETALLE:

                if (data != null) {

                    Pedido newPedido = data.getParcelableExtra("ORDER");

                    if (newPedido != null && newPedido.getId() > 0) {

                        // The stored copy keeps the order with its new flags. A delivered order
                        // therefore stays in preferences until checkIfHaveDeliveryCached drops it
                        // when the cache is next read.
                        updateOrderOnList(newPedido);

                        if (newPedido.getEntregado() == 1) {

                            Iterator<Pedido> itr = mPedidosList.iterator();
                            while (itr.hasNext()) {

                                if (itr.next().getId() == newPedido.getId()) {

                                    if (newPedido.getEntregado() == 1) {
                                        itr.remove();
                                        // The removal and the rebuild happen inside the iteration.
                                        // showRecycler keeps the same list object, so the iterator
                                        // stays valid.
                                        showRecycler(mPedidosList);
                                    }
                                }
                            }

                        }
                    }
                }
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resets the count text to the adapter's currently filtered items. It also hides the
     * confirm-order progress and its frame each time the screen returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        setItemDefaultSelected(Constantes.ITEM_ENTREGAS);

        if (mAdapter != null)
            showTotalItemsInfo(mAdapter.getItemsFiltered().size());

        PopupConfirmOrder.hidePopupConfirmOrderProgress();

        if (mFramePopupConfirmOrder != null)
            mFramePopupConfirmOrder.setVisibility(View.GONE);


    }

    /**
     * Status buttons set the title and status, filter the adapter by status locally without a
     * request, and retint. The delivery button passes an empty status, which shows every order.
     * The close button resets the search, spinners and filters, then restores the full in-memory
     * list.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            case R.id.btnEntrega:

                setActivatedButton(getResources().getString(R.string.status_entrega));
                mAdapter.getFilter().filter(Constantes.EMPTY);
                getStatusByTitle();
                break;

            case R.id.btnArmado:
                setActivatedButton(getResources().getString(R.string.status_armado));
                mAdapter.getFilter().filter(getResources().getString(R.string.status_armado));
                getStatusByTitle();
                break;

            case R.id.btnReparto:

                setActivatedButton(getResources().getString(R.string.status_reparto));
                mAdapter.getFilter().filter(getResources().getString(R.string.status_entrega_reparto));
                getStatusByTitle();
                break;
            case R.id.btnRetiro:

                setActivatedButton(getResources().getString(R.string.status_retiro));
                mAdapter.getFilter().filter(getResources().getString(R.string.status_retiro));
                getStatusByTitle();
                break;

            case R.id.btnTTE:
                setActivatedButton(getResources().getString(R.string.status_tte));
                mAdapter.getFilter().filter(getResources().getString(R.string.status_entrega_transporte));
                getStatusByTitle();
                break;

            case R.id.imgClose:
                mRelativeSearchAlert.setVisibility(View.GONE);
                // Cleared before the text and spinners are reset, so those changes do not fire the
                // filter listeners. The next real input sets it again.
                userIsInteracting = false;

                setEmptyTextIfFieldExists(mEdtSearch);

                if (mSpnVendedores != null)
                    mSpnVendedores.setSelection(0);
                if (mSpnTipoPedido != null)
                    mSpnTipoPedido.setSelection(0);
                if (mSpnTipoVenta != null)
                    mSpnTipoVenta.setSelection(0);
                mSearchedCuit = null;

                removeFilters();

                mFilterEntregas = null;
                mIsFiltered = false;

                // Recreates mFilterEntregas holding only the title's status.
                setEstadoByTitle();
                mAdapter.update(mPedidosList);
                showOrders();
                showTotalItemsInfo(mAdapter.getItemsFiltered().size());

                break;
        }

        // The base class handles the click after this switch, for these and other views.
        super.onClick(v);
    }

    /**
     * Android calls this for touch, key and trackball events the activity receives, so the flag
     * turns true on the first real input.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }

    /**
     * Called by showRecycler with the intent extras. It sets the title from the bundle and takes
     * KEY_ESTADO only when mEstado is still empty. It then maps the status as localFilter does and
     * passes it to the adapter's filter. An empty mEstado applies nothing.
     */
    @Override
    public void showDeliveyList(Bundle bundle) {

        if (bundle != null) {

            mScreenTitle = bundle.getString("KEY_SCREEN_TITLE");

            if (!StringHelper.isEmpty(mScreenTitle))
                setTitle(mScreenTitle);

            if (StringHelper.isEmpty(mEstado) && !StringHelper.isEmpty(bundle.getString("KEY_ESTADO")))
                mEstado = bundle.getString("KEY_ESTADO");

            if (!StringHelper.isEmpty(mEstado)) {

                String mStatus = mEstado;
                if (mStatus.startsWith("TTE") || mStatus.contains("Entrega en Transporte"))
                    mStatus = getString(R.string.delivery_type_transporte);

                if (mStatus.toUpperCase().compareTo("ENTREGA PENDIENTE") == 0 || mStatus.toUpperCase().compareTo("ENTREGA") == 0)
                    mStatus = Constantes.EMPTY;

                if (mStatus.toUpperCase().contains("DEPOSITO"))
                    mStatus = "RETIRO";

                if (mStatus.toUpperCase().contains("ARMADO"))
                    mStatus = "ARMADO";

                mAdapter.getFilter().filter(mStatus);
            }
        }
    }

    /**
     * Registered here and unregistered in onStop, so the button counts follow the broadcast only
     * while the screen is visible.
     */
    @Override
    public void onStart() {

        super.onStart();
        registerAppReceiver(alertBroadcastReHOME, "REHOME_BROADCAST");
    }

    @Override
    public void onStop() {

        unregisterReceiver(alertBroadcastReHOME);

        super.onStop();
    }


}
