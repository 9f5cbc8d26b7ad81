/*
 * Loads a page of orders filtered by CUIT, date range and state, with the paging values already
 * passed in as strings. getParams always sends the user, the system name, the paging window, the
 * hash and the database. It adds each filter only when its value is non-empty, and it completes a
 * half-open date range with today's date. success parses the reply into a PedidosResponse for the
 * listener, and failures pass through with their status code.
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

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidosRequest extends SMRequest
{
    // DATA
    private String mSearchedCuit;
    private String mFechaDesde;
    private String mFechaHasta;
    private String mEstado;
    private String mStart;
    private String mCount;

    //USER
    private User mUser;

    //LISTENER
    private SMResponse<PedidosResponse> mListener;

    public PedidosRequest(User user, String start, String count, String searchedCuit, String fechaDesde, String fechaHasta, String estado, SMResponse<PedidosResponse> listener)
    {
        mUser = user;
        mSearchedCuit = searchedCuit;
        mFechaDesde = fechaDesde;
        mFechaHasta = fechaHasta;
        mEstado = estado;
        mStart = start;
        mCount = count;
        mListener = listener;
    }

    @Override
    protected String getPath()
    {
        return Service.WS_PEDIDOS;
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
        post.put("record_start", mStart);
        post.put("record_count", mCount);

        // An empty or null CUIT leaves the key out, so results are not limited to one CUIT.
        if(mSearchedCuit != null && !StringHelper.isEmpty(mSearchedCuit))
            post.put("cuit", mSearchedCuit);

        // The range is sent only when a start date exists; an end date given alone is ignored.
        if(!StringHelper.isEmpty(mFechaDesde))
        {
            post.put("fecha_desde", mFechaDesde);

            // A missing end date is filled in with StringHelper.today(), so a start date on its
            // own means from that date up to today.
            if(!StringHelper.isEmpty(mFechaHasta))
                post.put("fecha_hasta", mFechaHasta);
            else
                post.put("fecha_hasta", StringHelper.today());
        }

        if(!StringHelper.isEmpty(mEstado))
            post.put("estado", mEstado);

        post.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        post.put("database", StorageHelper.getInstance().getPreferences("database"));

        return post;
    }

    @Override
    protected void success(String jsonResponse, int responseCode)
    {
        PedidosResponse data = new Gson().fromJson(jsonResponse, PedidosResponse.class);
        mListener.onSuccess(data, responseCode);
    }

    @Override
    protected void failed(IOException apiException, int responseCode)
    {
        mListener.onFailure(apiException, responseCode);
    }
}
