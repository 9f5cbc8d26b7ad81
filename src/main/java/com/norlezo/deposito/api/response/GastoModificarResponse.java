/*
 * Holds the result of editing an expense: an int flag, a description, a PDF file name, the expense
 * itself and an error text. gasto_modificado is an int, so a value that was never assigned reads
 * 0.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Gasto;

/**
 * Respuesta
 * Modificacion de un gasto.
 */
public class GastoModificarResponse {

    private int gasto_modificado;
    private String gasto_descripcion;
    private String pdf_filename;
    private Gasto gasto;
    private String error;

    public int getGasto_modificado() {
        return gasto_modificado;
    }

    public String getGasto_descripcion() {
        return gasto_descripcion;
    }

    public String getPdf_filename() {
        return pdf_filename;
    }

    public Gasto getGasto() {
        return gasto;
    }

    public String getError() {
        return error;
    }
}
