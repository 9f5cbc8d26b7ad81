/*
 * Result of removing a product from an order: a status string, the order as a Pedido, and an error
 * string, all exposed only through getters.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Pedido;

/**
 * Respuesta
 * Baja de un producto de un pedido.
 */
public class ProductoEliminarResponse {

    private String pedido_producto_eliminado;
    private Pedido pedido;
    private String error;

    public String getPedido_producto_eliminado() {
        return pedido_producto_eliminado;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public String getError() {
        return error;
    }
}
