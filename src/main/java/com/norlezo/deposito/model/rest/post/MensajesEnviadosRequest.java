/*
 * Asks the sent-messages path for a user's messages, sending the user name, the fixed system
 * "deposito" and the stored hash and database name. An optional leido filter is added when it is
 * non-empty. The reply is parsed into a MensajesResponse for the listener.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.MensajesResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MensajesEnviadosRequest extends SMRequest {

    private SMResponse<MensajesResponse> mListener;
    private User mUser;
    /**
     * Optional filter; it is sent as the leido parameter only when StringHelper.isEmpty reports it
     * non-empty.
     */
    private String mLeido;

    public MensajesEnviadosRequest(User user, String leido, SMResponse<MensajesResponse> listener) {
        mUser = user;
        mLeido = leido;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_MENSAJES_ENVIADOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "deposito");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        // With an empty or absent filter the leido key is left out of the map entirely, rather
        // than being sent blank.
        if (!StringHelper.isEmpty(mLeido)) {
            params.put("leido", mLeido);
        }
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    /**
     * The response type is MensajesResponse; malformed JSON throws from fromJson and the listener
     * is not called.
     */
    @Override
    protected void success(String response, int request_number) {
        MensajesResponse data = new Gson().fromJson(response, MensajesResponse.class);
        mListener.onSuccess(data, request_number);
    }

    @Override
    protected void failed(IOException error, int request_number) {
        mListener.onFailure(error, request_number);
    }
}
