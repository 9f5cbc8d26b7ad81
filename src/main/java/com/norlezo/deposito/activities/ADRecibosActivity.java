/*
 * Shows a list of payment receipts and lets the user narrow it by client autocomplete, receipt
 * number, start date, amount range, dollar amount and seller. Each input writes its part into the
 * shared mFilter and sends the whole filter through PaymentController.onReceipt. Results get a
 * fresh adapter in the RecyclerView, or switch to the no-receipts view when empty. mRecibos keeps
 * the unfiltered list from the intent, and the clear actions show it again. Results from the
 * filter, new-receipt and receipt-detail screens arrive in onActivityResult, which refills the
 * fields or merges receipts into mRecibos.
 */
package com.norlezo.deposito.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ReceiptsAdapter;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.api.response.ReciboDetalleResponse;
import com.norlezo.deposito.api.response.RecibosResponse;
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
import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.entity.UserPermission;
import com.norlezo.deposito.model.entity.Vendedor;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;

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
 * Acts as its own click listener: onClick handles the new-receipt button and the close image.
 */
public class ADRecibosActivity extends ADBaseActivity implements View.OnClickListener {

    /**
     * Shown by showEmpty in place of the list when a search returns nothing.
     */
    private RelativeLayout mRelativeNoReceipts;
    /**
     * Made visible by showRecycler whenever mIsFiltered is true, and hidden otherwise or by the
     * clear actions.
     */
    private RelativeLayout mRelativeSearchAlert;
    private RecyclerView mRecyclerRecibos;
    private ReceiptsAdapter mAdapter;
    /**
     * Unfiltered receipts from the intent, never null after onCreate's setup. New and edited
     * receipts from other screens are merged here. Search results are shown but never stored here.
     */
    private List<Recibo> mRecibos;
    /**
     * Size of the list last passed to showRecycler, kept as text.
     */
    private String mItemsCount;
    private TextView mTxtTotalInfo;
    private SwipeRefreshLayout mRefresh;
    private CustomEditText mEdtSearch;
    /**
     * Unlike mEdtSearch, this and the next four fields are null-checked before most uses, so a
     * layout may leave them out.
     */
    private CustomEditText mEdtNumeroRecibo;
    private CustomEditText mEdtFechaDesde;
    private CustomEditText mEdtMontoDesde;
    private CustomEditText mEdtMontoHasta;
    private CustomEditText mEdtMontoDolares;
    private FloatingActionButton mFabNewReceipt;

    /**
     * Milliseconds between a qualifying edit and the run of input_finish_checker it posts.
     */
    private long mDelay = 1000;
    /**
     * Time of the last numeric edit of three or more characters, written by getWatcher's
     * afterTextChanged and read by input_finish_checker.
     */
    private long mLastTextEdit = 0;
    /**
     * Created with the no-argument constructor while the activity is built, so it posts to that
     * thread's looper and input_finish_checker runs where views may be touched.
     */
    private Handler mHandler = new Handler();

    /**
     * Seeds the date picker and receives each picked date, so the picker reopens at the last
     * chosen day; it starts at the current date.
     */
    private Calendar mCalendarDesde = Calendar.getInstance();

    private Spinner mSpnCurrency;
    private Spinner mSpnVendedor;
    private List<String> mVendedorList;
    private ArrayAdapter<String> mVendedorAdapter;
    private Map<String, String> mVendedoresMap;
    /**
     * Read only by showRecycler to show the search alert; searches set it true and every clear
     * action sets it false.
     */
    private boolean mIsFiltered;
    /**
     * Shared by all inputs: null means no filter. Each listener creates it lazily, sets only its
     * own criterion and sends the whole object, so earlier criteria stay until cleared or until
     * the filter screen replaces the object.
     */
    private Filter mFilter;
    /**
     * Maps each client's nombre_busquedas to its CUIT for the autocomplete item click; built by
     * builtAutoCompleteField.
     */
    private Map<String, String> mClientesMap;
    private String mDefaultSeller;
    private ImageView mImgClose;

