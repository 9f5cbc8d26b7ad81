package com.norlezo.deposito.model.entity;

/**
 * A bank of the BCRA list (BancosResponse.getBancos_bcra()). The screens only keep the list;
 * the names shown come from BancosResponse.getBancos().
 */
public class Banco {


    public Banco() {
    }

}
