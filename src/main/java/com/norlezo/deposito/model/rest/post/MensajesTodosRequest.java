/*
 * Asks the all-messages path for a user's messages, sending the user name, the stored hash and
 * database name, and the fixed system "deposito". The reply is parsed into a MensajesResponse and
 * passed to the listener with its request number. It has no leido filter, unlike the sent and
 * received requests.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.MensajesResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MensajesTodosRequest extends SMRequest {

    private SMResponse<MensajesResponse> mListener;
    private User mUser;

    public MensajesTodosRequest(User user, SMResponse<MensajesResponse> listener) {
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_MENSAJES_TODOS;
    }

    /**
     * HashMap does not keep insertion order, so the order of these puts does not set any order of
     * the parameters.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        params.put("sistema", "deposito");
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    /**
     * Malformed JSON throws from fromJson, so the listener never gets onSuccess for it.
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
