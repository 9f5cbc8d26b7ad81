/*
 * Holds only a list of User; there is no error field here.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.User;

import java.util.List;

/**
 * Respuesta
 * Usuarios.
 */
public class UsuariosResponse {

    private List<User> usuarios;

    public List<User> getUsuarios() {
        return usuarios;
    }
}
