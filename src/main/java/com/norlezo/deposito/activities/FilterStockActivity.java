/*
 * Edits the four stock filters and stores them in StorageHelper preferences, which ADStockActivity
 * reads back when this screen returns RESULT_OK. On open, the form is filled from those
 * preferences. Apply writes each value, or removes its key when empty, then finishes with the same
 * values as extras. The delete control clears the stored keys and resets the form without closing,
 * and closing or Back finishes without a result.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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
import com.norlezo.deposito.model.entity.TipoStockCuadro;

import java.util.ArrayList;
import java.util.List;

/**
 * Stock filter form: product code, category, order and only-with-stock. Apply saves them under
 * the keys removeFilterStock clears and returns RESULT_OK with the same values as extras.
 */
public class FilterStockActivity extends ADBaseActivity implements View.OnClickListener {

    /**
     * Must keep the order of R.array.stock_order_by and of ADStockActivity's ORDER_KEYS, since a
     * spinner position is turned into the stored key and back.
     */
    private static final String[] ORDER_KEYS = {"KEY_CODIGO_PRODUCTO", "KEY_STOCK_REAL", "KEY_STOCK_RESERVADO", "KEY_STOCK_DISPONIBLE"};

    private EditText mEdtCodigo;
    private Spinner mSpnCategoria;
    private Spinner mSpnOrderBy;
    private CheckBox mChkOnlyStock;
    /**
     * Spinner items: position 0 is "TODAS", followed by the configured category names, so any
     * position above 0 is a real category.
     */
    private List<String> mCategories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_filter_stock);

        ImageView imgClose = findViewById(R.id.imgClose);
        Button btnAplicar = findViewById(R.id.btnAplicar);
        TextView imgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mEdtCodigo = findViewById(R.id.edtCodigo);
        mSpnCategoria = findViewById(R.id.spnCategoria);
        mSpnOrderBy = findViewById(R.id.spnOrderBy);
        mChkOnlyStock = findViewById(R.id.chkOnlyStock);

        // Closing without setResult returns RESULT_CANCELED, so nothing changes in the list.
        imgClose.setOnClickListener(v -> finish());
        btnAplicar.setOnClickListener(this);
        imgDeleteFilters.setOnClickListener(this);
        ResourcesHelper.disableFullscreenKeyboard(mEdtCodigo);

        mCategories = new ArrayList<>();
        mCategories.add("TODAS");
        ConfigResponse config = UserController.getInstance().getConfig();
        if (config != null && config.getStock_cuadro_categorias() != null) {
            for (TipoStockCuadro tipo : config.getStock_cuadro_categorias()) {
                // Null entries and those without a name are skipped, so they can't be chosen or
                // stored.
                if (tipo != null && !StringHelper.isEmpty(tipo.getNombre())) {
                    mCategories.add(tipo.getNombre());
                }
            }
        }
        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<>(this, R.layout.item_spinner_media, mCategories);
        categoryAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnCategoria.setAdapter(categoryAdapter);

        ArrayAdapter<CharSequence> orderAdapter = ArrayAdapter.createFromResource(this, R.array.stock_order_by, R.layout.item_spinner_media);
        orderAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnOrderBy.setAdapter(orderAdapter);

        readLastFilters();
    }

    private void readLastFilters() {
        mEdtCodigo.setText(StorageHelper.getInstance().getPreferences("KEY_CODIGO_UNICO"));
        String category = StorageHelper.getInstance().getPreferences("KEY_CATEGORIE_FILTERED");
        // With no stored category the spinner stays on "TODAS".
        if (!StringHelper.isEmpty(category)) {
            setSelectionSprinnerFilter(mSpnCategoria, mCategories, category);
        }
        String orderBy = StorageHelper.getInstance().getPreferences("KEY_ORDER_BY_FILTERED");
        // A key not in ORDER_KEYS leaves the spinner on its current item, the first one on open.
        for (int i = 0; i < ORDER_KEYS.length; i++) {
            if (ORDER_KEYS[i].equals(orderBy)) {
                mSpnOrderBy.setSelection(i);
            }
        }
        mChkOnlyStock.setChecked("1".equals(StorageHelper.getInstance().getPreferences("KEY_SOLO_STOCK")));
    }

    private void buildFilter() {
        // Example: "TODAS" at position 0 gives null, so the category key is removed rather than
        // stored.
        String category = mSpnCategoria.getSelectedItemPosition() > 0 ? mSpnCategoria.getSelectedItem().toString() : null;
        String code = mEdtCodigo.getText().toString().trim();
        // Never empty, so the order key is always saved.
        String orderBy = ORDER_KEYS[mSpnOrderBy.getSelectedItemPosition()];
        // Null rather than "0" when unchecked, so the key is removed and readers that test for "1"
        // see the box as off.
        String onlyStock = mChkOnlyStock.isChecked() ? "1" : null;

        saveOrRemoveFilter("KEY_CODIGO_UNICO", code);
        saveOrRemoveFilter("KEY_CATEGORIE_FILTERED", category);
        saveOrRemoveFilter("KEY_ORDER_BY_FILTERED", orderBy);
        saveOrRemoveFilter("KEY_SOLO_STOCK", onlyStock);

        Intent result = new Intent();
        result.putExtra("KEY_CODIGO_UNICO", code);
        result.putExtra("KEY_CATEGORIE_FILTERED", category);
        result.putExtra("KEY_ORDER_BY_FILTERED", orderBy);
        result.putExtra("KEY_SOLO_STOCK", onlyStock);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Empty or null values delete the key instead of storing an empty string, so an unset filter
     * reads back as absent.
     */
    private void saveOrRemoveFilter(String key, String value) {
        if (StringHelper.isEmpty(value)) {
            StorageHelper.getInstance().remove(key);
        } else {
            StorageHelper.getInstance().putPreferences(key, value);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAplicar:
                buildFilter();
                break;
            case R.id.imgDeleteFilters:
                // Clears the stored keys first, then resets every control to its default; the
                // screen stays open and sets no result.
                removeFilterStock();
                mEdtCodigo.setText(null);
                mSpnCategoria.setSelection(0);
                mSpnOrderBy.setSelection(0);
                mChkOnlyStock.setChecked(false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without setResult, so the caller receives RESULT_CANCELED, just as with the
        // close icon.
        finish();
    }
}
