package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StringHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

public class ADChequeRechazadoDetalleActivityTest extends AppTest {

    /** The rejected cheque (id 3) opened from its row in the rejected-cheque list. */
    private ADChequeRechazadoDetalleActivity open() {
        ADChequeRechazadoActivity list = ADChequeRechazadoActivityTest.open(this, "admin", "admin123");
        RecyclerView recycler = list.findViewById(R.id.recyclerChequeRechazado);
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == 1);
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 2000);
        ViewGroup ripple = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rippleCheck);
        return ADChequeActivityTest.follow(list, () -> ripple.getChildAt(0).performClick(), ADChequeRechazadoDetalleActivity.class);
    }

    private List<JsonObject> notes() {
        return server.backend().collection("notas").stream().filter(n -> n.get("_tabla").getAsString().equals("cheque")
                && n.get("tabla_id").getAsString().equals("3")).collect(Collectors.toList());
    }

    /** Data with expenses plus interest and the total, the server's notes, and sharing of the images once settled. */
    @Test
    public void showsRejectedChequeWithCostsNotesAndImages() {
        ADChequeRechazadoDetalleActivity d = open();
        assertEquals(StringHelper.applyAmountFormat("3900.0"), ((TextView) d.findViewById(R.id.txtGastos)).getText().toString());
        assertEquals(StringHelper.applyAmountFormat("83900.0"), ((TextView) d.findViewById(R.id.txtMontoTotal)).getText().toString());
        LinearLayout notas = d.findViewById(R.id.linear_notas);
        waitFor(() -> notas.getChildCount() == notes().size());
        assertTrue(((TextView) notas.getChildAt(0)).getText().toString().contains(notes().get(0).get("nota").getAsString()));
        assertTrue(shown(d.findViewById(R.id.relative_img2))); // the server's back image is asked for

        // The front, back and bank-stamp images come from the file host; once they have loaded, sharing sends all three
        // (the share icon shows when the back and bank-stamp images are asked for, not when they arrive).
        waitFor(() -> shown(d.findViewById(R.id.imgShare)) && d.mBitmapMap.size() == 3);
        d.findViewById(R.id.imgShare).performClick();
        Intent share = shadowOf(d).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(3, share.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    /** A note is added on the server and listed; an empty note is refused. */
    @Test
    public void addsANoteAndRefusesAnEmptyOne() {
        ADChequeRechazadoDetalleActivity d = open();
        int before = notes().size();
        d.findViewById(R.id.btnAddNote).performClick();
        assertEquals("Debe ingresar una nota", ADChequeActivityTest.toast());
        assertEquals(before, notes().size());

        ((EditText) d.findViewById(R.id.edtNewNota)).setText("Cliente avisado por telefono");
        d.findViewById(R.id.btnAddNote).performClick();
        LinearLayout notas = d.findViewById(R.id.linear_notas);
        waitFor(() -> notas.getChildCount() == before + 1);
        assertEquals("Cliente avisado por telefono", notes().get(before).get("nota").getAsString());
        assertTrue(((TextView) notas.getChildAt(before)).getText().toString().endsWith("Cliente avisado por telefono"));
    }

    /** Download saves the server's PDF in Downloads; share hands that file to a share intent. */
    @Test
    public void downloadsAndSharesThePdf() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ADChequeRechazadoDetalleActivity d = open();
        // Robolectric keeps its public Downloads folder outside its external storage root; a device does not.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "pedidos_pdf3.pdf");
        pdf.delete();
        d.onOptionsItemSelected(new RoboMenuItem(R.id.nav_download));
        waitFor(() -> pdf.length() > 0);
        assertTrue(new String(Files.readAllBytes(pdf.toPath())).startsWith("%PDF"));

        d.onOptionsItemSelected(new RoboMenuItem(R.id.nav_share));
        Intent share = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("application/pdf", share.getType());
        assertFalse(share.getParcelableExtra(Intent.EXTRA_STREAM) == null);
    }
}
