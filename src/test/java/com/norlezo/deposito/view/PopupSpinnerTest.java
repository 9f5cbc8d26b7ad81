/*
 * Tests the client popup that follows a fast cheque payment scan. The helper logs in as a seller
 * and goes from the home screen's new-cheque item to the new-cheques screen. It then starts the
 * fast payment and feeds in a scan with bank, serial and a CUIT, after which a PopupSpinner offers
 * clients in its spn2 spinner. Confirming a real client appends one record to the server's cheques
 * collection, finishes the payment screen and opens the new-cheques screen. Confirming the
 * placeholder does nothing, and the close icon dismisses the popup.
 */
package com.norlezo.deposito.view;

import static com.norlezo.deposito.activities.ADPagosPendientesActivityTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADChequeNuevoActivity;
import com.norlezo.deposito.activities.ADMainActivity;
import com.norlezo.deposito.activities.ADPaymentCheckActivity;
import com.norlezo.deposito.activities.ADPaymentCheckActivityTest;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class PopupSpinnerTest extends AppTest {

    /** The fast cheque payment as the new-cheques screen starts it, with the photo just scanned. */
    private ADPaymentCheckActivity fastPaymentScanned(String cuitRead) {
        login("vendedor1", "vendedor123");
        ADMainActivity main = home();
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_new_check));
        // Robolectric records activity starts without running them, so each step checks the
        // recorded class and then starts that screen by hand with the last recorded intent's
        // extras.
        assertEquals(ADChequeNuevoActivity.class.getName(), nextStartedClass(main));
        ADChequeNuevoActivity cheques = start(ADChequeNuevoActivity.class, lastStarted.getExtras());
        cheques.findViewById(R.id.fabAddFastPayment).performClick();
        assertEquals(ADPaymentCheckActivity.class.getName(), nextStartedClass(cheques));
        ActivityController<ADPaymentCheckActivity> screen = ADPaymentCheckActivityTest.open(lastStarted);
        // Before the scan arrives, the payment screen's content layout is not shown.
        assertFalse(screen.get().findViewById(R.id.linear_content).isShown());
        // The scan carries bank GALICIA, serial 11112222 and the CUIT under test; the tests then
        // expect the client popup to be showing.
        ADPaymentCheckActivityTest.scanned(screen, "GALICIA", "11112222", cuitRead);
        return screen.get();
    }

    /**
     * Read fresh on each call, so counts taken before and after confirm reflect the server's
     * current cheques.
     */
    private List<JsonObject> cheques() {
        return server.backend().collection("cheques");
    }

    /** The client whose CUIT the photo shows is offered first; confirming uploads the photo as a new cheque and opens the new cheques. */
    @Test
    public void sendsThePhotoAsANewChequeOfTheChosenClient() {
        ADPaymentCheckActivity screen = fastPaymentScanned("30722222229");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof PopupSpinner && popup.isShowing());
        Spinner clients = popup.findViewById(R.id.spn2);
        // Position 1 holds the client matched by the scanned CUIT, its label joining two names
        // with " - ".
        assertEquals("Deco Hogar SA - Deco Hogar", clients.getItemAtPosition(1).toString());
        clients.setSelection(1);
        // Taking the count first lets the test find the new cheque at index before, which holds as
        // long as new records are appended.
        int before = cheques().size();
        popup.findViewById(R.id.btnConfirmar).performClick();
        // The upload is asynchronous; the screen finishing is the sign that it completed.
        waitFor(screen::isFinishing);
        assertEquals(before + 1, cheques().size());
        JsonObject cheque = cheques().get(before);
        assertEquals("30722222229", cheque.get("cliente").getAsString());
        assertEquals("GALICIA", cheque.get("banco").getAsString());
        assertEquals("11112222", cheque.get("serie").getAsString());
        assertEquals("Nuevo", cheque.get("estado").getAsString());
        // A non-empty imagen field shows the scanned photo went up with the cheque.
        assertFalse(cheque.get("imagen").getAsString().isEmpty());
        assertEquals(ADChequeNuevoActivity.class.getName(), nextStartedClass(screen));
    }

    /** Confirming the placeholder sends nothing; only the close icon closes the popup. */
    @Test
    public void thePlaceholderSendsNothingAndCloseDismisses() {
        // An empty CUIT leaves the spinner on its placeholder entry.
        ADPaymentCheckActivity screen = fastPaymentScanned("");
        Dialog popup = ShadowDialog.getLatestDialog();
        int before = cheques().size();
        popup.findViewById(R.id.btnConfirmar).performClick();
        // The popup is still showing, so the placeholder was refused and nothing was sent.
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.imgClose).performClick();
        assertFalse(popup.isShowing());
        assertEquals(before, cheques().size());
        // The payment screen stays open, since nothing was sent.
        assertFalse(screen.isFinishing());
    }
}
