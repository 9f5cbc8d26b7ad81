package com.norlezo.deposito.api.response;

import com.norlezo.deposito.model.entity.Cheque;

/**
 * Respuesta
 * Subida de la imagen de un cheque.
 */
public class UploadImageResponse {

    private Cheque cheque;

    public Cheque getCheque() {
        return cheque;
    }
}
