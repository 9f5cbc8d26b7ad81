package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Marca todas las notificaciones como leidas. Ningun llamador lee esta respuesta.
 */
public class NotificacionesTodoLeidoResponse {
}
