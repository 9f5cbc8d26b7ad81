package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Notas de un pedido: "1" si se modificaron.
 */
public class PedidoNotasModificarResponse {

    private String pedido_modificado;

    public String getPedido_modificado() {
        return pedido_modificado;
    }
}
