/*
 * Sends the user name, the fixed system "deposito" and the stored hash and database name to the
 * path for deleting old notifications. The reply is parsed into a
 * NotificacionesEliminarViejasResponse for the listener. A null user is allowed: it produces an
 * empty parameter map instead of an exception.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.NotificacionesEliminarViejasResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NotificacionesEliminarViejasRequest extends SMRequest {

    private SMResponse<NotificacionesEliminarViejasResponse> mListener;
    private User mUser;

    public NotificacionesEliminarViejasRequest(User user, SMResponse<NotificacionesEliminarViejasResponse> listener) {
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_NOTIFICACIONES_ELIMINAR_VIEJAS;
    }

    /**
     * All four entries are added together or not at all; with mUser null the returned map is
     * empty, and with mUser set a null usuario is still stored as a null value.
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
     * Malformed JSON throws from fromJson and never reaches the listener, while an IOException
     * goes to onFailure.
     */
    @Override
    protected void success(String response, int request_number) {
        NotificacionesEliminarViejasResponse data = new Gson().fromJson(response, NotificacionesEliminarViejasResponse.class);
        mListener.onSuccess(data, request_number);
    }

    @Override
    protected void failed(IOException error, int request_number) {
        mListener.onFailure(error, request_number);
    }
}
