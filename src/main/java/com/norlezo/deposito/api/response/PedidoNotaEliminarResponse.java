package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Nota;

import java.util.List;

/**
 * Respuesta
 * Notas de un pedido (WS_PEDIDO_NOTA_ELIMINAR). nota_eliminada is "1" on success; notas is the
 * order's note list after the change.
 */
public class PedidoNotaEliminarResponse {

    private String nota_eliminada;
    private List<Nota> notas;
    private String error;

    public String getNota_eliminada() {
        return nota_eliminada;
    }

    public List<Nota> getNotas() {
        return notas;
    }

    public String getError() {
        return error;
    }
}
