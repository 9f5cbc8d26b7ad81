package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Alta del token de push del dispositivo: "1" si se guardo.
 */
public class UsuarioTokenResponse {

    private String usuario_token;

    public String getUsuario_token() {
        return usuario_token;
    }
}
