/*
 * A dialog that loads the stock lines of one order (Pedido) from the server, lists them, and lets
 * the user confirm the order by sending an "armado" update. onCreate binds the views and calls
 * getStock at once; its callback copies the returned list into mStock and builds the RecyclerView.
 * The confirm button hides itself and calls updateEntrega. A success with pedido_modificado equal
 * to 1 sets flags on the local Pedido, refreshes the host activity, notifies callback and
 * dismisses. Every network callback posts its UI work through mActivity.runOnUiThread, so views
 * are touched only on the main thread.
 */
package com.norlezo.deposito.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADBaseDetailActivity;
import com.norlezo.deposito.activities.ADEntregasActivity;
import com.norlezo.deposito.activities.ADPedidosActivity;
import com.norlezo.deposito.adapter.OrderStockAdapter;
import com.norlezo.deposito.api.response.PedidoStockResponse;
import com.norlezo.deposito.api.response.UpdatePedidoResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.StockPedido;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PopupArmedOrder extends Dialog implements
        View.OnClickListener {


    /**
     * Kept as an Activity rather than a plain Context because the network callbacks use
     * runOnUiThread and the success path checks its concrete type to pick a refresh method.
     */
    private Activity mActivity;
    /**
     * Optional listener, assigned by the caller after construction; onEvent checks it for null.
     */
    public PopupCallBack callback;
    private ImageView mImgClose;
    private RecyclerView mRecyclerStock;
    private OrderStockAdapter mAdapter;
    /**
     * Replaced by a new ArrayList copy of the server list on each successful load, then handed to
     * the adapter.
     */
    private List<StockPedido> mStock;
    private Pedido mPedido;
    private Button mBtnCancel, mBtnConfirm;
    private ProgressBar mProgress;


    public PopupArmedOrder(Activity context, Pedido pedido) {
        super(context);
        this.mActivity = context;
        this.mPedido = pedido;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_armed_order);

        mRecyclerStock = findViewById(R.id.recyclerStock);
        mImgClose = findViewById(R.id.imgClose);
        mBtnCancel = findViewById(R.id.btnCancel);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mProgress = findViewById(R.id.progress);

        mImgClose.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // The load starts as soon as the dialog is created; both the success and failure paths
        // hide mProgress when it ends.
        getStock();
    }



    private void setAutoExpand(){
        // Retrieve BottomSheetBehavior

        setOnShowListener(dialog -> {
            // Works on the shown dialog as a BottomSheetDialog and looks up the sheet container by
            // the Material library's own view id.
            FrameLayout bottomSheet = ((BottomSheetDialog) dialog).findViewById(R.id.design_bottom_sheet);
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) bottomSheet.getParent();
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
            // Makes the peek height equal to the sheet's measured height, so the collapsed state
            // already shows the whole sheet; the parent layout is then asked to lay out again.
            bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
            coordinatorLayout.getParent().requestLayout();
        });
    }

    private void showRecycler() {
        mRecyclerStock.setVisibility(View.VISIBLE);

        mRecyclerStock.setHasFixedSize(true);
        // A staggered grid with one span lays the rows out as a plain vertical list.
        RecyclerView.LayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerStock.setLayoutManager(layoutManager);

        mAdapter = new OrderStockAdapter(
                mStock,
                mActivity);

        mRecyclerStock.setAdapter(mAdapter);
        // The adapter's item callback is given an empty handler, so item events from the list do
        // nothing here.
        mAdapter.mCallBack = (s,v)->{

        };
    }

    public void getStock() {

        OrderController.getInstance().onPedidoStock(
                UserController.getInstance().getUser(),
                String.valueOf(mPedido.getId()),
                new SMResponse<PedidoStockResponse>() {
                    @Override
                    public void onSuccess(PedidoStockResponse body,
                                          int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mProgress.setVisibility(View.GONE);
                            // A null body or a null list only shows the warning and leaves the
                            // list unbuilt; an empty list shows the same warning but still builds
                            // an empty list.
                            if (body != null && body.getPedido_stock() != null) {
                                if(body.getPedido_stock().size() == 0) {
                                    DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_stock), AlertType.WarningType.getValue());
                                }
                                mStock = new ArrayList<>(body.getPedido_stock());
                                showRecycler();
                            } else
                                DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_stock), AlertType.WarningType.getValue());
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mProgress.setVisibility(View.GONE);
                            DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.general_error) + e.getMessage(), AlertType.ErrorType.getValue());
                        });
                    }
                });

    }

    /**
     * Callers hide mBtnConfirm before calling this; both callbacks show it again, so only one
     * request is active per tap.
     */
    public void updateEntrega() {
        mProgress.setVisibility(View.VISIBLE);

        OrderController.getInstance().onUpdatePedido(
                UserController.getInstance().getUser(),
                mPedido,
                "armado",
                "1",
                new SMResponse<UpdatePedidoResponse>() {
                    @Override
                    public void onSuccess(UpdatePedidoResponse updatePedidoResponse,
                                          int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mBtnConfirm.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            // Only pedido_modificado equal to 1 counts as success; any other
                            // value, or a null body, just restores the button and keeps the dialog
                            // open without a message.
                            if (updatePedidoResponse != null && updatePedidoResponse.getPedido_modificado()==1) {
                                DialogHelper.showTopToast(mActivity, "El armado del pedido ha sido confirmado. Gracias!", AlertType.SuccessType.getValue());
                                mPedido.setImpreso(1);
                                mPedido.setArmado(1);
                                // Only the first matching host type is refreshed, so a host that
                                // is both an ADBaseDetailActivity and another listed type gets
                                // only the detail refresh (refreshArmedOrder).
                                if(mActivity instanceof ADBaseDetailActivity)
                                    ((ADBaseDetailActivity)mActivity).refreshArmedOrder(mPedido, 1);
                                else if(mActivity instanceof ADPedidosActivity)
                                    ((ADPedidosActivity)mActivity).refreshOrder(mPedido);
                                else if(mActivity instanceof ADEntregasActivity)
                                    ((ADEntregasActivity)mActivity).refreshOrder(mPedido);
                                if(mPedido !=  null) onEvent();
                                dismiss();
                            }
                        });

                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mBtnConfirm.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            // The retry handler hides the confirm button again before re-sending,
                            // matching the onClick path.
                            DialogHelper.reintentar(mActivity,(v) -> {
                                mBtnConfirm.setVisibility(View.INVISIBLE);
                                updateEntrega();
                            });
                        });

                    }
                });
    }




    @Override
    public void onClick(View view) {
        // Close and cancel both dismiss without contacting the server; only confirm sends the
        // update.
        switch (view.getId()){
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnConfirm:

                mBtnConfirm.setVisibility(View.INVISIBLE);
                updateEntrega();
                break;
            case R.id.btnCancel:
                dismiss();
                break;

        }
    }

    /**
     * Receives the updated Pedido after a confirmed update, once the host activity has been
     * refreshed.
     */
    public interface PopupCallBack {
        void callbackCall(Pedido pedido);
    }

    /**
     * Does nothing when no callback was assigned.
     */
    void onEvent() {
        if(callback != null ) callback.callbackCall(mPedido);
    }
}
