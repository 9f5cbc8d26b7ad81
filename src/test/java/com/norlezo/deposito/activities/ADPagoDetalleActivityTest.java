/*
 * Checks the payment detail screen. Each test logs in, loads home and fetches an order's detail
 * through OrderController. It then opens the screen with that order's first payment and the order,
 * as the order's payments list does. The tests cover a cash payment's fields and its links to the
 * order, with or without the payment action, and to the client's orders. They also cover the
 * voucher shown as an image or a PDF from the file host, and a cheque payment whose type looks the
 * cheque up on the server.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADPagosPendientesActivityTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.HostMediaStore;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.model.rest.core.SMResponse;

import org.junit.Test;

import java.io.IOException;

public class ADPagoDetalleActivityTest extends AppTest {

    /** The first payment of an order, opened as a row of the order's payments opens it (the Pago and the order). */
    private ADPagoDetalleActivity openFirstPaymentOf(long orderId) {
        loginAdmin();
        home();
        // A one-slot array lets the anonymous callback pass the response out; waitFor polls it.
        PedidoDetalleResponse[] detail = new PedidoDetalleResponse[1];
        OrderController.getInstance().onGetPedidoDetalle(UserController.getInstance().getUser(), String.valueOf(orderId),
                new SMResponse<PedidoDetalleResponse>() {
                    @Override
                    public void onSuccess(PedidoDetalleResponse response, int code) {
                        detail[0] = response;
                    }

                    // Failures are ignored, leaving detail[0] null.
                    @Override
                    public void onFailure(IOException e, int code) {
                    }
                });
        waitFor(() -> detail[0] != null);
        Bundle extras = new Bundle();
        // Takes the first payment, so the chosen order must have at least one.
        extras.putParcelable("KEY_PAYMENT", detail[0].getPedido_pagos().get(0));
        extras.putParcelable("KEY_PEDIDO_ID", detail[0].getPedido());
        return start(ADPagoDetalleActivity.class, extras);
    }

    private static String text(ADPagoDetalleActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A cash payment shows its data with no voucher; its amount, order and client open the order and the client's orders. */
    @Test
    public void showsACashPaymentAndOpensItsOrderAndClient() {
        ADPagoDetalleActivity screen = openFirstPaymentOf(100004);
        // The date is compared as the server stores it, with no reformatting.
        assertEquals(server.backend().collection("pagos").get(0).get("fecha_pago").getAsString(), text(screen, R.id.txtFechaPago));
        assertEquals("100004", text(screen, R.id.txtPedidoId));
        assertEquals("PEREZ JUAN CARLOS", text(screen, R.id.txtClienteNombre));
        assertEquals("EFECTIVO", text(screen, R.id.txtTipoPago));
        assertEquals("SI", text(screen, R.id.txtVerificado));
        // Pesos and dollars use different prefixes, both with dot thousands and comma decimals.
        assertEquals("$ 50.000,00", text(screen, R.id.txtAmount));
        assertEquals("USD 50,00", text(screen, R.id.txtUsdAmount));
        assertTrue(shown(screen.findViewById(R.id.frame_no_pdf)));

        // The amount opens the order with KEY_ACTION_PAYMENT, and the order id opens the same
        // screen with no action.
        screen.findViewById(R.id.txtAmount).performClick();
        assertEquals(ADPedidoDetalleActivity.class.getName(), nextStartedClass(screen));
        assertEquals(100004L, ((Pedido) lastStarted.getParcelableExtra("KEY_PEDIDO_ID")).getId());
        assertEquals("KEY_ACTION_PAYMENT", lastStarted.getStringExtra("KEY_PEDIDO_ACTION"));
        screen.findViewById(R.id.txtPedidoId).performClick();
        assertEquals(ADPedidoDetalleActivity.class.getName(), nextStartedClass(screen));
        assertNull(lastStarted.getStringExtra("KEY_PEDIDO_ACTION"));
        // The client name opens the orders list filtered by the client's CUIT.
        screen.findViewById(R.id.txtClienteNombre).performClick();
        assertEquals(ADPedidosActivity.class.getName(), nextStartedClass(screen));
        assertEquals("20333333337", lastStarted.getStringExtra("KEY_CUIT"));

        screen.findViewById(R.id.txtTipoPago).performClick();   // not a cheque: nothing to open
        assertNull(nextStartedClass(screen));
    }

    /** A voucher image from the file host shows and opens full screen; a PDF voucher shows in the viewer. */
    @Test
    public void showsTheVoucherImageOrPdf() {
        HostMediaStore.install();
        // The fullscreen button appears only once the image voucher has loaded, so it is waited
        // for.
        ADPagoDetalleActivity cash = openFirstPaymentOf(100005);
        waitFor(() -> shown(cash.findViewById(R.id.fab_fullscreen)));
        cash.findViewById(R.id.fab_fullscreen).performClick();
        assertEquals(ADFullImageActivity.class.getName(), nextStartedClass(cash));

        // Order 100006's first payment is a cheque with a PDF voucher, shown in the internal
        // viewer.
        ADPagoDetalleActivity cheque = openFirstPaymentOf(100006);
        waitFor(() -> shown(cheque.findViewById(R.id.pdfInternalViewer)));
    }

    /** The type of a cheque payment opens that cheque, looked up on the server. */
    @Test
    public void aChequePaymentOpensItsCheque() {
        ADPagoDetalleActivity screen = openFirstPaymentOf(100006);
        assertEquals("CHEQUE", text(screen, R.id.txtTipoPago));
        screen.findViewById(R.id.txtTipoPago).performClick();
        // The cheque is fetched from the server first, so the start of its detail is waited for.
        waitFor(() -> ADChequeDetalleActivity.class.getName().equals(nextStartedClass(screen)));
        Cheque cheque = lastStarted.getParcelableExtra("KEY_CHEQUE");
        // The cheque passed along is the one the server returns, checked by id and serial.
        assertEquals(1, cheque.getId());
        assertEquals("12345678", cheque.getSerie());
    }
}
