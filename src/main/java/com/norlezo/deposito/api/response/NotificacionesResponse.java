/*
 * Holds one page of notifications, the paging block in api and an error text from a reply; the
 * list is null, not empty, when nothing assigned it.
 */
package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Api;
import com.norlezo.deposito.model.entity.Notificacion;

import java.util.List;

/**
 * Respuesta
 * Notificaciones, una pagina; api.record_total da el total.
 */
public class NotificacionesResponse {

    private List<Notificacion> notificaciones;
    private Api api;
    private String error;

    public List<Notificacion> getNotificaciones() {
        return notificaciones;
    }

    public Api getApi() {
        return api;
    }

    public String getError() {
        return error;
    }
}
