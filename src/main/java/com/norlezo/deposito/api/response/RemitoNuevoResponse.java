package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Remito;

/**
 * Respuesta
 * Alta de un remito (WS_REMITO_NUEVO): remito_registrado is "1" on success; otherwise
 * remito_descripcion says why.
 */
public class RemitoNuevoResponse {

    private String remito_registrado;
    private String remito_descripcion;
    private Remito remito;
    private String error;

    public String getRemito_registrado() {
        return remito_registrado;
    }

    public String getRemito_descripcion() {
        return remito_descripcion;
    }

    public Remito getRemito() {
        return remito;
    }

    public String getError() {
        return error;
    }
}
