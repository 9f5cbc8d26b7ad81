/*
 * Sends the edited fields of one cheque to the deposit web service and hands the parsed reply to a
 * listener. The constructor only stores the user, the cheque id, the new values and the listener.
 * getParams later merges these with the session fields into one form map. success turns the JSON
 * reply into a ChequeEditarResponse with Gson, and failed passes errors to the same listener
 * unchanged.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ChequeEditarResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves the edited data of one cheque.
 */
public class ChequeEdicionRequest extends SMRequest {
    private User mUser;
    private String mChequeId;
    private String mBanco;
    private String mSucursal;
    private String mSerie;
    private String mCuit;
    private String mFechaEmision;
    private String mFechaCobro;
    private String mMonto;
    private SMResponse<ChequeEditarResponse> mListener;

    /**
     * Nothing is checked here, so user must not be null by the time getParams runs. HashMap
     * accepts null values, so a field left null is put into the map as null, not skipped.
     */
    public ChequeEdicionRequest(User user, String chequeId, String banco, String sucursal, String serie, String cuit, String fechaEmision, String fechaCobro, String monto, SMResponse<ChequeEditarResponse> listener) {
        mUser = user;
        mChequeId = chequeId;
        mBanco = banco;
        mSucursal = sucursal;
        mSerie = serie;
        mCuit = cuit;
        mFechaEmision = fechaEmision;
        mFechaCobro = fechaCobro;
        mMonto = monto;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_CHEQUE_EDICION;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        // The session fields are the user name, a fixed system marker, and the hash and database
        // name from preferences. They are read each time the map is built, not at construction.
        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // Only the cheque fields below differ from the note request. The collection date uses a
        // literal key rather than a Constantes field.
        body.put(Constantes.PARAM_CHEQUE_ID, mChequeId);
        body.put(Constantes.PARAM_BANCO, mBanco);
        body.put(Constantes.PARAM_SUCURSAL, mSucursal);
        body.put(Constantes.PARAM_SERIE, mSerie);
        body.put(Constantes.PARAM_CUIT, mCuit);
        body.put(Constantes.PARAM_FECHA_EMISION, mFechaEmision);
        body.put("fecha_cobro", mFechaCobro);
        body.put(Constantes.PARAM_MONTO, mMonto);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // A new Gson instance is made for each reply, and the listener gets the parsed object
        // along with the HTTP code.
        ChequeEditarResponse data = new Gson().fromJson(response, ChequeEditarResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
