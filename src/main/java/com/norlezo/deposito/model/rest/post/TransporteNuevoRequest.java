/*
 * Sends a new carrier record to the warehouse web service and passes the parsed reply to the
 * listener given at construction. The stored user supplies the account name, and the stored
 * preferences supply the session hash and database. The carrier supplies its cuit, name, contact,
 * phone and address. Unlike the edit request, no record id is sent, and the cuit is the only
 * identifying field.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.TransporteNuevoResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Transportista;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TransporteNuevoRequest extends SMRequest {

    private User mUser;
    private SMResponse<TransporteNuevoResponse> mListener;
    private Transportista mTransportista;

    public TransporteNuevoRequest(User usuario, Transportista transportista, SMResponse<TransporteNuevoResponse> listener){
        this.mUser = usuario;
        this.mListener = listener;
        this.mTransportista = transportista;
    }

    @Override
    protected String getPath() {
        return Service.WS_TRANSPORTE_NUEVO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // Fields are read from the user and the carrier when this runs, so both must be non-null
        // at that point.
        params.put("usuario", mUser.usuario);
        params.put("sistema", "deposito");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));

        params.put("cuit", mTransportista.getCuit());
        params.put("nombre", mTransportista.getNombre());
        params.put("contacto", mTransportista.getContacto());
        params.put("telefono", mTransportista.getTelefono());
        params.put("direccion", mTransportista.getDireccion());

        return params;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String body, int requestCode) {
        // A body that is not valid JSON makes Gson throw here, and that exception does not reach
        // the listener's onFailure.
        TransporteNuevoResponse response = new Gson().fromJson(body, TransporteNuevoResponse.class);
        mListener.onSuccess(response, requestCode);
    }

    @Override
    protected void failed(IOException e, int requestCode) {
        mListener.onFailure(e, requestCode);
    }
}
