package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Notificacion;

/**
 * Respuesta
 * Envio de un mensaje: el mensaje creado, o un detalle si no se envio.
 */
public class EnviarMensajeResponse {

    private Notificacion mensaje;
    private String detalle;

    public Notificacion getMensaje() {
        return mensaje;
    }

    public String getDetalle() {
        return detalle;
    }
}
