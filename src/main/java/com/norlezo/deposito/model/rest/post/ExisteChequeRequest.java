/*
 * Queries Service.WS_EXISTE_CHEQUE about a cheque. Each of serie, banco, cuit and cheque id is
 * added to the four common fields only when it is not empty, so callers choose the lookup by which
 * arguments they fill. No JSON body is supplied. The reply becomes an ExisteChequeResponse through
 * Gson and goes to the listener with the HTTP code, and an IOException is forwarded to onFailure.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.ExisteChequeResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Looks a cheque up, by id or by series, bank and issuer CUIT (also the duplicate check).
 */
public class ExisteChequeRequest extends SMRequest {
    private User mUser;
    private String mSerie;
    private String mBanco;
    private String mCuit;
    /**
     * Fill this alone to look up by id; leave it empty and fill serie, banco and cuit for the
     * other form.
     */
    private String mChequeId;
    private SMResponse<ExisteChequeResponse> mListener;

    public ExisteChequeRequest(User user, String serie, String banco, String cuit, String chequeId, SMResponse<ExisteChequeResponse> listener) {
        mUser = user;
        mSerie = serie;
        mBanco = banco;
        mCuit = cuit;
        mChequeId = chequeId;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_EXISTE_CHEQUE;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // The four optional keys are checked independently. If all four are empty, the map carries
        // only the four common fields.
        if(!StringHelper.isEmpty(mSerie)) body.put(Constantes.PARAM_SERIE, mSerie);
        if(!StringHelper.isEmpty(mBanco)) body.put(Constantes.PARAM_BANCO, mBanco);
        if(!StringHelper.isEmpty(mCuit)) body.put(Constantes.PARAM_CUIT, mCuit);
        // Sending only a cheque id, for example "15", gives a map with the common fields plus
        // PARAM_CHEQUE_ID = "15".
        if(!StringHelper.isEmpty(mChequeId)) body.put(Constantes.PARAM_CHEQUE_ID, mChequeId);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // The parsed answer goes to onSuccess with the HTTP code; an empty body gives null data.
        ExisteChequeResponse data = new Gson().fromJson(response, ExisteChequeResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
