/*
 * Describes one client as a mutable bean that also implements Parcelable so it can travel inside
 * an Intent or Bundle. writeToParcel emits twenty-seven strings followed by four ints, and the
 * Parcel constructor consumes them in exactly that sequence; CREATOR gives Android the factory
 * that calls that constructor. Apart from parcelling, the class only stores and returns values
 * through its getters and setters.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A client with its account data and counters. cortinas, herrajes, incobrable and activo are
 * 1 or 0.
 */
public class Cliente implements Parcelable {

    /**
     * The first value in the Parcel; being a String it may be null, and a null survives the round
     * trip.
     */
    private String cuit;
    private String nombre;
    private String nombre_busquedas;
    private String nombre_completo;
    private String nombre_corto;
    private String razon_social;
    /**
     * Two separate strings; setting one never updates the other, so callers keep them consistent.
     */
    private String vendedor;
    private String vendedor_nombre;
    private String tipo_venta;
    private String tipo_precio;
    private String tipo_cuenta;
    private String cuenta_corriente;
    /**
     * These cc_ values, like the discount and counters below, are text; parse them before
     * comparing or adding.
     */
    private String cc_plazo;
    private String cc_monto;
    private String forma_pago;
    private String forma_entrega;
    /**
     * Three independent address strings; none falls back to another when null.
     */
    private String direccion;
    private String direccion_entrega;
    private String direccion_comercial;
    private String comentarios;
    /**
     * A single string; this class never splits or parses it, so its format is whatever the setter
     * received.
     */
    private String coordenadas;
    /**
     * Text, so a discount like "10" or "10.5" must be parsed by the caller; null when unset.
     */
    private String descuento;
    /**
     * Counters held as strings, not numbers, so a value such as "12" must be parsed before use and
     * is null if never set.
     */
    private String pedidos_30;
    private String pedidos_90;
    private String cheques;
    private String pedidos_entregas;
    private String pedidos_pago;
    /**
     * Primitive ints default to 0 when never set, so an unset flag is indistinguishable from an
     * explicit 0.
     */
    private int cortinas;
    private int herrajes;
    private int incobrable;
    private int activo;

    /**
     * Leaves every string null and every int 0; the Parcel path does not go through it.
     */
    public Cliente() {
    }

    /**
     * Reads all strings first and the four ints last, mirroring writeToParcel; swapping any two
     * string reads would put one field's value in another with no error raised.
     */
    protected Cliente(Parcel in) {
        cuit = in.readString();
        nombre = in.readString();
        nombre_busquedas = in.readString();
        nombre_completo = in.readString();
        nombre_corto = in.readString();
        razon_social = in.readString();
        vendedor = in.readString();
        vendedor_nombre = in.readString();
        tipo_venta = in.readString();
        tipo_precio = in.readString();
        tipo_cuenta = in.readString();
        cuenta_corriente = in.readString();
        cc_plazo = in.readString();
        cc_monto = in.readString();
        forma_pago = in.readString();
        forma_entrega = in.readString();
        direccion = in.readString();
        direccion_entrega = in.readString();
        direccion_comercial = in.readString();
        comentarios = in.readString();
        coordenadas = in.readString();
        descuento = in.readString();
        pedidos_30 = in.readString();
        pedidos_90 = in.readString();
        cheques = in.readString();
        pedidos_entregas = in.readString();
        pedidos_pago = in.readString();
        cortinas = in.readInt();
        herrajes = in.readInt();
        incobrable = in.readInt();
        activo = in.readInt();
    }

    /**
     * Public static final and named CREATOR as the Parcelable contract requires; newArray returns
     * an array of nulls for the caller to fill.
     */
    public static final Creator<Cliente> CREATOR = new Creator<Cliente>() {
        // Delegates to the protected constructor, which is the only path that reads a Parcel.
        @Override
        public Cliente createFromParcel(Parcel source) {
            return new Cliente(source);
        }

        @Override
        public Cliente[] newArray(int size) {
            return new Cliente[size];
        }
    };

    /**
     * 0 since nothing here holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The flags argument is unused; the four int flags go last, after every string, and must stay
     * last to match the reading order.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(cuit);
        out.writeString(nombre);
        out.writeString(nombre_busquedas);
        out.writeString(nombre_completo);
        out.writeString(nombre_corto);
        out.writeString(razon_social);
        out.writeString(vendedor);
        out.writeString(vendedor_nombre);
        out.writeString(tipo_venta);
        out.writeString(tipo_precio);
        out.writeString(tipo_cuenta);
        out.writeString(cuenta_corriente);
        out.writeString(cc_plazo);
        out.writeString(cc_monto);
        out.writeString(forma_pago);
        out.writeString(forma_entrega);
        out.writeString(direccion);
        out.writeString(direccion_entrega);
        out.writeString(direccion_comercial);
        out.writeString(comentarios);
        out.writeString(coordenadas);
        out.writeString(descuento);
        out.writeString(pedidos_30);
        out.writeString(pedidos_90);
        out.writeString(cheques);
        out.writeString(pedidos_entregas);
        out.writeString(pedidos_pago);
        out.writeInt(cortinas);
        out.writeInt(herrajes);
        out.writeInt(incobrable);
        out.writeInt(activo);
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    /**
     * Returns only this field; it is not combined with nombre_completo or nombre_corto.
     */
    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    /**
     * Returned as stored; this class does not derive it from the other name fields.
     */
    public String getNombre_busquedas() {
        return nombre_busquedas;
    }

