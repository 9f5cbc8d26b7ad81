/*
 * Lets the user pick order filters on a phone. onCreate wires the views, fills the spinners from
 * the caller's seller names and the user config, and attaches the amount and date handlers. It
 * then restores the saved choices. Restoring must come after the spinners are built, because saved
 * seller and state values are matched by their text in mSellerArray and mStateArray. Apply turns
 * the visible labels into a Filter, mapping a seller name to its config usuario, saves the labels
 * and returns the Filter. Delete clears storage and puts the form back to its first entries.
 */
package com.norlezo.deposito.activities;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.Vendedor;
import com.norlezo.deposito.utils.Constantes;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Orders filter (phone). Opened by the orders list with KEY_SELLERS and FILTER=ORDER; returns a
 * Filter under KEY_FILTER_RESULT with RESULT_OK. Every field the caller's isFilterEmpty reads is
 * set (amounts "0.00", seller and state "TODOS"), and the choices are saved under the keys
 * removeFilters clears.
 */
public class ADFilterActivity extends ADBaseFilterActivity implements View.OnClickListener {

    private Spinner mSpnVendedores, mSpnEstado, mSpnTipoPedido, mSpnTipoVenta;
    private EditText mEdtMontoDesde, mEdtMontoHasta, mEdtFechaDesde, mEdtFechaHasta;
    private List<String> mSellerArray, mStateArray;
    /**
     * Keyed by the trimmed, upper-cased seller name, so the lookup in buildFilter ignores case and
     * surrounding spaces.
     */
    private Map<String, String> mVendedoresMap = new HashMap<>();
    /**
     * Each Calendar is shared with its date picker, so the dialog opens on the last chosen or
     * restored date, or on today.
     */
    private final Calendar mCalendarDesde = Calendar.getInstance();
    private final Calendar mCalendarHasta = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_filter);

        ImageView imgClose = findViewById(R.id.imgClose);
        Button btnAplicar = findViewById(R.id.btnAplicar);
        TextView imgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mEdtSearch = findViewById(R.id.edtSearch);
        mSpnVendedores = findViewById(R.id.spnVendedores);
        mSpnEstado = findViewById(R.id.spnEstado);
        mSpnTipoPedido = findViewById(R.id.spnTipoPedido);
        mSpnTipoVenta = findViewById(R.id.spnTipoVenta);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtFechaHasta = findViewById(R.id.edtFechaHasta);

        imgClose.setOnClickListener(v -> finish());
        btnAplicar.setOnClickListener(this);
        imgDeleteFilters.setOnClickListener(this);
        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch, mEdtMontoDesde, mEdtMontoHasta);

        buildSpinners(getIntent().getStringArrayListExtra("KEY_SELLERS"));
        builtAutoCompleteField();
        setAmountWatcher(mEdtMontoDesde);
        setAmountWatcher(mEdtMontoHasta);
        initializeDate(mEdtFechaDesde, mCalendarDesde);
        initializeDate(mEdtFechaHasta, mCalendarHasta);
        // Runs last because it selects spinner items by text and needs the adapters and lists
        // built above.
        readLastFilters();
    }

    /**
     * The sellers come from the orders list (names, "TODOS" first). A name is sent as the
     * config's usuario of the seller with that name, or as the name itself when none matches.
     */
    private void buildSpinners(List<String> sellers) {
        mSellerArray = new ArrayList<>();
        if (sellers != null) mSellerArray.addAll(sellers);
        if (!mSellerArray.contains("TODOS")) mSellerArray.add(0, "TODOS");
        ConfigResponse config = UserController.getInstance().getConfig();
        if (config != null && config.getVendedores() != null) {
            for (Vendedor vendedor : config.getVendedores()) {
                if (vendedor != null && !StringHelper.isEmpty(vendedor.getNombre()) && !StringHelper.isEmpty(vendedor.getUsuario())) {
                    // Two sellers with the same upper-cased name share one key, and the later
                    // one's usuario wins.
                    mVendedoresMap.put(vendedor.getNombre().trim().toUpperCase(), vendedor.getUsuario().trim());
                }
            }
        }
        setAdapter(mSpnVendedores, mSellerArray);

        mStateArray = new ArrayList<>();
        mStateArray.add("TODOS");
        if (config != null && config.getPedidos_estados() != null) {
            mStateArray.addAll(config.getPedidos_estados());
        }
        setAdapter(mSpnEstado, mStateArray);

        ArrayAdapter<CharSequence> tipoOrder = ArrayAdapter.createFromResource(this, R.array.tipo_order, R.layout.item_spinner_media);
        tipoOrder.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnTipoPedido.setAdapter(tipoOrder);

        ArrayAdapter<CharSequence> tipoVenta = ArrayAdapter.createFromResource(this, R.array.tipo_venta_filter, R.layout.item_spinner_media);
        tipoVenta.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnTipoVenta.setAdapter(tipoVenta);
    }

    private void setAdapter(Spinner spinner, List<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, items);
        adapter.setDropDownViewResource(R.layout.item_spinner_media);
        spinner.setAdapter(adapter);
    }

    private void initializeDate(final EditText edt, final Calendar calendar) {
        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            // DatePicker months are 0-based, the same as Calendar's, so the value is stored as
            // given.
            calendar.set(year, month, day);
            edt.setText(new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime()));
        };
        // The dialog starts from the Calendar's current fields, so it shows the last chosen date.
        edt.setOnClickListener(v -> new DatePickerDialog(this, date, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show());
    }

    /** The orders filter sends an empty amount as 0.00. */
    @Override
    protected String toDecimal(EditText edt) {
        String value = super.toDecimal(edt);
        // For example, an empty field gives "0.00" rather than an empty string, so the amount
        // fields are never blank.
        return StringHelper.isEmpty(value) ? "0.00" : value;
    }

    private void buildFilter() {
        Filter filter = new Filter();
        filter.setCuit(mSearchedCuit);
        String seller = mSpnVendedores.getSelectedItem().toString();
        if (seller.compareTo("TODOS") == 0) {
            filter.setVendedor("TODOS");
        } else {
            // For example, " Seller x " is looked up as "SELLER X". When no config seller matches,
            // the displayed name is sent unchanged.
            String usuario = mVendedoresMap.get(seller.trim().toUpperCase());
            filter.setVendedor(usuario != null ? usuario : seller);
        }
        filter.setEstado(mSpnEstado.getSelectedItem().toString());
        filter.setMonto_desde(toDecimal(mEdtMontoDesde));
        filter.setMonto_hasta(toDecimal(mEdtMontoHasta));
        filter.setFecha_entrega_desde(mEdtFechaDesde.getText().toString().trim());
        filter.setFecha_entrega_hasta(mEdtFechaHasta.getText().toString().trim());
        setTipoOrderBySpinner(mSpnTipoPedido.getSelectedItem().toString(), filter);
        switch (mSpnTipoVenta.getSelectedItem().toString()) {
            case "Solo Ventas":
                filter.setTipo_venta("venta");
                break;
            case "Devoluciones y Fallas":
                filter.setTipo_venta("devolucion");
                break;
            // Any other label, including the first entry of tipo_venta_filter, sends an empty
            // tipo_venta.
            default:
                filter.setTipo_venta(Constantes.EMPTY);
                break;
        }
        // Saves the displayed labels, not the mapped usuario, because readLastFilters matches
        // saved values against the spinner texts.
        saveLastFilter();

        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_FILTER_RESULT", filter);
        returnIntent.putExtras(b);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    private void readLastFilters() {
        String seller = StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        // Only non-empty saved values are applied; missing keys leave the defaults chosen in
        // buildSpinners.
        if (!StringHelper.isEmpty(seller)) setSelectionSprinnerFilter(mSpnVendedores, mSellerArray, seller);
        String state = StorageHelper.getInstance().getPreferences("KEY_STATE_FILTERED");
        if (!StringHelper.isEmpty(state)) setSelectionSprinnerFilter(mSpnEstado, mStateArray, state);
        String orderType = StorageHelper.getInstance().getPreferences("KEY_TYPE_ORDER");
        if (!StringHelper.isEmpty(orderType)) setSelectionSprinnerFilter(mSpnTipoPedido, R.array.tipo_order, orderType);
        String tipoVenta = StorageHelper.getInstance().getPreferences("KEY_TIPO_VENTA");
        if (!StringHelper.isEmpty(tipoVenta)) setSelectionSprinnerFilter(mSpnTipoVenta, R.array.tipo_venta_filter, tipoVenta);
        String since = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(since)) mEdtMontoDesde.setText(since);
        String until = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(until)) mEdtMontoHasta.setText(until);
        String desde = StorageHelper.getInstance().getPreferences("KEY_FECHA_ENTREGA_DESDE");
        if (!StringHelper.isEmpty(desde)) {
            mEdtFechaDesde.setText(desde);
            // Keeps the picker's Calendar in step with the restored text.
            setCalendarTime(mCalendarDesde, desde);
        }
        String hasta = StorageHelper.getInstance().getPreferences("KEY_FECHA_ENTREGA_HASTA");
        if (!StringHelper.isEmpty(hasta)) {
            mEdtFechaHasta.setText(hasta);
            setCalendarTime(mCalendarHasta, hasta);
        }
        String clientName = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        if (!StringHelper.isEmpty(clientName)) {
            mEdtSearch.setText(clientName);
            // A restored client name locks the search field; only cleanFormFilters unlocks it.
            mEdtSearch.setEnabled(false);
        }
        String cuit = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(cuit)) mSearchedCuit = cuit;
    }

    private void saveLastFilter() {
        saveOrRemoveFilter("KEY_SELLER_FILTERED", mSpnVendedores.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_STATE_FILTERED", mSpnEstado.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_TYPE_ORDER", mSpnTipoPedido.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_TIPO_VENTA", mSpnTipoVenta.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_FECHA_ENTREGA_DESDE", mEdtFechaDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_FECHA_ENTREGA_HASTA", mEdtFechaHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString().trim());
        // A null or empty CUIT removes its key instead of storing it.
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", mSearchedCuit);
    }

    private void cleanFormFilters() {
        // Clears the stored keys first, so a later screen opens without the old filters even if
        // Apply is never pressed.
        removeFilters();
        mEdtSearch.setText(null);
        mEdtSearch.setEnabled(true);
        mSearchedCuit = null;
        mSpnVendedores.setSelection(0);
        mSpnEstado.setSelection(0);
        mSpnTipoPedido.setSelection(0);
        mSpnTipoVenta.setSelection(0);
        // The amounts are reset to the "0,00" display form rather than left empty.
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
        mEdtFechaDesde.setText(Constantes.EMPTY);
        mEdtFechaHasta.setText(Constantes.EMPTY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAplicar:
                buildFilter();
                break;
            case R.id.imgDeleteFilters:
                cleanFormFilters();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and keeps its
        // current filter.
        finish();
    }
}
