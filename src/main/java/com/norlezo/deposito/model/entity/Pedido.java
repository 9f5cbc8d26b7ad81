/*
 * Represents a sales order passed between Android screens. It holds client and seller identity,
 * dates, payment and delivery forms, USD totals and pending amounts, status flags as ints, and a
 * second set of status and material flags as strings. Beyond plain accessors it derives a few
 * values. isFailure classifies the sale type, and getDeliveryType turns the three delivery flags
 * into a localized label through a Context. Two mapper methods copy the uncollectable flags in
 * from a Cliente or from another Pedido. The Parcel constructor and writeToParcel share one order:
 * the long id, 27 strings, 13 ints, then 16 strings.
 */
package com.norlezo.deposito.model.entity;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.utils.Constantes;

/**
 * A sales order. The int flags (confirmado, armado, impreso, entregado, ...) are 1 or 0; the
 * text flags (telas, herrajes, devolucion, entrega_reparto, ...) are "1" or "0".
 */
public class Pedido implements Parcelable {

    /**
     * Order id as a long. It is 0 after the no-argument constructor; otherwise it holds the value
     * given to Pedido(long) or read from a Parcel.
     */
    private long id;
    private String cuit;
    private String cliente;
    private String nombre_cliente;
    private String razon_social;
    private String nombre_corto;
    private String vendedor;
    private String vendedor_nombre;
    /**
     * Text identifiers for client, seller and creating user are stored as given; no lookup happens
     * here.
     */
    private String usuario_alta;
    private String fecha;
    private String fecha_pedido;
    private String fecha_confirmado;
    /**
     * fecha_dolar and cotizacion_dolar are separate strings; nothing here ties the rate to the
     * date.
     */
    private String fecha_dolar;
    private String fecha_entregado;
    /**
     * dias_confirmado and dias_confirmado_color are text kept side by side; nothing here computes
     * either from fecha_confirmado.
     */
    private String dias_confirmado;
    private String dias_confirmado_color;
    private String forma_pago;
    private String forma_entrega;
    private String tipo_precio;
    /**
     * Read by isFailure, which trims it and compares it without regard to case.
     */
    private String tipo_venta;
    private String cotizacion_dolar;
    private String comentarios;
    /**
     * total_usd, precio_total_usd and the two pagos_*_usd values are independent strings. The
     * class does no sums, so a pending amount is never checked against the total minus registered
     * payments.
     */
    private String total_usd;
    private String precio_total_usd;
    private String pagos_registrados_usd;
    private String pagos_pendientes_usd;
    private String pagos_pendiente;
    /**
     * Kept as text; it is not derived here from the pending amounts.
     */
    private String deuda_semaforo;
    /**
     * Int status flags, 0 when not set. They are parceled with writeInt and readInt, so their
     * block must keep its position between the two string blocks in both Parcel methods.
     */
    private int confirmado;
    private int armado;
    private int impreso;
    private int entregado;
    private int facturado;
    private int pagado;
    private int verificado;
    private int mixto;
    /**
     * cliente_incobrable is written by both mappers below; pedido_incobrable is written only by
     * incobrableMapper, together with the text field incobrable.
     */
    private int cliente_incobrable;
    private int pedido_incobrable;
    private int notas_deposito;
    /**
     * notas_deposito and notas_cliente are ints, while deposito_notas below is a string. They are
     * distinct fields with no link in this class.
     */
    private int notas_cliente;
    private int entrega_fotos;
    /**
     * Text counterparts of several status ints above, such as pedido_confirmado and confirmado.
     * The two sets are stored separately, and no method keeps them in sync.
     */
    private String pedido_confirmado;
    private String pedido_armado;
    private String pedido_impreso;
    private String pedido_entregado;
    private String incobrable;
    private String borrado;
    private String telas;
    private String herrajes;
    private String verticales;
    private String muestras;
    private String devolucion;
    /**
     * getDeliveryType reads these flags in the order reparto, retiro, transporte; only the exact
     * string "1" counts as set.
     */
    private String entrega_reparto;
    private String entrega_retiro;
    private String entrega_transporte;
    private String deposito_notas;
    private String entrega_diferencia;

    public Pedido() {
    }

    /**
     * Sets only the id. Strings stay null and ints stay 0, so isFailure returns false until
     * tipo_venta is set.
     */
    public Pedido(long id) {
        this.id = id;
    }

