package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Banco;

import java.util.List;

/**
 * Respuesta
 * Bancos: los nombres para los spinners y la lista BCRA.
 */
public class BancosResponse {

    private List<String> bancos;
    private List<Banco> bancos_bcra;
    private String error;

    public List<String> getBancos() {
        return bancos;
    }

    public List<Banco> getBancos_bcra() {
        return bancos_bcra;
    }

    public String getError() {
        return error;
    }
}
