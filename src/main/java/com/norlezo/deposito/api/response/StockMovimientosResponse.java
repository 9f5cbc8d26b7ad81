/*
 * Holds a product's stock movements as a list of StockMovimiento with an error string; an unset
 * list reads null, not empty.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.StockMovimiento;

import java.util.List;

/**
 * Respuesta
 * Movimientos de stock de un producto.
 */
public class StockMovimientosResponse {

    private List<StockMovimiento> stock_movimientos;
    private String error;

    public List<StockMovimiento> getStock_movimientos() {
        return stock_movimientos;
    }

    public String getError() {
        return error;
    }
}
