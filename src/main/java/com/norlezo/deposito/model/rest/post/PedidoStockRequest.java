/*
 * Requests stock data for a single order. getParams sends the user name, the fixed system name,
 * the stored hash and database, and the order id. success parses the JSON reply into a
 * PedidoStockResponse and passes it to the listener, and failures are forwarded with their status
 * code.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.PedidoStockResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoStockRequest extends SMRequest
{
    private User mUser;
    private String mPedidoId;
    private SMResponse<PedidoStockResponse> mListener;

    public PedidoStockRequest(User user, String pedidoId, SMResponse<PedidoStockResponse> listener)
    {
        mUser = user;
        mPedidoId = pedidoId;
        mListener = listener;
    }

    @Override
    protected String getPath()
    {
        return Service.WS_PEDIDO_STOCK;
    }

    @Override
    protected String getJson()
    {
        return null;
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> post = new HashMap<>();

        post.put("usuario", mUser.usuario);
        post.put("sistema", "deposito");
        post.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        post.put("database", StorageHelper.getInstance().getPreferences("database"));
        // The order id is sent as given, with no empty or null check.
        post.put("pedido_id", mPedidoId);

        return post;
    }

    @Override
    protected void success(String jsonResponse, int responseCode)
    {
        // A null or empty reply parses to null, and that null still reaches onSuccess.
        PedidoStockResponse data = new Gson().fromJson(jsonResponse, PedidoStockResponse.class);
        mListener.onSuccess(data, responseCode);
    }

    @Override
    protected void failed(IOException apiException, int responseCode)
    {
        mListener.onFailure(apiException, responseCode);
    }
}
