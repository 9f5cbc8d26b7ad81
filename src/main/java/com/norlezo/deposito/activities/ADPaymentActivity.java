/*
 * Activity that lists the payments (Pago) of one order (mPedido) and starts new cash or check
 * payments for it. The launch intent carries the payment list and the order. The list is shown in
 * a single-column RecyclerView, or an empty panel is shown when there are no payments. Payments
 * returned through onActivityResult are appended to mPagos and the list is rebuilt. On back, the
 * order is returned to the caller under "ORDER". mPedido, mPopupWindow, mFrameInit and the
 * indicator images are inherited and shared with ADBaseDetailActivity.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.deposito.R;
import com.norlezo.deposito.adapter.PaymentAdapter;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.utils.Constantes;

import java.util.ArrayList;
import java.util.List;

public class ADPaymentActivity extends ADBaseDetailActivity implements View.OnClickListener {

    private RecyclerView mRecyclerPayments;
    private List<Pago> mPagos;
    private PaymentAdapter mPaymentAdapter;
    private FloatingActionButton mFabCash;
    private FloatingActionButton mFabCheck;
    private RelativeLayout mRelativeEmptyPayments;
    private RelativeLayout mRelativeDetails;
    private ImageView mImgCardIndicatorBig;
    private ProgressBar mProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before super.onCreate. Inherited views such as
        // mImgDocumentIndicatorBig and mImgCheckIndicatorBig are used below without being looked
        // up in this class.
        setOrientation();
        setContentView(R.layout.activity_payment);
        super.onCreate(savedInstanceState);

        mRecyclerPayments = (RecyclerView) findViewById(R.id.recyclerPayments);
        mRelativeEmptyPayments = (RelativeLayout) findViewById(R.id.relativeEmptyPayments);
        mImgCardIndicatorBig = (ImageView) findViewById(R.id.imgCardIndicatorBig);
        mRelativeDetails = (RelativeLayout) findViewById(R.id.relativeDetails);
        mProgress = (ProgressBar) findViewById(R.id.progressBar);
        mFrameInit = (FrameLayout) findViewById(R.id.frame_init);

        // The card indicator stands for the current screen, so its click listener is cleared and
        // tapping it does nothing.
        mImgCardIndicatorBig.setOnClickListener(null);
        mImgDocumentIndicatorBig.setOnClickListener(this);

        mFabCash = (FloatingActionButton) findViewById(R.id.fab_cash);
        mFabCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                sendToPaymentCash();

            }
        });

        mFabCheck = (FloatingActionButton) findViewById(R.id.fab_check);
        mFabCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopupCheckMethod();

            }
        });

        // mPagos is null when the extra is absent; both the check below and onActivityResult
        // handle that case.
        mPagos = getIntent().getParcelableArrayListExtra("KEY_PAYMENT");
        mPedido = getIntent().getParcelableExtra("KEY_PEDIDO_ID");

        mImgCheckIndicatorBig.setOnClickListener(this);

        // A null list and an empty list both show the empty panel instead of the RecyclerView.
        if (null != mPagos && mPagos.size() > 0) {
            applyPayments();

        } else {
            showEmptyText();
        }

        setupNavigationDrawer();
    }

    private void showEmptyText() {

        mRelativeEmptyPayments.setVisibility(View.VISIBLE);
        mRecyclerPayments.setVisibility(View.GONE);
    }

    /**
     * Called at start and again after each new payment. Each call builds a new layout manager and
     * adapter over the same mPagos list and sets the tap callback again, so the list is fully
     * redrawn.
     */
    private void applyPayments() {

        mRelativeEmptyPayments.setVisibility(View.GONE);
        mRecyclerPayments.setVisibility(View.VISIBLE);

        mRecyclerPayments.setHasFixedSize(true);
        StaggeredGridLayoutManager mLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerPayments.setLayoutManager(mLayoutManager);

        mPaymentAdapter = new PaymentAdapter(mPagos,this);
        mRecyclerPayments.setAdapter(mPaymentAdapter);

        // Tapping a payment opens its detail screen with both the payment and the order; a null
        // payment from the adapter is ignored.
        mPaymentAdapter.mCallBack = new PaymentAdapter.IPaymentCallBack() {
            @Override
            public void callbackCall(Pago payment, View view) {

                if (null != payment) {

                    Bundle params = new Bundle();
                    params.putParcelable("KEY_PAYMENT", payment);
                    params.putParcelable("KEY_PEDIDO_ID", mPedido);
                    IntentHelper.goToPaymentDetailsWithParams(ADPaymentActivity.this, params);
                }
            }
        };
    }

    private void sendToPaymentCash() {

        Bundle params = new Bundle();
        params.putParcelable("KEY_PEDIDO_ID", mPedido);
        IntentHelper.goToPaymentCash(ADPaymentActivity.this, params);
    }

    /**
     * The product list argument is not used here; the override only hides the loading indicators
     * and reveals the details panel.
     */
    @Override
    protected void showRecycler(List<Producto> o) {

        setVisibilityIfExist(mProgress, View.INVISIBLE);
        mRelativeDetails.setVisibility(View.VISIBLE);
        hideProgressInit();
    }

    /**
     * The popup is inflated with no parent and centred over relativePayment; it is kept in
     * mPopupWindow so onBackPressed can close it.
     */
    private void showPopupCheckMethod() {

        RelativeLayout mRelativePayment = (RelativeLayout) findViewById(R.id.relativePayment);
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = mLayoutInflater.inflate(R.layout.popup_checks, null);
        mPopupWindow = DialogHelper.createPopup(customView);
        mPopupWindow.showAtLocation(mRelativePayment, Gravity.CENTER, 0, 0);

        Button btnNewCheck = (Button) customView.findViewById(R.id.btnNewCheck);
        Button btnExistingCheck = (Button) customView.findViewById(R.id.btnExistingCheck);
        btnNewCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both buttons dismiss the popup first and send the same payment type. They differ
                // only in the check method value, camera for a new check and gallery for an
                // existing one.
                mPopupWindow.dismiss();

                Bundle params = new Bundle();
                params.putString("KEY_PAYMENT_TYPE", "PagoCheque");
                params.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_CAMERA");
                params.putParcelable("KEY_PEDIDO_ID", mPedido);
                IntentHelper.goToPaymentCheck(ADPaymentActivity.this, params);

            }
        });
        btnExistingCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mPopupWindow.dismiss();

                Bundle params = new Bundle();
                params.putString("KEY_PAYMENT_TYPE", "PagoCheque");
                params.putString("KEY_PAYMENT_CHECK_METHOD", "KEY_PAYMENT_CHECK_GALERY");
                params.putParcelable("KEY_PEDIDO_ID", mPedido);
                IntentHelper.goToPaymentCheck(ADPaymentActivity.this, params);


            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes 1 and REQUEST_PAYMENT both return a new payment under "KEY_PAYMENT". Other
        // codes and non-OK results are ignored.
        if ((requestCode == 1 || requestCode == Constantes.REQUEST_PAYMENT) && resultCode == RESULT_OK) {

            Pago payment = data.getParcelableExtra("KEY_PAYMENT");
            if (null != payment) {

                // If the activity started with no payments, the list is created here so the first
                // returned payment can be stored. applyPayments then swaps the empty panel for the
                // list.
                if (null == mPagos) {
                    mPagos = new ArrayList<>();
                }
                mPagos.add(payment);
                applyPayments();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The document indicator opens the documents screen and closes this one. The check
        // indicator reloads the order detail by its id, only when an order is present. Any other
        // id falls back to the base class handler.
        switch (v.getId()) {

            case R.id.imgDocumentIndicatorBig:

                goToDocuments(true);
                finish();
                break;

            case R.id.imgCheckIndicatorBig:

                if (null != mPedido) {
                    getPedidoDetalleWithFinish(String.valueOf(mPedido.getId()));
                }

                break;

            default:
                super.onClick(v);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reads the intent that started this activity, not a result intent. Only the exact value
        // "1" marks the order as paid (setPagado(1)); null, empty or other values leave it
        // unchanged.
        String mIsPagado = getIntent().getStringExtra("KEY_PAYMENT_COMPLETED");
        if (!StringHelper.isEmpty(mIsPagado) && mIsPagado.compareTo("1") == 0) {

            if (null != mPedido) {
                mPedido.setPagado(1);
            }

        }
    }

    @Override
    public void onBackPressed() {

        // A first back press only closes an open check popup. Otherwise the order, including any
        // paid flag set in onResume, is returned with RESULT_OK under "ORDER".
        if(null !=mPopupWindow && mPopupWindow.isShowing())
            mPopupWindow.dismiss();
        else{
            Intent returnIntent = new Intent();
            returnIntent.putExtra("ORDER",mPedido);
            setResult(RESULT_OK,returnIntent);
            finish();
        }
    }
}
