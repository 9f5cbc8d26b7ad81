/*
 * Holds the list of rejected cheques and an error text from one reply, readable through getters
 * and never set here.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Cheque;

import java.util.List;

/**
 * Respuesta
 * Cheques rechazados.
 */
public class ChequesRechazadosResponse {

    private List<Cheque> cheques_rechazados;
    private String error;

    public List<Cheque> getCheques_rechazados() {
        return cheques_rechazados;
    }

    public String getError() {
        return error;
    }
}
