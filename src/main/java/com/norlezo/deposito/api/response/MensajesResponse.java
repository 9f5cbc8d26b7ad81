/*
 * Holds the message list from a reply; unlike most replies here, it has no error field.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Notificacion;

import java.util.List;

/**
 * Respuesta
 * Mensajes (enviados, recibidos o todos).
 */
public class MensajesResponse {

    private List<Notificacion> mensajes;

    public List<Notificacion> getMensajes() {
        return mensajes;
    }
}
