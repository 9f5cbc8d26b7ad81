/*
 * Shows one rejected cheque passed in the launching intent under KEY_CHEQUE: its text fields, up
 * to three images (front, back and bank), and its notes. It also lets the user add a note, open an
 * image full screen, share the images, and download or share a PDF of the cheque. onCreate reads
 * the cheque, wires the views, fills the fields through showDetails and calls getChequeFotos,
 * whose server response supplies the back and bank image paths and the note list. Each image is
 * looked up first through getImgBitmapUriFromMemory, then in a saved preference, and only then
 * loaded over the network; each bitmap that loads is kept in mBitmapMap so taps and sharing can
 * write it to a file. Three ready flags gate the share icon, and pdfPath keeps the first saved PDF
 * so later download or share actions reuse it.
 */
package com.norlezo.deposito.activities;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;
import com.norlezo.deposito.R;
import com.norlezo.deposito.api.response.ChequeNotaAgregarResponse;
import com.norlezo.deposito.api.response.ExisteChequeResponse;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.DialogHelper;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.PermissionsHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StorageHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.interfaces.PdfDownloadInterface;
import com.norlezo.deposito.model.AlertType;
import com.norlezo.deposito.model.controller.PaymentController;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Nota;
import com.norlezo.deposito.model.entity.User;
import com.norlezo.deposito.model.rest.core.SMResponse;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.GlideImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * mCheque, mImgPhoto, mPermission and helpers such as showOrHide, showProgress and
 * setVisibilityIfExist are used here without being declared, so they come from the superclass.
 * This class is the single click listener for every tappable view and dispatches on view id in
 * onClick.
 */
public class ADChequeRechazadoDetalleActivity extends ADBaseCameraActivity implements View.OnClickListener {

