/*
 * Holds a list of TipoStockCuadro and an error string; an unset list reads null, so callers check
 * it before use.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.TipoStockCuadro;

import java.util.List;

/**
 * Respuesta
 * Cuadro de stock de un listado.
 */
public class StockCuadroResponse {

    private List<TipoStockCuadro> stock;
    private String error;

    public List<TipoStockCuadro> getStock() {
        return stock;
    }

    public String getError() {
        return error;
    }
}
