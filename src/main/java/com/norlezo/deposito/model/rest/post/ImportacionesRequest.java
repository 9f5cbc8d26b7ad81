/*
 * Requests the importaciones data for a user, then parses the reply into an ImportacionesResponse
 * for the listener. The parameters are the user name, the fixed system "deposito", and the hash
 * and database name read from StorageHelper when the map is built. A failed call's IOException
 * goes to the same listener with its request number unchanged.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ImportacionesResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImportacionesRequest extends SMRequest {

    private SMResponse<ImportacionesResponse> mListener;
    private User mUser;

    public ImportacionesRequest(User user, SMResponse<ImportacionesResponse> pListener) {
        mUser = user;
        mListener = pListener;
    }

    @Override
    protected String getPath() {
        return Service.WS_IMPORTACIONES;
    }

    /**
     * Reads mUser.usuario directly, so a null user throws a NullPointerException here.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "deposito");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    /**
     * Gson maps the whole body onto ImportacionesResponse; malformed JSON throws from fromJson and
     * never reaches onSuccess.
     */
    @Override
    protected void success(String response, int request_number) {
        ImportacionesResponse data = new Gson().fromJson(response, ImportacionesResponse.class);
        mListener.onSuccess(data, request_number);
    }

    @Override
    protected void failed(IOException error, int request_number) {
        mListener.onFailure(error, request_number);
    }
}
