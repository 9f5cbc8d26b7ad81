/*
 * Requests the expense list from Service.WS_GASTOS. It follows the same pattern as the purchases
 * call, using the same FilterCompra type, but adds two more optional keys for expense code and
 * expense type. getParams sends the four common fields and then every filter value that is not
 * empty, and there is no JSON body. The reply is parsed with Gson into a GastosResponse and passed
 * to onSuccess with the HTTP code, and an IOException goes to onFailure.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.GastosResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.FilterCompra;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches the expenses without invoice, filtered by a FilterCompra (which may be null).
 */
public class GastosRequest extends SMRequest {
    private User mUser;
    /**
     * May be null, in which case every filter key is skipped.
     */
    private FilterCompra mFilter;
    private SMResponse<GastosResponse> mListener;

    public GastosRequest(User user, FilterCompra filter, SMResponse<GastosResponse> listener) {
        mUser = user;
        mFilter = filter;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_GASTOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        // The hash and database name are read at the moment getParams runs, so they reflect what
        // is in storage then.
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // Each filter value is sent only when it is set.
        if(mFilter != null) {
            // Each value is sent as the string the filter holds, with no date or amount parsing. A
            // filter with only monto_hasta set adds just PARAM_MONTO_HASTA.
            if(!StringHelper.isEmpty(mFilter.getFecha_desde())) body.put(Constantes.PARAM_FECHA_DESDE, mFilter.getFecha_desde());
            if(!StringHelper.isEmpty(mFilter.getFecha_hasta())) body.put(Constantes.PARAM_FECHA_HASTA, mFilter.getFecha_hasta());
            if(!StringHelper.isEmpty(mFilter.getMonto_desde())) body.put(Constantes.PARAM_MONTO_DESDE, mFilter.getMonto_desde());
            if(!StringHelper.isEmpty(mFilter.getMonto_hasta())) body.put(Constantes.PARAM_MONTO_HASTA, mFilter.getMonto_hasta());
            if(!StringHelper.isEmpty(mFilter.getEmpresa())) body.put(Constantes.PARAM_EMPRESA, mFilter.getEmpresa());
            if(!StringHelper.isEmpty(mFilter.getCuit())) body.put(Constantes.PARAM_CUIT, mFilter.getCuit());
            if(!StringHelper.isEmpty(mFilter.getTipo_comprobante())) body.put(Constantes.PARAM_TIPO_COMPROBANTE, mFilter.getTipo_comprobante());
            if(!StringHelper.isEmpty(mFilter.getNumero_comprobante())) body.put(Constantes.PARAM_NRO_COMPROBANTE, mFilter.getNumero_comprobante());
            // These two keys exist only in this request. The purchases request ignores the same
            // getters even when they are set on a shared FilterCompra.
            if(!StringHelper.isEmpty(mFilter.getGasto_codigo())) body.put(Constantes.PARAM_GASTO_CODIGO, mFilter.getGasto_codigo());
            if(!StringHelper.isEmpty(mFilter.getTipo_gasto())) body.put(Constantes.PARAM_GASTO_TIPO, mFilter.getTipo_gasto());
        }

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Gson fills a GastosResponse from the reply; an unparsable body throws here instead of
        // reaching onFailure.
        GastosResponse data = new Gson().fromJson(response, GastosResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
