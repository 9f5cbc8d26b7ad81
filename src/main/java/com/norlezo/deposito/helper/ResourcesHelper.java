/*
 * Static Android helpers that decode, scale, compress, rotate and store images, load remote images
 * into views with Glide, and start intents for messaging, calls, email, sharing, full-screen
 * viewing and the notification alarm. No state is shared between calls; the only shared objects
 * are read through AppController, which supplies the orientation for measure labels and a map of
 * downloaded bitmaps. Several helpers chain together: persistImage runs compressBitmapInKb, which
 * uses scaleDown and sizeInKbFromBitmap, and getUriFromBitmap wraps persistImage. The bitmap
 * viewers and showZoomImage first insert the bitmap into MediaStore through getImageUri, then pass
 * only the resulting URI to ADFullImageActivity. The public loadImageAndRotate overloads download
 * bytes on a background thread to choose a rotation, then hand the visible load to the private
 * overload on the UI thread.
 */
package com.norlezo.deposito.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.loader.content.CursorLoader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;
import com.norlezo.deposito.R;
import com.norlezo.deposito.activities.ADFullImageActivity;
import com.norlezo.deposito.activities.ADMainActivity;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.entity.Pedido;
import com.norlezo.deposito.receivers.AlarmReceiverNotifications;
import com.norlezo.deposito.services.CheckNotificationService;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.GlideApp;
import com.norlezo.deposito.utils.SMTransformation;
import com.norlezo.deposito.view.CustomEditText;
import com.norlezo.deposito.view.IconTextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Has no fields and every member is static, so callers never build an instance and calls do not
 * affect one another through this class.
 */
public class ResourcesHelper {

