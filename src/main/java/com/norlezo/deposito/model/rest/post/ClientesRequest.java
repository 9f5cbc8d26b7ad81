/*
 * Builds one client-list call to the Service.WS_CLIENTES path. getParams starts from the four
 * common fields the other requests here also send: user name, system tag, and the hash and
 * database name from storage. It then adds only the search and filter values that are set, and
 * getJson returns null, so the parameter map is all the call carries. success turns the reply text
 * into a ClientesResponse with Gson and hands it, with the HTTP code, to the listener given at
 * construction. failed forwards the IOException and code to that same listener unchanged.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ClientesResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.FilterCliente;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the clients: all, a seller's own, or those matching a search text and a FilterCliente.
 */
public class ClientesRequest extends SMRequest {
    /**
     * Gives the login name for PARAM_USER and, when mVendedor is true, the id sent as
     * PARAM_VENDEDOR; it must be non-null by the time getParams runs.
     */
    private User mUser;
    private boolean mVendedor;
    private String mBusqueda;
    private FilterCliente mFilter;
    private SMResponse<ClientesResponse> mListener;

    public ClientesRequest(User user, boolean vendedor, String busqueda, FilterCliente filter, SMResponse<ClientesResponse> listener) {
        mUser = user;
        mVendedor = vendedor;
        mBusqueda = busqueda;
        mFilter = filter;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CLIENTES;
    }

    @Override
    protected Map<String, String> getParams() {
        // A fresh map is built on every call, so repeated getParams calls never share entries.
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        // The hash and database name are read from storage each time getParams runs, not at
        // construction, so a value stored after this request was built is the one sent.
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // A seller only gets the clients of his own.
        if(mVendedor) body.put(Constantes.PARAM_VENDEDOR, mUser.id);
        // Search text that StringHelper reports as empty is left out entirely rather than sent
        // blank.
        if(!StringHelper.isEmpty(mBusqueda)) body.put(Constantes.PARAM_BUSQUEDA, mBusqueda);
        // Each filter value is sent only when it is set.
        if(mFilter != null) {
            if(!StringHelper.isEmpty(mFilter.getCuit())) body.put(Constantes.PARAM_CUIT, mFilter.getCuit());
            if(!StringHelper.isEmpty(mFilter.getClienteNombre())) body.put(Constantes.PARAM_CLIENTE_NOMBRE, mFilter.getClienteNombre());
            if(!StringHelper.isEmpty(mFilter.getClienteEstado())) body.put(Constantes.PARAM_ESTADO, mFilter.getClienteEstado());
            // This is the same key the seller branch uses. With mVendedor true and a filter seller
            // of "7", this later put replaces the user's id, and the map ends up with
            // PARAM_VENDEDOR = "7".
            if(!StringHelper.isEmpty(mFilter.getVendedor())) body.put(Constantes.PARAM_VENDEDOR, mFilter.getVendedor());
            if(!StringHelper.isEmpty(mFilter.getSoloHerrajes())) body.put(Constantes.PARAM_SOLO_HERRAJES, mFilter.getSoloHerrajes());
            if(!StringHelper.isEmpty(mFilter.getSoloTelas())) body.put(Constantes.PARAM_SOLO_TELAS, mFilter.getSoloTelas());
        }

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Gson maps the JSON fields onto ClientesResponse. A body it cannot parse makes it throw
        // JsonSyntaxException here, before onSuccess, and onFailure is not reached for that case.
        ClientesResponse data = new Gson().fromJson(response, ClientesResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
