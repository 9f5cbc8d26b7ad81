package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Semaforo de stock de un producto.
 */
public class SemaforoResponse {

    private String semaforo;
    private String error;

    public String getSemaforo() {
        return semaforo;
    }

    public String getError() {
        return error;
    }
}
