/*
 * Models one payment record, with several payment kinds flattened into a single object. It holds
 * order and client data, amounts with a USD figure and exchange rate, source and destination box,
 * bank, branch and series fields, three CUIT-named fields, deposit bank and account, and a cheque
 * id. No rule here ties fields to tipo_pago, so any combination can be set. As a Parcelable, the
 * Parcel constructor and writeToParcel walk the 27 strings in one shared order. That order must
 * stay identical in both when fields are added or moved.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A payment of an order (cash, cheque, deposit, transfer) or a box movement to register.
 */
public class Pago implements Parcelable {

    private String id;
    private String comprobante;
    private String tipo_pago;
    private String fecha_pago;
    private String fecha_emision;
    private String pedido_id;
    private String cliente_nombre;
    private String cliente_cuit;
    private String vendedor;
    private String detalle;
    private String descripcion;
    // Spelled as the server sends it.
    private String descipcion_completa;
    /**
     * Text flag. The tipo_pago constructor sets it to "0", while the no-argument constructor
     * leaves it null and the Parcel path restores whatever was written, so callers cannot assume a
     * value.
     */
    private String pago_verificado;
    private String moneda;
    /**
     * monto, monto_usd and cotizacion_dolar are independent strings. Nothing here derives
     * monto_usd from monto and the rate, so a caller that sets one must keep the others
     * consistent.
     */
    private String monto;
    private String monto_usd;
    private String cotizacion_dolar;
    /**
     * caja and cajaDestino are separate strings; cajaDestino stays null unless it is set.
     */
    private String caja;
    private String cajaDestino;
    private String banco;
    private String sucursal;
    private String serie;
    /**
     * cuit and cuitCliente sit apart from cliente_cuit above. Each has its own getter and setter,
     * and none is copied into another.
     */
    private String cuit;
    private String cuitCliente;
    private String deposito_banco;
    private String deposito_cuenta;
    private String cheque_id;

    /**
     * Leaves every field null, including pago_verificado, which only the tipo_pago constructor
     * presets.
     */
    public Pago() {
    }

    /** A payment entered in the app: not verified until the office checks it. */
    public Pago(String tipo_pago) {
        // Only tipo_pago and pago_verificado are set; every other field, id included, stays null
        // until set.
        this.tipo_pago = tipo_pago;
        this.pago_verificado = "0";
    }

    /**
     * Reads the 27 strings back in declaration order, with the verified flag at position thirteen.
     * writeToParcel must mirror this sequence exactly, or values land in neighbouring fields.
     */
    protected Pago(Parcel in) {
        id = in.readString();
        comprobante = in.readString();
        tipo_pago = in.readString();
        fecha_pago = in.readString();
        fecha_emision = in.readString();
        pedido_id = in.readString();
        cliente_nombre = in.readString();
        cliente_cuit = in.readString();
        vendedor = in.readString();
        detalle = in.readString();
        descripcion = in.readString();
        descipcion_completa = in.readString();
        pago_verificado = in.readString();
        moneda = in.readString();
        monto = in.readString();
        monto_usd = in.readString();
        cotizacion_dolar = in.readString();
        caja = in.readString();
        cajaDestino = in.readString();
        banco = in.readString();
        sucursal = in.readString();
        serie = in.readString();
        cuit = in.readString();
        cuitCliente = in.readString();
        deposito_banco = in.readString();
        deposito_cuenta = in.readString();
        cheque_id = in.readString();
    }

    /**
     * Lets Android recreate a Pago from a Parcel and allocate typed arrays, whose slots start as
     * null.
     */
    public static final Creator<Pago> CREATOR = new Creator<Pago>() {
        @Override
        public Pago createFromParcel(Parcel source) {
            return new Pago(source);
        }

        @Override
        public Pago[] newArray(int size) {
            return new Pago[size];
        }
    };

