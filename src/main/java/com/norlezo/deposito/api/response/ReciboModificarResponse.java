/*
 * Holds the change outcome, the receipt, an Api object and an error string; an unset
 * recibo_modificado reads 0, which differs from the success value 1.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.Recibo;

/**
 * Respuesta
 * Modificacion de un recibo (WS_RECIBO_MODIFICAR). recibo_modificado is 1 on success.
 */
public class ReciboModificarResponse {

    private int recibo_modificado;
    private Recibo recibo;
    private Api api;
    private String error;

    public int getRecibo_modificado() {
        return recibo_modificado;
    }

    public Recibo getRecibo() {
        return recibo;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }
}
