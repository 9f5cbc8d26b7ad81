/*
 * Shows the rejected checks returned by PaymentController, filtered by a seller chosen in a
 * spinner and optionally by a client CUIT or a check serial number typed into two search bars.
 * Every reload goes through getChequesRechazados, which reads the spinner selection and the shared
 * mSearchedValue, so each search method first stores its value there and then triggers the
 * request. Results arrive in an SMResponse callback, are posted to the UI thread and end either in
 * showRecycler or in the empty state from showNoRejectedCheck. Spinner selections, refresh swipes,
 * taps on the clear icons, the search actions and onResume all trigger reloads.
 */
package com.norlezo.deposito.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ChequeRechazadoAdapter;
import com.norlezo.deposito.api.response.ChequesRechazadosResponse;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.entity.Vendedor;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Main: Payments section.
 * Displays a list of rejected checks found in the server filtering by parameter.
 */
public class ADChequeRechazadoActivity extends ADBaseActivity implements View.OnClickListener{
    /**
     * Passed as the first varargs value to getChequesRechazados so that an empty result names the
     * searched client; SEARCH_BY_SELLER does the same for the seller chosen in the spinner.
     */
    private final int SEARCH_BY_CLIENT = 1; // Search Code.
    private final int SEARCH_BY_SELLER = 2; // Search Code.
    /**
     * Sent as the filter with every request. It holds a client CUIT or a trimmed serial number,
     * and becomes null when either search bar is cleared. Changing the spinner doesn't reset it,
     * so the last search still applies to the new seller.
     */
    private String mSearchedValue; // Searched value for the request.
    /**
     * Built from the cached client list in builtAutoCompleteField. Its keys are the same strings
     * shown in the autocomplete dropdown, so a picked item looks up its CUIT directly.
     */
    private Map<String, String> mClientesMap; // Client search name to CUIT.
    private SwipeRefreshLayout mRefresh;
    private ChequeRechazadoAdapter mAdapter; // RecyclerView Adapter.
    private CustomEditText mEdtSearch;
    private CustomEditText mEdtSearchSerie;
    private TextView mTxtEmpty;
    private TextView mTxtTotalInfo;
    private String mCuitCliente;
    private String mScreenTitle;
    private RelativeLayout mRelativeNoRejectedCheck;
    private RecyclerView mRecyclerChequeRechazado;
    private int mItemsCount;
    /**
     * The list last shown, handed as is to the adapter in showRecycler.
     */
    private List<Cheque> mChequesRechazados;
    /**
     * Also holds four fixed entries mapped to themselves, including the separator row. It stays
     * null when the config has no sellers, and then getChequesRechazados returns without sending a
     * request.
     */
    private HashMap<String, String> mVendedoresMap; // Seller name to seller user code.
    private Spinner mSpnVendedores; // Spinner for Seller Name selection.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();

        setContentView(R.layout.activity_cheque_rechazado);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mRecyclerChequeRechazado = findViewById(R.id.recyclerChequeRechazado);
        mRelativeNoRejectedCheck = findViewById(R.id.relativeNoRejectedCheck);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mEdtSearch = findViewById(R.id.edtSearch);
        mTxtEmpty = findViewById(R.id.txtEmpty);
        mEdtSearchSerie = findViewById(R.id.edtSearchSerie);
        mViewForSnackbar = findViewById(R.id.relativeChequeRechazado);
        mSpnVendedores = findViewById(R.id.spnVendedores);

        // When login is required nothing below runs: no listeners and no spinner data.
        // mVendedoresMap then stays null, so the reload in onResume stops at its guard.
        if(shouldLogin())
            return;

        initialize();
        // Applies the portrait default widths to both search fields at startup.
        normalizeInputLarge(mEdtSearch, mEdtSearchSerie);

