/*
 * remito_modificado is a String, so callers compare it to "1" with equals; there is no error
 * field, and remito_descripcion is the only text returned.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Remito;

/**
 * Respuesta
 * Modificacion de un remito: "1" si se modifico.
 */
public class RemitoModificarResponse {

    private String remito_modificado;
    private Remito remito;
    private String remito_descripcion;

    public String getRemito_modificado() {
        return remito_modificado;
    }

    public Remito getRemito() {
        return remito;
    }

    public String getRemito_descripcion() {
        return remito_descripcion;
    }
}
