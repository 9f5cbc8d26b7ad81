/*
 * Carries an order's full detail reply and can be written to and rebuilt from a Parcel: the order,
 * its client and seller, the product, payment, note and delivery-photo lists, and an error text.
 * writeToParcel and readFromParcel must handle the same fields in the same order, because a Parcel
 * is read back by position with no field names. Adding a field means adding it at the same spot in
 * both methods. Its one constructor reads a Parcel.
 */
package com.norlezo.deposito.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Delivery;
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.entity.Producto;
import com.norlezo.deposito.model.entity.Vendedor;

import java.util.ArrayList;

/**
 *
 * Respuesta
 * Detalle de un pedido. Viaja entero entre pantallas bajo "KEY_ORDER_DETAIL", por eso es
 * Parcelable y lleva todos sus campos.
 */
public class PedidoDetalleResponse implements Parcelable {

    private Pedido pedido;
    private Cliente cliente;
    private Vendedor vendedor;
    private ArrayList<Producto> pedido_productos;
    private ArrayList<Pago> pedido_pagos;
    private ArrayList<Nota> notas;
    private ArrayList<Delivery> fotos_entrega;
    private String error;

    /**
     * Delegates to readFromParcel, so the read order is kept in one method beside writeToParcel.
     */
    public PedidoDetalleResponse(Parcel p) { readFromParcel(p); }


    /**
     * Android looks up this public static final field, named CREATOR, to rebuild the object on the
     * receiving side.
     */
    public static final Creator<PedidoDetalleResponse> CREATOR = new Creator<PedidoDetalleResponse>()
    {
        @Override
        public PedidoDetalleResponse createFromParcel (Parcel source){ return new PedidoDetalleResponse(source);}

        @Override
        public PedidoDetalleResponse[] newArray (int i){return new PedidoDetalleResponse[i];}
    };

    @Override
    public void writeToParcel (Parcel out, int i){
        // Same order as readFromParcel.
        out.writeParcelable(pedido, i);
        out.writeParcelable(cliente, i);
        out.writeParcelable(vendedor, i);
        // writeList writes each element with its type tag, so every element must be of a type that
        // Parcel.writeValue accepts.
        out.writeList(pedido_productos);
        out.writeList(pedido_pagos);
        out.writeList(notas);
        out.writeList(fotos_entrega);
        out.writeString(error);
    }

    @Override
    public int describeContents(){
        // 0: none of the written fields is a file descriptor.
        return  0;
    }


    private void readFromParcel(Parcel in){
        // Each read gets a class loader so the element and Parcelable classes can be found while
        // unmarshalling.
        pedido = in.readParcelable(Pedido.class.getClassLoader());
        cliente = in.readParcelable(Cliente.class.getClassLoader());
        vendedor = in.readParcelable(Vendedor.class.getClassLoader());
        pedido_productos = in.readArrayList(Producto.class.getClassLoader());
        pedido_pagos = in.readArrayList(Pago.class.getClassLoader());
        notas = in.readArrayList(Nota.class.getClassLoader());
        fotos_entrega = in.readArrayList(Delivery.class.getClassLoader());
        error = in.readString();
    }

    public Pedido getPedido() {
        return pedido;
    }

    public Cliente getCliente() {
        return cliente;
    }

    public Vendedor getVendedor() {
        return vendedor;
    }

    public ArrayList<Producto> getPedido_productos() {
        return pedido_productos;
    }

    public ArrayList<Pago> getPedido_pagos() {
        return pedido_pagos;
    }

    public ArrayList<Nota> getNotas() {
        return notas;
    }

    public ArrayList<Delivery> getFotos_entrega() {
        return fotos_entrega;
    }

    public String getError() {
        return error;
    }
}
