/*
 * Shows the contacts of one client, or of every client whose contacts match a typed name, in a
 * single-column list, and opens that client's orders, prices, notes, transports, pending payments
 * and info screens from a button panel. A client comes from the intent, from the autocomplete on
 * the first search field, or from a name typed and confirmed there. getContactosByCliente then
 * loads its contacts, and getClienteDetalle fills mClient when it is missing or holds another
 * cuit. The second field searches contacts by name through getContactos, which clears the client
 * field first. Both fields share mAdapter, mClient, mItemsCount and the header and panel
 * visibility through their text watchers. The autocomplete maps are built at the end of onCreate,
 * after the listeners that read them are attached.
 */
package com.norlezo.deposito.activities;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ContactsAdapter;
import com.norlezo.deposito.api.response.ClienteByCuitResponse;
import com.norlezo.deposito.api.response.ClienteNotasResponse;
import com.norlezo.deposito.api.response.ClientePreciosResponse;
import com.norlezo.deposito.api.response.ContactosResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Contacto;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.DrawableClickListener;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;
import com.norlezo.deposito.view.FullBottomSheetDialogFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives the choice made in the bottom sheet opened from a mobile number through onItemClick.
 */
public class ADContactosActivity extends ADBaseActivity implements FullBottomSheetDialogFragment.ItemClickListener {

