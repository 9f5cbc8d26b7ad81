/*
 * Groups a product's catalogue texts, its image list and its variants in one mutable bean, read
 * and written only through plain accessors.
 */
package com.norlezo.deposito.model.entity;

import java.util.List;

/**
 * A catalogue entry of a product: texts, images and its variants.
 */
public class Catalogo {

    private String codigo_catalogo;
    private String codigo;
    private String titulo;
    private String descripcion;
    private String ficha;
    private String detalle;
    /**
     * Image entries are held as an array; it is null until set, as is the variant list.
     */
    private String[] imagenes;
    private List<Variante> variantes;

    public Catalogo() {
    }

    public String getCodigo_catalogo() {
        return codigo_catalogo;
    }

    public void setCodigo_catalogo(String codigo_catalogo) {
        this.codigo_catalogo = codigo_catalogo;
    }

    public String getCodigo() {
        return codigo;
    }

    public void setCodigo(String codigo) {
        this.codigo = codigo;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getFicha() {
        return ficha;
    }

    public void setFicha(String ficha) {
        this.ficha = ficha;
    }

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    /**
     * Returns the stored array itself, so writes into it change this object.
     */
    public String[] getImagenes() {
        return imagenes;
    }

    public void setImagenes(String[] imagenes) {
        this.imagenes = imagenes;
    }

    /**
     * Returns the stored list itself; adding or removing variants through it alters this entry.
     */
    public List<Variante> getVariantes() {
        return variantes;
    }

    /**
     * Keeps the given list by reference; later changes the caller makes to it show up here.
     */
    public void setVariantes(List<Variante> variantes) {
        this.variantes = variantes;
    }

}
