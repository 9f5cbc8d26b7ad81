/*
 * Holds the result of a compra change: compra_modificada, compra_descripcion, cuenta_cliente and
 * pdf_filename as Strings, plus the Compra object and a single error String. Every getter and
 * setter passes its value through unchanged.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Compra;

/**
 *
 * Respuestas
 */
public class CompraModificarResponse {

    /**
     * compra_modificada is a String, so any success check on it is a text comparison done by the
     * caller.
     */
    private String compra_modificada;
    private String compra_descripcion;
    private String cuenta_cliente;
    private String pdf_filename;
    private Compra compra;
    /**
     * error is a single String here, whereas CompraNuevaResponse holds its error as a String
     * array, so code shared by the two responses cannot read the error the same way.
     */
    private String error;

    public String getCompra_modificada() {
        return compra_modificada;
    }

    public void setCompra_modificada(String compra_modificada) {
        this.compra_modificada = compra_modificada;
    }

    public String getCompra_descripcion() {
        return compra_descripcion;
    }

    public void setCompra_descripcion(String compra_descripcion) {
        this.compra_descripcion = compra_descripcion;
    }

    public String getPdf_filename() {
        return pdf_filename;
    }

    public void setPdf_filename(String pdf_filename) {
        this.pdf_filename = pdf_filename;
    }

    public Compra getCompra() {
        return compra;
    }

    public void setCompra(Compra compra) {
        this.compra = compra;
    }

    public String getCuenta_cliente() {
        return cuenta_cliente;
    }

    public void setCuenta_cliente(String cuenta_cliente) {
        this.cuenta_cliente = cuenta_cliente;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
