/*
 * Holds one Recibo and an error string, read through getters only; either reads null when not set.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Recibo;

/**
 * Respuesta
 * Detalle de un recibo.
 */
public class ReciboDetalleResponse {

    private Recibo recibo;
    private String error;

    public Recibo getRecibo() {
        return recibo;
    }

    public String getError() {
        return error;
    }
}
