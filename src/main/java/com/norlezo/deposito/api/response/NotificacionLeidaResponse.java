package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Marca de notificacion leida: "1" si se marco.
 */
public class NotificacionLeidaResponse {

    private String notificacion_leida;

    public String getNotificacion_leida() {
        return notificacion_leida;
    }
}
