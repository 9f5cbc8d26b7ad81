/*
 * Serves as the home screen after login, showing order lists, cash and check totals, and client
 * and order searches. onCreate binds the views, shows the loading screen when cached data is
 * missing or older than 12 hours, and wires the listeners. It then validates the user with the
 * server and loads each piece of reference data: config, home, general stock, clients, products,
 * boxes, box users, banks and box permissions. Each piece is marked ready from the cache or from
 * its request callback, and each completion calls hideLoadingBasicData. It can also forward to
 * another screen named in the intent, or route an incoming shared PDF by the origin key stored in
 * preferences.
 */
package com.norlezo.deposito.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.BancosResponse;
import com.norlezo.deposito.api.response.CajaUsuariosResponse;
import com.norlezo.deposito.api.response.CajasPermisosResponse;
import com.norlezo.deposito.api.response.CajasResponse;
import com.norlezo.deposito.api.response.ClientesResponse;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.ProductosResponse;
import com.norlezo.deposito.api.response.StockGeneralResponse;
import com.norlezo.deposito.api.response.StockResponse;
import com.norlezo.deposito.api.response.UsuarioResponse;
import com.norlezo.deposito.api.response.UsuariosResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.CajaPermiso;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Compra;
import com.norlezo.deposito.model.entity.Gasto;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Remito;
import com.norlezo.deposito.model.entity.UserPermission;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.services.CheckNotificationService;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.DrawableClickListener;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ADMainActivity extends ADBaseActivity implements View.OnClickListener {

    private TextView mTxtArmedTab;
    private TextView mTxtDeliveryTab;
    private TextView mTxtPrintTab;
    private TextView mTxtTransportTab;
    private TextView mTxtRemoveTab;
    private TextView mTxtDistributionTab;
    /**
     * Tab views in the same order as the sections added to mContainerList, so position n in both
     * lists refers to the same section. disableOthersTab casts every entry to TextView.
     */
    private List<View> mTabList;
    private CustomEditText mEdtSearch;
    private CustomEditText mEdtSearchOrder;
    /**
     * CUIT of the last client search, set by searchByCuit and cleared when the left drawable of
     * the name search is tapped.
     */
    private String mSearchedValue;
    /**
     * Text of the "KEY_CLASS_NAME" extra, read by checkIfShuoldRedirect to decide which screen to
     * open on top of this one.
     */
    private String mRedirect;
    /**
     * Maps each client's search name to its CUIT. builtAutoCompleteField rebuilds it from scratch
     * and searchByName reads it.
     */
    private Map<String, String> mClientesMap;
    private RecyclerView mRecyclerDeliveries;
    private RecyclerView mDeliveryModeRecycler;
    private LinearLayout mLinearCashAmount;
    private TextView mTxtChecksCount;
    private TextView mTxtCheckValue;
    private TextView mTxtCashValue;
    private TextView mTxtCashUsdValue; 
    private SwipeRefreshLayout mRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_main);
        setTitle(getString(R.string.item_home));

        // When shouldLogin() is true, setup stops here, so no views are bound and no data request
        // is sent.
        if (shouldLogin()) return;

        // Both lists must exist before initialize, which fills them.
        mContainerList = new ArrayList<View>();
        mTabList = new ArrayList<View>();
        mRecyclerDeliveries = findViewById(R.id.recyclerEntregas);
        mDeliveryModeRecycler = findViewById(R.id.recyclerEntregas2);
        mEdtSearchOrder = findViewById(R.id.edtSearchOrder);
        mTxtCashValue = findViewById(R.id.txtCashValue);
        mTxtChecksCount = findViewById(R.id.txtChecksCount);
        mTxtCheckValue = findViewById(R.id.txtCheckValue);
        mTxtCashUsdValue = findViewById(R.id.txtCashUsdValue);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mTxtDeliveryTab = findViewById(R.id.txtDeliveryTab);
        mTxtArmedTab = findViewById(R.id.txtArmedTab);
        mTxtPrintTab = findViewById(R.id.txtPrintTab);
        mTxtRemoveTab = findViewById(R.id.txtRemoveTab);
        mTxtTransportTab = findViewById(R.id.txtTransportTab);
        mTxtDistributionTab = findViewById(R.id.txtDistributionTab);
        mViewForSnackbar = findViewById(R.id.relativeProducts);
        mLinearCashAmount = findViewById(R.id.linear_cash_amount);
        mFrameInit = (FrameLayout) findViewById(R.id.frame_init);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        mEdtSearch = findViewById(R.id.edtSearch);
        // Holds a Class.toString() value, or null when the extra is absent.
        mRedirect = getIntent().getStringExtra("KEY_CLASS_NAME");
        // A tab listener is set only when that tab view exists in the inflated layout, while the
        // cash and check views below are used without a check.
        if (mTxtDeliveryTab != null) mTxtDeliveryTab.setOnClickListener(this);
        if (mTxtArmedTab != null) mTxtArmedTab.setOnClickListener(this);
        if (mTxtPrintTab != null) mTxtPrintTab.setOnClickListener(this);
        if (mTxtRemoveTab != null) mTxtRemoveTab.setOnClickListener(this);
        if (mTxtTransportTab != null) mTxtTransportTab.setOnClickListener(this);
        if (mTxtDistributionTab != null) mTxtDistributionTab.setOnClickListener(this);
        mTxtCashValue.setOnClickListener(this);
        mTxtCashUsdValue.setOnClickListener(this);
        mTxtCheckValue.setOnClickListener(this);

        // Runs before initialize so the loading screen is up before checkIfisHashAvalible starts
        // the requests that hide it again.
        if(checkIfShouldGetAllData()) showLoadingBasicData();

        setupNavigationDrawer();
        initialize();
        setItemDefaultSelected(Constantes.MAIN_ITEM);
        subscribeToGenericTopics();

        // The alarm-based notification setup is used only below Android 8.0 (API 26), and only
        // when CheckNotificationService is not already running.
        if (!AppController.getInstance().isMyServiceRunning(CheckNotificationService.class) && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            ResourcesHelper.setupAlarmNotificationService(ADMainActivity.this);

        // Fills the client suggestions from whatever clients are cached now. getClientes rebuilds
        // them once fresh clients arrive.
        builtAutoCompleteField();
        // The redirect runs before the shared-file check, so both may start an activity in the
        // same onCreate.
        checkIfShuoldRedirect();
        checkIfHaveSharedFile();
    }

    /**
     * Returns true when any cached piece of data is missing, when the cached config carries an
     * error, or when the stored config time is 0 or more than 12 hours old. For example, 3600000 ×
     * 12 = 43,200,000 ms, so a time saved 43,200,001 ms ago counts as stale. This method only
     * reads "KEY_LAST_CONFIG"; getAllData writes it.
     */
    private boolean checkIfShouldGetAllData() {
        boolean result = false;
        long mPreviousConfig = StorageHelper.getInstance().getLongPreferences("KEY_LAST_CONFIG");
        if(UserController.getInstance().getConfig() == null || UserController.getInstance().getConfig().getError() != null
                || UserController.getInstance().getHomeResponse() == null || OrderController.getInstance().getmClientes() == null
                || OrderController.getInstance().getmProductos() == null || OrderController.getInstance().getmStockGeneral() == null
                || UserController.getInstance().getCajaPermisos() == null || PaymentController.getInstance().getCajas() == null
                || UserController.getInstance().getCajaUsuarios() == null || UserController.getInstance().getBanks() == null
                || mPreviousConfig == 0l || (System.currentTimeMillis() - mPreviousConfig) > (3600000l*12l)) //12h
            result = true;
        return result;
    }

    /**
     * Acts only when the intent's MIME type contains "pdf" and no PDF was routed in the last 5000
     * ms. For example, a PDF routed at time 10,000 blocks another intent at 14,000, since the gap
     * is 4000, but allows one at 15,001. The destination is picked from the "KEY_CAM_SCANNER_FROM"
     * preference, and the matching draft is restored from JSON saved in preferences.
     */
    private void checkIfHaveSharedFile() {
        long mPreviousConfig = StorageHelper.getInstance().getLongPreferences("KEY_LAST_CHANGE_PDF");
        long now = System.currentTimeMillis();
        if(getIntent() != null && !StringHelper.isEmpty(getIntent().getType()) && getIntent().getType().contains("pdf")
                && (mPreviousConfig == 0l || (now - mPreviousConfig) > (5000l))) {

            // The time is stored before routing. An origin value that matches no case below still
            // updates the stamp but opens nothing.
            StorageHelper.getInstance().putLongPreferences("KEY_LAST_CHANGE_PDF", now);

            Bundle args = new Bundle();
            // Every destination receives the shared stream URI under "KEY_PDF_URI".
            args.putParcelable("KEY_PDF_URI", getIntent().getParcelableExtra(Intent.EXTRA_STREAM));
            String comingFrom = StorageHelper.getInstance().getPreferences("KEY_CAM_SCANNER_FROM");
            switch (comingFrom) {
                case "KEY_CAM_SCANNER_FROM_NEW_PURCHASE":
                    String mPurchase = StorageHelper.getInstance().getPreferences("KEY_PURCHASE");
                    if(!StringHelper.isEmpty(mPurchase)) {
                        try {
                            // A draft that fails to parse is ignored, and the screen opens without
                            // it.
                            Compra purchase = new Gson().fromJson(mPurchase, Compra.class);
                            if (purchase != null) args.putParcelable("KEY_PURCHASE", purchase);
                        } catch (Exception exception) {

                        }
                    }
                    IntentHelper.goToPaymentInvoive(this, args);
                    break;
                case "KEY_CAM_SCANNER_FROM_EDIT":
                    // The edit flow reads its drafts from "KEY_REMITO_JSON" and "KEY_ORDER_JSON",
                    // while the new-remito case below reads "KEY_REMITO" and "ORDER".
                    String mRemito = StorageHelper.getInstance().getPreferences("KEY_REMITO_JSON");
                    if(!StringHelper.isEmpty(mRemito)) {
                        args.putParcelable("KEY_REMITO", new Gson().fromJson(mRemito, Remito.class));
                    }
                    String mOrder = StorageHelper.getInstance().getPreferences("KEY_ORDER_JSON");
                    if(!StringHelper.isEmpty(mOrder)) {
                        args.putParcelable("ORDER", new Gson().fromJson(mOrder, Pedido.class));
                    }
                    // Passes the origin on so the remito screen knows it was reached from the edit
                    // flow.
                    args.putString("KEY_CAM_SCANNER_FROM", "KEY_CAM_SCANNER_FROM_EDIT");
                    IntentHelper.goToRemitoAll(this, args);
                    break;
                 case "KEY_CAM_SCANNER_FROM_INVOICE_EDIT":
                     // Restores the purchase from "KEY_PURCHASE", the same key the new-purchase
                     // case reads, but hands it over as "KEY_INVOICE_DETAIL".
                     String mInvoiceEdit = StorageHelper.getInstance().getPreferences("KEY_PURCHASE");
                     if(!StringHelper.isEmpty(mInvoiceEdit)) {
                         try {
                             Compra purchaseInvoice = new Gson().fromJson(mInvoiceEdit, Compra.class);
                             if (purchaseInvoice != null)
                                 args.putParcelable("KEY_INVOICE_DETAIL", purchaseInvoice);
                         } catch (Exception exception) {

                         }
                     }
                     IntentHelper.goToInvoiceEditWithParams(this, args);
                     break;
                case "KEY_CAM_SCANNER_FROM_NEW_REMITO":
                    String remitoJson = StorageHelper.getInstance().getPreferences("KEY_REMITO");
                    String orderJson = StorageHelper.getInstance().getPreferences("ORDER");
                    if(!StringHelper.isEmpty(remitoJson)) {
                        try {
                            Remito remito = new Gson().fromJson(remitoJson, Remito.class);
                            if(remito != null) args.putParcelable("KEY_REMITO", remito);
                        }catch(Exception exception){}
                    }
                    if(!StringHelper.isEmpty(orderJson)) {
                        try {
                            Pedido order = new Gson().fromJson(orderJson, Pedido.class);
                            if(order != null) args.putParcelable("ORDER", order);
                        }catch(Exception exception){}
                    }
                    IntentHelper.goToRemito(this, args);
                    break;
                case "KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE":
                    String mNoInvoice = StorageHelper.getInstance().getPreferences("KEY_PURCHASE");
                    if(!StringHelper.isEmpty(mNoInvoice)) {
                        try {
                            Compra purchase = new Gson().fromJson(mNoInvoice, Compra.class);
                            if(purchase != null) args.putParcelable("KEY_PURCHASE", purchase);
                        }catch(Exception exception){}
                    }
                    // A marker whose value is its own key, read by the destination to tell this
                    // automatic entry apart.
                    args.putString("KEY_AUTO_NEW_PURCHASE_NO", "KEY_AUTO_NEW_PURCHASE_NO");
                    IntentHelper.goToPaymentWithoutInvoive(this, args);
                    break;
                case "KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE_EDIT":
                    String mNoInvoiceEdit = StorageHelper.getInstance().getPreferences("KEY_NO_INVOICE_DETAIL");
                    if(!StringHelper.isEmpty(mNoInvoiceEdit)) {
                        try {
                            // The no-invoice edit draft is a Gasto, not a Compra, and is stored
                            // under its own preference key.
                            Gasto purchase = new Gson().fromJson(mNoInvoiceEdit, Gasto.class);
                            if(purchase != null) args.putParcelable("KEY_NO_INVOICE_DETAIL", purchase);
                        }catch(Exception exception){}
                    }
                    args.putString("KEY_AUTO_EDIT_PURCHASE_NO_INVOICE", "KEY_AUTO_EDIT_PURCHASE_NO_INVOICE");
                    IntentHelper.goToNoInvoiceEditWithParams(this, args);
                    break;
            }
        }
    }

    private void initialize() {

        // Applied to both search fields, so typing in landscape keeps the screen layout visible
        // instead of a full-screen editor.
        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch);
        ResourcesHelper.disableFullscreenKeyboard(mEdtSearchOrder);

        // Pull-to-refresh clears all nine ready flags and requests every piece again, ignoring the
        // cache and the 12-hour rule, so each callback sets its flag anew.
        mRefresh.setOnRefreshListener(() -> {
            mIsConfigReady = mIsHomeReady = mIsStockGeneralReady = mIsClientesReady = mIsAllProductosReady = mIsCajasPermisosReady = mIsCajasReady
                    = mIsCajaUsuariosReady = mIsBancosReady = false;
            showLoadingBasicData();
            getConfig();
            // getHome gets the two recyclers and the refresh layout, so the home request can fill
            // the lists and end the refresh spinner.
            getHome(false, mRecyclerDeliveries, mDeliveryModeRecycler, ADMainActivity.this, mRefresh, null);
            getStockGeneral();
            getClientes();
            getAllProductos();
            getCajasPermisos();
            getCajas(false);
            getCajaUsuarios();
            getBancos();
        });

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Runs on every edit so the clear icon and the recyclers' visibility follow
                // whether the field is empty.
                setClearSearchByName();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEdtSearch.setDrawableClickListener(new DrawableClickListener() {
            public void onClick(DrawableClickListener.DrawablePosition target) {
                switch (target) {
                    // The left drawable is the close icon placed by setClearSearchByName, so
                    // tapping it empties the field and forgets the last searched CUIT.
                    case LEFT:
                        mEdtSearch.setText(Constantes.EMPTY);
                        mSearchedValue = null;
                        break;
                    default:
                        break;
                }
            }
        });

        mEdtSearch.setOnKeyListener((view, i, keyEvent) -> {
            // Only key-down Enter starts a search and is consumed. Key-up and other keys fall
            // through to the default handling.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                switch (i) {
                    case KeyEvent.KEYCODE_ENTER:
                        if (mEdtSearch != null && mEdtSearch.getText() != null)
                            searchByName(mEdtSearch.getText().toString());
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });

        mEdtSearch.setOnItemClickListener((adapterView, view, i, l) -> {
            Object item = adapterView.getItemAtPosition(i);
            // Picking a suggestion searches by the chosen search name, which is a key of
            // mClientesMap.
            if(item instanceof String) searchByName((String)item);
        });

        // Sections are added in the same order as the tabs below so that matching indexes pair up.
        mContainerList.add(findViewById(R.id.linear_delivery_container));
        mContainerList.add(findViewById(R.id.linear_armed_container));
        mContainerList.add(findViewById(R.id.linear_print_container));
        mContainerList.add(findViewById(R.id.linear_remove_container));
        mContainerList.add(findViewById(R.id.linear_transport_container));
        mContainerList.add(findViewById(R.id.linear_distribution_container));

        mTabList.add(findViewById(R.id.txtDeliveryTab));
        mTabList.add(findViewById(R.id.txtArmedTab));
        mTabList.add(findViewById(R.id.txtPrintTab));
        mTabList.add(findViewById(R.id.txtRemoveTab));
        mTabList.add(findViewById(R.id.txtTransportTab));
        mTabList.add(findViewById(R.id.txtDistributionTab));

        // Starts the user check that leads to getAllData. It runs after both lists are filled.
        checkIfisHashAvalible();

        mEdtSearchOrder.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (mEdtSearchOrder != null && mEdtSearchOrder.getText() != null) {
                    showHideClear();
                    // An order search fires once the trimmed text reaches 6 characters. "123456"
                    // requests the order detail, "12345" does nothing, and "ABC123" only hides the
                    // keyboard because it is not numeric. Each further keystroke past 6 characters
                    // sends another request.
                    if (mEdtSearchOrder.getText().toString().trim().length() >= 6) {
                        ResourcesHelper.hideKeyboard(ADMainActivity.this);
                        if (StringHelper.isLong(mEdtSearchOrder.getText().toString().trim())) {
                            getPedidoDetalle(mEdtSearchOrder.getText().toString().trim());
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        mEdtSearchOrder.setDrawableClickListener(new DrawableClickListener() {
            public void onClick(DrawableClickListener.DrawablePosition target) {
                switch (target) {
                    // Clearing the text fires the watcher above, which removes the close icon
                    // through showHideClear.
                    case RIGHT:
                        mEdtSearchOrder.setText(Constantes.EMPTY);
                        break;
                    default:
                        break;
                }

            }
        });

        mEdtSearchOrder.setOnEditorActionListener((textView, action, keyEvent) -> {
            // Done is consumed even when the text is shorter than 6 characters, so the keyboard
            // action has no other effect then.
            if (action == EditorInfo.IME_ACTION_DONE) {
                if (mEdtSearchOrder.getText().toString().trim().length() >= 6) {
                    ResourcesHelper.hideKeyboard(ADMainActivity.this);
                    if (StringHelper.isLong(mEdtSearchOrder.getText().toString().trim())) {
                        getPedidoDetalle(mEdtSearchOrder.getText().toString().trim());
                    }
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Asks the server about the stored user. An error in the reply leads to reLogin, while a valid
     * reply or a network failure goes on to getAllData.
     */
    public void checkIfisHashAvalible() {

        UserController.getInstance().onUser(UserController.getInstance().getUser(),new SMResponse<UsuarioResponse>() {
            @Override
            public void onSuccess(UsuarioResponse response, int serviceId) {

                // Switches to the UI thread because getAllData and reLogin work with views.
                runOnUiThread(() -> {
                    if (checkErrors(response.getError())) {
                        reLogin();
                        return;
                    } else {
                        getAllData();
                    }
                });
            }

            @Override
            public void onFailure(IOException ex, int serviceId) {
                runOnUiThread(() -> getAllData());
            }
        });
    }

    /**
     * For each piece of data, a cached value marks it ready and calls hideLoadingBasicData, while
     * a missing one sends its request. The config is special: even when cached, it is fetched
     * again when the stored time is 0 or more than 12 hours old.
     */
    private void getAllData() {
        long mPreviousConfig = StorageHelper.getInstance().getLongPreferences("KEY_LAST_CONFIG");
        if (UserController.getInstance().getConfig() != null && UserController.getInstance().getConfig().getError() == null) {
            if(mPreviousConfig == 0l || (System.currentTimeMillis() - mPreviousConfig) > (3600000l*12l)) { //12h
                // The stamp records when the request was sent, before any reply, so the next
                // 12-hour check counts from this attempt.
                StorageHelper.getInstance().putLongPreferences("KEY_LAST_CONFIG", System.currentTimeMillis());
                getConfig();
            } else {
                mIsConfigReady = true;
                refreshProgressStatusMessage();
                hideLoadingBasicData();
            }
        } else getConfig();

        if (UserController.getInstance().getHomeResponse() == null) {
            getHome(false, mRecyclerDeliveries, mDeliveryModeRecycler, ADMainActivity.this, mRefresh, null);
        } else {
            // With a cached home, the lists are built locally and no home request is sent.
            buildHome(false, mRecyclerDeliveries, mDeliveryModeRecycler, ADMainActivity.this, mRefresh, null);
            mIsHomeReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        if (OrderController.getInstance().getmStockGeneral() == null) getStockGeneral();
        else {
            mIsStockGeneralReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        if (OrderController.getInstance().getmClientes() == null) getClientes();
        else {
            mIsClientesReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        if (OrderController.getInstance().getmProductos() == null) getAllProductos();
        else {
            mIsAllProductosReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        if (PaymentController.getInstance().getCajas() == null) getCajas(false);
        else {
            mIsCajasReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        if (UserController.getInstance().getCajaUsuarios() == null) getCajaUsuarios();
        else {
            mIsCajaUsuariosReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        if (UserController.getInstance().getBanks() == null) getBancos();
        else {
            mIsBancosReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
        }

        // Box permissions come last. On the cached path the cash panel is built right away, and on
        // the request path getCajasPermisos builds it in its callback.
        if (UserController.getInstance().getCajaPermisos() == null) getCajasPermisos();
        else {
            mIsCajasPermisosReady = true;
            refreshProgressStatusMessage();
            hideLoadingBasicData();
            buildCajasHome();
        }
    }

    /**
     * Changes visibility only on tablets in landscape. On phones, or in portrait, the call has no
     * effect.
     */
    private void checkIfShouldHideRecyclers(int visibility) {
        int orientation = this.getResources().getConfiguration().orientation;
        if(ResourcesHelper.isTablet(getApplicationContext()) && orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRecyclerDeliveries.setVisibility(visibility);
            mDeliveryModeRecycler.setVisibility(visibility);
        }
    }

    public void setClearSearchByName() {
        // Non-empty text puts the close icon on the left and, on tablet landscape, hides the
        // delivery recyclers. Empty text removes the icon and shows them again.
        if (mEdtSearch != null && mEdtSearch.getText().toString().length() > 0) {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0,
                    0, 0);
            checkIfShouldHideRecyclers(View.GONE);
        } else {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    0, 0);
            checkIfShouldHideRecyclers(View.VISIBLE);
        }
    }

    private void searchByName(String name) {
        // Null, empty or numeric text is ignored. Other text is looked up as a client search name,
        // and only a CUIT of exactly 11 characters opens the client. A missing name, or a value of
        // any other length, shows the warning toast.
        if (name != null && !StringHelper.isEmpty(name) && !StringHelper.isLong(name)) {
            String cuit = mClientesMap.get(name);
            if (!StringHelper.isEmpty(cuit) && cuit.length() == 11) searchByCuit(cuit);
            else
                DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
        }
    }

    private void builtAutoCompleteField() {
        // Replaced on every call, so clients dropped from the cache also leave the map.
        mClientesMap = new HashMap<>();
        List<Cliente> mClientes = OrderController.getInstance().getmClientes();
        if (mClientes != null && mClientes.size() > 0) {
            List<String> clientNames = new ArrayList<>();
            for (Cliente cliente : mClientes) {
                // Clients without a name or CUIT are skipped. The key is the search name, not the
                // plain name, so two clients with the same search name keep only the later CUIT
                // while the name is listed twice.
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    clientNames.add(cliente.getNombre_busquedas());
                }
            }
            if (clientNames.size() > 0) {
                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(getBaseContext(),
                        R.layout.simple_spinner_item, clientNames);
                // A threshold of 1 makes suggestions appear after the first typed character.
                mEdtSearch.setThreshold(1);
                // With no usable client the adapter is not replaced, so earlier suggestions stay
                // in place.
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    private void searchByCuit(String cuit) {
        // Kept before opening so later code can tell which client was last searched.
        mSearchedValue = cuit;
        showClientDetailByCuit(cuit, false);
    }

    private void checkIfShuoldRedirect() {
        if (!StringHelper.isEmpty(mRedirect)) {
            try {
                // the extra holds a Class.toString() value: "class <name>"
                Class mClass = Class.forName(mRedirect.split("\\s+")[1]);
                // This screen is exported, so the extra may come from another app: only a screen
                // that is exported itself is opened (a class that is no activity here throws).
                if (!getPackageManager().getActivityInfo(new ComponentName(this, mClass), 0).exported) return;
                // Any failure, whether an unknown class, no matching activity or a bad format, is
                // ignored and the home screen stays.
                Intent mIntent = new Intent(this, mClass);
                // All extras are copied, including "KEY_CLASS_NAME" itself.
                mIntent.putExtras(getIntent().getExtras());
                startActivity(mIntent);
            } catch (Exception e) {

            }
        }
    }

    private void showHideClear() {
        // Unlike the name search, this field shows its close icon on the right, matching the RIGHT
        // case of its drawable listener.
        if (mEdtSearchOrder != null && mEdtSearchOrder.getText().toString().length() > 0) {
            mEdtSearchOrder.setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    R.drawable.ic_close_black, 0);
        } else {
            mEdtSearchOrder.setCompoundDrawablesWithIntrinsicBounds(0,
                    0,
                    0, 0);
        }
    }

    private void buildCajasHome() {
        // Wrapped in runOnUiThread because getCajasPermisos calls this from its network callback.
        runOnUiThread(() -> {
            CajasPermisosResponse mCajasPermisosResponse = UserController.getInstance().getCajaPermisos();
            List<CajaPermiso> mCajasPermisos = mCajasPermisosResponse.getCajas_permisos();
            if(hasBoxPermissions()) {
                // Menu option 4 is shown whenever the user has box permissions, even when no entry
                // below opens the cash panel.
                showHideOptionMenu(4, true);
                for (CajaPermiso permiso: mCajasPermisos) {
                    UserPermission userPermission = UserController.getInstance().getUserPermission();
                    // Opens the panel for a permission with caja and lectura both 1, or admin 1,
                    // or when the user's superuser, pagos_verificar or cajas_admin flag is "1".
                    // The user flags do not depend on the entry, so with them set the first entry
                    // already matches. The break builds the panel at most once, and an empty list
                    // shows nothing.
                    if ((permiso.getCaja() == 1 && permiso.getLectura() == 1) || permiso.getAdmin() == 1 || (userPermission != null && ((!StringHelper.isEmpty(userPermission.getSuperuser()) && userPermission.getSuperuser().compareTo("1") == 0) || (!StringHelper.isEmpty(userPermission.getPagos_verificar()) && userPermission.getPagos_verificar().compareTo("1") == 0)|| (!StringHelper.isEmpty(userPermission.getCajas_admin()) && userPermission.getCajas_admin().compareTo("1") == 0)))) {
                        mLinearCashAmount.setVisibility(View.VISIBLE);
                        // Set before buildCajas so the flag is already true when checkIfFullBuilt
                        // runs.
                        mShouldCashBuild = true;
                        buildCajas();
                        break;
                    }
                }
            }
        });
    }

    public void buildCajas() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the box list from PaymentController, so this shows whatever the controller
                // holds when it runs.
                CajasResponse cajasResponse = PaymentController.getInstance().getCajas();
                if (cajasResponse != null && cajasResponse.getCajas() != null && !cajasResponse.getCajas().isEmpty()) {
                    // The first box is shown as cash only when its name contains the payment_cash
                    // string.
                    if (cajasResponse.getCajas().get(0).getNombre().contains(getString(R.string.payment_cash))) {
                        // Only the text before the first comma is kept, so a formatted "1.234,56"
                        // shows as "1.234".
                        mTxtCashValue.setText(StringHelper.applyAmountFormat(cajasResponse.getCajas().get(0).getSaldo()).split("\\,")[0]);
                        StringHelper.textSizeByLengthString(mTxtCashValue, 9, 14);
                        // The USD line is written only for a non-empty balance above 0. Otherwise
                        // the view keeps its earlier text.
                        if(!StringHelper.isEmpty(cajasResponse.getCajas().get(0).getSaldo_usd()) && Double.valueOf(cajasResponse.getCajas().get(0).getSaldo_usd()) > 0) mTxtCashUsdValue.setText("USD " + StringHelper.formatAmount(cajasResponse.getCajas().get(0).getSaldo_usd()).split("\\,")[0]);
                    }
                    // The second box, when present and named like payment_check, fills the check
                    // count in parentheses and the check amount.
                    if (cajasResponse.getCajas().size() > 1 && cajasResponse.getCajas().get(1) != null) {
                        if (cajasResponse.getCajas().get(1).getNombre().contains(getString(R.string.payment_check))) {
                            if(!StringHelper.isEmpty(cajasResponse.getCajas().get(1).getCheques())) mTxtChecksCount.setText("(" + StringHelper.getValue(cajasResponse.getCajas().get(1).getCheques()) + ")");
                            mTxtCheckValue.setText(StringHelper.applyAmountFormat(cajasResponse.getCajas().get(1).getMonto()).split("\\,")[0]);
                            StringHelper.textSizeByLengthString(mTxtCheckValue, 9, 14);
                        }
                    }
                }
                // Marked as built even when the list was empty or the names did not match, so
                // checkIfFullBuilt is not kept waiting.
                mCashBuilt = true;
                checkIfFullBuilt();
            }
        });
    }

    public void getStock() {
        // Both callbacks are empty, so the reply changes nothing in this activity.
        OrderController.getInstance().onStock(UserController.getInstance().getUser(), null, new SMResponse<StockResponse>() {
            @Override
            public void onSuccess(StockResponse response, int serviceId) {
            }

            @Override
            public void onFailure(IOException ex, int serviceId) {
            }
        });
    }

    public void getUserPermissionMain() {
        UserController.getInstance().onUser(UserController.getInstance().getUser(),new SMResponse<UsuarioResponse>() {
            @Override
            public void onSuccess(UsuarioResponse response, int serviceId) {
                // Unlike the other loaders, the error check and reLogin run on the callback's
                // thread, and only the flag update moves to the UI thread.
                if (checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                runOnUiThread(() -> {
                    mIsUserPermissionReady = true;
                    refreshProgressStatusMessage();
                    hideLoadingBasicData();
                });
            }

            @Override
            public void onFailure(IOException ex, int serviceId) {
                // On failure the piece is still marked ready, so loading can end without this
                // data. The other loaders below follow the same rule.
                mIsUserPermissionReady = true;
                hideLoadingBasicData();
            }
        });
    }

    public void getStockGeneral() {
        OrderController.getInstance().onStockGeneral(UserController.getInstance().getUser(), new SMResponse<StockGeneralResponse>() {
            @Override
            public void onSuccess(StockGeneralResponse response, int serviceId) {
                if(checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                ADMainActivity.this.runOnUiThread(() -> {
                    // The total is taken only when the reply holds at least one stock entry.
                    // Otherwise mTotalStock keeps its earlier value.
                    if(response.getStock_general() != null && response.getStock_general().size() > 0) {
                        mTotalStock = response.getTotal_productos();
                    }
                    mIsStockGeneralReady = true;
                    refreshProgressStatusMessage();
                    hideLoadingBasicData();
                });
            }

            @Override
            public void onFailure(IOException ex, int serviceId) {
                mIsStockGeneralReady = true;
                hideLoadingBasicData();
            }
        });
    }

    private void getBancos() {
        UserController.getInstance().onGetBancos(UserController.getInstance().getUser(), new SMResponse<BancosResponse>() {
            @Override
            public void onSuccess(BancosResponse response, int serviceId) {
                if(checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                runOnUiThread(() -> {
                    mIsBancosReady = true;
                    refreshProgressStatusMessage();
                    hideLoadingBasicData();
                });
            }

            @Override
            public void onFailure(IOException ex, int serviceId) {
                mIsBancosReady = true;
                hideLoadingBasicData();
            }
        });
    }

    public void getClientes() {
        OrderController.getInstance().onGetClientes(UserController.getInstance().getUser(), false, null, null, new SMResponse<ClientesResponse>() {
            @Override
            public void onSuccess(ClientesResponse response, int serviceId) {
                if (checkErrors(response.getError())) {
                    reLogin();
                    return;
                }

                ADMainActivity.this.runOnUiThread(() -> {
                    mIsClientesReady = true;
                    // builtAutoCompleteField reads the clients from OrderController, so the
                    // rebuild here uses whatever list the controller holds after this reply.
                    builtAutoCompleteField();
                    refreshProgressStatusMessage();
                    hideLoadingBasicData();
                });
            }

            @Override
            public void onFailure(IOException ex, int serviceId) {
                mIsClientesReady = true;
                hideLoadingBasicData();
            }
        });
    }

    public void getCajasPermisos() {
        UserController.getInstance().onCajasPermisos(UserController.getInstance().getUser(), new SMResponse<CajasPermisosResponse>() {
            @Override
            public void onSuccess(CajasPermisosResponse response, int serviceId) {
                if (checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                // Runs on the callback's thread, and buildCajasHome moves its own work to the UI
                // thread.
                refreshProgressStatusMessage();
                mIsCajasPermisosReady = true;
                hideLoadingBasicData();
                buildCajasHome();
            }

            @Override
            public void onFailure(IOException ex, int serviceId) {
                mIsCajasPermisosReady = true;
                hideLoadingBasicData();
            }
        });
    }

    @Override
    public void getConfig() {
        UserController.getInstance().onConfig(UserController.getInstance().getUser(),new SMResponse<ConfigResponse>() {
            @Override
            public void onSuccess(ConfigResponse response, int serviceId) {
                if(checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                mIsConfigReady = true;
                refreshProgressStatusMessage();
                hideLoadingBasicData();
            }

            @Override
            public void onFailure(IOException ex, int serviceId) {
                mIsConfigReady = true;
                hideLoadingBasicData();
            }
        });
    }

    public void getUsuarios() {
        // Both callbacks are empty, so the reply does not touch this activity's state.
        UserController.getInstance().onUsuarios(UserController.getInstance().getUser(),new SMResponse<UsuariosResponse>() {
            @Override
            public void onSuccess(UsuariosResponse response, int serviceId) {
            }

            @Override
            public void onFailure(IOException ex, int serviceId) {
            }
        });
    }

    public void getCajaUsuarios() {
        UserController.getInstance().onGetCajaUsuarios(UserController.getInstance().getUser(), new SMResponse<CajaUsuariosResponse>() {
            @Override
            public void onSuccess(CajaUsuariosResponse response, int serviceId) {
                // An error reply calls reLogin and leaves the ready flag unset.
                if(checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                mIsCajaUsuariosReady = true;
                refreshProgressStatusMessage();
                hideLoadingBasicData();
            }

            @Override
            public void onFailure(IOException ex, int serviceId) {
                mIsCajaUsuariosReady = true;
                hideLoadingBasicData();
            }
        });
    }

    public void getAllProductos() {
        OrderController.getInstance().onGetProductos(UserController.getInstance().getUser(), new SMResponse<ProductosResponse>() {
            @Override
            public void onSuccess(ProductosResponse response, int serviceId) {
                // Success and failure both set the products flag, and only success first checks
                // the reply for an error.
                if(checkErrors(response.getError())) {
                    reLogin();
                    return;
                }
                ADMainActivity.this.runOnUiThread(() -> {
                    mIsAllProductosReady = true;
                    refreshProgressStatusMessage();
                    hideLoadingBasicData();
                });

            }

            @Override
            public void onFailure(IOException ex, int serviceId) {
                mIsAllProductosReady = true;
                hideLoadingBasicData();
            }
        });
    }

    private void subscribeToGenericTopics() {
        // Runs on each onCreate that passes the login check, subscribing this device to two
        // messaging topics.
        FirebaseMessaging.getInstance().subscribeToTopic("general");
        FirebaseMessaging.getInstance().subscribeToTopic("importante");
    }

    private void disableOthersTab(View view) {
        for(View listView : mTabList) {
            // Every tab except the tapped one gets the gray background and accent text. The caller
            // styles the tapped tab itself.
            if (listView.getId() != view.getId()) {
                listView.setBackgroundColor(getResources().getColor(R.color.gray));
                ((TextView)listView).setTextColor(getResources().getColor(R.color.button_gradient_end));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the exit confirmation instead of closing the screen directly.
        exitConfirm();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each tab case styles its own tab as selected, greys the others, then shows its order
            // list.
            case R.id.txtArmedTab:
                mTxtArmedTab.setBackgroundColor(getResources().getColor(R.color.button_gradient_end));
                mTxtArmedTab.setTextColor(getResources().getColor(R.color.white));
                disableOthersTab(mTxtArmedTab);
                showArmedOrderList();
                break;
            case R.id.txtDeliveryTab:
                mTxtDeliveryTab.setBackgroundColor(getResources().getColor(R.color.button_gradient_end));
                mTxtDeliveryTab.setTextColor(getResources().getColor(R.color.white));
                disableOthersTab(mTxtDeliveryTab);
                showDeliveryOrderList();
                break;
            case R.id.txtDistributionTab:
                mTxtDistributionTab.setBackgroundColor(getResources().getColor(R.color.button_gradient_end));
                mTxtDistributionTab.setTextColor(getResources().getColor(R.color.white));
                disableOthersTab(mTxtDistributionTab);
                showDistributionOrderList();
                break;
            case R.id.txtPrintTab:
                mTxtPrintTab.setBackgroundColor(getResources().getColor(R.color.button_gradient_end));
                mTxtPrintTab.setTextColor(getResources().getColor(R.color.white));
                disableOthersTab(mTxtPrintTab);
                showPrintOrderList();
                break;
            case R.id.txtRemoveTab:
                mTxtRemoveTab.setBackgroundColor(getResources().getColor(R.color.button_gradient_end));
                mTxtRemoveTab.setTextColor(getResources().getColor(R.color.white));
                disableOthersTab(mTxtRemoveTab);
                showRemoveOrderList();
                break;
            case R.id.txtTransportTab:
                mTxtTransportTab.setBackgroundColor(getResources().getColor(R.color.button_gradient_end));
                mTxtTransportTab.setTextColor(getResources().getColor(R.color.white));
                disableOthersTab(mTxtTransportTab);
                showTransportOrderList();
                break;
            case R.id.txtCashValue:
            // The cash and USD amounts and their containers all open the cash screen.
            case R.id.linear_cash:
            case R.id.txtCashUsdValue:
            case R.id.linear_usd:
                goToCash();
                break;
            case R.id.txtCheckValue:
            // The check amount and its container open the check list with no arguments.
            case R.id.linear_checks:
                IntentHelper.goToCheques(this, null);
                break;
            default:
                // Any other id is handled by the base class.
                super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful return from the remito flow opens the full remito list.
        if (requestCode == Constantes.REQUEST_REMITO) {
            if (resultCode == RESULT_OK) {
                goToRemitosAll();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first right after onCreate. The home is rebuilt from
        // the cache when present and fetched otherwise.
        if (UserController.getInstance().getHomeResponse() == null) {
            getHome(false, mRecyclerDeliveries, mDeliveryModeRecycler, ADMainActivity.this, mRefresh, null);
        } else {
            buildHome(false, mRecyclerDeliveries, mDeliveryModeRecycler, ADMainActivity.this, mRefresh, null);
        }
        // Set up again on resume as well as in onCreate.
        setupNavigationDrawer();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only tablets get the orientation menu. Returning true still creates the menu on phones,
        // which is then empty.
        if(ResourcesHelper.isTablet(this)) getMenuInflater().inflate(R.menu.menu_orientation, menu);
        return true;
    }
}
