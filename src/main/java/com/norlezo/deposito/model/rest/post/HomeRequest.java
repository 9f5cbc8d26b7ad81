/*
 * Sends the user name, a fixed "deposito" system value, and the stored hash and database name to
 * the home path, then parses the reply into a HomeResponse for the caller's listener. getParams
 * reads StorageHelper each time it runs, so it sends the values stored at that moment, not those
 * present at construction. Both outcomes are logged under one tag before the listener is called.
 */
package com.norlezo.deposito.model.rest.post;

import android.util.Log;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.HomeResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class HomeRequest extends SMRequest {

    private SMResponse<HomeResponse> mListener;
    private User mUser;

    public HomeRequest(User user, SMResponse<HomeResponse> pListener) {
        mUser = user;
        mListener = pListener;
    }

    @Override
    protected String getPath() {
        return Service.WS_HOME;
    }

    /**
     * The user must be non-null because usuario is read without a check; a null usuario just
     * becomes a null value in the HashMap.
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
     * If the body is malformed JSON, fromJson throws, so neither the log line nor onSuccess runs.
     */
    @Override
    protected void success(String response, int request_number) {
        HomeResponse data = new Gson().fromJson(response, HomeResponse.class);
        Log.e("ERROR/Login", "OK");
        mListener.onSuccess(data, request_number);
    }

    /**
     * String.valueOf turns a null exception message into the text "null" before it is logged.
     */
    @Override
    protected void failed(IOException error, int request_number) {
        Log.e("ERROR/Login", String.valueOf(error.getMessage()));
        mListener.onFailure(error, request_number);
    }
}
