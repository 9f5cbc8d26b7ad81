/*
 * Requests the orders that have pending payments, optionally for a single CUIT. getParams always
 * sends the user name, the fixed system name, the stored hash and database, and adds the CUIT only
 * when one is given. success parses the JSON reply into a PedidosPagosPendientesResponse for the
 * listener, and failures are forwarded unchanged with their status code.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.PedidosPagosPendientesResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidosPagosPendientesRequest extends SMRequest
{
    // DATA
    private String mCuit;

    // USER
    private User mUser;

    //LISTENER
    private SMResponse<PedidosPagosPendientesResponse> mListener;

    public PedidosPagosPendientesRequest(User user, String cuit, SMResponse<PedidosPagosPendientesResponse> listener)
    {
        mUser = user;
        mListener = listener;
        mCuit     = cuit;
    }

    @Override
    protected String getPath()
    {
        return Service.WS_PEDIDOS_PAGOS_PENDIENTES;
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

        // USER
        post.put("usuario", mUser.usuario);
        post.put("sistema", "deposito");

        // DATA
        post.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        post.put("database", StorageHelper.getInstance().getPreferences("database"));

        // Without a CUIT the key is left out, so the request covers whatever the server returns
        // when it has no CUIT filter.
        if(!StringHelper.isEmpty(mCuit))
            post.put("cuit", mCuit);

        return post;
    }

    @Override
    protected void success(String jsonResponse, int responseCode)
    {
        // A new Gson is made per reply; a null or empty body parses to null, which is still handed
        // to onSuccess.
        PedidosPagosPendientesResponse pedidosPagosPendientesResponse = new Gson().fromJson(jsonResponse, PedidosPagosPendientesResponse.class);
        mListener.onSuccess(pedidosPagosPendientesResponse, responseCode);
    }

    @Override
    protected void failed(IOException apiException, int responseCode)
    {
        mListener.onFailure(apiException, responseCode);
    }
}
