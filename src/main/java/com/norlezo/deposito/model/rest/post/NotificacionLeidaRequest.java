/*
 * Sends one notification id, with the user name, the fixed system "deposito" and the stored hash
 * and database name, to the notificacion-leida path. It parses the reply into a
 * NotificacionLeidaResponse for the listener. Its parameter set matches the mensaje-leido request;
 * only the path and response type differ.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.NotificacionLeidaResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NotificacionLeidaRequest extends SMRequest {

    private SMResponse<NotificacionLeidaResponse> mListener;
    private User mUser;
    /**
     * Kept from construction and sent unchanged as the id parameter; a null id becomes a null map
     * value.
     */
    private String mId;

    public NotificacionLeidaRequest(User user, String id, SMResponse<NotificacionLeidaResponse> listener) {
        mUser = user;
        mId = id;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_NOTIFICACION_LEIDA;
    }

    /**
     * A null user throws here, because usuario is read without a check.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "deposito");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        params.put("id", mId);
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    /**
     * fromJson throws on malformed JSON, so onSuccess is skipped in that case.
     */
    @Override
    protected void success(String response, int request_number) {
        NotificacionLeidaResponse data = new Gson().fromJson(response, NotificacionLeidaResponse.class);
        mListener.onSuccess(data, request_number);
    }

    @Override
    protected void failed(IOException error, int request_number) {
        mListener.onFailure(error, request_number);
    }
}
