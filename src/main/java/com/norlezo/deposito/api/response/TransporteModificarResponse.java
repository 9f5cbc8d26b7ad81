/*
 * Holds the changed Transportista and a description text; there is no error field, so the outcome
 * is read from these two.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Transportista;

/**
 * Respuesta
 * Modificacion de un transporte.
 */
public class TransporteModificarResponse {

    private Transportista transporte;
    private String transporte_descripcion;

    public Transportista getTransporte() {
        return transporte;
    }

    public String getTransporte_descripcion() {
        return transporte_descripcion;
    }
}
