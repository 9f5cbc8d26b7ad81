package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Borrado de notificaciones viejas. Ningun llamador lee esta respuesta.
 */
public class NotificacionesEliminarViejasResponse {
}
