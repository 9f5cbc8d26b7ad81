/*
 * Pairs a variante_nombre with a variante_valor, both Strings that stay null until set; no
 * validation or parsing is done.
 */
package com.norlezo.deposito.model.entity;

/**
 * One variant (name and value) of a catalogue entry.
 */
public class Variante {

    private String variante_nombre;
    private String variante_valor;

    public Variante() {
    }

    public String getVariante_nombre() {
        return variante_nombre;
    }

    public void setVariante_nombre(String variante_nombre) {
        this.variante_nombre = variante_nombre;
    }

    public String getVariante_valor() {
        return variante_valor;
    }

    public void setVariante_valor(String variante_valor) {
        this.variante_valor = variante_valor;
    }

}
