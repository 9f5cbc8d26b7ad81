package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.Pedido;

import java.util.List;

/**
 * Respuesta
 * Pedidos o entregas, una pagina; api.record_total da el total.
 */
public class PedidosResponse {

    private List<Pedido> pedidos;
    private Api api;
    private String error;

    public List<Pedido> getPedidos() {
        return pedidos;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }
}
