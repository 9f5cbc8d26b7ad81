/*
 * Holds a client's special prices together with the client record, its account type, the notice
 * text and flag, and an error text from one reply, all read-only.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.ClientePrecio;

import java.util.List;

/**
 * Respuesta
 * Precios especiales de un cliente.
 */
public class ClientePreciosResponse {

    private List<ClientePrecio> cliente_precios;
    private Cliente cliente;
    private String tipo_cuenta;
    /** Texto del aviso de precios especiales. */
    private String mensaje;
    /** 1: se muestra el aviso. */
    private int flag_precios_especiales;
    private String error;

    public List<ClientePrecio> getCliente_precios() {
        return cliente_precios;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public String getTipo_cuenta() {
        return tipo_cuenta;
    }

    public String getMensaje() {
        return mensaje;
    }

    /**
     * Returns 0 when the field was never assigned, the Java default for int, which is not the
     * value 1 that the field's comment ties to showing the notice.
     */
    public int getFlag_precios_especiales() {
        return flag_precios_especiales;
    }

    public String getError() {
        return error;
    }
}
