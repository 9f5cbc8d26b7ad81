/*
 * Follows a picture through the scanner. A scan screen started with ISCHECK true opens the gallery
 * from its gallery button and passes the picked URI to CropActivity. It then relays the crop
 * result to its own caller and finishes. Robolectric records each startActivityForResult without
 * running it, so the test reads each request from the shadow and answers it with receiveResult,
 * acting first as the gallery and then as the crop screen.
 */
package com.norlezo.sostenscan.scanner.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.norlezo.sostenscan.scanner.R;
import com.norlezo.sostenscan.scanner.crop.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {

    /** A picture picked from the gallery goes to the crop screen, whose result goes back to the screen that opened the scanner. */
    @Test
    public void galleryPictureIsCroppedAndHandedBack() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class).putExtra("ISCHECK", true);
        ActivityController<ScanActivity> controller = Robolectric.buildActivity(ScanActivity.class, intent);
        // the caller waits for request 137
        shadowOf(controller.get()).setCallingActivity(new ComponentName("com.norlezo.deposito", "com.norlezo.deposito.activities.ADPaymentCheckActivity"));
        // The calling activity is set on the not-yet-created activity before setup, so a caller is
        // in place when the result is returned.
        ScanActivity scan = controller.setup().get();

        scan.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Any content URI will do; the crop request must carry this same URI unchanged.
        Uri picture = Uri.parse("content://media/external/images/media/7");
        shadowOf(scan).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picture));

        ShadowActivity.IntentForResult crop = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(picture, crop.intent.getData());

        // These extras act as the crop screen's reply, with the same keys CropActivityTest reads
        // from the real one.
        Intent read = new Intent().putExtra("BANK", "MACRO").putExtra("SERIE", "12345678").putExtra("CUIT", "30712345669");
        shadowOf(scan).receiveResult(crop.intent, Activity.RESULT_OK, read);
        // The scan screen hands the crop's result code and extras to its caller and then closes.
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        assertEquals("MACRO", shadowOf(scan).getResultIntent().getStringExtra("BANK"));
        assertEquals(true, scan.isFinishing());
    }
}
