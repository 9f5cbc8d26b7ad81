/*
 * Holds one expense as eleven string fields and passes it between Android components as a
 * Parcelable, with writeToParcel and the Parcel constructor walking the fields in the same fixed
 * order. Getters and setters store values as given, so a new instance has every field null until
 * filled.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An expense without invoice.
 */
public class Gasto implements Parcelable {

    /**
     * id is a string, so expenses must be compared with equals rather than by numeric order.
     */
    private String id;
    private String empresa;
    private String nombre;
    private String fecha;
    /**
     * monto and fecha are text; no parsing, rounding or currency handling happens here.
     */
    private String monto;
    private String descripcion;
    /**
     * gasto_usuario and usuario are separate fields; setting one does not change the other.
     */
    private String gasto_usuario;
    /**
     * gasto_codigo and gasto_tipo are plain strings; nothing here checks them against the codes a
     * GenericType list may hold.
     */
    private String gasto_codigo;
    private String gasto_tipo;
    private String usuario;
    private String pdf;

    public Gasto() {
    }

    /**
     * Reads the eleven strings in the order writeToParcel wrote them; if the empresa read were
     * removed, nombre would receive the empresa text and each later field its predecessor's value,
     * leaving pdf with usuario's.
     */
    protected Gasto(Parcel in) {
        id = in.readString();
        empresa = in.readString();
        nombre = in.readString();
        fecha = in.readString();
        monto = in.readString();
        descripcion = in.readString();
        gasto_usuario = in.readString();
        gasto_codigo = in.readString();
        gasto_tipo = in.readString();
        usuario = in.readString();
        pdf = in.readString();
    }

    /**
     * Found by Android through this exact name; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Creator<Gasto> CREATOR = new Creator<Gasto>() {
        @Override
        public Gasto createFromParcel(Parcel source) {
            return new Gasto(source);
        }

        @Override
        public Gasto[] newArray(int size) {
            return new Gasto[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(id);
        out.writeString(empresa);
        out.writeString(nombre);
        out.writeString(fecha);
        out.writeString(monto);
        out.writeString(descripcion);
        out.writeString(gasto_usuario);
        out.writeString(gasto_codigo);
        out.writeString(gasto_tipo);
        out.writeString(usuario);
        out.writeString(pdf);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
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

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getGasto_usuario() {
        return gasto_usuario;
    }

    public void setGasto_usuario(String gasto_usuario) {
        this.gasto_usuario = gasto_usuario;
    }

    public String getGasto_codigo() {
        return gasto_codigo;
    }

    public void setGasto_codigo(String gasto_codigo) {
        this.gasto_codigo = gasto_codigo;
    }

    public String getGasto_tipo() {
        return gasto_tipo;
    }

    public void setGasto_tipo(String gasto_tipo) {
        this.gasto_tipo = gasto_tipo;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getPdf() {
        return pdf;
    }

    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

}