    /**
     * Reads in the exact order writeToParcel writes: readLong for id, readString for the first
     * block, readInt for the status block and readString for the rest. Reading a block with the
     * wrong method or in a different order shifts every later field.
     */
    protected Pedido(Parcel in) {
        id = in.readLong();
        cuit = in.readString();
        cliente = in.readString();
        nombre_cliente = in.readString();
        razon_social = in.readString();
        nombre_corto = in.readString();
        vendedor = in.readString();
        vendedor_nombre = in.readString();
        usuario_alta = in.readString();
        fecha = in.readString();
        fecha_pedido = in.readString();
        fecha_confirmado = in.readString();
        fecha_dolar = in.readString();
        fecha_entregado = in.readString();
        dias_confirmado = in.readString();
        dias_confirmado_color = in.readString();
        forma_pago = in.readString();
        forma_entrega = in.readString();
        tipo_precio = in.readString();
        tipo_venta = in.readString();
        cotizacion_dolar = in.readString();
        comentarios = in.readString();
        total_usd = in.readString();
        precio_total_usd = in.readString();
        pagos_registrados_usd = in.readString();
        pagos_pendientes_usd = in.readString();
        pagos_pendiente = in.readString();
        deuda_semaforo = in.readString();
        // Start of the int block: thirteen readInt calls from confirmado to entrega_fotos,
        // matching the writeInt calls in writeToParcel.
        confirmado = in.readInt();
        armado = in.readInt();
        impreso = in.readInt();
        entregado = in.readInt();
        facturado = in.readInt();
        pagado = in.readInt();
        verificado = in.readInt();
        mixto = in.readInt();
        cliente_incobrable = in.readInt();
        pedido_incobrable = in.readInt();
        notas_deposito = in.readInt();
        notas_cliente = in.readInt();
        entrega_fotos = in.readInt();
        // Switches back to readString for the final sixteen text fields.
        pedido_confirmado = in.readString();
        pedido_armado = in.readString();
        pedido_impreso = in.readString();
        pedido_entregado = in.readString();
        incobrable = in.readString();
        borrado = in.readString();
        telas = in.readString();
        herrajes = in.readString();
        verticales = in.readString();
        muestras = in.readString();
        devolucion = in.readString();
        entrega_reparto = in.readString();
        entrega_retiro = in.readString();
        entrega_transporte = in.readString();
        deposito_notas = in.readString();
        // Last value read, matching the last write in writeToParcel.
        entrega_diferencia = in.readString();
    }

    /**
     * Android calls this factory to unpack a Pedido or to allocate a Pedido array, whose slots
     * start as null.
     */
    public static final Creator<Pedido> CREATOR = new Creator<Pedido>() {
        @Override
        public Pedido createFromParcel(Parcel source) {
            return new Pedido(source);
        }

        @Override
        public Pedido[] newArray(int size) {
            return new Pedido[size];
        }
    };

