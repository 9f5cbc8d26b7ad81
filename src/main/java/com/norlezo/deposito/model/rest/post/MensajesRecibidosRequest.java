/*
 * Builds the request for received messages with the user name, the system "deposito", the stored
 * hash and database name, and an optional leido filter. It then parses the reply into a
 * MensajesResponse for the listener. Its parameters match the sent-messages request; only the path
 * differs.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.MensajesResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MensajesRecibidosRequest extends SMRequest {

    private SMResponse<MensajesResponse> mListener;
    private User mUser;
    private String mLeido;

    public MensajesRecibidosRequest(User user, String leido, SMResponse<MensajesResponse> listener) {
        mUser = user;
        mLeido = leido;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_MENSAJES_RECIBIDOS;
    }

    /**
     * The user must be non-null because usuario is read directly.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "deposito");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        // The leido key is added only when StringHelper.isEmpty reports the filter non-empty;
        // otherwise no leido entry is sent.
        if (!StringHelper.isEmpty(mLeido)) {
            params.put("leido", mLeido);
        }
        // HashMap.put with an existing key replaces the value, and here the value is the same
        // "deposito", so the map still holds exactly one sistema entry.
        params.put("sistema", "deposito");
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    /**
     * Malformed JSON throws from fromJson, so onSuccess is not reached.
     */
    @Override
    protected void success(String response, int request_number) {
        MensajesResponse data = new Gson().fromJson(response, MensajesResponse.class);
        mListener.onSuccess(data, request_number);
    }

    @Override
    protected void failed(IOException error, int request_number) {
        mListener.onFailure(error, request_number);
    }
}
