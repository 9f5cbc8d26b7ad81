/*
 * Captures a cheque image through a scanner screen, then uploads it as base64 form parts to one of
 * two web-service endpoints. Permission checks in takePhoto lead to pickImage and openScanner. The
 * result arrives in onActivityResult, which stores the OCR bank, series and CUIT, shows a preview
 * and calls sendPayment. sendPayment saves the bitmap to a file and either posts it against
 * mCheque or, in fast-payment mode, first asks the user to pick a client. All uploads share
 * mProgressDialog and answer network failures with a retry dialog that repeats the same call.
 */
package com.norlezo.deposito.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.Service;
import com.norlezo.deposito.api.response.CuitDetonadoResponse;
import com.norlezo.deposito.api.response.ExisteChequeResponse;
import com.norlezo.deposito.api.response.UploadImageResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.PermissionsHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.OrderController;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Banco;
import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.model.entity.Cliente;
import com.norlezo.deposito.model.entity.Pago;
import com.norlezo.deposito.model.entity.Photo;
import com.norlezo.deposito.model.rest.SMRestServices;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.ProgressRequestBody;
import com.norlezo.deposito.view.PopupSpinner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Base activity for the camera, upload and result-return flow. Public fields such as mCheque,
 * mImgPhoto, mPhotoType and isFastPayment are read during upload and can be set from outside this
 * class.
 */
public class ADBaseCameraActivity extends ADBaseActivity implements View.OnClickListener {

    /**
     * Request code handled by onActivityResult together with Constantes.REQUEST_SCAN_IMAGE; a
     * result with either code is treated as a scanned image.
     */
    public static final int REQUEST_CODE = 99;

    private static final MediaType MEDIA_TYPE_JPG = MediaType.parse("image/jpeg");

    public List<Banco> mBanks;

    /**
     * Only read by pickImage, which refuses another capture once the list holds exactly one photo.
     */
    private ArrayList<Photo> mPhotos;

    /**
     * Last scanned bitmap after compression, left unrotated; the preview shows a rotated copy
     * instead.
     */
    public Bitmap mCurrentBitmap;

    /**
     * Shared by every upload. Each call to buildProgressDialog replaces it, so callbacks dismiss
     * whichever dialog is current when they run.
     */
    private ProgressDialog mProgressDialog;

    public PermissionsHelper mPermission;
    public Cheque mCheque;

    /**
     * OCR values from the scanner result, overwritten on each RESULT_OK. Each one is sent as an
     * extra form field only when it is non-empty.
     */
    public String mOcrCuitFounded;
    public String mOcrSerieFounded;
    public String mOcrBankFounded;
    public String mCapturedOCRText;



    /**
     * Files for the no-argument postImage; sendPayment clears the list and puts in only the newest
     * saved photo.
     */
    private List<File> mFiles;
    public ImageView mImgPhoto;
    /**
     * When equal to cheque_rechazado_banco, the saved photo is not marked as a cheque scan; null
     * counts as a cheque scan.
     */
    public String mPhotoType;

    /**
     * When true, cancelling the scanner also finishes this activity.
     */
    public boolean mCloseSuper;

    /**
     * Switches sendPayment to the client picker and the fast endpoint, and makes the no-argument
     * postImage return KEY_CHEQUE and finish after its response.
     */
    public boolean isFastPayment;


    /**
     * Sets the defaults before any capture: empty lists, normal (not fast) payment, and closing on
     * cancel. The public flags can be changed after this returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFiles = new ArrayList<>();
        mPhotos = new ArrayList<>();
        mPermission = new PermissionsHelper(this);
        isFastPayment = false;
        mCloseSuper = true;
    }

    /**
     * Asks for one missing permission at a time: external storage only below API 29, then camera.
     * onRequestPermissionsResult calls this again after each grant, so a first run on API 28 with
     * neither permission goes storage request, camera request, then the scanner.
     */
    public void takePhoto() {
        //Si no tiene permisos, los solicita
        boolean needsStoragePermission = Build.VERSION.SDK_INT < 29 && !PermissionsHelper.checkPermissionForExternalStorage();
        if (needsStoragePermission) {
            mPermission.requestPermissionForExternalStorage(this);
        } else if (!PermissionsHelper.checkPermissionForCamera()) {
            mPermission.requestPermissionForCamera(this);
        } else {
            openCamera();
        }
    }

