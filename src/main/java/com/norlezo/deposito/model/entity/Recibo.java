/*
 * Carries one receipt's data, a numeric id and 21 text fields, between Android components through
 * Parcel. The Parcel constructor reads and writeToParcel writes the id first as a long and then
 * each string in one fixed sequence, and CREATOR lets Android rebuild instances. Amounts such as
 * total, efectivo, cheques_monto and dolares are plain text and are neither summed nor checked
 * against each other here. Accessors read and write fields directly with no validation.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A receipt. cheques_listado lists the cheques it covers.
 */
public class Recibo implements Parcelable {

    /**
     * Primitive long, so a receipt built with the no-argument constructor has id 0, never null,
     * until setId is called.
     */
    private long id;
    private String numero;
    private String anio;
    private String fecha;
    private String lugar;
    private String comprobante;
    private String cliente;
    private String cliente_nombre;
    private String cliente_cuit;
    private String vendedor;
    private String vendedor_nombre;
    private String usuario;
    private String usuario_nombre;
    /**
     * Links to an order only by its text value; no order object is held, unlike Producto, which
     * keeps a Pedido reference.
     */
    private String pedido_id;
    /**
     * total is not derived from the payment parts; efectivo "100" and cheques_monto "50" leave
     * total untouched unless it is set to "150" explicitly.
     */
    private String total;
    private String efectivo;
    private String cheques_monto;
    /**
     * A single string, so whatever list format the cheques use is opaque here and must be parsed
     * by whoever reads it.
     */
    private String cheques_listado;
    private String dolares;
    private String representante_nombre;
    private String representante_dni;
    private String pdf;

    public Recibo() {
    }

    /**
     * Reads the id with readLong before any string; reading it with another method or in another
     * position would misalign every later field.
     */
    protected Recibo(Parcel in) {
        id = in.readLong();
        numero = in.readString();
        anio = in.readString();
        fecha = in.readString();
        lugar = in.readString();
        comprobante = in.readString();
        cliente = in.readString();
        cliente_nombre = in.readString();
        cliente_cuit = in.readString();
        vendedor = in.readString();
        vendedor_nombre = in.readString();
        usuario = in.readString();
        usuario_nombre = in.readString();
        pedido_id = in.readString();
        total = in.readString();
        efectivo = in.readString();
        cheques_monto = in.readString();
        cheques_listado = in.readString();
        dolares = in.readString();
        representante_nombre = in.readString();
        representante_dni = in.readString();
        pdf = in.readString();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild a Recibo from a
     * Parcel; renaming it or making it non-static breaks unparcelling.
     */
    public static final Creator<Recibo> CREATOR = new Creator<Recibo>() {
        @Override
        public Recibo createFromParcel(Parcel source) {
            return new Recibo(source);
        }

        @Override
        public Recibo[] newArray(int size) {
            return new Recibo[size];
        }
    };

    /**
     * Zero because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeLong(id);
        out.writeString(numero);
        out.writeString(anio);
        out.writeString(fecha);
        out.writeString(lugar);
        out.writeString(comprobante);
        out.writeString(cliente);
        out.writeString(cliente_nombre);
        out.writeString(cliente_cuit);
        out.writeString(vendedor);
        out.writeString(vendedor_nombre);
        out.writeString(usuario);
        out.writeString(usuario_nombre);
        out.writeString(pedido_id);
        out.writeString(total);
        out.writeString(efectivo);
        out.writeString(cheques_monto);
        out.writeString(cheques_listado);
        out.writeString(dolares);
        out.writeString(representante_nombre);
        out.writeString(representante_dni);
        // pdf is written last, matching the last read in the Parcel constructor; any new field
        // must be appended in both places at the same point.
        out.writeString(pdf);
    }

    public long getId() {
        return id;
    }

    /**
     * Overwrites the id; the value 0 given by the no-argument constructor is not treated specially
     * anywhere in this class.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getNumero() {
        return numero;
    }

    public void setNumero(String numero) {
        this.numero = numero;
    }

    public String getAnio() {
        return anio;
    }

    public void setAnio(String anio) {
        this.anio = anio;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getLugar() {
        return lugar;
    }

    public void setLugar(String lugar) {
        this.lugar = lugar;
    }

    public String getComprobante() {
        return comprobante;
    }

    public void setComprobante(String comprobante) {
        this.comprobante = comprobante;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getCliente_nombre() {
        return cliente_nombre;
    }

    public void setCliente_nombre(String cliente_nombre) {
        this.cliente_nombre = cliente_nombre;
    }

    public String getCliente_cuit() {
        return cliente_cuit;
    }

    public void setCliente_cuit(String cliente_cuit) {
        this.cliente_cuit = cliente_cuit;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getVendedor_nombre() {
        return vendedor_nombre;
    }

    public void setVendedor_nombre(String vendedor_nombre) {
        this.vendedor_nombre = vendedor_nombre;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getUsuario_nombre() {
        return usuario_nombre;
    }

    public void setUsuario_nombre(String usuario_nombre) {
        this.usuario_nombre = usuario_nombre;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public String getEfectivo() {
        return efectivo;
    }

    public void setEfectivo(String efectivo) {
        this.efectivo = efectivo;
    }

    public String getCheques_monto() {
        return cheques_monto;
    }

    public void setCheques_monto(String cheques_monto) {
        this.cheques_monto = cheques_monto;
    }

    public String getCheques_listado() {
        return cheques_listado;
    }

    /**
     * Stores the text as given; no parsing or validation of the cheque list happens here.
     */
    public void setCheques_listado(String cheques_listado) {
        this.cheques_listado = cheques_listado;
    }

    public String getDolares() {
        return dolares;
    }

    public void setDolares(String dolares) {
        this.dolares = dolares;
    }

    public String getRepresentante_nombre() {
        return representante_nombre;
    }

    public void setRepresentante_nombre(String representante_nombre) {
        this.representante_nombre = representante_nombre;
    }

    public String getRepresentante_dni() {
        return representante_dni;
    }

    public void setRepresentante_dni(String representante_dni) {
        this.representante_dni = representante_dni;
    }

    public String getPdf() {
        return pdf;
    }

    /**
     * Stores the text as given; nothing here checks or opens it.
     */
    public void setPdf(String pdf) {
        this.pdf = pdf;
    }

}
