package com.norlezo.deposito.model.entity;

/**
 * A titled option with its code (purchase users, points of sale).
 */
public class TipoVenta {

    private String codigo;
    private String titulo;

    public TipoVenta() {
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

}
