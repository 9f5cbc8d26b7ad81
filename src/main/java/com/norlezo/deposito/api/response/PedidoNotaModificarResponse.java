package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Nota;

import java.util.List;

/**
 * Respuesta
 * Notas de un pedido (WS_PEDIDO_NOTA_MODIFICAR). nota_modificada is "1" on success; notas is the
 * order's note list after the change.
 */
public class PedidoNotaModificarResponse {

    private String nota_modificada;
    private List<Nota> notas;
    private String error;

    public String getNota_modificada() {
        return nota_modificada;
    }

    public List<Nota> getNotas() {
        return notas;
    }

    public String getError() {
        return error;
    }
}
