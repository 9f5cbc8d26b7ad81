/*
 * Posts a transfer between two cash boxes, taken from a Pago, to Service.WS_CAJA_TRANSFERENCIA. It
 * sends the usual user, system and stored-preference fields and returns the reply parsed into
 * PedidoPagoResponse.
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

public class CajaTransferenciaRequest extends SMRequest {
    private User mUser;
    private Pago mPago;
    private SMResponse<PedidoPagoResponse> mListener;

    public CajaTransferenciaRequest(User user, Pago pago, SMResponse<PedidoPagoResponse> listener) {
        super();

        mUser = user;
        mPago = pago;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CAJA_TRANSFERENCIA;
    }

    @Override
    protected Map<String, String> getParams() {
        // Fields whose Pago getter returns null are dropped by OkHttpRequestBuilder instead of
        // being sent empty.
        Map<String, String> body = new HashMap<>();

        body.put("usuario", mUser.usuario);
        body.put("sistema", "deposito");
        body.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put("database", StorageHelper.getInstance().getPreferences("database"));
        body.put("fecha", mPago.getFecha_pago());
        body.put("monto", mPago.getMonto());
        body.put("moneda", mPago.getMoneda());
        body.put("tipo", mPago.getTipo_pago());
        // The description goes out as detalle here, unlike the entry request, which uses notas.
        body.put("detalle", mPago.getDescripcion());
        // getCaja supplies the source box and getCajaDestino the target box of the transfer.
        body.put("caja_origen", mPago.getCaja());
        body.put("caja_destino", mPago.getCajaDestino());

        return body;
    }

    @Override
    protected String getJson() {
        // No raw body: data goes only through getParams.
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Gson maps the validated JSON reply onto PedidoPagoResponse.
        PedidoPagoResponse pedidoResponse = new Gson().fromJson(response, PedidoPagoResponse.class);
        mListener.onSuccess(pedidoResponse, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
