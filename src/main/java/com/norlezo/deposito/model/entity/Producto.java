/*
 * Holds one product as a flat set of strings, either from the price list or as a line of an order,
 * and moves it between Android components through Parcel. The Parcel constructor and writeToParcel
 * must handle the 27 string fields and the nested Pedido in one fixed sequence, and CREATOR is the
 * entry point Android calls to rebuild instances. Every price, stock and quantity value is kept as
 * text, so any arithmetic on them must parse them first. Getters and setters read and write the
 * fields directly, with no validation.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A product of the price list, or a product line of an order (cantidad, medida, precio_monto,
 * total_monto, pedido).
 */
public class Producto implements Parcelable {

    /**
     * Every field starts as null under the no-argument constructor, and null survives a Parcel
     * round trip because writeString and readString carry null back as null.
     */
    private String producto_id;
    private String codigo_unico;
    private String codigo_producto;
    private String titulo;
    private String descripcion;
    private String color;
    private String categoria_id;
    private String categoria_nombre;
    private String catalogo;
    /**
     * precio and the precio_* fields below are independent strings; nothing here keeps them
     * consistent, so changing one never updates another.
     */
    private String precio;
    private String precio_moneda;
    private String precio_monto;
    private String tipo_precio;
    private String precio_c1;
    private String precio_c2;
    private String precio_c3;
    private String precio_mayorista;
    private String precio_minorista;
    private String precio_minimo_final_autorizado;
    /**
     * The three stock values are text, so this class never checks that reservado plus disponible
     * matches real.
     */
    private String stock_real;
    private String stock_disponible;
    private String stock_reservado;
    /**
     * cantidad, medida, precio_monto and total_monto are only text; a line with cantidad "3" and
     * precio_monto "10" does not get total_monto "30" from this class, it must be set explicitly.
     */
    private String cantidad;
    private String medida;
    private String tipo_venta;
    private String rollos;
    private String total_monto;
    /**
     * Kept as a reference and parcelled as a nested Parcelable; it stays null for a product that
     * was never given an order, and that null is carried through the Parcel.
     */
    private Pedido pedido;

    /**
     * Leaves every field null; values are filled one by one through the setters.
     */
    public Producto() {
    }

    /**
     * Rebuilds an instance by reading in the exact sequence writeToParcel writes; adding a field
     * to one method but not the other shifts every later value into the wrong field.
     */
    protected Producto(Parcel in) {
        producto_id = in.readString();
        codigo_unico = in.readString();
        codigo_producto = in.readString();
        titulo = in.readString();
        descripcion = in.readString();
        color = in.readString();
        categoria_id = in.readString();
        categoria_nombre = in.readString();
        catalogo = in.readString();
        precio = in.readString();
        precio_moneda = in.readString();
        precio_monto = in.readString();
        tipo_precio = in.readString();
        precio_c1 = in.readString();
        precio_c2 = in.readString();
        precio_c3 = in.readString();
        precio_mayorista = in.readString();
        precio_minorista = in.readString();
        precio_minimo_final_autorizado = in.readString();
        stock_real = in.readString();
        stock_disponible = in.readString();
        stock_reservado = in.readString();
        cantidad = in.readString();
        medida = in.readString();
        tipo_venta = in.readString();
        rollos = in.readString();
        total_monto = in.readString();
        // Pedido's class loader is passed so the nested object's class can be found while
        // unparcelling; a null written by writeParcelable comes back as null.
        pedido = in.readParcelable(Pedido.class.getClassLoader());
    }

