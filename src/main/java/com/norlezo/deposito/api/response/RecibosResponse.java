/*
 * Holds a list of Recibo and an error string; an unset list reads null rather than empty.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Recibo;

import java.util.List;

/**
 * Respuesta
 * Recibos.
 */
public class RecibosResponse {

    private List<Recibo> recibos;
    private String error;

    public List<Recibo> getRecibos() {
        return recibos;
    }

    public String getError() {
        return error;
    }
}
