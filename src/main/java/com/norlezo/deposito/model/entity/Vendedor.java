/*
 * Carries a seller's nombre and usuario strings and can travel in a Parcel.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A seller.
 */
public class Vendedor implements Parcelable {

    private String nombre;
    private String usuario;

    public Vendedor() {
    }

    protected Vendedor(Parcel in) {
        // Reads nombre then usuario, the order writeToParcel writes them; swapping either side
        // would silently swap the two values, since both are strings.
        nombre = in.readString();
        usuario = in.readString();
    }

    public static final Creator<Vendedor> CREATOR = new Creator<Vendedor>() {
        @Override
        public Vendedor createFromParcel(Parcel source) {
            return new Vendedor(source);
        }

        @Override
        public Vendedor[] newArray(int size) {
            // Returns a Vendedor array of the given size with every slot null.
            return new Vendedor[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero: only strings are flattened, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(nombre);
        out.writeString(usuario);
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

}
