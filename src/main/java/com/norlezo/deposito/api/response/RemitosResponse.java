/*
 * One class carries either delivery notes or receipts: callers read remitos or recibos depending
 * on the request, and an unset list reads null, so check before iterating.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Recibo;
import com.norlezo.deposito.model.entity.Remito;

import java.util.List;

/**
 * Respuesta
 * Remitos; la de recibos de un pedido trae recibos.
 */
public class RemitosResponse {

    private List<Remito> remitos;
    private List<Recibo> recibos;
    private String error;

    public List<Remito> getRemitos() {
        return remitos;
    }

    public List<Recibo> getRecibos() {
        return recibos;
    }

    public String getError() {
        return error;
    }
}
