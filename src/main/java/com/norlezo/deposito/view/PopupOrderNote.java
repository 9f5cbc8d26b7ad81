/*
 * Lets the user write a note for a client, choose its audience with four checkboxes, and send it
 * to the server with the client's CUIT. onClick checks that the trimmed text is not empty before
 * calling addNote. addNote builds a Nota from the views and posts the reply back to the UI thread.
 * A non-null reply shows a success toast and passes the built Nota to callback. A failure offers a
 * retry that rebuilds and resends the note.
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
import android.widget.TextView;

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
 * Dialog that adds a note to a client for administration and depot, with its four flags
 * (administracion, deposito, cliente, alerta) sent as "1" or "0". showClients shows the
 * "cliente" flag; without it that flag is sent as "0".
 */
public class PopupOrderNote extends Dialog implements View.OnClickListener {

    public PopupCallBack callback;

    private Activity mActivity;
    private Cliente mCliente;
    /**
     * Fixed at construction. onCreate uses it to decide whether the cliente checkbox is shown, and
     * that visibility decides what flag sends for it.
     */
    private boolean mShowClients;

    private ImageView mImgClose;
    private EditText mEdtNote;
    private Button mBtnAddNote;
    private TextView mTxtTitle;
    private ProgressBar mProgress;
    private CheckBox mChkAdmin, mChkDeposito, mChkCliente, mChkAlerta;

    public interface PopupCallBack {
        void callbackCall(Nota nota);
    }

    public PopupOrderNote(Activity context, Cliente cliente, boolean showClients) {
        super(context);
        this.mActivity = context;
        this.mCliente = cliente;
        this.mShowClients = showClients;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_order_note);

        mImgClose = findViewById(R.id.imgClose);
        mEdtNote = findViewById(R.id.edtNote);
        mBtnAddNote = findViewById(R.id.btnAddNote);
        mTxtTitle = findViewById(R.id.txtTitle);
        mProgress = findViewById(R.id.progress);
        mChkAdmin = findViewById(R.id.chkAdmin);
        mChkDeposito = findViewById(R.id.chkDeposit);
        mChkCliente = findViewById(R.id.chkClient);
        mChkAlerta = findViewById(R.id.chkAlert);

        mImgClose.setOnClickListener(this);
        mBtnAddNote.setOnClickListener(this);

        mTxtTitle.setText(mActivity.getString(R.string.nota_al_cliente));
        // Uses GONE rather than INVISIBLE. Either way flag reports "0" for a hidden box, since
        // only VISIBLE counts.
        mChkCliente.setVisibility(mShowClients ? View.VISIBLE : View.GONE);
    }

    /**
     * Turns one checkbox into its "1"/"0" value. For example, a checked box that is GONE gives
     * "0", and a checked visible box gives "1". An unchecked box gives "0" whatever its
     * visibility.
     */
    private static String flag(CheckBox chk) {
        return chk.getVisibility() == View.VISIBLE && chk.isChecked() ? "1" : "0";
    }

    /**
     * The note is sent with the client's CUIT as tabla_id and no id.
     */
    private void addNote() {
        // Only the progress bar is shown here. Hiding the add button is left to the two callers,
        // onClick and the retry handler.
        mProgress.setVisibility(View.VISIBLE);

        // Built once and captured, so the note passed to callback is the one that was sent. Its id
        // stays null even after success, because nothing here copies one from the reply.
        final Nota nota = new Nota(null, mCliente.getCuit(), mEdtNote.getText().toString().trim(),
                flag(mChkAdmin), flag(mChkDeposito), flag(mChkCliente), flag(mChkAlerta));

        OrderController.getInstance().onClienteNotaAgregar(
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
                                onEvent(nota);
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mBtnAddNote.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            DialogHelper.reintentar(mActivity, (v) -> {
                                // Hidden again here because addNote does not hide it itself. The
                                // retry rebuilds the Nota from the current text and checkboxes.
                                mBtnAddNote.setVisibility(View.INVISIBLE);
                                addNote();
                            });
                        });
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Dismissing does not cancel a request already sent. Its reply still updates the views
            // and can still call callback.
            case R.id.imgClose:
                dismiss();
                break;
            case R.id.btnAddNote:
                // Text made only of whitespace counts as empty.
                if (!StringHelper.isEmpty(mEdtNote.getText().toString().trim())) {
                    // Hidden until the reply arrives, so the note cannot be sent twice.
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
    void onEvent(Nota nota) {
        callback.callbackCall(nota);
    }
}
