/*
 * Shows a dialog for confirming delivery of one order. It loads the order's stock from the server,
 * lists it in editable rows, and on confirm saves warehouse notes and a differences flag when
 * needed before sending the delivery. onCreate binds the widgets, sets up the notes button from
 * the order's note counts, fills the notes and checkbox, then calls getStock, whose success builds
 * mPedidoProductos and the recycler. Confirm runs checkIfNotesWereModified, which leads either
 * through pedidoNotasModificar to updateEntrega or straight to updateEntrega. A successful
 * updateEntrega updates the order, refreshes the host activity and dismisses. Every network reply
 * is moved to the UI thread through the activity before it touches widgets.
 */
package com.norlezo.deposito.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADBaseDetailActivity;
import com.norlezo.deposito.activities.ADEntregasActivity;
import com.norlezo.deposito.activities.ADPedidosActivity;
import com.norlezo.deposito.adapter.OrderConfirmStockAdapter;
import com.norlezo.deposito.api.request.PedidoNotasModificarRequestParams;
import com.norlezo.deposito.api.response.PedidoEntregarResponse;
import com.norlezo.deposito.api.response.PedidoNotasModificarResponse;
import com.norlezo.deposito.api.response.PedidoStockResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.PedidoProductoEntregar;
import com.norlezo.deposito.model.entity.StockPedido;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the order, its stock rows and the delivery lines built from them; the caller must assign
 * callback before the notes button is tapped or a notes save succeeds, because onEvent calls it
 * without a check.
 */
public class PopupConfirmOrder extends Dialog implements View.OnClickListener {

    /**
     * Receives the order id when the notes button is pressed or after notes are saved.
     */
    public  interface PopupCallBack {
        void callbackCall(String notifi);
    }

    /**
     * Stock rows from the last getStock reply, copied into a new list; null until that reply
     * arrives.
     */
    private List<StockPedido> mStock;
    private OrderConfirmStockAdapter mAdapter;
    /**
     * One delivery line per stock row, in the same order; this same list instance goes to the
     * adapter and is later sent by updateEntrega, so replacing it would detach the two.
     */
    private List<PedidoProductoEntregar> mPedidoProductos;
    private Activity mActivity;
    private Pedido mPedido;

    //region Org
    public  PopupCallBack callback;
    //endregion

    //region Widgets
    private RecyclerView mRecyclerStock;
    private ImageView mImgClose;
    private Button mBtnCancel;
    private Button mBtnConfirm;
    private Button mBtnNotes;
    private Button mBtnConfirmNota;
    private ProgressBar mProgress;
    private EditText mEdtNotes;
    private CheckBox mChkDifferences;
    /**
     * Static so hidePopupConfirmOrderProgress can hide the wait overlay from outside the dialog;
     * it points at the overlay of the most recently created dialog.
     */
    public static FrameLayout mFrameWait;
    private TextView mTxtProductoTitle;
    private TextView mTxtStockTitle;
    private TextView mTxtCodigoTitle;
    private RelativeLayout mRelativeTitles;
    private TextView mTxtErrorStock;
    //endregion

    //region Variables
    private String mOriginalNotes;
    /**
     * Together with mOriginalNotes, this is the notes text and checkbox state as last loaded or
     * saved, which checkIfNotesWereModified compares against the widgets.
     */
    private boolean mOriginalDifferenceChecked;
    //endregion

    public PopupConfirmOrder(Activity aContext,  Pedido aPedido ) {
        super(aContext);
        mActivity = aContext;
        mPedido = aPedido;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_confirm_order);

        initializeComponents();

