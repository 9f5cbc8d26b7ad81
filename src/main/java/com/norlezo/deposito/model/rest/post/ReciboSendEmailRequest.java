/*
 * Posts a receipt id, a recipient list and a receipt number to the WS_RECIBO_SEND_EMAIL path and
 * reports the outcome to a listener. getParams adds those three values to the shared user, system,
 * hash and database entries. success parses the reply as a PedidoSendEmailResponse, and failed
 * forwards errors.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.PedidoSendEmailResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server to e-mail one receipt to the comma-joined addresses in emails.
 */
public class ReciboSendEmailRequest extends SMRequest {
    private User mUser;
    private String mReciboId;
    private String mEmails;
    private String mNumero;
    private SMResponse<PedidoSendEmailResponse> mListener;

    /**
     * All three strings are stored as given; nothing here checks or splits the address list.
     */
    public ReciboSendEmailRequest(User user, String reciboId, String emails, String numero, SMResponse<PedidoSendEmailResponse> listener) {
        mUser = user;
        mReciboId = reciboId;
        mEmails = emails;
        mNumero = numero;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_RECIBO_SEND_EMAIL;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        // This key is a literal rather than a Constantes entry, so renaming the server field means
        // editing it here.
        body.put("recibo_id", mReciboId);
        body.put(Constantes.PARAM_EMAILS, mEmails);
        // The number travels with the id. A null argument is kept as a null map value.
        body.put(Constantes.PARAM_NUMERO, mNumero);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        PedidoSendEmailResponse data = new Gson().fromJson(response, PedidoSendEmailResponse.class);
        mListener.onSuccess(data, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }
}
