/*
 * Posts a note id and its new text with the four session keys, then decodes the reply into a
 * PedidoNotaModificarResponse and passes it to the listener. It sends the same keys as the
 * note-deleting request, plus PARAM_NOTA carrying the new text.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.PedidoNotaModificarResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Changes the text of one order note.
 */
public class PedidoNotaModificarRequest extends SMRequest {
    private User mUser;
    private String mNotaId;
    /**
     * The replacement text, which is sent unchanged when getParams runs.
     */
    private String mNota;
    private SMResponse<PedidoNotaModificarResponse> mListener;

    public PedidoNotaModificarRequest(User user, String notaId, String nota, SMResponse<PedidoNotaModificarResponse> listener) {
        mUser = user;
        mNotaId = notaId;
        mNota = nota;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_NOTA_MODIFICAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        // mUser must not be null here; the hash and database come from stored preferences at call
        // time.
        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // The note id picks the note and the text replaces it. Neither value is checked, so a null
        // value is put into the map as it is.
        body.put(Constantes.PARAM_NOTA_ID, mNotaId);
        body.put(Constantes.PARAM_NOTA, mNota);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // For an empty body Gson returns null, and the listener gets that null; a body that is not
        // valid JSON throws here instead.
        PedidoNotaModificarResponse data = new Gson().fromJson(response, PedidoNotaModificarResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
