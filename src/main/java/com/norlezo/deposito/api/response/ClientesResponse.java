/*
 * Holds the client list and an error text from one reply; unlike error, the list can be replaced
 * through setClientes.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Cliente;

import java.util.List;

/**
 * Respuesta
 * Clientes.
 */
public class ClientesResponse {

    private List<Cliente> clientes;
    private String error;

    public List<Cliente> getClientes() {
        return clientes;
    }

    /**
     * Stores the given reference as is, so later changes to that list show through getClientes.
     */
    public void setClientes(List<Cliente> clientes) {
        this.clientes = clientes;
    }

    public String getError() {
        return error;
    }
}
