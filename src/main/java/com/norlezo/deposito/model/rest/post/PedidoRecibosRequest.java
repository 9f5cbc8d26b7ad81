/*
 * Fetches the receipts for one order. getParams sends the user name, the fixed system name, the
 * stored hash and database, and the order id, and success parses the JSON reply into a
 * RemitosResponse for the listener. Failures are forwarded unchanged with their status code.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.RemitosResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoRecibosRequest extends SMRequest
{
    // DATA
    private User mUser;
    private String mPedidoId;

    //LISTENER
    private SMResponse<RemitosResponse> mListener;

    public PedidoRecibosRequest(User user, String pedido_id, SMResponse<RemitosResponse> listener)
    {
        mUser = user;
        mPedidoId = pedido_id;
        mListener = listener;
    }

    @Override
    protected String getPath()
    {
        return Service.WS_PEDIDO_RECIBOS;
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
        // The order id goes under pedido_id here, whereas the PDF request sends it under id.
        post.put("pedido_id", mPedidoId);

        return post;
    }

    @Override
    protected void success(String jsonResponse, int responseCode)
    {
        // A new Gson is created on every call; a null or empty reply parses to null, which is
        // still passed to onSuccess.
        RemitosResponse data = new Gson().fromJson(jsonResponse, RemitosResponse.class);
        mListener.onSuccess(data, responseCode);
    }

    @Override
    protected void failed(IOException apiException, int responseCode)
    {
        mListener.onFailure(apiException, responseCode);
    }
}
