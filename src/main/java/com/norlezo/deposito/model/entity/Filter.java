/*
 * Holds the criteria a user picks for several list searches and passes them between Android
 * components as a Parcelable. Every criterion, including years, months, dates, amounts and yes/no
 * style flags, is a String, so no parsing, range check or default happens here, and a new instance
 * starts with all twenty-eight fields null. writeToParcel and the Parcel constructor must visit
 * the fields in one fixed sequence, which is the only link between a value written and the field
 * it is read into. Setters store what they receive, so callers decide what counts as empty.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Search criteria of the order, delivery, remito, receipt and box-movement lists. Empty fields
 * are not sent.
 */
public class Filter implements Parcelable {

    /**
     * A string, not a number, so a cuit with leading zeros or separators is kept exactly as
     * entered.
     */
    private String cuit;
    private String clienteNombre;
    private String estado;
    private String vendedor;
    private String numero;
    private String pedido_id;
    /**
     * anio and mes are separate strings; nothing here checks that mes is a month number or that
     * both are set together.
     */
    private String anio;
    private String mes;
    /**
     * The desde and hasta pairs are kept independently: nothing checks that desde comes before
     * hasta, so an inverted range is stored and parceled as is.
     */
    private String fecha_desde;
    private String fecha_hasta;
    private String fecha_entrega_desde;
    private String fecha_entrega_hasta;
    private String fecha_confirmado_desde;
    private String fecha_confirmado_hasta;
    /**
     * monto is a single value alongside the monto_desde and monto_hasta range; all three can be
     * set at once and this class does not choose between them.
     */
    private String monto;
    private String monto_desde;
    private String monto_hasta;
    private String moneda;
    /**
     * Like telas, herrajes, verticales, muestras and devolucion, a flag held as text; any value is
     * accepted, not only a fixed set.
     */
    private String dolares;
    private String notas;
    private String tipo_movimiento;
    private String usuario_movimiento;
    /**
     * Free text like the other criteria; the setter does not check it against any list of sale
     * types.
     */
    private String tipo_venta;
    private String telas;
    private String herrajes;
    private String verticales;
    private String muestras;
    private String devolucion;

    /**
     * Leaves every criterion null until a setter runs.
     */
    public Filter() {
    }

    /**
     * Reads the twenty-eight strings in the order writeToParcel wrote them; if the read of
     * verticales were removed, muestras would get the verticales text and devolucion the muestras
     * text, so a field must be added to or removed from both methods at the same position.
     */
    protected Filter(Parcel in) {
        cuit = in.readString();
        clienteNombre = in.readString();
        estado = in.readString();
        vendedor = in.readString();
        numero = in.readString();
        pedido_id = in.readString();
        anio = in.readString();
        mes = in.readString();
        fecha_desde = in.readString();
        fecha_hasta = in.readString();
        fecha_entrega_desde = in.readString();
        fecha_entrega_hasta = in.readString();
        fecha_confirmado_desde = in.readString();
        fecha_confirmado_hasta = in.readString();
        monto = in.readString();
        monto_desde = in.readString();
        monto_hasta = in.readString();
        moneda = in.readString();
        dolares = in.readString();
        notas = in.readString();
        tipo_movimiento = in.readString();
        usuario_movimiento = in.readString();
        tipo_venta = in.readString();
        telas = in.readString();
        herrajes = in.readString();
        verticales = in.readString();
        muestras = in.readString();
        devolucion = in.readString();
    }

    /**
     * Android finds this field by its exact name and type to rebuild a Filter; createFromParcel
     * delegates to the Parcel constructor and newArray returns an array of nulls.
     */
    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        @Override
        public Filter createFromParcel(Parcel source) {
            return new Filter(source);
        }

