/*
 * Represents a note tied to another record through tabla_id. It holds the note text, three flags
 * named administracion, deposito and cliente, an alert flag, a date and a user. It can be built
 * empty, from seven values without date or user, or from a Parcel. The Parcel constructor and
 * writeToParcel handle the nine strings in the same order, so both must change together.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A note of an order, client or cheque. administracion, deposito, cliente and alerta are
 * "1" or "0".
 */
public class Nota implements Parcelable {

    private String id;
    private String tabla_id;
    private String nota;
    /**
     * The flags are plain Strings, so any value is stored as given; nothing here limits them to
     * the documented ones.
     */
    private String administracion;
    private String deposito;
    private String cliente;
    private String alerta;
    private String fecha;
    private String usuario;

    public Nota() {
    }

    /**
     * Sets the first seven fields only, so fecha and usuario stay null until their setters are
     * called. The Parcel round trip keeps nulls, so they are still null after unparceling.
     */
    public Nota(String id, String tabla_id, String nota, String administracion, String deposito, String cliente, String alerta) {
        this.id = id;
        this.tabla_id = tabla_id;
        this.nota = nota;
        this.administracion = administracion;
        this.deposito = deposito;
        this.cliente = cliente;
        this.alerta = alerta;
    }

    /**
     * Reads nine strings in field declaration order; writeToParcel must write them in this same
     * sequence.
     */
    protected Nota(Parcel in) {
        id = in.readString();
        tabla_id = in.readString();
        nota = in.readString();
        administracion = in.readString();
        deposito = in.readString();
        cliente = in.readString();
        alerta = in.readString();
        fecha = in.readString();
        usuario = in.readString();
    }

    /**
     * Android calls this factory when unpacking a Nota from a Parcel or building a typed array;
     * the array's slots start as null.
     */
    public static final Creator<Nota> CREATOR = new Creator<Nota>() {
        @Override
        public Nota createFromParcel(Parcel source) {
            return new Nota(source);
        }

        @Override
        public Nota[] newArray(int size) {
            return new Nota[size];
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
        out.writeString(tabla_id);
        out.writeString(nota);
        out.writeString(administracion);
        out.writeString(deposito);
        out.writeString(cliente);
        out.writeString(alerta);
        out.writeString(fecha);
        out.writeString(usuario);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTabla_id() {
        return tabla_id;
    }

    public void setTabla_id(String tabla_id) {
        this.tabla_id = tabla_id;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
    }

    public String getAdministracion() {
        return administracion;
    }

    public void setAdministracion(String administracion) {
        this.administracion = administracion;
    }

    public String getDeposito() {
        return deposito;
    }

    public void setDeposito(String deposito) {
        this.deposito = deposito;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getAlerta() {
        return alerta;
    }

    public void setAlerta(String alerta) {
        this.alerta = alerta;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

}
