/*
 * A dialog that edits or deletes one follow-up note (ClienteNota) of a client. onCreate binds the
 * views and dismisses at once when the note is missing or has an empty id; otherwise it fills the
 * title and the note text. The update button rejects empty text and calls editNote. The delete
 * button asks for confirmation before calling deleteNote. Both build a Nota from the note id and
 * the trimmed text, send it through OrderController, and on a non-null body show a toast and call
 * onEvent. On failure they offer a retry. On success the dialog stays open.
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
import com.norlezo.deposito.model.entity.ClienteNota;
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;

public class PopupClientNoteSeguiminetoEdit extends Dialog implements
        View.OnClickListener {


    /**
     * Needed as an Activity for runOnUiThread in the network callbacks and as the host for toasts
     * and dialogs.
     */
    private Activity mActivity;
    /**
     * Must be assigned before any request succeeds, since onEvent calls it without a null check.
     */
    public PopupCallBack callback;
    private ImageView mImgClose;
    private EditText mEdtNote;
    private Button mBtnUpdateNote, mBtnDeleteNote;
    private TextView mTxtError,mTxtTitle ;
    private ProgressBar mProgress;
    private Cliente mCliente;
    private ClienteNota mNote;
    private CheckBox mChkAdmin, mChkDeposito, mChkCliente, mChkAlerta;

    public PopupClientNoteSeguiminetoEdit(Activity context, Cliente cliente, ClienteNota nota) {
        super(context);
        this.mActivity = context;
        this.mCliente = cliente;
        this.mNote = nota;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_client_seguimiento_note_edit);
        mImgClose = findViewById(R.id.imgClose);
        mBtnUpdateNote = findViewById(R.id.btnUpdateNote);
        mBtnDeleteNote = findViewById(R.id.btnDeleteNote);

        mEdtNote = findViewById(R.id.edtNote);
        mChkAdmin = findViewById(R.id.chkAdmin);
        mChkDeposito = findViewById(R.id.chkDeposit);
        mChkCliente = findViewById(R.id.chkClient);
        mChkAlerta = findViewById(R.id.chkAlert);

        mProgress = findViewById(R.id.progress);
        mTxtError = findViewById(R.id.txtError);
        mTxtTitle = findViewById(R.id.txtTitle);


        mImgClose.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        mBtnUpdateNote.setOnClickListener(this);
        mBtnDeleteNote.setOnClickListener(this);


        // A null note or empty id closes the dialog before showDetails runs, so editNote and
        // deleteNote are never reached with a null mNote.
        if(mNote == null || StringHelper.isEmpty(mNote.getId())  )  dismiss();
        else showDetails();
    }


    private void showDetails() {

        mTxtTitle.setText(getContext().getResources().getText(R.string.nota_al_cliente));
        mEdtNote.setText(mNote.getNota());
    }

    /**
     * Reads the field text at call time, so a retry sends whatever the field holds when the retry
     * is tapped.
     */
    public void editNote() {
        mProgress.setVisibility(View.VISIBLE);

        // Only the id and the trimmed text are set; the other five constructor arguments are
        // passed as null.
        Nota nota = new Nota(mNote.getId(),null,mEdtNote.getText().toString().trim(),null,null,null,null);

        OrderController.getInstance().onClienteNotaSeguimientoModificar(
                UserController.getInstance().getUser(),
                nota,
                new SMResponse<ClienteNotasResponse>() {
                    @Override
                    public void onSuccess(ClienteNotasResponse body,
                                          int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mBtnUpdateNote.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            // A null body shows no message and does not notify the callback; only
                            // the progress and button state are restored.
                            if (body != null ) {
                                DialogHelper.showTopToast(mActivity, "Nota Modificada", AlertType.SuccessType.getValue());
                                onEvent();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mBtnUpdateNote.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            // The retry calls editNote directly, so the update button stays
                            // visible during the retried request, unlike the onClick path that
                            // hides it first.
                            DialogHelper.reintentar(mActivity, (v) -> editNote());
                        });

                    }
                });
    }


    /**
     * Sends a Nota built the same way as editNote, with the current trimmed text alongside the id.
     */
    public void deleteNote() {
        mProgress.setVisibility(View.VISIBLE);

        Nota nota = new Nota(mNote.getId(),null,mEdtNote.getText().toString().trim(),null,null,null,null);

        OrderController.getInstance().onClienteNotaSeguimientoEliminar(
                UserController.getInstance().getUser(),
                nota,
                new SMResponse<ClienteNotasResponse>() {
                    @Override
                    public void onSuccess(ClienteNotasResponse body,
                                          int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            // Shows the update button again even though the delete path does not
                            // hide it, which keeps both paths leaving the button visible.
                            mBtnUpdateNote.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            if (body != null ) {
                                DialogHelper.showTopToast(mActivity, "Nota eliminada", AlertType.SuccessType.getValue());
                                onEvent();
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mBtnUpdateNote.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            DialogHelper.reintentar(mActivity, (v) -> deleteNote());
                        });

                    }
                });
    }


    /**
     * Always returns true; the only input check is the empty-text test in onClick.
     */
    private boolean validate() {
        return true;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.imgClose:

                dismiss();
                break;
            case R.id.btnUpdateNote:

                // Trimming first makes text made only of whitespace count as empty, and that case
                // shows a warning instead of sending.
                if(!StringHelper.isEmpty(mEdtNote.getText().toString().trim())) {
                    mBtnUpdateNote.setVisibility(View.INVISIBLE);
                    editNote();
                } else DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_order_note_Cliente), AlertType.WarningType.getValue());

                break;
            case R.id.btnDeleteNote:
                // deleteNote runs only from the positive button's listener; the negative button is
                // given a null listener.
                DialogHelper.createConfirmationMessage(
                        mActivity,
                        mActivity.getString(R.string.confirmation_delete_title),
                        getContext().getString(R.string.confirmation_delete_client_note_msg),
                        getContext().getString(R.string.si),
                        getContext().getString(R.string.no),
                        (v -> deleteNote()),
                        null);
                break;

        }
    }

    public interface PopupCallBack {
        void callbackCall();
    }

    void onEvent() {
        // Fires after both a successful edit and a successful delete; the callback gets no
        // argument telling them apart.
        callback.callbackCall();
    }
}
