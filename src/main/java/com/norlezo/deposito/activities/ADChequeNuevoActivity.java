/*
 * Lists the most recent new cheques for the logged-in user. It fetches them from PaymentController
 * on every resume and on swipe-to-refresh, then shows either a grid with a count line or an
 * empty-state panel. A floating button for a fast payment is shown only when the user's
 * cheque_alta permission is "1". Tapping a cheque in the list opens its image full screen.
 */
package com.norlezo.deposito.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.ChequeNuevoAdapter;
import com.norlezo.deposito.api.response.ChequesNuevosResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.model.entity.UserPermission;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.List;

public class ADChequeNuevoActivity extends ADBaseActivity implements View.OnClickListener {
    private RecyclerView mRecyclerCheque;
    private ChequeNuevoAdapter mAdapter;
    private RelativeLayout mRelativeNoCheck;
    private SwipeRefreshLayout mRefresh;
    /**
     * Replaced on each successful load; the adapter is built from this same list.
     */
    private List<Cheque> mCheques;
    private String mScreenTitle;
    private FloatingActionButton mFabAddFastPayment;
    private TextView mTxtTotalInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_cheque_nuevo);
        mRecyclerCheque = (RecyclerView) findViewById(R.id.recyclerCheque);
        mRelativeNoCheck = (RelativeLayout) findViewById(R.id.relativeNoCheck);

        mTxtTotalInfo = (TextView) findViewById(R.id.txtTotalInfo);

        mViewForSnackbar = findViewById(R.id.relativeCheque);
        mFabAddFastPayment = (FloatingActionButton) findViewById(R.id.fabAddFastPayment);
        mFabAddFastPayment.setOnClickListener(this);

        mRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);

        // Stops set-up when a login is required, after the views and the button listener are
        // already bound but before the drawer and refresh set-up.
        if (shouldLogin()) {
            return;
        }
        mScreenTitle = getIntent().getStringExtra("KEY_SCREEN_TITLE");

        if (!StringHelper.isEmpty(mScreenTitle)) {
            setTitle(getTitle() + " " + mScreenTitle);
        }

        setupNavigationDrawer();
        initialize();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from a fast payment shows the current list.
        getChequesNuevos();
        setItemDefaultSelected(4);
    }

    private void initialize() {
        UserPermission userPermission = UserController.getInstance().getUserPermission();
        // The button is only ever made visible here; if the permission check fails it keeps its
        // layout visibility.
        if (userPermission != null && userPermission.getCheque_alta().compareTo("1") == 0) {
            setVisibilityIfExist(mFabAddFastPayment, View.VISIBLE);
        }
        ResourcesHelper.hideSwipeRefreshLayout(mRefresh);
        mRefresh.setOnRefreshListener(
                () -> {
                    // Set while a swipe refresh is in flight; both request callbacks clear it
                    // again.
                    mStopUserInteractions = true;
                    getChequesNuevos();
                }
        );
    }

    public void showNoCheck() {
        mRelativeNoCheck.setVisibility(View.VISIBLE);
        mRecyclerCheque.setVisibility(View.GONE);
        // Resets the count line to zero so it does not keep the size of an earlier list.
        showTotalItemsInfo(0);
    }

    private void getChequesNuevos() {
        showProgress();
        PaymentController.getInstance().onGetChequesNuevos(
                UserController.getInstance().getUser(),
                new SMResponse<ChequesNuevosResponse>() {
                    @Override
                    public void onSuccess(ChequesNuevosResponse response, int statusCode) {
                        // Callbacks may arrive off the main thread, so every view change is posted
                        // to the UI thread.
                        runOnUiThread(() -> {
                            hideProgress();
                            mStopUserInteractions = false;
                            mRefresh.setRefreshing(false);
                            // An error flagged by checkErrors sends the user to log in again
                            // instead of drawing any list.
                            if (response != null && checkErrors(response.getError())) {
                                reLogin();
                            } else {
                                ResourcesHelper.hideKeyboard(ADChequeNuevoActivity.this);
                                // A null response or a null or empty list falls through to the
                                // empty-state panel.
                                if (response != null && response.getCheques_nuevos() != null && response.getCheques_nuevos().size() > 0) {
                                    showRecycler(response.getCheques_nuevos());
                                } else {
                                    showNoCheck();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        runOnUiThread(() -> {
                            hideProgress();
                            mStopUserInteractions = false;
                            mRefresh.setRefreshing(false);
                            // The retry action sends the same request again, with its own progress
                            // and refresh handling.
                            DialogHelper.reintentar(ADChequeNuevoActivity.this,
                                    (view -> {
                                        getChequesNuevos();
                                    }));
                        });
                    }
                });
    }

    public void showCheque() {
        mRelativeNoCheck.setVisibility(View.GONE);
        mRecyclerCheque.setVisibility(View.VISIBLE);
    }

    private void showRecycler(List<Cheque> cheques) {
        showCheque();
        mCheques = cheques;
        mTxtTotalInfo.setVisibility(View.VISIBLE);
        mRelativeNoCheck.setVisibility(View.GONE);
        mRecyclerCheque.setVisibility(View.VISIBLE);
        // A new layout manager and adapter are created on each load, so a rotation between loads
        // changes the column count.
        mRecyclerCheque.setHasFixedSize(true);
        showTotalItemsInfo(mCheques.size());
        int numColumns = 1;
        boolean landscape = ResourcesHelper.isLandscape(getApplicationContext());
        // Two columns in landscape, one in portrait.
        if (landscape)
            numColumns = 2;
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(numColumns, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerCheque.setLayoutManager(manager);
        mAdapter = new ChequeNuevoAdapter(mCheques, ADChequeNuevoActivity.this);
        mRecyclerCheque.setAdapter(mAdapter);
        mAdapter.mCallBack = (cheque, view) -> {
            if (cheque != null) {
                ResourcesHelper.showPhotoFullScreen(ADChequeNuevoActivity.this, null, cheque.getImagen());
            }
        };
    }

    public void showTotalItemsInfo(int items) {
        // The two string resources are joined straight around the count, with no spacing added, so
        // any spaces must be in the resources.
        mTxtTotalInfo.setText(getString(R.string.showing_last) + items + getString(R.string.loaded_checks));
    }

    private void goToFastPayment() {
        Bundle bundleAux = new Bundle();
        // The value only marks the request; the key and value are the same string.
        bundleAux.putString("KEY_FAST_PAYMENT", "KEY_FAST_PAYMENT");
        IntentHelper.goToPaymentCheck(ADChequeNuevoActivity.this, bundleAux);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabAddFastPayment:
                goToFastPayment();
                break;
        }
        // The base class also receives every click, after this switch.
        super.onClick(view);
    }
}
