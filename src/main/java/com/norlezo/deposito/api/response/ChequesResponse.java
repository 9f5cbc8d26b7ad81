/*
 * Holds one page of cheques, the paging block in api and an error text from a reply; the class
 * only exposes them through getters and never changes them.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.Cheque;

import java.util.List;

/**
 * Respuesta
 * Cheques, una pagina; api.record_total da el total.
 */
public class ChequesResponse {

    private List<Cheque> cheques;
    private Api api;
    private String error;

    public List<Cheque> getCheques() {
        return cheques;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }
}
