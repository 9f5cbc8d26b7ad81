/*
 * Shows a searchable, filterable list of remitos (delivery notes) and routes taps to detail,
 * creation and filter screens. onCreate either shows a list passed in the intent or loads every
 * remito. initialize wires each search field, the seller spinner and the client autocomplete so
 * that each one edits the single shared mFilter and calls searchRemitos. Each successful load
 * passes through showRecycler, which rebuilds the adapter and runs the one-time redirect requested
 * by the launching intent. onActivityResult fills the fields from a returned filter and refreshes
 * rows edited on detail screens.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.RemitosAdapter;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.RemitosResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.Remito;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.entity.UserPermission;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ADRemitosActivity extends ADBaseActivity implements View.OnClickListener {

    private ArrayAdapter<String> mVendedorAdapter;

    private RecyclerView mRecyclerRemitos;
    private RemitosAdapter mAdapter;
    private CustomEditText mEdtSearch;
    private TextView mTxtTotalInfo;
    private FloatingActionButton mFabNewRemito;
    private ImageView mImgClose;
    private RelativeLayout mRelativeSearchAlert;
    private RelativeLayout mRelativeNoRemits;
    /**
     * Search criteria shared by every field, the spinner and the filter screen; each input changes
     * only its own criterion, and null means no filter has been built yet.
     */
    private Filter mFilter;
    private boolean mIsFiltered;
    private String mFrom;

    private Remito mRemito;

    /**
     * Last non-empty list shown; an empty search result leaves it unchanged, so clearing a field
     * can show it again through showRecycler.
     */
    private List<Remito> mRemitos;
    private String mItemsCount;

    /**
     * Time of the last numeric edit of at least three characters, compared against mDelay by
     * input_finish_checker to tell when typing has stopped.
     */
    private long mLastTextEdit = 0;
    private long mDelay = 1000; // in ms

    /**
     * Created during construction on the main thread, so posted runnables run on the UI thread and
     * can touch views.
     */
    private Handler mHandler = new Handler();

    private Spinner mSpnVendedor;
    private List<String> mVendedorList;
    private Map<String, String> mVendedoresMap;
    private String mDefaultSeller;
    private SwipeRefreshLayout mRefresh;
    private CustomEditText mEdtNumeroRemito;
    private CustomEditText mEdtFechaDesde;
    private CustomEditText mEdtMontoDesde, mEdtMontoHasta,mEdtMontoDolares;

    /**
     * Stays false until the first touch or key event, so the spinner's own initial selection
     * callback does not start a search.
     */
    private boolean userIsInteracting;
    /**
     * Maps each client's search name, as offered by the autocomplete, to its CUIT.
     */
    private Map<String, String> mClientesMap;

    // Runs the search once the user has stopped typing
    private Runnable input_finish_checker = new Runnable() {
        // Every edit posts its own delayed copy, and only a copy that runs at least 500 ms after
        // the latest edit searches. Example: edits at t=10000 and t=10800 post runs at 11000 and
        // 11800; 11000 > 11300 fails, 11800 > 11300 passes, so one search runs.
        public void run() {
            if (System.currentTimeMillis() > (mLastTextEdit + mDelay - 500)) {
                // Always reads mEdtSearch, whichever field's watcher posted the run.
                checkIfSearchingIfNeeded(mEdtSearch.getText().toString().trim());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views found below must exist before initialize and showRecycler use them, so
        // setContentView comes before both.
        super.onCreate(savedInstanceState);

        setOrientation();
        setContentView(R.layout.activity_remitos);
        setTitle(R.string.item_remitos);
        mEdtSearch = findViewById(R.id.edtSearch);
        mRelativeSearchAlert = findViewById(R.id.relative_search_alert);
        mRecyclerRemitos = findViewById(R.id.recyclerRemitos);
        mRelativeNoRemits = findViewById(R.id.relativeNoRemits);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mEdtNumeroRemito = findViewById(R.id.edtNumeroRemito);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mFrameInit = findViewById(R.id.frame_init);
        mRefresh = findViewById(R.id.swipe_refresh_layout);

        mImgClose = findViewById(R.id.imgClose);
        mImgClose.setOnClickListener(this);

        mFabNewRemito = findViewById(R.id.fabNewReceipt);
        mFabNewRemito.setOnClickListener(this);

        if (mEdtFechaDesde!= null) {
            mEdtFechaDesde.setText(Constantes.EMPTY);
        }

        // Remitos Monto -->
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        setOnTextChangeListener(mEdtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        setOnTextChangeListener(mEdtMontoHasta);
        mEdtMontoDolares = findViewById(R.id.edtMontoDolares);
        setOnTextChangeListener(mEdtMontoDolares);
        // Remitos Monto <--

        mSpnVendedor = findViewById(R.id.spnVendedor);
        // When the caller passes a ready list it is shown without a network call; otherwise the
        // full list is fetched.
        mRemitos = getIntent().getParcelableArrayListExtra("KEY_REMITOS");
        mFrom = getIntent().getStringExtra("KEY_CAM_SCANNER_FROM");
        mRemito = getIntent().getParcelableExtra("KEY_REMITO");
        if (mRemitos != null) {
            showRecycler(mRemitos);
        } else {
            getRemitosAll();
        }
        setupNavigationDrawer();
        initialize();
    }

    /**
     * Runs after each list display or empty load, so the screen named by the launching intent
     * opens on top of the list. The original extras are forwarded unchanged, and a passed Remito
     * chooses the details screen over the remito screen. mFrom is cleared afterwards, so later
     * reloads and searches do not redirect again.
     */
    private void checkIfShouldRedirect() {
        if (!StringHelper.isEmpty(mFrom)) {
            if (mRemito != null) {
                IntentHelper.goToRemitoDetailsWithResult(this, getIntent().getExtras());
            } else {
                IntentHelper.goToRemito(this, getIntent().getExtras());
            }
        }
        mFrom = Constantes.EMPTY;
    }

    private void showRecycler(List<Remito> remitos) {

        // The alert marks results as filtered only when the filter has a real criterion, as judged
        // by checkIfFilterWasApplied.
        if (mFilter != null && checkIfFilterWasApplied(mFilter)) {
            setVisibilityIfExist(mRelativeSearchAlert, View.VISIBLE);
        } else {
            setVisibilityIfExist(mRelativeSearchAlert, View.GONE);
        }
        mRelativeNoRemits.setVisibility(View.GONE);
        mRecyclerRemitos.setVisibility(View.VISIBLE);

        mItemsCount = String.valueOf(remitos.size());

        mRecyclerRemitos.setHasFixedSize(true);
        showTotalItemsInfo(remitos.size());
        // A one-column vertical staggered grid; a new adapter is built on every call, so the
        // callback below is set again each time.
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerRemitos.setLayoutManager(staggeredGridLayoutManager);
        mAdapter = new RemitosAdapter(remitos, this);
        mRecyclerRemitos.setAdapter(mAdapter);
        mAdapter.mCallBack = (remito, view) -> {
            Bundle extras = new Bundle();
            extras.putParcelable("KEY_REMITO", remito);
            extras.putString("KEY_PEDIDO_ID", remito.getPedido());
            // The stored order detail is cleared first, so the details screen cannot pick up data
            // from an earlier remito.
            StorageHelper.getInstance().remove("KEY_PEDIDO_DETALLE");
            IntentHelper.goToRemitoDetailsWithParams(this, extras);
        };
        checkIfShouldRedirect();
        ResourcesHelper.hideKeyboard(this);
        hideProgress();
    }

    private void initialize() {
        // Pull-to-refresh always reloads the unfiltered list, without using mFilter.
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
        mRefresh.setOnRefreshListener(() -> getRemitosAll());

        buildUserSpinner();

        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch);
        mEdtSearch.addTextChangedListener(getWatcher());
        // The left drawable (close icon) clears the text, the filter and the alert, then shows
        // mRemitos again without a network call. The right drawable (filter icon) opens the filter
        // screen.
        mEdtSearch.setDrawableClickListener(position -> {
            switch (position) {
                case LEFT:
                    mIsFiltered = false;
                    mEdtSearch.setText(Constantes.EMPTY);
                    mFilter = null;
                    showRecycler(mRemitos);
                    mRelativeSearchAlert.setVisibility(View.GONE);
                    removeFilterRecibos();
                    break;
                case RIGHT:
                    // REQUEST_FILTER_REMITO is handled in onActivityResult, which applies the
                    // returned filter and searches with it.
                    IntentHelper.goToFilterRemitosWithParams(this, null, Constantes.REQUEST_FILTER_REMITO);
                    break;
            }
        });

        // A chosen suggestion is turned into its CUIT through mClientesMap. An 11-digit CUIT then
        // becomes a CUIT filter in checkIfSearchingIfNeeded, and a missing CUIT makes that call do
        // nothing.
        mEdtSearch.setOnItemClickListener(((parent, view, position, id) -> {
            Object selectedItem = parent.getItemAtPosition(position);
            if (selectedItem instanceof String) {
                String cuit = mClientesMap.get(selectedItem);
                if (!StringHelper.isEmpty(cuit)) {
                    StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", (String) selectedItem);
                    StorageHelper.getInstance().putPreferences("KEY_CLIENT_CUIT_FILTERED", cuit);
                }
                checkIfSearchingIfNeeded(cuit);
            }
        }));

        if (mEdtNumeroRemito != null) {
            ResourcesHelper.disableFullscreenKeyboard(mEdtNumeroRemito);
            mEdtNumeroRemito.addTextChangedListener(getWatcher());
            mEdtNumeroRemito.setDrawableClickListener(position -> {
                switch (position) {
                    case LEFT:
                        mIsFiltered = false;
                        mEdtNumeroRemito.setText(Constantes.EMPTY);
                        mFilter = null;
                        showRecycler(mRemitos);
                        mRelativeSearchAlert.setVisibility(View.GONE);
                        removeFilterRecibos();
                        break;
                }
            });
            // Returning false lets the keyboard still handle DONE (for example by closing) after
            // the search starts.
            mEdtNumeroRemito.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mIsFiltered= true;
                    checkIfSearchingIfNeeded(mEdtNumeroRemito.getText().toString());
                }
                return false;
            });
        }

        if (mEdtFechaDesde != null) {
            ResourcesHelper.disableFullscreenKeyboard(mEdtFechaDesde);
            mEdtFechaDesde.addTextChangedListener(getWatcher());
            mEdtFechaDesde.setDrawableClickListener(position -> {
                switch (position) {
                    case LEFT:
                        mIsFiltered = false;
                        mEdtFechaDesde.setText(Constantes.EMPTY);
                        if(mFilter!= null) {
                            mFilter.setFecha_desde(null);
                            searchRemitos(mFilter);
                        }
                        checkIfSearchingIfNeeded(mEdtFechaDesde.getText().toString());
                        break;
                }
            });
            // The typed date is stored as fecha_desde before the search helper adds any CUIT or
            // order id.
            mEdtFechaDesde.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mIsFiltered = true;
                    if (mFilter == null) {
                        mFilter = new Filter();
                    }
                    mFilter.setFecha_desde(mEdtFechaDesde.getText().toString());
                    checkIfSearchingIfNeeded(mEdtFechaDesde.getText().toString());
                }
                return false;
            });
        }

        if (mEdtMontoDesde != null) {
            ResourcesHelper.disableFullscreenKeyboard(mEdtMontoDesde);
            mEdtMontoDesde.addTextChangedListener(getWatcher());
            mEdtMontoDesde.setDrawableClickListener(position -> {
                switch (position) {
                    case LEFT:
                        mIsFiltered = false;
                        mEdtMontoDesde.setText(Constantes.EMPTY);
                        if(mFilter!= null) {
                            mFilter.setMonto_desde(null);
                            searchRemitos(mFilter);
                        }
                        showHideSearchMonto(mEdtMontoDesde);
                        break;
                }
            });
            // The field holds display text such as "1.234,56"; removing "." and then turning ","
            // into "." gives "1234.56". Both bounds are re-read so that editing one field does not
            // lose the other.
            mEdtMontoDesde.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mFilter == null) {
                        mFilter = new Filter();
                    }
                    mFilter.setMonto_desde(mEdtMontoDesde.getText().toString()
                            .replace(".", "")
                            .replace(",", "."));
                    mFilter.setMonto_hasta(mEdtMontoHasta.getText().toString()
                            .replace(".", "")
                            .replace(",", "."));
                    mIsFiltered = true;
                    searchRemitos(mFilter);
                }
                return false;
            });
        }

        if (mEdtMontoHasta != null) {
            ResourcesHelper.disableFullscreenKeyboard(mEdtMontoHasta);
            mEdtMontoHasta.addTextChangedListener(getWatcher());
            mEdtMontoHasta.setDrawableClickListener(position -> {
                switch (position) {
                    case LEFT:
                        mIsFiltered = false;
                        mEdtMontoHasta.setText(null);
                        if(mFilter!= null) {
                            mFilter.setMonto_hasta(null);
                            searchRemitos(mFilter);
                        }
                        showHideSearchMonto(mEdtMontoHasta);
                        break;
                }
            });
            // Same conversion as the lower bound, with both bounds read from their fields before
            // searching.
            mEdtMontoHasta.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mFilter == null) {
                        mFilter = new Filter();
                    }
                    mFilter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".", "").replace(",", "."));
                    mFilter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".", "").replace(",", "."));
                    mIsFiltered = true;
                    searchRemitos(mFilter);
                }
                return false;
            });
        }

        if (mEdtMontoDolares != null) {
            ResourcesHelper.disableFullscreenKeyboard(mEdtMontoDolares);
            mEdtMontoDolares.addTextChangedListener(getWatcher());
            mEdtMontoDolares.setDrawableClickListener(position -> {
                switch (position) {
                    case LEFT:
                        mIsFiltered = false;
                        mEdtMontoDolares.setText(Constantes.EMPTY);
                        if(mFilter!= null) {
                            mFilter.setDolares(null);
                            searchRemitos(mFilter);
                        }
                        break;
                }
            });
            // Uses the same thousands-separator removal and decimal-comma conversion as the peso
            // bounds, for the dollar amount.
            mEdtMontoDolares.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mFilter == null) {
                        mFilter = new Filter();
                    }
                    mFilter.setDolares(mEdtMontoDolares.getText().toString().replace(".", "").replace(",", "."));
                    mIsFiltered = true;
                    searchRemitos(mFilter);
                }
                return false;
            });
        }

        if (mSpnVendedor != null) {
            mSpnVendedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (userIsInteracting) {
                        String vendedor = (String) parent.getItemAtPosition(position);
                        StorageHelper.getInstance().putPreferences("KEY_SELLER_FILTERED", String.valueOf(vendedor));
                        vendedor = (String) parent.getItemAtPosition(position);
                        if (!mSpnVendedor.getSelectedItem().toString().equalsIgnoreCase("TODOS")) {
                            if (mFilter == null) {
                                mFilter = new Filter();
                            }
                            mIsFiltered = true;
                            mFilter.setVendedor(mVendedoresMap.get(vendedor));
                        } else {
                            if (mFilter != null) {
                                mFilter.setVendedor(Constantes.EMPTY);
                            }
                        }
                        searchRemitos(mFilter);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        // Autocomplete needs the client list already loaded in OrderController; with no clients,
        // mEdtSearch gets no adapter.
        builtAutoCompleteField();
        removeFilterRecibos();
    }

    /**
     * Null, empty or non-numeric text starts no search; non-numeric text shows a warning toast
     * instead. Numeric text of exactly 11 digits becomes a CUIT criterion, e.g. "20123456789". Any
     * other length, e.g. "4521", becomes the order id and is saved in preferences.
     */
    private void checkIfSearchingIfNeeded(String text) {
        if (text != null && !StringHelper.isEmpty(text)) {
            if (mFilter == null) {
                mFilter = new Filter();
            }
            if (StringHelper.isLong(text.trim())) {
                mIsFiltered = true;
                if (text.trim().length() == 11) {
                    mFilter.setCuit(text);
                } else {
                    mFilter.setPedido_id(text);
                    StorageHelper.getInstance().putPreferences("KEY_RECEIPT_NUMBER_FILTERED", text);
                }
                searchRemitos(mFilter);
            } else {
                DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
            }
        }
    }

    /**
     * Only clients with both a name and a CUIT are offered; the suggestion text and map key are
     * the search name. If two clients share a search name, the later one's CUIT wins. Suggestions
     * appear after one typed character.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if (clientes != null && clientes.size() > 0) {
            List<String> clientNames = new ArrayList<>();
            for (Cliente cliente : clientes) {
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    clientNames.add(cliente.getNombre_busquedas());
                }
            }
            if (clientNames.size() > 0) {
                FilterWithSpaceAdapter clientAdapter = new FilterWithSpaceAdapter<>(getBaseContext(), R.layout.simple_spinner_item, clientNames);
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(clientAdapter);
            }
        }
    }

    private void buildUserSpinner() {
        if (mSpnVendedor != null) {

            User user = UserController.getInstance().getUser();
            UserPermission permission = UserController.getInstance().getUserPermission();
            ConfigResponse configResponse = UserController.getInstance().getConfig();

            if (permission != null && configResponse != null) {
                mVendedorList = new ArrayList<>();
                mVendedoresMap = new HashMap<>();
                mVendedorList.add("TODOS");
                mVendedoresMap.put("TODOS", "todos");
                mDefaultSeller = "TODOS";

                for (User usuario_remito : configResponse.getUsuarios_remitos()) {
                    if (usuario_remito != null && !StringHelper.isEmpty(usuario_remito.getNombre())) {
                        if (user != null && !StringHelper.isEmpty(usuario_remito.getUsuario()) && !StringHelper.isEmpty(user.usuario)) {
                            // Usernames are compared ignoring case, so the seller matching the
                            // logged-in user becomes the default.
                            if (usuario_remito.getUsuario().toLowerCase().compareTo(user.usuario.toLowerCase()) == 0) {
                                mDefaultSeller = usuario_remito.getNombre();
                            }
                        }
                        mVendedoresMap.put(usuario_remito.getNombre(), usuario_remito.getUsuario());
                        mVendedorList.add(usuario_remito.getNombre());
                    }
                }
                if (permission.getPedidos_admin().compareTo("1") == 0 || permission.getAdministracion().compareTo("1") == 0) {
                    mDefaultSeller = "TODOS";
                }
                mVendedorAdapter = new ArrayAdapter<String>(this,
                        android.R.layout.simple_spinner_dropdown_item,
                        mVendedorList);
                mSpnVendedor.setAdapter(mVendedorAdapter);
            }
        }
    }

    /**
     * "0,00" counts as empty here, so a zeroed amount field shows no close icon, just like a blank
     * one.
     */
    public void showHideSearchMonto(CustomEditText edit) {
        if (edit != null) {
            if ((edit.getText().toString()).compareTo("0,00") != 0 && (edit.getText().toString()).compareTo(Constantes.EMPTY) != 0) {
                edit.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
            } else {
                edit.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Loads every remito for the current user with no filter. Callbacks move to the UI thread
     * before touching views. An error that checkErrors flags sends the user to log in again. A
     * response without a list still runs the pending redirect. A failure offers a retry that
     * repeats the same call.
     */
    private void getRemitosAll() {
        showProgress();
        OrderController.getInstance().onRemitosAll(UserController.getInstance().getUser(), new SMResponse<RemitosResponse>() {
            @Override
            public void onSuccess(RemitosResponse response, int status) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null && response.getError() != null && checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                    if (response != null && response.getRemitos() != null) {
                        mRemitos = response.getRemitos();
                        showRecycler(mRemitos);
                    } else{
                        checkIfShouldRedirect();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int status) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADRemitosActivity.this, view1 -> getRemitosAll());
                });
            }
        });
    }

    /**
     * Each call returns a new watcher instance. A numeric entry of three or more characters
     * schedules input_finish_checker after mDelay, and every change refreshes the icons on
     * mEdtSearch.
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
            public void afterTextChanged(Editable s) {
                if (StringHelper.isLong(s.toString()) && s.length() >= 3) {
                    mLastTextEdit = System.currentTimeMillis();
                    mHandler.postDelayed(input_finish_checker, mDelay);
                }
                showHideSearch(mEdtSearch);
            }
        };
    }


    /**
     * The close icon goes on the left and the filter icon on the right, matching the LEFT and
     * RIGHT drawable handlers in initialize. Tablets never show the filter icon.
     */
    public void showHideSearch(CustomEditText editSearchText) {
        if (editSearchText != null) {
            boolean showClose = editSearchText != null && editSearchText.getText().toString().length() > 0;
            if (showClose) {
                editSearchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
                if (!ResourcesHelper.isTablet(getApplicationContext())) {
                    editSearchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, R.drawable.ic_filter, 0);
                }
            } else {
                if (!ResourcesHelper.isTablet(getApplicationContext())) {
                    editSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                } else {
                    editSearchText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

    // Formats the typed digits as an amount with two decimals ("1.234,56")
    private void setOnTextChangeListener(EditText edt) {
        if (edt != null) {
            edt.addTextChangedListener(new TextWatcher() {
                // Last text this watcher wrote; when the new text equals it, the change is its own
                // echo and nothing is reformatted.
                private String current = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    if (!StringHelper.isEmpty(edt.getText().toString())) {
                        if (!s.toString().equals(current)) {
                            // The listener is removed while setText runs, so its own edit does not
                            // call it again.
                            edt.removeTextChangedListener(this);
                            // Every typed digit shifts the value by one cent. Example: "123456"
                            // becomes 1234.56, which the CANADA format gives as "$1,234.56". After
                            // "$" is removed and the separators are swapped through "%", it reads
                            // "1.234,56".
                            String cleanString = s.toString().replaceAll("[$,.\\s]", "");
                            double parsed = Double.parseDouble(cleanString);
                            String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format((parsed / 100));
                            formatted = formatted.replace("$", "").replace("€", "").replace(",", "%").replace(".", ",").replace("%", ".");
                            current = formatted;
                            edt.setText(formatted);
                            // Keeps the cursor at the end after reformatting, so further digits
                            // are appended.
                            edt.setSelection(formatted.length());
                            edt.addTextChangedListener(this);
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    /**
     * Runs the filtered query for the current user. An empty or missing list shows zero, the
     * search alert and the no-results view, while keeping mRemitos. A non-empty list replaces
     * mRemitos. A failure offers a retry with the same filter object.
     */
    private void searchRemitos(Filter filter) {
        showProgress();
        PaymentController.getInstance().onGetRemitosFilter(UserController.getInstance().getUser(), filter, new SMResponse<RemitosResponse>() {
            @Override
            public void onSuccess(RemitosResponse response, int status) {
                runOnUiThread(() -> {
                    hideProgress();
                    if (response != null) {
                        if (checkErrors(response.getError())) {
                            reLogin();
                        } else if (response.getRemitos() == null || response.getRemitos().size() == 0) {
                            showTotalItemsInfo(0);
                            mRelativeSearchAlert.setVisibility(View.VISIBLE);
                            showNoRemitos();
                        } else {
                            mRemitos = response.getRemitos();
                            showRecycler(mRemitos);
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int status) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADRemitosActivity.this, view1 -> searchRemitos(filter));
                });
            }
        });
    }

    private boolean isFilterEmpty(Filter filter) {
        return filter == null ||
                StringHelper.isEmpty(filter.getAnio())
                        && StringHelper.isEmpty(filter.getCuit())
                        && StringHelper.isEmpty(filter.getFecha_desde())
                        && StringHelper.isEmpty(filter.getFecha_hasta())
                        && StringHelper.isEmpty(filter.getMes())
                        && filter.getMonto_desde().compareTo("0.00") == 0
                        && filter.getMonto_hasta().compareTo("0.00") == 0
                        && (StringHelper.isEmpty(filter.getVendedor()) || filter.getVendedor().toLowerCase().compareTo(getDefaultSeller().toLowerCase()) == 0)
                        && filter.getEstado().toUpperCase().compareTo("TODOS") == 0;
    }

    /**
     * Hides the list and shows the empty-state view; the counter text is updated by the caller.
     */
    private void showNoRemitos() {
        setVisibilityIfExist(mRelativeNoRemits, View.VISIBLE);
        setVisibilityIfExist(mRecyclerRemitos, View.GONE);
    }

    /**
     * Amounts of "0.00" and the currency "ARS" count as unset. Any other value in number, client
     * name, amounts, start date, CUIT or currency counts as a filter; seller and order id are not
     * checked.
     */
    private boolean checkIfFilterWasApplied(Filter filter) {
        return !StringHelper.isEmpty(filter.getNumero()) ||
                !StringHelper.isEmpty(filter.getClienteNombre()) ||
                (!StringHelper.isEmpty(filter.getMonto_hasta()) && filter.getMonto_hasta().compareTo("0.00") != 0) ||
                (!StringHelper.isEmpty(filter.getMonto_desde()) && filter.getMonto_desde().compareTo("0.00") != 0) ||
                !StringHelper.isEmpty(filter.getFecha_desde()) ||
                !StringHelper.isEmpty(filter.getCuit()) ||
                (!StringHelper.isEmpty(filter.getMoneda()) && filter.getMoneda().compareTo("ARS") != 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Constantes.REQUEST_FILTER_REMITO && resultCode == RESULT_OK) {
            // The returned filter replaces the current one whole, including criteria set from the
            // fields on this screen.
            mFilter = data.getParcelableExtra("KEY_FILTER_RESULT");
            if (mFilter != null) {
                mEdtSearch.removeTextChangedListener(getWatcher());
                if (!StringHelper.isEmpty(mFilter.getClienteNombre())) {
                    mEdtSearch.setText(mFilter.getClienteNombre());
                }
                // The remito number is copied to its own field only on tablets.
                if (!StringHelper.isEmpty(mFilter.getNumero()) && ResourcesHelper.isTablet(getApplicationContext())) {
                    mEdtNumeroRemito.setText(mFilter.getNumero());
                }
                if (StringHelper.isEmpty(mFilter.getClienteNombre()) && StringHelper.isEmpty(mFilter.getNumero())) {
                    mEdtSearch.setText(Constantes.EMPTY);
                }

                if (mVendedoresMap != null) {
                    // The spinner is set to the name whose user code matches the filter's seller,
                    // found through a reverse lookup of mVendedoresMap.
                    setSelectionSprinner(mSpnVendedor, mVendedorList, getKeyByValue(mVendedoresMap, mFilter.getVendedor()));
                }

                if (mEdtFechaDesde != null && !StringHelper.isEmpty(mFilter.getFecha_desde())) {
                    mEdtFechaDesde.setText(mFilter.getFecha_desde());
                } else if (mEdtFechaDesde != null){
                    mEdtFechaDesde.setText(Constantes.EMPTY);
                }
                mEdtSearch.addTextChangedListener(getWatcher());

                if (mEdtMontoDesde != null && !StringHelper.isEmpty(mFilter.getMonto_desde())) {
                    // Setting the text passes through the amount formatter, so a stored "1234.56"
                    // is read as the digits "123456" and shown as "1.234,56".
                    mEdtMontoDesde.setText(mFilter.getMonto_desde());
                }

                if (mEdtMontoHasta != null && !StringHelper.isEmpty(mFilter.getMonto_hasta())) {
                    mEdtMontoHasta.setText(mFilter.getMonto_hasta());
                }

                // The search runs after the fields are filled, using the returned filter as it is.
                searchRemitos(mFilter);
            }
        }

        // Any return from REQUEST_REMITO reloads the whole list, whatever the result code.
        if (requestCode == Constantes.REQUEST_REMITO) {
            getRemitosAll();
        }

        if (requestCode == Constantes.REQUEST_PEDIDO_DETALLE || requestCode == Constantes.REQUEST_REMITO_DETALLE) {
            if (resultCode == RESULT_OK) {
                // A remito edited on a detail screen replaces the entry with the same id in place.
                // set does not change the list's structure, so the loop can go on. With no list
                // loaded, the whole list is fetched instead.
                Remito remito = data.getParcelableExtra("KEY_REMITO");
                if(remito != null){
                    if(mRemitos!= null && mRemitos.size() >0) {
                        for (Remito listedRemito : mRemitos) {
                            if (listedRemito.getId() == remito.getId()) {
                                mRemitos.set(mRemitos.indexOf(listedRemito), remito);
                                if(mAdapter!= null){
                                    mAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        getRemitosAll();
                    }
                }
            }
        }

    }

    /**
     * Shows the count of rows currently displayed, or zero for an empty search result.
     */
    public void showTotalItemsInfo(int count) {
        mTxtTotalInfo.setText("Mostrando " + count + " remitos");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The stored temporary order id is removed first, so the new-remito screen starts
            // without it.
            case R.id.fabNewReceipt:
                StorageHelper.getInstance().remove("KEY_TEMP_ORDER_ID");
                IntentHelper.goToNewRemito(this);
                break;
            case R.id.imgClose:
                mEdtSearch.setText(Constantes.EMPTY);
                if (mSpnVendedor != null) {
                    mSpnVendedor.setSelection(0);
                }
                if(mEdtFechaDesde!= null){
                    mEdtFechaDesde.setText(Constantes.EMPTY);
                }
                if(mEdtMontoDesde!= null){
                    mEdtMontoDesde.setText(Constantes.EMPTY);
                }
                if(mEdtMontoHasta!= null){
                    mEdtMontoHasta.setText(Constantes.EMPTY);
                }
                if(mEdtNumeroRemito!= null){
                    mEdtNumeroRemito.setText(Constantes.EMPTY);
                }
                if(mEdtMontoDolares!= null){
                    mEdtMontoDolares.setText("0,00");
                }

                mRelativeSearchAlert.setVisibility(View.GONE);
                removeFilterRecibos();
                mIsFiltered = false;
                mFilter = null;
                getRemitosAll();
                break;
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        userIsInteracting = true;
    }
}
