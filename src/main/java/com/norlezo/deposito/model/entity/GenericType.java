/*
 * Pairs a code with its descriptive text, both strings that are null until set, with no Parcelable
 * support or validation.
 */
package com.norlezo.deposito.model.entity;

/**
 * A code and its description (expense codes and types).
 */
public class GenericType {

    private String codigo;
    private String descripcion;

    public GenericType() {
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

}
