/*
 * Describes one product's stock row and moves it between Android components through Parcel. Three
 * constructors cover a full object filled by setters, a header row holding only a title, and a
 * code paired with a numeric quantity. The Parcel constructor and writeToParcel handle eleven
 * strings, a double and an int in one fixed interleaved sequence, and CREATOR rebuilds instances.
 * Accessors read and write fields directly with no validation.
 */
package com.norlezo.deposito.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The stock of a product. In the stock summary a row with only titulo is a group header.
 * semaforo and the *_color fields are colours; background is the row colour.
 */
public class Stock implements Parcelable {

    private String codigo_unico;
    private String titulo;
    private String categoria;
    private String cuadro_titulo;
    private String medida;
    /**
     * stock is a double while stock_disponible and stock_reservado are text; nothing links them,
     * so a stock of 12.5 leaves stock_disponible null unless it is set as well.
     */
    private double stock;
    private String stock_disponible;
    private String stock_disponible_color;
    private String stock_reservado;
    private String stock_reservado_color;
    private String semaforo;
    private String background;
    /**
     * Primitive int that defaults to 0; this class gives no meaning to its values and checks none.
     */
    private int activo;

    public Stock() {
    }

    /**
     * Used for header rows; Stock("X") parcels with codigo_unico null, stock 0.0 and activo 0, so
     * after a round trip those defaults are what the reader sees.
     */
    public Stock(String titulo) {
        this.titulo = titulo;
    }

    /**
     * Sets only the code and quantity; every string other than codigo_unico stays null and activo
     * stays 0.
     */
    public Stock(String codigo_unico, double stock) {
        this.codigo_unico = codigo_unico;
        this.stock = stock;
    }

    /**
     * The double is read sixth and the int last; each read must use the same type and position as
     * in writeToParcel, or every later value is misread.
     */
    protected Stock(Parcel in) {
        codigo_unico = in.readString();
        titulo = in.readString();
        categoria = in.readString();
        cuadro_titulo = in.readString();
        medida = in.readString();
        stock = in.readDouble();
        stock_disponible = in.readString();
        stock_disponible_color = in.readString();
        stock_reservado = in.readString();
        stock_reservado_color = in.readString();
        semaforo = in.readString();
        background = in.readString();
        activo = in.readInt();
    }

    /**
     * Android finds this public static field by the name CREATOR to rebuild a Stock from a Parcel.
     */
    public static final Creator<Stock> CREATOR = new Creator<Stock>() {
        @Override
        public Stock createFromParcel(Parcel source) {
            return new Stock(source);
        }

        @Override
        public Stock[] newArray(int size) {
            return new Stock[size];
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
        out.writeString(codigo_unico);
        out.writeString(titulo);
        out.writeString(categoria);
        out.writeString(cuadro_titulo);
        out.writeString(medida);
        // Written between medida and stock_disponible as a double, matching the readDouble
        // position in the Parcel constructor.
        out.writeDouble(stock);
        out.writeString(stock_disponible);
        out.writeString(stock_disponible_color);
        out.writeString(stock_reservado);
        out.writeString(stock_reservado_color);
        out.writeString(semaforo);
        out.writeString(background);
        out.writeInt(activo);
    }

    public String getCodigo_unico() {
        return codigo_unico;
    }

    public void setCodigo_unico(String codigo_unico) {
        this.codigo_unico = codigo_unico;
    }

    public String getTitulo() {
        return titulo;
    }

    public void setTitulo(String titulo) {
        this.titulo = titulo;
    }

    public String getCategoria() {
        return categoria;
    }

    public void setCategoria(String categoria) {
        this.categoria = categoria;
    }

    public String getCuadro_titulo() {
        return cuadro_titulo;
    }

    public void setCuadro_titulo(String cuadro_titulo) {
        this.cuadro_titulo = cuadro_titulo;
    }

    public String getMedida() {
        return medida;
    }

    public void setMedida(String medida) {
        this.medida = medida;
    }

    public double getStock() {
        return stock;
    }

    /**
     * Replaces the numeric quantity only; the text stock fields are not updated to match.
     */
    public void setStock(double stock) {
        this.stock = stock;
    }

    public String getStock_disponible() {
        return stock_disponible;
    }

    public void setStock_disponible(String stock_disponible) {
        this.stock_disponible = stock_disponible;
    }

    public String getStock_disponible_color() {
        return stock_disponible_color;
    }

    public void setStock_disponible_color(String stock_disponible_color) {
        this.stock_disponible_color = stock_disponible_color;
    }

    public String getStock_reservado() {
        return stock_reservado;
    }

    public void setStock_reservado(String stock_reservado) {
        this.stock_reservado = stock_reservado;
    }

    public String getStock_reservado_color() {
        return stock_reservado_color;
    }

    public void setStock_reservado_color(String stock_reservado_color) {
        this.stock_reservado_color = stock_reservado_color;
    }

    public String getSemaforo() {
        return semaforo;
    }

    public void setSemaforo(String semaforo) {
        this.semaforo = semaforo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public int getActivo() {
        return activo;
    }

    /**
     * Stores any int without checking its range.
     */
    public void setActivo(int activo) {
        this.activo = activo;
    }

}
