/*
 * Checks the cheque crop screen end to end with real drawing and text recognition. The helper
 * paints text lines in black monospace on a white 1400 by 500 bitmap and saves it as a PNG in the
 * cache directory. It then opens CropActivity on that file and presses crop, then accept. The
 * screen's result intent must carry BANK, SERIE and CUIT read from the picture. NATIVE graphics
 * mode makes Robolectric draw real pixels, without which the bitmap would hold no text to read.
 */
package com.norlezo.sostenscan.scanner.crop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;

import com.norlezo.deposito.HostMediaStore;
import com.norlezo.sostenscan.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

    /** Cropping and accepting a cheque picture returns the image with the bank, series and CUIT read from it. */
    @Test
    public void acceptReturnsTheImageAndTheTextReadFromIt() throws Exception {
        CropActivity crop = cropAndAccept("BANCO 285-0042", "SERIE 12345678", "CUIT 30712345669");

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        // The picture shows only a bank line with digits, yet BANK is the name MACRO, so the
        // screen turns what it reads into a bank name.
        assertEquals("MACRO", result.getStringExtra("BANK"));
        assertEquals("12345678", result.getStringExtra("SERIE"));
        // The CUIT comes back without its label, as the eleven digits alone.
        assertEquals("30712345669", result.getStringExtra("CUIT"));
    }

    /** A CUIT printed above the serial number does not supply the serial: SERIE is the eight-digit serial. */
    @Test
    public void serieIsTheSerialNotPartOfACuitAboveIt() throws Exception {
        // The CUIT line is drawn first, above the serial, so taking the first eight digits found
        // would return part of the CUIT instead of the serial.
        Intent result = shadowOf(cropAndAccept("CUIT 30712345669", "SERIE 12345678")).getResultIntent();
        assertEquals("12345678", result.getStringExtra("SERIE"));
        assertEquals("30712345669", result.getStringExtra("CUIT"));
    }

    /** Draws the lines on a white cheque picture, opens it in the crop screen, crops and accepts. */
    private static CropActivity cropAndAccept(String... lines) throws Exception {
        Bitmap cheque = Bitmap.createBitmap(1400, 500, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cheque);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(56);
        paint.setTypeface(Typeface.MONOSPACE);
        // Baselines sit 120 px apart starting at 120, so three 56 px lines land at 120, 240 and
        // 360, inside the 500 px height.
        for (int i = 0; i < lines.length; i++)
            canvas.drawText(lines[i], 60, 120 * (i + 1), paint);
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cheque.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // PNG is lossless, so the saved file keeps the drawn text edges exactly.
            cheque.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        HostMediaStore.install();
        // Routes Android log output to standard out, so the screen's log lines appear in the test
        // output.
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropActivity.class).setData(Uri.fromFile(picture));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, intent).setup().get();
        // Idling the main looper runs the work the screen posted during setup before any button is
        // pressed.
        ShadowLooper.idleMainLooper();
        crop.findViewById(R.id.btnCrop).performClick();
        // Crop comes first and accept sets the result; the activity is returned so callers can
        // read that result through its shadow.
        crop.findViewById(R.id.btnAccept).performClick();
        return crop;
    }
}
