/*
 * Carries one stock movement record of thirteen String fields between Android components as a
 * Parcelable, with a getter and setter for each field. writeToParcel flattens the fields in one
 * fixed sequence, and the protected Parcel constructor, reached through CREATOR, reads them back
 * in that same sequence, so the two lists must stay aligned field for field. No value is parsed,
 * checked or converted, so numbers and dates stay whatever text was set.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A stock movement of a product. pedidoCategoria and pedidoDescripcion are filled by the app.
 */
public class StockMovimiento implements Parcelable {

    /**
     * Every field, stock, anterior and nuevo among them, is kept as text; nothing here compares
     * anterior with nuevo or checks stock against them.
     */
    private String codigo_producto;
    private String pedidoCategoria;
    private String pedidoDescripcion;
    private String cliente;
    private String pedido_id;
    private String vendedor;
    private String tipo_movimiento;
    private String stock;
    private String medida;
    private String anterior;
    private String nuevo;
    private String fecha;
    private String usuario;

    /**
     * Leaves all thirteen fields null; Parcel.writeString accepts null and readString returns
     * null, so an unfilled instance survives a parcel round trip unchanged.
     */
    public StockMovimiento() {
    }

    protected StockMovimiento(Parcel in) {
        // Each readString takes the next string from the parcel, so this order must mirror
        // writeToParcel exactly: if one field were dropped here, every later field would shift,
        // e.g. cliente would receive the value written for pedido_id.
        codigo_producto = in.readString();
        pedidoCategoria = in.readString();
        pedidoDescripcion = in.readString();
        cliente = in.readString();
        pedido_id = in.readString();
        vendedor = in.readString();
        tipo_movimiento = in.readString();
        stock = in.readString();
        medida = in.readString();
        anterior = in.readString();
        nuevo = in.readString();
        fecha = in.readString();
        usuario = in.readString();
    }

    /**
     * Android looks up this public static CREATOR when reading a StockMovimiento out of a Parcel;
     * createFromParcel simply hands the parcel to the protected constructor.
     */
    public static final Creator<StockMovimiento> CREATOR = new Creator<StockMovimiento>() {
        @Override
        public StockMovimiento createFromParcel(Parcel source) {
            return new StockMovimiento(source);
        }

        @Override
        public StockMovimiento[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null.
            return new StockMovimiento[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the flattened contents hold no file descriptors, which holds here since only
        // strings are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(codigo_producto);
        out.writeString(pedidoCategoria);
        out.writeString(pedidoDescripcion);
        out.writeString(cliente);
        out.writeString(pedido_id);
        out.writeString(vendedor);
        out.writeString(tipo_movimiento);
        out.writeString(stock);
        out.writeString(medida);
        out.writeString(anterior);
        out.writeString(nuevo);
        out.writeString(fecha);
        out.writeString(usuario);
    }

    public String getCodigo_producto() {
        return codigo_producto;
    }

    public void setCodigo_producto(String codigo_producto) {
        this.codigo_producto = codigo_producto;
    }

    public String getPedidoCategoria() {
        return pedidoCategoria;
    }

    public void setPedidoCategoria(String pedidoCategoria) {
        this.pedidoCategoria = pedidoCategoria;
    }

    public String getPedidoDescripcion() {
        return pedidoDescripcion;
    }

    public void setPedidoDescripcion(String pedidoDescripcion) {
        this.pedidoDescripcion = pedidoDescripcion;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getTipo_movimiento() {
        return tipo_movimiento;
    }

    public void setTipo_movimiento(String tipo_movimiento) {
        this.tipo_movimiento = tipo_movimiento;
    }

    public String getStock() {
        return stock;
    }

    public void setStock(String stock) {
        this.stock = stock;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }

    public String getAnterior() {
        return anterior;
    }

    public void setAnterior(String anterior) {
        this.anterior = anterior;
    }

    public String getNuevo() {
        return nuevo;
    }

    public void setNuevo(String nuevo) {
        this.nuevo = nuevo;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getUsuario() {
        return usuario;
    }

    public void setUsuario(String usuario) {
        this.usuario = usuario;
    }

}
