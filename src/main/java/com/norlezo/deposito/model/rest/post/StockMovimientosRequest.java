/*
 * Requests one product's stock movements from the WS_STOCK_MOVIMIENTOS path, keyed by its unique
 * code. getParams adds that code to the shared user, system, stored hash and database entries.
 * success parses the reply into a StockMovimientosResponse with Gson, and failed forwards errors.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.StockMovimientosResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the stock movements of one product.
 */
public class StockMovimientosRequest extends SMRequest {
    private User mUser;
    private String mCodigoUnico;
    private SMResponse<StockMovimientosResponse> mListener;

    /**
     * Stores the arguments only. Nothing is checked until getParams dereferences user.
     */
    public StockMovimientosRequest(User user, String codigoUnico, SMResponse<StockMovimientosResponse> listener) {
        mUser = user;
        mCodigoUnico = codigoUnico;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_STOCK_MOVIMIENTOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // Sent unconditionally, unlike StockRequest, which omits an empty code. A null code is
        // stored as a null map value.
        body.put(Constantes.PARAM_CODIGO_UNICO, mCodigoUnico);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Malformed JSON throws here, so the listener's onSuccess is not reached.
        StockMovimientosResponse data = new Gson().fromJson(response, StockMovimientosResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
