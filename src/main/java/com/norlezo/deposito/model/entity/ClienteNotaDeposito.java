/*
 * Bundles two lists of client notes and parcels them as two typed lists, relying on each element
 * type's own Parcelable code for the entries. Both lists are written and read in the same
 * sequence, so adding a third list means updating both methods together.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * The notes of a client: the ones for the office and depot, and the follow-up notes.
 */
public class ClienteNotaDeposito implements Parcelable {

    private List<Nota> nota_para_administracion_y_deposito;
    private List<ClienteNota> notas_seguimiento_clientes;

    public ClienteNotaDeposito() {
    }

    protected ClienteNotaDeposito(Parcel in) {
        // Uses Nota.CREATOR and ClienteNota.CREATOR to rebuild each element; a list written as
        // null is read back as null rather than empty.
        nota_para_administracion_y_deposito = in.createTypedArrayList(Nota.CREATOR);
        notas_seguimiento_clientes = in.createTypedArrayList(ClienteNota.CREATOR);
    }

    public static final Creator<ClienteNotaDeposito> CREATOR = new Creator<ClienteNotaDeposito>() {
        @Override
        public ClienteNotaDeposito createFromParcel(Parcel source) {
            return new ClienteNotaDeposito(source);
        }

        @Override
        public ClienteNotaDeposito[] newArray(int size) {
            return new ClienteNotaDeposito[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeTypedList(nota_para_administracion_y_deposito);
        out.writeTypedList(notas_seguimiento_clientes);
    }

    /**
     * Returns the stored list itself, so it may be null; check before iterating.
     */
    public List<Nota> getNota_para_administracion_y_deposito() {
        return nota_para_administracion_y_deposito;
    }

    public void setNota_para_administracion_y_deposito(List<Nota> nota_para_administracion_y_deposito) {
        this.nota_para_administracion_y_deposito = nota_para_administracion_y_deposito;
    }

    /**
     * Same reference semantics as the getter above.
     */
    public List<ClienteNota> getNotas_seguimiento_clientes() {
        return notas_seguimiento_clientes;
    }

    public void setNotas_seguimiento_clientes(List<ClienteNota> notas_seguimiento_clientes) {
        this.notas_seguimiento_clientes = notas_seguimiento_clientes;
    }

}
