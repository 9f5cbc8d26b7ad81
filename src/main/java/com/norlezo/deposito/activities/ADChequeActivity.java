/*
 * Lists cheques page by page. onCreate either shows the cheques passed in the intent with their
 * total or calls getCheques for page 1. getCheques is the only loader, for refresh, scrolling,
 * filter changes and retries; it sends the page number and size with mFilter's criteria and a
 * CUIT, replaces the list on page 1 and appends later pages. mItemsCount holds the total that
 * limits paging and fills the "showing x of y" line. The filter screen's result replaces mFilter,
 * and the close icon clears it.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ChequeAdapter;
import com.norlezo.deposito.api.response.ChequesResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.FilterCheque;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.view.EndlessScrollListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Cheque list: the first page comes in KEY_CHEQUES with its total in KEY_RECORD_COUNT, or is
 * loaded here (always when KEY_CUIT narrows the list to one issuer or client). 50 per page with
 * endless scroll; the filter icon opens ADFilterChequeActivity; a row opens the cheque detail.
 */
public class ADChequeActivity extends ADBaseActivity implements View.OnClickListener {

    /**
     * Cheques per page; the page number itself is sent, not an offset.
     */
    private static final int PAGE_SIZE = 50;

    private SwipeRefreshLayout mRefresh;
    private RecyclerView mRecyclerCheques;
    private RelativeLayout mRelativeNoCheques;
    private RelativeLayout mRelativeInfoFilter;
    private TextView mTxtTotalInfo;
    /**
     * List shared with the adapter; later pages are appended in place.
     */
    private List<Cheque> mCheques;
    private ChequeAdapter mAdapter;
    /**
     * Total cheques for the current criteria.
     */
    private int mItemsCount;
    /**
     * CUIT the screen was opened for, or null when listing all cheques.
     */
    private String mCuit;
    /**
     * Current filter from the filter screen; null means unfiltered.
     */
    private FilterCheque mFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_cheque);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        mRefresh = findViewById(R.id.swipe_refresh_layout);
        mRecyclerCheques = findViewById(R.id.recyclerCheques);
        mRelativeNoCheques = findViewById(R.id.relativeNoCheques);
        mRelativeInfoFilter = findViewById(R.id.relative_info);
        mTxtTotalInfo = findViewById(R.id.txtTotalInfo);
        ImageView imgFilter = findViewById(R.id.imgFilter);
        ImageView imgClose = findViewById(R.id.imgClose);

        // Without a valid session nothing else is set up or loaded.
        if (shouldLogin())
            return;

        setupNavigationDrawer();
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
        imgFilter.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        mRefresh.setOnRefreshListener(() -> {
            // Refresh reloads page 1 without the full-screen progress and blocks input until the
            // request ends.
            mStopUserInteractions = true;
            getCheques(false, 1);
        });

        mCuit = getIntent().getStringExtra("KEY_CUIT");
        String title = getIntent().getStringExtra("KEY_SCREEN_TITLE");
        if (!StringHelper.isEmpty(title))
            setTitle(getTitle() + " " + title);

        List<Cheque> cheques = getIntent().getParcelableArrayListExtra("KEY_CHEQUES");
        String recordCount = getIntent().getStringExtra("KEY_RECORD_COUNT");
        // Cheques passed in are used only when no CUIT narrows the list; otherwise the list is
        // fetched for that CUIT.
        if (cheques != null && StringHelper.isEmpty(mCuit)) {
            // A numeric KEY_RECORD_COUNT is taken as the total; otherwise the size of the passed
            // list is used.
            mItemsCount = StringHelper.isLong(recordCount) ? Integer.parseInt(recordCount) : cheques.size();
            showRecycler(new ArrayList<>(cheques));
        } else {
            getCheques(true, 1);
        }
    }

    /** A filter's CUIT replaces the one the screen was opened with. */
    private void getCheques(boolean showProgress, int page) {
        if (showProgress) showProgress();
        FilterCheque f = mFilter;
        // With no filter, or a filter whose CUIT is empty, the CUIT the screen was opened with is
        // used.
        String cuit = (f != null && !StringHelper.isEmpty(f.getCuit())) ? f.getCuit() : mCuit;
        // Without a filter, every criterion is sent as null.
        PaymentController.getInstance().onGetCheques(UserController.getInstance().getUser(), cuit,
                f != null ? f.getBanco() : null, f != null ? f.getSerie() : null, f != null ? f.getEstado() : null,
                f != null ? f.getTenedor() : null, f != null ? f.getLibrador() : null, f != null ? f.getCodigoOperacion() : null,
                f != null ? f.getFecha_desde() : null, f != null ? f.getFecha_hasta() : null,
                f != null ? f.getMonto_desde() : null, f != null ? f.getMonto_hasta() : null,
                String.valueOf(page), String.valueOf(PAGE_SIZE), new SMResponse<ChequesResponse>() {
                    @Override
                    public void onSuccess(ChequesResponse response, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            mStopUserInteractions = false;
                            mRefresh.setRefreshing(false);
                            // A session error sends the user to log in again and leaves the list
                            // as it was.
                            if (response != null && checkErrors(response.getError())) {
                                reLogin();
                                return;
                            }
                            // A missing response or a missing list counts as an empty page.
                            List<Cheque> cheques = response != null && response.getCheques() != null ? response.getCheques() : new ArrayList<>();
                            if (response != null && response.getApi() != null && StringHelper.isLong(response.getApi().getRecord_total())) {
                                mItemsCount = Integer.parseInt(response.getApi().getRecord_total());
                            }
                            // Later pages are appended; page 1 rebuilds the list.
                            if (page > 1 && mCheques != null) {
                                mCheques.addAll(cheques);
                                mAdapter.notifyDataSetChanged();
                                showTotalItemsInfo();
                            } else {
                                // Without an api block, the first page's size becomes the total.
                                // With an api block but no numeric total, the previous total
                                // stays.
                                if (response != null && response.getApi() == null) mItemsCount = cheques.size();
                                showRecycler(new ArrayList<>(cheques));
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            mStopUserInteractions = false;
                            mRefresh.setRefreshing(false);
                            // Retry repeats the same page with the progress shown.
                            DialogHelper.reintentar(ADChequeActivity.this, v -> getCheques(true, page));
                        });
                    }
                });
    }

    private void showRecycler(List<Cheque> cheques) {
        mCheques = cheques;
        // The filter bar shows whenever a filter is set, even one with no criteria filled.
        mRelativeInfoFilter.setVisibility(mFilter != null ? View.VISIBLE : View.GONE);
        showTotalItemsInfo();
        // An empty list returns before a new adapter and scroll listener are made.
        if (cheques.isEmpty()) {
            mRelativeNoCheques.setVisibility(View.VISIBLE);
            mRecyclerCheques.setVisibility(View.GONE);
            return;
        }
        mRelativeNoCheques.setVisibility(View.GONE);
        mRecyclerCheques.setVisibility(View.VISIBLE);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerCheques.setLayoutManager(layoutManager);
        mAdapter = new ChequeAdapter(mCheques, this);
        mAdapter.mCallBack = (cheque, view) -> {
            if (cheque != null) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("KEY_CHEQUE", cheque);
                // The detail is opened without asking for a result.
                IntentHelper.goToChequeDetalleWithParams(this, bundle);
            }
        };
        mRecyclerCheques.setAdapter(mAdapter);
        mRecyclerCheques.setOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // The next page is asked for only while fewer cheques are listed than the total.
                if (mCheques != null && mCheques.size() >= PAGE_SIZE && mCheques.size() < mItemsCount) {
                    // With 100 of 180 listed, the next page is 100 / 50 + 1 = 3.
                    getCheques(true, mCheques.size() / PAGE_SIZE + 1);
                }
            }
        });
    }

    private void showTotalItemsInfo() {
        // Reads mCheques, so it runs only after the list is assigned.
        mTxtTotalInfo.setText(getString(R.string.showing) + mCheques.size() + getString(R.string.of) + mItemsCount + " " + getString(R.string.payment_checks));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgFilter:
                // 107 is the request code that onActivityResult checks.
                IntentHelper.goToFilterChequesWithParams(this, new Bundle(), 107);
                break;
            case R.id.imgClose:
                // Clearing drops the filter and the saved one, then reloads page 1 narrowed only
                // by the opening CUIT.
                mFilter = null;
                removeFilterCheque();
                getCheques(true, 1);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 107 && resultCode == RESULT_OK && data != null) {
            // A result without a filter sets mFilter to null, so the reload is unfiltered.
            mFilter = data.getParcelableExtra("KEY_FILTER_RESULT");
            getCheques(true, 1);
        }
    }
}
