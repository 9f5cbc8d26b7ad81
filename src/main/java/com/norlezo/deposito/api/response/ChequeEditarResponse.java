/*
 * Holds the result of a cheque edit: a numeric modified flag, a request_detalle string, the Cheque
 * object, an Api object and an error string, each with a plain getter and setter.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.Cheque;

/**
 *
 * Respuesta
 * Edicion de un cheque
 */
public class ChequeEditarResponse {

    /**
     * cheque_modificado is an int, so a missing value defaults to 0 rather than null, unlike the
     * String flags kept in the compra responses.
     */
    private int cheque_modificado;
    private String request_detalle;
    private Cheque cheque;
    private Api api;

    private String error;

    public int getCheque_modificado() {
        return cheque_modificado;
    }

    public void setCheque_modificado(int cheque_modificado) {
        this.cheque_modificado = cheque_modificado;
    }

    public String getRequest_detalle() {
        return request_detalle;
    }

    public void setRequest_detalle(String request_detalle) {
        this.request_detalle = request_detalle;
    }

    public Cheque getCheque() {
        return cheque;
    }

    public void setCheque(Cheque cheque) {
        this.cheque = cheque;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
