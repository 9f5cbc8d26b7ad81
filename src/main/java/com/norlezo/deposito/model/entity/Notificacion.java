/*
 * Plain holder for a notification's id, sender, title, text, creation date and read flag, all
 * stored as strings with no validation. It is not Parcelable, so passing one between Android
 * components needs some route other than a Parcel.
 */
package com.norlezo.deposito.model.entity;

/**
 * A notification or message. leido is "1" once read.
 */
public class Notificacion {

    private String id;
    private String de;
    private String titulo;
    private String texto;
    private String fecha_alta;
    /**
     * Any other text is stored as is; nothing here converts it to a boolean.
     */
    private String leido;

    public Notificacion() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDe() {
        return de;
    }

    public void setDe(String de) {
        this.de = de;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getTexto() {
        return texto;
    }

    public void setTexto(String texto) {
        this.texto = texto;
    }

    public String getFecha_alta() {
        return fecha_alta;
    }

    public void setFecha_alta(String fecha_alta) {
        this.fecha_alta = fecha_alta;
    }

    public String getLeido() {
        return leido;
    }

    public void setLeido(String leido) {
        this.leido = leido;
    }

}
