/*
 * Shows a stock list received from the launching screen and narrows it in three ways. A category
 * chip or saved category rebuilds the adapter from the matching rows, the search text and the
 * only-with-stock box are passed to StockAdapter's filter, and the order spinner re-sorts. The
 * filters FilterStockActivity saved in StorageHelper are read at start and again when that screen
 * returns RESULT_OK, after which the list is rebuilt. The adapter calls back into
 * showTotalItemsInfo and showEmpty, and a tapped row opens that product's movements.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.StockAdapter;
import com.norlezo.deposito.adapter.StockCategoriaAdapter;
import com.norlezo.deposito.api.response.ConfigResponse;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Stock;
import com.norlezo.deposito.model.entity.TipoStockCuadro;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawer "stock": the stock list passed in KEY_STOCK. The code search and the only-with-stock box
 * go through StockAdapter's filter; a category chip narrows the list to that category; the order
 * spinner sorts it; the filter icon opens FilterStockActivity. A row opens the product's
 * movements.
 */
public class ADStockActivity extends ADBaseActivity implements View.OnClickListener {

    /** Sort keys of StockAdapter.sortBy, in the order of R.array.stock_order_by. */
    private static final String[] ORDER_KEYS = {"KEY_CODIGO_PRODUCTO", "KEY_STOCK_REAL", "KEY_STOCK_RESERVADO", "KEY_STOCK_DISPONIBLE"};

