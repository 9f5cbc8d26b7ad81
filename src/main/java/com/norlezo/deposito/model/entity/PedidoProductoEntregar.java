package com.norlezo.deposito.model.entity;

/**
 * A product line and the quantity to deliver, sent when an order is delivered.
 */
public class PedidoProductoEntregar {

    private String codigoUnico;
    private String entregar;

    public PedidoProductoEntregar() {
    }

    public String getCodigoUnico() {
        return codigoUnico;
    }

    public void setCodigoUnico(String codigoUnico) {
        this.codigoUnico = codigoUnico;
    }

    public String getEntregar() {
        return entregar;
    }

    public void setEntregar(String entregar) {
        this.entregar = entregar;
    }

}
