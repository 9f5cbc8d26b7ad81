/*
 * Shows an order's depot notes and delivery-difference flag for editing, then sends both to the
 * server through OrderController. onCreate binds the views and fills them from the Pedido. Confirm
 * starts pedidoNotasModificar, which swaps the button for a progress bar and posts the reply back
 * to the UI thread. Only a reply whose pedido_modificado is "1" reaches the host through callback.
 * A failure offers a retry that repeats the whole request.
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
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.request.PedidoNotasModificarRequestParams;
import com.norlezo.deposito.api.response.PedidoNotasModificarResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;

/**
 * Dialog that edits an order's depot notes and its delivery-difference flag, and saves both with
 * onPedidoNotasModificar. On success callback receives the trimmed notes and "1" or "0".
 */
public class PopupNotes extends Dialog implements View.OnClickListener {

    /**
     * Set by the host after construction, and read only when the server confirms the save.
     */
    public PopupCallBack callback;

    /**
     * Kept as an Activity, not just a Context, because replies are posted to its UI thread and the
     * retry dialog is shown on it.
     */
    private Activity mActivity;
    private Pedido mPedido;

    private ImageView mImgClose;
    private EditText mEdtNotes;
    private CheckBox mChkDifferences;
    private Button mBtnCancel, mBtnConfirm;
    private ProgressBar mProgress;

    public interface PopupCallBack {
        void callbackCall(String notas, String diferencia);
    }

    public PopupNotes(Activity context, Pedido pedido) {
        super(context);
        this.mActivity = context;
        this.mPedido = pedido;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_notes);

        mImgClose = findViewById(R.id.imgClose);
        mEdtNotes = findViewById(R.id.edtNotes);
        mChkDifferences = findViewById(R.id.chkDifferences);
        mBtnCancel = findViewById(R.id.btnCancel);
        mBtnConfirm = findViewById(R.id.btnConfirm);
        mProgress = findViewById(R.id.progress);

        mImgClose.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);

        // Runs last, so the views it fills are already bound.
        showDetails();
    }

    /**
     * The checkbox is ticked only when entrega_diferencia is exactly "1".
     */
    private void showDetails() {
        mEdtNotes.setText(mPedido.getDeposito_notas());
        mChkDifferences.setChecked(!StringHelper.isEmpty(mPedido.getEntrega_diferencia())
                && mPedido.getEntrega_diferencia().compareTo("1") == 0);
    }

    private void pedidoNotasModificar() {
        mProgress.setVisibility(View.VISIBLE);
        // Confirm is hidden rather than disabled while the request runs, so it cannot be pressed
        // twice. Every reply path makes it visible again.
        mBtnConfirm.setVisibility(View.INVISIBLE);

        // Captured as finals at send time, so the callback reports exactly what was sent even if
        // the field is edited while the request is pending.
        final String notas = mEdtNotes.getText().toString().trim();
        // A ticked box sends "1" and an unticked one sends "0". showDetails reads the same
        // encoding back.
        final String diferencia = mChkDifferences.isChecked() ? "1" : "0";

        PedidoNotasModificarRequestParams params =
                new PedidoNotasModificarRequestParams(mPedido.getId(), notas, diferencia);

        OrderController.getInstance().onPedidoNotasModificar(UserController.getInstance().getUser(),
                params,
                new SMResponse<PedidoNotasModificarResponse>() {
                    @Override
                    public void onSuccess(final PedidoNotasModificarResponse response, int code) {
                        // Posted to the activity's UI thread because views can only be changed
                        // there. The callback therefore also runs on that thread.
                        mActivity.runOnUiThread(() -> {
                            // A null body, or any pedido_modificado other than "1", only restores
                            // the button. No message is shown and the host is not told.
                            mProgress.setVisibility(View.GONE);
                            mBtnConfirm.setVisibility(View.VISIBLE);
                            // Only pedido_modificado "1" counts as saved.
                            if (response != null && !StringHelper.isEmpty(response.getPedido_modificado())
                                    && response.getPedido_modificado().compareTo("1") == 0) {
                                // Passes the trimmed text and flag captured before sending, not a
                                // fresh read of the views.
                                onEvent(notas, diferencia);
                            }
                        });
                    }

                    @Override
                    public void onFailure(final IOException exception, int code) {
                        mActivity.runOnUiThread(() -> {
                            mProgress.setVisibility(View.GONE);
                            mBtnConfirm.setVisibility(View.VISIBLE);
                            // The retry calls pedidoNotasModificar again, which reads the current
                            // text and checkbox instead of reusing the values that failed.
                            DialogHelper.reintentar(mActivity, v -> pedidoNotasModificar());
                        });
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // Close and Cancel share one branch, and neither of them sends anything.
        switch (view.getId()) {
            case R.id.imgClose:
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.btnConfirm:
                pedidoNotasModificar();
                break;
        }
    }

    /**
     * callback must be set before the save can succeed; it is called without a null check.
     */
    void onEvent(String notas, String diferencia) {
        callback.callbackCall(notas, diferencia);
    }
}
