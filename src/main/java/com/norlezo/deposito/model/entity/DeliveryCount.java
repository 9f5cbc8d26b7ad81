/*
 * Pairs a caption with the value shown for it, both kept as strings so a count and a money amount
 * share one type.
 */
package com.norlezo.deposito.model.entity;

/**
 * A summary tile: a caption and its count or amount.
 */
public class DeliveryCount {

    private String descripcion;
    private String cantidad;

    /**
     * There is no no-arg constructor, so both values must be supplied when the tile is created.
     */
    public DeliveryCount(String descripcion, String cantidad) {
        this.descripcion = descripcion;
        this.cantidad = cantidad;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

}
