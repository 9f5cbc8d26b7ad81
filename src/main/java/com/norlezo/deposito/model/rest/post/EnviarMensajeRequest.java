/*
 * Posts one message to Service.WS_ENVIAR_MENSAJE. getParams adds the recipient, subject and body
 * to the four common fields, with no emptiness checks, and getJson returns null. success parses
 * the reply into an EnviarMensajeResponse and passes it with the HTTP code to the listener, and
 * failed forwards the IOException unchanged.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.EnviarMensajeResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a message to a recipient: para, titulo and texto.
 */
public class EnviarMensajeRequest extends SMRequest {
    private User mUser;
    /**
     * The recipient value is sent under PARAM_MESSAGE_TO.
     */
    private String mPuesto;
    private String mAsunto;
    private String mMensaje;
    private SMResponse<EnviarMensajeResponse> mListener;

    public EnviarMensajeRequest(User user, String puesto, String asunto, String mensaje, SMResponse<EnviarMensajeResponse> listener) {
        mUser = user;
        mPuesto = puesto;
        mAsunto = asunto;
        mMensaje = mensaje;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_ENVIAR_MENSAJE;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // All three message keys are put unconditionally, so a null subject or body is still
        // placed in the map.
        body.put(Constantes.PARAM_MESSAGE_TO, mPuesto);
        body.put(Constantes.PARAM_MESSAGE_SUBJECT, mAsunto);
        body.put(Constantes.PARAM_MESSAGE_BODY, mMensaje);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Gson builds the response object, and malformed JSON throws here instead of reaching
        // onFailure.
        EnviarMensajeResponse data = new Gson().fromJson(response, EnviarMensajeResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
