/*
 * Groups a list of Stock rows under one category (id, nombre and the integer herrajes and telas
 * flags) and can travel in a Parcel with its rows. writeToParcel and the Parcel constructor handle
 * five fields in the same order; the tab selection flag mSelected lives only in memory.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * A category of the stock summary with its stock rows. herrajes and telas are 1 or 0;
 * mSelected is the selection state of its tab.
 */
public class TipoStockCuadro implements Parcelable {

    private String id;
    private String nombre;
    private int herrajes;
    private int telas;
    private List<Stock> stock;

    public TipoStockCuadro() {
    }

    protected TipoStockCuadro(Parcel in) {
        id = in.readString();
        nombre = in.readString();
        herrajes = in.readInt();
        telas = in.readInt();
        // createTypedArrayList rebuilds each row through Stock.CREATOR, matching writeTypedList
        // below; a list written as null comes back null and an empty one as an empty ArrayList.
        stock = in.createTypedArrayList(Stock.CREATOR);
    }

    public static final Creator<TipoStockCuadro> CREATOR = new Creator<TipoStockCuadro>() {
        @Override
        public TipoStockCuadro createFromParcel(Parcel source) {
            return new TipoStockCuadro(source);
        }

        @Override
        public TipoStockCuadro[] newArray(int size) {
            return new TipoStockCuadro[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Same order as the Parcel constructor.
        out.writeString(id);
        out.writeString(nombre);
        out.writeInt(herrajes);
        out.writeInt(telas);
        out.writeTypedList(stock);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }

    public int getHerrajes() {
        return herrajes;
    }

    public void setHerrajes(int herrajes) {
        this.herrajes = herrajes;
    }

    public int getTelas() {
        return telas;
    }

    public void setTelas(int telas) {
        this.telas = telas;
    }

    public List<Stock> getStock() {
        return stock;
    }

    /**
     * The list is stored and returned by reference, so changes made through getStock affect this
     * object.
     */
    public void setStock(List<Stock> stock) {
        this.stock = stock;
    }

    /**
     * mSelected is not written to the parcel, so a copy made through a Parcel always starts with
     * false.
     */
    private boolean mSelected;

    public boolean ismSelected() {
        return mSelected;
    }

    public void setmSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }

}
