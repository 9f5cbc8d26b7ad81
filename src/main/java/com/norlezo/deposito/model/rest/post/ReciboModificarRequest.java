/*
 * Sends the edited date, amounts and representative data of an existing receipt, keyed by its id,
 * to the WS_RECIBO_MODIFICAR path. getParams joins these fields to the user, system, stored hash
 * and database entries that every request here sends. success turns the reply into a
 * ReciboModificarResponse with Gson, and failed passes errors through unchanged.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ReciboModificarResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves the edited fields of one receipt.
 */
public class ReciboModificarRequest extends SMRequest {
    private User mUser;
    private Recibo mRecibo;
    private SMResponse<ReciboModificarResponse> mListener;

    /**
     * Keeps references only. The receipt is read when getParams runs, so changes made to it before
     * then are what gets sent. user must not be null.
     */
    public ReciboModificarRequest(User user, Recibo recibo, SMResponse<ReciboModificarResponse> listener) {
        mUser = user;
        mRecibo = recibo;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_RECIBO_MODIFICAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        // Both values are read from StorageHelper on every call, not cached in the request.
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // The map holds strings only, so an id of 42 goes out as "42".
        body.put(Constantes.PARAM_ID, String.valueOf(mRecibo.getId()));
        body.put(Constantes.PARAM_FECHA, mRecibo.getFecha());
        body.put(Constantes.PARAM_TOTAL, mRecibo.getTotal());
        body.put(Constantes.PARAM_EFECTIVO, mRecibo.getEfectivo());
        body.put(Constantes.PARAM_CHEQUES_MONTO, mRecibo.getCheques_monto());
        body.put(Constantes.PARAM_DOLARES, mRecibo.getDolares());
        body.put(Constantes.PARAM_REPRESENTANTE_NOMBRE, mRecibo.getRepresentante_nombre());
        body.put(Constantes.PARAM_REPRESENTANTE_DNI, mRecibo.getRepresentante_dni());

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Malformed JSON makes Gson throw here, so the listener is not called.
        ReciboModificarResponse data = new Gson().fromJson(response, ReciboModificarResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
