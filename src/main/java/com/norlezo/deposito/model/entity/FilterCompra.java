/*
 * Holds search criteria for the purchase and expense lists and carries them between Android
 * components as a Parcelable. All ten fields are strings written and read in one fixed order by
 * writeToParcel and the Parcel constructor, and the getters and setters store them without
 * validation.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Search criteria of the purchase and expense lists.
 */
public class FilterCompra implements Parcelable {

    /**
     * fecha_desde, fecha_hasta, monto_desde and monto_hasta form two ranges whose bounds are
     * stored separately; nothing here checks that a lower bound is not above its upper bound, or
     * that a bound parses as a date or number.
     */
    private String fecha_desde;
    private String fecha_hasta;
    private String monto_desde;
    private String monto_hasta;
    private String empresa;
    /**
     * A string here, unlike the long cuit in Empresa, so leading zeros or separators are kept as
     * entered.
     */
    private String cuit;
    private String tipo_comprobante;
    private String numero_comprobante;
    /**
     * gasto_codigo and tipo_gasto are free strings; this class does not look them up in any list
     * of codes.
     */
    private String gasto_codigo;
    private String tipo_gasto;

    public FilterCompra() {
    }

    /**
     * Reads in the order writeToParcel writes; if one read were dropped, for example
     * numero_comprobante, gasto_codigo would receive that number and tipo_gasto the code.
     */
    protected FilterCompra(Parcel in) {
        fecha_desde = in.readString();
        fecha_hasta = in.readString();
        monto_desde = in.readString();
        monto_hasta = in.readString();
        empresa = in.readString();
        cuit = in.readString();
        tipo_comprobante = in.readString();
        numero_comprobante = in.readString();
        gasto_codigo = in.readString();
        tipo_gasto = in.readString();
    }

    /**
     * Android rebuilds instances through this field, found by its exact name; newArray returns an
     * array of nulls.
     */
    public static final Creator<FilterCompra> CREATOR = new Creator<FilterCompra>() {
        @Override
        public FilterCompra createFromParcel(Parcel source) {
            return new FilterCompra(source);
        }

        @Override
        public FilterCompra[] newArray(int size) {
            return new FilterCompra[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(fecha_desde);
        out.writeString(fecha_hasta);
        out.writeString(monto_desde);
        out.writeString(monto_hasta);
        out.writeString(empresa);
        out.writeString(cuit);
        out.writeString(tipo_comprobante);
        out.writeString(numero_comprobante);
        out.writeString(gasto_codigo);
        out.writeString(tipo_gasto);
    }

    public String getFecha_desde() {
        return fecha_desde;
    }

    public void setFecha_desde(String fecha_desde) {
        this.fecha_desde = fecha_desde;
    }

    public String getFecha_hasta() {
        return fecha_hasta;
    }

    public void setFecha_hasta(String fecha_hasta) {
        this.fecha_hasta = fecha_hasta;
    }

    public String getMonto_desde() {
        return monto_desde;
    }

    public void setMonto_desde(String monto_desde) {
        this.monto_desde = monto_desde;
    }

    public String getMonto_hasta() {
        return monto_hasta;
    }

    public void setMonto_hasta(String monto_hasta) {
        this.monto_hasta = monto_hasta;
    }

    public String getEmpresa() {
        return empresa;
    }

    public void setEmpresa(String empresa) {
        this.empresa = empresa;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getTipo_comprobante() {
        return tipo_comprobante;
    }

    public void setTipo_comprobante(String tipo_comprobante) {
        this.tipo_comprobante = tipo_comprobante;
    }

    public String getNumero_comprobante() {
        return numero_comprobante;
    }

    public void setNumero_comprobante(String numero_comprobante) {
        this.numero_comprobante = numero_comprobante;
    }

    public String getGasto_codigo() {
        return gasto_codigo;
    }

    public void setGasto_codigo(String gasto_codigo) {
        this.gasto_codigo = gasto_codigo;
    }

    public String getTipo_gasto() {
        return tipo_gasto;
    }

    public void setTipo_gasto(String tipo_gasto) {
        this.tipo_gasto = tipo_gasto;
    }

}