    /**
     * Android finds this public static field by the name CREATOR to unparcel Producto, for example
     * when it is read from an Intent extra or a Bundle; renaming it or making it non-static breaks
     * that lookup.
     */
    public static final Creator<Producto> CREATOR = new Creator<Producto>() {
        @Override
        public Producto createFromParcel(Parcel source) {
            return new Producto(source);
        }

        @Override
        public Producto[] newArray(int size) {
            return new Producto[size];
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
        out.writeString(producto_id);
        out.writeString(codigo_unico);
        out.writeString(codigo_producto);
        out.writeString(titulo);
        out.writeString(descripcion);
        out.writeString(color);
        out.writeString(categoria_id);
        out.writeString(categoria_nombre);
        out.writeString(catalogo);
        out.writeString(precio);
        out.writeString(precio_moneda);
        out.writeString(precio_monto);
        out.writeString(tipo_precio);
        out.writeString(precio_c1);
        out.writeString(precio_c2);
        out.writeString(precio_c3);
        out.writeString(precio_mayorista);
        out.writeString(precio_minorista);
        out.writeString(precio_minimo_final_autorizado);
        out.writeString(stock_real);
        out.writeString(stock_disponible);
        out.writeString(stock_reservado);
        out.writeString(cantidad);
        out.writeString(medida);
        out.writeString(tipo_venta);
        out.writeString(rollos);
        out.writeString(total_monto);
        // flags are passed through so the nested Pedido is written under the same conditions as
        // this object.
        out.writeParcelable(pedido, flags);
    }

    public String getProducto_id() {
        return producto_id;
    }

    public void setProducto_id(String producto_id) {
        this.producto_id = producto_id;
    }

    public String getCodigo_unico() {
        return codigo_unico;
    }

    public void setCodigo_unico(String codigo_unico) {
        this.codigo_unico = codigo_unico;
    }

    public String getCodigo_producto() {
        return codigo_producto;
    }

    public void setCodigo_producto(String codigo_producto) {
        this.codigo_producto = codigo_producto;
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

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getCategoria_id() {
        return categoria_id;
    }

    public void setCategoria_id(String categoria_id) {
        this.categoria_id = categoria_id;
    }

    public String getCategoria_nombre() {
        return categoria_nombre;
    }

    public void setCategoria_nombre(String categoria_nombre) {
        this.categoria_nombre = categoria_nombre;
    }

    public String getCatalogo() {
        return catalogo;
    }

    public void setCatalogo(String catalogo) {
        this.catalogo = catalogo;
    }

    public String getPrecio() {
        return precio;
    }

    public void setPrecio(String precio) {
        this.precio = precio;
    }

    public String getPrecio_moneda() {
        return precio_moneda;
    }

    public void setPrecio_moneda(String precio_moneda) {
        this.precio_moneda = precio_moneda;
    }

    public String getPrecio_monto() {
        return precio_monto;
    }

    public void setPrecio_monto(String precio_monto) {
        this.precio_monto = precio_monto;
    }

    public String getTipo_precio() {
        return tipo_precio;
    }

    public void setTipo_precio(String tipo_precio) {
        this.tipo_precio = tipo_precio;
    }

    public String getPrecio_c1() {
        return precio_c1;
    }

    public void setPrecio_c1(String precio_c1) {
        this.precio_c1 = precio_c1;
    }

    public String getPrecio_c2() {
        return precio_c2;
    }

    public void setPrecio_c2(String precio_c2) {
        this.precio_c2 = precio_c2;
    }

    public String getPrecio_c3() {
        return precio_c3;
    }

    public void setPrecio_c3(String precio_c3) {
        this.precio_c3 = precio_c3;
    }

    public String getPrecio_mayorista() {
        return precio_mayorista;
    }

    public void setPrecio_mayorista(String precio_mayorista) {
        this.precio_mayorista = precio_mayorista;
    }

    public String getPrecio_minorista() {
        return precio_minorista;
    }

    public void setPrecio_minorista(String precio_minorista) {
        this.precio_minorista = precio_minorista;
    }

    public String getPrecio_minimo_final_autorizado() {
        return precio_minimo_final_autorizado;
    }

    public void setPrecio_minimo_final_autorizado(String precio_minimo_final_autorizado) {
        this.precio_minimo_final_autorizado = precio_minimo_final_autorizado;
    }

    public String getStock_real() {
        return stock_real;
    }

    public void setStock_real(String stock_real) {
        this.stock_real = stock_real;
    }

    public String getStock_disponible() {
        return stock_disponible;
    }

    public void setStock_disponible(String stock_disponible) {
        this.stock_disponible = stock_disponible;
    }

    public String getStock_reservado() {
        return stock_reservado;
    }

    public void setStock_reservado(String stock_reservado) {
        this.stock_reservado = stock_reservado;
    }

    public String getCantidad() {
        return cantidad;
    }

    public void setCantidad(String cantidad) {
        this.cantidad = cantidad;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }

    public String getTipo_venta() {
        return tipo_venta;
    }

    public void setTipo_venta(String tipo_venta) {
        this.tipo_venta = tipo_venta;
    }

    public String getRollos() {
        return rollos;
    }

    public void setRollos(String rollos) {
        this.rollos = rollos;
    }

    public String getTotal_monto() {
        return total_monto;
    }

    public void setTotal_monto(String total_monto) {
        this.total_monto = total_monto;
    }

    /**
     * Returns the stored instance itself; an object rebuilt from a Parcel holds a new Pedido, not
     * the one originally set on the sender's side.
     */
    public Pedido getPedido() {
        return pedido;
    }

    /**
     * Stores the reference as given, so later changes to that Pedido are seen through this product
     * too.
     */
    public void setPedido(Pedido pedido) {
        this.pedido = pedido;
    }

}
