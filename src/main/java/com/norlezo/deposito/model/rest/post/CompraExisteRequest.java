/*
 * Asks Service.WS_COMPRA_EXISTE about one purchase voucher, identified by issuer CUIT, point of
 * sale, voucher type and number. getParams sends the four common fields plus those four values,
 * and getJson supplies no JSON body. success parses the reply into an ExisteCompraResponse for the
 * listener, while failed passes the IOException and HTTP code straight through.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ExisteCompraResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Checks whether a purchase invoice is already registered.
 */
public class CompraExisteRequest extends SMRequest {
    private User mUser;
    private String mCuit;
    private String mPuntoVenta;
    private String mTipoComprobante;
    private String mNumero;
    private SMResponse<ExisteCompraResponse> mListener;

    public CompraExisteRequest(User user, String cuit, String puntoVenta, String tipoComprobante, String numero, SMResponse<ExisteCompraResponse> listener) {
        mUser = user;
        mCuit = cuit;
        mPuntoVenta = puntoVenta;
        mTipoComprobante = tipoComprobante;
        mNumero = numero;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_COMPRA_EXISTE;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        // mUser must be non-null here, or this line throws NullPointerException.
        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // All four voucher keys are put with no emptiness check, so a null or blank constructor
        // argument lands in the map as is.
        body.put(Constantes.PARAM_CUIT, mCuit);
        body.put(Constantes.PARAM_PUNTO_VENTA, mPuntoVenta);
        body.put(Constantes.PARAM_TIPO_COMPROBANTE, mTipoComprobante);
        body.put(Constantes.PARAM_NRO_COMPROBANTE, mNumero);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // A new Gson instance is made per response, and the parsed object goes to onSuccess
        // together with the HTTP code.
        ExisteCompraResponse data = new Gson().fromJson(response, ExisteCompraResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
