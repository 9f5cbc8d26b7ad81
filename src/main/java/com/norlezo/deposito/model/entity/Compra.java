/*
 * Holds one purchase record as twenty strings in a mutable bean and implements Parcelable so the
 * record, draft or not, can be carried in an Intent or Bundle or saved in instance state.
 * writeToParcel writes the strings in declaration order and the Parcel constructor reads them back
 * in that order, with CREATOR as Android's entry point for rebuilding. No total or tax is computed
 * here; every figure is stored exactly as the setters received it.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A purchase with invoice (also the draft kept while the voucher is scanned).
 */
public class Compra implements Parcelable {

    private String id;
    /**
     * Second Parcel slot; its position, not its name, links the read and the write.
     */
    private String cajaId;
    private String empresa;
    private String cuit;
    private String nombre;
    private String fecha;
    /**
     * Point of sale, voucher type and number stay text, so leading zeros such as "0003" are kept
     * as entered.
     */
    private String punto_venta;
    private String tipo_comprobante;
    private String numero_comprobante;
    /**
     * Net, tax and total figures are independent strings; total is not checked against neto plus
     * iva, iva2, iibb and no_gravado, so keep them consistent when editing.
     */
    private String neto;
    private String iva;
    private String iva2;
    private String iibb;
    private String no_gravado;
    private String total;
    /**
     * The three gasto_ values are separate strings with no link enforced between them.
     */
    private String gasto_usuario;
    private String gasto_codigo;
    private String gasto_tipo;
    private String descripcion;
    /**
     * Plain text; nothing here opens, reads or validates what it refers to.
     */
    private String pdf;

    public Compra() {
    }

    /**
     * Twenty readString calls in write order; because all fields share one type, reading two out
     * of place swaps them silently instead of failing.
     */
    protected Compra(Parcel in) {
        id = in.readString();
        cajaId = in.readString();
        empresa = in.readString();
        cuit = in.readString();
        nombre = in.readString();
        fecha = in.readString();
        punto_venta = in.readString();
        tipo_comprobante = in.readString();
        numero_comprobante = in.readString();
        neto = in.readString();
        iva = in.readString();
        iva2 = in.readString();
        iibb = in.readString();
        no_gravado = in.readString();
        total = in.readString();
        gasto_usuario = in.readString();
        gasto_codigo = in.readString();
        gasto_tipo = in.readString();
        descripcion = in.readString();
        pdf = in.readString();
    }

    /**
     * Must stay public static final and named CREATOR for Android to unparcel Compra values.
     */
    public static final Creator<Compra> CREATOR = new Creator<Compra>() {
        @Override
        public Compra createFromParcel(Parcel source) {
            return new Compra(source);
        }

        @Override
        public Compra[] newArray(int size) {
            return new Compra[size];
        }
    };

    /**
     * 0, as no file descriptor is written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored; a field added to the class must be written here and read at
     * the same position in the constructor, or every later value shifts.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(id);
        out.writeString(cajaId);
        out.writeString(empresa);
        out.writeString(cuit);
        out.writeString(nombre);
        out.writeString(fecha);
        out.writeString(punto_venta);
        out.writeString(tipo_comprobante);
        out.writeString(numero_comprobante);
        out.writeString(neto);
        out.writeString(iva);
        out.writeString(iva2);
        out.writeString(iibb);
        out.writeString(no_gravado);
        out.writeString(total);
        out.writeString(gasto_usuario);
        out.writeString(gasto_codigo);
        out.writeString(gasto_tipo);
        out.writeString(descripcion);
        out.writeString(pdf);
    }

    public String getId() {
        return id;
    }

    /**
     * Text id; an unset one stays null, not 0.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getCajaId() {
        return cajaId;
    }

    public void setCajaId(String cajaId) {
        this.cajaId = cajaId;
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

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getPunto_venta() {
        return punto_venta;
    }

    public void setPunto_venta(String punto_venta) {
        this.punto_venta = punto_venta;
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

    public String getNeto() {
        return neto;
    }

    public void setNeto(String neto) {
        this.neto = neto;
    }

    public String getIva() {
        return iva;
    }

    public void setIva(String iva) {
        this.iva = iva;
    }

    public String getIva2() {
        return iva2;
    }

    public void setIva2(String iva2) {
        this.iva2 = iva2;
    }

    public String getIibb() {
        return iibb;
    }

    public void setIibb(String iibb) {
        this.iibb = iibb;
    }

    public String getNo_gravado() {
        return no_gravado;
    }

    public void setNo_gravado(String no_gravado) {
        this.no_gravado = no_gravado;
    }

    public String getTotal() {
        return total;
    }

    /**
     * Stores the text unchanged; no recalculation of other fields follows.
     */
    public void setTotal(String total) {
        this.total = total;
    }

    public String getGasto_usuario() {
        return gasto_usuario;
    }

    public void setGasto_usuario(String gasto_usuario) {
        this.gasto_usuario = gasto_usuario;
    }

    public String getGasto_codigo() {
        return gasto_codigo;
    }

    public void setGasto_codigo(String gasto_codigo) {
        this.gasto_codigo = gasto_codigo;
    }

    public String getGasto_tipo() {
        return gasto_tipo;
    }

    public void setGasto_tipo(String gasto_tipo) {
        this.gasto_tipo = gasto_tipo;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getPdf() {
        return pdf;
    }

    /**
     * Replaces only this field; no other field tracks it.
     */
    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

}
