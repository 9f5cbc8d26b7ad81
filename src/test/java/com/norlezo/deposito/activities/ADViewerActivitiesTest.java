/*
 * Each viewer is started directly with its extras, and Robolectric shadows then report what it
 * loaded and which share intent it started. file writes test documents into the app's external
 * files folder. sent takes the next started intent and requires ACTION_SEND. The cached-PDF tests
 * read and fill the downloaded-files map from AppController.getInstance() under string keys.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.HostMediaStore;
import com.norlezo.deposito.R;
import com.norlezo.deposito.application.AppController;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** The viewers: PDF or HTML in a web view, a cached PDF, an image, each with its share. */
public class ADViewerActivitiesTest extends AppTest {

    /**
     * FileOutputStream truncates an existing file of the same name, so each test starts from the
     * given bytes.
     */
    private static File file(String name, byte[] data) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /**
     * getNextStartedActivity removes the intent it returns, so one call per expected share is all
     * that works.
     */
    private static Intent sent(android.app.Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing was shared", next);
        assertEquals(Intent.ACTION_SEND, next.getAction());
        return next;
    }

    /** A PDF given by URL is shown in the web view; share downloads it and hands it to the share intent. */
    @Test
    public void webViewSharesTheDownloadedPdf() {
        Bundle extras = new Bundle();
        // The URL wraps the PDF's address as the viewer's url parameter, and the web view must
        // load it unchanged.
        extras.putString("KEY_PDF_URL", server.baseUrl() + "viewer?url=" + server.baseUrl() + "remitos/r1.pdf");
        ADFullWebViewActivity viewer = start(ADFullWebViewActivity.class, extras);
        assertEquals(server.baseUrl() + "viewer?url=" + server.baseUrl() + "remitos/r1.pdf",
                shadowOf((android.webkit.WebView) viewer.findViewById(R.id.fullWebView)).getLastLoadedUrl());

        viewer.findViewById(R.id.imgShare).performClick();
        // The one-slot array lets the lambda keep the intent it pops; polling again would lose it,
        // because each poll removes the intent.
        Intent[] shared = new Intent[1];
        waitFor(() -> (shared[0] = shadowOf(viewer).getNextStartedActivity()) != null);
        assertEquals("application/pdf", shared[0].getType());
        // EXTRA_STREAM carries the downloaded copy, so sharing waits for the download rather than
        // sending the URL.
        assertNotNull(shared[0].getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /** A local PDF file goes to the PDF view and is shared as it is; HTML goes to the web view. */
    @Test
    public void webViewShowsALocalPdfOrHtml() throws IOException {
        // The bytes are just a PDF header and end marker, enough to be taken as a PDF file.
        File pdf = file("doc.pdf", "%PDF-1.4\n%%EOF\n".getBytes());
        Bundle extras = new Bundle();
        extras.putParcelable("KEY_FILE_URI", Uri.fromFile(pdf));
        ADFullWebViewActivity viewer = start(ADFullWebViewActivity.class, extras);
        assertTrue(shown(viewer.findViewById(R.id.pdfViewer)));
        viewer.findViewById(R.id.imgShare).performClick();
        // A local file is shared at once, without the wait the downloaded case needs.
        assertEquals("application/pdf", sent(viewer).getType());

        Bundle html = new Bundle();
        html.putString("KEY_HTML", "<html><body>Pedido 1001</body></html>");
        ADFullWebViewActivity page = start(ADFullWebViewActivity.class, html);
        // HTML is loaded through loadDataWithBaseURL, so the check reads that call's data, not a
        // loaded URL.
        assertTrue(shadowOf((android.webkit.WebView) page.findViewById(R.id.fullWebView)).getLastLoadDataWithBaseURL().data.contains("Pedido 1001"));
    }

    /** A PDF kept in the app's document cache is shown full screen without a download. */
    @Test
    public void pdfFromMemoryShowsTheCachedDocument() throws IOException {
        File pdf = file("remito.pdf", "%PDF-1.4\n%%EOF\n".getBytes());
        // The file goes under the key before the viewer starts, so the viewer finds it without any
        // request.
        AppController.getInstance().getmDownloadedFiles().put("PREFIX_PDF_REMITO_1", pdf);
        Bundle extras = new Bundle();
        extras.putString("PREFIX_PDF_KEY", "PREFIX_PDF_REMITO_1");
        FullScreenPDFFromMemoryActivity viewer = start(FullScreenPDFFromMemoryActivity.class, extras);
        assertTrue(shown(viewer.findViewById(R.id.pdfViewer)));
        // The no-PDF message stays hidden when the cached file is shown.
        assertTrue(!shown(viewer.findViewById(R.id.txtNoPdf)));
    }

    /** With nothing cached it downloads the given URL once and keeps it under the key; without either it says so. */
    @Test
    public void pdfFromMemoryDownloadsAndCachesOrSaysThereIsNone() {
        Bundle extras = new Bundle();
        extras.putString("PREFIX_PDF_KEY", "PREFIX_PDF_RECIBO_9");
        extras.putString("KEY_PDF_URL", server.baseUrl() + "recibos/9.pdf");
        FullScreenPDFFromMemoryActivity viewer = start(FullScreenPDFFromMemoryActivity.class, extras);
        // The wait ends when the key appears; the length check then shows the stored file is not
        // empty.
        waitFor(() -> AppController.getInstance().getmDownloadedFiles().containsKey("PREFIX_PDF_RECIBO_9"));
        assertTrue(AppController.getInstance().getmDownloadedFiles().get("PREFIX_PDF_RECIBO_9").length() > 0);
        assertTrue(shown(viewer.findViewById(R.id.pdfViewer)));

        // With neither key nor URL the viewer shows its no-PDF message.
        FullScreenPDFFromMemoryActivity none = start(FullScreenPDFFromMemoryActivity.class, new Bundle());
        assertTrue(shown(none.findViewById(R.id.txtNoPdf)));
    }

    /** An image is shown full screen and shared as a picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fullImageShowsAndSharesThePicture() throws IOException {
        HostMediaStore.install();
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cheque.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Bundle extras = new Bundle();
        extras.putParcelable("BitmapURI", Uri.fromFile(png));
        ADFullImageActivity viewer = start(ADFullImageActivity.class, extras);
        ImageView image = viewer.findViewById(R.id.imgCheck);
        assertNotNull(image.getDrawable());

        viewer.findViewById(R.id.imgShare).performClick();
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // The image is shared through a chooser, so the SEND intent is read from its EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", shared.getType());
        assertNotNull(shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
