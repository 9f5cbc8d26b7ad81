/*
 * Holds a Cliente, its contactos and transportes lists, an Api object and an error string, and
 * implements Parcelable so that it can travel through an Android Parcel. CREATOR rebuilds
 * instances through the Parcel constructor, which delegates to readFromParcel. For this to work,
 * writeToParcel and readFromParcel must handle the fields in the same order.
 */
package com.norlezo.deposito.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Contacto;
import com.norlezo.deposito.model.entity.Transportista;

import java.util.ArrayList;

/**
 *
 * Respuesta
 * Muestra el detalle de un cliente en base al CUIT
 */
public class ClienteByCuitResponse implements Parcelable {

    private Cliente cliente;
    private ArrayList<Contacto> contactos;
    private ArrayList<Transportista> transportes;
    private Api api;
    private String error;


    /**
     * This is the only constructor, so every instance is built from a parcel.
     */
    public ClienteByCuitResponse(Parcel p) { readFromParcel(p); }


    public static final Creator<ClienteByCuitResponse> CREATOR = new Creator<ClienteByCuitResponse>()
    {
        @Override
        public ClienteByCuitResponse createFromParcel (Parcel source){ return new ClienteByCuitResponse(source);}

        @Override
        public ClienteByCuitResponse[] newArray (int i){return new ClienteByCuitResponse[i];}
    };

    @Override
    public void writeToParcel (Parcel out, int i){
        // Fields are written in the order cliente, contactos, api, transportes, error, which is
        // not the declaration order. readFromParcel reads that same sequence, so any new field
        // must go in at the same position in both methods.
        out.writeParcelable(cliente,i);
        // writeList stores each element along with its type, so every element in contactos and
        // transportes must be a value that a Parcel can write.
        out.writeList(contactos);
        out.writeParcelable(api,i);
        out.writeList(transportes);
        out.writeString(error);
    }

    @Override
    public int describeContents(){
        // Returning 0 declares that the parcel holds no special objects such as file descriptors.
        return  0;
    }


    private void readFromParcel(Parcel in){
        cliente = in.readParcelable(Cliente.class.getClassLoader());
        // readArrayList returns an untyped list, and the class loader passed in lets Contacto and
        // Transportista elements be recreated.
        contactos = in.readArrayList(Contacto.class.getClassLoader());
        api = in.readParcelable(Api.class.getClassLoader());
        transportes = in.readArrayList(Transportista.class.getClassLoader());
        error = in.readString();
    }

    public Cliente getCliente() {
        return cliente;
    }

    public void setCliente(Cliente cliente) {
        this.cliente = cliente;
    }

    public ArrayList<Contacto> getContactos() {
        return contactos;
    }

    public void setContactos(ArrayList<Contacto> contactos) {
        this.contactos = contactos;
    }

    public ArrayList<Transportista> getTransportes() {
        return transportes;
    }

    public void setTransportes(ArrayList<Transportista> transportes) {
        this.transportes = transportes;
    }

    public Api getApi() {
        return api;
    }

    public void setApi(Api api) {
        this.api = api;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
