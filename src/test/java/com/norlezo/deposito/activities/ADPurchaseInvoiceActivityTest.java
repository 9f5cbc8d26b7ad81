package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Compra;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.stubserver.StubServer;
import com.norlezo.sostenscan.scanner.scan.ScanActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

/** Purchases list; also the shared steps of the purchase and expense screens' tests (home data, file pick, scanner). */
public class ADPurchaseInvoiceActivityTest extends AppTest {

    /** Loads what home loads for these screens after login: the config (KEY_CONFIG_PARAMETERS) and box permissions. */
    static void loadHomeData() {
        boolean[] done = new boolean[2];
        User u = UserController.getInstance().getUser();
        UserController.getInstance().onConfig(u, reply(() -> done[0] = true));
        UserController.getInstance().onCajasPermisos(u, reply(() -> done[1] = true));
        waitFor(() -> done[0] && done[1]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    private static <T> SMResponse<T> reply(Runnable then) {
        return new SMResponse<T>() {
            @Override
            public void onSuccess(T response, int httpCode) {
                then.run();
            }

            @Override
            public void onFailure(IOException e, int httpCode) {
                then.run();
            }
        };
    }

    /** A small PDF file as a picker hands it back (a file Uri). */
    static Uri pdf() throws IOException {
        File file = File.createTempFile("voucher", ".pdf", RuntimeEnvironment.getApplication().getCacheDir());
        Files.write(file.toPath(), PDF.getBytes(StandardCharsets.US_ASCII));
        return Uri.fromFile(file);
    }

    static final String PDF = "%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n"
            + "2 0 obj<</Type/Pages/Kids[]/Count 0>>endobj\ntrailer<</Root 1 0 R>>\n%%EOF\n";

    /** Answers the screen's pending file pick (ACTION_GET_CONTENT) with the given file. */
    static void pick(Activity screen, Uri file) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
    }

    /** Answers the screen's pending scanner (137) with a picture, as the scanner returns it under IMAGE. */
    static void scan(Activity screen) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ScanActivity.class.getName(), request.intent.getComponent().getClassName());
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.LTGRAY);
        File file = File.createTempFile("scan", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("IMAGE", Uri.fromFile(file)));
    }

    /** Text of the latest (top) toast, whose view is the message's TextView. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    private ADPurchaseInvoiceActivity open(Bundle extras) {
        loginAdmin();
        loadHomeData();
        ADPurchaseInvoiceActivity screen = start(ADPurchaseInvoiceActivity.class, extras);
        ListView list = screen.findViewById(R.id.listPurchases);
        waitFor(() -> list.getAdapter() != null);
        return screen;
    }

    /** The drawer list shows the server's purchases; a row opens its detail, the fab a new purchase. */
    @Test
    public void listsPurchasesAndOpensDetailAndNew() {
        ADPurchaseInvoiceActivity screen = open(new Bundle());
        ListView list = screen.findViewById(R.id.listPurchases);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((TextView) screen.findViewById(R.id.txtTotalInfo)).getText().toString().contains("2"));

        list.performItemClick(null, 1, 0);
        assertEquals(ADInvoiceDetailActivity.class.getName(), nextStartedClass(screen));
        Compra compra = lastStarted.getParcelableExtra("KEY_INVOICE_DETAIL");
        assertEquals("1", compra.getId());

        screen.findViewById(R.id.fabNewPurchase).performClick();
        assertEquals(ADPaymentInvoiceActivity.class.getName(), nextStartedClass(screen));
        assertEquals("Factura", lastStarted.getStringExtra("KEY_PAYMENT_TYPE"));
    }

    /** Opened from "new purchase" in the drawer, the screen starts the new purchase by itself. */
    @Test
    public void autoNewPurchaseOpensTheForm() {
        Bundle extras = new Bundle();
        extras.putString("KEY_AUTO_NEW_PURCHASE", "KEY_AUTO_NEW_PURCHASE");
        ADPurchaseInvoiceActivity screen = open(extras);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(ADPaymentInvoiceActivity.class.getName(), nextStartedClass(screen));
    }

    /** With the server unreachable the list offers a retry, which loads the purchases once the server is back. */
    @Test
    public void retriesWhileTheServerIsUnreachable() throws IOException {
        loginAdmin();
        loadHomeData();
        int port = server.port();
        server.stop();
        ADPurchaseInvoiceActivity screen = start(ADPurchaseInvoiceActivity.class, new Bundle());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        server = StubServer.start(port, null);
        loginAdmin();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ListView list = screen.findViewById(R.id.listPurchases);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
    }
}
