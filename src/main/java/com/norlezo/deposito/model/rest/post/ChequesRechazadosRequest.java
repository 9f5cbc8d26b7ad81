/*
 * Asks for rejected cheques, optionally narrowed by seller and by a search text. getParams always
 * writes the user, the system and the stored hash and database, then adds each of the two filters
 * only when it is non-empty. success parses the body with Gson into ChequesRechazadosResponse for
 * the listener, and failed forwards the IOException unchanged.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ChequesRechazadosResponse;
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
 * Fetches the rejected cheques, by seller and a search text.
 */
public class ChequesRechazadosRequest extends SMRequest {
    private User mUser;
    private String mVendedor;
    private String mBusqueda;
    private SMResponse<ChequesRechazadosResponse> mListener;

    /**
     * Stores the arguments by reference without checks. Either filter may be null or empty, and
     * getParams then leaves that key out.
     */
    public ChequesRechazadosRequest(User user, String vendedor, String busqueda, SMResponse<ChequesRechazadosResponse> listener) {
        mUser = user;
        mVendedor = vendedor;
        mBusqueda = busqueda;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHEQUES_RECHAZADOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        // Read from preferences each time getParams runs, so a new session hash is picked up
        // without rebuilding the request.
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // Example: with both filters empty the map holds four entries. With only the seller set it
        // holds five, and the search key is absent rather than sent blank.
        if(!StringHelper.isEmpty(mVendedor)) body.put(Constantes.PARAM_VENDEDOR, mVendedor);
        if(!StringHelper.isEmpty(mBusqueda)) body.put(Constantes.PARAM_BUSQUEDA, mBusqueda);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // A null or empty body gives null data to onSuccess. Malformed JSON throws here before the
        // listener is reached.
        ChequesRechazadosResponse data = new Gson().fromJson(response, ChequesRechazadosResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
