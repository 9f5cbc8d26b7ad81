/*
 * Branches come back as plain strings, not objects, alongside an error string.
 */
package com.norlezo.deposito.api.response;

import java.util.List;

/**
 * Respuesta
 * Sucursales de un banco.
 */
public class SucursalesResponse {

    private List<String> sucursales;
    private String error;

    public List<String> getSucursales() {
        return sucursales;
    }

    public String getError() {
        return error;
    }
}