    EditText mEdtNewNota;
    /**
     * mIsScrolled alternates between focus gains of the note field so that only every other gain
     * scrolls; mHasFrontImage becomes true once showFrontImage finds any front source, and
     * getChequeFotos then skips its own front-image load.
     */
    boolean mIsScrolled, mHasFrontImage;
    private Button mBtnAddNote;
    RelativeLayout mRelativeImg2, mRelativeImg3;
    ProgressBar mProgressImageLoaderImg2, mProgressImageLoaderImg3;
    TextView mTxtProgressImg2, mTxtProgressImg3;
    ImageView mImgPhoto2;
    ImageView mImgPhoto3;
    private RelativeLayout mRelativeNoImage;
    private RelativeLayout mSuperRelative;
    private TextView mTxtLibrador, mTxtBanco, mTxtCliente, mTxtEstado, mTxtSucursal,
    mTxtSerie, mTxtSerieDetail, mTxtPoseedor, mTxtNotas, mTxtMonto, mTxtGastos, mTxtMontoTotal,
    mTxtFechaEmision, mTxtFechaPago;
    private ImageView mImgBankLogo, mImgShare, mImgSearch, mImgSearchSerie, mImgDownload, mImgSendClient;
    private LinearLayout mLinearNotas;
    /**
     * Stays null until a PDF has been saved once. It is reset to null when saving fails, so the
     * next download or share asks the server again.
     */
    private String pdfPath;
    /**
     * Holds the file URIs handed to the share chooser and the full-screen viewer. Each rebuild
     * first passes the current list to ResourcesHelper.deleteTempImages.
     */
    public ArrayList<Uri> mUriList = new ArrayList<Uri>();;
    /**
     * Keyed by the three image prefixes without the cheque id, so each slot (front, back, bank)
     * holds at most one bitmap and a later load replaces the earlier one.
     */
    Map<String, Bitmap> mBitmapMap = new HashMap<>();
    /**
     * The three flags are read only by shouldShowShareButton; the share icon appears once all
     * three are true.
     */
    boolean imgPhotoReady = false;
    boolean imgPhoto2Ready = false;
    boolean imgPhoto3Ready = false;
    ProgressBar mProgressImageLoader;
    TextView mtxtProgress;
    ScrollView mScrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_rejected_check_details);

        // The rest of the screen expects this extra: showDetails is guarded, but getChequeFotos
        // reads the cheque's fields with no null check.
        mCheque = getIntent().getParcelableExtra("KEY_CHEQUE");
        
        // init ui
        mSuperRelative = findViewById(R.id.superRelative);
        mTxtLibrador = findViewById(R.id.txtLibrador);
        mTxtBanco = findViewById(R.id.txtBanco);
        mTxtSucursal = findViewById(R.id.txtSucursal);
        mTxtSerie = findViewById(R.id.txtSerie);
        mTxtSerieDetail = findViewById(R.id.txtSerieDetail);
        mTxtEstado = findViewById(R.id.txtEstado);
        mTxtMonto = findViewById(R.id.txtMonto);
        mTxtGastos = findViewById(R.id.txtGastos);
        mTxtMontoTotal = findViewById(R.id.txtMontoTotal);
        mTxtCliente = findViewById(R.id.txtCliente);
        mTxtPoseedor = findViewById(R.id.txtPoseedor);
        mTxtNotas = findViewById(R.id.txtNotas);
        mImgPhoto = findViewById(R.id.imgPhoto);
        mImgPhoto2 = findViewById(R.id.imgPhoto2);
        mImgPhoto3 = findViewById(R.id.imgPhoto3);
        mImgBankLogo = findViewById(R.id.imgBankLogo);
        mImgShare = findViewById(R.id.imgShare);
        mImgDownload = findViewById(R.id.imgDownload);
        mImgSendClient = findViewById(R.id.imgSendClient);
        mTxtFechaEmision = findViewById(R.id.txtFechaEmision);
        mTxtFechaPago = findViewById(R.id.txtFechaPago);
        mImgSearch = findViewById(R.id.imgSearch);
        mLinearNotas = findViewById(R.id.linear_notas);
        mBtnAddNote = findViewById(R.id.btnAddNote);
        mEdtNewNota = findViewById(R.id.edtNewNota);
        mScrollView = findViewById(R.id.scrollView);

        mImgSearchSerie = findViewById(R.id.imgSearchSerie);
        mtxtProgress = findViewById(R.id.txtProgress);
        mProgressImageLoader = findViewById(R.id.progressImageLoader);

        mRelativeImg2 = findViewById(R.id.relative_img2);
        mRelativeImg3 = findViewById(R.id.relative_img3);
        mProgressImageLoaderImg2 = findViewById(R.id.progressImageLoaderImg2);
        mProgressImageLoaderImg3 = findViewById(R.id.progressImageLoaderImg3);
        mTxtProgressImg2 = findViewById(R.id.txtProgressImg2);
        mTxtProgressImg3 = findViewById(R.id.txtProgressImg3);
        mRelativeNoImage = findViewById(R.id.relativeNoImage);
        
        // set listener
        mImgSearchSerie.setOnClickListener(this);
        // Every view registered here reaches onClick below, which picks the action by view id.
        mBtnAddNote.setOnClickListener(this);
        mTxtCliente.setOnClickListener(this);
        mImgSearch.setOnClickListener(this);
        mImgPhoto.setOnClickListener(this);
        mImgPhoto2.setOnClickListener(this);
        mImgPhoto3.setOnClickListener(this);
        mImgShare.setOnClickListener(this);
        mImgDownload.setOnClickListener(this);
        mImgSendClient.setOnClickListener(this);

        // avoid fullscreen on keyboard landscape
        ResourcesHelper.disableFullscreenKeyboard(mEdtNewNota);
        // detect focus on edittext and scroll screen down
        setFocusListener();
        // navigation drawer
        setupNavigationDrawer();

        // prepare cheque details
        if (mCheque != null) {
            showDetails();
        }
        // When mCheque is set, showDetails has already called getChequeFotos at its end, so this
        // line sends a second request for the same cheque.
        getChequeFotos();
    }

    private void setFocusListener() {
        // Only focus gains act. Focus loss is ignored, so the flag changes only while the field is
        // gaining focus.
        mEdtNewNota.setOnFocusChangeListener((v, hasFocus) -> {
            if(hasFocus) {
                // The Handler is built inside a view callback on the main thread, so the delayed
                // block also runs on the main thread, one second after focus arrives.
                new Handler().postDelayed(() -> {
                    if (!mIsScrolled) {
                        // fullScroll with FOCUS_DOWN also moves focus to the bottom-most focusable
                        // view in the new visible area. That is why focus is requested back on the
                        // note field two lines below.
                        mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        mIsScrolled = true;
                        // Getting focus back fires this listener again. Its delayed block finds
                        // mIsScrolled true and takes the else branch, so the next focus from the
                        // user scrolls once more.
                        mEdtNewNota.requestFocus();
                    } else {
                        mIsScrolled = false;
                    }
                }, 1000);
            }
        });
    }

    /**
     * Fills every text view from mCheque, shows the front image, loads the bank logo sized to the
     * screen, and then fetches the back and bank images and the notes.
     */
    private void showDetails() {
        showOrHide(mTxtBanco, mCheque.getBanco());
        showOrHide(mTxtSucursal, mCheque.getSucursal());

        // Combines the bank name, passed through StringHelper.toUpper, with the series number,
        // separated by one space. The series alone goes to the detail line below.
        showOrHide(mTxtSerie, StringHelper.toUpper(mCheque.getBanco()) + " " + mCheque.getSerie());
        showOrHide(mTxtSerieDetail, mCheque.getSerie());
        // The comparison trims and upper-cases first, so " rechazado " also matches. Color and
        // bold are set before showOrHide fills in the text.
        if (!StringHelper.isEmpty(mCheque.getEstado()) && mCheque.getEstado().trim().toUpperCase().compareTo("RECHAZADO") == 0) {
            mTxtEstado.setTextColor(getResources().getColor(R.color.red));
            mTxtEstado.setTypeface(null, Typeface.BOLD);
        }

        showOrHide(mTxtEstado, mCheque.getEstado());
        showOrHide(mTxtMonto, StringHelper.applyAmountFormat(mCheque.getMonto()));
        showOrHide(mTxtLibrador, StringHelper.getCuitFormat(mCheque.getCuit()));

        showOrHide(mTxtFechaEmision, mCheque.getFecha_emision());
        showOrHide(mTxtFechaPago, mCheque.getFecha_cobro());

        // Double.valueOf throws on a null or non-numeric string and nothing here catches it, so
        // the amount, fees and interest must all be numeric strings. For example, monto "1000",
        // gastos "50" and intereses "25" give 75.0 for fees and 1075.0 for the total before
        // formatting.
        double gastoMontoDouble = Double.valueOf(mCheque.getRech_gastos()) + Double.valueOf(mCheque.getRech_intereses());
        double montoTotal = Double.valueOf(mCheque.getMonto()) + Double.valueOf(mCheque.getRech_gastos()) + Double.valueOf(mCheque.getRech_intereses());
        showOrHide(mTxtGastos, StringHelper.applyAmountFormat(String.valueOf(gastoMontoDouble)));
        showOrHide(mTxtMontoTotal, StringHelper.applyAmountFormat(String.valueOf(montoTotal)));

        // Prefers the client's name and falls back to the client code. If both are empty, the view
        // keeps whatever text the layout gave it.
        if (!StringHelper.isEmpty(mCheque.getCliente_nombre())) {
            mTxtCliente.setText(StringHelper.getValue(mCheque.getCliente_nombre()));
        } else if (!StringHelper.isEmpty(mCheque.getCliente())) {
            mTxtCliente.setText(StringHelper.getValue(mCheque.getCliente()));
        }

        showOrHide(mTxtPoseedor, mCheque.getPoseedor());
        showOrHide(mTxtNotas, mCheque.getDescripcion_uso());

        // getSize returns the usable display size in pixels for the current orientation, so the
        // logo size below follows the rotation.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;

        // The logo size is a fixed fraction of the screen. On a 1080 by 1920 display, round(1080 /
        // 2.880) gives 375 and round(1920 / 4.784) gives 401.
        int newLogoWidth = (int) Math.round((width / 2.880));
        int newLogoHeight = (int) Math.round((height / 4.784));

        // Only the first space-separated word of the bank name is used. "ABC Sur" gives "ABC" and
        // the file name "ABC_100x100.png"; a null bank gives an empty stem and the name
        // "_100x100.png".
        String logoStem = mCheque.getBanco() == null ? "" : mCheque.getBanco().split(" ")[0];

        String logoFileName = logoStem + "_100x100.png";

        String logoUrl = "https://archivos.example/images/bancos/" + logoFileName;

        // The front image is handled before the logo request, and getChequeFotos runs last so the
        // back and bank images are looked up after the front.
        showFrontImage();

        ResourcesHelper.loadImage(this, logoUrl, mImgBankLogo, newLogoWidth, newLogoHeight);

        getChequeFotos();
    }

    private void showFrontImage() {
        // Looks for a stored URI under the prefix plus the cheque id, first through
        // getImgBitmapUriFromMemory and then in preferences. Only when neither gives a non-empty
        // value does it load from the network.
        Uri imgUri = getImgBitmapUriFromMemory("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId());
        if (imgUri == null) {
            imgUri = Uri.parse(StorageHelper.getInstance().getPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId()));
        }
        if (imgUri != null && !String.valueOf(imgUri).isEmpty()) {
            mHasFrontImage = true;
            //Show image if it saved on device
            mImgPhoto.setImageURI(imgUri);
            mProgressImageLoader.setVisibility(View.GONE);
            //Add front image to map
            Bitmap bitmap = ResourcesHelper.getBitmapFromUri(this, imgUri);
            if (bitmap != null) {
                // The map key leaves out the cheque id, unlike the preference key above, because
                // mBitmapMap only ever holds this screen's cheque.
                mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_", bitmap);
            }
        }
        else if (!StringHelper.isEmpty(mCheque.getImagen_rechazo_frente())) {
            mHasFrontImage = true;
            // The task only posts straight back to the UI thread, so the Glide load is started on
            // the main thread after the current UI work finishes.
            AsyncTask.execute(() -> runOnUiThread(() -> {
                try {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.ic_placeholder)
                            .error(R.drawable.ic_placeholder)
                            .priority(Priority.HIGH);

                    GlideImageLoader glideImageLoader = new GlideImageLoader(mImgPhoto, mProgressImageLoader, mtxtProgress, null);
                    // The millisecond timestamp in the query string makes each request URL unique,
                    // so Glide's cache key differs every time and the image is fetched again.
                    glideImageLoader.load(Constantes.PDF_URL + mCheque.getImagen_rechazo_frente()
                            + "?" + System.currentTimeMillis(), options);

                    // The callback runs when the loader delivers its result. A non-null bitmap is
                    // stored in the map, in preferences and in AppController's URI map, so later
                    // visits can show it without the network.
                    glideImageLoader.mCallBack = imgBitmap -> {
                        if (imgBitmap != null) {
                            mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_", imgBitmap);
                            // Each getUriFromBitmap call writes a new file. This line and the
                            // next call it separately, so two files are written with different
                            // URIs.
                            StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), String.valueOf(getUriFromBitmap(imgBitmap)));
                            AppController.getInstance().getmDownloadedUris().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), getUriFromBitmap(imgBitmap));
                        }

                        // The flag is set even when the bitmap is null, so a failed load still
                        // counts as ready for the share icon.
                        imgPhotoReady = true;
                        shouldShowShareButton();
                    };
                } catch (Exception ignored) {}
            }));
        }
        else if (!StringHelper.isEmpty(mCheque.getImagen())) {
            // Falls back to the cheque's general image when there is no rejection-front image.
            // Apart from the path, this branch works the same way as the one above.
            mHasFrontImage = true;
            AsyncTask.execute(() -> runOnUiThread(() -> {
                try {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.ic_placeholder)
                            .error(R.drawable.ic_placeholder)
                            .priority(Priority.HIGH);

                    GlideImageLoader glideImageLoader = new GlideImageLoader(mImgPhoto, mProgressImageLoader, mtxtProgress, null);
                    glideImageLoader.load(Constantes.PDF_URL + mCheque.getImagen()
                            + "?" + System.currentTimeMillis(), options);

                    glideImageLoader.mCallBack = imgBitmap -> {
                        if (imgBitmap != null) {
                            mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_", imgBitmap);
                            StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), String.valueOf(getUriFromBitmap(imgBitmap)));
                            AppController.getInstance().getmDownloadedUris().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), getUriFromBitmap(imgBitmap));
                        }

                        imgPhotoReady = true;
                        shouldShowShareButton();
                    };
                } catch (Exception ignored) {}
            }));
        }
        else {
            // This branch does not change imgPhotoReady, and neither does the stored-URI branch
            // above; only the two network callbacks set it.
            showNoImage();
        }
    }

    final void shouldShowShareButton() {
        // The icon is only ever made visible here, never hidden, so once all three images are
        // settled it stays visible.
        if (imgPhotoReady && imgPhoto2Ready && imgPhoto3Ready) {
            setVisibilityIfExist(mImgShare, View.VISIBLE);
        }
    }

    /**
     * Rebuilds the notes area from the list, one multi-line TextView per note, in list order.
     */
    final void buildNotes(List<Nota> notasList) {
        // Clearing first means calls after the first fetch and after adding a note replace the
        // list instead of adding to it.
        mLinearNotas.removeAllViews();

        for (int i = 0; i < notasList.size(); i++) {
            TextView txtNota = new TextView(this);
            txtNota.setSingleLine(false);
            // The opening tag is added when the text is set, so the date and user come out bold.
            // For date F, user U and note N, the HTML is "<b>F U</b> :: N".
            String notaFormated = notasList.get(i).getFecha() + " " + notasList.get(i).getUsuario() + "</b> :: " + notasList.get(i).getNota();
            txtNota.setText(Html.fromHtml("<b>" + notaFormated));

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the 25-pixel gap above each note does not scale with
            // screen density.
            lp.setMargins(0,25,0,0);
            txtNota.setLayoutParams(lp);
            mLinearNotas.addView(txtNota);
        }
    }

    private void showNoImage() {
        // Shows the placeholder and stops the front-image spinner. The share flags are not
        // touched.
        setVisibilityIfExist(mRelativeNoImage, View.VISIBLE);
        setVisibilityIfExist(mProgressImageLoader, View.GONE);
    }

    /**
     * Asks the server whether the cheque exists, using its series, bank, CUIT and id. The response
     * provides the rejected-cheque record with the back and bank image paths, plus the note list.
     */
    final void getChequeFotos() {
        User user = UserController.getInstance().getUser();

        PaymentController.getInstance().onCheckExist(user, mCheque.getSerie(), mCheque.getBanco(), mCheque.getCuit(),
                String.valueOf(mCheque.getId()), new SMResponse<ExisteChequeResponse>() {
            @Override
            public void onSuccess(ExisteChequeResponse response, int statusCode) {
                runOnUiThread(() -> {
                    // Every success hides the keyboard first, including when it follows a retry
                    // from the failure dialog.
                    ResourcesHelper.hideKeyboard(ADChequeRechazadoDetalleActivity.this);

                    if (response != null) {
                        // Without a rejected-cheque record there is no back or bank image, and the
                        // else branch at the end marks both slots ready.
                        if (response.getCheque_rechazado() != null) {

                            /*****************************************/
                            //Load images from network if image was not loaded
                            /*****************************************/
                            if (!mHasFrontImage && !StringHelper.isEmpty(mCheque.getImagen())) {
                                // Only reached when showFrontImage found no front source but the
                                // cheque has an image path. It repeats the same memory, then
                                // preference, then network lookup for the front.
                                Uri imgUri = getImgBitmapUriFromMemory("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId());
                                if (imgUri == null) {
                                    imgUri = Uri.parse(StorageHelper.getInstance().getPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId()));
                                }
                                if (imgUri != null && !String.valueOf(imgUri).isEmpty()) {
                                    mImgPhoto.setImageURI(imgUri);
                                    mProgressImageLoader.setVisibility(View.GONE);
                                    //Add front image to map
                                    Bitmap bitmap = ResourcesHelper.getBitmapFromUri(ADChequeRechazadoDetalleActivity.this, imgUri);
                                    if (bitmap != null) {
                                        mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_", bitmap);
                                    }
                                } else {
                                    AsyncTask.execute(() -> runOnUiThread(() -> {
                                        try {
                                            RequestOptions options = new RequestOptions()
                                                    .placeholder(R.drawable.ic_placeholder)
                                                    .error(R.drawable.ic_placeholder)
                                                    .priority(Priority.HIGH);

                                            GlideImageLoader glideImageLoader = new GlideImageLoader(mImgPhoto, mProgressImageLoader, mtxtProgress, null);
                                            glideImageLoader.load(Constantes.PDF_URL + mCheque.getImagen() + "?" + System.currentTimeMillis(), options);

                                            glideImageLoader.mCallBack = imgBitmap -> {
                                                if (imgBitmap != null) {
                                                    mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_", imgBitmap);
                                                    StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), String.valueOf(getUriFromBitmap(imgBitmap)));
                                                    AppController.getInstance().getmDownloadedUris().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_" + mCheque.getId(), getUriFromBitmap(imgBitmap));
                                                }
                                                imgPhotoReady = true;
                                                shouldShowShareButton();
                                            };
                                        } catch (Exception ignored) {}
                                    }));
                                }
                            }
                            /**************************************/

                            if (!StringHelper.isEmpty(response.getCheque_rechazado().getDorso())) {
                                // The back image uses the same lookup order as the front, under
                                // the DORSO prefix plus the cheque id.
                                Uri imgUri;
                                imgUri = getImgBitmapUriFromMemory("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITDORSO_" + mCheque.getId());
                                if (imgUri == null) {
                                    imgUri = Uri.parse(StorageHelper.getInstance().getPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITDORSO_" + mCheque.getId()));
                                }
                                if (imgUri != null && !String.valueOf(imgUri).isEmpty()) {
                                    mImgPhoto2.setImageURI(imgUri);
                                    mProgressImageLoaderImg2.setVisibility(View.GONE);
                                    Bitmap bitmap = ResourcesHelper.getBitmapFromUri(ADChequeRechazadoDetalleActivity.this, imgUri);
                                    if (bitmap != null) {
                                        mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITDORSO_", bitmap);
                                    }
                                } else {
                                    // The container is made visible before loading, and is passed
                                    // to GlideImageLoader as its fourth argument; the front-image
                                    // loaders pass null there.
                                    mRelativeImg2.setVisibility(View.VISIBLE);
                                    AsyncTask.execute(() -> runOnUiThread(() -> {
                                        try {
                                            RequestOptions options = new RequestOptions()
                                                    .placeholder(R.drawable.ic_placeholder)
                                                    .error(R.drawable.ic_placeholder)
                                                    .priority(Priority.HIGH);

                                            GlideImageLoader glideImageLoader = new GlideImageLoader(mImgPhoto2, mProgressImageLoaderImg2, mTxtProgressImg2, mRelativeImg2);
                                            // The path comes from the server response rather than
                                            // from mCheque, with the same timestamp query that
                                            // forces a fresh fetch.
                                            glideImageLoader.load(Constantes.PDF_URL + response.getCheque_rechazado().getDorso() + "?" + System.currentTimeMillis(), options);

                                            glideImageLoader.mCallBack = imgBitmap -> {
                                                if (imgBitmap != null) {
                                                    mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITDORSO_", imgBitmap);
                                                    StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITDORSO_" + mCheque.getId(), String.valueOf(getUriFromBitmap(imgBitmap)));
                                                    AppController.getInstance().getmDownloadedUris().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITDORSO_" + mCheque.getId(), getUriFromBitmap(imgBitmap));
                                                }
                                            };
                                        } catch (Exception ex) {
                                            Log.e("error decodeByteArray", String.valueOf(ex.getMessage()));
                                        }

                                        // This flag is set inside the posted block right after the
                                        // load starts, not in the callback. It is also set after a
                                        // caught exception, so the share icon does not wait for
                                        // the back image to finish.
                                        imgPhoto2Ready = true;
                                        shouldShowShareButton();
                                    }));
                                }
                            } else {
                                // No back image on the server counts as ready, so it never holds
                                // back the share icon.
                                imgPhoto2Ready = true;
                                shouldShowShareButton();
                            }

                            // get Image 3 (bank)
                            if (!StringHelper.isEmpty(response.getCheque_rechazado().getBanco())) {
                                // The bank image repeats the back-image logic under the BANCO
                                // prefix, with its own container, spinner and progress text.
                                Uri imgUri;
                                imgUri = getImgBitmapUriFromMemory("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITBANCO_" + mCheque.getId());
                                if (imgUri == null) {
                                    imgUri = Uri.parse(StorageHelper.getInstance().getPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITBANCO_" + mCheque.getId()));
                                }
                                if (imgUri != null && !String.valueOf(imgUri).isEmpty()) {
                                    mImgPhoto3.setImageURI(imgUri);
                                    mProgressImageLoaderImg3.setVisibility(View.GONE);
                                    Bitmap bitmap = ResourcesHelper.getBitmapFromUri(ADChequeRechazadoDetalleActivity.this, imgUri);
                                    if (bitmap != null) {
                                        mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITBANCO_", bitmap);
                                    }
                                } else {
                                    mRelativeImg3.setVisibility(View.VISIBLE);
                                    AsyncTask.execute(() -> runOnUiThread(() -> {
                                        try {
                                            RequestOptions options = new RequestOptions()
                                                    .placeholder(R.drawable.ic_placeholder)
                                                    .error(R.drawable.ic_placeholder)
                                                    .priority(Priority.HIGH);

                                            GlideImageLoader glideImageLoader = new GlideImageLoader(mImgPhoto3, mProgressImageLoaderImg3, mTxtProgressImg3, mRelativeImg3);
                                            glideImageLoader.load(Constantes.PDF_URL + response.getCheque_rechazado().getBanco() + "?" + System.currentTimeMillis(), options);

                                            glideImageLoader.mCallBack = imgBitmap -> {
                                                if (imgBitmap != null) {
                                                    mBitmapMap.put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITBANCO_", imgBitmap);
                                                    StorageHelper.getInstance().putPreferences("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITBANCO_" + mCheque.getId(), String.valueOf(getUriFromBitmap(imgBitmap)));
                                                    AppController.getInstance().getmDownloadedUris().put("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITBANCO_" + mCheque.getId(), getUriFromBitmap(imgBitmap));
                                                }
                                            };
                                        } catch (Exception ex) {
                                            Log.e("error decodeByteArray", String.valueOf(ex.getMessage()));
                                        }

                                        // As with the back image, ready is marked once the load is
                                        // started or has failed to start, not when the bitmap
                                        // arrives.
                                        imgPhoto3Ready = true;
                                        shouldShowShareButton();
                                    }));
                                }
                            }
                            else {
                                imgPhoto3Ready = true;
                                shouldShowShareButton();
                            }
                        }
                        else {
                            // Only the back and bank flags are set here; the front flag still
                            // depends on the front-image callbacks.
                            imgPhoto2Ready = true;
                            imgPhoto3Ready = true;
                            shouldShowShareButton();
                        }

                        // Notes are rebuilt only for a non-empty list, so an empty or missing list
                        // leaves any notes already shown in place.
                        if (response.getCheque_notas() != null && response.getCheque_notas().size() > 0) {
                            buildNotes(response.getCheque_notas());
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
                // A failed request shows a retry dialog whose button calls getChequeFotos again
                // with the same cheque.
                runOnUiThread(() ->
                        DialogHelper.reintentar(ADChequeRechazadoDetalleActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getChequeFotos();
                            }
                        }));
            }
        });
    }

    /**
     * Validates the note field, sends the trimmed text for this cheque id, and on success clears
     * the field and rebuilds the notes from the list returned.
     */
    private void sendNewNote() {
        if (StringHelper.isEmpty(mEdtNewNota.getText().toString())) {
            // The check runs on the untrimmed text, while the text sent below is trimmed.
            DialogHelper.showTopToast(this, "Debe ingresar una nota", AlertType.InfoType.getValue());
            return;
        }
        // The progress indicator is hidden in both the success and failure callbacks.
        showProgress();

        User user = UserController.getInstance().getUser();

        PaymentController.getInstance().onChequeNotaAgregar(user, String.valueOf(mCheque.getId()), mEdtNewNota.getText().toString().trim(), new SMResponse<ChequeNotaAgregarResponse>() {
            @Override
            public void onSuccess(ChequeNotaAgregarResponse response, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        // When the response is null or has no added-note value, only the progress
                        // is hidden; the field keeps its text and no message is shown.
                        if (response != null && !StringHelper.isEmpty(response.getNota_agregada())) {
                            mEdtNewNota.setText(Constantes.EMPTY);
                            DialogHelper.showTopToast(ADChequeRechazadoDetalleActivity.this, "Nota agregada correctamente", AlertType.SuccessType.getValue());

                            if (response.getCheque_notas() != null && response.getCheque_notas().size() > 0) {
                                buildNotes(response.getCheque_notas());
                            }
                        }
                    }
                });
            }

            @Override
            public void onFailure(IOException error, int statusCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Retry calls sendNewNote again, which reads the field at that moment, so
                        // edits made in between are sent.
                        DialogHelper.reintentar(ADChequeRechazadoDetalleActivity.this, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                sendNewNote();
                            }
                        });
                    }
                });
            }
        });
    }

    // generate and save pdf
    public void downloadFile(final PdfDownloadInterface listener, final User user, final String chequeId) {
        // check pdf already generated
        if (pdfPath != null) {
            // A PDF saved earlier is passed straight to the listener with no network call.
            listener.onSuccess(pdfPath);
        } else {
            // check permissions
            if (!PermissionsHelper.checkPermissionForExternalStorage()) {
                // Without storage permission, this only requests it and the listener is never
                // called. After a grant, onRequestPermissionsResult below opens the front image
                // rather than resuming this download.
                mPermission.requestPermissionForExternalStorage(this);
            } else {
                // create file
                showProgress();
                // The server returns the PDF as raw bytes, which are written to disk on the UI
                // thread.
                PaymentController.getInstance().onChequeRechazadoPdf(user, chequeId,
                        new SMResponse<byte[]>() {

                            @Override
                            public void onSuccess(final byte[] resumen, final int statusCode) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideProgress();

                                        // The public Downloads directory is used so the file can
                                        // be registered with DownloadManager in
                                        // onOptionsItemSelected.
                                        File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                                        // guardar archivo
                                        try {
                                            // The file name is built from the cheque id; id "42"
                                            // gives "<Downloads>/pedidos_pdf42.pdf", so a later
                                            // download of the same cheque reuses that name.
                                            pdfPath = sd.getPath() + "/pedidos_pdf" + chequeId + ".pdf";
                                            ResourcesHelper.saveFile(resumen, pdfPath);
                                            listener.onSuccess(pdfPath);
                                        } catch (Exception e) {
                                            // Clearing the path makes the next attempt download
                                            // again instead of returning a path to a file that was
                                            // not written.
                                            pdfPath = null;
                                            listener.onError();
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(IOException error, int statusCode) {
                                // On network failure only the progress is hidden; neither listener
                                // method is called.
                                runOnUiThread(() -> hideProgress());
                            }
                        });
            }
        }
    }

    final Uri getUriFromBitmap(Bitmap bitmap) {
        // The file name is "IMAGE" plus the current time in milliseconds, so separate calls get
        // separate names and separate URIs.
        return (Uri.fromFile(ResourcesHelper.persistImage(bitmap, "IMAGE" + System.currentTimeMillis(), false, ADChequeRechazadoDetalleActivity.this)));
    }

    /**
     * Sends every URI in mUriList through a chooser in a single multi-item share.
     */
    private void shareImages() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        // The wildcard type lets any target that accepts multiple streams appear in the chooser.
        sendIntent.setType("*/*");
        sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, mUriList);

        try {
            // If no activity can handle the chooser, the exception is caught and nothing is shown.
            startActivity(Intent.createChooser(sendIntent, "Share"));
        } catch (ActivityNotFoundException ex) {
        }
    }

    /**
     * Writes the bitmap stored under imgPrefix to a new file, adds its URI to mUriList, and
     * returns it. It returns null when no bitmap has loaded for that slot yet.
     */
    private Uri convertBitmapToUri(String imgPrefix) {
        Uri tempUri = null;
        // The list's earlier files are passed to deleteTempImages before a new one is written, so
        // the files from the last view or share are released each time.
        ResourcesHelper.deleteTempImages(this, mUriList);

        if (mBitmapMap != null && mBitmapMap.size() > 0) {
            Bitmap bitmap = mBitmapMap.get(imgPrefix);
            if (bitmap != null) {
                tempUri = getUriFromBitmap(bitmap);
                // Only if bitmap is not null and uri was created add uri to share list
                if (tempUri != null) {
                    mUriList.add(tempUri);
                }
            }
        }
        return tempUri;
    }

    /**
     * Rebuilds the share list from every bitmap loaded so far, writing each one to a new file.
     */
    private void convertBitmapToUris() {
        ResourcesHelper.deleteTempImages(this, mUriList);

        if (mBitmapMap != null && mBitmapMap.size() > 0) {
            Bitmap frontBitmap = mBitmapMap.get("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_");
            Bitmap backBitmap = mBitmapMap.get("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITDORSO_");
            Bitmap bankBitmap = mBitmapMap.get("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITBANCO_");

            // URIs are added in the order front, back, bank, and any slot without a bitmap is
            // skipped, so the list holds between zero and three entries.
            if (frontBitmap != null) {
                mUriList.add(getUriFromBitmap(frontBitmap));
            }
            if (backBitmap != null) {
                mUriList.add(getUriFromBitmap(backBitmap));
            }
            if (bankBitmap != null) {
                mUriList.add(getUriFromBitmap(bankBitmap));
            }
        }
    }

    private void convertAndShareImages() {
        // The list must be rebuilt before sharing, because shareImages sends whatever mUriList
        // holds at that moment.
        convertBitmapToUris();
        shareImages();
    }


    @Override
    public void onClick(View v) {
        // Each image tap writes a fresh file for that slot and opens it full screen; a tap does
        // nothing until that slot's bitmap is in mBitmapMap.
        switch (v.getId()) {
            case R.id.btnAddNote:
                sendNewNote();
                break;

            case R.id.imgPhoto:
                Uri imgUri = convertBitmapToUri("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITFRENTE_");
                // if the image is at least downloaded on device
                if (imgUri != null) {
                    ResourcesHelper.showFullScreenImage(this, imgUri, true);
                }
                break;

            case R.id.imgPhoto2:
                Uri imgUri2 = convertBitmapToUri("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITDORSO_");
                // if the image is at least downloaded on device
                if (imgUri2 != null) {
                    ResourcesHelper.showFullScreenImage(this, imgUri2, true);
                }
                break;

            case R.id.imgPhoto3:
                Uri imgUri3 = convertBitmapToUri("PREFIX_PDF_CHEQUERECHAZADODETALLEANDEDITBANCO_");
                // if the image is at least downloaded on device
                if (imgUri3 != null) {
                    ResourcesHelper.showFullScreenImage(this, imgUri3, true);
                }
                break;

            case R.id.imgSearch:
            case R.id.txtCliente:
                // The search icon and the client name lead to the same client lookup, keyed by the
                // cheque's client value.
                getClienteByCuit(mCheque.getCliente());
                break;

            case R.id.imgSearchSerie:
                Bundle args = new Bundle();
                // The same cheque is passed on under the key this screen reads in onCreate.
                args.putParcelable("KEY_CHEQUE", mCheque);
                IntentHelper.goToChequeDetalleWithParams(this, args);
                break;

            case R.id.imgShare:
                // The share icon only becomes visible through shouldShowShareButton, so this runs
                // after all three ready flags are set.
                convertAndShareImages();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_pedido_detalle, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both menu actions go through downloadFile with the current user and cheque id; they
        // differ only in what their callback does with the saved path.
        int id = item.getItemId();

        if (id == R.id.nav_download) {
            // The directory is taken here so the snackbar's open action can point the downloads
            // view at it.
            final File sd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

            PdfDownloadInterface callback = new PdfDownloadInterface() {

                @Override
                public void onSuccess(String pdfPath) {
                    File file = new File(pdfPath);
                    // File.length returns 0 for a missing file as well as an empty one, so both
                    // cases show the error snackbar.
                    if (file.length() <= 0) {
                        Snackbar.make(mSuperRelative, R.string.error_download_pedido, Snackbar.LENGTH_SHORT)
                                .show();
                    } else {
                        // add to download manager
                        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                        // Registers the existing file with the system download list, not scannable
                        // by the media scanner and with a completion notification, using the
                        // file's size in bytes.
                        downloadManager.addCompletedDownload("cheques_rechazados_pdf", "Cheque", false, "application/pdf", pdfPath, file.length(), true);

                        Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        // The "open" action is only offered when some app can handle the system
                        // downloads view.
                        if (getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
                            // show snackbar in activity layout with action to go downloads folder
                            Snackbar.make(mSuperRelative, R.string.download_cheque_rechazado, Snackbar.LENGTH_SHORT)
                                    .setAction(R.string.abrir, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            IntentHelper.goToDownloadsFolder(sd.getPath(), ADChequeRechazadoDetalleActivity.this);
                                        }
                                    })
                                    .show();
                        } else {
                            Snackbar.make(mSuperRelative, R.string.download_cheque_rechazado, Snackbar.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }

                @Override
                public void onError() {
                }
            };

            User user = UserController.getInstance().getUser();
            downloadFile(callback, user, String.valueOf(mCheque.getId()));
        } else if (id == R.id.nav_share) {
            // Share reuses the cached or newly downloaded PDF and hands it to
            // ResourcesHelper.shareFile as application/pdf.
            PdfDownloadInterface callback = new PdfDownloadInterface() {

                @Override
                public void onSuccess(String pdfPath) {
                    File file = new File(pdfPath);
                    ResourcesHelper.shareFile(ADChequeRechazadoDetalleActivity.this, file, "application/pdf");
                }

                @Override
                public void onError() {
                }
            };
            User user = UserController.getInstance().getUser();
            downloadFile(callback, user, String.valueOf(mCheque.getId()));
        }

        // Returns true for every menu item, including ids matched by neither branch.
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // If the requested permission was granted, retry opening the front image
        if (grantResults != null && grantResults.length > 0 && requestCode == PermissionsHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE) {
            // Only the first result is checked, which matches the single storage permission
            // requested in downloadFile. callOnClick runs onClick for the front image, which opens
            // it only if its bitmap has already loaded.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mImgPhoto.callOnClick();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // This runs on every return to the screen, not just the first start, so the selection
        // applied by setItemDefaultSelected is restored each time.
        setItemDefaultSelected(4);
    }
}
