package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Consulta si una compra ya fue cargada.
 */
public class ExisteCompraResponse {

    /** 0: no existe, 1: existe. */
    private int compra_existe;

    public int getCompra_existe() {
        return compra_existe;
    }
}
