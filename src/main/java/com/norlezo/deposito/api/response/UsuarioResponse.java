/*
 * Wraps one UserPermission object and an error string; the permission object reads null when not
 * set.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.UserPermission;

/**
 * Respuesta
 * Permisos del usuario.
 */
public class UsuarioResponse {

    private UserPermission usuario_premisos;
    private String error;

    public UserPermission getUsuario_premisos() {
        return usuario_premisos;
    }

    public String getError() {
        return error;
    }
}
