/*
 * Carries the account figures for a client and one order as plain values with no logic: money
 * amounts, terms and day counts are strings, and only the authorisation code is numeric.
 */
package com.norlezo.deposito.model.entity;

/**
 * The account status of a client for one order. entrega_autorizada is the delivery
 * authorisation code, entrega_autorizada_string its text.
 */
public class EstadoCuenta {

    /**
     * Kept as a string, so any arithmetic or formatting is left to the caller; null until set.
     */
    private String cc_monto;
    private String cc_plazo;
    private String pedidos_pago_pendiente;
    private String pedidos_monto_pendiente;
    private String pedidos_pagos_dias;
    /**
     * Also a string rather than a boolean, so callers compare its text instead of testing a flag.
     */
    private String pedido_pagado;
    /**
     * Defaults to 0 when never set; its setter does not touch entrega_autorizada_string, so the
     * code and its text agree only if the caller sets both.
     */
    private int entrega_autorizada;
    private String entrega_autorizada_string;

    /**
     * Leaves every string null and entrega_autorizada at 0.
     */
    public EstadoCuenta() {
    }

    public String getCc_monto() {
        return cc_monto;
    }

    public void setCc_monto(String cc_monto) {
        this.cc_monto = cc_monto;
    }

    public String getCc_plazo() {
        return cc_plazo;
    }

    public void setCc_plazo(String cc_plazo) {
        this.cc_plazo = cc_plazo;
    }

    public String getPedidos_pago_pendiente() {
        return pedidos_pago_pendiente;
    }

    public void setPedidos_pago_pendiente(String pedidos_pago_pendiente) {
        this.pedidos_pago_pendiente = pedidos_pago_pendiente;
    }

    public String getPedidos_monto_pendiente() {
        return pedidos_monto_pendiente;
    }

    public void setPedidos_monto_pendiente(String pedidos_monto_pendiente) {
        this.pedidos_monto_pendiente = pedidos_monto_pendiente;
    }

    public String getPedidos_pagos_dias() {
        return pedidos_pagos_dias;
    }

    public void setPedidos_pagos_dias(String pedidos_pagos_dias) {
        this.pedidos_pagos_dias = pedidos_pagos_dias;
    }

    public String getPedido_pagado() {
        return pedido_pagado;
    }

    public void setPedido_pagado(String pedido_pagado) {
        this.pedido_pagado = pedido_pagado;
    }

    public int getEntrega_autorizada() {
        return entrega_autorizada;
    }

    public void setEntrega_autorizada(int entrega_autorizada) {
        this.entrega_autorizada = entrega_autorizada;
    }

    public String getEntrega_autorizada_string() {
        return entrega_autorizada_string;
    }

    public void setEntrega_autorizada_string(String entrega_autorizada_string) {
        this.entrega_autorizada_string = entrega_autorizada_string;
    }

}
