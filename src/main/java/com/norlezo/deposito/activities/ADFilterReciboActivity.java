/*
 * Lets the user edit receipt search criteria and hands them back to the caller as a Filter.
 * onCreate wires the views and fills the seller and currency spinners, and only then calls
 * readLastFilters, because restoring a spinner selection needs its item list. Applying runs
 * buildFilter, which reads every field, saves the raw form text to preferences and finishes with
 * RESULT_OK. mVendedoresMap turns the seller name the spinner shows into the user value sent in
 * the Filter. mSearchedCuit comes from the base class and is shared by restore, build and clear.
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
 * Receipts filter (REQUEST_FILTER_RECIBO): client, receipt number, seller, date from, amount
 * range, currency and dollar amount. Returns a Filter under KEY_FILTER_RESULT and saves the
 * choices under the keys removeFilterRecibos clears.
 */
public class ADFilterReciboActivity extends ADBaseFilterActivity implements View.OnClickListener {

    private EditText mEdtNumero, mEdtFechaDesde, mEdtMontoDesde, mEdtMontoHasta, mEdtMontoDolares;
    private Spinner mSpnVendedores, mSpnCurrency;
    private List<String> mSellerArray = new ArrayList<>();
    private Map<String, String> mVendedoresMap = new HashMap<>();
    /**
     * Holds the chosen start date so the picker reopens on it. It starts at the current time and
     * is also set when a saved date is restored.
     */
    private final Calendar mCalendarDesde = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_filter_recibo);

        ImageView imgClose = findViewById(R.id.imgClose);
        Button btnAplicar = findViewById(R.id.btnAplicar);
        TextView imgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mEdtSearch = findViewById(R.id.edtSearch);
        mEdtNumero = findViewById(R.id.edtNumero);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mEdtMontoDolares = findViewById(R.id.edtMontoDolares);
        mSpnVendedores = findViewById(R.id.spnVendedores);
        mSpnCurrency = findViewById(R.id.spnCurrency);

        imgClose.setOnClickListener(v -> finish());
        btnAplicar.setOnClickListener(this);
        imgDeleteFilters.setOnClickListener(this);
        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch, mEdtNumero, mEdtMontoDesde, mEdtMontoHasta, mEdtMontoDolares);

        // Must come before readLastFilters, which selects the saved seller by its position in
        // mSellerArray.
        buildSellerSpinner();
        ArrayAdapter<CharSequence> currency = ArrayAdapter.createFromResource(this, R.array.currency_type_array, R.layout.item_spinner_media);
        currency.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnCurrency.setAdapter(currency);
        builtAutoCompleteField();
        setAmountWatcher(mEdtMontoDesde);
        setAmountWatcher(mEdtMontoHasta);
        setAmountWatcher(mEdtMontoDolares);

        // DatePicker gives a zero-based month and Calendar.set expects the same, so the date
        // passes through unchanged before it is formatted as yyyy-MM-dd.
        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            mCalendarDesde.set(year, month, day);
            mEdtFechaDesde.setText(new SimpleDateFormat("yyyy-MM-dd").format(mCalendarDesde.getTime()));
        };
        mEdtFechaDesde.setOnClickListener(v -> new DatePickerDialog(this, date, mCalendarDesde.get(Calendar.YEAR),
                mCalendarDesde.get(Calendar.MONTH), mCalendarDesde.get(Calendar.DAY_OF_MONTH)).show());

        // Runs last so that every adapter and watcher is in place before saved text and selections
        // are applied.
        readLastFilters();
    }

    private void buildSellerSpinner() {
        mSellerArray.add("TODOS");
        ConfigResponse config = UserController.getInstance().getConfig();
        if (config != null && config.getVendedores() != null) {
            for (Vendedor vendedor : config.getVendedores()) {
                if (vendedor != null && !StringHelper.isEmpty(vendedor.getNombre()) && !StringHelper.isEmpty(vendedor.getUsuario())) {
                    mSellerArray.add(vendedor.getNombre().trim());
                    mVendedoresMap.put(vendedor.getNombre().trim(), vendedor.getUsuario().trim());
                }
            }
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mSellerArray);
        adapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnVendedores.setAdapter(adapter);
    }

    /**
     * Builds the Filter from the current form. The seller is sent as the mapped user, not the name
     * shown. A dollar amount that toDecimal turns into exactly "0.00" is sent as null, so a zero
     * in that field means no dollar filter.
     */
    private void buildFilter() {
        Filter filter = new Filter();
        filter.setCuit(mSearchedCuit);
        filter.setClienteNombre(mEdtSearch.getText().toString().trim());
        filter.setNumero(mEdtNumero.getText().toString().trim());
        String seller = mSpnVendedores.getSelectedItem().toString();
        filter.setVendedor(mVendedoresMap.containsKey(seller) ? mVendedoresMap.get(seller) : "TODOS");
        filter.setFecha_desde(mEdtFechaDesde.getText().toString().trim());
        filter.setMonto_desde(toDecimal(mEdtMontoDesde));
        filter.setMonto_hasta(toDecimal(mEdtMontoHasta));
        filter.setMoneda(mSpnCurrency.getSelectedItem().toString());
        String dolares = toDecimal(mEdtMontoDolares);
        filter.setDolares("0.00".equals(dolares) ? null : dolares);
        // Saved before finishing so the next time this screen opens it shows the same choices.
        saveLastFilter();

        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_FILTER_RESULT", filter);
        returnIntent.putExtras(b);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Each key that is missing or empty leaves its field at the layout default. A saved client
     * name also disables the search field, so the client stays fixed until the user presses clear.
     */
    private void readLastFilters() {
        String clientName = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        if (!StringHelper.isEmpty(clientName)) {
            mEdtSearch.setText(clientName);
            mEdtSearch.setEnabled(false);
        }
        String cuit = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(cuit)) mSearchedCuit = cuit;
        String numero = StorageHelper.getInstance().getPreferences("KEY_RECEIPT_NUMBER_FILTERED");
        if (!StringHelper.isEmpty(numero)) mEdtNumero.setText(numero);
        String seller = StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        // The seller is stored as the name shown in the spinner, so it is matched against
        // mSellerArray rather than against the map's users.
        if (!StringHelper.isEmpty(seller)) setSelectionSprinnerFilter(mSpnVendedores, mSellerArray, seller);
        String since = StorageHelper.getInstance().getPreferences("KEY_SINCE_DATE_FILTERED");
        if (!StringHelper.isEmpty(since)) {
            mEdtFechaDesde.setText(since);
            // Keeps the picker's starting day in step with the restored text.
            setCalendarTime(mCalendarDesde, since);
        }
        String sinceAmount = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(sinceAmount)) mEdtMontoDesde.setText(sinceAmount);
        String untilAmount = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(untilAmount)) mEdtMontoHasta.setText(untilAmount);
        String currency = StorageHelper.getInstance().getPreferences("KEY_CURRENCY_FILTERED");
        if (!StringHelper.isEmpty(currency)) setSelectionSprinnerFilter(mSpnCurrency, R.array.currency_type_array, currency);
        String dollars = StorageHelper.getInstance().getPreferences("KEY_AMOUNT_DOLLARS");
        if (!StringHelper.isEmpty(dollars)) mEdtMontoDolares.setText(dollars);
    }

    /**
     * Stores the form text as the user typed it, not the converted values, so readLastFilters can
     * put the text straight back into the fields. Both spinners are stored as the text they show,
     * including the defaults.
     */
    private void saveLastFilter() {
        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString().trim());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", mSearchedCuit);
        saveOrRemoveFilter("KEY_RECEIPT_NUMBER_FILTERED", mEdtNumero.getText().toString().trim());
        saveOrRemoveFilter("KEY_SELLER_FILTERED", mSpnVendedores.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());
        saveOrRemoveFilter("KEY_CURRENCY_FILTERED", mSpnCurrency.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_AMOUNT_DOLLARS", mEdtMontoDolares.getText().toString().trim());
    }

    /**
     * Clears the saved keys and resets the form but does not finish. The caller gets no new filter
     * until the user presses apply.
     */
    private void cleanFormFilters() {
        removeFilterRecibos();
        mEdtSearch.setText(null);
        mEdtSearch.setEnabled(true);
        mSearchedCuit = null;
        mEdtNumero.setText(null);
        // Index 0 of both spinners is the "all" or default entry.
        mSpnVendedores.setSelection(0);
        mSpnCurrency.setSelection(0);
        mEdtFechaDesde.setText(Constantes.EMPTY);
        // Amounts reset to the comma-decimal text the amount fields use.
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
        mEdtMontoDolares.setText("0,00");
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
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED and the saved
        // preferences stay as they were.
        finish();
    }
}
