/*
 * Holds a response made of a list of Caja objects, a dolar value, six rate values, an Api object
 * and two error strings. The dolar and rate values are all kept as Strings, and every field has a
 * plain getter and setter that does no conversion.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.Caja;

import java.util.List;

/**
 *
 * Respuestas
 */
public class CajasResponse {

    /**
     * getCajas returns the stored list itself, so changes made to that list through the returned
     * reference are also seen by this object.
     */
    private List<Caja> cajas;
    /**
     * dolar and the six rate fields are Strings, so nothing here parses or checks them; a caller
     * that needs numbers must parse them and handle null or malformed text.
     */
    private String dolar;
    /**
     * The rates come in two groups, descuento and descubierto, and each group has a tna, a tea and
     * a tem variant.
     */
    private String descuento_tna;
    private String descuento_tea;
    private String descuento_tem;
    private String descubierto_tna;
    private String descubierto_tea;
    private String descubierto_tem;
    private Api api;

    /**
     * error and error_descripcion are set and read independently, and nothing here ties one to the
     * other.
     */
    private String error;
    private String error_descripcion;

    public List<Caja> getCajas() {
        return cajas;
    }

    public void setCajas(List<Caja> cajas) {
        this.cajas = cajas;
    }

    public String getDolar() {
        return dolar;
    }

    public void setDolar(String dolar) {
        this.dolar = dolar;
    }

    public String getDescuento_tna() {
        return descuento_tna;
    }

    public void setDescuento_tna(String descuento_tna) {
        this.descuento_tna = descuento_tna;
    }

    public String getDescuento_tea() {
        return descuento_tea;
    }

    public void setDescuento_tea(String descuento_tea) {
        this.descuento_tea = descuento_tea;
    }

    public String getDescuento_tem() {
        return descuento_tem;
    }

    public void setDescuento_tem(String descuento_tem) {
        this.descuento_tem = descuento_tem;
    }

    public String getDescubierto_tna() {
        return descubierto_tna;
    }

    public void setDescubierto_tna(String descubierto_tna) {
        this.descubierto_tna = descubierto_tna;
    }

    public String getDescubierto_tea() {
        return descubierto_tea;
    }

    public void setDescubierto_tea(String descubierto_tea) {
        this.descubierto_tea = descubierto_tea;
    }

    public String getDescubierto_tem() {
        return descubierto_tem;
    }

    public void setDescubierto_tem(String descubierto_tem) {
        this.descubierto_tem = descubierto_tem;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError_descripcion() {
        return error_descripcion;
    }

    public void setError_descripcion(String error_descripcion) {
        this.error_descripcion = error_descripcion;
    }
}
