package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Nota;

import java.util.List;

/**
 * Respuesta
 * Notas de un pedido (WS_PEDIDO_NOTA_AGREGAR). nota_agregada is "1" on success; notas is the
 * order's note list after the change.
 */
public class PedidoNotaAgregarResponse {

    private String nota_agregada;
    private List<Nota> notas;
    private String error;

    public String getNota_agregada() {
        return nota_agregada;
    }

    public List<Nota> getNotas() {
        return notas;
    }

    public String getError() {
        return error;
    }
}
