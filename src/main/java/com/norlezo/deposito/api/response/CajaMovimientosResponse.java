/*
 * Carries one page of cash movements from a server reply, with the paging block in api and an
 * error text; all three are read through getters and have no setters.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.Movimiento;

import java.util.List;

/**
 * Respuesta
 * Movimientos de caja, una pagina; api.record_total da el total.
 */
public class CajaMovimientosResponse {

    private List<Movimiento> movimientos;
    private Api api;
    private String error;

    public List<Movimiento> getMovimientos() {
        return movimientos;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }
}
