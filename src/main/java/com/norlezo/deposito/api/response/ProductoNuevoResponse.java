package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Producto;

/**
 * Respuesta
 * Alta o edicion de un producto de un pedido.
 */
public class ProductoNuevoResponse {

    private Producto pedido_producto;
    private Pedido pedido;
    private String error;

    public Producto getPedido_producto() {
        return pedido_producto;
    }

    public Pedido getPedido() {
        return pedido;
    }

    public String getError() {
        return error;
    }
}
