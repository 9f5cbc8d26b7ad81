/*
 * Sends a cheque payment built from a Pago, along with the user name, the fixed system "deposito"
 * and the stored hash and database name, to the pago-cheque path. The reply is parsed into a
 * PedidoPagoResponse for the listener. The tipo value comes from the caller, not from the Pago,
 * and every other payment field is read from the Pago getters when the map is built.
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

public class PagoChequeRequest extends SMRequest {

    private SMResponse<PedidoPagoResponse> mListener;
    private User mUser;
    private Pago mPago;
    /**
     * Sent unchanged as the tipo parameter.
     */
    private String mTipo;

    public PagoChequeRequest(User user, Pago pago, String tipo, SMResponse<PedidoPagoResponse> listener) {
        mUser = user;
        mPago = pago;
        mTipo = tipo;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PAGO_CHEQUE;
    }

    /**
     * Both the user and the Pago must be non-null because they are read without checks; any getter
     * that returns null stores a null value.
     */
    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("usuario", mUser.usuario);
        params.put("sistema", "deposito");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        // fecha and fecha_pago both take getFecha_pago, so the two keys always carry the same
        // value.
        params.put("fecha", mPago.getFecha_pago());
        params.put("moneda", mPago.getMoneda());
        params.put("monto", mPago.getMonto());
        params.put("notas", mPago.getDescripcion());
        params.put("banco", mPago.getBanco());
        params.put("sucursal", mPago.getSucursal());
        params.put("serie", mPago.getSerie());
        // cuit takes getCuit while cliente takes getCuitCliente, so the two keys can differ.
        params.put("cuit", mPago.getCuit());
        params.put("fecha_emision", mPago.getFecha_emision());
        params.put("fecha_pago", mPago.getFecha_pago());
        params.put("tipo", mTipo);
        params.put("cliente", mPago.getCuitCliente());
        // The dollar rate and USD amount are sent as the strings the Pago returns; no conversion
        // between monto and monto_usd happens here.
        params.put("cotizacion_dolar", mPago.getCotizacion_dolar());
        params.put("monto_usd", mPago.getMonto_usd());
        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    /**
     * Malformed JSON throws from fromJson, so onSuccess is skipped; an IOException goes to
     * onFailure with the same request number.
     */
    @Override
    protected void success(String response, int request_number) {
        PedidoPagoResponse data = new Gson().fromJson(response, PedidoPagoResponse.class);
        mListener.onSuccess(data, request_number);
    }

    @Override
    protected void failed(IOException error, int request_number) {
        mListener.onFailure(error, request_number);
    }
}
