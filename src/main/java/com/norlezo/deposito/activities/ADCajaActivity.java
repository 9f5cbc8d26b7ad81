/*
 * Shows one cash box. onCreate resolves the box id, draws the balance tiles from the boxes
 * PaymentController holds, and either lists the movements passed in the intent or asks
 * getCajaMovimientos for page 1. getCajaMovimientos is the single loader for first loads, pull to
 * refresh, endless scroll, filter changes and retries; it replaces the list on the first page and
 * appends later pages. mTotalCount, taken from the server's record total when present, decides
 * whether scrolling asks for more. Filters come back through onActivityResult and are rebuilt into
 * mFilters, which every request carries together with mCajaId.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.CajaAdapter;
import com.norlezo.deposito.adapter.DeliveryAdapter;
import com.norlezo.deposito.api.response.CajaMovimientosResponse;
import com.norlezo.deposito.api.response.CajasResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Caja;
import com.norlezo.deposito.model.entity.DeliveryCount;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.Movimiento;
import com.norlezo.deposito.model.entity.MovimientoFiltro;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.view.EndlessScrollListener;
import com.norlezo.deposito.view.IconTextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * One cash box: balance tiles (cash, dollars, cheques, quote), its movements 50 per page (the first
 * page may come in KEY_CASH_MOVEMENTS), the filter (ADFilterCajaActivity) and the box operations.
 * KEY_AUTO_NEW_CASH_PAYMENT / KEY_AUTO_NEW_CHECK_PAYMENT start a payment a second after opening.
 */
public class ADCajaActivity extends ADBaseActivity implements View.OnClickListener {

    /**
     * Movements per request; the offset sent to the server is (page - 1) times this value.
     */
    private static final int PAGE_SIZE = 50;

