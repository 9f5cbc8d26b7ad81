/*
 * Carries pending-payment orders as a list of Pedido plus an error string; both are read-only,
 * with no setters or constructor.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Pedido;

import java.util.List;

/**
 * Respuesta
 * Pedidos con pagos pendientes.
 */
public class PedidosPagosPendientesResponse {

    private List<Pedido> pedidos_pagos_pendientes;
    private String error;

    public List<Pedido> getPedidos_pagos_pendientes() {
        return pedidos_pagos_pendientes;
    }

    public String getError() {
        return error;
    }
}
