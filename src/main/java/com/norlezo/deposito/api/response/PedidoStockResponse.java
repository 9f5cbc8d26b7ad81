package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.StockPedido;

import java.util.List;

/**
 * Respuesta
 * Stock de los productos de un pedido.
 */
public class PedidoStockResponse {

    private List<StockPedido> pedido_stock;

    public List<StockPedido> getPedido_stock() {
        return pedido_stock;
    }
}