    /**
     * No file descriptors are written, so the contents mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the same 57 values in the same order the Parcel constructor reads them, and ignores
     * flags. Strings may be null, and readString returns them as null.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeLong(id);
        out.writeString(cuit);
        out.writeString(cliente);
        out.writeString(nombre_cliente);
        out.writeString(razon_social);
        out.writeString(nombre_corto);
        out.writeString(vendedor);
        out.writeString(vendedor_nombre);
        out.writeString(usuario_alta);
        out.writeString(fecha);
        out.writeString(fecha_pedido);
        out.writeString(fecha_confirmado);
        out.writeString(fecha_dolar);
        out.writeString(fecha_entregado);
        out.writeString(dias_confirmado);
        out.writeString(dias_confirmado_color);
        out.writeString(forma_pago);
        out.writeString(forma_entrega);
        out.writeString(tipo_precio);
        out.writeString(tipo_venta);
        out.writeString(cotizacion_dolar);
        out.writeString(comentarios);
        out.writeString(total_usd);
        out.writeString(precio_total_usd);
        out.writeString(pagos_registrados_usd);
        out.writeString(pagos_pendientes_usd);
        out.writeString(pagos_pendiente);
        out.writeString(deuda_semaforo);
        // Status ints are written with writeInt, thirteen in a row, matching the readInt block on
        // the reading side.
        out.writeInt(confirmado);
        out.writeInt(armado);
        out.writeInt(impreso);
        out.writeInt(entregado);
        out.writeInt(facturado);
        out.writeInt(pagado);
        out.writeInt(verificado);
        out.writeInt(mixto);
        out.writeInt(cliente_incobrable);
        out.writeInt(pedido_incobrable);
        out.writeInt(notas_deposito);
        out.writeInt(notas_cliente);
        // Last int of the status block; the string block that follows starts with
        // pedido_confirmado.
        out.writeInt(entrega_fotos);
        out.writeString(pedido_confirmado);
        out.writeString(pedido_armado);
        out.writeString(pedido_impreso);
        out.writeString(pedido_entregado);
        out.writeString(incobrable);
        out.writeString(borrado);
        out.writeString(telas);
        out.writeString(herrajes);
        out.writeString(verticales);
        out.writeString(muestras);
        out.writeString(devolucion);
        out.writeString(entrega_reparto);
        out.writeString(entrega_retiro);
        out.writeString(entrega_transporte);
        out.writeString(deposito_notas);
        // Last value written. A new field appended here must also be read last in the Parcel
        // constructor.
        out.writeString(entrega_diferencia);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCuit() {
        return cuit;
    }

    public void setCuit(String cuit) {
        this.cuit = cuit;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getNombre_cliente() {
        return nombre_cliente;
    }

    public void setNombre_cliente(String nombre_cliente) {
        this.nombre_cliente = nombre_cliente;
    }

    public String getRazon_social() {
        return razon_social;
    }

    public void setRazon_social(String razon_social) {
        this.razon_social = razon_social;
    }

    public String getNombre_corto() {
        return nombre_corto;
    }

    public void setNombre_corto(String nombre_corto) {
        this.nombre_corto = nombre_corto;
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

    public String getUsuario_alta() {
        return usuario_alta;
    }

    public void setUsuario_alta(String usuario_alta) {
        this.usuario_alta = usuario_alta;
    }

    public String getFecha() {
        return fecha;
    }

    public void setFecha(String fecha) {
        this.fecha = fecha;
    }

    public String getFecha_pedido() {
        return fecha_pedido;
    }

    public void setFecha_pedido(String fecha_pedido) {
        this.fecha_pedido = fecha_pedido;
    }

    public String getFecha_confirmado() {
        return fecha_confirmado;
    }

    public void setFecha_confirmado(String fecha_confirmado) {
        this.fecha_confirmado = fecha_confirmado;
    }

    public String getFecha_dolar() {
        return fecha_dolar;
    }

    public void setFecha_dolar(String fecha_dolar) {
        this.fecha_dolar = fecha_dolar;
    }

    public String getFecha_entregado() {
        return fecha_entregado;
    }

    public void setFecha_entregado(String fecha_entregado) {
        this.fecha_entregado = fecha_entregado;
    }

    public String getDias_confirmado() {
        return dias_confirmado;
    }

    public void setDias_confirmado(String dias_confirmado) {
        this.dias_confirmado = dias_confirmado;
    }

    public String getDias_confirmado_color() {
        return dias_confirmado_color;
    }

    public void setDias_confirmado_color(String dias_confirmado_color) {
        this.dias_confirmado_color = dias_confirmado_color;
    }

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

    public String getTipo_precio() {
        return tipo_precio;
    }

    public void setTipo_precio(String tipo_precio) {
        this.tipo_precio = tipo_precio;
    }

    public String getTipo_venta() {
        return tipo_venta;
    }

    /**
     * isFailure reads this value on every call and caches nothing, so changing it changes that
     * result at once.
     */
    public void setTipo_venta(String tipo_venta) {
        this.tipo_venta = tipo_venta;
    }

    public String getCotizacion_dolar() {
        return cotizacion_dolar;
    }

    public void setCotizacion_dolar(String cotizacion_dolar) {
        this.cotizacion_dolar = cotizacion_dolar;
    }

    public String getComentarios() {
        return comentarios;
    }

    public void setComentarios(String comentarios) {
        this.comentarios = comentarios;
    }

    public String getTotal_usd() {
        return total_usd;
    }

    public void setTotal_usd(String total_usd) {
        this.total_usd = total_usd;
    }

    public String getPrecio_total_usd() {
        return precio_total_usd;
    }

    public void setPrecio_total_usd(String precio_total_usd) {
        this.precio_total_usd = precio_total_usd;
    }

    public String getPagos_registrados_usd() {
        return pagos_registrados_usd;
    }

    public void setPagos_registrados_usd(String pagos_registrados_usd) {
        this.pagos_registrados_usd = pagos_registrados_usd;
    }

