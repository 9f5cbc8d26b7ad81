/*
 * Sends the user's name and password, with a database name, system name and app identity, to the
 * login path, then parses the reply into a LoginResponse for the listener. Unlike the other
 * requests it sends no stored hash. The database comes from preferences only when a user name is
 * present.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.LoginResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LoginRequest extends SMRequest {

    private SMResponse<LoginResponse> mListener;
    private User mUser;

    public LoginRequest(User user, SMResponse<LoginResponse> pListener) {
        mUser = user;
        mListener = pListener;
    }

    @Override
    protected String getPath() {
        return Service.WS_LOGIN;
    }

    /**
     * The password goes into the map as it is, with no transformation.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("password", mUser.password);
        params.put("sistema", "deposito");
        // With a non-null usuario the stored "database" preference is used; with a null usuario
        // the map gets Service.DATABASE_LIVE, so the key is always present.
        if(mUser.usuario != null){
            params.put("database", StorageHelper.getInstance().getPreferences("database"));
        }else {
            params.put("database", Service.DATABASE_LIVE);
        }
        params.put("app_name", StringHelper.toUpperFirst("deposito"));
        // String.valueOf(522) yields the text "522", so app_version is a fixed value and does not
        // follow any build setting.
        params.put("app_version", String.valueOf(522));
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    /**
     * Malformed JSON makes fromJson throw, so onSuccess is skipped for that response.
     */
    @Override
    protected void success(String response, int request_number) {
        LoginResponse data = new Gson().fromJson(response, LoginResponse.class);
        mListener.onSuccess(data, request_number);
    }

    @Override
    protected void failed(IOException error, int request_number) {
        mListener.onFailure(error, request_number);
    }
}
