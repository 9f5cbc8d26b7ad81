/*
 * Sends the delivery of one order and parses the reply into a PedidoEntregarResponse for the
 * listener. The map holds the session keys, the order id, a delivered flag and the product
 * quantities. The product list is the one value here turned into JSON, and it travels as a single
 * string entry inside the parameter map.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.PedidoEntregarResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.PedidoProductoEntregar;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Marks an order delivered, with the quantity delivered of each product.
 */
public class PedidoEntregarRequest extends SMRequest {
    private User mUser;
    private String mPedidoId;
    private String mEntregado;
    /**
     * Held by reference and serialized only when getParams runs, so changes made to the list after
     * construction are still sent.
     */
    private List<PedidoProductoEntregar> mProductos;
    private SMResponse<PedidoEntregarResponse> mListener;

    public PedidoEntregarRequest(User user, String pedidoId, String entregado, List<PedidoProductoEntregar> productos, SMResponse<PedidoEntregarResponse> listener) {
        mUser = user;
        mPedidoId = pedidoId;
        mEntregado = entregado;
        mProductos = productos;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_ENTREGAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        // Each session value is read at call time: usuario from the user, which must not be null,
        // and the hash and database from stored preferences.
        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        body.put(Constantes.PARAM_PEDIDO_ID, mPedidoId);
        // The delivered flag is a String chosen by the caller and is sent unchanged. The productos
        // entry below uses a literal key instead of a Constantes name.
        body.put(Constantes.PARAM_PEDIDO_ENTREGADO, mEntregado);
        // The quantities to deliver go as one JSON array of {codigoUnico, entregar}.
        body.put("productos", new Gson().toJson(mProductos));

        // An empty product list has by now been written as "[]", and a null list as the text
        // "null", since Gson serializes null that way.
        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // An empty reply gives null data to onSuccess; malformed JSON throws here, so the listener
        // is not called.
        PedidoEntregarResponse data = new Gson().fromJson(response, PedidoEntregarResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
