/*
 * Stores only a codigo string, null until setCodigo is called, with no checking of its value.
 */
package com.norlezo.deposito.model.entity;

/**
 * A voucher type.
 */
public class TipoComprobante {

    private String codigo;

    public TipoComprobante() {
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

}
