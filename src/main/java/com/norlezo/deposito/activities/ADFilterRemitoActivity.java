/*
 * Lets the user edit delivery-note (remito) search criteria and returns them as a Filter under
 * "KEY_FILTER_RESULT". The order of steps is the same as in the receipt screen: views and spinner
 * first, then saved values are restored, and apply builds, saves and finishes with RESULT_OK. It
 * uses the same preference key names for client, CUIT, seller, date and amounts as the receipt
 * filter, so values saved on one screen prefill the other. Only the number key,
 * "KEY_REMITO_NUMBER_FILTERED", is separate.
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
 * Remitos filter (REQUEST_FILTER_REMITO): client, remito number, seller, date from and amount
 * range. Returns a Filter under KEY_FILTER_RESULT and saves the choices for the next opening.
 */
public class ADFilterRemitoActivity extends ADBaseFilterActivity implements View.OnClickListener {

    private EditText mEdtNumero;
    private EditText mEdtFechaDesde;
    private EditText mEdtMontoDesde;
    private EditText mEdtMontoHasta;
    private Spinner mSpnVendedores;
    private List<String> mSellerArray = new ArrayList<>();
    private Map<String, String> mVendedoresMap = new HashMap<>();
    /**
     * The last picked or restored start date, used as the picker's first day. It defaults to now.
     */
    private final Calendar mCalendarDesde = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_filter_remito);

        ImageView imgClose = findViewById(R.id.imgClose);
        Button btnAplicar = findViewById(R.id.btnAplicar);
        TextView imgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mEdtSearch = findViewById(R.id.edtSearch);
        mEdtNumero = findViewById(R.id.edtNumero);
        mEdtFechaDesde = findViewById(R.id.edtFechaDesde);
        mEdtMontoDesde = findViewById(R.id.edtMontoDesde);
        mEdtMontoHasta = findViewById(R.id.edtMontoHasta);
        mSpnVendedores = findViewById(R.id.spnVendedores);

        imgClose.setOnClickListener(v -> finish());
        btnAplicar.setOnClickListener(this);
        imgDeleteFilters.setOnClickListener(this);
        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch, mEdtNumero, mEdtMontoDesde, mEdtMontoHasta);

        // The spinner needs its items before readLastFilters can select the saved seller.
        buildSellerSpinner();
        builtAutoCompleteField();
        setAmountWatcher(mEdtMontoDesde);
        setAmountWatcher(mEdtMontoHasta);

        // The picker's zero-based month matches Calendar's, and the field shows the date as
        // yyyy-MM-dd.
        DatePickerDialog.OnDateSetListener date = (view, year, month, day) -> {
            mCalendarDesde.set(year, month, day);
            mEdtFechaDesde.setText(new SimpleDateFormat("yyyy-MM-dd").format(mCalendarDesde.getTime()));
        };
        mEdtFechaDesde.setOnClickListener(v -> new DatePickerDialog(this, date, mCalendarDesde.get(Calendar.YEAR),
                mCalendarDesde.get(Calendar.MONTH), mCalendarDesde.get(Calendar.DAY_OF_MONTH)).show());

        // Placed after all setup so restored text and selections are not overwritten.
        readLastFilters();
    }

    /**
     * Sellers that are null or have an empty name or user are dropped. The rest are trimmed before
     * they are shown and mapped.
     */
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
     * There are no currency or dollar fields here. Amounts go through toDecimal, while the seller
     * name is turned into its user value.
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
        // Persists the raw field text before the result is returned.
        saveLastFilter();

        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_FILTER_RESULT", filter);
        returnIntent.putExtras(b);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    /**
     * A missing or empty value leaves that field unchanged. A stored client name locks the search
     * field until clear is pressed.
     */
    private void readLastFilters() {
        String clientName = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        if (!StringHelper.isEmpty(clientName)) {
            mEdtSearch.setText(clientName);
            mEdtSearch.setEnabled(false);
        }
        String cuit = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        // The CUIT has no field of its own. It only restores the base-class value that buildFilter
        // sends.
        if (!StringHelper.isEmpty(cuit)) mSearchedCuit = cuit;
        String number = StorageHelper.getInstance().getPreferences("KEY_REMITO_NUMBER_FILTERED");
        if (!StringHelper.isEmpty(number)) mEdtNumero.setText(number);
        String seller = StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        if (!StringHelper.isEmpty(seller)) setSelectionSprinnerFilter(mSpnVendedores, mSellerArray, seller);
        String since = StorageHelper.getInstance().getPreferences("KEY_SINCE_DATE_FILTERED");
        if (!StringHelper.isEmpty(since)) {
            mEdtFechaDesde.setText(since);
            // Syncs the picker with the restored text.
            setCalendarTime(mCalendarDesde, since);
        }
        String sinceAmount = StorageHelper.getInstance().getPreferences("KEY_SINCE_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(sinceAmount)) mEdtMontoDesde.setText(sinceAmount);
        String untilAmount = StorageHelper.getInstance().getPreferences("KEY_UNTIL_AMOUNT_FILTERED");
        if (!StringHelper.isEmpty(untilAmount)) mEdtMontoHasta.setText(untilAmount);
    }

    /**
     * Writes display text, not converted amounts or seller users, so restoring can put the text
     * back into the fields directly.
     */
    private void saveLastFilter() {
        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", mEdtSearch.getText().toString().trim());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", mSearchedCuit);
        saveOrRemoveFilter("KEY_REMITO_NUMBER_FILTERED", mEdtNumero.getText().toString().trim());
        saveOrRemoveFilter("KEY_SELLER_FILTERED", mSpnVendedores.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_SINCE_DATE_FILTERED", mEdtFechaDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_SINCE_AMOUNT_FILTERED", mEdtMontoDesde.getText().toString().trim());
        saveOrRemoveFilter("KEY_UNTIL_AMOUNT_FILTERED", mEdtMontoHasta.getText().toString().trim());
    }

    /** Clears the saved remito filter keys. */
    private void removeFilterRemitos() {
        StorageHelper.getInstance().remove("KEY_CLIENT_NAME_FILTERED");
        StorageHelper.getInstance().remove("KEY_CLIENT_CUIT_FILTERED");
        StorageHelper.getInstance().remove("KEY_REMITO_NUMBER_FILTERED");
        StorageHelper.getInstance().remove("KEY_SELLER_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_DATE_FILTERED");
        StorageHelper.getInstance().remove("KEY_SINCE_AMOUNT_FILTERED");
        StorageHelper.getInstance().remove("KEY_UNTIL_AMOUNT_FILTERED");
    }

    /**
     * Resets the form and saved keys without finishing. The caller still needs an apply to get a
     * new filter.
     */
    private void cleanFormFilters() {
        removeFilterRemitos();
        mEdtSearch.setText(null);
        mEdtSearch.setEnabled(true);
        mSearchedCuit = null;
        mEdtNumero.setText(null);
        mSpnVendedores.setSelection(0);
        mEdtFechaDesde.setText(Constantes.EMPTY);
        // Resets the amounts to the comma-decimal text the amount watchers work with.
        mEdtMontoDesde.setText("0,00");
        mEdtMontoHasta.setText("0,00");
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
        // Closes without a result, so the caller sees RESULT_CANCELED and the saved values are
        // left alone.
        finish();
    }
}
