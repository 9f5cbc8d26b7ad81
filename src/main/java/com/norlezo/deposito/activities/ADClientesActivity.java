/*
 * Shows a list of clients that can be narrowed both on the device and through server queries.
 * mClientesAll keeps the last full list (from the launching intent, the order controller or the
 * latest query), and mClientes is the subset shown, chosen by the active and inactive checkboxes
 * without any network call. Name, CUIT, seller and client-type choices are collected in
 * mFilterCliente and sent through getClientes, whose success callback replaces mClientesAll and
 * redraws. The seller spinner's first build requests the config, and it is filled from the
 * config's seller list only after the RECONFIG_BROADCAST receiver registered in onStart clears
 * mSellersAwaitConfig. Picking a client name or CUIT opens that client's detail by CUIT.
 */
package com.norlezo.deposito.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ClientsAdapter;
import com.norlezo.deposito.api.response.ClientesResponse;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.FilterCliente;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.entity.UserPermission;
import com.norlezo.deposito.model.entity.Vendedor;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity behind the client list screen; view clicks are routed through onClick, which handles
 * the checkboxes and the close icon before passing every view on to the base class.
 */
public class ADClientesActivity extends ADBaseActivity
{
    /**
     * Clients currently shown in the recycler: a subset of mClientesAll, rebuilt by
     * showTypeClients whenever the checkboxes or the full list change.
     */
    private List<Cliente> mClientes;
    /**
     * Full list from the last load; each successful getClientes replaces it with a new copy of the
     * response, or with an empty list when nothing came back.
     */
    private List<Cliente> mClientesAll;

    private RecyclerView mRecyclerClients;
    private TextView mTxtTotalInfo;
    private ClientsAdapter mAdapter;
    private RelativeLayout mRelativeNoClients;
    private CustomEditText mEdtSearch;
    private RelativeLayout mRelativeAlert;
    private ImageView mImgClose;
    /**
     * Search names offered by the autocomplete dropdown, in client order; a name that appears
     * twice is listed twice.
     */
    private List<String> mClientesString;
    private ArrayAdapter<String> mClienteAdapter;
    /**
     * Maps a client's search name to its CUIT; searchByName resolves the typed or chosen text
     * through it.
     */
    private Map<String, String> mClientesMap;
    private String mClientsFlag;
    /**
     * CUIT of the last CUIT search; it is passed to the filter screen as KEY_CUIT.
     */
    private String mSearchedValue;
    private ArrayAdapter<CharSequence> mTipoClienteAdapter;
    private ArrayAdapter<String> mVendedorAdapter;
    private List<String> mVendedoresLst;
    private Spinner mSpnVendedores;
    private HashMap<String, String> mVendedoresMap;
    private CheckBox mchkOnlyInactiveClients;
    private CheckBox mchkOnlyActiveClients;
    private EditText mEdtCuit;
    private Spinner mSpnTipoCliente;
    private TextView mTxtClientsTypeTitle;
    /**
     * Becomes true on the first user touch or key press and guards both spinner listeners, so
     * selections made by code, including the initial one a Spinner reports when its adapter is
     * set, do not start a query.
     */
    private boolean userIsInteracting;
    private String mDefaultSeller;
    /**
     * Total count of mClientesAll as text, set in showRecycler and reused by showTotalItemsInfo as
     * the "de" number.
     */
    private String mItemsCount;
    /**
     * Server-side filter sent with each getClientes call; null means no filter beyond the search
     * text.
     */
    private FilterCliente mFilterCliente;
    private SwipeRefreshLayout mRefresh;
    /**
     * Stays true until the config broadcast arrives, making every buildVendedorSpinner call
     * request the config instead of reading the seller list.
     */
    private boolean mSellersAwaitConfig = true;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setOrientation();

        setContentView(R.layout.activity_clientes);

        setupNavigationDrawer();

