package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.model.entity.Nota;

import java.util.List;

/**
 * Respuesta
 * Busqueda de un cheque (serie, banco, cuit o id).
 */
public class ExisteChequeResponse {

    private Cheque cheque;
    private ChequeRechazado cheque_rechazado;
    private List<Nota> cheque_notas;
    private String[] error;

    public Cheque getCheque() {
        return cheque;
    }

    public ChequeRechazado getCheque_rechazado() {
        return cheque_rechazado;
    }

    public List<Nota> getCheque_notas() {
        return cheque_notas;
    }

    public String[] getError() {
        return error;
    }

    /** Imagenes de un cheque rechazado: nombres de archivo bajo PDF_URL. */
    public static class ChequeRechazado {

        private String dorso;
        private String banco;

        public String getDorso() {
            return dorso;
        }

        public String getBanco() {
            return banco;
        }
    }
}
