/*
 * Wraps a list of Catalogo entries together with an Api object and an error string, passing each
 * reference through unchanged.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.Catalogo;

import java.util.List;

public class CatalogoResponse {

    /**
     * getCatalogo returns this list itself, which stays null until it is set.
     */
    private List<Catalogo> catalogo;

    private Api api;
    private String error;

    public List<Catalogo> getCatalogo() {
        return catalogo;
    }

    public void setCatalogo(List<Catalogo> catalogo) {
        this.catalogo = catalogo;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }
}
