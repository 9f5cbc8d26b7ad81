/*
 * Sends a UserToken to Service.WS_USUARIO_TOKEN and turns the JSON reply into a
 * UsuarioTokenResponse for the listener, forwarding failures unchanged. The constructor only
 * stores its three arguments. The User and UserToken are read when getParams runs, so changes made
 * to them before then are what gets sent.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.UsuarioTokenResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.entity.UserToken;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers this device's push token for the user. Besides the token's user id, type and token, the form
 * carries the session fields.
 */
public class UsuarioTokenRequest extends SMRequest {

    private User mUser;
    private UserToken mToken;

    private SMResponse<UsuarioTokenResponse> mListener;

    public UsuarioTokenRequest(User usuario, UserToken token, SMResponse<UsuarioTokenResponse> listener){
        this.mUser = usuario;
        this.mToken = token;
        this.mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_USUARIO_TOKEN;
    }

    @Override
    protected Map<String, String> getParams() {
        // The first four entries are the session part, taken from mUser and StorageHelper, with
        // sistema fixed to "deposito". The last three come from the token. tipo is converted with
        // String.valueOf, so whatever getType returns is sent in its text form.
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "deposito");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        params.put("usuario_id", mToken.getUserId());
        params.put("tipo", String.valueOf(mToken.getType()));
        params.put("token", mToken.getTokenId());
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String body, int requestCode) {
        UsuarioTokenResponse response = new Gson().fromJson(body, UsuarioTokenResponse.class);
        mListener.onSuccess(response, requestCode);
    }

    @Override
    protected void failed(IOException e, int requestCode) {
        mListener.onFailure(e, requestCode);
    }
}
