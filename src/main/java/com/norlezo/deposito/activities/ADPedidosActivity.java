/*
 * Shows a paged list of orders, narrows it by client, period, confirmed month, delivery dates,
 * amounts, state, seller and order type, and toggles an order's delivered, armed and printed
 * flags. getPedidos sends the loose fields (searched CUIT, date range, state), while pedidosFilter
 * sends the accumulated Filter object; both hand page 1 to showRecycler and later pages to
 * updateRecycler. Scrolling picks between the two by whether mFilter is null. Spinner and date
 * listeners act only while userIsInteracting is true, so programmatic resets do not start loads.
 * Filter choices are also saved in StorageHelper preferences under KEY_* names.
 */
package com.norlezo.deposito.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.OrderAdapter;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.api.response.PedidosResponse;
import com.norlezo.deposito.api.response.UpdatePedidoResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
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
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Orders screen built on ADBaseActivity, from which it uses mFrameInit, mFrameWait,
 * mViewForSnackbar, mPopupWindow, mStopUserInteractions and the progress, dialog, login and
 * navigation helpers.
 */
public class ADPedidosActivity extends ADBaseActivity {

    /**
     * The adapter of the most recently shown list.
     */
    private OrderAdapter   mAdapter;
    /**
     * mSearchedCuit, mFechaDesde, mFechaHasta and mEstado are the arguments getPedidos sends, and
     * mCount is the page size it sends. mPeriodFiltered is the period label reselected in the
     * period spinner, and mScreenTitle replaces the title when present.
     */
    private        String     mSearchedCuit,mFechaDesde, mFechaHasta, mEstado, mCount,mPeriodFiltered,mScreenTitle;
    /**
     * userIsInteracting becomes true in onUserInteraction and gates each spinner listener and date
     * text watcher. Several listeners set it back to false before resetting other spinners, so
     * those cascaded selections do not load again. mIsFromClientDetail marks a launch with only a
     * CUIT, and the first showRecycler consumes it.
     */
    private boolean userIsInteracting,mIsFromClientDetail;
    private RecyclerView          mRecyclerOrders;
    private RelativeLayout        mRelativeNoOrders,mRelativeSearchAlert,mRelativeProgress,mRelativeButtons,
            mRelativeProgressUpdate;
    private CoordinatorLayout     mRelativeContainer;
    private LinearLayout mLinearClientInfo, mLinearButtonOrders,mLinearButtonPrices,mLinearButtonContacts,mLinearButtonNotes,
            mLinearButtonPendingPayments,mLinearButtonTransports,mLinearButtonInfo;
    private TextView              mTxtTotalInfo,mTxtOrdersTitle,mTxtOrdersTitleButtons,
    mTxtClientName, mTxtCuit, mTxtVendedor, mTxtFormaPago, mTxtTipoCuenta,mTxtFormaEntrega, mTxtNotas,  mTxtNombreCorto,
            mFilterSearchAlert,mTxtTipoCliente,mTxtCuentaCorriente,mTxtDescuento,
            mTxtOrders30Days,mTxtOrders90Days,mTxtChecks,mTxtPendingsDeliveries,mTxtPendingsPayments,
            mIconTransports,mTxtDomicilioComercial,mTxtDomicilioEntrega;
    private CustomEditText mEdtSearch,mEdtMontoDesde,mEdtMontoHasta,mEdtFechaDesde,mEdtFechaHasta, mEdtCliente,mEdtSearchNumber;
    private ImageView mImgClose,mIconOrder,mIconPrice,mIconContact,mImgIconTransport,mImgIconInfo,mImgVendedorEmpresa;
    /**
     * mItemsCount is the total record count from the server; it feeds the "Mostrando x de y" line
     * and decides whether scrolling asks for another page. mCortinas and mHerrajes are int extras,
     * where 1 selects the matching logo.
     */
    private int   mItemsCount,mCortinas,mHerrajes;
    private ProgressBar mProgress;
    private SwipeRefreshLayout mRefresh;
    private ArrayAdapter<String>            adapterPeriod;
    /**
     * mClientesMap maps each client's search name to its CUIT, and mAllClientsMap maps the same
     * name to the whole Cliente. builtAutoCompleteField rebuilds both, and the search,
     * client-field and filter-result handlers read them.
     */
    private Map<String, String>             mClientesMap;
    private Map<String, Cliente>            mAllClientsMap;
    private List<Pedido>                    mPedidosList;
    private List<String>                    mPeriodArray, mVendedoresList,mStateArray;
    private HashMap<String,String>          mVendedoresMap;
    private AdapterView.OnItemSelectedListener mPeriodoWatcher,mPeriodoConfirmacionWatcher;
    private Spinner                       mSpnPeriodos, mSpnTipoPedido,mSpnVendedores, mSpnEstado,mSpnPeriodoConfirmacion;
    /**
     * Each watcher is cached so clearfechaDesdeHasta can remove and re-add the very same instance.
     */
    private TextWatcher mfechaDesdeWatcher,mfechaHastaWatcher;
    /**
     * Criteria for pedidosFilter. Null means no filter has been built, and paging then uses
     * getPedidos instead. Many handlers create it on demand just before setting a single field.
     */
    private Filter        mFilter;
    /**
     * Set when a client is picked in the client field; goToClientDetail does nothing while it is
     * null.
     */
    private Cliente       mSelectedClient;
    private Calendar mCalendar;
    /**
     * Hold the picked delivery dates and seed each date picker; before any pick they hold the time
     * the activity was created.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();
    private Calendar mCalendarHasta = Calendar.getInstance();
    /**
     * Decides whether showRecycler and updateRecycler show the search alert bar and hide the
     * title. isFilterEmpty, the spinners and the clear actions update it.
     */
    private boolean mIsFiltered;
    private String mStringTipoCliente,mStringOrders30Days,mStringOrders90Days,mStringChecks,mStringPendingsDeliveries,
    mStringPendingsPayments;


