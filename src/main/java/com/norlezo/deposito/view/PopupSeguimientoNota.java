/*
 * Collects free text for a client follow-up note and sends it to the server with the client's CUIT
 * through OrderController. onClick rejects empty or whitespace-only text, hides the add button and
 * calls addNote. addNote shows progress and posts the reply back to the UI thread. A non-null
 * reply shows a success toast and calls callback with no arguments. A failure offers a retry.
 */
package com.norlezo.deposito.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ClienteNotasResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;

/**
 * Dialog that adds a follow-up note to a client. Only the client's CUIT (as tabla_id) and the text
 * are sent.
 */
public class PopupSeguimientoNota extends Dialog implements View.OnClickListener {

    /**
     * Set by the host after construction. The callback passes no data, so any new state has to be
     * fetched by the host itself.
     */
    public PopupCallBack callback;

    private Activity mActivity;
    /**
     * Only its CUIT is read, when the note is built.
     */
    private Cliente mCliente;

    private ImageView mImgClose;
    private EditText mEdtNote;
    private Button mBtnAddNote;
    private ProgressBar mProgress;

    public interface PopupCallBack {
        void callbackCall();
    }

    public PopupSeguimientoNota(Activity context, Cliente cliente) {
        super(context);
        this.mActivity = context;
        this.mCliente = cliente;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_seguimiento_nota);

        mImgClose = findViewById(R.id.imgClose);
        mEdtNote = findViewById(R.id.edtNote);
        mBtnAddNote = findViewById(R.id.btnAddNote);
        mProgress = findViewById(R.id.progress);

        mImgClose.setOnClickListener(this);
        mBtnAddNote.setOnClickListener(this);
    }

    private void addNote() {
        // Only progress is shown here. onClick hides the add button before the first call.
        mProgress.setVisibility(View.VISIBLE);

        // The id and all four flag fields are passed as null rather than "0". Only the CUIT and
        // the trimmed text carry values.
        Nota nota = new Nota(null, mCliente.getCuit(), mEdtNote.getText().toString().trim(), null, null, null, null);

        OrderController.getInstance().onClienteNotaSeguimientoAgregar(
                UserController.getInstance().getUser(),
                nota,
                new SMResponse<ClienteNotasResponse>() {
                    @Override
                    public void onSuccess(ClienteNotasResponse body, int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mBtnAddNote.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            // A null body restores the button with no toast and no callback, and
                            // the text stays in the field.
                            if (body != null) {
                                DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.views_note_added), AlertType.SuccessType.getValue());
                                onEvent();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mBtnAddNote.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            // The retry rebuilds the note from the text field as it is at that
                            // moment.
                            DialogHelper.reintentar(mActivity, (v) -> addNote());
                        });
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnAddNote:
                // The text is trimmed before isEmpty, so input such as "   " is rejected with a
                // warning toast and nothing is sent.
                if (!StringHelper.isEmpty(mEdtNote.getText().toString().trim())) {
                    mBtnAddNote.setVisibility(View.INVISIBLE);
                    addNote();
                } else {
                    DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_order_note_Cliente), AlertType.WarningType.getValue());
                }
                break;
        }
    }

    /**
     * callback must be set before a note can be added; it is called without a null check.
     */
    void onEvent() {
        callback.callbackCall();
    }
}