        mCuitCliente = getIntent().getStringExtra("KEY_CUIT");
        mScreenTitle = getIntent().getStringExtra("KEY_SCREEN_TITLE");
        // Appends the extra to the existing title after a space, e.g. a title T with the extra S
        // becomes "T S".
        if (!StringHelper.isEmpty(mScreenTitle))
            setTitle(getTitle() + " " +  mScreenTitle);
    }

    /**
     * Initializes main UI.
     */
    private void initialize(){
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
        ResourcesHelper.disableFullscreenKeyboard(new EditText[]{mEdtSearch, mEdtSearchSerie});
        setupNavigationDrawer();
        // builtAutoCompleteField fills mClientesMap and buildVendedoresSpinner fills
        // mVendedoresMap; searches and requests both depend on these maps.
        builtAutoCompleteField();
        buildVendedoresSpinner();

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // While the client field has text, the portrait layout hides the serial field and
                // widens the client field. Emptying the client field restores both.
                if (s != null && s.toString().length() > 0) {
                    enlargeInputAndHide(mEdtSearch, mEdtSearchSerie);
                } else {
                    normalizeInputLarge(mEdtSearch, mEdtSearchSerie);
                }
                setClearSearchByName();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEdtSearch.setDrawableClickListener(target -> {
            // LEFT is the slot where setClearSearchByName draws the close icon, so a tap there
            // clears the text, drops the filter and reloads. Taps on any other drawable are
            // ignored.
            switch (target) {
                case LEFT:
                    normalizeInputLarge(mEdtSearch, mEdtSearchSerie);
                    mEdtSearch.setText(Constantes.EMPTY);
                    mSearchedValue = null;
                    getChequesRechazados(true);
                    break;
                default:
                    break;
            }
        });

        // Only String items start a search; the adapter is built from strings in
        // builtAutoCompleteField.
        mEdtSearch.setOnItemClickListener( (parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof String)
                searchByName((String)item);
        });

        mEdtSearchSerie.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setClearSearchBySerie();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEdtSearchSerie.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    mEdtSearchSerie.setText(Constantes.EMPTY);
                    mSearchedValue = null;
                    getChequesRechazados(true);
                    break;
                default:
                    break;
            }
        });

        // The serial search runs only on the keyboard's Done action. Returning true consumes that
        // action, and any other action falls through to default handling.
        mEdtSearchSerie.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                if (mEdtSearchSerie != null && mEdtSearchSerie.getText() != null)
                    searchBySerie(mEdtSearchSerie.getText().toString());
                return true;
            }
            return false;
        });

        mRefresh.setOnRefreshListener(() -> {
            // Sets the base flag while the refresh request runs. The guard return and both
            // response callbacks in getChequesRechazados clear it again.
            mStopUserInteractions = true;
            getChequesRechazados(true);
        });
    }

    /**
     * Reloads the checks for the seller selected in the spinner.
     */
    private void setSpinnerChangeListener(Spinner spnVendedores) {
        spnVendedores.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Any selection reloads with SEARCH_BY_SELLER, so an empty result names the
                // selected seller.
                getChequesRechazados(true, SEARCH_BY_SELLER);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    /**
     * Shows the clear icon in the client search bar while it has text.
     */
    public void setClearSearchByName(){
        // The close icon goes in the left drawable slot, which is the slot the LEFT case of the
        // drawable click listener in initialize reacts to.
        boolean hasValue = mEdtSearch != null && mEdtSearch.getText().toString().length() > 0;
        if(hasValue)
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        else
            mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Shows the clear icon in the serial search bar while it has text.
     */
    public void setClearSearchBySerie(){
        boolean hasValue = mEdtSearchSerie != null && mEdtSearchSerie.getText().toString().length() > 0;
        if(hasValue)
            mEdtSearchSerie.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
        else
            mEdtSearchSerie.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * It is invoked when search is being used.
     */
    private void enlargeInputAndHide(CustomEditText editName, CustomEditText editSerie){
        // In landscape both fields are left unchanged.
        if(!ResourcesHelper.isLandscape(getApplicationContext())) {
            editSerie.setVisibility(View.GONE);
            // Width 0 with weight 2 lets the client field take the row space of the hidden serial
            // field. Margins are 8 dp on the left, right and bottom.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 2f);
            params.setMargins(ResourcesHelper.dpToPx(8), 0, ResourcesHelper.dpToPx(8), ResourcesHelper.dpToPx(8));
            editName.setLayoutParams(params);
        }
    }

    /**
     * Default sizes (search fields).
     */
    private void normalizeInputLarge(CustomEditText editName, CustomEditText editSerie){
        if(!ResourcesHelper.isLandscape(getApplicationContext())) {
            // Weights 0.7 and 1.3 give the client field almost twice the serial field's share of
            // the row width. Both fields get 8 dp side and bottom margins, and both are made
            // visible again.
            LinearLayout.LayoutParams paramsSerie = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.7f);
            LinearLayout.LayoutParams paramsName = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.3f);
            paramsSerie.setMargins(ResourcesHelper.dpToPx(8), 0, ResourcesHelper.dpToPx(8), ResourcesHelper.dpToPx(8));
            paramsName.setMargins(ResourcesHelper.dpToPx(8), 0, ResourcesHelper.dpToPx(8), ResourcesHelper.dpToPx(8));
            editSerie.setLayoutParams(paramsSerie);
            editName.setLayoutParams(paramsName);
            editName.setVisibility(View.VISIBLE);
            editSerie.setVisibility(View.VISIBLE);
            editName.requestLayout();
            editSerie.requestLayout();
        }
    }

    /**
     * Searches the checks by serial number (numeric, at least 4 digits).
     * @param serial
     */
    private void searchBySerie(String serial){
        // Input is silently ignored when it is empty, not a whole number after trimming, or
        // shorter than 4 characters. For example " 12345 " becomes "12345" and is searched, while
        // "123" does nothing.
        if(serial == null || StringHelper.isEmpty(serial) || !StringHelper.isLong(serial.trim()) || serial.trim().length() < 4)
            return;

        mSearchedValue = serial.trim();
        // Reloads without a search type, so an empty result shows the generic message.
        getChequesRechazados(true);
    }

    /**
     * Searches the checks of the client selected from the search bar.
     * Looks up the client's CUIT in the client map and searches by it.
     */
    private void searchByName(String name){
        // Purely numeric text is rejected, so the client field searches only by a name, never by a
        // typed number.
        if(name == null || StringHelper.isEmpty(name) || StringHelper.isLong(name))
            return;

        String cuit = mClientesMap.get(name);
        // An empty CUIT, or one that isn't exactly 11 characters long, shows the not-client
        // warning toast instead of starting a search.
        if(StringHelper.isEmpty(cuit) || cuit.length() != 11)
            DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
        else
            searchByCuit(cuit);
    }

    /**
     * Sends the client cuit to getChequesRechazados method.
     * @param cuit
     */
    private void searchByCuit(String cuit) {
        // Stored first because getChequesRechazados reads mSearchedValue when it builds the
        // request.
        mSearchedValue = cuit;
        getChequesRechazados(true, SEARCH_BY_CLIENT);
    }

    /**
     * Displays a dropdown list in the search bar.
     * The information is provided as a map struct which contains the client name with it's respective cuit.
     */
    private void builtAutoCompleteField() {
        // The map is created even when there are no clients, so searchByName never reads a null
        // map once initialize has run.
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();

        if (clientes == null || clientes.size() <= 0)
            return;

        List<String> clientesNames = new ArrayList<>();

        for(Cliente c : clientes){
            // Clients without a name or a CUIT are skipped. A repeated search name overwrites the
            // earlier CUIT in the map but is still added to the list twice.
            if(c == null || StringHelper.isEmpty(c.getNombre()) || StringHelper.isEmpty(c.getCuit()))
                continue;
            mClientesMap.put(c.getNombre_busquedas(), c.getCuit());
            clientesNames.add(c.getNombre_busquedas());
        }

        if (clientesNames.size() > 0){
            FilterWithSpaceAdapter<String> adapter = new FilterWithSpaceAdapter(getBaseContext(), R.layout.simple_spinner_item, clientesNames);
            // With a threshold of 1, suggestions open after the first typed character;
            // FilterWithSpaceAdapter does the matching.
            mEdtSearch.setThreshold(1);
            mEdtSearch.setAdapter(adapter);
        }
    }

    /**
     * Displays the empty state with the given message.
     * @param message
     */
    public void showNoRejectedCheck(String message) {
        mTxtEmpty.setText(message);
        mRelativeNoRejectedCheck.setVisibility(View.VISIBLE);
        mRecyclerChequeRechazado.setVisibility(View.GONE);
        // Resets the counter to zero for the empty state and hides the progress that the request
        // started.
        showTotalItemsInfo(0);
        hideProgress();
    }

    /**
     * Requests the rejected checks from PaymentController for the selected seller and searched value.
     * Defines which message is displayed when the list is empty, based on the search type.
     */
    private void getChequesRechazados(boolean showProgress, int ... searchType) {
        // Without seller data there is nothing to filter by, so this only clears the refresh
        // spinner and the interaction flag and sends nothing.
        if (mVendedoresMap == null) {
            mStopUserInteractions = false;
            mRefresh.setRefreshing(false);
            return;
        }

        if(showProgress)
            showProgress();

        PaymentController.getInstance().onGetChequesRechazados(UserController.getInstance().getUser(),
                mVendedoresMap.get(mSpnVendedores.getSelectedItem().toString().trim()), mSearchedValue,
                new SMResponse<ChequesRechazadosResponse>() {
                    @Override
                    public void onSuccess(ChequesRechazadosResponse chequesRechazadosResponse, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            mStopUserInteractions = false;
                            mRefresh.setRefreshing(false);

                            // An error flagged by checkErrors sends the user to login and skips
                            // the list update.
                            if (chequesRechazadosResponse != null && checkErrors(chequesRechazadosResponse.getError())) {
                                reLogin();
                                return;
                            }

                            ResourcesHelper.hideKeyboard(ADChequeRechazadoActivity.this);

                            // A null response, a null list and an empty list all lead to the empty
                            // state.
                            if (chequesRechazadosResponse != null && chequesRechazadosResponse.getCheques_rechazados() != null && chequesRechazadosResponse.getCheques_rechazados().size() > 0) {
                                showRecycler(chequesRechazadosResponse.getCheques_rechazados());
                            } else {
                                String message = getString(R.string.no_rejected_checks);

                                // Only the first varargs value counts. Calls made without a type,
                                // such as the refresh and serial-search calls, pass an empty array
                                // and get the generic message. A client search that returns
                                // nothing appends the client field's text to the by-client
                                // message.
                                if (searchType != null && searchType.length > 0){
                                    if (searchType[0] == SEARCH_BY_SELLER)
                                        message = getString(R.string.no_rejected_checks_by_seller) + mSpnVendedores.getSelectedItem().toString();
                                    if (searchType[0] == SEARCH_BY_CLIENT)
                                        message = getString(R.string.no_rejected_checks_by_client) + mEdtSearch.getText().toString();
                                }

                                showNoRejectedCheck(message);
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            mStopUserInteractions = false;
                            mRefresh.setRefreshing(false);

                            // The retry reloads without a search type. It keeps the seller and
                            // mSearchedValue but shows only the generic empty message.
                            DialogHelper.reintentar(ADChequeRechazadoActivity.this, view -> getChequesRechazados(true));
                        });
                    }
                });
    }

    /**
     * Generates Seller Spinner data structure.
     * Selects the logged user when it is a seller, otherwise the first option.
     */
    private void buildVendedoresSpinner() {

        ConfigResponse config = UserController.getInstance().getConfig();
        // With no configured sellers the spinner gets no adapter and mVendedoresMap stays null.
        if (config != null && config.getVendedores() != null && config.getVendedores().size() > 0) {
            mVendedoresMap = new HashMap<>();
            List<String> vendedores = new ArrayList<>();

            // The first four rows are fixed, and the fourth one is the underscore separator. That
            // is why the adapter below treats position 3 specially.
            vendedores.add("TODOS");
            vendedores.add("Deposito");
            vendedores.add("Oficina");
            vendedores.add("_______________________________________________________");
            mVendedoresMap.put("TODOS", "TODOS");
            mVendedoresMap.put("Deposito", "Deposito");
            mVendedoresMap.put("Oficina", "Oficina");
            mVendedoresMap.put("_______________________________________________________", "_______________________________________________________");

            for (Vendedor vendedor: config.getVendedores()) {
                // Sellers without a name are skipped, and names and user codes are trimmed. A
                // repeated name keeps the last user code in the map but appears twice in the list.
                if(vendedor == null || StringHelper.isEmpty(vendedor.getNombre())) {
                    continue;
                }
                mVendedoresMap.put(vendedor.getNombre().trim(), vendedor.getUsuario().trim());
                vendedores.add(vendedor.getNombre().trim());
            }

            User usuario = UserController.getInstance().getUser();

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.item_spinner_media, vendedores) {

                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    // Padding is given in pixels. The separator row (3) gets only bottom padding
                    // and gray text, the row above it (2) gets only top padding, and every other
                    // row gets 8 on top and bottom.
                    View v = super.getDropDownView(position, convertView, parent);
                    TextView tv = (TextView) v;
                    if(position == 3){
                        tv.setPadding(0,0,0, 8);
                    }
                    else if(position == 2){
                        tv.setPadding(0,8,0,0);
                    }
                    else {
                        tv.setPadding(0,8,0,8);
                    }
                    if (position == 3) {
                        tv.setTextColor(getResources().getColor(R.color.home_gray));
                    } else {
                        tv.setTextColor(Color.BLACK);
                    }
                    return v;
                }

                @Override
                public boolean isEnabled(int position) {
                    // The separator row can't be selected
                    return (position != 3);
                }
            };

            adapter.setDropDownViewResource(R.layout.simple_spinner_item);
            mSpnVendedores.setAdapter(adapter);
            setSpinnerChangeListener(mSpnVendedores);

            if(usuario.vendedor == 1)
                setSelection(adapter, mSpnVendedores, vendedores, usuario.nombre.trim());
            else
                mSpnVendedores.setSelection(0);
        }
    }

    /**
     * Toggle show for Checks list.
     */
    public void showCheque(){
            mRelativeNoRejectedCheck.setVisibility(View.GONE);
            mRecyclerChequeRechazado.setVisibility(View.VISIBLE);
    }

    /**
     * Pass a bundle with cheque information to the details activity and invokes it.
     */
    private void goToCheckDetails(Cheque cheque){
        Bundle bundle = new Bundle();
        // The check is passed to the detail screen as a Parcelable under KEY_CHEQUE.
        bundle.putParcelable("KEY_CHEQUE", cheque);
        IntentHelper.goToChequeRechazadoDetalleWithParams(this, bundle);
    }

    /**
     * Creates an Adapter instance and send the list of Checks to it.
     */
    private void showRecycler(List<Cheque> chequeRechazados) {
        showCheque();
        // The response list is kept and passed straight to a new adapter. Each call builds a new
        // single-column layout manager and a new adapter rather than updating the old ones.
        mChequesRechazados = chequeRechazados;
        mTxtTotalInfo.setVisibility(View.VISIBLE);
        mRelativeNoRejectedCheck.setVisibility(View.GONE);
        mRecyclerChequeRechazado.setVisibility(View.VISIBLE);
        mRecyclerChequeRechazado.setHasFixedSize(true);

        showTotalItemsInfo(mChequesRechazados.size());

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        mRecyclerChequeRechazado.setLayoutManager(layoutManager);

        mAdapter = new ChequeRechazadoAdapter(mChequesRechazados, this);
        mRecyclerChequeRechazado.setAdapter(mAdapter);

        // Tapping a card opens its detail screen; null items are ignored.
        mAdapter.mCallBack = (cheque, v) -> {
            if(cheque != null)
                goToCheckDetails(cheque);
        };

        hideProgress();
    }

    /**
     * Displays the total number of check with rejected status.
     */
    public void showTotalItemsInfo(int total){
        // The same total fills both count slots. For example, 5 checks render as the showing text,
        // 5, the of text, 5 and the checks label.
        mTxtTotalInfo.setText(getString(R.string.showing) + total + getString(R.string.of) + total + " " + getString(R.string.payment_checks));
    }

    /**
     * Reloads the checks and selects this option in the drawer menu.
     */
    @Override
    public void onResume(){
        super.onResume();
        // Reloads each time the screen comes back to the foreground, e.g. after returning from the
        // detail screen, keeping the current seller and search value. It also marks drawer item 4
        // as selected.
        getChequesRechazados(true);
        setItemDefaultSelected(4);
    }
}
