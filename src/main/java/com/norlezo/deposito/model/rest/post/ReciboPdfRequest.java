/*
 * Requests one receipt's PDF from the WS_RECIBO_PDF path by id and delivers the raw bytes instead
 * of parsed JSON. getParams sends the shared user, system, hash and database entries plus the id.
 * getOkHttpCallback supplies the callback that reads the response, so the listener gets the body
 * through onSuccess or an error through failed.
 */
package com.norlezo.deposito.model.rest.post;

import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Fetches the PDF of one receipt. The reply is binary, so this class reads it in its own OkHttp
 * callback.
 */
public class ReciboPdfRequest extends SMRequest {
    private User mUser;
    private String mReciboId;
    private SMResponse<byte[]> mListener;

    public ReciboPdfRequest(User user, String reciboId, SMResponse<byte[]> listener) {
        mUser = user;
        mReciboId = reciboId;
        mListener = listener;
    }

    @Override
    protected String getPath() {
        return Service.WS_RECIBO_PDF;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put(Constantes.PARAM_USER, mUser.usuario);
        body.put(Constantes.PARAM_SYSTEM, Constantes.PARAM_DEPOSITO);
        body.put(Constantes.PARAM_HASH, StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put(Constantes.PARAM_DATABASE, StorageHelper.getInstance().getPreferences("database"));

        body.put(Constantes.PARAM_ID, mReciboId);

        return body;
    }

    @Override
    protected String getJson() {
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        // Not used: the own callback below hands the body to the listener.
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        mListener.onFailure(e, httpCode);
    }

    @Override
    public Callback getOkHttpCallback() {
        // Built once and kept in the inherited mOkHttpCallback field, so repeated calls return the
        // same callback instance.
        if(mOkHttpCallback == null) {
            mOkHttpCallback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // A transport failure has no HTTP response, so -1 is passed as the code.
                    failed(e, -1);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int httpCode = response.code();
                    try {
                        if(httpCode == 200) {
                            // Only 200 counts as success, and the whole body is read into memory
                            // as one byte array. Any other 2xx, such as 204, goes to failed.
                            mListener.onSuccess(response.body().bytes(), httpCode);
                        } else if(mTimeoutListener != null && httpCode == 500) {
                            mTimeoutListener.onTimeout(httpCode);
                        } else {
                            failed(new IOException(response.message()), httpCode);
                        }
                    } finally {
                        // Closing in finally releases the response on every branch, including when
                        // reading the bytes throws.
                        response.close();
                    }
                }
            };
        }

        return mOkHttpCallback;
    }
}
