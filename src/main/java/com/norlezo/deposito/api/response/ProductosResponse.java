/*
 * Holds a list of Producto and an error string; an unset field reads null, so callers check before
 * use.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Producto;

import java.util.List;

/**
 * Respuesta
 * Productos.
 */
public class ProductosResponse {

    private List<Producto> productos;
    private String error;

    public List<Producto> getProductos() {
        return productos;
    }

    public String getError() {
        return error;
    }
}
