/*
 * Holds the result of recording a payment, cash entry or transfer: string status fields and a
 * description, the resulting cash movement and cheque, and the errors.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.model.entity.Movimiento;

import java.util.List;

/**
 * Respuesta
 * Registro de un pago, ingreso o transferencia de caja.
 */
public class PedidoPagoResponse {

    private String pago_registrado;
    private String pago_descripcion;
    private String pago_finalizado;
    private Movimiento caja_movimiento;
    private Cheque cheque;
    /**
     * Unlike the single error String of most replies here, errors come as a list, so there may be
     * several; it is null when unassigned.
     */
    private List<String> error;

    public String getPago_registrado() {
        return pago_registrado;
    }

    public String getPago_descripcion() {
        return pago_descripcion;
    }

    public String getPago_finalizado() {
        return pago_finalizado;
    }

    public Movimiento getCaja_movimiento() {
        return caja_movimiento;
    }

    public Cheque getCheque() {
        return cheque;
    }

    public List<String> getError() {
        return error;
    }
}
