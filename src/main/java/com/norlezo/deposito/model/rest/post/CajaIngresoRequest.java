/*
 * Posts a cash-box entry, built from a Pago, to the Service.WS_CAJA_INGRESO path. It sends the
 * same user, system and stored-preference fields as the other requests and returns the reply
 * parsed into PedidoPagoResponse.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.PedidoPagoResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CajaIngresoRequest extends SMRequest {
    private User mUser;
    private Pago mPago;
    private SMResponse<PedidoPagoResponse> mListener;

    public CajaIngresoRequest(User user, Pago pago, SMResponse<PedidoPagoResponse> listener) {
        super();

        mUser = user;
        mPago = pago;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CAJA_INGRESO;
    }

    @Override
    protected Map<String, String> getParams() {
        // If a Pago getter returns null, that field is left out of the sent form, because
        // OkHttpRequestBuilder skips null values.
        Map<String, String> body = new HashMap<>();

        body.put("usuario", mUser.usuario);
        body.put("sistema", "deposito");
        body.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put("database", StorageHelper.getInstance().getPreferences("database"));
        body.put("fecha", mPago.getFecha_pago());
        body.put("monto", mPago.getMonto());
        body.put("moneda", mPago.getMoneda());
        body.put("tipo", mPago.getTipo_pago());
        // The Pago description is sent under notas here, while the transfer request sends it as
        // detalle.
        body.put("notas", mPago.getDescripcion());
        body.put("caja_id", mPago.getCaja());

        return body;
    }

    @Override
    protected String getJson() {
        // No raw body: data goes only through getParams.
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Gson maps the validated JSON reply onto PedidoPagoResponse before the listener sees it.
        PedidoPagoResponse pedidoResponse = new Gson().fromJson(response, PedidoPagoResponse.class);
        mListener.onSuccess(pedidoResponse, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
