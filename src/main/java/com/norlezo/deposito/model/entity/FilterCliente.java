/*
 * Holds client-list search criteria and carries them between Android components as a Parcelable,
 * writing and reading six strings followed by the changeSeller int in one fixed order. Fields are
 * stored without checks through plain getters and setters.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Search criteria of the client list. soloHerrajes and soloTelas are "1" or "0";
 * changeSeller is 1 when the seller may be changed.
 */
public class FilterCliente implements Parcelable {

    private String cuit;
    private String clienteNombre;
    private String clienteEstado;
    private String vendedor;
    /**
     * Nothing restricts soloHerrajes or soloTelas to "1" or "0", and both may be "1" at once; this
     * class does not resolve that.
     */
    private String soloHerrajes;
    private String soloTelas;
    /**
     * Defaults to 0 on a new instance, so callers that test for 1 see false until
     * setChangeSeller(1) runs.
     */
    private int changeSeller;

    public FilterCliente() {
    }

    /**
     * Must read in the same order writeToParcel writes; moving readInt earlier would read a string
     * slot as the int and shift every string after it.
     */
    protected FilterCliente(Parcel in) {
        cuit = in.readString();
        clienteNombre = in.readString();
        clienteEstado = in.readString();
        vendedor = in.readString();
        soloHerrajes = in.readString();
        soloTelas = in.readString();
        changeSeller = in.readInt();
    }

    /**
     * Found by Android through this exact public static name; createFromParcel only delegates and
     * newArray only allocates.
     */
    public static final Creator<FilterCliente> CREATOR = new Creator<FilterCliente>() {
        @Override
        public FilterCliente createFromParcel(Parcel source) {
            return new FilterCliente(source);
        }

        @Override
        public FilterCliente[] newArray(int size) {
            return new FilterCliente[size];
        }
    };

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(cuit);
        out.writeString(clienteNombre);
        out.writeString(clienteEstado);
        out.writeString(vendedor);
        out.writeString(soloHerrajes);
        out.writeString(soloTelas);
        out.writeInt(changeSeller);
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

    public String getClienteEstado() {
        return clienteEstado;
    }

    public void setClienteEstado(String clienteEstado) {
        this.clienteEstado = clienteEstado;
    }

    public String getVendedor() {
        return vendedor;
    }

    public void setVendedor(String vendedor) {
        this.vendedor = vendedor;
    }

    public String getSoloHerrajes() {
        return soloHerrajes;
    }

    public void setSoloHerrajes(String soloHerrajes) {
        this.soloHerrajes = soloHerrajes;
    }

    public String getSoloTelas() {
        return soloTelas;
    }

    public void setSoloTelas(String soloTelas) {
        this.soloTelas = soloTelas;
    }

    public int getChangeSeller() {
        return changeSeller;
    }

    public void setChangeSeller(int changeSeller) {
        this.changeSeller = changeSeller;
    }

}
