/*
 * Checks how home routes a PDF shared back by CamScanner. Home reads the source recorded in
 * preferences and starts that screen with the PDF's URI; for a new purchase, it also passes the
 * draft stored before leaving. receiveSharedPdf builds home directly from an ACTION_SEND intent,
 * as a share would deliver it.
 */
package com.norlezo.deposito.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;

import com.norlezo.deposito.AppTest;
import com.norlezo.deposito.R;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.model.entity.Compra;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A voucher scanned with the CamScanner app comes back to home as a shared PDF and goes to the screen that asked. */
public class ADMainActivityCamScannerTest extends AppTest {

    /**
     * A content URI under CamScanner's package. The tests only compare it and never open it.
     */
    private static final Uri PDF = Uri.parse("content://com.intsig.camscanner/scan.pdf");

    private static ADMainActivity receiveSharedPdf() {
        // setClass aims the share at ADMainActivity, and setup() runs create, start and resume, so
        // home handles the share while it opens.
        Intent shared = new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, PDF)
                .setClass(RuntimeEnvironment.getApplication(), ADMainActivity.class);
        return Robolectric.buildActivity(ADMainActivity.class, shared).setup().get();
    }

    /** The purchase draft is kept, CamScanner opens, and its PDF returns to the new purchase with the draft. */
    @Test
    public void scannedPdfReturnsToTheNewPurchase() {
        loginAdmin();
        // Registers the package's launcher intent with the package manager so the purchase form
        // can resolve and start CamScanner; otherwise no launch activity would be found.
        Intent camScanner = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.intsig.camscanner");
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.intsig.camscanner";
        info.activityInfo.name = "com.intsig.camscanner.Launcher";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(camScanner, info);

        start(ADMainActivity.class, null);   // home loads the reference data the purchase form offers
        // The purchase form needs the reference data, so the test waits until home has stored
        // KEY_CONFIG_PARAMETERS.
        waitFor(() -> !StorageHelper.getInstance().getPreferences("KEY_CONFIG_PARAMETERS").isEmpty());
        ADPaymentInvoiceActivity purchase = start(ADPaymentInvoiceActivity.class, null);
        ((EditText) purchase.findViewById(R.id.razonSocialValue)).setText("Papelera Sur");
        purchase.findViewById(R.id.btnUploadCs).performClick();
        assertEquals("com.intsig.camscanner", shadowOf(purchase).getNextStartedActivity().getComponent().getPackageName());
        // The form finishes after starting CamScanner, so the draft survives only in what it
        // stored.
        assertTrue(purchase.isFinishing());

        ADMainActivity home = receiveSharedPdf();
        waitFor(() -> ADPaymentInvoiceActivity.class.getName().equals(nextStartedClass(home)));
        assertEquals(PDF, lastStarted.getParcelableExtra("KEY_PDF_URI"));
        // The supplier typed as "Papelera Sur" comes back upper-cased.
        assertEquals("PAPELERA SUR", ((Compra) lastStarted.getParcelableExtra("KEY_PURCHASE")).getNombre());
    }

    /** Each source the app records sends the PDF to its own screen. */
    @Test
    public void scannedPdfGoesToTheScreenOfItsSource() {
        loginAdmin();
        String[][] routes = {
                {"KEY_CAM_SCANNER_FROM_EDIT", ADRemitosActivity.class.getName()},
                {"KEY_CAM_SCANNER_FROM_INVOICE_EDIT", ADInvoiceEditActivity.class.getName()},
                {"KEY_CAM_SCANNER_FROM_NEW_REMITO", ADRemitoActivity.class.getName()},
                {"KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE", ADPaymentWithoutInvoiceActivity.class.getName()},
                {"KEY_CAM_SCANNER_FROM_WITHOUT_INVOICE_EDIT", ADNoInvoiceEditActivity.class.getName()},
        };
        for (String[] route : routes) {
            // Each pass records one source and resets KEY_LAST_CHANGE_PDF to 0 before home
            // receives the share.
            StorageHelper.getInstance().putPreferences("KEY_CAM_SCANNER_FROM", route[0]);
            StorageHelper.getInstance().putLongPreferences("KEY_LAST_CHANGE_PDF", 0);
            ADMainActivity home = receiveSharedPdf();
            // Waits for a started screen that carries KEY_PDF_URI. The source key, used as the
            // assertion message, names any route that fails.
            waitFor(() -> nextStartedClass(home) != null && lastStarted.hasExtra("KEY_PDF_URI"));
            assertEquals(route[0], route[1], lastStarted.getComponent().getClassName());
        }
    }
}
