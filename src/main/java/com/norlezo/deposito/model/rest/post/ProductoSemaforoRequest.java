/*
 * Sends a product's unique code and quantity with the session keys and decodes the reply into a
 * SemaforoResponse for the listener. Only two values are taken from the Producto, and both are
 * read from it when getParams runs.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.SemaforoResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks for the stock light of a product code and quantity.
 */
public class ProductoSemaforoRequest extends SMRequest {
    private User mUser;
    /**
     * Must not be null; only getCodigo_unico and getCantidad are called on it.
     */
    private Producto mProducto;
    private SMResponse<SemaforoResponse> mListener;

    public ProductoSemaforoRequest(User user, Producto producto, SMResponse<SemaforoResponse> listener) {
        mUser = user;
        mProducto = producto;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        // The path constant is named under the order endpoints, although no order id is sent.
        return Service.WS_PEDIDO_PRODUCTO_SEMAFORO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        body.put(Constantes.PARAM_CODIGO_UNICO, mProducto.getCodigo_unico());
        // The quantity is sent as the String the Producto returns, so its formatting, for example
        // "2" or "2.0", is passed on unchanged.
        body.put(Constantes.PARAM_CANTIDAD, mProducto.getCantidad());

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // An empty reply makes Gson return null, which onSuccess receives; invalid JSON throws out
        // of this method.
        SemaforoResponse data = new Gson().fromJson(response, SemaforoResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