    /**
     * 0 means no file descriptors are packed in the Parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Ignores flags and writes every field, nulls included. Parcel.readString later returns null
     * for those, so unset fields survive the round trip as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(id);
        out.writeString(comprobante);
        out.writeString(tipo_pago);
        out.writeString(fecha_pago);
        out.writeString(fecha_emision);
        out.writeString(pedido_id);
        out.writeString(cliente_nombre);
        out.writeString(cliente_cuit);
        out.writeString(vendedor);
        out.writeString(detalle);
        out.writeString(descripcion);
        out.writeString(descipcion_completa);
        out.writeString(pago_verificado);
        out.writeString(moneda);
        out.writeString(monto);
        out.writeString(monto_usd);
        out.writeString(cotizacion_dolar);
        out.writeString(caja);
        out.writeString(cajaDestino);
        out.writeString(banco);
        out.writeString(sucursal);
        out.writeString(serie);
        out.writeString(cuit);
        out.writeString(cuitCliente);
        out.writeString(deposito_banco);
        out.writeString(deposito_cuenta);
        // Last value written, matching the last readString in the Parcel constructor. A new field
        // appended here must also be appended there.
        out.writeString(cheque_id);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getComprobante() {
        return comprobante;
    }

    public void setComprobante(String comprobante) {
        this.comprobante = comprobante;
    }

    public String getTipo_pago() {
        return tipo_pago;
    }

    public void setTipo_pago(String tipo_pago) {
        this.tipo_pago = tipo_pago;
    }

    public String getFecha_pago() {
        return fecha_pago;
    }

    public void setFecha_pago(String fecha_pago) {
        this.fecha_pago = fecha_pago;
    }

    public String getFecha_emision() {
        return fecha_emision;
    }

    public void setFecha_emision(String fecha_emision) {
        this.fecha_emision = fecha_emision;
    }

    public String getPedido_id() {
        return pedido_id;
    }

    public void setPedido_id(String pedido_id) {
        this.pedido_id = pedido_id;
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

    public String getDetalle() {
        return detalle;
    }

    public void setDetalle(String detalle) {
        this.detalle = detalle;
    }

    public String getDescripcion() {
        return descripcion;
    }

    public void setDescripcion(String descripcion) {
        this.descripcion = descripcion;
    }

    public String getDescipcion_completa() {
        return descipcion_completa;
    }

    public void setDescipcion_completa(String descipcion_completa) {
        this.descipcion_completa = descipcion_completa;
    }

    public String getPago_verificado() {
        return pago_verificado;
    }

    /**
     * Accepts any string; the class does not restrict it to "0" or "1".
     */
    public void setPago_verificado(String pago_verificado) {
        this.pago_verificado = pago_verificado;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getMonto() {
        return monto;
    }

    /**
     * Stored as given with no parsing or rounding, so the decimal separator and precision are
     * whatever the caller supplied.
     */
    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getMonto_usd() {
        return monto_usd;
    }

    public void setMonto_usd(String monto_usd) {
        this.monto_usd = monto_usd;
    }

    public String getCotizacion_dolar() {
        return cotizacion_dolar;
    }

    public void setCotizacion_dolar(String cotizacion_dolar) {
        this.cotizacion_dolar = cotizacion_dolar;
    }

    public String getCaja() {
        return caja;
    }

    public void setCaja(String caja) {
        this.caja = caja;
    }

    public String getCajaDestino() {
        return cajaDestino;
    }

    public void setCajaDestino(String cajaDestino) {
        this.cajaDestino = cajaDestino;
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

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getCuitCliente() {
        return cuitCliente;
    }

    public void setCuitCliente(String cuitCliente) {
        this.cuitCliente = cuitCliente;
    }

    public String getDeposito_banco() {
        return deposito_banco;
    }

    public void setDeposito_banco(String deposito_banco) {
        this.deposito_banco = deposito_banco;
    }

    public String getDeposito_cuenta() {
        return deposito_cuenta;
    }

    public void setDeposito_cuenta(String deposito_cuenta) {
        this.deposito_cuenta = deposito_cuenta;
    }

    public String getCheque_id() {
        return cheque_id;
    }

    /**
     * Links the payment to a cheque id as text; nothing here checks that tipo_pago agrees.
     */
    public void setCheque_id(String cheque_id) {
        this.cheque_id = cheque_id;
    }

}
