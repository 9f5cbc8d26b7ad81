/*
 * Maps a Pago plus the order id and a payment type onto the cash-payment parameter map, then
 * decodes the reply into a PedidoPagoResponse for the listener. It differs from the cheque request
 * in three ways. It sends no bank, branch, series or issue date, it adds a cash box id, and it
 * fills PARAM_CLIENTE from getCuit.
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
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Records a cash payment of one order.
 */
public class PedidoPagoEfectivoRequest extends SMRequest {
    private User mUser;
    /**
     * Must not be null. Its getters run in getParams, so the values it holds at sending time are
     * the ones used.
     */
    private Pago mPago;
    private String mPedidoId;
    private String mTipo;
    private SMResponse<PedidoPagoResponse> mListener;

    public PedidoPagoEfectivoRequest(User user, Pago pago, String pedidoId, String tipo, SMResponse<PedidoPagoResponse> listener) {
        mUser = user;
        mPago = pago;
        mPedidoId = pedidoId;
        mTipo = tipo;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_PAGO_EFECTIVO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        body.put(Constantes.PARAM_PEDIDO_ID, mPedidoId);
        // The payment date goes out under both PARAM_FECHA and PARAM_FECHA_PAGO, each from
        // getFecha_pago.
        body.put(Constantes.PARAM_FECHA, mPago.getFecha_pago());
        body.put(Constantes.PARAM_FECHA_PAGO, mPago.getFecha_pago());
        body.put(Constantes.PARAM_MONTO, mPago.getMonto());
        body.put(Constantes.PARAM_MONEDA, mPago.getMoneda());
        // The type goes under PARAM_TIPO_PAGO here, while the cheque request uses PARAM_TIPO.
        body.put(Constantes.PARAM_TIPO_PAGO, mTipo);
        body.put(Constantes.PARAM_NOTAS, mPago.getDescripcion());
        // PARAM_CLIENTE takes getCuit here, whereas the cheque request fills it from
        // getCuitCliente.
        body.put(Constantes.PARAM_CLIENTE, mPago.getCuit());
        // The cash box id is sent only by this payment request.
        body.put(Constantes.PARAM_CAJA_ID, mPago.getCaja());
        body.put(Constantes.PARAM_COTIZACION_DOLAR, mPago.getCotizacion_dolar());
        body.put(Constantes.PARAM_MONTO_USD, mPago.getMonto_usd());

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // onSuccess can get null when the reply body is empty; invalid JSON throws before the
        // listener runs.
        PedidoPagoResponse data = new Gson().fromJson(response, PedidoPagoResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
