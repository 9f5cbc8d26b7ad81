/*
 * Carries one cash-box movement: which box, when, what kind, the currency, amount and resulting
 * balance, the linked order, client and user, plus notes. Amounts and the new balance are stored
 * as text, so nothing here parses or sums them. It crosses Android component boundaries as a
 * Parcelable. The Parcel constructor and writeToParcel must stay in the same order: the long box
 * id first, then twelve strings.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A movement of a cash box.
 */
public class Movimiento implements Parcelable {

    /**
     * Numeric box id. A default-constructed instance holds 0 here until it is set, while the text
     * fields start as null.
     */
    private long caja_id;
    private String caja_nombre;
    private String fecha;
    private String tipo_movimiento;
    private String detalle;
    private String moneda;
    /**
     * Amount and balance after the movement are kept as strings exactly as received or entered, so
     * any caller that needs numbers must parse them.
     */
    private String monto;
    private String saldo_nuevo;
    private String pedido_id;
    private String cliente;
    /**
     * Both user fields are independent text values; setting one never updates the other.
     */
    private String usuario;
    private String usuario_nombre;
    private String notas;

    public Movimiento() {
    }

    /**
     * Reads the long id first with readLong, then the strings with readString. A type mismatch at
     * any position, such as reading the id as a string, corrupts every later field.
     */
    protected Movimiento(Parcel in) {
        caja_id = in.readLong();
        caja_nombre = in.readString();
        fecha = in.readString();
        tipo_movimiento = in.readString();
        detalle = in.readString();
        moneda = in.readString();
        monto = in.readString();
        saldo_nuevo = in.readString();
        pedido_id = in.readString();
        cliente = in.readString();
        usuario = in.readString();
        usuario_nombre = in.readString();
        notas = in.readString();
    }

    /**
     * Android uses this to unpack instances from a Parcel; newArray returns an array whose slots
     * are all null.
     */
    public static final Creator<Movimiento> CREATOR = new Creator<Movimiento>() {
        @Override
        public Movimiento createFromParcel(Parcel source) {
            return new Movimiento(source);
        }

        @Override
        public Movimiento[] newArray(int size) {
            return new Movimiento[size];
        }
    };

    /**
     * Returns 0 because the Parcel contents hold no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores flags and writes every field unconditionally, nulls included; Parcel.readString
     * returns null for a string that was written as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeLong(caja_id);
        out.writeString(caja_nombre);
        out.writeString(fecha);
        out.writeString(tipo_movimiento);
        out.writeString(detalle);
        out.writeString(moneda);
        out.writeString(monto);
        out.writeString(saldo_nuevo);
        out.writeString(pedido_id);
        out.writeString(cliente);
        out.writeString(usuario);
        out.writeString(usuario_nombre);
        out.writeString(notas);
    }

    public long getCaja_id() {
        return caja_id;
    }

    public void setCaja_id(long caja_id) {
        this.caja_id = caja_id;
    }

    public String getCaja_nombre() {
        return caja_nombre;
    }

    public void setCaja_nombre(String caja_nombre) {
        this.caja_nombre = caja_nombre;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getTipo_movimiento() {
        return tipo_movimiento;
    }

    public void setTipo_movimiento(String tipo_movimiento) {
        this.tipo_movimiento = tipo_movimiento;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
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

    public String getSaldo_nuevo() {
        return saldo_nuevo;
    }

    public void setSaldo_nuevo(String saldo_nuevo) {
        this.saldo_nuevo = saldo_nuevo;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getUsuario_nombre() {
        return usuario_nombre;
    }

    public void setUsuario_nombre(String usuario_nombre) {
        this.usuario_nombre = usuario_nombre;
    }

    public String getNotas() {
        return notas;
    }

    public void setNotas(String notas) {
        this.notas = notas;
    }

}
