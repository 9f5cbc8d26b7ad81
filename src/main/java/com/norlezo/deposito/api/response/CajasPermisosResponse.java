/*
 * Holds the per-box permission list and an error text from one reply, exposed through getters
 * only, with no way to change them here.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.CajaPermiso;

import java.util.List;

/**
 * Respuesta
 * Permisos del usuario sobre cada caja.
 */
public class CajasPermisosResponse {

    private List<CajaPermiso> cajas_permisos;
    private String error;

    public List<CajaPermiso> getCajas_permisos() {
        return cajas_permisos;
    }

    public String getError() {
        return error;
    }
}
