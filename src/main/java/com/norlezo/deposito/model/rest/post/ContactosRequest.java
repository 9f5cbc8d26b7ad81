/*
 * Sends a contacts query to Service.WS_CONTACTOS with the four common fields, the CUIT when it is
 * not empty, and a caja_movimientos flag when the constructor was given true. There is no JSON
 * body. The reply becomes a ContactosResponse through Gson and goes to the listener with its HTTP
 * code, while an IOException is forwarded to onFailure.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ContactosResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the contacts of a client by CUIT.
 */
public class ContactosRequest extends SMRequest {
    private User mUser;
    private String mCuit;
    /**
     * Only true changes the request, adding the literal key caja_movimientos, which is not taken
     * from Constantes. False adds nothing at all rather than "0".
     */
    private boolean mCajaMovimientos;
    private SMResponse<ContactosResponse> mListener;

    public ContactosRequest(User user, String cuit, boolean cajaMovimientos, SMResponse<ContactosResponse> listener) {
        mUser = user;
        mCuit = cuit;
        mCajaMovimientos = cajaMovimientos;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CONTACTOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // An empty CUIT leaves PARAM_CUIT out, so the map then carries just the common fields and
        // possibly the flag.
        if(!StringHelper.isEmpty(mCuit)) body.put(Constantes.PARAM_CUIT, mCuit);
        // Sent only when asked for, as "1".
        if(mCajaMovimientos) body.put("caja_movimientos", "1");

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // The parsed contacts and the HTTP code are delivered together; parse errors throw here
        // rather than calling onFailure.
        ContactosResponse data = new Gson().fromJson(response, ContactosResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
