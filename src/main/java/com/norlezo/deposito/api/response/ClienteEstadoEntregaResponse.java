/*
 * Holds a Cliente, its EstadoCuenta, an error string and an Api object as a plain bean with a
 * getter and setter for each.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.EstadoCuenta;

public class ClienteEstadoEntregaResponse {

    private Cliente cliente;
    private EstadoCuenta estado_cuenta;
    private String error;
    private Api api;

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    /**
     * The accessors are named getEstadoCuenta and setEstadoCuenta while the field is
     * estado_cuenta; both of them read and write that one field.
     */
    public EstadoCuenta getEstadoCuenta() {
        return estado_cuenta;
    }

    public void setEstadoCuenta(EstadoCuenta estadoCuenta) {
        this.estado_cuenta = estadoCuenta;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }
}
