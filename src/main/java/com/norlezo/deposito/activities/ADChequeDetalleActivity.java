/*
 * Shows one cheque passed in the launching intent under "KEY_CHEQUE", fills the detail views from
 * it, and loads its scanned image and bank logo. showDetails does all the drawing and can run
 * again, so it restores default styling and visibility each time. The image callback caches the
 * downloaded bitmap under a key built from the cheque id. onClick later reads the bitmap back by
 * that key, writes it to a temporary file and opens it full screen. Edits come back through
 * onActivityResult, replace mCheque and redraw, and back navigation returns the current cheque to
 * the caller.
 */
package com.norlezo.deposito.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.norlezo.deposito.R;
import com.norlezo.deposito.application.AppController;
import com.norlezo.deposito.helper.IntentHelper;
import com.norlezo.deposito.helper.PermissionsHelper;
import com.norlezo.deposito.helper.ResourcesHelper;
import com.norlezo.deposito.helper.StringHelper;
import com.norlezo.deposito.model.controller.UserController;
import com.norlezo.deposito.model.entity.Cheque;
import com.norlezo.deposito.utils.Constantes;
import com.norlezo.deposito.utils.GlideImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles clicks for every view wired in onCreate, and for the edit icon once showDetails has
 * enabled it.
 */
public class ADChequeDetalleActivity extends ADBaseCameraActivity implements View.OnClickListener {
    private TextView mTxtNroPedido, mTxtNombreVendedor, mTxtAltaSistema, mTxtCodigoOperacion, mTxtSerie,
            mTxtSerieDetail, mTxtBanco, mTxtSucursal, mTxtEstado, mTxtMonto, mTxtCliente,
            mTxtPoseedor, mTxtNotas, mTxtFechaEmision, mTxtFechaPago, mTxtLibrador, mTxtProgress;
    private ImageView mImgSearch, mImgBankLogo, mImgSearchOrder, mImgEdit;
    private LinearLayout mLinearOrder;
    private Bitmap imgBitmap;
    /**
     * Temporary image files written for the full-screen viewer; each new conversion first passes
     * this list to the temp-image cleanup.
     */
    public ArrayList<Uri> mUriList = new ArrayList<>();
    private ProgressBar mProgressImageLoader;
    private FloatingActionButton mFabFullscreen;
    private com.google.android.material.floatingactionbutton.FloatingActionButton mFabPicker;
    private com.google.android.material.floatingactionbutton.FloatingActionButton mFabPhoto;

    /**
     * Bitmaps downloaded on this screen, keyed by "PREFIX_PDF_CHEQUEDETALLEANDEDIT_" plus the
     * cheque id; only non-null bitmaps are stored.
     */
    private Map<String, Bitmap> mBitmapMap = new HashMap<>();
    /**
     * Default colour and typeface of the estado view, captured before any styling so a redraw can
     * undo the rejected-state red bold.
     */
    private ColorStateList mEstadoColors;
    private Typeface mEstadoTypeface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setOrientation();
        setContentView(R.layout.activity_check_details);
        // May be null when the extra is missing; views are still bound and listeners set, but
        // showDetails is skipped.
        mCheque = getIntent().getParcelableExtra("KEY_CHEQUE");

        mTxtLibrador = (TextView) findViewById(R.id.txtLibrador);
        mTxtBanco = (TextView) findViewById(R.id.txtBanco);
        mTxtSucursal = (TextView) findViewById(R.id.txtSucursal);

        mTxtSerie = (TextView) findViewById(R.id.txtSerie);
        mTxtSerieDetail = (TextView) findViewById(R.id.txtSerieDetail);
        mTxtEstado = (TextView) findViewById(R.id.txtEstado);
        // Read here, before showDetails changes them, so these are the layout's own values.
        mEstadoColors = mTxtEstado.getTextColors();
        mEstadoTypeface = mTxtEstado.getTypeface();
        mTxtMonto = (TextView) findViewById(R.id.txtMonto);

