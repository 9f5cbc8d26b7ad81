package com.norlezo.deposito.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.ClienteNotaDeposito;

/**
 *
 * Respuesta
 * Muestra las notas de un cliente
 */
public class ClienteNotasResponse  implements Parcelable {

    /**
     * cliente_id is written to and read from the parcel, so it survives a parcel round trip.
     */
    private String cliente_id;
    private ClienteNotaDeposito notas;
    private Api api;
    private String error;

    /**
     * As the only constructor, this one builds the object purely from a Parcel.
     */
    public ClienteNotasResponse(Parcel p) { readFromParcel(p); }


    public static final Parcelable.Creator<ClienteNotasResponse> CREATOR = new Parcelable.Creator<ClienteNotasResponse>()
    {
        @Override
        public ClienteNotasResponse createFromParcel (Parcel source){ return new ClienteNotasResponse(source);}

        @Override
        public ClienteNotasResponse[] newArray (int i){return new ClienteNotasResponse[i];}
    };

    @Override
    public void writeToParcel (Parcel out, int i){
        // The write order is notas, api, error, cliente_id, and it must stay in step with readFromParcel.
        // Adding a field means inserting it at the same position in both methods.
        out.writeParcelable(notas, i);
        out.writeParcelable(api, i);
        out.writeString(error);
        out.writeString(cliente_id);
    }

    @Override
    public int describeContents(){
        return  0;
    }


    private void readFromParcel(Parcel in){
        // The class loader of ClienteNotaDeposito is passed so the nested Parcelable can be
        // recreated.
        notas = in.readParcelable(ClienteNotaDeposito.class.getClassLoader());
        api = in.readParcelable(Api.class.getClassLoader());
        error = in.readString();
        cliente_id = in.readString();
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }

    public ClienteNotaDeposito getNotas() {
        return notas;
    }

    public void setNotas(ClienteNotaDeposito notas) {
        this.notas = notas;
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