    private SwipeRefreshLayout mRefresh;
    private RecyclerView mRecyclerCajaResume;
    private RecyclerView mRecyclerMovements;
    private RelativeLayout mRelativeInfoFilter;
    private RelativeLayout mRelativeEmpty;
    private TextView mTxtTotalInfo;
    private IconTextView mIconCashPayment;
    private IconTextView mIconCheckPayment;
    private CajaAdapter mAdapter;
    /**
     * List shared with the adapter; appended pages go into it in place.
     */
    private List<Movimiento> mMovimientos;
    /**
     * Request filter; null means unfiltered, and an empty one is created before each request.
     */
    private MovimientoFiltro mFilters;
    /**
     * Box id sent with every request, kept as a string.
     */
    private String mCajaId;
    /**
     * Total movements for the box and filter; it feeds the "showing x of y" line and stops paging.
     */
    private int mTotalCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_caja);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mRecyclerCajaResume = findViewById(R.id.recyclerCajaResume);
        mRecyclerMovements = findViewById(R.id.recyclerMovements);
        mRelativeInfoFilter = findViewById(R.id.relative_info);
        mRelativeEmpty = findViewById(R.id.relativeEmpty);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        mIconCashPayment = findViewById(R.id.iconCash);
        mIconCheckPayment = findViewById(R.id.iconCheck);
        // All eight actions go through onClick. They are registered before the login check, so the
        // views are wired even when the screen returns early.
        int[] icons = {R.id.iconCash, R.id.iconCheck, R.id.iconDeposit, R.id.iconTransference,
                R.id.iconWithInvoice, R.id.iconWithoutInvoice, R.id.imgFilter, R.id.imgClose};
        for (int id : icons) {
            findViewById(id).setOnClickListener(this);
        }

        // Without a valid session nothing else is set up or loaded.
        if (shouldLogin())
            return;

        setupNavigationDrawer();
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
        mRefresh.setOnRefreshListener(() -> {
            // Refresh reloads page 1 without the full-screen progress, and user input is blocked
            // until the request ends.
            mStopUserInteractions = true;
            getCajaMovimientos(false, 1);
        });

        String name = getIntent().getStringExtra("KEY_CASH_NAME");
        if (!StringHelper.isEmpty(name))
            setTitle(name);
        int cajaId = getIntent().getIntExtra("KEY_CASH_ID", 0);
        // An id of 0 or less, or no id at all, falls back to the first cached box.
        mCajaId = cajaId > 0 ? String.valueOf(cajaId) : defaultCajaId();

        showRecyclerResume();
        List<Movimiento> movimientos = getIntent().getParcelableArrayListExtra("KEY_CASH_MOVEMENTS");
        if (movimientos != null) {
            mTotalCount = movimientos.size();
            // The list is copied, so later appends do not touch the intent's list.
            showRecycler(new ArrayList<>(movimientos));
            // The first page comes without its total: a full page asks the server for it.
            if (movimientos.size() >= PAGE_SIZE) getCajaMovimientos(false, 1);
        } else {
            getCajaMovimientos(true, 1);
        }

        if (!StringHelper.isEmpty(getIntent().getStringExtra("KEY_AUTO_NEW_CASH_PAYMENT"))) {
            // After one second the cash payment icon is clicked as if by the user, which runs its
            // onClick case.
            new Handler().postDelayed(() -> mIconCashPayment.callOnClick(), 1000);
        }
        if (!StringHelper.isEmpty(getIntent().getStringExtra("KEY_AUTO_NEW_CHECK_PAYMENT"))) {
            new Handler().postDelayed(() -> mIconCheckPayment.callOnClick(), 1000);
        }
    }

    /** Without an id the first cached box is used, as goToCash does. */
    private String defaultCajaId() {
        CajasResponse cajas = PaymentController.getInstance().getCajas();
        if (cajas != null && cajas.getCajas() != null && cajas.getCajas().size() > 0) {
            return String.valueOf(cajas.getCajas().get(0).getId());
        }
        // With no cached boxes the id "1" is used.
        return "1";
    }

    /** Same four tiles as the movement detail: the first box gives cash and dollars, the second cheques. */
    private void showRecyclerResume() {
        CajasResponse resp = PaymentController.getInstance().getCajas();
        if (resp == null || resp.getCajas() == null || resp.getCajas().isEmpty()) {
            // Without cached boxes the tile row is hidden.
            mRecyclerCajaResume.setVisibility(View.GONE);
            return;
        }
        List<DeliveryCount> tiles = new ArrayList<>();
        Caja first = resp.getCajas().get(0);
        tiles.add(new DeliveryCount("EFECTIVO", getBalance(Double.valueOf(first.getSaldo()))));
        tiles.add(new DeliveryCount("DOLARES", getBalance(Double.valueOf(first.getSaldo_usd()))));
        if (resp.getCajas().size() > 1) {
            // The cheque tile appears only when a second box exists, so there are three or four
            // tiles.
            tiles.add(new DeliveryCount("CHEQUES", getBalance(Double.valueOf(resp.getCajas().get(1).getSaldo()))));
        }
        tiles.add(new DeliveryCount("COTIZACION", StringHelper.applyAmountFormat(resp.getDolar())));

        boolean landscapeTablet = ResourcesHelper.isLandscapeTablet(this);
        mRecyclerCajaResume.setVisibility(View.VISIBLE);
        // Span count is 1. Orientation 1 (vertical) stacks the tiles on a landscape tablet; 0
        // (horizontal) lays them in a row elsewhere.
        mRecyclerCajaResume.setLayoutManager(new StaggeredGridLayoutManager(1, landscapeTablet ? 1 : 0));
        DeliveryAdapter adapter = new DeliveryAdapter(tiles, !landscapeTablet, this);
        // Tapping a tile does nothing.
        adapter.mCallBack = (deliveryCount, view) -> {
        };
        mRecyclerCajaResume.setAdapter(adapter);
    }

    /** Over a million: "2,5MM"; otherwise "$ 1.234" without decimals. */
    private String getBalance(Double saldo) {
        if (saldo > 1000000) {
            // Above a million the amount is shown in millions, with a decimal comma and the suffix
            // MM.
            return StringHelper.comma2Decimals(saldo / 1000000).replace(".", ",") + "MM";
        }
        // Only the part before the decimal comma is kept, so cents never show on a tile.
        return "$ " + StringHelper.formatAmount(String.valueOf(saldo)).split(",")[0];
    }

    private void getCajaMovimientos(boolean showProgress, int page) {
        if (showProgress) showProgress();
        // The box id is written into the filter on every request, so a freshly reset filter still
        // targets this box.
        if (mFilters == null) mFilters = new MovimientoFiltro();
        mFilters.setCajaId(mCajaId);
        // For example, page 3 gives start 100.
        final int start = (page - 1) * PAGE_SIZE;
        PaymentController.getInstance().onGetCajaMovimientos(UserController.getInstance().getUser(), mFilters, start, new SMResponse<CajaMovimientosResponse>() {
            @Override
            public void onSuccess(CajaMovimientosResponse response, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    // A response reporting a session error sends the user to log in again and
                    // leaves the list unchanged.
                    if (response != null && checkErrors(response.getError())) {
                        reLogin();
                        return;
                    }
                    // A missing response or a missing list is treated as an empty page.
                    List<Movimiento> movimientos = response != null && response.getMovimientos() != null ? response.getMovimientos() : new ArrayList<>();
                    if (response != null && response.getApi() != null && StringHelper.isLong(response.getApi().getRecord_total())) {
                        // The server's record total wins. Without it, only a first page sets the
                        // total to its own size; later pages keep the old value.
                        mTotalCount = Integer.parseInt(response.getApi().getRecord_total());
                    } else if (start == 0) {
                        mTotalCount = movimientos.size();
                    }
                    // Later pages are appended to the shown list. The first page, or a later page
                    // arriving when no list exists yet, rebuilds the list and the adapter.
                    if (start > 0 && mMovimientos != null) {
                        mMovimientos.addAll(movimientos);
                        mAdapter.notifyDataSetChanged();
                        showTotalItemsInfo();
                    } else {
                        showRecycler(new ArrayList<>(movimientos));
                    }
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                runOnUiThread(() -> {
                    hideProgress();
                    mStopUserInteractions = false;
                    mRefresh.setRefreshing(false);
                    // Retry repeats the same page with the progress shown.
                    DialogHelper.reintentar(ADCajaActivity.this, v -> getCajaMovimientos(true, page));
                });
            }
        });
    }

    private void showRecycler(List<Movimiento> movimientos) {
        mMovimientos = movimientos;
        // The filter bar shows only when isFiltered finds a criterion.
        mRelativeInfoFilter.setVisibility(isFiltered() ? View.VISIBLE : View.GONE);
        showTotalItemsInfo();
        mRelativeEmpty.setVisibility(movimientos.isEmpty() ? View.VISIBLE : View.GONE);
        mRecyclerMovements.setVisibility(movimientos.isEmpty() ? View.GONE : View.VISIBLE);

        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerMovements.setLayoutManager(layoutManager);
        mAdapter = new CajaAdapter(mMovimientos, this);
        mAdapter.mCallBack = (movimiento, view) -> {
            if (movimiento != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_MOVIMIENTO_ID", movimiento);
                // The detail is opened for a result, which may come back as a client filter under
                // REQUEST_CAJA_DETALLE.
                IntentHelper.goToMovimientoDetalleWithResult(this, bundle, Constantes.REQUEST_CAJA_DETALLE);
            }
        };
        mRecyclerMovements.setAdapter(mAdapter);
        mRecyclerMovements.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // More is asked for only once a full page is listed and fewer than the total are
                // shown. With 100 of 230 listed, the next page is 100 / 50 + 1 = 3, which starts
                // at offset 100.
                if (mMovimientos != null && mMovimientos.size() >= PAGE_SIZE && mMovimientos.size() < mTotalCount) {
                    getCajaMovimientos(true, mMovimientos.size() / PAGE_SIZE + 1);
                }
            }
        });
    }

    private boolean isFiltered() {
        // True when any of ten criteria is set; the currency on its own does not count, and
        // neither does the box id.
        return mFilters != null && (!StringHelper.isEmpty(mFilters.getCliente()) || !StringHelper.isEmpty(mFilters.getFechaDesde())
                || !StringHelper.isEmpty(mFilters.getFechaHasta()) || !StringHelper.isEmpty(mFilters.getTipoMovimiento())
                || !StringHelper.isEmpty(mFilters.getNotas()) || !StringHelper.isEmpty(mFilters.getUsuario_movimiento())
                || !StringHelper.isEmpty(mFilters.getMonto()) || !StringHelper.isEmpty(mFilters.getMontoDesde())
                || !StringHelper.isEmpty(mFilters.getMontoHasta()) || !StringHelper.isEmpty(mFilters.getPedido_id()));
    }

    private void showTotalItemsInfo() {
        // Reads mMovimientos, so it must run after the list is assigned.
        mTxtTotalInfo.setText(getString(R.string.showing) + mMovimientos.size() + getString(R.string.of) + mTotalCount);
    }

    /** Copies the filter screen's Filter into the request filter of this box. */
    private void applyFilter(Filter filter) {
        // Starts from a new filter, so criteria left empty on the filter screen drop any earlier
        // values. The Filter's CUIT is set as the client.
        mFilters = new MovimientoFiltro();
        mFilters.setCliente(filter.getCuit());
        mFilters.setFechaDesde(filter.getFecha_desde());
        mFilters.setFechaHasta(filter.getFecha_hasta());
        mFilters.setTipoMovimiento(filter.getTipo_movimiento());
        mFilters.setNotas(filter.getNotas());
        mFilters.setUsuario_movimiento(filter.getUsuario_movimiento());
        mFilters.setMoneda(filter.getMoneda());
        mFilters.setMonto(filter.getMonto());
        mFilters.setMontoDesde(filter.getMonto_desde());
        mFilters.setMontoHasta(filter.getMonto_hasta());
        mFilters.setPedido_id(filter.getPedido_id());
        // Page 1 is loaded with the new filter; mCajaId is added in getCajaMovimientos.
        getCajaMovimientos(true, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iconCash:
                goToPayment("Pago", "ARS");
                break;
            case R.id.iconCheck:
                goToPayment("PagoCheque", "ARS");
                break;
            case R.id.iconDeposit:
                goToPayment("Deposito", "ARS");
                break;
            case R.id.iconTransference:
                goToPayment("Transferencia", "ARS");
                break;
            case R.id.iconWithInvoice:
                goToPayment("Factura", "ARS");
                break;
            case R.id.iconWithoutInvoice:
                goToPayment("SinFactura", "ARS");
                break;
            case R.id.imgFilter:
                // 108 is the request code that onActivityResult checks for the filter screen.
                IntentHelper.goToFilterCajaWithParams(this, new Bundle(), 108);
                break;
            case R.id.imgClose:
                // Clearing drops both the request filter and the saved filter, then reloads page
                // 1.
                mFilters = null;
                removeFilterCaja();
                getCajaMovimientos(true, 1);
                break;
            default:
                super.onClick(v);
        }
    }

    /**
     * 108 (filter screen) and REQUEST_CAJA_DETALLE (the client tapped in a movement) bring a
     * Filter; REQUEST_PAYMENT (any payment or purchase) reloads the balances and the movements.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen changes nothing.
        if (resultCode != RESULT_OK) return;
        if ((requestCode == 108 || requestCode == Constantes.REQUEST_CAJA_DETALLE) && data != null) {
            Filter filter = data.getParcelableExtra("KEY_FILTER_RESULT");
            if (filter != null) applyFilter(filter);
        } else if (requestCode == Constantes.REQUEST_PAYMENT) {
            // A payment or purchase changes the balances, so the boxes are fetched before the
            // movements are reloaded.
            reloadCajas();
        }
    }

    private void reloadCajas() {
        PaymentController.getInstance().onGetCajas(UserController.getInstance().getUser(), new SMResponse<CajasResponse>() {
            @Override
            public void onSuccess(CajasResponse response, int statusCode) {
                runOnUiThread(() -> {
                    // showRecyclerResume reads the boxes from PaymentController again, not from
                    // this response.
                    showRecyclerResume();
                    getCajaMovimientos(true, 1);
                });
            }

            @Override
            public void onFailure(IOException e, int statusCode) {
                // If the boxes cannot be fetched, the tiles keep their old values and only the
                // movements reload.
                runOnUiThread(() -> getCajaMovimientos(true, 1));
            }
        });
    }
}
