/*
 * Models one cheque as a mutable bean that can also be flattened into an Android Parcel, so it can
 * travel in an Intent or Bundle. The Parcel constructor and writeToParcel form a pair:
 * writeToParcel writes the id as a long, twenty-one strings and the cargado int, and the
 * constructor reads them back in the same sequence, so the two must always change together.
 * CREATOR is the hook Android calls to rebuild instances and arrays from a Parcel.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A cheque received as payment. Flags and amounts come as text from the server.
 */
public class Cheque implements Parcelable {

    /**
     * Primitive long, so an unset id reads as 0 rather than null.
     */
    private long id;
    private String banco;
    private String sucursal;
    private String serie;
    private String estado;
    /**
     * Kept as text, as are the dates below; parse before doing arithmetic or comparisons.
     */
    private String monto;
    private String cuit;
    private String fecha_emision;
    private String fecha_cobro;
    private String cliente;
    private String cliente_nombre;
    private String poseedor;
    private String descripcion_uso;
    private String pedido_id;
    private String vendedor_nombre;
    private String fecha_alta;
    private String usuario;
    private String operacion;
    private String imagen;
    private String imagen_rechazo_frente;
    private String rech_gastos;
    private String rech_intereses;
    /**
     * The one int field; written with writeInt and read with readInt, and 0 when never set.
     */
    private int cargado;

    public Cheque() {
    }

    /**
     * Reads fields strictly in the order writeToParcel wrote them: Parcel values carry no names,
     * so reading one out of place shifts every later field and yields wrong data or a failed read.
     * Strings written as null come back as null.
     */
    protected Cheque(Parcel in) {
        id = in.readLong();
        banco = in.readString();
        sucursal = in.readString();
        serie = in.readString();
        estado = in.readString();
        monto = in.readString();
        cuit = in.readString();
        fecha_emision = in.readString();
        fecha_cobro = in.readString();
        cliente = in.readString();
        cliente_nombre = in.readString();
        poseedor = in.readString();
        descripcion_uso = in.readString();
        pedido_id = in.readString();
        vendedor_nombre = in.readString();
        fecha_alta = in.readString();
        usuario = in.readString();
        operacion = in.readString();
        imagen = in.readString();
        imagen_rechazo_frente = in.readString();
        rech_gastos = in.readString();
        rech_intereses = in.readString();
        cargado = in.readInt();
    }

    /**
     * Android looks up this public static final field by name to unparcel Cheque values;
     * createFromParcel delegates to the Parcel constructor and newArray only allocates an array of
     * nulls for typed-array reads.
     */
    public static final Creator<Cheque> CREATOR = new Creator<Cheque>() {
        @Override
        public Cheque createFromParcel(Parcel source) {
            return new Cheque(source);
        }

        @Override
        public Cheque[] newArray(int size) {
            return new Cheque[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor, so no CONTENTS_FILE_DESCRIPTOR bit is
     * reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is ignored and every field is written unconditionally, so a new field
     * must be added here and at the same position in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeLong(id);
        out.writeString(banco);
        out.writeString(sucursal);
        out.writeString(serie);
        out.writeString(estado);
        out.writeString(monto);
        out.writeString(cuit);
        out.writeString(fecha_emision);
        out.writeString(fecha_cobro);
        out.writeString(cliente);
        out.writeString(cliente_nombre);
        out.writeString(poseedor);
        out.writeString(descripcion_uso);
        out.writeString(pedido_id);
        out.writeString(vendedor_nombre);
        out.writeString(fecha_alta);
        out.writeString(usuario);
        out.writeString(operacion);
        out.writeString(imagen);
        out.writeString(imagen_rechazo_frente);
        out.writeString(rech_gastos);
        out.writeString(rech_intereses);
        out.writeInt(cargado);
    }

    public long getId() {
        return id;
    }

    /**
     * Sets the id that fills the Parcel's first slot; nothing here checks for 0 or duplicates.
     */
    public void setId(long id) {
        this.id = id;
    }

    public String getBanco() {
        return banco;
    }

    public void setBanco(String banco) {
        this.banco = banco;
    }

    public String getSucursal() {
        return sucursal;
    }

    public void setSucursal(String sucursal) {
        this.sucursal = sucursal;
    }

    public String getSerie() {
        return serie;
    }

    public void setSerie(String serie) {
        this.serie = serie;
    }

    public String getEstado() {
        return estado;
    }

    /**
     * Stored verbatim; this class does not check the value against any fixed set of states.
     */
    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getFecha_emision() {
        return fecha_emision;
    }

    public void setFecha_emision(String fecha_emision) {
        this.fecha_emision = fecha_emision;
    }

    public String getFecha_cobro() {
        return fecha_cobro;
    }

    public void setFecha_cobro(String fecha_cobro) {
        this.fecha_cobro = fecha_cobro;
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

    public String getPoseedor() {
        return poseedor;
    }

    public void setPoseedor(String poseedor) {
        this.poseedor = poseedor;
    }

    public String getDescripcion_uso() {
        return descripcion_uso;
    }

    public void setDescripcion_uso(String descripcion_uso) {
        this.descripcion_uso = descripcion_uso;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }

    public String getVendedor_nombre() {
        return vendedor_nombre;
    }

    public void setVendedor_nombre(String vendedor_nombre) {
        this.vendedor_nombre = vendedor_nombre;
    }

    public String getFecha_alta() {
        return fecha_alta;
    }

    public void setFecha_alta(String fecha_alta) {
        this.fecha_alta = fecha_alta;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

    public String getOperacion() {
        return operacion;
    }

    public void setOperacion(String operacion) {
        this.operacion = operacion;
    }

    /**
     * Returns whatever text was set, null if never assigned; nothing here loads or decodes it.
     */
    public String getImagen() {
        return imagen;
    }

    public void setImagen(String imagen) {
        this.imagen = imagen;
    }

    public String getImagen_rechazo_frente() {
        return imagen_rechazo_frente;
    }

    public void setImagen_rechazo_frente(String imagen_rechazo_frente) {
        this.imagen_rechazo_frente = imagen_rechazo_frente;
    }

    public String getRech_gastos() {
        return rech_gastos;
    }

    public void setRech_gastos(String rech_gastos) {
        this.rech_gastos = rech_gastos;
    }

    public String getRech_intereses() {
        return rech_intereses;
    }

    public void setRech_intereses(String rech_intereses) {
        this.rech_intereses = rech_intereses;
    }

    /**
     * Returns the raw int as stored; the bean does not restrict it to particular values.
     */
    public int getCargado() {
        return cargado;
    }

    public void setCargado(int cargado) {
        this.cargado = cargado;
    }

}
