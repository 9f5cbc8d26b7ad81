/*
 * Robolectric tests of the product detail screen, opened through
 * ADProductoActivityTest.openProduct. They check the prices and stock copied from the list entry,
 * then the catalogue data that arrives later from the stub server, a toast when no catalogue is
 * found, and the spec sheet's three popup actions. waitFor polls until asynchronous replies have
 * landed. The popup's rows are reached through the activity's mPopupWindow field, so the icon must
 * be clicked again before each action.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.utils.Constantes;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class ADProductoDetalleActivityTest extends AppTest {

    private static String text(ADProductoDetalleActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A product shows its prices and stock, then its catalogue (title, code, variants, spec sheet). */
    @Test
    public void showsPricesStockAndCatalogue() {
        ADProductoDetalleActivity screen = ADProductoActivityTest.openProduct(this, "TEL-001");
        assertEquals("TEL-001", text(screen, R.id.txtCodigoProducto));
        assertEquals("Telas", text(screen, R.id.txtCategoria));
        // The asserted strings fix each field's format: list and automatic minimum prices use a
        // comma and two decimals, while C2 and retail prices use a dot with no padding.
        assertEquals("12,50", text(screen, R.id.txtPrecioLista));
        assertEquals("13.75", text(screen, R.id.txtPrecioC2));
        assertEquals("17.5", text(screen, R.id.txtPrecioMinorista));
        assertEquals("250", text(screen, R.id.txtStockReal));
        assertEquals("10,00", text(screen, R.id.txtPrecioMinFinalAuto));

        // The catalogue loads after the screen shows, so the test waits for both the section's
        // visibility and a filled title; visibility alone could come before the text.
        waitFor(() -> shown(screen.findViewById(R.id.relative_catalog)) && text(screen, R.id.txtCatalogTitle).startsWith("CAT"));
        assertEquals("CAT-TEL-001 - Blackout Blanca", text(screen, R.id.txtCatalogTitle));
        assertEquals("Código: CAT-TEL-001", text(screen, R.id.txtCatalogCode));
        // trim drops surrounding whitespace around the variant line before it is compared.
        assertEquals("Color: Blanco", text(screen, R.id.txtSimpleVariations).trim());
        assertTrue(shown(screen.findViewById(R.id.imgPdf)));
    }

    /** A catalogue code the server does not know only tells so. */
    @Test
    public void missingCatalogueIsReported() {
        // The stub server has no catalogue for TEL-002's category, so only the toast names
        // category 1.
        ADProductoDetalleActivity screen = ADProductoActivityTest.openProduct(this, "TEL-002");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No se encontraron catálogos para la categoría 1", ShadowToast.getTextOfLatestToast());
    }

    /** The spec-sheet icon offers to view the PDF in the web viewer, to download it or to share it. */
    @Test
    public void viewsDownloadsAndSharesSpecSheet() throws Exception {
        ADProductoDetalleActivity screen = ADProductoActivityTest.openProduct(this, "TEL-001");
        // The popup's actions need the catalogue's PDF path, so the test waits until the catalogue
        // has loaded.
        waitFor(() -> shown(screen.findViewById(R.id.imgPdf)) && text(screen, R.id.txtCatalogTitle).startsWith("CAT"));
        screen.findViewById(R.id.imgPdf).performClick();
        screen.mPopupWindow.getContentView().findViewById(R.id.relative_view).performClick();
        assertEquals(ADFullWebViewActivity.class.getName(), nextStartedClass(screen));
        // The viewer URL is the Google Docs viewer prefix followed by Constantes.PDF_URL and the
        // catalogue's relative PDF path.
        assertEquals("https://docs.google.com/viewer?url=" + Constantes.PDF_URL + "catalogo/tel-001.pdf",
                lastStarted.getStringExtra("KEY_PDF_URL"));

        screen.findViewById(R.id.imgPdf).performClick();
        screen.mPopupWindow.getContentView().findViewById(R.id.relative_download).performClick();
        DownloadManager downloads = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
        // The shadow DownloadManager only counts enqueued requests; no file is fetched here.
        assertEquals(1, shadowOf(downloads).getRequestCount());

        // as on a device, the public Downloads folder lies in the external storage that the app's file provider shares
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        screen.findViewById(R.id.imgPdf).performClick();
        screen.mPopupWindow.getContentView().findViewById(R.id.relative_share).performClick();
        // Sharing first prepares the file off the main thread, so the test waits until the
        // ACTION_SEND intent is started.
        waitFor(() -> Intent.ACTION_SEND.equals(nextStartedClass(screen)));
        Uri shared = lastStarted.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(shared)) {
            // The first four bytes read back through the content resolver must be the PDF header,
            // which shows the shared Uri resolves to real PDF content.
            assertEquals("%PDF", new String(in.readNBytes(4), StandardCharsets.US_ASCII));
        }
    }
}
