/*
 * Holds the result of adding an expense: the int gasto_registrado and the saved expense; this
 * reply has no error field.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Gasto;

/**
 * Respuesta
 * Alta de un gasto.
 */
public class GastoNuevoResponse {

    private int gasto_registrado;
    private Gasto gasto;

    public int getGasto_registrado() {
        return gasto_registrado;
    }

    public Gasto getGasto() {
        return gasto;
    }
}