        @Override
        public Filter[] newArray(int size) {
            return new Filter[size];
        }
    };

    /**
     * 0 because the parcel holds only strings, no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(cuit);
        out.writeString(clienteNombre);
        out.writeString(estado);
        out.writeString(vendedor);
        out.writeString(numero);
        out.writeString(pedido_id);
        out.writeString(anio);
        out.writeString(mes);
        out.writeString(fecha_desde);
        out.writeString(fecha_hasta);
        out.writeString(fecha_entrega_desde);
        out.writeString(fecha_entrega_hasta);
        out.writeString(fecha_confirmado_desde);
        out.writeString(fecha_confirmado_hasta);
        out.writeString(monto);
        out.writeString(monto_desde);
        out.writeString(monto_hasta);
        out.writeString(moneda);
        out.writeString(dolares);
        out.writeString(notas);
        out.writeString(tipo_movimiento);
        out.writeString(usuario_movimiento);
        out.writeString(tipo_venta);
        out.writeString(telas);
        out.writeString(herrajes);
        out.writeString(verticales);
        out.writeString(muestras);
        // Written last; a new field appended here must also be read last in the Parcel
        // constructor.
        out.writeString(devolucion);
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getClienteNombre() {
        return clienteNombre;
    }

    public void setClienteNombre(String clienteNombre) {
        this.clienteNombre = clienteNombre;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    /**
     * pedido_id is held apart from numero; neither setter clears the other field.
     */
    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }

    public String getAnio() {
        return anio;
    }

    public void setAnio(String anio) {
        this.anio = anio;
    }

    public String getMes() {
        return mes;
    }

    public void setMes(String mes) {
        this.mes = mes;
    }

    public String getFecha_desde() {
        return fecha_desde;
    }

    public void setFecha_desde(String fecha_desde) {
        this.fecha_desde = fecha_desde;
    }

    public String getFecha_hasta() {
        return fecha_hasta;
    }

    public void setFecha_hasta(String fecha_hasta) {
        this.fecha_hasta = fecha_hasta;
    }

    public String getFecha_entrega_desde() {
        return fecha_entrega_desde;
    }

    public void setFecha_entrega_desde(String fecha_entrega_desde) {
        this.fecha_entrega_desde = fecha_entrega_desde;
    }

    public String getFecha_entrega_hasta() {
        return fecha_entrega_hasta;
    }

    public void setFecha_entrega_hasta(String fecha_entrega_hasta) {
        this.fecha_entrega_hasta = fecha_entrega_hasta;
    }

    public String getFecha_confirmado_desde() {
        return fecha_confirmado_desde;
    }

    public void setFecha_confirmado_desde(String fecha_confirmado_desde) {
        this.fecha_confirmado_desde = fecha_confirmado_desde;
    }

    public String getFecha_confirmado_hasta() {
        return fecha_confirmado_hasta;
    }

    public void setFecha_confirmado_hasta(String fecha_confirmado_hasta) {
        this.fecha_confirmado_hasta = fecha_confirmado_hasta;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getMonto_desde() {
        return monto_desde;
    }

    public void setMonto_desde(String monto_desde) {
        this.monto_desde = monto_desde;
    }

    public String getMonto_hasta() {
        return monto_hasta;
    }

    public void setMonto_hasta(String monto_hasta) {
        this.monto_hasta = monto_hasta;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getDolares() {
        return dolares;
    }

    public void setDolares(String dolares) {
        this.dolares = dolares;
    }

    public String getNotas() {
        return notas;
    }

    public void setNotas(String notas) {
        this.notas = notas;
    }

    public String getTipo_movimiento() {
        return tipo_movimiento;
    }

    public void setTipo_movimiento(String tipo_movimiento) {
        this.tipo_movimiento = tipo_movimiento;
    }

    public String getUsuario_movimiento() {
        return usuario_movimiento;
    }

    public void setUsuario_movimiento(String usuario_movimiento) {
        this.usuario_movimiento = usuario_movimiento;
    }

    public String getTipo_venta() {
        return tipo_venta;
    }

    public void setTipo_venta(String tipo_venta) {
        this.tipo_venta = tipo_venta;
    }

    public String getTelas() {
        return telas;
    }

    public void setTelas(String telas) {
        this.telas = telas;
    }

    public String getHerrajes() {
        return herrajes;
    }

    public void setHerrajes(String herrajes) {
        this.herrajes = herrajes;
    }

    public String getVerticales() {
        return verticales;
    }

    public void setVerticales(String verticales) {
        this.verticales = verticales;
    }

    public String getMuestras() {
        return muestras;
    }

    public void setMuestras(String muestras) {
        this.muestras = muestras;
    }

    public String getDevolucion() {
        return devolucion;
    }

    public void setDevolucion(String devolucion) {
        this.devolucion = devolucion;
    }

}
