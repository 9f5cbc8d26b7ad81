package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Cambio de un atributo de un pedido: 1 si se modifico.
 */
public class UpdatePedidoResponse {

    private int pedido_modificado;
    private String error;

    public int getPedido_modificado() {
        return pedido_modificado;
    }

    public String getError() {
        return error;
    }
}
