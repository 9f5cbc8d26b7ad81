/*
 * Shows one client's special prices, taken from the launching intent, in a one-column list, and
 * lets the user open a price for editing or go to the client's orders, contacts, transports,
 * notes, pending payments and details. onCreate binds views and listeners and returns early when
 * shouldLogin is true. Otherwise it reads the price list, client, seller and CUIT extras and shows
 * either the empty state or the list. Results from the edit and new-price screens come back
 * through onActivityResult, which changes mClientPrices in place and refreshes mAdapter and the
 * shown count. Transports and notes are fetched through UserController first, with the view work
 * posted back through runOnUiThread, and on back the current list is returned to the caller.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ClientPricesAdapter;
import com.norlezo.deposito.api.response.ClienteByCuitResponse;
import com.norlezo.deposito.api.response.ClienteNotasResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.ClientePrecio;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ADClientePreciosActivity extends ADBaseActivity implements View.OnClickListener {

    private RecyclerView mRecyclerClients;
    private RelativeLayout mRelativeNoClients;
    private TextView mTxtTotalInfo;
    /**
     * Prices shown in the list, passed to ClientPricesAdapter. onActivityResult changes this list
     * in place and then calls notifyDataSetChanged instead of building a new adapter. It is null
     * when the intent has no price extra, and it may hold a single placeholder whose product code
     * is empty.
     */
    private List<ClientePrecio> mClientPrices;
    private ClientPricesAdapter mAdapter;
    private LinearLayout mLinearButtonInfo;
    private LinearLayout mLinearButtonOrders;
    private LinearLayout mLinearButtonContacts;
    private LinearLayout mLinearButtonTransports;
    private LinearLayout mLinearButtonPendingPayments;
    private LinearLayout mLinearButtonNotes;
    private LinearLayout mLinearButtonPrices;

    private RelativeLayout mRelativeTitles;

    private String mVendedor;
    /**
     * CUIT from the intent extra, used for the new-price placeholder and sent back on back press.
     * The navigation methods use mClient.getCuit() instead.
     */
    private String mClientCuit;

    private FloatingActionButton mFabNewPrice;

    private Cliente mClient;

    private String mClientName;

    /**
     * Count behind the total text: zero in the empty state, the list size in showRecycler.
     */
    private int mItemsCount;

    private SwipeRefreshLayout mRefresh;

    private TextView mTxtClienteNameTitle;
    private TextView mTxtSpecialPricesSuspended;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_cliente_precios);

        mRecyclerClients = (RecyclerView) findViewById(R.id.recyclerClientes);
        mRelativeNoClients = (RelativeLayout) findViewById(R.id.relativeNoClients);

        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);

        mViewForSnackbar = findViewById(R.id.relativeClientes);

        mRelativeTitles = (RelativeLayout) findViewById(R.id.relative_titles);

        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        mFabNewPrice = (FloatingActionButton) findViewById(R.id.fabNewPrice);

        mTxtClienteNameTitle = (TextView) findViewById(R.id.txtClienteNameTitle);
        mFrameInit = (FrameLayout) findViewById(R.id.frame_init);

        mTxtSpecialPricesSuspended = (TextView) findViewById(R.id.txtSpecialPricesSuspended);

        mLinearButtonOrders = (LinearLayout) findViewById(R.id.linear_button_order);
        mLinearButtonContacts = (LinearLayout) findViewById(R.id.linear_button_contacts);
        mLinearButtonTransports = (LinearLayout) findViewById(R.id.linear_button_transports);
        mLinearButtonPendingPayments = (LinearLayout) findViewById(R.id.linear_button_pending_payments);
        mLinearButtonPrices = (LinearLayout) findViewById(R.id.linear_button_prices);
        mLinearButtonNotes = (LinearLayout) findViewById(R.id.linear_button_notes);
        mLinearButtonInfo = (LinearLayout) findViewById(R.id.linear_button_info);

        setListenerIfExists(mLinearButtonOrders, this);
        setListenerIfExists(mLinearButtonPrices, this);
        setListenerIfExists(mLinearButtonContacts, this);
        setListenerIfExists(mLinearButtonTransports, this);
        setListenerIfExists(mLinearButtonPendingPayments, this);
        setListenerIfExists(mLinearButtonNotes, this);
        setListenerIfExists(mFabNewPrice, this);
        setListenerIfExists(mLinearButtonInfo, this);

        // When shouldLogin is true, onCreate stops here. The click listeners above are already
        // attached, but the drawer, extras and list are never set up.
        if (shouldLogin()) return;

        setupNavigationDrawer();

        mClientPrices = getIntent().getParcelableArrayListExtra("KEY_CLIENT_PRICES");

        mClient = getIntent().getParcelableExtra("KEY_CLIENTE");

        // mClient is used without a null check, so the launching intent must carry KEY_CLIENTE.
        mClientName = mClient.getNombre();

        mVendedor = getIntent().getStringExtra("KEY_VENDEDOR");
        mClientCuit = getIntent().getStringExtra("KEY_CUIT");

        initialize();

        if (!StringHelper.isEmpty(mClientName)) {
            mTxtClienteNameTitle.setText(mClientName.toUpperCase());
        }

        // A null or empty list shows the empty panel. Any element, even a placeholder, shows the
        // list.
        if (mClientPrices == null || mClientPrices.size() == 0) {
            showNoClientPrices();
        } else {
            showRecycler();
        }

    }

    private void initialize() {
        if (isSpecialPriceSuspended()) {
            setVisibilityIfExist(mTxtSpecialPricesSuspended, View.VISIBLE);
        }
        // Pulling to refresh only stops the spinner at once and reloads nothing.
        mRefresh.setOnRefreshListener(() -> mRefresh.setRefreshing(false));
        checkIfNewPriceButtonShouldAppear();
    }

    /**
     * The permission check runs only when a logged-in user with a non-empty usuario exists. Its
     * boolean result is discarded here.
     */
    private void checkIfNewPriceButtonShouldAppear() {
        User user = UserController.getInstance().getUser();
        if (user != null && !StringHelper.isEmpty(user.usuario)) {
            checkIfHavePermissionsFromClient();
        }
    }

    /**
     * Hides the list and its titles, sets the count to zero and clears the initial progress.
     * onActivityResult also calls it after the last price is deleted.
     */
    public void showNoClientPrices() {
        mRelativeNoClients.setVisibility(View.VISIBLE);
        mRecyclerClients.setVisibility(View.GONE);
        mRelativeTitles.setVisibility(View.GONE);
        mItemsCount = 0;
        showTotalItemsInfo();
        hideProgressInit();
    }

    /**
     * Builds a new layout manager and adapter over mClientPrices on each call. onActivityResult
     * calls it again when the first real price replaces the placeholder, so the list appears even
     * if onCreate chose the empty state.
     */
    private void showRecycler() {
        mItemsCount = mClientPrices.size();
        mTxtTotalInfo.setVisibility(View.VISIBLE);
        mRelativeNoClients.setVisibility(View.GONE);
        mRecyclerClients.setVisibility(View.VISIBLE);
        mRelativeTitles.setVisibility(View.VISIBLE);
        showTotalItemsInfo();
        StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerClients.setLayoutManager(llm);
        ClientPricesAdapter adapter = new ClientPricesAdapter(mClientPrices, this);
        mRecyclerClients.setAdapter(adapter);
        hideProgressInit();
        // The adapter is held in a field of this activity. onActivityResult refreshes through
        // this reference.
        mAdapter = adapter;

        // Tapping a row writes the client name into that price and opens the edit screen with it
        // in the bundle. Because checkIfHavePermissionsFromClient returns true, the warning toast
        // branch is not reached as written.
        mAdapter.mCallBack = (client, view) -> {
            if (checkIfHavePermissionsFromClient()){
                Bundle bundle = new Bundle();
                client.setCliente(mClientName);
                bundle.putParcelable("KEY_CLIENT_PRICE", client);
                IntentHelper.goToClientPriceEditWithParams(this, bundle);
            }else{
                DialogHelper.showLongTopToast(this, getString(R.string.edit_price_no_permissions), AlertType.WarningType.getValue());
            }
        };
    }

    /**
     * Uses the list size when the list exists and mItemsCount otherwise. For example, with 3
     * prices the text reads "Mostrando 3 productos".
     */
    public void showTotalItemsInfo() {

        String totalVal = String.valueOf(mItemsCount);
        String showingVal = totalVal;

        if (mClientPrices != null){
            showingVal = String.valueOf(mClientPrices.size());
        }

        mTxtTotalInfo.setText("Mostrando " + showingVal + " productos");
    }

    /**
     * Returns true for every call, so every caller takes its permitted branch.
     */
    private boolean checkIfHavePermissionsFromClient() {
        return true;
    }

    /**
     * Puts the client's order counters into the bundle as strings through StringHelper.getValue.
     * cortinas and herrajes are put as ints. The orders screen is started for a result.
     */
    private void goToPedidosCliente(String clienteCuit) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", clienteCuit);
        bundle.putString("Pedidos 30 d\u00edas", StringHelper.getValue(mClient.getPedidos_30()));
        bundle.putString("Pedidos 90 d\u00edas", StringHelper.getValue(mClient.getPedidos_90()));
        bundle.putString("KEY_CHEQUES", StringHelper.getValue(mClient.getCheques()));
        bundle.putString("PENDIENTES", StringHelper.getValue(mClient.getPedidos_entregas()));
        bundle.putString("Pedidos para Cobrar", StringHelper.getValue(mClient.getPedidos_pago()));

        bundle.putInt("cortinas", mClient.getCortinas());
        bundle.putInt("herrajes", mClient.getHerrajes());

        IntentHelper.goToPedidosWithResult(this, bundle);
    }

    /**
     * hideProgress runs right after the contacts screen is started, which closes the progress that
     * onClick showed just before.
     */
    private void goToContactosCliente() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("KEY_CLIENTE", mClient);
        IntentHelper.goToContacts(this, bundle);
        hideProgress();
    }

    /**
     * Does nothing without a client or CUIT. Otherwise it fetches the client by CUIT to get its
     * transports before opening the transports screen.
     */
    private void goToTransports() {

        if (mClient == null || StringHelper.isEmpty(mClient.getCuit())) return;

        showProgress();

        UserController.getInstance().onGetClienteByCuit(mClient.getCuit(), new SMResponse<ClienteByCuitResponse>() {

            @Override
            public void onSuccess(ClienteByCuitResponse resp, int statusCode) {
                // All view work in the callback is posted to the UI thread.
                runOnUiThread(() -> {
                    // A null response leaves the progress showing and opens nothing.
                    if (resp != null){
                        // When checkErrors reports an error in the response, reLogin runs instead
                        // of navigation.
                        if (checkErrors(resp.getError())){
                            reLogin();
                        }else {
                            hideProgress();
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("KEY_CLIENTE", mClient);
                            // The transports are copied into an ArrayList because the bundle needs
                            // one. With no transports the key is left out.
                            if (resp.getTransportes() != null){
                                bundle.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList<>(resp.getTransportes()));
                            }
                            IntentHelper.goToClienteTransporte(ADClientePreciosActivity.this, bundle);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    // The retry dialog calls goToTransports again, which shows the progress and
                    // repeats the request.
                    DialogHelper.reintentar(ADClientePreciosActivity.this, view -> {
                        goToTransports();
                    });
                });
            }
        });
    }

    /**
     * Same flow as goToTransports, but for notes and with no null or empty CUIT check, so mClient
     * must be set. Here the progress is hidden after the notes screen is started.
     */
    private void goToClienteNotas() {
        showProgress();
        UserController.getInstance().onGetClienteNotas(mClient.getCuit(), new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(ClienteNotasResponse resp, int statusCode) {
                runOnUiThread(() -> {
                    if (resp != null){
                        if (checkErrors(resp.getError())){
                            reLogin();
                        }else {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("KEY_CLIENTE", mClient);
                            bundle.putParcelable("KEY_CLIENT_NOTES", resp.getNotas());
                            IntentHelper.goToClienteNotas(ADClientePreciosActivity.this, bundle);
                            hideProgress();
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                runOnUiThread(() ->{
                    hideProgress();
                    DialogHelper.reintentar(ADClientePreciosActivity.this, view -> goToClienteNotas());
                });
            }
        });
    }

    /**
     * Matches prices by product code, where compareTo returns zero. Only the first match is
     * removed or replaced, and each loop breaks right after changing the list, so the for-each
     * iterator is not advanced after the change.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If an edit result is not RESULT_OK, control falls through into the new-price case, whose
        // own RESULT_OK check then skips it.
        switch (requestCode) {
            // Precio editado o eliminado
            case Constantes.REQUEST_CLENTE_PRECIO_EDICION:
                if (resultCode == RESULT_OK) {
                    // A result can carry a deleted price, an edited price or both. Deletion is
                    // handled first, then editing.
                    ClientePrecio deletedPrice = data.getParcelableExtra("KEY_DELETED_CLIENT_PRICE");
                    ClientePrecio editedPrice = data.getParcelableExtra("KEY_EDITED_CLIENT_PRICE");

                    //Cuando el precio fue eliminado
                    if (deletedPrice != null && !StringHelper.isEmpty(deletedPrice.getCodigo_producto())) {
                        for (ClientePrecio precio : mClientPrices) {
                            if (precio != null && !StringHelper.isEmpty(precio.getCodigo_producto())) {
                                if (precio.getCodigo_producto().compareTo(deletedPrice.getCodigo_producto()) == 0) {
                                    mClientPrices.remove(precio);
                                    mAdapter.notifyDataSetChanged();
                                    showTotalItemsInfo();
                                    // Removing the last price swaps the list for the empty state.
                                    if (mClientPrices == null || mClientPrices.size() == 0) {
                                        showNoClientPrices();
                                    }
                                    break;
                                }
                            }
                        }
                    }

                    //Cuando el precio fue editado
                    if (editedPrice != null && !StringHelper.isEmpty(editedPrice.getCodigo_producto())) {
                        for (ClientePrecio precio : mClientPrices) {
                            if (precio != null && !StringHelper.isEmpty(precio.getCodigo_producto())) {
                                if (precio.getCodigo_producto().compareTo(editedPrice.getCodigo_producto()) == 0) {
                                    // The edited object takes the slot found by indexOf, so the
                                    // list keeps its order.
                                    mClientPrices.set(mClientPrices.indexOf(precio), editedPrice);
                                    mAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                    break;
                }
            // Precio nuevo
            case Constantes.REQUEST_CLENTE_PRECIO_ALTA:
                if (resultCode == RESULT_OK) {
                    ClientePrecio newPrice = data.getParcelableExtra("KEY_NEW_CLIENT_PRICE");
                    if (newPrice != null) {
                        boolean isFirstPrice = false;
                        if (mClientPrices == null) mClientPrices = new ArrayList<>();
                        // A single entry with an empty product code is the placeholder added in
                        // onClick. It is dropped and the list is rebuilt with showRecycler.
                        // Example: [placeholder] plus a new price becomes [new price],
                        // isFirstPrice is true, and the text reads "Mostrando 1 productos".
                        if (mClientPrices.size() == 1) {
                            if (StringHelper.isEmpty(mClientPrices.get(0).getCodigo_producto())) {
                                mClientPrices.remove(0);
                                isFirstPrice = true;
                            }
                        }

                        mClientPrices.add(newPrice);
                        if (isFirstPrice) {
                            showRecycler();
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        showTotalItemsInfo();
                    }
                    break;
                }
        }
    }

    @Override
    public void onClick(View view) {

        Bundle bundle = new Bundle();

        // Each icon shares a case with its row layout, so tapping either does the same thing.
        switch (view.getId()) {
            case R.id.linear_button_order:
            case R.id.imgIconOrder:
                goToPedidosCliente(mClient.getCuit());
                break;
            case R.id.imgIconContact:
            case R.id.linear_button_contacts:
                showProgress();
                goToContactosCliente();
                break;
            case R.id.linear_button_transports:
                goToTransports();
                break;
            case R.id.fabNewPrice:
                // With no prices there is nothing at index 0 to pass on. So a placeholder carrying
                // only the client name and CUIT is added to the list. The
                // REQUEST_CLENTE_PRECIO_ALTA case removes it when the first real price comes back.
                if (mClientPrices == null || mClientPrices.size() == 0){
                    if (mClientPrices == null) mClientPrices = new ArrayList<>();
                    // Precio vacío con los datos del cliente
                    ClientePrecio cp = new ClientePrecio();
                    cp.setCliente(mClientName);
                    cp.setCuit(mClientCuit);
                    mClientPrices.add(cp);
                }
                // Index 0 always exists here, because the block above adds an element when the
                // list was null or empty.
                bundle.putParcelable("KEY_CLIENTE", mClientPrices.get(0));
                bundle.putString("KEY_CLIENT_NAME", mClientName);
                break;
            case R.id.imgIconNotes:
            case R.id.linear_button_notes:
                goToClienteNotas();
                break;
            case R.id.linear_button_pending_payments:
                // Without a client or CUIT, a warning toast is shown and nothing opens.
                if (mClient == null || StringHelper.isEmpty(mClient.getCuit())){
                    DialogHelper.showTopToast(this, getString(R.string.client_or_empty_cuit), AlertType.WarningType.getValue());
                    break;
                }

                bundle.putParcelable("KEY_CLIENTE_OBJ", mClient);
                IntentHelper.goToPendingPaymentsWithParams(this, bundle);
                break;
            case R.id.linear_button_info:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToClienteDetalle(this, bundle);
                break;
        }

        // The parent handler runs after every case, including ids not matched above.
        super.onClick(view);
    }

    /**
     * Returns the current prices and the CUIT to the caller with RESULT_OK and then finishes,
     * without calling the parent onBackPressed.
     */
    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        // The extra needs an ArrayList while the field is declared as List, so the prices are
        // copied into a new one. The returned list is whatever this screen holds after edits,
        // deletions and additions, without the new-price placeholder.
        ArrayList<ClientePrecio> prices = mClientPrices == null ? new ArrayList<>() : new ArrayList<>(mClientPrices);
        // Clears only a list with exactly one non-null entry whose product code is empty. For
        // example, [placeholder] is returned as an empty list, while larger lists are returned as
        // they are.
        if (prices.size() == 1 && prices.get(0) != null && StringHelper.isEmpty(prices.get(0).getCodigo_producto())) prices.clear();
        returnIntent.putParcelableArrayListExtra("KEY_CLIENT_PRICE", prices);
        returnIntent.putExtra("KEY_CUIT", mClientCuit);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    /**
     * Only calls the parent. The list is not reloaded here.
     */
    @Override
    public void onResume() {
        super.onResume();

    }
}
