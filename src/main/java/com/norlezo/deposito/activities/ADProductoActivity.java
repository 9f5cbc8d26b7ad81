/*
 * Lists the general price list passed in "KEY_PRICES_GENERAL" and narrows it on each keystroke in
 * the search field. mPrices keeps the full list. search builds a filtered copy and showRecycler
 * displays it with a new adapter, whose row callback opens the price detail. Login is checked
 * first, and if it fails the rest of setup is skipped.
 */
package com.norlezo.deposito.activities;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.PriceGeneralAdapter;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Producto;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer "prices": the general price list passed in KEY_PRICES_GENERAL, searchable by code or
 * title. A row opens the product's price detail.
 */
public class ADProductoActivity extends ADBaseActivity {

    private EditText mEdtSearch;
    private RecyclerView mRecyclerPrices;
    private RelativeLayout mRelativeEmpty;
    private TextView mTxtTotalInfo;
    /**
     * The full unfiltered list. After onCreate it is never replaced, and it supplies the total
     * shown in the count text.
     */
    private List<Producto> mPrices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_producto);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        mEdtSearch = findViewById(R.id.edtSearch);
        mRecyclerPrices = findViewById(R.id.recyclerPrices);
        mRelativeEmpty = findViewById(R.id.relativeEmpty);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);

        // The views are looked up before this check, but when it returns true the drawer, list and
        // search listener are never set up.
        if (shouldLogin())
            return;

        setupNavigationDrawer();
        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch);

        // A missing extra becomes an empty list, so search and showRecycler never see null.
        mPrices = getIntent().getParcelableArrayListExtra("KEY_PRICES_GENERAL");
        if (mPrices == null) {
            mPrices = new ArrayList<>();
        }
        showRecycler(mPrices);

        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends a trimmed, lower-cased query, which search compares against
                // lower-cased product fields.
                search(s.toString().trim().toLowerCase());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * An empty query shows the full list. Otherwise a product matches when its unique code or
     * title contains the query as a substring, ignoring case. For example, "ab" matches the title
     * "Tabla". Null products and empty fields are skipped.
     */
    private void search(String text) {
        if (StringHelper.isEmpty(text)) {
            showRecycler(mPrices);
            return;
        }
        List<Producto> found = new ArrayList<>();
        for (Producto producto : mPrices) {
            if (producto == null) continue;
            if ((!StringHelper.isEmpty(producto.getCodigo_unico()) && producto.getCodigo_unico().toLowerCase().contains(text))
                    || (!StringHelper.isEmpty(producto.getTitulo()) && producto.getTitulo().toLowerCase().contains(text))) {
                found.add(producto);
            }
        }
        showRecycler(found);
    }

    private void showRecycler(List<Producto> prices) {
        // Shows the shown count against the total, for example 3 of 10 after a search. Any spacing
        // comes from the string resources.
        mTxtTotalInfo.setText(getString(R.string.showing) + prices.size() + getString(R.string.of) + mPrices.size());
        if (prices.isEmpty()) {
            mRelativeEmpty.setVisibility(View.VISIBLE);
            mRecyclerPrices.setVisibility(View.GONE);
            return;
        }
        mRelativeEmpty.setVisibility(View.GONE);
        mRecyclerPrices.setVisibility(View.VISIBLE);
        // Each call sets a new one-column layout manager and a new adapter, so the list is rebuilt
        // on every keystroke.
        mRecyclerPrices.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
        PriceGeneralAdapter adapter = new PriceGeneralAdapter(prices, this);
        // Passes the tapped product as "KEY_PRICE". Null rows do nothing.
        adapter.mCallBack = (price, view) -> {
            if (price != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_PRICE", price);
                IntentHelper.goToPrecioDetalle(this, bundle);
            }
        };
        mRecyclerPrices.setAdapter(adapter);
    }
}
