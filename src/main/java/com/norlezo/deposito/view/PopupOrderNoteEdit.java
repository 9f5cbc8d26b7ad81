/*
 * Loads one existing client note into a text field and four checkboxes, then either sends an
 * edited version or deletes the note through OrderController. onCreate binds the views and, when
 * the note has an id, fills them through showDetails. Update builds a new Nota that keeps the
 * original id and tabla_id and takes the edited values. Delete first asks for confirmation and
 * then sends the note as it was loaded. Replies are posted to the UI thread. A non-null body leads
 * to a toast and a callback that says whether the action was a delete. A failure offers a retry of
 * the same action.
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
 * Dialog that edits or deletes one administration/depot note of a client. callback receives the
 * note as sent and true when it was deleted.
 */
public class PopupOrderNoteEdit extends Dialog implements View.OnClickListener {

    public PopupCallBack callback;

    private Activity mActivity;
    private Cliente mCliente;
    /**
     * The note as loaded, which is never changed here. It supplies the id and tabla_id for edits
     * and is sent unchanged for deletes.
     */
    private Nota mNote;

    private ImageView mImgClose;
    private EditText mEdtNote;
    private Button mBtnUpdateNote, mBtnDeleteNote;
    private TextView mTxtTitle;
    private ProgressBar mProgress;
    private CheckBox mChkAdmin, mChkDeposito, mChkCliente, mChkAlerta;

    public interface PopupCallBack {
        void callbackCall(Nota nota, boolean isDelete);
    }

    public PopupOrderNoteEdit(Activity context, Cliente cliente, Nota nota) {
        super(context);
        this.mActivity = context;
        this.mCliente = cliente;
        this.mNote = nota;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature is requested before the content is set, as Android requires.
        setContentView(R.layout.popup_order_note_edit);

        mImgClose = findViewById(R.id.imgClose);
        mEdtNote = findViewById(R.id.edtNote);
        mBtnUpdateNote = findViewById(R.id.btnUpdateNote);
        mBtnDeleteNote = findViewById(R.id.btnDeleteNote);
        mTxtTitle = findViewById(R.id.txtTitle);
        mProgress = findViewById(R.id.progress);
        mChkAdmin = findViewById(R.id.chkAdmin);
        mChkDeposito = findViewById(R.id.chkDeposit);
        mChkCliente = findViewById(R.id.chkClient);
        mChkAlerta = findViewById(R.id.chkAlert);

        mImgClose.setOnClickListener(this);
        mBtnUpdateNote.setOnClickListener(this);
        mBtnDeleteNote.setOnClickListener(this);

        // Edit and delete both need the note id.
        if (mNote == null || StringHelper.isEmpty(mNote.getId())) dismiss();
        else showDetails();
    }

    /**
     * Reads a stored flag without failing on null. Only the exact string "1" is true, so null, "",
     * "0" and " 1" all leave the box unticked.
     */
    private static boolean isOn(String value) {
        return value != null && value.compareTo("1") == 0;
    }

    /**
     * Every checkbox is set from the note, whether or not it is shown. Visibility is left as the
     * layout defines it.
     */
    private void showDetails() {
        mTxtTitle.setText(mActivity.getString(R.string.nota_al_cliente));
        mEdtNote.setText(mNote.getNota());
        mChkAdmin.setChecked(isOn(mNote.getAdministracion()));
        mChkDeposito.setChecked(isOn(mNote.getDeposito()));
        mChkCliente.setChecked(isOn(mNote.getCliente()));
        mChkAlerta.setChecked(isOn(mNote.getAlerta()));
    }

