/*
 * Requests catalog data from Service.WS_CATALOGO with the base user, system and stored-preference
 * fields plus an optional code. On success it always hands the listener a CatalogoResponse,
 * falling back to an empty one when Gson yields null.
 */
package com.norlezo.deposito.model.rest.post;

import com.google.gson.Gson;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.CatalogoResponse;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMRequest;
import com.norlezo.deposito.model.rest.core.SMResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class CatalogoRequest extends SMRequest {
    private User mUser;
    private String mCategoriaId;
    private String mCatalogoCodigo;

    private SMResponse<CatalogoResponse> mListener;


    public CatalogoRequest(User user, String categoriaId, String catalogoCodigo, SMResponse<CatalogoResponse> listener) {
        super();

        mUser = user;
        mListener = listener;
        mCategoriaId = categoriaId;
        mCatalogoCodigo = catalogoCodigo;
    }

    @Override
    protected String getPath() {
        return Service.WS_CATALOGO;
    }

    @Override
    protected Map<String, String> getParams() {
        Map<String, String> body = new HashMap<>();

        body.put("usuario", mUser.usuario);
        body.put("sistema", "deposito");
        body.put("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"));
        body.put("database", StorageHelper.getInstance().getPreferences("database"));

        // An empty or unset code leaves codigo out of the form entirely rather than sending an
        // empty value.
        if(!StringHelper.isEmpty(mCatalogoCodigo)) {
            body.put("codigo", mCatalogoCodigo);
        }

        return body;
    }

    @Override
    protected String getJson() {
        // No raw body: data goes only through getParams.
        return null;
    }

    @Override
    protected void success(String response, int httpCode) {
        CatalogoResponse catalogoResponse = new Gson().fromJson(response, CatalogoResponse.class);

        // Makes sure the listener never receives null on success: a null parse result is replaced
        // with a new, empty CatalogoResponse.
        if(catalogoResponse == null) {
            catalogoResponse = new CatalogoResponse();
        }

        mListener.onSuccess(catalogoResponse, httpCode);
    }

    @Override
    protected void failed(IOException e, int httpCode) {
        // Errors, including network failures reported with code -1, are passed straight to the
        // listener.
        mListener.onFailure(e, httpCode);
    }
}
