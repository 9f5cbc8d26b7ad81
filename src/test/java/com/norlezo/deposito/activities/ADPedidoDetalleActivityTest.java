/*
 * Tests the order detail screen against seeded orders, opened with openDetail or through the home
 * screen. It checks the displayed header and totals, the one-shot payment action extra, and the
 * payments handed over after a reload. It also checks the printed and delivered toggles, which go
 * through a confirm dialog to the server's order record, and the PDF download and share into a
 * Downloads folder placed under external storage. The e-mail popup and the summary popup are
 * covered too. Order 100001 is an unconfirmed draft, 100002 a confirmed order with two products,
 * and 100006 a delivered one.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.PedidoDetalleResponse;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.view.PopupSendEmail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class ADPedidoDetalleActivityTest extends OrderTestBase {

    /**
     * Reads a TextView by id as a String; String.valueOf turns a null text into "null" rather than
     * throwing.
     */
    private static String text(android.app.Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    /** The detail shows the order's header, client, seller, products and payment summary. */
    @Test
    public void showsOrder() {
        ADPedidoDetalleActivity detail = openDetail(100002);
        RecyclerView products = detail.findViewById(R.id.recyclerProductos);
        assertEquals("100002", text(detail, R.id.txtPedidoNro));
        assertEquals("CORTINADOS DEL SUR SRL", text(detail, R.id.txtCliente));
        // Amounts show the currency and then a comma decimal, so 525 dollars reads "USD 525,00",
        // while the pending line shows the bare "525,00".
        assertEquals("USD 525,00", text(detail, R.id.txtMonto));
        assertEquals("525,00", text(detail, R.id.txtPendingPayments));
        assertEquals(2, products.getAdapter().getItemCount());
    }

    /** A one-shot KEY_PEDIDO_ACTION (the payment icon of an order row) opens the payments of the loaded order. */
    @Test
    public void paymentActionRedirectsOnce() {
        home();
        Bundle extras = new Bundle();
        extras.putString("KEY_PEDIDO_ACTION", "KEY_ACTION_PAYMENT");
        extras.putParcelable("KEY_PEDIDO_ID", new Pedido(100002));
        // The action extra asks the screen to go straight to the payments of order 100002 once its
        // detail is loaded.
        ADPedidoDetalleActivity detail = start(ADPedidoDetalleActivity.class, extras);
        waitFor(() -> nextStartedClass(detail) != null);
        assertEquals(ADPaymentActivity.class.getName(), lastStarted.getComponent().getClassName());
        assertEquals(100002, ((Pedido) lastStarted.getParcelableExtra("KEY_PEDIDO_ID")).getId());
        // The extra is removed after use, so recreating or reloading the detail does not redirect
        // again.
        assertFalse(detail.getIntent().hasExtra("KEY_PEDIDO_ACTION"));
    }

    /** The payments indicator hands over the order's payments once, also after the detail reloads on return. */
    @Test
    public void paymentsOnceAfterReload() {
        ADMainActivity host = home();
        // The detail is opened from the home screen and then rebuilt with the extras the home
        // screen started it with, so it runs as in the app.
        host.getPedidoDetalle("100004");
        waitFor(() -> ADPedidoDetalleActivity.class.getName().equals(nextStartedClass(host)));
        ActivityController<ADPedidoDetalleActivity> controller = Robolectric.buildActivity(ADPedidoDetalleActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ADPedidoDetalleActivity.class).putExtras(lastStarted)).setup();
        ADPedidoDetalleActivity detail = controller.get();
        PedidoDetalleResponse first = detail.mPedidoDetalleResponse;
        // Pause and resume make the screen load the detail again; waiting for a new response
        // object proves the reload finished before the indicator is tapped.
        controller.pause().resume();
        waitFor(() -> detail.mPedidoDetalleResponse != first);

        detail.findViewById(R.id.imgCardIndicatorBig).performClick();
        Intent payments = started(detail);
        assertEquals(ADPaymentActivity.class.getName(), payments.getComponent().getClassName());
        // Order 100004 hands over one payment, still once after the reload and not a second time.
        assertEquals(1, payments.getParcelableArrayListExtra("KEY_PAYMENT").size());
    }

    /** "printed" is set on a confirmed order after the confirm dialog, and the server holds it. */
    @Test
    public void togglesPrinted() {
        ADPedidoDetalleActivity detail = openDetail(100002);
        detail.findViewById(R.id.imgPrintIndicatorBig).performClick();
        // Printing takes effect only after the dialog is confirmed; the local order and then the
        // server record show impreso 1.
        confirmDialog();
        waitFor(() -> detail.mPedido.getImpreso() == 1);
        assertEquals(1, order(100002).get("impreso").getAsInt());
    }

    /** An unconfirmed order cannot be printed (message only); undoing "delivered" warns and clears it. */
    @Test
    public void statusRules() {
        ADPedidoDetalleActivity draft = openDetail(100001);
        draft.findViewById(R.id.imgPrintIndicatorBig).performClick();
        // Idling the main looper lets the alert show, and the draft keeps impreso 0 on the server.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(draft.getString(R.string.print_not_confirmed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, order(100001).get("impreso").getAsInt());

        ADPedidoDetalleActivity delivered = openDetail(100006);
        // On a delivered order the truck icon undoes delivery after confirmation: entregado drops
        // to 0 locally and on the server, and a toast is shown.
        delivered.findViewById(R.id.imgTruckIndicatorBig).performClick();
        confirmDialog();
        waitFor(() -> delivered.mPedido.getEntregado() == 0);
        assertEquals(0, order(100006).get("entregado").getAsInt());
        assertEquals(delivered.getString(R.string.order_no_delivery_confirmed), toast());
    }

    /** Downloads lies under external storage, as on a device. */
    private static File downloads() {
        // Points the public directory root at external storage, so Downloads resolves to a folder
        // the screen can write and the test can read.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /** Grants the media permissions the download asks for. */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    /** The menu's download saves the order PDF in Downloads; without the storage permission it only asks for it. */
    @Test
    public void downloadsPdf() throws Exception {
        // The file name is "pedidos_pdf" followed by the order id, e.g. pedidos_pdf100002.pdf.
        File pdf = new File(downloads(), "pedidos_pdf100002.pdf");
        ADPedidoDetalleActivity detail = openDetail(100002);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.nav_download));
        // Without the permission, the first download only asks for READ_MEDIA_IMAGES and writes
        // nothing.
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(pdf.exists());

        grantStorage();
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.nav_download));
        waitFor(pdf::exists);
        // ISO-8859-1 maps each byte to one char, so the first four bytes can be matched against
        // the %PDF header.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
    }

    /** Share hands the downloaded order PDF to another app. */
    @Test
    public void sharesPdf() {
        downloads();
        grantStorage();
        ADPedidoDetalleActivity detail = openDetail(100002);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.nav_share));
        Intent share = started(detail);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        // The shared stream points to the PDF in Downloads, with the same name the download test
        // writes.
        assertTrue(String.valueOf((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).endsWith("pedidos_pdf100002.pdf"));
    }

    /** The order goes by e-mail to the contact picked in the popup, after its HTML preview. */
    @Test
    public void emailsOrderToContacts() {
        ADPedidoDetalleActivity detail = openDetail(100002);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.nav_send_client));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupSendEmail);
        PopupSendEmail popup = (PopupSendEmail) ShadowDialog.getLatestDialog();
        RecyclerView contacts = popup.findViewById(R.id.recyclerContacts);
        // The preview becoming visible marks the popup as loaded. The contacts list is then
        // measured and laid out so its first row has a view holder to click.
        waitFor(() -> popup.findViewById(R.id.webView).getVisibility() == android.view.View.VISIBLE);
        contacts.measure(0, 0);
        contacts.layout(0, 0, 1000, 2000);
        CheckBox first = contacts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.chkContact);
        first.performClick();
        popup.findViewById(R.id.btnConfirm).performClick();
        waitFor(() -> !server.backend().collection("emails_enviados").isEmpty());
        JsonObject mail = server.backend().collection("emails_enviados").get(0);
        assertEquals("Pedido 100002", mail.get("documento").getAsString());
        // The sent record names the document "Pedido 100002" and lists the picked address.
        assertTrue(mail.get("emails").getAsString().contains("@"));
    }

    /** Sending without a picked contact is refused, and nothing is sent. */
    @Test
    public void emailNeedsAContact() {
        ADPedidoDetalleActivity detail = openDetail(100002);
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.nav_send_client));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof PopupSendEmail);
        PopupSendEmail popup = (PopupSendEmail) ShadowDialog.getLatestDialog();
        popup.findViewById(R.id.btnConfirm).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // With no contact checked, confirm keeps the popup open and only shows the toast.
        assertTrue(popup.isShowing());
        assertTrue(toast().startsWith("Debe seleccionar"));
        List<JsonObject> sent = server.backend().collection("emails_enviados");
        assertTrue(sent.isEmpty());
    }

    /** The header opens the order summary popup; its client name opens the client. */
    @Test
    public void summaryPopup() {
        ADPedidoDetalleActivity detail = openDetail(100002);
        detail.findViewById(R.id.relativePedido).performClick();
        // The popup's number is prefixed with "#", unlike the screen header's plain "100002".
        assertTrue(detail.mPopupWindow.isShowing());
        android.view.View popup = detail.mPopupWindow.getContentView();
        assertEquals("#100002", ((TextView) popup.findViewById(R.id.txtPedidoNro)).getText().toString());
        assertEquals("Valeria Vendedora", ((TextView) popup.findViewById(R.id.txtSeller)).getText().toString());
        assertNotNull(((TextView) popup.findViewById(R.id.txtEstadoEntrega)).getText());
        // The client name in the popup opens that client's detail screen.
        popup.findViewById(R.id.txtCliente).performClick();
        waitFor(() -> nextStartedClass(detail) != null);
        assertEquals(ADClienteDetalleActivity.class.getName(), lastStarted.getComponent().getClassName());
    }
}
