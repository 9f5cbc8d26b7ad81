/*
 * Holds the dollar rate as the String the reply gives; this reply has no error field.
 */
package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Cotizacion del dolar.
 */
public class CotizacionDolarResponse {

    private String cotizacion_dolar;

    public String getCotizacion_dolar() {
        return cotizacion_dolar;
    }
}
