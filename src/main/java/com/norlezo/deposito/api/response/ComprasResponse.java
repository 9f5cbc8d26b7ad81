/*
 * Holds one page of purchases, the paging block in api and an error text from a reply, with
 * getters only and no setters.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.Compra;

import java.util.List;

/**
 * Respuesta
 * Compras con factura (WS_COMPRAS).
 */
public class ComprasResponse {

    private List<Compra> compras;
    private Api api;
    private String error;

    public List<Compra> getCompras() {
        return compras;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }
}
