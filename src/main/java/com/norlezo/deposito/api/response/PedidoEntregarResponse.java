/*
 * Holds the result of delivering an order: the int pedido_modificado, which reads 0 when
 * unassigned, and an error text.
 */
package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Entrega de un pedido.
 */
public class PedidoEntregarResponse {

    private int pedido_modificado;
    private String error;

    public int getPedido_modificado() {
        return pedido_modificado;
    }

    public String getError() {
        return error;
    }
}
