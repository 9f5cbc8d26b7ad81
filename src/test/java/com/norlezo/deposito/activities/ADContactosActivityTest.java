/*
 * Tests the contacts screen in two modes: opened from the drawer, where a client is picked through
 * an autocomplete field, and opened from a client's notes, where it lists that client's contacts
 * directly. pickSuggestion and openContact are shared with the contact detail tests. Picking a
 * client loads the contact list and, separately, the client's own data behind a wait frame, so the
 * helpers wait for both before tapping rows. Row actions are checked through the intents the
 * screen starts, read from the Robolectric shadow.
 */
package com.norlezo.deposito.activities;

import static com.norlezo.deposito.activities.ADClientesActivityTest.follow;
import static com.norlezo.deposito.activities.ADClientesActivityTest.home;
import static com.norlezo.deposito.activities.ADClientesActivityTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Contacto;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

public class ADContactosActivityTest extends AppTest {

    /** Types in the field and picks the single suggestion, as a tap in its drop-down does. */
    static void pickSuggestion(AutoCompleteTextView field, String typed) {
        // Setting the text starts the adapter's filtering; the wait needs exactly one suggestion,
        // so the typed text must match a single client.
        field.setText(typed);
        waitFor(() -> field.getAdapter().getCount() == 1);
        // A detached ListView gets the field's adapter so a listener that reads the item through
        // its parent finds the suggestion at position 0.
        ListView dropDown = new ListView(field.getContext());
        dropDown.setAdapter(field.getAdapter());
        // The listener gets a null view and id 0; position 0 is the single suggestion.
        field.getOnItemClickListener().onItemClick(dropDown, null, 0, 0);
    }

    /** The way in: the drawer's contacts, a client picked, then a contact's row. */
    static ADContactoDetalleActivity openContact(AppTest test) {
        ADContactosActivity screen = openFromDrawer(test);
        pickSuggestion(screen.findViewById(R.id.edtSearch), "cortinados");
        // This client has two contacts.
        waitFor(() -> shown(list(screen)) && list(screen).getAdapter().getItemCount() == 2);
        // The picked client's own data is fetched too.
        waitFor(() -> !shown(screen.findViewById(R.id.frame_wait)));
        // rippleContact is a ripple layout, so tapRow clicks its child, which holds the listener.
        tapRow(list(screen), 0, R.id.rippleContact);
        return follow(screen, ADContactoDetalleActivity.class);
    }

    private static ADContactosActivity openFromDrawer(AppTest test) {
        test.loginAdmin();
        ADMainActivity home = home();
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_contacts));
        return follow(home, ADContactosActivity.class);
    }

    private static RecyclerView list(ADContactosActivity screen) {
        return screen.findViewById(R.id.recyclerContactos);
    }

    private static String text(ADContactosActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** From the drawer the list starts empty; picking a client lists its contacts, and a contact can be reached and opened. */
    @Test
    public void listsClientContactsAndReachesThem() {
        ADContactosActivity screen = openFromDrawer(this);
        // Before a client is picked the empty-state view is shown.
        assertTrue(shown(screen.findViewById(R.id.relativeNoContacts)));

        pickSuggestion(screen.findViewById(R.id.edtSearch), "cortinados");
        waitFor(() -> shown(list(screen)) && list(screen).getAdapter().getItemCount() == 2);
        waitFor(() -> !shown(screen.findViewById(R.id.frame_wait)));
        // The header shows the picked client's CUIT with dashes, and the counter reads two of two.
        assertEquals("30-71111111-8", text(screen, R.id.txtCuit));
        assertEquals("Mostrando 2 de 2 contactos", text(screen, R.id.txtTotalInfo));
        // The section buttons appear once a client is picked; a contact-name search hides them.
        assertTrue(shown(screen.findViewById(R.id.linear_buttons)));

        tapRow(list(screen), 0, R.id.imgWhatsapp);
        // The row's WhatsApp icon starts an ACTION_VIEW on a wa.me link.
        Intent whatsapp = nextIntent(screen);
        assertEquals(Intent.ACTION_VIEW, whatsapp.getAction());
        assertTrue(whatsapp.getDataString().startsWith("https://wa.me/"));
        tapRow(list(screen), 0, R.id.txtCelular);
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("add_photo_dialog_fragment") != null);
        // Tapping the mobile number opens the chooser fragment; onItemClick("SMS") makes the
        // choice directly and an sms: intent follows.
        screen.onItemClick("SMS");
        assertEquals("sms", nextIntent(screen).getData().getScheme());

        tapRow(list(screen), 0, R.id.rippleContact);
        assertEquals(ADContactoDetalleActivity.class.getName(), nextStartedClass(screen));
        // The row passes both the contact and its client to the detail.
        assertEquals("Laura", ((Contacto) lastStarted.getParcelableExtra("KEY_CONTACTO")).getNombre());
        assertEquals(ADClienteDetalleActivityTest.CUIT, ((Cliente) lastStarted.getParcelableExtra("KEY_CLIENTE")).getCuit());
    }

    /**
     * Each call takes the next intent the shadow recorded, so successive calls return started
     * activities in order.
     */
    private static Intent nextIntent(ADContactosActivity screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** A contact-name search lists the matches across clients and clears the client header. */
    @Test
    public void searchesByContactName() {
        ADContactosActivity screen = openFromDrawer(this);
        AutoCompleteTextView contacto = screen.findViewById(R.id.edtSearchContacto);
        contacto.setText("marta");
        // The contact field searches on the done action; "marta" matches one contact across all
        // clients.
        contacto.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> shown(list(screen)) && list(screen).getAdapter().getItemCount() == 1);
        assertEquals("Mostrando 1 de 1 contactos", text(screen, R.id.txtTotalInfo));
        assertFalse(shown(screen.findViewById(R.id.linear_buttons)));

        contacto.setText("nadie");
        // A search with no match shows the empty-state view again.
        contacto.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> shown(screen.findViewById(R.id.relativeNoContacts)));
    }

    /** Opened from a client's notes, the contacts list the client's contacts and the bar's transports button opens its transports. */
    @Test
    public void sectionBarOpensTransports() {
        loginAdmin();
        ADClienteDetalleActivity detail = ADClienteDetalleActivityTest.openDetail(ADClienteDetalleActivityTest.CUIT);
        detail.findViewById(R.id.linear_button_notes).performClick();
        ADClienteNotasActivity notes = follow(detail, ADClienteNotasActivity.class);
        notes.findViewById(R.id.linear_button_contacts).performClick();
        // From the notes screen the contacts arrive for the client already chosen, with no
        // picking.
        ADContactosActivity screen = follow(notes, ADContactosActivity.class);
        waitFor(() -> shown(list(screen)) && list(screen).getAdapter().getItemCount() == 2);
        screen.findViewById(R.id.linear_button_transports).performClick();
        follow(screen, ADClienteTransporteActivity.class);
        // The two transports of this client are passed as a parcelable list under
        // "KEY_TRANSPORTS".
        assertEquals(2, lastStarted.getParcelableArrayListExtra("KEY_TRANSPORTS").size());
    }
}
