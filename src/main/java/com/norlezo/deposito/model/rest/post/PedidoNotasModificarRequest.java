/*
 * Takes its order fields from a PedidoNotasModificarRequestParams object instead of separate
 * arguments. It copies three of them into the parameter map beside the session keys. The reply is
 * decoded into a PedidoNotasModificarResponse and passed with the HTTP code to the listener, and
 * errors go to onFailure.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.request.PedidoNotasModificarRequestParams;
import com.norlezo.deposito.api.response.PedidoNotasModificarResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Saves an order's depot notes and its delivery-difference flag.
 */
public class PedidoNotasModificarRequest extends SMRequest {
    private User mUser;
    /**
     * Read only in getParams, so the values it holds at that moment are the ones sent. It must not
     * be null.
     */
    private PedidoNotasModificarRequestParams mParams;
    private SMResponse<PedidoNotasModificarResponse> mListener;

    public PedidoNotasModificarRequest(User user, PedidoNotasModificarRequestParams params, SMResponse<PedidoNotasModificarResponse> listener) {
        mUser = user;
        mParams = params;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_PEDIDO_NOTAS_MODIFICAR;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // String.valueOf turns the id into text, so 42 becomes "42". If the getter returns a null
        // reference, the text "null" is sent.
        body.put(Constantes.PARAM_PEDIDO_ID, String.valueOf(mParams.getPedido_id()));
        // The notes and the delivery-difference value are Strings and go in unchanged.
        body.put(Constantes.PARAM_NOTAS, mParams.getNotas());
        body.put(Constantes.PARAM_ENTREGA_DIFERENCIA, mParams.getEntrega_diferencia());

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // An empty reply gives null data to onSuccess; malformed JSON throws before the listener
        // is called.
        PedidoNotasModificarResponse data = new Gson().fromJson(response, PedidoNotasModificarResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
