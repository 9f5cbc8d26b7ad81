package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Consulta si un CUIT esta marcado para no aceptar sus cheques.
 */
public class CuitDetonadoResponse {

    private CuitDetonado cuit_detonado;
    private String error;

    public CuitDetonado getCuit_detonado() {
        return cuit_detonado;
    }

    public String getError() {
        return error;
    }

    public static class CuitDetonado {

        private String cuit;
        /** "1": no se aceptan cheques de este CUIT. */
        private String no_aceptar;

        public String getCuit() {
            return cuit;
        }

        public String getNo_aceptar() {
            return no_aceptar;
        }
    }
}
