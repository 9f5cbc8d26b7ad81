/*
 * Builds the request that deletes a transport. getPath names Service.WS_TRANSPORTE_ELIMINAR,
 * getParams sends the session fields and the transport's id, and success parses the reply with
 * Gson into a TransporteEliminarResponse, which goes to the listener with its HTTP code. Only the
 * id of the Transportista is sent; none of its other fields are read.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.TransporteEliminarResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Transportista;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Deletes one transport by its id.
 */
public class TransporteEliminarRequest extends SMRequest {
    private User mUser;
    private Transportista mTransportista;
    private SMResponse<TransporteEliminarResponse> mListener;

    public TransporteEliminarRequest(User user, Transportista transportista, SMResponse<TransporteEliminarResponse> listener) {
        mUser = user;
        mTransportista = transportista;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_TRANSPORTE_ELIMINAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // getId() is turned into text with String.valueOf so the form map holds only strings. The
        // Transportista must be non-null when getParams runs, since its id is read directly here.
        body.put(Constantes.PARAM_TRANSPORTE_ID, String.valueOf(mTransportista.getId()));

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        TransporteEliminarResponse data = new Gson().fromJson(response, TransporteEliminarResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        // The IOException and code pass through unchanged; no retry is made here.
        mListener.onFailure(e, httpCode);
    }
}
