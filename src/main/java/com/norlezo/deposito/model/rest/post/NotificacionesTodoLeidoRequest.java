/*
 * Sends the user name, the fixed system "deposito" and the stored hash and database name to the
 * path that marks all notifications read. The reply is parsed into a
 * NotificacionesTodoLeidoResponse for the listener. A null user gives an empty parameter map
 * rather than an exception.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.NotificacionesTodoLeidoResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NotificacionesTodoLeidoRequest extends SMRequest {

    private SMResponse<NotificacionesTodoLeidoResponse> mListener;
    private User mUser;

    public NotificacionesTodoLeidoRequest(User user, SMResponse<NotificacionesTodoLeidoResponse> listener) {
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_NOTIFICACIONES_TODO_LEIDO;
    }

    /**
     * The four entries are added only together; with mUser null nothing is sent, and the hash and
     * database are read from StorageHelper at the time the map is built.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        if (mUser != null) {
            params.put("usuario", mUser.usuario);
            params.put("sistema", "deposito");
            params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
            params.put("database", StorageHelper.getInstance().getPreferences("database"));
        }
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    /**
     * fromJson throws on malformed JSON, so that reply never reaches onSuccess.
     */
    @Override
    protected void success(String response, int request_number) {
        NotificacionesTodoLeidoResponse data = new Gson().fromJson(response, NotificacionesTodoLeidoResponse.class);
        mListener.onSuccess(data, request_number);
    }

    @Override
    protected void failed(IOException error, int request_number) {
        mListener.onFailure(error, request_number);
    }
}
