/*
 * Holds the thirteen String fields of one product line's stock check, with a getter and setter for
 * each. Nothing is derived, parsed or validated here: the semaforo values, the quantities and
 * sin_control_stock are kept exactly as set, and the no-argument constructor leaves every field
 * null until a setter fills it.
 */
package com.norlezo.deposito.model.entity;

/**
 * Stock of a product line of an order, checked before delivering. The semaforo fields are
 * colours; sin_control_stock is "1" when the product has no stock control.
 */
public class StockPedido {

    private String codigo_unico;
    private String descripcion;
    /**
     * cantidad, entregar, stock_cantidad, stock_minimo and stock_pedir are all text; no relation
     * between them is computed or enforced here, so stock_pedir is not derived from stock_minimo
     * and stock_cantidad by this class.
     */
    private String cantidad;
    private String entregar;
    private String entregar_semaforo;
    /**
     * medida_precio and medida_unidad are two separate strings; no conversion between them happens
     * here.
     */
    private String medida_precio;
    private String medida_unidad;
    private String stock_cantidad;
    private String stock_semaforo;
    private String stock_minimo;
    private String stock_pedir;
    /**
     * Comparing with "1".equals(getSin_control_stock()) treats an unset field as false, while
     * calling equals on the getter's result throws a NullPointerException when the field is still
     * null.
     */
    private String sin_control_stock;
    private String tipo_venta;

    public StockPedido() {
    }

    public String getCodigo_unico() {
        return codigo_unico;
    }

    public void setCodigo_unico(String codigo_unico) {
        this.codigo_unico = codigo_unico;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getEntregar() {
        return entregar;
    }

    public void setEntregar(String entregar) {
        this.entregar = entregar;
    }

    public String getEntregar_semaforo() {
        return entregar_semaforo;
    }

    public void setEntregar_semaforo(String entregar_semaforo) {
        this.entregar_semaforo = entregar_semaforo;
    }

    public String getMedida_precio() {
        return medida_precio;
    }

    public void setMedida_precio(String medida_precio) {
        this.medida_precio = medida_precio;
    }

    public String getMedida_unidad() {
        return medida_unidad;
    }

    public void setMedida_unidad(String medida_unidad) {
        this.medida_unidad = medida_unidad;
    }

    public String getStock_cantidad() {
        return stock_cantidad;
    }

    public void setStock_cantidad(String stock_cantidad) {
        this.stock_cantidad = stock_cantidad;
    }

    public String getStock_semaforo() {
        return stock_semaforo;
    }

    public void setStock_semaforo(String stock_semaforo) {
        this.stock_semaforo = stock_semaforo;
    }

    public String getStock_minimo() {
        return stock_minimo;
    }

    public void setStock_minimo(String stock_minimo) {
        this.stock_minimo = stock_minimo;
    }

    public String getStock_pedir() {
        return stock_pedir;
    }

    public void setStock_pedir(String stock_pedir) {
        this.stock_pedir = stock_pedir;
    }

    public String getSin_control_stock() {
        return sin_control_stock;
    }

    public void setSin_control_stock(String sin_control_stock) {
        this.sin_control_stock = sin_control_stock;
    }

    public String getTipo_venta() {
        return tipo_venta;
    }

    public void setTipo_venta(String tipo_venta) {
        this.tipo_venta = tipo_venta;
    }

}
