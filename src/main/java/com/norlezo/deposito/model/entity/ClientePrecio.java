/*
 * Holds one client-specific product price as ten strings and makes it Parcelable so it can be
 * passed in an Intent or Bundle. writeToParcel writes the ten strings in field order and the
 * Parcel constructor reads them back in that order; CREATOR supplies the factory Android calls.
 * There is no computation, only storage and access.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A special price of a product for one client.
 */
public class ClientePrecio implements Parcelable {

    /**
     * Client and cuit are separate strings, and neither is derived from the other.
     */
    private String cliente;
    private String cuit;
    private String codigo_producto;
    private String titulo;
    /**
     * All three price figures are text; compute differences or totals only after parsing, and
     * expect null when never set.
     */
    private String precio;
    private String precio_lista;
    private String precio_lista_final;
    /**
     * Kept apart from the price text, so a price string alone does not say which currency applies.
     */
    private String precio_moneda;
    private String tipo_precio;
    /**
     * Opaque text; this class does not interpret it.
     */
    private String semaforo;

    public ClientePrecio() {
    }

    /**
     * Ten readString calls mirroring writeToParcel; since every field is a string, an out-of-order
     * read would silently swap values rather than fail.
     */
    protected ClientePrecio(Parcel in) {
        cliente = in.readString();
        cuit = in.readString();
        codigo_producto = in.readString();
        titulo = in.readString();
        precio = in.readString();
        precio_lista = in.readString();
        precio_lista_final = in.readString();
        precio_moneda = in.readString();
        tipo_precio = in.readString();
        semaforo = in.readString();
    }

    /**
     * Found by Android through this exact name; newArray only allocates.
     */
    public static final Creator<ClientePrecio> CREATOR = new Creator<ClientePrecio>() {
        @Override
        public ClientePrecio createFromParcel(Parcel source) {
            return new ClientePrecio(source);
        }

        @Override
        public ClientePrecio[] newArray(int size) {
            return new ClientePrecio[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(cliente);
        out.writeString(cuit);
        out.writeString(codigo_producto);
        out.writeString(titulo);
        out.writeString(precio);
        out.writeString(precio_lista);
        out.writeString(precio_lista_final);
        out.writeString(precio_moneda);
        out.writeString(tipo_precio);
        out.writeString(semaforo);
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getCodigo_producto() {
        return codigo_producto;
    }

    public void setCodigo_producto(String codigo_producto) {
        this.codigo_producto = codigo_producto;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getPrecio_lista() {
        return precio_lista;
    }

    public void setPrecio_lista(String precio_lista) {
        this.precio_lista = precio_lista;
    }

    public String getPrecio_lista_final() {
        return precio_lista_final;
    }

    public void setPrecio_lista_final(String precio_lista_final) {
        this.precio_lista_final = precio_lista_final;
    }

    public String getPrecio_moneda() {
        return precio_moneda;
    }

    public void setPrecio_moneda(String precio_moneda) {
        this.precio_moneda = precio_moneda;
    }

    public String getTipo_precio() {
        return tipo_precio;
    }

    public void setTipo_precio(String tipo_precio) {
        this.tipo_precio = tipo_precio;
    }

    public String getSemaforo() {
        return semaforo;
    }

    /**
     * Stores the given text as is; no set of allowed values is checked.
     */
    public void setSemaforo(String semaforo) {
        this.semaforo = semaforo;
    }

}
