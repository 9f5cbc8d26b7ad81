/*
 * Posts a new note for an order, with the four session keys, the order id and the note text. It
 * decodes the reply into a PedidoNotaAgregarResponse and hands it to the listener with the HTTP
 * code. Errors given to failed reach the listener's onFailure unchanged.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.PedidoNotaAgregarResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Adds a note to an order.
 */
public class PedidoNotaAgregarRequest extends SMRequest {
    private User mUser;
    private String mPedidoId;
    /**
     * Sent exactly as given; this class neither trims nor checks it.
     */
    private String mNota;
    private SMResponse<PedidoNotaAgregarResponse> mListener;

    public PedidoNotaAgregarRequest(User user, String pedidoId, String nota, SMResponse<PedidoNotaAgregarResponse> listener) {
        mUser = user;
        mPedidoId = pedidoId;
        mNota = nota;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_NOTA_AGREGAR;
    }

    @Override
    protected Map<String, String> getParams() {
        // User and listener must not be null: getParams reads mUser.usuario, and success and
        // failed call mListener.
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // Beyond the session keys, only the order id and note text are sent. Both go in as the
        // caller passed them, and HashMap accepts a null value.
        body.put(Constantes.PARAM_PEDIDO_ID, mPedidoId);
        body.put(Constantes.PARAM_NOTA, mNota);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Gson gives null for an empty reply, and that null is what onSuccess receives; unparsable
        // text throws before the listener is reached.
        PedidoNotaAgregarResponse data = new Gson().fromJson(response, PedidoNotaAgregarResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
