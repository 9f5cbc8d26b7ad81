/*
 * Searches contacts by name. getParams sends the user, the system, and the stored hash and
 * database, plus the contact text only when it is non-empty. success turns the body into a
 * ContactosResponse with Gson and hands it to the listener with the status code, and failed
 * forwards the IOException unchanged.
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
 * Searches contacts by contact name.
 */
public class ClienteContactosRequest extends SMRequest {
    private User mUser;
    private String mContacto;
    private SMResponse<ContactosResponse> mListener;

    /**
     * The contact text may be null or empty. Empty input does not fail; it only drops the filter.
     */
    public ClienteContactosRequest(User user, String contacto, SMResponse<ContactosResponse> listener) {
        mUser = user;
        mContacto = contacto;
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
        // The hash and database are read from preferences on each call, so they reflect the latest
        // stored session.
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // With an empty search text the map holds just the four session entries, so the request
        // carries no name filter at all, not a blank one.
        if(!StringHelper.isEmpty(mContacto)) body.put(Constantes.PARAM_CONTACTO, mContacto);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Gson yields null for a null or empty body, which reaches onSuccess as null. Malformed
        // JSON throws here, skipping both listener methods.
        ContactosResponse data = new Gson().fromJson(response, ContactosResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
