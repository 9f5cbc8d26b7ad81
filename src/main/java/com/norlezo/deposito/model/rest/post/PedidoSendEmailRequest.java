/*
 * Asks the server to email one order to the given addresses. The constructor stores the user,
 * order id, address string and listener. getParams turns them, together with the stored hash and
 * database, into request parameters. success parses the reply into a PedidoSendEmailResponse for
 * the listener, and failures pass through with their status code.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.PedidoSendEmailResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class PedidoSendEmailRequest extends SMRequest
{
    private User mUser;
    private String mPedidoId;
    /**
     * Sent as one string under the emails key; the code neither splits nor checks it.
     */
    private String mEmails;
    private String mEmailDebug;
    private SMResponse<PedidoSendEmailResponse> mListener;

    public PedidoSendEmailRequest
    (
            User user,
            String pedido_id,
            String emails,
            SMResponse<PedidoSendEmailResponse> listener
    )
    {
        mUser       = user;
        mEmails     = emails;
        mPedidoId   = pedido_id;
        mListener   = listener;

        mEmailDebug = "debug.user@mail.example";
    }

    @Override
    protected String getPath()
    {
        return Service.WS_PEDIDO_SEND_EMAIL;
    }

    @Override
    protected String getJson()
    {
        return null;
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> post = new HashMap<>();

        post.put("usuario", mUser.usuario);
        post.put("sistema", "deposito");
        post.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        post.put("database", StorageHelper.getInstance().getPreferences("database"));
        post.put("pedido_id", mPedidoId);
        // No check is made here, so a null or empty address string goes into the map exactly as
        // given.
        post.put("emails", mEmails);

        return post;
    }

    @Override
    protected void success(String jsonResponse, int responseCode)
    {
        // A null or empty reply parses to null, and that null still reaches onSuccess.
        PedidoSendEmailResponse data = new Gson().fromJson(jsonResponse, PedidoSendEmailResponse.class);
        mListener.onSuccess(data, responseCode);
    }

    @Override
    protected void failed(IOException apiException, int responseCode)
    {
        mListener.onFailure(apiException, responseCode);
    }
}
