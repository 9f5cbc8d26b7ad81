/*
 * Holds one client contact as plain string fields plus an int selection flag, and lets Android
 * carry it between components as a Parcelable. Writing and reading go through writeToParcel and
 * the Parcel constructor, which must walk the fields in the same sequence: fourteen strings from
 * nombre to facturacion, then checked as an int. The getters and setters only read and store
 * values, with no checks or conversion, so a new instance from the no-arg constructor has every
 * string null and checked 0 until set.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A contact person of a client. avisos, entregas and facturacion are "1" or "0"; checked is the
 * selection state of the row (1 or 0).
 */
public class Contacto implements Parcelable {

    private String nombre;
    private String apellido;
    private String email;
    private String cargo;
    private String celular;
    private String fijo;
    private String nota;
    private String vendedor;
    private String cliente_nombre;
    private String cliente_nombre_corto;
    private String cliente_cuit;
    /**
     * Nothing in the setters limits avisos, entregas or facturacion to "1" or "0"; any string, or
     * null, is kept and parceled as given.
     */
    private String avisos;
    private String entregas;
    private String facturacion;
    /**
     * An int rather than a boolean, so it travels with writeInt and readInt; it is 0 on a new
     * instance until a caller sets it.
     */
    private int checked;

    public Contacto() {
    }

    /**
     * Reads the values back in the order writeToParcel wrote them; Parcel keeps no field names, so
     * reading email before apellido would put the apellido value into email and shift every later
     * field by one, ending with readInt landing on a string slot.
     */
    protected Contacto(Parcel in) {
        nombre = in.readString();
        apellido = in.readString();
        email = in.readString();
        cargo = in.readString();
        celular = in.readString();
        fijo = in.readString();
        nota = in.readString();
        vendedor = in.readString();
        cliente_nombre = in.readString();
        cliente_nombre_corto = in.readString();
        cliente_cuit = in.readString();
        avisos = in.readString();
        entregas = in.readString();
        facturacion = in.readString();
        checked = in.readInt();
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild instances;
     * createFromParcel delegates to the Parcel constructor and newArray only allocates an array of
     * nulls.
     */
    public static final Creator<Contacto> CREATOR = new Creator<Contacto>() {
        @Override
        public Contacto createFromParcel(Parcel source) {
            return new Contacto(source);
        }

        @Override
        public Contacto[] newArray(int size) {
            return new Contacto[size];
        }
    };

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(nombre);
        out.writeString(apellido);
        out.writeString(email);
        out.writeString(cargo);
        out.writeString(celular);
        out.writeString(fijo);
        out.writeString(nota);
        out.writeString(vendedor);
        out.writeString(cliente_nombre);
        out.writeString(cliente_nombre_corto);
        out.writeString(cliente_cuit);
        out.writeString(avisos);
        out.writeString(entregas);
        out.writeString(facturacion);
        // Written last, after the fourteen strings, so a new field added to both methods at the
        // end keeps every existing position unchanged.
        out.writeInt(checked);
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getApellido() {
        return apellido;
    }

    public void setApellido(String apellido) {
        this.apellido = apellido;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCargo() {
        return cargo;
    }

    public void setCargo(String cargo) {
        this.cargo = cargo;
    }

    public String getCelular() {
        return celular;
    }

    public void setCelular(String celular) {
        this.celular = celular;
    }

    public String getFijo() {
        return fijo;
    }

    public void setFijo(String fijo) {
        this.fijo = fijo;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getCliente_nombre() {
        return cliente_nombre;
    }

    public void setCliente_nombre(String cliente_nombre) {
        this.cliente_nombre = cliente_nombre;
    }

    public String getCliente_nombre_corto() {
        return cliente_nombre_corto;
    }

    public void setCliente_nombre_corto(String cliente_nombre_corto) {
        this.cliente_nombre_corto = cliente_nombre_corto;
    }

    public String getCliente_cuit() {
        return cliente_cuit;
    }

    public void setCliente_cuit(String cliente_cuit) {
        this.cliente_cuit = cliente_cuit;
    }

    public String getAvisos() {
        return avisos;
    }

    public void setAvisos(String avisos) {
        this.avisos = avisos;
    }

    public String getEntregas() {
        return entregas;
    }

    public void setEntregas(String entregas) {
        this.entregas = entregas;
    }

    public String getFacturacion() {
        return facturacion;
    }

    public void setFacturacion(String facturacion) {
        this.facturacion = facturacion;
    }

    public int getChecked() {
        return checked;
    }

    public void setChecked(int checked) {
        this.checked = checked;
    }

}
