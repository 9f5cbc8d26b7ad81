/*
 * Holds the list of imports in progress and an error text from a reply, read only through getters.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Importacion;

import java.util.List;

/**
 * Respuesta
 * Importaciones en curso.
 */
public class ImportacionesResponse {

    private List<Importacion> importaciones;
    private String error;

    public List<Importacion> getImportaciones() {
        return importaciones;
    }

    public String getError() {
        return error;
    }
}