    /**
     * Unlike flag in PopupOrderNote, this ignores visibility: each box is sent as "1" when checked
     * and "0" otherwise. For example, a note loaded with cliente "1" goes back with cliente "1"
     * unless that box is unticked.
     */
    private Nota buildNote() {
        return new Nota(mNote.getId(), mNote.getTabla_id(), mEdtNote.getText().toString().trim(),
                mChkAdmin.isChecked() ? "1" : "0",
                mChkDeposito.isChecked() ? "1" : "0",
                mChkCliente.isChecked() ? "1" : "0",
                mChkAlerta.isChecked() ? "1" : "0");
    }

    private void editNote() {
        // Only the progress bar is shown here. onClick and the retry handler hide the update
        // button before calling.
        mProgress.setVisibility(View.VISIBLE);
        // Built once and captured, so the callback receives what was sent rather than mNote, which
        // keeps the old values.
        final Nota nota = buildNote();

        OrderController.getInstance().onClienteNotaModificar(
                UserController.getInstance().getUser(),
                nota,
                new SMResponse<ClienteNotasResponse>() {
                    @Override
                    public void onSuccess(ClienteNotasResponse body, int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mBtnUpdateNote.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            if (body != null) {
                                DialogHelper.showTopToast(mActivity, "Nota Modificada", AlertType.SuccessType.getValue());
                                // false marks an edit, so the host is told the note was changed,
                                // not removed.
                                onEvent(nota, false);
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mBtnUpdateNote.setVisibility(View.VISIBLE);
                            mProgress.setVisibility(View.GONE);
                            DialogHelper.reintentar(mActivity, (v) -> {
                                mBtnUpdateNote.setVisibility(View.INVISIBLE);
                                // The retry rebuilds the note from the views as they are at that
                                // moment.
                                editNote();
                            });
                        });
                    }
                });
    }

    /**
     * The deleted note keeps its text, so hosts that reload only on a non-empty note reload too.
     */
    private void deleteNote() {
        mProgress.setVisibility(View.VISIBLE);
        // The stored note is sent as loaded, so text or checkbox changes that were not saved play
        // no part in a delete.
        final Nota nota = mNote;

        OrderController.getInstance().onClienteNotaEliminar(
                UserController.getInstance().getUser(),
                nota,
                new SMResponse<ClienteNotasResponse>() {
                    @Override
                    public void onSuccess(ClienteNotasResponse body, int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            // No button is hidden or restored around a delete. Only the progress
                            // bar shows that the request is running.
                            mProgress.setVisibility(View.GONE);
                            if (body != null) {
                                DialogHelper.showTopToast(mActivity, "Nota eliminada", AlertType.SuccessType.getValue());
                                onEvent(nota, true);
                            }
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int statusCode) {
                        mActivity.runOnUiThread(() -> {
                            mProgress.setVisibility(View.GONE);
                            // The retry resends the delete directly, without asking for
                            // confirmation again.
                            DialogHelper.reintentar(mActivity, (v) -> deleteNote());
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
            case R.id.btnUpdateNote:
                // Text made only of whitespace counts as empty, so an update cannot clear a note's
                // text.
                if (!StringHelper.isEmpty(mEdtNote.getText().toString().trim())) {
                    mBtnUpdateNote.setVisibility(View.INVISIBLE);
                    editNote();
                } else {
                    DialogHelper.showTopToast(mActivity, mActivity.getString(R.string.empty_order_note_Cliente), AlertType.WarningType.getValue());
                }
                break;
            case R.id.btnDeleteNote:
                // deleteNote runs only from the positive button. Null is passed for the negative
                // action.
                DialogHelper.createConfirmationMessage(
                        mActivity,
                        mActivity.getString(R.string.confirmation_delete_title),
                        mActivity.getString(R.string.confirmation_delete_client_note_msg),
                        mActivity.getString(R.string.si),
                        mActivity.getString(R.string.no),
                        (v -> deleteNote()),
                        null);
                break;
        }
    }

    /**
     * callback must be set before an edit or delete can succeed; it is called without a null check.
     */
    void onEvent(Nota nota, boolean isDelete) {
        callback.callbackCall(nota, isDelete);
    }
}
