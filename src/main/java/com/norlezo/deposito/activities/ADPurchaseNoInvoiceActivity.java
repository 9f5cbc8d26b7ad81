/*
 * Loads the signed-in user's expenses through UserController and shows them in a swipe-refreshable
 * list, with a count line and an empty-state panel. The current filter lives only in mFilter. It
 * is set from the filter screen's result, cleared by the close icon and passed on every reload, so
 * a swipe or a returning screen always reloads with the filter in force. Every successful load
 * ends in showList, which rebuilds the adapter and the row click handler from the fresh list. A
 * network failure offers a retry that reloads with the full progress overlay.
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
import com.norlezo.deposito.api.response.GastosResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Gasto;
import com.norlezo.deposito.model.entity.FilterCompra;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawer "purchases without invoice": the expenses from WS_GASTOS. The fab (or
 * KEY_AUTO_NEW_PURCHASE_NO on opening) starts a new expense, a row opens its detail, and the
 * filter icon opens ADFilterPurchaseNoInvoiceActivity.
 */
public class ADPurchaseNoInvoiceActivity extends ADBaseActivity implements View.OnClickListener {

    private SwipeRefreshLayout mRefresh;
    private ListView mListPurchases;
    private RelativeLayout mRelativeEmpty;
    private RelativeLayout mRelativeInfoFilter;
    private TextView mTxtTotalInfo;
    /**
     * A null filter means the unfiltered list; showList also uses null to hide the filter info
     * bar.
     */
    private FilterCompra mFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_purchase_no_invoice);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mListPurchases = findViewById(R.id.listPurchases);
        mRelativeEmpty = findViewById(R.id.relativeEmpty);
        mRelativeInfoFilter = findViewById(R.id.relative_info);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        ImageView imgFilter = findViewById(R.id.imgFilter);
        ImageView imgClose = findViewById(R.id.imgClose);
        View fabNew = findViewById(R.id.fabNewPurchase);

        // When shouldLogin returns true, onCreate stops here, so no listener is attached and no
        // expenses are requested.
        if (shouldLogin())
            return;

        setupNavigationDrawer();
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
        imgFilter.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        fabNew.setOnClickListener(this);
        // A swipe passes false because the swipe indicator already shows progress; both callbacks
        // stop it with setRefreshing(false).
        mRefresh.setOnRefreshListener(() -> getGastos(false));

        getGastos(true);
        if (!StringHelper.isEmpty(getIntent().getStringExtra("KEY_AUTO_NEW_PURCHASE_NO"))) {
            // The new-expense flow starts one second after the load request by simulating a fab
            // click, so it runs through the same onClick branch as a real tap while the list keeps
            // loading.
            new Handler().postDelayed(fabNew::callOnClick, 1000);
        }
    }

    private void getGastos(boolean showProgress) {
        if (showProgress) showProgress();
        UserController.getInstance().onGetGastos(UserController.getInstance().getUser(), mFilter, new SMResponse<GastosResponse>() {
            @Override
            public void onSuccess(GastosResponse response, int code) {
                // Views are touched only inside runOnUiThread, because the callback thread is not
                // assumed to be the UI thread.
                runOnUiThread(() -> {
                    hideProgress();
                    mRefresh.setRefreshing(false);
                    // An error that checkErrors flags sends the user to log in again and skips the
                    // list; a null response falls through and shows an empty list.
                    if (response != null && checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                    // A null response or a null list becomes an empty list, so the empty panel
                    // shows instead of failing on a null.
                    showList(response != null && response.getGastos() != null ? response.getGastos() : new ArrayList<>());
                });
            }

            @Override
            public void onFailure(IOException e, int code) {
                runOnUiThread(() -> {
                    hideProgress();
                    mRefresh.setRefreshing(false);
                    // The retry always reloads with the progress overlay, even when the failed
                    // load came from a swipe.
                    DialogHelper.reintentar(ADPurchaseNoInvoiceActivity.this, v -> getGastos(true));
                });
            }
        });
    }

    private void showList(List<Gasto> gastos) {
        mRelativeInfoFilter.setVisibility(mFilter != null ? View.VISIBLE : View.GONE);
        // The count joins the "showing" text, the size and the title with a space before the
        // title; with 3 expenses the middle reads "3 ".
        mTxtTotalInfo.setText(getString(R.string.showing) + gastos.size() + " " + getString(R.string.expenses_title));
        mRelativeEmpty.setVisibility(gastos.isEmpty() ? View.VISIBLE : View.GONE);
        mListPurchases.setVisibility(gastos.isEmpty() ? View.GONE : View.VISIBLE);
        // A new adapter is built on each load instead of updating the previous one, so the old
        // list is dropped.
        mListPurchases.setAdapter(new ArrayAdapter<Gasto>(this, R.layout.item_purchase, gastos) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // A recycled row is reused as is, and a new one is inflated only when none is
                // offered.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_purchase, parent, false);
                // Each row shows date, name, expense type and description joined by a space, and
                // the formatted amount.
                Gasto gasto = getItem(position);
                ((TextView) row.findViewById(R.id.txtFecha)).setText(StringHelper.getValue(gasto.getFecha()));
                ((TextView) row.findViewById(R.id.txtNombre)).setText(StringHelper.getValue(gasto.getNombre()));
                ((TextView) row.findViewById(R.id.txtDetalle)).setText(StringHelper.getValue(gasto.getGasto_tipo()) + " "
                        + StringHelper.getValue(gasto.getDescripcion()));
                ((TextView) row.findViewById(R.id.txtMonto)).setText(StringHelper.formatAmount(gasto.getMonto()));
                return row;
            }
        });
        mListPurchases.setOnItemClickListener((parent, view, position, id) -> {
            Bundle bundle = new Bundle();
            // The handler captures this load's list, so position indexes the same list the adapter
            // shows.
            bundle.putParcelable("KEY_NO_INVOICE_DETAIL", gastos.get(position));
            IntentHelper.goToNoInvoiceDetailWithParams(this, bundle);
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fabNewPurchase:
                goToPayment("SinFactura", "ARS");
                break;
            case R.id.imgFilter:
                // The filter screen gets an empty bundle, not the current filter; its choice comes
                // back under REQUEST_FILTER_GASTOS.
                IntentHelper.goToFilterGastosWithParams(this, new Bundle(), Constantes.REQUEST_FILTER_GASTOS);
                break;
            case R.id.imgClose:
                // Clearing drops the filter here and through removeFilterCompras, then reloads the
                // unfiltered list.
                mFilter = null;
                removeFilterCompras();
                getGastos(true);
                break;
            default:
                super.onClick(v);
        }
    }

    /** A new expense, a changed one or a new filter reloads the list. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result changes nothing and does not reload.
        if (resultCode != RESULT_OK) return;
        if (requestCode == Constantes.REQUEST_FILTER_GASTOS && data != null) {
            // If the result has no KEY_FILTER_RESULT extra, mFilter becomes null and the reload is
            // unfiltered.
            mFilter = data.getParcelableExtra("KEY_FILTER_RESULT");
        }
        if (requestCode == Constantes.REQUEST_FILTER_GASTOS || requestCode == Constantes.REQUEST_NO_INVOICE_DETAIL || requestCode == Constantes.REQUEST_PAYMENT) {
            getGastos(true);
        }
    }
}
