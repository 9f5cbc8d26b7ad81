/*
 * Holds one cash box's identity, name and balance figures as a plain mutable bean, filled through
 * its no-argument constructor and setters and read back through the matching getters; it has no
 * logic of its own.
 */
package com.norlezo.deposito.model.entity;

/**
 * A cash box with its balances, from the cached CajasResponse.
 */
public class Caja {

    private long id;
    private String nombre;
    /**
     * Balances and amounts are kept as text, so any sum or comparison needs the caller to parse
     * them first.
     */
    private String saldo;
    private String saldo_usd;
    private String cheques;
    private String monto;

    public Caja() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getSaldo() {
        return saldo;
    }

    public void setSaldo(String saldo) {
        this.saldo = saldo;
    }

    public String getSaldo_usd() {
        return saldo_usd;
    }

    public void setSaldo_usd(String saldo_usd) {
        this.saldo_usd = saldo_usd;
    }

    public String getCheques() {
        return cheques;
    }

    public void setCheques(String cheques) {
        this.cheques = cheques;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

}
