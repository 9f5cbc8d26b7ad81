/*
 * Lists an order's notes and lets the user add, edit or delete them through OrderController, with
 * the progress overlay shown until each reply. Every successful reply replaces the shown list with
 * the server's notes and marks the screen as changed. A server error message is shown as a toast,
 * and an empty reply or a network failure offers a retry of the same call. An error that
 * checkErrors flags sends the user to log in again. On leaving, a changed screen fetches the
 * order's detail and returns it to the caller.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.api.response.PedidoNotaAgregarResponse;
import com.norlezo.deposito.api.response.PedidoNotaEliminarResponse;
import com.norlezo.deposito.api.response.PedidoNotaModificarResponse;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * An order's notes (REQUEST_MANAGE_NOTES): the list from KEY_ORDER_NOTES of the order in ORDER; a
 * note is added with the field below, and a tap on a note edits or deletes it. After a change,
 * leaving the screen reloads the order and returns it under KEY_ORDER_DETAIL.
 */
public class PedidoNotasActivity extends ADBaseActivity implements View.OnClickListener {

    private LinearLayout mLinearNotas;
    private TextView mTxtEmpty;
    private EditText mEdtNota;
    /**
     * Order from the intent; when it is null, adding is ignored and leaving just closes.
     */
    private Pedido mPedido;
    /**
     * Current notes, replaced as a whole by each successful reply that carries notes.
     */
    private List<Nota> mNotas;
    /**
     * Set by any successful add, edit or delete; it decides whether leaving reloads the order.
     */
    private boolean mChanged;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_pedido_notas);
        mFrameWait = (FrameLayout) findViewById(R.id.frame_wait);
        mLinearNotas = findViewById(R.id.linear_Notas);
        mTxtEmpty = findViewById(R.id.txtEmpty);
        mEdtNota = findViewById(R.id.edtNota);
        TextView txtPedido = findViewById(R.id.txtPedidoId);
        Button btnAdd = findViewById(R.id.btnAdd);
        ImageView imgClose = findViewById(R.id.imgClose);

        btnAdd.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        ResourcesHelper.disableFullscreenKeyboard(mEdtNota);

        mPedido = getIntent().getParcelableExtra("ORDER");
        mNotas = getIntent().getParcelableArrayListExtra("KEY_ORDER_NOTES");
        if (mNotas == null) mNotas = new ArrayList<>();
        if (mPedido != null) txtPedido.setText(String.valueOf(mPedido.getId()));
        buildNotes();
    }

    /** One TextView per note, date and user in bold, as the cheque notes are drawn. */
    private void buildNotes() {
        // Clearing first lets this run after every reply without duplicating rows.
        mLinearNotas.removeAllViews();
        mTxtEmpty.setVisibility(mNotas.isEmpty() ? View.VISIBLE : View.GONE);
        for (final Nota nota : mNotas) {
            TextView txtNota = new TextView(this);
            txtNota.setSingleLine(false);
            txtNota.setText(Html.fromHtml("<b>" + StringHelper.getValue(nota.getFecha()) + " " + StringHelper.getValue(nota.getUsuario())
                    + "</b> :: " + StringHelper.getValue(nota.getNota())));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 25 above each note and none on the other sides.
            lp.setMargins(0, 25, 0, 0);
            txtNota.setLayoutParams(lp);
            // Each row captures its own note, so the dialog edits the one that was tapped.
            txtNota.setOnClickListener(v -> showEditDialog(nota));
            mLinearNotas.addView(txtNota);
        }
    }

    private void showEditDialog(final Nota nota) {
        final EditText edtNota = new EditText(this);
        edtNota.setText(nota.getNota());
        new AlertDialog.Builder(this)
                .setTitle(R.string.edit_order_note)
                .setView(edtNota)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    // A blank edit is ignored without a message, and the dialog still closes.
                    if (!StringHelper.isEmpty(edtNota.getText().toString().trim()))
                        modificarNota(nota, edtNota.getText().toString().trim());
                })
                .setNeutralButton(R.string.eliminar, (dialog, which) -> eliminarNota(nota))
                .setNegativeButton(R.string.volver, null)
                .show();
    }

    /** Shared reply handling: a "1" flag replaces the list with the server's. */
    private void onReply(String error, String done, List<Nota> notas, View.OnClickListener retry) {
        hideProgress();
        // When checkErrors reports true, the user is sent to log in again and nothing else
        // happens.
        if (checkErrors(error)) {
            reLogin();
            return;
        }
        if ("1".equals(done)) {
            mChanged = true;
            // A successful reply without notes keeps the current list but still redraws it.
            if (notas != null) mNotas = new ArrayList<>(notas);
            buildNotes();
        } else if (!StringHelper.isEmpty(error)) {
            DialogHelper.showTopToast(this, error, AlertType.ErrorType.getValue());
        } else {
            // No success flag and no message: the retry dialog re-issues the same request through
            // the given listener.
            DialogHelper.reintentar(this, retry);
        }
    }

    private void agregarNota(final String texto) {
        showProgress();
        // The note is attached to the order id, while edit and delete below use the note's own id.
        OrderController.getInstance().onPedidoNotaAgregar(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()), texto,
                new SMResponse<PedidoNotaAgregarResponse>() {
                    @Override
                    public void onSuccess(PedidoNotaAgregarResponse r, int code) {
                        runOnUiThread(() -> {
                            // The field is cleared only when the server confirms the note was
                            // added, so a failed attempt keeps the text for the retry.
                            if (r != null && "1".equals(r.getNota_agregada())) mEdtNota.setText(null);
                            onReply(r != null ? r.getError() : null, r != null ? r.getNota_agregada() : null,
                                    r != null ? r.getNotas() : null, v -> agregarNota(texto));
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        // A network failure never reaches onReply, so mChanged and the list stay
                        // as they were.
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(PedidoNotasActivity.this, v -> agregarNota(texto));
                        });
                    }
                });
    }

    private void modificarNota(final Nota nota, final String texto) {
        showProgress();
        OrderController.getInstance().onPedidoNotaModificar(UserController.getInstance().getUser(), String.valueOf(nota.getId()), texto,
                new SMResponse<PedidoNotaModificarResponse>() {
                    @Override
                    public void onSuccess(PedidoNotaModificarResponse r, int code) {
                        runOnUiThread(() -> onReply(r != null ? r.getError() : null, r != null ? r.getNota_modificada() : null,
                                r != null ? r.getNotas() : null, v -> modificarNota(nota, texto)));
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(PedidoNotasActivity.this, v -> modificarNota(nota, texto));
                        });
                    }
                });
    }

    private void eliminarNota(final Nota nota) {
        showProgress();
        OrderController.getInstance().onPedidoNotaEliminar(UserController.getInstance().getUser(), String.valueOf(nota.getId()),
                new SMResponse<PedidoNotaEliminarResponse>() {
                    @Override
                    public void onSuccess(PedidoNotaEliminarResponse r, int code) {
                        runOnUiThread(() -> onReply(r != null ? r.getError() : null, r != null ? r.getNota_eliminada() : null,
                                r != null ? r.getNotas() : null, v -> eliminarNota(nota)));
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            DialogHelper.reintentar(PedidoNotasActivity.this, v -> eliminarNota(nota));
                        });
                    }
                });
    }

    /** Without changes the screen just closes; otherwise the reloaded order goes back. */
    private void returnOrder() {
        // With nothing changed, or no order to reload, the screen closes with no result, which the
        // caller sees as RESULT_CANCELED.
        if (!mChanged || mPedido == null) {
            finish();
            return;
        }
        showProgress();
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), String.valueOf(mPedido.getId()),
                new SMResponse<PedidoDetalleResponse>() {
                    @Override
                    public void onSuccess(PedidoDetalleResponse response, int code) {
                        runOnUiThread(() -> {
                            hideProgress();
                            // Only a reply carrying an order becomes a result; otherwise the
                            // screen still closes, without one.
                            if (response != null && response.getPedido() != null) {
                                Intent result = new Intent();
                                result.putExtra("KEY_ORDER_DETAIL", response);
                                setResult(RESULT_OK, result);
                            }
                            finish();
                        });
                    }

                    @Override
                    public void onFailure(IOException e, int code) {
                        // A failed reload closes the screen without a result, even though the
                        // notes did change.
                        runOnUiThread(() -> {
                            hideProgress();
                            finish();
                        });
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back goes through the same reload as the close icon instead of just finishing.
        returnOrder();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnAdd:
                String texto = mEdtNota.getText().toString().trim();
                if (StringHelper.isEmpty(texto)) {
                    DialogHelper.showTopToast(this, getString(R.string.invalid_notes), AlertType.WarningType.getValue());
                } else if (mPedido != null) {
                    agregarNota(texto);
                }
                break;
            case R.id.imgClose:
                returnOrder();
                break;
            default:
                // Any other view goes to ADBaseActivity's handler.
                super.onClick(v);
        }
    }
}
