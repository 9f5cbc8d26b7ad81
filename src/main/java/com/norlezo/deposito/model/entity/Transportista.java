/*
 * Holds one transport company's id and five text fields, can be built with or without the id, and
 * can travel in a Parcel. writeToParcel and the Parcel constructor handle the six fields in the
 * same order, the long id first.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A transport company of a client.
 */
public class Transportista implements Parcelable {

    /**
     * id is a primitive long, so it is 0 when no constructor or setter has given it a value.
     */
    private long id;
    private String nombre;
    private String contacto;
    private String telefono;
    private String direccion;
    private String cuit;

    public Transportista() {
    }

    /**
     * This constructor sets no id, leaving it 0; the six-argument constructor below starts from
     * here and then assigns id.
     */
    public Transportista(String nombre, String contacto, String telefono, String direccion, String cuit) {
        this.nombre = nombre;
        this.contacto = contacto;
        this.telefono = telefono;
        this.direccion = direccion;
        this.cuit = cuit;
    }

    public Transportista(long id, String nombre, String contacto, String telefono, String direccion, String cuit) {
        // Delegating keeps the five text fields assigned in one place, so both constructors fill
        // them identically.
        this(nombre, contacto, telefono, direccion, cuit);
        this.id = id;
    }

    protected Transportista(Parcel in) {
        // readLong must pair with writeLong: reading the id as an int would consume the wrong
        // number of bytes and shift every string read after it.
        id = in.readLong();
        nombre = in.readString();
        contacto = in.readString();
        telefono = in.readString();
        direccion = in.readString();
        cuit = in.readString();
    }

    public static final Creator<Transportista> CREATOR = new Creator<Transportista>() {
        @Override
        public Transportista createFromParcel(Parcel source) {
            return new Transportista(source);
        }

        @Override
        public Transportista[] newArray(int size) {
            return new Transportista[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeLong(id);
        out.writeString(nombre);
        out.writeString(contacto);
        out.writeString(telefono);
        out.writeString(direccion);
        out.writeString(cuit);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getContacto() {
        return contacto;
    }

    public void setContacto(String contacto) {
        this.contacto = contacto;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

}