    // Runs the search once the user has stopped typing for a while
    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            // Each qualifying edit posts its own run and none is removed, so this check decides
            // which runs search. A run posted at edit time E fires at E + 1000 and searches only
            // if the latest edit L came less than 500 ms after E. Edits at 0 and 300 ms: both runs
            // search. Edits at 0 and 600 ms: the first run is skipped and the second searches at
            // 1600.
            if (System.currentTimeMillis() > (mLastTextEdit + mDelay - 500)) {
                // Reads mEdtSearch no matter which field's watcher posted the run.
                checkIfSearchingIfNeeded(mEdtSearch.getText().toString().trim());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setOrientation();

        setContentView(R.layout.activity_recibos);

        mRecyclerRecibos = (RecyclerView) findViewById(R.id.recyclerRecibos);
        mRelativeNoReceipts = (RelativeLayout) findViewById(R.id.relativeNoReceipts);
        mViewForSnackbar = findViewById(R.id.relativeReceipts);
        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);
        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        mEdtSearch = (CustomEditText) findViewById(R.id.edtSearch);
        mFabNewReceipt = (FloatingActionButton) findViewById(R.id.fabNewReceipt);
        mRelativeSearchAlert = (RelativeLayout) findViewById(R.id.relative_search_alert);
        mEdtNumeroRecibo = (CustomEditText) findViewById(R.id.edtNumeroRecibo);
        mEdtFechaDesde = (CustomEditText) findViewById(R.id.edtFechaDesde);
        if (mEdtFechaDesde != null) {
            mEdtFechaDesde.setText(Constantes.EMPTY);
        }
        mEdtMontoDesde = (CustomEditText) findViewById(R.id.edtMontoDesde);
        // The amount formatter goes on the amount fields here, before initialize adds the search
        // watcher to the same fields.
        setOnTextChangeListener(mEdtMontoDesde);
        mEdtMontoHasta = (CustomEditText) findViewById(R.id.edtMontoHasta);
        setOnTextChangeListener(mEdtMontoHasta);
        mEdtMontoDolares = (CustomEditText) findViewById(R.id.edtMontoDolares);
        setOnTextChangeListener(mEdtMontoDolares);
        mSpnVendedor = (Spinner) findViewById(R.id.spnVendedor);
        mImgClose = (ImageView) findViewById(R.id.imgClose);
        // imgClose is used without a null check, so the layout must contain it.
        mImgClose.setOnClickListener(this);

        mFabNewReceipt.setOnClickListener(this);

        // When shouldLogin() is true, setup stops here. Only the close image and the new-receipt
        // button have listeners, and mRecibos stays null.
        if (shouldLogin()) {
            return;
        }

        // The initial list may be missing from the intent. In that case the list stays hidden
        // until a search returns, and clearing a search or adding a receipt starts from an empty one.
        mRecibos = getIntent().getParcelableArrayListExtra("KEY_RECEIPTS");
        removeFilterRecibos();
        if (mRecibos != null) {
            showRecycler(mRecibos);
        } else {
            mRecibos = new ArrayList<>();
        }

        // Must follow the mRecibos assignment, because the clear actions wired in initialize call
        // showRecycler(mRecibos).
        initialize();

        setupNavigationDrawer();

        setTextChangeListener(mEdtNumeroRecibo);