        mTxtCliente = (TextView) findViewById(R.id.txtCliente);
        mTxtPoseedor = (TextView) findViewById(R.id.txtPoseedor);
        mTxtNotas = (TextView) findViewById(R.id.txtNotas);
        mImgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        mFabPhoto = findViewById(R.id.fabPhoto);
        mFabPicker = findViewById(R.id.fabPicker);
        mImgBankLogo = (ImageView) findViewById(R.id.imgBankLogo);

        mTxtFechaEmision = (TextView) findViewById(R.id.txtFechaEmision);
        mTxtFechaPago = (TextView) findViewById(R.id.txtFechaPago);

        mImgSearch = (ImageView) findViewById(R.id.imgSearch);
        mImgSearchOrder = (ImageView) findViewById(R.id.imgSearchOrder);
        mImgEdit = (ImageView) findViewById(R.id.imgEdit);

        mTxtNroPedido = (TextView) findViewById(R.id.txtNroPedido);
        mTxtNombreVendedor = (TextView) findViewById(R.id.txtNombreVendedor);
        mTxtAltaSistema = (TextView) findViewById(R.id.txtAltaSistema);
        mTxtCodigoOperacion = (TextView) findViewById(R.id.txtCodigoOperacion);

        mLinearOrder = (LinearLayout) findViewById(R.id.linear_order);
        mProgressImageLoader = findViewById(R.id.progressImageLoader);
        mTxtProgress = findViewById(R.id.txtProgress);

        mFabFullscreen = findViewById(R.id.fab_fullscreen);
        // setListenerIfExists is used because some of these views may be absent from the layout;
        // the edit icon is not wired here, since showDetails attaches its listener only when
        // editing is allowed.
        setListenerIfExists(mFabFullscreen, this);
        setListenerIfExists(mTxtLibrador, this);
        setListenerIfExists(mTxtCliente, this);
        setListenerIfExists(mImgSearch, this);
        setListenerIfExists(mImgPhoto, this);
        setListenerIfExists(mFabPhoto, this);
        setListenerIfExists(mFabPicker, this);
        setListenerIfExists(mImgSearchOrder, this);

