/*
 * Collects the optional criteria for a box-movement query: box, date range, movement type, notes,
 * client, user, currency, an exact amount or an amount range, and an order id. Every criterion is
 * a String that starts as null and is only stored and returned here. Nothing validates the values,
 * so a range with montoDesde above montoHasta, or dates in reverse order, is passed on as given.
 * It is not Parcelable, so it cannot travel in an Intent or Bundle as a Parcelable.
 */
package com.norlezo.deposito.model.entity;

/**
 * Criteria of the box-movement request.
 */
public class MovimientoFiltro {

    private String cajaId;
    private String fechaDesde;
    private String fechaHasta;
    private String tipoMovimiento;
    private String notas;
    private String cliente;
    private String usuario_movimiento;
    private String moneda;
    /**
     * monto holds an exact amount, while montoDesde and montoHasta bound a range. The class keeps
     * all three independently and does not choose between them.
     */
    private String monto;
    private String montoDesde;
    private String montoHasta;
    private String pedido_id;

    public MovimientoFiltro() {
    }

    public String getCajaId() {
        return cajaId;
    }

    public void setCajaId(String cajaId) {
        this.cajaId = cajaId;
    }

    public String getFechaDesde() {
        return fechaDesde;
    }

    public void setFechaDesde(String fechaDesde) {
        this.fechaDesde = fechaDesde;
    }

    public String getFechaHasta() {
        return fechaHasta;
    }

    public void setFechaHasta(String fechaHasta) {
        this.fechaHasta = fechaHasta;
    }

    public String getTipoMovimiento() {
        return tipoMovimiento;
    }

    public void setTipoMovimiento(String tipoMovimiento) {
        this.tipoMovimiento = tipoMovimiento;
    }

    public String getNotas() {
        return notas;
    }

    public void setNotas(String notas) {
        this.notas = notas;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getUsuario_movimiento() {
        return usuario_movimiento;
    }

    public void setUsuario_movimiento(String usuario_movimiento) {
        this.usuario_movimiento = usuario_movimiento;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getMontoDesde() {
        return montoDesde;
    }

    public void setMontoDesde(String montoDesde) {
        this.montoDesde = montoDesde;
    }

    public String getMontoHasta() {
        return montoHasta;
    }

    public void setMontoHasta(String montoHasta) {
        this.montoHasta = montoHasta;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }

}
