/*
 * Holds an order's invoice list and an error text from a reply, exposed through getters only.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Factura;

import java.util.List;

/**
 * Respuesta
 * Facturas de un pedido.
 */
public class FacturasResponse {

    private List<Factura> facturas;
    private String error;

    public List<Factura> getFacturas() {
        return facturas;
    }

    public String getError() {
        return error;
    }
}
