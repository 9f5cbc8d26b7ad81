package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.FilterCliente;
import com.norlezo.deposito.model.entity.Vendedor;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.FilterWithSpaceAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Clients filter (128). Opens with the list's KEY_CUIT, KEY_CLIENT_NAME and the active/inactive
 * boxes; returns a FilterCliente under KEY_FILTER_RESULT whose status is one of the labels the
 * clients list switches on.
 */
public class ADFilterClienteActivity extends ADBaseActivity implements View.OnClickListener {

    private CustomEditText mEdtSearch;
    private Spinner mSpnVendedores, mSpnEstado;
    private List<String> mSellerArray = new ArrayList<>();
    private Map<String, String> mVendedoresMap = new HashMap<>();
    private Map<String, String> mClientesMap = new HashMap<>();
    private String mSearchedCuit;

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

    private void builtAutoCompleteField() {
        List<Cliente> clientes = OrderController.getInstance().getmClientes();
        List<String> items = new ArrayList<>();
        if (clientes != null) {
            for (Cliente cl : clientes) {
                if (cl != null && !StringHelper.isEmpty(cl.getNombre()) && !StringHelper.isEmpty(cl.getCuit())) {
                    mClientesMap.put(cl.getNombre_busquedas(), cl.getCuit());
                    items.add(cl.getNombre_busquedas());
                }
            }
        }
        mEdtSearch.setThreshold(1);
        mEdtSearch.setAdapter(new FilterWithSpaceAdapter(this, R.layout.item_spinner_media, items));
        mEdtSearch.setOnItemClickListener((parent, view, position, id) -> {
            Object item = parent.getItemAtPosition(position);
            if (item instanceof String) {
                mEdtSearch.setEnabled(false);
                mSearchedCuit = mClientesMap.get(((String) item).trim());
            }
        });
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mEdtSearch.setCompoundDrawablesWithIntrinsicBounds(s.length() > 0 ? R.drawable.ic_close_white : 0, 0, 0, 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mEdtSearch.setDrawableClickListener(target -> {
            switch (target) {
                case LEFT:
                    mEdtSearch.setText(Constantes.EMPTY);
                    mEdtSearch.setEnabled(true);
                    mSearchedCuit = null;
                    break;
                default:
                    break;
            }
        });
    }

    /** The caller's values win over the saved ones. */
    private void readFilters() {
        String seller = StorageHelper.getInstance().getPreferences("KEY_SELLER_FILTERED");
        if (!StringHelper.isEmpty(seller)) setSelectionSprinnerFilter(mSpnVendedores, mSellerArray, seller);

        boolean active = getIntent().getBooleanExtra("KEY_CLIENT_TYPE_ACTIVE", true);
        boolean inactive = getIntent().getBooleanExtra("KEY_CLIENT_TYPE_INACTIVE", false);
        // Positions of R.array.cliente_estados: active, inactive, all.
        mSpnEstado.setSelection(active && inactive ? 2 : (inactive ? 1 : 0));

        String name = getIntent().getStringExtra("KEY_CLIENT_NAME");
        if (StringHelper.isEmpty(name)) name = StorageHelper.getInstance().getPreferences("KEY_CLIENT_NAME_FILTERED");
        String cuit = getIntent().getStringExtra("KEY_CUIT");
        if (StringHelper.isEmpty(cuit)) cuit = StorageHelper.getInstance().getPreferences("KEY_CLIENT_CUIT_FILTERED");
        if (!StringHelper.isEmpty(name)) {
            mEdtSearch.setText(name);
        }
        if (!StringHelper.isEmpty(cuit)) {
            mSearchedCuit = cuit;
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
        saveOrRemoveFilter("KEY_SELLER_FILTERED", mSpnVendedores.getSelectedItem().toString());
        saveOrRemoveFilter("KEY_CLIENT_STATUS_FILTERED", filter.getClienteEstado());

        Intent returnIntent = new Intent();
        Bundle b = new Bundle();
        b.putParcelable("KEY_FILTER_RESULT", filter);
        returnIntent.putExtras(b);
        setResult(RESULT_OK, returnIntent);
        finish();
    }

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
                removeFilterCliente();
                mEdtSearch.setText(null);
                mEdtSearch.setEnabled(true);
                mSearchedCuit = null;
                mSpnVendedores.setSelection(0);
                mSpnEstado.setSelection(0);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
