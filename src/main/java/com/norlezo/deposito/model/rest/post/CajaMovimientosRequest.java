/*
 * Requests one page of cash-box movements from Service.WS_CAJA_MOVIMIENTOS and returns the reply
 * parsed into CajaMovimientosResponse. Each filter value that is set is added to the form. The
 * caller gives the starting record, and the page size comes from Constantes.PAGED.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.CajaMovimientosResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.MovimientoFiltro;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CajaMovimientosRequest extends SMRequest {
    private User mUser;
    private MovimientoFiltro mFilters;
    /**
     * Offset of the first record to fetch, sent as record_start.
     */
    private int mStart;
    private SMResponse<CajaMovimientosResponse> mListener;

    public CajaMovimientosRequest(User user, MovimientoFiltro filter, int start, SMResponse<CajaMovimientosResponse> listener) {
        super();

        mUser = user;
        mFilters = filter;
        mListener = listener;
        mStart = start;
    }

    @Override
    protected String getPath() {
        return Service.WS_CAJA_MOVIMIENTOS;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put("usuario", mUser.usuario);
        body.put("sistema", "deposito");
        body.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put("database", StorageHelper.getInstance().getPreferences("database"));
        // caja_id is always sent as the literal "1", whatever filter is given.
        body.put("caja_id", "1");

        // With a null filter only the base fields go out. The paging fields are added only inside
        // this block, so a request without a filter carries no record_start or record_count.
        if(mFilters != null) {
            // Empty or unset text filters are left out, so only filters that hold text are sent.
            if(!StringHelper.isEmpty(mFilters.getFechaDesde())) {
                body.put("fecha_desde", mFilters.getFechaDesde());
            }
            if(!StringHelper.isEmpty(mFilters.getFechaHasta())) {
                body.put("fecha_hasta", mFilters.getFechaHasta());
            }
            if(!StringHelper.isEmpty(mFilters.getTipoMovimiento())) {
                body.put("tipo_movimiento", mFilters.getTipoMovimiento());
            }
            if(!StringHelper.isEmpty(mFilters.getNotas())) {
                body.put("notas", mFilters.getNotas());
            }
            if(!StringHelper.isEmpty(mFilters.getCliente())) {
                body.put("cliente", mFilters.getCliente());
            }
            if(!StringHelper.isEmpty(mFilters.getUsuario_movimiento())) {
                body.put("usuario_movimiento", mFilters.getUsuario_movimiento());
            }
            if(!StringHelper.isEmpty(mFilters.getMoneda())) {
                body.put("moneda", mFilters.getMoneda());
            }
            // Amounts are compared as strings. Exactly "0.00" counts as unset and is omitted,
            // while "15.50" is sent. A value written as "0" or "0.0" differs from "0.00" and is
            // also sent.
            if(mFilters.getMontoDesde() != null && mFilters.getMontoDesde().compareTo("0.00") != 0) {
                body.put("monto_desde", mFilters.getMontoDesde());
            }
            if(mFilters.getMontoHasta() != null && mFilters.getMontoHasta().compareTo("0.00") != 0) {
                body.put("monto_hasta", mFilters.getMontoHasta());
            }
            if(mFilters.getMonto() != null && mFilters.getMonto().compareTo("0.00") != 0) {
                body.put("monto", mFilters.getMonto());
            }
            if(!StringHelper.isEmpty(mFilters.getPedido_id())) {
                body.put("pedido_id", mFilters.getPedido_id());
            }

            // Example: a start of 20 sends record_start "20", with record_count set to
            // Constantes.PAGED.
            body.put("record_start", String.valueOf(mStart));
            body.put("record_count", Constantes.PAGED);
        }

        return body;
    }

    @Override
    protected String getJson() {
        // No raw body: data goes only through getParams.
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Gson maps the validated JSON reply onto CajaMovimientosResponse.
        CajaMovimientosResponse cajaResponse = new Gson().fromJson(response, CajaMovimientosResponse.class);
        mListener.onSuccess(cajaResponse, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
