/*
 * Twelve string criteria for filtering cheques, passed between screens as a Parcelable:
 * writeToParcel and the Parcel constructor write and read them in one fixed order, and CREATOR
 * rebuilds instances from a Parcel. Dates and amounts are kept as text with from and to bounds,
 * and the class does not check or parse them. The no-argument constructor leaves every field null
 * until the setters fill them.
 */
package com.norlezo.deposito.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Search criteria of the cheque list.
 */
public class FilterCheque implements Parcelable {

    private String banco;
    private String serie;
    private String cuit;
    private String clienteNombre;
    private String estado;
    private String tenedor;
    private String librador;
    private String codigoOperacion;
    /**
     * Date bounds are plain strings; nothing here checks that fecha_desde precedes fecha_hasta or
     * that the text is a date.
     */
    private String fecha_desde;
    private String fecha_hasta;
    /**
     * Amount bounds are text too; no parsing or range check happens in this class.
     */
    private String monto_desde;
    private String monto_hasta;

    public FilterCheque() {
    }

    /**
     * Must read fields in exactly the order writeToParcel writes them; a Parcel has no keys, so a
     * new field has to be added at the same position in both methods, or every later value shifts
     * into the wrong field.
     */
    protected FilterCheque(Parcel in) {
        banco = in.readString();
        serie = in.readString();
        cuit = in.readString();
        clienteNombre = in.readString();
        estado = in.readString();
        tenedor = in.readString();
        librador = in.readString();
        codigoOperacion = in.readString();
        fecha_desde = in.readString();
        fecha_hasta = in.readString();
        monto_desde = in.readString();
        monto_hasta = in.readString();
    }

    /**
     * Android needs this public static field named CREATOR to rebuild the object, for example when
     * it is read back from an Intent extra.
     */
    public static final Creator<FilterCheque> CREATOR = new Creator<FilterCheque>() {
        @Override
        public FilterCheque createFromParcel(Parcel source) {
            return new FilterCheque(source);
        }

        @Override
        public FilterCheque[] newArray(int size) {
            // Returns an array of nulls of the requested size, used when an array of FilterCheque
            // is unparcelled.
            return new FilterCheque[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because no field is a file descriptor.
        return 0;
    }

    /**
     * writeString accepts null, so criteria left unset come back as null after unparcelling rather
     * than as empty strings.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(banco);
        out.writeString(serie);
        out.writeString(cuit);
        out.writeString(clienteNombre);
        out.writeString(estado);
        out.writeString(tenedor);
        out.writeString(librador);
        out.writeString(codigoOperacion);
        out.writeString(fecha_desde);
        out.writeString(fecha_hasta);
        out.writeString(monto_desde);
        // monto_hasta is last here and last in the constructor; a new field goes after it in both
        // places.
        out.writeString(monto_hasta);
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getClienteNombre() {
        return clienteNombre;
    }

    public void setClienteNombre(String clienteNombre) {
        this.clienteNombre = clienteNombre;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getTenedor() {
        return tenedor;
    }

    public void setTenedor(String tenedor) {
        this.tenedor = tenedor;
    }

    public String getLibrador() {
        return librador;
    }

    public void setLibrador(String librador) {
        this.librador = librador;
    }

    public String getCodigoOperacion() {
        return codigoOperacion;
    }

    public void setCodigoOperacion(String codigoOperacion) {
        this.codigoOperacion = codigoOperacion;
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

}
