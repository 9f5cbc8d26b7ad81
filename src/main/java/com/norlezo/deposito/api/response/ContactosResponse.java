/*
 * Holds a client's contact list and an error text from one reply, both only readable through
 * getters.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Contacto;

import java.util.List;

/**
 * Respuesta
 * Contactos de un cliente.
 */
public class ContactosResponse {

    private List<Contacto> contactos;
    private String error;

    public List<Contacto> getContactos() {
        return contactos;
    }

    public String getError() {
        return error;
    }
}