    private EditText mEdtSearch;
    private CheckBox mChkOnlyStock;
    private Spinner mSpnOrderBy;
    private ImageView mImgFilter;
    private RecyclerView mRecyclerStock;
    private RecyclerView mRecyclerCategories;
    private RelativeLayout mRelativeEmpty;
    private TextView mTxtTotalInfo;
    /**
     * Full list from the intent; filtering never changes it, so its size is the total shown in
     * showTotalItemsInfo.
     */
    private List<Stock> mStock;
    /**
     * Replaced by every showRecycler call and null until the first one, which is why applyFilter
     * and the spinner listener check it.
     */
    private StockAdapter mAdapter;
    /**
     * Selected category name, or null for every category; it is compared with each row's category
     * ignoring case.
     */
    private String mCategory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_stock);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        mEdtSearch = findViewById(R.id.edtSearch);
        mChkOnlyStock = findViewById(R.id.chkOnlyStock);
        mSpnOrderBy = findViewById(R.id.spnOrderBy);
        mImgFilter = findViewById(R.id.imgFilter);
        mRecyclerStock = findViewById(R.id.recyclerStock);
        mRecyclerCategories = findViewById(R.id.recyclerCategories);
        mRelativeEmpty = findViewById(R.id.relativeEmpty);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);

        // When shouldLogin is true, setup stops here, after the views are bound but before any
        // list or listener exists.
        if (shouldLogin())
            return;

        setupNavigationDrawer();
        ResourcesHelper.disableFullscreenKeyboard(mEdtSearch);

        mStock = getIntent().getParcelableArrayListExtra("KEY_STOCK");
        // Without the extra the screen still works on an empty list, so the loops and size calls
        // below need no null checks.
        if (mStock == null) {
            mStock = new ArrayList<>();
        }

        ArrayAdapter<CharSequence> orderAdapter = ArrayAdapter.createFromResource(this, R.array.stock_order_by, R.layout.item_spinner_media);
        orderAdapter.setDropDownViewResource(R.layout.item_spinner_media);
        mSpnOrderBy.setAdapter(orderAdapter);

        mImgFilter.setOnClickListener(this);
        mChkOnlyStock.setOnCheckedChangeListener((buttonView, isChecked) -> applyFilter());
        mEdtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                applyFilter();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Order matters. Categories come first, then the saved filters (setting the search text
        // fires applyFilter, which does nothing while mAdapter is still null), then the first
        // adapter, which sorts and filters with the restored values.
        buildCategories();
        readLastFilters();
        showRecycler();

        // showRecycler sorts by the spinner's current position itself, so this listener only has
        // to handle later changes of order.
        mSpnOrderBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (mAdapter != null) {
                    // The flag is true only for the product-code key at position 0.
                    mAdapter.sortBy(ORDER_KEYS[position], position == 0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void buildCategories() {
        ConfigResponse config = UserController.getInstance().getConfig();
        List<TipoStockCuadro> categories = new ArrayList<>();
        if (config != null && config.getStock_cuadro_categorias() != null) {
            categories.addAll(config.getStock_cuadro_categorias());
        }
        if (categories.isEmpty()) {
            mRecyclerCategories.setVisibility(View.GONE);
            return;
        }
        mRecyclerCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        StockCategoriaAdapter adapter = new StockCategoriaAdapter(categories, this);
        // Tapping the selected category again shows every category.
        adapter.mCallBack = (tipoStockCuadro, view) -> {
            String name = tipoStockCuadro != null ? tipoStockCuadro.getNombre() : null;
            // Example: with mCategory "X", tapping X gives null (all rows) and tapping Y gives
            // "Y"; a null item also gives null.
            mCategory = (name != null && name.equals(mCategory)) ? null : name;
            showRecycler();
        };
        mRecyclerCategories.setAdapter(adapter);
    }

    /** Restores what FilterStockActivity saved (the keys removeFilterStock clears). */
    private void readLastFilters() {
        String code = StorageHelper.getInstance().getPreferences("KEY_CODIGO_UNICO");
        // Setting the text runs the TextWatcher, so the filter follows the restored code whenever
        // an adapter already exists.
        mEdtSearch.setText(code);
        mCategory = StorageHelper.getInstance().getPreferences("KEY_CATEGORIE_FILTERED");
        // An empty stored category is treated as no category, so showRecycler keeps every row.
        if (StringHelper.isEmpty(mCategory)) {
            mCategory = null;
        }
        mChkOnlyStock.setChecked("1".equals(StorageHelper.getInstance().getPreferences("KEY_SOLO_STOCK")));
        String orderBy = StorageHelper.getInstance().getPreferences("KEY_ORDER_BY_FILTERED");
        // An unknown or missing key matches nothing and leaves the spinner where it was.
        for (int i = 0; i < ORDER_KEYS.length; i++) {
            if (ORDER_KEYS[i].equals(orderBy)) {
                mSpnOrderBy.setSelection(i);
            }
        }
    }

    private void showRecycler() {
        List<Stock> items = new ArrayList<>();
        // Null entries are dropped; with mCategory null, every other row is kept.
        for (Stock stock : mStock) {
            if (stock != null && (mCategory == null || mCategory.equalsIgnoreCase(StringHelper.getValue(stock.getCategoria())))) {
                items.add(stock);
            }
        }
        mRecyclerStock.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is built on each call from the category-narrowed rows only.
        mAdapter = new StockAdapter(items, this);
        mAdapter.mCallBack = (stock, view) -> {
            if (stock != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_STOCK", stock);
                IntentHelper.goToStockMovimientosWithParams(this, bundle);
            }
        };
        mRecyclerStock.setAdapter(mAdapter);
        // Re-sorts the fresh adapter by whatever the spinner shows; for example, position 2 sorts
        // by KEY_STOCK_RESERVADO with the flag false.
        mAdapter.sortBy(ORDER_KEYS[mSpnOrderBy.getSelectedItemPosition()], mSpnOrderBy.getSelectedItemPosition() == 0);
        // The count shown here is the category-narrowed size, before the search filter runs.
        showTotalItemsInfo(items.size());
        if (items.isEmpty()) {
            showEmpty();
        } else {
            mRelativeEmpty.setVisibility(View.GONE);
            mRecyclerStock.setVisibility(View.VISIBLE);
        }
        // Re-applies the search text and box to the new adapter, which would otherwise show all of
        // the category's rows.
        applyFilter();
    }

    /** StockAdapter's filter reads "<code>-<flag>", flag 1 keeping only rows with stock. */
    private void applyFilter() {
        if (mAdapter == null) return;
        String code = mEdtSearch.getText().toString().trim();
        String flag = mChkOnlyStock.isChecked() ? "1" : "0";
        // Example: code "A12" with the box checked sends "A12-1", the box alone sends "-1", and an
        // empty code with the box unchecked clears the filter with null.
        if (StringHelper.isEmpty(code) && !mChkOnlyStock.isChecked()) {
            mAdapter.getFilter().filter(null);
        } else {
            mAdapter.getFilter().filter(code + "-" + flag);
        }
        mRelativeEmpty.setVisibility(View.GONE);
        mRecyclerStock.setVisibility(View.VISIBLE);
    }

    /** Called by StockAdapter after each filter pass. */
    public void showTotalItemsInfo(int total) {
        // The denominator is always the full received list, so it reads 12 of 40 even when a
        // category is selected.
        mTxtTotalInfo.setText(getString(R.string.showing) + total + getString(R.string.of) + mStock.size());
    }

    /** Called by StockAdapter when the filter leaves no rows. */
    public void showEmpty() {
        mRelativeEmpty.setVisibility(View.VISIBLE);
        mRecyclerStock.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.imgFilter) {
            // Request code 106 is the one onActivityResult waits for.
            IntentHelper.goToFilterStockWithParams(this, new Bundle(), 106);
        } else {
            // Any other view goes to ADBaseActivity's handler.
            super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled filter screen leaves the list untouched; on OK, the saved preferences (not
        // the result extras) are re-read and the list is rebuilt.
        if (requestCode == 106 && resultCode == RESULT_OK) {
            readLastFilters();
            showRecycler();
        }
    }
}