        // Makes a click on the start-date field open the date picker; picking a date searches at
        // once through updatePaymentDate.
        initialize(mEdtFechaDesde, mCalendarDesde);
    }

    private void initialize() {
        buildUserSpinner();

        // Swiping down only clears the refresh indicator; no data is requested.
        mRefresh.setOnRefreshListener(() -> {
            mRefresh.setRefreshing(false);
        });

        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch);
        mEdtSearch.addTextChangedListener(getWatcher());
        // LEFT is the ic_close_black icon and RIGHT the ic_filter icon, both placed by
        // showHideSearch. The filter icon exists only on phones.
        mEdtSearch.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    // Drops the whole filter, not just this field's text, and shows the unfiltered
                    // mRecibos again.
                    mIsFiltered = false;
                    mEdtSearch.setText(Constantes.EMPTY);
                    mFilter = null;
                    showRecycler(mRecibos);
                    mRelativeSearchAlert.setVisibility(View.GONE);
                    removeFilterRecibos();
                    break;
                case RIGHT:
                    // The right icon opens the filter screen with REQUEST_FILTER_RECIBO and no
                    // prefilled values.
                    IntentHelper.goToFilterRecibosWithParams(this, null, Constantes.REQUEST_FILTER_RECIBO);
                    break;
                default:
                    break;
            }
        });

        // A suggestion tap looks up the CUIT for the tapped name. When one is found, the name and
        // CUIT are stored in preferences for the filter screen. A name without a CUIT reaches
        // checkIfSearchingIfNeeded as null and nothing is searched.
        mEdtSearch.setOnItemClickListener((parent, view, position, id) -> {
            Object selectedItem = parent.getItemAtPosition(position);
            if (selectedItem instanceof String) {
                String clienteCuit = mClientesMap.get(selectedItem);
                if (!StringHelper.isEmpty(clienteCuit)) {
                    StorageHelper.getInstance().putPreferences("KEY_CLIENT_NAME_FILTERED", (String) selectedItem);
                    StorageHelper.getInstance().putPreferences("KEY_CLIENT_CUIT_FILTERED", clienteCuit);
                }
                // A CUIT of 11 digits takes the setCuit branch of checkIfSearchingIfNeeded.
                checkIfSearchingIfNeeded(clienteCuit);
            }
        });

        if (mEdtNumeroRecibo != null) {
            ResourcesHelper.disableFullscreenKeyboard(mEdtNumeroRecibo);
            mEdtNumeroRecibo.addTextChangedListener(getWatcher());
            // Only the close icon is handled here; this field has no filter icon action.
            mEdtNumeroRecibo.setDrawableClickListener(target -> {
                switch (target) {
                    case LEFT:
                        mIsFiltered = false;
                        mEdtNumeroRecibo.setText(Constantes.EMPTY);
                        mFilter = null;
                        showRecycler(mRecibos);
                        mRelativeSearchAlert.setVisibility(View.GONE);
                        removeFilterRecibos();
                        break;
                    default:
                        break;
                }
            });

            // Returning false keeps the keyboard's default Done handling after the search starts.
            mEdtNumeroRecibo.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mIsFiltered = true;
                    // Passed untrimmed; checkIfSearchingIfNeeded trims before the digit test and
                    // the padding, so " 123 " becomes "00000123".
                    checkIfSearchingIfNeeded(mEdtNumeroRecibo.getText().toString());
                }
                return false;
            });
        }

        if (mEdtFechaDesde != null) {
            ResourcesHelper.disableFullscreenKeyboard(mEdtFechaDesde);
            mEdtFechaDesde.addTextChangedListener(getWatcher());
            mEdtFechaDesde.setDrawableClickListener(target -> {
                switch (target) {
                    case LEFT:
                        mIsFiltered = false;
                        mEdtFechaDesde.setText(Constantes.EMPTY);
                        // With a filter present, the search repeats without a start date. With the
                        // field now empty, the checkIfSearchingIfNeeded call below returns without
                        // searching.
                        if (mFilter != null) {
                            mFilter.setFecha_desde(null);
                            searchReceipts(mFilter);
                        }
                        checkIfSearchingIfNeeded(mEdtFechaDesde.getText().toString());
                        break;
                    default:
                        break;
                }
            });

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
            // Clearing one bound re-searches with the other criteria still in mFilter, then
            // updates this field's close icon.
            mEdtMontoDesde.setDrawableClickListener(target -> {
                switch (target) {
                    case LEFT:
                        mIsFiltered = false;
                        mEdtMontoDesde.setText(Constantes.EMPTY);
                        if (mFilter != null) {
                            mFilter.setMonto_desde(null);
                            searchReceipts(mFilter);
                        }
                        showHideSearchMonto(mEdtMontoDesde);
                        break;
                    default:
                        break;
                }
            });

            mEdtMontoDesde.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mFilter == null) {
                        mFilter = new Filter();
                    }
                    // Both bounds are read together, so finishing either field sends the pair. The
                    // formatted text "1.234,56" loses its dots ("1234,56") and then turns its
                    // comma into a dot ("1234.56"). An empty field is sent as "".
                    mFilter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".","").replace(",","."));
                    mFilter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".","").replace(",","."));
                    mIsFiltered = true;
                    searchReceipts(mFilter);
                }
                return false;
            });
        }

        if (mEdtMontoHasta != null) {
            ResourcesHelper.disableFullscreenKeyboard(mEdtMontoHasta);
            mEdtMontoHasta.addTextChangedListener(getWatcher());
            mEdtMontoHasta.setDrawableClickListener(target -> {
                switch (target) {
                    case LEFT:
                        mIsFiltered = false;
                        mEdtMontoHasta.setText(null);
                        if (mFilter != null) {
                            mFilter.setMonto_hasta(null);
                            searchReceipts(mFilter);
                        }
                        showHideSearchMonto(mEdtMontoHasta);
                        break;
                    default:
                        break;
                }
            });

            mEdtMontoHasta.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mFilter == null) {
                        mFilter = new Filter();
                    }
                    // Same conversion as the lower bound, e.g. "12.345,67" becomes "12345.67"; the
                    // other bound is re-read so both stay in sync.
                    mFilter.setMonto_hasta(mEdtMontoHasta.getText().toString().replace(".","").replace(",","."));
                    mFilter.setMonto_desde(mEdtMontoDesde.getText().toString().replace(".","").replace(",","."));
                    mIsFiltered = true;
                    searchReceipts(mFilter);
                }
                return false;
            });
        }

        if (mEdtMontoDolares != null) {
            ResourcesHelper.disableFullscreenKeyboard(mEdtMontoDolares);
            mEdtMontoDolares.addTextChangedListener(getWatcher());
            mEdtMontoDolares.setDrawableClickListener(target -> {
                switch (target) {
                    case LEFT:
                        mIsFiltered = false;
                        mEdtMontoDolares.setText(Constantes.EMPTY);
                        if (mFilter != null) {
                            mFilter.setDolares(null);
                            searchReceipts(mFilter);
                        }
                        break;
                    default:
                        break;
                }
            });

            mEdtMontoDolares.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (mFilter == null) {
                        mFilter = new Filter();
                    }
                    // Uses the same separator conversion: "0,00" becomes "0.00".
                    mFilter.setDolares(mEdtMontoDolares.getText().toString().replace(".","").replace(",","."));
                    mIsFiltered = true;
                    searchReceipts(mFilter);
                }
                return false;
            });
        }

        if (mSpnVendedor != null) {
            mSpnVendedor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String current = (String) parent.getItemAtPosition(position);
                    // Stores the label, not the usuario, in preferences.
                    StorageHelper.getInstance().putPreferences("KEY_SELLER_FILTERED", String.valueOf(current));

                    String selectedItem = (String) parent.getItemAtPosition(position);
                    if (!mSpnVendedor.getSelectedItem().toString().equalsIgnoreCase("TODOS")) {
                        if (mFilter == null) {
                            mFilter = new Filter();
                        }
                        mIsFiltered = true;
                        // Translates the label to the seller's usuario through mVendedoresMap.
                        mFilter.setVendedor(mVendedoresMap.get(selectedItem));
                    } else {
                        if (mFilter != null) {
                            mFilter.setVendedor(Constantes.EMPTY);
                        }
                    }
                    searchReceipts(mFilter);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // Fills mClientesMap, which the item click listener above reads only when the user taps a
        // suggestion.
        builtAutoCompleteField();
        removeFilterRecibos();
    }

    /**
     * Wires a click on editView to a DatePickerDialog. The same calendar seeds the dialog and
     * receives the picked date, so the choice persists between openings.
     */
    private void initialize(EditText editView, Calendar calendar) {
        if (editView != null) {
            // create an OnDateSetListener
            DatePickerDialog.OnDateSetListener dateSetListener = (view, year, monthOfYear, dayOfMonth) -> {
                calendar.set(Calendar.YEAR, year);
                // DatePickerDialog reports a zero-based month, matching Calendar.MONTH, so it is
                // stored without adjustment.
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                updatePaymentDate(editView, calendar);
            };

            editView.setOnClickListener(v -> new DatePickerDialog(ADRecibosActivity.this, dateSetListener,
                    // open the picker at the calendar's current date
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)).show());
        }
    }

    private void updatePaymentDate(EditText editView, Calendar calendar) {
        // Writes the date as a four-digit year, two-digit month and two-digit day joined by
        // dashes, in the device's default locale.
        editView.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        if (mFilter == null) {
            mFilter = new Filter();
        }
        // Reads the date back from mEdtFechaDesde, which is the only field onCreate passes in, and
        // searches with the rest of mFilter unchanged.
        mFilter.setFecha_desde(mEdtFechaDesde.getText().toString().trim());
        searchReceipts(mFilter);
    }

    /**
     * Each call returns a new watcher, so every field gets its own instance. Whichever field
     * changes, afterTextChanged refreshes the icons of all five search fields.
     */
    private TextWatcher getWatcher() {
        return new TextWatcher() {

            @Override
            public void afterTextChanged(Editable editable) {
                // Only text that passes isLong with three or more characters schedules a search:
                // "20" and "abc" do not, "201" does.
                if (StringHelper.isLong(editable.toString())) {
                    if (editable.length() >= 3) {
                        mLastTextEdit = System.currentTimeMillis();
                        mHandler.postDelayed(input_finish_checker, mDelay);
                    }
                }
                showHideSearch(mEdtSearch);
                showHideSearch(mEdtNumeroRecibo);
                showHideSearch(mEdtFechaDesde);
                showHideSearchMonto(mEdtMontoDesde);
                showHideSearchMonto(mEdtMontoHasta);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        };
    }

    /**
     * Rebuilds mClientesMap from the clients held by OrderController. A client needs a non-empty
     * nombre and cuit, but the key and the shown text are nombre_busquedas. Two clients with the
     * same nombre_busquedas both appear in the list, while the map keeps the later CUIT.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> list = OrderController.getInstance().getmClientes();
        if (list != null && list.size() > 0) {
            List<String> clientNames = new ArrayList();
            for (Cliente cliente : list) {
                if (cliente != null && !StringHelper.isEmpty(cliente.getNombre()) && !StringHelper.isEmpty(cliente.getCuit())) {
                    mClientesMap.put(cliente.getNombre_busquedas(), cliente.getCuit());
                    clientNames.add(cliente.getNombre_busquedas());
                }
            }

            // With no usable names, no adapter is set and the search field offers no suggestions.
            if (clientNames.size() > 0) {
                FilterWithSpaceAdapter fsAdapter = new FilterWithSpaceAdapter(getBaseContext(),
                        R.layout.simple_spinner_item, clientNames);
                // Suggestions start after the first typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(fsAdapter);
            }
        }
    }

    /**
     * With text: close icon on the left, plus the filter icon on the right on phones. Without
     * text: only the filter icon on phones, no icons on tablets, where the menu's filter item is
     * shown instead.
     */
    public void showHideSearch(CustomEditText editView) {
        if (editView != null) {
            boolean isTextThere = editView != null && (editView.getText().toString().length() > 0);
            if (isTextThere) {
                editView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);

                if (!ResourcesHelper.isTablet(getApplicationContext())) {
                    editView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, R.drawable.ic_filter, 0);
                }

            } else {
                if (!ResourcesHelper.isTablet(getApplicationContext())) {
                    editView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_filter, 0);
                } else {
                    editView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }

    /**
     * "0,00", the formatter's zero and the value the close action gives the dollar field, counts
     * as empty like "", so neither shows the close icon.
     */
    public void showHideSearchMonto(CustomEditText editView) {
        if (editView != null) {
            if (editView.getText().toString().compareTo("0,00") != 0 && editView.getText().toString().compareTo(Constantes.EMPTY) != 0) {
                editView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_black, 0, 0, 0);
            } else {
                editView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Routes a query into mFilter. Null or empty does nothing, and non-numeric text shows the
     * not_client warning without searching. Numeric text goes by length: 11 digits is set as the
     * CUIT; anything else is zero-padded to eight digits as the receipt number and stored in
     * preferences. "4521" becomes "00004521", while a nine-digit number keeps all nine digits.
     */
    private void checkIfSearchingIfNeeded(String query) {
        if (query != null && !StringHelper.isEmpty(query)) {
            if (mFilter == null) {
                mFilter = new Filter();
            }

            // Setting the CUIT leaves any earlier numero in mFilter, and the reverse, so both can
            // be sent together.
            if (StringHelper.isLong(query.trim())) {
                mIsFiltered = true;
                // 11 digits is a CUIT, anything else a receipt number
                if (query.trim().length() == 11) {
                    mFilter.setCuit(query);
                } else {
                    String formatted = String.format("%08d", Long.parseLong(query.trim()));
                    mFilter.setNumero(formatted);
                    StorageHelper.getInstance().putPreferences("KEY_RECEIPT_NUMBER_FILTERED", formatted);
                }
                searchReceipts(mFilter);
            } else {
                DialogHelper.showTopToast(this, getString(R.string.not_client), AlertType.WarningType.getValue());
            }
        }
    }

    private void setTextChangeListener(EditText editText) {
        if (editText != null) {
            TextWatcher watcher = new TextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            };
            editText.addTextChangedListener(watcher);
        }
    }

    /**
     * Shows the given list with a new layout manager and a new adapter on every call, so mAdapter
     * always holds the last list shown, which may be a search result rather than mRecibos.
     */
    private void showRecycler(List<Recibo> receipts) {
        if (mIsFiltered) {
            mRelativeSearchAlert.setVisibility(View.VISIBLE);
        } else {
            mRelativeSearchAlert.setVisibility(View.GONE);
        }
        // Hides the empty view that showEmpty may have left visible.
        mRelativeNoReceipts.setVisibility(View.GONE);
        mRecyclerRecibos.setVisibility(View.VISIBLE);
        mItemsCount = String.valueOf(receipts.size());
        mRecyclerRecibos.setHasFixedSize(true);
        showTotalItemsInfo(receipts.size());
        // single-column vertical list
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerRecibos.setLayoutManager(staggeredGridLayoutManager);

        mAdapter = new ReceiptsAdapter(receipts, this);
        mRecyclerRecibos.setAdapter(mAdapter);
        // Re-set on each new adapter; a tap fetches the receipt's full detail by its number before
        // opening it.
        mAdapter.mCallBack = (recibo, view) -> {
            getReciboDetalle(recibo.getNumero());
        };
        ResourcesHelper.hideKeyboard(this);
    }

    /**
     * Fetches one receipt's detail with the inherited mUser and opens the detail screen with it
     * under KEY_RECEIPT. A failure offers a retry dialog that repeats the call with the same
     * number.
     */
    public void getReciboDetalle(String numero) {
        showProgress();
        PaymentController.getInstance().onReciboDetalle(mUser, numero, new SMResponse<ReciboDetalleResponse>() {
            @Override
            public void onSuccess(final ReciboDetalleResponse reciboDetalleResponse, final int statusCode) {
                // Views are only touched inside runOnUiThread.
                runOnUiThread(() -> {
                    if (reciboDetalleResponse != null) {
                        // When checkErrors flags the response's error, reLogin is called and
                        // nothing else in this block runs.
                        if (checkErrors(reciboDetalleResponse.getError())) {
                            reLogin();
                            return;
                        }
                        hideProgress();
                        if (reciboDetalleResponse != null && reciboDetalleResponse.getRecibo() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putParcelable("KEY_RECEIPT", reciboDetalleResponse.getRecibo());
                            IntentHelper.goToReceiptDetailsWithParams(ADRecibosActivity.this, bundle);
                        }
                    } else {
                        hideProgress();
                    }
                });
            }

            @Override
            public void onFailure(IOException e, final int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADRecibosActivity.this, v -> {
                        getReciboDetalle(numero);
                    });
                });
            }
        });
    }

    private void searchReceipts(Filter filter) {
        showProgress();
        PaymentController.getInstance().onReceipt(UserController.getInstance().getUser(), filter,
                new SMResponse<RecibosResponse>() {
                    @Override
                    public void onSuccess(final RecibosResponse reciboResponse, final int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            if (reciboResponse != null) {
                                if (checkErrors(reciboResponse.getError())) {
                                    reLogin();
                                    return;
                                }
                                if (reciboResponse != null && reciboResponse.getRecibos() != null && reciboResponse.getRecibos().size() != 0) {
                                    if (reciboResponse.getRecibos() != null) {
                                        showRecycler(reciboResponse.getRecibos());
                                    }
                                } else {
                                    showEmpty();
                                }
                            }

                        });
                    }

                    @Override
                    public void onFailure(IOException e, final int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADRecibosActivity.this, v -> {
                                searchReceipts(filter);
                            });
                        });
                    }
                });
    }

    /**
     * Leaves the search alert as it was and sets the count line to 0.
     */
    private void showEmpty() {
        mRecyclerRecibos.setVisibility(View.GONE);
        mRelativeNoReceipts.setVisibility(View.VISIBLE);
        showTotalItemsInfo(0);
    }

    /**
     * Used for the filter screen's result. Same request and display flow as searchReceipts, and a
     * retry repeats filterReceipts with the same filter.
     */
    private void filterReceipts(Filter filter) {
        showProgress();
        PaymentController.getInstance().onReceipt(UserController.getInstance().getUser(), filter,
                new SMResponse<RecibosResponse>() {
                    @Override
                    public void onSuccess(final RecibosResponse reciboResponse, final int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            if (reciboResponse != null) {
                                if (checkErrors(reciboResponse.getError())) {
                                    reLogin();
                                    return;
                                }
                                if (reciboResponse.getRecibos() != null && reciboResponse.getRecibos().size() != 0) {
                                    showRecycler(reciboResponse.getRecibos());
                                } else {
                                    showEmpty();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, final int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(ADRecibosActivity.this, v -> {
                                filterReceipts(filter);
                            });
                        });
                    }
                });
    }

    /**
     * Pushes mRecibos into the current adapter only while no filter is active, so a shown search
     * result is not replaced by the full list.
     */
    public void update() {
        if (mRecibos != null && mAdapter != null && mFilter == null) {
            mAdapter.update(mRecibos);
        }
    }

    public void showTotalItemsInfo(int total) {
        // A total of 3 gives "Mostrando 3 recibos".
        String search = "Mostrando " + total + " recibos";
        mTxtTotalInfo.setText(search);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_caja, menu);
        // Tablets show the menu's first item; phones reach the filter screen through the search
        // field's filter icon instead.
        if (ResourcesHelper.isTablet(getApplicationContext())) {
            menu.getItem(0).setVisible(true);
        }
        return true;
    }

    // Reformats the typed digits as an amount with two decimals ("1.234,56")
    private void setOnTextChangeListener(EditText edt) {
        if (edt != null) {
            edt.addTextChangedListener(new TextWatcher() {

                // Last text this watcher wrote, kept per field so its own setText is not formatted
                // again.
                private String current = "";

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An empty field is left empty instead of being parsed.
                    if (StringHelper.isEmpty(edt.getText().toString())) return;

                    if (!s.toString().equals(current)) {
                        // Removed around setText so the text change made here does not re-enter
                        // this method.
                        edt.removeTextChangedListener(this);

                        // Strips dollar signs, commas, dots and whitespace, leaving the typed
                        // digits.
                        String cleanString = s.toString().replaceAll("[$,.\\s]", "");

                        double parsed = Double.parseDouble(cleanString);

                        NumberFormat n = NumberFormat.getCurrencyInstance(Locale.CANADA);
                        // The digits are read as cents. Typing "123456" gives 1234.56, which
                        // Locale.CANADA formats as "$1,234.56". Dropping "$" and swapping the
                        // separators through "%" gives "1.234,56". One more digit gives
                        // "1.234,567", then "1234567" and "12.345,67".
                        String formatted = n.format((parsed / 100)).replace("$", "")
                                .replace("€", "")
                                .replace(",", "%").replace(".", ",").replace("%", ".");
                        current = formatted;
                        edt.setText(formatted);
                        // Puts the cursor at the end so the next digit is appended.
                        edt.setSelection(formatted.length());

                        edt.addTextChangedListener(this);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result carrying NEW_RECEIPT. It is inserted at the top of the unfiltered list and then
        // opened in detail. mRecibos is set in onCreate, empty when the intent had no list.
        if (requestCode == Constantes.REQUEST_ALTA_RECIBO && resultCode == Activity.RESULT_OK) {
            Recibo recibo = data.getParcelableExtra("NEW_RECEIPT");
            if (recibo != null) {
                // New receipts go to the top of mRecibos. update() refreshes the adapter only when
                // mFilter is null, and the count line is set to mRecibos's size.
                mRecibos.add(0, recibo);
                update();
                showTotalItemsInfo(mRecibos.size());
                Bundle extras = new Bundle();
                extras.putParcelable("KEY_RECEIPT", recibo);
                IntentHelper.goToReceiptDetailsWithParams(this, extras);
            }
        }
        if (requestCode == Constantes.REQUEST_RECIBO_DETALLE && resultCode == Activity.RESULT_OK) {
            Recibo reciboEdit = data.getParcelableExtra("EDITED_RECEIPT");
            if (reciboEdit != null) {
                // Every receipt with a matching id is replaced. List.set is not a structural
                // change, so it is allowed inside this for-each loop, while adding or removing
                // here would throw.
                for (Recibo recibo : mRecibos) {
                    if (recibo.getId() == reciboEdit.getId()) {
                        int pos = mRecibos.indexOf(recibo);
                        mRecibos.set(pos, reciboEdit);
                        update();
                    }
                }
            }
        }
        if (requestCode == Constantes.REQUEST_FILTER_RECIBO && resultCode == Activity.RESULT_OK) {
            // The returned filter replaces mFilter entirely, dropping criteria set earlier through
            // the fields.
            mFilter = data.getParcelableExtra("KEY_FILTER_RESULT");
            if (mFilter != null) {
                mIsFiltered = checkIfFilterWasApplied(mFilter);

                mEdtSearch.removeTextChangedListener(getWatcher());
                if (!StringHelper.isEmpty(mFilter.getClienteNombre())) {
                    mEdtSearch.setText(mFilter.getClienteNombre());
                }
                // The receipt number is shown in mEdtSearch on phones and in mEdtNumeroRecibo on
                // tablets.
                if (!StringHelper.isEmpty(mFilter.getNumero())) {
                    if (!ResourcesHelper.isTablet(getApplicationContext())) {
                        mEdtSearch.setText(mFilter.getNumero());
                    } else {
                        mEdtNumeroRecibo.setText(mFilter.getNumero());
                    }
                }
                // Neither a client nor a number in the filter clears the search text.
                if (StringHelper.isEmpty(mFilter.getClienteNombre()) && StringHelper.isEmpty(mFilter.getNumero())) {
                    mEdtSearch.setText(Constantes.EMPTY);
                }

                if (!StringHelper.isEmpty(mFilter.getVendedor()) && !mFilter.getVendedor().equalsIgnoreCase("TODOS")) {
                    if (mFilter.getVendedor().compareTo(getDefaultSeller()) != 0) {
                        mIsFiltered = true;
                    }
                }
                if (mVendedoresMap != null) {
                    // Turns the filter's usuario back into its spinner label before selecting it.
                    String vendedor = getKeyByValue(mVendedoresMap, mFilter.getVendedor());
                    setSelectionSprinner(mSpnVendedor, mVendedorList, vendedor);
                }

                if (!StringHelper.isEmpty(mFilter.getFecha_desde())) {
                    if (mEdtFechaDesde != null) {
                        mEdtFechaDesde.setText(mFilter.getFecha_desde());
                    }
                } else {
                    if (mEdtFechaDesde != null) {
                        mEdtFechaDesde.setText(Constantes.EMPTY);
                    }
                }

                if (mEdtMontoDolares != null && !StringHelper.isEmpty(mFilter.getDolares())) {
                    mEdtMontoDolares.setText(mFilter.getDolares());
                }

                mEdtSearch.addTextChangedListener(getWatcher());
                // Amounts pass through this field's formatter when set. A filter value of
                // "1234.56" would be stripped to "123456" and shown as "1.234,56".
                if (mEdtMontoDesde != null && !StringHelper.isEmpty(mFilter.getMonto_desde())) {
                    mEdtMontoDesde.setText(mFilter.getMonto_desde());
                }
                if (mEdtMontoHasta != null && !StringHelper.isEmpty(mFilter.getMonto_hasta())) {
                    mEdtMontoHasta.setText(mFilter.getMonto_hasta());
                }

                mIsFiltered = true;
                // The search runs with the filter exactly as returned, after all fields have been
                // refilled.
                filterReceipts(mFilter);
            }
        }
    }

    private boolean checkIfFilterWasApplied(Filter filter) {
        // Counts a filter as applied when it has a number, client name, start date or CUIT. Amount
        // bounds count unless empty or "0.00", and the currency counts unless empty or "ARS".
        // Seller and dollars are not checked.
        boolean applied = (!StringHelper.isEmpty(filter.getNumero())
                || !StringHelper.isEmpty(filter.getClienteNombre())
                || (!StringHelper.isEmpty(filter.getMonto_hasta()) && filter.getMonto_hasta().compareTo("0.00") != 0)
                || (!StringHelper.isEmpty(filter.getMonto_desde()) && filter.getMonto_desde().compareTo("0.00") != 0)
                || !StringHelper.isEmpty(filter.getFecha_desde())
                || !StringHelper.isEmpty(filter.getCuit())
                || (!StringHelper.isEmpty(filter.getMoneda()) && filter.getMoneda().compareTo("ARS") != 0));
        return applied;
    }

    private void buildUserSpinner() {
        if (mSpnVendedor != null) {
            User user = UserController.getInstance().getUser();
            UserPermission permission = UserController.getInstance().getUserPermission();
            ConfigResponse config = UserController.getInstance().getConfig();
            // Without both a permission and a config, the spinner gets no adapter and the seller
            // list and map stay null.
            if (permission != null && config != null) {
                mVendedorList = new ArrayList<>();
                mVendedoresMap = new HashMap<>();
                mVendedorList.add("TODOS");
                mVendedoresMap.put("TODOS", "todos");
                mDefaultSeller = "TODOS";

                for (Vendedor vendedor : config.getVendedores()) {
                    if (vendedor != null && !StringHelper.isEmpty(vendedor.getNombre())) {
                        // Usuario comparison ignores case, so "ABC" matches "abc"; the matching
                        // seller's name becomes the default.
                        if (user != null && !StringHelper.isEmpty(vendedor.getUsuario())
                                && !StringHelper.isEmpty(user.usuario)
                                && vendedor.getUsuario().toLowerCase().compareTo(user.usuario.toLowerCase()) == 0) {
                            mDefaultSeller = vendedor.getNombre();
                        }

                        // Keyed by name, so two sellers with the same name both appear in the list
                        // while the map keeps the later usuario.
                        mVendedoresMap.put(vendedor.getNombre(), vendedor.getUsuario());
                        mVendedorList.add(vendedor.getNombre());
                    }
                }

                if (permission.getPedidos_admin().compareTo("1") == 0 || permission.getAdministracion().compareTo("1") == 0) {
                    mDefaultSeller = "TODOS";
                }

                mVendedorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mVendedorList);
                mSpnVendedor.setAdapter(mVendedorAdapter);
                if (!StringHelper.isEmpty(mDefaultSeller)) {
                    setSelectionSprinnerFilter(mSpnVendedor, mVendedorList, mDefaultSeller);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The current field texts are put in storage under these keys before the filter screen
        // opens with REQUEST_FILTER_RECIBO.
        if (item.getItemId() == R.id.action_filter) {
            // The stored texts are the formatted amounts, e.g. "1.234,56", not the converted
            // values sent in mFilter.
            putOrRemoveStringStorage("KEY_CUIT_RAZON_SOCIAL_FILTERED", mEdtSearch.getText().toString());
            if (mEdtMontoDolares != null) {
                putOrRemoveStringStorage("KEY_AMOUNT_DOLLARS", mEdtMontoDolares.getText().toString());
            }
            if (mEdtMontoDesde != null) {
                putOrRemoveStringStorage("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString());
            }
            if (mEdtMontoHasta != null) {
                putOrRemoveStringStorage("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString());
            }
            if (mEdtFechaDesde != null) {
                putOrRemoveStringStorage("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString());
            }

            IntentHelper.goToFilterRecibosWithParams(this, new Bundle(), Constantes.REQUEST_FILTER_RECIBO);
        }
        // Returns true for every item, including items other than action_filter.
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fabNewReceipt) {
            IntentHelper.goToAltaRecibo(this, null);
        } else if (id == R.id.imgClose) {
            // Resets every search field and the seller spinner, then drops mFilter and shows the
            // unfiltered mRecibos. The dollar field is reset to "0,00", which showHideSearchMonto
            // treats as empty.
            mIsFiltered = false;
            mEdtSearch.setText(Constantes.EMPTY);
            if (mSpnVendedor != null) {
                mSpnVendedor.setSelection(0);
            }
            if (mEdtFechaDesde != null) {
                mEdtFechaDesde.setText(Constantes.EMPTY);
            }
            if (mEdtMontoDesde != null) {
                mEdtMontoDesde.setText(Constantes.EMPTY);
            }
            if (mEdtMontoHasta != null) {
                mEdtMontoHasta.setText(Constantes.EMPTY);
            }
            if (mEdtNumeroRecibo != null) {
                mEdtNumeroRecibo.setText(Constantes.EMPTY);
            }
            if (mEdtMontoDolares != null) {
                mEdtMontoDolares.setText("0,00");
            }
            mFilter = null;
            showRecycler(mRecibos);
            mRelativeSearchAlert.setVisibility(View.GONE);
            removeFilterRecibos();
        }
    }
}
