/*
 * Queries Service.WS_CAJA_USUARIOS using only the base user, system and stored-preference fields.
 * The reply is parsed by Gson into CajaUsuariosResponse and handed to the listener, and failures
 * pass through unchanged.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.CajaUsuariosResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CajaUsuariosRequest extends SMRequest {
    private User mUser;
    private SMResponse<CajaUsuariosResponse> mListener;

    public CajaUsuariosRequest(User user, SMResponse<CajaUsuariosResponse> listener) {
        super();

        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CAJA_USUARIOS;
    }

    @Override
    protected Map<String, String> getParams() {
        // Only the four base fields are sent. A null preference value is omitted by
        // OkHttpRequestBuilder.
        Map<String, String> body = new HashMap<>();

        body.put("usuario", mUser.usuario);
        body.put("sistema", "deposito");
        body.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put("database", StorageHelper.getInstance().getPreferences("database"));

        return body;
    }

    @Override
    protected String getJson() {
        // No raw body: data goes only through getParams.
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Runs only for a 200 reply that SMRequest has confirmed is a JSON object or array.
        CajaUsuariosResponse cajaResponse = new Gson().fromJson(response, CajaUsuariosResponse.class);
        mListener.onSuccess(cajaResponse, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
