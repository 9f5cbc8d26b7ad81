/*
 * A Robolectric test of the screen of cheques not yet loaded, opened from the drawer. It compares
 * the rows with the backend's cheques whose cargado is 0 and checks that a photo tap opens the
 * full-size image.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;
import java.util.stream.Collectors;

public class ADChequeNuevoActivityTest extends AppTest {

    /** The drawer lists the cheques not yet loaded, with their client; a photo opens full screen. */
    @Test
    public void listsNewChequesAndOpensAPhoto() {
        ADMainActivity main = ADChequeActivityTest.home(this, "admin", "admin123");
        ADChequeNuevoActivity a = ADChequeActivityTest.follow(main,
                () -> main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_new_check)), ADChequeNuevoActivity.class);
        // The expected rows are those with cargado 0, in backend order; comparing row 0 with the
        // first of them relies on the screen keeping that order.
        List<JsonObject> fresh = server.backend().collection("cheques").stream()
                .filter(c -> c.get("cargado").getAsInt() == 0).collect(Collectors.toList());
        RecyclerView recycler = a.findViewById(R.id.recyclerCheque);
        // The adapter is set only once the reply arrives, so its presence marks the list as
        // loaded.
        waitFor(() -> recycler.getAdapter() != null);
        // Layout creates the row views read below.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 4000);
        assertEquals(fresh.size(), recycler.getAdapter().getItemCount());
        TextView client = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.txtClienteNombre);
        assertEquals(fresh.get(0).get("cliente_nombre").getAsString(), client.getText().toString());

        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgCheck).performClick();
        assertEquals(ADFullImageActivity.class.getName(), nextStartedClass(a));
        // The URL only has to end with the stored image name, so any prefix before it is accepted.
        assertTrue(lastStarted.getStringExtra("KEY_IMAGE_URL").endsWith(fresh.get(0).get("imagen").getAsString()));
    }
}