        mCloseSuper = false;
        setupNavigationDrawer();
        if (mCheque != null) {
            showDetails();
        }
    }

    /**
     * Redraws every field from mCheque; it runs at creation and again after an edit returns, so
     * each conditional branch sets both states rather than assuming a fresh layout.
     */
    private void showDetails() {
        showOrHide(mTxtBanco, mCheque.getBanco());
        showOrHide(mTxtSucursal, mCheque.getSucursal());

        // The combined bank and serie text is set only when both are non-empty; otherwise the view
        // keeps whatever text it already had.
        if (!StringHelper.isEmpty(mCheque.getBanco()) && !StringHelper.isEmpty(mCheque.getSerie())) {
            mTxtSerie.setText(mCheque.getBanco() + " " + mCheque.getSerie());
        }
        showOrHide(mTxtSerieDetail, mCheque.getSerie());

        // The state is trimmed and upper-cased first, so " rechazado " also counts as rejected.
        if (!StringHelper.isEmpty(mCheque.getEstado()) && mCheque.getEstado().trim().toUpperCase().compareTo("RECHAZADO") == 0) {
            mTxtEstado.setTextColor(getResources().getColor(R.color.red));
            mTxtEstado.setTypeface(null, Typeface.BOLD);
        } else {
            // Restores the defaults captured in onCreate, which matters when a redraw follows a
            // cheque that was previously rejected.
            mTxtEstado.setTextColor(mEstadoColors);
            mTxtEstado.setTypeface(mEstadoTypeface);
        }

        showOrHide(mTxtEstado, mCheque.getEstado());
        showOrHide(mTxtMonto, StringHelper.applyAmountFormat(mCheque.getMonto()));
        showOrHide(mTxtLibrador, StringHelper.getCuitFormat(mCheque.getCuit()));
        showOrHide(mTxtFechaEmision, mCheque.getFecha_emision());
        showOrHide(mTxtFechaPago, mCheque.getFecha_cobro());

        // Prefers the client name and falls back to the client code; if both are empty the text is
        // left unchanged.
        if (!StringHelper.isEmpty(mCheque.getCliente_nombre())) {
            mTxtCliente.setText(StringHelper.getValue(mCheque.getCliente_nombre()));
        } else if (!StringHelper.isEmpty(mCheque.getCliente())) {
            mTxtCliente.setText(StringHelper.getValue(mCheque.getCliente()));
        }

        showOrHide(mTxtPoseedor, mCheque.getPoseedor());
        showOrHide(mTxtNotas, mCheque.getDescripcion_uso());

        // The order block is shown only when the cheque has an order id, which is also what the
        // order search icon sends.
        if (!StringHelper.isEmpty(mCheque.getPedido_id())) {
            showOrHide(mTxtNroPedido, mCheque.getPedido_id());
            mLinearOrder.setVisibility(View.VISIBLE);
        } else {
            mLinearOrder.setVisibility(View.GONE);
        }

        showOrHide(mTxtNombreVendedor, mCheque.getVendedor_nombre());
        showOrHide(mTxtAltaSistema, mCheque.getFecha_alta() + " " + mCheque.getUsuario());
        showOrHide(mTxtCodigoOperacion, mCheque.getOperacion());

        // Logo size is a fixed fraction of the screen, for example 1080x1920 gives 1080 / 2.88 =
        // 375 and 1920 / 4.784 ≈ 401.3, rounded to 401.
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        int width = size.x;
        int height = size.y;
        width = (int) Math.round(width / 2.88);
        height = (int) Math.round(height / 4.784);

        // Spaces are stripped from the bank name, so "Banco Uno" asks for "BancoUno_100x100.png";
        // a null bank gives just "_100x100.png".
        String name = mCheque.getBanco() == null ? "" : mCheque.getBanco().replace(" ", "");
        String imgTam100 = name + "_100x100.png";
        String url = "https://files.example/images/bancos/" + imgTam100;

        //PERMISOS DE EDICION
        if (UserController.getInstance().getUserPermission() != null
                && !StringHelper.isEmpty(mCheque.getPoseedor())
                && mCheque.getPoseedor().compareTo("Deposito BA") == 0
                && !StringHelper.isEmpty(UserController.getInstance().getUserPermission().getCheque_modificar())
                && UserController.getInstance().getUserPermission().getCheque_modificar().compareTo("1") == 0) {
            // Editing needs all of: a loaded permission object, a poseedor exactly equal to
            // "Deposito BA" (case-sensitive), and cheque_modificar equal to "1".
            mImgEdit.setVisibility(View.VISIBLE);
            mImgEdit.setOnClickListener(this);
        } else {
            mImgEdit.setVisibility(View.GONE);
        }

        // The background task only hands the work back to the UI thread, so the Glide loader is
        // built and started on the main thread, where it may touch the image and progress views.
        Runnable r = () -> {
            runOnUiThread(() -> {
                try {
                    RequestOptions options = new RequestOptions()
                            .placeholder(R.drawable.ic_placeholder)
                            .error(R.drawable.no_cheque)
                            .priority(Priority.HIGH);

                    GlideImageLoader imageLoader = new GlideImageLoader(mImgPhoto, mProgressImageLoader, mTxtProgress, null);
                    imageLoader.load(Constantes.PDF_URL + mCheque.getImagen(), options);
                    // Runs when the download finishes; the app-wide cache receives the result even
                    // when it is null, while the local map keeps only real bitmaps.
                    imageLoader.mCallBack = b -> {
                        AppController.getInstance().getmDownloadedBitmaps().put("PREFIX_PDF_CHEQUEDETALLEANDEDIT_" + mCheque.getId(), b);

                        if (b != null) {
                            mBitmapMap.put("PREFIX_PDF_CHEQUEDETALLEANDEDIT_" + mCheque.getId(), b);
                        }

                        // The full-screen button appears only after the load callback fires, so it
                        // cannot be used before a bitmap could exist.
                        setVisibilityIfExist(mFabFullscreen, View.VISIBLE);
                    };

                } catch (Exception e) {
                    Log.e("error decodeByteArray", String.valueOf(e.getMessage()));
                }
            });
        };

        AsyncTask.execute(r);

        ResourcesHelper.loadImage(ADChequeDetalleActivity.this, url, mImgBankLogo, width, height);
    }

    private void showPhotoBitmap(Bitmap bitmapTemp) {
        mImgPhoto.setImageBitmap(bitmapTemp);
    }

    /**
     * Each call writes a new file whose name includes the current time in milliseconds, so
     * repeated opens do not overwrite one another.
     */
    private Uri getUriFromBitmap(Bitmap bitmapTemp) {
        return Uri.fromFile(ResourcesHelper.persistImage(bitmapTemp, "IMAGE" + System.currentTimeMillis(), false, ADChequeDetalleActivity.this));
    }

    /**
     * Returns null when the map is empty, the key has no bitmap, or the file could not be turned
     * into a Uri; callers then do nothing.
     */
    private Uri convertBitmapToUri(String bitmapKey) {
        //borrar temporary
        ResourcesHelper.deleteTempImages(ADChequeDetalleActivity.this, mUriList);

        if (mBitmapMap != null && mBitmapMap.size() > 0) {
            Bitmap bitmapTemp = mBitmapMap.get(bitmapKey);
            if (bitmapTemp != null) {
                Uri uri = getUriFromBitmap(bitmapTemp);
                if (uri != null) {
                    // Recorded so the next conversion can pass this file to the temp-image
                    // cleanup.
                    mUriList.add(uri);
                    return uri;
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fab_fullscreen:
            case R.id.imgPhoto: {
                if (mCheque == null) break;
                // Uses the same key as the image callback in showDetails; if the download has not
                // finished, no Uri comes back and nothing opens.
                final Uri uri = convertBitmapToUri("PREFIX_PDF_CHEQUEDETALLEANDEDIT_" + mCheque.getId());
                if (uri != null) {
                    ResourcesHelper.showFullScreenImage(ADChequeDetalleActivity.this, uri, true);
                }
                break;
            }
            case R.id.txtLibrador:
                if (mCheque == null) break;
                Bundle bundleAux = new Bundle();
                bundleAux.putString("KEY_CUIT", mCheque.getCuit().trim());
                IntentHelper.goToChequesWithParams(ADChequeDetalleActivity.this, bundleAux);
                break;
            case R.id.txtCliente:
            case R.id.imgSearch:
                if (mCheque == null) break;
                showClientDetailByCuit(mCheque.getCliente());
                break;
            // Both camera and picker buttons open the scanner with the same argument; its result
            // comes back through the base class's onActivityResult.
            case R.id.fabPhoto:
                openScanner(true);
                break;
            case R.id.fabPicker:
                openScanner(true);
                break;
            case R.id.imgSearchOrder:
                if (mCheque == null) break;
                getPedidoDetalle(mCheque.getPedido_id());
                break;
            // Reachable only when showDetails made the icon visible and attached this listener;
            // the current cheque is sent to the edit screen.
            case R.id.imgEdit:
                Bundle editBundle = new Bundle();
                editBundle.putParcelable("KEY_CHEQUE", mCheque);
                IntentHelper.goToChequeEdicionWithParams(ADChequeDetalleActivity.this, editBundle);
                break;
        }
    }

    /**
     * REQUEST_EDICION_CHEQUE carries the edited cheque back; the screen is redrawn from it. Every
     * other code, the scanner's REQUEST_SCAN_IMAGE included, goes to the base class.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Cheque cheque = null;
        switch (requestCode) {
            case Constantes.REQUEST_EDICION_CHEQUE:
                if (resultCode == RESULT_OK) {
                    // The edit screen returns the updated cheque under the same key used to launch
                    // this screen.
                    cheque = data.getParcelableExtra("KEY_CHEQUE");
                    if (cheque != null) {
                        mCheque = cheque;
                        showDetails();
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults != null && grantResults.length > 0) {
            switch (requestCode) {
                case PermissionsHelper.EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE:
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // permission was granted
                        mImgPhoto.callOnClick();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Returns the cheque, including any edit received here, so the list that opened this
        // screen can refresh its entry.
        if (mCheque!=null){
            Intent intentBack = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("KEY_CHEQUE", mCheque);
            intentBack.putExtras(bundle);
            setResult(RESULT_OK,intentBack);
            finish();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same drawer index as the new-cheques screen uses.
        setItemDefaultSelected(4);
    }
}
