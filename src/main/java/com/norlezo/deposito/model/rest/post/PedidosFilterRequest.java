/*
 * Loads one page of orders narrowed by an optional Filter. getParams always sends the user, the
 * system name, the hash, the database and the paging window. It then adds a key for a filter field
 * only when that field holds a meaningful value, so a missing key means no restriction on that
 * field. success parses the reply into a PedidosResponse for the listener, and failures pass
 * through with their status code.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.PedidosResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.Filter;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidosFilterRequest extends SMRequest
{
    // DATA
    private Filter mFilter;
    /**
     * Offset of the first record, sent as record_start; for example start 20 becomes the string
     * "20".
     */
    private int mStart;
    /**
     * Number of records wanted, sent as record_count; with start 20 and count 10 the request
     * carries "20" and "10".
     */
    private int mCount;

    //USER
    private User mUser;

    //LISTENER
    private SMResponse<PedidosResponse> mListener;

    public PedidosFilterRequest(User user, Filter filter, int start, int count, SMResponse<PedidosResponse> listener)
    {
        mUser = user;
        mFilter = filter;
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
        post.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        post.put("database", StorageHelper.getInstance().getPreferences("database"));
        post.put("record_start", String.valueOf(mStart));
        post.put("record_count", String.valueOf(mCount));

        // With a null filter every optional key below is skipped, leaving only the base and paging
        // parameters.
        if(mFilter != null && !StringHelper.isEmpty(mFilter.getCuit()))
            post.put("cuit", mFilter.getCuit());

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getEstado()) && mFilter.getEstado().trim().toUpperCase().compareTo("TODOS") != 0)
            post.put("estado",mFilter.getEstado());

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getEstado()) && mFilter.getEstado().compareTo("Entrega Pendiente") == 0)
            post.put("orden", "Orden de Entrega");

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getVendedor()) && mFilter.getVendedor().trim().toUpperCase().compareTo("TODOS") != 0)
            post.put("vendedor",mFilter.getVendedor());

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getAnio()) )
            post.put("anio",mFilter.getAnio());

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getMes()) )
            post.put("mes",mFilter.getMes());

        // "0.00" counts as unset, but only as that exact text; "0" or "0,00" would still be sent.
        if(mFilter != null && !StringHelper.isEmpty(mFilter.getMonto_desde()) && mFilter.getMonto_desde().trim().toUpperCase().compareTo("0.00") != 0)
            post.put("monto_desde",mFilter.getMonto_desde());

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getMonto_hasta()) && mFilter.getMonto_hasta().trim().toUpperCase().compareTo("0.00") != 0)
            post.put("monto_hasta",mFilter.getMonto_hasta());

        // The date bounds reuse the "0.00" comparison from the amounts, so a date is left out only
        // when it is empty or exactly that text.
        if(mFilter != null && !StringHelper.isEmpty(mFilter.getFecha_entrega_desde()) && mFilter.getFecha_entrega_desde().trim().toUpperCase().compareTo("0.00") != 0)
            post.put("fecha_entrega_desde",mFilter.getFecha_entrega_desde());

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getFecha_entrega_hasta()) && mFilter.getFecha_entrega_hasta().trim().toUpperCase().compareTo("0.00") != 0)
            post.put("fecha_entrega_hasta",mFilter.getFecha_entrega_hasta());

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getFecha_confirmado_desde()) && mFilter.getFecha_confirmado_desde().trim().toUpperCase().compareTo("0.00") != 0)
            post.put("fecha_confirmado_desde",mFilter.getFecha_confirmado_desde());

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getFecha_confirmado_hasta()) && mFilter.getFecha_confirmado_hasta().trim().toUpperCase().compareTo("0.00") != 0)
            post.put("fecha_confirmado_hasta",mFilter.getFecha_confirmado_hasta());

        // The telas through devolucion flags are sent only when set to "1"; any other value, such
        // as "0", drops the key rather than sending it.
        if(mFilter != null && !StringHelper.isEmpty(mFilter.getTelas()) && mFilter.getTelas().compareTo("1") == 0)
            post.put("telas",mFilter.getTelas());

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getHerrajes()) && mFilter.getHerrajes().compareTo("1") == 0)
            post.put("herrajes",mFilter.getHerrajes());

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getVerticales()) && mFilter.getVerticales().compareTo("1") == 0)
            post.put("verticales",mFilter.getVerticales());

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getMuestras()) && mFilter.getMuestras().compareTo("1") == 0)
            post.put("muestras",mFilter.getMuestras());

        if(mFilter != null && !StringHelper.isEmpty(mFilter.getDevolucion()) && mFilter.getDevolucion().compareTo("1") == 0)
            post.put("devolucion",mFilter.getDevolucion());

        // Unlike the other fields, tipo_venta has no sentinel value: any non-empty text is sent.
        if(mFilter != null && !StringHelper.isEmpty(mFilter.getTipo_venta()) )
            post.put("tipo_venta",mFilter.getTipo_venta());

        return post;
    }

    @Override
    protected void success(String jsonResponse, int responseCode)
    {
        // A null or empty reply parses to null, and that null still reaches onSuccess.
        PedidosResponse data = new Gson().fromJson(jsonResponse, PedidosResponse.class);
        mListener.onSuccess(data, responseCode);
    }

    @Override
    protected void failed(IOException apiException, int responseCode)
    {
        mListener.onFailure(apiException, responseCode);
    }
}
