/*
 * Tests the contact detail screen reached through the contacts list for the client Cortinados. It
 * checks the shown fields, that only the roles the contact holds are visible, the mail, Telegram
 * and WhatsApp intents, the opening of the client detail with the client as a parcelable, and that
 * back returns the contact as the result.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Contacto;

import org.junit.Test;

public class ADContactoDetalleActivityTest extends AppTest {

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A contact shows its data, roles and client; it can be written to or called, its client opened, and back returns it. */
    @Test
    public void showsContactAndReachesIt() {
        // openContact logs in, picks the client on the contacts screen and opens the first
        // contact's row.
        ADContactoDetalleActivity screen = ADContactosActivityTest.openContact(this);
        // Name and role are shown upper-cased, and the CUIT with dashes grouped 2-8-1.
        assertEquals("LAURA GOMEZ", text(screen, R.id.txtNombreApellido));
        assertEquals("COMPRAS", text(screen, R.id.txtCargo));
        assertEquals("30-71111111-8", text(screen, R.id.txtCuit));
        assertEquals("Valeria Vendedora", text(screen, R.id.txtVendedorName));
        // Deliveries is one of this contact's roles and billing is not, so only the first is
        // visible.
        assertTrue(shown(screen.findViewById(R.id.txtEntregas)));
        assertFalse(shown(screen.findViewById(R.id.txtFacturacion)));

        screen.findViewById(R.id.txtEmail).performClick();
        Intent mail = shadowOf(screen).getNextStartedActivity();
        // Accepts either a mailto URI or an EXTRA_EMAIL array, compared case-insensitively, so the
        // check holds for both ways of composing the mail.
        assertTrue(mail.getDataString() != null ? mail.getDataString().equalsIgnoreCase("mailto:laura@cortinados.example")
                : mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0].equalsIgnoreCase("laura@cortinados.example"));
        screen.findViewById(R.id.imgTelegram).performClick();
        // Only the link prefixes are checked, not the number or handle.
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://t.me/"));
        screen.findViewById(R.id.imgWhatsapp).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://wa.me/"));

        screen.findViewById(R.id.linear_nombre).performClick();
        assertEquals(ADClienteDetalleActivity.class.getName(), nextStartedClass(screen));
        // The client goes as the parcelable "KEY_CLIENTE", whose CUIT has no dashes.
        assertEquals("30711111118", ((Cliente) lastStarted.getParcelableExtra("KEY_CLIENTE")).getCuit());

        screen.onBackPressed();
        // Back sets RESULT_OK with the contact under "KEY_CONTACTO".
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Laura", ((Contacto) shadowOf(screen).getResultIntent().getParcelableExtra("KEY_CONTACTO")).getNombre());
    }
}
