/*
 * Result of deleting a transport: the Transportista, a description text and an error string; of
 * the three transport responses, only this one has an error field.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Transportista;

/**
 * Respuesta
 * Baja de un transporte.
 */
public class TransporteEliminarResponse {

    private Transportista transporte;
    private String transporte_descripcion;
    private String error;

    public Transportista getTransporte() {
        return transporte;
    }

    public String getTransporte_descripcion() {
        return transporte_descripcion;
    }

    public String getError() {
        return error;
    }
}
