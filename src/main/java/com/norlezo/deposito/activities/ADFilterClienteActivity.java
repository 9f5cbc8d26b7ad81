package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.FilterCliente;
import com.norlezo.deposito.model.entity.Vendedor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clients filter (REQUEST_FILTER_CLIENTE). Opens with the list's KEY_CUIT, KEY_CLIENT_NAME and
 * the active/inactive boxes; returns a FilterCliente under KEY_FILTER_RESULT whose status is one
 * of the labels the clients list switches on.
 */
public class ADFilterClienteActivity extends ADBaseFilterActivity implements View.OnClickListener {

    private Spinner mSpnVendedores, mSpnEstado;
    /**
     * The list is created once with the activity, and buildSpinners appends to it, so it must run
     * only once.
     */
    private List<String> mSellerArray = new ArrayList<>();
    /**
     * Keyed by the trimmed name with its case kept, exactly as it appears in mSellerArray.
     */
    private Map<String, String> mVendedoresMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_filter_cliente);

        ImageView imgClose = findViewById(R.id.imgClose);
        Button btnAplicar = findViewById(R.id.btnAplicar);
        TextView imgDeleteFilters = findViewById(R.id.imgDeleteFilters);
        mEdtSearch = findViewById(R.id.edtSearch);
        mSpnVendedores = findViewById(R.id.spnVendedores);
        mSpnEstado = findViewById(R.id.spnEstado);

        imgClose.setOnClickListener(v -> finish());
        btnAplicar.setOnClickListener(this);
        imgDeleteFilters.setOnClickListener(this);
        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch);

        buildSpinners();
        builtAutoCompleteField();
        readFilters();
    }

    private void buildSpinners() {
        mSellerArray.add("TODOS");
        ConfigResponse config = UserController.getInstance().getConfig();
        if (config != null && config.getVendedores() != null) {
            for (Vendedor vendedor : config.getVendedores()) {
                if (vendedor != null && !StringHelper.isEmpty(vendedor.getNombre()) && !StringHelper.isEmpty(vendedor.getUsuario())) {
                    // A repeated name is listed twice, while the map keeps the later usuario for
                    // both entries.
                    mSellerArray.add(vendedor.getNombre().trim());
                    mVendedoresMap.put(vendedor.getNombre().trim(), vendedor.getUsuario().trim());
                }
            }
        }
        ArrayAdapter<String> sellers = new ArrayAdapter<>(this, R.layout.item_spinner_media, mSellerArray);
        sellers.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnVendedores.setAdapter(sellers);

        ArrayAdapter<CharSequence> estados = ArrayAdapter.createFromResource(this, R.array.cliente_estados, R.layout.item_spinner_media);
        estados.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnEstado.setAdapter(estados);
    }

    /** The caller's values win over the saved ones. */
    private void readFilters() {
        String seller = StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        // The seller is restored only from storage; the caller sends no seller.
        if (!StringHelper.isEmpty(seller)) setSelectionSprinnerFilter(mSpnVendedores, mSellerArray, seller);

        boolean active = getIntent().getBooleanExtra("KEY_CLIENT_TYPE_ACTIVE", true);
        // With no extras, active defaults to true and inactive to false, giving position 0. Both
        // true gives 2, only inactive gives 1, and neither also falls to 0.
        boolean inactive = getIntent().getBooleanExtra("KEY_CLIENT_TYPE_INACTIVE", false);
        // Positions of R.array.cliente_estados: active, inactive, all.
        mSpnEstado.setSelection(active && inactive ? 2 : (inactive ? 1 : 0));

        String name = getIntent().getStringExtra("KEY_CLIENT_NAME");
        if (StringHelper.isEmpty(name)) name = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        String cuit = getIntent().getStringExtra("KEY_CUIT");
        // A caller value wins; the stored CUIT is used only when the extra is absent or empty.
        if (StringHelper.isEmpty(cuit)) cuit = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(name)) {
            mEdtSearch.setText(name);
        }
        if (!StringHelper.isEmpty(cuit)) {
            mSearchedCuit = cuit;
            // Only a CUIT locks the search field; a name alone leaves it editable.
            mEdtSearch.setEnabled(false);
        }
    }

    private void buildFilter() {
        FilterCliente filter = new FilterCliente();
        filter.setCuit(mSearchedCuit);
        filter.setClienteNombre(mEdtSearch.getText().toString().trim());
        filter.setClienteEstado(mSpnEstado.getSelectedItem().toString());
        filter.setVendedor(mVendedoresMap.get(mSpnVendedores.getSelectedItem().toString()));

        saveOrRemoveFilter("KEY_CLIENT_NAME_FILTERED", filter.getClienteNombre());
        saveOrRemoveFilter("KEY_CLIENT_CUIT_FILTERED", mSearchedCuit);
        // The label is stored, not the usuario, because readFilters selects by text in
        // mSellerArray.
        saveOrRemoveFilter("KEY_SELLER_FILTERED", mSpnVendedores.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_CLIENT_STATUS_FILTERED", filter.getClienteEstado());

        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_FILTER_RESULT", filter);
        returnIntent.putExtras(b);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAplicar:
                buildFilter();
                break;
            case R.id.imgDeleteFilters:
                // Clears the saved client filter keys before resetting the views.
                removeFilterCliente();
                mEdtSearch.setText(null);
                mEdtSearch.setEnabled(true);
                mSearchedCuit = null;
                mSpnVendedores.setSelection(0);
                // Position 0 of cliente_estados is the active status.
                mSpnEstado.setSelection(0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes without calling setResult, so the caller receives RESULT_CANCELED.
        finish();
    }
}
