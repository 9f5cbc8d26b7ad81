package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Marca de mensaje leido.
 */
public class MensajeLeidoResponse {

    private String mensaje_leido;

    public String getMensaje_leido() {
        return mensaje_leido;
    }
}
