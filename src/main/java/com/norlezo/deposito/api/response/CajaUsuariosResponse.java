package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.User;

import java.util.List;

/**
 * Respuesta
 * Usuarios que se pueden elegir en el filtro de caja.
 */
public class CajaUsuariosResponse {

    private List<User> usuarios;
    private String error;

    public List<User> getUsuarios() {
        return usuarios;
    }

    public String getError() {
        return error;
    }
}
