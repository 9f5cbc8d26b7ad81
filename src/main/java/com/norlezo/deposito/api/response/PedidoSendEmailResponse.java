package com.norlezo.deposito.api.response;

/**
 * Respuesta
 * Envio de un pedido o recibo por e-mail: sendmail "OK" si se envio.
 */
public class PedidoSendEmailResponse {

    private String sendmail;
    private String mensaje;

    public String getSendmail() {
        return sendmail;
    }

    public String getMensaje() {
        return mensaje;
    }
}
