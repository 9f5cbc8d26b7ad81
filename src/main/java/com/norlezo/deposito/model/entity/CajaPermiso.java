/*
 * Carries one cash box permission record as a mutable bean with a no-argument constructor and
 * plain getters and setters.
 */
package com.norlezo.deposito.model.entity;

/**
 * The logged user's permissions on one cash box (flags are 1 or 0).
 */
public class CajaPermiso {

    private int id;
    private String nombre;
    /**
     * Boxed so it can stay null when no box is set, unlike the int flags below, which default to
     * 0; unboxing a null here into an int throws NullPointerException.
     */
    private Integer caja;
    private int lectura;
    private int admin;
    private int alta;

    public CajaPermiso() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public Integer getCaja() {
        return caja;
    }

    public void setCaja(Integer caja) {
        this.caja = caja;
    }

    public int getLectura() {
        return lectura;
    }

    public void setLectura(int lectura) {
        this.lectura = lectura;
    }

    public int getAdmin() {
        return admin;
    }

    public void setAdmin(int admin) {
        this.admin = admin;
    }

    public int getAlta() {
        return alta;
    }

    public void setAlta(int alta) {
        this.alta = alta;
    }

}
