package com.norlezo.deposito.model.entity;

/**
 * The logged user, as the login reply sends it. The screens read the fields directly.
 * vendedor is 1 when the user is a seller.
 */
public class User {

    public String id;
    public String usuario;
    public String password;
    public String nombre;
    public String email;
    public String telefono;
    public String imagen;
    public int vendedor;
    // The expense user a new purchase or expense is booked to by default.
    public String gasto_default;

    public User() {
    }

    public User(String usuario, String password) {
        this.usuario = usuario;
        this.password = password;
    }

    public String getUsuario() {
        return usuario;
    }

    public String getNombre() {
        return nombre;
    }

    public String getGasto_default() {
        return gasto_default;
    }
}