    private RecyclerView mRecyclerContacts;
    private RelativeLayout mRelativeNoContacts;
    private String mSearchValue;
    /**
     * Replaced on each showRecycler call. It stays null until a list has been shown, and the
     * watchers check for that.
     */
    private ContactsAdapter mAdapter;
    private CustomEditText mEdtSearch;
    private CustomEditText mEdtSearchContacto;
    private SwipeRefreshLayout mRefresh;
    /**
     * Maps the upper-cased search name of a client to its cuit. Every lookup upper-cases its key
     * too, so matching ignores case.
     */
    private Map<String, String> mContactosMap;
    /**
     * Maps each cached client's cuit to its Cliente, so a tapped contact can carry its client to
     * the detail screen.
     */
    private Map<String, Cliente> mClientesMap;
    private TextWatcher mClienteContactoTextWatcher;
    private TextWatcher mContactoTextWatcher;
    private String mContactoNombre;
    /**
     * The client the option buttons act on. It is set from the intent or by getClienteDetalle, and
     * set to null when the contact field is emptied or the client field's clear icon is tapped.
     */
    Cliente mClient;
    /**
     * Number read from the tapped mobile text view, kept until the bottom sheet reports a choice
     * to onItemClick.
     */
    private String mTxtCelular;
    private RelativeLayout mRelativeHeader;
    private TextView mTxtCuit;
    private TextView mTxtClienteNombre;
    private LinearLayout mLinearButtons;
    private LinearLayout mLinearButtonOrders;
    private LinearLayout mLinearButtonContacts;
    private LinearLayout mLinearButtonTransports;
    private LinearLayout mLinearButtonPendingPayments;
    private LinearLayout mLinearButtonPrices;
    private LinearLayout mLinearButtonNotes;
    private LinearLayout mLinearButtonInfo;
    private TextView mTxtTotalInfo;
    /**
     * Total from the last non-empty response, kept as text for the second number of
     * showTotalItemsInfo. Empty responses leave it unchanged.
     */
    private String mItemsCount = "0";
    private String mSearchedValue;
    /**
     * The list handed to the current adapter. The refresh gesture sets it to null through
     * reloadOrders.
     */
    private List<Contacto> mContactos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_contactos);

        mRecyclerContacts = findViewById(R.id.recyclerContactos);
        mRelativeNoContacts = findViewById(R.id.relativeNoContacts);
        mEdtSearch = findViewById(R.id.edtSearch);
        mEdtSearchContacto = findViewById(R.id.edtSearchContacto);
        // Inherited field that receives this layout's root view.
        mViewForSnackbar = findViewById(R.id.relativeContactos);
        mTxtTotalInfo= findViewById(R.id.txtTotalInfo);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        // Null when the caller put no client in the intent. The else branch below then shows the
        // no-contacts message.
        mClient = getIntent().getParcelableExtra("KEY_CLIENTE");

        mFrameInit = findViewById(R.id.frame_init);
        mRelativeHeader = findViewById(R.id.relativeHeader);
        mTxtCuit = findViewById(R.id.txtCuit);
        mTxtClienteNombre = findViewById(R.id.txtClienteNombre);

        //Panel de opciones
        mLinearButtons = findViewById(R.id.linear_buttons);
        mLinearButtonOrders = findViewById(R.id.linear_button_order);
        mLinearButtonContacts = findViewById(R.id.linear_button_contacts);
        mLinearButtonTransports = findViewById(R.id.linear_button_transports);
        mLinearButtonPendingPayments = findViewById(R.id.linear_button_pending_payments);
        mLinearButtonPrices =findViewById(R.id.linear_button_prices);
        mLinearButtonNotes =findViewById(R.id.linear_button_notes);
        mLinearButtonInfo =findViewById(R.id.linear_button_info);

        // Each option button routes its taps to this activity's onClick.
        setListenerIfExists(mLinearButtonOrders,this);
        setListenerIfExists(mLinearButtonPrices,this);
        setListenerIfExists(mLinearButtonContacts,this);
        setListenerIfExists(mLinearButtonTransports,this);
        setListenerIfExists(mLinearButtonPendingPayments,this);
        setListenerIfExists(mLinearButtonNotes,this);
        setListenerIfExists(mLinearButtonInfo,this);

        // When shouldLogin returns true, setup stops here, so no listeners, drawer, search or
        // autocomplete are set up.
        if (shouldLogin()) {
            return;
        }

        initialize();
        setupNavigationDrawer();

        // The watchers are already attached by initialize, so setting the name below fires the
        // client watcher. On phones it hides the contact field and widens this one before the
        // contacts request is sent.
        if(mClient != null && !StringHelper.isEmpty(mClient.getCuit())){
            if(!StringHelper.isEmpty(mClient.getNombre())) {
                mEdtSearch.setText(mClient.getNombre());
            }
            mSearchValue = mClient.getCuit();
            getContactosByCliente(mClient.getCuit());
        }else{
            showNoContacts();
        }

        // Until this runs, mContactosMap and mClientesMap are null.
        builtAutoCompleteField();
    }

    /**
     * Only acts on non-tablets. It hides the second field and gives the first a weight of 2 with
     * 24 by 30 pixel margins, so the first field fills the row while text is typed.
     */
    private void enlargeInputAndHide(CustomEditText edtSearchByName, CustomEditText edtSearchByClient){
        if(!ResourcesHelper.isTablet(getApplicationContext())) {
            edtSearchByClient.setVisibility(View.GONE);
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    2.0f
            );
            p.setMargins(24, 30, 24, 30);
            edtSearchByName.setLayoutParams(p);
        }
    }

    /**
     * Reverses enlargeInputAndHide on non-tablets. One params object with weight 1 is set on both
     * fields, so they share the row equally, and both are made visible again.
     */
    private void normalizeInputLarge(CustomEditText edtSearchByName, CustomEditText edtSearchByClient){
        if(!ResourcesHelper.isTablet(getApplicationContext())) {
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    1.0f
            );
            p.setMargins(24, 30, 24, 30);
            edtSearchByName.setLayoutParams(p);
            edtSearchByClient.setLayoutParams(p);

            edtSearchByName.setVisibility(View.VISIBLE);
            edtSearchByClient.setVisibility(View.VISIBLE);
        }
    }

    private void initialize() {

        // The intro overlay shown next is hidden three seconds after each onResume.
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{mEdtSearch, mEdtSearchContacto});
        showProgressInit();

        // The refresh spinner is stopped at once. reloadOrders only sets the list reference to
        // null and hides the total text; no request is sent from here.
        mRefresh.setOnRefreshListener(() -> {
            mRefresh.setRefreshing(false);
            reloadOrders();
        });

        mEdtSearch.addTextChangedListener(getClienteWatcher());
        mEdtSearchContacto.addTextChangedListener(getContactoClienteWatcher());
        // The left icon of this field is the close icon placed there by setClearSearchByName.
        // Tapping it drops the search and the client, collapses the header and panel, and shows
        // the empty-client message.
        mEdtSearch.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    mEdtSearch.setText(Constantes.EMPTY);
                    mSearchedValue = null;
                    mClient = null;
                    normalizeInputLarge(mEdtSearch, mEdtSearchContacto);
                    setVisibilityIfExist(mRelativeHeader, View.GONE);

                    mLinearButtons.setVisibility(View.GONE);
                    showEmptyClient();
                    break;
                default:
                    break;
            }
        });

        // Only the key-down of Enter is consumed and starts a name search. The matching key-up and
        // all other keys return false and pass on.
        mEdtSearch.setOnKeyListener((view, i, keyEvent) -> {
            if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (i == KeyEvent.KEYCODE_ENTER)) {
                if (mEdtSearch != null && mEdtSearch.getText() != null) {
                    //Si hicieron enter e ingreso en el campo de texto algo buscamos por nombre
                    searchByName(mEdtSearch.getText().toString());
                }
                return true;
            }
            return false;
        });

        // A chosen suggestion is upper-cased and looked up in mContactosMap. Contacts are
        // requested only when a cuit is found for it.
        mEdtSearch.setOnItemClickListener((adapterView, view, i, l) -> {
            Object item = adapterView.getItemAtPosition(i);
            if (item instanceof String) {
                //Si selecciono un nombre de la lista entonces lo achicamos
                normalizeInputLarge(mEdtSearch, mEdtSearchContacto);

                String valItem = (String) item;
                String cuit = mContactosMap.get(valItem.toUpperCase());
                if (!StringHelper.isEmpty(cuit)) {
                    getContactosByCliente(cuit);
                }
            }
        });

        // enableClearSearch puts the search icon on the left and the close icon on the right of
        // this field. Right clears the name, which fires the contact watcher, and left runs the
        // contact search.
        mEdtSearchContacto.setDrawableClickListener(new DrawableClickListener() {

            @Override
            public void onClick(DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        mContactoNombre = Constantes.EMPTY;
                        mEdtSearchContacto.setText(Constantes.EMPTY);
                        showEmptyClient();
                        break;
                    case LEFT:
                        getContactos();
                        break;
                    default:
                        break;
                }
            }

        });

        // The keyboard's Done action runs the same contact search as the left icon.
        mEdtSearchContacto.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    getContactos();
                    return true; // consume.
                }
                return false; // pass on to other listeners.
            }
        });
    }

    private void reloadOrders() {
        mContactos = null;
        mTxtTotalInfo.setVisibility(View.GONE);
    }

    /**
     * With text, the field gets the search icon on the left and the close icon on the right. When
     * empty, all icons are removed, so there is nothing left to tap until text is typed again.
     */
    public void enableClearSearch(EditText editText) {
        Boolean mustShowRightIcon = editText.getText().toString().length() > 0 ? true : false;

        if (mustShowRightIcon) {
            editText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_lupa, 0, R.drawable.ic_close_black, 0);
        } else {
            editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * The close icon goes in the left slot, which is the position the client field's drawable
     * listener reacts to.
     */
    public void setClearSearchByName() {
        Boolean mustShowRightIcon = mEdtSearch != null && mEdtSearch.getText().toString().length() > 0 ? true : false;

        if (mustShowRightIcon) {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        } else {
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Text made only of digits is ignored, as is null or empty text. The trimmed, upper-cased name
     * must map to an 11-character cuit. For example, " abc " looks up "ABC"; an 11-character value
     * goes to searchByCuit, and anything else gives a warning toast.
     */
    private void searchByName(String nombre) {
        if (nombre != null && !StringHelper.isEmpty(nombre) && !StringHelper.isLong(nombre.trim())) {
            String cuit = mContactosMap.get(nombre.trim().toUpperCase());
            if (!StringHelper.isEmpty(cuit) && cuit.trim().length() == 11) {
                searchByCuit(cuit);
            } else {
                DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
            }
        }
    }


    /**
     * Both maps are rebuilt from the client list cached in OrderController. Every client is put in
     * mClientesMap by cuit. Clients lacking a name or cuit are left out of the suggestions. When
     * two clients share a search name, the later one wins in the map, while the list keeps both
     * entries.
     */
    private void builtAutoCompleteField() {
        mContactosMap = new HashMap<String, String>();
        mClientesMap = new HashMap<String, Cliente>();
        List<Cliente> lClientes = OrderController.getInstance().getmClientes();
        if (lClientes != null && lClientes.size() > 0) {
            List<String> lValues = new ArrayList<String>();
            for (Cliente cliente : lClientes) {
                mClientesMap.put(cliente.getCuit(), cliente);

                if (cliente == null || StringHelper.isEmpty(cliente.getNombre())
                        || StringHelper.isEmpty(cliente.getCuit())) {
                    continue;
                }
                mContactosMap.put(cliente.getNombre_busquedas().toUpperCase(), cliente.getCuit());
                lValues.add(cliente.getNombre_busquedas());
            }
            if (lValues.size() > 0) {
                FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter<String>(this.getBaseContext(), R.layout.simple_spinner_item, lValues);
                // A threshold of 1 shows suggestions from the first typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    /**
     * Keeps the searched cuit and hands it to the inherited getClienteByCuit.
     */
    private void searchByCuit(String cuit) {
        mSearchedValue = cuit;
        getClienteByCuit(cuit);
    }

    //Filtra contactos al buscar por nombre de cliente o cuit
    private TextWatcher getClienteWatcher() {
        // Created once and cached, so clearClienteSearch can detach and reattach the same
        // instance. A new instance would leave the old one attached.
        if (mClienteContactoTextWatcher == null) {
            mClienteContactoTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s!=null && s.length() > 0) {
                        // Typing widens this field on phones; clearing it restores both fields.
                        enlargeInputAndHide(mEdtSearch, mEdtSearchContacto);
                    } else {
                        normalizeInputLarge(mEdtSearch, mEdtSearchContacto);
                    }

                    if (mAdapter != null) {
                        // The filter receives the typed client text with a "2" in front; typing
                        // "ana" filters with "2ana". Keep the prefix when changing this call. The
                        // adapter is replaced on each showRecycler call, so this filters the list shown last.
                        mAdapter.getFilter().filter("2" + s.toString());

                        // The contact field's icons are refreshed only while a list adapter
                        // exists.
                        enableClearSearch(mEdtSearchContacto);
                    }

                    setClearSearchByName();
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Redraws the current list after every change to the client field.
                    update();
                }
            };
        }

        return mClienteContactoTextWatcher;
    }

    //Guarda el nombre de contacto ingresado para la busqueda
    private TextWatcher getContactoClienteWatcher() {
        // Cached for the same reason as the client watcher: clearContactosSearch removes and
        // re-adds this exact instance.
        if (mContactoTextWatcher == null) {
            mContactoTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    enableClearSearch(mEdtSearchContacto);
                    // Stores the typed text for the next getContactos request.
                    mContactoNombre = s.toString();

                    // Emptying the contact field also drops the current client and hides the
                    // option panel.
                    if (StringHelper.isEmpty(s.toString())) {
                        mClient = null;
                        mLinearButtons.setVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    update();
                }
            };
        }

        return mContactoTextWatcher;
    }

    /**
     * Shares its views with showEmptyClient and only differs in the message. The total line shows
     * 0 against the last stored mItemsCount.
     */
    public void showNoContacts(){
        TextView txtNoContacts = findViewById(R.id.text);
        String message =  getString(R.string.no_contacts);
        txtNoContacts.setText(message);
        mRelativeNoContacts.setVisibility(View.VISIBLE);
        mRecyclerContacts.setVisibility(View.GONE);
        showTotalItemsInfo(0);
    }

    public void showEmptyClient(){
        TextView txtNoContacts = findViewById(R.id.text);
        String message =  getString(R.string.empty_contacts);
        txtNoContacts.setText(message);
        mRelativeNoContacts.setVisibility(View.VISIBLE);
        mRecyclerContacts.setVisibility(View.GONE);
        showTotalItemsInfo(0);
    }

    //Dado un cuit obtenemos los contactos del mismo
    public void getContactosByCliente(String cuit) {
        // The response handling runs through runOnUiThread because it updates views.
        UserController.getInstance().onGetContactos(UserController.getInstance().getUser(), cuit, false, new SMResponse<ContactosResponse>() {
            @Override
            public void onSuccess(ContactosResponse oResponse, int statusCode) {
                runOnUiThread(() -> {

                    ResourcesHelper.hideKeyboard(ADContactosActivity.this);

                    if (oResponse != null && oResponse.getContactos() != null && oResponse.getContactos().size() > 0) {

                        // The client detail is requested only when mClient is null or holds
                        // another cuit, so a client passed in the intent is not fetched again.
                        if(mClient == null || mClient.getCuit().compareTo(cuit) != 0) {
                            getClienteDetalle(cuit);
                        }
                        mItemsCount = String.valueOf(oResponse.getContactos().size());
                        // Client lists are built with the adapter's icons enabled; contact-name
                        // searches pass false.
                        showRecycler(oResponse.getContactos(), true);

                        if(mRelativeHeader != null) {
                            mRelativeHeader.setVisibility(View.VISIBLE);
                            // The name comes from mClient only when it holds this cuit.
                            // getClienteDetalle sets mClient later and writes the name then.
                            mTxtCuit.setText(StringHelper.getCuitFormat(cuit));
                            if (mClient != null && cuit.equals(mClient.getCuit())) {
                                mTxtClienteNombre.setText(mClient.getNombre());
                            } else {
                                mTxtClienteNombre.setText(Constantes.EMPTY);
                            }
                        }

                        // clearContactosSearch detaches the contact watcher while clearing.
                        // Without that, the empty text would set mClient to null and hide this
                        // panel again.
                        mLinearButtons.setVisibility(View.VISIBLE);
                        clearContactosSearch();
                    } else {
                        // With no contacts, the panel stays visible only when a client object is
                        // already known.
                        mLinearButtons.setVisibility(mClient != null ? View.VISIBLE : View.GONE);
                        showNoContacts();
                    }
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                // The retry dialog repeats the request with the same cuit.
                runOnUiThread(() -> DialogHelper.reintentar(ADContactosActivity.this, view -> getContactosByCliente(cuit)));
            }
        });
    }

    /**
     * Runs only when the client field has text. Its watcher is detached during the clear, so the
     * filter, layout and icon updates it triggers do not run. The header and panel are hidden
     * because name-search results are not tied to one client.
     */
    public void clearClienteSearch(){
        if(!StringHelper.isEmpty(mEdtSearch.getText().toString())) {
            mEdtSearch.removeTextChangedListener(getClienteWatcher());
            mEdtSearch.setText(Constantes.EMPTY);
            setClearSearchByName();
            mEdtSearch.addTextChangedListener(getClienteWatcher());

            mRelativeHeader.setVisibility(View.GONE);
            mLinearButtons.setVisibility(View.GONE);
        }
    }

    /**
     * Runs only when the contact field has text. Its watcher is detached so the clear does not set
     * mClient to null or hide the option panel.
     */
    public void clearContactosSearch(){
        if(!StringHelper.isEmpty(mEdtSearchContacto.getText().toString())) {
            mEdtSearchContacto.removeTextChangedListener(getContactoClienteWatcher());
            mEdtSearchContacto.setText(Constantes.EMPTY);

            enableClearSearch(mEdtSearchContacto);
            mEdtSearchContacto.addTextChangedListener(getContactoClienteWatcher());
        }
    }

    //Busca contactos por el nombre de contacto ingresado
    public void getContactos() {
        // The progress shown here is hidden first thing in both callbacks.
        showProgress();
        clearClienteSearch();

        // mContactoNombre stays null until the contact field's text changes for the first time.
        UserController.getInstance().onGetClienteContactos(UserController.getInstance().getUser(), mContactoNombre, new SMResponse<ContactosResponse>() {
            @Override
            public void onSuccess(ContactosResponse oResponse, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    ResourcesHelper.hideKeyboard(ADContactosActivity.this);
                    // An error reported in the response sends the user to log in again and leaves
                    // the list as it was.
                    if (oResponse != null && checkErrors(oResponse.getError())) {
                        reLogin();
                        return;
                    }

                    if (oResponse != null && oResponse.getContactos() != null && oResponse.getContactos().size() > 0) {
                        mItemsCount = String.valueOf(oResponse.getContactos().size());
                        showRecycler(oResponse.getContactos(), false);
                    } else {

                        showNoContacts();
                    }

                    ResourcesHelper.hideKeyboard(ADContactosActivity.this);
                });
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                // A failure only hides the keyboard and the progress; unlike the other requests,
                // it offers no retry.
                ADContactosActivity.this.runOnUiThread(() -> {
                    ResourcesHelper.hideKeyboard(ADContactosActivity.this);
                    hideProgress();
                });
            }
        });
    }

    /**
     * Each call builds a new layout manager and adapter, so filters and updates act on the list
     * shown last.
     */
    private void showRecycler(List<Contacto> contactos, boolean iconsEnabled) {
        Log.e("ERROR", "Mostrando lista");
        this.mContactos = contactos;

        mRelativeNoContacts.setVisibility(View.GONE);
        mRecyclerContacts.setVisibility(View.VISIBLE);
        mRecyclerContacts.setHasFixedSize(true);

        showTotalItemsInfo(contactos.size());

        // One span laid out vertically gives a single-column list.
        StaggeredGridLayoutManager recyclerLayout = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerContacts.setLayoutManager(recyclerLayout);
        mAdapter = new ContactsAdapter(mContactos, this, iconsEnabled);
        mRecyclerContacts.setAdapter(mAdapter);

        // Dispatches on the id of the view tapped inside a row. Taps on any view not listed below
        // open the contact detail.
        mAdapter.mCallBack = (contacto, view) -> {
            switch (view.getId()) {
                case R.id.imgPhone:
                    checkCallPhonePermission(contacto.getCelular());
                    break;
                case R.id.txtTelFijo:
                case R.id.imgTelFijo:
                    checkCallPhonePermission(contacto.getFijo());
                    break;
                case R.id.imgWhatsapp:
                    ResourcesHelper.launchWhatsapp(contacto.getCelular().trim(), ADContactosActivity.this);
                    break;
                case R.id.imgTxt:
                    ResourcesHelper.sendSms(contacto.getCelular().trim(), ADContactosActivity.this);
                    break;
                case R.id.txtCelular:
                    // The number is taken from the displayed text rather than the contact, and
                    // kept for onItemClick when the bottom sheet answers.
                    mTxtCelular = ((TextView)view).getText().toString();
                    FullBottomSheetDialogFragment mCustomBottomSheetDialogFragment = FullBottomSheetDialogFragment.newInstance();
                    mCustomBottomSheetDialogFragment.show(getSupportFragmentManager(), "add_photo_dialog_fragment");
                    break;
                case R.id.txtEmail:
                    ResourcesHelper.sendGmail(contacto.getEmail(), this);
                    break;
                default:
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("KEY_CONTACTO", contacto);
                    Log.e("ERROR", "CONTACTO CLIENTE CUIT " + contacto.getCliente_cuit());

                    // The client comes from the cached map, so the bundle holds null when the
                    // contact's cuit is not among the cached clients.
                    bundle.putParcelable("KEY_CLIENTE", mClientesMap.get(contacto.getCliente_cuit()));
                    IntentHelper.goToContactoDetalle(this, bundle);

                    break;
            }
        };
    }

    /**
     * For example, a total of 12 and 5 shown gives "Mostrando 5 de 12 contactos". In this class it
     * is called with the full list size or with 0.
     */
    public void showTotalItemsInfo(int totalItemsShowed){
        mTxtTotalInfo.setText("Mostrando " + totalItemsShowed + " de " + mItemsCount + " contactos");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    /**
     * Called after each text change in either search field; does nothing until a list has been
     * shown.
     */
    public void update() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * mClient is replaced only when the response has a client with a non-empty name, and that name
     * is then written into the header. Otherwise a warning toast appears. Both branches hide the
     * progress, and a failure offers a retry through getClienteByCuit for the same cuit.
     */
    public void getClienteDetalle(String cuit){
        showProgress();
        UserController.getInstance().onGetClienteByCuit(cuit, new SMResponse<ClienteByCuitResponse>() {
            @Override
            public void onSuccess(ClienteByCuitResponse oResponse, int statusCode) {
                runOnUiThread(() -> {
                    if (oResponse != null && oResponse.getCliente() != null && !StringHelper.isEmpty(oResponse.getCliente().getNombre())) {
                        mClient = oResponse.getCliente();
                        if (mRelativeHeader != null) {
                            mTxtClienteNombre.setText(mClient.getNombre());
                        }
                    } else {
                        //No se encontro con ese cuit o sea que no hay detalle del cliente
                        DialogHelper.showTopToast(ADContactosActivity.this, getString(R.string.client_not_found), AlertType.WarningType.getValue());
                    }

                    hideProgress();
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();

                    DialogHelper.reintentar(ADContactosActivity.this, view -> getClienteByCuit(cuit));
                });
            }
        });

    }

    @Override
    public void onItemClick(String item) {
        // Does nothing when no mobile number was stored. Codes other than the three below are
        // ignored.
        if(!StringHelper.isEmpty(mTxtCelular)){
            switch (item) {
                case "WSP":
                    ResourcesHelper.launchWhatsapp(mTxtCelular, this);
                    break;
                case "TEL":
                    checkCallPhonePermission(mTxtCelular);
                    break;
                case "SMS":
                    ResourcesHelper.sendSms(mTxtCelular, ADContactosActivity.this);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One bundle is shared by the cases below; only the info and pending-payments cases fill
        // it.
        Bundle bundle = new Bundle();
        switch (view.getId()){
            case R.id.imgIconOrder:
                // The order, notes, price and info cases use mClient without checking it. Pending
                // payments checks it and its cuit first, and transports does the same check inside
                // goToTransports.
                goToPedidosCliente(mClient.getCuit());
                break;
            case R.id.imgIconNotes:
                goToClienteNotas();
                break;
            case R.id.imgIconPrice:
                // The progress is hidden in the prices callback.
                showProgress();
                goToClientPrices(mClient.getCuit());
                break;
            case R.id.imgIconTransport:
                goToTransports();
                break;
            case R.id.linear_button_order:
                goToPedidosCliente(mClient.getCuit());
                break;
            case R.id.linear_button_transports:
                goToTransports();
                break;
            case R.id.linear_button_notes:
                goToClienteNotas();
                break;
            case R.id.linear_button_info:
                bundle.putParcelable("KEY_CLIENTE", mClient);
                IntentHelper.goToClienteDetalle(this, bundle);
                break;
            case R.id.linear_button_pending_payments:
                if(mClient != null && !StringHelper.isEmpty(mClient.getCuit())) {
                    bundle.putParcelable("KEY_CLIENTE_OBJ", mClient);
                    IntentHelper.goToPendingPaymentsWithParams(this, bundle);
                }else{
                    DialogHelper.showTopToast(this, getString(R.string.client_or_empty_cuit), AlertType.WarningType.getValue());
                }
                break;
            case R.id.linear_button_prices:
                showProgress();
                goToClientPrices(mClient.getCuit());
                break;
        }
    }

    /**
     * Copies the client's counters into the bundle under the keys shown, passing the string values
     * through StringHelper.getValue and the two integers as they are.
     */
    private void goToPedidosCliente(String cuit){
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CUIT", cuit);
        bundle.putString("Pedidos 30 d\u00edas", StringHelper.getValue(mClient.getPedidos_30()));
        bundle.putString("Pedidos 90 d\u00edas", StringHelper.getValue(mClient.getPedidos_90()));
        bundle.putString("KEY_CHEQUES", StringHelper.getValue(mClient.getCheques()));
        bundle.putString("PENDIENTES", StringHelper.getValue(mClient.getPedidos_entregas()));
        bundle.putString("Pedidos para Cobrar", StringHelper.getValue(mClient.getPedidos_pago()));
        bundle.putInt("cortinas", mClient.getCortinas());
        bundle.putInt("herrajes", mClient.getHerrajes());

        IntentHelper.goToPedidosWithResult(this, bundle);
    }

    //Obtiene la lista de precios del cuit seleccionado y abre la pantalla de precios del cliente
    final void goToClientPrices(String cuit){
        PaymentController.getInstance().onClientePrecios(UserController.getInstance().getUser(), cuit, new SMResponse<ClientePreciosResponse>() {
            @Override
            public void onSuccess(ClientePreciosResponse oResponse, int statusCode) {
                runOnUiThread(() -> {
                    if(oResponse != null && checkErrors(oResponse.getError())){
                        reLogin();
                        return;
                    }

                    if (oResponse != null && oResponse.getCliente_precios() != null) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelableArrayList("KEY_CLIENT_PRICES", new ArrayList<>(oResponse.getCliente_precios()));
                        bundle.putParcelable("KEY_CLIENTE", mClient);
                        bundle.putString("KEY_CUIT", oResponse.getCliente().getCuit());
                        bundle.putString("KEY_VENDEDOR", oResponse.getCliente().getVendedor());
                        IntentHelper.goToClientePrecios(ADContactosActivity.this, bundle);
                    }

                    hideProgress();
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADContactosActivity.this, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The retry repeats the request with the same cuit.
                            ADContactosActivity.this.goToClientPrices(cuit);
                        }
                    });
                });

            }
        });
    }

    private void goToTransports(){
        // Without a client that has a cuit, nothing happens and no message is shown.
        if(mClient != null && !StringHelper.isEmpty(mClient.getCuit())){
            showProgress();
            UserController.getInstance().onGetClienteByCuit(mClient.getCuit(), new SMResponse<ClienteByCuitResponse>() {
                @Override
                public void onSuccess(ClienteByCuitResponse oResponse, int statusCode) {
                    runOnUiThread(() -> {
                        if (oResponse != null) {
                            if(checkErrors(oResponse.getError())){
                                reLogin();
                                return;
                            }

                            hideProgress();

                            Bundle bundle = new Bundle();
                            bundle.putParcelable("KEY_CLIENTE", mClient);
                            // The transport list is added only when the response has one, so the
                            // next screen may get just the client.
                            if(oResponse.getTransportes() != null){
                                bundle.putParcelableArrayList("KEY_TRANSPORTS", new ArrayList<>(oResponse.getTransportes()));
                            }
                            IntentHelper.goToClienteTransporte(ADContactosActivity.this, bundle);
                        } else {
                            hideProgress();
                        }
                    });
                }

                @Override
                public void onFailure(IOException e, int statusCode) {
                    runOnUiThread(() -> {
                        hideProgress();

                        DialogHelper.reintentar(ADContactosActivity.this, view -> ADContactosActivity.this.goToTransports());
                    });
                }
            });

        }
    }

    private void goToClienteNotas(){
        showProgress();
        // Uses mClient's cuit directly, so a client must be set before this runs.
        UserController.getInstance().onGetClienteNotas(mClient.getCuit(), new SMResponse<ClienteNotasResponse>() {
            @Override
            public void onSuccess(ClienteNotasResponse oResponse, int statusCode) {
                runOnUiThread(() -> {
                    // With a null response nothing is opened and the progress is hidden.
                    if (oResponse != null) {
                        // When the response reports an error, the user is sent to log in again and
                        // the notes screen is not opened.
                        if(checkErrors(oResponse.getError())){
                            reLogin();
                            return;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("KEY_CLIENTE", mClient);
                        bundle.putParcelable("KEY_CLIENT_NOTES", oResponse.getNotas());
                        IntentHelper.goToClienteNotas(ADContactosActivity.this, bundle);

                        hideProgress();
                    } else {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                ADContactosActivity.this.runOnUiThread(() -> {
                    hideProgress();

                    // The retry repeats the whole notes request for the current mClient.
                    DialogHelper.reintentar(ADContactosActivity.this, view -> {
                        ADContactosActivity.this.goToClienteNotas();
                    });
                });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is created on the UI thread here, so the overlay is hidden on that thread
        // 3000 ms after every resume, whether loading has finished or not.
        new Handler().postDelayed(() -> {
            hideProgressInit();
        }, 3000);
    }
}
