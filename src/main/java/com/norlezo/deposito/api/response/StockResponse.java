/*
 * Holds a list of Stock and an error string, exposed only through getters.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Stock;

import java.util.List;

/**
 * Respuesta
 * Stock.
 */
public class StockResponse {

    private List<Stock> stock;
    private String error;

    public List<Stock> getStock() {
        return stock;
    }

    public String getError() {
        return error;
    }
}