        mRecyclerClients = findViewById(R.id.recyclerClientes);
        mRelativeNoClients = findViewById(R.id.relativeNoClients);
        mEdtSearch = findViewById(R.id.edtSearch);
        mViewForSnackbar = findViewById(R.id.relativeClientes);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mRelativeAlert = findViewById(R.id.relative_search_alert);
        mchkOnlyInactiveClients = findViewById(R.id.chkOnlyInactiveClients);
        mchkOnlyActiveClients = findViewById(R.id.chkOnlyActiveClients);
        mImgClose = findViewById(R.id.imgClose);
        mSpnVendedores = findViewById(R.id.spnVendedores);
        mEdtCuit = findViewById(R.id.edtCuit);
        mSpnTipoCliente = findViewById(R.id.spnTipoCliente);
        mTxtClientsTypeTitle = findViewById(R.id.txtClientsTypeTitle);
        mRefresh = findViewById(R.id.swipe_refresh_layout);


        mImgClose.setOnClickListener(this);
        if (mchkOnlyActiveClients != null)
        {
            mchkOnlyActiveClients.setOnClickListener(this);
        }

        if (mchkOnlyInactiveClients != null)
        {
            mchkOnlyInactiveClients.setOnClickListener(this);
        }


        // Check If Should Be Logged
        if (shouldLogin())
            return;

        // Both lists are read from the same extra; mClientesAll is the base that later checkbox
        // changes filter from.
        mClientes = getIntent().getParcelableArrayListExtra("KEY_CLIENTS");
        mClientesAll = getIntent().getParcelableArrayListExtra("KEY_CLIENTS");
        mClientsFlag = getIntent().getStringExtra("KEY_CLIENTS_FLAG");

        // Either a non-empty intent list or any non-empty flag selects the list branch; otherwise
        // the empty-state view is shown.
        if ((mClientes != null && mClientes.size() != 0) || !StringHelper.isEmpty(mClientsFlag))
        {
            if(!StringHelper.isEmpty(mClientsFlag) && mClientsFlag.compareTo("KEY_CLIENTS_FLAG_BIG_SIZE") == 0)
            {
                // The list comes from the controller instead of the intent
                mClientes = new ArrayList<>(OrderController.getInstance().getmClientes());
                // Two separate list objects, so narrowing mClientes never changes the base list.
                mClientesAll = new ArrayList<>(OrderController.getInstance().getmClientes());
            }

            showClientsBySelectedType();
        }
        else
        {
            showNoClients();
        }

