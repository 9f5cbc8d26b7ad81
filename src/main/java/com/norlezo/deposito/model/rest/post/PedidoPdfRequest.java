/*
 * Posts an order id with the stored session values and receives the order back as raw PDF bytes
 * rather than JSON. The constructor stores the user, id and listener, and getParams turns them
 * into request parameters. getOkHttpCallback replaces the text-based handling with a callback that
 * reads the body as bytes and hands them to the listener on a 200. Transport errors and other
 * status codes go through failed, except a 500 when a timeout listener is registered.
 */
package com.norlezo.deposito.model.rest.post;

import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PedidoPdfRequest extends SMRequest
{
    //DATA
    private String mPedidoId;

    //USER
    private User mUser;

    /**
     * Receives the PDF bytes with the status code on success, or the exception with the status
     * code on failure.
     */
    private SMResponse<byte[]> mListener;

    public PedidoPdfRequest(User user, String pedido_id, SMResponse<byte[]> listener)
    {
        mPedidoId = pedido_id;
        mUser = user;
        mListener = listener;
    }

    @Override
    protected String getPath()
    {
        return Service.WS_PEDIDO_PDF;
    }

    /**
     * Left empty because the callback built in getOkHttpCallback never calls it; successful bytes
     * go straight to mListener instead.
     */
    @Override
    protected void success(String jsonResponse, int responseCode)
    {

    }

    @Override
    protected void failed(IOException apiException, int responseCode)
    {
        mListener.onFailure(apiException, responseCode);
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
        post.put("id", mPedidoId);

        return post;
    }

    @Override
    public Callback getOkHttpCallback()
    {
        // Built once and cached in the inherited field, so later calls return the same callback
        // instance.
        if(mOkHttpCallback == null)
        {
            // The response is a binary PDF, so it is handed to the listener directly
            mOkHttpCallback = new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    // -1 stands for "no HTTP status", since the call failed before any response
                    // arrived.
                    PedidoPdfRequest.this.failed(e, -1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    int responseCode = response.code();

                    if (responseCode == 200)
                    {
                        //stores body in memory and closes it
                        byte[] bytes = response.body().bytes();

                        mListener.onSuccess(bytes, responseCode);
                    }
                    else
                    {
                        // The body is closed here because this branch never reads it; on the 200
                        // branch bytes() reads and closes it.
                        response.body().close();
                        // A 500 goes to the timeout listener only when one is set; otherwise it is
                        // treated like any other non-200 code, such as 404, and reported through
                        // failed with a generic IOException.
                        if(mTimeoutListener != null && responseCode == 500)
                            mTimeoutListener.onTimeout(responseCode);
                        else
                            failed(new IOException("Service failed"), responseCode);
                    }
                }
            };
        }

        return mOkHttpCallback;
    }
}
