/*
 * Lets the user choose seller, order-type, sale-type and client filters and returns them to the
 * calling activity as a Filter parcel under KEY_FILTER_RESULT. onCreate builds the three spinners
 * and a client autocomplete, then restores the last applied choices from StorageHelper
 * preferences. Picking a client suggestion turns its search name into a CUIT through mClientesMap,
 * and buildFilter later copies that CUIT into the Filter. Applying saves the current choices for
 * the next opening, sets RESULT_OK and finishes, while the delete icon resets the form.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Vendedor;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ADFilterEntregasActivity extends ADBaseActivity implements View.OnClickListener {
    private TextView mImgDeleteFilters;
    private Button mBtnAplicar;

    private List<String> mPeriodArray;
    private List<String> mStateArray;
    private CustomEditText mEdtSearch;
    private List<String> mSellerArray;
    private Spinner mSpnTipoVenta;
    private ImageView mImgClose;
    private Spinner mSpnVendedores;
    private String mFilterSource;
    private RelativeLayout mRelativeTopContainer;
    /**
     * Search name to CUIT for each listed client. Filled by builtAutoCompleteField and read by
     * checkIfSearchingIfNeeded.
     */
    private Map<String, String> mClientesMap;
    private ArrayAdapter<String> adapterSeller;
    /**
     * Seller spinner label to the user code put in the Filter. For example, name "N " and user
     * "u7" give the label "N (u7)" and the value "U7".
     */
    private Map<String, String> mVendedoresMap;
    private ArrayList<String> mVendedoresList;
    private Spinner mSpnTipoPedido;
    private boolean mIsClientSelected;
    /**
     * CUIT sent with the Filter. It is null until a client with a usable CUIT is picked or
     * restored, and it goes back to null when the search field or the form is cleared.
     */
    private String mSearchedCuit;
    /**
     * Time of the last numeric edit seen by getWatcher. input_finish_checker compares it against
     * mDelay.
     */
    private long mLastTextEdit = 0;
    private Handler mHandler = new Handler();
    private long mDelay = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setOrientation is skipped only when the API level is exactly O (26).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setOrientation();
        }

        setContentView(R.layout.activity_filter_entregas);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mVendedoresList = getIntent().getStringArrayListExtra("KEY_SELLERS");
        mFilterSource = getIntent().getStringExtra("FILTER");

        mImgClose = findViewById(R.id.imgClose);
        mBtnAplicar = findViewById(R.id.btnAplicar);

        mImgClose.setOnClickListener(view -> {
            finish();
        });

        mEdtSearch = findViewById(R.id.edtSearch);
        mSpnVendedores = findViewById(R.id.spnVendedores);
        mImgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mImgDeleteFilters.setOnClickListener(this);
        mRelativeTopContainer = findViewById(R.id.topContainer);

        mSpnTipoVenta = findViewById(R.id.spnTipoVenta);
        mSpnTipoPedido = findViewById(R.id.spnTipoPedido);


        // This first adapter shows the KEY_SELLERS list from the intent, and
        // setDefaultSelectionItems positions against it. builtSellerSpinner swaps in a
        // config-based adapter when the configuration has sellers.
        adapterSeller = new ArrayAdapter<>(getApplicationContext(), R.layout.view_spinner, mVendedoresList);
        mSpnVendedores.setAdapter(adapterSeller);
        setDefaultSelectionItems();

        mBtnAplicar.setOnClickListener(this);
        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch);
        builtSellerSpinner();
        builtTypeOrderSpinner();
        buildTypeSaleSpinner();


        builtAutoCompleteField();

        setOnTextChangeListener(mEdtSearch);
        setOnItemClickListener(mEdtSearch);

        // Runs after every spinner has its adapter, so the saved values can be matched against the
        // spinner items.
        readLastFilters();

    }

    private void setOnItemClickListener(CustomEditText searchField) {
        // Fires when an autocomplete suggestion is tapped.
        mEdtSearch.setOnItemClickListener((parent, view, position, id) -> {
            ResourcesHelper.hideKeyboard(this);

            Object itemAtPosition = parent.getItemAtPosition(position);
            searchField.setEnabled(false);//evitar que se pueda volver a cambiar
            if (itemAtPosition instanceof String) {
                mIsClientSelected = true;
                mRelativeTopContainer.setVisibility(View.VISIBLE);
                // The suggestion text is a key of mClientesMap, so trimming it here lets the
                // lookup find the client's CUIT.
                checkIfSearchingIfNeeded(((String) itemAtPosition).trim());
            }
        });
    }


    /**
     * Only clients with a non-empty name and CUIT are offered. If two clients share a search name,
     * both appear as suggestions, but the map keeps the CUIT of the later one.
     */
    private void builtAutoCompleteField() {
        mClientesMap = new HashMap<>();
        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        if (clientes != null && clientes.size() > 0) {
            List<String> items = new ArrayList<>();
            for (Cliente cl : clientes) {
                if (cl != null && !StringHelper.isEmpty(cl.getNombre()) && !StringHelper.isEmpty(cl.getCuit())) {
                    mClientesMap.put(cl.getNombre_busquedas(), cl.getCuit());
                    items.add(cl.getNombre_busquedas());
                }
            }
            if (items.size() > 0) {
                FilterWithSpaceAdapter adapter = new FilterWithSpaceAdapter(this, R.layout.item_spinner_media, items);
                // Suggestions start after a single typed character.
                mEdtSearch.setThreshold(1);
                mEdtSearch.setAdapter(adapter);
            }
        }
    }

    private void builtSellerSpinner() {
        mVendedoresMap = new HashMap<>();
        List<Vendedor> lista = UserController.getInstance().getConfig().getVendedores();
        mSellerArray = new ArrayList<>();
        mSellerArray.add("TODOS");

        if (lista != null && lista.size() > 0) {
            for (Vendedor item : lista) {
                // The label is built the same way for the list and for the map key, so a selected
                // label always finds its user code in buildFilter.
                mSellerArray.add(item.getNombre().trim() + " (" + item.getUsuario() + ")");
                mVendedoresMap.put(item.getNombre().trim() + " (" + item.getUsuario() + ")", item.getUsuario().trim().toUpperCase());
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mSellerArray);
            adapter.setDropDownViewResource(R.layout.item_spinner_media);
            mSpnVendedores.setAdapter(adapter);
        }

    }

    private void builtTypeOrderSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tipo_order, R.layout.item_spinner_media);
        adapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnTipoPedido.setAdapter(adapter);
    }

    private void buildTypeSaleSpinner() {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.tipo_venta_filter, R.layout.item_spinner_media);
        adapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnTipoVenta.setAdapter(adapter);
    }

    /**
     * Sets mSearchedCuit only when the mapped CUIT passes StringHelper.isLong and has 11
     * characters after trimming. Any other name, including one not in the map, leaves the previous
     * value in place.
     */
    private void checkIfSearchingIfNeeded(String nombre) {
        if (nombre != null && !StringHelper.isEmpty(nombre)) {
            String cuit = mClientesMap.get(nombre);
            if (!StringHelper.isEmpty(cuit) && StringHelper.isLong(cuit) && cuit.trim().length() == 11) {
                mSearchedCuit = cuit.trim();
            }
        }
    }

    /**
     * Formats typed digits as a currency amount.
     */
    private void setOnTextChangeListener(EditText amountField) {
        amountField.addTextChangedListener(new TextWatcher() {
            private String current = "";

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field is refilled with "0,00". Because the watcher is still attached,
                // that setText re-enters this method and goes through the formatting path.
                if (StringHelper.isEmpty(amountField.getText().toString())) {
                    amountField.setText("0,00");
                    return;
                }
                if (!s.toString().equals(current)) {
                    // The watcher is detached while it rewrites the text, so its own setText does
                    // not call it again. The current field stops it from reprocessing text it has
                    // just produced.
                    amountField.removeTextChangedListener(this);
                    // Strips "$", ",", "." and whitespace and reads the rest as cents. Any other
                    // character makes parseDouble throw NumberFormatException. For "1234,5": 12345
                    // becomes 123.45, which formats as "$123.45" and ends as "123,45". For 123456:
                    // 1234.56 becomes "$1,234.56", and the separator swap gives "1.234,56".
                    double parsed = Double.parseDouble(s.toString().replaceAll("[$,.\\s]", ""));
                    // amount in cents, shown with "." as thousands and "," as decimal separator
                    String formatted = NumberFormat.getCurrencyInstance(Locale.CANADA).format(parsed / 100.0)
                            .replace("$", "").replace("\u20ac", "").replace(",", "%").replace(".", ",")
                            .replace("%", ".");
                    current = formatted;
                    amountField.setText(formatted);
                    // Moves the cursor to the end of the rewritten text.
                    amountField.setSelection(formatted.length());
                    amountField.addTextChangedListener(this);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Search-field watcher. Six digits are treated as an order number, and any text change
     * refreshes the clear icon.
     */
    private void setOnTextChangeListener(CustomEditText searchField) {
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The trimmed text must be exactly 6 characters and pass StringHelper.isLong. For
                // example, "123456" opens showDetails for a Pedido built with 123456.
                if (searchField.getText().toString().trim().length() == 6
                        && StringHelper.isLong(searchField.getText().toString().trim())) {
                    Pedido pedido = new Pedido(Long.parseLong(searchField.getText().toString().trim()));
                    showDetails(pedido, null);
                }

                showHideSearch(searchField);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Tapping the left drawable, which is the close icon set by showHideSearch, clears the
        // field. That setText re-enters the watcher, which removes the icon and shows the top
        // container again.
        searchField.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    searchField.setText(Constantes.EMPTY);
                    searchField.setEnabled(true);//para que al limpiar pueda cargar lo que quiera
                    if (searchField.getId() == R.id.edtSearch) {
                        mSearchedCuit = null;
                    }
                    break;
            }
        });
    }


    /**
     * Shows a left close icon while the field has text. When the field is empty, the icons are
     * removed and, for edtSearch, the top container is made visible.
     */
    public void showHideSearch(EditText searchField) {
        if (searchField != null && searchField.getText().toString().length() > 0) {
            searchField.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_close_white, 0, 0, 0);
        } else {
            searchField.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (searchField.getId() == R.id.edtSearch) {
                mRelativeTopContainer.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Watcher that starts the delayed client lookup once the text is numeric and at least 3
     * characters long.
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
                    // Every qualifying edit posts its own checker run after mDelay.
                    // input_finish_checker drops the runs that came from superseded edits.
                    mHandler.postDelayed(input_finish_checker, mDelay);
                }
            }
        };
    }

    private Runnable input_finish_checker = new Runnable() {
        public void run() {
            // A run goes ahead only if more than 500 ms have passed since the latest edit. For
            // example, with edits at 0 ms and 800 ms, the first run at 1000 ms is skipped because
            // 1000 is not above 1300, and the run at 1800 ms performs the lookup.
            if (System.currentTimeMillis() > (mLastTextEdit + mDelay - 500)) {
                checkIfSearchingIfNeeded(mEdtSearch.getText().toString().trim());
            }
        }
    };

    /**
     * Selects the FILTER_SELLER preference within the intent-supplied seller adapter. Nothing is
     * selected when the preference is empty.
     */
    private void setDefaultSelectionItems() {
        String seller = StorageHelper.getInstance().getPreferences("FILTER_SELLER");
        if (!StringHelper.isEmpty(seller)) {
            mSpnVendedores.setSelection(adapterSeller.getPosition(seller));
        }
    }

    /**
     * Turns the current form state into a Filter and returns it to the caller.
     */
    private void buildFilter() {
        Filter filtro = new Filter();

        if (mSpnVendedores.getSelectedItem().toString().compareTo("TODOS") == 0) {
            filtro.setVendedor("todos");
        } else {
            filtro.setVendedor(mVendedoresMap.get(mSpnVendedores.getSelectedItem().toString()));
        }

        setTipoOrderBySpinner(mSpnTipoPedido.getSelectedItem().toString(), filtro);

        if (mSpnTipoVenta.getSelectedItem().toString().compareTo("TODOS") != 0) {
            switch (mSpnTipoVenta.getSelectedItem().toString()) {
                case "Solo Ventas": {
                    filtro.setTipo_venta("venta");
                    break;
                }
                case "Devoluciones y Fallas": {
                    filtro.setTipo_venta("devolucion");
                    break;
                }
                default: {
                    filtro.setTipo_venta(Constantes.EMPTY);
                    break;
                }
            }
        }
        // This may be null when no client CUIT was resolved.
        filtro.setCuit(mSearchedCuit);
        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_FILTER_RESULT", filtro);
        // Saving happens before finish, so readLastFilters can restore these choices the next time
        // the screen opens.
        saveLastFilter();
        returnIntent.putExtras(b);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Restores the seller, order type, client name, CUIT and sale type saved by saveLastFilter.
     * Each value is applied only if it is non-empty.
     */
    private void readLastFilters() {

        String vendedorFilter = StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        if (!StringHelper.isEmpty(vendedorFilter)) {
            setSelectionSprinnerFilter(mSpnVendedores, mSellerArray, vendedorFilter);
        }

        String orderType = StorageHelper.getInstance().getPreferences("KEY_TYPE_ORDER");
        if (!StringHelper.isEmpty(orderType)) {
            setSelectionSprinnerFilter(mSpnTipoPedido, R.array.tipo_order, orderType);
        }

        StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");

        String clienteFilter = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");

        if (!StringHelper.isEmpty(clienteFilter)) {
            // This setText runs through the search watcher, so the restored name also brings back
            // the clear icon.
            mEdtSearch.setText(clienteFilter);
            mIsClientSelected = true;
        }

        String cuitClient = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(cuitClient)) {
            // The CUIT is taken from the preferences as saved, not looked up again in
            // mClientesMap.
            mSearchedCuit = cuitClient;
        }

        // A restored client name locks the field, the same way picking a suggestion does. The left
        // clear icon unlocks it.
        if (!StringHelper.isEmpty(mEdtSearch.getText().toString().trim())) {
            mEdtSearch.setEnabled(false);
        }

        String tipoVentaFilter = StorageHelper.getInstance().getPreferences("KEY_TIPO_VENTA");
        if (!StringHelper.isEmpty(tipoVentaFilter)) {
            setSelectionSprinnerFilter(mSpnTipoVenta, R.array.tipo_venta_filter, tipoVentaFilter);
        }
    }

    /**
     * Spinner values are saved as their visible labels, which are the same strings readLastFilters
     * later matches against the spinner items.
     */
    private void saveLastFilter() {


        saveOrRemoveFilter("KEY_SELLER_FILTERED", mSpnVendedores.getSelectedItem().toString());

        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString());

        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", mSearchedCuit);

        saveOrRemoveFilter("KEY_TYPE_ORDER", mSpnTipoPedido.getSelectedItem().toString());

        saveOrRemoveFilter("KEY_TIPO_VENTA", mSpnTipoVenta.getSelectedItem().toString());
    }

    /**
     * A value that StringHelper.isEmpty treats as empty removes the key instead of storing it. A
     * later read then finds nothing, and that filter stays at its default.
     */
    private void saveOrRemoveFilter(String key, String value) {
        if (StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, value);
        }
    }

    private void cleanFormFilters() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        // Goes through the search watcher, which hides the clear icon and shows the top container.
        mEdtSearch.setText(null);
        mEdtSearch.setEnabled(true);
        mSearchedCuit = null;
        mSpnVendedores.setSelection(0);
        mSpnTipoPedido.setSelection(0);
        mSpnTipoVenta.setSelection(0);
        // Calls removeFilters from ADBaseActivity after the fields are reset.
        removeFilters();

    }

    /**
     * Finishes without setResult, so the caller receives RESULT_CANCELED and no Filter.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnAplicar:
                if (validate()) {
                    buildFilter();
                }
                break;
            case R.id.imgDeleteFilters:
                cleanFormFilters();
                break;
            default:
                break;
        }
    }

    /**
     * Always returns true, so pressing Aplicar always builds and returns the filter.
     */
    private boolean validate() {
        return true;
    }


}
