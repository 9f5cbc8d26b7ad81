/*
 * Rewrites the text of a note on the follow-up notes endpoint. The note is found by its id and
 * gets the Nota's current text. getParams reads both values, plus the stored hash and database,
 * when it runs. success parses the reply into ClienteNotasResponse with Gson for the listener, and
 * failed passes the IOException through.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ClienteNotasResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Changes the text of one client follow-up note.
 */
public class ClienteNotasModificarRequest extends SMRequest {
    private User mUser;
    /**
     * Kept by reference, so edits to the Nota before getParams runs are included in what is sent.
     */
    private Nota mNota;
    private SMResponse<ClienteNotasResponse> mListener;

    public ClienteNotasModificarRequest(User user, Nota nota, SMResponse<ClienteNotasResponse> listener) {
        mUser = user;
        mNota = nota;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_NOTAS_MODIFICAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // Only the id and the text are sent. Any flag fields on the Nota are ignored here, unlike
        // the other modify request.
        body.put(Constantes.PARAM_NOTA_ID, mNota.getId());
        body.put(Constantes.PARAM_NOTA, mNota.getNota());

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // A null or empty body gives onSuccess null data. Malformed JSON throws here before the
        // listener is reached.
        ClienteNotasResponse data = new Gson().fromJson(response, ClienteNotasResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
