/*
 * Fetches a range of a user's notifications, sending the user name, the fixed system "deposito",
 * the stored hash and database name, an optional leido filter and a start and count. The reply is
 * parsed into a NotificacionesResponse for the listener. Start and count are strings, so the
 * caller formats them and no numeric check happens here.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.NotificacionesResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class NotificacionesRequest extends SMRequest {

    private SMResponse<NotificacionesResponse> mListener;
    private User mUser;
    /**
     * Optional filter; it is sent only when StringHelper.isEmpty reports it non-empty.
     */
    private String mLeido;
    private String mStart;
    private String mCount;

    public NotificacionesRequest(User user, String leido, String start, String count, SMResponse<NotificacionesResponse> listener) {
        mUser = user;
        mLeido = leido;
        mStart = start;
        mCount = count;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_NOTIFICACIONES;
    }

    /**
     * With a null user the map comes back empty and none of the filter, start or count values are
     * sent.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        if (mUser != null) {
            params.put("usuario", mUser.usuario);
            params.put("sistema", "deposito");
            params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
            params.put("database", StorageHelper.getInstance().getPreferences("database"));
            // An empty leido omits the key, so the request carries no leido entry at all.
            if (!StringHelper.isEmpty(mLeido)) {
                params.put("leido", mLeido);
            }
            // Passed through unchanged: start "20" and count "10" become record_start=20 and
            // record_count=10, and null values are stored as null.
            params.put("record_start", mStart);
            params.put("record_count", mCount);
        }
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    /**
     * Malformed JSON throws from fromJson, so onSuccess is not called.
     */
    @Override
    protected void success(String response, int request_number) {
        NotificacionesResponse data = new Gson().fromJson(response, NotificacionesResponse.class);
        mListener.onSuccess(data, request_number);
    }

    @Override
    protected void failed(IOException error, int request_number) {
        mListener.onFailure(error, request_number);
    }
}