        // With null, the autocomplete is filled from the controller's client list rather than from
        // the list just shown.
        builtAutoCompleteField(null);
        // Remove Client Filter Data
        removeFilterCliente();
        // Reached only when shouldLogin returned false; the click listeners above are set either
        // way, but search, refresh and spinner wiring happens only here.
        initialize();
    }

    // Intitalize
    private void initialize()
    {
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);

        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch);

        // Pull-to-refresh blocks user interactions through the inherited mStopUserInteractions
        // flag until getClientes reports success or failure, and both of those clear it and stop
        // the refresh spinner.
        mRefresh.setOnRefreshListener(
                () ->
                {
                    mStopUserInteractions = true;
                    reloadClients();
                }
        );

        // Only onTextChanged does work: each edit swaps the drawables so the clear icon appears
        // only while there is text.
        mEdtSearch.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2)
            {
                // Set the proper icon taking into account the text entered
                setClearSearchByName();
            }

            @Override
            public void afterTextChanged(Editable editable)
            {

            }
        });

        if (mEdtCuit != null)
        {
            setFinderCuit();
        }

        if (mSpnTipoCliente != null)
        {
            buildTypeClient();
        }

        // The left drawable is the clear icon and the right one the filter icon, as set by
        // setClearSearchByName, so LEFT means clear and RIGHT means open the filter screen.
        mEdtSearch.setDrawableClickListener(target ->
                {
                    switch (target)
                    {
                        case LEFT:
                        {

                            // Clears the name everywhere it is kept (field, CUIT memory, stored
                            // preference and filter) before requerying, so the next query carries
                            // no name.
                            mEdtSearch.setText(Constantes.EMPTY);
                            mSearchedValue = null;
                            StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");

                            if(mFilterCliente != null)
                            {
                                mFilterCliente.setClienteNombre(null);
                            }

                            getClientes();

                            break;
                        }
                        case RIGHT:
                        {
                            // Passes the current CUIT, name and checkbox states so the filter
                            // screen opens with them; its result comes back in onActivityResult
                            // under REQUEST_FILTER_CLIENTE.
                            Bundle params = new Bundle();
                            params.putString("KEY_CUIT", mSearchedValue);
                            params.putString("KEY_CLIENT_NAME", mEdtSearch.getText().toString().trim());
                            params.putBoolean("KEY_CLIENT_TYPE_ACTIVE", mchkOnlyActiveClients.isChecked());
                            params.putBoolean("KEY_CLIENT_TYPE_INACTIVE", mchkOnlyInactiveClients.isChecked());

                            IntentHelper.goToFilterClientWithParams(ADClientesActivity.this, params, Constantes.REQUEST_FILTER_CLIENTE);

                            break;
                        }

                    }
                }
        );

        mEdtSearch.setOnKeyListener(
                (view, keyCode, keyEvent) ->
                {
                    // Only the key-down of Enter starts a search; Enter is consumed even when
                    // nothing is searched, while other keys and Enter's key-up fall through to the
                    // default handling.
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN)
                    {
                        if (keyCode == KeyEvent.KEYCODE_ENTER)
                        {
                            if (mEdtSearch != null && mEdtSearch.getText() != null)
                            {
                                searchByName(mEdtSearch.getText().toString());
                            }
                            return true;
                        }

                    }

                    return false;
                });


        // Choosing a suggestion searches by the chosen search name, which opens that client's
        // detail when it maps to an 11-character CUIT.
        mEdtSearch.setOnItemClickListener(
                (parent, view, position, id) ->
                {
                    Object item = parent.getItemAtPosition(position);

                    if (item instanceof String)
                    {
                        searchByName((String) item);
                    }
                });

        mEdtSearch.setOnEditorActionListener((v, actionId, event) ->
        {
            // Done on the keyboard runs a server query by name instead of opening a single client,
            // taking the seller from the spinner selection at that moment.
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                if(mFilterCliente == null)
                {
                    mFilterCliente = new FilterCliente();
                }

                String clientSearched = mEdtSearch.getText().toString().trim();
                mFilterCliente.setClienteNombre(clientSearched);
                Object selectedSeller = mSpnVendedores.getSelectedItem();
                String seller = selectedSeller != null ? mVendedoresMap.get(selectedSeller.toString()) : null;
                mFilterCliente.setVendedor(seller);
                mEdtSearch.dismissDropDown();
                ResourcesHelper.hideKeyboard(ADClientesActivity.this);
                getClientes();
                return true;
            }

            return false;
        });

        if (mSpnVendedores != null)
        {
            buildVendedorSpinner();

        }


    }

    /**
     * Fills the client-type spinner from the tipo_cliente array and turns each user choice into
     * the solo-herrajes and solo-telas flags of mFilterCliente before querying.
     */
    public void buildTypeClient()
    {
        // Adaptador
        mTipoClienteAdapter = ArrayAdapter.createFromResource(this,
                R.array.tipo_cliente, android.R.layout.simple_spinner_dropdown_item);

        // Especificamos el layout a usar cuando la lista de opciones aparezca
        mTipoClienteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Aplicamos el adaptador al spinner
        mSpnTipoCliente.setAdapter(mTipoClienteAdapter);

        mSpnTipoCliente.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
            {
                if (userIsInteracting)
                {
                    showProgress();

                    if(mFilterCliente == null)
                    {
                        mFilterCliente = new FilterCliente();
                    }

                    // Matching is by upper-cased substring and HERRAJES is tested first, so an
                    // entry containing "herrajes" in any case sets that flag; the two flags are
                    // kept exclusive, and an entry matching neither clears both.
                    if(mSpnTipoCliente.getSelectedItem().toString().toUpperCase().contains("HERRAJES"))
                    {
                        mFilterCliente.setSoloHerrajes("1");
                        mFilterCliente.setSoloTelas(null);
                    }

                    else if(mSpnTipoCliente.getSelectedItem().toString().toUpperCase().contains("TELAS"))
                    {
                        mFilterCliente.setSoloTelas("1");
                        mFilterCliente.setSoloHerrajes(null);
                    }
                    else
                    {
                        mFilterCliente.setSoloTelas(null);
                        mFilterCliente.setSoloHerrajes(null);
                    }

                    getClientes();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {

            }
        });
    }

    /**
     * Wires the CUIT field so Done searches by CUIT when StringHelper.isCuit accepts the text;
     * dashes are dropped first, so "20-12345678-9" is searched as "20123456789".
     */
    private void setFinderCuit()
    {
        ResourcesHelper.disableFullscreenKeyboard(mEdtCuit);

        mEdtCuit.setOnEditorActionListener((v, actionId, event) ->
        {
            if(actionId == EditorInfo.IME_ACTION_DONE)
            {
                if (mEdtCuit != null && !StringHelper.isEmpty(mEdtCuit.getText().toString())
                        && StringHelper.isCuit(mEdtCuit.getText().toString()))
                {
                    searchByCuit(mEdtCuit.getText().toString().replaceAll("-", ""));
                }
                // Done is consumed even when the text is empty or rejected, so the keyboard action
                // does nothing else in that case.
                return true;
            }

            return false;
        });

    }

    // Build Sellers Spinner
    private void buildVendedorSpinner()
    {

        // Nothing is built unless both the user permission and the config exist; in that case the
        // spinner keeps whatever adapter and listener it already had.
        User user = UserController.getInstance().getUser();
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        ConfigResponse config = UserController.getInstance().getConfig();

        if(userPermission != null && config != null)
        {
            mVendedoresLst = new ArrayList<>();
            mVendedoresMap = new HashMap<>();
            mVendedoresLst.add("TODOS");
            mVendedoresMap.put("TODOS", "todos");
            mDefaultSeller = "TODOS";

            List<Vendedor> vendedores = config.getVendedores();

            // Until the config is reloaded, the sellers are requested again
            if(mSellersAwaitConfig)
            {
                // Forcing null sends the first build through getConfig(). The RECONFIG_BROADCAST
                // receiver clears mSellersAwaitConfig and rebuilds, so the second pass fills the
                // spinner from the config list.
                vendedores = null;
            }

            if(vendedores != null)
            {
                for (Vendedor element : vendedores)
                {
                    // Sellers without a name are skipped; the entry whose login matches the
                    // logged-in user's, ignoring case, becomes the default, and if several match
                    // the last one wins.
                    if (element != null && !StringHelper.isEmpty(element.getNombre()))
                    {
                        if(user != null)
                        {

                            if(element != null && !StringHelper.isEmpty(element.getUsuario()) && !StringHelper.isEmpty(user.usuario)
                                    && element.getUsuario().toLowerCase().compareTo(user.usuario.toLowerCase()) == 0)
                            {
                                // Set Default Seller
                                mDefaultSeller = element.getNombre();
                            }
                        }

                        // A repeated display name appears twice in the list but keeps only the
                        // last login in the map.
                        mVendedoresMap.put(element.getNombre(), element.getUsuario());
                        mVendedoresLst.add(element.getNombre());

                    }
                }

                mVendedorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mVendedoresLst);
                mSpnVendedores.setAdapter(mVendedorAdapter);

                if (!StringHelper.isEmpty(mDefaultSeller))
                {
                    setSelectionSprinnerFilter(mSpnVendedores, mVendedoresLst, mDefaultSeller);
                }
            }

            else
            {
                // Reached on every build before the broadcast, or when the config has no seller
                // list; the spinner's adapter is left untouched here.
                getConfig();
            }

            // The listener is attached in both branches, so it is in place even while the seller
            // list is still pending.
            mSpnVendedores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
            {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l)
                {
                    if (userIsInteracting)
                    {
                        showProgress();
                        // Stores the display name in preferences and sends the mapped login to the
                        // server, keeping any name already typed in the search field.
                        String sellerSelected = (String) adapterView.getItemAtPosition(position);
                        StorageHelper.getInstance().putPreferences("KEY_SELLER_FILTERED", sellerSelected);
                        String userLogin = mVendedoresMap.get(sellerSelected);

                        if (mFilterCliente == null)
                        {
                            mFilterCliente = new FilterCliente();

                        }

                        if (!StringHelper.isEmpty(mEdtSearch.getText().toString()))
                        {
                            String clientSearched = mEdtSearch.getText().toString().trim();
                            mFilterCliente.setClienteNombre(clientSearched);
                        }

                        mFilterCliente.setVendedor(userLogin);
                        getClientes();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView)
                {

                }
            });
        }

    }

    /**
     * Full reload from pull-to-refresh: drops the shown list and hides the count until the new
     * response redraws them.
     */
    private void reloadClients()
    {
        mClientes = null;
        mTxtTotalInfo.setVisibility(View.GONE);

        getClientes();
    }

    // +++++++++++++++++
    // Autocomplete Field
    // +++++++++++++++++
    public void setClearSearchByName()
    {
        // Example: with text "a" both the clear and filter icons show; with empty text only the
        // filter icon remains on the right.
        boolean showEraseIcon = mEdtSearch != null && mEdtSearch.getText().toString().length() > 0;

        // If we should show a button to clear the user's text, give the proper image; otherwise
        // remove it.
        if (showEraseIcon)
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, R.drawable.ic_filter, 0);
        else
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
    }

    // Search By Name
    private void searchByName(String elementSelected)
    {

        // Empty input is ignored, and so is input StringHelper.isLong accepts, so a typed number
        // is never looked up as a name.
        if (elementSelected == null || StringHelper.isEmpty(elementSelected))
            return;

        if (StringHelper.isLong(elementSelected))
            return;

        // The text must equal a search name exactly; anything else, or a mapped CUIT that is not
        // 11 characters long, ends in the not-client warning toast.
        String cuit = mClientesMap.get(elementSelected);

        if (!StringHelper.isEmpty(cuit) && cuit.length() == 11)
        {
            searchByCuit(cuit);
        }
        else
        {
            DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
        }
    }

    // Set Data
    private void builtAutoCompleteField(List<Cliente> clients)
    {
        // The map is reset on every call, but mClientesString is only replaced when clients exist,
        // so an empty source leaves the old suggestions while every name lookup fails.
        mClientesMap = new HashMap<>();

        if (clients == null || clients.size() == 0)
        {
            clients = OrderController.getInstance().getmClientes();
        }

        if (clients != null && clients.size() > 0)
        {
            mClientesString = new ArrayList<>();

            for (Cliente cliente : clients)
            {
                // Only clients with both a name and a CUIT are offered; the map key and the
                // suggestion are the search name, not the display name.
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit()))
                {
                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    mClientesString.add(cliente.getNombre_busquedas());
                }
            }

            if (mClientesString != null && mClientesString.size() > 0)
            {
                mClienteAdapter = new ArrayAdapter<>(getBaseContext(), R.layout.simple_spinner_item, mClientesString);
                // Suggestions appear after the first typed character; onActivityResult later
                // lowers this to 0.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(mClienteAdapter);
            }
        }
    }

    // Search By CUIT
    private void searchByCuit(String cuitString)
    {
        // Remembered so the filter screen opens with it, then the inherited showClientDetailByCuit
        // shows the client.
        mSearchedValue = cuitString;
        showClientDetailByCuit(cuitString, false);
    }

    // Show No Clients
    public void showNoClients()
    {
        // The count line shows 0 against the last total kept in mItemsCount.
        mRelativeNoClients.setVisibility(View.VISIBLE);
        mRecyclerClients.setVisibility(View.GONE);
        showTotalItemsInfo(0);
    }

    // Get Clientes
    public void getClientes()
    {
        showProgress();
        // Requires a logged-in user here; a vendedor value of 1 marks the query as a seller's.
        boolean isVendedor = UserController.getInstance().getUser().vendedor == 1;

        // When filtering by CUIT the client name is ignored
        if(mFilterCliente != null && !StringHelper.isEmpty(mFilterCliente.getCuit()))
        {
            mFilterCliente.setClienteNombre(null);
        }

        // Both the search text and the filter travel with the request; the typed text is sent even
        // when the filter also holds a name.
        OrderController.getInstance().onGetClientes(UserController.getInstance().getUser(), isVendedor,
                mEdtSearch.getText().toString(), mFilterCliente, new SMResponse<ClientesResponse>()
                {
                    @Override
                    public void onSuccess(ClientesResponse response, int status)
                    {
                        // Both handlers move to the UI thread before touching any view.
                        runOnUiThread(() ->
                        {
                            hideProgress();
                            mStopUserInteractions = false;
                            mRefresh.setRefreshing(false);

                            // The alert banner signals an active filter: shown when
                            // checkIfFilterWasApplied finds one, otherwise shown only when a
                            // seller other than the default is chosen; with no filter, or with
                            // only the default seller's login, it is hidden.
                            if(mFilterCliente != null)
                            {
                                if(checkIfFilterWasApplied(mFilterCliente))
                                {
                                    mRelativeAlert.setVisibility(View.VISIBLE);
                                }

                                else
                                {
                                    if(StringHelper.isEmpty(mFilterCliente.getVendedor()))
                                    {
                                        mRelativeAlert.setVisibility(View.GONE);
                                    }

                                    else if(getVendedorNombre(mFilterCliente.getVendedor()).compareTo(mDefaultSeller) == 0)
                                    {
                                        mRelativeAlert.setVisibility(View.GONE);
                                    }
                                    else
                                    {
                                        mRelativeAlert.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            else
                            {
                                mRelativeAlert.setVisibility(View.GONE);
                            }

                            // A copy replaces the base list, then the checkboxes decide which
                            // clients are shown; an empty or missing list empties the base, so
                            // later checkbox changes show nothing.
                            if (response != null && response.getClientes() != null && response.getClientes().size() > 0)
                            {
                                mClientesAll = new ArrayList<>(response.getClientes());
                                showClientsBySelectedType();
                            }
                            else
                            {
                                mClientesAll = new ArrayList<>();
                                showNoClients();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int status)
                    {
                        // On failure only the progress, refresh and interaction state are reset;
                        // both lists and the screen keep their previous contents.
                        runOnUiThread(() ->
                        {
                            hideProgress();
                            mRefresh.setRefreshing(false);
                            mStopUserInteractions = false;
                        });
                    }
                });
    }

    // Show RecyclerCLients
    private void showRecycler()
    {
        // Example: 40 loaded clients with 25 active shown reads "Mostrando 25 de 40 Pedidos".
        mItemsCount = String.valueOf(mClientesAll.size());
        mRelativeNoClients.setVisibility(View.GONE);
        mRecyclerClients.setVisibility(View.VISIBLE);

        mRecyclerClients.setHasFixedSize(true);

        showTotalItemsInfo(mClientes.size());

        RecyclerView.LayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);

        mRecyclerClients.setLayoutManager(mLayoutManager);

        // A new adapter is created on each redraw with the current subset, so the callback below
        // must be set on each new instance.
        mAdapter = new ClientsAdapter(mClientes, this);

        mRecyclerClients.setAdapter(mAdapter);

        mAdapter.mCallBack =
                (cliente, context) ->
                {

                    // Tapping the menu icon opens the client's orders, but only for a trimmed CUIT
                    // of exactly 11 characters; any other tap opens the client detail for any
                    // non-empty CUIT.
                    if (context.getId() == R.id.txtIconMenu)
                    {
                        if (cliente != null && !StringHelper.isEmpty(cliente.getCuit()) && cliente.getCuit().trim().length() == 11)
                        {
                            goToPedidosCliente(cliente.getCuit().trim());
                        }
                    }
                    else
                    {
                        if (cliente != null && !StringHelper.isEmpty(cliente.getCuit()))
                        {
                            showClientDetailByCuit(cliente.getCuit(), false);
                        }
                    }
                };
    }

    /**
     * Opens the orders screen with the CUIT under KEY_CUIT.
     */
    private void goToPedidosCliente(String cuitCliente)
    {
        Bundle params = new Bundle();
        params.putString("KEY_CUIT", cuitCliente);
        IntentHelper.goToPedidosWithParams(ADClientesActivity.this, params);
    }

    public void showTotalItemsInfo(int itemsCount)
    {
        mTxtTotalInfo.setText("Mostrando " + itemsCount + " de " + mItemsCount + " Pedidos");
    }

    /**
     * Keeps every client when type is -1, otherwise only those whose getActivo() equals type,
     * after setting the seller-aware title.
     */
    private void showTypeClients(int type, String title)
    {
        setTittleBySeller(title);

        mClientes = new ArrayList<>();

        if (type == -1)
        {
            mClientes.addAll(mClientesAll);
        }
        else
        {
            for (Cliente element : mClientesAll)
            {
                if (element != null && element.getActivo() == type)
                {
                    mClientes.add(element);
                }
            }
        }

        if (mClientes != null && mClientes.size() != 0)
        {
            showRecycler();
        }
        else
        {
            showNoClients();
        }
    }

    private void setTittleBySeller(String initialTittle)
    {
        if(mTxtClientsTypeTitle != null)
        {
            String sellerSelected = mSpnVendedores.getSelectedItem().toString();
            boolean isTodos = sellerSelected.compareTo("TODOS") != 0;

            String title = isTodos ? initialTittle + " de " + sellerSelected : initialTittle;
            mTxtClientsTypeTitle.setText(title);
        }

    }

    private void showClientsBySelectedType()
    {
        // Exactly one box checked picks the active or inactive title; both checked falls to the
        // all title, and onClick keeps at least one checked.
        boolean onlyActive = mchkOnlyActiveClients.isChecked();
        boolean onlyInactive = mchkOnlyInactiveClients.isChecked();

        if (onlyActive && !onlyInactive)
        {
            // Active
            showTypeClients(getString(R.string.clients_active_type));
        }
        else if (onlyInactive && !onlyActive)
        {
            // Inactive
            showTypeClients(getString(R.string.clients_inactive_type));
        }
        else
        {
            // All
            showTypeClients(getString(R.string.clients_all_type));
        }
    }

    private void showTypeClients(String tittle)
    {
        // Reads the checkboxes again: type is 1 with active checked, otherwise 0.
        int type = mchkOnlyActiveClients.isChecked() ? 1 : 0;
        boolean onlyInactive = mchkOnlyInactiveClients.isChecked();

        // Sets the activity title, not the seller-aware text view.
        setTitle(tittle);
        mClientes = new ArrayList<>();

        // Both boxes checked (type 1, onlyInactive true) or neither keeps everything; active alone
        // keeps getActivo() == 1; inactive alone keeps getActivo() == 0.
        if (type != 0 && onlyInactive || type == 0 && !onlyInactive)
        {
            mClientes.addAll(mClientesAll);
        }
        else
        {
            for (Cliente element : mClientesAll)
            {
                if (element != null && element.getActivo() == type)
                {
                    mClientes.add(element);
                }
            }
        }

        // Check if clients is not null
        if (mClientes == null || mClientes.size() == 0)
        {
            showNoClients();
        }
        else
        {
            showRecycler();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.chkOnlyInactiveClients:
            {
                // If this click unchecked the last checked box, it is checked again so one stays
                // on. Example: only inactive checked, tap it, both are off, inactive is rechecked
                // and the list is unchanged; filtering is local, with no query.
                if (!mchkOnlyActiveClients.isChecked() && !mchkOnlyInactiveClients.isChecked())
                {
                    mchkOnlyInactiveClients.setChecked(true);
                }

                showClientsBySelectedType();

                break;
            }

            case R.id.chkOnlyActiveClients:
            {
                // Same rule for the active box: it is rechecked when the click left both boxes
                // off.
                if (!mchkOnlyInactiveClients.isChecked() && !mchkOnlyActiveClients.isChecked())
                {
                    mchkOnlyActiveClients.setChecked(true);
                }

                showClientsBySelectedType();

                break;
            }

            case R.id.imgClose:
            {
                // Resets every filter the screen holds (banner, stored filter, search text,
                // mFilterCliente, seller spinner, type spinner and CUIT field); no query is
                // started directly here.
                mRelativeAlert.setVisibility(View.GONE);
                removeFilterCliente();
                mEdtSearch.setText(Constantes.EMPTY);
                mFilterCliente = null;

                // Rebuilding resets the seller spinner to the default seller. While
                // mSellersAwaitConfig is still true it requests the config again.
                buildVendedorSpinner();

                if(mSpnTipoCliente != null)
                {
                    // If this changes the selection, the type listener runs and, since the tap set
                    // userIsInteracting, starts a query.
                    mSpnTipoCliente.setSelection(0);
                }

                if(mEdtCuit != null)
                {
                    mEdtCuit.setText(Constantes.EMPTY);
                }

                break;
            }
        }

        // The base class still receives every click, including those handled above.
        super.onClick(view);
    }

    @Override
    public void onUserInteraction()
    {
        super.onUserInteraction();

        // Only onActivityResult resets it, so after the first touch every spinner change counts as
        // a user choice.
        userIsInteracting = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Set item defaul selected
        setItemDefaultSelected(Constantes.ITEM_CLIENTES);
    }

    /**
     * With each && pair binding before ||, any one of these counts as a filter: a state other than
     * "Clientes Activos", a name, a CUIT, a seller with getChangeSeller() == 1, or either solo
     * flag equal to "1". The state is read from mFilterCliente and the rest from the argument, the
     * same object at its only shown call. Example: a seller set with getChangeSeller() 0 and
     * nothing else gives false, leaving the banner to the seller check in getClientes.
     */
    private boolean checkIfFilterWasApplied(FilterCliente filterToCheck)
    {
        return !StringHelper.isEmpty(mFilterCliente.getClienteEstado()) && mFilterCliente.getClienteEstado().compareTo("Clientes Activos") != 0  ||
                !StringHelper.isEmpty(filterToCheck.getClienteNombre())  ||
                !StringHelper.isEmpty(filterToCheck.getCuit())  ||
                !StringHelper.isEmpty(filterToCheck.getVendedor()) &&  filterToCheck.getChangeSeller() == 1 ||
                !StringHelper.isEmpty(filterToCheck.getSoloHerrajes()) && filterToCheck.getSoloHerrajes().compareTo("1") == 0||
                !StringHelper.isEmpty(filterToCheck.getSoloTelas()) && filterToCheck.getSoloTelas().compareTo("1") == 0;

    }

    private void setClientStatus(String clientType)
    {
        switch (clientType)
        {
            case "Clientes Activos":
            {
                mchkOnlyActiveClients.setChecked(true);
                mchkOnlyInactiveClients.setChecked(false);
                break;
            }

            case "Clientes Inactivos":
            {
                mchkOnlyActiveClients.setChecked(false);
                mchkOnlyInactiveClients.setChecked(true);
                break;
            }

            case "Todos los Clientes":
            {
                mchkOnlyActiveClients.setChecked(true);
                mchkOnlyInactiveClients.setChecked(true);
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_FILTER_CLIENTE must match the request code passed to goToFilterClientWithParams
        // for the RIGHT drawable.
        if (requestCode == Constantes.REQUEST_FILTER_CLIENTE && resultCode == RESULT_OK)
        {
            // A CUIT in the result wins: it opens that client directly and the rest of the result
            // is not applied.
            FilterCliente filterResult = data.getParcelableExtra("KEY_FILTER_RESULT");

            if(!StringHelper.isEmpty(filterResult.getCuit()))
            {
                searchByCuit(filterResult.getCuit());
            }

            else
            {
                // The state goes to the checkboxes first, then the result replaces mFilterCliente
                // and its name fills the search box.
                setClientStatus(filterResult.getClienteEstado());
                mFilterCliente = filterResult;
                mEdtSearch.setText(filterResult.getClienteNombre());
                // Cleared so the programmatic seller selection below does not run the seller
                // listener and a second query; the next user touch sets it again.
                userIsInteracting = false;
                // The seller login from the result is turned back into its display name through
                // mVendedoresMap to select it.
                setSelectionSprinnerFilter(mSpnVendedores, mVendedoresLst, getKeyByValue(mVendedoresMap, filterResult.getVendedor()));
                // Threshold 0 lets suggestions show even for empty text.
                mEdtSearch.setThreshold(0);
                getClientes();
            }
        }
    }


    /**
     * Runs when the config broadcast arrives; from then on buildVendedorSpinner reads the seller
     * list from the config instead of requesting it.
     */
    public BroadcastReceiver alertBroadcastReConfig = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            mSellersAwaitConfig = false;
            buildVendedorSpinner();
            hideProgress();
        }
    };

    @Override
    public void onStart()
    {
        super.onStart();

        // Registered only while the activity is started, so a broadcast sent while it is stopped
        // is not received.
        registerAppReceiver(alertBroadcastReConfig, "RECONFIG_BROADCAST");
    }

    @Override
    public void onStop()
    {
        // Unregistered before super.onStop, pairing with the registration in onStart.
        unregisterReceiver(alertBroadcastReConfig);
        super.onStop();
    }
}