    public String getPagos_pendientes_usd() {
        return pagos_pendientes_usd;
    }

    public void setPagos_pendientes_usd(String pagos_pendientes_usd) {
        this.pagos_pendientes_usd = pagos_pendientes_usd;
    }

    public String getPagos_pendiente() {
        return pagos_pendiente;
    }

    public void setPagos_pendiente(String pagos_pendiente) {
        this.pagos_pendiente = pagos_pendiente;
    }

    public String getDeuda_semaforo() {
        return deuda_semaforo;
    }

    public void setDeuda_semaforo(String deuda_semaforo) {
        this.deuda_semaforo = deuda_semaforo;
    }

    public int getConfirmado() {
        return confirmado;
    }

    /**
     * Does not touch pedido_confirmado or fecha_confirmado; each must be set separately.
     */
    public void setConfirmado(int confirmado) {
        this.confirmado = confirmado;
    }

    public int getArmado() {
        return armado;
    }

    public void setArmado(int armado) {
        this.armado = armado;
    }

    public int getImpreso() {
        return impreso;
    }

    public void setImpreso(int impreso) {
        this.impreso = impreso;
    }

    public int getEntregado() {
        return entregado;
    }

    /**
     * Independent of fecha_entregado and pedido_entregado; setting this updates neither.
     */
    public void setEntregado(int entregado) {
        this.entregado = entregado;
    }

    public int getFacturado() {
        return facturado;
    }

    public void setFacturado(int facturado) {
        this.facturado = facturado;
    }

    public int getPagado() {
        return pagado;
    }

    public void setPagado(int pagado) {
        this.pagado = pagado;
    }

    public int getVerificado() {
        return verificado;
    }

    public void setVerificado(int verificado) {
        this.verificado = verificado;
    }

    public int getMixto() {
        return mixto;
    }

    public void setMixto(int mixto) {
        this.mixto = mixto;
    }

    public int getCliente_incobrable() {
        return cliente_incobrable;
    }

    /**
     * This is the same field the two mappers write, so a later mapper call overwrites what is set
     * here.
     */
    public void setCliente_incobrable(int cliente_incobrable) {
        this.cliente_incobrable = cliente_incobrable;
    }

    public int getPedido_incobrable() {
        return pedido_incobrable;
    }

    public void setPedido_incobrable(int pedido_incobrable) {
        this.pedido_incobrable = pedido_incobrable;
    }

    public int getNotas_deposito() {
        return notas_deposito;
    }

    public void setNotas_deposito(int notas_deposito) {
        this.notas_deposito = notas_deposito;
    }

    public int getNotas_cliente() {
        return notas_cliente;
    }

    public void setNotas_cliente(int notas_cliente) {
        this.notas_cliente = notas_cliente;
    }

    public int getEntrega_fotos() {
        return entrega_fotos;
    }

    /**
     * An int like the other status flags; the class does not limit it to 0 or 1.
     */
    public void setEntrega_fotos(int entrega_fotos) {
        this.entrega_fotos = entrega_fotos;
    }

    public String getPedido_confirmado() {
        return pedido_confirmado;
    }

    public void setPedido_confirmado(String pedido_confirmado) {
        this.pedido_confirmado = pedido_confirmado;
    }

    public String getPedido_armado() {
        return pedido_armado;
    }

    public void setPedido_armado(String pedido_armado) {
        this.pedido_armado = pedido_armado;
    }

    public String getPedido_impreso() {
        return pedido_impreso;
    }

    public void setPedido_impreso(String pedido_impreso) {
        this.pedido_impreso = pedido_impreso;
    }

    public String getPedido_entregado() {
        return pedido_entregado;
    }

    public void setPedido_entregado(String pedido_entregado) {
        this.pedido_entregado = pedido_entregado;
    }

    public String getIncobrable() {
        return incobrable;
    }

    /**
     * Also overwritten by incobrableMapper whenever it receives a non-null detail.
     */
    public void setIncobrable(String incobrable) {
        this.incobrable = incobrable;
    }

    public String getBorrado() {
        return borrado;
    }

    /**
     * Stored as text with no effect on other fields; nothing in this class filters or hides a
     * deleted order.
     */
    public void setBorrado(String borrado) {
        this.borrado = borrado;
    }

    public String getTelas() {
        return telas;
    }

    public void setTelas(String telas) {
        this.telas = telas;
    }

    public String getHerrajes() {
        return herrajes;
    }

