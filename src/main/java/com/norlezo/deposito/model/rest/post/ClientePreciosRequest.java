/*
 * Asks for a client's special prices by CUIT. getParams sends the four session entries, read from
 * preferences when it runs, together with the CUIT. success turns the reply into a
 * ClientePreciosResponse with Gson and hands it to the listener with the status code, and failed
 * forwards the IOException unchanged.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ClientePreciosResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches a client's special prices.
 */
public class ClientePreciosRequest extends SMRequest {
    private User mUser;
    private String mCuit;
    /**
     * Receives exactly one callback per completed request, either the parsed prices or the
     * failure.
     */
    private SMResponse<ClientePreciosResponse> mListener;

    public ClientePreciosRequest(User user, String cuit, SMResponse<ClientePreciosResponse> listener) {
        mUser = user;
        mCuit = cuit;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CLIENTE_PRECIOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        // These session values are looked up on each getParams call, so they match whatever is
        // stored at that moment.
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // The CUIT is written unconditionally, with no format check, so a null one is kept as a
        // null value.
        body.put(Constantes.PARAM_CUIT, mCuit);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // A null or empty body yields null data for onSuccess. Malformed JSON throws
        // JsonSyntaxException before the listener is called.
        ClientePreciosResponse data = new Gson().fromJson(response, ClientePreciosResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
