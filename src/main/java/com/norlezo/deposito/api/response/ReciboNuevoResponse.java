/*
 * Shaped like the change response, but error is an array of strings rather than one string; an
 * unset recibo_registrado reads 0.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Recibo;

/**
 * Respuesta
 * Alta de un recibo.
 */
public class ReciboNuevoResponse {

    private int recibo_registrado;
    private Recibo recibo;
    private String[] error;

    public int getRecibo_registrado() {
        return recibo_registrado;
    }

    public Recibo getRecibo() {
        return recibo;
    }

    public String[] getError() {
        return error;
    }
}
