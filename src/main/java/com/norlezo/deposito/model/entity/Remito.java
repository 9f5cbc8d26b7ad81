/*
 * Carries one delivery note's data, a numeric id and 13 text fields, between Android components
 * through Parcel. The Parcel constructor and writeToParcel handle the long id first and then the
 * strings in one fixed sequence, and CREATOR lets Android rebuild instances. The order is
 * referenced only by the pedido string, not by an object.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A delivery note (remito) of an order.
 */
public class Remito implements Parcelable {

    /**
     * Primitive long defaulting to 0; it is separate from remito_id, and no link between the two
     * is kept here.
     */
    private long id;
    private String remito_id;
    /**
     * Order reference as text only; unlike Producto, no Pedido object is held.
     */
    private String pedido;
    private String cuit;
    private String cliente;
    private String razon_social;
    private String usuario;
    private String fecha;
    /**
     * Amount kept as text, so comparing or adding it requires parsing first.
     */
    private String monto;
    private String punto_venta;
    private String tipo_comprobante;
    private String numero_comprobante;
    private String comprobante;
    private String pdf;

    public Remito() {
    }

    /**
     * Reads the long id before the strings; the sequence must mirror writeToParcel exactly or
     * later fields receive the wrong values.
     */
    protected Remito(Parcel in) {
        id = in.readLong();
        remito_id = in.readString();
        pedido = in.readString();
        cuit = in.readString();
        cliente = in.readString();
        razon_social = in.readString();
        usuario = in.readString();
        fecha = in.readString();
        monto = in.readString();
        punto_venta = in.readString();
        tipo_comprobante = in.readString();
        numero_comprobante = in.readString();
        comprobante = in.readString();
        pdf = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild a Remito from a
     * Parcel.
     */
    public static final Creator<Remito> CREATOR = new Creator<Remito>() {
        @Override
        public Remito createFromParcel(Parcel source) {
            return new Remito(source);
        }

        @Override
        public Remito[] newArray(int size) {
            return new Remito[size];
        }
    };

    /**
     * Zero because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeLong(id);
        out.writeString(remito_id);
        out.writeString(pedido);
        out.writeString(cuit);
        out.writeString(cliente);
        out.writeString(razon_social);
        out.writeString(usuario);
        out.writeString(fecha);
        out.writeString(monto);
        out.writeString(punto_venta);
        out.writeString(tipo_comprobante);
        out.writeString(numero_comprobante);
        out.writeString(comprobante);
        // pdf is written last, matching the last read in the Parcel constructor.
        out.writeString(pdf);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getRemito_id() {
        return remito_id;
    }

    public void setRemito_id(String remito_id) {
        this.remito_id = remito_id;
    }

    public String getPedido() {
        return pedido;
    }

    /**
     * Stores the order reference as given, with no check that it matches any order.
     */
    public void setPedido(String pedido) {
        this.pedido = pedido;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getRazon_social() {
        return razon_social;
    }

    public void setRazon_social(String razon_social) {
        this.razon_social = razon_social;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getPunto_venta() {
        return punto_venta;
    }

    public void setPunto_venta(String punto_venta) {
        this.punto_venta = punto_venta;
    }

    public String getTipo_comprobante() {
        return tipo_comprobante;
    }

    public void setTipo_comprobante(String tipo_comprobante) {
        this.tipo_comprobante = tipo_comprobante;
    }

    public String getNumero_comprobante() {
        return numero_comprobante;
    }

    public void setNumero_comprobante(String numero_comprobante) {
        this.numero_comprobante = numero_comprobante;
    }

    public String getComprobante() {
        return comprobante;
    }

    public void setComprobante(String comprobante) {
        this.comprobante = comprobante;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

}