    /**
     * Debounce state for the client and amount fields. mLastTextEdit is the time of the latest
     * qualifying edit, mHandler posts input_finish_checker, and mDelay is how long it waits before
     * running.
     */
    private long mLastTextEdit = 0;
    private Handler mHandler = new Handler();
    private long mDelay = 1000; // Milliseconds

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        this.setContentView(R.layout.activity_pedidos);
        // Keeps the soft keyboard closed when the screen opens, even though a search field is
        // present.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mRecyclerOrders = (RecyclerView) findViewById(R.id.recyclerPedidos);
        mRelativeNoOrders = (RelativeLayout) findViewById(R.id.relativeNoOrders);
        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);
        mFilterSearchAlert = (TextView) findViewById(R.id.filterSearchAlert);
        mRelativeSearchAlert = (RelativeLayout) findViewById(R.id.relative_search_alert);
        mRelativeContainer = (CoordinatorLayout) findViewById(R.id.relative_container);
        mTxtOrdersTitle = (TextView) findViewById(R.id.orders_title);
        mTxtOrdersTitleButtons = (TextView) findViewById(R.id.orders_title_Buttons);
        mViewForSnackbar = findViewById(R.id.relativePedidos);
        mImgClose = (ImageView) findViewById(R.id.imgClose);
        mEdtSearch =  (CustomEditText) findViewById(R.id.edtSearch);
        mTxtClientName = (TextView) findViewById(R.id.txtClientName);
        mTxtCuit =  (TextView)findViewById(R.id.txtCuit);
        mTxtVendedor = (TextView) findViewById(R.id.txtVendedor);
        mTxtFormaPago = (TextView) findViewById(R.id.txtFormaPago);
        mTxtTipoCuenta =(TextView) findViewById(R.id.txtTipoCuenta);
        mTxtFormaEntrega = (TextView) findViewById(R.id.txtFormaEntrega);
        mLinearButtonOrders = (LinearLayout) findViewById(R.id.linear_button_order);
        mLinearButtonPrices = (LinearLayout) findViewById(R.id.linear_button_prices);
        mLinearButtonContacts = (LinearLayout) findViewById(R.id.linear_button_contacts);
        mRelativeButtons = (RelativeLayout) findViewById(R.id.relative_buttons);
        mIconOrder = (ImageView) findViewById(R.id.imgIconOrder);
        mIconPrice = (ImageView) findViewById(R.id.imgIconPrice);
        mIconContact = (ImageView) findViewById(R.id.imgIconContact);
        mTxtNotas =(TextView) findViewById(R.id.txtNotas);
        mSpnPeriodos = (Spinner) findViewById(R.id.spnPeriodos);
        mEdtCliente = (CustomEditText) findViewById(R.id.edtCliente);
        mSpnVendedores = (Spinner) findViewById(R.id.spnVendedores);
        mSpnEstado = (Spinner) findViewById(R.id.spnEstado);
        mEdtSearchNumber = (CustomEditText) findViewById(R.id.edtSearchNumber);
        mLinearClientInfo = (LinearLayout) findViewById(R.id.linear_client_info);
        mFrameInit = (FrameLayout) findViewById(R.id.frame_init);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        mTxtNombreCorto = (TextView) findViewById(R.id.txtNombreCorto);
        mTxtTipoCliente =(TextView) findViewById(R.id.txtTipoCliente);
        mTxtCuentaCorriente = (TextView) findViewById(R.id.txtCuentaCorriente);
        mTxtDescuento = (TextView) findViewById(R.id.txtDescuento);
        mTxtOrders30Days = (TextView) findViewById(R.id.txtOrders30Days);
        mTxtOrders90Days = (TextView) findViewById(R.id.txtOrders90Days);
        mTxtChecks = (TextView) findViewById(R.id.txtChecks);
        mTxtPendingsDeliveries = (TextView) findViewById(R.id.txtPendingsDeliveries);
        mTxtPendingsPayments = (TextView) findViewById(R.id.txtPendingsPayments);
        mTxtDomicilioComercial =  (TextView)findViewById(R.id.txtDomicilioComercial);
        mTxtDomicilioEntrega =  (TextView)findViewById(R.id.txtDomicilioEntrega);
        mImgVendedorEmpresa =  (ImageView)findViewById(R.id.imgVendedorEmpresa);
        mSpnTipoPedido =(Spinner)findViewById(R.id.spnTipoPedido);
        mLinearButtonPendingPayments = (LinearLayout) findViewById(R.id.linear_button_pending_payments);
        mLinearButtonNotes = (LinearLayout) findViewById(R.id.linear_button_notes);
        mImgIconInfo  = (ImageView) findViewById(R.id.imgIconInfo);
        mLinearButtonInfo = (LinearLayout) findViewById(R.id.linear_button_info);
        mRelativeProgress = (RelativeLayout) findViewById(R.id.relativeProgress);
        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        mSpnPeriodoConfirmacion = (Spinner)findViewById(R.id.spnPeriodoConfirmacion);
        mEdtFechaDesde = (CustomEditText)findViewById(R.id.edtFechaDesde);
        mEdtFechaHasta = (CustomEditText)findViewById(R.id.edtFechaHasta);



        // findViewById returns null for views the inflated layout lacks, which is why most views
        // here are null-checked before use.
        setListenerIfExists(mLinearButtonPendingPayments,this);
        setListenerIfExists(mLinearButtonNotes,this);

        mLinearButtonTransports = (LinearLayout) findViewById(R.id.linear_button_Transports);
        if  (mLinearButtonTransports != null) {
            mLinearButtonTransports.setOnClickListener(this);
        }

        mImgIconTransport = (ImageView) findViewById(R.id.imgIconTransport);
        if  (mImgIconTransport != null) {
            mImgIconTransport.setOnClickListener(this);
        }

        if  (mIconTransports  != null) {
            mIconTransports.setOnClickListener(this);
        }



        //montos
        mEdtMontoDesde = (CustomEditText) findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = (CustomEditText) findViewById(R.id.edtMontoHasta);

        // Amount fields get the currency-formatting watcher here; on tablets, initialize attaches
        // more watchers and actions to them.
        if (mEdtMontoDesde != null){

            setOnTextChangeListener(mEdtMontoDesde);

        }

        if (mEdtMontoHasta != null){

            setOnTextChangeListener(mEdtMontoHasta);
        }


        // mImgClose has no null check, so the layout must contain imgClose. Inside each button
        // block the icon view is used unchecked once its container exists.
        mImgClose.setOnClickListener(this);
        if (mLinearButtonOrders != null) {
            mLinearButtonOrders.setOnClickListener(this);
            mIconOrder.setOnClickListener(this);

        }
        if (mLinearButtonPrices != null) {
            mLinearButtonPrices.setOnClickListener(this);
            mIconPrice.setOnClickListener(this);
        }
        if (mLinearButtonContacts != null) {
            mLinearButtonContacts.setOnClickListener(this);
            mIconContact.setOnClickListener(this);
        }

        // Extras come from the launching screen and the keys must match exactly, including the
        // ones written as display text such as "Pedidos 30 días". A missing string extra leaves
        // its field null, and the two int extras fall back to 0.
        mFechaDesde = getIntent().getStringExtra("KEY_DATE_FROM");
        mSearchedCuit = getIntent().getStringExtra("KEY_CUIT");
        mEstado = getIntent().getStringExtra("KEY_ESTADO");
        mScreenTitle = getIntent().getStringExtra("KEY_SCREEN_TITLE");
        mPedidosList = getIntent().getParcelableArrayListExtra("KEY_ORDERS");
        String totalCount = getIntent().getStringExtra("KEY_ORDERS_TOTAL_COUNT");
        mStringTipoCliente = getIntent().getStringExtra("KEY_ACCOUNT_TYPE");
        mStringOrders30Days = getIntent().getStringExtra("Pedidos 30 d\u00edas");
        mStringOrders90Days = getIntent().getStringExtra("Pedidos 90 d\u00edas");
        mStringChecks = getIntent().getStringExtra("KEY_CHEQUES");
        //pendientes de entrega
        mStringPendingsDeliveries = getIntent().getStringExtra("PENDIENTES");
        //pedidos pendientes de cobrar
        mStringPendingsPayments = getIntent().getStringExtra("Pedidos para Cobrar");
        //cortinas
        mCortinas = getIntent().getIntExtra("cortinas",0);
        //herrajes
        mHerrajes = getIntent().getIntExtra("herrajes",0);
        mPeriodFiltered = getIntent().getStringExtra("KEY_PERIOD_FILTERED");
        shoulSearchNotifications = false;

        // Cortinas takes precedence when both flags are 1; with neither flag at 1 the logo view is
        // hidden.
        if (mImgVendedorEmpresa != null){
            if (mCortinas==1){
                mImgVendedorEmpresa.setImageDrawable(getResources().getDrawable(R.drawable.nav_logo));
            } else if (mHerrajes==1){
                mImgVendedorEmpresa.setImageDrawable(getResources().getDrawable(R.drawable.herrajes_nav));
            }
            if (mCortinas==1 || mHerrajes==1){
             mImgVendedorEmpresa.setVisibility(View.VISIBLE);
            } else {
                mImgVendedorEmpresa.setVisibility(View.GONE);
            }
        }


        // Each summary value is copied only when it is non-empty and its view exists; otherwise
        // the layout's own text stays.
        if (!StringHelper.isEmpty(mStringTipoCliente) && (mTxtTipoCliente != null)) {
            mTxtTipoCliente.setText(mStringTipoCliente);
        }
        if (!StringHelper.isEmpty(mStringOrders30Days) && (mTxtOrders30Days != null)) {
            mTxtOrders30Days.setText(StringHelper.getValue(mStringOrders30Days));
        }
        if (!StringHelper.isEmpty(mStringOrders90Days) && (mTxtOrders90Days != null)) {
            mTxtOrders90Days.setText(mStringOrders90Days);
        }
        if (!StringHelper.isEmpty(mStringChecks) && (mTxtChecks != null)) {
            mTxtChecks.setText(mStringChecks);
        }
        if (!StringHelper.isEmpty(mStringPendingsDeliveries) && (mTxtPendingsDeliveries != null)) {
            mTxtPendingsDeliveries.setText(mStringPendingsDeliveries);
        }
        if (!StringHelper.isEmpty(mStringPendingsPayments) && (mTxtPendingsPayments != null)) {
            mTxtPendingsPayments.setText(mStringPendingsPayments);
        }
        // Seeds the total from the extra so the count line can show before any request answers.
        mItemsCount = StringHelper.toInt(totalCount);
        checkIfShouldShowInfo();


        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Page size that getPedidos sends along with its offset.
        mCount = Constantes.PAGED;
        mVendedoresList = new ArrayList<>();
        mVendedoresList.add("TODOS");

        // When shouldLogin reports true, the rest of the setup, including all listeners, is
        // skipped.
        if (shouldLogin()) return;
        if (!StringHelper.isEmpty(mScreenTitle))setTitle(mScreenTitle);
        // A CUIT without a state means the screen opened for one client. The flag makes the first
        // showRecycler show the client title and buttons. The CUIT goes through the same path as
        // typed input, and for an 11-digit value that loads the client's orders.
        if (!StringHelper.isEmpty(mSearchedCuit) && StringHelper.isEmpty(mEstado)) {
            mIsFromClientDetail = true;
            checkIfSearchingIfNeeded(mSearchedCuit);
            setTitle(R.string.item_pedidos);
        } else if (!StringHelper.isEmpty(mSearchedCuit)) {
            // With a state too (the client's orders to collect) that selection is loaded.
            getPedidos(true, 1);
        }

        removeFilters();

        // initialize wires the listeners after the extras are read, because setPeriodoSpinner
        // inside it reads mPeriodFiltered.
        initialize();
        setupNavigationDrawer();


        // Building the autocomplete also fills mClientesMap and mAllClientsMap, which the search
        // and client handlers read later.
        if (mEdtSearch != null) {
            builtAutoCompleteField(mEdtSearch);
        }

        setOnTouchListener();

        if (mSpnVendedores != null ){
            buildVendedoresSpinner();
        }

        // Orders passed in the intent are shown at once, and an empty or missing list shows the
        // no-orders view. A request started above replaces either when it answers.
        if (mPedidosList != null && mPedidosList.size() > 0) {
            showRecycler(mPedidosList);
        } else {
            showNoOrders();
        }

        if(mSpnEstado != null ){
            builtStatesSpinner();
        }

    }

    private void initialize() {

        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        // In landscape both titles are blanked, and showRecycler also skips setting the title
        // there.
        if (ResourcesHelper.isLandscape(getApplicationContext())){
            mTxtOrdersTitleButtons.setText(Constantes.EMPTY);
            mTxtOrdersTitle.setText(Constantes.EMPTY);
        }

        if (mSpnPeriodoConfirmacion != null){

            mSpnPeriodoConfirmacion.setOnItemSelectedListener(setPeriodoConfirmacionWatcher());

        }

        if (mSpnPeriodos != null) {

            // Replaced by the listener setPeriodoSpinner sets below through setPeriodoWatcher(),
            // which reads the "yyyy-MM" labels.
            mSpnPeriodos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    if (userIsInteracting) {

                        String label = (String) parent.getItemAtPosition(position);

                        mFechaDesde = null;
                        mFechaHasta = null;

                        String spinSelected = mSpnPeriodos.getSelectedItem().toString();
                        String[] parts = spinSelected.split(" ");
                        if (mSpnPeriodos.getSelectedItem().toString().compareTo("TODOS") != 0) {
                            if (parts.length > 1) {
                                mFechaDesde = parts[1] + "-" + StringHelper.getMonthNumber(ADPedidosActivity.this, parts[0]) + "-01";
                                mFechaHasta = parts[1] + "-" + StringHelper.getMonthNumber(ADPedidosActivity.this, parts[0]) + "-" + StringHelper.getLasDayOfMonth(StringHelper.getMonthNumber(ADPedidosActivity.this, parts[0]));
                            }
                        }

                        getPedidos(true, 1);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }

            });
            setPeriodoSpinner();
        }

        if (mSpnTipoPedido !=null){

            mSpnTipoPedido.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                    if (userIsInteracting) {

                        String label = (String) adapterView.getItemAtPosition(position);

                        if (mSpnTipoPedido.getSelectedItem().toString().compareTo("TODOS") != 0) {

                            if (mFilter == null) {
                                mFilter = new Filter();
                            }

                            mIsFiltered = true;
                            setTipoOrderBySpinner(mSpnTipoPedido.getSelectedItem().toString(),mFilter);

                        } else {
                            if (mFilter != null) {
                                mFilter.setMuestras(Constantes.EMPTY);
                                mFilter.setTelas(Constantes.EMPTY);
                                mFilter.setHerrajes(Constantes.EMPTY);
                                mFilter.setVerticales(Constantes.EMPTY);
                                mFilter.setDevolucion(Constantes.EMPTY);
                            }

                        }

                        pedidosFilter(mFilter, 1);

                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }

            });

        }

            // Pull to refresh always reloads through getPedidos, so the fields of mFilter are not
            // part of that request.
            mRefresh.setOnRefreshListener(() -> getPedidos(true, 1));

            ResourcesHelper.disableFullscreenKeyboard(mEdtSearch);
            mEdtSearch.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // A trimmed, six-character numeric entry is treated as an order number, and
                    // its detail is requested at once. Every change also redraws the field's
                    // icons, and afterTextChanged pushes the current list back into the adapter.
                    if (mEdtSearch.getText().toString().trim().length() == 6) {
                        if (StringHelper.isLong(mEdtSearch.getText().toString().trim())) {
                            getPedidoDetalle(mEdtSearch.getText().toString());
                        }
                    }
                    showHideSearch(mEdtSearch);
                }

                @Override
                public void afterTextChanged(Editable s) {

                    update();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }


            });

            // showHideSearch draws the close icon on the left and the filter icon on the right.
            // LEFT behaves like tapping mImgClose, and RIGHT opens the filter screen through
            // initializeFilters.
            mEdtSearch.setDrawableClickListener(target -> {
                switch (target) {
                    case LEFT:
                        mImgClose.callOnClick();
                        break;
                    case RIGHT:
                        initializeFilters();
                        break;
                }
            });

            // Enter and the IME done action both send the text through checkIfSearchingIfNeeded;
            // returning true consumes the key so no newline is handled.
            mEdtSearch.setOnKeyListener((v, keyCode, event) -> {
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (mEdtSearch != null && mEdtSearch.getText() != null) {
                        checkIfSearchingIfNeeded(mEdtSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            });

            // A picked suggestion is a client search name. Searching it saves the name and CUIT
            // and loads that client's orders, and then the client panel is filled from
            // mAllClientsMap.
            mEdtSearch.setOnItemClickListener((parent, view, position, id) -> {
                Object selectedItem = parent.getItemAtPosition(position);
                if (selectedItem instanceof String) {
                    String searchName = (String) selectedItem;
                    checkIfSearchingIfNeeded(searchName.trim());
                    showClientInfo(searchName.trim());
                }
            });
            mEdtSearch.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mEdtSearch != null && mEdtSearch.getText() != null) {
                        checkIfSearchingIfNeeded(mEdtSearch.getText().toString());
                    }
                    return true;
                }
                return false;
            });


            if (mEdtSearchNumber != null) {
                ResourcesHelper.disableFullscreenKeyboard(mEdtSearchNumber);
                // In the order-number field, the done action, the right icon and reaching six
                // characters each request that order's detail.
                mEdtSearchNumber.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        if (mEdtSearchNumber != null && mEdtSearchNumber.getText() != null) {
                            getPedidoDetalle(mEdtSearchNumber.getText().toString());
                        }
                        return true;
                    }
                    return false;
                });

                mEdtSearchNumber.setDrawableClickListener(target -> {
                    switch (target) {
                        case RIGHT:
                            if (mEdtSearchNumber != null && mEdtSearchNumber.getText() != null) {
                                getPedidoDetalle(mEdtSearchNumber.getText().toString());
                            }
                            break;
                    }
                });

                mEdtSearchNumber.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                        if (mEdtSearchNumber.getText().toString().trim().length() == 6) {
                            getPedidoDetalle(mEdtSearchNumber.getText().toString());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                });
            }




            // filtro Cliente

            if (mEdtCliente != null) {

                mEdtCliente.addTextChangedListener(getWatcher());
                builtAutoCompleteField(mEdtCliente);
                // Picking a client sets mSearchedCuit from the Cliente and reloads page 1 through
                // getPedidos. A name not in mAllClientsMap leaves mSelectedClient null and starts
                // no request.
                mEdtCliente.setOnItemClickListener((parent, view, position, id) -> {

                    ResourcesHelper.hideKeyboard(this);
                    Object selectedItem = parent.getItemAtPosition(position);
                    Cliente cliente = mAllClientsMap.get(selectedItem);
                    mSelectedClient = cliente;

                    if (mSelectedClient != null) {
                        mSearchedCuit = cliente.getCuit();
                        if (!StringHelper.isEmpty(mSearchedCuit)) {
                            getPedidos(true, 1);
                        }
                    }
                });

                // Clearing the client field drops mSearchedCuit and reloads page 1 through
                // getPedidos, so the list is no longer limited to that client.
                mEdtCliente.setDrawableClickListener(target -> {
                    switch (target) {
                        case LEFT:
                          mEdtCliente.setText(Constantes.EMPTY);
                            if(StringHelper.isEmpty(mEdtCliente.getText().toString().trim())){
                                mIsFiltered=false;
                            }
                            mSearchedCuit=null;
                            mEdtCliente.clearFocus();
                            getPedidos(true, 1);
                              break;
                    }
                });


            }





            //filtro monto
            if (ResourcesHelper.isTablet(getApplicationContext())) {

                // Only on tablets do the amount fields get the debounce watcher, a clear icon and
                // a done action.
                if (mEdtMontoDesde != null){

                    ResourcesHelper.disableFullscreenKeyboard(mEdtMontoDesde);
                    mEdtMontoDesde.addTextChangedListener(getWatcher());

                    mEdtMontoDesde.setDrawableClickListener(target -> {

                        switch (target) {

                            case LEFT:
                                // Clearing "desde" blanks monto_desde on an existing filter, but
                                // the reload goes through getPedidos, not pedidosFilter.
                                mEdtMontoDesde.setText(Constantes.EMPTY);
                                if(StringHelper.isEmpty(mEdtMontoDesde.getText().toString().trim())){
                                    mIsFiltered=false;
                                }
                                if (mFilter != null) {
                                    mFilter.setMonto_desde(Constantes.EMPTY);
                                }
                                mEdtMontoDesde.clearFocus();

                                getPedidos(true, 1);
                                break;
                        }
                    });


                    mEdtMontoDesde.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }

                    });



                    // Done reads both amount fields, because either action rewrites both bounds.
                    // The shown text uses "." for thousands and "," for decimals, so "1.234,56"
                    // becomes "1234.56" for the filter. Both raw texts are saved, isFilterEmpty
                    // refreshes mIsFiltered, and page 1 is requested. Returning false lets the
                    // default done handling run as well.
                    mEdtMontoDesde.setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {

                            if (mFilter == null) {
                                mFilter = new Filter();
                            }

                            if (mEdtMontoDesde != null && mEdtMontoDesde.getText() != null) {

                                mFilter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
                                mFilter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
                                StorageHelper.getInstance().putPreferences("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString());
                                StorageHelper.getInstance().putPreferences("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString());
                                isFilterEmpty(mFilter);
                                pedidosFilter(mFilter, 1);
                            }

                        }
                        return false;
                    });

                }


            }


            if (ResourcesHelper.isTablet(getApplicationContext())) {
                if (mEdtMontoHasta != null){
                    ResourcesHelper.disableFullscreenKeyboard(mEdtMontoHasta);
                    mEdtMontoHasta.addTextChangedListener(getWatcher());
                    mEdtMontoHasta.setDrawableClickListener(target -> {

                        switch (target) {

                            case LEFT:
                                // Unlike the "desde" clear icon, this one creates a filter if none
                                // exists and reloads through pedidosFilter.
                                mEdtMontoHasta.setText(Constantes.EMPTY);
                                if(StringHelper.isEmpty(mEdtMontoHasta.getText().toString().trim())){
                                    mIsFiltered=false;
                                }
                                if (mFilter == null) {
                                    mFilter = new Filter();
                                }
                                mFilter.setMonto_hasta(Constantes.EMPTY);
                                mEdtMontoHasta.clearFocus();

                                pedidosFilter(mFilter, 1);

                                break;
                        }
                    });

                    mEdtMontoHasta.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable editable) {

                        }

                    });

                    mEdtMontoHasta.setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {

                            if (mFilter == null) {
                                mFilter = new Filter();
                            }

                            if (mEdtMontoHasta != null && mEdtMontoHasta.getText() != null) {

                                mFilter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
                                mFilter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
                                StorageHelper.getInstance().putPreferences("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString());
                                StorageHelper.getInstance().putPreferences("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString());
                                isFilterEmpty(mFilter);
                                pedidosFilter(mFilter, 1);

                            }

                        }
                        return false;
                    });

                }

            }


            //filtro por rango de fechas

            if (mEdtFechaDesde != null){

                mEdtFechaDesde.addTextChangedListener(getfechaDesdeWatcher());

                // The picked day goes into mCalendarDesde and is written as yyyy-MM-dd into
                // fecha_entrega_desde and the preferences, and the confirmed-from date is cleared.
                // Setting the field's text last fires the desde watcher, which resets the spinners
                // and performs the reload.
                DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {

                    mCalendarDesde.set(Calendar.YEAR, year);
                    mCalendarDesde.set(Calendar.MONTH, monthOfYear);
                    mCalendarDesde.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    if(mFilter == null) {
                        mFilter = new Filter();
                    }

                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    mFilter.setFecha_entrega_desde(sdf.format(mCalendarDesde.getTime()));
                    mFilter.setFecha_confirmado_desde(null);
                    StorageHelper.getInstance().putPreferences("KEY_FECHA_ENTREGA_DESDE", sdf.format(mCalendarDesde.getTime()));

                   updatePaymentDate(mEdtFechaDesde, mCalendarDesde);

                };


                // The picker opens on the last picked day, or on the activity's creation date
                // before any pick.
                mEdtFechaDesde.setOnClickListener(v -> {


                    new DatePickerDialog(ADPedidosActivity.this, date, mCalendarDesde
                            .get(Calendar.YEAR), mCalendarDesde.get(Calendar.MONTH),
                            mCalendarDesde.get(Calendar.DAY_OF_MONTH)).show();


                });


            }


        if (mEdtFechaHasta != null){

            mEdtFechaHasta.addTextChangedListener(getfechaHastaWatcher());

            // Same flow as the desde picker, but only the upper delivery bound and its preference
            // are set. The confirmed range is cleared afterwards by the hasta watcher.
            DatePickerDialog.OnDateSetListener date = (view, year, monthOfYear, dayOfMonth) -> {

                mCalendarHasta.set(Calendar.YEAR, year);
                mCalendarHasta.set(Calendar.MONTH, monthOfYear);
                mCalendarHasta.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                if(mFilter == null) {
                    mFilter = new Filter();
                }

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                mFilter.setFecha_entrega_hasta(sdf.format(mCalendarHasta.getTime()));
                StorageHelper.getInstance().putPreferences("KEY_FECHA_ENTREGA_HASTA", sdf.format(mCalendarHasta.getTime()));

                updatePaymentDate(mEdtFechaHasta, mCalendarHasta);

            };

            mEdtFechaHasta.setOnClickListener(v -> {

                new DatePickerDialog(ADPedidosActivity.this, date,mCalendarHasta
                        .get(Calendar.YEAR), mCalendarHasta.get(Calendar.MONTH),
                        mCalendarHasta.get(Calendar.DAY_OF_MONTH)).show();

            });

        }


    }
    /*
    ES PARA LIMPIAR FECHAS TANTO DESDE COMO HASTA
     */

    private TextWatcher getfechaDesdeWatcher() {

        // Created once and cached, so clearfechaDesdeHasta detaches the same instance it attached;
        // a new watcher per call could never be removed. The first call also installs the handler
        // for the clear icon.
        if (mfechaDesdeWatcher == null) {

            mfechaDesdeWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Only user-driven changes pass. Clearing the flag first keeps the two
                    // setSelection calls below from firing the period listeners and their own
                    // loads.
                    if (!userIsInteracting) return;
                    userIsInteracting = false;

                    //seteo en cero los spinners
                    mSpnPeriodoConfirmacion.setSelection(0);
                    // Delivery dates and confirmed-month dates exclude each other, so picking a
                    // delivery date drops the confirmed range. mFilter is created below when none
                    // exists yet.
                    mSpnPeriodos.setSelection(0);

                    //seteo fechas confirmado a nulos
                    if (mFilter == null) {
                        mFilter = new Filter();
                    }
                    mFilter.setFecha_confirmado_desde(null);
                    mFilter.setFecha_confirmado_hasta(null);

                    //mostrar con icono close
                    showHideSearchCloseRIGHT(mEdtFechaDesde);

                    //Filtro
                    pedidosFilter(mFilter, 1);


                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };

            mEdtFechaDesde.setDrawableClickListener(target -> {

                switch (target) {


                    case RIGHT:
                        // Emptying the text fires this watcher again only while userIsInteracting
                        // is true; re-enabling keeps the field usable for the next pick.
                        mEdtFechaDesde.setText(Constantes.EMPTY);
                        mEdtFechaDesde.setEnabled(true);
                        break;
                }
            });


        }

        return mfechaDesdeWatcher;

    }

    /**
     * Writes the date as yyyy-MM-dd into the field, and that setText is what triggers the attached
     * date watcher.
     */
    private void updatePaymentDate(EditText dateField, Calendar calendar) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        dateField.setText(sdf.format(calendar.getTime()));
    }

    private TextWatcher getfechaHastaWatcher() {

        if (mfechaHastaWatcher == null) {

            mfechaHastaWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (!userIsInteracting) return;
                    userIsInteracting = false;

                    //seteo en cero los spinners
                    mSpnPeriodoConfirmacion.setSelection(0);
                    mSpnPeriodos.setSelection(0);

                    //seteo fechas confirmado a nulos
                    if (mFilter == null) {
                        mFilter = new Filter();
                    }
                    mFilter.setFecha_confirmado_desde(null);
                    mFilter.setFecha_confirmado_hasta(null);

                    //mostrar con icono close
                    showHideSearchCloseRIGHT(mEdtFechaHasta);

                    //Filtro
                    pedidosFilter(mFilter, 1);


                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            };

            mEdtFechaHasta.setDrawableClickListener(target -> {

                switch (target) {


                    case RIGHT:
                        mEdtFechaHasta.setText(Constantes.EMPTY);
                        mEdtFechaHasta.setEnabled(true);
                        break;
                }
            });


        }

        return mfechaHastaWatcher;

    }

    /**
     * While the field has text, shows the right-hand close icon that the RIGHT drawable handlers
     * of the date fields respond to; an empty field has no icons.
     */
    public void showHideSearchCloseRIGHT(CustomEditText editText) {

        if (editText != null) {

            boolean show = editText != null && (editText.getText().toString()).length() > 0;

            if (show) {
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_close_black, 0);
            } else {
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    private AdapterView.OnItemSelectedListener setPeriodoConfirmacionWatcher() {

        if (mPeriodoConfirmacionWatcher == null){

            mPeriodoConfirmacionWatcher = new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    if (userIsInteracting) {

                        StorageHelper.getInstance().putPreferences("KEY_FECHA_CONFIRMADO_DESDE", mSpnPeriodoConfirmacion.getSelectedItem().toString());

                        if (mFilter == null) {
                            mFilter = new Filter();
                        }

                        String fechaConfirmado = mSpnPeriodoConfirmacion.getSelectedItem().toString();
                        if (fechaConfirmado.indexOf('-') < 0) {
                            mFilter.setFecha_confirmado_desde(null);
                            mFilter.setFecha_confirmado_hasta(null);
                            pedidosFilter(mFilter, 1);
                            return;
                        }
                        String mes = fechaConfirmado.split("-")[1];
                        String anio = fechaConfirmado.split("-")[0];
                        String ultimodia = StringHelper.getLasDayOfMonth(mes);

                        //seteo fecha confirmado desde - hasta
                        mFilter.setFecha_confirmado_desde(anio + "-" + mes + "-1");
                        mFilter.setFecha_confirmado_hasta(anio + "-" + mes + "-" + ultimodia);

                        //seteo en null las fechas de pedido
                        mFilter.setFecha_entrega_desde(null);
                        mFilter.setFecha_entrega_hasta(null);

                        userIsInteracting = false;

                        //seteo en cero los spinners
                       mSpnPeriodos.setSelection(0);

                        //limpiar fecha entrega
                        clearfechaDesdeHasta();
                        pedidosFilter(mFilter, 1);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {


                }


            };

        }

        return mPeriodoConfirmacionWatcher;
    }


    private AdapterView.OnItemSelectedListener setPeriodoWatcher() {
        if (mPeriodoWatcher == null) {

            mPeriodoWatcher = new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    if (userIsInteracting) {

                        StorageHelper.getInstance().putPreferences("KEY_PERIOD_FILTERED",mSpnPeriodos.getSelectedItem().toString());

                        mFechaDesde = null;
                        String period = mSpnPeriodos.getSelectedItem().toString();
                        String[] parts = period.split(" ");
                        if (mSpnPeriodos.getSelectedItem().toString().compareTo("TODOS") != 0) {
                            if (parts.length > 1) {
                                mFechaDesde = mSpnPeriodos.getSelectedItem().toString() + "-01";
                            } else {
                                if (mSpnPeriodos.getSelectedItem().toString().compareToIgnoreCase("TODOS") != 0) {
                                    mFechaDesde = mSpnPeriodos.getSelectedItem().toString() + "-01";
                                }
                            }
                        }

                        userIsInteracting = false;

                        //seteo en cero los spinners
                        mSpnPeriodoConfirmacion.setSelection(0);

                        //limpiar fecha entrega
                        clearfechaDesdeHasta();

                        //getPedidos con filtro mFechaDesde
                        getPedidos(true, 1);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {


                }


            };

        }

        return mPeriodoWatcher;
    }

    /**
     * Detaching the watchers while the fields are emptied keeps the cleared text from starting a
     * filter request; both are re-attached afterwards. Both date fields must exist in the layout.
     */
    private void clearfechaDesdeHasta() {

        mEdtFechaDesde.removeTextChangedListener(getfechaDesdeWatcher());
        mEdtFechaHasta.removeTextChangedListener(getfechaHastaWatcher());
        setEmptyTextIfFieldExists(mEdtFechaDesde);
        setEmptyTextIfFieldExists(mEdtFechaHasta);
        showHideSearchCloseRIGHT(mEdtFechaDesde);
        showHideSearchCloseRIGHT(mEdtFechaHasta);
        mEdtFechaDesde.addTextChangedListener(getfechaDesdeWatcher());
        mEdtFechaHasta.addTextChangedListener(getfechaHastaWatcher());


    }

    /**
     * A release counts as tapping the right-hand icon only when its raw x lies within that
     * drawable's width from the view's right edge. It then reloads through getPedidos, hides the
     * alert and shows the title again. The view must carry a right compound drawable.
     */
    private void setOnTouchListener() {
        mFilterSearchAlert.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getRawX() >= (mFilterSearchAlert.getRight() - mFilterSearchAlert.getCompoundDrawables()[2].getBounds().width())) {
                    getPedidos(true, 1);
                    mRelativeSearchAlert.setVisibility(View.GONE);
                    mTxtOrdersTitle.setVisibility(View.VISIBLE);
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Formats typed digits as cents. For "123456" the cleaned value 123456 is divided by 100 to
     * 1234.56, the Canadian currency format gives "$1,234.56", and dropping "$" and swapping
     * separators through "%" yields "1.234,56". The watcher detaches itself while setting text so
     * the rewrite does not re-enter, and current skips the echo of its own output. Empty text is
     * left alone.
     */
    private void setOnTextChangeListener(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            private String current = "";
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!StringHelper.isEmpty(editText.getText().toString()) && !s.toString().equals(current)){
                    editText.removeTextChangedListener(this);
                    String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                    double parsed = Double.parseDouble(cleanString);
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100)).replace("$", "")
                            .replace("€","").replace(",","%").replace(".", ",").replace("%", ".");
                    current = formatted;
                    editText.setText(formatted);
                    editText.setSelection(formatted.length());
                    editText.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Per definir el comportament del edt de clientes despues de terminar de escribir
     *
     * @return TextWatcher
     */
    private TextWatcher getWatcher() {

        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

                    // Only numeric text of three or more characters schedules the delayed load,
                    // while every edit redraws the icons of all three fields, whichever one fired.
                    if (StringHelper.isLong(editable.toString()) && editable.length() >= 3) {
                        mLastTextEdit = System.currentTimeMillis();
                        mHandler.postDelayed(input_finish_checker, mDelay);
                    }

                showHideSearch(mEdtMontoDesde);
                showHideSearch(mEdtMontoHasta);
                showHideSearch(mEdtCliente);
            }
        };
    }

    /**
     * Runs mDelay after a qualifying edit and loads page 1 through getPedidos when the current
     * time exceeds mLastTextEdit + mDelay - 500. With one edit at time 0 it runs at 1000, and 1000
     * > 500, so it loads.
     */
    private Runnable input_finish_checker = new Runnable() {
        public void run() {
                if (System.currentTimeMillis() > (mLastTextEdit + mDelay - 500)) {
                    getPedidos(true, 1);
                }
        }
    };
    /**
     * Drops the cached list, reloads page 1 through pedidosFilter when a filter exists or through
     * getPedidos without the progress overlay, and hides the total line until
     * checkIfShouldShowInfo shows it again.
     */
    private void reloadOrders() {
        mPedidosList = null;
        if (mFilter != null) {
            pedidosFilter(mFilter, 1);
        } else {
            getPedidos(false, 1);
        }
        mTxtTotalInfo.setVisibility(View.GONE);
    }
    /**
     * Opens the filter screen with the accumulated seller names; its result comes back to
     * onActivityResult under REQUEST_FILTER.
     */
    private void initializeFilters() {
        if (mVendedoresList != null && mVendedoresList.size() > 0) {
            Bundle bundle = new Bundle();
            // A copy is passed, so names merged into mVendedoresList later do not change what was
            // sent.
            bundle.putStringArrayList("KEY_SELLERS", new ArrayList<>(mVendedoresList));
            bundle.putString("FILTER", "ORDER");
            IntentHelper.goToFilterWithParams(this, bundle, Constantes.REQUEST_FILTER);
        } else {
            DialogHelper.showTopToast(this, getString(R.string.error_sellers_list), AlertType.ErrorType.getValue());
        }
    }
    /**
     * Rebuilds both client maps from OrderController's client list on each call. Clients without a
     * name or CUIT are skipped, and of two clients with the same search name only the last is
     * kept. Suggestions start after one typed character. When a CUIT is already set, its name is
     * found by reverse lookup and the client panel is filled.
     */
    private void builtAutoCompleteField(CustomEditText editText) {
        ResourcesHelper.disableFullscreenKeyboard(editText);
        mClientesMap = new HashMap<>();
        mAllClientsMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if (clientes != null && clientes.size() > 0) {
            List<String> clientesArray = new ArrayList<>();
            for (Cliente cliente : clientes) {
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    mAllClientsMap.put(cliente.getNombre_busquedas(), cliente);
                    clientesArray.add(cliente.getNombre_busquedas());
                }
            }
            if (clientesArray.size() > 0) {
                FilterWithSpaceAdapter adapter = new FilterWithSpaceAdapter<>(getBaseContext(), R.layout.simple_spinner_item, clientesArray);
                editText.setThreshold(1);
                editText.setAdapter(adapter);
            }

            //si ya tenemos el cuit lo mostramos desde aqui a modo de autocompletado...
            if(!StringHelper.isEmpty(mSearchedCuit)){
                String nombre = getKeyByValue(mClientesMap, mSearchedCuit);
                if(!StringHelper.isEmpty(nombre)){
                    showClientInfo(nombre);
                    // The saved name is the field text that showClientInfo has just written.
                    StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", editText.getText().toString().trim());
                    StorageHelper.getInstance().putPreferences("KEY_CLIENT_CUIT_FILTERED", mSearchedCuit);
                }
            }
        }
    }
    /**
     * Routes a search string. Numeric text of 11 characters becomes mSearchedCuit and loads page
     * 1, numeric text of 6 characters opens that order, and other numeric lengths do nothing.
     * Other text is looked up as a client search name; a match is saved and its CUIT re-enters
     * this method, so an 11-digit CUIT ends in the CUIT load. Saved filters other than the client
     * ones are dropped first.
     */
    private void checkIfSearchingIfNeeded(String cadena) {

        if (cadena != null && !StringHelper.isEmpty(cadena)) {

            //si hay cadena de texto buscamos cuit o nombre de cliente
            removeFiltersSaveClient();
            if (StringHelper.isLong(cadena.trim())) {
                if (cadena.trim().length() == 11) {
                    mSearchedCuit = cadena.trim();
                    mIsFiltered=true;
                    getPedidos(true, 1);
                } else if (cadena.trim().length() == 6) {
                    // showDetails receives an order built only from the typed number.
                    showDetails(new Pedido(Long.valueOf(cadena.trim())), null);
                }
            } else {
                // The lookup needs the exact search name, so partial text finds no client and
                // shows the warning.
                String cuit = mClientesMap.get(cadena.trim());
                //aca capturamos el nombre del cliente filtrado...
                if (!StringHelper.isEmpty(cuit)) {
                    StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", cadena.trim());
                    StorageHelper.getInstance().putPreferences("KEY_CLIENT_CUIT_FILTERED", cuit);
                    checkIfSearchingIfNeeded(cuit);
                } else {
                    DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
                }
            }
        }
    }
    /**
     * Merges upper-cased seller names from the loaded orders into mVendedoresList without
     * duplicates. The added names follow HashMap iteration order, and the list is never cleared.
     */
    private void setVendedoresList(List<Pedido> arrayList) {
        Map<String, String> namesMap = new HashMap<>();
        for (Pedido pedido : arrayList) {
            if (pedido != null && !StringHelper.isEmpty(pedido.getVendedor_nombre())) {
                namesMap.put(pedido.getVendedor_nombre().toUpperCase(), pedido.getVendedor_nombre().toUpperCase());
            }
        }
        for (String nombre : namesMap.values()) {
            if (!mVendedoresList.contains(nombre)) {
                mVendedoresList.add(nombre);
            }
        }
    }
    /**
     * Drops every saved filter key except KEY_CLIENT_NAME_FILTERED and KEY_CLIENT_CUIT_FILTERED,
     * which checkIfSearchingIfNeeded may then write.
     */
    private void removeFiltersSaveClient() {
        StorageHelper.getInstance().remove("KEY_PERIOD_FILTERED");
        StorageHelper.getInstance().remove("KEY_STATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_FECHA_ENTREGA_DESDE");
        StorageHelper.getInstance().remove("KEY_FECHA_ENTREGA_HASTA");
        StorageHelper.getInstance().remove("KEY_FECHA_CONFIRMADO_DESDE");
        StorageHelper.getInstance().remove("KEY_TYPE_ORDER");
        StorageHelper.getInstance().remove("KEY_TIPO_VENTA");
    }
    /**
     * Draws the icons the drawable click handlers react to. On phones the filter icon is always on
     * the right, with the close icon on the left while there is text. On tablets only the close
     * icon shows, and an empty field has none.
     */
    public void showHideSearch(CustomEditText editText){

        if (editText != null) {

            boolean show = editText != null && (editText.getText().toString()).length() > 0;
            if (show) {
                if (!ResourcesHelper.isTablet(getApplicationContext())) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
                    editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, R.drawable.ic_filter, 0);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
                }
            } else {
                if (!ResourcesHelper.isTablet(getApplicationContext())) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.ic_filter, 0);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                }
            }
        }
    }

    /**
     * The count line is reset with 0 shown; mItemsCount itself only drops to 0 when it was already
     * 0 or less.
     */
    public void showNoOrders() {
        mRelativeNoOrders.setVisibility(View.VISIBLE);
        mRecyclerOrders.setVisibility(View.GONE);
        showTotalItemsInfo(0);

    }
    /**
     * Overlay for list loads; neither view is touched when the layout has no progress bar.
     */
    private void showCustomProgress() {
        if (mProgress != null) {
            mRelativeProgress.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);
        }
    }
    private void hideCustomProgress() {
        if (mProgress != null) {
            mRelativeProgress.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
        }
    }
    /**
     * The offset is (page - 1) × 50, so page 3 starts at record 100, while the page size sent is
     * mCount. A result that checkErrors flags sends the user to log in again. A non-empty page
     * updates mItemsCount from record_total, then replaces the list on page 1 or appends on later
     * pages, and an empty page shows the no-orders view. A failure offers a retry of the same
     * page.
     */
    private void getPedidos(boolean progress, final int current_page) {
        int start = (current_page - 1) * 50;

        if (progress){
            showCustomProgress();
        }

        OrderController.getInstance().onGetPedidos(UserController.getInstance().getUser(), String.valueOf(start), mCount, mSearchedCuit, mFechaDesde, mFechaHasta, mEstado, new SMResponse<PedidosResponse>() {
            @Override
            public void onSuccess(PedidosResponse response, int statusCode) {
                runOnUiThread(() -> {

                    // Input is released before the response is inspected, so the screen accepts
                    // touches again whatever the outcome.
                    ADPedidosActivity.this.mStopUserInteractions = false;
                    ResourcesHelper.hideKeyboard(ADPedidosActivity.this);
                    if (response != null) {

                        if (checkErrors(response.getError())){
                            reLogin();
                            return;
                        }

                        if (response != null && response.getPedidos() != null && response.getPedidos().size() != 0) {
                            mItemsCount = Integer.parseInt(response.getApi().getRecord_total());
                            checkIfShouldShowInfo();
                            if (current_page == 1) {
                                showRecycler(response.getPedidos());
                            } else {
                                updateRecycler(response.getPedidos());
                            }
                        } else {
                            showNoOrders();
                        }
                    }
                    hideCustomProgress();
                });
            }

            @Override
            public void onFailure(IOException e, int codeError) {

                runOnUiThread(() -> {
                    ADPedidosActivity.this.mStopUserInteractions = false;
                    hideProgress();
                    hideCustomProgress();
                    DialogHelper.reintentar(ADPedidosActivity.this, view -> {
                        getPedidos(true, current_page);
                    });
                });
            }

        });
    }

    /**
     * Only ever shows the total line; reloadOrders is where it gets hidden.
     */
    private void checkIfShouldShowInfo() {
        if (mItemsCount > 0){
            mTxtTotalInfo.setVisibility(View.VISIBLE);
        }
    }

    public void showOrders() {
        mRelativeNoOrders.setVisibility(View.GONE);
        mRecyclerOrders.setVisibility(View.VISIBLE);
    }
    /**
     * Builds a new adapter and layout manager around pedidos, which becomes mPedidosList, so
     * updateRecycler later appends to that same list. The client-detail flag is consumed on first
     * use; after that the client buttons show only while a CUIT is searched. The adapter callback
     * below dispatches taps by the tapped view's id and ignores orders whose id is 0 or less.
     */
    private void showRecycler(final List<Pedido> pedidos) {

        showProgress();

        mRelativeSearchAlert.setVisibility(mIsFiltered ? View.VISIBLE : View.GONE);
        if (mIsFromClientDetail) {
            mIsFromClientDetail = false;
            if (!ResourcesHelper.isLandscape(getApplicationContext())) {
                setTextIfExist(mTxtOrdersTitle,getString(R.string.client_orders_title));
            }
            setVisibilityIfExist(mRelativeButtons, View.VISIBLE);
        } else if (mRelativeButtons != null) {
            mRelativeButtons.setVisibility(!StringHelper.isEmpty(mSearchedCuit) ? View.VISIBLE : View.GONE);
            if (!ResourcesHelper.isLandscape(getApplicationContext()))
                mTxtOrdersTitle.setText(StringHelper.toUpper(getString(R.string.item_pedidos)));
        }
        if (mTxtOrdersTitle != null) {
            mTxtOrdersTitle.setVisibility(mIsFiltered ? View.GONE : View.VISIBLE);
        }
        mPedidosList = pedidos;
        setVendedoresList(mPedidosList);
        mRelativeNoOrders.setVisibility(View.GONE);
        mRecyclerOrders.setVisibility(View.VISIBLE);
        mRecyclerOrders.setHasFixedSize(true);
        showTotalItemsInfo(pedidos.size());
        StaggeredGridLayoutManager mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerOrders.setLayoutManager(mStaggeredLayoutManager);
        mAdapter = new OrderAdapter(mPedidosList, this);
        mRecyclerOrders.setAdapter(mAdapter);
        hideProgressInit();

        mAdapter.mCallBack = (Pedido pedido, View view) -> {
            if (pedido != null && pedido.getId() > 0) {
                switch (view.getId()) {
                    case R.id.imgTruckIndicator:

                        // Taking back a delivery asks for confirmation straight away, while
                        // marking one delivered first goes through getEstadoCuenta with the order.
                        if (pedido.getEntregado() == 1) {
                            // cambiar a 0
                            changeAttrStatus(pedido, "entregado", getString(R.string.confirm_delivery), getString(R.string.confirm_delivery_msg), getString(R.string.cancel_delivery), getString(R.string.cancel_delivery_msg), pedido.getEntregado());
                        } else {
                            // Chequear cliente incobrable
                          getEstadoCuenta(pedido,mRelativeContainer);
                        }
                        break;

                    case R.id.imgBarcodeIndicator:

                        // Armed and printed need a confirmed order, and an unconfirmed one only
                        // gets a message. An unarmed order opens the armed popup, and an armed one
                        // asks to undo.
                        if(pedido.getConfirmado() == 0) {
                            // si no está confirmado no puede estar armado, por lo tanto se muestra mensaje para confirmar el pedido...
                            DialogHelper.showOkMessage(this, getString(R.string.armed_not_confirmed));
                        } else {

                            if(pedido.getArmado() == 0) {
                                //abrimos popup de confirmacion
                                showPopupArmedOrderConfirm(pedido);

                            } else {

                                changeAttrStatus(pedido, "armado", getString(R.string.confirm_armado), getString(R.string.confirm_armado_msg), getString(R.string.cancel_armado), getString(R.string.cancel_armado_msg), pedido.getArmado());
                            }

                        }

                        break;

                    case R.id.imgPrintIndicator:

                        if(pedido.getConfirmado() == 0) {
                            // si no está confirmado no puede estar impreso, por lo tanto se muestra mensaje para confirmar el pedido...
                            DialogHelper.showOkMessage(this,getString(R.string.print_not_confirmed));
                        } else {

                            changeAttrStatus(pedido,"impreso",getString(R.string.confirm_print), getString(R.string.confirm_print_msg), getString(R.string.cancel_print), getString(R.string.cancel_print_msg), pedido.getImpreso());
                        }

                        break;

                    case R.id.infoOrder:
                    case R.id.txtPedidoNro:
                        showPopupInfo(String.valueOf(pedido.getId()));
                        break;

                    // Card and document indicators are caught here so they do not fall through to
                    // opening the detail.
                    case R.id.imgCardIndicator:
                    case R.id.imgDocumentIndicator:

                        break;

                    default:
                        getPedidoDetalle(true, pedido);
                        break;
                }
            }
        };


        // Asks for the next page only while the list holds at least 50 orders and fewer than the
        // total. With a total of 120, pages load at 50 and 100 orders and stop at 120. Without
        // mFilter the page comes from getPedidos, otherwise from pedidosFilter.
        mRecyclerOrders.setOnScrollListener(new EndlessScrollListener(mStaggeredLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                if (mPedidosList != null && mPedidosList.size() >= 50 && mPedidosList.size() < Integer.valueOf(mItemsCount)) {

                    mFrameWait.setBackgroundColor(getResources().getColor(R.color.transparent));

                    if (mFilter == null) {
                        getPedidos(true, current_page);
                    } else {
                        pedidosFilter(mFilter, current_page);
                    }
                }
            }
        });

        hideProgress();
    }

    /**
     * Shows the armed-order popup for this order, stretched to full width.
     */
    private void showPopupArmedOrderConfirm(Pedido pedido) {

        PopupArmedOrder alert = new PopupArmedOrder(this, pedido);
        alert.show();
        alert.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    private void showPopupConfirmOrderConfirm(Pedido pedido) {
        PopupConfirmOrder alert = new PopupConfirmOrder(this, pedido);
        alert.callback = (ok) -> StringHelper.isEmpty(ok);
        alert.setCancelable(false);
        alert.show();
        alert.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

    }

    /**
     * confirmado is the attribute's current value. At 1 the cancel texts, a "volver" button and
     * the reject color are used, and "0" is sent; otherwise the confirm texts apply and "1" is
     * sent. For an order with entregado 1, confirming sends entregado = "0". The title also serves
     * as the confirm button's text.
     */
    private void changeAttrStatus(Pedido pedido, String attr, String title_confirm, String msg_confirm, String title_cancel, String msg_cancel, int confirmado) {
        if (pedido != null){

            String cancelText = getString(R.string.cancelar);
            int cancelColor = getResources().getColor(R.color.dollar_quote);
            int okColor = getResources().getColor(R.color.colorPrimary);
            String msg = msg_confirm;
            String title = title_confirm;

            if (confirmado == 1) {
                msg = msg_cancel;
                title = title_cancel;
                cancelText = getString(R.string.volver);
                cancelColor = getResources().getColor(R.color.state_reject);
            }

            DialogHelper.createConfirmationMessage(this, title, msg, title, cancelText, view -> {
                String attState = confirmado == 1 ? "0" : "1";
                updateEntrega(attr, attState, pedido);
            }, cancelColor, okColor);
        }
    }
    /**
     * Only when pedido_modificado is 1 is the new value written into the given order and copied
     * onto the matching list entry. Any other result leaves the list unchanged. A failure offers a
     * retry with the same arguments.
     */
    public void updateEntrega(String att, String confi, final Pedido pedido) {
        showProgress();

        OrderController.getInstance().onUpdatePedido(UserController.getInstance().getUser(), pedido, att, confi, new SMResponse<UpdatePedidoResponse>() {
            @Override
            public void onSuccess(UpdatePedidoResponse response, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();

                    if (response != null) {

                        if (checkErrors(response.getError())){
                            reLogin();
                            return;
                        }

                        if (response.getPedido_modificado() == 1) {
                            updateAttOrder(att,confi,pedido);
                            updateDeliveryIcon(pedido);
                            // The attribute is matched against the entregado string resource,
                            // ignoring case, and a new value of "0" then shows the un-delivered
                            // warning.
                            if (att.compareToIgnoreCase(getResources().getString(R.string.entregado)) == 0 && confi.compareToIgnoreCase("0") == 0) {

                                DialogHelper.showTopToast(ADPedidosActivity.this, getResources().getString(R.string.order_no_delivery_confirmed), AlertType.WarningType.getValue());

                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int codeError) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADPedidosActivity.this, view -> {
                        updateEntrega(att, confi, pedido);
                    });
                });
            }
        });
    }

    /**
     * An attribute name other than these three changes nothing. newStatus must be numeric because
     * it goes through Integer.valueOf.
     */
    private void updateAttOrder(String attr, String newStatus, Pedido pedido) {

        if (attr.compareTo("entregado") == 0)
            pedido.setEntregado(Integer.valueOf(newStatus));

        if (attr.compareTo("armado") == 0)
            pedido.setArmado(Integer.valueOf(newStatus));

        if (attr.compareTo("impreso") == 0)
            pedido.setImpreso(Integer.valueOf(newStatus));

    }

    public void refreshOrder(Pedido pedido) {
        updateDeliveryIcon(pedido);
    }

    /**
     * Copies the three flags from pedido onto each list entry with the same id and refreshes the
     * adapter after each match, so mPedidosList and mAdapter must already exist.
     */
    private void updateDeliveryIcon(Pedido pedido) {
        for(Pedido p : mPedidosList) {
            if (pedido.getId() == p.getId()) {
                mPedidosList.get(mPedidosList.indexOf(p)).setEntregado(pedido.getEntregado());
                mPedidosList.get(mPedidosList.indexOf(p)).setArmado(pedido.getArmado());
                mPedidosList.get(mPedidosList.indexOf(p)).setImpreso(pedido.getImpreso());
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Fetches the full order and opens the detail screen with it, carrying cliente_incobrable over
     * from the list item. An error message in the response shows a toast and finishes this
     * activity. Only the UI work is posted with runOnUiThread; the error checks run in the
     * callback itself.
     */
    private void getPedidoDetalle(boolean progress, final Pedido pedido) {

        if (progress) {
            showProgress();
        }

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), String.valueOf(pedido.getId()), new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse detail, int statusCode) {
                if (detail != null) {

                    if (checkErrors(detail.getError())){
                        reLogin();
                        return;
                    }

                    if (!StringHelper.isEmpty(detail.getError())) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                DialogHelper.showTopToast(ADPedidosActivity.this, detail.getError(), AlertType.ErrorType.getValue());
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideProgress();
                                if (detail != null) {
                                    Bundle bundle = new Bundle();
                                    //agregamos el campo incobrable al detalle
                                    detail.getPedido().setCliente_incobrable(pedido.getCliente_incobrable());
                                    bundle.putParcelable("KEY_ORDER_DETAIL", detail);
                                    // Its result is handled in onActivityResult, which puts the
                                    // edited order back into the list.
                                    IntentHelper.goToPedidoDetalleWithParams(ADPedidosActivity.this, bundle, Constantes.REQUEST_PEDIDO_DETALLE);
                                }
                            }
                        });
                    }
                }
            }
            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADPedidosActivity.this, view -> {
                        getPedidoDetalle(progress, pedido);
                    });
                });
            }
        });
    }
    /**
     * Filter path of the list load. It uses the same offset rule as getPedidos but a fixed page
     * size of 50. An empty page shows the search alert along with the no-orders view. A non-empty
     * page updates mItemsCount and then replaces or appends according to start. The retry dialog
     * repeats the same filter and page.
     */
    public void pedidosFilter(final Filter filter, final int current_page) {
        showCustomProgress();
        final int start = (current_page - 1) * 50;
        OrderController.getInstance().onPedidosFilter(UserController.getInstance().getUser(), filter, start, 50, new SMResponse<PedidosResponse>() {
            @Override
            public void onSuccess(PedidosResponse response, int statusCode) {
                ADPedidosActivity.this.mStopUserInteractions = false;
                runOnUiThread(() -> {
                    if (response != null) {

                        if (checkErrors(response.getError())){
                            reLogin();
                            return;
                        }

                        if (response.getPedidos() == null || response.getPedidos().size() == 0) {
                            mRelativeSearchAlert.setVisibility(View.VISIBLE);
                            setVisibilityIfExist(mTxtOrdersTitle, View.GONE);
                            showNoOrders();
                        } else {
                            mItemsCount = Integer.parseInt(response.getApi().getRecord_total());
                            // start is 0 only for page 1, which replaces the shown list. Later
                            // pages are appended.
                            if (start == 0) {
                                showRecycler(response.getPedidos());
                            } else {
                                updateRecycler(response.getPedidos());
                            }
                        }
                    }
                    hideCustomProgress();
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    ADPedidosActivity.this.mStopUserInteractions = false;
                    hideProgress();
                    hideCustomProgress();
                    DialogHelper.reintentar(ADPedidosActivity.this, view -> {
                        pedidosFilter(filter, current_page);
                    });
                });
            }
        });
    }

    /**
     * A first page of 50 with a total of 120 reads "Mostrando 50 de 120 Pedidos". A total of 0 or
     * less is replaced by count and kept until a response sets it again.
     */
    public void showTotalItemsInfo(int count) {

        if (mItemsCount <= 0) {
            //Cuando se entra por filtros no viene el total por lo tanto tomamos el count que es la propia cantidad de items de la lista
            mItemsCount = count;
        }
        mTxtTotalInfo.setText("Mostrando " + count + " de " + mItemsCount + " Pedidos");
    }

    /**
     * Appends a later page to mPedidosList, creating it if needed, updates the count line with the
     * new size and hands the list to the adapter.
     */
    private void updateRecycler(List<Pedido> pedidos) {
        mRelativeSearchAlert.setVisibility(mIsFiltered ? View.VISIBLE : View.GONE);
        if (mTxtOrdersTitle != null) {
            mTxtOrdersTitle.setVisibility(mIsFiltered ? View.GONE : View.VISIBLE);
        }
        mRelativeNoOrders.setVisibility(View.GONE);
        mRecyclerOrders.setVisibility(View.VISIBLE);
        if (mPedidosList == null) {
            mPedidosList = new ArrayList<>();
        }
        mPedidosList.addAll(pedidos);
        showTotalItemsInfo(mPedidosList.size());
        update();
    }
    /**
     * Uses the adapter from the most recent showRecycler call. One must have run before this is
     * called.
     */
    public void filter(String text, String tag) {
        mAdapter.filter(text, tag);
    }
    /**
     * Pushes the current list into the adapter; does nothing before the first showRecycler or
     * while the list is null.
     */
    public void update() {
        if (mPedidosList != null && mAdapter != null) {
            mAdapter.update(mPedidosList);
        }
    }
    /**
     * The filter counts as empty when no client, period, date, seller or state is set, both
     * amounts are exactly "0.00", no type flag is "1", and neither delivery-from nor
     * confirmed-from is set. Field text "0,00" becomes "0.00" and counts as empty. As a side
     * effect mIsFiltered is set to the opposite. Each getter used with compareTo or toUpperCase
     * must return non-null.
     */
    private boolean isFilterEmpty(Filter filter) {
        boolean isEmpty = StringHelper.isEmpty(filter.getAnio())
                && StringHelper.isEmpty(filter.getCuit())
                && StringHelper.isEmpty(filter.getFecha_desde())
                && StringHelper.isEmpty(filter.getFecha_hasta())
                && StringHelper.isEmpty(filter.getMes())
                && filter.getMonto_desde().compareTo("0.00") == 0
                && filter.getMonto_hasta().compareTo("0.00") == 0
                && (filter.getVendedor().toUpperCase().compareTo("TODOS") == 0 || StringHelper.isEmpty(filter.getVendedor()))
                && filter.getEstado().toUpperCase().compareTo("TODOS") == 0
                && filter.getTelas().compareTo("1") != 0
                && filter.getHerrajes().compareTo("1") != 0
                && filter.getVerticales().compareTo("1") != 0
                && filter.getMuestras().compareTo("1") != 0
                && filter.getTelas().compareTo("1") != 0
                && filter.getHerrajes().compareTo("1") != 0
                && filter.getVerticales().compareTo("1") != 0
                && filter.getMuestras().compareTo("1") != 0
                && filter.getDevolucion().compareTo("1") != 0
                && StringHelper.isEmpty(filter.getFecha_entrega_desde())
                && StringHelper.isEmpty(filter.getFecha_confirmado_desde());

        mIsFiltered = !isEmpty;
        return isEmpty;
    }
    /**
     * Fills the client panel and both search fields from mAllClientsMap by search name; an unknown
     * name changes nothing. A discount of "10" shows as "10%", and an empty one as "0%".
     */
    private void showClientInfo(String cadena) {
        Cliente cliente = mAllClientsMap.get(cadena);
        if (cliente != null) {
            setTextIfFieldExists(mEdtSearch,cliente.getNombre_completo().trim());
            setTextIfFieldExists(mTxtClientName,cliente.getNombre_completo());
            setTextIfFieldExists(mTxtCuit,StringHelper.getCuitFormat(cliente.getCuit()));
            setTextIfFieldExists(mTxtVendedor,getVendedorNombre(cliente.getVendedor()));
            setTextIfFieldExists(mTxtFormaPago,cliente.getForma_pago().toUpperCase());
            setTextIfFieldExists(mTxtTipoCuenta,cliente.getTipo_precio());
            setTextIfFieldExists(mTxtFormaEntrega,cliente.getForma_entrega().toUpperCase());
            setTextIfFieldExists(mTxtNotas,cliente.getComentarios());
            setTextIfFieldExists(mTxtNombreCorto,StringHelper.toUpper(cliente.getNombre_corto()));
            setTextColor(mTxtTipoCuenta, "KEY_ACCOUNT_TYPE");
            // Any cuenta_corriente value other than "0", null included, shows as "SI".
            setTextIfFieldExists(mTxtCuentaCorriente, !"0".equals(cliente.getCuenta_corriente())?"SI":"0");
            setTextIfFieldExists(mTxtDescuento, (!StringHelper.isEmpty(cliente.getDescuento()))?cliente.getDescuento() + "%":"0%");
            setTextIfFieldExists(mTxtDomicilioComercial,cliente.getDireccion_comercial());
            setTextIfFieldExists(mTxtDomicilioEntrega,cliente.getDireccion_entrega());
            setTextIfFieldExists(mEdtCliente, cliente.getNombre_busquedas());
        }
    }

    private void setPeriodoSpinner() {

        // lista "TODOS" seguido de los últimos 13 meses, empezando por el mes actual
        mCalendar = Calendar.getInstance();
        mPeriodArray = new ArrayList<>();
        mPeriodArray.add("TODOS");

        int month = Integer.parseInt(new SimpleDateFormat("MM").format(mCalendar.getTime()));
        int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(mCalendar.getTime()));

        for (int i =0;i<13;i++){
            String itemString;

            itemString = year + "-" + String.format("%02d",month);

            if (month -1 == 0) {
                month = 12;
                year--;
            } else {
                month--;
            }

            mPeriodArray.add(itemString);

        }

        adapterPeriod = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_dropdown_item, mPeriodArray) {

            @Override
            public boolean isEnabled(int position){

                // el mes actual no se puede elegir
                if(position == 1)
                {
                    return false;
                }else
                {
                    return true;
                }
            }

        };

        adapterPeriod.setDropDownViewResource(R.layout.simple_spinner_item);
        mSpnPeriodos.setAdapter(adapterPeriod);
        mSpnPeriodoConfirmacion.setAdapter(adapterPeriod);
        mSpnPeriodoConfirmacion.setSelection(0);

        if (mPeriodFiltered != null) {
            setSelectionSprinnerFilter(mSpnPeriodos, mPeriodArray, mPeriodFiltered);
        } else {
            mSpnPeriodos.setSelection(1);
        }
        mSpnPeriodos.setOnItemSelectedListener(setPeriodoWatcher());

    }

    /**
     * Fetches the order and shows its extra info anchored to mViewForSnackbar. An error message in
     * the response shows a toast and closes this screen, and a failure offers a retry.
     */
    private void showPopupInfo(String pedidoId) {

        showProgress();

        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), pedidoId, new SMResponse<PedidoDetalleResponse>() {
            @Override
            public void onSuccess(PedidoDetalleResponse pedidoDetalleResponse, int httpCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (pedidoDetalleResponse != null) {

                        if (checkErrors(pedidoDetalleResponse.getError())){
                            reLogin();
                            return;
                        }

                        if (!StringHelper.isEmpty(pedidoDetalleResponse.getError())) {
                            DialogHelper.showTopToast(ADPedidosActivity.this, pedidoDetalleResponse.getError(), AlertType.ErrorType.getValue());
                            finish();
                            return;
                        }
                        if (pedidoDetalleResponse != null) {
                            showAdditionalInfo(pedidoDetalleResponse.getPedido(), mViewForSnackbar);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int httpCode) {
                ADPedidosActivity.this.runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADPedidosActivity.this, view -> {
                        showPopupInfo(pedidoId);
                    });
                });
            }
        });
    }

    private void builtStatesSpinner() {
        mStateArray = new ArrayList<>();
        mStateArray.add("TODOS");
        mStateArray.addAll(UserController.getInstance().getConfig().getPedidos_estados());
        if (mStateArray != null && mStateArray.size() > 0) {
            ArrayAdapter adapter = new ArrayAdapter<>(this,
                    android.R.layout.simple_spinner_dropdown_item, mStateArray);
            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnEstado.setAdapter(adapter);
        }

        //spinner por unico estado
        mSpnEstado.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (userIsInteracting) {
                    mEstado = mSpnEstado.getSelectedItem().toString();
                    if (mEstado.compareTo("TODOS") == 0) {
                        mEstado=Constantes.EMPTY;
                        if (mFilter != null) {
                            mFilter.setEstado(Constantes.EMPTY);
                        }
                        mIsFiltered = false;
                    } else {
                        if (mFilter == null) {
                            mFilter = new Filter();
                        }
                        mFilter.setEstado(mEstado);
                        mIsFiltered = true;
                    }
                    pedidosFilter(mFilter, 1);
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void buildVendedoresSpinner() {
        ConfigResponse response = UserController.getInstance().getConfig();
        if (response != null) {
            if (response.getVendedores() != null && response.getVendedores().size() > 0) {
                mVendedoresMap = new HashMap<>();
                List<String> vendedores = new ArrayList<>();
                vendedores.add("TODOS");
                mVendedoresMap.put("TODOS", "TODOS");
                for (Vendedor vendedor : response.getVendedores()) {
                    if (vendedor != null && !StringHelper.isEmpty(vendedor.getNombre())) {
                        mVendedoresMap.put(vendedor.getNombre().trim(), vendedor.getUsuario().trim());
                        vendedores.add(vendedor.getNombre().trim());
                    }
                }
                UserController.getInstance().getUser();
                ArrayAdapter adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, vendedores);
                adapter.setDropDownViewResource(R.layout.simple_spinner_item);
                mSpnVendedores.setAdapter(adapter);
                mSpnVendedores.setSelection(0);
            }
            mSpnVendedores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (userIsInteracting) {
                        showProgress();
                        String name = (String) parent.getItemAtPosition(position);
                        String usuario = mVendedoresMap.get(name);
                        if (mFilter == null) {
                            mFilter = new Filter();
                        }
                        mFilter.setVendedor(usuario);
                        pedidosFilter(mFilter, 1);
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * A filter result replaces mFilter. A CUIT in it fills the client panel by reverse lookup, and
     * otherwise the search text is cleared. A non-empty filter loads page 1, and an empty one acts
     * like tapping close. A detail result replaces the list entry with the same id, keeping the
     * old total_usd when the edited order has none.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the filter screen that initializeFilters opens.
            case Constantes.REQUEST_FILTER:
                if (resultCode == RESULT_OK) {
                    mFilter = data.getParcelableExtra("KEY_FILTER_RESULT");
                    if (mFilter != null) {
                        if(!StringHelper.isEmpty(mFilter.getCuit())){
                            showClientInfo(getKeyByValue(mClientesMap, mFilter.getCuit()));
                        } else {
                            mEdtSearch.setText(Constantes.EMPTY);
                        }
                        if (!isFilterEmpty(mFilter)) {
                            pedidosFilter(mFilter, 1);
                        } else {
                            mImgClose.callOnClick();
                        }
                    }
                }
                break;
            case Constantes.REQUEST_PEDIDO_DETALLE:
                if (resultCode == RESULT_OK) {
                    Pedido pedidoEditado = data.getParcelableExtra("ORDER");
                    if (pedidoEditado != null && pedidoEditado.getId() > 0){
                        for(Pedido pedido: mPedidosList){
                            if (pedido.getId() == pedidoEditado.getId()) {
                                if (StringHelper.isEmpty(pedidoEditado.getTotal_usd())){
                                    pedidoEditado.setTotal_usd(pedido.getTotal_usd());
                                }
                                mPedidosList.set(mPedidosList.indexOf(pedido), pedidoEditado);
                                mAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Opens the client screen for mSelectedClient, with action naming the section to show, or null
     * for the general info.
     */
    private void goToClientDetail(String action) {
        if(mSelectedClient != null) {
            Bundle bundle = new Bundle();
            bundle.putString("KEY_ACTION", action);
            bundle.putParcelable("KEY_CLIENTE", mSelectedClient);
            IntentHelper.goToClienteDetalle(this, bundle);
        }
    }

    /**
     * Close resets the search fields, the client panel, the three spinners and the getPedidos
     * arguments, drops the saved filters and mFilter, and reloads page 1. The client buttons open
     * the client screen with their action key. Every click then also reaches the base class
     * handler.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                mIsFiltered = false;
                setVisibilityIfExist(mTxtOrdersTitle, View.VISIBLE);
                setEmptyTextIfFieldExists(mEdtSearch);
                setEmptyTextIfFieldExists(mTxtClientName);
                setEmptyTextIfFieldExists(mTxtCuit);
                setEmptyTextIfFieldExists(mTxtVendedor);
                setEmptyTextIfFieldExists(mTxtFormaPago);
                setEmptyTextIfFieldExists(mTxtTipoCuenta);
                setEmptyTextIfFieldExists(mTxtFormaEntrega);
                setEmptyTextIfFieldExists(mTxtNotas);
                setEmptyTextIfFieldExists(mEdtCliente);
                setEmptyTextIfFieldExists(mEdtMontoHasta);
                setEmptyTextIfFieldExists(mEdtMontoDesde);
                if (mSpnTipoPedido != null){
                    mSpnTipoPedido.setSelection(0);
                }
                if (mSpnEstado != null){
                    mSpnEstado.setSelection(0);
                }
                if (mSpnVendedores != null){
                    mSpnVendedores.setSelection(0);
                }
                mSearchedCuit=null;
                mFechaDesde=null;
                mEstado=null;

                removeFilters();

                mFilter = null;
                getPedidos(true, 1);
                break;
            case R.id.linear_button_info:
            case R.id.imgIconInfo:
                goToClientDetail(null);
                break;
            case R.id.linear_button_prices:
            case R.id.imgIconPrice:

                goToClientDetail("KEY_PRICES");
                break;
            case R.id.linear_button_contacts:
            case R.id.imgIconContact:
                goToClientDetail("KEY_CONTACTOS");
                break;
            case R.id.linear_button_notes:
            case R.id.imgIconNotes:
                goToClientDetail("KEY_NOTES");
                break;

            case R.id.linear_button_Transports:
            case R.id.imgIconTransport:
                goToClientDetail("KEY_TRANSPORTS");
                break;

            case R.id.linear_button_pending_payments:
                goToClientDetail("KEY_PENDING_PAYMENTS");
                break;
        }
        super.onClick(view);
    }
    @Override
    public void onResume() {
        super.onResume();
        // controlo si clicked del bottom navigation es para Pedidos
        setItemDefaultSelected(Constantes.ITEM_PEDIDO);
    }

    /**
     * Back first closes an open popup window and leaves the screen only when none is showing.
     */
    @Override
    public void onBackPressed() {

        if (mPopupWindow != null && mPopupWindow.isShowing()){

            mPopupWindow.dismiss();

        } else {

            super.onBackPressed();
        }
    }

    /**
     * Android calls this for each touch, key or trackball event before dispatching it. That is how
     * the listeners here tell the user's changes from programmatic ones.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }



}
