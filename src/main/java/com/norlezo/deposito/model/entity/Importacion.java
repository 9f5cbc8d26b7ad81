/*
 * Holds one import's title, three dates and detail as text, and lets Android pass it between
 * components through a Parcel. The Parcel constructor and writeToParcel read and write the five
 * strings in one fixed order. A field added here must go at the same position in both, or values
 * arriving on the other side shift into the wrong fields.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An import in progress.
 */
public class Importacion implements Parcelable {

    private String titulo;
    private String fecha_alta;
    private String fecha_embarque;
    private String fecha_arribo;
    private String detalle;

    public Importacion() {
    }

    /**
     * Rebuilds an instance from a Parcel filled by writeToParcel. Reading a different number or
     * order of strings than were written assigns values to the wrong fields.
     */
    protected Importacion(Parcel in) {
        titulo = in.readString();
        fecha_alta = in.readString();
        fecha_embarque = in.readString();
        fecha_arribo = in.readString();
        detalle = in.readString();
    }

    /**
     * Parcel uses this to create instances and typed arrays when unpacking; newArray returns an
     * array whose slots are all null.
     */
    public static final Creator<Importacion> CREATOR = new Creator<Importacion>() {
        @Override
        public Importacion createFromParcel(Parcel source) {
            return new Importacion(source);
        }

        @Override
        public Importacion[] newArray(int size) {
            return new Importacion[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(titulo);
        out.writeString(fecha_alta);
        out.writeString(fecha_embarque);
        out.writeString(fecha_arribo);
        out.writeString(detalle);
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getFecha_alta() {
        return fecha_alta;
    }

    public void setFecha_alta(String fecha_alta) {
        this.fecha_alta = fecha_alta;
    }

    public String getFecha_embarque() {
        return fecha_embarque;
    }

    public void setFecha_embarque(String fecha_embarque) {
        this.fecha_embarque = fecha_embarque;
    }

    public String getFecha_arribo() {
        return fecha_arribo;
    }

    public void setFecha_arribo(String fecha_arribo) {
        this.fecha_arribo = fecha_arribo;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

}
