/*
 * Builds the request for the branch list of one bank. getPath names Service.WS_SUCURSALES,
 * getParams sends the four session fields plus the bank, and success parses the reply with Gson
 * into a SucursalesResponse for the listener. failed passes the IOException and HTTP code to the
 * listener unchanged.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.SucursalesResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the branches of one bank.
 */
public class SucursalesRequest extends SMRequest {
    private User mUser;
    private String mBanco;
    private SMResponse<SucursalesResponse> mListener;

    public SucursalesRequest(User user, String banco, SMResponse<SucursalesResponse> listener) {
        mUser = user;
        mBanco = banco;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_SUCURSALES;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        // The hash and database are read from StorageHelper when getParams runs, not when the
        // request is built, so they reflect whatever the session stored last.
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // The bank string goes into the form as given; the constructor does no check on it.
        body.put(Constantes.PARAM_BANCO, mBanco);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        SucursalesResponse data = new Gson().fromJson(response, SucursalesResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
