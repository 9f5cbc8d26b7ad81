package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Existencia de un remito (WS_REMITO_EXISTE): existe is "1" when the voucher is already loaded.
 */
public class RemitoExisteResponse {

    private String existe;
    private String error;

    public String getExiste() {
        return existe;
    }

    public String getError() {
        return error;
    }
}
