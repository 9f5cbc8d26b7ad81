/*
 * Fetches a slice of pending deliveries from Service.WS_ENTREGAS_PENDIENTES. getParams always
 * sends the four common fields plus the record start and count, and adds the client CUIT and state
 * only when they are not empty. No JSON body is supplied. The reply is parsed into a
 * PedidosResponse, the same response type used for orders, and given to the listener with the HTTP
 * code; an IOException goes to onFailure.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.PedidosResponse;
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
 * Fetches a page of pending deliveries, optionally for one client and one state.
 */
public class EntregasRequest extends SMRequest {
    private User mUser;
    private String mCuit;
    private String mEstado;
    /**
     * Start and count are kept as strings and passed through untouched, with no parsing or range
     * check here.
     */
    private String mStart;
    private String mCount;
    private SMResponse<PedidosResponse> mListener;

    public EntregasRequest(User user, String cuit, String estado, String start, String count, SMResponse<PedidosResponse> listener) {
        mUser = user;
        mCuit = cuit;
        mEstado = estado;
        mStart = start;
        mCount = count;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_ENTREGAS_PENDIENTES;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // Always put, even when null. For example, start "20" and count "10" are sent exactly as
        // "20" and "10".
        body.put(Constantes.PARAM_RECORD_START, mStart);
        body.put(Constantes.PARAM_RECORD_COUNT, mCount);
        // CUIT and state are optional and independent: a state without a CUIT narrows only by
        // state.
        if(!StringHelper.isEmpty(mCuit)) body.put(Constantes.PARAM_CUIT, mCuit);
        if(!StringHelper.isEmpty(mEstado)) body.put(Constantes.PARAM_ESTADO, mEstado);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // PedidosResponse is the Gson target, so the reply is read with the same shape as an order
        // list.
        PedidosResponse data = new Gson().fromJson(response, PedidosResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