        // Without a positive order id the notes button is hidden entirely.
        if(mPedido == null || mPedido.getId() <= 0) {
            // Que el pedido ni siquiera pueda editar notas
            mBtnNotes.setVisibility(View.GONE);
        } else {

            // Example: deposit notes 0 and client notes 0 give a gray button with no click
            // listener; deposit 0 and client 2 get a listener but keep the layout's background and
            // label; deposit 3 gets the black background and the label "3".
            if((mPedido.getNotas_deposito() == 0) && (mPedido.getNotas_cliente() == 0)) {
                mBtnNotes.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_notes_indicator_gray));
            }else {
                if(mPedido.getNotas_deposito() > 0) {
                    mBtnNotes.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_notes_indicator_black));
                }

                mBtnNotes.setOnClickListener(this);

                if(mPedido.getNotas_deposito() > 0) {
                    mBtnNotes.setText(String.valueOf(mPedido.getNotas_deposito()));
                }
            }
        }

        mBtnConfirm.setOnClickListener(this);

        // Created before getStock; if confirm is tapped before stock arrives, this empty list is
        // what gets sent.
        mPedidoProductos = new ArrayList<>();

        // With mixto 0 and a failure flag the product header is hidden and the stock header
        // switches to the devolucion_a_recibir string.
        if(mPedido.getMixto() == 0 && mPedido.isFailure()) {
            mTxtProductoTitle.setVisibility(View.GONE);
            mTxtStockTitle.setText(mActivity.getResources().getString(R.string.popup_confirmar_orden_devolucion_a_recibir));
        }

        if(mPedido != null && mEdtNotes != null) {
            showDetails();
        }

        getStock();
    }

    private void initializeComponents() {
        mRecyclerStock = findViewById(R.id.recyclerStock);
        mImgClose = findViewById(R.id.imgClose);
        mBtnCancel = findViewById(R.id.btnCancel);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mBtnNotes = findViewById(R.id.btnNotes);
        mProgress = findViewById(R.id.progress);
        mEdtNotes = findViewById(R.id.edtNotes);
        mChkDifferences = findViewById(R.id.chkDifferences);
        mFrameWait = findViewById(R.id.frame_wait);
        mTxtProductoTitle = findViewById(R.id.txtProductoTitle);
        mTxtStockTitle = findViewById(R.id.txtStockTitle);
        mRelativeTitles = findViewById(R.id.relative_titles);
        mTxtCodigoTitle = findViewById(R.id.txtCodigoTitle);
        mTxtErrorStock = findViewById(R.id.txtErrorStock);

        mImgClose.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
    }

    /**
     * Records the loaded note as the baseline; the checkbox starts checked only when
     * entrega_diferencia is exactly "1", so "0", empty or any other value leaves both the box and
     * its baseline false.
     */
    private void showDetails(){
        mOriginalNotes = mPedido.getDeposito_notas();
        mEdtNotes.setText(mPedido.getDeposito_notas());
        if(!StringHelper.isEmpty(mPedido.getEntrega_diferencia())) {
            if (mPedido.getEntrega_diferencia().compareTo("1") == 0) {
                mChkDifferences.setChecked(true);
                mOriginalDifferenceChecked = true;
            }
        }
    }

    /**
     * When shown, sets the bottom sheet's peek height to its measured height so the collapsed
     * state shows the whole sheet, then asks the coordinator's parent to lay out again.
     */
    private void setAutoExpand() {
        this.setOnShowListener(di -> {
                BottomSheetDialog d = (BottomSheetDialog) di;
                FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
                CoordinatorLayout coordinator = (CoordinatorLayout) bottomSheet.getParent();
                BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setPeekHeight(bottomSheet.getHeight());
                coordinator.getParent().requestLayout();
        });

    }

    /**
     * Built only once stock has arrived, since the adapter receives mStock and mPedidoProductos
     * along with the confirm button and the order.
     */
    private void showRecycler() {
        mRecyclerStock.setVisibility(View.VISIBLE);

        mRecyclerStock.setHasFixedSize(true);
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mRecyclerStock.setLayoutManager(layoutManager);

        mAdapter = new OrderConfirmStockAdapter(mStock, mPedidoProductos,mActivity, mBtnConfirm, mPedido);
        mRecyclerStock.setAdapter(mAdapter);

        // The adapter reports a stock error by showing the error text; nothing in this dialog
        // hides it again.
        mAdapter.mCallBackError = () -> mTxtErrorStock.setVisibility(View.VISIBLE);
        // A row tap has nothing to do here: quantities are edited in the row itself.
        mAdapter.mCallBack = (stock, view) -> { };
    }

    private void checkIfNotesWereModified() {
        // Any non-empty note, a note cleared since it was loaded, or a changed differences box is
        // saved first, and delivery is sent from that save's success. Otherwise delivery goes
        // straight out.
        if(mEdtNotes != null && (!StringHelper.isEmpty(mEdtNotes.getText().toString()) || !StringHelper.isEmpty(mOriginalNotes)
                || mChkDifferences.isChecked() != mOriginalDifferenceChecked)) {
            pedidoNotasModificar();
        }
        else{
            updateEntrega();
        }
    }


    //region API
    public void getStock(){
        // Every reply path hides the progress bar. An empty list shows a warning yet still builds
        // an empty recycler, while a null reply or null list only warns and leaves the recycler
        // unset.
        OrderController.getInstance().onPedidoStock(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()), new SMResponse<PedidoStockResponse>() {
            @Override
            public void onSuccess(final PedidoStockResponse aResponse, int aCode) {

                mActivity.runOnUiThread(() -> {
                    mProgress.setVisibility(View.GONE);

                    if (aResponse != null && aResponse.getPedido_stock() != null) {

                        if (aResponse.getPedido_stock().size() == 0) {
                            DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_stock), AlertType.WarningType.getValue());
                        }

                        // Actualizo los datos
                        mStock = new ArrayList<>(aResponse.getPedido_stock());

                        buildProductoEntrega();

                        showRecycler();

                    } else {
                        DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_stock), AlertType.WarningType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(final IOException exception, int aCode) {
                mActivity.runOnUiThread(() -> {
                    mProgress.setVisibility(View.GONE);
                    // The exception message is appended directly after the general error text.
                    DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.general_error) + exception.getMessage(), AlertType.ErrorType.getValue());
                });
            }
        });
    }

    /**
     * Appends one line per stock row, copying its unique code and quantity to deliver; because it
     * appends, a second stock reply would add a second set of lines to the same list.
     */
    private void buildProductoEntrega() {
        for(StockPedido pe : mStock) {
            PedidoProductoEntregar aux = new PedidoProductoEntregar();
            aux.setCodigoUnico(pe.getCodigo_unico());
            aux.setEntregar(pe.getEntregar());
            mPedidoProductos.add(aux);
        }
    }

    /**
     * On pedido_modificado 1 the order's printed, delivered and assembled flags are set in both
     * their int and string forms, the host screen is refreshed according to its activity type, and
     * the dialog closes; any other value shows the server's error text. The confirm button is made
     * visible again on every reply.
     */
    public void updateEntrega(){
        mProgress.setVisibility(View.VISIBLE);

        OrderController.getInstance().onPedidoEntregar(UserController.getInstance().getUser(),
                String.valueOf(mPedido.getId()),
                "1",
                mPedidoProductos,
                new SMResponse<PedidoEntregarResponse>() {
            @Override
            public void onSuccess(final PedidoEntregarResponse aResponse, int aCode) {
                mActivity.runOnUiThread(() -> {

                    mBtnConfirm.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);

                    if (aResponse != null) {
                        if(aResponse.getPedido_modificado() == 1) {

                            DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.order_delivery_confirmed), AlertType.SuccessType.getValue());
                            mPedido.setImpreso(1);
                            mPedido.setEntregado(1);
                            mPedido.setArmado(1);

                            mPedido.setPedido_impreso("1");
                            mPedido.setPedido_entregado("1");
                            mPedido.setPedido_armado("1");

                            // Si estaba en el detalle, tengo que refrescarlo
                            if(mActivity instanceof ADBaseDetailActivity) {
                                ((ADBaseDetailActivity) mActivity).refreshDeliveryOrder(mPedido, 1);

                            }else if(mActivity instanceof ADEntregasActivity) {
                                ((ADEntregasActivity)mActivity).removeOrder(mPedido);
                            }else if (mActivity instanceof ADPedidosActivity) {
                                ((ADPedidosActivity) mActivity).refreshOrder(mPedido);
                            }

                            dismiss();

                        }else{
                            DialogHelper.showTopToast(mActivity, aResponse.getError(), AlertType.ErrorType.getValue());
                        }
                    } else {
                           DialogHelper.showTopToast(mActivity, "Ooohohohohhh!!", AlertType.ErrorType.getValue());
                    }
                });
            }

            @Override
            public void onFailure(final IOException exception, int aCode) {
                  mActivity.runOnUiThread(() -> {
                    mBtnConfirm.setVisibility(View.VISIBLE);
                    mProgress.setVisibility(View.GONE);
                    // The retry action hides the confirm button again before resending, the same
                    // state a confirm tap leaves.
                    DialogHelper.reintentar(mActivity, v -> {
                        mBtnConfirm.setVisibility(View.INVISIBLE);
                        updateEntrega();
                    });
                });
            }
        });
    }

    /**
     * Sends the trimmed note and the checkbox as "1" or "0". Only a pedido_modificado of exactly
     * "1" counts as saved; an empty or any other value falls through to the error toast.
     */
    public void pedidoNotasModificar(){

        mProgress.setVisibility(View.VISIBLE);

        PedidoNotasModificarRequestParams aParams =
                new PedidoNotasModificarRequestParams(mPedido.getId(),
                        mEdtNotes.getText().toString().trim(),
                        mChkDifferences.isChecked() ? "1" : "0");

        OrderController.getInstance().onPedidoNotasModificar(UserController.getInstance().getUser(),
                aParams,
                new SMResponse<PedidoNotasModificarResponse>() {
            @Override
            public void onSuccess(final PedidoNotasModificarResponse aResponse, int aCode) {

                mActivity.runOnUiThread(() -> {

                    mProgress.setVisibility(View.GONE);

                    if (aResponse != null && !StringHelper.isEmpty(aResponse.getPedido_modificado())) {
                        if (aResponse.getPedido_modificado().compareTo("1") == 0) {

                            // The baseline keeps the untrimmed text, while the order receives the
                            // trimmed one.
                            mOriginalNotes = mEdtNotes.getText().toString();
                            mOriginalDifferenceChecked = mChkDifferences.isChecked();

                            if(mPedido != null) {
                                mPedido.setDeposito_notas(mEdtNotes.getText().toString().trim());
                                mPedido.setEntrega_diferencia(mChkDifferences.isChecked() ? "1" : "0");
                            }

                            // Delivery is only sent after the notes were accepted. The callback
                            // then receives the order id, as for the notes button.
                            updateEntrega();
                            onEvent(String.valueOf(mPedido.getId()));
                            return;
                        }
                    }
                    // Not saved: the confirm button comes back so the user can try again.
                    mBtnConfirm.setVisibility(View.VISIBLE);
                    DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.process_no_complete), AlertType.ErrorType.getValue());
                });
            }

            @Override
            public void onFailure(final IOException exception, int aCode) {
                mActivity.runOnUiThread(() -> {
                    mProgress.setVisibility(View.GONE);
                    // The retry calls this method again, which rebuilds the parameters from the
                    // widgets, so edits made in the meantime are included.
                    DialogHelper.reintentar(mActivity, v -> pedidoNotasModificar());
                });
            }
        });
    }
    //endregion

    public static void hidePopupConfirmOrderProgress() {
        // Null only until a dialog has bound its widgets; the overlay it hides is the one the
        // notes button shows.
        if(mFrameWait != null) {
            mFrameWait.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.btnConfirm:

                mBtnConfirm.setVisibility(View.INVISIBLE);

                checkIfNotesWereModified();

                break;


            case R.id.btnCancel:
            case R.id.imgClose:

                dismiss();

                break;

            case R.id.btnNotes:
                // The wait overlay stays visible until hidePopupConfirmOrderProgress is called
                // from elsewhere.
                mFrameWait.setVisibility(View.VISIBLE);
                onEvent(String.valueOf(mPedido.getId()));
                break;

        }
    }

    /**
     * Forwards the order id to the caller's callback.
     */
    void onEvent(String notifi){
        callback.callbackCall(notifi);
    };
}
