/*
 * Holds the result of a new compra: compra_registrada, compra_descripcion, cuenta_cliente and
 * pdf_filename as Strings, the Compra object, and a list of error strings. Every getter and setter
 * passes its value through unchanged.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Compra;

/**
 *
 * Respuestas
 */
public class CompraNuevaResponse {

    private String compra_registrada;
    private String compra_descripcion;
    private String cuenta_cliente;
    /**
     * pdf_filename is passed through as given, and nothing here builds a path from it.
     */
    private String pdf_filename;
    private Compra compra;
    /**
     * error is a String array, so a caller has to check for null and for an empty array before
     * reading an element. getError returns the array itself, so writes into it change this object.
     */
    private String[] error;

    public String getCompra_registrada() {
        return compra_registrada;
    }

    public void setCompra_registrada(String compra_registrada) {
        this.compra_registrada = compra_registrada;
    }

    public String getCompra_descripcion() {
        return compra_descripcion;
    }

    public void setCompra_descripcion(String compra_descripcion) {
        this.compra_descripcion = compra_descripcion;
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

    public String getPdf_filename() {
        return pdf_filename;
    }

    public void setPdf_filename(String pdf_filename) {
        this.pdf_filename = pdf_filename;
    }

    public String[] getError() {
        return error;
    }

    public void setError(String[] error) {
        this.error = error;
    }
}
