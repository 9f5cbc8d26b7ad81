/*
 * Tests the imports screen. It is reached as the drawer's nav_imports entry reaches it: the caller
 * fetches the imports, then starts the screen with them as extras. The title count, the list or
 * its empty panel, and a row's fields are checked against the stub server's data. One test empties
 * the seed by reflection to get the empty state, and then checks that a user without the
 * permission gets no drawer entry. The last test opens a row's detail popup and checks that back
 * closes the popup before the screen.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.stubserver.Backend;

import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;

public class ADImportacionesActivityTest extends AppTest {

    /** The drawer entry of a screen that has one (here the profile). */
    private static NavigationView drawer(ADBaseActivity screen) {
        // The drawer is the NavigationView under nav_view in the screen's layout.
        return screen.findViewById(R.id.nav_view);
    }

    /** Opens the imports the way the drawer's nav_imports does: fetch them, then start the screen with them. */
    private ADImportacionesActivity openImports() {
        // The profile screen serves as the caller because its drawer carries nav_imports.
        ADProfileActivity caller = start(ADProfileActivity.class, null);
        caller.onNavigationItemSelected(drawer(caller).getMenu().findItem(R.id.nav_imports));
        // The fetch comes before the start, so the test waits until the caller has started
        // something.
        waitFor(() -> nextStartedClass(caller) != null);
        assertEquals(ADImportacionesActivity.class.getName(), lastStarted.getComponent().getClassName());
        // A real instance is started with the fetched imports taken from the caller's extras.
        return start(ADImportacionesActivity.class, lastStarted.getExtras());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The drawer opens the imports in progress from the server, counted in the title and listed. */
    @Test
    public void listsImportsInProgress() {
        loginAdmin();
        ADImportacionesActivity imports = openImports();
        // The title shows the number of imports in brackets, two with the default seed.
        assertEquals("Importaciones (2)", text(imports.getWindow().getDecorView(), R.id.txtTitle));
        RecyclerView list = imports.findViewById(R.id.recyclerImports);
        assertTrue(shown(list));
        assertFalse(shown(imports.findViewById(R.id.relativeNoImports)));
        list.measure(0, 0);
        // Measuring and laying out make the RecyclerView bind rows. Without this,
        // findViewHolderForAdapterPosition finds no holder.
        list.layout(0, 0, 1000, 2000);
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("CONTENEDOR HX-08 HERRAJES", text(row, R.id.txtTitulo));
        // The creation date is shown exactly as the server sends it.
        assertEquals(server.backend().collection("importaciones").get(1).get("fecha_alta").getAsString(), text(row, R.id.txtFechaAlta));
    }

    /** With no imports on the server the screen says so; users without the imports permission have no entry. */
    @Test
    public void emptyListAndPermission() throws ReflectiveOperationException {
        // Backend keeps its seed data in a private field, reached here by reflection.
        Field seed = Backend.class.getDeclaredField("seed");
        seed.setAccessible(true);
        ((JsonObject) seed.get(server.backend())).add("importaciones", new JsonArray());
        loginAdmin();
        ADImportacionesActivity imports = openImports();
        // With zero imports the title reads "(0)" and the empty panel replaces the list.
        assertEquals("Importaciones (0)", text(imports.getWindow().getDecorView(), R.id.txtTitle));
        assertTrue(shown(imports.findViewById(R.id.relativeNoImports)));
        assertFalse(shown(imports.findViewById(R.id.recyclerImports)));

        // The deposito user lacks the imports permission.
        login("deposito", "deposito123");
        ADProfileActivity withoutPermission = start(ADProfileActivity.class, null);
        // For this user the menu item exists but is hidden.
        assertFalse(drawer(withoutPermission).getMenu().findItem(R.id.nav_imports).isVisible());
    }

    /** A row opens the import's detail (dates and HTML text); back closes the detail before the screen. */
    @Test
    public void rowShowsImportDetail() {
        // The detail is given HTML, and the popup is later expected to show it with the tags
        // stripped: "<b>Blackout</b> y Screen" becomes "Blackout y Screen".
        server.backend().collection("importaciones").get(0).addProperty("detalle", "<b>Blackout</b> y Screen");
        loginAdmin();
        ADImportacionesActivity imports = openImports();
        RecyclerView list = imports.findViewById(R.id.recyclerImports);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        // The popup is read through the screen's mPopupWindow field.
        assertTrue(imports.mPopupWindow.isShowing());
        View detail = imports.mPopupWindow.getContentView();
        assertEquals("Contenedor TX-22 Telas", text(detail, R.id.txtTitulo));
        JsonObject shown = server.backend().collection("importaciones").get(0);
        // Shipping and arrival dates are shown as the server's raw strings.
        assertEquals(shown.get("fecha_embarque").getAsString(), text(detail, R.id.txtFechaEmbarque));
        assertEquals(shown.get("fecha_arribo").getAsString(), text(detail, R.id.txtFechaArribo));
        assertEquals("Blackout y Screen", text(detail, R.id.txtDetalle));

        // The first back only dismisses the popup and keeps the screen open.
        imports.onBackPressed();
        assertFalse(imports.mPopupWindow.isShowing());
        assertFalse(imports.isFinishing());
        // With no popup showing, back finishes the screen.
        imports.onBackPressed();
        assertTrue(imports.isFinishing());
    }
}
