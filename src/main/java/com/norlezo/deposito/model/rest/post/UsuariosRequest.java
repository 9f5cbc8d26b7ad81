/*
 * Calls the WS_USUARIOS service path with only the session fields: the account name, the fixed
 * system name "deposito", and the stored hash and database. The constructor stores the user and
 * the listener. success parses the body with Gson into a UsuariosResponse, and failed passes the
 * IOException on, both with the request code.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.UsuariosResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UsuariosRequest extends SMRequest {

    private User mUser;

    private SMResponse<UsuariosResponse> mListener;

    public UsuariosRequest(User usuario, SMResponse<UsuariosResponse> listener){

        this.mUser = usuario;
        this.mListener = listener;

    }

    @Override
    protected String getPath() {
        return Service.WS_USUARIOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // mUser must be non-null when this runs, since its usuario field is read here.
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

    @Override
    protected void success(String body, int requestCode) {
        // An empty body gives onSuccess a null response, while malformed JSON makes Gson throw
        // instead of calling onFailure.
        UsuariosResponse response = new Gson().fromJson(body, UsuariosResponse.class);
        mListener.onSuccess(response, requestCode);
    }

    @Override
    protected void failed(IOException e, int requestCode) {
        mListener.onFailure(e, requestCode);
    }
}
