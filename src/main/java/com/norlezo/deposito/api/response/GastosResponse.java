/*
 * Holds the expense list and an error text from one reply, and offers only getters, no way to
 * change them.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Gasto;

import java.util.List;

/**
 * Respuesta de WS_GASTOS: los gastos sin factura.
 */
public class GastosResponse {
    private List<Gasto> gastos;
    private String error;

    public List<Gasto> getGastos() {
        return gastos;
    }

    public String getError() {
        return error;
    }
}
