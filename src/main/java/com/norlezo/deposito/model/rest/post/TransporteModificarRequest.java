/*
 * Sends an edit of an existing carrier record to the warehouse web service and hands the parsed
 * reply to a listener supplied by the caller. The constructor only stores the user, the carrier
 * and the listener. getPath and getParams build the request from these, and success or failed pass
 * the outcome to that listener. The carrier's fields are read when getParams runs, not at
 * construction, so any changes made to that object in between are what get sent.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.TransporteModificarResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Transportista;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TransporteModificarRequest extends SMRequest {

    private User mUser;
    private SMResponse<TransporteModificarResponse> mListener;
    private Transportista mTransportista;

    public TransporteModificarRequest(User usuario, Transportista transportista, SMResponse<TransporteModificarResponse> listener){
        this.mUser = usuario;
        this.mListener = listener;
        this.mTransportista = transportista;
    }

    @Override
    protected String getPath() {
        return Service.WS_TRANSPORTE_MODIFICAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The user and the carrier must be non-null by the time this runs, or building the map
        // throws a NullPointerException.
        params.put("usuario", mUser.usuario);
        params.put("sistema", "deposito");
        params.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        params.put("database", StorageHelper.getInstance().getPreferences("database"));
        // transporte_id tells the service which record to overwrite, and the id is sent as its
        // decimal text.
        params.put("transporte_id", String.valueOf(mTransportista.getId()));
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
        // A new Gson parses the raw body, and an empty body yields a null response that is still
        // passed to onSuccess.
        TransporteModificarResponse response = new Gson().fromJson(body, TransporteModificarResponse.class);
        mListener.onSuccess(response, requestCode);
    }

    @Override
    protected void failed(IOException e, int requestCode) {
        mListener.onFailure(e, requestCode);
    }
}
