/*
 * Stores one client note as a mutable bean of eight strings and parcels it so it can be placed in
 * an Intent or Bundle or nested in another Parcelable's typed list, as ClienteNotaDeposito does.
 * writeToParcel and the Parcel constructor move the eight strings in the same sequence, and
 * CREATOR rebuilds instances from that stream.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A follow-up note of a client. administracion, deposito, cliente and alerta are "1" or "0".
 */
public class ClienteNota implements Parcelable {

    /**
     * The id is text here, unlike the numeric ids of Cheque and Caja.
     */
    private String id;
    private String nota;
    private String usuario;
    private String fecha;
    /**
     * These markers are strings, so compare them with "1".equals(value) rather than ==; a null
     * means never set.
     */
    private String administracion;
    private String deposito;
    private String cliente;
    private String alerta;

    public ClienteNota() {
    }

    /**
     * Eight readString calls in write order; nulls written by writeToParcel come back as null.
     */
    protected ClienteNota(Parcel in) {
        id = in.readString();
        nota = in.readString();
        usuario = in.readString();
        fecha = in.readString();
        administracion = in.readString();
        deposito = in.readString();
        cliente = in.readString();
        alerta = in.readString();
    }

    /**
     * Also used by ClienteNotaDeposito when it rebuilds its list of follow-up notes.
     */
    public static final Creator<ClienteNota> CREATOR = new Creator<ClienteNota>() {
        @Override
        public ClienteNota createFromParcel(Parcel source) {
            return new ClienteNota(source);
        }

        @Override
        public ClienteNota[] newArray(int size) {
            return new ClienteNota[size];
        }
    };

    /**
     * 0: no file descriptors are parcelled.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(id);
        out.writeString(nota);
        out.writeString(usuario);
        out.writeString(fecha);
        out.writeString(administracion);
        out.writeString(deposito);
        out.writeString(cliente);
        out.writeString(alerta);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNota() {
        return nota;
    }

    public void setNota(String nota) {
        this.nota = nota;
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

    /**
     * Stores any string; values other than "1" or "0" are not rejected.
     */
    public void setAlerta(String alerta) {
        this.alerta = alerta;
    }

}
