/*
 * Sends one id, with the user name, the fixed system "deposito" and the stored hash and database
 * name, to the mensaje-leido path, then gives the parsed MensajeLeidoResponse to the listener. The
 * id is kept from construction and sent unchanged.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.MensajeLeidoResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MensajeLeidoRequest extends SMRequest {

    private SMResponse<MensajeLeidoResponse> mListener;
    private User mUser;
    /**
     * Stored as given; a null id is still put into the map as a null value.
     */
    private String mId;

    public MensajeLeidoRequest(User user, String id, SMResponse<MensajeLeidoResponse> listener) {
        mUser = user;
        mId = id;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_MENSAJE_LEIDO;
    }

    /**
     * Both the user and its usuario are read when the map is built; the hash and database are read
     * from StorageHelper at that moment.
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
     * Failures and replies both carry the same request_number, so one listener can tell several
     * calls apart.
     */
    @Override
    protected void success(String response, int request_number) {
        MensajeLeidoResponse data = new Gson().fromJson(response, MensajeLeidoResponse.class);
        mListener.onSuccess(data, request_number);
    }

    @Override
    protected void failed(IOException error, int request_number) {
        mListener.onFailure(error, request_number);
    }
}
