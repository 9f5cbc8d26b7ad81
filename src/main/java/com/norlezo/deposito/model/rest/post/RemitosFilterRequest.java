/*
 * Fetches delivery notes from the same WS_REMITOS_ALL path as RemitosAllRequest. It adds one entry
 * per non-empty filter field to the shared user, system, stored hash and database entries. With a
 * null filter the body matches RemitosAllRequest's exactly. success parses the reply into a
 * RemitosResponse with Gson, and failed forwards errors to the listener.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.RemitosResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the delivery notes (remitos) that match a Filter (which may be null).
 */
public class RemitosFilterRequest extends SMRequest {
    private User mUser;
    private Filter mFilter;
    private SMResponse<RemitosResponse> mListener;

    /**
     * The filter is held by reference, so its values are read at getParams time, not at
     * construction.
     */
    public RemitosFilterRequest(User user, Filter filter, SMResponse<RemitosResponse> listener) {
        mUser = user;
        mFilter = filter;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        // Sharing the path means a change to WS_REMITOS_ALL affects both the filtered and
        // unfiltered delivery-note lists.
        return Service.WS_REMITOS_ALL;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // Each filter value is sent only when it is set.
        if(mFilter != null) {
            // Each value is copied unchanged, so dates and amounts must already be in the form the
            // server reads.
            if(!StringHelper.isEmpty(mFilter.getCuit())) body.put(Constantes.PARAM_CUIT, mFilter.getCuit());
            if(!StringHelper.isEmpty(mFilter.getClienteNombre())) body.put(Constantes.PARAM_CLIENTE_NOMBRE, mFilter.getClienteNombre());
            if(!StringHelper.isEmpty(mFilter.getNumero())) body.put(Constantes.PARAM_NUMERO, mFilter.getNumero());
            // The order id filter is specific to delivery notes; RecibosRequest sends the same
            // fields without it.
            if(!StringHelper.isEmpty(mFilter.getPedido_id())) body.put(Constantes.PARAM_PEDIDO_ID, mFilter.getPedido_id());
            if(!StringHelper.isEmpty(mFilter.getFecha_desde())) body.put(Constantes.PARAM_FECHA_DESDE, mFilter.getFecha_desde());
            if(!StringHelper.isEmpty(mFilter.getMonto_desde())) body.put(Constantes.PARAM_MONTO_DESDE, mFilter.getMonto_desde());
            if(!StringHelper.isEmpty(mFilter.getMonto_hasta())) body.put(Constantes.PARAM_MONTO_HASTA, mFilter.getMonto_hasta());
            if(!StringHelper.isEmpty(mFilter.getMoneda())) body.put(Constantes.PARAM_MONEDA, mFilter.getMoneda());
            if(!StringHelper.isEmpty(mFilter.getDolares())) body.put(Constantes.PARAM_DOLARES, mFilter.getDolares());
            if(!StringHelper.isEmpty(mFilter.getVendedor()) && !"TODOS".equalsIgnoreCase(mFilter.getVendedor())) body.put(Constantes.PARAM_VENDEDOR, mFilter.getVendedor());
        }

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Malformed JSON makes Gson throw before the listener is reached. An empty reply yields
        // null data.
        RemitosResponse data = new Gson().fromJson(response, RemitosResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
