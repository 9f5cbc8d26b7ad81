/*
 * Robolectric tests of the cheque detail screen: what it shows, the screens its issuer, client,
 * order and photo open, the upload of a rescanned photo, when the edit button appears, and a
 * cheque with no bank. openFirst reaches the detail of cheque 1 by clicking its row in the list,
 * and the edition tests reuse it. serverCheque reads the stub backend's copy of a cheque, so the
 * test can compare what the app sent with what the server stored.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.sostenscan.scanner.scan.ScanActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

public class ADChequeDetalleActivityTest extends AppTest {

    /** The detail of cheque 1 (held by "Deposito BA", with an order), opened from its row in the cheque list. */
    static ADChequeDetalleActivity openFirst(AppTest t) {
        // The list opens with no extra cheques, so only the seeded ones are listed.
        ADChequeActivity list = ADChequeActivityTest.openFromDrawer(t, 0);
        RecyclerView recycler = list.findViewById(R.id.recyclerCheques);
        // Measuring and laying out the RecyclerView creates the view holders that
        // findViewHolderForAdapterPosition returns; before layout it returns null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 1000, 4000);
        // The row of cheque 1 is found by a linear scan, and it must lie within the 4000 px laid
        // out for its view holder to exist.
        int row = 0;
        while (((com.norlezo.deposito.adapter.ChequeAdapter) recycler.getAdapter()).getItem(row).getId() != 1) row++;
        android.view.ViewGroup ripple = recycler.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.rippleCheck);
        // Clicking the ripple's first child is the row tap; follow then starts the detail with the
        // extras the list sent.
        return ADChequeActivityTest.follow(list, () -> ripple.getChildAt(0).performClick(), ADChequeDetalleActivity.class);
    }

    private JsonObject serverCheque(long id) {
        // Returns null when no stored cheque has the given id.
        for (JsonObject c : server.backend().collection("cheques")) if (c.get("id").getAsLong() == id) return c;
        return null;
    }

    /** The cheque's fields are shown; its issuer opens the issuer's cheques, its client and order their screens. */
    @Test
    public void showsTheChequeAndOpensIssuerClientAndOrder() {
        ADChequeDetalleActivity d = openFirst(this);
        // The cheque passed as KEY_CHEQUE is the reference for every expected value below.
        Cheque shown = d.getIntent().getParcelableExtra("KEY_CHEQUE");
        // The bank and the serial are joined by one space in txtSerie.
        assertEquals(shown.getBanco() + " " + shown.getSerie(), ((TextView) d.findViewById(R.id.txtSerie)).getText().toString());
        assertEquals(shown.getPedido_id(), ((TextView) d.findViewById(R.id.txtNroPedido)).getText().toString());
        waitFor(() -> shown(d.findViewById(R.id.fab_fullscreen))); // the photo, from the file host
        d.findViewById(R.id.fab_fullscreen).performClick();
        assertEquals(ADFullImageActivity.class.getName(), nextStartedClass(d));

        // The issuer opens the cheque list again, filtered by the issuer's CUIT.
        ADChequeActivity issuer = ADChequeActivityTest.follow(d, () -> d.findViewById(R.id.txtLibrador).performClick(), ADChequeActivity.class);
        assertEquals(shown.getCuit(), lastStarted.getStringExtra("KEY_CUIT"));
        // The expected count is the number of backend cheques with the same CUIT; the filtered
        // list must reach exactly that many rows.
        long count = server.backend().collection("cheques").stream().filter(c -> c.get("cuit").getAsString().equals(shown.getCuit())).count();
        RecyclerView recycler = issuer.findViewById(R.id.recyclerCheques);
        waitFor(() -> recycler.getAdapter() != null && recycler.getAdapter().getItemCount() == count);

        // Client and order open their screens only after waiting, so each is checked with waitFor.
        d.findViewById(R.id.txtCliente).performClick();
        waitFor(() -> ADClienteDetalleActivity.class.getName().equals(nextStartedClass(d)));
        d.findViewById(R.id.imgSearchOrder).performClick();
        waitFor(() -> ADPedidoDetalleActivity.class.getName().equals(nextStartedClass(d)));
    }

    /** A new scan of the cheque replaces its photo on the server. */
    @Test
    public void rescannedPhotoIsUploaded() throws Exception {
        // The permissions are granted first so that fabPhoto goes straight to the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        ADChequeDetalleActivity d = openFirst(this);
        // The stored image name before the scan is the value the upload must change.
        String before = serverCheque(1).get("imagen").getAsString();
        d.findViewById(R.id.fabPhoto).performClick();
        // getNextStartedActivity also removes the intent from the queue, so the later assertions
        // see only newer starts.
        Intent scan = shadowOf(d).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

        // A real 200 x 100 JPEG is written to the cache so that a file stands behind the Uri
        // returned as the scan's result.
        File photo = new File(d.getCacheDir(), "scan.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent data = new Intent().putExtra("IMAGE", Uri.fromFile(photo));
        shadowOf(d).receiveResult(scan, Activity.RESULT_OK, data);
        // The test passes once the server's image name differs from the one before.
        waitFor(() -> !before.equals(serverCheque(1).get("imagen").getAsString()));
    }

    /** Editing is offered only to users with cheque_modificar, and only on cheques the warehouse holds. */
    @Test
    public void editIsOfferedOnlyWithPermissionOnWarehouseCheques() {
        ADChequeActivity list = ADChequeActivityTest.openFromDrawer(this, 0);
        // The list is loaded once as admin and its cheques reused for both users.
        com.norlezo.deposito.adapter.ChequeAdapter rows = (com.norlezo.deposito.adapter.ChequeAdapter)
                ((RecyclerView) list.findViewById(R.id.recyclerCheques)).getAdapter();
        for (String[] user : new String[][]{{"admin", "admin123"}, {"deposito", "deposito123"}}) {
            // Logging in as each user changes only the permissions; the cheques stay those loaded
            // for admin.
            login(user[0], user[1]);
            for (int i = 0; i < rows.getItemCount(); i++) {
                Bundle extras = new Bundle();
                extras.putParcelable("KEY_CHEQUE", rows.getItem(i));
                // For example, a cheque held by "Deposito BA" is editable for admin and for
                // deposito is not, and no other holder is editable for either.
                boolean editable = user[0].equals("admin") && "Deposito BA".equals(rows.getItem(i).getPoseedor());
                // A fresh detail is started for each cheque so every check sees a screen built for
                // that user and cheque.
                assertEquals(editable, shown(start(ADChequeDetalleActivity.class, extras).findViewById(R.id.imgEdit)));
            }
        }
    }

    /** A cheque without a bank opens its detail, with the bank line hidden and its other fields shown. */
    @Test
    public void aChequeWithoutBankOpens() {
        ADChequeActivity list = ADChequeActivityTest.openFromDrawer(this, 0);
        Cheque cheque = ((com.norlezo.deposito.adapter.ChequeAdapter)
                ((RecyclerView) list.findViewById(R.id.recyclerCheques)).getAdapter()).getItem(0);
        // The bank is cleared on the adapter's own item before it is sent as the extra.
        cheque.setBanco(null);
        Bundle extras = new Bundle();
        extras.putParcelable("KEY_CHEQUE", cheque);
        ADChequeDetalleActivity d = start(ADChequeDetalleActivity.class, extras);
        // With no bank the bank line is hidden, yet the screen still opens and shows the serial.
        assertFalse(shown(d.findViewById(R.id.txtBanco)));
        assertEquals(cheque.getSerie(), ((TextView) d.findViewById(R.id.txtSerieDetail)).getText().toString());
    }
}
