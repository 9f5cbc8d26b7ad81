package com.norlezo.deposito.model.entity;

/**
 * An own company that purchases and expenses are booked to.
 */
public class Empresa {

    private long cuit;
    private String nombre;

    public Empresa() {
    }

    public long getCuit() {
        return cuit;
    }

    public void setCuit(long cuit) {
        this.cuit = cuit;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

}