    /**
     * Decodes the full-size image through the content resolver. Any failure, such as a missing
     * item, a denied permission or undecodable data, is swallowed and returns null, so callers
     * must check for null.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri source){
        try {
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), source);
        }catch (Exception ignored){
            return null;
        }
    }

    /**
     * Opens a blocking network connection on the calling thread, so call it off the main thread.
     * On the main thread Android throws NetworkOnMainThreadException, which the catch turns into a
     * null result.
     */
    public static Bitmap getBitmapfromUrl(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            // try-with-resources closes the connection stream even when decoding throws;
            // decodeStream itself returns null for data that is not an image.
            try (InputStream inputStream = url.openConnection().getInputStream()) {
                return BitmapFactory.decodeStream(inputStream);
            }

        } catch (Exception e) {
            // String.valueOf turns a null exception message into the text "null" before it is
            // logged.
            Log.e("ERROR", String.valueOf(e.getMessage()));
            return null;
        }
    }

    public static Bitmap getBitmapfromImageFile(File imgFile){

        // Returns null when the file is missing or cannot be decoded; imgFile itself must not be
        // null.
        return BitmapFactory.decodeFile(imgFile.getPath());

    }

    /**
     * Null-tolerant setter, so callers may pass a view that was not found in the current layout;
     * visibility takes the View constants VISIBLE, INVISIBLE or GONE.
     */
    public static void setVisibility(View view, int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Base64.DEFAULT wraps output lines and ends with a newline, so the string holds line breaks.
     * Only IOException is caught and mapped to an empty string; other exceptions from readBytes
     * reach the caller.
     */
    public static String uriToBase64(Uri uri, ContentResolver cr, boolean redimencionar) {
        String sRet = "";
        try {
            byte[] bytes;
            bytes = readBytes(uri, cr, redimencionar);

            sRet = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sRet;
    }

    /**
     * Sizes the buffer at the file length plus 100 spare bytes, reads once, and encodes only the i
     * bytes that read reported. For example, a 2,000-byte file gets a 2,100-byte buffer and
     * encodes 2,000 bytes.
     */
    public static String getBase64FromPath(File ruta) {
        String sRet = "";
        try {
            byte[] bytes = new byte[100 + (int) ruta.length()];
            try (FileInputStream fileInputStream = new FileInputStream(ruta)) {
                int i = fileInputStream.read(bytes);
                sRet = Base64.encodeToString(bytes, 0, i, Base64.DEFAULT);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sRet;
    }

    /**
     * Returns the stream either as raw bytes or, when redimencionar is true, as a downscaled JPEG.
     * The stream is closed by try-with-resources before the bytes are returned.
     */
    private static byte[] readBytes(Uri uri, ContentResolver cr, boolean redimencionar) throws IOException {

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        try (InputStream inputStream = cr.openInputStream(uri)) {
            // Raw path: copies the stream unchanged in 1 KB chunks until read returns -1, keeping
            // the original format.
            if (redimencionar == false) {
                byte[] buffer = new byte[1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }
            } else {
                // Resize path: halves both sides, then caps the width at 1024 and rescales the
                // height to keep the aspect. For example, 4000x3000 becomes 2000x1500, then 1024
                // wide with height 1500*1024/2000 = 768. A 1500x1000 image simply becomes 750x500.
                Bitmap loadedBitmap = (Bitmap) BitmapFactory.decodeStream(inputStream);
                int width = loadedBitmap.getWidth() / 2;
                int height = loadedBitmap.getHeight() / 2;

                if (width > 1024) width = 1024;
                // Also true when the halved width is exactly 1024; the recomputed height is then
                // unchanged. For example, 2048x1000 gives 1024x500 either way.
                if (width == 1024) height = (loadedBitmap.getHeight() / 2) * 1024 / (loadedBitmap.getWidth() / 2);
                Bitmap bitmap = Bitmap.createScaledBitmap(loadedBitmap, width, height, false);

                // Always re-encodes as JPEG at quality 100 whatever the source format, so any
                // alpha channel is lost.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteBuffer);

            }
        }

        return byteBuffer.toByteArray();

    }

    /**
     * Uses the system display density rather than a Context, and the int cast truncates. For
     * example, at density 2.75, 100 px gives 36 dp and 10 dp gives 27 px.
     */
    public static int pxToDp(final int px) {
        return (int) (px / Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dpToPx(final int dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * True only when both checks hold, so a phone in landscape or a tablet in portrait gives
     * false.
     */
    public static boolean isLandscapeTablet(Context cnt) {
        return ResourcesHelper.isLandscape(cnt) && ResourcesHelper.isTablet(cnt);
    }

    public static boolean isLandscape(Context cnt) {
        return cnt.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isTablet(Context cnt) {
        // Tablet means the size bits of screenLayout equal either the literal 4 or
        // SCREENLAYOUT_SIZE_LARGE; small and normal sizes give false.
        boolean xlarge = ((cnt.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == 4);
        boolean large = ((cnt.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }

    /**
     * Matching ignores case and surrounding spaces, but the suffix is added to the argument
     * exactly as received. For example, " caja" matches CAJA and returns " caja(s)", "Unidad"
     * returns "Unidad(es)", and an unknown unit is returned untouched.
     */
    public static String standardizedMeasure(String measureUnit){

        if(StringHelper.isEmpty(measureUnit)){
            // Null or empty input, as judged by StringHelper.isEmpty, returns Constantes.EMPTY
            // before the upper-casing, which would otherwise fail on null.
            return Constantes.EMPTY;
        }

        // TRIM y UPPER, asumimos no vendrán en otro idioma
        String measureWithoutSpaces = measureUnit.toUpperCase().trim();

        switch (measureWithoutSpaces){
            case "CAJA":
            case "ROLLO":
            case "METRO":
                return measureUnit+"(s)";

            case "UNIDADES":
                // Si es landscape lo devolvemos completo, sino lo hacemos un poco mas chico
                if(isLandscape(AppController.getInstance())){
                    return "unidad(es)";
                }else{
                    return "un.";
                }
            case "UNIDAD":
                return measureUnit+"(es)";

        }

        // Si no tengo ninguna opcion o no se encuentra su unidad de medida, devuelvo lo mismo q se recibio.
        return measureUnit;
    }

    /**
     * loadInBackground runs the query synchronously on the calling thread. The method returns the
     * DATA column of the first row, and the finally block closes the cursor on both success and
     * exception.
     */
    public static String getRealPathFromURI(Uri contentUri, Context context) {
        String[] proj = { MediaStore.Images.Media.DATA };
        CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
        Cursor cursor = loader.loadInBackground();
        try {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Decodes with the RGB_565 options, then scales and writes JPEG bytes into out; no EXIF
     * orientation is applied here, since that only happens in correctOrientation.
     */
    public static Bitmap getOrientedAndCompressBitmap(String path, ByteArrayOutputStream out) throws IOException {
        Bitmap photo = BitmapFactory.decodeFile(path, getOptions());
        return     scaleDownAndCompressBitmap(photo, out);
    }

    /**
     * Only portrait bitmaps (height greater than width) are rotated; landscape, square or null
     * input leave the ImageView as it was. The rotation is built off the UI thread and then posted
     * back to the view.
     */
    public static void checkCorrectOrientation(final Bitmap bitmap, final ImageView imageView) {
        if (bitmap != null && imageView != null) {
            // Verificar orientación
            if (bitmap.getHeight() > bitmap.getWidth()) { // Imagen vertical

                // Ejecuta la rotación en un hilo de fondo
                AsyncTask.execute(() -> {
                    try {
                        Matrix matrix = new Matrix();
                        // A positive angle in Android's Matrix turns clockwise, so a 600x800
                        // bitmap becomes 800x600.
                        matrix.postRotate(90);  // Rotar 90 grados a la derecha

                        // Crear el Bitmap rotado
                        final Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                        // Establecer el Bitmap rotado en el hilo de la interfaz de usuario
                        imageView.post(() -> imageView.setImageBitmap(rotatedBitmap));

                    } catch (Exception e) {
                        // Failures, such as running out of memory while copying a large bitmap,
                        // are logged only, and the view keeps its previous image.
                        Log.e("BitmapRotation", "Error rotating bitmap", e);
                    }
                });
            }
        }
    }

    /**
     * Numbers that are still empty or shorter than 10 characters after normalizing are skipped
     * silently, and no app is opened.
     */
    public static void launchWhatsapp(String phoneNumber, Activity activity){

        // Por las dudas le hacemos replace al número referido a cordoba.
        phoneNumber = normalizePhoneNumber(phoneNumber);

        if(!StringHelper.isEmpty(phoneNumber) && phoneNumber.length() >= 10) {
            String message = ""; // the text message for sending in WhatsApp
            String url = "https://wa.me/"+phoneNumber + "?text=" + message;

            Intent waIntent = new Intent(Intent.ACTION_VIEW);
            waIntent.putExtra("jid", phoneNumber + "@s.whatsapp.net");
            waIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            waIntent.setData(Uri.parse(url));
            // There is no catch here, so if no app handles the ACTION_VIEW link an
            // ActivityNotFoundException reaches the caller.
            activity.startActivity(waIntent);

        }

    }

    /**
     * Applies the same normalization and length rule as launchWhatsapp, but opens a t.me link that
     * has no message part.
     */
    public static void launchTelegram(String phoneNumber, Activity activity){

        // Por las dudas le hacemos replace al número referido a cordoba.
        phoneNumber = normalizePhoneNumber(phoneNumber);

        if(!StringHelper.isEmpty(phoneNumber) && phoneNumber.length() >= 10) {

            String url = "https://t.me/"+phoneNumber;

            Intent telegramIntent = new Intent(Intent.ACTION_VIEW);
            telegramIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            telegramIntent.setData(Uri.parse(url));
            activity.startActivity(telegramIntent);
        }

    }

    /**
     * The number is passed as received, without normalizing. Uri.fromParts encodes it as the
     * scheme-specific part, so characters such as spaces stay intact. A missing SMS app gives an
     * info toast; any other failure shows its message in an error toast.
     */
    public static void sendSms(String phoneNumber, Activity activity){

        try {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phoneNumber, null));
            activity.startActivity(smsIntent);
        }
        catch (android.content.ActivityNotFoundException ex) {
            DialogHelper.showTopToast(activity, activity.getString(R.string.no_sms_application), AlertType.InfoType.getValue());
        }
        catch (Exception e){
            DialogHelper.showTopToast(activity, e.getMessage(), AlertType.ErrorType.getValue());
        }
    }

    /**
     * Worked example: "0351 15 123-4567" loses its spaces and hyphens to become "0351151234567".
     * Replacing "035115" gives "3511234567", which has 10 digits and so becomes "+5493511234567".
     */
    private static String normalizePhoneNumber(String phoneNumber){
        if(!StringHelper.isEmpty(phoneNumber)){
            phoneNumber = phoneNumber.trim();
            phoneNumber = phoneNumber.replaceAll("\\s+", "");
            phoneNumber = phoneNumber.replaceAll("\\-", "");
            // replace changes every occurrence, not only a leading one.
            phoneNumber = phoneNumber.replace("035115", "351");

            // Strips a single leading zero, so "00..." becomes "0...".
            if(phoneNumber.startsWith("0")){
                phoneNumber = phoneNumber.substring(1);
            }

            if(phoneNumber.startsWith("1115")){
                // Once the number starts with "1115", every "1115" in it is replaced. For example,
                // "111523456789" becomes "1123456789" and then gets the prefix as a 10-digit
                // number.
                phoneNumber = phoneNumber.replace("1115", "11");
            }

            // Only numbers with exactly 10 characters get the prefix; any other length is returned
            // cleaned but unprefixed.
            if(phoneNumber.length() == 10){
                phoneNumber = "+549" + phoneNumber;
            }
        }

        return phoneNumber;
    }

    /**
     * Decodes pixels in full. An inSampleSize below 1 is treated as 1, meaning no subsampling, and
     * RGB_565 stores 2 bytes per pixel with no alpha, half the memory of ARGB_8888.
     */
    public static BitmapFactory.Options getOptions (){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;
        options.inSampleSize = 0;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        options.inDither = false;
        return options;
    }

    /**
     * Caps the longer side at 1080 and chooses the JPEG quality from the resulting width. A
     * 4000x3000 photo becomes 1080x810 and is written at quality 90, while a 3000x4000 photo
     * becomes 810x1080 and, being narrower than 1080, is written at quality 100.
     */
    public static Bitmap scaleDownAndCompressBitmap(Bitmap realImage, ByteArrayOutputStream out) {

        int maxImageSize = 1080;

        Bitmap newBitmap;
        newBitmap = ResourcesHelper.scaleDown(realImage, maxImageSize, false);

        if (newBitmap.getWidth() < maxImageSize) {
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } else {
            newBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return newBitmap;
    }

    /**
     * Reads the EXIF orientation tag from the file path; a tag that is missing counts as normal.
     * Rotate and flip tags produce a new bitmap, while transpose, transverse, normal and undefined
     * return bmp itself. An unreadable path throws IOException.
     */
    public static Bitmap correctOrientation(Bitmap bmp, String imagePath) throws IOException {
        Bitmap correctedImage = null;
        ExifInterface ei = new ExifInterface(imagePath);
        int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        Log.e("ERROR", "Orientation: " + String.valueOf(orientation));
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                correctedImage = ResourcesHelper.rotate(bmp, 90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                correctedImage = ResourcesHelper.rotate(bmp, 180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                correctedImage = ResourcesHelper.rotate(bmp, 270);
                break;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                correctedImage = ResourcesHelper.flip(bmp, true, false);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                correctedImage = ResourcesHelper.flip(bmp, false, true);
                break;
            default:
                correctedImage = bmp;
        }

        return correctedImage;

    }

    /**
     * Returns the orientation column from MediaStore in degrees, or -1 when the query does not
     * yield exactly one row.
     */
    public static int getOrientation(Context context, Uri photoUri) {

        Cursor cursor = context.getContentResolver().query(photoUri,
                new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

        if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();
        int orientation = cursor.getInt(0);
        cursor.close();
        return orientation;
    }

    /**
     * Always builds a new bitmap with filtering and leaves the source alone, so the caller owns
     * both. Turns of 90 or 270 degrees swap width and height, and a negative angle turns
     * counter-clockwise.
     */
    public static Bitmap rotate(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    public static Bitmap flip(Bitmap source, boolean horizontal, boolean vertical) {
        Matrix matrix = new Matrix();
        // A scale factor of -1 mirrors along that axis while 1 leaves it as is, so horizontal=true
        // mirrors left to right.
        matrix.preScale(horizontal ? -1 : 1, vertical ? -1 : 1);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Fits the image inside a maxImageSize square, keeping its aspect, and never enlarges it. For
     * example, 2000x1500 with a max of 1024 uses min(0.512, 0.683) = 0.512 and gives 1024x768. An
     * image already within the limit is returned as the same instance.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(
                maxImageSize / realImage.getWidth(),
                maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());

        if (realImage.getWidth() > maxImageSize || realImage.getHeight() > maxImageSize) {
            return Bitmap.createScaledBitmap(realImage, width,
                    height, filter);
        } else {
            return realImage;
        }
    }

    /**
     * Copies the stream into a new temp file in the app cache dir and closes both streams,
     * including the caller's input stream. File.createTempFile needs a prefix of at least three
     * characters, and a null suffix becomes ".tmp".
     */
    public static File copyFile(Activity act, InputStream inputStream, String prefix, String suffix) throws Exception {
        File desFile = File.createTempFile(prefix, suffix, act.getCacheDir());
        desFile.deleteOnExit();
        FileOutputStream outputStream = new FileOutputStream(desFile);
        try {

            int read;
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
            outputStream.flush();

        } finally {
            outputStream.close();
            inputStream.close();
        }

        return desFile;
    }

    /**
     * Only the text color changes; the background is not touched.
     */
    public static void applyBackgroundTint(IconTextView view, int color) {

        view.setTextColor(color);

    }

    /**
     * Shrinks in fixed steps until the JPEG-100 size estimate fits: first to 1024, then to 800,
     * then to 512, with the last two both derived from the 1024 version. After 512 there is no
     * further check, so the result can still exceed kb, and a bitmap already within 1024 is not
     * reduced by the first step.
     */
    public static Bitmap compressBitmapInKb(Bitmap bitmap, long kb){

        Bitmap newBitmap = bitmap;

        // Each size check encodes the whole bitmap to JPEG, so one call can perform up to three
        // full encodes.
        long tempKB = sizeInKbFromBitmap(newBitmap);

        if(tempKB > kb){

            newBitmap = scaleDown(newBitmap, 1024, false);
            tempKB = sizeInKbFromBitmap(newBitmap);

            if(tempKB > kb){

                // The 800 version is kept in its own variable so it can be used if it fits;
                // otherwise it is discarded and 512 is built from the 1024 version.
                Bitmap smallerBitmap = scaleDown(newBitmap, 800, false);
                tempKB = sizeInKbFromBitmap(smallerBitmap);

                if(tempKB > kb ){
                    newBitmap = scaleDown(newBitmap, 512, false);
                } else {
                    newBitmap = smallerBitmap;
                }
            }
        }

        return newBitmap;
    }

    /**
     * Writes the bitmap to the app's internal files dir as name + ".jpg", replacing any file of
     * that name, after shrinking it toward 500 KB and optionally turning it 90 degrees
     * counter-clockwise. Returns null if writing fails.
     */
    public static File persistImage(Bitmap bitmap, String name, boolean rotateBeforeSave, Context context) {

        bitmap = compressBitmapInKb(bitmap, 500L);

        if(rotateBeforeSave){
            bitmap = rotate(bitmap, -90);
        }

        // Encodes the bitmap once more just for this log line.
        Log.e("ERROR", "IMAGE SIZE: "+sizeInKbFromBitmap(bitmap));
        File filesDir = context.getFilesDir();
        File imageFile = new File(filesDir, name + ".jpg");

        OutputStream os;
        try {
            os = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            os.flush();
            os.close();
        } catch (Exception e) {
            Log.e("ERROR", String.valueOf(e.getMessage()));
            imageFile = null;
        }
        return imageFile;
    }

    /**
     * Estimates size as the byte length of a quality-100 JPEG, using integer division, so 150,000
     * bytes report 146 and anything under 1024 bytes reports 0. Failures also report 0.
     */
    public static long sizeInKbFromBitmap(Bitmap bitmap){
        long kb = 0;

        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] byteArray = stream.toByteArray();
            kb = byteArray.length / 1024;
        }catch (Exception ignored) {}

        return kb;
    }

    /**
     * Creates or overwrites the file at path with all the bytes; any I/O error is thrown to the
     * caller.
     */
    public static File saveFile(byte[] pdfByteArray, String path) throws Exception {
        File file = new File(path);
        OutputStream oputStream = new FileOutputStream(file.getPath());
        oputStream.write(pdfByteArray);
        oputStream.close();
        return file;
    }

    /**
     * Sends the file as an attachment with a fixed subject and empty body, using mimeType as the
     * intent type.
     */
    public static void shareFile(Activity act, File attachFile, String mimeType) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));

        emailIntent.setType(mimeType);

        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Resumen de Cuenta");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri photoURI = FileProvider.getUriForFile(act, "com.norlezo.deposito.provider", attachFile);
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, photoURI);
        }else{
            emailIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(attachFile));
        }

        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(emailIntent);
    }

    /**
     * The second setType replaces the first, so the intent goes out as message/rfc822 with only
     * the recipient filled in. A missing mail app gives an info toast; other failures show their
     * message.
     */
    public static void sendEMail(String emailDestino, Activity activity) {
        final Intent emailintent = new Intent(
                android.content.Intent.ACTION_SEND);
        emailintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        emailintent.setType("text/plain");
        emailintent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[] { emailDestino });
        emailintent.setType("message/rfc822");

        try {
            Intent chooser= Intent.createChooser(emailintent, "Enviar email...");
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(chooser);
        }catch (android.content.ActivityNotFoundException ex) {
            DialogHelper.showTopToast(activity, activity.getString(R.string.no_email_application), AlertType.InfoType.getValue());
        }
        catch (Exception e){
            DialogHelper.showTopToast(activity, e.getMessage(), AlertType.ErrorType.getValue());
        }

    }

    /**
     * Tries the mail app restricted by package first. When that package does not resolve, it falls
     * back to a mailto: view intent, which carries only the address and is started without a
     * catch.
     */
    public static void sendGmail(String to, Activity activity) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });

        intent.setPackage("com.google.android.gm");

        ComponentName name = intent.resolveActivity(activity.getPackageManager());

        if (name != null) {
            activity.startActivity(intent);
        }else {
            activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("mailto:" + to)));
        }
    }

    /**
     * Places the call directly with ACTION_CALL, which needs the call-phone permission. If the
     * permission is missing, it only requests it, and the caller must invoke this again once it is
     * granted.
     */
    public static void callPhone(String phone, Activity activity){

        try {

            PermissionsHelper permissionsHelper = new PermissionsHelper(activity);

            if(PermissionsHelper.checkPermissionForCallPhone()){

                String uri = "tel:"+phone;

                Intent intentCallPhone = new Intent(Intent.ACTION_CALL, Uri.parse(uri));
                intentCallPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Whether a dialer exists is judged by resolving a bare ACTION_DIAL intent, while
                // the intent actually started is ACTION_CALL.
                Intent intentTestPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"));

                if (intentTestPhone.resolveActivity(activity.getPackageManager())!= null) {
                    activity.startActivity(intentCallPhone);
                }
                else{
                    DialogHelper.showTopToast(activity, activity.getString(R.string.no_phone_application), AlertType.InfoType.getValue());
                }
            }else{
                permissionsHelper.requestPermissionForCallPhone(activity);
            }
        }
        catch (android.content.ActivityNotFoundException ex) {
            DialogHelper.showTopToast(activity, activity.getString(R.string.no_phone_application), AlertType.InfoType.getValue());
        }
        catch (Exception e){
            DialogHelper.showTopToast(activity, e.getMessage(), AlertType.ErrorType.getValue());
        }
    }

    /**
     * Opens the dialer with the number filled in but does not place the call; it still goes
     * through the same call-permission gate as callPhone.
     */
    public static void dialPhone(String phone, Activity activity){
        try{

            PermissionsHelper permissionsHelper = new PermissionsHelper(activity);

            if(PermissionsHelper.checkPermissionForCallPhone()){

                String uri = "tel:"+phone;

                Intent intentCallPhone = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                intentCallPhone.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                if (intentCallPhone.resolveActivity(activity.getPackageManager())!= null) {
                    activity.startActivity(intentCallPhone);
                }
                else{
                    DialogHelper.showTopToast(activity, activity.getString(R.string.no_phone_application), AlertType.InfoType.getValue());
                }
            }else{
                permissionsHelper.requestPermissionForCallPhone(activity);
            }
        }
        catch (android.content.ActivityNotFoundException ex) {
            DialogHelper.showTopToast(activity, activity.getString(R.string.no_phone_application), AlertType.InfoType.getValue());
        }
        catch (Exception e){
            DialogHelper.showTopToast(activity, e.getMessage(), AlertType.ErrorType.getValue());
        }
    }

    /**
     * Inserts the bitmap into the shared MediaStore under the title cheque_<millis> and returns
     * the content URI, so each call adds a new gallery item. deleteTempImages can remove such
     * content URIs later.
     */
    public static Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "cheque_"+System.currentTimeMillis(), null);
        return Uri.parse(path);
    }

    /**
     * Uses the focused view's window token. When nothing has focus, a new View stands in so the
     * call still has a view to read a token from.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
    }

    public static void changeImage(ImageView imageView, int id, Drawable background, Context context){
        imageView.setImageDrawable(context.getResources().getDrawable(id));
        imageView.setBackground(background);
    }

    /**
     * The requested size sets the decode size. If the load fails, the launcher icon is shown in
     * place of the image.
     */
    public static void loadCircleImage(Activity act, String imageUrl, ImageView circleImageView, int width, int height){

        GlideApp.with(act)
                .load(imageUrl)
                .override(width, height)
                .error(R.mipmap.ic_launcher)
                .centerCrop()
                .apply(RequestOptions.circleCropTransform())
                .into(circleImageView);

    }

    /**
     * Passes a MediaStore URI rather than the bitmap, which keeps the Intent small. Each call
     * therefore also leaves an image in the gallery.
     */
    public static void showZoomImage(Context context, Bitmap image) {
        Uri imageUri = getImageUri(context, image);
        Intent intent = new Intent(context, ADFullImageActivity.class);
        intent.putExtra("BitmapURI", imageUri);
        context.startActivity(intent);
    }

    /**
     * Hands the URL to the shared full web view under the KEY_PDF_URL key; showFullHtml follows
     * the same path with KEY_HTML.
     */
    public static void showFullPDF(Activity act, String url) {

        Bundle bundle = new Bundle();
        bundle.putString("KEY_PDF_URL", url);

        IntentHelper.goToFullWebViewWithParams(act, bundle);
    }

    public static void showFullHtml(Activity act, String html) {

        Bundle bundle = new Bundle();
        bundle.putString("KEY_HTML", html);

        IntentHelper.goToFullWebViewWithParams(act, bundle);
    }

    /**
     * Writes a one-page PDF named <millis>_remito.pdf into the internal files dir, holding the
     * bitmap encoded as lossless PNG, centered at the top. Errors from the writer, image or add
     * steps are logged, and the returned File always points at the expected path.
     */
    public static File createPdfFromImage(Context context, Bitmap myBitmap) {

        Document document = new Document();
        String pdfName = System.currentTimeMillis() + "_remito.pdf";
        String rootPath = context.getFilesDir().getPath();
        try {
            PdfWriter.getInstance(document, new FileOutputStream(rootPath + "/" + pdfName));
        } catch (Exception e) {
            Log.e("ERROR", "ERROR EN PDFWRITER");
        }

        // open must come after PdfWriter.getInstance, so the writer is attached before any content
        // is added.
        document.open();

        Image image = null;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        myBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        byte[] byteArray = outStream.toByteArray();
        try {
            image = Image.getInstance(byteArray);
        } catch (Exception e) {
            Log.e("ERROR", "ERROR EN BITMAP");
        }

        // Scale percent equals the usable width divided by the image width, times 100. For
        // example, a usable width of 523 points and an image 1046 pixels wide give 50 percent, so
        // the image spans the width between the margins.
        float scaler = ((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin() - 0) / image.getWidth()) * 100;
        image.scalePercent(scaler);
        image.setAlignment(Image.ALIGN_CENTER | Image.ALIGN_TOP);

        try {
            document.add(image);
        } catch (DocumentException e) {
            Log.e("ERROR", "ERROR EN BITMAP");
        }
        // close finishes the PDF structure and closes the file output stream.
        document.close();

        return new File(rootPath + "/" + pdfName);
    }

    /**
     * Both caches are skipped, so every call fetches the image again; override sets the decoded
     * size.
     */
    public static void loadImage(Activity act, String url, ImageView imageView, int width, int height){
        GlideApp.with(act)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .override(width,height) //Con esto le estoy diciendo que escale la imagen
                .into(imageView);

    }

    /**
     * Shows the activity's progressImageLoader spinner while loading. On failure, frame_no_pdf is
     * shown and the image hidden, but only if that frame exists. On success the container is
     * shown, so viewContainer must not be null here.
     */
    public static void loadImage(Activity act, String url, ImageView imageView, View viewContainer){

        ProgressBar progressBar = (ProgressBar) act.findViewById(R.id.progressImageLoader);
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }

        GlideApp.with(act)
            .load(url)
            .diskCacheStrategy(DiskCacheStrategy.ALL) // permite el cache de varias resoluciones
            .skipMemoryCache(true)
            .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                    if(progressBar != null){
                        progressBar.setVisibility(View.GONE);
                    }

                    // Si falla, entonces muestro la opción de "no hay pdf" y escondo el imageview
                    View noPDFFrame = act.findViewById(R.id.frame_no_pdf);
                    if(noPDFFrame != null){
                        imageView.setVisibility(View.GONE);
                        noPDFFrame.setVisibility(View.VISIBLE);
                    }

                    // Returning false lets Glide go on with its default handling, putting the
                    // error or loaded drawable into the target.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    viewContainer.setVisibility(View.VISIBLE);

                    if(progressBar != null){
                        progressBar.setVisibility(View.GONE);
                    }
                    return false;
                }
            })
            .into(imageView);

    }

    /**
     * Runs the first step on a background thread, because submit().get() blocks until the bytes
     * arrive. Portrait images get 180, landscape or square get 90, and any failure, including
     * undecodable bytes, falls back to 90. The image is therefore fetched twice: once as bytes and
     * once for display.
     */
    public static void loadImageAndRotate(Activity act, String url, ImageView imageView, View viewContainer){

        AsyncTask.execute(() -> {

            try {
                byte[] bytes  = Glide.with(act)
                        .as(byte[].class)
                        .load(url)
                        .submit().get();
                Bitmap bm = BitmapFactory.decodeByteArray(bytes , 0, bytes.length,null);
                loadImageAndRotate(act, url, imageView, viewContainer,  bm.getHeight() > bm.getWidth() ? 180 : 90 );
            } catch (Exception ignored) {
                loadImageAndRotate(act, url, imageView, viewContainer, 90);
            }

        });

    }

    /**
     * Everything runs inside runOnUiThread, because the load is started from a background thread
     * and both Glide's into() and the views need the main thread. The container is shown only on
     * success, and the spinner is hidden either way.
     */
    private static void loadImageAndRotate(Activity act, String url, ImageView imageView, View viewContainer, int rotation){

        act.runOnUiThread(() -> {
            ProgressBar progressBar = (ProgressBar) act.findViewById(R.id.progressImageLoader);
            if(progressBar != null){
                progressBar.setVisibility(View.VISIBLE);
            }

            GlideApp
                    .with(act)
                    .load(url)
                    .transform(new SMTransformation(act, rotation))
                    .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            if(progressBar != null){
                                progressBar.setVisibility(View.GONE);
                            }

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            if(viewContainer != null){
                                viewContainer.setVisibility(View.VISIBLE);
                            }

                            if(progressBar != null){
                                progressBar.setVisibility(View.GONE);
                            }
                            return false;
                        }
                    })
                    .into(imageView);

        });

    }

    /**
     * Same flow as the four-argument overload, and on success it also stores the decoded,
     * unrotated bitmap in AppController's downloaded-bitmaps map under key. On failure nothing is
     * stored.
     */
    public static void loadImageAndRotate(Activity act, String url, ImageView imageView, View viewContainer, String key){
        AsyncTask.execute(() -> {
            try {
                byte[] bytes  = Glide.with(act)
                        .as(byte[].class)
                        .load(url)
                        .submit().get();
                Bitmap bm = BitmapFactory.decodeByteArray(bytes , 0, bytes.length,null);
                loadImageAndRotate(act, url, imageView, viewContainer, bm.getHeight() > bm.getWidth() ? 180 : 90 );
                AppController.getInstance().getmDownloadedBitmaps().put(key, bm);
            } catch (Exception ignored) {
                loadImageAndRotate(act, url, imageView, viewContainer, 90);
            }
        });
    }

    /**
     * The container is shown before the load and hidden in both outcomes, so it works as a loading
     * indicator rather than a frame for the result.
     */
    public static void loadImageWithCache(Activity act, String url, ImageView imageView, View viewContainer) {

        if(viewContainer != null){
            viewContainer.setVisibility(View.VISIBLE);
        }

        GlideApp
                .with(act)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if(viewContainer != null){
                            viewContainer.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if(viewContainer != null){
                            viewContainer.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into(imageView);

    }

    /**
     * Keeps Glide's default caching, unlike the other sized loader, which skips both caches.
     */
    public static void loadSimpleImage(Activity act, String url, ImageView imageView, int width, int height){
        GlideApp.with(act)
            .load(url)
            .override(width,height) //Con esto le estoy diciendo que escale la imagen
            .into(imageView);

    }

    /**
     * Uses the given spinner if there is one, otherwise the activity's progressImageLoader, and
     * always applies a 90-degree SMTransformation.
     */
    public static void loadAndRotateImage(Activity act, String url, ImageView imageView, ProgressBar progress){

        if(progress == null){
            progress = (ProgressBar) act.findViewById(R.id.progressImageLoader);
        }

        if(progress != null){
            progress.setVisibility(View.VISIBLE);
        }

        // The parameter is reassigned above, so it is not effectively final; the anonymous
        // listener needs this final copy to capture it.
        ProgressBar progressBar = progress;

        GlideApp.with(act)
                .load(url)
                .transform(new SMTransformation(act, 90))
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if(progressBar != null){
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if(progressBar != null){
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into(imageView);

    }

    /**
     * Skips the disk cache but not the memory cache, so repeat loads within the session can come
     * from memory.
     */
    public static void loadImage(Activity act, String url, ImageView imageView){

        ProgressBar progressBar = (ProgressBar) act.findViewById(R.id.progressImageLoader);
        if(progressBar != null){
            progressBar.setVisibility(View.VISIBLE);
        }

        GlideApp
                .with(act)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        if(progressBar != null){
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                         if(progressBar != null){
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into(imageView);

    }

    /**
     * The listener uses R.id.progress without a null check, so the activity layout must contain
     * it. This method only hides the spinner; it never shows it.
     */
    public static void loadPhoto(Activity act, String url, ImageView imageView) {

        ProgressBar progressBar = (ProgressBar) act.findViewById(R.id.progress);

        GlideApp
        .with(act)
        .load(url)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .skipMemoryCache(true)
        .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                progressBar.setVisibility(View.GONE);
                return false;

            }
        })
        .into(imageView);

    }

    /**
     * Caches on disk but skips the memory cache, so each display decodes again from disk.
     */
    public static void loadPhotoWithCache(Activity act, String url, ImageView imageView) {
        GlideApp
                .with(act)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL) // permite el cache de varias resoluciones
                .skipMemoryCache(true)
                .into(imageView);
    }

    /**
     * A failure leaves the container and spinner as they were. On success the container must not
     * be null, and the spinner is hidden only if one was given.
     */
    public static void loadPhotoWithCacheAndListener(Activity act, String url, ImageView imageView, View container, ProgressBar progressBar) {

        GlideApp
                .with(act)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL) // permite el cache de varias resoluciones
                .skipMemoryCache(true)
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        container.setVisibility(View.VISIBLE);
                        if(progressBar != null){
                            progressBar.setVisibility(View.GONE);
                        }
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Shows a gray placeholder without a fade. After loading, isCargado 0 gives a red border and 1
     * a green border; any other value, or a failed load, leaves the background unchanged.
     */
    public static void loadCheckWithStateBorder(Activity act, String url, ImageView iv, int isCargado){
        GlideApp
                .with(act)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .apply(new RequestOptions().placeholder(R.color.gray).dontAnimate().skipMemoryCache(true))
                .listener(new com.bumptech.glide.request.RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {return false;}

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        if (isCargado == 0) {
                            iv.setBackground(act.getResources().getDrawable(R.drawable.image_check_border_red));
                        } else if (isCargado == 1) {
                            iv.setBackground(act.getResources().getDrawable(R.drawable.image_check_border_green));
                        }

                        return false;
                    }
                }).into(iv);

    }

    public static void setLinkFormat(Context context, TextView link){
        // ORing keeps the paint flags already set and adds only the underline.
        link.setPaintFlags(link.getPaintFlags()| Paint.UNDERLINE_TEXT_FLAG);
        link.setTextColor(context.getResources().getColor(R.color.link_color));
    }

    public static void openUrlBrowser(String url, Context context){

        Intent intent  = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // BROWSABLE limits the match to activities that accept links from a browser. There is no
        // catch, so a URL with no handler throws.
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(Uri.parse(url));
        context.startActivity(intent);

    }

    /**
     * Schedules a broadcast to AlarmReceiverNotifications 5 seconds from now and then every 60
     * seconds, waking the device. FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, so
     * repeated calls keep a single alarm. From API 19, setRepeating is inexact, and the system may
     * shift deliveries.
     */
    public static void setupAlarmNotificationService(Context context) {

        Intent notificationReceiverIntent = new Intent(context, AlarmReceiverNotifications.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationReceiverIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManager =  (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        long dProcessInterval = 60000L; // 60 segundos

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 5000, dProcessInterval, pendingIntent);

    }

    public static void cancelAlarmNotificationService(Context context) {

        Intent notificationReceiverIntent = new Intent(context, AlarmReceiverNotifications.class);
        // Cancellation works because the rebuilt PendingIntent matches the scheduled one by
        // component and request code 0; flags are not part of that match.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, notificationReceiverIntent, 0);

        AlarmManager alarmManager =  (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(pendingIntent);

        // Also stops CheckNotificationService, so polling halts even if a run is in progress.
        context.stopService(new Intent(context, CheckNotificationService.class));

    }

    /**
     * Always uses notification id 0, so each call replaces the previous notification. A tap opens
     * ADMainActivity with CLEAR_TOP, and because auto-cancel is off the notification stays after
     * the tap.
     */
    public static void showNotification(Context context, String texto) {

        Intent intent = new Intent(context, ADMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setLargeIcon(icon)
                        .setColor(context.getResources().getColor(R.color.colorPrimary))
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(texto)
                        .setOngoing(false)
                        .setAutoCancel(false)
                        .setSmallIcon(R.drawable.logo_app)
                        .setLights(Color.BLUE, 500, 1000)
                        .setSound(soundUri)
                        .setContentIntent(pendingIntent);

        // BigTextStyle lets the expanded notification show the whole text instead of one truncated
        // line.
        NotificationCompat.BigTextStyle mBigText = new NotificationCompat.BigTextStyle()
                .bigText(texto);

        mBuilder.setStyle(mBigText);

        NotificationManager mNotifyMgr =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int mNotificationId = 0;
        // adds the notification with the notification manager
        mNotifyMgr.notify(mNotificationId, mBuilder.build());
    }

    /**
     * The background resource must resolve to a GradientDrawable, or the cast throws. getCurrent
     * returns the active child of a state-list background, or else the drawable itself. The color
     * string goes through StringHelper.toHexa6 before Color.parseColor.
     */
    public static void changeDrawableColor(TextView textView, int drawable, String color) {

        textView.setBackgroundResource(drawable);
        GradientDrawable gradientDrawable = (GradientDrawable) textView.getBackground().getCurrent();
        gradientDrawable.setColor(Color.parseColor(StringHelper.toHexa6(color)));

    }

    /**
     * Returns a BitmapDrawable's own bitmap when it has one. Otherwise it draws the drawable into
     * a new ARGB_8888 bitmap at its intrinsic size, or 1x1 when it has none, as with a plain
     * color. setBounds changes the drawable's bounds as a side effect.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {

        Bitmap bitmap = null;

        if(drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable =  (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return  bitmapDrawable.getBitmap();
            }
        }

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1,1, Bitmap.Config.ARGB_8888);
        }
        else{
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight() , Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0,0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    public static void shareImage(Context context, ImageView imageView){

        try {

            imageView.invalidate();
            // The cast needs a BitmapDrawable. Any other drawable, or a missing one, throws, and
            // the empty catch turns that into doing nothing.
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bmp = drawable.getBitmap();


            shareImage(context, bmp);

        }
        catch (Exception e) {

        }

    }


    public static void rotateAndShareImage(Context context, ImageView imageView){
        try{

            imageView.invalidate();
            BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
            Bitmap bmp = drawable.getBitmap();

            // Rotar imagen.
            if(bmp.getWidth() > bmp.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
            }

            shareImage(context, bmp);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the bitmap into MediaStore as Cheque_<millis> and shares its URI through a chooser,
     * so every share adds a gallery item.
     */
    public static void shareImage(Context context, Bitmap bitmap){

        String bitmapPath = MediaStore.Images.Media.insertImage(
                context.getContentResolver(),
                bitmap,
                "Cheque_"+System.currentTimeMillis(),
                null);

        Uri uri = Uri.parse(bitmapPath);

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/png");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(share, "Share"));

    }

    /**
     * Only the first varargs value is read, and true adds the portrait lock extra. The null check
     * covers a caller that passes null explicitly for the array.
     */
    public static void showFullScreenImage(Activity activity, Bitmap bitmap, boolean... soloPortrait){
        Uri imageUri = ResourcesHelper.getImageUri(activity, bitmap);
        Intent intent = new Intent(activity, ADFullImageActivity.class);
        intent.putExtra("BitmapURI", imageUri);

        if(soloPortrait != null && soloPortrait.length > 0 && soloPortrait[0]){
            intent.putExtra("KEY_SCREEN_ORIENTATION", Configuration.ORIENTATION_PORTRAIT);
        }

        activity.startActivity(intent);
    }

    /**
     * Takes an existing URI, so no MediaStore insert happens.
     */
    public static void showFullScreenImage(Activity activity, Uri imageUri, boolean... soloPortrait){
        Intent intent = new Intent(activity, ADFullImageActivity.class);
        intent.putExtra("BitmapURI", imageUri);

        if(soloPortrait != null && soloPortrait.length > 0 && soloPortrait[0]){
            intent.putExtra("KEY_SCREEN_ORIENTATION", Configuration.ORIENTATION_PORTRAIT);
        }

        activity.startActivity(intent);
    }

    /**
     * Behaves the same as the Bitmap overload of showFullScreenImage: portrait is forced only when
     * the first flag is true.
     */
    public static void showFullScreenImageOnlyPortrait(Activity activity, Bitmap bitmap, boolean... soloPortrait){

        Uri imageUri = ResourcesHelper.getImageUri(activity, bitmap);

        Intent intent = new Intent(activity, ADFullImageActivity.class);
        intent.putExtra("BitmapURI", imageUri);

        if(soloPortrait != null && soloPortrait.length > 0 && soloPortrait[0]){
            intent.putExtra("KEY_SCREEN_ORIENTATION", Configuration.ORIENTATION_PORTRAIT);
        }

        activity.startActivity(intent);
    }

    public static void showPhotoFullScreen(Activity act, ImageView imageView, String photoURL) {

        // Returns early only when a view is given and shows nothing; with a null imageView the
        // screen still opens.
        if(imageView != null && imageView.getDrawable() == null) return;

        Intent intent = new Intent(act, ADFullImageActivity.class);
        // Builds the full URL by prefixing Constantes.PDF_URL, and always locks portrait and asks
        // the viewer to cache.
        intent.putExtra("KEY_IMAGE_URL", Constantes.PDF_URL + photoURL);
        intent.putExtra("KEY_SCREEN_ORIENTATION", Configuration.ORIENTATION_PORTRAIT);
        intent.putExtra("KEY_IMAGE_CACHE", true);
        act.startActivity(intent);
    }

    /**
     * IME_FLAG_NO_EXTRACT_UI stops the full-screen extract editor, for example in landscape; ORing
     * keeps the other IME options. Null entries are skipped.
     */
    public static void disableFullscreenKeyboard(EditText... editTexts){
        if(editTexts != null && editTexts.length > 0){
            for (int i = 0; i < editTexts.length; i++) {
                EditText editText = editTexts[i];
                if(editText != null){
                    editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
                }
            }
        }
    }

    /**
     * Same flag as the varargs form, but with no null check.
     */
    public static void disableFullscreenKeyboard(CustomEditText editText){
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    public static void disableFullscreenKeyboard(EditText editText){
        editText.setImeOptions(editText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    public static void test1(String test1){
        Log.e("ERROR", "TEST 1: "+ test1);
    }

    public static void test2(String test2){
        Log.e("ERROR", "TEST 2: "+ test2);
    }

    /**
     * Reaches SwipeRefreshLayout's private mCircleView by reflection and makes it fully
     * transparent, so the spinner still runs but cannot be seen. If the field is not found, the
     * error is logged and nothing changes.
     */
    public static void hideSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout){
        try {
            Field f = swipeRefreshLayout.getClass().getDeclaredField("mCircleView");
            f.setAccessible(true);
            ImageView img = (ImageView)f.get(swipeRefreshLayout);
            img.setAlpha(0.0f);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("ERROR", String.valueOf(e.getMessage()));
        }
    }

    /**
     * killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and only affects
     * processes of that package that are in the background.
     */
    public static void killAppBypackage(Activity activity, String packageName ){

        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses(packageName);
    }

    /**
     * Each flag equal to "1" adds one icon, in a fixed order. For example, muestras and telas set
     * to "1" give [img_muestras, img_telas]. Every getter must return non-null, because compareTo
     * is called on it.
     */
    public static List<Drawable> getImgTypeByOrder(Context context, Pedido pedido) {
        List<Drawable> resources = new ArrayList<>();

        if(pedido.getMuestras().compareTo("1") == 0) {
            resources.add(context.getResources().getDrawable(R.drawable.img_muestras));
        }
        if(pedido.getVerticales().compareTo("1") == 0) {
            resources.add(context.getResources().getDrawable(R.drawable.img_verticales));
        }
        if (pedido.getHerrajes().compareTo("1") == 0) {
            resources.add(context.getResources().getDrawable(R.drawable.img_herrajes));
        }
        if (pedido.getTelas().compareTo("1") == 0) {
            resources.add(context.getResources().getDrawable(R.drawable.img_telas));
        }
        if (pedido.getDevolucion().compareTo("1") == 0) {
            resources.add(context.getResources().getDrawable(R.drawable.icon_devolucion_40x37));
        }

        return resources;
    }

    /**
     * Empties the caller's list at once, so the caller may fill it again; the listed files are
     * deleted on a background thread. content: URIs go through the resolver, file: URIs are
     * deleted by path, and others are skipped. The try covers only scheduling, not the deletes.
     */
    public static void deleteTempImages(Context context, ArrayList<Uri> imagesURI){
        try {
            if (imagesURI != null && imagesURI.size() > 0) {
                // The copy lets the background loop keep the original entries after the caller's
                // list is cleared and refilled.
                ArrayList<Uri> oldImages = new ArrayList<>(imagesURI);
                imagesURI.clear();

                AsyncTask.execute(() -> {
                    for (Uri uri:oldImages) {
                        if(uri.toString().startsWith("content")){
                            context.getContentResolver().delete(uri, null, null);
                        }

                        if(uri.toString().startsWith("file")){
                            // File.delete returns false on failure, and that result is ignored.
                            new File(uri.getPath()).delete();
                        }
                    }
                });
            }
        }
        catch (Exception ignored) {
        }
    }

    /**
     * Returns the diagonal in inches from pixels and dpi on each axis. For example, 1080x1920 at
     * 420 dpi gives 2.571 and 4.571 inches, so the result is sqrt(6.61 + 20.90), about 5.25.
     */
    public static double getScreenSize(Activity activity){

        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width=displayMetrics.widthPixels;
        int height=displayMetrics.heightPixels;

        double wi=(double)width/displayMetrics.xdpi;
        double hi=(double)height/displayMetrics.ydpi;
        return Math.sqrt(Math.pow(wi, 2) + Math.pow(hi, 2));

    }

    /**
     * Goes through persistImage, so the image is shrunk toward 500 KB, left unrotated and saved as
     * IMAGE<millis>.jpg in the files dir; the result is a file: URI to it.
     */
    public static Uri getUriFromBitmap(Bitmap bmp, Context context){
        File fileImage = ResourcesHelper.persistImage(bmp, "IMAGE"+System.currentTimeMillis(), false, context);
        return Uri.fromFile(fileImage);
    }



}