    public void setHerrajes(String herrajes) {
        this.herrajes = herrajes;
    }

    public String getVerticales() {
        return verticales;
    }

    public void setVerticales(String verticales) {
        this.verticales = verticales;
    }

    public String getMuestras() {
        return muestras;
    }

    public void setMuestras(String muestras) {
        this.muestras = muestras;
    }

    public String getDevolucion() {
        return devolucion;
    }

    public void setDevolucion(String devolucion) {
        this.devolucion = devolucion;
    }

    public String getEntrega_reparto() {
        return entrega_reparto;
    }

    public void setEntrega_reparto(String entrega_reparto) {
        this.entrega_reparto = entrega_reparto;
    }

    public String getEntrega_retiro() {
        return entrega_retiro;
    }

    public void setEntrega_retiro(String entrega_retiro) {
        this.entrega_retiro = entrega_retiro;
    }

    public String getEntrega_transporte() {
        return entrega_transporte;
    }

    /**
     * getDeliveryType picks transporte only when this is exactly "1" and neither reparto nor
     * retiro is "1".
     */
    public void setEntrega_transporte(String entrega_transporte) {
        this.entrega_transporte = entrega_transporte;
    }

    public String getDeposito_notas() {
        return deposito_notas;
    }

    public void setDeposito_notas(String deposito_notas) {
        this.deposito_notas = deposito_notas;
    }

    public String getEntrega_diferencia() {
        return entrega_diferencia;
    }

    public void setEntrega_diferencia(String entrega_diferencia) {
        this.entrega_diferencia = entrega_diferencia;
    }

    /**
     * True for a return or a faulty-goods order (tipo_venta "devolucion" or "falla").
     */
    public boolean isFailure() {
        // A null tipo_venta returns false here, before trim, which would otherwise throw a
        // NullPointerException.
        if (tipo_venta == null)
            return false;
        // Trimming first lets padded values match: " Falla " becomes "Falla", which
        // equalsIgnoreCase accepts against "falla".
        String tipo = tipo_venta.trim();
        // Both the plain and the accented spelling of devolucion are accepted in any case. Other
        // values, such as "venta", give false.
        return tipo.equalsIgnoreCase("devolucion") || tipo.equalsIgnoreCase("devolución") || tipo.equalsIgnoreCase("falla");
    }

    /**
     * The delivery form as shown to the user: reparto, then retiro, then transporte; the first flag
     * equal to "1" wins. Empty when none is set.
     */
    public String getDeliveryType(Context context) {
        // The checks run in order, so with entrega_reparto "0", entrega_retiro "1" and
        // entrega_transporte "1" the result is the retira label. Transporte is reached only when
        // the first two fail.
        if (!StringHelper.isEmpty(entrega_reparto) && entrega_reparto.compareTo("1") == 0)
            return context.getString(R.string.delivery_type_reparto);
        // compareTo(...) == 0 is exact equality, so " 1" or "01" is not treated as set and falls
        // through to the next check.
        if (!StringHelper.isEmpty(entrega_retiro) && entrega_retiro.compareTo("1") == 0)
            return context.getString(R.string.delivery_type_retira);
        if (!StringHelper.isEmpty(entrega_transporte) && entrega_transporte.compareTo("1") == 0)
            return context.getString(R.string.delivery_type_transporte);
        // Returns the shared constant rather than a resource string, so this case needs no Context
        // lookup.
        return Constantes.EMPTY;
    }

    /**
     * Marks the order when its client is uncollectable (Cliente.getIncobrable() == 1).
     */
    public void setClienteIncobrableMapper(Cliente cliente) {
        // A null client leaves cliente_incobrable unchanged, so a previously copied value is kept
        // rather than reset to 0.
        if (cliente != null)
            this.cliente_incobrable = cliente.getIncobrable();
    }

    /**
     * Copies the uncollectable flags of the loaded detail of this order.
     */
    public void incobrableMapper(Pedido detalle) {
        // A null detail leaves all three uncollectable fields as they were.
        if (detalle == null)
            return;
        // Copies unconditionally: a detail holding 0 or null overwrites a 1 or "1" already set
        // here, for example by setClienteIncobrableMapper.
        this.cliente_incobrable = detalle.getCliente_incobrable();
        this.pedido_incobrable = detalle.getPedido_incobrable();
        // incobrable is the text flag; it is copied alongside the two int flags but never derived
        // from them.
        this.incobrable = detalle.getIncobrable();
    }

}