    public void setNombre_busquedas(String nombre_busquedas) {
        this.nombre_busquedas = nombre_busquedas;
    }

    public String getNombre_completo() {
        return nombre_completo;
    }

    public void setNombre_completo(String nombre_completo) {
        this.nombre_completo = nombre_completo;
    }

    public String getNombre_corto() {
        return nombre_corto;
    }

    public void setNombre_corto(String nombre_corto) {
        this.nombre_corto = nombre_corto;
    }

    public String getRazon_social() {
        return razon_social;
    }

    public void setRazon_social(String razon_social) {
        this.razon_social = razon_social;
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

    public String getTipo_venta() {
        return tipo_venta;
    }

    public void setTipo_venta(String tipo_venta) {
        this.tipo_venta = tipo_venta;
    }

    public String getTipo_precio() {
        return tipo_precio;
    }

    public void setTipo_precio(String tipo_precio) {
        this.tipo_precio = tipo_precio;
    }

    public String getTipo_cuenta() {
        return tipo_cuenta;
    }

    public void setTipo_cuenta(String tipo_cuenta) {
        this.tipo_cuenta = tipo_cuenta;
    }

    /**
     * Text, not a boolean; callers decide how to read it.
     */
    public String getCuenta_corriente() {
        return cuenta_corriente;
    }

    public void setCuenta_corriente(String cuenta_corriente) {
        this.cuenta_corriente = cuenta_corriente;
    }

    public String getCc_plazo() {
        return cc_plazo;
    }

    public void setCc_plazo(String cc_plazo) {
        this.cc_plazo = cc_plazo;
    }

    public String getCc_monto() {
        return cc_monto;
    }

    public void setCc_monto(String cc_monto) {
        this.cc_monto = cc_monto;
    }

    /**
     * Stored verbatim; no check against a list of payment methods happens here.
     */
    public String getForma_pago() {
        return forma_pago;
    }

    public void setForma_pago(String forma_pago) {
        this.forma_pago = forma_pago;
    }

    public String getForma_entrega() {
        return forma_entrega;
    }

    public void setForma_entrega(String forma_entrega) {
        this.forma_entrega = forma_entrega;
    }

    public String getDireccion() {
        return direccion;
    }

    public void setDireccion(String direccion) {
        this.direccion = direccion;
    }

    public String getDireccion_entrega() {
        return direccion_entrega;
    }

    public void setDireccion_entrega(String direccion_entrega) {
        this.direccion_entrega = direccion_entrega;
    }

    public String getDireccion_comercial() {
        return direccion_comercial;
    }

    public void setDireccion_comercial(String direccion_comercial) {
        this.direccion_comercial = direccion_comercial;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public String getCoordenadas() {
        return coordenadas;
    }

    public void setCoordenadas(String coordenadas) {
        this.coordenadas = coordenadas;
    }

    public String getDescuento() {
        return descuento;
    }

    public void setDescuento(String descuento) {
        this.descuento = descuento;
    }

    public String getPedidos_30() {
        return pedidos_30;
    }

    public void setPedidos_30(String pedidos_30) {
        this.pedidos_30 = pedidos_30;
    }

    public String getPedidos_90() {
        return pedidos_90;
    }

    public void setPedidos_90(String pedidos_90) {
        this.pedidos_90 = pedidos_90;
    }

    /**
     * A text value, not a list of Cheque objects.
     */
    public String getCheques() {
        return cheques;
    }

    public void setCheques(String cheques) {
        this.cheques = cheques;
    }

    public String getPedidos_entregas() {
        return pedidos_entregas;
    }

    public void setPedidos_entregas(String pedidos_entregas) {
        this.pedidos_entregas = pedidos_entregas;
    }

    public String getPedidos_pago() {
        return pedidos_pago;
    }

    public void setPedidos_pago(String pedidos_pago) {
        this.pedidos_pago = pedidos_pago;
    }

    /**
     * 0 if never set or if the Parcel held 0.
     */
    public int getCortinas() {
        return cortinas;
    }

    public void setCortinas(int cortinas) {
        this.cortinas = cortinas;
    }

    public int getHerrajes() {
        return herrajes;
    }

    public void setHerrajes(int herrajes) {
        this.herrajes = herrajes;
    }

    /**
     * Any int set is returned unchanged; the 1-or-0 values are not enforced here.
     */
    public int getIncobrable() {
        return incobrable;
    }

    public void setIncobrable(int incobrable) {
        this.incobrable = incobrable;
    }

    public int getActivo() {
        return activo;
    }

    /**
     * Stores the value as given; parcelling keeps it intact via writeInt.
     */
    public void setActivo(int activo) {
        this.activo = activo;
    }

}
