/*
 * Holds an invoice's receipt identifier and its pdf value as plain strings, null until set, with
 * no Parcelable support.
 */
package com.norlezo.deposito.model.entity;

/**
 * An invoice of an order.
 */
public class Factura {

    private String comprobante;
    private String pdf;

    public Factura() {
    }

    public String getComprobante() {
        return comprobante;
    }

    public void setComprobante(String comprobante) {
        this.comprobante = comprobante;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

}
