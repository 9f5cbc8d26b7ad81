/*
 * Lists purchases fetched through PaymentController, optionally narrowed by a FilterCompra.
 * getCompras loads the list and showList renders it with an inline adapter. mFilter is the only
 * query state: null means unfiltered, and it also decides whether the filter info bar is visible.
 * onActivityResult and the close icon change mFilter and then reload. The fab starts a new
 * "Factura" payment in "ARS", and a non-empty "KEY_AUTO_NEW_PURCHASE" triggers it automatically
 * about a second after the list starts loading.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ComprasResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Compra;
import com.norlezo.deposito.model.entity.FilterCompra;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawer "purchases with invoice": the purchases from WS_COMPRAS. The fab (or KEY_AUTO_NEW_PURCHASE
 * on opening) starts a new purchase, a row opens its detail, and the filter icon opens
 * ADFilterPurchaseActivity.
 */
public class ADPurchaseInvoiceActivity extends ADBaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout mRefresh;
    private ListView mListPurchases;
    private RelativeLayout mRelativeEmpty;
    private RelativeLayout mRelativeInfoFilter;
    private TextView mTxtTotalInfo;
    /**
     * Set from the filter screen's result and cleared by the close icon. Every getCompras call
     * sends its current value.
     */
    private FilterCompra mFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_purchase_invoice);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mListPurchases = findViewById(R.id.listPurchases);
        mRelativeEmpty = findViewById(R.id.relativeEmpty);
        mRelativeInfoFilter = findViewById(R.id.relative_info);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        ImageView imgFilter = findViewById(R.id.imgFilter);
        ImageView imgClose = findViewById(R.id.imgClose);
        View fabNew = findViewById(R.id.fabNewPurchase);

        if (shouldLogin())
            return;

        setupNavigationDrawer();
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
        imgFilter.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        fabNew.setOnClickListener(this);
        // Pull-to-refresh passes false because the swipe layout shows its own spinner.
        mRefresh.setOnRefreshListener(() -> getCompras(false));

        getCompras(true);
        if (!StringHelper.isEmpty(getIntent().getStringExtra("KEY_AUTO_NEW_PURCHASE"))) {
            // The delay lets the first load start before the new-purchase screen opens on top.
            new Handler().postDelayed(fabNew::callOnClick, 1000);
        }
    }

    /**
     * Results are shown through runOnUiThread because the callbacks touch views. Both paths stop
     * the progress and refresh indicators before doing anything else.
     */
    private void getCompras(boolean showProgress) {
        if (showProgress) showProgress();
        PaymentController.getInstance().onGetCompras(UserController.getInstance().getUser(), mFilter, new SMResponse<ComprasResponse>() {
            @Override
            public void onSuccess(ComprasResponse response, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    mRefresh.setRefreshing(false);
                    // When checkErrors is true the user is sent to re-login and the list on screen
                    // is left as it was.
                    if (response != null && checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                    // A null response or a null list is shown as an empty state rather than
                    // failing.
                    showList(response != null && response.getCompras() != null ? response.getCompras() : new ArrayList<>());
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    mRefresh.setRefreshing(false);
                    // The retry always reloads with the full progress overlay, even if the failure
                    // came from a swipe.
                    DialogHelper.reintentar(ADPurchaseInvoiceActivity.this, v -> getCompras(true));
                });
            }
        });
    }

    /**
     * Each call installs a new adapter and click listener bound to this list, so a tap always
     * refers to the rows currently shown.
     */
    private void showList(List<Compra> compras) {
        mRelativeInfoFilter.setVisibility(mFilter != null ? View.VISIBLE : View.GONE);
        mTxtTotalInfo.setText(getString(R.string.showing) + compras.size() + " " + getString(R.string.purchases_title));
        mRelativeEmpty.setVisibility(compras.isEmpty() ? View.VISIBLE : View.GONE);
        mListPurchases.setVisibility(compras.isEmpty() ? View.GONE : View.VISIBLE);
        mListPurchases.setAdapter(new ArrayAdapter<Compra>(this, R.layout.item_purchase, compras) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // Reuses the recycled row when the list supplies one and inflates a new row only
                // when it does not.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_purchase, parent, false);
                Compra compra = getItem(position);
                ((TextView) row.findViewById(R.id.txtFecha)).setText(StringHelper.getValue(compra.getFecha()));
                ((TextView) row.findViewById(R.id.txtNombre)).setText(StringHelper.getValue(compra.getNombre()));
                ((TextView) row.findViewById(R.id.txtDetalle)).setText(StringHelper.getValue(compra.getTipo_comprobante()) + " "
                        + StringHelper.getValue(compra.getPunto_venta()) + "-" + StringHelper.getValue(compra.getNumero_comprobante()));
                ((TextView) row.findViewById(R.id.txtMonto)).setText(StringHelper.formatAmount(compra.getTotal()));
                return row;
            }
        });
        mListPurchases.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_INVOICE_DETAIL", compras.get(position));
            // Opens the tapped purchase's detail, passing it as "KEY_INVOICE_DETAIL".
            IntentHelper.goToInvoiceDetailWithParams(this, bundle);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabNewPurchase:
                goToPayment("Factura", "ARS");
                break;
            case R.id.imgFilter:
                IntentHelper.goToFilterComprasWithParams(this, new Bundle(), Constantes.REQUEST_FILTER_COMPRAS);
                break;
            case R.id.imgClose:
                // Clears the filter in memory and the saved purchase filter keys before reloading
                // the full list.
                mFilter = null;
                removeFilterCompras();
                getCompras(true);
                break;
            default:
                // Any other id goes to the base class handler.
                super.onClick(v);
        }
    }

    /** A new purchase, a changed one or a new filter reloads the list. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, including a back press on the filter screen, leave the
        // list and filter unchanged.
        if (resultCode != RESULT_OK) return;
        if (requestCode == Constantes.REQUEST_FILTER_COMPRAS && data != null) {
            // If the filter screen returns OK without data, the old mFilter is kept, although the
            // list still reloads below.
            mFilter = data.getParcelableExtra("KEY_FILTER_RESULT");
        }
        if (requestCode == Constantes.REQUEST_FILTER_COMPRAS || requestCode == Constantes.REQUEST_INVOICE_DETAIL || requestCode == Constantes.REQUEST_PAYMENT) {
            getCompras(true);
        }
    }
}
