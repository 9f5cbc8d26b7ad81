/*
 * The next number comes back as a String, not a numeric type, alongside an error string.
 */
package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Proximo numero de recibo.
 */
public class ReciboProximoResponse {

    private String numero;
    private String error;

    public String getNumero() {
        return numero;
    }

    public String getError() {
        return error;
    }
}
