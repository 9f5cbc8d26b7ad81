/*
 * Holds the list of new cheques and an error text from one reply, readable through getters and
 * never set here.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Cheque;

import java.util.List;

/**
 * Respuesta
 * Cheques nuevos.
 */
public class ChequesNuevosResponse {

    private List<Cheque> cheques_nuevos;
    private String error;

    public List<Cheque> getCheques_nuevos() {
        return cheques_nuevos;
    }

    public String getError() {
        return error;
    }
}
