/*
 * Pairs nota_agregada, kept as a String, with the cheque's list of Nota objects. Unlike the other
 * responses here, it has no api or error field.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Nota;

import java.util.List;

public class ChequeNotaAgregarResponse {

   private String nota_agregada;
   private List<Nota> cheque_notas;

    public String getNota_agregada() {
        return nota_agregada;
    }

    public void setNota_agregada(String nota_agregada) {
        this.nota_agregada = nota_agregada;
    }

    public List<Nota> getCheque_notas() {
        return cheque_notas;
    }

    public void setCheque_notas(List<Nota> cheque_notas) {
        this.cheque_notas = cheque_notas;
    }
}
