package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.User;

/**
 * Respuesta
 * Login: el usuario y su hash, o un error.
 */
public class LoginResponse {

    private User user;
    private String password_hash;
    private Api api;
    private String error;
    private String error_descripcion;

    public User getUser() {
        return user;
    }

    public String getPassword_hash() {
        return password_hash;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }

    public String getError_descripcion() {
        return error_descripcion;
    }

    /**
     * Logged in when the reply carries the user and a password hash, the same test
     * UserController.onLogin uses before it saves the user.
     */
    public boolean isSuccessfullyLogged() {
        return user != null && password_hash != null && !password_hash.trim().isEmpty();
    }

    public boolean isHasError() {
        return error != null && !error.trim().isEmpty();
    }
}