    /**
     * Uses the same permission chain as takePhoto and ends in the same pickImage call. After a
     * grant the chain resumes through takePhoto, which also ends there.
     */
    public void chooseImageFromGallery() {
        //Si no tiene permisos, los solicita
        boolean needsStoragePermission = Build.VERSION.SDK_INT < 29 && !PermissionsHelper.checkPermissionForExternalStorage();
        if (needsStoragePermission) {
            mPermission.requestPermissionForExternalStorage(this);
        } else if (!PermissionsHelper.checkPermissionForCamera()) {
            mPermission.requestPermissionForCamera(this);
        } else {
            pickImage();
        }
    }

    /**
     * Returns without asking when havePermission() is false. Otherwise it opens the system picker
     * for any image type under Constantes.ACTION_OPEN_PDF. onActivityResult handles only
     * REQUEST_CODE and REQUEST_SCAN_IMAGE, so this result goes to super unless that constant
     * equals one of them.
     */
    public void loadImage() {
        if (havePermission()) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("image/*");
            startActivityForResult(intent, Constantes.ACTION_OPEN_PDF);
        }
    }

    public void openCamera() {
        pickImage();
    }

    /**
     * Blocks a second capture when exactly one photo is held. Otherwise it opens the scanner,
     * whose result comes back through onActivityResult.
     */
    private void pickImage() {
        if (mPhotos != null && mPhotos.size() == 1)
            DialogHelper.showSimpleMessage(this, getString(R.string.you_cant_check_more_images));
        else {
            openScanner(true);
        }
    }

    /**
     * A non-cancellable horizontal bar, so the user cannot dismiss it while the upload runs;
     * ProgressRequestBody feeds it the percent sent.
     */
    private void buildProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.uploading_photo));
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Uploads mFiles against mCheque, which must be non-null here because its id is read while the
     * form is built. The base64 flag is sent once up front and again before each image.
     */
    private void postImage() {
        buildProgressDialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                .addFormDataPart("sistema", "deposito")
                .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"))
                .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                .addFormDataPart("base64", "1")
                .addFormDataPart("cheque_id", String.valueOf(mCheque.getId()));

        for (File file : mFiles) {
            builder.addFormDataPart("base64", "1");
            builder.addFormDataPart("imagen", ResourcesHelper.uriToBase64(Uri.fromFile(file), getContentResolver(), false));
        }

        MultipartBody requestBody = builder.build();
        // Each percent reported while the body is written moves the bar.
        ProgressRequestBody postBody = new ProgressRequestBody(requestBody, percent -> mProgressDialog.setProgress(percent));
        Request request = new Request.Builder()
                .url(Service.getWSApi() + Service.WS_UPLOAD_IMAGE)
                .post(postBody)
                .build();
        try {
            // enqueue runs the callbacks on an OkHttp worker thread, so UI work inside them is
            // posted with runOnUiThread.
            SMRestServices.getUploadOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    setPostFailure(mProgressDialog);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Only a 200 with a parsable body that carries a cheque image name updates
                    // mCheque and the preview. Any other outcome just closes the dialog.
                    if (response != null && response.code() == 200) {
                        try {
                            if (response.body() != null) {
                                // peekBody copies at most 1,000,000 bytes, so a larger reply is
                                // cut off before Gson sees it.
                                String bodyResp = response.peekBody(1000000).string();

                                if (!StringHelper.isEmpty(bodyResp)) {
                                    Gson gson = new Gson();
                                    UploadImageResponse res = gson.fromJson(bodyResp, UploadImageResponse.class);

                                    if (res != null && res.getCheque() != null && !StringHelper.isEmpty(res.getCheque().getImagen())) {
                                        if (mCheque != null)
                                            mCheque.setImagen(res.getCheque().getImagen());

                                        // The current time is appended as a query string so each
                                        // load uses a new URL, and a cached copy of the old image
                                        // is not shown.
                                        if (ResourcesHelper.isLandscape(getApplicationContext()))
                                            runOnUiThread(() -> ResourcesHelper.loadImageAndRotate(ADBaseCameraActivity.this, Constantes.PDF_URL + res.getCheque().getImagen() + "?" + System.currentTimeMillis(), mImgPhoto, null));
                                        else
                                            runOnUiThread(() -> ResourcesHelper.loadImage(ADBaseCameraActivity.this, Constantes.PDF_URL + res.getCheque().getImagen() + "?" + System.currentTimeMillis(), mImgPhoto));
                                    }
                                }
                            }
                        } catch (IOException e) {
                        }

                    }
                    // Closing releases the connection. The dialog closes whether or not the upload
                    // produced an image.
                    if (response != null)
                        response.close();
                    mProgressDialog.dismiss();

                    // In fast-payment mode the updated cheque goes back to the caller as
                    // KEY_CHEQUE and the screen closes.
                    if (isFastPayment) {
                        Intent i = new Intent();
                        Bundle extras = new Bundle();
                        extras.putParcelable("KEY_CHEQUE", mCheque);
                        i.putExtras(extras);
                        setResult(RESULT_OK, i);
                        finish();
                    }

                }
            });
        } catch (Exception e) {
            // A failure while enqueuing is treated like a network failure and offers the same
            // retry.
            setPostFailure(mProgressDialog);
        }
    }

    /**
     * Uploads the given files for a cheque and, on success, returns the payment and cheque to the
     * caller. Unlike the no-argument version it adds the OCR fields and skips null files. Each
     * retry repeats the call with the same arguments and builds a new progress dialog.
     */
    public void postImage(Cheque cheque, List<File> files, Pago pago) {
        buildProgressDialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                .addFormDataPart("sistema", "deposito")
                .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"))
                .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"))
                .addFormDataPart("base64", "1")
                .addFormDataPart("cheque_id", String.valueOf(cheque.getId()));

        if (!StringHelper.isEmpty(mOcrBankFounded))
            builder.addFormDataPart("banco", mOcrBankFounded);
        if (!StringHelper.isEmpty(mOcrCuitFounded))
            builder.addFormDataPart("cuit", mOcrCuitFounded);
        if (!StringHelper.isEmpty(mOcrSerieFounded))
            builder.addFormDataPart("serie", mOcrSerieFounded);


        for (File file : files) {
            if (file != null) {
                builder.addFormDataPart("base64", "1");
                builder.addFormDataPart("imagen", ResourcesHelper.uriToBase64(Uri.fromFile(file), getContentResolver(), false));
            }
        }

        MultipartBody requestBody = builder.build();
        ProgressRequestBody postBody = new ProgressRequestBody(requestBody, percent -> mProgressDialog.setProgress(percent));
        Request request = new Request.Builder()
                .url(Service.getWSApi() + Service.WS_UPLOAD_IMAGE)
                .post(postBody)
                .build();
        try {
            SMRestServices.getUploadOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    runOnUiThread(() -> {
                        mProgressDialog.dismiss();
                        DialogHelper.reintentar(ADBaseCameraActivity.this, view -> postImage(cheque, files, pago));
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    // Any non-200 code, such as 500 or 401, is handled like a network failure: the
                    // dialog closes and a retry is offered.
                    if (response.code() != 200) {
                        runOnUiThread(() -> {
                            mProgressDialog.dismiss();
                            DialogHelper.reintentar(ADBaseCameraActivity.this, view -> {
                                postImage(cheque, files, pago);
                            });
                        });
                    } else {
                        // The success toast is shown before the body is parsed, so it appears even
                        // if parsing then fails.
                        runOnUiThread(() -> {
                            DialogHelper.showTopToast(ADBaseCameraActivity.this, getString(R.string.payment_check_ok), AlertType.SuccessType.getValue());
                        });
                        try {
                            if (response.body() != null) {
                                String bodyResp = response.peekBody(1000000).string();

                                Gson gson = new Gson();
                                ExisteChequeResponse res = gson.fromJson(bodyResp, ExisteChequeResponse.class);

                                // Whether or not the reply names a cheque, and even when parsing
                                // throws, the caller gets KEY_PAYMENT_COMPLETED set to 1; only the
                                // image name depends on the reply.
                                if (res.getCheque() != null) {
                                    if (res.getCheque() != null && !StringHelper.isEmpty(res.getCheque().getImagen()))
                                        cheque.setImagen(res.getCheque().getImagen());

                                    //Ir a detalle de pago con los datos
                                    returnToDetails("1", pago, cheque);

                                    mProgressDialog.dismiss();
                                    finish();
                                } else {
                                    mProgressDialog.dismiss();
                                    returnToDetails("1", pago, cheque);
                                }
                            }
                        } catch (Exception e) {
                            mProgressDialog.dismiss();
                            returnToDetails("1", pago, cheque);
                        }
                    }
                    response.close();
                }
            });
        } catch (Exception e) {
            runOnUiThread(() -> {
                mProgressDialog.dismiss();
                DialogHelper.reintentar(ADBaseCameraActivity.this, view -> postImage(cheque, files, pago));
            });
        }
    }

    /**
     * Fast-payment upload: it sends no cheque id, puts the chosen client's CUIT in the cliente
     * field, and uses its own endpoint. On a 200 it opens the new-cheques screen and closes this
     * one. Failures offer a retry with the same files and client.
     */
    public void sendFastPayment(List<File> files, String cuitCliente) {
        buildProgressDialog();
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("usuario", UserController.getInstance().getUser().usuario)
                .addFormDataPart("sistema", "deposito")
                .addFormDataPart("cliente", cuitCliente)
                .addFormDataPart("hash", StorageHelper.getInstance().getPreferences("KEY_HASH_DEP"))
                .addFormDataPart("database", StorageHelper.getInstance().getPreferences("database"));

        if (!StringHelper.isEmpty(mOcrBankFounded))
            builder.addFormDataPart("banco", mOcrBankFounded);
        if (!StringHelper.isEmpty(mOcrCuitFounded))
            builder.addFormDataPart("cuit", mOcrCuitFounded);
        if (!StringHelper.isEmpty(mOcrSerieFounded))
            builder.addFormDataPart("serie", mOcrSerieFounded);


        for (File file : files) {
            builder.addFormDataPart("base64", "1");
            builder.addFormDataPart("imagen", ResourcesHelper.uriToBase64(Uri.fromFile(file), getContentResolver(), false));
        }

        MultipartBody requestBody = builder.build();
        ProgressRequestBody postBody = new ProgressRequestBody(requestBody, percent -> mProgressDialog.setProgress(percent));
        Request request = new Request.Builder()
                .url(Service.getWSApi() + Service.WS_FAST_UPLOAD_IMAGE)
                .post(postBody)
                .build();
        try {
            SMRestServices.getUploadOkHttpClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException exception) {
                    runOnUiThread(() -> {
                        mProgressDialog.dismiss();
                        DialogHelper.reintentar(ADBaseCameraActivity.this, view -> sendFastPayment(files, cuitCliente));
                    });
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.code() != 200) {
                        runOnUiThread(() -> {
                            mProgressDialog.dismiss();
                            DialogHelper.reintentar(ADBaseCameraActivity.this, view -> {
                                sendFastPayment(files, cuitCliente);
                            });
                        });
                    } else {
                        runOnUiThread(() -> {
                            DialogHelper.showTopToast(ADBaseCameraActivity.this, getString(R.string.payment_check_ok), AlertType.SuccessType.getValue());
                        });
                        mProgressDialog.dismiss();
                        IntentHelper.goToChequesNuevos(ADBaseCameraActivity.this);
                        finish();
                    }
                    response.close();
                }
            });
        } catch (Exception e) {
            runOnUiThread(() -> {
                mProgressDialog.dismiss();
                DialogHelper.reintentar(this, view -> sendFastPayment(files, cuitCliente));
            });

        }
    }

    /**
     * Posts to the UI thread because it is called from OkHttp's worker thread. The retry calls
     * postImage again, which rebuilds the dialog and resends the current mFiles.
     */
    private void setPostFailure(ProgressDialog progressDialog) {
        runOnUiThread(() -> {
            progressDialog.dismiss();
            DialogHelper.reintentar(this, view -> postImage());
        });
    }

    /**
     * Packs the payment, cheque and completion flag as extras under KEY_PAYMENT, KEY_CHEQUE and
     * KEY_PAYMENT_COMPLETED, sets RESULT_OK and closes, so the activity that started this one for
     * a result receives them.
     */
    public void returnToDetails(String paymentCompleted, Pago pago, Cheque cheque) {
        Intent i = new Intent();
        Bundle extras = new Bundle();
        extras.putParcelable("KEY_PAYMENT", pago);
        extras.putParcelable("KEY_CHEQUE", cheque);
        extras.putString("KEY_PAYMENT_COMPLETED", paymentCompleted);
        i.putExtras(extras);
        setResult(RESULT_OK, i);
        finish();
    }

    /**
     * Only the first grant result is read, so a request for several permissions acts on the first
     * one alone. An empty array, as when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (grantResults == null || grantResults.length <= 0)
            return;

        boolean grantedPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;

        // Either grant restarts takePhoto, which requests the next missing permission or opens the
        // scanner; a denial ends the chain.
        if ((requestCode == PermissionsHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE || requestCode == PermissionsHelper.CAMERA_PERMISSION_REQUEST_CODE) && grantedPermission)
            takePhoto();
    }

    /**
     * Asks the server whether a CUIT is flagged before sending. The payment is sent unless the
     * reply has no_aceptar equal to 1 and a CUIT equal to the given one after trimming. For
     * example, a no_aceptar of " 1 " trims to "1" and blocks the payment.
     */
    private void checkIfIsDetonated(String cuit, Bitmap bitmap) {
        PaymentController.getInstance().onCuitDetonado(UserController.getInstance().getUser(), cuit, new SMResponse<CuitDetonadoResponse>() {
            @Override
            public void onSuccess(CuitDetonadoResponse response, int statusCode) {
                // checkErrors is consulted only when the reply carries an error. A true result
                // sends the user through reLogin instead of deciding anything.
                if (response == null || response.getError() == null || !checkErrors(response.getError())) {
                    runOnUiThread(() -> {
                        hideProgress();
                        if (response != null && response.getCuit_detonado() != null && !StringHelper.isEmpty(response.getCuit_detonado().getCuit()) && !StringHelper.isEmpty(response.getCuit_detonado().getNo_aceptar())) {
                            String noAceptarStr = response.getCuit_detonado().getNo_aceptar().trim();
                            String cuitStr = response.getCuit_detonado().getCuit().trim();
                            if (noAceptarStr.compareTo("1") == 0 && cuitStr.compareTo(cuit) == 0) {
                                DialogHelper.showToast(ADBaseCameraActivity.this, getString(R.string.detonated_cuit), getResources().getColor(R.color.red));
                                // A blocked CUIT sets the app-wide retry counter to 1 before the
                                // screen closes.
                                AppController.getInstance().mTakePhotoRetries = 1;
                                finish();
                                return;
                            } else {
                                sendPayment(bitmap);
                            }
                        } else {
                            sendPayment(bitmap);
                        }
                    });
                } else {
                    reLogin();
                }
            }

            @Override
            public void onFailure(IOException exception, int statusCode) {
                // A network failure keeps the CUIT and bitmap, so the retry repeats the same
                // check.
                runOnUiThread(() -> {
                    hideProgress();
                    DialogHelper.reintentar(ADBaseCameraActivity.this, view -> checkIfIsDetonated(cuit, bitmap));
                });
            }
        });
    }

    /**
     * Checks only the shape: a prefix of 20, 23, 27, 30 or 33, a dash, eight digits, a dash and
     * one digit. 20-12345678-9 matches; 20123456789 and 24-12345678-9 do not.
     */
    private boolean isCuit(String cuit) {
        String regex = "^(20|23|27|30|33)-[0-9]{8}-[0-9]$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(cuit);
        return m.matches();
    }

    /**
     * Builds the picker list with clients whose CUIT equals the given one first, then the whole
     * list, so a match appears twice: at the top and in its usual place. An empty CUIT gives the
     * plain list. The chosen client's CUIT goes to sendFastPayment.
     */
    private void selectClientToSendPayment(List<File> files, String cuit) {
        List<Cliente> clientes = new ArrayList<>();
        if (!StringHelper.isEmpty(cuit)) {
            for (Cliente c : OrderController.getInstance().getmClientes()) {
                if (!StringHelper.isEmpty(c.getCuit()) && c.getCuit().compareTo(cuit) == 0) {
                    clientes.add(c);
                }
            }
        }
        clientes.addAll(OrderController.getInstance().getmClientes());

        PopupSpinner popupSpinner = new PopupSpinner(this, clientes);
        popupSpinner.show();
        popupSpinner.callback = cuitCliente -> {
            sendFastPayment(files, cuitCliente);
        };
    }

    /**
     * Needs either a cheque or fast-payment mode; with neither, or when the photo cannot be saved,
     * nothing is sent. The file is named after the cheque id, for example cheque_id_42, or after
     * the current time in milliseconds in fast mode without a cheque.
     */
    public void sendPayment(Bitmap bitmap) {
        if (mCheque != null || isFastPayment) {
            String nombrePhoto = "cheque_id_" + (mCheque != null ? String.valueOf(mCheque.getId()) : String.valueOf(System.currentTimeMillis()));
            // Any photo type other than cheque_rechazado_banco, including none, is saved as a
            // cheque scan.
            boolean isChequeScann = mPhotoType == null || mPhotoType.compareTo("cheque_rechazado_banco") != 0;
            File file = ResourcesHelper.persistImage(bitmap, nombrePhoto, isChequeScann, this);

            if (file != null) {
                // Only the new photo goes up; earlier ones were sent with their own upload.
                mFiles.clear();
                mFiles.add(file);
                if (!isFastPayment)
                    postImage();
                else {
                    // The OCR CUIT, when present, lets the picker list matching clients first.
                    String cuit = Constantes.EMPTY;

                    if (!StringHelper.isEmpty(mOcrCuitFounded))
                        cuit = mOcrCuitFounded;

                    selectClientToSendPayment(mFiles, cuit);
                }
            }
        }
    }

    /**
     * Handles the scanner's result: it stores the OCR fields, loads and compresses the image,
     * shows a copy and sends the compressed bitmap. Results for other request codes go to super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE || requestCode == Constantes.REQUEST_SCAN_IMAGE) {
            switch (resultCode) {
                case RESULT_OK:
                    if (data == null || data.getExtras() == null)
                        return;
                    Uri uriImage = data.getParcelableExtra("IMAGE");
                    // Missing extras become null and replace the previous values, so OCR data
                    // never carries over from an earlier scan.
                    mOcrBankFounded = data.getStringExtra("BANK");
                    mOcrSerieFounded = data.getStringExtra("SERIE");
                    mOcrCuitFounded = data.getStringExtra("CUIT");

                    try {

                        mCurrentBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uriImage);

                        if (mCurrentBitmap != null) {
                            // The compressed bitmap is what gets saved and uploaded, passed
                            // through compressBitmapInKb with a limit of 500. The rotation below
                            // applies only to the on-screen copy.
                            mCurrentBitmap = ResourcesHelper.compressBitmapInKb(mCurrentBitmap, 500L);
                            Bitmap copyBitmap = mCurrentBitmap.copy(Bitmap.Config.ARGB_8888, true);

                            // On phones the preview copy is rotated by -90 degrees; tablets show
                            // it as scanned.
                            if (!ResourcesHelper.isTablet(this))
                                copyBitmap = ResourcesHelper.rotate(copyBitmap, -90.0F);

                            if (mImgPhoto != null) {
                                mImgPhoto.setImageBitmap(copyBitmap);
                                mImgPhoto.setScaleType(ImageView.ScaleType.FIT_XY);
                                mImgPhoto.setTag("1");
                            }

                            sendPayment(mCurrentBitmap);
                        }
                    } catch (Exception e) {
                        // Any failure while loading or saving is only logged. No upload starts and
                        // the user sees no message.
                        Log.e("ERROR", "ERR BASECAMERA: " + e.getMessage());
                    }
                    break;

                // Cancelling the scanner also closes this activity when mCloseSuper is set, which
                // is the default.
                case RESULT_CANCELED:
                    if (mCloseSuper)
                        super.finish();
                    break;

                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);


    }

}
