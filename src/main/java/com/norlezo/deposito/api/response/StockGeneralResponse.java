/*
 * total_productos is a field of its own beside stock_general, so it need not equal the list size;
 * an unset int reads 0.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Stock;

import java.util.List;

/**
 * Respuesta
 * Stock general.
 */
public class StockGeneralResponse {

    private List<Stock> stock_general;
    private int total_productos;
    private String error;

    public List<Stock> getStock_general() {
        return stock_general;
    }

    public int getTotal_productos() {
        return total_productos;
    }

    public String getError() {
        return error;
    }
}
